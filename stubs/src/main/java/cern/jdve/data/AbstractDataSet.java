/*
 * Stand-in for cern.jdve.data.AbstractDataSet of the JDVE charting library (not served by any registry).
 */
package cern.jdve.data;

public abstract class AbstractDataSet extends DataSet {
	protected AbstractDataSet(String name) {
		super(name);
	}
}
