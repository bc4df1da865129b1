/*
 * Stand-in for cern.jdve.data.MountainDataSource of the JDVE charting library (not served by any registry).
 * Keeps the last N data sets added (a "mountain range" of curves); each set is drawn shifted by
 * its age times the x and y offsets.
 */
package cern.jdve.data;

public class MountainDataSource extends DefaultDataSource {
	private int maxDataSetsCnt = 10;
	private double xOffset;
	private double yOffset;

	public MountainDataSource() {
	}

	public MountainDataSource(DataSet dataSet) {
		super(dataSet);
	}

	public int getMaxDataSetsCnt() {
		return maxDataSetsCnt;
	}

	/** Drops the oldest sets above the new maximum. */
	public void setMaxDataSetsCnt(int max) {
		this.maxDataSetsCnt = max;
		while (getDataSetsCount() > max)
			removeDataSet(0);
	}

	@Override
	public void addDataSet(DataSet dataSet) {
		super.addDataSet(dataSet);
		while (getDataSetsCount() > maxDataSetsCnt)
			removeDataSet(0);
	}

	public double getXOffset() {
		return xOffset;
	}

	public void setXOffset(double xOffset) {
		this.xOffset = xOffset;
	}

	public double getYOffset() {
		return yOffset;
	}

	public void setYOffset(double yOffset) {
		this.yOffset = yOffset;
	}
}
