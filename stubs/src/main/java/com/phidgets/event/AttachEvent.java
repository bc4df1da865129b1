/*
 * Stand-in for com.phidgets.event.AttachEvent of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventObject;

public class AttachEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public AttachEvent(Object source) {
		super(source);
	}
}
