/*
 * Stand-in for cern.jdve.event.AxisEvent of the JDVE charting library (not served by any registry).
 */
package cern.jdve.event;

import java.util.EventObject;

import cern.jdve.Axis;

public class AxisEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public AxisEvent(Axis axis) {
		super(axis);
	}

	public Axis getAxis() {
		return (Axis) getSource();
	}
}
