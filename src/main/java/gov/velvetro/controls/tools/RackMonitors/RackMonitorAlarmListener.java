/*
 * Callback that receives each alarm event a monitor or device passes on.
 */
package gov.velvetro.controls.tools.RackMonitors;

import java.util.EventListener;

public interface RackMonitorAlarmListener extends EventListener
{
	public void handleRackMonitorAlarmEvent(RackMonitorAlarmEvent event);
}
