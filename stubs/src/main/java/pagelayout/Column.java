/*
 * Stand-in for pagelayout.Column of the PageLayout layout manager (not served by any registry).
 * Cells stacked from top to bottom, each as wide as the column; extra height goes to the cells
 * that may grow.
 */
package pagelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;

public class Column extends Cell {
	private final List<Cell> cells;

	Column(List<Cell> cells) {
		this.cells = cells;
	}

	Dimension preferredSize() {
		int w = 0, h = 0;
		for (Cell c : cells) {
			Dimension d = c.preferredSize();
			w = Math.max(w, d.width);
			h += d.height;
		}
		return new Dimension(w, h);
	}

	void place(int x, int y, int width, int height) {
		int[] preferred = new int[cells.size()];
		boolean[] grows = new boolean[cells.size()];
		for (int i = 0; i < preferred.length; i++) {
			preferred[i] = cells.get(i).preferredSize().height;
			grows[i] = cells.get(i).growsHigh();
		}
		int[] heights = share(preferred, grows, height);
		for (int i = 0; i < heights.length; i++) {
			Cell c = cells.get(i);
			int w = c.growsWide() ? width : Math.min(width, c.preferredSize().width);
			c.place(x, y, w, heights[i]);
			y += heights[i];
		}
	}

	void addTo(Container container) {
		for (Cell c : cells)
			c.addTo(container);
	}

	Cell find(Component component) {
		for (Cell c : cells) {
			Cell found = c.find(component);
			if (found != null)
				return found;
		}
		return null;
	}

	boolean growsWide() {
		for (Cell c : cells)
			if (!c.growsWide())
				return false;
		return super.growsWide();
	}
}
