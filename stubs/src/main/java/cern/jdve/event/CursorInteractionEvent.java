/*
 * Stand-in for cern.jdve.event.CursorInteractionEvent of the JDVE charting library (not served by any registry).
 * A cursor interactor moved: its current value.
 */
package cern.jdve.event;

import java.awt.event.MouseEvent;

import cern.jdve.ChartInteractor;

public class CursorInteractionEvent extends ChartInteractionEvent {
	private static final long serialVersionUID = 1L;
	private final double currentValue;

	public CursorInteractionEvent(ChartInteractor source, MouseEvent mouseEvent, double currentValue) {
		super(source, mouseEvent);
		this.currentValue = currentValue;
	}

	public double getCurrentValue() {
		return currentValue;
	}
}
