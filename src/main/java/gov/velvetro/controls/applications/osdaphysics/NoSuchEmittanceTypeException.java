/*
 * Unchecked exception named for an unknown emittance type, with an optional message and no extra
 * state.
 */
package gov.velvetro.controls.applications.osdaphysics;

public class NoSuchEmittanceTypeException extends RuntimeException {


	private static final long serialVersionUID = 1L;

	public NoSuchEmittanceTypeException() {
        super();
    }

    public NoSuchEmittanceTypeException(String s) {
        super(s);
    }

}
