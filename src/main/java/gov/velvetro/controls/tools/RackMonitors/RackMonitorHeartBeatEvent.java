package gov.velvetro.controls.tools.RackMonitors;

import java.util.EventObject;

/**
 * A class for creating rack monitor up time events.
 */
public class RackMonitorHeartBeatEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	// The last up time recorded.
	private Long upTime;

	// The current heart beat interval.
	private Integer heartBeatInterval;

	/**
	 * Constructs a rack monitor heart beat event.
	 * 
	 * @param source
	 *            The source of the event.
	 * @param upTime
	 *            The up time, in milliseconds, of the rack monitor.
	 * @param heartBeatInterval
	 *            The heartbeat interval, in milliseconds, used to test up time.
	 */
	public RackMonitorHeartBeatEvent(Object source, long upTime, int heartBeatInterval) {
		super(source);

		// Set the class fields.
		this.upTime = upTime;
		this.heartBeatInterval = heartBeatInterval;
	}

	/**
	 * Returns the heart beat interval recorded by this heart beat event.
	 * 
	 * @return The heart beat interval recorded by this heart beat event.
	 */
	public Integer getHeartBeatInterval() {
		return heartBeatInterval;
	}

	/**
	 * Returns the rack monitor up time recorded by this heart beat event.
	 * 
	 * @return The rack monitor up time recorded by this heart beat event.
	 */
	public Long getUpTime() {
		return upTime;
	}

	/**
	 * Sets the heart beat interval recorded by this heart beat event.
	 * 
	 * @param heartBeatInterval
	 *            The heart beat interval recorded by this heart beat event.
	 */
	void setHeartBeatInterval(Integer heartBeatInterval) {
		this.heartBeatInterval = heartBeatInterval;
	}

	/**
	 * Sets the rack monitor up time recorded by this heart beat event.
	 * 
	 * @param upTime
	 *            The rack monitor up time recorded by this heart beat event.
	 */
	void setUpTime(Long upTime) {
		this.upTime = upTime;
	}
}
