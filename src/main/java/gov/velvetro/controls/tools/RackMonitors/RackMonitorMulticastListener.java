package gov.velvetro.controls.tools.RackMonitors;

import java.util.EventListener;

/**
 * An interface used by classes to receive and handle multicast events.
 */
interface RackMonitorMulticastListener extends EventListener {
	/**
	 * Handles rack monitor multicast events.
	 * 
	 * @param evt
	 *            Rack monitor multicast event to process.
	 */
	public void handleRackMonitorMulticastEvent(RackMonitorMulticastEvent evt);
}
