/*
 * Draws each cell of a MITUNEClientTable as a new opaque, left-aligned JLabel, with numbers
 * formatted by their class and column and other values shown by toString. MITUNEClientTable sets
 * it as the default renderer for Date, Integer, Long and String columns, and that table takes each
 * column's class from the value in row 0. The public method narrows the table's type and passes
 * the call to the private overload, which also applies the selection colours.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * This class is used to render the data in MITUNEClientTables.
 */
class MITUNEClientTableCellRenderer extends JComponent implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * This method is used to render the data in MITUNEClientTables.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The table must be a MITUNEClientTable or a subclass of it, or this cast throws
        // ClassCastException.
        return getTableCellRendererComponent((MITUNEClientTable)table, value, isSelected, hasFocus, row, column);
    }
    
    /**
     * This method is used to render the data in MITUNEClientTables.
     */
    private Component getTableCellRendererComponent(MITUNEClientTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if(value instanceof Number) {
            JLabel label = new JLabel();
            label.setOpaque(true);
            label.setFont(table.getFont());
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            if (value != null) {
                // The tables that fill column 0 put row indices there, so an Integer in that
                // column stays decimal while Integers elsewhere show as upper-case hex: 26 shows
                // as 26 in column 0 but as 1A in column 1.
                if(value instanceof Integer && column != 0) {
                    label.setText(String.format("%X", value));
                }
                else if(value instanceof Long || value instanceof Integer) {
                    label.setText(String.format("%d", value));
                }
                else {
                    // Any other Number gets three decimals, so 2.5 becomes 2.500.
                    label.setText(String.format("%.3f", value));
                }
            }
            if (isSelected) {
                label.setForeground(table.getSelectionForeground());
                label.setBackground(table.getSelectionBackground());
            }
            else {
                label.setForeground(table.getForeground());
                label.setBackground(table.getBackground());
            }
        
            return label;
        }
        else {
            JLabel label = new JLabel();
            label.setOpaque(true);
            label.setFont(table.getFont());
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            // Null values land in this branch and leave the label empty, while others, including a
            // Date, show their toString text.
            if (value != null) {
                label.setText(value.toString());
            }
            if (isSelected) {
                label.setForeground(table.getSelectionForeground());
                label.setBackground(table.getSelectionBackground());
            }
            else {
                label.setForeground(table.getForeground());
                label.setBackground(table.getBackground());
            }
        
            return label;
        }
    }
}
