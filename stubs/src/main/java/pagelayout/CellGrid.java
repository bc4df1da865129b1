/*
 * Stand-in for pagelayout.CellGrid of the PageLayout layout manager (not served by any registry).
 * Cells in rows; the columns of the grid are as wide as their widest cell and the rows as high as
 * their highest cell. Extra room goes to the columns and rows that may grow.
 */
package pagelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.List;

public class CellGrid extends Cell {
	private final List<List<Cell>> rows;

	CellGrid(List<List<Cell>> rows) {
		this.rows = rows;
	}

	/** Lays the container's contents out as this grid says (the grid's components are added to it). */
	public void createLayout(Container container) {
		addTo(container);
		container.setLayout(new Layout(this));
		container.validate();
	}

	/** Marks the given cells (of this grid or inside it) as keeping their preferred width. */
	public void setFixedWidth(boolean fixed, Cell[] cells) {
		for (Cell c : cells)
			c.fixedWidth = fixed;
	}

	/** Marks the cells of the given components (in this grid) as keeping their preferred height. */
	public void setFixedHeight(boolean fixed, Component[] components) {
		for (Component component : components) {
			Cell c = find(component);
			if (c != null)
				c.fixedHeight = fixed;
		}
	}

	private int columns() {
		int n = 0;
		for (List<Cell> row : rows)
			n = Math.max(n, row.size());
		return n;
	}

	private int[][] sizes(boolean[] colGrows, boolean[] rowGrows) {
		int[] widths = new int[colGrows.length], heights = new int[rowGrows.length];
		java.util.Arrays.fill(colGrows, true);
		java.util.Arrays.fill(rowGrows, true);
		for (int r = 0; r < rows.size(); r++)
			for (int c = 0; c < rows.get(r).size(); c++) {
				Cell cell = rows.get(r).get(c);
				Dimension d = cell.preferredSize();
				widths[c] = Math.max(widths[c], d.width);
				heights[r] = Math.max(heights[r], d.height);
				colGrows[c] &= cell.growsWide();
				rowGrows[r] &= cell.growsHigh();
			}
		return new int[][] { widths, heights };
	}

	Dimension preferredSize() {
		int[][] s = sizes(new boolean[columns()], new boolean[rows.size()]);
		int w = 0, h = 0;
		for (int x : s[0])
			w += x;
		for (int y : s[1])
			h += y;
		return new Dimension(w, h);
	}

	void place(int x, int y, int width, int height) {
		boolean[] colGrows = new boolean[columns()], rowGrows = new boolean[rows.size()];
		int[][] s = sizes(colGrows, rowGrows);
		int[] widths = share(s[0], colGrows, width), heights = share(s[1], rowGrows, height);
		int top = y;
		for (int r = 0; r < rows.size(); r++) {
			int left = x;
			for (int c = 0; c < rows.get(r).size(); c++) {
				rows.get(r).get(c).place(left, top, widths[c], heights[r]);
				left += widths[c];
			}
			top += heights[r];
		}
	}

	void addTo(Container container) {
		for (List<Cell> row : rows)
			for (Cell c : row)
				c.addTo(container);
	}

	Cell find(Component component) {
		for (List<Cell> row : rows)
			for (Cell c : row) {
				Cell found = c.find(component);
				if (found != null)
					return found;
			}
		return null;
	}

	boolean growsWide() {
		for (List<Cell> row : rows)
			for (Cell c : row)
				if (!c.growsWide())
					return false;
		return super.growsWide();
	}
}
