package gov.velvetro.controls.tools.webtools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A multipart/form-data request read whole into memory: string fields by name, and uploaded files
 * with their file name, content type and bytes. setRequest must be called before anything else
 * reads the request body.
 */
public class MultipartRequestInMemory {

	/**
	 * An uploaded file: the name the browser gave, its content type and its bytes.
	 */
	public static class FileParameter {
		private final String name;
		private final String type;
		private final byte[] data;

		FileParameter(String name, String type, byte[] data) {
			this.name = name;
			this.type = type;
			this.data = data;
		}

		/** The file name as sent, "" when none was given. */
		public String getName() {
			return name;
		}

		/** The content type as sent, "application/octet-stream" when none was given. */
		public String getType() {
			return type;
		}

		/** A new stream over the file's bytes on every call. */
		public InputStream getInputStream() {
			return new ByteArrayInputStream(data);
		}

		public int getSize() {
			return data.length;
		}
	}

	private Map<String, String> strings = new HashMap<String, String>();
	private Map<String, FileParameter> files = new HashMap<String, FileParameter>();

	public MultipartRequestInMemory() {
	}

	/**
	 * Reads and parses the body of request. A request that is not multipart gives its ordinary
	 * parameters as string fields.
	 */
	public void setRequest(HttpServletRequest request) throws IOException {
		strings.clear();
		files.clear();
		String contentType = request.getContentType();
		String boundary = parameter(contentType, "boundary");
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/") || boundary == null) {
			for (Object name : request.getParameterMap().keySet())
				strings.put((String) name, request.getParameter((String) name));
			return;
		}
		String charset = request.getCharacterEncoding() == null ? "ISO-8859-1" : request.getCharacterEncoding();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream in = request.getInputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;)
			buffer.write(chunk, 0, n);
		parse(buffer.toByteArray(), ("--" + boundary).getBytes("ISO-8859-1"), charset);
	}

	private void parse(byte[] body, byte[] delimiter, String charset) throws UnsupportedEncodingException {
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			// "--" after the delimiter ends the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start = skipLineEnd(body, start);
			int headersEnd = indexOf(body, new byte[] { '\r', '\n', '\r', '\n' }, start);
			if (headersEnd < 0) break;
			String headers = new String(body, start, headersEnd - start, "ISO-8859-1");
			int contentStart = headersEnd + 4;
			int next = indexOf(body, delimiter, contentStart);
			if (next < 0) break;
			// the CRLF before the next delimiter belongs to the delimiter
			int contentEnd = (next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n') ? next - 2 : next;
			addPart(headers, body, contentStart, Math.max(contentStart, contentEnd), charset);
			at = next;
		}
	}

	private void addPart(String headers, byte[] body, int from, int to, String charset) throws UnsupportedEncodingException {
		String disposition = null, type = null;
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) continue;
			String key = line.substring(0, colon).trim().toLowerCase();
			if (key.equals("content-disposition")) disposition = line.substring(colon + 1).trim();
			else if (key.equals("content-type")) type = line.substring(colon + 1).trim();
		}
		String name = parameter(disposition, "name");
		if (name == null) return;
		String filename = parameter(disposition, "filename");
		byte[] data = new byte[to - from];
		System.arraycopy(body, from, data, 0, data.length);
		if (filename != null) {
			// some browsers send the full client path
			filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
			files.put(name, new FileParameter(filename, type == null ? "application/octet-stream" : type, data));
		} else {
			strings.put(name, new String(data, charset));
		}
	}

	/** The value of a "key=value" or key="value" parameter of a header, or null. */
	private static String parameter(String header, String key) {
		if (header == null) return null;
		for (String part : header.split(";")) {
			int eq = part.indexOf('=');
			if (eq < 0 || !part.substring(0, eq).trim().equalsIgnoreCase(key)) continue;
			String value = part.substring(eq + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) value = value.substring(1, value.length() - 1);
			return value;
		}
		return null;
	}

	private static int skipLineEnd(byte[] body, int at) {
		if (at < body.length && body[at] == '\r') at++;
		if (at < body.length && body[at] == '\n') at++;
		return at;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** The string field name, or null when the request had none. */
	public String getStringParameter(String name) {
		return strings.get(name);
	}

	/** The uploaded file of field name, or null when the request had none. */
	public FileParameter getFileParameter(String name) {
		return files.get(name);
	}

	/** Drops the fields and files read. */
	public void release() {
		strings.clear();
		files.clear();
	}
}
