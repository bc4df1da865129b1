/*
 * Wraps one parsed AcnetAlarmsHeartbeat for delivery to AcnetAlarmsListener callbacks.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

public class AcnetAlarmsHeartbeatEvent {

	private AcnetAlarmsHeartbeat heartbeat;

	public AcnetAlarmsHeartbeatEvent(AcnetAlarmsHeartbeat heartbeat) {
		this.heartbeat = heartbeat;
	}

	public AcnetAlarmsHeartbeat getHeartbeat() {
		return heartbeat;
	}

}
