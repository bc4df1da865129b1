/*
 * Stand-in for cern.jdve.utils.DisplayPoint of the JDVE charting library (not served by any registry).
 * A data point of a data set at its screen position.
 */
package cern.jdve.utils;

import cern.jdve.data.DataSet;

public class DisplayPoint {
	private final DataSet dataSet;
	private final int index;
	private final int x;
	private final int y;

	public DisplayPoint(DataSet dataSet, int index, int x, int y) {
		this.dataSet = dataSet;
		this.index = index;
		this.x = x;
		this.y = y;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public int getIndex() {
		return index;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
