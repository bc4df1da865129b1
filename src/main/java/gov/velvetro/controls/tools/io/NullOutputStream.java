package gov.velvetro.controls.tools.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that discards every byte written, as the one kept inside tools.acl.Runtime.
 */
public class NullOutputStream extends OutputStream {

	public void write(int b) throws IOException {
	}

	public void write(byte[] b) throws IOException {
	}

	public void write(byte[] b, int off, int len) throws IOException {
	}
}
