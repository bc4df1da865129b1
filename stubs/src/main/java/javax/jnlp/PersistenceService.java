/*
 * Stand-in for javax.jnlp.PersistenceService of the Java Web Start API (not served by any registry):
 * small files kept on the client, named by URLs under the code base.
 */
package javax.jnlp;

import java.io.IOException;
import java.net.URL;

public interface PersistenceService {
	/** Creates an entry that may hold up to maxSize bytes; returns the size granted. */
	long create(URL url, long maxSize) throws IOException;

	FileContents get(URL url) throws IOException;

	void delete(URL url) throws IOException;
}
