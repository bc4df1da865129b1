package gov.velvetro.controls.fe.irm.NTFInterLocks;

import javax.swing.table.AbstractTableModel;

/**
 * Eight rows by five columns of interlock cells, one column per group of the frame (the same
 * headings as its setLabels). Cells start blank and are filled with NTFIntStatus values.
 */
public class NTFIntTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	static final String[] columnNames = { "Ramp Enable", "Enables", "Status", "System Ready", "Requests" };

	/**
	 * Preferred width of each column, in pixels.
	 */
	public static final int[] colWidth = { 130, 130, 130, 130, 130 };

	static final int ROWS = 8;

	Object[][] cells = new Object[ROWS][columnNames.length];

	public NTFIntTableModel() {
		for (int i = 0; i < ROWS; i++)
			for (int j = 0; j < columnNames.length; j++)
				cells[i][j] = "";
	}

	public int getRowCount() {
		return ROWS;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		return cells[row][column];
	}

	public void setValueAt(Object value, int row, int column) {
		cells[row][column] = value;
		fireTableCellUpdated(row, column);
	}

	/**
	 * Sum of the column widths.
	 */
	public int getTotalWidth() {
		int total = 0;
		for (int i = 0; i < colWidth.length; i++)
			total += colWidth[i];
		return total;
	}
}
