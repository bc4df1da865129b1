package gov.velvetro.controls.applications.pbardebuncher53mhzbpm;

import gov.velvetro.controls.applications.pbarDebuncherBPM.PbarDebuncherBPMData;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import java.text.DecimalFormat;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.tools.email.MailMessage;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRadioButtonMenuItem;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;

/**
 * Pbar Debuncher 53 MHz beam position display frame. Sets up the menu and toolbar actions,
 * which save, run, stop, scale, recall and display BPM data, and holds a few small static accessors.
 */

//*******************************************************************************************
/**
All the necessary functions to read the Debuncher 53 Mhz BPM devices and their units are accessed through
this application.

*******************************************************************************************/
public final class PbarDebuncher53MhzBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback {

	// *********** Job and other related variables **********************
	private DaqJob bpmDatajob = null; // Job to read the BPM devices.

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by publishMessage and the post*Message helpers, which log every message they publish
	 * or show, at INFO, SEVERE or WARNING level.
	 */
	private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.pbarDebuncher53MhzBPM");

	private static ControlsWidget toolbar; // Control system widgets
	
// Flag Variables **************************************
	private static boolean running = false; // false = data acquisition not running.
	/**
	 * Set to true by plotBPMData once both plot objects exist and have data; from then on
	 * sortBPMData, reloadData and both recall actions go to updatePlot instead, which reuses those
	 * plot objects. It is never set back to false, so only the first successful plot builds the
	 * plots.
	 */
	private static boolean firstPlot = false;
	/**
	 * True while the plots show a difference, either live data minus a recalled record or record A
	 * minus record B. updatePlot then swaps the quad datasets for the current mode and skips the
	 * range check, and reloadData rebuilds the rows from the A minus B arrays.
	 */
	private static boolean displayDifferenceValues = false;
	/**
	 * When true, every sortBPMData cycle subtracts recalledRecordData from the freshly sorted live
	 * values before plotting. Only the Update Live Data Minus Recalled Record action sets it to
	 * true; the Update Live Data and record A minus B actions set it back to false.
	 */
	private static boolean updateLiveDataMinusRecalledRecord = false;
	
	/**
	 * Also decides whether sortBPMData copies the live arrays into currentBPMData. Run sets it
	 * only when no record is recalled, and each recall or difference action turns it off, so
	 * saving always works on the last live cycle.
	 */
	private static boolean canSaveData = false; // To enable saving the data in the database
	/**
	 * Only reported by the Program Parameters window.
	 */
	private static boolean graphTextDisplayed = false;
	/**
	 * True while a stored record drives the display: a single recalled record, live data minus a
	 * record, or record A minus record B. It bypasses the D:724TOR threshold test in plotBPMData
	 * and updatePlot and makes Run leave saving disabled.
	 */
	private static boolean recordRecalled = false;
	/**
	 * autoScaling and manualScaling are switched as a pair by the two scaling actions and are read
	 * only for the Program Parameters text; the plots are rescaled directly by those actions.
	 */
	private static boolean autoScaling = true; // Set to true by default!
	private static boolean manualScaling = false;

	/**
	 * Locks the Position Scale Factor action once a factor has been entered and a plot made. Run
	 * clears it, while the factor action itself and both Update Live Data actions set it.
	 */
	private static boolean positionScaleFactorSet = false;
	
		// The Quad display options...		
	private static boolean noQuadDisplay = true;  // If set, no quad data is displayed.
	/**
	 * Every place that sets the four quad mode flags sets all of them with exactly one true, so
	 * code may test them one after another; row counts follow the mode: none uses 1 row,
	 * difference or adjusted 2 rows, both 3 rows.
	 */
	private static boolean quadDiffPositionDisplayOnly = false;
	private static boolean quadAdjustedDiffPositionDisplayOnly = false;
	private static boolean quadDiffAndAdjustedPositionDisplay = false;
	
	/**
	 * When true, most methods echo their progress and values to standard output; setClassBugs
	 * switches it at run time.
	 */
	private static boolean classBugs = false; // True for Debugging
	/**
	 * Counts first-time values in the current cycle: 43 scalar readings in reading(), 12 arrays in
	 * readings() and 3 setting slots in setting() add up to 58. sortBPMData resets it to 0 after
	 * each cycle.
	 */
	private static int allValues = 0;
	// The collected data is sorted once this count reaches 58.

	
	private static int badAcnetDeviceCount = 0;
		// Count of problems reading Acnet BPM devices
	
	private static int recalledRecordNumberOne = 0; // Primally for first plotting of 2 records to be displayed.
	/**
	 * Nonzero only after the record A minus B action has picked its second record; a nonzero value
	 * selects the A minus B plot title and makes the Acnet Parameters window refuse to open.
	 */
	private static int recalledRecordNumberTwo = 0; // Primally for second plotting of 2 records to be displayed.

	// Bitsets and Other Variables **************************************
	private BitSet bpmReadingsDataReturned = new BitSet(12);
	
	/**
	 * One bit per scalar reading device: bits 0 - 35 for the movable quad readings stored in
	 * movableQuadData[0..35], bits 36 - 42 for the devices stored in savedAcnetDevicesData[0..6].
	 * The array bitset above uses bits 0 - 5 for the position arrays and 6 - 11 for the intensity
	 * arrays.
	 */
	private BitSet bpmReadingDataReturned = new BitSet(43);
	
	
	/**
	 * All three bitsets are cleared together after each sorted cycle or sort failure; stopBPMJob
	 * does not clear them.
	 */
	private BitSet bpmSettingDataReturned = new BitSet(3); //  Acnet Device Settings to be SAVED.
	// Bit 0 is set once a setting from device D:BEAM3 has been returned.
	// Bits 1 and 2 are set once a setting from device D:BEAM4 has been returned.

	
	private BitSet quadDataPlotting = new BitSet(4);
	
	// Lines of BPM Names, Bitset Variables and Other Variables *******************
	private String[] horizontalDevicesToPlot; // Array of Names for the horizontal BPMs
	/**
	 * Both name arrays label row 0 of the plane arrays index for index; numericalDataDisplay walks
	 * them in steps of 10 and wraps only at indices 60 - 68, so its layout relies on 60 names.
	 */
	private String[] verticalDevicesToPlot; // Array of names for the vertical BPMs.

	// Plot Scaling Variables **************************************

	private JPanel initPanel;
	/**
	 * Manual plot range in mm, shown as +/-; manualGraphScaling accepts 0.1 to 100.0 and the
	 * Manual Scaling action passes it to both plots.
	 */
	private double positionScaling = 1.0;
	/**
	 * Six 20-value position arrays laid end to end, device index 0 filling slots 0 - 19 up to
	 * index 5 filling 100 - 119, then multiplied by positionScaleFactor.
	 */
	private double[] allPositionValues = new double[120];
	/**
	 * Same layout built from device indices 6 - 11; these values are not scaled.
	 */
	private double[] allIntensityValuesVolts = new double[120];
	
	/**
	 * Row 0 holds the 60 horizontal BPM values. The difference paths reallocate the array to 2 or
	 * 3 rows so assignMovableQuadDiffValues can write quad rows 1 and 2; the other paths reset it
	 * to a single row.
	 */
	private double[][] horizontalPositionValues = new double[1][60];
	/**
	 * Vertical counterpart, always resized together with the horizontal array.
	 */
	private double[][] verticalPositionValues = new double[1][60];
	
	/**
	 * Intensity arrays stay at one row; only row 0 is written anywhere in this class.
	 */
	private double[][] horizontalIntensityValues = new double[1][60];
	private double[][] verticalIntensityValues = new double[1][60];
	
	/**
	 * Slots 0 - 35 receive the movable quad readings in the order of the reading() blocks; slots
	 * 36 - 49 stay 0 but are still written to files, mailed and used in the 50-slot differences.
	 */
	private double[] movableQuadData = new double[50];
	/**
	 * Saved device values of the record shown by Display Recalled Record; the Acnet Parameters
	 * window prints them while recordRecalled is set.
	 */
	private static double[] recalledAcnetDevicesData = new double[10]; // 10 ACNET lines' setting data to be RECALLED
	/**
	 * Live minus recalled, or record A minus record B, for each of the 50 quad slots;
	 * assignMovableQuadDiffValues and reloadData read it.
	 */
	private double[] differenceMovableQuadStandValues = new double[50];
	
	 /**
	  * Per-quad copies kept for the text window; they receive the difference values before the
	  * 0.01 zeroing, which acts only on the plot rows.
	  */
	 private double differenceHorizMovableQuadStandValues[] = new double[15];
	 private double differenceVertMovableQuadStandValues[] = new double[24];
	 /**
	  * Row 0 position plus quad difference for each quad, likewise stored before zeroing and
	  * printed by numericalDataDisplay.
	  */
	 private double adjustedDiffHorizMovableQuadStandValues[] = new double[15];
	 private double adjustedDiffVertMovableQuadStandValues[] = new double[24];
	
	 /**
	  * Slot in the 60-value horizontal row where each of the 15 horizontal quads is drawn; entry i
	  * pairs with entry i of horizontalMovableQuadsInTheDataBaseTable, so for i = 0 quad
	  * difference 0 is drawn at horizontal slot 1.
	  */
	 private static int horizontalMovableQuadLocations[] = { 1, 2, 5, 8, 11, 24, 28, 31, 35, 41, 44, 48, 51, 56, 57};

	/**
	 * The same for the 24 vertical quads: entry i pairs with entry i of
	 * verticalMovableQuadsInTheDataBaseTable, so i = 0 puts quad difference 2 at vertical slot 3.
	 */
	private static int verticalMovableQuadLocations[] = {3, 9, 10, 13, 15, 18, 19, 21, 22, 25, 29, 30, 33, 35, 36, 41, 42, 45, 49, 50, 53, 54, 58, 59};
	
	 /**
	  * Index into the 50-slot quad difference array for each horizontal quad; the values range
	  * over 0 - 35, the slots that reading() fills.
	  */
	 private static int horizontalMovableQuadsInTheDataBaseTable[] =       {  0, 1,  3,  4,  6, 13, 15, 17, 20, 22, 25, 27, 29, 32, 33};
	 /**
	  * Indices 5, 16 and 28 each appear twice, so one quad value is drawn at two vertical slots;
	  * for example vertical slots 9 and 10 both show quad value 5.
	  */
	 private static int verticalMovableQuadsInTheDataBaseTable[] =       {  2, 5, 5, 7,  8,  9, 10, 11, 12, 14, 16, 16, 18, 19, 21, 23, 24, 26, 28, 28, 30, 31, 34, 35};
	
	/**
	 * Slots 0 - 6 come from reading(), slot 6 being D:724TOR, which is compared with
	 * tor724ThresholdValue before live drawing; slots 7 - 9 come from setting().
	 */
	private double[] savedAcnetDevicesData = new double[10]; // 10 ACNET lines of setting data to be SAVED
	/**
	 * Array readings keyed by device name plus "[]". Each cycle's readings() call replaces the
	 * entry, and sortBPMData then replaces six of the entries with reversed copies.
	 */
	private HashMap<String, double[]> bpmDataArrays;
	
	/**
	 * Filled only by the record A minus B action; reloadData rebuilds the difference rows from
	 * these two arrays.
	 */
	double differenceBPMPositionValuesRecAMinusB[] = new double[120]; // RecA - RecB => Rec1 - Rec2
	double differenceBPMIntensitiesValuesVoltsRecAMinusB[] = new double[120]; // Not parsed into horizontal and vertical parts
	double differenceBPMIntensitiesValuesdBmRecAMinusB[] = new double[120];  // Not parsed into horizontal and vertical parts
	
	
	/**
	 * Created on the first sort and reused; it receives the live arrays only while canSaveData is
	 * true, and the Save action writes it to the database.
	 */
	private PbarDebuncherBPMData currentBPMData = null;
	/**
	 * Record chosen by either recall action; sortBPMData subtracts it while
	 * updateLiveDataMinusRecalledRecord is set.
	 */
	private PbarDebuncherBPMData recalledRecordData = null;
	
	/**
	 * Every name here becomes one device of the single DAQ job built by initBPMDataJob.
	 */
	private String[] acnetBPMDevices;

	// Scaling and Dialogs Variables **************************************	
	private static double positionScaleFactor = 1.0;
	/**
	 * Live plots are skipped while D:724TOR is below this value; the threshold action accepts
	 * values above 0 up to 20.
	 */
	private static double tor724ThresholdValue = 1.0;
	/**
	 * Set in main once the constructor returns; the static helpers and plotBPMData reach the menu
	 * bar and plotFrame through it.
	 */
	private static PbarDebuncher53MhzBPM pbarDebuncher53MhzBPM;
	/**
	 * Set by a double click in the records dialog and reset to -1 each time the dialog opens;
	 * callers treat anything not above 0 as no choice.
	 */
	private static int recordSelectedFromMenu = -1;  // -1 means no record was selected...
	/**
	 * Replaced from the database each time a recall action runs, just before
	 * displayDatabaseRecordsTitles shows it.
	 */
	private static JTable dataBaseRecordsTitlesTable;
	
	/**
	 * Modal dialog disposed by the double click handler, which lets displayDatabaseRecordsTitles
	 * return.
	 */
	private static JDialog dataBaseRecordsDialogFrame;
	/**
	 * Set in the constructor; displaySomeStatus writes to it, so status output needs a constructed
	 * frame.
	 */
	private static ControlsWidget statusbar; // Program status bar
	private static ControlsWidget progressbar; // bar graphic display of the data values

	/**
	 * Left null when building the URL throws; the exception is only printed.
	 */
	private URL sourcePictureURL = null; // The URL of the source picture for the Debuncher
	public static int initializationResults = 0; // 0 = not initialized, +1 = success and -1 = failure

	/**
	 * Created anew by each plotBPMData call and null until then; updatePlot and several actions
	 * call them without a null check and so rely on a plot having been made.
	 */
	private PbarDebuncher53MhzBPMHorizontalPlot pbarDebuncher53MhzBPMHorizontalPlot = null;
	private PbarDebuncher53MhzBPMVerticalPlot pbarDebuncher53MhzBPMVerticalPlot = null;

	/**
	 * Two-row grid frame, hidden at start, that is passed to both plot constructors.
	 */
	private JSimpleControlsFrame plotFrame = null;
	/**
	 * Built once by numericalDataDisplay around graphTextData; later calls only rewrite the text.
	 */
	private JSimpleControlsFrame textFrame = null;
	private JTextArea graphTextData = null;
	private JScrollPane textScrollPane = null;
	private JPanel textPanel = null;

