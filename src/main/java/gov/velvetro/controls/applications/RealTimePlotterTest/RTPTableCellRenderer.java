/*
 * Renders each table cell according to the runtime type of the model value at that position. Text
 * is shown in upper case, numbers as centred labels, booleans as check boxes, dates as empty
 * labels and colours as bordered swatches; any other type gets null. A new component is built on
 * every call. The value is re-read through getValueAt in every case except the colour swatch,
 * which uses the passed value.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class RTPTableCellRenderer extends JComponent implements TableCellRenderer {

	private JTable table;
	private Boolean isSelected;

	/**
	 * Each border is built once, from the table colours and the colour of the first swatch drawn
	 * in that selection state, and is then reused for every later swatch in that state.
	 */
	Border unselectedBorder = null;
	Border selectedBorder = null;

	@Override
	public Component getTableCellRendererComponent(JTable renderTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {    

		table = renderTable;
		this.isSelected = isSelected; 

		if (renderTable.getValueAt(row, column) instanceof String) {
			JLabel jlabel = new JLabel();
			jlabel.setOpaque(false);
			jlabel.setFont(Constants.FONT_PLAIN);
			jlabel.setHorizontalAlignment(SwingConstants.CENTER);
			// Semicolons become colons after upper-casing, so "a;b" shows as "A:B".
			jlabel.setText(renderTable.getValueAt(row, column).toString().toUpperCase().replace(";", ":"));

			return jlabel;

		} else if ((renderTable.getValueAt(row, column) instanceof Integer) || (renderTable.getValueAt(row, column) instanceof Double)) {
			JLabel jlabel = new JLabel();
			jlabel.setOpaque(false);
			jlabel.setFont(Constants.FONT_PLAIN);
			jlabel.setHorizontalAlignment(SwingConstants.CENTER);
			jlabel.setText(renderTable.getValueAt(row, column).toString());

			return jlabel;

		} else if (renderTable.getValueAt(row, column) instanceof Boolean) {

			JCheckBox checkBox = new JCheckBox();
			checkBox.setSelected((Boolean) renderTable.getValueAt(row, column));
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			checkBox.setBackground(Constants.COLOR_PRIMARY);
			return checkBox;

		} else if (renderTable.getValueAt(row, column) instanceof Date) {

			JLabel jLabel = new JLabel();
			jLabel.setOpaque(false);
			jLabel.setFont(Constants.FONT_PLAIN);
			jLabel.setHorizontalAlignment(SwingConstants.CENTER);
			// Date cells get a label with no text.
			return jLabel;

		} else if (renderTable.getValueAt(row, column) instanceof Color) {
			JLabel colorIcon = new JLabel();
			colorIcon.setBackground((Color) value);
			colorIcon.setOpaque(true);

			if (isSelected) {
				if (selectedBorder == null) {
					// A 5-pixel margin in the table's selection background surrounds a 1-pixel
					// line one shade darker than the swatch.
					selectedBorder = BorderFactory.createCompoundBorder(
							BorderFactory.createMatteBorder(5, 5, 5, 5, renderTable.getSelectionBackground()),
							BorderFactory.createLineBorder(((Color) value).darker()));
				}
				colorIcon.setBorder(selectedBorder);
			} else {
				if (unselectedBorder == null) {
					unselectedBorder = BorderFactory.createCompoundBorder(
							BorderFactory.createMatteBorder(5, 5, 5, 5, renderTable.getBackground()),
							BorderFactory.createLineBorder(((Color) value).darker()));
				}
				colorIcon.setBorder(unselectedBorder);
			}

			return colorIcon;

		} else {

			// Null values also end up here, so such cells get no component.
			return null;
		}
	}
}
