/*
 * Runs a Swing console for linac wire scanners. Each module tab shows live position,
 * steps-remaining and intensity readings. A per-module scan thread steps a motor, averages paired
 * position and intensity readings, and plots them for Gaussian fitting. Data-acquisition
 * callbacks, or fake-data threads, write the latest readings with a running count into shared
 * hashtables. Scan threads and a 200 ms display timer read those tables under each table's own
 * lock. Scan threads do not press buttons; they raise a per-module flag that the timer turns into
 * a Stop click.
 */
package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.Chart;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.swing.DmqControlButton;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import cern.jdve.ChartRenderer;
import cern.jdve.Style;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.event.AxisEvent;
import cern.jdve.event.AxisListener;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;
import cern.jdve.renderer.ScatterChartRenderer;
import cern.jdve.utils.DataRange;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.sql.SQLException;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import cern.jdve.data.DataSet;
import cern.jdve.graphic.ChartAnnotation;
import java.util.TimerTask;
import org.apache.commons.math.optimization.fitting.GaussianFitter;
import org.apache.commons.math.optimization.fitting.GaussianFunction;
import org.apache.commons.math.optimization.general.LevenbergMarquardtOptimizer;
import gov.velvetro.controls.daq.events.ClockEvent;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import gov.velvetro.controls.daq.context.CollectionContext;
import java.util.Random;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The main class for the LinacWireScan application. This application displays
 * the widgets needed to operate a linac wire scanner.
 */

