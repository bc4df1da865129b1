/*
 * Main window of the notify program. It builds a menu bar, a clock-event panel, optional states
 * panels, ticker and message panels, an optional live plot and one display panel per operating
 * mode, then changes which mode panel is visible when the mode changes. Mode codes 1 and 6 mean
 * shutdown and 101 means testing; any other code is handled as the HEP panel registered under 4.
 * Each mode panel owns its own data item, registered with the parent applet as a job under the
 * same code, so a mode switch stops one job and starts another. startStuff must be called after
 * construction to start the jobs and show the first panel, and sharedInstance returns the last
 * window built.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.applications.messagearchive.MessageArchiveFrame;
import gov.velvetro.controls.applications.notify.displays.colliderop.ColliderOpPanel;
import gov.velvetro.controls.applications.notify.displays.shutdown.ShutdownPanel;
import gov.velvetro.controls.applications.notify.displays.testing.TestingPanel;
import gov.velvetro.controls.applications.notify.tools.ClockEventMainPanel;
import gov.velvetro.controls.applications.notify.tools.MessagesPanel;
import gov.velvetro.controls.applications.notify.tools.StatesPanel;
import gov.velvetro.controls.applications.notify.tools.StatesTicker;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.tools.plot.Channel13;
import gov.velvetro.controls.tools.plot.PlotPanel;
import gov.velvetro.controls.tools.plot.Trace;
import gov.velvetro.controls.tools.scrolltext.SimpleScrollText;
import gov.velvetro.controls.tools.ticker.Ticker;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.accessibility.AccessibleContext;
import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/**
 * Implements Printable so the Print menu item can hand the whole frame to a PrinterJob, which then
 * calls print for each page.
 */
public class DDisplay extends JFrame implements Printable

{
	private  static final long serialVersionUID = 1L;

	JMenuBar menuBar;
	JMenu customizeMenu;
	JPopupMenu customizePopup = new JPopupMenu();

	/**
	 * Set in the constructor to the window being built; sharedInstance casts it back, dialogs use
	 * it as their owner and print reads the window size from it.
	 */
	static JFrame instance;
	MainApplet parentApplet;
	Ticker tickPanel = null;
	ShutdownPanel shutdownPanel = null;
	ColliderOpPanel colliderOpPanel = null;
	TestingPanel testingPanel = null;

	boolean toggledPlot = true;
	/**
	 * Tracks whether the error frame is shown; the Show/Hide Error Messages item flips it after
	 * each toggleMessage call.
	 */
	boolean toggledMessage = false;
	/**
	 * Starts false and is flipped by the Show/Hide Popup Errors menu item together with that
	 * item's label.
	 */
	boolean popupErrors = false;

	GridBagLayout gridbag;
	GridBagConstraints gbc;
	SimpleScrollText accelMessages;
	SimpleScrollText siteMessages;

	PrinterJob printJob = null;

	AudioClip spaceAudio = null;

	/**
	 * Passed as the first argument to TraceMinMaxDialog when the Y range dialog is first built.
	 */
	static final int FIXEDTARGET = 0;
	static final int COLLIDER = 1;

    /**
     * Null when plotting is off; the constructor, destroy, togglePlot, saveUserPreferences and
     * updateChannel13Trace check it, and the trace menus that use it are built only when it is
     * set.
     */
    Channel13 channel13Plot = null;
	JFrame plotFrame = new JFrame("Plot");
	PlotPanel plotPanel;
	/**
	 * Filled by updateChannel13Trace from the plot; the trace-change methods work on their own
	 * local arrays.
	 */
	Trace[] trace;
	TraceMinMaxDialog traceYMinMaxDialog = null;
	TraceLineWidthDialog traceLineWidthDialog = null;
	/**
	 * Only the color menu items, in trace order, so index i matches trace i; changeTraceColor
	 * recolors the item to the new trace color.
	 */
	ArrayList<JMenuItem> tracesMIs = new ArrayList<JMenuItem>();

	FontBrowse fontBrowser = null;
	Font font = new Font("Helvetica", Font.PLAIN, 12);

	HTMLAboutFrame aboutFrame = null;
	HTMLAboutFrame scheduleFrame = null;

	JMenuItem plotMi;
	JMenuItem messageWinMi;
	JMenuItem popupErrorsMi;
	JMenuItem serverReportmi;

	Color bg = Color.lightGray;
	Color fg = Color.black;
	Color titleColor = Color.blue;

	HelpSet hs = null;
	HelpBroker hb = null;

	MessageArchiveFrame messageArchive = null;

	/**
	 * Fallback supercycle length, used as the plot's X maximum when the device read in
	 * updateChannel13Trace fails.
	 */
	private final Double SCLEN = new Double(80.0);
	private int PLOTRESIZEVAR = 1;

	long starttime, endtime;
	/**
	 * -1 until a mode is chosen; setInitialDisplay, displayPanelCreate and updateDisplay write it,
	 * and startStuff, updateFont and the hide/show logic branch on it.
	 */
	int displayMode = -1;
	int oldDisplayMode;
	/**
	 * Set only by setInitialDisplay; decides whether displayPanelCreate builds the chosen mode
	 * panel at once or starts background threads for codes 1 and 101.
	 */
	boolean haveDisplayModeValue = false;
	boolean displayPanelCreated = false;

	ModeListener modeListen = null;
	/**
	 * Width used for the states ticker and for the menu bar's first preferred size.
	 */
	int frameWidth = 695;

	ServerReportPanel serverReportPanel = null;
	JFrame serverReportFrame = null;
	int gridy = 0;

	/**
	 * Replaced by Utilities.FULLWIDTH when a parent applet is given; used as the menu bar and
	 * ticker preferred width.
	 */
	int DEFAULTFRAMEWIDTH = 700;
    /**
     * Starts at 1 so page 0 is always rendered; print recomputes it from the window and page size
     * each time it renders a page.
     */
    int maxNumPages = 1;

	JRadioButtonMenuItem rbmiNormalDisplay = null;
	JRadioButtonMenuItem rbmiMessageDisplay = null;

	Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Holder in which every mode panel and the waiting panel sit in the same grid cell (dumbgbc at
	 * 0,0, filling both ways), so whichever is visible fills the area.
	 */
	JPanel dumbPanel;
	JPanel messageDevicePanel;	
	GridBagConstraints dumbgbc = new GridBagConstraints();

	ClockEventMainPanel clockEPanel = null;
	StatesPanel statesPanel = null;
	MessagesPanel messagesPanel = null;
	StatesTicker statesTicker = null;

