/*
 * Stand-in for cern.jdve.event.LegendListener of the JDVE charting library (not served by any registry).
 */
package cern.jdve.event;

import java.util.EventListener;

public interface LegendListener extends EventListener {
	void itemClicked(LegendEvent event);
}
