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

/**
 * Builds a new component on every call rather than reusing one stamp. The table it renders for
 * must be a MITUNEClientEventTable.
 */
class MITUNEClientEventTableCellRenderer extends JComponent implements 
	TableCellRenderer
{
	/**
	 * Needed per superclass java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(
			final JTable table, final Object value, 
			final boolean isSelected, final boolean hasFocus, 
			final int row, final int column)
	{
		// The cast throws ClassCastException for any other JTable. The narrower static type
		// selects the private overload rather than recursing into this method.
		return this.getTableCellRendererComponent(
				(MITUNEClientEventTable)table, value, isSelected, hasFocus,
				row, column);
	}
	
	/**
	 * Gets the table cell renderer component.
	 * 
	 * @param table the parent MITUNEClientEventTable object
	 * @param value the object value
	 * @param isSelected <code>true</code> if the cell is selected; otherwise, <code>false</code>.
	 * @param hasFocus <code>true</code> if the cell has focus; otherwise, <code>false</code>.
	 * @param row the row index of the cell
	 * @param column the column index of the cell
	 * @return the Component to render
	 */	
	private Component getTableCellRendererComponent(
			final MITUNEClientEventTable table, final Object value, 
			final boolean isSelected, final boolean hasFocus, 
			final int row, final int column)
	{
		if (value instanceof Boolean)
		{
			// A disabled checkbox shows the value without looking editable.
			final JCheckBox checkBox = new JCheckBox();
			checkBox.setSelected(
					((Boolean)table.getModel().getValueAt(row, column)).booleanValue());
			checkBox.setBackground(table.getBackground());
			checkBox.setEnabled(false);
			checkBox.setMargin(new Insets(0, 0, 0, 0));
			final JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 0));
			// The 5-pixel left inset matches the label borders below, so all cell kinds line up.
			panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			panel.setBackground(table.getBackground());
			panel.add(checkBox, BorderLayout.WEST);

			if (isSelected)
			{
				panel.setForeground(table.getSelectionForeground());
				panel.setBackground(table.getSelectionBackground());
				checkBox.setForeground(table.getSelectionForeground());
				checkBox.setBackground(table.getSelectionBackground());
			}
			else
			{
				panel.setForeground(table.getForeground());
				panel.setBackground(table.getBackground());
				checkBox.setForeground(table.getForeground());
				checkBox.setBackground(table.getBackground());				
			}
			
			return panel;
		}
		else if (value instanceof Number)
		{
			final JLabel label = new JLabel();
			// JLabel is transparent by default; opacity is needed for the selection background to
			// be painted.
			label.setOpaque(true);
			label.setFont(table.getFont());
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

			if (null != value)
			{
				/*
				 * Set the text value differently based on the type
				 */
				if (value instanceof Integer) 
				{
					// Integers are shown in upper-case hex with no prefix, e.g. 255 shows as "FF".
					label.setText(String.format("%X", value));
				}
				else if (value instanceof Long) 
				{
					// Longs are shown as plain decimals. Other numbers get two decimals, e.g.
					// 3.14159 shows as "3.14".
					label.setText(String.format("%d", value));
				}
				else
					label.setText(String.format("%.2f", value));
			}

			if (isSelected)
			{
				label.setForeground(table.getSelectionForeground());
				label.setBackground(table.getSelectionBackground());
			}
			else
			{
				label.setForeground(table.getForeground());
				label.setBackground(table.getBackground());
			} 

			return label;
			
		}
		else
		{
			final JLabel label = new JLabel();
			label.setOpaque(true);
			label.setFont(table.getFont());
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

			if (null != value)
				label.setText(value.toString());

			if (isSelected)
			{
				label.setForeground(table.getSelectionForeground());
				label.setBackground(table.getSelectionBackground());
			}
			else
			{
				label.setForeground(table.getForeground());
				label.setBackground(table.getBackground());
			}
	
			return label;			
		}
	}
}
