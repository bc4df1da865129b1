/*
 * Paints each list or combo-box cell by reconfiguring and returning one shared label: white
 * background with the list's text color, or the list's selection colors, Arial 12 text from
 * toString, and a 5-pixel left inset.
 */
package gov.velvetro.controls.applications.DALE;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class DALEGenericCellRenderer extends JLabel implements ListCellRenderer {
	private static final long serialVersionUID = 1L;

	public DALEGenericCellRenderer() {
		// Labels are transparent by default, and without this the per-cell background would not
		// paint.
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// A null value leaves the label as the previous cell configured it.
		if (value != null) {
			setBackground(Color.WHITE);
			setForeground(list.getForeground());

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}

			setFont(new Font("Arial", Font.PLAIN, 12));
			setText(value.toString());
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		}

		return this;
	}
}
