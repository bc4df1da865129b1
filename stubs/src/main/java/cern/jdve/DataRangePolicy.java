/*
 * Stand-in for cern.jdve.DataRangePolicy of the JDVE charting library (not served by any registry).
 * Decides the data range shown on an axis of a chart.
 */
package cern.jdve;

import cern.jdve.utils.DataRange;

public interface DataRangePolicy {
	DataRange computeDataRange(Chart chart, Axis axis, DataRange range);
}
