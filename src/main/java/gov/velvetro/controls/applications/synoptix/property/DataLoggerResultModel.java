package gov.velvetro.controls.applications.synoptix.property;

import gov.velvetro.controls.applications.D44.DataLoggerClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.naming.NamingException;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * 
 * Table Model for a set of data logger entries.
 * 
 * 
 */
class DataLoggerResultModel implements TableModel {
	/**
	 * Set of event listeners.
	 */
	private final Set<TableModelListener> listeners = new CopyOnWriteArraySet<TableModelListener>();

	/**
	 * List of values in this model.
	 */
	private final List<String> items = new ArrayList<String>(100);

	/**
	 * Flag to indicate results were truncated.
	 */
	private boolean truncated;

	/**
	 * Column count
	 */
	@Override
	public int getColumnCount() {
		// Each entry string is split into two columns at its first ')'.
		return 2;
	}

	/**
	 * Column names.
	 */
	@Override
	public String getColumnName(final int index) {
		return (index == 0) ? "Logger \u2193" : "List";
	}

	/**
	 * Column classes.
	 */
	@Override
	public Class<?> getColumnClass(final int index) {
		return String.class;
	}

	/**
	 * Row count.
	 */
	@Override
	public synchronized int getRowCount() {
		return items.size();
	}

	/**
	 * Retrieves the value at the given row and column.
	 */
	@Override
	public synchronized Object getValueAt(final int row, final int column) {
		final String item = items.get(row);
		if (column == 0) {
			// For "ABC(1)xyz", column 0 is "ABC(1)" and column 1 is "xyz". With no ')', indexOf
			// gives -1, so column 0 is empty and column 1 is the whole entry.
			return item.substring(0, item.indexOf(")") + 1);
		} else {
			return item.substring(item.indexOf(")") + 1);
		}
	}

	/**
	 * Always returns false.
	 */
	@Override
	public boolean isCellEditable(final int row, final int column) {
		return false;
	}

	/**
	 * Always throws an exception.
	 */
	@Override
	public void setValueAt(final Object value, final int row, final int column) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Add a TableModelListener.
	 */
	@Override
	public void addTableModelListener(final TableModelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a TableModelListener.
	 */
	@Override
	public void removeTableModelListener(final TableModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Performs a query and updates the list of values.
	 * 
	 * @param query
	 *            the query.
	 */

	void setQuery(final String query) throws NamingException {
		// Clearing first means a blank query leaves an empty table. The earlier results are gone
		// even if the lookup fails.
		reset();
		final String device = query.trim();
		if (device.isEmpty()) {
			return;
		}

		// A failure part way through keeps the entries added before it.
		try {
			final DataLoggerClient dlc = new DataLoggerClient();
			for (final String logger : dlc.readLoggersPerDevice(device)) {
				items.add(logger);
			}
		} catch (Exception e) {
			// empty list
		}

		modelUpdated();
	}

	/**
	 * Checks to see if the results were truncated.
	 * 
	 * @return <code>true</code> if results were truncated, <code>false</code>
	 *         otherwise.
	 */
	boolean isTruncated() {
		return truncated;
	}

	/**
	 * Empties the data structures and resets flags.
	 */
	void reset() {
		// The lock pairs with getRowCount and getValueAt. Listeners are notified outside it.
		synchronized (this) {
			items.clear();
			truncated = false;
		}
		modelUpdated();
	}

	/**
	 * Gets the logger entry at the given index.
	 * 
	 * @param row
	 *            the row index.
	 * @return the logger entry.
	 */
	public String getLoggerInfo(final int row) {
		return items.get(row);
	}

	/**
	 * The row count has changed. Notify all listeners.
	 */
	private void modelUpdated() {
		// This event form tells listeners all row data has changed.
		final TableModelEvent event = new TableModelEvent(this);
		// The copy-on-write set lets listeners be added or removed while this loop runs, and
		// ignores duplicate adds.
		for (final TableModelListener listener : listeners) {
			listener.tableChanged(event);
		}
	}
}
