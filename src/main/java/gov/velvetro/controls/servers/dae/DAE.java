/*
 * Runs a Swing control window for a data acquisition engine: main sends standard output and error
 * into a DAEPrintStream, builds the frame, sets the start options from system properties and, when
 * dae.start is "true" (the default), starts the engine by building a Monitor. Buttons, menu items,
 * a checkbox, key presses and window events go to inner listener classes that route each event by
 * its source component to a handler method. Most handlers open a tool window or ask a DaqUser for
 * the selected engine. Static fields are shared with other classes: the selected engine and
 * client, the one frame instance, and a cache of one DaqUser per engine name. The menu, window and
 * hook exit paths run shutdownEngine and then daeExit, whose guard lets them all reach it without
 * running it twice.
 */
package gov.velvetro.controls.servers.dae;

import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.bugs.ClearCache;
import gov.velvetro.controls.daq.bugs.DebugClient;
import gov.velvetro.controls.daq.bugs.DumpPools;
import gov.velvetro.controls.daq.bugs.GetStats;
import gov.velvetro.controls.daq.bugs.SetBugs;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.EngineStartup;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.KevinQuickTest;
import gov.velvetro.controls.daq.pool.OneShotDaqPool;
import gov.velvetro.controls.daq.security.UtilityFrame;
import gov.velvetro.controls.daq.tools.JobEditor.JobEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;

/**
 * Also serves as the default handler for uncaught exceptions on every thread, installed by the
 * constructor.
 */
public class DAE extends JFrame implements Thread.UncaughtExceptionHandler {
    private static final long serialVersionUID = -3063280133843242634L;
    // live data acquisition engine (DAE) running?
    boolean acnetRunning = false;
    // shutdown hook thread, removed before a forced restart
    Thread shutdownThread = null;
    /**
     * DAE exit code - exit system normally. 
     */
    public static final int DAE_SHUTDOWN_EXIT = 0;
    
    /**
     * DAE exit code - restart the DAE. 
     */
    public static final int DAE_SHUTDOWN_RESTART = 100;
    
    /**
     * DAE exit code - shutdown from addShutdownHook. 
     */
    public static final int DAE_SHUTDOWN_HOOK = 200;
    
    /**
     * Parallel to enginesList: the DaqUser at index n belongs to the engine name at index n, so
     * both lists must always be added to and removed from at the same index.
     */
    static LinkedList<DaqUser> usersList  = new LinkedList<DaqUser>();
    /**
     * Engine names, resolved to IP names for the local engine, kept in step with usersList by
     * getDaqUser and clearDaqUser.
     */
    static LinkedList<String> enginesList = new LinkedList<String>();
    /**
     * Either "local", an IP name set by setCurrentEngine, or the string "null" after a disconnect;
     * handlers pass it to the tools and to getDaqUser.
     */
    static String currentEngine;
    static String currentClient;
    static {
    	currentEngine = "local";
    	currentClient = "DaeBug";
    }
    /**
     * Set once the constructor has wired everything, so the static methods and the shutdown hook
     * can reach the frame; the static setters skip the button updates while it is null.
     */
    static DAE thisEngine = null;
    /**
     * Rewritten as a side effect by both setCurrentEngine and getDaqUser, so it reflects whichever
     * of them ran last.
     */
    static boolean isCurrentLocal = true;
    
    // so if exit called by shutdownHook is not re-entrant
    static boolean shuttingDown = false;
    
