/*
 * Renders unit cells with default label settings, white text in display mode 4 and black in mode
 * 5.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.table.DefaultTableCellRenderer;

public class UnitsTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	//method used to reset all the colors to the correct display mode
	public void setDisplayMode(int DISPLAY_SETTING)
	{
		switch(DISPLAY_SETTING)
		{
			case 4:
				this.setForeground(Color.white);
				break;
			case 5:
				this.setForeground(Color.black);
				break;
		}
		this.revalidate();
	}
	public void setValue(Object value)
	{
		// A null value throws inside the try and is ignored, leaving the label's earlier text.
		try
		{
			String ss = value.toString();
			this.setText(ss);
		}
		catch(Exception e)
		{}
	}
}
