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

}
