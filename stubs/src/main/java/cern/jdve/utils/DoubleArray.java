/*
 * Stand-in for cern.jdve.utils.DoubleArray of the JDVE charting library (not served by any registry).
 * A growable array of doubles.
 */
package cern.jdve.utils;

public class DoubleArray {
	private double[] values;
	private int size;

	public DoubleArray() {
		this(16);
	}

	public DoubleArray(int capacity) {
		values = new double[Math.max(capacity, 1)];
	}

	public void add(double value) {
		if (size == values.length)
			values = java.util.Arrays.copyOf(values, size * 2);
		values[size++] = value;
	}

	/** Appends the first count values of the array. */
	public void add(double[] array, int count) {
		for (int i = 0; i < count; i++)
			add(array[i]);
	}

	public double get(int index) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		return values[index];
	}

	public void set(int index, double value) {
		if (index >= size)
			throw new ArrayIndexOutOfBoundsException(index);
		values[index] = value;
	}

	public int getSize() {
		return size;
	}

	/** Drops all values. */
	public void clear() {
		size = 0;
	}

	/** Drops all values (same as clear). */
	public void empty() {
		size = 0;
	}

	public double[] toArray() {
		return java.util.Arrays.copyOf(values, size);
	}
}
