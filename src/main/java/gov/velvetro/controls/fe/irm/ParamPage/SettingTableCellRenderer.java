/*
 * Renders setting cells as right-aligned, transparent labels whose text color follows the display
 * mode: yellow for 4, black for 5.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SettingTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;
	public SettingTableCellRenderer()
	{
		this.setOpaque(false);
		this.setHorizontalAlignment(SwingConstants.RIGHT);
	}
	public void setDisplayMode(int displayMode)
	{
		// Other mode values leave the color as it was.
		switch(displayMode)
		{
			case 4:
				this.setForeground(Color.yellow);
				break;
			case 5:
				this.setForeground(Color.black);
				break;
		}
		this.revalidate();
	}
	public void setValue(Object value)
	{
		this.setText(value.toString());
	}
}
