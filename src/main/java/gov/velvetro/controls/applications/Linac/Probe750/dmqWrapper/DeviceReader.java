/*
 * Holds the latest value and time stamp for one device name-with-event. Callbacks fill it through
 * addData. Callers check freshness against it with staleData, or load a value into it to be sent
 * by a setting job.
 */
package gov.velvetro.controls.applications.Linac.Probe750.dmqWrapper;

import gov.velvetro.controls.tools.timed.TimedNumber;

import java.text.DecimalFormat;
import java.util.Date;

public class DeviceReader {

	/**
	 * Name of device and event for data 
	 */
	private String deviceNameWithEvent = null;

	/**
	 * Starts at construction time, so data older than the reader counts as stale until an update
	 * arrives.
	 */
	private Date timeStamp = null;

	private TimedNumber devicedata = null;

	public DeviceReader(String deviceNameWithEvent) {
		this.deviceNameWithEvent = deviceNameWithEvent;
		timeStamp = new Date();
	}
	
	/**
	 * Rounds through text with the pattern "#.##": 3.14159 becomes "3.14", then 3.14. It throws if
	 * no data has arrived yet.
	 */
	double roundTwoDecimals() throws Exception {		
		if (devicedata == null) {
			throw new Exception("Device data is null");
		}
    	DecimalFormat twoDForm = new DecimalFormat("#.##");
    	return Double.valueOf(twoDForm.format(devicedata.doubleValue()));
	}
	
	/**
	 * Takes the data only on an exact name match and copies its time as the new time stamp.
	 */
	boolean addData(String deviceNameWithEvent, TimedNumber devicedata) {
		if (deviceNameWithEvent.equals(this.deviceNameWithEvent)) {
			
			this.devicedata = devicedata;
			timeStamp = new Date(this.devicedata.getTime());
			return true;
		}
		return false;
	}

	public String getDeviceNameWithEvent() {
		return deviceNameWithEvent;
	}

	/**
	 * Strips the event part after "@": "Z:CACHE@e,02" gives "Z:CACHE"; a name without "@" is
	 * returned as is.
	 */
	public String getDeviceName() {
		int index = deviceNameWithEvent.indexOf("@");
		String devnm;
		if (index >= 0) {
			devnm = deviceNameWithEvent.substring(0, index);
		} else {
			devnm = deviceNameWithEvent;
		}
		return devnm;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public TimedNumber getDevicedata() {
		return devicedata;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = new Date(timeStamp.getTime());
	}

	public void setDevicedata(TimedNumber devicedata) {
		this.devicedata = devicedata;
	}
	
	/**
	 * True when the given time is at or after the stored time stamp, meaning no newer update has
	 * arrived since then.
	 */
	public boolean staleData(Date timeStamp) {
		if (timeStamp.getTime() >= this.timeStamp.getTime()) {
			return true;
		} else {
			return false;
		}
	}


}
