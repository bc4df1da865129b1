/*
 * Renders set point cells as transparent, right-aligned labels with a hover hint, setting magenta
 * text in display modes 4 and 5 and for the value ERROR.
 */
package gov.velvetro.controls.fe.irm.ParamPage;

import java.awt.Color;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SetPointTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	//Default Constructor
	public SetPointTableCellRenderer()
	{
		this.setOpaque(false);
		this.setHorizontalAlignment(SwingConstants.RIGHT);
		this.setToolTipText("If value displayed, Double Click to retore.");
	}
	
	//method used to reset all the colors to the correct display mode
	public void setDisplayMode(int displayMode)
	{
		// Other modes leave the current color unchanged.
		switch(displayMode)
		{
			case 4:
				this.setForeground(Color.magenta);
				break;
			case 5:
				this.setForeground(Color.magenta);
				break;
		}
		this.revalidate();
	}
	public void setValue(Object value)
	{
		// Other values keep whatever color was set before.
		if(value.toString().compareTo("ERROR") == 0) this.setForeground(Color.magenta);
		this.setText(value.toString());
	}
}
