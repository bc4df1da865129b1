/*
 * Editor frame for one node: a monospaced text area, an FMenuBar with file handling, a Compile
 * menu and one menu per table group listing entry types. Opening the window starts a TableReq that
 * asks the server with "<node> disdatac" to fill the text area. Compile sends the text back with
 * "cdatac", and picking an entry type inserts a template line through InsertEntry. szNode is set
 * in the constructor, used in the title and every request, and read back from the title before
 * compiling.
 */
package gov.velvetro.controls.fe.irm.RDataEdit;

import gov.velvetro.controls.fe.irm.Classic.Device.SystemTables;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FMenuBar;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class RDataWindow extends JFrame implements WindowListener, FItemAction
	{private static final long serialVersionUID = 1L;
	 static final String LASTMOD="Modified 1/23/08 10:55";
	 SystemTables tables = new SystemTables();   
	 InsertEntry ie;
	 TableReq tablereq;
	 JTextArea ta;
	 FMenuBar menuBar;	 
	 JMenu compileMenu;
	 JMenuItem compileMenuItem1,compileMenuItem2,compileMenuItem3;
	 /**
	  * names[k] labels menu k and array[k] lists the SystemTables entry-type indexes shown in it,
	  * so both arrays must keep the same length and order.
	  */
	 String[] names={"System", "Memory", "SRM", "IRM", "VME", "HRM", "Data-Modify", "Bit-Status"};
	 int[][] array={{52, 13, 29, 36, 51}, {3, 4, 18, 19, 27, 31, 39, 42, 43, 44}, 
	 	  {32, 33, 34}, {40, 46, 47, 48}, {1, 12, 14, 17, 20, 23, 24, 25, 28}, {50}, {5, 6, 7, 8, 9, 10, 11, 15, 26, 37, 45}, 
	 	  {2, 16, 21, 22, 30, 35, 38, 41, 49}};
	 String szNode;
	 
	/**
	 * A node text containing a dot is resolved as a host, and the node is the part of the host
	 * name after "Node0" up to index 8; otherwise the text is the node itself. If the lookup
	 * fails, szNode stays null.
	 */
	public RDataWindow(String s)
		{if (s.indexOf(".")!=-1)
			try { InetAddress a=InetAddress.getByName(s);
		 	  	  s=a.getHostName();
		 	  	  szNode=s.substring(s.indexOf("Node0")+5, 8);
		 	    }
		 	catch (Exception e)
		 		{System.err.println("Node Err: "+e);
		 		}
		 else
		 	szNode=s;
		 this.init();
		}
		
	public void init()
		{JScrollPane jsp;
		 ta = new JTextArea("", 20, 80);
		 jsp=new JScrollPane(ta);
		 jsp.getViewport().setView(ta);
		 Font f=new Font("Courier", 0, 12);
		 ta.setFont(f);
		 ta.setBackground(Color.white);
		 menuBar=new FMenuBar(this);
		 menuBar.setAuthor("Alex Morgan");
		 menuBar.setChooserDir("//Y:/");
		 menuBar.setChooserOptions(new String[]{"hex"}, "(*.hex, *.txt)");
		 menuBar.setModified(LASTMOD);
		 // Close is disabled, so the window is closed through Exit or the window frame.
		 menuBar.enableItem("Close", false);
		 // compile menu
		 compileMenu=new JMenu("Compile", true);
		 compileMenuItem1=new JMenuItem("Compile");
		 compileMenu.add(compileMenuItem1);
		 compileMenuItem2=new JMenuItem("Compile/Download");
		 compileMenu.add(compileMenuItem2);
		 menuBar.add(compileMenu);
		 setJMenuBar(menuBar);
		 // one menu of entry types per table group
		 for (int k=0; k<names.length; k++)
		 	{JMenu jm=new JMenu(names[k], true);
		 	 for (int i=0; i<array[k].length; i++)
		 	 	jm.add(new JMenuItem(tables.getEntryType(array[k][i])));
		 	 menuBar.add(jm);
		 	}	
		 setTitle("RData Edit for "+szNode);
		 this.addWindowListener(this);
		 getContentPane().add(jsp);
		 // The look and feel is set after all menus exist, and updateComponentTreeUI re-styles the
		 // components already built.
		 try {UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		      SwingUtilities.updateComponentTreeUI(this);
		     }
		 catch (Exception e) 
		 	{System.err.println(e.toString());
		 	}
		 // The first table load runs on its own thread so the frame can appear while the server
		 // reply is awaited.
		 tablereq=new TableReq(this, ta, szNode+" disdatac");
		 tablereq.start();
		}
		
	public void menuItemSelected(ActionEvent e)
		{int k, i;
		 String cmnd;
		 try { cmnd = e.getActionCommand();
			   // Exit disposes the window, but execution still continues into the checks below.
			   if (cmnd.compareTo("Exit")==0) windowClosing(null);
		  	   if (cmnd.indexOf("Compile")!=-1)
		  		{szNode=new String(this.getTitle()).substring(15);
		  		 if (cmnd.indexOf("Download")!=-1)
		  		 	tablereq=new TableReq(this, ta, szNode+" cdatac download");
		  		 else
		  		 	tablereq=new TableReq(this, ta, szNode+" cdatac");
		  		 tablereq.start();
		  		}
		  	   else
		  		for (k=0; k<names.length; k++)
		 			{for (i=0; i<array[k].length; i++)
		 			 	if (cmnd.compareTo(tables.getEntryType(array[k][i]))==0)
		 			 		{ie=new InsertEntry(this, ta, cmnd);
		 			 	     // break ends only the scan of the current group; the outer loop goes
		 			 	     // on to the remaining groups.
		 			 	     break;
		 			 		}
		 			}
 	   }
 	   catch (Exception ex)
 	   	{ex.printStackTrace(); 
 	   	 System.err.println("ActionError "+ex);
 	   	}
		}
	
	public void fileOpenSelected(File f)	
		{ta.setText("");
		 // Opening a file asks the server to read that path for the node, with the request
		 // "<node>:<path> disdatac".
		 tablereq=new TableReq(this, ta, szNode+":"+f.getPath()+" disdatac");
		 tablereq.start();
		}
	
	/**
	 * Save and Save As both write the whole text area through FMenuBar.writeFile and only log
	 * failures.
	 */
	public void fileSaveSelected(File f)
		{try {menuBar.writeFile(f, new StringBuffer(ta.getText()));}
		 catch (Exception ex)
		 	{ex.printStackTrace();
		 	 System.err.println("Error: "+ex);
		 	}
		}
			
	public void fileSaveAsSelected(File f)
		{try {menuBar.writeFile(f, new StringBuffer(ta.getText()));}
		 catch (Exception ex)
		 	{ex.printStackTrace();
		 	 System.err.println("Error: "+ex);
		 	}
		}
		
	/**
	 * The empty handlers are needed to satisfy the FItemAction and WindowListener interfaces.
	 */
	public void menuMouseEvent(MouseEvent e) {}
	/**
	 * Closing disposes only this editor frame.
	 */
	public void windowClosing(WindowEvent e)
		{this.dispose();
		}
	public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
	public void windowFirst(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowLast(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
	}
