package gov.velvetro.controls.fe.irm.ParamPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class ParamTableModelTest {

	/** One row per page line, ten columns; cells start empty; only Name to Setting are edited. */
	@Test
	public void layout() {
		ParamTableModel model = new ParamTableModel();
		assertEquals(ParamPageFrame.NUMBEROFLINES, model.getRowCount());
		assertEquals(10, model.getColumnCount());
		assertEquals("Name", model.getColumnName(1));
		assertEquals("Reading", model.getColumnName(6));
		assertEquals("", model.getValueAt(63, 9));
		assertFalse(model.isCellEditable(0, 0));
		for (int c = 1; c <= 4; c++)
			assertTrue(model.isCellEditable(5, c));
		for (int c = 5; c < 10; c++)
			assertFalse(model.isCellEditable(5, c));
		assertEquals(ParamTableModel.columNames.length, ParamTableModel.windowsColWidth.length);
		assertEquals(ParamTableModel.columNames.length, ParamTableModel.metalColWidth.length);
	}

	/** A value set in a cell is kept and the table hears of that one cell. */
	@Test
	public void setValue() {
		ParamTableModel model = new ParamTableModel();
		final int[] heard = { -1, -1 };
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				heard[0] = e.getFirstRow();
				heard[1] = e.getColumn();
			}
		});
		model.setValueAt("L:D7TOR", 3, 1);
		assertEquals("L:D7TOR", model.getValueAt(3, 1));
		assertEquals(3, heard[0]);
		assertEquals(1, heard[1]);
	}
}
