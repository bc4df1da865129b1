/*
 * Stand-in for cern.jdve.interactor.DataPickerInteractor of the JDVE charting library (not served by any registry).
 * A click near a data point tells the listeners which point it is; the coordinates show as a
 * tool tip of the plot area.
 */
package cern.jdve.interactor;

import java.awt.event.MouseEvent;

import cern.jdve.ChartInteractor;
import cern.jdve.event.ChartInteractionEvent;
import cern.jdve.utils.DisplayPoint;

public class DataPickerInteractor extends ChartInteractor {
	private static final long serialVersionUID = 1L;
	private final CoordinatesPane pointCoordPane = new CoordinatesPane();
	private final CoordinatesPane cursorCoordPane = new CoordinatesPane();
	private boolean pointCoordPainted;
	private boolean cursorCoordPainted;
	private boolean crossPainted;

	public DataPickerInteractor() {
		this(true, false, false);
	}

	public DataPickerInteractor(boolean pointCoordPainted, boolean cursorCoordPainted, boolean crossPainted) {
		this.pointCoordPainted = pointCoordPainted;
		this.cursorCoordPainted = cursorCoordPainted;
		this.crossPainted = crossPainted;
	}

	@Override
	public int getType() {
		return DATA_PICKER;
	}

	public CoordinatesPane getPointCoordPane() {
		return pointCoordPane;
	}

	public CoordinatesPane getCursorCoordPane() {
		return cursorCoordPane;
	}

	public void setDisplayDataSetName(boolean v) {
		pointCoordPane.setDisplayDataSetName(v);
	}

	public void setPointCoordPainted(boolean v) {
		pointCoordPainted = v;
	}

	public boolean isPointCoordPainted() {
		return pointCoordPainted;
	}

	public void setCursorCoordPainted(boolean v) {
		cursorCoordPainted = v;
	}

	public boolean isCursorCoordPainted() {
		return cursorCoordPainted;
	}

	public void setCrossPainted(boolean v) {
		crossPainted = v;
	}

	public boolean isCrossPainted() {
		return crossPainted;
	}

	@Override
	public void processMouseEvent(MouseEvent e) {
		if (e.getID() != MouseEvent.MOUSE_PRESSED || getChart() == null)
			return;
		DisplayPoint p = pickData(e.getPoint());
		if (p == null)
			return;
		String text = "(" + p.getDataSet().getX(p.getIndex()) + ", " + p.getDataSet().getY(p.getIndex()) + ")";
		if (pointCoordPane.isDisplayDataSetName())
			text = p.getDataSet().getName() + " " + text;
		pointCoordPane.setText(text);
		if (pointCoordPainted)
			getChart().getArea().setToolTipText(text);
		fireChartInteractionEvent(new ChartInteractionEvent(this, e, p));
	}
}
