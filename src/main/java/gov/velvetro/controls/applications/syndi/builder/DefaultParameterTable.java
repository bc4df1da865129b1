/*
 * Edits a name-to-value map as a two-column table that acts as its own model. At construction the
 * map entries are copied into an ordered row list. Cell edits and the Add and Remove actions
 * change only that list and send TableModelEvents to registered listeners. commitChanges then
 * replaces the contents of the caller's map with the rows, so the map passed in is changed in
 * place.
 */
package gov.velvetro.controls.applications.syndi.builder;

import gov.velvetro.controls.applications.syndi.property.AbstractPropertyTable;
import gov.velvetro.controls.applications.syndi.property.GlobalNameEditor;
import gov.velvetro.controls.applications.syndi.property.StringPropertyEditor;
import gov.velvetro.controls.applications.syndi.property.StringPropertyRenderer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table for editing the display's default start-up parameters
 */
public class DefaultParameterTable extends AbstractPropertyTable implements TableModel {
	private static final int COLUMN_NAME = 0;
	private static final int COLUMN_VALUE = 1;

	private final TableCellRenderer nameRenderer = new StringPropertyRenderer();
	private final TableCellRenderer valueRenderer = new StringPropertyRenderer();
	private final TableCellEditor nameEditor = new GlobalNameEditor();
	private final TableCellEditor valueEditor = new StringPropertyEditor();

	/**
	 * A set ignores a listener added twice, and its copy-on-write iteration lets a listener be
	 * added or removed while an event is being delivered.
	 */
	private final Set<TableModelListener> listeners =
			new CopyOnWriteArraySet<TableModelListener>();

	/**
	 * Row order is display order; rows loaded at construction follow the map's iteration order.
	 */
	private final List<TableEntry> items = new LinkedList<TableEntry>();
	private final Map<String,String> params;

	
	public DefaultParameterTable(Map<String,String> p) {
		super();
		// The caller's map is held by reference, not copied, because commitChanges writes the
		// result back into it.
		params = p;
		for (Map.Entry<String,String> e : p.entrySet()) {
			items.add(new TableEntry(e));
		}
		// Field initializers run before this body, so the listener set already exists when the
		// table registers itself, and the rows are loaded before the view first reads them.
		setModel(this);
	}

	public void commitChanges() {
		// Stopping an open editor pushes its pending text through setValueAt, so the last edit is
		// in the rows before the map is rebuilt.
		if (getEditorComponent() != null)
			editingStopped(new ChangeEvent(this));
		
		// update the map
		params.clear();
		// Removed rows drop out because the map was cleared; for duplicate names the later row
		// wins, e.g. rows (a,1) then (a,2) give a=2.
		for (TableEntry e : items) {
			params.put(e.name, e.value);
		}
	}

	public void cancelChanges() {
		if (getEditorComponent() != null)
			editingCanceled(new ChangeEvent(this));
	}

	public void addRow() {
		// An open edit is discarded because the inserted row shifts indices, and the editor would
		// otherwise write into the wrong row.
		cancelChanges();

		// The row goes right after the selection, e.g. selected row 2 gives index 3; with no
		// selection getSelectedRow returns -1, so the row goes first.
		int n = getSelectedRow() + 1;	// insert pos
		items.add(n, new TableEntry());
		fireRowAdded(n);
		getSelectionModel().setSelectionInterval(n, n);		// focus on new entry
	}

	public void delRow() {
		cancelChanges();

		int n = getSelectedRow();
		if (n == -1)
			return;		// sanity
		items.remove(n);
		fireRowRemoved(n);
		// After removal the same index stays selected if a row still sits there; deleting the last
		// of 5 rows (n=4) leaves 4 rows, so row 3 is selected.
		if (getRowCount() == 0)
			getSelectionModel().clearSelection();
		else if (n < getRowCount())
			getSelectionModel().setSelectionInterval(n, n);			// reset focus
		else
			getSelectionModel().setSelectionInterval(n-1, n-1);		// focus on prev one
	}
	
	@Override
	public int getColumnCount() {
		return 2;	// name and value
	}

	@Override
	public int getRowCount() {
		return items.size();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		switch (column) {
			case COLUMN_NAME:
				return nameEditor;
			case COLUMN_VALUE:
				return valueEditor;
			default:
				// Only columns 0 and 1 exist; any other index throws, as in the other column
				// switches.
				throw new IllegalArgumentException();
		}
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		switch (column) {
			case COLUMN_NAME:
				return nameRenderer;
			case COLUMN_VALUE:
				return valueRenderer;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case COLUMN_NAME:
				return "Parameter Name";
			case COLUMN_VALUE:
				return "Default Value";
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		TableEntry e = items.get(row);
		switch (column) {
			case COLUMN_NAME:
				return e.name;
			case COLUMN_VALUE:
				return e.value;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		String s;
		if (aValue == null)
			s = null;
		else {
			// Values are trimmed and blanks stored as null, e.g. " x " becomes "x" and "   "
			// becomes null.
			s = String.valueOf(aValue).trim();
			if (s.isEmpty())
				s = null;
		}

		TableEntry e = items.get(row);
		switch (column) {
			case COLUMN_NAME:
				e.name = s;
				break;
			case COLUMN_VALUE:
				e.value = s;
				break;
			default:
				throw new IllegalArgumentException();
		}
		// The update event covers only the edited cell.
		fireValueChanged(row, column);
	}

	/*
	 * Listener support
	 */
	@Override
	public void addTableModelListener(TableModelListener l) {
		// Null listeners are rejected at once instead of being stored and failing when an event is
		// sent.
		if (l == null)
			throw new NullPointerException();
		listeners.add(l);
	}

	@Override
	public void removeTableModelListener(TableModelListener l) {
		if (l == null)
			throw new NullPointerException();
		listeners.remove(l);
	}

	private void fireRowAdded(int n) {
		TableModelEvent e = new TableModelEvent(this, n, n, TableModelEvent.ALL_COLUMNS,
				TableModelEvent.INSERT);
		for (TableModelListener l : listeners)
			l.tableChanged(e);
	}

	private void fireRowRemoved(int n) {
		TableModelEvent e = new TableModelEvent(this, n, n, TableModelEvent.ALL_COLUMNS,
				TableModelEvent.DELETE);
		for (TableModelListener l : listeners)
			l.tableChanged(e);
	}

	private void fireValueChanged(int row, int column) {
		TableModelEvent e = new TableModelEvent(this, row, row, column,
				TableModelEvent.UPDATE);
		for (TableModelListener l : listeners)
			l.tableChanged(e);
	}
	
	/**
	 * Local class representing a parameter + value
	 */
	private static class TableEntry {
		/**
		 * Both fields start as null for rows added through the no-argument constructor.
		 */
		String name;	// param name
		String value;
		
		TableEntry() {
		}
		
		TableEntry(Map.Entry<String,String> e) {
			name = e.getKey();
			value = e.getValue();
		}
	}
}
