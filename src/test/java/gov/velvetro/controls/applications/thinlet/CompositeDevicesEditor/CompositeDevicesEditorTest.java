/*
 * Checks that the editor's delete action, run with one table row selected and login fields filled
 * in, posts a form body to a local HTTP server that records the raw query and body. Reflection
 * writes the server's address and the credentials into fields the editor inherits from
 * CommonThinlet. The stub server answers every request with status 200 and one serialized int.
 */
package gov.velvetro.controls.applications.thinlet.CompositeDevicesEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class CompositeDevicesEditorTest {

	/**
	 * Written by the server's handler during delete and read by the test once delete returns;
	 * getRawQuery gives null when the request URI has no query part.
	 */
	private String query;
	private String body;

	/** Deleting a device as a logged-in user sends the login and password in the request body, not in the URL. */
	@Test
	public void deleteSendsThePasswordInTheBody() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// context URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			query = ex.getRequestURI().getRawQuery();
			body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			ex.sendResponseHeaders(200, 0);
			// The reply body is a Java serialization stream that holds one int.
			ObjectOutputStream os = new ObjectOutputStream(ex.getResponseBody());
			os.writeInt(1);
			os.close();
		});
		server.start();
		try {
			CompositeDevicesEditor e = new CompositeDevicesEditor();
			set(e, "context", "http://127.0.0.1:" + server.getAddress().getPort() + "/CompositeDevices/");
			set(e, "loginName", "jdoe");
			set(e, "psw", "Secret1");
			Object table = e.find("table");
			Object row = e.create("row");
			Object cell = e.create("cell");
			e.setString(cell, "text", "Z:TAV001");
			e.add(row, cell);
			e.add(table, row);
			e.setBoolean(row, "selected", true);
			e.delete();
			assertNull(query);
			assertEquals("deleteCMD=true&devName=Z:TAV001&loginName=jdoe&psw=Secret1", body);
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The field is looked up on CommonThinlet rather than on the object's own class, because
	 * getDeclaredField finds only fields declared by that exact class.
	 */
	private static void set(Object o, String name, String value) throws Exception {
		Field f = CommonThinlet.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