public class LinacWireScan extends JControlsFrame
        implements DbServer.Constants {

    private static final long serialVersionUID = 1L;

    public static final Color darkGreen = new Color(0, 100, 0); // darkGreen (not predefined)
    
    /**
     * Source, beam and data types are asked for once by Save Fit and then reused for every later
     * save; null means not yet chosen.
     */
    LinacSourceType linacSourceType = null;
    LinacBeamType  linacBeamType = null;
    DataType dataType = null;
    /**
     * The last title typed in Save Fit, offered as the default the next time the title dialog
     * opens.
     */
    String dataTitle = "";
    /**
     * Database data-set number for saved fits. When it is null, Save Fit sets it to the database
     * maximum plus one, and the Data Set Options menu can set it or clear it.
     */
    Integer fileDataSet = null;

    /**
     * Holds the running frame, set as soon as the constructor starts, so code without an instance
     * reference can reach the window.
     */
    public static JFrame jFrame = null;

   /**
    * These are objects that keep track of the readback values along with a
    * cumulative count of the number of times the readings have come in.
    */
   class DataPoint
   {
      /**
       * A nonzero error marks a failed reading; the DAQ callbacks store a failed reading as 0 with
       * the error code.
       */
      public int error;
      public double reading;
      /**
       * Rises by one per callback for the device and wraps to 1 after Long.MAX_VALUE. Consumers
       * compare it with a saved count to tell a fresh reading from one they already used.
       */
      public long count;

      /**
       * The normal constructor sets the values up to their eventual state.
       * 
       * error The error code delivered by the callback, reading the value
       *           being returned, count the cumulative number of readings.
       */
      DataPoint(int error, double reading, long count)
      {
         this.error = error;
         this.reading = reading;
         this.count = count;
      }
   }

    /**
     * Same bookkeeping as DataPoint, for integer basic-status words; DisplayUpdater tests status
     * with the device's BasicStatusScaling.isOn.
     */
    class IntegerDataPoint {
        public int error;

        public int status;

        public long count;

        IntegerDataPoint(int error, int status, long count) {
            this.error = error;
            this.status = status;
            this.count = count;
		}
            
    }

    // feeds the current fake scan position of a module to the callback
    class FakeDataPosition implements Runnable {
        int numDevices;
        String []device;
        LWSFakeReadingCallback callback;
        /**
         * volatile so that stopData, called from another thread, ends the loop once the current
         * sleep finishes.
         */
        volatile boolean running = true;
        /**
         * About fifteen updates per second; each pass reports the same fake position for every
         * position device of the module.
         */
        long pauseTime = 66L;
        int iModule;

        /**
         * Copies the device names into a new array, so later changes to the caller's array do not
         * change what this feed reports.
         */
        FakeDataPosition(String []devices, LWSFakeReadingCallback callback, int iModule) {
            numDevices = devices.length;
            device = new String[numDevices];
            for (int i = 0; i < numDevices; i++) {
                device[i] = devices[i];
                this.callback = callback;
                this.iModule = iModule;
            }
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // An interrupt only cuts the pause short; the loop keeps running until
                    // stopData clears running.
                    Thread.sleep(pauseTime);
                } catch (InterruptedException e) {}
                long currentTimeMillis = System.currentTimeMillis();
                for (int i = 0; i < numDevices; i++) {
                    // Status and error are passed as 0, so fake positions never arrive flagged as
                    // failed, and the value is whatever the scan thread last put into
                    // fakeScanPosition for this module.
                    callback.reading(device[i], 0, 0, new Date(currentTimeMillis), null,
                            fakeScanPosition[iModule]);
                }
            }
        }

        public void stopData() {
            running = false;
        }
    }

    // tab panels and the common message window
    JTabbedPane overallTabbedPane;
    // GUI objects
    JTabbedPane scanTabbedPane;
    /**
     * One grid panel per module holding that module's charts; ScanDeviceAction and the
     * plot-parameter dialog empty and refill it.
     */
    JPanel []plotPanel;
    /**
     * messageWindow is a place to output application messages
     */
    ApplicationMessageWindow messageWindow;

    /**
     * 2D array of Charts
     */
    Chart[][] scanChart;
    // the actual data to fit goes here (and the fit results)
    /**
     * 2D array of objects containing data to fit
     */
    FitPolyGaussianData[][] fitPolyGaussianData;

    // buttons
    JButton[] startButton;
    /**
     * Stop is also clicked from code: by start() when the readback is missing, and by
     * DisplayUpdater when a scan thread raises stopButtonDoClick.
     */
    JButton[] stopButton;
    JButton[] resumeButton;
    JButton[] outButton;

    JButton[] fitButton;
    JButton[] removeFitButton;
    JButton[] fitResultsButton;
    JButton[] saveFitButton;
    JButton[] restoreLimitsButton;

    DmqControlButton[] dmqButton;
    /**
     * A scan thread sets its module's flag to true when it ends a scan. DisplayUpdater clears the
     * flag and clicks Stop, which resets the buttons and logs the average intensity.
     */
    boolean[] stopButtonDoClick;

    /**
     * daqClockEvent is the DAQ clock event for the linac wire scanners.
     */
    int daqClockEvent = 0x1d;
    
    /**
     * Up to three decimals with at least one integer digit, for example 12.34567 shows as 12.346.
     * Used for live readings, fit annotations and the double editors of the parameter tables.
     */
    NumberFormat nf = new DecimalFormat("#0.###");
   /**
    * This is the format for numbers shown in scientific notation.
    */
    NumberFormat sciFormat = new DecimalFormat("0.###E0");

    /**
     * Row m lists the intensity device of each chart in module m. It pairs element by element with
     * xDevices and plotType, so all three rows for a module must be the same length; chart i plots
     * yDevices[m][i] against xDevices[m][i].
     */
    static String[][] yDevices = {
        { "L:D03WSX", "L:D03WSY", "L:D03WSU", "L:D03WSX", "L:D03WSY", "L:D03WSU"},
        { "L:D13WSX", "L:D13WSY", "L:D13WSU", "L:D13WSX", "L:D13WSY", "L:D13WSU"},
        { "L:D23WSX", "L:D23WSY", "L:D23WSU", "L:D23WSX", "L:D23WSY", "L:D23WSU"},
        { "L:D33WSX", "L:D33WSY", "L:D33WSU", "L:D33WSX", "L:D33WSY", "L:D33WSU"},
        { "L:D43WSX", "L:D43WSY", "L:D43WSU", "L:D43WSX", "L:D43WSY", "L:D43WSU"},
        { "L:D53WSX", "L:D53WSY", "L:D53WSU", "L:D53WSX", "L:D53WSY", "L:D53WSU"},
        { "L:D63WSX", "L:D63WSY", "L:D63WSU", "L:D63WSX", "L:D63WSY", "L:D63WSU"},
        { "L:D73WSX", "L:D73WSY", "L:D73WSU", "L:D73WSX", "L:D73WSY", "L:D73WSU"},
        { "L:D81WSX", "L:D81WSY", "L:D81WSU"},
        { "L:D83WSX", "L:D83WSY", "L:D83WSU"},
        { "L:DE1WSX", "L:DE1WSY", 
          "L:DE1WSX", "L:DE1WSY"},
        { "L:DE3WSX", "L:DE3WSY", 
          "L:DE3WSX", "L:DE3WSY"},
        { "L:DE4WSX", "L:DE4WSY", 
          "L:DE4WSX", "L:DE4WSY"},
        { "L:W4H", "L:W4V", 
          "L:W4H", "L:W4V"}
    };

    /**
     * The position device that gives each chart its X value. ScanDeviceAction overwrites the
     * leading entries of a row with the chosen scan device, so this static table changes at run
     * time.
     */
    static String[][] xDevices = {
        { "L:D03WPX", "L:D03WPX", "L:D03WPX", "L:D03WPX", "L:D03WPY", "L:D03WPU"},
        { "L:D13WPX", "L:D13WPX", "L:D13WPX", "L:D13WPX", "L:D13WPY", "L:D13WPU"},
        { "L:D23WPX", "L:D23WPX", "L:D23WPX", "L:D23WPX", "L:D23WPY", "L:D23WPU"},
        { "L:D33WPX", "L:D33WPX", "L:D33WPX", "L:D33WPX", "L:D33WPY", "L:D33WPU"},
        { "L:D43WPX", "L:D43WPX", "L:D43WPX", "L:D43WPX", "L:D43WPY", "L:D43WPU"},
        { "L:D53WPX", "L:D53WPX", "L:D53WPX", "L:D53WPX", "L:D53WPY", "L:D53WPU"},
        { "L:D63WPX", "L:D63WPX", "L:D63WPX", "L:D63WPX", "L:D63WPY", "L:D63WPU"},
        { "L:D73WPX", "L:D73WPX", "L:D73WPX", "L:D73WPX", "L:D73WPY", "L:D73WPU"},
        { "L:D81WPX", "L:D81WPX", "L:D81WPX"},
        { "L:D83WPX", "L:D83WPX", "L:D83WPX"},
        { "L:DE1WPX", "L:DE1WPX", "L:DE1WPX", "L:DE1WPY"},
        { "L:DE3WPX", "L:DE3WPX", "L:DE3WPX", "L:DE3WPY"},
        { "L:DE4WPX", "L:DE4WPX", "L:DE4WPX", "L:DE4WPY"},
        { "L:W4HPOS", "L:W4HPOS", "L:W4HPOS", "L:W4VPOS"}
    };

    /**
     * A value from 0 to 5 that indexes plotXMin, plotXMax, plotYMin, plotYMax and plotColor, and
     * the rows of the plot-parameter table. The table labels types 0 to 2 as signal against the
     * scan device and 3 to 5 as signal against that plane's own position device; getPlaneChart and
     * Save Fit treat 3, 4 and 5 as the per-plane charts.
     */
    static int[][] plotType = {
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2, 3, 4, 5},
        {0, 1, 2},
        {0, 1, 2},
        {0, 1,
         3, 4},
        {0, 1,
         3, 4},
        {0, 1,
         3, 4},
        {0, 1,
         3, 4}
    };

    /**
     * Grid rows for each module's chart panel. GridLayout ignores the column count when rows are
     * nonzero, so six charts in 2 rows give 3 columns, three charts in 1 row give 3, and four
     * charts in 2 rows give 2.
     */
    static int[] numPlotRow = {
        2,
        2,
        2,
        2,
        2,
        2,
        2,
        2,
        1,
        1,
        2,
        2,
        2,
        2
    };

    /**
     * Per-module wire intensity devices. All of them are requested on the DAQ clock event; with
     * fake data each module row gets one FakeDataIntensity thread.
     */
    public static String[][] daqIntensityDevices =  Wire.daqIntensityDevices;

    // beam transmission intensity devices
   /**
    * FakeDataIntensity sends fixed readings under these names through the same callback as the
    * scan devices.
    */
    // Non-wire intensity devices
    static String linacIntensityDevice = "L:D7TOR";
    /**
     * Averaged over a scan like the linac device. When the source type is IMinus, Save Fit stores
     * the I-minus average in this device's place.
     */
    static String hMinusIntensityDevice = "L:HTOR4";
    static String iMinusIntensityDevice = "L:ITOR1";

    // actual arrays of positions corresponding to readings
    /**
     * Properties that contain the wire position.
     */
    public static String[][] daqPositionDevices = Wire.daqPositionDevices;

    /**
     * Parallel to daqPositionDevices: entry [m][d] is the steps-remaining device for position
     * device [m][d], which ScanDeviceAction relies on when it matches them by index.
     */
    static String[][] daqStepsRemainingDevices =  Wire.daqStepsRemainingDevices;

    /**
     * Only flagged position devices get a basic-status request and scaling; the others keep a null
     * scaling entry and never affect the tab colour.
     */
    static boolean[][] daqPositionsHasBasicStatus = Wire.daqPositionsHasBasicStatus;

 
	/**
	 * The per-module arrays are indexed by module and line up with these titles.
	 */
    // Tab titles, one per scan module
    static String[] scanTabbedPaneTitle = {
        "Module 0",
        "Module 1",
        "Module 2",
        "Module 3",
        "Module 4",
        "Module 5",
        "Module 6",
        "Module 7",
        "Up Chop",
        "Up Q2",
        "400 Lamb",
        "400 DQD4",
        "400 USpec",
        "400 SADump"
    };


    // out position (mm) for each module
    /**
     * outPosition is the position the wire is moved to to get it out of the way when not scanning
     */
    double []outPosition = {
        -50.0,  // module 0
        -50.0,
        -50.0,
        -50.0,
        -50.0,
        -50.0,
        -50.0,
        -50.0,  // module 7
        -25.0,  // Up Chop
        -35.0,  // Up Q2
        -35.0,  // 400 Lamb
        -35.0,  // 400 DQD4
        -50.0,  // 400 USpec
        -40.0   // 400 SADump
    };

    /**
     * Built only on the real-data path. DisplayUpdater reads it only when fakeData is false, and a
     * null entry means no status check for that device.
     */
    BasicStatusScaling[][] basicStatusPositionScaling;

    // panels, info labels
    JLabel [][]daqPositionLabel;
    JLabel [][]daqPositionText;
    JLabel []stepsRemainingLabel;
    JLabel []stepsRemainingText;
    JLabel []linacIntensityLabel;
    JLabel []linacIntensityText;
    /**
     * Shows whether daqClient currently allows settings; DisplayUpdater rewrites it on every pass.
     */
    JLabel []dmqSettingStatus;

    // devices to scan, one per module
    /**
     * String[] scanDevice is the name of the motor controller drive to change the Wire position
     */
    static String[] scanDevice;
    /**
     * stepsRemainingDevice is the name of the device for displaying the value of the number of steps remaining
     */
    static String[] stepsRemainingDevice;

    // do scan thread parameters
    /**
     * deltaScanSteps Scanning in steps, how many motor steps to move the wire scanner before collecting another set of data. The default is 20 steps.
     * If the user specifies units other then steps deltaScanmm is the prefered specification of the step size.
     */
    static double []deltaScanSteps = { // delta positions per scan step
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
        20.0,
    };

    /**
     * deltaScanmm Scanning in mm, how many mm to move the wire scanner before collecting another set of data. The default is 0.1 mm.
     * If the user specifies units other then steps deltaScanmm is the prefered specification of the step size.
     */
    static double []deltaScanmm = { // delta mm per scan step
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
        0.1,
    };

    /**
     * startPosition is where to start the scan (mm)
     */
    static double []startPosition = {
        -50.0,  // module 0 scan start in Actual Position Units (mm)
        -50.0,
        -50.0,
        -50.0,
        -50.0,
        -50.0,
        -50.0,
        -50.0,  // module 7
        -50.0,  // Up Chop
        -50.0,  // Up Q2
        -50.0,  // 400 Lamb
        -50.0,  // 400 DQD4
        -50.0,  // 400 USpec
        -50.0   // 400 SADump
    };

    /**
     * stopPosition is where to stop the scan (mm)
     */
    static double []stopPosition = {
        50.0,  // module 0 scan stop in Actual Position Units (mm)
        50.0,
        50.0,
        50.0,
        50.0,
        50.0,
        50.0,
        50.0,  // module 7
        50.0,  // Up Chop
        50.0,  // Up Q2
        50.0,  // 400 Lamb
        50.0,  // 400 DQD4
        50.0,  // 400 USpec
        50.0   // 400 SADump
    };

    /**
     * Number of readings averaged into each plotted point, per module; the module table keeps it
     * at 1 or more. A reading counts only when both its position count and its intensity count
     * have changed since the last accepted pair.
     */
    static int []numReadingsPerPoint = {
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
        1,
    };

    /**
     * boolean goToStartPosition, if the wire is in a position other then the start of the scan when the
     * start button is pushed the wire will move to the start position if goToStartPosition is true.
     */
    static boolean goToStartPosition = true;
    /**
     * In mm mode, false makes the scan recompute the step count before every move; true keeps the
     * count computed once when the DoScan was built. Steps mode ignores it.
     */
    static boolean fixedStepSize = true;
    /**
     * true scans a fixed number of motor steps and converts that to mm; false scans a fixed mm
     * delta and converts it to steps. Read only when Start builds a DoScan.
     */
    static boolean motorSteps = true;

    /**
     * doScan Scan objects
     */
    // Scan runners, one per module
         // True means that we are in motor steps
    DoScan []doScan;

    // average intensity levels
    double []averageLinacIntensity;
    /**
     * Scan-wide averages stored when a scan thread ends or when Fit stops a scan; -1 means no
     * average yet, or no valid pulse during the scan.
     */
    double []averageHMinusIntensity;
    double []averageIMinusIntensity;

    // fake data threads
    FakeDataIntensity []jobIntensity;
    /**
     * Fake threads are created only when fakeData is true; otherwise these arrays stay null.
     */
    Thread [] fakeIntensity;
    FakeDataPosition [] jobPosition;
    Thread [] fakePosition;

   /** The current fake scan position for each module */
    /**
     * fakeScanPosition replaces the wire position during testing when the motor is not being used (fakeData is "true")
     */
    double []fakeScanPosition;

    // fake data test parameters      
    static int []fakeGaussianIndex = {0,     1,     2,     0,     1,     2};
   /**
    * These are some values used to make fake scan data. Each dataset has a
    * peak height, a peak position, and a peak sigma. It also has a background
    * level and a noise sigma. The noise is gaussian random.
    */
    /**
     * peakPosition is the nominal peak position of the signal (mm)
     */
    static       double []peakPosition = {-32.77, -16.39,  -0.42};
    /**
     * Heights and noise levels are negative, so fake signals are dips. FitPolyGaussianData negates
     * Y before fitting, and the default Y range from 0 to -1 is drawn reversed.
     */
    static       double []peakHeight =   {-0.43,  -0.28,  -0.21};
    /**
     * peakSigma is the nominal peak width of the signal (mm)
     */
    static       double []peakSigma =     {2.14,  2.14,   3.93};

    /**
     * A constant offset added to every fake reading; noiseSigma scales Random.nextGaussian for the
     * jitter on top of it.
     */
    static       double []noiseLevel =   {-0.03,  -0.03,  -0.03};
    static       double []noiseSigma =    {0.006,  0.006, 0.006};

    /**
     * Fixed at false here. When true, the constructor starts simulation threads and the test fit
     * database in place of DAQ jobs, and DisplayUpdater skips the tab status colouring.
     */
    boolean fakeData = false;

    /**
     * plotYMin Y minimum for plotting
     */
    // Plot presets that can be changed from GUI
    static double []plotYMin = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    /**
     * plotYMax Y maximum for plotting
     */
    static double []plotYMax = {-1.0, -1.0, -1.0, -1.0, -1.0, -1.0};

    /**
     * plotXMin X minimum for plotting
     */
    static double []plotXMin = {-50.0, -50.0, -50.0, -50.0, -50.0, -50.0};
    /**
     * plotXMax X maximum for plotting
     */
    static double []plotXMax = {50.0, 50.0, 50.0, 50.0, 50.0, 50.0};

    // colors for plots (wire direction color)
    /**
     * plotColor graph points color
     */
    static Color []plotColor = {
        darkGreen,
        Color.orange,
        Color.blue,
        
        darkGreen,
        Color.orange,
        Color.blue
    };

    /**
     * Line width, marker size and fit width are shared by all plot types. The plot table writes
     * them, and they apply to charts built after the change.
     */
    static int plotLineWidth = 1;
    static int plotMarkerSize = 2;
    static int fitLineWidth = 1;

    static Color fitColor = Color.red;

    /**
     * Read by FitPolyGaussianData.fit: 1 selects the quadratic-background fitter and any other
     * value selects the plain Gaussian fitter. The global dialog resets unknown values to 0.
     */
    int fitType = 0;
    /**
     * lineRadioButtonState, the default is true, thus plot points and lines connecting points
     */
 // 0 = Gaussian plus constant, 1 = Gaussian plus quadratic background
    boolean lineRadioButtonState = true;
    /**
     * lines, the default is true, thus plot points and lines connecting points
     */
    boolean lines = true;

    /**
     * Set in jbInit from the length of xDevices; every per-module array is sized from it, so each
     * static per-module table needs at least that many rows.
     */
    int numModules;

   /**
    * The latest intensity and position readings, keyed by device name.
    */
    //  Latest beam intensity readings, keyed by device request
    Hashtable<String,DataPoint> intensityReadings  = new Hashtable<String,DataPoint>();
    /**
     * positionReadings holds the latest position reading for each position device
     */
    Hashtable<String,DataPoint> positionReadings   = new Hashtable<String,DataPoint>();
    /**
     * Each reading table is locked on itself by every writer and reader. Entries are replaced,
     * never modified, so a DataPoint taken under the lock can safely be read after the lock is
     * released.
     */
    Hashtable<String,DataPoint> stepsRemainingReadings = new Hashtable<String,DataPoint>();
    /**
     * Keyed by the position device name, without the status property suffix, so it lines up with
     * daqPositionDevices.
     */
    Hashtable<String,IntegerDataPoint> positionBasicStatus  = new Hashtable<String, IntegerDataPoint>();

    /**
     * Readings arrive keyed by the full request string. The callbacks keep the text before the
     * first '@', so "L:D03WPX@p,67,f" becomes "L:D03WPX".
     */
    int nameParseSeparator = '@';

    /**
     * Status requests carry ".PRBSTS.RAW" before the '@', so the status callback cuts at the first
     * '.', turning "L:D03WPX.PRBSTS.RAW@p,67,f" into "L:D03WPX".
     */
    int basicStatusNameParseSeparator= '.';

    // dmq stuff 
    //  Data acquisition client
    final DaqClient daqClient;

    /**
     * One setting job per module for its scan motors. A scan thread adds its own
     * MotorSettingDataCallback to the job before moving the motor and removes it when the scan is
     * done.
     */
    SettingJob[] motorSettingJobScan;
    /**
     * motorSettingJobOut setting job used to move a wire out
     */
    SettingJob motorSettingJobOut;

    ReadingJob dmqPositionReadingJob;
    // Intensity reading jobs
    ReadingJob dmqIntensityReadingJob;
    ReadingJob dmqstepsRemainingReadingJob;
    /**
     * The basic-status reading job, created only on the real-data path;
     * DMQPositionBasicStatusReadingCallback fills positionBasicStatus from its replies.
     */
    ReadingJob dmqPositionBasicStatusReadingJob;

    /**
     * Builds the data path: either fake-data threads or DAQ reading and setting jobs, then the
     * display timer, one DoScan per module and the extra tabs. It uses dmqButton, numModules,
     * scanDevice, the charts and overallTabbedPane, so jbInit must already have built them.
     */
    public LinacWireScan() {

        super();

        jFrame = this;

        // The credential handler is attached before any job or button uses the client.
        daqClient = new DaqClient();
        daqClient.setCredentialHandler(new DefaultCredentialHandler());

        for (int i = 0; i < dmqButton.length; i++) {
            // client must be initialized before it can be assigned to buttons
            dmqButton[i].setClient(daqClient);
        }

        // One slot per module. Setting jobs fill the slots only on the real-data path, so in fake
        // mode every entry stays null.
        motorSettingJobScan = new SettingJob[daqIntensityDevices.length];

        if (fakeData) { // fake data testing

            // Every fake position starts at its module's scan start.
            fakeScanPosition = new double[numModules];
            for (int i = 0; i < numModules; i++) {
                fakeScanPosition[i] = startPosition[i];
            }

            jobIntensity = new FakeDataIntensity[daqIntensityDevices.length];
            fakeIntensity = new Thread[daqIntensityDevices.length];
            for (int i = 0; i < daqIntensityDevices.length; i++) {
                // One intensity thread per module row of daqIntensityDevices. All of them share
                // the static peak tables, and module i's thread shifts each peak by 0.5 mm per
                // module.
                jobIntensity[i] = new FakeDataIntensity(
                    daqIntensityDevices[i],
                    peakPosition,
                    peakHeight,
                    peakSigma,
                    noiseLevel,
                    noiseSigma,
                    new FakeIntensityCallback(),
                    i);
                fakeIntensity[i] = new Thread(jobIntensity[i]);
                fakeIntensity[i].start();    
            }   
            // One position thread per module; thread i reports fakeScanPosition[i] for every
            // position device of module i.
            jobPosition = new FakeDataPosition[daqPositionDevices.length];
            fakePosition = new Thread[daqPositionDevices.length];
            for (int i = 0; i < daqPositionDevices.length; i++) {
                jobPosition[i] = new FakeDataPosition(daqPositionDevices[i],
                    new FakePositionCallback(), i);
                fakePosition[i] = new Thread(jobPosition[i]);
                fakePosition[i].start();
            }
            // use the test data base
            WireScanFitRecord.setFitTestDataBase(true);
        }
        else { // otherwise start the data acquisition!

            // position reading
            Set setPosition = new HashSet();
            for (int i = 0; i < daqPositionDevices.length; i++) {
                for (int j = 0; j < daqPositionDevices[i].length; j++) {
                    //Position@Immediate,Frequency
                    setPosition.add(daqPositionDevices[i][j]+"@p,67,f");
                }
            }
            // The callback files each reply in positionReadings under the device name, which
            // start() and the scan loop look up.
            dmqPositionReadingJob = daqClient.createReadingJob(setPosition);
            dmqPositionReadingJob.addDataCallback(new DMQPositionReadingCallback());


            // intensity reading
            Set setIntensity = new HashSet();

            // Every wire signal, plus the three beam-intensity devices added below, is requested
            // on daqClockEvent, written in hexadecimal inside the request string.
            for (int i = 0; i < daqIntensityDevices.length; i++) {
                // add all wire scanner data devices
                for (int j = 0; j < daqIntensityDevices[i].length; j++) {
                    //Intensity@Event
                    setIntensity.add(daqIntensityDevices[i][j]+"@e,"+Integer.toHexString(daqClockEvent)+",H,0");
                }
            }
            setIntensity.add(linacIntensityDevice+"@e,"+Integer.toHexString(daqClockEvent)+",H,0");
            setIntensity.add(hMinusIntensityDevice+"@e,"+Integer.toHexString(daqClockEvent)+",H,0");
            setIntensity.add(iMinusIntensityDevice+"@e,"+Integer.toHexString(daqClockEvent)+",H,0");

            // The HashSet drops duplicate requests, so a device listed more than once is requested
            // only once.
            dmqIntensityReadingJob = daqClient.createReadingJob(setIntensity);
            dmqIntensityReadingJob.addDataCallback(new DMQIntensityReadingCallback());

            // stepsRemaining reading
            Set setstepsRemaining = new HashSet();
            for (int i = 0; i < daqStepsRemainingDevices.length; i++) {
                for (int j = 0; j < daqStepsRemainingDevices[i].length; j++) {
                    //Position@Immediate,Frequency
                    setstepsRemaining.add(daqStepsRemainingDevices[i][j]+"@p,67,f");
                }
            }
            dmqstepsRemainingReadingJob = daqClient.createReadingJob(setstepsRemaining);
            dmqstepsRemainingReadingJob.addDataCallback(new DMQstepsRemainingReadingCallback());


            Set setMotorOut = new HashSet();

            for (int i = 0; i < daqPositionDevices.length; i++) {
                // set all wire scanner position devices back to their out positions
                for (int j = 0; j < daqPositionDevices[i].length; j++) {
                    // A setting name replaces the second character with '_' and appends ".RAW", so
                    // "L:D03WPX" becomes "L_D03WPX.RAW". The scan thread and Wires Out build the
                    // same form for every move.
                    StringBuffer buffer = new StringBuffer(daqPositionDevices[i][j]);
                    buffer.setCharAt(1, '_');
                    setMotorOut.add(buffer.toString() + ".RAW");
                }
            }
            // The out job is shared by all modules. Its callback has no SettingCommunication, so
            // it only reports errors and nothing waits for its replies.
            motorSettingJobOut = daqClient.createSettingJob(setMotorOut);
            motorSettingJobOut.addDataCallback(new MotorSettingDataCallback(null));

            // Now just make a set of devices to scan for each wire scan start!
            for (int i = 0; i < motorSettingJobScan.length; i++) {

                // Each module's job holds only that module's motors; the scan thread passes the
                // same setting name to it when it moves.
                Set setScanMotor = new HashSet();
                // get scanner position devices for current wire scanner
                for (int j = 0; j < daqPositionDevices[i].length; j++) {
                    StringBuffer buffer = new StringBuffer(daqPositionDevices[i][j]);
                    buffer.setCharAt(1, '_');
                    setScanMotor.add(buffer.toString() + ".RAW");
                }
                // one setting job per scanner
                motorSettingJobScan[i] = daqClient.createSettingJob(setScanMotor);

            }

            Set setBasicStatus = new HashSet();

            // Entries stay null for devices without basic status, and also when the scaling lookup
            // fails.
            basicStatusPositionScaling = new BasicStatusScaling[numModules][];

            for (int i = 0; i < numModules; i++) {
                basicStatusPositionScaling[i] = new BasicStatusScaling[daqPositionDevices[i].length];
                for (int j = 0; j < daqPositionDevices[i].length; j++) {
                    if (daqPositionsHasBasicStatus[i][j]) {
                        // getBasicStatusScaling reports any failure in the message window and
                        // returns null.
                        basicStatusPositionScaling[i][j] = getBasicStatusScaling(daqPositionDevices[i][j]);
                        //Position@Immediate,Frequency
                        setBasicStatus.add(daqPositionDevices[i][j] + ".PRBSTS.RAW@p,67,f");
                    }
                    else {
                        basicStatusPositionScaling[i][j] = null;
                    }
                }
            }
            dmqPositionBasicStatusReadingJob = daqClient.createReadingJob(setBasicStatus);
            dmqPositionBasicStatusReadingJob.addDataCallback(new DMQPositionBasicStatusReadingCallback());

        } // end of real data acquisition


        // update display from set reading values
        new Timer().schedule(new DisplayUpdater(), 1000, 200);

        // A DoScan is built for every module now, so the listeners' getScanning checks never meet
        // null. Start replaces a module's object with one built from the current parameters.
        doScan = new DoScan[scanDevice.length];
        averageLinacIntensity = new double[scanDevice.length];
        averageHMinusIntensity = new double[scanDevice.length];
        averageIMinusIntensity = new double[scanDevice.length];

        for (int i = 0; i < scanDevice.length; i++) { 
            doScan[i] = new DoScan(scanDevice[i],
                                   stepsRemainingDevice[i],
                                   motorSteps,
                                   deltaScanSteps[i],
                                   deltaScanmm[i],
                                   goToStartPosition,
                                   startPosition[i],
                                   stopPosition[i],
                                   i,
                                   daqClockEvent,
                                   false,
                                   fixedStepSize);
                                   
            // -1 marks no average yet, the same value getAverageLinacIntensity returns when no
            // valid pulse was summed.
            averageLinacIntensity[i] = -1.0;
            averageHMinusIntensity[i] = -1.0;
            averageIMinusIntensity[i] = -1.0;
        }

        new ClockEventJComboBox(false, false, true);

        // The Scan tab was added first in jbInit, so these tabs follow it in this order.
        overallTabbedPane.add("Wire Plot", new WirePlotJPanel());
        overallTabbedPane.add("Data Set Plot", new DataSetPlotJPanel());
        overallTabbedPane.add("Mountain Plot", new MountainPlotJPanel(this));
        overallTabbedPane.add("Database List", new DBListJPanel());
        overallTabbedPane.add("Database Util", new DBUtilityJPanel());
        overallTabbedPane.add("File Scan Plot", new FileScanPlotJPanel());
        overallTabbedPane.add("File Mountain Plot", new FileMountainRangePlotJPanel());

        messageWindow.info("Program Started", darkGreen);
    }

    /**
     * Initializes the application framework before the frame is built, then sets the window to
     * 1100 by 850 pixels at position 100, 100.
     */
    public static void main(String[] args) {

        ApplicationManager.init(args);
        LinacWireScan sf = new LinacWireScan();
        sf.setSize(1100,850);
        sf.setLocation(100,100);
    }



	// Keeps the visible Y range ordered min to max
	class ScanPlotYAxisListener implements AxisListener {
        /**
         * Called on every Y-axis change of a scan chart. It swaps the bounds only when min exceeds
         * max and leaves ordered ranges untouched.
         */
        public void axisChanged(AxisEvent event) {
            DataRange range = event.getAxis().getVisibleRange();
            double min = range.getMin();
            double max = range.getMax();
            if (min > max)
                range.set(max, min);
        }
    }






	// Define GUI layout and menu options
	protected void jbInit() throws Exception {
		// Registers the text-area UI class under its key before the message window is created
		// further down.
		UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		// numModules comes from xDevices, so yDevices, plotType, numPlotRow, the titles and the
		// Wire tables must all have at least this many rows.
		numModules = xDevices.length;
		plotPanel = new JPanel[numModules];
		scanChart = new Chart[numModules][];
		fitPolyGaussianData = new FitPolyGaussianData[numModules][];
		daqPositionLabel = new JLabel[numModules][];
		daqPositionText = new JLabel[numModules][];
		stepsRemainingLabel = new JLabel[numModules];
		stepsRemainingText = new JLabel[numModules];
		linacIntensityLabel = new JLabel[numModules];
		linacIntensityText = new JLabel[numModules];
		dmqSettingStatus = new JLabel[numModules];

		scanDevice = new String[numModules];
		stepsRemainingDevice = new String[numModules];
		startButton = new JButton[numModules];
		stopButton = new JButton[numModules];
		resumeButton = new JButton[numModules];
		outButton = new JButton[numModules];
		fitButton = new JButton[numModules];
		removeFitButton = new JButton[numModules];
		fitResultsButton = new JButton[numModules];
		saveFitButton = new JButton[numModules];
		restoreLimitsButton = new JButton[numModules];
		dmqButton = new DmqControlButton[numModules];
		stopButtonDoClick = new boolean[numModules];
		// Flags start cleared, so the first timer pass clicks nothing.
		for (int i=0; i<numModules; i++) stopButtonDoClick[i] = false;

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout( new BorderLayout() );
		setTitle("Linac Wire Scan Program");
		overallTabbedPane = new JTabbedPane();
		contentPane.add(overallTabbedPane, BorderLayout.CENTER);
		JPanel scanPanel = new JPanel();
		scanPanel.setLayout( new BorderLayout() );
		overallTabbedPane.add("Scan", scanPanel);

		/// Add Menu options
		JMenuBar scanMenuBar = new JMenuBar();
		scanMenuBar.setLayout(new FlowLayout());
		scanPanel.add(scanMenuBar,BorderLayout.NORTH);

		// Each menu item opens a modal dialog; the listeners refuse to open it while a scan they
		// guard is running.
		JMenuItem mi = new JMenuItem("Module Scan Parameters");
		mi.addActionListener(new ModuleScanParamMenuButtonListener());
		scanMenuBar.add(mi);
		mi = new JMenuItem("Global Scan Parameters");
		mi.addActionListener(new GlobalScanParamMenuButtonListener());
		scanMenuBar.add(mi);
		mi = new JMenuItem("Global Plot Parameters");
		mi.addActionListener(new GlobalPlotParamMenuButtonListener());
		scanMenuBar.add(mi);
		mi = new JMenuItem("Data Set Options");
		mi.addActionListener(new DataSetOptionsMenuButtonListener());
		scanMenuBar.add(mi);

		scanTabbedPane = new JTabbedPane();
		scanPanel.add(scanTabbedPane, BorderLayout.CENTER);


		for (int m=0; m<numModules; m++) {
			JPanel modulePanel = new JPanel();
			modulePanel.setLayout( new BorderLayout() );
			// Tab index m equals the module index. ScanDeviceAction and the module parameter
			// dialog read it back through getSelectedIndex.
			scanTabbedPane.add(modulePanel, scanTabbedPaneTitle[m], m);
			JPanel paramPad = new JPanel();

			JPanel padScanDevice = new JPanel();
			padScanDevice.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Scan Device", 2, 2));
			// The first position device is the default scan device, which matches the radio button
			// selected below.
			scanDevice[m] = daqPositionDevices[m][0].trim();
			stepsRemainingDevice[m] = daqStepsRemainingDevices[m][0].trim();
			ButtonGroup scanDeviceGroup = new ButtonGroup();
			for (int d=0; d<daqPositionDevices[m].length; d++) {
				// Each radio button's text is the device name that ScanDeviceAction copies into
				// scanDevice.
				JRadioButton rb = new JRadioButton(daqPositionDevices[m][d]);
				rb.addActionListener(new ScanDeviceAction());
				if (d==0) rb.setSelected(true);
				scanDeviceGroup.add(rb);
				padScanDevice.add(rb);
			}
			paramPad.add(padScanDevice);

			JPanel padPosition = new JPanel();
			padPosition.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Positions", 2, 2));
			daqPositionLabel[m] = new JLabel[daqPositionDevices[m].length];
			daqPositionText[m] = new JLabel[daqPositionDevices[m].length];
			for (int d=0; d<daqPositionDevices[m].length; d++) {
				JPanel padDaqPositionLabel = new JPanel();
				daqPositionLabel[m][d] = new JLabel(daqPositionDevices[m][d]+":");
				// Shows NA in orange until DisplayUpdater finds a reading for the device.
				daqPositionText[m][d] = new JLabel("NA");
				daqPositionText[m][d].setForeground(Color.orange);
				padDaqPositionLabel.add(daqPositionLabel[m][d]);
				padDaqPositionLabel.add(daqPositionText[m][d]);
				padPosition.add(padDaqPositionLabel);
			}
			paramPad.add(padPosition);

			JPanel padStepsRemaining = new JPanel();
			padStepsRemaining.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Steps Remaining", 2, 2));
			stepsRemainingLabel[m] = new JLabel(stepsRemainingDevice[m]+":  ");
			stepsRemainingText[m] = new JLabel("NA");
			stepsRemainingText[m].setForeground(Color.orange);
			padStepsRemaining.add(stepsRemainingLabel[m]);
			padStepsRemaining.add(stepsRemainingText[m]);
			paramPad.add(padStepsRemaining);

			JPanel padLinacIntensity = new JPanel();
			padLinacIntensity.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Linac Intensity", 2, 2));
			linacIntensityLabel[m] = new JLabel(linacIntensityDevice+":  ");
			linacIntensityText[m] = new JLabel("NA");
			linacIntensityText[m].setForeground(Color.orange);
			padLinacIntensity.add(linacIntensityLabel[m]);
			padLinacIntensity.add(linacIntensityText[m]);
			paramPad.add(padLinacIntensity);

			JPanel padDmqSettingStatus = new JPanel();
			padDmqSettingStatus.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "DMQ SETTINGS", 2, 2));
			// Starts as DISABLED; DisplayUpdater updates it from daqClient.isSettingEnabled.
			dmqSettingStatus[m] = new JLabel("    DISABLED    ");
			dmqSettingStatus[m].setForeground(Color.red);
			padDmqSettingStatus.add(dmqSettingStatus[m]);
			paramPad.add(padDmqSettingStatus);

			// PLOT PANEL

			modulePanel.add(paramPad, BorderLayout.NORTH);
			plotPanel[m] = new JPanel();
			// Rows come from numPlotRow. Charts are added in xDevices order and fill each row left
			// to right.
			plotPanel[m].setLayout( new GridLayout(numPlotRow[m], daqIntensityDevices[m].length) );
			scanChart[m] = new Chart[xDevices[m].length];
			fitPolyGaussianData[m] = new FitPolyGaussianData[xDevices[m].length];
			for(int i=0; i<xDevices[m].length; i++) {
				// plotType selects the shared limits and colour for this kind of chart.
				int ind = plotType[m][i];
				scanChart[m][i] = createWireScanChart( xDevices[m][i], plotXMin[ind], plotXMax[ind], deltaScanmm[m], yDevices[m][i], plotYMin[ind], plotYMax[ind], plotColor[ind] );
				plotPanel[m].add(scanChart[m][i]);
				// Each chart gets a fit holder bound to it, to the module's scan device, and to
				// the chart's X and Y devices.
				fitPolyGaussianData[m][i] = new FitPolyGaussianData(scanChart[m][i], scanDevice[m], xDevices[m][i],  yDevices[m][i]);
			}
			modulePanel.add(plotPanel[m], BorderLayout.CENTER);

			// Add buttons
			JPanel buttonPadBig = new JPanel();
			buttonPadBig.setLayout( new FlowLayout() );
			buttonPadBig.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Control", 2, 2));
			startButton[m] = new JButton("Start");
			stopButton[m] = new JButton("Stop");
			// Only Start, Wires Out and the fit buttons are live at first; Stop enables once a
			// scan starts, and Resume once a scan is stopped.
			stopButton[m].setEnabled(false);
			resumeButton[m] = new JButton("Resume");
			resumeButton[m].setEnabled(false);
			outButton[m] = new JButton("Wires Out");
			fitButton[m] = new JButton("Fit");
			fitResultsButton[m] = new JButton("Fit Results");
			removeFitButton[m] = new JButton("Remove Fit");
			saveFitButton[m] = new JButton("Save Fit");
			restoreLimitsButton[m] = new JButton("Restore Plot Limits");
			dmqButton[m] = new DmqControlButton();
			dmqButton[m].setText("DMQ Control");

			JPanel padDmq = new JPanel();
			padDmq.setLayout( new BorderLayout() );
			padDmq.setBorder(BorderFactory.createLineBorder(Color.blue));
			padDmq.add(dmqButton[m], BorderLayout.CENTER);

			// One listener per module handles all nine buttons by comparing the event source.
			ScanButtonPanelButtonListener spButtonListener = new ScanButtonPanelButtonListener(m);
			startButton[m].addActionListener(spButtonListener);
			stopButton[m].addActionListener(spButtonListener);
			resumeButton[m].addActionListener(spButtonListener);
			outButton[m].addActionListener(spButtonListener);
			fitButton[m].addActionListener(spButtonListener);
			fitResultsButton[m].addActionListener(spButtonListener);
			removeFitButton[m].addActionListener(spButtonListener);
			saveFitButton[m].addActionListener(spButtonListener);
			restoreLimitsButton[m].addActionListener(spButtonListener);

			buttonPadBig.add(startButton[m]);
			buttonPadBig.add(stopButton[m]);
			buttonPadBig.add(resumeButton[m]);
			buttonPadBig.add(outButton[m]);
			buttonPadBig.add(fitButton[m]);
			buttonPadBig.add(fitResultsButton[m]);
			buttonPadBig.add(removeFitButton[m]);
			buttonPadBig.add(saveFitButton[m]);
			buttonPadBig.add(restoreLimitsButton[m]);
			buttonPadBig.add(padDmq);

			modulePanel.add(buttonPadBig, BorderLayout.SOUTH);

		}

		scanTabbedPane.setSelectedIndex(0);

		// Add message window
		JPanel messagePanel = new JPanel();
		messagePanel.setLayout( new BorderLayout() );
		JPanel mgPanel = new JPanel();
		messageWindow = new ApplicationMessageWindow(3,80);
		messageWindow.setBackground( Color.white );
		mgPanel.setBorder(  BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.blue), "Messages", 2, 2 ));
		mgPanel.setLayout( new BorderLayout() );
		mgPanel.add( messageWindow, BorderLayout.CENTER );
		messagePanel.add( mgPanel, BorderLayout.CENTER );
		contentPane.add(messagePanel, BorderLayout.SOUTH);
	}


	// Wire plot stuff
	private Chart createWireScanChart( String xName , double xMin, double xMax, double xDelta, String yName, double yMin, double yMax, Color color){
		// The data picker and the zoom interactor are added first; the zoom's animation step is
		// set to 0.
		Chart chart=new Chart();

		chart.addInteractor(new DataPickerInteractor());
		ZoomInteractor cZoomer=new ZoomInteractor();
		cZoomer.setAnimationStep(0);
		chart.addInteractor(cZoomer);

		chart.setDoubleBuffered(false);

		chart.setAutoAntiAliasing(false);
		chart.setAntiAliasingText(false);
		chart.setAntiAliasing(false);

		chart.setXScaleVisible(true);
		chart.setYScaleVisible(true);
		chart.setXGridVisible(true);
		chart.setYGridVisible(true);

		chart.getXScale().setTitle(xName);
		chart.getYScale().setTitle(yName);

		// The chart titles are set before the data set is built, because the data set takes its
		// name from the Y scale title.
		createWireScanDataSets(chart, xMin, xMax, xDelta,  yMin, yMax, color);
		// The Y-axis listener keeps the visible range ordered after every axis change.
		chart.getYAxis().addAxisListener(new ScanPlotYAxisListener());

		return chart;
	}

	/**
	 * Clears all renderers and decorations, so any fit curve and fit annotation disappear. The
	 * scan thread then adds points to data set 0 of renderer 0, which this method builds empty.
	 */
	private void createWireScanDataSets( Chart chart , double xMin , double xMax, double xDelta, double yMin, double yMax, Color color){
		ChartRenderer cRenderer=null;
		chart.removeAllRenderers();
		chart.removeAllDecorations();

		// lines is copied from lineRadioButtonState only by Start, so a Lines or Points choice
		// applies from the next Start.
		if(lines)
		{
			cRenderer=new PolylineChartRenderer();
			Style style=new Style(new BasicStroke(plotLineWidth),color,Color.white);
			cRenderer.setStyle(0,style);
		}
		else
		{
			cRenderer=new ScatterChartRenderer();
			Style style=new Style(color,Color.white);
			cRenderer.setStyle(0,style);
			((ScatterChartRenderer)cRenderer).setMarkerSize(plotMarkerSize);
		}

		// create empty DataSet
		cRenderer.setDataSource( new DefaultDataSource() );
		// Initial capacity is the number of steps across the plot range, for example (50 - (-50))
		// / 0.1 = 1000; the cast truncates.
		DefaultDataSet dataSet=new DefaultDataSet( chart.getYScale().getTitle(), (int)Math.abs( (xMax-xMin)/xDelta), true );
		cRenderer.getDataSource().addDataSet(dataSet);
		
		chart.addRenderer(cRenderer);
		
	    // set the scales
  	    chart.getXAxis().setAutoRange(false);
	    chart.getXAxis().setRange(xMin, xMax);
		chart.getYAxis().setAutoRange(false);
		// The default Y limits of 0 and -1 take this branch: the range is set to -1 through 0 and
		// the axis is drawn reversed.
		if (yMin > yMax) { chart.getYAxis().setRange(yMax, yMin); chart.getYAxis().setReversed(true); }
		else {chart.getYAxis().setRange(yMin, yMax); chart.getYAxis().setReversed(false);}		
	}


	// Look up a device's di by name in the accelerator database
	public int nameToDi(String deviceName) {
		// Returns the first di found for the trimmed name. 0 signals failure, either an SQL error
		// or an unknown name, after a message; callers test for 0.
		deviceName = new String(deviceName).trim();
		CachedResultSet rs;
		try {
			// PQLQuote quotes the name before it joins the query text.
			rs=DbServer.getDbServer("adbs").executeQuery("SELECT di FROM accdb.device WHERE name = "+ DbServer.PQLQuote( deviceName ) );
		} catch (SQLException e) {
			e.printStackTrace();
			String	str="SQL error on name to di conversion ";
			messageWindow.severe(str,Color.red);
			str="   "+e.getMessage();
			messageWindow.severe(str,Color.red);
			return 0;
		}
		if (rs.size() < 1) {
			String	str=deviceName+" is a Bad device";
			messageWindow.severe(str,Color.red);
			return 0;
		}
		rs.first();
		return rs.getInt(1);
	}



	/**
	 * Disposes the setting jobs and reading jobs, then the client, swallowing any exception so
	 * that the frame's own close still runs.
	 */
	protected void safeClose() {
		try {
			for (int i=0; i<motorSettingJobScan.length; i++) if (motorSettingJobScan[i] != null) motorSettingJobScan[i].dispose();
			if (motorSettingJobOut != null) motorSettingJobOut.dispose();
			if (dmqPositionReadingJob != null) dmqPositionReadingJob.dispose();
			if (dmqIntensityReadingJob != null) dmqIntensityReadingJob.dispose();
			if (dmqstepsRemainingReadingJob != null) dmqstepsRemainingReadingJob.dispose();
		} catch (Exception e) {}
		try { daqClient.dispose(); } catch (Exception e) {}
		System.out.println("LinacWireScan safe close");
		super.safeClose();
	}

	/**
	 * Returns the scaling for one property of a device, or null with a message when the factory
	 * throws, returns null, or returns something other than a ReadSetScaling. Callers pass PRREAD
	 * or PRSET.
	 */
	public ReadSetScaling getReadSetScaling(String deviceName, int di, int field) {
		Scalable scalable;
		try { scalable = ScalingFactory.getScaling(di,field); }
		catch (AcnetException e) {
			messageWindow.severe("Error getting device Scaling "+deviceName, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		};
		if (scalable == null) { messageWindow.severe("Bad Motor Control Device "+deviceName, Color.red); return null; }
		if (! (scalable instanceof ReadSetScaling) ) { messageWindow.severe("Bad Motor Control Device "+deviceName, Color.red); return null; }
		return (ReadSetScaling)scalable;
	}


	/**
	 * Same pattern for the PRBSTS property. A 0 di from nameToDi returns null at once, because
	 * nameToDi has already reported the error.
	 */
	public BasicStatusScaling getBasicStatusScaling(String device) {
		int deviceIndex = nameToDi(device);
		if (deviceIndex == 0)
			return null;
		Scalable s = null;
		try {
			s = ScalingFactory.getScaling(deviceIndex, Property.Constants.PRBSTS.asInt());
		} catch (AcnetException e) {
			messageWindow.severe("Error getting device Scaling " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		if (s == null) {
			messageWindow.severe("Bad Motor Control Device " + device, Color.red);
			return null;
		}
		if (!(s instanceof BasicStatusScaling)) {
			messageWindow.severe("Bad Motor Control Device " + device, Color.red);
			return null;
		}
		return (BasicStatusScaling) s;
	}


	/**
	 * Turns a move from presentPosition to newPosition into a signed step count. Both positions go
	 * through the read scaling's pdcupu, and their difference goes through the set scaling's
	 * pdpucu. Returns null after a message if any conversion throws.
	 */
	Short getNumSteps(String device, ReadSetScaling deviceReadScaling, ReadSetScaling deviceSetScaling,
			double newPosition, double presentPosition) {
		double newPositionUnits;
		double presentPositionUnits;
		double deltaUnits;
		double numSteps;
		short iNumSteps;
		boolean positive = true;

		try {
			newPositionUnits = deviceReadScaling.pdcupu(newPosition);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling new Position " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		try {
			presentPositionUnits = deviceReadScaling.pdcupu(presentPosition);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling present Positon " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		deltaUnits = newPositionUnits - presentPositionUnits;
		// now get number of steps
		try {
			numSteps = deviceSetScaling.pdpucu(deltaUnits);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		if (numSteps == 0)
			messageWindow.severe("Number of steps is 0", Color.red);
		// Rounds half away from zero before truncating: 19.6 becomes 20, and -19.6 becomes -20.
		if (numSteps > 0)
			numSteps += .5;
		else {
			numSteps -= .5;
			positive = false;
		}
		iNumSteps = (short) numSteps;
		// A count that still rounds to 0 becomes one step in its sign's direction, so no move is
		// ever sent as zero. An exact 0 falls in the negative branch and becomes -1.
		if (iNumSteps == 0) {
			if (positive)
				iNumSteps = 1;
			else
				iNumSteps = -1;
			messageWindow.severe("Calculated number of steps is 0---set to " + iNumSteps, Color.red);
		}
		return new Short(iNumSteps);
	}


	/**
	 * Converts a step count to a position delta. The steps go through the set scaling's pdcupu,
	 * the read scaling's pdcupu of position 0 is added, and the read scaling's pdpucu of the sum
	 * is returned. Returns null after a message on any conversion error.
	 */
	Double getDeltammFromSteps(int deltamSteps, String device, ReadSetScaling deviceReadScaling,
			ReadSetScaling deviceSetScaling) {
		double tmpSteps;
		double tmpPosition0;
		double deltammEngUnit;

		try {
			tmpSteps = deviceSetScaling.pdcupu(deltamSteps);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		try {
			tmpPosition0 = deviceReadScaling.pdcupu(0);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		try {
			deltammEngUnit = deviceReadScaling.pdpucu(tmpSteps + tmpPosition0);
		} catch (AcnetException e) {
			messageWindow.severe("Error Scaling to Steps " + device, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		return new Double(deltammEngUnit);
	}


	/**
	 * Returns the module's chart for one plane. It first looks for a chart whose plotType matches
	 * the plane (3 for Horz, 4 for Vert, 5 for U). Otherwise it takes a chart whose X device is
	 * the wire's position device for that plane and whose X and Y devices Wire.isSamePlane
	 * accepts. Returns null for a bad module or when nothing matches.
	 */
	public Chart getPlaneChart(int module, Plane plane) {
		if (module < 0 || module >= scanChart.length)
			return null;
		// plot type codes of the per-plane charts
		int plotT = -1;
		if (plane == Plane.Horz)
			plotT = 3;
		else if (plane == Plane.Vert)
			plotT = 4;
		else if (plane == Plane.U)
			plotT = 5;
		if (plotT < 0)
			return null;
		for (int c = 0; c < plotType[module].length; c++)
			if (plotType[module][c] == plotT)
				return scanChart[module][c];
		// Modules 8 and 9 have only plot types 0 to 2, and modules 10 to 13 have no type 5, so
		// those plane lookups reach this fallback.
		String planeForWireMotor = Wire.getPositionDevice(Wire.getWire(module), plane);
		if (planeForWireMotor == null)
			return null;
		for (int c = 0; c < scanChart[module].length; c++) {
			if (planeForWireMotor.equals(xDevices[module][c]) && Wire.isSamePlane(xDevices[module][c], yDevices[module][c]))
				return scanChart[module][c];
		}
		return null;
	}


	/**
	 * True when any module's scan thread is running.
	 */
	public boolean isScanning() {
		for (int i = 0; i < doScan.length; i++)
			if (doScan[i] != null && doScan[i].getScanning() == true)
				return true;
		return false;
	}


    //----- Class DoScan            
    class DoScan implements Runnable{
	/**
	 * volatile because stop(), start() and the listeners write it from other threads while the
	 * scan thread polls it. Clearing it is how a scan is told to end.
	 */
	private volatile boolean scanning=false;
	String scanDevice, stepsRemainingDevice;
	boolean motorSteps, goToStartPosition;
	/**
	 * Current position in mm. start() sets it from the readback, and after each point it becomes
	 * chart 0's averaged X.
	 */
	double startPosition, stopPosition, presentPosition;
	int iModule, daqClockEvent;
	/**
	 * Signed steps per move and the matching mm per point. Their sign sets the scan direction and
	 * which way the stop test compares.
	 */
	short daqDeltaSteps;
	double daqDeltamm;
	ReadSetScaling readScaling, setScaling;
	/**
	 * The running scan thread, or null when idle.
	 */
	Thread scan=null;
	boolean fixedStepSize;
	/**
	 * Beam-intensity sums run over the whole life of this DoScan. Start builds a fresh DoScan with
	 * zero sums, while Resume keeps the sums.
	 */
	double linacIntensitySum=0.0;
	int nLinacIntensitySum=0;
	/**
	 * The last pulse count added, so each pulse is summed only once.
	 */
	long lastLinacIntensityCount=-1;
	double hMinusIntensitySum=0.0;
	int nHMinusIntensitySum=0;
	long lastHMinusIntensityCount=-1;
	double iMinusIntensitySum=0.0;
	int nIMinusIntensitySum=0;
	long lastIMinusIntensityCount=-1;

	/**
	 * Number of charts in the module, set in the constructor; every per-chart array in run() has
	 * this length.
	 */
	int numChart = 0;

	boolean doMoves=true;
	/**
	 * Set by resume(). run() then skips both the move to the start and the first data collection,
	 * and goes straight to the next step.
	 */
	boolean resumeFlag=false;

	/**
	 * Runs a scan. It first makes an optional move to startPosition. Then, for each point, it
	 * collects and plots averaged readings, steps the motor, waits for steps remaining to reach 0,
	 * and waits for two new linac pulses. Failures end the scan and raise stopButtonDoClick;
	 * leaving the main loop removes the callback and hands the averages to the fit holders.
	 */
	public void run(){
	    messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Started", darkGreen);
	    // A stop between start() and the thread's first instruction ends here, before any motion.
	    if(!scanning){
		scanning=false;
		messageWindow.info("Scan Stopped", darkGreen);
		scan=null;
		return;
	    }
	    // A resumed scan continues from where the wire is, so the move to the start happens only
	    // after a fresh Start with goToStartPosition set.
	    if(goToStartPosition && !resumeFlag){
		if(fakeData){
		    // Fake mode jumps straight to the start and waits half a second for the fake thread to
		    // report it.
		    presentPosition=startPosition;
		    fakeScanPosition[iModule]=presentPosition;
		    try{
			Thread.sleep(500);
		    }
		    catch(InterruptedException ignore){}
		}
		else{
		    // Steps from the readback taken by start() to startPosition.
		    Short numberOfSteps=getNumSteps(scanDevice,readScaling,setScaling,startPosition,presentPosition);
		    if(numberOfSteps==null){
			messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan Error getting number of Steps---Scan Aborted", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Stopped", darkGreen);
			scan=null;
			return;
		    }
		    // A local copy for this move only; the field daqDeltaSteps keeps the per-point step
		    // size.
		    short daqDeltaSteps=numberOfSteps.shortValue();
		
		    messageWindow.info((scanTabbedPaneTitle[iModule])+" Going to Position "+startPosition+"in "+daqDeltaSteps+" Steps", darkGreen);
		    
		    StringBuffer sb=new StringBuffer(scanDevice);
		    sb.setCharAt(1,'_');
		    String settingRequest=sb.toString()+".RAW";
	    
		    // The callback matches replies against settingRequest and interrupts this thread when
		    // the matching reply arrives.
		    SettingCommunication sc=new SettingCommunication(settingRequest, Thread.currentThread());
		    MotorSettingDataCallback ds=new MotorSettingDataCallback(sc);
		    motorSettingJobScan[iModule].addDataCallback(ds);
	    
		    DAQData.Reply n=TimedNumberFactory.toProto(new TimedShort(daqDeltaSteps));
		    boolean timedOut=false;
		    if(doMoves){
			try{
			    // timedOut is set true as soon as the setting is sent; only an interrupt from the
			    // callback clears it.
			    motorSettingJobScan[iModule].setData(settingRequest, n);
			    timedOut=true;
			}
			catch(JobException e){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" JobException on set---Scan Aborted "+e.getFacilityCode()+" "+e.getErrorNumber(), Color.red);
			    messageWindow.severe("       "+e.toString(), Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Stopped", darkGreen);
			    scan=null;
			    return;
			}
		    
			// the setting callback interrupts this sleep when the reply arrives
			try{
			    // A reply that does not arrive within 10 s leaves timedOut true and aborts the
			    // scan.
			    Thread.sleep(10000);
			}
			catch(InterruptedException ignore){
			    timedOut=false;
			}
			if(timedOut){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Setting Timeout---Scan Aborted "+sc.error+"  "+sc.settingComplete, Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Stopped", darkGreen);
			    scan=null;
			    return;
			}
			else if(sc.error!=0){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Setting Error---Scan Aborted "+sc.error+"  "+sc.settingComplete, Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    messageWindow.info((scanTabbedPaneTitle[iModule])+" Scan Stopped", darkGreen);
			    scan=null;
			    return;
			}
		    }
		    motorSettingJobScan[iModule].removeDataCallback(ds);
		
		    try{
			Thread.sleep(500);
		    }
		    catch(InterruptedException ignore){}
		    boolean completeOld=true;
		    // Polls every 67 ms until steps remaining reads exactly 0. A missing or failed reading
		    // aborts the scan, and a Stop returns without raising the flag.
		    while(completeOld){
			if(!scanning){
			    messageWindow.severe("Scan Stopped", Color.red);
			    scanning=false;
			    scan=null;
			    return;
			}
			try{
			    Thread.sleep(67);
			}
			catch(InterruptedException ignore){}
			// check the StepsRemaining
			DataPoint dataPoint=null;
			synchronized(stepsRemainingReadings){
			    dataPoint=stepsRemainingReadings.get(stepsRemainingDevice);
			}
			if(dataPoint==null){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan aborting because of DAQ error", Color.red);
			    scanning=false;
			    scan=null;
			    stopButtonDoClick[iModule] = true;
			    return;
			}
			if(dataPoint.error!=0){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan not aborting because of DAQ error", Color.red);
			    scanning=false;
			    scan=null;
			    stopButtonDoClick[iModule] = true;
			    return;
			}
			if(dataPoint.reading==0.0){
			    completeOld=false;
			}
		    }
		}
	    }
	    // Setup for the stepping loop: one callback stays attached to the module's job for the
	    // whole scan. In fake mode sc and ds stay null and settingRequest stays empty.
	    SettingCommunication sc=null;
	    String settingRequest="";
	    MotorSettingDataCallback ds=null;
	    if(!fakeData){
		StringBuffer sb=new StringBuffer(scanDevice);
		sb.setCharAt(1,'_');
		settingRequest=sb.toString()+".RAW";
		
		sc=new SettingCommunication(settingRequest, Thread.currentThread());
		ds=new MotorSettingDataCallback(sc);
		
		motorSettingJobScan[iModule].addDataCallback(ds);
	    }
	
	    scanLoop:
	    while(scanning){
		// Skipped once after a resume, because a resume begins with a move.
		if(!resumeFlag){
		    // Per-chart sums and counts start fresh for each point. A last count of -1 never
		    // matches a real count, since real counts start at 1.
		    double[] sumX= new double[numChart];
		    double[] sumY= new double[numChart];
		    
		    int[] nReadings= new int[numChart];
		    long[] lastCountX= new long[numChart];
		    long[] lastCountY= new long[numChart];
		    
		    for(int i=0; i<numChart; i++){
			sumX[i] = 0.0;
			sumY[i] = 0.0;
			nReadings[i] = 0;
			lastCountX[i] = -1;
			lastCountY[i] = -1;
		    }
		    boolean completeOld=true;
		    int nErrors=0;
		    // Repeats, pausing 67 ms per pass, until every chart has numReadingsPerPoint accepted
		    // pairs, or more than 100 errors have been seen.
		    while(completeOld){

			DataPoint intensityDp=null, hMinusPoint=null, iMinusPoint=null;
			// All three beam devices are read under one lock.
			synchronized(intensityReadings){
			    intensityDp=intensityReadings.get(linacIntensityDevice);
                            hMinusPoint=intensityReadings.get(hMinusIntensityDevice);
                            iMinusPoint=intensityReadings.get(iMinusIntensityDevice);
                        }

			if(intensityDp==null){
			    messageWindow.info("No Linac intensity in HastTable", Color.red);
			    try{Thread.sleep(67);}catch(InterruptedException ignore){}
			    // A missing beam reading restarts the pass after 67 ms, before any chart is read.
			    continue;
			}else{
			    long countLI=intensityDp.count;
			    // Each new, error-free pulse adds once to the scan-wide sum.
			    if(countLI != lastLinacIntensityCount){
				if(intensityDp.error==0){
				    lastLinacIntensityCount=countLI;
				    linacIntensitySum+=intensityDp.reading;
				    nLinacIntensitySum++;
				}
			    }
			}
			if(hMinusPoint==null){
                            messageWindow.info((scanTabbedPaneTitle[iModule])+" No H Minus intensity in HastTable", Color.red);
			    try{Thread.sleep(67);}catch(InterruptedException ignore){}
			    continue;
			}else{
                            long countLI=hMinusPoint.count;
			    if(countLI != lastHMinusIntensityCount){
				if(hMinusPoint.error==0){
				    lastHMinusIntensityCount=countLI;
				    hMinusIntensitySum+=hMinusPoint.reading;
				    nHMinusIntensitySum++;
				}
			    }
			}
			if(iMinusPoint==null){
                            messageWindow.info((scanTabbedPaneTitle[iModule])+" No I Minus intensity in HastTable", Color.red);
			    try{Thread.sleep(67);}catch(InterruptedException ignore){}
			    continue;
			}else{
                            long countLI=iMinusPoint.count;
			    if(countLI != lastIMinusIntensityCount){
				if(iMinusPoint.error==0){
				    lastIMinusIntensityCount=countLI;
				    iMinusIntensitySum+=iMinusPoint.reading;
				    nIMinusIntensitySum++;
				}
			    }
			}


			for(int i=0; i<numChart; i++){
			    DataPoint positionDp=null;
			    synchronized(positionReadings){
				// Chart i takes its X from its own X device, which may be the scan device or that
				// plane's own position device.
				positionDp=positionReadings.get(xDevices[iModule][i]);
			    }
		
			    if(positionDp==null){
				messageWindow.info(xDevices[iModule][i] +" not in hashtable", Color.red);
				try{Thread.sleep(67);}catch(InterruptedException ignore){}
				// A missing reading skips only this chart for this pass.
				continue;
			    }
			    int error=positionDp.error;
			    double x=positionDp.reading;
			    long countX=positionDp.count;

		
			    DataPoint dp=null;
			    synchronized(intensityReadings){
				dp=intensityReadings.get(yDevices[iModule][i]);
			    }
		
			    if(dp==null){
				messageWindow.info((scanTabbedPaneTitle[iModule])+" "+yDevices[iModule][i] +" not in hashtable", Color.red);
				try{Thread.sleep(67);}catch(InterruptedException ignore){}
				continue;
			    }
			    error=dp.error;
			    double y=dp.reading;
			    long countY=dp.count;

			    if(error==0 && positionDp.error==0){
				// Both counts must have moved since the last accepted pair, so no value is
				// averaged twice; readings beyond the target count are ignored.
				if((countY!=lastCountY[i]) && (countX!=lastCountX[i])){
				    if(nReadings[i]<numReadingsPerPoint[iModule]){
					lastCountY[i]=countY;
					lastCountX[i]=countX;
					sumX[i]+=x;
					sumY[i]+=y;
					nReadings[i]++;
				    }
				}
			    }
			    else{
				// Errors are counted over the whole point. Past 100 the scan ends, and the flag
				// lets the timer click Stop.
				nErrors++;
				if(nErrors>100){
				    motorSettingJobScan[iModule].removeDataCallback(ds);
				    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan not aborting because of DAQ errors", Color.red);
				    scanning = false;
				    stopButtonDoClick[iModule] = true;
				    break scanLoop;
				}
				try{ Thread.sleep(67);}catch(InterruptedException ignore){}
				continue;
			    }
			}
			boolean allDone=true;
			for(int i=0; i<numChart; i++){
			    if(nReadings[i]<numReadingsPerPoint[iModule])
				allDone=false;
			}
			if(allDone) completeOld=false;
			if(completeOld){
			    try{Thread.sleep(67);}catch(InterruptedException ignore){}
			}
		    }
		    // Chart 0's averaged X becomes presentPosition, the base for the next move.
		    for(int i=0; i<numChart; i++){
			double avgX=0.0;
			double avgY=0.0;
			if(nReadings[i]>0){
			    avgX=sumX[i]/(double)nReadings[i];
			    avgY=sumY[i]/(double)nReadings[i];
			    if(i==0) presentPosition=avgX;
			}
			// Points are appended to data set 0 of renderer 0, the set createWireScanDataSets
			// built.
			DefaultDataSet dataset=(DefaultDataSet)scanChart[iModule][i].getRenderer(0).getDataSource().getDataSet(0);
			dataset.add(avgX, avgY);
		    }
		}
		
		resumeFlag=false;
		// The scan ends before a move that would pass stopPosition. For example, at 49.95 mm with
		// 0.1 mm steps the next position, 50.05, exceeds 50. A negative delta compares the other
		// way.
		double nextPosition=presentPosition+daqDeltamm;
		if(daqDeltamm>0){
		    if(nextPosition>stopPosition){
			if(ds!=null){motorSettingJobScan[iModule].removeDataCallback(ds);}
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		}
		else{
		    if(nextPosition<stopPosition){
			if(ds!=null){
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			}
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		}
		
		if(fakeData){
		    // Fake mode only advances the fake position; the next pass reads it back through the
		    // fake position thread.
		    presentPosition+=daqDeltamm;
		    fakeScanPosition[iModule]=presentPosition;
		    try{
			Thread.sleep(100);
		    }
		    catch(InterruptedException ignore){}
		    continue;
		}
		else{
		    if(!motorSteps){
			if(!fixedStepSize){
			    // Recomputes the step count for a move of daqDeltamm starting at nextPosition, so
			    // the count can vary along the scan.
			    Short numberOfSteps=getNumSteps(scanDevice,readScaling,setScaling,nextPosition+daqDeltamm,nextPosition );
			    if(numberOfSteps==null){
				motorSettingJobScan[iModule].removeDataCallback(ds);
				messageWindow.severe((scanTabbedPaneTitle[iModule])+" Error getting number of Steps---Scan Aborted", Color.red);
				scanning=false;
				stopButtonDoClick[iModule] = true;
				break;
			    }
			    daqDeltaSteps=numberOfSteps.shortValue();
			}
		    }
		    boolean timedOut=false;
		    // The setting carries a step count, daqDeltaSteps, and not a target position.
		    DAQData.Reply n=TimedNumberFactory.toProto(new TimedShort(daqDeltaSteps));
		    if(doMoves){
			try{
			    motorSettingJobScan[iModule].setData(settingRequest, n);
			    timedOut=true;
			}
			catch(JobException e){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" JobException on set---Scan Aborted "+e.getFacilityCode()+" "+e.getErrorNumber(), Color.red);
			    messageWindow.severe("       "+e.toString(), Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    break;
			}
		
			// the setting callback interrupts this sleep when the reply arrives
			try{
			    Thread.sleep(10000);
			}
			catch(InterruptedException ignore){
			    timedOut=false;
			}
			if(timedOut){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Setting Timeout---Scan Aborted "+sc.error+"  "+sc.settingComplete, Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    break;
			}
			else if(sc.error!=0){
			    messageWindow.severe((scanTabbedPaneTitle[iModule])+" Setting Error---Scan Aborted "+sc.error+"  "+sc.settingComplete, Color.red);
			    motorSettingJobScan[iModule].removeDataCallback(ds);
			    scanning = false;
			    stopButtonDoClick[iModule] = true;
			    break;
			}
		    }
		}
		try{
		    Thread.sleep(67);
		}
		catch(InterruptedException ignore){}
	
		// First wait for the old numbersteps to get to zero

		boolean completeOld=true;
		// Waits for the move to finish. A Stop during this wait ends the scan without raising the
		// flag.
		while(completeOld){
		    if(!scanning){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			scanning=false;
			break;
		    }
		    try{
			Thread.sleep(67);
		    }
		    catch(InterruptedException ignore){}
		    // check the StepsRemaining
		    DataPoint dataPoint=null;
		    synchronized(stepsRemainingReadings){
			dataPoint=stepsRemainingReadings.get(stepsRemainingDevice);
		    }
		    if(dataPoint==null){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			messageWindow.severe("Scan aborting because of DAQ error", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		    if(dataPoint.error!=0){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			messageWindow.severe((scanTabbedPaneTitle[iModule])+" Scan aborting because of DAQ error", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		    if(dataPoint.reading==0.0){
			completeOld=false;
		    }
		}
		// the wait above was cut short, so the scan ends here
		if(completeOld) break;

		// Then wait for two new intensity readings

		completeOld=true;
		// begin holds the first count seen, and the point is released once two more pulses have
		// arrived: counts 40, 41 and 42 release at 42. A count smaller than begin resets begin.
		long begin=-1;
		while(completeOld){
		    if(!scanning){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			scanning=false;
			break;
		    }
		    DataPoint dataPoint=null;
		    synchronized(intensityReadings){
			dataPoint=intensityReadings.get(linacIntensityDevice);
		    }
		    if(dataPoint==null){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			messageWindow.severe("Scan aborting because of DAQ error", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		    if(dataPoint.error!=0){
			motorSettingJobScan[iModule].removeDataCallback(ds);
			messageWindow.severe("Scan not aborting because of DAQ error", Color.red);
			scanning=false;
			stopButtonDoClick[iModule] = true;
			break;
		    }
		    long current=dataPoint.count;
		    if(begin<0)       begin=current;
		    if(current<begin) begin=current;
		    if(current-begin>=2) completeOld=false;
		    if(completeOld){
			try{
			    Thread.sleep(67);
			}
			catch(InterruptedException ignore){}
		    }
		}
	    }
	    // Guarded because in fake mode there are no setting jobs.
	    if(motorSettingJobScan[iModule]!=null){motorSettingJobScan[iModule].removeDataCallback(ds);}
	    messageWindow.info(scanTabbedPaneTitle[iModule]+" Scan Stopped", darkGreen);
	    scan=null;
	    scanning=false;


	    // Each average is -1 when no valid pulse was summed during the scan.
	    averageLinacIntensity[iModule] = getAverageLinacIntensity();
            averageHMinusIntensity[iModule] = getAverageHMinusIntensity();
            averageIMinusIntensity[iModule] = getAverageIMinusIntensity();

	    // Only after this can Save Fit write, because it requires scanComplete on chart 0.
	    for(int i=0; i<numChart; i++){
		fitPolyGaussianData[iModule][i].setScanComplete();
		fitPolyGaussianData[iModule][i].setAverageLinacIntensity(averageLinacIntensity[iModule]);
	        fitPolyGaussianData[iModule][i].setAverageHMinusIntensity(averageHMinusIntensity[iModule]);
	        fitPolyGaussianData[iModule][i].setAverageIMinusIntensity(averageIMinusIntensity[iModule]);
		fitPolyGaussianData[iModule][i].setClockEvent(daqClockEvent);
	    }
	}
    




		/**
		 * Kept as given; run() uses daqDeltaSteps and daqDeltamm, which the constructor derives
		 * from these values.
		 */
		double deltaScanSteps;

		double deltaScanmm;







		/**
		 * 0 when nameToDi failed, which leaves setupOK false.
		 */
		int di;



		/**
		 * True only when every lookup and conversion in the constructor succeeded; start() refuses
		 * to run otherwise.
		 */
		boolean setupOK;

		/**
		 * Set by the first successful start(); resume() resumes only a scan that has started at
		 * least once.
		 */
		boolean started;

		/**
		 * Resolves the scan device and its read and set scalings, then fixes the per-point step
		 * size in both units. Any failure returns early with setupOK false. verbose reports the
		 * chosen step size in the message window.
		 */
		DoScan(String device, String stepsRemaining, boolean motorSteps, double deltaScanSteps, double deltaScanmm,
				boolean goToStartPosition, double startPosition, double stopPosition, int module, int daqClockEvent,
				boolean verbose, boolean fixedStepSize) {
			setupOK = false;
			scan = null;
			this.scanDevice = device.trim();
			this.stepsRemainingDevice = stepsRemaining.trim();
			this.motorSteps = motorSteps;
			this.deltaScanSteps = deltaScanSteps;
			this.deltaScanmm = deltaScanmm;
			this.goToStartPosition = goToStartPosition;
			this.startPosition = startPosition;
			this.presentPosition = startPosition;
			this.stopPosition = stopPosition;
			this.iModule = module;
			this.daqClockEvent = daqClockEvent;
			this.fixedStepSize = fixedStepSize;
			numChart = 0;
			doMoves = true;
			resumeFlag = false;
			started = false;
			// Requires the charts jbInit built for this module.
			numChart = scanChart[iModule].length;
			di = nameToDi(device);
			if (di == 0)
				return;
			readScaling = getReadSetScaling(device, di, Property.Constants.PRREAD.asInt());
			if (readScaling == null)
				return;
			setScaling = getReadSetScaling(device, di, Property.Constants.PRSET.asInt());
			if (setScaling == null)
				return;
			if (!motorSteps) {
				// In mm mode the step size is the count for a move of deltaScanmm from 0;
				// getNumSteps never returns 0, so even a tiny delta gives at least one step.
				Short iSteps = getNumSteps(device, readScaling, setScaling, deltaScanmm, 0);
				if (iSteps == null) {
					messageWindow.severe(scanTabbedPaneTitle[iModule] + " Scan init Error getting number of Steps",
							Color.red);
					return;
				}
				daqDeltaSteps = iSteps.shortValue();
				daqDeltamm = deltaScanmm;
				if (verbose)
					messageWindow.info(scanTabbedPaneTitle[iModule] + " scan init Average Number of Steps per Point is "
							+ daqDeltaSteps + ".  Average mm per Point is " + daqDeltamm + ".", darkGreen);
			} else {
				// In steps mode the cast truncates, so 20.7 becomes 20, and the mm per point comes
				// from getDeltammFromSteps.
				daqDeltaSteps = (short) deltaScanSteps;
				Double dStepTmm = getDeltammFromSteps(daqDeltaSteps, device, readScaling, setScaling);
				if (dStepTmm == null) {
					messageWindow.severe(
							scanTabbedPaneTitle[iModule] + " Scan Init Error getting mm from steps--Scan not started",
							Color.red);
					return;
				}
				daqDeltamm = dStepTmm.doubleValue();
				if (verbose)
					messageWindow.info(scanTabbedPaneTitle[iModule] + " Scan Init Number of Steps per Point is "
							+ daqDeltaSteps + ".  Average mm per Point is " + daqDeltamm + ".", darkGreen);
			}
			setupOK = true;
		}

		/**
		 * Checks the setup and the scan device's current readback, then launches the thread with
		 * presentPosition taken from that readback. Calls made while a scan is running do nothing.
		 */
		void start() {
			if (scanning == true)
				return;
			if (!setupOK) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Errors on Setup---Scan Not Started", Color.red);
				return;
			}
			if (daqDeltaSteps == 0) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Bad number of Steps---Scan Not Started",
						Color.red);
				return;
			}
			if (daqDeltamm == 0) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Bad Step Conversion to mm---Scan Not Started",
						Color.red);
				return;
			}
			DataPoint dp;
			synchronized (positionReadings) {
				dp = positionReadings.get(scanDevice);
			}
			if (dp == null) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Scan not started because of DAQ error", Color.red);
				scanning = false;
				// Clicking Stop here runs the Stop listener at once, which resets the buttons.
				stopButton[iModule].doClick();
				return;
			}
			if (dp.error != 0) {
				messageWindow.severe(scanTabbedPaneTitle[iModule] + " Scan not started because of DAQ error", Color.red);
				scanning = false;
				stopButton[iModule].doClick();
				return;
			}
			// The readback, not startPosition, is where the move to the start begins.
			presentPosition = dp.reading;
			scanning = true;
			started = true;
			scan = new Thread(this);
			scan.start();
		}

		/**
		 * Sets resumeFlag only for a DoScan that has run before, then runs the same checks as
		 * start(); an object that never started therefore starts from scratch.
		 */
		void resume() {
			if (scanning == true)
				return;
			if (started)
				resumeFlag = true;
			start();
		}

		/**
		 * Clears scanning and, when wait is set, joins the thread for up to 10 s. The thread sees
		 * the cleared flag at its next check, which may come after a 10 s setting wait.
		 */
		void stop(boolean wait) {
			boolean scanningTmp = scanning;
			scanning = false;
			if (scanningTmp) {
				if (scan != null) {
					if (wait)
						try {
							scan.join(10000); // give it a little time to stop
						} catch (InterruptedException iE) {
						}
				}
			}
			scan = null;
		}

		boolean getScanning() {
			return scanning;
		}

		int getModule() {
			return iModule;
		}

		Thread getScan() {
			return scan;
		}

		/**
		 * -1 when no pulse was summed; otherwise the mean, for example sums of 24 over 2 pulses
		 * give 12.
		 */
		double getAverageLinacIntensity() {
			if (nLinacIntensitySum <= 0)
				return -1;
			else
				return linacIntensitySum / nLinacIntensitySum;
		}

		int getnAverageLinacIntensity() {
			return nLinacIntensitySum;
		}

		double getAverageHMinusIntensity() {
			if (nHMinusIntensitySum <= 0)
				return -1;
			else
				return hMinusIntensitySum / nHMinusIntensitySum;
		}

		int getnAverageHMinusIntensity() {
			return nHMinusIntensitySum;
		}

		double getAverageIMinusIntensity() {
			if (nIMinusIntensitySum <= 0)
				return -1;
			else
				return iMinusIntensitySum / nIMinusIntensitySum;
		}

		int getnAverageIMinusIntensity() {
			return nIMinusIntensitySum;
		}

		String getScanevice() {
			return scanDevice;
		}
}


    // a sub class to encapsulate sychnonization of the setting callback
    class SettingCommunication{
	/**
	 * The thread to interrupt when the matching reply arrives.
	 */
	public Thread thread=null;
	public boolean settingComplete=false;
	/**
	 * Starts nonzero and stays so until the callback stores 0 or an error code; timeout messages
	 * print it.
	 */
	public int error=-763;
	/**
	 * The full setting name the callback compares with each reply's request.
	 */
	public String dataRequest=null;
	SettingCommunication(String dataRequest, Thread thread){
	    this.dataRequest=dataRequest;
	    this.thread=thread;
	}
    }


    /**
     * Routes every control button of one module by comparing the event source with that module's
     * buttons.
     */
    class ScanButtonPanelButtonListener implements ActionListener
    {
        int iModule;

        public ScanButtonPanelButtonListener(int iModule)
        {
            this.iModule = iModule;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == startButton[iModule])
            {
                // Stopping waits up to 10 s for the old thread before a new one is made.
                if (doScan[iModule].getScanning())
                {
                    doScan[iModule].stop(true);
                }

                // The Lines or Points choice is picked up here, and each chart's data and fit are
                // cleared.
                lines = lineRadioButtonState;
                for (int i = 0; i < scanChart[iModule].length; i++)
                {
                    int iPlotType = plotType[iModule][i];

                    createWireScanDataSets(scanChart[iModule][i],
                            plotXMin[iPlotType], plotXMax[iPlotType],
                            deltaScanmm[iModule],
                            plotYMin[iPlotType], plotYMax[iPlotType],
                            plotColor[iPlotType]);
                }

                // A new DoScan reads the current global and module parameters, so dialog edits
                // take effect from this point.
                doScan[iModule] = new DoScan(scanDevice[iModule],
                        stepsRemainingDevice[iModule], motorSteps,
                        deltaScanSteps[iModule], deltaScanmm[iModule],
                        goToStartPosition, startPosition[iModule], stopPosition[iModule],
                        iModule, daqClockEvent, true, fixedStepSize);

                doScan[iModule].start();
                startButton[iModule].setEnabled(false);
                resumeButton[iModule].setEnabled(false);
                stopButton[iModule].setEnabled(true);
            } else if (e.getSource() == stopButton[iModule])
            {
                if (iModule != doScan[iModule].getModule())
                {
                    return;
                }

                if (doScan[iModule].getScanning())
                {
                    doScan[iModule].stop(true);
                }

                startButton[iModule].setEnabled(true);
                resumeButton[iModule].setEnabled(true);
                stopButton[iModule].setEnabled(false);
                // averageLinacIntensity holds the value stored by the scan thread or by Fit, or -1
                // if neither has run yet.
                messageWindow.info("Average Linac Intensity was " + averageLinacIntensity[iModule]
                        + " in " + doScan[iModule].getnAverageLinacIntensity() + " pulses", darkGreen);
            } else if (e.getSource() == resumeButton[iModule])
            {
                if (iModule != doScan[iModule].getModule())
                {
                    return;
                }
                doScan[iModule].resume();
                startButton[iModule].setEnabled(false);
                resumeButton[iModule].setEnabled(false);
                stopButton[iModule].setEnabled(true);
            } else if (e.getSource() == outButton[iModule])
            {
                if (iModule == doScan[iModule].getModule())
                {
                    if (doScan[iModule].getScanning())
                    {
                        doScan[iModule].stop(true);
                    }

                    startButton[iModule].setEnabled(true);
                    stopButton[iModule].setEnabled(false);
                    resumeButton[iModule].setEnabled(false);
                }

                // Fake mode returns the fake wire to the scan start instead of moving it out.
                if (fakeData)
                {
                    fakeScanPosition[iModule] = startPosition[iModule];
                    return;
                }
                // Wires Out moves only the module's first position device to outPosition, with the
                // steps computed from its current readback.
                double desiredPosition = outPosition[iModule];
                String positionDevice = daqPositionDevices[iModule][0];

                int positionDeviceDi = nameToDi(positionDevice);

                if (positionDeviceDi == 0)
                {
                    return;
                }

                ReadSetScaling positionReadReadSetScaling = getReadSetScaling(positionDevice, positionDeviceDi, Property.Constants.PRREAD.asInt());

                if (positionReadReadSetScaling == null)
                {
                    return;
                }

                ReadSetScaling positionSetReadSetScaling = getReadSetScaling(positionDevice, positionDeviceDi, Property.Constants.PRSET.asInt());

                if (positionSetReadSetScaling == null)
                {
                    return;
                }

                DataPoint dataPoint;

                synchronized (LinacWireScan.this.positionReadings)
                {
                    dataPoint = LinacWireScan.this.positionReadings.get(positionDevice);
                }

                if (dataPoint == null)
                {
                    messageWindow.severe("No Present Position for " + positionDevice, Color.red);
                    return;
                }

                if (dataPoint.error != 0)
                {
                    messageWindow.severe("No Present Position for " + positionDevice, Color.red);
                    return;
                }

                double positionDeviceVal = dataPoint.reading;

                Short numSteps = getNumSteps(positionDevice, positionReadReadSetScaling, positionSetReadSetScaling, desiredPosition, positionDeviceVal);

                if (numSteps == null)
                {
                    messageWindow.severe("Error Getting Number of Steps for " + positionDevice, Color.red);
                    return;
                }

                short nSteps = numSteps.shortValue();

                // the motor setting device has '_' as its second character
                StringBuffer stringBuffer = new StringBuffer(positionDevice);

                stringBuffer.setCharAt(1, '_');

                String StringSettingMoveOut = stringBuffer.toString() + ".RAW";

                DAQData.Reply reply = TimedNumberFactory.toProto(new TimedShort(nSteps));

                try
                {
                    // The out job has no SettingCommunication, so errors appear in the message
                    // window and nothing waits for the reply.
                    motorSettingJobOut.setData(StringSettingMoveOut, reply);
                } catch (JobException j)
                {
                    messageWindow.severe(positionDevice + " JobException on set " + j.getFacilityCode() + " " + j.getErrorNumber(), Color.red);
                    messageWindow.severe("       " + j.toString(), Color.red);
                }
            } else if (e.getSource() == fitButton[iModule])
            {
                // Fit first stops a running scan and records its averages, so the fits use only
                // the points plotted so far.
                if ((doScan[iModule].getScanning()) && (iModule == doScan[iModule].getModule()))
                {
                    doScan[iModule].stop(true);
                    startButton[iModule].setEnabled(true);
                    stopButton[iModule].setEnabled(false);
                    resumeButton[iModule].setEnabled(true);

                    averageLinacIntensity[iModule] = doScan[iModule].getAverageLinacIntensity();
                    messageWindow.info("Average Linac Intensity was " + averageLinacIntensity[iModule]
                            + " in " + doScan[iModule].getnAverageLinacIntensity() + " pulses", darkGreen);

                    averageHMinusIntensity[iModule] = doScan[iModule].getAverageHMinusIntensity();
                    averageIMinusIntensity[iModule] = doScan[iModule].getAverageIMinusIntensity();
                }

                // Each chart is fitted over its visible X range.
                for (int i = 0; i < fitPolyGaussianData[iModule].length; i++)
                {
                    fitPolyGaussianData[iModule][i].fit();
                }

            } else if (e.getSource() == fitResultsButton[iModule])
            {
                // The table is a snapshot of the fit values at the moment the button is pressed.
                InputDialogUtility.createJTableDialog(LinacWireScan.this, new FitParametersJTable(iModule),
                        " Fit Results for a + b*x + c*x\u00b2 + Height*exp[-(x-Peak)\u00b2/(2*Sigma\u00b2)]",
                        new Dimension(700, 200));

            } else if (e.getSource() == removeFitButton[iModule])
            {
                for (int i = 0; i < fitPolyGaussianData[iModule].length; i++)
                {
                    fitPolyGaussianData[iModule][i].removeFit();
                }

            } else if (e.getSource() == saveFitButton[iModule])
            {
                // Source, beam and data types are asked for once per session. A cancelled choice
                // writes nothing, and the question is asked again next time.
                if (linacSourceType == null)
                {
                    Object obj = JOptionPane.showInputDialog(LinacWireScan.this,
                            "Select Linac Source", "Linac Source",
                            JOptionPane.QUESTION_MESSAGE, null,
                            LinacSourceType.values(), null);

                    if (obj == null)
                    {
                        messageWindow.info("No source type selected---fits not written", Color.red);
                        return;
                    }

                    if (!(obj instanceof LinacSourceType))
                    {
                        messageWindow.info("No source type selected---fits not written", Color.red);
                        return;
                    }

                    linacSourceType = (LinacSourceType) obj;
                }

                if (linacBeamType == null)
                {
                    Object obj = JOptionPane.showInputDialog(LinacWireScan.this,
                            "Select Beam Type", "Linac Beam Type",
                            JOptionPane.QUESTION_MESSAGE, null,
                            LinacBeamType.values(), null);

                    if (obj == null)
                    {
                        messageWindow.info("No beam type selected---fits not written", Color.red);
                        return;
                    }

                    if (!(obj instanceof LinacBeamType))
                    {
                        messageWindow.info("No beam type selected---fits not written", Color.red);
                        return;
                    }

                    linacBeamType = (LinacBeamType) obj;
                }

                if (dataType == null)
                {
                    Object obj = JOptionPane.showInputDialog(LinacWireScan.this,
                            "Select Data Type", "Data Type",
                            JOptionPane.QUESTION_MESSAGE, null,
                            DataType.values(), null);

                    if (obj == null)
                    {
                        messageWindow.info("No data type selected---fits not written", Color.red);
                        return;
                    }

                    if (!(obj instanceof DataType))
                    {
                        messageWindow.info("No data type selected---fits not written", Color.red);
                        return;
                    }

                    dataType = (DataType) obj;
                }

                // With no data-set number, the next one is the database maximum plus 1, so 57
                // gives 58. A null maximum stops the save with no message here.
                if (fileDataSet == null)
                {
                    Integer iFileDataSet = WireScanFitRecord.getDataSetMax();

                    if (iFileDataSet == null)
                    {
                        return;
                    }

                    fileDataSet = new Integer(iFileDataSet + 1);

                    messageWindow.info("Database Data Set set to next Data set (" 
                            + fileDataSet + ")", darkGreen);
                }

                // The title is asked for every time, defaulting to the last one.
                dataTitle = InputDialogUtility.createStringDialog(LinacWireScan.this, "Data Title", "Data Title", dataTitle, 32);

                // Only chart 0's completion is checked; the scan thread marks all of the module's
                // charts together.
                if (!fitPolyGaussianData[iModule][0].isScanComplete())
                {
                    messageWindow.info("No Scan Done---fits not wrtten", Color.red);
                    return;
                }

                // At least one good fit is needed, but the loop below also writes charts that have
                // no good fit.
                int nGoodFits = 0;

                for (int i = 0; i < fitPolyGaussianData[iModule].length; i++)
                {
                    if (fitPolyGaussianData[iModule][i].isGoodFit())
                    {
                        nGoodFits++;
                    }
                }
                if (nGoodFits <= 0)
                {
                    messageWindow.info("No Fits are good---fits not wrtten", Color.red);
                    return;
                }

                String message = "Confirm Writing Fits";
                Object[] options = new Object[]
                {
                    "Write Fits", "CANCEL"
                };

                int retVal = JOptionPane.showOptionDialog(LinacWireScan.this,
                        message, "Confirm Writing Fits", JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

                // showOptionDialog returns the index of the chosen option, and OK_OPTION is 0, the
                // index of Write Fits. Choosing CANCEL or closing the dialog returns without
                // writing.
                if (retVal != JOptionPane.OK_OPTION)
                {
                    return;
                }

                // One timestamp is shared by every record written in this save.
                Date date = new Date();

                for (int i = 0; i < fitPolyGaussianData[iModule].length; i++)
                {
                    int iPlotType = plotType[iModule][i];

                    // A per-plane chart whose X device equals the scan device repeats a
                    // scan-device chart, so it is skipped.
                    if ((iPlotType == 3) || (iPlotType == 4) || (iPlotType == 5))
                    {
                        if (fitPolyGaussianData[iModule][i].isScanDeviceThePositionDevice())
                        {
                            continue;
                        }
                    }

                    String scanDevice = fitPolyGaussianData[iModule][i].getScanDevice();
                    String positionDevice = fitPolyGaussianData[iModule][i].getPositionDevice();
                    String intensityDevice = fitPolyGaussianData[iModule][i].getIntensityDevice();
                    double peakPos = fitPolyGaussianData[iModule][i].getPeakPosition();
                    double peakSig = fitPolyGaussianData[iModule][i].getPeakSigma();
                    double avgLinacIntensity = fitPolyGaussianData[iModule][i].getAverageLinacIntensity();
                    double avgHMinusIntensity = fitPolyGaussianData[iModule][i].getAverageHMinusIntensity();
                    int daqClockEvent = fitPolyGaussianData[iModule][i].getClockEvent();

                    // For an IMinus source, the I-minus average is stored in the H-minus field.
                    if (linacSourceType == LinacSourceType.IMinus)
                    {
                        avgHMinusIntensity = fitPolyGaussianData[iModule][i].getAverageIMinusIntensity();
                    }

                    WireScanFitRecord wireScanFitRecord = new WireScanFitRecord(dataTitle, dataType, fileDataSet,
                            date, scanDevice, positionDevice, intensityDevice,
                            linacSourceType, peakPos, peakSig,
                            avgLinacIntensity, avgHMinusIntensity, daqClockEvent,
                            linacBeamType, fitPolyGaussianData[iModule][i].getFitScanData());
                    boolean writeResult = wireScanFitRecord.writeRecord();

                    // Writing stops at the first record for which writeRecord returns true.
                    if (writeResult)
                    {
                        return;
                    }
                }

            } else if (e.getSource() == restoreLimitsButton[iModule])
            {
                for (int i = 0; i < scanChart[iModule].length; i++)
                {
                    int iPlotType = plotType[iModule][i];

                    // Resets each chart's visible range to the preset limits for its plot type.
                    scanChart[iModule][i].getXAxis().setVisibleRange(plotXMin[iPlotType], plotXMax[iPlotType]);
                    scanChart[iModule][i].getYAxis().setVisibleRange(plotYMin[iPlotType], plotYMax[iPlotType]);
                }

            }

        }
    }









 // True = in steps, False = mm









    // Listener class for "Lines/Points" radio button action
    class LineRadioButtonListener implements ActionListener {

        /**
         * Stores the choice only; it takes effect at the next Start, which copies it into lines.
         */
        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JRadioButton)) return;

            JRadioButton rb = (JRadioButton)ae.getSource();
            lineRadioButtonState = rb.getText().equals("Lines");
        }
    }


    // Listener class for fit type radio button action
    class FitTypeRadioButtonListener implements ActionListener {

        /**
         * Matches the button text exactly, so the text here must stay identical to the buttons
         * built in the global dialog. The new type applies at the next Fit press.
         */
        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JRadioButton)) return;

            JRadioButton rb = (JRadioButton)ae.getSource();
            if(rb.getText().equals("a + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]")) {
                fitType = 0;
            }
            else if(rb.getText().equals("a + b*x + c*x\u00B2 + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]")) {
                fitType = 1;
            }
        }
    }


    // Listener class for "Steps/mm" radio button action
    class StepsRadioButtonListener implements ActionListener {

        /**
         * true for Steps and false for mm; read when Start builds the next DoScan.
         */
        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JRadioButton)) return;

            JRadioButton rb = (JRadioButton)ae.getSource();
            motorSteps = rb.getText().equals("Steps");
        }
    }


    // Listener class for "Go To Start Position" checkbox action
    class GoToStartPositionCBAction implements ActionListener {
        /**
         * A global flag read when Start builds the next DoScan.
         */
        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JCheckBox)) return;

            JCheckBox cb = (JCheckBox)ae.getSource();
            goToStartPosition = cb.isSelected();
        }
    }


    // Listener class for "Fixed Step Size" checkbox action
    class FixedStepSizeCBAction implements ActionListener {
        /**
         * A global flag read when Start builds the next DoScan; it matters only in mm mode.
         */
        public void actionPerformed(ActionEvent ae) {
            if(!(ae.getSource() instanceof JCheckBox)) return;

            JCheckBox cb = (JCheckBox)ae.getSource();
            fixedStepSize = cb.isSelected();
        }
    }


    // Listener class for Parameters/Module Parameters menu bar item
    class ModuleScanParamMenuButtonListener implements ActionListener {
        /**
         * Opens the parameters of the selected tab's module, and refuses while that module is
         * scanning. Table edits write the static per-module arrays at once.
         */
        public void actionPerformed(ActionEvent ae) {
            int i = scanTabbedPane.getSelectedIndex();
            if (doScan[i].getScanning()) {
                messageWindow.info("Parameter changes during scan are not allowed", Color.red);
                return;
            }

            int myClockEvent = daqClockEvent;

            // Modal, so setVisible below blocks until OK is pressed or the dialog is closed.
            final JDialog moduleParametersFrame = new JDialog(LinacWireScan.this, scanTabbedPaneTitle[i] + " Scan Parameters", true);
            moduleParametersFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            moduleParametersFrame.setSize(new Dimension(350, 175));
            moduleParametersFrame.setBackground(Color.white);
            moduleParametersFrame.getContentPane().setLayout(new BorderLayout());

            JPanel moduleParametersPanel = new JPanel();
            moduleParametersPanel.setBackground(Color.white);
            moduleParametersPanel.setLayout(new BorderLayout());

            //  Scan parameters panel
            JTable jtable = new ModuleScanParametersJTable(i);
            jtable.setPreferredScrollableViewportSize(new Dimension(moduleParametersFrame.getWidth(), moduleParametersFrame.getHeight()-20));
            jtable.setBackground(Color.white);

            JPanel scanParametersPanel = new JPanel();
            scanParametersPanel.setBackground(Color.white);
            scanParametersPanel.setLayout(new BorderLayout());
            scanParametersPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Scan Parameters", TitledBorder.CENTER, TitledBorder.TOP));
            scanParametersPanel.add(jtable, BorderLayout.CENTER);
            scanParametersPanel.add(jtable.getTableHeader(), BorderLayout.PAGE_START);

            moduleParametersPanel.add(scanParametersPanel, BorderLayout.NORTH);

            moduleParametersFrame.getContentPane().add(moduleParametersPanel, BorderLayout.CENTER);

            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        moduleParametersFrame.setVisible(false);
                        moduleParametersFrame.dispose();
                    }
                }
            );
            JPanel buttonPanel = new WhiteJPanel();
            buttonPanel.add(okButton);
            moduleParametersFrame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            moduleParametersFrame.setLocationRelativeTo(LinacWireScan.this);
            moduleParametersFrame.setVisible(true);
        }
    }


    // Listener class for Parameters/Global Scan Parameters menu bar item
    class GlobalScanParamMenuButtonListener implements ActionListener {
        /**
         * Refuses while any module is scanning. The dialog is modal; once it closes, a changed
         * clock event replaces the intensity reading job and empties intensityReadings, so no
         * reading from the old event remains.
         */
        public void actionPerformed(ActionEvent ae) {
            for(int i = 0; i < doScan.length; ++i) {
                if (doScan[i].getScanning()) {
                    messageWindow.info("Parameter changes during scan are not allowed", Color.red);
                    return;
                }
            }

            // The clock event before the dialog opens, compared with the value once it closes.
            int myClockEvent = daqClockEvent;

            final JDialog moduleParametersFrame = new JDialog(LinacWireScan.this, "Global Scan Parameters", true);
            moduleParametersFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            moduleParametersFrame.setSize(new Dimension(350, 275));
            moduleParametersFrame.setBackground(Color.white);
            moduleParametersFrame.getContentPane().setLayout(new BorderLayout());

            JPanel moduleParametersPanel = new JPanel();
            moduleParametersPanel.setBackground(Color.white);
            moduleParametersPanel.setLayout(new BorderLayout());

            // Check boxes panel
            JPanel checkboxPanel = new JPanel();
            checkboxPanel.setBackground(Color.white);
            checkboxPanel.setLayout(new BorderLayout());

            JPanel moduleCBParamsPanel = new JPanel();
            moduleCBParamsPanel.setBackground(Color.white);
            moduleCBParamsPanel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            JCheckBox checkBox = new JCheckBox("Go To Start Position");
            checkBox.setBackground(Color.white);
            if(goToStartPosition) checkBox.setSelected(true);
            else checkBox.setSelected(false);
            checkBox.addActionListener(new GoToStartPositionCBAction());
            c.gridx = 0; c.gridy = 0; c.anchor = GridBagConstraints.LINE_START;
            moduleCBParamsPanel.add(checkBox, c);

            checkBox = new JCheckBox("Fixed Step Size");
            checkBox.setBackground(Color.white);
            if(fixedStepSize) checkBox.setSelected(true);
            else checkBox.setSelected(false);
            checkBox.addActionListener(new FixedStepSizeCBAction());
            c.gridx = 0; c.gridy = 1; c.anchor = GridBagConstraints.LINE_START;
            moduleCBParamsPanel.add(checkBox, c);

            JPanel scanDeltaPanel = new JPanel();
            scanDeltaPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Scan Delta Type", TitledBorder.CENTER, TitledBorder.TOP));
            scanDeltaPanel.setBackground(Color.white);
            ButtonGroup scanDeltaGroup = new ButtonGroup();
            JRadioButton stepsButton = new JRadioButton("Steps");
            stepsButton.setBackground(Color.white);
            stepsButton.addActionListener(new StepsRadioButtonListener());
            scanDeltaGroup.add(stepsButton);
            scanDeltaPanel.add(stepsButton);

            JRadioButton mmButton = new JRadioButton("mm");
            mmButton.setBackground(Color.white);
            mmButton.addActionListener(new StepsRadioButtonListener());
            scanDeltaGroup.add(mmButton);
            scanDeltaPanel.add(mmButton);

            if(motorSteps) stepsButton.setSelected(true);
            else mmButton.setSelected(true);

            c.gridx = 1; c.gridy = 0; c.gridheight = 2; c.anchor = GridBagConstraints.LINE_END;
            moduleCBParamsPanel.add(scanDeltaPanel, c);

            checkboxPanel.add(moduleCBParamsPanel, BorderLayout.CENTER);

            JTable jtable = new ClockEventJTable();
            jtable.setPreferredScrollableViewportSize(new Dimension(moduleParametersFrame.getWidth(), moduleParametersFrame.getHeight()-20));
            jtable.setBackground(Color.white);

            JPanel clockPanel = new JPanel();
            clockPanel.setBackground(Color.white);
            clockPanel.setLayout(new BorderLayout());
            clockPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "DAQ Clock Event", TitledBorder.CENTER, TitledBorder.TOP));
            clockPanel.add(jtable, BorderLayout.CENTER);
            clockPanel.add(jtable.getTableHeader(), BorderLayout.PAGE_START);

            checkboxPanel.add(clockPanel, BorderLayout.SOUTH);
            moduleParametersPanel.add(checkboxPanel, BorderLayout.CENTER);

            // Fit type panel
            JPanel fitTypePanel = new JPanel();
            fitTypePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Fit Type", TitledBorder.CENTER, TitledBorder.TOP));
            fitTypePanel.setBackground(Color.white);
            fitTypePanel.setLayout(new GridLayout(2,2));
            ButtonGroup fitTypeGroup = new ButtonGroup();
            JRadioButton gaussianButton = new JRadioButton("a + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]");
            gaussianButton.setBackground(Color.white);
            gaussianButton.addActionListener(new FitTypeRadioButtonListener());
            fitTypeGroup.add(gaussianButton);
            fitTypePanel.add(gaussianButton);

            JRadioButton polyGaussianButton = new JRadioButton("a + b*x + c*x\u00B2 + Height*exp[-(x-Peak)\u00B2/(2*Sigma\u00B2)]");
            polyGaussianButton.setBackground(Color.white);
            polyGaussianButton.addActionListener(new FitTypeRadioButtonListener());
            fitTypeGroup.add(polyGaussianButton);
            fitTypePanel.add(polyGaussianButton);

            if(fitType == 0) {
                gaussianButton.setSelected(true);
            }
            else if(fitType == 1) {
                polyGaussianButton.setSelected(true);
            }
            else { // If fitType is some other value, set to default
                fitType = 0;
                gaussianButton.setSelected(true);
            }
            moduleParametersPanel.add(fitTypePanel, BorderLayout.SOUTH);

            moduleParametersFrame.getContentPane().add(moduleParametersPanel, BorderLayout.CENTER);

            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        moduleParametersFrame.setVisible(false);
                        moduleParametersFrame.dispose();
                    }
                }
            );
            JPanel buttonPanel = new WhiteJPanel();
            buttonPanel.add(okButton);
            moduleParametersFrame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

            moduleParametersFrame.setLocationRelativeTo(LinacWireScan.this);
            moduleParametersFrame.setVisible(true);

            if(myClockEvent != daqClockEvent) {
                // The old job is disposed before the table is cleared, and the new job uses the
                // same request format as the constructor.
                if(dmqIntensityReadingJob != null) dmqIntensityReadingJob.dispose();

                synchronized(intensityReadings) {
                    intensityReadings.clear();
                }

                // Reset clock event on intensities
                Set<String> deviceSet = new HashSet<String>();
                for(int j = 0; j < daqIntensityDevices.length; ++j) {
                    for(int k = 0; k < daqIntensityDevices[j].length; ++k) deviceSet.add(daqIntensityDevices[j][k] + "@e," + Integer.toHexString(daqClockEvent) + ",H,0");
                }
                deviceSet.add(linacIntensityDevice + "@e," + Integer.toHexString(daqClockEvent) + ",H,0");
                deviceSet.add(hMinusIntensityDevice + "@e," + Integer.toHexString(daqClockEvent) + ",H,0");
                deviceSet.add(iMinusIntensityDevice + "@e," + Integer.toHexString(daqClockEvent) + ",H,0");
                dmqIntensityReadingJob = daqClient.createReadingJob(deviceSet);
                dmqIntensityReadingJob.addDataCallback(new DMQIntensityReadingCallback());
            }
        }
    }


    // Listener class for Parameters/Global Plot Parameters menu bar item
    class GlobalPlotParamMenuButtonListener implements ActionListener {
        /**
         * Refuses while any module is scanning. Plot-table edits change the static presets at
         * once; after the modal dialog closes, every chart and fit holder is rebuilt, discarding
         * plotted points and fits.
         */
        public void actionPerformed(ActionEvent ae) {
            for(int i = 0; i < doScan.length; ++i) {
                if (doScan[i].getScanning()) {
                    messageWindow.info("Parameter changes during scan are not allowed", Color.red);
                    return;
                }
            }

            final JDialog plotParametersFrame = new JDialog(LinacWireScan.this, "Global Plot Parameters", true);
            plotParametersFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            plotParametersFrame.setSize(new Dimension(550, 300));
            plotParametersFrame.setBackground(Color.white);
            plotParametersFrame.getContentPane().setLayout(new BorderLayout());

            JPanel plotParametersPanel = new JPanel();
            plotParametersPanel.setBackground(Color.white);
            plotParametersPanel.setLayout(new BorderLayout());

            JTable jtable = new PlotParametersJTable();
            jtable.setPreferredScrollableViewportSize(new Dimension(plotParametersFrame.getWidth(), plotParametersFrame.getHeight()-20));
            jtable.setBackground(Color.white);

            JPanel plotLimitsPanel = new JPanel();
            plotLimitsPanel.setBackground(Color.white);
            plotLimitsPanel.setLayout(new BorderLayout());
            plotLimitsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Plot Limits", TitledBorder.CENTER, TitledBorder.TOP));
            plotLimitsPanel.add(jtable, BorderLayout.CENTER);
            plotLimitsPanel.add(jtable.getTableHeader(), BorderLayout.PAGE_START);
            plotParametersPanel.add(plotLimitsPanel, BorderLayout.CENTER);

            JPanel otherPlotOptionsPanel = new JPanel();
            otherPlotOptionsPanel.setBackground(Color.white);
            otherPlotOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Other Plot Options", TitledBorder.CENTER, TitledBorder.TOP));
            JPanel plotDisplayPanel = new JPanel();
            plotDisplayPanel.setBorder(BorderFactory.createLineBorder(Color.blue));
            plotDisplayPanel.setBackground(Color.white);
            ButtonGroup lineRadioButtonGroup = new ButtonGroup();
            JRadioButton linesButton = new JRadioButton("Lines");
            linesButton.setBackground(Color.white);
            linesButton.addActionListener(new LineRadioButtonListener());
            lineRadioButtonGroup.add(linesButton);
            plotDisplayPanel.add(linesButton);

            JRadioButton pointsButton = new JRadioButton("Points");
            pointsButton.setBackground(Color.white);
            pointsButton.addActionListener(new LineRadioButtonListener());
            lineRadioButtonGroup.add(pointsButton);
            plotDisplayPanel.add(pointsButton);

            if(lineRadioButtonState) linesButton.setSelected(true);
            else pointsButton.setSelected(true);

            otherPlotOptionsPanel.add(plotDisplayPanel);
            plotParametersPanel.add(otherPlotOptionsPanel, BorderLayout.SOUTH);

            plotParametersFrame.getContentPane().add(plotParametersPanel, BorderLayout.CENTER);

            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        plotParametersFrame.setVisible(false);
                        plotParametersFrame.dispose();
                    }
                }
            );
            JPanel buttonPanel = new WhiteJPanel();
            buttonPanel.add(okButton);
            plotParametersFrame.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            plotParametersFrame.setLocationRelativeTo(LinacWireScan.this);
            plotParametersFrame.setVisible(true);

            // Rebuild the charts with the new plot parameters
            for(int i = 0; i < numModules; ++i) {
                // Each module panel is emptied, refilled in xDevices order, and validated so it
                // lays out again.
                plotPanel[i].removeAll();
                for(int j = 0; j < xDevices[i].length; ++j){
                    int plotTypeIndex = plotType[i][j];
                    scanChart[i][j] = createWireScanChart(
                        xDevices[i][j],
                        plotXMin[plotTypeIndex],
                        plotXMax[plotTypeIndex],
                        deltaScanmm[i],
                        yDevices[i][j],
                        plotYMin[plotTypeIndex],
                        plotYMax[plotTypeIndex],
                        plotColor[plotTypeIndex]);
                    plotPanel[i].add(scanChart[i][j]);

                    // New fit holders start with scanComplete false, so Save Fit needs a new scan.
                    fitPolyGaussianData[i][j] = new FitPolyGaussianData(
                        scanChart[i][j],
                        scanDevice[i],
                        xDevices[i][j],
                        yDevices[i][j]);
                }
                plotPanel[i].validate();
            }
        }
    }

  
 /**
  * Sets fileDataSet to the next data-set number (database maximum plus 1) or the last one (the
  * maximum, at least 1). A null maximum clears it, so Save Fit recomputes it.
  */
 class DataSetOptionsMenuButtonListener implements  ActionListener {
   String[] dataSetChoices = {"Next Data Set Number", "Last Data Set Number"};
   public void actionPerformed(ActionEvent Ev) {
     for (int i = 0; i < doScan.length; i++) {
       if (doScan[i].getScanning()) {
	       messageWindow.info("Parameter changes during scan are not allowed", Color.red);
         return;
       }
     }
  
    Object choice = JOptionPane.showInputDialog(LinacWireScan.this, "Change Data Set Number to", "Change Data Set Number to",
                                                              JOptionPane.QUESTION_MESSAGE,  null, dataSetChoices, dataSetChoices[0]);
	if (choice == null) {	// User apparently hit cancel
      return;
    }
    
	if (!(choice instanceof String)) {
	 return;
	}

    if (((String) choice).equals(dataSetChoices[0])) {
     Integer nextDataSet = WireScanFitRecord.getDataSetMax();
      if (nextDataSet == null) {
        fileDataSet = null;
        return;
      }
      fileDataSet = new Integer(nextDataSet.intValue() + 1);
     
      messageWindow.info("Database Data Set set to next Data set (" + fileDataSet + ")", darkGreen);
	
    }
    else if (((String) choice).equals(dataSetChoices[1])) { 
     Integer lastDataSet = WireScanFitRecord.getDataSetMax();
      if (lastDataSet == null) {
        fileDataSet = null;
        return;
      }
      // A maximum of 0 or less becomes 1.
      if (lastDataSet.intValue() <= 0) {
        lastDataSet = new Integer(1);
      }
      fileDataSet = new Integer(lastDataSet.intValue());
     
      messageWindow.info("Database Data Set set to last Data set (" + fileDataSet + ")", darkGreen);
    }

   }
  }

  
  
 /**
  * Switches the selected tab's scan device to the clicked radio button. It finds the matching
  * steps-remaining device by index, points the leading charts' X at the new device, and rebuilds
  * that module's charts and fit holders, losing any plotted points.
  */
 class ScanDeviceAction implements ActionListener {
  public void actionPerformed(ActionEvent Ev) {
    if (!(Ev.getSource() instanceof JRadioButton)) {
      return;
    }
    
    JRadioButton radioButton = (JRadioButton) Ev.getSource();
  
    int tabNumber = scanTabbedPane.getSelectedIndex();

    scanDevice[tabNumber] = radioButton.getText().trim();

    // Matched by index in daqPositionDevices. With no match, the first steps-remaining device is
    // used after an error message.
    stepsRemainingDevice[tabNumber] = null;
    for (int deviceNumber = 0; deviceNumber < daqPositionDevices[tabNumber].length; deviceNumber++) {
      if (scanDevice[tabNumber].equals(daqPositionDevices[tabNumber][deviceNumber].trim())) {
        stepsRemainingDevice[tabNumber] = daqStepsRemainingDevices[tabNumber][deviceNumber].trim();
      }
    }
    
    if (stepsRemainingDevice[tabNumber] == null) {
      messageWindow.severe("Program Error---Error in correlating Steps Remaining Device", Color.red);
      stepsRemainingDevice[tabNumber] = daqStepsRemainingDevices[tabNumber][0];
    }

    stepsRemainingLabel[tabNumber].setText(stepsRemainingDevice[tabNumber]);
    stepsRemainingText[tabNumber].setText("NA"); 
    stepsRemainingText[tabNumber].setForeground(java.awt.Color.orange);
 
    // Only the first daqIntensityDevices[tab].length charts follow the scan device; the others
    // keep their own position device.
    for (int deviceNumber = 0;  deviceNumber < daqIntensityDevices[tabNumber].length;  deviceNumber++) {
       xDevices[tabNumber][deviceNumber] = scanDevice[tabNumber].trim();  
    }
    
    plotPanel[tabNumber].removeAll();

    for (int i = 0;  i < xDevices[tabNumber].length;  i++) {
      int functionNumber = plotType[tabNumber][i];

      scanChart[tabNumber][i] = createWireScanChart(xDevices[tabNumber][i],  plotXMin[functionNumber], plotXMax[functionNumber], deltaScanmm[tabNumber], 
                                                                yDevices[tabNumber][i], plotYMin[functionNumber], plotYMax[functionNumber], plotColor[functionNumber]);

      plotPanel[tabNumber].add(scanChart[tabNumber][i]);

      fitPolyGaussianData[tabNumber][i] =  new FitPolyGaussianData(scanChart[tabNumber][i], scanDevice[tabNumber], xDevices[tabNumber][i],  yDevices[tabNumber][i]);
     }

     plotPanel[tabNumber].validate();
   }
 }

  
  /**
   * Receives setting replies. Without a SettingCommunication, or with one that has no request, it
   * only reports errors. With one, it takes the reply matching the request, stores 0 or the error
   * code, marks the setting complete and interrupts the waiting scan thread.
   */
  class MotorSettingDataCallback extends TimedNumberCallback {
    SettingCommunication settingCommunication = null;
    
    MotorSettingDataCallback(SettingCommunication sc) {
      super();
      settingCommunication = sc;
    }
    
    public void dataChanged(String request, TimedNumber reading) {
      System.out.println ("\n\t>>> Permanent Setting Callback   " + request + "\t" + reading);
      
     if (request == null) {
      return;
     }
     
     if (settingCommunication == null) {
       if (reading instanceof TimedError) {
         TimedError xy = (TimedError) reading;
         
         int errorNumber = xy.getErrorNumber();
         int facilityCode = xy.getFacilityCode();
         
         messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
         messageWindow.severe("       " + xy.getMessage(), Color.red);
       }
       
       return;
     }  
 
     if (settingCommunication.dataRequest == null) {
       if (reading instanceof TimedError) {
         TimedError xy = (TimedError) reading;
         
         int errorNumber = xy.getErrorNumber();
         int facilityCode = xy.getFacilityCode();
         
         messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
         messageWindow.severe("       " + xy.getMessage(), Color.red);
       } 
       return;
     }
 
     if (!settingCommunication.dataRequest.equals(request)) {  // Not expecting a reading from this one
       return;
     }
               
     int error = 0;
       
     if (reading instanceof TimedError) {
       TimedError xy = (TimedError) reading;

       int errorNumber = xy.getErrorNumber();
       int facilityCode = xy.getFacilityCode();
       
       messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);      
       messageWindow.severe("       " + xy.getMessage(), Color.red);

       // Facility and error number combine into the single code that the scan thread tests against
       // 0.
       error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
     }

// Save data and notify

     synchronized (settingCommunication) {
       settingCommunication.error = error;        
     
       settingCommunication.settingComplete = true;
     }
 
     // The interrupt ends the scan thread's 10 s sleep, which is how that thread learns the
     // setting has finished.
     if (settingCommunication.thread != null) {
       settingCommunication.thread.interrupt();
     }
   }
  }

  
  
    /**
     * Stores each position reply under its device name with a count one higher than before. An
     * error is stored as reading 0 with a nonzero code, so waiters see a fresh but failed reading.
     */
    class DMQPositionReadingCallback extends TimedNumberCallback {
    /**
     * Only the first error from any device can be silenced.
     */
    boolean first = true;
    
    public void dataChanged(String request, TimedNumber reading) {
      if (request == null) {
        return;
      }
      
      long cnt = 0;
      double read = 0; 

      int ind = request.indexOf(nameParseSeparator);
      
      if (ind < 0) {
         messageWindow.severe("Bad Data Request on position callback", Color.red);
         messageWindow.severe("    " + request, Color.red);
         
        return;
      }
      
      String reqName = request.substring(0, ind);
      
      String deviceName = reqName.trim();
      
      if (reading instanceof TimedError) {
        TimedError xy = (TimedError) reading;
        
        int errorNumber = xy.getErrorNumber();
        int facilityCode = xy.getFacilityCode();
        
        // The very first error, when it is facility 72 with error number 1, is stored but not
        // shown; every other error is shown.
        if (!first || facilityCode != 72 || errorNumber != 1) {
          messageWindow.severe("Error on Reading " + reqName + "  " + facilityCode + " " + errorNumber, Color.red);
          messageWindow.severe("       " + xy.getMessage(), Color.red);
        }

        first = false;

        int error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
        
        synchronized (positionReadings) {
          DataPoint ns = positionReadings.get(deviceName);
          
          cnt = 0;
          read = 0;
          if (ns != null) {
            cnt = ns.count;
            // The count wraps from Long.MAX_VALUE to 1, staying positive, so the scan thread's -1
            // sentinel never matches it.
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          // The entry is replaced rather than changed, so a DataPoint already held by a reader
          // never alters.
          positionReadings.remove(deviceName);
          positionReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }
      else {
        read = reading.doubleValue();
        
        int error = 0;
        
        synchronized (positionReadings) {
          DataPoint ns = positionReadings.get(deviceName);
          
          cnt = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          positionReadings.remove(deviceName);
          positionReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }

    }
  }

      
    /**
     * Same parsing, error handling and counting as the position callback, but into
     * intensityReadings. The scan thread counts pulses by watching these counts rise.
     */
    class DMQIntensityReadingCallback extends TimedNumberCallback {
    boolean first = true;
    
    public void dataChanged(String request, TimedNumber reading) {
      if (request == null) {
        return;
      }
      
      long cnt = 0;
      double read = 0; 

      int ind = request.indexOf(nameParseSeparator);
      
      if (ind < 0) {
         messageWindow.severe("Bad Data Request on intensity callback", Color.red);
         messageWindow.severe("    " + request, Color.red);
         
        return;
      }
      
      String reqName = request.substring(0, ind);
      
      String deviceName = reqName.trim();
      
      if (reading instanceof TimedError) {
        TimedError xy = (TimedError) reading;
        
        int errorNumber = xy.getErrorNumber();
        int facilityCode = xy.getFacilityCode();
        
       if (!first || facilityCode != 72 || errorNumber != 1) {
          messageWindow.severe("Error on Reading " + reqName + "  " + facilityCode + " " + errorNumber, Color.red);
          messageWindow.severe("       " + xy.getMessage(), Color.red);
        }

        first = false;

        int error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
        
        synchronized (intensityReadings) {
          DataPoint ns = intensityReadings.get(deviceName);
          
          cnt = 0;
          read = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          intensityReadings.remove(deviceName);
          intensityReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }
      else {
        read = reading.doubleValue();
        
        int error = 0;
        
        synchronized (intensityReadings) {
          DataPoint ns = intensityReadings.get(deviceName);
          
          cnt = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          intensityReadings.remove(deviceName);
          intensityReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }

    }
  }

    
   /**
    * Same scheme for steps remaining; the scan thread treats a reading of exactly 0.0 as the move
    * being finished.
    */
   class DMQstepsRemainingReadingCallback extends TimedNumberCallback {
    boolean first = true;
    
    public void dataChanged(String request, TimedNumber reading) {
      if (request == null) {
        return;
      }
      
      long cnt = 0;
      double read = 0; 

      int ind = request.indexOf(nameParseSeparator);
      
      if (ind < 0) {
         messageWindow.severe("Bad Data Request on steps remaining callback", Color.red);
         messageWindow.severe("    " + request, Color.red);
         
        return;
      }
      
      String reqName = request.substring(0, ind);
      
      String deviceName = reqName.trim();
      
      if (reading instanceof TimedError) {
        TimedError xy = (TimedError) reading;
        
        int errorNumber = xy.getErrorNumber();
        int facilityCode = xy.getFacilityCode();
        
       if (!first || facilityCode != 72 || errorNumber != 1) {
          messageWindow.severe("Error on Reading " + reqName + "  " + facilityCode + " " + errorNumber, Color.red);
          messageWindow.severe("       " + xy.getMessage(), Color.red);
        }

        first = false;

        int error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
        
        synchronized (stepsRemainingReadings) {
          DataPoint ns = stepsRemainingReadings.get(deviceName);
          
          cnt = 0;
          read = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          stepsRemainingReadings.remove(deviceName);
          stepsRemainingReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }
      else {
        read = reading.doubleValue();
        
        int error = 0;
        
        synchronized (stepsRemainingReadings) {
          DataPoint ns = stepsRemainingReadings.get(deviceName);
          
          cnt = 0;
          if (ns != null) {
            cnt = ns.count;
            if (cnt == Long.MAX_VALUE) {
              cnt = 0;
            }
          }
          
          stepsRemainingReadings.remove(deviceName);
          stepsRemainingReadings.put(deviceName, new DataPoint(error, read, cnt + 1L));
        }
      }
    }
  }


    /**
     * Same scheme for basic-status words, kept as ints in positionBasicStatus.
     */
    class DMQPositionBasicStatusReadingCallback extends TimedNumberCallback {

        boolean first = true;

        public void dataChanged(String key, TimedNumber tn) {

            if (key == null)
                return;

            int errorCode = 0;
            int reading = 0;

            int n = key.indexOf(basicStatusNameParseSeparator);
            if (n < 0) {
                messageWindow.severe("Bad Data Request on position basis status callback", Color.red);
                messageWindow.severe("    " + key, Color.red);
                return;
            }

            String requestName = key.substring(0, n);

            String nm = requestName.trim();

            if (tn instanceof TimedError) {
                TimedError te = (TimedError) tn;
                int error = te.getErrorNumber();
                int fac = te.getFacilityCode();

                // 0x48 is 72, so this is the same first-error exemption the other callbacks use.
                if (!(first && fac == 0x48 && error == 1)) {
                    messageWindow.severe("Error on Reading " + requestName + "  " + fac + " " + error, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                first = false;

                errorCode = AcnetError.facilityErrorToErrorCode(fac, error);

                synchronized (positionBasicStatus) {
                    IntegerDataPoint dp = positionBasicStatus.get(nm);
                    long cnt = 0;
                    if (dp == null) {
                        cnt = 0;
                    } else {
                        cnt = dp.count;
                        if (cnt == Long.MAX_VALUE) {
                            cnt = 0;
                		}
                	}
                    cnt++;
                    positionBasicStatus.remove(nm);
                    positionBasicStatus.put(nm, new IntegerDataPoint(errorCode, reading, cnt));
                }
            } else {
                // intValue keeps the whole status word for the isOn test.
                reading = tn.intValue();
                long cnt = 0;
                synchronized (positionBasicStatus) {
                    IntegerDataPoint dp = positionBasicStatus.get(nm);
                    if (dp == null) {
                        cnt = 0;
                    } else {
                        cnt = dp.count;
                        if (cnt == Long.MAX_VALUE) {
                            cnt = 0;
                    		}
                		}
                    cnt++;
                    positionBasicStatus.remove(nm);
                    positionBasicStatus.put(nm, new IntegerDataPoint(errorCode, reading, cnt));
                }
            }
    	}
    }


    /**
     * Runs on the timer's thread every 200 ms after a 1 s delay. It first turns raised stop flags
     * into Stop clicks, then refreshes each module's labels and tab colour from the reading
     * tables.
     */
    class DisplayUpdater extends TimerTask {
        public void run() {

            // Each flag is cleared before its click, so one raised flag gives one click.
            for (int i = 0; i < stopButtonDoClick.length; i++) {
                if (stopButtonDoClick[i]) {
                    stopButtonDoClick[i] = false;
                    stopButton[i].doClick();
            		}
        		}

            for (int i = 0; i < numModules; i++) {

                if (daqClient != null) {
                    if (daqClient.isSettingEnabled()) {
                        dmqSettingStatus[i].setText("    ENABLED     ");
                        dmqSettingStatus[i].setForeground(darkGreen);
                    } else {
                        dmqSettingStatus[i].setText("    DISABLED    ");
                        dmqSettingStatus[i].setForeground(Color.red);
                		}
                	}

                DataPoint sr = null;
                synchronized (stepsRemainingReadings) {
                    sr = stepsRemainingReadings.get(stepsRemainingDevice[i]);
                }
                if (sr == null) {
                    stepsRemainingText[i].setText("NA");
                    stepsRemainingText[i].setForeground(Color.orange);
                } else {
                    if (sr.error != 0) {
                        stepsRemainingText[i].setText("Error");
                        stepsRemainingText[i].setForeground(Color.red);
                    } else {
                        String v = nf.format(sr.reading);
                        // A single-character value gets two leading spaces, so 0 shows as "  0".
                        if (v.length() <= 1) {
                            v = "  " + v;
                    		}
                        stepsRemainingText[i].setText(v);
                        stepsRemainingText[i].setForeground(darkGreen);
                		}
            		}

                // Every module shows the same linac intensity device.
                DataPoint ii = null;
                synchronized (intensityReadings) {
                    ii = intensityReadings.get(linacIntensityDevice);
                }
                if (ii == null) {
                    linacIntensityText[i].setText("NA");
                    linacIntensityText[i].setForeground(Color.orange);
                } else {
                    if (ii.error != 0) {
                        linacIntensityText[i].setText("Error");
                        linacIntensityText[i].setForeground(Color.red);
                    } else {
                        String v = nf.format(ii.reading);
                        if (v.length() <= 1) {
                            v = "  " + v;
                    		}
                        linacIntensityText[i].setText(v);
                        linacIntensityText[i].setForeground(darkGreen);
                		}
            		}

                for (int k = 0; k < daqPositionDevices[i].length; k++) {
                    DataPoint pr = null;
                    synchronized (positionReadings) {
                        pr = positionReadings.get(daqPositionDevices[i][k]);
                    }
                    if (pr == null) {
                        daqPositionText[i][k].setText("NA");
                        daqPositionText[i][k].setForeground(Color.orange);
                    } else {
                        if (pr.error != 0) {
                            daqPositionText[i][k].setText("Error");
                            daqPositionText[i][k].setForeground(Color.red);
                        } else {
                            daqPositionText[i][k].setText(nf.format(pr.reading));
                            daqPositionText[i][k].setForeground(darkGreen);
                    		}
                		}
            		}

                // Basic status is read only with real data. For each device with a scaling and an
                // error-free status word, b becomes true when isOn fails, so the last such device
                // in the list decides the tab colour.
                if (!fakeData) {
                    // code to set the color of the tab pane based on the status
                    boolean b = false;
                    for (int k = 0; k < daqPositionDevices[i].length; k++) {

                        if (daqPositionsHasBasicStatus[i][k] && // if the devices has basic status
                            basicStatusPositionScaling[i][k] != null) { // and the scaling for associated basic status is
                            // not null

                            IntegerDataPoint psi = null;
                            synchronized (positionBasicStatus) {
                                psi = positionBasicStatus.get(daqPositionDevices[i][k]);
                            }
                            if (psi != null) {
                                if (psi.error == 0) {
                                    b = !basicStatusPositionScaling[i][k].isOn(psi.status);
                                }
                            }
                    		}
                	}
                    if (b) {
                        scanTabbedPane.setForegroundAt(i, Color.red);
                    } else {
                        // null restores the look-and-feel default colour for the tab title.
                        scanTabbedPane.setForegroundAt(i, null);
                		}
                }
            }
    	}
    }


    /**
     * Holds one chart's fit: the coefficients from the last Fit, the saved data window, and the
     * scan metadata that Save Fit writes. The coefficients reset to 0 at each fit and stay 0 when
     * the fit fails.
     */
    class FitPolyGaussianData {
        Chart chart;

        double polynomialConstCoeff = 0.0;

        double polynomialLinearCoeff = 0.0;

        double polynomialQuadCoeff = 0.0;

        double peakPosition = 0.0;

        double peakHeight = 0.0;

        double peakSigma = 0.0;

        boolean goodFit = false;

        FitScanData fitScanData = null;

        /**
         * Upper bound on fit-curve samples across the full X axis.
         */
        private int maxNumPlotPoints = 1000;

        String scanDevice;

        String positionDevice;

        String intensityDevice;

        double averageLinacIntensity = 0.0;

        double averageHMinusIntensity = 0.0;

        double averageIMinusIntensity = 0.0;

        /**
         * Set by the scan thread at the end of a scan; a new holder starts with it false.
         */
        boolean scanComplete = false;

        /**
         * The clock event in use when the scan ended.
         */
        int clockEvent = 0;

        FitPolyGaussianData(Chart chart, String scanDevice, String positionDevice, String intensityDevice) {
            this.chart = chart;
            this.scanDevice = scanDevice;
            this.positionDevice = positionDevice;
            this.intensityDevice = intensityDevice;
            fitScanData = new FitScanData(positionDevice, intensityDevice);
    	}
            
        double getPolynomialConstCoeff() { return polynomialConstCoeff; }

        double getPolynomialLinearCoeff() { return polynomialLinearCoeff; }

        double getPolynomialQuadCoeff() { return polynomialQuadCoeff; }

        double getPeakPosition() { return peakPosition; }

        double getPeakHeight() { return peakHeight; }

        double getPeakSigma() { return peakSigma; }

        boolean isGoodFit() { return goodFit; }

        boolean isScanComplete() { return scanComplete; }

        void setScanComplete() { scanComplete = true; }

        double getAverageLinacIntensity() { return averageLinacIntensity; }

        void setAverageLinacIntensity(double ali) { averageLinacIntensity = ali; }

        double getAverageHMinusIntensity() { return averageHMinusIntensity; }

        void setAverageHMinusIntensity(double ami) { averageHMinusIntensity = ami; }

        double getAverageIMinusIntensity() { return averageIMinusIntensity; }

        void setAverageIMinusIntensity(double ami) { averageIMinusIntensity = ami; }

        int getClockEvent() { return clockEvent; }

        void setClockEvent(int event) { clockEvent = event; }

        String getScanDevice() { return scanDevice; }

        String getPositionDevice() { return positionDevice; }

        String getIntensityDevice() { return intensityDevice; }

        /**
         * True when this chart plots against the scan device itself.
         */
        boolean isScanDeviceThePositionDevice() { return scanDevice.trim().equals(positionDevice.trim()); }

        FitScanData getFitScanData() { return fitScanData; }

        /**
         * Fits the chart's points inside the visible X range with the selected model, negating Y
         * before fitting and negating height and polynomial terms back afterwards. At least 5
         * points are needed; any failure draws Bad Fit and leaves goodFit false.
         */
        void fit() {
            // A fresh FitScanData each time discards the previous saved window.
            fitScanData = new FitScanData(positionDevice, intensityDevice);
            polynomialConstCoeff = 0.0;
            polynomialLinearCoeff = 0.0;
            polynomialQuadCoeff = 0.0;
            peakPosition = 0.0;
            peakHeight = 0.0;
            peakSigma = 0.0;
            goodFit = false;
            int n = 0;
            DataSet ds = chart.getRenderer(0).getDataSource().getDataSet(0);
            int numDataPoints = ds.getDataCount();
            if (fitType == 1) { // polynomial plus Gaussian fit
                Polynomial2GaussianFitter fitter =
                    new Polynomial2GaussianFitter(new LevenbergMarquardtOptimizer());
                DataRange xrange = chart.getXAxis().getVisibleRange();
                double xmin = xrange.getMin();
                double xmax = xrange.getMax();
                for (int i = 0; i < numDataPoints; i++) {
                    double x = ds.getX(i);
                    if (x < xmin) continue;
                    if (x > xmax) continue;
                    // Y is negated here, and the coefficients below are negated back.
                    fitter.addObservedPoint(x, -ds.getY(i));
                    n++;
            		}
                if (n < 5) { // Need at least 5 points
                    System.out.println("Too Few Points to fit " + n);
                    messageWindow.info("Too Few Points to fit " + n, Color.red);
                    updateChart(); // draw bad fit
                    return;
            		}
                Polynomial2GaussianFunction fitfunction = null;
                try {
                    fitfunction = fitter.fit();
                } catch (Exception e) {
                    System.out.println("Bad Fit--" + e.toString());
                    messageWindow.info("Bad Fit--" + e.toString(), Color.red);
                    updateChart(); // draw bad fit
                    return;
            		}
                polynomialConstCoeff = -fitfunction.getA();
                polynomialLinearCoeff = -fitfunction.getB();
                polynomialQuadCoeff = -fitfunction.getC();
                peakHeight = -fitfunction.getD();
                // Peak position and sigma need no sign change.
                peakPosition = fitfunction.getE();
                peakSigma = fitfunction.getF();
            } else {
                GaussianFitter fitter =
                    new GaussianFitter(new LevenbergMarquardtOptimizer());
                DataRange xrange = chart.getXAxis().getVisibleRange();
                double xmin = xrange.getMin();
                double xmax = xrange.getMax();
                for (int i = 0; i < numDataPoints; i++) {
                    double x = ds.getX(i);
                    if (x < xmin) continue;
                    if (x > xmax) continue;
                    fitter.addObservedPoint(x, -ds.getY(i));
                    n++;
            		}
                if (n < 5) { // Need at least 5 points
                    System.out.println("Too Few Points to fit " + n);
                    messageWindow.info("Too Few Points to fit " + n, Color.red);
                    updateChart(); // draw bad fit
                    return;
            		}
                GaussianFunction fitfunction = null;
                try {
                    fitfunction = fitter.fit();
                } catch (Exception e) {
                    System.out.println("Bad Fit--" + e.toString());
                    messageWindow.info("Bad Fit--" + e.toString(), Color.red);
                    updateChart(); // draw bad fit
                    return;
            		}
                // The plain fitter yields the constant, height, centre and sigma; the linear and
                // quadratic terms stay 0.
                polynomialConstCoeff = -fitfunction.getA();
                peakHeight = -fitfunction.getB();
                peakPosition = fitfunction.getC();
                peakSigma = fitfunction.getD();
        		}
            goodFit = true;
            updateChart(); // draw good fit
            // startIndex becomes the point just before the first X past the peak. It stays -1 when
            // the first point is already past the peak, or when no point is.
            int startIndex = -1;
            for (int i = 0; i < numDataPoints; i++) {
                if (ds.getX(i) > peakPosition) {
                    startIndex = i - 1;
                    break;
            		}
        		}
            // The saved window is centred on the peak. With getMaxPoints of 50 and the first point
            // past the peak at index 41, it starts at 40 - 25 = 15 and holds points 15 to 64,
            // fewer if the data run out; a negative start becomes 0.
            int saveNumPoints = fitScanData.getMaxPoints();
            startIndex = startIndex - saveNumPoints / 2;
            if (startIndex < 0) {
                startIndex = 0;
        		}

            for (int i = startIndex; i < startIndex + saveNumPoints && i < numDataPoints; i++) {
                fitScanData.position[fitScanData.numberOfPoints] = ds.getX(i);
                fitScanData.intensity[fitScanData.numberOfPoints] = ds.getY(i);
                fitScanData.numberOfPoints++;
        		}
    	}

        /**
         * Removes the annotation and the fit curve, the only renderer after index 0; renderer 0
         * with the data stays.
         */
        void removeFit() {
            chart.removeAllDecorations();
            if (chart.getRenderersCount() > 1) {
                chart.removeRenderer(chart.getRenderer(1));
        		}
            chart.repaintChart();
    	}

        /**
         * Redraws from scratch. A bad fit, or fewer than 2 points, shows Bad Fit in the corner;
         * otherwise it draws a curve sampled over the data's X span plus a Peak, Height and Sigma
         * annotation.
         */
        void updateChart() {
            removeFit();
            if (!goodFit ||
                chart.getRenderer(0).getDataSource().getDataSet(0).getDataCount() < 2) {
                System.out.println("Bad Fit");
                ChartAnnotation text = new ChartAnnotation("Bad Fit", 1.0, 1.0, false);
                text.getLabelRenderer().setTextAlignment(2);
                chart.addDecoration(text);
                chart.repaintChart();
                return;
        		}
            double pixmin = chart.getXAxis().getMin();
            double pixmax = chart.getXAxis().getMax();
            DataRange yrange = chart.getRenderer(0).getDataSource().getDataSet(0).getXRange();
            double datamin = yrange.getMin();
            double datamax = yrange.getMax();
            // The sample count scales with the share of the axis that the data cover: data from
            // -30 to 30 on a -50 to 50 axis give 1000 * 60 / 100 = 600 samples, 0.1 apart.
            int numPoints = (int) Math.abs(maxNumPlotPoints * (datamax - datamin) / (pixmax - pixmin));
            double space = (datamax - datamin) / numPoints;
            double x = datamin;
            double[] xa = new double[numPoints];
            double[] ya = new double[numPoints];

            for (int i = 0; i < numPoints; i++) {
                xa[i] = x;
                double d = (x - peakPosition) / peakSigma;
                ya[i] = polynomialConstCoeff + peakHeight * Math.exp(-0.5 * (d * d));
                x = x + space;
        		}

            DefaultDataSet fitds = new DefaultDataSet("fit", xa, ya);
            ChartRenderer fitrender = new PolylineChartRenderer();
            fitrender.setDataSource(new DefaultDataSource());
            BasicStroke bs = new BasicStroke(fitLineWidth);
            fitrender.setStyle(0, new Style(bs, fitColor, Color.white));
            fitrender.getDataSource().addDataSet(fitds);
            chart.addRenderer(fitrender);
            String fitdata =
                "Peak    " + nf.format(peakPosition) +
                "\nHeight  " + nf.format(peakHeight) +
                "\nSigma   " + nf.format(peakSigma);
            ChartAnnotation text = new ChartAnnotation(fitdata, 1.0, 1.0, false);
            text.getLabelRenderer().setTextAlignment(2);
            chart.addDecoration(text);
    	}
    }





  /**
   * Two-column editor for the five scan parameters of one module. Edits write straight into the
   * static per-module arrays used by the next Start.
   */
  public class ModuleScanParametersJTable extends JTable {
    TableModel model;

    private static final long serialVersionUID = 1L;
    private static final int NUMROW = 5;

    int iModule = 0;


    public ModuleScanParametersJTable(int iModule) {

      super();


      this.iModule = iModule;


      setModel(new ScanParametersJTableModel());

      model = getModel();

      // Doubles in the value column are edited with nf formatting.
      setDefaultEditor(Double.class, new JTableDoubleEditor(nf));

      getColumnModel().getColumn(0).setPreferredWidth(200);

      setShowGrid(false);

      // The value column's renderer is one shared object, so setting its colour once per row
      // colours the whole column.
      for (int row = 0; row < NUMROW; row++) {
        ((JLabel) getCellRenderer(row, 1)).setForeground(darkGreen);
      }

      // clear the column selection anchor
      getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
    }






    class ScanParametersJTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;

      String[] columnNames = new String[2];
      Object[][] data = new Object[NUMROW][2];




      public ScanParametersJTableModel() {

        columnNames[0] = "";
        columnNames[1] = "";



        data[0][0] = "Scan Delta (steps)";
        // Every value is held as a Double, including the integer rows, so one editor serves the
        // whole column.
        data[0][1] = new Double(deltaScanSteps[iModule]);

        data[1][0] = "Scan Delta (mm)";
        data[1][1] = new Double(deltaScanmm[iModule]);

        data[2][0] = "Start Position";
        data[2][1] = new Double(startPosition[iModule]);

        data[3][0] = "Stop Position";
        data[3][1] = new Double(stopPosition[iModule]);

        data[4][0] = "Num Readings to Avg";
        data[4][1] = new Double(numReadingsPerPoint[iModule]);


      }


    

      @Override
      public int getColumnCount() {

        return columnNames.length;
      }




      @Override
      public int getRowCount() {

        return data.length;
      }




      @Override
      public String getColumnName(int column) {

        return columnNames[column];
      }




      @Override
      public Object getValueAt(int row, int column) {

        return data[row][column];
      }

    
      

    

      @Override
      public Class<?> getColumnClass(int column) {

        // Row 0's value decides each column's class: String for the labels and Double for the
        // values.
        return getValueAt(0, column).getClass();
      }




      // only second column is editable
      @Override
      public boolean isCellEditable(int row, int column) {

        if (column == 1) {
          return true;
        } else {
          return false;
        }
      }




      @Override
      public void setValueAt(Object value, int row, int column) {

        // only second column is editable
        if (column != 1) {
          return;
        }


        // value must be of type Double
        if (!(value instanceof Double)) {
          return;
        }


        // round integer fields and reset
        if (row == 0) {
          // Row 0 truncates toward zero, so 20.9 steps becomes 20.
          int jValue = (int) ((Double) value).doubleValue();
          value = new Double(jValue);
        }

        // number of readings to average is at least 1
        if (row == 4) {

          // Row 4 truncates and is at least 1, so 0.5 becomes 1.
          int jValue = (int) ((Double) value).doubleValue();
          if (jValue < 1)
            jValue = 1;
          value = new Double(jValue);
        }



        // reset value in Jtable
        data[row][column] = value;


        // double values are stored here
        double doubleValue = ((Double) value).doubleValue();

        // set the module value depending on the row
        if (row == 0)
          deltaScanSteps[iModule] = doubleValue;
        else if (row == 1)
          deltaScanmm[iModule] = doubleValue;
        else if (row == 2)
          startPosition[iModule] = doubleValue;
        else if (row == 3)
          stopPosition[iModule] = doubleValue;
        else if (row == 4)
          numReadingsPerPoint[iModule] = (int) doubleValue;


        fireTableCellUpdated(row, column);
      }
    }
  }









  /**
   * Editor for the six plot-type presets and the fit line. Edits change the static presets at
   * once; charts pick them up when they are rebuilt after the dialog closes.
   */
  public class PlotParametersJTable extends JTable {

    TableModel model;

    private static final long serialVersionUID = 1L;
    /**
     * Rows 0 to 5 match the plotType indexes, and row 6 is the fit.
     */
    private static final int NUMROW = 7;
    private static final int NUMPLOT = 6;
    private static final int NUMCOL = 8;

    public PlotParametersJTable() {

      super();











      setModel(new PlotParametersJTableModel());

      model = getModel();



      setDefaultEditor(Double.class, new JTableDoubleEditor(nf));



      for (int i = 0; i < NUMCOL; i++) {
        getColumnModel().getColumn(i).setPreferredWidth(100);
      }

      getColumnModel().getColumn(0).setPreferredWidth(150);


      setShowGrid(false);

      for (int i = 0; i < NUMROW; i++) {
        ((JLabel) getCellRenderer(i, 1)).setForeground(darkGreen);
      }

      // Colour cells get their own renderer and editor, selected through getColumnClass.
      setDefaultRenderer(Color.class, new JTableColorRenderer(true));
      setDefaultEditor(Color.class, new JTableColorEditor());


      // clear the column selection anchor
      getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);

    }






    class PlotParametersJTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;
      String[] columnNames = new String[NUMCOL];
      Object[][] data = new Object[NUMROW][NUMCOL];




      public PlotParametersJTableModel() {

        columnNames[0] = "Plot";
        columnNames[1] = "x Min";
        columnNames[2] = "x Max";
        columnNames[3] = "y Min";
        columnNames[4] = "y Max";
        columnNames[5] = "Color";
        columnNames[6] = "Line Width";
        columnNames[7] = "Point Size";



        data[0][0] = "Sig X vs Scan";
        data[0][1] = new Double(plotXMin[0]);
        data[0][2] = new Double(plotXMax[0]);
        data[0][3] = new Double(plotYMin[0]);
        data[0][4] = new Double(plotYMax[0]);
        data[0][5] = plotColor[0];
        data[0][6] = new Double(plotLineWidth);
        data[0][7] = new Double(plotMarkerSize);

        data[1][0] = "Sig Y vs Scan";
        data[1][1] = new Double(plotXMin[1]);
        data[1][2] = new Double(plotXMax[1]);
        data[1][3] = new Double(plotYMin[1]);
        data[1][4] = new Double(plotYMax[1]);
        data[1][5] = plotColor[1];
        data[1][6] = new Double(plotLineWidth);
        data[1][7] = new Double(plotMarkerSize);

        data[2][0] = "Sig U vs Scan";
        data[2][1] = new Double(plotXMin[2]);
        data[2][2] = new Double(plotXMax[2]);
        data[2][3] = new Double(plotYMin[2]);
        data[2][4] = new Double(plotYMax[2]);
        data[2][5] = plotColor[2];
        data[2][6] = new Double(plotLineWidth);
        data[2][7] = new Double(plotMarkerSize);

        data[3][0] = "Sig X vs Pos X";
        data[3][1] = new Double(plotXMin[3]);
        data[3][2] = new Double(plotXMax[3]);
        data[3][3] = new Double(plotYMin[3]);
        data[3][4] = new Double(plotYMax[3]);
        data[3][5] = plotColor[3];
        data[3][6] = new Double(plotLineWidth);
        data[3][7] = new Double(plotMarkerSize);

        data[4][0] = "Sig Y vs Pos Y";
        data[4][1] = new Double(plotXMin[4]);
        data[4][2] = new Double(plotXMax[4]);
        data[4][3] = new Double(plotYMin[4]);
        data[4][4] = new Double(plotYMax[4]);
        data[4][5] = plotColor[4];
        data[4][6] = new Double(plotLineWidth);
        data[4][7] = new Double(plotMarkerSize);

        data[5][0] = "Sig U vs Pos U";
        data[5][1] = new Double(plotXMin[5]);
        data[5][2] = new Double(plotXMax[5]);
        data[5][3] = new Double(plotYMin[5]);
        data[5][4] = new Double(plotYMax[5]);
        data[5][5] = plotColor[5];
        data[5][6] = new Double(plotLineWidth);
        data[5][7] = new Double(plotMarkerSize);

        data[6][0] = "Fit";
        // The fit row has no limits or marker size; only its colour and line width can be edited.
        data[6][1] = null;
        data[6][2] = null;
        data[6][3] = null;
        data[6][4] = null;

        data[6][5] = fitColor;
        data[6][6] = new Double(fitLineWidth);
        data[6][7] = null;


      }


    

      @Override
      public int getColumnCount() {

        return columnNames.length;
      }




      @Override
      public int getRowCount() {

        return data.length;
      }




      @Override
      public String getColumnName(int column) {

        return columnNames[column];
      }




      @Override
      public Object getValueAt(int row, int column) {

        return data[row][column];
      }

    
      

      // the class of the first row selects the renderer and editor
      @Override
      public Class<?> getColumnClass(int column) {

        // Row 0 has a value in every column, so no column class is taken from a null.
        return getValueAt(0, column).getClass();
      }





      /*******************************************************************************
       Check for editable columns and rows
       *******************************************************************************/
      @Override
      public boolean isCellEditable(int row, int column) {

        // Rows 0 to 5 allow every column except the label; row 6 allows only colour and line
        // width.
        if ((row >= 0) && (row <= NUMPLOT - 1)) {
          if ((column >= 1) && (column <= NUMCOL - 1)) {
            return true;
          } else {
            return false;
          }
        }

        if ((row == NUMPLOT) && ((column == 5) || (column == 6))) {
          return true;
        }

        return false;
      }




      @Override
      public void setValueAt(Object value, int row, int column) {

        if ((column < 1) || (column > NUMCOL - 1) || (row < 0) || (row >= NUMROW)) {
          return;
        }

        // Columns 1 to 4 are the X and Y limits of this plot type only.
        if ((row >= 0) && (row <= NUMPLOT - 1)) {
          // axis limits
          if ((column >= 1) && (column <= NUMCOL - 4)) {
            // value must be of type Double
            if (!(value instanceof Double)) {
              return;
            }

            // set new value in table
            data[row][column] = value;

            // doublevalues are stored here
            double doubleValue = ((Double) value).doubleValue();

            int iPlot = row;
            if (column == 1) {
              plotXMin[iPlot] = doubleValue;
            } else if (column == 2) {
              plotXMax[iPlot] = doubleValue;
            } else if (column == 3) {
              plotYMin[iPlot] = doubleValue;
            } else if (column == 4) {
              plotYMax[iPlot] = doubleValue;
            }
            fireTableCellUpdated(row, column);
          }
          else if (column == NUMCOL - 3) {
            if (!(value instanceof Color)) {
              return;
            }
            data[row][column] = value;
            plotColor[row] = (Color) value;

            fireTableCellUpdated(row, column);

          }


          // Plot Line Width      
          else if (column == NUMCOL - 2) {

            // value must be of type Double
            if (!(value instanceof Double)) {
              return;
            } else {
              // Line width and marker size are global, so the new value is copied into every plot
              // row; 2.9 becomes 2.
              plotLineWidth = ((Double) value).intValue();



              for (int iPlot = 0; iPlot < NUMPLOT; iPlot++) {

                // set new value in table
                data[iPlot][column] = new Double(plotLineWidth);
                fireTableCellUpdated(iPlot, column);

              }

            }



          }


          // Plot marker size, shared by all plots
          else if (column == NUMCOL - 1) {

            // value must be of type Double
            if (!(value instanceof Double)) {
              return;
            } else {
              plotMarkerSize = ((Double) value).intValue();



              for (int iPlot = 0; iPlot < NUMPLOT; iPlot++) {

                // set new value in table
                data[iPlot][column] = new Double(plotMarkerSize);
                fireTableCellUpdated(iPlot, column);

              }

            }

          }


        } else if (row == NUMPLOT) {
          if (column == NUMCOL - 3) {

            if (!(value instanceof Color)) {
              return;
            } else {

              // set new value in table
              data[row][column] = value;
              fitColor = (Color) value;

              fireTableCellUpdated(row, column);
            }
          } else if (column == NUMCOL - 2) {

            // value must be of type Double
            if (!(value instanceof Double)) {
              return;
            } else {
              fitLineWidth = ((Double) value).intValue();


              // set new value in table
              data[row][column] = new Double(fitLineWidth);
              fireTableCellUpdated(row, column);
            }
          }

        }

      }
    }
  }










  /**
   * Lists clock events 0 to 255 as two-digit hex, optionally with name and description, plus a
   * None item at index 256, and maps item text back to the event number.
   */
  public class ClockEventJComboBox extends JComboBox {

    private static final long serialVersionUID = 1L;

    public int NONE_ITEM_NUMBER = 256;

    private Hashtable<String,Integer> items;
    private boolean displayNone;
    private boolean includeEventName;
    private boolean includeEventDescription;

    public ClockEventJComboBox(boolean displayNone,boolean includeEventName,boolean includeEventDescription) {

      super();

      this.displayNone = displayNone;
      this.includeEventName = includeEventName;
      this.includeEventDescription = includeEventDescription;
      
      // Without displayNone the loop adds items 0 to 256, the last being None, so index 256 is the
      // None item.
      int size = NONE_ITEM_NUMBER;
      if (this.displayNone) size++;
      
      items = new Hashtable<String,Integer>(size);
      
      for(int j = 0; j <= size; j++) {
        String s = itemString(j);
        addItem(s);
        items.put(s, new Integer(j));
      }

      
      if(displayNone) setSelectedIndex(NONE_ITEM_NUMBER);
      else setSelectedIndex(0);
    }
    
    public String itemString(int event) {
      
      // Numbers outside 0 to 255, such as 256, render as None.
      if(event < 0 || event > 255) return "None";
          
      String str = Integer.toHexString(event);
      
      // Pads to two hex digits, so 10 becomes "0a".
      if(event < 16) str = "0" + str;
      if(includeEventName) str += "   " + ClockEvent.clockEventNumberToName(event);
      if(includeEventDescription) str += "   " + ClockEvent.clockEventNumberToDescription(event);

      return str;
   }
    
    public int eventFromItem(String item) {
      
      // Looks up the exact item text; unknown text gives -1.
      Integer jEvent = items.get(item);
      if(jEvent == null) return -1;
      return jEvent.intValue();
    }
    
    public String eventStringFromItem(String item) {
      int event = eventFromItem(item);
      
      if (event < 0 || event > 255) return "";
      
      return ClockEvent.clockEventNumberToName(event);
    }
    public String eventDescriptionFromItem(String item) {
      int event = eventFromItem(item);
      
      if (event < 0 || event > 255) return "";
      
      return ClockEvent.clockEventNumberToDescription(event);
    }   
       
  }










  /**
   * One-row table whose value cell edits daqClockEvent through a combo box; the global scan dialog
   * compares the event once it closes.
   */
  public class ClockEventJTable extends JTable {

    private static final long serialVersionUID = 1L;

    TableModel model;

    private ClockEventJComboBox cEvtJComboBox = new ClockEventJComboBox(false,false,true);


    public ClockEventJTable() {

      super();





      setModel(new ClockEventJTableModel());

      model = getModel();

      getColumnModel().getColumn(1).setPreferredWidth(200);

      setShowGrid(false);

      ((JLabel) getCellRenderer(0, 1)).setForeground(darkGreen);


      // clear the column selection anchor
      getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);

      // The combo box is the editor for column 1.
      getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(cEvtJComboBox));

    }
    
    public ClockEventJComboBox getEventEditor() {
      return cEvtJComboBox;
    }






    class ClockEventJTableModel extends AbstractTableModel {

      private static final long serialVersionUID = 1L;

      String[] columnNames = new String[2];
      Object[][] data = new Object[1][2];




      public ClockEventJTableModel() {

        columnNames[0] = "";
        columnNames[1] = "";


        data[0][0] = "DAQ Event";
        // The cell shows the current event in the combo item's text form.
        data[0][1] = cEvtJComboBox.itemString(daqClockEvent);

      }

    

      @Override
      public int getColumnCount() {

        return columnNames.length;
      }




      @Override
      public int getRowCount() {

        return data.length;
      }




      @Override
      public String getColumnName(int column) {

        return columnNames[column];
      }




      @Override
      public Object getValueAt(int row, int column) {

        return data[row][column];
      }

    
      

    

      @Override
      public Class<?> getColumnClass(int column) {

        return getValueAt(0, column).getClass();
      }




      // only second column is editable
      @Override
      public boolean isCellEditable(int row, int column) {

        if (column == 1) {
          return true;
        } else {
          return false;
        }
      }

      

      @Override
      public void setValueAt(Object value, int row, int column) {

          if ((row != 0) || (column != 1)) return;

          data[row][column] = value;
          // The item text maps back to an event number, and None gives 256.
          daqClockEvent = cEvtJComboBox.eventFromItem((String) data[row][column]);
          
          fireTableCellUpdated(row, column);
          
      }
    }
  }








   /**
    * This class is to display the fit parameters for the current set of data for
    * the 1, 2, or 3 wire scan instances.
    */
   public class FitParametersJTable extends JTable
   {
      TableModel model;

      private static final long serialVersionUID = 1L;
      private static final int NUMCOL = 7;

      /** The number of rows in this table */
      int numRow = 0;

      /** The number of the JInternalFrame component pane that this Table is in */
      int paneIndex = 0;

      /**
       * The constructor for this class requires the paneIndex, which selects
       * the device lists that the table describes.
       */
      public FitParametersJTable(int paneIndex)
      {
         this.paneIndex = paneIndex;

         // One row per chart of the module.
         numRow = xDevices[paneIndex].length;

         setModel(new FitParametersJTableModel());

         // Columns b and c use scientific notation, so 0.000123 shows as 1.23E-4.
         getColumnModel().getColumn(2).setCellRenderer(new FitParametersScientificRenderer());
         getColumnModel().getColumn(3).setCellRenderer(new FitParametersScientificRenderer());

         model = getModel();

         for (int i = 0; i < NUMCOL; i++)
         {
            getColumnModel().getColumn(i).setPreferredWidth(100);
         }

         getColumnModel().getColumn(0).setPreferredWidth(200);

         setShowGrid(false);

         // this sets the labels of the rows in the table to green
         for (int i = 0; i < numRow; i++)
         {
            ((JLabel) getCellRenderer(i, 1)).setForeground(darkGreen);
         }
         // this sets the TableColumn anchor to an invalid value
         (getColumnModel().getSelectionModel()).setAnchorSelectionIndex(-1);
      }

      /**
       * This renders the scientific notation presentation in the fit parameter
       * table.
       */
      class FitParametersScientificRenderer extends DefaultTableCellRenderer
      {
         private static final long serialVersionUID = 1L;

         public FitParametersScientificRenderer()
         {
            super();
            setHorizontalAlignment(RIGHT);
         }

         public void setValue(Object value)
         {
            if (value instanceof Double)
            {
               Double doubleValue = (Double) value;
               setText((value == null) ? "" : sciFormat.format(doubleValue.doubleValue()));
            }
            else
            {
               super.setValue(value);
            }
         }
      }

      /**
       * getColumnName and the getValueAt methods are the basic
       * information about the string labels of the columns and the values in
       * them.
       */
      class FitParametersJTableModel extends AbstractTableModel
      {
         private static final long serialVersionUID = 1L;
         String[] columnNames = new String[NUMCOL];
         Object[][] data;

         public FitParametersJTableModel()
         {
            data = new Object[numRow][NUMCOL];
            columnNames[0] = "Plot";
            columnNames[1] = "a";
            columnNames[2] = "b";
            columnNames[3] = "c";
            columnNames[4] = "Height";
            columnNames[5] = "Peak";
            columnNames[6] = "Sigma";
            for (int i = 0; i < numRow; i++)
            {
               // Values are copied when the table is built; later fits do not update a table that
               // is already open.
               data[i][0] = yDevices[paneIndex][i] + " vs. " + xDevices[paneIndex][i];
               data[i][1] = new Double(fitPolyGaussianData[paneIndex][i].getPolynomialConstCoeff());
               data[i][2] = new Double(fitPolyGaussianData[paneIndex][i].getPolynomialLinearCoeff());
               data[i][3] = new Double(fitPolyGaussianData[paneIndex][i].getPolynomialQuadCoeff());
               data[i][4] = new Double(fitPolyGaussianData[paneIndex][i].getPeakHeight());
               data[i][5] = new Double(fitPolyGaussianData[paneIndex][i].getPeakPosition());
               data[i][6] = new Double(fitPolyGaussianData[paneIndex][i].getPeakSigma());
            }
         }

         public int getColumnCount()
         {
            return columnNames.length;
         }

         public int getRowCount()
         {
            return data.length;
         }

         public String getColumnName(int column)
         {
            return columnNames[column];
         }

         public Object getValueAt(int row, int column)
         {
            return data[row][column];
         }

         public Class<?> getColumnClass(int column)
         {
            return getValueAt(0, column).getClass();
         }

         public boolean isCellEditable(int row, int column)
         {
            return false;
         }

         public void setValueAt(Object value, int row, int column)
         {

         }
      }
   }


   /**
    * This class periodically produces fake intensity readings shaped as
    * gaussian peaks with noise, plus fixed readings for the intensity
    * devices, and sends them to a callback.
    */
   class FakeDataIntensity implements Runnable
   {
      /** Tells how many devices with data will show up */
      int numDevices;

      /** The actual device's names to be scanned */
      String device[];

      /** The peak of the gaussian list of positions */
      double peakPosition[];

      /** The scale factor for the fake data's height */
      double peakHeight[];

      /** The gaussian sigma for fake data */
      double peakSigma[];

      /** The background level for the fake data */
      double noiseLevel[];

      /** The gaussian sigma of the fake data little wiggles */
      double noiseSigma[];

      /** Module number of this set of fake data producers */
      int iModule;

      /** The callback where the data produced here is sent */
      LWSFakeReadingCallback callback;

      /** Stops from running capability */
      volatile boolean running = true;

      /** Sleep between loops in milliseconds */
      long pauseTime = 66;

      /**
       * The objects that make the gaussian data
       */
      FakeWireScanData fakeWireScanData[];

      /**
       * The class constructor that provides the device names, the shape of
       * the fake data, a callback and the module number
       */
      FakeDataIntensity(String names[], double peakPosition[], double peakHeight[], double peakSigma[],
            double noiseLevel[], double noiseSigma[], LWSFakeReadingCallback callback, int iModule)
      {
         numDevices = names.length;
         device = new String[numDevices];
         this.peakPosition = new double[numDevices];
         this.peakHeight = new double[numDevices];
         this.peakSigma = new double[numDevices];
         this.noiseLevel = new double[numDevices];
         this.noiseSigma = new double[numDevices];

         fakeWireScanData = new FakeWireScanData[numDevices];

         for (int i = 0; i < numDevices; i++)
         {
            device[i] = names[i];
            // Each module moves the fake peak by 0.5 mm per module index, so module 3 shifts
            // -32.77 to -31.27.
            this.peakPosition[i] = peakPosition[i] + iModule * 0.5;
            this.peakHeight[i] = peakHeight[i];
            this.peakSigma[i] = peakSigma[i];
            this.noiseLevel[i] = noiseLevel[i];
            this.noiseSigma[i] = noiseSigma[i];
            fakeWireScanData[i] = new FakeWireScanData(this.peakPosition[i], this.peakHeight[i], this.peakSigma[i],
                  this.noiseLevel[i], this.noiseSigma[i]);
         }

         // One callback receives the readings of all devices
         this.callback = callback;

         // Say which module generated these fake data
         this.iModule = iModule;
      }

      /**
       * Every 66 ms each device gets a new Gaussian-plus-noise value at the module's current fake
       * position, and the three beam devices get fixed readings of 12, 11 and 10.
       */
      public void run()
      {
         while (running)
         {
            try
            {
               Thread.sleep(pauseTime);
            }
            catch (InterruptedException e)
            {
            } // sleep

            long millis = System.currentTimeMillis();
            for (int i = 0; i < numDevices; i++)
            {
               callback.reading(device[i], 0, 0, new Date(millis), null,
                     (fakeWireScanData[i].getData(fakeScanPosition[iModule])));
            }
            callback.reading(linacIntensityDevice, 0, 0, new Date(millis), null, 12);
            callback.reading(hMinusIntensityDevice, 0, 0, new Date(millis), null, 11);
            callback.reading(iMinusIntensityDevice, 0, 0, new Date(millis), null, 10);
         }
      }

      public void stopData()
      {
         running = false;
      }
   }


   /**
    * Simulates a gaussian scan: a Gaussian with a fixed peak height, peak
    * position and width on top of a base level, with Gaussian noise riding on
    * top of that.
    */
   public class FakeWireScanData
   {
      double peakPosition;
      double peakHeight;
      double sigma;
      double noiseLevel;
      double noiseSigma;
      Random random;

      public FakeWireScanData(double peakPosition, double peakHeight, double sigma, double noiseLevel, double noiseSigma)
      {
         this.peakPosition = peakPosition;
         this.peakHeight = peakHeight;
         this.sigma = sigma;
         this.noiseLevel = noiseLevel;
         this.noiseSigma = noiseSigma;
         // Each data source has its own Random.
         random = new Random();
      }

      /**
       * Gaussian plus noise. At the peak, with height -0.43 and level -0.03, the mean is -0.46;
       * one sigma away it is about -0.43 * 0.607 - 0.03, roughly -0.29.
       */
      public double getData(double position)
      {
         double exponent = (position - peakPosition) / sigma;
         return peakHeight * Math.exp(-.5 * (exponent * exponent)) + (noiseSigma * random.nextGaussian() + noiseLevel);
      }
   }


   /**
    * Stores fake intensity readings in intensityReadings with the same count bookkeeping as the
    * DAQ callbacks, so the scan thread reads fake and real data alike.
    */
   class FakeIntensityCallback implements LWSFakeReadingCallback
   {
      /**
       * This is the implementation of the callback for Intensity Fake data
       * received by this Object
       */
      public void reading(String device, int status, int error, Date time, CollectionContext colContext,
            double fakeData)
      {
         long localCount = 0;

         // Both branches store the reading and error the same way; the fake senders pass error 0.
         if (error == 0)
         {
            device = device.trim();
            synchronized (intensityReadings)
            {
               DataPoint dataPoint = intensityReadings.get(device);
               if (dataPoint == null)
                  localCount = 0;
               else
               {
                  localCount = dataPoint.count;
                  if (localCount == Long.MAX_VALUE)
                     localCount = 0;
               }
               // get the count and increment it putting that value into the DataPoint
               localCount++;
               intensityReadings.remove(device);
               intensityReadings.put(device, new DataPoint(error, fakeData, localCount));
            }
         }
         else
         {
            device = device.trim();
            synchronized (intensityReadings)
            {
               DataPoint dataPoint = intensityReadings.get(device);
               if (dataPoint == null)
                  localCount = 0;
               else
               {
                  localCount = dataPoint.count;
                  if (localCount == Long.MAX_VALUE)
                     localCount = 0;
               }
               // get the count and increment it putting that value into the DataPoint
               localCount++;
               intensityReadings.remove(device);
               intensityReadings.put(device, new DataPoint(error, fakeData, localCount));
            }
         }
      }
   }


   /**
    * Stores fake positions in positionReadings with the same count bookkeeping as the DAQ position
    * callback.
    */
   class FakePositionCallback implements LWSFakeReadingCallback
   {
      /**
       * This is the implementation of the callback for Position Fake data
       * received by this Object
       */
      public void reading(String device, int status, int error, Date time, CollectionContext colContext,
            double fakeData)
      {
         long localCount = 0;
         if (error == 0)
         {
            device = device.trim();
            synchronized (positionReadings)
            {
               DataPoint d = positionReadings.get(device);
               if (d == null)
                  localCount = 0;
               else
               {
                  localCount = d.count;
                  if (localCount == Long.MAX_VALUE)
                     localCount = 0;
               }
               localCount++;
               positionReadings.remove(device);
               positionReadings.put(device, new DataPoint(error, fakeData, localCount));
            }
         }
         else
         {
            device = device.trim();
            synchronized (positionReadings)
            {
               DataPoint d = positionReadings.get(device);
               if (d == null)
                  localCount = 0;
               else
               {
                  localCount = d.count;
                  if (localCount == Long.MAX_VALUE)
                     localCount = 0;
               }
               localCount++;
               positionReadings.remove(device);
               positionReadings.put(device, new DataPoint(error, fakeData, localCount));
            }
         }
      }
   }


   /**
    * The callback shape shared by the fake position and intensity feeds; each call delivers one
    * device's reading as a double.
    */
   interface LWSFakeReadingCallback
   {
      public abstract void reading(String device, int status, int error, Date time, CollectionContext colContext,
            double fakeData);
   }
}
