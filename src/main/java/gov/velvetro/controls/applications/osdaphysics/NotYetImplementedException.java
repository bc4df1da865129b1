/*
 * Unchecked exception named for an unimplemented operation, carrying only an optional message
 * text.
 */
package gov.velvetro.controls.applications.osdaphysics;

public class NotYetImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotYetImplementedException() {
        super();
    }

    public NotYetImplementedException(String s) {
        super(s);
    }

}
