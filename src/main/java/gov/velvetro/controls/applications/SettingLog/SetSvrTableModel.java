/*
 * Presents the rows of a CachedResultSet as a read-only table of 16 string columns headed by
 * COLUMN. getValueAt maps each column to a named result column and formats some of the values.
 * reset swaps in new rows without firing any change event.
 */
package gov.velvetro.controls.applications.SettingLog;

import gov.velvetro.controls.db.CachedResultSet;

import java.sql.Timestamp;

import javax.swing.table.AbstractTableModel;

class SetSvrTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public SetSvrTableModel() {
	}

	public SetSvrTableModel(CachedResultSet rs) {
		this();
		data_rs = rs;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public String getColumnName(int column) {
		return COLUMN[column];
	}

	public int getColumnIndex(String colName) {
		for (int i = 0; i < COLUMN.length; ++i)
			if (colName.equals(COLUMN[i]))
				return i;
		return -1;
	}

	public Class<String> getColumnClass(int columnIndex) {
		return String.class;
	}

	public int getColumnCount() {
		return 16;
	}

	public int getRowCount() {
		// With no result set the table is empty; getRawValueAt has no such check.
		if (data_rs == null)
			return 0;
		return data_rs.size();
	}

	public Object getRawValueAt(int row, int col) {
		return data_rs.get(row, col);
	}

	public Object getRawValueAt(int row, String colName) {
		return data_rs.get(row, colName);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (data_rs == null)
			return null;
		// Hex columns are left-padded to eight digits: 255 gives FF, and zero.substring(2)
		// supplies six zeros for 000000FF; a negative value already has eight digits and gets no
		// padding.
		String zero = "00000000";
		String s = "";
		int type = 0;
		switch (columnIndex) {
		case 0:
			return ((Timestamp) data_rs.get(rowIndex, "time_stamp")).toString();
		case 1:
			return data_rs.get(rowIndex, "name");
		case 2:
			// The stored property index selects the label from SvrSettingsLog.propText.
			return SvrSettingsLog.propText[((Integer) data_rs.get(rowIndex, "pi")).intValue()];
		case 3:
			return data_rs.get(rowIndex, "console");
		case 4:
			return data_rs.get(rowIndex, "task");
		case 5:
			return data_rs.get(rowIndex, "index_page");
		case 6:
			s = Integer.toHexString(((Integer) data_rs.get(rowIndex, "data_length")).intValue()).toUpperCase();
			return zero.substring(s.length()) + s;
		case 7:
			s = Integer.toHexString(((Integer) data_rs.get(rowIndex, "data_offset")).intValue()).toUpperCase();
			return zero.substring(s.length()) + s;
		case 8:
			s = Integer.toHexString(((Integer) data_rs.get(rowIndex, "data")).intValue()).toUpperCase();
			return zero.substring(s.length()) + s;
		case 9:
			return data_rs.get(rowIndex, "app_title");
		case 10:
			// This column is shown under the App Package header.
			return data_rs.get(rowIndex, "source_path");
		case 11:
			return data_rs.get(rowIndex, "engine_node");
		case 12:
			return data_rs.get(rowIndex, "desktop_name");
		case 13:
			return data_rs.get(rowIndex, "cu_name");
		case 14:
			return data_rs.get(rowIndex, "user_local_account_name");
		case 15:
			// Status 1 shows JAVA, 10 shows VMS, and any other code gives an empty cell.
			type = ((Integer) data_rs.get(rowIndex, "status")).intValue();
			if (type == 1)
				return "JAVA";
			if (type == 10)
				return "VMS";
			return "";
		default:
			return null;
		}
	}

	public void reset(CachedResultSet rs) {
		data_rs = rs;
	}

	public CachedResultSet getCachedResultSet() {
		return data_rs;
	}

	private CachedResultSet	data_rs	= null;

	/**
	 * The header order must match the cases in getValueAt; getColumnIndex returns -1 for a name
	 * not listed here.
	 */
	public static String[]	COLUMN	= {
		"Time",
		"Device",
		"Property",
		"Console",
		"Task",
		"Index Page",
		"Data Length",
		"Data Offset",
		"Value",
		"Application",
		"App Package",
		"Engine",
		"Desktop",
		"Kerbero Name",
		"User Name",
		"Source" };
}
