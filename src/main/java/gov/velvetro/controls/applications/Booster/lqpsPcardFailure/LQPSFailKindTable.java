package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * Editable table of failure kinds. Cell edits on loaded rows queue UPDATEs, and added rows queue
 * INSERTs through insertRows. Nothing is written until flushUpdates(true).
 */
public class LQPSFailKindTable implements DbServer.Constants, TableModelListener
{
	private CachedResultSet resultSet = null;
	private String defaultTableQuery = "SELECT * FROM appdb.opsuser.LQPSPcardKindFail ORDER BY entry ASC";
	/**
	 * The column order entry, failkind, description is relied on. The constructor copies result
	 * columns 2 and 3, and updateRow reads entry from column 0.
	 */
	private String defaultTableQuery_P  = "SELECT entry, failkind::text, description::text FROM opsuser.LQPSPcardKindFail ORDER BY entry ASC";
	private String insertCommand = "INSERT INTO appdb.opsuser.LQPSPcardKindFail VALUES(";
	private String insertCommand_P = "INSERT INTO opsuser.LQPSPcardKindFail VALUES(";
	private String updateCommand = "UPDATE appdb.opsuser.LQPSPcardKindFail SET ";
	private String updateCommand_P = "UPDATE opsuser.LQPSPcardKindFail SET ";
	
	private String tableErrorMessage = "Error reading Linac QPS P card failure kind database: ";
	private String updateErrorMessage = "Error updating Linac QPS P card failure kind database: ";
	
	public Vector<String> columnHeader = new Vector<String>();
	public Vector<Vector> tableData = new Vector<Vector>();
	public DefaultTableModel tableModel = null;
	public JTable table = null;

	/**
	 * Rows below initialEndRow came from the database and get UPDATEs. Rows at or after it were
	 * added locally and get INSERTs.
	 */
	private int initialEndRow = 0;
	private int currentEndRow = 0;
	
	/**
	 * Holds SQL command strings in the order queued. It stays null if loading failed, so
	 * isModified needs a loaded table.
	 */
	private Queue dbUpdateQueue = null;

	public LQPSFailKindTable() {
		String[] column_header_array =  {"Failure Kind", "Failure Description"};
		Integer[] column_width_array = {175, 525};

		// Retrieve current DB info
		getDB();
		
		// If table not retrieved correctly...
		if (resultSet == null)
			return;
		
		// Copy header names to Vector of strings.
		for (int i = 0; i < column_header_array.length; i++)
			columnHeader.add(column_header_array[i]);
		// Copy result set into table data
		while (resultSet.next()) {
			Vector columnData = new Vector();
			// Only failkind and description are shown. entry stays in resultSet for updateRow to
			// use.
			for (int i = 2; i <= 3; i++){
				columnData.addElement(resultSet.getObject(i));
			} // for i
			tableData.addElement(columnData);
		} // while loop for table data
			
		// Create the new table and changes it's size for the resizing columns
		tableModel = new DefaultTableModel(tableData, columnHeader);
		// The listener is added after the loaded rows are in the model, so they queue no updates.
		tableModel.addTableModelListener(this);
		table = new JTable(tableModel);
		for (int i=0; i<2; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(column_width_array[i]);
		}
		dbUpdateQueue = new LinkedList<Object>();
	}

	// Try to Query the Data Base
	// Return null for failed or the result
	private CachedResultSet queryDB(String query, String error_message) {

		CachedResultSet local_resultSet = null;

		try {
			// On SQLException the error is logged and null is returned, which callers treat as a
			// failed load.
			local_resultSet = DbServer.getDbServer("adbs").executeQuery(query);
		} catch (SQLException e) {
			ControlsApplication.ApplicationLog( error_message + e.getMessage());
		}
		return (local_resultSet);
	}
	
	private void getDB() {
		resultSet = queryDB(this.defaultTableQuery_P, tableErrorMessage);
		if (resultSet != null) {
			// The loaded row count marks where added rows begin.
			initialEndRow = resultSet.getRowCount();
		} else {
			initialEndRow = 0;
		}
	}
	
	// Try to Update the Data Base
	// Log the error message on failure
	private boolean updateDB(String command, String error_message) {
		try {
			DbServer.getDbServer("adbs").executeUpdate(command);
		} catch (SQLException e) {
			ControlsApplication.ApplicationLog( error_message + e.getMessage());
			return false;
		}
		return true;
	}
	
	// queues an update of the current row in the failure kind table
	private void updateRow(Object value, int row, int column) {
		if (resultSet == null) return;
		// value must be non-null.
		String columnObject = value.toString();
		String columnName = resultSet.getColumnName(column + 1);
		String rowEntry = resultSet.getValueAt(row, 0).toString();
		// For example, editing the description of a row whose entry is 7 queues "UPDATE
		// opsuser.LQPSPcardKindFail SET description=<quoted text> WHERE entry=7;".
		String command = this.updateCommand_P + columnName + "=" + DbServer.PQLQuote(columnObject) + " WHERE entry=" + rowEntry + ";";
		dbUpdateQueue.add(command);
	}

