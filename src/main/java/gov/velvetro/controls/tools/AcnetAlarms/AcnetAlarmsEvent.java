/*
 * Carries a single parsed AcnetAlarm from AcnetAlarms to its listeners.
 */
package gov.velvetro.controls.tools.AcnetAlarms;

public class AcnetAlarmsEvent {
	
	private AcnetAlarm alarm;
	
	public AcnetAlarmsEvent(AcnetAlarm alarm) {
		this.alarm = alarm;
	}

	public AcnetAlarm getAlarm() {
		return alarm;
	}

}
