package gov.velvetro.controls.applications.autotune.tables;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Renders matrix headers (the column headers and the row names of column 0) in the table header's
 * colors and bold font.
 */
public class RowHeaderRenderer extends Renderer.Center
	{
	static final long serialVersionUID = 1L;

	public RowHeaderRenderer(int fontAdjust)
		{
		super(null, fontAdjust);
		}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
		{
		Component renderer = super.getTableCellRendererComponent(table, value, false, false, row, column);
		setForeground(UIManager.getColor("TableHeader.foreground"));
		setBackground(UIManager.getColor("TableHeader.background"));
		setFont(adjustFont(UIManager.getFont("Table.boldFont")));
		return renderer;
		}
	}