	//*******************************************************************************************
	/**
	 * Main Application
	 * 
	 * @param args
	 *            String array (no arguments needed) *
	 *******************************************************************************************/
	public static void main(String[] args) {

		try {
			// Cross-platform look and feel; a failure only prints a trace and the default stays in
			// place.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		JFrame.setDefaultLookAndFeelDecorated(true);

		// The framework is initialised before the frame is built; initBPMDataJob later asks
		// ApplicationManager for the DAQ user.
		ApplicationManager.init(args);
		// The static reference is assigned only after the constructor, including its modal
		// greeting, has returned, so nothing called from the constructor may use it.
		pbarDebuncher53MhzBPM = new PbarDebuncher53MhzBPM();
		

		// Disables the quad display menu, menu index 2, and selects only its first item until a
		// difference display enables it.
		setQuadDisplayMenu(1);
		return;
	}

	//*******************************************************************************************
	/**
	 * Default Constructor
	 * 
	 * 
	 *******************************************************************************************/
	public PbarDebuncher53MhzBPM() {
		// The status, progress and toolbar widgets are fetched first because displaySomeStatus,
		// called later in this constructor, writes to statusbar.
		statusbar = getWidget("Status"); // Following creates the status and
		progressbar = getWidget("Progress"); // progress bars on the main display
											// window
		toolbar = getWidget("ToolBar");

		progressbar.setEnabled(true);
		progressbar.setVisible(true);

		logger.log(Level.INFO, "PbarDebuncherBPM class is being created");

		// These name lists label the 60-slot plane rows in the text window, in debug output and in
		// saved or mailed data.
		horizontalDevicesToPlot = PbarDebuncher53MhzBPMNames.getHorizontalBPMs();
		verticalDevicesToPlot = PbarDebuncher53MhzBPMNames.getVerticalBPMs();
		
		
		// These names define the device list of the DAQ job; one device is added per name.
		acnetBPMDevices = PbarDebuncher53MhzBPMNames.getdebuncher53MhzBPMDAQJobAcnetNames();
		// Capacity 18 leaves room for the 12 array entries readings() stores.
		bpmDataArrays = new HashMap<String, double[]>(18);
		
		// ********** This stuff displays a boarder around the screen display ***********************

		StringBuffer message = new StringBuffer(" PBAR Debuncher 53 Mhz Beam Position Program");
		JTextArea initText = new JTextArea(message.toString());
		initText.setEditable(false);

		Font messageFont = new Font("Monospaced", Font.BOLD | Font.ITALIC, 30);

		initText.setFont(messageFont);
		initText.setBackground(Color.LIGHT_GRAY);
		initText.setForeground(Color.BLACK);
		initText.setBorder(BorderFactory.createLoweredBevelBorder());

		initPanel = new JPanel();
		initPanel.setLayout(new BorderLayout());
		// The 800 x 600 preferred size matches the scaled image below, so pack() sizes the frame
		// around the title and the picture.
		initPanel.setPreferredSize(new Dimension(800, 600));
		initPanel.setBackground(Color.LIGHT_GRAY);

		try {
			sourcePictureURL = new URL(
					"http://images.example/controls/java/applicationhelp/pbar/PbarDebuncherBPM/Images/PbarDebuncherProgramSourcePicture.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The picture is scaled to a fixed 800 x 600 with smooth scaling, so the icon size does
		// not depend on the source image.
		Image pbarImage = Toolkit.getDefaultToolkit().getImage(sourcePictureURL);
		Image scaledPbarImage = pbarImage.getScaledInstance(800, 600, Image.SCALE_SMOOTH);

		Icon pbarRingPicture = new ImageIcon(scaledPbarImage);

		JLabel iconLabel = new JLabel(pbarRingPicture);
		iconLabel.setBorder(BorderFactory.createLoweredBevelBorder());

		initPanel.add(initText, BorderLayout.NORTH);
		initPanel.add(iconLabel, BorderLayout.CENTER);

		// This start panel is the only content of the main frame; plots and numbers open in their
		// own frames.
		getContentPane().add(initPanel);
		pack();
		setVisible(true);

		// ********** End of stuff that displays a boarder around the screen display

		
		displaySomeStatus("Time: " + timeStamper() + " Program initialization ");
		// The start notice goes to the status bar and the message viewer; classBugs mirrors it to
		// standard output.
		publishMessage("Time: " + timeStamper() + " Program initialization complete");
		if (classBugs) {
			System.out.println("Time: " + timeStamper() + "Program initialization complete");
		}
		// Registers every menu and toolbar action in the frame's ActionMap before the greeting
		// dialog blocks.
		setupMenuActions();

		
		// ********************************************************************************
		// ************** This section creates plot frames and their properties ***********
        // to be displayed when the correct associated display menu button option is selected

		plotFrame = new JSimpleControlsFrame();
		plotFrame.setTitle("Debuncher 53 Mhz BPM Graphical Data");
		// One grid row for each of the two plots.
		plotFrame.setLayout(new GridLayout(2, 1));
		plotFrame.setVisible(false); // Do not display it now.
		
		// showMessageDialog is modal, so the constructor, and main after it, wait here until the
		// greeting is closed.
		JOptionPane.showMessageDialog(null,
				" Use the Green Toolbar \"Run\" Button to begin a data collection session...", " GREETINGS! ",
				JOptionPane.INFORMATION_MESSAGE);

	}

	//*******************************************************************************************
	/**
	 * Component initialization
	 * 
	 *******************************************************************************************/
	@Override
	protected void jbInit() throws Exception {
		// The start panel added in the constructor fills this single grid cell.
		this.getContentPane().setLayout(new GridLayout(1, 1));
	}


	//*******************************************************************************************
	/**
	 * 	 
	 * DAQ Job for gathering all BPM devices
	 */

	public void initBPMDataJob() {

		// Builds a fresh job each time; startBPMJob calls this on every start and stopBPMJob drops
		// the old job, so no job is reused.
		DaqUser user = (DaqUser) ApplicationManager.getDaqUser();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		// All devices go into one item, so one job with one clock trigger serves every BPM array,
		// quad, saved and setting device, and its results come back to this frame through the
		// delegating disposition.
		for (int i = 0; i < acnetBPMDevices.length; i++) {
			item.addDevice(new AcceleratorDevice(acnetBPMDevices[i])); // BPM
		}

		// Specify DAQ Source
		DataSource from = new AcceleratorSource();

		// Define Callback
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

		// Define jobControl
		DaqJobControl control = new DaqJobControl();

		// Define Trigger
		ClockEvent clockEvent = new ClockEvent(128, false, 1200L);

		// Create Job
		bpmDatajob = new DaqJob(from, to, item, clockEvent, user, control); // Create
	}

	// Setting callback ---------------------
	@Override
	public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext ctx,
			double value) {
		// The device name selects the slot; an unknown name falls through to the count check
		// without storing anything.
		String name = device.getDeviceName();
		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " Device Name: " + name + " Value = " + value);
		}

		if (error == 0) { // Status OK.

			// D:BEAM3 fills slot 7 once per cycle; a second arrival returns before the 58 check.
			if (name.compareTo("D:BEAM3") == 0) {
				if (bpmSettingDataReturned.get(0)) {
					return; // Already have this value
				} else { // Save the data
					savedAcnetDevicesData[7] = value;
					bpmSettingDataReturned.set(0);
					allValues++;
				}
			}

			// Both D:BEAM4 blocks run in the same call, so the first D:BEAM4 value fills slots 8
			// and 9 with the same number and raises allValues by two; any later D:BEAM4 value in
			// the cycle returns at the first block.
			if (name.compareTo("D:BEAM4") == 0) {
				if (bpmSettingDataReturned.get(1)) {
					return; // Already have this value
				} else { // Save the data
					savedAcnetDevicesData[8] = value;
					bpmSettingDataReturned.set(1);
					allValues++;
				}
			}

			if (name.compareTo("D:BEAM4") == 0) {
				if (bpmSettingDataReturned.get(2)) {
					return; // Already have this value
				} else { // Save the data
					savedAcnetDevicesData[9] = value;
					bpmSettingDataReturned.set(2);
					allValues++;
				}
			}
		}

		// A bad value leaves its bit clear, so the cycle waits for a later good value of that
		// device. The error count is shared with reading() and readings() and is not reset per
		// cycle.
		if (error != 0) { // data was bad.
			badAcnetDeviceCount += 1;
			displaySomeStatus("Time: " + timeStamper() + " ERROR reading acnet device " + name
					+ " to be saved with Settings Property!");
			publishMessage(
					"Time: " + timeStamper() + " ERROR reading acnet device " + name + " to be saved with Settings Property!");
			if (classBugs) {
				System.out.println(
						"Time: " + timeStamper() + " ERROR reading acnet device " + name + " to be saved with Settings Property!");
			}

			// Only the first error since the last reset opens a warning dialog; later ones go to
			// the status bar and the message viewer only.
			if (badAcnetDeviceCount == 1) {
				postWarningMessage("ERROR reading acnet device " + name + " to be saved with Settings Property!");
			}

			// At the 25th error the count restarts at 0 and the job is stopped; 24 bad values in a
			// row still leave the job running.
			if (badAcnetDeviceCount == 25) {
				postErrorMessage("ERROR reading acnet device " + name
						+ " to be saved with Settings Property.  Stopping DAQ job!");
				badAcnetDeviceCount = 0;
				stopBPMJob();
			}
		}

		// The cycle is complete only when all 58 first-time values are in; sortBPMData then clears
		// the bitsets and the count.
		if (allValues == 58) { // All data has been read in
			sortBPMData();			
		}
	}
	// ********************************************************

 
   
   

   

   
   @Override
   public void reading(WhatDaq daq, int scaler, int errorCode, Date date,
         CollectionContext ctx, double value) {
      
      // Each matching block stores the value once per cycle, sets its bit and counts it; a repeat
      // returns at once, so the 58 check below runs only on calls that add a new value or report
      // an error.
      String currentACNETDeviceName = daq.getDeviceName();
      if (classBugs) {
         System.out.println("Time: " + timeStamper() + " Device name: " + currentACNETDeviceName + " value = " + value);
      }
      
      if (errorCode == 0) {
         // The blocks from D:MH1Q3 through D:MV6Q2 fill movableQuadData[0..35], each using the
         // same index for its slot and its bit.
         if (currentACNETDeviceName.compareTo("D:MH1Q3") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(0)) {
               return;
            }
            movableQuadData[0] = value;
            bpmReadingDataReturned.set(0);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH1Q5") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(1)) {
               return;
            }
            movableQuadData[1] = value;
            bpmReadingDataReturned.set(1);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV1Q8") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(2)) {
               return;
            }
            movableQuadData[2] = value;
            bpmReadingDataReturned.set(2);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH1Q11") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(3)) {
               return;
            }
            movableQuadData[3] = value;
            bpmReadingDataReturned.set(3);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH1Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(4)) {
               return;
            }
            movableQuadData[4] = value;
            bpmReadingDataReturned.set(4);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV2Q0") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(5)) {
               return;
            }
            movableQuadData[5] = value;
            bpmReadingDataReturned.set(5);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH2Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(6)) {
               return;
            }
            movableQuadData[6] = value;
            bpmReadingDataReturned.set(6);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV2Q14") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(7)) {
               return;
            }
            movableQuadData[7] = value;
            bpmReadingDataReturned.set(7);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV2Q10") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(8)) {
               return;
            }
            movableQuadData[8] = value;
            bpmReadingDataReturned.set(8);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MVD2Q4") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(9)) {
               return;
            }
            movableQuadData[9] = value;
            bpmReadingDataReturned.set(9);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV2Q2") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(10)) {
               return;
            }
            movableQuadData[10] = value;
            bpmReadingDataReturned.set(10);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MVD3Q4") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(11)) {
               return;
            }
            movableQuadData[11] = value;
            bpmReadingDataReturned.set(11);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV3Q6") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(12)) {
               return;
            }
            movableQuadData[12] = value;
            bpmReadingDataReturned.set(12);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH3Q9") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(13)) {
               return;
            }
            movableQuadData[13] = value;
            bpmReadingDataReturned.set(13);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV3Q12") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(14)) {
               return;
            }
            movableQuadData[14] = value;
            bpmReadingDataReturned.set(14);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH3Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(15)) {
               return;
            }
            movableQuadData[15] = value;
            bpmReadingDataReturned.set(15); 
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV4Q0") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(16)) {
               return;
            }
            movableQuadData[16] = value;
            bpmReadingDataReturned.set(16);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH4Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(17)) {
               return;
            }
            movableQuadData[17] = value;
            bpmReadingDataReturned.set(17);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV4Q14") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(18)) {
               return;
            }
            movableQuadData[18] = value;
            bpmReadingDataReturned.set(18);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV4Q10") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(19)) {
               return;
            }
            movableQuadData[19] = value;
            bpmReadingDataReturned.set(19);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH4Q9") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(20)) {
               return;
            }
            movableQuadData[20] = value;
            bpmReadingDataReturned.set(20);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MVD4Q8") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(21)) {
               return;
            }
            movableQuadData[21] = value;
            bpmReadingDataReturned.set(21); 
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH5Q3") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(22)) {
               return;
            }
            movableQuadData[22] = value;
            bpmReadingDataReturned.set(22);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV5Q4") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(23)) {
               return;
            }
            movableQuadData[23] = value;
            bpmReadingDataReturned.set(23);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV5Q6") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(24)) {
               return;
            }
            movableQuadData[24] = value;
            bpmReadingDataReturned.set(24);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH5Q9") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(25)) {
               return;
            }
            movableQuadData[25] = value;
            bpmReadingDataReturned.set(25);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV5Q12") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(26)) {
               return;
            }
            movableQuadData[26] = value;
            bpmReadingDataReturned.set(26);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH5Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(27)) {
               return;
            }
            movableQuadData[27] = value;
            bpmReadingDataReturned.set(27);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV6Q0") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(28)) {
               return;
            }
            movableQuadData[28] = value;
            bpmReadingDataReturned.set(28);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH6Q17") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(29)) {
               return;
            }
            movableQuadData[29] = value;
            bpmReadingDataReturned.set(29);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV6Q14") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(30)) {
               return;
            }
            movableQuadData[30] = value;
            bpmReadingDataReturned.set(30);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MS6Q12") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(31)) {
               return;
            }
            movableQuadData[31] = value;
            bpmReadingDataReturned.set(31);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MH6Q7") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(32)) {
               return;
            }
            movableQuadData[32] = value;
            bpmReadingDataReturned.set(32);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MHD6Q5") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(33)) {
               return;
            }
            movableQuadData[33] = value;
            bpmReadingDataReturned.set(33);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MVD6Q4") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(34)) {
               return;
            }
            movableQuadData[34] = value;
            bpmReadingDataReturned.set(34);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:MV6Q2") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(35)) {
               return;
            }
            movableQuadData[35] = value;
            bpmReadingDataReturned.set(35);
            allValues++;
         }

         // The next seven devices fill savedAcnetDevicesData[0..6] with bits 36 - 42.
         if (currentACNETDeviceName.compareTo("D:R3LLAM") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(36)) {
               return;
            }
            savedAcnetDevicesData[0] = value;
            bpmReadingDataReturned.set(36);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:R3HLFB") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(37)) {
               return;
            }
            savedAcnetDevicesData[1] = value;
            bpmReadingDataReturned.set(37);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:R3LLFR") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(38)) {
               return;
            }
            savedAcnetDevicesData[2] = value;
            bpmReadingDataReturned.set(38);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:IBEAM") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(39)) {
               return;
            }
            savedAcnetDevicesData[3] = value;
            bpmReadingDataReturned.set(39);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:IB") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(40)) {
               return;
            }
            savedAcnetDevicesData[4] = value;
            bpmReadingDataReturned.set(40);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BFIELD") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(41)) {
               return;
            }
            savedAcnetDevicesData[5] = value;
            bpmReadingDataReturned.set(41);
            allValues++;
         }
         
         // Slot 6 is the value plotBPMData and updatePlot compare with tor724ThresholdValue before
         // drawing live data.
         if (currentACNETDeviceName.compareTo("D:724TOR") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingDataReturned.get(42)) {
               return;
            }
            savedAcnetDevicesData[6] = value;
            bpmReadingDataReturned.set(42);
            allValues++;
         }
      }

      // Bad readings share badAcnetDeviceCount with the setting and array callbacks, so 25 errors
      // from any mix of them stop the job.
      if (errorCode != 0) {
         badAcnetDeviceCount++;
         
         displaySomeStatus("Time: " + timeStamper() + " ERROR reading acnet device: " + currentACNETDeviceName + " with reading property!");
         publishMessage("Time: " + timeStamper() + " ERROR reading acnet device: " + currentACNETDeviceName + " with reading property!");
         if (classBugs) {
            System.out.println("Time: " + timeStamper() + " ERROR reading acnet device: " + currentACNETDeviceName + " with reading property!");
         }
         if (badAcnetDeviceCount == 1) {
            postWarningMessage("ERROR reading acnet device: " + currentACNETDeviceName + " with reading property!");
         }
         if (badAcnetDeviceCount == 25) {
            postErrorMessage("ERROR reading acnet device: " + currentACNETDeviceName + " with reading property.  Stopping DAQ job!");
            badAcnetDeviceCount = 0;
            stopBPMJob();
         }
      }
      
      // Any of the three callbacks can complete the cycle, whichever delivers the 58th first-time
      // value.
      if (allValues == 58) {
         sortBPMData();
      }
   }

   
   @Override
   public void readings(WhatDaq daq, int scaler, int errorCode, Date date,
         CollectionContext ctx, double[] values) {
     
      // Array devices D:BPMP10 - D:BPMP60 take bits 0 - 5 and D:BPMI10 - D:BPMI60 take bits 6 -
      // 11; each array counts once per cycle, whatever its length.
      String currentACNETDeviceName = daq.getDeviceName(); 
      if (classBugs) {
         System.out.println("Time: " + timeStamper() + currentACNETDeviceName);
      }

      if (errorCode == 0) {
         if (currentACNETDeviceName.compareTo("D:BPMP10") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(0)) {
               return;
            }
            // The key adds "[]" to the device name. sortBPMData looks the arrays up through
            // PbarDebuncher53MhzBPMNames, and a name that misses gives null, which
            // System.arraycopy rejects, sending the sort into its catch.
            bpmDataArrays.put("D:BPMP10[]", values);
            bpmReadingsDataReturned.set(0);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP20") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(1)) {
               return;
            }
            bpmDataArrays.put("D:BPMP20[]", values);
            bpmReadingsDataReturned.set(1);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP30") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(2)) {
               return;
            }
            bpmDataArrays.put("D:BPMP30[]", values);
            bpmReadingsDataReturned.set(2);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP40") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(3)) {
               return;
            }
            bpmDataArrays.put("D:BPMP40[]", values);
            bpmReadingsDataReturned.set(3);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP50") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(4)) {
               return;
            }
            bpmDataArrays.put("D:BPMP50[]", values);
            bpmReadingsDataReturned.set(4);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMP60") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(5)) {
               return;
            }
            bpmDataArrays.put("D:BPMP60[]", values);
            bpmReadingsDataReturned.set(5);
            allValues++;
         }
         
         // Intensity arrays use the same scheme and are joined into allIntensityValuesVolts by
         // sortBPMData.
         if (currentACNETDeviceName.compareTo("D:BPMI10") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(6)) {
               return;
            }
            bpmDataArrays.put("D:BPMI10[]", values);
            bpmReadingsDataReturned.set(6);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI20") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(7)) {
               return;
            }
            bpmDataArrays.put("D:BPMI20[]", values);
            bpmReadingsDataReturned.set(7);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI30") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(8)) {
               return;
            }
            bpmDataArrays.put("D:BPMI30[]", values);
            bpmReadingsDataReturned.set(8);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI40") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(9)) {
               return;
            }
            bpmDataArrays.put("D:BPMI40[]", values);
            bpmReadingsDataReturned.set(9);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI50") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(10)) {
               return;
            }
            bpmDataArrays.put("D:BPMI50[]", values);
            bpmReadingsDataReturned.set(10);
            allValues++;
         }
         
         if (currentACNETDeviceName.compareTo("D:BPMI60") == 0) {
            //Only process if we haven't been here before.
            if (bpmReadingsDataReturned.get(11)) {
               return;
            }
            bpmDataArrays.put("D:BPMI60[]", values);
            bpmReadingsDataReturned.set(11);
            allValues++;
         }
      }
      
      // Same error policy as reading(): a warning on the first error since the last reset and a
      // stop on the 25th.
      if (errorCode != 0) {
         badAcnetDeviceCount++;
         
         displaySomeStatus("Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName );
         publishMessage("Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName );
         if (classBugs) {
            System.out.println("Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName );
         }
         if (badAcnetDeviceCount == 1) {
            postWarningMessage("ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName );
         }
         if (badAcnetDeviceCount == 25) {
            postErrorMessage("ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + currentACNETDeviceName + " Stopping DAQ job!");
            badAcnetDeviceCount = 0;
            stopBPMJob();
         }
      }
      if (allValues == 58) {
         sortBPMData();
      }
   }


   @Override
   public void settingComplete(WhatDaq device, int scaler, int errorCode,
                           Date date, CollectionContext ctx)
   {
      // Only reports the outcome; setting values themselves arrive through setting().
      if (errorCode != 0)
      {
         displaySomeStatus("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device);
         publishMessage("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device);
         if (classBugs) {
            System.out.println("Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device);
         }
      }

      if (errorCode == 0)
      {
         displaySomeStatus("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device);
         publishMessage("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device);
         if (classBugs) {
            System.out.println("Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device);
         }
      }
   }

	
	/**
	 * Runs once per complete cycle: reverses, joins, scales and splits the BPM arrays, stores them
	 * for saving, may subtract a recalled record, then plots and clears the cycle state. Any
	 * exception inside stops the job and resets the cycle without plotting.
	 */
	private void sortBPMData(){

        if(classBugs)System.out.println("Time: " + this.timeStamper() + " this.bpmSettingDataReturned.cardinality() = " + this.bpmSettingDataReturned.cardinality());
        if(classBugs)System.out.println("Time: " + this.timeStamper() + " this.bpmReadingsDataReturned.cardinality() = " + this.bpmReadingsDataReturned.cardinality());
        if(classBugs)System.out.println("Time: " + this.timeStamper() + " this.bpmReadingDataReturned.cardinality() = " + this.bpmReadingDataReturned.cardinality());
        
        // x indexes detector names only for the debug printouts.
        int x = 0;

        // Rearrange the buffered data into channel and plane arrays
        try{
        	//Create an object to hold the current BPM data
        	if(this.currentBPMData == null)this.currentBPMData = new PbarDebuncherBPMData();
        	// The record is tagged with 0.274 whatever the menu factor; the positions themselves
        	// are multiplied by positionScaleFactor further down, while the debug printouts
        	// multiply by 0.274.
        	this.currentBPMData.setPositionScaleFactor(0.274d);
        	
            //Reverse data arrays for beam direction
            if(classBugs)System.out.println("Time: " + this.timeStamper() + " sortBPMData()");

            // ii visits device indices 1, 3, 5 and jj visits 7, 9, 11 in step, so three position
            // arrays and three intensity arrays are reversed. Each source must hold at least 20
            // values, or arraycopy throws into the catch below and the job stops.
            for(int ii = 1, jj = 7 ; ii < 6 ; ii+=2, jj+=2 ){

                int ll, mm, j;
                double[] bpmDataTempArray1 = new double[20];
                double[] bpmDataTempArray2 = new double[20];
                //Test data
                if(classBugs){
                    double[] testArray = new double[20];
                    
                    if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " Before array copy in sort method");
                    testArray = bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii));
                     System.out.println();
					// For ii = 1, 3 and 5 the debug labels count down from 39, 79 or 119, the top
					// of the 20-value block that device fills in the joined array.
					if(ii == 1){
						x = 39;
						System.out.println("20 Sector front end values");
					}
					if(ii == 3){
						x = 79;
						System.out.println("40 Sector front end values");
					}
					if(ii == 5){
						x = 119;
						System.out.println("60 Sector front end values");
					}
					for(int t = 0 ; t < 20; t++, x--){
                        System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(x) + " = " + (testArray[t]*0.274d));
                    }
                    System.out.println();
                }
                //Copy data into arrays for reversal due to reversal of direction of beam around the Debunchers
                System.arraycopy(bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii)), 0, bpmDataTempArray1, 0, 20);
                
                if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " After array copy and before swap in sort method\n");
                
                if(classBugs){
                	if(ii == 1)x = 39;
					if(ii == 3)x = 79;
					if(ii == 5)x = 119;

					for(int t = 0 ; t < 20; t++, x--){
						System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(x) + " = " + "bpmDataTempArray1[  t  ] = " + (bpmDataTempArray1[t]*0.274d));
					}
                }

                //Reverse the order of the 20 values
                if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " Begin swap for beam direction order\n");
                if(classBugs)System.out.println("Time: " + this.timeStamper() + " " + PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii));
                // ll counts up while mm counts down, so new slot 0 gets old slot 19 and new slot
                // 19 gets old slot 0; j is only decremented and is not read.
                for(ll = 0, mm = 19, j = 39; ll < 20; mm--, ll++, j-- ){
                    if(classBugs)System.out.print("Array1 " + mm + " = " + (bpmDataTempArray1[mm]*0.274d));
                    bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
                    if(classBugs)System.out.println(" Array2 " + ll + " = " + (bpmDataTempArray2[ll]*0.274d));
                }
                // The reversed array replaces the map entry, so the join below reads the reversed
                // order.
                bpmDataArrays.put(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii), bpmDataTempArray2);
                // Fresh arrays for the jj device, so the array just stored in the map is not
                // overwritten by the next reversal.
                bpmDataTempArray1 = new double[20];
                bpmDataTempArray2 = new double[20];

                System.arraycopy(bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(jj)), 0, bpmDataTempArray1, 0, 20);
                if(classBugs)System.out.println(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(jj));
                for(ll = 0, mm = 19; ll < 20; mm--, ll++ ){
                    if(classBugs)System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[mm]);
                    bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
                    if(classBugs)System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ll]);
                }
                bpmDataArrays.put(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(jj), bpmDataTempArray2);
                //Test data
                if(classBugs){
                    double[] testArray = new double[20];

                    if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " After swap in sort method");
                    testArray = bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii));
                     System.out.println();
					if(ii == 1){
						x = 39;
						System.out.println("20 Sector swaped values");
					}
					if(ii == 3){
						x = 79;
						System.out.println("40 Sector swaped values");
					}
					if(ii == 5){
						x = 119;
						System.out.println("60 Sector swaped values");
					}
					for(int t = 0 ; t < 20; t++, x--){
                        System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(x) + " = " + (testArray[t]*0.274d));
                    }
                    System.out.println();
                }
            }
            
            // Device indices 0 - 5 are joined in order, 20 values each: index 0 fills slots 0 - 19
            // and index 5 fills slots 100 - 119.
            int ii = 0;
            int jj = 0;
            //Combine the six position arrays into allPositionValues 0 - 119
            for( ; ii < 6 ; ii ++ ){
                
              if(classBugs){
                  
                  if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " Before loading into allPositionValues array\n");
                  
                  double[] testArray = new double[20];
                  testArray = bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii));
                  
                  for(int t = 0 ; t < 20; t++){
                      System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(t + 20) + " = " + (testArray[t]*0.274d));
                  }
              }
                System.arraycopy(bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii)), 0, this.allPositionValues, jj, 20);
                jj += 20;
            }
            if(classBugs)System.out.println("\nTime: " + this.timeStamper() + " After loading into allPositionValues array\n");
            for(int t = 0 ; t < 120; t++){
              if(classBugs)System.out.println(PbarDebuncher53MhzBPMNames.getBPMDetectorName(t) + " allPositionValues t = " + t + " " + (this.allPositionValues[t]*0.274d));
            }
            // Indices 6 - 11 fill the intensity array the same way, 20 slots each.
            ii = 6;
            jj = 0;
            for(  ; ii < 12 ;  ii++){
                System.arraycopy(bpmDataArrays.get(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMAcnetDeviceName(ii)), 0, this.allIntensityValuesVolts, jj, 20);
                jj += 20;
            }
        	//Apply the position scale factor
            for(int i = 0 ; i < 120; i++){
        		// Applied after the join and before the plane split; with factor 0.274 a raw 10.0
        		// becomes 2.74.
        		this.allPositionValues[i] *= this.positionScaleFactor;
        	}
            //Split the positions and intensities into horizontal and vertical planes
        	int kk = 0;
        	// jj1 counts horizontal slots and ii1 vertical slots.
        	int ii1 = 0;
        	int jj1 = 0;
        	// Blocks 0 - 19, 40 - 59 and 80 - 99 send even indices to horizontal and odd ones to
        	// vertical; the other three blocks do the reverse, so each block yields 10 of each.
        	// For example kk = 20 goes to vertical slot 10 and kk = 21 to horizontal slot 10. The
        	// loop ends at the break when kk = 119 fills horizontal slot 59; the ii1 bound never
        	// stops it.
        	for(  ; ii1 < 121 ; kk++ ){

                if(kk >= 0 && kk <= 19  || kk >= 40 && kk <= 59 || kk >= 80 && kk <= 99){
                	if(kk == 0 || (kk % 2) == 0){
    						this.horizontalPositionValues[0][jj1] = this.allPositionValues[kk];
        					this.horizontalIntensityValues[0][jj1] = this.allIntensityValuesVolts[kk];
        					if(classBugs)System.out.println("Odd sector horizontal kk = " + kk);
        					jj1++;
                	} else {
                		this.verticalPositionValues[0][ii1] = this.allPositionValues[kk];
        				this.verticalIntensityValues[0][ii1] = this.allIntensityValuesVolts[kk];
    					if(classBugs)System.out.println("Odd sector vertical kk = " + kk);
        				ii1++;
                	}
                }
                
                if(kk >= 20 && kk <= 39  || kk >= 60 && kk <= 79 || kk >= 100 && kk <= 119){
                	
                	if((kk % 2) != 0){
            				this.horizontalPositionValues[0][jj1] = this.allPositionValues[kk];
        					this.horizontalIntensityValues[0][jj1] = this.allIntensityValuesVolts[kk];
        					if(classBugs)System.out.println("Even sector horizontal kk = " + kk);
        					if(++jj1 == 60 )break;
                	} else {
                		this.verticalPositionValues[0][ii1] = this.allPositionValues[kk];
        				this.verticalIntensityValues[0][ii1] = this.allIntensityValuesVolts[kk];
    					if(classBugs)System.out.println("Even sector vertical kk = " + kk);
    					ii1++;
                	}
            	}
        	}
								
            DecimalFormat nfPosition = new DecimalFormat("00.000");
            for(x = 0 ; x < 120; x++){
               if(classBugs)System.out.println("Time: " + this.timeStamper() + " " + PbarDebuncher53MhzBPMNames.getBPMDetectorName(x) + " = " + nfPosition.format(this.allPositionValues[x]));
            }
            // Save data follows the sorted live values only while saving is allowed; in recall and
            // difference modes currentBPMData keeps the last cycle stored before.
            if(this.canSaveData){
                this.currentBPMData.setAllBpmPositions(this.allPositionValues);
                this.currentBPMData.setAllBpmIntensitiesVolts(this.allIntensityValuesVolts);
                this.currentBPMData.setHorizontalBpmPositions(this.horizontalPositionValues);
                this.currentBPMData.setHorizontalBpmIntensitiesVolts(this.horizontalIntensityValues);
                this.currentBPMData.setVerticalBpmPositions(this.verticalPositionValues);
                this.currentBPMData.setVerticalBpmIntensitiesVolts(this.verticalIntensityValues);
                this.currentBPMData.setMovableQuadData(this.movableQuadData);		
                this.currentBPMData.setSavedAcnetDevices(this.savedAcnetDevicesData);
            } 

            // Determine difference values 
            if(this.updateLiveDataMinusRecalledRecord){

                // Live minus recalled: positions and intensities over all 120 slots, quad stands
                // over all 50.
                double[] recalledBPMPositions = new double[120];
                double[] recalledBPMIntensitiesVolts = new double[120];
                double[] differenceBPMPositionValues = new double[120];
                double[] differenceBPMIntensitiesVolts = new double[120];
                double[] recalledMovableQuadStandValues = new double[50];

                // The recalled arrays must hold at least 120 and 50 values, or the loops throw
                // into the catch and the job stops.
                recalledBPMPositions = this.recalledRecordData.getBpmPositions();
                recalledBPMIntensitiesVolts = this.recalledRecordData.getBpmIntensitiesVolts();
                recalledMovableQuadStandValues = this.recalledRecordData.getbpmMovableQuads();

                for(int i = 0 ; i < 120; i++){

                   if(classBugs)System.out.println("Recalled position value " + i + " = " + recalledBPMPositions[i]);
                   if(classBugs)System.out.println("Current position value " + i + " = " + this.allPositionValues[i]);

                   // Current positions are already scaled by positionScaleFactor when the recalled
                   // value is subtracted, e.g. 2.74 minus 2.50 gives 0.24.
                   differenceBPMPositionValues[i] = this.allPositionValues[i] - recalledBPMPositions[i];

                   if(classBugs)System.out.println("Current position value - Recalled position value " + i + " = " + differenceBPMPositionValues[i]);

                   if(classBugs)System.out.println("Recalled intensity values "+ i + " = " + recalledBPMIntensitiesVolts[i]);
                   if(classBugs)System.out.println("Current intensity values "+ i + " = " + this.allIntensityValuesVolts[i]);

                   differenceBPMIntensitiesVolts[i] = this.allIntensityValuesVolts[i] - recalledBPMIntensitiesVolts[i];

                   if(classBugs)System.out.println("Current intensity values - Recalled intensity values "+ i + " = " + differenceBPMIntensitiesVolts[i]);
                }

                for(int i = 0 ; i < 50; i++){

                   if(classBugs)System.out.println("Recalled movable quad value mm " + i + " = " + recalledMovableQuadStandValues[i]);
                   if(classBugs)System.out.println("Current movable quad value mm " + i + " = " + this.movableQuadData[i]);

                   differenceMovableQuadStandValues[i] = this.movableQuadData[i] - recalledMovableQuadStandValues[i];

                   if(classBugs)System.out.println("Current movable quad value mm - Recalled movable quad value mm " + i + " = " + differenceMovableQuadStandValues[i]);
                }
                // Rows are reallocated for the chosen quad mode, discarding the live row 0 just
                // built; the intensity arrays keep their single row and are overwritten below.
                if(this.noQuadDisplay){
                	this.horizontalPositionValues = new double[1][60];
                    this.verticalPositionValues = new double[1][60];
                }
                
                if(this.quadDiffPositionDisplayOnly || this.quadAdjustedDiffPositionDisplayOnly){
                	this.horizontalPositionValues = new double[2][60];
                    this.verticalPositionValues = new double[2][60];
                }
                
                if(this.quadDiffAndAdjustedPositionDisplay){
                	this.horizontalPositionValues = new double[3][60];
                    this.verticalPositionValues = new double[3][60];
                }

            	//Difference data arrays
            	int kk1 = 0;
            	int ii4 = 0;
            	int jj4 = 0;
            	// Same plane split as above, with ii4 counting horizontal and jj4 vertical slots,
            	// ending at the break when the 60th horizontal difference is written.
            	for(  ; jj4 < 121 ; kk1++ ){

                    if(kk1 >= 0 && kk1 <= 19  || kk1 >= 40 && kk1 <= 59 || kk1 >= 80 && kk1 <= 99){
                    	if(kk1 == 0 || (kk1 % 2) == 0){
        						this.horizontalPositionValues[0][ii4] = differenceBPMPositionValues[kk1];
            					this.horizontalIntensityValues[0][ii4] = differenceBPMIntensitiesVolts[kk1];
            					if(classBugs)System.out.println("Odd sector horizontal kk = " + kk1);
            					ii4++;
                    	} else {
                    		this.verticalPositionValues[0][jj4] = differenceBPMPositionValues[kk1];
            				this.verticalIntensityValues[0][jj4] = differenceBPMIntensitiesVolts[kk1];
        					if(classBugs)System.out.println("Odd sector vertical kk = " + kk1);
            				jj4++;
                    	}
                    }
                    
                    if(kk1 >= 20 && kk1 <= 39  || kk1 >= 60 && kk1 <= 79 || kk1 >= 100 && kk1 <= 119){
                    	
                    	if((kk1 % 2) != 0){
                				this.horizontalPositionValues[0][ii4] = differenceBPMPositionValues[kk1];
            					this.horizontalIntensityValues[0][ii4] = differenceBPMIntensitiesVolts[kk1];
            					if(classBugs)System.out.println("Even sector horizontal kk = " + kk1);
            					if(++ii4 == 60 )break;
                    	} else {
                    		this.verticalPositionValues[0][jj4] = differenceBPMPositionValues[kk1];
            				this.verticalIntensityValues[0][jj4] = differenceBPMIntensitiesVolts[kk1];
        					if(classBugs)System.out.println("Even sector vertical kk = " + kk1);
        					jj4++;
                    	}
                	}
            	}
                
                // Adds quad rows 1 and 2 from the quad differences when a quad mode is on; with no
                // quad mode the rows stay as filled.
                this.assignMovableQuadDiffValues(this.differenceMovableQuadStandValues);         
            }
        }catch(Exception sortException){
            // The return below skips plotting; the returned-data flags and allValues are cleared
            // so the next readings are collected again.
            sortException.printStackTrace();
            // postErrorMessage is modal, so stopping the job and clearing the cycle wait until the
            // dialog is closed.
            this.postErrorMessage("Data sorting routine sortBPMData() has an exception error!\nSee Messages window (  lower right-hand corner  ) for further details.\nStopping DAQ.");
            // Stop DAQ reading request
            this.stopBPMJob();
            // Publish/Post error message
            this.publishMessage(sortException.toString());
            sortException.toString();
            this.bpmReadingsDataReturned.clear();
            this.bpmReadingDataReturned.clear();
            this.bpmSettingDataReturned.clear();
            allValues = 0;
            return;
        }

        // The first complete cycle builds the plots and later cycles only update them; either way
        // the bitsets and count are cleared afterwards so the next cycle starts from zero.
        if(!this.firstPlot){
            
            this.plotBPMData();
            this.bpmReadingsDataReturned.clear();
            this.bpmReadingDataReturned.clear();
            this.bpmSettingDataReturned.clear();
            allValues = 0;
            return;
        }
        
        if(firstPlot){
		        
        	this.updatePlot();
            this.bpmReadingsDataReturned.clear();
            this.bpmReadingDataReturned.clear();
            this.bpmSettingDataReturned.clear();
            allValues = 0;
            return;
        }
        
	}

  

  

  

  

  

  

  

  

   
