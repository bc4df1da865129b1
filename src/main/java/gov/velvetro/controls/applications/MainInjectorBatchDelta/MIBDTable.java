/*
 * Provides a table whose cells the user can never edit. A click selects the clicked row, and if
 * that cell holds a button or checkbox object, the click is passed on to it. Every column reports
 * Double as its class, which also decides how the auto-created row sorter compares values. Helper
 * methods blank every cell, drop all columns or drop all rows, each working through the
 * DefaultTableModel.
 */
package gov.velvetro.controls.applications.MainInjectorBatchDelta;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

class MIBDTable extends JTable {
    private static final long serialVersionUID = 1L;

    public MIBDTable() {
        setModel(new TableModel());
        setAutoCreateRowSorter(true);
        setFillsViewportHeight(true);
        setDragEnabled(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        getTableHeader().setFont(new Font("Arial", Font.BOLD, 12));
        getTableHeader().setReorderingAllowed(false);
        setRowSelectionAllowed(true);
        addMouseListener(new MouseListen());
        setRowHeight(25);
    }

    /**
     * Sets every cell to null but keeps the row and column counts unchanged.
     */
    public void clear() {
        for (int row = 0; row < getModel().getRowCount(); row++) {
            for (int column = 0; column < getModel().getColumnCount(); column++) {
                getModel().setValueAt(null, row, column);
            }
        }
    }

    @Override
    public DefaultTableModel getModel() {
        return (DefaultTableModel)super.getModel();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Dropping every column leaves the row count as it is.
     */
    public void removeAllColumns() {
        getModel().setColumnCount(0);
    }

    public void removeAllRows() {
        // Remove from the end so that row indices stay valid
        for (int i = getModel().getRowCount() - 1; i >= 0; i--) {
            getModel().removeRow(i);
        }
    }

    /**
     * Stops any active cell editor. The loop repeats the check once per row, and does nothing if
     * the table has no rows.
     */
    public void stopAllCellEditing() {
        for (int i = 0; i < getModel().getRowCount(); i++) {
            if (getCellEditor() != null) getCellEditor().stopCellEditing();
        }
    }

    private class MouseListen extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent event) {
            int columnIndex = getColumnModel().getColumnIndexAtX(event.getX());
            // The row is derived from the fixed 25 px row height, so a click at y = 60 gives row
            // 2. getColumnIndexAtX returns -1 past the last column, and the bounds check below
            // drops that case.
            int rowIndex = event.getY() / getRowHeight();

            if (rowIndex < getRowCount() && rowIndex >= 0 && columnIndex < getColumnCount() && columnIndex >= 0) {
                setRowSelectionInterval(rowIndex, rowIndex);

                Object value = getValueAt(rowIndex, columnIndex);

                // Cells are never editable, so a stored button or checkbox is activated by calling
                // doClick, which fires its own listeners.
                if (value instanceof JButton) {
                    ((JButton)value).doClick();
                } else if (value instanceof JCheckBox) {
                    ((JCheckBox)value).doClick();
                }

                getCellRenderer(rowIndex, columnIndex);
            }
        }
    }

    private class TableModel extends DefaultTableModel {
        private static final long serialVersionUID = 1L;

        @Override
        public Class getColumnClass(int columnIndex) {
            // Every column is reported as Double, whatever the cells actually hold.
            return Double.class;
        }
    }

}
