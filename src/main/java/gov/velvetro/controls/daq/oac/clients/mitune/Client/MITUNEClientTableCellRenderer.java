/*
 * Draws each cell of a MITUNEClientTable as a newly built component chosen by the value's type. A
 * Boolean becomes a disabled check box in a padded panel. A Number becomes text in decimal, hex or
 * two decimals, and anything else shows its toString text. Every branch uses a five-pixel left
 * inset and takes the table's selection colours when the row is selected, or its normal colours
 * otherwise.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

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

class MITUNEClientTableCellRenderer extends JComponent implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	
	public MITUNEClientTableCellRenderer() {
		
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Any table other than a MITUNEClientTable throws ClassCastException here.
		return getTableCellRendererComponent((MITUNEClientTable)table, value, isSelected, hasFocus, row, column);
	}
	
	private Component getTableCellRendererComponent(MITUNEClientTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof Boolean) {
			JCheckBox checkBox = new JCheckBox();
			// The checked state is read from the model at row and column rather than from value.
			// The box is disabled, so it only shows the state and takes no clicks.
			checkBox.setSelected((boolean)table.getModel().getValueAt(row, column));
			checkBox.setBackground(table.getBackground());
			checkBox.setEnabled(false);
			checkBox.setMargin(new Insets(0, 0, 0, 0));
			
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 0));
			// The empty border and the WEST placement keep the box at the left edge, lined up with
			// the text cells' five-pixel inset.
			panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	        panel.setBackground(table.getBackground());
	        panel.add(checkBox, BorderLayout.WEST);
	        
	        if (isSelected) {
	        	panel.setForeground(table.getSelectionForeground());
	        	panel.setBackground(table.getSelectionBackground());
	        	checkBox.setForeground(table.getSelectionForeground());
	        	checkBox.setBackground(table.getSelectionBackground());
	        	
	        } else {
	        	panel.setForeground(table.getForeground());
	        	panel.setBackground(table.getBackground());
	        	checkBox.setForeground(table.getForeground());
	        	checkBox.setBackground(table.getBackground());
	        }
	        
	        return panel;
			
		} else if (value instanceof Number) {
			
			JLabel label = new JLabel();
			label.setOpaque(true);
            label.setFont(table.getFont());
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
            
	        if (value != null) {
	        	// Integers print as uppercase hex in every column but 0, so 26 shows as 1A
	        	// elsewhere but 26 in column 0. The table turns off column reordering, so this
	        	// index matches the model's layout.
	        	if ((value instanceof Integer) && (column != 0)) {
	        		label.setText(String.format("%X", ((Number)value)));
	        	} else if ((value instanceof Long) || (value instanceof Integer)) {
	        		label.setText(String.format("%d", ((Number)value)));
	        	} else {
	        		// Any other number prints with two decimals, so 3.14159 shows as 3.14.
	        		label.setText(String.format("%.2f", ((Number)value)));
	        	}
	        }
	        
	        if (isSelected) {
	        	label.setForeground(table.getSelectionForeground());
	        	label.setBackground(table.getSelectionBackground());
	        	
	        } else {
	        	label.setForeground(table.getForeground());
	        	label.setBackground(table.getBackground());
	        }
	        
	        return label;
			
		} else {
	        JLabel label = new JLabel();
	        label.setOpaque(true);
	        label.setFont(table.getFont());
	        label.setHorizontalAlignment(SwingConstants.LEFT);
	        label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
	        
	        // A null value leaves the label blank but still painted in the row's colours, because
	        // the label is opaque.
	        if (value != null) {
	        	label.setText(value.toString());
	        }
	        
	        if (isSelected) {
	        	label.setForeground(table.getSelectionForeground());
	        	label.setBackground(table.getSelectionBackground());
	        	
	        } else {
	        	label.setForeground(table.getForeground());
	        	label.setBackground(table.getBackground());
	        }
	        
	        return label;
		}
	}
}