    /**
     * Builds the whole window hidden, with the tabs hidden as well until Select DAE shows them,
     * then registers the listeners and the shutdown hook.
     */
    public DAE() {
        // Replaces the JVM-wide default handler, so uncaught exceptions on any thread without its
        // own handler go to uncaughtException below.
        Thread.setDefaultUncaughtExceptionHandler(this);
        setJMenuBar(DAETestMenu);
        setTitle("DataAcquisitionEngine");
        getContentPane().setLayout(new BorderLayout());
        setSize(464,383);
        setVisible(false);
        getContentPane().add(DAETabs, BorderLayout.CENTER);
        DAETabs.setVisible(false);
        // Both tab panels share the same vertical alignment value.
        SelectedEngine.setAlignmentY((float) 0.492063);
        SelectedClient.setAlignmentY((float) 0.492063);
        SelectedEngine.setLayout(new BorderLayout());
        SelectedClient.setLayout(new BorderLayout());
        DAETabs.add(SelectedEngine);
        DAETabs.add(SelectedClient);
        SelectedEngine.setVisible(false);
        SelectedClient.setVisible(false);
        LocalControl.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        ClientControl.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
        SelectedEngine.add(LocalControl, BorderLayout.NORTH);
        SelectedClient.add(ClientControl, BorderLayout.NORTH);
        SelectedEngine.add(Options, BorderLayout.CENTER);
        SelectedClient.add(ClientOptions, BorderLayout.CENTER);
        // Action commands set here and below are not read by SymAction, which dispatches on the
        // source object, so several components can share "DoIt" or "List Jobs" without clashing.
        DAEStart.setText("Start");
        DAEStart.setActionCommand("DoIt");
        LocalControl.add(DAEStart);		
        LocalControl.add(selEngine);
        ClientControl.add(selClient);
        selEngine.setBackground(Color.WHITE);
        selClient.setBackground(Color.WHITE);
        SelectDAE.setText("local ");
        SelectClient.setText("DaeBug");
        SelectDAE.setActionCommand("DoIt");
        SelectClient.setActionCommand("DoIt");
        LocalControl.add(SelectDAE);
        ClientControl.add(SelectClient);
        DAESend.setText("SetBugs");
        ClientBugs.setText("SetBugs");
        ClientReportStatistics.setText("ReportStatistics");
        WatchLog.setText("WatchLogFile");
        ClientDumpPools.setText("DumpPools");
        ClientDebug.setText("Debug");
        ClientCache.setText("ClearCache");
        DAESend.setActionCommand("DoIt");
        ClientBugs.setActionCommand("DoIt");
        ClientReportStatistics.setActionCommand("DoIt");
        WatchLog.setActionCommand("DoIt");
        ClientDumpPools.setActionCommand("DoIt");
        ClientDebug.setActionCommand("DoIt");
        ClientCache.setActionCommand("DoIt");
        LocalControl.add(DAESend);
        ClientControl.add(ClientBugs);
        ClientOptions.add(ClientReportStatistics);
        ClientOptions.add(ClientDumpPools);
        ClientOptions.add(ClientDebug);
        ClientOptions.add(ClientCache);
        DAEConsolidated.setText("Consolidate");
        DAEConsolidated.setActionCommand("Consolidate");
        Options.add(DAEConsolidated);
        DAEFePing.setText("FePing");
        DAEFePing.setActionCommand("FePing");
        Options.add(DAEFePing);
        // multicast sending
        DAEMcPool.setText("MultiCastPool");
        DAEMcPool.setActionCommand("McPool");
        Options.add(DAEMcPool);
        // oneshot only talks to 1 device
        OneShot1.setText("OneShot1");
        OneShot1.setActionCommand("McPool");
        Options.add(OneShot1);

        DAEClose.setText("Close");
        ClientClose.setText("Close");
        DAEClose.setActionCommand("DoIt");
        ClientClose.setActionCommand("DoIt");
        SelectedEngine.add(DAEClose, BorderLayout.SOUTH);
        SelectedClient.add(ClientClose, BorderLayout.SOUTH);
        // Tab titles can only be set by index after both panels are added; index 0 is
        // SelectedEngine and index 1 is SelectedClient, in the order they were added above.
        DAETabs.setSelectedComponent(SelectedEngine);
        DAETabs.setSelectedIndex(0);
        DAETabs.setTitleAt(0,"Selected Engine");
        DAETabs.setTitleAt(1,"Selected Client");
        FileMenu.setText("File");
        FileMenu.setActionCommand("File");
        DAETestMenu.add(FileMenu);
        FileAbout.setText("About");
        FileAbout.setActionCommand("About");
        FileMenu.add(FileAbout);
        FileMenu.add(FileSeparator);
        FileExit.setText("Exit");
        FileExit.setActionCommand("Exit");
        FileRestart.setText("Restart");
        FileRestart.setActionCommand("Restart");
        FileMenu.add(FileRestart);
        FileMenu.add(FileExit);
        JobsMenu.setText("Do");
        JobsMenu.setActionCommand("Jobs");
        DAETestMenu.add(JobsMenu);
        JobMenuCreate.setText("CreateJobs");
        JobMenuCreate.setActionCommand("Create");
        JobsMenu.add(JobMenuCreate);
        StatisticsMenuCreate.setText("Engine ReportStatistics");
        StatisticsMenuCreate.setActionCommand("Create");
        JobsMenu.add(StatisticsMenuCreate);
        WatchLogMenuCreate.setText("Engine WatchLog");
        WatchLogMenuCreate.setActionCommand("Create");
        JobsMenu.add(WatchLogMenuCreate);
        DumpPoolFile.setText("Threads and dumps to file");
        DumpPoolFile.setActionCommand("Create");
        JobsMenu.add(DumpPoolFile);
        ReportMenuCreate.setText("GetReports");
        ReportMenuCreate.setActionCommand("Create");
        JobsMenu.add(ReportMenuCreate);
        CreateJob.setText("NewCreateJob");
        CreateJob.setActionCommand("Create");
        JobsMenu.add(CreateJob);
        DumpPool.setText("Engine Dump Pools");
        DumpPool.setActionCommand("Create");
        JobsMenu.add(DumpPool);
        DaeMenu.setText("DAE");
        DaeMenu.setActionCommand("DAE");
        DAETestMenu.add(DaeMenu);
        SelectDae.setText("Select DAE");
        SelectDae.setActionCommand("Select DAE");
        DaeMenu.add(SelectDae);
        ListUsers.setText("List Users");
        ListUsers.setActionCommand("List Users");
        DaeMenu.add(ListUsers);
        ListJobs.setText("List Jobs");
        ListJobs.setActionCommand("List Jobs");
        DaeMenu.add(ListJobs);
        ShowActiveJobs.setText("Show Active Jobs");
        ShowActiveJobs.setActionCommand("Show Jobs");
        DaeMenu.add(ShowActiveJobs);
        DisconnectDae.setText("Disconnect DAE");
        // Shares the "List Jobs" command with several items; the menu works only because SymAction
        // compares event sources.
        DisconnectDae.setActionCommand("List Jobs");
        DaeMenu.add(DisconnectDae);
        QuickTestKevin.setText("QuickTestKevin");
        QuickTestKevin.setActionCommand("List Jobs");
        DaeMenu.add(QuickTestKevin);
        QuickTestZong.setText("QuickTestZong");
        QuickTestZong.setActionCommand("List Jobs");
        DaeMenu.add(QuickTestZong);
        ClearPoolStatistics.setText("Clear Pool Statistics");
        ClearPoolStatistics.setActionCommand("List Jobs");
        DaeMenu.add(ClearPoolStatistics);
        DumpOneShotPoolStatistics.setText("Dump OneShot Pool Statistics");
        DumpOneShotPoolStatistics.setActionCommand("List Jobs");
        DaeMenu.add(DumpOneShotPoolStatistics);
        
        JavaClassLoggers.setText("Java Class Loggers");
        JavaClassLoggers.setActionCommand("Java Class Loggers");
        DaeMenu.add(JavaClassLoggers);
        
        // One SymAction instance serves every button and menu item; an action on a component that
        // is not registered here is never dispatched.
        SymWindow aSymWindow = new SymWindow();
        this.addWindowListener(aSymWindow);
        SymAction lSymAction = new SymAction();
        FileExit.addActionListener(lSymAction);
        FileRestart.addActionListener(lSymAction);
        FileAbout.addActionListener(lSymAction);
        JobMenuCreate.addActionListener(lSymAction);
        SelectDae.addActionListener(lSymAction);
        DAEStart.addActionListener(lSymAction);
        DAEClose.addActionListener(lSymAction);
        ClientClose.addActionListener(lSymAction);
        DAESend.addActionListener(lSymAction);
        ClientBugs.addActionListener(lSymAction);
        ClientReportStatistics.addActionListener(lSymAction);
        WatchLog.addActionListener(lSymAction);
        ClientDumpPools.addActionListener(lSymAction);
        ClientDebug.addActionListener(lSymAction);
        ClientCache.addActionListener(lSymAction);
        ListUsers.addActionListener(lSymAction);
        ListJobs.addActionListener(lSymAction);
        ShowActiveJobs.addActionListener(lSymAction);
        StatisticsMenuCreate.addActionListener(lSymAction);
        WatchLogMenuCreate.addActionListener(lSymAction);
        DumpPoolFile.addActionListener(lSymAction);
        DisconnectDae.addActionListener(lSymAction);
        SymItem lSymItem = new SymItem();
        OneShot1.addItemListener(lSymItem);
        ReportMenuCreate.addActionListener(lSymAction);
        CreateJob.addActionListener(lSymAction);
        SymKey aSymKey = new SymKey();
        this.addKeyListener(aSymKey);
        QuickTestKevin.addActionListener(lSymAction);
        SelectDAE.addActionListener(lSymAction);
        SelectClient.addActionListener(lSymAction);
        QuickTestZong.addActionListener(lSymAction);
        // The ShowUtility item gets its listener now but is only added to the DAE menu by
        // QuickTestZong_actionPerformed.
        ShowUtility.addActionListener(lSymAction);
        ClearPoolStatistics.addActionListener(lSymAction);
        DumpOneShotPoolStatistics.addActionListener(lSymAction);
        DumpPool.addActionListener(lSymAction);
        
        JavaClassLoggers.addActionListener(lSymAction);
        // abort the engine when the process is killed externally
        DAE.thisEngine = this;
        // Runs when the JVM shuts down, including after System.exit; at that point shutdownEngine
        // does nothing if ACNET was already stopped, and daeExit returns at once if an exit is
        // already under way.
        shutdownThread = new Thread(new Runnable() {
            public void run() {
                // After main has redirected it, System.out is the DAEPrintStream, so this message
                // goes through the same stream as all other output.
                java.io.PrintStream err = System.out;
                err.println("DAE, shutdownHookThread");
                thisEngine.shutdownEngine();
                // Passing DAE_SHUTDOWN_HOOK makes daeExit skip System.exit, since exiting from
                // inside a shutdown hook would block.
                thisEngine.daeExit(DAE_SHUTDOWN_HOOK);
            }
        });
        Runtime.getRuntime().addShutdownHook(shutdownThread);
    }
    
