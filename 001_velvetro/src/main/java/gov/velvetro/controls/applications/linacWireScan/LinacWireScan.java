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

public class LinacWireScan extends JControlsFrame
        implements DbServer.Constants {

    private static final long serialVersionUID = 1L;

    public static final Color darkGreen = new Color(0, 100, 0); // darkGreen (not predefined)
    
    LinacSourceType linacSourceType = null;
    LinacBeamType  linacBeamType = null;
    DataType dataType = null;
    String dataTitle = "";
    Integer fileDataSet = null;

    public static JFrame jFrame = null;

    class DataPoint {
        DataPoint(int error, double reading, long count) {
            this.error = error;
            this.reading = reading;
            this.count = count;
        }
        public int error;
        public double reading;
        public long count;
    }

    class IntegerDataPoint {
        IntegerDataPoint(int error, int status, long count) {
            this.error = error;
            this.status = status;
            this.count = count;
        }
        public int error;
        public int status;
        public long count;
    }

    // feeds the current fake scan position of a module to the callback
    class FakeDataPosition implements Runnable {
        int numDevices;
        String []device;
        LWSFakeReadingCallback callback;
        /**
         * Volatile so that stopData() called from another thread is seen by the run() loop without
         * further locking.
         */
        volatile boolean running = true;
        /**
         * 66 ms between rounds, about 15 fake readings per second per device.
         */
        long pauseTime = 66L;
        int iModule;

        FakeDataPosition(String []devices, LWSFakeReadingCallback callback, int iModule) {
            numDevices = devices.length;
            device = new String[numDevices];
            for (int i = 0; i < numDevices; i++) {
                device[i] = devices[i];
                // Set inside the loop, so with an empty devices array callback and iModule stay
                // unset; run() then never uses them because the inner loop is empty.
                this.callback = callback;
                this.iModule = iModule;
            }
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Interrupts are ignored; the loop ends only after stopData() and the current
                    // sleep are done.
                    Thread.sleep(pauseTime);
                } catch (InterruptedException e) {}
                long currentTimeMillis = System.currentTimeMillis();
                for (int i = 0; i < numDevices; i++) {
                    // Every device of this module gets the same fake position; iModule indexes
                    // fakeScanPosition, which has numModules entries, so there must be no more
                    // position rows than numModules.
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
    JTabbedPane scanTabbedPane;
    JPanel []plotPanel;
    ApplicationMessageWindow messageWindow;

    Chart[][] scanChart;
    // the actual data to fit goes here (and the fit results)
    FitPolyGaussianData[][] fitPolyGaussianData;

    // buttons
    JButton[] startButton;
    JButton[] stopButton;
    JButton[] resumeButton;
    JButton[] outButton;

    JButton[] fitButton;
    JButton[] removeFitButton;
    JButton[] fitResultsButton;
    JButton[] saveFitButton;
    JButton[] restoreLimitsButton;

    DmqControlButton[] dmqButton;
    boolean[] stopButtonDoClick;

    int daqClockEvent = 0x1d;
    
    /**
     * At most three decimals, e.g. 1234.5678 shows as "1234.568" and 0.5 as "0.5".
     */
    NumberFormat nf = new DecimalFormat("#0.###");
    /**
     * Scientific form, e.g. 0.000123 shows as "1.23E-4".
     */
    NumberFormat sciFormat = new DecimalFormat("0.###E0");

    /**
     * One row per module, in the order of scanTabbedPaneTitle; entry j pairs with xDevices[i][j]
     * and plotType[i][j], so these three tables must keep equal row lengths.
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
     * Plot slot for each y/x pair; the four-entry rows skip slots 2 and 5.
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
     * Rows whose plotType uses a slot above 2 have 2 here, rows that use only slots 0 to 2 have 1.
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

    public static String[][] daqIntensityDevices =  Wire.daqIntensityDevices;

    // beam transmission intensity devices
    static String linacIntensityDevice = "L:D7TOR";
    static String hMinusIntensityDevice = "L:HTOR4";
    static String iMinusIntensityDevice = "L:ITOR1";

    // actual arrays of positions corresponding to readings
    public static String[][] daqPositionDevices = Wire.daqPositionDevices;

    static String[][] daqStepsRemainingDevices =  Wire.daqStepsRemainingDevices;

    static boolean[][] daqPositionsHasBasicStatus = Wire.daqPositionsHasBasicStatus;

 
    /**
     * All per-module arrays below are indexed by the same module number, 0 to 13, in this order.
     */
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

    BasicStatusScaling[][] basicStatusPositionScaling;

    // panels, info labels
    JLabel [][]daqPositionLabel;
    JLabel [][]daqPositionText;
    JLabel []stepsRemainingLabel;
    JLabel []stepsRemainingText;
    JLabel []linacIntensityLabel;
    JLabel []linacIntensityText;
    JLabel []dmqSettingStatus;

    // devices to scan, one per module
    static String[] scanDevice;
    static String[] stepsRemainingDevice;

    // do scan thread parameters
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
     * With the start and stop tables as set, a 100 mm span at 0.1 mm is 1000 steps.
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

    static boolean goToStartPosition = true;
    static boolean fixedStepSize = true;
    static boolean motorSteps = true;

    DoScan []doScan;

    // average intensity levels
    double []averageLinacIntensity;
    double []averageHMinusIntensity;
    double []averageIMinusIntensity;

    // fake data threads
    FakeDataIntensity []jobIntensity;
    Thread [] fakeIntensity;
    FakeDataPosition [] jobPosition;
    Thread [] fakePosition;

    double []fakeScanPosition;

    // fake data test parameters      
    static int []fakeGaussianIndex = {0,     1,     2,     0,     1,     2};
    static       double []peakPosition = {-32.77, -16.39,  -0.42};
    static       double []peakHeight =   {-0.43,  -0.28,  -0.21};
    static       double []peakSigma =     {2.14,  2.14,   3.93};

    static       double []noiseLevel =   {-0.03,  -0.03,  -0.03};
    static       double []noiseSigma =    {0.006,  0.006, 0.006};

    boolean fakeData = false;

    static double []plotYMin = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    static double []plotYMax = {-1.0, -1.0, -1.0, -1.0, -1.0, -1.0};

    static double []plotXMin = {-50.0, -50.0, -50.0, -50.0, -50.0, -50.0};
    static double []plotXMax = {50.0, 50.0, 50.0, 50.0, 50.0, 50.0};

    // colors for plots (wire direction color)
    static Color []plotColor = {
        darkGreen,
        Color.orange,
        Color.blue,
        
        darkGreen,
        Color.orange,
        Color.blue
    };

    static int plotLineWidth = 1;
    static int plotMarkerSize = 2;
    static int fitLineWidth = 1;

    static Color fitColor = Color.red;

    int fitType = 0;
    boolean lineRadioButtonState = true;
    boolean lines = true;

    int numModules;

    /**
     * Hashtable methods are synchronized, and it rejects null keys and null values.
     */
    Hashtable<String,DataPoint> intensityReadings  = new Hashtable<String,DataPoint>();
    Hashtable<String,DataPoint> positionReadings   = new Hashtable<String,DataPoint>();
    Hashtable<String,DataPoint> stepsRemainingReadings = new Hashtable<String,DataPoint>();
    Hashtable<String,IntegerDataPoint> positionBasicStatus  = new Hashtable<String, IntegerDataPoint>();

    /**
     * Kept as int; '@' is the character that joins device name and event spec in the request
     * strings built in the constructor.
     */
    int nameParseSeparator = '@';

    /**
     * '.' is the character that joins a device name and its ".PRBSTS.RAW" suffix.
     */
    int basicStatusNameParseSeparator= '.';

    // dmq stuff 
    final DaqClient daqClient;

    SettingJob[] motorSettingJobScan;
    SettingJob motorSettingJobOut;

    ReadingJob dmqPositionReadingJob;
    ReadingJob dmqIntensityReadingJob;
    ReadingJob dmqstepsRemainingReadingJob;
    ReadingJob dmqPositionBasicStatusReadingJob;

    public LinacWireScan() {

        super();

        // Static, so it refers to the most recently constructed frame.
        jFrame = this;

        daqClient = new DaqClient();
        // The credential handler is set before any reading or setting job is created from this
        // client.
        daqClient.setCredentialHandler(new DefaultCredentialHandler());

        for (int i = 0; i < dmqButton.length; i++) {
            // client must be initialized before it can be assigned to buttons
            dmqButton[i].setClient(daqClient);
        }

        // Sized by the number of intensity rows, but the loop that fills it indexes
        // daqPositionDevices[i], so there must be at least as many position rows as intensity
        // rows.
        motorSettingJobScan = new SettingJob[daqIntensityDevices.length];

        if (fakeData) { // fake data testing

            // Fake scans begin at each module's start position, -50 mm for all modules as set.
            fakeScanPosition = new double[numModules];
            for (int i = 0; i < numModules; i++) {
                fakeScanPosition[i] = startPosition[i];
            }

            jobIntensity = new FakeDataIntensity[daqIntensityDevices.length];
            fakeIntensity = new Thread[daqIntensityDevices.length];
            for (int i = 0; i < daqIntensityDevices.length; i++) {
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
            dmqPositionReadingJob = daqClient.createReadingJob(setPosition);
            dmqPositionReadingJob.addDataCallback(new DMQPositionReadingCallback());


            // intensity reading
            Set setIntensity = new HashSet();

            for (int i = 0; i < daqIntensityDevices.length; i++) {
                // add all wire scanner data devices
                for (int j = 0; j < daqIntensityDevices[i].length; j++) {
                    //Intensity@Event
                    setIntensity.add(daqIntensityDevices[i][j]+"@e,"+Integer.toHexString(daqClockEvent)+",H,0");
                }
            }
            // The transmission toroids go into the same event job as the wire signals, so they are
            // sampled on the same clock event.
            setIntensity.add(linacIntensityDevice+"@e,"+Integer.toHexString(daqClockEvent)+",H,0");
            setIntensity.add(hMinusIntensityDevice+"@e,"+Integer.toHexString(daqClockEvent)+",H,0");
            setIntensity.add(iMinusIntensityDevice+"@e,"+Integer.toHexString(daqClockEvent)+",H,0");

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
                    StringBuffer buffer = new StringBuffer(daqPositionDevices[i][j]);
                    // Replaces the second character of the position name with '_' and appends
                    // ".RAW" to get the motor setting name, e.g. "L:D03WPX" becomes
                    // "L_D03WPX.RAW"; every name must have a ':' or other separator at index 1 for
                    // this to work.
                    buffer.setCharAt(1, '_');
                    setMotorOut.add(buffer.toString() + ".RAW");
                }
            }
            motorSettingJobOut = daqClient.createSettingJob(setMotorOut);
            motorSettingJobOut.addDataCallback(new MotorSettingDataCallback(null));

            // Now just make a set of devices to scan for each wire scan start!
            for (int i = 0; i < motorSettingJobScan.length; i++) {

                Set setScanMotor = new HashSet();
                // get scanner position devices for current wire scanner
                for (int j = 0; j < daqPositionDevices[i].length; j++) {
                    // Same name change as for the out job, e.g. "L:W4HPOS" becomes "L_W4HPOS.RAW";
                    // the set for module i holds only that module's motors.
                    StringBuffer buffer = new StringBuffer(daqPositionDevices[i][j]);
                    buffer.setCharAt(1, '_');
                    setScanMotor.add(buffer.toString() + ".RAW");
                }
                // one setting job per scanner
                motorSettingJobScan[i] = daqClient.createSettingJob(setScanMotor);

            }

            Set setBasicStatus = new HashSet();

            // Parallel to daqPositionDevices; daqPositionsHasBasicStatus must have the same shape
            // for the first numModules rows.
            basicStatusPositionScaling = new BasicStatusScaling[numModules][];

            for (int i = 0; i < numModules; i++) {
                basicStatusPositionScaling[i] = new BasicStatusScaling[daqPositionDevices[i].length];
                for (int j = 0; j < daqPositionDevices[i].length; j++) {
                    if (daqPositionsHasBasicStatus[i][j]) {
                        basicStatusPositionScaling[i][j] = getBasicStatusScaling(daqPositionDevices[i][j]);
                        //Position@Immediate,Frequency
                        setBasicStatus.add(daqPositionDevices[i][j] + ".PRBSTS.RAW@p,67,f");
                    }
                    else {
                        // Null marks a position without basic status; anything reading this table
                        // must check for null.
                        basicStatusPositionScaling[i][j] = null;
                    }
                }
            }
            dmqPositionBasicStatusReadingJob = daqClient.createReadingJob(setBasicStatus);
            dmqPositionBasicStatusReadingJob.addDataCallback(new DMQPositionBasicStatusReadingCallback());

        } // end of real data acquisition


        // update display from set reading values
        new Timer().schedule(new DisplayUpdater(), 1000, 200);

        // Sized by scanDevice; stepsRemainingDevice and every per-module parameter table must have
        // at least that many entries.
        doScan = new DoScan[scanDevice.length];
        averageLinacIntensity = new double[scanDevice.length];
        averageHMinusIntensity = new double[scanDevice.length];
        averageIMinusIntensity = new double[scanDevice.length];

        for (int i = 0; i < scanDevice.length; i++) { 
            // Each scan gets its module index i, so scanDevice[i] has to belong to module i.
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
                                   
            averageLinacIntensity[i] = -1.0;
            averageHMinusIntensity[i] = -1.0;
            averageIMinusIntensity[i] = -1.0;
        }

        new ClockEventJComboBox(false, false, true);

        overallTabbedPane.add("Wire Plot", new WirePlotJPanel());
        overallTabbedPane.add("Data Set Plot", new DataSetPlotJPanel());
        overallTabbedPane.add("Mountain Plot", new MountainPlotJPanel(this));
        overallTabbedPane.add("Database List", new DBListJPanel());
        overallTabbedPane.add("Database Util", new DBUtilityJPanel());
        overallTabbedPane.add("File Scan Plot", new FileScanPlotJPanel());
        overallTabbedPane.add("File Mountain Plot", new FileMountainRangePlotJPanel());

        messageWindow.info("Program Started", darkGreen);
    }

    public static void main(String[] args) {

        ApplicationManager.init(args);
        LinacWireScan sf = new LinacWireScan();
        sf.setSize(1100,850);
        sf.setLocation(100,100);
    }
}
