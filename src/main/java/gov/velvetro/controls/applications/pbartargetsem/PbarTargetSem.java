package gov.velvetro.controls.applications.pbartargetsem;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.clients.tor910.Tor910;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main frame. In live mode, each cycle reads the target sem wire buffer, trims it around its peak,
 * and derives area, sigma and mean per plane. It then shows them, writes them back as settings and
 * logs them. In lumberjack mode it retrieves and animates logged data instead.
 */
public final class PbarTargetSem extends JControlsFrame implements ReadingCallback, SettingCompleteCallback, ActionListener, ChangeListener, RawDataDispositionInterface, AcnetErrorCallback {
    
/**
 *  PbarTargetSem is a program to display data from the pbar target sem
 *  hardware
 */

//  Methods defined in this class:
//
//
//  PbarTargetSem()
//      constructor
//
//  initDAQJobs()
//      method to create new data aquisition jobs
//
//  startDAQJobs()
//      method to start data aquisition jobs
//
//  stopDAQJobs()
//      method to stop data aquisition jobs
//
//  initializeProgram()
//      method to build the user interface and start the program
//
//  setupMenuActions()
//      method to handle menu choices
//
//  initRawPbarTargetSemReadingDAQJob1()
//      method to initialize a Pbar target sem reading data acquisition job
//      one and one-half seconds after clock event 128
//
//  setUpDevicesSettingJob()
//      method to initialize a setting data acquisition job for the Pbar target 
//      sem devices
//
//  setUpHorizontalArraySettingJob()
//      method to initialize a setting data acquisition job for the Pbar target 
//      sem horizontal waveform array devices
//
//  setUpVerticalArraySettingJob()
//      method to initialize a setting data acquisition job for the Pbar target 
//      sem vertical waveform array devices
//
//  doSettings()
//      method to send the setting for the pbar target sem devices
//
//  doHorizontalArraySettings()
//      method to send the setting for the Pbar target sem horizontal waveform
//      array
//
//  doVerticalArraySettings()
//      method to send the setting for the Pbar target sem vertical waveform
//      array
//
//  settingComplete()
//      method to handle callbacks from client job object
//
//  displayTextData()
//      method to display data numerically in the text fields
//
//  displayWireData()
//      method to display data graphically using the plot objects
//
//  main()
//      method to start program, via instantiation of this class in the main method
//
//  doCalculations
//      method to calculate statistics from sem wire data
//
//  reading()
//      method to handle callbacks from client job object
//
//  RawDataUpdate()
//      method to handle callbacks from client job object
//
//  UpdateLoggedTargetSemData
//      class to write data values to datalogger node
//
//  setMenus()
//      method to change menu items depending on plot chosen
//
//  setPlotYScaleValues()
//      method to get the y-axis scale values from the user
//
//  setupStatsDataLoggerJob()
//      method to initialize a data aquisition jobs for client logger
//
//  getLoggedSemData()
//      method to get logged Pbar target data
//
//  RetrieveLoggedDataTimer
//      class to instantiate timer object
//
//  updateSliderPosition()
//      method to change position of time slider when animating data display
//
//  actionPerformed
//      method to process button events
//
//  stateChanged
//      method to process slider events while animating data
//
//  displaySomeStatus
//      method used to set text value of the bottom banner status area
//
//  publishMessage
//      method used to publish a statement to the message viewer
//
//  postErrorMessage
//      method used for posting a pop-up error window
//
//  timeStamper
//      method used to find the current date and time
//
//  setClassBugs
//      method used to set the classBugs flag
//
//  acnetError
//      method to handle callbacks from client job object
//
//  getPlotType
//      method used to recall the plot type chosen (standard, mountain range or
//		mountain range 3D)


	private static final long serialVersionUID = 1L;
	
	//   declarations

    private static boolean classBugs = false;              // used to print status info     

    /**
     * Together with liveData, this selects what Pause/Restart does: stop and rebuild the jobs in
     * live mode, or hold and resume the animation in lumberjack mode.
     */
    private boolean paused = false;                        // used to keep track of pause button clicked state 

    private boolean liveData = true;                       // used to keep track of type of data being displayed

    /**
     * setMenus compares against 2, 3 and 4 directly, so these three values must not change.
     */
    public final int STANDARD = 2;                        // used to keep track of standard plot display mode

    public final int MOUNTAIN = 3;                        // used to keep track of mountain plot display mode

    public final int MOUNTAIN_3D = 4;                     // used to keep track of mountain 3D plot display mode

    /**
     * Only DATA_VIEW leads to calculation, display and logging in RawDataUpdate.
     */
    public final int DATA_VIEW = 5;                       // used to keep track of live wire data view display state

    public final int BACKGROUND_VIEW = 6;                 // used to keep track of live wire background data view display state

    public final int DATA_MINUS_BACKGROUND_VIEW = 7;      // used to keep track of live wire minus background data view display state
                        
    /**
     * Every wire array and loop is sized by this. The 15.0 mean offset and the byte bases 18 and
     * 114 in RawDataUpdate are literals and do not change with it.
     */
    public static final int WIRE_COUNT = 30;               // Pbar target sem has 30 wires

    public PbarTargetSemHorizontalStandardPlot pbarTargetSemHorizontalStandardPlot = null;			// object to display pbar target sem data as a bar chart

    public PbarTargetSemHorizontalMountainPlot pbarTargetSemHorizontalMountainPlot = null;          // object to display pbar target sem data as a mountain range plot

    public PbarTargetSemHorizontalMountain3DPlot pbarTargetSemHorizontalMountain3DPlot = null;      // object to display pbar target sem data as a 3D mountain range plot
                                
    public PbarTargetSemVerticalStandardPlot pbarTargetSemVerticalStandardPlot = null;              // object to display pbar target sem data as a bar chart

    public PbarTargetSemVerticalMountainPlot pbarTargetSemVerticalMountainPlot = null;				// object to display pbar target sem data as a mountain range plot

    public PbarTargetSemVerticalMountain3DPlot pbarTargetSemVerticalMountain3DPlot = null;          // object to display pbar target sem data as a 3D mountain range plot

    private JPanel topPanel = null;             // panel for holding plot panels and stats panels
                                
    private JPanel middlePanel0 = null;         // panel for holding blank and dummy panels
                                    
    private JPanel middlePanel1 = null;         // panel for holding button and static text panels

    private JPanel middlePanel2 = null;         // panel for holding dynamic text and animation panels

    private JPanel bottomPanel = null;          // panel for controlling layout at the bottom of the window

    private JPanel buttonPanel = null;          // panel for holding buttons

    private JPanel sliderPanel = null;          // panel for holding the time slider

    private JPanel labelPanel = null;           // panel for holding the logged data buttons and animation delay

    private JPanel blankPanel0 = null;          // panel for controlling layout

    private JPanel blankPanel1 = null;          // panel for controlling layout

    private JPanel blankPanel2 = null;          // panel for controlling layout

    private JPanel blankPanel3 = null;          // panel for controlling layout
    
    private JPanel horizontalData = null;      // panel for holding text data from console

    private JPanel verticalData = null;        // panel for holding text data from console

    private JPanel horizontalAreaPanel = null;         // panel for holding text based area data from console

    private JPanel horizontalSigmaPanel = null;       // panel for holding text based sigma data from console

    private JPanel horizontalMeanPanel = null;        // panel for holding text based mean data from console

    private JPanel horizontalSemLocationPanel = null;       // panel for holding text based location data from console

    private JPanel verticalAreaPanel = null;			// panel for holding text based area data from console

    private JPanel verticalSigmaPanel = null;           // panel for holding text based sigma data from console

    private JPanel verticalMeanPanel = null;			// panel for holding text based mean data from console

    private JPanel verticalSemLocationPanel = null;     // panel for holding text based location data from console

    public JTextField horizontalAreaTextField = null;			// text field designed to show the horizontal sem area

    public JTextField horizontalSigmaTextField = null;          // text field designed to show the horizontal sem sigma

    public JTextField horizontalMeanTextField = null;			// text field designed to show the horizontal sem mean

    public JTextField horizontalSemLocationTextField = null;    // text field designed to show the horizontal sem location data

    public JTextField verticalAreaTextField = null;			// text field designed to show the vertical sem area

    public JTextField verticalSigmaTextField = null;           // text field designed to show the vertical sem sigma

    public JTextField verticalMeanTextField = null;			// text field designed to show the vertical sem mean

    public JTextField verticalSemLocationTextField = null;    // text field designed to show the vertical sem location data

    public JTextField dataDelayTextField = null;       // text field designed to show the animation delay (in milliSeconds)

    public JTextField d_tsmwdwTextField = null;			// text field designed to show the value for D:TSMWDW

    public JTextField d_tsmthrTextField = null;				// text field designed to show the value for D:TSMTHR
                        
    private JLabel horizontalAreaLabel1 = null;		// Swing label class for displaying horizontal area

    private JLabel horizontalAreaLabel2 = null;		// Swing label class for displaying horizontal area units

    private JLabel horizontalSigmaLabel1 = null;          // Swing label class for displaying sigma identifier
                            
    private JLabel horizontalSigmaLabel2 = null;          // Swing label class for displaying horizontal sigma units

    private JLabel horizontalMeanLabel1 = null;      // Swing label class for displaying horizontal mean identifier
                            
    private JLabel horizontalMeanLabel2 = null;      // Swing label class for displaying horizontal mean units

    private JLabel horizontalSemLocationLabel1 = null;      // Swing label class for displaying horizontal location identifier
                            
    private JLabel horizontalSemLocationLabel2 = null;      // Swing label class for displaying horizontal location units

    private JLabel verticalAreaLabel1 = null;		// Swing label class for displaying vertical area

    private JLabel verticalAreaLabel2 = null;		// Swing label class for displaying vertical area units

    private JLabel verticalSigmaLabel1 = null;          // Swing label class for displaying sigma identifier
                            
    private JLabel verticalSigmaLabel2 = null;          // Swing label class for displaying vertical sigma units

    private JLabel verticalMeanLabel2 = null;      // Swing label class for displaying vertical mean units
                            
    private JLabel verticalMeanLabel1 = null;      // Swing label class for displaying vertical mean identifier

    private JLabel verticalSemLocationLabel2 = null;      // Swing label class for displaying vertical location units
                            
    private JLabel verticalSemLocationLabel1 = null;      // Swing label class for displaying vertical location identifier

    private JLabel startTimeLabel = null;      // Swing label class for labelling the start time

    private JLabel stopTimeLabel = null;      // Swing label class for labelling the stop time

    private JLabel animationDelayLabel = null;      // Swing label class for displaying animation delay value (in milliSeconds)

    private JLabel animationTimeUnits = null;      // Swing label class for displaying animation time units

    private JLabel d_tsmwdwLabel = null;			// Swing label class for displaying D:TSMWDW data acquisition window

    private JLabel d_tsmthrLabel = null;			// Swing label class for displaying D:TSMTHR threshold
                        
    private JButton lumberjackButton = null;				// Swing button for reviewing lumberjack data

    private JButton pauseButton = null;          // Swing button for pausing data acquisition
                            
    private JButton timeNowButton = null;      // Swing button for loading current system time into the end time text field

    public static JButton animateButton = null;      // Swing button for animating time series created from the slider positions

    public static JButton getDataButton = null;      // Swing button for retrieving data from the datalogger memory

    public static JSlider timeSlider = null;          // Swing slider for selecting the logged data set to display

    private boolean updatingSlider = false;           // set while updateSliderPosition moves the slider

    /**
     * "00.00" keeps two decimals and at least two integer digits, so 3.14159 formats as "03.14".
     */
    private DecimalFormat nf = new DecimalFormat("00.00", new DecimalFormatSymbols(Locale.ROOT));		// Java class for setting text formatting of numerical data

    private DecimalFormat sigmaf = new DecimalFormat("00.00", new DecimalFormatSymbols(Locale.ROOT));          // Java class for setting text formatting of numerical data

    private double[] pbarTargetSemHorizValues = new double[PbarTargetSem.WIRE_COUNT];               // array in which to put wire values

    private double[] pbarTargetSemVertValues = new double[PbarTargetSem.WIRE_COUNT];					// array in which to put wire values

    /**
     * Static and all zeros at start, so subtraction before any capture takes nothing off. They
     * persist across Run, Stop and mode changes.
     */
    private static double[] pbarTargetSemHorizBackgroundNoiseValues = new double[PbarTargetSem.WIRE_COUNT];         // array in which to put background wire values

    private static double[] pbarTargetSemVertBackgroundNoiseValues = new double[PbarTargetSem.WIRE_COUNT
    ];         // array in which to put background wire values

    private AcceleratorDevicesItem item1 = null;			// data aquisition item object

    private AcceleratorDevicesItem item2 = null;			// data aquisition item object
                            
    private static ControlsWidget statusbar = null;       // object that allows errors/status to be 
                                    // written to the status bar at the bottom of this application

    private JMenuBar menuBar = null;         // object representing the main menu bar for the PBar target sem application

    private static ControlsWidget toolbar = null;          // object representing the toolbar of the PBar target sem application

    public static PbarTargetSem pbarTargetSem = null;	// self instantiation of this class

    public static JColorChooser colorChooser= null;     // java class for getting bar plot color from user

    private SimpleDateFormat startTimeFormat = null;          // Java class for formatting the start time text field

    private JFormattedTextField startTimeTextField = null;          // Swing formatted text field object for getting start time from user and for display of start time

    private SimpleDateFormat stopTimeFormat = null;          // Java class for formatting the stop time text field

    private JFormattedTextField stopTimeTextField = null;          // Swing formatted text field object for getting stop time from user and for display of stop time

    private Date startTime = new Date();       // Java class for time setting and display

    private Date stopTime = new Date();       // Java class for time setting and display

    private PbarTargetSemLoggedData pbarTargetSemLoggedData = null;      // data storage array object

    private PbarTargetSemRetrieveLoggedData pbarTargetSemRetrieveLoggedData = null;      // retrieve data form datalogger object

    private PbarTargetSemDisplayLoggedData pbarTargetSemDisplayLoggedData = null;          // logged data animation object

    private PbarTargetSemDisplayLoggedDataSlider pbarTargetSemDisplayLoggedDataSlider = null;          // logged data animation object for slider

    private long animationDisplayDelay = 0;        // value of delay_time read from the text field

    private int animationLoopIndex = 0;            // value of animation loop counter

    private int plotType = STANDARD;            // default start plotType (standard bar chart)

    private int displayType = DATA_VIEW;            // default start displayType

    /**
     * Start count of data sets for the mountain plots. The dialog accepts 1 to 100.
     */
    private int visableDataSetsValue = 80;            // used in conjunction with the mountain range plot object 

    /**
     * Set by getDataButton and cleared by the timer task after each run.
     */
    private boolean getLoggedSemData = false;           // flag used for timer (sort of a timer next door to the timer object)

    private Timer retrieveLoggedDataTimer = null;      // timer object for retrieving data

    private GenericRMITransferValueScalable pdb = null;

 //Array offsets for the device value arrays

    private final int D_TSMHA = 0;                 // used as pbarTargetSemDeviceValues array offset for D:TSMHA

    /**
     * Offsets 0 to 5 must keep the order of pbarTargetSemSettingDeviceNames and
     * pbarTargetSemLoggedDeviceNames.
     */
    private final int D_TSMVA = 1;                 // used as pbarTargetSemDeviceValues array offset for D:TSMVA

