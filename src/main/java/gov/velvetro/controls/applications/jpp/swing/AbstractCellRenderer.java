package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.themes.DataTheme;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Base of the data table's cell renderers: a label themed by a DataTheme, with the selection
 * border. Each cell gets its column's color (or the comment color for whole-row comments, column
 * -1) and the update background while a setting of that cell is pending; subclasses then set the
 * value in setupComponent.
 */
public abstract class AbstractCellRenderer extends JLabel implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	/* Current theme.		*/

	protected DataTheme theme;

	/* Selection border.		*/

	protected CellBorder cellBorder = new CellBorder();

	public AbstractCellRenderer(DataTheme theme)
	{
		super();
		setBorder(cellBorder);
		applyTheme(theme);
	}

	/* Apply new theme.		*/

	public void applyTheme(DataTheme theme)
	{
		this.theme = theme;
		cellBorder.setTheme(theme);
		setFont(theme.getColumnFont());
		setBackground(theme.getBackground());
		setOpaque(false);
	}

	/* Horizontal alignment of a column's values: numbers right, flags centered, text left.	*/

	public static int getAlignment(Class<?> valueClass)
	{
		if (valueClass != null && Number.class.isAssignableFrom(valueClass))
			return SwingConstants.RIGHT;
		if (valueClass == Boolean.class)
			return SwingConstants.CENTER;
		return SwingConstants.LEFT;
	}

	/* Set up the value of one cell.	*/

	protected abstract void setupComponent(DataTable table, Object value, int row, int column);

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int column)
	{
		cellBorder.setType(hasFocus, isSelected);
		if (column >= 0)
		{
			int modelColumn = table.convertColumnIndexToModel(column);
			setHorizontalAlignment(getAlignment(table.getColumnClass(column)));
			setForeground(theme.getColumnColor(modelColumn));
			boolean update = (table.getModel() instanceof DataTableModel)
				&& ((DataTableModel)table.getModel()).isUpdate(row, modelColumn);
			setBackground(update ? theme.getUpdateBackground() : theme.getBackground());
			setOpaque(update);
		}
		setupComponent((DataTable)table, value, row, column);
		return this;
	}
}
