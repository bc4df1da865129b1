package gov.velvetro.controls.tools.webtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class MultipartRequestInMemoryTest {

	private static HttpServletRequest request(final String contentType, byte[] body) {
		final InputStream in = new ByteArrayInputStream(body);
		final ServletInputStream sin = new ServletInputStream() {
			public int read() throws java.io.IOException {
				return in.read();
			}
		};
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
				case "getContentType": return contentType;
				case "getInputStream": return sin;
				default: return null;
				}
			});
	}

	/** String fields and an uploaded file are read from a multipart body. */
	@Test
	public void readsFieldsAndFiles() throws Exception {
		String body = "--XyZ\r\n"
			+ "Content-Disposition: form-data; name=\"format\"\r\n\r\n"
			+ "png\r\n"
			+ "--XyZ\r\n"
			+ "Content-Disposition: form-data; name=\"svgfile\"; filename=\"C:\\tmp\\a.svg\"\r\n"
			+ "Content-Type: image/svg+xml\r\n\r\n"
			+ "<svg/>\r\n\r\n"
			+ "--XyZ--\r\n";
		MultipartRequestInMemory mp = new MultipartRequestInMemory();
		mp.setRequest(request("multipart/form-data; boundary=XyZ", body.getBytes("ISO-8859-1")));
		assertEquals("png", mp.getStringParameter("format"));
		assertEquals("a.svg", mp.getFileParameter("svgfile").getName());
		assertEquals("image/svg+xml", mp.getFileParameter("svgfile").getType());
		byte[] data = new byte[100];
		int n = mp.getFileParameter("svgfile").getInputStream().read(data);
		assertEquals("<svg/>\r\n", new String(data, 0, n, "ISO-8859-1"));
		assertNull(mp.getStringParameter("width"));
		mp.release();
		assertNull(mp.getFileParameter("svgfile"));
	}
}
