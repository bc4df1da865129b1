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

//*******************************************************************************************
/**
All the necessary functions to read the Debuncher 53 Mhz BPM devices and their units are accessed through
this application.

*******************************************************************************************/
public final class PbarDebuncher53MhzBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback {

	// *********** Job and other related variables **********************
	private DaqJob bpmDatajob = null; // Job to read the BPM devices.

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.pbarDebuncher53MhzBPM");

	private static ControlsWidget toolbar; // Control system widgets
	
// Flag Variables **************************************
	private static boolean running = false; // false = data acquisition not running.
	private static boolean firstPlot = false;
	private static boolean displayDifferenceValues = false;
	private static boolean updateLiveDataMinusRecalledRecord = false;
	
	private static boolean canSaveData = false; // To enable saving the data in the database
	private static boolean graphTextDisplayed = false;
	private static boolean recordRecalled = false;
	private static boolean autoScaling = true; // Set to true by default!
	private static boolean manualScaling = false;

	private static boolean positionScaleFactorSet = false;
	
		// The Quad display options...		
	private static boolean noQuadDisplay = true;  // If set, no quad data is displayed.
	private static boolean quadDiffPositionDisplayOnly = false;
	private static boolean quadAdjustedDiffPositionDisplayOnly = false;
	private static boolean quadDiffAndAdjustedPositionDisplay = false;
	
	private static boolean classBugs = false; // True for Debugging
	/**
	 * Only setting() advances this count, by 1 per stored value or 2 for a first D:BEAM4 reading.
	 * Nothing in setting() resets it.
	 */
	private static int allValues = 0;
	// The collected data is sorted once this count reaches 58.

	
	private static int badAcnetDeviceCount = 0;
		// Count of problems reading Acnet BPM devices
	
	private static int recalledRecordNumberOne = 0; // Primally for first plotting of 2 records to be displayed.
	private static int recalledRecordNumberTwo = 0; // Primally for second plotting of 2 records to be displayed.

	// Bitsets and Other Variables **************************************
	private BitSet bpmReadingsDataReturned = new BitSet(12);
	
	private BitSet bpmReadingDataReturned = new BitSet(43);
	
	
	private BitSet bpmSettingDataReturned = new BitSet(3); //  Acnet Device Settings to be SAVED.
	// Bit 0 is set once a setting from device D:BEAM3 has been returned.
	// Bits 1 and 2 are set once a setting from device D:BEAM4 has been returned.

	
	private BitSet quadDataPlotting = new BitSet(4);
	
	// Lines of BPM Names, Bitset Variables and Other Variables *******************
	private String[] horizontalDevicesToPlot; // Array of Names for the horizontal BPMs
	private String[] verticalDevicesToPlot; // Array of names for the vertical BPMs.

	// Plot Scaling Variables **************************************

	private JPanel initPanel;
	private double positionScaling = 1.0;
	/**
	 * 120 slots is the 60 horizontal plus the 60 vertical slots of the split arrays below.
	 */
	private double[] allPositionValues = new double[120];
	private double[] allIntensityValuesVolts = new double[120];
	
	private double[][] horizontalPositionValues = new double[1][60];
	private double[][] verticalPositionValues = new double[1][60];
	
	private double[][] horizontalIntensityValues = new double[1][60];
	private double[][] verticalIntensityValues = new double[1][60];
	
	private double[] movableQuadData = new double[50];
	private static double[] recalledAcnetDevicesData = new double[10]; // 10 ACNET lines' setting data to be RECALLED
	private double[] differenceMovableQuadStandValues = new double[50];
	
	 private double differenceHorizMovableQuadStandValues[] = new double[15];
	 private double differenceVertMovableQuadStandValues[] = new double[24];
	 private double adjustedDiffHorizMovableQuadStandValues[] = new double[15];
	 private double adjustedDiffVertMovableQuadStandValues[] = new double[24];
	
	 /**
	  * Every location is below 60, so each one indexes a slot of the 60-wide horizontal and
	  * vertical value arrays.
	  */
	 private static int horizontalMovableQuadLocations[] = { 1, 2, 5, 8, 11, 24, 28, 31, 35, 41, 44, 48, 51, 56, 57};

