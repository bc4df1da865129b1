/*
 * Holds a regular contour grid of ascending X and Y coordinates, with the Z values kept in one
 * flat array, and serves it to the chart library as a 3D data set. The two-dimensional set
 * flattens the matrix and passes it on to the flat set, which stores the arrays, counts and layout
 * flags and fires a change event. getZIndex then uses those counts and flags to map every (x, y)
 * read or write onto the flat array, so they must match how the Z array was laid out.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import cern.jdve.data.AbstractDataSet3D;
import cern.jdve.event.DataSetEvent;
import cern.jdve.utils.Arrays;
import cern.jdve.utils.AssertUtils;

public class MIBLMContourChartDataSet extends AbstractDataSet3D
{

	private double xValues[];
	private double yValues[];
	private double zValues[];
	private int xDataCount;
	private int yDataCount;
	private boolean rowOfColumns;
	private boolean growingWithIndex;

	public MIBLMContourChartDataSet(String name)
	{
		super(name);
		this.xValues = new double[0];
		this.yValues = new double[0];
		this.zValues = new double[0];
		this.xDataCount = 0;
		this.yDataCount = 0;
		this.rowOfColumns = true;
		this.growingWithIndex = false;
	}

	public void set(double[] X,
	                double[] Y,
	                double[][] zValues,
	                boolean rowOfColumns,
	                boolean growingWithIndex)
	{
		// Flattens along the first index. With rowOfColumns, each inner array is one X column of Y
		// values, so for 3 Y values zValues[2][1] lands at 2*3+1 = 7. Otherwise, each inner array
		// is one Y row of X values.
		double[] flattenZ = new double[X.length * Y.length];
		if (rowOfColumns)
		{
			for (int xIdx = 0; xIdx < X.length; xIdx++)
			{
				for (int yIdx = 0; yIdx < Y.length; yIdx++)
				{
					flattenZ[xIdx * Y.length + yIdx] = zValues[xIdx][yIdx];
				}
			}
		}
		else
		{
			for (int yIdx = 0; yIdx < Y.length; yIdx++)
			{
				for (int xIdx = 0; xIdx < X.length; xIdx++)
				{
					flattenZ[yIdx * X.length + xIdx] = zValues[yIdx][xIdx];
				}
			}
		}

		set(X, Y, flattenZ, rowOfColumns, growingWithIndex);
	}

	public void set(double[] X, double[] Y, double[] zValues, boolean rowOfColumns,
	                boolean growingWithIndex)
	{
		set(X, Y, zValues, X.length, Y.length, rowOfColumns, growingWithIndex);
	}

	public MIBLMContourChartDataSet(String name, double[] X, double[] Y, double[][] zValues,
	                                boolean rowOfColumns, boolean growingWithIndex)
	{
		super(name);
		set(X, Y, zValues, rowOfColumns, growingWithIndex);
	}

	public void set(double[] X,
	                double[] Y,
	                double[] zValues,
	                int xDataCount,
	                int yDataCount,
	                boolean rowOfColumns,
	                boolean growingWithIndex)
	{

		// Locking on this stops concurrent set calls from interleaving while the arrays, counts
		// and flags are swapped together.
		synchronized (this)
		{
			AssertUtils.notNull("X coordinates", X);
			AssertUtils.notNull("Y coordinates", Y);
			AssertUtils.notNull("Z coordinates", zValues);

			Arrays.ensureAscending(X);
			Arrays.ensureAscending(Y);

			// The arrays are stored by reference, so later changes the caller makes to them show
			// through here.
			this.xValues = X;
			this.yValues = Y;
			this.zValues = zValues;

			this.xDataCount = xDataCount;
			this.yDataCount = yDataCount;
			this.rowOfColumns = rowOfColumns;
			this.growingWithIndex = growingWithIndex;

			// The cached limits are invalidated before listeners hear of the change to the whole
			// set.
			setLimitsValid(false);
			fireDataSetChanged(new DataSetEvent(this, 4));
		}
	}

	@Override
	public double getX(int xIdx)
	{
		return xValues[xIdx];
	}

	public double[] getXValues()
	{
		return xValues;
	}

	@Override
	public double getY(int yIdx)
	{
		return yValues[yIdx];
	}

	public double[] getYValues()
	{
		return yValues;
	}

	public double[] getZValues()
	{
		return zValues;
	}

	public int getXDataCount()
	{
		return xDataCount;
	}

	public int getYDataCount()
	{
		return yDataCount;
	}

	public double getZ(int xIdx, int yIdx)
	{
		return this.zValues[getZIndex(xIdx, yIdx)];
	}

	public void set(int xIdx, int yIdx, double x, double y, double z)
	{
		synchronized (this)
		{
			ensureEditable();

			this.xValues[xIdx] = x;
			this.yValues[yIdx] = y;

			final int zIdx = getZIndex(xIdx, yIdx);
			this.zValues[zIdx] = z;

			fireDataChanged(zIdx, zIdx);
		}
	}

	/**
	 * Writes one X column from boxed values and uses each index itself as the X or Y coordinate.
	 * The X, Y and Z arrays grow on demand to fit. The Z position still comes from the counts
	 * stored by an earlier set call, so those counts decide where each value lands.
	 */
	public void set(Integer xIdx, Double[] yValues)
	{
		synchronized (this)
		{
			ensureEditable();

			if (xIdx >= xValues.length)
			{
				this.xValues = java.util.Arrays.copyOf(xValues, xIdx + 1);
			}
			this.xValues[xIdx] = xIdx;
			for (int yIdx = 0; yIdx < yValues.length; yIdx++)
			{

				if (yIdx >= this.yValues.length)
				{
					this.yValues = java.util.Arrays.copyOf(this.yValues, yIdx + 1);
				}
				this.yValues[yIdx] = yIdx;

				final int zIdx = getZIndex(xIdx, yIdx);
				if (zIdx >= zValues.length)
				{
					this.zValues = java.util.Arrays.copyOf(zValues, zIdx + 1);
				}
				this.zValues[zIdx] = yValues[yIdx];
			}

			// Reports the span from the column's first to its last Z position. An empty yValues
			// makes the last index -1.
			fireDataChanged(getZIndex(xIdx, 0), getZIndex(xIdx, yValues.length - 1));
		}
	}

	/**
	 * Maps grid indices to a flat Z position. With growingWithIndex the major index runs forward;
	 * without it the major index is mirrored. For example, with rowOfColumns, xDataCount 4,
	 * yDataCount 3 and (x 2, y 1), the result is (4-2-1)*3+1 = 4 instead of 2*3+1 = 7.
	 */
	private int getZIndex(int xIdx, int yIdx)
	{
		if (rowOfColumns)
		{
			if (growingWithIndex)
			{
				return xIdx * yDataCount + yIdx;
			}
			else
			{
				return ((xDataCount - xIdx - 1) * yDataCount) + yIdx;
			}
		}
		else
		{
			if (growingWithIndex)
			{
				return yIdx * xDataCount + xIdx;
			}
			else
			{
				return ((yDataCount - yIdx - 1) * xDataCount) + xIdx;
			}
		}
	}
}
