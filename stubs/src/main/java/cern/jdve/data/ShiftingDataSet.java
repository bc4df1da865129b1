/*
 * Stand-in for cern.jdve.data.ShiftingDataSet of the JDVE charting library (not served by any registry).
 * A data set of fixed capacity: when full, adding a point drops the oldest one.
 */
package cern.jdve.data;

public class ShiftingDataSet extends DefaultDataSet {
	private final int capacity;

	public ShiftingDataSet(String name, int capacity, boolean usingXValues) {
		super(name, capacity, usingXValues);
		this.capacity = capacity;
	}

	public int getCapacity() {
		return capacity;
	}

	@Override
	public synchronized void add(double x, double y) {
		if (getDataCount() >= capacity)
			remove(0, getDataCount() - capacity);
		super.add(x, y);
	}

	@Override
	public synchronized void add(double[] x, double[] y) {
		for (int i = 0; i < y.length; i++)
			add(x != null ? x[i] : getDataCount(), y[i]);
	}
}
