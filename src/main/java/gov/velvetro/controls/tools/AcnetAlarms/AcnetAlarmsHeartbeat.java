/*
 * Holds a heartbeat's time and interval; only package code can construct or set it, and toString
 * prints year-month-day hour:minute:second followed by the interval.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

import java.util.Date;

public class AcnetAlarmsHeartbeat {
	
	private Date date;
	private int interval;
	
	AcnetAlarmsHeartbeat() {}
	
	AcnetAlarmsHeartbeat(Date date, int interval) {
		this.date = date;
		this.interval = interval;
	}
	
	@Override
	public String toString() {
		return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS %2$d", getDate(), getInterval());
	}
	
	public Date getDate() {
		return date;
	}
	
	public int getInterval() {
		return interval;
	}

	void setDate(Date date) {
		this.date = date;
	}

	void setInterval(int interval) {
		this.interval = interval;
	}

}
