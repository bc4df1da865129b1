/*
 * Stand-in for cern.jdve.event.PointsSelectionListener of the JDVE charting library (not served by any registry).
 */
package cern.jdve.event;

import java.util.EventListener;

public interface PointsSelectionListener extends EventListener {
	void selectionChanged(PointsSelectionEvent event);
}
