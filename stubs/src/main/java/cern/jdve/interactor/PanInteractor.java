/*
 * Stand-in for cern.jdve.interactor.PanInteractor of the JDVE charting library (not served by any registry).
 * Dragging moves the visible ranges of the X axis and first Y axis.
 */
package cern.jdve.interactor;

import java.awt.Point;
import java.awt.event.MouseEvent;

import cern.jdve.ChartInteractor;
import cern.jdve.CoordinateSystem;

public class PanInteractor extends ChartInteractor {
	private static final long serialVersionUID = 1L;
	private Point last;

	@Override
	public int getType() {
		return PAN;
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED)
			last = e.getPoint();
		else if (e.getID() == MouseEvent.MOUSE_RELEASED)
			last = null;
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() != MouseEvent.MOUSE_DRAGGED || last == null || getChart() == null)
			return;
		CoordinateSystem cs = getCoordinateSystem();
		double dx = cs.xToData(last.x, true) - cs.xToData(e.getX(), true);
		double dy = cs.yToData(last.y, true) - cs.yToData(e.getY(), true);
		getXAxis().setVisibleRange(getXAxis().getVisibleRange().getMin() + dx, getXAxis().getVisibleRange().getMax() + dx);
		getYAxis().setVisibleRange(getYAxis().getVisibleRange().getMin() + dy, getYAxis().getVisibleRange().getMax() + dy);
		last = e.getPoint();
		getChart().repaintChart();
	}
}
