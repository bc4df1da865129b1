/*
 * Listener for the OK button of the compile output dialog; clicking it disposes that dialog and
 * leaves the owning frame open.
 */
package gov.velvetro.controls.fe.irm.RDataEdit;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RDataListListener implements ActionListener
	{Dialog d;
	 Frame f;
	 
	public RDataListListener(Dialog d, Frame f)
		{this.d=d; this.f=f;
		}
	
	public void actionPerformed(ActionEvent e)
		{e.getActionCommand();	
		 d.dispose();
		}
	}
