/*
 * Stand-in for com.phidgets.event.SensorChangeEvent of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventObject;

public class SensorChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int index;
	private final int value;

	public SensorChangeEvent(Object source, int index, int value) {
		super(source);
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public int getValue() {
		return value;
	}
}