    private final int D_TSMHS = 2;                 // used as pbarTargetSemDeviceValues array offset for D:TSMHS

    private final int D_TSMVS = 3;                 // used as pbarTargetSemDeviceValues array offset for D:TSMVS

    public static final int D_TSMHM = 4 ;                 // used as pbarTargetSemDeviceValues array offset for D:TSMHM

    public static final int D_TSMVM = 5;                 // used as pbarTargetSemDeviceValues array offset for D:TSMVM

    /**
     * These index both pbarTargetSemLocationValues and pbarTargetSemLocationLoggedDeviceNames.
     */
    private final int D_TRSMX = 0;                 // used as pbarTargetSemLocationValues array offset for D:TRSMX

    private final int D_TRSMY = 1;                 // used as pbarTargetSemLocationValues array offset for D:TRSMY

    /**
     * These index both pbarTargetSemMiscValues and pbarTargetSemMiscLoggedDeviceNames.
     */
    private final int D_TSMWDW = 0;                // used as pbarTargetSemMiscValues array offset for D:TSMWDW

    private final int D_TSMTHR = 1;                // used as pbarTargetSemMiscValues array offset for D:TSMTHR

    private AcceleratorDevice settingHorizontalArrayDevice = null;             // pbar target sem horizontal array setting device

    private AcceleratorDevice settingVerticalArrayDevice = null;             // pbar target sem vertial array setting device

    private AcceleratorDevicesItem item3 = null;			// data aquisition item object

    private DaqJob settingJob = null;			// data aquisition job object

    private DaqJob settingHorizontalArrayJob = null;			// data aquisition job object

    private DaqJob settingVerticalArrayJob = null;			// data aquisition job object

    private DaqJob rawReadingJob1 = null;		// data aquisition job object

    private DaqJob rawReadingJob2 = null;		// data aquisition job object

    private DaqJob deltaTimeReadingJob = null;			// data aquisition job object

    private DaqJob clientLoggingJob = null;				// data aquisition job object

    private DaqJob eventReadingJob = null;			// data aquisition job object

    /**
     * Static and indexed by the D_TSM* offsets. A slot holds NaN after an all-zero plane and
     * -100.0 once that NaN has been logged.
     */
    public static double pbarTargetSemDeviceValues[] = new double[6];          // total value for all wires (area), total sigma, total mean

    public double[] pbarTargetSemLocationValues = new double[2];       // sem location values (horizontal, vertical)	

    public double[] pbarTargetSemMiscValues = new double[2];       // sem misc values (D:TSMWDW, D:TSMTHR)	

    /**
     * Filled in setUpDevicesSettingJob at the same index as the matching name; doSettings writes
     * through these.
     */
    private AcceleratorDevice[] settingDevice = new AcceleratorDevice[6];      // array to hold devices for setting

    /**
     * Same order as the logged names below, so one offset addresses both lists.
     */
    private final String[] pbarTargetSemSettingDeviceNames = {
            "D_TSMHA","D_TSMVA","D_TSMHS","D_TSMVS","D_TSMHM","D_TSMVM",};		// array to hold pbar target sem setting device names

    private final String[] pbarTargetSemLoggedDeviceNames = {
            "D:TSMHA","D:TSMVA","D:TSMHS","D:TSMVS","D:TSMHM","D:TSMVM",};		// array to hold pbar target sem logged device names

    private final String[] pbarTargetSemLocationLoggedDeviceNames = {
            "D:TRSMX","D:TRSMY"};		// array to hold pbar target sem logged location device names

    private final String[] pbarTargetSemMiscLoggedDeviceNames = {
            "D:TSMWDW","D:TSMTHR"};		// array to hold pbar target sem logged misc device names

    /**
     * Start values used until the event and delta jobs deliver readings: threshold 0.060, window
     * 6.0 wires, D:TSMTRT 0.0500 and M:TR105B 1.0. With these, the gate lets calculations run.
     */
    private double d_tsmthr = 0.060;				// scalled value returned from D:TSMTHR

    private double d_tsmwdw = 06.0;				// scalled value returned from D:TSMWDW

    private double d_tsmtrt = 0.0500;				// scalled value returned from D:TSMTRT

    /**
     * D:TSMTBD and D:TSMBON start at 0.0, so background capture and subtraction stay off until
     * they are read.
     */
    private double d_tsmtbd = 0.0;				// scalled value returned from D:TSMTBD

    private double d_tsmbon = 0.0;				// scalled value returned from D:TSMBON

    private double m_tr105b = 1.0;				// scalled value returned from M:TR105B

    /**
     * Read every 3000 ms by the delta job.
     */
    private final String[] pbarTargetSemDeltaReadingDeviceNames = {
            "D:TSMTRT","D:TSMTBD","D:TSMBON"};	// array to hold pbar target sem delta reading device names

    /**
     * Read on clock event 128 by the event job.
     */
    private final String[] pbarTargetSemEventReadingDeviceNames = {
            "M:TR105B","D:TRSMX","D:TRSMY","D:TSMWDW","D:TSMTHR"};	// array to hold pbar target sem event reading device names

    private ClientLoggingItem loggingItem = null;          // item for client logging          

    private double yScaleMin = 0.0;       // used to keep track of the height of yScale minimum value

    private double yScaleMax = 0.0;       // used to keep track of the height of yScale maximum value
    
/* ****************************************************************** */   

public PbarTargetSem() {

    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem() constructor method called"); }

    //Initialize our program
    initializeProgram();

}  // end constructor

/* ****************************************************************** */  


private void initDAQJobs() {
    
    //publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.initReadingDAQJobs() method called"); 
    // All jobs are built here before startDAQJobs runs, so item1, item2, item3 and loggingItem
    // exist by the time the first wire update reaches doCalculations. Each Run or live Restart
    // calls this again and replaces every job field with a new job.
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.initReadingDAQJobs() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.initReadingDAQJobs() method called"); }

    // Initialize event data acquisition job
    initEventReadingDAQJob();
    
    // Initialize the logger job for EStats
    setupStatsDataLoggerJob();

    // Initialize setting data acquisition job
    setUpDevicesSettingJob(pbarTargetSemSettingDeviceNames,pbarTargetSemDeviceValues);
    
    // Initialize horizontal array setting data acquisition job
    setUpHorizontalArraySettingJob(pbarTargetSemHorizValues); 
    
    // Initialize vertical array setting data acquisition job
    setUpVerticalArraySettingJob(pbarTargetSemVertValues);

    // Initialize delta reading data acquisition job
    initDeltaReadingDAQJob();
        
    // Initialize reading data acquisition job 1
    initRawPbarTargetSemReadingDAQJob1();
    
}  // end initDAQJobs() method

/* ****************************************************************** */ 

public void startDAQJobs() {
    
    // All starts share one try. If one throws, the jobs after it in this list stay unstarted, and
    // the message is printed only when classBugs is set. Called before initDAQJobs, the first
    // start throws NullPointerException into the same catch.
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.startDAQJobs() method called"); }
    
    // Start all of the DAQ jobs required for the Pbar Target Sem data display 
    try { 	
        
        // Start job to receive event data
        eventReadingJob.start();
    
        // Start job to receive delta reading data
        deltaTimeReadingJob.start();
    
        // Start job to receive reading data
        rawReadingJob1.start();
                
        // Start job to receive setting data
        settingJob.start();
        
        // Start job to receive horizontal array setting data
        settingHorizontalArrayJob.start();
        
        // Start job to receive vertical array setting data
        settingVerticalArrayJob.start();
        
        // Start job to receive logging data
        clientLoggingJob.start();
        
     } catch (Exception e) {
         if ( classBugs == true ) {
             System.out.println( e.getMessage() ); }
     }
    
}  // end startDAQJobs() method

/* ****************************************************************** */ 

public void stopDAQJobs() {
    
    // Same single try as startDAQJobs, so a failing stop leaves the later jobs running. Entering
    // lumberjack mode before any Run reaches here with null jobs, and the NullPointerException
    // ends in this catch.
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.stopDAQJobs() method called"); }
    
    // Stop all of the DAQ jobs required for the Pbar Target Sem data display 
    try { 	
        
        // Stop job to receive event data
        eventReadingJob.stop();
        
        // Stop job to receive delta reading data
        deltaTimeReadingJob.stop();
    
        // Stop job to receive reading data
        rawReadingJob1.stop();
                
        // Stop job to receive setting data
        settingJob.stop();
        
        // Stop job to receive horizontal array setting data
        settingHorizontalArrayJob.stop();
        
        // Stop job to receive vertical array setting data
        settingVerticalArrayJob.stop();
        
        // Stop job to send logging data
        clientLoggingJob.stop();
        
     } catch (Exception e) {
         if ( classBugs == true ) {
             System.out.println( e.getMessage() ); }
     }
    
}  // end stopDAQJobs() method

/* ****************************************************************** */ 

private void initializeProgram() {
    
    // statusbar must be fetched before the first displaySomeStatus call, which writes to it
    // without a null check.
    statusbar = getWidget("Status");    
    
    toolbar = getWidget("ToolBar");
    
    //publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.initProgram() method called"); 
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.initProgram() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.initProgram() method called"); }

	setTitle( "Muon Target Sem" );

    topPanel = new JPanel();
    // Filled in add order, with each plot constructor given topPanel. The plot type actions later
    // rely on each plot sitting right after its data panel.
    topPanel.setLayout(new GridLayout(2,2));
    
    // build the data panel for the horizontal views
    horizontalData = new JPanel();
    horizontalData.setLayout(new GridLayout(4,1));
    horizontalAreaPanel = new JPanel();
    horizontalAreaPanel.setLayout(new GridLayout(1,3));
    horizontalAreaPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    horizontalAreaLabel1 = new JLabel(" Horizontal Area ");
    horizontalAreaLabel1.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    horizontalAreaTextField = new JTextField(10);
    horizontalAreaLabel2 = new JLabel(" Intensity");
    horizontalAreaLabel2.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    horizontalAreaPanel.add(horizontalAreaLabel1);
    horizontalAreaPanel.add(horizontalAreaTextField);
    horizontalAreaPanel.add(horizontalAreaLabel2);
    horizontalData.add(horizontalAreaPanel);
    horizontalSigmaPanel = new JPanel();
    horizontalSigmaPanel.setLayout(new GridLayout(1,3));
    horizontalSigmaPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    horizontalSigmaLabel1 = new JLabel("Horizontal Sigma");
    horizontalSigmaLabel1.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 19));
    horizontalSigmaTextField = new JTextField(10);
    horizontalSigmaLabel2 = new JLabel(" mm");
    horizontalSigmaLabel2.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    horizontalSigmaPanel.add(horizontalSigmaLabel1);
    horizontalSigmaPanel.add(horizontalSigmaTextField);
    horizontalSigmaPanel.add(horizontalSigmaLabel2);
    horizontalData.add(horizontalSigmaPanel);
    horizontalMeanPanel = new JPanel();
    horizontalMeanPanel.setLayout(new GridLayout(1,3));
    horizontalMeanPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    horizontalMeanLabel1 = new JLabel(" Horizontal Mean");
    horizontalMeanLabel1.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    horizontalMeanTextField = new JTextField(10);
    horizontalMeanLabel2 = new JLabel(" mm");
    horizontalMeanLabel2.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    horizontalMeanPanel.add(horizontalMeanLabel1);
    horizontalMeanPanel.add(horizontalMeanTextField);
    horizontalMeanPanel.add(horizontalMeanLabel2);
    horizontalData.add(horizontalMeanPanel);
    horizontalSemLocationPanel = new JPanel();
    horizontalSemLocationPanel.setLayout(new GridLayout(1,3));
    horizontalSemLocationPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    horizontalSemLocationLabel1 = new JLabel(" Horiz Sem Loc");
    horizontalSemLocationLabel1.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    horizontalSemLocationTextField = new JTextField(10);
    horizontalSemLocationLabel2 = new JLabel(" Inches");
    horizontalSemLocationLabel2.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    horizontalSemLocationPanel.add(horizontalSemLocationLabel1);
    horizontalSemLocationPanel.add(horizontalSemLocationTextField);
    horizontalSemLocationPanel.add(horizontalSemLocationLabel2);
    horizontalData.add(horizontalSemLocationPanel);
    horizontalData.setPreferredSize( new Dimension(500,270));
    
    // build the data panel for the vertical views
    verticalData = new JPanel();
    verticalData.setLayout(new GridLayout(4,1));
    verticalAreaPanel = new JPanel();
    verticalAreaPanel.setLayout(new GridLayout(1,3));
    verticalAreaPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    verticalAreaLabel1 = new JLabel(" Vertical Area ");
    verticalAreaLabel1.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    verticalAreaTextField = new JTextField(10);
    verticalAreaLabel2 = new JLabel(" Intensity");
    verticalAreaLabel2.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    verticalAreaPanel.add(verticalAreaLabel1);
    verticalAreaPanel.add(verticalAreaTextField);
    verticalAreaPanel.add(verticalAreaLabel2);
    verticalData.add(verticalAreaPanel);
    verticalSigmaPanel = new JPanel();
    verticalSigmaPanel.setLayout(new GridLayout(1,3));
    verticalSigmaPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    verticalSigmaLabel1 = new JLabel(" Vertical Sigma ");
    verticalSigmaLabel1.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    verticalSigmaTextField = new JTextField(10);
    verticalSigmaLabel2 = new JLabel(" mm");
    verticalSigmaLabel2.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    verticalSigmaPanel.add(verticalSigmaLabel1);
    verticalSigmaPanel.add(verticalSigmaTextField);
    verticalSigmaPanel.add(verticalSigmaLabel2);
    verticalData.add(verticalSigmaPanel);
    verticalMeanPanel = new JPanel();
    verticalMeanPanel.setLayout(new GridLayout(1,3));
    verticalMeanPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    verticalMeanLabel1 = new JLabel(" Vertical Mean");
    verticalMeanLabel1.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    verticalMeanTextField = new JTextField(10);
    verticalMeanLabel2 = new JLabel(" mm");
    verticalMeanLabel2.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    verticalMeanPanel.add(verticalMeanLabel1);
    verticalMeanPanel.add(verticalMeanTextField);
    verticalMeanPanel.add(verticalMeanLabel2);
    verticalData.add(verticalMeanPanel);
    verticalSemLocationPanel = new JPanel();
    verticalSemLocationPanel.setLayout(new GridLayout(1,3));
    verticalSemLocationPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    verticalSemLocationLabel1 = new JLabel(" Vert Sem Loc");
    verticalSemLocationLabel1.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    verticalSemLocationTextField = new JTextField(10);
    verticalSemLocationLabel2 = new JLabel(" Inches");
    verticalSemLocationLabel2.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 20));
    verticalSemLocationPanel.add(verticalSemLocationLabel1);
    verticalSemLocationPanel.add(verticalSemLocationTextField);
    verticalSemLocationPanel.add(verticalSemLocationLabel2);
    verticalData.add(verticalSemLocationPanel);
    verticalData.setPreferredSize( new Dimension(500,270));

    //initialize plots and data panels
    topPanel.add(horizontalData);
    pbarTargetSemHorizontalStandardPlot = new PbarTargetSemHorizontalStandardPlot(topPanel); 
    topPanel.add(verticalData);
    pbarTargetSemVerticalStandardPlot = new PbarTargetSemVerticalStandardPlot(topPanel); 
    
    getContentPane().add(topPanel);

    middlePanel0 = new JPanel();
    middlePanel0.setLayout(new GridLayout(1,2));
    blankPanel0 = new JPanel();
    blankPanel0.setPreferredSize( new Dimension(500,40));
    d_tsmwdwLabel = new JLabel("          D:TSMWDW");
    d_tsmwdwTextField = new JTextField(4);
    d_tsmwdwTextField.setBorder(BorderFactory.createLineBorder(Color.black));
    d_tsmwdwTextField.setBackground(Color.white);
    d_tsmwdwTextField.setEditable(false);
    d_tsmthrLabel = new JLabel("          D:TSMTHR");
    d_tsmthrTextField = new JTextField(4);
    d_tsmthrTextField.setBorder(BorderFactory.createLineBorder(Color.black));
    d_tsmthrTextField.setBackground(Color.white);
    d_tsmthrTextField.setEditable(false);
    blankPanel0.add(d_tsmwdwLabel);
    blankPanel0.add(d_tsmwdwTextField);
    blankPanel0.add(d_tsmthrLabel);
    blankPanel0.add(d_tsmthrTextField);
    JPanel dummyPanel1 = new JPanel();
    dummyPanel1.setLayout(new GridLayout(1,2));
    middlePanel0.add(blankPanel0);
    middlePanel0.add(dummyPanel1);
    getContentPane().add(middlePanel0);

    middlePanel1 = new JPanel();
    middlePanel1.setLayout(new GridLayout(1,2));
    blankPanel1 = new JPanel();
    blankPanel2 = new JPanel();
    blankPanel1.setPreferredSize( new Dimension(500,40));
    blankPanel2.setPreferredSize( new Dimension(500,40));
    lumberjackButton = new JButton("View Lumberjack Data");
    lumberjackButton.addActionListener(this);
    pauseButton = new JButton("Pause");
    pauseButton.addActionListener(this);
    blankPanel1.add(lumberjackButton);
    blankPanel1.add(pauseButton);
    startTimeLabel = new JLabel("Start Time                   ");
    stopTimeLabel = new JLabel("                  Stop Time");
    timeNowButton = new JButton("Make End Time Now");
    timeNowButton.addActionListener(this);
    blankPanel2.add(startTimeLabel);
    blankPanel2.add(timeNowButton);
    blankPanel2.add(stopTimeLabel);
    middlePanel1.add(blankPanel1);
    middlePanel1.add(blankPanel2);
    getContentPane().add(middlePanel1);

    middlePanel2 = new JPanel();
    middlePanel2.setLayout(new GridLayout(1,2));
    labelPanel = new JPanel();
    labelPanel.setPreferredSize( new Dimension(500,40));
    getDataButton = new JButton("Get Logged Sem Data");
    getDataButton.addActionListener(this);
    labelPanel.add(getDataButton);
    animateButton = new JButton("Animate");
    animateButton.addActionListener(this);
    labelPanel.add(animateButton);
    animationDelayLabel = new JLabel(" Animation Delay");
    labelPanel.add(animationDelayLabel);
    dataDelayTextField = new JTextField(5);
    dataDelayTextField.setText("1000");
    Font font = dataDelayTextField.getFont();
    int size = font.getSize();
    dataDelayTextField.setFont(new Font("SansSerif", Font.BOLD, size));
    labelPanel.add(dataDelayTextField);
    animationTimeUnits = new JLabel(" milliSeconds");
    labelPanel.add(animationTimeUnits);
    middlePanel2.add(labelPanel);
    buttonPanel = new JPanel();
    buttonPanel.setPreferredSize( new Dimension(500,40));
    sliderPanel = new JPanel();
    sliderPanel.setPreferredSize( new Dimension(500,40));
    timeSlider = new JSlider(0, 100, 0);
    timeSlider.addChangeListener(this);
    stopTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    stopTimeTextField = new JFormattedTextField(stopTimeFormat);
    stopTimeTextField.setValue(new Date());
    stopTimeTextField.setColumns(11);
    stopTimeTextField.setEditable(true);
    stopTimeTextField.setBorder(BorderFactory.createLineBorder(Color.black));
    font = stopTimeTextField.getFont();
    size = font.getSize();
    stopTimeTextField.setFont(new Font("SansSerif", Font.BOLD, size));
    startTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    startTimeTextField = new JFormattedTextField(startTimeFormat);
    startTimeTextField.setValue(new Date(((Date)stopTimeTextField.getValue()).getTime() - 300000));	/* 1000 milliseconds/Second * 60 seconds/minute * 5 minutes */
    startTimeTextField.setColumns(11);
    startTimeTextField.setEditable(true);
    startTimeTextField.setBorder(BorderFactory.createLineBorder(Color.black));
    font = startTimeTextField.getFont();
    size = font.getSize();
    startTimeTextField.setFont(new Font("SansSerif", Font.BOLD, size));
    sliderPanel.add(startTimeTextField);
    sliderPanel.add(timeSlider);
    sliderPanel.add(stopTimeTextField);
    middlePanel2.add(sliderPanel);
    getContentPane().add(middlePanel2);

    bottomPanel = new JPanel();
    bottomPanel.setLayout(new GridLayout(1,2));
    blankPanel3 = new JPanel();
    blankPanel3.setPreferredSize( new Dimension(500,40));
    bottomPanel.add(blankPanel3);
    getContentPane().add(bottomPanel);

    pack();
    // setSize after pack replaces the packed size with a fixed 1050 x 790 window, and resizing is
    // then turned off.
    setSize(new Dimension(1050,790));
    setResizable(false);
    setVisible (true);
    
    displaySomeStatus("Time: " + timeStamper()  + " Program initialization complete" );
    publishMessage("Time: " + timeStamper()  + " Program initialization complete" );
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " Program initialization complete" ); }
    
    menuBar = getJMenuBar();
    
    // Menu 3 starts disabled to match the initial STANDARD plot type, the same state setMenus(2)
    // sets.
    JMenu menu = menuBar.getMenu(3);
    menu.setEnabled(false);
    
    //show the user what to do...
    JOptionPane.showMessageDialog(null, " Use the Green Toolbar \"Run\" Button to begin a data collection session...", " GREETINGS! ", JOptionPane.INFORMATION_MESSAGE);
    
    //set up commands for all menu items    
    setupMenuActions(); 
    
    // Until lumberjack mode is entered, the logged-data controls stay off. The pause button waits
    // until a logged retrieval succeeds.
    pauseButton.setEnabled(false);
    timeNowButton.setEnabled(false);
    animateButton.setEnabled(false);
    getDataButton.setEnabled(false);    
    timeSlider.setEnabled(false);
    startTimeTextField.setEditable(false);
	stopTimeTextField.setEditable(false);
	startTimeTextField.setEnabled(false);
	stopTimeTextField.setEnabled(false);
	dataDelayTextField.setEditable(false);
    dataDelayTextField.setEnabled(false);

    //Start the retrieve logged data timer
    retrieveLoggedDataTimer = new Timer();
    // The task first runs after 1000 ms and then every 2000 ms on the Timer's own thread. It
    // retrieves only when getDataButton has set getLoggedSemData.
    retrieveLoggedDataTimer.schedule(new RetrieveLoggedDataTimer(),1000,2000);   
   
}  // end initializeProgram() method

