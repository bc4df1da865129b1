package gov.velvetro.controls.applications.autotune.tables;

import gov.velvetro.controls.applications.autotune.Util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * The control file index sent by the servlet (a list of records with fileId, fileName,
 * createTime, userName, dataEvent, deleted, active, autogen, parent_file_id and caution), one row
 * per file, with or without the deleted files, sorted by a column. Admins may edit the caution
 * column; an edit fires a single-cell update, which the index dialog sends to the servlet.
 */
public class ControlFileIndexModel extends CommonTableModel implements SortHeaderRenderer.Sorted {
	static final long serialVersionUID = 1L;

	private static final String[] KEYS = { "fileId", "fileName", "createTime", "userName", "dataEvent", "caution" };
	private static final int CAUTION_COLUMN = 5;

	private final boolean showDeleted;
	private final boolean isAdmin;
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private int sortColumn = 0;
	private boolean sortIncreasing = true;

	public ControlFileIndexModel(Object controlFileIndex, boolean showDeleted, boolean isAdmin) {
		super(new String[] { "File ID", "Control File", "Created", "User", "Data Event", "Caution" });
		this.showDeleted = showDeleted;
		this.isAdmin = isAdmin;
		initialize(controlFileIndex);
	}

	/**
	 * Shows a new index, keeping the sort order. Records are copied, and creation times turned
	 * into Dates.
	 */
	public void initialize(Object controlFileIndex) {
		rows.clear();
		for (Object o : (List<?>) controlFileIndex) {
			final Map<String, Object> record = new HashMap<String, Object>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				record.put(e.getKey().toString(), e.getValue());
			if (record.get("createTime") instanceof byte[])
				record.put("createTime", Util.deserialize((byte[]) record.get("createTime")));
			if (record.get("caution") == null)
				record.put("caution", "");
			if (showDeleted || !Boolean.TRUE.equals(record.get("deleted")))
				rows.add(record);
		}
		sort();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getValueAt(int row, int column) {
		return rows.get(row).get(KEYS[column]);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return isAdmin && column == CAUTION_COLUMN;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (!isCellEditable(row, column))
			return;
		final String caution = value == null ? "" : value.toString().trim();
		if (caution.equals(rows.get(row).get("caution")))
			return;
		rows.get(row).put("caution", caution);
		fireTableCellUpdated(row, column);
	}

	public void setRenderers(TableColumnModel columnModel) {
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setCellRenderer(i == 0 ? new StatusRight() : new StatusLeft());
			columnModel.getColumn(i).setHeaderRenderer(new SortHeaderRenderer(this));
		}
	}

	/**
	 * The active file shows green, a deleted one red and one with a caution yellow.
	 */
	private Component color(Renderer r, Component c, int row) {
		final Map<String, Object> record = rows.get(row);
		if (Boolean.TRUE.equals(record.get("active")))
			r.setBackground(r.getGoodColor(r.getBackground()));
		else if (Boolean.TRUE.equals(record.get("deleted")))
			r.setBackground(r.getErrorColor(r.getBackground()));
		else if (((String) record.get("caution")).length() > 0)
			r.setBackground(r.getWarningColor(r.getBackground()));
		return c;
	}

	private class StatusLeft extends Renderer.Left {
		static final long serialVersionUID = 1L;

		StatusLeft() {
			super(null);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return color(this, super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column), row);
		}
	}

	private class StatusRight extends Renderer.Right {
		static final long serialVersionUID = 1L;

		StatusRight() {
			super(null);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return color(this, super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column), row);
		}
	}

	public int getSortColumn() {
		return sortColumn;
	}

	public boolean isSortIncreasing() {
		return sortIncreasing;
	}

	/**
	 * Sorts by the column; the column already sorted by flips its direction.
	 */
	public void setSortColumn(int column) {
		setSortColumn(column, column == sortColumn ? !sortIncreasing : true);
	}

	public void setSortColumn(int column, boolean increasing) {
		sortColumn = column;
		sortIncreasing = increasing;
		sort();
		fireTableDataChanged();
	}

	/**
	 * The file id in the row; a row out of range (-1: no selection) gives -1.
	 */
	public int rowToFileId(int row) {
		return (row >= 0 && row < rows.size()) ? ((Number) rows.get(row).get("fileId")).intValue() : -1;
	}

	/**
	 * The row of the file, or -1.
	 */
	public int fileIdToRow(int fileId) {
		for (int i = 0; i < rows.size(); i++)
			if (((Number) rows.get(i).get("fileId")).intValue() == fileId)
				return i;
		return -1;
	}

	/**
	 * The row of the active file, or -1.
	 */
	public int activeToRow() {
		for (int i = 0; i < rows.size(); i++)
			if (Boolean.TRUE.equals(rows.get(i).get("active")))
				return i;
		return -1;
	}

	/**
	 * The caution of the file; empty when it has none or is not shown.
	 */
	public String getFileIdCaution(int fileId) {
		final int row = fileIdToRow(fileId);
		return row < 0 ? "" : (String) rows.get(row).get("caution");
	}

	public boolean isCautionColumn(int column) {
		return column == CAUTION_COLUMN;
	}

	public boolean isFileIdDeleted(int fileId) {
		final int row = fileIdToRow(fileId);
		return row >= 0 && Boolean.TRUE.equals(rows.get(row).get("deleted"));
	}

	public boolean isFileIdActive(int fileId) {
		final int row = fileIdToRow(fileId);
		return row >= 0 && Boolean.TRUE.equals(rows.get(row).get("active"));
	}

	private void sort() {
		final String key = KEYS[sortColumn];
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				final Object x = a.get(key);
				final Object y = b.get(key);
				int c;
				if (x == null || y == null)
					c = (x == null ? 0 : 1) - (y == null ? 0 : 1);
				else if (x instanceof String && y instanceof String)
					c = ((String) x).compareToIgnoreCase((String) y);
				else if (x instanceof Comparable && x.getClass() == y.getClass())
					c = ((Comparable) x).compareTo(y);
				else
					c = x.toString().compareTo(y.toString());
				return sortIncreasing ? c : -c;
			}
		});
	}
}
