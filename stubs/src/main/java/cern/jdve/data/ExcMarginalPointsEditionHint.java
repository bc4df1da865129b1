/*
 * Stand-in for cern.jdve.data.ExcMarginalPointsEditionHint of the JDVE charting library (not served by any registry).
 * Edition hint: the first and last points of a data set may not be edited.
 */
package cern.jdve.data;

public class ExcMarginalPointsEditionHint {
	public boolean isEditable(DataSet dataSet, int index) {
		return index > 0 && index < dataSet.getDataCount() - 1;
	}
}
