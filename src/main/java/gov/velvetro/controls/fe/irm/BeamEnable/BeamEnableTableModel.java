package gov.velvetro.controls.fe.irm.BeamEnable;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the logged beam enable records: one column per record byte, in the order of
 * BeamEnableLog.columnIndex, and one row per bit. regText and colorStatus are indexed by byte
 * and bit: regText is the bit's label ("-" for a bit with no meaning) and colorStatus is 1 for a
 * don't-care bit. For the LINAC layout the bits read by LinacLayout carry its labels; every other
 * bit is labelled with its byte and bit number.
 */
public class BeamEnableTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	static final int BYTES = 11;
	static final int BITS = 8;

	public static final int[] colWidth = { 90, 90, 90, 90, 90, 90, 90, 90, 90, 90, 90 };

	public static String[][] regText = new String[BYTES][BITS];
	public static int[][] colorStatus = new int[BYTES][BITS];

	Object[][] cells = new Object[BITS][BYTES];

	public BeamEnableTableModel(String layoutType) {
		for (int b = 0; b < BYTES; b++) {
			for (int i = 0; i < BITS; i++) {
				regText[b][i] = "D" + b + "." + i;
				colorStatus[b][i] = 0;
			}
		}
		if ("LINAC".equals(layoutType)) {
			String[] requests = { "HEP", "NTF", "Studies", "MTA", "Standby" };
			for (int i = 0; i < requests.length; i++)
				regText[1][i] = requests[i];
			regText[1][5] = "-";
			regText[1][6] = "-";
			regText[1][7] = "On Time";
			regText[2][0] = "5V";
			regText[2][1] = "12V";
			regText[2][2] = "Err Chop On";
			regText[2][3] = "Err Chop Off";
			// byte 3 holds the version number, not states
			for (int i = 0; i < BITS; i++)
				colorStatus[3][i] = 1;
			for (int i = 0; i < 5; i++) {
				String label = LinacLayout.panelLables[5 + i];
				regText[6][i] = label.length() == 0 ? "-" : label;
			}
			regText[7][0] = LinacLayout.panelLables[LinacLayout.INHIB1];
			regText[7][1] = LinacLayout.panelLables[LinacLayout.INHIB2];
		}
		for (int i = 0; i < BITS; i++)
			for (int j = 0; j < BYTES; j++)
				cells[i][j] = "";
	}

	public int getRowCount() {
		return BITS;
	}

	public int getColumnCount() {
		return BYTES;
	}

	public String getColumnName(int column) {
		return "Byte " + BeamEnableLog.columnIndex[column];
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
