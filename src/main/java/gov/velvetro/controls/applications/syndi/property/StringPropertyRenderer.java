package gov.velvetro.controls.applications.syndi.property;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a property value as its text; no value shows as an empty cell.
 */
@SuppressWarnings("serial")
public class StringPropertyRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		return super.getTableCellRendererComponent(table, (value == null) ? "" : value.toString(),
				isSelected, hasFocus, row, column);
	}
}
