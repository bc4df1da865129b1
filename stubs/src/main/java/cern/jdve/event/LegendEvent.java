/*
 * Stand-in for cern.jdve.event.LegendEvent of the JDVE charting library (not served by any registry).
 */
package cern.jdve.event;

import java.util.EventObject;

import cern.jdve.Legend;
import cern.jdve.LegendItem;

public class LegendEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final LegendItem item;

	public LegendEvent(Legend source, LegendItem item) {
		super(source);
		this.item = item;
	}

	public LegendItem getItem() {
		return item;
	}
}
