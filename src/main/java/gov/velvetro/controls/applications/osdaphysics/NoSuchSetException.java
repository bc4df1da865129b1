/*
 * Unchecked exception named for a missing set, carrying only an optional message.
 */
package gov.velvetro.controls.applications.osdaphysics;

public class NoSuchSetException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoSuchSetException() {
        super();
    }

    public NoSuchSetException(String s) {
        super(s);
    }

}
