package gov.velvetro.controls.applications.thinlet.CryoDBViewer;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

public class CryoDBViewerTest {

	/**
	 * Deleting the selected row of a table with a key column queues a DELETE that names the table
	 * plainly and selects the row by its key.
	 */
	@Test
	public void deleteOfSelectedRowQueuesValidSql() throws Exception {
		CryoDBViewer viewer = new CryoDBViewer();
		viewer.setString(viewer.find("table"), "text", "IHI_CC");
		viewer.table = viewer.find("theTable");
		viewer.parseFlag = 1;
		Hashtable<String, String> column = new Hashtable<String, String>();
		column.put("name", "Name");
		column.put("type", "string");
		column.put("key", "true");
		viewer.startElement("column", column);
		column = new Hashtable<String, String>();
		column.put("name", "Hours");
		column.put("type", "number");
		viewer.startElement("column", column);
		viewer.startElement("row", new Hashtable<String, String>());
		for (String text : new String[] {"Smith", "12"}) {
			viewer.startElement("cell", new Hashtable<String, String>());
			viewer.characters(text);
			viewer.endElement();
		}
		viewer.parseFlag = 0;
		viewer.setBoolean(viewer.getItem(viewer.table, 0), "selected", true);

		viewer.delete();

		Field field = CryoDBViewer.class.getDeclaredField("modifications");
		field.setAccessible(true);
		List<?> modifications = (List<?>) field.get(viewer);
		assertEquals(1, modifications.size());
		assertEquals("DELETE FROM IHI_CC WHERE Name='Smith'", modifications.get(0));
	}
}
