/*
 * Keeps a table model whose rows are added on a SwingWorker thread and trimmed from the top to an
 * optional maximum row count. Each added chunk and each trim reaches the table model listeners as
 * one insert or delete event rather than one per row, because the listeners are detached during
 * the bulk change. Worker progress is passed on to the model's own property change listeners, so a
 * caller should register before calling addRows to follow a load.
 */
package gov.velvetro.controls.applications.RackMonitorAlarms;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.SwingWorker;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

class RMATableModel extends DefaultTableModel implements PropertyChangeListener {
	private class RowAdder extends SwingWorker<Void, Object[]> {
		private ArrayList<TableModelListener> tableModelListeners;
		private Object[][] rowData;

		public RowAdder(Object[][] rowData) {
			this.rowData = rowData;
			// Listeners are captured when the worker is created, so one added later is not
			// detached and still gets per-row events from addRow.
			tableModelListeners = new ArrayList<TableModelListener>(Arrays.asList(RMATableModel.super
					.getListeners(TableModelListener.class)));
		}

		@Override
		public void done() {
			super.setProgress(100);
		}

		@Override
		protected final Void doInBackground() throws Exception {
			super.setProgress(0);
			for (int i = 0; i < rowData.length; i++) {
				publish(new Object[][] { rowData[i] });
				// Progress is set after each row is published, so 4 rows report 0, 25, 50 and 75;
				// done supplies the final 100.
				super.setProgress((int) (100 * ((double) i / (double) rowData.length)));
			}
			return null;
		}

		/**
		 * Runs on the event dispatch thread with the rows published since the last call. Removing
		 * the listeners stops addRow firing per-row events, and one insert event then covers the
		 * chunk: 3 rows ending at a count of 10 give rows 7 to 9.
		 */
		@Override
		protected void process(List<Object[]> rows) {
			for (TableModelListener tableModelListener : tableModelListeners) {
				RMATableModel.super.removeTableModelListener(tableModelListener);
			}

			for (Object[] rowToAdd : rows) {
				RMATableModel.super.addRow(rowToAdd);
			}

			for (TableModelListener tableModelListener : tableModelListeners) {
				RMATableModel.super.addTableModelListener(tableModelListener);
			}

			RMATableModel.super.fireTableRowsInserted(getRowCount() - rows.size(), getRowCount() - 1);

			// Trimming runs after the insert event, so listeners may briefly see rows that are
			// then deleted.
			maintainMaxRowCount();
		}
	}

	private static final long serialVersionUID = 1L;
	/**
	 * Null means no limit; a new value only takes effect when the next chunk is processed.
	 */
	private Integer maxRowCount;
	private ArrayList<PropertyChangeListener> propertyChangeListeners = new ArrayList<PropertyChangeListener>();

	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		propertyChangeListeners.add(propertyChangeListener);
	}

	/**
	 * Appends the given rows in a background worker. The table model listeners
	 * are detached while each published chunk of rows is appended and are
	 * informed once per chunk. Progress is forwarded to this model's property
	 * change listeners; an empty array reports completion immediately.
	 */
	public void addRows(Object[][] rows) {
		// An empty array starts no worker, so completion is reported directly.
		if (rows.length >= 1) {
			RowAdder rowAdder = new RowAdder(rows);
			rowAdder.addPropertyChangeListener(this);
			rowAdder.execute();
		} else {
			for (PropertyChangeListener propertyChangeListener : propertyChangeListeners) {
				propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "PROGRESS", 0, 100));
			}
		}

	}

	private void maintainMaxRowCount() {
		// Remove rows from the top, based on the maxRowCount property:
		Integer numberRowsToRemove = getRowCount();

		if (maxRowCount != null && numberRowsToRemove > maxRowCount) {
			// For example, a limit of 100 with 130 rows removes the oldest 30.
			numberRowsToRemove -= maxRowCount;
			removeRows(numberRowsToRemove);
		}
	}

	private void removeRows(Integer numberRowsToRemove) {
		if (numberRowsToRemove != null && numberRowsToRemove > 0) {
			ArrayList<TableModelListener> tableModelListeners = new ArrayList<TableModelListener>(Arrays.asList(super
					.getListeners(TableModelListener.class)));

			for (TableModelListener tableModelListener : tableModelListeners) {
				super.removeTableModelListener(tableModelListener);
			}

			// Each removal shifts the remaining rows up, so index 0 is always the next oldest row.
			for (int i = 0; i < numberRowsToRemove; i++) {
				super.removeRow(0);
			}

			for (TableModelListener tableModelListener : tableModelListeners) {
				super.addTableModelListener(tableModelListener);
			}

			// One delete event covers the block that was at the top, rows 0 to n - 1 before
			// removal.
			fireTableRowsDeleted(0, numberRowsToRemove - 1);
		}
	}

	/**
	 * Returns the value class of each column so that the columns sort by their
	 * actual types.
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Date.class;
		case 1:
			return Integer.class;
		case 2:
			return Integer.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return Boolean.class;
		case 6:
			return String.class;
		case 7:
			return Number.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		default:
			return Object.class;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// SwingWorker names this property in lower case, hence the case-insensitive match; its
		// state change events are not forwarded.
		if ("PROGRESS".equalsIgnoreCase(propertyChangeEvent.getPropertyName())) {
			for (PropertyChangeListener propertyChangeListener : propertyChangeListeners) {
				propertyChangeListener.propertyChange(propertyChangeEvent);
			}
		}
	}

	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		propertyChangeListeners.remove(propertyChangeListener);
	}

	public void setMaxRowCount(Integer maxRowCount) {
		this.maxRowCount = maxRowCount;
	}
}
