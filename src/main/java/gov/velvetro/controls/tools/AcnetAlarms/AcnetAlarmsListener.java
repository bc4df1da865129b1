/*
 * Callbacks that AcnetAlarms invokes on the receiver thread for alarms and heartbeats.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

public interface AcnetAlarmsListener {

	public void handleAcnetAlarmsEvent(AcnetAlarmsEvent e);

	public void handleAcnetAlarmsHeartbeatEvent(AcnetAlarmsHeartbeatEvent e);
	
}
