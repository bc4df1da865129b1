/*
 * Shows descriptor tables for a node as editable monospaced text and lets the user fetch, open,
 * save, print and export them. Loading is done by DescriptorText threads, which are handed this
 * frame, while this class only picks the source: a node number for analog tables, or a BDESC.hex
 * file or a chosen file for binary ones. Menu commands arrive through the FItemAction callbacks
 * from FMenuBar and dispatch on the command text. The node number and tableSize from the last load
 * are kept in fields and reused by the DABBEL exports and by binary saving, so a load must come
 * before those commands.
 */
package gov.velvetro.controls.fe.irm.ADescEdit;

import gov.velvetro.controls.fe.irm.AccelProjects.ProjectList;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FItemAction;
import gov.velvetro.controls.fe.irm.util.FermiMenuBar.FMenuBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ADescFrame extends JFrame implements FItemAction, WindowListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Type codes accepted by getDesc; the Get menu command always asks for ANALOG.
	 */
	final static int ANALOG = 0;
	final static int BINARY = 1;

	BorderLayout borderLayout1 = new BorderLayout();

	JPanel textPanel = new JPanel();
	JTextField statusField = new JTextField(5);
	ProjectList projectList = new ProjectList();
	FMenuBar menuBar;

	JTextArea textArea = new DescTextArea();
	FontMetrics fm;
	BorderLayout borderLayout2 = new BorderLayout();

    JMenu nodeMenu = new JMenu();
    JMenuItem getMenuItem = new JMenuItem();
    JMenuItem putMenuItem = new JMenuItem();
    JMenu dabbelMenu = new JMenu();
    JMenuItem mdabbelMenuItem = new JMenuItem();
    JMenuItem mlistMenuItem = new JMenuItem();

	/**
	 * Last node number entered or derived from an opened file; it names the LIS output file and is
	 * passed to MakeDabbelFrame.
	 */
	public String node;
	/**
	 * Static, so every frame shares one print size; menuFilePrint sizes its printed text area from
	 * rows and columns.
	 */
	public static int rows;
	public static int columns;
	/**
	 * Table size reported by the most recent DescriptorText, later handed to BuildBinary when
	 * saving as binary.
	 */
	int tableSize;
	int x = 0;
	int len;
	/**
	 * When true, Exit ends the whole JVM; an embedding program calls setAlone(false) so only this
	 * window closes.
	 */
	boolean alone = true;
	
    static final String DABBELDIR    = new String("D:\\DabbelFiles\\");

	public ADescFrame()
	{
		try
		{
			init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void init() throws Exception
	{
		addWindowListener(this);
		getContentPane().setLayout(borderLayout1);
		setTitle("Analog Descriptors");
		setSize(600, 300);
		
		Font font = new Font("Courier", Font.PLAIN, 12);
		textArea.setFont(font);
		textArea.setColumns(80);
		textArea.setRows(24);
		fm = textArea.getFontMetrics(font);
		// Width fits 120 characters of the Courier font, e.g. a 7-pixel 'W' gives 840 pixels;
		// height is fixed at 356.
		setSize(new Dimension(fm.charWidth('W') * 120, 356));
		
		menuBar = new FMenuBar(this);
		menuBar.setAuthor("A. Sample");
		// The file chooser starts in the node-table directory and lists only .hex files until the
		// LIS export redirects it.
		menuBar.setChooserDir(ProjectList.NODETABLES);
		String[] opt = {"hex"};
		menuBar.setChooserOptions(opt, "(*.hex)");
		menuBar.setPrintObject(textArea);
		
	    nodeMenu.setText("Node");
	    getMenuItem.setText("Get");
	    putMenuItem.setText("Put");
        nodeMenu.add(getMenuItem);
        nodeMenu.add(putMenuItem);
        menuBar.add(nodeMenu);
        
        dabbelMenu.setText("DABBEL");
        mdabbelMenuItem.setText("Make");
        mlistMenuItem.setText("LIS File");
        dabbelMenu.add(mdabbelMenuItem);
        dabbelMenu.add(mlistMenuItem);
        menuBar.add(dabbelMenu);

		textPanel.setLayout(borderLayout2);
		JScrollPane ap = new JScrollPane(textArea);
		textPanel.add(ap, BorderLayout.CENTER);
		statusField.setBackground(new Color(100, 150, 250));
		getContentPane().add(textPanel, BorderLayout.CENTER);
		getContentPane().add(statusField, java.awt.BorderLayout.SOUTH);
			
		this.setJMenuBar(menuBar);

		try
		{
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			// The look and feel is set after the components exist, so the tree must be refreshed
			// for them to adopt it.
			SwingUtilities.updateComponentTreeUI(this);
		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
		projectList.f.dispose();
	}

	public void setText(String s)
	{
		textArea.setText(s);
	}
	public void appendText(String s)
	{
		textArea.append(s);
	}
	public String getText()
	{
		return textArea.getText();
	}
	
	public void setStatus(String s)
	{
		statusField.setText(s);
	}
	
	public void setAlone(boolean b)
	{
		alone = b;
	}

    void nodeMenuItem_actionPerformed(ActionEvent e)
    {
    	;
    }
	
	public void getDesc(String node, int type)
	{
		StringBuffer crc = new StringBuffer();
		// A cancelled Get dialog yields null, which ends here without changing the title or the
		// stored node.
		if (node == null) return;
		this.node = node;
		if (type == ANALOG)
		{
			setTitle("Analog Descriptors from "+node);
			DescriptorText anThread = new DescriptorText(this, node, 1);
			// tableSize is read before the thread starts so a later binary save uses this table's
			// size.
			tableSize = anThread.tableSize();
			
			anThread.start();
		}
		
		if(type == BINARY)
		{
			// look for Binary Descriptors
			setTitle("Binary Descriptors from "+node);
			try
			{
				File bd;
				FileInputStream bds;
				// The Y: node-table tree is tried first; if opening fails there, the same path on
				// M: is used, and an error on M: goes to the status field.
				try
				{
					bd = new File("Y:/NodeTables/"+node+"/BDESC.hex");
					bds = new FileInputStream(bd);
				}
				catch(Exception e)
				{
					bd = new File("M:/NodeTables/"+node+"/BDESC.hex");
					bds = new FileInputStream(bd);		
				}
				System.out.println( bd.getPath() ) ;
				// The whole file is read with one read call into an array sized from the file
				// length.
				int i = (int)bd.length();
				byte[] byteArray = new byte[i];
				bds.read(byteArray,0,i);
				bds.close();

				DescriptorText bnThread = new DescriptorText(this, bd, byteArray, crc, node);
				bnThread.start();
			}
			catch(Exception e)
			{
				setStatus("Error: " + e);
			}
		}
	}

	public void menuItemSelected(ActionEvent action)
	{
		String cmd = action.getActionCommand();

		if (cmd.compareTo("Exit") == 0)
		{
			dispose();
			// dispose alone only closes this window; the process ends only in standalone mode.
			if (alone) System.exit(0);
		}

		if (cmd.compareTo("Get") == 0)
		{
			// The answer is stored in node even when null, so a cancelled Get clears the node used
			// by later DABBEL commands.
			node = (String) JOptionPane.showInputDialog(this,
					"Enter Node Number", "Get Descriptors", JOptionPane.QUESTION_MESSAGE, null,
					null, "");
			getDesc(node, ANALOG);
		}

	    if(cmd.compareTo("Make") == 0 )
	    {
	        MakeDabbelFrame mdf = new MakeDabbelFrame(node);
	        for(int x=0; x<textArea.getLineCount(); x++)
	        {
	        	try
	        	{
	        		int start = textArea.getLineStartOffset(x);
	        		int end = textArea.getLineEndOffset(x);
	        		String s = textArea.getText(start, end-start);
	        		// The length includes the line's trailing newline, so blank and very short
	        		// lines are not sent to convert.
	        		if(s.length()>10)
	        			mdf.convert(s);
	        	}
	        	catch (Exception e)
	    		{
	    			e.printStackTrace();
	    		}
	        }
	        mdf.done();	
	    }
	    
	    // Matched by substring, so any command containing LIS, such as the "LIS File" item, runs
	    // this export.
	    if(cmd.indexOf("LIS") != -1)
        {
            // For node "123" the output is DABBELDIR/123lis.dab.
            File file = new File(DABBELDIR, node+"lis.dab");
            
            String s = JOptionPane.showInputDialog(this, "Enter PREFIX - ( L: )", "Dabbel",
                JOptionPane.QUESTION_MESSAGE);
            if(s == null) return;
            s = s.toUpperCase();
            // A colon is appended if none was typed, so "l" becomes the prefix "L:".
            if(s.indexOf(":")==-1)
            {
                s = new String(s+":");
            }
            StringBuffer out = new StringBuffer();
            StringTokenizer st = new StringTokenizer(textArea.getText(),"\n");
            
            // Each line is expected to hold at least two whitespace-separated tokens; the second
            // is the index, so "A 12 …" with prefix "L:" yields "LIS L:12".
            while ( st.hasMoreElements())
            {
                StringTokenizer dl = new StringTokenizer(st.nextToken());
                dl.nextToken();
                String index = dl.nextToken();
                out.append("LIS "+s+index+"\n");
            }
 
            try
            {
            	// The chooser stays pointed at the DABBEL directory with .dab filtering after this
            	// export.
            	menuBar.setChooserDir(DABBELDIR);
            	menuBar.setChooserFile(file);
            	String[] opt = {"dab"};
            	menuBar.setChooserOptions(opt, "Dabbel files");
            	
                menuBar.writeFile(file, out);
            }
            catch(Exception e) {}
        }
	}

	public void fileOpenSelected(File file)
	{
		FileInputStream fis = null;
		try
		{
			if (file == null)
				return;
			
			String s = file.getPath();
			// The node is the three characters just before the last ten of the path, e.g. a path
			// ending "456/ADESC.hex" gives "456".
			node = s.substring(s.length() - 13, s.length() - 10);
			fis = new FileInputStream(file);
			int i = (int)file.length();
			byte[] byteArray = new byte[i];
			fis.read(byteArray,0,i);
			fis.close();
			
			DescriptorText fo = new DescriptorText(this, file, byteArray);			
			tableSize = fo.tableSize();
			
			fo.start();
		}
	
		catch (Exception e)
		{
			// If the failure came before the stream opened, fis is null and this close throws,
			// which the inner catch absorbs.
			try
			{
				fis.close();
			}
			catch (Exception e1) {}
			statusField.setText("Error: " + e);
		}
	}

	public void fileSaveSelected(File file)
	{
		try
		{
			// Yes builds a binary file, No writes the raw text, and Cancel writes nothing.
			int option = JOptionPane.showConfirmDialog(this, "Save as Binary file?",
					"Save what?", JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.YES_OPTION)
			{
				BuildBinary bb = new BuildBinary(this, file, tableSize);
				// run is called directly, so the binary build finishes on the calling thread
				// before this method returns.
				bb.run();
			}
			if (option == JOptionPane.NO_OPTION)
			{
				FileWriter out = new FileWriter(file);
				out.write(textArea.getText());
				out.close();
			}

		}
		catch (Exception e)
		{
			statusField.setText("Error: " + e);
		}
		;
	}

	public void fileSaveAsSelected(File file)
	{
		try
		{
			int option = JOptionPane.showConfirmDialog(this, "Save as Binary file?",
					"Save what?", JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.YES_OPTION)
			{
				BuildBinary bb = new BuildBinary(this, file, tableSize);
				// Unlike Save, Save As starts BuildBinary on its own thread and returns at once.
				bb.start();
			}
			if (option == JOptionPane.NO_OPTION)
			{
				FileWriter out = new FileWriter(file);
				out.write(textArea.getText());
				out.close();
			}
		}
		catch (Exception e)
		{
			statusField.setText("Error: " + e);
		}
	}

	public void menuMouseEvent(MouseEvent me)
	{
	}
	
	void menuFilePrint()
	{
		Frame frame = new Frame();
		// An AWT copy of the text in a smaller Courier font is laid out in an unshown frame just
		// so it can be printed.
		TextArea textArea = new TextArea(this.textArea.getText());
		Font font = new Font("Courier", Font.PLAIN, 10);
		textArea.setFont(font);
		textArea.setRows(rows+2);
		textArea.setColumns(columns);
		frame.add(textArea);
		frame.pack();
		PrintJob pj = getToolkit().getPrintJob(frame, "print this", null);
		Graphics pg = pj.getGraphics();
		if (pg != null)
		{
			textArea.printAll(pg);
			pg.dispose();
			// Each getGraphics call begins a new page, so the same text is rendered on two
			// successive pages.
			pg = pj.getGraphics();
			if (pg != null)
			{
				textArea.printAll(pg);
				pg.dispose();
			}
		}
		pj.end();
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowClosed(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}
}
