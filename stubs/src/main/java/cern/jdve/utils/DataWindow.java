/*
 * Stand-in for cern.jdve.utils.DataWindow of the JDVE charting library (not served by any registry).
 * An X range and a Y range.
 */
package cern.jdve.utils;

public class DataWindow {
	private final DataRange xRange;
	private final DataRange yRange;

	public DataWindow() {
		this(new DataRange(), new DataRange());
	}

	public DataWindow(DataRange xRange, DataRange yRange) {
		this.xRange = xRange;
		this.yRange = yRange;
	}

	public DataWindow(double xMin, double xMax, double yMin, double yMax) {
		this(new DataRange(xMin, xMax), new DataRange(yMin, yMax));
	}

	public DataRange getXRange() {
		return xRange;
	}

	public DataRange getYRange() {
		return yRange;
	}

	public boolean isDefined() {
		return xRange.isDefined() && yRange.isDefined();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DataWindow))
			return false;
		DataWindow w = (DataWindow) o;
		return xRange.equals(w.xRange) && yRange.equals(w.yRange);
	}

	@Override
	public int hashCode() {
		return xRange.hashCode() * 31 + yRange.hashCode();
	}

	@Override
	public String toString() {
		return "x" + xRange + " y" + yRange;
	}
}
