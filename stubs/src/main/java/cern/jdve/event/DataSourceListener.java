/*
 * Stand-in for cern.jdve.event.DataSourceListener of the JDVE charting library (not served by any registry).
 */
package cern.jdve.event;

import java.util.EventListener;

public interface DataSourceListener extends EventListener {
	void dataSourceChanged(DataSourceEvent event);
}