/* ****************************************************************** */

private void initDeltaReadingDAQJob() {    
    
    //publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.initDeltaReadingDAQJob() method called"); 
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.initDeltaReadingDAQJob() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.initDeltaReadingDAQJob() method called"); }
    
    //first create user...
    DaqUser user = ((DaqUser)ApplicationManager.getDaqUser());
    
    //add devices to an accelerator device item
    AcceleratorDevicesItem deltaTimeReadingItem = new AcceleratorDevicesItem();
    // Reads D:TSMTRT, D:TSMTBD and D:TSMBON every 3000 ms. They drive the gate, background capture
    // and background subtraction in RawDataUpdate.
    for ( int i = 0; i < pbarTargetSemDeltaReadingDeviceNames.length; ++ i ) { 	
        deltaTimeReadingItem.addDevice(new AcceleratorDevice( pbarTargetSemDeltaReadingDeviceNames[i] ));}
    
    //create sources for data coming from and going to the front end
    DataSource from = new AcceleratorSource();
    // This object is the callback target, and reading() matches each value by device name.
    DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
    
    //prepare a daqjob control object
    DaqJobControl control = new DaqJobControl();
    
    //add a time delta event
    DeltaTimeEvent deltaTimeEvent = new DeltaTimeEvent(3000);
    
    //create a daq job: source, disposition, item, event, daqUser, jobControl
    deltaTimeReadingJob = new DaqJob(from, to, deltaTimeReadingItem, deltaTimeEvent, user, control);
    
}  // end initDeltaReadingDAQJob() method

/* ****************************************************************** */

private void initEventReadingDAQJob() {
    
    //publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.initEventReadingDAQJob() method called"); 
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.initEventReadingDAQJob() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.initEventReadingDAQJob() method called"); }
    
    //first create user...
    DaqUser user = ((DaqUser)ApplicationManager.getDaqUser());
   
    //add devices to an accelerator device item
    AcceleratorDevicesItem eventReadingItem = new AcceleratorDevicesItem();
    // Read on clock event 128: M:TR105B for the gate, the two location devices, and the window and
    // threshold used by doCalculations.
    for ( int i = 0; i < pbarTargetSemEventReadingDeviceNames.length; ++ i ) { 	
        eventReadingItem.addDevice(new AcceleratorDevice( pbarTargetSemEventReadingDeviceNames[i] ));}
    
    //create sources for data coming from and going to the front end
    DataSource from = new AcceleratorSource();
    DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
    
    //prepare a daqjob control object
    DaqJobControl control = new DaqJobControl();
    
    //add a clock event
    ClockEvent event = new ClockEvent(128,false);
    
    //create a daq job: source, disposition, item, event, daqUser, jobControl
    eventReadingJob = new DaqJob(from, to, eventReadingItem, event, user, control);
    
}  // end initEventReadingDAQJob() method

/* ****************************************************************** */

private void initRawPbarTargetSemReadingDAQJob1() {	
   
    //publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.initRawPbarTargetSemReadingDAQJob1() method called"); 
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.initRawPbarTargetSemReadingDAQJob1() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.initRawPbarTargetSemReadingDAQJob1() method called"); }

    //first create user...
    DaqUser user = ((DaqUser)ApplicationManager.getDaqUser());
    
        // setup raw target sem data aquisition for D:STSTDS
        Vector<Serializable> deviceVector = new Vector<Serializable>(1); 
        // The wire buffer for both planes arrives as raw bytes through RawDataUpdate, not through
        // reading(). The ClockEvent below delays the read 1500 ms past event 128, the event the
        // event job reads on. So the window, threshold and M:TR105B values from that event are
        // normally in place when the wires arrive.
        AcceleratorDevice device1 = new AcceleratorDevice("D:STSTDS", 12,192,208);
        deviceVector.add(device1);       
        RawDataItem item = new RawDataItem(deviceVector);
        // setDispositionInterface(this) routes this item's buffers to RawDataUpdate.
        item.setDispositionInterface(this);
        

    //create sources for data coming from and going to the front end
    DataSource from = new AcceleratorSource();
    MonitorChangeDisposition to = new MonitorChangeDisposition(false);
    
    //prepare a daqjob control object
    DaqJobControl control = new DaqJobControl();
    
    //add a clock event
    ClockEvent event = new ClockEvent(128,false,1500);
    
    //create a daq job: source, disposition, item, event, daqUser, jobControl
    rawReadingJob1 = new DaqJob(from, to, item, event, user, control);
  
 }	// end initRawPbarTargetSemReadingDAQJob1() method

/* ****************************************************************** */

public void setUpDevicesSettingJob(String[] deviceNamesArray,double[] deviceValues) {
    
    //publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.setUpDevicesSettingJob() method called"); 
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.setUpDevicesSettingJob() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.setUpDevicesSettingJob() method called"); }

	// length and offset are passed as 0 to every scalar setting device.
	int length = 0;
	
	int offset = 0;
	    
    //first create user...
    DaqUser user = ((DaqUser)ApplicationManager.getDaqUser());
    
    //create a daqjob control object with settings enabled (the job below is created without one)
    new DaqJobControl(null,null,null,true);
    
    //create sources for data coming from and going to the front end
    DataSource from = new UserSettingSource();
    AcceleratorDisposition to = new AcceleratorDisposition();
    
    //add devices to an accelerator device item and set their values
    item1 = new AcceleratorDevicesItem();
    
    // deviceValues must be at least as long as deviceNamesArray, and the names must number no more
    // than the six slots of settingDevice. settingDevice[i] keeps the index of its name so
    // doSettings can address it.
    try { for ( int i = 0; i < deviceNamesArray.length; ++ i ) { 
        Double deviceValueAsDouble = new Double(deviceValues[i]);
        settingDevice[i] = new AcceleratorDevice(deviceNamesArray[i],13,length,offset,new SettingHolder(deviceValueAsDouble));
        item1.addDevice(settingDevice[i]); 
        }	
    
    //create a daq job: source, disposition, item, event, daqUser, jobControl
    settingJob = new DaqJob(from, to, item1, new KnobSettingEvent(), user, null);
    
    //enable the setting job
    ((AcceleratorDisposition)settingJob.getDisposition()).enableSettings(true);

    } catch (Exception e) {
        
        // A failure is only printed, and settingJob keeps its previous value, which is null on the
        // first Run.
        e.printStackTrace(); }
    
}  // end setUpDevicesSettingJob() method

/* ****************************************************************** */

public void setUpHorizontalArraySettingJob(double[] deviceValues) {
    
    //publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.setUpHorizontalArraySettingJob() method called"); 
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.setUpHorizontalArraySettingJob() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.setUpHorizontalArraySettingJob() method called"); }

	//create a daqjob control object with settings enabled (the job below is created without one)
    new DaqJobControl(null,null,null,true);
    
    //first create user...
    DaqUser user = ((DaqUser)ApplicationManager.getDaqUser());
    
    //create sources for data coming from and going to the front end
    DataSource from = new UserSettingSource();
    AcceleratorDisposition to = new AcceleratorDisposition();
    
   //add devices to an accelerator device item and set their values
    item2 = new AcceleratorDevicesItem();
    
    try {
        // The whole horizontal wire array is one setting on D:TSMHWA. Later values are passed
        // through doHorizontalArraySettings.
        settingHorizontalArrayDevice = new AcceleratorDevice("D:TSMHWA",13,120,0,new SettingHolder(deviceValues)); 
        item2.addDevice(settingHorizontalArrayDevice); 
    
        //create a daq job: source, disposition, item, event, daqUser, jobControl
        settingHorizontalArrayJob = new DaqJob(from, to, item2, new KnobSettingEvent(), user, null);
        
        //enable the setting job
        ((AcceleratorDisposition)settingHorizontalArrayJob.getDisposition()).enableSettings(true);

    } catch (Exception e) {
        
        e.printStackTrace(); }
    
}  // end setUpHorizontalArraySettingJob() method

/* ****************************************************************** */

