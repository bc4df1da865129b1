/*
 * Unchecked exception that MISBDdata throws when a variable has no sets or returns no data.
 */
package gov.velvetro.controls.applications.osdaphysics;

public class NoSetsForVariableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoSetsForVariableException() {
        super();
    }

    public NoSetsForVariableException(String s) {
        super(s);
    }

}
