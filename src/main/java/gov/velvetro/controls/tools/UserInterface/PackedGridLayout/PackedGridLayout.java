package gov.velvetro.controls.tools.UserInterface.PackedGridLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
A grid layout like java.awt.GridLayout, but packed: each column is as wide as its widest
component and each row as tall as its tallest component, instead of every cell taking the
size of the largest one. The fill tells whether a component is stretched to its cell
(FILL_HORIZONTAL, FILL_VERTICAL, FILL_BOTH) or kept at its preferred size (FILL_NONE).
**/

public class PackedGridLayout implements LayoutManager, java.io.Serializable
{
    /** Components keep their preferred size in their cell. */
    public static final int FILL_NONE = 0;
    /** Components take the width of their column. */
    public static final int FILL_HORIZONTAL = 1;
    /** Components take the height of their row. */
    public static final int FILL_VERTICAL = 2;
    /** Components take the whole cell. */
    public static final int FILL_BOTH = FILL_HORIZONTAL | FILL_VERTICAL;

    private int rows;
    private int cols;
    private int hgap;
    private int vgap;
    private int fill;

    /**
    * One row per component.
    **/
    public PackedGridLayout()
    {
	this(0, 1, 0, 0, FILL_BOTH);
    }

    /**
    * @param rows the rows, 0 for any number
    * @param cols the columns, 0 for any number
    **/
    public PackedGridLayout(int rows, int cols)
    {
	this(rows, cols, 0, 0, FILL_BOTH);
    }

    /**
    * @param rows the rows, 0 for any number
    * @param cols the columns, 0 for any number
    * @param hgap the space between columns
    * @param vgap the space between rows
    **/
    public PackedGridLayout(int rows, int cols, int hgap, int vgap)
    {
	this(rows, cols, hgap, vgap, FILL_BOTH);
    }

    /**
    * @param rows the rows, 0 for any number
    * @param cols the columns, 0 for any number
    * @param hgap the space between columns
    * @param vgap the space between rows
    * @param fill FILL_NONE, FILL_HORIZONTAL, FILL_VERTICAL or FILL_BOTH
    **/
    public PackedGridLayout(int rows, int cols, int hgap, int vgap, int fill)
    {
	if (rows == 0 && cols == 0)
	    throw new IllegalArgumentException("rows and cols cannot both be zero");
	this.rows = rows;
	this.cols = cols;
	this.hgap = hgap;
	this.vgap = vgap;
	this.fill = fill;
    }

    public int getRows() { return rows; }
    public void setRows(int rows) { this.rows = rows; }
    public int getColumns() { return cols; }
    public void setColumns(int cols) { this.cols = cols; }
    public int getHgap() { return hgap; }
    public void setHgap(int hgap) { this.hgap = hgap; }
    public int getVgap() { return vgap; }
    public void setVgap(int vgap) { this.vgap = vgap; }
    public int getFill() { return fill; }
    public void setFill(int fill) { this.fill = fill; }

    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}

    /**
    * The rows and columns for the given number of components, as GridLayout counts them:
    * a row count other than zero wins over the column count.
    **/
    private int[] gridSize(int ncomponents)
    {
	int nrows = rows;
	int ncols = cols;
	if (nrows > 0)
	    ncols = (ncomponents + nrows - 1) / nrows;
	else
	    nrows = (ncomponents + ncols - 1) / ncols;
	return new int[] { Math.max(nrows, 0), Math.max(ncols, 0) };
    }

    /**
    * Widths of the columns ([0]) and heights of the rows ([1]) from the components' sizes.
    **/
    private int[][] cellSizes(Container parent, boolean preferred)
    {
	int ncomponents = parent.getComponentCount();
	int[] grid = gridSize(ncomponents);
	int[] widths = new int[grid[1]];
	int[] heights = new int[grid[0]];
	for (int i = 0; i < ncomponents; i++) {
	    Component c = parent.getComponent(i);
	    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
	    int r = i / grid[1];
	    int col = i % grid[1];
	    if (d.width > widths[col]) widths[col] = d.width;
	    if (d.height > heights[r]) heights[r] = d.height;
	}
	return new int[][] { widths, heights };
    }

    private Dimension layoutSize(Container parent, boolean preferred)
    {
	synchronized (parent.getTreeLock()) {
	    Insets insets = parent.getInsets();
	    int[][] sizes = cellSizes(parent, preferred);
	    int w = 0;
	    for (int i = 0; i < sizes[0].length; i++) w += sizes[0][i];
	    int h = 0;
	    for (int i = 0; i < sizes[1].length; i++) h += sizes[1][i];
	    if (sizes[0].length > 1) w += (sizes[0].length - 1) * hgap;
	    if (sizes[1].length > 1) h += (sizes[1].length - 1) * vgap;
	    return new Dimension(insets.left + insets.right + w, insets.top + insets.bottom + h);
	}
    }

    public Dimension preferredLayoutSize(Container parent)
    {
	return layoutSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
	return layoutSize(parent, false);
    }

    /**
    * Lays the components out row by row, left to right, each column at its packed width
    * and each row at its packed height, from the top left corner.
    **/
    public void layoutContainer(Container parent)
    {
	synchronized (parent.getTreeLock()) {
	    Insets insets = parent.getInsets();
	    int ncomponents = parent.getComponentCount();
	    if (ncomponents == 0) return;
	    int[][] sizes = cellSizes(parent, true);
	    int[] widths = sizes[0];
	    int[] heights = sizes[1];
	    boolean ltr = parent.getComponentOrientation().isLeftToRight();
	    int y = insets.top;
	    for (int r = 0; r < heights.length; r++) {
		int x = ltr ? insets.left : parent.getWidth() - insets.right;
		for (int col = 0; col < widths.length; col++) {
		    int i = r * widths.length + col;
		    if (i >= ncomponents) break;
		    Component c = parent.getComponent(i);
		    Dimension d = c.getPreferredSize();
		    int cw = (fill & FILL_HORIZONTAL) != 0 ? widths[col] : Math.min(d.width, widths[col]);
		    int ch = (fill & FILL_VERTICAL) != 0 ? heights[r] : Math.min(d.height, heights[r]);
		    int cy = y + (heights[r] - ch) / 2;
		    if (ltr) {
			c.setBounds(x, cy, cw, ch);
			x += widths[col] + hgap;
		    } else {
			c.setBounds(x - cw, cy, cw, ch);
			x -= widths[col] + hgap;
		    }
		}
		y += heights[r] + vgap;
	    }
	}
    }

    public String toString()
    {
	return getClass().getName() + "[rows=" + rows + ",cols=" + cols
	    + ",hgap=" + hgap + ",vgap=" + vgap + ",fill=" + fill + "]";
    }
}
