/*
 * Stand-in for cern.jdve.data.BooleanDataSet of the JDVE charting library (not served by any registry).
 * A data set of on/off values (y non-zero is on) at x positions.
 */
package cern.jdve.data;

public class BooleanDataSet extends DefaultDataSet {
	public BooleanDataSet(String name, double[] xValues, double[] yValues) {
		super(name, xValues, yValues);
	}

	public boolean getState(int index) {
		return getY(index) != 0;
	}
}