/**
 * assignMovableQuadDiffValues()
 * Copies the movable quad stand difference values into the position plot rows
 * for the selected quad display mode.  Values below 0.01 in magnitude are shown as zero.
 */ 
private void assignMovableQuadDiffValues(double[] quadStandsDiffValues) {
 // The rows written here must already exist: the difference and adjusted modes need 2 rows and the
 // combined mode 3, which sortBPMData and reloadData allocate before calling.
 displaySomeStatus("Time: " + timeStamper() + " assignMovableQuadDiffValues()");
 publishMessage("Time: " + timeStamper() + " assignMovableQuadDiffValues()");
 if(classBugs) System.out.println("Time: " + timeStamper() + " assignMovableQuadDiffValues()");
 // With no quad mode the plane rows are left as they are.
 if(noQuadDisplay) {
  return;
 }
 if(quadDiffPositionDisplayOnly) {
  // Row 1 holds the movable quad difference data
  for(int i=0; i < 15; i++) {
   // The chained assignment also keeps the unzeroed value in differenceHorizMovableQuadStandValues
   // for the text window; for i = 0 quad difference 0 lands in horizontal slot 1.
   horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
   differenceHorizMovableQuadStandValues[i] = 
   quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 24; i++) {
  verticalPositionValues[1][verticalMovableQuadLocations[i]] =
  differenceVertMovableQuadStandValues[i] = 
  quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];
 }
 // Differences under 0.01 in magnitude show as 0 in the plot row only; 0.004 becomes 0 while -0.02
 // stays.
 for(int i=0; i < 15; i++) {
  if(Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0;
  }
 }
 for(int i=0; i < 24; i++) {
  if(Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0;
  }
 }
 return;
}
if(quadAdjustedDiffPositionDisplayOnly) {
 // Row 1 holds the BPM data of row 0 plus the movable quad difference data
 for(int i=0; i < 15; i++) {
  // The adjusted value is row 0 at that slot plus the quad difference; with row 0 at 1.5 and a
  // difference of 0.3 the slot shows 1.8.
  horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
  adjustedDiffHorizMovableQuadStandValues[i] = 
  horizontalPositionValues[0][horizontalMovableQuadLocations[i]] + 
  quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 24; i++) {
  verticalPositionValues[1][verticalMovableQuadLocations[i]] =
  adjustedDiffVertMovableQuadStandValues[i] = 
  verticalPositionValues[0][verticalMovableQuadLocations[i]] + 
  quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];
 }
 // Here the zeroing replaces the whole adjusted value, not just its quad part, whenever the quad
 // difference is under 0.01 in magnitude.
 for(int i=0; i < 15; i++) {
  if(Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0;
  }
 }
 for(int i=0; i < 24; i++) {
  if(Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0;
  }
 }
 return;
}
if(quadDiffAndAdjustedPositionDisplay) {
 // Row 1 holds the movable quad difference data and row 2 holds the BPM data of
 // row 0 plus the movable quad difference data
 for(int i=0; i<15; i++) {
  // Row 1 repeats the difference-only mode and row 2, filled below, repeats the adjusted mode.
  horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 
  differenceHorizMovableQuadStandValues[i] = 
  quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 24; i++) {
  verticalPositionValues[1][verticalMovableQuadLocations[i]] = 
  differenceVertMovableQuadStandValues[i] = 
  quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 15; i++) {
  if(Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0;
  }
 }
 for(int i=0; i < 24; i++) {
  if(Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
  verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0;
  }
 }
 // Row 2 is built from row 0 and the quad difference, before row 2's own zeroing.
 for(int i=0; i<15; i++) {
  horizontalPositionValues[2][horizontalMovableQuadLocations[i]] = 
  adjustedDiffHorizMovableQuadStandValues[i] = 
  horizontalPositionValues[0][horizontalMovableQuadLocations[i]] + 
  quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 24; i++) {
  verticalPositionValues[2][verticalMovableQuadLocations[i]] = 
  adjustedDiffVertMovableQuadStandValues[i] = 
  verticalPositionValues[0][verticalMovableQuadLocations[i]] + 
  quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];
 }
 for(int i=0; i < 15; i++) {
  if(Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
   horizontalPositionValues[2][horizontalMovableQuadLocations[i]] = 0;
  }
 }
 for(int i=0; i < 24; i++) {
  if(Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.01) {
  verticalPositionValues[2][verticalMovableQuadLocations[i]] = 0;
  }
 }
 return;
}
}



