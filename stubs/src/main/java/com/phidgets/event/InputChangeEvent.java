/*
 * Stand-in for com.phidgets.event.InputChangeEvent of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventObject;

public class InputChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int index;
	private final boolean state;

	public InputChangeEvent(Object source, int index, boolean state) {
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
