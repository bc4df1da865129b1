/*
 * An AcnetException that keeps its own message text and reports only that from getMessage,
 * whatever the superclass holds.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.daq.util.AcnetException;

public class SimpleAcnetException extends AcnetException {
	
	static final long serialVersionUID = -8668292805966115681L;
	private final String message;
	
	public SimpleAcnetException() {
		message = null;
	}
	
	public SimpleAcnetException(final String message) {
		this.message = message;
	}
	
	public SimpleAcnetException(Throwable cause) {
		super(cause);
		message = null;
	}

	public SimpleAcnetException(String message, Throwable cause) {
		super(cause);
		this.message = message;
	}
	
	/**
	 * Returns just the stored field, so the constructors taking no message report null even when a
	 * cause is set.
	 */
	public String getMessage() {
		return message;
	}
}
