package gov.velvetro.controls.applications.appskel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

/**
 *
 * Standardized Accelerator Application Framework.
 * <p>
 * This implements a standardized Accelerator application environment.
 * The main purpose of this is to provide a standardized application
 * environment that will either run as a standalone Java application
 * containing a frame window, or from a Java enabled Web page as an
 * applet.  If the application is launched from a Web page, the frame
 * is obviously not used.
 * <p>
 * This class implements a standard accelerator application, while
 * the AcceleratorControlApplet class implements the applet version of this
 * application skeleton.
 * <p>
 * The user interface frame methods are connected to the standardized
 * applet initialization methods depending on how the application is
 * launched.
 * <p>
 * A standard menu is included and bound to the methods of this class
 * by default.  The methods can be overridden by subclasses if desired.
 * <p>
 * This is intended as a skeleton implementation, not a ready-to-run
 * application.  However, the default start-up behavior of this class
 * will display an empty application frame when run from the command
 * line.  
 * <p>
 *
 *
 */
public class AcceleratorControlFrame extends JFrame implements Printable
{
	/**
	 * Frame that also serves as its own Printable. It holds a fixed File and Tools menu bar and
	 * delegates to init/start/stop/destroy hooks for subclasses.
	 */
	private static final long serialVersionUID = 1L;

	//
	// program menu controls
	//
	final JMenuBar  mainMenuBar;
	final JMenu     fileMenu, toolMenu;
	final JMenuItem exitItem;
	final JMenuItem printItem, pageItem, plotItem, logItem, paramItem, infoItem, errorItem, showItem, helpItem;
	

	PageFormat   pageFormat;
	final PrinterJob   printerJob;
	boolean printJobAccess;
	boolean exitAccess;
	
		
	/**
	 * Construct a Accelerator Control Frame with the specified title.
	 * 
	 * @param title frame title
	 */
	public AcceleratorControlFrame(String title)
	{
		// The no-argument constructor sets the default title first, and this call replaces it.
		this();
		this.setTitle(title);
	}
	

	/**
	 * Construct a Accelerator Control Frame.
	 */
	public AcceleratorControlFrame()
	{
		super("FNAL Controls Application");

		//
		// Determine if we can print or exit
		//
		SecurityManager secManager = System.getSecurityManager();

		// With no security manager, both printing and exiting are allowed. Otherwise each
		// permission is probed on its own.
		if(secManager == null)
		{
			this.printJobAccess = true;
			this.exitAccess = true;
		}
		else
		{
			try {
			    secManager.checkPrintJobAccess();
			    this.printJobAccess = true;
			} catch(SecurityException se) {
			    this.printJobAccess = false;
			}

			try {
			    secManager.checkExit(0);
			    this.exitAccess = true;
			} catch(SecurityException se) {
			    this.exitAccess = false;
			}
		}

		//
		// set L&F to java
		//
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch(Exception e) {
			System.out.println("Cannot set L&F.\n" + e + "\n" + "PA001 Terminated");
			e.printStackTrace();
			// When exit is refused, construction continues with the current look and feel.
			if(this.exitAccess)
				System.exit(0);
		}

		//
		// Setup menus
		//
		this.mainMenuBar = new JMenuBar();
		this.setJMenuBar(this.mainMenuBar);

		this.fileMenu = new JMenu("File");

		this.exitItem = new JMenuItem("Exit");
		this.exitItem.addActionListener(new ExitListener());
		this.fileMenu.add(this.exitItem);

		//
		// Checks are needed to disable this if
		// we do not have printjob access.
		//
		this.toolMenu = new JMenu("Tools");

		this.printItem = new JMenuItem("Print...");
		this.pageItem  = new JMenuItem("Page Setup...");

		// Without print access, no listeners are attached and printerJob stays null. The print and
		// page menu items are still shown but do nothing.
		if(this.printJobAccess)
                {
			// This listener runs only when printerJob is set, so it can use printerJob without a
			// null check.
			this.printItem.addMouseListener(new ScreenCopy());

			this.printerJob= PrinterJob.getPrinterJob();

			this.printerJob.setPrintable(this);
			this.printerJob.setCopies(1);

			// Starts from default page settings. The page setup listener replaces it when the user
			// changes them.
			this.pageFormat = new PageFormat();
			this.pageItem.addMouseListener(new PageSetup());
		}
                else
                {
			this.printerJob = null;
		}

		this.plotItem  = new JMenuItem("Make Plot");
		this.plotItem.addMouseListener(new PlotManager());
		this.logItem   = new JMenuItem("Program Log");
		this.paramItem = new JMenuItem("Param Window");
		this.infoItem  = new JMenuItem("Program Info");
		this.errorItem = new JMenuItem("Error Control");
		this.showItem  = new JMenuItem("Show Processes");
		this.helpItem  = new JMenuItem("Program Help");

		this.toolMenu.add(this.printItem);
		this.toolMenu.add(this.pageItem);
		this.toolMenu.add(this.plotItem);
		this.toolMenu.add(this.logItem);
		this.toolMenu.add(this.paramItem);
		this.toolMenu.add(this.infoItem);
		this.toolMenu.add(this.errorItem);
		this.toolMenu.add(this.showItem);
		this.toolMenu.add(this.helpItem);
		this.mainMenuBar.add(this.fileMenu);
		this.mainMenuBar.add(this.toolMenu);

		//
		// set default dimensions
		//
		this.setSize(new Dimension(500, 100));
	}


