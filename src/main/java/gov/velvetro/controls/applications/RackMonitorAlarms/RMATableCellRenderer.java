/*
 * Builds the component that draws each cell of an RMATable, choosing a look from the cell's value
 * and its column. The public renderer method casts the table and hands off to a private overload.
 * That overload tests the value in a fixed order: a Date becomes a timestamp label, a Boolean a
 * disabled check box, a cell in a column named Value a hex or decimal number, any other Number a
 * hex or decimal label, and anything else its text. Every branch then applies either the table's
 * selection colours or its normal colours.
 */
package gov.velvetro.controls.applications.RackMonitorAlarms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Extending JComponent only supplies a type here; each call returns a newly built label or panel,
 * never this object.
 */
class RMATableCellRenderer extends JComponent implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// Only an RMATable can be rendered; any other table fails the cast.
		return getTableCellRendererComponent((RMATable) table, value, isSelected, hasFocus, row, col);
	}

	/**
	 * Row and col are view indices, so JTable's getValueAt and getColumnName follow the table's
	 * sorting and column order.
	 */
	private Component getTableCellRendererComponent(RMATable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// The value is read again through the table and the passed value is not used.
		Object object = table.getValueAt(row, col);

		// The order of tests matters: a Date or a Boolean is caught before the column name is
		// checked, so such a value in the Value column keeps its own look.
		if(object instanceof Date) {
			// A new component is built for each cell, so no state carries over between cells.
			JLabel rendererComponent = new JLabel();
			rendererComponent.setOpaque(true);
			rendererComponent.setFont(table.getFont());
			rendererComponent.setHorizontalAlignment(SwingConstants.LEFT);
			rendererComponent.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			// The date shows as year-month-day hours:minutes:seconds.milliseconds, with each field
			// zero padded.
			rendererComponent.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL", (Date)object));
			
			// Selected cells take the table's selection colours so they match the highlight of the
			// rest of the selected row.
			if(isSelected) {
				rendererComponent.setForeground(table.getSelectionForeground());
				rendererComponent.setBackground(table.getSelectionBackground());
			}
			else {
				rendererComponent.setForeground(table.getForeground());
				rendererComponent.setBackground(table.getBackground());
			}
			
			return rendererComponent;
		}
		else if(object instanceof Boolean) {
			// The check box is disabled so it only shows the flag and cannot be clicked, and it
			// sits at the west edge of the panel so it lines up at the left of the cell.
			JCheckBox toggleButton = new JCheckBox();
			toggleButton.setSelected((Boolean) object);
			toggleButton.setBackground(table.getBackground());
			toggleButton.setEnabled(false);
			toggleButton.setMargin(new Insets(0, 0, 0, 0));
			
			JPanel rendererComponent = new JPanel();
			rendererComponent.setLayout(new BorderLayout(0, 0));
			rendererComponent.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			// The backgrounds set here are replaced below by either the selected or the unselected
			// colours.
			rendererComponent.setBackground(table.getBackground());
			rendererComponent.add(toggleButton, BorderLayout.WEST);

			if(isSelected) {
				rendererComponent.setForeground(table.getSelectionForeground());
				rendererComponent.setBackground(table.getSelectionBackground());
				
				toggleButton.setForeground(table.getSelectionForeground());
				toggleButton.setBackground(table.getSelectionBackground());
			}
			else {
				rendererComponent.setForeground(table.getForeground());
				rendererComponent.setBackground(table.getBackground());

				toggleButton.setForeground(table.getForeground());
				toggleButton.setBackground(table.getBackground());
			}
			
			return rendererComponent;
		}
		else if(table.getColumnName(col).equalsIgnoreCase("Value")) {
			JLabel rendererComponent = new JLabel();
			rendererComponent.setOpaque(true);
			rendererComponent.setFont(table.getFont());
			rendererComponent.setHorizontalAlignment(SwingConstants.LEFT);
			rendererComponent.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			
			// A null value leaves the label empty, but it is still opaque and coloured like its
			// row.
			if(object != null) {
				// When the next column says HEX in any case, the value must be a Double. Its
				// integer part is shown as at least four uppercase hex digits, so 255.0 becomes
				// 00FF.
				if (table.getValueAt(row, col+1) != null && table.getValueAt(row, col+1).toString().equalsIgnoreCase("HEX")){
					rendererComponent.setText(String.format("%04X", ((Double)object).intValue()));
				}else{
					// Otherwise the value has three decimals, so 1.5 becomes 1.500.
					rendererComponent.setText(String.format("%.3f", object));
				}
			}
			
			if(isSelected) {
				rendererComponent.setForeground(table.getSelectionForeground());
				rendererComponent.setBackground(table.getSelectionBackground());
			}
			else {
				rendererComponent.setForeground(table.getForeground());
				rendererComponent.setBackground(table.getBackground());
			}
			
			return rendererComponent;
		}
		else if(object instanceof Number) {
			JLabel rendererComponent = new JLabel();
			rendererComponent.setOpaque(true);
			rendererComponent.setFont(table.getFont());
			rendererComponent.setHorizontalAlignment(SwingConstants.LEFT);
			rendererComponent.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			
			if(object != null) {
				// Integers are shown as hex, so 10 becomes 000A; other numbers get three decimals.
				if(object instanceof Integer){
					rendererComponent.setText(String.format("%04X", object));
				}else{
					rendererComponent.setText(String.format("%.3f", object));
				}
			}
			
			if(isSelected) {
				rendererComponent.setForeground(table.getSelectionForeground());
				rendererComponent.setBackground(table.getSelectionBackground());
			}
			else {
				rendererComponent.setForeground(table.getForeground());
				rendererComponent.setBackground(table.getBackground());
			}
			
			return rendererComponent;
		}
		else {
			// Strings and any other type show their toString text, and a null value shows an empty
			// cell.
			JLabel rendererComponent = new JLabel();
			rendererComponent.setOpaque(true);
			rendererComponent.setFont(table.getFont());
			rendererComponent.setHorizontalAlignment(SwingConstants.LEFT);
			rendererComponent.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			
			if(object != null) {
				rendererComponent.setText(object.toString());
			}
			
			if(isSelected) {
				rendererComponent.setForeground(table.getSelectionForeground());
				rendererComponent.setBackground(table.getSelectionBackground());
			}
			else {
				rendererComponent.setForeground(table.getForeground());
				rendererComponent.setBackground(table.getBackground());
			}
			
			return rendererComponent;
		}
	}
}
