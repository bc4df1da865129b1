/*
 * Stand-in for cern.jdve.data.AbstractErrorDataSet of the JDVE charting library (not served by any registry).
 * Base of data sets whose points carry error bars (see DataSetError).
 */
package cern.jdve.data;

public abstract class AbstractErrorDataSet extends AbstractDataSet {
	protected AbstractErrorDataSet(String name) {
		super(name);
	}
}
