/*
 * Stand-in for com.phidgets.event.ErrorEvent of the Phidgets Java API (not served by any registry).
 */
package com.phidgets.event;

import java.util.EventObject;

public class ErrorEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int errorNumber;
	private final String description;

	public ErrorEvent(Object source, int errorNumber, String description) {
		super(source);
		this.errorNumber = errorNumber;
		this.description = description;
	}

	/** The description followed by the error number in parentheses. */
	@Override
	public String toString() {
		return "Error Event: " + description + " (" + errorNumber + ")";
	}
}