public void setUpVerticalArraySettingJob(double[] deviceValues) {
    
    //publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.setUpVerticalArraySettingJob() method called"); 
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.setUpVerticalArraySettingJob() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.setUpVerticalArraySettingJob() method called"); }
    
    //first create user...
    DaqUser user = ((DaqUser)ApplicationManager.getDaqUser());
    
	//create a daqjob control object with settings enabled (the job below is created without one)
    new DaqJobControl(null,null,null,true);
    
    //create sources for data coming from and going to the front end
    DataSource from = new UserSettingSource();
    AcceleratorDisposition to = new AcceleratorDisposition();
    
    //add devices to an accelerator device item and set their values
    item3 = new AcceleratorDevicesItem();
    
    try { 
        // The whole vertical wire array is one setting on D:TSMVWA. Later values are passed
        // through doVerticalArraySettings.
        settingVerticalArrayDevice = new AcceleratorDevice("D:TSMVWA",13,120,0,new SettingHolder(deviceValues));
        item3.addDevice(settingVerticalArrayDevice); 
    
        //create a daq job: source, disposition, item, event, daqUser, jobControl
        settingVerticalArrayJob = new DaqJob(from, to, item3, new KnobSettingEvent(), user, null);
        
        //enable the setting job
        ((AcceleratorDisposition)settingVerticalArrayJob.getDisposition()).enableSettings(true);

    } catch (Exception e) {
        
        e.printStackTrace(); }
    
}  // end setUpVerticalArraySettingJob() method

/* ****************************************************************** */

public void setupStatsDataLoggerJob() {
	
	//publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.setupStatsDataLoggerJob() method called"); 
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.setupStatsDataLoggerJob() method called");
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.setupStatsDataLoggerJob() method called"); }

	//first create user...
	DaqUser user = ((DaqUser)ApplicationManager.getDaqUser());
    
    //create sources for data coming from and going to the front end
    DataSource from = new ClientLoggingSource();
    ClientLoggingDisposition to = null;  
    
	//Create the ClientLoggingItem and set the AcnetErrorCallback
    loggingItem = new ClientLoggingItem(true, this);
        
	//create a data event
	DataEvent event = new DefaultDataEvent();

	//prepare a daqjob control object
    DaqJobControl control = new DaqJobControl();

	// Create the disposition
	try { 
	    // If the disposition cannot be created, to stays null and the job below is still built
	    // with it.
	    to = new ClientLoggingDisposition("EStats");
	} catch ( Exception e ) {
	    e.printStackTrace();
	}
        
    // create DAQJob
    try {
        //publish date and time to screen
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " Starting setupStatsDataLoggerJob job now"); }
        
        // loggingItem is what UpdateLoggedTargetSemData queues into. It is replaced on every Run
        // together with this job.
        clientLoggingJob = new DaqJob(from, to, loggingItem, event, user, control);			
		
    } catch (Exception e) {
        
        e.printStackTrace();
        //publish date and time to screen
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " Unable to start setupStatsDataLoggerJob"); }
    }
    
}  // end setupStatsDataLoggerJob() method

/* ******************************************************************  */

public void doSettings(double[] deviceValues){
   
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.doSettings() method called"); }
    
    // Index i of deviceValues goes to settingDevice[i], so the value order must follow the D_TSM*
    // offsets. An exception stops the loop at that index, and the remaining devices keep their
    // previous values.
    try {
    
        //give the item holding devices the power...
        for ( int i = 0; i < deviceValues.length; ++ i ) { 
        
        	Double deviceValueAsDouble = new Double(deviceValues[i]);
        	settingDevice[i].setting(new SettingHolder(deviceValueAsDouble)); 
        	}
        
	} catch (Exception e) {
            
        e.printStackTrace(); }
    
}  // end doSettings() method 

/* ******************************************************************  */

public void doHorizontalArraySettings(double[] values){
    
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.doHorizontalArraySettings() method called"); }
    
    // Passes the current array object. RawDataUpdate and setDevicesToZero replace the array field,
    // so this call is what brings the new values to the setting device.
    try {
        //give the item holding devices the power...
        settingHorizontalArrayDevice.setting(new SettingHolder(values)); 
        
	} catch (Exception e) {
            
        e.printStackTrace(); }
    
}  // end doHorizontalArraySettings() method 

/* ******************************************************************  */

public void doVerticalArraySettings(double[] values){
    
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.doVerticalArraySettings() method called"); }
    
    // Same as the horizontal case, for the vertical array device.
    try {
        //give the item holding devices the power...
        settingVerticalArrayDevice.setting(new SettingHolder(values)); 
        
	} catch (Exception e) {
            
        e.printStackTrace(); }
    
}  // end doVerticalArraySettings() method 

/* ******************************************************************  */	

@Override
public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext context) {
    
    // Only reports the result. A failed setting is not retried, and the computed values stay as
    // they are.
    if ( error != 0 ) {
        
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " Setting ERROR for ACNET Device: "  + device);
                        
        //Now publish those setting errors for all to see
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " Setting ERROR for ACNET Device: "  + device); 
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " Setting ERROR for ACNET Device: "  + device); } }
    
    if ( error == 0 ) {
        
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " settingComplete() callback for ACNET Device: "  + device);
                        
        //Now publish those settingComplete messages for all to see
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " settingComplete() callback for ACNET Device: "  + device); 
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " settingComplete() callback for ACNET Device: "  + device); } }
    
}  // end settingComplete() method  

/* ****************************************************************** */ 

