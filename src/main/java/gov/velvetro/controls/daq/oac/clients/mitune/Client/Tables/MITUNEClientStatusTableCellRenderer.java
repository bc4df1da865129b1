/*
 * Builds a new component for each cell, picked by the value's type. A Boolean is shown as a
 * disabled checkbox held at the left of a panel, a Number as a label whose format depends on its
 * class, and any other value as a label with its toString text. The public entry point casts the
 * table and delegates to the private overload. Each branch sets selection or normal foreground and
 * background colours depending on isSelected.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * This class is used to render the data in MITUNEClientTables.
 */
class MITUNEClientStatusTableCellRenderer extends JComponent implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * This method is used to render the data in MITUNEClientEventTables.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cast needs a MITUNEClientEventTable or a subclass of it, and any other JTable throws
        // ClassCastException here.
        return getTableCellRendererComponent((MITUNEClientEventTable)table, value, isSelected, hasFocus, row, column);
    }
    
    /**
     * This method is used to render the data in MITUNEClientEventTables.
     */
    private Component getTableCellRendererComponent(MITUNEClientEventTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Null matches none of the instanceof tests and ends in the last branch with an empty
        // label.
        if(value instanceof Boolean) {
            JCheckBox checkbox = new JCheckBox();
            // The state comes from the model cell at row and column, not from value.
            checkbox.setSelected((Boolean)table.getModel().getValueAt(row, column));
            checkbox.setBackground(table.getBackground());
            // Disabled, so the checkbox is drawn in its disabled look.
            checkbox.setEnabled(false);
            checkbox.setMargin(new Insets(0, 0, 0 , 0));

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout(0,0));
            // The 5-pixel left inset matches the labels in the other branches.
            panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            panel.setBackground(table.getBackground());
            panel.add(checkbox, BorderLayout.WEST);
            
            if (isSelected) {
                panel.setForeground(table.getSelectionForeground());
                panel.setBackground(table.getSelectionBackground());
                checkbox.setForeground(table.getSelectionForeground());
                checkbox.setBackground(table.getSelectionBackground());
            }
            else {
                panel.setForeground(table.getForeground());
                panel.setBackground(table.getBackground());
                checkbox.setForeground(table.getForeground());
                checkbox.setBackground(table.getBackground());
            }
            return panel;
        }
        else if(value instanceof Number) {
            JLabel label = new JLabel();
            // Opaque is needed for the background colour to be painted, since a JLabel is not
            // opaque by default.
            label.setOpaque(true);
            label.setFont(table.getFont());
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            if (value != null) {
                if(value instanceof Integer) {
                    // An Integer is shown in upper-case hex, so 4096 becomes 1000.
                    label.setText(String.format("%X", value));
                }
                else if(value instanceof Long) {
                    // A Long is shown in decimal, so 4096 stays 4096.
                    label.setText(String.format("%d", value));
                }
                else {
                    // Other numbers get two decimals, so 0.125 becomes 0.13.
                    label.setText(String.format("%.2f", value));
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
            if (value != null) {
                // Non-numeric values such as a String show their toString text.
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
