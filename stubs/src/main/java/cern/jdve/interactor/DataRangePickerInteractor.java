/*
 * Stand-in for cern.jdve.interactor.DataRangePickerInteractor of the JDVE charting library (not served by any registry).
 * Plain stand-in: it takes part in the chart but picks nothing.
 */
package cern.jdve.interactor;

import cern.jdve.ChartInteractor;

public class DataRangePickerInteractor extends ChartInteractor {
	private static final long serialVersionUID = 1L;

	@Override
	public int getType() {
		return DATA_RANGE_PICKER;
	}
}