    /**
     * Same window with a custom title in place of the default one.
     */
    public DAE(String nameParam) {
        this();
        setTitle(nameParam);
    }
    
    /**
     * Every time the frame is shown it is moved to (50, 50) first; hiding leaves the position
     * alone.
     */
    public void setVisible (boolean b) {
        if(b)
            setLocation(50, 50);
        super.setVisible(b);
    }
    
    /**
     * Order matters: the streams are redirected before any window exists, the frame is shown
     * before the options are set from properties, and the engine starts last so it reads those
     * settings.
     */
    public static void main(String args[]) {
        // intercept System.err/System.out here, before starting GUI. if we
        // don't intercept, the redirected streams are exceptions or warnings 
        // which are written to the real streams - not the GUI.
        DAEPrintStream dbStream = new DAEPrintStream(System.out);
        // Output and error share one DAEPrintStream, so both end up in the same place, interleaved
        // in the order they are written.
        System.setOut(dbStream);
        System.setErr(dbStream);
        
        DAE aDAE = new DAE();
        aDAE.setVisible(true);
        
        // start the default stuff and connect to acnet
        aDAE.DAEConsolidated.setSelected( Boolean.parseBoolean(System.getProperty("dae.consolidated","true")));
        aDAE.DAEFePing.setSelected(       Boolean.parseBoolean(System.getProperty("dae.feping",       "true")));
        aDAE.DAEMcPool.setSelected(       Boolean.parseBoolean(System.getProperty("dae.multicastpool","false")));
        aDAE.OneShot1.setSelected(        Boolean.parseBoolean(System.getProperty("dae.oneshot1",     "false")));
        // Boolean.parseBoolean returns true only for "true" in any case, so any other value of
        // dae.start, including a misspelling, leaves the engine stopped until the Start button is
        // pressed; the same rule applies to the option properties above.
        try {
            if(Boolean.parseBoolean(System.getProperty("dae.start", "true")))
                aDAE.startEngine();
        }
        catch(Exception exception) {
            System.out.println("Exception starting engine: "+exception);
            exception.printStackTrace();
        }
    }

