/*
 * Stand-in for cern.jdve.utils.ToolBarButton of the JDVE charting library (not served by any registry).
 * A tool bar button that shows a popup menu on right click.
 */
package cern.jdve.utils;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ToolBarButton extends JPanel {
	private static final long serialVersionUID = 1L;

	public ToolBarButton(final AbstractButton button, final JPopupMenu popup) {
		super(new BorderLayout());
		add(button, BorderLayout.CENTER);
		if (popup != null)
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
						popup.show(button, e.getX(), e.getY());
				}
			});
	}
}