public void displayTextData() {
    
    // Shows the six results and the two locations. Each field gets the value rounded to two
    // decimals, or the text NaN when the value is NaN.
    boolean status = true;
    
    if ( classBugs == true )
        System.out.println("Time: " + timeStamper()  + " displayTextData()");
    
    status = Double.isNaN(pbarTargetSemDeviceValues[0]);
    
    if ( status == false ) {
        
        if ( classBugs == true )
            System.out.println("Horizontal area = " + nf.format(pbarTargetSemDeviceValues[0]));
        // Format then parse back: 3.14159 gives "03.14" and shows as 3.14, and -0.5 gives "-00.50"
        // and shows as -0.5. The font is set again on every update.
        horizontalAreaTextField.setText(new Double(nf.format(pbarTargetSemDeviceValues[0])).toString());
        horizontalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    if ( status == true ) {
        
        if ( classBugs == true )
            System.out.println("Horizontal area = NaN");
        horizontalAreaTextField.setText("NaN");
        horizontalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
       
    status = Double.isNaN(pbarTargetSemDeviceValues[1]);
    
    if ( status == false ) {       
        
        if ( classBugs == true )
            System.out.println("Vertical area = " + nf.format(pbarTargetSemDeviceValues[1]));
    
        verticalAreaTextField.setText(new Double(nf.format(pbarTargetSemDeviceValues[1])).toString());
        verticalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    if ( status == true ) {
        
        if ( classBugs == true )
            System.out.println("Vertical area = NaN");
        verticalAreaTextField.setText("NaN");
        verticalAreaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    status = Double.isNaN(pbarTargetSemDeviceValues[2]);
    
    if ( status == false ) {
        
        if ( classBugs == true )
            System.out.println("Horizontal sigma = " + sigmaf.format(pbarTargetSemDeviceValues[2]));
    
        horizontalSigmaTextField.setText(new Double(sigmaf.format(pbarTargetSemDeviceValues[2])).toString());
        horizontalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    if ( status == true ) {
        
        if ( classBugs == true )
            System.out.println("Horizontal sigma = NaN");
        horizontalSigmaTextField.setText("NaN");
        horizontalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    status = Double.isNaN(pbarTargetSemDeviceValues[3]);
    
    if ( status == false ) {
        
        if ( classBugs == true )
            System.out.println("Vertical sigma = " + sigmaf.format(pbarTargetSemDeviceValues[3]));
    
        verticalSigmaTextField.setText(new Double(sigmaf.format(pbarTargetSemDeviceValues[3])).toString());
        verticalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    if ( status == true ) {
        
        if ( classBugs == true )
            System.out.println("Vertical sigma = NaN");
        verticalSigmaTextField.setText("NaN");
        verticalSigmaTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    status = Double.isNaN(pbarTargetSemDeviceValues[4]);
    
    if ( status == false ) {
        
        if ( classBugs == true )
            System.out.println("Horizontal mean = " + nf.format(pbarTargetSemDeviceValues[4]));
        horizontalMeanTextField.setText(new Double(nf.format(pbarTargetSemDeviceValues[4])).toString());
        horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    if ( status == true ) {
        
        if ( classBugs == true )
            System.out.println("Horizontal mean = NaN");
        horizontalMeanTextField.setText("NaN");
        horizontalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
        
    status = Double.isNaN(pbarTargetSemDeviceValues[5]);
    
    if ( status == false ) {
          
        if ( classBugs == true )
            System.out.println("Vertical mean = " + nf.format(pbarTargetSemDeviceValues[5]));
    
        verticalMeanTextField.setText(new Double(nf.format(pbarTargetSemDeviceValues[5])).toString());
        verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
        if ( status == true ) {
        
            if ( classBugs == true )
                System.out.println("Vertical mean = NaN");
            verticalMeanTextField.setText("NaN");
            verticalMeanTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
        
    status = Double.isNaN(pbarTargetSemLocationValues[0]);
    
    if ( status == false ) {
        
        if ( classBugs == true )
            System.out.println("Horizontal sem location = " + nf.format(pbarTargetSemLocationValues[0]));
        horizontalSemLocationTextField.setText(new Double(nf.format(pbarTargetSemLocationValues[0])).toString());
        horizontalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    if ( status == true ) {
        
        if ( classBugs == true )
            System.out.println("Horizontal sem location = NaN");
        horizontalSemLocationTextField.setText("NaN");
        horizontalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    status = Double.isNaN(pbarTargetSemLocationValues[1]);
    
    if ( status == false ) {
        
        if ( classBugs == true )
            System.out.println("Vertical sem location = " + nf.format(pbarTargetSemLocationValues[1]));
        verticalSemLocationTextField.setText(new Double(nf.format(pbarTargetSemLocationValues[1])).toString());
        verticalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    if ( status == true ) {
        
        if ( classBugs == true )
            System.out.println("Vertical sem location = NaN");
        verticalSemLocationTextField.setText("NaN");
        verticalSemLocationTextField.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 50)); }
    
    if ( classBugs == true )
        System.out.println();
    
}  // end displayTextData() method

/* ****************************************************************** */ 

public void displayWireData() {
    
    // Sends the wire arrays to the pair of plots for the current plot type. calculateGaussian is
    // called only for the standard plots. The mountain plots add the arrays as a new data set and
    // take the location value.
    System.out.println("Time: " + timeStamper()  + " displayWireData()"); 
    displaySomeStatus("Time: " + timeStamper()  + " displayWireData()"); 
    //create plots depending on chosen plotType
    
	if ( pbarTargetSem.getPlotType() == this.STANDARD ) {
            
            pbarTargetSem.pbarTargetSemHorizontalStandardPlot.setHorizontalSemDataset(pbarTargetSemHorizValues); 
            
            pbarTargetSem.pbarTargetSemHorizontalStandardPlot.calculateGaussian(pbarTargetSemHorizValues);
            
            pbarTargetSem.pbarTargetSemVerticalStandardPlot.setVerticalSemDataset(pbarTargetSemVertValues); 
            
            pbarTargetSem.pbarTargetSemVerticalStandardPlot.calculateGaussian(pbarTargetSemVertValues);
            
    } //end of if statement 

	if( pbarTargetSem.getPlotType() == this.MOUNTAIN ) {
            
        // The mountain plot fields are null until their menu action has run.
        pbarTargetSem.pbarTargetSemHorizontalMountainPlot.addHorizontalSemDataset(pbarTargetSemHorizValues);
        // A failure on the location only skips setSemLocation; the data set was already added.
        try {
            pbarTargetSem.pbarTargetSemHorizontalMountainPlot.setSemLocation(pbarTargetSemLocationValues[0]); }
        catch (Exception e) {
            e.printStackTrace(); }
        
        pbarTargetSem.pbarTargetSemVerticalMountainPlot.addVerticalSemDataset(pbarTargetSemVertValues);
        try {
            pbarTargetSem.pbarTargetSemVerticalMountainPlot.setSemLocation(pbarTargetSemLocationValues[1]); }
        catch (Exception e) {
            e.printStackTrace(); } 
        
	} //end of if statement 

	if( pbarTargetSem.getPlotType() == this.MOUNTAIN_3D ) {
            
        pbarTargetSem.pbarTargetSemHorizontalMountain3DPlot.addHorizontalSemDataset(pbarTargetSemHorizValues);
        try {
            pbarTargetSem.pbarTargetSemHorizontalMountain3DPlot.setSemLocation(pbarTargetSemLocationValues[0]); }
        catch (Exception e) {
            e.printStackTrace(); }
        
        pbarTargetSem.pbarTargetSemVerticalMountain3DPlot.addVerticalSemDataset(pbarTargetSemVertValues);
        try {
            pbarTargetSem.pbarTargetSemVerticalMountain3DPlot.setSemLocation(pbarTargetSemLocationValues[1]); }
        catch (Exception e) {
            e.printStackTrace(); } 
        
	} //end of if statement

} // end displayWireData() method

/* ****************************************************************** */

public static void main(String[] args) {
    
    System.out.println("Time: " + timeStamper()  + " PbarTargetSem.main() method called");
    // ApplicationManager.init runs before the frame is built. pbarTargetSem is assigned only after
    // the constructor returns, so code run from the constructor must not use it.
    ApplicationManager.init(args);
    //Create a new instance of our application
    pbarTargetSem = new PbarTargetSem();
    
}  // end main() method

/* ****************************************************************** */

public void doCalculations() {	
    
    // Derives area, sigma and mean for both planes from the current wire arrays and sends them
    // out. The wire arrays are changed in place by the threshold and window steps before the sums.
    // So the plots, the array settings and the log written after this call all see the trimmed
    // values, not the decoded ones.
    if ( classBugs == true )
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.doCalculations() method called"); 
    
    //declarations
    double horizontalArea = 0.0;         // temporary variable used to calculate area
    double verticalArea = 0.0;           // temporary variable used to calculate area
    double sumCentroidHorizontal = 0.0;  // temporary variable used to calculate centroid
    double sumCentroidVertical = 0.0;    // temporary variable used to calculate centroid
    double sumSigmaHorizontal = 0.0;     // temporary variable used to calculate sigma
    double sumSigmaVertical = 0.0;       // temporary variable used to calculate sigma
    double centerHorizontal = 0.0;       // temporary variable used to calculate centroid (horizontal)
    double centerVertical = 0.0;         // temporary variable used to calculate centroid (vertical)
    double sigmaSqrdHorizontal = 0.0;    // temporary variable used to calculate sigma (horizontal)
    double sigmaSqrdVertical = 0.0;      // temporary variable used to calculate sigma (vertical)
    double sigmaHorizontal = 0.0;        // temporary variable used to calculate sigma (horizontal)
    double sigmaVertical = 0.0;          // temporary variable used to calculate sigma (vertical)
    double meanHorizontal = 0.0; 
    double meanVertical = 0.0; 
    double horizPeakValue = 0.0; 
    double vertPeakValue = 0.0; 
    int horizPeakWire = 0; 
    int vertPeakWire = 0; 
    
    //determine horizontal peak and peak center position
    for ( int i=0; i < PbarTargetSem.WIRE_COUNT; ++i) {
        // The peak search starts from 0.0 and uses a strict greater-than. The first of several
        // equal maxima wins, and if no wire is above zero the peak wire stays 0, which puts the
        // window at the low edge.
        if (pbarTargetSemHorizValues[i] > horizPeakValue) {
            horizPeakValue = pbarTargetSemHorizValues[i];
            horizPeakWire = i; } }   
   
    //determine vertical peak and peak center position
    for ( int i=0; i < PbarTargetSem.WIRE_COUNT; ++i) {
        // Same search for the vertical plane. The two peaks are found independently, so each
        // plane's window is centred on its own peak wire.
        if (pbarTargetSemVertValues[i] > vertPeakValue) {
            vertPeakValue = pbarTargetSemVertValues[i];
            vertPeakWire = i; } } 
    
    //find values less than threshold and zero them
    for ( int i=0; i < PbarTargetSem.WIRE_COUNT; ++i) {
        
        // Zeroes any wire below the D:TSMTHR threshold, which is 0.060 until the first reading
        // arrives. Both planes use the same threshold, and a negative value left by background
        // subtraction is removed here whenever the threshold is not negative.
        if (pbarTargetSemHorizValues[i] < d_tsmthr)
            pbarTargetSemHorizValues[i] = 0.0; 
        
        //zero values that are d_tsmwdw or more wires away from the peak wire
        if ( (i <= (horizPeakWire - d_tsmwdw)))
            pbarTargetSemHorizValues[i] = 0.0;
        // Together with the test above, this keeps only wires strictly closer to the peak than
        // d_tsmwdw. With peak wire 14 and d_tsmwdw 6.0, wires 8 and below and 20 and above are
        // zeroed, leaving wires 9 through 19. A fractional window such as 5.5 keeps the same 9
        // through 19. A window of 0 or less zeroes every wire and leads to the NaN case below.
        if ( (i >= (horizPeakWire + d_tsmwdw)))
            pbarTargetSemHorizValues[i] = 0.0;
        
        //find values less than threshold and zero them
        if (pbarTargetSemVertValues[i] < d_tsmthr)
            pbarTargetSemVertValues[i] = 0.0; 
        
        //zero values that are d_tsmwdw or more wires away from the peak wire
        if ( (i <= (vertPeakWire - d_tsmwdw)))
            pbarTargetSemVertValues[i] = 0.0;
        // The vertical window is centred on vertPeakWire and uses the same d_tsmwdw as the
        // horizontal plane.
        if ( (i >= (vertPeakWire + d_tsmwdw)))
            pbarTargetSemVertValues[i] = 0.0; }
    
    // These debug dumps run after the zeroing, so they print the trimmed values, not the decoded
    // ones.
    for ( int i=0; i < PbarTargetSem.WIRE_COUNT; ++i) {
            if ( classBugs == true ) {
                System.out.println("Horizontal value i = " + i + "  " + pbarTargetSemHorizValues[i]); } }
    
    for ( int i=0; i < PbarTargetSem.WIRE_COUNT; ++i) {
          if ( classBugs == true ) {
              System.out.println("Vertical value i = " + i + "  " + pbarTargetSemVertValues[i]); } }
    
    //find horizontal and vertical area and the centroid and sigma sums
    for ( int i=0; i < PbarTargetSem.WIRE_COUNT; ++i) {
            
        // Wires are numbered from 1 in these sums (i + 1), so positions run 1 through 30 rather
        // than 0 through 29. The centroid and sigma sums are weighted by that 1-based position.
        horizontalArea = horizontalArea + pbarTargetSemHorizValues[i];        
        sumCentroidHorizontal = sumCentroidHorizontal + pbarTargetSemHorizValues[i] * (i + 1);
        sumSigmaHorizontal = sumSigmaHorizontal + (pbarTargetSemHorizValues[i] * Math.pow((i + 1),2));       
        
        verticalArea = verticalArea + pbarTargetSemVertValues[i];        
        sumCentroidVertical = sumCentroidVertical + pbarTargetSemVertValues[i] * (i + 1);
        sumSigmaVertical = sumSigmaVertical + (pbarTargetSemVertValues[i] * Math.pow((i + 1),2)); }
        
    //find centroid of the horizontal and vertical distribution
    
    centerHorizontal = sumCentroidHorizontal/horizontalArea;     
    // If every wire was zeroed, the area is 0.0 and 0.0/0.0 gives NaN for the center, and so for
    // sigma and mean too. displayTextData then shows the text NaN, and the logging thread later
    // stores -100.0 in place of each NaN result.
    centerVertical = sumCentroidVertical/verticalArea;  
      
    //determine sigma for horizontal and vertical distribution

    sigmaSqrdHorizontal = (sumSigmaHorizontal/horizontalArea) - Math.pow(centerHorizontal,2);
    // Variance is the mean of squares minus the square of the mean. Example: equal values on wires
    // 15 and 17 give center 16 and mean square (225 + 289) / 2 = 257, so variance 257 - 256 = 1.
    // If rounding leaves the variance slightly below zero, Math.sqrt returns NaN.
    sigmaSqrdVertical = (sumSigmaVertical/verticalArea) - Math.pow(centerVertical,2);
    // Example: a variance of 1 gives sqrt(1) * 0.127 = 0.127 mm; a variance of 4 gives 0.254 mm.
    sigmaHorizontal = (Math.sqrt(sigmaSqrdHorizontal))*.127;   // sigma in millimeters                
    sigmaVertical = (Math.sqrt(sigmaSqrdVertical))*.127;       // sigma in millimeters                
    
    // Mean is measured from wire position 15.0 on the 1-based numbering. Example: a center of 16.0
    // gives (16.0 - 15.0) * 0.127 = 0.127 mm, and a center of 14.0 gives -0.127 mm. This offset
    // and the 0.127 factor are literals and do not change with WIRE_COUNT.
    meanHorizontal = ((centerHorizontal-15.0)*.127);           // mean in millimeters
    meanVertical = ((centerVertical-15.0)*.127);               // mean in millimeters
    
    //stuff information into our array 
    pbarTargetSemDeviceValues[D_TSMHA] = horizontalArea; 
    // The slots follow the D_TSM* offsets. Those must stay in the same order as
    // pbarTargetSemSettingDeviceNames and pbarTargetSemLoggedDeviceNames, so each value reaches
    // the device of the same name.
    pbarTargetSemDeviceValues[D_TSMVA] = verticalArea; 
    pbarTargetSemDeviceValues[D_TSMHS] = sigmaHorizontal; 
    pbarTargetSemDeviceValues[D_TSMVS] = sigmaVertical; 
    pbarTargetSemDeviceValues[D_TSMHM] = meanHorizontal; 
    pbarTargetSemDeviceValues[D_TSMVM] = meanVertical; 
    
    // All three items get their new values before processSettings is called below. The scalars go
    // by index to settingDevice, and the arrays are passed as the current objects.
    doSettings(pbarTargetSemDeviceValues); 
    
    doHorizontalArraySettings(pbarTargetSemHorizValues);
    
    doVerticalArraySettings(pbarTargetSemVertValues);
    
    try {
        // One try covers all three items. An exception from item1 or item2 skips the items after
        // it, and the failure is only printed.
        item1.processSettings();
        item2.processSettings();
        item3.processSettings();} 
    
    catch (Exception e) {
        
        e.printStackTrace(); }
        
}  // end doCalculations() method

/* ****************************************************************** */

@Override
public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
    
    //get device name
    String name = device.getDeviceName();
    
    //print the device name and value
    if ( classBugs == true )
        System.out.println("Time: " + timeStamper()  + " Device name: " + name + " value = " + reading);
    
    // Values are matched by exact device name, and an unknown name is ignored. On error every
    // stored value keeps its last reading.
    if ( error == 0 ) {
        
        if (name.compareTo("M:TR105B") == 0) 
            m_tr105b = reading;
        
        if (name.compareTo("D:TRSMX") == 0) 
            pbarTargetSemLocationValues[D_TRSMX] = reading; 
        
        if (name.compareTo("D:TRSMY") == 0) 
            pbarTargetSemLocationValues[D_TRSMY] = reading; 
        
        if (name.compareTo("D:TSMTHR") == 0) { 
        	pbarTargetSemMiscValues[D_TSMTHR] = reading; 
        	// d_tsmthr takes effect at the next doCalculations. The text field shows the plain
        	// double text after three spaces.
        	d_tsmthr = reading;
        	d_tsmthrTextField.setText("   " + new Double(reading).toString());
        	Font font = d_tsmthrTextField.getFont();
            int size = font.getSize();
            d_tsmthrTextField.setFont(new Font("SansSerif", Font.BOLD, size)); }
        
        if (name.compareTo("D:TSMWDW") == 0) { 
        	pbarTargetSemMiscValues[D_TSMWDW] = reading; 
        	// d_tsmwdw is used in doCalculations as a wire distance on each side of the peak.
        	d_tsmwdw = reading;
        	d_tsmwdwTextField.setText("   " + new Double(reading).toString());
        	Font font = d_tsmwdwTextField.getFont();
            int size = font.getSize();
            d_tsmwdwTextField.setFont(new Font("SansSerif", Font.BOLD, size)); }
        
        // M:TR105B must be above this level for the calculations to run in RawDataUpdate.
        if (name.compareTo("D:TSMTRT") == 0) 
            d_tsmtrt = reading;
        
        // Exactly 1.0 makes the next wire buffer the stored background.
        if (name.compareTo("D:TSMTBD") == 0) 
            d_tsmtbd = reading;
        
        // 1.0 or more turns on background subtraction in DATA_VIEW.
        if (name.compareTo("D:TSMBON") == 0) 
            d_tsmbon = reading; 
        
    }
    
    if ( error != 0 ) {
        
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " ERROR reading acnet device: "  + name + " with reading property!");
        
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " ERROR reading acnet device: "  + name + " with reading property!"); 
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " ERROR reading acnet device: "  + name + " with reading property!"); } }
    
}  // end reading() method

/* ****************************************************************** */

@Override
public void RawDataUpdate(WhatDaq device, int id, int error, int offset, byte[] data, Date timeStamp, CollectionContext context, boolean isChanged) {
	
    //get device name
    String name = device.getDeviceName();
    
    System.out.println("Time: " + timeStamper()  + " Device name: " + name);
    
    // Handles each buffer from the D:STSTDS raw job and decodes 30 horizontal and 30 vertical
    // wires. With D:TSMTBD at 1.0 it stores them as background. Otherwise, only in DATA_VIEW, it
    // trims, calculates, displays and logs them. In any other display type nothing further happens
    // after decoding.
    if  ( error == 0 ) {
        // Only D:STSTDS is handled. A buffer for any other device name is ignored without a
        // message.
        if ( name.compareTo("D:STSTDS") == 0 ) {
       
    	    // get the propper scaling from the hardware
    		pdb = device.getScaling();
    		
    		//create position/error arrays
    		int nextDataOffset = 0;		
    		// Each wire value is deviceBytes long, so wire ii of a plane starts deviceBytes * ii
    		// after that plane's first byte.
    		int deviceBytes = device.getDefaultLength();
    		// New arrays are made on every update, so arrays handed to other objects earlier keep
    		// their old values. The later do*ArraySettings calls pass these new ones explicitly. A
    		// wire that fails to scale stays at 0.0 from creation.
    		pbarTargetSemHorizValues = new double[PbarTargetSem.WIRE_COUNT];
    		int[] horizErrors = new int[PbarTargetSem.WIRE_COUNT];
            pbarTargetSemVertValues = new double[PbarTargetSem.WIRE_COUNT];
            int[] vertErrors = new int[PbarTargetSem.WIRE_COUNT];
            
            //grab horizontal data 
            for(int ii=0; ii < PbarTargetSem.WIRE_COUNT ; ii++) {
            	try {
    	    	   //pdb.scale returns the scaled value; the bipolar data is reversed in sign
    	    	   pbarTargetSemHorizValues[ii] = ((Double) pdb.scale(data, 18+nextDataOffset, deviceBytes) * -1.0); 
    	    	   horizErrors[ii] = 0;
    	    	   if ( d_tsmtbd == 0.0 )
                   System.out.println("Horizontal wire " + (ii+1) + " = " + nf.format(pbarTargetSemHorizValues[ii])); 
                   if ( d_tsmtbd == 1.0 )
                    System.out.println("Horizontal wire " + (ii+1) + " background value = " + nf.format(pbarTargetSemHorizValues[ii])); }
            	catch ( Exception e ) {
            		// A failed scale leaves the wire at 0.0 and marks its slot with -5106. The
            		// offset still advances by deviceBytes below, so later wires keep their
            		// positions.
            		horizErrors[ii] = -5106;      	// Tell all of these had scaling problems
            	}
                 nextDataOffset += deviceBytes;
            } 
            
            // Reset so the vertical loop counts from its own base at byte 114 rather than
            // continuing past the last horizontal wire.
            nextDataOffset = 0;
            
            //grab vertical data 
            for(int ii=0; ii < PbarTargetSem.WIRE_COUNT ; ii++) {
            	try {
    	    	   //pdb.scale returns the scaled value; the bipolar data is reversed in sign
    	    	   pbarTargetSemVertValues[ii] = ((Double) pdb.scale(data, 114+nextDataOffset, deviceBytes) * -1.0); 
    	    	   vertErrors[ii] = 0;
    	    	   if ( d_tsmtbd == 0.0 )
                   System.out.println("Vertical wire " + (ii+1) + " = " + nf.format(pbarTargetSemVertValues[ii])); 
                   if ( d_tsmtbd == 1.0 )
                    System.out.println("Vertical wire " + (ii+1) + " background value = " + nf.format(pbarTargetSemVertValues[ii])); }
            	catch ( Exception e ) {
            	    vertErrors[ii] = -5106;      	// Tell all of these had scaling problems
            	}
                 nextDataOffset += deviceBytes;
            } 
                             
            // Background capture. With D:TSMTBD exactly 1.0, the decoded wires become the new
            // background for both planes and the update ends at the return below. Nothing is
            // calculated, displayed, sent or logged on this cycle. The background arrays are
            // static, so they survive Stop, Run and mode changes.
            if ( d_tsmtbd == 1.0 ) {
                
                //set background noise array values to zero
                for(int ii=0; ii < PbarTargetSem.WIRE_COUNT ; ii++) {
                    
                    pbarTargetSemHorizBackgroundNoiseValues[ii] = 0.0;
                    pbarTargetSemVertBackgroundNoiseValues[ii] = 0.0; }
                
                System.out.println("D:TSMTBD = " + d_tsmtbd + " Writting D:STSTDS buffer data to background noise arrays");
                                
                //write buffer data into background noise arrays
                for(int ii=0; ii < PbarTargetSem.WIRE_COUNT ; ii++) {
                    
                    pbarTargetSemHorizBackgroundNoiseValues[ii] = pbarTargetSemHorizValues[ii];
                    pbarTargetSemVertBackgroundNoiseValues[ii] = pbarTargetSemVertValues[ii]; }
                
                return; }
            	
            // Subtraction applies only in DATA_VIEW and only when D:TSMBON is 1.0 or more. It uses
            // whatever background was last captured, which is all zeros if none was.
            if ( (this.displayType == this.DATA_VIEW) ) {                
                
                //subtract background noise from D:STSTDS data if on
                if ( d_tsmbon >= 1.0 ) {
                    
                    System.out.println("D:TSMBON = " + d_tsmbon + " Subtracting background noise from returned display data");
                    for(int ii=0; ii < PbarTargetSem.WIRE_COUNT ; ii++) {                        
                        // Example: a wire reading 0.30 with a stored background of 0.05 becomes
                        // 0.25. A wire below its background goes negative before the threshold
                        // step in doCalculations.
                        pbarTargetSemHorizValues[ii] = pbarTargetSemHorizValues[ii] - pbarTargetSemHorizBackgroundNoiseValues[ii];
                        pbarTargetSemVertValues[ii] = pbarTargetSemVertValues[ii] - pbarTargetSemVertBackgroundNoiseValues[ii]; } } }
                
            // The M:TR105B gate. Unless M:TR105B is above D:TSMTRT, all results and both wire
            // arrays are zeroed and sent out as zeros. "Not greater" also covers equal values and
            // NaN. With the start values 1.0 and 0.0500, the calculations run until the event and
            // delta jobs deliver readings.
            if ( !(m_tr105b > d_tsmtrt) && (this.displayType == this.DATA_VIEW) ) {
                
                System.out.println("m_tr105b < d_tsmtrt && this.displayType == this.DATA_VIEW");
                pbarTargetSem.setDevicesToZero(); }
                
            if ( (m_tr105b > d_tsmtrt) && (this.displayType == this.DATA_VIEW) ) {
                
                System.out.println("m_tr105b > d_tsmtrt && this.displayType == this.DATA_VIEW");
                // These calls go through the static pbarTargetSem instance, which main assigns
                // only after the constructor returns.
                pbarTargetSem.doCalculations(); }
    	    
            // Display comes after the calculation, so the text fields and plots show the trimmed
            // wires and the new results.
            if ( (this.displayType == this.DATA_VIEW) ) {
                
                pbarTargetSem.displayTextData();			
            
                pbarTargetSem.displayWireData();
            
                // Update the logged data
                UpdateLoggedTargetSemData updateLoggedTargetSemData = new UpdateLoggedTargetSemData(); 
      
                updateLoggedTargetSemData.start(); } }
                
    }  //end of if (error == 0) { statement
    
    // On an error the wire arrays and results keep their last values; nothing is zeroed.
    if ( error != 0 ) {
        
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " ERROR on reading() callback for the target sem");
        
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " ERROR on reading() callback for the target sem"); 
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " ERROR on reading() callback for the target sem"); } }
    
}  // end RawDataUpdate() method

/* ****************************************************************** */ 

private class UpdateLoggedTargetSemData extends Thread {

	/**
	 * Queues one snapshot and then flushes it to the EStats logger. The snapshot is the six
	 * results, two locations, two misc values and all 60 wire values. It reads the shared fields
	 * at run time, not at the moment the thread was created.
	 */
	@Override
	public void run() {
		
		//publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " UpdateLoggedTargetSemData.run() method called");
		 
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " UpdateLoggedTargetSemData.run() method called");
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " UpdateLoggedTargetSemData.run() method called"); }
        
        // One Date is used for every entry queued in this run, so all values carry the same time.
        Date now = new Date();
	    
        //for all non-array variables write values to datalogger
        for(int i = 0; i < pbarTargetSemLoggedDeviceNames.length; i++) {
            try {
                
                // NaN results are logged as -100.0. The replacement is written back into the
                // shared static array, where it stays until doCalculations or setDevicesToZero
                // next writes that slot.
                if (Double.isNaN(pbarTargetSemDeviceValues[i])) 
                    pbarTargetSemDeviceValues[i] = -100.0;
                
                // Each scalar has its own try, so a failure on one name does not stop the others.
                pbarTargetSem.loggingItem.queue(pbarTargetSem.pbarTargetSemLoggedDeviceNames[i], now, pbarTargetSemDeviceValues[i]);} 				
            
            catch ( Exception e ) { 
                e.printStackTrace(); }				
    	}
        
        //pbarTargetSemLocationValues
        for(int i = 0; i < pbarTargetSemLocationValues.length; i++) {
            try {
                // Names and values pair by index. D_TRSMX is 0 and D_TRSMY is 1, matching
                // pbarTargetSemLocationLoggedDeviceNames.
                pbarTargetSem.loggingItem.queue(pbarTargetSem.pbarTargetSemLocationLoggedDeviceNames[i], now, pbarTargetSem.pbarTargetSemLocationValues[i]);}				
            
            catch ( Exception e ) { 
                e.printStackTrace(); }				
    	} 
        
        //pbarTargetSemMiscValues
        for(int i = 0; i < pbarTargetSemMiscValues.length; i++) {
            try {                
                // D_TSMWDW is 0 and D_TSMTHR is 1, matching the order of
                // pbarTargetSemMiscLoggedDeviceNames.
                pbarTargetSem.loggingItem.queue(pbarTargetSem.pbarTargetSemMiscLoggedDeviceNames[i], now, pbarTargetSem.pbarTargetSemMiscValues[i]);}                
            
            catch ( Exception e ) { 
                e.printStackTrace(); }              
    	}
        
        // push setting array values to datalogger
        try {
            
            //for offset 0 use base name with no offset number
            pbarTargetSem.loggingItem.queue("D:TSMHWA", now, pbarTargetSemHorizValues[0]);
                        
            //add offset 1 or greater and use device name with extension
            for (int i=1; i<pbarTargetSemHorizValues.length; i++) {                
                                
                //this is the device name with the offset extension appended
                String device = "D:TSMHWA" + "[" + i + "]";
                // Example: i = 3 gives "D:TSMHWA[3]". Element 0 is queued above under the bare
                // name, so the 30 wires use 1 plain and 29 bracketed names.
                pbarTargetSem.loggingItem.queue(device, now, pbarTargetSemHorizValues[i]);}
    	    
            //for offset 0 use base name with no offset number
            pbarTargetSem.loggingItem.queue("D:TSMVWA", now, pbarTargetSemVertValues[0]);
            
            
            //add offset 1 or greater and use device name with extension
            for (int i=1; i<pbarTargetSemHorizValues.length; i++) {                
                                
                //this is the device name with the offset extension appended
                String device = "D:TSMVWA" + "[" + i + "]";
                // Same naming for "D:TSMVWA". One try covers all 60 array entries, so an exception
                // stops every entry after it.
                pbarTargetSem.loggingItem.queue(device, now, pbarTargetSemVertValues[i]);} }
            
        catch ( Exception e ) {
            e.printStackTrace();
            System.out.println("Exception in pushing pbar target sem data to datalogger"); } 
        
        // flush data ques to client logging node
        try {
        	// Kept in a separate try so the flush is still attempted when queueing an array entry
        	// threw.
        	pbarTargetSem.loggingItem.flush(); }
        
        catch ( Exception e ) {
            e.printStackTrace();
            System.out.println("Exception in flushing datalogger que"); }
		    
    } // end run() method
    
} // end UpdateLoggedTargetSemData class

/* ****************************************************************** */

private void setMenus(int which) {
    
    if ( classBugs == true ) {
        displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.setMenus() method called"); }
       
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.setMenus() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.setMenus() method called"); }
    
	// which takes the plot type constants, so STANDARD, MOUNTAIN and MOUNTAIN_3D must keep the
	// values 2, 3 and 4 compared here. Menu 2 is enabled only for the standard plot, and menu 3
	// only for the two mountain plots.
	if ( which == 2 ) {
        
        menuBar = getJMenuBar();
        JMenu menu = menuBar.getMenu(2);
        menu.setEnabled(true);
        
        menu = menuBar.getMenu(3);
        menu.setEnabled(false); }
	
	if ( which == 3 ) {
    	     
        menuBar = getJMenuBar();
         JMenu menu = menuBar.getMenu(2);
         menu.setEnabled(false);
         
         menu = menuBar.getMenu(3);
         menu.setEnabled(true); }    
    
    if ( which == 4 ) {
  	     
        menuBar = getJMenuBar();
         JMenu menu = menuBar.getMenu(2);
         menu.setEnabled(false);
         
         menu = menuBar.getMenu(3);
         menu.setEnabled(true); }
    
}  // end setMenus() method 

/* ****************************************************************** */

private void setVisableDataSetsValue() {
    
    if ( classBugs == true ) {
        displaySomeStatus("Time: " + timeStamper()  + " setVisableDataSetsValue.setMenus() method called"); }
    
    publishMessage("Time: " + timeStamper()  + " setVisableDataSetsValue.setMenus() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " setVisableDataSetsValue.setMenus() method called"); }
        
    // Only the mountain types read the current value back from a plot. In STANDARD the dialog
    // starts from the last stored value, 80 at start.
    if ( plotType == MOUNTAIN )
    	visableDataSetsValue = pbarTargetSemHorizontalMountainPlot.getVisableDataSetsValue(); 
    
    if ( plotType == MOUNTAIN_3D )
    	visableDataSetsValue = pbarTargetSemHorizontalMountain3DPlot.getVisableDataSetsValue(); 
    
    //publish date and time to software status window
    displaySomeStatus("Time: " + timeStamper()  + " setVisableDataSetsValue() current value is: " + this.visableDataSetsValue);
        
    //Now publish setVisableDataSetsValue messages for all to see
    //publish date and time to screen
    publishMessage("Time: " + timeStamper()  + " setVisableDataSetsValue() current value is: " + this.visableDataSetsValue);
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " setVisableDataSetsValue() current value is: " + this.visableDataSetsValue); }
    
    Integer VisableDataSetsValue = new Integer(this.visableDataSetsValue);
    
    StringBuffer currentVisableDataSetsString = new StringBuffer(VisableDataSetsValue.toString());
    
    String input = (String)JOptionPane.showInputDialog(null, "Enter Visable Data Sets Value.  Current Visable Data Sets Value is: " + this.visableDataSetsValue, " Visable Data Sets Value ", JOptionPane.QUESTION_MESSAGE, null, null, currentVisableDataSetsString);
                                    
    try {
        // Cancel makes showInputDialog return null. Integer.parseInt(null) throws
        // NumberFormatException, so Cancel lands in the "Incorrect Value" branch. Accepted values
        // are 1 to 100.
        this.visableDataSetsValue = Integer.parseInt(input);
        if ( (this.visableDataSetsValue < 1) || (this.visableDataSetsValue>100) ) {
                        
            JOptionPane.showMessageDialog(null, " Out-Of-Bounds Value Entered ->  " + this.visableDataSetsValue + "   Bounds are: 0.0 <= Visable Data Sets Value <= 100.0 \n", " ERROR ", JOptionPane.ERROR_MESSAGE);

            //publish date and time to software status window
            displaySomeStatus("Time: " + timeStamper()  + " Out-Of-Bounds Visable Data Sets Value Entered");
                        
            //Now publish setVisableDataSetsValue messages for all to see
            //publish date and time to screen
            publishMessage("Time: " + timeStamper()  + " Out-Of-Bounds Visable Data Sets Value Entered");
            if ( classBugs == true ) {
                System.out.println("Time: " + timeStamper()  + " Out-Of-Bounds Visable Data Sets Value Entered"); }
            
            return; } }
           
    catch (NumberFormatException nfe) {
            
        JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again ", " ERROR ", JOptionPane.ERROR_MESSAGE);
        
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " Incorrect visable data sets value entered");
                        
        //Now publish setVisableDataSetsValue messages for all to see
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " Incorrect visable data sets value entered");
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " Incorrect visable data sets value entered"); }
        
        return; }
        
    catch (Exception e) {
            
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " No visable data sets change has been made!");
                        
        //Now publish setVisableDataSetsValue messages for all to see
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " No visable data sets change has been made!");
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " No visable data sets change has been made!"); }
        
        return; } 
                	  
    //set visable data sets value
    displaySomeStatus("Time: " + timeStamper()  + " New visable data sets value = " + this.visableDataSetsValue);
    
    //Now publish setVisableDataSetsValue messages for all to see
    publishMessage("Time: " + timeStamper()  + " New visable data sets value = " + this.visableDataSetsValue);
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " New visable data sets value = " + this.visableDataSetsValue); }
    
    // The new value goes to both plots of the current mountain type. In STANDARD it is only stored
    // in the field.
    if ( plotType == MOUNTAIN ) {
        
        if (pbarTargetSemHorizontalMountainPlot != null) { }
        
        pbarTargetSemHorizontalMountainPlot.setVisableDataSetsValue(this.visableDataSetsValue);
    
        if (pbarTargetSemVerticalMountainPlot != null) { }
       
        pbarTargetSemVerticalMountainPlot.setVisableDataSetsValue(this.visableDataSetsValue); } 
    
    if ( plotType == MOUNTAIN_3D ) {
        
        if (pbarTargetSemHorizontalMountain3DPlot != null) { }
        
        pbarTargetSemHorizontalMountain3DPlot.setVisableDataSetsValue(this.visableDataSetsValue);
    
        if (pbarTargetSemVerticalMountain3DPlot != null) { }
       
        pbarTargetSemVerticalMountain3DPlot.setVisableDataSetsValue(this.visableDataSetsValue); } 
           
} //end of setVisableDataSetsValue method

