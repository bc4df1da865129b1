/*
 * A read-only Swing table for numeric data whose model reports every column as Double, so the
 * auto-created row sorter orders values numerically; helper methods blank cells or drop rows or
 * columns through the DefaultTableModel.
 */
package gov.velvetro.controls.applications.ArrayPlotter;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

class APTable extends JTable {
	private static final long serialVersionUID = 1L;

	public APTable() {
		super();
		
		setModel(new TableModel());
		// The sorter built here uses the model's Double column class to compare values.
		setAutoCreateRowSorter(true);
		setFillsViewportHeight(true);
		setDragEnabled(false);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getTableHeader().setFont(new Font("Arial", Font.BOLD, 12));
		getTableHeader().setReorderingAllowed(false);
		setRowSelectionAllowed(true);
		setRowHeight(25);
	}

	public void clear() {
		// Keeps the row and column counts and only sets each cell to null.
		for (int row = 0; row < getModel().getRowCount(); row++) {
			for (int col = 0; col < getModel().getColumnCount(); col++) {				
				getModel().setValueAt(null, row, col);
			}
		}
	}
	
	@Override
	public DefaultTableModel getModel() {
		// The cast holds because the constructor installs a DefaultTableModel subclass.
		return (DefaultTableModel) super.getModel();
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void removeAllColumns() {
		getModel().setColumnCount(0);
	}

	public void removeAllRows() {
		// Removing from the last index keeps lower indices stable; three rows go as 2, 1, 0.
		for (int i = getModel().getRowCount() - 1; i >= 0; i--) {
			getModel().removeRow(i);
		}
	}

	public void stopAllCellEditing() {
		for (int i = 0; i < getModel().getRowCount(); i++) {
			if (getCellEditor() != null) {
				getCellEditor().stopCellEditing();
			}
		}
	}
	
	// Every column holds numeric values, so sorting compares them as doubles.
	private class TableModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Class getColumnClass(int column) {
			return Double.class;
		}
	}
}
