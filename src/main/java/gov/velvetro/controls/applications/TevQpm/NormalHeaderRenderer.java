/*
 * Draws a table column header as one reused, centered label carrying the header's border, font and
 * colors.
 */
package gov.velvetro.controls.applications.TevQpm;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Column header renderer for a column whose circuit is not quenched: the plain header look.
 */
public class NormalHeaderRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public NormalHeaderRenderer()
	{
		// Without opacity the header background set in the renderer call would not be painted.
		setOpaque(true);
		setHorizontalAlignment(JLabel.CENTER);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		// With no table or header, the label keeps the font and colors from its last call.
		if (table != null && table.getTableHeader() != null)
		{
			setFont(table.getTableHeader().getFont());
			setBackground(table.getTableHeader().getBackground());
			setForeground(table.getTableHeader().getForeground());
		}
		setText(value == null ? "" : value.toString());
		return this;
	}
}