	private static int verticalMovableQuadLocations[] = {3, 9, 10, 13, 15, 18, 19, 21, 22, 25, 29, 30, 33, 35, 36, 41, 42, 45, 49, 50, 53, 54, 58, 59};
	
	 /**
	  * Parallel to horizontalMovableQuadLocations: both hold 15 entries, the same length as the
	  * horizontal difference arrays above. Change them together.
	  */
	 private static int horizontalMovableQuadsInTheDataBaseTable[] =       {  0, 1,  3,  4,  6, 13, 15, 17, 20, 22, 25, 27, 29, 32, 33};
	 /**
	  * Parallel to verticalMovableQuadLocations: both hold 24 entries, matching the vertical
	  * difference arrays. Some values repeat, so two locations can share one entry.
	  */
	 private static int verticalMovableQuadsInTheDataBaseTable[] =       {  2, 5, 5, 7,  8,  9, 10, 11, 12, 14, 16, 16, 18, 19, 21, 23, 24, 26, 28, 28, 30, 31, 34, 35};
	
	private double[] savedAcnetDevicesData = new double[10]; // 10 ACNET lines of setting data to be SAVED
	private HashMap<String, double[]> bpmDataArrays;
	
	double differenceBPMPositionValuesRecAMinusB[] = new double[120]; // RecA - RecB => Rec1 - Rec2
	double differenceBPMIntensitiesValuesVoltsRecAMinusB[] = new double[120]; // Not parsed into horizontal and vertical parts
	double differenceBPMIntensitiesValuesdBmRecAMinusB[] = new double[120];  // Not parsed into horizontal and vertical parts
	
	
	private PbarDebuncherBPMData currentBPMData = null;
	private PbarDebuncherBPMData recalledRecordData = null;
	
	private String[] acnetBPMDevices;

	// Scaling and Dialogs Variables **************************************	
	private static double positionScaleFactor = 1.0;
	private static double tor724ThresholdValue = 1.0;
	private static PbarDebuncher53MhzBPM pbarDebuncher53MhzBPM;
	private static int recordSelectedFromMenu = -1;  // -1 means no record was selected...
	private static JTable dataBaseRecordsTitlesTable;
	
	private static JDialog dataBaseRecordsDialogFrame;
	private static ControlsWidget statusbar; // Program status bar
	private static ControlsWidget progressbar; // bar graphic display of the data values

	private URL sourcePictureURL = null; // The URL of the source picture for the Debuncher
	public static int initializationResults = 0; // 0 = not initialized, +1 = success and -1 = failure

	private PbarDebuncher53MhzBPMHorizontalPlot pbarDebuncher53MhzBPMHorizontalPlot = null;
	private PbarDebuncher53MhzBPMVerticalPlot pbarDebuncher53MhzBPMVerticalPlot = null;

	private JSimpleControlsFrame plotFrame = null;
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
			// If the cross-platform look and feel fails, the default stays and startup continues.
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		JFrame.setDefaultLookAndFeelDecorated(true);

		ApplicationManager.init(args);
		pbarDebuncher53MhzBPM = new PbarDebuncher53MhzBPM();
		

		// Runs only after the static instance is assigned and the greeting dialog is closed.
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
		// These widgets go into static fields, so a second instance of this frame would replace
		// the first one's.
		statusbar = getWidget("Status"); // Following creates the status and
		progressbar = getWidget("Progress"); // progress bars on the main display
											// window
		toolbar = getWidget("ToolBar");

		progressbar.setEnabled(true);
		progressbar.setVisible(true);

		logger.log(Level.INFO, "PbarDebuncherBPM class is being created");

		horizontalDevicesToPlot = PbarDebuncher53MhzBPMNames.getHorizontalBPMs();
		verticalDevicesToPlot = PbarDebuncher53MhzBPMNames.getVerticalBPMs();
		
		
		acnetBPMDevices = PbarDebuncher53MhzBPMNames.getdebuncher53MhzBPMDAQJobAcnetNames();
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
		initPanel.setPreferredSize(new Dimension(800, 600));
		initPanel.setBackground(Color.LIGHT_GRAY);

