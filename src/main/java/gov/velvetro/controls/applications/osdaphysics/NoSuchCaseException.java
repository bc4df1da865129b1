/*
 * Unchecked exception that MISBDdata throws when the requested case is not defined.
 */
package gov.velvetro.controls.applications.osdaphysics;

public class NoSuchCaseException extends RuntimeException {


	private static final long serialVersionUID = 1L;

	public NoSuchCaseException() {
        super();
    }

    public NoSuchCaseException(String s) {
        super(s);
    }

}
