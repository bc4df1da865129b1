package gov.velvetro.controls.fe.irm.ADescEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener bound to an ADescFrame whose actionPerformed ignores every event it receives.
 */
class ButtonBarActionAdapter implements ActionListener 
{
	ADescFrame adaptee;
	
	ButtonBarActionAdapter(ADescFrame adaptee)
	{
		this.adaptee = adaptee;
	}
	public void actionPerformed (ActionEvent e)
	{
		
	}
}