    /**
     * Passes every uncaught exception to the shared UncaughtExceptions helper.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
    	UncaughtExceptions.uncaughtException(t, e);
    }

    /**
     * Grow the frame once by its insets and the menu bar height
     */
    public void addNotify() {

        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();

        // The insets and menu bar height are only known once the native peer exists, which is why
        // the size is read before this call and adjusted after it.
        super.addNotify();

        // addNotify can run again if the frame's peer is rebuilt; the flag keeps the window from
        // growing a second time.
        if (frameSizeAdjusted)
            return;
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets
        Insets insets = getInsets();
        int menuHeight = 0;
        JMenuBar mb = getRootPane().getJMenuBar();
        if (mb != null)
            menuHeight = mb.getPreferredSize().height;
        // Example: with the 464x383 size from the constructor, left and right insets of 4, a top
        // inset of 30, a bottom inset of 4 and a 20-pixel menu bar, the frame becomes 472x437, so
        // the content keeps its original area.
        setSize(insets.left + insets.right + d.width,
                insets.top + insets.bottom + d.height + menuHeight);
    }
    /**
     * Set by the first addNotify and never cleared.
     */
    boolean frameSizeAdjusted = false;

    JTabbedPane DAETabs = new JTabbedPane();
    JTabbedPane ClientTabs = new JTabbedPane();
    JPanel SelectedEngine = new JPanel();
    JPanel SelectedClient = new JPanel();
    JPanel LocalControl = new JPanel();
    JPanel ClientControl = new JPanel();
    JPanel Options = new JPanel();
    JPanel ClientOptions = new JPanel();
    JButton DAEStart = new JButton();
    JLabel selEngine = new JLabel("Selected Engine:");
    JButton SelectDAE = new JButton();
    JLabel selClient = new JLabel("Selected Client:");
    JButton SelectClient = new JButton();
    JButton DAESend = new JButton();
    JButton ClientBugs = new JButton();
    JButton ClientReportStatistics = new JButton();
    JButton WatchLog = new JButton();
    JButton ClientDumpPools = new JButton();
    JButton ClientDebug = new JButton();
    JButton ClientCache = new JButton();
    JCheckBox DAEConsolidated = new JCheckBox();
    JCheckBox DAEFePing = new JCheckBox();
    JCheckBox DAEMcPool = new JCheckBox(); // multicast
    JCheckBox OneShot1 = new JCheckBox();
    JButton DAEClose = new JButton();
    JButton ClientClose = new JButton();
    JMenuBar DAETestMenu = new JMenuBar();
    JMenu FileMenu = new JMenu();
    JMenuItem FileAbout = new JMenuItem();
    JSeparator FileSeparator = new JSeparator();
    JMenuItem FileExit = new JMenuItem();
    JMenuItem FileRestart = new JMenuItem();
    JMenu JobsMenu = new JMenu();
    JMenuItem JobMenuCreate = new JMenuItem();
    JMenuItem StatisticsMenuCreate = new JMenuItem();
    JMenuItem WatchLogMenuCreate= new JMenuItem();
    JMenuItem DumpPoolFile= new JMenuItem();
    JMenuItem ReportMenuCreate = new JMenuItem();
    JMenuItem CreateJob = new JMenuItem();
    JMenuItem DumpPool = new JMenuItem();
    JMenu DaeMenu = new JMenu();
    JMenuItem SelectDae = new JMenuItem();
    JMenuItem ListUsers = new JMenuItem();
    JMenuItem ListJobs = new JMenuItem();
    JMenuItem ShowActiveJobs = new JMenuItem();
    JMenuItem DisconnectDae = new JMenuItem();
    JMenuItem QuickTestKevin = new JMenuItem();
    JMenuItem QuickTestZong = new JMenuItem();
    JMenuItem ShowUtility = new JMenuItem();
    /**
     * Built lazily by ShowUtility_actionPerformed and then reused, so later clicks show the same
     * frame with the DaqUser it was first given.
     */
    UtilityFrame utilFrame;
    JMenuItem ClearPoolStatistics = new JMenuItem();
    JMenuItem DumpOneShotPoolStatistics = new JMenuItem();
    JMenuItem JavaClassLoggers = new JMenuItem();
    
    /**
     * Matches the event source against each component by identity. The first chain ends before
     * StatisticsMenuCreate, which is tested alone, and a second chain starts at
     * WatchLogMenuCreate; a component matches at most one branch.
     */
    class SymAction implements java.awt.event.ActionListener {
        public void actionPerformed(java.awt.event.ActionEvent event) {
            Object object = event.getSource();
            if (object == FileExit) {
                FileExit_actionPerformed(event);
            } else if (object == FileRestart) {
                FileRestart_actionPerformed(event);
            } else if (object == FileAbout) {
                FileAbout_actionPerformed(event);
            } else if (object == JobMenuCreate) {
                JobMenuCreate_actionPerformed(event);
            } else if (object == SelectDae) {
                SelectingDAE_actionPerformed(event);
            } else if (object == DAEStart) {
                DAEStart_actionPerformed(event);
            } else if (object == DAEClose) {
                DAEClose_actionPerformed(event);
            } else if (object == ClientClose) {
                DAEClose_actionPerformed(event);
            } else if (object == DAESend) {
                DAESend_actionPerformed(event);
            } else if (object == ClientBugs) {
                ClientBugs_actionPerformed(event);
            } else if (object == ClientReportStatistics) {
                ClientReportStatistics_actionPerformed(event);
            } else if (object == WatchLog) {
                WatchLog_actionPerformed(event);
            } else if (object == ClientDumpPools) {
                ClientDumpPools_actionPerformed(event);
            } else if (object == ClientDebug) {
                ClientDebug_actionPerformed(event);
            } else if (object == ClientCache) {
                ClientCache_actionPerformed(event);
            } else if (object == ListUsers) {
            	ListUsers_actionPerformed(event);
            } else if (object == ListJobs) {
                ListJobs_actionPerformed(event);
            } else if (object == ShowActiveJobs) {
                ShowActiveJobs_actionPerformed(event);
            }
            if (object == StatisticsMenuCreate) {
                StatisticsMenuCreate_actionPerformed(event);
            }
            if (object == WatchLogMenuCreate) {
                WatchLogMenuCreate_actionPerformed(event);
            } else if (object == DumpPoolFile) {
                DumpPoolFile_actionPerformed(event);
            } else if (object == DisconnectDae) {
                DisconnectDae_actionPerformed(event);
            } else if (object == ReportMenuCreate) {
                ReportMenuCreate_actionPerformed(event);
            } else if (object == CreateJob) {
                CreateJob_actionPerformed(event);
            } else if (object == QuickTestKevin) {
                QuickTestKevin_actionPerformed(event);
            } else if (object == SelectDAE) {
                SelectDAE_actionPerformed(event);
            } else if (object == SelectClient) {
                SelectClient_actionPerformed(event);
            } else if (object == QuickTestZong) {
                QuickTestZong_actionPerformed(event);
            } else if (object == ShowUtility) {
                ShowUtility_actionPerformed(event);
            } else if (object == ClearPoolStatistics) {
                ClearPoolStatistics_actionPerformed(event);
            } else if (object == DumpOneShotPoolStatistics) {
                DumpOneShotPoolStatistics_actionPerformed(event);
            } else if (object == DumpPool) {
                DumpPool_actionPerformed(event);
            } else if (object == JavaClassLoggers) {
                JavaClassLoggers_actionPerformed(event);
            }
        }
    }
    
