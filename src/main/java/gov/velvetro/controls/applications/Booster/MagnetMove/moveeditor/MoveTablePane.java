/*
 * Shows one plane's magnet moves in an editable JTable whose model is backed by MagnetMoveDataSet.
 * The model's row vectors and rowMap are kept index-aligned, and each edit, insert or removal made
 * through the model hands the same row object to the data set so it can track the change. Location
 * and move type are stored in the data set as integer codes and shown as combo-box strings; the
 * order of each combo box's items defines the code, and updateMoveTable converts codes to strings
 * on load. saveMoveTable writes a directory entry, saves the data set and reloads the table from
 * stored data.
 */
package gov.velvetro.controls.applications.Booster.MagnetMove.moveeditor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class MoveTablePane extends JScrollPane {
    private static final long serialVersionUID = 1L;
    
    public static final int USE_COLUMN        = 0;
    public static final int MOVE_COLUMN       = 1;
    public static final int PERIOD_COLUMN     = 2;
    public static final int MAGNET_COLUMN     = 3;
    public static final int LOCATION_COLUMN   = 4;
    public static final int CORRECTION_COLUMN = 5;
    public static final int TYPE_COLUMN       = 6;
    public static final int DATE_COLUMN       = 7;

    /**
     * The move data index used for this table; a fresh table takes one past the data set's highest
     * index.
     */
    private int dataIndex        = 0;
    /**
     * Zero until newBPMIndex or updateMoveTable sets it.
     */
    private int bpmIndex         = 0;
    /**
     * Written to the directory as 0 or 1; setMerged sets it and each fresh table resets it to 0.
     */
    private int merged           = 0;
    private int plane;
    private String description   = null;

    private JTable moveTable;
    private MoveTableModel tableModel;
    private MagnetMoveDataSet dataSet;
    /**
     * Parallel to the model's rows: entry i is the row object handed to the data set for model row
     * i.
     */
    private ArrayList<Vector> rowMap;

    MoveTablePane(int plane, MagnetMoveDataSet dataSet) {
        this.plane    = plane;
	this.dataSet  = dataSet;

	newMoveTablePane();
    }


    public void newMoveTable(String description) {
        this.description = description;

	newMoveTablePane();
    }


    public int newBPMIndex() {
        // One past the data set's highest BPM index; for example a highest index of 41 gives 42,
        // which is also kept for the next save.
        bpmIndex = dataSet.getMaxBPMDataIndex() + 1;

	return bpmIndex;
    }


    public int getMoveTablePlane() {
        return plane;
    }


    public void setMerged() {
        merged = 1;
    }
    

    private void newMoveTablePane() {
        rowMap = new ArrayList<Vector>();
        // Resetting here means a table started by newMoveTable gets a new move index and a BPM
        // index of 0 until newBPMIndex is called.
        dataIndex = dataSet.getMaxMoveDataIndex() + 1;
        bpmIndex = 0;
        merged = 0;

	initMoveTablePane(dataSet.getMoveDataTableVector(plane));
    }


    private void initMoveTablePane(Vector data) {
        Vector columnHeader = new Vector();

	columnHeader.add("Use");
	columnHeader.add("Move Number");
	columnHeader.add("Period");
	columnHeader.add("Magnet");
	columnHeader.add("End Location");
	columnHeader.add("Distance (MM)");
	columnHeader.add("Move Type");
	columnHeader.add("Date Moved");

	// A new model and JTable are built each time; the model copies the outer vector, so rows added
	// to or removed from the data set's vector later do not show up here.
	tableModel = new MoveTableModel(columnHeader, data);
	moveTable  = new JTable(tableModel);

	moveTable.setDefaultRenderer(Integer.class, new NumberRenderer());
	moveTable.setDefaultRenderer(Double.class, new NumberRenderer());
	moveTable.setDefaultRenderer(String.class, new StringRenderer());

	/* Define possible selections for Move direction. */
	Vector cellData = new Vector();
	// Item order sets the stored code: Up Stream is 0 and Down Stream is 1.
	cellData.add("Up Stream");
	cellData.add("Down Stream");

	tableModel.defineColumnSelections(moveTable, LOCATION_COLUMN, cellData);

	/* Define possible selections for Move type based on current plane. */
	cellData = new Vector();
	
	cellData.add("Single");
	cellData.add("Girder");

	// Only plane 1 offers Roll, as code 2; Single is 0 and Girder is 1 on both planes.
	if (plane == 1) {
	    cellData.add("Roll");
	}

	tableModel.defineColumnSelections(moveTable, TYPE_COLUMN, cellData);

	getViewport().add(moveTable, null);
    } 


    public MoveTableModel getMoveTableModel() {
        return tableModel;
    }


    public String getMoveTableMaxMoveNumber() {
        int rows = moveTable.getRowCount();
	Integer ixTest = new Integer(0);
	Integer ix;

	for (int i = 0; i < rows; i++) {
	    // convertColumnIndexToView is needed because JTable.getValueAt takes a view column, which
	    // differs from the model column once the user drags columns.
	    ix = (Integer)moveTable.getValueAt(i, moveTable.convertColumnIndexToView(MOVE_COLUMN));

	    // Starting from 0, an empty table gives "0", and move numbers 3, 7 and 5 give "7".
	    if (ixTest.compareTo(ix) < 0) {
	        ixTest = ix;
	    }
	}
	    
	return ixTest.toString();
    }

    public void allowEditting(boolean allowEdit) {
        tableModel.setTableEdit(allowEdit);
    }


    public boolean isEditable() {
        return tableModel.editAllowed;
    }

    public void insertRowMoveTable(Vector<Object> moveData) {
        int row = moveTable.getSelectedRow();

	// With no selection the row is appended; with row 2 selected it goes in at 3. Either way
	// insertRow registers it with the data set under the current move index and plane.
	if (row < 0) { 
	    tableModel.addRow(moveData);
	} else {
	    tableModel.insertRow(row + 1, moveData);
	}
    }


    public void deleteRowMoveTable() {
        int row = moveTable.getSelectedRow();

	// With no selection the last row is removed.
	if (row < 0) { 
	    tableModel.removeRow(tableModel.getRowCount() - 1);
	} else {
	    tableModel.removeRow(row);
	}
    }


    public void clearMoveTable() {
        
        // Rows go through removeRow, so each one is reported to the data set before its modified
        // queue is cleared.
        while(tableModel.getRowCount() > 0) {
	    tableModel.removeRow(0);
	}

        dataSet.clearDataSetModifiedQueue();
    }


    /**
     * description is set only by newMoveTable, so non-null means a new directory entry is added.
     * Otherwise the entry for dataIndex is updated. Unless a write failed, the table is then
     * reloaded from stored data.
     */
    public void saveMoveTable() {
        if(description != null) {
	    MagnetMoveDir moveDir = new MagnetMoveDir();
	    moveDir.magnetMoveDirAdd(description, merged, dataIndex, bpmIndex);
	    description = null;
	} else {
	    MagnetMoveDir moveDir = new MagnetMoveDir();
	    moveDir.magnetMoveDirUpdate(dataIndex, merged, bpmIndex);	
	}

        // The directory write above is not undone when this save fails.
        if (!dataSet.saveMagnetMoveDataSet(this)) return;
	dataSet.updateMagnetMoveDataSet(dataIndex, bpmIndex);
	updateMoveTable(dataSet.getMoveDataTableVector(plane));
    }


    public void updateMoveTable(int dataIndex, int bpmIndex) {
        this.dataIndex = dataIndex;
	this.bpmIndex = bpmIndex;

	// Reloads the data set for the given indexes before refilling the table from it.
	dataSet.updateMagnetMoveDataSet(this.dataIndex, this.bpmIndex);
	updateMoveTable(dataSet.getMoveDataTableVector(plane));
    }


    private void updateMoveTable(Vector data) {
	DateFormat dateNow = DateFormat.getDateInstance();
	Vector row;
	Date date = null;

        // Rows are removed from tableData directly, bypassing removeRow, so reloading does not
        // report deletions to the data set.
        while (tableModel.getRowCount() > 0) {
	       	tableModel.tableData.removeElementAt(0);
		tableModel.fireTableRowsDeleted(0, 0);
	}

	rowMap.clear();

	int rows = data.size();

	for (int i = 0; i < rows; i++) {
	    row = (Vector)data.elementAt(i);
	    // Location and type arrive as integer codes and are replaced in the same row vector by
	    // their combo-box strings; a code outside the list's range becomes null, as
	    // JComboBox.getItemAt returns for such an index.
	    int loc = ((Integer)row.elementAt(LOCATION_COLUMN)).intValue();
	    int type = ((Integer)row.elementAt(TYPE_COLUMN)).intValue();

	    try {
	        // Formatting and parsing with the date-only format drops the time of day, so an
	        // afternoon timestamp becomes midnight of that day; if this fails, date keeps the
	        // previous row's value, or null for the first row.
	        date = dateNow.parse(dateNow.format(row.elementAt(DATE_COLUMN)));
	    } catch (Exception e) {
	        System.out.println("Date conversion exception: " + e.getMessage());
	    }

	    row.setElementAt(tableModel.getMoveTableColumnSelection(LOCATION_COLUMN, loc), LOCATION_COLUMN);
	    row.setElementAt(tableModel.getMoveTableColumnSelection(TYPE_COLUMN, type), TYPE_COLUMN);
	    row.setElementAt(date, DATE_COLUMN);

	    // Added straight to tableData and not through insertRow, so the data set is not told of
	    // these rows; rowMap gets the same vector object, so later edits still reach the data set.
	    tableModel.tableData.addElement(row);
	    tableModel.fireTableRowsInserted(i, i);
	    rowMap.add(i, row);

	}
	
    }


    public class MoveTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

	/**
	 * Checked by isCellEditable; allowEditting changes it.
	 */
	private boolean editAllowed = true;
	private Vector<String> columnHeader;
	private Vector<Object> tableData;
	/**
	 * Combo boxes keyed by model column, used both as cell editors and to convert between codes
	 * and strings.
	 */
	private Hashtable<Integer, JComboBox> selectionLists = new Hashtable<Integer, JComboBox>();

	private MoveTableModel(Vector<String> columnHeader, Vector<Object> tableData) {

	    // Both outer vectors are copied, so this model owns its list of rows while the row vectors
	    // themselves are shared.
	    this.columnHeader = new Vector<String>(columnHeader);
	    this.tableData    = new Vector<Object>(tableData);
	}

	public int getRowCount() {
	    return tableData.size();
	}


	public int getColumnCount() {
	    return columnHeader.size();
	}


	public String getColumnName(int column) { 
	    return columnHeader.elementAt(column).toString();
	}


	public Class getColumnClass(int column) { 
	    super.getColumnClass(column);

	    Class cls;

	    // The class picks the renderer: Integer and Double use NumberRenderer, String uses
	    // StringRenderer, and Boolean and Date fall to JTable's defaults.
	    switch (column) {
	    case USE_COLUMN: 
	      cls = Boolean.class;
	      break;

	    case MOVE_COLUMN:
	      cls = Integer.class;
	      break;

	    case PERIOD_COLUMN:
	      cls = Integer.class;
	      break;

	    case MAGNET_COLUMN:
	      cls = Integer.class;
	      break;

	    case LOCATION_COLUMN:
	      cls = String.class;
	      break;

	    case CORRECTION_COLUMN:
	      cls = Double.class;
	      break;

	    case TYPE_COLUMN:
	      cls = String.class;
	      break;

	    case DATE_COLUMN:       // Date
	      cls = Date.class;
	      break;

	    default:
	      cls = String.class;
	      break;
	    }

	    return cls;
	}


	public boolean isCellEditable(int rowIndex, int columnIndex) {
	    if (editAllowed) {
	        // Move Number is never editable; every other column is editable only while editAllowed
	        // is true.
	        if (columnIndex == MOVE_COLUMN) {
		    return false;
		} else {
		    return true;
		}
	    } else {
	        return false;
	    }
	}


	public Object getValueAt(int row, int column) {
	    return ((Vector)tableData.elementAt(row)).elementAt(column);
	}


	public void setValueAt(Object value, int row, int column) {
	     ((Vector)tableData.elementAt(row)).setElementAt(value, column);
	     fireTableCellUpdated(row, column);

	     // rowMap holds the same vector that was just changed, so the data set receives the row
	     // with its new value.
	     dataSet.updateMoveTableRow(rowMap.get(row));
        }


	private void insertRow(int row, Vector data) {
	    // tableData and rowMap get the row at the same index, keeping them aligned.
	    tableData.insertElementAt(data, row);
	    fireTableRowsInserted(row, row);
	    dataSet.insertMoveTableRow(dataIndex, plane, data);
	    rowMap.add(row, data);
	}


	private void addRow(Vector data) {
	    insertRow(getRowCount(), data);
       	}


	private void removeRow(int row) {
	    tableData.removeElementAt(row);
	    fireTableRowsDeleted(row, row);
	    // rowMap.get is read before rowMap.remove, so the data set receives the row being removed.
	    dataSet.removeMoveTableRow(rowMap.get(row));
	    rowMap.remove(row);
	}


	private void setTableEdit(boolean status) {
	    editAllowed = status;
	}


	private void defineColumnSelections(JTable table, int columnIndex, Vector selections) {
	    TableColumn column = table.getColumnModel().getColumn(columnIndex);

	    JComboBox list = new JComboBox();
					
	    Enumeration enumeration = selections.elements();
	
	    while (enumeration.hasMoreElements()) {
	        list.addItem(enumeration.nextElement());
	    }
	
	    column.setCellEditor(new DefaultCellEditor(list));
	    // Registered so the code conversions use the same item order as the editor.
	    selectionLists.put(new Integer(columnIndex), list);
	}


	public String getMoveTableColumnSelection(int column, int row) {
	    // The row argument is a code used as the combo-box item index; a column without a list
	    // gives null.
	    JComboBox list = selectionLists.get(new Integer(column));

	    if (list == null) {
	        return null;
	    } else {
 	        return (String)list.getItemAt(row);
	    }
	}


	public int getMoveTableColumnEntry(int column, String selection) {
	    // Reverse of getMoveTableColumnSelection: "Down Stream" in the location column gives 1,
	    // and an unknown string or a column with no list gives -1.
	    int ix = -1;
	    JComboBox list = selectionLists.get(new Integer(column));

	    if (list != null) {
	        for (int i = 0; i < list.getItemCount(); i++) {
		    if (((String)list.getItemAt(i)).equals(selection)) {
		        ix = i;
			break;
		    }
		}
	    }

	    return ix;
	}
    }


    private class NumberRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

	public NumberRenderer() {
            super();
            // Centers numbers in their cells; setValue only delegates.
            setHorizontalAlignment(SwingConstants.CENTER); 
        }
	
        public void setValue(Object value) {
            super.setValue(value);
        }
    }


    private class StringRenderer extends DefaultTableCellRenderer {
        private static final long serialVersionUID = 1L;

	public StringRenderer() {
            super();
            // Centers text cells, which include the location and move type strings.
            setHorizontalAlignment(SwingConstants.CENTER); 
        }
	
        public void setValue(Object value) {
            super.setValue(value);
        }
    }

}
