/*
 * Stand-in for cern.jdve.event.PointsSelectionEvent of the JDVE charting library (not served by any registry).
 * The indexes of the selected points of a data set.
 */
package cern.jdve.event;

import java.util.EventObject;

import cern.jdve.data.DataSet;

public class PointsSelectionEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final DataSet dataSet;
	private final int[] selection;

	public PointsSelectionEvent(Object source, DataSet dataSet, int[] selection) {
		super(source);
		this.dataSet = dataSet;
		this.selection = selection;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public int[] getSelection() {
		return selection;
	}
}
