/*
 * Stand-in for javax.jnlp.BasicService of the Java Web Start API (not served by any registry).
 */
package javax.jnlp;

import java.net.URL;

public interface BasicService {
	/** The code base of the running application. */
	URL getCodeBase();
}
