package gov.velvetro.controls.applications.pbarDebuncherBPM;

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
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Paint;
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
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Main frame for the debuncher BPM display. DAQ replies arrive through the callback interfaces
 * below. Most state is static, so it is shared by every instance, and the constructor resets part
 * of it.
 */
public final class PbarDebuncherBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback,
		SettingCompleteCallback, SettingCallback
{

	private static final long serialVersionUID = 1L;

	// Datajob variables
	private DaqJob bpmDatajob = null; // main datajob that may be used

	// Other states
	private static boolean oneTime = false; // used for one time panel
											// initializations
											// that are done only when the
											// program starts.

	private static boolean updateDAQ = false; // A true value triggers
												// repeated updating of the
												// BPM displayed data.
	private static boolean running = false; // Indicates the program is
											// running and collecting data.

	private static long updateTime = 2000; // Value to set the time between
											// datajob updates

	private static boolean firstPlot = false; // Used for the first time through
												// the filling of the dataset
												// used to show the beam
												// position data.

	private static boolean displayDifferenceValues = false; // True value
															// indicate that the
															// difference value
															// of the recalled
															// record and the
															// live data is to
															// be displayed.
	private static boolean updateLiveDataMinusRecalledRecord = false; // True
																		// value
																		// indicate
																		// that
																		// the
																		// difference
																		// value
																		// of the
																		// recalled
																		// record
																		// and
																		// the
																		// live
																		// data
																		// should
																		// be
																		// displayed
																		// on
																		// a
																		// continuous
																		// basis.
	private static boolean oneTimeLiveDataMinusRecalledRecord = false; // True
																		// value
																		// indicate
																		// that
																		// the
																		// difference
																		// value
																		// of the
																		// recalled
																		// record
																		// and
																		// the
																		// live
																		// data
																		// should
																		// be
																		// displayed
																		// one
																		// time
																		// only
	private static boolean canSaveData = false; // True value indicates the user
												// has set the ID for a data
												// record so saving a record is
												// possible.
	private static boolean oneTimePosition = false; // True value indicates the
													// display of the current
													// data is of only position
													// values should be
													// displayed only once.
	private static boolean oneTimeIntensityHoriz = false; // True value
															// indicates the
															// display of the
															// current horizontal
															// data is of only
															// intensity values
															// should be
															// displayed only
															// once.
	private static boolean oneTimeIntensityVert = false; // True value
															// indicates the
															// display of the
															// current vertical
															// data is of only
															// intensity values
															// should be
															// displayed only
															// once.
	private static boolean graphTextDisplayed = false; // True value indicates
														// the display of the
														// text describing the
														// position and
														// intensity values at
														// each location in the
														// BPM beam path.
	private static boolean recordRecalled = false; // True indicates the current
													// data to be plotted is
													// data recalled from the
													// database.
	private static boolean autoScaling = true; // True indicates that the data
												// range axis will automatically
												// scale the plots for best
												// display.
	private static boolean manualScaling = false; // True indicates that the
													// data range axis will need
													// to be manually scaled for
													// better display of the
													// plotted data.
	private static boolean plotPosition; // True value indicates the
											// Position plot region is
											// to be shown and updated
											// with new position data
											// read by the BPM's
	private static boolean plotIntensitydBm = false; // True value indicates the
														// Intensity plot region
														// is to be shown and
														// updated with new
														// intensity data read
														// by the BPM's in dBm
														// units.
	private static boolean plotIntensityVolts = false; // True value indicates
														// the Intensity plot
														// region is to be shown
														// and updated with new
														// intensity data read by
														// the BPM's in Volts
														// units.
	private static boolean horizPosAndIntVolts = false; // True value indicates
														// the horizontal
														// position and
														// intensity data in
														// Volts units is to be
														// shown by itself.
	private static boolean vertPosAndIntVolts = false; // True value indicates
														// the vertical position
														// and intensity data in
														// Volts units is to be
														// shown by itself.
	private static boolean horizPosAndIntdBm = false; // True value indicates
														// the horizontal
														// position and
														// intensity data in dBm
														// units is to be shown
														// by itself.
	private static boolean vertPosAndIntdBm = false; // True value indicates
														// the vertical position
														// and intensity data in
														// dBm units is to be
														// shown by itself.
	private static boolean bothPlanes = true; // True value indicates the
												// current data being displayed
												// includes both horizontal and
												// vertical data sets together.
	private static boolean horizPlane = false; // True value indicates the
												// current data being displayed
												// includes only the horizontal
												// data set.
	private static boolean vertPlane = false; // True value indicates the
												// current data being displayed
												// includes only the vertical
												// data set.

	private static boolean positionScaleFactorSet = false; // True value
															// indicates the
															// BPM readings
															// should be scaled.
															// False
															// indicates the raw
															// BPM readings are
															// displayed.
	private static boolean noQuadDisplay = true; // The default.
	private static boolean quadDiffPositionDisplayOnly = false; // Display the
																// difference of
																// the two
																// WRITABLE Quad
																// Positions
	private static boolean quadAdjustedDiffPositionDisplayOnly = false; // Display
																		// the
																		// BPM's
																		// adjusted
																		// value
																		// taking
																		// into
																		// account
																		// the
																		// difference
																		// of
																		// the
																		// two
																		// WRITABLE
																		// Quad
																		// Positions
	private static boolean quadDiffAndAdjustedPositionDisplay = false; // Display
																		// the
																		// difference
																		// of
																		// the
																		// WRITABLE
																		// Quad
																		// Positions
																		// and
																		// the
																		// BPM
																		// adjusted
																		// value
																		// taking
																		// into
																		// account
																		// the
																		// difference
																		// of
																		// the
																		// two
																		// WRITABLE
																		// Quad
																		// Positions

	private static boolean classBugs = false; // Set true if debugging is
												// desired for this class
												// specifically

	private static int allValues = 0; // Used to trigger sorting the data when
										// all values expected are received.
	private static int badAcnetDeviceCount = 0; // Used to alert the user when
												// any of the DAQ Job devices
												// have sent back errors in
												// replies to the DAQ Job data.
	private static int recalledRecordNumberOne = 0; // Database record id number
													// one
	private static int recalledRecordNumberTwo = 0; // Database record id number
													// two

	private String titleExtension;

	// ********** BitSet variables for monitoring incoming reply data
	// ******************* //
	private BitSet bpmReadingsDataReturned = new BitSet(18);
	private BitSet bpmReadingDataReturned = new BitSet(42);
	/**
	 * One bit per settings device, in the order D:BPMGA1, D:BPMFI1, D:BPMTI1, D:BPMPS1 (bits 0 to
	 * 3). setting() uses them to drop repeated replies.
	 */
	private BitSet bpmSettingDataReturned = new BitSet(4);

	// ***************** Series names used for the plotted data
	// ********************** //
	private String[] positionSeriesNames1 = { "BPM Position Values ( mm )" };
	private String[] positionSeriesNames2 = { "BPM Position Values ( mm )", "Quad Stand Position Values ( mm )" };
	private String[] positionSeriesNames3 = { "BPM Position Values ( mm )", "BPM Adjusted For Quad Stand Movement ( mm )" };
	/**
	 * Three names at most, matching the three colours in seriesColors.
	 */
	private String[] positionSeriesNames4 = { "BPM Position Values ( mm )", "Quad Stand Position Values ( mm )",
			"BPM Adjusted For Quad Stand Movement ( mm )" };
	// ******************** Colors used for the series
	// *************************//
	private final Paint[] seriesColors = { Color.red, Color.blue, Color.green };

	private String[] horizontalDevicesToPlot;
	private String[] verticalDevicesToPlot;

	private JFreeChart horizontalBPMDataGraphPosition; // Graph of the
														// horizontal BPM
														// position values
	private JFreeChart verticalBPMDataGraphPosition; // Graph of the vertical
														// BPM position values
	private JFreeChart horizontalBPMDataGraphIntensity; // Graph of the
														// horizontal BPM
														// intensity values
	private JFreeChart verticalBPMDataGraphIntensity; // Graph of the vertical
														// BPM intensity values
	private static ChartPanel horizontalPanelPosition; // Panel holding the
														// horizontal position
														// graph
	private static ChartPanel verticalPanelPosition; // Panel holding the
														// vertical position
														// graph
	private static ChartPanel horizontalPanelIntensity; // Panel holding the
														// horizontal intensity
														// graph
	private static ChartPanel verticalPanelIntensity; // Panel holding the
														// vertical intensity
														// graph
	private JPanel graphPanel;
	private JPanel initPanel;

	// ***************** DataSet Tables
	// *******************************************************//
	private static DefaultCategoryDataset horizontalDataSetPosition;
	private static DefaultCategoryDataset verticalDataSetPosition;
	private static DefaultCategoryDataset horizontalDataSetIntensity;
	private static DefaultCategoryDataset verticalDataSetIntensity;

	// ******************* Axis's
	// ****************************************************//
	private ValueAxis horizRangeAxisPosition;
	private ValueAxis vertRangeAxisPosition;
	private ValueAxis horizRangeAxisIntensity;
	private ValueAxis vertRangeAxisIntensity;
	private CategoryAxis horizDomainAxis;
	private CategoryAxis vertDomainAxis;

	// ****************** JTextArea for
	// Graph*********************************************//
	private JTextArea graphTextData;

	// *********************************************************************************//
	private StringBuffer horizontalPositionTitle;
	private StringBuffer horizontalIntensityTitle;
	private StringBuffer verticalPositionTitle;
	private StringBuffer verticalIntensityTitle;

	// ******************** Graph Axis Limits
	// *******************************************************************//
	private static double horizMinAxisValuePosition = 0;
	private static double horizMaxAxisValuePosition = 0;
	private static double vertMinAxisValuePosition = 0;
	private static double vertMaxAxisValuePosition = 0;
	private static double horizMinAxisValueIntensityVolts = 0;
	private static double horizMaxAxisValueIntensityVolts = 0;
	private static double vertMinAxisValueIntensityVolts = 0;
	private static double vertMaxAxisValueIntensityVolts = 0;
	private static double horizMinAxisValueIntensitydBm = 0;
	private static double horizMaxAxisValueIntensitydBm = 0;
	private static double vertMinAxisValueIntensitydBm = 0;
	private static double vertMaxAxisValueIntensitydBm = 0;

	private double positionScaling = (1.0);

	// ************ Arrays for holding the val read from device
	// ********************************//
	private double[] allPositionValues = new double[120]; // Holds all Position
															// values read by
															// the BPM's.
	private double[] allIntensityValuesVolts = new double[120]; // Holds all
																// Intensity
																// values in
																// Volts units
																// read by the
																// BPM's.
	private double[] allIntensityValuesdBm = new double[120]; // Holds all
																// Intensity
																// values in dBm
																// units read by
																// the BPM's.
	private double[][] horizontalPositionValues = new double[1][60]; // Array for
																		// holding
																		// the
																		// horizontal
																		// position
																		// values
																		// displayed
																		// by
																		// itself.
	private double[][] verticalPositionValues = new double[1][60]; // Array for
																	// holding
																	// the
																	// vertical
																	// position
																	// values
																	// displayed
																	// by itself.
	private double[][] horizontalIntensityValuesVolts = new double[1][60]; // Array
																			// for
																			// holding
																			// the
																			// horizontal
																			// intensity
																			// values
																			// in
																			// Volts
																			// units
																			// read
																			// by
																			// the
																			// BPM
																			// displayed
																			// by
																			// itself.
	private double[][] verticalIntensityValuesVolts = new double[1][60]; // Array
																			// for
																			// holding
																			// the
																			// vertical
																			// intensity
																			// values
																			// in
																			// Volts
																			// units
																			// read
																			// by
																			// the
																			// BPM
																			// displayed
																			// by
																			// itself.
	private double[][] horizontalIntensityValuesdBm = new double[1][60]; // Array
																			// for
																			// holding
																			// the
																			// horizontal
																			// intensity
																			// values
																			// in
																			// dBm
																			// units
																			// read
																			// by
																			// the
																			// BPM
																			// displayed
																			// by
																			// itself.
	private double[][] verticalIntensityValuesdBm = new double[1][60]; // Array
																		// for
																		// holding
																		// the
																		// vertical
																		// intensity
																		// values
																		// in
																		// dBm
																		// units
																		// read
																		// by the
																		// BPM
																		// displayed
																		// by
																		// itself.

	private double[] movableQuadData = new double[50]; // Array for holding the
														// movable quads data
														// for the data saving
														// method.
	private static double[] recalledAcnetDevicesData = new double[10]; // Array
																		// for
																		// holding
																		// the
																		// recalled
																		// Acnet
																		// devices
																		// readings.
	private double[] differenceMovableQuadStandValues = new double[50]; // Array
																		// for
																		// holding
																		// the
																		// difference
																		// movable
																		// quads
																		// data
																		// between
																		// record
																		// A
																		// and
																		// Record
																		// B.
	private double[] differenceHorizMovableQuadStandValues = new double[15]; // Array
																				// for
																				// holding
																				// the
																				// difference
																				// horiz
																				// movable
																				// quads
																				// data
																				// between
																				// record
																				// A
																				// and
																				// Record
																				// B.
	private double[] differenceVertMovableQuadStandValues = new double[24]; // Array
																			// for
																			// holding
																			// the
																			// difference
																			// vert
																			// movable
																			// quads
																			// data
																			// between
																			// record
																			// A
																			// and
																			// Record
																			// B.
	private double[] adjustedDiffMovableQuadStandValues = new double[50]; // Array
																			// for
																			// holding
																			// the
																			// adjusted
																			// difference
																			// movable
																			// quads
																			// data
																			// between
																			// record
																			// A
																			// and
																			// Record
																			// B.
	private double[] adjustedDiffHorizMovableQuadStandValues = new double[15]; // Array
																				// for
																				// holding
																				// the
																				// adjusted
																				// difference
																				// horiz
																				// movable
																				// quads
																				// data
																				// between
																				// record
																				// A
																				// and
																				// Record
																				// B.
	private double[] adjustedDiffVertMovableQuadStandValues = new double[24]; // Array
																				// for
																				// holding
																				// the
																				// adjusted
																				// difference
																				// vert
																				// movable
																				// quads
																				// data
																				// between
																				// record
																				// A
																				// and
																				// Record
																				// B.

	// **************************** FFI (DE) Locations of Movable
	// Quads ********************//
	private static int[] horizontalMovableQuadLocations = { 1, 2, 5, 8, 11, 24, 28, 31, 35, 41, 44, 48, 51, 56, 57 };

	/**
	 * 24 entries, the same count as verticalMovableQuadsInTheDataBaseTable and the vertical
	 * difference arrays. All values are below 60, the length of each per-plane row.
	 */
	private static int[] verticalMovableQuadLocations = { 3, 9, 10, 13, 15, 18, 19, 21, 22, 25, 29, 30, 33, 35, 36, 41,
			42, 45, 49, 50, 53, 54, 58, 59 };

	// *************************** DAQ DataBase Locations of Movable Quads for
	// use with matrix plots ***********//
	private static int[] horizontalMovableQuadsInTheDataBaseTable = { 0, 1, 3, 4, 6, 13, 15, 17, 20, 22, 25, 27, 29, 32, 33 };

	/**
	 * Keep this table the same length as verticalMovableQuadLocations, 24 entries.
	 */
	private static int[] verticalMovableQuadsInTheDataBaseTable = { 2, 5, 5, 7, 8, 9, 10, 11, 12, 14, 16, 16, 18, 19, 21,
			23, 24, 26, 28, 28, 30, 31, 34, 35 };

	/**
	 * setting() writes slots 6 to 9 of this array from the four settings devices.
	 */
	private double[] savedAcnetDevicesData = new double[10]; // Array for holding
																// the saved Acnet
																// devices
																// readings.

	private HashMap<String, double[]> bpmDataArrays;

	// Arrays for difference and differenceScaled values
	double[] differenceBPMPositionValuesRecAMinusB = new double[120]; // Array
																		// for
																		// holding
																		// the
																		// live
																		// data
																		// minus
																		// the
																		// recalled
																		// record.
	double[] differenceBPMIntensitiesValuesVoltsRecAMinusB = new double[120]; // Array
																				// for
																				// holding
																				// the
																				// live
																				// data
																				// minus
																				// the
																				// recalled
																				// record.
	double[] differenceBPMIntensitiesValuesdBmRecAMinusB = new double[120]; // Array
																			// for
																			// holding
																			// the
																			// live
																			// data
																			// minus
																			// the
																			// recalled
																			// record.

	// ******************* General vars used by this programs methods
	// ******************* //
	private PbarDebuncherBPMData currentBPMData = null;
	private PbarDebuncherBPMData recalledRecordData = null;

	// Acnet device names to be used for the BPM DAQJobs.

	private String[] acnetBPMDevices; // subset that needs names to use for the
										// daqJob's
	private String[] acnetMovableQuadDevices;
	private String[] savedAcnetDevices; // used to gather the settings devices
										// for the data table and file storage

	private static double positionScaleFactor = .274;

	/**
	 * Set in main to the one frame the program creates there.
	 */
	private static PbarDebuncherBPM pbarDebuncherBPM;

	private static int recordSelectedFromMenu = -1;

	// Static elements needed throughout
	private static JTable dataBaseRecordsTitlesTable;
	private static JDialog dataBaseRecordsDialogFrame;
	/**
	 * The logger is named after the package, so handlers and levels set for that package apply
	 * here.
	 */
	private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.pbarDebuncherBPM");
	private static ControlsWidget statusbar;
	private static ControlsWidget progressbar;
	private static ControlsWidget menubar;
	private static ControlsWidget toolbar;

	private URL sourcePictureURL = null;

	public static int initializationResults = 0; // Informs if this program ready
													// to run or not?

	/**
	 * Main method to start the program.
	 * 
	 * @param args the command line arguments for this program.
	 */
	public static void main(final String[] args) {
		// The look and feel is set before any Swing component exists, so the frame picks it up. If
		// it fails, the default stays and start-up continues.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (final Exception e) {
			e.printStackTrace();
		}
		ApplicationManager.init(args);
		// The constructor already shows the frame, so these menus are disabled only after the
		// window is visible.
		pbarDebuncherBPM = new PbarDebuncherBPM();
		// Disables these menus initially until the user makes a choice to turn on
		// only those menus needed.
		final JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar(); // get ref. to
																	// app menu
		JMenu menu = menuBar.getMenu(3);
		// Indexes count menus from zero in menu-bar order, so adding or moving a menu changes
		// which ones start disabled. An index past the end gives null, and setEnabled then throws
		// NullPointerException.
		menu.setEnabled(false);
		menu = menuBar.getMenu(4);
		menu.setEnabled(false);
		menu = menuBar.getMenu(7);
		menu.setEnabled(false);
		menu = menuBar.getMenu(10);
		menu.setEnabled(false);

		// Place the frame at the center of the screen
		pbarDebuncherBPM.setLocationRelativeTo(null);
	}

	// Default constructor
	public PbarDebuncherBPM() {
		// Gets access to the application statusbar
		statusbar = getWidget("Status");
		// Gets access to the menubar
		menubar = getWidget("MenuBar");
		// Gets access to the jprogress
		progressbar = getWidget("Progress");
		// Gets access to the toolbar
		toolbar = getWidget("ToolBar");

		// Enable the Progressbar
		progressbar.setEnabled(true);
		progressbar.setVisible(true);

		logger.log(Level.INFO, "PbarDebuncherBPM class is being created");
		// These flags are static, so building another instance resets the state it shares with the
		// first.
		oneTime = true;
		plotPosition = true; // default is to always show the position data
		bothPlanes = true; // default is to always show the two position data
		// lists

		horizontalDevicesToPlot = PbarDebuncherBPMNames.getHorizontalBPMs();

		verticalDevicesToPlot = PbarDebuncherBPMNames.getVerticalBPMs();
		acnetBPMDevices = PbarDebuncherBPMNames.getdebuncherBPMDAQJobAcnetNames();
		// An initial capacity of 18 rounds up to 32 buckets with a resize threshold of 24, so 18
		// entries fit without rehashing.
		bpmDataArrays = new HashMap<String, double[]>(18);

		final StringBuffer message = new StringBuffer(
				"    PBAR Debuncher Beam Position Program ");

		final JTextArea initText = new JTextArea(message.toString());
		initText.setEditable(false);
		final Font messageFont = new Font("Monospaced", Font.ITALIC, 30);
		initText.setFont(messageFont);
		initText.setBackground(Color.LIGHT_GRAY);
		initText.setForeground(Color.BLACK);
		initText.setBorder(BorderFactory.createLoweredBevelBorder());

		// Set up to have program name above the picture
		initPanel = new JPanel();
		initPanel.setLayout(new BorderLayout());
		initPanel.setPreferredSize(new Dimension(800, 600));

		initPanel.setBackground(Color.LIGHT_GRAY);

		// Initialize ring picture to show PBAR and create a JLabel for it
		try {
			// A malformed URL is only printed; sourcePictureURL then stays null.
			sourcePictureURL = new URL(
					"http://images.example/controls/java/applicationhelp/pbar/PbarDebuncherBPM/Images/PbarDebuncherProgramSourcePicture.jpg");
		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Toolkit loads the image in the background, and getScaledInstance is also lazy, so the
		// label fills in once the data arrives.
		final Image pbarImage = Toolkit.getDefaultToolkit().getImage(
				sourcePictureURL);

		// 800 by 600 matches the preferred size of initPanel, so the picture fills the area below
		// the title.
		final Image scaledPbarImage = pbarImage.getScaledInstance(800, 600,
				Image.SCALE_SMOOTH);
		final Icon pbarRingPicture = new ImageIcon(scaledPbarImage);

		final JLabel iconLabel = new JLabel(pbarRingPicture);
		iconLabel.setBorder(BorderFactory.createLoweredBevelBorder());

		initPanel.add(initText, BorderLayout.NORTH);
		initPanel.add(iconLabel, BorderLayout.CENTER);

		getContentPane().add(initPanel);

		// Pack the frame
		pack();

		// Center it on the screen
		setLocationRelativeTo(null);
		setVisible(true);

		// set up menu actions
		setupMenuActions();

		// Message that report program initial start up time
		displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper()
				+ " Program initialization ");
		publishMessage("Time: " + PbarDebuncherBPM.timeStamper()
				+ " Program initialization complete");
		if (classBugs == true) {
			System.out.println("Time: " + PbarDebuncherBPM.timeStamper()
					+ "Program initialization complete");
		}
		// The dialog is modal and this call blocks until the user closes it. The constructor
		// returns only after that, so main's menu disabling also waits for the greeting to be
		// dismissed.
		JOptionPane
				.showMessageDialog(
						null,
						"This program is no longer used to collect beam data.  Use the 53 Mhz version instead.\nThis program version is for database archive viewing only.",
						" GREETINGS! ", JOptionPane.INFORMATION_MESSAGE);

	} // end of PBAR Debuncher BPM Constructor

	// ***********************************************************************************************************************************************************************//
	/** Component initialization dev. Initialize the Application. */
	@Override
	protected void jbInit() throws Exception {
		// A one-by-one grid gives the single component added to the content pane the whole area.
		getContentPane().setLayout(new GridLayout(1, 1));
	}

	/** Creates and initializes the datajobs that get the bpm information */
	public void initBPMDataJob() {
		// Message displays start time
		displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper()
				+ " initBPMDataJob()");
		publishMessage("Time: " + PbarDebuncherBPM.timeStamper()
				+ " initBPMDataJob()");
		if (classBugs == true) {
			System.out.println("Time: " + PbarDebuncherBPM.timeStamper()
					+ " initBPMDataJob()");
		}

		// create deviceList
		final DaqUser user = (DaqUser) ApplicationManager.getDaqUser();

		final AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		// One device per name, added in the order of acnetBPMDevices.
		for (int i = 0; i < acnetBPMDevices.length; i++) {
			item.addDevice(new AcceleratorDevice(acnetBPMDevices[i]));
		}

		final DataSource from = new AcceleratorSource();
		// Replies are delivered back to this object's reading and setting callbacks.
		final DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		final DaqJobControl control = new DaqJobControl();

		// Repeating job for continuous updates, otherwise a single immediate read
		if ((updateDAQ == true) && (oneTimeLiveDataMinusRecalledRecord == false)) {
			if ((updateDAQ == false) && (updateLiveDataMinusRecalledRecord == false)) {
				return;
			}
			final DeltaTimeEvent event = new DeltaTimeEvent(updateTime);
			// This method only builds the job and stores it in bpmDatajob; it is not started here.
			bpmDatajob = new DaqJob(from, to, item, event, user, control);
		}

		else {

			final OnceImmediateEvent event = new OnceImmediateEvent();
			// Replaces any job previously held in bpmDatajob with a one-shot read.
			bpmDatajob = new DaqJob(from, to, item, event, user, control);
		}
	}

	/**
	 * Method to handle setting event data from the accelerator.
	 */
	@Override
	public void setting(final WhatDaq device, final int element, final int error,
			final Date timestamp, final CollectionContext context,
			final double setting) {

		final String name = device.getDeviceName();

		// if there is no error.
		if (error == 0) {

			if (classBugs == true) {
				System.out.println("Time: " + PbarDebuncherBPM.timeStamper()
						+ " Device Name: " + name + " Value = " + setting);
			}
			/*
			 * ******************* Collection of GA BPM '1', FI BPM '1', TI BPM
			 * '1', PS BPM '1' values ***************
			 */

			// Collecting BPMGA1 settings values
			if (name.compareTo("D:BPMGA1") == 0) {
				// Only the first good reply per device is counted. A repeat returns at once, so
				// allValues is not raised twice for one device. The bit stays set until something
				// clears bpmSettingDataReturned.
				if (bpmSettingDataReturned.get(0)) {
					return;
				}
				// Settings land in slots 6 to 9 of savedAcnetDevicesData: GA1 in 6, FI1 in 7, TI1
				// in 8 and PS1 in 9.
				savedAcnetDevicesData[6] = setting;
				bpmSettingDataReturned.set(0);
				allValues++;
			}
			// Collecting BPMFI1 settings values
			if (name.compareTo("D:BPMFI1") == 0) {
				if (bpmSettingDataReturned.get(1)) {
					return;
				}
				savedAcnetDevicesData[7] = setting;
				bpmSettingDataReturned.set(1);
				allValues++;
			}
			// Collecting BPMTI1 settings values
			if (name.compareTo("D:BPMTI1") == 0) {
				if (bpmSettingDataReturned.get(2)) {
					return;
				}
				savedAcnetDevicesData[8] = setting;
				bpmSettingDataReturned.set(2);
				allValues++;
			}
			// Collecting BPMPS1 settings values
			if (name.compareTo("D:BPMPS1") == 0) {
				if (bpmSettingDataReturned.get(3)) {
					return;
				}
				savedAcnetDevicesData[9] = setting;
				bpmSettingDataReturned.set(3);
				allValues++;
			}
		}

		// if there is an error, report it
		if (error != 0) {
			// The count is shared by all devices and is not lowered by good replies here. The
			// first error shows a warning. The 25th shows an error dialog and resets the count to
			// 0, so the 26th warns again. For example, 25 failed replies from any mix of the four
			// devices end a repeating job.
			badAcnetDeviceCount++;
			// Message that reports a value to be saved is bad or missing
			displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper()
					+ " ERROR reading acnet device " + name
					+ " to be saved with Settings Property!");
			publishMessage("Time: " + PbarDebuncherBPM.timeStamper()
					+ " ERROR reading acnet device " + name
					+ " to be saved with Settings Property!");
			if (classBugs == true) {
				System.out.println("Time: " + PbarDebuncherBPM.timeStamper()
						+ " ERROR reading acnet device " + name
						+ " to be saved with Settings Property!");
			}
			// Only the first error in each run of 25 pops up a warning, so a burst of failures
			// gives one popup.
			if (badAcnetDeviceCount == 1) {
				PbarDebuncherBPM.postWarningMessage("ERROR reading acnet device "
						+ name + " to be saved with Settings Property!");
			}
			// Message that reports repeated errors; the DAQ job is stopped
			if (badAcnetDeviceCount == 25) {
				PbarDebuncherBPM.postErrorMessage("ERROR reading acnet device "
						+ name + " to be saved with Settings Property.  Stopping DAQ job!");
			}

			if (badAcnetDeviceCount == 25) {
				badAcnetDeviceCount = 0;
				// Only a repeating job is stopped; with updates off the count still resets but
				// nothing is stopped.
				if (updateDAQ == true) {
					stopBPMJob();
				}
			}
		}

		// Sorting starts only when the shared counter equals exactly 64 at the end of a call. A
		// reply that returns early above, such as a repeated setting, skips this check. Error
		// replies still reach it but never raise the counter.
		if (allValues == (64)) {
			sortBPMData();
		}

	}

}
