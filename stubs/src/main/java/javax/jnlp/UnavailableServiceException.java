/*
 * Stand-in for javax.jnlp.UnavailableServiceException of the Java Web Start API (not served by any
 * registry): a service asked of ServiceManager is not available.
 */
package javax.jnlp;

public class UnavailableServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnavailableServiceException(String message) {
		super(message);
	}
}
