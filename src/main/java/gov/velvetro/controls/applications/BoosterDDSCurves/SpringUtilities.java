package gov.velvetro.controls.applications.BoosterDDSCurves;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid placement for panels that use a SpringLayout.
 */
public class SpringUtilities {

	private SpringUtilities() {
	}

	/**
	 * Places the first rows*cols children of parent (whose layout must be a SpringLayout) in a
	 * grid, row by row: each column as wide as its widest child, each row as tall as its tallest,
	 * starting at (initialX, initialY) with xPad and yPad between cells. The parent is sized to
	 * hold the grid plus the pads.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols,
			int initialX, int initialY, int xPad, int yPad) {
		final SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, layout.getConstraints(cell(parent, r, c, cols)).getWidth());
			for (int r = 0; r < rows; r++) {
				final SpringLayout.Constraints constraints = layout.getConstraints(cell(parent, r, c, cols));
				constraints.setX(x);
				constraints.setWidth(width);
			}
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, layout.getConstraints(cell(parent, r, c, cols)).getHeight());
			for (int c = 0; c < cols; c++) {
				final SpringLayout.Constraints constraints = layout.getConstraints(cell(parent, r, c, cols));
				constraints.setY(y);
				constraints.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// x and y already end with one pad after the last column and row.
		final SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
	}

	private static Component cell(Container parent, int row, int col, int cols) {
		return parent.getComponent(row * cols + col);
	}
}