	/**
	 * Exit code 0 is the same as DAE_SHUTDOWN_EXIT; ACNET is stopped before the JVM exits.
	 */
	void FileExit_actionPerformed(java.awt.event.ActionEvent event) {
        shutdownEngine();
        daeExit(0);
    }
    
    /**
     * Exits with DAE_SHUTDOWN_RESTART (100), the code that marks a restart request for whatever
     * launched the process.
     */
    void FileRestart_actionPerformed(java.awt.event.ActionEvent event) {
        shutdownEngine();
        daeExit(DAE_SHUTDOWN_RESTART);
    }
    
    void FileAbout_actionPerformed(java.awt.event.ActionEvent event) {
        (new AboutDAETest(this, true)).setVisible(true);
    }
    
    /**
     * Opens a job creation window for the currently selected engine name, which may be "local".
     */
    void JobMenuCreate_actionPerformed(java.awt.event.ActionEvent event) {
        (new CreateJob(currentEngine)).setVisible(true);
    }
    
    /**
     * Shows the tab pane hidden by the constructor; the Close buttons hide it again.
     */
    void SelectingDAE_actionPerformed(java.awt.event.ActionEvent event) {
        DAETabs.setVisible(true);
    }
    
    void DAEStart_actionPerformed(java.awt.event.ActionEvent event) {
        try {
            startEngine();
        }
        catch (Exception e) {
            System.out.println("Exception starting engine: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Callable once: the Start button and all option boxes are disabled first, so the options
     * cannot change after they are read and a second start cannot be requested from the window.
     */
    void startEngine() throws Exception {
        DAEStart.setEnabled(false);
        DAEConsolidated.setEnabled(false);
        DAEFePing.setEnabled(false);
        DAEMcPool.setEnabled(false);
        OneShot1.setEnabled(false);
        // Set before the Monitor is built, so shutdownEngine will call AcnetInterface.shutdown
        // even if the Monitor constructor throws.
        acnetRunning = true;
        
        boolean consolidate = DAEConsolidated.isSelected();
        boolean fePing      = DAEFePing.isSelected();
        boolean multiCastPool =DAEMcPool.isSelected();
        
        // The Monitor instance is not kept here; only the constructor call with the three selected
        // options is needed.
        new Monitor(consolidate, fePing, multiCastPool);
        
    }
    
    /**
     * Used by both tabs' Close buttons; it hides the whole tab pane, not only the current tab.
     */
    void DAEClose_actionPerformed(java.awt.event.ActionEvent event) {
        DAETabs.setVisible(false);
    }
    
    /**
     * Always sets bugs for the fixed client "DaeBug" on the current engine, unlike ClientBugs,
     * which uses the selected client; both use the package directory under the engine file system
     * root.
     */
    void DAESend_actionPerformed(java.awt.event.ActionEvent event) {
        SetBugs.setBugs(currentEngine,"DaeBug",EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq","setClassBugs","isClassBugs");
    }
    
    void ClientBugs_actionPerformed(java.awt.event.ActionEvent event) {
        SetBugs.setBugs(currentEngine,
                        currentClient,
                        EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq",
                        "setClassBugs","isClassBugs");
    }
    
    /**
     * The directory path here ends with a slash, unlike the one passed to SetBugs.
     */
    void ClientReportStatistics_actionPerformed(java.awt.event.ActionEvent event) {
        GetStats.showReportStatistics(currentEngine,
                                      currentClient,
                                      EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq/","reportStatistics");
        
    }
    
    /**
     * Does not depend on the selected engine or client; the WatchLog menu item does the same.
     */
    void WatchLog_actionPerformed(java.awt.event.ActionEvent event) {
        WatchLogFile.showWatchLogFile();
    }
    
    void ClientDumpPools_actionPerformed(java.awt.event.ActionEvent event) {
        DumpPools.showPoolDump(currentEngine,
                               currentClient,
                               EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq/");
    }
    
    void ClientDebug_actionPerformed(java.awt.event.ActionEvent event) {
        DebugClient.showDebugClient(currentEngine,
                                    currentClient,
                                    EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq/");
    }
    
    void ClientCache_actionPerformed(java.awt.event.ActionEvent event) {
        ClearCache.showClearCache(currentEngine,
        			currentClient,
                                    EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq/");
    }
    
    /**
     * windowClosed also reaches the shutdown path, so disposing the frame from elsewhere still
     * ends the process.
     */
    class SymWindow extends java.awt.event.WindowAdapter {
        public void windowClosed(java.awt.event.WindowEvent event) {
            System.out.println("windowClosed");
            Object object = event.getSource();
            if (object == DAE.this)
                DAE_windowClosed(event);
        }
        
        public void windowClosing(java.awt.event.WindowEvent event) {
            Object object = event.getSource();
            if (object == DAE.this)
                DAE_windowClosing(event);
        }
    }
    
    /**
     * Closing the window ends the whole process with code 0, not only the window.
     */
    void DAE_windowClosing(java.awt.event.WindowEvent event) {
        shutdownEngine();
        daeExit(0);
    }
    
    // handled like windowClosing; daeExit ignores a second call
    void DAE_windowClosed(java.awt.event.WindowEvent event) {
        DAE_windowClosing(event);
    }

    /**
     * The flag makes this idempotent: AcnetInterface.shutdown runs once even though exit, restart,
     * window events and the shutdown hook all call here.
     */
    void shutdownEngine() {
        if(acnetRunning) {
            System.out.println("stopping ACNET");
            acnetRunning = false;
            // tell acnet interface to quit stuff
            AcnetInterface.shutdown();
        }
    }
    
    // since exit() will call the shutdownHook, which calls exit, 
    // add a guard. IF shutting down, dont proceed.
    void daeExit(int exitval) {
        // The guard is never reset, so after the first call every later call, including the
        // hook's, returns at once.
        if(shuttingDown == true) return;
        shuttingDown = true;
        
        System.out.println("daeExit, errorLevel: " + exitval);
        
        // Users are disconnected before the frame is disposed and before System.exit, since the
        // hook's own call will not get past the guard.
        DaqUser.disconnectAll();
        setVisible(false);
        // dispose fires windowClosed, which calls back into this method and is stopped by the
        // guard.
        dispose();
        // exiting from ShutdownHook will block, so dont!
        if(exitval != DAE_SHUTDOWN_HOOK) System.exit(exitval); // shutdown the JVM
    }
    
    /**
     * Prints the engine's user list to the redirected output; any failure of the call is printed
     * instead of thrown.
     */
    void ListUsers_actionPerformed(java.awt.event.ActionEvent event) {
        DaqUser theUser = null;
        theUser = getDaqUser(currentEngine);
        try {
            String users = theUser.listUsers();
            System.out.println(users);
        }
        catch (Exception e) {
            System.out.println("listUsers: " + e);
        }
    }
    
    /**
     * Prints the scheduler list of the current engine; failures are printed with the "listJobs"
     * prefix.
     */
    void ListJobs_actionPerformed(java.awt.event.ActionEvent event) {
        DaqUser theUser = getDaqUser(currentEngine);
        try {
            String jobs = theUser.listSchedulers();
            System.out.println(jobs);
        }
        catch (Exception e) {
            System.out.println("listJobs: " + e);
        }
    }
    
    /**
     * Opens a window of active jobs for the current engine's DaqUser; construction failures are
     * only printed.
     */
    void ShowActiveJobs_actionPerformed(java.awt.event.ActionEvent event) {
        DaqUser theUser = getDaqUser(currentEngine);
        try {
            new ShowActiveJobs(theUser).setVisible(true);
        }
        catch (Exception e) {
            System.out.println("Show Jobs: " + e);
        }
    }
    
    /**
     * Opens the class logger window; on failure the stack trace and message are both printed.
     */
    void JavaClassLoggers_actionPerformed(java.awt.event.ActionEvent event) {
        try {
            new JavaClassLoggers().setVisible(true);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("Java Class Loggers: " + e);
        }
    }
    
    /**
     * Same report as ClientReportStatistics but always for the fixed client "DaeBug".
     */
    void StatisticsMenuCreate_actionPerformed(java.awt.event.ActionEvent event) {
        GetStats.showReportStatistics(currentEngine,
                                      "DaeBug",
                                      EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq/","reportStatistics");
    }
    
    void WatchLogMenuCreate_actionPerformed(java.awt.event.ActionEvent event) {
        WatchLogFile.showWatchLogFile();
    }
    
    /**
     * Two independent steps: the current thread's stack is printed first, then the engine is asked
     * to write its pools for "DaeBug"; a failure in the first does not stop the second.
     */
    void DumpPoolFile_actionPerformed(java.awt.event.ActionEvent event) {
        try {
            Thread.dumpStack();
        }
        catch (Exception e) {
            System.out.println("DAE, cannot dump threads " + e);
            e.printStackTrace();
        }
        DaqUser theUser = null;
        theUser = getDaqUser(currentEngine);
        try {
            String message = theUser.fileEnginePools("DaeBug");
            System.out.println(message);
        }
        catch (Exception e) {
            System.out.println("DataAcquisitionSupport.fileEnginePools: " + e);
            e.printStackTrace();
        }
    }
    
    /**
     * Releases the current engine's DaqUser, clears the default user and drops its cache entry; a
     * null user returns before anything changes.
     */
    void DisconnectDae_actionPerformed(java.awt.event.ActionEvent event) {
        DaqUser theUser = null;
        theUser = getDaqUser(currentEngine);
        System.out.println("Disconnecting " + theUser);
        if (theUser == null)return;
        theUser.releaseResources();
        DaqUser.clearDefaultDaqUser();
        clearDaqUser(currentEngine);
        // Sets the literal string "null", not a null reference, so later handlers still have a
        // non-null name to pass on.
        currentEngine = "null";
        return;
    }
    
    /**
     * Only the OneShot1 checkbox is registered with this listener.
     */
    class SymItem implements java.awt.event.ItemListener {
        public void itemStateChanged(java.awt.event.ItemEvent event) {
            Object object = event.getSource();
            if (object == OneShot1)
                OneShot1_itemStateChanged(event);
        }
    }
    
    /**
     * Passes the new checkbox state on every change, so unchecking it sends false as well.
     */
    void OneShot1_itemStateChanged(java.awt.event.ItemEvent event) {
        OneShotDaqPool.clipToOneDevice(OneShot1.isSelected());
    }
    
    void ReportMenuCreate_actionPerformed(java.awt.event.ActionEvent event) {
        (new ShowReport(currentEngine)).setVisible(true);
    }
    
    /**
     * The JobEditor is only constructed here; the reference is not kept.
     */
    void CreateJob_actionPerformed(java.awt.event.ActionEvent event) {
        new JobEditor(currentEngine);
    }
    
    class SymKey extends java.awt.event.KeyAdapter {
        public void keyPressed(java.awt.event.KeyEvent event) {
            Object object = event.getSource();
            if (object == DAE.this)
                DAE_keyPressed(event);
        }
    }
    
    /**
     * Empty: key presses on the frame are received by SymKey but have no effect.
     */
    void DAE_keyPressed(java.awt.event.KeyEvent event) {
    }

    void QuickTestKevin_actionPerformed(java.awt.event.ActionEvent event) {
        KevinQuickTest.kevinQuickTest();
    }
    
    /**
     * Opens the engine picker; the false argument is passed through unchanged, and the choice
     * comes back through setCurrentEngine.
     */
    void SelectDAE_actionPerformed(java.awt.event.ActionEvent event) {
    	GetEngine.pickAnEngine(false);
    }
    
    /**
     * Opens the client picker; the choice comes back through setCurrentClient.
     */
    void SelectClient_actionPerformed(java.awt.event.ActionEvent event) {
    	GetClient.pickAClient(false);
    }
    
    // sets the current engine from outside, given its ACNET node name
    public static void setCurrentEngine(String inode) {
        // A null node name is rejected and logged, leaving the current engine and the controls as
        // they were.
        if(inode == null) {
            System.out.println("DAE, will not set current engine to null");
            return;
        }
        System.out.println("setCurrentEngine from " + currentEngine + " to ACNET node name " + inode);
        // The ACNET node name is replaced by its IP name before it is stored, so currentEngine
        // holds IP names and not node names.
        inode = AcnetNodeTables.getIpName(inode);
        DAE.currentEngine = inode; 
        System.out.println("setCurrentEngine " + DAE.currentEngine);
        
        // The engine counts as local only when this process is running an engine, a local engine
        // exists, and its node resolves to the same IP name; failing any of the three marks it
        // remote.
        if(
           (!Monitor.isEngine()) ||
           (DAEStatus.getLocalEngine() == null) ||
           (!inode.equals(AcnetNodeTables.getIpName(DAEStatus.getLocalEngineNodeInfo().getName())))
                ) {
            isCurrentLocal = false;
        }
        else {
            isCurrentLocal = true;
        }

        // For a remote engine every control that acts on this process is disabled. For the local
        // one, Start and the options come back only if the engine has not started, while SetBugs
        // is enabled either way.
        if(thisEngine != null) {
            thisEngine.SelectDAE.setText(currentEngine);
            if(!isCurrentLocal) {
                thisEngine.DAEStart.setEnabled(false);
                thisEngine.DAESend.setEnabled(false);
                thisEngine.DAEConsolidated.setEnabled(false);
                thisEngine.DAEFePing.setEnabled(false);
                thisEngine.DAEMcPool.setEnabled(false);
                thisEngine.OneShot1.setEnabled(false);
            }
            else {
                if(!thisEngine.acnetRunning) {
                    thisEngine.DAEStart.setEnabled(true);
                    thisEngine.DAEConsolidated.setEnabled(true);
                    thisEngine.DAEFePing.setEnabled(true);
                    thisEngine.DAEMcPool.setEnabled(true);
                    thisEngine.OneShot1.setEnabled(true);
                }
                thisEngine.DAESend.setEnabled(true);
            }
        }
    }

    /**
     * Stores the full string as the current client, but the button shows only part of it.
     */
    public static void setCurrentClient(String inode) {
        if(inode == null) {
            System.out.println("DAE, will not set current client to null");
            return;
        }
        DAE.currentClient = inode;
        // the button shows the seventh space separated token, if any
        String sname = inode;
        StringTokenizer st = new StringTokenizer(inode, " ");
        // Skips up to six space-separated tokens. Example: "a b c d e f NAME x" skips a to f and
        // shows "NAME"; a string with six or fewer tokens leaves sname as the whole input.
        for (int n = 0; n < 6; n++) {
            if (st.hasMoreTokens()) {
                st.nextToken();
            }
        }
        if (st.hasMoreTokens()) {
            sname = st.nextToken();
        }
        if (thisEngine != null) {
            thisEngine.SelectClient.setText(sname);
        }	
    }
	
    /**
     * Logs on every call, which includes each ShowUtility click.
     */
    public static String getCurrentEngine() {
        System.out.println("getCurrentEngine " + currentEngine);
        return DAE.currentEngine;
    }
    
    public static String getCurrentClient() {
        System.out.println("getCurrentClient " + currentClient);
        return DAE.currentClient;
    }

    // exits with the restart code
    public static void restartEngine() {
        // If shutdown or daeExit throws, the catch still ends the process with the restart code.
        try {
            thisEngine.shutdownEngine();
            thisEngine.daeExit(DAE_SHUTDOWN_RESTART);
        }
        // there are cases when we cannot exit cleanly. then just force
        catch (Exception e) {
            System.exit(DAE_SHUTDOWN_RESTART);
        }
    }
    
    /**
     * The hook is removed first so that System.exit ends the JVM without running shutdownEngine or
     * daeExit, and so without the ACNET shutdown or the user disconnects.
     */
    public static void killEngineAndRestart() {
    	Runtime.getRuntime().removeShutdownHook(thisEngine.shutdownThread);
    	System.exit(DAE_SHUTDOWN_RESTART);    	
    }
    
    /**
     * Same path as the Exit menu item but callable statically through thisEngine.
     */
    public static void stopEngine() {
        thisEngine.shutdownEngine();
        thisEngine.daeExit(DAE_SHUTDOWN_EXIT);
    }

    // each engine has its own user, created on first use and cached
    public static DaqUser getDaqUser(String enginehandle) {
        
        // "local" is resolved to the local engine's IP name; any other handle is used as it stands
        // and marks the engine remote.
        String enginename = enginehandle;
        if (enginename.equals("local")) {
            isCurrentLocal = true;
            enginename = DAEStatus.getLocalEngineNodeInfo().getName();
            
            // convert the node name to an IP name
            if(enginename != null) {
                enginename = AcnetNodeTables.getIpName(enginename);
            }
            
            // A local engine whose name cannot be resolved returns null without touching the
            // cache, so callers get null instead of a DaqUser.
            if(enginename == null) {
                System.out.println("No AcnetNodeTables.getIpName for " + enginename);
                return null;
            }
        }
        else {
            isCurrentLocal = false;
        }
        
        Object sLock = null;
        DaqUser daqUser = null;
        
        int size = DAE.enginesList.size();
        
        // Linear search over the parallel lists; the first matching name wins, and its index
        // selects the user.
        for (int n = 0; n < size; n++) {
            if (DAE.enginesList.get(n).equals(enginename)) {
                DaqUser ud = DAE.usersList.get(n);
                // A null stored user is replaced in place by a new one for the fixed client
                // "DaeBug", keeping the two lists aligned.
                if (ud == null) {
                    ud = DaqWho.getEngineDaqUser("DaeBug", enginename);
                    DAE.usersList.set(n, ud);
                }
                return ud;
            }
        }
        
        // A name not yet cached is appended along with its user, so both lists grow together at
        // the same index.
        DAE.enginesList.add(enginename);
        daqUser = DaqWho.getEngineDaqUser("DaeBug", enginename);
        DAE.usersList.add(daqUser);
        return daqUser;
    }
    
    /**
     * Removes the first entry whose name equals the argument from both lists at the same index; an
     * unknown name changes nothing.
     */
    public static void clearDaqUser(String enginename) {
        
        Object sLock = null;
        
        int size = DAE.enginesList.size();
        
        for (int n = 0; n < size; n++) {
            if (DAE.enginesList.get(n).equals(enginename)) {
                // Returning right after the removal means the loop never reads past the shrunken
                // lists.
                DAE.enginesList.remove(n);
                DAE.usersList.remove(n);
                return;
            }
        }
    }
    

    /**
     * Establishes security through DataAcquisitionSupport, then adds the Utility item to the DAE
     * menu; its listener was attached in the constructor, so it works as soon as it appears.
     */
    void QuickTestZong_actionPerformed(java.awt.event.ActionEvent event) {
        DataAcquisitionSupport.establishSecurity();
        ShowUtility.setText("Utility");
        ShowUtility.setActionCommand("List Jobs");
        DaeMenu.add(ShowUtility);
}

    /**
     * Resolves the current engine's DaqUser to log its name; getCurrentEngine logs as well.
     */
    void ShowUtility_actionPerformed(java.awt.event.ActionEvent event) {
        String user = getDaqUser(getCurrentEngine()).getName();
        System.out.println("-----show utility here.user = " + user);
        // The frame is created with the user found on the first click and reused afterwards, even
        // if the selected engine changes later.
        if (utilFrame == null) {
            utilFrame = new UtilityFrame(getDaqUser(getCurrentEngine()));
        }
        utilFrame.setVisible(true);
}
    

    /**
     * Asks the current engine to reset its pool statistics; failures are printed rather than
     * thrown.
     */
    void ClearPoolStatistics_actionPerformed(java.awt.event.ActionEvent event) {
        DaqUser theUser = null;
        theUser = getDaqUser(currentEngine);
        try {
            theUser.clearPoolStatistics();
            System.out.println("Cleared data pool statistics");
        }
        catch (Exception e) {
            System.out.println("clearPoolStatistics: " + e);
        }
}
    
    /**
     * Asks the current engine to dump its one-shot pool statistics; the dump itself happens on the
     * engine side.
     */
    void DumpOneShotPoolStatistics_actionPerformed(java.awt.event.ActionEvent event) {
        DaqUser theUser = null;
        theUser = getDaqUser(currentEngine);
        try {
            theUser.dumpOneShotPoolStatistics();
            System.out.println("Dumped OneShot pool statistics");
        }
        catch (Exception e) {
            System.out.println("dumpOneShotPoolStatistics: " + e);
        }
}
    
    /**
     * Same pool dump as the client tab's DumpPools button, reached from the Do menu.
     */
    void DumpPool_actionPerformed(java.awt.event.ActionEvent event) {
    	DumpPools.showPoolDump(currentEngine, currentClient, EngineStartup.getDaeFSRoot() + "gov/velvetro/controls/daq/");
    }
}
