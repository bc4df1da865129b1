/*
 * Applet front end that takes a node number in a text field and, on Enter or the Get button,
 * starts a DataServerThread and opens an RDataWindow for the upper-cased node.
 */
package gov.velvetro.controls.fe.irm.RDataEdit;

import gov.velvetro.controls.fe.irm.DataServer.DataServerThread;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;

public class RDataEditApplet extends JApplet implements ActionListener
	{private static final long serialVersionUID = 1L;
	 Button bget=new Button("Get");
	 Color lightblue=new Color(160,200,250);
	 Color lightgreen=new Color(140,250,100);
	 String node;
	 Label infolabel = new Label("-- Type node number and get --");
	 Label nodelabel = new Label("Node(hex)");
	 TextField nodetxt = new TextField(5);
	 
	public RDataEditApplet()
		{
		getContentPane().setLayout( new FlowLayout());
		getContentPane().add(infolabel, BorderLayout.NORTH);
		getContentPane().add(nodelabel, BorderLayout.WEST);
		nodetxt.setBackground(lightgreen);
		setBackground(lightblue);
		nodetxt.addActionListener(this);
		getContentPane().add(nodetxt, BorderLayout.EAST);
		bget.addActionListener(this);
		getContentPane().add(bget, BorderLayout.SOUTH);	
		}
		
	/**
	 * init runs after the constructor and fills in the default node text.
	 */
	public void init()
		{nodetxt.setText("593");
		}
	
	public void actionPerformed(ActionEvent e)
		{String s=e.getActionCommand();	
		 // Enter in the node field is recognised by the event's text containing textfield0, and
		 // the button by a command containing "Get".
		 if (e.toString().indexOf("textfield0")!=-1 || s.indexOf("Get")!=-1)
			{node=nodetxt.getText();
			 // A new DataServerThread is started on every request, before the edit window is
			 // built, so repeated requests each start another thread.
			 Thread t= new DataServerThread(null);
			 t.start();
		 	 RDataWindow edit=new RDataWindow(node.toUpperCase());
		 	 edit.pack();
		 	 edit.setVisible(true);
		 	}
		}
	}
