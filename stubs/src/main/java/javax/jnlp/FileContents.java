/*
 * Stand-in for javax.jnlp.FileContents of the Java Web Start API (not served by any registry):
 * the contents of a stored file.
 */
package javax.jnlp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileContents {
	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream(boolean overwrite) throws IOException;
}
