package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.acquire.Control;
import gov.velvetro.controls.applications.jpp.themes.DataTheme;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.border.Border;

/**
 * Paints the control's commands as a row of BUTTON_STEP-wide buttons. As in
 * DefaultTableCellRenderer, validate, repaint and most property-change firing are skipped, since a
 * renderer is only stamped into cells.
 */
public class ControlRenderer extends AbstractCellRenderer
{
	/* Serial version UID.		*/

	private static final long serialVersionUID = 1L;

	/* Button size.			*/

	public static final int BUTTON_STEP = 30;

	/* Commands and statuses.	*/

	private Control control;

	/* Constructor.			*/

	public ControlRenderer(DataTheme theme)
	{
		/* Call the super.	*/

		super(theme);

		/* No control for now.	*/

		control = null;
	}

	/* Set new value.		*/

	protected void setupComponent(DataTable table, Object value, int row, int column)
	{
		/* Store new value.	*/

		control = (Control)value;
	}

	/* Paint component.		*/

	public void paint(Graphics g)
	{
		/* Get this component's border.	*/

		Border border = getBorder();

		/* Do we have some border.	*/

		if (border != null)
		{
			/* Paint border.	*/

			Rectangle bounds = getBounds();
			// The border is painted first, then the buttons over it.
			border.paintBorder(this, g, 0, 0, bounds.width, bounds.height);
		}

		/* Do not paint anything if we don't have a control.	*/

		if (control == null)
			return;

		/* Setup graphics context.	*/

		g.setFont(getFont());

		/* Create metrics.		*/

		FontMetrics fm = g.getFontMetrics();

		/* Compute text baseline and button area.	*/

		int y = (getBounds().height + (fm.getAscent() - fm.getDescent())) / 2;
		// Centers the baseline vertically. With a height of 20, an ascent of 12 and a descent of
		// 3, y is (20 + 9) / 2 = 14.
		int x = getInsets().left;
		int top = getInsets().bottom;
		int height = getBounds().height - getInsets().bottom - getInsets().top - 1;
		int right = getBounds().width - getInsets().right - 1;

		/* Setup foreground color.	*/

		g.setColor(getForeground());

		// Buttons stop at the first one that would pass right. With x = 3 and right = 100, buttons
		// start at 3, 33 and 63, and the fourth would end at 123, so only three are drawn. Each
		// button box is 28 px wide and its label is centered in 27 px.
		int [] commands = control.getCommands();
		// A non-opaque renderer gets -1 instead of the last command.
		int lastCommand = isOpaque() ? control.getLastCommand() : -1;

		/* Paint commands within the width of component.	*/

		for (int i = 0, length = commands.length; (i < length) && (x + BUTTON_STEP <= right); i++, x += BUTTON_STEP)
		{
			/* Fill the update background, if button was updated.	*/

			if (commands[i] == lastCommand)
			{
				/* Draw rectangle in appropriate color.	*/

				g.setColor(theme.getUpdateBackground());
				((Graphics2D)g).fillRect(x + 1, top + 1, BUTTON_STEP - 3, height - 1);
			}

			/* Draw rectangle around button.	*/

			g.setColor(getForeground());

			((Graphics2D)g).drawRect(x, top, BUTTON_STEP - 2, height);

			/* Get the command name.		*/

			char [] ca = Control.getCommandName(commands[i]).toCharArray();

			/* Draw the string.			*/

			g.drawChars(ca, 0, ca.length, x + ((BUTTON_STEP - 3 - fm.charsWidth(ca, 0, ca.length)) / 2) + 1, y);
		}
	}

	/* Ignore validate.		*/

	public void validate() {}

	/* Ignore revalidate.		*/

	public void revalidate() {}

	/* Ignore repaint.		*/

	public void repaint(long tm, int x, int y, int width, int height)
	{
	}

	/* Ignore repaint.		*/

	public void repaint(Rectangle r)
	{
	}

	/* Ignore firePropertyChange.	*/

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		/* Call only on "text" firing.	*/

		if (propertyName == "text")
			super.firePropertyChange(propertyName, oldValue, newValue);
	}

	/* Ignore firePropertyChange.	*/

	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue)
	{
	}
}
