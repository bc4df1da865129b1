/*
 * Modal dialog with the three table buttons ADATA, BBYTE and Q1553. Each button gets its own
 * RDataDialogListener, which appends the button's label to the caller's StringBuffer and closes
 * the dialog.
 */
package gov.velvetro.controls.fe.irm.RDataEdit;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Point;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

class RDataTableDialog extends JDialog
	{private static final long serialVersionUID = 1L;	
	 JLabel label = new JLabel("Select on of the tables.");
	 Button adata, bbyte, q1553;
	
    public RDataTableDialog(JFrame f, StringBuffer sb)
   		{super(f, "Select Table");
  		 setLayout(new FlowLayout());
  		 // Because the dialog is modal, the setVisible call at the end blocks the constructor
  		 // until a button closes it, so the caller can read sb right after construction.
  		 setModal(true);
  		 getContentPane().add(label);
  		 adata=new Button("ADATA");
  		 adata.addActionListener(new RDataDialogListener(this, f, sb));
  		 getContentPane().add(adata);
  		 bbyte=new Button("BBYTE");
  		 bbyte.addActionListener(new RDataDialogListener(this, f, sb));
  		 getContentPane().add(bbyte);
  		 q1553=new Button("Q1553");
  		 q1553.addActionListener(new RDataDialogListener(this, f, sb));
  		 getContentPane().add(q1553);
  		 pack();
  		 setSize(200, 110);
  		 Point p=f.getLocation();
  		 this.setLocation(p.x+50, p.y+90);
   		 setVisible(true);
		}
	}
