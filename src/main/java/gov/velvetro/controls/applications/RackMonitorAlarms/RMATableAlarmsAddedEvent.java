package gov.velvetro.controls.applications.RackMonitorAlarms;

import java.util.EventObject;

class RMATableAlarmsAddedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * This holds the model's property change value, which can be null when the event carries none.
	 */
	private Integer percentageDone;
	
	/**
	 * Constructor
	 * @param source
	 * @param percentageDone Contains the percent that has been completed
	 */
	public RMATableAlarmsAddedEvent(Object source, Integer percentageDone) {
		super(source);
		
		this.percentageDone = percentageDone;
	}
	
	/**
	 * Returns the percent that has been completed
	 */
	public Integer getPercentageDone() {
		return percentageDone;
	}
}
