/*
 * Stand-in for com.phidgets.event.DetachEvent of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventObject;

public class DetachEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public DetachEvent(Object source) {
		super(source);
	}
}
