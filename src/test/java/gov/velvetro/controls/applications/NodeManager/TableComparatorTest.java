package gov.velvetro.controls.applications.NodeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;

public class TableComparatorTest {

	/**
	 * A click on a column header sorts the client rows in place, as NodeManager does: names
	 * ignoring case with an empty cell first, a second click descending with it last; times by
	 * time.
	 */
	@Test
	public void sortsClientRowsByColumn() {
		Object[][] data = {
			{ "tevmon", Integer.valueOf(3), new Timestamp(3000) },
			{ null, Integer.valueOf(1), new Timestamp(1000) },
			{ "Aligns", Integer.valueOf(2), new Timestamp(2000) },
		};
		OACTableModel model = new OACTableModel(data, new String[] { "Name", "Node", "Started" });
		Arrays.sort(model.getDataArray(), new TableComparator(0, true));
		assertNull(model.getValueAt(0, 0));
		assertEquals("Aligns", model.getValueAt(1, 0));
		assertEquals("tevmon", model.getValueAt(2, 0));
		Arrays.sort(model.getDataArray(), new TableComparator(0, false));
		assertEquals("tevmon", model.getValueAt(0, 0));
		assertNull(model.getValueAt(2, 0));
		Arrays.sort(model.getDataArray(), new TableComparator(2, false));
		assertEquals(Integer.valueOf(3), model.getValueAt(0, 1));
		assertEquals(Integer.valueOf(1), model.getValueAt(2, 1));
	}
}