	private void executeDBUpdates() {
        while (!dbUpdateQueue.isEmpty()) {
            // Commands run in queue order. A failing command is logged and stays queued with the
            // rest.
            if (!updateDB((String)dbUpdateQueue.peek(), updateErrorMessage)) return;
            dbUpdateQueue.remove();
        }
    }

	// Add row with default values to the table data
	public void addRow() {
		Vector<String> newColumnData = new Vector<String>();
		
		// New rows land at or after initialEndRow, so tableChanged ignores edits to them and
		// insertRows picks them up.
		if (tableModel == null) return;
		
		newColumnData.addElement("-New Failure-");
		newColumnData.addElement("-New Description-");
		tableModel.addRow(newColumnData);
	}
	
	// Queue inserts for the added rows of the table
	public void insertRows() {

		if (table == null)
			return;
		
		// Get the current EndRow reference
		// Check if your current editing row and column needs their editors stopped
		// Queue the row data for insertion into the database
		int firstNewRow = Math.max(this.initialEndRow, this.currentEndRow);
		currentEndRow = table.getRowCount();
		
		// Stopping the open edit pushes the typed value into tableData before it is read below.
		if (table.isEditing()) {
			TableCellEditor editor = 
				table.getCellEditor(table.getEditingRow(), table.getEditingColumn());
			if (editor != null) {
				editor.stopCellEditing();
			}
		}
		
		// For example, with 5 loaded rows and 7 rows on screen, rows 5 and 6 are queued.
		for (int row = firstNewRow; row < this.currentEndRow; row++) {
			Vector<?> vector = (Vector<?>)tableData.get(row);
			String command = this.insertCommand_P;
			// Two values per row: failure kind, then description.
			for (int column=0; column < 2; column++) {
				String value = vector.get(column).toString();
				if (column > 0) {
					command += ",";
				}
				command += DbServer.PQLQuote(value);
		}
			command += ")";
			command += " ;";
			dbUpdateQueue.add(command);
		}
		return;
	}

	public void tableChanged(TableModelEvent tme) {
		// TableModelEvent.UPDATE == 0
		// Table Model Cell value updated, update database
		// Get the updated table row, column, and object data
		int row = tme.getFirstRow();
		int column = tme.getColumn();
		// Only cell updates on loaded rows are queued. Inserted and deleted rows are ignored here.
		if (tme.getType() == TableModelEvent.UPDATE) {
			if (row < this.initialEndRow) {
				TableModel model = (TableModel)tme.getSource();
				updateRow(model.getValueAt(row, column), row, column);
			}
		}
	}
	
    /**
     * insertRows must run first for added rows to count as modifications.
     */
    public boolean isModified() {
        return !dbUpdateQueue.isEmpty();
    }
	
    // Flush the updates out of the queue and into the database
    // if confirmed is true.
    public void flushUpdates(boolean confirmed) {
        // With confirmed false, the queue is left untouched.
        if (confirmed) {
        	executeDBUpdates();
        	// Reread the table information
			ControlsApplication.ApplicationDisplayUpdate();
        }
    }

    /**
     * Kinds are returned in entry order. The result is null if the query throws and an empty array
     * if there are no rows.
     */
    public static String[] getKindFail(){
		String[] kindFailList = null;
		String updateCommand = "SELECT failKind FROM appdb.opsuser.LQPSPcardKindFail ORDER BY entry ASC";
		String updateCommand_P = "SELECT failKind::text FROM opsuser.LQPSPcardKindFail ORDER BY entry ASC";
		String tableErrorMessageL = "Error reading Linac QPS P card failure kind database: ";
		CachedResultSet resultSet = null;

		try {
			resultSet = DbServer.getDbServer("adbs").executeQuery(updateCommand_P);
		} catch (SQLException e) {
			ControlsApplication.ApplicationLog( tableErrorMessageL + e.getMessage());
			return (kindFailList);
		}
		
		ArrayList<String> fails = new ArrayList<String>();
		while (resultSet.next())
			fails.add((String)resultSet.getObject(1));
		
		kindFailList = fails.toArray(new String[fails.size()]);
		return (kindFailList);
	}
	
    /**
     * Uses the same entry order as getKindFail, so index i of both arrays is the same row.
     */
    public static String[] getKindFailDescriptions(){
		String[] kindFailList = null;
		String updateCommand = "SELECT description FROM appdb.opsuser.LQPSPcardKindFail ORDER BY entry ASC";
		String updateCommand_P = "SELECT description::text FROM opsuser.LQPSPcardKindFail ORDER BY entry ASC";
		String tableErrorMessageL = "Error reading Linac QPS P card failure kind database: ";
		CachedResultSet resultSet = null;

		try {
			resultSet = DbServer.getDbServer("adbs").executeQuery(updateCommand_P);
		} catch (SQLException e) {
			ControlsApplication.ApplicationLog( tableErrorMessageL + e.getMessage());
			return (kindFailList);
		}
		
		ArrayList<String> fails = new ArrayList<String>();
		while (resultSet.next())
			fails.add((String)resultSet.getObject(1));
		
		kindFailList = fails.toArray(new String[fails.size()]);
		return (kindFailList);
	}
	
}
