/*
 * Stand-in for cern.jdve.interactor.ScrollInteractor of the JDVE charting library (not served by any registry).
 * Plain stand-in: it takes part in the chart but does not scroll.
 */
package cern.jdve.interactor;

import cern.jdve.ChartInteractor;

public class ScrollInteractor extends ChartInteractor {
	private static final long serialVersionUID = 1L;

	@Override
	public int getType() {
		return SCROLL;
	}
}
