/*
 * Stand-in for cern.jdve.event.ChartInteractionListener of the JDVE charting library (not served by any registry).
 */
package cern.jdve.event;

import java.util.EventListener;

public interface ChartInteractionListener extends EventListener {
	void interactionPerformed(ChartInteractionEvent event);
}
