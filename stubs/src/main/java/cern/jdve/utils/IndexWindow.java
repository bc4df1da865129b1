/*
 * Stand-in for cern.jdve.utils.IndexWindow of the JDVE charting library (not served by any registry).
 * The index ranges of the data points that lie in a data window.
 */
package cern.jdve.utils;

public class IndexWindow {
	private final IndexRange xRange = new IndexRange();
	private final IndexRange yRange = new IndexRange();

	public IndexRange getXRange() {
		return xRange;
	}

	public IndexRange getYRange() {
		return yRange;
	}
}
