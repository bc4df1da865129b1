/*
 * Stand-in for cern.jdve.data.DefaultDataSet of the JDVE charting library (not served by any registry).
 * Holds (x, y) points in growable arrays. When not using x values, the x of a point is its index.
 * Points may carry labels; the undefined value marks missing y values.
 */
package cern.jdve.data;

import cern.jdve.event.DataSetEvent;

public class DefaultDataSet extends AbstractDataSet {
	private double[] xValues;
	private double[] yValues;
	private String[] labels;
	private int count;
	private boolean usingXValues;
	private double undefValue = Double.NaN;
	private Object editionHint;

	public DefaultDataSet(String name) {
		this(name, 16, true);
	}

	public DefaultDataSet(String name, int capacity, boolean usingXValues) {
		super(name);
		xValues = new double[Math.max(capacity, 1)];
		yValues = new double[Math.max(capacity, 1)];
		this.usingXValues = usingXValues;
	}

	public DefaultDataSet(String name, double[] yValues) {
		this(name, null, yValues);
	}

	public DefaultDataSet(String name, double[] xValues, double[] yValues) {
		super(name);
		setValues(xValues, yValues, yValues.length);
	}

	private void setValues(double[] x, double[] y, int n) {
		usingXValues = x != null;
		xValues = new double[Math.max(n, 1)];
		yValues = new double[Math.max(n, 1)];
		if (x != null)
			System.arraycopy(x, 0, xValues, 0, n);
		System.arraycopy(y, 0, yValues, 0, n);
		count = n;
	}

	private void ensureCapacity(int n) {
		if (n > yValues.length) {
			int c = Math.max(n, yValues.length * 2);
			xValues = java.util.Arrays.copyOf(xValues, c);
			yValues = java.util.Arrays.copyOf(yValues, c);
		}
	}

	private void changed(int type, int first, int last) {
		fireDataSetChanged(new DataSetEvent(this, type, first, last));
	}

	@Override
	public int getDataCount() {
		return count;
	}

	@Override
	public double getX(int i) {
		check(i);
		return usingXValues ? xValues[i] : i;
	}

	@Override
	public double getY(int i) {
		check(i);
		return yValues[i];
	}

	private void check(int i) {
		if (i < 0 || i >= count)
			throw new IndexOutOfBoundsException("Index " + i + ", count " + count);
	}

	public double[] getXValues() {
		double[] x = new double[count];
		for (int i = 0; i < count; i++)
			x[i] = usingXValues ? xValues[i] : i;
		return x;
	}

	public double[] getYValues() {
		return java.util.Arrays.copyOf(yValues, count);
	}

	public boolean isUsingXValues() {
		return usingXValues;
	}

	/** Switching to x values keeps the current x (the index) of every point. */
	public void setUsingXValues(boolean usingXValues) {
		if (usingXValues && !this.usingXValues)
			for (int i = 0; i < count; i++)
				xValues[i] = i;
		this.usingXValues = usingXValues;
	}

	public double getUndefValue() {
		return undefValue;
	}

	public void setUndefValue(double undefValue) {
		this.undefValue = undefValue;
	}

	public String getDataLabel(int i) {
		return labels != null && i < labels.length ? labels[i] : null;
	}

	public void setDataLabels(String[] labels) {
		this.labels = labels == null ? null : labels.clone();
	}

	public void setDataLabel(int i, String label) {
		if (labels == null)
			labels = new String[Math.max(count, i + 1)];
		else if (i >= labels.length)
			labels = java.util.Arrays.copyOf(labels, Math.max(count, i + 1));
		labels[i] = label;
	}

	public Object getEditionHint() {
		return editionHint;
	}

	public void setEditionHint(Object editionHint) {
		this.editionHint = editionHint;
	}

	/** Adds a point at the end. */
	@Override
	public synchronized void add(double x, double y) {
		add(count, x, y);
	}

	/** Inserts a point at the index. */
	public synchronized void add(int index, double x, double y) {
		ensureEditable();
		if (index < 0 || index > count)
			throw new IndexOutOfBoundsException("Index " + index + ", count " + count);
		ensureCapacity(count + 1);
		System.arraycopy(xValues, index, xValues, index + 1, count - index);
		System.arraycopy(yValues, index, yValues, index + 1, count - index);
		xValues[index] = x;
		yValues[index] = y;
		count++;
		changed(DataSetEvent.DATA_ADDED, index, index);
	}

	/** Adds the points at the end. */
	public synchronized void add(double[] x, double[] y) {
		ensureEditable();
		int first = count;
		ensureCapacity(count + y.length);
		for (int i = 0; i < y.length; i++) {
			xValues[count] = x != null ? x[i] : count;
			yValues[count] = y[i];
			count++;
		}
		changed(DataSetEvent.DATA_ADDED, first, count - 1);
	}

	/** Replaces all points (x null: the x of each point is its index). */
	public synchronized void set(double[] x, double[] y) {
		set(x, y, y.length);
	}

	/** Replaces all points by the first n of the arrays. */
	public synchronized void set(double[] x, double[] y, int n) {
		ensureEditable();
		setValues(x, y, n);
		changed(DataSetEvent.FULL_CHANGE, 0, count - 1);
	}

	@Override
	public synchronized void set(int index, double x, double y) {
		ensureEditable();
		check(index);
		xValues[index] = x;
		yValues[index] = y;
		if (!usingXValues && x != index)
			setUsingXValues(true);
		xValues[index] = x;
		changed(DataSetEvent.DATA_CHANGED, index, index);
	}

	/** Removes the points from index from to index to, both included; none when to is from - 1. */
	@Override
	public synchronized void remove(int from, int to) {
		ensureEditable();
		if (from < 0 || to >= count || from > to + 1)
			throw new IndexOutOfBoundsException("Range " + from + ".." + to + ", count " + count);
		if (from == to + 1)
			return;
		int n = to - from + 1;
		System.arraycopy(xValues, to + 1, xValues, from, count - to - 1);
		System.arraycopy(yValues, to + 1, yValues, from, count - to - 1);
		if (labels != null && to < labels.length) {
			String[] l = new String[labels.length - n];
			System.arraycopy(labels, 0, l, 0, from);
			System.arraycopy(labels, to + 1, l, from, labels.length - to - 1);
			labels = l;
		}
		count -= n;
		changed(DataSetEvent.DATA_REMOVED, from, to);
	}

	public synchronized void clear() {
		ensureEditable();
		count = 0;
		changed(DataSetEvent.FULL_CHANGE, 0, -1);
	}
}
