package gov.velvetro.controls.applications.BsscPlotEditor;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;

import org.junit.Test;

public class BsscPlotTableModelTest {

	/** A sorted table showing the model follows new data set into it: one row, not the three before. */
	@Test
	public void tableFollowsReplacedData() {
		BsscPlotTableModel model = new BsscPlotTableModel(new String[] {"x", "y"},
				new Object[][] {{1, 2}, {3, 4}, {5, 6}});
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		model.setTableData(new Object[][] {{7, 8}});
		assertEquals(1, table.getRowCount());
		assertEquals(7, table.getValueAt(0, 0));
	}
}