/**
 * checkPositionData()
 * This routine removes out of range position data and assigns it a zero
 * value.
 */
private void checkPositionData() {
 displaySomeStatus("Time: " + timeStamper() + " checkPositionData()");
 publishMessage("Time: " + timeStamper() + " checkPositionData()");
 if(classBugs) System.out.println("Time: " + timeStamper() + " checkPositionData()");
 DecimalFormat position = new DecimalFormat("00.00");
 // Only row 0 is checked; values beyond +/-77.0 are reported and set to 0.0, so 77.5 or -80.0
 // become 0.0 while exactly 77.0 is kept.
 for(int i=0; i < 60; i++) {
  if(horizontalPositionValues[0][i] > 77.0 || horizontalPositionValues[0][i] < -77.0) {
   if(horizontalPositionValues[0][i] > 77.0) {
   displaySomeStatus("Time: " + timeStamper() + 
                     " Detector: " + PbarDebuncher53MhzBPMNames.getHorizontalBPMName(i) + 
                     " = " + position.format(horizontalPositionValues[0][i]) + 
                     " and is > 77.0 mm .  Assigning 0.0 value for display"); 
   publishMessage("Time: " + timeStamper() + 
                  " Detector: " + PbarDebuncher53MhzBPMNames.getHorizontalBPMName(i) + 
                  " = " + position.format(horizontalPositionValues[0][i]) + 
                  " and is > 77.0 mm.  Assigning 0.0 value for display"); 
  }
   if(horizontalPositionValues[0][i] < -77.0) {
    displaySomeStatus("Time: " + timeStamper() + 
                      " Detector: " + PbarDebuncher53MhzBPMNames.getHorizontalBPMName(i) + 
                      " = " + position.format(horizontalPositionValues[0][i]) + 
                      " and is < -77.0 mm.  Assigning 0.0 value for display"); 
    publishMessage("Time: " + timeStamper() + 
                   " Detector: " + PbarDebuncher53MhzBPMNames.getHorizontalBPMName(i) + 
                   " = " + position.format(horizontalPositionValues[0][i]) + 
                   " and is < -77.0 mm.  Assigning 0.0 value for display");  
   }
   horizontalPositionValues[0][i] = 0.0;
  }
  if(verticalPositionValues[0][i] > 77.0 || verticalPositionValues[0][i] < -77.0) {
  if(verticalPositionValues[0][i] > 77.0) {
    displaySomeStatus("Time: " + timeStamper() + 
                      " Detector: " + PbarDebuncher53MhzBPMNames.getVerticalBPMName(i) + 
                      " = " + position.format(verticalPositionValues[0][i]) + 
                      " and  is > 77.0 mm.  Assigning 0.0 value for display"); 
    publishMessage("Time: " + timeStamper() + 
                   " Detector: " + PbarDebuncher53MhzBPMNames.getVerticalBPMName(i) + 
                   " = " + position.format(verticalPositionValues[0][i]) + 
                   " and  is > 77.0 mm.  Assigning 0.0 value for display");   
   }      
   if(verticalPositionValues[0][i] < -77.0) {
    displaySomeStatus("Time: " + timeStamper() + 
                      " Detector: " + PbarDebuncher53MhzBPMNames.getVerticalBPMName(i) + 
                      " = " + position.format(verticalPositionValues[0][i]) + 
                      " and  is < -77.0 mm.  Assigning 0.0 value for display"); 
    publishMessage("Time: " + timeStamper() + 
                   " Detector: " + PbarDebuncher53MhzBPMNames.getVerticalBPMName(i) + 
                   " = " + position.format(verticalPositionValues[0][i]) + 
                   " and  is < -77.0 mm.  Assigning 0.0 value for display"); 
   } 
   verticalPositionValues[0][i] = 0.0;
  }
 }
 return;
}


/**
 * plotBPMData()
 * This routine performs the horizontal and vertical data plots for the 53 Mhz
 * BPM data.
 */
private void plotBPMData() {
 // Builds both plot objects, titles them, range-checks row 0 and hands over the arrays; setting
 // firstPlot at the end sends later calls to updatePlot.
 displaySomeStatus("Time: " + timeStamper() + " plotBPMData()");
 publishMessage("Time: " + timeStamper() + " plotBPMData()"); 
 if(classBugs) System.out.println("Time: " + timeStamper() + " plotBPMData()");
 // Skip the live data update when the D:724TOR reading is below the threshold level
 if(!recordRecalled && savedAcnetDevicesData[6] < tor724ThresholdValue) {
  displaySomeStatus("Time: " + timeStamper() + " D:724TOR is below the threshold level.  No update");
  publishMessage("Time: " + timeStamper() + " D:724TOR is below the threshold level.  No update");
  // Returning here leaves firstPlot false, so the next cycle tries plotBPMData again.
  return;
 }
 // Update the numerical display
 numericalDataDisplay();
 // Create the horizontal and vertical plot objects
 pbarDebuncher53MhzBPMHorizontalPlot =
 new PbarDebuncher53MhzBPMHorizontalPlot("Debuncher BPM 53 Mhz Horizontal Data",
                                         pbarDebuncher53MhzBPM.plotFrame);
 // Both plots receive the plotFrame of the static instance, which main has set by the time data
 // arrives.
 pbarDebuncher53MhzBPMVerticalPlot =
 new PbarDebuncher53MhzBPMVerticalPlot("Debuncher BPM 53 Mhz Vertical Data",
                                       pbarDebuncher53MhzBPM.plotFrame); 
 // Print out the horizontal and vertical detector reading names and values when
  // class debugging is set to true
 if(classBugs) {
  for(int i=0; i < 60; i++) {
   System.out.println("Time: " + timeStamper() + " Horizontal detector: " + horizontalDevicesToPlot[i] + " = " + horizontalPositionValues[0][i]);
  }
  for(int i=0; i < 60; i++) {
   System.out.println("Time: " + timeStamper() + " Horizontal detector: " + horizontalDevicesToPlot[i] + " = " + horizontalIntensityValues[0][i]);
  }  
  for(int i=0; i < 60; i++) {
   System.out.println("Time: " + timeStamper() + " Vertical detector: " + verticalDevicesToPlot[i] + " = " + verticalPositionValues[0][i]);
  }
  for(int i=0; i < 60; i++) {
   System.out.println("Time: " + timeStamper() + " Vertical detector: " + verticalDevicesToPlot[i] + " = " + verticalIntensityValues[0][i]);
  } 
 }
// Plot titles
// Live data acquisition title
 if(!recordRecalled && recalledRecordNumberOne == 0) {
  // Titles are chosen by independent tests; the A minus B title is tested last, so it overrides
  // the single recalled-record title when both match.
  pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: " +
                                                   "Live Data DAQ");
  pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: " +
                                                 "Live Data DAQ");
 }
// Displaying the live data acquisition minus a recalled record.  The updateLiveDataMinusRecalledRecord
// flag is true
 if(recordRecalled && recalledRecordNumberOne != 0 && updateLiveDataMinusRecalledRecord) {
  pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: " +
                                                  "Live Data DAQ Minus Recalled Record " +
                                                   recalledRecordNumberOne);
  pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: " +
                                                 "Live Data DAQ Minus Recalled Record " +
                                                  recalledRecordNumberOne);                                              
 }
 // Plotting a recalled data record from a single record number
 if(recordRecalled && recalledRecordNumberOne != 0 && !updateLiveDataMinusRecalledRecord) {
  pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: " +
                                                  "Recalled Record " + recalledRecordNumberOne);
  pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: " +
                                                 "Recalled Record " + recalledRecordNumberOne);                                           
 }
 // The two recalled records are not zero and the display is of the difference
  if(recordRecalled && recalledRecordNumberOne != 0 && recalledRecordNumberTwo != 0) {
  // Both record numbers are nonzero only after the record A minus B action.
  pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: " +
                                                  "Recalled Record " + recalledRecordNumberOne + " Minus " +
                                                  recalledRecordNumberTwo);
  pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: " +
                                                 "Recalled Record " + recalledRecordNumberOne + " Minus " +
                                                 recalledRecordNumberTwo);                                       
 }
// Set the plot position and intensity arrays.
 quadDataPlotting.set(1);
 // Check the position data elements for out of range values and assign them a zero value
 checkPositionData();
// Plot the horizontal position and intensity arrays  
 pbarDebuncher53MhzBPMHorizontalPlot.setPositionDataset(horizontalPositionValues);
 // The text window was filled before checkPositionData, so it shows out-of-range positions that
 // the plot draws as 0.0.
 pbarDebuncher53MhzBPMHorizontalPlot.setIntensityDataset(horizontalIntensityValues);
// Plot the vertical position and intensity arrays 
 pbarDebuncher53MhzBPMVerticalPlot.setPositionDataset(verticalPositionValues);
 pbarDebuncher53MhzBPMVerticalPlot.setIntensityDataset(verticalIntensityValues); 
// Mark that a plot has been made
 firstPlot = true; 
