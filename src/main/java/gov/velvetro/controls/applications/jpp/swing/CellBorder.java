package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.themes.DataTheme;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.border.AbstractBorder;

/**
 * Draws only for selected cells: a solid rectangle when focused, dotted otherwise. The insets stay
 * the same whether or not anything is drawn, so cell text does not shift on selection.
 */
public class CellBorder extends AbstractBorder
{
	/* Serial version UID.		*/

	private static final long serialVersionUID = 1L;

	/* Default insets.		*/

	public static final int IH = 3;
	/**
	 * Gives 1 px top and bottom and 3 px left and right, so a 20 px high cell leaves 18 px for
	 * content.
	 */
	public static final int IV = 1;

	/* Selected border look.	*/

	private static final Stroke STROKE_SOLID = new BasicStroke();
	/**
	 * Zero-length dashes every 2 px, each widened by the square cap to a 1 px square, draw a
	 * dotted line.
	 */
	private static final Stroke STROKE_DASH = new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, new float [] {0, 2}, 0);

	/* Border's color.		*/

	private Color color = null;

	/* Current cell type.		*/

	private boolean focused = false;
	private boolean selected = false;

	/* Set new theme.		*/

	public void setTheme(DataTheme theme)
	{
		/* Store this theme's settings.	*/

		color = theme.getSelectionColor();
	}

	/* Set new cell type.	*/

	public void setType(boolean focus, boolean isSelected)
	{
		/* Set new cell type.	*/

		focused = focus;
		selected = isSelected;
	}

	/* Paint current border.	*/

	public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height)
	{
		Stroke stroke;
		Color oldColor;

		/* Don't draw anything for non-selected cells.	*/

		if (!selected)
			return;

		/* Set border color.	*/

		oldColor = g.getColor();
		// color stays null until setTheme is called.
		g.setColor(color);

		/* Set new stroke.	*/

		stroke = ((Graphics2D)g).getStroke();
		((Graphics2D)g).setStroke(focused ? STROKE_SOLID : STROKE_DASH);

		/* Draw selection rectangle.	*/

		g.drawRect(x, y, width - 1, height - 1);

		/* Restore the old stroke and color.	*/

		((Graphics2D)g).setStroke(stroke);
		// Stroke and color are put back so the component's own painting after the border is
		// unaffected.
		g.setColor(oldColor);
	}

    	/* Get current border insets.	*/

	public Insets getBorderInsets(Component c)
	{
		return new Insets(IV, IH, IV, IH);
	}

	/* Get current border insets.	*/

	public Insets getBorderInsets(Component c, Insets insets)
	{
		/* Fill the insets.	*/

		insets.top = IV;
		insets.left = IH;
		insets.bottom = IV;
		insets.right = IH;

		/* Return the insets.	*/

		return insets;
	}

	/* Is this border opaque?	*/

	public boolean isBorderOpaque()
	{
		return true;
	}
}
