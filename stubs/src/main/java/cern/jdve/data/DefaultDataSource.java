/*
 * Stand-in for cern.jdve.data.DefaultDataSource of the JDVE charting library (not served by any registry).
 * The usual data source: starts empty, with one data set or with several.
 */
package cern.jdve.data;

public class DefaultDataSource extends DataSource {
	public DefaultDataSource() {
	}

	public DefaultDataSource(DataSet dataSet) {
		dataSets.add(dataSet);
	}

	public DefaultDataSource(DataSet[] dataSets) {
		for (DataSet ds : dataSets)
			this.dataSets.add(ds);
	}

}
