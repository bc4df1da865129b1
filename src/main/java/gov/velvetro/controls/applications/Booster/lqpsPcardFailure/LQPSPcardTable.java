/*
 * Loads P card failure records from a database view into an editable Swing table and turns the
 * user's edits into SQL statements that wait in a queue until flushUpdates runs them. The
 * constructor reads the view once and copies five result columns per row into tableData. It then
 * fits the columns with autocomplete combo-box editors and a date renderer and editor. Edits to
 * rows that came from the last read reach tableChanged and become UPDATE statements. Rows appended
 * later become INSERT statements only when insertRows is called. Failure kinds are written as
 * entry numbers found by getKindEntry, and updateTableDisplay re-reads the view to refresh the
 * failure kind column.
 */
package gov.velvetro.controls.applications.Booster.lqpsPcardFailure;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Component;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class LQPSPcardTable implements DbServer.Constants, TableModelListener
{
	public Vector<String> columnHeader = new Vector<String>();

	public Vector<Vector> tableData = new Vector<Vector>();

	private DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);

	public DefaultTableModel tableModel = null;

	public JTable table = null;

	private CachedResultSet resultSet = null;

	private JComboBox fails = null;

	private String[] failsDescriptions = null;

	private String[] currentFailKinds = null;

	private String[] oldFailKinds = null;

	/**
	 * When false, updateRow and insertRows still build their statements but drop them;
	 * updateTableDisplay clears it while it writes refreshed values back into the model, so those
	 * writes queue nothing.
	 */
	private boolean allowDBUpdate = true;

	// Database queries:
	private String defaultTableQuery = "SELECT * FROM appdb.opsuser.LQPSPcardFailView ORDER BY entry ASC";

	private String defaultTableQuery_P = "SELECT * FROM opsuser.LQPSPcardFailView ORDER BY entry ASC";

	private String insertCommand = "INSERT INTO appdb.opsuser.LQPSPcardFail VALUES(";

	private String insertCommand_P = "INSERT INTO opsuser.LQPSPcardFail VALUES(";

	private String updateCommand = "UPDATE appdb.opsuser.LQPSPcardFail SET ";

	private String updateCommand_P = "UPDATE opsuser.LQPSPcardFail SET ";

	private String updateFailKindCommand = "UPDATE appdb.opsuser.LQPSPcardFail SET failKind=";

	private String updateFailKindCommand_P = "UPDATE opsuser.LQPSPcardFail SET failKind=";

	private String tableErrorMessage = "Error reading Linac QPS P card failure database: ";

	private String updateErrorMessage = "Error updating Linac QPS P card failure database: ";

	/**
	 * Row count of the most recent read of the view; tableChanged only turns edits of rows below
	 * this index into UPDATE statements.
	 */
	private int initialEndRow = 0;

	/**
	 * Table row count at the last insertRows call; the next call starts from the larger of this
	 * and initialEndRow.
	 */
	private int currentEndRow = 0;

	/**
	 * SQL strings run first-in, first-out by executeDBUpdates; isModified reports whether any
	 * remain.
	 */
	private Queue dbUpdateQueue = null;

	/**
	 * Row indices whose failKind edit is queued, so updateFailKindColumn keeps the user's value
	 * instead of overwriting it.
	 */
	private Queue failKindModified = null;

	private JTextComponent cardsEditor = null;

	private JTextComponent failsEditor = null;

	private JTextComponent suppliesEditor = null;

	public LQPSPcardTable()
	{
		String[] columnNames = { "P Card", "Power Supply", "Failure Kind", "Failure Date", "Comments" };

		Integer[] columnWidths = { 25, 60, 110, 60, 450 };

		String[] pCards = { "P1", "P2", "P3", "P4", "P5", "P6", "P7", "P8", "P9", "P10" };
		JComboBox cardsBox = new JComboBox(pCards);

		String[] supplies = { "QPS101", "QPS102", "QPS103", "QPS104", "QPS105", "QPS106", "QPS107", "QPS108", "QPS109",
				"QPS110", "QPS111", "QPS112", "QPS113", "QPS114", "QPS115", "QPS116", "QPS117", "QPS118",
				"QPS119", "QPS120", "QPS121", "QPS122", "QPS123", "QPS124", "QPS125", "QPS126", "QPS127", "QPS128",
				"QPS129", "QPS130", "QPS131", "QPS132", "QPS133", "QPS201", "QPS202", "QPS203", "QPS204", "QPS205",
				"QPS206", "QPS207", "QPS208", "QPS209", "QPS210", "QPS211", "QPS212", "QPS213", "QPS214", "QPS215",
				"QPS216", "QPS217", "QPS218", "QPS219", "QPS220", "QPS221", "QPS222", "QPS223", "QPS224", "QPS225",
				"QPS226", "QPS227", "QPS228", "QPS229", "QPS230", "QPS231", "QPS232", "QPS233", "QPS301", "QPS302",
				"QPS303", "QPS304", "QPS305", "QPS306", "QPS307", "QPS308", "QPS309", "QPS310", "QPS311", "QPS312",
				"QPS313", "QPS314", "QPS315", "QPS316", "QPS317", "QPS318", "QPS319", "QPS320", "QPS401", "QPS402",
				"QPS403", "QPS404", "QPS405", "QPS406", "QPS407", "QPS408", "QPS409", "QPS410", "QPS411", "QPS412",
				"QPS413", "QPS414", "QPS415", "QPS416", "QPS417", "QPS501", "QPS502", "QPS503", "QPS504", "QPS505",
				"QPS506", "QPS507", "QPS508", "QPS509", "QPS510", "QPS511", "QPS512", "QPS513", "QPS514", "QPS515",
				"QPSC01", "QPSC02", "QPSC03", "QPSC04", "QPSC05", "QPSC06", "QPSC07"
		};
		JComboBox suppliesBox = new JComboBox(supplies);

		// If the read fails, the constructor returns here, leaving table, tableModel and both
		// queues null.
		getDB();
		if (resultSet == null)
		{
			return;
		}
		for (int i = 0; i < columnNames.length; i++)
		{
			columnHeader.add(columnNames[i]);
		}

		while (resultSet.next())
		{
			Vector vector = new Vector();

			// Skips the first result column and copies the next five in table column order.
			for (int i = 2; i <= 6; i++)
			{
				vector.addElement(resultSet.getObject(i));
			}

			tableData.addElement(vector);
		}

		table = new JTable(tableData, columnHeader);

		tableModel = (DefaultTableModel) table.getModel();
		tableModel.addTableModelListener(this);

		// Set up cell editors and renderers for each column:
		cardsBox.setEditable(true);
		cardsEditor = (JTextComponent) cardsBox.getEditor().getEditorComponent();
		cardsEditor.setDocument(new AutoCompleteShowPopup(cardsBox));
		// Must run before column 2 gets its editor, since its first call creates the fails combo
		// box.
		makeKindFailList();
		suppliesBox.setEditable(true);
		suppliesEditor = (JTextComponent) suppliesBox.getEditor().getEditorComponent();
		suppliesEditor.setDocument(new AutoCompleteShowPopup(suppliesBox));
		table.getColumnModel().getColumn(0).setCellEditor(new ComboBoxCellEditor(cardsBox));
		table.getColumnModel().getColumn(1).setCellEditor(new ComboBoxCellEditor(suppliesBox));
		table.getColumnModel().getColumn(2).setCellEditor(new ComboBoxCellEditor(fails));
		TableColumn column = table.getColumnModel().getColumn(3);
		column.setCellRenderer(new DateRenderer());
		column.setCellEditor(new DateEditor());

		for (int i = 0; i < 5; i++)
		{
			table.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
		}

		dbUpdateQueue = new LinkedList();
		failKindModified = new LinkedList();

		// Both kind lists start as the same array; makeKindFailList replaces them with clones
		// later.
		oldFailKinds = currentFailKinds = LQPSFailKindTable.getKindFail();
	}

	/**
	 * Logs any SQLException and returns null, so every caller must check for null.
	 */
	private CachedResultSet queryDB(String queryString, String errorMessage)
	{
		CachedResultSet aResultSet = null;

		try
		{
			aResultSet = DbServer.getDbServer("adbs").executeQuery(queryString);
		}
		catch (SQLException ex)
		{
			ControlsApplication.ApplicationLog(errorMessage + ex.getMessage());
		}

		return aResultSet;
	}

	private void getDB()
	{
		// A failed read sets initialEndRow to 0, after which no edit is treated as an update of an
		// existing row.
		resultSet = queryDB(defaultTableQuery_P, tableErrorMessage);

		if (resultSet != null)
		{
			initialEndRow = resultSet.getRowCount();
		}
		else
		{
			initialEndRow = 0;
		}
	}

	private void updateDB(String commandString, String errorMessage)
	{
		try
		{
			DbServer.getDbServer("adbs").executeUpdate(commandString);
		}
		catch (SQLException ex)
		{
			ControlsApplication.ApplicationLog(errorMessage + ex.getMessage());
		}
	}

	/**
	 * Returns the entry number of a failure kind, first from the database and otherwise from its
	 * position in oldFailKinds, counting from 1. For example, with oldFailKinds {"A","B","C"} and
	 * no database match, "B" gives "2". The loop does not stop at a match, so with duplicates the
	 * last one wins; with no match the result is null.
	 */
	private String getKindEntry(String kindOfFailure)
	{
		String entry = null;
		String queryString = "SELECT entry FROM opsuser.LQPSPcardKindFail WHERE failKind=";
		CachedResultSet aResultSet = null;

		aResultSet = queryDB(queryString + DbServer.PQLQuote(kindOfFailure), tableErrorMessage);

		if (aResultSet != null && aResultSet.next())
		{
			entry = aResultSet.getObject(1).toString();
		}
		else
		{
			for (int i = 0; i < oldFailKinds.length; i++)
			{
				if (oldFailKinds[i].equals(kindOfFailure))
				{
					entry = String.valueOf(i + 1);
				}
			}
		}

		return entry;
	}

	private void updateRow(Object updateValue, int rowNum, int columnNum)
	{
		if (resultSet == null)
		{
			return;
		}

		String data = "";
		if (updateValue == null)
		{
			data = null;
		}
		else if (updateValue.getClass().getCanonicalName().equals("java.util.Date"))
		{
			data = formatter.format(updateValue);
		}
		else
		{
			data = updateValue.toString();
		}
		// The column name comes from the result set at columnNum + 1, so table column order must
		// match the view's column order.
		String field = resultSet.getColumnName(columnNum + 1);
		String entry = resultSet.getValueAt(rowNum, 0).toString();
		String commandString = "";

		// failKind is stored as the kind's entry number, unquoted, rather than as its text.
		if (field.equals("failKind"))
		{
			commandString = updateFailKindCommand_P + getKindEntry(data) + " WHERE entry=" + entry;
		}
		else
		{
			commandString = updateCommand_P + field + "=" + DbServer.PQLQuote(data) + " WHERE entry=" + entry;
		}
		if (allowDBUpdate)
		{
			dbUpdateQueue.add(commandString);
			if (field.equals("failKind"))
			{
				failKindModified.add(rowNum);
			}
		}
	}

	/**
	 * Rewrites table column 2 from result column 4 of the refreshed read, pairing result rows with
	 * table rows by position, which relies on both being ordered by entry.
	 */
	private void updateFailKindColumn()
	{
		if (resultSet == null)
		{
			return;
		}

		int i = 0;
		int column = 2;
		int failKindIndex = 4;

		resultSet.beforeFirst();

		while (resultSet.next())
		{
			// A row with a queued failKind edit keeps its value; only one occurrence of its index
			// is removed.
			if (failKindModified.contains(i))
			{
				failKindModified.remove(Integer.valueOf(i));
				i++;
				continue;
			}
			tableModel.setValueAt(resultSet.getObject(failKindIndex), i++, column);
		}

		// Drops indices for rows past the end of the result set, such as rows not yet inserted.
		failKindModified.clear();
	}

	/**
	 * Each statement is removed only after it succeeds, so a failing statement stays at the head
	 * and blocks all later ones, and isModified stays true.
	 */
	private void executeDBUpdates()
	{
		while (!dbUpdateQueue.isEmpty())
		{
			try
			{
				DbServer.getDbServer("adbs").executeUpdate((String) dbUpdateQueue.peek());
			}
			catch (SQLException ex)
			{
				ControlsApplication.ApplicationLog(updateErrorMessage + ex.getMessage());
				return;
			}
			dbUpdateQueue.remove();
		}
	}

	/**
	 * Shows dates in SHORT format and null as an empty cell.
	 */
	private class DateRenderer extends DefaultTableCellRenderer
	{
		public DateRenderer()
		{
			super();
		}

		public void setValue(Object obj)
		{
			setText((obj == null) ? "" : formatter.format(obj));
		}
	}

	private class DateEditor extends DefaultCellEditor
	{
		Date value = null;

		public DateEditor()
		{
			super(new JTextField());
		}

		/**
		 * A successful parse leaves a Date in value, which getCellEditorValue returns, so the
		 * model receives a Date rather than the typed text. A failed parse marks the field red and
		 * returns false, keeping the editor open.
		 */
		public boolean stopCellEditing()
		{
			String data = (String) super.getCellEditorValue();

			if ("".equals(data))
			{
				super.stopCellEditing();
			}

			// Check for properly formatted String, and convert back to original object type
			try
			{
				value = formatter.parse(data);
			}
			catch (ParseException e)
			{
				((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
				return false;
			}

			return super.stopCellEditing();
		}

		/**
		 * Resets value and restores a black border, so a red border from a failed earlier edit
		 * does not carry over.
		 */
		public Component getTableCellEditorComponent(JTable table, Object obj, boolean isSelected, int row, int col)
		{
			value = null;

			// Convert the value into a string for the cell editor
			if (obj instanceof Date)
			{
				obj = formatter.format((Date) obj);
			}

			((JComponent) getComponent()).setBorder(new LineBorder(Color.black));

			return super.getTableCellEditorComponent(table, obj, isSelected, row, col);
		}

		public Object getCellEditorValue()
		{
			return value;
		}
	}

	private class FailKindComboBoxRenderer extends BasicComboBoxRenderer
	{
		FailKindComboBoxRenderer()
		{
		}

		/**
		 * The tooltip for a highlighted item is the description at the same index, so
		 * failsDescriptions must be parallel to the kind list in the combo box.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{

			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				if (index >= 0)
				{
					list.setToolTipText(failsDescriptions[index]);
				}
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			setFont(list.getFont());
			setText((value == null) ? "" : value.toString());
			return this;
		}
	}

	/**
	 * Restores allowDBUpdate to its previous state after the refresh, whichever state that was.
	 */
	public void updateTableDisplay()
	{
		getDB();
		if (allowDBUpdate)
		{
			allowDBUpdate = false;
			updateFailKindColumn();
			allowDBUpdate = true;
		}
		else
		{
			updateFailKindColumn();
		}
	}

	/**
	 * On later calls it keeps the previous kind list in oldFailKinds, so getKindEntry can still
	 * map kinds that the new list no longer holds.
	 */
	public void makeKindFailList()
	{
		if (fails == null)
		{
			fails = new JComboBox(LQPSFailKindTable.getKindFail());
			fails.setRenderer(new FailKindComboBoxRenderer());
			fails.setEditable(true);
			failsEditor = (JTextComponent) fails.getEditor().getEditorComponent();
			failsEditor.setDocument(new AutoCompleteShowPopup(fails));
		}
		else
		{
			// May need to update current failure kind list if changes have been made
			oldFailKinds = currentFailKinds.clone();
			String[] newFailKinds = LQPSFailKindTable.getKindFail();
			currentFailKinds = newFailKinds.clone();
			fails.removeAllItems();
			for (int i = 0; i < newFailKinds.length; i++)
			{
				fails.addItem(newFailKinds[i]);
			}
			fails.validate();
		}

		failsDescriptions = LQPSFailKindTable.getKindFailDescriptions();
	}

	/**
	 * The new row's index is at or beyond initialEndRow, so edits to it queue no UPDATE;
	 * insertRows later turns it into an INSERT.
	 */
	public void addRow()
	{
		Vector vector = new Vector();

		vector.addElement("P1");
		vector.addElement("QPS101");
		vector.addElement("-Select a failure-");
		vector.addElement(new Date());
		vector.addElement("");

		tableModel.addRow(vector);
	}

	/**
	 * For example, with initialEndRow 10 and 12 rows, this queues inserts for rows 10 and 11 and
	 * sets currentEndRow to 12.
	 */
	public void insertRows()
	{
		int startingRow = Math.max(initialEndRow, currentEndRow);

		// Rows queued by an earlier call stay queued, so each call queues only the rows added since.
		currentEndRow = table.getRowCount();
		// If the user is still editing a row, we need to get that data
		if (table.isEditing())
		{
			// Stopping the editor commits the cell still being typed into the model before its row
			// is read below.
			TableCellEditor tce = table.getCellEditor(table.getEditingRow(), table.getEditingColumn());
			if (tce != null)
			{
				tce.stopCellEditing();
			}
		}
		for (int i = startingRow; i < currentEndRow; i++)
		{
			Vector vector = tableData.get(i);
			String entry0 = vector.get(0).toString();
			String entry1 = vector.get(1).toString();
			String entry2 = vector.get(2).toString();
			String entry3 = (vector.get(3) == null) ? null : formatter.format(vector.get(3));
			String entry4 = vector.get(4).toString();
			String commandString = insertCommand_P + DbServer.PQLQuote(entry0) + ", " + DbServer.PQLQuote(entry1) + ", "
					+ getKindEntry(entry2) + ", " + DbServer.PQLQuote(entry3) + ", "
					+ DbServer.PQLQuote(entry4) + ");";

			if (allowDBUpdate)
			{
				dbUpdateQueue.add(commandString);
			}
		}
	}

	/**
	 * Only UPDATE events are handled, and only their first row; INSERT events from addRow or
	 * importTable are ignored.
	 */
	public void tableChanged(TableModelEvent tme)
	{
		int row = tme.getFirstRow();
		int column = tme.getColumn();

		if (tme.getType() == TableModelEvent.UPDATE && row < initialEndRow)
		{
			TableModel tableModel = (TableModel) tme.getSource();

			Object aValue = tableModel.getValueAt(row, column);

			updateRow(aValue, row, column);
		}
	}

	public boolean isModified()
	{
		return (!dbUpdateQueue.isEmpty());
	}

	/**
	 * Re-reading after the updates resets initialEndRow to the new row count, so rows just
	 * inserted are then treated as existing rows for later edits.
	 */
	public void flushUpdates(boolean allowUpdates)
	{
		if (allowUpdates)
		{
			executeDBUpdates();
			getDB();
		}
	}

	/**
	 * Row 0 of newTableData holds column names and is skipped as data. A failDate value is split
	 * on '-' or space into year, month and day, and rebuilt as month/day/two-digit year before
	 * being parsed with the SHORT formatter. Rows are added to the model and are queued only when
	 * insertRows is next called.
	 */
	public void importTable(String[][] newTableData)
	{
		Date fDate = null;
		int numRows = newTableData.length;
		for (int i = 1; i < numRows; i++)
		{
			int numCols = newTableData[i].length;
			Vector vector = new Vector();
			for (int j = 0; j < numCols; j++)
			{
				// Convert sql date string to a Date using the formatter
				if (newTableData[0][j].equals("failDate"))
				{
					String[] tmp = newTableData[i][j].split("-| ");
					String dateSplit = tmp[1] + "/" + tmp[2] + "/" + tmp[0].substring(2, 4);
					try
					{
						fDate = formatter.parse(dateSplit);
					}
					catch (ParseException ex)
					{
						ControlsApplication.ApplicationLog("Error parsing date!" + ex.getMessage());
					}
					vector.addElement(fDate);
				}
				else
				{
					vector.addElement(newTableData[i][j]);
				}
			}
			tableModel.addRow(vector);
		}
	}
}
