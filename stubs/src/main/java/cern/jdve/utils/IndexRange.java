/*
 * Stand-in for cern.jdve.utils.IndexRange of the JDVE charting library (not served by any registry).
 * A [min, max] range of data indexes.
 */
package cern.jdve.utils;

public class IndexRange {
	private int min;
	private int max = -1;

	public IndexRange() {
	}

	public IndexRange(int min, int max) {
		set(min, max);
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	/** False for an empty range (max below min). */
	public boolean isDefined() {
		return max >= min;
	}

	public void set(int min, int max) {
		this.min = min;
		this.max = max;
	}
}
