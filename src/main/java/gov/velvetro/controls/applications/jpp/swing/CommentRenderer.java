package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.applications.jpp.themes.DataTheme;

/**
 * Shows the value as plain text; the value must be a String or null, since it is cast.
 */
public class CommentRenderer extends AbstractCellRenderer
{
	/* Serial version UID.		*/

	private static final long serialVersionUID = 1L;

	/* Constructor.			*/

	public CommentRenderer(
		DataTheme theme)
	{
		/* Call parent constructor.	*/

		super(theme);
	}

	/* Apply new theme.		*/

	public void applyTheme(DataTheme theme)
	{
		/* Apply default values first.	*/

		super.applyTheme(theme);

		/* Setup colors.		*/

		setBackground(theme.getBackground());
		// Set after super.applyTheme so these override its defaults.
		setForeground(theme.getCommentColor());
	}

	/* Set new value.		*/

	protected void setupComponent(DataTable table, Object value, int row, int column)
	{
		/* Set new text.		*/

		setText((String)value);
	}
}
