/*
 * Stand-in for cern.jdve.utils.DisplayPoints of the JDVE charting library (not served by any registry).
 * The screen positions of the points of one data set.
 */
package cern.jdve.utils;

import cern.jdve.data.DataSet;

public class DisplayPoints {
	private final DataSet dataSet;
	private final int[] xValues;
	private final int[] yValues;

	public DisplayPoints(DataSet dataSet, int[] xValues, int[] yValues) {
		this.dataSet = dataSet;
		this.xValues = xValues;
		this.yValues = yValues;
	}

	public DataSet getDataSet() {
		return dataSet;
	}

	public int size() {
		return xValues.length;
	}

	public int[] getXValues() {
		return xValues;
	}

	public int[] getYValues() {
		return yValues;
	}
}