// firstPlot is set only when the threshold test passed and both plots were built.
return;
}


	// Update the graphs
	private void updatePlot() {
		// Used once plots exist: retitles, refreshes the text window and replaces datasets in the
		// existing plot objects.
		displaySomeStatus("Time: " + timeStamper() + " updatePlot()");
		publishMessage("Time: " + timeStamper() + " updatePlot()");

		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " updatePlot()");
		}

		// Same D:724TOR gate as plotBPMData; recalled displays bypass it.
		if (recordRecalled == false && savedAcnetDevicesData[6] < tor724ThresholdValue) {
			displaySomeStatus("Time: " + timeStamper() + " D:724TOR is below the threshold level.  No update");
			publishMessage("Time: " + timeStamper() + " D:724TOR is below the threshold level.  No update");
			return;
		}

		if (classBugs) {
			for (int loopIndex = 0; loopIndex < 60; loopIndex++) {
				System.out.println("Time: " + timeStamper() + " Horizontal detector: " + horizontalDevicesToPlot[loopIndex] + " = " + horizontalPositionValues[0][loopIndex]);
			}
			for (int loopIndex = 0; loopIndex < 60; loopIndex++) {
				System.out.println("Time: " + timeStamper() + " Horizontal detector: " + horizontalDevicesToPlot[loopIndex] + " = " + horizontalIntensityValues[0][loopIndex]);
			}
			for (int loopIndex = 0; loopIndex < 60; loopIndex++) {
				System.out.println("Time: " + timeStamper() + " Vertical detector: " + verticalDevicesToPlot[loopIndex] + " = " + verticalPositionValues[0][loopIndex]);
			}
			for (int loopIndex = 0; loopIndex < 60; loopIndex++) {
				System.out.println("Time: " + timeStamper() + " Vertical detector: " + verticalDevicesToPlot[loopIndex] + " = " + verticalIntensityValues[0][loopIndex]);
			}
		}

		if (recordRecalled == false && recalledRecordNumberOne == 0) {
			pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: Live Data DAQ");
			pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: Live Data DAQ");
		}
		if (recordRecalled == true && recalledRecordNumberOne != 0 && updateLiveDataMinusRecalledRecord == true) {
			pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: Live Data DAQ Minus Recalled Record " + recalledRecordNumberOne);
			pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: Live Data DAQ Minus Recalled Record " + recalledRecordNumberOne);
		}
		if (recordRecalled == true && recalledRecordNumberOne != 0 && updateLiveDataMinusRecalledRecord == false) {
			pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: Recalled Record " + recalledRecordNumberOne);
			pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: Recalled Record " + recalledRecordNumberOne);
		}
		if (recordRecalled == true && recalledRecordNumberOne != 0 && recalledRecordNumberTwo != 0) {
			pbarDebuncher53MhzBPMHorizontalPlot.setPlotTitle("Debuncher BPM 53 Mhz Horizontal Data: Recalled Record " + recalledRecordNumberOne + " Minus " + recalledRecordNumberTwo);
			pbarDebuncher53MhzBPMVerticalPlot.setPlotTitle("Debuncher BPM 53 Mhz Vertical Data: Recalled Record " + recalledRecordNumberOne + " Minus " + recalledRecordNumberTwo);
		}

		// prepare text fields for display
		numericalDataDisplay();

		// remove old datasets
		if (displayDifferenceValues == true) {
			// quadDataPlotting bits 1 - 4 record which dataset the plots hold. A dataset whose
			// mode is no longer selected is removed and its bit cleared; bit 1 is cleared without
			// removing the position dataset.
			if (quadDataPlotting.get(1) == true && noQuadDisplay == false) {
				quadDataPlotting.clear(1);
			}
			if (quadDataPlotting.get(2) == true && quadDiffPositionDisplayOnly == false) {
				pbarDebuncher53MhzBPMHorizontalPlot.removeQuadStandPositionDataset();
				pbarDebuncher53MhzBPMVerticalPlot.removeQuadStandPositionDataset();
				quadDataPlotting.clear(2);
			}
			if (quadDataPlotting.get(3) == true && quadAdjustedDiffPositionDisplayOnly == false) {
				pbarDebuncher53MhzBPMHorizontalPlot.removeAdjustedPositionDataset();
				pbarDebuncher53MhzBPMVerticalPlot.removeAdjustedPositionDataset();
				quadDataPlotting.clear(3);
			}
			if (quadDataPlotting.get(4) == true && quadDiffAndAdjustedPositionDisplay == false) {
				pbarDebuncher53MhzBPMHorizontalPlot.removeBothQuadPositionDatasets();
				pbarDebuncher53MhzBPMVerticalPlot.removeBothQuadPositionDatasets();
				quadDataPlotting.clear(4);
			}
		}

		// prepare position datasets
		if (displayDifferenceValues == true) {
			// The dataset for the current mode is then set and its bit marked; the quad setters
			// receive the full multi-row arrays.
			if (noQuadDisplay == true) {
				pbarDebuncher53MhzBPMHorizontalPlot.setPositionDataset(horizontalPositionValues);
				pbarDebuncher53MhzBPMVerticalPlot.setPositionDataset(verticalPositionValues);
				quadDataPlotting.set(1);
			}
			if (quadDiffPositionDisplayOnly == true) {
				pbarDebuncher53MhzBPMHorizontalPlot.setQuadStandPositionDataset(horizontalPositionValues);
				pbarDebuncher53MhzBPMVerticalPlot.setQuadStandPositionDataset(verticalPositionValues);
				quadDataPlotting.set(2);
			}
			if (quadAdjustedDiffPositionDisplayOnly == true) {
				pbarDebuncher53MhzBPMHorizontalPlot.setAdjustedPositionDataset(horizontalPositionValues);
				pbarDebuncher53MhzBPMVerticalPlot.setAdjustedPositionDataset(verticalPositionValues);
				quadDataPlotting.set(3);
			}
			if (quadDiffAndAdjustedPositionDisplay == true) {
				pbarDebuncher53MhzBPMHorizontalPlot.setBothQuadPositionDatasets(horizontalPositionValues);
				pbarDebuncher53MhzBPMVerticalPlot.setBothQuadPositionDatasets(verticalPositionValues);
				quadDataPlotting.set(4);
			}
		}
		else {
			// Live or single-record display: row 0 is range-checked and the position datasets
			// replaced; difference displays skip the check.
			checkPositionData();
			pbarDebuncher53MhzBPMHorizontalPlot.setPositionDataset(horizontalPositionValues);
			pbarDebuncher53MhzBPMVerticalPlot.setPositionDataset(verticalPositionValues);
		}

		// prepare intensity datasets
		pbarDebuncher53MhzBPMHorizontalPlot.setIntensityDataset(horizontalIntensityValues);
		pbarDebuncher53MhzBPMVerticalPlot.setIntensityDataset(verticalIntensityValues);
	}


	// Display numerical data
	private void numericalDataDisplay() {
		// Rewrites the numeric window from row 0 and the per-quad copies on each call, creating
		// the window on the first call.
		displaySomeStatus("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
		publishMessage("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");

		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
		}

		// Positions and stand values use three decimals, intensities a short exponent form, e.g.
		// 0.00125 prints as 1.25E-3.
		DecimalFormat nfPosition = new DecimalFormat("00.000");
		DecimalFormat standPosition = new DecimalFormat("00.000");
		DecimalFormat nfExponential = new DecimalFormat("0.##E0");
		Font textFont = new Font("Monospaced", Font.BOLD, 11);

		int horizontalPositionIndex = 0;
		int horizontalPositionColumn = 1;
		boolean status;
		int horizQuadIndex, horizQuadColumn, horizAdjIndex, horizAdjColumn;
		int horizontalIntensityIndex, horizontalIntensityColumn;
		int verticalPositionIndex, verticalPositionColumn;
		int vertQuadIndex, vertQuadColumn, vertAdjIndex, vertAdjColumn;
		int verticalIntensityIndex, verticalIntensityColumn;

		// removeAll drops child components, not text; the setText below is what clears the
		// previous contents.
		if (graphTextData == null) {
			graphTextData = new JTextArea();
		} else {
			graphTextData.removeAll();
		}
		graphTextData.setFont(textFont);

		graphTextData.setText(" Horizontal Beam Position Detector Names and Beam Positions in Millimeters" + "\n\n");

		// Detectors are listed six per row, stepping by 10 through the array
		while (horizontalPositionIndex < horizontalDevicesToPlot.length) {
			// A NaN position prints as "NaN 0.0" and is set to 0.0 in row 0, so the plots and
			// saves that follow see 0.0.
			status = Double.isNaN(horizontalPositionValues[0][horizontalPositionIndex]);

			if (status == false) {
				graphTextData.append("  " + horizontalDevicesToPlot[horizontalPositionIndex] + "\t" + nfPosition.format(horizontalPositionValues[0][horizontalPositionIndex]) + "\t\t");
			}
			if (status == true) {
				graphTextData.append("  " + horizontalDevicesToPlot[horizontalPositionIndex] + "\t" + "NaN 0.0" + "\t\t");

				horizontalPositionValues[0][horizontalPositionIndex] = 0.0;
			}

			// The index steps by 10 across six columns. After a row it equals 60 + r and is set to
			// r + 1, giving rows 0,10..50 then 1,11..51 up to 9,19..59; after the last row it is
			// 69 and the loop ends.
			horizontalPositionIndex += 10;
			horizontalPositionColumn++;

			if (horizontalPositionColumn == 7) {
				graphTextData.append("\n");
				horizontalPositionColumn = 1;

				if (horizontalPositionIndex == 60) {
					horizontalPositionIndex = 1;
				}
				if (horizontalPositionIndex == 61) {
					horizontalPositionIndex = 2;
				}
				if (horizontalPositionIndex == 62) {
					horizontalPositionIndex = 3;
				}
				if (horizontalPositionIndex == 63) {
					horizontalPositionIndex = 4;
				}
				if (horizontalPositionIndex == 64) {
					horizontalPositionIndex = 5;
				}
				if (horizontalPositionIndex == 65) {
					horizontalPositionIndex = 6;
				}
				if (horizontalPositionIndex == 66) {
					horizontalPositionIndex = 7;
				}
				if (horizontalPositionIndex == 67) {
					horizontalPositionIndex = 8;
				}
				if (horizontalPositionIndex == 68) {
					horizontalPositionIndex = 9;
				}
			}
		}

		// Quad sections appear only for the active quad mode, six entries per line; 15 horizontal
		// quads give lines of 6, 6 and 3.
		if (quadDiffPositionDisplayOnly == true) {
			graphTextData.append("\n");
			graphTextData.append(" Horizontal Quad Stand Position in Millimeters" + "\n\n");
			horizQuadIndex = 0;
			horizQuadColumn = 1;

			while (horizQuadIndex < differenceHorizMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(horizQuadIndex) + "\t" + standPosition.format(differenceHorizMovableQuadStandValues[horizQuadIndex]) + "\t\t");

				if (horizQuadColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				horizQuadIndex++;
				horizQuadColumn++;
			}
			graphTextData.append("\n");
		}

		if (quadAdjustedDiffPositionDisplayOnly == true) {
			graphTextData.append("\n");
			graphTextData.append(" Horizontal BPM adjusted for quad stand movement in Millimeters" + "\n\n");
			horizAdjIndex = 0;
			horizAdjColumn = 1;

			// The adjusted loop is bounded by the difference array's length, which equals the
			// adjusted array's 15.
			while (horizAdjIndex < differenceHorizMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(horizAdjIndex) + "\t" + standPosition.format(adjustedDiffHorizMovableQuadStandValues[horizAdjIndex]) + "\t\t");

				if (horizAdjColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				horizAdjIndex++;
				horizAdjColumn++;
			}
			graphTextData.append("\n");
		}

		if (quadDiffAndAdjustedPositionDisplay == true) {
			graphTextData.append("\n");
			graphTextData.append(" Horizontal Quad Stand Position in Millimeters" + "\n\n");
			horizQuadIndex = 0;
			horizQuadColumn = 1;

			while (horizQuadIndex < differenceHorizMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(horizQuadIndex) + "\t" + standPosition.format(differenceHorizMovableQuadStandValues[horizQuadIndex]) + "\t\t");

				if (horizQuadColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				horizQuadIndex++;
				horizQuadColumn++;
			}
			graphTextData.append("\n");

			graphTextData.append("\n");
			graphTextData.append(" Horizontal BPM adjusted for quad stand movement in Millimeters" + "\n\n");
			horizAdjIndex = 0;
			horizAdjColumn = 1;

			while (horizAdjIndex < differenceHorizMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(horizAdjIndex) + "\t" + standPosition.format(adjustedDiffHorizMovableQuadStandValues[horizAdjIndex]) + "\t\t");

				if (horizAdjColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				horizAdjIndex++;
				horizAdjColumn++;
			}
			graphTextData.append("\n");
		}

		graphTextData.append("\n");
		graphTextData.append(" Horizontal Beam Position Detector Names and Beam Intensities" + "\n\n");
		horizontalIntensityIndex = 0;
		horizontalIntensityColumn = 1;

		// Intensities use the same 10-step layout, without the NaN check.
		while (horizontalIntensityIndex < horizontalDevicesToPlot.length) {
			graphTextData.append("  " + horizontalDevicesToPlot[horizontalIntensityIndex] + "\t" + nfExponential.format(horizontalIntensityValues[0][horizontalIntensityIndex]) + "\t\t");

			horizontalIntensityIndex += 10;
			horizontalIntensityColumn++;

			if (horizontalIntensityColumn == 7) {
				graphTextData.append("\n");
				horizontalIntensityColumn = 1;

				if (horizontalIntensityIndex == 60) {
					horizontalIntensityIndex = 1;
				}
				if (horizontalIntensityIndex == 61) {
					horizontalIntensityIndex = 2;
				}
				if (horizontalIntensityIndex == 62) {
					horizontalIntensityIndex = 3;
				}
				if (horizontalIntensityIndex == 63) {
					horizontalIntensityIndex = 4;
				}
				if (horizontalIntensityIndex == 64) {
					horizontalIntensityIndex = 5;
				}
				if (horizontalIntensityIndex == 65) {
					horizontalIntensityIndex = 6;
				}
				if (horizontalIntensityIndex == 66) {
					horizontalIntensityIndex = 7;
				}
				if (horizontalIntensityIndex == 67) {
					horizontalIntensityIndex = 8;
				}
				if (horizontalIntensityIndex == 68) {
					horizontalIntensityIndex = 9;
				}
			}
		}
		graphTextData.append("\n");
		graphTextData.append(" Vertical Beam Position Detector Names and Beam Positions in Millimeters" + "\n\n");

		verticalPositionIndex = 0;
		verticalPositionColumn = 1;

		while (verticalPositionIndex < verticalDevicesToPlot.length) {
			status = Double.isNaN(verticalPositionValues[0][verticalPositionIndex]);

			if (status == false) {
				graphTextData.append("  " + verticalDevicesToPlot[verticalPositionIndex] + "\t" + nfPosition.format(verticalPositionValues[0][verticalPositionIndex]) + "\t\t");
			}
			if (status == true) {
				graphTextData.append("  " + verticalDevicesToPlot[verticalPositionIndex] + "\t" + "NaN 0.0" + "\t\t");

				verticalPositionValues[0][verticalPositionIndex] = 0.0;
			}

			verticalPositionIndex += 10;
			verticalPositionColumn++;

			if (verticalPositionColumn == 7) {
				graphTextData.append("\n");
				verticalPositionColumn = 1;

				if (verticalPositionIndex == 60) {
					verticalPositionIndex = 1;
				}
				if (verticalPositionIndex == 61) {
					verticalPositionIndex = 2;
				}
				if (verticalPositionIndex == 62) {
					verticalPositionIndex = 3;
				}
				if (verticalPositionIndex == 63) {
					verticalPositionIndex = 4;
				}
				if (verticalPositionIndex == 64) {
					verticalPositionIndex = 5;
				}
				if (verticalPositionIndex == 65) {
					verticalPositionIndex = 6;
				}
				if (verticalPositionIndex == 66) {
					verticalPositionIndex = 7;
				}
				if (verticalPositionIndex == 67) {
					verticalPositionIndex = 8;
				}
				if (verticalPositionIndex == 68) {
					verticalPositionIndex = 9;
				}
			}
		}

		// Vertical quad sections run over 24 entries, four full lines of six.
		if (quadDiffPositionDisplayOnly == true) {
			graphTextData.append("\n");
			graphTextData.append(" Vertical Quad Stand Position in Millimeters" + "\n\n");
			vertQuadIndex = 0;
			vertQuadColumn = 1;

			while (vertQuadIndex < differenceVertMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(vertQuadIndex) + "\t" + standPosition.format(differenceVertMovableQuadStandValues[vertQuadIndex]) + "\t\t");

				if (vertQuadColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				vertQuadIndex++;
				vertQuadColumn++;
			}
		}

		if (quadAdjustedDiffPositionDisplayOnly == true) {
			graphTextData.append("\n");
			graphTextData.append(" Vertical BPM adjusted for quad stand movement in Millimeters" + "\n\n");
			vertAdjIndex = 0;
			vertAdjColumn = 1;

			while (vertAdjIndex < differenceVertMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(vertAdjIndex) + "\t" + standPosition.format(adjustedDiffVertMovableQuadStandValues[vertAdjIndex]) + "\t\t");

				if (vertAdjColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				vertAdjIndex++;
				vertAdjColumn++;
			}
		}

		if (quadDiffAndAdjustedPositionDisplay == true) {
			graphTextData.append("\n");
			graphTextData.append(" Vertical Quad Stand Position in Millimeters" + "\n\n");
			vertQuadIndex = 0;
			vertQuadColumn = 1;

			while (vertQuadIndex < differenceVertMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(vertQuadIndex) + "\t" + standPosition.format(differenceVertMovableQuadStandValues[vertQuadIndex]) + "\t\t");

				if (vertQuadColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				vertQuadIndex++;
				vertQuadColumn++;
			}
			graphTextData.append("\n");

			graphTextData.append(" Vertical BPM adjusted for quad stand movement in Millimeters" + "\n\n");
			vertAdjIndex = 0;
			vertAdjColumn = 1;

			while (vertAdjIndex < differenceVertMovableQuadStandValues.length) {
				graphTextData.append("  " + PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(vertAdjIndex) + "\t" + standPosition.format(adjustedDiffVertMovableQuadStandValues[vertAdjIndex]) + "\t\t");

				if (vertAdjColumn % 6 == 0) {
					graphTextData.append("\n");
				}

				vertAdjIndex++;
				vertAdjColumn++;
			}
		}

		graphTextData.append("\n");
		graphTextData.append(" Vertical Beam Position Detector Names and Beam Intensities" + "\n\n");

		verticalIntensityIndex = 0;
		verticalIntensityColumn = 1;

		while (verticalIntensityIndex < verticalDevicesToPlot.length) {
			graphTextData.append("  " + verticalDevicesToPlot[verticalIntensityIndex] + "\t" + nfExponential.format(verticalIntensityValues[0][verticalIntensityIndex]) + "\t\t");

			verticalIntensityIndex += 10;
			verticalIntensityColumn++;

			if (verticalIntensityColumn == 7) {
				graphTextData.append("\n");
				verticalIntensityColumn = 1;

				if (verticalIntensityIndex == 60) {
					verticalIntensityIndex = 1;
				}
				if (verticalIntensityIndex == 61) {
					verticalIntensityIndex = 2;
				}
				if (verticalIntensityIndex == 62) {
					verticalIntensityIndex = 3;
				}
				if (verticalIntensityIndex == 63) {
					verticalIntensityIndex = 4;
				}
				if (verticalIntensityIndex == 64) {
					verticalIntensityIndex = 5;
				}
				if (verticalIntensityIndex == 65) {
					verticalIntensityIndex = 6;
				}
				if (verticalIntensityIndex == 66) {
					verticalIntensityIndex = 7;
				}
				if (verticalIntensityIndex == 67) {
					verticalIntensityIndex = 8;
				}
				if (verticalIntensityIndex == 68) {
					verticalIntensityIndex = 9;
				}
			}
		}

		// The frame is built only once; later calls change the text of the same JTextArea in
		// place.
		if (textFrame == null) {
			textFrame = new JSimpleControlsFrame();

			textFrame.setTitle("Debuncher 53 Mhz BPM Numerical Data");

			textFrame.getContentPane().setLayout(new GridLayout(1, 1));	

			textFrame.setSize(1000, 900);

			textPanel = new JPanel();

			textPanel.setLayout(new GridLayout(1, 1));

			textScrollPane = new JScrollPane(graphTextData);
			textPanel.add(textScrollPane);

			textFrame.getContentPane().add(textPanel);

			graphTextData.setEditable(false);
			textPanel.setBackground(Color.WHITE);

			textFrame.setVisible(true);

			// pack() here acts on the main frame; the text frame keeps its 1000 x 900 size.
			pack();
		}
	}


  

                                                
  

  

  

  

  

          // Movable quad positions
  



  /**
   * Sorts the A-B difference values into the horizontal and vertical plot arrays and redraws the plot.
   */

  private void reloadData() {
    // Re-applies a quad mode choice. In difference mode the rows are reallocated for the mode and
    // refilled from the record A minus B arrays, which only that action fills, then quad rows are
    // added; otherwise the current rows are only redrawn.
    displaySomeStatus("Time: " + timeStamper() + " reloadData()");
    publishMessage("Time: " + timeStamper() + " reloadData()");
    if( classBugs == true ) {
    	System.out.println("Time: " + timeStamper() + " reloadData()");
    }

    if( displayDifferenceValues == true ) {
      if( noQuadDisplay == true ) {
    	horizontalPositionValues = new double[1][60];
        verticalPositionValues = new double[1][60];
      }
      if( (quadDiffPositionDisplayOnly == true) || (quadAdjustedDiffPositionDisplayOnly == true) ) {
        horizontalPositionValues = new double[2][60];
        verticalPositionValues = new double[2][60];
      }
      if( quadDiffAndAdjustedPositionDisplay == true ) {
        horizontalPositionValues = new double[3][60];
        verticalPositionValues = new double[3][60];
      }
	
    //
    int ii = 0;		// horizontal plot index
    int jj = 0;		// vertical plot index
    int kk = 0;		// database device number
      // Same plane split as sortBPMData; it ends at the break once the 60th horizontal value is
      // written at kk = 119.
      while( jj < 121 ) {
	    	if( ((kk >= 0) && (kk<= 19)) || ((kk >= 40) && (kk <= 59)) 
	      				|| ((kk >= 80) && (kk <= 99)) ) {
	        if( (kk == 0 || (kk % 2) == 0) ) {
              horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
              horizontalIntensityValues[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
              if( classBugs == true ) {
            	  System.out.println("Odd sector horizontal kk = " + kk);
              }
              ii += 1;
	        } else {
              verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
              verticalIntensityValues[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
              if( classBugs == true ) {
            	  System.out.println("Odd sector vertical kk = " + kk);
              }
              jj += 1;
            } // else
	      } // if odd sectors
	      
	      if( ((kk >= 20) && (kk <= 39)) || ((kk >= 60) && (kk <= 79)) 
						|| ((kk >= 100) && (kk <= 119)) ) {
	   
	         if( (kk % 2) != 0 ) {                   
              horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
              horizontalIntensityValues[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
              if( classBugs == true ) {
              	System.out.println("Even sector horizontal kk = " + kk);
              }
              ii += 1;
              if( ii == 60 ) {
                break; 
              }
            } else {
              verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
              verticalIntensityValues[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
              if( classBugs == true ) {
               	System.out.println("Even sector vertical kk = " + kk);
              }
              jj += 1;
            } // else
          } // if even sectors
	      kk += 1;  
      } 
      assignMovableQuadDiffValues(differenceMovableQuadStandValues);
    } // if
    //
    if( firstPlot != true ) {
      // Before any plot exists the plots are built; afterwards they are updated in place.
      plotBPMData();
    } else {
      updatePlot();
    } 
  }

 //  reloadData() 


  private void startBPMJob() {
    //
    displaySomeStatus("Time: " + timeStamper() + " startBPMJob()");
    publishMessage("Time: " + timeStamper() + " startBPMJob()");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " startBPMJob()");
    }
    //
    initBPMDataJob();
    //
    try {
      // A new job is built on every start. If start throws, running stays false and Run can try
      // again.
      bpmDatajob.start();
      //
      running = true;
      //
      displaySomeStatus("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
      publishMessage("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
      }
      //
    } catch (Exception e) {
      System.out.println("Time: " + timeStamper() + "Exception starting DaqJob:" + e.getMessage());
      running = false;
    }
    //
  }

 // startBPMJob() 

  //


  private void stopBPMJob() {
    //
    displaySomeStatus("Time: " + timeStamper() + " stopBPMJob()");
    publishMessage("Time: " + timeStamper() + " stopBPMJob()");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " stopBPMJob()");
    }
    //
    try {
      // Stops, releases and drops the job. With no job the call on null throws and the catch only
      // prints, leaving running unchanged. The cycle bitsets and allValues are not reset here, so
      // a partly collected cycle carries over into the next started job.
      bpmDatajob.stop();
      bpmDatajob.clearReferences();
      bpmDatajob=null;
      running = false;
      //
      displaySomeStatus("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
      publishMessage("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
      }
    } catch (Exception e) {
      System.out.println("Time: " + timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
    }
    //
  }

 // end stopBPMJob() 

  //

  /**
   * Add new graph scaling values function
   **/

  private boolean manualGraphScaling() {
    //
    displaySomeStatus("Time: " + timeStamper() + " manualGraphScaling() " + "Current Manual Position Scaling is: +/- " + positionScaling + " mm");
    publishMessage("Time: " + timeStamper() + " manualGraphScaling() " + "Current Manual Position Scaling is: +/- " + positionScaling + " mm");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " manualGraphScaling() " + "Current Manual Position Scaling is: +/- " + positionScaling + " mm");
    }

    //
    Double currentPositionScalingValue = new Double(positionScaling);
    StringBuffer currentPositionScalingValueString = new StringBuffer(currentPositionScalingValue.toString());
    // Cancel returns null, which Double.parseDouble rejects with a NullPointerException, caught by
    // the last handler as no change.
    String input = (String) JOptionPane.showInputDialog(null, "Enter Position Scaling Value.  " + "Current Manual Position Scaling is: +/- " + positionScaling, " Manual Position Scaling ", JOptionPane.QUESTION_MESSAGE, null, null, currentPositionScalingValueString);

    //
    try {
      // Returns true when nothing should be applied, i.e. out of range, not a number or cancelled,
      // and false when positionScaling holds a new accepted value; 5 gives false and 150 gives
      // true.
      positionScaling = Double.parseDouble(input);
      if( (positionScaling < 0.1) || (positionScaling > 100.0) ) {
        JOptionPane.showMessageDialog(null, " Out-Of-Bounds Value Entered ->  " + positionScaling + "   Bounds are: 0.1 mm <= scaling <= 100.0 mm \n", " ERROR ", JOptionPane.ERROR_MESSAGE);
        displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
        publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
        if( classBugs == true ) {
          System.out.println("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
        }
        return true;
      }
    } catch (NumberFormatException nfe) {
      JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again ", " ERROR ", JOptionPane.ERROR_MESSAGE);
      displaySomeStatus("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
      publishMessage("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
      }
      return true;
    } catch (Exception e) {
      displaySomeStatus("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
      publishMessage("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
      }
      return true;
    }
    //
    displaySomeStatus("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
    publishMessage("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
    }
    return false;
    //
  }

 // End of manualGraphScaling() 

  //

  private void displayDatabaseRecordsTitles() {
    //
    displaySomeStatus("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
    publishMessage("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
    }
    //
    recordSelectedFromMenu = -1;
    // Resetting to -1 first means that closing the dialog without a double click reports no
    // record.
    JScrollPane scrollPane = new JScrollPane(dataBaseRecordsTitlesTable);
    //
    // A double click on a row selects that record and closes the dialog
    MouseListener mouseListener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if( e.getClickCount() == 2 ) {
          if( classBugs == true ) {
            System.out.println("Mouse detected row = " + dataBaseRecordsTitlesTable.getSelectedRow());
          }
          int row = dataBaseRecordsTitlesTable.getSelectedRow();
          // Column 0 holds the record number; its text is parsed as an integer.
          Object recordNumber = dataBaseRecordsTitlesTable.getValueAt(row, 0);
          if( classBugs == true ) {
            System.out.println("Record number = " + recordNumber.toString());
          }
          Integer recNumber = new Integer(recordNumber.toString());
          recordSelectedFromMenu = recNumber.intValue();
          dataBaseRecordsDialogFrame.dispose();
        }
      }
    };
    //
    dataBaseRecordsTitlesTable.addMouseListener(mouseListener);
    //
    dataBaseRecordsDialogFrame = new JDialog(pbarDebuncher53MhzBPM, "Debuncher BPM Database Records", true);
    dataBaseRecordsDialogFrame.getContentPane().add(scrollPane);
    dataBaseRecordsDialogFrame.setSize(500, 500);
    dataBaseRecordsDialogFrame.setResizable(false);
    dataBaseRecordsDialogFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    // The dialog is modal with the main frame as owner, so setVisible blocks until the double
    // click disposes it or the user closes it; callers read recordSelectedFromMenu right after
    // this returns.
    dataBaseRecordsDialogFrame.setVisible(true);
    //
  }

 // displayDatabaseRecordsTitles() 

  //

  public static String timeStamper() {
    Date date = new Date();
    // Default locale date and time format, with a new formatter on each call.
    return DateFormat.getDateTimeInstance().format(date);
  }

 // 

  //

  /**
   * Displays a status message in the status bar.
   */
  public static void displaySomeStatus(String message) {
    statusbar.setText(message);
  }

 // End of displaySomeStatus 

  //
  public static void setProgressBar(String value) {
    progressbar.setText(value);
    //
    if( classBugs == true ) {
      System.out.println("public static void setProgressBar( " + " String value " + " ) called with: " + value);
    }
    //
  }


  //

  /**
   * Publishes a message to the message viewer and logs it.
   */
  public static void publishMessage(String message) {
    // Every message goes both to the message viewer and to the logger at INFO level.
    MessageViewer.publish(message);
    //
    logger.log(Level.INFO, message);
  }

 // public static void publishMessage 

  //

  /**
   * Shows an error dialog and logs the message as severe.
   */
  public static void postErrorMessage(String message) {
    // Modal dialog; the calling thread waits until it is closed before the message is logged.
    JOptionPane.showMessageDialog(null, message, " ERROR! ", JOptionPane.ERROR_MESSAGE);
    logger.log(Level.SEVERE, message);
  }

 // end of postErrorMessage 

  //

  /**
   * Shows an information dialog and logs the message.
   */
  public static void postInformationMessage(String message) {
    // Same as postErrorMessage but with an information dialog and INFO level.
    JOptionPane.showMessageDialog(null, message, " MESSAGE! ", JOptionPane.INFORMATION_MESSAGE);
    logger.log(Level.INFO, message);
  }

 // end of postInformationMessage 

  //

  /**
   * Shows a warning dialog and logs the message as a warning.
   */
  public static void postWarningMessage(String message) {
    // Modal warning dialog; the first error in each callback's error run uses it.
    JOptionPane.showMessageDialog(null, message, " WARNING! ", JOptionPane.WARNING_MESSAGE);
    logger.log(Level.WARNING, message);
  }

 // end of postWarningMessage 


  /**
   * Turns the quad display menu off (1) or on (2)
   */
  //
  private static void setQuadDisplayMenu(int displayType) {
    //
    switch (displayType) {
    //
      case 1:
        // Menu 2 of the menu bar is taken as the quad display menu with four items. Case 1 resets
        // all four mode flags, disables the menu and selects item 0 only; case 2 only enables the
        // menu; other values do nothing.
        noQuadDisplay = true;
        quadDiffPositionDisplayOnly = false;
        quadAdjustedDiffPositionDisplayOnly = false;
        quadDiffAndAdjustedPositionDisplay = false;
        //
        JMenuBar menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
        //
        JMenu menu = menuBar.getMenu(2);
        //
        menu.setEnabled(false);
        for (int i = 0; i < 4; i++) {
          menu.getItem(i).setSelected(i == 0);
        }
        //
        break;
      //
      case 2:
        //
        menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
        //
        menu = menuBar.getMenu(2);
        //
        menu.setEnabled(true);
        //
        break;
      //
    } // end of switch
    //
  }

 // end of setQuadDisplayMenu() 

  //
  private static void checkQuadDisplayMenu() {
    //
    JMenuBar menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
    //
    JMenu menu = menuBar.getMenu(2);
    //
    JRadioButtonMenuItem menuItem0 = (JRadioButtonMenuItem) menu.getItem(0);
    //
    JRadioButtonMenuItem menuItem1 = (JRadioButtonMenuItem) menu.getItem(1);
    //
    JRadioButtonMenuItem menuItem2 = (JRadioButtonMenuItem) menu.getItem(2);
    //
    JRadioButtonMenuItem menuItem3 = (JRadioButtonMenuItem) menu.getItem(3);

    //
    if( menuItem0.isSelected() ) {
      // Items 0 - 3 map to none, difference, adjusted and both. If several are selected the last
      // one tested wins, and if none is selected the flags keep their values.
      noQuadDisplay = true;
      quadDiffPositionDisplayOnly = false;
      quadAdjustedDiffPositionDisplayOnly = false;
      quadDiffAndAdjustedPositionDisplay = false;
    }
    //
    if( menuItem1.isSelected() ) {
      noQuadDisplay = false;
      quadDiffPositionDisplayOnly = true;
      quadAdjustedDiffPositionDisplayOnly = false;
      quadDiffAndAdjustedPositionDisplay = false;
    }
    //
    if( menuItem2.isSelected() ) {
      noQuadDisplay = false;
      quadDiffPositionDisplayOnly = false;
      quadAdjustedDiffPositionDisplayOnly = true;
      quadDiffAndAdjustedPositionDisplay = false;
    }
    //
    if( menuItem3.isSelected() ) {
      noQuadDisplay = false;
      quadDiffPositionDisplayOnly = false;
      quadAdjustedDiffPositionDisplayOnly = false;
      quadDiffAndAdjustedPositionDisplay = true;
    }
    //
  }

 //  checkQuadDisplayMenu() 

  //
  private void writeBPMFileData() {
    //
    displaySomeStatus("Time: " + timeStamper() + " writeBPMFileData()");
    publishMessage("Time: " + timeStamper() + " writeBPMFileData()");
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + " writeBPMFileData()");
    }
    //
    StringBuffer textFile = new StringBuffer();
    //
    StringBuffer fileName = new StringBuffer();
    // Read in the save file name from a Dialog Window
    File fileDirectory = new File("y:\\Debuncher BPM Data\\");
    //
    JFileChooser chooser = new JFileChooser();
    //
    chooser.setCurrentDirectory(fileDirectory);
    //
    int returnVal = chooser.showSaveDialog(null);
    //
    if( returnVal == JFileChooser.APPROVE_OPTION ) {
      // Only approve fills the name; cancel returns, and any other result leaves the name empty.
      fileName.append(chooser.getSelectedFile());
    }
    //
    if( returnVal == JFileChooser.CANCEL_OPTION ) {
      return;
    }
    //
    try {
      //
      File outputFile = new File(fileName.toString());
      //
      FileWriter output = new FileWriter(outputFile);

      //
      textFile.append("Horizontal BPM Position Values:" + "\n\n");
    // Only row 0 of each plane array is written, i.e. whatever is displayed there, plain values or
    // differences.
    for (int i = 0; i < horizontalDevicesToPlot.length; i++) {
      textFile.append(horizontalDevicesToPlot[i]);
      textFile.append("\t");
      textFile.append(Double.toString(horizontalPositionValues[0][i]));
      textFile.append("\n");
    }
    //
    textFile.append("\nVertical BPM Position Values:" + "\n\n");
    //
    for (int i = 0; i < verticalDevicesToPlot.length; i++) {
      textFile.append(verticalDevicesToPlot[i]);
      textFile.append("\t");
      textFile.append(Double.toString(verticalPositionValues[0][i]));
      textFile.append("\n");
    }

    //
    textFile.append("\nHorizontal BPM Intensity Values in Volts:" + "\n\n");
      //
      for (int i = 0; i < horizontalDevicesToPlot.length; i++) {
        textFile.append(horizontalDevicesToPlot[i]);
        textFile.append("\t");
        textFile.append(Double.toString(horizontalIntensityValues[0][i]));
        textFile.append("\n");
      }
      //
      textFile.append("\nVertical BPM Intensity Values in Volts:" + "\n\n");
      for (int i = 0; i < verticalDevicesToPlot.length; i++) {
        textFile.append(verticalDevicesToPlot[i]);
        textFile.append("\t");
        textFile.append(Double.toString(verticalIntensityValues[0][i]));
        textFile.append("\n");
      }
      //
      textFile.append("\nMovable Quads Position Values in mm:" + "\n\n");
      // One line per movable quad name, with the value from movableQuadData at the same index.
      for (int i = 0; i < PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableQuadAcnetDeviceNames().length; i++) {
        textFile.append(PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableQuadAcnetDeviceName(i));
        textFile.append("\t");
        textFile.append(movableQuadData[i]);
        textFile.append("\n");
      }
      //
      textFile.append("\nSaved Acnet Devices" + "\n\n");
      // All ten saved device slots, labelled through PbarDebuncher53MhzBPMNames.
      for (int i = 0; i < 10; i++) {
        textFile.append(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMSavedAcnetDeviceName(i));
        textFile.append("\t");
        textFile.append(savedAcnetDevicesData[i]);
        textFile.append("\n");
      }
      //
      output.write(textFile.toString());
      //
      output.close();
    } catch (IOException ex) {
      ex.printStackTrace();
      // Write failures show an error dialog; the stack trace goes to standard error.
      postErrorMessage("An error occured writing BPM data!");
    }
    //
  }

 // end of writeBPMFileData 

  //
  private void emailBPMData() {
    //
    DecimalFormat nfPosition = new DecimalFormat("00.00");
    DecimalFormat nfExponential = new DecimalFormat("0.##E0");
    //
    String emailAddress = JOptionPane.showInputDialog(null, "Enter Email Address: ", "Email BPM Data", JOptionPane.QUESTION_MESSAGE);
    // Both prompts are shown before the address is checked; a cancelled address stops here, while
    // a cancelled subject is passed on as null.
    String emailSubjectLine = JOptionPane.showInputDialog(null, "Enter Email Subject Line: ", "Email BPM Data", JOptionPane.QUESTION_MESSAGE);
    //
    if( emailAddress == null ) {
      displaySomeStatus("Time: " + timeStamper() + " No email address entered!");
      publishMessage("Time: " + timeStamper() + " No email address entered!");
      if( classBugs == true ) {
        System.out.println("Time: " + timeStamper() + "No email address entered!");
      }
      return;
    }

    try {
      //
      StringBuffer data = new StringBuffer();
      MailMessage mm = new MailMessage("Pbar_Debuncher_BPM_Program", emailAddress, emailSubjectLine);
      // The mail host is fixed here; MailMessage receives the text built below in one block.
      mm.setHost("smtp.lab.example");
      //
      data.append("Horizontal BPM Position Values in mm:" + "\n\n");
      for (int i = 0; i < horizontalDevicesToPlot.length; i++) {
        data.append(horizontalDevicesToPlot[i]);
        data.append("\t");
        // Positions use two decimals here, unlike the three of the text window.
        data.append(nfPosition.format(horizontalPositionValues[0][i]));
        data.append("\n");
      }
      //
      data.append("\nVertical BPM Position Values in mm:" + "\n\n");
      for (int i = 0; i < verticalDevicesToPlot.length; i++) {
        data.append(verticalDevicesToPlot[i]);
        data.append("\t");
        data.append(nfPosition.format(verticalPositionValues[0][i]));
        data.append("\n");
      }
      //
      data.append("\nHorizontal BPM Intensity Values in Volts:" + "\n\n");
      for (int i = 0; i < horizontalDevicesToPlot.length; i++) {
        data.append(horizontalDevicesToPlot[i]);
        data.append("\t");
        data.append(nfExponential.format(horizontalIntensityValues[0][i]));
        data.append("\n");
      }
      //
      data.append("\nVertical BPM Intensity Values in Volts:" + "\n\n");
      for (int i = 0; i < verticalDevicesToPlot.length; i++) {
        data.append(verticalDevicesToPlot[i]);
        data.append("\t");
        data.append(nfExponential.format(verticalIntensityValues[0][i]));
        data.append("\n");
      }
      //
      data.append("\nMovable Quad Position Values in mm:" + "\n\n");
      for (int i = 0; i < PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableQuadAcnetDeviceNames().length; i++) {
        data.append(PbarDebuncher53MhzBPMNames.getDebuncherBPMMovableQuadAcnetDeviceName(i));
        data.append("\t");
        data.append(nfPosition.format(movableQuadData[i]));
        data.append("\n");
      }
      //
      data.append("\nSaved Acnet Devices" + "\n\n");
      for (int i = 0; i < 10; i++) {
        data.append(PbarDebuncher53MhzBPMNames.getDebuncher53MhzBPMSavedAcnetDeviceName(i));
        data.append("\t");
        data.append(nfPosition.format(savedAcnetDevicesData[i]));
        data.append("\n");
      }
      //
      mm.add(data.toString());
      // Any failure while building or sending is only printed; the status line below is written
      // either way.
      mm.send();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    displaySomeStatus("Time: " + timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
    publishMessage("Time: " + timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
    if( classBugs == true ) {
      System.out.println("Time: " + timeStamper() + "Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
    }
  }


    


    


    // Setup ALL menu items
    private void setupMenuActions() {
        // Every action is an anonymous class, registered in the frame's ActionMap under a string
        // key at the end of this method.
        AbstractAction SaveAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only live data may be saved; recall and difference modes turn canSaveData off.
                if (!canSaveData) {
                    postWarningMessage("Displayed data is NOT raw orbit data!  No save allowed...");
                    return;
                }
                displaySomeStatus("Time: " + timeStamper() + " Save");
                publishMessage("Time: " + timeStamper() + " Save");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Save");
                }

                // Daq must be stopped to save the data currently being displayed
                if (running) {
                    // Stopping first keeps the data being saved from being replaced by a new
                    // cycle.
                    stopBPMJob();
                    JOptionPane.showMessageDialog(null,
                                                  " Data Aquistion job has been stopped to save the data currently being displayed ",
                                                  " STOPPING DAQ! ", JOptionPane.INFORMATION_MESSAGE);
                }

                // Option 0 is the database, 1 the data folder and 2 cancel; closing the dialog
                // returns -1 and nothing is saved.
                Object[] options = {"Application Database", "PBAR y:\\Debuncher BPM Data Folder", "Cancel Save"};

                int decision =
                    JOptionPane.showOptionDialog(null, "Save BPM Data ", "Save Data Location Select?",
                                                 JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                                                 options[0]);

                if (2 == decision) {
                    return;
                }
                if (1 == decision) {
                    // firstPlot serves as the sign that some data has been plotted.
                    if (!firstPlot) {
                        JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ",
                                                      JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    writeBPMFileData();
                }
                if (0 == decision) {
                    if (!firstPlot) {
                        JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ",
                                                      JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    double[] allBpmPositions = currentBPMData.getAllBpmPositions();
                    // Set 0 for any lost (NaN) BPM value of the 120 being saved
                    for (int i = 0;
                         i < 120;
                         i++) {
                        // NaN positions become 0 before the record is written, so a lost detector
                        // reading NaN is stored as 0.
                        boolean status = Double.isNaN(allBpmPositions[i]);
                        if (status) {
                            allBpmPositions[i] = 0;
                        }
                    }

                    System.out.println("Bug check");
                    currentBPMData
                    .setAllBpmPositions(allBpmPositions); // Store the positions with NaN's replaced by 0's
                    allBpmPositions =
                        currentBPMData.getAllBpmPositions();
                    PbarDebuncher53MhzBPMDataBase.writeDataBaseRecord(currentBPMData); // Write to PBAR Debuncher BPM database
                }
            }
        };

        // Starts DAQ. If a difference display other than live data minus a recalled record is up,
        // it first removes the quad datasets, clears the recall state and returns the quad display
        // menu to its default.
        AbstractAction RunAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");
                publishMessage("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");

                // Saving is allowed only when no stored record is on display.
                if (!recordRecalled) {
                    canSaveData = true;    // Enable Save
                } else {
                    canSaveData = false;   // Disable Save if current display is of recalled record(s)
                }
                // Each run re-opens the Position Scale Factor action.
                positionScaleFactorSet = false;       // Used to trigger if warning message need be displayed

                // When leaving a stored-record difference display, the quad datasets still in the
                // plots are removed, the recall state is cleared and the quad menu returns to
                // none, so the next live cycle draws plain data.
                if (displayDifferenceValues && !updateLiveDataMinusRecalledRecord) {
                    if (quadDataPlotting.get(1)) {
                        quadDataPlotting.clear(1);
                    }
                    if (quadDataPlotting.get(2)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeQuadStandPositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removeQuadStandPositionDataset();
                        quadDataPlotting.clear(2);
                    }
                    if (quadDataPlotting.get(3)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeAdjustedPositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removeAdjustedPositionDataset();
                        quadDataPlotting.clear(3);
                    }
                    if (quadDataPlotting.get(4)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeBothQuadPositionDatasets();
                        pbarDebuncher53MhzBPMVerticalPlot.removeBothQuadPositionDatasets();
                        quadDataPlotting.clear(4);
                    }
                    displayDifferenceValues = false;    // force reset of display difference value flag if last displayed wasn't the start of DAQ itself
                    recordRecalled = false;
                    recalledRecordNumberOne = 0;
                    recalledRecordNumberTwo = 0;
                    noQuadDisplay = true;
                    quadDiffPositionDisplayOnly = false;
                    quadAdjustedDiffPositionDisplayOnly = false;
                    quadDiffAndAdjustedPositionDisplay = false;
                    JMenuBar menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
                    JMenu menu = menuBar.getMenu(2);
                    menu.setEnabled(false);
                    JRadioButtonMenuItem mi0 = (JRadioButtonMenuItem)menu.getItem(0);
                    JRadioButtonMenuItem mi1 = (JRadioButtonMenuItem)menu.getItem(1);
                    JRadioButtonMenuItem mi2 = (JRadioButtonMenuItem)menu.getItem(2);
                    JRadioButtonMenuItem mi3 = (JRadioButtonMenuItem)menu.getItem(3);
                    mi0.setSelected(true);      // reset Menu Item Quad Displays to none
                    mi1.setSelected(false);
                    mi2.setSelected(false);
                    mi3.setSelected(false);
                }
                // running blocks a second job; startBPMJob sets it only after start succeeds.
                if (!running) {
                    startBPMJob();
                } else {
                    return;              // prevent job from running if already on
                }
            }
        };

        AbstractAction StopAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " DAQ Job Stopped");
                publishMessage("Time: " + timeStamper() + " DAQ Job Stopped");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " DAQ Job Stopped");
                }
                // stopBPMJob is skipped when no job exists, and running is cleared either way.
                if (bpmDatajob != null) {
                    stopBPMJob();
                }
                running = false;       //set boolean running flag here
            }
        };

        AbstractAction PositionScaleFactorAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Position Scale Factor menu item selected");
                publishMessage("Time: " + timeStamper() + " Position Scale Factor menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Position Scale Factor menu item selected");
                }
                // Once a factor has been entered and a plot made, changes are refused until Run
                // clears positionScaleFactorSet.
                if (positionScaleFactorSet && firstPlot) {
                    postErrorMessage("Current Position Scale Factor has been used once for a DAQ in this session.\n Start a new session, set to a new value and restart DAQ!");
                    return;
                }
                Double currentPositionScaleFactorValue = new Double(positionScaleFactor);
                StringBuffer currentPositionScaleFactorValueString = new StringBuffer(currentPositionScaleFactorValue.toString());

                String input =
                    (String)JOptionPane.showInputDialog(null,
                                                        "Enter Position Scaling Factor Value:  Current value is " +
                                                positionScaleFactor,
                                                        " Position Scale Factor ", JOptionPane.QUESTION_MESSAGE, null,
                                                        null, currentPositionScaleFactorValueString);
                try {
                    // The accepted range is above 0 up to 1000; any rejection restores the
                    // previous value, so 0 or 1500 leave it unchanged.
                    positionScaleFactor = Double.parseDouble(input);
                    if (positionScaleFactor <= 0 || positionScaleFactor > 1000) {
                        postErrorMessage("Out-Of-Bounds Value Entered!");
                        displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                        publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                        if (classBugs) {
                            System.out.println("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                        }
                        positionScaleFactor = currentPositionScaleFactorValue;
                        return;
                    }
                } catch (NumberFormatException nfe) {
                    postErrorMessage("Incorrect Value Entered!");
                    displaySomeStatus("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
                    publishMessage("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
                    }
                    positionScaleFactor = currentPositionScaleFactorValue;
                    return;
                } catch (Exception ex) {
                    displaySomeStatus("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
                    publishMessage("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
                    }
                    positionScaleFactor = currentPositionScaleFactorValue;
                    return;
                }
                displaySomeStatus("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);
                publishMessage("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);
                }
                // Marks the factor as entered, which together with firstPlot locks this action.
                positionScaleFactorSet = true;
            }
        };

        AbstractAction Tor724ThresholdValueAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Tor724 Threshold Value menu item selected");
                publishMessage("Time: " + timeStamper() + " Tor724 Threshold Value menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Tor724 Threshold Value menu item selected");
                }
                Double currentTor724ThresholdValue = new Double(tor724ThresholdValue);
                StringBuffer currentTor724ThresholdValueString = new StringBuffer(currentTor724ThresholdValue.toString());

                String input =
                    (String)JOptionPane.showInputDialog(null,
                                                        "Enter TOR724 Threshold Value:  Current value is " +
                                                tor724ThresholdValue, " TOR724 Threshold Value ",
                                                        JOptionPane.QUESTION_MESSAGE, null, null,
                                                        currentTor724ThresholdValueString);
                try {
                    // The accepted range is above 0 up to 20; rejected or cancelled input restores
                    // the old threshold, which gates live plotting.
                    tor724ThresholdValue = Double.parseDouble(input);
                    if (tor724ThresholdValue <= 0 || tor724ThresholdValue > 20) {
                        postErrorMessage("Out-Of-Bounds Value Entered!");
                        displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds TOR724 Threshold Value Entered");
                        publishMessage("Time: " + timeStamper() + " Out-Of-Bounds TOR724 Threshold Value Entered");
                        if (classBugs) {
                            System.out.println("Time: " + timeStamper() + " Out-Of-Bounds TOR724 Threshold Value Entered");
                        }
                        tor724ThresholdValue = currentTor724ThresholdValue;
                        return;
                    }
                } catch (NumberFormatException nfe) {
                    postErrorMessage("Incorrect Value Entered!");
                    displaySomeStatus("Time: " + timeStamper() + " Incorrect TOR724 Threshold Value Entered");
                    publishMessage("Time: " + timeStamper() + " Incorrect TOR724 Threshold Value Entered");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " Incorrect TOR724 Threshold Value Entered");
                    }
                    tor724ThresholdValue = currentTor724ThresholdValue;
                    return;
                } catch (Exception ex) {
                    displaySomeStatus("Time: " + timeStamper() + " No TOR724 Threshold Change Has Been Made!");
                    publishMessage("Time: " + timeStamper() + " No TOR724 Threshold Change Has Been Made!");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " No TOR724 Threshold Change Has Been Made!");
                    }
                    tor724ThresholdValue = currentTor724ThresholdValue;
                    return;
                }
                displaySomeStatus("Time: " + timeStamper() + " TOR724 Threshold Value = " + tor724ThresholdValue);
                publishMessage("Time: " + timeStamper() + " TOR724 Threshold Value = " + tor724ThresholdValue);
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " TOR724 Threshold Value = " + tor724ThresholdValue);
                }
            }
        };

        AbstractAction AutoScalingAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Auto Scaling menu item selected");
                publishMessage("Time: " + timeStamper() + " Auto Scaling menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Auto Scaling menu item selected");
                }
                // Applied directly to any existing plots; plots built later are not rescaled here.
                autoScaling = true;
                manualScaling = false;

                if (pbarDebuncher53MhzBPMHorizontalPlot != null) {
                    pbarDebuncher53MhzBPMHorizontalPlot.setPlotScaleAuto();
                }
                if (pbarDebuncher53MhzBPMVerticalPlot != null) {
                    pbarDebuncher53MhzBPMVerticalPlot.setPlotScaleAuto();
                }
            }
        };

        AbstractAction ManualScalingAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Manual Scaling menu item selected");
                publishMessage("Time: " + timeStamper() + " Manual Scaling menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Manual Scaling menu item selected");
                }
                // manualGraphScaling returns false only for an accepted value; only then are the
                // plots rescaled and the mode flags switched.
                boolean status = manualGraphScaling();
                if (!status) {
                    if (pbarDebuncher53MhzBPMHorizontalPlot != null) {
                        pbarDebuncher53MhzBPMHorizontalPlot.setPlotScale(positionScaling);
                    }
                    if (pbarDebuncher53MhzBPMVerticalPlot != null) {
                        pbarDebuncher53MhzBPMVerticalPlot.setPlotScale(positionScaling);
                    }
                    autoScaling = false;
                    manualScaling = true;
                }
            }
        };

        AbstractAction UpdateLiveDataAction =
            new AbstractAction() {
                private static final long serialVersionUID = 1L;
                @Override
                public void actionPerformed(ActionEvent e) {
                    displaySomeStatus("Time: " + timeStamper() + " Update Live Data Action menu item selected");
                    publishMessage("Time: " + timeStamper() + " Update Live Data Action menu item selected");
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + " Update Live Data Action menu item selected");
                    }
                    // Returns to plain live display: clears recall and difference flags and resets
                    // the quad menu and plane rows to one row; it does not start the job, Run
                    // does.
                    if (bpmDatajob != null) {
                        stopBPMJob();
                    }// stops DAQ and clears the recalled record flags
                    // Setting positionScaleFactorSet locks the factor action once a plot exists,
                    // until the next Run.
                    positionScaleFactorSet = canSaveData = true;
                    recordRecalled = displayDifferenceValues = updateLiveDataMinusRecalledRecord = false;
                    recalledRecordNumberOne = 0;
                    recalledRecordNumberTwo = 0;
                    setQuadDisplayMenu(1);
                    horizontalPositionValues = new double[1][60];
                    verticalPositionValues = new double[1][60];
                }
            };

        AbstractAction UpdateLiveDataMinusRecalledRecord = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
                publishMessage("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
                }
                if (bpmDatajob != null) {
                    stopBPMJob();
                }
                // The quad menu is enabled and its current selection copied into the mode flags
                // before a record is chosen.
                setQuadDisplayMenu(2);
                checkQuadDisplayMenu();
                recalledRecordNumberOne = 0;
                recalledRecordNumberTwo = 0;
                recordRecalled = false;
                dataBaseRecordsTitlesTable =
                    PbarDebuncher53MhzBPMDataBase.getDataBaseRecordTitles();  //Get the PBAR BPM database Titles table
                displayDatabaseRecordsTitles();
                // Nothing changes unless a record was double-clicked. The job is stopped and not
                // restarted here, so the differences appear once Run starts a new job.
                if (recordSelectedFromMenu > 0) {
                    recalledRecordData = PbarDebuncher53MhzBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
                    updateLiveDataMinusRecalledRecord =
                            true;         // live data is to be shown minus the recalled record
                    canSaveData = false;
                    recordRecalled = true;
                    recalledRecordNumberOne = recordSelectedFromMenu;
                    recalledRecordNumberTwo = 0;
                    positionScaleFactorSet = true;
                    displayDifferenceValues = true;
                } else {
                    return;
                }
            }
        };

        AbstractAction MailBPMDataAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Mail BPM Data");
                publishMessage("Time: " + timeStamper() + " Mail BPM Data");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Mail BPM Data");
                }
                emailBPMData();
            }
        };

        AbstractAction DisplayRecalledRecord = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Display Recalled Record");
                publishMessage("Time: " + timeStamper() + " Display Recalled Record");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Display Recalled Record");
                }
                if (bpmDatajob != null) {
                    stopBPMJob();
                }    // daq must be stopped to allow display
                // The job is stopped first so no cycle overwrites the recalled rows.
                recalledRecordNumberOne = 0;
                recalledRecordNumberTwo = 0;
                recordRecalled = false;
                setQuadDisplayMenu(1);  // change quad display menu to initial default of no display
                // The rows are reset to one row before the recalled values are split into them.
                horizontalPositionValues = new double[1][60];
                verticalPositionValues = new double[1][60];
                dataBaseRecordsTitlesTable =
                    PbarDebuncher53MhzBPMDataBase.getDataBaseRecordTitles();  //Get the PBAR BPM database Titles table
                displayDatabaseRecordsTitles();
                if (recordSelectedFromMenu > 0) {
                    recalledRecordData = PbarDebuncher53MhzBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
                    // Load the BPM position values
                    double[] recalledBPMPositions = new double[120];
                    double[] recalledBPMIntensitiesVolts = new double[120];
                    // The record must hold 120 position and intensity values for the split below.
                    recalledBPMPositions = recalledRecordData.getBpmPositions();
                    recalledBPMIntensitiesVolts = recalledRecordData.getBpmIntensitiesVolts();
                    recalledAcnetDevicesData = recalledRecordData.getSavedAcnetDevices();
                    int ii = 0;
                    int jj = 0;
                    int kk = 0;
                    // Same plane split as sortBPMData in a do-while; the break at the 60th
                    // horizontal value ends it at kk = 119.
                    do {
                        if ((kk >= 0 && kk <= 19) || (kk >= 40 && kk <= 59) || (kk >= 80 && kk <= 99)) {
                            if (kk == 0 || (kk % 2) == 0) { // kk index even == horizontal data strpit out for display
                                horizontalPositionValues[0][ii] = recalledBPMPositions[kk];
                                horizontalIntensityValues[0][ii] = recalledBPMIntensitiesVolts[kk];
                                if (classBugs) {
                                    System.out.println("Odd sector horizontal kk = " + kk);
                                }
                                ++ii;
                            } else {  // kk index odd == vertical data strpit out for display
                                verticalPositionValues[0][jj] = recalledBPMPositions[kk];
                                verticalIntensityValues[0][jj] = recalledBPMIntensitiesVolts[kk];
                                if (classBugs) {
                                    System.out.println("Odd sector vertical kk = " + kk);
                                }
                                ++jj;
                            }
                        }
                        if ((kk >= 20 && kk <= 39) || (kk >= 60 && kk <= 79) || (kk >= 100 && kk <= 119)) {
                            if ((kk % 2) != 0) { // kk index odd == horizontal data strpit out for display
                                horizontalPositionValues[0][ii] = recalledBPMPositions[kk];
                                horizontalIntensityValues[0][ii] = recalledBPMIntensitiesVolts[kk];
                                if (classBugs) {
                                    System.out.println("Even sector horizontal kk = " + kk);
                                }
                                if (++ii == 60) {
                                    break;
                                }
                            } else {  //kk index even == vertical data strpit out for display
                                verticalPositionValues[0][jj] = recalledBPMPositions[kk];
                                verticalIntensityValues[0][jj] = recalledBPMIntensitiesVolts[kk];
                                if (classBugs) {
                                    System.out.println("Even sector vertical kk = " + kk);
                                }
                                ++jj;
                            }
                        }
                    } while (++kk < 121);

                    // Set only after the split, so the title and threshold logic in the plot
                    // methods see the recalled state.
                    recordRecalled = true;    // flag to tell the grafer to use recalledBPMPositions data, NOT LIVE DATA!!!!!!!!!
                    canSaveData = false;
                    recalledRecordNumberOne = recordSelectedFromMenu;
                    recalledRecordNumberTwo = 0;
                    if (!firstPlot) {
                        plotBPMData();
                    } else {
                        updatePlot();
                    }
                    // inform user we are displaying recalledRecord
                    displaySomeStatus("Time: " + timeStamper() + " Displaying recalled record: " +
                                      recalledRecordData.getRecordNumber());
                    publishMessage("Time: " + timeStamper() + " Displaying recalled record: " +
                                   recalledRecordData.getRecordNumber());
                    if (classBugs) {
                        System.out.println("Time: " + timeStamper() + "Displaying recalled record: " +
                                           recalledRecordData.getRecordNumber());
                    }

                } else {
                    recalledRecordNumberOne = 0;
                    recalledRecordNumberTwo = 0;
                    return;
                }
            }
        };

        AbstractAction DisplayRecord_A_Minus_Record_B = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Display Record A - Record B");
                publishMessage("Time: " + timeStamper() + " Display Record A - Record B");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Display Record A - Record B");
                }
                if (bpmDatajob !=
                    null) {    // daq must be stopped to allow display
                    stopBPMJob();
                }
                // Coming from another difference display: every dataset tracked in
                // quadDataPlotting is removed, including the plain position dataset, and the
                // recall state and quad menu are reset.
                if (displayDifferenceValues) {
                    if (quadDataPlotting.get(1)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removePositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removePositionDataset();
                        quadDataPlotting.clear(1);
                    }
                    if (quadDataPlotting.get(2)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeQuadStandPositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removeQuadStandPositionDataset();
                        quadDataPlotting.clear(2);
                    }
                    if (quadDataPlotting.get(3)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeAdjustedPositionDataset();
                        pbarDebuncher53MhzBPMVerticalPlot.removeAdjustedPositionDataset();
                        quadDataPlotting.clear(3);
                    }
                    if (quadDataPlotting.get(4)) {
                        pbarDebuncher53MhzBPMHorizontalPlot.removeBothQuadPositionDatasets();
                        pbarDebuncher53MhzBPMVerticalPlot.removeBothQuadPositionDatasets();
                        quadDataPlotting.clear(4);
                    }
                    displayDifferenceValues = false;    // force reset of display difference value flag if last displayed wasn't the start of DAQ itself
                    recordRecalled = false;
                    recalledRecordNumberOne = 0;
                    recalledRecordNumberTwo = 0;
                    noQuadDisplay = true;
                    quadDiffPositionDisplayOnly = false;
                    quadAdjustedDiffPositionDisplayOnly = false;
                    quadDiffAndAdjustedPositionDisplay = false;
                    JMenuBar menuBar = pbarDebuncher53MhzBPM.getJMenuBar();
                    JMenu menu = menuBar.getMenu(2);
                    menu.setEnabled(false);
                    JRadioButtonMenuItem mi0 = (JRadioButtonMenuItem)menu.getItem(0);
                    JRadioButtonMenuItem mi1 = (JRadioButtonMenuItem)menu.getItem(1);
                    JRadioButtonMenuItem mi2 = (JRadioButtonMenuItem)menu.getItem(2);
                    JRadioButtonMenuItem mi3 = (JRadioButtonMenuItem)menu.getItem(3);
                    mi0.setSelected(true);      // reset Menu Item Quad Displays to none
                    mi1.setSelected(false);
                    mi2.setSelected(false);
                    mi3.setSelected(false);
                }
                // The quad menu is then enabled and its selection read into the mode flags.
                setQuadDisplayMenu(2);
                checkQuadDisplayMenu();
                recalledRecordNumberOne = 0;
                recalledRecordNumberTwo = 0;
                recordRecalled = false;
                updateLiveDataMinusRecalledRecord = false;
                PbarDebuncherBPMData recalledRecord1 = new PbarDebuncherBPMData();
                PbarDebuncherBPMData recalledRecord2 = new PbarDebuncherBPMData();
                // Load the Recalled Record BPM position values and quadStand Positions of the two records
                double[] recalledBPMPositions1 = new double[120];
                double[] recalledBPMPositions2 = new double[120];
                double[] recalledBPMIntensitiesVolts1 = new double[120];
                double[] recalledBPMIntensitiesVolts2 = new double[120];
                double[] recalledMovableQuadStandValues1 = new double[50];
                double[] recalledMovableQuadStandValues2 = new double[50];
                // The dialog opens twice, record 1 being A and record 2 being B. Cancelling either
                // time, or picking the same record twice, ends the action with nothing drawn.
                for (int recordsRecalled = 0; recordsRecalled != 2; recordsRecalled++) {
                    dataBaseRecordsTitlesTable =
                        PbarDebuncher53MhzBPMDataBase.getDataBaseRecordTitles();  //Get the PBAR BPM database Titles table
                    displayDatabaseRecordsTitles();
                    if (recordSelectedFromMenu > 0) {
                        if (recordsRecalled == 0) {
                            recalledRecord1 = PbarDebuncher53MhzBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
                            recalledRecordNumberOne = recordSelectedFromMenu;
                            recalledBPMPositions1 = recalledRecord1.getBpmPositions();  // load record 1 bpm position values
                            recalledBPMIntensitiesVolts1 = recalledRecord1.getBpmIntensitiesVolts();
                            recalledMovableQuadStandValues1 = recalledRecord1.getbpmMovableQuads();
                        }
                        if (recordsRecalled == 1) {
                            recalledRecord2 = PbarDebuncher53MhzBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
                            recalledRecordNumberTwo = recordSelectedFromMenu;
                            // A record minus itself is refused with an error dialog.
                            if (recalledRecordNumberOne == recalledRecordNumberTwo) {
                                postErrorMessage("ERROR...Subtracting record " + recalledRecordNumberOne + " from " +
                                                 recalledRecordNumberTwo + " not allowed!");
                                return;
                            }
                            recalledBPMPositions2 = recalledRecord2.getBpmPositions();  // load record 2 bpm position values
                            recalledBPMIntensitiesVolts2 = recalledRecord2.getBpmIntensitiesVolts();
                            recalledMovableQuadStandValues2 = recalledRecord2.getbpmMovableQuads();
                        }
                    } else {
                        recalledRecordNumberOne = 0;
                        recalledRecordNumberTwo = 0;
                        return;
                    }
                }
                // The two records have their data loaded
                // now go get the two records bpm differences of positions values and intensity volts data values
                for (int i = 0; i < 120;
                   i++) {  // Shift difference between record A positions and record B positions Values to double array
                    if (classBugs) {
                        System.out.println("Recalled record 1 position value " + i + " = " + recalledBPMPositions1[i]);
                    }
                    if (classBugs) {
                        System.out.println("Recalled record 2 position value " + i + " = " + recalledBPMPositions2[i]);
                    }

                    // A minus B per slot, e.g. 1.2 and 0.5 give 0.7; the results stay in the A
                    // minus B fields for reloadData.
                    differenceBPMPositionValuesRecAMinusB[i] = (recalledBPMPositions1[i] - recalledBPMPositions2[i]);

                    if (classBugs) {
                        System.out.println("Recalled record 1 - record 2 position value " + i + " = " +
                                           differenceBPMPositionValuesRecAMinusB[i]);
                    }
                    if (classBugs) {
                        System.out.println("Recalled record 1 intensity value Volts " + i + " = " +
                                           recalledBPMIntensitiesVolts1[i]);
                    }
                    if (classBugs) {
                        System.out.println("Recalled record 2 intensity value Volts " + i + " = " +
                                           recalledBPMIntensitiesVolts2[i]);
                    }

                    differenceBPMIntensitiesValuesVoltsRecAMinusB[i] =
                            (recalledBPMIntensitiesVolts1[i] - recalledBPMIntensitiesVolts2[i]);

                    if (classBugs) {
                        System.out.println("Recalled record 1 - record 2 intensity value Volts " + i + " = " +
                                           differenceBPMIntensitiesValuesVoltsRecAMinusB[i]);
                    }
                }

                for (int i = 0; i < 50;
                   i++) {  // Shift difference between record A Quad Stands and record B Quad Stands Values to double array
                    if (classBugs) {
                        System.out.println("Recalled record 1 movable quad value mm " + i + " = " +
                                           recalledMovableQuadStandValues1[i]);
                    }
                    if (classBugs) {
                        System.out.println("Recalled record 2 movable quad value mm " + i + " = " +
                                           recalledMovableQuadStandValues2[i]);
                    }

                    // Quad differences cover all 50 slots, including the ones reading() never
                    // fills.
                    differenceMovableQuadStandValues[i] =
                            (recalledMovableQuadStandValues1[i] - recalledMovableQuadStandValues2[i]);

                    if (classBugs) {
                        System.out.println("Recalled record 1 - record 2 movable quad value mm " + i + " = " +
                                           differenceMovableQuadStandValues[i]);
                    }
                }

                // Split the 120 difference values in bpm order into 60 horizontal and 60 vertical values for graphing:
                // even indices are horizontal in sectors 0 - 19, 40 - 59 and 80 - 99, odd indices in the other sectors
                int ii = 0;
                int jj = 0;
                int kk = 0;
                // Same plane split as sortBPMData, writing the A minus B values into row 0.
                do {
                    if ((kk >= 0 && kk <= 19) || (kk >= 40 && kk <= 59) || (kk >= 80 && kk <= 99)) {
                        if (kk == 0 ||
                            (kk % 2) == 0) {// kk index even, means horizontal BPM data recalled from database for difference plotting
                            horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
                            horizontalIntensityValues[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                            if (classBugs) {
                                System.out.println("Odd sector horizontal kk = " + kk);
                            }
                            ++ii;
                        } else { // kk index odd, means vertical BPM data recalled from database  for difference plotting
                            verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
                            verticalIntensityValues[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                            if (classBugs) {
                                System.out.println("Odd sector vertical kk = " + kk);
                            }
                            ++jj;
                        }
                    }
                    if ((kk >= 20 && kk <= 39) || (kk >= 60 && kk <= 79) || (kk >= 100 && kk <= 119)) {
                        if ((kk % 2) !=
                            0) { // kk index odd means horizontal BPM data recalled from database for difference plotting
                            horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
                            horizontalIntensityValues[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                            if (classBugs) {
                                System.out.println("Even sector horizontal kk = " + kk);
                            }
                            if (++ii == 60) {
                                break;
                            }
                        } else {  // kk index even, means vertical BPM data recalled from database  for difference plotting
                            verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
                            verticalIntensityValues[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                            if (classBugs) {
                                System.out.println("Even sector vertical kk = " + kk);
                            }
                            ++jj;
                        }
                    }
                } while (++kk < 121);

                // assignMovableQuadDiffValues writes rows 1 and 2 of the arrays as they stand;
                // this action does not resize them for the quad mode.
                assignMovableQuadDiffValues(differenceMovableQuadStandValues);
                recordRecalled = true;    // flag to tell the grafer to use recalledRecord data, NOT LIVE DATA
                canSaveData = false;
                displayDifferenceValues = true;
                if (!firstPlot) {
                    plotBPMData();
                } else {
                    updatePlot();
                }
                // Bit 1 is set after plotting so the next difference switch knows the position
                // dataset is present.
                quadDataPlotting.set(1);
                // inform user two selected records are being displayed in graphs
                displaySomeStatus("Time: " + timeStamper() + " Displaying recalled records " +
                                  recalledRecord1.getRecordNumber() + " - " + recalledRecord2.getRecordNumber());
                publishMessage("Time: " + timeStamper() + " Displaying recalled records " +
                               recalledRecord1.getRecordNumber() + " - " + recalledRecord2.getRecordNumber());
            }
        };

        AbstractAction ProgramParametersAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Program Parameters");
                publishMessage("Time: " + timeStamper() + " Program Parameters");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Program Parameters");
                }
                // A new read-only window with the main flags and scale values opens on every call.
                DecimalFormat nf1 = new DecimalFormat("0.000000");
                DecimalFormat nf2 = new DecimalFormat("000.00");
                JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();

                JTextArea text = new JTextArea();
                JScrollPane scrollPane = new JScrollPane(text);
                text.setEditable(false);
                text.setText(" Position Scale Factor = " + nf1.format(positionScaleFactor) + "\n");
                text.append(" Manual Position Plotting Scale Value = +/- " + nf2.format(positionScaling) + " mm \n");
                text.append(" running = " + running + "\n");
                text.append(" canSaveData = " + canSaveData + "\n");
                text.append(" autoScaling = " + autoScaling + "\n");
                text.append(" manualScaling = " + manualScaling + "\n");
                text.append(" recalledRecordNumberOne = " + recalledRecordNumberOne + "\n");
                text.append(" recalledRecordNumberTwo = " + recalledRecordNumberTwo + "\n");
                text.append(" graphTextDisplayed = " + graphTextDisplayed + "\n");
                text.append(" recordRecalled = " + recordRecalled + "\n");
                text.append(" displayDifferenceValues = " + displayDifferenceValues + "\n");
                text.append(" updateLiveDataMinusRecalledRecord = " + updateLiveDataMinusRecalledRecord + "\n");

                programParametersTextFrame.getContentPane().setLayout(new GridLayout(1, 1));
                programParametersTextFrame.setSize(500, 300);
                programParametersTextFrame.setTitle("PBAR 53Mhz Debuncher Beam Position Program Parameters");
                programParametersTextFrame.getContentPane().add(scrollPane);

                programParametersTextFrame.setVisible(true);
                // pack() acts on the main frame, not on the parameters window.
                PbarDebuncher53MhzBPM.this.pack();
            }
        };

        AbstractAction AcnetParametersAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Acnet Parameters");
                publishMessage("Time: " + timeStamper() + " Acnet Parameters");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Acnet Parameters");
                }
                // With two records subtracted there is no single set of device values to show, so
                // the window is refused.
                if (recalledRecordNumberOne != 0 &&
                    recalledRecordNumberTwo != 0) {  // Can't display acnet data of both recalled records when subtracting them
                    postWarningMessage("Can't display acnet parameters for Recalled Record A - Recalled Record B!");
                    return;
                }
                DecimalFormat nf1 = new DecimalFormat("0.000000");
                DecimalFormat nf2 = new DecimalFormat("000.000");
                JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();
                JTextArea text = new JTextArea();
                text.setEditable(false);
                text.setText(" Manual Position Plotting Scale Value = +/- " + nf2.format(positionScaling) + " mm \n");
                text.append(" Position Scale Factor = " + nf1.format(positionScaleFactor) + "\n\n");
                // Live values come from currentBPMData, which holds the last cycle stored while
                // canSaveData was on.
                if (currentBPMData != null && !recordRecalled) { // live data is displayed
                    text.append(" Current ACNET Parameters:\n\n");
                    text.append(" D:R3LLAM DRF3 Amplitude = " + nf2.format(currentBPMData.getSavedAcnetDevices(0)) +
                                " Bits \n");
                    text.append(" D:R3HLFB DRF3 Fanback Voltage = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(1)) + " Volts \n");
                    text.append(" D:R3LLFR DRF3 Frequency = " + nf2.format(currentBPMData.getSavedAcnetDevices(2)) +
                                " Hz \n");
                    text.append(" D:IBEAM ( 1mA = 10^10 Pbars ) = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(3)) + " mA \n");
                    text.append(" D:IB Debuncher Dipole Bus = " + nf2.format(currentBPMData.getSavedAcnetDevices(4)) +
                                " Amps \n");
                    text.append(" D:BFIELD Debuncher Magnetic Field = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(5)) + " Gauss \n");
                    text.append(" D:724TOR IQ724 Toroid = " + nf2.format(currentBPMData.getSavedAcnetDevices(6)) +
                                " E9 \n");
                    text.append(" D:BEAM3 Triggered Debuncher Beam = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(7)) + " E12 \n");
                    text.append(" D:BEAM4 Triggered Debuncher Beam = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(8)) + " E12 \n");
                    text.append(" D:BEAM5 Triggered Debuncher Beam = " +
                                nf2.format(currentBPMData.getSavedAcnetDevices(9)) + " E12 \n");
                    // Get the Position Scale Factor
                    text.append(" Position Scale Factor = " + currentBPMData.getPositionScaleFactor());
                }
                // A recalled record prints recalledAcnetDevicesData, which only Display Recalled
                // Record sets; recalledRecordData supplies the title and time.
                if (recordRecalled) {
                    text.append(" Recalled Record Number: " + recalledRecordNumberOne + "\n");
                    text.append(" Recalled Record Title: " + recalledRecordData.getRecordTitle() + "\n");
                    text.append(" Recalled Record Date & Time: " + recalledRecordData.getRecordDateTime() + "\n\n");
                    text.append(" ACNET parameters for recalled record: " + recalledRecordNumberOne + "\n\n");

                    text.append(" D:R3LLAM DRF3 Amplitude = " + nf2.format(recalledAcnetDevicesData[0]) + " Bits \n");
                    text.append(" D:R3HLFB DRF3 Fanback Voltage = " + nf2.format(
                            recalledAcnetDevicesData[1]) +
                                " Volts \n");
                    text.append(" D:R3LLFR DRF3 Frequency = " + nf2.format(recalledAcnetDevicesData[2]) + " Hz \n");
                    text.append(" D:IBEAM (  1mA = 10^10 Pbars  ) = " + nf2.format(recalledAcnetDevicesData[3]) +
                                " mA \n");
                    text.append(" D:IB Debuncher Dipole Bus = " + nf2.format(recalledAcnetDevicesData[4]) + " Amps \n");
                    text.append(" D:BFIELD Debuncher Magnetic Field = " + nf2.format(
                            recalledAcnetDevicesData[5]) +
                                " Gauss \n");
                    text.append(" D:724TOR IQ724 Toroid = " + nf2.format(recalledAcnetDevicesData[6]) +
                                " E9 \n");
                    text.append(" D:BEAM3 Triggered Debuncher Beam = " +
                                nf2.format(recalledAcnetDevicesData[7]) + " E12 \n");
                    text.append(" D:BEAM4 Triggered Debuncher Beam = " +
                                nf2.format(recalledAcnetDevicesData[8]) + " E12 \n");
                    text.append(" D:BEAM5 Triggered Debuncher Beam = " +
                                nf2.format(recalledAcnetDevicesData[9]) + " E12 \n");
                    text.append(" Position Scale Factor = " + recalledRecordData.getPositionScaleFactor());
                }
                programParametersTextFrame.getContentPane().setLayout(new GridLayout(1, 1));
                programParametersTextFrame.setSize(500, 400);
                programParametersTextFrame.setTitle("PBAR Debuncher Beam Position Acnet Parameters");
                programParametersTextFrame.getContentPane().add(text);
                programParametersTextFrame.setVisible(true);
                PbarDebuncher53MhzBPM.this.pack();
            }
        };

        AbstractAction NoQuadPositionDisplayAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " No Quad Position Display");
                publishMessage("Time: " + timeStamper() + " No Quad Position Display");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " No Quad Position Display");
                }
                // Each quad mode action sets all four flags, then reloadData rebuilds the rows and
                // redraws.
                noQuadDisplay = true;
                quadDiffPositionDisplayOnly = false;
                quadAdjustedDiffPositionDisplayOnly = false;
                quadDiffAndAdjustedPositionDisplay = false;
                reloadData();
            }
        };

        AbstractAction QuadDiffPositionDisplayAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Quad Diff Position Display");
                publishMessage("Time: " + timeStamper() + " Quad Diff Position Display");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Quad Diff Position Display");
                }
                // Difference-only mode needs 2 rows, which reloadData allocates in difference
                // mode.
                noQuadDisplay = false;
                quadDiffPositionDisplayOnly = true;
                quadAdjustedDiffPositionDisplayOnly = false;
                quadDiffAndAdjustedPositionDisplay = false;
                reloadData();
            }
        };

        AbstractAction QuadAdjustedDiffPositionDisplayAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
                publishMessage("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
                }
                // Adjusted mode also uses 2 rows: row 0 data and row 1 adjusted values.
                noQuadDisplay = false;
                quadDiffPositionDisplayOnly = false;
                quadAdjustedDiffPositionDisplayOnly = true;
                quadDiffAndAdjustedPositionDisplay = false;
                reloadData();
            }
        };

        AbstractAction BothDiffAndAdjustedQuadPositionDisplayAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                displaySomeStatus("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
                publishMessage("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
                if (classBugs) {
                    System.out.println("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
                }
                // The combined mode uses 3 rows, row 1 for differences and row 2 for adjusted
                // values.
                noQuadDisplay = false;
                quadDiffPositionDisplayOnly = false;
                quadAdjustedDiffPositionDisplayOnly = false;
                quadDiffAndAdjustedPositionDisplay = true;
                reloadData();
            }
        };

        // Each action is stored under its string key; PositionScaleFactorAction is put twice under
        // the same key with the same action.
        ActionMap am = getActionMap();
        am.put("SaveAction", SaveAction);
        am.put("RunAction", RunAction);
        am.put("StopAction", StopAction);
        am.put("PositionScaleFactorAction", PositionScaleFactorAction);
        am.put("AutoScalingAction", AutoScalingAction);
        am.put("ManualScalingAction", ManualScalingAction);
        am.put("UpdateLiveDataAction", UpdateLiveDataAction);
        am.put("UpdateLiveDataMinusRecalledRecord", UpdateLiveDataMinusRecalledRecord);
        am.put("MailBPMDataAction", MailBPMDataAction);
        am.put("DisplayRecalledRecord", DisplayRecalledRecord);
        am.put("DisplayRecord_A_Minus_Record_B", DisplayRecord_A_Minus_Record_B);
        am.put("PositionScaleFactorAction", PositionScaleFactorAction);
        am.put("Tor724ThresholdValueAction", Tor724ThresholdValueAction);
        am.put("ProgramParametersAction", ProgramParametersAction);
        am.put("AcnetParametersAction", AcnetParametersAction);
        am.put("NoQuadPositionDisplayAction", NoQuadPositionDisplayAction);
        am.put("QuadDiffPositionDisplayAction", QuadDiffPositionDisplayAction);
        am.put("QuadAdjustedDiffPositionDisplayAction", QuadAdjustedDiffPositionDisplayAction);
        am.put("BothDiffAndAdjustedQuadPositionDisplayAction", BothDiffAndAdjustedQuadPositionDisplayAction);
    }


    /**
     * The factor set from the menu and applied to positions in sortBPMData.
     */
    public static double getPositionScaleFactor() {
        return positionScaleFactor;
    }


    /**
     * Switches debug printing for every method that tests classBugs.
     */
    public static void setClassBugs(boolean onOff) {
        classBugs = onOff;
    }


    public static boolean isClassBugs() {
        return classBugs;
    }


    @Override
    public String toString() {
        // Class name and hex hash code, the same form as Object.toString.
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
}