	/**
	 * Builds the whole window; request is passed on to the mode panel builders. dumbPanel must
	 * exist before displayPanelCreate runs, because every mode panel is added into it. The plot is
	 * configured before colors and plot options are applied, so both of those steps can check
	 * channel13Plot.
	 */
	public DDisplay(MainApplet parentApplet, AcceleratorDevicesItem request)
	{
		this.parentApplet = parentApplet;
 
		// Published first so the ticker created through Utilities below, which is handed instance,
		// receives this window.
		instance = this;

		Utilities.messageWindowUpdate("Create listener for display change...", "/gov/velvetro/controls/applications/notify/externals/images/duke.wave.shadow.gif");
		if (Utilities.debug) System.out.println("create mode listener");
		// displayPanelCreate reads haveDisplayModeValue later in this constructor, so a mode set
		// through setInitialDisplay before that point picks the first panel built.
		modeListen = new ModeListener();
		modeListen.start();
		System.out.println("++++++++ After start modeListener");
		if (parentApplet != null) DEFAULTFRAMEWIDTH = Utilities.FULLWIDTH;
		Utilities.messageWindowUpdate("Initialize Help...", "/gov/velvetro/controls/applications/notify/externals/images/duke_sm_help.gif");
		if (Utilities.debug) System.out.println("initialize java help");

		// Timings are taken only in debug mode and printed in whole seconds, so a 900 ms step
		// prints 0.
		if (Utilities.debug) starttime = System.currentTimeMillis();

		URL url;
		// If the help set cannot be loaded, hs stays null, no broker is made and the User's Guide
		// item gets no listener.
		try
		{
			url = new URL("http://docs.example/notify/notify/NotifyHelp.hs");
			hs = new HelpSet(null, url);
		}
		catch (Exception ee)
		{
			System.out.println("Helpset not found");
		}
		if (hs != null)
		{
			hb = hs.createHelpBroker();
			hb.setLocation(new Point(200,200));
		}
		if (Utilities.debug)
		{
			endtime = System.currentTimeMillis();
			System.out.println("-------seconds to init help " + (endtime-starttime)/1000);
		}
		Utilities.messageWindowUpdate("Help Ready", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");

		if (Utilities.debug&&Utilities.tickerOn) System.out.println("create ticker");

        if (Utilities.tickerOn){
            Utilities.messageWindowUpdate("Create Message Ticker", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
            Utilities.createTickerPanel(null, instance);
	    }

		if (Utilities.debug&&Utilities.plotCh13) System.out.println("Initialize plot");
		// Runs before the colors are read so the plot panel background can be set just below.
		configPlot();

		font = Utilities.appFont;

		// printJob is created when there is no security manager, or under one that grants print
		// access. Otherwise it stays null and the Print item does nothing.
		if (System.getSecurityManager() != null)
		{
			SecurityManager sm = System.getSecurityManager();
			try 
			{
				sm.checkPrintJobAccess();
				if (Utilities.debug) System.out.println("Initialize printer job");
				printJob = PrinterJob.getPrinterJob();
			}
			catch (SecurityException se)
			{
				if (Utilities.debug) System.out.println("Couldn't create printer job");
			}
		}
		else
			printJob = PrinterJob.getPrinterJob();

		if (Utilities.debug) System.out.println("Get main display color");
		// Colors are read before the menu bar is built because every menu and item takes bg and fg
		// when it is created.
		bg = Utilities.readPanelColor("DDisplayBGColor", this);
		fg = Utilities.readPanelColor("DDisplayFGColor", this);
		titleColor = Utilities.readPanelColor("DDisplayTitleColor", this);
		setBackground(bg);
		if (channel13Plot != null)
			channel13Plot.getPlotPanel().setBackground(bg);

		gridbag = new GridBagLayout();
		gbc = new GridBagConstraints();
		// The content pane stacks children top to bottom in the order they are added: menu bar,
		// clock events, optional states panel, mode holder panel, ticker group, error frame.
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		Utilities.messageWindowUpdate("Create menu", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
		if (Utilities.debug) System.out.println("Create menubar");
		if (Utilities.debug) starttime = System.currentTimeMillis();

		menuBar = createMenuBar();
		// Overrides the 50 pixel height set in createMenuBar: a 12 point font gives a 22 pixel
		// bar, or 2 pixels when the menu bar is switched off, leaving it nearly hidden.
		menuBar.setPreferredSize(new Dimension(DEFAULTFRAMEWIDTH, font.getSize()+10));
		if (!Utilities.menubarOn)
		{
			if (Utilities.debug) System.out.println(" ------ Setting menuBar tiny");
			menuBar.setPreferredSize(new Dimension(DEFAULTFRAMEWIDTH, 2));
		}
		getContentPane().add(menuBar);
		Utilities.messageWindowUpdate("Menu Ready", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");

		Utilities.messageWindowUpdate("Create Clock Events ...", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
		// The clock-event panel gets its own data item, registered as the generic job that
		// startStuff later starts.
		AcceleratorDevicesItem ci = new AcceleratorDevicesItem();
		clockEPanel = new ClockEventMainPanel(ci);
		parentApplet.addGenericJob(ci);
		Utilities.messageWindowUpdate("Clock Events Ready", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");

		getContentPane().add(clockEPanel);

		if (Utilities.statePanelOn)
		{
			Utilities.messageWindowUpdate("Create States ...", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
			statesPanel = new StatesPanel();
			getContentPane().add(statesPanel);
			Utilities.messageWindowUpdate("States Ready", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
		}

		// Groups the tickers and the message panel so they sit together below the mode panel.
		JPanel tickPanelGroup = new JPanel();
		tickPanelGroup.setLayout(new BoxLayout(tickPanelGroup, BoxLayout.Y_AXIS));
		tickPanelGroup.setBackground(bg);
		tickPanelGroup.setOpaque(false);

		if (Utilities.tickerOn)
			tickPanelGroup.add(Utilities.tickerPanel);
		if (Utilities.statesTickerOn)
		{
			Utilities.messageWindowUpdate("Create States Ticker ...", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
			statesTicker = new StatesTicker();
			// Height is two lines of the application font plus 20, e.g. 44 pixels for a 12 point
			// font.
			statesTicker.setPreferredSize(new Dimension(frameWidth, Utilities.appFont.getSize()*2+20));
			tickPanelGroup.add(statesTicker);
			Utilities.messageWindowUpdate("States Ticker Ready", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
		}

		Utilities.messageWindowUpdate("Create Messages ...", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
		messagesPanel = new MessagesPanel(Utilities.appFont, 0);
		tickPanelGroup.add(messagesPanel);
		Utilities.messageWindowUpdate("Messages Ready", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");

		if (Utilities.debug) 
		{
			endtime = System.currentTimeMillis();
			System.out.println("------- seconds to create menubar " + (endtime-starttime)/1000);
		}

		// Applies saved Y ranges and colors and adds the Plot submenu to the popup menu; skipped
		// when plotting is off.
		if (channel13Plot != null) setPlotOptions();

		// With the plot drawn in this window the content pane and ticker group are made
		// non-opaque; otherwise they are painted opaque in the background color.
		if (channel13Plot != null && !Utilities.plotOwnWindow)
		{
			((JComponent)getContentPane()).setOpaque(false); //lets you see behind the slots
			tickPanelGroup.setOpaque(false); 
		}
		else
		{
			getContentPane().setBackground(bg);
			((JComponent)getContentPane()).setOpaque(true);
			tickPanelGroup.setOpaque(true); 
		}

		if (Utilities.debug) System.out.println("Create message frame");
		createErrorFrame();

		getContentPane().setForeground(fg);

		// The red background shows only while this panel is opaque and none of its children is
		// visible over it.
		dumbPanel = new JPanel();
		dumbPanel.setLayout(new GridBagLayout());
		dumbgbc.gridx = 0;
		dumbgbc.gridy = 0;
		dumbgbc.fill = GridBagConstraints.BOTH;
		dumbgbc.weightx = 1.0D;
		dumbgbc.weighty = 1.0D;
		dumbPanel.setBackground(Color.red);

		if (channel13Plot != null && !Utilities.plotOwnWindow)
		{
			dumbPanel.setOpaque(false); //lets you see behind the slots
			Utilities.ef.setOpaque(false); //lets you see behind the slots
		}
		else
		{
			dumbPanel.setOpaque(true);
			Utilities.ef.setOpaque(true);
		}
		Utilities.ef.setBackground(bg);
            
		// Must follow the dumbPanel setup above, since the panels built here are added into
		// dumbPanel with dumbgbc.
		displayPanelCreate(request);

		getContentPane().add(dumbPanel);
		getContentPane().add(tickPanelGroup);

		if (Utilities.debug) System.out.println("add the exception frame");
		gbc.gridy = gridy; gridy++;
		gridbag.setConstraints(Utilities.ef, gbc);
		// The error frame starts hidden and is shown through the Show Error Messages item.
		Utilities.ef.setVisible(false);
		getContentPane().add(Utilities.ef);

		addWindowListener(new WindowAdapter()
		{
			// Closing the window ends the applet when there is one; otherwise the whole JVM exits.
			public void windowClosing(WindowEvent event) 
			{
				if (parentApplet != null)
				{
					parentApplet.destroy();
				}
				else
					System.exit(0);
			}
		});
    
    if (Utilities.debug) System.out.println("create and add mouse listener");
			// The right-click popup holds the Plot submenu from setPlotOptions, so it stays empty
			// when plotting is off.
			addMouseListener(new PopupListener());
	}

	/**
	 * Casts the static reference; returns null until a DDisplay has been constructed.
	 */
	public static DDisplay sharedInstance(){return (DDisplay)instance;}

	private void createErrorFrame()
	{
		Utilities.createErrorFrame();
	}

	/**
	 * The action command is the 1-based trace number set on the menu item in setPlotOptions; "3"
	 * becomes index 2. A non-numeric command or an index at or past the trace count is reported
	 * through Utilities.setErrorMessage and nothing changes.
	 */
	private void changeTraceColor(ActionEvent event)
	{
		int nval = -1;
		try
		{
			nval = Integer.parseInt(event.getActionCommand().toString());
			nval--; //plot starts at zero
		}
	    		catch (NumberFormatException nfe)
		{
			Utilities.setErrorMessage("Can't change color - number exepetion " + nfe);
			return;
		}
		Trace[] trace;
		trace = channel13Plot.getTrace();
		if (nval >= trace.length)
		{
			Utilities.setErrorMessage("Incorrect trace number '" + nval + "' and max have is '" + trace.length + "'");
			return;
		}
		// JColorChooser.showDialog returns null on cancel, so the trace and its menu item keep
		// their color.
		Color newColor = JColorChooser.showDialog(instance, "Choose Trace Color", channel13Plot.getTrace(nval).getColor());
		if (newColor != null)
		{
			channel13Plot.getTrace(nval).setColor(newColor);
			tracesMIs.get(nval).setForeground(newColor);
		}
	}

	/**
	 * Same trace-number parsing and upper-bound check as changeTraceColor. The dialog is built
	 * once and reused; it is seeded with the current width truncated to an int (3.0 gives 3, 2.7
	 * gives 2), and the trace changes only when the value read back after setVisible differs.
	 */
	private void changeTraceLineWidth(ActionEvent event)
	{
		int nval = -1;
		try
		{
			nval = Integer.parseInt(event.getActionCommand().toString());
			nval--; //plot starts at zero
		}
	    		catch (NumberFormatException nfe)
		{
			Utilities.setErrorMessage("Can't change color - number exepetion " + nfe);
			return;
		}
		Trace[] trace;
		trace = channel13Plot.getTrace();
		if (nval >= trace.length)
		{
			Utilities.setErrorMessage("Incorrect trace number '" + nval + "' and max have is '" + trace.length + "'");
			return;
		}

		if (traceLineWidthDialog == null)
			traceLineWidthDialog = new TraceLineWidthDialog(instance);

		int curw = (int)trace[nval].getLineWidth();
		if (Utilities.debug) System.out.println("cur line witth " + curw);
		traceLineWidthDialog.setLineWidth(curw);
		traceLineWidthDialog.setVisible(true);
		int lw = traceLineWidthDialog.getLineWidth();
		if (Utilities.debug) System.out.println("new line width " + lw);
		if (curw != lw)
		{
			try
			{
				if (Utilities.debug) System.out.println("Setting to new values");
				trace[nval].setLineWidth(lw);
			}
			catch(Exception ve)
			{
				Utilities.setErrorMessage("Caught something else: " + ve);
			}
		}
	}

	/**
	 * Same parsing as changeTraceColor; the shared dialog is filled with the trace's current Y
	 * range, and setYExtrema runs only when either bound differs. The int results are widened to
	 * double for the comparison, so a range of 0.0 to 50.0 read back as 0 and 50 counts as
	 * unchanged.
	 */
	private void changeTraceYMinMax(ActionEvent e)
	{
		if (Utilities.debug) System.out.println("In changetraceyminmax e is '" + e.paramString() + "' and action '" + e.getActionCommand() + "'");
		int nval = -1;
		try
		{
			nval = Integer.parseInt(e.getActionCommand().toString());
			nval--; //plot starts at zero
		}
	    		catch (NumberFormatException nfe)
		{
			Utilities.setErrorMessage("Can't change color - number exepetion " + nfe);
			return;
		}
		Trace[] trace;
		trace = channel13Plot.getTrace();
		if (nval >= trace.length)
		{
			Utilities.setErrorMessage("Incorrect trace number '" + nval + "' and max have is '" + trace.length + "'");
			return;
		}

		if (traceYMinMaxDialog == null)
			traceYMinMaxDialog = new TraceMinMaxDialog(FIXEDTARGET, instance);

		double cmin = trace[nval].getMinY();
		double cmax = trace[nval].getMaxY();
		if (Utilities.debug) System.out.println("cur min and max " + cmin + "," + cmax);
		traceYMinMaxDialog.setMinMax(cmin, cmax);
		traceYMinMaxDialog.setVisible(true);
		int max = traceYMinMaxDialog.getMax();
		int min = traceYMinMaxDialog.getMin();
		if (Utilities.debug) System.out.println("new min and max " + min + "," + max);
		if (cmin != min || cmax != max)
		{
			try
			{
				if (Utilities.debug) System.out.println("Setting to new values");
				trace[nval].setYExtrema(min, max);
			}
			catch (PropertyVetoException pve)
			{
				Utilities.setErrorMessage("Caught setting trace max/min " + pve);
			}
			catch(Exception ve)
			{
				Utilities.setErrorMessage("Caught something else: " + ve);
			}
		}
	}

	/**
	 * Creates the plot only when Utilities.plotCh13 is set, either in its own frame, where errors
	 * are just printed, or drawn into this frame. The Y maxima set here for traces 0 to 3 are
	 * overwritten during construction by setPlotOptions, which sets every trace's range from saved
	 * values.
	 */
	private void configPlot()
	{
        System.out.println("In configPlot");
		if (Utilities.plotCh13)
		{
            System.out.println("IN if plotCh13");
			Utilities.messageWindowUpdate("Create Plot", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
			if (Utilities.plotOwnWindow)
			{
				System.out.println("In plot own channel13");
				try
				{
					createPlotWindow();
				}
				catch (Exception ce)
				{
					System.out.println("Caught using own window: " + ce);
				}
			}
			else
			{
				System.out.println("Don't plot own channel13");
				if (Utilities.debug) starttime = System.currentTimeMillis();
                channel13Plot = new Channel13(this, Utilities.plotDevices);
                System.out.println("After create new Channel14");
				try
				{
					channel13Plot.getTrace(0).setMaxY(.8);
					channel13Plot.getTrace(1).setMaxY(20000);
					channel13Plot.getTrace(2).setMaxY(50);
					channel13Plot.getTrace(3).setMaxY(4);
					channel13Plot.getPlotPanel().setOverflowWidth(0);
				}
				catch (PropertyVetoException pve)
				{
					pve.printStackTrace();
				}
			}
			if (Utilities.debug)
			{
				endtime = System.currentTimeMillis();
				System.out.println("-------seconds to init plot " + (endtime-starttime)/1000);
			}
			Utilities.messageWindowUpdate("Plot Ready", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
		}
		else
		{
			// Clearing the field makes every plot-dependent step that checks it skip.
			channel13Plot = null;
		}
	}

	/**
	 * Centers the about frame over this window: x = width/2 - frameWidth/2 + screen x, so a
	 * 700-wide window at x 100 and a 400-wide frame give 350 - 200 + 100 = 250.
	 * getLocationOnScreen needs this window to be showing, which holds when called from the Help
	 * menu.
	 */
	private void createAboutFrame()
	{
		aboutFrame = new HTMLAboutFrame(parentApplet, "http://docs.example/notify/notify/help/about_text.html", "About Notify", "http://docs.example/notify/notify/help/images/duke.wave.shadow.gif", 0);
		Point p = getLocationOnScreen();
		Rectangle r = getBounds();
		int x = (int)(r.width/2-(aboutFrame.frameWidth/2)+p.getX());
		int y = (int)(r.height/2-(aboutFrame.frameHeight/2)+p.getY());
		aboutFrame.setBounds(x, y, aboutFrame.frameWidth, aboutFrame.frameHeight);
	}

	private void createEarlyBirdFrame(String help)
	{
	}

	/**
	 * Builds the File, Options (with a Reports submenu) and Help menus, all in the current font
	 * and colors. The debug-only File items switch the display directly through updateDisplay with
	 * codes 4, 1 and 101. The 50 pixel height set at the end is replaced by the constructor.
	 */
	private JMenuBar createMenuBar()
	{
		JMenuBar mb = new JMenuBar();
		mb.setFont(font);
		mb.setBackground(bg);
		mb.setForeground(fg);
		AccessibleContext as = mb.getAccessibleContext();
		as.setAccessibleName("Menu Bar");

		JMenu mFile = mb.add(new JMenu("File"));
		mFile.setFont(font);
		mFile.setBackground(bg);
		mFile.setForeground(fg);
		mFile.setMnemonic('F');
		mFile.getAccessibleContext().setAccessibleDescription("'File' application menu");

		JMenuItem mi1 = mFile.add(new JMenuItem("Print"));
		mi1.setFont(font);
		mi1.setBackground(bg);
		mi1.setForeground(fg);
		mi1.setMnemonic('p');
		// Printing is offered only in application mode; even when enabled, the item does nothing
		// if printJob could not be created.
		if (!Utilities.application) 
			mi1.setEnabled(false);
		mi1.getAccessibleContext().setAccessibleDescription("Print Screen");
		mi1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (printJob != null)
				{
					printJob.setPrintable((Printable)instance);
					// print() runs only if the user accepts the dialog; a printing error is only
					// printed.
					if (printJob.printDialog())
					{
						try
						{
							printJob.print();
						}
						catch (Exception pe)
						{
							pe.printStackTrace();
						}
					}
				}
			}
		});

		if (Utilities.debug)
		{
			mi1 = mFile.add(new JMenuItem("HEP"));
			mi1.setFont(font);
			mi1.setBackground(bg);
			mi1.setForeground(fg);
			mi1.setMnemonic('S');
			mi1.getAccessibleContext().setAccessibleDescription("HEP");
			mi1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateDisplay(4);
				}
			});

			mi1 = mFile.add(new JMenuItem("Shutdown"));
			mi1.setFont(font);
			mi1.setBackground(bg);
			mi1.setForeground(fg);
			mi1.setMnemonic('S');
			mi1.getAccessibleContext().setAccessibleDescription("Shutdown");
			mi1.addActionListener(new ActionListener()
	                    {
	                        public void actionPerformed(ActionEvent e)
		    {
			updateDisplay(1);
	                        }
			});
			mi1 = mFile.add(new JMenuItem("Testing HEP")); 
			mi1.setFont(font);
			mi1.setBackground(bg);
			mi1.setForeground(fg);
			mi1.setMnemonic('T');
			mi1.getAccessibleContext().setAccessibleDescription("Testing HEP");
			mi1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateDisplay(101);
				}
			});
		}

		mFile.add(new JSeparator());

		mi1 = mFile.add(new JMenuItem("Exit"));
		mi1.setFont(font);
		mi1.setBackground(bg);
		mi1.setForeground(fg);
		mi1.setMnemonic('x');
		mi1.getAccessibleContext().setAccessibleDescription("Exit Application");
		mi1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (parentApplet != null)
				{
					parentApplet.destroy();
				}
				else
					System.exit(0);
			}
		});

		mFile = mb.add(new JMenu("Options"));
		mFile.setFont(font);
		mFile.setBackground(bg);
		mFile.setForeground(fg);
		mFile.setMnemonic('O');
		mFile.getAccessibleContext().setAccessibleDescription("'Options' application menu");

		mi1 = mFile.add(new JMenuItem("Message Archive")); 
		mi1.setFont(font);
		mi1.setBackground(bg);
		mi1.setForeground(fg);
		mi1.setMnemonic('M');
		mi1.getAccessibleContext().setAccessibleDescription("Message Archive");
		mi1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The archive frame is made once and reused; 325 and 412 are half of its 650 by
				// 825 size (825/2 in integer division), so it is centered on this window.
				if (messageArchive == null)
				{
					messageArchive = new MessageArchiveFrame(font);
					Point pa = getLocationOnScreen();
					Rectangle ra = getBounds();
					int ax = (int)(ra.width/2-325+pa.getX());
					int ay = (int)(ra.height/2-412+pa.getY());
					messageArchive.setBounds(ax, ay, 650, 825);
				}	
				messageArchive.setVisible(true);
			}
		});

