/*
 * Adds no state to AcnetException; the int constructor, like the no-argument one, calls the
 * superclass default constructor.
 */
package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.util.AcnetException;

public class NoAttributeException extends AcnetException {
	private static final long serialVersionUID = 1L;

	public NoAttributeException() {
		super();
	}

	public NoAttributeException(int acnetErrorNumber) {
		// acnetErrorNumber not used.
	}

	public NoAttributeException(String s) {
		super(s);
	}
}
