/*
 * Draws every header cell of a table with one shared, centered label, so its colors and font come
 * from whatever DataTheme was last passed to applyTheme, and only the text changes per call.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.themes.DataTheme;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Column header of the data table in the theme's header colors; columns the theme hides show
 * no title.
 */
public class HeaderRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	private DataTheme theme;

	public HeaderRenderer(DataTheme theme)
	{
		super("", SwingConstants.CENTER);
		// A JLabel is transparent by default, so the theme's header background would not be
		// painted without this.
		setOpaque(true);
		setBorder(BorderFactory.createEmptyBorder(CellBorder.IV, CellBorder.IH, CellBorder.IV, CellBorder.IH));
		applyTheme(theme);
	}

	public void applyTheme(DataTheme theme)
	{
		this.theme = theme;
		setBackground(theme.getHeaderBackground());
		setForeground(theme.getTitleColor());
		setFont(theme.getColumnFont());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		// The theme is asked about the model column, so a column keeps its hidden or visible title
		// even after the user drags it to another position.
		int modelColumn = table.convertColumnIndexToModel(column);
		setText(value != null && theme.isHeaderVisible(modelColumn) ? value.toString() : "");
		return this;
	}
}
