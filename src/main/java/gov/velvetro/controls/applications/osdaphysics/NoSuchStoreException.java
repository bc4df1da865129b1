/*
 * Unchecked exception named for an unknown store, carrying only an optional message text.
 */
package gov.velvetro.controls.applications.osdaphysics;

public class NoSuchStoreException extends RuntimeException {


	private static final long serialVersionUID = 1L;

	public NoSuchStoreException() {
        super();
    }

    public NoSuchStoreException(String s) {
        super(s);
    }

}
