package gov.velvetro.controls.tools.RackMonitors;

import java.util.EventListener;

/**
 * A listener interface for handling rack monitor heart beat events.
 */
public interface RackMonitorHeartBeatListener extends EventListener {
	/**
	 * Handles rack monitor heart beat events.
	 * 
	 * @param evt
	 *            Rack monitor heart beat event to process.
	 */
	public void handleRackMonitorHeartBeatEvent(RackMonitorHeartBeatEvent evt);

	/**
	 * Handles rack monitor status events.
	 * 
	 * @param evt
	 *            Rack monitor status event to process.
	 */
	public void handleRackMonitorStatusEvent(RackMonitorStatusEvent evt);
}
