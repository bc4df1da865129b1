package gov.velvetro.controls.applications.NodeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OACTableModelTest {

	/** The model shows the rows of its array; column classes come from the first non-null cell. */
	@Test
	public void showsRowsAndColumnClasses() {
		Object[][] data = { { "MIBLMS", null, Boolean.TRUE }, { "TOR910", Integer.valueOf(3), Boolean.FALSE } };
		OACTableModel model = new OACTableModel(data, new String[] { "Name", "Count", "Running" });
		assertEquals(2, model.getRowCount());
		assertEquals(3, model.getColumnCount());
		assertEquals("Count", model.getColumnName(1));
		assertEquals("TOR910", model.getValueAt(1, 0));
		assertEquals(Integer.class, model.getColumnClass(1));
		assertEquals(Boolean.class, model.getColumnClass(2));
		assertFalse(model.isCellEditable(0, 0));
		// Reordering the array reorders the table.
		Object[] first = data[0];
		data[0] = data[1];
		data[1] = first;
		assertEquals("MIBLMS", model.getValueAt(1, 0));
	}

	/** A column with only nulls is of class Object. */
	@Test
	public void nullColumnIsObject() {
		OACTableModel model = new OACTableModel(new Object[][] { { null } }, new String[] { "X" });
		assertEquals(Object.class, model.getColumnClass(0));
	}
}
