/*
 * Stand-in for com.phidgets.PhidgetException of the Phidgets Java API (not served by any registry):
 * a Phidgets operation failed, with an error number and description.
 */
package com.phidgets;

public class PhidgetException extends Exception {
	private static final long serialVersionUID = 1L;
	/** The device is not attached. */
	static final int NOT_ATTACHED = 5;

	private final int errorNumber;
	private final String description;

	public PhidgetException(int errorNumber, String description) {
		super(description);
		this.errorNumber = errorNumber;
		this.description = description;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public String getDescription() {
		return description;
	}
}
