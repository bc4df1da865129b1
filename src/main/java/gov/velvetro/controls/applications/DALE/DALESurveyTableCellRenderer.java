/*
 * Renders each cell of DALESurveyTable as a new Swing component, chosen by the runtime class of
 * the value read back from the table. Dates become a label with zero-padded year-month-day and
 * 24-hour time, Booleans a disabled checkbox inside a left-padded panel, Integers a plain decimal
 * label, other Numbers a label with two decimals, and anything else, including null, its toString
 * text. Each branch then copies either the table's selection colors or its normal colors,
 * depending on isSelected.
 */
package gov.velvetro.controls.applications.DALE;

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
 * Cell renderer
 */
class DALESurveyTableCellRenderer extends JComponent implements TableCellRenderer {

	private static final long	serialVersionUID	= 1L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.
	 * swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The cast means this renderer can only be installed on a DALESurveyTable; any other
		// JTable causes a ClassCastException here.
		return getTableCellRendererComponent((DALESurveyTable) table, value, isSelected, hasFocus,
				row, column);
	}

	/*
	 * Return a component showing the cell value
	 */
	private Component getTableCellRendererComponent(DALESurveyTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// The cell is read again from the table in view coordinates instead of using value. Row
		// and column are also view indices, so the rows still match when the row sorter has
		// reordered them.
		Object obj = table.getValueAt(row, column);
		if (obj instanceof Date) {
			// Label showing the formatted date
			JLabel label = new JLabel();
			// JLabel is not opaque by default, so without this the selection background would not
			// be painted.
			label.setOpaque(true);
			label.setFont(table.getFont());
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

			label.setText(String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", (Date) obj));

			// Set selected colors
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
		else if (obj instanceof Boolean) {
			// Handle boolean column
			JCheckBox check = new JCheckBox();
			// Unboxing cannot fail here, because the instanceof check has already ruled out null.
			check.setSelected((Boolean) obj);
			check.setBackground(table.getBackground());
			// The checkbox is disabled so that it only displays the value; clicks on it do not
			// change the cell.
			check.setEnabled(false);
			check.setMargin(new Insets(0, 0, 0, 0));

			// Create panel and add checkbox
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout(0, 0));
			panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
			panel.setBackground(table.getBackground());
			panel.add(check, BorderLayout.WEST);

			// Set selected colors
			if (isSelected) {
				panel.setForeground(table.getSelectionForeground());
				panel.setBackground(table.getSelectionBackground());

				check.setForeground(table.getSelectionForeground());
				check.setBackground(table.getSelectionBackground());
			}
			else {
				panel.setForeground(table.getForeground());
				panel.setBackground(table.getBackground());

				check.setForeground(table.getForeground());
				check.setBackground(table.getBackground());
			}

			return panel;
		}
		else if (obj instanceof Number) {
			// Label showing the formatted number
			JLabel label = new JLabel();
			label.setOpaque(true);
			label.setFont(table.getFont());
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

			if (obj != null) {
				if (obj instanceof Integer) {
					// An Integer of 42 is shown as "42".
					label.setText(String.format("%d", obj));
				}
				else {
					// A Double of 3.14159 is shown as "3.14". The decimal separator follows the
					// default locale because no Locale is given.
					label.setText(String.format("%.2f", obj));
				}
			}

			// Set selected colors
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
			// Label showing the value as text
			JLabel label = new JLabel();
			label.setOpaque(true);
			label.setFont(table.getFont());
			label.setHorizontalAlignment(SwingConstants.LEFT);
			label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

			// A null cell keeps an empty label, so it still paints the row's background color.
			if (obj != null) {
				label.setText(obj.toString());
			}

			// Set selected colors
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
