package gov.velvetro.controls.applications.pbarbeamlinesbpmprogram;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.CombinedDomainCategoryPlot;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import java.awt.Dimension;
import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.applications.osda.OsdaD44Exception;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEvent;
import javax.swing.JMenuItem;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import javax.swing.JFrame;
import java.text.DecimalFormat;
import java.util.List;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.ui.RectangleEdge;
import org.jfree.chart.block.LineBorder;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.SeriesRenderingOrder;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.capture.MailMessage;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import javax.swing.JFileChooser;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import java.awt.FlowLayout;

/**
 * Main frame for the Pbar beamline BPM display; beamlineSetup rebuilds all per-beamline state from
 * the BEAMLINE value.
 */
/**
 * Main window for choosing which BPM data to show and how to show it. The frame is its own
 * ActionListener for the two top-level radio buttons and the three command buttons.
 */
/**
 * Main frame for the beamline BPM program. It handles readings, button actions, date field changes
 * and data events.
 */
/**
 * Main frame of the beamline BPM program. It checks the DAQ settings typed by the user, keeps
 * position and intensity buffers with one row per beam pass, and builds the text and chart views
 * from the row at beamPassNumber.
 */
/**
 * Frame that draws beam position monitor positions (horizontal, vertical or both) and intensities
 * as category charts. Each beam pass is one series and each detector one category. Readings arrive
 * through the implemented callback and observer interfaces.
 */
/**
 * Frame that plots beam position at each horizontal and vertical BPM against either its location
 * in meters or its phase advance. Each beam pass adds one series to the plane's collection. The
 * pass whose number equals requestedBeamPasses adds the closing series, which the non-circular
 * path draws red and wider and labels as the average in the legend.
 */
/**
 * Main frame of the Pbar beamline BPM program. It builds category plots of beam positions and
 * intensities per pickup, and opens each set in its own plot frame.
 */
/**
 * Frame that draws beam position charts for one beamline. It also receives readings, actions,
 * property changes and data events through the interfaces it implements.
 */
// Routines that average beam intensity and position values over beam passes, average the ACNET
// device values, and compute the RMS deviations of the BPM positions, with optional debug output.
/**
 * Control-system frame that receives readings and charts beam positions for the horizontal and
 * vertical planes, either against BPM location (meters or phase advance) or as one category per
 * named BPM.
 */
/**
 * This class=PbarBeamlinesBPMProgram is a JControls JFrame program that is used 
 * to display the BPM positions and intensities of the selected beamline.
 */
 
/**
 * The frame is also its own reading callback, action listener, property listener and data-event
 * observer, so these events all arrive on this one object.
 */
/**
 * Main frame of the beamline BPM display. It also serves as the DAQ reading callback, the action
 * listener, the property change listener and the data event observer. The menu and toolbar actions
 * built in setupMenuActions reach its state through the static pbarBeamlinesBPMProgram reference.
 */

/*
 *   This program receives readings of ACNET BPM devices of the Pbar beamlines
 *   and displays this data.
 */
public final class PbarBeamlinesBPMProgram extends JControlsFrame
  implements ReadingCallback, ActionListener, PropertyChangeListener, DataEventObserver {

   /**
    * This logger is looked up by the exact string given here, not by this class's package name, so
    * logging configuration must use this string.
    */
   private static Logger logger = Logger.getLogger("gov.velvetro.controls.applications.pbarbeamlinesbpmdata");
   private static DaqUser user;
   private DaqJob bpmDatajob = null;  // The daq object that gets BPM device data
   private static ControlsWidget statusbar;
   private static ControlsWidget menubar;
   private static ControlsWidget toolbar;
   
   // Declare the radio buttons
   private JRadioButton position;
   private JRadioButton positionRecall;
   private JRadioButton positionLive;
   private JRadioButton positionLiveMinusRecall;
   private JRadioButton positionRecalledLoggedData;
   private JRadioButton positionRecallMinusRecall;
   private JRadioButton positionMeters;
   private JRadioButton positionPhase;
   private JRadioButton positionCategory;
   private JRadioButton viewBothPlanes;
   private JRadioButton viewHoriz;
   private JRadioButton viewVert;
   private JRadioButton intensity;
   private JRadioButton intensityRecallRaw;
   private JRadioButton intensityLiveRaw;
   private JRadioButton intensityLiveNormalized;
   private JRadioButton intensityRecalledLoggedData;
   private JRadioButton intensityLiveDivRecall;
   private JRadioButton intensityRecallDivRecall;
   private JRadioButton intensityRecallNormalized;
      
   private ButtonGroup bpmDataGroup;
   private ButtonGroup bpmPositionDataGroup;
   private ButtonGroup bpmPositionDisplayGroup;
   private ButtonGroup bpmIntensityDataGroup;
   private ButtonGroup bpmPlaneDisplayGroup;
   
   /**
    * This array holds 18 slots, so any index above 17 throws ArrayIndexOutOfBoundsException, even
    * though twenty radio button fields are declared above.
    */
   private JRadioButton[] radioButtonReferences = new JRadioButton[18];
   
   // Declare the buttons
   private JButton recordsList;
   private JButton closePlotWindows;
   private JButton recallLoggedData;
   /**
    * This array has one slot for each of the three buttons declared above.
    */
   private JButton[] buttonReferences = new JButton[3];
   
   // Declare the labels for the Runtime options
   private JLabel beamPassesLabel;
   private JLabel positionsLabel;
   private JLabel intensitiesLabel;
   private JLabel planeViewLabel;
   private JLabel daqLabel;
   private JLabel tclkLabel;
   private JLabel delayLabel;
  
   // Declare the text fields for input and display
   private JTextField positionLiveMinusRecallTextField;
   private JTextField positionRecallMinusRecallTextField1;
   private JTextField positionRecallMinusRecallTextField2;
   private JTextField intensityLiveDivRecallTextField;
   private JTextField intensityRecallDivRecallTextField1;
   private JTextField intensityRecallDivRecallTextField2;
   private JTextField beamPassesTextField;
   private JTextField positionRecallTextField;
   private JTextField intensityRecallRawTextField;
   private JTextField tclkTextField;
   private JTextField delayTextField;
   private JTextField intensityRecallNormalizedTextField;
   
   private JComboBox detectorNameComboBox;
   private JComboBox beamlineNameComboBox;
    
   private Container displayChoicesContainer = null;  // container that ties components to frame
   private GridBagLayout displayChoicesLayout = null;  // layout manager
   private GridBagConstraints displayChoicesConstraints = null; // control rules for the layout manager
   

   
   /**
    * This flag guards every timestamped trace print. It is static and false, so the prints only
    * appear when the value is changed here.
    */
   private static boolean classBugs = false; // turn on to show class activity
   
   private boolean canSaveData = false; // whether data may be saved or not
   
   private boolean circularDAQ = false;
   private boolean circularDAQBeamPasses = false;
   private boolean repeatEventsOnly = false;
   private boolean repeatEventsOnlyFirstTime = false;
   
   private boolean working = false;
   private boolean menuSetupDone = false;

   // Declare components, frames and dialogs for user interface etc.
   private JProgressBar testingProgress = null;
   private JSimpleControlsFrame testingProgressFrame = null;
   
   private JSimpleControlsFrame xyTypePlotFrame = null;
   private JSimpleControlsFrame categoryTypePlotFrame = null;
   private JSimpleControlsFrame detectorSelectFrame = null;
   private JSimpleControlsFrame beamlineSelectFrame = null;
   
   private int recordSelectedFromMenu = -1;
   /**
    * Four beam passes are requested by default.
    */
   private int requestedBeamPasses = 4;
   private int beamPassNumber = 0;
   private int allValues = 0;
   private int badAcnetDeviceCount = 0;
  
   private JTable dataBaseRecordsTitlesTable;
   private JSimpleControlsFrame dataBaseRecordsFrame;
   
   private static PbarBeamlinesBPMProgram pbarBeamlinesBPMProgram = null;
   private static PbarBeamlinesBPMNames pbarBeamlinesBPMNames = null;
   
   private String[] horizontalBPMNames = null;
   private String[] verticalBPMNames = null;
   private String[] allBPMNames = null;
   
   private double[] allAverageIntensityValues = null;
   private double[] allAveragePositionValues = null;
   private double[] allRmsValues = null;
   private double[] allAverageAcnetDeviceValues = null;
   
   private double[] recalledRecord1Positions = null;
   private double[] recalledRecord1Intensities = null;
   private double[] recalledRecord1RmsValues = null;
   private double[] recalledRecord1AcnetDevices = null;
  
   private double[] recalledRecord2Positions = null;
   private double[] recalledRecord2Intensities = null;
   private double[] recalledRecord2RmsValues = null;
   private double[] recalledRecord2AcnetDevices = null;
   
   private int [] horizontalIndexes = null;
   private int [] verticalIndexes = null;
   
   // Asignment of Vertical and Horizontal indexes for each BPM of the AP2 Beamline
   private int [] ap2HorizontalIndexes = {3,4,6,8,10,12,15,16,18,21,22,25,27,29,31,33};
   /**
    * Together with the horizontal list, each index from 0 to 33 appears exactly once: 16
    * horizontal plus 18 vertical gives 34 BPMs, and no index belongs to both planes.
    */
   private int [] ap2VerticalIndexes =  {0,1,2,5,7,9,11,13,14,17,19,20,23,24,26,28,30,32};
   
   // Asignment of Vertical and Horizontal indexes for each BPM of 120GeV Beamline
   private int [] gev120HorizontalIndexes = {1,3,5,7,9,11,13,14,15,18,20,22,24,26,28,30,32,34,36,38,40};
   /**
    * The two lists split 0 to 41 with no overlap: 21 horizontal plus 21 vertical gives 42 BPMs.
    */
   private int [] gev120VerticalIndexes =  {0,2,4,6,8,10,12,16,17,19,21,23,25,27,29,31,33,35,37,39,41};
   
   // Asignment of Vertical and Horizontal indexes for each BPM of 8GeV Beamline 
   private int [] gev8HorizontalIndexes = {1,3,5,7,9,11,13,14,15,18,20,22,24,26,28,30,32,34,36,38,40,42,44,46,48,50,52,54,55,57,59,61,63,64,67};
   /**
    * The two lists split 0 to 68 with no overlap: 35 horizontal plus 34 vertical gives 69 BPMs.
    * Adding a BPM means placing its index in exactly one list.
    */
   private int [] gev8VerticalIndexes =  {0,2,4,6,8,10,12,16,17,19,21,23,25,27,29,31,33,35,37,39,41,43,45,47,49,51,53,56,58,60,62,65,66,68};
   
   // Asignment of Vertical and Horizontal indexes for each BPM of D0 to A0 Beamline
   private int [] dToAHorizontalIndexes = {0,1,5,6};
   /**
    * The two lists split 0 to 6: indexes 0, 1, 5 and 6 are horizontal, and 2, 3 and 4 are
    * vertical.
    */
   private int [] dToVerticalIndexes = {2,3,4};
       
   
   private double[][] horizontalPositionValues = null;
   private double[][] verticalPositionValues = null;
   private double[][] allPositionValues = null;
   private double[][] allIntensityValues = null;
   private double[] allHorizontalRmsValues = null;
   private double[] allVerticalRmsValues = null;
   
   private double[][]  acnetDevicesData = null;
   private String titleExtension = null; 
   
   private double[][] horizontalCategoryPositionValuesForDisplay = null;
   private double[][] verticalCategoryPositionValuesForDisplay = null;
   private double[][] allCategoryIntensityValuesForDisplay = null;
   private double[][] horizontalCategoryRmsData = null;
   private double[][] verticalCategoryRmsData = null;
   
   private DefaultCategoryDataset horizontalDataSetPosition = new DefaultCategoryDataset();
   private DefaultStatisticalCategoryDataset horizontalDataSetRMS = new DefaultStatisticalCategoryDataset();
   private DefaultCategoryDataset verticalDataSetPosition = new DefaultCategoryDataset();
   private DefaultStatisticalCategoryDataset verticalDataSetRMS = new DefaultStatisticalCategoryDataset();
   private DefaultCategoryDataset dataSetIntensity = new DefaultCategoryDataset();
   
   private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotHorizontal = null;
   private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotVertical = null;
   private CombinedDomainCategoryPlot overlaidVerticalCategoryPlotIntensity = null;
   private CategoryPlot positionValuesHorizontal = null;
   private CategoryPlot positionValuesVertical = null;
   private CategoryPlot intensityValues = null;
   
   private CategoryPlot activeHorizontalPlaneCategoryplot = null;
   private CategoryPlot activeVerticalPlaneCategoryplot = null;
   private CategoryPlot activeIntensityCategoryplot = null;
       
   private CategoryAxis category = new CategoryAxis();
    
   private BasicStroke[] averageValueLineWidthCategory = null;
   
   private ChartPanel horizontalPositionsChartPanel = null;
   private ChartPanel bothPlanesIntensitiesChartPanel = null;
   private JFreeChart horizontalBPMPositionsCategories = null;
   private JFreeChart horizontalBPMPositionMeters = null;
   private JFreeChart horizontalBPMPositionPhaseAdvance = null;
   private JFreeChart bothPlanesBPMIntensities = null;
   private ChartPanel verticalPositionsChartPanel = null;
   
   private JFreeChart verticalBPMPositionsCategories = null;
   private JFreeChart verticalBPMPositionMeters = null;
   private JFreeChart verticalBPMPositionPhaseAdvance = null;
   private CombinedDomainXYPlot horizontalOverlaidXYPlot = null;
   private CombinedDomainXYPlot verticalOverlaidXYPlot = null;
  
   private XYPlot horizontalPositionsXYPlot = null;
   private XYPlot horizontalPositionsRmsXYPlot = null;
   private XYPlot verticalPositionsXYPlot = null;
   private XYPlot verticalPositionsRmsXYPlot = null;
   private XYPlot activeHorizontalXYPlot = null;
   private XYPlot activeVerticalXYPlot = null;
   
   private XYSeries[] horizontalPositionsXYSeriesArray = null;
   private XYSeries[] horizontalPositionsRMS = null;
   private XYSeries[] verticalPositionsXYSeriesArray = null; 
   private XYSeries[] verticalPositionsRMS = null;
      
   private XYSeriesCollection horizontalBPMPositionXYDataCollection = null;
   private XYSeriesCollection horizontalBPMRmsXYDataCollection = null;
   private XYSeriesCollection verticalBPMPositionXYDataCollection = null;
   private XYSeriesCollection verticalBPMRmsXYDataCollection = null;
    
   private double[]  horizontalBPMLocationsInMeters = null;
   private double[]  horizontalBPMLocationsInPhaseAdvance = null;
   private double[]  verticalBPMLocationsInMeters = null;
   private double[]  verticalBPMLocationsInPhaseAdvance = null;
    
   private Paint[] seriesPaint = null;
   private NumberAxis positionValue = new NumberAxis();
   private NumberAxis intensityValue = new NumberAxis();
   
   // Declare the JText and Scroll pane objects
   private JTextArea horizontalBpmDataText = null;
   private JTextArea verticalBpmDataText = null;
   private JTextArea bothPlanesBpmDataText = null;
   
   private JPanel horizontalTextPanel = null;
   private JPanel verticalTextPanel = null;
   private JPanel bothPlanesTextPanel = null;
   private JScrollPane horizontalTextScrollPane = null;
   private JScrollPane verticalTextScrollPane = null;
   private JScrollPane bothPlanesScrollPane = null;
   
   // Declare the array of ACNET BPM device names
   private String[] acnetBeamlineBPMDevices;
   
   // Declare the BPM data storage array used in taking data.
   private PbarBeamlinesBPMData currentBPMData = null;
   
   // Declare HashMap for storage of plot windows.
   private HashMap plotWindowReferences;
   /**
    * This counter is static, so plot windows from every instance share one count.
    */
   private static int bpmPlotDataWindowCount = 0;
   
   // Declare the data storage objects for recalled data
   private PbarBeamlinesBPMData recalledRecord1Data = null;
   private PbarBeamlinesBPMData recalledRecord2Data = null;
   
   private int recalledRecord1Number = 0;
   private int recalledRecord2Number = 0;
   private int DAQEventNumber = 0;
   /**
    * The delay is held as a long, while the event number next to it is an int.
    */
   private long DAQEventdelay = 0L;
   
   /**
    * A value of 1.0 leaves data unscaled until another value is set.
    */
   private double scalingValue = 1.0;
   
   // Object for loggedData dates
   private JDialog loggedDataDateInputFrame = null;
   
   // Default time span of one minute starting now
   private Date startTime = new Date();
   /**
    * Field initializers run in textual order, so startTime is already set here. Moving this line
    * above startTime would throw a NullPointerException. The span is 60000 ms, which is 60 s,
    * fixed when the frame is built.
    */
   private Date stopTime = new Date(startTime.getTime() + 60000);
   private long timeOld = 0;
   private long timeNew = 0;
   private long timeDelta = 0;
   private SimpleDateFormat T1Format = null;
   private JFormattedTextField T1Field = null;
   private JFormattedTextField T2Field = null;
    
   // Declare the default values for use of the intensity threshold
   private int intensityThresholdDetectorIndex = 0;
   /**
    * The intensity threshold defaults to 1000.0, applied to the detector at index 0.
    */
   private double intensityThresholdValue = 1000.0;
   
   private int loggerCount = 0;
   private double[][] loggerValues = null;
   
   // Index of the selected beamline
   public static int BEAMLINE = 3;
   // Device counts for the selected beamline
   public static int ALL_BPM_DETECTORS = 0;
   /**
    * These device counts start at zero and are static, so every instance sees the same values.
    */
   public static int HORZ_BPM_DETECTORS = 0;
   public static int VERT_BPM_DETECTORS = 0;
   public static int ALL_BPM_DAQ_JOB_DEVICES = 0;
   public static int SAVED_ACNET_DEVICES = 0;
   

   private PbarBeamlinesBPMDataBase pbarBeamlinesBPMDataBase = null;
   private PbarBeamlinesBPMConstants pbarBeamlinesBPMConstants = null;
   
   
   private JTextArea displayInfoText = null;
   
   private ClockEvent eventForDAQ = null;
   private EventDataItem eventDataItemForDAQ = null;
   private BitSet bpmReadingDataReturned = null;
   private static JTextArea actionResultsText;
   /**
    * The vector starts with room for 10 entries and grows by 10 each time it fills. It is static,
    * so it is shared across instances.
    */
   private static Vector basicSetupTextVector = new Vector(10,10);
   private static int vectorIncrementer = 0;
   
   private ValueAxis theAxis = null;
   
   
   // Default Constructor
   public PbarBeamlinesBPMProgram() {
	   if (classBugs) System.out.println("Time: " + timeStamper() + " PbarBeamlinesBPMProgram() constructor");
	   // initProgram builds and shows the frame, so construction has visible side effects beyond
	   // setting fields.
	   initProgram();
   }


   public static void main(String args[]) {
	   
	   // This runs before the constructor, because initProgram reads the DAQ user and widgets
	   // through ApplicationManager.
	   ApplicationManager.init(args);
	   // The new frame is kept in a static field, so only the most recently constructed instance
	   // is reachable from here.
	   pbarBeamlinesBPMProgram = new PbarBeamlinesBPMProgram();
   }
   
   /**
    * initProgram
    * Initializes the main frame of this program and starts the beamline selection.
    */
   private void initProgram() {
        
       if (classBugs) System.out.println("Time: " + timeStamper() + " initProgram()");
	   
	   // user and the three widget fields are static, so each new instance overwrites the values
	   // set by the previous one.
	   user = (DaqUser)ApplicationManager.getDaqUser() ;
	   statusbar = getWidget("Status");
	   menubar = getWidget("MenuBar");
	   toolbar = getWidget("ToolBar");
	   
	   logger.log(Level.INFO, "PbarBeamlinesBPMProgram class is being created");
	   // The plot window map is created before the display frame is built and before any plot
	   // window can be registered in it.
	   plotWindowReferences = new HashMap();
	   
	   buildDisplayChoicesFrame();
	   setRadioButtons(1);
	   
       // Passing null centres the frame on the screen. It is made visible before the beamline
       // selection starts.
       setLocationRelativeTo(null);
       setVisible(true);
       
       // This provides an initial list of BPM locations to work with
       pbarBeamlinesBPMNames = new PbarBeamlinesBPMNames(BEAMLINE);
      // The beamline combo box is filled from the static list of beamline names just before
      // selectBeamlines() is called.
      beamlineNameComboBox = new JComboBox(PbarBeamlinesBPMNames.getBeamlineNames());
       selectBeamlines();
  }


	/**
	 * Rebuilds everything that depends on BEAMLINE. It can run again when the beamline changes. It
	 * relies on the static pbarBeamlinesBPMProgram field and on displayInfoText being already set,
	 * because the menu lookup and the remove calls below dereference them.
	 */
	private void beamlineSetup() {   

        displaySomeStatus("Time: " + timeStamper() + 
                          " beamlineSetup()");
 
    	publishMessage("Time: " + timeStamper() + 
    			       " beamlineSetup()");
    	
        if (classBugs)
            System.out.println("Time: " + timeStamper() + 
    			               " beamlineSetup()");
    	
    	pbarBeamlinesBPMNames = new PbarBeamlinesBPMNames(BEAMLINE);
		pbarBeamlinesBPMConstants = new PbarBeamlinesBPMConstants(BEAMLINE);

		bpmReadingDataReturned = null;
    	
    	// This must come before the BitSet and the array allocations below, because they are sized
    	// from the static counts it sets.
    	getBeamlineConstants();
    	
    	// The size is only an initial capacity and all bits start clear, so no BPM reading from an
    	// earlier session counts as returned.
    	bpmReadingDataReturned = new BitSet(ALL_BPM_DAQ_JOB_DEVICES);
    	
    	if (pbarBeamlinesBPMDataBase != null)
            pbarBeamlinesBPMDataBase = null;
    	
    	pbarBeamlinesBPMDataBase = new PbarBeamlinesBPMDataBase(BEAMLINE);
 
		JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
		// The third menu holds the beamline radio items; the item index picked in each branch sets
		// which one shows as selected.
		JMenu menu = menuBar.getMenu(2);

		if (BEAMLINE == pbarBeamlinesBPMConstants.AP2_BEAMLINE) {     			
			horizontalIndexes = ap2HorizontalIndexes;		
			verticalIndexes = ap2VerticalIndexes;		
			
		    JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menu.getMenuComponent(0);
		    menuItem.setSelected(true);
		    
		    // The old banner is removed first; otherwise both banners would sit in grid cell
		    // (0,0).
		    displayChoicesContainer.remove(displayInfoText);
			displayChoicesContainer.repaint();
			
      	    StringBuffer message = 
  		          new StringBuffer("      PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM Display    ");
  	      displayInfoText = new JTextArea(message.toString());
  	      displayInfoText.setEditable(false);
  	      Font messageFont = new Font("Monospaced", Font.ITALIC, 30);
  	      displayInfoText.setFont(messageFont);
  		  displayInfoText.setBackground(Color.LIGHT_GRAY);
  		  displayInfoText.setForeground(Color.BLACK);
  		  displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
  		  		  
  		  // fill is left as BOTH on the shared constraints and carries over to later additions.
  		  displayChoicesConstraints.fill = GridBagConstraints.BOTH; 
  		  addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);
  		  
  		  displayChoicesContainer.repaint();
  		  
  		  setSize(725, 625);
		}
    		
		if (BEAMLINE == pbarBeamlinesBPMConstants.P1_P2_AP1_BEAMLINE){  			
			horizontalIndexes = gev120HorizontalIndexes;		
			verticalIndexes = gev120VerticalIndexes;		
			
		    JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menu.getMenuComponent(1);
		    menuItem.setSelected(true);
		    
		    displayChoicesContainer.remove(displayInfoText);
			displayChoicesContainer.repaint();
  		  
      	    StringBuffer message = 
  		          new StringBuffer("  PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM Display  ");
  	        displayInfoText = new JTextArea(message.toString());
  	        displayInfoText.setEditable(false);
  	        Font messageFont = new Font("Monospaced", Font.ITALIC, 25);
  	        displayInfoText.setFont(messageFont);
  		    displayInfoText.setBackground(Color.LIGHT_GRAY);
  		    displayInfoText.setForeground(Color.BLACK);
  		    displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
  		  		  
  		    displayChoicesConstraints.fill = GridBagConstraints.BOTH; 
  		    addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);
  		  
  		    displayChoicesContainer.repaint();
  		  
  		    setSize(725, 625);
		}
    		
		if (BEAMLINE == pbarBeamlinesBPMConstants.P1_P2_AP1_AP3_BEAMLINE) {
    		
			horizontalIndexes = gev8HorizontalIndexes;		
			verticalIndexes = gev8VerticalIndexes;		
			
		    JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menu.getMenuComponent(2);
		    menuItem.setSelected(true);
		    // Only the 8 GeV branch writes this field; the other beamlines keep whatever value it
		    // already holds.
		    tclkTextField.setText("99");
		    
		    displayChoicesContainer.remove(displayInfoText);
			displayChoicesContainer.repaint();
			
      	    StringBuffer message = 
	            new StringBuffer("  PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM Display");
	        displayInfoText = new JTextArea(message.toString());
	        displayInfoText.setEditable(false);
	        Font messageFont = new Font("Monospaced", Font.ITALIC, 25);
	        displayInfoText.setFont(messageFont);
  		    displayInfoText.setBackground(Color.LIGHT_GRAY);
  		    displayInfoText.setForeground(Color.BLACK);
  		    displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
  		  		  
  		    displayChoicesConstraints.fill = GridBagConstraints.BOTH; 
  		    addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);
  		  
  		    displayChoicesContainer.repaint();
  		  
  		    setSize(725, 625);
		}
		
		if (BEAMLINE == pbarBeamlinesBPMConstants.D_TO_A_BEAMLINE) {
    		
	       horizontalIndexes = dToAHorizontalIndexes;		
	       verticalIndexes = dToVerticalIndexes;		
	
	       JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menu.getMenuComponent(3);
	       menuItem.setSelected(true);

		   displayChoicesContainer.remove(displayInfoText);
		   displayChoicesContainer.repaint();
			
      	   StringBuffer message = 
	   	          new StringBuffer("   PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM Display   ");
   	       displayInfoText = new JTextArea(message.toString());
   	       displayInfoText.setEditable(false);
   	       Font messageFont = new Font("Monospaced", Font.ITALIC, 30);
   	       displayInfoText.setFont(messageFont);
   		   displayInfoText.setBackground(Color.LIGHT_GRAY);
   		   displayInfoText.setForeground(Color.BLACK);
   		   displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
   		  		  
   		   displayChoicesConstraints.fill = GridBagConstraints.BOTH; 
   		   addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);
   		  
   		   displayChoicesContainer.repaint();
   		  
		   setSize(725, 625);
	    }	
    		
		detectorNameComboBox = new JComboBox(pbarBeamlinesBPMNames.getAllBeamLineBPMs());

        horizontalBPMNames = pbarBeamlinesBPMNames.getHorizontalBPMs();
        verticalBPMNames = pbarBeamlinesBPMNames.getVerticalBPMs();

        allBPMNames = pbarBeamlinesBPMNames.getAllBeamLineBPMs();
        
        acnetBeamlineBPMDevices =
			pbarBeamlinesBPMNames.getBeamlineBPMAcnetDeviceNames();
        
        currentBPMData = new PbarBeamlinesBPMData(BEAMLINE);
        
        horizontalPositionsRMS = new org.jfree.data.xy.XYSeries[HORZ_BPM_DETECTORS];
        
        verticalPositionsRMS = new org.jfree.data.xy.XYSeries[VERT_BPM_DETECTORS];
        
        // New arrays on every setup, so switching beamline drops current averages and both
        // recalled records. Per-detector arrays use ALL_BPM_DETECTORS; ACNET arrays use
        // SAVED_ACNET_DEVICES.
        allAverageIntensityValues = new double[ALL_BPM_DETECTORS];  
        allAveragePositionValues = new double[ALL_BPM_DETECTORS];    
        allRmsValues = new double[ALL_BPM_DETECTORS];
        allAverageAcnetDeviceValues = new double[SAVED_ACNET_DEVICES];    
        
    	recalledRecord1Positions = new double[ALL_BPM_DETECTORS];
        recalledRecord1Intensities = new double[ALL_BPM_DETECTORS];
        recalledRecord1RmsValues = new double[ALL_BPM_DETECTORS];
        recalledRecord1AcnetDevices = new double[SAVED_ACNET_DEVICES];
        recalledRecord2Positions = new double[ALL_BPM_DETECTORS];
        recalledRecord2Intensities = new double[ALL_BPM_DETECTORS];            
        recalledRecord2RmsValues = new double[ALL_BPM_DETECTORS];
        recalledRecord2AcnetDevices = new double[SAVED_ACNET_DEVICES];
            
        // Menu actions and the greeting dialog are set up once only; later beamline switches skip
        // them so listeners are not added twice.
        if (!menuSetupDone) {
        	setupMenuActions();
        	
        	JOptionPane.showMessageDialog(null,
        		                          "Beamline BPM to be displayed is:  " +
        		                          pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) +
        		                          "\nSelect what you would like to measure and display and then use the" +
        		                          "\ngreen toolbar arrow \"Run\" button to begin a data collection session." +
        		                          "",
        		                          " GREETINGS! ",
        		                          JOptionPane.INFORMATION_MESSAGE);
        	
        	menuSetupDone = true;
        }
        
        setRadioButtons(2);
	}

	
    /**
     * Copies the five per-beamline counts into the static fields. The returned array must hold at
     * least 5 entries, in the order all, horizontal, vertical, DAQ job devices, saved ACNET
     * devices. The local new int[5] is replaced by the returned array.
     */
    private void getBeamlineConstants() {
    	
    	int[] beamlineConstants = new int[5];
    	

    	beamlineConstants = 
    		pbarBeamlinesBPMConstants.getBeamlineConstantValues();
    		
		ALL_BPM_DETECTORS = beamlineConstants[0]; 
		HORZ_BPM_DETECTORS = beamlineConstants[1];
		VERT_BPM_DETECTORS = beamlineConstants[2];
		ALL_BPM_DAQ_JOB_DEVICES = beamlineConstants[3]; 
		SAVED_ACNET_DEVICES = beamlineConstants[4];   		

    }

    
    /**
     * gridy comes before gridx in the parameter list, so (c, 0, 2, ...) places c at row 0, column
     * 2. One constraints object is reused for every component; setConstraints stores a copy, so
     * later changes to it do not move components already placed.
     */
    private void addComponentDisplayChoices(Component c, 
                                            int gridy, 
                                            int gridx, 
                                            int gridwidth, 
                                            int gridheight, 
                                            int weightx) {
		
		displayChoicesConstraints.gridx = gridx;
		displayChoicesConstraints.gridy = gridy;
		displayChoicesConstraints.gridwidth = gridwidth;
		displayChoicesConstraints.gridheight = gridheight;
		displayChoicesConstraints.weightx = weightx;
		   
		displayChoicesLayout.setConstraints(c, displayChoicesConstraints);
		
        displayChoicesContainer.add(c);       
    }


// radioButtonReferences
  

  

  

  

  

  

  

  /**
   * The five groups are data type, position source, position display, intensity source and plane.
   */
  


// buttonReferences
  


// labels
  

  

  

  

  


//...........................................................................
//...........................................................................
  private void buildDisplayChoicesFrame() {
    // Builds the entire choices window. It creates every radio button, group, label and field,
    // places them on the content pane's grid, then sizes, shows and centers the frame. Each call
    // replaces all the component fields and the reference arrays' entries.
    displaySomeStatus("Time: " + timeStamper() + " buildDisplayChoicesFrame()");
    publishMessage("Time: " + timeStamper() + " buildDisplayChoicesFrame()");
    if (classBugs)
      System.out.println("Time: " + timeStamper() + " buildDisplayChoicesFrame()");

    StringBuffer message = new StringBuffer(" PBAR Beamlines Beam Position Program ");

    // The text area is not editable, so the title banner cannot be typed into.
    displayInfoText = new JTextArea(message.toString());
    displayInfoText.setEditable(false);

    Font messageFont = new Font("Monospaced", Font.ITALIC, 30);
    displayInfoText.setFont(messageFont);
    displayInfoText.setBackground(Color.LIGHT_GRAY);
    displayInfoText.setForeground(Color.BLACK);

    displayInfoText.setBorder(BorderFactory.createLoweredBevelBorder());

    // From here on, the whole content pane is laid out by this GridBagLayout, replacing its
    // previous layout.
    displayChoicesContainer = getContentPane();
    displayChoicesLayout = new GridBagLayout();
    displayChoicesContainer.setLayout(displayChoicesLayout);
    // One constraints object is reused for every component. GridBagLayout keeps its own copy of
    // the constraints for each component added, so later changes to fill or anchor do not move
    // components already placed.
    displayChoicesConstraints = new GridBagConstraints();

    // BOLD is 1 and ITALIC is 2, so their sum of 3 is the same as BOLD | ITALIC.
    Font buttonFont1 = new Font("Monospaced", Font.BOLD + Font.ITALIC, 20);

    //--------------------------------------------------------------------------
    // Position choices
    // position, live, recall, live - recall, recall - recall, recalled logged data,
    // meters, phase, category, both planes, horizontal, vertical.
    //--------------------------------------------------------------------------
    // Radio Buttons
    // The first one is selected.
    position = new JRadioButton(" Position ", true); // true selected initially
    radioButtonReferences[0] = position;
    // Among the radio buttons, only position and intensity register this frame as their
    // ActionListener. A choice in the other groups fires nothing here, so it has to be read from
    // the button's selected state.
    position.addActionListener(this);

    intensity = new JRadioButton(" Intensity "); // false; not selected initially
    radioButtonReferences[1] = intensity;
    intensity.addActionListener(this);

    //--------------------------------------------------------------------------
    // Button Group
    bpmDataGroup = new ButtonGroup();
    // Each ButtonGroup enforces a single selection only among its own buttons. One choice from
    // each of the five groups can be selected at the same time.
    bpmDataGroup.add(position);
    bpmDataGroup.add(intensity);

    //--------------------------------------------------------------------------
    positionLive = new JRadioButton(" Live ", true); // true selected initially
    radioButtonReferences[2] = positionLive;

    positionRecall = new JRadioButton(" Recall "); // false not selected initially
    radioButtonReferences[3] = positionRecall;

    positionLiveMinusRecall = new JRadioButton(" Live - Recall "); // false not selected initially
    radioButtonReferences[4] = positionLiveMinusRecall;

    positionRecallMinusRecall = new JRadioButton(" Recall - Recall "); // false not selected initially
    radioButtonReferences[5] = positionRecallMinusRecall;

    positionRecalledLoggedData = new JRadioButton(" Position Recalled Logged Data "); // false not selected initially

    //--------------------------------------------------------------------------
    // Button Group
    bpmPositionDataGroup = new ButtonGroup();
    bpmPositionDataGroup.add(positionLive);
    bpmPositionDataGroup.add(positionRecall);
    bpmPositionDataGroup.add(positionLiveMinusRecall);
    bpmPositionDataGroup.add(positionRecallMinusRecall);
    bpmPositionDataGroup.add(positionRecalledLoggedData);

    //--------------------------------------------------------------------------
    positionMeters = new JRadioButton(" Meters ", true); // true selected initially
    radioButtonReferences[6] = positionMeters;

    positionPhase = new JRadioButton(" Phase "); // false not selected initially
    radioButtonReferences[7] = positionPhase;

    // The trailing spaces widen the label text, and with it the button.
    positionCategory = new JRadioButton(" Category                   "); // false not selected initially
    radioButtonReferences[8] = positionCategory;

    //--------------------------------------------------------------------------
    // Button Group
    bpmPositionDisplayGroup = new ButtonGroup();
    bpmPositionDisplayGroup.add(positionMeters);
    bpmPositionDisplayGroup.add(positionPhase);
    bpmPositionDisplayGroup.add(positionCategory);

    //--------------------------------------------------------------------------
    viewBothPlanes = new JRadioButton(" Both Planes ", true); // true selected initially
    radioButtonReferences[9] = viewBothPlanes;

    viewHoriz = new JRadioButton(" Horizontal "); // false not selected initially
    radioButtonReferences[10] = viewHoriz;

    viewVert = new JRadioButton(" Vertical "); // false not selected initially
    radioButtonReferences[11] = viewVert;

    //--------------------------------------------------------------------------
    // Button Group
    bpmPlaneDisplayGroup = new ButtonGroup();
    bpmPlaneDisplayGroup.add(viewBothPlanes);
    bpmPlaneDisplayGroup.add(viewHoriz);
    bpmPlaneDisplayGroup.add(viewVert);

    //--------------------------------------------------------------------------
    // Intensity choices (select one)
    // live raw, live normalized, live / recall, recall / recall,
    // recall raw, recall normalized, recalled logged data.
    //--------------------------------------------------------------------------
    // The first is selected.

    intensityLiveRaw = new JRadioButton(" Live Raw ", true); // true selected initially
    radioButtonReferences[12] = intensityLiveRaw;

    intensityLiveNormalized = new JRadioButton(" Live Normalized "); // false not selected initially
    radioButtonReferences[13] = intensityLiveNormalized;

    intensityLiveDivRecall = new JRadioButton(" Live / Recall "); // false not selected initially
    radioButtonReferences[14] = intensityLiveDivRecall;

    intensityRecallDivRecall = new JRadioButton(" Recall / Recall "); // false not selected initially
    radioButtonReferences[15] = intensityRecallDivRecall;

    intensityRecallRaw = new JRadioButton(" Recall Raw ", true); // true selected initially
    radioButtonReferences[16] = intensityRecallRaw;

    intensityRecallNormalized = new JRadioButton(" Recall Normalized "); // false not selected initially
    radioButtonReferences[17] = intensityRecallNormalized;

    intensityRecalledLoggedData = new JRadioButton(" Intensity Recalled Logged Data "); // false not selected initially

    //--------------------------------------------------------------------------
    // Button Group
    bpmIntensityDataGroup = new ButtonGroup();
    bpmIntensityDataGroup.add(intensityLiveRaw);
    bpmIntensityDataGroup.add(intensityLiveNormalized);
    bpmIntensityDataGroup.add(intensityLiveDivRecall);
    bpmIntensityDataGroup.add(intensityRecallDivRecall);
    // ButtonGroup.add deselects a button that arrives already selected when the group already
    // holds a selection. intensityLiveRaw was added first, so it stays selected, and
    // intensityRecallRaw starts unselected even though it was built selected.
    bpmIntensityDataGroup.add(intensityRecallRaw);
    bpmIntensityDataGroup.add(intensityRecallNormalized);
    bpmIntensityDataGroup.add(intensityRecalledLoggedData);

    //--------------------------------------------------------------------------
    // Buttons: Color, Preferred Size
    //--------------------------------------------------------------------------
    recallLoggedData = new JButton(" Recall Logged Data ");
    buttonReferences[0] = recallLoggedData;
    recallLoggedData.setBorder(BorderFactory.createRaisedBevelBorder());
    recallLoggedData.setBackground(Color.CYAN);
    recallLoggedData.setPreferredSize(new Dimension(175, 35));
    recallLoggedData.addActionListener(this);
    recallLoggedData.setEnabled(true);

    recordsList = new JButton(" See Saved Records List ");
    buttonReferences[1] = recordsList;
    recordsList.setBorder(BorderFactory.createRaisedBevelBorder());
    recordsList.setBackground(Color.CYAN);
    recordsList.setPreferredSize(new Dimension(175, 35));
    recordsList.addActionListener(this);

    closePlotWindows = new JButton("Close All Plot Windows ");
    buttonReferences[2] = closePlotWindows;
    closePlotWindows.setBorder(BorderFactory.createRaisedBevelBorder());
    closePlotWindows.setBackground(Color.CYAN);
    closePlotWindows.setPreferredSize(new Dimension(175, 35));
    closePlotWindows.addActionListener(this);

    //--------------------------------------------------------------------------
    // Labels
    beamPassesLabel = new JLabel(" Beam Passes ");
    tclkLabel = new JLabel(" TCLK Event ");
    delayLabel = new JLabel(" Delay mSec.");

    positionsLabel = new JLabel(" Position Display ");
    positionsLabel.setFont(buttonFont1);
    positionsLabel.setForeground(Color.BLUE);

    intensitiesLabel = new JLabel(" Intensity Display");
    intensitiesLabel.setFont(buttonFont1);
    intensitiesLabel.setForeground(Color.BLUE);

    planeViewLabel = new JLabel(" Plane(s) Display ");
    planeViewLabel.setFont(buttonFont1);
    planeViewLabel.setForeground(Color.BLUE);

    daqLabel = new JLabel(" DAQ Parameters ");
    daqLabel.setFont(buttonFont1);
    daqLabel.setForeground(Color.BLUE);

    //--------------------------------------------------------------------------

    positionLiveMinusRecallTextField = new JTextField("1", 3);

    positionRecallTextField = new JTextField("1", 3);

    positionRecallMinusRecallTextField1 = new JTextField("1", 3);
    // The defaults of 1 and 2 give the two compared fields different starting values.
    positionRecallMinusRecallTextField2 = new JTextField("2", 3);

    intensityLiveDivRecallTextField = new JTextField("1", 3);

    intensityRecallRawTextField = new JTextField("1", 3);

    intensityRecallDivRecallTextField1 = new JTextField("1", 3);
    // As for the position pair, the defaults of 1 and 2 start the two intensity fields on
    // different values.
    intensityRecallDivRecallTextField2 = new JTextField("2", 3);

    beamPassesTextField = new JTextField("4", 3);

    // Default TCLK event depends on the beamline
    if (BEAMLINE == 0) {
      // The four ifs are independent, and at most one can match. Beamlines 0 and 1 share event 80,
      // 2 uses 99 and 3 uses 90. Two columns fit a two-digit event.
      tclkTextField = new JTextField("80", 2);
    }
    if (BEAMLINE == 1) {
      tclkTextField = new JTextField("80", 2);
    }
    if (BEAMLINE == 2) {
      tclkTextField = new JTextField("99", 2);
    }
    if (BEAMLINE == 3) {
      tclkTextField = new JTextField("90", 2);
    }

    delayTextField = new JTextField("0", 5);

    intensityRecallNormalizedTextField = new JTextField("1", 3);

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    addComponentDisplayChoices(displayInfoText, 0, 0, 4, 1, 1);

    //--------------------------------------------------------------------------
    displayChoicesConstraints.fill = GridBagConstraints.NONE;

    positionsLabel.setPreferredSize(new Dimension(100, 50));
    planeViewLabel.setPreferredSize(new Dimension(100, 50));

    daqLabel.setPreferredSize(new Dimension(100, 50));

    //--------------------------------------------------------------------------
    // Row 2
    //--------------------------------------------------------------------------
    displayChoicesConstraints.anchor = GridBagConstraints.LINE_START;
    displayChoicesConstraints.fill = GridBagConstraints.HORIZONTAL;

    addComponentDisplayChoices(positionsLabel, 2, 0, 3, 1, 0);
    addComponentDisplayChoices(planeViewLabel, 2, 3, 1, 1, 0);
    addComponentDisplayChoices(daqLabel, 8, 3, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Position data choices
    //--------------------------------------------------------------------------
    displayChoicesConstraints.anchor = GridBagConstraints.LINE_START;
    displayChoicesConstraints.fill = GridBagConstraints.HORIZONTAL;
    JPanel positionPanel = new JPanel();
    positionPanel.add(position);
    positionPanel.setPreferredSize(new Dimension(87, 35));
    // With fill NONE, GridBagLayout keeps the panel at the preferred size set just above instead
    // of stretching it across the cell.
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionPanel, 3, 0, 1, 1, 0);

    JPanel livePositionPanel = new JPanel();
    livePositionPanel.add(positionLive);
    livePositionPanel.setPreferredSize(new Dimension(87, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(livePositionPanel, 3, 1, 1, 1, 0);

    JPanel livePositionMinusRecallPanel = new JPanel();
    livePositionMinusRecallPanel.add(positionLiveMinusRecall);
    livePositionMinusRecallPanel.add(positionLiveMinusRecallTextField);
    livePositionMinusRecallPanel.setPreferredSize(new Dimension(174, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(livePositionMinusRecallPanel, 4, 1, 1, 1, 0);

    JPanel positionRecallMinusRecallPanel = new JPanel();
    positionRecallMinusRecallPanel.add(positionRecallMinusRecall);
    positionRecallMinusRecallPanel.add(positionRecallMinusRecallTextField1);
    positionRecallMinusRecallPanel.add(positionRecallMinusRecallTextField2);
    positionRecallMinusRecallPanel.setPreferredSize(new Dimension(227, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionRecallMinusRecallPanel, 5, 1, 1, 1, 0);

    JPanel positionRecallPanel = new JPanel();
    positionRecallPanel.add(positionRecall);
    positionRecallPanel.add(positionRecallTextField);
    positionRecallPanel.setPreferredSize(new Dimension(140, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionRecallPanel, 6, 1, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Position display choices
    //--------------------------------------------------------------------------
    JPanel positionMetersPanel = new JPanel();
    positionMetersPanel.add(positionMeters);
    positionMetersPanel.setPreferredSize(new Dimension(90, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionMetersPanel, 3, 2, 1, 1, 0);

    JPanel positionPhasePanel = new JPanel();
    positionPhasePanel.add(positionPhase);
    positionPhasePanel.setPreferredSize(new Dimension(85, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionPhasePanel, 4, 2, 1, 1, 0);

    JPanel positionCategoryPanel = new JPanel();
    positionCategoryPanel.add(positionCategory);
    positionCategoryPanel.setPreferredSize(new Dimension(154, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(positionCategoryPanel, 5, 2, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Plane display choices
    //--------------------------------------------------------------------------
    JPanel viewBothPlanesPanel = new JPanel();
    viewBothPlanesPanel.add(viewBothPlanes);
    viewBothPlanesPanel.setPreferredSize(new Dimension(175, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(viewBothPlanesPanel, 3, 3, 1, 1, 0);

    JPanel viewHorizPanel = new JPanel();
    viewHorizPanel.add(viewHoriz);
    viewHorizPanel.setPreferredSize(new Dimension(165, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(viewHorizPanel, 4, 3, 1, 1, 0);

    JPanel viewVertPanel = new JPanel();
    viewVertPanel.add(viewVert);
    viewVertPanel.setPreferredSize(new Dimension(152, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(viewVertPanel, 5, 3, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Row 8
    //--------------------------------------------------------------------------
    intensitiesLabel.setPreferredSize(new Dimension(300, 50));
    addComponentDisplayChoices(intensitiesLabel, 8, 0, 3, 1, 0);

    JPanel intensityPanel = new JPanel();
    intensityPanel.add(intensity);
    intensityPanel.setPreferredSize(new Dimension(87, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityPanel, 9, 0, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Intensity data choices
    //--------------------------------------------------------------------------
    JPanel intensityLivePanel = new JPanel();
    intensityLivePanel.add(intensityLiveRaw);
    intensityLivePanel.setPreferredSize(new Dimension(115, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityLivePanel, 9, 1, 1, 1, 0);

    JPanel intensityLiveNormalizedPanel = new JPanel();
    intensityLiveNormalizedPanel.add(intensityLiveNormalized);
    intensityLiveNormalizedPanel.setPreferredSize(new Dimension(153, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityLiveNormalizedPanel, 10, 1, 1, 1, 0);

    JPanel intensityLiveDivRecallPanel = new JPanel();
    intensityLiveDivRecallPanel.add(intensityLiveDivRecall);
    intensityLiveDivRecallPanel.add(intensityLiveDivRecallTextField);
    intensityLiveDivRecallPanel.setPreferredSize(new Dimension(173, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityLiveDivRecallPanel, 11, 1, 1, 1, 0);

    JPanel intensityRecallDivRecallPanel = new JPanel();
    intensityRecallDivRecallPanel.add(intensityRecallDivRecall);
    intensityRecallDivRecallPanel.add(intensityRecallDivRecallTextField1);
    intensityRecallDivRecallPanel.add(intensityRecallDivRecallTextField2);
    intensityRecallDivRecallPanel.setPreferredSize(new Dimension(227, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityRecallDivRecallPanel, 12, 1, 1, 1, 0);

    JPanel intensityRecallRawPanel = new JPanel();
    intensityRecallRawPanel.add(intensityRecallRaw);
    intensityRecallRawPanel.add(intensityRecallRawTextField);
    intensityRecallRawPanel.setPreferredSize(new Dimension(168, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityRecallRawPanel, 13, 1, 1, 1, 0);

    JPanel intensityRecallNormalizedPanel = new JPanel();
    intensityRecallNormalizedPanel.add(intensityRecallNormalized);
    intensityRecallNormalizedPanel.add(intensityRecallNormalizedTextField);
    intensityRecallNormalizedPanel.setPreferredSize(new Dimension(207, 35));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(intensityRecallNormalizedPanel, 14, 1, 1, 1, 0);

    //--------------------------------------------------------------------------
    JPanel tclkLabelPanel = new JPanel();
    tclkLabelPanel.add(tclkLabel);
    // tclkTextField is assigned only when BEAMLINE is 0, 1, 2 or 3. Any other value leaves it
    // null, and adding a null component here throws NullPointerException. BEAMLINE is a public,
    // non-final static, so it must hold a valid value before this method runs.
    tclkLabelPanel.add(tclkTextField);
    tclkLabelPanel.setPreferredSize(new Dimension(134, 33));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(tclkLabelPanel, 9, 3, 1, 1, 0);

    JPanel delayLabelPanel = new JPanel();
    delayLabelPanel.add(delayLabel);
    delayLabelPanel.add(delayTextField);
    delayLabelPanel.setPreferredSize(new Dimension(171, 33));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(delayLabelPanel, 10, 3, 1, 1, 0);

    JPanel beamPassesPanel = new JPanel();
    beamPassesPanel.add(beamPassesLabel);
    beamPassesPanel.add(beamPassesTextField);
    beamPassesPanel.setPreferredSize(new Dimension(150, 33));
    displayChoicesConstraints.fill = GridBagConstraints.NONE;
    addComponentDisplayChoices(beamPassesPanel, 11, 3, 1, 1, 0);

    //--------------------------------------------------------------------------
    // Buttons
    //--------------------------------------------------------------------------
    displayChoicesConstraints.fill = GridBagConstraints.NONE;

    addComponentDisplayChoices(recallLoggedData, 12, 3, 1, 1, 0);
    addComponentDisplayChoices(recordsList, 13, 3, 1, 1, 0);
    addComponentDisplayChoices(closePlotWindows, 14, 3, 1, 1, 0);

    //--------------------------------------------------------------------------
    setSize(725, 625);
    // The fixed preferred sizes above are chosen to fit this 725 by 625 frame, and
    // setResizable(false) keeps the frame at that size.
    setVisible(true);
    setResizable(false);

// Center the display choices frame on the screen.
    setLocationRelativeTo(null);
  }


//Miscellaneous fields controlling program execution
  




  /**
   * Reads the static instance, so pbarBeamlinesBPMProgram must be assigned before this is called.
   */
  public static int getBeamPassesValue() {
    return pbarBeamlinesBPMProgram.requestedBeamPasses;
  }


/**
      * setupEventObserver is the routine which sets up a timing event with the
      * Data Aquisition System (DAQ) so that this object's update(,) routine
      * is called at each event.
      */
    private void setupEventObserver() {
        displaySomeStatus("Time: " + timeStamper()
          + " setupEventObserver() for repeat events only mode of DAQ"
        );
        publishMessage("Time: " + timeStamper()
          + " setupEventObserver() for repeat events only mode of DAQ"
        );
        if(classBugs)System.out.println("Time: " + timeStamper()
          + " setupEventObserver() for repeat events only mode of DAQ"
        );

        // Registers this object for clock event DAQEventNumber, so update(,) is called each time
        // that event occurs.
        eventForDAQ = new ClockEvent(DAQEventNumber);
        eventDataItemForDAQ = new EventDataItem();
        eventDataItemForDAQ.add(eventForDAQ, this);
        eventDataItemForDAQ.startObserving(new AcceleratorSource(), 0);
    }

   //end method setupEventObserver

/**
     * Implement the Event observer callback
     * @param   request     DataEvent request which initiated callback
     * @param   reply       DataEvent reply, a ClockEvent carrying the event time
     */
    @Override
    public void update(DataEvent request, DataEvent reply) {
        displaySomeStatus("Time: "+ timeStamper()+ " update() DAQ event seen");
        publishMessage("Time: "+ timeStamper()+ " update() DAQ event seen");
        if(classBugs) System.out.println("Time: "+ timeStamper()
          + " update() DAQ event seen"
        );
        // The first event only records a baseline time. Each later event gives the gap in
        // milliseconds since the previous one; events at 1000 and 16000 ms give timeDelta 15000.
        if(!repeatEventsOnlyFirstTime) {
            timeOld = ((ClockEvent)reply).getDate().getTime();
            repeatEventsOnlyFirstTime = true;
            return;
        } //end if

        timeNew = ((ClockEvent)reply).getDate().getTime();
        timeDelta = timeNew - timeOld;

        displaySomeStatus("Time: " + timeStamper()
          + " this.timeDelta = " + timeDelta);
        publishMessage("Time: " + timeStamper()
          + " this.timeDelta = " + timeDelta);
        timeOld = timeNew;
    }

 //end method update(,)


  /**
   * Fetches logged BPM values for a start/stop time window off the caller's thread, then replays
   * them pass by pass on the plots.
   */
  private class PbarBeamlineBPMLoggerData extends Thread {

    private boolean classBugs    = false;
    private Date startTime, stopTime;
    private D44Variable[] loggerDevices = null;
    private String loggerName    = null;
    private int loggedDevicesCount;

  public PbarBeamlineBPMLoggerData(Date bt, Date et) {
    // Each detector is logged twice, as position and intensity, so 12 detectors means 24 logged
    // devices.
    this.loggedDevicesCount     = (pbarBeamlinesBPMProgram.ALL_BPM_DETECTORS *2);

      displaySomeStatus("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData() constructor called");
      publishMessage("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData() constructor called");
      if(classBugs) System.out.println("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData() constructor called");

    this.startTime = bt;
    this.stopTime = et;
      displaySomeStatus("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData class Begin time = " + bt
        + " End time = " + et
      );
      publishMessage("Time: " + timeStamper()
        + " PbarBeamlineBPMLoggerData class Begin time = " + bt
        + " End time = " + et
      );
      if(classBugs) System.out.println("PbarBeamlineBPMLoggerData class Begin "
        + "time = " + bt + " End time = " + et
      );
  } //end class PbarBeamlineBPMLoggerData builder


    @Override
    public void run() {

      setRadioButtons(1);
      createProgressBar(0, loggedDevicesCount,
        "Retrieving data logger BPM values...", false
      );

      getLoggedValues();
      pbarBeamlinesBPMProgram.testingProgressFrame.dispose();
    } //end PbarBeamlineBPMLoggerData run(,)


  private void getLoggedValues() {

      displaySomeStatus("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
      );
      publishMessage("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
      );
      if(classBugs) System.out.println("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
      );
    // Logged data is not loaded while live collection is running. The progress window is still
    // closed by run().
    if(working) {
      postErrorMessage(
        "Program is collecting data.  Get logged values action aborted."
      );
      return;
    }

//  Choose the data logger for the selected beamline
    if(pbarBeamlinesBPMProgram.BEAMLINE == 0)
        loggerName = new String("E_864");
    if(pbarBeamlinesBPMProgram.BEAMLINE == 1)
        loggerName = new String("PbarEH");
    if(pbarBeamlinesBPMProgram.BEAMLINE == 2)
        loggerName = new String("PbarEH");
    if(pbarBeamlinesBPMProgram.BEAMLINE == 3)
        loggerName = new String("PbarEH");

    // This allocation is replaced by the returned names array. The fetch loop needs that array to
    // hold at least loggedDevicesCount names.
    String[] loggedDeviceNames = new String[loggedDevicesCount];
    loggedDeviceNames = pbarBeamlinesBPMNames.getLoggedDeviceNames();
    loggerDevices = new D44Variable[loggedDevicesCount];
    for(int i = 0; i < loggedDevicesCount; i++)
      loggerDevices[i] = new D44Variable();

    for(int i = 0; i < loggedDevicesCount; i++) {
      displaySomeStatus("Time: " + timeStamper() + " Fetch logged data for "
        + "device: " + loggedDeviceNames[i]
      );
      publishMessage("Time: " + timeStamper()
        + " Fetch logged data for device: " + loggedDeviceNames[i]
      );
      if(classBugs) System.out.println("Time: " + timeStamper() + " Fetch "
        + "logged data for device: " + loggedDeviceNames[i]
      );
      try {
              // The first failed fetch closes the progress window and abandons the whole
              // retrieval. Values already fetched are dropped.
              loggerDevices[i].fetchOnLineData(startTime, stopTime,
                loggedDeviceNames[i], loggerName
              );
      } catch (OsdaD44Exception osdaEx) {
       (pbarBeamlinesBPMProgram.testingProgressFrame).dispose();
        postWarningMessage(osdaEx.toString());
        return;
      } catch (Exception e) {
       (pbarBeamlinesBPMProgram.testingProgressFrame).dispose();
        postWarningMessage(e.toString());
        return;
      }                                         //Try block end

      // The bar's maximum is loggedDevicesCount, so after the loop it stops one step short, at
      // loggedDevicesCount-1.
      testingProgress.setValue(i);
    }                                           //Collect data for loop end

   (pbarBeamlinesBPMProgram.testingProgressFrame).dispose();

    // The pass count is taken from device 0 alone. Each row is then replaced by the array that
    // device returns, so a row's length is that device's own count.
    pbarBeamlinesBPMProgram.loggerCount = loggerDevices[0].getNumberOfValues();

    pbarBeamlinesBPMProgram.loggerValues =
        new double[loggedDevicesCount][pbarBeamlinesBPMProgram.loggerCount];

    for(int device = 0; device < loggedDevicesCount; device++)
      pbarBeamlinesBPMProgram.loggerValues[device] =
          loggerDevices[device].getAllValues(0);

    // requestedBeamPasses is lowered to the logged count so the pass loops in
    // loadAndDisplayLoggerData stay inside device 0's data. For example, 4 requested and 2 logged
    // replays 2 passes.
    if(pbarBeamlinesBPMProgram.loggerCount
      < pbarBeamlinesBPMProgram.requestedBeamPasses) {
      postWarningMessage("Returned logger data count "
        + loggerCount + " is less than the requested "
        + pbarBeamlinesBPMProgram.requestedBeamPasses
        + " passes!\n"
        + "  Setting Requested Beam Passes to returned data count"
      );
      pbarBeamlinesBPMProgram.requestedBeamPasses     =
          loggerCount;
    } //end if block
      displaySomeStatus("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
        + "...values collected"
      );
      publishMessage("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
        + "...values collected"
      );
      if(classBugs) System.out.println("Time: " + timeStamper()
        + " PbarBeamlinesBPMLoggerData.getLoggedValues()"
        + "...values collected"
      );

//  Reset the menu selections and clear the plot and data displays
    int status = 0;
    JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
    // Menu 3 is reset with item 0 selected and item 1 cleared, the same state as
    // setRadioButtons(1) gives the radio buttons.
    JMenu menu = menuBar.getMenu(3);
    JMenuItem item = menu.getItem(0);
    item.setSelected(true);
    item = menu.getItem(1);

    item.setSelected(false);
    setRadioButtons(1);

    // beamPassNumber restarts at 0 so the replay plots passes 0 to requestedBeamPasses-1. Clearing
    // the text areas and plot references discards the display of any earlier run.
    pbarBeamlinesBPMProgram.beamPassNumber            = 0;
    pbarBeamlinesBPMProgram.canSaveData               = false;
    pbarBeamlinesBPMProgram.horizontalBpmDataText     = null;
    pbarBeamlinesBPMProgram.verticalBpmDataText       = null;
    pbarBeamlinesBPMProgram.bothPlanesBpmDataText     = null;
    pbarBeamlinesBPMProgram.activeHorizontalXYPlot            = null;
    pbarBeamlinesBPMProgram.activeVerticalXYPlot              = null;
    pbarBeamlinesBPMProgram.activeHorizontalPlaneCategoryplot       = null;
    pbarBeamlinesBPMProgram.activeVerticalPlaneCategoryplot         = null;
//----------------------------------------------------------------------------
// Get display parameters and plot the logged data in this thread
//----------------------------------------------------------------------------

      if (pbarBeamlinesBPMProgram.intensity.isSelected()) {

        status = setupCategoryPlotType();
        if (status != 0) {
          postErrorMessage("ERROR...One of the display parameters "
            + "in the main GUI is incorrect.  Data collection aborted."
          );
          return;
        }

        if (status == 0) {
            loadAndDisplayLoggerData(22);
            return;
        }
      }                                       //End if intensity plot checkbox

      if (pbarBeamlinesBPMProgram.position.isSelected()) {

        if (pbarBeamlinesBPMProgram.positionCategory.isSelected()) {
          status = setupCategoryPlotType();
          if (status != 0) {
            postErrorMessage("ERROR...One of the display parameters "
              + "in the main GUI is incorrect.  Data collection aborted."
            );
            return;
          }

          if (status == 0) {
              loadAndDisplayLoggerData(22);
              return;
          }
        }
        else
          status = setupXYPlotType();

        if (status != 0) {
          postErrorMessage("ERROR...One of the display parameters "
            + "in the main GUI is incorrect.  Data collection aborted."
          );
          return;
        }

        if (status == 0) {
            loadAndDisplayLoggerData(21);
        }
      }                                        //End if position plot checkbox
    } //end method getLoggedValues()

  }

 //end inner class PbarBeamlineBPMLoggerData


/**
 * Refreshes the plot display with logged data from a prior data
 * acquisition, as far back as the data logger supports it.
 @param plotType 21 for an XY plot, 22 for a category plot
 */
  private void loadAndDisplayLoggerData(int plotType) {

      displaySomeStatus("Time: " + timeStamper()
        + " loadAndDisplayLoggerData()  plot type: " + plotType
      );
      publishMessage("Time: " + timeStamper()
        + " loadAndDisplayLoggerData() plot type: " + plotType
      );
      if(classBugs) System.out.println("Time: " + timeStamper()
        + " loadAndDisplayLoggerData() plot type: " + plotType
      );

    // Only pass 0 of the reference detector is checked here; later passes are filtered one by one
    // in the loops below. loggerValues is indexed [device][pass], and the value arrays filled
    // below are indexed [pass][detector].
    if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][0]
      < intensityThresholdValue
    ) {
      int returnedValue = -1;
      returnedValue = JOptionPane.showConfirmDialog(null,
        "             Do you want to continue with plotting recalled data?"
        + "             ",
        "THE REFERENCE BPM DETECTOR INTENSITY VALUE IS BELOW THRESHOLD",
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE
      );

      // Declining the dialog leaves the value arrays and plots unchanged. The buttons are still
      // restored to mode 2, as they are at the normal end.
      if(returnedValue == JOptionPane.NO_OPTION) {
        setRadioButtons(2);
        return;
      }                                   //End if YES/NO option window valued NO
    }                                       //End if reference detector below threshold


    try {

//  Places position data in value arrays
      for (int i = 0; i < ALL_BPM_DETECTORS; i++) {
        for (int j = 0; j < requestedBeamPasses; j++) {

          // A pass whose reference intensity is below threshold is skipped, not zeroed, so that
          // pass's slot keeps whatever the value array held before.
          if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][j]
              >= intensityThresholdValue) {
              allPositionValues[j][i] = loggerValues[i][j];
          }
        }
      }

//  Places horizontal plane position data in value array
      for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
        for (int j = 0; j < requestedBeamPasses; j++) {
          if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][j]
              >= intensityThresholdValue) {
              horizontalPositionValues[j][i] = loggerValues[horizontalIndexes[i]][j];
          }
        }
      }

//  Places vertical plane position data in value array
      for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
        for (int j = 0; j < requestedBeamPasses; j++) {
          if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][j]
              >= intensityThresholdValue) {
              verticalPositionValues[j][i] = loggerValues[verticalIndexes[i]][j];
          }
        }
      }

//  Places detector intensity data in value array
      int k = 0;
      // Rows ALL_BPM_DETECTORS to 2*ALL_BPM_DETECTORS-1 of loggerValues are intensities; k shifts
      // them to column 0 onward. With 10 detectors, rows 10..19 land in columns 0..9.
      for(int i = pbarBeamlinesBPMProgram.ALL_BPM_DETECTORS;
          i < (pbarBeamlinesBPMProgram.ALL_BPM_DETECTORS) * 2; i++) {
        for (int j = 0; j < requestedBeamPasses; j++) {
          if(loggerValues[intensityThresholdDetectorIndex + ALL_BPM_DETECTORS][j]
              >= intensityThresholdValue) {
              allIntensityValues[j][k] = loggerValues[i][j];
          }
        }
        k++;
      }


    } //end try block
      catch (Exception e) {
          postWarningMessage(e.toString());
          return;
      } //end catch exception block


//  Plot position data if requested
      if (plotType == 21) {
        for (int j = 0; j < requestedBeamPasses; j++) {      //BEAMPASS LOOP
          updateBeamlineBPMXYPlot();

          // Passes are replayed one per second on this worker thread, so N passes take about N
          // seconds. An interrupt is ignored and the replay goes on.
          try { Thread.sleep(1000);
          } catch (Exception e) {}

          beamPassNumber++;
        } //end XY plot beam pass loop
      } //end if XY plot of position data requested

//  Plot category data if requested
      if (plotType == 22) {
        for (int j = 0; j < requestedBeamPasses; j++) {   //BEAMPASS LOOP
          updateBeamlineBPMCategoryPlot();

          try { Thread.sleep(1000);
          } catch (Exception e) {}

          beamPassNumber++;
        } //end category plot beam pass loop
      } //end if category plot requested


    //-------------------------------------------------------------------------
    // Calculate the position averages and RMS values and the intensity
    // averages, and refresh the position plot
    //-------------------------------------------------------------------------
      if(position.isSelected()) {

        // Averages are computed before the final plot refresh, and the RMS is computed after it.
        calculateAverageBPMPositions();

        if (!positionCategory.isSelected())
          updateBeamlineBPMXYPlot();
          else updateBeamlineBPMCategoryPlot();

        calculateAndDisplayRmsBPMPosition();
        calculateAverageBPMIntensities();
      } //end if position selection for average and RMS calculation
    //-------------------------------------------------------------------------
    // Calculate the position and intensity averages, refresh the intensity
    // plot and calculate the RMS positions
    //-------------------------------------------------------------------------

    if(intensity.isSelected()) {
        calculateAverageBPMPositions();
        calculateAverageBPMIntensities();
        updateBeamlineBPMCategoryPlot();
        calculateRmsBPMPositions();
    } //end if intensity selection for average and RMS calculation

    setRadioButtons(2);
  }


    // Array of all BPMs RMS data
    


    

    

    

    


    

    

    

    


    // Position and intensity data arrays
    

    

    

    


    // RMS data arrays
    

    

    // Other live acnet data arrays
    


    // 2D data arrays for display
    

    

    


    // **********************************************************************
    // **                         Calculation Methods                      **
    // **********************************************************************
    private void calculateRecordDifferencesPosition()
    {
        // Progress is reported to the status area and the message log, and also to the console
        // when classBugs is set.
        this.displaySomeStatus("Time: " + timeStamper() + " calculateRecordDifferencesPosition()");
        this.publishMessage("Time: " + timeStamper() + " calculateRecordDifferencesPosition()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " calculateRecordDifferencesPosition()");
        for ( int i=0; i<ALL_BPM_DETECTORS; i++)
        {
            if (classBugs) System.out.println("recalledRecord1Positions[ " + i + " ] = " + recalledRecord1Positions[i]);
            if (classBugs) System.out.println("recalledRecord2Positions[ " + i + " ] = " + recalledRecord2Positions[i]);
            // Row 0 holds the comparison result, record 1 minus record 2. For example, 1.5 and 0.5
            // give 1.0. Both records must be loaded and be at least ALL_BPM_DETECTORS long.
            allPositionValues[0][i] = recalledRecord1Positions[i] - recalledRecord2Positions[i];
            if (classBugs) System.out.println("recalledRecord1Positions[ " + i + " ] - recalledRecord2Positions[ " + i + " ] = " + allPositionValues[0][i]);
            allIntensityValues[0][i] = recalledRecord1Intensities[i] - recalledRecord2Intensities[i];
            // Combined RMS is sqrt(X*X + Y*Y)
            allRmsValues[i] = Math.sqrt( Math.pow( recalledRecord1RmsValues[i], 2 ) + Math.pow( recalledRecord2RmsValues[i], 2 ) );
        }
    }


    private void calculateRecordDivisionIntensity()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " calculateRecordDivisionIntensity()");
        this.publishMessage("Time: " + timeStamper() + " calculateRecordDivisionIntensity()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " calculateRecordDivisionIntensity()");
        if ( intensityRecallDivRecall.isSelected() )
        {
            for ( int i=0; i<ALL_BPM_DETECTORS; i++)
            {
                if (classBugs) System.out.println("recalledRecord1Intensities[ " + i + " ] = " + recalledRecord1Intensities[i]);
                if (classBugs) System.out.println("recalledRecord1Intensities[ " + i + " ] = " + recalledRecord2Intensities[i]);
                // When the second record's intensity is zero, the entry keeps whatever was already
                // in row 0, for example the difference left by
                // calculateRecordDifferencesPosition().
                if ( recalledRecord2Intensities[i] != 0 )
                {
                    allIntensityValues[0][i] = recalledRecord1Intensities[i] / recalledRecord2Intensities[i];
                }
                if (classBugs) System.out.println("recalledRecord1Intensities[ " + i + " ] - recalledRecord1Intensities[ " + i + " ] = " + allIntensityValues[0][i]);
            }
        }
        // This check runs after the division branch, so if both buttons were selected the
        // normalized result would overwrite the ratio.
        if ( intensityRecallNormalized.isSelected() )
        {
            double acnetDeviceForNormalization = 1.0;
            // Index 3 of the first record's saved devices picks the divisor: index 0 when it
            // equals 7, otherwise index 1. The saved device array must therefore hold at least
            // four entries.
            if ( recalledRecord1AcnetDevices[3] == 7 )  acnetDeviceForNormalization = recalledRecord1AcnetDevices[0];
            if ( recalledRecord1AcnetDevices[3] != 7 )  acnetDeviceForNormalization = recalledRecord1AcnetDevices[1];
            for ( int i=0; i<ALL_BPM_DETECTORS; i++)
            {
                if (classBugs) System.out.println("recalledRecord1Intensities[ " + i + " ] = " + recalledRecord1Intensities[i]);
                // A zero normalizing reading leaves every row 0 entry unchanged instead of
                // dividing by zero.
                if ( acnetDeviceForNormalization != 0 )
                {
                    allIntensityValues[0][i] = recalledRecord1Intensities[i] / acnetDeviceForNormalization;
                }
            }
        }
    }


    // **********************************************************************
    // **                         Initialize Methods                       **
    // **********************************************************************
    private void getStorageMemoryXYPlot()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " getStorageMemoryXYPlot()");
        this.publishMessage("Time: " + timeStamper() + " getStorageMemoryXYPlot()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " getStorageMemoryXYPlot()");
        // Array sizes are read from the static detector counts at call time, so those counts must
        // be set first. Each row is one beam pass plus one extra row: 4 passes give 5 rows.
        // Calling this again discards all previous data.
        horizontalPositionValues = new double[requestedBeamPasses+1][HORZ_BPM_DETECTORS];
        verticalPositionValues = new double[requestedBeamPasses+1][VERT_BPM_DETECTORS];
        allPositionValues = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        allIntensityValues = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        acnetDevicesData = new double[requestedBeamPasses+1][SAVED_ACNET_DEVICES];
        allRmsValues = new double[ALL_BPM_DETECTORS];
        allHorizontalRmsValues = new double[HORZ_BPM_DETECTORS];
        allVerticalRmsValues = new double[VERT_BPM_DETECTORS];
    }


    private void getStorageMemoryCategoryPlot()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " getStorageMemoryCategoryPlot()");
        this.publishMessage("Time: " + timeStamper() + " getStorageMemoryCategoryPlot()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " getStorageMemoryCategoryPlot()");
        horizontalPositionValues = new double[requestedBeamPasses+1][HORZ_BPM_DETECTORS];
        verticalPositionValues = new double[requestedBeamPasses+1][VERT_BPM_DETECTORS];
        allPositionValues = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        allIntensityValues = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        // Unlike the XY plot storage, each row here is ALL_BPM_DETECTORS wide rather than
        // SAVED_ACNET_DEVICES wide.
        acnetDevicesData = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
        allRmsValues = new double[ALL_BPM_DETECTORS];
        allHorizontalRmsValues = new double[HORZ_BPM_DETECTORS];
        allVerticalRmsValues = new double[VERT_BPM_DETECTORS];
        horizontalCategoryPositionValuesForDisplay = new double[requestedBeamPasses+1][HORZ_BPM_DETECTORS];
        verticalCategoryPositionValuesForDisplay = new double[requestedBeamPasses+1][VERT_BPM_DETECTORS];
        allCategoryIntensityValuesForDisplay = new double[requestedBeamPasses+1][ALL_BPM_DETECTORS];
    }


    // **********************************************************************
    // **                   PBEM Logged Data Support Methods               **
    // **********************************************************************
   private void setLoggedDataRetrievalTimes()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " setLoggedDataRetrievalDates()");
        this.publishMessage("Time: " + timeStamper() + " setLoggedDataRetrievalDates()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " setLoggedDataRetrievalDates()");
        // Each time the dialog opens, the start time is reset to now, which drops any earlier
        // entry.
        startTime = new Date();
        String T1String = "  Start Date and Time ";
        // The dialog is modal, so setVisible(true) below does not return until the dialog is
        // closed or disposed.
        loggedDataDateInputFrame = new JDialog(this, "Logged Data Recall Start and Stop Times", true);
        loggedDataDateInputFrame.getContentPane().setLayout(new BorderLayout());
        JLabel T1Label = new JLabel(T1String);
        T1Format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        T1Field = new JFormattedTextField(T1Format);
        T1Field.setValue(startTime);
        T1Field.setColumns(20);
        T1Field.setEditable(true);
        T1Field.setForeground(Color.red);
        // The "value" property fires only when an edit parses as a date under T1Format and is
        // committed. propertyChange() then turns the text blue to mark it accepted, while red
        // means not yet accepted.
        T1Field.addPropertyChangeListener("value", this);
        T1Label.setLabelFor(T1Field);
        JPanel labelPane = new JPanel(new GridLayout(0,1));
        labelPane.add(T1Label);
        JPanel fieldPane = new JPanel(new GridLayout(0,1));
        fieldPane.add(T1Field);
        JButton okButton = new JButton(" Accept Value ");
        okButton.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try
                    {
                        // The stop time is always derived from the accepted start time plus 120000
                        // ms (two minutes). Any stop time set elsewhere is replaced here.
                        pbarBeamlinesBPMProgram.stopTime = new Date(pbarBeamlinesBPMProgram.startTime.getTime()+120000);
                        System.out.println("Start time = " + startTime + " Stop time = " + stopTime);
                        PbarBeamlineBPMLoggerData pbarBeamlineBPMLoggerData = new PbarBeamlineBPMLoggerData( startTime, stopTime );
                        pbarBeamlineBPMLoggerData.start();
                        pbarBeamlinesBPMProgram.loggedDataDateInputFrame.dispose();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
        );
        JPanel buttonPane = new JPanel(new GridLayout(0, 2));
        buttonPane.add(okButton);
        loggedDataDateInputFrame.getContentPane().add(labelPane, BorderLayout.WEST);
        loggedDataDateInputFrame.getContentPane().add(fieldPane, BorderLayout.EAST);
        loggedDataDateInputFrame.getContentPane().add(buttonPane, BorderLayout.SOUTH);
        loggedDataDateInputFrame.setSize(400,85);
        loggedDataDateInputFrame.setResizable(false);
        loggedDataDateInputFrame.setTitle("PBAR " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline Logged Data Start Date And Time");
        loggedDataDateInputFrame.setLocationRelativeTo(null);
        loggedDataDateInputFrame.setVisible(true);
        loggedDataDateInputFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }


    ///////////////////////////////////////////////////////////////////////////////////
    /// Listen for Date change
    //////////////////////////////////////////////////////////////////////////////////
    @Override
     public void propertyChange(PropertyChangeEvent e)
    {
        Object source = e.getSource();
        if (source == T1Field)
        {
            try
            {
                // The entered date is copied into a new Date, so startTime does not share the
                // field's value object. A null or non-Date value ends up in the catch block, which
                // reports the previous startTime.
                startTime = new Date( ((Date)T1Field.getValue()).getTime() );
                // Writing the copy back makes the field show the value in T1Format.
                T1Field.setValue(startTime);
                T1Field.setForeground(Color.blue);
            }
            catch(Exception start)
            {
                postErrorMessage("Error with Start time entered for logged " +
                pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM data!\n" +
                                "  Value entered is: " + startTime);
            }
        }
        else if (source == T2Field)
        {
            try
            {
                // Same rule as the start time: copy the date, show it again, and mark it blue once
                // accepted.
                stopTime = new Date( ((Date)T2Field.getValue()).getTime() );
                T2Field.setValue(stopTime);
                T2Field.setForeground(Color.blue);
            }
            catch(Exception start)
            {
                postErrorMessage("Error with Stop time entered for logged " +
                pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline BPM data!\n" +
                                "  Value entered is: " + stopTime);
            }
        }
    }


/***                    Display A Single Beamline BPM Records                     ***/
    private void displayDatabaseRecordsTitles()
    {
        this.displaySomeStatus("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
        this.publishMessage("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " displayDatabaseRecordsTitles()");
        // Keep the frame the same if the user has moved it.
        Point windowLocation = null;
        // The old frame is disposed and rebuilt, so the table shows the current database titles.
        // Only the window position carries over.
        if  ( dataBaseRecordsFrame != null )
        {
            if (classBugs) System.out.println("Time: " + timeStamper() + " dataBaseRecordsFrame != null");
            windowLocation = dataBaseRecordsFrame.getLocation();
            dataBaseRecordsFrame.dispose();
            dataBaseRecordsFrame = null;
        }
        // Build a new frame with the database record titles
        if  ( dataBaseRecordsFrame == null )
        {
            if (classBugs) System.out.println("Time: " + timeStamper() + " dataBaseRecordsFrame == null");
            // The new table starts with no selection, so the menu selection is reset to -1.
            recordSelectedFromMenu = -1;
            dataBaseRecordsTitlesTable = pbarBeamlinesBPMDataBase.getDataBaseRecordsTitles();
            JScrollPane scrollPane = new JScrollPane( dataBaseRecordsTitlesTable );
            dataBaseRecordsFrame = new JSimpleControlsFrame();
            dataBaseRecordsFrame.getContentPane().add(scrollPane);
            dataBaseRecordsFrame.setSize(500, 500);
            dataBaseRecordsFrame.setResizable(false);
            dataBaseRecordsFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Line BPM Database Records");
            dataBaseRecordsFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            dataBaseRecordsFrame.setVisible(true);
            // The window is opened first and then moved back to where the user left it. On the
            // first opening it keeps its default placement.
            if (windowLocation != null)
            {
                dataBaseRecordsFrame.setLocation(windowLocation);
            }
        }
    }

    private void getDatabaseRecords( int record1, int record2 )
    {
        this.displaySomeStatus("Time: " + timeStamper() + " getDatabaseRecords()");
        this.publishMessage("Time: " + timeStamper() + " getDatabaseRecords()");
        if (classBugs) System.out.println("Time: " + timeStamper() + " getDatabaseRecords()");
        // Record 1 is always fetched. Its arrays replace the previous ones.
        recalledRecord1Data = pbarBeamlinesBPMDataBase.retrieveDataBaseRecord( record1 );
        recalledRecord1Positions = recalledRecord1Data.getAllBpmPositions();
        recalledRecord1Intensities = recalledRecord1Data.getAllBpmIntensities();
        recalledRecord1RmsValues = recalledRecord1Data.getAllBpmRmsValues();
        recalledRecord1AcnetDevices = recalledRecord1Data.getSavedAcnetDevices();

        // Zero means no second record. The record 2 arrays then keep the values from the previous
        // call, or stay null if none was loaded.
        if ( record2 != 0 )
        {
            recalledRecord2Data = pbarBeamlinesBPMDataBase.retrieveDataBaseRecord( record2 );
            recalledRecord2Positions = recalledRecord2Data.getAllBpmPositions();
            recalledRecord2Intensities = recalledRecord2Data.getAllBpmIntensities();
            recalledRecord2RmsValues = recalledRecord2Data.getAllBpmRmsValues();
            recalledRecord2AcnetDevices = recalledRecord2Data.getSavedAcnetDevices();
        }
    }


  /**
   * Dispatches on the event source. Every action is first shown in the status line and published.
   * The checks are separate ifs, but each source matches only one of them.
   */
  @Override
  public void actionPerformed(ActionEvent event) {

    displaySomeStatus("Time: " + timeStamper() + " actionPerformed()");
    publishMessage("Time: " + timeStamper() + " actionPerformed()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " actionPerformed()");
    }
    //Beamline BPM plot format radio buttons:
    if (event.getSource() == intensity) {
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Intensity radio button selected");
      }
      // doClick fires each button's action listeners as a user click would, so the category axis
      // and both planes become selected. The alternatives are then disabled so they cannot be
      // chosen while Intensity is on.
      positionCategory.doClick();
      positionMeters.setEnabled(false);
      positionPhase.setEnabled(false);
      viewBothPlanes.doClick();
      viewHoriz.setEnabled(false);
      viewVert.setEnabled(false);
    }
    // Re-enables the controls that Intensity disabled. It leaves alone the axis and plane
    // selections that Intensity forced.
    if (event.getSource() == position) {
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Position radio button selected");
      }
      positionMeters.setEnabled(true);
      positionPhase.setEnabled(true);
      viewHoriz.setEnabled(true);
      viewVert.setEnabled(true);
    }
    //DAQ Buttons:
    if (event.getSource() == recallLoggedData) {
      displaySomeStatus("Time: " + timeStamper() + " Recall Logged Data button selected");
      publishMessage("Time: " + timeStamper() + " Recall Logged Data button selected");
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Recall Logged Data button selected");
      }
      // setSelected changes the selection without firing action events, so no plot is redrawn
      // here. It only presets what the next plot request reads: the logged-data buttons are
      // selected and every live and recall choice is cleared.
      positionLive.setSelected(false);
      positionRecall.setSelected(false);
      positionLiveMinusRecall.setSelected(false);
      positionRecallMinusRecall.setSelected(false);
      positionRecalledLoggedData.setSelected(true);
      intensityLiveRaw.setSelected(false);
      intensityLiveNormalized.setSelected(false);
      intensityLiveDivRecall.setSelected(false);
      intensityRecallDivRecall.setSelected(false);
      intensityRecallRaw.setSelected(false);
      intensityRecallNormalized.setSelected(false);
      intensityRecalledLoggedData.setSelected(true);

      setLoggedDataRetrievalTimes();
    }
    // display list of database record titles:
    if (event.getSource() == recordsList) {
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Records List button selected");
      }
      displayDatabaseRecordsTitles();
    }
    //Close all BPM plotter windows:
    if (event.getSource() == closePlotWindows) {
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Close All Plot Windows button selected");
      }
      closeAllBPMPlotWindows();
    }
    //JComboBox containing detector names:
    if (event.getSource() == detectorNameComboBox) {
      displaySomeStatus("Time: " + timeStamper() + " Detector Name Combo Box selected");
      publishMessage("Time: " + timeStamper() + " Detector Name Combo Box selected");
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Detector Name Combo Box selected");
      }

      // The combo box index is also used as the index into pbarBeamlinesBPMNames, so the combo
      // entries must follow the same order as that name list.
      intensityThresholdDetectorIndex = detectorNameComboBox.getSelectedIndex();

      displaySomeStatus("Time: " + timeStamper() + " Detector selected for intensity threshold = "
          + pbarBeamlinesBPMNames.getBeamlineBPM(intensityThresholdDetectorIndex));
      publishMessage("Time: " + timeStamper() + " Detector selected for intensity threshold = "
          + pbarBeamlinesBPMNames.getBeamlineBPM(intensityThresholdDetectorIndex));
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Detector selected for intensity threshold = "
            + pbarBeamlinesBPMNames.getBeamlineBPM(intensityThresholdDetectorIndex));
      }
      // detectorSelectFrame starts as null, so the selection frame must exist before this combo
      // box can fire. Otherwise dispose() throws NullPointerException.
      detectorSelectFrame.dispose();
    }
    //JComboBox containing beamline names:
    if (event.getSource() == beamlineNameComboBox) {
      displaySomeStatus("Time: " + timeStamper() + " Beamline Name Combo Box selected");
      publishMessage("Time: " + timeStamper() + " Beamline Name Combo Box selected");
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Beamline Name Combo Box selected");
      }

      // getSelectedIndex gives -1 when nothing is selected, and that value is stored as is.
      // BEAMLINE is static, so the new index applies to every instance. It is assigned before
      // beamlineSetup() and the name lookup below so both see the new beamline.
      BEAMLINE = beamlineNameComboBox.getSelectedIndex();

      // beamlineSelectFrame starts as null, so the frame must exist before this combo box fires.
      // It is disposed before beamlineSetup() runs.
      beamlineSelectFrame.dispose();

      beamlineSetup();

      displaySomeStatus("Time: " + timeStamper() + " Beamline selected = " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE));
      publishMessage("Time: " + timeStamper() + " Beamline selected = " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE));
      if (classBugs) {
        System.out.println("Time: " + timeStamper() + " Beamline selected = " + pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE));
      }
    }
  }


  //Setup position XY plots:
  private int setupXYPlotType() {

    // Reads the radio buttons and draws a position XY plot. Plane codes 16/17/18 and axis codes
    // 7/8/9 are passed straight through. A later matching check overrides an earlier one, and a
    // code stays 0 when no button matches. The data-type branches are tested in the order logged,
    // live, live minus recall, recall minus recall, recall, and only the first selected one runs.
    // Returns 0, or -1 when DAQ info or a record number is rejected.
    displaySomeStatus("Time: " + timeStamper() + " setupXYPlotType()");
    publishMessage("Time: " + timeStamper() + " setupXYPlotType()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " setupXYPlotType()");
    }

    int plane = 0;          //x,y plane selection
    int positionData = 0;   //data retrieval type selection
    int displayXAxisParameter = 0;  //x axis display data selection
    int status = 0;

    //Determine type of horizontal axis plot: beam position or Beamline BPM category:
    if (viewBothPlanes.isSelected()) //"Horizontal and Vertical" radio button
    {
      plane = 16;
    }
    if (viewHoriz.isSelected()) //"Horizontal" radio button
    {
      plane = 17;
    }
    if (viewVert.isSelected()) //"Vertical" radio button
    {
      plane = 18;
    }
    if (positionMeters.isSelected()) //"Meters" radio button
    {
      displayXAxisParameter = 7;
    }
    if (positionPhase.isSelected()) //"Phase" radio button
    {
      displayXAxisParameter = 8;
    }
    if (positionCategory.isSelected()) //"Beamline BPM" radio button
    {
      displayXAxisParameter = 9;
    }

    //Check DAQ buttons, recall data if selected and update plot:
    if (positionRecalledLoggedData.isSelected()) //Recalled logged Data Position button
    {
      positionData = 19;

      //Retrieve DAQ event information:
      status = getLiveDAQInfo();

      // After a live or logged fetch, saving is enabled only outside circular DAQ mode. When
      // circularDAQ is true, canSaveData keeps whatever value it had.
      if (!circularDAQ) {
        canSaveData = true;
      }

      // Storage is allocated even when status is nonzero. Only the plot call is skipped, and the
      // status still goes back to the caller.
      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //If no error encountered, call method to create plot:
      if (status == 0) {
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      return status;
    }

    if (positionLive.isSelected()) //Live Position button
    {
      positionData = 3;

      //Retrieve DAQ event information:
      status = getLiveDAQInfo();

      if (!circularDAQ) {
        canSaveData = true;
      }

      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //If no error encountered, call method to create plot:
      if (status == 0) {
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      return status;
    }

    if (positionLiveMinusRecall.isSelected()) //Live minus Recall Position button
    {
      // Any result built from recalled data clears canSaveData.
      canSaveData = false;
      positionData = 4;

      recalledRecord1Number = getDatabaseRecordNumber(positionLiveMinusRecallTextField);

      getDatabaseRecords(recalledRecord1Number, 0); //get requested record

      //Retrieve DAQ event information:
      status = getLiveDAQInfo();

      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //If no error encountered, call method to create plot:
      if (status == 0) {
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      return status;
    }

    if (positionRecallMinusRecall.isSelected()) //Recall minus Recall Position button
    {
      canSaveData = false;
      positionData = 5;

      recalledRecord1Number = getDatabaseRecordNumber(positionRecallMinusRecallTextField1);
      if (recalledRecord1Number == -1) {
        status = -1;
        return status;
      }
      recalledRecord2Number = getDatabaseRecordNumber(positionRecallMinusRecallTextField2);
      if (recalledRecord2Number == -1) {
        status = -1;
        return status;
      }

      getDatabaseRecords(recalledRecord1Number, recalledRecord2Number); //get requested records

      //Recalled records have no requested beam passes:
      requestedBeamPasses = 0;

      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //Calculate position differences of Rdb records:
      calculateRecordDifferencesPosition();

      //If no error encountered, call method to create plot:
      if (status == 0) {
        // Status is still 0 at this point, so this branch always draws the plot. The differences
        // are calculated first so the plot sees them.
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      //Update beamline BPM XY plot:
      updateBeamlineBPMXYPlot();

      //Display RMS values of position for beamline BPMs:
      displayRmsBPMPosition();

      // Only the recall branches end with these two calls, after the plot update and RMS display.
      // The live branches return without them.
      setRadioButtons(2);

      setIntensityThresholdParamsMenuItem(2);

      return status;
    }

    // This branch has no return of its own and falls through to the final return with status 0.
    if (positionRecall.isSelected()) //Recall Position button
    {
      canSaveData = false;
      positionData = 6;

      recalledRecord1Number = getDatabaseRecordNumber(positionRecallTextField);
      if (recalledRecord1Number == -1) {
        status = -1;
        return status;
      }

      getDatabaseRecords(recalledRecord1Number, 0); //get requested record

      //Recalled records have no requested beam passes:
      requestedBeamPasses = 0;

      getStorageMemoryXYPlot(); //allocate memory for storage arrays

      //If no error encountered, call method to create plot:
      if (status == 0) {
        beamlinesBPMXYPlot(plane, positionData, displayXAxisParameter);
      }

      //Update beamline BPM XY plot:
      updateBeamlineBPMXYPlot();

      //Display RMS values of position for beamline BPMs:
      displayRmsBPMPosition();

      setRadioButtons(2);

      setIntensityThresholdParamsMenuItem(2);
    }

    // Reached after a plain Recall, or when no data-type button is selected. In the second case it
    // returns 0 with nothing plotted.
    return status;
  }


  //Setup position and intensity category plots:
  private int setupCategoryPlotType() {

    // Same flow as setupXYPlotType but for category plots. The axis code is 1 for Beamline BPM and
    // 2 for Intensity; Intensity is checked last, so it wins if both are set. If Position is
    // selected but none of its data buttons is, control falls to the Intensity block. That block
    // only runs when Intensity is also selected; otherwise the method returns 0 without plotting.
    displaySomeStatus("Time: " + timeStamper() + " setupCategoryPlotType()");
    publishMessage("Time: " + timeStamper() + " setupCategoryPlotType()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " setupCategoryPlotType()");
    }

    int plane = 0;                  //x,y plane selection
    int intensityData = 0;          //data retrieval type selection
    int positionData = 0;           //data retrieval type selection
    int displayXAxisParameter = 0;  //x axis display data selection
    int status = 0;

    //Determine type of horizontal axis plot: beam position or Beamline BPM category:
    if (viewBothPlanes.isSelected()) //"Horizontal and Vertical" radio button
    {
      plane = 16;
    }
    if (viewHoriz.isSelected()) //"Horizontal" radio button
    {
      plane = 17;
    }
    if (viewVert.isSelected()) //"Vertical" radio button
    {
      plane = 18;
    }
    if (positionCategory.isSelected()) //"Beamline BPM" radio button
    {
      displayXAxisParameter = 1;
    }
    if (intensity.isSelected()) //"Intensity" radio button
    {
      displayXAxisParameter = 2;
    }

    //Check DAQ and "Position" buttons, recall data if selected; update plot:
    if (position.isSelected()) //"Position" radio button selected?
    {
      if (positionRecalledLoggedData.isSelected()) //Recalled logged Data Position button
      {
        positionData = 19;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        if (!circularDAQ) {
          canSaveData = true;
        }

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        return status;
      }

      if (positionLive.isSelected()) //Live Position button
      {
        positionData = 3;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        if (!circularDAQ) {
          canSaveData = true;
        }

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        return status;
      }

      if (positionLiveMinusRecall.isSelected()) //Live minus Recall Position button
      {
        canSaveData = false;
        positionData = 4;

        recalledRecord1Number = getDatabaseRecordNumber(positionLiveMinusRecallTextField);

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        return status;
      }

      if (positionRecallMinusRecall.isSelected()) //Recall minus Recall Position button
      {
        canSaveData = false;
        positionData = 5;

        recalledRecord1Number = getDatabaseRecordNumber(positionRecallMinusRecallTextField1);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }
        recalledRecord2Number = getDatabaseRecordNumber(positionRecallMinusRecallTextField2);
        if (recalledRecord2Number == -1) {
          status = -1;
          return status;
        }

        getDatabaseRecords(recalledRecord1Number, recalledRecord2Number); //get requested records

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate memory for storage arrays

        //Calculate position differences of Rdb records:
        calculateRecordDifferencesPosition();

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        //Display RMS values of position for beamline BPMs:
        displayRmsBPMPosition();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }

      if (positionRecall.isSelected()) //Recall Position button
      {
        canSaveData = false;
        positionData = 6;

        recalledRecord1Number = getDatabaseRecordNumber(positionRecallTextField);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, positionData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        //Display RMS values of position for beamline BPMs:
        displayRmsBPMPosition();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }
    }

    //Check DAQ and "Intensity" buttons, recall data if selected and update plot:
    if (intensity.isSelected()) //"Intensity" radio button selected?
    {
      if (intensityRecalledLoggedData.isSelected()) //Recalled logged Data Intensity button
      {
        // Intensity data codes 10 to 15 and 20 go through the same plot call as the position
        // codes. The code alone tells the plot which kind of data to draw.
        intensityData = 20;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        if (!circularDAQ) {
          canSaveData = true;
        }

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        return status;
      }

      if (intensityLiveRaw.isSelected()) //Live Intensity button
      {
        intensityData = 10;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        if (!circularDAQ) {
          canSaveData = true;
        }

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        return status;
      }

      if (intensityLiveNormalized.isSelected()) //Normalized Intensity button
      {
        // Normalized live intensity clears canSaveData, unlike raw live intensity, which may
        // enable it.
        canSaveData = false;
        intensityData = 11;

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        return status;
      }

      if (intensityLiveDivRecall.isSelected()) //Live divided by Recall Intensity button
      {
        canSaveData = false;
        intensityData = 12;

        recalledRecord1Number = getDatabaseRecordNumber(intensityLiveDivRecallTextField);

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Retrieve DAQ event information:
        status = getLiveDAQInfo();

        getStorageMemoryCategoryPlot(); //allocate storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        return status;
      }

      if (intensityRecallDivRecall.isSelected()) //Recall divided by Recall Intensity button
      {
        canSaveData = false;
        intensityData = 13;

        recalledRecord1Number = getDatabaseRecordNumber(intensityRecallDivRecallTextField1);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }
        recalledRecord2Number = getDatabaseRecordNumber(intensityRecallDivRecallTextField2);
        if (recalledRecord2Number == -1) {
          status = -1;
          return status;
        }

        getDatabaseRecords(recalledRecord1Number, recalledRecord2Number); //get requested records

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate memory for storage arrays

        //Calculate intensity divisions of Rdb records:
        calculateRecordDivisionIntensity();

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }

      if (intensityRecallRaw.isSelected()) //Recall Intensity button
      {
        canSaveData = false;
        intensityData = 14;

        recalledRecord1Number = getDatabaseRecordNumber(intensityRecallRawTextField);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate memory for storage arrays

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }

      if (intensityRecallNormalized.isSelected()) //Recall Normalized button
      {
        canSaveData = false;
        intensityData = 15;

        recalledRecord1Number = getDatabaseRecordNumber(intensityRecallNormalizedTextField);
        if (recalledRecord1Number == -1) {
          status = -1;
          return status;
        }

        //Get requested Rdb record:
        getDatabaseRecords(recalledRecord1Number, 0);

        //Recalled records have no requested beam passes:
        requestedBeamPasses = 0;

        getStorageMemoryCategoryPlot(); //allocate memory for storage arrays

        //Calculate intensity divisions of Rdb records:
        calculateRecordDivisionIntensity();

        //If no error encountered, call method to create plot:
        if (status == 0) {
          beamlinesBPMCategoryPlot(plane, intensityData, displayXAxisParameter);
        }

        //Update beamline BPM category plot:
        updateBeamlineBPMCategoryPlot();

        setRadioButtons(2);

        setIntensityThresholdParamsMenuItem(2);

        return status;
      }
    }

    return status;
  }


  //Get TCLK event, delay and beam pass information for DAQ:
  private int getLiveDAQInfo() {

    // The event, delay and beam-pass lookups run in that order and stop at the first nonzero
    // result. Any failure code comes back as -1, so callers only ever see 0 or -1.
    displaySomeStatus("Time: " + timeStamper() + " getLiveDAQInfo()");
    publishMessage("Time: " + timeStamper() + " getLiveDAQInfo()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " getLiveDAQInfo()");
    }

    int status = 0;
    status = getTCLKEventInfo(); //get event data
    if (status != 0) {
      status = -1;
      return status;
    }

    status = getTCLKDelayInfo(); //get delay data
    if (status != 0) {
      status = -1;
      return status;
    }

    status = getBeamPassNumber(); //get requested beam passes
    if (status != 0) {
      status = -1;
      return status;
    }

    return status;
  }


  //Get database record number entered by user; -1 on invalid input:
  private int getDatabaseRecordNumber(JTextField textField) {

    // Returns the entered number only when it is a positive int, otherwise -1 after posting a
    // message. For example, "12" gives 12 and "0" or "-3" gives -1. "", "abc", " 12" (parseInt
    // does not trim) and "3000000000" (past the int range) throw NumberFormatException and also
    // give -1.
    displaySomeStatus("Time: " + timeStamper() + " getDatabaseRecord()");
    publishMessage("Time: " + timeStamper() + " getDatabaseRecord()");
    if (classBugs) {
      System.out.println("Time: " + timeStamper() + " getDatabaseRecord()");
    }

    int recordNumber = 0;

    //Get record number entered by user:
    String recordNumberText = new String(textField.getText());

    try {
      recordNumber = Integer.parseInt(recordNumberText);
      if (classBugs) {
        System.out.println("Record number = " + recordNumber);
      }
      // Zero is rejected along with negatives, so valid record numbers start at 1.
      if (recordNumber > 0) {
        return recordNumber;
      } else {
        postErrorMessage("ERROR...Record number value is <= 0.  Record number value entered = " + recordNumber);
        return -1;
      }
    } catch (Exception ex) {
      postErrorMessage("Incorrect record number value entered: " + recordNumberText);
      publishMessage("Incorrect record number value entered: " + recordNumberText + " " + ex.toString());
      return -1;
    }
  }


    // These array will hold the BPM detector names.
    

    

    

    // These array will hold the indexing information necessary to find the correct horz or vert BPM in
    // either the array of BPM names, array of intensity values or the array of rms values.
    

    


    // The actual position data series arrays.





    // The detector physical location and phase advance arrays for graphing purposes.
    

    

    

    


    // ***************************************************************************
    // Fetch and verify the TCLK event number...
    // ***************************************************************************
    private int getTCLKEventInfo() {
        displaySomeStatus("Time: " + timeStamper() + " getTCLKInfo()");
        publishMessage("Time: " + timeStamper() + " getTCLKInfo()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " getTCLKInfo()");
        }

        int eventNumber = 0;
        int status = 0;

        String eventNumberText = new String(tclkTextField.getText());
        try {
            // The field is read as hex, so "8F" gives 143. Anything that does not parse goes to
            // the catch below.
            eventNumber = Integer.parseInt(eventNumberText, 16);
            if (classBugs) {
                System.out.println("TCLK event number = $" + Integer.toHexString(eventNumber).toUpperCase());
            }

            // Valid events are 1..249 inclusive, so "FA" (250) and "0" are rejected.
            if ((eventNumber > 0) && (eventNumber < 250)) {

            } else {
                postErrorMessage("ERROR...TCLK event number is incorrect!  TCLK event number entered = " + eventNumber);
                return (status = -1);
            }
        } catch (Exception ex) {
            postErrorMessage("Incorrect TCLK event value entered: " + eventNumberText);
            publishMessage("Incorrect TCLK event value entered: " + eventNumberText + " " + ex.toString());
            return (status = -1);
        }

        DAQEventNumber = eventNumber;

        return status;
    }


    // ***************************************************************************
    // Fetch and verify the TCLK delay value...
    // ***************************************************************************
    private int getTCLKDelayInfo() {
        displaySomeStatus("Time: " + timeStamper() + " getTCLKDelayInfo()");
        publishMessage("Time: " + timeStamper() + " getTCLKDelayInfo()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " getTCLKDelayInfo()");
        }

        long delay = 0;
        int status = 0;

        String delayValueText = new String(delayTextField.getText());
        try {

            // Unlike the event number, the delay is read as decimal.
            delay = Long.parseLong(delayValueText);
            if (classBugs) {
                System.out.println("TCLK delay value = " + delay);
            }

            // Both ends are inclusive: 0 and 10000 are accepted.
            if ((delay >= 0) && (delay <= 10000)) {

            } else {
                postErrorMessage("ERROR...Delay value is incorrect!  Delay value entered = " + delay);
                return (status = -1);
            }
        } catch (Exception ex) {
            postErrorMessage("Delay value entered: " + delayValueText);
            publishMessage("Delay value entered: " + delayValueText + " " + ex.toString());
            return (status = -1);
        }

        DAQEventdelay = delay;

        return status;
    }


    // ***************************************************************************
    // Fetch and verify the BPM beam pass numbers information...
    // ***************************************************************************
    private int getBeamPassNumber() {
        displaySomeStatus("Time: " + timeStamper() + " getBeamPassNumber()");
        publishMessage("Time: " + timeStamper() + " getBeamPassNumber()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " getBeamPassNumber()");
        }

        // This local hides the field of the same name. The field is written only at the end, after
        // every check has passed.
        int requestedBeamPasses = 0;
        int status = 0;

        String beamPassNumberText = new String(beamPassesTextField.getText());
        try {

            requestedBeamPasses = Integer.parseInt(beamPassNumberText);
            if (classBugs) {
                System.out.println("Beam pass number = " + requestedBeamPasses);
            }

            // Positive counts above 250 are rejected. Negative counts are not range-checked here.
            if (requestedBeamPasses > 0) {
                if (requestedBeamPasses > 250) {
                    postErrorMessage(
                            "ERROR...beam pass number is too large ( > 250 )!  Beam pass number entered = " + requestedBeamPasses);
                    return (status = -1);
                }
            } else if (requestedBeamPasses == 0) {
                postErrorMessage("ERROR...beam pass number is 0.  A value is required!");
                return (status = -1);
            } else if (requestedBeamPasses < 0) {
                // A rejected display choice aborts before the field is updated. An accepted one
                // has already set circularDAQ.
                if ((status = checkDisplaySelections()) == -1) {
                    return (status = -1);
                }
            }

        } catch (Exception ex) {

            postErrorMessage("Beam pass number entered: " + beamPassNumberText);
            publishMessage("Beam pass number entered: " + beamPassNumberText + " " + ex.toString());
            return (status = -1);

        }

        // The sign has been consumed above, so only the magnitude is kept.
        this.requestedBeamPasses = Math.abs(requestedBeamPasses);
        return status;
    }


    // ************************************************************************
    // Check the display choices to see if circular buffer mode is valid...
    // -1 = circular buffer NOT valid...abort!
    //  0 = circular buffer mode is OK...continue!
    // ************************************************************************
    private int checkDisplaySelections() {
        displaySomeStatus("Time: " + timeStamper() + " checkDisplaySelections()");
        publishMessage("Time: " + timeStamper() + " checkDisplaySelections()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " checkDisplaySelections()");
        }

        int status = 0;

        // Check the position data source first!
        if (position.isSelected()) {
            if (!positionRecallMinusRecall.isSelected() && !positionRecalledLoggedData.isSelected()) {
                if (positionLive.isSelected() || positionLiveMinusRecall.isSelected()) {
                    circularDAQ = true;
                    status = 0;
                } else {
                    postErrorMessage(
                            "Continuous DAQ and display not allowed for the selected position display choice!\nPosition Live or Position Live - Recall only for a negative Beam Passes value");
                    status = -1;
                }
            } else {
                postErrorMessage(
                        "Continuous DAQ and display not allowed for the selected position display choice!\nPosition Live or Position Live - Recall only for a negative Beam Passes value");
                status = -1;
            }
        }

        // Now check the intensities data source!
        if (intensity.isSelected()) {
            if (!intensityRecallDivRecall.isSelected() && !intensityRecallRaw.isSelected() && !intensityRecallNormalized.isSelected()) {
                if (intensityLiveRaw.isSelected() || intensityLiveNormalized.isSelected() || intensityLiveDivRecall.isSelected()) {
                    circularDAQ = true;
                    status = 0;
                } else {
                    postErrorMessage(
                            "Continuous DAQ and display not allowed for the selected intensity display choice!\nIntensity Live Raw, Intensity Live Normalized or Intensity Live / Recall only for a\nnegative Beam Passes value");
                    status = -1;
                }
            } else {
                postErrorMessage(
                        "Continuous DAQ and display not allowed for the selected intensity display choice!\nIntensity Live Raw, Intensity Live Normalized or Intensity Live / Recall only for a\nnegative Beam Passes value");
                status = -1;
            }
        }

        return status;
    }


    // *****************************************************************************
    // Close all BPM plot windows!
    // *****************************************************************************
    private void closeAllBPMPlotWindows() {
        displaySomeStatus("Time: " + timeStamper() + " closeAllBPMPlotWindows()");
        publishMessage("Time: " + timeStamper() + " closeAllBPMPlotWindows()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " closeAllBPMPlotWindows()");
        }

        // Close any previous data plot windows.
        if (bpmPlotDataWindowCount > 0) {
            int i = bpmPlotDataWindowCount;
            while (bpmPlotDataWindowCount > 0) {
                JSimpleControlsFrame bpmDataPlotFrame = null;

                Integer windowNumber = new Integer(bpmPlotDataWindowCount);
                bpmDataPlotFrame = (JSimpleControlsFrame)plotWindowReferences.get(windowNumber);

                bpmDataPlotFrame.dispose();

                bpmPlotDataWindowCount--;

            }
        }
    }


    // ***************************************************************************
    // Prepare the position and intensity data display objects...
    // ***************************************************************************
    private JTextArea prepareGraphTextDataDisplay(int plane, int dataType, boolean rmsAlso) {

        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " prepareGraphTextDataDisplay() called with rmsAlso as: " + rmsAlso);
        }

        // Two integer digits and three decimals, so 3.14159 prints as "03.142" and -1.5 as
        // "-01.500".
        DecimalFormat nfPosition = new DecimalFormat("00.000");
        new Font("Monospaced", Font.PLAIN, 11);

        // The horizontal BPM position data.
        if (17 == plane) {
            if (horizontalBpmDataText == null) {
                horizontalBpmDataText = new JTextArea();
            } else {
                // Remove any previous BPM names and data items that have been added.
                horizontalBpmDataText.removeAll();
            }

            // The horizontal BPM position data.
            if (1 == dataType) {
                // setText replaces everything written by the previous call. Rows are then appended
                // after this header.
                horizontalBpmDataText
                        .setText(
                                " Location in Meters     Location in Phase Advance                      Detector Name       Beam Position                         RMS Positions              \n");
                for (int i = 0; i < HORZ_BPM_DETECTORS; i ++) {
                    horizontalBpmDataText.append("  "
                            + pbarBeamlinesBPMConstants.getHorizontalDetectorLocationsInMeters(i)
                            + "\t\t"
                            + pbarBeamlinesBPMConstants.getHorizontalDetectorLocationsPhaseAdvance(i)
                            + "\t\t"
                            + horizontalBPMNames[i]
                            + "\t"
                            + nfPosition.format(horizontalPositionValues[beamPassNumber][i]));
                    // With rmsAlso false, each row ends after the beam position and no RMS column
                    // is written.
                    if (!rmsAlso) {
                        horizontalBpmDataText.append("\n");
                    } else {
                        horizontalBpmDataText
                                .append("\t\t"
                                        + nfPosition.format(allRmsValues[(horizontalIndexes[i])])
                                        + "\n");
                    }

                }
            }

            return horizontalBpmDataText;

        }

        // The vertical BPM position data.
        else if (18 == plane) {
            if (verticalBpmDataText == null) {
                verticalBpmDataText = new JTextArea();
            } else {
                // Remove any previous BPM names and data items that have been added.
                verticalBpmDataText.removeAll();
            }

            // The vertical BPM position data.
            if (1 == dataType) {
                verticalBpmDataText
                        .setText(
                                " Location in Meters     Location in Phase Advance                      Detector Name       Beam Position                         RMS Positions              \n");
                for (int i = 0; i < VERT_BPM_DETECTORS; i ++) {
                    verticalBpmDataText.append("  "
                            + pbarBeamlinesBPMConstants.getVerticalDetectorLocationsInMeters(i)
                            + "\t\t"
                            + pbarBeamlinesBPMConstants.getVerticalDetectorLocationsPhaseAdvance(i)
                            + "\t\t"
                            + verticalBPMNames[i]
                            + "\t"
                            + nfPosition.format(verticalPositionValues[beamPassNumber][i]));
                    if (!rmsAlso) {
                        verticalBpmDataText.append("\n");
                    } else {
                        verticalBpmDataText
                                .append("\t\t"
                                        + nfPosition.format(allRmsValues[(verticalIndexes[i])])
                                        + "\n");
                    }

                }
            }

            return verticalBpmDataText;

        }

        // The intensity data for both planes.
        else if ((16 == plane) && (2 == dataType)) {
            if (bothPlanesBpmDataText == null) {
                bothPlanesBpmDataText = new JTextArea();
            } else {
                // Remove any previous BPM names and data items that have been added.
                bothPlanesBpmDataText.removeAll();
            }

            bothPlanesBpmDataText
                    .setText(
                            "                Beam Position Detector Names and Beam Intensities                                  \n\n");
            // Two detectors per line. A newline goes before every even index except 0, so 5 names
            // lay out as 2, 2 and 1.
            for (int i = 0; i < (allBPMNames.length); i ++) {
                if (i != 0) {
                    if ((i % 2) == 0) {
                        bothPlanesBpmDataText.append("\n");
                    }
                }
                bothPlanesBpmDataText.append("  " + allBPMNames[i] + "\t" + nfPosition.format(allIntensityValues[beamPassNumber][i]) + "\t");
            }

            return bothPlanesBpmDataText;

        }

        return null;
    }


    // ********************************************************************
    // Update the plot's title to reflect the correct normalization device...
    // ********************************************************************
    private void updatePlotTitle(int mode, boolean recalledRecord) {
        displaySomeStatus("Time: " + timeStamper() + " updatePlotTitle()");
        publishMessage("Time: " + timeStamper() + " updatePlotTitle()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " updatePlotTitle()");
        }

        List plotTitle = null;
        StringBuffer modifiedTitle = null;
        String device = null;

        // The device names below apply only to beamline 0, so for every other beamline the title
        // is left untouched.
        if (BEAMLINE != 0) {
            return;
        }

        if (BEAMLINE == 0) {
            if (mode == 7) {
                device = new String("M:TOR105");
            }
            if (mode == 8) {
                device = new String("D:IBEAMH");
            }
        }

        TextTitle title = bothPlanesBPMIntensities.getTitle();
        // The old title is cleared before the new string is set.
        bothPlanesBPMIntensities.setTitle("");
        Font font = title.getFont();

        if (!recalledRecord) {
            modifiedTitle = new StringBuffer(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline Beam Intensities Normalized To ");
            modifiedTitle.append(device);
        }

        if (recalledRecord) {
            modifiedTitle = new StringBuffer(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Pbar AP2 Beamline Beam Intensities "
                    + "Record "
                    + recalledRecord1Number + " Normalized To "
            );
            modifiedTitle.append(device);
        }

        TextTitle intensityTitle = new TextTitle(modifiedTitle.toString());
        intensityTitle.setFont(font);

        bothPlanesBPMIntensities.setTitle(modifiedTitle.toString());

    }


    // **********************************************************************************
    // Shift the BPM plot data down one beam pass in the data buffers...
    // **********************************************************************************
    private void shiftBPMData(int plotType) {
        displaySomeStatus("Time: " + timeStamper() + " shiftBPMData()");
        publishMessage("Time: " + timeStamper() + " shiftBPMData()");
        if (classBugs) {
            System.out.println("Time: " + timeStamper() + " shiftBPMData()");
        }

        // The BPM position data for the XY plots.
        if (plotType == 21) {

            if ((viewHoriz.isSelected() || viewBothPlanes.isSelected())) {
                int i = 0;

                // First let's "slide" the data down!
                for (int j=1; j <= beamPassNumber; j ++) {
                    for (int k=0; k < HORZ_BPM_DETECTORS; k ++) {
                        horizontalPositionValues[i][k] = horizontalPositionValues[j][k];
                    }
                    i ++;
                }

                // Now we need to construct a new data collection to hold our BPM live plane real data.
                horizontalBPMPositionXYDataCollection = new org.jfree.data.xy.XYSeriesCollection();
                // Sized for every requested pass plus one. Only the first beamPassNumber entries
                // are filled below.
                horizontalPositionsXYSeriesArray = new org.jfree.data.xy.XYSeries[(requestedBeamPasses) + 1];

                // Only the shifted rows 0..beamPassNumber-1 are plotted. The stale top row is left
                // out.
                for (i=0; i < beamPassNumber; i ++) {

                    // Each series gets an empty key name.
                    horizontalPositionsXYSeriesArray[i] = new org.jfree.data.xy.XYSeries("");

                    for (int j=0; j < HORZ_BPM_DETECTORS; j ++) {
                        // The x axis is either meters or phase advance, chosen by the radio
                        // buttons. The y value is the same position in both cases.
                        if (positionMeters.isSelected()) {
                            horizontalPositionsXYSeriesArray[i].add(horizontalBPMLocationsInMeters[j], horizontalPositionValues[i][j]);
                        }
                        if (positionPhase.isSelected()) {
                            horizontalPositionsXYSeriesArray[i]
                                    .add(horizontalBPMLocationsInPhaseAdvance[j], horizontalPositionValues[i][j]);
                        }
                    }
                    horizontalBPMPositionXYDataCollection.addSeries(horizontalPositionsXYSeriesArray[i]);
                }
                // Now attach the real data to the plot items...
                horizontalPositionsXYPlot.setDataset(horizontalBPMPositionXYDataCollection);
            }
            if ((viewVert.isSelected() || viewBothPlanes.isSelected())) {
                int i = 0;

                // First let's "slide" the data down!
                for (int j=1; j <= beamPassNumber; j ++) {
                    for (int k=0; k < VERT_BPM_DETECTORS; k ++) {
                        verticalPositionValues[i][k] = verticalPositionValues[j][k];
                    }
                    i ++;
                }
                // Now we need to construct a new data collection to hold our BPM live plane real data.
                verticalBPMPositionXYDataCollection = new org.jfree.data.xy.XYSeriesCollection();
                verticalPositionsXYSeriesArray = new org.jfree.data.xy.XYSeries[(requestedBeamPasses) + 1];

                for (i=0; i < beamPassNumber; i ++) {

                    // Each series gets an empty key name.
                    verticalPositionsXYSeriesArray[i] = new org.jfree.data.xy.XYSeries("");

                    for (int j=0; j < VERT_BPM_DETECTORS; j ++) {
                        if (positionMeters.isSelected()) {
                            verticalPositionsXYSeriesArray[i].add(verticalBPMLocationsInMeters[j], verticalPositionValues[i][j]);
                        }
                        if (positionPhase.isSelected()) {
                            verticalPositionsXYSeriesArray[i]
                                    .add(verticalBPMLocationsInPhaseAdvance[j], verticalPositionValues[i][j]);
                        }
                    }
                    verticalBPMPositionXYDataCollection.addSeries(verticalPositionsXYSeriesArray[i]);
                }
                // Now attach the real data to the plot items...
                verticalPositionsXYPlot.setDataset(verticalBPMPositionXYDataCollection);
            }

        }

        // The BPM position and intensity data for the category displays.
        if (plotType == 22) {

            if (position.isSelected()) {

                if ((viewHoriz.isSelected() || viewBothPlanes.isSelected())) {
                    int i = 0;

                    // First let's "slide" the data down!
                    for (int j=1; j <= beamPassNumber; j ++) {
                        for (int k=0; k < HORZ_BPM_DETECTORS; k ++) {
                            horizontalPositionValues[i][k] = horizontalPositionValues[j][k];
                            // The display copy is shifted from the same source row, so the two
                            // buffers stay equal for rows 0..beamPassNumber-1.
                            horizontalCategoryPositionValuesForDisplay[i][k] = horizontalPositionValues[j][k];
                        }
                        i ++;
                    }
                }

                if ((viewVert.isSelected() || viewBothPlanes.isSelected())) {
                    int i = 0;

                    // First let's "slide" the data down!
                    for (int j=1; j <= beamPassNumber; j ++) {
                        for (int k=0; k < VERT_BPM_DETECTORS; k ++) {
                            verticalPositionValues[i][k] = verticalPositionValues[j][k];
                            verticalCategoryPositionValuesForDisplay[i][k] = verticalPositionValues[j][k];
                        }
                        i ++;
                    }
                }

            }

            if (intensity.isSelected()) {
                int i = 0;

                // First let's "slide" the data down!
                for (int j=1; j <= beamPassNumber; j ++) {
                    // Intensities cover every detector in both planes, so this loop runs to
                    // ALL_BPM_DETECTORS rather than a per-plane count.
                    for (int k=0; k < ALL_BPM_DETECTORS; k ++) {
                        allIntensityValues[i][k] = allIntensityValues[j][k];
                        allCategoryIntensityValuesForDisplay[i][k] = allIntensityValues[j][k];
                    }
                    i ++;
                }
            }

        }

    }


    /**
     * Rebuilds the datasets, series colours, strokes and legends for whichever view the radio
     * buttons select, using rows 0 through beamPassNumber. The detector counts, index arrays,
     * value arrays, names object and chart objects must already be set up. In the non-circular
     * mode, the call where beamPassNumber equals requestedBeamPasses also builds the legend.
     */
    private void updateBeamlineBPMCategoryPlot() {

        if ( classBugs )
        { System.out.println ("Time: " + timeStamper() + " updateBeamlineBPMCategoryPlot()" );
        }

        // The status message counts passes from 1. No message is shown when beamPassNumber reaches
        // requestedBeamPasses, the final row.
        if ( beamPassNumber < requestedBeamPasses )
        {
            displaySomeStatus( "Time: " + timeStamper() + " Beam pass number = " + (beamPassNumber + 1) );	//  Screen update
            publishMessage( "Time: " + timeStamper() + " Beam pass number = " + (beamPassNumber + 1) );
            if ( classBugs )
            { System.out.println ("Time: " + timeStamper() + " Beam pass number = " + (beamPassNumber + 1) );
            }
        }

        // The position view

        if ( position.isSelected() )	// position button
        {
            // Just horizontal position plot

            if ( viewHoriz.isSelected() && !viewBothPlanes.isSelected() )
            {

                if ( circularDAQ )
                {
                    // The display array is rebuilt on every call with one row per pass so far. For
                    // example, beamPassNumber 2 gives 3 rows of HORZ_BPM_DETECTORS values, and
                    // each new pass adds a series.
                    horizontalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][HORZ_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < HORZ_BPM_DETECTORS; i++ )
                        {
                            // The subtraction is done in place, so the stored row for this pass
                            // now holds live minus recalled. Running this block twice for the same
                            // pass would subtract the recalled value twice. horizontalIndexes[i]
                            // maps horizontal detector i to its slot in the all-detector recalled
                            // array.
                            horizontalPositionValues[beamPassNumber][i] = horizontalPositionValues[beamPassNumber][i] - recalledRecord1Positions[horizontalIndexes[i]];
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( horizontalPositionValues[i],0,horizontalCategoryPositionValuesForDisplay[i],0,HORZ_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        // The colour and stroke arrays are only allocated on pass 0, and later
                        // passes reuse them. Pass 0 must therefore go through one of these
                        // branches before any later pass, or the writes below hit a null array.
                        // The size is requestedBeamPasses + 1, one slot per pass plus the final
                        // row. For example, 4 requested passes give slots 0 to 4.
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    // Net effect: every slot below requestedBeamPasses is blue except the current
                    // pass, which is cyan. Slot requestedBeamPasses is never sent to the renderer
                    // in this branch.
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                        seriesPaint[beamPassNumber] = Color.cyan;
                        positionValuesHorizontal.getRenderer().setSeriesPaint( i, seriesPaint[i] );

                    }

                    // A fresh dataset is created rather than cleared, so the chart holds exactly
                    // beamPassNumber + 1 series after the update.
                    horizontalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[HORZ_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                    for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            // Rows are keyed by pass index and columns by detector name.
                            // DefaultCategoryDataset.addValue replaces a value with the same row
                            // and column keys, so duplicate detector names would collapse into one
                            // column. The names array must have at least HORZ_BPM_DETECTORS
                            // entries.
                            horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                        }
                    }

                    // The same dataset goes to both the subplot and the panel chart's top-level
                    // plot at index 0.
                    positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );
                    ((CategoryPlot) horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                    horizontalBpmDataText = prepareGraphTextDataDisplay( 17, 1, false );

                    if ( circularDAQBeamPasses )
                    {
                        shiftBPMData( 22 );

                        horizontalDataSetPosition = new DefaultCategoryDataset();
                        categories = new String[HORZ_BPM_DETECTORS];
                        categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                        for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                        {
                            for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                            {
                                horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                        Integer.valueOf( i ), categories[j] );
                            }
                        }

                        positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );
                        ((CategoryPlot) horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                        horizontalBpmDataText = prepareGraphTextDataDisplay( 17, 1, false );

                        // Leaving here skips the rest of this method for this update, including
                        // the vertical and intensity sections. This is unlike the both-planes
                        // branch, which carries on.
                        return;
                    }
                }


                 // Here for non-circular DAQ

                if ( !circularDAQ )
                {
                    horizontalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][HORZ_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() || positionRecall.isSelected() || positionRecallMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < HORZ_BPM_DETECTORS; i++ )
                        {
                            // Row requestedBeamPasses is drawn red with a 2.0 stroke and is
                            // labelled "Average" in the legend. It is left out of the subtraction,
                            // so it keeps the values already stored there.
                            if ( positionLiveMinusRecall.isSelected() && beamPassNumber != requestedBeamPasses )
                            {
                                horizontalPositionValues[beamPassNumber][i] = horizontalPositionValues[beamPassNumber][i] - recalledRecord1Positions[horizontalIndexes[i]];
                            }
                            if ( positionRecall.isSelected() )
                            {
                                // Recall mode replaces row 0 with the recalled positions, mapped
                                // through horizontalIndexes. Every index must be less than the
                                // length of recalledRecord1Positions.
                                horizontalPositionValues[0][i] = recalledRecord1Positions[horizontalIndexes[i]];
                            }
                            if ( positionRecallMinusRecall.isSelected() )
                            {
                                // Row 0 is taken from the first row of allPositionValues, mapped
                                // through the same index array.
                                horizontalPositionValues[0][i] = allPositionValues[0][horizontalIndexes[i]];
                            }
                        }
                    }

                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( horizontalPositionValues[i],0,horizontalCategoryPositionValuesForDisplay[i],0,HORZ_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    // Worked example with requestedBeamPasses = 4 and beamPassNumber = 2: slots 0,
                    // 1 and 3 are blue, slot 2 is cyan and slot 4 is red. When beamPassNumber
                    // equals requestedBeamPasses, the red here overrides the cyan set just above.
                    seriesPaint[requestedBeamPasses] = Color.red;

                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesHorizontal.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    for (int i = 0; i < requestedBeamPasses; i++)
                    {
                        // Pass series use a 1.0 width and the final row uses 2.0. In this branch
                        // each stroke is sent to the renderer as it is built.
                        averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                        positionValuesHorizontal.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                    }
                    averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke((float)2.0);
                    positionValuesHorizontal.getRenderer().setSeriesStroke(requestedBeamPasses, averageValueLineWidthCategory[requestedBeamPasses]);

                    horizontalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[HORZ_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                    for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );
                    ((CategoryPlot) horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                    if ( beamPassNumber == requestedBeamPasses && !circularDAQ )
                    {
                        // The calling thread pauses 250 ms before the legend is rebuilt. Any
                        // exception, including interruption, is swallowed and the legend is still
                        // built.
                        try
                        { Thread.sleep( 250 );
                        }
                        catch ( Exception ex )
                        {
                        }

                        String[] legendNames1 = {"Beam Positions Average"};
                        String[] legendNames2 = {"Beam Positions", "Beam Positions Average"};

                        LegendItemCollection collection = new LegendItemCollection();

                        // The old legend and every other subtitle are removed first, so repeated
                        // final passes do not stack legends or titles.
                        horizontalBPMPositionsCategories.removeLegend();
                        horizontalBPMPositionsCategories.clearSubtitles();

                        // Live, live-minus-recall and logged modes get two legend entries. The
                        // recall modes below get one.
                        if ( positionLive.isSelected() || positionLiveMinusRecall.isSelected() || positionRecalledLoggedData.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );

                            LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_1 );
                        }
                        if ( positionRecallMinusRecall.isSelected() || positionRecall.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );
                        }

                        // Fixed items replace the automatic one-per-series legend. Otherwise every
                        // pass would get its own entry. If neither group of buttons above is
                        // selected, the collection is empty and the legend shows no entries.
                        overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems( collection );
                        LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotHorizontal );
                        lt.setPosition( RectangleEdge.BOTTOM );
                        lt.setFrame( new org.jfree.chart.block.LineBorder() );

                        horizontalBPMPositionsCategories.addLegend( lt );
                    }

                    horizontalBpmDataText = prepareGraphTextDataDisplay( 17, 1, false );

                }
            }


            // Just vertical position plot

            if ( viewVert.isSelected() && !viewBothPlanes.isSelected() )
            {
                if ( circularDAQ )
                {
                    verticalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][VERT_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < VERT_BPM_DETECTORS; i++ )
                        {
                            // Same in-place rule as the horizontal plane: the stored vertical row
                            // becomes live minus recalled, so this row must be processed only once
                            // per pass.
                            verticalPositionValues[beamPassNumber][i] = verticalPositionValues[beamPassNumber][i] - recalledRecord1Positions[verticalIndexes[i]];
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( verticalPositionValues[i],0,verticalCategoryPositionValuesForDisplay[i],0,VERT_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                        seriesPaint[beamPassNumber] = Color.cyan;
                        positionValuesVertical.getRenderer().setSeriesPaint( i, seriesPaint[i] );
                    }

                    verticalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[VERT_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                    for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesVertical.setDataset (0, verticalDataSetPosition );
                    ((CategoryPlot) verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                    verticalBpmDataText = prepareGraphTextDataDisplay( 18, 1, false );

                    if ( circularDAQBeamPasses )
                    {
                        shiftBPMData( 22 );

                        verticalDataSetPosition = new DefaultCategoryDataset();
                        categories = new String[VERT_BPM_DETECTORS];
                        categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                        for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                        {
                            for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                            {
                                verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                            }
                        }

                        positionValuesVertical.setDataset (0, verticalDataSetPosition );
                        ((CategoryPlot) verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                        verticalBpmDataText = prepareGraphTextDataDisplay( 18, 1, false );

                        // Leaving here skips the intensity section for this update.
                        return;
                    }
                }

                if ( !circularDAQ )
                {
                    verticalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][VERT_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() || positionRecall.isSelected() || positionRecallMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < VERT_BPM_DETECTORS; i++ )
                        {
                            // As for horizontal, the final row at requestedBeamPasses is not
                            // shifted by the recalled values.
                            if ( positionLiveMinusRecall.isSelected() && beamPassNumber != requestedBeamPasses )
                            {
                                verticalPositionValues[beamPassNumber][i] = verticalPositionValues[beamPassNumber][i] - recalledRecord1Positions[verticalIndexes[i]];
                            }
                            if ( positionRecall.isSelected() )
                            {
                                verticalPositionValues[0][i] = recalledRecord1Positions[verticalIndexes[i]];
                            }
                            if ( positionRecallMinusRecall.isSelected() )
                            {
                                verticalPositionValues[0][i] = allPositionValues[0][verticalIndexes[i]];
                            }
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( verticalPositionValues[i],0,verticalCategoryPositionValuesForDisplay[i],0,VERT_BPM_DETECTORS);
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    seriesPaint[requestedBeamPasses] = Color.red;
                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    for (int i = 0; i < requestedBeamPasses; i++)
                    {
                        averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                    }
                    averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke( (float)2.0 );
                    for (int i = 0; i < averageValueLineWidthCategory.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                    }

                    verticalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[VERT_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                    for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesVertical.setDataset (0, verticalDataSetPosition );
                    ((CategoryPlot) verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                    if ( beamPassNumber == requestedBeamPasses && !circularDAQ )
                    {
                        try
                        { Thread.sleep( 250 );
                        }
                        catch ( Exception ex )
                        {
                        }

                        String[] legendNames1 = {"Beam Positions Average"};
                        String[] legendNames2 = {"Beam Positions", "Beam Positions Average"};

                        LegendItemCollection collection = new LegendItemCollection();

                        verticalBPMPositionsCategories.removeLegend();
                        verticalBPMPositionsCategories.clearSubtitles();

                        if ( positionLive.isSelected() || positionLiveMinusRecall.isSelected() || positionRecalledLoggedData.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );

                            LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_1 );
                        }
                        if ( positionRecallMinusRecall.isSelected() || positionRecall.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );
                        }

                        overlaidVerticalCategoryPlotVertical.setFixedLegendItems( collection );
                        LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotVertical );
                        lt.setPosition( RectangleEdge.BOTTOM );
                        lt.setFrame( new org.jfree.chart.block.LineBorder() );

                        verticalBPMPositionsCategories.addLegend( lt );
                    }

                    verticalBpmDataText = prepareGraphTextDataDisplay( 18, 1, false );
                }
            }


            // Horizontal and vertical position

            if ( viewBothPlanes.isSelected() )
            {

                if ( circularDAQ )
                {
                    horizontalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][HORZ_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < HORZ_BPM_DETECTORS; i++ )
                        {
                            // In-place subtraction, as in the horizontal-only branch. In this view
                            // the vertical plane is then handled in the same call.
                            horizontalPositionValues[beamPassNumber][i] = horizontalPositionValues[beamPassNumber][i] - recalledRecord1Positions[horizontalIndexes[i]];
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( horizontalPositionValues[i],0,horizontalCategoryPositionValuesForDisplay[i],0,HORZ_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                            seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;

                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesHorizontal.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    horizontalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[HORZ_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                    for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );

                    ValueAxis ha = positionValuesHorizontal.getRangeAxis();
                    // Auto-range makes the axis rescale to the new dataset. This is set only in
                    // the both-planes circular branch.
                    ha.setAutoRange( true );

                    ((CategoryPlot) horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                    if ( circularDAQBeamPasses )
                    {
                        // In the both-planes view, shiftBPMData(22) is reached once for the
                        // horizontal plane here and again for the vertical plane below, within the
                        // same update.
                        shiftBPMData( 22 );

                        horizontalDataSetPosition = new DefaultCategoryDataset();
                        categories = new String[HORZ_BPM_DETECTORS];
                        categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                        for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                        {
                            for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                            {
                                horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                                        Integer.valueOf( i ), categories[j] );
                            }
                        }

                        positionValuesHorizontal.setDataset ( 0, horizontalDataSetPosition );
                        ((CategoryPlot)horizontalPositionsChartPanel.getChart().getPlot()).setDataset ( 0, horizontalDataSetPosition );

                        horizontalBpmDataText = prepareGraphTextDataDisplay( 17, 1, false );
                    }

                    verticalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][VERT_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < VERT_BPM_DETECTORS; i++ )
                        {
                            // In-place vertical subtraction for the current pass, applied once per
                            // call.
                            verticalPositionValues[beamPassNumber][i] = verticalPositionValues[beamPassNumber][i] - recalledRecord1Positions[verticalIndexes[i]];
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( verticalPositionValues[i],0,verticalCategoryPositionValuesForDisplay[i],0,VERT_BPM_DETECTORS );
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    verticalDataSetPosition = new DefaultCategoryDataset();
                    categories = new String[VERT_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                    for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                    Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesVertical.setDataset (0, verticalDataSetPosition );

                    ValueAxis va = positionValuesVertical.getRangeAxis();
                    va.setAutoRange( true );

                    ((CategoryPlot)verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                    if ( circularDAQBeamPasses )
                    {
                        shiftBPMData( 22 );

                        verticalDataSetPosition = new DefaultCategoryDataset();
                        categories = new String[VERT_BPM_DETECTORS];
                        categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                        for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                        {
                            for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                            {
                                verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                                        Integer.valueOf( i ), categories[j] );
                            }
                        }

                        positionValuesVertical.setDataset ( 0, verticalDataSetPosition );
                        ((CategoryPlot)verticalPositionsChartPanel.getChart().getPlot()).setDataset ( 0, verticalDataSetPosition );

                        verticalBpmDataText = prepareGraphTextDataDisplay( 18, 1, false );
                    }
                }

               // Here for non-circular DAQ

                if ( !circularDAQ )
                {
                    horizontalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][HORZ_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() || positionRecall.isSelected() || positionRecallMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < HORZ_BPM_DETECTORS; i++ )
                        {
                            if ( positionLiveMinusRecall.isSelected() && beamPassNumber != requestedBeamPasses )
                            {
                                // Same exclusion of the final average row as the single-plane
                                // branches.
                                horizontalPositionValues[beamPassNumber][i] = horizontalPositionValues[beamPassNumber][i] - recalledRecord1Positions[horizontalIndexes[i]];
                            }
                            if ( positionRecall.isSelected() )
                            {
                                horizontalPositionValues[0][i] = recalledRecord1Positions[horizontalIndexes[i]];
                            }
                            if ( positionRecallMinusRecall.isSelected() )
                            {
                                horizontalPositionValues[0][i] = allPositionValues[0][horizontalIndexes[i]];
                            }
                        }
                    }

                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( horizontalPositionValues[i],0,horizontalCategoryPositionValuesForDisplay[i],0,HORZ_BPM_DETECTORS);
                    }

                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    seriesPaint[requestedBeamPasses] = Color.red;

                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesHorizontal.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    for (int i = 0; i < requestedBeamPasses; i++)
                    {
                        averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                    }
                    averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke( (float)2.0 );
                    for (int i = 0; i < averageValueLineWidthCategory.length; i++)
                    {
                        positionValuesHorizontal.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                    }

                    horizontalDataSetPosition = new DefaultCategoryDataset();
                    String[] categories = new String[HORZ_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getHorizontalBPMs();

                    for ( int i = 0; i < horizontalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < horizontalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            horizontalDataSetPosition.addValue( horizontalCategoryPositionValuesForDisplay[i][j],
                              Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesHorizontal.setDataset (0, horizontalDataSetPosition );
                    ((CategoryPlot)horizontalPositionsChartPanel.getChart().getPlot()).setDataset (0, horizontalDataSetPosition );

                    // No circularDAQ test is needed here because this block is already inside the
                    // non-circular branch.
                    if ( beamPassNumber == requestedBeamPasses )
                    {
                        try
                        {
                            Thread.sleep( 250 );
                        } catch( Exception ex )
                        {
                        }

                        String[] legendNames1 = {"Beam Positions Average"};
                        String[] legendNames2 = {"Beam Positions", "Beam Positions Average"};
                        horizontalBPMPositionsCategories.removeLegend();
                        horizontalBPMPositionsCategories.clearSubtitles();

                        LegendItemCollection collection = new LegendItemCollection();

                        if ( positionLive.isSelected() || positionLiveMinusRecall.isSelected() || positionRecalledLoggedData.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );

                            LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_1 );
                        }
                        if ( positionRecallMinusRecall.isSelected() || positionRecall.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );
                        }

                        overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems( collection );
                        LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotHorizontal );
                        lt.setPosition( RectangleEdge.BOTTOM );
                        lt.setFrame( new org.jfree.chart.block.LineBorder() );
                        horizontalBPMPositionsCategories.addLegend( lt );
                    }

                    verticalCategoryPositionValuesForDisplay = new double[beamPassNumber + 1][VERT_BPM_DETECTORS];
                    if ( positionLiveMinusRecall.isSelected() || positionRecall.isSelected() || positionRecallMinusRecall.isSelected() )
                    {
                        for ( int i = 0; i < VERT_BPM_DETECTORS; i++ )
                        {
                            if ( positionLiveMinusRecall.isSelected() && beamPassNumber != requestedBeamPasses )
                            {
                                verticalPositionValues[beamPassNumber][i] = verticalPositionValues[beamPassNumber][i] - recalledRecord1Positions[verticalIndexes[i]];
                            }
                            if ( positionRecall.isSelected() )
                            {
                                verticalPositionValues[0][i] = recalledRecord1Positions[verticalIndexes[i]];
                            }
                            if ( positionRecallMinusRecall.isSelected() )
                            {
                                verticalPositionValues[0][i] = allPositionValues[0][verticalIndexes[i]];
                            }
                        }
                    }
                    for ( int i = 0; i < beamPassNumber + 1; i++ )
                    {
                        System.arraycopy( verticalPositionValues[i],0,verticalCategoryPositionValuesForDisplay[i],0,VERT_BPM_DETECTORS);
                    }
                    if ( beamPassNumber == 0 )
                    {
                        seriesPaint = new Paint[requestedBeamPasses + 1];
                        averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                    }
                    for ( int i = 0; i < requestedBeamPasses; i++ )
                    {
                        seriesPaint[i] = Color.blue;
                    }
                    seriesPaint[beamPassNumber] = Color.cyan;
                    seriesPaint[requestedBeamPasses] = Color.red;

                    for (int i = 0; i < seriesPaint.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                    }

                    for (int i = 0; i < requestedBeamPasses; i++)
                    {
                        averageValueLineWidthCategory[i] = new BasicStroke( (float)1.0 );
                    }
                    averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke( (float)2.0 );
                    for (int i = 0; i < averageValueLineWidthCategory.length; i++)
                    {
                        positionValuesVertical.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                    }

                    verticalDataSetPosition = new DefaultCategoryDataset();
                    categories = new String[VERT_BPM_DETECTORS];
                    categories = pbarBeamlinesBPMNames.getVerticalBPMs();

                    for ( int i = 0; i < verticalCategoryPositionValuesForDisplay.length; i++ )
                    {
                        for ( int j = 0; j < verticalCategoryPositionValuesForDisplay[0].length; j++ )
                        {
                            verticalDataSetPosition.addValue( verticalCategoryPositionValuesForDisplay[i][j],
                              Integer.valueOf( i ), categories[j] );
                        }
                    }

                    positionValuesVertical.setDataset (0, verticalDataSetPosition );
                    ((CategoryPlot)verticalPositionsChartPanel.getChart().getPlot()).setDataset (0, verticalDataSetPosition );

                    if ( beamPassNumber == requestedBeamPasses )
                    {
                        try
                        { Thread.sleep( 250 );
                        } catch( Exception ex )
                        {
                        }

                        String[] legendNames1 = {"Beam Positions Average"};
                        String[] legendNames2 = {"Beam Positions", "Beam Positions Average"};

                        LegendItemCollection collection = new LegendItemCollection();
                        verticalBPMPositionsCategories.removeLegend();
                        verticalBPMPositionsCategories.clearSubtitles();

                        if ( positionLive.isSelected() || positionLiveMinusRecall.isSelected() || positionRecalledLoggedData.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, XYLineAndShapeRenderer.DEFAULT_PAINT,
                                true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );

                            LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_1 );
                        }
                        if ( positionRecallMinusRecall.isSelected() || positionRecall.isSelected() )
                        {
                            LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                                XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red, true,
                                XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                                false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                            collection.add( item_n_0 );
                        }

                        overlaidVerticalCategoryPlotVertical.setFixedLegendItems( collection );

                        LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotVertical );
                        lt.setPosition( RectangleEdge.BOTTOM );
                        lt.setFrame( new org.jfree.chart.block.LineBorder() );
                        verticalBPMPositionsCategories.addLegend( lt );
                    }
                }
            }
        }


        // The next section deals with the BPM intensity category plots

        if ( intensity.isSelected() )	// intensity button
        {
            // Circular acquisition without the beam-pass option. The display array is rebuilt here
            // from all passes so far.
            if ( circularDAQ && !circularDAQBeamPasses )
            {
                // One row per pass so far, each holding ALL_BPM_DETECTORS values. For example,
                // beamPassNumber 0 gives a single row.
                allCategoryIntensityValuesForDisplay = new double[beamPassNumber + 1][ALL_BPM_DETECTORS];
                if ( intensityLiveDivRecall.isSelected() || intensityLiveNormalized.isSelected() )
                {
                    for ( int i = 0; i < ALL_BPM_DETECTORS; i++ )
                    {
                        // A zero recalled intensity leaves that detector's value undivided, so it
                        // stays a raw reading instead of becoming Infinity or NaN.
                        if ( intensityLiveDivRecall.isSelected() && recalledRecord1Intensities[i] != 0.0 )
                        {
                            allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / recalledRecord1Intensities[i];
                        }
                        if ( intensityLiveNormalized.isSelected() )
                        {
                            // Column 3 of this pass's device row picks the divisor: column 0 when
                            // it equals 7.0, otherwise column 1. A zero divisor leaves the value
                            // unchanged.
                            if ( acnetDevicesData[beamPassNumber][3] == 7.0 )
                            {
                                if ( beamPassNumber == 0 )
                                {
                                    // This sits inside the per-detector loop, so on pass 0 the
                                    // title update is repeated once for every detector.
                                    updatePlotTitle( 7,false );
                                }
                                if ( acnetDevicesData[beamPassNumber][0] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][0];
                                }
                            }
                            else
                            {
                                if ( beamPassNumber == 0 )
                                {
                                    updatePlotTitle( 8,false );
                                }
                                if ( acnetDevicesData[beamPassNumber][1] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][1];
                                }
                            }
                        }
                    }
                }
                // Copies rows 0 through beamPassNumber inclusive, the same range as the "<
                // beamPassNumber + 1" loops elsewhere.
                for ( int i = 0; i <= beamPassNumber; i++ )
                {
                    System.arraycopy( allIntensityValues[i],0,allCategoryIntensityValuesForDisplay[i],0,ALL_BPM_DETECTORS);
                }
                if ( beamPassNumber == 0 )
                {
                    seriesPaint = new Paint[requestedBeamPasses + 1];
                    averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                }
                for ( int i = 0; i < beamPassNumber; i++ )
                {
                    seriesPaint[i] = Color.blue;
                }
                seriesPaint[beamPassNumber] = Color.cyan;
                // The last pass slot is always cyan alongside the current pass. Only slots below
                // beamPassNumber are set blue here. For example, with 4 requested passes and
                // beamPassNumber 1: slot 0 is blue, slots 1 and 3 are cyan, and slots 2 and 4 keep
                // whatever they held before.
                seriesPaint[requestedBeamPasses - 1] = Color.cyan;
                for (int i = 0; i < seriesPaint.length; i++)
                {
                    intensityValues.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                }
                // Only pass slots receive a stroke. The stroke for slot requestedBeamPasses is
                // left as the renderer already has it.
                for (int i = 0; i < requestedBeamPasses; i++)
                {
                    averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                    intensityValues.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                }

                dataSetIntensity = new DefaultCategoryDataset();
                String[] categories = new String[ALL_BPM_DETECTORS];
                categories = pbarBeamlinesBPMNames.getAllBeamLineBPMs();

                for ( int i = 0; i < allCategoryIntensityValuesForDisplay.length; i++ )
                {
                    for ( int j = 0; j < allCategoryIntensityValuesForDisplay[0].length; j++ )
                    {
                        dataSetIntensity.addValue( allCategoryIntensityValuesForDisplay[i][j],
                            Integer.valueOf( i ), categories[j] );
                    }
                }
                intensityValues.setDataset (dataSetIntensity );
                ((CategoryPlot)bothPlanesIntensitiesChartPanel.getChart().getPlot()).setDataset (dataSetIntensity );

                bothPlanesBpmDataText = prepareGraphTextDataDisplay( 16, 2, false );
            }

            // This test does not check circularDAQ, and it does not rebuild
            // allCategoryIntensityValuesForDisplay from allIntensityValues. The chart shows
            // whatever that array holds after shiftBPMData, so the divisions below change
            // allIntensityValues but not the plotted rows. seriesPaint and
            // averageValueLineWidthCategory are not allocated here, so they must already exist
            // from an earlier pass.
            if ( circularDAQBeamPasses )
            {
                shiftBPMData( 22 );

                if ( intensityLiveDivRecall.isSelected() || intensityLiveNormalized.isSelected() )
                {
                    for ( int i = 0; i < ALL_BPM_DETECTORS; i++ )
                    {
                        if ( intensityLiveDivRecall.isSelected() && recalledRecord1Intensities[i] != 0.0 )
                        {
                            // Division is in place on the current pass row. A zero recalled value
                            // leaves the reading undivided.
                            allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / recalledRecord1Intensities[i];
                        }
                        if ( intensityLiveNormalized.isSelected() )
                        {
                            if ( acnetDevicesData[beamPassNumber][3] == 7.0 )
                            {
                                if ( beamPassNumber == 0 )
                                {
                                    updatePlotTitle( 7,false );
                                }
                                if ( acnetDevicesData[beamPassNumber][0] != 0.0 )
                                {
                                    // Normalisation divides the current pass row in place, using
                                    // the same column choice and zero guard as above.
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][0];
                                }
                            }
                            else
                            {
                                if ( beamPassNumber == 0 )
                                {
                                    updatePlotTitle( 8,false );
                                }
                                if ( acnetDevicesData[beamPassNumber][1] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][1];
                                }
                            }
                        }
                    }
                }

                // Same colouring rule as the circular branch above: earlier passes blue, the
                // current pass and the last pass slot cyan.
                for ( int i = 0; i < beamPassNumber; i++ )
                {
                    seriesPaint[i] = Color.blue;
                }
                seriesPaint[beamPassNumber] = Color.cyan;
                seriesPaint[requestedBeamPasses - 1] = Color.cyan;
                for (int i = 0; i < seriesPaint.length; i++)
                {
                    intensityValues.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                }
                for (int i = 0; i < requestedBeamPasses; i++)
                {
                    averageValueLineWidthCategory[i] = new BasicStroke((float)1.0);
                    intensityValues.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                }

                dataSetIntensity = new DefaultCategoryDataset();
                String[] categories = new String[ALL_BPM_DETECTORS];
                categories = pbarBeamlinesBPMNames.getAllBeamLineBPMs();

                for ( int i = 0; i < allCategoryIntensityValuesForDisplay.length; i++ )
                {
                    for ( int j = 0; j < allCategoryIntensityValuesForDisplay[0].length; j++ )
                    {
                        dataSetIntensity.addValue( allCategoryIntensityValuesForDisplay[i][j],
                            Integer.valueOf( i ), categories[j] );
                    }
                }
                intensityValues.setDataset (dataSetIntensity );
                ((CategoryPlot)bothPlanesIntensitiesChartPanel.getChart().getPlot()).setDataset (dataSetIntensity );

                bothPlanesBpmDataText = prepareGraphTextDataDisplay( 16, 2, false );
            }

            // Non-circular intensity path. Row requestedBeamPasses is the red, 2.0-width series
            // named "Average" in the legend.
            if ( !circularDAQ )
            {
                allCategoryIntensityValuesForDisplay = new double[beamPassNumber + 1][ALL_BPM_DETECTORS];
                if ( intensityLiveDivRecall.isSelected() || intensityRecallRaw.isSelected() || intensityLiveNormalized.isSelected() )
                {
                    for ( int i = 0; i < ALL_BPM_DETECTORS; i++ )
                    {
                        // The final row at requestedBeamPasses is never divided. Only rows for
                        // real passes are scaled, and only when the recalled value is nonzero.
                        if ( intensityLiveDivRecall.isSelected() && recalledRecord1Intensities[i] != 0.0 && beamPassNumber != requestedBeamPasses )
                        {
                            allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / recalledRecord1Intensities[i];
                        }
                        if ( intensityLiveNormalized.isSelected() )
                        {
                            if ( acnetDevicesData[beamPassNumber][3] == 7.0 )
                            {
                                if ( beamPassNumber == 0 )
                                { updatePlotTitle( 7,false );
                                }
                                // Same exclusion of the final row as the recall division, with a
                                // zero divisor again leaving the value raw.
                                if ( beamPassNumber != requestedBeamPasses && acnetDevicesData[beamPassNumber][0] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][0];
                                }
                            }
                            else
                            {
                                if ( beamPassNumber == 0 )
                                { updatePlotTitle( 8,false );
                                }
                                if ( beamPassNumber != requestedBeamPasses && acnetDevicesData[beamPassNumber][1] != 0.0 )
                                {
                                    allIntensityValues[beamPassNumber][i] = allIntensityValues[beamPassNumber][i] / acnetDevicesData[beamPassNumber][1];
                                }
                            }
                        }
                        if ( intensityRecallRaw.isSelected() )
                        {
                            // Intensities are indexed directly by detector number, with no index
                            // map, unlike positions. Row 0 is overwritten with the recalled
                            // values.
                            allIntensityValues[0][i] = recalledRecord1Intensities[i];
                        }
                    }
                }
                for ( int i = 0; i < beamPassNumber + 1; i++ )
                {
                    System.arraycopy( allIntensityValues[i],0,allCategoryIntensityValuesForDisplay[i],0,ALL_BPM_DETECTORS );
                }
                if ( beamPassNumber == 0 )
                {
                    seriesPaint = new Paint[requestedBeamPasses + 1];
                    averageValueLineWidthCategory = new BasicStroke[requestedBeamPasses + 1];
                }
                for ( int i = 0; i < beamPassNumber; i++ )
                {
                    seriesPaint[i] = Color.blue;
                }
                seriesPaint[beamPassNumber] = Color.cyan;
                // With requestedBeamPasses of 0 this index would be -1, and the guard avoids that.
                // Slot requestedBeamPasses - 1 is the last real pass, which is cyan to match the
                // "Last Beam Intensity" legend entry.
                if ( requestedBeamPasses > 0 )
                { seriesPaint[requestedBeamPasses - 1] = Color.cyan;
                }
                seriesPaint[requestedBeamPasses] = Color.red;

                for (int i = 0; i < seriesPaint.length; i++)
                {
                    intensityValues.getRenderer().setSeriesPaint(i, seriesPaint[i]);
                }
                for (int i = 0; i < requestedBeamPasses; i++)
                {
                    averageValueLineWidthCategory[i] = new BasicStroke( (float)1.0 );
                }
                averageValueLineWidthCategory[requestedBeamPasses] = new BasicStroke( (float)2.0 );
                for (int i = 0; i < averageValueLineWidthCategory.length; i++)
                {
                    intensityValues.getRenderer().setSeriesStroke(i, averageValueLineWidthCategory[i]);
                }

                dataSetIntensity = new DefaultCategoryDataset();
                String[] categories = new String[ALL_BPM_DETECTORS];
                categories = pbarBeamlinesBPMNames.getAllBeamLineBPMs();

                for ( int i = 0; i < allCategoryIntensityValuesForDisplay.length; i++ )
                {
                    for ( int j = 0; j < allCategoryIntensityValuesForDisplay[0].length; j++ )
                    {
                        dataSetIntensity.addValue( allCategoryIntensityValuesForDisplay[i][j],
                          Integer.valueOf( i ), categories[j] );
                    }
                }

                intensityValues.setDataset (dataSetIntensity );
                ((CategoryPlot)bothPlanesIntensitiesChartPanel.getChart().getPlot()).setDataset (dataSetIntensity );

                // Legend for the final row. Live modes list three entries: blue passes, the cyan
                // last pass and the red average. Recall modes list only the red average.
                if ( beamPassNumber == requestedBeamPasses )
                {
                    try
                    { Thread.sleep( 250 );
                    }
                    catch ( Exception ex )
                    {
                    }

                    String[] legendNames1 = {"Beam Intensities Average"};
                    String[] legendNames2 = {"Beam Intensities", "Last Beam Intensity", "Beam Intensities Average"};
                    bothPlanesBPMIntensities.removeLegend();
                    bothPlanesBPMIntensities.clearSubtitles();

                    LegendItemCollection collection = new LegendItemCollection();
                    // Only the selected intensity mode decides which legend group is added. If
                    // both groups were selected, both sets of entries would appear.
                    if ( intensityLiveRaw.isSelected() || intensityLiveDivRecall.isSelected() || intensityLiveNormalized.isSelected() || intensityRecalledLoggedData.isSelected() )
                    {
                        LegendItem item_n_0 = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true,
                            XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue,
                            true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                            false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                        collection.add( item_n_0 );

                        LegendItem item_n_1 = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true,
                            XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan,
                            true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                            false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                        collection.add( item_n_1 );

                        LegendItem item_n_2 = new LegendItem(legendNames2[2], legendNames2[2], legendNames2[2], "", true,
                            XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red,
                            true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                            false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                        collection.add( item_n_2 );
                    }
                    if ( intensityRecallDivRecall.isSelected() || intensityRecallRaw.isSelected() || intensityRecallNormalized.isSelected() )
                    {
                        LegendItem item_n_0 = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true,
                            XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.red,
                            true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
                            false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
                        collection.add( item_n_0 );
                    }

                    overlaidVerticalCategoryPlotIntensity.setFixedLegendItems( collection );
                    LegendTitle lt = new LegendTitle( overlaidVerticalCategoryPlotIntensity );

                    lt.setPosition( RectangleEdge.BOTTOM );
                    lt.setFrame( new org.jfree.chart.block.LineBorder() );
                    bothPlanesBPMIntensities.addLegend( lt );
                }

                bothPlanesBpmDataText = prepareGraphTextDataDisplay( 16, 2, false );
            }
        }

    }

    
    // Refreshes the beam-position XY plots, data series and legends for the selected planes.
    private void updateBeamlineBPMXYPlot()
    {
     // Before each call, the position row for beamPassNumber must already hold this pass's
     // readings, and the collections must already hold one series for each earlier pass. No point
     // is added unless positionMeters or positionPhase is selected. If both are, each detector
     // adds two points to the same series.
     if( classBugs ) System.out.println( "\r\n\r\nTime: " + timeStamper() + " updateBeamlineBPMXYPlot()" );
    	
		// report the beam pass number while requested passes remain
		//
		if( this.beamPassNumber < this.requestedBeamPasses )
		 {
		   displaySomeStatus( "Time: " + timeStamper() + " Beam pass number = " + (this.beamPassNumber+1) );
		   publishMessage(    "Time: " + timeStamper() + " Beam pass number = " + (this.beamPassNumber+1) );
		   if( classBugs ) System.out.println( "Time: " + timeStamper() + " Beam pass number = " + (this.beamPassNumber+1) );
		 } // end if()
		   
	  // add the raw data to the empty DAQ XY plot data series
	  //
	  if( this.viewHoriz.isSelected() && (! this.viewBothPlanes.isSelected()) )
	   {
	     if( ! this.circularDAQ ) // initialize data plot series
	      {
	      	// start a new data series for this beam pass
	      	//
		      this.horizontalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
		      
		      for( int index = 0 ; index < HORZ_BPM_DETECTORS ; index ++ )
		       {
		        if( classBugs ) System.out.println( "horizontalPositionValues[ this.beamPassNumber ][ " + index + " ] = " + this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		        if( classBugs ) System.out.println( "recalledRecord1Positions[ horizontalIndexes[ "+index+" ] ] = " + this.recalledRecord1Positions[ this.horizontalIndexes[ index ] ] );
		        
		        // The subtraction is done in place, so calling the update twice for one pass
		        // subtracts the recalled value twice. The closing row at requestedBeamPasses is
		        // left as it is.
		        if( this.positionLiveMinusRecall.isSelected() ) 
		         {
		          if( this.beamPassNumber != this.requestedBeamPasses )
		           {
		            this.horizontalPositionValues[ this.beamPassNumber ][ index ] -= this.recalledRecord1Positions[ this.horizontalIndexes[ index ] ];
		           } // end if()
		         } // end if()
		        	
			      if ( this.positionRecall.isSelected() )
			       {
			        // Recall modes write row 0 only, but the point added below reads row
			        // beamPassNumber, so recalled values reach the plot only on pass 0. If both
			        // recall buttons are selected, the recall minus recall value written next
			        // replaces this one.
			        this.horizontalPositionValues[ 0 ][ index ] = this.recalledRecord1Positions[ this.horizontalIndexes[ index ] ];
			       } // end if()
			        
			      if ( this.positionRecallMinusRecall.isSelected() )
			       {
			        // Reads row 0 of allPositionValues through the same index map and writes row
			        // 0, so like the recall above it is plotted only on pass 0.
			        this.horizontalPositionValues[ 0 ][ index ] = this.allPositionValues[ 0 ][ this.horizontalIndexes[ index ] ];
			       } // end if()
		        
		       if( classBugs ) System.out.println( "horizontalPositionValues[ this.beamPassNumber ][ " + index + " ] -= recalledRecord1Positions[ horizontalIndexes[ "+index+" ] ] = " + this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		        	
		       if( this.positionMeters.isSelected() )
		        {
		         this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ].add( this.horizontalBPMLocationsInMeters[ index ], this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		        }
		       if( this.positionPhase.isSelected() )
		        {
		         this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ].add( this.horizontalBPMLocationsInPhaseAdvance[ index ], this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		        }
		         
		      } // end for()
		      
		      // Added once per pass so the series index in the collection stays equal to the pass
		      // number.
		      this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ] );
	      } // end if()
	      
	      if( this.circularDAQ )
	       {
	        // Without circularDAQBeamPasses a fresh series is created here. With it, the series
	        // already stored at this index is reused, so it must already exist or the
	        // phase-advance add below fails.
	        if( ! this.circularDAQBeamPasses )
	         {
			   this.horizontalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );		   	   
	         } // end if()
	        
		    for( int index = 0 ; index < HORZ_BPM_DETECTORS ; index ++ )
		     {
		      if( this.positionLiveMinusRecall.isSelected() )
		       {
		        // Unlike the non-circular path, this subtraction is not skipped on the closing
		        // pass.
		        this.horizontalPositionValues[ this.beamPassNumber ][ index ] -= this.recalledRecord1Positions[ this.horizontalIndexes[ index ] ];
		       } // end if()

		      if( this.positionMeters.isSelected() )
		       {
		        if( ! this.circularDAQBeamPasses )
		         {
		          this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ].add( this.horizontalBPMLocationsInMeters[ index ], this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		         } // end if()
		       }
		      // Phase-advance points are added whether or not a fresh series was created, so with
		      // circularDAQBeamPasses they are appended to the reused series; meter points above
		      // are added only to a fresh one.
		      if( this.positionPhase.isSelected() )
		       {
		        this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ].add( this.horizontalBPMLocationsInPhaseAdvance[ index ], this.horizontalPositionValues[ this.beamPassNumber ][ index ] );
		       }
		     } // end for()
		    
		    // A reused series is not added to the collection again, which keeps one collection
		    // entry per pass index.
		    if( ! this.circularDAQBeamPasses )
		     {
		      this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ] );
		     } // end if()
		    
		    // Runs after this pass's points are added and only in beam-pass mode; the argument 21
		    // is passed through unchanged.
		    if( this.circularDAQBeamPasses ) this.shiftBPMData( 21 );
	       } // end if()
				   
	      // While reading passes remain, earlier passes are painted blue and the current one cyan.
	      // Paint is set by series index, so this holds only while series index equals pass
	      // number.
	      if( this.beamPassNumber != this.requestedBeamPasses )
		   {
	      	if( this.beamPassNumber > 0 )
	      	 {
			  for( int sPIndex = 0 ;
			       sPIndex < this.beamPassNumber ;
			       sPIndex ++ )
			   {
			    this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( sPIndex, Color.BLUE );
			   } // end for()
	      	 } // end if()
			    
	      	this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
			                                                             Color.CYAN );
			  
		   } // end if()

		 // Circular acquisition stops here on the closing pass. The collection is attached, the
		 // text area is refreshed and the method returns, skipping the red series, strokes,
		 // legend, the refresh at the end of this block and the vertical-only block.
		 if( this.beamPassNumber == this.requestedBeamPasses && this.circularDAQ ) 
		  {
		   // hook up the completed XY collection set to the XYplot
		   this.horizontalPositionsXYPlot.setDataset(this.horizontalBPMPositionXYDataCollection);
		   this.horizontalBpmDataText = this.prepareGraphTextDataDisplay(  17,
						   										  1, 
						   										  false );
		   return;
		  } // end if()
		 else if( this.beamPassNumber == this.requestedBeamPasses && ! this.circularDAQ ) 
		  {
	   	   // The closing series is painted red and, in the loop below, drawn twice as wide as the
	   	   // others. The legend built below labels red as the average.
	   	   this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
			                                                                Color.RED );
		   	  
		   // This counts the series of the dataset the plot holds before the setDataset call
		   // below, so strokes are set only for indexes that dataset already had.
		   int nXYSeries = this.horizontalPositionsXYPlot.getSeriesCount();
		    	
		   BasicStroke[] averageValueLineWidth = new BasicStroke[ nXYSeries ];
		    	
	       for( int sPIndex = 0 ;
	            sPIndex < nXYSeries ;
	            sPIndex ++ )
	        {
	         averageValueLineWidth[ sPIndex ] = new BasicStroke(1.0F);

	         // Index beamPassNumber is the closing series here, because the collection holds
	         // passes 0 to requestedBeamPasses.
	         if( sPIndex == this.beamPassNumber )
	          {
			   averageValueLineWidth[ sPIndex ] = new BasicStroke(2.0F);
	          }

	         this.horizontalPositionsXYPlot.getRenderer().setSeriesStroke( sPIndex,
	        		                                                       averageValueLineWidth[ sPIndex ] );
	        } // end for()
		    
		   this.horizontalPositionsXYPlot.setDataset(this.horizontalBPMPositionXYDataCollection);
		    
		   // sleep for 1/4 second
		   //
		   try{ Thread.sleep(250); }
		   catch( Exception exception ){;}
		    		    
           String [] spiSeriesNames = { "Beam Positions Average" };
           String [] spiSeriesNames1 = { "Beam Positions",
		                                 "Beam Positions Average"  };
		    	    	 	
	       // The old legend and subtitles are removed from the chart for the selected x-axis
	       // before the new legend is added, so repeated closing passes do not stack legends.
	       if( this.positionMeters.isSelected() )
		    {
		     this.horizontalBPMPositionMeters.removeLegend();
	         this.horizontalBPMPositionMeters.clearSubtitles();
		    }
	       if( this.positionPhase.isSelected() )
		    {
		     this.horizontalBPMPositionPhaseAdvance.removeLegend();
	         this.horizontalBPMPositionPhaseAdvance.clearSubtitles();
		    }
		    
	       // Fixed items replace the per-series entries, which would otherwise give one unlabeled
	       // entry per pass, since every series key is the empty string.
	       LegendItemCollection legendCollection = new LegendItemCollection();
		    
	       // Live and logged-data modes show blue for the pass series and red for the closing
	       // series, matching the paints set above. Recall modes show only the red entry.
	       if( this.positionLive.isSelected() ||
		    	   this.positionLiveMinusRecall.isSelected() ||
		           this.positionRecalledLoggedData.isSelected() )
		    {
		     // Shape only: the line flag is false and the line shape is null, so the entry draws a
		     // filled marker in the given colour.
		     LegendItem liveDataLegendItem = new LegendItem( spiSeriesNames1[ 0 ], 
		                                                     spiSeriesNames1[ 0 ],
		                                                     spiSeriesNames1[ 0 ],
		                                                     "",
		                                                     true,
		                                                     XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                     true, 
		                                                     Color.BLUE,
		                                                     true, 
		                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                     false, 
		                                                     null,
		                                                     XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                     XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( liveDataLegendItem );
		     
		     LegendItem newAvgLegendItem = new LegendItem( spiSeriesNames1[ 1 ], 
		                                                   spiSeriesNames1[ 1 ],
		                                                   spiSeriesNames1[ 1 ],
		                                                   "",
		                                                   true,
		                                                   XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                   true, 
		                                                   Color.RED,
		                                                   true, 
		                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                   false, 
		                                                   null,
		                                                   XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                   XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( newAvgLegendItem );
		    } // end if()
		    
	       if( this.positionRecallMinusRecall.isSelected() ||
		           this.positionRecall.isSelected() )
		    {		    	   
		     LegendItem newRecallDataLegendItem = new LegendItem( spiSeriesNames[ 0 ], 
		     		                                              spiSeriesNames[ 0 ],
		     		                                              spiSeriesNames[ 0 ],
		     		                                              "",
                                                                  true,
		                                                          XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                          true, 
		                                                          Color.RED,
		                                                          true, 
		                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                          false, 
		                                                          null,
		                                                          XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                          XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( newRecallDataLegendItem );
		    } // end if()
		    
	       this.horizontalOverlaidXYPlot.setFixedLegendItems( legendCollection );

           // A new LegendTitle is built on every closing pass. If both x-axis buttons are
           // selected, the same instance is added to both charts.
           LegendTitle legend = new LegendTitle( this.horizontalOverlaidXYPlot );
	       legend.setPosition( RectangleEdge.BOTTOM );
	       legend.setFrame(new LineBorder());
		    
		   if( this.positionMeters.isSelected() )
		    {
		     this.horizontalBPMPositionMeters.addLegend( legend );
		    }
	       if( this.positionPhase.isSelected() )
		    {
		     this.horizontalBPMPositionPhaseAdvance.addLegend( legend );
		    }
		   
		  } // end else if()
		    
	      // Runs on every pass except the circular closing pass, which refreshes the text area
	      // before returning.
	      this.horizontalBpmDataText = this.prepareGraphTextDataDisplay(  17,
																	      1, 
																          false );
	   } // end if()
	   
	  // add the raw data to the empty DAQ XY plot data series
	  //
	  if( this.viewVert.isSelected() && (! this.viewBothPlanes.isSelected()) )
	   {
	    if( ! this.circularDAQ ) // initialize data plot series
		   {
	           // start a new data series for this beam pass
		   	   //
		       this.verticalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
	     
		       for( int pIndex = 0 ; pIndex < VERT_BPM_DETECTORS ; pIndex ++ )
			    {
			     if (this.positionLiveMinusRecall.isSelected()) 
			      {
				   // Same in-place rule as for the horizontal plane: the closing row is not
				   // adjusted, and a second call for one pass subtracts again.
				   if(this.beamPassNumber!=this.requestedBeamPasses)
				    {
		             this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
				    } // end if()
			      } // end if()
			     
			     if (this.positionRecall.isSelected())
			      {
			    	// Written to row 0, so it is plotted only on pass 0, as in the horizontal
			    	// block.
			    	this.verticalPositionValues[ 0 ][ pIndex ] = this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
			      } // end if()
			       
			     if( this.positionRecallMinusRecall.isSelected() )
			      {
			       this.verticalPositionValues[ 0 ][ pIndex ] = this.allPositionValues[ 0 ][ this.verticalIndexes[ pIndex ] ];			    	
			      } // end if()
			     
     			 if( this.positionMeters.isSelected() )
	              {
     				  this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInMeters[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } // end if()
     			 if( this.positionPhase.isSelected())
	              {
     				  this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInPhaseAdvance[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } // end if()
			    } // end for()
		       this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsXYSeriesArray[ this.beamPassNumber ] );
		   } // end if()
	    if( this.circularDAQ )
	     {
		   // As in the horizontal block, a reused series must already exist at this index.
		   if( ! this.circularDAQBeamPasses )
		    {		    	
	         this.verticalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
		    } // end if()
		    	
		   for( int pIndex = 0 ; pIndex < VERT_BPM_DETECTORS ; pIndex ++ )
		    {
		     if (this.positionLiveMinusRecall.isSelected())
		      {
		       this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
		      } // end if()
		     if( this.positionMeters.isSelected())
		      {
       		    if( ! this.circularDAQBeamPasses )
       		     {
		          this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInMeters[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
       		     } // end if()
		      } // end if()
		     // Phase-advance points are appended even when the series was reused; meter points are
		     // not.
		     if( this.positionPhase.isSelected())
		      {
		       this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInPhaseAdvance[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
		      } // end if()
		    } // end for()

		   if( ! this.circularDAQBeamPasses )
		    {
		     this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsXYSeriesArray[ this.beamPassNumber ] );
		    } // end if()
		    
		   if( this.circularDAQBeamPasses ) this.shiftBPMData( 21 );
   	    } // end if()
	
	   if( this.beamPassNumber != this.requestedBeamPasses )
		{
	       if( this.beamPassNumber > 0 )
	        {
			    for( int sPIndex = 0 ;
			         sPIndex < this.beamPassNumber ;
			         sPIndex ++ )
			     {
			      this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( sPIndex, Color.BLUE );
			     } // end for()
		    } // end if()
		    
		    this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                               Color.CYAN );
		} // end if()

    // The circular closing pass returns early here too, after attaching the collection and
    // refreshing the vertical text area.
    if( this.beamPassNumber == this.requestedBeamPasses && this.circularDAQ ) 
     {
        //   Hook a completed XY data series collection to the vertical XY plot
	  	//
      	this.verticalPositionsXYPlot.setDataset(this.verticalBPMPositionXYDataCollection);

	  	this.verticalBpmDataText = this.prepareGraphTextDataDisplay( 18,
		  	                                                         1, 
	  	                                                             false );
      	return;
     } // end if()
    else if( this.beamPassNumber == this.requestedBeamPasses && ! this.circularDAQ ) 
     {
   	   this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                              Color.RED );
	  
	   int nXYSeries = this.verticalPositionsXYPlot.getSeriesCount();
	    	
	   BasicStroke [] averageValueLineWidth = new BasicStroke[ nXYSeries ];
	    	
       for( int sPIndex = 0 ;
            sPIndex < nXYSeries ;
            sPIndex ++ )
        {
         averageValueLineWidth[ sPIndex ] = new BasicStroke(1.0F);

         if( sPIndex == this.beamPassNumber )
          {
		   averageValueLineWidth[ sPIndex ] = new BasicStroke(2.0F);
          }

         this.verticalPositionsXYPlot.getRenderer().setSeriesStroke( sPIndex,
                                                                     averageValueLineWidth[ sPIndex ] );
        } // end for()
	    
	   this.verticalPositionsXYPlot.setDataset(this.verticalBPMPositionXYDataCollection);	    

	   // sleep for 1/4 second
	   //
	   try{ Thread.sleep(250); }
	   catch( Exception exception ){;}
	   
        String [] spiSeriesNames = { "Beam Positions Average" } ; 
	    String [] spiSeriesNames1 = { "Beam Positions",
	                                  "Beam Positions Average"  };
	    	
        if( this.positionMeters.isSelected() )
	    {
	     this.verticalBPMPositionMeters.removeLegend();
         this.verticalBPMPositionMeters.clearSubtitles();
	    }
        if( this.positionPhase.isSelected() )
	    {
	     this.verticalBPMPositionPhaseAdvance.removeLegend();
         this.verticalBPMPositionPhaseAdvance.clearSubtitles();
	    }
	    
        LegendItemCollection legendCollection = new LegendItemCollection();
	    
        if( this.positionLive.isSelected() || 
	        this.positionLiveMinusRecall.isSelected() || 
	        this.positionRecalledLoggedData.isSelected() )
	    {
	     LegendItem liveDataLegendItem = new LegendItem( spiSeriesNames1[ 0 ], 
	                                                     spiSeriesNames1[ 0 ],
	                                                     spiSeriesNames1[ 0 ],
	                                                     "",
	                                                     true,
	                                                     XYLineAndShapeRenderer.DEFAULT_SHAPE,
	                                                     true, 
	                                                     Color.BLUE,
	                                                     true, 
	                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
	                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
	                                                     false, 
	                                                     null,
	                                                     XYLineAndShapeRenderer.DEFAULT_STROKE,
	                                                     XYLineAndShapeRenderer.DEFAULT_PAINT );
	     legendCollection.add( liveDataLegendItem );
	     
	     LegendItem newAvgLegendItem = new LegendItem( spiSeriesNames1[ 1 ], 
	                                                   spiSeriesNames1[ 1 ],
	                                                   spiSeriesNames1[ 1 ],
	                                                   "",
	                                                   true,
	                                                   XYLineAndShapeRenderer.DEFAULT_SHAPE,
	                                                   true, 
	                                                   Color.RED,
	                                                   true, 
	                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
	                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
	                                                   false, 
	                                                   null,
	                                                   XYLineAndShapeRenderer.DEFAULT_STROKE,
	                                                   XYLineAndShapeRenderer.DEFAULT_PAINT );
	     legendCollection.add( newAvgLegendItem );
	    } // end if()
	    
        if( this.positionRecallMinusRecall.isSelected() ||
	        this.positionRecall.isSelected() )
	    {		    	   
	     LegendItem newRecallDataLegendItem = new LegendItem( spiSeriesNames[ 0 ], 
	     		                                              spiSeriesNames[ 0 ],
	     		                                              spiSeriesNames[ 0 ],
	     		                                              "",
                                                              true,
	                                                          XYLineAndShapeRenderer.DEFAULT_SHAPE,
	                                                          true, 
	                                                          Color.RED,
	                                                          true, 
	                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
	                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
	                                                          false, 
	                                                          null,
	                                                          XYLineAndShapeRenderer.DEFAULT_STROKE,
	                                                          XYLineAndShapeRenderer.DEFAULT_PAINT );
	     legendCollection.add( newRecallDataLegendItem );
	    } // end if()
	    
        this.verticalOverlaidXYPlot.setFixedLegendItems( legendCollection );

        LegendTitle legend = new LegendTitle( this.verticalOverlaidXYPlot );
		legend.setPosition( RectangleEdge.BOTTOM );
		legend.setFrame(new LineBorder());
	    
		if( this.positionMeters.isSelected() )
	    {
	     this.verticalBPMPositionMeters.addLegend( legend );
	    }
        if( this.positionPhase.isSelected() )
	    {
	     this.verticalBPMPositionPhaseAdvance.addLegend( legend );
	    }
	    
     } // end else if()
	    
    this.verticalBpmDataText = this.prepareGraphTextDataDisplay( 18,
			  	                                                 1, 
			  	                                                 false );
	} // end if()
	
    // Both planes: each plane gets its own series per pass. The horizontal loop is bounded by
    // HORZ_BPM_DETECTORS and the vertical loop by VERT_BPM_DETECTORS.
    if( this.viewBothPlanes.isSelected() )
	{
	     if( ! this.circularDAQ ) // initialize data plot series
		  {
	           // start new data series for this beam pass in both planes
		   	   //
		       this.verticalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
		       this.horizontalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
	     
		       for( int pIndex = 0 ; pIndex < HORZ_BPM_DETECTORS ; pIndex ++ )
		        {
		         if (this.positionLiveMinusRecall.isSelected()) 
		          {
			       if(this.beamPassNumber!=this.requestedBeamPasses)
			        {
		             this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.horizontalIndexes[ pIndex ] ];
			        } // end if()
		          } // end if()
		          
		         if( this.positionRecall.isSelected() )
		          {
		           this.horizontalPositionValues[ 0 ][ pIndex ] = this.recalledRecord1Positions[ this.horizontalIndexes[ pIndex ] ];
		          } // end if()
		        		          
		         if( this.positionRecallMinusRecall.isSelected() )
		          {
		           this.horizontalPositionValues[ 0 ][ pIndex ] = this.allPositionValues[ 0 ][ this.horizontalIndexes[ pIndex ] ];			    	
		          } // end if()
		         
		         if( this.positionMeters.isSelected())
			      {
			       this.horizontalPositionsXYSeriesArray[this.beamPassNumber].add( this.horizontalBPMLocationsInMeters[ pIndex ], this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      }
		         if( this.positionPhase.isSelected())
			      {
			       this.horizontalPositionsXYSeriesArray[this.beamPassNumber].add( this.horizontalBPMLocationsInPhaseAdvance[ pIndex ], this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } 
		        } // end for()
		      this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ] );
		      
		      for( int pIndex = 0 ; pIndex < VERT_BPM_DETECTORS ; pIndex ++ )
			    {
			     if (this.positionLiveMinusRecall.isSelected()) 
			      {
				   if(this.beamPassNumber!=this.requestedBeamPasses)
				    {
		             this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
				    } // end if()
			      } // end if()
			     
			     if (this.positionRecall.isSelected())
			      {
			    	this.verticalPositionValues[ 0 ][ pIndex ] = this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
			      } // end if()
			       
			     if( this.positionRecallMinusRecall.isSelected() )
			      {
			       this.verticalPositionValues[ 0 ][ pIndex ] = this.allPositionValues[ 0 ][ this.verticalIndexes[ pIndex ] ];			    	
			      } // end if()
			     
     			 if( this.positionMeters.isSelected() )
	              {
     				  this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInMeters[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } // end if()
     			 if( this.positionPhase.isSelected())
	              {
     				  this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInPhaseAdvance[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
			      } // end if()
			    } // end for()
		       this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsXYSeriesArray[ this.beamPassNumber ] );
		  } // end if()
	     
	     if( this.circularDAQ )
	      {
		    if( ! this.circularDAQBeamPasses )
		     {		    	
		      this.horizontalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );		      
		      this.verticalPositionsXYSeriesArray[this.beamPassNumber] = new XYSeries( "" );
		     } // end if()
		    	
		    for( int pIndex = 0 ; pIndex < HORZ_BPM_DETECTORS ; pIndex ++ )
		     {
		     if ( this.positionLiveMinusRecall.isSelected())
		      {
		       this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.horizontalIndexes[ pIndex ] ];
		      } // end if()
		     if( this.positionMeters.isSelected())
		      {
       		    if( ! this.circularDAQBeamPasses )
       		     {
			      this.horizontalPositionsXYSeriesArray[this.beamPassNumber].add( this.horizontalBPMLocationsInMeters[ pIndex ], this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] );
       		     } // end if()
			   } // end if()
		     if( this.positionPhase.isSelected())
			   {
			    this.horizontalPositionsXYSeriesArray[this.beamPassNumber].add( this.horizontalBPMLocationsInPhaseAdvance[ pIndex ], this.horizontalPositionValues[ this.beamPassNumber ][ pIndex ] );
			   } // end if()
		     } // end for()

		   if( ! this.circularDAQBeamPasses )
			{
			 this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsXYSeriesArray[ this.beamPassNumber ] );
			} // end if()

		   for( int pIndex = 0 ; pIndex < VERT_BPM_DETECTORS ; pIndex ++ )
		    {
		     if (this.positionLiveMinusRecall.isSelected())
		      {
		       this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] -= this.recalledRecord1Positions[ this.verticalIndexes[ pIndex ] ];
		      } // end if()
		     if( this.positionMeters.isSelected())
		      {
       		    if( ! this.circularDAQBeamPasses )
       		     {
		          this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInMeters[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
       		     } // end if()
		      } // end if()
		     if( this.positionPhase.isSelected())
		      {
		       this.verticalPositionsXYSeriesArray[this.beamPassNumber].add( this.verticalBPMLocationsInPhaseAdvance[ pIndex ], this.verticalPositionValues[ this.beamPassNumber ][ pIndex ] );
		      } // end if()
		    } // end for()
	      	    
		   if( ! this.circularDAQBeamPasses )
	        {
		     this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsXYSeriesArray[ this.beamPassNumber ] );
		    } // end if()
		 		    
		   // In this block shiftBPMData runs once for both planes, after both have been filled.
		   if( this.circularDAQBeamPasses ) this.shiftBPMData( 21 );
	      } // end if()
		
	   if( this.beamPassNumber != this.requestedBeamPasses )
		{
	       if( this.beamPassNumber > 0 )
	        {
		       for( int sPIndex = 0 ;
		            sPIndex < this.beamPassNumber ;
		            sPIndex ++ )
		        {
		         this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( sPIndex, Color.BLUE );
		        } // end for()
	        } // end if()
		    
		    this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                                 Color.CYAN );
		} // end if()

	    // Unlike the single-plane blocks, the circular closing pass does not return here, and no
	    // text area is refreshed in this block, so the vertical plot is still handled below.
	    if( this.beamPassNumber == this.requestedBeamPasses && this.circularDAQ ) 
	     {
	   	   // hook up the completed XY collection set to the XYplot
	   	   //
	   	   this.horizontalPositionsXYPlot.setDataset(this.horizontalBPMPositionXYDataCollection);
	     } // end if()
		 else if( this.beamPassNumber == this.requestedBeamPasses && ! this.circularDAQ ) 
	     {
			   this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
					                                                                Color.RED );
			  
			   int nXYSeries = this.horizontalPositionsXYPlot.getSeriesCount();
			    	
			   BasicStroke [] averageValueLineWidth = new BasicStroke[ nXYSeries ];
			    	
		       for( int sPIndex = 0 ;
		            sPIndex < nXYSeries ;
		            sPIndex ++ )
		        {
		         averageValueLineWidth[ sPIndex ] = new BasicStroke(1.0F);

		          if( sPIndex == this.beamPassNumber )
		           {
				    averageValueLineWidth[ sPIndex ] = new BasicStroke(2.0F);
		           }

		         this.horizontalPositionsXYPlot.getRenderer().setSeriesStroke( sPIndex,
                                                                               averageValueLineWidth[ sPIndex ] );
		        } // end for()
			    
			   this.horizontalPositionsXYPlot.setDataset(this.horizontalBPMPositionXYDataCollection);
			    
			   // sleep for 1/4 second
			   //
			   try{ Thread.sleep(250); }
			   catch( Exception exception ){;}
			   
		       String [] spiSeriesNames = { "Beam Positions Average" };
		       String [] spiSeriesNames1 = { "Beam Positions",
		                                     "Beam Positions Average"  };
		    	    	 	
		   
	        if( this.positionMeters.isSelected() )
		     {
		      this.horizontalBPMPositionMeters.removeLegend();
	          this.horizontalBPMPositionMeters.clearSubtitles();
		     }
	        if( this.positionPhase.isSelected() )
		     {
		      this.horizontalBPMPositionPhaseAdvance.removeLegend();
	          this.horizontalBPMPositionPhaseAdvance.clearSubtitles();
		     }
		    
	        LegendItemCollection legendCollection = new LegendItemCollection();
		    
	        if( this.positionLive.isSelected() ||
		        this.positionLiveMinusRecall.isSelected() ||
		        this.positionRecalledLoggedData.isSelected() )
		     {
		      LegendItem liveDataLegendItem = new LegendItem( spiSeriesNames1[ 0 ], 
		                                                      spiSeriesNames1[ 0 ],
		                                                      spiSeriesNames1[ 0 ],
		                                                      "",
		                                                      true,
		                                                      XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                      true, 
		                                                      Color.BLUE,
		                                                      true, 
		                                                      XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                      XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                      false, 
		                                                      null,
		                                                      XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                      XYLineAndShapeRenderer.DEFAULT_PAINT );
		      legendCollection.add( liveDataLegendItem );
		     
		      LegendItem newAvgLegendItem = new LegendItem( spiSeriesNames1[ 1 ], 
		                                                    spiSeriesNames1[ 1 ],
		                                                    spiSeriesNames1[ 1 ],
		                                                    "",
		                                                    true,
		                                                    XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                    true, 
		                                                    Color.RED,
		                                                    true, 
		                                                    XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                    XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                    false, 
		                                                    null,
		                                                    XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                    XYLineAndShapeRenderer.DEFAULT_PAINT );
		      legendCollection.add( newAvgLegendItem );
		     } // end if()
		    
	        if( this.positionRecallMinusRecall.isSelected() ||
		           	    this.positionRecall.isSelected() )
		     {		    	   
		      LegendItem newRecallDataLegendItem = new LegendItem( spiSeriesNames[ 0 ], 
		     		                                               spiSeriesNames[ 0 ],
		     		                                               spiSeriesNames[ 0 ],
		     		                                               "",
                                                                   true,
		                                                           XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                           true, 
		                                                           Color.RED,
		                                                           true, 
		                                                           XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                           XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                           false, 
		                                                           null,
		                                                           XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                           XYLineAndShapeRenderer.DEFAULT_PAINT );
		      legendCollection.add( newRecallDataLegendItem );
		     } // end if()
		    
	        this.horizontalOverlaidXYPlot.setFixedLegendItems( legendCollection );

	        LegendTitle legend = new LegendTitle( this.horizontalOverlaidXYPlot );
			legend.setPosition( RectangleEdge.BOTTOM );
			legend.setFrame(new LineBorder());
		    
			if( this.positionMeters.isSelected() )
		     {
		      this.horizontalBPMPositionMeters.addLegend( legend );
		     }
	        if( this.positionPhase.isSelected() )
		     {
		      this.horizontalBPMPositionPhaseAdvance.addLegend( legend );
		     }
		    
		  } // end else if()
	    
	    // Same colouring by pass index as the horizontal plot, applied to the vertical renderer.
	    if( this.beamPassNumber != this.requestedBeamPasses )
		 {
	        if( this.beamPassNumber > 0 )
	         {
			    for( int sPIndex = 0 ;
			         sPIndex < this.beamPassNumber ;
			         sPIndex ++ )
			     {
			      this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( sPIndex, Color.BLUE );
			     } // end for()
		     } // end if()
		    
		    this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                               Color.CYAN );
		 } // end if()
	     
         if( this.beamPassNumber == this.requestedBeamPasses && this.circularDAQ ) 
          {
         	this.verticalPositionsXYPlot.setDataset(this.verticalBPMPositionXYDataCollection);
          } // end if()    
	     else if( this.beamPassNumber == this.requestedBeamPasses && ! this.circularDAQ ) 
	      {
		   this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( this.beamPassNumber,
		                                                              Color.RED );
		  
		   // Counts the series of the dataset held before the setDataset call below, as for the
		   // horizontal plot.
		   int nXYSeries = this.verticalPositionsXYPlot.getSeriesCount();
		    	
		   BasicStroke [] averageValueLineWidth = new BasicStroke[ nXYSeries ];
		    	
	       for( int sPIndex = 0 ;
		            sPIndex < nXYSeries ;
		            sPIndex ++ )
		        {
		         averageValueLineWidth[ sPIndex ] = new BasicStroke(1.0F);

		          if( sPIndex == this.beamPassNumber )
		           {
				    averageValueLineWidth[ sPIndex ] = new BasicStroke(2.0F);
		           }

		         this.verticalPositionsXYPlot.getRenderer().setSeriesStroke( sPIndex,
                                                                             averageValueLineWidth[ sPIndex ] );
		        } // end for()
	    
		   this.verticalPositionsXYPlot.setDataset(this.verticalBPMPositionXYDataCollection);

		   // sleep for 1/4 second
		   //
		   try{ Thread.sleep(250); }
		   catch( Exception exception ){;}
		   
           String [] spiSeriesNames = { "Beam Positions Average" } ; 
		   String [] spiSeriesNames1 = { "Beam Positions",
		                                 "Beam Positions Average"  };
		    	
           if( this.positionMeters.isSelected() )
		    {
		     this.verticalBPMPositionMeters.removeLegend();
	         this.verticalBPMPositionMeters.clearSubtitles();
		    }
           if( this.positionPhase.isSelected() )
		    {
		     this.verticalBPMPositionPhaseAdvance.removeLegend();
	         this.verticalBPMPositionPhaseAdvance.clearSubtitles();
		    }
		    
           LegendItemCollection legendCollection = new LegendItemCollection();
		    
           if( this.positionLive.isSelected() || 
		       this.positionLiveMinusRecall.isSelected() || 
		       this.positionRecalledLoggedData.isSelected() )
		    {
		     LegendItem liveDataLegendItem = new LegendItem( spiSeriesNames1[ 0 ], 
		                                                     spiSeriesNames1[ 0 ],
		                                                     spiSeriesNames1[ 0 ],
		                                                     "",
		                                                     true,
		                                                     XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                     true, 
		                                                     Color.BLUE,
		                                                     true, 
		                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                     XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                     false, 
		                                                     null,
		                                                     XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                     XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( liveDataLegendItem );
		     
		     LegendItem newAvgLegendItem = new LegendItem( spiSeriesNames1[ 1 ], 
		                                                   spiSeriesNames1[ 1 ],
		                                                   spiSeriesNames1[ 1 ],
		                                                   "",
		                                                   true,
		                                                   XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                   true, 
		                                                   Color.RED,
		                                                   true, 
		                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                   XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                   false, 
		                                                   null,
		                                                   XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                   XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( newAvgLegendItem );
		    } // end if()
		    
           if( this.positionRecallMinusRecall.isSelected() ||
		       this.positionRecall.isSelected() )
		    {		    	   
		     LegendItem newRecallDataLegendItem = new LegendItem( spiSeriesNames[ 0 ], 
		     		                                              spiSeriesNames[ 0 ],
		     		                                              spiSeriesNames[ 0 ],
		     		                                              "",
                                                                  true,
		                                                          XYLineAndShapeRenderer.DEFAULT_SHAPE,
		                                                          true, 
		                                                          Color.RED,
		                                                          true, 
		                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,
		                                                          XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
		                                                          false, 
		                                                          null,
		                                                          XYLineAndShapeRenderer.DEFAULT_STROKE,
		                                                          XYLineAndShapeRenderer.DEFAULT_PAINT );
		     legendCollection.add( newRecallDataLegendItem );
		    } // end if()
		    
           this.verticalOverlaidXYPlot.setFixedLegendItems( legendCollection );

           LegendTitle legend = new LegendTitle( this.verticalOverlaidXYPlot );
		   legend.setPosition( RectangleEdge.BOTTOM );
		   legend.setFrame(new LineBorder());
		    
		   if( this.positionMeters.isSelected() )
		    {
		     this.verticalBPMPositionMeters.addLegend( legend );
		    }
           if( this.positionPhase.isSelected() )
		    {
		     this.verticalBPMPositionPhaseAdvance.addLegend( legend );
		    }
		   
	       } // end else if()
	 } // end if()
	}

	
    
	// Builds the category plots and opens them in a new plot frame.
	// 
	// Parameters:
	// =========  
	// plane        16: both planes, 17: horizontal only, 18: vertical only
	// dataType     selects the title extension (live, recorded, logged...)
	// displayType  1: positions, 2: intensities
	
    private void beamlinesBPMCategoryPlot(int plane, int dataType, int displayType){
		
	
		displaySomeStatus("Time: "+timeStamper()+" beamlinesBPMCategoryPlot()"); // Debug.		
		publishMessage("Time: "+timeStamper()+" beamlinesBPMCategoryPlot()");    // Debug.    
		
		if (classBugs){
			
			System.out.println("Time: "+timeStamper()+" beamlinesBPMCategoryPlot()"); // Debug.  
		}
		
		int x=0;
		
		int y=0;
		
	    String plotTitle1="";
	    
	    String plotTitle2="";
	    
	    String domain= new String(" Beam Position Pickup ");   
	    
	    String range= new String(" Position [mm] ");
	    
	    JTextArea bpmDataText=null;
	    
	    Paint background=Color.WHITE;
	    
	    Paint[]seriesPaint=new Paint[1];
	    
	    seriesPaint[0]=Color.WHITE;
	    
	    // Differences against recorded data are labelled with "-" here. Intensity ratios use "/"
	    // below.
	    if (displayType==1){
	    	
	    	if (dataType==3){
	    		
		    	titleExtension= new String(" Live Data");    		
	    	}
	    	
	    	if (dataType==4){
		    	
	    		titleExtension= new String(" Live - Record "+recalledRecord1Number);
	    	}
	    	
	    	if (dataType==5){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number+" - Record "+recalledRecord2Number);	    			    		
	    	}
	    	
	    	if (dataType==6){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number);	    			    		
	    	}
	    	if (dataType==19){
	    		
	    		titleExtension= new String(" Logger Data " +startTime.toString());	    			    	
	    	}
	    }
	    
	    if (displayType==2){
	    	
	    	if (dataType==10){
	    		
	    		titleExtension= new String(" Live Data");    		
	    	}
	    	
                if (dataType==11){
                    titleExtension= new String(" Live Normalized");    		
                }
	    	if (dataType==12){
	    		
	    		titleExtension= new String(" Live / Record "+recalledRecord1Number);
	    	}
	    	
	    	if (dataType==13){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number+" / Record "+recalledRecord2Number);
	    	}

	    	if (dataType==14){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number);
	    	}
	    	if (dataType==15){
	    		
	    		titleExtension= new String(" Record "+recalledRecord1Number+" Normalized");
	    	}
                if (dataType==20){
	    		
	    		titleExtension= new String(" Logger Data " +startTime.toString());	    			    	
	    	}
	    }
	    
	    if (displayType==1){ 
	    	
	    	// Start with planes of the horizontal type, if applicable.
	    	
		    if (plane==16 || plane==17){
		    	
		    	// Populate horizontal category display.
		    	
                plotTitle1= new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Horizontal Beam Positions"+titleExtension);	

		    	// Each row x of the matrix becomes one series keyed Integer x, and each column y
		    	// becomes the category categories[y]. For example, a 3 x 10 matrix gives three
		    	// lines of ten points. The array must have at least as many names as the matrix
		    	// has columns, or the loop throws. Columns are counted from row 0, so all rows
		    	// must be at least that long. A matrix with no rows skips the loop and yields an
		    	// empty plot. If two names are the same, the later value overwrites the earlier
		    	// one in the dataset.
		    	String[] categories=pbarBeamlinesBPMNames.getHorizontalBPMs();

		        // A new dataset on every call keeps windows opened earlier bound to their own data
		        // rather than to this refresh.
		        horizontalDataSetPosition=new DefaultCategoryDataset();

		        for (x=0;x<horizontalCategoryPositionValuesForDisplay.length;x++){          
		            for (y=0;y<horizontalCategoryPositionValuesForDisplay[0].length;y++){
		            	horizontalDataSetPosition.addValue(horizontalCategoryPositionValuesForDisplay[x][y],Integer.valueOf(x),categories[y]);	            		
		            }  
		        }
		        
		        // Combined plot holding the horizontal position CategoryPlot.
		        
		        this.overlaidVerticalCategoryPlotHorizontal=new CombinedDomainCategoryPlot(new CategoryAxis(""));
		        
    		   	// true, false: lines between points are drawn and point shapes are hidden.
    		   	LineAndShapeRenderer lineAndShapeRenderer= new LineAndShapeRenderer(true,false);
    		   	
    		   	lineAndShapeRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
    		   	    		    
    		    this.positionValuesHorizontal = new CategoryPlot(horizontalDataSetPosition,null,this.positionValue,lineAndShapeRenderer);
    		    
    		    this.positionValuesHorizontal.setDomainGridlinesVisible(true);        
	    		this.positionValuesHorizontal.setRangeGridlinesVisible(true);        

		        ValueAxis horizontalCategoryPlotAxis = this.positionValuesHorizontal.getRangeAxis();
	    	
				horizontalCategoryPlotAxis.setAutoRange(true);

				this.overlaidVerticalCategoryPlotHorizontal.setRangeAxis(horizontalCategoryPlotAxis);

	    		// Now add the horizontal CategoryPlots into the combined plot.
	    		
	    		this.overlaidVerticalCategoryPlotHorizontal.add(this.positionValuesHorizontal);
	    		
	    		this.activeHorizontalPlaneCategoryplot=this.positionValuesHorizontal;
	    		
		        
		        // The local paint array has a single entry, so only series 0 is set, to white.
		        // Series 1 and above keep the renderer's default paints.
		        for (x=0;x<seriesPaint.length;x++){
		        	
		        	this.positionValuesHorizontal.getRenderer().setSeriesPaint(x, seriesPaint[x]);
		        }
		        	        
		        this.horizontalBPMPositionsCategories=new JFreeChart(plotTitle1,JFreeChart.DEFAULT_TITLE_FONT,this.overlaidVerticalCategoryPlotHorizontal,true);  
		        
		        this.horizontalBPMPositionsCategories.setBackgroundPaint(background);
		        
		        // Add a legend.

		        String[] legendNames={"Beam Positions","Current Beam Position"};	        
		        
		        // The default legend would list one entry per series (0, 1, 2...). It is removed
		        // and replaced by the fixed two-entry legend built below.
		        this.horizontalBPMPositionsCategories.removeLegend();
		        
		        // Remove subtitles.
		        
		        this.horizontalBPMPositionsCategories.clearSubtitles();
		        
		    	LegendItemCollection collection=new LegendItemCollection();
		    	
		        LegendItem i0 = new LegendItem( legendNames[0], legendNames[0], legendNames[0],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.BLUE, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
			    collection.add(i0);
			    
		        LegendItem i1 = new LegendItem( legendNames[1], legendNames[1], legendNames[1],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.CYAN, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
			    collection.add(i1);
			    
			    // Fixed items override the legend items the plot would derive from its series. The
			    // blue and cyan entries are therefore shown whatever paints the series actually
			    // use.
			    this.overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems(collection);
	        
			    // Built on the combined plot so that it reads the fixed items just set.
			    LegendTitle lt = new LegendTitle(this.overlaidVerticalCategoryPlotHorizontal);
			    
			    lt.setPosition(RectangleEdge.BOTTOM);
			    lt.setFrame(new LineBorder());
			    
			    horizontalBPMPositionsCategories.addLegend(lt);

			        // Rotate the category labels.

			        CategoryAxis horizontalCategoryAxis = this.positionValuesHorizontal.getDomainAxis();
			    	// Rotating the labels 90 degrees keeps long BPM names from overlapping when
			    	// there are many categories.
			    	horizontalCategoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		   			        
		        // Minimum and maximum draw sizes equal the preferred 800 x 300. The chart is
		        // therefore always laid out at that size and scaled to fit the panel rather than
		        // re-laid out. The trailing flags enable buffering, the properties, save and print
		        // menu entries, zooming and tooltips.
		        this.horizontalPositionsChartPanel=new ChartPanel(this.horizontalBPMPositionsCategories,800,300,800,300,800,300,true,true,true,true,true,true);
		  		
		  		(this.horizontalBPMPositionsCategories.getCategoryPlot()).setRenderer(lineAndShapeRenderer);

			}
		    
			if (plane==16 || plane==18){
				
				// Populate vertical category display.
				plotTitle2= new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Vertical Beam Positions"+titleExtension);	

				this.verticalDataSetPosition=new DefaultCategoryDataset();
				
				String[] categories=pbarBeamlinesBPMNames.getVerticalBPMs();

				for (x=0;x<verticalCategoryPositionValuesForDisplay.length;x++){
					
					for (y=0;y<verticalCategoryPositionValuesForDisplay[0].length;y++){
						
						this.verticalDataSetPosition.addValue(verticalCategoryPositionValuesForDisplay[x][y], Integer.valueOf(x), categories[y]);
					}
				}
						
    		   	this.overlaidVerticalCategoryPlotVertical=new CombinedDomainCategoryPlot(new CategoryAxis(""));

    		   	LineAndShapeRenderer lineAndShapeRenderer= new LineAndShapeRenderer(true,false);
    		   	        
    		   	this.positionValuesVertical = new CategoryPlot(this.verticalDataSetPosition,null,this.positionValue,lineAndShapeRenderer);
    		   		   	
    		   	lineAndShapeRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
    		   	        
    			this.positionValuesVertical.setDomainGridlinesVisible(true);        
    		    this.positionValuesVertical.setRangeGridlinesVisible(true);        
    		    		
    			ValueAxis verticalCategoryPlotAxis = this.positionValuesVertical.getRangeAxis();
    			        
    			verticalCategoryPlotAxis.setAutoRange(true);
    			        
    			this.overlaidVerticalCategoryPlotVertical.setRangeAxis(verticalCategoryPlotAxis);     
    					
    			this.overlaidVerticalCategoryPlotVertical.add(this.positionValuesVertical);
    					
    			// Unlike the horizontal branch, which stores the subplot, this stores the combined
    			// plot.
    			this.activeVerticalPlaneCategoryplot=this.overlaidVerticalCategoryPlotVertical;
    					
    		    for (x=0;x<seriesPaint.length;x++){
			        	
    		    	this.positionValuesVertical.getRenderer().setSeriesPaint(x, seriesPaint[x]);
    		    }
    		    				        
                this.verticalBPMPositionsCategories=new JFreeChart(plotTitle2,JFreeChart.DEFAULT_TITLE_FONT,this.overlaidVerticalCategoryPlotVertical,true);  
    					
				this.verticalBPMPositionsCategories.setBackgroundPaint(background);
				        
				// Add a legend.

				String[] legendNames={"Beam Positions","Current Beam Position"};	        
				        
				this.verticalBPMPositionsCategories.removeLegend();
				                        
				// Remove subtitles.
				        
				this.verticalBPMPositionsCategories.clearSubtitles();
				        
				LegendItemCollection collection=new LegendItemCollection();
				    	
				LegendItem i0 = new LegendItem( legendNames[0], legendNames[0], legendNames[0],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.BLUE, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(i0);
					    
				LegendItem i1 = new LegendItem( legendNames[1], legendNames[1], legendNames[1],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.CYAN, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(i1);
					    
				this.overlaidVerticalCategoryPlotVertical.setFixedLegendItems(collection);
					
				LegendTitle lt2 = new LegendTitle(this.overlaidVerticalCategoryPlotVertical);
					    
				lt2.setPosition(RectangleEdge.BOTTOM);
				lt2.setFrame(new LineBorder());
				verticalBPMPositionsCategories.addLegend(lt2);
				
				// Rotate the category labels.

				CategoryAxis horizontalCategoryAxis = this.positionValuesVertical.getDomainAxis();
				horizontalCategoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
			   			       
				this.verticalPositionsChartPanel=new ChartPanel(this.verticalBPMPositionsCategories,800,300,800,300,800,300,true,true,true,true,true,true);
				      
				(this.verticalBPMPositionsCategories.getCategoryPlot()).setRenderer(lineAndShapeRenderer);

		  } // (plane==16 || plane==18)
	    }  // (displayType==1)


	    if (displayType==2){  

	    	// Intensities are drawn on intensityValue, a separate axis from positionValue, so
	    	// their range does not mix with the positions.
	    	range= new String(" Intensities [McG] ");
	    	
	    	plotTitle1= new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Beam Intensities"+titleExtension);	

            this.dataSetIntensity=new DefaultCategoryDataset();
	    	
	    	// The intensity matrix is indexed against every BPM of the beamline, not one plane's
	    	// list. Its column count must not exceed this array's length.
	    	String[] categories=pbarBeamlinesBPMNames.getAllBeamLineBPMs();
	    	        
	        for (x=0;x<allCategoryIntensityValuesForDisplay.length;x++){
	            
	            for (y=0;y<allCategoryIntensityValuesForDisplay[0].length;y++){
	            	
	            	this.dataSetIntensity.addValue(allCategoryIntensityValuesForDisplay[x][y], Integer.valueOf(x), categories[y]);	            		
	            }  
	        }
	        
	        // Combined plot holding the intensity CategoryPlot.
	        
	   	    this.overlaidVerticalCategoryPlotIntensity=new CombinedDomainCategoryPlot(new CategoryAxis(""));
	   	    
	   	    LineAndShapeRenderer lineAndShapeRenderer= new LineAndShapeRenderer(true,false);

		   	this.intensityValues=new CategoryPlot(this.dataSetIntensity,null,this.intensityValue,lineAndShapeRenderer);
		   	    		    
	   	    lineAndShapeRenderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
	   	     
    		this.intensityValues.setDomainGridlinesVisible(true);        
    		this.intensityValues.setRangeGridlinesVisible(true);        
	    	
	        ValueAxis verticalCategoryPlotAxis = this.intensityValues.getRangeAxis();
	        
			verticalCategoryPlotAxis.setAutoRange(true);
	        
			this.overlaidVerticalCategoryPlotIntensity.setRangeAxis(verticalCategoryPlotAxis);     
			
			this.overlaidVerticalCategoryPlotIntensity.add(this.intensityValues);
			
			this.activeIntensityCategoryplot=this.overlaidVerticalCategoryPlotIntensity;
			
    		for (x=0;x<seriesPaint.length;x++){
	        	
    			this.intensityValues.getRenderer().setSeriesPaint(x, seriesPaint[x]);
    		}
    		    				        
	        this.bothPlanesBPMIntensities=new JFreeChart(plotTitle1,JFreeChart.DEFAULT_TITLE_FONT,this.overlaidVerticalCategoryPlotIntensity,true);  
	
	        this.bothPlanesBPMIntensities.setBackgroundPaint(background);

        // Add a legend.

        String[] legendNames={"Beam Intensities","Current Beam Intensity"};	        
        
        this.bothPlanesBPMIntensities.removeLegend();
        
        // Remove subtitles.
        
        this.bothPlanesBPMIntensities.clearSubtitles();
        
    	LegendItemCollection collection=new LegendItemCollection();
    	
        LegendItem i0 = new LegendItem( legendNames[0], legendNames[0], legendNames[0],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.BLUE, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
	    collection.add(i0);
	    
        LegendItem i1 = new LegendItem( legendNames[1], legendNames[1], legendNames[1],"", true, XYLineAndShapeRenderer.DEFAULT_SHAPE,true, Color.CYAN, true,XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT,XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false,null,XYLineAndShapeRenderer.DEFAULT_STROKE,XYLineAndShapeRenderer.DEFAULT_PAINT);
	    collection.add(i1);
	    
	    this.overlaidVerticalCategoryPlotIntensity.setFixedLegendItems(collection);
	
	   LegendTitle lt = new LegendTitle(this.overlaidVerticalCategoryPlotIntensity);
	    
	    lt.setPosition(RectangleEdge.BOTTOM);
	    lt.setFrame(new LineBorder());
	    bothPlanesBPMIntensities.addLegend(lt);
    
	        // Rotate the category labels.

	        CategoryAxis horizontalCategoryAxis = this.intensityValues.getDomainAxis();
	    	horizontalCategoryAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

   			
   		   this.bothPlanesIntensitiesChartPanel=new ChartPanel(this.bothPlanesBPMIntensities,800,300,800,300,800,300,true,true,true,true,true,true);
	            
	    }      
	    
	    
	    // New plot frame, remembered under its window number.
	    
	    categoryTypePlotFrame=new JSimpleControlsFrame();

	    // Incremented before use, so the first window is stored under key 1.
	    bpmPlotDataWindowCount++;
	    
	    Integer newWindow=new Integer(bpmPlotDataWindowCount);

   		this.plotWindowReferences.put(newWindow,this.categoryTypePlotFrame);


	    // Both planes' positions in one frame.
	    
	   if (plane==16 && displayType==1){ 	    

	            categoryTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Beam Positions");
	            
	        	// Set the layout for the plotFrame.
	        	
	            categoryTypePlotFrame.getContentPane().setLayout(new java.awt.GridLayout(2,1));
	            
	            categoryTypePlotFrame.setSize(850,700);
	            
	            categoryTypePlotFrame.getContentPane().add(this.horizontalPositionsChartPanel);
	            
	            categoryTypePlotFrame.getContentPane().add(this.verticalPositionsChartPanel);
	    }
	   
	   // Intensities of both planes, with their text data.
	   
       if (plane==16 && displayType==2){

             categoryTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Beam Intensities");        
             
         	// Framework procedure to set the layout for the plotFrame.
 	
            categoryTypePlotFrame.getContentPane().setLayout(new java.awt.GridLayout(2,1));
             
             categoryTypePlotFrame.setSize(850,700);
  
             categoryTypePlotFrame.getContentPane().add(this.bothPlanesIntensitiesChartPanel);

	   		 bothPlanesTextPanel=new JPanel();
	   		    bothPlanesBpmDataText=prepareGraphTextDataDisplay(plane,2,false);
	    
	   		 bothPlanesScrollPane=new JScrollPane(bothPlanesBpmDataText);
	    	
	   		 bothPlanesTextPanel.setLayout(new java.awt.GridLayout(1,1));
	    	
	   		 bothPlanesTextPanel.add(bothPlanesScrollPane);
	    	
	   		 bothPlanesBpmDataText.setEditable(false);
	        
	   		 bothPlanesTextPanel.setBackground(java.awt.Color.WHITE);
	   	
 		  	 categoryTypePlotFrame.getContentPane().add(bothPlanesTextPanel);
      }       

	   // Horizontal plane only, with its text data.

	   if (plane==17){

	    	if (displayType==1){

	            categoryTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Horizontal Beam Positions");
	            
	            categoryTypePlotFrame.getContentPane().add(this.horizontalPositionsChartPanel);
	        	        	
	        	horizontalBpmDataText=prepareGraphTextDataDisplay(plane,1,false);
	    	}
	    	    	
	         	// Setting the layout after the chart was added still works. GridLayout places
	         	// children when the frame is laid out, so the chart still fills the top cell.
	         	categoryTypePlotFrame.getContentPane().setLayout(new java.awt.GridLayout(2,1));
	            
	            categoryTypePlotFrame.setSize(850,700);
	        	
	            horizontalTextPanel=new JPanel();
		    
	            horizontalTextScrollPane=new JScrollPane(horizontalBpmDataText);
		    	
		    	horizontalTextPanel.setLayout(new java.awt.GridLayout(1,1));
		    	
		        horizontalTextPanel.add(horizontalTextScrollPane);
		    	
		        // Display only; the listing mirrors the plotted values.
		        horizontalBpmDataText.setEditable(false);
		        
		        horizontalTextPanel.setBackground(java.awt.Color.WHITE);
		   	
		        categoryTypePlotFrame.getContentPane().add(horizontalTextPanel);
	   }
	   
	   // Vertical plane only, with its text data.
	   
       if (plane==18){
    	   if (displayType==1){

        	categoryTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Vertical Beam Positions");

        	categoryTypePlotFrame.getContentPane().add(this.verticalPositionsChartPanel);
        	
        	verticalBpmDataText=prepareGraphTextDataDisplay(plane,1,false);
    	   }
                        
	        // Set the layout for the plotFrame.
	        
            categoryTypePlotFrame.getContentPane().setLayout(new java.awt.GridLayout(2,1));
            
            categoryTypePlotFrame.setSize(850,700);
            
            verticalTextPanel=new JPanel();
            
            verticalTextScrollPane=new JScrollPane(verticalBpmDataText);
            
            verticalTextPanel.setLayout(new java.awt.GridLayout(1,1));
            
            verticalTextPanel.add(verticalTextScrollPane);
            
            verticalBpmDataText.setEditable(false);
            
            verticalTextPanel.setBackground(java.awt.Color.WHITE);
            
            categoryTypePlotFrame.getContentPane().add(verticalTextPanel);
        }
        
       // A null argument centers the frame on the screen.
       categoryTypePlotFrame.setLocationRelativeTo(null);
        
    	categoryTypePlotFrame.setVisible(true);

  }


	///////////////////////////////////////////////////////////////////////////
	//=======================|  ||  ||  ||  ||  ||  ||  ||  CLASS METHODS CODE
    // --------------------------------------------------------------------------

	private void beamlinesBPMXYPlot(int plane, int positionData, int displayXAxisParameter)
	//
	// Purpose:     Builds the beam position charts for the requested plane
	//				(16 both, 17 horizontal, 18 vertical) against detector
	//				location in meters (7) or in phase advance (8), and
	//				shows them in a new plot window.
	//
	//				positionData selects the data source shown in the title.
	//
	{
    displaySomeStatus("Time: " + timeStamper() + " beamlinesBPMXYPlot()");
    publishMessage("Time: " + timeStamper() + " beamlinesBPMXYPlot()");
    if (classBugs) System.out.println("Time: " + timeStamper() + " beamlinesBPMXYPlot()");

    // Stays null unless positionData is 3, 4, 5, 6 or 19. String concatenation then puts the text
    // "null" into the titles.
    String titleExtension = null;

    String xAxisLabel = null;;
    String plotTitle1 = null;
    String plotTitle2 = null;
    NumberAxis xAxis = null;
    NumberAxis yAxis = null;
    Paint background = Color.white;

    if (displayXAxisParameter == 7) {
        xAxisLabel = new String(" Detector Location In Meters ");
    }
    if (displayXAxisParameter == 8) {
        xAxisLabel = new String(" Detector Location In Phase Advance ");
    }
    xAxis = new NumberAxis(xAxisLabel);

    String yAxisLabel = new String(" Position [mm] ");
    yAxis = new NumberAxis(yAxisLabel);

    if (positionData == 3)  titleExtension = new String(" Live Data");
    // The record numbers are read as they are when this runs. Both default to 0.
    if (positionData == 4)  titleExtension = new String(" Live - Record " + recalledRecord1Number);
    if (positionData == 5)  titleExtension = new String(" Record " + recalledRecord1Number + " - Record " + recalledRecord2Number);
    if (positionData == 6)  titleExtension = new String(" Record " + recalledRecord1Number);
    // Shows startTime as currently held. It is set when the frame is created.
    if (positionData == 19) titleExtension = new String(" Logger Data " + startTime.toString());

    if (displayXAxisParameter == 7)
    {
        if ((plane == 16) || (plane == 17))
        {
            plotTitle1 = new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Horizontal Beam Positions" + titleExtension);
            // The combined plot owns the domain axis that is drawn. Ranges are therefore set on
            // its axis below, not on the subplot's.
            horizontalOverlaidXYPlot= new CombinedDomainXYPlot(xAxis);

            // XYSeries
            horizontalBPMLocationsInMeters = pbarBeamlinesBPMConstants.getHorizontalDetectorLocationsInMeters();
            // With the default 4 passes this holds 5 entries, indices 0 to 4. All start null, and
            // the data collection below starts empty.
            horizontalPositionsXYSeriesArray = new XYSeries[requestedBeamPasses+1];

            horizontalBPMPositionXYDataCollection = new XYSeriesCollection();
            // Lines only, no point shapes.
            XYLineAndShapeRenderer horizontalRenderer = new XYLineAndShapeRenderer(true, false);

            horizontalPositionsXYPlot = new XYPlot(horizontalBPMPositionXYDataCollection, xAxis, yAxis, horizontalRenderer);
            // Series 0 is painted blue to match the "Beam Positions" legend entry. Setting the
            // paint before any data exists still applies once series 0 is added.
            horizontalPositionsXYPlot.getRenderer().setSeriesPaint(0, Color.blue);

            horizontalOverlaidXYPlot.add(horizontalPositionsXYPlot);
            activeHorizontalXYPlot = horizontalOverlaidXYPlot;

            // Fixed ranges per beamline. They cut off any detector location outside them, and they
            // stop the axis rescaling as data arrives.
            ValueAxis axis1 = horizontalOverlaidXYPlot.getDomainAxis();
            if (BEAMLINE == 0) axis1.setRange(10.0, 280.0);
            if (BEAMLINE == 1) axis1.setRange(35.0, 600.0);
            if (BEAMLINE == 2) axis1.setRange(35.0, 910.0);
            if (BEAMLINE == 3) axis1.setRange(8.0, 39.0);

            horizontalBPMPositionMeters = new JFreeChart(plotTitle1, JFreeChart.DEFAULT_TITLE_FONT, horizontalOverlaidXYPlot, true);
            horizontalBPMPositionMeters.setBackgroundPaint(background);
            // The draw area is 800 by 300 as preferred, minimum and maximum size, so the chart is
            // scaled to fit the panel rather than relaid out. Buffering, property editing, save,
            // print, zoom and tooltips are all on.
            horizontalPositionsChartPanel = new ChartPanel(horizontalBPMPositionMeters, 800, 300, 800, 300, 800, 300, true, true, true, true, true, true);

            String[] legendNames1 = {"Beam Positions", "Current Beam Position"};
            // The constructor's legend flag made a default legend from the series. It is removed
            // here, along with any other subtitles, so only the legend built below is shown.
            horizontalBPMPositionMeters.removeLegend();
            horizontalBPMPositionMeters.clearSubtitles();

            // Fixed legend items replace the ones JFreeChart would derive from the series. The
            // legend therefore always shows exactly these two entries, blue and cyan, whatever
            // series are present.
            LegendItemCollection collection = new LegendItemCollection();
            LegendItem beamPositionsItem = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(beamPositionsItem);
            LegendItem currentPositionItem = new LegendItem(legendNames1[1], legendNames1[1], legendNames1[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(currentPositionItem);

            horizontalOverlaidXYPlot.setFixedLegendItems(collection);

            // Built from the combined plot, so it reads the fixed items set just above.
            LegendTitle lt = new LegendTitle(horizontalOverlaidXYPlot);
            lt.setPosition(RectangleEdge.BOTTOM);
            lt.setFrame(new LineBorder());

            horizontalBPMPositionMeters.addLegend(lt);
        }
        if ((plane == 16) || (plane == 18))
        {
            plotTitle2 = new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Vertical Beam Positions" + titleExtension);
            // Uses its own axis instance, separate from the horizontal chart's, so zooming one
            // chart does not move the other.
            verticalOverlaidXYPlot= new CombinedDomainXYPlot(new NumberAxis(xAxisLabel));

            //XYSeries
            verticalBPMLocationsInMeters = pbarBeamlinesBPMConstants.getVerticalDetectorLocationsInMeters();
            verticalPositionsXYSeriesArray = new XYSeries[requestedBeamPasses+1];

            verticalBPMPositionXYDataCollection = new XYSeriesCollection();
            // Draws lines only, like the horizontal meters renderer, but through a different
            // renderer class.
            StandardXYItemRenderer verticalRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);

            verticalPositionsXYPlot = new XYPlot(verticalBPMPositionXYDataCollection, xAxis, yAxis, verticalRenderer);
            verticalPositionsXYPlot.getRenderer().setSeriesPaint(0, Color.blue);

            verticalOverlaidXYPlot.add(verticalPositionsXYPlot);
            // The combined plot has no parent, so its root plot is itself. The cast holds because
            // CombinedDomainXYPlot is an XYPlot.
            activeVerticalXYPlot = (XYPlot)verticalOverlaidXYPlot.getRootPlot();

            ValueAxis axis2 = verticalOverlaidXYPlot.getDomainAxis();
            // Vertical ranges differ from the horizontal ones for the same beamline, so the two
            // charts need not share scale.
            if (BEAMLINE == 0) axis2.setRange(5.0, 280.0);
            if (BEAMLINE == 1) axis2.setRange(20.0, 600.0);
            if (BEAMLINE == 2) axis2.setRange(20.0, 915.0);
            if (BEAMLINE == 3) axis2.setRange(17.5, 23.0);

            verticalBPMPositionMeters = new JFreeChart(plotTitle2, JFreeChart.DEFAULT_TITLE_FONT, verticalOverlaidXYPlot, true);
            verticalBPMPositionMeters.setBackgroundPaint(background);
            verticalPositionsChartPanel = new ChartPanel(verticalBPMPositionMeters, 800, 300, 800, 300, 800, 300, true, true, true, true, true, true);

            String[] legendNames2 = {"Beam Positions", "Current Beam Position"};
            verticalBPMPositionMeters.removeLegend();
            verticalBPMPositionMeters.clearSubtitles();

            LegendItemCollection collection = new LegendItemCollection();
            LegendItem beamPositionsItem = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(beamPositionsItem);
            LegendItem currentPositionItem = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(currentPositionItem);

            verticalOverlaidXYPlot.setFixedLegendItems(collection);

            LegendTitle lt = new LegendTitle(verticalOverlaidXYPlot);
            lt.setPosition(RectangleEdge.BOTTOM);
            lt.setFrame(new LineBorder());

            verticalBPMPositionMeters.addLegend(lt);
        }
    }
    if (displayXAxisParameter == 8)
    {
        if ((plane == 16) || (plane == 17))
        {
            plotTitle1 = new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Horizontal Beam Positions" + titleExtension);

            // In the phase-advance branch the combined plot gets a new axis, and the drawn domain
            // axis is this one. xAxis, passed to the subplot, is not the axis drawn.
            horizontalOverlaidXYPlot= new CombinedDomainXYPlot(new NumberAxis(xAxisLabel));

            // XYSeries
            horizontalBPMLocationsInPhaseAdvance = pbarBeamlinesBPMConstants.getHorizontalDetectorLocationsPhaseAdvance();
            // Same sizing as the meters branch: requestedBeamPasses plus one.
            horizontalPositionsXYSeriesArray = new XYSeries[requestedBeamPasses+1];

            horizontalBPMPositionXYDataCollection = new XYSeriesCollection();
            StandardXYItemRenderer horizontalPhaseRenderer =  new StandardXYItemRenderer(StandardXYItemRenderer.LINES);

            horizontalPositionsXYPlot = new XYPlot(horizontalBPMPositionXYDataCollection, xAxis, yAxis, horizontalPhaseRenderer);
            horizontalPositionsXYPlot.getRenderer().setSeriesPaint(0, Color.blue);

            horizontalOverlaidXYPlot.add(horizontalPositionsXYPlot);
            activeHorizontalXYPlot = horizontalOverlaidXYPlot;

            ValueAxis axis1 = horizontalOverlaidXYPlot.getDomainAxis();
            // Phase-advance ranges per beamline. Beamlines 0 to 3 are the only ones handled.
            if (BEAMLINE == 0) axis1.setRange(0.2, 4.0);
            if (BEAMLINE == 1) axis1.setRange(0.15, 3.35);
            if (BEAMLINE == 2) axis1.setRange(0.15, 5.4);
            if (BEAMLINE == 3) axis1.setRange(0.15, 0.7);

            horizontalBPMPositionPhaseAdvance = new JFreeChart(plotTitle1, JFreeChart.DEFAULT_TITLE_FONT, horizontalOverlaidXYPlot, true);
            horizontalBPMPositionPhaseAdvance.setBackgroundPaint(background);

            horizontalPositionsChartPanel = new ChartPanel(horizontalBPMPositionPhaseAdvance, 800, 300, 800, 300, 800, 300, true, true, true, true, true, true);

            String[] legendNames1 = {"Beam Positions", "Current Beam Position"};
            horizontalBPMPositionPhaseAdvance.removeLegend();
            horizontalBPMPositionPhaseAdvance.clearSubtitles();

            LegendItemCollection collection = new LegendItemCollection();
            LegendItem beamPositionsItem = new LegendItem(legendNames1[0], legendNames1[0], legendNames1[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(beamPositionsItem);
            LegendItem currentPositionItem = new LegendItem(legendNames1[1], legendNames1[1], legendNames1[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
            collection.add(currentPositionItem);

            horizontalOverlaidXYPlot.setFixedLegendItems(collection);

            LegendTitle lt = new LegendTitle(horizontalOverlaidXYPlot);
            lt.setPosition(RectangleEdge.BOTTOM);
            lt.setFrame(new LineBorder());

            horizontalBPMPositionPhaseAdvance.addLegend(lt);
        }
        if ((plane == 16) || (plane == 18))
        {
            plotTitle1 = new String(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Vertical Beam Positions" + titleExtension);

            verticalOverlaidXYPlot= new CombinedDomainXYPlot(new NumberAxis(xAxisLabel));

            // The Data
            verticalBPMLocationsInPhaseAdvance = pbarBeamlinesBPMConstants.getVerticalDetectorLocationsPhaseAdvance();
            verticalPositionsXYSeriesArray = new XYSeries[requestedBeamPasses+1];

            verticalBPMPositionXYDataCollection = new XYSeriesCollection();
            StandardXYItemRenderer verticalPhaseRenderer =  new StandardXYItemRenderer(StandardXYItemRenderer.LINES);

            verticalPositionsXYPlot = new XYPlot(verticalBPMPositionXYDataCollection, xAxis, yAxis, verticalPhaseRenderer);
            verticalPositionsXYPlot.getRenderer().setSeriesPaint(0, Color.blue);

            verticalOverlaidXYPlot.add(verticalPositionsXYPlot);
            // Here the combined plot is stored directly. The meters branch reaches the same object
            // through getRootPlot().
            activeVerticalXYPlot = verticalOverlaidXYPlot;

            ValueAxis axis2 = verticalOverlaidXYPlot.getDomainAxis();
            if (BEAMLINE == 0) axis2.setRange(0.2, 4.4);
            if (BEAMLINE == 1) axis2.setRange(0.2, 3.5);
            if (BEAMLINE == 2) axis2.setRange(0.15, 5.25);
            if (BEAMLINE == 3) axis2.setRange(0.365, 0.405);

            verticalBPMPositionPhaseAdvance = new JFreeChart(plotTitle1, JFreeChart.DEFAULT_TITLE_FONT, verticalOverlaidXYPlot, true);
            verticalBPMPositionPhaseAdvance.setBackgroundPaint(background);

            verticalPositionsChartPanel = new ChartPanel(verticalBPMPositionPhaseAdvance, 800, 300, 800, 300, 800, 300, true, true, true, true, true, true);

            String[] legendNames2 = {"Beam Positions", "Current Beam Position"};
            verticalBPMPositionPhaseAdvance.removeLegend();
            verticalBPMPositionPhaseAdvance.clearSubtitles();

			// Same two fixed legend entries as the other charts, so every chart reads blue for all
			// positions and cyan for the current one.
			LegendItemCollection collection = new LegendItemCollection();
			LegendItem beamPositionsItem = new LegendItem(legendNames2[0], legendNames2[0], legendNames2[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.blue, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
			collection.add(beamPositionsItem);
			LegendItem currentPositionItem = new LegendItem(legendNames2[1], legendNames2[1], legendNames2[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.cyan, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE, false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
			collection.add(currentPositionItem);

			verticalOverlaidXYPlot.setFixedLegendItems(collection);

			LegendTitle lt = new LegendTitle(verticalOverlaidXYPlot);
			lt.setPosition(RectangleEdge.BOTTOM);
			lt.setFrame(new LineBorder());

			verticalBPMPositionPhaseAdvance.addLegend(lt);
        }
    }

	//-------------------------------------
	// Set the selected components visible
	//-------------------------------------
	//
    xyTypePlotFrame = new JSimpleControlsFrame();
	// Incremented before use, so the first window is stored under key 1. plotWindowReferences must
	// already exist when this runs.
	bpmPlotDataWindowCount++;
	// The frame is kept in the map so later code can find it by its number. Each call makes a new
	// frame and never reuses one.
	Integer newWindow = new Integer(bpmPlotDataWindowCount);
	plotWindowReferences.put(newWindow, xyTypePlotFrame);

    // Both planes: the horizontal chart sits above the vertical one in a two-row grid. Both panels
    // must have been built in this call or an earlier one.
    if (plane == 16)
    {
       	xyTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Beamline Beam Positions");

        GridLayout layout3 = new GridLayout(2,1);
        xyTypePlotFrame.getContentPane().setLayout(layout3);
        xyTypePlotFrame.setSize(850, 700);

        xyTypePlotFrame.getContentPane().add(horizontalPositionsChartPanel);
        xyTypePlotFrame.getContentPane().add(verticalPositionsChartPanel);
		}

    // One plane: the chart is on top, with a scrolling text listing of the same plane below it.
    if (plane == 17)
    {
		xyTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Horizontal Beam Positions");

		GridLayout layout3 = new GridLayout(2,1);
        xyTypePlotFrame.getContentPane().setLayout(layout3);
        xyTypePlotFrame.setSize(850, 700);

        xyTypePlotFrame.getContentPane().add(horizontalPositionsChartPanel);

        horizontalTextPanel = new JPanel();
		// Built for the plane being shown.
		horizontalBpmDataText = prepareGraphTextDataDisplay(plane, 1, false);
        horizontalTextScrollPane = new JScrollPane(horizontalBpmDataText);

        horizontalTextPanel.setLayout(new GridLayout(1, 1));
        horizontalTextPanel.add(horizontalTextScrollPane);
        horizontalTextPanel.setBackground(Color.white);

        xyTypePlotFrame.getContentPane().add(horizontalTextPanel);
   		}

    if (plane == 18)
    {
		xyTypePlotFrame.setTitle(pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE) + " Vertical Beam Positions");

		GridLayout layout3 = new GridLayout(2,1);
        xyTypePlotFrame.getContentPane().setLayout(layout3);
        xyTypePlotFrame.setSize(850, 700);

        xyTypePlotFrame.getContentPane().add(verticalPositionsChartPanel);

        verticalTextPanel = new JPanel();
		verticalBpmDataText = prepareGraphTextDataDisplay(plane, 1, false);
        verticalTextScrollPane = new JScrollPane(verticalBpmDataText);

        verticalTextPanel.setLayout(new GridLayout(1, 1));
        verticalTextPanel.add(verticalTextScrollPane);
        verticalTextPanel.setBackground(Color.white);

        xyTypePlotFrame.getContentPane().add(verticalTextPanel);
		}

	// A null reference centres the frame on the screen. Visibility is set last, so the frame
	// appears with its layout and panels already in place.
	xyTypePlotFrame.setLocationRelativeTo(null);
	xyTypePlotFrame.setVisible(true);

	}

    
    /**
     * 
     * This handy routine gets and stores the average measured intensities of all the BPM devices.
     * 
     **/
    private void calculateAverageBPMIntensities()
    {
        
        displaySomeStatus( "Time: " + timeStamper() + " calculateAverageBPMIntensities()" );
        publishMessage( "Time: " + timeStamper() + " calculateAverageBPMIntensities()" );                   

        if( classBugs )
            System.out.println( "\r\n\r\nTime: " + timeStamper() + " calculateAverageBPMIntensities()" );       

        // Declared outside the device loop, so it must go back to 0 after each device. Otherwise
        // each device's sum would carry into the next.
        double average = 0.0;
        
        /**
         * Start by working away horizontally with the doubleDimensionArray[beam pass number][device]
         **/
        for( int device = 0; device < this.ALL_BPM_DETECTORS; device++ )
        {
            // With beamPassNumber at 0, nothing is summed and the average below is 0.0 / 0, which
            // gives NaN rather than an exception.
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                average += allIntensityValues[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "allIntensityValues[ " + beamPass + " ][ " + device + " ] = " + this.allIntensityValues[beamPass][device] );              
            }
            
            // One assignment fills both the extra row of the pass table and the flat average
            // array, so the two always hold the same value.
            this.allIntensityValues[ this.beamPassNumber ][ device ] = this.allAverageIntensityValues[ device ] = average / this.beamPassNumber;  
                    
            if( classBugs )
                System.out.println( "allIntensityValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + average / this.beamPassNumber );               
            
            average = 0.0;            
        }
        
    }

 // End calculateAverageBPMIntensities()       
    
    /**
     * 
     * This handy routine gets and stores the average measured positions of all the BPM devices.
     * 
     **/
    private void calculateAverageBPMPositions()
    {
        
        displaySomeStatus( "Time: " + timeStamper() + " calculateAverageBPMPositions()" );
        publishMessage( "Time: " + timeStamper() + " calculateAverageBPMPositions()" );                          

        if( classBugs )
            System.out.println( "Time: " + timeStamper() + " calculateAverageBPMPositions()" );       

        double average = 0.0;
        
        /**
         * Start by working away horizontally with the doubleDimensionArray[beam pass number][device]
         * and placing average values in double[] arrays allAveragePositionValues.
         **/
        for( int device = 0; device < this.ALL_BPM_DETECTORS; device++ )
        {
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                average += this.allPositionValues[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "allPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.allPositionValues[beamPass][device] );              
            }
            
            // The RMS routine reads this row as its mean, so calculateAverageBPMPositions must run
            // before calculateRmsBPMPositions. Otherwise it would use whatever that row held
            // before.
            this.allPositionValues[ this.beamPassNumber ][ device ] = this.allAveragePositionValues[ device ] = average / this.beamPassNumber;  
                    
            if( classBugs )
                System.out.println( "allPositionValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + average / this.beamPassNumber );               
            
            average = 0.0;            
        }

// Then with only the horizontal devices, placing the results into this.horizontalPositionValues
        average = 0.0;
        // horizontalPositionValues is indexed by horizontal device number, 0 to HORZ_BPM_DETECTORS
        // - 1, not by the column number used in allPositionValues.
        for( int device = 0; device < this.HORZ_BPM_DETECTORS; device++ )
        {
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                average += this.horizontalPositionValues[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "horizontalPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.horizontalPositionValues[beamPass][device] );              
            }
            
            // Only the pass table gets the horizontal average. There is no flat horizontal average
            // array.
            this.horizontalPositionValues[ this.beamPassNumber ][ device ] = average / this.beamPassNumber;  
                    
            if( classBugs )
                System.out.println( "horizontalPositionValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + average / this.beamPassNumber );               
            
            average = 0.0;            
        }
        
// Then with only the vertical devices, placing the results into this.verticalPositionValues
        average = 0.0;
        for( int device = 0; device < this.VERT_BPM_DETECTORS; device++ )
        {
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                average += this.verticalPositionValues[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "verticalPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.verticalPositionValues[beamPass][device] );              
            }
            
            // Same as the horizontal case: the average goes into row beamPassNumber of
            // verticalPositionValues only.
            this.verticalPositionValues[ this.beamPassNumber ][ device ] = average / this.beamPassNumber;  
                    
            if( classBugs )
                System.out.println( "verticalPositionValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + average / this.beamPassNumber );               
            
            average = 0.0;            
        }
        

    }

 // End calculateAverageBPMPositions()   
    
    /**
     * 
     * This handy routine calculates and saves the average values of the saved ACNET devices.
     * 
     **/
    private void calculateAcnetAverageValues()
    {
        
        displaySomeStatus( "Time: " + timeStamper() + " calculateAcnetAverageValues()" );
        publishMessage( "Time: " + timeStamper() + " calculateAcnetAverageValues()" );              

        if( classBugs )
            System.out.println( "\r\n\r\nTime: " + timeStamper() + " calculateAcnetAverageValues()" );       

        double average = 0.0;
        
        /**
         * Start by working away horizontally with the doubleDimensionArray[beam pass number][device]
         **/
        for( int device = 0; device < this.SAVED_ACNET_DEVICES; device++ )
        {
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                // Reads only rows 0 to beamPassNumber - 1 of acnetDevicesData. Unlike the BPM
                // tables, no average row is written back here.
                average += this.acnetDevicesData[beamPass][device];   
                
                if( classBugs )
                    System.out.println( "acnetDevicesData[ " + beamPass + " ][ " + device + " ] = " + this.acnetDevicesData[beamPass][device] );              
            }
            
            this.allAverageAcnetDeviceValues[ device ] = average / this.requestedBeamPasses;  
                    
            if( classBugs )
                System.out.println( "allAverageAcnetDeviceValues[ " + device + " ] = " + this.allAverageAcnetDeviceValues[ device ] );               
            
            // Reset so the next ACNET device starts from an empty sum.
            average = 0.0;            
        }        

        
    }

 // End calculateAcnetAverageValues()  
    
    /**
     * 
     * The implementation of the RMS standardDeviation formula over the values in the
     * doubleDimensionArray[beam pass number][device].
     * 
     * std. Deviation
     * =Sqrt of (sum of (difference between each value and the average value)  SQUARED )  / ( number of values in data set minus 1 )
     * ( ( ( X1 - avg ( x ) )^2...( Xn - avg ( x ) )^2 ) / ( n - 1 ) )
     * 
     **/
    private void calculateRmsBPMPositions()
    {
        
        displaySomeStatus( "Time: " + timeStamper() + " calculateRmsBPMPositions()" );
        publishMessage( "Time: " + timeStamper() + " calculateRmsBPMPositions()" );               

        if( classBugs )
            System.out.println( "Time: " + timeStamper() + " calculateRmsBPMPositions()" );       

        // These running values are shared by all three loops below. Each loop zeroes them at the
        // end of every device.
        double deviationsSummed = 0.0;        
        double standardDeviation = 0.0;
        // Sized to beamPassNumber and reused for every device. Each pass overwrites its slot, and
        // only deviationsSummed carries the result.
        double[] deviations = new double[ this.beamPassNumber ];
        double[] deviationsSquared = new double[ this.beamPassNumber ];
               
        for( int device = 0; device < this.ALL_BPM_DETECTORS; device++ )
        {
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Average of the allPositionValues[ " + this.beamPassNumber + " ][ " + device + " ] = " + this.allPositionValues[ this.beamPassNumber ][ device ] );
            
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " allPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.allPositionValues[beamPass][device] );  
                
                // The mean comes from row beamPassNumber. Worked example with 4 passes of 1, 2, 3,
                // 6: the mean is 3 and the deviations are -2, -1, 0, 3.
                deviations[ beamPass ] = this.allPositionValues[beamPass][device] - this.allPositionValues[ this.beamPassNumber ][ device ];    
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviations[ " + beamPass + " ] = " + deviations[ beamPass ] );                
                
                // Continuing the example, the squares are 4, 1, 0, 9 and they sum to 14.
                deviationsSquared[ beamPass ] = java.lang.Math.pow( deviations[ beamPass ], 2.0 );
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSquared[ " + beamPass + " ] = " + deviationsSquared[ beamPass ] );                
                
                deviationsSummed += deviationsSquared[ beamPass ];  
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSummed = " + deviationsSummed );                 
            }      
            
            // Sample variance, dividing by n - 1. In the example, 14 / 3 is about 4.667. With a
            // single pass, every deviation is 0, so this is 0.0 / 0, which is NaN.
            standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 );  
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) = " +  standardDeviation );  
             
            // Square root of the variance. In the example, the square root of 4.667 is about 2.16.
            // The same value goes into allRmsValues and the local.
            this.allRmsValues[ device ] = standardDeviation = java.lang.Math.sqrt( standardDeviation );    
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Math.sqrt( standardDeviation ) = " +  standardDeviation ); 
             
            deviationsSummed = 0.0;        
            standardDeviation = 0.0;            
        }    

/**
* Let's not forget those horizontal and vertical devices!
**/        
        for( int device = 0; device < this.HORZ_BPM_DETECTORS; device++ )
        {
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Average of the horizontalPositionValues[ this.beamPassNumber ][ " + device + " ] = " + this.horizontalPositionValues[ this.beamPassNumber ][ device ] );
            
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " horizontalPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.horizontalPositionValues[beamPass][device] );  
                
                // Both the pass values and the mean are taken from allPositionValues through the
                // index map. So this needs the average row filled by calculateAverageBPMPositions,
                // and horizontalIndexes filled for every device up to HORZ_BPM_DETECTORS.
                deviations[ beamPass ] = this.allPositionValues[beamPass][ this.horizontalIndexes[ device ] ] - this.allPositionValues[ this.beamPassNumber ][ this.horizontalIndexes[ device ] ];    
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviations[ " + beamPass + " ] = " + deviations[ beamPass ] );                
                
                deviationsSquared[ beamPass ] = java.lang.Math.pow( deviations[ beamPass ], 2.0 );
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSquared[ " + beamPass + " ] = " + deviationsSquared[ beamPass ] );                
                
                deviationsSummed += deviationsSquared[ beamPass ];  
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSummed = " + deviationsSummed );                 
            }      
            
            // Same n - 1 divisor as above, so one pass gives NaN here too.
            standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 );  
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) = " +  standardDeviation ); 
             
            // The result is stored by horizontal device number, so allHorizontalRmsValues needs
            // HORZ_BPM_DETECTORS slots.
            this.allHorizontalRmsValues[ device ] = standardDeviation = java.lang.Math.sqrt( standardDeviation );    
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Math.sqrt( standardDeviation ) = " +  standardDeviation ); 
             
            deviationsSummed = 0.0;        
            standardDeviation = 0.0;            
        }       

// ... and finally we apply the standard deviation formulae to the vertical BPM detectors.
        for( int device = 0; device < this.VERT_BPM_DETECTORS; device++ )
        {
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Average of the verticalPositionValues[ this.beamPassNumber ][ " + device + " ] = " + this.verticalPositionValues[ this.beamPassNumber ][ device ] );
            
            for( int beamPass = 0; beamPass < this.beamPassNumber; beamPass++ )
            {
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " verticalPositionValues[ " + beamPass + " ][ " + device + " ] = " + this.verticalPositionValues[beamPass][device] );  
                
                // Reads allPositionValues through verticalIndexes, including the mean in row
                // beamPassNumber. That row must already hold the averages.
                deviations[ beamPass ] = this.allPositionValues[beamPass][ this.verticalIndexes[ device ] ] - this.allPositionValues[ this.beamPassNumber ][ this.verticalIndexes[ device ] ];    
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviations[ " + beamPass + " ] = " + deviations[ beamPass ] );                
                
                deviationsSquared[ beamPass ] = java.lang.Math.pow( deviations[ beamPass ], 2.0 );
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSquared[ " + beamPass + " ] = " + deviationsSquared[ beamPass ] );                
                
                deviationsSummed += deviationsSquared[ beamPass ];  
                
                if( classBugs )
                    System.out.println( "Time: " + timeStamper() + " deviationsSummed = " + deviationsSummed );                 
            }      
            
            standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 );  
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) = " +  standardDeviation ); 
             
            // The result is stored by vertical device number, so allVerticalRmsValues needs
            // VERT_BPM_DETECTORS slots.
            this.allVerticalRmsValues[ device ] = standardDeviation = java.lang.Math.sqrt( standardDeviation );    
            
            if( classBugs )
                System.out.println( "Time: " + timeStamper() + " Math.sqrt( standardDeviation ) = " +  standardDeviation ); 
             
            deviationsSummed = 0.0;        
            standardDeviation = 0.0;            
        }   
        
    }

    
        /**
         * Computes the spread of the stored passes about their average for every detector and for
         * each plane, then draws it as a band from average minus RMS to average plus RMS on the
         * charts the radio buttons select. Rows 0 to beamPassNumber - 1 of the position arrays
         * must hold one pass each and row beamPassNumber their average, so each of those arrays
         * needs beamPassNumber + 1 rows. allRmsValues, allHorizontalRmsValues,
         * allVerticalRmsValues, horizontalPositionsRMS and verticalPositionsRMS must already be
         * allocated to at least the matching detector count.
         */
        private void calculateAndDisplayRmsBPMPosition()
        {
                // The same status line is shown in the frame and also published as a message.
                displaySomeStatus( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " calculateAndDisplayRmsBPMPosition()" ) ;
                publishMessage( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " calculateAndDisplayRmsBPMPosition()" ) ;

                if( classBugs == true )
                {
                        System.out.println( "\r\n\r\nTime: " + PbarBeamlinesBPMProgram.timeStamper() + " calculateAndDisplayRmsBPMPosition()" ) ;
                }
                
                double                deviationsSummed                = 0 ;
                double                standardDeviation                = 0 ;
                
                // Scratch arrays sized to the pass count and shared by all three loops below. With
                // beamPassNumber of zero they are empty and every inner loop is skipped.
                double[]        deviations                = new double[ this.beamPassNumber ] ;
                double[]        deviationsSquared        = new double[ this.beamPassNumber ] ;
            
                // Sample RMS of each BPM about the average kept in row beamPassNumber
                for( int i = 0 ; i < PbarBeamlinesBPMProgram.ALL_BPM_DETECTORS ; ++i )
                {
                        // The trace prints the average held in row beamPassNumber before the
                        // deviations of detector i.
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Average of the allPositionValues["
                                + " " + this.beamPassNumber + " ][ " + i + " ] = " + this.allPositionValues[ this.beamPassNumber ][ i ] ) ;
                        }

                        for( int j = 0 ; j < this.beamPassNumber ; ++j )
                        {
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " allPositionValues[ " + j + " ][ " + i + " ] = "
                                        + this.allPositionValues[ j ][ i ] ) ;
                                }
                                
                                // Deviation of pass j from this detector's average.
                                deviations[ j ] = this.allPositionValues[ j ][ i ] - this.allPositionValues[ this.beamPassNumber ][ i ] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviations[ " + j + " ] = " + deviations[ j ] ) ;
                                }
                                    
                                // Math.pow with exponent 2 gives the same result as deviations[ j
                                // ] * deviations[ j ].
                                deviationsSquared[ j ] = Math.pow( deviations[ j ] , 2 ) ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSquared[ " + j + " ] = " + deviationsSquared[ j ] ) ;
                                }
                                    
                                deviationsSummed += deviationsSquared[ j ] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSummed = " + deviationsSummed ) ;
                                }
                                
                        }
                            
                        // Dividing by beamPassNumber - 1 gives the sample form, so
                        // standardDeviation holds the variance until the square root below.
                        // Example with three passes reading 1.0, 2.0 and 3.0 and an average of 2.0
                        // in row beamPassNumber: the deviations are -1, 0 and 1, their squares sum
                        // to 2, 2 / 2 gives 1.0, and the square root is an RMS of 1.0. At least
                        // two passes are needed; with beamPassNumber equal to 1 the divisor is
                        // zero and the result is not a finite number.
                        standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " standardDeviation = deviationsSummed /"
                                + " ( this.beamPassNumber - 1 ) = " + standardDeviation ) ;
                        }
                                
                        // The chained assignment stores the square root both in the result array
                        // and in standardDeviation, which is then read only by the trace below.
                        this.allRmsValues[ i ] = standardDeviation = Math.sqrt( standardDeviation ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Math.sqrt( standardDeviation ) = " + standardDeviation ) ;
                        }
                            
                        // Clearing the sum here keeps each detector's RMS independent; without it
                        // the next detector's sum would include every earlier one. The deviations
                        // arrays need no clearing because every entry below beamPassNumber is
                        // rewritten before it is read.
                        deviationsSummed = standardDeviation = 0 ;
                }

                for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                {
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Average of the horizontalPositionValues["
                                + " this.beamPassNumber ][ " + i + " ] = " + this.horizontalPositionValues[ this.beamPassNumber ][ i ] ) ;
                        }

                        for( int j = 0 ; j < this.beamPassNumber ; ++j )
                        {
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " horizontalPositionValues[ " + j + " ][ " + i + " ] = "
                                        + this.horizontalPositionValues[ j ][ i ] ) ;
                                }

                                // The spread is taken from allPositionValues through
                                // horizontalIndexes, but the trace above prints
                                // horizontalPositionValues and the band drawn below is centred on
                                // that array. horizontalPositionValues[ r ][ i ] must equal
                                // allPositionValues[ r ][ horizontalIndexes[ i ] ] for every row r
                                // up to beamPassNumber, or the band will not sit around the values
                                // this RMS was taken from.
                                deviations[ j ] = this.allPositionValues[ j ][ this.horizontalIndexes[ i ]] - this.allPositionValues[ this.beamPassNumber ][ this.horizontalIndexes[ i ]] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviations[ " + j + " ] = " + deviations[ j ] ) ;
                                }
                                    
                                deviationsSquared[ j ] = Math.pow( deviations[ j ] , 2 ) ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSquared[ " + j + " ] = " + deviationsSquared[ j ] ) ;
                                }
                                    
                                deviationsSummed += deviationsSquared[ j ] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSummed = " + deviationsSummed ) ;
                                }
                                
                        }
                            
                        standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " standardDeviation = deviationsSummed /"
                                + " ( this.beamPassNumber - 1 ) = " + standardDeviation ) ;
                        }
                                
                        // Index i here is the position among the horizontal detectors, not the
                        // column in allPositionValues.
                        this.allHorizontalRmsValues[ i ] = standardDeviation = Math.sqrt( standardDeviation ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Math.sqrt( standardDeviation ) = " + standardDeviation ) ;
                        }
                            
                        deviationsSummed = standardDeviation = 0 ;
                }

                for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                {
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Average of the verticalPositionValues["
                                + " this.beamPassNumber ][ " + i + " ] = " + this.verticalPositionValues[ this.beamPassNumber ][ i ] ) ;
                        }

                        for( int j = 0 ; j < this.beamPassNumber ; ++j )
                        {
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " verticalPositionValues[ " + j + " ][ " + i + " ] = "
                                        + this.verticalPositionValues[ j ][ i ] ) ;
                                }

                                // As in the horizontal loop, the spread comes from
                                // allPositionValues through verticalIndexes while the band is
                                // centred on verticalPositionValues. verticalPositionValues[ r ][
                                // i ] must equal allPositionValues[ r ][ verticalIndexes[ i ] ]
                                // for the two to agree.
                                deviations[ j ] = this.allPositionValues[ j ][ this.verticalIndexes[ i ]] - this.allPositionValues[ this.beamPassNumber ][ this.verticalIndexes[ i ]] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviations[ " + j + " ] = " + deviations[ j ] ) ;
                                }
                                    
                                deviationsSquared[ j ] = Math.pow( deviations[ j ] , 2 ) ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSquared[ " + j + " ] = " + deviationsSquared[ j ] ) ;
                                }
                                    
                                deviationsSummed += deviationsSquared[ j ] ;
                                
                                if( classBugs == true )
                                {
                                        System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " deviationsSummed = " + deviationsSummed ) ;
                                }
                                
                        }
                            
                        standardDeviation = deviationsSummed / ( this.beamPassNumber - 1 ) ;
                        
                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " standardDeviation = deviationsSummed /"
                                + " ( this.beamPassNumber - 1 ) = " + standardDeviation ) ;
                        }
                                
                        // Index i here is the position among the vertical detectors, not the
                        // column in allPositionValues.
                        this.allVerticalRmsValues[ i ] = standardDeviation = Math.sqrt( standardDeviation ) ;

                        if( classBugs == true )
                        {
                                System.out.println( "Time: " + PbarBeamlinesBPMProgram.timeStamper() + " Math.sqrt( standardDeviation ) = " + standardDeviation ) ;
                        }
                        
                        deviationsSummed = standardDeviation = 0 ;
                }

                // The RMS values above are always computed, but they are drawn only in the
                // position view. Inside it, the category choice picks between the XY charts below
                // and the category charts further down.
                if( this.position.isSelected()   == true )
                {
                        if( this.positionCategory.isSelected()   != true )
                        {
                                // Runs only for the horizontal plane alone. The both-planes case
                                // is drawn by its own block further down, so these blocks never
                                // both run for the same plane.
                                if( this.viewHoriz.isSelected()   == true && this.viewBothPlanes.isSelected()   != true )
                                {
                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                                        {
                                                // Each detector gets its own series holding two
                                                // points at one x value, which draws a vertical bar
                                                // from average minus RMS to average plus RMS.
                                                // Example with an average of 2.0 and an RMS of 0.5
                                                // at x 12.5: the points are (12.5, 1.5) and (12.5,
                                                // 2.5). XYSeries accepts the repeated x value by
                                                // default. Every one of these series has the same
                                                // empty key.
                                                this.horizontalPositionsRMS[ i ] = new XYSeries( "" ) ;

                                                // The x value is the detector's location in meters
                                                // here or its phase advance below. If neither button
                                                // is selected the series stays empty and no bar is
                                                // drawn for that detector.
                                                if( this.positionMeters.isSelected()   == true )
                                                {
                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInMeters[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ) ;

                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInMeters[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ) ;
                                                }

                                                if( this.positionPhase.isSelected()   == true )
                                                {
                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ) ;

                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ) ;
                                                }

                                                // Appended after whatever series the collection
                                                // already holds, so these series take the following
                                                // indexes and share the plot's renderer.
                                                this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsRMS[ i ] ) ;
                                
                                                int count = 0 ;
                                
                                                count = this.horizontalBPMPositionXYDataCollection.getSeriesCount() ;

                                                // Green with a 2.0 stroke matches the green legend
                                                // entry for Beam Positions RMS built below.
                                                this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( count , java.awt.Color.GREEN ) ;
                                                this.horizontalPositionsXYPlot.getRenderer().setSeriesStroke( count , new BasicStroke( 2.0f )) ;
                                                // FORWARD draws series in index order, so series
                                                // appended later, including these RMS bars, are
                                                // painted over the earlier ones. The call repeats on
                                                // every pass through the loop with the same setting.
                                                this.horizontalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
                                        }
                                
                                        // Hands the collection to the plot once every detector has
                                        // its series.
                                        this.horizontalPositionsXYPlot.setDataset( this.horizontalBPMPositionXYDataCollection ) ;
                
                                        // The returned text area replaces the one held in
                                        // horizontalBpmDataText. The vertical plane passes 18
                                        // where this passes 17.
                                        horizontalBpmDataText = prepareGraphTextDataDisplay( 17 , 1 , true ) ;
                                        
                                        // Blocks the calling thread for 250 ms. An interrupt ends
                                        // the pause early and the exception is dropped, which also
                                        // leaves the thread's interrupt flag cleared.
                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        // The order of these four labels fixes the order of the
                                        // legend entries. Each entry gets its own colour: the
                                        // renderer's default paint, cyan, red and green.
                                        String[]  legendNames = {"Beam Positions","Last Beam Position","Beam Positions Average","Beam Positions RMS"};
                        
                                        //Remove the default legend
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                // removeLegend takes off the chart's legend and
                                                // clearSubtitles then removes every remaining
                                                // subtitle. Any other subtitle on this chart is lost
                                                // as well, and only the legend added below is put
                                                // back.
                                                this.horizontalBPMPositionMeters.removeLegend();
                                                this.horizontalBPMPositionMeters.clearSubtitles();
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionPhaseAdvance.removeLegend();
                                                this.horizontalBPMPositionPhaseAdvance.clearSubtitles();
                                        }

                                        //Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection();
                            
                                        // Each entry shows only a filled shape in its colour; the
                                        // line is switched off and no line shape is given. The
                                        // same four entries are built this way in every branch of
                                        // this method.
                                        LegendItem item_n_0 = new LegendItem(legendNames[0] , legendNames[0] , legendNames[0] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[1] , legendNames[1] , legendNames[1] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[2] , legendNames[2] , legendNames[2] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[3] , legendNames[3] , legendNames[3] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        // With fixed items set, the combined plot reports only
                                        // these four entries. Without them the legend would list
                                        // the plot's own series, which here includes one RMS
                                        // series per detector, all with the same empty key.
                                        this.horizontalOverlaidXYPlot.setFixedLegendItems(collection);
                                                                    
                                        // The legend title takes its items from the combined plot,
                                        // so it shows the fixed set above.
                                        LegendTitle lt = new LegendTitle( this.horizontalOverlaidXYPlot );
                                        lt.setPosition(RectangleEdge.BOTTOM);
                                        lt.setFrame(new LineBorder());
                                    
                                        // The legend is added only to the chart whose x-axis
                                        // choice is selected, the same one it was removed from
                                        // above. If neither meters nor phase is selected, nothing
                                        // is removed and nothing is added.
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionMeters.addLegend(lt);
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionPhaseAdvance.addLegend(lt);
                                        }
                                }

                                if( this.viewVert.isSelected()   == true && this.viewBothPlanes.isSelected()   != true )
                                {
                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                                        {
                                                // Same two-point bar as the horizontal plane, built
                                                // from the vertical average and RMS.
                                                this.verticalPositionsRMS[ i ] = new XYSeries( "" ) ;

                                                if( this.positionMeters.isSelected()   == true )
                                                {
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInMeters[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ) ;

                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInMeters[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ) ;
                                                }

                                                if( this.positionPhase.isSelected()   == true )
                                                {
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ) ;
                                                        
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ) ;
                                                }

                                                // Appended after the series the vertical collection
                                                // already holds.
                                                this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsRMS[ i ] ) ;
                                
                                                int count = 0 ;
                                
                                                count = this.verticalBPMPositionXYDataCollection.getSeriesCount() ;

                                                // Green with a 2.0 stroke, as on the horizontal
                                                // plot, to match the RMS legend entry.
                                                this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( count , java.awt.Color.GREEN ) ;
                                                this.verticalPositionsXYPlot.getRenderer().setSeriesStroke( count , new BasicStroke( 2.0f )) ;
                                                this.verticalPositionsXYPlot.setSeriesRenderingOrder( SeriesRenderingOrder.FORWARD ) ;
                                        }
                                
                                        // Hands the vertical collection to its plot once every
                                        // detector has its series.
                                        this.verticalPositionsXYPlot.setDataset( this.verticalBPMPositionXYDataCollection ) ;
                
                                        // The returned text area replaces the one held in
                                        // verticalBpmDataText.
                                        verticalBpmDataText = prepareGraphTextDataDisplay( 18 , 1 , true ) ;
                                        
                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        String[]  legendNames = {"Beam Positions","Last Beam Position","Beam Positions Average","Beam Positions RMS"};
                        
                                        //Remove the default legend
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                // Clears every subtitle on the vertical chart, not
                                                // only its legend.
                                                this.verticalBPMPositionMeters.removeLegend();
                                                this.verticalBPMPositionMeters.clearSubtitles();
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionPhaseAdvance.removeLegend();
                                                this.verticalBPMPositionPhaseAdvance.clearSubtitles();
                                        }

                                        //Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection();
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[0] , legendNames[0] , legendNames[0] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[1] , legendNames[1] , legendNames[1] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[2] , legendNames[2] , legendNames[2] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[3] , legendNames[3] , legendNames[3] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        // Fixed items keep the vertical legend to the same four
                                        // entries.
                                        this.verticalOverlaidXYPlot.setFixedLegendItems(collection);
                                                                    
                                        LegendTitle lt = new LegendTitle( this.verticalOverlaidXYPlot );
                                        lt.setPosition(RectangleEdge.BOTTOM);
                                        lt.setFrame(new LineBorder());
                                    
                                        // As for the horizontal chart, the legend goes only to the
                                        // chart whose x-axis choice is selected.
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionMeters.addLegend(lt);
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionPhaseAdvance.addLegend(lt);
                                        }
                                }

                                // Both planes in the XY view: the horizontal and then the vertical
                                // series, dataset and legend are built in turn, each on its own
                                // plot and chart.
                                if( this.viewBothPlanes.isSelected()   == true )
                                {
                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                                        {
                                                this.horizontalPositionsRMS[ i ] = new XYSeries( "" ) ;

                                                if( this.positionMeters.isSelected()   == true )
                                                {
                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInMeters[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ) ;

                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInMeters[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ) ;
                                                }

                                                if( this.positionPhase.isSelected()   == true )
                                                {
                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ) ;

                                                        this.horizontalPositionsRMS[ i ].add(
                                                                this.horizontalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ) ;
                                                }

                                                this.horizontalBPMPositionXYDataCollection.addSeries( this.horizontalPositionsRMS[ i ] ) ;
                                
                                                int count = 0 ;
                                
                                                count = this.horizontalBPMPositionXYDataCollection.getSeriesCount() ;

                                                this.horizontalPositionsXYPlot.getRenderer().setSeriesPaint( count , java.awt.Color.GREEN ) ;
                                                this.horizontalPositionsXYPlot.getRenderer().setSeriesStroke( count , new BasicStroke( 2.0f )) ;
                                                this.horizontalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
                                        }
                                
                                        this.horizontalPositionsXYPlot.setDataset( this.horizontalBPMPositionXYDataCollection ) ;
                
                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;
                
                                        String[]  legendNames = {"Beam Positions","Last Beam Position","Beam Positions Average","Beam Positions RMS"};
                
                                        //Remove the default legend
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionMeters.removeLegend();
                                                this.horizontalBPMPositionMeters.clearSubtitles();
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionPhaseAdvance.removeLegend();
                                                this.horizontalBPMPositionPhaseAdvance.clearSubtitles();
                                        }

                                        //Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection();
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[0] , legendNames[0] , legendNames[0] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[1] , legendNames[1] , legendNames[1] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                                LegendItem item_n_2 = new LegendItem(legendNames[2] , legendNames[2] , legendNames[2] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[3] , legendNames[3] , legendNames[3] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        this.horizontalOverlaidXYPlot.setFixedLegendItems(collection);
                                                                    
                                        LegendTitle lt = new LegendTitle( this.horizontalOverlaidXYPlot );
                                        lt.setPosition(RectangleEdge.BOTTOM);
                                        lt.setFrame(new LineBorder());
                                    
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionMeters.addLegend(lt);
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.horizontalBPMPositionPhaseAdvance.addLegend(lt);
                                        }

                                        // The vertical series are built only after the horizontal
                                        // legend is in place; the two planes use separate
                                        // collections, plots and charts.
                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                                        {
                                                this.verticalPositionsRMS[ i ] = new XYSeries( "" ) ;

                                                if( this.positionMeters.isSelected()   == true )
                                                {
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInMeters[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ) ;

                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInMeters[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ) ;
                                                }

                                                if( this.positionPhase.isSelected()   == true )
                                                {
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ) ;
                                                        
                                                        this.verticalPositionsRMS[ i ].add(
                                                                this.verticalBPMLocationsInPhaseAdvance[ i ] ,
                                                                this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ) ;
                                                }

                                                this.verticalBPMPositionXYDataCollection.addSeries( this.verticalPositionsRMS[ i ] ) ;
                                
                                                int count = 0 ;
                                
                                                count = this.verticalBPMPositionXYDataCollection.getSeriesCount() ;

                                                this.verticalPositionsXYPlot.getRenderer().setSeriesPaint( count , java.awt.Color.GREEN ) ;
                                                this.verticalPositionsXYPlot.getRenderer().setSeriesStroke( count , new BasicStroke( 2.0f )) ;
                                                this.verticalPositionsXYPlot.setSeriesRenderingOrder( SeriesRenderingOrder.FORWARD ) ;
                                        }
                                
                                        this.verticalPositionsXYPlot.setDataset( this.verticalBPMPositionXYDataCollection ) ;
                                        
                                        // In the both-planes XY view only the vertical text area
                                        // is prepared here.
                                        verticalBpmDataText = prepareGraphTextDataDisplay( 18 , 1 , true ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        //Remove the default legend
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionMeters.removeLegend();
                                                this.verticalBPMPositionMeters.clearSubtitles();
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionPhaseAdvance.removeLegend();
                                                this.verticalBPMPositionPhaseAdvance.clearSubtitles();
                                        }

                                        //Add custom legend
                                        collection = new LegendItemCollection();
                            
                                        item_n_0 = new LegendItem(legendNames[0] , legendNames[0] , legendNames[0] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        item_n_1 = new LegendItem(legendNames[1] , legendNames[1] , legendNames[1] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        item_n_2 = new LegendItem(legendNames[2] , legendNames[2] , legendNames[2] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        item_n_3 = new LegendItem(legendNames[3] , legendNames[3] , legendNames[3] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        this.verticalOverlaidXYPlot.setFixedLegendItems(collection);
                                                                    
                                        lt = new LegendTitle( this.verticalOverlaidXYPlot );
                                        lt.setPosition(RectangleEdge.BOTTOM);
                                        lt.setFrame(new LineBorder());
                                    
                                        if( this.positionMeters.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionMeters.addLegend(lt);
                                        }
                                        if( this.positionPhase.isSelected()   == true )
                                        {
                                                this.verticalBPMPositionPhaseAdvance.addLegend(lt);
                                        }
                                }
                        }
                        // Category view: the bands become value pairs in the statistical category
                        // datasets instead of XY series. The position check repeats the enclosing
                        // one.
                        if( this.position.isSelected()   == true &&  this.positionCategory.isSelected()   == true )
                        {
                                if( this.viewHoriz.isSelected()   == true && this.viewBothPlanes.isSelected()   != true )
                                {
                                        // Row 0 holds average minus RMS and row 1 average plus RMS
                                        // for each horizontal detector. Example: an average of 2.0
                                        // and an RMS of 0.5 give 1.5 in row 0 and 2.5 in row 1.
                                        // The array is reallocated on every call.
                                        this.horizontalCategoryRmsData = new double[ 2 ][ PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ] ;

                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                                        {
                                                this.horizontalCategoryRmsData[ 0 ][ i ] = this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ;
                                                this.horizontalCategoryRmsData[ 1 ][ i ] = this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ;
                                        }

                                        // The array allocated here is replaced at once by the one
                                        // returned on the next line. That array must hold at least
                                        // HORZ_BPM_DETECTORS names, in the same order as the
                                        // columns of horizontalPositionValues, because categories[
                                        // i ] labels the values of detector i.
                                        String[]        categories        = new String[ PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ] ;
                                        categories                                 = PbarBeamlinesBPMProgram.pbarBeamlinesBPMNames.getHorizontalBPMs() ;

                                        for ( int i = 0; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS; ++i )
                                        {
                                            // The standard deviation is passed as 0.0 because only
                                            // the mean carries the band end. Values are stored
                                            // under the row keys "-RMS" and "+RMS" with the
                                            // detector name as the column key. Adding again under
                                            // the same pair of keys replaces the earlier value, so
                                            // later calls update the bars instead of adding rows.
                                            // Two detectors with the same name would share one
                                            // column.
                                            horizontalDataSetRMS.add(this.horizontalCategoryRmsData[ 0 ][ i ] , 0.0 , "-RMS" , categories[i]);
                                            horizontalDataSetRMS.add(this.horizontalCategoryRmsData[ 1 ][ i ] , 0.0 , "+RMS" , categories[i]);
                                         }

                                        MyMinMaxCategoryRenderer        rmsRenderer        = new MyMinMaxCategoryRenderer() ;
                                        // Index 1 leaves the dataset at index 0 of this plot
                                        // untouched. This dataset and a new renderer replace
                                        // whatever index 1 held before.
                                        this.positionValuesHorizontal.setDataset( 1 , horizontalDataSetRMS ) ;
                                        this.positionValuesHorizontal.setRenderer( 1 , rmsRenderer ) ;
                                        // FORWARD renders datasets in index order, so the RMS
                                        // values at index 1 are drawn over the dataset at index 0.
                                        this.positionValuesHorizontal.setDatasetRenderingOrder( DatasetRenderingOrder.FORWARD ) ;

                                        horizontalBpmDataText = prepareGraphTextDataDisplay( 17 , 1 , true ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;
                
                                        String[] legendNames = { "Beam Positions" , "Last Beam Position" , "Beam Positions Average" , "Beam Positions RMS" } ;
                        
                                        //        Remove the default legend
                                        this.horizontalBPMPositionsCategories.removeLegend() ;
                                        // Everything on the chart's subtitle list goes, not only
                                        // the legend, before the custom legend is added back.
                                        this.horizontalBPMPositionsCategories.clearSubtitles() ;
                                        
                                        //        Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection() ;
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[ 0 ] , legendNames[ 0 ] , legendNames[ 0 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_0 ) ;
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[ 1 ] , legendNames[ 1 ] , legendNames[ 1 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_1 ) ;
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[ 2 ] , legendNames[ 2 ] , legendNames[ 2 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[ 3 ] , legendNames[ 3 ] , legendNames[ 3 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_3 ) ;
                
                                        // Fixed items keep the legend to these four entries rather
                                        // than the "-RMS" and "+RMS" rows and the other series of
                                        // the combined plot.
                                        this.overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems( collection ) ;
                                                                    
                                        LegendTitle lt = new LegendTitle( this.overlaidVerticalCategoryPlotHorizontal ) ;
                                        lt.setPosition( RectangleEdge.BOTTOM ) ;
                                        lt.setFrame( new LineBorder()) ;

                                        this.horizontalBPMPositionsCategories.addLegend( lt ) ;
                                }

                                if( this.viewVert.isSelected()   == true && this.viewBothPlanes.isSelected()   != true )
                                {
                                        // Same two-row layout as the horizontal array: average
                                        // minus RMS in row 0, average plus RMS in row 1.
                                        this.verticalCategoryRmsData = new double[ 2 ][ PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ] ;

                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                                        {
                                        this.verticalCategoryRmsData[ 0 ][ i ] = this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ;
                                        this.verticalCategoryRmsData[ 1 ][ i ] = this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ;
                                        }

                                        // The vertical names must hold at least VERT_BPM_DETECTORS
                                        // entries, in the same order as the columns of
                                        // verticalPositionValues.
                                        String[]        categories        = new String[ PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ] ;
                                        categories                                 = PbarBeamlinesBPMProgram.pbarBeamlinesBPMNames.getVerticalBPMs() ;

                                        for ( int i = 0; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS; ++i )
                                        {
                                            // The same row keys as the horizontal dataset; a
                                            // repeated name and key pair replaces the earlier
                                            // value.
                                            this.verticalDataSetRMS.add(this.verticalCategoryRmsData[ 0 ][ i ] , 0.0 , "-RMS" , categories[i]);
                                            this.verticalDataSetRMS.add(this.verticalCategoryRmsData[ 1 ][ i ] , 0.0 , "+RMS" , categories[i]);
                                         }

                                        MyMinMaxCategoryRenderer        rmsRenderer        = new MyMinMaxCategoryRenderer() ;
                                        // Index 1 of the vertical plot, drawn over index 0 because
                                        // of the FORWARD order set below.
                                        this.positionValuesVertical.setDataset( 1 , this.verticalDataSetRMS ) ;
                                        this.positionValuesVertical.setRenderer( 1 , rmsRenderer ) ;
                                        this.positionValuesVertical.setDatasetRenderingOrder( DatasetRenderingOrder.FORWARD ) ;

                                        verticalBpmDataText = prepareGraphTextDataDisplay( 18 , 1 , true ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;
                
                                        String[] legendNames = { "Beam Positions" , "Last Beam Position" , "Beam Positions Average" , "Beam Positions RMS" } ;
                        
                                        //        Remove the default legend
                                        this.verticalBPMPositionsCategories.removeLegend() ;
                                        // Clears every subtitle on the vertical category chart
                                        // before the custom legend is added back.
                                        this.verticalBPMPositionsCategories.clearSubtitles() ;
                                        
                                        //        Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection() ;
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[ 0 ] , legendNames[ 0 ] , legendNames[ 0 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_0 ) ;
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[ 1 ] , legendNames[ 1 ] , legendNames[ 1 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_1 ) ;
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[ 2 ] , legendNames[ 2 ] , legendNames[ 2 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[ 3 ] , legendNames[ 3 ] , legendNames[ 3 ] ,
                                                "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                                true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                                false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT) ;
                                        collection.add( item_n_3 ) ;
                
                                        // Fixed items keep the vertical category legend to the
                                        // same four entries.
                                        this.overlaidVerticalCategoryPlotVertical.setFixedLegendItems( collection ) ;
                                                                    
                                        LegendTitle lt = new LegendTitle( this.overlaidVerticalCategoryPlotVertical ) ;
                                        lt.setPosition( RectangleEdge.BOTTOM ) ;
                                        lt.setFrame( new LineBorder()) ;

                                        this.verticalBPMPositionsCategories.addLegend( lt ) ;
                                }

                                // Both planes in the category view: the horizontal and then the
                                // vertical datasets, renderers and legends are built in turn, each
                                // on its own plot and chart.
                                if( this.viewBothPlanes.isSelected()   == true )
                                {
                                        this.horizontalCategoryRmsData = new double[ 2 ][ PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ] ;

                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ; ++i )
                                        {
                                                this.horizontalCategoryRmsData[ 0 ][ i ] = this.horizontalPositionValues[ this.beamPassNumber ][ i ] - this.allHorizontalRmsValues[ i ] ;
                                                this.horizontalCategoryRmsData[ 1 ][ i ] = this.horizontalPositionValues[ this.beamPassNumber ][ i ] + this.allHorizontalRmsValues[ i ] ;
                                        }

                                        String[]        categories        = new String[ PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS ] ;
                                        categories                                 = PbarBeamlinesBPMProgram.pbarBeamlinesBPMNames.getHorizontalBPMs() ;

                                        for ( int i = 0; i < PbarBeamlinesBPMProgram.HORZ_BPM_DETECTORS; ++i )
                                        {
                                            this.horizontalDataSetRMS.add(this.horizontalCategoryRmsData[ 0 ][ i ] , 0.0 , "-RMS" , categories[i]);
                                            this.horizontalDataSetRMS.add(this.horizontalCategoryRmsData[ 1 ][ i ] , 0.0 , "+RMS" , categories[i]);
                                        }

                                        // Each plane gets its own renderer object rather than one
                                        // shared between the two plots.
                                        MyMinMaxCategoryRenderer        rmsRenderer1        = new MyMinMaxCategoryRenderer() ;
                                        this.positionValuesHorizontal.setDataset( 1 , this.horizontalDataSetRMS ) ;
                                        this.positionValuesHorizontal.setRenderer( 1 , rmsRenderer1 ) ;
                                        this.positionValuesHorizontal.setDatasetRenderingOrder( DatasetRenderingOrder.FORWARD ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        String[]  legendNames = { "Beam Positions" , "Last Beam Position" , "Beam Positions Average" , "Beam Positions RMS" } ;
                        
                                        //        Remove the default legend
                                        this.horizontalBPMPositionsCategories.removeLegend();
                                        this.horizontalBPMPositionsCategories.clearSubtitles();

                                        //        Add custom legend
                                        LegendItemCollection collection = new LegendItemCollection();
                            
                                        LegendItem item_n_0 = new LegendItem(legendNames[ 0 ] , legendNames[ 0 ] , legendNames[ 0 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        LegendItem item_n_1 = new LegendItem(legendNames[ 1 ] , legendNames[ 1 ] , legendNames[ 1 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        LegendItem item_n_2 = new LegendItem(legendNames[ 2 ] , legendNames[ 2 ] , legendNames[ 2 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        LegendItem item_n_3 = new LegendItem(legendNames[ 3 ] , legendNames[ 3 ] , legendNames[ 3 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        this.overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems( collection ) ;
                                                                    
                                        LegendTitle lt = new LegendTitle( this.overlaidVerticalCategoryPlotHorizontal ) ;
                                        lt.setPosition( RectangleEdge.BOTTOM ) ;
                                        lt.setFrame( new LineBorder()) ;

                                        this.horizontalBPMPositionsCategories.addLegend( lt ) ;

                                        // The vertical plane of the both-planes category view,
                                        // built the same way as its single-plane block.
                                        this.verticalCategoryRmsData = new double[ 2 ][ PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ] ;

                                        for( int i = 0 ; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ; ++i )
                                        {
                                        this.verticalCategoryRmsData[ 0 ][ i ] = this.verticalPositionValues[ this.beamPassNumber ][ i ] - this.allVerticalRmsValues[ i ] ;
                                        this.verticalCategoryRmsData[ 1 ][ i ] = this.verticalPositionValues[ this.beamPassNumber ][ i ] + this.allVerticalRmsValues[ i ] ;
                                        }

                                        // The vertical names returned here must hold at least
                                        // VERT_BPM_DETECTORS entries, in the same order as the
                                        // columns of verticalPositionValues.
                                        String[]        categories2        = new String[ PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS ] ;
                                        categories2                                 = PbarBeamlinesBPMProgram.pbarBeamlinesBPMNames.getVerticalBPMs() ;

                                        for ( int i = 0; i < PbarBeamlinesBPMProgram.VERT_BPM_DETECTORS; ++i )
                                        {
                                            this.verticalDataSetRMS.add(this.verticalCategoryRmsData[ 0 ][ i ] , 0.0 , "-RMS" , categories2[i]);
                                            this.verticalDataSetRMS.add(this.verticalCategoryRmsData[ 1 ][ i ] , 0.0 , "+RMS" , categories2[i]);
                                         }

                                        MyMinMaxCategoryRenderer        rmsRenderer2        = new MyMinMaxCategoryRenderer() ;
                                        // The RMS dataset and a new renderer replace whatever
                                        // index 1 of the vertical plot held before.
                                        this.positionValuesVertical.setDataset( 1 , this.verticalDataSetRMS ) ;
                                        this.positionValuesVertical.setRenderer( 1 , rmsRenderer2 ) ;
                                        this.positionValuesVertical.setDatasetRenderingOrder( DatasetRenderingOrder.FORWARD ) ;

                                        try { Thread.sleep( 250 ) ; } catch( Exception e ) {} ;

                                        String[]  legendNames2 = { "Beam Positions" , "Last Beam Position" , "Beam Positions Average" , "Beam Positions RMS" } ;
                        
                                        //        Remove the default legend
                                        this.verticalBPMPositionsCategories.removeLegend();
                                        // Clears every subtitle on the vertical category chart,
                                        // not only its legend.
                                        this.verticalBPMPositionsCategories.clearSubtitles();

                                        //        Add custom legend
                                        collection = new LegendItemCollection();
                            
                                        item_n_0 = new LegendItem(legendNames2[ 0 ] , legendNames2[ 0 ] , legendNames2[ 0 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , XYLineAndShapeRenderer.DEFAULT_PAINT ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_0);
                            
                                        item_n_1 = new LegendItem(legendNames2[ 1 ] , legendNames2[ 1 ] , legendNames2[ 1 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.CYAN ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_1);
            
                                        item_n_2 = new LegendItem(legendNames2[ 2 ] , legendNames2[ 2 ] , legendNames2[ 2 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.RED ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_2);
            
                                        item_n_3 = new LegendItem(legendNames2[ 3 ] , legendNames2[ 3 ] , legendNames2[ 3 ] ,
                                            "" , true , XYLineAndShapeRenderer.DEFAULT_SHAPE , true , java.awt.Color.GREEN ,
                                            true , XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT , XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE ,
                                            false , null , XYLineAndShapeRenderer.DEFAULT_STROKE , XYLineAndShapeRenderer.DEFAULT_PAINT);
                                        collection.add(item_n_3);
                
                                        // The collection variable now holds a new set, so the
                                        // horizontal plot keeps the one it was given above.
                                        this.overlaidVerticalCategoryPlotVertical.setFixedLegendItems( collection ) ;
                                                                    
                                        lt = new LegendTitle( this.overlaidVerticalCategoryPlotVertical ) ;
                                        lt.setPosition( RectangleEdge.BOTTOM ) ;
                                        lt.setFrame( new LineBorder()) ;

                                        this.verticalBPMPositionsCategories.addLegend( lt ) ;
                                }
                        }
                }
          }

	
	

	

	

	

	








	
	// Overlays the recalled RMS band (average -/+ RMS) on the beam position plots of the selected planes
	private void displayRmsBPMPosition(){
		
		// The same status line goes to the frame status area, the published messages and standard
		// output.
		displaySomeStatus("Time: " + timeStamper() + " displayRmsBPMPosition()");
		publishMessage("Time: " + timeStamper() + " displayRmsBPMPosition()");
		System.out.println("Time: " + timeStamper() + " displayRmsBPMPosition()");
		
		// The two outer branches differ only in positionCategory, so at most one of them runs.
		// When position is not selected, the method only logs.
		if(position.isSelected() && !positionCategory.isSelected()){
			
			// The single-plane branches require viewBothPlanes to be off, so the both-planes
			// branch is the only one that draws both planes in one call.
			if(viewHoriz.isSelected() && !viewBothPlanes.isSelected()){
			
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
    			
					// horizontalIndexes maps plane-local detector i to its slot in the all-plane
					// arrays, so both RMS arrays must be at least as long as the largest index it
					// holds. Copying the recalled value into allRmsValues means later readers of
					// allRmsValues see the recalled RMS.
					allRmsValues[horizontalIndexes[i]] = recalledRecord1RmsValues[horizontalIndexes[i]];
					horizontalPositionsRMS[i] = new XYSeries("");
					
					if(positionMeters.isSelected()){
						// Each RMS series is a vertical segment: two points at the same x, from
						// the average minus the RMS to the average plus the RMS. With an average
						// of 1.5 and an RMS of 0.2, the segment runs from 1.3 to 1.7.
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInMeters[i], horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]]);
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInMeters[i], horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]]);
					}
					
					// When neither x-axis button is selected, the series is still added, with no
					// points.
					if(positionPhase.isSelected()){
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInPhaseAdvance[i], horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]]);
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInPhaseAdvance[i], horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]]);
					}
					
		  			// Series are only appended here, never removed, so every call adds
		  			// HORZ_BPM_DETECTORS more segments to the collection.
		  			horizontalBPMPositionXYDataCollection.addSeries(horizontalPositionsRMS[i]);
		  			int count = horizontalBPMPositionXYDataCollection.getSeriesCount();
		  			horizontalPositionsXYPlot.getRenderer().setSeriesPaint(count, Color.GREEN);
		  			horizontalPositionsXYPlot.getRenderer().setSeriesStroke(count, new BasicStroke(2.0f));
		  			// FORWARD draws series in index order, so the appended RMS segments are drawn
		  			// over the series that precede them.
		  			horizontalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
				}
    		
				horizontalPositionsXYPlot.setDataset(horizontalBPMPositionXYDataCollection);
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				try{
					// Blocks the calling thread for 250 ms. An interruption is caught and ignored,
					// and the method carries on.
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
	
				// The old legend and subtitles are cleared before addLegend below, so the chart
				// carries only the legend built in this call.
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.removeLegend();
					horizontalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.removeLegend();
					horizontalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				// Fixed legend items replace the automatic legend, which would otherwise list one
				// unnamed entry per RMS segment. Red stands for the averages and green for the RMS
				// band.
				LegendItemCollection collection = new LegendItemCollection();
				
				LegendItem item = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				item = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				horizontalOverlaidXYPlot.setFixedLegendItems(collection);
				// The legend is built from the combined plot because that is where the fixed items
				// were set. The same LegendTitle is added to each selected chart.
				LegendTitle lt = new LegendTitle(horizontalOverlaidXYPlot);
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.addLegend(lt);
				}
	
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.addLegend(lt);
				}
			}
			
			if(viewVert.isSelected() && !viewBothPlanes.isSelected()){
			
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
  			
					allRmsValues[verticalIndexes[i]] = recalledRecord1RmsValues[verticalIndexes[i]];
					verticalPositionsRMS[i] = new XYSeries("");
					
					if(positionMeters.isSelected()){
						verticalPositionsRMS[i].add(verticalBPMLocationsInMeters[i], verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]]);
						verticalPositionsRMS[i].add(verticalBPMLocationsInMeters[i], verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]]);
					}
				
					if(positionPhase.isSelected()){
						verticalPositionsRMS[i].add(verticalBPMLocationsInPhaseAdvance[i], verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]]);
						verticalPositionsRMS[i].add(verticalBPMLocationsInPhaseAdvance[i], verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]]);
					}
					verticalBPMPositionXYDataCollection.addSeries(verticalPositionsRMS[i]);
					
					int count = verticalBPMPositionXYDataCollection.getSeriesCount();
					verticalPositionsXYPlot.getRenderer().setSeriesPaint(count, Color.GREEN);
					verticalPositionsXYPlot.getRenderer().setSeriesStroke(count, new BasicStroke(2.0f));
	
					verticalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
				}
				verticalPositionsXYPlot.setDataset(verticalBPMPositionXYDataCollection);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
	
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.removeLegend();
					verticalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.removeLegend();
					verticalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection collection = new LegendItemCollection();
				
				LegendItem item = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				item = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				verticalOverlaidXYPlot.setFixedLegendItems(collection);
				LegendTitle lt = new LegendTitle(verticalOverlaidXYPlot);
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.addLegend(lt);
				}
	
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.addLegend(lt);
				}
	  		}
			
			// Both planes: the horizontal steps and then the vertical steps run in turn, each with
			// its own legend.
			if(viewBothPlanes.isSelected()){
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
	    			
					allRmsValues[horizontalIndexes[i]] = recalledRecord1RmsValues[horizontalIndexes[i]];
					horizontalPositionsRMS[i] = new XYSeries("");
					
					if(positionMeters.isSelected()){
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInMeters[i], horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]]);
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInMeters[i], horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]]);
					}
					
					if(positionPhase.isSelected()){
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInPhaseAdvance[i], horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]]);
						horizontalPositionsRMS[i].add(horizontalBPMLocationsInPhaseAdvance[i], horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]]);
					}
					
		  			horizontalBPMPositionXYDataCollection.addSeries(horizontalPositionsRMS[i]);
		  			int count = horizontalBPMPositionXYDataCollection.getSeriesCount();
		  			horizontalPositionsXYPlot.getRenderer().setSeriesPaint(count, Color.GREEN);
		  			horizontalPositionsXYPlot.getRenderer().setSeriesStroke(count, new BasicStroke(2.0f));
		  			horizontalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
				}
	    		
				horizontalPositionsXYPlot.setDataset(horizontalBPMPositionXYDataCollection);
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] horzLegendNames = {"Beam Positions Average", "Beam Positions RMS"};
	
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.removeLegend();
					horizontalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.removeLegend();
					horizontalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection horzCollection = new LegendItemCollection();
				
				LegendItem horzItem = new LegendItem (horzLegendNames[0], horzLegendNames[0], horzLegendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				horzCollection.add(horzItem);
				
				horzItem = new LegendItem(horzLegendNames[1], horzLegendNames[1], horzLegendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				horzCollection.add(horzItem);
				
				horizontalOverlaidXYPlot.setFixedLegendItems(horzCollection);
				LegendTitle horzLt = new LegendTitle(horizontalOverlaidXYPlot);
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.addLegend(horzLt);
				}
	
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.addLegend(horzLt);
				}
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
		  			
					allRmsValues[verticalIndexes[i]] = recalledRecord1RmsValues[verticalIndexes[i]];
					verticalPositionsRMS[i] = new XYSeries("");
					
					if(positionMeters.isSelected()){
						verticalPositionsRMS[i].add(verticalBPMLocationsInMeters[i], verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]]);
						verticalPositionsRMS[i].add(verticalBPMLocationsInMeters[i], verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]]);
					}
				
					if(positionPhase.isSelected()){
						verticalPositionsRMS[i].add(verticalBPMLocationsInPhaseAdvance[i], verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]]);
						verticalPositionsRMS[i].add(verticalBPMLocationsInPhaseAdvance[i], verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]]);
					}
					verticalBPMPositionXYDataCollection.addSeries(verticalPositionsRMS[i]);
					
					int count = verticalBPMPositionXYDataCollection.getSeriesCount();
					verticalPositionsXYPlot.getRenderer().setSeriesPaint(count, Color.GREEN);
					verticalPositionsXYPlot.getRenderer().setSeriesStroke(count, new BasicStroke(2.0f));
	
					verticalPositionsXYPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);
				}
				verticalPositionsXYPlot.setDataset(verticalBPMPositionXYDataCollection);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] vertLegendNames = {"Beam Positions Average", "Beam Positions RMS"};

				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.removeLegend();
					verticalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.removeLegend();
					verticalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection vertCollection = new LegendItemCollection();
				
				LegendItem vertItem = new LegendItem (vertLegendNames[0], vertLegendNames[0], vertLegendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				vertCollection.add(vertItem);
				
				vertItem = new LegendItem(vertLegendNames[1], vertLegendNames[1], vertLegendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				vertCollection.add(vertItem);
				
				verticalOverlaidXYPlot.setFixedLegendItems(vertCollection);
				LegendTitle vertLt = new LegendTitle(verticalOverlaidXYPlot);
				
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.addLegend(vertLt);
				}
				
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.addLegend(vertLt);
				}
	  		}
		}
		
		if(position.isSelected() && positionCategory.isSelected()){
			
			if(viewHoriz.isSelected() && !viewBothPlanes.isSelected()){
				
				// Row 0 holds the lower bound (average minus RMS) and row 1 the upper bound for
				// each detector. A new array is built on every call.
				horizontalCategoryRmsData = new double[2][HORZ_BPM_DETECTORS];
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
		  			
					allRmsValues[horizontalIndexes[i]] =  recalledRecord1RmsValues[horizontalIndexes[i]];
				
					horizontalCategoryRmsData[0][i] = horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]];
					horizontalCategoryRmsData[1][i] = horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]];
				}
					
				String[] categories = new String[HORZ_BPM_DETECTORS];
				
				// Names are matched to detectors by position i, so the returned array must hold at
				// least HORZ_BPM_DETECTORS names, in the same order as horizontalIndexes.
				categories = pbarBeamlinesBPMNames.getHorizontalBPMs();
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
					// Each detector gets two rows, "-RMS" and "+RMS", in the column named after
					// it, with a standard deviation of 0. Adding the same row and column keys
					// again overwrites the value, so repeated calls keep one pair per detector.
					horizontalDataSetRMS.add(horizontalCategoryRmsData[0][i], 0.0, "-RMS", categories[i]);
					horizontalDataSetRMS.add(horizontalCategoryRmsData[1][i], 0.0, "+RMS", categories[i]);
				}
				
				MyMinMaxCategoryRenderer rmsRenderer;
				
				rmsRenderer = new MyMinMaxCategoryRenderer();
				
				// The RMS band goes into dataset slot 1 with its own renderer; slot 0 is left as
				// it is.
				positionValuesHorizontal.setDataset(1, horizontalDataSetRMS);
				positionValuesHorizontal.setRenderer(1, rmsRenderer);
				// FORWARD renders dataset 0 first, so the RMS markers in slot 1 are drawn on top
				// of it.
				positionValuesHorizontal.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
				
				
				horizontalBpmDataText = prepareGraphTextDataDisplay(17, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
		
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.removeLegend();
					horizontalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.removeLegend();
					horizontalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection collection = new LegendItemCollection();
				
				LegendItem item = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				item = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems(collection);
				
				LegendTitle lt = new LegendTitle(overlaidVerticalCategoryPlotHorizontal);
				// Category charts put the legend at the bottom inside a line border; the XY
				// legends keep the default placement.
				lt.setPosition(RectangleEdge.BOTTOM);
				lt.setFrame(new LineBorder());
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.addLegend(lt);
				}
	
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.addLegend(lt);
				}
			}
			
			if(viewVert.isSelected() && !viewBothPlanes.isSelected()){
				verticalCategoryRmsData = new double[2][VERT_BPM_DETECTORS];
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
		  			
					allRmsValues[verticalIndexes[i]] =  recalledRecord1RmsValues[verticalIndexes[i]];
					
					verticalCategoryRmsData[0][i] = verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]];
					verticalCategoryRmsData[1][i] = verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]];
				}
						
				String[] categories1 = new String[VERT_BPM_DETECTORS];
				
				categories1 = pbarBeamlinesBPMNames.getVerticalBPMs();
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
					verticalDataSetRMS.add(verticalCategoryRmsData[0][i], 0.0, "-RMS", categories1[i]);
					verticalDataSetRMS.add(verticalCategoryRmsData[1][i], 0.0, "+RMS", categories1[i]);
				}
						
				MyMinMaxCategoryRenderer rmsRenderer;
				
				rmsRenderer = new MyMinMaxCategoryRenderer();
				
				positionValuesVertical.setDataset(1,verticalDataSetRMS);
				positionValuesVertical.setRenderer(1, rmsRenderer);
				positionValuesVertical.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
				
				verticalBpmDataText = prepareGraphTextDataDisplay(18, 1, true);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
				
				LegendItemCollection collection = new LegendItemCollection();
				
				LegendItem item = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				item = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				collection.add(item);
				
				overlaidVerticalCategoryPlotVertical.setFixedLegendItems(collection);
				LegendTitle lt = new LegendTitle(overlaidVerticalCategoryPlotVertical);
				lt.setPosition(RectangleEdge.BOTTOM);
				lt.setFrame(new LineBorder());
	
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.addLegend(lt);
				}
	
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.addLegend(lt);
				}
			}
			
			// Both planes in category mode: horizontal first, then vertical, each with its own
			// dataset slot 1, renderer and legend.
			if(viewBothPlanes.isSelected()){
				
				horizontalCategoryRmsData = new double[2][HORZ_BPM_DETECTORS];
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
		  			
					allRmsValues[horizontalIndexes[i]] =  recalledRecord1RmsValues[horizontalIndexes[i]];
				
					horizontalCategoryRmsData[0][i] = horizontalPositionValues[0][i] - recalledRecord1RmsValues[horizontalIndexes[i]];
					horizontalCategoryRmsData[1][i] = horizontalPositionValues[0][i] + recalledRecord1RmsValues[horizontalIndexes[i]];
				}
					
				String[] categories = new String[HORZ_BPM_DETECTORS];
				
				categories = pbarBeamlinesBPMNames.getHorizontalBPMs();
				
				for(int i = 0; i < HORZ_BPM_DETECTORS; i++){
					horizontalDataSetRMS.add(horizontalCategoryRmsData[0][i], 0.0, "-RMS", categories[i]);
					horizontalDataSetRMS.add(horizontalCategoryRmsData[1][i], 0.0, "+RMS", categories[i]);
				}
				
				MyMinMaxCategoryRenderer rmsRenderer;
				
				rmsRenderer = new MyMinMaxCategoryRenderer();
				
				positionValuesHorizontal.setDataset(1, horizontalDataSetRMS);
				positionValuesHorizontal.setRenderer(1, rmsRenderer);
				positionValuesHorizontal.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
		
				String[] legendNames = {"Beam Positions Average", "Beam Positions RMS"};
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.removeLegend();
					horizontalBPMPositionMeters.clearSubtitles();
				}
				
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.removeLegend();
					horizontalBPMPositionPhaseAdvance.clearSubtitles();
				}
				
				LegendItemCollection horzCollection = new LegendItemCollection();
				
				LegendItem horzItem = new LegendItem (legendNames[0], legendNames[0], legendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				horzCollection.add(horzItem);
				
				horzItem = new LegendItem(legendNames[1], legendNames[1], legendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				horzCollection.add(horzItem);
				
				overlaidVerticalCategoryPlotHorizontal.setFixedLegendItems(horzCollection);
				
				LegendTitle horzLt = new LegendTitle(overlaidVerticalCategoryPlotHorizontal);
				horzLt.setPosition(RectangleEdge.BOTTOM);
				horzLt.setFrame(new LineBorder());
				
				if(positionMeters.isSelected()){
					horizontalBPMPositionMeters.addLegend(horzLt);
				}
	
				if(positionPhase.isSelected()){
					horizontalBPMPositionPhaseAdvance.addLegend(horzLt);
				}
				
				verticalCategoryRmsData = new double[2][VERT_BPM_DETECTORS];
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
		  			
					allRmsValues[verticalIndexes[i]] =  recalledRecord1RmsValues[verticalIndexes[i]];
					
					verticalCategoryRmsData[0][i] = verticalPositionValues[0][i] - recalledRecord1RmsValues[verticalIndexes[i]];
					verticalCategoryRmsData[1][i] = verticalPositionValues[0][i] + recalledRecord1RmsValues[verticalIndexes[i]];
				}
						
				String[] vertCategories = new String[VERT_BPM_DETECTORS];
				
				vertCategories = pbarBeamlinesBPMNames.getVerticalBPMs();
				
				for(int i = 0; i < VERT_BPM_DETECTORS; i++){
					verticalDataSetRMS.add(verticalCategoryRmsData[0][i], 0.0, "-RMS", vertCategories[i]);
					verticalDataSetRMS.add(verticalCategoryRmsData[1][i], 0.0, "+RMS", vertCategories[i]);
				}
						
				MyMinMaxCategoryRenderer vertRmsRenderer;
				
				vertRmsRenderer = new MyMinMaxCategoryRenderer();
				
				positionValuesVertical.setDataset(1, verticalDataSetRMS);
				positionValuesVertical.setRenderer(1, vertRmsRenderer);
				positionValuesVertical.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
				
				try{
					Thread.sleep(250);
				}
				catch(Exception e){
				}
				
				String[] vertLegendNames = {"Beam Positions Average", "Beam Positions RMS"};
				
				LegendItemCollection vertCollection = new LegendItemCollection();
				
				LegendItem vertItem = new LegendItem (vertLegendNames[0], vertLegendNames[0], vertLegendNames[0], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.RED, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						 false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				vertCollection.add(vertItem);
				
				vertItem = new LegendItem(vertLegendNames[1], vertLegendNames[1], vertLegendNames[1], "", true, XYLineAndShapeRenderer.DEFAULT_SHAPE, true, Color.GREEN, true, XYLineAndShapeRenderer.DEFAULT_OUTLINE_PAINT, XYLineAndShapeRenderer.DEFAULT_OUTLINE_STROKE,
						  false, null, XYLineAndShapeRenderer.DEFAULT_STROKE, XYLineAndShapeRenderer.DEFAULT_PAINT);
				vertCollection.add(vertItem);
				
				overlaidVerticalCategoryPlotVertical.setFixedLegendItems(vertCollection);
				LegendTitle vertLt = new LegendTitle(overlaidVerticalCategoryPlotVertical);
				vertLt.setPosition(RectangleEdge.BOTTOM);
				vertLt.setFrame(new LineBorder());
	
				if(positionMeters.isSelected()){
					verticalBPMPositionMeters.addLegend(vertLt);
				}
	
				if(positionPhase.isSelected()){
					verticalBPMPositionPhaseAdvance.addLegend(vertLt);
				}
			}
		}
	}


    private void initBPMDataJob() {

		this.displaySomeStatus("Time: " + this.timeStamper()+" initBPMDataJob()");
		this.publishMessage("Time: " + this.timeStamper()+" initBPMDataJob()");
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" initBPMDataJob()");
		
        //Prepare the DAQ user
        DaqUser user = (DaqUser)ApplicationManager.getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		//add all the devices in the array to the item object
		for(int i=0; i<acnetBeamlineBPMDevices.length; i++) {
			// acnetBeamlineBPMDevices must be set before this runs; a null array throws here. An
			// empty array yields an item with no devices.
			item.addDevice(new AcceleratorDevice (acnetBeamlineBPMDevices[i]));
		}
		
        //
        // The DataSource and the delegating callback disposition object for acquiring
        // data from the front-end
        //
        DataSource from = new AcceleratorSource();
        // Readings are delegated back to this frame, which implements ReadingCallback.
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

        //  DaqJobControl is empty.
        DaqJobControl control = new DaqJobControl();

        //Create the appropriate DaqJob
        ClockEvent clockEvent = new ClockEvent (DAQEventNumber, true, DAQEventdelay);
        bpmDatajob = new DaqJob(from, to, item, clockEvent, user, control);
    }


	private void startBPMJob() {
	
		this.displaySomeStatus("Time: " + this.timeStamper()+" startBPMJob()");
		this.publishMessage("Time: " + this.timeStamper()+" startBPMJob()");
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" startBPMJob()");

        //Prepare the DAQ Job
        initBPMDataJob();

		//Reset the value count
		allValues = 0;


		//Start the job
		try {

			// working is set only after start() returns, so a failed start leaves it false and the
			// catch below only prints the error to the console.
			bpmDatajob.start();
			working = true;

			//setup the event observer for a repeating DAQ job
			if(circularDAQ && repeatEventsOnly) {
				// The event observer is attached only when the job is both circular and limited to
				// repeating events, and only after a successful start.
				this.setupEventObserver();
			}

			this.displaySomeStatus("Time: " + this.timeStamper()+" Job setup completed - startBPMJob()");
			this.publishMessage("Time: " + this.timeStamper()+" Job setup completed - startBPMJob()");
			if(classBugs) System.out.println("Time: " + this.timeStamper()+" Job setup completed - startBPMJob()");
			
		} catch(Exception e) {
			System.out.println("Time: " + this.timeStamper()+"Exception starting DaqJob:"+e.getMessage() );
			working = false;
		}
	}


	private void stopBPMJob(String message) {

		this.displaySomeStatus("Time: " + this.timeStamper()+" stopBPMJob() " + message);
		this.publishMessage("Time: " + this.timeStamper()+" stopBPMJob() " + message);
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" stopBPMJob() " + message);

		//stop and finish
		try{  
			// Stop runs before clearReferences and the field is nulled last. If stop() throws, the
			// job reference is kept and working keeps its old value.
			bpmDatajob.stop();
			bpmDatajob.clearReferences();
			bpmDatajob = null;
			working = false;

			this.displaySomeStatus("Time: " + this.timeStamper()+" Job Stopped - stopBPMJob() " + message);
			this.publishMessage("Time: " + this.timeStamper()+" Job Stopped - stopBPMJob()() " + message);
			if(classBugs) System.out.println("Time: " + this.timeStamper()+" Job Stopped - stopBPMJob() " + message);
		}
		catch(Exception e) {
			this.displaySomeStatus("Time: " + this.timeStamper()+" "+"An exception occured while stopping the DAQ job -> "+e.getMessage());
			this.publishMessage("Time: " + this.timeStamper()+" "+"An exception occured while stopping the DAQ job -> "+e.getMessage());
		}
	}


	private void prepareActionResultsText() {
		//update the status report
		this.displaySomeStatus("Time: " + this.timeStamper()+" prepareActionResultsText()");
		this.publishMessage("Time: " + this.timeStamper()+" prepareActionResultsText()");
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" prepareActionResultsText()");

		//setup the results frame/panel
		JSimpleControlsFrame actionResultsTextFrame = new JSimpleControlsFrame();
    	// actionResultsText is static, so each call replaces the area shared by every instance.
    	// addActionResultsText needs this to have run first, or append fails on null.
    	actionResultsText = new JTextArea();
		actionResultsText.append("BPM Values\n\n");

		JScrollPane scrollPane = new JScrollPane(actionResultsText);
        actionResultsText.setEditable( false );
		actionResultsTextFrame.getContentPane().setLayout(new GridLayout(1,1));
		actionResultsTextFrame.setSize(700,650);
		actionResultsTextFrame.setTitle("Beam Positions Values From Front End");
		actionResultsTextFrame.getContentPane().add(scrollPane);
		actionResultsTextFrame.setVisible(true);
        // pack() sizes this frame; the results frame keeps its 700x650 size.
        pack();
	}


	private void addActionResultsText(String addText) {
		
		//update the status report
		this.displaySomeStatus("Time: " + this.timeStamper()+" addActionResultsText()");
		this.publishMessage("Time: " + this.timeStamper()+" addActionResultsText()");
		if(classBugs) System.out.println("Time: " + this.timeStamper()+" addActionResultsText()");
		
		//Add the text to the textarea
		actionResultsText.append(addText);
		//keep a copy of the text in the vector
		basicSetupTextVector.add(vectorIncrementer++, addText);
		
	}

        
   /**
    * Handles one device reading. Only the first good reading of each device in a beam pass is
    * stored, in row beamPassNumber. When allValues reaches ALL_BPM_DAQ_JOB_DEVICES the pass is
    * closed: the data is plotted, checked against the intensity threshold and counted. Each
    * beamline numbers its slots the same way. A position monitor has its allPositionValues column
    * k and bit k. Its intensity reading has the same column k in allIntensityValues and bit P + k.
    * Extra device j has column j in acnetDevicesData and bit 2P + j. P is 34 for AP2, 42 for 120
    * GeV, 69 for 8 GeV and 7 for D to A. For example, the 8 GeV D:BPH902 is column 67 and bit 67,
    * and its intensity D:BIH902 is column 67 and bit 69 + 67 = 136.
    */
   @Override
   public void reading(WhatDaq ref, int index, int status, java.util.Date stamp,
                       CollectionContext cc, double value) { 
      // The device name is the only key used to choose a slot. compareTo returns 0 only for an
      // exact, case-sensitive match.
      String deviceName = ref.getDeviceName();
      int deviceIndex = ref.getDeviceIndex();
        
      // Debug output only. classBugs is false by default.
      if (classBugs)
         System.out.println("Time: " + timeStamper() +
                            " Device name: " + deviceName +
                            " Device index: " + deviceIndex + 
                            " Device value = " + value);                        
       
      // This debug line reads row 0 of allPositionValues and acnetDevicesData, so both must
      // already be allocated when classBugs is on.
      if (classBugs)
         System.out.println("beampassnumber: " + beamPassNumber  + 
                            " allPositionValues length: " + allPositionValues.length + " : " + allPositionValues[0].length + 
                            " acnetDevicesData length = " + acnetDevicesData.length + " : " + acnetDevicesData[0].length);
                            
       
       // Only status 0 readings are stored or counted. All other statuses go to the error handling
       // below.
       if (status == 0) {
       
          // AP2 readings 
          if (this.BEAMLINE == 0) {
             // AP2 numbers slots by station: bit = station - 701. D:BPM704 is bit 3 and
             // allPositionValues column 3. Horizontal monitors also fill horizontalPositionValues
             // densely, 16 columns from 0 to 15.
             if (deviceName.compareTo("D:BPM704") == 0) {
	        // A second reading from the same device in the same pass leaves the whole method here.
	        // The first value is kept, allValues is not raised again, and the completion check at
	        // the end is skipped. So allValues counts distinct devices, never readings.
	        if (bpmReadingDataReturned.get(3)) return;
	        allPositionValues[beamPassNumber][3] = value;
		horizontalPositionValues[beamPassNumber][0] = value;
		bpmReadingDataReturned.set(3);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM704 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM705") == 0) {
                if (bpmReadingDataReturned.get(4)) return;
                allPositionValues[beamPassNumber][4] = value;
		horizontalPositionValues[beamPassNumber][1] = value;
		bpmReadingDataReturned.set(4);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM705 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM707") == 0) {
                if (bpmReadingDataReturned.get(6)) return;
                allPositionValues[beamPassNumber][6] = value;
		horizontalPositionValues[beamPassNumber][2] = value;
		bpmReadingDataReturned.set(6);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM707 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM709") == 0) {
                if (bpmReadingDataReturned.get(8)) return;
	        allPositionValues[beamPassNumber][8] = value;
		horizontalPositionValues[beamPassNumber][3] = value;
		bpmReadingDataReturned.set(8);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM709 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM711") == 0) {
	        if (bpmReadingDataReturned.get(10)) return;
	        allPositionValues[beamPassNumber][10] = value;
		horizontalPositionValues[beamPassNumber][4] = value;
		bpmReadingDataReturned.set(10);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM711 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM713") == 0) {
	        if (bpmReadingDataReturned.get(12)) return;
	        allPositionValues[beamPassNumber][12] = value;
		horizontalPositionValues[beamPassNumber][5] = value;
		bpmReadingDataReturned.set(12);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM713 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM716") == 0) {
	        if (bpmReadingDataReturned.get(15)) return;
	        allPositionValues[beamPassNumber][15] = value;
		horizontalPositionValues[beamPassNumber][6] = value;
		bpmReadingDataReturned.set(15);
		allValues++;
		if (classBugs)
		   System.out.println("D:BPM716 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM717") == 0) {
	         if (bpmReadingDataReturned.get(16)) return;
	    	 allPositionValues[beamPassNumber][16] = value;
		 horizontalPositionValues[beamPassNumber][7] = value;
		 bpmReadingDataReturned.set(16);
		 allValues++;
		if (classBugs)
		   System.out.println("D:BPM717 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM719") == 0) {
                 if (bpmReadingDataReturned.get(18)) return;
		 allPositionValues[beamPassNumber][18] = value;
		 horizontalPositionValues[beamPassNumber][8] = value;
		 bpmReadingDataReturned.set(18);
		 allValues++;
		 if (classBugs)
		   System.out.println("D:BPM719 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM722") == 0) {
		  if (bpmReadingDataReturned.get(21)) return;
		  allPositionValues[beamPassNumber][21] = value;
		  horizontalPositionValues[beamPassNumber][9] = value;
		  bpmReadingDataReturned.set(21);
		  allValues++;
		  if (classBugs)
		    System.out.println("D:BPM722 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM723") == 0) {
		 if (bpmReadingDataReturned.get(22)) return;
		 allPositionValues[beamPassNumber][22] = value;
		 horizontalPositionValues[beamPassNumber][10] = value;
		 bpmReadingDataReturned.set(22);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM723 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM726") == 0) {
                 if (bpmReadingDataReturned.get(25)) return;
                 allPositionValues[beamPassNumber][25] = value;
		 horizontalPositionValues[beamPassNumber][11] = value;
		 bpmReadingDataReturned.set(25);
		 allValues++;             
		 if (classBugs)
		    System.out.println("D:BPM726 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM728") == 0) {
 		 if (bpmReadingDataReturned.get(27)) return;
                 allPositionValues[beamPassNumber][27] = value;
		 horizontalPositionValues[beamPassNumber][12] = value;
		 bpmReadingDataReturned.set(27);
		 allValues++;
		if (classBugs)
		  System.out.println("D:BPM728 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM730") == 0) {
		 if (bpmReadingDataReturned.get(29)) return;
                 allPositionValues[beamPassNumber][29] = value;
		 horizontalPositionValues[beamPassNumber][13] = value;
		 bpmReadingDataReturned.set(29);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM730 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM732") == 0) {
	   	 if (bpmReadingDataReturned.get(31)) return;
		 allPositionValues[beamPassNumber][31] = value;
		 horizontalPositionValues[beamPassNumber][14] = value;
		 bpmReadingDataReturned.set(31);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM732 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM734") == 0) {
		 if (bpmReadingDataReturned.get(33)) return;
                 allPositionValues[beamPassNumber][33] = value;
		 horizontalPositionValues[beamPassNumber][15] = value;
		 bpmReadingDataReturned.set(33);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM734 allValues = " + allValues);
	     }
             // AP2 intensities use bit 34 + position column, and store in the same column as their
             // position monitor. D:BPI704 is bit 37 and column 3.
             if (deviceName.compareTo("D:BPI704") == 0) {
                 if (bpmReadingDataReturned.get(37)) return;
		 allIntensityValues[beamPassNumber][3] = value;
                 bpmReadingDataReturned.set(37);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI704 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI705") == 0) {
	         if (bpmReadingDataReturned.get(38)) return;
		 allIntensityValues[beamPassNumber][4] = value;
		 bpmReadingDataReturned.set(38);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI705 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI707") == 0) {
	         if (bpmReadingDataReturned.get(40)) return;
		 allIntensityValues[beamPassNumber][6] = value;
		 bpmReadingDataReturned.set(40);
		 allValues++;
		 if (classBugs) 
		    System.out.println("D:BPI707 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI709") == 0) {
		 if (bpmReadingDataReturned.get(42)) return;
		 allIntensityValues[beamPassNumber][8] = value;
		 bpmReadingDataReturned.set(42);
		 allValues++;
		if (classBugs)
			System.out.println("D:BPI709 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI711") == 0) {
		 if (bpmReadingDataReturned.get(44)) return;
		 allIntensityValues[beamPassNumber][10] = value;
		 bpmReadingDataReturned.set(44);
		 allValues++;
                 if (classBugs)
		    System.out.println("D:BPI711 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI713") == 0) {
		 if (bpmReadingDataReturned.get(46)) return;
		 allIntensityValues[beamPassNumber][12] = value;
		 bpmReadingDataReturned.set(46);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI713 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI716") == 0) {
		 if (bpmReadingDataReturned.get(49)) return;
		 allIntensityValues[beamPassNumber][15] = value;
		 bpmReadingDataReturned.set(49);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI716 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI717") == 0) {
		 if (bpmReadingDataReturned.get(50)) return;
		 allIntensityValues[beamPassNumber][16] = value;
		 bpmReadingDataReturned.set(50);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI717 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI719") == 0) { 
		 if (bpmReadingDataReturned.get(52)) return;
		 allIntensityValues[beamPassNumber][18] = value;
		 bpmReadingDataReturned.set(52);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI719 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI722") == 0) {
		  if (bpmReadingDataReturned.get(55)) return;
		  allIntensityValues[beamPassNumber][21] = value;
		  bpmReadingDataReturned.set(55);
		  allValues++;
		  if (classBugs)
		    System.out.println("D:BPI722 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI723") == 0) {
                 if (bpmReadingDataReturned.get(56)) return;
                 allIntensityValues[beamPassNumber][22] = value;
		 bpmReadingDataReturned.set(56);
	         allValues++;              
                 if (classBugs)
                    System.out.println("D:BPI723 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI726") == 0) {
       		 if (bpmReadingDataReturned.get(59)) return;
		 allIntensityValues[beamPassNumber][25] = value;
		 bpmReadingDataReturned.set(59);
		 allValues++;		 
                if (classBugs)
                    System.out.println("D:BPI726 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI728") == 0) {
    		 if (bpmReadingDataReturned.get(61)) return;
		 allIntensityValues[beamPassNumber][27] = value;
    		 bpmReadingDataReturned.set(61);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI728 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI730") == 0) {
		 if (bpmReadingDataReturned.get(63)) return;
 		 allIntensityValues[beamPassNumber][29] = value;
    	         bpmReadingDataReturned.set(63);
	         allValues++;              
		if (classBugs)
		    System.out.println("D:BPI730 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI732") == 0) {
		 if (bpmReadingDataReturned.get(65)) return;
		 allIntensityValues[beamPassNumber][31] = value;
    		 bpmReadingDataReturned.set(65);
   	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI732 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI734") == 0) {
		 if (bpmReadingDataReturned.get(67)) return;
                 allIntensityValues[beamPassNumber][33] = value;
		 bpmReadingDataReturned.set(67);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI734 allValues = " + allValues);
	     }
	     // vertical readings
             if (deviceName.compareTo("D:BPM701") == 0) {
	         // AP2 vertical monitors keep the station numbering for bits and allPositionValues
	         // columns. verticalPositionValues is dense, with 18 columns from 0 to 17. D:BPM706 is
	         // bit 5 and vertical column 3.
	         if (bpmReadingDataReturned.get(0)) return;
	   	 allPositionValues[beamPassNumber][0] = value;
		 verticalPositionValues[beamPassNumber][0] = value;
		 bpmReadingDataReturned.set(0);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM701 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM702") == 0) {
                 if (bpmReadingDataReturned.get(1)) return;
		 allPositionValues[beamPassNumber][1] = value;
		 verticalPositionValues[beamPassNumber][1] = value;
		 bpmReadingDataReturned.set(1);
	         allValues++;              
		 if (classBugs)
		    System.out.println("D:BPM702 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM703") == 0) {
		 if (bpmReadingDataReturned.get(2)) return;
 		 allPositionValues[beamPassNumber][2] = value;
		 verticalPositionValues[beamPassNumber][2] = value;	
    	         bpmReadingDataReturned.set(2);
	         allValues++;              
		 if (classBugs)
		    System.out.println("D:BPM703 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM706") == 0) {
		 if (bpmReadingDataReturned.get(5)) return;
		 allPositionValues[beamPassNumber][5] = value;
		 verticalPositionValues[beamPassNumber][3] = value;
    		 bpmReadingDataReturned.set(5);
		 allValues++;              
		 if (classBugs)
		    System.out.println("D:BPM706 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM708") == 0) {
		 if (bpmReadingDataReturned.get(7)) return;
		 allPositionValues[beamPassNumber][7] = value;
		 verticalPositionValues[beamPassNumber][4] = value;
    		 bpmReadingDataReturned.set(7);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPM708 allValues = " + allValues); 
	     }
	     if (deviceName.compareTo("D:BPM710") == 0) {
		 if (bpmReadingDataReturned.get(9)) return;
		 allPositionValues[beamPassNumber][9] = value;
		 verticalPositionValues[beamPassNumber][5] = value;
    		 bpmReadingDataReturned.set(9);
	         allValues++; 
		 if (classBugs)
		    System.out.println("D:BPM710 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM712") == 0) {
		 if (bpmReadingDataReturned.get(11)) return;
		 allPositionValues[beamPassNumber][11] = value;
		 verticalPositionValues[beamPassNumber][6] = value;
    		 bpmReadingDataReturned.set(11);
	         allValues++; 
		 if (classBugs)
		    System.out.println("D:BPM712 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM714") == 0) {
		 if (bpmReadingDataReturned.get(13)) return;
		 allPositionValues[beamPassNumber][13] = value;
		 verticalPositionValues[beamPassNumber][7] = value;
    		 bpmReadingDataReturned.set(13);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM714 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM715") == 0) {
		 if (bpmReadingDataReturned.get(14)) return;
		 allPositionValues[beamPassNumber][14] = value;
                 verticalPositionValues[beamPassNumber][8] = value;
		 bpmReadingDataReturned.set(14);
	         allValues++;
                 if (classBugs)
		    System.out.println("D:BPM715 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM718") == 0) {
		 if (bpmReadingDataReturned.get(17)) return;
		 allPositionValues[beamPassNumber][17] = value;
		 verticalPositionValues[beamPassNumber][9] = value;
 		 bpmReadingDataReturned.set(17);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPM718 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM720") == 0) {
		 if (bpmReadingDataReturned.get(19)) return;
		 allPositionValues[beamPassNumber][19] = value;
		 verticalPositionValues[beamPassNumber][10] = value;
		 bpmReadingDataReturned.set(19);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPM720 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM721") == 0) {
		 if (bpmReadingDataReturned.get(20)) return;
		 allPositionValues[beamPassNumber][20] = value;		 
		 verticalPositionValues[beamPassNumber][11] = value;
		 bpmReadingDataReturned.set(20);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM721 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM724") == 0) {
		 if (bpmReadingDataReturned.get(23)) return;
		 allPositionValues[beamPassNumber][23] = value;
		 verticalPositionValues[beamPassNumber][12] = value;
		 bpmReadingDataReturned.set(23);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM724 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM725") == 0) {
		 if (bpmReadingDataReturned.get(24)) return;
		 allPositionValues[beamPassNumber][24] = value;
		 verticalPositionValues[beamPassNumber][13] = value;
		 bpmReadingDataReturned.set(24);
                 allValues++;		 
		 if (classBugs)
		    System.out.println("D:BPM725 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPM727") == 0) {
		 if (bpmReadingDataReturned.get(26)) return;
		 allPositionValues[beamPassNumber][26] = value;
		 verticalPositionValues[beamPassNumber][14] = value;
    		 bpmReadingDataReturned.set(26);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM727 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM729") == 0) {
		 if (bpmReadingDataReturned.get(28)) return;
		 allPositionValues[beamPassNumber][28] = value;
		 verticalPositionValues[beamPassNumber][15] = value;
                 bpmReadingDataReturned.set(28);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM729 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM731") == 0) {
	         if (bpmReadingDataReturned.get(30)) return;
		 allPositionValues[beamPassNumber][30] = value;
		 verticalPositionValues[beamPassNumber][16] = value;
                 bpmReadingDataReturned.set(30);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM731 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPM733") == 0) {
		 if (bpmReadingDataReturned.get(32)) return;
		 allPositionValues[beamPassNumber][32] = value;
		 verticalPositionValues[beamPassNumber][17] = value;
		 bpmReadingDataReturned.set(32);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPM733 allValues = " + allValues);
	     }
             // Vertical intensities follow the same rule: bit 34 + column. D:BPI701 is bit 34 and
             // column 0.
             if (deviceName.compareTo("D:BPI701") == 0) {
		 if (bpmReadingDataReturned.get(34)) return;
		 allIntensityValues[beamPassNumber][0] = value;
		 bpmReadingDataReturned.set(34);
		 allValues++; 
		 if (classBugs)
		    System.out.println("D:BPI701 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI702") == 0) {
	         if (bpmReadingDataReturned.get(35)) return;
		 allIntensityValues[beamPassNumber][1] = value;
		 bpmReadingDataReturned.set(35);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI702 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI703") == 0) {
		 if (bpmReadingDataReturned.get(36)) return;
                 allIntensityValues[beamPassNumber][2] = value;
	         bpmReadingDataReturned.set(36);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI703 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI706") == 0) { 
		 if (bpmReadingDataReturned.get(39)) return;
		 allIntensityValues[beamPassNumber][5] = value;
                 bpmReadingDataReturned.set(39);
	         allValues++;
		if (classBugs)
		    System.out.println("D:BPI706 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI708") == 0) {
		 if (bpmReadingDataReturned.get(41)) return;
                 allIntensityValues[beamPassNumber][7] = value;
		 bpmReadingDataReturned.set(41);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI708 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI710") == 0) {
		 if (bpmReadingDataReturned.get(43)) return;
		 allIntensityValues[beamPassNumber][9] = value;
		 bpmReadingDataReturned.set(43);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI710 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI712") == 0) {
		 if (bpmReadingDataReturned.get(45)) return;
		 allIntensityValues[beamPassNumber][11] = value;
		 bpmReadingDataReturned.set(45);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI712 allValues = " + allValues);
	     } 
	     if (deviceName.compareTo("D:BPI714") == 0) {
		 if (bpmReadingDataReturned.get(47)) return;
		 allIntensityValues[beamPassNumber][13] = value;
		 bpmReadingDataReturned.set(47);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI714 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI715") == 0) {
		 if (bpmReadingDataReturned.get(48)) return;
    		 allIntensityValues[beamPassNumber][14] = value;
		 bpmReadingDataReturned.set(48);
                 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI715 allValues = " + allValues);
	     } 
	     if (deviceName.compareTo("D:BPI718") == 0) {
		 if (bpmReadingDataReturned.get(51)) return;
    		 allIntensityValues[beamPassNumber][17] = value;
		 bpmReadingDataReturned.set(51);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI718 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI720") == 0) {
		 if (bpmReadingDataReturned.get(53)) return;
		 allIntensityValues[beamPassNumber][19] = value;
		 bpmReadingDataReturned.set(53);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI720 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI721") == 0) {
		 if (bpmReadingDataReturned.get(54)) return;
		 allIntensityValues[beamPassNumber][20] = value;
		 bpmReadingDataReturned.set(54);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI721 allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:BPI724") == 0) {
		 if (bpmReadingDataReturned.get(57)) return;
                 allIntensityValues[beamPassNumber][23] = value;
		 bpmReadingDataReturned.set(57);
                 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI724 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI725") == 0) {
		 if (bpmReadingDataReturned.get(58)) return;
	         allIntensityValues[beamPassNumber][24] = value;
		 bpmReadingDataReturned.set(58);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI725 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI727") == 0) {
		 if (bpmReadingDataReturned.get(60)) return;
		 allIntensityValues[beamPassNumber][26] = value;
		 bpmReadingDataReturned.set(60);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI727 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI729") == 0) {
		 if (bpmReadingDataReturned.get(62)) return;
        	 allIntensityValues[beamPassNumber][28] = value;
		 bpmReadingDataReturned.set(62);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI729 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI731") == 0) {
		 if (bpmReadingDataReturned.get(64)) return;
		 allIntensityValues[beamPassNumber][30] = value;
		 bpmReadingDataReturned.set(64);
 	         allValues++;
		 if (classBugs)
		    System.out.println("D:BPI731 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BPI733") == 0) {
		 if (bpmReadingDataReturned.get(66)) return;
		 allIntensityValues[beamPassNumber][32] = value;
		 bpmReadingDataReturned.set(66);
		 allValues++;
		 if (classBugs)
		    System.out.println("D:BPI733 allValues = " + allValues);
	     }
   	     // The acnetDevicesData columns are numbered separately for each beamline, so the same
   	     // device lands in different columns. M:TOR105 is column 0 here and column 1 on 120 GeV.
   	     // V:APSMOD is column 3 here and column 2 on the other lines. A:BEAM is column 4 here and
   	     // column 3 on 120 and 8 GeV. Bits 68 to 73 are 68 + column.
   	     if (deviceName.compareTo("M:TOR105") == 0) {
		 if (bpmReadingDataReturned.get(68)) return;
         	 acnetDevicesData[beamPassNumber][0] = value;
		 bpmReadingDataReturned.set(68);
		 allValues++;
		 if (classBugs)
		    System.out.println("M:TOR105 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:IBEAMH") == 0) { 
		 if (bpmReadingDataReturned.get(69)) return;
		 acnetDevicesData[beamPassNumber][1] = value;
                 bpmReadingDataReturned.set(69);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:IBEAMH allValues = " + allValues);
	     }
             if (deviceName.compareTo("D:IC728") == 0) {
	         if (bpmReadingDataReturned.get(70)) return;
                 acnetDevicesData[beamPassNumber][2] =  value;
		 bpmReadingDataReturned.set(70);
                 allValues++;
		 if (classBugs)
		    System.out.println("D:IC728 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("V:APSMOD") == 0) {
		 if (bpmReadingDataReturned.get(71)) return;
                 acnetDevicesData[beamPassNumber][3] = value;
    		 bpmReadingDataReturned.set(71);
	         allValues++;
		 if (classBugs)
		    System.out.println("V:APSMOD allValues = " + allValues);
	     }
             if (deviceName.compareTo("A:BEAM") == 0) {
		 if (bpmReadingDataReturned.get(72)) return;
		 acnetDevicesData[beamPassNumber][4] = value;
		 bpmReadingDataReturned.set(72);
                 allValues++;
		 if (classBugs)
		    System.out.println("A:IBEAM allValues = " + allValues);
	     }
	     if (deviceName.compareTo("D:BEAM") == 0) {
		 if (bpmReadingDataReturned.get(73)) return;
		 acnetDevicesData[beamPassNumber][5] = value;
		 bpmReadingDataReturned.set(73);
	         allValues++;
		 if (classBugs)
		    System.out.println("D:IBEAM allValues = " + allValues);
	     }
             // This message is shown on the same reading that closes the pass. It runs before the
             // shared completion block below resets allValues, so the number it prints is the full
             // count.
             if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
                displaySomeStatus("Time: " + timeStamper() +
	           " Returned AP2 DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	            ".  The value expected.");
	         publishMessage("Time: " + timeStamper() +
	             " Returned AP2 DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	             ".  The value expected.");
                System.out.println("Time: " + timeStamper() +
	           " Returned AP2 DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	            ".  The value expected.");
	     }
        }
       
        // 120 GeV readings
        if (this.BEAMLINE == 1) {
           // On 120 GeV, horizontal and vertical monitors alternate in the shared numbering.
           // I:HP702 is bit 1, and I:VP701 takes bit 0. horizontalPositionValues has 21 dense
           // columns, from 0 to 20.
           if (deviceName.compareTo("I:HP702") == 0) {
	       if (bpmReadingDataReturned.get(1)) return;
	       allPositionValues[beamPassNumber][1] = value;
     	       horizontalPositionValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(1);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP702 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:HP704") == 0) {
	       if (bpmReadingDataReturned.get(3)) return;
	       allPositionValues[beamPassNumber][3] = value;
	       horizontalPositionValues[beamPassNumber][1] = value;
	       bpmReadingDataReturned.set(3);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP704 allValues = " + allValues);
     	   }
           if (deviceName.compareTo("I:HP706") == 0) {
	       if (bpmReadingDataReturned.get(5)) return;
	       allPositionValues[beamPassNumber][5] = value;
	       horizontalPositionValues[beamPassNumber][2] = value;
	       bpmReadingDataReturned.set(5);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP706 allValues = " + allValues);
           }
           if (deviceName.compareTo("I:HP708") == 0) {
	       if (bpmReadingDataReturned.get(7)) return;
	       allPositionValues[beamPassNumber][7] = value;
	       horizontalPositionValues[beamPassNumber][3] = value;
	       bpmReadingDataReturned.set(7);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP708 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HP710") == 0) {
	       if (bpmReadingDataReturned.get(9)) return;
	       allPositionValues[beamPassNumber][9] = value;
	       horizontalPositionValues[beamPassNumber][4] = value;
	       bpmReadingDataReturned.set(9);	
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP710 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HP712") == 0) {
	       if (bpmReadingDataReturned.get(11)) return;
	       allPositionValues[beamPassNumber][11] = value;
	       horizontalPositionValues[beamPassNumber][5] = value;
	       bpmReadingDataReturned.set(11);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP712 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HP714") == 0) {
	       if (bpmReadingDataReturned.get(13)) return;
	       allPositionValues[beamPassNumber][13] = value;
	       horizontalPositionValues[beamPassNumber][6] = value;
	       bpmReadingDataReturned.set(13);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP714 allValues = " + allValues);
	   }
	   // I:HP714B takes bit 14 right after I:HP714 at bit 13. The gap before I:HPF11 comes from
	   // the vertical slots interleaved with these.
	   if (deviceName.compareTo("I:HP714B") == 0) {
	       if (bpmReadingDataReturned.get(14)) return;
	       allPositionValues[beamPassNumber][14] = value;	
	       horizontalPositionValues[beamPassNumber][7] = value;
	       bpmReadingDataReturned.set(14);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP714B allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF11") == 0) {
	       if (bpmReadingDataReturned.get(15)) return;
	       allPositionValues[beamPassNumber][15] = value;
	       horizontalPositionValues[beamPassNumber][8] = value;
	       bpmReadingDataReturned.set(15);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HPF11 allValues = " + allValues);
	   }
           // Bits 16 and 17 belong to I:VPF11 and I:VPF12, so I:HPF13 starts at bit 18.
           if (deviceName.compareTo("I:HPF13") == 0) {
	      if (bpmReadingDataReturned.get(18)) return;
	      allPositionValues[beamPassNumber][18] = value;
	      horizontalPositionValues[beamPassNumber][9] = value;
    	      bpmReadingDataReturned.set(18);
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HPF13 allValues = " + allValues);
           }
	   if (deviceName.compareTo("I:HPF15") == 0) {
	      if (bpmReadingDataReturned.get(20)) return;
	      allPositionValues[beamPassNumber][20] = value;
	      horizontalPositionValues[beamPassNumber][10] = value;
      	      bpmReadingDataReturned.set(20);
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HPF15 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF17") == 0) {
	      if (bpmReadingDataReturned.get(22)) return;
	      allPositionValues[beamPassNumber][22] = value;
	      horizontalPositionValues[beamPassNumber][11] = value;
      	      bpmReadingDataReturned.set(22);
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HP517 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH100") == 0) {
   	       if (bpmReadingDataReturned.get(24)) return;
               allPositionValues[beamPassNumber][24] = value;
	       horizontalPositionValues[beamPassNumber][12] = value;
	       bpmReadingDataReturned.set(24);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH101") == 0) {
	       if (bpmReadingDataReturned.get(26)) return;
	       allPositionValues[beamPassNumber][26] = value;
	       horizontalPositionValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(26);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH102") == 0) {
	       if (bpmReadingDataReturned.get(28)) return;
               allPositionValues[beamPassNumber][28] = value;
	       horizontalPositionValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(28);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH103") == 0) {
  	       if (bpmReadingDataReturned.get(30)) return;
	       allPositionValues[beamPassNumber][30] = value;
	       horizontalPositionValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(30);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH104") == 0) {
	       if (bpmReadingDataReturned.get(32)) return;
	       allPositionValues[beamPassNumber][32] = value;
	       horizontalPositionValues[beamPassNumber][16] = value;   
	       bpmReadingDataReturned.set(32);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH105") == 0) {
	       if (bpmReadingDataReturned.get(34)) return;
	       allPositionValues[beamPassNumber][34] = value;
	       horizontalPositionValues[beamPassNumber][17] = value;
	       bpmReadingDataReturned.set(34);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH106") == 0) {
	       if (bpmReadingDataReturned.get(36)) return;
               allPositionValues[beamPassNumber][36] = value;
	       horizontalPositionValues[beamPassNumber][18] = value;
   	       bpmReadingDataReturned.set(36);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH106 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH107") == 0) {
	       if (bpmReadingDataReturned.get(38)) return;
	       allPositionValues[beamPassNumber][38] = value;
	       horizontalPositionValues[beamPassNumber][19] = value;
    	       bpmReadingDataReturned.set(38);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH107 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH108") == 0) {
	       if (bpmReadingDataReturned.get(40)) return;
	       allPositionValues[beamPassNumber][40] = value;
	       horizontalPositionValues[beamPassNumber][20] = value;
               bpmReadingDataReturned.set(40);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH108 allValues = " + allValues);
	   }		
           // 120 GeV intensities use bit 42 + position column. I:HI702 is bit 43 and column 1, the
           // same column as I:HP702.
           if (deviceName.compareTo("I:HI702") == 0) {
	       if (bpmReadingDataReturned.get(43)) return;
	       allIntensityValues[beamPassNumber][1] = value;
      	       bpmReadingDataReturned.set(43);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI702 allValues = " + allValues);
	   }
	  
           if (deviceName.compareTo("I:HI704") == 0) {
	       if (bpmReadingDataReturned.get(45)) return;
   	       allIntensityValues[beamPassNumber][3] = value;
	       bpmReadingDataReturned.set(45);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI704 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI706") == 0) {
	       if (bpmReadingDataReturned.get(47)) return;
	 	allIntensityValues[beamPassNumber][5] = value;
    	       	bpmReadingDataReturned.set(47);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI706 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI708") == 0) {
	       if (bpmReadingDataReturned.get(49)) return;
	       allIntensityValues[beamPassNumber][7] = value;
    	       bpmReadingDataReturned.set(49);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI708 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI710") == 0) {
	       if (bpmReadingDataReturned.get(51)) return;
	       allIntensityValues[beamPassNumber][9] = value;
	       bpmReadingDataReturned.set(51);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI710 allValues = " + allValues);
	   }                                                     
   	   if (deviceName.compareTo("I:HI712") == 0) {
	       if (bpmReadingDataReturned.get(53)) return;
	       allIntensityValues[beamPassNumber][11] = value;
	       bpmReadingDataReturned.set(53);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI712 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI714") == 0) {
	       if (bpmReadingDataReturned.get(55)) return;
	       allIntensityValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(55);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI714 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI714B") == 0) {
	       if (bpmReadingDataReturned.get(56)) return;
    	       allIntensityValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(56);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI714B allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF11") == 0) {
	       if (bpmReadingDataReturned.get(57)) return; 
	       allIntensityValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(57);
	       allValues++;
 	       if (classBugs)
	          System.out.println("I:HIF11 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:HIF13") == 0) {
	       if (bpmReadingDataReturned.get(60)) return;
	       allIntensityValues[beamPassNumber][18] = value;
    	       bpmReadingDataReturned.set(60);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF13 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF15") == 0) {
	       if (bpmReadingDataReturned.get(62)) return;
	       allIntensityValues[beamPassNumber][20] = value;
	       bpmReadingDataReturned.set(62);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF15 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF17") == 0) {
	       if (bpmReadingDataReturned.get(64)) return;
    	       allIntensityValues[beamPassNumber][22] = value;
	       bpmReadingDataReturned.set(64);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF17 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH100") == 0) {
	      if (bpmReadingDataReturned.get(66)) return;
	      allIntensityValues[beamPassNumber][24] = value;
	      bpmReadingDataReturned.set(66);
	      allValues++;
	      if (classBugs)
	         System.out.println("M:BIH100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH101") == 0) {
	       if (bpmReadingDataReturned.get(68)) return;
	       allIntensityValues[beamPassNumber][26] = value;
	       bpmReadingDataReturned.set(68);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH102") == 0) {
	       if (bpmReadingDataReturned.get(70)) return;
	       allIntensityValues[beamPassNumber][28] = value;
	       bpmReadingDataReturned.set(70);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH103") == 0) {
	       if (bpmReadingDataReturned.get(72)) return;
	       allIntensityValues[beamPassNumber][30] = value;
	       bpmReadingDataReturned.set(72);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH104") == 0) {
	       if (bpmReadingDataReturned.get(74)) return;
	       allIntensityValues[beamPassNumber][32] = value;
	       bpmReadingDataReturned.set(74);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH105") == 0) {
	       if (bpmReadingDataReturned.get(76)) return;
	       allIntensityValues[beamPassNumber][34] = value;
	       bpmReadingDataReturned.set(76);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH106") == 0) {
	       if (bpmReadingDataReturned.get(78)) return;
	       allIntensityValues[beamPassNumber][36] = value;
	       bpmReadingDataReturned.set(78);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH106 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH107") == 0) {
	       if (bpmReadingDataReturned.get(80)) return;
	       allIntensityValues[beamPassNumber][38] = value;
	       bpmReadingDataReturned.set(80);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH107 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH108") == 0) {
	       if (bpmReadingDataReturned.get(82)) return;
	       allIntensityValues[beamPassNumber][40] = value;
	       bpmReadingDataReturned.set(82);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH108 allValues = " + allValues);
	   }			
	   // vertical readings
           if (deviceName.compareTo("I:VP701") == 0) {
	       // 120 GeV vertical monitors fill the even bits and the F-series gaps.
	       // verticalPositionValues has 21 dense columns, from 0 to 20.
	       if (bpmReadingDataReturned.get(0)) return;
	       allPositionValues[beamPassNumber][0] = value;
               verticalPositionValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(0);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP701 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VP703") == 0) {
	       if (bpmReadingDataReturned.get(2)) return;
	       allPositionValues[beamPassNumber][2] = value;
	       verticalPositionValues[beamPassNumber][1] = value;
	       bpmReadingDataReturned.set(2);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP703 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VP705") == 0) {
	       if (bpmReadingDataReturned.get(4)) return;
	       allPositionValues[beamPassNumber][4] = value;
	       verticalPositionValues[beamPassNumber][2] = value;
	       bpmReadingDataReturned.set(4);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP705 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VP707") == 0) {
	       if (bpmReadingDataReturned.get(6)) return;
	       allPositionValues[beamPassNumber][6] = value;
	       verticalPositionValues[beamPassNumber][3] = value;
               bpmReadingDataReturned.set(6);
 	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP707 allValues = " + allValues);
	   }
            if (deviceName.compareTo("I:VP709") == 0) {
		if (bpmReadingDataReturned.get(8)) return;
                allPositionValues[beamPassNumber][8] = value;
	        verticalPositionValues[beamPassNumber][4] = value;
 	        bpmReadingDataReturned.set(8);
                allValues++;
		if (classBugs)
		    System.out.println("I:VP709 allValues = " + allValues);
	    }
	    if (deviceName.compareTo("I:VP711") == 0) {
 	        if (bpmReadingDataReturned.get(10)) return;
	        allPositionValues[beamPassNumber][10] = value;
 		verticalPositionValues[beamPassNumber][5] = value;
	        bpmReadingDataReturned.set(10);
	        allValues++;
	        if (classBugs)
		  System.out.println("I:VP711 allValues = " + allValues);
	     }
	     // I:VP714 takes bit 12, ahead of I:HP714 at bit 13.
	     if (deviceName.compareTo("I:VP714") == 0) {
		if (bpmReadingDataReturned.get(12)) return;
		allPositionValues[beamPassNumber][12] = value;
		verticalPositionValues[beamPassNumber][6] = value;
 		bpmReadingDataReturned.set(12);
		allValues++;
		if (classBugs)
		   System.out.println("I:VP714 allValues = " + allValues);
	     } 
	     if (deviceName.compareTo("I:VPF11") == 0) {
		 if (bpmReadingDataReturned.get(16)) return;
		 allPositionValues[beamPassNumber][16] = value;
		 verticalPositionValues[beamPassNumber][7] = value;
    		 bpmReadingDataReturned.set(16);
		 allValues++;
		 if (classBugs)
		    System.out.println("I:VPF11 allValues = " + allValues);
	     }
             if (deviceName.compareTo("I:VPF12") == 0) {
		 if (bpmReadingDataReturned.get(17)) return;
		 allPositionValues[beamPassNumber][17] = value;
    		 verticalPositionValues[beamPassNumber][8] = value;
	         bpmReadingDataReturned.set(17);
	         allValues++;
                 if (classBugs)
		    System.out.println("I:VPF12 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("I:VPF14") == 0) {
		 if (bpmReadingDataReturned.get(19)) return;
		 allPositionValues[beamPassNumber][19] = value;
    		 verticalPositionValues[beamPassNumber][9] = value;
	    	 bpmReadingDataReturned.set(19);
	         allValues++;
		 if (classBugs)
		    System.out.println("I:VPF14 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("I:VPF16") == 0) {
	         if (bpmReadingDataReturned.get(21)) return;
	    	 allPositionValues[beamPassNumber][21] = value;
    		 verticalPositionValues[beamPassNumber][10] = value;
	         bpmReadingDataReturned.set(21);
		 allValues++;
                 if (classBugs)
		    System.out.println("I:VPF16 allValues = " + allValues);
	     }
             if (deviceName.compareTo("I:VPF17") == 0) {
     	         if (bpmReadingDataReturned.get(23)) return;
	         allPositionValues[beamPassNumber][23] = value;
    	         verticalPositionValues[beamPassNumber][11] = value;
	         bpmReadingDataReturned.set(23);
       	         allValues++;
		 if (classBugs)
		    System.out.println("I:VPF17 allValues = " + allValues);
	     }
	     if (deviceName.compareTo("M:BPV100") == 0) {
	       if (bpmReadingDataReturned.get(25)) return;
	       allPositionValues[beamPassNumber][25] = value;
	       verticalPositionValues[beamPassNumber][12] = value;
	       bpmReadingDataReturned.set(25);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPV101") == 0) {
	       if (bpmReadingDataReturned.get(27)) return;
	       allPositionValues[beamPassNumber][27] = value;
	       verticalPositionValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(27);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPV102") == 0) {
	       if (bpmReadingDataReturned.get(29)) return;
	       allPositionValues[beamPassNumber][29] = value;
	       verticalPositionValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(29);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPV103") == 0) {
	       if (bpmReadingDataReturned.get(31)) return;
	       allPositionValues[beamPassNumber][31] = value;
	       verticalPositionValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(31);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV104") == 0) {
	       if (bpmReadingDataReturned.get(33)) return;
	       allPositionValues[beamPassNumber][33] = value;
	       verticalPositionValues[beamPassNumber][16] = value;   
	       bpmReadingDataReturned.set(33);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV105") == 0) {
	       if (bpmReadingDataReturned.get(35)) return;
	       allPositionValues[beamPassNumber][35] = value;
	       verticalPositionValues[beamPassNumber][17] = value;
	       bpmReadingDataReturned.set(35);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV106") == 0) {
	       if (bpmReadingDataReturned.get(37)) return;
	       allPositionValues[beamPassNumber][37] = value;
	       verticalPositionValues[beamPassNumber][18] = value;
               bpmReadingDataReturned.set(37);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV106 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV107") == 0) {
	       if (bpmReadingDataReturned.get(39)) return;
	       allPositionValues[beamPassNumber][39] = value;
	       verticalPositionValues[beamPassNumber][19] = value;
    	       bpmReadingDataReturned.set(39);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV107 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPV108") == 0) {
	       if (bpmReadingDataReturned.get(41)) return;
	       allPositionValues[beamPassNumber][41] = value;
	       verticalPositionValues[beamPassNumber][20] = value;
               bpmReadingDataReturned.set(41);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPV108 allValues = " + allValues);
	   }
           // I:VI701 is bit 42 and column 0. It is the first intensity slot and the default
           // threshold column on this line.
           if (deviceName.compareTo("I:VI701") == 0) {
	       if (bpmReadingDataReturned.get(42)) return;
	       allIntensityValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(42);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI701 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VI703") == 0) {
	       if (bpmReadingDataReturned.get(44)) return;
	       allIntensityValues[beamPassNumber][2] = value;
	       bpmReadingDataReturned.set(44);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI703 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VI705") == 0) {
	       if (bpmReadingDataReturned.get(46)) return;
	       allIntensityValues[beamPassNumber][4] = value;
	       bpmReadingDataReturned.set(46);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI705 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VI707") == 0) {
	       if (bpmReadingDataReturned.get(48)) return;
	       allIntensityValues[beamPassNumber][6] = value;
	       bpmReadingDataReturned.set(48);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI707 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VI709") == 0) {
	       if (bpmReadingDataReturned.get(50)) return;
	       allIntensityValues[beamPassNumber][8] = value;
	       bpmReadingDataReturned.set(50);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI709 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VI711") == 0) {
	       if (bpmReadingDataReturned.get(52)) return;
	       allIntensityValues[beamPassNumber][10] = value;
	       bpmReadingDataReturned.set(52);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI711 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VI714") == 0) {
	       if (bpmReadingDataReturned.get(54)) return;
	       allIntensityValues[beamPassNumber][12] = value;
	       bpmReadingDataReturned.set(54);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VI714 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VIF11") == 0) {
	       if (bpmReadingDataReturned.get(58)) return;
	       allIntensityValues[beamPassNumber][16] = value;
	       bpmReadingDataReturned.set(58);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF11 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VIF12") == 0) {
	       if (bpmReadingDataReturned.get(59)) return;
	       allIntensityValues[beamPassNumber][17] = value;
	       bpmReadingDataReturned.set(59);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF12 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VIF14") == 0) {
	       if (bpmReadingDataReturned.get(61)) return;
	       allIntensityValues[beamPassNumber][19] = value;
	       bpmReadingDataReturned.set(61);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF14 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VIF16") == 0) {
	       if (bpmReadingDataReturned.get(63)) return;
	       allIntensityValues[beamPassNumber][21] = value;
	       bpmReadingDataReturned.set(63);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF16 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VIF17") == 0) {
	       if (bpmReadingDataReturned.get(65)) return;
	       allIntensityValues[beamPassNumber][23] = value;
	       bpmReadingDataReturned.set(65);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VIF17 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV100") == 0) {
	       if (bpmReadingDataReturned.get(67)) return;
	       allIntensityValues[beamPassNumber][25] = value;
	       bpmReadingDataReturned.set(67);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIV101") == 0) {
	       if (bpmReadingDataReturned.get(69)) return;
	       allIntensityValues[beamPassNumber][27] = value;
	       bpmReadingDataReturned.set(69);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIV102") == 0) {
	       if (bpmReadingDataReturned.get(71)) return;
	       allIntensityValues[beamPassNumber][29] = value;
	       bpmReadingDataReturned.set(71);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIV103") == 0) {
	       if (bpmReadingDataReturned.get(73)) return;
	       allIntensityValues[beamPassNumber][31] = value;
	       bpmReadingDataReturned.set(73);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV104") == 0) {
	       if (bpmReadingDataReturned.get(75)) return;
	       allIntensityValues[beamPassNumber][33] = value;
	       bpmReadingDataReturned.set(75);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV105") == 0) {
	       if (bpmReadingDataReturned.get(77)) return;
	       allIntensityValues[beamPassNumber][35] = value;
	       bpmReadingDataReturned.set(77);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV106") == 0) {
	       if (bpmReadingDataReturned.get(79)) return;
	       allIntensityValues[beamPassNumber][37] = value;
	       bpmReadingDataReturned.set(79);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV106 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV107") == 0) {
	       if (bpmReadingDataReturned.get(81)) return;
	       allIntensityValues[beamPassNumber][39] = value;
	       bpmReadingDataReturned.set(81);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV107 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIV108") == 0) {
	       if (bpmReadingDataReturned.get(83)) return;
	       allIntensityValues[beamPassNumber][41] = value;
	       bpmReadingDataReturned.set(83);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIV108 allValues = " + allValues);
	   }			
           // The 120 GeV extra devices use bits 84 to 87. That is 2 × 42 + column, so the last
           // slot is bit 87 and the full pass count is 88.
           if (deviceName.compareTo("I:TOR702") == 0) {
	       if (bpmReadingDataReturned.get(84)) return;
	       acnetDevicesData[beamPassNumber][0] = value; 
	       bpmReadingDataReturned.set(84);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:TOR702 allValues = " + allValues);
	   }
           // On 120 GeV, M:TOR105 is acnet column 1, after I:TOR702 in column 0. On AP2 and D to A
           // it is column 0.
           if (deviceName.compareTo("M:TOR105") == 0) {
	       if (bpmReadingDataReturned.get(85)) return;
	       acnetDevicesData[beamPassNumber][1] = value; 
	       bpmReadingDataReturned.set(85);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:TOR105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("V:APSMOD") == 0) {
	       if (bpmReadingDataReturned.get(86)) return;
	       acnetDevicesData[beamPassNumber][2] = value; 
	       bpmReadingDataReturned.set(86);
	       allValues++;
	       if (classBugs)
	          System.out.println("V:APSMOD allValues = " + allValues);
	   }
           if (deviceName.compareTo("A:BEAM") == 0) {
	       if (bpmReadingDataReturned.get(87)) return;
	       acnetDevicesData[beamPassNumber][3] = value; 
	       bpmReadingDataReturned.set(87);
	       allValues++;
	       if (classBugs)
	          System.out.println("A:IBEAM allValues = " + allValues);
	   }  
	   if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
	       displaySomeStatus("Time: " + timeStamper() +
	         " Returned 120 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         ".  The value expected.");
	       publishMessage("Time: " + timeStamper() +
	         " Returned 120 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         ".  The value expected.");
	       System.out.println("Time: " + timeStamper() +
	         " Returned 120 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         ".  The value expected.");
         }
       }
       
       // 8 GeV readings
       if (this.BEAMLINE == 2) {
           
	   // 8 GeV reuses the 120 GeV numbering for bits 0 to 37 and then continues with the D-series
	   // monitors. Both use the same bits for the shared names, but the totals differ.
	   if (deviceName.compareTo("I:HP702") == 0) {
	       if (bpmReadingDataReturned.get(1)) return;
	       allPositionValues[beamPassNumber][1] = value;
	       horizontalPositionValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(1);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP702 allValues = " + allValues);
          }
	  if (deviceName.compareTo("I:HP704") == 0) {
	      if (bpmReadingDataReturned.get(3)) return;
	      allPositionValues[beamPassNumber][3] = value;
	      horizontalPositionValues[beamPassNumber][1] = value;
	      bpmReadingDataReturned.set(3);
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HP704 allValues = " + allValues);
          }
          if (deviceName.compareTo("I:HP706") == 0) {
	      if (bpmReadingDataReturned.get(5)) return;
              allPositionValues[beamPassNumber][5] = value;
	      horizontalPositionValues[beamPassNumber][2] = value;
	      bpmReadingDataReturned.set(5);
     	      allValues++;
	      if (classBugs)
	 	 System.out.println("I:HP706 allValues = " + allValues);
	 }
         if (deviceName.compareTo("I:HP708") == 0) {
	     if (bpmReadingDataReturned.get(7)) return;
	     allPositionValues[beamPassNumber][7] = value;
	     horizontalPositionValues[beamPassNumber][3] = value;
	     bpmReadingDataReturned.set(7);
	     allValues++;
	     if (classBugs)
                System.out.println("I:HP708 allValues = " + allValues);		  		 
          }
          if (deviceName.compareTo("I:HP710") == 0) {
	      if (bpmReadingDataReturned.get(9)) return;
	      allPositionValues[beamPassNumber][9] = value;
	      horizontalPositionValues[beamPassNumber][4] = value;
	      bpmReadingDataReturned.set(9);	
	      allValues++;
	      if (classBugs)
	         System.out.println("I:HP710 allValues = " + allValues);
           }
	   if (deviceName.compareTo("I:HP712") == 0) {
	       if (bpmReadingDataReturned.get(11)) return;
	       allPositionValues[beamPassNumber][11] = value;
	       horizontalPositionValues[beamPassNumber][5] = value;
	       bpmReadingDataReturned.set(11);
	       allValues++;
	       if (classBugs)
	         System.out.println("I:HP712 allValues = " + allValues);
           }
	   if (deviceName.compareTo("I:HP714") == 0) {
	       if (bpmReadingDataReturned.get(13)) return;
	       allPositionValues[beamPassNumber][13] = value;
	       horizontalPositionValues[beamPassNumber][6] = value;
	       bpmReadingDataReturned.set(13);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP714 allValues = " + allValues);
           }
	   if (deviceName.compareTo("I:HP714B") == 0) {
	       if (bpmReadingDataReturned.get(14)) return;
	       allPositionValues[beamPassNumber][14] = value;	
	       horizontalPositionValues[beamPassNumber][7] = value;
	       bpmReadingDataReturned.set(14);	       
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP714B allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF11") == 0) {
	       if (bpmReadingDataReturned.get(15)) return;
	       allPositionValues[beamPassNumber][15] = value;
	       horizontalPositionValues[beamPassNumber][8] = value;
	       bpmReadingDataReturned.set(15);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HPF11 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF13") == 0) {
	       if (bpmReadingDataReturned.get(18)) return;
	       allPositionValues[beamPassNumber][18] = value;
	       horizontalPositionValues[beamPassNumber][9] = value;
	       bpmReadingDataReturned.set(18);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HPF13 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF15") == 0) {
	       if (bpmReadingDataReturned.get(20)) return;
	       allPositionValues[beamPassNumber][20] = value;
	       horizontalPositionValues[beamPassNumber][10] = value;    
	       bpmReadingDataReturned.set(20);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HPF15 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HPF17") == 0) {
	       if (bpmReadingDataReturned.get(22)) return;
	       allPositionValues[beamPassNumber][22] = value;
	       horizontalPositionValues[beamPassNumber][11] = value;    
	       bpmReadingDataReturned.set(22);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HP517 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH100") == 0) {
	       if (bpmReadingDataReturned.get(24)) return;
               allPositionValues[beamPassNumber][24] = value;
	       horizontalPositionValues[beamPassNumber][12] = value;
	       bpmReadingDataReturned.set(24);
    	       allValues++;
      	       if (classBugs)
	          System.out.println("M:BPH100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH101") == 0) {
	       if (bpmReadingDataReturned.get(26)) return;
	       allPositionValues[beamPassNumber][26] = value;
	       horizontalPositionValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(26);
    	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH102") == 0) {
	       if (bpmReadingDataReturned.get(28)) return;
               allPositionValues[beamPassNumber][28] = value;
	       horizontalPositionValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(28);
	       allValues++;
	       if (classBugs)
       	          System.out.println("M:BPH102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BPH103") == 0) {
	       if (bpmReadingDataReturned.get(30)) return;
	       allPositionValues[beamPassNumber][30] = value;
               horizontalPositionValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(30);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH103 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH104") == 0) {
	       if (bpmReadingDataReturned.get(32)) return;
	       allPositionValues[beamPassNumber][32] = value;
	       horizontalPositionValues[beamPassNumber][16] = value;
	       bpmReadingDataReturned.set(32);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH104 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH105") == 0) {
	       if (bpmReadingDataReturned.get(34)) return;
               allPositionValues[beamPassNumber][34] = value;
	       horizontalPositionValues[beamPassNumber][17] = value;
	       bpmReadingDataReturned.set(34);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BPH106") == 0) {
	       if (bpmReadingDataReturned.get(36)) return; 
  	       allPositionValues[beamPassNumber][36] = value;
	       horizontalPositionValues[beamPassNumber][18] = value;
	       bpmReadingDataReturned.set(36);	   
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BPH106 allValues = " + allValues);
	   }
	   // From here the D-series stations are taken in falling order. D:BPH929 is bit 38 and
	   // horizontal column 19.
	   if (deviceName.compareTo("D:BPH929") == 0) {
		   if (bpmReadingDataReturned.get(38)) return; 
	  	   allPositionValues[beamPassNumber][38] = value;
	       horizontalPositionValues[beamPassNumber][19] = value;
	       bpmReadingDataReturned.set(38);	   
		   allValues++;
		   if (classBugs)
			System.out.println("D:BPH929 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH928") == 0) {
		   if (bpmReadingDataReturned.get(40)) return; 
	  	   allPositionValues[beamPassNumber][40] = value;
	       horizontalPositionValues[beamPassNumber][20] = value;
	       bpmReadingDataReturned.set(40);	   
		   allValues++;
		   if (classBugs)
			System.out.println("D:BPH928 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH926") == 0) {
		   if (bpmReadingDataReturned.get(42)) return; 
	  	   allPositionValues[beamPassNumber][42] = value;
	       horizontalPositionValues[beamPassNumber][21] = value;
	       bpmReadingDataReturned.set(42);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH926 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH924") == 0) {
		   if (bpmReadingDataReturned.get(44)) return; 
	  	   allPositionValues[beamPassNumber][44] = value;
	       horizontalPositionValues[beamPassNumber][22] = value;
	       bpmReadingDataReturned.set(44);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH924 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH922") == 0) {
		   if (bpmReadingDataReturned.get(46)) return; 
	  	   allPositionValues[beamPassNumber][46] = value;
	       horizontalPositionValues[beamPassNumber][23] = value;
	       bpmReadingDataReturned.set(46);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH922 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH920") == 0) {
		   if (bpmReadingDataReturned.get(48)) return; 
	  	   allPositionValues[beamPassNumber][48] = value;
	       horizontalPositionValues[beamPassNumber][24] = value;
	       bpmReadingDataReturned.set(48);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH920 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH918") == 0) {
		   if (bpmReadingDataReturned.get(50)) return; 
	  	   allPositionValues[beamPassNumber][50] = value;
	       horizontalPositionValues[beamPassNumber][25] = value;
	       bpmReadingDataReturned.set(50);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH918 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH916") == 0) {
		   if (bpmReadingDataReturned.get(52)) return; 
	  	   allPositionValues[beamPassNumber][52] = value;
	       horizontalPositionValues[beamPassNumber][26] = value;
	       bpmReadingDataReturned.set(52);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH916 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH914") == 0) {
		   if (bpmReadingDataReturned.get(54)) return; 
	  	   allPositionValues[beamPassNumber][54] = value;
	       horizontalPositionValues[beamPassNumber][27] = value;
	       bpmReadingDataReturned.set(54);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH914 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH913") == 0) {
		   if (bpmReadingDataReturned.get(55)) return; 
	  	   allPositionValues[beamPassNumber][55] = value;
	       horizontalPositionValues[beamPassNumber][28] = value;
	       bpmReadingDataReturned.set(55);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH913 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH911") == 0) {
		   if (bpmReadingDataReturned.get(57)) return; 
	  	   allPositionValues[beamPassNumber][57] = value;
	       horizontalPositionValues[beamPassNumber][29] = value;
	       bpmReadingDataReturned.set(57);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH911 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH909") == 0) {
		   if (bpmReadingDataReturned.get(59)) return; 
	  	   allPositionValues[beamPassNumber][59] = value;
	       horizontalPositionValues[beamPassNumber][30] = value;
	       bpmReadingDataReturned.set(59);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH909 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH907") == 0) {
		   if (bpmReadingDataReturned.get(61)) return; 
	  	   allPositionValues[beamPassNumber][61] = value;
	       horizontalPositionValues[beamPassNumber][31] = value;
	       bpmReadingDataReturned.set(61);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH907 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH905") == 0) {
		   if (bpmReadingDataReturned.get(63)) return; 
	  	   allPositionValues[beamPassNumber][63] = value;
	       horizontalPositionValues[beamPassNumber][32] = value;
	       bpmReadingDataReturned.set(63);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH905 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BPH904") == 0) {
		   if (bpmReadingDataReturned.get(64)) return; 
	  	   allPositionValues[beamPassNumber][64] = value;
	       horizontalPositionValues[beamPassNumber][33] = value;
	       bpmReadingDataReturned.set(64);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH904 allValues = " + allValues);
	   }
	   // D:BPH902 is bit 67. Bits 65 and 66 belong to the vertical D:BPV93B and D:BPV93A.
	   if (deviceName.compareTo("D:BPH902") == 0) {
		   if (bpmReadingDataReturned.get(67)) return; 
	  	   allPositionValues[beamPassNumber][67] = value;
	       horizontalPositionValues[beamPassNumber][34] = value;
	       bpmReadingDataReturned.set(67);	   
		   allValues++;
		   if (classBugs)
			   System.out.println("D:BPH902 allValues = " + allValues);
	   }
   	   // 8 GeV intensities use bit 69 + position column. I:HI702 is bit 70 and column 1.
   	   if (deviceName.compareTo("I:HI702") == 0) {
	       if (bpmReadingDataReturned.get(70)) return;
	       allIntensityValues[beamPassNumber][1] = value;
	       bpmReadingDataReturned.set(70);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI702 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:HI704") == 0) {
	       if (bpmReadingDataReturned.get(72)) return;
	       allIntensityValues[beamPassNumber][3] = value;
	       bpmReadingDataReturned.set(72);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI704 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI706") == 0) {
	       if (bpmReadingDataReturned.get(74)) return;
	       allIntensityValues[beamPassNumber][5] = value;
	       bpmReadingDataReturned.set(74);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI706 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI708") == 0) {
	       if (bpmReadingDataReturned.get(76)) return;
	       allIntensityValues[beamPassNumber][7] = value;
	       bpmReadingDataReturned.set(76);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI708 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI710") == 0) {
	       if (bpmReadingDataReturned.get(78)) return;
	       allIntensityValues[beamPassNumber][9] = value;
	       bpmReadingDataReturned.set(78);
	       allValues++;
    	       if (classBugs)
	          System.out.println("I:HI710 allValues = " + allValues);
	   }                                                     
   	   if (deviceName.compareTo("I:HI712") == 0) {
	       if (bpmReadingDataReturned.get(80)) return;
	       allIntensityValues[beamPassNumber][11] = value;
	       bpmReadingDataReturned.set(80);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI712 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI714") == 0) {
	       if (bpmReadingDataReturned.get(82)) return;
	       allIntensityValues[beamPassNumber][13] = value;
	       bpmReadingDataReturned.set(82);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI714 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HI714B") == 0) {
	       if (bpmReadingDataReturned.get(83)) return;
    	       allIntensityValues[beamPassNumber][14] = value;
	       bpmReadingDataReturned.set(83);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HI714B allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF11") == 0) {
	       if (bpmReadingDataReturned.get(84)) return;
	       allIntensityValues[beamPassNumber][15] = value;
	       bpmReadingDataReturned.set(84);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF11 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:HIF13") == 0) {
	       if (bpmReadingDataReturned.get(87)) return;
	       allIntensityValues[beamPassNumber][18] = value;
    	       bpmReadingDataReturned.set(87);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF13 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF15") == 0) {
	       if (bpmReadingDataReturned.get(89)) return;
	       allIntensityValues[beamPassNumber][20] = value;
    	       bpmReadingDataReturned.set(89);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF15 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:HIF17") == 0) {
	       if (bpmReadingDataReturned.get(91)) return;
	       allIntensityValues[beamPassNumber][22] = value;
    	       bpmReadingDataReturned.set(91);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:HIF17 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH100") == 0) {
	      if (bpmReadingDataReturned.get(93)) return;
	      allIntensityValues[beamPassNumber][24] = value;
	      bpmReadingDataReturned.set(93);
	      allValues++;
	      if (classBugs)
	         System.out.println("M:BIH100 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH101") == 0) {
	       if (bpmReadingDataReturned.get(95)) return;
	       allIntensityValues[beamPassNumber][26] = value;
	       bpmReadingDataReturned.set(95);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH101 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH102") == 0) {
	       if (bpmReadingDataReturned.get(97)) return;
	       allIntensityValues[beamPassNumber][28] = value;
	       bpmReadingDataReturned.set(97);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH102 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH103") == 0) {
	       if (bpmReadingDataReturned.get(99)) return;
	       allIntensityValues[beamPassNumber][30] = value;
	       bpmReadingDataReturned.set(99);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH103 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH104") == 0) {
	       if (bpmReadingDataReturned.get(101)) return; 
	       allIntensityValues[beamPassNumber][32] = value;
	       bpmReadingDataReturned.set(101);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH104 allValues = " + allValues);
	   }
           if (deviceName.compareTo("M:BIH105") == 0) {
	       if (bpmReadingDataReturned.get(103)) return;
	       allIntensityValues[beamPassNumber][34] = value;
    	       bpmReadingDataReturned.set(103);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH105 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("M:BIH106") == 0) {
	       if (bpmReadingDataReturned.get(105)) return;
	       allIntensityValues[beamPassNumber][36] = value;
	       bpmReadingDataReturned.set(105);
	       allValues++;
	       if (classBugs)
	          System.out.println("M:BIH106 allValues = " + allValues);
	   }
	   // D:BIH929 is bit 69 + 38 = 107 and column 38, the same column as D:BPH929.
	   if (deviceName.compareTo("D:BIH929") == 0) {
		   if (bpmReadingDataReturned.get(107)) return;
		   allIntensityValues[beamPassNumber][38] = value;
		   bpmReadingDataReturned.set(107);
		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH929 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH928") == 0) {
		   if (bpmReadingDataReturned.get(109)) return;
		   allIntensityValues[beamPassNumber][40] = value;
		   bpmReadingDataReturned.set(109);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH928 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH926") == 0) {
		   if (bpmReadingDataReturned.get(111)) return;
		   allIntensityValues[beamPassNumber][42] = value;
		   bpmReadingDataReturned.set(111);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH926 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH924") == 0) {
		   if (bpmReadingDataReturned.get(113)) return;
		   allIntensityValues[beamPassNumber][44] = value;
		   bpmReadingDataReturned.set(113);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH924 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH922") == 0) {
		   if (bpmReadingDataReturned.get(115)) return;
		   allIntensityValues[beamPassNumber][46] = value;
		   bpmReadingDataReturned.set(115);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH922 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH920") == 0) {
		   if (bpmReadingDataReturned.get(117)) return;
		   allIntensityValues[beamPassNumber][48] = value;
		   bpmReadingDataReturned.set(117);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH920 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH918") == 0) {
		   if (bpmReadingDataReturned.get(119)) return;
		   allIntensityValues[beamPassNumber][50] = value;
		   bpmReadingDataReturned.set(119);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH918 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH916") == 0) {
		   if (bpmReadingDataReturned.get(121)) return;
		   allIntensityValues[beamPassNumber][52] = value;
		   bpmReadingDataReturned.set(121);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH916 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH914") == 0) {
		   if (bpmReadingDataReturned.get(123)) return;
		   allIntensityValues[beamPassNumber][54] = value;
		   bpmReadingDataReturned.set(123);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH914 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH913") == 0) {
		   if (bpmReadingDataReturned.get(124)) return;
		   allIntensityValues[beamPassNumber][55] = value;
		   bpmReadingDataReturned.set(124);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH913 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH911") == 0) {
		   if (bpmReadingDataReturned.get(126)) return;
		   allIntensityValues[beamPassNumber][57] = value;
		   bpmReadingDataReturned.set(126);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH911 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH909") == 0) {
		   if (bpmReadingDataReturned.get(128)) return;
		   allIntensityValues[beamPassNumber][59] = value;
		   bpmReadingDataReturned.set(128);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH909 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH907") == 0) {
		   if (bpmReadingDataReturned.get(130)) return;
		   allIntensityValues[beamPassNumber][61] = value;
		   bpmReadingDataReturned.set(130);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH907 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH905") == 0) {
		   if (bpmReadingDataReturned.get(132)) return;
		   allIntensityValues[beamPassNumber][63] = value;
		   bpmReadingDataReturned.set(132);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH905 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH904") == 0) {
		   if (bpmReadingDataReturned.get(133)) return;
		   allIntensityValues[beamPassNumber][64] = value;
		   bpmReadingDataReturned.set(133);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH904 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("D:BIH902") == 0) {
		   if (bpmReadingDataReturned.get(136)) return;
		   allIntensityValues[beamPassNumber][67] = value;
		   bpmReadingDataReturned.set(136);
   		   allValues++;
		   if (classBugs)
			  System.out.println("D:BIH902 allValues = " + allValues);
	   }
	   // vertical readings
           if (deviceName.compareTo("I:VP701") == 0) {
	       // 8 GeV vertical monitors use verticalPositionValues with 34 dense columns, from 0 to
	       // 33.
	       if (bpmReadingDataReturned.get(0)) return;
	       allPositionValues[beamPassNumber][0] = value;
               verticalPositionValues[beamPassNumber][0] = value;
	       bpmReadingDataReturned.set(0);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP701 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VP703") == 0) {
	       if (bpmReadingDataReturned.get(2)) return;
	       allPositionValues[beamPassNumber][2] = value;
	       verticalPositionValues[beamPassNumber][1] = value;
	       bpmReadingDataReturned.set(2);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP703 allValues = " + allValues);
	   }
           if (deviceName.compareTo("I:VP705") == 0) {
	       if (bpmReadingDataReturned.get(4)) return;
	       allPositionValues[beamPassNumber][4] = value;
	       verticalPositionValues[beamPassNumber][2] = value;
	       bpmReadingDataReturned.set(4);
	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP705 allValues = " + allValues);
	   }
	   if (deviceName.compareTo("I:VP707") == 0) {
	       if (bpmReadingDataReturned.get(6)) return;
	       allPositionValues[beamPassNumber][6] = value;
	       verticalPositionValues[beamPassNumber][3] = value;
               bpmReadingDataReturned.set(6);
 	       allValues++;
	       if (classBugs)
	          System.out.println("I:VP707 allValues = " + allValues);
	   }
            if (deviceName.compareTo("I:VP709") == 0) {
		if (bpmReadingDataReturned.get(8)) return;
                allPositionValues[beamPassNumber][8] = value;
	        verticalPositionValues[beamPassNumber][4] = value;
 	        bpmReadingDataReturned.set(8);
                allValues++;
		if (classBugs)
		    System.out.println("I:VP709 allValues = " + allValues);
	    }
		if (deviceName.compareTo("I:VP711") == 0) {
		 	if (bpmReadingDataReturned.get(10)) return;
			allPositionValues[beamPassNumber][10] = value;
		 	verticalPositionValues[beamPassNumber][5] = value;
			bpmReadingDataReturned.set(10);
			allValues++;
			if (classBugs)
			    System.out.println("I:VP711 allValues = " + allValues);
		}
		if (deviceName.compareTo("I:VP714") == 0) {
			if (bpmReadingDataReturned.get(12)) return;
			allPositionValues[beamPassNumber][12] = value;
		 	verticalPositionValues[beamPassNumber][6] = value;
	 		bpmReadingDataReturned.set(12);
			allValues++;
			if (classBugs)
			   System.out.println("I:VP714 allValues = " + allValues);
		}
		if (deviceName.compareTo("I:VPF11") == 0) {
			if (bpmReadingDataReturned.get(16)) return;
			allPositionValues[beamPassNumber][16] = value;
	    	 	verticalPositionValues[beamPassNumber][7] = value;
		    	bpmReadingDataReturned.set(16);
			allValues++;
			if (classBugs)
	  		     System.out.println("I:VPF11 allValues = " + allValues);
		}
             if (deviceName.compareTo("I:VPF12") == 0) {
	    	 	if (bpmReadingDataReturned.get(17)) return;
	   	 	allPositionValues[beamPassNumber][17] = value;
	  	 	verticalPositionValues[beamPassNumber][8] = value;
		     	bpmReadingDataReturned.set(17);
	  	 	allValues++;
	 	 	if (classBugs)
		  		System.out.println("I:VPF12 allValues = " + allValues);
			}
		if (deviceName.compareTo("I:VPF14") == 0) {
			if (bpmReadingDataReturned.get(19)) return;
			allPositionValues[beamPassNumber][19] = value;
	  	 	verticalPositionValues[beamPassNumber][9] = value;
	    		bpmReadingDataReturned.set(19);
			allValues++;
			if (classBugs)
	  		   System.out.println("I:VPF14 allValues = " + allValues);
			}
		if (deviceName.compareTo("I:VPF16") == 0) {
	         	if (bpmReadingDataReturned.get(21)) return;
			allPositionValues[beamPassNumber][21] = value;
    		 	verticalPositionValues[beamPassNumber][10] = value;
	        		bpmReadingDataReturned.set(21);
			allValues++;
			if (classBugs)
	  		   System.out.println("I:VPF16 allValues = " + allValues);
		}
             if (deviceName.compareTo("I:VPF17") == 0) {
     			if (bpmReadingDataReturned.get(23)) return;
	         		allPositionValues[beamPassNumber][23] = value;
    	 		verticalPositionValues[beamPassNumber][11] = value;
	      		bpmReadingDataReturned.set(23);
       			allValues++;
			if (classBugs)
			   System.out.println("I:VPF17 allValues = " + allValues);
		}
		if (deviceName.compareTo("M:BPV100") == 0) {
	      		if (bpmReadingDataReturned.get(25)) return;
	       	 	allPositionValues[beamPassNumber][25] = value;
	       		verticalPositionValues[beamPassNumber][12] = value;
	       		bpmReadingDataReturned.set(25);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV100 allValues = " + allValues);
	   	}
             if (deviceName.compareTo("M:BPV101") == 0) {
		 	if (bpmReadingDataReturned.get(27)) return;
	       		allPositionValues[beamPassNumber][27] = value;
	       		verticalPositionValues[beamPassNumber][13] = value;
	       		bpmReadingDataReturned.set(27);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV101 allValues = " + allValues);
	   	}
            	if (deviceName.compareTo("M:BPV102") == 0) {
	       		if (bpmReadingDataReturned.get(29)) return;
	       		allPositionValues[beamPassNumber][29] = value;
	       		verticalPositionValues[beamPassNumber][14] = value;
	       		bpmReadingDataReturned.set(29);
	       		allValues++;
	       		if (classBugs)
	           	System.out.println("M:BPV102 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("M:BPV103") == 0) {
	       		if (bpmReadingDataReturned.get(31)) return;
	       		allPositionValues[beamPassNumber][31] = value;
	        		verticalPositionValues[beamPassNumber][15] = value;
	        		bpmReadingDataReturned.set(31);
		 	allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV103 allValues = " + allValues);
	   	}
 		if (deviceName.compareTo("M:BPV104") == 0) {
			if (bpmReadingDataReturned.get(33)) return;
	       		allPositionValues[beamPassNumber][33] = value;
	       		verticalPositionValues[beamPassNumber][16] = value;   
	       		bpmReadingDataReturned.set(33);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV104 allValues = " + allValues);
	    	}
 		if (deviceName.compareTo("M:BPV105") == 0) {
	      		if (bpmReadingDataReturned.get(35)) return;
	       		allPositionValues[beamPassNumber][35] = value;
	       		verticalPositionValues[beamPassNumber][17] = value;
	       		bpmReadingDataReturned.set(35);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV105 allValues = " + allValues);
	   	}
             if (deviceName.compareTo("M:BPV106") == 0) {
	       		if (bpmReadingDataReturned.get(37)) return;
	       		allPositionValues[beamPassNumber][37] = value;
	       		verticalPositionValues[beamPassNumber][18] = value;
               		bpmReadingDataReturned.set(37);
	       		allValues++;
	       		if (classBugs)
	          	System.out.println("M:BPV106 allValues = " + allValues);
	   	}
             // The D-series vertical monitors also go in falling order. D:BPV929 is bit 39 and
             // vertical column 19.
             if (deviceName.compareTo("D:BPV929") == 0) {
		 	if (bpmReadingDataReturned.get(39)) return;
		 	allPositionValues[beamPassNumber][39] = value;
		 	verticalPositionValues[beamPassNumber][19] = value;
		 	bpmReadingDataReturned.set(39);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV929 allValues = " + allValues);
	     		} 
             if (deviceName.compareTo("D:BPV927") == 0) {
		 	if (bpmReadingDataReturned.get(41)) return;
		 	allPositionValues[beamPassNumber][41] = value;
		 	verticalPositionValues[beamPassNumber][20] = value;
		 	bpmReadingDataReturned.set(41);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV927 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV925") == 0) {
		 	if (bpmReadingDataReturned.get(43)) return;
		 	allPositionValues[beamPassNumber][43] = value;
		 	verticalPositionValues[beamPassNumber][21] = value;
		 	bpmReadingDataReturned.set(43);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV925 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV923") == 0) {
		 	if (bpmReadingDataReturned.get(45)) return;
		 	allPositionValues[beamPassNumber][45] = value;
		 	verticalPositionValues[beamPassNumber][22] = value;
		 	bpmReadingDataReturned.set(45);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV923 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV921") == 0) {
		 	if (bpmReadingDataReturned.get(47)) return;
		 	allPositionValues[beamPassNumber][47] = value;
		 	verticalPositionValues[beamPassNumber][23] = value;
		 	bpmReadingDataReturned.set(47);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV921 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV919") == 0) {
		 	if (bpmReadingDataReturned.get(49)) return;
		 	allPositionValues[beamPassNumber][49] = value;
		 	verticalPositionValues[beamPassNumber][24] = value;
		 	bpmReadingDataReturned.set(49);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV919 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV917") == 0) {
		 	if (bpmReadingDataReturned.get(51)) return;
		 	allPositionValues[beamPassNumber][51] = value;
		 	verticalPositionValues[beamPassNumber][25] = value;
		 	bpmReadingDataReturned.set(51);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV917 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV915") == 0) {
		 	if (bpmReadingDataReturned.get(53)) return;
		 	allPositionValues[beamPassNumber][53] = value;
		 	verticalPositionValues[beamPassNumber][26] = value;
		 	bpmReadingDataReturned.set(53);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV915 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV912") == 0) {
		 	if (bpmReadingDataReturned.get(56)) return;
		 	allPositionValues[beamPassNumber][56] = value;
		 	verticalPositionValues[beamPassNumber][27] = value;
		 	bpmReadingDataReturned.set(56);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV912 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV910") == 0) {
		 	if (bpmReadingDataReturned.get(58)) return;
		 	allPositionValues[beamPassNumber][58] = value;
		 	verticalPositionValues[beamPassNumber][28] = value;
		 	bpmReadingDataReturned.set(58);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV910 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV908") == 0) {
		 	if (bpmReadingDataReturned.get(60)) return;
		 	allPositionValues[beamPassNumber][60] = value;
		 	verticalPositionValues[beamPassNumber][29] = value;
		 	bpmReadingDataReturned.set(60);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV908 allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV906") == 0) {
		 	if (bpmReadingDataReturned.get(62)) return;
		 	allPositionValues[beamPassNumber][62] = value;
		 	verticalPositionValues[beamPassNumber][30] = value;
		 	bpmReadingDataReturned.set(62);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV906 allValues = " + allValues);
		 	}
             // D:BPV93B and D:BPV93A sit at bits 65 and 66, between D:BPH904 at 64 and D:BPH902 at
             // 67.
             if (deviceName.compareTo("D:BPV93B") == 0) {
		 	if (bpmReadingDataReturned.get(65)) return;
		 	allPositionValues[beamPassNumber][65] = value;
		 	verticalPositionValues[beamPassNumber][31] = value;
		 	bpmReadingDataReturned.set(65);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV93B allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV93A") == 0) {
		 	if (bpmReadingDataReturned.get(66)) return;
		 	allPositionValues[beamPassNumber][66] = value;
		 	verticalPositionValues[beamPassNumber][32] = value;
		 	bpmReadingDataReturned.set(66);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV93A allValues = " + allValues);
		 	}
             if (deviceName.compareTo("D:BPV901") == 0) {
		 	if (bpmReadingDataReturned.get(68)) return;
		 	allPositionValues[beamPassNumber][68] = value;
		 	verticalPositionValues[beamPassNumber][33] = value;
		 	bpmReadingDataReturned.set(68);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("D:BPV901 allValues = " + allValues);
		 	}
	   	// I:VI701 is bit 69 and column 0, the first 8 GeV intensity slot.
	   	if (deviceName.compareTo("I:VI701") == 0) {
	       		if (bpmReadingDataReturned.get(69)) return;
	       		allIntensityValues[beamPassNumber][0] = value;
			bpmReadingDataReturned.set(69);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI701 allValues = " + allValues);
	   	}
           	if (deviceName.compareTo("I:VI703") == 0) {
	       		if (bpmReadingDataReturned.get(71)) return;
	       		allIntensityValues[beamPassNumber][2] = value;
	       		bpmReadingDataReturned.set(71);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI703 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VI705") == 0) {
	       		if (bpmReadingDataReturned.get(73)) return;
	       		allIntensityValues[beamPassNumber][4] = value;
	       		bpmReadingDataReturned.set(73);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI705 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VI707") == 0) {
	       		if (bpmReadingDataReturned.get(75)) return;
	       		allIntensityValues[beamPassNumber][6] = value;
	       		bpmReadingDataReturned.set(75);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI707 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VI709") == 0) {
	       		if (bpmReadingDataReturned.get(77)) return;
               		allIntensityValues[beamPassNumber][8] = value;
	       		bpmReadingDataReturned.set(77);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI709 allValues = " + allValues);
	   	}
 		if (deviceName.compareTo("I:VI711") == 0) {
	       		if (bpmReadingDataReturned.get(79)) return;
	       		allIntensityValues[beamPassNumber][10] = value;
	       		bpmReadingDataReturned.set(79);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI711 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VI714") == 0) {
	       		if (bpmReadingDataReturned.get(81)) return;
	      		allIntensityValues[beamPassNumber][12] = value;
	       		bpmReadingDataReturned.set(81);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VI714 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VIF11") == 0) {
	       		if (bpmReadingDataReturned.get(85)) return;
	       		allIntensityValues[beamPassNumber][16] = value;
	       		bpmReadingDataReturned.set(85);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VIF11 allValues = " + allValues);
	   	}
		if (deviceName.compareTo("I:VIF12") == 0) {
	       		if (bpmReadingDataReturned.get(86)) return;
	       		allIntensityValues[beamPassNumber][17] = value;
	       		bpmReadingDataReturned.set(86);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VIF12 allValues = " + allValues);
	   	}
           	if (deviceName.compareTo("I:VIF14") == 0) {
	       		if (bpmReadingDataReturned.get(88)) return;
	       		allIntensityValues[beamPassNumber][19] = value;
	      		bpmReadingDataReturned.set(88);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VIF14 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("I:VIF16") == 0) {
	       		if (bpmReadingDataReturned.get(90)) return;
	       		allIntensityValues[beamPassNumber][21] = value;
	       		bpmReadingDataReturned.set(90);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:VIF16 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("I:VIF17") == 0) {
		 	if (bpmReadingDataReturned.get(92)) return;
		 	allIntensityValues[beamPassNumber][23] = value;
		 	bpmReadingDataReturned.set(92);
		 	allValues++;
		 	if (classBugs)
		    	System.out.println("I:VIF17 allValues = " + allValues);
		 	}
		if (deviceName.compareTo("M:BIV100") == 0) {
	      		if (bpmReadingDataReturned.get(94)) return;
	     		allIntensityValues[beamPassNumber][25] = value;
	       		bpmReadingDataReturned.set(94);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV100 allValues = " + allValues);
	   	}
             if (deviceName.compareTo("M:BIV101") == 0) {
	       		if (bpmReadingDataReturned.get(96)) return;
	       		allIntensityValues[beamPassNumber][27] = value;
	       		bpmReadingDataReturned.set(96);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV101 allValues = " + allValues);
	   	}
             if (deviceName.compareTo("M:BIV102") == 0) {
	       		if (bpmReadingDataReturned.get(98)) return;
	       		allIntensityValues[beamPassNumber][29] = value;
	       		bpmReadingDataReturned.set(98);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV102 allValues = " + allValues);
	       	}
             if (deviceName.compareTo("M:BIV103") == 0) {
	       		if (bpmReadingDataReturned.get(100)) return;
		  	allIntensityValues[beamPassNumber][31] = value;
	       		bpmReadingDataReturned.set(100);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV103 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("M:BIV104") == 0) {
	       		if (bpmReadingDataReturned.get(102)) return;
	       		allIntensityValues[beamPassNumber][33] = value;
	       		bpmReadingDataReturned.set(102);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV104 allValues = " + allValues);
	   	}
           	if (deviceName.compareTo("M:BIV105") == 0) {
	       		if (bpmReadingDataReturned.get(104)) return;
	       		allIntensityValues[beamPassNumber][35] = value;
	       		bpmReadingDataReturned.set(104);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV105 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("M:BIV106") == 0) {
	       		if (bpmReadingDataReturned.get(106)) return;
	       		allIntensityValues[beamPassNumber][37] = value;
	       		bpmReadingDataReturned.set(106);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("M:BIV106 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("D:BIV929") == 0) {
		 	if (bpmReadingDataReturned.get(108)) return;
		 	allIntensityValues[beamPassNumber][39] = value;
		 	bpmReadingDataReturned.set(108);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV929 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV927") == 0) {
		 	if (bpmReadingDataReturned.get(110)) return;
		 	allIntensityValues[beamPassNumber][41] = value;
    		 	bpmReadingDataReturned.set(110);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV927 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV925") == 0) {
		 	if (bpmReadingDataReturned.get(112)) return;
		 	allIntensityValues[beamPassNumber][43] = value;
    		 	bpmReadingDataReturned.set(112);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV925 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV923") == 0) {
		 	if (bpmReadingDataReturned.get(114)) return;
		 	allIntensityValues[beamPassNumber][45] = value;
    		 	bpmReadingDataReturned.set(114);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV923 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV921") == 0) {
		 	if (bpmReadingDataReturned.get(116)) return;
		 	allIntensityValues[beamPassNumber][47] = value;
    		 	bpmReadingDataReturned.set(116);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV921 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV919") == 0) {
		 	if (bpmReadingDataReturned.get(118)) return;
		 	allIntensityValues[beamPassNumber][49] = value;
    		 	bpmReadingDataReturned.set(118);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV919 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV917") == 0) {
		 	if (bpmReadingDataReturned.get(120)) return;
		 	allIntensityValues[beamPassNumber][51] = value;
    		 	bpmReadingDataReturned.set(120);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV917 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV915") == 0) {
		 	if (bpmReadingDataReturned.get(122)) return;
		 	allIntensityValues[beamPassNumber][53] = value;
    		 	bpmReadingDataReturned.set(122);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV915 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV912") == 0) {
		 	if (bpmReadingDataReturned.get(125)) return;
		 	allIntensityValues[beamPassNumber][56] = value;
    		 	bpmReadingDataReturned.set(125);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV912 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV910") == 0) {
		 	if (bpmReadingDataReturned.get(127)) return;
		 	allIntensityValues[beamPassNumber][58] = value;
    		 	bpmReadingDataReturned.set(127);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV910 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV908") == 0) {
		 	if (bpmReadingDataReturned.get(129)) return;
		 	allIntensityValues[beamPassNumber][60] = value;
    		 	bpmReadingDataReturned.set(129);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV908 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV906") == 0) {
		 	if (bpmReadingDataReturned.get(131)) return;
		 	allIntensityValues[beamPassNumber][62] = value;
    		 	bpmReadingDataReturned.set(131);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV906 allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV93B") == 0) {
		 	if (bpmReadingDataReturned.get(134)) return;
		 	allIntensityValues[beamPassNumber][65] = value;
    		 	bpmReadingDataReturned.set(134);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV93B allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV93A") == 0) {
		 	if (bpmReadingDataReturned.get(135)) return;
		 	allIntensityValues[beamPassNumber][66] = value;
    		 	bpmReadingDataReturned.set(135);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV93A allValues = " + allValues);
		 	}
	   	if (deviceName.compareTo("D:BIV901") == 0) {
		 	if (bpmReadingDataReturned.get(137)) return;
		 	allIntensityValues[beamPassNumber][68] = value;
    		 	bpmReadingDataReturned.set(137);
		 	allValues++;
		 	if (classBugs)
		     	System.out.println("D:BIV901 allValues = " + allValues);
		 	}
	   	// The 8 GeV extra devices use bits 138 to 141. That is 2 × 69 + column, which gives a full
	   	// pass count of 142.
	   	if (deviceName.compareTo("I:TOR702") == 0) {
	       		if (bpmReadingDataReturned.get(138)) return;
	       		acnetDevicesData[beamPassNumber][0] = value; 
	       		bpmReadingDataReturned.set(138);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("I:TOR702 allValues = " + allValues);
	   	}
           	// D:TOR910 takes acnet column 1 on 8 GeV. On 120 GeV that column holds M:TOR105.
           	if (deviceName.compareTo("D:TOR910") == 0) {
	       		if (bpmReadingDataReturned.get(139)) return;
	       		acnetDevicesData[beamPassNumber][1] = value; 
	       		bpmReadingDataReturned.set(139);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("D:TOR910 allValues = " + allValues);
	   	}
	   	if (deviceName.compareTo("V:APSMOD") == 0) {
	       		if (bpmReadingDataReturned.get(140)) return;
	       		acnetDevicesData[beamPassNumber][2] = value; 
	       		bpmReadingDataReturned.set(140);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("V:APSMOD allValues = " + allValues);
	   	}
           	if (deviceName.compareTo("A:BEAM") == 0) {
	       		if (bpmReadingDataReturned.get(141)) return;
	       		acnetDevicesData[beamPassNumber][3] = value; 
	       		bpmReadingDataReturned.set(141);
	       		allValues++;
	       		if (classBugs)
	          		System.out.println("A:IBEAM allValues = " + allValues);
	   	}
           	if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
               		displaySomeStatus("Time: " + timeStamper() +
                 	" Returned 8 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
                 	".  The value expected.");
	       		publishMessage("Time: " + timeStamper() +
	         	" Returned 8 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         	".  The value expected.");
	       		System.out.println("Time: " + timeStamper() +
	         	" Returned 8 Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
	         	".  The value expected.");
         	}
       	}
	       
		// D to A beamline readings
		if (this.BEAMLINE == 3) {
		    // D to A has 7 positions, so P is 7. Bits 0 to 6 are positions, 7 to 13 are
		    // intensities and 14 to 17 are extra devices. horizontalPositionValues has 4 columns.
		    if (deviceName.compareTo("D:BPM801") == 0) {
			if (bpmReadingDataReturned.get(0)) return;
			allPositionValues[beamPassNumber][0] = value;
			horizontalPositionValues[beamPassNumber][0] = value;
			bpmReadingDataReturned.set(0);
		  	allValues++;
			if (classBugs)
			   System.out.println("D:BPM801 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPM802") == 0) {
			if (bpmReadingDataReturned.get(1)) return;
			allPositionValues[beamPassNumber][1] = value;
			horizontalPositionValues[beamPassNumber][1] = value;
			bpmReadingDataReturned.set(1);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPM802 allValues = " + allValues);
		    }			
		    if (deviceName.compareTo("D:BPM806") == 0) {
			    if (bpmReadingDataReturned.get(5)) return;
			    allPositionValues[beamPassNumber][5] = value;
			    horizontalPositionValues[beamPassNumber][2] = value;
			    bpmReadingDataReturned.set(5);
			    allValues++;
			if (classBugs)
			   System.out.println("D:BPM806 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPM807") == 0) {
			    if (bpmReadingDataReturned.get(6)) return;
			    allPositionValues[beamPassNumber][6] = value;
			    horizontalPositionValues[beamPassNumber][3] = value;
			    bpmReadingDataReturned.set(6);
			    allValues++;
			if (classBugs)
			   System.out.println("D:BPM807 allValues = " + allValues);
		    }
		    // D:BPI801 is bit 7 + 0 and column 0, paired with D:BPM801.
		    if (deviceName.compareTo("D:BPI801") == 0) {
			if (bpmReadingDataReturned.get(7)) return;
			allIntensityValues[beamPassNumber][0] = value;
			bpmReadingDataReturned.set(7);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI801 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPI802") == 0) {
			if (bpmReadingDataReturned.get(8)) return;
			allIntensityValues[beamPassNumber][1] = value;
			bpmReadingDataReturned.set(8);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI802 allValues = " + allValues);
	    	    }
		    if (deviceName.compareTo("D:BPI806") == 0) {
			if (bpmReadingDataReturned.get(12)) return;
			allIntensityValues[beamPassNumber][5] = value;
			bpmReadingDataReturned.set(12);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI806 allValues = " + allValues);
 	    	    }
		    if (deviceName.compareTo("D:BPI807") == 0) {
			if (bpmReadingDataReturned.get(13)) return;
			allIntensityValues[beamPassNumber][6] = value;
			bpmReadingDataReturned.set(13);
    		   	allValues++;
			if (classBugs)
		   	   System.out.println("D:BPI807 allValues = " + allValues);
		    }
		    // D to A vertical monitors take bits 2 to 4, between the horizontal ones.
		    // verticalPositionValues has 3 columns.
		    if (deviceName.compareTo("D:BPM803") == 0) {
			if (bpmReadingDataReturned.get(2)) return;
			allPositionValues[beamPassNumber][2] = value;
			verticalPositionValues[beamPassNumber][0] = value;
			bpmReadingDataReturned.set(2);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPM803 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPM804") == 0) {
			if (bpmReadingDataReturned.get(3)) return;
			allPositionValues[beamPassNumber][3] = value;
			verticalPositionValues[beamPassNumber][1] = value;
			bpmReadingDataReturned.set(3);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPM804 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPM805") == 0) {
			if (bpmReadingDataReturned.get(4)) return;
			allPositionValues[beamPassNumber][4] = value;
			verticalPositionValues[beamPassNumber][2] = value;
			bpmReadingDataReturned.set(4);
    		   	allValues++;
			if (classBugs)
		   	   System.out.println("D:BPM805 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPI803") == 0) {
			if (bpmReadingDataReturned.get(9)) return;
			allIntensityValues[beamPassNumber][2] = value;
			bpmReadingDataReturned.set(9);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI803 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPI804") == 0) {
			if (bpmReadingDataReturned.get(10)) return;
			allIntensityValues[beamPassNumber][3] = value;
			bpmReadingDataReturned.set(10);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI804 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BPI805") == 0) {
			if (bpmReadingDataReturned.get(11)) return;
			allIntensityValues[beamPassNumber][4] = value;
			bpmReadingDataReturned.set(11);
			allValues++;
			if (classBugs)
			   System.out.println("D:BPI805 allValues = " + allValues);
		    }
	            // The D to A extra devices use bits 14 to 17. That is 2 × 7 + column, which gives
	            // a full pass count of 18.
	            if (deviceName.compareTo("M:TOR105") == 0) {
			if (bpmReadingDataReturned.get(14)) return;
		       	acnetDevicesData[beamPassNumber][0] = value; 
			bpmReadingDataReturned.set(14);
			allValues++;
			if (classBugs)
			   System.out.println("M:TOR105 allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:IC728") == 0) {
			if (bpmReadingDataReturned.get(15)) return;
       			acnetDevicesData[beamPassNumber][1] = value; 
			bpmReadingDataReturned.set(15);
			allValues++;
			if (classBugs)
		  	   System.out.println("D:IC728 allValues = " + allValues);
		    }
	  	    if (deviceName.compareTo("V:APSMOD") == 0) {
		   	if (bpmReadingDataReturned.get(16)) return;
       			acnetDevicesData[beamPassNumber][2] = value; 
       			bpmReadingDataReturned.set(16);
			allValues++;
			if (classBugs)
		  	   System.out.println("V:APSMOD allValues = " + allValues);
		    }
		    if (deviceName.compareTo("D:BEAM") == 0) {
			if (bpmReadingDataReturned.get(17)) return;
		  	acnetDevicesData[beamPassNumber][3] = value; 
		  	bpmReadingDataReturned.set(17);
		 	allValues++;
		 	if (classBugs)
		    		System.out.println("D:IBEAM allValues = " + allValues);
		    }			    
 		    if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
				displaySomeStatus("Time: " + timeStamper() +
				" Returned D to A DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
				".  The value expected.");
				publishMessage("Time: " + timeStamper() +
				" Returned D to A DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
				".  The value expected.");
				System.out.println("Time: " + timeStamper() +
				" Returned D to A Gev DAQ values count = " + this.ALL_BPM_DAQ_JOB_DEVICES + 
				".  The value expected.");
			}
	    	}		
	}
          
   	// A reading with a non-zero status is not stored and does not set its bit. The device can
   	// still fill its slot later in the same pass with a good reading.
   	if (status != 0) {         
           	badAcnetDeviceCount++;
           	displaySomeStatus("Time: " + timeStamper() +
                   " ERROR reading acnet device: " + deviceName +
                   " with reading property!  Error = " + status);
           	publishMessage("Time: " + timeStamper() +
                   " ERROR reading acnet device: " + deviceName +
                   " with reading property!  Error = " + status);
           	if (classBugs)
              	System.out.println("Time: " + timeStamper() +
                 	" ERROR reading acnet device: " + deviceName +
                 	" with reading property!  Error = " + status);     			    	                  
       		// The limit uses integer division. For 18 devices it is 18 / 2 + 1 = 10 errors, for 74
       		// it is 38, for 88 it is 45, and for 142 it is 72. The test is equality, so it fires
       		// once per count cycle. The count is not reset when a pass completes, so errors add up
       		// across passes.
       		if (badAcnetDeviceCount == (this.ALL_BPM_DAQ_JOB_DEVICES / 2) + 1) {
          		stopBPMJob("Stopped on reading callback acnet devices errors -> " + 
                           badAcnetDeviceCount + " errors");
          		postErrorMessage("Acnet Error Device Count = " + badAcnetDeviceCount + 
               			" in the reading callback method\n" + 
               			".  Stopping DAQ job!" +
               			"  See the messages window for errors.");
		     	// The count starts over only after a stop. A job that is started again gets the
		     	// full error allowance back.
		     	badAcnetDeviceCount = 0;
       		}             
        } // end status if 
     		
    	// This completion block is shared by all beamlines. It runs on every call, including error
    	// readings, and acts only when the count matches exactly.
    	if (allValues == this.ALL_BPM_DAQ_JOB_DEVICES) {
       		if (classBugs)
	  		System.out.println("Beam pass number when allValues == this.ALL_BPM_DAQ_JOB_DEVICES = " + beamPassNumber);
       		if (classBugs)
	  		System.out.println("allValues in reading() callback = " + allValues);	     
       		// The count is reset before any threshold test. The next pass therefore counts from
       		// zero even when this pass fails the threshold and is not kept.
       		allValues = 0;
       		// The threshold is tested on the row just filled, because beamPassNumber is only
       		// raised further down. Column intensityThresholdDetectorIndex is a per-beamline
       		// intensity column. Column 0 is D:BPI701 on AP2, I:VI701 on 120 and 8 GeV, and
       		// D:BPI801 on D to A. A pass below the threshold does not advance beamPassNumber, so
       		// the next pass writes over the same row.
       		if (allIntensityValues[beamPassNumber][intensityThresholdDetectorIndex] >= intensityThresholdValue && !circularDAQ) {
	   		// In position mode, positionCategory chooses between the XY plot and the category
	   		// plot. Each plot refresh also clears every bit, so all devices can report again for
	   		// the next pass.
	   		if (position.isSelected() && !positionCategory.isSelected()) {
			 	updateBeamlineBPMXYPlot();
			 	bpmReadingDataReturned.clear();
		 	}
           		if (position.isSelected() && positionCategory.isSelected()) {
   		     		updateBeamlineBPMCategoryPlot();
		     		bpmReadingDataReturned.clear();
	   		}
		   	// Intensity mode always uses the category plot.
		   	if (intensity.isSelected()) {
		     		updateBeamlineBPMCategoryPlot();
				bpmReadingDataReturned.clear();
		   	}			    
       			// The pass number advances only in non-circular mode and only when the threshold
       			// is met.
       			beamPassNumber++;
       			// The last pass is only counted once it has passed the threshold. stopBPMJob is
       			// called first, then the averages and the final plot refresh follow. Averaging
       			// happens only here, once per non-circular run.
       			if (beamPassNumber == requestedBeamPasses) {
		    		stopBPMJob("Last beam pass of data collected ok");
		    		// In position mode the positions are averaged before the final plot call. The
		    		// position RMS, intensity averages and acnet averages follow afterwards, in
		    		// that order.
		    		if (position.isSelected()) {
				 	calculateAverageBPMPositions();
					if (!positionCategory.isSelected()) {
					    	updateBeamlineBPMXYPlot();
						bpmReadingDataReturned.clear();
					}
					else {
				    		updateBeamlineBPMCategoryPlot();
						bpmReadingDataReturned.clear();
					}
					calculateAndDisplayRmsBPMPosition();
		     			calculateAverageBPMIntensities();
					calculateAcnetAverageValues();
		 		}
		 		// In intensity mode all three averages are computed before the category plot
		 		// refresh. The position RMS comes last.
		 		if (intensity.isSelected()) {
		    			calculateAverageBPMPositions();
		    			calculateAverageBPMIntensities();
		    			calculateAcnetAverageValues();
		    			updateBeamlineBPMCategoryPlot();
					bpmReadingDataReturned.clear();
					calculateRmsBPMPositions();
		 		}
		 		// Both calls use the argument 2, which appears only on this end-of-run path.
		 		setRadioButtons(2);
		 		setIntensityThresholdParamsMenuItem(2);
			}			 		 
		}	
	        // circular DAQ
        	if (allIntensityValues[beamPassNumber][intensityThresholdDetectorIndex] >= intensityThresholdValue && 
                   circularDAQ && !repeatEventsOnly) {
	   		// Circular collection plots every pass that meets the threshold and does not stop the
	   		// job. Its end is marked by circularDAQBeamPasses instead.
	   		if (position.isSelected() && !positionCategory.isSelected()) {
				updateBeamlineBPMXYPlot();
				bpmReadingDataReturned.clear();
	   		}
          		if (position.isSelected() && positionCategory.isSelected()) {
		     		updateBeamlineBPMCategoryPlot();
				bpmReadingDataReturned.clear();
	   		}
	   		if (intensity.isSelected()) {
		     		updateBeamlineBPMCategoryPlot();
				bpmReadingDataReturned.clear();
	   		}
	   		// In circular mode the pass number stops rising at requestedBeamPasses and then stays
	   		// there. Later passes keep using that row.
	   		if (beamPassNumber != requestedBeamPasses) {
		       		beamPassNumber++;
			}
	   		// This flag is set once the circular run has filled requestedBeamPasses passes. It
	   		// stays set, because this method never clears it.
	   		if (beamPassNumber == requestedBeamPasses) {
		       		circularDAQBeamPasses = true;
	   		}
		}
	   	// This branch needs a non-zero timeDelta below 6000. Any negative value also passes the
	   	// test. Zero goes to the branch below instead.
	   	if (allIntensityValues[beamPassNumber][intensityThresholdDetectorIndex] >= intensityThresholdValue && 
                   circularDAQ && repeatEventsOnly && this.timeDelta != 0 && this.timeDelta < 6000) {
	   		// The 6000 limit is repeated in these messages. If the limit changes, change the text
	   		// with it.
	   		displaySomeStatus("Time: " + timeStamper() +
		   	" this.timeDelta < 6000...updating plot");
	   		publishMessage("Time: " + timeStamper() +
	           	" this.timeDelta < 6000...updating plot");
		   	if (classBugs)
		      	System.out.println("Time: " + timeStamper() +
			" this.timeDelta < 6000...updating plot");
	           	if (position.isSelected() && !positionCategory.isSelected()) {
				updateBeamlineBPMXYPlot();
				bpmReadingDataReturned.clear();
	           	}
	           		if (position.isSelected() && positionCategory.isSelected()) {
		     		updateBeamlineBPMCategoryPlot();
			 	bpmReadingDataReturned.clear();	
			}
         		if (intensity.isSelected()) {
			 	updateBeamlineBPMCategoryPlot();
			 	bpmReadingDataReturned.clear();	
			}
         		if (beamPassNumber != requestedBeamPasses) {
			 	beamPassNumber++;
			}
         		if (beamPassNumber == requestedBeamPasses) {
			 	circularDAQBeamPasses =  true;
			}
    	   	}
	   	// When timeDelta is 0 the slots are freed, but nothing is plotted and the pass number does
	   	// not advance. The next pass writes over this row.
	   	if (allIntensityValues[beamPassNumber][intensityThresholdDetectorIndex] >= intensityThresholdValue && 
                   circularDAQ && repeatEventsOnly && this.timeDelta == 0) {
	   		bpmReadingDataReturned.clear();
		}
	} // end allValues if
    }


    // BPM values
    

    /**
     * Each of these arrays holds both planes. A BPM's slot in them comes from horizontalIndexes or
     * verticalIndexes, not from its position in the name array.
     */
    

    /**
     * Indexed directly by saved-device number, so it needs at least SAVED_ACNET_DEVICES entries,
     * in the same order as getBeamlineSavedAcnetDeviceName.
     */
    

   
    
    public static String timeStamper () {
        // Uses the default locale's date-time style. Each message builds its own stamp, so a
        // status line and its matching message line can show different seconds.
        Date date = new Date();
        return DateFormat.getDateTimeInstance().format(date);
    }

    //This method puts a message in the status bar.
    public static void displaySomeStatus (String message) {
            // statusbar is used without a check, so it must be assigned before the first status
            // message.
            statusbar.setText(message);
    }


    //This method publishes a message in a message area.
    public static void publishMessage (String message) {
            MessageViewer.publish(message);
    }

    
    // dialog box for popping up an error message to the end user
    public static void postErrorMessage (String message) {
            // A null parent centres the modal dialog on the screen, and the call blocks until the
            // user dismisses it.
            JOptionPane.showMessageDialog(null, message," ERROR! ",
            			JOptionPane.ERROR_MESSAGE);
    }

    
    // dialog box for popping up a warning to the user
    public static void postWarningMessage (String message) {
            JOptionPane.showMessageDialog(null, message," WARNING! ",
                    	JOptionPane.WARNING_MESSAGE);
    }

    
    // dialog box for popping up an information message to the end user.
    public static void postInformationMessage (String message) {
            JOptionPane.showMessageDialog(null, message," MESSAGE! ",
            			JOptionPane.INFORMATION_MESSAGE);
    }


    
    // *************************** Email BPM data ********************************************
    private void emailBPMData () {
        
            // Builds the same section layout as writeBPMFileData. Each section has a header, then
            // one name-tab-value line per BPM, then a blank line.
            DecimalFormat posScaleFactor = new DecimalFormat("00.00");
            DecimalFormat intScaleFactor = new DecimalFormat("0.##E0");
            
            // Ask for the email address and subject line for this data.
            String emailAddress = JOptionPane.showInputDialog(null, "Enter Email Address: ", "Email BPM Data", JOptionPane.QUESTION_MESSAGE);
            String emailSubjectLine = JOptionPane.showInputDialog(null, "Enter Email Subject Line: ", "Email BPM Data", JOptionPane.QUESTION_MESSAGE);
            // Only a cancelled address prompt stops here. The subject prompt has already been
            // shown, and a cancelled subject passes null on to MailMessage.
            if (emailAddress == null) {
                    displaySomeStatus("Time: "+timeStamper()+" No email address entered!");
                    publishMessage("Time: "+timeStamper()+" No email address entered!");
			if (classBugs) System.out.println("Time: "+timeStamper()+"No email address entered!");
                    return;
            }
            
            try {
                // Create the message.
                StringBuffer data = new StringBuffer();
                MailMessage mm = new MailMessage("Pbar_Beamlines_BPM_Program",emailAddress, emailSubjectLine);
                // Mail goes through this one fixed SMTP host.
                mm.setHost("smtp.mail.example");
                
                // Get all of the horizontal Average BPM data
                data.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average BPM Position Values:\n\n");
                // While the detector counts are still 0, each section holds only its header.
                for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(horizontalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allAveragePositionValues[horizontalIndexes[i]]);
                    data.append("\n");
                }
                data.append("\n");
                // Now get all of the vertical Average BPM data
                data.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average BPM Position Values:\n\n");
                for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(verticalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allAveragePositionValues[verticalIndexes[i]]);
                    data.append("\n");
                }
                
                data.append("\n");
                // Get all of the horizontal RMS BPM data
                data.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" RMS BPM Position Values:\n\n");
                for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(horizontalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allRmsValues[horizontalIndexes[i]]);
                    data.append("\n");
                }
                data.append("\n");
                // Now get all of the vertical RMS BPM data
                data.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" RMS BPM Position Values:\n\n");
                for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(verticalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allRmsValues[verticalIndexes[i]]);
                    data.append("\n");
                }
                
                data.append("\n");
                // Get all of the horizontal Average Intensity data
                data.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average Intensity Values:\n\n");
                for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(horizontalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allAverageIntensityValues[horizontalIndexes[i]]);
                    data.append("\n");
                }
                data.append("\n");
                // Now get all of the vertical Average Intensity data
                data.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average Intensity Values:\n\n");
                for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                    // BPM name
                    data.append(verticalBPMNames[i]);
                    data.append("\t");
                    // Value
                    data.append(allAverageIntensityValues[verticalIndexes[i]]);
                    data.append("\n");
                }
                data.append("\n");
                
                // Now get all of the Averaged Acnet Values that are saved
                data.append("Averaged "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Acnet Values that are saved:\n\n");
                for (int i = 0; i < SAVED_ACNET_DEVICES; i++) {
                    data.append(pbarBeamlinesBPMNames.getBeamlineSavedAcnetDeviceName(i));
                    data.append("\t");
                    data.append(allAverageAcnetDeviceValues[i]);
                    data.append("\n");
                }
                data.append("\n");
                
                // Display the Beam passes for this data
                data.append("Misc. saved data:\n\n");
                // If currentBPMData is not set by now, the exception lands in the catch below and
                // nothing is sent.
                data.append("Beam passes for this data: "+currentBPMData.getBeamPassesValue()+"\n");
                
                mm.add(data.toString());

                // And send it!
                mm.send();
            } catch (Exception ex) {
                    ex.printStackTrace();
            }
            displaySomeStatus("Time: "+timeStamper()+" Pbar "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" BPM Data has been emailed to: "+emailAddress);
            publishMessage("Time: "+timeStamper()+" Pbar "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" BPM Data has been emailed to: "+emailAddress);
		if (classBugs) System.out.println("Time: "+timeStamper()+"Pbar "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" BPM Data has been emailed to: "+emailAddress);
            return;
    }


    
    // ******************** Write tab delimited floating point file with BPM information **********************
    private void writeBPMFileData () {

            // Writes the same sections in the same order as the email body, to a file the user
            // picks.
            displaySomeStatus("Time: "+timeStamper()+" writeBPMFileData()");
            publishMessage("Time: "+timeStamper()+" writeBPMFileData()");
		if (classBugs) System.out.println("Time: "+timeStamper()+" writeBPMFileData()");
            
            Double[] horizontalValues = new Double[60];
            Double[] verticalValues = new Double[60];
            StringBuffer textFile = new StringBuffer();
            StringBuffer fileName = new StringBuffer();
            
            // Default directory for the saved files
            File fileDirectory = new File("y:\\Debuncher BPM Data\\");

            // Open a file chooser
            final JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(fileDirectory);
            int returnVal = chooser.showSaveDialog(null);
            // Only an approved choice fills fileName.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                fileName.append(chooser.getSelectedFile());
            }

            //Handle CANCEL properly
            if (returnVal == JFileChooser.CANCEL_OPTION) return;
            
            try {
                    // Create file 
                    File outputFile = new File(fileName.toString());
                    // The file is created or truncated here, before any text is built. Nothing is
                    // written to it until the single write below.
                    FileWriter output = new FileWriter(outputFile);
                    
                    // Get all of the horizontal Average BPM data
                    textFile.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average BPM Position Values:\n\n");
                    for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(horizontalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allAveragePositionValues[horizontalIndexes[i]]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");
                    // Now get all of the vertical Average BPM data
                    textFile.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average BPM Position Values:\n\n");
                    for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(verticalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allAveragePositionValues[verticalIndexes[i]]);
                        textFile.append("\n");
                    }

                    textFile.append("\n");
                    // Now get all of the horizontal RMS BPM data
                    textFile.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" RMS BPM Position Values:\n\n");
                    for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(horizontalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allRmsValues[horizontalIndexes[i]]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");
                    // Now get all of the vertical RMS BPM data
                    textFile.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" RMS BPM Position Values:\n\n");
                    for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(verticalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allRmsValues[verticalIndexes[i]]);
                        textFile.append("\n");
                    }

                    textFile.append("\n");
                    // Get all of the horizontal Average Intensity data
                    textFile.append("Horizontal "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average Intensity Values:\n\n");
                    for (int i = 0; i < HORZ_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(horizontalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allAverageIntensityValues[horizontalIndexes[i]]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");
                    // Now get all of the vertical Average Intensity data
                    textFile.append("Vertical "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Average Intensity Values:\n\n");
                    for (int i = 0; i < VERT_BPM_DETECTORS; i++) {
                        // BPM name
                        textFile.append(verticalBPMNames[i]);
                        textFile.append("\t");
                        // Value
                        textFile.append(allAverageIntensityValues[verticalIndexes[i]]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");
                    
                    // Now get all of the Averaged Acnet Values that are saved
                    textFile.append("Averaged "+pbarBeamlinesBPMNames.getBeamlineName(BEAMLINE)+" Acnet Values that are saved:\n\n");
                    for (int i = 0; i < SAVED_ACNET_DEVICES; i++) {
                        textFile.append(pbarBeamlinesBPMNames.getBeamlineSavedAcnetDeviceName(i));
                        textFile.append("\t");
                        textFile.append(allAverageAcnetDeviceValues[i]);
                        textFile.append("\n");
                    }
                    textFile.append("\n");

                    // Display the Beam passes for this data
                    textFile.append("Misc. saved data:\n\n");
                    // currentBPMData must be set. Only IOException is caught around this block.
                    textFile.append("Beam passes for this data: "+currentBPMData.getBeamPassesValue()+"\n");
                    
                    // Write the data out and close the file
                    output.write(textFile.toString());
                    output.close();
            } catch (IOException ex) {
                    ex.printStackTrace();
            }
    }


    
    // *************************** Set DAQ Menu button *****************************************************
    protected void setMenusForDAQ (int test) {
            // 1 disables and 2 enables the fourth menu (index 3). Any other value leaves it alone.
            // The menu bar needs at least four menus.
            if (test == 1) {
            	    // turn the fourth menu off
                JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
                JMenu menu = menuBar.getMenu(3);
                menu.setEnabled(false);
            }
            if (test == 2) {
            	    // turn the fourth menu on
                JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
                JMenu menu = menuBar.getMenu(3);
                menu.setEnabled(true);
            }
    }

    
    
    // ************************ manual graph scaling ************************************
    private void manualGraphScaling () {
            
            // Accepted scaling values: 0.1 <= scalingValue <= 100.0

            displaySomeStatus("Time: "+timeStamper()+" manualGraphScaling() Current Manual Scaling is: +/- "+ scalingValue+" mm");
            publishMessage("Time: "+timeStamper()+" manualGraphScaling() Current Manual Scaling is: +/- "+ scalingValue+" mm");
		if (classBugs) System.out.println("Time: "+timeStamper()+" manualGraphScaling() Current Manual Scaling is: +/- "+ scalingValue+" mm");
            
            // The current value is offered as the initial text, so pressing OK without editing
            // stores the same value again.
            Double currentScalingValue = new Double(scalingValue);
            StringBuffer currentScalingValueString = new StringBuffer(currentScalingValue.toString());
            
            // With no selection list the dialog shows a text field and returns its String, or null
            // on cancel.
            String input = (String) JOptionPane.showInputDialog(null,
                            "Enter Scaling Value.  Current Manual Scaling is: +/- "+ scalingValue,
                            " Manual Scaling ",
                            JOptionPane.QUESTION_MESSAGE,
                            null, //icon
                            null, //string array
                            currentScalingValueString); // initial input

            try {
                    // On cancel, input is null and parseDouble throws NullPointerException. That
                    // falls to the general catch, which reports that no change was made.
                    double newScalingValue = Double.parseDouble(input);
                    // Both bounds are inclusive: 0.1 and 100.0 are accepted, while 0.09 is
                    // rejected and the old value is kept.
                    if ((newScalingValue < 0.1) || (newScalingValue > 100.0)) {
                            JOptionPane.showMessageDialog(null," Out-Of-Bounds Value Entered ->  "+newScalingValue+"   Bounds are: 0.1 <= scaling <= 100.0 \n", " ERROR ", JOptionPane.ERROR_MESSAGE);
                            displaySomeStatus("Time: "+timeStamper()+" Out-Of-Bounds Scaling Value Entered");
                            publishMessage("Time: "+timeStamper()+" Out-Of-Bounds Scaling Value Entered");

			        if (classBugs) System.out.println("Time: "+timeStamper()+" Out-Of-Bounds Scaling Value Entered");
                            
                            return;
                    }
                    scalingValue = newScalingValue;
            } catch (NumberFormatException nfe) {
                    // Text that does not parse as a double, such as "abc", lands here and keeps
                    // the old value.
                    JOptionPane.showMessageDialog(null," Incorrect Value Entered! Try Again "," ERROR ", JOptionPane.ERROR_MESSAGE);
                    displaySomeStatus("Time: "+timeStamper()+" Incorrect Scaling Value Entered");
                    publishMessage("Time: "+timeStamper()+" Incorrect Scaling Value Entered");
			if (classBugs) System.out.println("Time: "+timeStamper()+" Incorrect Scaling Value Entered");
                    return;

            } catch (Exception e) {
                    displaySomeStatus("Time: "+timeStamper()+" No Scaling Change Has Been Made!");
                    publishMessage("Time: "+timeStamper()+" No Scaling Change Has Been Made!");
			if (classBugs) System.out.println("Time: "+timeStamper()+" No Scaling Change Has Been Made!");
                return;
            }
   
            displaySomeStatus("Time: "+timeStamper()+" New Manual Scaling Value = "+scalingValue);
            publishMessage("Time: "+timeStamper()+" New Manual Scaling Value = "+scalingValue);
            
		if (classBugs) System.out.println("Time: "+timeStamper()+" New Manual Scaling Value = "+scalingValue);
    }

    
    
    /**
     * Follows the same prompt, check and store flow as manualGraphScaling, with inclusive bounds
     * 0.0 to 50000.0 in the McGs units shown. For example, 50000.0 is kept and 50000.1 is
     * rejected.
     */
    private void setIntensityThresholdValue () {
            
            // Accepted threshold values: 0.0 <= intensityThresholdValue <= 50000.0

            displaySomeStatus("Time: "+timeStamper()+" setIntensityThresholdValue() Current Intensity Threshold is: "+intensityThresholdValue+" McGs");
            publishMessage("Time: "+timeStamper()+" setIntensityThresholdValue() Current Intensity Threshold is: "+intensityThresholdValue+" McGs");
		if (classBugs) System.out.println("Time: "+timeStamper()+" setIntensityThresholdValue() Current Intensity Threshold is: "+intensityThresholdValue+" McGs");
            
            Double currentIntensityThresholdValue = new Double(intensityThresholdValue);
            StringBuffer currentIntesityThresholdValueString = new StringBuffer(currentIntensityThresholdValue.toString());
           
            String input = (String) JOptionPane.showInputDialog(null,
                    "Enter Intensity Threshold Value.  Current Intensity Threshold Value is: "+intensityThresholdValue+" McGs",
                    " Intensity Threshold Value ",
                    JOptionPane.QUESTION_MESSAGE,
                    null, //icon
                    null, //string array
                    currentIntesityThresholdValueString); // initial input

            try {
                    // On cancel, input is null, so this throws NullPointerException and the
                    // general catch reports that no change was made.
                    double newIntensityThresholdValue = Double.parseDouble(input);
                    if ((newIntensityThresholdValue < 0.0) || (newIntensityThresholdValue > 50000.0)) {
                            JOptionPane.showMessageDialog(null," Out-Of-Bounds Value Entered ->  "+newIntensityThresholdValue+"   Bounds are: 0.0 <= Intensity Threshold <= 50000.0 \n", " ERROR ", JOptionPane.ERROR_MESSAGE);
                            displaySomeStatus("Time: "+timeStamper()+" Out-Of-Bounds Intensity Threshold Value Entered");
                            publishMessage("Time: "+timeStamper()+" Out-Of-Bounds Intensity Threshold Value Entered");
			        if (classBugs) System.out.println("Time: "+timeStamper()+" Out-Of-Bounds Intensity Threshold Value Entered");
                return;
                    }
                    intensityThresholdValue = newIntensityThresholdValue;
            } catch (NumberFormatException nfe) {
                    JOptionPane.showMessageDialog(null," Incorrect Value Entered! Try Again "," ERROR ", JOptionPane.ERROR_MESSAGE);
                    displaySomeStatus("Time: "+timeStamper()+" Incorrect intensity threshold value entered");
                    publishMessage("Time: "+timeStamper()+" Incorrect intensity threshold value entered");
			if (classBugs) System.out.println("Time: "+timeStamper()+" Incorrect intensity threshold value entered");
                    return;
            } catch (Exception e) {
                    displaySomeStatus("Time: "+timeStamper()+" No intensity threshold change has been made!");
                    publishMessage("Time: "+timeStamper()+" No intensity threshold change has been made!");
			if (classBugs) System.out.println("Time: "+timeStamper()+" No intensity threshold change has been made!");
                    return;
            }

            displaySomeStatus("Time: "+timeStamper()+" New intensity threshold value = "+intensityThresholdValue+" McGs");
            publishMessage("Time: "+timeStamper()+" New intensity threshold value = "+intensityThresholdValue+" McGs");

		if (classBugs) System.out.println("Time: "+timeStamper()+" New intensity threshold value = "+intensityThresholdValue+" McGs");

    }


	// *************************************************************************
	/**
	 * Creates the menu and toolbar actions and registers them in the frame's
	 * action map.
	 */
	private void setupMenuActions() {


		AbstractAction SaveAction = new AbstractAction() { // build the save
															// element

			@Override
			public void actionPerformed(ActionEvent e) { // implement the
															// action

				if (false == pbarBeamlinesBPMProgram.canSaveData) {
					postWarningMessage("Displayed data is NOT raw orbit data!  No save allowed...");
					return;
				}

				displaySomeStatus("Time: " + timeStamper() + " Save");
				publishMessage("Time: " + timeStamper() + " Save");

				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Save");
				}

				// The job is stopped before saving so the arrays being written can't change while
				// the dialog is open.
				if (pbarBeamlinesBPMProgram.working == true) { // collecting
																// data
					stopBPMJob("Stopping DAQ on a request to save data.");

					JOptionPane.showMessageDialog(null,
							" Data Aquistion job has been stopped to save the data currently being displayed ",
							" STOPPING DAQ! ", JOptionPane.INFORMATION_MESSAGE);
				}

				// The decision checks below depend on this order: 0 is the database, 1 is the
				// file, 2 is cancel. Closing the dialog returns -1, which matches no branch, so
				// nothing is saved.
				Object[] options = { "Application Database", "PBAR y:\\Debuncher BPM Data Folder", "Cancel Save" };
				int decision = JOptionPane.showOptionDialog(null, "Save BPM Data ", "Save Data Location Select?",
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

				if (2 == decision) {
					return; // no action
				}

				if (1 == decision) { // FILE...WRITE DATA TO Y: DRIVE
					if (false == pbarBeamlinesBPMProgram.canSaveData) {
						JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ",
								JOptionPane.ERROR_MESSAGE);
						return;
					}

					writeBPMFileData();
				}

				if (0 == decision) { // SAVE DATA TO THE DATABASE
					if (false == pbarBeamlinesBPMProgram.canSaveData) {
						JOptionPane.showMessageDialog(null, "No current data in memory to store!", " ERROR ",
								JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The record gets the averaged arrays and the requested pass count of the
					// latest acquisition just before it is written.
					pbarBeamlinesBPMProgram.currentBPMData.setAllBpmPositions(pbarBeamlinesBPMProgram.allAveragePositionValues);
					pbarBeamlinesBPMProgram.currentBPMData.setAllBpmIntensities(pbarBeamlinesBPMProgram.allAverageIntensityValues);
					pbarBeamlinesBPMProgram.currentBPMData.setAllBpmRmsValues(pbarBeamlinesBPMProgram.allRmsValues);
					pbarBeamlinesBPMProgram.currentBPMData.setSavedAcnetDevices(pbarBeamlinesBPMProgram.allAverageAcnetDeviceValues);
					pbarBeamlinesBPMProgram.currentBPMData.setBeamPassesValue(pbarBeamlinesBPMProgram.requestedBeamPasses);

					pbarBeamlinesBPMProgram.pbarBeamlinesBPMDataBase.writeDataBaseRecord(currentBPMData);
				}
			}// end action code
		};// end new abstract action

		// ********************************************************************
		// ********************************************************************

		AbstractAction RunAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Run toolbar button selected.");
				publishMessage("Time: " + timeStamper() + " Run toolbar button selected.");

				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Run toolbar button selected.");
				}

				// Starts at 0, so if neither intensity nor position is selected, both checks pass
				// and no job is started.
				int status = 0;

				// These resets run before the reentrancy check below, so they take effect even
				// when the run is refused.
				pbarBeamlinesBPMProgram.circularDAQ = false;
				pbarBeamlinesBPMProgram.circularDAQBeamPasses = false;
				pbarBeamlinesBPMProgram.repeatEventsOnlyFirstTime = false;

				pbarBeamlinesBPMProgram.timeNew = 0;
				pbarBeamlinesBPMProgram.timeOld = 0;
				pbarBeamlinesBPMProgram.timeDelta = 0;

				// A second Run while a job is collecting is refused rather than starting another
				// job.
				if (true == working) {
					postErrorMessage("Program is collecting data.  Run action aborted.");
					return; // reentrancy problem...
				}

				// This finds its items by position: menu 4, items 0 and 1. Reordering the menu bar
				// or that menu changes which items get toggled.
				JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
				JMenu menu = menuBar.getMenu(4);
				JMenuItem item = menu.getItem(0);
				item.setSelected(true);
				item = menu.getItem(1);
				item.setSelected(false);
				// Argument 1 is used when a run starts. Stop and the getLiveDAQInfo failure path
				// pass 2.
				setRadioButtons(1);

				setIntensityThresholdParamsMenuItem(1);


				// The pass count restarts at zero. Saving stays refused until canSaveData is set
				// again.
				pbarBeamlinesBPMProgram.beamPassNumber = 0;
				pbarBeamlinesBPMProgram.canSaveData = false;

				// The scaling actions test the active plot references to decide which axes to
				// touch. Clearing them here means only the plots set up by this run get rescaled.
				pbarBeamlinesBPMProgram.horizontalBpmDataText = null;
				pbarBeamlinesBPMProgram.verticalBpmDataText = null;
				pbarBeamlinesBPMProgram.bothPlanesBpmDataText = null;

				pbarBeamlinesBPMProgram.activeHorizontalXYPlot = null;
				pbarBeamlinesBPMProgram.activeVerticalXYPlot = null;

				pbarBeamlinesBPMProgram.activeHorizontalPlaneCategoryplot = null;
				pbarBeamlinesBPMProgram.activeVerticalPlaneCategoryplot = null;

				// A nonzero status means the live DAQ settings could not be read. The buttons and
				// menu item are returned to their stopped state.
				status = getLiveDAQInfo();
				if (0 != status) {
					setRadioButtons(2);
					setIntensityThresholdParamsMenuItem(2);
					return;
				}

				// Intensity always uses a category plot. Position uses one only when
				// positionCategory is selected, otherwise an XY plot.
				if (pbarBeamlinesBPMProgram.intensity.isSelected()) {
					status = setupCategoryPlotType();
				}

				if (0 != status) {
					postErrorMessage("ERROR...One of the measurment parameters in the main GUI is" + 
							" incorrect.  Measurement aborted.");
					return;
				}

				if (pbarBeamlinesBPMProgram.position.isSelected()) {

					if (pbarBeamlinesBPMProgram.positionCategory.isSelected()) {
						status = setupCategoryPlotType();
					} else {
						status = setupXYPlotType();
					}

				}

				if (0 != status) {
					postErrorMessage("ERROR...One of the measurment parameters in the main GUI is "
							+ "incorrect.  Measurement aborted.");

					return; // one of the above failed
				}

				// A job starts only for the live sub-modes. Any other sub-mode ends after the plot
				// setup without starting acquisition.
				if (pbarBeamlinesBPMProgram.position.isSelected()
						&& (pbarBeamlinesBPMProgram.positionLive.isSelected() || pbarBeamlinesBPMProgram.positionLiveMinusRecall
								.isSelected())) {
					startBPMJob();
				}

				if (pbarBeamlinesBPMProgram.intensity.isSelected()
						&& (pbarBeamlinesBPMProgram.intensityLiveRaw.isSelected() || pbarBeamlinesBPMProgram.intensityLiveNormalized
								.isSelected() || pbarBeamlinesBPMProgram.intensityLiveDivRecall.isSelected())) {
					startBPMJob();
				}
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction StopAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " DAQ Job Stopped");
				publishMessage("Time: " + timeStamper() + " DAQ Job Stopped");				
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " DAQ Job Stopped");
				}


				// Marking every requested pass as taken makes the run count as complete. The
				// buttons are restored even when no job exists.
				pbarBeamlinesBPMProgram.beamPassNumber = pbarBeamlinesBPMProgram.requestedBeamPasses; // mark all requested
																		// beam passes
																		// as taken
				if (null != pbarBeamlinesBPMProgram.bpmDatajob) {
					stopBPMJob("Toolbar Stop button depressed");
				}

				
				setRadioButtons(2);
				setIntensityThresholdParamsMenuItem(2);
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction AutoScalingAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + 
						" Auto Scaling menu item selected");
				publishMessage("Time: " + timeStamper() + 
						" Auto Scaling menu item selected");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Auto Scaling menu item selected");
				}

				// Axis ranges are not changed while a job is collecting.
				if (pbarBeamlinesBPMProgram.working == true) {
					postErrorMessage("ERROR...Program is collecting data.  No scaling changes allowed");
					return;
				}

				if (!pbarBeamlinesBPMProgram.working) {

					// The active reference only gates the call. The axis changed belongs to the
					// stored plot field.
					if (null != pbarBeamlinesBPMProgram.activeHorizontalXYPlot) {
						ValueAxis horizontalXYPlotAxis = pbarBeamlinesBPMProgram.horizontalPositionsXYPlot.getRangeAxis();
						horizontalXYPlotAxis.setAutoRange(true);
					}

					if (null != pbarBeamlinesBPMProgram.activeVerticalXYPlot) {
						ValueAxis verticalXYPlotAxis = pbarBeamlinesBPMProgram.verticalPositionsXYPlot.getRangeAxis();
						verticalXYPlotAxis.setAutoRange(true);
					}

					if (null != pbarBeamlinesBPMProgram.activeHorizontalPlaneCategoryplot) {
						ValueAxis horizontalCategoryPlotAxis = pbarBeamlinesBPMProgram.positionValuesHorizontal.getRangeAxis();
						horizontalCategoryPlotAxis.setAutoRange(true);
					}

					if (null != pbarBeamlinesBPMProgram.overlaidVerticalCategoryPlotVertical) {
						ValueAxis verticalCategoryPlotAxis = pbarBeamlinesBPMProgram.positionValuesVertical.getRangeAxis();
						verticalCategoryPlotAxis.setAutoRange(true);
					}
				}

			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction ManualScalingAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				displaySomeStatus("Time: " + timeStamper() + 
						" Manual Scaling menu item selected");
				publishMessage("Time: " + timeStamper() + 
						" Manual Scaling menu item selected");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Manual Scaling menu item selected");
				}

				// manualGraphScaling runs before the working check, so it is called even during
				// acquisition. The new range is applied only when no job is running.
				manualGraphScaling();

				if (pbarBeamlinesBPMProgram.working == true) {
					postErrorMessage("ERROR...Program is collecting data.  No scaling changes allowed");
					return;
				}

				if (!pbarBeamlinesBPMProgram.working) {

					if (pbarBeamlinesBPMProgram.activeHorizontalXYPlot != null) {
						ValueAxis horizontalXYPlotAxis = pbarBeamlinesBPMProgram.horizontalPositionsXYPlot.getRangeAxis();
						// The range is symmetric about zero: scalingValue 3.0 gives -3.0 to 3.0.
						horizontalXYPlotAxis.setRange((-1.0 * pbarBeamlinesBPMProgram.scalingValue), pbarBeamlinesBPMProgram.scalingValue);
					}

					if (pbarBeamlinesBPMProgram.activeVerticalXYPlot != null) {
						ValueAxis verticalXYPlotAxis = pbarBeamlinesBPMProgram.verticalPositionsXYPlot.getRangeAxis();
						verticalXYPlotAxis.setRange((-1.0 * pbarBeamlinesBPMProgram.scalingValue), pbarBeamlinesBPMProgram.scalingValue);
					}

					if (pbarBeamlinesBPMProgram.activeHorizontalPlaneCategoryplot != null) {
						ValueAxis horizontalCategoryPlotAxis = pbarBeamlinesBPMProgram.positionValuesHorizontal.getRangeAxis();
						horizontalCategoryPlotAxis.setRange((-1.0 * pbarBeamlinesBPMProgram.scalingValue), pbarBeamlinesBPMProgram.scalingValue);
					}

					if (pbarBeamlinesBPMProgram.overlaidVerticalCategoryPlotVertical != null) {
						ValueAxis verticalCategoryPlotAxis = pbarBeamlinesBPMProgram.positionValuesVertical.getRangeAxis();
						verticalCategoryPlotAxis.setRange((-1.0 * pbarBeamlinesBPMProgram.scalingValue), pbarBeamlinesBPMProgram.scalingValue);
					}
				}
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction MailBPMDataAction = new AbstractAction() {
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

		// ********************************************************************
		// ********************************************************************

		AbstractAction ProgramParametersAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Program Parameters");
				publishMessage("Time: " + timeStamper() + " Program Parameters");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Program Parameters");
				}

				// A new frame is built on every selection, so repeated selections open separate
				// windows.
				JSimpleControlsFrame programParametersTextFrame = new JSimpleControlsFrame();

				JTextArea text = new JTextArea();

				text.setEditable(false);

				text.setText(" Nothing has been defined to be displayed yet!");

				programParametersTextFrame.getContentPane().setLayout(new GridLayout(1, 1));
				programParametersTextFrame.setSize(500, 300);
				programParametersTextFrame.setTitle("PBAR AP2Line Beam Position Program Parameters");
				programParametersTextFrame.getContentPane().add(text);
				programParametersTextFrame.setLocationRelativeTo(null);
				programParametersTextFrame.setVisible(true);
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction AcnetParametersAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Acnet Parameters");
				publishMessage("Time: " + timeStamper() + " Acnet Parameters");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Acnet Parameters");
				}

				JSimpleControlsFrame acnetParametersTextFrame = new JSimpleControlsFrame();

				JTextArea text = new JTextArea();

				text.setEditable(false);

				text.setText(" Nothing has been defined to be displyed yet\n");

				acnetParametersTextFrame.getContentPane().setLayout(new GridLayout(1, 1));
				acnetParametersTextFrame.setSize(500, 300);
				acnetParametersTextFrame.setTitle("PBAR AP2 Line Beam Position Acnet Parameters");
				acnetParametersTextFrame.getContentPane().add(text);
				acnetParametersTextFrame.setLocationRelativeTo(null);
				acnetParametersTextFrame.setVisible(true);
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction DetectorSelectAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Detector Select");
				publishMessage("Time: " + timeStamper() + " Detector Select");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Detector Select");
				}


				selectIntensityThresholdDetector();

			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction IntensityThresholdValueAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Intensity Threshold Value");
				publishMessage("Time: " + timeStamper() + " Intensity Threshold Value");				
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Intensity Threshold Value");
				}

				setIntensityThresholdValue();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction AP2Action = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Beamline Select Action - AP2");
				publishMessage("Time: " + timeStamper() + " Beamline Select Action - AP2");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Beamline Select Action - AP2");
				}

				// Written through the instance reference, but BEAMLINE is static. It must be set
				// before beamlineSetup runs.
				pbarBeamlinesBPMProgram.BEAMLINE = 0; // AP2

				beamlineSetup();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction P1_P2_AP1_120_GeVAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + 
						" Beamline Select Action P1_P2_AP1_120_GeV");
				publishMessage("Time: " + timeStamper() + 
						" Beamline Select Action P1_P2_AP1_120_GeV");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Beamline Select Action P1_P2_AP1_120_GeV");
				}

				pbarBeamlinesBPMProgram.BEAMLINE = 1; // P1_P2_AP1_120_GeV

				beamlineSetup();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction P1_P2_AP1_AP3_8GeVAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + 
						" Beamline Select Action P1_P2_AP1_AP3_8GeV");
				publishMessage("Time: " + timeStamper() + 
						" Beamline Select Action P1_P2_AP1_AP3_8GeV");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Beamline Select Action P1_P2_AP1_AP3_8GeV");
				}

				pbarBeamlinesBPMProgram.BEAMLINE = 2; // P1_P2_AP1_AP3_8GeV

				beamlineSetup();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction D_to_AAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Beamline Select Action - D to A");
				publishMessage("Time: " + timeStamper() + " Beamline Select Action - D to A");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + 
							" Beamline Select Action - D to A");
				}

				pbarBeamlinesBPMProgram.BEAMLINE = 3; // D to A

				beamlineSetup();
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction AllOrbitsAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " All Orbits Action");
				publishMessage("Time: " + timeStamper() + " All Orbits Action");
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " All Orbits Action");
				}

				// Only the flag changes here. A job that is already running is not restarted.
				pbarBeamlinesBPMProgram.repeatEventsOnly = false;
			}
		};

		// ********************************************************************
		// ********************************************************************

		AbstractAction RepeatEventsOnlyAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

				displaySomeStatus("Time: " + timeStamper() + " Repeat Events Only" );
				publishMessage("Time: " + timeStamper() + " Repeat Events Only" );
				if (classBugs) {
					System.out.println("Time: " + timeStamper() + " Repeat Events Only");
				}

				pbarBeamlinesBPMProgram.repeatEventsOnly = true;
			}
		};


		// ********************************************************************
		// ********************************************************************
		// ********************************************************************

		ActionMap am = this.getActionMap();

		// The action is found by these key strings. A renamed key no longer reaches its action.
		am.put("SaveAction", SaveAction);
		am.put("RunAction", RunAction);
		am.put("StopAction", StopAction);
		am.put("AutoScalingAction", AutoScalingAction);
		am.put("ManualScalingAction", ManualScalingAction);
		am.put("MailBPMDataAction", MailBPMDataAction);
		am.put("ProgramParametersAction", ProgramParametersAction);
		am.put("AcnetParametersAction", AcnetParametersAction);
		am.put("DetectorSelectAction", DetectorSelectAction);
		am.put("IntensityThresholdValueAction", IntensityThresholdValueAction);
		am.put("AP2Action", AP2Action);
		am.put("P1_P2_AP1_120_GeVAction", P1_P2_AP1_120_GeVAction);
		am.put("P1_P2_AP1_AP3_8GeVAction", P1_P2_AP1_AP3_8GeVAction);
		am.put("D_to_AAction", D_to_AAction);
		am.put("AllOrbitsAction", AllOrbitsAction);
		am.put("RepeatEventsOnlyAction", RepeatEventsOnlyAction);
	}


    // ############################# Empty Arguments Frame
    // Choose Intensity Threshold Detector
    // Detector Frame
    private void selectIntensityThresholdDetector() {
        detectorSelectFrame = new JSimpleControlsFrame();
        detectorSelectFrame.getContentPane().setLayout(new FlowLayout());
        // The index must lie inside the combo's items, or Swing throws IllegalArgumentException,
        // even for 0 when the list is empty.
        detectorNameComboBox.setSelectedIndex(intensityThresholdDetectorIndex);
        detectorNameComboBox.addActionListener(this);
        // A Swing component has one parent, so adding the shared combo here takes it out of any
        // earlier frame.
        detectorSelectFrame.getContentPane().add(detectorNameComboBox);
        detectorSelectFrame.setSize(300, 100);
        detectorSelectFrame.setTitle(" Intensity Threshold Detector Select ");
        detectorSelectFrame.setLocationRelativeTo(null);
        detectorSelectFrame.setVisible(true);
        detectorSelectFrame.setResizable(false);
    }


    // ##############################Beamline Selection Frame
    // Choose Beamline to Display
    // Beamline Frame
    private void selectBeamlines() {
        beamlineSelectFrame = new JSimpleControlsFrame();
        beamlineSelectFrame.getContentPane().setLayout(new FlowLayout());
        // Needs at least four beamline entries for the default index 3.
        beamlineNameComboBox.setSelectedIndex(BEAMLINE);
        beamlineNameComboBox.addActionListener(this);
        beamlineSelectFrame.getContentPane().add(beamlineNameComboBox);
        beamlineSelectFrame.setSize(350, 100);
        beamlineSelectFrame.setTitle(" Select A Beamline To Display");
        beamlineSelectFrame.setLocationRelativeTo(null);
        beamlineSelectFrame.setVisible(true);
        beamlineSelectFrame.setResizable(false);
    }


    // ################################DISABLE (1) OR ENABLE (2) THE BUTTONS/CONTROLS
    private void setRadioButtons(int whichAction) {
        // Disabling Radio Buttons()
        if (whichAction == 1) {
            // The loop bounds 18 and 3 must match the array sizes, and every slot must be filled
            // before this call.
            for (int i = 0; i < 18; ++i) {
                radioButtonReferences[i].setEnabled(false);
            }
        }
        // Enabling Radio Buttons()
        if (whichAction == 2) {
            for (int i = 0; i < 18; ++i) {
                radioButtonReferences[i].setEnabled(true);
            }
        }
        // Disabling Buttons()
        if (whichAction == 1) {
            for (int i = 0; i < 3; ++i) {
                buttonReferences[i].setEnabled(false);
            }
        }
        // Enabling Buttons()
        if (whichAction == 2) {
            for (int i = 0; i < 3; ++i) {
                buttonReferences[i].setEnabled(true);
            }
        }
        // Must follow the blanket enable above, which would otherwise turn these back on. In
        // intensity mode the units and axis choices do not apply.
        if (intensity.isSelected() && (whichAction == 2)) {
            positionMeters.setEnabled(false);
            positionPhase.setEnabled(false);
            viewHoriz.setEnabled(false);
            viewVert.setEnabled(false);
        }
        if (position.isSelected() && (whichAction == 2)) {
            positionMeters.setEnabled(true);
            positionPhase.setEnabled(true);
            viewHoriz.setEnabled(true);
            viewVert.setEnabled(true);
        }
    }


    // Disabling (1) or Enabling (2) Intensity Threshold Menu()
    private static void setIntensityThresholdParamsMenuItem(int action) {
        // Only 1 disables and only 2 enables; any other value changes nothing.
        if (action == 1) {
            JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
            // Reaches the menu through the static instance, so that field must be set before this
            // runs, or it throws. Index 3 is the fourth menu, and the bar must hold at least four.
            JMenu menu = menuBar.getMenu(3);
            menu.setEnabled(false);
        }
        if (action == 2) {
            JMenuBar menuBar = pbarBeamlinesBPMProgram.getJMenuBar();
            JMenu menu = menuBar.getMenu(3);
            menu.setEnabled(true);
        }
    }


    // Create a Progress Bar
    private void createProgressBar(int start, int end, String title, boolean state) {
        testingProgress = new JProgressBar(start, end);
        // True gives a moving bar with no value. False shows a percentage instead: range 0 to 200
        // at value 50 reads 25%.
        testingProgress.setIndeterminate(state);
        testingProgress.setEnabled(true);
        testingProgress.setVisible(true);
        if (state == false) {
            testingProgress.setStringPainted(true);
        }

        // Create A Frame for the Progress Bar
        testingProgressFrame = new JSimpleControlsFrame();
        testingProgressFrame.setSize(400, 75);
        testingProgressFrame.getContentPane().setLayout(new GridLayout(1, 1));
        testingProgressFrame.getContentPane().add(testingProgress);
        testingProgressFrame.setTitle(title);
        testingProgress.setEnabled(true);
        testingProgressFrame.setVisible(true);
        // Not resizeable
        testingProgressFrame.setResizable(false);
        testingProgressFrame.setLocationRelativeTo(null);
    }

    // ############################Define the Accessor and Mutator Methods

    public static void setClassBugs(boolean onOff) {
        classBugs = onOff;
    }


    public static boolean isClassBugs() {
        return (classBugs);
    }


    // ###########################Create a String of the class name and hash code
    @Override
    public String toString() {
        // Builds the class name, a fixed separator character and the hash code in hex; a hash of
        // 255 appears as "ff".
        return getClass().getName() + (char) 64 + Integer.toHexString(hashCode());
    }
}
