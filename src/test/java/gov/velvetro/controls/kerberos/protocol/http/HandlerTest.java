package gov.velvetro.controls.kerberos.protocol.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * A program that names this package in java.protocol.handler.pkgs before it makes any URL (as db.Timing
 * does) gets this handler for http, and its request reaches the server through the JDK's own handler.
 * Surefire runs each test class in a JVM of its own, so no http URL was made before.
 */
public class HandlerTest {

	@Test
	public void requestThroughThePackageProperty() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/servlet", exchange -> {
			byte[] body = "answered".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			System.setProperty("java.protocol.handler.pkgs", "gov.velvetro.controls.kerberos.protocol");
			URLConnection c = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/servlet").openConnection();
			assertTrue(c.getClass().getName(), c instanceof HttpURLConnection);
			try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
				assertEquals("answered", in.readLine());
			}
		}
		finally {
			server.stop(0);
		}
	}
}
