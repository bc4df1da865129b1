/*
 * Stand-in for cern.jdve.event.DataSetListener of the JDVE charting library (not served by any registry).
 */
package cern.jdve.event;

import java.util.EventListener;

public interface DataSetListener extends EventListener {
	void dataSetChanged(DataSetEvent event);
}
