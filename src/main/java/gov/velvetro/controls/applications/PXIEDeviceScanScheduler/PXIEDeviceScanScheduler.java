/*
 * Runs a Swing frame that loads an XML schedule of timed device settings, keeps live readings of
 * every device the schedule names, and drives a scan through DoScan. Reading a setup file happens
 * off the event thread in ReadXMLSetupFileTask. readXMLSetupFile fills temporary lists and commits
 * them to the schedule fields only when it finds at least one measurement device and one set
 * device. xmlScheduleSetup then copies those fields into the controls and rebuilds the tick timer,
 * the reading job, the setting job and the value panels. DMQDeviceReadingCallback stores each
 * incoming reading in hashReadings by device name, and the 200 ms DisplayUpdater task shows those
 * values and relays stop requests from scanCommunication to the Stop button. Start hands the tick
 * counter, schedule lists, setting job and hashReadings to a new DoScan, and most parameter
 * controls stop a running scan before they change anything.
 */
package gov.velvetro.controls.applications.PXIEDeviceScanScheduler;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Keeps the whole application state in package-visible fields that the inner listeners, timer
 * tasks and file readers read and replace directly, so most methods talk to each other through
 * these fields rather than through parameters or return values.
 */
public class PXIEDeviceScanScheduler extends JControlsFrame implements DbServer.Constants{
    
    private static final long serialVersionUID = 1L;

    /**
     * Colour for normal status text and good readings; red marks errors and orange marks values
     * that have not arrived yet.
     */
    public static final Color darkGreen = new Color(0,100,0);
    /**
     * Static handle set to this frame in the constructor; file choosers, the progress dialog and
     * save dialogs use it as their parent window.
     */
    public static JFrame jFrame = null;
       
    /**
     * Message log built in jbInit; methods report failures with severe and progress or results
     * with info, each with a colour.
     */
    ApplicationMessageWindow messageWindow;
    JLabel timeLabel;
    /**
     * Format for the wall-clock text that DisplayUpdater writes into timeLabel on every run.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    /**
     * Millisecond timestamp format used for every reading time written by writeCsvFile.
     */
    SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");
    /**
     * Data acquisition client obtained once from the application manager; both the reading job and
     * the setting job are created from it, and safeClose disposes it.
     */
    final DaqClient daqClient;
    
     /**
      * Reading job covering every entry of daqDevices; setupReadings disposes and replaces it, and
      * leaves it null when there is nothing to read.
      */
     ReadingJob  readingJob = null;
     /**
      * Setting job over the setDevices names, rebuilt by setupSettings and handed to each new
      * DoScan when Start is pressed.
      */
     SettingJob  settingJob = null;
     /**
      * One callback instance attached to every reading job that setupReadings creates, so every
      * reading lands in hashReadings through the same code.
      */
     DMQDeviceReadingCallback dmqDeviceReadingCallback = new DMQDeviceReadingCallback();
     /**
      * Shared with each DoScan; DisplayUpdater polls its stopButtonDoClick flag so a scan can have
      * the Stop button pressed from the timer thread.
      */
     GuiScanCommunication scanCommunication = new GuiScanCommunication();
     
       // shared between the timer and the data callback, so access is synchronized on it
    Hashtable<String,DAQDataPoint> hashReadings = new Hashtable<String,DAQDataPoint>();
    
    /**
     * Show the current timingCounter count and step; DisplayUpdater rewrites both on each run.
     */
    JLabelFixedSize timingCounterDisplay;
    JLabelFixedSize stepCounterDisplay;


    // the following character separates the device name from the event specification
    //  in data callbacks
    int nameParseSeparator = '@';

    /**
     * Fires TimingCounterUpdater every timeBase milliseconds; newSchedulerTimer cancels it and
     * replaces it together with timingCounter.
     */
    Timer schedulerTimer = null;
    /**
     * Tick counter advanced by schedulerTimer and passed to DoScan on Start; newSchedulerTimer
     * creates a fresh instance each time it rebuilds the timer.
     */
    SynchronizedCounter timingCounter = null;


        //timePoint elements cannot have a deltaTime greater than this
    static int maxDeltaTime = 1000;

    /**
     * Folder of the last setup file picked with a chooser. While it is null, file names given
     * inside a setup file are loaded as class resources; otherwise they are resolved as files in
     * this folder.
     */
    java.io.File lastDirXMLSetupFile = null;
    
    // ramp file whiteSpace or CSV 
    int rampFileTypeWhiteSpace = 0;
    /**
     * Type code handed to readRampFile for comma-separated ramp files; it is also the default when
     * a rampFile element has no recognised type attribute.
     */
    int rampFileTypeCSV = 1;


    /**
     * Clock event number: values 0x00 to 0xFF mean readings triggered by that event, and any other
     * value, 0x100 by default, means periodic reading every daqDelayOrPeriod milliseconds.
     */
    int daqClockEvent;
    /**
     * Event type letter H, S or E appended to event-triggered reading requests; it matches the
     * item chosen in daqEventTypeCB.
     */
    String daqEventType;
    /**
     * Milliseconds used as the delay after the clock event or as the period when reading
     * periodically; setupReadings raises a period under 50 to 50, and the text field keeps it at 0
     * or more.
     */
    int daqDelayOrPeriod;
    boolean daqPeriodic;

    /**
     * nf shows live values with up to three decimals, sciFormat is a scientific pattern, and
     * intFormat backs the integer-only text fields for time base and delay.
     */
    NumberFormat nf;
    NumberFormat sciFormat;
    NumberFormat intFormat;

   
    /**
     * Path part of the URL of the last committed setup file; xmlScheduleSetup shows it, wrapped
     * into 100-character lines when longer.
     */
    String scheduleFileName;
    /**
     * Scheduler tick in milliseconds; both the text field and readXMLSetupFile raise values below
     * minTimeBase to minTimeBase before storing them.
     */
    int timeBase;
    int minTimeBase;
    String scheduleTitle;
    /**
     * Number of readings averaged per measurement point, passed to DoScan; the text field and the
     * setup file both keep it at 1 or more.
     */
    int numMeasurementAverage;
    /**
     * Whether DoScan is told to restore initial settings when the scan completes and when it is
     * stopped; both come from the checkboxes or the restoreOption element.
     */
    boolean restoreInitialCompletion;
    boolean restoreInitialStop;
    /**
     * Repeat count passed to DoScan, set from the text field or from the repeat attribute of a
     * ramp element, where a later ramp element replaces an earlier value.
     */
    int numRepeat;
    
     /**
      * Event counts passed unchanged to every DoScan; nothing in this class changes them after
      * initialisation.
      */
     int numEventsToWait = 1;
     int numEventsToWaitInitial = 1;
    
    /**
     * Measurement names in file order, each either a reading name (second character ':') or a
     * setting name (second character '_'); repeated names are kept.
     */
    ArrayList<String> measurementDevices;
    /**
     * Setting-form names of the devices the ramp drives, each listed once in order of first
     * appearance.
     */
    ArrayList<String> setDevices;

    /**
     * Read-back names parallel to setDevices: entry i is the name read to check the device set by
     * entry i, and DisplayUpdater relies on that pairing.
     */
    ArrayList<String> setDevicesRead;
    
    //  Hashtable keyed by setting name of the setting devices
    //   already listed
    Hashtable<String,String> hashSetDevices;
    
    /**
     * Devices to plot with their axis minimum and maximum, passed to DoScan.
     */
    ArrayList<PlotDevice> plotDevices;
    
    /**
     * Every name that must be read, reading and setting forms alike, each present once;
     * setupReadings builds one request from each entry.
     */
    ArrayList<String> daqDevices;
    /**
     * Membership index for daqDevices, consulted before every add so the list holds no duplicates.
     */
    Hashtable<String,String> hashDaqDevices;
    
    /**
     * Time points in schedule order, each holding its absolute time from the schedule start, its
     * own delta and the devices set at that time.
     */
    ArrayList<TimePoint> ramp;
    /**
     * Setting and reading name pairs with an allowed difference, passed to DoScan.
     */
    ArrayList<ToleranceDevice> toleranceDevices;
    /**
     * Set limits keyed by setting name; when a setup file lists a device twice, the later entry
     * replaces the earlier one.
     */
    Hashtable<String,SetLimitDevice> hashSetLimits;
    /**
     * Devices watched during a scan, each with an optional range and an abort-scan or bad-point
     * type.
     */
    ArrayList<MonitorDevice> monitorDevices;
    
    /**
     * Plot options passed to DoScan on Start; the checkbox listeners make sure showPoints and
     * connectPoints are never both false.
     */
    boolean showPoints;
    boolean connectPoints;
    int lineWidth;
    int pointSize;
    boolean grid;
   
    
    /**
     * Each maxDataDisplay value is the fixed number of value panels built in jbInit; each matching
     * numDataDisplay value is how many of them setupDataDisplays put in use, never more than the
     * maximum.
     */
    int maxDataDisplaySet;
    int numDataDisplaySet;
    
    int maxDataDisplayMeasurement;
    int numDataDisplayMeasurement;
    
    int maxDataDisplayMonitor;
    int numDataDisplayMonitor;
    
    
    /**
     * Scan created by the last Start press, or null before any; listeners check it to stop a
     * running scan before changing a parameter.
     */
    DoScan doScanActive = null;
    
    
    /**
     * Labels in the setup panel that xmlScheduleSetup refreshes with the committed title and file
     * name.
     */
    JLabel scheduleTitleDisplay;
    JLabel scheduleFileNameDisplay;
    
    /**
     * Editable field for timeBase; its value listener clamps the entry and rebuilds the tick
     * timer.
     */
    JFormattedTextField schedulerTimeBaseTF;
    
    JFormattedTextField daqDelayOrPeriodTF;
    /**
     * Clock event chooser whose item index equals the event number, with index 256 for Periodic,
     * so setup files can select by number.
     */
    ClockEventJComboBox daqClockEventJComboBox;
    /**
     * Holds H, S and E at indexes 0, 1 and 2; readXMLSetupFile stores the index it wants and
     * xmlScheduleSetup selects it.
     */
    JComboBox daqEventTypeCB;
    
    /**
     * Fields and checkboxes that mirror numMeasurementAverage, the two restore flags and
     * numRepeat; xmlScheduleSetup writes setup-file values back into them.
     */
    JFormattedTextField numMeasurementAverageTF;
    JCheckBox restoreInitialCompletionCB;
    JCheckBox restoreInitialStopCB;
    JFormattedTextField numRepeatTF;
    
    
    
    /**
     * Plot option controls mirroring showPoints, connectPoints, lineWidth, pointSize and grid.
     */
    JCheckBox showPointsCB;
    JCheckBox connectPointsCB;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;
    JCheckBox gridCB;
    
    
    /**
     * Start, Stop and Resume share one ScanButtonListener, which also decides which of the three
     * is enabled after each press.
     */
    JButton startButton;
    JButton stopButton;
    JButton resumeButton;
    
     // information displays
     
    JPanel dataDisplaySetPanel[];
    JLabel dataDisplaySetLabel[];
    /**
     * Each set-device panel shows a label, the setting value and the read-back value, labelled
     * (S,R) by setupDataDisplays.
     */
    JLabelFixedSize dataDisplaySetSet[];
    JLabelFixedSize dataDisplaySetRead[];

    /**
     * Measurement panels, one value each, labelled (S) or (R) by whether the stored name is a
     * setting or a reading.
     */
    JPanel dataDisplayMeasurementPanel[];
    JLabel dataDisplayMeasurementLabel[];
    JLabelFixedSize dataDisplayMeasurementRead[];

    /**
     * Monitor panels, one value each, for the first monitorDevices entries.
     */
    JPanel dataDisplayMonitorPanel[];
    JLabel dataDisplayMonitorLabel[];
    JLabelFixedSize dataDisplayMonitorRead[];
    
    /**
     * Opens testReadMenu, whose six items load bundled test schedules.
     */
    JButton readTestSetupFileButton;
    JPopupMenu testReadMenu;
    JMenuItem testReadMenuItem1;
    JMenuItem testReadMenuItem2;
    JMenuItem testReadMenuItem3;
    JMenuItem testReadMenuItem4;
    JMenuItem testReadMenuItem5;
    JMenuItem testReadMenuItem6;
    
    
    
    /**
     * Opens displaySetupFileMenu, which offers help, a user file in the system browser or in a
     * text window, bundled test and ramp files, and saving copies of bundled test files.
     */
    JButton displaySetupFileButton;
    JPopupMenu displaySetupFileMenu;
    JMenuItem displaySetupFileMenuItemHelp;
    JMenuItem displaySetupFileMenuItemUserExternal;
    JMenuItem displaySetupFileMenuItemUserInternal;
    JMenuItem displaySetupFileMenuItemTest1;
    JMenuItem displaySetupFileMenuItemTest2;
    JMenuItem displaySetupFileMenuItemTest3;
    JMenuItem displaySetupFileMenuItemTest4;
    JMenuItem displaySetupFileMenuItemTest5;
    JMenuItem displaySetupFileMenuItemTest6;
    JMenuItem displaySetupFileMenuItemTest3RampFile;
    JMenuItem displaySetupFileMenuItemTest4RampFile;
    JMenuItem displaySetupFileMenuItemTest5RampFile;
    JMenuItem displaySetupFileMenuItemTest6RampFile;
    JMenuItem displaySetupFileMenuItemCopyTest1;
    JMenuItem displaySetupFileMenuItemCopyTest2;
    JMenuItem displaySetupFileMenuItemCopyTest3;
    JMenuItem displaySetupFileMenuItemCopyTest4;
    JMenuItem displaySetupFileMenuItemCopyTest5;
    JMenuItem displaySetupFileMenuItemCopyTest6;

    
    /**
     * Folder and file name last used in the CSV save dialog; copyFile also updates and reuses the
     * folder.
     */
    java.io.File lastDir = null;
    String fileName = "devicescan.csv";

    
    
    /**
     * Combo-box indexes and delay taken from the last committed setup file; xmlScheduleSetup
     * applies each one that is non-null to the DAQ controls.
     */
    Integer xmlDaqClockEventIndex = null;
    Integer xmlDaqEventTypeIndex = null;
    Integer xmlDaqDelayOrPeriod = null;

    
    /**
     * Reentrancy guard: setupReadings ignores calls made while it runs, such as the one fired when
     * it writes daqDelayOrPeriodTF.
     */
    boolean doNotDoSetupReadings = false;
    
    
    /**
     * Progress dialog and its two text lines, present only while ReadXMLSetupFileTask runs; the
     * readers update the labels only when they are non-null.
     */
    JDialog readXMLSetupFileJDialog = null;
    JLabel readXMLSetupFileJDialogMes1;
    JLabel readXMLSetupFileJDialogMes2;
    
   
    /**
     * Takes the DAQ client from the application manager, starts the display task and the tick
     * timer, and logs a start message through messageWindow, which only jbInit assigns.
     */
    public PXIEDeviceScanScheduler() {
        
        // The cast to DmqSupport exposes getDaqClient; every job this class creates comes from
        // this one client.
        daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
        
        jFrame = this;
        
        // The display task runs on its own Timer thread, separate from schedulerTimer: first after
        // 1000 ms, then every 200 ms.
        new Timer().schedule(new DisplayUpdater(), 1000, 200);
        // Builds the tick timer and a fresh counter using the timeBase default that jbInit set.
        newSchedulerTimer();
        messageWindow.info("Program Started",darkGreen);
        
    }
    
    /**
     * Initialises the application manager from the command-line arguments before the frame is
     * built, since the constructor asks the manager for the DAQ support object.
     */
    public static void main(String[] args) {
        ApplicationManager.init(args);
        PXIEDeviceScanScheduler dataDaRe = new PXIEDeviceScanScheduler();
        dataDaRe.setSize(1100, 700);
        dataDaRe.setLocation(100,100);
    }
        
       
        
   

    /**
     * Sets the default value of every schedule, DAQ and plot field, builds both popup menus, then
     * lays out the header, setup, plot-option, scan and message panels and wires each control to
     * the field it edits.
     */
    @Override
    protected void jbInit()  throws Exception{
        
        // Registers a text-area UI class name with Swing's UIManager before any component is
        // created.
        UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
        
        setTitle("PIP2IT Device Scan Scheduler 3");
        
        // Default event 0x100 lies outside 0x00 to 0xFF, so reading starts in periodic mode with a
        // 100 ms period.
        daqClockEvent = 0x100;
        daqEventType = "H";
        daqDelayOrPeriod = 100;
        daqPeriodic = true;
        
        nf = new DecimalFormat("#0.###");
        sciFormat = new DecimalFormat("0.###E0");
        intFormat = new DecimalFormat("#0");
        
        // The time base starts at 50 ms and may never go under the 20 ms floor in minTimeBase.
        timeBase = 50;       // mSec
        minTimeBase = 20;    // mSec
        scheduleTitle = "";
        scheduleFileName = "";
        
        restoreInitialCompletion = true;
        restoreInitialStop = true;
        
        numMeasurementAverage = 1;
        numRepeat = 1;
        
        // Empty schedule lists let setupReadings, setupDataDisplays and DisplayUpdater run before
        // any setup file has been read.
        measurementDevices = new ArrayList<String>();
        setDevices = new ArrayList<String>();
        
        setDevicesRead = new ArrayList<String>();
        hashSetDevices = new Hashtable<String,String>();
        plotDevices = new ArrayList<PlotDevice>();
        daqDevices = new ArrayList<String>();
        hashDaqDevices = new Hashtable<String,String>();
        ramp = new ArrayList<TimePoint>();
        toleranceDevices = new ArrayList<ToleranceDevice>();
        hashSetLimits = new Hashtable<String,SetLimitDevice>();
        monitorDevices = new ArrayList<MonitorDevice>();


        
        showPoints = true;
        connectPoints = true;
        lineWidth = 1;
        pointSize = 6;  
        grid = true;
        
        // Every test item gets its own listener instance; the listener tells the items apart by
        // the event source.
        testReadMenu = new  JPopupMenu("Test File");

        testReadMenuItem1 = new  JMenuItem("Absolute Set Test");
        testReadMenuItem1.addActionListener(new TestReadMenuItemActionListener());
        testReadMenu.add(testReadMenuItem1);
        
        testReadMenuItem2 = new  JMenuItem("Relative Set Test");
        testReadMenuItem2.addActionListener(new TestReadMenuItemActionListener());
        testReadMenu.add(testReadMenuItem2);
        
        testReadMenuItem3 = new  JMenuItem("Absolute Set Test From White Space Ramp File");
        testReadMenuItem3.addActionListener(new TestReadMenuItemActionListener());
        testReadMenu.add(testReadMenuItem3);
        
        testReadMenuItem4 = new  JMenuItem("Relative Set Test From White Space Ramp File");
        testReadMenuItem4.addActionListener(new TestReadMenuItemActionListener());
        testReadMenu.add(testReadMenuItem4);
        
        
        
        testReadMenuItem5 = new  JMenuItem("Absolute Set Test From CSV Ramp File");
        testReadMenuItem5.addActionListener(new TestReadMenuItemActionListener());
        testReadMenu.add(testReadMenuItem5);
        
        testReadMenuItem6 = new  JMenuItem("Relative Set Test From CSV Ramp File");
        testReadMenuItem6.addActionListener(new TestReadMenuItemActionListener());
        testReadMenu.add(testReadMenuItem6);
        
        // All display-menu items share one listener class that branches on which item fired.
        displaySetupFileMenu = new JPopupMenu();

        displaySetupFileMenuItemHelp = new  JMenuItem("XML Setup File Description");
        displaySetupFileMenuItemHelp.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemHelp);       

