package gov.velvetro.controls.applications.RackMonitorAlarms;

import java.util.EventListener;

/**
 * Listens for events for RMATable
 *
 */
interface RMATableListener extends EventListener {
	/**
	 * called when alarms are added to the RMATable
	 */
	public void handleAlarmsAddedEvent(RMATableAlarmsAddedEvent rmaTableAlarmsAddedEvent);
}
