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
import java.text.DecimalFormat;
import gov.velvetro.controls.tools.email.MailMessage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import javax.swing.JFileChooser;
import java.util.List;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.title.TextTitle;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;
import javax.swing.JRadioButtonMenuItem;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import java.awt.GradientPaint;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;

/**
 * Frame that gathers one pass of Debuncher BPM and quad data from ACNET callbacks. Single values
 * arrive through reading(), arrays through readings(), and both feed the same allValues counter
 * that triggers sortBPMData().
 */
/**
 * Pbar Debuncher BPM application frame.
 */
@SuppressWarnings("deprecation")
/**
 * Swing frame that also takes reading, array reading and setting callbacks. This method turns the
 * latest stored values into a fixed-width text table.
 */
/**
 *
 *  Class PbarDebuncherBPM - Pbar p debuncher beam position monitors
 *
 */
/**
 * Frame that plots horizontal and vertical BPM position and intensity bar charts. It receives
 * readings, array readings and setting results through the callbacks it implements. The flags,
 * panels, datasets and axis limits are static, so every instance shares them. The charts, axes and
 * value arrays belong to each instance.
 */
/**
* <P>
* This class gets data from the BPMS in the Fermilab Debuncher.
* The data, when collected, is displayed graphically using the jFreechart graphing classes. <BR>
* The data is comprised of x, y, and TMIT values.  The x, y, fand TMIT values are described below. <BR>
* The information displayed includes the positional data x and y of the BPMS as well as
* the beam intensities of the BPMS.  The calculated positional data of the BPMS,
* both horizontal (x) and vertical (y) may be used in the mathematical BPM Track following calculations.
* The calculated intensity of the BPMS has different values for horizontal (x) and vertical (y) data aquisition.
* The data readings from the BPMS taken during acquisition need correction to account
* for any variations in beam intensity ( TMIT Values ) at each BPM for all BPMS. <BR>
*<BR>
*/
/**
 * Frame for the Pbar Debuncher BPM display. Its mode flags are static, so all instances share one
 * mode, and the menu methods always work on the frame held in pbarDebuncherBPM.
 */
/**
 * Frame whose actions switch between one-time live data, periodically updated live data, a
 * recalled database record, and differences between live data or records.
 */
