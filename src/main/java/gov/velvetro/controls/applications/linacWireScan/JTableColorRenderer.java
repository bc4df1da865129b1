/*
 * Renders a Color table cell by filling its own background with the cell's colour, and gives each
 * non-null colour an RGB tooltip.
 */
package gov.velvetro.controls.applications.linacWireScan;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Color cell as a filled swatch; with isBordered the swatch gets a border in the table's
 * background (or selection) colour.
 */
public class JTableColorRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Both borders are built on first use and then cached, so later changes to the table's
	 * background or selection colour do not reach them.
	 */
	Border unselectedBorder = null;
	Border selectedBorder = null;
	boolean isBordered = true;

	public JTableColorRenderer(boolean isBordered) {
		this.isBordered = isBordered;
		setOpaque(true); // the background is the swatch
	}

	public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus,
			int row, int column) {
		Color newColor = (Color) color;
		setBackground(newColor);
		// When isBordered is false, no border is set here.
		if (isBordered) {
			if (isSelected) {
				// Insets of 2 pixels top and bottom and 5 left and right leave a smaller swatch
				// inside the cell.
				if (selectedBorder == null)
					selectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground());
				setBorder(selectedBorder);
			} else {
				if (unselectedBorder == null)
					unselectedBorder = BorderFactory.createMatteBorder(2, 5, 2, 5, table.getBackground());
				setBorder(unselectedBorder);
			}
		}
		// A null colour sets no tooltip text here.
		if (newColor != null)
			setToolTipText("RGB value: " + newColor.getRed() + ", " + newColor.getGreen() + ", " + newColor.getBlue());
		return this;
	}
}
