/*
 * Carries one alarm to alarm listeners, with the monitor or device that filtered the alarm as its
 * source.
 */
package gov.velvetro.controls.tools.RackMonitors;

import java.util.EventObject;

public class RackMonitorAlarmEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	private RackMonitorAlarm alarm;

	public RackMonitorAlarmEvent(Object source, RackMonitorAlarm alarm)
	{
		super(source);
		this.alarm = alarm;
	}

	/** Returns the alarm associated with this alarm event. **/

	public RackMonitorAlarm getAlarm()
	{
		return alarm;
	}
}
