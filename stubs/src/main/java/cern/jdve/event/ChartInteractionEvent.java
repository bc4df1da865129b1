/*
 * Stand-in for cern.jdve.event.ChartInteractionEvent of the JDVE charting library (not served by any registry).
 * What an interactor did: the mouse event and the data point(s) concerned.
 */
package cern.jdve.event;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import cern.jdve.ChartInteractor;
import cern.jdve.utils.DisplayPoint;

public class ChartInteractionEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final MouseEvent mouseEvent;
	private final DisplayPoint displayPoint;
	private final DisplayPoint[] displayPoints;
	private boolean adjusting;

	public ChartInteractionEvent(ChartInteractor source, MouseEvent mouseEvent) {
		this(source, mouseEvent, null, null);
	}

	public ChartInteractionEvent(ChartInteractor source, MouseEvent mouseEvent, DisplayPoint displayPoint) {
		this(source, mouseEvent, displayPoint, null);
	}

	public ChartInteractionEvent(ChartInteractor source, MouseEvent mouseEvent, DisplayPoint displayPoint,
			DisplayPoint[] displayPoints) {
		super(source);
		this.mouseEvent = mouseEvent;
		this.displayPoint = displayPoint;
		this.displayPoints = displayPoints;
	}

	public ChartInteractor getInteractor() {
		return (ChartInteractor) getSource();
	}

	public MouseEvent getMouseEvent() {
		return mouseEvent;
	}

	public DisplayPoint getDisplayPoint() {
		return displayPoint;
	}

	public DisplayPoint[] getDisplayPoints() {
		return displayPoints;
	}

	public boolean isAdjusting() {
		return adjusting;
	}

	public void setAdjusting(boolean adjusting) {
		this.adjusting = adjusting;
	}
}
