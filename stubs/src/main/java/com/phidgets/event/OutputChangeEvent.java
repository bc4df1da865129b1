/*
 * Stand-in for com.phidgets.event.OutputChangeEvent of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventObject;

public class OutputChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int index;
	private final boolean state;

	public OutputChangeEvent(Object source, int index, boolean state) {
		super(source);
		this.index = index;
		this.state = state;
	}

	public int getIndex() {
		return index;
	}

	public boolean getState() {
		return state;
	}
}
