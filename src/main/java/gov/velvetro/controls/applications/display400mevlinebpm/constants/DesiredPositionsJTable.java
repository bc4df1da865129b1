/*
 * Shows the desired positions as an editable JTable and keeps the table and the map in step in
 * both directions. The model lays out five columns: horizontal name and value, a blank spacer, and
 * vertical name and value, with row i holding the i-th bpm of each list. An edit to a value cell
 * reaches the model listener, which puts the value into DesiredPositions. Any put there fires
 * stateChanged, which copies the differing values back into the model. The change listener and the
 * window listener are removed when the owning window closes.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.constants;

import gov.velvetro.controls.applications.display400mevlinebpm.ApplicationColor;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class DesiredPositionsJTable extends JTable implements ChangeListener {
    private static final long serialVersionUID = 1L;
    private DesiredPositions desiredPositions;
    TableModel model;
    private boolean changeListenerRegistered = false;
    private boolean establishedWindowListener = false;
    private WindowListener wl = new TableWindowListener();
    private LineElementArray horzBPMArray = LineElementArrays.horzBPMArray;
    private LineElementArray vertBPMArray = LineElementArrays.vertBPMArray;

    public DesiredPositionsJTable(DesiredPositions dp) {
        super();

        setModel(new DesiredPositionsJTableModel(dp));
        desiredPositions = dp;
        model = getModel();
        // From here on, every cell update is pushed into the desired positions, whether it comes
        // from the editor or from validateDesiredPositions.
        model.addTableModelListener(new DesiredPositionsJTableModelListener());
        getColumnModel().getColumn(0).setPreferredWidth(50);
        getColumnModel().getColumn(1).setPreferredWidth(75);
        getColumnModel().getColumn(2).setPreferredWidth(50);
        getColumnModel().getColumn(3).setPreferredWidth(59);
        getColumnModel().getColumn(4).setPreferredWidth(75);
        this.setShowGrid(false);

        int rowCount = model.getRowCount();
        for (int i=0; i<rowCount; i++) {
            ((JLabel)getCellRenderer(i, 1)).setForeground(ApplicationColor.DARK_GREEN);
            ((JLabel)getCellRenderer(i, 4)).setForeground(ApplicationColor.DARK_GREEN);
        }
        // This is registered last, once the model exists, because any put on dp calls stateChanged
        // and so validateDesiredPositions, which reads the model.
        dp.addChangeListener(this);
        changeListenerRegistered = true;
        // An anchor of -1 means no column is the selection anchor when the table first appears.
        getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
    }

    /**
     * Copy the desired position values into the table
     * wherever they differ from the displayed values
     */
    public void validateDesiredPositions() {
        String name;
        Double actual;

        // The model constructor puts horizontal bpm i in row i of column 1 and vertical bpm i in
        // row i of column 4, so the loop index is also the row.
        int size = horzBPMArray.size();
        for (int i=0; i<size; i++) {
            name = horzBPMArray.get(i).getName();
            actual = desiredPositions.get(name);
            if (actual == null)
                continue;
            // Skipping equal values is what ends the round trip. setValueAt fires a cell update,
            // the model listener puts the same Double back into desiredPositions, and that fires
            // stateChanged and a nested call here, which now finds the cell equal and changes
            // nothing more.
            if (actual.equals(model.getValueAt(i, 1))) continue;
            model.setValueAt(actual, i, 1);
        }

        size = vertBPMArray.size();
        for (int i=0; i<size; i++) {
            name = vertBPMArray.get(i).getName();
            actual = desiredPositions.get(name);
            if (actual == null)
                continue;
            if (actual.equals(model.getValueAt(i, 4))) continue;
            model.setValueAt(actual, i, 4);
        }
        return;
    }

    /**
     * The desired position hash table contains an array of desired orbit values.
     * When those values change this routine gets called to update that table.
     */
    public void stateChanged(ChangeEvent e) {
        validateDesiredPositions();
    }

    protected void paintComponent(Graphics g) {
        // Register a listener on the owning window so the listeners can be removed when it closes.
        if (!establishedWindowListener) {
            Container c;
            // This walks every ancestor, because the parent chain is only known once the table
            // sits in a window. The flag keeps later repaints from adding the listener again.
            for (c=getParent(); c!=null; c=c.getParent())
                if (c instanceof Window) {
                    ((Window)c).addWindowListener(wl);
                    establishedWindowListener = true;
                }
        }
        super.paintComponent(g);
    }

    /**
     * Delete the listeners of this class as the owning window is closing.
     */
    public void deleteListener() {
        if (changeListenerRegistered)
            this.desiredPositions.removeChangeListener(this);
        changeListenerRegistered = false;

        // This removes the window listener from the same ancestors it was added to. With both
        // flags false, a second call, such as from windowClosed after windowClosing, does nothing.
        if (establishedWindowListener) {
            Container c;
            for (c=this.getParent(); c!=null; c=c.getParent())
                if (c instanceof Window) {
                    // Remove the window listener that watches for closing
                    ((Window)c).removeWindowListener(wl);
                    establishedWindowListener = false;
                }
        }
        return;
    }

    public class TableWindowListener extends WindowAdapter {
        public void windowClosed(WindowEvent e) {
            deleteListener();
        }
        public void windowClosing(WindowEvent e) {
            deleteListener();
        }
    }

    class DesiredPositionsJTableModelListener implements TableModelListener {
        /**
         * When a desired position is changed, fire a change to the desired
         * position's hash table with the cell value.
         * Ignore changes to names.
         */
        public void tableChanged(TableModelEvent e) {
            // A cell update from setValueAt names one row and one column. Events for all columns
            // carry column -1 and are ignored, as are the name and spacer columns.
            int row = e.getFirstRow();
            int column = e.getColumn();
            if (column != 1 && column != 4) return;

            Object value = model.getValueAt(row, column);
            // Padded rows past the end of the shorter bpm list hold an empty string, so this check
            // drops them.
            if (!(value instanceof Double)) return;

            Double dvalue = (Double)value;
            // The name sits just left of its value: column 0 for column 1, and column 3 for column
            // 4.
            Object nameValue = model.getValueAt(row, column-1);
            if (!(nameValue instanceof String)) return;
            String name = (String)nameValue;
            if (name.equals("")) return;

            desiredPositions.put(name, dvalue);
        }
    }

    class DesiredPositionsJTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        String[] columnNames;
        Object[][] data;

        public DesiredPositionsJTableModel(DesiredPositions dp) {
            int horzBPMSize = horzBPMArray.size();
            int vertBPMSize = vertBPMArray.size();
            // Rows follow the longer list. For example, 24 horizontal and 20 vertical bpms give 24
            // rows, and rows 20 to 23 hold empty strings in columns 3 and 4.
            int size = horzBPMSize > vertBPMSize ? horzBPMSize : vertBPMSize;
            columnNames = new String[5];
            data = new Object[size][5];

            // Column names are left blank
            columnNames[0] = "";
            columnNames[1] = "";
            columnNames[2] = "";
            columnNames[3] = "";
            columnNames[4] = "";

            horzBPMSize = horzBPMArray.size();
            vertBPMSize = vertBPMArray.size();
            for (int i=0; i<size; i++) {
                data[i][2] = "          ";
                if (i < horzBPMSize) {
                    String name = horzBPMArray.get(i).getName();
                    data[i][0] = name;
                    // dp.get returns 0 rather than null for a name it lacks, so every real bpm row
                    // starts with a Double.
                    data[i][1] = dp.get(name);
                } else {
                    data[i][0] = "";
                    data[i][1] = "";
                }
                if (i < vertBPMSize) {
                    String name = vertBPMArray.get(i).getName();
                    data[i][3] = name;
                    data[i][4] = dp.get(name);
                } else {
                    data[i][3] = "";
                    data[i][4] = "";
                }
            }
        }

        public int getColumnCount() {return columnNames.length;}
        public int getRowCount() {return data.length;}
        public String getColumnName(int col) {return columnNames[col];}
        public Object getValueAt(int row, int col) {return data[row][col];}
        /**
         * The class comes from row 0 (a missing value counts as Double), so the table needs at
         * least one row, and row 0 decides the renderer and editor for the whole column.
         */
        public Class getColumnClass(int c) {Object v = getValueAt(0, c); return v != null ? v.getClass() : Double.class;}
        public boolean isCellEditable(int row, int col) {
            // Only the two value columns can be edited. A padded cell in them may take a value,
            // but the model listener drops it because its name cell is empty.
            if (col != 1 && col != 4) return false;
            return true;
        }
        public void setValueAt(Object value, int row, int col) {
            // The value is stored before the event fires, so the model listener that reads the
            // cell sees the new value.
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }
}
