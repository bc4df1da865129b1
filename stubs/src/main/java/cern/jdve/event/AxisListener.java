/*
 * Stand-in for cern.jdve.event.AxisListener of the JDVE charting library (not served by any registry).
 */
package cern.jdve.event;

import java.util.EventListener;

public interface AxisListener extends EventListener {
	void axisChanged(AxisEvent event);
}
