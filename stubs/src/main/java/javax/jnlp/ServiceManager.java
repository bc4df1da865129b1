/*
 * Stand-in for javax.jnlp.ServiceManager of the Java Web Start API (not served by any registry;
 * Web Start is gone from the JDK). Nothing here runs under Web Start, so no service is available.
 */
package javax.jnlp;

public final class ServiceManager {
	private ServiceManager() {
	}

	/** The named service; always unavailable, as outside Web Start. */
	public static Object lookup(String name) throws UnavailableServiceException {
		throw new UnavailableServiceException("not running under Web Start: " + name);
	}
}