/* ****************************************************************** */

private boolean setPlotYScaleValues() {
    
    // Returns true when no new scale should be applied (bad, out-of-range or cancelled input). It
    // returns false only after both min and max were accepted. Each bound must lie in -100 to 100,
    // and an accepted min is kept even when the max dialog then fails.
    if ( classBugs == true ) {
        displaySomeStatus("Time: " + timeStamper()  + " setPlotYScaleValues.setMenus() method called"); }
    
    publishMessage("Time: " + timeStamper()  + " setPlotYScaleValues.setMenus() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " setPlotYScaleValues.setMenus() method called"); }
    
    Double yScaleMinAsDouble = new Double(this.yScaleMin);
    
    StringBuffer currentYScaleMinValue = new StringBuffer(yScaleMinAsDouble.toString());
    
    String input = (String)JOptionPane.showInputDialog(null, "Enter y scale min value.  Current y scale min value is: " + this.yScaleMin, " y scale minimum value ", JOptionPane.QUESTION_MESSAGE, null, null, currentYScaleMinValue);
                                    
    try {
        // Cancel returns null, and Double.parseDouble(null) throws NullPointerException rather
        // than NumberFormatException. It is caught by the last catch and reported as no change.
        this.yScaleMin = Double.parseDouble(input);
        if ( (this.yScaleMin < -100) || (this.yScaleMin > 100) ) {
                        
            JOptionPane.showMessageDialog(null, " Out-Of-Bounds Value Entered ->  " + this.yScaleMin + "   Bounds are: -100.0 <= y scale minimum value <= 100.0 \n", " ERROR ", JOptionPane.ERROR_MESSAGE);

            //publish date and time to software status window
            displaySomeStatus("Time: " + timeStamper()  + " Out-of-bounds y scale min value entered");
                        
            //Now publish y scale messages for all to see
            //publish date and time to screen
            publishMessage("Time: " + timeStamper()  + " Out-of-bounds y scale min value entered");
            if ( classBugs == true ) {
                System.out.println("Time: " + timeStamper()  + " Out-of-bounds y scale min value entered"); }
            
            return true; } }
           
    catch (NumberFormatException nfe) {
            
        JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again ", " ERROR ", JOptionPane.ERROR_MESSAGE);
        
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " Incorrect y scale min value entered");
                        
        //Now publish y scale messages for all to see
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " Incorrect y scale value min entered");
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " Incorrect y scale min value entered"); }
        
        return true; }
        
    catch (Exception e) {
            
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " No y scale min change has been made!");
                        
        //Now publish y scale messages for all to see
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " No y scale min change has been made!");
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " No y scale min change has been made!"); }
        
        return true; } 
                	  
    //set y scale min value
    displaySomeStatus("Time: " + timeStamper()  + " New y scale min value = " + this.yScaleMin);
    
    //Now publish messages for all to see
    publishMessage("Time: " + timeStamper()  + " New y scale min value = " + this.yScaleMin);
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " New y scale min value = " + this.yScaleMin); }
    
    Double yScaleMaxAsDouble = new Double(this.yScaleMax);
    
    StringBuffer currentYScaleMaxValue = new StringBuffer(yScaleMaxAsDouble.toString());
    
    input = (String)JOptionPane.showInputDialog(null, "Enter y scale max value.  Current y scale max value is: " + this.yScaleMax, " y scale maximum value ", JOptionPane.QUESTION_MESSAGE, null, null, currentYScaleMaxValue);
                                    
    try {
        // Same null handling as the min dialog.
        this.yScaleMax = Double.parseDouble(input);
        if ( (this.yScaleMax < -100) || (this.yScaleMax > 100) ) {
                        
            JOptionPane.showMessageDialog(null, " Out-Of-Bounds Value Entered ->  " + this.yScaleMax + "   Bounds are: -100.0 <= y scale maximum value <= 100.0 \n", " ERROR ", JOptionPane.ERROR_MESSAGE);

            //publish date and time to software status window
            displaySomeStatus("Time: " + timeStamper()  + " Out-of-bounds y scale max value entered");
                        
            //Now publish y scale messages for all to see
            //publish date and time to screen
            publishMessage("Time: " + timeStamper()  + " Out-of-bounds y scale max value entered");
            if ( classBugs == true ) {
                System.out.println("Time: " + timeStamper()  + " Out-of-bounds y scale max value entered"); }
            
            return true; } }
           
    catch (NumberFormatException nfe) {
            
        JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again ", " ERROR ", JOptionPane.ERROR_MESSAGE);
        
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " Incorrect y scale max value entered");
                        
        //Now publish y scale messages for all to see
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " Incorrect y scale value max entered");
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " Incorrect y scale max value entered"); }
        
        return true; }
        
    catch (Exception e) {
            
        //publish date and time to software status window
        displaySomeStatus("Time: " + timeStamper()  + " No y scale max change has been made!");
                        
        //Now publish y scale messages for all to see
        //publish date and time to screen
        publishMessage("Time: " + timeStamper()  + " No y scale max change has been made!");
        if ( classBugs == true ) {
            System.out.println("Time: " + timeStamper()  + " No y scale max change has been made!"); }
        
        return true; } 
                	  
    //set y scale max value
    displaySomeStatus("Time: " + timeStamper()  + " New y scale max value = " + this.yScaleMax);
    
    //Now publish messages for all to see
    publishMessage("Time: " + timeStamper()  + " New y scale max value = " + this.yScaleMax);
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " New y scale max value = " + this.yScaleMax); }
          
    return false;
        
} //end of setPlotYScaleValues method

