package gov.velvetro.controls.applications.autotune.tables;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Column header of the sortable autotune tables: the column name, with an arrow on the column the
 * model is sorted by (up for increasing). Repaint the header after a sort to update the arrows.
 */
public class SortHeaderRenderer extends DefaultTableCellRenderer {
	static final long serialVersionUID = 1L;

	/**
	 * What the renderer needs to know of its model.
	 */
	public interface Sorted {
		int getSortColumn();
		boolean isSortIncreasing();
	}

	private final Sorted model;

	public SortHeaderRenderer(Sorted model) {
		this.model = model;
		setHorizontalAlignment(CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		final JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		final int modelColumn = table == null ? column : table.convertColumnIndexToModel(column);
		if (modelColumn == model.getSortColumn())
			setText(value + (model.isSortIncreasing() ? " \u25B2" : " \u25BC"));
		setBorder(javax.swing.UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
