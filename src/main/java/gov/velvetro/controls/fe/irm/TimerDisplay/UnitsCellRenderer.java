/*
 * Renders table cells centered, showing each value's toString text; setDisplayMode only
 * revalidates the component.
 */
package gov.velvetro.controls.fe.irm.TimerDisplay;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class UnitsCellRenderer extends DefaultTableCellRenderer 
{
	
	private static final long serialVersionUID = 1L;

	public UnitsCellRenderer() 
	{
		super();
	    this.setHorizontalAlignment(SwingConstants.CENTER);    

	}

	public void setDisplayMode(int i)
	{
	    this.revalidate();
	}

	public void setValue(Object value)
	{
	    setText(value.toString());
	}
}
