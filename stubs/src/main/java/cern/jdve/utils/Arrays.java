/*
 * Stand-in for cern.jdve.utils.Arrays of the JDVE charting library (not served by any registry).
 */
package cern.jdve.utils;

public final class Arrays {
	private Arrays() {
	}

	/** Throws if the values are not in ascending order. */
	public static void ensureAscending(double[] values) {
		for (int i = 1; i < values.length; i++)
			if (values[i] < values[i - 1])
				throw new IllegalArgumentException("Values are not in ascending order at index " + i);
	}
}
