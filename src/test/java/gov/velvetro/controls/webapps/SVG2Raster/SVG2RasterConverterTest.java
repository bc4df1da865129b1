package gov.velvetro.controls.webapps.SVG2Raster;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

public class SVG2RasterConverterTest {

	private static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"5\">"
			+ "<rect width=\"10\" height=\"5\" fill=\"red\"/></svg>";

	/** POSTs a multipart form (format, width, height, svgfile) and returns what the servlet wrote or redirected to. */
	private static String post(String format, ByteArrayOutputStream out) throws Exception {
		return post(format, SVG, out);
	}

	/** As above, with the uploaded file's bytes as ISO-8859-1 text. */
	private static String post(String format, String file, ByteArrayOutputStream out) throws Exception {
		String body = "";
		String[][] fields = { { "format", format }, { "width", "40" }, { "height", "auto" } };
		for (String[] f : fields)
			body += "--XyZ\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n";
		body += "--XyZ\r\nContent-Disposition: form-data; name=\"svgfile\"; filename=\"C:\\tmp\\a.svg\"\r\n"
				+ "Content-Type: image/svg+xml\r\n\r\n" + file + "\r\n--XyZ--\r\n";
		final InputStream in = new ByteArrayInputStream(body.getBytes("ISO-8859-1"));
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class<?>[] { HttpSession.class }, (p, m, a) -> null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getContentType": return "multipart/form-data; boundary=XyZ";
					case "getSession": return session;
					case "getInputStream": return new ServletInputStream() {
						public int read() throws IOException { return in.read(); }
					};
					default: return null;
					}
				});
		final String[] redirect = { "" };
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
					if (m.getName().equals("getOutputStream"))
						return new ServletOutputStream() {
							public void write(int b) { out.write(b); }
						};
					if (m.getName().equals("sendRedirect"))
						redirect[0] = (String) a[0];
					return null;
				});
		new SVG2RasterConverter().doPost(request, response);
		return redirect[0];
	}

	/** An uploaded SVG comes back as a PNG of the asked width (height to scale). */
	@Test
	public void convertsUploadedSvgToPng() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals("", post("png", out));
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(40, png.getWidth());
		assertEquals(20, png.getHeight());
		assertEquals(0xffff0000, png.getRGB(20, 10));
	}

	/** A compressed SVG whose gzip header names the file, as gzip writes it, is unpacked and converted. */
	@Test
	public void convertsGzippedSvgWithItsFileName() throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
			z.write(SVG.getBytes("ISO-8859-1"));
		}
		byte[] b = gz.toByteArray();
		b[3] = 8; // FNAME flag: a zero-ended file name follows the 10-byte header
		String file = new String(b, 0, 10, "ISO-8859-1") + "a.svg\0" + new String(b, 10, b.length - 10, "ISO-8859-1");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals("", post("png", file, out));
		assertEquals(40, ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getWidth());
	}

	/** An output format it does not know is sent to the error page. */
	@Test
	public void unknownFormatGoesToTheErrorPage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals("ConverterError.jsp?mess=unknown%20output%20type%20'gif'", post("gif", out));
		assertEquals(0, out.size());
	}
}