	/**
	* Insert the specified menu to the end of the menu bar.
	*/
	public final void add(JMenu jmenu)
	{
		// This overload is chosen at compile time for arguments typed as JMenu, which places them
		// in the menu bar. A JMenu typed as Component still goes to JFrame.add.
		this.mainMenuBar.add(jmenu);	
	}


	/**
	 * Destroy this application.
	 */
	public void destroy() { }
		

	/**
	 * Initialize this application for startup.
	 */
	public void init() { }


	/**
	 * Start this application for execution.
	 */
	public void start() { }


	/**
	 * Stop this application.
	 */
	public void stop() { }


	/**
	 * Final destroy() method, this gets invoked either by a 
	 * Web-browser, or through a menu on the frame of the 
	 * application.  Perform any needed final cleanup for the
	 * shutdown of this application here.
	 *
	 * @see #destroy
	 */
	final void destroyApplication()
	{
		//
		// tell user application to perform cleanup
		//
		this.destroy();

		//
		// destroy the application frame if it exists
		//
		this.setVisible(false);
	}


	/**
	 * Final init() method, this gets invoked either by a Web-browser,
	 * or through this application.  All applications should use this
	 * startup method for acquiring resources or setting up the
	 * applications GUI.
	 *
	 * @see #init
	 */
	final void initApplication()
	{
		//
		// invoke user initialization method
		//
		this.init();
	}


	/**
	 * Only page 0 exists. The frame is painted into the page graphics without scaling to pf.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
	{
		if(pageIndex >= 1)
			return(NO_SUCH_PAGE);
	
		paint(g);
		return(PAGE_EXISTS);
	}	


	/**
	 * Final start() method, this gets invoked either by a Web-browser,
	 * or through this application.  The start() method is invoked when
	 * this application becomes the active application that is being 
	 * examined by the user.
	 *
	 * @see #start
	 */
	final void startApplication()
	{
		//
		// now invoke user startup method
		//
		this.start();
	}


	/**
	 * Final stop() method, this gets invoked either by a Web-browser,
	 * or through this application.  The stop() method is invoked when
	 * this application is no longer the active application being examined
	 * by the user.
	 *
	 * @see #stop
	 */
	final void stopApplication()
	{
		//
		// stop my user when this application told to stop
		//
		this.stop();
	}


	/**
	 * Set the frame title, only works if application running 
	 * as a stand-alone Java application, not as an Applet.
	 *
	 * @param title frame title
	 *
	 */
	public final void setTitle(String title)
	{
		// Kept final so the title constructor's call cannot be changed by a subclass.
		super.setTitle(title);
	}
	

	/**
	 * Entry point for running this class as a java application from the
	 * command line.
	 *
	 * @param argv  arguments supplied by command line
	 * 
	 */
	public static void main(String[] argv)
	{
		//
		// kick off a default display
		// 
		new AcceleratorControlFrame("Test").setVisible(true);
	}


	//
	// exits the program, or only tears down the application when exit is not permitted
	//
	class ExitListener implements ActionListener
        {
		public void actionPerformed(ActionEvent event)
                {
			// When exit is not allowed, only the user hook runs and the frame is hidden. The
			// process keeps running.
			if(AcceleratorControlFrame.this.exitAccess)
                        {
				System.exit(0);
			}
                        else
                        {
				AcceleratorControlFrame.this.destroyApplication();
			}
		}
	}	


	//
	// placeholder
	//	
	class PlotManager extends MouseAdapter
        {
		public void mouseReleased(MouseEvent event) { }
	}


	class ScreenCopy extends MouseAdapter
	{
		public void mouseReleased(MouseEvent event)
		{
			if(AcceleratorControlFrame.this.printerJob.printDialog())
			{
				try{
					AcceleratorControlFrame.this.printerJob.print();
				} catch (PrinterException e) {
					e.printStackTrace(System.err);
				}
			}
		}
	}


	class PageSetup extends MouseAdapter
	{
		public void mouseReleased(MouseEvent event)
		{
			PageFormat tempFormat = AcceleratorControlFrame.this.printerJob.pageDialog(AcceleratorControlFrame.this.pageFormat);

			// pageDialog returns the format it was given when the user cancels, so nothing changes
			// in that case.
			if(tempFormat.equals(AcceleratorControlFrame.this.pageFormat))
                        {
				return;
			}
			else
                        {
				AcceleratorControlFrame.this.pageFormat = tempFormat;
				AcceleratorControlFrame.this.printerJob.setPrintable(AcceleratorControlFrame.this, tempFormat);
			}
		}
	}
}
