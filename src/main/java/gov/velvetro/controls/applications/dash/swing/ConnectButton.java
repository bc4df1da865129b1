/*
 * A fixed-size, borderless button whose icon and tooltip follow its selected state, where selected
 * means connected and unselected means disconnected.
 */
package gov.velvetro.controls.applications.dash.swing;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ConnectButton extends JButton
{
	private static final Dimension SIZE = new Dimension(34, 18);

	public ConnectButton()
	{
		setMinimumSize(SIZE);
		setMaximumSize(SIZE);
		setPreferredSize(SIZE);
		setBorderPainted(false);
		setFocusable(false);
		setRolloverEnabled(false);
		setContentAreaFilled(false);
		setIcon(new ImageIcon(getClass().getResource("Disconnected16.gif")));
		setSelectedIcon(new ImageIcon(getClass().getResource("Connected16.gif")));
		// Routing through the override sets the initial tooltip, which is only ever set in
		// setSelected.
		setSelected(false);
	}
	
    @Override
	public void setSelected(boolean connected)
    {
    	super.setSelected(connected);
		setToolTipText(connected ? 
				"The server is connected. Click to disconnect." :
				"The server is disconnected. Click to connect.");
    }
}
