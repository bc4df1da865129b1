/*
 * Unchecked exception named for an invalid case owner, carrying only an optional message text.
 */
package gov.velvetro.controls.applications.osdaphysics;

public class NotAValidCaseOwnerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotAValidCaseOwnerException() {
        super();
    }

    public NotAValidCaseOwnerException(String s) {
        super(s);
    }

}
