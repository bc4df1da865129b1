/*
 * Two tests of the viewer. One builds a table by calling its XML parse callbacks directly, selects
 * the row and checks the SQL that delete queues in the private modifications list. The other
 * points the viewer at a local HTTP server and checks the form body sent when column choices are
 * confirmed. Reflection reaches private and inherited fields in both.
 */
package gov.velvetro.controls.applications.thinlet.CryoDBViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class CryoDBViewerTest {

	/**
	 * Set by the server handler while columnsOK runs and checked after it returns.
	 */
	private String query;
	private String body;

	/**
	 * Deleting the selected row of a table with a key column queues a DELETE that names the table
	 * plainly and selects the row by its key.
	 */
	@Test
	public void deleteOfSelectedRowQueuesValidSql() throws Exception {
		CryoDBViewer viewer = new CryoDBViewer();
		viewer.setString(viewer.find("table"), "text", "IHI_CC");
		viewer.table = viewer.find("theTable");
		// The flag is 1 while the column, row and cell callbacks below run, and it is set back to
		// 0 before the row is selected.
		viewer.parseFlag = 1;
		Hashtable<String, String> column = new Hashtable<String, String>();
		column.put("name", "Name");
		column.put("type", "string");
		// Only the first column is marked as a key, so the expected WHERE clause names that column
		// alone and leaves out Hours.
		column.put("key", "true");
		viewer.startElement("column", column);
		column = new Hashtable<String, String>();
		column.put("name", "Hours");
		column.put("type", "number");
		viewer.startElement("column", column);
		viewer.startElement("row", new Hashtable<String, String>());
		// Each cell is opened, given its text through characters, and closed, in column order: the
		// first text goes under Name and 12 under Hours.
		for (String text : new String[] {"Smith", "12"}) {
			viewer.startElement("cell", new Hashtable<String, String>());
			viewer.characters(text);
			viewer.endElement();
		}
		viewer.parseFlag = 0;
		// Item 0 of the table is the single row opened above.
		viewer.setBoolean(viewer.getItem(viewer.table, 0), "selected", true);

		viewer.delete();

		Field field = CryoDBViewer.class.getDeclaredField("modifications");
		field.setAccessible(true);
		List<?> modifications = (List<?>) field.get(viewer);
		assertEquals(1, modifications.size());
		// The table name in the SQL comes from the text set on the "table" widget at the start,
		// written as it is.
		assertEquals("DELETE FROM IHI_CC WHERE Name='Smith'", modifications.get(0));
	}

	/** Confirming column choices while logged in sends the stored flags and the password in the request body, not in the URL. */
	@Test
	public void columnsOkSendsThePasswordInTheBody() throws Exception {
		// The stub replies with a small XML document and gives its exact length in the header.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			query = ex.getRequestURI().getRawQuery();
			body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			byte[] reply = "<ok/>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			CryoDBViewer viewer = new CryoDBViewer();
			for (String[] f : new String[][] {{"context", "http://127.0.0.1:" + server.getAddress().getPort() + "/cryoMaintenance/"},
					{"loginName", "jdoe"}, {"psw", "Secret1"}}) {
				Field field = CommonThinlet.class.getDeclaredField(f[0]);
				field.setAccessible(true);
				field.set(viewer, f[1]);
			}
			Field loggedIn = CommonThinlet.class.getDeclaredField("loggedIn");
			loggedIn.setAccessible(true);
			loggedIn.set(viewer, true);
			// The stored flags read here are 1,1 for IHI_CC. The checkboxes below are set to true
			// and false, and the expected body carries IHI_CC-1,0|.
			viewer.readConfig(new BufferedReader(new StringReader("IHI_CC-1,1")));
			Object dialog = viewer.parse("columnsDialog.xml");
			viewer.setString(viewer.getItem(dialog, 1), "text", "IHI_CC");
			for (int i = 0; i < 2; i++) {
				Object check = viewer.create("checkbox");
				viewer.setBoolean(check, "selected", i == 0);
				// The checkboxes are inserted at indexes 2 and 3, so index 4, which is passed to
				// columnsOK, is the item that follows them in the dialog.
				viewer.add(dialog, check, i + 2);
			}
			viewer.add(dialog);
			// With the main table field emptied, the only place the table name is found is item 1
			// of the dialog.
			viewer.setString(viewer.find("table"), "text", "");

			viewer.columnsOK(viewer.getItem(dialog, 4));

			assertNull(query);
			// Spaces in the SQL are sent as %20, while quotes, commas and the bar stay literal.
			assertEquals("save_sql=UPDATE%20user_credentials%20SET%20flags='IHI_CC-1,0|'%20WHERE%20username='jdoe'%20AND%20psw='Secret1'", body);
		} finally {
			server.stop(0);
		}
	}
}
