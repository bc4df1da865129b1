/*
 * A small HTML browser window. A JEditorPane with an HTMLEditorKit shows the page at currentUrl. A
 * toolbar holds Back, Forward, an address field and Go, and a status bar holds a label and a
 * progress bar. Every constructor ends in init, which builds the widgets and loads the page if a
 * URL is already set. Typed addresses, Go, Back, Forward, non-frame links and resetURL each set
 * currentUrl, load it and call checkHistory, which records the URL in the shared history list and
 * sets Back and Forward from its position there. The File menu saves the page text to a chosen
 * file, and the Tool menu prints it.
 */
package gov.velvetro.controls.applications.NodeManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class SimpleBrowser extends JFrame 
{
	private static final long serialVersionUID = 1L;

	public SimpleBrowser()
	{ 
		init();
	}
	
	/**
	 * A malformed string is only printed as a stack trace, so currentUrl stays null and init
	 * builds the window without loading a page.
	 */
	public SimpleBrowser( String str_url )
	{
		try
		{
			currentUrl = new URL( str_url );
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
	}
	
	public SimpleBrowser( URL aUrl )
	{
		currentUrl = aUrl;
		init();
	}
	
	/**
	 * Must run before any handler, since every handler and checkHistory use the widgets created
	 * here. The page is loaded last, after btBack and btForward exist, because checkHistory
	 * changes their enabled state.
	 */
	private void init()
	{
		setTitle( "Simple Java Web Browser" );
		// Closing only hides the frame, so resetURL can show it again with the same history.
		setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
		setBounds(200, 100, 800, 600  );

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setPreferredSize( new Dimension(800, 600) );
		contentPane.setLayout( new GridBagLayout() );

		MainActionListener actionListener = new MainActionListener();
		menuBar = new JMenuBar();
		menuFile = new JMenu( "File" );
		menuTool = new JMenu( "Tool" );

		menuBar.add( menuFile );
		menuBar.add( menuTool );
		setJMenuBar( menuBar );
		
		menuFile.addActionListener( actionListener );
		menuTool.addActionListener( actionListener );
		menuFile.setActionCommand(ACTION_FILE);
		menuTool.setActionCommand(ACTION_TOOL);
		fSave = new JMenuItem("Save",0);
		fClose = new JMenuItem("Close",1);
		tPrint = new JMenuItem("Print",0);
		
		fSave.addActionListener( actionListener );
		fSave.setActionCommand( ACTION_SAVE );
		fClose.addActionListener( actionListener );
		fClose.setActionCommand( ACTION_CLOSE );
		tPrint.addActionListener( actionListener );
		tPrint.setActionCommand( ACTION_PRINT );
		menuFile.add( fSave );
		menuFile.add( fClose );
		menuTool.add( tPrint );
		
		toolBar = new JToolBar();
		toolBar.setPreferredSize( new Dimension(400, 20) );
		// Two stacked one-pixel top rules whose colours come from look-and-feel keys.
		Border lineBorder = new CompoundBorder( 
				BorderFactory.createMatteBorder( 1, 0, 0, 0, UIManager.getColor("Seperator.shadow") ),
				BorderFactory.createMatteBorder( 1, 0, 0, 0, UIManager.getColor("Seperator.highlight") ) );
		
		// Icons load from the classpath, so the images must be packaged under this path.
		URL aurl = this.getClass().getResource("/gov/velvetro/controls/applications/NodeManager/images/back_1.gif");
		btBack = new JButton("Back",new ImageIcon(aurl));
		aurl = this.getClass().getResource("/gov/velvetro/controls/applications/NodeManager/images/forward_1.gif");
		btForward = new JButton("Forward",new ImageIcon(aurl));
		lbAddress = new JLabel("Address",JLabel.RIGHT);
		tfAddress = new JTextField();
		btGo = new JButton("Go");
		
		btBack.setPreferredSize(new Dimension(60,20));
		btForward.setPreferredSize(new Dimension(100,20));
		btGo.setPreferredSize(new Dimension(30,20));
		tfAddress.setPreferredSize(new Dimension(300,20));
		
		toolBar.add( btBack );
		toolBar.add( btForward );
		toolBar.addSeparator();
		toolBar.add( lbAddress );
		toolBar.addSeparator();
		toolBar.add( tfAddress );
		toolBar.add( btGo );
		toolBar.setBorder( lineBorder );
		toolBar.setPreferredSize(new Dimension(500,20));

		btBack.addActionListener( actionListener );
		btForward.addActionListener( actionListener );
		btGo.addActionListener( actionListener );
		tfAddress.addActionListener( actionListener );
		btBack.setActionCommand( ACTION_BACK );
		btForward.setActionCommand( ACTION_FORWARD );
		btGo.setActionCommand( ACTION_GO );
		tfAddress.setActionCommand( ACTION_ADDRESS );
		// Both start disabled, and checkHistory enables them once history has entries before or
		// after the current URL.
		btBack.setEnabled(false);
		btForward.setEnabled(false);
		
		statusBar = new JToolBar();
		statusBar.setFloatable(false);
		statusBar.setPreferredSize(new Dimension(600,20));
		statusLabel = new JLabel();
		statusLabel.setPreferredSize(new Dimension(200,20));
		progressBar = new JProgressBar(0, 100);
		progressBar.setVisible(true);
		progressBar .setPreferredSize(new Dimension(100,20));
		
		pt("test 1");
		statusBar.add( statusLabel );
		statusBar.addSeparator();
		statusBar.add( progressBar );

		pagePane = new JEditorPane();
		pagePane.addHyperlinkListener(new Hyperactive() );
		pagePane.setPreferredSize( new Dimension(800, 800) );
		scrollPane = new JScrollPane( pagePane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		// Must stay non-editable, because JEditorPane only reports hyperlink activations to
		// Hyperactive when editing is off.
		pagePane.setEditable( false );
		pagePane.setEditorKit(new HTMLEditorKit());

		// The toolbar takes row 0 and the status bar row 11. The scroll pane spans rows 1 to 10
		// and is the only component with weighty 1.0, so it takes all extra height.
		contentPane.add( toolBar,   new GridBagConstraints(0,  0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0) );
		contentPane.add( scrollPane,new GridBagConstraints(0,  1, 1, 10, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0) );
		contentPane.add( statusBar, new GridBagConstraints(0, 11, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0) );

		// The address and history are set only after setPage succeeds. A load failure is printed
		// and leaves an empty pane.
		try {
			if ( currentUrl != null )
			{
				pagePane.setPage( currentUrl );
				tfAddress.setText( currentUrl.toString() );
				checkHistory(currentUrl);
				pt("currentUrl = " + currentUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * History keeps each URL string once, in first-visit order. Revisiting a URL moves the
	 * position back to its old index rather than appending or truncating. For example, visits A,
	 * B, C give [A, B, C]; going to A again gives index 0, so Back is disabled and Forward
	 * enabled.
	 */
	private void checkHistory(URL currentUrl)
	{
		if ( history == null )
		{
			history = new LinkedList<String>();
		}
		
		if ( !history.contains( currentUrl.toString() ) ) {
			history.addLast( currentUrl.toString() );
		}
		
		int i = history.indexOf( currentUrl.toString() );
		if ( i >= 1 ) {
			btBack.setEnabled(true);
		}
		else {
			btBack.setEnabled(false);
		}
		// With a one-entry history, i is 0 and size-1 is 0, so both buttons end disabled.
		if ( i < history.size()-1 ) {
			btForward.setEnabled(true);
		}
		else {
			btForward.setEnabled(false);
		}
	}

	/**
	 * Dispatches on the action command strings set in init. ACTION_FILE and ACTION_TOOL match no
	 * branch, so those menu events do nothing.
	 */
	private class MainActionListener extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed( ActionEvent e )
		{
			String command = e.getActionCommand();
			// Pressing Enter in the address field and clicking Go share one path.
			if ( command.equals(ACTION_ADDRESS) || command.equals(ACTION_GO) )
			{
				pt("address action");
				try { 
					// If the trimmed text is malformed, the URL constructor throws before the
					// assignment, so currentUrl keeps its previous value and the generic handler
					// prints the error.
					currentUrl = new URL( tfAddress.getText().trim() );
					pagePane.setPage( currentUrl );
					pt("getPage = " + pagePane.getPage() );
					pt("getText = " + pagePane.getEditorKit() );
					checkHistory(currentUrl);
				} catch ( UnknownHostException uke ) {
					// currentUrl already holds the new URL here, so the message names the address
					// that failed. It is not added to history.
					pagePane.setText("Unknow Host Link : " + currentUrl);
					statusLabel.setForeground( Color.red );
					statusLabel.setText("Unknow link : " + currentUrl );
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}
			else if ( command.equals(ACTION_BACK) )
			{
				// Back steps to the entry just before currentUrl in history, not necessarily the
				// page viewed last. An index below 1 means nothing precedes it.
				int i = history.indexOf(currentUrl.toString());
				if ( i < 1 ) {
					btBack.setEnabled(false);
					return;
				}
				String s = history.get( i - 1 );
				try { 
					currentUrl = new URL(s);
					pagePane.setPage(currentUrl);
					tfAddress.setText(s);
					checkHistory(currentUrl);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
			}	
			else if ( command.equals(ACTION_FORWARD) )
			{
				// Needs an entry after currentUrl, and checkHistory enables Forward only in that
				// case.
				int i = history.indexOf(currentUrl.toString() );
				String s = history.get( i + 1 );
				try { 
					currentUrl = new URL(s);
					pagePane.setPage(currentUrl);
					tfAddress.setText(s);
					checkHistory(currentUrl);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				} 
			}
			else if ( command.equals(ACTION_PRINT) )
			{				
				printPageAction();
			}
			else if ( command.equals(ACTION_SAVE) )
			{				
				saveFileAction();
			}
			else if ( command.equals(ACTION_CLOSE) )
			{				
				setVisible(false);
			}
		}
	}

	/**
	 * The chooser is created once and reused, so it reopens where it was last left. Cancelling
	 * returns without writing. The file receives pagePane.getText(), which the editor kit writes
	 * out from the document model, and an existing file is replaced.
	 */
	private void saveFileAction()
	{
		pt("file save action");
		if ( fc == null )
			fc = new JFileChooser();
		int returnValue = fc.showSaveDialog( SimpleBrowser.this );
		if ( returnValue != JFileChooser.APPROVE_OPTION ) {
			return;
		}
		try
		{
			File file = fc.getSelectedFile();
			try ( FileWriter fw = new FileWriter(file) )
			{
				fw.write( pagePane.getText() );
				fw.flush();
			}
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the default page turned to landscape and passes a CompPrintable built on pagePane.
	 * Nothing prints if the dialog is cancelled, and print errors are only printed.
	 */
	private void printPageAction()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pf = job.defaultPage();
		pf.setOrientation( PageFormat.LANDSCAPE );
		job.setPrintable( new CompPrintable(pagePane), pf );

		if ( job.printDialog() )
		{
			try
			{
				job.print();
				
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only ACTIVATED events are handled, so hovering does nothing. Frame links go to the
	 * HTMLDocument, leaving currentUrl, the address and history unchanged. Other links load in the
	 * whole pane and are recorded like typed addresses.
	 */
	class Hyperactive implements HyperlinkListener
	{
		@Override
		public void hyperlinkUpdate(HyperlinkEvent e)
		{
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED )
			{
				JEditorPane pane = (JEditorPane)e.getSource();
				if (e instanceof HTMLFrameHyperlinkEvent)
				{
					HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent)e;
					HTMLDocument doc = (HTMLDocument)pane.getDocument();
					doc.processHTMLFrameHyperlinkEvent( evt );
				}
				else
				{
					try
					{
						// getURL is null when the link cannot form a URL. The resulting exception
						// is caught below and only printed.
						currentUrl = e.getURL();
						pane.setPage( currentUrl );
						tfAddress.setText( currentUrl.toString() );
						checkHistory(currentUrl);
					} catch (Throwable t) {
						t.printStackTrace();
					} 
				}
			}
		}
	}
	
	/**
	 * Lets other code point the browser at a new address and reshow the window. Here history is
	 * updated before setPage, so a URL that fails to load still enters history and affects the
	 * buttons.
	 */
	public void resetURL(String s)
	{
		try {
			currentUrl = new URL(s);
			checkHistory(currentUrl);
			tfAddress.setText(s.trim());
			pagePane.setPage(currentUrl);
			show();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Debug output to standard out, gated by zongBug.
	 */
	public static void pt( String msg )
	{
		if ( zongBug )
		{
			System.out.println( msg );
		}
	}
	
	/**
	 * Static, public and true by default, so pt prints for every instance unless some caller
	 * clears it.
	 */
	public static boolean zongBug = true;
	private URL currentUrl;
	
	private JEditorPane pagePane;
	private JScrollPane scrollPane;
	private JMenuBar menuBar;
	private JToolBar toolBar;
	private JMenu menuFile;
	private JMenu menuTool;
	private JMenuItem fSave;
	private JMenuItem fClose;
	private JMenuItem tPrint;
	private JButton btBack;
	private JButton btForward;
	private JButton btGo;
	private JLabel lbAddress;
	private JTextField tfAddress;
	private JProgressBar progressBar;
	private JToolBar statusBar;
	private JLabel statusLabel;

	/**
	 * Action command strings that tie each widget to a branch in MainActionListener. They are
	 * compared with equals, so each must stay distinct.
	 */
	static String ACTION_FILE = "FileAction";
	static String ACTION_SAVE = "SaveAction";
	static String ACTION_CLOSE = "CloseAction";
	static String ACTION_EXIT = "ExitAction";
	static String ACTION_TOOL = "ToolAction";
	static String ACTION_PRINT = "PrintAction";
	static String ACTION_BACK = "BackAction";
	static String ACTION_FORWARD = "ForwardAction";
	static String ACTION_GO = "GoAction";
	static String ACTION_ADDRESS = "ActionAddress";

	/**
	 * Created on the first checkHistory call. It holds URL strings, so lookups compare the exact
	 * text.
	 */
	private LinkedList<String> history; 
	private JFileChooser fc;
}
