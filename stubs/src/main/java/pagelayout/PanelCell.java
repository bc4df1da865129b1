/*
 * Stand-in for pagelayout.PanelCell of the PageLayout layout manager (not served by any registry).
 * A panel placed as one cell; the given cells are laid out inside the panel (within its border).
 */
package pagelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;

public class PanelCell extends Cell {
	private final JPanel panel;
	private final Cell contents;

	public PanelCell(JPanel panel, Column contents) {
		this.panel = panel;
		this.contents = contents;
	}

	Dimension preferredSize() {
		Dimension d = contents.preferredSize();
		Insets in = panel.getInsets();
		return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
	}

	void place(int x, int y, int width, int height) {
		panel.setBounds(x, y, width, height);
		panel.validate();
	}

	void addTo(Container container) {
		panel.removeAll();
		contents.addTo(panel);
		panel.setLayout(new Layout(contents));
		container.add(panel);
	}

	Cell find(Component component) {
		return component == panel ? this : contents.find(component);
	}
}
