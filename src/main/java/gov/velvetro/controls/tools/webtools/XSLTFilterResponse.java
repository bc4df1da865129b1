/*
 * Keeps everything the servlet writes in an in-memory OutputBuffer instead of the real response,
 * so the filter can later copy it out unchanged or feed it to a Transformer. It also records
 * whether the declared content type is XML and carries an optional stylesheet path. Either
 * getOutputStream or getWriter may be used, but not both. The buffer size only sets the initial
 * capacity, since the byte array grows as needed.
 */
package gov.velvetro.controls.tools.webtools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLTFilterResponse extends HttpServletResponseWrapper {
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private ServletOutputStream stream;
	private PrintWriter writer;
	private OutputBuffer buffer;

	private int bufferSize;
	private boolean xmlContent;
	private String stylesheet;

	public XSLTFilterResponse(HttpServletResponse res) throws IOException {
		super(res);
	}

	@Override
	public void setContentType(String type) {
		super.setContentType(type);
		// "text/xml; charset=UTF-8" counts as XML; null or any other type, including one set
		// later, clears the flag.
		xmlContent = ((type != null) && type.startsWith("text/xml"));
	}

	public boolean isXmlContent() {
		return xmlContent;
	}

	@Override
	public void setBufferSize(int size) {
		if ((stream != null) || (writer != null)) {
			throw new IllegalStateException("Output is already open");
		}
		bufferSize = size;
	}

	@Override
	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * Ignored because the body actually sent can be the transformed output, whose length differs
	 * from what the servlet wrote.
	 */
	@Override
	public void setContentLength(int len) {
		// do nothing
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (writer != null) {
			throw new IllegalStateException("Output is already open");
		}

		if (stream == null) {
			buffer = new OutputBuffer(bufferSize);
			stream = new ServletOutputStreamWrapper(buffer);
		}
		return stream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (stream != null) {
			throw new IllegalStateException("Output is already open");
		}

		if (writer == null) {
			buffer = new OutputBuffer(bufferSize);
			// The character encoding is fixed when the writer is created, and the bytes it
			// produces are what commitUnchanged later copies out.
			writer = new PrintWriter(new OutputStreamWriter(buffer, getCharacterEncoding()));
		}
		return writer;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (stream != null) {
			stream.flush();
		}
		if (writer != null) {
			writer.flush();
		}
	}

	/**
	 * Pending writer or stream output is flushed into the buffer first, so that the reset discards
	 * it as well.
	 */
	@Override
	public void resetBuffer() {
		try {
			flushBuffer();
		} catch (IOException ex) {
			// do nothing
		}
		if (buffer != null) {
			buffer.reset();
		}
	}

	public void setStylesheet(String stylesheet) {
		this.stylesheet = stylesheet;
	}

	public String getStylesheet() {
		return stylesheet;
	}

	/**
	 * Does nothing when the servlet never opened output; otherwise it copies the buffered bytes to
	 * the wrapped response's stream and closes that stream.
	 */
	void commitUnchanged() throws IOException {
		if (buffer == null) {
			return;
		}

		flushBuffer();

		OutputStream out = super.getOutputStream();
		try {
			out.write(buffer.data(), 0, buffer.size());
			out.flush();
		} finally {
			out.close();
		}
	}

	void transform(Transformer trn) throws IOException {
		if (trn == null) {
			throw new NullPointerException();
		}

		if (buffer == null) {
			return;
		}

		flushBuffer();

		// The response type becomes the media-type output property declared by the stylesheet.
		super.setContentType(trn.getOutputProperties().getProperty("media-type"));

		ByteArrayInputStream in = new ByteArrayInputStream(buffer.data(), 0, buffer.size());
		OutputStream out = super.getOutputStream();
		try {
			trn.transform(new StreamSource(in), new StreamResult(out));
			out.flush();
		} catch (TransformerException ex) {
			throw new IOException("Transformation failed", ex);
		} finally {
			out.close();
		}
	}

	private static class OutputBuffer extends ByteArrayOutputStream {
		OutputBuffer(int size) {
			super((size > 0) ? size : DEFAULT_BUFFER_SIZE);
		}

		/**
		 * Returns the internal array without copying; only the first size() bytes are valid.
		 */
		byte[] data() {
			return buf;
		}
	}
}
