/*
 * Button listener for the table-choice dialog: it appends the clicked button's action command and
 * two spaces to the shared StringBuffer, then disposes the dialog.
 */
package gov.velvetro.controls.fe.irm.RDataEdit;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

class RDataDialogListener implements ActionListener
	{Dialog d;
	 JFrame f;
	 StringBuffer sb;
	 
	public RDataDialogListener(Dialog d, JFrame f, StringBuffer sb)
		{this.d=d; this.f=f; this.sb=sb;
		}
	
	public void actionPerformed(ActionEvent e)
		{String cmd=e.getActionCommand();
		 sb.append(cmd+"  ");
		 d.dispose();
		}
	}
