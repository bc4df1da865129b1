/*
 * Draws a JTable cell by building a new centered component from the cell's value on every call.
 * String and Integer values become a 12-point Arial label, Boolean values a checkbox, and Date
 * values a label formatted with Constants.DATE_FORMAT_FINE. Selected cells take the table's
 * selection background, and other cells take its normal background.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.Component;
import java.awt.Font;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class BOSTableCellRenderer extends JComponent implements TableCellRenderer {
	/**
	 * When true, String and Integer cells show one asterisk per character instead of their text.
	 * It starts false.
	 */
	private boolean isPassWord;
	
	public BOSTableCellRenderer() {
		super();
		this.isPassWord = false;
	}//constructor ends
	
	/**
	 * Reads the cell through table.getValueAt(row, column) rather than through the value argument.
	 * Any other type, including null, falls through to the final return of null.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label;
		if(table.getValueAt(row, column) instanceof String || table.getValueAt(row, column) instanceof Integer) {			
			label = new JLabel();
			label.setOpaque(true);
			label.setFont(new Font("Arial", Font.PLAIN, 12));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			// Example: an Integer 4821 has a four-character string form, so the label shows ****.
			if(isPassWord) {
				StringBuffer b = new StringBuffer();
				for(int i = 0; i < table.getValueAt(row, column).toString().length(); i++) {
					b.append("*");
				}//for ends
				label.setText(b.toString());
			}
			else {
				label.setText(table.getValueAt(row, column).toString());
			}//else ends
			if(isSelected) {
				label.setBackground(table.getSelectionBackground());
			}
			else {
				label.setBackground(table.getBackground());
			}//else ends
			return label;
		}//if ends
		else if(table.getValueAt(row, column) instanceof Boolean) {			
			JCheckBox checkBox = new JCheckBox();
			checkBox.setSelected((Boolean)table.getValueAt(row, column));
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			if(isSelected) {
				checkBox.setBackground(table.getSelectionBackground());
			}
			else {
				checkBox.setBackground(table.getBackground());
			}//else ends
			return checkBox;		
		}//else if ends
		else if(table.getValueAt(row, column) instanceof Date) {			
			label = new JLabel();
			label.setOpaque(true);
			label.setFont(new Font("Arial", Font.PLAIN, 12));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setText(Constants.DATE_FORMAT_FINE.format((Date)table.getValueAt(row, column)));
			if(isSelected) {
				label.setBackground(table.getSelectionBackground());
			}
			else {
				label.setBackground(table.getBackground());
			}//else ends
			return label;		
		}//else if ends		
		return null;			
	}//getTableCellRendererComponent ends
	
	/**
	 * Turns masking on for every String or Integer cell this renderer draws afterwards.
	 */
	public void setPassWordCell(Boolean passWord) {
		isPassWord = true;
	}//setPassWordCell ends
}//BOSTableCellRenderer ends
