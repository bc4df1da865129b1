package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * map[i] is true when column i is visible. The "jpp.display.custom" property stores the visible
 * indices separated by semicolons, for example "0;2;5;", which the default constructor reads back.
 * Non-numeric or out-of-range tokens are skipped.
 */
public class CustomDisplayType extends DisplayType
{
	/* Control name.		*/

	public static final String CONTROL_NAME = "CustomDisplay";

	/* Control mapping.		*/

	private boolean [] map;

	/* Default constructor.		*/

	public CustomDisplayType()
	{
		// With no property set, every column starts hidden. The map is sized to the current column
		// count, so stored indices beyond it are dropped.
		boolean [] newMap;
		StringTokenizer st;
		String tmp;

		/* Allocate mapping.		*/

		newMap = new boolean [DataColumns.getColumnCount()];

		/* Get properties.		*/

		tmp = ApplicationManager.getProperties().getProperty("jpp.display.custom");

		/* Loop through tokens.		*/

		if (tmp != null)
		{
			/* Parse the string.	 */

			st = new StringTokenizer(tmp, ";");

			/* Process string.	*/

			while (st.hasMoreTokens())
			{
				/* Catch parsing exceptions.	*/

				try
				{
					/* Set visibility for this column.	*/

					int column = Integer.parseInt(st.nextToken());

					/* Check range.				*/

					if ((column >= 0) && (column < newMap.length))
						newMap[column] = true;
				}
				catch (Exception ex) {}
			}
		}

		/* Store mapping.		*/

		map = newMap;
	}

	/* Map constructor.		*/

	public CustomDisplayType(boolean [] new_map)
	{
		/* Save mapping.		*/

		map = new_map;
	}

	/* Is column visible.		*/

	public boolean isColumnVisible(int column)
	{
		/* Check range.			*/

		if ((column < 0) || (column >= map.length))
			return false;

		/* Return specified column.	*/

		return map[column];
	}

	/* Get display type.		*/

	public int getType()
	{
		/* Return the type.		*/

		return 6;
	}

	/* Equality check.		*/

	public boolean equals(Object obj)
	{
		/* Must be custom.		*/

		if ((obj == null) || !(obj instanceof CustomDisplayType))
			return false;

		/* Get the other mapping.	*/

		boolean [] newMap = ((CustomDisplayType)obj).map;

		/* Length mismatch.		*/

		if (newMap.length != map.length)
			return false;

		/* Loop through maps.		*/

		for (int i = 0; i < map.length; i++)
		{
			/* Compare elements.	*/

			if (map[i] != newMap[i])
				return false;
		}

		/* Should be done.		*/

		return true;
	}

	/* Save current setting.	*/

	public void save()
	{
		/* Save normal properties.	*/

		super.save();

		/* Our string.			*/

		String savedMap = "";

		/* Loop through maps.		*/

		for (int i = 0; i < map.length; i++)
		{
			/* Is this column visible.	*/

			if (map[i])
				savedMap = savedMap.concat(Integer.toString(i)).concat(";");
		}

		/* Save our own properties.	*/

		ApplicationManager.getProperties().setProperty("jpp.display.custom", savedMap);
	}

	/* Get custom display.		*/

	public static DisplayType showDialog(Component parent)
	{
		/* Current custom display.	*/

		DisplayType display = new CustomDisplayType();

		/* Create panel.		*/

		JPanel panel = new JPanel(new GridBagLayout());

		/* Fill panel.			*/

		for (int i = 0; i < DataColumns.getColumnCount(); i++)
		{
			// Check boxes are added in column order, so panel.getComponent(i) later maps back to
			// column i; nothing else may be added to the panel first. COL_NAMES needs at least
			// getColumnCount entries. showDialog returns null on cancel.
			panel.add(new JCheckBox(DataColumns.COL_NAMES[i], display.isColumnVisible(i)), new GridBagConstraints(0, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}

		/* Run it.			*/

		if (JOptionPane.showConfirmDialog(parent, panel, "Column Visibility", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
		{
			/* Create new map.	*/

			boolean [] newMap = new boolean [DataColumns.getColumnCount()];

			/* Loop through all components.	*/

			for (int i = 0; i < newMap.length; i++)
				newMap[i] = ((JCheckBox)(panel.getComponent(i))).isSelected();

			/* Create new display.		*/

			return new CustomDisplayType(newMap);
		}

		/* Return no selection.		*/

		return null;
	}
}