        displaySetupFileMenuItemUserExternal = new  JMenuItem("User File External Display");
        displaySetupFileMenuItemUserExternal.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemUserExternal);

        displaySetupFileMenuItemUserInternal = new  JMenuItem("User File Java Display");
        displaySetupFileMenuItemUserInternal.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemUserInternal);

        displaySetupFileMenuItemTest1 = new  JMenuItem("Absolute Set Test");
        displaySetupFileMenuItemTest1.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemTest1);

        displaySetupFileMenuItemTest2 = new  JMenuItem("Relative Set Test");
        displaySetupFileMenuItemTest2.addActionListener(new DisplaySetupFileMenuItemActionListener());
       
        displaySetupFileMenuItemTest3 = new  JMenuItem("Absolute Set Test With White Space Ramp File");
        displaySetupFileMenuItemTest3.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemTest3);

        displaySetupFileMenuItemTest4 = new  JMenuItem("Relative Set Test With White Space Ramp File");
        displaySetupFileMenuItemTest4.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemTest4);
        
        displaySetupFileMenuItemTest5 = new  JMenuItem("Absolute Set Test With CSV Ramp File");
        displaySetupFileMenuItemTest5.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemTest5);

        displaySetupFileMenuItemTest6 = new  JMenuItem("Relative Set Test With CSV Ramp File");
        displaySetupFileMenuItemTest6.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemTest6);

        
        displaySetupFileMenuItemTest3RampFile = new  JMenuItem("White Space Ramp File Absolute Set Test");
        displaySetupFileMenuItemTest3RampFile.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemTest3RampFile);

        displaySetupFileMenuItemTest4RampFile = new  JMenuItem("White Space Ramp File Relative Set Test");
        displaySetupFileMenuItemTest4RampFile.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemTest4RampFile);
        
        displaySetupFileMenuItemTest5RampFile = new  JMenuItem("CSV Ramp File Absolute Set Test");
        displaySetupFileMenuItemTest5RampFile.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemTest5RampFile);

        displaySetupFileMenuItemTest6RampFile = new  JMenuItem("CSV Ramp File Relative Set Test");
        displaySetupFileMenuItemTest6RampFile.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemTest6RampFile);



        displaySetupFileMenuItemCopyTest1 = new  JMenuItem("Copy Absolute Set Test");
        displaySetupFileMenuItemCopyTest1.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemCopyTest1);

        displaySetupFileMenuItemCopyTest2 = new  JMenuItem("Copy Relative Set Test");
        displaySetupFileMenuItemCopyTest2.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemCopyTest2);
        
        displaySetupFileMenuItemCopyTest3 = new  JMenuItem("Copy Absolute Set Test With White Space Ramp File");
        displaySetupFileMenuItemCopyTest3.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemCopyTest3);

        displaySetupFileMenuItemCopyTest4 = new  JMenuItem("Copy Relative Set Test With White Space Ramp File");
        displaySetupFileMenuItemCopyTest4.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemCopyTest4);

        displaySetupFileMenuItemCopyTest5 = new  JMenuItem("Copy Absolute Set Test With CSV Ramp File");
        displaySetupFileMenuItemCopyTest5.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemCopyTest5);

        displaySetupFileMenuItemCopyTest6 = new  JMenuItem("Copy Relative Set Test With CSV Ramp File");
        displaySetupFileMenuItemCopyTest6.addActionListener(new DisplaySetupFileMenuItemActionListener());
        displaySetupFileMenu.add(displaySetupFileMenuItemCopyTest6);

        // mainPanel carries the header at the north, the setup, plot and scan content in the
        // centre, and the message log at the south.
        getContentPane().setLayout( new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        getContentPane().add(mainPanel);
        
        
        //  Panel for headerText as north of main panel
       
        JPanel headerPanel = new JPanel(new BorderLayout());
        mainPanel.add(headerPanel,BorderLayout.NORTH);
        
        
        // subpanel for header text as center of a panel
        
        JPanel headerTextPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        headerTextPanel.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        headerPanel.add(headerTextPanel,BorderLayout.CENTER);
        
       
           
        JPanel jPanelT1 = new JPanel();
        jPanelT1.setLayout(new BorderLayout());
        JLabel lT1 = new JLabel("PIP2IT Device Scheduler 3");
        Font font = lT1.getFont();
        // The header title is drawn 6 points larger than the default label font.
        float headerFontSize = font.getSize() + 6.0f;
        lT1.setFont(font.deriveFont(headerFontSize));
        jPanelT1.add(lT1, BorderLayout.CENTER);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbl.setConstraints(jPanelT1, gbc);
        headerTextPanel.add(jPanelT1);
        
        // Shows "No Data Yet" until DisplayUpdater first writes the date and time.
        timeLabel = new JLabel("No Data Yet");
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbl.setConstraints(timeLabel, gbc);
        headerTextPanel.add(timeLabel);
       
         
          
        JPanel contentPanel = new JPanel(new BorderLayout());
        mainPanel.add(contentPanel,BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout());

      
        JPanel setupPanel = new JPanel();
        GridBagLayout setupPanelGbl = new GridBagLayout();
        setupPanel.setLayout(setupPanelGbl);
        GridBagConstraints setupPanelGbc = new GridBagConstraints();
        
        // Reused as the title justification of every titled border in the frame.
        int bevel = TitledBorder.CENTER; 
        
        setupPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createLineBorder(Color.blue),"Setup", bevel,TitledBorder.TOP)); 
         
        contentPanel.add(setupPanel,BorderLayout.NORTH);
         
        // setupX and setupY track the grid cell of the next setup component; setupY advances one
        // row per group.
        int setupY = 0;
        int setupX = 0;
         
        setupPanelGbc.gridx = 0;
        setupPanelGbc.gridy = 0;
        // The title and file name rows span all four setup columns; later rows use one column per
        // control.
        setupPanelGbc.gridwidth = 4;
        setupPanelGbc.anchor = GridBagConstraints.CENTER;
        setupPanelGbc.insets = new Insets(2,5,2,5);
        JPanel setupPanelJPanel1 = new JPanel();
        JLabel setupLabel1 = new JLabel("Schedule Title:");
        
        scheduleTitleDisplay = new JLabel(scheduleTitle);
        scheduleTitleDisplay.setForeground(darkGreen);
         
        setupPanelJPanel1.add(setupLabel1);
        setupPanelJPanel1.add(scheduleTitleDisplay);
        
        setupPanelGbc.gridx = setupX;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 4;
        setupPanelGbc.anchor = GridBagConstraints.WEST;
        setupPanelGbl.setConstraints(setupPanelJPanel1,setupPanelGbc);
        setupPanel.add(setupPanelJPanel1);
        
        setupY++;
        
        JPanel setupPanelJPanel2 = new JPanel();
        JLabel setupLabel2 = new JLabel("Schedule File Name: ");
        
        scheduleFileNameDisplay = new JLabel(scheduleFileName);
        scheduleFileNameDisplay.setForeground(darkGreen);
        
        setupPanelJPanel2.add(setupLabel2);
        setupPanelJPanel2.add(scheduleFileNameDisplay); 
        
        setupPanelGbc.gridx = setupX;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 4;
        setupPanelGbc.anchor = GridBagConstraints.WEST;
        setupPanelGbl.setConstraints(setupPanelJPanel2,setupPanelGbc);
        setupPanel.add(setupPanelJPanel2);
         
        
        setupPanelGbc.anchor = GridBagConstraints.CENTER;
        setupPanelGbc.gridwidth = 1;
        
        setupY++;

        JButton readSetupFileButton = new JButton("Read Setup File");
        readSetupFileButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed  (ActionEvent actionEvent) {
                // Loading a new schedule first stops a running scan; doClick calls the Stop
                // handler straight away on this thread.
                if (doScanActive  != null) {
                    if (doScanActive.getScanning()) {
                        stopButton.doClick();
                    }
                }
                // A null URL makes readXMLSetupFile ask the user to choose the file.
                readXMLSetupFileBackground(null);
            }
        });
        setupPanelGbc.gridx = setupX;
        setupPanelGbc.gridy = setupY;
        setupPanelGbl.setConstraints(readSetupFileButton,setupPanelGbc);
        setupPanel.add(readSetupFileButton);
        
        setupX++;
        
        readTestSetupFileButton = new JButton("Read Test Setup File");
        readTestSetupFileButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed  (ActionEvent actionEvent) {
                // Pops the test-file menu up at offset (10,0) inside the button.
                testReadMenu.show(readTestSetupFileButton,10,0);
            }
        });
        setupPanelGbc.gridx = setupX;
        setupPanelGbc.gridy = setupY;
        setupPanelGbl.setConstraints(readTestSetupFileButton,setupPanelGbc);
        setupPanel.add(readTestSetupFileButton);
        
        setupX++;
        
        displaySetupFileButton = new JButton("Display Setup XML File");
        displaySetupFileButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed  (ActionEvent actionEvent) {
                // Pops the display menu up at the same offset inside its button.
                displaySetupFileMenu.show(displaySetupFileButton,10,0);
            }
        });
        setupPanelGbc.gridx = setupX;
        setupPanelGbc.gridy = setupY;
        setupPanelGbl.setConstraints(displaySetupFileButton,setupPanelGbc);
        setupPanel.add(displaySetupFileButton);
        
        setupX++;
        
        
        JPanel setupPanelJPanel5 = new JPanel();
        JLabel setupLabel5 = new JLabel("Scheduler Time Base (mSec):");
       
        // Integer-formatted field; only its value listener applies a new time base.
        schedulerTimeBaseTF =  new JFormattedTextField(intFormat);
        schedulerTimeBaseTF.setValue(new Integer(timeBase));
        schedulerTimeBaseTF.setColumns(6);
        setupLabel5.setLabelFor(daqDelayOrPeriodTF);
        
        schedulerTimeBaseTF.addPropertyChangeListener("value", new PropertyChangeListener(){
            @Override
            public void propertyChange (PropertyChangeEvent pce) {
        
                if (doScanActive  != null) {
                    if (doScanActive.getScanning() ) {
                        stopButton.doClick();
                    }
                }

                // Example: entering 10 fails the 20 ms floor, so the field is set to 20; that
                // setValue fires this listener once more, which finds 20 in range and sets an
                // equal value, which fires nothing.
                timeBase = ((Number)schedulerTimeBaseTF.getValue()).intValue(); 
                Integer newValue = new Integer(timeBase);
                if (timeBase < minTimeBase) {
                    timeBase = minTimeBase;
                    newValue = new Integer(timeBase);
                }
                schedulerTimeBaseTF.setValue(newValue);
                // Rebuilds the tick timer so the new period takes effect; the rebuilt timer starts
                // a fresh counter.
                newSchedulerTimer();
            }
        });
        // With COMMIT_OR_REVERT, text that does not parse reverts to the last value on focus loss,
        // so the listener only sees valid integers.
        schedulerTimeBaseTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        setupPanelJPanel5.add(setupLabel5);
        setupPanelJPanel5.add(schedulerTimeBaseTF);

        setupPanelGbc.gridx = setupX;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 1;
        setupPanelGbl.setConstraints(setupPanelJPanel5,setupPanelGbc);
        setupPanel.add(setupPanelJPanel5);
        
        setupY++;
        
        setupX = 0;
        JPanel setupPanelJPanel6 = new JPanel();
        setupPanelJPanel6.add(new JLabel("DAQ Parameters:"));
        setupPanelGbc.gridx = 0;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 1;
        setupPanelGbl.setConstraints(setupPanelJPanel6,setupPanelGbc);
        setupPanel.add(setupPanelJPanel6);
        
        JPanel setupPanelJPanel7 = new JPanel();
        JLabel setupLabel7 = new JLabel("Clock Event");
       
        // Shows all 256 event numbers in hex followed by Periodic, without event names or
        // descriptions.
        daqClockEventJComboBox = new ClockEventJComboBox(true,false,false);

        // itemString(0x100) is "Periodic", so the default selects the periodic item.
        String stringDaqClockEvent = daqClockEventJComboBox.itemString(daqClockEvent);
        daqClockEventJComboBox.setSelectedItem(stringDaqClockEvent);
        daqClockEventJComboBox.setBackground(Color.white);
        daqClockEventJComboBox.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed  (ActionEvent actionEvent) {
                if (doScanActive  != null) {
                    if (doScanActive.getScanning()) {
                        stopButton.doClick();
                    }
                }
                // Keeps the previous event so the code below can detect a switch from periodic to
                // event-triggered mode.
                int DaqClockEventPrevious = daqClockEvent;
                String stringSelection = (String)daqClockEventJComboBox.getSelectedItem();
                
                // Unknown item text gives -1, which counts as periodic everywhere below.
                daqClockEvent = daqClockEventJComboBox.eventFromItem(stringSelection);
                
                // Only a switch from periodic to an event number resets the delay to 0. Example:
                // previous 0x100, new item "0f" gives event 15, so daqDelayOrPeriod becomes 0;
                // event-to-event or event-to-periodic changes keep the current value.
                if (!((DaqClockEventPrevious >= 0) && (DaqClockEventPrevious <=  0xFF)) &&
                  (( daqClockEvent >= 0 ) && (daqClockEvent <= 0xFF))) {
                    
                   daqDelayOrPeriod = 0;
                   daqClockEventJComboBox.setSelectedItem(stringSelection);
                   Integer newDaqDelayOrPeriod = new Integer(daqDelayOrPeriod);
                   // Writing the field fires its value listener, which stops a running scan and
                   // also calls setupReadings.
                   daqDelayOrPeriodTF.setValue(newDaqDelayOrPeriod);
               } else {
                   daqClockEventJComboBox.setSelectedItem(stringSelection);
               }
                // Rebuilds the reading job so every request carries the new event specification.
                setupReadings();
            }
        });
        setupLabel7.setLabelFor(daqClockEventJComboBox);
         
        setupPanelJPanel7.add(setupLabel7);
        setupPanelJPanel7.add(daqClockEventJComboBox);

        setupPanelGbc.gridx = 1;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 1;
        setupPanelGbl.setConstraints(setupPanelJPanel7,setupPanelGbc);
        setupPanel.add(setupPanelJPanel7);
        
        JPanel setupPanelJPanel9 = new JPanel();
        JLabel setupLabel9 = new JLabel("Event Type");
        
        daqEventTypeCB = new JComboBox();
        // Selects index 1 for S or 2 for E; any other current type selects H at index 0.
        int indexET = 0;
        daqEventTypeCB.addItem("H");

        daqEventTypeCB.addItem("S");
        if (daqEventType.equals("S")) {
            indexET = 1;
        }

        daqEventTypeCB.addItem("E");
        if (daqEventType.equals("E")) {
            indexET = 2;
        }

        daqEventTypeCB.setSelectedIndex(indexET);
        // Reads the selection back so daqEventType always holds one of the three listed letters.
        daqEventType = (String)daqEventTypeCB.getSelectedItem();

        daqEventTypeCB.setBackground(Color.white);
        daqEventTypeCB.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed  (ActionEvent actionEvent) {
                if (doScanActive  != null) {
                    if (doScanActive.getScanning()) {
                        stopButton.doClick();
                    }
                }
                // The new letter reaches the requests only through the setupReadings call that
                // follows.
                daqEventType = (String)daqEventTypeCB.getSelectedItem();
                setupReadings();
            }
        });
        setupLabel9.setLabelFor(daqEventTypeCB);
         
        setupPanelJPanel9.add(setupLabel9);
        setupPanelJPanel9.add(daqEventTypeCB);
    
    
        setupPanelGbc.gridx = 2;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 1;
        setupPanelGbl.setConstraints(setupPanelJPanel9,setupPanelGbc);
        setupPanel.add(setupPanelJPanel9);
    
    
        JPanel setupPanelJPanel10 = new JPanel();
        JLabel setupLabel10 = new JLabel("Delay/Period(mSec):");
        
        // Delay or period field in integer format, shared by event and periodic modes.
        daqDelayOrPeriodTF =  new JFormattedTextField(intFormat);
        daqDelayOrPeriodTF.setValue(new Integer(daqDelayOrPeriod));
        daqDelayOrPeriodTF.setColumns(10);
        setupLabel10.setLabelFor(daqDelayOrPeriodTF);
        
        daqDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener(){
            @Override
            public void propertyChange (PropertyChangeEvent pce) {
        
                if (doScanActive  != null) {
                    if (doScanActive.getScanning()) {
                        stopButton.doClick();
                    }
                }
                // Negative entries are raised to 0 here; setupReadings later raises a periodic
                // value under 50 to 50 and writes it back into this field.
                daqDelayOrPeriod = ((Number)daqDelayOrPeriodTF.getValue()).intValue(); 
                Integer newValue = new Integer(daqDelayOrPeriod);
                if (daqDelayOrPeriod < 0) {
                    daqDelayOrPeriod = 0;
                    newValue = new Integer(daqDelayOrPeriod);
                }
                daqDelayOrPeriodTF.setValue(newValue);
                setupReadings();
            }
        });
        daqDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        setupPanelJPanel10.add(setupLabel10);
        setupPanelJPanel10.add(daqDelayOrPeriodTF);

        setupPanelGbc.gridx = 3;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 1;
        setupPanelGbl.setConstraints(setupPanelJPanel10,setupPanelGbc);
        setupPanel.add(setupPanelJPanel10);

        setupY++;
        
        setupX = 0;
        
        JPanel setupPanelJPanel10b = new JPanel();
        JLabel setupLabel10b = new JLabel("Number to Average:");
        
        // The field takes an Integer value, so its formatter commits only whole numbers.
        numMeasurementAverageTF =  new JFormattedTextField(new Integer(numMeasurementAverage));
        numMeasurementAverageTF.setColumns(4);
        numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
        setupLabel10b.setLabelFor(numMeasurementAverageTF);
        
        numMeasurementAverageTF.addPropertyChangeListener("value", new PropertyChangeListener(){
            @Override
            public void propertyChange (PropertyChangeEvent pce) {
        
                if (doScanActive  != null) {
                    if (doScanActive.getScanning()) {
                        stopButton.doClick();
                    }
                }
                // Zero or negative counts become 1; for example 0 is shown back as 1.
                numMeasurementAverage = ((Number)numMeasurementAverageTF.getValue()).intValue(); 
                if (numMeasurementAverage <= 0) {
                    numMeasurementAverage = 1;
                }
                numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
            }
        });
        numMeasurementAverageTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        setupPanelJPanel10b.add(setupLabel10b);
        setupPanelJPanel10b.add(numMeasurementAverageTF);

        setupPanelGbc.gridx = 0;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 1;
        setupPanelGbl.setConstraints(setupPanelJPanel10b,setupPanelGbc);
        setupPanel.add(setupPanelJPanel10b);
        
        
        // The html label with a br tag splits the checkbox text over two lines.
        restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
        restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
        restoreInitialCompletionCB.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed  (ActionEvent actionEvent) {
                if (doScanActive  != null) {
                    if (doScanActive.getScanning()) {
                        stopButton.doClick();
                    }
                }
                
                // Only the field changes here; the value reaches a scan through the next DoScan
                // created by Start.
                restoreInitialCompletion = restoreInitialCompletionCB.isSelected(); 
                
             } 
        });
        setupPanelGbc.gridx = 1;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 1;
        setupPanelGbl.setConstraints(restoreInitialCompletionCB,setupPanelGbc);
        setupPanel.add(restoreInitialCompletionCB);
        
        restoreInitialStopCB = new JCheckBox("<html>Restore Initial Settings <br>on a Stop");
        restoreInitialStopCB.setSelected(restoreInitialStop);
        restoreInitialStopCB.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed  (ActionEvent actionEvent) {
                if (doScanActive  != null) {
                    if (doScanActive.getScanning()) {
                        stopButton.doClick();
                    }
                }
                
                // As with the completion flag, a scan sees the new value only after the next
                // Start.
                restoreInitialStop = restoreInitialStopCB.isSelected(); 
                
             } 
        });
        setupPanelGbc.gridx = 2;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 1;
        setupPanelGbl.setConstraints(restoreInitialStopCB,setupPanelGbc);
        setupPanel.add(restoreInitialStopCB);
        
        
        JPanel setupPanelJPanel10c = new JPanel();
        JLabel setupLabel10c = new JLabel("Number to Repeat:");
        
        // Repeat count field, integer-valued like the averaging field.
        numRepeatTF =  new JFormattedTextField(new Integer(numRepeat));
        numRepeatTF.setColumns(4);
        numRepeatTF.setValue(new Integer(numRepeat));
        setupLabel10c.setLabelFor(numRepeatTF);
        
        numRepeatTF.addPropertyChangeListener("value", new PropertyChangeListener(){
            @Override
            public void propertyChange (PropertyChangeEvent pce) {
        
                if (doScanActive  != null) {
                    if (doScanActive.getScanning()) {
                        stopButton.doClick();
                    }
                }
                // Zero or negative repeat counts become 1.
                numRepeat = ((Number)numRepeatTF.getValue()).intValue(); 
                if (numRepeat <= 0) {
                    numRepeat = 1;
                }
                numRepeatTF.setValue(new Integer(numRepeat));
            }
        });
        numRepeatTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        setupPanelJPanel10c.add(setupLabel10c);
        setupPanelJPanel10c.add(numRepeatTF);

        setupPanelGbc.gridx = 3;
        setupPanelGbc.gridy = setupY;
        setupPanelGbc.gridwidth = 1;
        setupPanelGbl.setConstraints(setupPanelJPanel10c,setupPanelGbc);
        setupPanel.add(setupPanelJPanel10c);
   
    
   
        JPanel scanAreaPanel = new JPanel(new BorderLayout());
        contentPanel.add(scanAreaPanel,BorderLayout.CENTER);
   
  
        JPanel plotOptionsPanel = new JPanel();
        GridBagLayout plotOptionsPanelGbl = new GridBagLayout();
        plotOptionsPanel.setLayout(plotOptionsPanelGbl);
        GridBagConstraints plotOptionsPanelGbc = new GridBagConstraints();
        plotOptionsPanelGbc.insets = new Insets(2,5,2,5);
        
        plotOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
               "Plot Options", bevel,TitledBorder.TOP)); 
         
         scanAreaPanel.add(plotOptionsPanel,BorderLayout.NORTH);
         
         
         showPointsCB = new JCheckBox("Show Points");
         showPointsCB.setSelected(showPoints);
         showPointsCB.addActionListener(new ActionListener(){
             @Override
             public void actionPerformed  (ActionEvent actionEvent) {
                   showPoints = showPointsCB.isSelected(); 
                   // Turning Show Points off while Connect Points is off switches Connect Points
                   // back on, keeping at least one of the two selected.
                   if (!showPoints && !connectPoints) {
                       connectPoints = true;
                       connectPointsCB.setSelected(connectPoints);
                   }
                 }
         });
         plotOptionsPanelGbc.gridx = 0;
         plotOptionsPanelGbc.gridy = 0;
         plotOptionsPanelGbc.anchor = GridBagConstraints.WEST;
         plotOptionsPanelGbl.setConstraints(showPointsCB, plotOptionsPanelGbc);
         plotOptionsPanel.add(showPointsCB);
 
         connectPointsCB = new JCheckBox("Connect Points");
         connectPointsCB.setSelected(connectPoints);
         connectPointsCB.addActionListener(new ActionListener(){
             @Override
             public void actionPerformed  (ActionEvent actionEvent) {
                   connectPoints = connectPointsCB.isSelected(); 
                   // Mirror rule of the Show Points listener: turning both off re-selects Show
                   // Points.
                   if (!showPoints && !connectPoints) {
                       showPoints = true;
                       showPointsCB.setSelected(showPoints);
                   }
                 }
         });
         plotOptionsPanelGbc.gridx = 1;
         plotOptionsPanelGbc.gridy = 0;
         plotOptionsPanelGbc.anchor = GridBagConstraints.WEST;
         plotOptionsPanelGbl.setConstraints(connectPointsCB, plotOptionsPanelGbc);
         plotOptionsPanel.add(connectPointsCB);
         
         gridCB = new JCheckBox("Grid");
         gridCB.setSelected(grid);
         gridCB.addActionListener(new ActionListener(){
             @Override
             public void actionPerformed  (ActionEvent actionEvent) {
                   // Plot options change only the fields; a running scan keeps the options it was
                   // given on Start.
                   grid = gridCB.isSelected(); 
                 }
         });
         plotOptionsPanelGbc.gridx = 2;
         plotOptionsPanelGbc.gridy = 0;
         plotOptionsPanelGbc.anchor = GridBagConstraints.WEST;
         plotOptionsPanelGbl.setConstraints(gridCB, plotOptionsPanelGbc);
         plotOptionsPanel.add(gridCB);
         
         JPanel lineWidthPanel = new JPanel();
         JLabel lineWidthLabel = new JLabel("Line Width: ");
         lineWidthTF =  new JFormattedTextField(new Integer(lineWidth));
         lineWidthTF.setColumns(4);
         lineWidthLabel.setLabelFor(lineWidthTF);
         lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener(){
             @Override
             public void propertyChange (PropertyChangeEvent pce) {
                 // Widths below 1 are raised to 1 and written back to the field.
                 lineWidth = ((Number)lineWidthTF.getValue()).intValue(); 
                 Integer newValue = (Integer)lineWidthTF.getValue();
                 if (lineWidth < 1) {
                     lineWidth = 1;
                     newValue = new Integer(lineWidth);
                 }
                 lineWidthTF.setValue(newValue);
                 }
         });
         lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

         lineWidthPanel.add(lineWidthLabel);
         lineWidthPanel.add(lineWidthTF);
         
         plotOptionsPanelGbc.gridx = 3;
         plotOptionsPanelGbc.gridy = 0;
         plotOptionsPanelGbc.anchor = GridBagConstraints.EAST;
         plotOptionsPanelGbl.setConstraints(lineWidthPanel, plotOptionsPanelGbc);
         plotOptionsPanel.add(lineWidthPanel);
         
         
         JPanel pointSizePanel = new JPanel();
         JLabel pointSizeLabel = new JLabel("Point Size: ");
         pointSizeTF =  new JFormattedTextField(new Integer(pointSize));
         pointSizeTF.setColumns(4);
         pointSizeLabel.setLabelFor(pointSizeTF);
         pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener(){
             @Override
             public void propertyChange (PropertyChangeEvent pce) {
                 // Point sizes below 1 are raised to 1 and written back to the field.
                 pointSize = ((Number)pointSizeTF.getValue()).intValue(); 
                 Integer newValue = (Integer)pointSizeTF.getValue();
                 if (pointSize < 1) {
                     pointSize = 1;
                     newValue = new Integer(pointSize);
                 }
                 pointSizeTF.setValue(newValue);
                 }
         });
         pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

         pointSizePanel.add(pointSizeLabel);
         pointSizePanel.add(pointSizeTF);
         
         plotOptionsPanelGbc.gridx = 4;
         plotOptionsPanelGbc.gridy = 0;
         plotOptionsPanelGbc.anchor = GridBagConstraints.EAST;
         plotOptionsPanelGbl.setConstraints(pointSizePanel, plotOptionsPanelGbc);
         plotOptionsPanel.add(pointSizePanel);
     
    
         JPanel scanPanel = new JPanel(new BorderLayout());
         scanPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Scan", bevel,TitledBorder.TOP)); 
         
         scanAreaPanel.add(scanPanel,BorderLayout.CENTER);
          
         JPanel scanButtonsPanel = new JPanel();
         GridBagLayout scanButtonsPanelGbl = new GridBagLayout();
         scanButtonsPanel.setLayout(scanButtonsPanelGbl);
         GridBagConstraints scanButtonsPanelGbc = new GridBagConstraints();
         scanPanel.add(scanButtonsPanel,BorderLayout.NORTH);
         scanButtonsPanelGbc.insets = new Insets(0,10,0,10);
         
         // One listener instance serves all three scan buttons and compares the event source
         // against each.
         ScanButtonListener scanButtonListener = new ScanButtonListener();
         startButton = new JButton("Start");
         startButton.addActionListener(scanButtonListener);
         startButton.setEnabled(true);
         scanButtonsPanelGbc.gridx = 0;
         scanButtonsPanelGbc.gridy = 0;
         scanButtonsPanelGbc.gridwidth = 1;
         scanButtonsPanelGbl.setConstraints(startButton, scanButtonsPanelGbc);
         scanButtonsPanel.add(startButton);
         
         stopButton = new JButton("Stop");
         stopButton.addActionListener(scanButtonListener);
         // Only Start is enabled until a scan exists; Stop and Resume are enabled by
         // ScanButtonListener.
         stopButton.setEnabled(false);
         scanButtonsPanelGbc.gridx = 1;
         scanButtonsPanelGbc.gridy = 0;
         scanButtonsPanelGbc.gridwidth = 1;
         scanButtonsPanelGbl.setConstraints(stopButton, scanButtonsPanelGbc);
         scanButtonsPanel.add(stopButton);
         
         resumeButton = new JButton("Resume");
         resumeButton.addActionListener(scanButtonListener);
         resumeButton.setEnabled(false);
         scanButtonsPanelGbc.gridx = 2;
         scanButtonsPanelGbc.gridy = 0;
         scanButtonsPanelGbc.gridwidth = 1;
         scanButtonsPanelGbl.setConstraints(resumeButton, scanButtonsPanelGbc);
         scanButtonsPanel.add(resumeButton);
         
         // information displays
         JPanel displayPanel = new JPanel();
         GridBagLayout displayPanelGbl = new GridBagLayout();
         displayPanel.setLayout(displayPanelGbl);
         GridBagConstraints displayPanelGbc = new GridBagConstraints();
         scanPanel.add(displayPanel,BorderLayout.CENTER);
         displayPanelGbc.insets = new Insets(0,10,0,10);
         displayPanelGbc.anchor = GridBagConstraints.WEST;
         
         int displayY = 0;
         
         displayPanelGbc.gridx = 0;
         displayPanelGbc.gridy = 0;
         displayPanelGbc.gridwidth = 1;
         
         
         int dataCountIndex;
         int dataCount;
         
         // Every value panel is built once at its maximum count, hidden, and later relabelled and
         // shown by setupDataDisplays.
         dataCountIndex = 0;
         numDataDisplaySet = 0;
         // At most three set-device panels exist, laid out side by side in the first row.
         maxDataDisplaySet = 3;
         dataDisplaySetPanel = new JPanel[maxDataDisplaySet];
         dataDisplaySetLabel = new JLabel[maxDataDisplaySet];
         dataDisplaySetSet = new JLabelFixedSize[maxDataDisplaySet];
         dataDisplaySetRead = new JLabelFixedSize[maxDataDisplaySet];
         
         
         for (dataCount = 0;dataCount < maxDataDisplaySet;dataCount++) {
             dataDisplaySetPanel[dataCount] = new JPanel();
             dataDisplaySetLabel[dataCount] = new JLabel();
             dataDisplaySetLabel[dataCount].setText("");
             dataDisplaySetLabel[dataCount].setHorizontalAlignment(SwingConstants.RIGHT);
             // Fixed 8-character labels keep each panel the same width as values of different
             // lengths arrive.
             dataDisplaySetSet[dataCount] = new JLabelFixedSize(8);
             dataDisplaySetSet[dataCount].setText("NA");
             dataDisplaySetSet[dataCount].setHorizontalAlignment(SwingConstants.LEFT);
             dataDisplaySetSet[dataCount].setForeground(Color.orange);
             dataDisplaySetRead[dataCount] = new JLabelFixedSize(8);
             dataDisplaySetRead[dataCount].setText("NA");
             dataDisplaySetRead[dataCount].setHorizontalAlignment(SwingConstants.LEFT);
             dataDisplaySetRead[dataCount].setForeground(Color.orange);
             
             dataDisplaySetPanel[dataCount].add(dataDisplaySetLabel[dataCount]);
             dataDisplaySetPanel[dataCount].add(dataDisplaySetSet[dataCount]);
             dataDisplaySetPanel[dataCount].add(dataDisplaySetRead[dataCount]);
             
             displayPanelGbc.gridx = dataCountIndex;
             displayPanelGbc.gridy = displayY;
             displayPanelGbc.gridwidth = 1;
             displayPanelGbl.setConstraints(dataDisplaySetPanel[dataCount], displayPanelGbc);
             displayPanel.add(dataDisplaySetPanel[dataCount]);
             dataDisplaySetPanel[dataCount].setVisible(false);
             
             dataCountIndex++;
         }
         
         displayY++;
         
         dataCountIndex = 0;
      
         numDataDisplayMeasurement = 0;
         // At most four measurement panels, in the second row.
         maxDataDisplayMeasurement = 4;
         dataDisplayMeasurementPanel = new JPanel[maxDataDisplayMeasurement];
         dataDisplayMeasurementLabel = new JLabel[maxDataDisplayMeasurement];
         dataDisplayMeasurementRead = new JLabelFixedSize[maxDataDisplayMeasurement];
         
         
         for (dataCount = 0;dataCount < maxDataDisplayMeasurement;dataCount++) {
             dataDisplayMeasurementPanel[dataCount] = new JPanel();
             dataDisplayMeasurementLabel[dataCount] = new JLabel();
             dataDisplayMeasurementLabel[dataCount].setText("");
             dataDisplayMeasurementLabel[dataCount].setHorizontalAlignment(SwingConstants.RIGHT);
             dataDisplayMeasurementRead[dataCount] = new JLabelFixedSize(8);
             dataDisplayMeasurementRead[dataCount].setText("NA");
             dataDisplayMeasurementRead[dataCount].setHorizontalAlignment(SwingConstants.LEFT);
             dataDisplayMeasurementRead[dataCount].setForeground(Color.orange);
             
             dataDisplayMeasurementPanel[dataCount].add(dataDisplayMeasurementLabel[dataCount]);
             dataDisplayMeasurementPanel[dataCount].add(dataDisplayMeasurementRead[dataCount]);
             
             displayPanelGbc.gridx = dataCountIndex;
             displayPanelGbc.gridy = displayY;
             displayPanelGbc.gridwidth = 1;
             displayPanelGbl.setConstraints(dataDisplayMeasurementPanel[dataCount], displayPanelGbc);
             displayPanel.add(dataDisplayMeasurementPanel[dataCount]);
             dataDisplayMeasurementPanel[dataCount].setVisible(false);
             
             dataCountIndex++;
         }
         
         displayY++;
         
         
         dataCountIndex = 0;
      
         numDataDisplayMonitor = 0;
         // At most four monitor panels, in the third row.
         maxDataDisplayMonitor = 4;
         dataDisplayMonitorPanel = new JPanel[maxDataDisplayMonitor];
         dataDisplayMonitorLabel = new JLabel[maxDataDisplayMonitor];
         dataDisplayMonitorRead = new JLabelFixedSize[maxDataDisplayMonitor];

         for (dataCount = 0;dataCount < maxDataDisplayMonitor;dataCount++) {
             dataDisplayMonitorPanel[dataCount] = new JPanel();
             dataDisplayMonitorLabel[dataCount] = new JLabel();
             dataDisplayMonitorLabel[dataCount].setText("");
             dataDisplayMonitorLabel[dataCount].setHorizontalAlignment(SwingConstants.RIGHT);
             dataDisplayMonitorRead[dataCount] = new JLabelFixedSize(8);
             dataDisplayMonitorRead[dataCount].setText("NA");
             dataDisplayMonitorRead[dataCount].setHorizontalAlignment(SwingConstants.LEFT);
             dataDisplayMonitorRead[dataCount].setForeground(Color.orange);
              
             dataDisplayMonitorPanel[dataCount].add(dataDisplayMonitorLabel[dataCount]);
             dataDisplayMonitorPanel[dataCount].add(dataDisplayMonitorRead[dataCount]);
             
             displayPanelGbc.gridx = dataCountIndex;
             displayPanelGbc.gridy = displayY;
             displayPanelGbc.gridwidth = 1;
             displayPanelGbl.setConstraints(dataDisplayMonitorPanel[dataCount], displayPanelGbc);
             displayPanel.add(dataDisplayMonitorPanel[dataCount]);
             dataDisplayMonitorPanel[dataCount].setVisible(false);
             
             dataCountIndex++;
         }
         
         displayY++;
         
         int timingX = 0;
         // Counter shown at build time; newSchedulerTimer creates its own counter, and the
         // displays show whichever the field holds.
         timingCounter = new SynchronizedCounter();
                
         JPanel timingPanel = new JPanel();
         JLabel timingLabel = new JLabel("Timing Counter:");
         timingCounterDisplay = new JLabelFixedSize(8);
         timingCounterDisplay.setHorizontalAlignment(SwingConstants.LEFT);
         timingCounterDisplay.setForeground(darkGreen);
         timingCounterDisplay.setText(Integer.toString(timingCounter.getCount()));
         timingPanel.add(timingLabel);
         timingPanel.add(timingCounterDisplay);
         displayPanelGbc.gridx = timingX;
         displayPanelGbc.gridy = displayY;
         displayPanelGbl.setConstraints(timingPanel,displayPanelGbc);
         displayPanel.add(timingPanel);
         
         timingX++;
         
         JPanel stepPanel = new JPanel();
         JLabel stepLabel = new JLabel("Step:");
         stepCounterDisplay = new JLabelFixedSize(8);
         stepCounterDisplay.setHorizontalAlignment(SwingConstants.LEFT);
         stepCounterDisplay.setForeground(darkGreen);
         
         stepCounterDisplay.setText(Integer.toString(timingCounter.getStep()));
         
         stepPanel.add(stepLabel);
         stepPanel.add(stepCounterDisplay);
         
         displayPanelGbc.gridx = timingX;
         displayPanelGbc.gridy = displayY;
         displayPanelGbl.setConstraints(stepPanel,displayPanelGbc);
         displayPanel.add(stepPanel);

         
         // The south bar of the scan panel holds the restore button in column 0 and the CSV button
         // in column 1.
         JPanel csvButtonsPanel = new JPanel();
         GridBagLayout csvButtonsPanelGbl = new GridBagLayout();
         csvButtonsPanel.setLayout(csvButtonsPanelGbl);
         GridBagConstraints csvButtonsPanelGbc = new GridBagConstraints();
         csvButtonsPanelGbc.insets = new Insets(0,10,0,10);
         scanPanel.add(csvButtonsPanel,BorderLayout.SOUTH);
         
         JButton writeCsvFileButton = new JButton("Write CSV File");
         writeCsvFileButton.addActionListener(new ActionListener(){
             @Override
             public void actionPerformed  (ActionEvent actionEvent) {
                 // writeCsvFile returns quietly unless the last scan has finished or been stopped
                 // after starting.
                 writeCsvFile();
             }
         });
         
         writeCsvFileButton.setEnabled(true);
         csvButtonsPanelGbc.gridx = 1;
         csvButtonsPanelGbc.gridy = 0;
         csvButtonsPanelGbc.gridwidth = 1;
         csvButtonsPanelGbl.setConstraints(writeCsvFileButton, csvButtonsPanelGbc);
         csvButtonsPanel.add(writeCsvFileButton);
         
         JButton restoreInitialSettingsButton = new JButton("Restore Initial Settings");
         restoreInitialSettingsButton.addActionListener(new ActionListener(){
             @Override
             public void actionPerformed  (ActionEvent actionEvent) {
                 // Restoring needs an existing scan that is not running; before the first Start
                 // the button does nothing.
                 if (doScanActive  != null) {
                     if (!doScanActive.getScanning()) {
                         doScanActive.restoreInitialSettings();
                     } else{
                         messageWindow.severe("Restore aborted because scan is active",Color.red);
                     }
                 }
             }
         });
         
         restoreInitialSettingsButton.setEnabled(true);
         csvButtonsPanelGbc.gridx = 0;
         csvButtonsPanelGbc.gridy = 0;
         csvButtonsPanelGbc.gridwidth = 1;
         csvButtonsPanelGbl.setConstraints(restoreInitialSettingsButton, csvButtonsPanelGbc);
         csvButtonsPanel.add(restoreInitialSettingsButton);
    
         JPanel messagePanelOuter = new JPanel();
         messagePanelOuter.setLayout(new BorderLayout());

         JPanel messagePanel = new JPanel();
         messageWindow = new ApplicationMessageWindow(3, 80);
         messageWindow.setBackground(Color.white);
         messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),"Messages", bevel,TitledBorder.TOP)); 

         messagePanel.setLayout(new BorderLayout());
         messagePanel.add(messageWindow, BorderLayout.CENTER);
       
         messagePanelOuter.add(messagePanel,BorderLayout.CENTER);
         // The message log spans the bottom of the frame below the setup and scan panels.
         mainPanel.add(messagePanelOuter,BorderLayout.SOUTH);
     
    }       
    
      
 
    /**
     * Releases the reading job and the DAQ client before the framework closes the frame; an
     * exception while disposing the client is swallowed so the close still finishes.
     */
    @Override
    protected void safeClose() {
        if (readingJob != null) {
            readingJob.dispose();
        }
        try {
            daqClient.dispose();
        } catch (Exception e) { }
        
        System.out.println("PIP2IT Device Scan Scheduler safe close");
        super.safeClose();
    }

    
    /**
     * Replaces the reading job with one request per daqDevices name, all sharing a single event or
     * periodic specification built from the DAQ fields.
     */
    void setupReadings() {
        
        if (doNotDoSetupReadings) {
            return;
        }
        // Set before any field write below, so the value listener that the write fires calls back
        // into this method and returns at once.
        doNotDoSetupReadings = true;
        
        // The old job is disposed first so its callback stops adding readings for names that may
        // have left the schedule.
        if (readingJob != null) {
            readingJob.dispose();
        }
        
        
        String epString = "";
        // Event numbers 0x00 to 0xFF build an event specification; anything else reads
        // periodically. Example: period 100 gives "@P,100,f", while event 0x0f, type H and delay 0
        // give "@e,f,H,0".
        if (!((daqClockEvent >= 0) && ( daqClockEvent <= 0xFF))) {
            // Periods under 50 ms become 50, for example 20 becomes 50, and the field is updated;
            // that write may stop a running scan through the field listener.
            if (daqDelayOrPeriod < 50) {
                daqDelayOrPeriod = 50;
                daqDelayOrPeriodTF.setValue(new Integer(daqDelayOrPeriod));
            }
            // use periodic clock
            epString = "@P," + daqDelayOrPeriod + ",f";
        } else {
            epString = "@e," +
                Integer.toHexString(daqClockEvent) + "," +
                daqEventType+ "," +
                daqDelayOrPeriod; 
        }
  
        // Requests are the device name plus the specification, such as "M:ABC@P,100,f"; the
        // callback later splits them at the first '@', which is why nameParseSeparator must match
        // this character.
        Set done = new HashSet();
        String deviceName = null;
        for (int i = 0; i < daqDevices.size(); i++) {
            deviceName = daqDevices.get(i);
            String requestString = deviceName + epString;
            done.add(requestString);
        }
            
        // With nothing to read the job stays null and the guard is released before returning; any
        // readings already in hashReadings stay there.
        if (done.size() <= 0) {
            if (messageWindow != null) {
                messageWindow.info("No Devices to read",Color.RED);
            }
            readingJob = null;
            doNotDoSetupReadings = false;
            return;
        }
        
        
        readingJob = daqClient.createReadingJob(done);
         
        // The guard is cleared only after the new job and its callback are in place.
        readingJob.addDataCallback(dmqDeviceReadingCallback);
        doNotDoSetupReadings = false;
    }
    
    

    /**
     * Replaces the setting job with one covering every setDevices name; a duplicate name would
     * collapse into one entry of the set.
     */
    void setupSettings() {
        if (settingJob != null) {
            settingJob.dispose();
        }
        
        Set done = new HashSet();
    
        for (int i = 0; i < setDevices.size(); i++) {
            String settingName = setDevices.get(i);
            done.add(settingName);
        }
            
        settingJob = daqClient.createSettingJob(done);
    }
       
      
    /**
     * Looks a device up in the database by its reading name and returns its di number, or 0 when
     * the query throws or finds no row, which callers treat as an invalid device. Example: "m_abc"
     * is queried as "M:ABC".
     */
    public int nameToDi(String device) {
        String newDevice = new String(device).trim();
        String rName = readingName(newDevice);
        int di = 0;
        CachedResultSet crs;
        // PQLQuote turns the name into a quoted literal for the query text.
        String sql = "SELECT di FROM accdb.device WHERE name = " +
            DbServer.PQLQuote(rName);
        try {
            crs =  DbServer.getDbServer("adbs").executeQuery(sql);
        } catch (SQLException sqe) {
            sqe.printStackTrace();
            String message = "SQL error on name to di conversion ";
            messageWindow.severe(message,Color.red);
            message = "   " + sqe.getMessage();
            messageWindow.severe(message,Color.red);
            return di;
        }
        // An empty result means the name is unknown; the message names the device and 0 is
        // returned.
        if (crs.size() < 1) {
            String message = rName + " is a Bad device";
            messageWindow.severe(message,Color.red);
             
            return di;
        }
        crs.first();
        // di is the first column of the first row.
        di = crs.getInt(1);  
        return di;
    }
 
    /**
     * Runs the read on a SwingWorker thread; a null URL asks the user for a file, a resource URL
     * loads a bundled schedule.
     */
    void readXMLSetupFileBackground (java.net.URL url) {
        new ReadXMLSetupFileTask(url).execute();
    }
    
    /**
     * Parses a schedule XML into temporary lists and commits them to the fields only when at least
     * one measurement device and one set device were found. Returns true whenever it stops early,
     * whether the chooser was cancelled, the file or an attribute was bad or nothing was found to
     * measure or set, and false after committing.
     */
    boolean readXMLSetupFile (java.net.URL url) {
        
        // Temporaries keep the current schedule untouched until the commit at the end, so a failed
        // read leaves the previous schedule in place.
        ArrayList<String> tmeasurementDevices = new ArrayList<String>();
        ArrayList<String> tsetDevices = new ArrayList<String>();
       
        ArrayList<String> tsetDevicesRead = new ArrayList<String>();
        Hashtable<String,String> thashSetDevices = new Hashtable<String,String>();;
        
        ArrayList<String> tdaqDevices = new ArrayList<String>();
        ArrayList<PlotDevice> tplotDevices = new ArrayList<PlotDevice>();;
        Hashtable<String,String> thashDaqDevices = new Hashtable<String,String>();
        ArrayList<TimePoint> tramp = new ArrayList<TimePoint>();
        ArrayList<ToleranceDevice> ttoleranceDevices = new ArrayList<ToleranceDevice>();
        ArrayList<MonitorDevice> tmonitorDevices = new ArrayList<MonitorDevice>();
        
        
        // Defaults used when no daqParameters element is present: the Periodic item (0x100), event
        // type index 0 (H) and 100 ms.
        Integer txmlDaqClockEventIndex = new Integer(0x100); 
        Integer txmlDaqEventTypeIndex = new Integer(0); 
        Integer txmlDaqDelayOrPeriod =  new Integer(100);
        boolean trestoreInitialCompletion = true;
        boolean trestoreInitialStop = true;
        int tNumRepeat = 1;
        
       
        
        if (url == null) {
              
            //  use popup to get file name
    
            JFileChooser jfc = new JFileChooser(lastDirXMLSetupFile);
            int option = jfc.showOpenDialog(jFrame);
            if (option != JFileChooser.APPROVE_OPTION) {
                return true;
            }
            java.io.File file = jfc.getSelectedFile();
            // Remembering the folder makes later ramp and measurement file names resolve relative
            // to this setup file.
            lastDirXMLSetupFile  = file.getParentFile();
            try {
              url =  file.toURI().toURL();
            } catch (Exception e) {
                messageWindow.severe("File location error",Color.red);
                return true;
            }
        } else {
            // A given URL is a bundled resource; clearing the folder makes file names inside it
            // load as class resources too.
            lastDirXMLSetupFile  = null;
        }
         
        // This local shadows the field until the commit copies it across.
        String scheduleFileName = url.getFile();
       
        if (readXMLSetupFileJDialogMes1 != null) readXMLSetupFileJDialogMes1.setText("Reading xml File");
        if (readXMLSetupFileJDialogMes2 != null) readXMLSetupFileJDialogMes2.setText("");
        
        Document scanSetupJDOM = null;
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities in setup files
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        
        // get document
         
        try {
            scanSetupJDOM = builder.build(url);
        } catch (Exception e){
            System.out.println("Document build failure " + e);
            messageWindow.severe("Setup xml file read error",Color.red);
            messageWindow.severe("  error text: " +e,Color.red);
            return true;
        }
        // document read
        
        if (readXMLSetupFileJDialogMes1 != null) readXMLSetupFileJDialogMes1.setText("Processing xml");
        if (readXMLSetupFileJDialogMes2 != null) readXMLSetupFileJDialogMes2.setText("");
        
        Element scheduleElement = scanSetupJDOM.getRootElement();
        
        String rootName = scheduleElement.getName();
        // The root element must be named schedule; anything else aborts before any other element
        // is read.
        if (!rootName.equals("schedule")) {
            String message = "Illegal XML root element of " + rootName + "  should be \"schedule\"";
            messageWindow.severe(message,Color.red);
            return true;
        }
        
        List scheduleList;
        
        String titleText = "";
        // Several title elements are joined in order without separators.
        scheduleList = scheduleElement.getChildren("title");
        
        Element scheduleTitleElement;
        for (int i = 0;i < scheduleList.size();i++) {
            scheduleTitleElement = (Element)scheduleList.get(i);
            titleText = titleText +  scheduleTitleElement.getText();
        }
        
        scheduleList = scheduleElement.getChildren("timeBase");
        // The local timeBase shadows the field; the last timeBase element wins, and 50 ms applies
        // when there is none.
        int timeBase = 50; //mSec
        if (scheduleList.size() > 0) {
            Element timeBaseElement = (Element)scheduleList.get(scheduleList.size() -1);
            Attribute attributeTemp = timeBaseElement.getAttribute("base");
            if (attributeTemp == null) {
                messageWindow.severe("No \"base\" attribute in timeBase element",Color.red);
                return true;
            }
            try {
                timeBase  = attributeTemp.getIntValue();
            } catch (Exception e) {
                messageWindow.severe("timeBase must be an integer",Color.red);
                return true;
            }
        }
        
        // Clamped like the text field; for example base="10" becomes 20.
        if (timeBase < minTimeBase) {
            timeBase = minTimeBase;
        }
        messageWindow.info("schedule time base is " + timeBase,darkGreen);
        
        scheduleList = scheduleElement.getChildren("daqParameters");
        Attribute attributeTemp;
        
        // Only the last daqParameters element counts. A periodicRate attribute takes precedence,
        // and tFlag records that it was found so the event attributes are ignored.
        if (scheduleList.size() > 0) {
            int tFlag = 0;
            Element daqParametersElement = (Element)scheduleList.get(scheduleList.size() -1);
            attributeTemp = daqParametersElement.getAttribute("periodicRate");
            if (attributeTemp != null) {
                int periodicRate;
                try {
                    periodicRate = attributeTemp.getIntValue();
                    // Periodic rates under 50 ms become 50; for example 30 becomes 50.
                    if (periodicRate < 50) {
                        periodicRate = 50;
                    }
                    txmlDaqDelayOrPeriod = new Integer(periodicRate);
                    txmlDaqClockEventIndex = new Integer(0x100); 
                    tFlag = 1;
                } catch (Exception e) {
                    messageWindow.severe("periodicRate attribute of " +
                        "daqParameters must be an integer",Color.red);
                    return true;
                }   
            }
            if (tFlag == 0) {
                attributeTemp = daqParametersElement.getAttribute("event");
                if (attributeTemp != null) {
                    int event;
                    Integer I = null;
                    String hexString = attributeTemp.getValue();
                    try {
                        // The event attribute is hexadecimal: "1f" parses as 31, and values
                        // outside 0x00 to 0xFF are rejected.
                        I = Integer.parseInt(hexString,16);
                        event = I;
                    } catch (Exception e) {
                        messageWindow.severe("event attribute of " +
                            "daqParameters must be an hex integer",Color.red);
                        return true;
                    }
                    if ((event > 0xFF) || (event < 0)) {
                        messageWindow.severe("event attribute of " +
                            "daqParameters must be an hex integer of appropriate range",Color.red);
                        return true;
                    }
                    txmlDaqClockEventIndex = new Integer(event);
                    
                    // The delay attribute is optional; without it the delay becomes 0.
                    txmlDaqDelayOrPeriod = null;
                    attributeTemp =  daqParametersElement.getAttribute("delay");
                    if (attributeTemp != null) {
                        try {
                            int delay = attributeTemp.getIntValue();
                            txmlDaqDelayOrPeriod = new Integer(delay);
                        } catch (Exception e) {
                            messageWindow.severe("delay attribute of " +
                                "daqParameters must be an integer",Color.red);
                            return true;
                        }        
                    }
                    if (txmlDaqDelayOrPeriod == null) {
                        txmlDaqDelayOrPeriod = new Integer(0);
                    }
                    
                    // eventType maps H, S and E to combo indexes 0, 1 and 2; an unknown letter
                    // falls back to H with a warning, a missing attribute falls back silently.
                    attributeTemp =  daqParametersElement.getAttribute("eventType");
                    if (attributeTemp != null) {
                        String eventTypeText = attributeTemp.getValue();
                        if (eventTypeText.equals("H")) {
                            txmlDaqEventTypeIndex = new Integer(0);
                        } else if (eventTypeText.equals("S")) {
                            txmlDaqEventTypeIndex = new Integer(1);
                        } else if (eventTypeText.equals("E")) {
                            txmlDaqEventTypeIndex = new Integer(2);
                        } else {
                            txmlDaqEventTypeIndex = new Integer(0);
                            messageWindow.severe("eventType attribute of " +
                                "daqParameters must be H or E or S--H assumed",Color.red);
                        }
                    } else {
                        txmlDaqEventTypeIndex = new Integer(0);
                    }
                }
            }
        }
            
       
        // Only the last restoreOption element counts; an attribute that is not a boolean keeps the
        // current field value.
        scheduleList = scheduleElement.getChildren("restoreOption");
        
        if (scheduleList.size() > 0) {
            Element restoreOptionElement = (Element)scheduleList.get(scheduleList.size() -1);
            
            attributeTemp = restoreOptionElement.getAttribute("onCompletion");
            if (attributeTemp != null) {
                try {
                    boolean restoreInitial = attributeTemp.getBooleanValue();
                    trestoreInitialCompletion = restoreInitial;
                } catch (Exception e) {
                    messageWindow.severe("restoreInitialCompletion attribute of " +
                        "restoreOption must be an boolean",Color.red);
                    trestoreInitialCompletion = restoreInitialCompletion;
                }   
            }
            
            attributeTemp = restoreOptionElement.getAttribute("onStop");
            if (attributeTemp != null) {
                try {
                    boolean restoreInitial = attributeTemp.getBooleanValue();
                    trestoreInitialStop = restoreInitial;
                } catch (Exception e) {
                    messageWindow.severe("restoreInitialStop attribute of " +
                        "restoreOption must be an boolean",Color.red);
                    trestoreInitialStop = restoreInitialStop;
                } 
            }
        }
            
        if (readXMLSetupFileJDialogMes1 != null) readXMLSetupFileJDialogMes1.setText("Processing Measurement Devices");
        if (readXMLSetupFileJDialogMes2 != null) readXMLSetupFileJDialogMes2.setText("");
        
        List measurementList;
        
        Element measurementElement;
        Element measurementDeviceFileElement;
        Element measurementDeviceElement;
        List measurementDeviceFileList;
        List measurementDeviceList;
        Attribute attribute;
        Attribute attributeNumToAverage;
        // Ends holding the value from the last measurement element: its numberToAverage, raised to
        // 1 when zero or negative, or the current field value when the attribute is missing or
        // bad.
        int tNumMeasurementAverage2 = 1;
  
        measurementList = scheduleElement.getChildren("measurement");
           
        for (int i = 0;i < measurementList.size();i++) {
            measurementElement = (Element)measurementList.get(i);
            attributeNumToAverage = measurementElement.getAttribute("numberToAverage");
            if (attributeNumToAverage != null) {
                try {
                    tNumMeasurementAverage2 = attributeNumToAverage.getIntValue();
                    if (tNumMeasurementAverage2 <= 0) {
                        tNumMeasurementAverage2 = 1;
                    }
                } catch (Exception e) {
                    messageWindow.severe("numberToAverage attribute of " +
                        "measurement must be an integer",Color.red);
                    tNumMeasurementAverage2 = numMeasurementAverage;
                }
                    
            } else {
                tNumMeasurementAverage2 = numMeasurementAverage;
            }

           
            // Named files add their devices through readMeasurementDevicesFile into the same
            // temporaries; a measurementDeviceFile element without a name makes that method open a
            // chooser.
            measurementDeviceFileList = ((Element)measurementList.get(i)).getChildren("measurementDeviceFile");
            String measurementFileName;
            for (int j = 0;j < measurementDeviceFileList.size();j++) {
                measurementDeviceFileElement = (Element)measurementDeviceFileList.get(j);
                measurementFileName = null;
                attribute = measurementDeviceFileElement.getAttribute("name");
                if (attribute != null) {
                    measurementFileName = attribute.getValue();
                }
                readMeasurementDevicesFile(measurementFileName,tmeasurementDevices,tdaqDevices,thashDaqDevices);
            }
            
            measurementDeviceList = (List)((Element)measurementList.get(i)).getChildren("measurementDevice");
            for (int j = 0;j < measurementDeviceList.size();j++) {
                measurementDeviceElement = (Element)measurementDeviceList.get(j);
                attribute = measurementDeviceElement.getAttribute("name");
                if (attribute == null) {
                    messageWindow.severe("measurementDevice without a name attribute",Color.red);
                    continue;
                }
                String deviceName = attribute.getValue();
                // Names are trimmed and upper-cased before the database check.
                deviceName = deviceName.trim().toUpperCase();
                if (!validAcnetDevice(deviceName)) {
                    continue;
                }
                // Only names with ':' or '_' as the second character are kept, and the skip
                // produces no message.
                if (!((deviceName.charAt(1) == ':') || (deviceName.charAt(1) == '_'))) {
                    continue;
                      
                }
                
                String rName;
                // A name with '_' stays in setting form, so a setting value can be measured; any
                // other kept name is converted to reading form.
                if (deviceName.charAt(1) == '_') {
                    rName = settingName(deviceName);
                } else {
                    rName = readingName(deviceName);
                }
                // Measurements are listed even if repeated, while daqDevices receives each name
                // once.
                tmeasurementDevices.add(rName);
                if (readXMLSetupFileJDialogMes2 != null) readXMLSetupFileJDialogMes2.setText(rName);
                if (!thashDaqDevices.containsKey(rName)) {
                    tdaqDevices.add(rName);
                    thashDaqDevices.put(rName,rName);
                }
            }
        }
        
         
        if (readXMLSetupFileJDialogMes1 != null) readXMLSetupFileJDialogMes1.setText("Processing xml");
        if (readXMLSetupFileJDialogMes2 != null) readXMLSetupFileJDialogMes2.setText("");
        
       
        List plotList;
        List plotDeviceList;
        Element plotDeviceElement;
        String plotDeviceName;
        String rPlotDeviceName;
        plotList = scheduleElement.getChildren("plot");
      
        double plotMin;
        double plotMax;
        for (int i = 0;i < plotList.size();i++) {
            plotDeviceList = (List)((Element)plotList.get(i)).getChildren("plotDevice");
            for (int j = 0;j < plotDeviceList.size();j++) {
                plotDeviceElement = (Element)plotDeviceList.get(j);
                attribute = plotDeviceElement.getAttribute("name");
                if (attribute == null) {
                    messageWindow.severe("plotDevice without a name attribute",Color.red);
                    continue;
                }
                plotDeviceName =  attribute.getValue();
                rPlotDeviceName = new String(plotDeviceName);
                // property="setting" plots the setting form; any other property value, or none,
                // plots the reading form.
                Attribute property = plotDeviceElement.getAttribute("property");
                if (property == null) {
                    rPlotDeviceName = readingName(rPlotDeviceName);
                } else {
                    String palmRead = property.getValue();
                    if (palmRead.equals("setting")) {
                        rPlotDeviceName = settingName(rPlotDeviceName);
                    } else {
                        rPlotDeviceName = readingName(rPlotDeviceName);
                    }
                }
                
                // plotMin and plotMax are both required doubles; a missing or unparsable one skips
                // the device with a message.
                plotMin = 0;
                plotMax = 0;
                attribute = plotDeviceElement.getAttribute("plotMin");
                if (attribute == null) {
                    messageWindow.severe("plotDevice " + plotDeviceName + " has no plotMin attribute",
                         Color.red);
                    continue;
                }
               
                try {
                    plotMin = attribute.getDoubleValue();
                } catch (Exception e) {
                    messageWindow.severe("plotDevice " + plotDeviceName + " has a bad plotMin attribute",
                        Color.red);
                    continue;
                }
                    
                attribute = plotDeviceElement.getAttribute("plotMax");
                if (attribute == null) {
                    messageWindow.severe("plotDevice " + plotDeviceName + " has no plotMax attribute",
                        Color.red);
                    continue;
                }
                try {
                    plotMax = attribute.getDoubleValue();
                } catch (Exception e) {
                    messageWindow.severe("plotDevice " + plotDeviceName + " has a bad plotMax attribute",
                        Color.red);
                    continue;
                }
                    
                // The check runs on the reading form, so setting and reading plots of the same
                // device share one database lookup result.
                if (validAcnetDevice(readingName(rPlotDeviceName))) {
                    tplotDevices.add(new PlotDevice(rPlotDeviceName,plotMin,plotMax));
                        if (!thashDaqDevices.containsKey(rPlotDeviceName)) {
                            tdaqDevices.add(rPlotDeviceName);
                            thashDaqDevices.put(rPlotDeviceName,rPlotDeviceName);
                        }
                    }
                }
            }     
    
       
        List setLimitsList;
        List setLimitDeviceList;
        Element setLimitDeviceElement;
        String setLimitsDeviceName;
        String rName;
        String sName;
        SetLimitDevice setLimitDevice;
        Hashtable <String,SetLimitDevice> localSetLimitsHashTable = new Hashtable<String,SetLimitDevice>();
        double setLimitDoubleValue;
        setLimitsList = scheduleElement.getChildren("setLimits");
      
        for (int i = 0;i < setLimitsList.size();i++) {
            setLimitDeviceList = (List)((Element)setLimitsList.get(i)).getChildren("setLimitDevice");
            for (int j = 0;j < setLimitDeviceList.size();j++) {
                setLimitDeviceElement = (Element)setLimitDeviceList.get(j);
                attribute = setLimitDeviceElement.getAttribute("name");
                if (attribute == null) {
                    messageWindow.severe("setLimitDevice without a name attribute",Color.red);
                    continue;
                }
                setLimitsDeviceName =  attribute.getValue();
                // Limits are stored under the setting form and validated through the reading form.
                rName = readingName(setLimitsDeviceName);
                sName = settingName(setLimitsDeviceName);
                if (!validAcnetDevice(rName)) {
                    continue;
                }
                setLimitDevice = new SetLimitDevice(sName);
                attribute = setLimitDeviceElement.getAttribute("setLimitMin");
                // A bad minimum or maximum is reported, but the device is still kept with
                // whichever limits did parse.
                if (attribute != null) {
                    try {
                        setLimitDoubleValue = attribute.getDoubleValue();
                        setLimitDevice.setMin(setLimitDoubleValue);
                    } catch (Exception e) {
                        messageWindow.severe("setLimitDevice " + setLimitsDeviceName + 
                            " has a bad setLimitMin attribute",Color.red);
                    }
                        
                }
                attribute = setLimitDeviceElement.getAttribute("setLimitMax");
                if (attribute != null) {
                    try {
                        setLimitDoubleValue = attribute.getDoubleValue();
                        setLimitDevice.setMax(setLimitDoubleValue);
                    } catch (Exception e) {
                        messageWindow.severe("setLimitDevice " + setLimitsDeviceName + 
                            " has a bad setLimitMax attribute",Color.red);
                    }
                        
                }
                // For a repeated setting name the later entry replaces the earlier one after a
                // message.
                if (localSetLimitsHashTable.containsKey(sName)) {
                    messageWindow.severe("More than one setLimitDevice " + 
                        setLimitsDeviceName,Color.red);
                    localSetLimitsHashTable.remove(sName);
                }
                
                localSetLimitsHashTable.put(sName,setLimitDevice);
                // Adds the setting form to daqDevices, so hashReadings will carry this device's
                // setting value.
                if (!thashDaqDevices.containsKey(sName)) {
                    tdaqDevices.add(sName);
                    thashDaqDevices.put(sName,sName);
                }
            }
        }
         
        List toleranceList;
        List toleranceDeviceList;
        Element toleranceDeviceElement;
        String toleranceDeviceName;
        String rDeviceName;
        String sDeviceName;
        double tolerance;
         
        toleranceList = scheduleElement.getChildren("tolerance");
       
        for (int i = 0;i < toleranceList.size();i++) {
            toleranceDeviceList = (List)((Element)toleranceList.get(i)).getChildren("toleranceDevice");
            for (int j = 0;j < toleranceDeviceList.size();j++) {
                toleranceDeviceElement = (Element)toleranceDeviceList.get(j);
                attribute = toleranceDeviceElement.getAttribute("name");
                if (attribute == null) {
                    messageWindow.severe("toleranceDevice without a name attribute",Color.red);
                    continue;
                }
                toleranceDeviceName =  attribute.getValue();
                rDeviceName = readingName(toleranceDeviceName);
                sDeviceName = settingName(toleranceDeviceName);
                if (!validAcnetDevice(rDeviceName)) {
                    continue;
                }
            
                 
                // The tolerance attribute is a required double; without a usable one the device is
                // skipped.
                tolerance = 0;
                attribute = toleranceDeviceElement.getAttribute("tolerance");
                if (attribute == null) {
                    messageWindow.severe("toleranceDevice without a tolerance attribute",Color.red);
                    continue;
                }
                try {
                    tolerance = attribute.getDoubleValue();
                } catch (Exception e) {
                    messageWindow.severe("toleranceDevice " + toleranceDeviceName +
                        " has a bad tolerance attribute",Color.red);
                    continue;
                }

                 
                // Both the setting and the reading form join daqDevices, each only once.
                ttoleranceDevices.add(new ToleranceDevice(sDeviceName,rDeviceName,tolerance));
                if (!thashDaqDevices.containsKey(rDeviceName)) {
                    tdaqDevices.add(rDeviceName);
                    thashDaqDevices.put(rDeviceName,rDeviceName);
                }
                if (!thashDaqDevices.containsKey(sDeviceName)) {
                    tdaqDevices.add(sDeviceName);
                    thashDaqDevices.put(sDeviceName,sDeviceName);
                }
          
            }
        }
        
         
        List monitorList;
        List monitorDeviceList;
        Element monitorDeviceElement;
        String monitorDeviceName;
        double monitorDoubleValue;
        MonitorDevice monitorDevice;
        String monitorDeviceTypeName;
       
        monitorList = scheduleElement.getChildren("monitor");
      
        for (int i = 0;i < monitorList.size();i++) {
            monitorDeviceList = (List)((Element)monitorList.get(i)).getChildren("monitorDevice");
            for (int j = 0;j < monitorDeviceList.size();j++) {
                monitorDeviceElement = (Element)monitorDeviceList.get(j);
                attribute = monitorDeviceElement.getAttribute("name");
                if (attribute == null) {
                    messageWindow.severe("monitorDevice without a name attribute",Color.red);
                    continue;
                }
                monitorDeviceName =  attribute.getValue();
                rName = readingName(monitorDeviceName);
                if (!validAcnetDevice(rName)) {
                    continue;
                }
                 
                // The monitor range limits are optional; a bad one is reported and left unset.
                monitorDevice = new MonitorDevice(rName);
                monitorDoubleValue = 0;
                attribute = monitorDeviceElement.getAttribute("monitorMin");
                if (attribute != null) {
                    try {
                        monitorDoubleValue = attribute.getDoubleValue();
                        monitorDevice.setMin(monitorDoubleValue);
                    } catch (Exception e) {
                        messageWindow.severe("monitorDevice " + monitorDeviceName +
                            " has a bad monitorMin attribute",Color.red);
                    }
                        
                }
                monitorDoubleValue = 0;
                attribute = monitorDeviceElement.getAttribute("monitorMax");
                if (attribute != null) {
                    try {
                        monitorDoubleValue = attribute.getDoubleValue();
                        monitorDevice.setMax(monitorDoubleValue);
                    } catch (Exception e) {
                        messageWindow.severe("monitorDevice " + monitorDeviceName +
                            " has a bad monitorMax attribute",Color.red);
                    }
                        
                }
                 
                // monitorType accepts abortScan or badPoint; any other text becomes ABORTSCAN with
                // a warning, and a missing attribute leaves the type as the constructor set it.
                attribute = monitorDeviceElement.getAttribute("monitorType");
                if (attribute != null) {
                    monitorDeviceTypeName = attribute.getValue();
                    if (monitorDeviceTypeName.equals("abortScan")) {
                        monitorDevice.setType(MonitorDevice.ABORTSCAN);
                    } else if (monitorDeviceTypeName.equals("badPoint")) { 
                        monitorDevice.setType(MonitorDevice.BADPOINT);
                    } else {
                        messageWindow.severe("monitorType attribute of " +
                            "monitorDevice must be abortScan or badPoint--abortScan assumed",Color.red);
                        monitorDevice.setType(MonitorDevice.ABORTSCAN);
                    }
                        
                }
                tmonitorDevices.add(monitorDevice);
                if (!thashDaqDevices.containsKey(rName)) {
                    tdaqDevices.add(rName);
                    thashDaqDevices.put(rName,rName);
                }
            }
        }
         
            
        if (readXMLSetupFileJDialogMes1 != null) readXMLSetupFileJDialogMes1.setText("Processing Ramp");
        if (readXMLSetupFileJDialogMes2 != null) readXMLSetupFileJDialogMes2.setText("");
        
         
        List rampList;
        Element rampElement;
        Attribute repeatAttribute;
        List rampDeviceFileList;
        Element rampDeviceFileElement;
        List rampPointList;
        Element timePointElement;
        Attribute deltaTimeAttribute;
        List timePointDeviceList;
        Element timePointDeviceElement;
        TimePoint timePoint;
        String setDeviceName;
        String rFileDeviceName;
        String sFileDeviceName;
        double rampSetValue;
        int deltaTimeInt;
        // Running schedule time in milliseconds, shared by every ramp element, ramp file and
        // timePoint, so each point's time is the sum of all deltas before it.
        int localTime = 0;
        
        rampList = scheduleElement.getChildren("ramp");
        
        
        for (int i = 0;i < rampList.size();i++) {
            rampElement = (Element)rampList.get(i);
            
            // A later ramp element's repeat replaces an earlier one; an unparsable repeat resets
            // the count to 1 and skips that whole ramp element.
            repeatAttribute = rampElement.getAttribute("repeat");
            if (repeatAttribute != null) { 
                try {
                    tNumRepeat =  repeatAttribute.getIntValue();
                } catch (Exception e) {
                    messageWindow.severe("repeat attribute of ramp element must be an integer",Color.red);
                    tNumRepeat = 1;
                    continue;
                }
                
            }
            rampDeviceFileList = (List)((Element)rampList.get(i)).getChildren("rampFile");
            // Ramp files default to CSV; a type of "whitespace" or "csv", compared
            // case-insensitively, selects the parser and other text keeps CSV.
            int type = rampFileTypeCSV;
            String rFileName;
            for (int j = 0;j < rampDeviceFileList.size();j++) {
                rampDeviceFileElement = (Element)rampDeviceFileList.get(j);
                rFileName = null;
                attribute = rampDeviceFileElement.getAttribute("name");
                if (attribute != null) {
                    rFileName = attribute.getValue();
                }
                
                type = rampFileTypeCSV;
                    
                attribute = rampDeviceFileElement.getAttribute("type");
                if (attribute != null) {
                    String typeText = attribute.getValue().trim();
                    if (typeText.equalsIgnoreCase("whitespace")) {
                        type = rampFileTypeWhiteSpace;
                    } else if (typeText.equalsIgnoreCase("csv")) {
                        type = rampFileTypeCSV;
                    }
                }
                    
                // Ramp file points are placed on the timeline before this ramp's timePoint
                // elements because localTime is passed in and the advanced value returned.
                localTime =  readRampFile(type,localTime,rFileName,tramp,tdaqDevices,thashDaqDevices,tsetDevices,tsetDevicesRead,thashSetDevices);
            }
            
            
            rampPointList = (List)((Element)rampList.get(i)).getChildren("timePoint");
            for (int j = 0;j < rampPointList.size();j++) {
                timePointElement = (Element)rampPointList.get(j);
                
                // Each timePoint needs an integer deltaTime; a missing or bad one skips the whole
                // point with its devices.
                deltaTimeAttribute = timePointElement.getAttribute("deltaTime");
                if (deltaTimeAttribute == null) {
                    messageWindow.severe("timePoint element without a deltaTime attribute",Color.red);
                    continue;  
                } 
                deltaTimeInt = 0;
                try {
                    deltaTimeInt = deltaTimeAttribute.getIntValue();
                } catch (Exception e) {
                    messageWindow.severe("deltaTime attribute of timePoint element must be an integer",Color.red);
                    continue;
                }
                    
                // Deltas over maxDeltaTime are cut to it with a message; for example 1500 becomes
                // 1000.
                if (deltaTimeInt > maxDeltaTime) {
                    deltaTimeInt  = maxDeltaTime;
                    messageWindow.severe("deltaTime attribute of timePoint must be less or equal to " +
                        maxDeltaTime,Color.red);
                }
                // Example: starting from 0, deltas of 100 and 200 give point times 100 and 300.
                localTime += deltaTimeInt;
                timePoint = new TimePoint(localTime,deltaTimeInt);
                 
                if (readXMLSetupFileJDialogMes2 != null) readXMLSetupFileJDialogMes2.setText(Integer.toString(localTime));
                 
                timePointDeviceList = (List)((Element)rampPointList.get(j)).getChildren("timePointDevice");
                for (int k = 0;k < timePointDeviceList.size();k++) {
                    timePointDeviceElement = (Element)timePointDeviceList.get(k);
                    attribute = timePointDeviceElement.getAttribute("name");
                    if (attribute == null) {
                        messageWindow.severe("timePointDevice without a name attribute",Color.red);
                        continue;
                    }
                    setDeviceName =  attribute.getValue();
                    rFileDeviceName = readingName(setDeviceName);
                    sFileDeviceName = settingName(setDeviceName);
                    if (!validAcnetDevice(rFileDeviceName)) {
                        continue;
                    }
                     
                    // For names matched by linacKludge the setting form is also used as the
                    // read-back name.
                    if (linacKludge(rFileDeviceName)) {
                        rFileDeviceName = new String(sFileDeviceName);
                    }
              
                    type = TimePointDevice.ABSOLUTE;
                    rampSetValue = 0;
                      
                    Attribute absoluteSetAttribute = timePointDeviceElement.getAttribute("set");
                    Attribute relativeSetAttribute = timePointDeviceElement.getAttribute("relativeSet");
                    // Exactly one of set (absolute) and relativeSet is required; both or neither
                    // skips the device with a message.
                    if ((absoluteSetAttribute != null) && (relativeSetAttribute != null)) {
                        messageWindow.severe("timePointDevice cannot have both an set and relativeSet attribute",Color.red);
                        continue;  
                    } else if ((absoluteSetAttribute == null) && (relativeSetAttribute == null)) {
                        messageWindow.severe("timePointDevice must have a set or relativeSet attribute",Color.red);
                        continue;  
                    }
                    if (absoluteSetAttribute != null) {
                        type = TimePointDevice.ABSOLUTE;
                        try {
                            rampSetValue = absoluteSetAttribute.getDoubleValue();
                        } catch (Exception e) {
                            messageWindow.severe("set attribute of timePointDevice element must be a double",Color.red);
                            continue;   
                        }   
                    }
                    if (relativeSetAttribute != null) {
                        type = TimePointDevice.RELATIVE;
                        try {
                            rampSetValue = relativeSetAttribute.getDoubleValue();
                        } catch (Exception e) {
                            messageWindow.severe("relativeSet attribute of timePointDevice element must be a double",Color.red);
                            continue;  
                        }   
                    }
                    if (!thashDaqDevices.containsKey(rFileDeviceName)) {
                        tdaqDevices.add(rFileDeviceName);
                        thashDaqDevices.put(rFileDeviceName,rFileDeviceName);
                    }
                    if (!thashDaqDevices.containsKey(sFileDeviceName)) {
                        tdaqDevices.add(sFileDeviceName);
                        thashDaqDevices.put(sFileDeviceName,sFileDeviceName);
                    }
                    // The first appearance of a setting fixes its read-back pairing at the same
                    // index in tsetDevices and tsetDevicesRead.
                    if (!thashSetDevices.containsKey(sFileDeviceName)) {
                        tsetDevices.add(sFileDeviceName);
                        tsetDevicesRead.add(rFileDeviceName);
                        thashSetDevices.put(sFileDeviceName,sFileDeviceName);
                    }
                    TimePointDevice timePointDevice = new TimePointDevice(sFileDeviceName,rFileDeviceName,rampSetValue,type);
                    timePoint.addDevice(timePointDevice);
                }
                // The point is kept even when none of its devices passed the checks.
                tramp.add(timePoint);
            } 
        }
        // Without measurements or set devices nothing is committed and the current schedule stays
        // as it was.
        if (tmeasurementDevices.size() <= 0) {
            messageWindow.severe("No Measurement Devices",Color.red);
            return true;
        }
        
        if (tsetDevices.size() <= 0) {
            messageWindow.severe("No Set Devices",Color.red);
            return true;
        }
            
            
        // Commit: from here on the new schedule replaces the old one field by field.
        this.timeBase = timeBase;
        this.scheduleTitle = titleText;
        this.scheduleFileName = scheduleFileName;
        this.measurementDevices = tmeasurementDevices;
        this.setDevices = tsetDevices;
        this.setDevicesRead = tsetDevicesRead;
        this.hashSetDevices = thashSetDevices;
        this.plotDevices = tplotDevices;
        this.daqDevices = tdaqDevices;
        this.hashDaqDevices = thashDaqDevices;
        this.ramp = tramp;
        this.toleranceDevices = ttoleranceDevices;
        this.hashSetLimits = localSetLimitsHashTable;
        this.monitorDevices = tmonitorDevices;
         
        this.xmlDaqClockEventIndex = txmlDaqClockEventIndex;
        this.xmlDaqEventTypeIndex = txmlDaqEventTypeIndex;
        this.xmlDaqDelayOrPeriod = txmlDaqDelayOrPeriod;
        this.numMeasurementAverage = tNumMeasurementAverage2;
        this.restoreInitialCompletion = trestoreInitialCompletion;
        this.restoreInitialStop = trestoreInitialStop;
        this.numRepeat = tNumRepeat;
        
        return false;
    }

    /**
     * Reads a ramp text file and appends one TimePoint per point to tramp, filling the read and
     * set lists as timePoint elements do. Each point is a delta time followed by device and value
     * pairs, a value optionally preceded by relative or absolute, e.g. CSV
     * "100,M:ABC,5.0,M:DEF,relative,0.5". Returns the advanced localTime; on any error it stops
     * and returns the time reached, keeping points already appended.
     */
    int readRampFile (int type,int localTime,String rFileName,ArrayList<TimePoint>tramp,
       ArrayList<String> tdaqDevices, Hashtable<String,String> thashDaqDevices,
       ArrayList<String> tsetDevices, ArrayList<String> tsetDevicesRead,
       Hashtable<String,String> thashSetDevices) {
        
        
        // Ramp files are decoded as US-ASCII.
        Charset charSet = Charset.forName("US-ASCII");
        BufferedReader fin_local = null;
        java.io.File file_local = null;
        
        ArrayList<String> rampFileDevices = new ArrayList<String>();
        ArrayList <Integer> rampFileTypes = new ArrayList<Integer>();
        ArrayList  <Double> rampFileDoubles = new ArrayList<Double>();
        
        String rFileDeviceName;
        String separator;
         
       
        // Whitespace files split on runs of blanks; CSV and any unknown type split on commas.
        if (type == rampFileTypeWhiteSpace) {
            separator = "\\s+";
        } else if (type == rampFileTypeCSV) {
            separator = ",";
        } else {
            separator = ",";
        }
            
        // The file is a class resource when no chooser folder is known, a file in that folder when
        // one is, and a user-chosen file when no name is given.
        if ((rFileName != null) && (lastDirXMLSetupFile == null)) {
            InputStream inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream(rFileName);
            if  (inputStream == null){
                messageWindow.severe("File not located",Color.red);
                return localTime;
            }
            java.io.InputStreamReader isr =
                new java.io.InputStreamReader(inputStream,  charSet);
            fin_local = new BufferedReader(isr);
        } else if (rFileName != null) {
            file_local = new java.io.File(lastDirXMLSetupFile,rFileName);
            boolean exists = (file_local).isFile();
            if (!exists) {
                messageWindow.severe("Unable to locate file " + rFileName,Color.red);
                return localTime;  
            }
            try {
                fin_local = Files.newBufferedReader(file_local.toPath(), charSet);
            } catch (IOException e){
                messageWindow.severe("Ramp File Read Error " + e.getMessage(),Color.red);
                return localTime;
            }
        } else {
            JFileChooser jfc = new JFileChooser(lastDirXMLSetupFile);
            int option = jfc.showOpenDialog(jFrame);
            if (option != JFileChooser.APPROVE_OPTION) {
                return localTime;  
            } else {
                java.io.File file1 = jfc.getSelectedFile();
                try {
                    fin_local = Files.newBufferedReader(file1.toPath(), charSet);
                } catch (IOException e){
                    messageWindow.severe("Ramp File Read Error " + e.getMessage(),Color.red);
                    return localTime;
                }
            }
        }
    
        String line = null;
          
        int deltaTime = 0;
        int column = 0;
        // false while a line ending in "//" continues the current point on the next line
        boolean currentPointFinished = true;
        
        String deviceText;
        int dType;
        double dValue = 0;
        
        TimePoint timePoint = null;
        TimePointDevice timePointDevice;
        String rDeviceName;
        String sDeviceName;
        
        lineLoop:
        while (true) {
            try {
                line = fin_local.readLine();
                if (line == null) {
                    break;
                }
            } catch (IOException ioe) {
                messageWindow.severe("Ramp File Read Error " +
                    ioe.getMessage(),Color.red);
                try {
                    fin_local.close();
                } catch (IOException ioe1) {}
                return localTime;
            }
            String[] fields = null;
            fields = line.split(separator); 
            // Lines with fewer than two fields, such as blank lines or a lone device name, and
            // lines whose first field starts with // are skipped.
            if ((fields.length <= 1) || (fields[0].indexOf("//") == 0)) {
                continue;  
            }
        
            // A new point clears the collected devices and reads its delta time; a continuation
            // line keeps the devices and delta gathered so far and starts scanning at column 0.
            if (currentPointFinished) {
                rampFileDevices.clear();
                rampFileTypes.clear();
                rampFileDoubles.clear();
       
                column = 0;
                deltaTime = 0;
    
                // Splitting on \s+ gives an empty first field when the line has leading blanks; "
                // 100 M:ABC 5" yields "", "100", "M:ABC", "5".
                if ((fields[column].length() == 0) && (type == rampFileTypeWhiteSpace)) {
                    column = 1; //empty string due to leading blanks
                } 
    
                try {
                    // A first field that is not an integer ends the whole file read, not just this
                    // line.
                    deltaTime = Integer.parseInt(fields[column]);
                    column++;
                } catch(NumberFormatException nfe) {
                    messageWindow.severe("Illegal delta time",Color.red);
                    messageWindow.severe(line,Color.red);
                    try {
                        fin_local.close();
                    } catch (IOException ioe2) {}
                    return localTime;
                }
            } else {
                column = 0;
                currentPointFinished = true;
            }
            
            while(column < fields.length) {
                if ((column == 0) && (fields[column].length() == 0) && (type == rampFileTypeWhiteSpace))  {
                    column = 1;// empty string due to leading blanks
                }
                if ((fields[column].length() == 0) && (type == rampFileTypeCSV)) {
                    // an empty field ends processing of this line
                    continue lineLoop;  
                }
                
                if ((column == (fields.length - 1)) && fields[column].equals("//")) {
                    // a trailing "//" continues the current point on the next line
                    currentPointFinished = false;
                    continue lineLoop;
                }
                
                dType = TimePointDevice.ABSOLUTE;
                
                // Each device is validated in reading form; the first invalid name ends the whole
                // file read.
                deviceText = new String(fields[column]);
                rFileDeviceName = readingName(deviceText);
               
                if (!validAcnetDevice(rFileDeviceName)) {
                    messageWindow.severe("Invalid device name  " + deviceText + " at column " + column,
                        Color.red);
                    messageWindow.severe(line,Color.red);
                    System.out.println(line);
                    try {
                        fin_local.close();
                    } catch (IOException ioe3) {}
                    return localTime;
                }
                       
                rampFileDevices.add(deviceText);
                column++;
                    
                // A device as the last field has no value, which ends the read.
                if (column >= fields.length) {
                    messageWindow.severe("No setValue after device " + deviceText,Color.red);
                    messageWindow.severe(line,Color.red);
                    System.out.println(line);
                    try {
                        fin_local.close();
                    } catch (IOException ioe3) {}
                    return localTime;
                }
                
                dValue = 0;
                   
                try {
                    // A field that is not a number must be relative or absolute, and the number
                    // then comes in the next field.
                    dValue = Double.parseDouble(fields[column]);
                } catch(NumberFormatException nfe2) {
                    String dTypeText = fields[column].trim();
                    if (dTypeText.equalsIgnoreCase("relative")) {
                        dType = TimePointDevice.RELATIVE;
                    } else if (dTypeText.equalsIgnoreCase("absolute")) {
                        dType = TimePointDevice.ABSOLUTE;
                    } else {
                        messageWindow.severe("Illegal Set Type at column " + column,Color.red);
                        messageWindow.severe(line,Color.red);
                        System.out.println(line);
                        try {
                            fin_local.close();
                        } catch (IOException ioe3) {}
                        return localTime;
                    }
                    
                    column++;
                    if (column >= fields.length) {
                        messageWindow.severe("No setValue after device " + deviceText,Color.red);
                        messageWindow.severe(line,Color.red);
                        System.out.println(line);
                        try {
                            fin_local.close();
                        } catch (IOException ioe3) {}
                        return localTime;
                    }
                       
                    try {
                        dValue = Double.parseDouble(fields[column]);
                    } catch(NumberFormatException nfe3) {
                        messageWindow.severe("Illegal Set Value at column " + column,Color.red);
                        messageWindow.severe(line,Color.red);
                        System.out.println(line);
                        try {
                            fin_local.close();
                        } catch (IOException ioe3) {}
                        return localTime;
                    }
                }
                   
                rampFileTypes.add(new Integer(dType));
                rampFileDoubles.add(new Double(dValue));
                // Moves past the value, ready for the next device on the same line.
                column++;
            }
               
               // add point to schedule time line
          
            localTime += deltaTime;
            if (readXMLSetupFileJDialogMes2 != null) readXMLSetupFileJDialogMes2.setText(Integer.toString(localTime));
            // The point's time is the running total; for example localTime 300 plus a delta of 100
            // gives 400.
            timePoint = new TimePoint(localTime,deltaTime);
        
            for (int i = 0;i < rampFileDevices.size();i++) {
                deviceText = new String(rampFileDevices.get(i));
                   
                rDeviceName = readingName(deviceText);
                sDeviceName = settingName(deviceText);
                // As with timePoint elements, linacKludge names use the setting form for read-back
                // too.
                if (linacKludge(rDeviceName)) {
                    rDeviceName = new String(sDeviceName);
                }
                    
                if (!thashDaqDevices.containsKey(rDeviceName)) {
                    tdaqDevices.add(rDeviceName);
                    thashDaqDevices.put(rDeviceName,rDeviceName);
                }
                if (!thashDaqDevices.containsKey(sDeviceName)) {
                    tdaqDevices.add(sDeviceName);
                    thashDaqDevices.put(sDeviceName,sDeviceName);
                }
                // First appearance of a setting fixes its read-back pairing, matching
                // readXMLSetupFile.
                if (!thashSetDevices.containsKey(sDeviceName)) {
                    tsetDevices.add(sDeviceName);
                    tsetDevicesRead.add(rDeviceName);
                    thashSetDevices.put(sDeviceName,sDeviceName);
                }
                    
                dValue = rampFileDoubles.get(i).doubleValue();
                dType = rampFileTypes.get(i).intValue();
                    
                timePointDevice = new TimePointDevice(sDeviceName,rDeviceName,dValue,dType);
                timePoint.addDevice(timePointDevice);
            }
               
            tramp.add(timePoint);
        }
        try {
            fin_local.close();
        } catch (IOException ioe4) {}
          
        return localTime;
    }

      
    /**
     * Reads comma-separated measurement names from a resource, a file beside the setup file or a
     * chosen file, located the same way readRampFile locates ramp files, and applies the checks
     * used for measurementDevice elements. Unlike ramp files, an invalid name is reported and
     * skipped rather than ending the read.
     */
    void readMeasurementDevicesFile(String rFileName, ArrayList<String>tmeasurementDevices,
       ArrayList<String> tdaqDevices, Hashtable<String,String> thashDaqDevices) {
             
        Charset charSet = Charset.forName("US-ASCII");
        BufferedReader fin_local = null;
        java.io.File file_local = null;
        
        String separator = ",";
            
        if ((rFileName != null) && (lastDirXMLSetupFile == null)) {
            InputStream inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream(rFileName);
            if  (inputStream == null){
                messageWindow.severe("File not located",Color.red);
                return;
            }
            java.io.InputStreamReader isr =
                new java.io.InputStreamReader(inputStream,  charSet);
            fin_local = new BufferedReader(isr);
        } else if (rFileName != null) {
            file_local = new java.io.File(lastDirXMLSetupFile,rFileName);
            boolean exists = (file_local).isFile();
            if (!exists) {
                messageWindow.severe("Unable to locate file " + rFileName,Color.red);
                return;  
            }
            try {
                fin_local = Files.newBufferedReader(file_local.toPath(), charSet);
            } catch (IOException e){
                messageWindow.severe("Ramp File Read Error " + e.getMessage(),Color.red);
                return;
            }
        } else {
            JFileChooser jfc = new JFileChooser(lastDirXMLSetupFile);
            int option = jfc.showOpenDialog(jFrame);
            if (option != JFileChooser.APPROVE_OPTION) {
                return;  
            } else {
                java.io.File file1 = jfc.getSelectedFile();
                try {
                    fin_local = Files.newBufferedReader(file1.toPath(), charSet);
                } catch (IOException e){
                    messageWindow.severe("Ramp File Read Error " + e.getMessage(),Color.red);
                    return;
                }
            }
        }
    
        String line = null;
          
        String[] fields = null;
        while (true) {
            try {
                line = fin_local.readLine();
                if (line == null) {
                    break;
                }
            } catch (IOException ioe) {
                messageWindow.severe("Measurement Devices File Read Error " +
                    ioe.getMessage(),Color.red);
                try {
                    fin_local.close();
                } catch (IOException ioe1) {}
                return;
            }
            fields= line.split(separator); 
            // Lines whose first field starts with // are comments; empty fields inside a line are
            // skipped.
            if ((fields.length < 1) || (fields[0].indexOf("//") == 0)) {
                continue;  
            }
            for (int i = 0;i < fields.length;i++) {
                if (fields[i].length() <= 0) {
                    continue;  
                }
                    
                String rName;
                String deviceName = new String(fields[i]).trim();
                deviceName = deviceName.toUpperCase();
                // Invalid names are reported with their column and the whole line, then skipped.
                if (!validAcnetDevice(deviceName)) {
                    messageWindow.severe("Invalid measurement name  " +
                        deviceName + " at column " + i,Color.red);
                    messageWindow.severe(line,Color.red);
                    System.out.println(line);
                    continue;
                }
                // Names without ':' or '_' as the second character are skipped without a message.
                if (!((deviceName.charAt(1) == ':') || (deviceName.charAt(1) == '_'))) {
                    continue;
                      
                }
                    
                // Setting-form names stay settings, others become reading names, as for
                // measurementDevice elements.
                if (deviceName.charAt(1) == '_') {
                    rName = settingName(deviceName);
                } else {
                    rName = readingName(deviceName);
                }
                tmeasurementDevices.add(rName);
                if (readXMLSetupFileJDialogMes2 != null) readXMLSetupFileJDialogMes2.setText(rName);
                if (!thashDaqDevices.containsKey(rName)) {
                    tdaqDevices.add(rName);
                    thashDaqDevices.put(rName,rName);
                }
                    
            }
        }
        try {
            fin_local.close();
        } catch (IOException ioe2) {}
         
    }
        
    /**
     * Pushes the committed schedule into the controls and rebuilds the tick timer, the reading
     * job, the setting job and the value panels. Setting the DAQ combo boxes and fields can fire
     * their listeners, which stop a running scan and rebuild the reading job, before the explicit
     * setupReadings call at the end.
     */
    void xmlScheduleSetup() {
        // The time base field listener also rebuilds the timer when the value changes, so the call
        // below covers the case of an unchanged value.
        schedulerTimeBaseTF.setValue(new Integer(timeBase));
        newSchedulerTimer();
         
        scheduleTitleDisplay.setText(scheduleTitle);
        
        
        String name; 
        int substringStart;
        int substringEnd;
        int nameLen;
        int maxLineLength = 100;
        name = new String(scheduleFileName);
        // Long paths are cut into 100-character html lines. Example: length 250 gives 0-100,
        // 100-200 and 200-250 joined by br tags; length 200 gives two lines with no trailing br.
        if (scheduleFileName.length() > maxLineLength) {
            nameLen =  scheduleFileName.length();
            substringStart = 0;
            substringEnd = maxLineLength;
            name = new String("<html>");
            while ( substringEnd <= nameLen) {
                name = name + scheduleFileName.substring(substringStart,substringEnd);
                if (substringEnd < nameLen) {                
                    name = name + "<br>";
                }
                substringStart += maxLineLength;
                substringEnd += maxLineLength;
                if ((substringEnd > nameLen) && (substringStart < nameLen)) {
                    substringEnd = nameLen;
                }
            }
        }
        scheduleFileNameDisplay.setText(name);
         
        
        // The index equals the event number, so 0x100 selects the Periodic item and 0x1f selects
        // "1f".
        if (xmlDaqClockEventIndex != null) { 
            daqClockEventJComboBox.setSelectedIndex(xmlDaqClockEventIndex);
        }
        if (xmlDaqEventTypeIndex != null) { 
            daqEventTypeCB.setSelectedIndex(xmlDaqEventTypeIndex);
        }
        if (xmlDaqDelayOrPeriod != null) { 
            daqDelayOrPeriodTF.setValue(xmlDaqDelayOrPeriod);
        }
        numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
        
        restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
        restoreInitialStopCB.setSelected(restoreInitialStop);
        numRepeatTF.setValue(new Integer(numRepeat));
        // Rebuilt in this order: readings, setting job, then panels labelled from the new lists.
        setupReadings();
        setupSettings();
        setupDataDisplays();
    }  
    
        
    /**
     * Upper-cases and trims a name and puts ':' as its second character, e.g. "m_abc" becomes
     * "M:ABC". Names shorter than 4 characters after trimming are returned as given, untrimmed.
     */
    String readingName(String deviceName) {
        String newDeviceName = new String(deviceName).trim();
        if (newDeviceName.length() < 4) {
            return deviceName;
        }
        newDeviceName = newDeviceName.toUpperCase();
        StringBuffer sb = new StringBuffer(newDeviceName);
        sb.setCharAt(1,':');
        return sb.toString();
    }
    
    
    /**
     * Setting form of a name: the same as readingName but with '_' as the second character, e.g.
     * "m:abc" becomes "M_ABC".
     */
    String settingName(String deviceName) {
        String newDeviceName = new String(deviceName).trim();
        if (newDeviceName.length() < 4) {
            return deviceName;
        }
        newDeviceName = newDeviceName.toUpperCase();
        StringBuffer sb = new StringBuffer(newDeviceName);
        sb.setCharAt(1,'_');
        return sb.toString();
    }
    
 
    /**
     * A name is valid when the database lookup returns a non-zero di; every call runs a query, and
     * failures are already reported by nameToDi.
     */
    boolean validAcnetDevice (String deviceName) {
        int di =  nameToDi(readingName(new String(deviceName)));
        if (di == 0) {
            return false;
        }
        return true;
    }
     
    /**
     * True only for the five listed names, compared after trimming and ignoring case.
     */
    boolean linacKludge (String deviceName) {
        String trimmedName = deviceName.trim();
        String linacDevices[] = {
            "L:MX1GRG",
            "L:MX2GRG",
            "L:MX3GRG",
            "L:MX4GRG",
            "L:MX5GRG"};
            
         
        for (int i = 0;i < linacDevices.length;i++) {
            if (trimmedName.equalsIgnoreCase(linacDevices[i])) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Cancels the old tick timer, makes a fresh counter and schedules a tick every timeBase
     * milliseconds after a 1 s start delay. It runs at start-up, when the time base field changes
     * and from xmlScheduleSetup.
     */
    void newSchedulerTimer() {
        if (schedulerTimer != null) {
            schedulerTimer.cancel();
        }
        timingCounter = new SynchronizedCounter();
        schedulerTimer = new Timer();
        schedulerTimer.schedule(new TimingCounterUpdater(),1000,timeBase);
         
    }
     
    
    /**
     * Hides and resets every value panel, then labels and shows the first setDevices,
     * measurementDevices and monitorDevices entries, up to 3, 4 and 4 respectively.
     */
    void setupDataDisplays() {
        for (int dataIndex = 0;dataIndex < maxDataDisplaySet;dataIndex++) {
            dataDisplaySetLabel[dataIndex].setText("");
            dataDisplaySetSet[dataIndex].setText("NA");
            dataDisplaySetSet[dataIndex].setForeground(Color.orange);
            dataDisplaySetRead[dataIndex].setText("NA");
            dataDisplaySetRead[dataIndex].setForeground(Color.orange);
            dataDisplaySetPanel[dataIndex].setVisible(false);
         }
        
        numDataDisplaySet = 0;
        // Example: five set devices show only the first three; DisplayUpdater loops to the same
        // count.
        numDataDisplaySet = setDevices.size();
        if (numDataDisplaySet > maxDataDisplaySet) {
            numDataDisplaySet = maxDataDisplaySet;
        }
        
        for (int dataIndex = 0;dataIndex < numDataDisplaySet;dataIndex++) {
            String deviceName = setDevices.get(dataIndex);
            // Set panels are labelled with the reading form of the setting name.
            deviceName = readingName(deviceName);
            dataDisplaySetLabel[dataIndex].setText(deviceName + "(S,R):");
            dataDisplaySetPanel[dataIndex].setVisible(true);
        }
       
        for (int dataIndex = 0;dataIndex < maxDataDisplayMeasurement;dataIndex++) {
            dataDisplayMeasurementLabel[dataIndex].setText("");
            dataDisplayMeasurementRead[dataIndex].setText("NA");
            dataDisplayMeasurementRead[dataIndex].setForeground(Color.orange);
            dataDisplayMeasurementPanel[dataIndex].setVisible(false);
         }
        numDataDisplayMeasurement = 0;
        numDataDisplayMeasurement = measurementDevices.size();
        if (numDataDisplayMeasurement > maxDataDisplayMeasurement) {
            numDataDisplayMeasurement = maxDataDisplayMeasurement;
        }
        
        for (int dataIndex = 0;dataIndex < numDataDisplayMeasurement ;dataIndex++) {
            String deviceName = measurementDevices.get(dataIndex);
            String rDeviceName = readingName(deviceName);
            // Measurement labels use the reading form; (S) marks a stored setting name and (R) a
            // reading name.
            if ( deviceName.charAt(1) == '_') {
                dataDisplayMeasurementLabel[dataIndex].setText(rDeviceName + "(S):");
            } else {
                dataDisplayMeasurementLabel[dataIndex].setText(rDeviceName + "(R):");
            }
            dataDisplayMeasurementPanel[dataIndex].setVisible(true);
        }
       
        for (int dataIndex = 0;dataIndex < maxDataDisplayMonitor;dataIndex++) {
            dataDisplayMonitorLabel[dataIndex].setText("");
            dataDisplayMonitorRead[dataIndex].setText("NA");
            dataDisplayMonitorRead[dataIndex].setForeground(Color.orange);
            dataDisplayMonitorPanel[dataIndex].setVisible(false);
         }
        numDataDisplayMonitor = 0;
        numDataDisplayMonitor = monitorDevices.size();
        if (numDataDisplayMonitor > maxDataDisplayMonitor) {
            numDataDisplayMonitor = maxDataDisplayMonitor;
        }
        for (int dataIndex = 0;dataIndex < numDataDisplayMonitor;dataIndex++) {
            String deviceName = monitorDevices.get(dataIndex).name;
            deviceName = readingName(deviceName);
            dataDisplayMonitorLabel[dataIndex].setText(deviceName + "(R):");
            dataDisplayMonitorPanel[dataIndex].setVisible(true);
        }
    }
    
    /**
     * Writes the data of the last scan as CSV once the scan has completed, or has started and is
     * no longer scanning; otherwise it returns without a message.
     */
    public void writeCsvFile () {
        if (doScanActive == null) {
            return;
        }
        if (!doScanActive.completed) {
            if (!doScanActive.getStarted()) {
                return;
            }
            if (doScanActive.getScanning()) {
                return;
            }
        }
        ArrayList scanData = doScanActive.getData();
        // An empty data list is reported instead of writing a header-only file.
        if (scanData.size() <= 0){
            String message = "No Data"; 
            messageWindow.severe(message,Color.red);
            return;
        }
                
        JFileChooser jfc = new JFileChooser(lastDir);
        jfc.setSelectedFile(new java.io.File(lastDir,fileName));
        int option = jfc.showSaveDialog(jFrame);
        if (option != JFileChooser.APPROVE_OPTION) {
            if (messageWindow != null) messageWindow.info("Nothing Saved",darkGreen);
            return;
        } 
        java.io.File file = jfc.getSelectedFile();
        if (file.isDirectory()) {
            if (messageWindow != null) messageWindow.info("No File Selected",Color.red);
            return;
        }
        // Existing files are never overwritten; choosing one reports it and writes nothing.
        if (file.isFile()) {
            if (messageWindow != null) messageWindow.info("File already exists",Color.red);
            return;
        }
                
        lastDir = file.getParentFile();
        fileName = file.getName();
               
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
        } catch (IOException ioe1) {
            String message = "File Open error ";
            if (messageWindow != null) messageWindow.severe(message,Color.red);
            message = "   " + ioe1.getMessage();
            if (messageWindow != null) messageWindow.severe(message,Color.red);
            return;
        }
         
        // Header columns are built from the first data point's device lists; each data row is
        // built from its own point's lists.
        ScanDataPoint scanDataPoint = (ScanDataPoint)scanData.get(0);
              
        StringBuffer sb = new StringBuffer();
        sb.append("iteration,step,");
        
        for (int i = 0;i < scanDataPoint. setDevicesRead.size();i++) {
            sb.append(scanDataPoint.setDevicesRead.get(i) + "(S),");
            sb.append(scanDataPoint.setDevicesRead.get(i) + "(R) Timestamp,");
            sb.append(scanDataPoint.setDevicesRead.get(i) + "(R),");
        }
        for (int i = 0;i < scanDataPoint.measurementDevices.size();i++) {
            sb.append(scanDataPoint.measurementDevices.get(i) + "(R) Timestamp,");
            sb.append(scanDataPoint.measurementDevices.get(i) + "(R),");
        }
        // Replaces the trailing comma with a line end. Example with one set pair and one
        // measurement: iteration,step,M:ABC(S),M:ABC(R) Timestamp,M:ABC(R),M:XYZ(R)
        // Timestamp,M:XYZ(R).
        sb.setCharAt(sb.length() - 1,'\n');
        if (fw != null) {
            try {
                fw.write(sb.toString());
            } catch (IOException ioe1) {
                String message = "File Write error ";
                if (messageWindow != null) messageWindow.severe(message,Color.red);
                message = "   " + ioe1.getMessage();
                if (messageWindow != null) messageWindow.severe(message,Color.red);
                try {
                    fw.close();
                } catch (IOException ioe2) {}
                return;
            }
        }
        for (int dataIndex = 0;dataIndex < scanData.size();dataIndex++) {
            scanDataPoint = (ScanDataPoint)scanData.get(dataIndex);
            sb = new StringBuffer();
            sb.append(Integer.toString(scanDataPoint.iteration) + ",");
            sb.append(Integer.toString(scanDataPoint.step) + ",");
            for (int i = 0;i < scanDataPoint.setDevicesRead.size();i++) {
                sb.append(Double.toString(scanDataPoint.setReadSetting[i]) + ",");
                // Reading timestamps are epoch milliseconds shown with timeStampFormat.
                java.util.Date date = new java.util.Date(scanDataPoint.setReadReadingTimeStamp[i]);
                sb.append(timeStampFormat.format(date) + ",");
                sb.append(Double.toString(scanDataPoint.setReadReading[i]) + ",");
            }
            for (int i = 0;i < scanDataPoint.measurementDevices.size();i++) {
                java.util.Date date = new java.util.Date(scanDataPoint.measurementReadingTimeStamp[i]);
                sb.append(timeStampFormat.format(date) + ",");
                sb.append(Double.toString(scanDataPoint.measurementReading[i]) + ",");
            }
            sb.setCharAt(sb.length() - 1,'\n');
            try {
                fw.write(sb.toString());
            } catch (IOException ioe1) {
                    String message = "File Write error ";
                if (messageWindow != null) messageWindow.severe(message,Color.red);
                message = "   " + ioe1.getMessage();
                if (messageWindow != null) messageWindow.severe(message,Color.red);
                try {
                    fw.close();
                } catch (IOException ioe2) {}
                return;
            }
        }
            
        try {
            fw.close();
        } catch (IOException ioe3) {
            return;
        }
            
        String message = fileName + " successfully written to " + lastDir; 
        if (messageWindow != null) messageWindow.info(message,darkGreen);
    } 


            
    
    /**
     * Runs every 200 ms on a Timer thread: updates the clock, relays a scan's stop request to the
     * Stop button, and redraws every visible value panel from hashReadings.
     */
    class DisplayUpdater extends TimerTask {
        
         
        @Override
        public void run() {
            timeLabel.setText(simpleDateFormat.format(new  Date()));
            // A scan requests a stop through this flag; clearing it right after the click makes
            // each request act once.
            if (scanCommunication.stopButtonDoClick) {
                stopButton.doClick();
                scanCommunication.stopButtonDoClick = false;
            }
            for (int deviceIndex = 0;deviceIndex < numDataDisplaySet;deviceIndex++) {
                // The set panel shows the setting value under the setDevices name and the
                // read-back value under the parallel setDevicesRead name.
                String nsetDeviceName = setDevices.get(deviceIndex);
                String readSetDeviceName  = readingName(nsetDeviceName);
                String readReadDeviceName =  setDevicesRead.get(deviceIndex);
                DAQDataPoint dataPoint;
                // Each lookup holds the hashReadings lock only for the get, so the data callback
                // is never blocked for the whole redraw.
                synchronized(hashReadings) {
                    dataPoint = hashReadings.get(nsetDeviceName);
                }
                if (dataPoint == null) {
                    dataDisplaySetSet[deviceIndex].setText("NA");
                    dataDisplaySetSet[deviceIndex].setForeground(Color.orange);
                } else if (dataPoint.error != 0) {
                    dataDisplaySetSet[deviceIndex].setText("Error");
                    dataDisplaySetSet[deviceIndex].setForeground(Color.red);
                } else {
                    String strData = nf.format(dataPoint.reading);
                    // Single-character results such as "5" get two leading spaces; for example
                    // 3.14159 shows as "3.142".
                    if (strData.length() <= 1) {
                        strData = "  " + strData;
                    }
                    dataDisplaySetSet[deviceIndex].setText(strData);
                    dataDisplaySetSet[deviceIndex].setForeground(darkGreen);
                }
                
                DAQDataPoint dataPointRead;
                synchronized(hashReadings) {
                    dataPointRead = hashReadings.get(readReadDeviceName);
                }
                if (dataPointRead == null) {
                    dataDisplaySetRead[deviceIndex].setText("NA");
                    dataDisplaySetRead[deviceIndex].setForeground(Color.orange);
                } else if (dataPointRead.error != 0) {
                    dataDisplaySetRead[deviceIndex].setText("Error");
                    dataDisplaySetRead[deviceIndex].setForeground(Color.red);
                } else {
                    String strData = nf.format(dataPointRead.reading);
                    if (strData.length() <= 1) {
                        strData = "  " + strData;  
                    }
                    dataDisplaySetRead[deviceIndex].setText(strData);
                    dataDisplaySetRead[deviceIndex].setForeground(darkGreen);
                }
            }
                 
            for (int deviceIndex = 0;deviceIndex < numDataDisplayMeasurement;deviceIndex++) {
                String  deviceName = measurementDevices.get(deviceIndex);
                
                DAQDataPoint dataPoint;
                synchronized(hashReadings) {
                    dataPoint = hashReadings.get(deviceName);
                }
                if (dataPoint == null) {
                    dataDisplayMeasurementRead[deviceIndex].setText("NA");
                    dataDisplayMeasurementRead[deviceIndex].setForeground(Color.orange);
                } else if (dataPoint.error != 0) {
                    dataDisplayMeasurementRead[deviceIndex].setText("Error");
                    dataDisplayMeasurementRead[deviceIndex].setForeground(Color.red);
                } else {
                    String strData = nf.format(dataPoint.reading);
                    if (strData.length() <= 1) {
                            strData = "  " + strData;
                        }
                    dataDisplayMeasurementRead[deviceIndex].setText(strData);
                    dataDisplayMeasurementRead[deviceIndex].setForeground(darkGreen);
                }
            }
                  
            for (int deviceIndex = 0;deviceIndex < numDataDisplayMonitor;deviceIndex++) {
                String  deviceName = monitorDevices.get(deviceIndex).name;
                 
                DAQDataPoint dataPoint;
                synchronized(hashReadings) {
                    dataPoint = hashReadings.get(deviceName);
                }
                if (dataPoint == null) {
                    dataDisplayMonitorRead[deviceIndex].setText("NA");
                    dataDisplayMonitorRead[deviceIndex].setForeground(Color.orange);
                } else if (dataPoint.error != 0) {
                    dataDisplayMonitorRead[deviceIndex].setText("Error");
                    dataDisplayMonitorRead[deviceIndex].setForeground(Color.red);
                } else {
                    String strData = nf.format(dataPoint.reading);
                    if (strData.length() <= 1) {
                            strData = "  " + strData;
                        }
                    dataDisplayMonitorRead[deviceIndex].setText(strData);
                    dataDisplayMonitorRead[deviceIndex].setForeground(darkGreen);
                }  
            }
            // Shows whichever counter the field holds at this moment, including a fresh one after
            // the timer is rebuilt.
            timingCounterDisplay.setText(Integer.toString(timingCounter.getCount()));  
            stepCounterDisplay.setText(Integer.toString(timingCounter.getStep()));  
                    
        }
    }
    /**
     * Advances the shared counter once per scheduler tick.
     */
    class TimingCounterUpdater extends TimerTask {
       @Override
       public void run() {
            timingCounter.incrementCount();
        }
    }
    
     
    
    /**
     * Runs readXMLSetupFile on a SwingWorker thread behind a small progress dialog, then applies
     * the fields with xmlScheduleSetup.
     */
    class ReadXMLSetupFileTask extends SwingWorker <Void,Void> {
         URL url = null;
         ReadXMLSetupFileTask (URL url) {
               this.url = url;
         }
         @Override
         public Void doInBackground() {
             
           // A dialog that still exists means a read is under way, so a second request is dropped.
           if (readXMLSetupFileJDialog != null) return null;
                if (jFrame == null) System.out.println("JFrame is null");
                readXMLSetupFileJDialog = new JDialog(jFrame,"Reading XML Setup File");
                readXMLSetupFileJDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                readXMLSetupFileJDialog.setSize(250,75);
                readXMLSetupFileJDialog.setBackground(Color.white);
                readXMLSetupFileJDialog.setLocationRelativeTo(jFrame);
                readXMLSetupFileJDialog.getContentPane().setLayout(new GridLayout(0,1));
                readXMLSetupFileJDialogMes1 = new JLabel("");
                readXMLSetupFileJDialog.getContentPane().add(readXMLSetupFileJDialogMes1);
                readXMLSetupFileJDialogMes2 = new JLabel("");
                readXMLSetupFileJDialog.getContentPane().add(readXMLSetupFileJDialogMes2);
                readXMLSetupFileJDialog.setVisible(true); 
              
                // The return value is not checked; xmlScheduleSetup then applies the fields as
                // they stand, new or old.
                readXMLSetupFile(url);
               
                readXMLSetupFileJDialog.setVisible(false);
                readXMLSetupFileJDialog.dispose();
                // Nulling the dialog allows the next read, and nulling the labels makes the
                // readers' progress updates do nothing outside a task.
                readXMLSetupFileJDialog = null;
                readXMLSetupFileJDialogMes1 = null;
                readXMLSetupFileJDialogMes2 = null;
                
                xmlScheduleSetup();
                return null;
            }
    } 
    
    
         
    /**
     * Loads the bundled scheduleTest file whose number matches the chosen item, 1 to 6.
     */
    class TestReadMenuItemActionListener implements ActionListener {
        @Override
        public void actionPerformed  (ActionEvent actionEvent) {
           
            if (actionEvent.getSource() ==  testReadMenuItem1) {
                // The resource name is resolved relative to this class's package; a missing
                // resource is reported and nothing is read.
                URL url = PXIEDeviceScanScheduler.class.getResource("scheduleTest1.xml");
                if (url == null) {
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                readXMLSetupFileBackground(url);
            } else if (actionEvent.getSource() ==  testReadMenuItem2) {
                URL url = PXIEDeviceScanScheduler.class.getResource("scheduleTest2.xml");
                if (url == null) {
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                readXMLSetupFileBackground(url);
            } else if (actionEvent.getSource() ==  testReadMenuItem3) {
                URL url = PXIEDeviceScanScheduler.class.getResource("scheduleTest3.xml");
                if (url == null) {
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                readXMLSetupFileBackground(url);
            } else if (actionEvent.getSource() ==  testReadMenuItem4) {
                URL url = PXIEDeviceScanScheduler.class.getResource("scheduleTest4.xml");
                if (url == null) {
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                readXMLSetupFileBackground(url);
            } else if (actionEvent.getSource() ==  testReadMenuItem5) {
                URL url = PXIEDeviceScanScheduler.class.getResource("scheduleTest5.xml");
                if (url == null) {
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                readXMLSetupFileBackground(url);
            } else if (actionEvent.getSource() ==  testReadMenuItem6) {
                URL url = PXIEDeviceScanScheduler.class.getResource("scheduleTest6.xml");
                if (url == null) {
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                readXMLSetupFileBackground(url);
            }  
        }
    }
    
    /**
     * Depending on the item, shows help or a setup file in a DisplayXMLFileFrame or the system
     * browser, or saves a copy of a bundled test file.
     */
    class DisplaySetupFileMenuItemActionListener implements ActionListener {
        @Override
        public void actionPerformed  (ActionEvent actionEvent) {
            // Bundled and chosen files are all decoded as US-ASCII.
            Charset charSet = Charset.forName("US-ASCII");
            if (actionEvent.getSource() ==  displaySetupFileMenuItemHelp) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("help.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                System.out.println("inputStream class is " + inputStream.getClass().getName());
                
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                // The frame reads and closes the reader itself.
                new DisplayXMLFileFrame (br,true,"help.xml");
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemUserExternal) {
               
                // External display needs both desktop support and the BROWSE action; either
                // missing is reported.
                if (!  Desktop.isDesktopSupported()) {
                    messageWindow.severe("Java desktop connection not supported on this system",Color.red);
                    return;  
                }
                 
                Desktop desktop = null;
                try {
                    desktop = Desktop.getDesktop();
                } catch (Exception e) {
                    messageWindow.severe("Error optaining desktop",Color.red);
                    return;
                    
                }
                if (! desktop.isSupported(Desktop.Action.BROWSE)) {
                    messageWindow.severe("Desktop Browser not supported on this system",Color.red);
                    return;
                }
                
                JFileChooser jfc = new JFileChooser(lastDirXMLSetupFile);
                int option = jfc.showOpenDialog(jFrame);
                if (option != JFileChooser.APPROVE_OPTION) {
                    return;  
                }
                java.io.File file = jfc.getSelectedFile();
                // Remembering the folder also changes where later setup files resolve their ramp
                // and measurement files.
                lastDirXMLSetupFile= file.getParentFile();
                URL url = null;
                try {
                    url =  file.toURI().toURL();
                } catch (Exception e) {
                    messageWindow.severe("File location error",Color.red);
                    return;
                }
                if (url == null) {
                    messageWindow.severe("no file selected",Color.red);
                    return;  
                }
                try {
                    // The browser receives a file URI built from the chosen file.
                    desktop.browse(url.toURI());
                } catch (Exception e) {
                    messageWindow.severe("browser launch failure",Color.red);
                }
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemUserInternal) {
                JFileChooser jfc = new JFileChooser(lastDirXMLSetupFile);
                int option = jfc.showOpenDialog(jFrame);
                if (option != JFileChooser.APPROVE_OPTION) {
                    return;  
                }
                java.io.File file = jfc.getSelectedFile();
                lastDirXMLSetupFile = file.getParentFile();
                BufferedReader fin = null;
                try {
                    fin = Files.newBufferedReader(file.toPath(), charSet);
                } catch (IOException e){
                    messageWindow.severe("Read Error " + e.getMessage(),Color.red);
                    return;
                }
                // The chosen file is shown in a read-only window titled with its name.
                new DisplayXMLFileFrame (fin,true,file.getName());
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest1) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest1.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"scheduleTest1.xml");
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest2) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest2.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"scheduleTest2.xml");
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest3) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest3.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"scheduleTest3.xml");
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest4) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest4.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"scheduleTest4.xml");
            
             } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest5) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest5.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"scheduleTest5.xml");
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest6) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest6.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"scheduleTest6.xml");  
           
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest3RampFile) {
              
                InputStream inputStream;
                // The ramp file entries display bundled XML resources named rampFile3 to
                // rampFile6.
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("rampFile3.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"rampFile3.xml");
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest4RampFile) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("rampFile4.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"rampFile4.xml");
                
             } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest5RampFile) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("rampFile5.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"rampFile5.xml");
                 
             } else if (actionEvent.getSource() ==  displaySetupFileMenuItemTest6RampFile) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("rampFile6.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                new DisplayXMLFileFrame (br,true,"rampFile6.xml");
                    
            }else if (actionEvent.getSource() ==  displaySetupFileMenuItemCopyTest1) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest1.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                // Copies the bundled test schedule to a file the user names.
                copyFile(br,"scheduleTest1.xml");
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemCopyTest2) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest2.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                copyFile(br,"scheduleTest2.xml");
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemCopyTest3) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest3.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                copyFile(br,"scheduleTest3.xml");
 
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemCopyTest4) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest4.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                copyFile(br,"scheduleTest4.xml");
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemCopyTest3) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest3.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                copyFile(br,"scheduleTest3.xml");
 
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemCopyTest4) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest4.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                copyFile(br,"scheduleTest4.xml");
                
           } else if (actionEvent.getSource() ==  displaySetupFileMenuItemCopyTest5) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest5.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                copyFile(br,"scheduleTest5.xml");
                
            } else if (actionEvent.getSource() ==  displaySetupFileMenuItemCopyTest6) {
              
                InputStream inputStream;
                if  (( inputStream = PXIEDeviceScanScheduler.class.getResourceAsStream("scheduleTest6.xml")) == null){
                    messageWindow.severe("File not located",Color.red);
                    return;
                }
                 
                InputStreamReader isr = new java.io.InputStreamReader(inputStream,  charSet);
                BufferedReader br = new BufferedReader(isr);
                 
                copyFile(br,"scheduleTest6.xml");
                               
            }          
        }
        
        
        /**
         * Copies br line by line into a new file picked in a save dialog, ending each line with a
         * newline; it refuses directories and existing files and closes br on every path out.
         */
        void copyFile (BufferedReader br,String suggestedName) {
            
            JFileChooser jfc = new JFileChooser(lastDir);
            jfc.setSelectedFile(new java.io.File(lastDir,suggestedName));
            int option = jfc.showSaveDialog(jFrame);
            if (option != JFileChooser.APPROVE_OPTION) {
                if (messageWindow != null) messageWindow.info("Nothing Saved",darkGreen);
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ioe) {}
                }
                return;
            } 
             
            java.io.File file = jfc.getSelectedFile();
            if (file.isDirectory()) {
                if (messageWindow != null) messageWindow.info("No File Selected",Color.red);
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ioe) {}
                }
                return;
            }
            if (file.isFile()) {
                if (messageWindow != null) messageWindow.info("File already exists",Color.red);
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ioe) {}
                }
                return;
            }
                
            // Only the folder is remembered; the CSV file name in fileName is left alone.
            lastDir = file.getParentFile();
                
            FileWriter fw = null;
            try {
                fw = new FileWriter(file);
            } catch (IOException ioe1) {
                String message = "File Open error ";
                if (messageWindow != null) messageWindow.severe(message,Color.red);
                message = "   " + ioe1.getMessage();
                if (messageWindow != null) messageWindow.severe(message,Color.red);
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ioe) {}
                }
                return;
            }
                 
             
            String line;
            while (true) {
                try {
                    line = br.readLine();
                } catch  (IOException ioe2) {
                    messageWindow.severe("Read Error " + ioe2.getMessage(),Color.red);
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException ioe) {}
                    }
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException ioe) {}
                    }
                    return;   
                }
                if (line == null) {
                    break;
                }
                    
                try {
                    fw.write(line + "\n");
                } catch (IOException ioe1) {
                        String message = "File Write error ";
                    if (messageWindow != null) messageWindow.severe(message,Color.red);
                    message = "   " + ioe1.getMessage();
                    if (messageWindow != null) messageWindow.severe(message,Color.red);
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (IOException ioe) {}
                    }
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException ioe) {}
                    }
                    return;
                }
            }
          
            if (br != null) {
                try {
                    br.close();
                    br = null;
                } catch (IOException ioe) {}
            }
              
            if (fw != null) {
                try {
                    fw.close();
                    fw = null;
                } catch (IOException ioe) {}
            }
            
        }
        

    }
    
    
    /**
     * Combo box of clock events 00 to ff, optionally followed by Periodic, keeping a map from item
     * text back to event number.
     */
    public class ClockEventJComboBox extends JComboBox {
        private static final long serialVersionUID = 1L;
        /**
         * Number of the Periodic item, one past the last clock event.
         */
        public int PERIODIC_ITEM_NUMBER = 0x100;
        private Hashtable<String, Integer> items;

        private boolean displayPeriodic;
        private boolean includeEventName;
        private boolean includeEventDescription;
         
        public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription) {
            super();

            this.displayPeriodic = displayPeriodic;
            this.includeEventName = includeEventName;
            this.includeEventDescription = includeEventDescription;

            // 257 items with Periodic at index 256, otherwise 256 items.
            int N = (this.displayPeriodic ? 257 : 256);

            items = new Hashtable<String, Integer>(N);
            // Items are added in number order, so an item's index equals its event number.
            for (int i = 0; i < N; i++) {
                String item = itemString(i);
                addItem(item);
                items.put(item, i);
            }
            if (this.displayPeriodic) {
                setSelectedIndex(256);
            } else {
                setSelectedIndex(0);
            }
        }

        /**
         * Two-digit lowercase hex for 0x00 to 0xFF, e.g. 10 gives "0a", optionally followed by the
         * event name and description; any other number gives "Periodic".
         */
        public String itemString(int i) {
            if ((i < 0) || (i > 0xFF)) return "Periodic";

            String s = Integer.toHexString(i);
            if (i < 0x10) s = "0" + s;

            if (includeEventName) {
                s += "   " + ClockEvent.clockEventNumberToName(i);
            }
            if (includeEventDescription) {
                s += "   " + ClockEvent.clockEventNumberToDescription(i);
            }

            return s;
        }

        /**
         * Returns -1 for text that is not one of the items.
         */
        public int eventFromItem(String s) {
            Integer value = items.get(s);
            if (value == null) {
                return -1;
            }
            return value.intValue();
        }
         
        /**
         * Event name for an item, or an empty string for Periodic and unknown text.
         */
        public String eventStringFromItem(String s) {
            int event = eventFromItem(s);
            if ((event < 0) || (event > 255)) return "";

            return ClockEvent.clockEventNumberToName(event);
        }

        /**
         * Event description for an item, with the same empty-string rule.
         */
        public String eventDescriptionFromItem(String s) {
            int event = eventFromItem(s);
            if ((event < 0) || (event > 255)) return "";

            return ClockEvent.clockEventNumberToDescription(event);
        }
    }
    
    /**
     * Receives each reading as a request string with a timed value and stores it in hashReadings
     * under the device name found before the first '@'.
     */
    class DMQDeviceReadingCallback extends TimedNumberCallback {

    /**
     * Cleared by the first error of any kind; while it is still set, an error with facility 72 and
     * number 1 is not reported.
     */
    boolean first = true;

    @Override
    public void dataChanged(String data, TimedNumber value) {
        if (data == null) {
            return; 
        }
        double deviceValue = 0;
        String device;
        
        // Data without '@' cannot be matched to a device, so it is reported and dropped.
        int index = data.indexOf(nameParseSeparator);
        if (index < 0) {
            messageWindow.severe("Bad Data Request on position callback",Color.red);
            messageWindow.severe("    " + data,Color.red);
            return;   
        }
        String name = data.substring(0,index);
       
        device = name.trim();
    
        // Errors are stored as a point with value 0 and the combined error code, so the displays
        // show "Error".
        if (value instanceof TimedError) {   
            TimedError error = (TimedError) value;
            int errInt = error.getErrorNumber();
            int facInt = error.getFacilityCode() ;
                
            if ((!first) || (facInt != 72) || (errInt != 1)) {
                messageWindow.severe("Error on Reading " + name + "  " + facInt + " " + errInt,Color.red);
                messageWindow.severe("       " + error.getMessage(),Color.red);
            }
            first = false;
            deviceValue = 0;
            int errorCode = AcnetError.facilityErrorToErrorCode(facInt, errInt);
            long tnTime;
            tnTime = value.getTime();
            synchronized(hashReadings) {
                DAQDataPoint dataPoint;
                long count;
                dataPoint = hashReadings.get(device);
                if (dataPoint == null) {
                    count = 0;
                } else {
                    count = dataPoint.count;
                    // The count numbers the updates for this device; at Long.MAX_VALUE it
                    // restarts, so the next stored count is 1.
                    if (count == Long.MAX_VALUE) count = 0;
                }
                count++;
                hashReadings.remove(device);
                hashReadings.put(device,new DAQDataPoint(errorCode,deviceValue,tnTime,count));
            }
        } else {   
            // successful data
            if (value == null) {
                // A null value on the success path is reported and nothing is stored.
                messageWindow.severe("bad data returned for device " + device,Color.red);
                System.out.println("bad data for request " + data);
                return;
            }
            deviceValue = value.doubleValue();
            long tnTime = value.getTime();
            int errorType = 0;
            synchronized(hashReadings) {
                DAQDataPoint dataPoint;
                long count;
                dataPoint = hashReadings.get(device);
                if (dataPoint == null) {
                    count = 0;
                } else {
                    count = dataPoint.count;
                    if (count == Long.MAX_VALUE) count = 0;
                }
                count++;
                hashReadings.remove(device);
                hashReadings.put(device,new DAQDataPoint(errorType,deviceValue,tnTime,count));
            }
        }
    }
    }
    
     /**
      * Label that pads text shorter than size with figure spaces (U+2007) so short values take the
      * same width; longer text is shown unchanged.
      */
     class JLabelFixedSize extends JLabel {
        private static final long serialVersionUID = 1L;
        StringBuffer  sb;
        int size;
      
        JLabelFixedSize(int size) {
            super();
            sb = new StringBuffer(size);
            this.size = size;
        }
        
        @Override
        public void setText(String str) {
            // If setText runs before sb is assigned, for example from the superclass constructor,
            // the text passes straight through.
            if (sb == null) {
                super.setText(str);
                return;
            }
            if (str.length() > size) {
                super.setText(str);
                return;
            }
            // Example with size 8: "1.5" fills positions 0 to 2 and five figure spaces fill 3 to
            // 7, giving 8 characters.
            sb.replace(0,str.length(),str);
            for (int i = str.length();i < size ;i++) {
               sb.replace(i,i + 1,"\u2007");
            }
            super.setText(sb.toString());
        }
         
    }
        
               
    /**
     * Read-only window listing every line of the given reader; the constructor reads and closes
     * the reader before showing the window.
     */
    public class DisplayXMLFileFrame extends JFrame {
               
        JTextArea textArea;
        BufferedReader fin;
        JScrollPane scrollPane;
               
        DisplayXMLFileFrame (BufferedReader inputFile,boolean fixedWidthFont,String title)  { 
            fin = inputFile;
                   
            this.setPreferredSize(new Dimension(1200,700));
                   
            textArea = new JTextArea(30,100);
            scrollPane = new JScrollPane(textArea);
            textArea.setEditable(false);
            if (fixedWidthFont) {
                // A monospaced font keeps XML indentation aligned.
                textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
            }
                   
            getContentPane().add(scrollPane);
            fillArea();
            setTitle(title);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            setVisible(true);
            // Puts the caret at the start of the text.
            textArea.select(0,0);
           
        }
         
        void fillArea() {
            String line = null;
            while (true) {
                try {
                    line = fin.readLine();
                    if (line == null) {
                        break;
                    }
                } catch (IOException ioe) {
                    messageWindow.severe("Read Error " +
                        ioe.getMessage(),Color.red);
                    try {
                        fin.close();
                    } catch (IOException ioe1) {}
                    return;
                }
                textArea.append(line);
                textArea.append("\n");
                    
            }
            try {
                fin.close();
            } catch (IOException ioe1) {}
        }    
    }   

    
    /**
     * Handles Start, Stop and Resume, driving the scan and setting which buttons are enabled.
     */
    class ScanButtonListener implements ActionListener {
        @Override
        public void actionPerformed  (ActionEvent actionEvent) {
            if (actionEvent.getSource() ==  startButton) {
                if (doScanActive  != null) {
                    if (doScanActive.getScanning()) {
                        // Starting again stops any running scan first; the new DoScan receives the
                        // current schedule, tick counter, setting job and shared readings.
                        doScanActive.stop(true);
                    }
                }
                
                doScanActive  = new DoScan(timeBase,numRepeat,timingCounter,
                   setDevices, setDevicesRead,
                   measurementDevices,plotDevices,ramp,toleranceDevices,hashSetLimits,monitorDevices,
                   settingJob,numMeasurementAverage,numEventsToWait,numEventsToWaitInitial,
                   showPoints,connectPoints,pointSize,lineWidth,grid,
                   restoreInitialCompletion, restoreInitialStop,scanCommunication,hashReadings);
                
                
                // A scan that fails to initialise stays in doScanActive, but only Start is enabled
                // afterwards.
                if (!doScanActive.getInitializedOK()) {
                    startButton.setEnabled(true);
                    resumeButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    return;
                }
                
                doScanActive.start();
                
                
                startButton.setEnabled(false);
                resumeButton.setEnabled(false);
                stopButton.setEnabled(true);
            } else  if (actionEvent.getSource() ==  stopButton) {
                if (doScanActive  == null) {
                    startButton.setEnabled(true);
                    resumeButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    return;
                }
                 
                if (!doScanActive.getInitializedOK()) {
                    startButton.setEnabled(true);
                    resumeButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    return;
                }
                // stop receives true only when the scan is running.
                if (doScanActive.getScanning()) { 
                    doScanActive.stop(true);
                } else {
                    doScanActive.stop(false);
                }
                
                startButton.setEnabled(true);
                // Resume is offered only if the stopped scan had started.
                if (doScanActive.getStarted()) {
                    resumeButton.setEnabled(true);
                } else {
                    resumeButton.setEnabled(false);
                }
                stopButton.setEnabled(false);
            } else if (actionEvent.getSource() ==  resumeButton) { 
                if (doScanActive  == null) {
                    startButton.setEnabled(true);
                    resumeButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    return;
                }
                if (!doScanActive.getInitializedOK()) {
                    startButton.setEnabled(true);
                    resumeButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    return;
                }

                // Resume continues the existing scan object instead of creating a new one.
                doScanActive.resume();
                startButton.setEnabled(false);
                resumeButton.setEnabled(false);
                stopButton.setEnabled(true);
    
            }
        }
    }
}
