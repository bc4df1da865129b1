/*
 * Tests of saving from the control to a local HTTP server that keeps the raw request body. The
 * first test builds one row in cells_table and saves it. It then clears the table and feeds the
 * saved bytes back through Thinlet's private parseXML with parseFlag 4, checking that a comment
 * holding < and & returns unchanged. The second test sets the inherited context and login fields
 * and checks the start of the form body that saveSettings sends.
 */
package gov.velvetro.controls.applications.thinlet.SupertableControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class SupertableControlTest {

	/**
	 * The first test parses these bytes and the second decodes them as UTF-8; each request
	 * overwrites what the one before it stored.
	 */
	private byte[] saved;
	private String query;

	/**
	 * A cell comment is saved to the cells file and read back from it as the next start does, and
	 * comes back as typed.
	 */
	@Test
	public void commentWithLessThanAndAmpersandSurvivesSaveAndReload() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			saved = ex.getRequestBody().readAllBytes();
			// A length of -1 sends the response with no body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			SupertableControl s = new SupertableControl();
			// saveUrl is private to SupertableControl, so reflection points it at the local
			// server.
			Field saveUrl = SupertableControl.class.getDeclaredField("saveUrl");
			saveUrl.setAccessible(true);
			saveUrl.set(s, "http://127.0.0.1:" + server.getAddress().getPort() + "/save");
			Object table = s.find("cells_table");
			s.removeAll(table);
			Object row = s.create("row");
			// The fifth cell, index 4, holds the comment; its < and & have to be escaped in the
			// saved XML for the file to parse back.
			for (String text : new String[] {"8626", "col 3", "1.5", "12/16/2026 07:00:00", "beam < 5 & lost"}) {
				Object cell = s.create("cell");
				s.setString(cell, "text", text);
				s.add(row, cell);
			}
			s.add(table, row);
			s.doSaveCells();

			s.removeAll(table);
			Field parseFlag = SupertableControl.class.getDeclaredField("parseFlag");
			parseFlag.setAccessible(true);
			// The flag is 4 only while the saved bytes are parsed, and it is reset to 0 before the
			// table is read.
			parseFlag.setInt(s, 4);
			Method parseXML = thinlet.Thinlet.class.getDeclaredMethod("parseXML", InputStream.class);
			parseXML.setAccessible(true);
			// Reflection wraps a parse failure in InvocationTargetException; it is caught here so
			// that the assertion below reports the missing comment.
			try {
				parseXML.invoke(s, new ByteArrayInputStream(saved));
			} catch (Exception exc) {
				// a file that does not parse leaves the comment unread
			}
			parseFlag.setInt(s, 0);
			// Row 0 is the only row, since the table was emptied before parsing; cell 4 of that
			// row is the comment.
			assertEquals("beam < 5 & lost", s.getString(s.getItem(s.getItem(table, 0), 4), "text"));
		} finally {
			server.stop(0);
		}
	}

	/** Saving the settings as a logged-in user sends the login and password in the request body, not in the URL. */
	@Test
	public void saveSettingsSendsThePasswordInTheBody() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			query = ex.getRequestURI().getRawQuery();
			saved = ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			SupertableControl s = new SupertableControl();
			Class<?> common = gov.velvetro.controls.applications.thinlet.CommonThinlet.class;
			for (String[] f : new String[][] {{"context", "http://127.0.0.1:" + server.getAddress().getPort() + "/"},
					{"loginName", "jdoe"}, {"psw", "Secret1"}}) {
				Field field = common.getDeclaredField(f[0]);
				field.setAccessible(true);
				field.set(s, f[1]);
			}
			// save runs before saveSettings, and only the last request received is left in saved
			// and query.
			s.save();
			s.saveSettings();
			assertNull(query);
			// Only the prefix is checked; the value after flags= is not compared.
			assertTrue(new String(saved, "UTF-8").startsWith("login=jdoe&psw=Secret1&hideNaN=false&flags="));
		} finally {
			server.stop(0);
		}
	}
}