		try {
			sourcePictureURL = new URL(
					"http://images.example/controls/java/applicationhelp/pbar/PbarDebuncherBPM/Images/PbarDebuncherProgramSourcePicture.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Image pbarImage = Toolkit.getDefaultToolkit().getImage(sourcePictureURL);
		// Scaled to 800x600 to match the preferred size of initPanel.
		Image scaledPbarImage = pbarImage.getScaledInstance(800, 600, Image.SCALE_SMOOTH);

		Icon pbarRingPicture = new ImageIcon(scaledPbarImage);

		JLabel iconLabel = new JLabel(pbarRingPicture);
		iconLabel.setBorder(BorderFactory.createLoweredBevelBorder());

		initPanel.add(initText, BorderLayout.NORTH);
		initPanel.add(iconLabel, BorderLayout.CENTER);

		getContentPane().add(initPanel);
		// pack() runs before setVisible so the frame opens at the panel's preferred size.
		pack();
		setVisible(true);

		// ********** End of stuff that displays a boarder around the screen display

		
		displaySomeStatus("Time: " + timeStamper() + " Program initialization ");
		publishMessage("Time: " + timeStamper() + " Program initialization complete");
		if (classBugs) {
			System.out.println("Time: " + timeStamper() + "Program initialization complete");
		}
		setupMenuActions();

		
		// ********************************************************************************
		// ************** This section creates plot frames and their properties ***********
        // to be displayed when the correct associated display menu button option is selected

		plotFrame = new JSimpleControlsFrame();
		plotFrame.setTitle("Debuncher 53 Mhz BPM Graphical Data");
		plotFrame.setLayout(new GridLayout(2, 1));
		plotFrame.setVisible(false); // Do not display it now.
		
		// This dialog is modal, so the constructor, and with it main(), does not continue until it
		// is closed.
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
		// A 1x1 grid gives the single panel added to the content pane the whole area.
		this.getContentPane().setLayout(new GridLayout(1, 1));
	}


	//*******************************************************************************************
	/**
	 * 	 
	 * DAQ Job for gathering all BPM devices
	 */

	public void initBPMDataJob() {

		// The job is only built here and kept in bpmDatajob; it is not started.
		DaqUser user = (DaqUser) ApplicationManager.getDaqUser();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		// One device per name, in array order. An empty name array yields a job with no devices.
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
		// Stores the settings of D:BEAM3 and D:BEAM4 once each into savedAcnetDevicesData and
		// counts each stored value in allValues. Failed readings are counted, and the DAQ job is
		// stopped on the 25th failure. The collected data is sorted on the call where allValues
		// reaches 58.
		String name = device.getDeviceName();
		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " Device Name: " + name + " Value = " + value);
		}

		if (error == 0) { // Status OK.

			// compareTo returning 0 means an exact, case-sensitive name match.
			if (name.compareTo("D:BEAM3") == 0) {
				if (bpmSettingDataReturned.get(0)) {
					// Returning here also skips the 58-count check at the end, so a repeated
					// reading never triggers sorting.
					return; // Already have this value
				} else { // Save the data
					savedAcnetDevicesData[7] = value;
					bpmSettingDataReturned.set(0);
					allValues++;
				}
			}

			// A first D:BEAM4 reading passes both D:BEAM4 blocks, so the same value goes into
			// slots 8 and 9, bits 1 and 2 are set, and allValues grows by 2. A later D:BEAM4
			// reading returns at this first block.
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

		// A failed reading does not advance allValues, so every failure leaves the count short of
		// 58.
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

			// The warning dialog appears only for the first failure of a run of 25.
			if (badAcnetDeviceCount == 1) {
				postWarningMessage("ERROR reading acnet device " + name + " to be saved with Settings Property!");
			}

			if (badAcnetDeviceCount == 25) {
				postErrorMessage("ERROR reading acnet device " + name
						+ " to be saved with Settings Property.  Stopping DAQ job!");
				// Resetting before stopping means that after a restart the next failure counts as
				// 1 again and raises the warning once more.
				badAcnetDeviceCount = 0;
				stopBPMJob();
			}
		}

		// Exact equality: sorting runs only on the call where the count lands on 58, not on a
		// later call past it.
		if (allValues == 58) { // All data has been read in
			sortBPMData();			
		}
	}
	// ********************************************************
}