// Builds the horizontal and vertical beam position and intensity bar charts from the current
// readings, adds them to the graph panel, and reports status and timing messages as it goes.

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

  // There are 42 elements in this array

    /**
     * Set up an array of doubles for the readings data.
     * This variable contains the movable quad reading values...
     */
    


    /**
     * Set up an array of doubles for the readings data.
     * This variable contains the saved ACNET device reading values...
     */
    

    
    /**
     * 'reading()' method - callback for ACNET quantities with readings properties
     */
	public void reading( WhatDaq device, int element, int status, Date timestamp, CollectionContext userContext, double value )
	{		
		// Get the device name
        String name = device.getDeviceName();
		
 		// Status 0 is a good reading. Any other status skips the device matching and goes to the
 		// error branch below. A good reading whose name matches none of the tests below is neither
 		// stored nor counted.
 		if( status == 0 )
 		{
 			// Debug trace of every good single reading, printed before the name is matched.
 			if( classBugs ) System.out.println( "Time: " + timeStamper() + " Device name: " + name + " value = " + value );

			// Check for matching device...
			if( name.compareTo( "D:MH1Q3" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 0 ) == true ) return;
 				
   				// Bits 0-35 of bpmReadingDataReturned line up one to one with slots 0-35 of
   				// movableQuadData. Keep both indexes the same when adding or moving a device.
   				movableQuadData[ 0 ] = value;
  				bpmReadingDataReturned.set( 0 ); // This is a Q3 reading
 				// Counted only on the first return of this device, because the bit test above
 				// returns early on a repeat. A repeat therefore adds nothing and also skips the
 				// error branch and the count check at the end.
 				allValues++;	
			}

 			if( name.compareTo( "D:MH1Q5" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 1 ) == true ) return;
 				
   				movableQuadData[ 1 ] = value;
  				bpmReadingDataReturned.set( 1 ); // This is a Q5 reading 				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV1Q8" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 2 ) == true ) return;
 				
   				movableQuadData[ 2 ] = value;
  				bpmReadingDataReturned.set( 2 ); // This is a Q8 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH1Q11" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 3 ) == true ) return;
 				
   				movableQuadData[ 3 ] = value;
  				bpmReadingDataReturned.set( 3 ); // This is a Q11 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH1Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 4 ) == true ) return;
 				
   				movableQuadData[ 4 ] = value;
  				bpmReadingDataReturned.set( 4 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV2Q0" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 5 ) == true ) return;
 				
   				movableQuadData[ 5 ] = value;
  				bpmReadingDataReturned.set( 5 ); // This is a Q0 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH2Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 6 ) == true ) return;
 				
   				movableQuadData[ 6 ] = value;
  				bpmReadingDataReturned.set( 6 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV2Q14" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 7 ) == true ) return;
 				
   				movableQuadData[ 7 ] = value;
  				bpmReadingDataReturned.set( 7 ); // This is a Q14 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV2Q10" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 8 ) == true ) return;
 				
   				movableQuadData[ 8 ] = value;
  				bpmReadingDataReturned.set( 8 ); // This is a Q10 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MVD2Q4" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 9 ) == true ) return;
 				
   				movableQuadData[ 9 ] = value;
  				bpmReadingDataReturned.set( 9 ); // This is a Q4 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV2Q2" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 10 ) == true ) return;
 				
   				movableQuadData[ 10 ] = value;
  				bpmReadingDataReturned.set( 10 ); // This is a Q2 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MVD3Q4" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 11 ) == true ) return;
 				
   				movableQuadData[ 11 ] = value;
  				bpmReadingDataReturned.set( 11 ); // This is a Q4 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV3Q6" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 12 ) == true ) return;
 				
   				movableQuadData[ 12 ] = value;
  				bpmReadingDataReturned.set( 12 ); // This is a Q6 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH3Q9" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 13 ) == true ) return;
 				
   				movableQuadData[ 13 ] = value;
  				bpmReadingDataReturned.set( 13 ); // This is a Q9 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV3Q12" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 14 ) == true ) return;
 				
   				movableQuadData[ 14 ] = value;
  				bpmReadingDataReturned.set( 14 ); // This is a Q12 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH3Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 15 ) == true ) return;
 				
   				movableQuadData[ 15 ] = value;
  				bpmReadingDataReturned.set( 15 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV4Q0" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 16 ) == true ) return;
 				
   				movableQuadData[ 16 ] = value;
  				bpmReadingDataReturned.set( 16 ); // This is a Q0 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH4Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 17 ) == true ) return;
 				
   				movableQuadData[ 17 ] = value;
  				bpmReadingDataReturned.set( 17 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV4Q14" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 18 ) == true ) return;
 				
   				movableQuadData[ 18 ] = value;
  				bpmReadingDataReturned.set( 18 ); // This is a Q14 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV4Q10" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 19 ) == true ) return;
 				
   				movableQuadData[ 19 ] = value;
  				bpmReadingDataReturned.set( 19 ); // This is a Q10 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH4Q9" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 20 ) == true ) return;
 				
   				movableQuadData[ 20 ] = value;
  				bpmReadingDataReturned.set( 20 ); // This is a Q9 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MVD4Q8" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 21 ) == true ) return;
 				
   				movableQuadData[ 21 ] = value;
  				bpmReadingDataReturned.set( 21 ); // This is a Q8 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH5Q3" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 22 ) == true ) return;
 				
   				movableQuadData[ 22 ] = value;
  				bpmReadingDataReturned.set( 22 ); // This is a Q3 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MV5Q4" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 23 ) == true ) return;
 				
   				movableQuadData[ 23 ] = value;
  				bpmReadingDataReturned.set( 23 ); // This is a Q4 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MV5Q6" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 24 ) == true ) return;
 				
   				movableQuadData[ 24 ] = value;
  				bpmReadingDataReturned.set( 24 ); // This is a Q6 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MH5Q9" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 25 ) == true ) return;
 				
   				movableQuadData[ 25 ] = value;
  				bpmReadingDataReturned.set( 25 ); // This is a Q9 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MV5Q12" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 26 ) == true ) return;
 				
   				movableQuadData[ 26 ] = value;
  				bpmReadingDataReturned.set( 26 ); // This is a Q12 reading
 				allValues++;	
			}

 			if( name.compareTo( "D:MH5Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 27 ) == true ) return;
 				
   				movableQuadData[ 27 ] = value;
  				bpmReadingDataReturned.set( 27 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV6Q0" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 28 ) == true ) return;
 				
   				movableQuadData[ 28 ] = value;
  				bpmReadingDataReturned.set( 28 ); // This is a Q0 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH6Q17" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 29 ) == true ) return;
 				
   				movableQuadData[ 29 ] = value;
  				bpmReadingDataReturned.set( 29 ); // This is a Q17 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV6Q14" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 30 ) == true ) return;
 				
   				movableQuadData[ 30 ] = value;
  				bpmReadingDataReturned.set( 30 ); // This is a Q14 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MS6Q12" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 31 ) == true ) return;
 				
   				movableQuadData[ 31 ] = value;
  				bpmReadingDataReturned.set( 31 ); // This is a Q12 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MH6Q7" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 32 ) == true ) return;
 				
   				movableQuadData[ 32 ] = value;
  				bpmReadingDataReturned.set( 32 ); // This is a Q7 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MHD6Q5" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 33 ) == true ) return;
 				
   				movableQuadData[ 33 ] = value;
  				bpmReadingDataReturned.set( 33 ); // This is a Q5 reading				
 				allValues++;	
			}
 			
 			if( name.compareTo( "D:MVD6Q4" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 34 ) == true ) return;
 				
   				movableQuadData[ 34 ] = value;
  				bpmReadingDataReturned.set( 34 ); // This is a Q4 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:MV6Q2" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 35 ) == true ) return;
 				
   				movableQuadData[ 35 ] = value;
  				bpmReadingDataReturned.set( 35 ); // This is a Q2 reading				
 				allValues++;	
			}

 			if( name.compareTo( "D:R3LLAM" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 36 ) == true ) return;
 				 				 				
 				// The saved ACNET devices use bits 36-41 and slots 0-5 of savedAcnetDevicesData,
 				// an offset of 36. For example, D:IBEAM sets bit 39 and fills slot 3.
 				savedAcnetDevicesData[ 0 ] = value;
  				bpmReadingDataReturned.set( 36 );
 				allValues++;	
			}	
 			
 			if( name.compareTo( "D:R3HLFB" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 37 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 1 ] = value;
  				bpmReadingDataReturned.set( 37 );
 				allValues++;	
			}

 			if( name.compareTo( "D:R3LLFR" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 38 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 2 ] = value;
  				bpmReadingDataReturned.set( 38 );
 				allValues++;	
			}

 			if( name.compareTo( "D:IBEAM" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 39 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 3 ] = value;
  				bpmReadingDataReturned.set( 39 );
 				allValues++;	
			}
 			
 			if( name.compareTo( "D:IB" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 40 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 4 ] = value;
  				bpmReadingDataReturned.set( 40 );
 				allValues++;	
			}

 			if( name.compareTo( "D:BFIELD" ) == 0 )
 			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingDataReturned.get( 41 ) == true ) return;
 				 				
 				savedAcnetDevicesData[ 5 ] = value;
  				bpmReadingDataReturned.set( 41 );
 				allValues++;	
			}

		} // status = 0 if statement
 		
  		// A bad status is counted whatever the device name, so a device this class never stores
  		// can still push the count to 25.
  		if( status != 0 )
 		{
  			// Counter, increment and display an error message...
  			badAcnetDeviceCount++;

  			// The same text goes to the status display and to publishMessage on every failure.
  			// Only the first and the 25th failures also post a warning or an error.
  			displaySomeStatus( "Time: " + timeStamper() + " ERROR reading acnet device: " + name + " with reading property!" );
			publishMessage( "Time: " + timeStamper() + " ERROR reading acnet device: " + name + " with reading property!" );

			if( classBugs ) System.out.println( "Time: " + timeStamper() + " ERROR reading acnet device: " + name + " with reading property!" );
			
			// After the first bad status return post a warning...
  			if( badAcnetDeviceCount == 1 )
  			{
  				// Give warning status...
  				postWarningMessage( "ERROR reading acnet device: " + name + " with reading property!" );
			}

  			// After 25 bad status returns post an error and reset the counter...
  			if( badAcnetDeviceCount == 25 )
  			{
  				// Give error status...
  				postErrorMessage( "ERROR reading acnet device: " + name + " with reading property.  Stopping DAQ job!" );
  				
  				// Setting the count back to zero here means the next failure counts as 1 again and
  				// posts a fresh warning.
  				badAcnetDeviceCount = 0;

  				// Kill the DAQ job...
  				if( updateDAQ ) stopBPMJob(); 
  			}

 		} // status( reading method ) != 0 if statement

 		// When all the expected values have returned, perform a sort of those values...
 		if( allValues == 64 )
 		{
 			// Go sort the data
 			sortBPMData();
 		}		

	}

 // Reading 'reading()' method

    /**
     * 'readings()' method - callback for ACNET quantities with readings array properties
     */
	public void readings( WhatDaq device, int element, int status, Date timestamp, CollectionContext userContext, double value[] )
	{
		// Get the device name
        String name = device.getDeviceName();
		
 		// Same status split as reading(). An error here adds to the same badAcnetDeviceCount as a
 		// single-value error.
 		if( status == 0 )
 		{           
		   	// Debug trace prints the device name directly after the time, with no separator.
		   	if( classBugs ) System.out.println( "Time: " + timeStamper() + name );
		   	
		   	// Check for matching device...
			if( name.compareTo( "D:BPMAP1" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 0 ) == true ) return;
 				
 				// The key is the device name with "[]" appended. Code that reads bpmDataArrays
 				// must use that same form of key.
 				bpmDataArrays.put( "D:BPMAP1[]", value );
 				
				// Array bits are grouped by kind: the BPMAP arrays use bits 0-5, the BPMAI arrays
				// bits 6-11 and the BPMAD arrays bits 12-17, each in suffix order 1 to 6. For
				// example, D:BPMAI3 is bit 8.
				bpmReadingsDataReturned.set( 0 );
				// Each first array return adds to the same allValues counter as the single
				// readings. sortBPMData() runs only on a callback that leaves the counter at
				// exactly 64.
				allValues++;
			}

			if( name.compareTo( "D:BPMAI1" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 6 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI1[]", value );
 			    
				bpmReadingsDataReturned.set( 6 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD1" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 12 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD1[]", value );
 			    
				bpmReadingsDataReturned.set( 12 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP2" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 1 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP2[]", value );
 				if( classBugs ) System.out.println( "\nTime: " + timeStamper() + " From the front end\n" );
 				if( classBugs )
 				{
 					// Debug only. The loop reads value[0] through value[18], so the array must
 					// hold at least 19 elements when classBugs is on. j runs from 39 down to 21,
 					// pairing each element with a detector name in reverse order.
 					for( int i = 0, j=39; i < 19; i++, j-- ) 
 					{
 						// The label prints the literal text "readings[ i ]", not the index value.
 						System.out.println( "Time: " + timeStamper() + " " + PbarDebuncherBPMNames.getBPMDetectorName( j ) + " readings[ i ] = " + ( value[ i ] * 0.274 ) );
 					}
 				}

				bpmReadingsDataReturned.set( 1 );
				allValues++;
			}

			else if( name.compareTo( "D:BPMAP2" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 1 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP2[]", value );
 				
				bpmReadingsDataReturned.set( 1 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI2" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 7 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI2[]", value );
 			    
				bpmReadingsDataReturned.set( 7 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD2" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 13 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD2[]", value );
 			    
				bpmReadingsDataReturned.set( 13 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP3" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 2 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP3[]", value );
 			
				bpmReadingsDataReturned.set( 2 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI3" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 8 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI3[]", value );
 			    
				bpmReadingsDataReturned.set( 8 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD3" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 14 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD3[]", value );
 			    
				bpmReadingsDataReturned.set( 14 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP4" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 3 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP4[]", value );
 			
				bpmReadingsDataReturned.set( 3 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI4" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 9 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI4[]", value );
 			    
				bpmReadingsDataReturned.set( 9 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD4" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 15 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD4[]", value );
 			    
				bpmReadingsDataReturned.set( 15 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP5" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 4 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP5[]", value );
 			
				bpmReadingsDataReturned.set( 4 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI5" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 10 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI5[]", value );
 			    
				bpmReadingsDataReturned.set( 10 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD5" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 16 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD5[]", value );
 			    
				bpmReadingsDataReturned.set( 16 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAP6" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 5 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAP6[]", value );
 				
				bpmReadingsDataReturned.set( 5 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAI6" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 11 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAI6[]", value );
 			    
				bpmReadingsDataReturned.set( 11 );
				allValues++;
			}

			if( name.compareTo( "D:BPMAD6" ) == 0 )
			{
 				// Check to see if the quantity has already returned...
 				if( bpmReadingsDataReturned.get( 17 ) == true ) return;
 				
 				bpmDataArrays.put( "D:BPMAD6[]", value );
 			    
				bpmReadingsDataReturned.set( 17 );
				allValues++;
			}

 		} // readings( reading array method ) status = 0 if statement
		
 		// This branch is reached only for a non-zero status. A repeated good array returns earlier
 		// and never gets here.
 		if( status != 0 )
 		{ 			
  			// Counter, increment and display an error message...
 			badAcnetDeviceCount++;

 			displaySomeStatus( "Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name );
			publishMessage( "Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name );

			if( classBugs ) System.out.println( "Time: " + timeStamper() + " ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name );

			// After the first bad status return post a warning...
  			if( badAcnetDeviceCount == 1 )
  			{
  				// Give warning status...
  				postWarningMessage( "ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name );
			}
  				
 			// After 25 bad status returns post an error and reset the counter...
  			if( badAcnetDeviceCount == 25 )
  			{
  				// Give error status...
  				postErrorMessage( "ERROR - Didn't receive all the BPM data from the front ends!  Bad device is: " + name + " Stopping DAQ job!" );
  				
  				// Same reset as in reading(), so after a stop the next array or single-value
  				// failure posts a new warning.
  				badAcnetDeviceCount = 0;

  				// Kill the DAQ job...
  				if( updateDAQ ) stopBPMJob(); 
  			}
 		} // readings( reading array method ) status != 0 if statement
 		
 		// When all the expected values have returned, perform a sort of those values...
 		if( allValues == 64 )
 		{
 			// Go sort the data
 			sortBPMData();
 		}		

	}

 // Reading Array 'readings()' method

	/**
	 * 'settingComplete' method
	 */
	public void settingComplete( WhatDaq device, int element, int status, Date timestamp, CollectionContext userContext )
	{
		// The two status tests are mutually exclusive, so exactly one message set is sent per
		// callback. Only the text differs between the two branches. The device object is joined
		// into the message by string concatenation, so its toString() text is what appears.
		if( status != 0 ) 
		{
			displaySomeStatus( "Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device );
			publishMessage( "Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device );

			if( classBugs ) System.out.println( "Time: " + timeStamper() + " Setting ERROR for ACNET Device: " + device );
		}

		if( status == 0 ) 
		{
			displaySomeStatus( "Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device );
			publishMessage( "Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device );

			if( classBugs ) System.out.println( "Time: " + timeStamper() + " settingComplete() for ACNET Device: " + device );
		}
	}


	
	// --------------------------------------------------------------
	
	
	
	// Asks the operator for a new DAQ update time in seconds and applies it if it lies within 2 - 100 seconds.
	private void setUpdateTime()   {
		
		displaySomeStatus("Time: " + timeStamper() + " Update Live Data menu item selected" + " Current Update Time is " + updateTime + " ( mS )" );
		publishMessage("Time: " + timeStamper() + " Update Live Data menu item selected" + " Current Update Time is " + updateTime + " ( mS )" );
		if(classBugs)   { System.out.println("Time: " + timeStamper() + " Update Live Data menu item selected" + " Current Update Time is " + updateTime + " ( mS )" ); }
		
		
		
		// Any update job is stopped before the dialog opens, and no exit below restarts it,
		// including cancel, bad input and out-of-range input.
		if(updateDAQ || updateLiveDataMinusRecalledRecord )   {  stopBPMJob();  }
		
		// The dialog is prefilled with the current value in seconds, e.g. 2000 ms shows as "2.0".
		Double currentUpdateTime = new Double( updateTime * 0.001 );
		StringBuffer currentUpdateTimeValueString = new StringBuffer(currentUpdateTime.toString() );
		
		Float time;
		
		String input = (String)JOptionPane.showInputDialog(
	               null,
	               "Enter Update Time in Seconds.  Current Update Time is " + updateTime * 0.001 + " ( Sec )",  
	               " DAQ Update Time ",
	               JOptionPane.QUESTION_MESSAGE,
	               null,
	               null,
	               currentUpdateTimeValueString);
		
		try {
			time = new Float(Float.parseFloat(input));
		}
		catch(NumberFormatException nfe)   { 
			JOptionPane.showMessageDialog(null," Incorrect Update Value Entered! "," ERROR ",JOptionPane.ERROR_MESSAGE);
			displaySomeStatus("Time: " + timeStamper() + " Incorrect Update Value Entered: " );
			publishMessage("Time: " + timeStamper() + " Incorrect Update Value Entered: " );
			if(classBugs)   { System.out.println("Time: " + timeStamper() + "Incorrect Update Value Entered: " ); }
			return; 
		}
		catch(Exception ex)   { 
			// dialog cancelled (null input)
			displaySomeStatus("Time: " + timeStamper() + " No Update Time Change Has Been Made!" );
			publishMessage("Time: " + timeStamper() + " No Update Time Change Has Been Made!" );
			if(classBugs)   { System.out.println("Time: " + timeStamper() + "No Update Time Change Has Been Made!" ); }
			return; 
		}
		
		// Both bounds are inclusive, so 2.0 and 100.0 are accepted. After a successful change,
		// updateTime always lies between 2000 and 100000 ms.
		if( time.floatValue() < 2.0 || time.floatValue() > 100.0 )   {   
			 JOptionPane.showMessageDialog(null," Out-Of-Bounds Value Entered ->  " + time + "   Bounds are: 2.0 Seconds - 100 Seconds! \n"," ERROR ",JOptionPane.ERROR_MESSAGE);
			 displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Update Time Entered: " + time );
			 publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Update Time Entered: " + time );
			 if(classBugs)   { System.out.println("Time: " + timeStamper() + "Out-Of-Bounds Update Time Entered: " + time ); }
			 return;
		}
		else   {
			// Change value:
			updateTime = (long)Math.ceil(time.floatValue() * 1000.0);    // x 1000 to get milliseconds
			displaySomeStatus("Time: " + timeStamper() + " New DAQ Update Time is " + updateTime * 0.001 + " ( Sec )");
			publishMessage("Time: " + timeStamper() + " New DAQ Update Time is " + updateTime * 0.001 + " ( Sec )");
			if(classBugs)   { System.out.println("Time: " + timeStamper() + " New DAQ Update Time is " + updateTime * 0.001 + " ( Sec )"); }
			return;
		}
	
	}


	/**
	 * Sort the BPM data.
	 * <p>
	 * Method to sort and rearrange the BPM data properly prior to display. To get the data to show the correct real
	 * position for each strip in beam direction order, the data has to be swapped within an array.
	 * </p>
	 */
	private void sortBPMData() {
		
		// Try to sort the BPM data
		
		if ( classBugs )
			System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " this.bpmSettingDataReturned.cardinality() = " + this.bpmSettingDataReturned.cardinality() );
		
		if ( classBugs )
			System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " this.bpmReadingsDataReturned.cardinality() = " + this.bpmReadingsDataReturned.cardinality() );
		
		if ( classBugs )
			System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " this.bpmReadingDataReturned.cardinality() = " + this.bpmReadingDataReturned.cardinality() );
		
		// Everything in this block runs under one catch, so a failure anywhere skips the remaining
		// steps in the block.
		try {
			
			// Should the current BPM data object not be allocated, allocate it
			
			if ( this.currentBPMData == null )
				this.currentBPMData = new PbarDebuncherBPMData();
			
			// Set the position scale factor in the BPM data object
			
			this.currentBPMData.setPositionScaleFactor( 0.274 );
			
			// Displays on the status line/log window/console the time and name of the routine
			
			PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " sortBPMData()");
			
			PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " sortBPMData()");
			
			if ( classBugs )
				System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " sortBPMData()");

			int ii, jj, kk;

			// Only odd name indices are reversed: ii covers 1, 3 and 5 (positions), jj covers 7, 9
			// and 11 (Volts), and kk covers 13, 15 and 17 (dBm). Even-indexed devices keep their
			// raw order.
			ii = 1;
			jj = 7;
			kk = 13;

			// Rearrange the array values taking advantage of the indexing scheme to find even and odd sectors and minimize the number of passes required to get properly arranged data

			while ( ii < 6 ) {
				
				// New temporary arrays are made on each pass because the previous pass stored its
				// arrays in the map.
				double[] bpmDataTempArray1 = new double[ 20 ];
				
				double[] bpmDataTempArray2 = new double[ 20 ];
				
				// Dump the raw BPM data to the console
				
				if ( classBugs ) {
					
					double[] testArray = new double[ 20 ];
					
					if ( classBugs )
						System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " Before array copy in sort method\n");
					
					testArray = this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii ) );
					
					for ( int t = 0, x = 39; t < 20; t++, x-- )
						System.out.println( PbarDebuncherBPMNames.getBPMDetectorName( x ) + " = " + testArray[ t ] * 0.274 );
					
				} // end if ( classBugs )
				
				// Only the first 20 values are copied. A missing map entry or an array shorter
				// than 20 throws here, and the catch below handles it.
				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii ) ), 0, bpmDataTempArray1, 0, 20 );
				
				if ( classBugs )
					System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " After array copy and before swap in sort method\n");
				
				// Dump the copied BPM data to the console
				
				if ( classBugs )
					for ( int t = 0, x = 39; t < 20; t++, x-- )
						System.out.println( PbarDebuncherBPMNames.getBPMDetectorName( x ) + " = " + "bpmDataTempArray1[ t ] = " + bpmDataTempArray1[ t ] * 0.274 );
				
				if ( classBugs )
					System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " Begin swap for beam direction order\n");

				// Swap the array order from bpmDataTempArray1 to bpmDataTempArray2
				
				if ( classBugs )
					System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " " + PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii ) );
				
				for ( int ll = 0, mm = 19, j = 39; ll < 20; ll++, mm--, j-- ) {
					
					if ( classBugs )
						System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[ mm ] * 0.274 );

					// This reverses the device's 20 values: raw element 19 becomes element 0, and
					// raw element 0 becomes element 19.
					bpmDataTempArray2[ ll ] = bpmDataTempArray1[ mm ];
					
					if ( classBugs )
						System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ ll ] * 0.274 );
					
				} // end for ( int ll = 0, mm = 19, j = 39; ll < 20; ll++, mm--, j-- )

				// The map entry is replaced by the reversed copy, so the map now holds beam-order
				// data. Calling this method twice on the same readings would reverse the
				// odd-indexed devices back to their raw order. It must run once per fresh set of
				// readings.
				this.bpmDataArrays.put( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii ), bpmDataTempArray2 );
				
				// Fresh arrays are needed here because bpmDataTempArray2 was just stored in the
				// map. Writing the next device into it would overwrite that stored entry.
				bpmDataTempArray1 = new double[ 20 ];
				
				bpmDataTempArray2 = new double[ 20 ];

				// Swap the array of device jj, this is the second device

				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( jj ) ), 0, bpmDataTempArray1, 0, 20 );
				
				if ( classBugs )
					System.out.println( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( jj ) );
				
				for ( int ll = 0, mm = 19; ll < 20; ll++, mm-- ) {
					
					if ( classBugs )
						System.out.print( "Array1 " + mm + " = " + bpmDataTempArray1[ mm ] );
					
					bpmDataTempArray2[ ll ] = bpmDataTempArray1[ mm ];
					
					if ( classBugs )
						System.out.println( " Array2 " + ll + " = " + bpmDataTempArray2[ ll ] );
					
				} // end for ( int ll = 0, mm = 19; ll < 20; ll++, mm-- )
				
				this.bpmDataArrays.put( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( jj ), bpmDataTempArray2 );
				
				bpmDataTempArray1 = new double[ 20 ];
				
				bpmDataTempArray2 = new double[ 20 ];

				// Swap the array of device kk, this is the third device

				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( kk ) ), 0, bpmDataTempArray1, 0, 20 );
				
				if ( classBugs )
					System.out.println( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( kk ) );
				
				for ( int ll = 0, mm = 19; ll < 20; ll++, mm-- ) {
					
					if ( classBugs )
						System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[ mm ] );

					bpmDataTempArray2[ ll ] = bpmDataTempArray1[ mm ];
					
					if ( classBugs )
						System.out.println( " Array2 " + ll + " = " + bpmDataTempArray2[ ll ] );
					
				} // end for ( int ll = 0, mm = 19; ll < 20; ll++, mm-- )
				
				this.bpmDataArrays.put( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( kk ), bpmDataTempArray2 );

				// ii advances by two so that only odd name indices are visited. The loop stops
				// after ii = 5.
				ii++;
				ii++;

				jj = jj + 2;
				kk = kk + 2;

			} // end while ( ii < 6 )

			// Load the position values into a single array of length 120
			
			int ii1 = 0, jj1 = 0;
			
			while ( ii1 < 6 ) {

				if ( classBugs ) {
					
					if ( classBugs )
						System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " Before loading into allPositionValues array\n");
					
					double[] testArray = new double[ 20 ];

					testArray = this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii1 ) );
					
					for ( int t = 0; t < 20; t++ )
						System.out.println( PbarDebuncherBPMNames.getBPMDetectorName( t + 20 ) + " = " + testArray[ t ] * 0.274 );
					
				} // end if ( classBugs )
				
				// Name indices 0-5 fill allPositionValues at offsets 0, 20, 40, 60, 80 and 100.
				// This relies on the reversal above having run first.
				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii1 ) ), 0, this.allPositionValues, jj1, 20 );
				
				ii1++;
				
				jj1 = jj1 + 20;
				
			} // end while ( ii1 < 6 )
			
			if ( classBugs )
				System.out.println("\nTime: " + PbarDebuncherBPM.timeStamper() + " After loading into allPositionValues array\n");
			
			for ( int t = 0; t < 120; t++ )
				if ( classBugs )
					System.out.println( PbarDebuncherBPMNames.getBPMDetectorName( t ) + " allPositionValues t = " + t + " " + this.allPositionValues[ t ] * 0.274 );

			// Load the intensity values in Volts into a single array of length 120
			
			int ii2 = 6, jj2 = 0;
			
			while ( ii2 < 12 ) {
				
				// Name indices 6-11 hold the Volts intensities and fill allIntensityValuesVolts in
				// the same 20-value steps.
				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii2 ) ), 0, this.allIntensityValuesVolts, jj2, 20 );
				
				ii2++;
				
				jj2 = jj2 + 20;
				
			} // end while ( ii2 < 12 )
			
			// Load the intensity values in dBm into a single array of length 120
			
			int ii3 = 12, jj3 = 0;
			
			while ( ii3 < 18 ) {
				
				// Name indices 12-17 hold the dBm intensities and fill allIntensityValuesdBm in
				// the same 20-value steps.
				System.arraycopy( this.bpmDataArrays.get( PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName( ii3 ) ), 0, this.allIntensityValuesdBm, jj3, 20 );
				
				ii3++;
				
				jj3 = jj3 + 20;
				
			} // end while ( ii3 < 18 )

			// Scale the position values by the position scale factor
			
			for ( int i = 0; i < 120; i++ )
				this.allPositionValues[ i ] = this.allPositionValues[ i ] * PbarDebuncherBPM.positionScaleFactor;
			
			// Now load the horizontal strip BPM data into its array

			int ii4 = 0, jj4 = 0;
			
			int kk1 = 0;
			
			// The jj4 < 121 test never ends this loop. It ends at the break when ii4 reaches 60,
			// at kk1 = 119, after jj4 has already reached 60 at kk1 = 118. Each plane gets exactly
			// 60 strips.
			while ( jj4 < 121 ) {
				
				// In strip blocks 0-19, 40-59 and 80-99, even indices go to horizontal and odd
				// indices to vertical. For example, kk1 = 0 goes to H[0], 1 to V[0] and 2 to H[1].
				if (
						( kk1 > -1 && kk1 < 20 ) ||
						( kk1 > 39 && kk1 < 60 ) ||
						( kk1 > 79 && kk1 < 100 )
						)
					if (
							( kk1 == 0 ) || 
							( kk1 % 2 == 0 )
							) {
						this.horizontalPositionValues[ 0 ][ ii4 ] = this.allPositionValues[ kk1 ];
						
						this.horizontalIntensityValuesVolts[ 0 ][ ii4 ] = this.allIntensityValuesVolts[ kk1 ];
						
						this.horizontalIntensityValuesdBm[ 0 ][ ii4 ] = this.allIntensityValuesdBm[ kk1 ];
						
						if ( classBugs )
							System.out.println( "Odd sector horizontal kk = " + kk1 );
						
						ii4++;
						
					} else {
						
						// Now load the vertical strip BPM data into its array

						this.verticalPositionValues[ 0 ][ jj4 ] = this.allPositionValues[ kk1 ];
						
						this.verticalIntensityValuesVolts[ 0 ][ jj4 ] = this.allIntensityValuesVolts[ kk1 ];
						
						this.verticalIntensityValuesdBm[ 0 ][ jj4 ] = this.allIntensityValuesdBm[ kk1 ];
						
						if ( classBugs )
							System.out.println( "Odd sector vertical kk = " + kk1 );
						
						jj4++;
						
					} // end nested else
				
				// In blocks 20-39, 60-79 and 100-119 the parity flips: even indices go to vertical
				// and odd to horizontal. For example, kk1 = 20 goes to V[10] and 21 to H[10].
				if (
						( kk1 > 19 && kk1 < 40 ) ||
						( kk1 > 59 && kk1 < 80 ) ||
						( kk1 > 99 && kk1 < 120 )
						)
					if ( kk1 % 2 == 0 ) {
						this.verticalPositionValues[ 0 ][ jj4 ] = this.allPositionValues[ kk1 ];
						
						this.verticalIntensityValuesVolts[ 0 ][ jj4 ] = this.allIntensityValuesVolts[ kk1 ];
						
						this.verticalIntensityValuesdBm[ 0 ][ jj4 ] = this.allIntensityValuesdBm[ kk1 ];
						
						if ( classBugs )
							System.out.println( "Even sector vertical kk = " + kk1 );
						
						jj4++;
						
					} else {
						
						// Now load the horizontal strip BPM data into its array
						
						this.horizontalPositionValues[ 0 ][ ii4 ] = this.allPositionValues[ kk1 ];
						
						this.horizontalIntensityValuesVolts[ 0 ][ ii4 ] = this.allIntensityValuesVolts[ kk1 ];
						
						this.horizontalIntensityValuesdBm[ 0 ][ ii4 ] = this.allIntensityValuesdBm[ kk1 ];
						
						if ( classBugs )
							System.out.println( "Even sector horizontal kk = " + kk1 );
						
						ii4++;
					
						if ( ii4 == 60 )
							break;
						
					} // end nested else
				
				kk1++;
			
			} // end while ( jj4 < 121 )
			
			// Data is now ready for sending to the plotter

			DecimalFormat nfPosition = new DecimalFormat("00.000");

			// Values are already scaled here, so no factor is applied in the printout.
			for ( int x = 0; x < 120; x++ )
				if ( classBugs )
					System.out.println( "Time: " + PbarDebuncherBPM.timeStamper() + " " + PbarDebuncherBPMNames.getBPMDetectorName( x ) + " = " + nfPosition.format( this.allPositionValues[ x ] ) );

			// Write the current data values to the current data object class
			
			if ( PbarDebuncherBPM.canSaveData ) {
				
				// Put all the position data into the current object
				
				this.currentBPMData.setAllBpmPositions( this.allPositionValues );
				
				// Put all the intensity data into the current object
				
				this.currentBPMData.setAllBpmIntensitiesVolts( this.allIntensityValuesVolts );
				
				this.currentBPMData.setAllBpmIntensitiesdBm( this.allIntensityValuesdBm );
				
				// Put the horizontal BPM strip data into the current object
				
				this.currentBPMData.setHorizontalBpmPositions( this.horizontalPositionValues );
				
				this.currentBPMData.setHorizontalBpmIntensitiesVolts( this.horizontalIntensityValuesVolts );
				
				this.currentBPMData.setHorizontalBpmIntensitiesdBm( this.horizontalIntensityValuesdBm );
				
				// Put the vertical BPM strip data into the current object
				
				this.currentBPMData.setVerticalBpmPositions( this.verticalPositionValues );
				
				this.currentBPMData.setVerticalBpmIntensitiesVolts( this.verticalIntensityValuesVolts );
				
				this.currentBPMData.setVerticalBpmIntensitiesdBm( this.verticalIntensityValuesdBm );
				
				// Put the movable quads data values into the current object
				
				this.currentBPMData.setMovableQuadData( this.movableQuadData );
				
				// Put the saved acnet devices data values into the current object
				
				this.currentBPMData.setSavedAcnetDevices( this.savedAcnetDevicesData );
				
			} // end if ( canSaveData )
			
			// This branch reads recalledRecordData directly. If no record has been recalled, the
			// exception is caught below and the plot shows the live split.
			if ( ( PbarDebuncherBPM.updateLiveDataMinusRecalledRecord ) || ( PbarDebuncherBPM.oneTimeLiveDataMinusRecalledRecord ) ) {
				
				double[] recalledBPMPositions = new double[ 120 ];
				
				double[] recalledBPMIntensitiesVolts = new double[ 120 ];
				
				double[] recalledBPMIntensitiesdBm = new double[ 120 ];
				
				double[] differenceBPMPositionValues = new double[ 120 ];
				
				double[] differenceBPMIntensitiesVolts = new double[ 120 ];
				
				double[] differenceBPMIntensitiesdBm = new double[ 120 ];
				
				double[] recalledMovableQuadStandValues = new double[ 50 ];
				
				// Get the recalled info

				recalledBPMPositions = this.recalledRecordData.getBpmPositions();
				
				recalledBPMIntensitiesVolts = this.recalledRecordData.getBpmIntensitiesVolts();
				
				recalledBPMIntensitiesdBm = this.recalledRecordData.getBpmIntensitiesdBm();

				recalledMovableQuadStandValues = this.recalledRecordData.getbpmMovableQuads();
				
				// For current or live minus recalled data, calculate the difference
				
				for ( int i = 0; i < 120; i++ ) {
					
					if ( classBugs )
						System.out.println( "Recalled position value " + i + " = " + recalledBPMPositions[ i ] );
					
					if ( classBugs )
						System.out.println( "Current position value " + i + " = " + this.allPositionValues[ i ] );
					
					// Differences are live minus recalled and use the already scaled live
					// positions.
					differenceBPMPositionValues[ i ] = this.allPositionValues[ i ] - recalledBPMPositions[ i ];
					
					if ( classBugs )
						System.out.println( "Current position value - Recalled position value " + i + " = " + differenceBPMPositionValues[ i ] );
					
					if ( classBugs )
						System.out.println( "Recalled intensity value Volts " + i + " = " + recalledBPMIntensitiesVolts[ i ] );
					
					if ( classBugs )
						System.out.println( "Current intensity value Volts " + i + " = " + this.allIntensityValuesVolts[ i ] );
					
					differenceBPMIntensitiesVolts[ i ] = this.allIntensityValuesVolts[ i ] - recalledBPMIntensitiesVolts[ i ];
					
					if ( classBugs )
						System.out.println( "Current intensity value Volts - Recalled intensity value Volts " + i + " = " + differenceBPMIntensitiesVolts[ i ] );
					
					if ( classBugs )
						System.out.println( "Recalled intensity value dBm " + i + " = " + recalledBPMIntensitiesdBm[ i ] );
					
					if ( classBugs )
						System.out.println( "Current intensity value dBm " + i + " = " + this.allIntensityValuesdBm[ i ] );
					
					differenceBPMIntensitiesdBm[ i ] = this.allIntensityValuesdBm[ i ] - recalledBPMIntensitiesdBm[ i ];
					
					if ( classBugs )
						System.out.println( "Current intensity value dBm - Recalled intensity value dBm " + i + " = " + differenceBPMIntensitiesdBm[ i ] );
					
				} // end for ( int i = 0; i < 120; i++ )
				
				for ( int i = 0; i < 50; i++ ) {
					
					if ( classBugs )
						System.out.println( "Recalled movable quad value mm " + i + " = " + recalledMovableQuadStandValues[ i ] );
					
					if ( classBugs )
						System.out.println( "Current movable quad value mm " + i + " = " + this.movableQuadData[ i ] );
					
					// The difference is kept in a field rather than a local because it is handed
					// to assignMovableQuadDiffValues below.
					this.differenceMovableQuadStandValues[ i ] = this.movableQuadData[ i ] - recalledMovableQuadStandValues[ i ];
					
					if ( classBugs )
						System.out.println( "Current movable quad value mm - Recalled movable quad value mm " + i + " = " + this.differenceMovableQuadStandValues[ i ] );
					
				} // end for ( int i = 0; i < 50; i++ )
				
				// Size the position arrays for the selected quad display mode
				
				if ( PbarDebuncherBPM.noQuadDisplay ) {
					// New position arrays discard the live values written by the first split. Only
					// row 0 is filled below, so rows 1 and 2 are left at zero by this method. When
					// no flag is set, the arrays keep whatever shape they already had.
					this.horizontalPositionValues = new double [ 1 ][ 60 ];
					
					this.verticalPositionValues = new double [ 1 ][ 60 ];
				} // end if ( PbarDebuncherBPM.noQuadDisplay )
				
				// Either single quad mode needs two rows per plane.
				if ( ( PbarDebuncherBPM.quadDiffPositionDisplayOnly ) || ( PbarDebuncherBPM.quadAdjustedDiffPositionDisplayOnly ) ) {
					this.horizontalPositionValues = new double[ 2 ][ 60 ];
					
					this.verticalPositionValues = new double[ 2 ][ 60 ];
				} // end if ( PbarDebuncherBPM.quadDiffPositionDisplayOnly )
				
				// This test comes last, so when several display flags are set, the three-row shape
				// wins.
				if ( PbarDebuncherBPM.quadDiffAndAdjustedPositionDisplay ) {
					this.horizontalPositionValues = new double[ 3 ][ 60 ];
					
					this.verticalPositionValues = new double[ 3 ][ 60 ];
				} // end if ( PbarDebuncherBPM.quadDiffAndAdjustedPositionDisplay )
				
				// This repeats the horizontal/vertical split on the difference arrays. It fills
				// only row 0 of each plane and overwrites the live intensities.
				int ii5 = 0, jj5 = 0;
				
				int kk2 = 0;
				
				while ( jj5 < 121 ) {
					
					if (
							( kk2 > -1 && kk2 < 20 ) ||
							( kk2 > 39 && kk2 < 60 ) ||
							( kk2 > 79 && kk2 < 100 )
							)
						if (
								( kk2 == 0 ) ||
								( kk2 % 2 == 0 )
								) {
							this.horizontalPositionValues[ 0 ][ ii5 ] = differenceBPMPositionValues[ kk2 ];
							
							this.horizontalIntensityValuesVolts[ 0 ][ ii5 ] = differenceBPMIntensitiesVolts[ kk2 ];
							
							this.horizontalIntensityValuesdBm[ 0 ][ ii5 ] = differenceBPMIntensitiesdBm[ kk2 ];
							
							if ( classBugs )
								System.out.println( "Odd sector horizontal kk = " + kk2 );
							
							ii5++;
							
						} else {
							
							this.verticalPositionValues[ 0 ][ jj5 ] = differenceBPMPositionValues[ kk2 ];
							
							this.verticalIntensityValuesVolts[ 0 ][ jj5 ] = differenceBPMIntensitiesVolts[ kk2 ];
							
							this.verticalIntensityValuesdBm[ 0 ][ jj5 ] = differenceBPMIntensitiesdBm[ kk2 ];
							
							if ( classBugs )
								System.out.println( "Odd sector vertical kk = " + kk2 );
							
							jj5++;
							
						} // end nested else
					
					if (
							( kk2 > 19 && kk2 < 40 ) ||
							( kk2 > 59 && kk2 < 80 ) ||
							( kk2 > 99 && kk2 < 120 )
							)
						if ( kk2 % 2 != 0 ) {
							this.horizontalPositionValues[ 0 ][ ii5 ] = differenceBPMPositionValues[ kk2 ];
							
							this.horizontalIntensityValuesVolts[ 0 ][ ii5 ] = differenceBPMIntensitiesVolts[ kk2 ];
							
							this.horizontalIntensityValuesdBm[ 0 ][ ii5 ] = differenceBPMIntensitiesdBm[ kk2 ];
							
							if ( classBugs )
								System.out.println( "Even sector horizontal kk = " + kk2 );
							
							ii5++;
							
							// This loop also ends when the 60th horizontal strip is stored, at kk2
							// = 119.
							if ( ii5 == 60 )
								break;
							
						} else {
							
							this.verticalPositionValues[ 0 ][ jj5 ] = differenceBPMPositionValues[ kk2 ] ;
							
							this.verticalIntensityValuesVolts[ 0 ][ jj5 ] = differenceBPMIntensitiesVolts[ kk2 ];
							
							this.verticalIntensityValuesdBm[ 0 ][ jj5 ] = differenceBPMIntensitiesdBm[ kk2 ];
							
							if ( classBugs )
								System.out.println("Even sector vertical kk = " + kk2);
							
							jj5++;
							
						} // end nested else

					kk2++;
					
				} // end while ( jj5 < 121 )
				
				// Now assign the quad difference values
				
				assignMovableQuadDiffValues( this.differenceMovableQuadStandValues );
				
			} // end if ( ( updateLiveDataMinusRecalledRecord ) || ( oneTimeLiveDataMinusRecalledRecord ) )

		} catch ( Exception sortException ) {
			
			// Any failure in sorting is reported, and then scaling and plotting still run with
			// whatever the arrays hold at that point.
			sortException.printStackTrace();
			
			PbarDebuncherBPM.postErrorMessage("Data sorting routine sortBPMData() has an exception error!\nSee Messages window ( lower right-hand corner ) for further details.");
			
			PbarDebuncherBPM.publishMessage(sortException.toString());
			
		} // end catch
		
		// Scale the bpm data for plotting

		scaleBPMData();
		
		// Send the data to the plotting method
		
		if ( !firstPlot ) {
			
			// plotBPMData is used when firstPlot is false and updatePlot when it is true. Both
			// paths then reset the same state.
			plotBPMData();
			
			// Reset the BitSets and the allValues int
			
			this.bpmReadingsDataReturned.clear();
			
			this.bpmReadingDataReturned.clear();
			
			this.bpmSettingDataReturned.clear();
			
			// allValues is reset to zero after each plot.
			PbarDebuncherBPM.allValues = 0;
			
		} else if ( firstPlot ) {
			
			updatePlot();
			
			// Reset the BitSets and the allValues int
			
			this.bpmReadingsDataReturned.clear();
			
			this.bpmReadingDataReturned.clear();
			
			this.bpmSettingDataReturned.clear();
			
			PbarDebuncherBPM.allValues = 0;
			
		} // end if ( !firstPlot )

	}


    


	/**
	 <pre><tt>scaleBPMData()</tt>

	 	This routine determines what the maximum position, voltage and intensity numbers are for the BPM plots.  It also sets the minimum
	 	values of the axes for the BPM plots.

	 </pre>**/
    private void scaleBPMData(){
        displaySomeStatus("Time: " + timeStamper() + " scaleBPMData()");
        publishMessage("Time: " + timeStamper() + " scaleBPMData()");
        if(classBugs)System.out.println("Time: " + timeStamper() + " scaleBPMData()");

        boolean positiveValueFound = false, negativeValueFound = false;

        // The position axis becomes symmetric, for example a scaling of 2.5 gives -2.5 to 2.5.
        if(manualScaling){
            horizMaxAxisValuePosition = positionScaling;
            horizMinAxisValuePosition = positionScaling * (-1.0);

            vertMaxAxisValuePosition = positionScaling;
            vertMinAxisValuePosition = positionScaling * (-1.0);
            // Manual scaling returns here, so the intensity limits in volts and dBm keep whatever
            // the last automatic pass left in these static fields.
            return;
        }

// First the horizontal BPMs data.

        horizMinAxisValuePosition = horizMaxAxisValuePosition = horizontalPositionValues[0][0];
        // Only the first horizontalDevicesToPlot.length columns are scanned, and that length must
        // not exceed the 60 columns of the value arrays. With an empty device list the limits come
        // from element [0][0] alone.
        for(int i = 0; i < horizontalDevicesToPlot.length; i++){
            if(horizontalPositionValues[0][i] > horizMaxAxisValuePosition)
                horizMaxAxisValuePosition = horizontalPositionValues[0][i];

            if(horizontalPositionValues[0][i] < horizMinAxisValuePosition)
                horizMinAxisValuePosition = horizontalPositionValues[0][i];
        }
        //Set the max and min abscissa values to an integral value.
        horizMaxAxisValuePosition = Math.ceil(horizMaxAxisValuePosition);
        // Rounding outward keeps every reading inside the axis, for example a maximum of 2.3 and a
        // minimum of -1.7 give 3 and -2.
        horizMinAxisValuePosition = Math.floor(horizMinAxisValuePosition);

// Axis limits for the BPM intensity in volts.

        horizMinAxisValueIntensityVolts = 0;
        // In volts the axis is anchored at zero and only the maximum follows the data.
        horizMaxAxisValueIntensityVolts = horizontalIntensityValuesVolts[0][0];
        for(int i = 0; i < horizontalDevicesToPlot.length; i++){
            if(horizontalIntensityValuesVolts[0][i] > horizMaxAxisValueIntensityVolts)
                horizMaxAxisValueIntensityVolts = horizontalIntensityValuesVolts[0][i];
        }

// If the difference values are displayed on the plot then extend the ordinate values to the minimum value if it's larger than
// the maximum value.

        if(displayDifferenceValues && horizMaxAxisValueIntensityVolts <= 0.0){
            horizMaxAxisValueIntensityVolts = 0.0;

            horizMinAxisValueIntensityVolts = horizontalIntensityValuesVolts[0][0];
            for(int i = 0; i < horizontalDevicesToPlot.length; i++){
                if(horizontalIntensityValuesVolts[0][i] < horizMinAxisValueIntensityVolts)
                    horizMinAxisValueIntensityVolts = horizontalIntensityValuesVolts[0][i];
            }
            horizMinAxisValueIntensityVolts *= 1.1;
        }

// Axis limits for the BPM signal strength in dBm.
// When displayDifferenceValues = true we'll be displaying dBm differences and at times both positive and negative values. 

        if(displayDifferenceValues)
            horizMaxAxisValueIntensitydBm = horizMinAxisValueIntensitydBm = horizontalIntensityValuesdBm[0][0];
        else if(!displayDifferenceValues){
            horizMinAxisValueIntensitydBm = 0.0;
            horizMaxAxisValueIntensitydBm = 0.0;
        }
        // Outside difference mode the minimum starts at 0.0, so only negative readings can lower
        // it and the maximum stays at 0.0.
        for(int i = 0; i < horizontalDevicesToPlot.length; i++){
            if(horizontalIntensityValuesdBm[0][i] > 0.0)
                positiveValueFound = true;
            if(horizontalIntensityValuesdBm[0][i] < 0.0)
                negativeValueFound = true;

            if(horizontalIntensityValuesdBm[0][i] < horizMinAxisValueIntensitydBm)
                horizMinAxisValueIntensitydBm = horizontalIntensityValuesdBm[0][i];

            if(displayDifferenceValues && horizontalIntensityValuesdBm[0][i] > horizMaxAxisValueIntensitydBm)
                horizMaxAxisValueIntensitydBm = horizontalIntensityValuesdBm[0][i];
        }

// Determine the minimum and maximum value that will be displayed on the dBm plot.

// Beam intensity only values are being displayed.

        if(!displayDifferenceValues)
            horizMinAxisValueIntensitydBm = (Math.floor(horizMinAxisValueIntensitydBm) + ((-1.0) * 10));
        else if(displayDifferenceValues){
// We've got both positive and negative values with difference values and beam.
            if(positiveValueFound && negativeValueFound){
                horizMaxAxisValueIntensitydBm = (Math.ceil(horizMaxAxisValueIntensitydBm) + 1);
                horizMinAxisValueIntensitydBm = (Math.floor(horizMinAxisValueIntensitydBm) + (-1.0));
            }
// We've got only positive values with difference values and beam.
            if(positiveValueFound && !negativeValueFound){
                horizMaxAxisValueIntensitydBm = (Math.ceil(horizMaxAxisValueIntensitydBm) + 1);
                horizMinAxisValueIntensitydBm = 0;
            }
        	// We've got only negative values with difference values and beam.
            if(!positiveValueFound && negativeValueFound){
            	horizMaxAxisValueIntensitydBm = 0.0;
            	horizMinAxisValueIntensitydBm = (Math.floor(horizMinAxisValueIntensitydBm) + (-1.0));
            }
        }

// Now the vertical BPMs data.

        vertMinAxisValuePosition = vertMaxAxisValuePosition = verticalPositionValues[0][0];
        // The vertical pass repeats the horizontal rules, bounded by verticalDevicesToPlot.length.
        for(int i = 0; i < verticalDevicesToPlot.length; i++){
            if(verticalPositionValues[0][i] > vertMaxAxisValuePosition)
                vertMaxAxisValuePosition = verticalPositionValues[0][i];

            if(verticalPositionValues[0][i] < vertMinAxisValuePosition)
                vertMinAxisValuePosition = verticalPositionValues[0][i];
        }
      //Set the max and min abscissa values to an integral value.
        vertMaxAxisValuePosition = Math.ceil(vertMaxAxisValuePosition);
        vertMinAxisValuePosition = Math.floor(vertMinAxisValuePosition);

// Axis limits for the BPM intensity in volts.

        vertMinAxisValueIntensityVolts = 0;
        vertMaxAxisValueIntensityVolts = verticalIntensityValuesVolts[0][0];
        for(int i = 0; i < verticalDevicesToPlot.length; i++){
            if(verticalIntensityValuesVolts[0][i] > vertMaxAxisValueIntensityVolts)
                vertMaxAxisValueIntensityVolts = verticalIntensityValuesVolts[0][i];
        }

// If the difference values are displayed on the plot then extend the ordinate values to the minimum value if it's larger than
// the maximum value.

        if(displayDifferenceValues && vertMaxAxisValueIntensityVolts <= 0.0){
            vertMaxAxisValueIntensityVolts = 0.0;

            vertMinAxisValueIntensityVolts = verticalIntensityValuesVolts[0][0];
            for(int i = 0; i < verticalDevicesToPlot.length; i++){
                if(verticalIntensityValuesVolts[0][i] < vertMinAxisValueIntensityVolts)
                    vertMinAxisValueIntensityVolts = verticalIntensityValuesVolts[0][i];
            }
            vertMinAxisValueIntensityVolts *= 1.1;
        }

// Axis limits for the BPM signal strength in dBm.
// When displayDifferenceValues = true we'll be displaying dBm differences and at times both positive and negative values.

        positiveValueFound = false;
        negativeValueFound = false;

        // The sign flags were cleared just above, so the vertical scan does not inherit the signs
        // found in the horizontal data.
        if(displayDifferenceValues)
            vertMaxAxisValueIntensitydBm = vertMinAxisValueIntensitydBm = verticalIntensityValuesdBm[0][0];
        else if(!displayDifferenceValues){
            vertMinAxisValueIntensitydBm = 0.0;
            vertMaxAxisValueIntensitydBm = 0.0;
        }
        for(int i = 0; i < verticalDevicesToPlot.length; i++){
            if(verticalIntensityValuesdBm[0][i] > 0.0)
                positiveValueFound = true;
            if(verticalIntensityValuesdBm[0][i] < 0.0)
                negativeValueFound = true;

            if(verticalIntensityValuesdBm[0][i] < vertMinAxisValueIntensitydBm)
                vertMinAxisValueIntensitydBm = verticalIntensityValuesdBm[0][i];

            if(displayDifferenceValues && verticalIntensityValuesdBm[0][i] > vertMaxAxisValueIntensitydBm)
                vertMaxAxisValueIntensitydBm = verticalIntensityValuesdBm[0][i];
        }

// Determine the minimum and maximum value that will be displayed on the dBm plot.

// Beam intensity only values are being displayed.

        if(!displayDifferenceValues)
            vertMinAxisValueIntensitydBm = (Math.floor(vertMinAxisValueIntensitydBm) + ((-1.0) * 10));
        else if(displayDifferenceValues){
// We've got both positive and negative values with difference values and beam.
            if(positiveValueFound && negativeValueFound){
                vertMaxAxisValueIntensitydBm = (Math.ceil(vertMaxAxisValueIntensitydBm) + 1);
                vertMinAxisValueIntensitydBm = (Math.floor(vertMinAxisValueIntensitydBm) + (-1.0));
            }
// We've got only positive values with difference values and beam.
            if(positiveValueFound && !negativeValueFound){
                vertMaxAxisValueIntensitydBm = (Math.ceil(vertMaxAxisValueIntensitydBm) + 1);
                vertMinAxisValueIntensitydBm = 0;
            }
        	// We've got only negative values with difference values and beam.
            if(!positiveValueFound && negativeValueFound){
            	vertMaxAxisValueIntensitydBm = 0.0;
            	vertMinAxisValueIntensitydBm = (Math.floor(vertMinAxisValueIntensitydBm) + (-1.0));
            }
        }
    }

    
 


    // Builds the text display of beam position or intensity data, with optional quad stand
    // figures, and adds it to the graph panel
    private void prepareGraphTextDataDisplay(){
      // The same trace goes to the status line, the message channel and, when classBugs is set,
      // the console.
      displaySomeStatus("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
      publishMessage("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
      if(classBugs == true)System.out.println("Time: " + timeStamper() + " prepareGraphTextDataDisplay()");
      //new format for printing numbers
      DecimalFormat nfPosition = new DecimalFormat("00.000");
      DecimalFormat standPosition = new DecimalFormat("00.000");
      // Scientific notation with up to two decimals: 12345 gives "1.23E4" and 0.00123 gives
      // "1.23E-3".
      DecimalFormat nfExponential = new DecimalFormat("0.##E0");
      //Font for JTextArea
      Font textFont = new Font("Monospaced", Font.PLAIN, 11);
      //Have we already displayed graphTextData?
      if(graphTextDisplayed == true){
        graphPanel.remove(graphTextData);
      }
      //If we have not displayed graphTextData, no need to remove before display
      //Need to decide on plane
      if(horizPlane == true){
        // A new text area is built on every call and is added only when one of the plot flags
        // below is set. With no plot flag set, nothing is added and control falls to the vertical
        // checks.
        graphTextData = new JTextArea();
        graphTextData.setFont(textFont);
        //Need to decide whether it is:
        //  1) Position,
        //  2) Intensity in Volts
        //  3) Intensity in dBm
        if(plotPosition == true){
          // k is the array index and j counts entries on the current line. Each line takes 6
          // entries spaced 10 apart, and then k wraps to the next start. Example:
          // 0,10,20,30,40,50; then k reaches 60 and becomes 1, giving 1,11,...,51; and so on up to
          // 9,...,59. After 59, k becomes 69 and the loop ends, so all 60 entries print once in 10
          // lines.
          int k=0,j=1;
          graphTextData.setText(" Beam Position Detector Name and Beam Position in Millimeters\n\n");
          //Loop through the length of the array
          //Step by 10 to display only 1/10th the devices
     
       
          while(k < horizontalDevicesToPlot.length){
            graphTextData.append("  " + horizontalDevicesToPlot[k]  + "\t" + nfPosition.format(horizontalPositionValues[0][k])+ "\t\t");
          k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              // Maps 60..68 back to 1..9, the start of the next line. Any other k, for example 69,
              // is left alone and ends the loop.
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;

             }
          } 
          //Should movable quad stand position data be displayed
          if(quadDiffPositionDisplayOnly == true){
	    graphTextData.append("\n");
	    graphTextData.append(" Quad Stand Position in Millimeters\n\n");
	    k=0;
	      j = 1;
              // Prints one entry per stand with a line break after every 6th. The 15 horizontal
              // stands give lines of 6, 6 and 3.
              while(k < differenceHorizMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(k)  + "\t" + standPosition.format(differenceHorizMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
            }
          } 
          //Should movable quad stand adjusted position data be displayed
          if(quadAdjustedDiffPositionDisplayOnly == true){
	    graphTextData.append("\n");
	    graphTextData.append(" BPM adjusted for quad stand movement in Millimeters\n\n");
	    k=0;
	      j = 1;
              while(k < differenceHorizMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(k)  + "\t" + standPosition.format(adjustedDiffHorizMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
            }
          } 
          //Should movable quad stand data and adjusted BPM position data be displayed
          if(quadDiffAndAdjustedPositionDisplay == true){
            //display quad stand position
	    graphTextData.append("\n");
	    graphTextData.append(" Quad Stand Position in Millimeters\n\n");
	    k=0;
	      j = 1;
              while(k < differenceHorizMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(k)  + "\t" + standPosition.format(differenceHorizMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
              }
              //display BPM position adjusted for quad stand movement
              graphTextData.append("\n");
              graphTextData.append("\n BPM adjusted for quad stand movement in Millimeters\n\n");
              k=0;
	      j = 1;
              while(k < differenceHorizMovableQuadStandValues.length){
              graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableHorizQuadAcnetDeviceName(k)  + "\t" + standPosition.format(adjustedDiffHorizMovableQuadStandValues[k])+ "\t\t");
              if(j%6 == 0)graphTextData.append("\n");
              k++;
              j++;
              }
              
            
           } 

          // pack() resizes the frame to fit the new text. The return keeps the intensity modes
          // below from also running.
          graphPanel.add(graphTextData);
          pack();
          return;
        }
        // Position takes precedence, then Volts, then dBm. Only the first set flag is shown.
        if(plotIntensityVolts == true){
          int k=0, j = 1;
          graphTextData.setText(" Beam Position Detector Name and Beam Intensities in Volts\n\n");
          //Loop through the length of the array
          //Step by 10 to display only 1/10th the devices
         
     
         
          while(k < horizontalDevicesToPlot.length){
            graphTextData.append("  " + horizontalDevicesToPlot[k]  + "\t" + nfExponential.format(horizontalIntensityValuesVolts[0][k])  + "\t\t");
            k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }
          graphPanel.add(graphTextData);
          pack();
          return;
        }
        if(plotIntensitydBm == true){
          int k=0, j = 1;

          graphTextData.setText(" Beam Position Detector Name and Beam Intensities in dBm\n\n");
          //Loop through the length of the array
         
     
       
          while(k < horizontalDevicesToPlot.length){
            graphTextData.append("  " + horizontalDevicesToPlot[k]  + "\t" + nfExponential.format( horizontalIntensityValuesdBm[0][k])  + "\t\t");
            k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }
          graphPanel.add(graphTextData);
          pack();
          return;
        }
      }
      //Need to run through some verticle plane checks
      if(vertPlane == true){
        graphTextData = new JTextArea();
        graphTextData.setFont(textFont);
        // k and j are shared by all three vertical modes. Each mode starts from k=0 and j=1, and
        // the quad loops reset them.
        int k=0, j = 1;
        //Need to decide whether it is:
        //  1) Position,
        //  2) Intensity in Volts
        //  3) Intensity in dBm
        if(plotPosition == true){
          graphTextData.setText(" Beam Position Detector Name and Beam Position in Millimeters\n\n");
          //Loop through the length of the array
          //Step by 10 to display only 1/10th the devices
         
     
         
          while(k < verticalDevicesToPlot.length){
            graphTextData.append("  " + verticalDevicesToPlot[k]  + "\t" + nfPosition.format(verticalPositionValues[0][k]) + "\t\t");
          k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }

          //Should movable quad stand position data be displayed
          if(quadDiffPositionDisplayOnly == true){
	    graphTextData.append("\n");
	    graphTextData.append(" Quad Stand Position in Millimeters\n\n");
	    k=0;
	      j = 1;
              // The 24 vertical stands break into 4 full lines of 6.
              while(k < differenceVertMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(k)  + "\t" + standPosition.format(differenceVertMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
            }
          } 
          //Should movable quad stand adjusted position data be displayed
          if(quadAdjustedDiffPositionDisplayOnly == true){
	    graphTextData.append("\n");
	    graphTextData.append(" BPM adjusted for quad stand movement in Millimeters\n\n");
	    k=0;
	      j = 1;
              while(k < differenceVertMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(k)  + "\t" + standPosition.format(adjustedDiffVertMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
            }
          } 
          //Should movable quad stand data and adjusted BPM position data be displayed
          if(quadDiffAndAdjustedPositionDisplay == true){
            //display quad stand position
	    graphTextData.append("\n");
	    graphTextData.append(" Quad Stand Position in Millimeters\n\n");
	    k=0;
	      j = 1;
              while(k < differenceVertMovableQuadStandValues.length){
                graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(k)  + "\t" + standPosition.format(differenceVertMovableQuadStandValues[k])+ "\t\t");
                if(j%6 == 0)graphTextData.append("\n");
                k++;
                j++;
              }
              //display BPM position adjusted for quad stand movement
              graphTextData.append("\n");
              graphTextData.append(" BPM adjusted for quad stand movement in Millimeters\n\n");
              k=0;
	      j = 1;
              while(k < differenceVertMovableQuadStandValues.length){
              graphTextData.append("  " + PbarDebuncherBPMNames.getDebuncherBPMMovableVertQuadAcnetDeviceName(k)  + "\t" + standPosition.format(adjustedDiffVertMovableQuadStandValues[k])+ "\t\t");
              if(j%6 == 0)graphTextData.append("\n");
              k++;
              j++;
              }
            } 

          graphPanel.add(graphTextData);
          pack();
          return;
        }
        if(plotIntensityVolts == true){
          graphTextData.setText(" Beam Position Detector Name and Beam Intensities in Volts\n\n");
          //Loop through the length of the array
          //Step by 10 to display only 1/10th the devices
         
     
       
          while(k < verticalDevicesToPlot.length){
            graphTextData.append("  " + verticalDevicesToPlot[k]  + "\t" + nfExponential.format(verticalIntensityValuesVolts[0][k]) + "\t\t");
          k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }
          graphPanel.add(graphTextData);
          pack();
          return;
        }
        if(plotIntensitydBm == true){
          graphTextData.setText(" Beam Position Detector Name and Beam Intensities in dBm\n\n");
          //Loop through the length of the array
         
     
       
          while(k < verticalDevicesToPlot.length){
            graphTextData.append("  " + verticalDevicesToPlot[k]  + "\t" + nfExponential.format(verticalIntensityValuesdBm[0][k]) + "\t\t");
          k += 10;
	    j += 1;
	      if(j == 7){
	      graphTextData.append("\n");
              //Adjusting k for extraneous items
              j = 1;
              if(k == 60) k = 1;
              if(k == 61) k = 2;
              if(k == 62) k = 3;
              if(k == 63) k = 4;
              if(k == 64) k = 5;
              if(k == 65) k = 6;
              if(k == 66) k = 7;
              if(k == 67) k = 8;
              if(k == 68) k = 9;
             }
          }
          graphPanel.add(graphTextData);
          pack();
          return;
        }
      }
    }


    /**********************
     * BPMS Movable Quads *
     **********************/
    private void assignMovableQuadDiffValues (double[] quadStandsDiffValues) {

        // If every mode flag is false, the method also changes nothing.
        if (PbarDebuncherBPM.noQuadDisplay == true)
            return;

        // Row 1 receives the raw difference at each movable quad column, and row 0 keeps the
        // measured values.
        if (PbarDebuncherBPM.quadDiffPositionDisplayOnly == true) {

            // Display Movable Quads Position Difference Values Only
            for (int i=0; i<15; i++)
                horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
                        differenceHorizMovableQuadStandValues[i] = quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];

            for (int i=0; i<24; i++)
                verticalPositionValues[1][verticalMovableQuadLocations[i]] =
                        differenceVertMovableQuadStandValues[i] = quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];

            // Special Attention to set the diff value = 0.0, if it is very close to zero
            for (int i=0; i<15; i++)
                if (Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0.0;

            // The 0.10 cut tests the raw difference, so the difference arrays keep the small value
            // while only the plotted row shows 0.0.
            for (int i=0; i<24; i++)
                if (Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0.0;

            return;
        }

        // Row 1 here holds the measured position plus the difference. Row 0 at 1.20 with a
        // difference of 0.35 gives 1.55. A difference of 0.05 gives 1.25 in the adjusted array but
        // 0.0 on the plot, because the cut still tests the difference, not the sum.
        if (PbarDebuncherBPM.quadAdjustedDiffPositionDisplayOnly == true) {

            // Display Movable Quads Adjusted Position Difference Values Only
            for (int i=0; i<15; i++)
                horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
                        adjustedDiffHorizMovableQuadStandValues[i] = horizontalPositionValues[0][horizontalMovableQuadLocations[i]] +
                        quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];

            for (int i=0; i<24; i++)
                verticalPositionValues[1][verticalMovableQuadLocations[i]] =
                        adjustedDiffVertMovableQuadStandValues[i] = verticalPositionValues[0][verticalMovableQuadLocations[i]] +
                        quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];

            // Special Attention to set the adjusted diff position value = 0.0, if the diff value is very close to zero
            for (int i=0; i<15; i++)
                if (Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0.0;

            for (int i=0; i<24; i++)
                if (Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0.0;

            return;
        }


        // Both results are kept here: row 1 holds the difference and row 2 the adjusted position,
        // each zeroed by the same 0.10 test on the difference. The position arrays need at least
        // three rows in this mode.
        if (PbarDebuncherBPM.quadDiffAndAdjustedPositionDisplay == true) {

            // Set the difference postion values
            for (int i=0; i<15; i++)
                horizontalPositionValues[1][horizontalMovableQuadLocations[i]] =
                        differenceHorizMovableQuadStandValues[i] = quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];

            for (int i=0; i<24; i++)
                verticalPositionValues[1][verticalMovableQuadLocations[i]] =
                        differenceVertMovableQuadStandValues[i] = quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];

            // Special Attention to set the diff value = 0.0, if it is very close to zero
            for (int i=0; i<15; i++)
                if (Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    horizontalPositionValues[1][horizontalMovableQuadLocations[i]] = 0.0;

            for (int i=0; i<24; i++)
                if (Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    verticalPositionValues[1][verticalMovableQuadLocations[i]] = 0.0;


            // Now set the adjusted diff position values
            for (int i=0; i<15; i++)
                horizontalPositionValues[2][horizontalMovableQuadLocations[i]] =
                        adjustedDiffHorizMovableQuadStandValues[i] = horizontalPositionValues[0][horizontalMovableQuadLocations[i]] +
                        quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]];

            for (int i=0; i<24; i++)
                verticalPositionValues[2][verticalMovableQuadLocations[i]] =
                        adjustedDiffVertMovableQuadStandValues[i] = verticalPositionValues[0][verticalMovableQuadLocations[i]] +
                        quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]];

            // Special Attention to set the adjusted diff value = 0.0, if the diff value is very close to zero
            for (int i=0; i<15; i++)
                if (Math.abs(quadStandsDiffValues[horizontalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    horizontalPositionValues[2][horizontalMovableQuadLocations[i]] = 0.0;

            for (int i=0; i<24; i++)
                if (Math.abs(quadStandsDiffValues[verticalMovableQuadsInTheDataBaseTable[i]]) < 0.10)
                    verticalPositionValues[2][verticalMovableQuadLocations[i]] = 0.0;

            return;
        }


    }

 // assignMovableQuadDiffValues


    /**
     * Start the Debuncher BPM data job
     */
    private void startBPMJob() {

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " startBPMJob()");
        this.publishMessage("Time: " + timeStamper() + " startBPMJob()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " startBPMJob()");

        // Set up the DAQ BPM Job
        initBPMDataJob();

        // initBPMDataJob must run first so that bpmDatajob is set before start. running turns true
        // only after start returns without throwing.
        try {

            // Now kick the DAQ job
            bpmDatajob.start();

            // Change the Boolean running to true
            running = true;

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
            this.publishMessage("Time: " + timeStamper() + " Job setup completed - startBPMJob()");
            if (classBugs) System.out.println("Time: " + timeStamper() + " Job setup completed - startBPMJob()");

        } catch (Exception e) {
            // A failed start leaves running false, and the exception is only printed.
            System.out.println("Time: " + timeStamper() + "Exception starting DaqJob:" + e.getMessage());

            // Initialize the Boolean running to false
            running = false;
        }
    }

 // start BPM Job


    /**
     * Stop the Debuncher BPM data job
     */
    private void stopBPMJob() {

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " stopBPMJob()");
        this.publishMessage("Time: " + timeStamper() + " stopBPMJob()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " stopBPMJob()");

        // stop is called before clearReferences, and the field is cleared last so that a later
        // start builds a new job. If any of these steps throws, running and bpmDatajob keep their
        // old values.
        try {

            // Stop the DAQ Job
            bpmDatajob.stop();

            // Now release the job
            bpmDatajob.clearReferences();
            bpmDatajob = null;

            // Change the Boolean running to false
            running = false;

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
            this.publishMessage("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");
            if (classBugs) System.out.println("Time: " + timeStamper() + " Job Stopped - stopBPMJob()");

        } catch (Exception e) {
            System.out.println ("Time: " + timeStamper() + "Exception stopping DaqJob:" + e.getMessage());
        }
    }

 // stop BPM Job


    /**
     * Email the Debuncher BPM Data
     */
    private void emailBPMData() {

        // Local Elements
        DecimalFormat nfPosition = new DecimalFormat("00.00");
        // With nfPosition above, "00.00" pads to two integer digits and rounds to two decimals, so
        // 3.14159 becomes 03.14. "0.##E0" prints 12345.0 as 1.23E4.
        DecimalFormat nfExponential = new DecimalFormat("0.##E0");
        // Cancelling this dialog returns null, which ends the method below. The subject dialog is
        // shown either way, and its result is passed on as it is.
        String emailAddress = JOptionPane.showInputDialog(null, "Enter Email Address: ", "Email BPM Data",
                JOptionPane.QUESTION_MESSAGE);
        String emailSubjectLine = JOptionPane.showInputDialog(null, "Enter Email Subject Line: ", "Email BPM Data",
                JOptionPane.QUESTION_MESSAGE);

        /*****************
         * Email the BPM *
         *****************/
        if (emailAddress == null) {

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " No email address entered!");
            this.publishMessage("Time: " + timeStamper() + " No email address entered!");
            if (classBugs) System.out.println("Time: " + timeStamper() + "No email address entered!");
            return;

        } // if no email address

        else {
            try {

                // Local Elements
                StringBuffer data = new StringBuffer();

                // email the BPM Data
                MailMessage mm = new MailMessage("Pbar_Debuncher_BPM_Program", emailAddress, emailSubjectLine);
                mm.setHost("smtp.mailhost.example");

                data.append("Horizontal BPM Position Values in mm:\n\n");
                // Only row 0, the measured values, is sent. Each name list must have no more than
                // 60 entries to stay within the value rows.
                for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                    data.append(horizontalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfPosition.format(horizontalPositionValues[0][i]));
                    data.append("\n");
                }

                data.append("\nVertical BPM Position Values in mm:\n\n");
                for (int i=0; i<verticalDevicesToPlot.length; i++) {
                    data.append(verticalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfPosition.format(verticalPositionValues[0][i]));
                    data.append("\n");
                }

                data.append("\nHorizontal BPM Intensity Values in Volts:\n\n");
                for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                    data.append(horizontalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfExponential.format(horizontalIntensityValuesVolts[0][i]));
                    data.append("\n");
                }

                data.append("\nVertical BPM Intensity Values in Volts:\n\n");
                for (int i=0; i<verticalDevicesToPlot.length; i++) {
                    data.append(verticalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfExponential.format(verticalIntensityValuesVolts[0][i]));
                    data.append("\n");
                }

                data.append("\nHorizontal BPM Intensity Values in dBm:\n\n");
                for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                    data.append(horizontalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfPosition.format(horizontalIntensityValuesdBm[0][i]));
                    data.append("\n");
                }

                data.append("\nVertical BPM Intensity Values in dBm:\n\n");
                for (int i=0; i<verticalDevicesToPlot.length; i++) {
                    data.append(verticalDevicesToPlot[i]);
                    data.append("\t");
                    data.append(nfPosition.format(verticalIntensityValuesdBm[0][i]));
                    data.append("\n");
                }

                data.append("\nMovable Quad Position Values in mm:\n\n");
                // This name list may have at most 50 entries, the size of movableQuadData.
                for (int i=0; i<PbarDebuncherBPMNames.getDebuncherBPMMovableQuadAcnetDeviceNames().length; i++) {
                    data.append(PbarDebuncherBPMNames.getDebuncherBPMMovableQuadAcnetDeviceName(i));
                    data.append("\t");
                    data.append(nfPosition.format(movableQuadData[i]));
                    data.append("\n");
                }

                data.append("\nSaved Acnet Devices\n\n");
                // The count of 10 matches the size of savedAcnetDevicesData.
                for (int i=0; i<10; i++) {
                    data.append(PbarDebuncherBPMNames.getDebuncherBPMSavedAcnetDeviceName(i));
                    data.append("\t");
                    data.append(nfPosition.format(savedAcnetDevicesData[i]));
                    data.append("\n");
                }

                mm.add(data.toString());
                mm.send();

            } // try email the BPM Data
            catch (Exception ex) {ex.printStackTrace();}

            // Display status
            this.displaySomeStatus("Time: " + timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
            this.publishMessage("Time: " + timeStamper() + " Pbar Debuncher BPM Data has been emailed to: " + emailAddress);
            if (classBugs) System.out.println ("Time: " + timeStamper() + "Pbar Debuncher BPM Data has been emailed to: " +
                    emailAddress);

        } // ok to email
    }

 // emailBPMData method


    /**
     * Manual position scaling for the BPM plots
     */
    private void manualGraphScaling() {

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " manualGraphScaling() Current Manual Position Scaling is: +/- " +
                positionScaling + " mm");
        this.publishMessage("Time: " + timeStamper() + " manualGraphScaling() Current Manual Position Scaling is: +/- " +
                positionScaling + " mm");
        if (classBugs) System.out.println ("Time: " + timeStamper() + " manualGraphScaling() Current Manual Position Scaling is: +/- "
                + positionScaling + " mm");

        /***********************************************
         * Manual Position Scaling Input Dialog Window *
         ***********************************************/

        Double currentPositionScalingValue = new Double(positionScaling);
        StringBuffer currentPositionScalingValueString = new StringBuffer(currentPositionScalingValue.toString());

        // The current value is offered as the initial text. A cancelled dialog returns null.
        String input = (String)JOptionPane.showInputDialog(null,
                "Enter Position Scaling Value.  Current Manual Position Scaling is: +/- " + positionScaling,
                " Manual Position Scaling ", JOptionPane.QUESTION_MESSAGE,
                null, null, currentPositionScalingValueString);

        // Set the value for Position Manual Scaling
        try {

            // parseDouble(null) throws NullPointerException, which falls to the last catch and
            // reports that no change was made.
            positionScaling = Double.parseDouble(input);

            //   Check the range
            if ( (positionScaling < 0.1) || (positionScaling > 100.0) ) {
                JOptionPane.showMessageDialog(null, " Out-Of-Bounds Value Entered ->  " + positionScaling +
                        "   Bounds are: 0.1 mm <= scaling <= 100.0 mm \n", " ERROR ", JOptionPane.ERROR_MESSAGE);

                // Display Status
                this.displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                this.publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                if (classBugs) System.out.println ("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
                return;
            }

        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(null, " Incorrect Value Entered! Try Again ", " ERROR ",
                    JOptionPane.ERROR_MESSAGE);

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
            this.publishMessage("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
            if (classBugs) System.out.println ("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
            return;
        }
        catch (Exception e) {

            // Display Status
            this.displaySomeStatus("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
            this.publishMessage("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
            if (classBugs) System.out.println ("Time: " + timeStamper() + " No Position Scaling Change Has Been Made!");
            return;
        }

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
        this.publishMessage("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
        if (classBugs) System.out.println ("Time: " + timeStamper() + " New Manual Position Scaling Value = " + positionScaling);
    }

 // manualGraphScaling method


    /**
     * Save BPM Data
     */
    private void writeBPMFileData() {

        // Display Status
        this.displaySomeStatus("Time: " + timeStamper() + " writeBPMFileData()");
        this.publishMessage("Time: " + timeStamper() + " writeBPMFileData()");
        if (classBugs) System.out.println ("Time: " + timeStamper() + " writeBPMFileData()");

        //declare file name and find the filewriting directory
        StringBuffer textFile = new StringBuffer();
        StringBuffer fileName = new StringBuffer();
        // This is a Windows path, and JFileChooser falls back to its default directory when this
        // one does not exist.
        File fileDirectory = new File("y:\\Debuncher BPM Data\\");

        /**********************************
		 * Get file name from JFilechooser
		 **********************************/

		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(fileDirectory);
		int returnVal = chooser.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		   fileName.append(chooser.getSelectedFile());
		if (returnVal == JFileChooser.CANCEL_OPTION)
		   return;

		try {
            // Open the new file
            File outputFile = new File(fileName.toString());
            // FileWriter replaces any existing file of the chosen name.
            FileWriter output = new FileWriter(outputFile);

            textFile.append("Horizontal BPM Position Values:\n\n");
            for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                textFile.append(horizontalDevicesToPlot[i]);
                textFile.append("\t");
                // This writes full Double.toString precision, unlike the rounded email text. It
                // uses row 0 only, with the same length limits as the email.
                textFile.append(Double.toString(horizontalPositionValues[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nVertical BPM Position Values:\n\n");
            for (int i=0; i<verticalDevicesToPlot.length; i++) {
                textFile.append(verticalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(verticalPositionValues[0][i]));
                textFile.append("\n");
            }

             textFile.append("\nHorizontal BPM Intensity Values in Volts:\n\n");
            for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                textFile.append(horizontalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(horizontalIntensityValuesVolts[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nVertical BPM Position Values in Volts:\n\n");
            for (int i=0; i<verticalDevicesToPlot.length; i++) {
                textFile.append(verticalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(verticalIntensityValuesVolts[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nHorizontal BPM Position Values in dBm:\n\n");
            for (int i=0; i<horizontalDevicesToPlot.length; i++) {
                textFile.append(horizontalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(horizontalIntensityValuesdBm[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nVertical BPM Position Values in dBm:\n\n");
            for (int i=0; i<verticalDevicesToPlot.length; i++) {
                textFile.append(verticalDevicesToPlot[i]);
                textFile.append("\t");
                textFile.append(Double.toString(verticalIntensityValuesdBm[0][i]));
                textFile.append("\n");
            }

            textFile.append("\nMovable Quads Position Values in mm:\n\n");
            for (int i=0; i<PbarDebuncherBPMNames.getDebuncherBPMMovableQuadAcnetDeviceNames().length; i++) {
                textFile.append(PbarDebuncherBPMNames.getDebuncherBPMMovableQuadAcnetDeviceName(i));
                textFile.append("\t");
                // append(double) gives the same Double.toString form as the lines above.
                textFile.append(movableQuadData[i]);
                textFile.append("\n");
            }

            textFile.append("\nSaved Acnet Devices\n\n");
            for (int i=0; i<10; i++) {
                textFile.append(PbarDebuncherBPMNames.getDebuncherBPMSavedAcnetDeviceName(i));
                textFile.append("\t");
                textFile.append(savedAcnetDevicesData[i]);
                textFile.append("\n");
            }

            // write new text to file
            output.write(textFile.toString());
            output.close();

        } catch (IOException ex) { ex.printStackTrace(); }
    }


    //
    // Stored Data Array holding values of the last position plotted
    //
    


    /**
     * Like its horizontal counterpart, this starts as one row of 60 zeros. The one-series layout
     * is used until a differently shaped array is assigned, so the device names need at least 60
     * entries from the first refresh.
     */
    


    


    


    


    


	/**
	*  Rebuilds the titles and data sets of the position and intensity plots.
	*
	*  method: updatePlot
	*
	*/
	private void updatePlot()
	{
		// Nothing is redrawn until firstPlot has been set, so refreshes that arrive earlier are
		// dropped.
		if (!firstPlot)
			return;

		displaySomeStatus("Time: " + timeStamper() + " updatePlot()");
        publishMessage("Time: " + timeStamper() + " updatePlot()");

		// classBugs is a static field, not a final constant. This check is evaluated on every call
		// and prints only when the flag is true.
		if (classBugs)
			System.out.println("Time: " + timeStamper() + " updatePlot()");

	if (plotPosition)
	{
		//
		// Horizontal View Position Data
		//
		List plotTitle = horizontalBPMDataGraphPosition.getSubtitles();
        System.out.println("\r\n\r\ntitle = " + plotTitle.get(0));
		Font font = new Font("Dialog",Font.BOLD,16);
		// remove(0) throws IndexOutOfBoundsException on an empty subtitle list, and so does the
		// get(0) above. The chart must already hold at least one subtitle.
		plotTitle.remove(0);
		horizontalPositionTitle = new StringBuffer("Debuncher Horizontal Beam Positions");
		appendTitleMessage();
		horizontalPositionTitle.append(titleExtension);
		TextTitle horizontalTextTitle = new TextTitle( horizontalPositionTitle.toString() );
		horizontalTextTitle.setFont(font);
		// The title goes back at index 0, the slot the next refresh removes, so the list does not
		// grow with each call.
		plotTitle.add(0,horizontalTextTitle);
        System.out.println("tt 1");
		horizontalBPMDataGraphPosition.setTitle(horizontalTextTitle);

		//
		// Vertical View Position Data
		//
		plotTitle = verticalBPMDataGraphPosition.getSubtitles();
		plotTitle.remove(0);
		verticalPositionTitle = new StringBuffer("Debuncher Vertical Beam Positions");
		// This reuses titleExtension as it stood after the horizontal title was built.
		// appendTitleMessage is not called again here.
		verticalPositionTitle.append(titleExtension);
		TextTitle verticalTextTitle = new TextTitle( verticalPositionTitle.toString() );
		verticalTextTitle.setFont(font);
		plotTitle.add(0,verticalTextTitle);
        System.out.println("tt 2");
		// This is the title just inserted at index 0, the same object as verticalTextTitle.
		verticalBPMDataGraphPosition.setTitle( (TextTitle)plotTitle.get(0) );
		
		//
		// Horizontal View Position Data
		//
		horizontalDataSetPosition = new DefaultCategoryDataset();
		
		// The number of rows picks the layout. One row gives one series. Two rows give a pair
		// chosen by the quad flags. Three rows give all three series. Any other row count leaves
		// the dataset empty.
		if (horizontalPositionValues.length == 1) 
  		{ 
			// This reads horizontalDevicesToPlot[0], so the device array must be non-null and
			// non-empty before any position refresh.
			System.out.println("hori length == 1 devices 0 = " + horizontalDevicesToPlot[0]);
			for (int k = 0; k < horizontalPositionValues[0].length; k++)
			{
				// Each value's category is the device name at the same column index. The device
				// array needs at least as many entries as the row has columns.
				horizontalDataSetPosition.addValue(horizontalPositionValues[0][k], positionSeriesNames1[0], horizontalDevicesToPlot[k]);
			}	
		}
		else if (horizontalPositionValues.length == 2)
		{
		    System.out.println("hori length == 2 " + horizontalDevicesToPlot[0]);
			// With two rows and neither quad flag set, no values are added and the horizontal plot
			// is cleared. Both flags are meant to be exclusive of the others.
			if (quadDiffPositionDisplayOnly)
			{
				for (int k = 0; k < horizontalPositionValues[0].length; k++)
				{
					horizontalDataSetPosition.addValue(horizontalPositionValues[0][k], positionSeriesNames2[0], horizontalDevicesToPlot[k]);
					horizontalDataSetPosition.addValue(horizontalPositionValues[1][k], positionSeriesNames2[1], horizontalDevicesToPlot[k]);
				}	
			}
			// The row 0 series name is the same string in both name sets. If both flags were set,
			// this loop would overwrite the row 0 values added above.
			if (quadAdjustedDiffPositionDisplayOnly)
			{
				for (int k = 0; k < horizontalPositionValues[0].length; k++)
				{
					horizontalDataSetPosition.addValue(horizontalPositionValues[0][k], positionSeriesNames3[0], horizontalDevicesToPlot[k]);
					horizontalDataSetPosition.addValue(horizontalPositionValues[1][k], positionSeriesNames3[1], horizontalDevicesToPlot[k]);
				}	
			}
		}
		else if (horizontalPositionValues.length == 3)
		{
	 	    System.out.println("hori length == 3" + horizontalDevicesToPlot[0]);
			for (int k = 0; k < horizontalPositionValues[0].length; k++)
			{
				horizontalDataSetPosition.addValue(horizontalPositionValues[0][k], positionSeriesNames4[0], horizontalDevicesToPlot[k]);
				horizontalDataSetPosition.addValue(horizontalPositionValues[1][k], positionSeriesNames4[1], horizontalDevicesToPlot[k]);
				horizontalDataSetPosition.addValue(horizontalPositionValues[2][k], positionSeriesNames4[2], horizontalDevicesToPlot[k]);
			}	
		}
		
		//
		// Vertical View Position Data
		//
		verticalDataSetPosition = new DefaultCategoryDataset();
		
		if (verticalPositionValues.length == 1) 
  		{ 
			System.out.println("vert length == 1 devices 0 = " + verticalDevicesToPlot[0]);
			for (int k = 0; k < verticalPositionValues[0].length; k++)
			{
				verticalDataSetPosition.addValue(verticalPositionValues[0][k], positionSeriesNames1[0], verticalDevicesToPlot[k]);
			}	
		}
		else if (verticalPositionValues.length == 2)
		{
			System.out.println("vert length == 2 devices 0 = " + verticalDevicesToPlot[0]);
			if (quadDiffPositionDisplayOnly)
			{
				for (int k = 0; k < verticalPositionValues[0].length; k++)
				{
					verticalDataSetPosition.addValue(verticalPositionValues[0][k], positionSeriesNames2[0], verticalDevicesToPlot[k]);
					verticalDataSetPosition.addValue(verticalPositionValues[1][k], positionSeriesNames2[1], verticalDevicesToPlot[k]);
				}	
			}
			if (quadAdjustedDiffPositionDisplayOnly)
			{
				for (int k = 0; k < verticalPositionValues[0].length; k++)
				{
					verticalDataSetPosition.addValue(verticalPositionValues[0][k], positionSeriesNames3[0], verticalDevicesToPlot[k]);
					verticalDataSetPosition.addValue(verticalPositionValues[1][k], positionSeriesNames3[1], verticalDevicesToPlot[k]);
				}	
			}
		}
		else if (verticalPositionValues.length == 3)
		{
			System.out.println("vert length == 3 devices 0 = " + verticalDevicesToPlot[0]);
			for (int k = 0; k < verticalPositionValues[0].length; k++)
			{
				verticalDataSetPosition.addValue(verticalPositionValues[0][k], positionSeriesNames4[0], verticalDevicesToPlot[k]);
				verticalDataSetPosition.addValue(verticalPositionValues[1][k], positionSeriesNames4[1], verticalDevicesToPlot[k]);
				verticalDataSetPosition.addValue(verticalPositionValues[2][k], positionSeriesNames4[2], verticalDevicesToPlot[k]);
			}	
		}
		
		((CategoryPlot)horizontalPanelPosition.getChart().getPlot()).setDataset(horizontalDataSetPosition);
		((CategoryPlot)verticalPanelPosition.getChart().getPlot()).setDataset(verticalDataSetPosition);
		
		// The limit fields all start at 0.0. Until they are assigned, both bounds of this axis are
		// set to 0.0.
		horizRangeAxisPosition.setUpperBound(horizMaxAxisValuePosition);
		horizRangeAxisPosition.setLowerBound(horizMinAxisValuePosition);

		vertRangeAxisPosition.setUpperBound(vertMaxAxisValuePosition);
		vertRangeAxisPosition.setLowerBound(vertMinAxisValuePosition);
	}
		//
		// update the intensity information in Volts
		//
		if (plotIntensityVolts)
		{
			// This method never clears the flag, so the horizontal intensity rebuild repeats on
			// every call while the flag stays set.
			if (oneTimeIntensityHoriz)
			{			
				List plotTitle = horizontalBPMDataGraphIntensity.getSubtitles();
				Font font = new Font("Dialog",Font.BOLD,16);
				plotTitle.remove(0);
				horizontalIntensityTitle = new StringBuffer("Debuncher Horizontal Beam Intensities");
				appendTitleMessage();
				horizontalIntensityTitle.append(titleExtension);
				TextTitle horizontalTextTitle = new TextTitle( horizontalIntensityTitle.toString() );
				horizontalTextTitle.setFont(font);
				plotTitle.add(0,horizontalTextTitle);
				System.out.println("tt 3");
				horizontalBPMDataGraphIntensity.setTitle(horizontalTextTitle);

				horizontalDataSetIntensity = new DefaultCategoryDataset();
				// Every row goes under the one series name, so for the same device a later row
				// replaces an earlier row's value. With the declared one-row arrays, each device
				// gets one bar.
				for (int i = 0; i < horizontalIntensityValuesVolts.length; i++)
				{
					for (int k = 0; k < horizontalIntensityValuesVolts[i].length; k++)
					{
						horizontalDataSetIntensity.addValue( horizontalIntensityValuesVolts[i][k] , "BPM Intensity Values ( Volts )" , horizontalDevicesToPlot[k] );
					}
				}
			
				( (CategoryPlot)horizontalPanelIntensity.getChart().getPlot()).setDataset(horizontalDataSetIntensity);
				horizRangeAxisIntensity.setUpperBound(horizMaxAxisValueIntensityVolts);
				horizRangeAxisIntensity.setLowerBound(horizMinAxisValueIntensityVolts);
			}	

			// Vertical counterpart of the block above, gated by its own flag. Either plane can
			// refresh without the other.
			if (oneTimeIntensityVert)
			{
				List plotTitle = verticalBPMDataGraphIntensity.getSubtitles();
				Font font = new Font("Dialog",Font.BOLD,16);
				plotTitle.remove(0);
				verticalIntensityTitle = new StringBuffer("Debuncher Vertical Beam Intensities");
				appendTitleMessage();
				verticalIntensityTitle.append(titleExtension);
				TextTitle verticalTextTitle = new TextTitle( verticalIntensityTitle.toString() );
				verticalTextTitle.setFont(font);
				plotTitle.add(0,verticalTextTitle);
				System.out.println("tt 4");
				verticalBPMDataGraphIntensity.setTitle(verticalTextTitle);
			
				verticalDataSetIntensity = new DefaultCategoryDataset();
				for (int i = 0; i < verticalIntensityValuesVolts.length; i++)
				{
					for (int k = 0; k < verticalIntensityValuesVolts[i].length; k++)
					{
						verticalDataSetIntensity.addValue( verticalIntensityValuesVolts[i][k] , "BPM Intensity Values ( Volts )" , verticalDevicesToPlot[k] );
					}
				}
				( (CategoryPlot)verticalPanelIntensity.getChart().getPlot()).setDataset(verticalDataSetIntensity);
				vertRangeAxisIntensity.setUpperBound(vertMaxAxisValueIntensityVolts);
				vertRangeAxisIntensity.setLowerBound(vertMinAxisValueIntensityVolts);
			}
		}
		
		// The Volts and dBm blocks write the same intensity panels and axes. If both flags are
		// set, the dBm block runs last, and its dataset and bounds are what stay on screen.
		if (plotIntensitydBm)
		{
			if (oneTimeIntensityHoriz)
			{
				List plotTitle = horizontalBPMDataGraphIntensity.getSubtitles();
				Font font = new Font("Dialog",Font.BOLD,16);
				plotTitle.remove(0);
				horizontalIntensityTitle = new StringBuffer("Debuncher Horizontal Beam Intensities");
				appendTitleMessage();
				horizontalIntensityTitle.append(titleExtension);
				TextTitle horizontalTextTitle = new TextTitle( horizontalIntensityTitle.toString() );
				horizontalTextTitle.setFont(font);
				plotTitle.add(0,horizontalTextTitle);
				System.out.println("tt 5");
				horizontalBPMDataGraphIntensity.setTitle(horizontalTextTitle);

				// A fresh dataset replaces the old one, so devices missing from this refresh drop
				// off the chart instead of keeping stale bars.
				horizontalDataSetIntensity = new DefaultCategoryDataset();

				for (int i = 0; i < horizontalIntensityValuesdBm.length; i++)
				{
					for (int k = 0; k < horizontalIntensityValuesdBm[i].length; k++)
					{
						horizontalDataSetIntensity.addValue( horizontalIntensityValuesdBm[i][k] , "BPM Intensity Values ( dBm )" , horizontalDevicesToPlot[k] );
					}
				}
			
				( (CategoryPlot)horizontalPanelIntensity.getChart().getPlot()).setDataset(horizontalDataSetIntensity);
				// These dBm limits replace any Volts limits set earlier in this call.
				horizRangeAxisIntensity.setUpperBound(horizMaxAxisValueIntensitydBm);
				horizRangeAxisIntensity.setLowerBound(horizMinAxisValueIntensitydBm);
			}	

			if (oneTimeIntensityVert)
			{
				List plotTitle = verticalBPMDataGraphIntensity.getSubtitles();
				Font font = new Font("Dialog",Font.BOLD,16);
				plotTitle.remove(0);
				verticalIntensityTitle = new StringBuffer("Debuncher Vertical Beam Intensities");
				appendTitleMessage();
				verticalIntensityTitle.append(titleExtension);
				TextTitle verticalTextTitle = new TextTitle( verticalIntensityTitle.toString() );
				verticalTextTitle.setFont(font);
				plotTitle.add(0,verticalTextTitle);
				System.out.println("tt 6");
				verticalBPMDataGraphIntensity.setTitle(verticalTextTitle);
			
				verticalDataSetIntensity = new DefaultCategoryDataset();
				for (int i = 0; i < verticalIntensityValuesdBm.length; i++)
				{
					for (int k = 0; k < verticalIntensityValuesdBm[i].length; k++)
					{
						verticalDataSetIntensity.addValue( verticalIntensityValuesdBm[i][k] , "BPM Intensity Values ( dBm )" , verticalDevicesToPlot[k] );
					}
				}
				( (CategoryPlot)verticalPanelIntensity.getChart().getPlot()).setDataset(verticalDataSetIntensity);
				vertRangeAxisIntensity.setUpperBound(vertMaxAxisValueIntensitydBm);
				vertRangeAxisIntensity.setLowerBound(vertMinAxisValueIntensitydBm);
			}
		}
		// These nested ifs act as one AND: the text display is prepared only when all four
		// combined position-and-intensity flags are false and at least one plane flag is set.
		if (!horizPosAndIntVolts)
		if (!vertPosAndIntVolts)
		if (!horizPosAndIntdBm)
		if (!vertPosAndIntdBm)
		if (horizPlane || vertPlane)  // don't reclculate if not required
			prepareGraphTextDataDisplay();
	}


    /**
     * plotPosition has no initializer, so like the other two flags it starts false. reloadGraph()
     * rebuilds only the datasets whose flag is true.
     */
    


    // represents the chart data set interface, default data set






    // represents the array of difference movable quad values
    



    // difference values for position, voltage and dBm values
    

    

    



    // ControlsWidget ViewStatus status bar
    // at bottom of SWING GUI






    /**
     * used to re-load the graph
     */
    private void reloadGraph() {
        // Each reload writes the same timestamped line to the status bar, the message viewer and
        // the logger.
        displaySomeStatus( "Time: " + timeStamper() + " reloadGraph()" );
        publishMessage( "Time: " + timeStamper() + " reloadGraph()" );
        if( classBugs ) {
            System.out.println( "Time: " + timeStamper() + " reloadGraph()" );
        }
        // The current graph panel is taken off and the frame repacked before the data are rebuilt,
        // and plotBPMData() runs last, after every dataset has been refilled.
        getContentPane().remove( graphPanel );
        this.pack();

        // now for difference of 2 arrays,  or any double array with 120 elements,
        // find difference between each array values
        if( oneTimeLiveDataMinusRecalledRecord ) {
            // This branch needs recalledRecordData set. Its position and intensity arrays must
            // hold at least 120 values and its movable quad array at least 50, since the loops
            // below index that far. The arrays allocated here are replaced by what the getters
            // return.
            double[] recalledBPMPositions = new double[120];
            double[] recalledBPMIntensitiesVolts = new double[120];
            double[] recalledBPMIntensitiesdBm = new double[120];

            double[] differenceBPMPositionValues = new double[120];
            double[] differenceBPMIntensitiesVolts = new double[120];
            double[] differenceBPMIntensitiesdBm = new double[120];

            double[] recalledMovableQuadStandValues = new double[50];


            recalledBPMPositions = recalledRecordData.getBpmPositions();
            recalledBPMIntensitiesVolts = recalledRecordData.getBpmIntensitiesVolts();
            recalledBPMIntensitiesdBm = recalledRecordData.getBpmIntensitiesdBm();
            recalledMovableQuadStandValues = recalledRecordData.getbpmMovableQuads();

            //position
            for( int i = 0; i < 120; i++ ) {
                if( classBugs ) {
                    System.out.println( "Recalled position value " + i + " = " + recalledBPMPositions[i] );
                }
                if( classBugs ) {
                    System.out.println( "Current position value " + i + " = " + allPositionValues[i] );
                }
                // Live minus recalled: a live 1.50 mm against a recalled 0.25 mm gives 1.25 mm.
                differenceBPMPositionValues[i] = allPositionValues[i] - recalledBPMPositions[i];
                if( classBugs ) {
                    System.out.println(
                            "Current position value - Recalled position value " + i + " = " + differenceBPMPositionValues[i] );
                }

                //Volt
                if( classBugs ) {
                    System.out.println( "Recalled intensity value Volts " + i + " = " + recalledBPMIntensitiesVolts[i] );
                }
                if( classBugs ) {
                    System.out.println( "Current intensity value Volts " + i + " = " + allIntensityValuesVolts[i] );
                }
                differenceBPMIntensitiesVolts[i] = allIntensityValuesVolts[i] - recalledBPMIntensitiesVolts[i];
                if( classBugs ) {
                    System.out.println( "Current intensity value Volts - Recalled intensity value Volts " + i + " = " +
                                        differenceBPMIntensitiesVolts[i] );
                }

                // dBm
                if( classBugs ) {
                    System.out.println( "Recalled intensity value dBm " + i + " = " + recalledBPMIntensitiesdBm[i] );
                }
                if( classBugs ) {
                    System.out.println( "Current intensity value dBm " + i + " = " + allIntensityValuesdBm[i] );
                }
                differenceBPMIntensitiesdBm[i] = allIntensityValuesdBm[i] - recalledBPMIntensitiesdBm[i];
                if( classBugs ) {
                    System.out.println( "Current intensity value dBm - Recalled intensity value dBm " + i + " = " +
                                        differenceBPMIntensitiesdBm[i] );
                }

            }//end i loop

            // movable quads
            for( int i = 0; i < 50; i++ ) {
                if( classBugs ) {
                    System.out.println( "Recalled movable quad value mm " + i + " = " + recalledMovableQuadStandValues[i] );
                }
                if( classBugs ) {
                    System.out.println( "Current movable quad value mm " + i + " = " + movableQuadData[i] );
                }
                // This array is a field, so these 50 differences persist after the method returns
                // and are reused by the RecAMinusB branch on later reloads.
                differenceMovableQuadStandValues[i] = movableQuadData[i] - recalledMovableQuadStandValues[i];
                if( classBugs ) {
                    System.out.println( "Current movable quad value mm - Recalled movable quad value mm " + i + " = " +
                                        differenceMovableQuadStandValues[i] );
                }
            }//end i loop


            // The flags are checked in this order, so if more than one were set the widest shape
            // would win; setQuadDisplayMenu(1) clears all but noQuadDisplay. Each new allocation
            // zeroes every row. If no flag is set, the arrays keep their previous shape and
            // values.
            if( noQuadDisplay ) {
                horizontalPositionValues = new double[1][60];
                verticalPositionValues = new double[1][60];
            }

            if( quadDiffPositionDisplayOnly || quadAdjustedDiffPositionDisplayOnly ) {
                horizontalPositionValues = new double[2][60];
                verticalPositionValues = new double[2][60];
            }

            if( quadDiffAndAdjustedPositionDisplay ) {
                horizontalPositionValues = new double[3][60];
                verticalPositionValues = new double[3][60];
            }

            // split the 120 BPMs: in 0-19, 40-59 and 80-99 even indices are horizontal and odd ones vertical,
            // in 20-39, 60-79 and 100-119 odd indices are horizontal and even ones vertical
            int ii = 0, jj = 0, kk = 0;

            // This loop actually ends at the break below. Each block of 20 indices gives 10
            // horizontal and 10 vertical values. By index 119 both ii and jj are therefore 60, and
            // index 119 is the 60th horizontal value, so it triggers the break.
            while( jj < 121 ) {
                // Only row 0 is written here. Rows 1 and 2, present in the quad display modes, are
                // not touched by this loop. The intensity arrays always keep a single row.
                if( ( kk >= 0 && kk <= 19 ) || ( kk >= 40 && kk <= 59 ) || ( kk >= 80 && kk <= 99 ) ) {
                    if( kk == 0 || kk % 2 == 0 ) {
                        //horizontal
                        horizontalPositionValues[0][ii] = differenceBPMPositionValues[kk];
                        horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesVolts[kk];
                        horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesdBm[kk];
                        if( classBugs ) {
                            System.out.println( "Odd sector horizontal kk = " + kk );
                        }
                        ii++;
                    } else {
                        //vertical
                        verticalPositionValues[0][jj] = differenceBPMPositionValues[kk];
                        verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesVolts[kk];
                        verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesdBm[kk];
                        if( classBugs ) {
                            System.out.println( "Odd sector vertical kk = " + kk );
                        }
                        jj++;
                    }
                }//end if loop 1
                if( ( kk >= 20 && kk <= 39 ) || ( kk >= 60 && kk <= 79 ) || ( kk >= 100 && kk <= 119 ) ) {
                    if( kk % 2 != 0 ) {
                        //horizontal
                        horizontalPositionValues[0][ii] = differenceBPMPositionValues[kk];
                        horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesVolts[kk];
                        horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesdBm[kk];
                        if( classBugs ) {
                            System.out.println( "Even sector horizontal kk = " + kk );
                        }
                        ii++;
                        // The 60th horizontal value comes from index 119, the last BPM. The
                        // vertical at 118 has already brought jj to 60, so without this break jj
                        // would never reach the loop bound.
                        if( ii == 60 ) {break;}
                    } else {
                        //vertical
                        verticalPositionValues[0][jj] = differenceBPMPositionValues[kk];
                        verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesVolts[kk];
                        verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesdBm[kk];
                        if( classBugs ) {
                            System.out.println( "Even sector vertical kk = " + kk );
                        }
                        jj++;
                    }

                }//end if loop 2
                kk++;
            }//end while loop

            // now for the movable quads
            assignMovableQuadDiffValues( differenceMovableQuadStandValues );


        }//end if oneTimeLiveDataMinusRecalledRecord

        // Runs only when the one-time branch above did not. It plots the RecAMinusB fields as they
        // stand, without computing them. It passes on the movable quad differences left from the
        // last one-time pass, or zeros if none has run.
        if( !oneTimeLiveDataMinusRecalledRecord &&
            displayDifferenceValues ) {


            if( noQuadDisplay ) {
                horizontalPositionValues = new double[1][60];
                verticalPositionValues = new double[1][60];
            }

            if( quadDiffPositionDisplayOnly || quadAdjustedDiffPositionDisplayOnly ) {
                horizontalPositionValues = new double[2][60];
                verticalPositionValues = new double[2][60];
            }

            if( quadDiffAndAdjustedPositionDisplay ) {
                horizontalPositionValues = new double[3][60];
                verticalPositionValues = new double[3][60];
            }

            // split the 120 BPMs: in 0-19, 40-59 and 80-99 even indices are horizontal and odd ones vertical,
            // in 20-39, 60-79 and 100-119 odd indices are horizontal and even ones vertical
            int ii = 0, jj = 0, kk = 0;

            while( jj < 121 ) {
                if( ( kk >= 0 && kk <= 19 ) || ( kk >= 40 && kk <= 59 ) || ( kk >= 80 && kk <= 99 ) ) {
                    if( kk == 0 || kk % 2 == 0 ) {
                        //horizontal
                        horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
                        horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                        horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
                        if( classBugs ) {
                            System.out.println( "Odd sector horizontal kk = " + kk );
                        }
                        ii++;
                    } else {
                        //vertical
                        verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
                        verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                        verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
                        if( classBugs ) {
                            System.out.println( "Odd sector vertical kk = " + kk );
                        }
                        jj++;
                    }
                }//end if loop 1
                if( ( kk >= 20 && kk <= 39 ) || ( kk >= 60 && kk <= 79 ) || ( kk >= 100 && kk <= 119 ) ) {
                    if( kk % 2 != 0 ) {
                        //horizontal
                        horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
                        horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                        horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
                        if( classBugs ) {
                            System.out.println( "Even sector horizontal kk = " + kk );
                        }
                        ii++;
                        // Same exit as in the one-time branch: index 119 fills the 60th horizontal
                        // slot after index 118 has filled the 60th vertical one.
                        if( ii == 60 ) {break;}
                    } else {
                        //vertical
                        verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
                        verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
                        verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
                        if( classBugs ) {
                            System.out.println( "Even sector vertical kk = " + kk );
                        }
                        jj++;
                    }

                }//end if loop 2
                kk++;
            }//end while loop

            // now for the movable quads
            assignMovableQuadDiffValues( differenceMovableQuadStandValues );
        }//end if !oneTimeLiveDataMinusRecalledRecord && displayDifferenceValues



        // The device name arrays supply the column keys for k from 0 to 59, so each needs at least
        // 60 entries. A dataset is rebuilt only when its flag is set; otherwise the static dataset
        // from an earlier call stays as it was.
        if( plotPosition ) {
            horizontalDataSetPosition = new DefaultCategoryDataset();
            for( int i = 0; i < horizontalPositionValues.length; i++ ) {
                for( int k = 0; k < horizontalPositionValues[i].length; k++ ) {
                    horizontalDataSetPosition.addValue(
                            horizontalPositionValues[i][k],
                            "BPM Position Values ( mm )",
                            horizontalDevicesToPlot[k] );
                }//end k loop
            }//end i loop

            verticalDataSetPosition = new DefaultCategoryDataset();
            for( int i = 0; i < verticalPositionValues.length; i++ ) {
                for( int k = 0; k < verticalPositionValues[i].length; k++ ) {
                    verticalDataSetPosition.addValue(
                            verticalPositionValues[i][k],
                            "BPM Position Values ( mm )",
                            verticalDevicesToPlot[k] );
                }//end k loop
            }//end i loop
        }//end if plotPosition

        // volts
        if( plotIntensityVolts ) {
            horizontalDataSetIntensity = new DefaultCategoryDataset();
            for( int i = 0; i < horizontalIntensityValuesVolts.length; i++ ) {
                for( int k = 0; k < horizontalIntensityValuesVolts[i].length; k++ ) {
                    horizontalDataSetIntensity.addValue(
                            horizontalIntensityValuesVolts[i][k],
                            "BPM Intensity Values (Volts)",
                            horizontalDevicesToPlot[k] );
                }//end k loop
            }//end i loop

            verticalDataSetIntensity = new DefaultCategoryDataset();
            for( int i = 0; i < verticalIntensityValuesVolts.length; i++ ) {
                for( int k = 0; k < verticalIntensityValuesVolts[i].length; k++ ) {
                    verticalDataSetIntensity.addValue(
                            verticalIntensityValuesVolts[i][k],
                            "BPM Intensity Values (Volts)",
                            verticalDevicesToPlot[k] );
                }//end k loop
            }//end i loop
        }//end if plotIntensityVolts

        // dBm values
        if( plotIntensitydBm ) {
            // This block runs after the volts block and reassigns the same two intensity datasets.
            // If both intensity flags are set, the dBm values are the ones plotted.
            horizontalDataSetIntensity = new DefaultCategoryDataset();
            for( int i = 0; i < horizontalIntensityValuesdBm.length; i++ ) {
                for( int k = 0; k < horizontalIntensityValuesdBm[i].length; k++ ) {
                    horizontalDataSetIntensity.addValue(
                            horizontalIntensityValuesdBm[i][k],
                            "BPM Intensity Values (dBm)",
                            horizontalDevicesToPlot[k] );
                }//end k loop
            }//end i loop

            verticalDataSetIntensity = new DefaultCategoryDataset();
            for( int i = 0; i < verticalIntensityValuesdBm.length; i++ ) {
                for( int k = 0; k < verticalIntensityValuesdBm[i].length; k++ ) {
                    verticalDataSetIntensity.addValue(
                            verticalIntensityValuesdBm[i][k],
                            "BPM Intensity Values (dBm)",
                            verticalDevicesToPlot[k] );
                }//end k loop
            }//end i loop
        }//end if plotIntensitydBm


        // When no plot flag is set, plotBPMData() gets the datasets left from the previous call
        // unchanged.
        plotBPMData();
    }

// end reloadGraph()

    /**
    * <P>
    * shows the database record titles in a modal dialog;
    * a double-click on a row selects that record
    * <P>
    */
    private void displayDatabaseRecordsTitles() {
        displaySomeStatus( "Time: " + timeStamper() + " displayDatabaseRecordsTitles()" );
        publishMessage( "Time: " + timeStamper() + " displayDatabaseRecordsTitles()" );
        if( classBugs ) {
            System.out.println( "Time: " + timeStamper() + " displayDatabaseRecordsTitles()" );
        }

        // Reset here so that closing the dialog without a double-click leaves -1, meaning no
        // record was chosen.
        recordSelectedFromMenu = -1;

        JScrollPane scrollPane = new JScrollPane( dataBaseRecordsTitlesTable );

        // add mouse listener for double-click of row element
        MouseListener mouseListener = new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent e ) {
                if( e.getClickCount() == 2 ) {
                    if( classBugs ) {
                        System.out.println( "Mouse detected row = " + dataBaseRecordsTitlesTable.getSelectedRow() );
                    }
                    int row = dataBaseRecordsTitlesTable.getSelectedRow();
                    // Column 0 must hold the record number as decimal text; anything else makes
                    // the Integer constructor throw NumberFormatException.
                    Object recordNumber = dataBaseRecordsTitlesTable.getValueAt( row, 0 );
                    if( classBugs ) {
                        System.out.println( "Record number = " + recordNumber.toString() );
                    }
                    Integer recNumber = new Integer( recordNumber.toString() );
                    recordSelectedFromMenu = recNumber;
                    // Disposing ends the modal wait in displayDatabaseRecordsTitles() with the
                    // chosen number already stored.
                    dataBaseRecordsDialogFrame.dispose();
                }
            }//end MouseClicked
        };//end mouseListener

        dataBaseRecordsTitlesTable.addMouseListener( mouseListener );

        // The dialog is modal, so setVisible(true) below blocks until the dialog is disposed, by a
        // double-click or by closing it. The caller can read recordSelectedFromMenu straight after
        // this method returns.
        dataBaseRecordsDialogFrame = new JDialog( pbarDebuncherBPM,
                                                  "Debuncher BPM Database Records",
                                                  true
        );
        dataBaseRecordsDialogFrame.getContentPane().add( scrollPane );
        dataBaseRecordsDialogFrame.setSize( 500, 500 );

        dataBaseRecordsDialogFrame.setResizable( false );
        dataBaseRecordsDialogFrame.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        // Passing null centres the dialog on the screen.
        dataBaseRecordsDialogFrame.setLocationRelativeTo( null );
        dataBaseRecordsDialogFrame.setVisible( true );
    }

//end displayDatabaseRecordsTitles


    /**
    * <P>
    * sets and returns current date
    * <P>
    */
    public static String timeStamper() {
        Date date = new Date();
        // This uses the default locale's date and time style, so the timestamp text in status and
        // log lines depends on the locale.
        return DateFormat.getDateTimeInstance().format( date );
    }

 //end timeStamper()

    /**
    * <P>
    * Uses the ControlsWidget ViewStatus status bar
    * at bottom of SWING GUI
    */
    public static void displaySomeStatus( String message ) {
        // statusbar is static and must be assigned before the first call, or this throws
        // NullPointerException; reloadGraph() and displayDatabaseRecordsTitles() both call this
        // first.
        statusbar.setText( message );
    }


    public static void setProgressBar( String value ) {
        // Like the status bar, progressbar must be assigned before the first call, and the value
        // is shown as the text given.
        progressbar.setText( value );
        if( classBugs ) {
            System.out.println( "public static void setProgressBar( String value ) called with: " + value );
        }//end if classBugs
    }


    /**
    * <P>
    * Logs message to message widget and logger
    * <P>
    */
    public static void publishMessage( String message ) {
        // Log to message widget
        MessageViewer.publish( message );
        // Log it
        logger.log( Level.INFO, message );
    }

 //end of publishMessage()

    /**
    * <P>
    * Displays error message to a popup message dialog box
    * and to logger
    * <P>
    */
    public static void postErrorMessage( String message ) {
        //Display message to GUI
        JOptionPane.showMessageDialog( null,
                                       message,
                                       " ERROR! ",
                                       JOptionPane.ERROR_MESSAGE
        );
        //Log it
        logger.log( Level.SEVERE, message );
    }

 //end postErrorMessage()

    /**
    * <P>
    * Displays information message to a popup message dialog box
    * and to logger
    * <P>
    */
    public static void postInformationMessage( String message ) {
        //Display message to GUI
        JOptionPane.showMessageDialog( null,
                                       message,
                                       " MESSAGE! ",
                                       JOptionPane.INFORMATION_MESSAGE
        );
        //Log it
        logger.log( Level.INFO, message );
    }

 //end postInformationMessage()


    /**
    * <P>
    * Displays warning message to a popup message dialog box
    * and to logger
    * <P>
    */
    public static void postWarningMessage( String message ) {
        //Display message to GUI
        JOptionPane.showMessageDialog( null,
                                       message,
                                       " WARNING! ",
                                       JOptionPane.WARNING_MESSAGE
        );
        //Log it
        logger.log( Level.WARNING, message );
    }

 //end postWarningMessage()


    /**
     * Type 1 returns to no quad display, clears the other three flags and disables the menu at
     * index 3. Type 2 only enables that menu and leaves the flags for its items to set. Any other
     * value does nothing. The static instance and its menu bar must already exist.
     */
    private static void setQuadDisplayMenu( final int displayType ) {
        if( displayType == 1 ) {
            noQuadDisplay = true;
            quadDiffPositionDisplayOnly = false;
            quadAdjustedDiffPositionDisplayOnly = false;
            quadDiffAndAdjustedPositionDisplay = false;
            final JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
            // The menu is found by position, so reordering the menu bar changes which menu this
            // enables or disables.
            JMenu menu = menuBar.getMenu( 3 );
            menu.setEnabled( false );
        }
        if( displayType == 2 ) {
            final JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
            JMenu menu = menuBar.getMenu( 3 );
            menu.setEnabled( true );
        }//end if display difference values only is selected
    }

    
	/** method to set the acquisition state from the DAQ type menu selection
	*/
	private void checkDAQTypeMenu()
	{
		// pbarDebuncherBPM must be set before this runs. Menu 4 is expected to hold radio items at
		// positions 0 and 1; other item types fail the cast.
		JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
    	JMenu menu = menuBar.getMenu(4);
    	JRadioButtonMenuItem mi0 = (JRadioButtonMenuItem)menu.getItem(0);  
    	JRadioButtonMenuItem mi1 = (JRadioButtonMenuItem)menu.getItem(1);   
    	
    	// Item 0 sets one-time acquisition. It clears any recalled or difference state so the next
    	// reading is shown as plain live data.
    	if(mi0.isSelected())
    	{
    		displayDifferenceValues     = false;
    		recordRecalled              = false;
    		oneTimeLiveDataMinusRecalledRecord = false;
    		updateLiveDataMinusRecalledRecord  = false;
    		updateDAQ                   = false;
    		canSaveData                 = true;
    		positionScaleFactorSet      = true;
    		oneTime                     = true;
    		setQuadDisplayMenu(1);
    		// Fresh 1 x 60 arrays drop values left over from the previous mode.
    		horizontalPositionValues = new double[1][60];
    	    verticalPositionValues   = new double[1][60];
    	    
    	    // The quad flags are reset here as well as through setQuadDisplayMenu(1), so they stay
    	    // in step with the menu.
    	    noQuadDisplay                       = true;
    		quadDiffPositionDisplayOnly         = false;
    	    quadAdjustedDiffPositionDisplayOnly = false;
    	    quadDiffAndAdjustedPositionDisplay  = false;
    	}
    	// Item 1 sets continuous update. If neither item is selected, no state changes.
    	if(mi1.isSelected())
    	{
    		canSaveData                 = true;
    		positionScaleFactorSet      = true;
    		updateDAQ                   = true;
    		oneTimeLiveDataMinusRecalledRecord  = false;
    		updateLiveDataMinusRecalledRecord   = false;
    		displayDifferenceValues     = false;
    		recordRecalled              = false;
    		oneTime                     = false;
    		recalledRecordNumberOne     = 0;
            recalledRecordNumberTwo     = 0;
    		setQuadDisplayMenu(1);
    		horizontalPositionValues = new double[1][60];
    	    verticalPositionValues   = new double[1][60];
    	    
    		noQuadDisplay                       = true;
    		quadDiffPositionDisplayOnly         = false;
    	    quadAdjustedDiffPositionDisplayOnly = false;
    	    quadDiffAndAdjustedPositionDisplay  = false;
   	    }
	}

	
	/**
	 * Menu 3 is expected to hold four radio items. Each branch leaves exactly one of the four quad
	 * flags true.
	 */
	private static void checkQuadDisplayMenu()
	{
		JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
    	JMenu menu = menuBar.getMenu(3);
    	JRadioButtonMenuItem mi0 = (JRadioButtonMenuItem)menu.getItem(0);  
    	JRadioButtonMenuItem mi1 = (JRadioButtonMenuItem)menu.getItem(1);
    	JRadioButtonMenuItem mi2 = (JRadioButtonMenuItem)menu.getItem(2);  
    	JRadioButtonMenuItem mi3 = (JRadioButtonMenuItem)menu.getItem(3);
    	
    	// The checks are independent. If more than one item were selected, the last one wins; if
    	// none is, the flags keep their values.
    	if(mi0.isSelected())
    	{
    		noQuadDisplay                       = true;
    		quadDiffPositionDisplayOnly         = false;
   	        quadAdjustedDiffPositionDisplayOnly = false;
   	        quadDiffAndAdjustedPositionDisplay  = false; 
    	}
    	if(mi1.isSelected())
    	{
    		noQuadDisplay                       = false;
    		quadDiffPositionDisplayOnly         = true;
    		quadAdjustedDiffPositionDisplayOnly = false;
   	        quadDiffAndAdjustedPositionDisplay  = false; 
    	}
    	if(mi2.isSelected())
    	{
    		noQuadDisplay                       = false;
    		quadDiffPositionDisplayOnly         = false;
   	        quadAdjustedDiffPositionDisplayOnly = true;
   	        quadDiffAndAdjustedPositionDisplay  = false; 
    	}
    	if(mi3.isSelected())
    	{
    		noQuadDisplay                       = false;
    		quadDiffPositionDisplayOnly         = false;
   	        quadAdjustedDiffPositionDisplayOnly = false;
   	        quadDiffAndAdjustedPositionDisplay  = true; 
    	}
    }

	
	
    /** Method to set test buttons & their meanings
		@param test int
		@see ControlsWidget
		@see JMenuBar
	    @see JMenu
		@see JRadioButtonMenuItem 
	**/
	protected void setMenusForTesting(int test)
    {
    	// Test mode 1 hides the toolbar and disables menus 4 and 10. Mode 2 restores them. Any
    	// other value does nothing.
    	if(test == 1)
    	{
    		toolbar.setVisible(false);
    		JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
    	    JMenu menu = menuBar.getMenu(4);
    	    menu.setEnabled(false);
    	    menu = menuBar.getMenu(10);
    	    menu.setEnabled(false);
    	}
    	if(test == 2)
    	{ 
    		toolbar.setVisible(true);
    		JMenuBar menuBar = pbarDebuncherBPM.getJMenuBar();
    	    JMenu menu = menuBar.getMenu(4);
    	    menu.setEnabled(true);
    	    menu = menuBar.getMenu(10);
    	    menu.setEnabled(true);
    	}
    }

	
	/** method to append message to title
	*/
	private void appendTitleMessage()
    {
		displaySomeStatus("Time: " + timeStamper() + " appendTitleMessage()");
	    publishMessage("Time: " + timeStamper() + " appendTitleMessage()");
	    if(classBugs)
	    {
	    	System.out.println("Time: " + timeStamper() + " appendTitleMessage()");
	    }
    	// Order matters because the first matching case sets the suffix and returns. The live
    	// cases are checked before the recall-only cases.
    	if(oneTime && !recordRecalled)
		 {
			 titleExtension = new String(": Live Data One Time DAQ");
			 return;
		 }
		 if(updateDAQ && !recordRecalled)
		 {
			 titleExtension = new String(": Live Data Update DAQ");
			 return;
		 }
		 // For example, oneTime with record 7 recalled gives ": Live Data One Time DAQ Minus
		 // Recalled Record 7". Record number 0 means no record, so a recall with number 0 matches
		 // none of these cases.
		 if(oneTime && recordRecalled && recalledRecordNumberOne != 0)
		 {
			 titleExtension = new String(": Live Data One Time DAQ Minus Recalled Record" + " " + recalledRecordNumberOne);
			 return;
		 }
		 if(updateDAQ && recordRecalled && recalledRecordNumberOne != 0)
		 {
			 titleExtension = new String(": Live Data Update DAQ Minus Recalled Record" + " " + recalledRecordNumberOne);
			 return;
		 }
		 // If no case matches, titleExtension keeps its previous value.
		 if(recordRecalled && !oneTime && !updateDAQ && recalledRecordNumberOne != 0 && recalledRecordNumberTwo == 0)
		 {
			 titleExtension = new String(": Recalled Record" + " " + recalledRecordNumberOne);
			 return;
		 }
		 if(recordRecalled && !oneTime && !updateDAQ && recalledRecordNumberOne != 0 && recalledRecordNumberTwo != 0)
		 {
			 titleExtension = new String(": Recalled Record" + " " + recalledRecordNumberOne + " Minus " + recalledRecordNumberTwo);
			 return;
		 }	
    }


	/**
	 * Builds every menu and toolbar action and registers it in the frame's ActionMap under a
	 * string key.
	 */
	private 
	void setupMenuActions() {
		// Save the displayed BPM data to the application database or to the data folder.
		AbstractAction SaveAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// canSaveData is false while a recalled record or any difference is on screen.
				// Saving is allowed only for raw live data, and Run, one-time live and update live
				// turn it back on.
				if (!canSaveData) {
					postWarningMessage("Displayed data is NOT raw orbit data!  No save allowed...");
					return;
				}
				displaySomeStatus("Time: " + timeStamper() + " Save");
				publishMessage("Time: " + timeStamper() + " Save");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Save");
				// The job is stopped before the location dialog so the data being saved cannot be
				// replaced by a new reading while the operator chooses.
				if (running &&  updateDAQ) {
					stopBPMJob();
					JOptionPane.showMessageDialog(null, " Data Aquistion job has been stopped to save the data currently being displayed ", " STOPPING DAQ! ", JOptionPane.INFORMATION_MESSAGE);
				}
				Object[] options = { "Application Database", "PBAR y:\\Debuncher BPM Data Folder", "Cancel Save" };
				int decision = JOptionPane.showOptionDialog (null,  "Save BPM Data ", "Save Data Location Select?", JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options, options[0] );
				// Option indices follow the options array: 0 is the application database, 1 the
				// data folder, 2 cancel. Closing the dialog returns JOptionPane.CLOSED_OPTION
				// (-1), which matches no branch, so nothing is saved.
				if (2 == decision) return;
				if (1 == decision) {
					// firstPlot doubles as the "data in memory" test for both save targets.
					if (!firstPlot) {
						JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ", JOptionPane.ERROR_MESSAGE);
						return;
					}
					writeBPMFileData();
				}
				if (0 == decision) {
					if (!firstPlot) {
						JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// Only currentBPMData is written, never the recalled record or the difference
					// arrays, which is why difference views refuse to save.
					PbarDebuncherBPMDataBase.writeDataBaseRecord(currentBPMData);
				}
			}
		};

		
		
		
		AbstractAction RunAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");
				publishMessage("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Run toolbar button selected.  Begin DAQ");
				// Run marks the display as raw data so Save is allowed again after a recalled or
				// difference view.
				canSaveData = true;
			}
		};
				
		
		AbstractAction StopAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " DAQ Job Stopped");
				publishMessage("Time: " + timeStamper() + " DAQ Job Stopped");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " DAQ Job Stopped");	
			}
		};
		
		AbstractAction PositionScaleFactorAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Position Scale Factor menu item selected");
				publishMessage("Time: " + timeStamper() + " Position Scale Factor menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Position Scale Factor menu item selected");

				// Once a scale factor has been set and data plotted, it can't be changed in this session.
				if ((positionScaleFactorSet) && (firstPlot)) {
					postErrorMessage("Current Position Scale Factor has been used once for a DAQ in this session.\n" + " Start a new session, set to a new value and restart DAQ!");
					return;			
				}
				Double currentPositionScaleFactorValue = new Double(positionScaleFactor);
				StringBuffer currentPositionScaleFactorValueString = new StringBuffer(currentPositionScaleFactorValue.toString());
				String input = (String)JOptionPane.showInputDialog(null, "Enter Position Scaling Factor Value:  Current value is " + positionScaleFactor, 
						" Position Scale Factor ", JOptionPane.QUESTION_MESSAGE, null, null, currentPositionScaleFactorValueString );
				try {
					// Cancel makes input null, and parseDouble(null) throws NullPointerException
					// rather than NumberFormatException. That is why it falls through to the
					// general catch below.
					double enteredPositionScaleFactor = Double.parseDouble(input);										
					// Accepted factors are greater than 0 and at most 1000, so 0.0 is refused and
					// 1000.0 is kept. A refused value leaves positionScaleFactor and
					// positionScaleFactorSet unchanged.
					if ((enteredPositionScaleFactor <= 0.0) || (enteredPositionScaleFactor > 1000.0)) {
						postErrorMessage("Out-Of-Bounds Value Entered!");
						displaySomeStatus("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
						publishMessage("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");
						if ( classBugs )System.out.println("Time: " + timeStamper() + " Out-Of-Bounds Scaling Value Entered");	
						return;
					}
					positionScaleFactor = enteredPositionScaleFactor;
				} catch (NumberFormatException nfe) {
					postErrorMessage("Incorrect Value Entered!");
					displaySomeStatus("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
					publishMessage("Time: " + timeStamper() + " Incorrect Scaling Value Entered");
					if ( classBugs )System.out.println("Time: " + timeStamper() + " Incorrect Scaling Value Entered");	
					return;
				} catch (Exception ex) {
					// Cancel on the dialog leaves no input; reply to the operator that no change has been made.
					displaySomeStatus("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
					publishMessage("Time: " + timeStamper() + " No Scaling Change Has Been Made!");
					if ( classBugs )System.out.println("Time: " + timeStamper() + " No Scaling Change Has Been Made!");	
					return;
				}
				displaySomeStatus("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);			
				publishMessage("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);			
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Position Scaling Factor = " + positionScaleFactor);				
				// Only reached after a valid value is stored, so Cancel or bad input never locks
				// the factor.
				positionScaleFactorSet = true;
			}
		};
		
		AbstractAction PositionBothPlanesAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Position Both Planes menu item selected");
				publishMessage("Time: " + timeStamper() + " Position Both Planes menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Position Both Planes menu item selected");
				// Before the first plot these plot-mode items only log. The mode flags change only
				// once there is something to redraw.
				if (!firstPlot) return;
				// The plot-mode flags form one selection. Each action sets its own flags and
				// clears all the others before reloadGraph(), so a new mode flag must also be
				// cleared in every sibling action.
				plotPosition = bothPlanes = true;
				horizPlane = vertPlane = plotIntensityVolts = plotIntensitydBm = graphTextDisplayed = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
		 
		AbstractAction PositionHorizontalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Position Horizontal Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Position Horizontal Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Position Horizontal Plane menu item selected");
				if (!firstPlot) return;
				plotPosition = horizPlane = true;
				vertPlane = bothPlanes = plotIntensityVolts = plotIntensitydBm = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
		
			
		AbstractAction PositionVerticalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Position Vertical Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Position Vertical Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Position Vertical Plane menu item selected");
				if (!firstPlot) return;
				plotPosition = vertPlane = true;
				horizPlane = bothPlanes = plotIntensityVolts = plotIntensitydBm = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
		
			
		AbstractAction IntensityVoltsBothPlanesAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity Volts Both Planes menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity Volts Both Planes menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity Volts Both Planes menu item selected");
				if (!firstPlot) return;
				bothPlanes = plotIntensityVolts = true;
				vertPlane = horizPlane = plotPosition = plotIntensitydBm = graphTextDisplayed = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
			
		
		
		AbstractAction IntensityVoltsHorizontalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity Volts Horizontal Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity Volts Horizontal Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity Volts Horizontal Plane menu item selected");		
				if (!firstPlot) return;
				horizPlane = plotIntensityVolts = true;
				bothPlanes = vertPlane = plotPosition = plotIntensitydBm  = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
			
		AbstractAction IntensityVoltsVerticalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity Volts Vertical Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity Volts Vertical Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity Volts Vertical Plane menu item selected");
				if (!firstPlot) return;
				plotIntensityVolts = vertPlane = true;
				horizPlane = bothPlanes = plotPosition = plotIntensitydBm = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};	
		
		
		
		
			
		AbstractAction IntensitydBmBothPlanesAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity dBm Both Planes menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity dBm Both Planes menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity dBm Both Planes menu item selected");
				if (!firstPlot) return;
				bothPlanes = plotIntensitydBm = true;
				vertPlane = horizPlane = plotPosition = plotIntensityVolts = graphTextDisplayed = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
		
		AbstractAction IntensitydBmHorizontalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity dBm Horizontal Plane on menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity dBm Horizontal Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity dBm Horizontal Plane menu item selected");
				if (!firstPlot) return;
				horizPlane = plotIntensitydBm = true;
				bothPlanes = vertPlane = plotPosition = plotIntensityVolts = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};
		
			
		AbstractAction IntensitydBmVerticalPlaneAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Intensity dBm Vertical Plane menu item selected");
				publishMessage("Time: " + timeStamper() + " Intensity dBm Vertical Plane menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Intensity dBm Vertical Plane menu item selected");
				if (!firstPlot) return;
				vertPlane = plotIntensitydBm = true;
				bothPlanes = horizPlane = plotPosition = plotIntensityVolts = false;
				horizPosAndIntVolts = vertPosAndIntVolts = horizPosAndIntdBm = vertPosAndIntdBm = false;
				reloadGraph();
			}
		};

		
			
		AbstractAction HorizontalPositionAndIntensityVoltsAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Horizontal Position And Intensity Volts menu item selected");
				publishMessage("Time: " + timeStamper() + " Horizontal Position And Intensity Volts menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Horizontal Position And Intensity Volts item selected");
				if (!firstPlot) return;
				// Position and intensity plots set both plotPosition and a plotIntensity flag
				// together with their combined flag. The single-plane flag decides which plane is
				// drawn.
				horizPlane = plotPosition = plotIntensityVolts = horizPosAndIntVolts = true;
				bothPlanes = vertPlane = horizPosAndIntdBm = vertPosAndIntVolts = plotIntensitydBm = vertPosAndIntdBm = graphTextDisplayed =false;				
				reloadGraph();
			}
		};
			
		
			
		AbstractAction VerticalPositionAndIntensityVoltsAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Vertical Position And Intensity Volts menu item selected");
				publishMessage("Time: " + timeStamper() + " Vertical Position And Intensity Volts menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Vertical Position And Intensity Volts menu item selected");
				if (!firstPlot) return;
				vertPlane = plotPosition = plotIntensityVolts = vertPosAndIntVolts = true;
				bothPlanes = horizPlane = vertPosAndIntdBm = horizPosAndIntVolts = plotIntensitydBm = horizPosAndIntdBm =graphTextDisplayed = false;				
				reloadGraph();
			}
		};	
		
		
		
			
		AbstractAction HorizontalPositionAndIntensitydBmAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Horizontal Position And Intensity dBm menu item selected");
				publishMessage("Time: " + timeStamper() + " Horizontal Position And Intensity dBm menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Horizontal Position And Intensity dBm menu item selected");
				if (!firstPlot) return;
				horizPlane = plotPosition = plotIntensitydBm = horizPosAndIntdBm = true;
				bothPlanes = vertPlane = horizPosAndIntVolts = vertPosAndIntVolts = plotIntensityVolts = vertPosAndIntdBm =graphTextDisplayed = false;				
				reloadGraph();
			}
		};
			
		
			
		AbstractAction VerticalPositionAndIntensitydBmAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Vertical Position And Intensity dBm menu item selected");
				publishMessage("Time: " + timeStamper() + " Vertical Position And Intensity dBm menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + "Vertical Position And Intensity dBm menu item selected");
				if (!firstPlot) return;
				vertPlane = plotPosition = plotIntensitydBm = vertPosAndIntdBm = true;
				bothPlanes = horizPlane = vertPosAndIntVolts = horizPosAndIntVolts = plotIntensityVolts = horizPosAndIntdBm =graphTextDisplayed = false;				
				reloadGraph();
			}
		};	
		
		
			
		AbstractAction AutoScalingAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Auto Scaling menu item selected");
				publishMessage("Time: " + timeStamper() + " Auto Scaling menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Auto Scaling menu item selected");
				autoScaling = true;
				manualScaling = false;
				scaleBPMData();
				updatePlot();
			}
		};
		
		AbstractAction ManualScalingAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Manual Scaling menu item selected");
				publishMessage("Time: " + timeStamper() + " Manual Scaling menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Manual Scaling menu item selected");
				// manualGraphScaling() runs while the old flags are still set. The flags flip only
				// afterwards, just before rescaling and redrawing.
				manualGraphScaling();
				autoScaling = false;
				manualScaling = true;
				scaleBPMData();
				updatePlot();
			}
		};
		
		
		AbstractAction OneTimeLiveDataAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " One Time Live Data menu item selected");
				publishMessage("Time: " + timeStamper() + " One Time Live Data menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " One Time Live Data menu item selected");
				// Any running job is stopped first so its callbacks cannot write into the arrays
				// replaced below.
				if (bpmDatajob != null) stopBPMJob();
				setQuadDisplayMenu(1);
				horizontalPositionValues = new double[1][60];
				verticalPositionValues = new double[1][60];
				updateDAQ = updateLiveDataMinusRecalledRecord = oneTimeLiveDataMinusRecalledRecord = 
					recordRecalled = displayDifferenceValues = false;
				// Setting positionScaleFactorSet here locks the scale factor after the first plot.
				// Clearing the two record numbers tells the Acnet parameters view that no A minus
				// B pair is shown.
				oneTime = positionScaleFactorSet = canSaveData = true;
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;	
			}
		};
		
		AbstractAction UpdateLiveDataAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Update Live Data Action menu item selected");
				publishMessage("Time: " + timeStamper() + " Update Live Data Action menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Update Live Data Action menu item selected");
				if (bpmDatajob != null) stopBPMJob();
				// ask for an update time if none has been set
				if (updateTime == 0) setUpdateTime();
				updateDAQ = positionScaleFactorSet = canSaveData = true;
				oneTime = recordRecalled = displayDifferenceValues =updateLiveDataMinusRecalledRecord = oneTimeLiveDataMinusRecalledRecord = false;
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				setQuadDisplayMenu(1);
				horizontalPositionValues = new double[1][60];
				verticalPositionValues = new double[1][60];
			}	
		};
		
		
		AbstractAction OneTimeLiveDataActionMinusRecalledRecord = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Update Recalled Record Minus Live Data menu item selected");
				publishMessage("Time: " + timeStamper() + " Update Recalled Record Minus Live Data menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Update Recalled Record Minus Live Data menu item selected");
				if (bpmDatajob != null) stopBPMJob();
				setQuadDisplayMenu(2);
				// Difference views pass 2 to setQuadDisplayMenu() and raw or single-record views
				// pass 1.
				checkQuadDisplayMenu();
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				recordRecalled = false;
				dataBaseRecordsTitlesTable = PbarDebuncherBPMDataBase.getDataBaseRecordTitles();
				displayDatabaseRecordsTitles();	
				// recordSelectedFromMenu is read right after the titles dialog, and a value of 0
				// or below means nothing was picked. In that case only the record numbers and
				// recordRecalled are reset, and the other mode flags keep their previous values.
				if (recordSelectedFromMenu > 0) {
					recalledRecordData = PbarDebuncherBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
					if (updateTime == 0) setUpdateTime();
					oneTimeLiveDataMinusRecalledRecord = oneTime = true;
					updateLiveDataMinusRecalledRecord = updateDAQ = false;
					// Live minus recalled data is a difference, so saving is disabled.
					canSaveData = false;
					recordRecalled = true;
					recalledRecordNumberOne = recordSelectedFromMenu;
					recalledRecordNumberTwo = 0;
					positionScaleFactorSet = true;
					displayDifferenceValues = true;
				}				
			}
		};

		
		AbstractAction UpdateLiveDataMinusRecalledRecord = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
				publishMessage("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Update Live Data Minus Recalled Record menu item selected");
				if (bpmDatajob != null) stopBPMJob();
				setQuadDisplayMenu(2);
				checkQuadDisplayMenu();
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				recordRecalled = false;
				dataBaseRecordsTitlesTable = PbarDebuncherBPMDataBase.getDataBaseRecordTitles();
				displayDatabaseRecordsTitles();
				if (recordSelectedFromMenu > 0) {
					recalledRecordData = PbarDebuncherBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
					if (updateTime == 0) setUpdateTime();
					updateLiveDataMinusRecalledRecord = updateDAQ = true;
					oneTimeLiveDataMinusRecalledRecord = oneTime = false;
					canSaveData =false;
					recordRecalled = true;
					recalledRecordNumberOne = recordSelectedFromMenu;
					recalledRecordNumberTwo = 0;
					positionScaleFactorSet = true;
					displayDifferenceValues = true;
				}
			}
		};
		
		AbstractAction MailBPMDataAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Mail BPM Data");	
				publishMessage("Time: " + timeStamper() + " Mail BPM Data");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Mail BPM Data");
				emailBPMData();
			}
		};
		
				
		AbstractAction DisplayRecalledRecord = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Display Recalled Record");
				publishMessage("Time: " + timeStamper() + " Display Recalled Record");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Display Recalled Record");
				if (bpmDatajob != null) stopBPMJob();
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				recordRecalled = false;
				setQuadDisplayMenu(1);
				horizontalPositionValues = new double[1][60];
				verticalPositionValues = new double[1][60];
				dataBaseRecordsTitlesTable = PbarDebuncherBPMDataBase.getDataBaseRecordTitles();
				displayDatabaseRecordsTitles();
				if (recordSelectedFromMenu > 0) {
					recalledRecordData = PbarDebuncherBPMDataBase.retrieveDataBaseRecord(recordSelectedFromMenu);
					double[] recalledBPMPositions = new double[120];
					double[] recalledBPMIntensitiesVolts = new double[120];
					double[] recalledBPMIntensitiesdBm = new double[120];
					recalledBPMPositions = recalledRecordData.getBpmPositions();
					recalledBPMIntensitiesVolts = recalledRecordData.getBpmIntensitiesVolts();
					recalledBPMIntensitiesdBm = recalledRecordData.getBpmIntensitiesdBm();					
					recalledAcnetDevicesData = recalledRecordData.getSavedAcnetDevices();					
					// ii counts horizontal slots, jj vertical slots and kk the source index. Every
					// recalled array must hold at least 120 values, and each plane gets exactly
					// 60.
					int ii = 0, jj = 0, kk = 0;
					// Split the 120 recalled BPM readings into the horizontal and vertical planes
					do {
						// In blocks 0-19, 40-59 and 80-99, even indices go to the horizontal plane
						// and odd ones to the vertical. The next test reverses this for the other
						// three blocks. For example kk = 0 gives horizontal[0], kk = 1 gives
						// vertical[0], kk = 20 gives vertical[10] and kk = 21 gives
						// horizontal[10].
						if (((kk >= 0) && (kk <= 19)) || ((kk >= 40) && (kk <= 59)) || ((kk >= 80) && (kk <= 99))) {
							if ((kk == 0) || ((kk % 2) == 0)) {
								horizontalPositionValues[0][ii] = recalledBPMPositions[kk];
								horizontalIntensityValuesVolts[0][ii] = recalledBPMIntensitiesVolts[kk];
								horizontalIntensityValuesdBm[0][ii] = recalledBPMIntensitiesdBm[kk];
								if ( classBugs ) System.out.println("Odd sector horizontal kk = " + kk);
								ii = ii + 1;
							} else { 							
								verticalPositionValues[0][jj] = recalledBPMPositions[kk];
								verticalIntensityValuesVolts[0][jj] = recalledBPMIntensitiesVolts[kk];
								verticalIntensityValuesdBm[0][jj] = recalledBPMIntensitiesdBm[kk];
								if ( classBugs ) System.out.println("Odd sector vertical kk = " + kk);
								jj = jj + 1;
							}
						}
						if (((kk >= 20) && (kk <= 39)) || ((kk >= 60) && (kk <= 79))  || ((kk >= 100) && (kk <= 119))) {
							if ((kk % 2) != 0) {
								horizontalPositionValues[0][ii] = recalledBPMPositions[kk];
								horizontalIntensityValuesVolts[0][ii] = recalledBPMIntensitiesVolts[kk];
								horizontalIntensityValuesdBm[0][ii] = recalledBPMIntensitiesdBm[kk];		
								if ( classBugs ) System.out.println("Even sector horizontal kk = " + kk);
								ii = ii + 1;
								// This break is the loop's only real exit. Horizontal slots fill
								// at 30 even indices in blocks 0-19, 40-59, 80-99 and at 30 odd
								// indices in blocks 20-39, 60-79, 100-119, so ii reaches 60 at kk
								// = 119. jj is 60 by then, so the jj < 121 test never ends the
								// loop, and without the break kk would run past the 120-entry
								// arrays.
								if (ii == 60) break;
							} else { 							
								verticalPositionValues[0][jj] = recalledBPMPositions[kk];
								verticalIntensityValuesVolts[0][jj] = recalledBPMIntensitiesVolts[kk];
								verticalIntensityValuesdBm[0][jj] = recalledBPMIntensitiesdBm[kk];		
								if ( classBugs ) System.out.println("Even sector vertical kk = " + kk);
								jj = jj + 1;
							}
						}
						kk = kk + 1;			
					} while (jj < 121);
					recordRecalled = true;
					oneTime = updateDAQ = false;
					canSaveData = false;
					recalledRecordNumberOne = recordSelectedFromMenu;
					recalledRecordNumberTwo = 0;
					scaleBPMData();
					// The first display of data builds the plot with plotBPMData(). Later ones
					// only call updatePlot().
					if (!firstPlot) {
						plotBPMData();
					} else updatePlot();
					displaySomeStatus("Time: " + timeStamper() + " Displaying recalled record: " + recalledRecordData.getRecordNumber());
					publishMessage("Time: " + timeStamper() + " Displaying recalled record: " + recalledRecordData.getRecordNumber());
					if ( classBugs )System.out.println("Time: " + timeStamper() + "Displaying recalled record: " + recalledRecordData.getRecordNumber());
				} else {
					// No record chosen: the position arrays were already cleared above and the
					// mode flags keep their previous values.
					recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				}
			}
		};
		
		
		AbstractAction DisplayRecord_A_Minus_Record_B = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Display Record A - Record B");
				publishMessage("Time: " + timeStamper() + " Display Record A - Record B");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Display Record A - Record B");
				if (bpmDatajob != null) stopBPMJob();
				setQuadDisplayMenu(2);
				checkQuadDisplayMenu();
				recalledRecordNumberOne = recalledRecordNumberTwo = 0;
				recordRecalled = false;
				PbarDebuncherBPMData recalledRecord1 = new PbarDebuncherBPMData();
				PbarDebuncherBPMData recalledRecord2 = new PbarDebuncherBPMData();
				double[] recalledBPMPositions1 = new double[120];
				double[] recalledBPMPositions2 = new double[120];
				double[] recalledBPMIntensitiesVolts1 = new double[120];
				double[] recalledBPMIntensitiesVolts2 = new double[120];
				double[] recalledBPMIntensitiesdBm1 = new double[120];
				double[] recalledBPMIntensitiesdBm2 = new double[120];
				double[] recalledMovableQuadStandValues1 = new double[50];
				double[] recalledMovableQuadStandValues2 = new double[50];
				// Counts the records taken so far. The loop asks twice, and choosing no record at
				// either step leaves without changing any plotted values.
				int recordsRecalled = 0;
				// Ask the operator for record A, then record B
				do {		
					dataBaseRecordsTitlesTable = PbarDebuncherBPMDataBase.getDataBaseRecordTitles();
					displayDatabaseRecordsTitles();
					if (recordSelectedFromMenu <= 0) {
						recalledRecordNumberOne = recalledRecordNumberTwo = 0;
						return;
					}
					if (recordsRecalled == 0) {
						recalledRecord1 = PbarDebuncherBPMDataBase.retrieveDataBaseRecord ( recordSelectedFromMenu );
						recalledRecordNumberOne = recordSelectedFromMenu;
						recalledBPMPositions1 = recalledRecord1.getBpmPositions();
						recalledBPMIntensitiesVolts1 = recalledRecord1.getBpmIntensitiesVolts();
						recalledBPMIntensitiesdBm1 = recalledRecord1.getBpmIntensitiesdBm();
						recalledMovableQuadStandValues1 = recalledRecord1.getbpmMovableQuads();
					}
					if (recordsRecalled == 1) {
						recalledRecord2 = PbarDebuncherBPMDataBase.retrieveDataBaseRecord ( recordSelectedFromMenu );
						recalledRecordNumberTwo = recordSelectedFromMenu;
						// A record minus itself would be all zeros, so picking the same record
						// twice is refused. This return leaves both record numbers set.
						if (recalledRecordNumberOne == recalledRecordNumberTwo) {
							postErrorMessage("ERROR...Subtracting record " + recalledRecordNumberOne + 
									" from " + recalledRecordNumberTwo + " not allowed!");
							return;
						}
						recalledBPMPositions2 = recalledRecord2.getBpmPositions();
						recalledBPMIntensitiesVolts2 = recalledRecord2.getBpmIntensitiesVolts();
						recalledBPMIntensitiesdBm2 = recalledRecord2.getBpmIntensitiesdBm();
						recalledMovableQuadStandValues2 = recalledRecord2.getbpmMovableQuads();
					}
					recordsRecalled = recordsRecalled + 1;
				} while (recordsRecalled != 2);
				for (int iii = 0; iii < 120; iii++) {
					if ( classBugs )System.out.println("Recalled record 1 position value " + iii + " = " + recalledBPMPositions1[iii]);
					if ( classBugs )System.out.println("Recalled record 2 position value " + iii + " = " + recalledBPMPositions2[iii]);				
					// Element-wise A minus B. For example, a position of 1.5 in A and 0.25 in B
					// gives 1.25. Both records must carry at least 120 positions and intensities.
					differenceBPMPositionValuesRecAMinusB[iii] = recalledBPMPositions1[iii] - recalledBPMPositions2[iii];
					if ( classBugs )System.out.println("Recalled record 1 - record 2 position value " + iii + " = " + differenceBPMPositionValuesRecAMinusB[iii]);
					if ( classBugs )System.out.println("Recalled record 1 intensity value Volts " + iii + " = " + recalledBPMIntensitiesVolts1[iii]);
					if ( classBugs )System.out.println("Recalled record 2 intensity value Volts " + iii + " = " + recalledBPMIntensitiesVolts2[iii]);
					differenceBPMIntensitiesValuesVoltsRecAMinusB[iii] = recalledBPMIntensitiesVolts1[iii] - recalledBPMIntensitiesVolts2[iii];
					if ( classBugs )System.out.println("Recalled record 1 - record 2 intensity value Volts " + iii + " = " + differenceBPMIntensitiesValuesVoltsRecAMinusB[iii]);
					if ( classBugs )System.out.println("Recalled record 1 intensity value dBm " + iii + " = " + recalledBPMIntensitiesdBm1[iii]);
					if ( classBugs )System.out.println("Recalled record 2 intensity value dBm " + iii + " = " + recalledBPMIntensitiesdBm2[iii]);
					differenceBPMIntensitiesValuesdBmRecAMinusB[iii] = recalledBPMIntensitiesdBm1[iii] - recalledBPMIntensitiesdBm2[iii];
					if ( classBugs )System.out.println("Recalled record 1 - record 2 intensity value dBm " + iii + " = " + differenceBPMIntensitiesValuesdBmRecAMinusB[iii]);
				}
				// Movable quad stand values are compared over 50 entries, so each record's quad
				// array must hold at least 50.
				for (int jjj = 0; jjj <50; jjj++) {
					if ( classBugs )System.out.println("Recalled record 1 movable quad value mm " + jjj + " = " + recalledMovableQuadStandValues1[jjj]);
					if ( classBugs )System.out.println("Recalled record 2 movable quad value mm " + jjj + " = " + recalledMovableQuadStandValues2[jjj]);
					differenceMovableQuadStandValues[jjj] = recalledMovableQuadStandValues1[jjj] - recalledMovableQuadStandValues2[jjj];
					if ( classBugs )System.out.println("Recalled record 1 - record 2 movable quad value mm " + jjj + " = " + differenceMovableQuadStandValues[jjj]);
				}
				horizontalPositionValues = new double[quadDiffAndAdjustedPositionDisplay ? 3 : (quadDiffPositionDisplayOnly || quadAdjustedDiffPositionDisplayOnly) ? 2 : 1][60];
				verticalPositionValues = new double[horizontalPositionValues.length][60];
				int ii = 0, jj = 0, kk = 0;
				// Split the 120 difference values into the horizontal and vertical planes
				do {
					// Same plane mapping as for a single recalled record, applied to the A minus B
					// differences. Even indices of blocks 0-19, 40-59 and 80-99 and odd indices of
					// the other blocks go to horizontal, so each plane ends with 60 values.
					if (((kk >= 0) && (kk <= 19)) || ((kk >= 40) && (kk <= 59)) || ((kk >= 80) && (kk <= 99))) {
						if ((kk == 0) || ((kk % 2) == 0)) {
							horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];	
							horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
							horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];
							if ( classBugs ) System.out.println("Odd sector horizontal kk = " + kk);
							ii = ii + 1;		
						} else { 							
							verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
							verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
							verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];					
							if ( classBugs ) System.out.println("Odd sector vertical kk = " + kk);
							jj = jj + 1;
						}
					}
					if (((kk >= 20) && (kk <= 39)) || ((kk >= 60) && (kk <= 79))  || ((kk >= 100) && (kk <= 119))) {
						if ((kk % 2) != 0) {
							horizontalPositionValues[0][ii] = differenceBPMPositionValuesRecAMinusB[kk];
							horizontalIntensityValuesVolts[0][ii] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
							horizontalIntensityValuesdBm[0][ii] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];							
							if ( classBugs ) System.out.println("Even sector horizontal kk = " + kk);
							ii = ii + 1;
							// As with the single-record split, this break at kk = 119 (ii = 60) is
							// what stops the loop. jj stays at 60, so the while condition never
							// does, and removing the break walks kk past index 119.
							if (ii == 60) break;
						} else {
							verticalPositionValues[0][jj] = differenceBPMPositionValuesRecAMinusB[kk];
							verticalIntensityValuesVolts[0][jj] = differenceBPMIntensitiesValuesVoltsRecAMinusB[kk];
							verticalIntensityValuesdBm[0][jj] = differenceBPMIntensitiesValuesdBmRecAMinusB[kk];							
							if ( classBugs ) System.out.println("Even sector vertical kk = " + kk);
							jj = jj + 1;
						}
					}
					kk = kk + 1;			
				} while (jj < 121);
				// The quad stand differences are passed on before the flags and the plot are
				// updated.
				assignMovableQuadDiffValues(differenceMovableQuadStandValues);
				recordRecalled = true;
				oneTime = updateDAQ = false;
				canSaveData = false;
				// Both record numbers stay nonzero from here on, which makes the Acnet parameters
				// view refuse to show a single record's devices.
				displayDifferenceValues = true;
				scaleBPMData();
				if (!firstPlot) {
					plotBPMData();
				} else updatePlot();
				displaySomeStatus("Time: " + timeStamper() + " Displaying recalled records " + 
						recalledRecord1.getRecordNumber() + " - " + recalledRecord2.getRecordNumber());
				publishMessage("Time: " + timeStamper() + " Displaying recalled records " + 
						recalledRecord1.getRecordNumber() + " - " + recalledRecord2.getRecordNumber());
			}
		};
				
		AbstractAction DAQUpdateTimeAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " DAQ Update Time");
				publishMessage("Time: " + timeStamper() + " DAQ Update Time");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " DAQ Update Time");
				}
		};
		
		AbstractAction ProgramParametersAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Program Parameters");	
				publishMessage("Time: " + timeStamper() + " Program Parameters");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Program Parameters");
				DecimalFormat positionFormat = new DecimalFormat("0.000000");
				DecimalFormat valueFormat = new DecimalFormat("000.00");
				JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();
				JTextArea text = new JTextArea();
				JScrollPane scrollPane = new JScrollPane(text);
				text.setEditable(false);
				// updateTime is in milliseconds. The default 2000 is shown as 2.0 seconds.
				text.setText(" Data Acquisition Time = " + updateTime * 0.001 + " Seconds \n");
				// "0.000000" always prints six decimals, so 0.274 appears as 0.274000. The
				// "000.00" format below pads to three integer digits, so 1.0 appears as 001.00.
				text.append(	" Position Scale Factor = " + positionFormat.format(positionScaleFactor) + "\n");
				text.append( " Manual Position Plotting Scale Value = +/- " + valueFormat.format(positionScaling) + " mm \n");
				text.append( " running = " + running + "\n");					
				text.append( " canSaveData = " + canSaveData + "\n");
				text.append( " oneTime = " + oneTime + "\n");
				text.append( " bothPlanes = " + bothPlanes + "\n");
				text.append( " horizPlane = " + horizPlane + "\n");
				text.append( " vertPlane = " + vertPlane + "\n");
				text.append( " autoScaling = " + autoScaling + "\n");
				text.append(  " manualScaling = " + manualScaling + "\n");
				text.append(  " plotPosition = " + plotPosition + "\n");
				text.append(  " plotIntensitydBm = " + plotIntensitydBm + "\n");
				text.append(  " plotIntensityVolts = " + plotIntensityVolts + "\n");
				text.append( " horizPosAndIntVolts = " + horizPosAndIntVolts + "\n");
				text.append( " vertPosAndIntVolts = " + vertPosAndIntVolts + "\n");
				text.append( " horizPosAndIntdBm = " + horizPosAndIntdBm + "\n");
				text.append( " recalledRecordNumberOne = " + recalledRecordNumberOne + "\n");
				text.append(  " recalledRecordNumberTwo = " + recalledRecordNumberTwo + "\n");
				text.append( " oneTimePosition = " + oneTimePosition + "\n");
				text.append( " oneTimeIntensityHoriz = " + oneTimeIntensityHoriz + "\n");
				text.append(  " oneTimeIntensityVert = " + oneTimeIntensityVert + "\n");
				text.append(  " graphTextDisplayed = " + graphTextDisplayed + "\n");
				text.append(  " recordRecalled = " + recordRecalled + "\n");
				text.append( " displayDifferenceValues = " + displayDifferenceValues + "\n");
				text.append(  " updateLiveDataMinusRecalledRecord = " + updateLiveDataMinusRecalledRecord + "\n");
				programParametersTextFrame.getContentPane().setLayout(new GridLayout( 1, 1 ));
				programParametersTextFrame.setSize(500,300);
				programParametersTextFrame.setTitle( "PBAR Debuncher Beam Position Program Parameters" );
				programParametersTextFrame.getContentPane().add(scrollPane);
				programParametersTextFrame.setVisible(true);
				programParametersTextFrame.setLocationRelativeTo(null);
				pack();
			}
		};
		
		AbstractAction AcnetParametersAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Acnet Parameters");	
				publishMessage("Time: " + timeStamper() + " Acnet Parameters");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Acnet Parameters");

				// Both numbers are nonzero only after an A minus B display, and there is no single
				// set of ACNET readings for a difference.
				if ((recalledRecordNumberOne != 0) && (recalledRecordNumberTwo != 0)) {
					postWarningMessage("Can't display acnet parameters for Recalled Record A - Recalled Record B!");
					return;
				}
				DecimalFormat positionFormat = new DecimalFormat("0.000000");
				// "000.000" pads to three integer digits, so 1.0 prints as 001.000.
				DecimalFormat valueFormat = new DecimalFormat ("000.000");
				JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();
				JTextArea text = new JTextArea();				
				text.setEditable(false);
				text.setText(" Data Acquisition Time = " + updateTime * 0.001 + " Seconds \n");
				text.append(  " Manual Position Plotting Scale Value = +/- " + valueFormat.format(positionScaling) + " mm \n");
				text.append(  " Position Scale Factor = " + positionFormat.format(positionScaleFactor) + "\n\n");

				// Current readings are shown only while live data is displayed. The recalled
				// section below is used whenever recordRecalled is set.
				if ((currentBPMData != null) && (!recordRecalled)) {
					text.append(  " Current ACNET Parameters:\n\n");
					text.append(  " D:R3LLAM DRF3 Amplitude = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(0)) + " Bits \n");
					text.append(  " D:R3HLFB DRF3 Fanback Voltage = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(1)) + " Volts \n");
					text.append(  " D:R3LLFR DRF3 Frequency = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(2)) + " Hz \n");
					text.append(  " D:IBEAM ( 1mA = 10^10 Pbars ) = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(3)) + " mA \n");
					text.append(  " D:IB Debuncher Dipole Bus = "  + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(4)) + " Amps \n");
					text.append(  " D:BFIELD Debuncher Magnetic Field = " +
							valueFormat.format(currentBPMData.getSavedAcnetDevices(5)) + " Gauss \n");
					text.append(  " D:BPMGA1 Debuncher BPM House One Gain = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(6)) + "\n");
					text.append(  " D:BPMFI1 Debuncher BPM House One Filter Points = " + valueFormat.format(
							currentBPMData.getSavedAcnetDevices(7)) + "\n");
					text.append(  " D:BPMTI1 Debuncher BPM House One Conversion Timer = " + 
							valueFormat.format(currentBPMData.getSavedAcnetDevices(8)) + " 8us \n");
					text.append(  " D:BPMPS1 Debuncher BPM House One Timer Prescaler = " + 
							valueFormat.format(currentBPMData.getSavedAcnetDevices(9)) + " 8us \n\n");
					text.append(  " Position Scale Factor = " + currentBPMData.getPositionScaleFactor());
				}
				// The recalled section relies on recalledRecordData and recalledAcnetDevicesData.
				// recalledAcnetDevicesData is filled only by the single-record display, and the
				// live minus recalled actions set recordRecalled without refilling it.
				if (recordRecalled)  {
					text.append(  " Recalled Record Number: " + recalledRecordNumberOne + "\n");
					text.append(  " Recalled Record Title: " + recalledRecordData.getRecordTitle() + "\n");
					text.append(  " Recalled Record Date & Time: " + recalledRecordData.getRecordDateTime() + 
							"\n\n");		
					text.append(  " ACNET parameters for recalled record: " + recalledRecordNumberOne + "\n\n");
					text.append(  " D:R3LLAM DRF3 Amplitude = " + valueFormat.format(recalledAcnetDevicesData[0]) + " Bits \n");
					text.append(  " D:R3HLFB DRF3 Fanback Voltage = " + valueFormat.format(recalledAcnetDevicesData[1]) + " Volts \n");
					text.append(  " D:R3LLFR DRF3 Frequency = " + valueFormat.format(recalledAcnetDevicesData[2]) + " Hz \n");
					text.append(  " D:IBEAM ( 1mA = 10^10 Pbars ) = " + valueFormat.format(recalledAcnetDevicesData[3]) + " mA \n");
					text.append(  " D:IB Debuncher Dipole Bus = "  + valueFormat.format(recalledAcnetDevicesData[4]) + " Amps \n");
					text.append(  " D:BFIELD Debuncher Magnetic Field = " + valueFormat.format(recalledAcnetDevicesData[5]) + " Gauss \n");
					text.append(  " D:BPMGA1 Debuncher BPM House One Gain = "  +
							valueFormat.format(recalledAcnetDevicesData[6]) + "\n");
					text.append(  " D:BPMFI1 Debuncher BPM House One Filter Points = "  +
							valueFormat.format(recalledAcnetDevicesData[7]) + "\n");
					text.append(  " D:BPMTI1 Debuncher BPM House One Conversion Timer = " + 
							valueFormat.format(recalledAcnetDevicesData[8]) + " 8us \n");
					text.append(  " D:BPMPS1 Debuncher BPM House One Timer Prescaler = "  +
							valueFormat.format(recalledAcnetDevicesData[9]) + " 8us \n\n");
					text.append(  " Position Scale Factor = " + recalledRecordData.getPositionScaleFactor());

				}
				programParametersTextFrame.getContentPane().setLayout(new GridLayout( 1, 1 ));		
				programParametersTextFrame.setSize(500,400);
				programParametersTextFrame.setTitle( "PBAR Debuncher Beam Position Program Parameters" );
				programParametersTextFrame.getContentPane().add(text);
				programParametersTextFrame.setLocationRelativeTo(null);
				programParametersTextFrame.setVisible(true);				
				pack();
			}
		};	
		
		
		AbstractAction SetVerboseTrueAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Set Verbose True");	
				publishMessage("Time: " + timeStamper() + " Set Verbose True");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Set Verbose True");
				// The message above is printed to the console only if verbose output was already
				// on, so this action's own line is never echoed.
				classBugs = true;
			}
		};
		
		
		AbstractAction SetVerboseFalseAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Set Verbose False");	
				publishMessage("Time: " + timeStamper() + " Set Verbose False");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Set Verbose False");
				// Printed before the flag clears, so turning verbose off still echoes this one
				// line.
				classBugs = false;
			}
		};
		
		
		AbstractAction BPMTestGeneratorAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " BPM Test Generator");
				publishMessage("Time: " + timeStamper() + " BPM Test Generator");	
				if ( classBugs )System.out.println("Time: " + timeStamper() + " BPM Test Generator");
				setMenusForTesting(1);
				new PbarDebuncherBPMTestGenerator(pbarDebuncherBPM);	
			}
		};
		
		AbstractAction NoQuadPositionDisplayAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " No Quad Position Display");	
				publishMessage("Time: " + timeStamper() + " No Quad Position Display");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " No Quad Position Display");
				// The quad display flags are one choice, like the plot modes. Unlike those
				// actions, these set the flags before the firstPlot check, so a choice made
				// before the first plot is kept for it.
				noQuadDisplay = true;
				quadDiffPositionDisplayOnly = quadAdjustedDiffPositionDisplayOnly = quadDiffAndAdjustedPositionDisplay = false;
				if (!firstPlot) return;
				reloadGraph();
			}
		};
		
		AbstractAction QuadDiffPositionDisplayAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Quad Diff Position Display");	
				publishMessage("Time: " + timeStamper() + " Quad Diff Position Display");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Quad Diff Position Display");
				noQuadDisplay = false;
				quadDiffPositionDisplayOnly = true;
				quadAdjustedDiffPositionDisplayOnly = quadDiffAndAdjustedPositionDisplay = false;
				if (!firstPlot) return;
				reloadGraph();
			}
		};
		
		AbstractAction QuadAdjustedDiffPositionDisplayAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");	
				publishMessage("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Quad Adjusted Diff Position Display");
				noQuadDisplay = false;
				quadDiffPositionDisplayOnly = quadDiffAndAdjustedPositionDisplay = false;
				quadAdjustedDiffPositionDisplayOnly = true;
				if (!firstPlot) return;
				reloadGraph();
			}
		};
		
		AbstractAction BothDiffAndAdjustedQuadPositionDisplayAction = new AbstractAction() {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");	
				publishMessage("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
				if ( classBugs )System.out.println("Time: " + timeStamper() + " Both Diff And Adjusted Quad Position Display");
				noQuadDisplay = false;
				quadDiffPositionDisplayOnly = quadAdjustedDiffPositionDisplayOnly = false;
				quadDiffAndAdjustedPositionDisplay = true;
				if (!firstPlot) return;
				reloadGraph();
			}
		};

		
		// Actions are found by these string keys. Renaming a key detaches anything that looks the
		// action up by name.
		ActionMap am = getActionMap();
		am.put("SaveAction", SaveAction);  
		am.put("RunAction",RunAction);    
		am.put("StopAction",StopAction);  
		am.put("PositionScaleFactorAction",PositionScaleFactorAction);
		am.put("PositionBothPlanesAction",PositionBothPlanesAction);
		am.put("PositionHorizontalPlaneAction",PositionHorizontalPlaneAction);
		am.put("PositionVerticalPlaneAction",PositionVerticalPlaneAction);
		am.put("IntensityVoltsBothPlanesAction",IntensityVoltsBothPlanesAction);
		am.put("IntensityVoltsHorizontalPlaneAction",IntensityVoltsHorizontalPlaneAction);
		am.put("IntensityVoltsVerticalPlaneAction",IntensityVoltsVerticalPlaneAction);
		am.put("IntensitydBmBothPlanesAction",IntensitydBmBothPlanesAction);
		am.put("IntensitydBmHorizontalPlaneAction",IntensitydBmHorizontalPlaneAction);
		am.put("IntensitydBmVerticalPlaneAction",IntensitydBmVerticalPlaneAction);
		am.put("HorizontalPositionAndIntensityVoltsAction",HorizontalPositionAndIntensityVoltsAction);
		am.put("VerticalPositionAndIntensityVoltsAction",VerticalPositionAndIntensityVoltsAction);
		am.put("HorizontalPositionAndIntensitydBmAction",HorizontalPositionAndIntensitydBmAction);
		am.put("VerticalPositionAndIntensitydBmAction",VerticalPositionAndIntensitydBmAction);
		am.put("AutoScalingAction",AutoScalingAction);
		am.put("ManualScalingAction",ManualScalingAction);
		am.put("OneTimeLiveDataAction",OneTimeLiveDataAction);
		am.put("UpdateLiveDataAction",UpdateLiveDataAction);
		am.put("OneTimeLiveDataActionMinusRecalledRecord",OneTimeLiveDataActionMinusRecalledRecord);
		am.put("UpdateLiveDataMinusRecalledRecord",UpdateLiveDataMinusRecalledRecord);
		am.put("MailBPMDataAction",MailBPMDataAction);	
		am.put("DisplayRecalledRecord",DisplayRecalledRecord);
		am.put("DisplayRecord_A_Minus_Record_B",DisplayRecord_A_Minus_Record_B);
		// Putting the same key again just replaces the entry with the same action object.
		am.put("PositionScaleFactorAction",PositionScaleFactorAction);
		am.put("DAQUpdateTimeAction",DAQUpdateTimeAction);
		am.put("ProgramParametersAction",ProgramParametersAction);
		am.put("AcnetParametersAction",AcnetParametersAction);
		am.put("BPMTestGeneratorAction",BPMTestGeneratorAction);
		am.put("NoQuadPositionDisplayAction",NoQuadPositionDisplayAction);
		am.put("QuadDiffPositionDisplayAction",QuadDiffPositionDisplayAction);
		am.put("QuadAdjustedDiffPositionDisplayAction",QuadAdjustedDiffPositionDisplayAction);
		am.put("BothDiffAndAdjustedQuadPositionDisplayAction",BothDiffAndAdjustedQuadPositionDisplayAction);
	}


	/**
	 * Rebuilds every chart from the current value arrays, puts the charts into a fresh graph panel
	 * and adds that panel to the frame. Each chart is built in its own try block, so a failure in
	 * one chart only skips that chart and the rest are still shown.
	 */
	private void plotBPMData() {
		CategoryPlot vertCategoryPlot1;
		CategoryPlot vertCategoryPlot2;
		CategoryPlot vertCategoryPlot3;
		CategoryPlot vertCategoryPlot4;

		displaySomeStatus("Time: " + timeStamper() + " plotBPMData()");
		publishMessage("Time: " + timeStamper() + " plotBPMData()");
		if (classBugs) {
			System.out.println("Time: " + timeStamper() + " plotBPMData()");
		}

		// BPM Position data
		String domain = "Beam Position Pickup";
		String range = new String("");

		graphPanel = new JPanel();
		// GridLayout fixes two rows and adds columns as needed, so four charts (both planes,
		// position and intensity) are laid out 2 x 2.
		graphPanel.setLayout(new GridLayout(2, 1));

		// Create an instance of a CategoryAxis - used for the horizontal axis
		CategoryAxis domainAxis = new CategoryAxis(domain);
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

		// Create an instance of a BarRenderer - this is used to render the bars
		BarRenderer barRenderer = new BarRenderer();

		// The init panel is removed once and set to null, so later calls skip the removal.
		if (initPanel != null) {
			getContentPane().remove(initPanel);
			initPanel = null;
		}

		if (bothPlanes || horizPlane) {

			// Horizontal - Get data series to plot and display graphs
			if (plotPosition || horizPosAndIntVolts || horizPosAndIntdBm) {
				try {

					// Horizontal Position - Create a dataset for the series we wish to render
					horizontalDataSetPosition = new DefaultCategoryDataset();

					// Add values for the bar chart to the dataset
					if (horizontalPositionValues.length == 1) {
						for (int k = 0; k < horizontalPositionValues[0].length; k++) {
							horizontalDataSetPosition
									.addValue(horizontalPositionValues[0][k], "BPM Position Values ( mm )",
											horizontalDevicesToPlot[k]);
						}
					} else if (horizontalPositionValues.length == 2) {
						// If both quad flags are set, both loops run. Row 0 goes under the same
						// series key twice, and addValue replaces rather than duplicates, so the
						// chart shows three series. If neither flag is set, the dataset stays
						// empty.
						if (quadDiffPositionDisplayOnly) {
							for (int k = 0; k < horizontalPositionValues[0].length; k++) {
								// The two position data sets
								horizontalDataSetPosition
										.addValue(horizontalPositionValues[0][k], positionSeriesNames2[0],
												horizontalDevicesToPlot[k]);
								horizontalDataSetPosition
										.addValue(horizontalPositionValues[1][k], positionSeriesNames2[1],
												horizontalDevicesToPlot[k]);
							}
						}
						if (quadAdjustedDiffPositionDisplayOnly) {
							for (int k = 0; k < horizontalPositionValues[0].length; k++) {
								// The two position data sets
								horizontalDataSetPosition
										.addValue(horizontalPositionValues[0][k], positionSeriesNames3[0],
												horizontalDevicesToPlot[k]);
								horizontalDataSetPosition
										.addValue(horizontalPositionValues[1][k], positionSeriesNames3[1],
												horizontalDevicesToPlot[k]);
							}
						}
					} else if (horizontalPositionValues.length == 3) {
						for (int k = 0; k < horizontalPositionValues[0].length; k++) {
							// The three data sets
							horizontalDataSetPosition
									.addValue(horizontalPositionValues[0][k], positionSeriesNames4[0],
											horizontalDevicesToPlot[k]);
							horizontalDataSetPosition
									.addValue(horizontalPositionValues[1][k], positionSeriesNames4[1],
											horizontalDevicesToPlot[k]);
							horizontalDataSetPosition
									.addValue(horizontalPositionValues[2][k], positionSeriesNames4[2],
											horizontalDevicesToPlot[k]);
						}
					}

					horizontalPositionTitle = new StringBuffer("Debuncher Horizontal Beam Positions");

					// Append extra info to title based on display selection keys
					appendTitleMessage();
					horizontalPositionTitle.append(titleExtension);

					range = new String("Position ( mm )");

					// Create a bar chart
					horizontalBPMDataGraphPosition = ChartFactory.createBarChart(horizontalPositionTitle.toString(),
							domain, range, horizontalDataSetPosition, PlotOrientation.VERTICAL, true, false, false);
					// Set the background color for the chart
					horizontalBPMDataGraphPosition.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 0f, 1000f, Color.blue));

					// Obtain the CategoryPlot instance
					vertCategoryPlot1 = horizontalBPMDataGraphPosition.getCategoryPlot();

					// Set the color of each series in the plot
					for (int i = 0; i < seriesColors.length; i++) {
						vertCategoryPlot1.getRenderer().setSeriesPaint(i, seriesColors[i]);
					}

					// Obtain the axes for the plot
					CategoryAxis horizontalAxis1 = vertCategoryPlot1.getDomainAxis();
					// Set the rotated text for the horizontal axis
					horizontalAxis1.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Get range axis to set its limits
					horizRangeAxisPosition = vertCategoryPlot1.getRangeAxis();
					// Tell it to set the range of the axis limits around zero
					horizRangeAxisPosition.centerRange(0.0d);

					// Set max and min range for graph scaling
					horizRangeAxisPosition.setUpperBound(horizMaxAxisValuePosition);
					horizRangeAxisPosition.setLowerBound(horizMinAxisValuePosition);

					// Get domain axis and rotate its labels
					horizDomainAxis = vertCategoryPlot1.getDomainAxis();
					horizDomainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Define the horizontal panel to hold the horizontal bar chart
					horizontalPanelPosition = new ChartPanel(horizontalBPMDataGraphPosition, 1000, 300, 1000, 300,
							1000, 300, true, true, true, true, true, true);

					// Only reached once the chart is fully built; an exception above leaves the
					// flag unchanged. The horizontal and vertical position charts share this one
					// flag.
					oneTimePosition = true;

					// Add the horizontal bar chart to the panel
					graphPanel.add(horizontalPanelPosition);

				} catch (Exception ex) {
					displaySomeStatus("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Position");
					publishMessage("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Position");
					if (classBugs) {
						System.out.println("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Position");
					}
					ex.printStackTrace();
				}
			} // End horizontal position data

			// Horizontal - Get data series to plot and display graphs
			if (plotIntensityVolts || plotIntensitydBm || horizPosAndIntVolts || horizPosAndIntdBm) {
				try {
					// When both intensity units are selected, the dBm dataset built next replaces
					// this one. The dBm axis bounds are also applied last, so they win.
					if (plotIntensityVolts) {
						// Horizontal Intensity - Create a dataset for the series we wish to render
						horizontalDataSetIntensity = new DefaultCategoryDataset();

						// Add values for the bar chart to the dataset
						for (int i = 0; i < horizontalIntensityValuesVolts.length; i++) {
							for (int k = 0; k < horizontalIntensityValuesVolts[i].length; k++) {
								horizontalDataSetIntensity
										.addValue(horizontalIntensityValuesVolts[i][k], "BPM Intensity Values (Volts)",
												horizontalDevicesToPlot[k]);
							}
						}
					}

					if (plotIntensitydBm) {
						// Horizontal Intensity - Create a dataset for the series we wish to render
						horizontalDataSetIntensity = new DefaultCategoryDataset();

						// Add values for the bar chart to the dataset
						for (int i = 0; i < horizontalIntensityValuesdBm.length; i++) {
							for (int k = 0; k < horizontalIntensityValuesdBm[i].length; k++) {
								horizontalDataSetIntensity
										.addValue(horizontalIntensityValuesdBm[i][k], "BPM Intensity Values ( dBm )",
												horizontalDevicesToPlot[k]);
							}
						}
					}

					// range is reassigned before each chart. If neither intensity unit flag is
					// set, it keeps the label from the position chart.
					if (plotIntensitydBm) {
						range = new String("Intensity ( dBm )");
					}
					if (plotIntensityVolts) {
						range = new String("Intensity ( Volts )");
					}
					horizontalIntensityTitle = new StringBuffer("Debuncher Horizontal Beam Intensities");

					// Append extra info to title based on display selection keys
					appendTitleMessage();
					horizontalIntensityTitle.append(titleExtension);

					// Create a bar chart
					horizontalBPMDataGraphIntensity = ChartFactory.createBarChart(
							horizontalIntensityTitle.toString(), domain, range, horizontalDataSetIntensity,
							PlotOrientation.VERTICAL, true, false, false);
					// Set the background color for the chart
					horizontalBPMDataGraphIntensity.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 0f, 1000f, Color.blue));

					// Obtain the CategoryPlot instance
					vertCategoryPlot2 = horizontalBPMDataGraphIntensity.getCategoryPlot();

					// Set the color of each series in the plot
					for (int i = 0; i < seriesColors.length; i++) {
						vertCategoryPlot2.getRenderer().setSeriesPaint(i, seriesColors[i]);
					}

					// Obtain the axes for the plot
					CategoryAxis horizontalAxis2 = vertCategoryPlot2.getDomainAxis();
					// Set the rotated text for the horizontal axis
					horizontalAxis2.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Get range axis to set its limits
					horizRangeAxisIntensity = vertCategoryPlot2.getRangeAxis();

					if (plotIntensityVolts) {
						// Set max and min range for graph scaling
						horizRangeAxisIntensity.setUpperBound(horizMaxAxisValueIntensityVolts);
						horizRangeAxisIntensity.setLowerBound(horizMinAxisValueIntensityVolts);
					}

					if (plotIntensitydBm) {
						// Set max and min range for graph scaling
						horizRangeAxisIntensity.setUpperBound(horizMaxAxisValueIntensitydBm);
						horizRangeAxisIntensity.setLowerBound(horizMinAxisValueIntensitydBm);
					}

					// Define the horizontal panel to hold the horizontal bar chart
					horizontalPanelIntensity = new ChartPanel(horizontalBPMDataGraphIntensity, 1000, 300, 1000, 300,
							1000, 300, true, true, true, true, true, true);

					oneTimeIntensityHoriz = true;

					// Add the horizontal bar chart to the panel
					graphPanel.add(horizontalPanelIntensity);

				} catch (Exception ex) {
					displaySomeStatus("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Intensity");
					publishMessage("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Intensity");
					if (classBugs) {
						System.out.println("Time: " + timeStamper() + " PLOTTING ERROR Horizontal Intensity");
					}
					ex.printStackTrace();
				}
			} // End horizontal intensity data

			// The text display is only prepared when a single plane is selected and positions and
			// intensities are not plotted together. The both-planes mode never reaches it.
			if (horizPlane) {
				if (!(horizPosAndIntVolts || horizPosAndIntdBm)) {
					prepareGraphTextDataDisplay();
					graphTextDisplayed = true;
				}
			}

		} // End horizontal plane

		if (bothPlanes || vertPlane) {
			// Vertical - Get data series to plot and display graphs
			if (plotPosition || vertPosAndIntVolts || vertPosAndIntdBm) {
				try {
					// Vertical Position - Create a dataset for the series we wish to render
					verticalDataSetPosition = new DefaultCategoryDataset();

					// Add values for the bar chart to the dataset
					if (verticalPositionValues.length == 1) {
						for (int k = 0; k < verticalPositionValues[0].length; k++) {
							verticalDataSetPosition
									.addValue(verticalPositionValues[0][k], "BPM Position Values ( mm )",
											verticalDevicesToPlot[k]);
						}
					} else if (verticalPositionValues.length == 2) {
						if (quadDiffPositionDisplayOnly) {
							for (int k = 0; k < verticalPositionValues[0].length; k++) {
								// The two data sets
								verticalDataSetPosition
										.addValue(verticalPositionValues[0][k], positionSeriesNames2[0],
												verticalDevicesToPlot[k]);
								verticalDataSetPosition
										.addValue(verticalPositionValues[1][k], positionSeriesNames2[1],
												verticalDevicesToPlot[k]);
							}
						}
						if (quadAdjustedDiffPositionDisplayOnly) {
							for (int k = 0; k < verticalPositionValues[0].length; k++) {
								// The two data sets
								verticalDataSetPosition
										.addValue(verticalPositionValues[0][k], positionSeriesNames3[0],
												verticalDevicesToPlot[k]);
								verticalDataSetPosition
										.addValue(verticalPositionValues[1][k], positionSeriesNames3[1],
												verticalDevicesToPlot[k]);
							}
						}
					} else if (verticalPositionValues.length == 3) {
						for (int k = 0; k < verticalPositionValues[0].length; k++) {
							// The three data sets
							verticalDataSetPosition
									.addValue(verticalPositionValues[0][k], positionSeriesNames4[0],
											verticalDevicesToPlot[k]);
							verticalDataSetPosition
									.addValue(verticalPositionValues[1][k], positionSeriesNames4[1],
											verticalDevicesToPlot[k]);
							verticalDataSetPosition
									.addValue(verticalPositionValues[2][k], positionSeriesNames4[2],
											verticalDevicesToPlot[k]);
						}
					}
					verticalPositionTitle = new StringBuffer("Debuncher Vertical Beam Positions");

					// Append extra info to title based on display selection keys
					appendTitleMessage();

					verticalPositionTitle.append(titleExtension);
					range = new String("Position ( mm )");

					// Create a bar chart
					verticalBPMDataGraphPosition = ChartFactory.createBarChart(verticalPositionTitle.toString(),
							domain, range, verticalDataSetPosition, PlotOrientation.VERTICAL, true, false, false);
					// Set the background color for the chart
					verticalBPMDataGraphPosition.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 0f, 1000f, Color.blue));

					// Obtain the CategoryPlot instance
					vertCategoryPlot3 = verticalBPMDataGraphPosition.getCategoryPlot();

					// Set the color of each series in the plot
					for (int i = 0; i < seriesColors.length; i++) {
						vertCategoryPlot3.getRenderer().setSeriesPaint(i, seriesColors[i]);
					}

					// Obtain the axes for the plot
					CategoryAxis horizontalAxis3 = vertCategoryPlot3.getDomainAxis();
					// Set the rotated text for the horizontal axis
					horizontalAxis3.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Get range axis to set its limits
					vertRangeAxisPosition = vertCategoryPlot3.getRangeAxis();
					// Tell it to set the range of the axis limits around zero
					vertRangeAxisPosition.centerRange(0.0d);
					// Set upper and lower bounds from the scaling values
					vertRangeAxisPosition.setUpperBound(vertMaxAxisValuePosition);
					vertRangeAxisPosition.setLowerBound(vertMinAxisValuePosition);

					// Define the vertical panel to hold the vertical bar chart
					verticalPanelPosition = new ChartPanel(verticalBPMDataGraphPosition, 1000, 300, 1000, 300, 1000,
							300, true, true, true, true, true, true);

					oneTimePosition = true;

					// Add the vertical bar chart to the panel
					graphPanel.add(verticalPanelPosition);

				} catch (Exception ex) {
					displaySomeStatus("Time: " + timeStamper() + " PLOTTING ERROR Vertical Position");
					publishMessage("Time: " + timeStamper() + " PLOTTING ERROR Vertical Position");
					if (classBugs) {
						System.out.println("Time: " + timeStamper() + " PLOTTING ERROR Vertical Position");
					}
					ex.printStackTrace();
				}
			} // End vertical position data

			// Vertical - Get data series to plot and display graphs
			if (plotIntensityVolts || plotIntensitydBm || vertPosAndIntVolts || vertPosAndIntdBm) {
				try {
					if (plotIntensityVolts) {
						// Vertical Intensity - Create a dataset for the series we wish to render
						verticalDataSetIntensity = new DefaultCategoryDataset();

						// Add values for the bar chart to the datasets
						for (int i = 0; i < verticalIntensityValuesVolts.length; i++) {
							for (int k = 0; k < verticalIntensityValuesVolts[i].length; k++) {
								verticalDataSetIntensity
										.addValue(verticalIntensityValuesVolts[i][k], "BPM Intensity Values (Volts)",
												verticalDevicesToPlot[k]);
							}
						}
					}
					if (plotIntensitydBm) {
						// Vertical Intensity - Create a dataset for the series we wish to render
						verticalDataSetIntensity = new DefaultCategoryDataset();

						for (int i = 0; i < verticalIntensityValuesdBm.length; i++) {
							for (int k = 0; k < verticalIntensityValuesdBm[i].length; k++) {
								verticalDataSetIntensity
										.addValue(verticalIntensityValuesdBm[i][k], "BPM Intensity Values ( dBm )",
												verticalDevicesToPlot[k]);
							}
						}
					}

					verticalIntensityTitle = new StringBuffer("Debuncher Vertical Beam Intensities");

					// Append extra info to title based on display selection keys
					appendTitleMessage();

					verticalIntensityTitle.append(titleExtension);
					if (plotIntensitydBm) {
						range = new String("Intensity ( dBm )");
					}
					if (plotIntensityVolts) {
						range = new String("Intensity ( Volts )");
					}

					// Create a bar chart
					verticalBPMDataGraphIntensity = ChartFactory.createBarChart(verticalIntensityTitle.toString(),
							domain, range, verticalDataSetIntensity, PlotOrientation.VERTICAL, true, false, false);
					// Set the background color for the chart
					verticalBPMDataGraphIntensity.setBackgroundPaint(new GradientPaint(0f, 0f, Color.white, 0f, 1000f, Color.blue));

					// Obtain the CategoryPlot instance
					vertCategoryPlot4 = verticalBPMDataGraphIntensity.getCategoryPlot();

					// Set the color of each series in the plot
					for (int i = 0; i < seriesColors.length; i++) {
						vertCategoryPlot4.getRenderer().setSeriesPaint(i, seriesColors[i]);
					}

					// Obtain the axes for the plot
					CategoryAxis horizontalAxis4 = vertCategoryPlot4.getDomainAxis();
					// Set the rotated text for the horizontal axis
					horizontalAxis4.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

					// Get range axis to set its limits
					vertRangeAxisIntensity = vertCategoryPlot4.getRangeAxis();
					if (plotIntensityVolts) {
						vertRangeAxisIntensity.setUpperBound(vertMaxAxisValueIntensityVolts);
						vertRangeAxisIntensity.setLowerBound(vertMinAxisValueIntensityVolts);
					}
					if (plotIntensitydBm) {
						vertRangeAxisIntensity.setUpperBound(vertMaxAxisValueIntensitydBm);
						vertRangeAxisIntensity.setLowerBound(vertMinAxisValueIntensitydBm);
					}

					// Define the vertical panel to hold the vertical bar chart
					verticalPanelIntensity = new ChartPanel(verticalBPMDataGraphIntensity, 1000, 300, 1000, 300, 1000,
							300, true, true, true, true, true, true);

					oneTimeIntensityVert = true;

					// Add the vertical bar chart to the panel
					graphPanel.add(verticalPanelIntensity);

				} catch (Exception ex) {
					displaySomeStatus("Time: " + timeStamper() + " PLOTTING ERROR Vertical Intensity");
					publishMessage("Time: " + timeStamper() + " PLOTTING ERROR Vertical Intensity");
					if (classBugs) {
						System.out.println("Time: " + timeStamper() + " PLOTTING ERROR Vertical Intensity");
					}
					ex.printStackTrace();
				}

			} // End vertical intensity data

			if (vertPlane) {
				// Only put up the text display when positions and intensities are not both plotted
				if (!(vertPosAndIntVolts || vertPosAndIntdBm)) {
					prepareGraphTextDataDisplay();
					graphTextDisplayed = true;
				}
			}

		} // End if vertical only or both must plot

		// Added only after all charts are in place, so pack() sizes the frame to every chart that
		// was built.
		getContentPane().add(graphPanel);
		pack();

		// Centering comes after pack() so it uses the final frame size.
		setLocationRelativeTo(null);
		displaySomeStatus("Time: " + timeStamper() + " Graph Complete");
		publishMessage("Time: " + timeStamper() + " Graph Complete");
		if (classBugs) {
			System.out.println("Time: " + timeStamper() + "Graph Complete");
		}

		// Only reports positionScaling; the axis bounds above come from the min/max fields.
		if (manualScaling) {
			displaySomeStatus("Time: " + timeStamper() + " Manual Graph Scaling set +/- "
					+ Double.toString(positionScaling) + " mm");
			publishMessage("Time: " + timeStamper() + " Manual Graph Scaling set +/- "
					+ Double.toString(positionScaling) + " mm");
			if (classBugs) {
				System.out.println("Time: " + timeStamper() + " Manual Graph Scaling set +/- "
						+ Double.toString(positionScaling) + " mm");
			}
		}
		// Only ever goes from false to true; nothing here clears it.
		if (!firstPlot) {
			firstPlot = true;
		}
	}


    public static double getPositionScaleFactor() {
	return positionScaleFactor;
    }

	public static void setClassBugs(boolean flag) {
		classBugs = flag;
	}


	public static boolean isClassBugs() {
		return classBugs;
	}


	@Override
	public String toString() {
		// Same text as Object.toString: class name, '@', hash in hex.
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}
}
