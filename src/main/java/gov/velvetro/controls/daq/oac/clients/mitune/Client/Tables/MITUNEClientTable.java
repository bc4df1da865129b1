package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * This class is used to configure any tables used in the client panels.
 *
 */
public class MITUNEClientTable extends JTable {

    private static final long serialVersionUID = 1L;
    private ArrayList<ActionListener> actionListeners;

    /**
     * This is the constructor that is used to configure tables.
     *
     * @param columnNames   the array with the column names
     * @param rows          the number of rows
     *
     */
    public MITUNEClientTable(Object[] columnNames, int rows) {
        this(columnNames, rows, columnNames.length);
    }

    /**
     * This is the constructor that is used to configure tables.
     *
     * @param columnNames   the array with the column names
     * @param rows          the number of rows
     * @param columns       the number of columns
     *
     */
    public MITUNEClientTable(Object[] columnNames, int rows, int columns) {
        actionListeners = new ArrayList<ActionListener>(); 
        // The model is a plain DefaultTableModel whose column class is always Object. Class-based
        // renderer choice therefore comes from the getColumnClass override below.
        DefaultTableModel model = new DefaultTableModel();
        model.setColumnIdentifiers(columnNames);
        // Set after the names, so the count may differ from the number of names. Extra columns get
        // the default letter names of AbstractTableModel: A, B, C and so on.
        model.setColumnCount(columns);
        // The row count is fixed here. The subclasses fill existing rows and never add any.
        model.setRowCount(rows);
        setModel(model);
        setFillsViewportHeight(true);
        setDragEnabled(false);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setFont(new Font("Arial", Font.PLAIN, 12));
        getTableHeader().setReorderingAllowed(false);
        setRowSelectionAllowed(true);
        MITUNEClientTableCellRenderer renderer = new MITUNEClientTableCellRenderer();
        // Only these classes use the custom renderer. Double and Boolean cells fall back to
        // JTable's own defaults.
        setDefaultRenderer(Date.class, renderer);
        setDefaultRenderer(Integer.class, renderer);
        setDefaultRenderer(Long.class, renderer);
        setDefaultRenderer(String.class, renderer);
        setAutoResizeMode(AUTO_RESIZE_OFF);
    }

    /**
     * This method sets the track viewport width.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // With AUTO_RESIZE_OFF, the columns stretch to fill the viewport only while the table is
        // narrower than its parent. Otherwise it scrolls sideways. The table must have a parent,
        // or this throws NullPointerException.
        return (getPreferredSize().width < getParent().getWidth());
    }
    
    /**
     * This method returns the column class.
     */
    @Override
    public Class getColumnClass(int column) { 
        // The column class comes from the value in row 0. If row 0 is empty, the whole column
        // renders and edits as Object, whatever the rows below hold.
        if(getValueAt(0, column) != null) {
            return getValueAt(0, column).getClass(); 
        }
        return Object.class;
    }
    
    /**
     * Adding an action listener to tables.
     *
     * @param  	al 	the action listener to add
     */
    public void addActionListener(ActionListener al) {
        actionListeners.add(al);
    }
    
    /**
     * Removing an action listener from tables.
     *
     * @param  	al 	the action listener to remove
     */
    public void removeActionListener(ActionListener al) {
        actionListeners.remove(al);
    }
    
    /**
     * This method is used to clear the table.
     */
    public void clear() {
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            for (int j = 0; j < getModel().getColumnCount(); ++j) {
                // Writes null to every cell, including the index column 0.
                getModel().setValueAt(null, i, j);
            }
        }
    }
    
    /**
     * This method is used to stop all of the cell editing.
     */
    public void stopAllCellEditing() {
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            // A table has at most one active editor. Once it stops, getCellEditor returns null. If
            // stopCellEditing rejects the value, the editor stays open and the model keeps its old
            // value.
            if(getCellEditor() != null) {
                getCellEditor().stopCellEditing();
            }
        }
    }

    // Cell value converters for the subclasses: a String is trimmed and parsed, a blank one gives
    // null, and any other value is cast.
    protected static Double toDouble(Object value) {
        if (value instanceof String) {
            String s = ((String)value).trim();
            return s.isEmpty() ? null : Double.valueOf(s);
        }
        return (Double)value;
    }

    protected static Boolean toBoolean(Object value) {
        if (value instanceof String) {
            String s = ((String)value).trim();
            return s.isEmpty() ? null : Boolean.valueOf(s);
        }
        return (Boolean)value;
    }

    protected static Integer toInteger(Object value) {
        if (value instanceof String) {
            String s = ((String)value).trim();
            return s.isEmpty() ? null : Integer.valueOf(s);
        }
        return (Integer)value;
    }

    protected static Long toLong(Object value) {
        if (value instanceof String) {
            String s = ((String)value).trim();
            return s.isEmpty() ? null : Long.valueOf(s);
        }
        return (Long)value;
    }
}
