/*
 * Paints a table header cell as a centered, opaque label with white text on red, using the
 * header's font when the table has a header.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Column header renderer for a column whose circuit is quenched: white text on red, so the quench stands out.
 */
public class QuenchedHeaderRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public QuenchedHeaderRenderer()
	{
		// A JLabel is not opaque by default, so without this the red background would not be
		// painted.
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		// Only the font copied here lasts, because the colors are replaced just below.
		if (table != null && table.getTableHeader() != null)
		{
			setFont(table.getTableHeader().getFont());
			setBackground(table.getTableHeader().getBackground());
			setForeground(table.getTableHeader().getForeground());
		}
		setBackground(Color.red);
		setForeground(Color.white);
		setText(value == null ? "" : value.toString());
		// The same label paints every header cell, so each call sets its colors and text again.
		return this;
	}
}
