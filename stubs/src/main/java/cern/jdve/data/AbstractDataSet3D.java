/*
 * Stand-in for cern.jdve.data.AbstractDataSet3D of the JDVE charting library (not served by any registry).
 * Base of data sets with a z value on an x by y grid. Points of the DataSet view are the grid
 * cells, in x-major order.
 */
package cern.jdve.data;

public abstract class AbstractDataSet3D extends DataSet {
	private boolean limitsValid;

	protected AbstractDataSet3D(String name) {
		super(name);
	}

	public abstract int getXDataCount();

	public abstract int getYDataCount();

	public abstract double getZ(int xIndex, int yIndex);

	public boolean isLimitsValid() {
		return limitsValid;
	}

	protected void setLimitsValid(boolean limitsValid) {
		this.limitsValid = limitsValid;
	}

	@Override
	public int getDataCount() {
		return getXDataCount() * getYDataCount();
	}

	@Override
	public cern.jdve.utils.DataRange getXRange() {
		cern.jdve.utils.DataRange r = new cern.jdve.utils.DataRange();
		for (int i = 0; i < getXDataCount(); i++)
			r.add(getX(i));
		return r;
	}

	@Override
	public cern.jdve.utils.DataRange getYRange() {
		cern.jdve.utils.DataRange r = new cern.jdve.utils.DataRange();
		for (int i = 0; i < getYDataCount(); i++)
			r.add(getY(i));
		return r;
	}

	public cern.jdve.utils.DataRange getZRange() {
		cern.jdve.utils.DataRange r = new cern.jdve.utils.DataRange();
		for (int i = 0; i < getXDataCount(); i++)
			for (int j = 0; j < getYDataCount(); j++)
				r.add(getZ(i, j));
		return r;
	}
}
