package gov.velvetro.controls.applications.autotune.tables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumnModel;

/**
 * One side (admin or peon) of the privilege editor: the items of the full list this side accepts,
 * one row each, sorted by a column. An item is known by its name (the value under the item key);
 * addItems takes the records of named items from the full list.
 */
public abstract class EditPrivsModel extends CommonTableModel implements SortHeaderRenderer.Sorted {
	static final long serialVersionUID = 1L;

	private List<Map<String, Object>> fullList;
	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	private final String itemKey;
	private final String[] columnKeys;
	private int sortColumn = 0;
	private boolean sortIncreasing = true;

	protected EditPrivsModel(List<Map<String, Object>> fullList, String itemKey, String[] columnNames, String[] columnKeys) {
		super(columnNames);
		this.itemKey = itemKey;
		this.columnKeys = columnKeys;
		setItems(fullList);
	}

	/**
	 * Replaces the full list and shows the items of it this side accepts, in the current order.
	 */
	protected void setItems(List<Map<String, Object>> fullList) {
		this.fullList = fullList;
		rows.clear();
		for (Map<String, Object> item : fullList)
			if (accept(item))
				rows.add(item);
		sort();
		fireTableDataChanged();
	}

	/**
	 * Whether the item belongs on this side when the model is built.
	 */
	protected abstract boolean accept(Map<String, Object> item);

	public int getRowCount() {
		return rows.size();
	}

	public Object getValueAt(int row, int column) {
		return rows.get(row).get(columnKeys[column]);
	}

	public void setRenderers(TableColumnModel columnModel) {
		for (int i = 0; i < columnModel.getColumnCount(); i++) {
			columnModel.getColumn(i).setCellRenderer(new Renderer.Left(null));
			columnModel.getColumn(i).setHeaderRenderer(new SortHeaderRenderer(this));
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
	 * The names of the items in the given rows; a row out of range gives null.
	 */
	public String[] rowToItem(int[] rowIndexes) {
		final String[] items = new String[rowIndexes.length];
		for (int i = 0; i < rowIndexes.length; i++)
			items[i] = (rowIndexes[i] >= 0 && rowIndexes[i] < rows.size())
				? (String) rows.get(rowIndexes[i]).get(itemKey) : null;
		return items;
	}

	/**
	 * The row of the named item, or -1.
	 */
	public int itemToRow(String item) {
		if (item == null)
			return -1;
		for (int i = 0; i < rows.size(); i++)
			if (item.equals(rows.get(i).get(itemKey)))
				return i;
		return -1;
	}

	public int[] itemToRow(String[] items) {
		final int[] rowIndexes = new int[items.length];
		for (int i = 0; i < items.length; i++)
			rowIndexes[i] = itemToRow(items[i]);
		return rowIndexes;
	}

	public void removeItems(String[] items) {
		for (String item : items) {
			final int row = itemToRow(item);
			if (row >= 0)
				rows.remove(row);
		}
		fireTableDataChanged();
	}

	/**
	 * Adds the records of the named items that are in the full list and not yet shown here.
	 */
	public void addItems(String[] items) {
		for (String item : items) {
			if (itemToRow(item) >= 0)
				continue;
			for (Map<String, Object> record : fullList)
				if (item != null && item.equals(record.get(itemKey))) {
					rows.add(record);
					break;
				}
		}
		sort();
		fireTableDataChanged();
	}

	private void sort() {
		final String key = columnKeys[sortColumn];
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
