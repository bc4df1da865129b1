/*
 * Stand-in for cern.jdve.data.MountainDataSourceContour of the JDVE charting library (not served by any registry).
 * A mountain data source shown as a contour (time on one axis).
 */
package cern.jdve.data;

public class MountainDataSourceContour extends MountainDataSource {
	public MountainDataSourceContour() {
	}

	public MountainDataSourceContour(DataSet dataSet) {
		super(dataSet);
	}
}
