/*
 * Standalone launcher. main shows a small frame around the upper-left quarter of the screen, where
 * the user types a node number. Pressing Enter opens a centred RDataWindow for that node. A single
 * DataServerThread is started when the launcher is built, while the applet starts one per request.
 */
package gov.velvetro.controls.fe.irm.RDataEdit;

import gov.velvetro.controls.fe.irm.DataServer.DataServerThread;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class RunRDataEdit extends JFrame implements ActionListener
	{private static final long serialVersionUID = 1L;
	 String node;
	 Label infolabel = new Label("-- Type node number and Enter --");
	 Label nodelabel = new Label("Node(hex)");
	 TextField nodetxt = new TextField(5);
	
	public RunRDataEdit()
		{
		Thread t= new DataServerThread(null);
		t.start();
		getContentPane().setLayout( new FlowLayout());
		getContentPane().add(infolabel);
		getContentPane().add(nodelabel);
		nodetxt.addActionListener(this);
		getContentPane().add(nodetxt);	
		}
	
	public void actionPerformed(ActionEvent e)
		{node=nodetxt.getText();
		 // Each Enter opens a new window, and earlier windows stay open.
		 RDataWindow edit=new RDataWindow(node.toUpperCase());
		 Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
  		 edit.pack();
  		 Dimension frameSize=edit.getSize();
  		 // Centring example: a 1280x1024 screen and a 600x400 frame give the location (340, 312).
  		 edit.setLocation((screenSize.width/2)-(frameSize.width/2), (screenSize.height/2)-(frameSize.height/2));
		 edit.setVisible(true);
		}
	
	public static void main(String[] args) 
		{RunRDataEdit rde=new RunRDataEdit();
  		 Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
  		 rde.pack();
  		 Dimension frameSize=rde.getSize();
  		 // This puts the frame's centre at a quarter of the screen width and height.
  		 rde.setLocation((screenSize.width/4)-(frameSize.width/2), (screenSize.height/4)-(frameSize.height/2));
  		 rde.setVisible(true);
		}
	}
