/*
 * Stand-in for cern.jdve.data.BooleanDataSource of the JDVE charting library (not served by any registry).
 */
package cern.jdve.data;

public class BooleanDataSource extends DefaultDataSource {
	public BooleanDataSource(BooleanDataSet[] dataSets) {
		super(dataSets);
	}
}
