/*
 * Stand-in for pagelayout.Cell of the PageLayout layout manager (not served by any registry).
 * A cell of a page layout: a component, an empty place, a column, a grid or a panel with its own
 * cells. Each cell knows its preferred size, whether it may grow, and places itself in a rectangle.
 * CellGrid.createLayout puts a cell tree into a container through the Layout below.
 */
package pagelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public abstract class Cell {
	boolean fixedWidth;
	boolean fixedHeight;

	abstract Dimension preferredSize();

	abstract void place(int x, int y, int width, int height);

	/** Adds the components of this cell to the container. */
	abstract void addTo(Container container);

	/** The cell that holds the component, searched in this cell and its children, or null. */
	Cell find(Component component) {
		return null;
	}

	boolean growsWide() {
		return !fixedWidth;
	}

	boolean growsHigh() {
		return !fixedHeight;
	}

	/** Sizes for items of the given preferred sizes in the given room: growing items share the rest. */
	static int[] share(int[] preferred, boolean[] grows, int room) {
		int sum = 0, growing = 0;
		for (int i = 0; i < preferred.length; i++) {
			sum += preferred[i];
			if (grows[i])
				growing++;
		}
		int[] sizes = preferred.clone();
		int rest = room - sum;
		for (int i = 0; i < sizes.length; i++) {
			if (rest < 0)
				sizes[i] = sum == 0 ? 0 : (int) ((long) preferred[i] * room / sum);
			else if (grows[i])
				sizes[i] += rest / growing;
		}
		return sizes;
	}

	/** A single component; an empty place when the component is null. */
	static class ComponentCell extends Cell {
		final Component component;

		ComponentCell(Component component) {
			this.component = component;
		}

		Dimension preferredSize() {
			return component == null ? new Dimension(0, 0) : component.getPreferredSize();
		}

		void place(int x, int y, int width, int height) {
			if (component == null)
				return;
			Dimension d = component.getPreferredSize();
			int w = fixedWidth ? Math.min(width, d.width) : width;
			int h = fixedHeight ? Math.min(height, d.height) : height;
			component.setBounds(x, y + (height - h) / 2, w, h);
		}

		void addTo(Container container) {
			if (component != null)
				container.add(component);
		}

		Cell find(Component c) {
			return c != null && c == component ? this : null;
		}
	}

	/** Lays out the container's components as the cell tree says. */
	static class Layout implements LayoutManager {
		private final Cell root;

		Layout(Cell root) {
			this.root = root;
		}

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			Dimension d = root.preferredSize();
			Insets in = parent.getInsets();
			return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent) {
			Insets in = parent.getInsets();
			root.place(in.left, in.top, parent.getWidth() - in.left - in.right,
					parent.getHeight() - in.top - in.bottom);
		}
	}
}
