/*
 * Renders table cells by value type, building a new centered component on each call. Strings and
 * Integers become labels, Booleans become check boxes, and Dates become labels formatted with
 * OSConstants.DATE_FORMAT_LARGE. Each is shaded with the table's selection or normal background.
 * Calling setPassWordCell switches text cells to a mask, and any other value type yields null.
 */
package gov.velvetro.controls.applications.OperationsScopes;

import java.awt.Component;
import java.awt.Font;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class OSTableCellRenderer extends JComponent implements TableCellRenderer
{
	private boolean isPassWord = false;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
												   boolean isSelected,
												   boolean hasFocus,
												   int row, int column)
	{
		// The value is read again from the table at the view row and column rather than taken from
		// the value argument.
		if (table.getValueAt(row, column) instanceof String || table.getValueAt(row, column) instanceof Integer){
			JLabel myLabel = new JLabel();
			myLabel.setOpaque(true);
			myLabel.setFont(new Font("Arial", Font.PLAIN, 12));
			myLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// The mask has one asterisk per character of the value's text, so "secret" shows six
			// asterisks and the Integer 1234 shows four.
			if (isPassWord == true){
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < table.getValueAt(row, column).toString().length(); i++){
					buffer.append("*");
				}
				myLabel.setText(buffer.toString());
			}
			else myLabel.setText(table.getValueAt(row, column).toString());
			if (isSelected) myLabel.setBackground(table.getSelectionBackground());
			else            myLabel.setBackground(table.getBackground());
			return myLabel;
		}
		else if (table.getValueAt(row, column) instanceof Boolean){
			JCheckBox check = new JCheckBox();
			check.setSelected((boolean) table.getValueAt(row, column));
			check.setHorizontalAlignment(SwingConstants.CENTER);
			if (isSelected) check.setBackground(table.getSelectionBackground());
			else            check.setBackground(table.getBackground());
			return check;
		}
		else if (table.getValueAt(row, column) instanceof Date){
			JLabel myLabel = new JLabel();
			myLabel.setOpaque(true);
			myLabel.setFont(new Font("Arial", Font.PLAIN, 12));
			myLabel.setHorizontalAlignment(SwingConstants.CENTER);
			myLabel.setText(OSConstants.DATE_FORMAT_LARGE.format(((Date) table.getValueAt(row, column))));
			if (isSelected) myLabel.setBackground(table.getSelectionBackground());
			else            myLabel.setBackground(table.getBackground());
			return myLabel;
		}
		return null;

	}

	public void setPassWordCell(Boolean isPassWord)
	{
		// Passing null turns masking off, because Boolean.TRUE.equals(null) is false.
		this.isPassWord = Boolean.TRUE.equals(isPassWord);
	}

}
