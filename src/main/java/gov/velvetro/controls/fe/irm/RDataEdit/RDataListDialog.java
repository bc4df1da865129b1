/*
 * Shows the server's reply to a compile request. It reads lines from the given reader into a text
 * area until a line containing "end", and turns the OK button red with the label -ERROR- when a
 * line contains "Error". The read loop runs in the constructor after setVisible, so the
 * constructor returns only once the reply ends or the read fails.
 */
package gov.velvetro.controls.fe.irm.RDataEdit;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JFrame;

class RDataListDialog extends Dialog 
	{private static final long serialVersionUID = 1L;	
     public RDataListDialog(JFrame f, BufferedReader sin)
   		{super(f, "CDatac Output");
   		 String s;
   		 setLayout(new BorderLayout());
		 TextArea ta=new TextArea("Compiling\n", 20, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
   		 Button b=new Button("OK");
   		 // OK only disposes this dialog; the owning frame stays open.
   		 b.addActionListener(new RDataListListener(this, f));
   		 b.setBackground(new Color(190,240,200));
   		 this.add("South", b);
  		 this.add("North", ta) ;
  		 pack();
  		 setSize(300, 400);
  		 Point p=f.getLocation();
  		 this.setLocation(p.x+50, p.y+90);
   		 setVisible(true);
   		 try {
   		 	  while (true)
   		 		 { s=new String(sin.readLine());
   		 		   // The line that contains "end" stops the loop and is not shown.
   		 		   if (s.indexOf("end")!=-1) break;
   		 		   if (s.indexOf("Error")!=-1)
   		 		   	{b.setBackground(new Color(250,0,0));
   		 		   	 b.setLabel("-ERROR-");
   		 		   	}
   		  		   ta.append(s+"\n");
   		 		 }
   		     }
   		 catch (IOException e)
   		 	{e.printStackTrace(); 
   		 	 ta.append("\nSocker Error: "+e+"\nClose window and try again!");
   		 	}
		}
	}
