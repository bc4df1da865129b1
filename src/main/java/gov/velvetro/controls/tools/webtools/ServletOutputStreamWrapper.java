package gov.velvetro.controls.tools.webtools;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

/**
 * A ServletOutputStream that writes through to another stream (the buffer of a wrapped response).
 */
class ServletOutputStreamWrapper extends ServletOutputStream {
	private final OutputStream out;

	ServletOutputStreamWrapper(OutputStream out) {
		this.out = out;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		out.close();
	}
}
