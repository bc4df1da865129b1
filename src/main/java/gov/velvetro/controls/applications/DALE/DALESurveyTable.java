package gov.velvetro.controls.applications.DALE;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Data table for survey entries
 */
public class DALESurveyTable extends JTable {

	private static final long		serialVersionUID	= 1L;

	/**
	 * List of action listeners
	 */
	private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();

	/**
	 * Creates a data table with the given columns
	 * 
	 * @param col
	 */
	public DALESurveyTable(Object[] col) {
		super();

		DALESurveyTableModel model = new DALESurveyTableModel();
		model.setColumnIdentifiers(col);

		DALESurveyTableCellRenderer rend = new DALESurveyTableCellRenderer();

		this.setModel(model);
		this.setFillsViewportHeight(true);
		this.setDragEnabled(false);
		this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		this.getTableHeader().setFont(new Font("Arial", Font.PLAIN, 12));

		this.getTableHeader().setReorderingAllowed(false);
		this.setRowSelectionAllowed(true);

		this.setRowHeight(20);

		// One renderer serves all the entry field types. Timestamp cells find the Date entry
		// through JTable's superclass lookup.
		this.setDefaultRenderer(Date.class, rend);
		this.setDefaultRenderer(Integer.class, rend);
		this.setDefaultRenderer(Double.class, rend);
		this.setDefaultRenderer(String.class, rend);
		this.setDefaultRenderer(Boolean.class, rend);

		// getEntries relies on this sorter existing when it clears the sort keys.
		this.setAutoCreateRowSorter(true);
	}

	@SuppressWarnings({
		"rawtypes",
		"unchecked" })
	@Override
	public Class getColumnClass(int col) {
		// The column type comes from the value in the first displayed row. So each column must
		// hold one class throughout, and row 0 must exist; a null value there falls back to the
		// model's column class.
		Object value = this.getValueAt(0, col);
		return value != null ? value.getClass() : super.getColumnClass(col);
	}

	/**
	 * Builds the model based on the entry
	 * 
	 * @param item
	 */
	public void addEntry(DALEEntry item) {
		this.addEntries(new DALEEntry[] {
				item
		});
	}

	/**
	 * Appends the entries to the model
	 * 
	 * @param items
	 */
	public void addEntries(DALEEntry[] items) {
		// Row numbers continue from the current row count: with 3 rows present, two new entries
		// are numbered 3 and 4. The column order must match the indices read back in getEntries.
		int count = ((DALESurveyTableModel) this.getModel()).getRowCount();
		for (DALEEntry item : items) {
			((DALESurveyTableModel) this.getModel()).addRow(new Object[] {
					Integer.valueOf(count++), item.getDate(), item.getWheelRevolution(),
					item.getWheelRevolutionsPerSecond(), item.getLossCountsPerSecond(),
					item.getLossCountsPerSecondHigh(), item.getLight(), item.getDistanceToAisle(),
					item.getDistanceToMachine(), item.getTemperature(), item.getHumidity(),
					item.getHeatIndex(), item.getAirQuality(), item.getMarker()
			});
		}
	}

	/**
	 * Builds the model
	 * 
	 * @param items
	 */
	public void setEntries(DALEEntry[] items) {
		// Set rows to zero
		((DALESurveyTableModel) this.getModel()).setNumRows(0);

		// Add rows
		int count = 0;
		// Unlike addEntries, numbering restarts at 0 once the model has been emptied.
		for (DALEEntry item : items) {
			((DALESurveyTableModel) this.getModel()).addRow(new Object[] {
					Integer.valueOf(count++), item.getDate(), item.getWheelRevolution(),
					item.getWheelRevolutionsPerSecond(), item.getLossCountsPerSecond(),
					item.getLossCountsPerSecondHigh(), item.getLight(), item.getDistanceToAisle(),
					item.getDistanceToMachine(), item.getTemperature(), item.getHumidity(),
					item.getHeatIndex(), item.getAirQuality(), item.getMarker()
			});
		}
	}

	/**
	 * Gets the data set from the model
	 * 
	 * @return
	 * @throws IllegalArgumentException
	 */
	public DALEEntry[] getEntries() throws IllegalArgumentException {

		// Stop any cell editing
		this.stopAllCellEditing();

		// Reset the sorter
		this.getRowSorter().setSortKeys(null);

		// builds entries from model
		ArrayList<DALEEntry> retVal = new ArrayList<DALEEntry>();
		// Reads the model rather than the view, so rows come back in insertion order whatever the
		// sorting. Column 0, the row number, is not copied back.
		for (int i = 0; i < this.getModel().getRowCount(); i++) {
			DALEEntry entry = new DALEEntry();

			// A cell holding a different class than expected throws ClassCastException here. A
			// null cell, as left by clearEntries, is passed on as null.
			entry.setDate((Timestamp) this.getModel().getValueAt(i, 1));
			entry.setWheelRevolution((Integer) this.getModel().getValueAt(i, 2));
			entry.setWheelRevolutionsPerSecond((Double) this.getModel().getValueAt(i, 3));
			entry.setLossCountsPerSecond((Integer) this.getModel().getValueAt(i, 4));
			entry.setLossCountsPerSecondHigh((Integer) this.getModel().getValueAt(i, 5));
			entry.setLight((Double) this.getModel().getValueAt(i, 6));
			entry.setDistanceToAisle((Double) this.getModel().getValueAt(i, 7));
			entry.setDistanceToMachine((Double) this.getModel().getValueAt(i, 8));
			entry.setTemperature((Double) this.getModel().getValueAt(i, 9));
			entry.setHumidity((Double) this.getModel().getValueAt(i, 10));
			entry.setHeatIndex((Double) this.getModel().getValueAt(i, 11));
			entry.setAirQuality((Double) this.getModel().getValueAt(i, 12));
			entry.setMarker((Integer) this.getModel().getValueAt(i, 13));

			retVal.add(entry);
		}

		return retVal.toArray(new DALEEntry[retVal.size()]);
	}

	// Listeners

	public void addActionListener(ActionListener actionListener) {
		actionListeners.add(actionListener);
	}

	public void removeActionListener(ActionListener actionListener) {
		actionListeners.remove(actionListener);
	}

	/**
	 * Clears all table entries
	 */
	public void clearEntries() {
		// The rows stay in the model; only their values become null.
		for (int i = 0; i < this.getModel().getRowCount(); i++) {
			for (int j = 0; j < this.getModel().getColumnCount(); j++) {
				this.getModel().setValueAt(null, i, j);
			}
		}
	}

	/**
	 * Stops any cell editing (i.e. focus)
	 */
	public void stopAllCellEditing() {
		for (int i = 0; i < this.getModel().getRowCount(); i++) {
			if (this.getCellEditor() != null) {
				// Stopping the editor commits its pending value into the model, so getEntries sees
				// what was typed. Once stopped, getCellEditor returns null and later iterations do
				// nothing.
				this.getCellEditor().stopCellEditing();
			}
		}
	}
}