/* ****************************************************************** */

private void setupMenuActions() {
    
    //publish date and time to screen
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem setupMenuActions() method called");
        
    //publish date and time to screen
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem setupMenuActions() method called"); 
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem setupMenuActions() method called"); }
    
    // Nothing in this class refers to these actions except through the ActionMap keys put at the
    // end of this method.
    AbstractAction RunAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
           	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Run toolbar button selected.  Begin DAQ");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Run toolbar button selected.  Begin DAQ");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Run toolbar button selected.  Begin DAQ"); }
		    	
	        // Run stops any jobs already running, builds a new set of jobs and then starts them.
	        stopDAQJobs();
	        initDAQJobs();
	        
	        //start our data acquisition jobs
	        startDAQJobs();} };
	
	AbstractAction StopAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Stop DAQ Job menu item selected");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Stop DAQ Job menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Stop DAQ Job menu item selected"); }
		    	
	        //stop our data acquisition jobs
	        stopDAQJobs(); } };
                
    
    AbstractAction ShowBarValuesAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Show Bar Values menu item selected");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Show Bar Values menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Show Bar Values menu item selected"); }
		    	
		    pbarTargetSemHorizontalStandardPlot.setBaseItemLabelsVisible(true);
            pbarTargetSemVerticalStandardPlot.setBaseItemLabelsVisible(true); } };
	
	AbstractAction NoBarValuesAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " No Bar Values menu item selected");
	            
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " No Bar Values menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " No Bar Values menu item selected"); }
		    
		    pbarTargetSemHorizontalStandardPlot.setBaseItemLabelsVisible(false);
            pbarTargetSemVerticalStandardPlot.setBaseItemLabelsVisible(false); } };
	
	AbstractAction BarColorAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Bar Color menu item selected");
		        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Bar Color menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Bar Color menu item selected"); }
		    
		    Color color = JColorChooser.showDialog(pbarTargetSem, "Select Bar Color", Color.red);
		    pbarTargetSemHorizontalStandardPlot.setBarColor(color);
            pbarTargetSemVerticalStandardPlot.setBarColor(color); } };
    
    AbstractAction StandardAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Standard plot menu item selected");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Standard plot menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Standard plot menu item selected"); }
	    
	        //set the menus for the standard plot type
	        setMenus(STANDARD);
	        
	        //now get the components of the top panel
	        Component[] components = topPanel.getComponents();
	        
	        //and remove the two plots leaving the two text panels
	        topPanel.remove(1);
	        // remove(1) has already shifted the panel left by one, so index 2 now holds what was
	        // at index 3. When each plot follows its data panel in topPanel, the two removals take
	        // out both plots. The components array was taken before the removals and keeps the old
	        // indices, so components[0] and components[2] are still the two data panels. Adding a
	        // component that is already in the panel moves it to the end, because Container.add
	        // first removes it from its current parent. That rebuilds the order: data panel, plot,
	        // data panel, plot.
	        topPanel.remove(2);
	        
	        //and put the horizontal data panel back in place
    	  	topPanel.add(components[0]);
    	  	
    	  	//and create the horizontal standard plot
    	  	pbarTargetSemHorizontalStandardPlot = new PbarTargetSemHorizontalStandardPlot(topPanel);
    	  	
    	  	//put the vertical data panel back in place
    	  	topPanel.add(components[2]);
    	  	
    	  	//and create the vertical standard plot
    	  	pbarTargetSemVerticalStandardPlot = new PbarTargetSemVerticalStandardPlot(topPanel); 
    	  	
    	  	//and set the plot type for future use
    	  	plotType = STANDARD; }  };
    
    AbstractAction MountainAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Mountain range plot menu item selected");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Mountain range plot menu item selected");
	        // plotType is assigned only after both new plots exist. displayWireData, which picks
	        // the plot fields by plotType, therefore never reaches a mountain plot field that is
	        // still null.
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Mountain range plot menu item selected"); }
	    
	        //set the menus for the mountain plot type
	        setMenus(MOUNTAIN);
	        
	        //now get the components of the top panel
	        Component[] components = topPanel.getComponents();
	        
	        //and remove the two plots leaving the two data text panels
	        topPanel.remove(1);
	        // Same index shift as in StandardAction: after remove(1), index 2 is the old index 3,
	        // and re-adding the data panels moves them to the end before each new plot is made.
	        topPanel.remove(2);
	        
	        //and put the horizontal data panel back in place
    	  	topPanel.add(components[0]);
    	  	
    	  	//and create the horizontal mountain plot
    	  	pbarTargetSemHorizontalMountainPlot = new PbarTargetSemHorizontalMountainPlot(topPanel);	  	
    	  	
    	  	//put the vertical data panel back in place
    	  	topPanel.add(components[2]);
    	  	
    	  	//and create the vertical mountain plot
    	  	pbarTargetSemVerticalMountainPlot = new PbarTargetSemVerticalMountainPlot(topPanel);
    	  	
    	  	//and set the plot type for future use
    	  	plotType = MOUNTAIN; }  };
    
	AbstractAction Mountain_3DAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " 3D mountain range plot menu item selected");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " 3D mountain range plot menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " 3D mountain range plot menu item selected"); }
	    
	        //set the menus for the mountain 3D plot type
	        setMenus(MOUNTAIN_3D);
	        
	        //now get the components of the top panel
	        Component[] components = topPanel.getComponents();
	        
	        //and remove the plots leaving the two text panels
	        topPanel.remove(1);
	        // Same index shift and re-add order as in StandardAction and MountainAction.
	        topPanel.remove(2);
	        
	        //and put the horizontal data panel back in place
    	  	topPanel.add(components[0]);
    	  	
    	  	//and create the horizontal mountain 3D plot
    	  	pbarTargetSemHorizontalMountain3DPlot = new PbarTargetSemHorizontalMountain3DPlot(topPanel);
    	  	
    	  	//put the vertical data panel back in place
    	  	topPanel.add(components[2]);
    	  	
    	  	//and create the vertical mountain 3D plot
    	  	pbarTargetSemVerticalMountain3DPlot = new PbarTargetSemVerticalMountain3DPlot(topPanel);
    	  	
    	  	//and set the plot type for future use
    	  	plotType = MOUNTAIN_3D; }  };
	
	AbstractAction WireDataAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Wire Data Only View menu item selected");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Wire Data Only View menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Wire Data Only View menu item selected"); }
	    
	        //set the displayType for the raw wire data only plot type
	        displayType = DATA_VIEW; } };
	
		// Only DATA_VIEW leads to calculation, display and logging in RawDataUpdate. In this view,
		// wire buffers are decoded and background capture still works.
		AbstractAction BackgroundDataAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Background Data Only View plot menu item selected");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Background Data Only View plot menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Background Data Only View plot menu item selected"); }
	    
	        //set the displayType for the background data only plot type
	        displayType = BACKGROUND_VIEW; } };
	
	AbstractAction WireMinusBackgroundDataAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Wire Minus Background Data View plot menu item selected");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Wire Minus Background Data View plot menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Wire Minus Background Data View plot menu item selected"); }
	    
	        //set the displayType for the raw wire data minus background data plot type
	        displayType = DATA_MINUS_BACKGROUND_VIEW; } };
    
    AbstractAction VisableDataSetsAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Visable data sets plot menu item selected");
		        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Visable data sets plot menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Visable data sets plot menu item selected"); }
	        
		    setVisableDataSetsValue();} };
    
    AbstractAction HorizontalAutoAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Horizontal auto scaling menu item selected");
		        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Horizontal auto scaling menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Horizontal auto scaling menu item selected"); }
			    
			//auto scale for each plot type
			if  ( pbarTargetSem.plotType == pbarTargetSem.STANDARD  )						
				pbarTargetSem.pbarTargetSemHorizontalStandardPlot.setYAxisAuto();
		
			if  ( pbarTargetSem.plotType == pbarTargetSem.MOUNTAIN  ) 					
				pbarTargetSem.pbarTargetSemHorizontalMountainPlot.setYAxisAuto();
		
			if  ( pbarTargetSem.plotType == pbarTargetSem.MOUNTAIN_3D  )						
				pbarTargetSem.pbarTargetSemHorizontalMountain3DPlot.setYAxisAuto(); } };
	
	AbstractAction HorizontalManualAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Horizontal manual scaling menu item selected");
			        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Horizontal manual scaling menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Horizontal manual scaling menu item selected"); }
	    
	        boolean dataResult = true;
	        
	        //get scale values from user and set axis ranges
	        dataResult = setPlotYScaleValues();
	        
	        // false means both bounds were accepted. They apply only to the horizontal plot of the
	        // current plot type.
	        if ( dataResult == false ) {
	            
                //set manual scale for each plot type
    			if  ( pbarTargetSem.plotType == pbarTargetSem.STANDARD  )						
    				pbarTargetSem.pbarTargetSemHorizontalStandardPlot.setYAxisManual(yScaleMin, yScaleMax);
    		
    			if  ( pbarTargetSem.plotType == pbarTargetSem.MOUNTAIN  ) 					
    				pbarTargetSem.pbarTargetSemHorizontalMountainPlot.setYAxisManual(yScaleMin, yScaleMax);
    		
    			if  ( pbarTargetSem.plotType == pbarTargetSem.MOUNTAIN_3D  )						
    				pbarTargetSem.pbarTargetSemHorizontalMountain3DPlot.setYAxisManual(yScaleMin, yScaleMax); } } };
	
	AbstractAction VerticalAutoAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Vertical auto scaling menu item selected");
	        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Vertical auto scaling menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Vertical auto scaling menu item selected"); }
       
			//auto scale for each plot type
			if  ( pbarTargetSem.plotType == pbarTargetSem.STANDARD  )						
				pbarTargetSem.pbarTargetSemVerticalStandardPlot.setYAxisAuto();
		
			if  ( pbarTargetSem.plotType == pbarTargetSem.MOUNTAIN  ) 					
				pbarTargetSem.pbarTargetSemVerticalMountainPlot.setYAxisAuto();
		
			if  ( pbarTargetSem.plotType == pbarTargetSem.MOUNTAIN_3D  )						
				pbarTargetSem.pbarTargetSemVerticalMountain3DPlot.setYAxisAuto(); } };
	
	AbstractAction VerticalManualAction = new AbstractAction() {
		
        private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
        
        	//publish date and time to screen
	        displaySomeStatus("Time: " + timeStamper()  + " Vertical manual scaling menu item selected");
			        
	        //publish date and time to screen
	        publishMessage("Time: " + timeStamper()  + " Vertical manual scaling menu item selected");
	        if ( classBugs == true ) {
	            System.out.println("Time: " + timeStamper()  + " Vertical manual scaling menu item selected"); }
	    
	        boolean dataResult = true;
	        
	        //get scale values from user and set axis ranges
	        dataResult = setPlotYScaleValues();
	        
	        // Same rule for the vertical plot of the current plot type.
	        if ( dataResult == false ) {
	            
                //set manual scale for each plot type
    			if  ( pbarTargetSem.plotType == pbarTargetSem.STANDARD  )						
    				pbarTargetSem.pbarTargetSemVerticalStandardPlot.setYAxisManual(yScaleMin, yScaleMax);
    		
    			if  ( pbarTargetSem.plotType == pbarTargetSem.MOUNTAIN  ) 					
    				pbarTargetSem.pbarTargetSemVerticalMountainPlot.setYAxisManual(yScaleMin, yScaleMax);
    		
    			if  ( pbarTargetSem.plotType == pbarTargetSem.MOUNTAIN_3D  )						
    				pbarTargetSem.pbarTargetSemVerticalMountain3DPlot.setYAxisManual(yScaleMin, yScaleMax); } } };                     
    
    // add the actions to the action map
    
    ActionMap am = getActionMap();
    am.put("RunAction",RunAction);  
    am.put("StopAction",StopAction); 
    am.put("ShowBarValuesAction",ShowBarValuesAction);        
    am.put("NoBarValuesAction",NoBarValuesAction);                            
    am.put("BarColorAction",BarColorAction); 
    am.put("StandardAction",StandardAction); 
    am.put("MountainAction",MountainAction); 
    am.put("Mountain_3DAction",Mountain_3DAction);   
    am.put("VisableDataSetsAction",VisableDataSetsAction); 
    am.put("HorizontalAutoAction",HorizontalAutoAction);
    am.put("HorizontalManualAction",HorizontalManualAction);
    am.put("VerticalAutoAction",VerticalAutoAction);
    am.put("VerticalManualAction",VerticalManualAction);
    am.put("WireDataAction",WireDataAction);
    am.put("BackgroundDataAction",BackgroundDataAction);
    am.put("WireMinusBackgroundDataAction",WireMinusBackgroundDataAction);
    
}  // end setupMenuActions() method