		JMenu rMenu  = new JMenu("Reports");
		rMenu.setFont(font);
		rMenu.setBackground(bg);
		rMenu.setForeground(fg);
		rMenu.setMnemonic('R');
		mi1 = rMenu.add(new JMenuItem("Early Bird")); 
		mi1.setFont(font);
		mi1.setBackground(bg);
		mi1.setForeground(fg);
		mi1.getAccessibleContext().setAccessibleDescription("Early Bird");
		mi1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// In application mode showHTMLDocument acts only on the "schedules" target, so
				// this item opens a document only through the applet context.
				showHTMLDocument("http://docs.example/earlybird/ebird.html", "earlybird");
			}
		});

		{
			serverReportmi = rMenu.add(new JMenuItem("Server Report"));
			serverReportmi.setFont(font);
			serverReportmi.setBackground(bg);
			serverReportmi.setForeground(fg);
			serverReportmi.getAccessibleContext().setAccessibleDescription("Server Report");
			serverReportmi.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The first click creates and shows the report frame; later clicks show the
					// same frame again.
					if (serverReportPanel == null)
					{
						createServerReportPanel();
					}
					else
					{
						serverReportFrame.setVisible(true);
					}
				}
			});
		}
		mFile.add(rMenu);

		messageWinMi = mFile.add(new JMenuItem("Show Error Messages")); 
		messageWinMi.setFont(font);
		messageWinMi.setBackground(bg);
		messageWinMi.setForeground(fg);
		// Hides the error frame before the item is labelled; toggleMessage does nothing while
		// Utilities.ef is null.
		toggleMessage(false);
		messageWinMi.setMnemonic('m');
		messageWinMi.getAccessibleContext().setAccessibleDescription("Hide Error Messages");
		messageWinMi.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Label, accessible description and toggledMessage are updated together on each
				// click so they match the frame's visibility.
				if (toggledMessage)
				{
					toggleMessage(false);
					messageWinMi.getAccessibleContext().setAccessibleDescription("Show Error Messages");
					messageWinMi.setText("Show Error Messages");
					toggledMessage = false;
				}
				else
				{
					toggleMessage(true);
					messageWinMi.getAccessibleContext().setAccessibleDescription("Hide Error Messages");
					messageWinMi.setText("Hide Error Messages");
					toggledMessage = true;
				}
			}
		});

		popupErrorsMi = mFile.add(new JMenuItem("Show Popup Errors")); 
		popupErrorsMi.setFont(font);
		popupErrorsMi.setBackground(bg);
		popupErrorsMi.setForeground(fg);
		popupErrorsMi.setMnemonic('p');
		popupErrorsMi.getAccessibleContext().setAccessibleDescription("Show Popup Errors");
		popupErrorsMi.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (popupErrors)
				{
					popupErrors = false;
					popupErrorsMi.setText("Show Popup Errors");
					popupErrorsMi.getAccessibleContext().setAccessibleDescription("Show Popup Errors");
				}
				else
				{
					popupErrors = true;
					popupErrorsMi.setText("Hide Popup Errors");
					popupErrorsMi.getAccessibleContext().setAccessibleDescription("Hide Popup Errors");
				}
			}
		});

		// Glue pushes the Help menu to the right end of the bar.
		mb.add(Box.createHorizontalGlue());

		mFile = mb.add(new JMenu("Help"));
		mFile.setFont(font);
		mFile.setBackground(bg);
		mFile.setForeground(fg);
		mFile.setMnemonic('H');
		mFile.getAccessibleContext().setAccessibleDescription("'Help' application menu");
		mi1 = mFile.add(new JMenuItem("About Notify")); 
		mi1.setFont(font);
		mi1.setBackground(bg);
		mi1.setForeground(fg);
		CSH.setHelpIDString(mi1, "about");
		mi1.setMnemonic('A');
		mi1.getAccessibleContext().setAccessibleDescription("About Notify");
		mi1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (aboutFrame == null)
					createAboutFrame();
				aboutFrame.setState(Frame.NORMAL);
				aboutFrame.setVisible(true);
				aboutFrame.toFront();
			}
		});

		mi1 = mFile.add(new JMenuItem("Notify User's Guide")); 
		mi1.setFont(font);
		mi1.setBackground(bg);
		mi1.setForeground(fg);
		CSH.setHelpIDString(mi1, "usersguide");
		mi1.setMnemonic('G');
		mi1.getAccessibleContext().setAccessibleDescription("Notify User's Guide");
		// Without a help broker the guide item has no action.
		if (hb != null)
			mi1.addActionListener(new CSH.DisplayHelpFromSource(hb));

		mb.setPreferredSize(new Dimension(frameWidth, 50));
		return mb;
	}

	/**
	 * The plot gets its own frame at 50,100, 200 by 200 pixels; closing that frame disposes the
	 * plot but leaves channel13Plot set.
	 */
	private void createPlotWindow()
	{
        channel13Plot = new Channel13(plotFrame, Utilities.plotDevices);
		plotFrame.setBounds(50,100,200,200);	
		plotFrame.setVisible(true);
		plotFrame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				channel13Plot.dispose();
			}
		});
	}

	/**
	 * Centered the same way as the about frame; the 3 is passed to HTMLAboutFrame unchanged.
	 */
	private void createScheduleFrame(String address)
	{
		scheduleFrame = new HTMLAboutFrame(parentApplet, address, "", "http://docs.example/notify/notify/help/images/duke.wave.shadow.gif", 3);
		Point p = getLocationOnScreen();
		Rectangle r = getBounds();
		int x = (int)(r.width/2-(scheduleFrame.frameWidth/2)+p.getX());
		int y = (int)(r.height/2-(scheduleFrame.frameHeight/2)+p.getY());
		scheduleFrame.setBounds(x, y, scheduleFrame.frameWidth, scheduleFrame.frameHeight);
		System.out.println("size the schedule frame");
	}

	/**
	 * Centered from the report panel's own width and height, which also become the frame size.
	 */
	private void createServerReportPanel()
	{
		serverReportFrame = new JFrame("Server Report");
		serverReportPanel = new ServerReportPanel(font);
		serverReportFrame.getContentPane().add(serverReportPanel);
		Point p = getLocationOnScreen();
		Rectangle r = getBounds();
		int x = (int)(r.width/2-(serverReportPanel.panelWidth/2)+p.getX());
		int y = (int)(r.height/2-(serverReportPanel.panelHeight/2)+p.getY());
		serverReportFrame.setBounds(x, y, serverReportPanel.panelWidth, serverReportPanel.panelHeight);
		serverReportFrame.setVisible(true);
	}

	/**
	 * Disposes the plot, destroys the side frames, hides help, hides the window and then saves
	 * preferences. saveUserPreferences runs last, after the plot is disposed, and still reads its
	 * traces and this window's bounds.
	 */
	public void destroy()
	{
		if (channel13Plot != null)
		{
			channel13Plot.dispose();
		}
		if (plotFrame != null)
		{
			plotFrame.setVisible(false);
			plotFrame = null;
		}
		if (aboutFrame != null)
		{
			aboutFrame.destroy();
			aboutFrame = null;
		}
		if (hb != null)
		{
			hb.setDisplayed(false);
			hb = null;
		}
		if (messageArchive != null)
		{
		}
		if (scheduleFrame != null)
		{
			scheduleFrame.destroy();
			scheduleFrame = null;
		}
		if (tickPanel != null)
		{
			tickPanel.destroy();
		}
		setVisible(false);
		saveUserPreferences();
	}

	/**
	 * Always adds the waiting panel first. When a mode is known, codes 1 and 6 build the shutdown
	 * panel, 101 the testing panel, and any other code is rewritten to 4 for the HEP panel;
	 * threads are then started for the other two codes. With no mode yet, threads are started
	 * under code -99 with waiting set, which gives codes 1 and 101.
	 */
	private void displayPanelCreate(AcceleratorDevicesItem request)
	{
		displayPanelCreateTmp();
		if (haveDisplayModeValue)
		{
			if (displayMode == 1 || displayMode == 6) // shutdown
				displayPanelCreateShutdown(request, true);
			else if (displayMode == 101) // testing
				displayPanelCreateTesting(request, true);
			else {
				displayMode = 4;
				displayPanelCreateColliderOp(request, true);
			}
			displayPanelCreated = true;
			displayPanelCreateThreads(displayMode, request, false);
		}
		else
		{
			Utilities.messageWindowUpdate("Create Displays ...", "/gov/velvetro/controls/applications/notify/externals/images/fermi_logo_78x78.gif");
			displayPanelCreateThreads(-99, request, true);
		}
	}

	/**
	 * Each panel builder creates its own data item, adds the panel hidden, registers the item as a
	 * parent-applet job under the mode code with Utilities.ONESECOND, sets the matching Utilities
	 * flag and places the panel in dumbPanel's single cell.
	 */
	public void displayPanelCreateColliderOp(AcceleratorDevicesItem request, boolean showMessage)
	{
		if (showMessage)
			Utilities.messageWindowUpdate("Create HEP Screen...", "/gov/velvetro/controls/applications/notify/externals/images/sm_collider.gif");
		if (Utilities.debug) System.out.println("Create colliderprotonload panel");
		AcceleratorDevicesItem cvi = new AcceleratorDevicesItem();
		colliderOpPanel = new ColliderOpPanel(cvi);
		colliderOpPanel.setVisible(false);
		parentApplet.addJob(4, cvi, Utilities.ONESECOND);
		Utilities.modeColliderOpFlag = true;
		dumbPanel.add(colliderOpPanel, dumbgbc);
	}

	public void displayPanelCreateTesting(AcceleratorDevicesItem request, boolean showMessage)
	{
		if (showMessage)
			Utilities.messageWindowUpdate("Create Testing Screen...", "/gov/velvetro/controls/applications/notify/externals/images/sm_collider.gif");
		if (Utilities.debug) System.out.println("Create testing panel");
		AcceleratorDevicesItem cvi = new AcceleratorDevicesItem();
		testingPanel = new TestingPanel(cvi);
		testingPanel.setVisible(false);
		parentApplet.addJob(101, cvi, Utilities.ONESECOND);
		Utilities.modeTestingFlag = true;
		dumbPanel.add(testingPanel, dumbgbc);
	}

	public void displayPanelCreateShutdown(AcceleratorDevicesItem request, boolean showMessage)
	{
		if (showMessage)
			Utilities.messageWindowUpdate("Create Shutdown Screen...", "/gov/velvetro/controls/applications/notify/externals/images/sm_shutdown.gif");
		if (Utilities.debug) System.out.println("Create shutdown panel");
		AcceleratorDevicesItem cvi = new AcceleratorDevicesItem();
		shutdownPanel = new ShutdownPanel(cvi);
		shutdownPanel.setVisible(false);
		parentApplet.addJob(1, cvi, Utilities.ONESECOND);
		// The same item is registered under both shutdown codes 1 and 6, so either code starts the
		// same data.
		parentApplet.addJob(6, cvi, Utilities.ONESECOND);
		Utilities.modeShutdownFlag = true;
		Utilities.modeLargeMsgFlag = true;
		dumbPanel.add(shutdownPanel, dumbgbc);
	}

	// creates the panels of the modes not built yet in background threads
	private void displayPanelCreateThreads(int displayMode, AcceleratorDevicesItem request, boolean waiting)
	{
		// A shutdown mode starts threads for 4 and 101, and testing (101) starts threads for 1
		// and 4. Every other code, including -99, starts threads for 1 and 101.
		if (displayMode == 1 || displayMode == 6)
		{
			CreatePanelThread hept = new CreatePanelThread(4, request, waiting);
			hept.start();
			CreatePanelThread tt = new CreatePanelThread(101, request, waiting);
			tt.start();
		}
		else if (displayMode == 101)
		{
			CreatePanelThread st = new CreatePanelThread(1, request, waiting);
			st.start();
			CreatePanelThread hept = new CreatePanelThread(4, request, waiting);
			hept.start();
		}
		else
		{
			CreatePanelThread st = new CreatePanelThread(1, request, waiting);
			st.start();
			CreatePanelThread tt = new CreatePanelThread(101, request, waiting);
			tt.start();
		}
	}

	/**
	 * Builds the waiting-for-mode text panel, transparent or opaque by the same plot rule as the
	 * rest of the window, and adds it hidden.
	 */
	private void displayPanelCreateTmp()
	{
		messageDevicePanel = new JPanel();
		JTextArea jta = new JTextArea("Don't know what mode of display to use.\nWaiting for V:NOTIFY setting");
		messageDevicePanel.add(jta);
		jta.setBackground(bg);
		jta.setForeground(fg);
		messageDevicePanel.setBackground(bg);
		messageDevicePanel.setForeground(fg);

		if (channel13Plot != null && !Utilities.plotOwnWindow)
		{
			messageDevicePanel.setOpaque(false); //lets you see behind the slots
			jta.setOpaque(false); //lets you see behind the slots
		}
		else
		{
			messageDevicePanel.setOpaque(true);
			jta.setOpaque(true);
		}

		dumbPanel.add(messageDevicePanel, dumbgbc);
		messageDevicePanel.setVisible(false);
	}

	/**
	 * Uses the same code mapping as displayPanelShow (1 and 6 shutdown, 101 testing, anything else
	 * HEP), stops and hides that panel, and also hides the waiting panel.
	 */
	private void displayPanelHide(int v)
	{	
		if (v == 6 || v == 1)
		{
			shutdownPanel.stop();
			shutdownPanel.setVisible(false);
		}
		else if (v == 101)
		{
			testingPanel.stop();
			testingPanel.setVisible(false);
		}
		else 
		{
			colliderOpPanel.stop();
			colliderOpPanel.setVisible(false);
		}
		messageDevicePanel.setVisible(false);
	}

	/**
	 * Only the shutdown branch checks for a missing panel; each panel is made visible before it is
	 * started.
	 */
	private void displayPanelShow(int v)
	{	
		if (v == 6 || v == 1)
		{
			if (shutdownPanel == null)
				return;
			shutdownPanel.setVisible(true);
			shutdownPanel.start();
		}
		else if (v == 101)
		{
			testingPanel.setVisible(true);
			testingPanel.start();
		}
		else
		{
			colliderOpPanel.setVisible(true);
			colliderOpPanel.start();
		}
	}

	private void getUserPreferences()
	{
	}

	private void loadAudio()
	{
		spaceAudio = Utilities.loadAudioClip("/gov/velvetro/controls/applications/notify/externals/audio/spacemusic.au", parentApplet);
	}

	/**
	 * After the clock panel gets the new length, the plot's X range is refreshed from the device
	 * reading in updateChannel13Trace.
	 */
	public void newSuperCycleLength(double d, boolean sc)
	{
		clockEPanel.newSuperCycleLength(d, sc);
		updateChannel13Trace();
	}

	/**
	 * Single-page print of the frame as painted, without the imageable-area offset; the Print menu
	 * item goes through print instead.
	 */
	public int org_print(Graphics g, PageFormat pf, int page) throws PrinterException
	{
		if (page >=1) return Printable.NO_SUCH_PAGE;
		Graphics2D g2d = (Graphics2D)g;
		paint(g2d);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Tiles the window over as many pages as needed. For a 1400 by 900 window and a 500 by 700
	 * imageable area, nCol = 3 and nRow = 2, so maxNumPages becomes 6; page 4 is shifted by
	 * -(4%3*500) = -500 and -(4/3*700) = -700, printing the middle column of the bottom row. When
	 * the job asks for a page past the last one, the wait cursor is cleared and a done message is
	 * shown.
	 */
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException
	{
		if (page >= maxNumPages)
		{
			setCursor(defaultCursor);
			JOptionPane.showMessageDialog(this, "Print processing done", "Print", JOptionPane.INFORMATION_MESSAGE);
			return Printable.NO_SUCH_PAGE;
		}
			
		if (Utilities.debug) System.out.println("Printing page " + page);
		setCursor(waitCursor);
			
		Graphics2D g2d = (Graphics2D)g;
		g2d.setColor(Color.black);

		g2d.translate((int)pf.getImageableX(), (int)pf.getImageableY());
		int wPage = (int)pf.getImageableWidth();
		int hPage = (int)pf.getImageableHeight();

		int windowWidth = instance.getWidth();
		int windowHeight = instance.getHeight();
		// An unsized window ends the job at once.
		if (windowWidth == 0 || windowHeight == 0) return Printable.NO_SUCH_PAGE;
		int nCol = (int)Math.max(Math.ceil((double)windowWidth/wPage), 1);
		int nRow = (int)Math.max(Math.ceil((double)windowHeight /hPage), 1);			
		maxNumPages = nRow * nCol;
		g2d.translate(-(page%nCol*wPage), -(page/nCol*hPage));
		paint(g2d);
		System.gc();
		return Printable.PAGE_EXISTS;
	}

    /**
     * Saves each trace's Y maximum and color as two lists in trace order, which setPlotOptions
     * reads back next time, then the window bounds.
     */
    private void saveUserPreferences()
    {
	if (channel13Plot != null)
	    {
	    	Trace[] traces = channel13Plot.getTrace();
	    	ArrayList list = new ArrayList();
	    	ArrayList clist = new ArrayList();
	    	for (int i=0; i < traces.length; i++)
	    		{
	    		list.add(new Double(traces[i].getMaxY()));
	    		clist.add(traces[i].getColor());
	    	}
	    	Utilities.saveUserPlotMaxY(list);
	    	Utilities.saveUserPlotColors(clist);
	    	}
	Utilities.saveUserWindowLocation(getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Only records the mode; the matching panel is built by displayPanelCreate during
     * construction, so this decides the first panel only if it runs before that step.
     */
    public void setInitialDisplay(int displayMode)
    {
	    System.out.println("In set Initial Display with val '" + displayMode + "'");
	    haveDisplayModeValue = true;
	    this.displayMode = displayMode;
    }


    /**
     * Restores saved Y ranges and colors, with built-in defaults for four traces, applies common
     * trace styling and builds the Plot submenu for the popup menu. Saved lists whose size differs
     * from the trace count are repaired: an empty list gets the four defaults, then short lists
     * are padded with 0 for minima, 200 for maxima and magenta for colors, so each index the trace
     * loop reads exists.
     */
    private void setPlotOptions()
    {
	plotPanel = channel13Plot.getPlotPanel();
	plotPanel.setSweep(true);
	Trace[] traces = channel13Plot.getTrace();

	double[] dminval = {0,0,0,0};
	double[] dmaxval = {300,40000,90,10000};
	Color[] dcval = {Color.cyan, Color.red, Color.yellow, Color.green};
	ArrayList minval = Utilities.getUserPlotYMin();
	ArrayList maxval = Utilities.getUserPlotYMax();
	if (minval.size() != traces.length || maxval.size() != traces.length)
	    {
	    	System.out.println("Plot Y min or max values problem");
	    	if (Utilities.debug)
	    	System.out.println("min size of list returned is " + minval.size() + " max size of list returned is " + maxval.size() + " and size of traces list is "
	    			+ traces.length + " and the array is '" + maxval + "'");
	    	//try to recover by setting default values
	    	if (maxval.size() == 0)
	    		{
	    		maxval.add(new Double(dmaxval[0]));
	    		maxval.add(new Double(dmaxval[1]));
	    		maxval.add(new Double(dmaxval[2]));
	    		maxval.add(new Double(dmaxval[3]));
	    	}
	    	// minval is filled when it is empty and padded when it is short. The loop below reads
	    	// minval, maxval and clist at every trace index.
	    	if (minval.size() == 0)
	    		{
	    		minval.add(new Double(dminval[0]));
	    		minval.add(new Double(dminval[1]));
	    		minval.add(new Double(dminval[2]));
	    		minval.add(new Double(dminval[3]));
	    	}
	    	while (minval.size() < traces.length)
	    		minval.add(new Double(0));
	    	// The maxima padding starts at size-1, so a 2-entry list with 4 traces receives 3 more
	    	// entries; the color padding below works the same way.
	    	if (maxval.size() < traces.length)
	    		{
	    		for (int i=maxval.size()-1; i < traces.length; i++)
	    		{
	    			maxval.add(new Double(200));
	    		}
	    	}
	    }
	ArrayList clist = Utilities.getUserPlotColors();
	if (clist.size() != traces.length)
	    {
	    	System.out.println("Plot color values problem");
	    	if (Utilities.debug)
	    		System.out.println("size of list returned is " + clist.size() + " and size of traces list is "
	    				+ traces.length + " and the array is '" + clist + "'");
	    	//try to recover by setting default values
	    	if (clist.size() == 0)
	    		{
	    		clist.add(dcval[0]);
	    		clist.add(dcval[1]);
	    		clist.add(dcval[2]);
	    		clist.add(dcval[3]);
	    	}
	    	if (clist.size() < traces.length)
	    		{
	    		for (int i=clist.size()-1; i < traces.length; i++)
	    		{
	    			clist.add(Color.magenta);
	    		}
	    	}
	    }

	for (int i = 0; i < traces.length; i++)
	    {
	    		try
	    		{
	    			traces[i].setLineWidth(3.0f);
	    			traces[i].setPlotIcon(null);
	    			traces[i].setConnect(true);

				// X runs 0 to 55 here; updateChannel13Trace, called right after this loop,
				// replaces the X maximum with the supercycle length.
				double sclength = 55.0;
	    			traces[i].setXExtrema(0, sclength);
	    			// Entries are converted with toString and parsed, so the lists may hold Double
	    			// values or numeric strings.
	    			traces[i].setMinY(Double.parseDouble(minval.get(i).toString()));
	    			traces[i].setMaxY(Double.parseDouble(maxval.get(i).toString()));

	    			traces[i].setColor((Color)clist.get(i));
	    		}
	    	catch (PropertyVetoException pve)
	    		{
	    			pve.printStackTrace();
	    		}
	    }


	updateChannel13Trace();

	JMenuItem mi;
	JMenu pm  = new JMenu("Plot");
	pm.setFont(font);
	pm.setBackground(bg);
	pm.setForeground(fg);
	pm.setMnemonic('P');
	if (channel13Plot == null)
	    pm.setEnabled(false);
	// Three groups of items per trace, each with the 1-based trace number as its action command,
	// which the change methods parse back. The mnemonic is the first digit, so traces 1 and 10
	// would share '1'.
	for (int i = 0; i < traces.length; i++)
	    {
	    		String nnum = String.valueOf(i+1);
	    		mi = pm.add(new JMenuItem(Utilities.plotDevices[i]+" Color")); 
	    		mi.setFont(font);
	    		mi.setBackground(bg);
	    		mi.setForeground(channel13Plot.getTrace(i).getColor());
	    		CSH.setHelpIDString(mi, "colortrace"+nnum);
	    		mi.setMnemonic(nnum.charAt(0));
	    		mi.getAccessibleContext().setAccessibleDescription("Color Trace "+nnum);
	    		mi.setActionCommand(nnum);
	    		mi.addActionListener(new ActionListener()
	    		{
	    			public void actionPerformed(ActionEvent e)
	    		{
				changeTraceColor(e);
	    		}
	    			});
	    		// Only the color items go into tracesMIs, keeping its index equal to the trace
	    		// index.
	    		tracesMIs.add(mi);
	    }
	for (int i = 0; i < traces.length; i++)
	    {
	    		String nnum = String.valueOf(i+1);
	    		mi = pm.add(new JMenuItem(Utilities.plotDevices[i]+" Y Min/Max ")); 
	    		mi.setFont(font);
	    		mi.setBackground(bg);
	    		mi.setForeground(fg);
	    		CSH.setHelpIDString(mi, "yminmax"+Utilities.plotDevices[i]);
	    		mi.setMnemonic(nnum.charAt(0));
	    		mi.getAccessibleContext().setAccessibleDescription("Change Trace Y Min/Max"+nnum);
	    		mi.setActionCommand(nnum);
	    		mi.addActionListener(new ActionListener()
	                        {
	    			public void actionPerformed(ActionEvent e)
	    		{
				changeTraceYMinMax(e);
	    		}
	                        });
	    }
	for (int i = 0; i < traces.length; i++)
	    {
	    		String nnum = String.valueOf(i+1);
	    		mi = pm.add(new JMenuItem(Utilities.plotDevices[i]+" Line Width ")); 
	    		mi.setFont(font);
	    		mi.setBackground(bg);
	    		mi.setForeground(fg);
	    		CSH.setHelpIDString(mi, "linewidth"+Utilities.plotDevices[i]);
	    		mi.setMnemonic(nnum.charAt(0));
	    		mi.getAccessibleContext().setAccessibleDescription("Change Line Width"+nnum);
	    		mi.setActionCommand(nnum);
	    		mi.addActionListener(new ActionListener()
	                        {
	    			public void actionPerformed(ActionEvent e)
	    		{
				changeTraceLineWidth(e);
	    		}
	                        });
	    }
	customizePopup.add(pm);
    }


/**
 * A malformed link is printed and ignored. In application mode, or when the applet has no context,
 * only the "schedules" target is handled, reusing one schedule frame; otherwise the applet context
 * opens the URL in the named target.
 */
private void showHTMLDocument(String link, String target)
{
    URL url;
	    try
	    {
	    	url = new URL(link);
	    }
	    catch (MalformedURLException be)
	    {
	    	System.out.println("Caught in showHTML " + be);
	    	return;
	    }
	    
	    if (Utilities.application || (parentApplet != null && parentApplet.getAppletContext() == null))
	    {
	    	if (target.equals("schedules"))
		    {
		    	if (scheduleFrame == null)
			    {
			    	createScheduleFrame(link);
					scheduleFrame.setVisible(true);
			    }
		    	else
                    scheduleFrame.show(link);
		    }
	    }
	else
	    {
	    	parentApplet.getAppletContext().showDocument(url, target);
	    }

}

/**
 * Starts the generic job, the job and panel for the current displayMode, then each optional
 * sub-panel under the same flags that created it in the constructor, so displayMode should be set
 * by then.
 */
public void startStuff()
{
	parentApplet.startGenericJob();
	parentApplet.startJob(displayMode);
	System.out.println("Start stuff at displayMode '" + displayMode + "'");
	displayPanelShow(displayMode);
	if (Utilities.statesTickerOn) statesTicker.startEDI();
	if (Utilities.statePanelOn) statesPanel.startEDI();
	clockEPanel.startEDI();
	if (Utilities.tickerOn) Utilities.tickerPanel.start();
	messagesPanel.startEDI();
}

/**
 * Turning the plot on rebuilds it through configPlot and makes the content background fully
 * transparent (alpha 0); turning it off disposes the plot but keeps the field set.
 */
private void togglePlot(boolean bval)
{
	if (channel13Plot != null)
	{
		if (bval)
		{
			configPlot();
			channel13Plot.setVisible(true);
			getContentPane().setBackground(new Color(192,192,192,0));
		}
		else
		{
			getContentPane().setBackground(bg);
			channel13Plot.setVisible(false);
			channel13Plot.dispose();
		}
	}
}

private void toggleMessage(boolean bval)
{
	if (Utilities.ef != null)
	{
		if (bval)
			Utilities.ef.setVisible(true);
		else
			Utilities.ef.setVisible(false);
	}
}

/**
 * Status 0 from Utilities.readDevice means the device value is used, otherwise the 80 in SCLEN.
 * Every trace gets that X maximum; a veto on one trace stops the loop there.
 */
private void updateChannel13Trace()
{
	if (channel13Plot == null) return;	

	TempDevice d = Utilities.readDevice("G:SCTIME", (byte)13);
	float val = SCLEN.floatValue();
	if (d.status == 0)
	    val = d.val.floatValue();
    trace = channel13Plot.getTrace();
	if (trace == null) return;
	try
	{
		for (int i=0; i < trace.length; i++)
		{
			trace[i].setMaxX(val);
		}
	}
	catch (PropertyVetoException pve)
	{
		System.out.println("Caught in updating trace: " + pve);
	}
}

/**
 * A repeat of the current code does nothing. Code 6 is mapped to 1 only after that check, so the
 * shutdown panel serves both codes. The old job is stopped and its panel hidden before the new job
 * starts and its panel is shown.
 */
public void updateDisplay(int val)
{
	if (Utilities.debug) System.out.println("In updateDisplay new is '" + val + "' and current is '" + displayMode + "'");
	if (val == displayMode) return;
    if (val ==  6) val = 1;
	oldDisplayMode = displayMode;
	displayMode = val;
	//--------stop the old mode
	parentApplet.stopJob(oldDisplayMode);
	displayPanelHide(oldDisplayMode);

	//--------start the new mode
	parentApplet.startJob(displayMode);
	displayPanelShow(displayMode);
}


/**
 * Only the current mode's panel gets the new font; the other mode panels keep the old one. The
 * ticker height becomes two font lines plus 30, e.g. 54 pixels for a 12 point font.
 */
public void updateFont(Font newFont)
{
	font = newFont;

	if (displayMode == 1 || displayMode == 6)
	{
		shutdownPanel.updateFont(font);
	}
	else if (displayMode == 101)
	{
		testingPanel.updateFont(font);
	}
	else
	{
		colliderOpPanel.updateFont(font);
	}
	if (siteMessages != null)
		siteMessages.setTextFont(font);
	if (accelMessages != null)
		accelMessages.setTextFont(font);
	if (tickPanel != null)
	{
		tickPanel.updateFont(font);
		int h = font.getSize()*2+30;
		tickPanel.setPreferredSize(new Dimension(DEFAULTFRAMEWIDTH, h));
	}
	if (aboutFrame != null)
		aboutFrame.updateFont(font);
	if (scheduleFrame != null)
		scheduleFrame.updateFont(font);
	if (serverReportPanel != null)
	{
		serverReportFrame.setFont(font);
		serverReportPanel.updateFont(font);
	}
}  

// Shows the customize popup menu on a popup trigger
class PopupListener extends MouseAdapter
{
	public void mousePressed(MouseEvent e) 
	{
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) 
	{
		maybeShowPopup(e);
	}

	/**
	 * Checked on both press and release because platforms differ in which of the two events is the
	 * popup trigger.
	 */
	private void maybeShowPopup(MouseEvent e) 
	{
		if (e.isPopupTrigger()) 
		{
			customizePopup.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
}
