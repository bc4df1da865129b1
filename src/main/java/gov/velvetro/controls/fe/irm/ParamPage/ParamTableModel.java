package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

/**
 * The parameter page table: one row per page line (ParamPageFrame.NUMBEROFLINES) and the
 * columns Control, Name, Title, SetPoint, Setting, Alarm, Reading, Units, Nominal (or
 * Tolerance) and Digital. Cells start as empty strings; the name, title, set point and setting
 * cells can be edited.
 */
public class ParamTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Column headings; heading 8 is switched between "Nominal" and "Tolerance" by the frame.
	 */
	public static String[] columNames = { "", "Name", "Title", "SetPoint", "Setting", "Alarm", "Reading",
			"Units", "Nominal", "Digital" };

	/**
	 * Column widths for the Windows and for the Metal look and feel.
	 */
	public static final int[] windowsColWidth = { 20, 90, 200, 80, 80, 20, 110, 50, 80, 90 };
	public static final int[] metalColWidth = { 22, 100, 220, 90, 90, 22, 120, 55, 90, 100 };

	/**
	 * Background of the light display mode.
	 */
	public static final Color offWhite = new Color(240, 240, 230);

	Object[][] cells = new Object[ParamPageFrame.NUMBEROFLINES][columNames.length];

	public ParamTableModel() {
		for (int i = 0; i < cells.length; i++)
			for (int j = 0; j < columNames.length; j++)
				cells[i][j] = "";
	}

	public int getRowCount() {
		return cells.length;
	}

	public int getColumnCount() {
		return columNames.length;
	}

	public String getColumnName(int column) {
		return columNames[column];
	}

	public Object getValueAt(int row, int column) {
		return cells[row][column];
	}

	public boolean isCellEditable(int row, int column) {
		return column >= 1 && column <= 4;
	}

	public void setValueAt(Object value, int row, int column) {
		cells[row][column] = value;
		fireTableCellUpdated(row, column);
	}
}
