/*
 * Stand-in for cern.jdve.interactor.CursorInteractor of the JDVE charting library (not served by any registry).
 * A vertical (or horizontal) cursor line at a value, moved by dragging; synchronised cursors
 * follow each other.
 */
package cern.jdve.interactor;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import cern.jdve.ChartInteractor;
import cern.jdve.event.CursorInteractionEvent;

public class CursorInteractor extends ChartInteractor {
	private static final long serialVersionUID = 1L;
	private final boolean vertical;
	private double value;
	private boolean valueLabelVisible;
	private final List<CursorInteractor> synchronizedCursors = new ArrayList<CursorInteractor>();

	/** vertical: the cursor is a vertical line at an X value, else a horizontal one at a Y value. */
	public CursorInteractor(boolean vertical) {
		this.vertical = vertical;
	}

	@Override
	public int getType() {
		return CURSOR;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
		for (CursorInteractor c : synchronizedCursors)
			if (c.value != value)
				c.setValue(value);
		if (getChart() != null)
			getChart().repaintChart();
	}

	public boolean isValueLabelVisible() {
		return valueLabelVisible;
	}

	public void setValueLabelVisible(boolean v) {
		valueLabelVisible = v;
	}

	public void synchronizeWith(CursorInteractor other, boolean status) {
		if (status && !synchronizedCursors.contains(other)) {
			synchronizedCursors.add(other);
			other.synchronizeWith(this, true);
		} else if (!status && synchronizedCursors.remove(other)) {
			other.synchronizeWith(this, false);
		}
	}

	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() != MouseEvent.MOUSE_DRAGGED || getChart() == null)
			return;
		setValue(vertical ? getCoordinateSystem().xToData(e.getX(), true) : getCoordinateSystem().yToData(e.getY(), true));
		fireChartInteractionEvent(new CursorInteractionEvent(this, e, value));
	}
}
