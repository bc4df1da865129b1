/*
 * Stand-in for cern.jdve.data.DefaultDataSet3D of the JDVE charting library (not served by any registry).
 * Holds x values, y values and a z value for each (x, y) cell. The z array is flat: with
 * rowOfColumns the cell (i, j) is at i * yCount + j, else at j * xCount + i.
 */
package cern.jdve.data;

import cern.jdve.event.DataSetEvent;

public class DefaultDataSet3D extends AbstractDataSet3D {
	private double[] xValues = new double[0];
	private double[] yValues = new double[0];
	private double[] zValues = new double[0];
	private boolean rowOfColumns = true;
	private boolean growingWithIndex;

	public DefaultDataSet3D(String name) {
		super(name);
	}

	public DefaultDataSet3D(String name, double[] x, double[] y, double[] z, boolean rowOfColumns, boolean growingWithIndex) {
		super(name);
		set(x, y, z, rowOfColumns, growingWithIndex);
	}

	public DefaultDataSet3D(String name, double[] x, double[] y, double[][] z, boolean rowOfColumns, boolean growingWithIndex) {
		super(name);
		set(x, y, z, rowOfColumns, growingWithIndex);
	}

	public synchronized void set(double[] x, double[] y, double[] z, boolean rowOfColumns, boolean growingWithIndex) {
		ensureEditable();
		if (z.length < x.length * y.length)
			throw new IllegalArgumentException("z holds " + z.length + " values for " + x.length + " x " + y.length + " cells");
		xValues = x.clone();
		yValues = y.clone();
		zValues = z.clone();
		this.rowOfColumns = rowOfColumns;
		this.growingWithIndex = growingWithIndex;
		setLimitsValid(false);
		fireDataSetChanged(new DataSetEvent(this, DataSetEvent.FULL_CHANGE));
	}

	/** z[i][j]: with rowOfColumns i is the x index, else the y index. */
	public synchronized void set(double[] x, double[] y, double[][] z, boolean rowOfColumns, boolean growingWithIndex) {
		set(x, y, flatten(z), rowOfColumns, growingWithIndex);
	}

	/** New z values on the current x and y values. */
	public synchronized void set(double[][] z, boolean rowOfColumns, boolean growingWithIndex) {
		set(xValues, yValues, flatten(z), rowOfColumns, growingWithIndex);
	}

	private static double[] flatten(double[][] z) {
		int n = 0;
		for (double[] row : z)
			n += row.length;
		double[] flat = new double[n];
		int k = 0;
		for (double[] row : z)
			for (double v : row)
				flat[k++] = v;
		return flat;
	}

	public synchronized void set(int xIndex, int yIndex, double x, double y, double z) {
		ensureEditable();
		xValues[xIndex] = x;
		yValues[yIndex] = y;
		int k = zIndex(xIndex, yIndex);
		zValues[k] = z;
		fireDataChanged(k, k);
	}

	private int zIndex(int xIndex, int yIndex) {
		return rowOfColumns ? xIndex * yValues.length + yIndex : yIndex * xValues.length + xIndex;
	}

	public boolean isRowOfColumns() {
		return rowOfColumns;
	}

	public boolean isGrowingWithIndex() {
		return growingWithIndex;
	}

	@Override
	public int getXDataCount() {
		return xValues.length;
	}

	@Override
	public int getYDataCount() {
		return yValues.length;
	}

	@Override
	public double getX(int i) {
		return xValues[i];
	}

	@Override
	public double getY(int i) {
		return yValues[i];
	}

	@Override
	public double getZ(int xIndex, int yIndex) {
		return zValues[zIndex(xIndex, yIndex)];
	}

	public double[] getXValues() {
		return xValues.clone();
	}

	public double[] getYValues() {
		return yValues.clone();
	}

	public double[] getZValues() {
		return zValues.clone();
	}
}
