package gov.velvetro.controls.applications.PXIESlitScanner;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import java.awt.Color;
import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Timer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PXIESlitScanner extends JControlsFrame implements DbServer.Constants {

    private static final long serialVersionUID = 1L;
    public static final Color darkGreen = new Color(0, 100, 0);
    /**
     * Static handle to the frame. Each new PXIESlitScanner overwrites it, so it always refers to
     * the last one built.
     */
    public static JFrame jFrame = null;
    ApplicationMessageWindow messageWindow;
    // gui labels
    JLabel timeLabel;
    /**
     * SimpleDateFormat is not thread-safe. Any use from the timer threads and the Swing thread at
     * once needs synchronization.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    Date setupFileDate = new Date();
    String setupFileTitle = "Initial";
    boolean setupFileProtected = false;
    int daqClockEvent;
    boolean testScan;
    String[] slitDevices;
    String[] stepCountDownDeviceKey;
    String[] stepCountDownDevice;
    Hashtable<String, String> stepCountDownDeviceHt;
    String[] slitPositionDeviceKey;
    String[] slitPositionDevice;
    Hashtable<String, String> slitPositionDeviceHt;
    String slidingSlitDevice;
    String slidingSlitDeviceSet; // setting DMQ property
    String slidingSlitCountDownDevice; // reading DMQ property
    String slidingSlitPositionDevice; // reading DMQ property
    double slidingSlitStart;
    double slidingSlitStop;
    double slidingSlitSpeed;
    double slidingSlitTolerance;
    boolean twoWayScan;
    String secondSlitDevice;
    String secondSlitDeviceSet; // setting DMQ property
    String secondSlitCountDownDevice; // reading DMQ property
    String secondSlitPositionDevice; // reading DMQ property
    double secondSlitStart;
    double secondSlitStop;
    double secondSlitStepSize;
    double secondSlitTolerance;
    int maxMeasurementDevices;
    String[] measurementDevice;
    boolean[] measurementDeviceFlag;
    String intensityDevice;
    double intensityMin;  // min expected value
    double intensityMax; // max expected value
    double intensitySaturation; // above saturation level
    double intensityInitial;
    boolean negativeIntensitySignal;
    boolean negativeIntensitySignalScan;
    boolean phaseSpaceScan;
    boolean phaseSpaceScanScan;
    double slitSeparation;
    String totalBeamCurrentDevice;
    boolean totalBeamCurrentDeviceFlag;
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    boolean monitorFlag;
    String beamOnOffDevice;
    String beamOnOffDeviceSet;
    boolean beamOnOffDeviceFlag;
    // plot stuff
    NumberFormat nf;
    NumberFormat sciFormat;

    boolean restoreInitialCompletion;

    boolean autoColorRange;
    boolean extendedColorPaletteSelection;
    boolean showPoints;
    boolean connectPoints;
    int lineWidth;
    int pointSize;
    boolean grid;
    int slidingSlitAxis;
    int slidingSlitAxisX;
    int slidingSlitAxisY;
    boolean plot1D;
    boolean plot1DScan;
    boolean plotContour;
    boolean plotContourScan;
    boolean plotPhaseSpace;
    boolean plotPhaseSpaceScan;
    boolean plotCombined;
    boolean plotCombinedScan;

    // phase space scan stuff
    double ionMass;
    double ionEnergy;

    // Noise subtraction background defaults
    String noiseSubtractionType;
    double manualNoiseSubtractionThreshold;

    String DBInfoLabel;
    String DBTables[];
    DBSimpleFile dbFile;
    int setupFile;

    boolean doNotSetupDAQ;

    // scan stuff
    GuiScanCommunication guiScanCommunication = new GuiScanCommunication();
    DataScanCommunication dataScanCommunication = new DataScanCommunication();
    TestScanDataCommunication testScanDataCommunication = new TestScanDataCommunication();
    String testScanDevice = "U:VERA27";
    BeamOnOff beamOnOff = null;

    JButton readSetupB;
    JButton writeSetupB;
    JButton utilitySetupB;
    JPopupMenu utilitySetupPopup;
    JComboBox<String> slidingSlitDeviceCB;
    JFormattedTextField slidingSlitStartTF;
    JFormattedTextField slidingSlitStopTF;
    JCheckBox twoWayScanCB;
    JCheckBox negativeIntensitySignalCB;
    JCheckBox testScanCB;
    JComboBox<String> secondSlitDeviceCB;
    JFormattedTextField secondSlitStartTF;
    JFormattedTextField secondSlitStopTF;
    JFormattedTextField secondSlitStepSizeTF;
    JFormattedTextField[] measurementDeviceTF;
    JFormattedTextField intensityDeviceTF;
    JFormattedTextField intensityMinTF;
    JFormattedTextField intensityMaxTF;
    JFormattedTextField intensitySaturationTF;
    JFormattedTextField intensityInitialTF;
    JFormattedTextField totalBeamCurrentDeviceTF;
    JFormattedTextField monitorDeviceTF;
    JFormattedTextField monitorMinTF;
    JFormattedTextField monitorMaxTF;
    JFormattedTextField beamOnOffDeviceTF;

    JCheckBox restoreInitialCompletionCB;

    ClockEventJComboBox daqClockEventJComboBox;

    // phaseSpace instrument
    JCheckBox phaseSpaceScanCB;
    JFormattedTextField slitSeparationTF;

    // Scan plot stuff
    JCheckBox autoColorRangeCB;  // color range auto or manual

    // selects between traditional and extended color palette
    JCheckBox extendedColorPaletteSelectionCB;

    JCheckBox showPointsCB;
    JCheckBox connectPointsCB;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;
    JCheckBox gridCB;
    JComboBox<String> slidingSlitAxisCB;
    JCheckBox plot1DCB;
    JCheckBox plotContourCB;
    JCheckBox plotPhaseSpaceCB;
    JCheckBox plotCombinedCB;

    JFormattedTextField ionMassTF; // Mass of ion
    JFormattedTextField ionEnergyTF; // Energy of the ion

    // Background subtraction selection
    JComboBox<String> noiseSubtractionTypeCB;
    JFormattedTextField manualNoiseSubtractionThresholdTF;

    JButton correlationCheckButton;

    // scan start, stop and resume
    JButton startButton;
    JButton stopButton;
    JButton resumeButton;

    JLabel intensitySaturationMessage;

    // scan/countdown data
    JLabel slidingSlitScanDataLabel;
    JLabelFixedSize slidingSlitScanDataData;

    JLabel secondSlitScanDataLabel;
    JLabelFixedSize secondSlitScanDataData;

    JLabel[] measurementScanDataLabel;
    JLabelFixedSize[] measurementScanDataData;
    JPanel[] measurementScanDataPanel;

    JLabel slidingSlitCountDownDataLabel;
    JLabelFixedSize slidingSlitCountDownDataData;

    JLabel secondSlitCountDownDataLabel;
    JLabelFixedSize secondSlitCountDownDataData;
    JPanel secondSlitScanDataPanel;
    JPanel secondSlitCountDownDataPanel;

    JPanel intensityScanDataPanel;
    JLabel intensityScanDataLabel;
    JLabelFixedSize intensityScanDataData;
    JPanel totalBeamCurrentScanDataPanel;
    JLabel totalBeamCurrentScanDataLabel;
    JLabelFixedSize totalBeamCurrentScanDataData;

    JPanel monitorScanDataPanel;
    JLabel monitorScanDataLabel;
    JLabelFixedSize monitorScanDataData;

    JLabel beamOnOffDeviceSetDataLabel;
    JLabelFixedSize beamOnOffDeviceSetDataData;
    JPanel beamOnOffDeviceSetDataPanel;

    // status for sliding and second slit devices
    JPanel slidingSlitBasicStatusPanel;
    JLabel slidingSlitBasicStatusLabel;
    JLabelFixedSize slidingSlitBasicStatusBit;
    JLabelFixedSize slidingSlitBasicStatusHex;

    JPanel secondSlitBasicStatusPanel;
    JLabel secondSlitBasicStatusLabel;
    JLabelFixedSize secondSlitBasicStatusBit;
    JLabelFixedSize secondSlitBasicStatusHex;

    /**
     * Shared by both reading callbacks, which put each collected set of readings in here as a
     * table keyed by device.
     */
    LinkedList<Hashtable<String, DAQDataPoint>> collectionList = new LinkedList<>();
    ArrayList<Hashtable<String, DAQDataPoint>> correlationList = new ArrayList<>();
    int maxCorrelationListData = 40;

    // periodic and event reading jobs
    ArrayList<String> dataDevices = new ArrayList<>();
    Hashtable<String, String> dataDevicesHt = new Hashtable<>();
    /**
     * Reading scaling per slit device name, filled once in the constructor.
     */
    Hashtable<String, ReadSetScaling> slitDevicesReadingPDB = new Hashtable<>();
    /**
     * Setting scaling per slit device name, kept apart from the reading scaling because the two
     * properties scale separately.
     */
    Hashtable<String, ReadSetScaling> slitDevicesSettingPDB = new Hashtable<>();

    final DaqClient daqClient;

    ReadingJob readingReadingJob = null;
    ReadingJob readingPeriodicReadingJob = null;
    Hashtable<String, DAQDataPoint> dataReadings = new Hashtable<>();
    /**
     * The event and periodic callbacks share the same dataReadings, collectionList and
     * dataDevicesHt. Both reading paths write into one set of tables, so the latest reading for a
     * device wins whichever job delivered it.
     */
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(dataReadings, collectionList, dataDevicesHt);
    DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(dataReadings, collectionList, dataDevicesHt);

    // Basic status jobs
    ReadingJob basicStatusReadingJob = null;
    Hashtable<String, DAQIntegerDataPoint> dataBasicStatus = new Hashtable<>();
    DMQDeviceBasicStatusCallback dmqDeviceBasicStatusCallback = new DMQDeviceBasicStatusCallback(dataBasicStatus);

    SetupDMQJobs setupDMQJobs = new SetupDMQJobs();

    SettingJob scanDeviceSettingJob = null;

    DoScan doScan = null;

    // frames for plot windows: 1D, contour, phase space, combined
    ScanPlotFrame1D scanPlotFrame1D;
    ScanContourPlotFrame scanContourFrame = null;
    ScanPhaseSpacePlotFrame scanPhaseSpacePlotFrame = null;
    ScanCombinedPlotFrame scanCombinedFrame = null;

    int nameParseSeparator = 64;
    File lastDir = null;

    // saving and reading
    String fileName = "PIP2ITSlitScanner.csv";

    /**
     * These flags start false and are changed elsewhere in the class.
     */
    boolean oneDeviceScan = false;
    boolean doNotDoSetupEvent = false;
    boolean doNotDoSetupPeriodic = false;

    /**
     * Builds the frame and starts the DAQ jobs. ApplicationManager.init must already have run,
     * because getDaeSupport is used here. After the DAQ setup, two timers start one second later:
     * the display updater every 200 ms (5 times a second) and the scan data updater every 20 ms
     * (50 times a second). Each new Timer runs its task on its own non-daemon thread, not the
     * Swing event thread, and that thread keeps the JVM alive.
     */
    public PXIESlitScanner() {
        jFrame = this;

        // The cast needs the installed DAE support to be a DmqSupport; otherwise it throws
        // ClassCastException. daqClient is final, so this is its only assignment.
        daqClient = ((DmqSupport) ApplicationManager.getDaeSupport()).getDaqClient();

        String s;
        int i;
        int nameToDi;

        // Every slit device name gets separate reading and setting scaling, keyed by name. A
        // device that fails any step is left out of that table, so a get on it returns null.
        for (i = 0; i < slitDevices.length; i++) {
            s = new String(slitDevices[i]);

            nameToDi = nameToDi(s);
            // A di of zero means the name did not resolve. Both scaling lookups are then skipped
            // for that device.
            if (nameToDi == 0) {
                messageWindow.severe("Error getting di for sliding slit device " + s, Color.red);
            } else {
                ReadSetScaling readSetScaling = getReadSetScaling(s, nameToDi, Property.Constants.PRREAD.asInt());

                // Hashtable rejects null values, so a failed lookup is reported instead of stored.
                if (readSetScaling == null) {
                    messageWindow.severe("Error getting reading pdb for " + s, Color.red);
                } else {
                    slitDevicesReadingPDB.put(s, readSetScaling);
                }

                readSetScaling = getReadSetScaling(s, nameToDi, Property.Constants.PRSET.asInt());

                if (readSetScaling == null) {
                    messageWindow.severe("Error getting setting pdb for " + s, Color.red);
                } else {
                    slitDevicesSettingPDB.put(s, readSetScaling);
                }
            }
        }

        // setupFile used as a flag for reading a setup file when the program starts
        if (setupFile > 0) {
            // Runs before the DMQ jobs below are set up, so whatever the setup file loads is
            // already in place when they are built.
            readDB(setupFile);
        }

        // Jobs are set up in this order: setting first, then event readings, then periodic
        // readings.
        setupDMQJobs.setupSetting();
        setupDMQJobs.setupEvent();
        setupDMQJobs.setupPeriodic();

        (new Timer()).schedule(new DisplayUpdater(), 1000, 200);
        (new Timer()).schedule(new scanDataUpdater(), 1000, 20);
        messageWindow.info("Program Started", darkGreen);

    }

    /**
     * init has to come before the constructor, which reads the DAE support from
     * ApplicationManager. The frame is sized 1300 x 875 and placed 100 pixels from the top left of
     * the screen.
     */
    public static void main(String[] args) {

        ApplicationManager.init(args);
        PXIESlitScanner scanner = new PXIESlitScanner();
        scanner.setSize(1300, 875);
        scanner.setLocation(100, 100);

    } // main

}
