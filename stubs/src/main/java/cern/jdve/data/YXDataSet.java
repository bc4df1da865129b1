/*
 * Stand-in for cern.jdve.data.YXDataSet of the JDVE charting library (not served by any registry).
 * A data set of (x, y) points with free x values (not sorted by x).
 */
package cern.jdve.data;

public class YXDataSet extends DefaultDataSet {
	public YXDataSet(String name) {
		super(name);
	}

	public YXDataSet(String name, double[] xValues, double[] yValues) {
		super(name, xValues, yValues);
	}
}