/* ****************************************************************** */

private class RetrieveLoggedDataTimer extends TimerTask {
	
	@Override
	public void run() {
		
        // Runs on the Timer thread. The flag is cleared after every run whether or not a retrieval
        // happened, so one click gives at most one retrieval.
        if ( getLoggedSemData == true )
                        
        	getLoggedSemData();
        	
        getLoggedSemData = false; }
    
}  // end of RetrieveLoggedDataTimer class

/* ****************************************************************** */

private void getLoggedSemData() {
	
	//publish date and time to software status window
    displaySomeStatus("Time: " + timeStamper()  + " PbarTargetSem.getLoggedSemData() method called");
    
    //publish date and time to screen
    publishMessage("Time: " + timeStamper()  + " PbarTargetSem.getLoggedSemData() method called");
    if ( classBugs == true ) {
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.getLoggedSemData() method called"); }
    
    //start with no data in object
    if ( pbarTargetSemLoggedData != null )
	
    	pbarTargetSemLoggedData = null;
        	
	// A new container is made for every retrieval. A true result from the retrieval object
	// discards it, and Animate then reports no logged data. On false, the slider gets one position
	// per record from 0 to count - 1 (50 records give 0 to 49), and the pause button is enabled.
	pbarTargetSemLoggedData = new PbarTargetSemLoggedData();
	
	//setup retrieve data object
	pbarTargetSemRetrieveLoggedData = new PbarTargetSemRetrieveLoggedData(startTime, stopTime, pbarTargetSemLoggedData);

	//now get the data
    if( pbarTargetSemRetrieveLoggedData.getLoggedSemData() == true )
        
    	pbarTargetSemLoggedData = null;
        
    else {
        	
        //now that the data is retreived, set up display object
        pbarTargetSemDisplayLoggedDataSlider = new PbarTargetSemDisplayLoggedDataSlider(this,pbarTargetSemLoggedData);
        
        //set slider maximum
        timeSlider.setMaximum(pbarTargetSemLoggedData.getLoggedDataCount() - 1);
         
        //enable the pause button
        pauseButton.setEnabled(true); }
    
}  // end getLoggedSemData() method

/* ****************************************************************** */

public void updateSliderPosition(int value) {
	
    if ( classBugs == true )
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.updateSliderPosition() method called"); 
	
    // updatingSlider is set around setValue here, so stateChanged does not redraw the display
    // for it.
    updatingSlider = true;
    try {
        timeSlider.setValue(value);
    } finally {
        updatingSlider = false;
    }
    
}  // end updateSliderPosition() method

/* ****************************************************************** */

@Override
public void actionPerformed(ActionEvent e) {
	    
	if (e.getSource() == lumberjackButton) {
        
        // A paused live session already has its jobs stopped. This resets the pause state so the
        // button reads Pause again in either mode.
        if (paused && liveData) {
            
			stopDAQJobs();
			paused = false;
			pauseButton.setText("Pause"); }
		
        if ( classBugs == true )
            System.out.println("Time: " + timeStamper()  + " Live Data/Lumberjack button selected");
        
        //if currently in lumberjack mode...
		if (!liveData) {
            
			// Back to live mode: the logged-data controls are turned off and the toolbar is shown
			// again. No job is started here; the toolbar Run action does that.
			liveData = true;
			toolbar.setVisible(true);
			timeNowButton.setEnabled(false);
			animateButton.setEnabled(false);
			getDataButton.setEnabled(false);    
			timeSlider.setEnabled(false); 
			startTimeTextField.setEditable(false);
			stopTimeTextField.setEditable(false);
    	    startTimeTextField.setEnabled(false);
			stopTimeTextField.setEnabled(false);
			dataDelayTextField.setEditable(false);
		    dataDelayTextField.setEnabled(false);
			postInformationMessage("Use the green toolbar \"Run\" button to view live data");
    	    lumberjackButton.setText("View Lumberjack Data");        
		
        //if currently in live data mode...
        } else {
        
        	if (liveData) {
            
        		// Into lumberjack mode: the toolbar is hidden, the logged-data controls are turned
        		// on and any live jobs are stopped.
        		liveData = false;
        		toolbar.setVisible(false);
        		timeNowButton.setEnabled(true); 
        		animateButton.setEnabled(true);
			    getDataButton.setEnabled(true);    
			    timeSlider.setEnabled(true); 
			    startTimeTextField.setEditable(true);
    		    stopTimeTextField.setEditable(true);
	    	    startTimeTextField.setEnabled(true);
    			stopTimeTextField.setEnabled(true);
	    		dataDelayTextField.setEditable(true);
		        dataDelayTextField.setEnabled(true);
				stopDAQJobs();
        	    // The Get Data handler checks this label text to tell the modes apart, so both
        	    // label strings must stay exactly as they are.
        	    lumberjackButton.setText("   View Live Data   "); }
        	    
        	        
            return; }
                
        return; }
	    
	else if (e.getSource() == pauseButton) {
		
        if ( classBugs == true )
            System.out.println("Time: " + timeStamper()  + " Pause/Restart button selected");
		
        //pause button hit
        if (!paused) {
            
            paused = true;
            
			if (liveData) {
            
                pauseButton.setText("Restart");
                stopDAQJobs(); }
                
            else {	
        		
        		// Pausing an animation. The running animation object is not stopped directly. Its
        		// loop index is saved for Restart, its delay is set to 10,000,000 ms (about 2.8
        		// hours) and the reference is dropped, so it sits waiting.
        		if (pbarTargetSemDisplayLoggedData != null) { 
        			
        			pbarTargetSemDisplayLoggedData.setAnimationDelay(10000000); 		//set wait to very long time
        			
        			// This saved index is where Restart resumes, rather than at record 0.
        			animationLoopIndex = pbarTargetSemDisplayLoggedData.getForLoopIndex(); 
        			
        			if ( classBugs == true )
                    	System.out.println("Time: " + timeStamper()  + " this.animationLoopIndex = " + animationLoopIndex);
        			
        			pbarTargetSemDisplayLoggedData = null; 
        			
        			pauseButton.setText("Restart"); } }
        	
            return; }
                
        //restart button hit
        if (paused) {
            
            paused = false;
            
			if (liveData) {
            
                pauseButton.setText("Pause");
                // A live restart rebuilds every job through initDAQJobs, so nothing from the
                // stopped jobs is reused.
                initDAQJobs();
                startDAQJobs(); }
                
            else {
                // Restart in lumberjack mode parses the delay again and makes a new animation
                // object from animationLoopIndex.
                try {
                      
                	// new Long throws NumberFormatException on empty or non-numeric text. That
                	// ends the restart with a message before any animation object is made.
                	String delayText = dataDelayTextField.getText();

                    // Convert the text to a numerical value.
                    Long delayLong = new Long(delayText);
                    animationDisplayDelay = delayLong.longValue(); }
        
                catch (Exception ex) {
                    
                    postErrorMessage("Trouble with delay value!  Please re-enter");
                    return; }
                
                pbarTargetSemDisplayLoggedData = new PbarTargetSemDisplayLoggedData(this,pbarTargetSemLoggedData, animationDisplayDelay, animationLoopIndex);
                
                pbarTargetSemDisplayLoggedData.start();
        		
				pauseButton.setText("Pause"); }
							
            return; } }
		
	else if (e.getSource() == timeNowButton) {
	    
        if ( classBugs == true )
            System.out.println("Time: " + timeStamper()  + " Make end time now button selected");
        
        stopTimeTextField.setValue(new Date()); }
    
	else if (e.getSource() == animateButton) {
	        
        if ( classBugs == true )
            System.out.println("Time: " + timeStamper()  + " Animate button selected");
        
        //make sure data is in memory
        if (pbarTargetSemLoggedData == null) {
            
            postErrorMessage("No logged data in memory to display!");
            return; }
        
        //... or if in live data mode
        if (liveData) {
            
            postErrorMessage("Whoops.  In Live Data mode!");
            return; }
                
        //get data from text field
        try {
                
        	String delayText = dataDelayTextField.getText();  // Get the text from the text field.

            // Convert the text to a numerical value.
            Long delayLong = new Long(delayText);
            this.animationDisplayDelay = delayLong.longValue(); }
        
        catch (Exception ex) {
            
            postErrorMessage("Trouble with delay value!  Please re-enter");
            return; }
       
        
                
        // Animate always starts from record 0, with the delay in milliseconds as typed.
        pbarTargetSemDisplayLoggedData = new PbarTargetSemDisplayLoggedData(this,pbarTargetSemLoggedData, animationDisplayDelay, 0);
        
        //start the animation of the logged data
        pbarTargetSemDisplayLoggedData.start(); } 
		        
    else if (e.getSource() == getDataButton) {
        
        // The button label, not liveData, decides here whether lumberjack mode is on.
        if ( lumberjackButton.getText().compareTo("View Lumberjack Data") == 0 ) {
            postErrorMessage("Select Lumberjack button before retrieving data!");
            return; }
                
        if ( classBugs == true )
        System.out.println("Time: " + timeStamper()  + " Get data button selected");
        
        // The formatted fields hold Date values parsed with MM/dd/yyyy HH:mm:ss. New Date objects
        // are made from them, so later edits to the fields do not change the times used for
        // retrieval.
        startTime = new Date(((Date)startTimeTextField.getValue()).getTime());
        stopTime = new Date(((Date)stopTimeTextField.getValue()).getTime());
           
        // The texts are compared at one-second resolution, so two times in the same second count
        // as equal and are rejected.
        if ( startTimeTextField.getText().compareTo(stopTimeTextField.getText()) == 0) {
            postErrorMessage("Start Time = Stop Time!");
            return; }
               
        if (startTime.after(stopTime)) {
           postErrorMessage("Start Time is after Stop Time!");
           return; }
                                
        // Only the flag is set here. The retrieval itself runs on the Timer thread at the task's
        // next run, within about two seconds.
        getLoggedSemData = true; } 
    
}  // end actionPerformed() method

/* ****************************************************************** */

@Override
public void stateChanged(ChangeEvent e) {
	
    // The if governs only the debug print; the block below runs for every change event. The
    // display follows every move of the slider, by mouse or keys. Values set through
    // updateSliderPosition are skipped.
    if (e.getSource() == timeSlider)
        
        if ( classBugs == true )
            System.out.println("Time: " + timeStamper()  + " Slider selected");
    
    //respond to slider
    if (!updatingSlider) {
        
        //make sure data is in memory
        if (pbarTargetSemLoggedData == null) {
            
            postErrorMessage("No logged data in memory to display!");
            return; }
        
        //... or if in live data mode
        if (liveData) {
            
            postErrorMessage("Whoops.  In Live Data mode!");
            return; }
		
        if (pbarTargetSemDisplayLoggedDataSlider != null) {
        		
            if ( classBugs == true )
                System.out.println("Time: " + timeStamper()  + "Slider value = " + timeSlider.getValue()); 
        	
        	// The value passed runs from 0 to the maximum set in getLoggedSemData.
        	pbarTargetSemDisplayLoggedDataSlider.updateDisplay(timeSlider.getValue()); } } 
    
}  //end stateChanged() method 

/* ****************************************************************** */

@Override
public void acnetError(Object arg0, int arg1) {
    
    // arg0.toString() is evaluated only when classBugs is on.
    if ( classBugs == true )
        System.out.println("Time: " + Tor910.timeStamper() + " acnetError() callback for Object = " + arg0.toString() + " Acnet error code = " + arg1);
    
}  // end acnetError() method 

/* ****************************************************************** */ 

private void setDevicesToZero() {
    
    if ( classBugs == true )
        System.out.println("Time: " + timeStamper()  + " PbarTargetSem.setDevicesToZero()");
    
    // Used when M:TR105B is not above D:TSMTRT. The results are zeroed and sent out like computed
    // values, so the settings, display and log show zero rather than the previous result.
    pbarTargetSemDeviceValues[D_TSMHA] = 0.0;
    pbarTargetSemDeviceValues[D_TSMVA] = 0.0; 
    pbarTargetSemDeviceValues[D_TSMHS] = 0.0; 
    pbarTargetSemDeviceValues[D_TSMVS] = 0.0; 
    pbarTargetSemDeviceValues[D_TSMHM] = 0.0; 
    pbarTargetSemDeviceValues[D_TSMVM] = 0.0; 
    
    // New zero arrays replace the fields, so displayWireData and the logging thread also get all
    // zeros.
    pbarTargetSemHorizValues = new double[PbarTargetSem.WIRE_COUNT];
    pbarTargetSemVertValues = new double[PbarTargetSem.WIRE_COUNT];
    
    doSettings(pbarTargetSemDeviceValues); 
    
    doHorizontalArraySettings(pbarTargetSemHorizValues);
    
    doVerticalArraySettings(pbarTargetSemVertValues);
    
    try {
        item1.processSettings(); 
        item2.processSettings();
        item3.processSettings();} 
    
    catch (Exception e) {
        
        e.printStackTrace(); }
    
}  // end setDevicesToZero() method

/* ****************************************************************** */ 

public static void displaySomeStatus(String message) {
    
	// statusbar is static and set in initializeProgram. A call before that throws
	// NullPointerException.
	statusbar.setText(message);
    
}  // end displaySomeStatus() method

/* ****************************************************************** */ 

public static void publishMessage(String message) {
    
    MessageViewer.publish(message);
    
}  // end publishMessage() method

/* ****************************************************************** */

public static void postErrorMessage(String message) {
   
    // Modal; returns only after the user closes the dialog.
    JOptionPane.showMessageDialog(null, message, " ERROR! ", JOptionPane.ERROR_MESSAGE);
    return;
    
}  // end postErrorMessage() method

/* ****************************************************************** */

public static void postInformationMessage(String message) {
   
    JOptionPane.showMessageDialog(null, message, " MESSAGE! ", JOptionPane.INFORMATION_MESSAGE);
    return;
    
}  // end postInformationMessage() method

/* ****************************************************************** */

public static void postWarningMessage(String message) {
   
    JOptionPane.showMessageDialog(null, message, " WARNING! ", JOptionPane.WARNING_MESSAGE);
    return;
    
}  // end postWarningMessage() method

/* ****************************************************************** */

public static String timeStamper() {
    
    //create date object
    Date date = new Date();
        
    //get an instance of the DateFormat interface
    DateFormat dateFormat = DateFormat.getDateTimeInstance();            
        
    // get formatted date string
    return dateFormat.format(date);
    
} // end timeStamper() method

/* ****************************************************************** */ 

public static void setClassBugs(boolean onOff) {
    
    // The flag is static, so it switches the debug output for every instance and for the logging
    // threads.
    classBugs = onOff;
    
} // end setClassBugs() method

/* ****************************************************************** */ 

public int getPlotType() {
    
    // One of STANDARD, MOUNTAIN or MOUNTAIN_3D, starting as STANDARD and changed only after both
    // new plots exist.
    return plotType;
    
} // end getPlotType() method

/* ****************************************************************** */ 

@Override
public String toString(){
	
	// The same text form as Object.toString: class name, '@', hash code in hex.
	return getClass().getName() + '@' + Integer.toHexString(hashCode());
    
} // end toString() method

/* ****************************************************************** */ 

}  // end of PbarTargetSem class

/* ******************************************************************  */
