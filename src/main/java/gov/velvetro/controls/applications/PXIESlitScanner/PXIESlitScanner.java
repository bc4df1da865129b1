/*
 * Runs an interactive two-slit beam scan. A Swing form edits the scan parameters, checks device
 * names against the device database, and rebuilds the data acquisition jobs whenever a device, the
 * clock event or the test mode changes. The reading callbacks are handed the shared dataReadings
 * and dataBasicStatus tables and the collectionList queue. A 200 ms timer paints the latest values
 * from those tables. A 20 ms timer drains the queue, keeps recent snapshots for the correlation
 * view, appends samples to the running DoScan's data list once its countdown device goes nonzero,
 * and feeds the plot frames. Setup parameters are saved as numbered records in two database tables
 * through DBSimpleFile; record 1 is written at exit and reloaded at startup, so readDB and writeDB
 * must keep the same column order.
 */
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
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import javax.swing.JFileChooser;
import java.util.TimerTask;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.util.HashSet;
import java.util.Set;


/**
 * Each scan parameter is a plain field next to the widget that edits it. Listeners write the
 * field. DoScan and the plot frames read the fields when Start is pressed, writeDB reads them when
 * a setup is saved, and writeCsvFile reads the parameters back from the scan object.
 */
public class PXIESlitScanner extends JControlsFrame implements DbServer.Constants {

    private static final long serialVersionUID = 1L;
    /**
     * Colour for good readings and informational messages, as opposed to orange for missing data
     * and red for errors.
     */
    public static final Color darkGreen = new Color(0, 100, 0);
    /**
     * Static handle to the single frame, set in the constructor and used as the parent of dialogs
     * opened from listeners and from writeCsvFile.
     */
    public static JFrame jFrame = null;
    ApplicationMessageWindow messageWindow;
    // gui labels
    JLabel timeLabel;
    /**
     * Shared by the clock label in DisplayUpdater and the Date line of the CSV header.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
    /**
     * Metadata of the setup record last read or written; readDB overwrites all three from the
     * header row and writeDB updates them only after a successful write.
     */
    Date setupFileDate = new Date();
    /**
     * Offered as the default title when writeDB has to ask the user for one.
     */
    String setupFileTitle = "Initial";
    boolean setupFileProtected = false;
    /**
     * Clock event number 0 to 255 whose hex form is put into every event reading request built by
     * setupEvent; jbInit sets 15 and then replaces it with the value stored in setup record 1 when
     * one can be read.
     */
    int daqClockEvent;
    /**
     * When true, setupEvent also requests testScanDevice, and scanDataUpdater overwrites slit,
     * intensity and countdown readings with simulated values before storing them.
     */
    boolean testScan;
    String[] slitDevices;
    /**
     * Shares the slitDevices array, so entry i of the key array pairs with entry i of
     * stepCountDownDevice when the lookup table is filled.
     */
    String[] stepCountDownDeviceKey;
    String[] stepCountDownDevice;
    /**
     * Maps a slit device name to its countdown device; slits without an entry get an empty
     * countdown name.
     */
    Hashtable<String, String> stepCountDownDeviceHt;
    String[] slitPositionDeviceKey;
    String[] slitPositionDevice;
    /**
     * Maps a slit device name to the device read for its position; slits without an entry read
     * their own name as the position.
     */
    Hashtable<String, String> slitPositionDeviceHt;
    String slidingSlitDevice;
    /**
     * Same name as slidingSlitDevice with ':' replaced by '_' so it can be used in the setting
     * job; empty when no sliding slit is selected.
     */
    String slidingSlitDeviceSet; // setting DMQ property
    String slidingSlitCountDownDevice; // reading DMQ property
    String slidingSlitPositionDevice; // reading DMQ property
    /**
     * Start and stop positions come from the form; speed and tolerance have no widget and change
     * only through readDB or these defaults.
     */
    double slidingSlitStart;
    double slidingSlitStop;
    double slidingSlitSpeed;
    double slidingSlitTolerance;
    boolean twoWayScan;
    /**
     * Second slit names follow the same derivation rules as the sliding slit names above.
     */
    String secondSlitDevice;
    String secondSlitDeviceSet; // setting DMQ property
    String secondSlitCountDownDevice; // reading DMQ property
    String secondSlitPositionDevice; // reading DMQ property
    double secondSlitStart;
    double secondSlitStop;
    /**
     * Spacing between second slit positions, used at Start to work out the number of second slit
     * points.
     */
    double secondSlitStepSize;
    double secondSlitTolerance;
    /**
     * Size of the measurement arrays, text fields and display panels; readDB and writeDB each
     * handle exactly four measurement columns.
     */
    int maxMeasurementDevices;
    String[] measurementDevice;
    /**
     * Recomputed by setupEvent: true exactly when the matching measurement name is not empty, and
     * DisplayUpdater only refreshes flagged panels.
     */
    boolean[] measurementDeviceFlag;
    String intensityDevice;
    double intensityMin;  // min expected value
    double intensityMax; // max expected value
    /**
     * When negativeIntensitySignal is set the test flips: readings below this level count as
     * saturated.
     */
    double intensitySaturation; // above saturation level
    double intensityInitial;
    boolean negativeIntensitySignal;
    /**
     * The fields ending in Scan are copies taken when Start is pressed, so that toggling a
     * checkbox during a scan does not change which frames scanDataUpdater feeds.
     */
    boolean negativeIntensitySignalScan;
    boolean phaseSpaceScan;
    boolean phaseSpaceScanScan;
    /**
     * Distance between the slits used by the phase space plot; a value of zero or below turns off
     * the phase space part of the next scan.
     */
    double slitSeparation;
    String totalBeamCurrentDevice;
    /**
     * Set only when the text field listener has accepted a valid device name; the display panel
     * and the event request depend on it.
     */
    boolean totalBeamCurrentDeviceFlag;
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    /**
     * True only while a valid monitor name is set; while a scan runs, scanDataUpdater then aborts
     * the scan when the monitor reading is missing, in error or outside monitorMin to monitorMax.
     */
    boolean monitorFlag;
    String beamOnOffDevice;
    /**
     * Beam device name with its second character replaced by '_'; used as the setting target, as
     * the periodic reading request and as the key under which DisplayUpdater finds the reading.
     */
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
    /**
     * Index into the axis combo, 0 for X and 1 for Y; the constants below name those two values
     * and the default is Y.
     */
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

    /**
     * DBSimpleFile stores one header row and one value row per record, in the two tables named in
     * DBTables in that order.
     */
    String DBInfoLabel;
    String DBTables[];
    DBSimpleFile dbFile;
    /**
     * Record number to load at startup; jbInit sets it to 1 so the constructor reloads the record
     * that safeClose writes.
     */
    int setupFile;

    /**
     * Raised while readDB pushes values into widgets, so the listeners those widgets fire do not
     * rebuild the acquisition jobs once per field.
     */
    boolean doNotSetupDAQ;

    // scan stuff
    GuiScanCommunication guiScanCommunication = new GuiScanCommunication();
    DataScanCommunication dataScanCommunication = new DataScanCommunication();
    TestScanDataCommunication testScanDataCommunication = new TestScanDataCommunication();
    /**
     * Requested on the clock event only in test mode; the timestamps of its samples drive the
     * simulated scan clock.
     */
    String testScanDevice = "U:VERA27";
    /**
     * Rebuilt by setupSetting around the current setting job; null whenever no valid beam on/off
     * device is set, and every user of it checks for null.
     */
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
     * Queue of per-event snapshots keyed by device name; scanDataUpdater polls it, and each access
     * is synchronized on the list itself.
     */
    LinkedList<Hashtable<String, DAQDataPoint>> collectionList = new LinkedList<>();
    /**
     * Bounded history of recent snapshots for the Check Correlation table, trimmed to
     * maxCorrelationListData entries by dropping the oldest.
     */
    ArrayList<Hashtable<String, DAQDataPoint>> correlationList = new ArrayList<>();
    int maxCorrelationListData = 40;

    // periodic and event reading jobs
    ArrayList<String> dataDevices = new ArrayList<>();
    Hashtable<String, String> dataDevicesHt = new Hashtable<>();
    /**
     * Reading and setting scalings per slit name, filled once in the constructor; a slit whose
     * scaling lookup failed has no entry.
     */
    Hashtable<String, ReadSetScaling> slitDevicesReadingPDB = new Hashtable<>();
    Hashtable<String, ReadSetScaling> slitDevicesSettingPDB = new Hashtable<>();

    /**
     * Client obtained from the application's DAQ support; every job below is created from it, and
     * safeClose disposes it after the jobs.
     */
    final DaqClient daqClient;

    ReadingJob readingReadingJob = null;
    ReadingJob readingPeriodicReadingJob = null;
    /**
     * Both reading callbacks write into the same dataReadings table, so values from the event job
     * and from the periodic job are found under their device names in one place.
     */
    Hashtable<String, DAQDataPoint> dataReadings = new Hashtable<>();
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(dataReadings, collectionList, dataDevicesHt);
    DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(dataReadings, collectionList, dataDevicesHt);

    // Basic status jobs
    ReadingJob basicStatusReadingJob = null;
    Hashtable<String, DAQIntegerDataPoint> dataBasicStatus = new Hashtable<>();
    /**
     * Basic status values per slit device, filled by the status job that setupEvent creates.
     */
    DMQDeviceBasicStatusCallback dmqDeviceBasicStatusCallback = new DMQDeviceBasicStatusCallback(dataBasicStatus);

    SetupDMQJobs setupDMQJobs = new SetupDMQJobs();

    /**
     * Current setting job, replaced by setupSetting; the job that exists at Start is the one
     * handed to DoScan.
     */
    SettingJob scanDeviceSettingJob = null;

    /**
     * Null until the first Start and replaced at each later Start; most buttons first check it for
     * null and for a running scan.
     */
    DoScan doScan = null;

    // frames for plot windows: 1D, contour, phase space, combined
    ScanPlotFrame1D scanPlotFrame1D;
    ScanContourPlotFrame scanContourFrame = null;
    ScanPhaseSpacePlotFrame scanPhaseSpacePlotFrame = null;
    ScanCombinedPlotFrame scanCombinedFrame = null;

    int nameParseSeparator = 64;
    /**
     * Directory and file name remembered after a successful CSV save and used to seed the next
     * file chooser.
     */
    File lastDir = null;

    // saving and reading
    String fileName = "PIP2ITSlitScanner.csv";

    /**
     * While false, Start refuses a scan in which both slit devices are the same, and setupSetting
     * adds the second slit to the setting job.
     */
    boolean oneDeviceScan = false;
    /**
     * Guards that make a nested call to setupEvent or setupPeriodic return at once while that
     * method is already rebuilding its jobs.
     */
    boolean doNotDoSetupEvent = false;
    boolean doNotDoSetupPeriodic = false;

    /**
     * Expects jbInit to have filled slitDevices and created messageWindow already. For each slit
     * it resolves the device index and caches the reading and setting scalings, then loads the
     * saved setup, builds the acquisition jobs and starts the two timers.
     */
    public PXIESlitScanner() {
        jFrame = this;

        // Must precede the job setup below, because every job is created from this client.
        daqClient = ((DmqSupport) ApplicationManager.getDaeSupport()).getDaqClient();

        String s;
        int i;
        int nameToDi;

        for (i = 0; i < slitDevices.length; i++) {
            s = new String(slitDevices[i]);

            // A result of 0 means the name was not found or the query failed; that slit then gets
            // no scaling entries.
            nameToDi = nameToDi(s);
            if (nameToDi == 0) {
                messageWindow.severe("Error getting di for sliding slit device " + s, Color.red);
            } else {
                // The property argument chooses which scaling is fetched: the reading property
                // here and the setting property below. A null result is reported and leaves the
                // map without that slit.
                ReadSetScaling readSetScaling = getReadSetScaling(s, nameToDi, Property.Constants.PRREAD.asInt());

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
            // readDB only changes the form and fields while doNotSetupDAQ is raised; the three
            // setup calls below then build the jobs once from the loaded values.
            readDB(setupFile);
        }

        // Setting job first, which also creates BeamOnOff, then the event reading job and the
        // periodic job.
        setupDMQJobs.setupSetting();
        setupDMQJobs.setupEvent();
        setupDMQJobs.setupPeriodic();

        (new Timer()).schedule(new DisplayUpdater(), 1000, 200);
        (new Timer()).schedule(new scanDataUpdater(), 1000, 20);
        messageWindow.info("Program Started", darkGreen);

    }

    public static void main(String[] args) {

        // The application manager must be initialised before construction, because the constructor
        // asks it for the DAQ support.
        ApplicationManager.init(args);
        PXIESlitScanner scanner = new PXIESlitScanner();
        scanner.setSize(1300, 875);
        scanner.setLocation(100, 100);

    } // main

    


    /**
     * Initialize the application
     */
    @Override
    protected void jbInit() throws Exception
    {
        UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

        // The four selectable slits; the lookup tables below pair each one, by array position,
        // with its countdown device and its position device.
        slitDevices = new String[] {"P:Z33SH", "P:Z33SV", "P:Z43SH", "P:Z43SV"};
        stepCountDownDeviceKey = slitDevices;
        stepCountDownDevice = new String[] {"P_Z33SHCP", "P_Z33SVCP", "P_Z43SHCP", "P_Z43SVCP"};
        stepCountDownDeviceHt = new Hashtable<String, String>();
        for (int i = 0; i < stepCountDownDeviceKey.length; i++)
        {
            stepCountDownDeviceHt.put(stepCountDownDeviceKey[i], stepCountDownDevice[i]);
        }

        slitPositionDeviceKey = slitDevices;
        slitPositionDevice = new String[] {"P:Z33SHCP", "P:Z33SVCP", "P:Z43SHCP", "P:Z43SVCP"};
        slitPositionDeviceHt = new Hashtable<String, String>();
        for (int i = 0; i < slitPositionDeviceKey.length; i++)
        {
            slitPositionDeviceHt.put(slitPositionDeviceKey[i], slitPositionDevice[i]);
        }

        // Copy of the slit list with an empty entry at index 0 so that either combo can select no
        // device. Index 1 is the default sliding slit and index 2 the default second slit. Setup
        // records store combo indexes, so this order must stay fixed.
        String[] slitDevicesAlt = new String[slitDevices.length + 1];
        slitDevicesAlt[0] = "";
        for (int i = 0; i < slitDevices.length; i++)
        {
            slitDevicesAlt[i + 1] = slitDevices[i];
        }

        // Default clock event, replaced further down by the event stored in setup record 1 when
        // that record can be read.
        daqClockEvent = 15;

        phaseSpaceScan = false;
        phaseSpaceScanScan = phaseSpaceScan;

        slitSeparation = 1.0;

        testScan = false;

        // Derives the set, countdown and position names for the default slit with the same rules
        // the combo listener uses.
        slidingSlitDevice = new String(slitDevicesAlt[1]);
        slidingSlitDeviceSet = slidingSlitDevice.replace(':', '_');
        slidingSlitCountDownDevice = stepCountDownDeviceHt.get(slidingSlitDevice);
        if (slidingSlitCountDownDevice == null)
        {
            slidingSlitCountDownDevice = "";
        }
        slidingSlitPositionDevice = slitPositionDeviceHt.get(slidingSlitDevice);
        if (slidingSlitPositionDevice == null)
        {
            slidingSlitPositionDevice = new String(slidingSlitDevice);
        }
        slidingSlitStart = 0.0;
        slidingSlitStop = 24.0;
        slidingSlitSpeed = 4.26;
        slidingSlitTolerance = 0.05;
        twoWayScan = true;
        secondSlitDevice = new String(slitDevicesAlt[2]);
        secondSlitDeviceSet = secondSlitDevice.replace(':', '_');
        secondSlitStart = 0.0;
        secondSlitStop = 24.0;
        secondSlitStepSize = 1.0;
        secondSlitCountDownDevice = stepCountDownDeviceHt.get(secondSlitDevice);
        if (secondSlitCountDownDevice == null)
        {
            secondSlitCountDownDevice = "";
        }
        secondSlitPositionDevice = slitPositionDeviceHt.get(secondSlitDevice);
        if (secondSlitPositionDevice == null)
        {
            secondSlitPositionDevice = new String(secondSlitDevice);
        }
        secondSlitTolerance = 0.05;
        // All measurement slots start empty and unflagged; setupEvent later sets the flags from
        // the names.
        maxMeasurementDevices = 4;
        measurementDevice = new String[maxMeasurementDevices];
        measurementDeviceFlag = new boolean[maxMeasurementDevices];
        for (int i = 0; i < maxMeasurementDevices; i++)
        {
            measurementDeviceFlag[i] = false;
            measurementDevice[i] = new String("");
        }
        // Default intensity device until a setup record or the user replaces it.
        intensityDevice = new String("Z:CACHE");
        intensityMin = 0.0;
        intensityMax = 10.0;
        intensityInitial = 5.0;
        intensitySaturation = 7.0;
        negativeIntensitySignal = false;
        negativeIntensitySignalScan = false;
        totalBeamCurrentDevice = new String("");
        totalBeamCurrentDeviceFlag = false;
        monitorDevice = new String("");
        monitorMin = 0.0;
        monitorMax = 10.0;
        monitorFlag = false;
        beamOnOffDevice = "";
        beamOnOffDeviceSet = "";
        beamOnOffDeviceFlag = false;
        // Formats for the numeric fields and displays; nf rounds to at most three decimals.
        nf = new DecimalFormat("#0.###");
        sciFormat = new DecimalFormat("0.###E0");
        restoreInitialCompletion = true;
        autoColorRange = false;
        extendedColorPaletteSelection = false;

        showPoints = true;
        connectPoints = true;
        lineWidth = 1;
        pointSize = 3;
        grid = true;
        slidingSlitAxisX = 0;
        slidingSlitAxisY = 1;
        slidingSlitAxis = slidingSlitAxisY;
        plot1D = false;
        plotContour = false;
        plotPhaseSpace = false;
        // Only the combined plot is on by default; Start switches to the 1D plot alone when the
        // second slit is missing.
        plotCombined = true;

        ionMass = 938.0; // mass in MeV
        ionEnergy = 10.0; // ion energy in MEV

        // Default threshold for the Manual noise subtraction choice.
        manualNoiseSubtractionThreshold = 0.01;

        doNotSetupDAQ = false;

        // Builds the form: a header, the Scan Definition grid, the plot and analysis options, the
        // scan controls with live readings, and the message window at the bottom.
        this.getContentPane().setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new BorderLayout());
        this.getContentPane().add(mainPanel);


        JPanel headerPanel = new JPanel(new BorderLayout());
        mainPanel.add(headerPanel, BorderLayout.NORTH);

        JPanel headerGridBagPanel = new JPanel();
        GridBagLayout headerLayout = new GridBagLayout();
        headerGridBagPanel.setLayout(headerLayout);
        GridBagConstraints headerConstraints = new GridBagConstraints();
        headerPanel.add(headerGridBagPanel, BorderLayout.CENTER);

        JPanel mainHeaderPanel = new JPanel();
        mainHeaderPanel.setLayout(new BorderLayout());
        JLabel mainlabel = new JLabel("PIP2IT Slit Scanner 4");
        Font mainFont = mainlabel.getFont();
        mainlabel.setFont(mainFont.deriveFont(mainFont.getSize() + 6.0f));
        mainHeaderPanel.add(mainlabel, BorderLayout.CENTER);
        headerConstraints.gridx = 0;
        headerConstraints.gridy = 0;
        headerConstraints.gridwidth = 1;
        headerConstraints.anchor = GridBagConstraints.CENTER;
        headerConstraints.anchor = GridBagConstraints.CENTER;
        headerLayout.setConstraints(mainHeaderPanel, headerConstraints);
        headerGridBagPanel.add(mainHeaderPanel);

        timeLabel = new JLabel("No Data Yet");
        headerConstraints.gridx = 0;
        headerConstraints.gridy = 1;
        headerConstraints.gridwidth = 1;
        headerConstraints.anchor = GridBagConstraints.CENTER;
        headerLayout.setConstraints(timeLabel, headerConstraints);
        headerGridBagPanel.add(timeLabel);



        JPanel centerPanel = new JPanel(new BorderLayout());
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        ///////////////////////////
        // Setup Parms section of GUI
        ////////////////////////////
        JPanel scanParmsPanel = new JPanel();
        GridBagLayout scanParmsLayout = new GridBagLayout();
        scanParmsPanel.setLayout(scanParmsLayout);
        GridBagConstraints scanParmsConstraints = new GridBagConstraints();
        scanParmsPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Scan Definition",TitledBorder.CENTER,TitledBorder.TOP));
        centerPanel.add(scanParmsPanel, BorderLayout.NORTH);
        scanParmsConstraints.anchor = GridBagConstraints.EAST;

        // Grid row and column counters reused by each section as it places its panels.
        int setupRow = 0;
        int setupCol = 0;

        //////////////
        // DB Setup File stuff
        //////////////
        JPanel dbFileButtonPanel = new JPanel();
        scanParmsConstraints.gridx = 1;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 2;
        scanParmsConstraints.anchor = GridBagConstraints.CENTER;
        scanParmsLayout.setConstraints(dbFileButtonPanel, scanParmsConstraints);
        scanParmsPanel.add(dbFileButtonPanel);

        readSetupB = new JButton("Read Setup");
        readSetupB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Opens the record chooser without a prompt. readDB returns at once for an index
                // of zero or below, and the jobs are rebuilt either way so they match what the
                // form now shows.
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                readDB(setupFile);
                setupDMQJobs.setupSetting();
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupPeriodic();
            }
        });
        dbFileButtonPanel.add(readSetupB);


        writeSetupB = new JButton("Write Setup");
        writeSetupB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Passing a null title makes writeDB ask the user for one, with the current title
                // as the default.
                int setupFile = selectFile(DBSimpleFile.BY_FILE, true);
                writeDB(setupFile, null, true);
            }
        });
        dbFileButtonPanel.add(writeSetupB);


        utilitySetupB = new JButton("Setup File Utility");
        utilitySetupB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The popup with protect, unprotect and delete opens at the button's origin.
                utilitySetupPopup.show(utilitySetupB, 0, 0);
            }
        });
        dbFileButtonPanel.add(utilitySetupB);


        utilitySetupPopup = new JPopupMenu();


        JMenuItem protectSetupFileMenuItem = new JMenuItem("Protect File");
        protectSetupFileMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                int fileIndex;
                fileIndex = selectFile(DBSimpleFile.BY_FILE, false);
                // Each utility action runs only when the chooser returned a positive record
                // number.
                if (fileIndex > 0)
                {
                    changeDBProtection(fileIndex, true);
                }
            }
        });
        utilitySetupPopup.add(protectSetupFileMenuItem);
        JMenuItem unProtectSetupFileMenuItem = new JMenuItem("UnProtect File");
        unProtectSetupFileMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                int fileIndex;
                fileIndex = selectFile(DBSimpleFile.BY_FILE, false);
                if (fileIndex > 0)
                {
                    changeDBProtection(fileIndex, false);
                }
            }
        });
        utilitySetupPopup.add(unProtectSetupFileMenuItem);


        JMenuItem deleteSetupFileMenuItem = new JMenuItem("Delete File");
        deleteSetupFileMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                int fileIndex;
                fileIndex = selectFile(DBSimpleFile.BY_FILE, false);
                if (fileIndex > 0)
                {
                    deleteDB(fileIndex, true);
                }
            }
        });

        utilitySetupPopup.add(deleteSetupFileMenuItem);


        //////////////
        // Beam ON/OFF stuff
        //////////////
        JPanel beamOnOffDevicePanel = new JPanel();
        JLabel beamOnOffDeviceLabel = new JLabel("Beam On/Off Device:");
        beamOnOffDeviceTF = new JFormattedTextField(new String(beamOnOffDevice));
        beamOnOffDeviceTF.setColumns(14);
        beamOnOffDeviceTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        // Normalises and checks a beam on/off device name. An empty entry clears the device.
        // Entries shorter than 4 characters are rejected. Longer entries are upper-cased, their
        // second character becomes ':', and they are kept only if the device database knows them.
        // For example "m_abcd " becomes "M:ABCD" with set name "M_ABCD". The field is then
        // rewritten with the accepted name, any running scan is stopped, and the periodic and
        // setting jobs are rebuilt.
        beamOnOffDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                String deviceName;
                String usDeviceName;
                String checkedDeviceName;

                deviceName = (String) beamOnOffDeviceTF.getValue();
                usDeviceName = deviceName.trim().toUpperCase();

                if (usDeviceName.length() == 0)
                {
                    checkedDeviceName = "";
                    beamOnOffDevice = new String(checkedDeviceName);
                }
                else if (usDeviceName.length() < 4)
                {
                    messageWindow.severe("Illegal Name", Color.RED);
                    checkedDeviceName = "";
                    beamOnOffDevice = new String(checkedDeviceName);
                }
                else
                {
                    StringBuffer sb = new StringBuffer(usDeviceName);
                    // Forces the second character to ':', so an underscore form typed by the user
                    // maps to the same reading name.
                    sb.setCharAt(1, ':');
                    checkedDeviceName = sb.toString();
                    if (nameToDi(checkedDeviceName) != 0)
                    {
                        beamOnOffDevice = new String(checkedDeviceName);
                    }
                    else
                    {
                        checkedDeviceName = "";
                        beamOnOffDevice = new String(checkedDeviceName);
                    }
                }

                if ( ! deviceName.equals(checkedDeviceName))
                {
                    deviceName = checkedDeviceName;
                }
                // setValue fires this listener again only when the text changed; the second pass
                // sees the already normalised name and ends without another change.
                beamOnOffDeviceTF.setValue(deviceName);

                if (deviceName.length() <= 0)
                {
                    beamOnOffDeviceSet = "";
                    beamOnOffDeviceFlag = false;
                }
                else
                {
                    // The set form swaps the second character for '_', as the slit set names do,
                    // and is also the key under which the periodic reading is looked up.
                    StringBuffer sb = new StringBuffer(deviceName);
                    sb.setCharAt(1, '_');
                    beamOnOffDeviceSet = sb.toString();
                    beamOnOffDeviceFlag = true;
                }
                beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice+"(S): ");
                beamOnOffDeviceSetDataData.setText("NA");
                beamOnOffDeviceSetDataData.setForeground(Color.orange);

                if (beamOnOffDeviceFlag)
                {
                    beamOnOffDeviceSetDataPanel.setVisible(true);
                }
                else
                {
                    beamOnOffDeviceSetDataPanel.setVisible(false);
                }

                // A device change while scanning presses Stop first, so the scan never runs
                // against jobs that are being replaced.
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }

                // The periodic job reads the beam device and the setting job writes it, so both
                // must be rebuilt; the event job does not use it.
                setupDMQJobs.setupPeriodic();
                setupDMQJobs.setupSetting();
            }
        });
        beamOnOffDeviceLabel.setLabelFor(beamOnOffDeviceTF);
        beamOnOffDevicePanel.add(beamOnOffDeviceLabel);
        beamOnOffDevicePanel.add(beamOnOffDeviceTF);
        scanParmsConstraints.gridx = 3;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsConstraints.anchor = GridBagConstraints.EAST;
        scanParmsLayout.setConstraints(beamOnOffDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(beamOnOffDevicePanel);


        setupRow++;

        setupCol = 0;

        // Sliding Slit Stuff
        JPanel slidingSlitDevicePanel = new JPanel();
        JLabel slidingSlitDeviceLabel = new JLabel("Sliding Slit Device:");
        slidingSlitDeviceCB = new JComboBox<String>(slitDevicesAlt);
        slidingSlitDeviceCB.setSelectedItem(slidingSlitDevice);
        slidingSlitDeviceCB.setBackground(Color.white);
        // Re-derives the sliding slit's set, countdown and position names from the selection.
        // Choosing the empty entry clears all three; slits without a mapping get an empty
        // countdown name and read their own name as the position. It stops any running scan,
        // relabels the displays, and rebuilds the event and setting jobs that use these names.
        slidingSlitDeviceCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JComboBox slidingSlitDeviceCB = (JComboBox) evt.getSource();
                slidingSlitDevice = new String((String) slidingSlitDeviceCB.getSelectedItem());
                if (slidingSlitDevice.length() <= 0)
                {
                    slidingSlitDeviceSet = "";
                    slidingSlitCountDownDevice = "";
                    slidingSlitPositionDevice = "";
                }
                else
                {
                    slidingSlitCountDownDevice = stepCountDownDeviceHt.get(slidingSlitDevice);
                    if (slidingSlitCountDownDevice == null)
                    {
                        slidingSlitCountDownDevice = "";
                    }
                    slidingSlitPositionDevice = slitPositionDeviceHt.get(slidingSlitDevice);
                    if (slidingSlitPositionDevice == null)
                    {
                        slidingSlitPositionDevice = new String(slidingSlitDevice);
                    }
                    slidingSlitDeviceSet = slidingSlitDevice.replace(':', '_');
                }
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }
                slidingSlitScanDataLabel.setText(slidingSlitDevice+": ");
                slidingSlitCountDownDataLabel.setText(slidingSlitCountDownDevice+": ");
                slidingSlitBasicStatusLabel.setText(slidingSlitDevice+":");
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupSetting();
            }
        });
        slidingSlitDeviceLabel.setLabelFor(slidingSlitDeviceCB);
        slidingSlitDevicePanel.add(slidingSlitDeviceLabel);
        slidingSlitDevicePanel.add(slidingSlitDeviceCB);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(slidingSlitDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(slidingSlitDevicePanel);

        JPanel slidingSlitStartPanel = new JPanel();
        JLabel slidingSlitStartLabel = new JLabel("Start:");
        slidingSlitStartTF = new JFormattedTextField(nf);
        slidingSlitStartTF.setColumns(10);
        slidingSlitStartTF.setValue(new Double(slidingSlitStart));
        slidingSlitStartLabel.setLabelFor(slidingSlitStartTF);
        // With PERSIST, text that has not been committed stays in the field while the committed
        // value does not change, so this listener only sees committed numbers and copies them into
        // the field.
        slidingSlitStartTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                slidingSlitStart = ((Number)slidingSlitStartTF.getValue()).doubleValue();
                slidingSlitStartTF.setValue(slidingSlitStartTF.getValue());
            }
        });
        slidingSlitStartTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        slidingSlitStartPanel.add(slidingSlitStartLabel);
        slidingSlitStartPanel.add(slidingSlitStartTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(slidingSlitStartPanel, scanParmsConstraints);
        scanParmsPanel.add(slidingSlitStartPanel);

        JPanel slidingSlitStopPanel = new JPanel();
        JLabel slidingSlitStopLabel = new JLabel("Stop:");
        slidingSlitStopTF = new JFormattedTextField(nf);
        slidingSlitStopTF.setColumns(10);
        slidingSlitStopTF.setValue(new Double(slidingSlitStop));
        slidingSlitStopLabel.setLabelFor(slidingSlitStopTF);
        slidingSlitStopTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                slidingSlitStop = ((Number)slidingSlitStopTF.getValue()).doubleValue();
                slidingSlitStopTF.setValue(slidingSlitStopTF.getValue());
            }
        });
        slidingSlitStopTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        slidingSlitStopPanel.add(slidingSlitStopLabel);
        slidingSlitStopPanel.add(slidingSlitStopTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(slidingSlitStopPanel, scanParmsConstraints);
        scanParmsPanel.add(slidingSlitStopPanel);


        setupRow++;

        setupCol = 0;

        // Second Slit Stuff
        JPanel secondSlitDevicePanel = new JPanel();
        JLabel secondSlitDeviceLabel = new JLabel("Second Slit Device:");
        secondSlitDeviceCB = new JComboBox<String>(slitDevicesAlt);
        secondSlitDeviceCB.setSelectedItem(secondSlitDevice);
        secondSlitDeviceCB.setBackground(Color.white);
        // Same derivation as for the sliding slit, applied to the second slit names, labels and
        // jobs.
        secondSlitDeviceCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JComboBox secondSlitDeviceCB = (JComboBox) evt.getSource();
                secondSlitDevice = new String((String) secondSlitDeviceCB.getSelectedItem());
                if (secondSlitDevice.length() <= 0)
                {
                    secondSlitDeviceSet = "";
                    secondSlitCountDownDevice = "";
                    secondSlitPositionDevice = "";
                }
                else
                {
                    secondSlitDeviceSet = secondSlitDevice.replace(':', '_');
                    secondSlitCountDownDevice = stepCountDownDeviceHt.get(secondSlitDevice);
                    if (secondSlitCountDownDevice == null)
                    {
                        secondSlitCountDownDevice = "";
                    }
                    secondSlitPositionDevice = slitPositionDeviceHt.get(secondSlitDevice);
                    if (secondSlitPositionDevice == null)
                    {
                        secondSlitPositionDevice = new String(secondSlitDevice);
                    }
                }
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }
                secondSlitScanDataLabel.setText(secondSlitDevice+": ");
                secondSlitCountDownDataLabel.setText(secondSlitCountDownDevice+": ");
                secondSlitBasicStatusLabel.setText(secondSlitDevice+":");
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupSetting();
            }
        });
        secondSlitDeviceLabel.setLabelFor(secondSlitDeviceCB);
        secondSlitDevicePanel.add(secondSlitDeviceLabel);
        secondSlitDevicePanel.add(secondSlitDeviceCB);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(secondSlitDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(secondSlitDevicePanel);

        JPanel secondSlitStartPanel = new JPanel();
        JLabel secondSlitStartLabel = new JLabel("Start:");
        secondSlitStartTF = new JFormattedTextField(nf);
        secondSlitStartTF.setColumns(10);
        secondSlitStartTF.setValue(new Double(secondSlitStart));
        secondSlitStartLabel.setLabelFor(secondSlitStartTF);
        secondSlitStartTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                secondSlitStart = ((Number)secondSlitStartTF.getValue()).doubleValue();
                secondSlitStartTF.setValue(secondSlitStartTF.getValue());
            }
        });
        secondSlitStartTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        secondSlitStartPanel.add(secondSlitStartLabel);
        secondSlitStartPanel.add(secondSlitStartTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(secondSlitStartPanel, scanParmsConstraints);
        scanParmsPanel.add(secondSlitStartPanel);

        JPanel secondSlitStopPanel = new JPanel();
        JLabel secondSlitStopLabel = new JLabel("Stop:");
        secondSlitStopTF = new JFormattedTextField(nf);
        secondSlitStopTF.setColumns(10);
        secondSlitStopTF.setValue(new Double(secondSlitStop));
        secondSlitStopLabel.setLabelFor(secondSlitStopTF);
        secondSlitStopTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                secondSlitStop = ((Number)secondSlitStopTF.getValue()).doubleValue();
                secondSlitStopTF.setValue(secondSlitStopTF.getValue());
            }
        });
        secondSlitStopTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        secondSlitStopPanel.add(secondSlitStopLabel);
        secondSlitStopPanel.add(secondSlitStopTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(secondSlitStopPanel, scanParmsConstraints);
        scanParmsPanel.add(secondSlitStopPanel);

        JPanel secondSlitStepSizePanel = new JPanel();
        JLabel secondSlitStepSizeLabel = new JLabel("StepSize:");
        secondSlitStepSizeTF = new JFormattedTextField(nf);
        secondSlitStepSizeTF.setColumns(10);
        secondSlitStepSizeTF.setValue(new Double(secondSlitStepSize));
        secondSlitStepSizeLabel.setLabelFor(secondSlitStepSizeTF);
        secondSlitStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                secondSlitStepSize = ((Number)secondSlitStepSizeTF.getValue()).doubleValue();
                secondSlitStepSizeTF.setValue(secondSlitStepSizeTF.getValue());

            }
        });
        secondSlitStepSizeTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        secondSlitStepSizePanel.add(secondSlitStepSizeLabel);
        secondSlitStepSizePanel.add(secondSlitStepSizeTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(secondSlitStepSizePanel, scanParmsConstraints);
        scanParmsPanel.add(secondSlitStepSizePanel);


        setupRow++;

        setupCol = 0;

        // Intensity stuff
        JPanel intensityDevicePanel = new JPanel();
        JLabel intensityDeviceLabel = new JLabel("Intensity Device:");
        intensityDeviceTF = new JFormattedTextField(new String(intensityDevice));
        intensityDeviceTF.setColumns(14);
        intensityDeviceTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        // Validates the intensity device name in the same way as the beam device. An empty entry
        // clears the device and hides its panel. A short or unknown name is reported or rejected
        // and clears it too. A valid name is stored, labelled and shown. Each path stops a running
        // scan and rebuilds the event job, since the intensity device is part of it.
        intensityDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    String deviceName;
                    String usDeviceName;
                    boolean doSetup;

                    deviceName = (String) intensityDeviceTF.getValue();
                    usDeviceName = deviceName.trim().toUpperCase();
                    doSetup = false;
                    if (usDeviceName.length() == 0)
                    {
                        if (deviceName.length() != 0)
                        {
                            deviceName = usDeviceName;
                        }
                        intensityScanDataPanel.setVisible(false);
                        intensityDevice = deviceName;
                        // Writes the trimmed empty text back to the field, so whitespace-only
                        // input does not remain visible.
                        intensityDeviceTF.setValue(deviceName);
                        if (doScan != null && doScan.getScanning())
                        {
                            stopButton.doClick();
                        }
                        setupDMQJobs.setupEvent();
                        return;
                    }
                    if (usDeviceName.length() < 4)
                    {
                        messageWindow.severe("Illegal Name", Color.RED);
                        doSetup = true;
                    }
                    else
                    {
                        usDeviceName = usDeviceName.trim().toUpperCase();
                        StringBuffer sb = new StringBuffer(usDeviceName);
                        sb.setCharAt(1, ':');
                        usDeviceName = sb.toString();
                        if (nameToDi(usDeviceName) != 0)
                        {
                            intensityDevice = new String(usDeviceName);
                        }
                        else
                        {
                            doSetup = true;
                        }
                    }
                    // Both rejection cases end here: the device and the field are cleared instead
                    // of keeping the previous name.
                    if (doSetup)
                    {
                        intensityDevice = new String("");
						deviceName = new String(intensityDevice);
						intensityScanDataPanel.setVisible(false);
                        intensityDeviceTF.setValue(deviceName);
                        if (doScan != null && doScan.getScanning())
                        {
                            stopButton.doClick();
                        }
                        setupDMQJobs.setupEvent();
                        return;
                    }

                    if ( ! deviceName.equals(usDeviceName))
                    {
                        deviceName = usDeviceName;
                    }
                    intensityDeviceTF.setValue(deviceName);
                    intensityScanDataLabel.setText(intensityDevice+":");
                    intensityScanDataPanel.setVisible(true);
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    setupDMQJobs.setupEvent();
                }
            });
        intensityDeviceLabel.setLabelFor(intensityDeviceTF);
        intensityDevicePanel.add(intensityDeviceLabel);
        intensityDevicePanel.add(intensityDeviceTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensityDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(intensityDevicePanel);

        JPanel intensityMinPanel = new JPanel();
        JLabel intensityMinLabel = new JLabel("Intensity Min:");
        intensityMinTF = new JFormattedTextField(nf);
        intensityMinTF.setColumns(10);
        intensityMinTF.setValue(new Double(intensityMin));
        intensityMinLabel.setLabelFor(intensityMinTF);
        intensityMinTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Changing either limit also moves the plot's initial intensity to the midpoint,
                // for example min 0 and max 10 give 5.
                intensityMin = ((Number)intensityMinTF.getValue()).doubleValue();
                intensityMinTF.setValue(intensityMinTF.getValue());

                intensityInitial = (intensityMax - intensityMin)/2.0 + intensityMin;
                intensityInitialTF.setValue(new Double(intensityInitial));
            }
        });
        intensityMinTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        intensityMinPanel.add(intensityMinLabel);
        intensityMinPanel.add(intensityMinTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensityMinPanel, scanParmsConstraints);
        scanParmsPanel.add(intensityMinPanel);

        JPanel intensityMaxPanel = new JPanel();
        JLabel intensityMaxLabel = new JLabel("Intensity Max:");
        intensityMaxTF = new JFormattedTextField(nf);
        intensityMaxTF.setColumns(10);
        intensityMaxTF.setValue(new Double(intensityMax));
        intensityMaxLabel.setLabelFor(intensityMaxTF);
        intensityMaxTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                intensityMax = ((Number)intensityMaxTF.getValue()).doubleValue();
                intensityMaxTF.setValue(intensityMaxTF.getValue());

                intensityInitial = (intensityMax - intensityMin)/2.0 + intensityMin;
                intensityInitialTF.setValue(new Double(intensityInitial));
            }
        });
        intensityMaxTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        intensityMaxPanel.add(intensityMaxLabel);
        intensityMaxPanel.add(intensityMaxTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensityMaxPanel, scanParmsConstraints);
        scanParmsPanel.add(intensityMaxPanel);

        JPanel intensitySaturationPanel = new JPanel();
        JLabel intensitySaturationLabel = new JLabel("Intensity Saturation:");
        intensitySaturationTF = new JFormattedTextField(nf);
        intensitySaturationTF.setColumns(10);
        intensitySaturationTF.setValue(new Double(intensitySaturation));
        intensitySaturationLabel.setLabelFor(intensitySaturationTF);
        intensitySaturationTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                intensitySaturation = ((Number)intensitySaturationTF.getValue()).doubleValue();
                intensitySaturationTF.setValue(intensitySaturationTF.getValue());
            }
        });
        intensitySaturationTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        intensitySaturationPanel.add(intensitySaturationLabel);
        intensitySaturationPanel.add(intensitySaturationTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensitySaturationPanel, scanParmsConstraints);
        scanParmsPanel.add(intensitySaturationPanel);

        setupRow++;

        setupCol = 0;

        JPanel totalBeamCurrentPanel = new JPanel();
        JLabel totalBeamCurrentLabel = new JLabel("Total Beam Current Device:");
        totalBeamCurrentDeviceTF = new JFormattedTextField(new String(totalBeamCurrentDevice));
        totalBeamCurrentDeviceTF.setColumns(14);
        totalBeamCurrentDeviceTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        // Same validation and clearing rules as the intensity field, plus the flag that shows the
        // panel and lets setupEvent request this device.
        totalBeamCurrentDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                String deviceName;
                String usDeviceName;
                boolean doSetup;

                deviceName = (String) totalBeamCurrentDeviceTF.getValue();
                usDeviceName = deviceName.trim().toUpperCase();
                doSetup = false;
                if (usDeviceName.length() == 0)
                {
                    if (deviceName.length() != 0)
                    {
                        deviceName = usDeviceName;
                    }
                    totalBeamCurrentScanDataPanel.setVisible(false);
                    totalBeamCurrentDevice = deviceName;
                    totalBeamCurrentDeviceTF.setValue(deviceName);
                    totalBeamCurrentDeviceFlag = false;
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    setupDMQJobs.setupEvent();
                    return;
                }
                if (usDeviceName.length() < 4)
                {
                    messageWindow.severe("Illegal Name", Color.RED);
                    doSetup = true;
                }
                else
                {
                    usDeviceName = usDeviceName.trim().toUpperCase();
                    StringBuffer sb = new StringBuffer(usDeviceName);
                    sb.setCharAt(1, ':');
                    usDeviceName = sb.toString();
                    if (nameToDi(usDeviceName) != 0)
                    {
                        totalBeamCurrentDevice = new String(usDeviceName);
                    }
                    else
                    {
                        doSetup = true;
                    }
                }
                if (doSetup)
                {
                    totalBeamCurrentDevice = new String("");
                    deviceName = new String(totalBeamCurrentDevice);
                    totalBeamCurrentScanDataPanel.setVisible(false);
                    totalBeamCurrentDeviceTF.setValue(deviceName);
                    totalBeamCurrentDeviceFlag = false;
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    setupDMQJobs.setupEvent();
                    return;
                }

                if ( ! deviceName.equals(usDeviceName))
                {
                    deviceName = usDeviceName;
                }
                totalBeamCurrentDeviceTF.setValue(deviceName);
                totalBeamCurrentScanDataLabel.setText(totalBeamCurrentDevice+":");
                totalBeamCurrentScanDataPanel.setVisible(true);
                totalBeamCurrentDeviceFlag = true;
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }
                setupDMQJobs.setupEvent();
            }
        });
        totalBeamCurrentLabel.setLabelFor(totalBeamCurrentDeviceTF);
        totalBeamCurrentPanel.add(totalBeamCurrentLabel);
        totalBeamCurrentPanel.add(totalBeamCurrentDeviceTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(totalBeamCurrentPanel, scanParmsConstraints);
        scanParmsPanel.add(totalBeamCurrentPanel);
        setupCol++;

        JPanel monitorDevicePanel = new JPanel();
        JLabel monitorDeviceLabel = new JLabel("monitor Device:");
        monitorDeviceTF = new JFormattedTextField(new String(monitorDevice));
        monitorDeviceTF.setColumns(14);
        monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        // Same validation as the other device fields; the flag it sets also turns on the monitor
        // bounds check that can abort a running scan.
        monitorDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                String deviceName;
                String usDeviceName;
                boolean doSetup;

                deviceName = (String) monitorDeviceTF.getValue();
                usDeviceName = deviceName.trim().toUpperCase();
                doSetup = false;
                if (usDeviceName.length() == 0)
                {
                    if (deviceName.length() != 0)
                    {
                        deviceName = usDeviceName;
                    }
                    monitorScanDataPanel.setVisible(false);
                    monitorDevice = deviceName;
                    monitorDeviceTF.setValue(deviceName);
                    monitorFlag = false;
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    setupDMQJobs.setupEvent();
                    return;
                }
                if (usDeviceName.length() < 4)
                {
                    messageWindow.severe("Illegal Name", Color.RED);
                    doSetup = true;
                }
                else
                {
                    usDeviceName = usDeviceName.trim().toUpperCase();
                    StringBuffer sb = new StringBuffer(usDeviceName);
                    sb.setCharAt(1, ':');
                    usDeviceName = sb.toString();
                    if (nameToDi(usDeviceName) != 0)
                    {
                        monitorDevice = new String(usDeviceName);
                    }
                    else
                    {
                        doSetup = true;
                    }
                }
                if (doSetup)
                {
                    monitorDevice = new String("");
                    deviceName = new String(monitorDevice);
                    monitorScanDataPanel.setVisible(false);
                    monitorDeviceTF.setValue(deviceName);
                    monitorFlag = false;
                    if (doScan != null && doScan.getScanning())
                    {
                        stopButton.doClick();
                    }
                    setupDMQJobs.setupEvent();
                    return;
                }

                if ( ! deviceName.equals(usDeviceName))
                {
                    deviceName = usDeviceName;
                }
                monitorDeviceTF.setValue(deviceName);
                monitorScanDataLabel.setText(monitorDevice+":");
                monitorScanDataPanel.setVisible(true);
                monitorFlag = true;
                if (doScan != null && doScan.getScanning())
                {
                    stopButton.doClick();
                }
                setupDMQJobs.setupEvent();
            }
        });
        monitorDeviceLabel.setLabelFor(monitorDeviceTF);
        monitorDevicePanel.add(monitorDeviceLabel);
        monitorDevicePanel.add(monitorDeviceTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(monitorDevicePanel, scanParmsConstraints);
        scanParmsPanel.add(monitorDevicePanel);

        JPanel monitorMinPanel = new JPanel();
        JLabel monitorMinLabel = new JLabel("monitor Min:");
        monitorMinTF = new JFormattedTextField(nf);
        monitorMinTF.setColumns(10);
        monitorMinTF.setValue(new Double(monitorMin));
        monitorMinLabel.setLabelFor(monitorMinTF);
        monitorMinTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The monitor limits are read live by scanDataUpdater, so a change here takes
                // effect at once, even during a scan.
                monitorMin = ((Number)monitorMinTF.getValue()).doubleValue();
                monitorMinTF.setValue(monitorMinTF.getValue());
            }
        });
        monitorMinTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        monitorMinPanel.add(monitorMinLabel);
        monitorMinPanel.add(monitorMinTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(monitorMinPanel, scanParmsConstraints);
        scanParmsPanel.add(monitorMinPanel);

        JPanel monitorMaxPanel = new JPanel();
        JLabel monitorMaxLabel = new JLabel("monitor Max:");
        monitorMaxTF = new JFormattedTextField(nf);
        monitorMaxTF.setColumns(10);
        monitorMaxTF.setValue(new Double(monitorMax));
        monitorMaxLabel.setLabelFor(monitorMaxTF);
        monitorMaxTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                monitorMax = ((Number)monitorMaxTF.getValue()).doubleValue();
                monitorMaxTF.setValue(monitorMaxTF.getValue());
            }
        });
        monitorMaxTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        monitorMaxPanel.add(monitorMaxLabel);
        monitorMaxPanel.add(monitorMaxTF);
        setupCol++;
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(monitorMaxPanel, scanParmsConstraints);
        scanParmsPanel.add(monitorMaxPanel);


        setupRow++;

        setupCol = 0;

        // Measurement device stuff
        measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
        // One field, label and listener per measurement slot; each listener is given its slot
        // index so it updates only its own entries.
        for (int i = 0; i < maxMeasurementDevices; i++)
        {
            JPanel measurementDevicePanel = new JPanel();
            JLabel measurementDeviceLabel = new JLabel("Measurement Device " + (i + 1) + ":");
            measurementDeviceTF[i] = new JFormattedTextField(new String(measurementDevice[i]));
            measurementDeviceTF[i].setColumns(14);
            measurementDeviceTF[i].setFocusLostBehavior(JFormattedTextField.PERSIST);
            measurementDeviceTF[i].addPropertyChangeListener("value", new MeasurementDeviceTFPropListener(i));
            measurementDeviceLabel.setLabelFor(measurementDeviceTF[i]);
            measurementDevicePanel.add(measurementDeviceLabel);
            measurementDevicePanel.add(measurementDeviceTF[i]);
            scanParmsConstraints.gridx = setupCol;
            scanParmsConstraints.gridy = setupRow;
            scanParmsConstraints.gridwidth = 1;
            scanParmsLayout.setConstraints(measurementDevicePanel, scanParmsConstraints);
            scanParmsPanel.add(measurementDevicePanel);
            setupCol++;
        }

        setupRow++;

        setupCol = 0;


        // Record layout: element 0 of DBTables holds the header row and element 1 the value row,
        // matching the two strings that writeDB builds and the two result sets that readDB reads.
        DBInfoLabel = "Scan Setup Parameters";
        String[] tempTables = {"appdb.jdoe.pxieslidingslitparmsheaderv1", "appdb.jdoe.pxieslidingslitparmsvaluesv1"};
        DBTables = new String[] {"jdoew.pxieslidingslitparmsheaderv1", "jdoew.pxieslidingslitparmsvaluesv1"};
        dbFile = new DBSimpleFile(DBInfoLabel, DBTables, this);
        int clockeventIndex = -1;

        // Only the clock event is read here, so that the combo built below starts on the saved
        // event. The full readDB waits for the constructor because it needs widgets created later
        // in this method.
        setupFile = 1;
        if (setupFile > 0)
        {
            clockeventIndex = readDBClockeventIndex(setupFile);
        }

        if (clockeventIndex >= 0)
        {
            daqClockEvent = clockeventIndex;
        }

        JPanel daqClockEventPanel = new JPanel();
        JLabel daqClockEventLabel = new JLabel("Clock Event");
        // Built without a periodic entry, names or descriptions, so it holds 256 items "00" to
        // "ff" whose index equals the event number.
        daqClockEventJComboBox = new ClockEventJComboBox(false, false, false);

        String eventStr = daqClockEventJComboBox.itemString(daqClockEvent);
        daqClockEventJComboBox.setSelectedItem(eventStr);
        daqClockEventJComboBox.setBackground(Color.white);

        // Maps the selected text back to its event number, or -1 if the text is unknown, and
        // rebuilds the event job with the new event in every request.
        daqClockEventJComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                String cStr;
                int oldclockevent = daqClockEvent;
                cStr = (String) daqClockEventJComboBox.getSelectedItem();
                daqClockEvent = daqClockEventJComboBox.eventFromItem(cStr);
                if ((oldclockevent >= 0 && oldclockevent <= 255) ||
                    daqClockEvent < 0 || daqClockEvent > 255)
                {
                    daqClockEventJComboBox.setSelectedItem(cStr);
                }
                else
                {
                    daqClockEventJComboBox.setSelectedItem(cStr);
                }
                setupDMQJobs.setupEvent();
            }
        });
        daqClockEventLabel.setLabelFor(daqClockEventJComboBox);
        daqClockEventPanel.add(daqClockEventLabel);
        daqClockEventPanel.add(daqClockEventJComboBox);
        scanParmsConstraints.gridx = 0;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(daqClockEventPanel, scanParmsConstraints);
        scanParmsPanel.add(daqClockEventPanel);

        negativeIntensitySignalCB = new JCheckBox("<html>Negative Intensity Signal");
        negativeIntensitySignalCB.setSelected(negativeIntensitySignal);
        // Read by DisplayUpdater for the saturation colour and copied into
        // negativeIntensitySignalScan at Start.
        negativeIntensitySignalCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                negativeIntensitySignal = negativeIntensitySignalCB.isSelected();
            }
        });
        scanParmsConstraints.gridx = 1;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(negativeIntensitySignalCB, scanParmsConstraints);
        scanParmsPanel.add(negativeIntensitySignalCB);

        twoWayScanCB = new JCheckBox("<html>Two Way Scan");
        twoWayScanCB.setSelected(twoWayScan);
        twoWayScanCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                twoWayScan = twoWayScanCB.isSelected();
            }
        });
        scanParmsConstraints.gridx = 2;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(twoWayScanCB, scanParmsConstraints);
        scanParmsPanel.add(twoWayScanCB);

        restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
        restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
        restoreInitialCompletionCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                restoreInitialCompletion = restoreInitialCompletionCB.isSelected();
            }
        });
        scanParmsConstraints.gridx = 3;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(restoreInitialCompletionCB, scanParmsConstraints);
        scanParmsPanel.add(restoreInitialCompletionCB);

        setupRow++;

        setupCol = 0;

        phaseSpaceScanCB = new JCheckBox("<html>Phase Space Scan<br>(Second Slit defines Position)");
        phaseSpaceScanCB.setSelected(phaseSpaceScan);
        // Rebuilds the event and setting jobs, so the acquisition matches the new scan type.
        phaseSpaceScanCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                phaseSpaceScan = phaseSpaceScanCB.isSelected();
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupSetting();
            }
        });
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(phaseSpaceScanCB, scanParmsConstraints);
        scanParmsPanel.add(phaseSpaceScanCB);
        setupCol++;

        JPanel slitSeparationPanel = new JPanel();
        JLabel slitSeparationLabel = new JLabel("Slit Separation (m):");
        slitSeparationTF = new JFormattedTextField(nf);
        slitSeparationTF.setColumns(10);
        slitSeparationTF.setValue(new Double(slitSeparation));
        slitSeparationLabel.setLabelFor(slitSeparationTF);
        slitSeparationTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                slitSeparation = ((Number)slitSeparationTF.getValue()).doubleValue();
                slitSeparationTF.setValue(slitSeparationTF.getValue());
            }
        });
        slitSeparationTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        slitSeparationPanel.add(slitSeparationLabel);
        slitSeparationPanel.add(slitSeparationTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(slitSeparationPanel, scanParmsConstraints);
        scanParmsPanel.add(slitSeparationPanel);
        setupCol++;

        JPanel intensityInitialPanel = new JPanel();
        JLabel intensityInitialLabel = new JLabel("Intensity plot Initial:");
        intensityInitialTF = new JFormattedTextField(nf);
        intensityInitialTF.setColumns(10);
        intensityInitialTF.setValue(new Double(intensityInitial));
        intensityInitialLabel.setLabelFor(intensityInitialTF);
        intensityInitialTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                intensityInitial = ((Number)intensityInitialTF.getValue()).doubleValue();
                intensityInitialTF.setValue(intensityInitialTF.getValue());
            }
        });
        intensityInitialTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        intensityInitialPanel.add(intensityInitialLabel);
        intensityInitialPanel.add(intensityInitialTF);
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(intensityInitialPanel, scanParmsConstraints);
        scanParmsPanel.add(intensityInitialPanel);
        setupCol++;

        testScanCB = new JCheckBox("<html>Test Scan");
        testScanCB.setSelected(testScan);
        // Test mode adds or removes testScanDevice in the event job, so the jobs are rebuilt
        // whenever it is toggled.
        testScanCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                testScan = testScanCB.isSelected();
                setupDMQJobs.setupEvent();
                setupDMQJobs.setupSetting();
            }
        });
        scanParmsConstraints.gridx = setupCol;
        scanParmsConstraints.gridy = setupRow;
        scanParmsConstraints.gridwidth = 1;
        scanParmsLayout.setConstraints(testScanCB, scanParmsConstraints);
        scanParmsPanel.add(testScanCB);


        // Scan Definition Panel for Plot and Analysis Stuff
        JPanel grid2Panel = new JPanel();
        GridBagLayout grid2Layout = new GridBagLayout();
        grid2Panel.setLayout(grid2Layout);
        GridBagConstraints grid2Constraints = new GridBagConstraints();
        centerPanel.add(grid2Panel, BorderLayout.CENTER);
        grid2Constraints.insets = new Insets(0,10,0,10);

        // Plots
        JPanel plotsPanel = new JPanel();
        GridBagLayout plotsLayout = new GridBagLayout();
        plotsPanel.setLayout(plotsLayout);
        GridBagConstraints plotsConstraints = new GridBagConstraints();
        plotsPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Plots",TitledBorder.CENTER,TitledBorder.TOP));
        grid2Constraints.gridx = 0;
        grid2Constraints.gridy = 0;
        grid2Layout.setConstraints(plotsPanel, grid2Constraints);
        grid2Panel.add(plotsPanel);

        // The plot checkboxes only set fields; the frames are chosen from these fields when Start
        // is pressed.
        plot1DCB = new JCheckBox("<html>1D Plot");
        plot1DCB.setSelected(plot1D);
        plot1DCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                plot1D = plot1DCB.isSelected();
            }
        });
        plotsConstraints.gridx = 0;
        plotsConstraints.gridy = 0;
        plotsConstraints.gridwidth = 1;
        plotsConstraints.anchor = GridBagConstraints.WEST;
        plotsLayout.setConstraints(plot1DCB, plotsConstraints);
        plotsPanel.add(plot1DCB);

        plotContourCB = new JCheckBox("<html>Contour Plot");
        plotContourCB.setSelected(plotContour);
        plotContourCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                plotContour = plotContourCB.isSelected();
            }
        });
        plotsConstraints.gridx = 0;
        plotsConstraints.gridy = 1;
        plotsConstraints.gridwidth = 1;
        plotsConstraints.anchor = GridBagConstraints.WEST;
        plotsLayout.setConstraints(plotContourCB, plotsConstraints);
        plotsPanel.add(plotContourCB);

        plotPhaseSpaceCB = new JCheckBox("<html>Phase Space Plot");
        plotPhaseSpaceCB.setSelected(plotPhaseSpace);
        plotPhaseSpaceCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                plotPhaseSpace = plotPhaseSpaceCB.isSelected();
            }
        });
        plotsConstraints.gridx = 0;
        plotsConstraints.gridy = 2;
        plotsConstraints.gridwidth = 1;
        plotsConstraints.anchor = GridBagConstraints.WEST;
        plotsLayout.setConstraints(plotPhaseSpaceCB, plotsConstraints);
        plotsPanel.add(plotPhaseSpaceCB);

        plotCombinedCB = new JCheckBox("<html>Combined Plot");
        plotCombinedCB.setSelected(plotCombined);
        plotCombinedCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                plotCombined = plotCombinedCB.isSelected();
            }
        });
        plotsConstraints.gridx = 0;
        plotsConstraints.gridy = 3;
        plotsConstraints.gridwidth = 1;
        plotsConstraints.anchor = GridBagConstraints.WEST;
        plotsLayout.setConstraints(plotCombinedCB, plotsConstraints);
        plotsPanel.add(plotCombinedCB);

        // Plot Display Options
        JPanel plotDisplayOptionsPanel = new JPanel();
        GridBagLayout plotDisplayOptionsLayout = new GridBagLayout();
        plotDisplayOptionsPanel.setLayout(plotDisplayOptionsLayout);
        GridBagConstraints plotDisplayOptionsConstraints = new GridBagConstraints();
        plotDisplayOptionsPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"2D Plot Options",TitledBorder.CENTER,TitledBorder.TOP));
        grid2Constraints.gridx = 1;
        grid2Constraints.gridy = 0;
        grid2Layout.setConstraints(plotDisplayOptionsPanel, grid2Constraints);
        grid2Panel.add(plotDisplayOptionsPanel);

        autoColorRangeCB = new JCheckBox("Plot Auto Color Range");
        autoColorRangeCB.setSelected(autoColorRange);
        autoColorRangeCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                autoColorRange = autoColorRangeCB.isSelected();
            }
        });
        plotDisplayOptionsConstraints.gridx = 0;
        plotDisplayOptionsConstraints.gridy = 0;
        plotDisplayOptionsConstraints.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout.setConstraints(autoColorRangeCB, plotDisplayOptionsConstraints);
        plotDisplayOptionsPanel.add(autoColorRangeCB);

        extendedColorPaletteSelectionCB = new JCheckBox("Extended Color Palette Selection");
        extendedColorPaletteSelectionCB.setSelected(extendedColorPaletteSelection);
        extendedColorPaletteSelectionCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                extendedColorPaletteSelection = extendedColorPaletteSelectionCB.isSelected();
            }
        });
        plotDisplayOptionsConstraints.gridx = 0;
        plotDisplayOptionsConstraints.gridy = 1;
        plotDisplayOptionsConstraints.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout.setConstraints(extendedColorPaletteSelectionCB, plotDisplayOptionsConstraints);
        plotDisplayOptionsPanel.add(extendedColorPaletteSelectionCB);

        JPanel slidingSlitAxisPanel = new JPanel();
        JLabel slidingSlitAxisLabel = new JLabel("Sliding Slit Axis:");
        String[] axisStrings = {"X (Horizontal)", "Y (Vertical)"};
        slidingSlitAxisCB = new JComboBox<String>(axisStrings);
        slidingSlitAxisCB.setSelectedIndex(slidingSlitAxis);
        slidingSlitAxisCB.setBackground(Color.white);
        // Stores the selected index, 0 for X and 1 for Y, which is passed to the contour and
        // combined frames at Start.
        slidingSlitAxisCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JComboBox slidingSlitAxisCB = (JComboBox) evt.getSource();
                slidingSlitAxis = slidingSlitAxisCB.getSelectedIndex();
            }
        });
        slidingSlitAxisLabel.setLabelFor(slidingSlitAxisCB);
        slidingSlitAxisPanel.add(slidingSlitAxisLabel);
        slidingSlitAxisPanel.add(slidingSlitAxisCB);
        plotDisplayOptionsConstraints.gridx = 0;
        plotDisplayOptionsConstraints.gridy = 2;
        plotDisplayOptionsConstraints.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout.setConstraints(slidingSlitAxisPanel, plotDisplayOptionsConstraints);
        plotDisplayOptionsPanel.add(slidingSlitAxisPanel);

        JPanel plotDisplayOptionsPanel1D = new JPanel();
        GridBagLayout plotDisplayOptionsLayout1D = new GridBagLayout();
        plotDisplayOptionsPanel1D.setLayout(plotDisplayOptionsLayout1D);
        GridBagConstraints plotDisplayOptionsConstraints1D = new GridBagConstraints();
        plotDisplayOptionsPanel1D.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"1D Plot Options",TitledBorder.CENTER,TitledBorder.TOP));
        grid2Constraints.gridx = 2;
        grid2Constraints.gridy = 0;
        grid2Layout.setConstraints(plotDisplayOptionsPanel1D, grid2Constraints);
        grid2Panel.add(plotDisplayOptionsPanel1D);

        showPointsCB = new JCheckBox("Show Points");
        showPointsCB.setSelected(showPoints);
        showPointsCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Keeps at least one of show points and connect points on: turning off the last
                // one turns the other back on.
                showPoints = showPointsCB.isSelected();
                if ( ! showPoints && ! connectPoints)
                {
                    connectPoints = true;
                    connectPointsCB.setSelected(connectPoints);
                }
            }
        });
        plotDisplayOptionsConstraints1D.gridx = 0;
        plotDisplayOptionsConstraints1D.gridy = 0;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout1D.setConstraints(showPointsCB, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(showPointsCB);

        connectPointsCB = new JCheckBox("Connect Points");
        connectPointsCB.setSelected(connectPoints);
        connectPointsCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                connectPoints = connectPointsCB.isSelected();
                if ( ! showPoints && ! connectPoints)
                {
                    showPoints = true;
                    showPointsCB.setSelected(showPoints);
                }
            }
        });
        plotDisplayOptionsConstraints1D.gridx = 0;
        plotDisplayOptionsConstraints1D.gridy = 1;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout1D.setConstraints(connectPointsCB, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(connectPointsCB);

        gridCB = new JCheckBox("Grid");
        gridCB.setSelected(grid);
        gridCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                grid = gridCB.isSelected();
            }
        });
        plotDisplayOptionsConstraints1D.gridx = 0;
        plotDisplayOptionsConstraints1D.gridy = 2;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.WEST;
        plotDisplayOptionsLayout1D.setConstraints(gridCB, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(gridCB);

        JPanel lineWidthPanel = new JPanel();
        JLabel lineWidthLabel = new JLabel("Line Width: ");
        lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
        lineWidthTF.setColumns(4);
        lineWidthLabel.setLabelFor(lineWidthTF);
        lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Clamps the width to at least 1, for example 0 is replaced by 1 and written back
                // to the field.
                lineWidth = ((Number)lineWidthTF.getValue()).intValue();

                Integer value = (Integer) lineWidthTF.getValue();
                if (lineWidth < 1)
                {
                    lineWidth = 1;
                    value = new Integer(lineWidth);
                }
                lineWidthTF.setValue(value);
             }
        });
        lineWidthTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        lineWidthPanel.add(lineWidthLabel);
        lineWidthPanel.add(lineWidthTF);
        plotDisplayOptionsConstraints1D.gridx = 1;
        plotDisplayOptionsConstraints1D.gridy = 0;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.EAST;
        plotDisplayOptionsLayout1D.setConstraints(lineWidthPanel, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(lineWidthPanel);

        JPanel pointSizePanel = new JPanel();
        JLabel pointSizeLabel = new JLabel("Point Size: ");
        pointSizeTF = new JFormattedTextField(new Integer(pointSize));
        pointSizeTF.setColumns(4);
        pointSizeLabel.setLabelFor(pointSizeTF);
        pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Same rule as the line width: sizes below 1 become 1.
                pointSize = ((Number)pointSizeTF.getValue()).intValue();

                Integer value = (Integer) pointSizeTF.getValue();
                if (pointSize < 1)
                {
                    pointSize = 1;
                    value = new Integer(pointSize);
                }
                pointSizeTF.setValue(value);
             }
        });
        pointSizeTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        pointSizePanel.add(pointSizeLabel);
        pointSizePanel.add(pointSizeTF);
        plotDisplayOptionsConstraints1D.gridx = 1;
        plotDisplayOptionsConstraints1D.gridy = 1;
        plotDisplayOptionsConstraints1D.anchor = GridBagConstraints.EAST;
        plotDisplayOptionsLayout1D.setConstraints(pointSizePanel, plotDisplayOptionsConstraints1D);
        plotDisplayOptionsPanel1D.add(pointSizePanel);


        // Setup Analysis Panel
        JPanel analysisParmsPanel = new JPanel();
        GridBagLayout analysisParmsLayout = new GridBagLayout();
        analysisParmsPanel.setLayout(analysisParmsLayout);
        GridBagConstraints analysisParmsConstraints = new GridBagConstraints();
        analysisParmsPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Analysis Parameters",TitledBorder.CENTER,TitledBorder.TOP));
        grid2Constraints.gridx = 3;
        grid2Constraints.gridy = 0;
        grid2Layout.setConstraints(analysisParmsPanel, grid2Constraints);
        grid2Panel.add(analysisParmsPanel);


        JPanel ionMassPanel = new JPanel();
        JLabel ionMassLabel = new JLabel("Ion Mass (Mev): ");
        ionMassTF = new JFormattedTextField(new Double(ionMass));
        ionMassTF.setColumns(8);
        ionMassLabel.setLabelFor(ionMassTF);
        ionMassTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Ion mass and energy are passed to AnalyzeData when Analysis Calculation is
                // pressed; they do not affect the scan itself.
                ionMass = ((Number)ionMassTF.getValue()).doubleValue();
                ionMassTF.setValue(ionMass);
            }
        });
        ionMassTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        ionMassPanel.add(ionMassLabel);
        ionMassPanel.add(ionMassTF);
        analysisParmsConstraints.gridx = 0;
        analysisParmsConstraints.gridy = 0;
        analysisParmsConstraints.anchor = GridBagConstraints.EAST;
        analysisParmsLayout.setConstraints(ionMassPanel, analysisParmsConstraints);
        analysisParmsPanel.add(ionMassPanel);

        JPanel ionEnergyPanel = new JPanel();
        JLabel ionEnergyLabel = new JLabel("Ion Energy (Mev): ");
        ionEnergyTF = new JFormattedTextField(new Double(ionEnergy));
        ionEnergyTF.setColumns(8);
        ionEnergyLabel.setLabelFor(ionEnergyTF);
        ionEnergyTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                ionEnergy = ((Number)ionEnergyTF.getValue()).doubleValue();
                ionEnergyTF.setValue(ionEnergy);
            }
        });
        ionEnergyTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        ionEnergyPanel.add(ionEnergyLabel);
        ionEnergyPanel.add(ionEnergyTF);
        analysisParmsConstraints.gridx = 0;
        analysisParmsConstraints.gridy = 1;
        analysisParmsConstraints.anchor = GridBagConstraints.EAST;
        analysisParmsLayout.setConstraints(ionEnergyPanel, analysisParmsConstraints);
        analysisParmsPanel.add(ionEnergyPanel);

        JPanel noiseSubtractionTypePanel = new JPanel();
        JLabel noiseSubtractionTypeLabel = new JLabel("Noise Subtraction Type:");
        // Index 0 is Automatic and index 1 Manual; setup records store the index, so the order of
        // this array must stay fixed.
        String[] noiseSubtractionTypes = {"Automatic", "Manual"};
        noiseSubtractionTypeCB = new JComboBox<String>(noiseSubtractionTypes);
        noiseSubtractionType = new String(noiseSubtractionTypes[0]);
        noiseSubtractionTypeCB.setSelectedItem(noiseSubtractionType);
        noiseSubtractionTypeCB.setBackground(Color.white);
        noiseSubtractionTypeCB.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                JComboBox noiseSubtractionTypeCB = (JComboBox) evt.getSource();
                noiseSubtractionType = new String((String) noiseSubtractionTypeCB.getSelectedItem());
            }
        });
        noiseSubtractionTypeLabel.setLabelFor(noiseSubtractionTypeCB);
        noiseSubtractionTypePanel.add(noiseSubtractionTypeLabel);
        noiseSubtractionTypePanel.add(noiseSubtractionTypeCB);
        analysisParmsConstraints.gridx = 0;
        analysisParmsConstraints.gridy = 2;
        analysisParmsConstraints.anchor = GridBagConstraints.EAST;
        analysisParmsLayout.setConstraints(noiseSubtractionTypePanel, analysisParmsConstraints);
        analysisParmsPanel.add(noiseSubtractionTypePanel);

        // Manual Noise Subtraction Threshold
        JPanel manualNoiseSubtractionThresholdPanel = new JPanel();
        JLabel manualNoiseSubtractionThresholdLabel = new JLabel("Manual Threshold: ");
        manualNoiseSubtractionThresholdTF = new JFormattedTextField(nf);
        manualNoiseSubtractionThresholdTF.setValue(new Double(manualNoiseSubtractionThreshold));
        manualNoiseSubtractionThresholdTF.setColumns(8);
        manualNoiseSubtractionThresholdLabel.setLabelFor(manualNoiseSubtractionThresholdTF);
        manualNoiseSubtractionThresholdTF.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                manualNoiseSubtractionThreshold = ((Number)manualNoiseSubtractionThresholdTF.getValue()).doubleValue();
                manualNoiseSubtractionThresholdTF.setValue(manualNoiseSubtractionThreshold);
            }
        });
        manualNoiseSubtractionThresholdTF.setFocusLostBehavior(JFormattedTextField.PERSIST);
        manualNoiseSubtractionThresholdPanel.add(manualNoiseSubtractionThresholdLabel);
        manualNoiseSubtractionThresholdPanel.add(manualNoiseSubtractionThresholdTF);
        analysisParmsConstraints.gridx = 0;
        analysisParmsConstraints.gridy = 3;
        analysisParmsConstraints.anchor = GridBagConstraints.EAST;
        analysisParmsLayout.setConstraints(manualNoiseSubtractionThresholdPanel, analysisParmsConstraints);
        analysisParmsPanel.add(manualNoiseSubtractionThresholdPanel);


        ///////////////////////////
        // Scan (Start/Stop button)
        ///////////////////////////
        JPanel buttonPanel = new JPanel();
        GridBagLayout buttonLayout = new GridBagLayout();
        buttonPanel.setLayout(buttonLayout);
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        centerPanel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel contPanel = new JPanel(new BorderLayout());

        contPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Scan",TitledBorder.CENTER,TitledBorder.TOP));
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = 0;
        buttonLayout.setConstraints(contPanel, buttonConstraints);
        buttonPanel.add(contPanel);

        /////////////
        // Buttons at top of Scan Section
        ////////////
        setupRow = 0;
        setupCol = 0;

        JPanel scanParmsButtonPanel = new JPanel();
        GridBagLayout scanParmsButtonLayout = new GridBagLayout();
        scanParmsButtonPanel.setLayout(scanParmsButtonLayout);
        GridBagConstraints scanParmsButtonConstraints = new GridBagConstraints();
        contPanel.add(scanParmsButtonPanel, BorderLayout.NORTH);
        scanParmsButtonConstraints.insets = new Insets(0,10,0,10);

        correlationCheckButton = new JButton("Check Correlation");
        // One listener serves Start, Stop and Resume and tells them apart by the event source.
        ScanButtonListener scanButtonListener = new ScanButtonListener();
        correlationCheckButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Copies the history while holding its lock, because scanDataUpdater keeps
                // changing the list from its timer thread; the table then works on the copy.
                ArrayList correlationListCopy = new ArrayList();
                synchronized(correlationList)
                {
                    for (int i=0; i < correlationList.size(); i++)
                    {
                        correlationListCopy.add(correlationList.get(i));
                    }
                }
                CorrelationDataJTable correlationDataJTable = new CorrelationDataJTable(dataDevices, correlationListCopy);
                boolean block = false;
                // A non-blocking dialog, so the form stays usable while the table is open.
                InputDialogUtility.createJTableDialogScrollPane(jFrame, correlationDataJTable, "Data Timestamps", new Dimension(1100, 300), block);
            }
        });
        correlationCheckButton.setEnabled(true);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(correlationCheckButton, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(correlationCheckButton);
        setupCol++;

        startButton = new JButton("Start");
        startButton.addActionListener(scanButtonListener);
        // Idle state: only Start is enabled; the listener switches the three buttons as a scan
        // starts, stops or resumes.
        startButton.setEnabled(true);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(startButton, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(startButton);
        setupCol++;

        stopButton = new JButton("Stop");
        stopButton.addActionListener(scanButtonListener);
        stopButton.setEnabled(false);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(stopButton, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(stopButton);
        setupCol++;

        resumeButton = new JButton("Resume");
        resumeButton.addActionListener(scanButtonListener);
        resumeButton.setEnabled(false);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(resumeButton, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(resumeButton);
        setupCol++;

        // Hidden at each Start and shown by scanDataUpdater with a running count once a saturated
        // sample is seen.
        intensitySaturationMessage = new JLabel("");
        intensitySaturationMessage.setForeground(Color.red);
        intensitySaturationMessage.setVisible(false);
        scanParmsButtonConstraints.gridx = setupCol;
        scanParmsButtonConstraints.gridy = setupRow;
        scanParmsButtonConstraints.gridwidth = 1;
        scanParmsButtonLayout.setConstraints(intensitySaturationMessage, scanParmsButtonConstraints);
        scanParmsButtonPanel.add(intensitySaturationMessage);
        setupCol++;

        /////////////
        // Scan Data Devices
        ////////////

        setupRow = 0;
        setupCol = 0;

        JPanel scanDataPanels = new JPanel();
        GridBagLayout scanDataPanelsLayout = new GridBagLayout();
        scanDataPanels.setLayout(scanDataPanelsLayout);
        GridBagConstraints scanDataPanelsConstraints = new GridBagConstraints();
        contPanel.add(scanDataPanels, BorderLayout.CENTER);
        scanDataPanelsConstraints.insets = new Insets(0,10,0,10);
        scanDataPanelsConstraints.anchor = GridBagConstraints.WEST;


        int dataPanelsRow = 0;
        int dataPanelsCol = 0;

        // Live reading panels; each shows "NA" in orange until DisplayUpdater finds a reading for
        // its device.
        JPanel slidingSlitScanDataPanel = new JPanel();
        slidingSlitScanDataLabel = new JLabel();
        slidingSlitScanDataLabel.setText(slidingSlitDevice+": ");
        slidingSlitScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        slidingSlitScanDataData = new JLabelFixedSize(8);
        slidingSlitScanDataData.setText("NA");
        slidingSlitScanDataData.setHorizontalAlignment(JLabel.LEFT);
        slidingSlitScanDataData.setForeground(Color.orange);
        slidingSlitScanDataLabel.setLabelFor(slidingSlitScanDataData);
        slidingSlitScanDataPanel.add(slidingSlitScanDataLabel);
        slidingSlitScanDataPanel.add(slidingSlitScanDataData);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(slidingSlitScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(slidingSlitScanDataPanel);
        dataPanelsCol++;

        secondSlitScanDataPanel = new JPanel();
        secondSlitScanDataLabel = new JLabel();
        secondSlitScanDataLabel.setText(secondSlitDevice+": ");
        secondSlitScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        secondSlitScanDataData = new JLabelFixedSize(8);
        secondSlitScanDataData.setText("NA");
        secondSlitScanDataData.setHorizontalAlignment(JLabel.LEFT);
        secondSlitScanDataData.setForeground(Color.orange);
        secondSlitScanDataLabel.setLabelFor(secondSlitScanDataData);
        secondSlitScanDataPanel.add(secondSlitScanDataLabel);
        secondSlitScanDataPanel.add(secondSlitScanDataData);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(secondSlitScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(secondSlitScanDataPanel);
        dataPanelsCol++;

        intensityScanDataPanel = new JPanel();
        intensityScanDataLabel = new JLabel();
        intensityScanDataLabel.setText(intensityDevice+":");
        intensityScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        intensityScanDataData = new JLabelFixedSize(8);
        intensityScanDataData.setText("NA");
        intensityScanDataData.setHorizontalAlignment(JLabel.LEFT);
        intensityScanDataData.setForeground(Color.orange);
        intensityScanDataLabel.setLabelFor(intensityScanDataData);
        intensityScanDataPanel.add(intensityScanDataLabel);
        intensityScanDataPanel.add(intensityScanDataData);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(intensityScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(intensityScanDataPanel);

        // total beam current and monitor go below intensity in the same column
        dataPanelsRow++;

        totalBeamCurrentScanDataPanel = new JPanel();
        totalBeamCurrentScanDataLabel = new JLabel();
        totalBeamCurrentScanDataLabel.setText(totalBeamCurrentDevice + ":");
        totalBeamCurrentScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        totalBeamCurrentScanDataData = new JLabelFixedSize(8);
        totalBeamCurrentScanDataData.setText("NA");
        totalBeamCurrentScanDataData.setHorizontalAlignment(JLabel.LEFT);
        totalBeamCurrentScanDataData.setForeground(Color.orange);
        totalBeamCurrentScanDataLabel.setLabelFor(totalBeamCurrentScanDataData);
        totalBeamCurrentScanDataPanel.add(totalBeamCurrentScanDataLabel);
        totalBeamCurrentScanDataPanel.add(totalBeamCurrentScanDataData);
        // The panel is visible only while its flag is set; the listeners change the visibility
        // when the name changes.
        totalBeamCurrentScanDataPanel.setVisible(totalBeamCurrentDeviceFlag);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(totalBeamCurrentScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(totalBeamCurrentScanDataPanel);

        dataPanelsRow++;

        monitorScanDataPanel = new JPanel();
        monitorScanDataLabel = new JLabel();
        monitorScanDataLabel.setText(monitorDevice+":");
        monitorScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        monitorScanDataData = new JLabelFixedSize(8);
        monitorScanDataData.setText("NA");
        monitorScanDataData.setHorizontalAlignment(JLabel.LEFT);
        monitorScanDataData.setForeground(Color.orange);
        monitorScanDataLabel.setLabelFor(monitorScanDataData);
        monitorScanDataPanel.add(monitorScanDataLabel);
        monitorScanDataPanel.add(monitorScanDataData);
        monitorScanDataPanel.setVisible(monitorFlag);
        scanDataPanelsConstraints.gridx = dataPanelsCol;
        scanDataPanelsConstraints.gridy = dataPanelsRow;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(monitorScanDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(monitorScanDataPanel);


        measurementScanDataLabel = new JLabel[maxMeasurementDevices];
        measurementScanDataData = new JLabelFixedSize[maxMeasurementDevices];
        measurementScanDataPanel = new JPanel[maxMeasurementDevices];

        // measurement panels fill a block of columns to the right, starting at the top row
        int measurementPanelsFirstCol = 3;
        int measurementPanelsNumCols = 2;
        dataPanelsRow = 0;
        dataPanelsCol = measurementPanelsFirstCol;

        for (int i=0; i < maxMeasurementDevices; i++)
        {
            measurementScanDataPanel[i] = new JPanel();
            measurementScanDataLabel[i] = new JLabel();
            measurementScanDataLabel[i].setText(measurementDevice[i]+": ");
            measurementScanDataLabel[i].setHorizontalAlignment(JLabel.RIGHT);
            measurementScanDataData[i] = new JLabelFixedSize(8);
            measurementScanDataData[i].setText("NA");
            measurementScanDataData[i].setHorizontalAlignment(JLabel.LEFT);
            measurementScanDataData[i].setForeground(Color.orange);
            measurementScanDataLabel[i].setLabelFor(measurementScanDataData[i]);
            measurementScanDataPanel[i].add(measurementScanDataLabel[i]);
            measurementScanDataPanel[i].add(measurementScanDataData[i]);
            scanDataPanelsConstraints.gridx = dataPanelsCol;
            scanDataPanelsConstraints.gridy = dataPanelsRow;
            scanDataPanelsConstraints.gridwidth = 1;
            scanDataPanelsLayout.setConstraints(measurementScanDataPanel[i], scanDataPanelsConstraints);
            scanDataPanels.add(measurementScanDataPanel[i]);
            // Empty slots are placed in the grid but hidden until a valid name is entered.
            if (measurementDevice[i].length() <= 0)
            {
                measurementScanDataPanel[i].setVisible(false);
            }
            dataPanelsCol++;
            if (dataPanelsCol >= measurementPanelsFirstCol + measurementPanelsNumCols)
            {
                dataPanelsCol = measurementPanelsFirstCol;
                dataPanelsRow++;
            }
        }

        // Countdown readings sit in row 1 and basic status in row 2, under the first two columns.
        JPanel slidingSlitCountDownDataPanel = new JPanel();
        slidingSlitCountDownDataLabel = new JLabel();
        slidingSlitCountDownDataLabel.setText(slidingSlitCountDownDevice+": ");
        slidingSlitCountDownDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        slidingSlitCountDownDataData = new JLabelFixedSize(8);
        slidingSlitCountDownDataData.setText("NA");
        slidingSlitCountDownDataData.setHorizontalAlignment(JLabel.LEFT);
        slidingSlitCountDownDataData.setForeground(Color.orange);
        slidingSlitCountDownDataLabel.setLabelFor(slidingSlitCountDownDataData);
        slidingSlitCountDownDataPanel.add(slidingSlitCountDownDataLabel);
        slidingSlitCountDownDataPanel.add(slidingSlitCountDownDataData);
        scanDataPanelsConstraints.gridx = 0;
        scanDataPanelsConstraints.gridy = 1;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(slidingSlitCountDownDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(slidingSlitCountDownDataPanel);

        secondSlitCountDownDataPanel = new JPanel();
        secondSlitCountDownDataLabel = new JLabel();
        secondSlitCountDownDataLabel.setText(secondSlitCountDownDevice+": ");
        secondSlitCountDownDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        secondSlitCountDownDataData = new JLabelFixedSize(8);
        secondSlitCountDownDataData.setText("NA");
        secondSlitCountDownDataData.setHorizontalAlignment(JLabel.LEFT);
        secondSlitCountDownDataData.setForeground(Color.orange);
        secondSlitCountDownDataLabel.setLabelFor(secondSlitCountDownDataData);
        secondSlitCountDownDataPanel.add(secondSlitCountDownDataLabel);
        secondSlitCountDownDataPanel.add(secondSlitCountDownDataData);
        scanDataPanelsConstraints.gridx = 1;
        scanDataPanelsConstraints.gridy = 1;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(secondSlitCountDownDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(secondSlitCountDownDataPanel);

        // The status display has two parts: a text built from selected status bits, and the raw
        // value in hex.
        slidingSlitBasicStatusPanel = new JPanel();
        slidingSlitBasicStatusLabel = new JLabel();
        slidingSlitBasicStatusLabel.setText(slidingSlitDevice+": ");
        slidingSlitBasicStatusLabel.setHorizontalAlignment(JLabel.RIGHT);
        slidingSlitBasicStatusBit = new JLabelFixedSize(8);
        slidingSlitBasicStatusBit.setText("NA");
        slidingSlitBasicStatusBit.setHorizontalAlignment(JLabel.LEFT);
        slidingSlitBasicStatusBit.setForeground(Color.orange);
        slidingSlitBasicStatusHex = new JLabelFixedSize(8);
        slidingSlitBasicStatusHex.setText("NA");
        slidingSlitBasicStatusHex.setHorizontalAlignment(JLabel.LEFT);
        slidingSlitBasicStatusHex.setForeground(Color.orange);
        slidingSlitBasicStatusPanel.add(slidingSlitBasicStatusLabel);
        slidingSlitBasicStatusPanel.add(slidingSlitBasicStatusBit);
        slidingSlitBasicStatusPanel.add(slidingSlitBasicStatusHex);
        scanDataPanelsConstraints.gridx = 0;
        scanDataPanelsConstraints.gridy = 2;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(slidingSlitBasicStatusPanel, scanDataPanelsConstraints);
        scanDataPanels.add(slidingSlitBasicStatusPanel);

        secondSlitBasicStatusPanel = new JPanel();
        secondSlitBasicStatusLabel = new JLabel();
        secondSlitBasicStatusLabel.setText(secondSlitDevice+": ");
        secondSlitBasicStatusLabel.setHorizontalAlignment(JLabel.RIGHT);
        secondSlitBasicStatusBit = new JLabelFixedSize(8);
        secondSlitBasicStatusBit.setText("NA");
        secondSlitBasicStatusBit.setHorizontalAlignment(JLabel.LEFT);
        secondSlitBasicStatusBit.setForeground(Color.orange);
        secondSlitBasicStatusHex = new JLabelFixedSize(8);
        secondSlitBasicStatusHex.setText("NA");
        secondSlitBasicStatusHex.setHorizontalAlignment(JLabel.LEFT);
        secondSlitBasicStatusHex.setForeground(Color.orange);
        secondSlitBasicStatusPanel.add(secondSlitBasicStatusLabel);
        secondSlitBasicStatusPanel.add(secondSlitBasicStatusBit);
        secondSlitBasicStatusPanel.add(secondSlitBasicStatusHex);
        scanDataPanelsConstraints.gridx = 1;
        scanDataPanelsConstraints.gridy = 2;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(secondSlitBasicStatusPanel, scanDataPanelsConstraints);
        scanDataPanels.add(secondSlitBasicStatusPanel);

        beamOnOffDeviceSetDataPanel = new JPanel();
        beamOnOffDeviceSetDataLabel = new JLabel();
        beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice+"(S): ");
        beamOnOffDeviceSetDataLabel.setHorizontalAlignment(JLabel.RIGHT);
        beamOnOffDeviceSetDataData = new JLabelFixedSize(8);
        beamOnOffDeviceSetDataData.setText("NA");
        beamOnOffDeviceSetDataData.setHorizontalAlignment(JLabel.LEFT);
        beamOnOffDeviceSetDataData.setForeground(Color.orange);
        beamOnOffDeviceSetDataLabel.setLabelFor(beamOnOffDeviceSetDataData);
        beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataLabel);
        beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataData);
        scanDataPanelsConstraints.gridx = 3;
        scanDataPanelsConstraints.gridy = 2;
        scanDataPanelsConstraints.gridwidth = 1;
        scanDataPanelsLayout.setConstraints(beamOnOffDeviceSetDataPanel, scanDataPanelsConstraints);
        scanDataPanels.add(beamOnOffDeviceSetDataPanel);
        // Shown only while a valid beam on/off device is set.
        beamOnOffDeviceSetDataPanel.setVisible(beamOnOffDeviceFlag);

        /////////////
        // Buttons at bottom of Scan Section
        ////////////
        JPanel scanButtonsPanel = new JPanel();
        GridBagLayout scanButtonsPanelsLayout = new GridBagLayout();
        scanButtonsPanel.setLayout(scanButtonsPanelsLayout);
        GridBagConstraints scanButtonsPanelsConstraints = new GridBagConstraints();
        contPanel.add(scanButtonsPanel, BorderLayout.SOUTH);
        scanButtonsPanelsConstraints.insets = new Insets(0,10,0,10);

        dataPanelsRow = 0;
        dataPanelsCol = 0;

        JButton beamOnButton = new JButton("Beam On");
        beamOnButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Turning the beam on needs an explicit Yes; without a BeamOnOff object nothing
                // happens.
                if (JOptionPane.showConfirmDialog(jFrame, "Confirm Turning Beam On") != JOptionPane.YES_OPTION)
                {
                    return;
                }

                if (beamOnOff != null)
                {
                    beamOnOff.on();
                }
            }
        });
        beamOnButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(beamOnButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(beamOnButton);
        dataPanelsCol++;

        JButton beamOffButton = new JButton("Beam Off");
        beamOffButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent ev)
                {
                    // Turning the beam off needs no confirmation.
                    if (beamOnOff != null)
                    {
                        beamOnOff.off();
                    }
                }
            });
        beamOffButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(beamOffButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(beamOffButton);
        dataPanelsCol++;

        JButton retractSlitsButton = new JButton("Retract Slits");
        retractSlitsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Refused while a scan is running, and confirmed before acting.
                if (doScan != null && doScan.getScanning())
                {
                    messageWindow.severe("Cannot Retract Slits while Scanning", Color.red);
                    return;
                }
                if (JOptionPane.showConfirmDialog(jFrame, "Confirm Retracting Slits") != JOptionPane.YES_OPTION)
                {
                    return;
                }
                retractSlits();
            }
        });
        retractSlitsButton.setEnabled(false);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(retractSlitsButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(retractSlitsButton);
        dataPanelsCol++;

        JButton doRestoreInitialSettingsButton = new JButton("Restore Initial Settings");
        doRestoreInitialSettingsButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Asks the last scan to return the slits to the positions recorded when it began;
                // without a scan nothing happens.
                if (doScan != null)
                {
                    doScan.restoreInitialPosition();
                }
            }
        });
        doRestoreInitialSettingsButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(doRestoreInitialSettingsButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(doRestoreInitialSettingsButton);
        dataPanelsCol++;

        dataPanelsRow++;
        dataPanelsCol = 0;

        JButton writeCsvFileButton = new JButton("Write CSV File");
        writeCsvFileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Interactive save, without timestamps; the next button writes a timestamp column
                // after each reading.
                writeCsvFile(doScan, true, false);
            }
        });
        writeCsvFileButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(writeCsvFileButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(writeCsvFileButton);
        dataPanelsCol++;

        JButton writeCsvTsFileButton = new JButton("<html>Write CSV File <br> with Timestamps");
        writeCsvTsFileButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                writeCsvFile(doScan, true, true);
            }
        });
        writeCsvTsFileButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(writeCsvTsFileButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(writeCsvTsFileButton);
        dataPanelsCol++;

        JButton displayDataButton = new JButton("<html>Display Data");
        displayDataButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Data can only be shown after a scan has run and stopped and has at least one
                // block of data.
                if (doScan == null)
                {
                    messageWindow.severe("Nothing to Display", Color.red);
                    return;
                }
                if (doScan.getScanning())
                {
                    messageWindow.severe("Cannot display data while doing a Scan", Color.red);
                    return;
                }
                ArrayList blocklist = doScan.getData();
                if (blocklist == null)
                {
                    messageWindow.severe("No Data to Display", Color.red);
                    return;
                }
                if (blocklist.size() <= 0)
                {
                    messageWindow.severe("No Data to Display", Color.red);
                    return;
                }
                ScanDataJTable scanDataJTable = new ScanDataJTable(doScan.getDataDevices(), blocklist);
                boolean block = false;
                InputDialogUtility.createJTableDialogScrollPane(jFrame, scanDataJTable, "Scan Data", new Dimension(1100, 900), block);
            }
        });
        displayDataButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(displayDataButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(displayDataButton);
        dataPanelsCol++;

        JButton analysisCalculationButton = new JButton("<html>Analysis Calculation");
        analysisCalculationButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                if (doScan == null)
                {
                    messageWindow.severe("Nothing to Calculate", Color.red);
                    return;
                }
                if (doScan.getScanning())
                {
                    messageWindow.severe("Cannot calculate data while doing a Scan", Color.red);
                    return;
                }
                // Analysis runs only after the scan is stopped and its analysis data were filled.
                // The result is stored on the scan, and each open plot frame is told to show it.
                if ( ! doScan.populateAnalysisData() )
                {
                    messageWindow.severe("Bad Data", Color.red);
                    return;
                }
                AnalyzeData analyzeData =
                    new AnalyzeData(ionMass, ionEnergy, noiseSubtractionType,  manualNoiseSubtractionThreshold, doScan);
                doScan.setAnalyzeData(analyzeData);
                if (scanCombinedFrame != null)
                {
                    scanCombinedFrame.displayAnalysis();
                }
                if (scanPlotFrame1D != null)
                {
                    scanPlotFrame1D.displayAnalysis();
                }
                if (scanContourFrame != null)
                {
                    scanContourFrame.displayAnalysis();
                }
                if (scanPhaseSpacePlotFrame != null)
                {
                    scanPhaseSpacePlotFrame.displayAnalysis();
                }
            }
        });
        analysisCalculationButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(analysisCalculationButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(analysisCalculationButton);
        dataPanelsCol++;

        JButton displayAnalysisButton = new JButton("<html>Display Analysis");
        displayAnalysisButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                if (doScan == null)
                {
                    messageWindow.severe("Nothing to Display", Color.red);
                    return;
                }
                if (doScan.getScanning())
                {
                    messageWindow.severe("Cannot display data while doing a Scan", Color.red);
                    return;
                }
                // Shows the result stored by Analysis Calculation; an error is reported if none
                // was computed for this scan.
                AnalyzeData analyzeData = doScan.getAnalyzeData();
                if (analyzeData == null)
                {
                    messageWindow.severe("Data not analyzed", Color.red);
                    return;
                }
                AnalyzeDataJTable analyzeDataJTable = new AnalyzeDataJTable(analyzeData);
                boolean block = false;
                InputDialogUtility.createJTableDialogScrollPane(jFrame, analyzeDataJTable, "Analyze Data", new Dimension(1100, 900), block);
            }
        });
        displayAnalysisButton.setEnabled(true);
        scanButtonsPanelsConstraints.gridx = dataPanelsCol;
        scanButtonsPanelsConstraints.gridy = dataPanelsRow;
        scanButtonsPanelsConstraints.gridwidth = 1;
        scanButtonsPanelsLayout.setConstraints(displayAnalysisButton, scanButtonsPanelsConstraints);
        scanButtonsPanel.add(displayAnalysisButton);
        dataPanelsCol++;


        /////////////////////
        // Message Window
        //////////////
        JPanel mainLowerSouthPanel = new JPanel();
        mainLowerSouthPanel.setLayout(new BorderLayout());
        JPanel messagingPanel = new JPanel();
        // Message area of 3 rows and 80 columns; most methods report errors and progress here.
        messageWindow = new ApplicationMessageWindow(3,80);
        messageWindow.setBackground(Color.white);
        messagingPanel.setBorder(
            BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Messages",TitledBorder.CENTER,TitledBorder.TOP));
        messagingPanel.setLayout(new BorderLayout());
        messagingPanel.add(messageWindow, BorderLayout.CENTER);
        mainLowerSouthPanel.add(messagingPanel, BorderLayout.CENTER);
        mainPanel.add(mainLowerSouthPanel, BorderLayout.SOUTH);
    }



	/**
	 * Disposes every job before the client that created them, and ignores failures of the client
	 * dispose so the setup is still saved. Record 1 is then written with the title "Last Exit"
	 * without prompting, and the next start reloads it.
	 */
	protected void safeClose() {
		if (scanDeviceSettingJob != null) scanDeviceSettingJob.dispose();
		if (readingReadingJob != null) readingReadingJob.dispose();
		if (readingPeriodicReadingJob != null) readingPeriodicReadingJob.dispose();
		if (basicStatusReadingJob != null) basicStatusReadingJob.dispose();
		try {
			daqClient.dispose();
		} catch(Exception ex) {}
		writeDB(1, "Last Exit", false);
		System.out.println("PIP2IT Slit Scanner safe close");
		super.safeClose();
	}


	/**
	 * Returns the device index for a name, or 0 when the query fails or no device has that name;
	 * every caller treats 0 as an invalid name. The name is trimmed and quoted with PQLQuote
	 * before it goes into the query.
	 */
	public int nameToDi(String deviceName) {
		String name = new String(deviceName).trim();

		CachedResultSet set;
		String query = "SELECT di FROM accdb.device WHERE name = "
				+ DbServer.PQLQuote(name);

		try {
			set = DbServer.getDbServer("adbs").executeQuery(query);
		} catch (SQLException e) {
			e.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ", Color.red);
			String errorString = "   " + e.getMessage();
			messageWindow.severe(errorString, Color.red);
			return 0;
		}
		if (set.size() < 1) {
			String warningMessage = name + " is a Bad device";
			messageWindow.severe(warningMessage, Color.red);
			return 0;
		}
		// Takes the first column of the first matching row as the index.
		set.first();
		return set.getInt(1);
	}

	
	/**
	 * Fetches the scaling for one property of a device and returns it only when it is a
	 * ReadSetScaling. A lookup exception, a null scaling and any other scaling type are each
	 * reported and give null.
	 */
	public ReadSetScaling getReadSetScaling(String deviceName, int di, int index) {
		// get the scaling object
		Scalable scaling;
		try {
			scaling = ScalingFactory.getScaling(di, index);
		} catch (AcnetException ex) {
			messageWindow.severe("Error getting device Scaling " + deviceName, Color.red);
			messageWindow.severe(ex.toString(), Color.red);
			return null;
		}
		if (scaling == null) {
			String warningMessage = "Bad Motor Control Device " + deviceName;
			messageWindow.severe(warningMessage, Color.red);
			return null;
		} else {
			if (!(scaling instanceof ReadSetScaling)) {
				String warningMessage = "Bad Motor Control Device " + deviceName;
				messageWindow.severe(warningMessage, Color.red);
				return null;
			} else {
				return (ReadSetScaling) scaling;
			}
		}
	}


	void retractSlits() {
		if (beamOnOff != null) beamOnOff.off();
		messageWindow.info("Retract Slits not implemented", darkGreen);
		if (testScan) return;
	}

	
	/**
	 * Write csv file.
	 * 
	 * @param scan        the scan data results
	 * @param interactive ask the user for the file and a comment
	 * @param timestamps  write time stamps
	 */
	public void writeCsvFile(
			DoScan scan,      // the scan data results
			boolean interactive,  // ask the user for the file and a comment
			boolean timestamps)   // write time stamps
	{
		// Writes the parameters and data of a finished scan to a new CSV file chosen by the user.
		// It refuses when there is no scan, when a scan is running or when there is no data. The
		// header lines hold the parameters the scan ran with, followed by one row per sample, an
		// End Slit Movement line after each block and End Data at the end.
		String message = "";
		if (scan == null) {
			messageWindow.severe("Nothing to Write", Color.red);
			return;
		}
		if (scan.getScanning()) {
			messageWindow.severe("Cannot write data while doing a Scan", Color.red);
			return;
		}
		// check that we have data
		// get the data
		ArrayList dataAL = scan.getData();
		if (dataAL == null) {
			messageWindow.severe("No Data to Write", Color.red);
			return;
		}
		if (dataAL.size() <= 0) {
			messageWindow.severe("No Data to Write", Color.red);
			return;
		}
		// select file
		ArrayList devicesAL = scan.getDataDevices();
		File selectedFile = null;
		JFileChooser chooser = null;
		if (interactive) {
			// The chooser opens in the last used directory with the last file name filled in;
			// lastDir is null at first, so the chooser starts in its default directory.
			chooser = new JFileChooser(lastDir);
			File file = new File(lastDir, fileName);
			chooser.setSelectedFile(file);
			int chooserReturn = chooser.showSaveDialog(jFrame);
			if (chooserReturn != JFileChooser.APPROVE_OPTION) {
				if (messageWindow != null) messageWindow.info("Nothing Saved",
						darkGreen);
				return;
			}
			selectedFile = chooser.getSelectedFile();

			if (selectedFile.isDirectory()) {
				if (messageWindow != null) messageWindow.info("No File Selected",
						Color.red);
				return;
			}
			// An existing file is never overwritten; the user has to choose a new name.
			if (selectedFile.isFile()) {
				if (messageWindow != null) messageWindow.info("File already exists",
						Color.red);
				return;
			}
			// selected file is a new file
			// retain information for next chooser invocation
			lastDir = selectedFile.getParentFile();
			fileName = selectedFile.getName();
		} else {
			messageWindow.severe("Auto Write not implemented", Color.red);
			return;
		}

		// get file details
		File file = selectedFile.getParentFile();
		String filename = selectedFile.getName();
		// open the file
		FileWriter output = null;
		try {
			output = new FileWriter(selectedFile);
		} catch (IOException ex) {
			String messageString = "File Open error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			return;
		}
		// write a header
		StringBuffer buffer = new StringBuffer();
		buffer.append("PIP2IT Slit Scanner,Version,1\n");
		// Every write failure from here on reports the error, closes the writer and returns, which
		// leaves a partly written file.
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		String miscString = "Comment";
		String miscString1 = "";
		if (interactive) {
			// The comment text the user enters goes on its own line after the Comment label;
			// comment and date lines are written only in interactive mode.
			miscString1 = JOptionPane.showInputDialog(
					jFrame, "Enter Comment:");
			// comment
			buffer = new StringBuffer();
			buffer.append(miscString + "," + miscString1);
			buffer.append("\n");
			try {
				output.write(buffer.toString());
			} catch (java.io.IOException ex) {
				String messageString = "File Write error ";
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				messageString = "   " + ex.getMessage();
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				try {
					output.close();
				} catch (java.io.IOException exc) {}
				return;
			}
			// write the current date/time
			buffer = new StringBuffer();
			buffer.append("Date" + "," + simpleDateFormat.format(new Date()));
			buffer.append("\n");
			try {
				output.write(buffer.toString());
			} catch (java.io.IOException ex) {
				String messageString = "File Write error ";
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				messageString = "   " + ex.getMessage();
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				try {
					output.close();
				} catch (java.io.IOException exc) {}
				return;
			}
		}
		// sliding slit header
		buffer = new StringBuffer();
		buffer.append("Sliding Slit Label,Device,Start,Stop,Motor Speed\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// sliding slit data
		String slidingSlitDevice = scan.getSlidingSlitDevice(); 
		double slidingSlitStart = scan.getSlidingSlitStart(); 
		double slidingSlitStop = scan.getSlidingSlitStop(); 
		double slidingSlitSpeed = scan.getSlidingSlitSpeed();
		buffer = new StringBuffer();
		buffer.append("Sliding Slit Data" + "," + slidingSlitDevice + "," + slidingSlitStart + ",");
		buffer.append(slidingSlitStop + "," + slidingSlitSpeed + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// second slit header
		buffer = new StringBuffer();
		buffer.append("Second Slit Label,Device,Start,Stop,Step Size\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// second slit data
		String secondSlitDevice = scan.getSecondSlitDevice(); 
		double secondSlitStart = scan.getSecondSlitStart(); 
		double secondSlitStop = scan.getSecondSlitStop(); 
		double secondSlitStepSize = scan.getSecondSlitStepSize();
		buffer = new StringBuffer();
		buffer.append("Second Slit Data" + "," + secondSlitDevice + "," + secondSlitStart + ",");
		buffer.append(secondSlitStop + "," + secondSlitStepSize + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// intensity channel header
		buffer = new StringBuffer();
		buffer.append("Intensity Label,Device,Min,Max,Saturation,Plot Initial,Negative\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// intensity channel data
		String intensityDevice = scan.getIntensityDevice();
		double intensityMin = scan.getIntensityMin();
		double intensityMax = scan.getIntensityMax();
		double intensitySaturation = scan.getIntensitySaturation();
		double intensityInitial = scan.getIntensityInitial();
		boolean negative = scan.getNegativeIntensitySignal();
		buffer = new StringBuffer();
		buffer.append("Intensity Data" + "," + intensityDevice + "," + intensityMin + ",");
		buffer.append(intensityMax + "," + intensitySaturation + "," + intensityInitial + "," + negative + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// Scan description header
		buffer = new StringBuffer();
		buffer.append("Scan Definition Label,Clock Event,Two Way Scan,Restore Initial\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// Scan description data
		int clockEvent = scan.getDaqClockEvent();
		boolean isTwoWayScan = scan.getTwoWayScan();
		boolean isRestoreInitial = scan.getRestoreInitialCompletion();
		buffer = new StringBuffer();
		// The clock event is written as two hex digits, for example 15 becomes "f" and then "0f".
		String clkEventStr = Integer.toHexString(clockEvent);
		if (clkEventStr.length() == 1) clkEventStr = "0" + clkEventStr;
		buffer.append("Scan Defintion Data" + "," + clkEventStr + "," + isTwoWayScan + ",");
		buffer.append(isRestoreInitial + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// Beam current and measurement devices header
		String measurementLabel = "Measurement Label";
		String beamCurrentLabel = "Total Beam Current";
		// get device names
		String tbcDevice = scan.getTotalBeamCurrentDevice();
		String measurements[] = scan.getMeasurementDevice();
		// write measurement header
		buffer = new StringBuffer();
		buffer.append(measurementLabel + "," + beamCurrentLabel);
		// Measurement headers are numbered from 0, for example four devices give Measurement 0 to
		// Measurement 3.
		for (int i = 0; i < measurements.length; i++) buffer.append(",Measurement " + i);
		buffer.append("\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// write measurement information
		buffer = new StringBuffer();
		buffer.append("Measurement Data" + "," + tbcDevice);
		for (int i = 0; i < measurements.length; i++) buffer.append("," +measurements[i]);
		buffer.append("\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// monitor channel header
		buffer = new StringBuffer();
		buffer.append("Monitor Label,Device,Min,Max\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// monitor channel data
		String monitorDevice = scan.getMonitorDevice();
		double monitorMin = scan.getMonitorMin();
		double monitorMax = scan.getMonitorMax();
		buffer = new StringBuffer();
		buffer.append("Monitor Data" + "," + monitorDevice + "," + monitorMin + ",");
		buffer.append(monitorMax + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// add saturation count
		buffer = new StringBuffer();
		buffer.append("Intensity Saturation Count" + "," + scan.getIntensitySaturationCount() + "\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// write first data line - device labels
		buffer = new StringBuffer();
		// Column header row: with devices A and B and timestamps on, it reads "Data Label,A,A
		// Timestamp,B,B Timestamp" after the trailing comma is removed.
		buffer.append("Data Label,");
		for (int i = 0; i < devicesAL.size(); i++) {
			buffer.append((String) devicesAL.get(i));
			buffer.append(",");
			if (timestamps) {
				buffer.append(((String) devicesAL.get(i)) + " Timestamp");
				buffer.append(",");
			}
		}
		// Every name is followed by a comma, so the last one is removed to avoid an empty final
		// column.
		buffer.deleteCharAt(buffer.length() - 1);
		buffer.append("\n");
		try {
			output.write(buffer.toString());
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// One output line per sample, with columns in the scan's device order; the End Slit
		// Movement line marks the end of each block.
		for (int i = 0; i < dataAL.size(); i++) {
			ArrayList slitListAL = (ArrayList) dataAL.get(i);
			for (int j = 0; j < slitListAL.size(); j++) {
				Hashtable ht = (Hashtable) slitListAL.get(j);
				buffer = new StringBuffer();
				buffer.append("Data" + ",");
				for (int k = 0; k < devicesAL.size(); k++) {
					// extract reading for this data point
					DAQDataPoint reading = (DAQDataPoint) ht.get(
							devicesAL.get(k));
					// A missing or failed reading still writes its empty cell, plus an empty
					// timestamp cell when timestamps are on, so the columns stay aligned with the
					// header.
					if (reading == null) {
						buffer.append(",");
						if (timestamps) buffer.append(",");
						continue;
					}
					if (reading.error != 0) {
						buffer.append(",");
						if (timestamps) buffer.append(",");
						continue;
					}
					buffer.append(reading.reading + ",");
					if (timestamps) buffer.append(reading.timeStamp + ",");
				}
				buffer.deleteCharAt(buffer.length() - 1);
				buffer.append("\n");
				try {
					output.write(buffer.toString());
				} catch (java.io.IOException ex) {
					String messageString = "File Write error ";
					if (messageWindow != null) messageWindow.severe(messageString, Color.red);
					messageString = "   " + ex.getMessage();
					if (messageWindow != null) messageWindow.severe(messageString, Color.red);
					try {
						output.close();
					} catch (java.io.IOException exc) {}
					return;
				}
			}
			try {
				output.write("End Slit Movement\n");
			} catch (java.io.IOException ex) {
				String messageString = "File Write error ";
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				messageString = "   " + ex.getMessage();
				if (messageWindow != null) messageWindow.severe(messageString, Color.red);
				try {
					output.close();
				} catch (java.io.IOException exc) {}
				return;
			}
		}
		try {
			output.write("End Data\n");
		} catch (java.io.IOException ex) {
			String messageString = "File Write error ";
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			messageString = "   " + ex.getMessage();
			if (messageWindow != null) messageWindow.severe(messageString, Color.red);
			try {
				output.close();
			} catch (java.io.IOException exc) {}
			return;
		}
		// A failure on the final close returns without the success message.
		try {
			output.close();
		} catch (java.io.IOException exc) {
			return;
		}
		String messageString = filename + " successfully written to " + file;
		if (messageWindow != null) messageWindow.info(messageString, darkGreen);
	}




    /**
     * Loads one setup record into the form and fields and returns false for an index of zero or
     * below, or when the record cannot be read. Values are pushed through the widgets so their
     * listeners check device names and copy numbers into the fields. The column order must match
     * writeDB exactly.
     */
    public boolean readDB(int Index) {

    if(Index <= 0) return false;

    CachedResultSet[] cachedResultSets=dbFile.readDB(Index);
    if(cachedResultSets == null) return false;
    // Stops every job rebuild, including the explicit ones below and those fired by widget
    // listeners, until the flag is lowered at the end; the callers rebuild the jobs afterwards.
    doNotSetupDAQ=true;

    CachedResultSet cachedResultSet=cachedResultSets[0];
    CachedResultSet cachedResultSet1=cachedResultSets[1];

    // Header row columns 1 to 4: record number, date, title, and a protection value where nonzero
    // means protected.
    int count=0;
    setupFile=cachedResultSet.getInt(++count);
    setupFileDate=cachedResultSet.getTimestamp(++count); 
    setupFileTitle=cachedResultSet.getString(++count); 
    setupFileProtected=!(cachedResultSet.getInt(++count) == 0);

    // Starting at 1 skips the record number in column 1, so the first ++count reads the sliding
    // slit index from column 2.
    count=1;
    int tableIndex;
    double tableValue;

    tableIndex=cachedResultSet1.getInt(++count); 
    // The stored value is a combo index, with 0 for no device. The derived names and labels are
    // then set here directly rather than left to the combo listener.
    slidingSlitDeviceCB.setSelectedIndex(tableIndex);
    slidingSlitDevice=new String((String)slidingSlitDeviceCB.getSelectedItem());
    slidingSlitCountDownDevice=stepCountDownDeviceHt.get(slidingSlitDevice);
    if(slidingSlitCountDownDevice == null) slidingSlitCountDownDevice="";
    slidingSlitPositionDevice=slitPositionDeviceHt.get(slidingSlitDevice);
    if(slidingSlitPositionDevice == null)  slidingSlitPositionDevice=new String(slidingSlitDevice);
    slidingSlitDeviceSet=slidingSlitDevice.replace(':','_');
    slidingSlitScanDataLabel.setText(slidingSlitDevice+": ");
    slidingSlitCountDownDataLabel.setText(slidingSlitCountDownDevice+": ");
    slidingSlitBasicStatusLabel.setText(slidingSlitDevice+":");
    setupDMQJobs.setupEvent();
    setupDMQJobs.setupSetting();
    tableValue=cachedResultSet1.getDouble(++count); 
    // Setting the field fires its listener, which copies the value into slidingSlitStart.
    slidingSlitStartTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    slidingSlitStopTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    // Speed has no widget, so the value goes straight into the field.
    slidingSlitSpeed=tableValue;

    tableIndex=cachedResultSet1.getInt(++count); 
    secondSlitDeviceCB.setSelectedIndex(tableIndex);
    secondSlitDevice=new String((String)secondSlitDeviceCB.getSelectedItem());
    secondSlitCountDownDevice=stepCountDownDeviceHt.get(secondSlitDevice);
    if(secondSlitCountDownDevice == null) secondSlitCountDownDevice="";
    secondSlitPositionDevice=slitPositionDeviceHt.get(secondSlitDevice);
    if(secondSlitPositionDevice == null)  secondSlitPositionDevice=new String(secondSlitDevice);
    secondSlitDeviceSet=secondSlitDevice.replace(':','_');
    secondSlitScanDataLabel.setText(secondSlitDevice+": ");
    secondSlitCountDownDataLabel.setText(secondSlitCountDownDevice+": ");
    secondSlitBasicStatusLabel.setText(secondSlitDevice+":");
    setupDMQJobs.setupEvent();
    setupDMQJobs.setupSetting();
    tableValue=cachedResultSet1.getDouble(++count); 
    secondSlitStartTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    secondSlitStopTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    secondSlitStepSizeTF.setValue(new Double(tableValue));


    String palette;
    palette=cachedResultSet1.getString(++count); 
    // Setting the text runs the intensity listener, which checks the name and may clear it if the
    // device is unknown; the same holds for the device fields below.
    intensityDeviceTF.setValue(palette);
    tableValue=cachedResultSet1.getDouble(++count); 
    intensityMinTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    intensityMaxTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    intensitySaturationTF.setValue(new Double(tableValue));

    palette=cachedResultSet1.getString(++count); 
    totalBeamCurrentDeviceTF.setValue(palette);
    palette=cachedResultSet1.getString(++count); 
    monitorDeviceTF.setValue(palette);
    tableValue=cachedResultSet1.getDouble(++count); 
    monitorMinTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    monitorMaxTF.setValue(new Double(tableValue));

    palette=cachedResultSet1.getString(++count); 
    measurementDeviceTF[0].setValue(palette);
    palette=cachedResultSet1.getString(++count); 
    measurementDeviceTF[1].setValue(palette);
    palette=cachedResultSet1.getString(++count); 
    measurementDeviceTF[2].setValue(palette);
    palette=cachedResultSet1.getString(++count); 
    measurementDeviceTF[3].setValue(palette);

    palette=cachedResultSet1.getString(++count); 
    beamOnOffDeviceTF.setValue(palette);

    // The clock event is stored as a combo index and turned back into an event number through the
    // item text; with this combo's 256 items the index and the event are the same number.
    tableIndex=cachedResultSet1.getInt(++count); 
    palette=(String)daqClockEventJComboBox.getItemAt(tableIndex);
    daqClockEventJComboBox.setSelectedItem(palette);
    daqClockEvent=daqClockEventJComboBox.eventFromItem(palette);
    setupDMQJobs.setupEvent();

    tableIndex=cachedResultSet1.getInt(++count); 
    // Flags are stored as 0 or 1; any nonzero value reads back as true.
    negativeIntensitySignalCB.setSelected(tableIndex != 0);
    negativeIntensitySignal=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    twoWayScanCB.setSelected(tableIndex != 0);
    twoWayScan=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    restoreInitialCompletionCB.setSelected(tableIndex != 0);
    restoreInitialCompletion=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    phaseSpaceScanCB.setSelected(tableIndex != 0);
    phaseSpaceScan=tableIndex != 0;

    tableValue=cachedResultSet1.getDouble(++count); 
    slitSeparationTF.setValue(new Double(tableValue));

    tableValue=cachedResultSet1.getDouble(++count); 
    intensityInitialTF.setValue(new Double(tableValue));

    tableIndex=cachedResultSet1.getInt(++count); 
    plot1DCB.setSelected(tableIndex != 0);
    plot1D=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    plotContourCB.setSelected(tableIndex != 0);
    plotContour=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    plotPhaseSpaceCB.setSelected(tableIndex != 0);
    plotPhaseSpace=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    plotCombinedCB.setSelected(tableIndex != 0);
    plotCombined=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    autoColorRangeCB.setSelected(tableIndex != 0);
    autoColorRange=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    extendedColorPaletteSelectionCB.setSelected(tableIndex != 0);
    extendedColorPaletteSelection=tableIndex != 0;

    tableIndex=cachedResultSet1.getInt(++count); 
    slidingSlitAxisCB.setSelectedIndex(tableIndex);
    slidingSlitAxis=tableIndex;

    tableIndex=cachedResultSet1.getInt(++count); 
    showPointsCB.setSelected(tableIndex != 0);
    showPoints=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    connectPointsCB.setSelected(tableIndex != 0);
    connectPoints=tableIndex != 0;
    tableIndex=cachedResultSet1.getInt(++count); 
    gridCB.setSelected(tableIndex != 0);
    grid=tableIndex != 0;

    tableIndex=cachedResultSet1.getInt(++count); 
    // Setting the width and size runs their listeners, which raise stored values below 1 to 1.
    lineWidthTF.setValue(new Integer(tableIndex));
    tableIndex=cachedResultSet1.getInt(++count); 
    pointSizeTF.setValue(new Integer(tableIndex));

    tableValue=cachedResultSet1.getDouble(++count); 
    ionMassTF.setValue(new Double(tableValue));
    tableValue=cachedResultSet1.getDouble(++count); 
    ionEnergyTF.setValue(new Double(tableValue));

    tableIndex=cachedResultSet1.getInt(++count); 
    noiseSubtractionTypeCB.setSelectedIndex(tableIndex);
    noiseSubtractionType=new String((String)noiseSubtractionTypeCB.getSelectedItem());

    tableValue=cachedResultSet1.getDouble(++count); 
    manualNoiseSubtractionThresholdTF.setValue(new Double(tableValue));

    // Lowered before returning, but the jobs are not rebuilt here; the constructor and the Read
    // Setup action do that.
    doNotSetupDAQ=false;


    return true;
    }



  // Read only clockEvent index
    
    public int readDBClockeventIndex(int Index) {

    // Reads only the clock event column of a record, or returns -1 when the index is zero or below
    // or the record cannot be read. Column 23 follows writeDB's order: record number, four sliding
    // slit values, four second slit values, four intensity values, two device names, two monitor
    // limits, four measurement names and the beam device come first, in columns 1 to 22.
    if(Index <= 0) return -1;

    CachedResultSet[] cachedResultSets=dbFile.readDB(Index);
    if(cachedResultSets == null) return -1;


    CachedResultSet cachedResultSet=cachedResultSets[1];

    int count=23;
    int tableIndex=cachedResultSet.getInt(count); 


    return tableIndex;
    }



    /**
     * These four methods pass the record number straight to dbFile.
     */
    public boolean isDBProtected(int Index) {return dbFile.isDBProtected(Index);}


    public String getDBTitle(int Index) {return dbFile.getDBTitle(Index);}


    public boolean deleteDB(int Index,boolean prompt) {return dbFile.deleteDB(Index,prompt);}


    public boolean changeDBProtection(int Index,boolean state){return dbFile.changeDBProtection(Index,state);}



    /**
     * Saves the current fields as a record. A null title makes it ask for one, and cancelling
     * returns false. It builds a header string (record number, date, title, protection 0) and a
     * value string whose comma-separated columns must stay in readDB's order. Device names are
     * quoted with PQLQuote, flags become 0 or 1 through dbFile.getInteger, and combos are stored
     * by index.
     */
    public boolean writeDB(int Index, String fileTitle, boolean protect) {

    if(Index <= 0) return false;

    if(fileTitle == null) {

      fileTitle=dbFile.askTitle(setupFileTitle);
      if(fileTitle == null) return false;
    }

    StringBuffer line=new StringBuffer();

    // Column 1 is the record number, so the parameter values start at column 2, as readDB expects.
    line.append(Index+" , ");  // file ID
    String separator=" , ";
    line.append(Integer.toString(slidingSlitDeviceCB.getSelectedIndex()) ); line.append(separator);
    line.append(Double.toString(slidingSlitStart) ); line.append(separator);
    line.append(Double.toString(slidingSlitStop) ); line.append(separator);
    line.append(Double.toString(slidingSlitSpeed) ); line.append(separator);

    line.append(Integer.toString(secondSlitDeviceCB.getSelectedIndex()) ); line.append(separator);
    line.append(Double.toString(secondSlitStart) ); line.append(separator);
    line.append(Double.toString(secondSlitStop) ); line.append(separator);
    line.append(Double.toString(secondSlitStepSize) ); line.append(separator);

    line.append(DbServer.PQLQuote(intensityDevice));  line.append(separator);

    line.append(Double.toString(intensityMin) ); line.append(separator);
    line.append(Double.toString(intensityMax) ); line.append(separator);
    line.append(Double.toString(intensitySaturation) ); line.append(separator);

    line.append(DbServer.PQLQuote(totalBeamCurrentDevice)); line.append(separator);
    line.append(DbServer.PQLQuote(monitorDevice)); line.append(separator);

    line.append(Double.toString(monitorMin) ); line.append(separator);
    line.append(Double.toString(monitorMax) ); line.append(separator);

    line.append(DbServer.PQLQuote(measurementDevice[0])); line.append(separator);
    line.append(DbServer.PQLQuote(measurementDevice[1])); line.append(separator);
    line.append(DbServer.PQLQuote(measurementDevice[2])); line.append(separator);
    line.append(DbServer.PQLQuote(measurementDevice[3])); line.append(separator);

    line.append(DbServer.PQLQuote(beamOnOffDevice)); line.append(separator);

    line.append(Integer.toString(daqClockEventJComboBox.getSelectedIndex())); line.append(separator);

    line.append(Integer.toString(dbFile.getInteger(negativeIntensitySignal)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(twoWayScan)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(restoreInitialCompletion)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(phaseSpaceScan)) );line.append(separator);
    line.append(Double.toString(slitSeparation) ); line.append(separator);
    line.append(Double.toString(intensityInitial) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(plot1D)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(plotContour)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(plotPhaseSpace)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(plotCombined)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(autoColorRange)) );  line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(extendedColorPaletteSelection)) ); line.append(separator);

    line.append(Integer.toString(slidingSlitAxis)); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(showPoints)) );  line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(connectPoints)) ); line.append(separator);
    line.append(Integer.toString(dbFile.getInteger(grid)) ); line.append(separator);

    line.append(Integer.toString(lineWidth)); line.append(separator);
    line.append(Integer.toString(pointSize)); line.append(separator);

    line.append(Double.toString(ionMass) ); line.append(separator);
    line.append(Double.toString(ionEnergy) ); line.append(separator);
    line.append(Integer.toString(noiseSubtractionTypeCB.getSelectedIndex()) ); line.append(separator);
    // The last value is followed by a space instead of the separator, so the column list has no
    // empty trailing entry.
    line.append(Double.toString(manualNoiseSubtractionThreshold)); line.append(" ");



    Date date=new Date();
    int fileProtected=0;

    StringBuffer setup=new StringBuffer();

    setup.append( Index+" , "); // file ID
    setup.append(DbServer.PQLQuote(dbFile.formatDate(date))); setup.append(" , ");
    setup.append(DbServer.PQLQuote(fileTitle)); setup.append(" , ");
    setup.append(Integer.toString(fileProtected));

    String[] stringArray=new String[DBTables.length];
    stringArray[0]=setup.toString();
    stringArray[1]=line.toString();
    // On failure returns false and leaves the stored title, date and protection unchanged.
    if(!dbFile.writeDB(Index, stringArray, protect)) return false;


    // Success
    setupFileDate=date;
    setupFileProtected=fileProtected != 0;
    setupFileTitle=fileTitle;
    return true;
    }



    /**
     * Lets the user pick a record number through dbFile; the callers treat zero or below as no
     * selection.
     */
    public int  selectFile(int Index, boolean prompt) {return dbFile.selectFile(Index,prompt);}




  //*****************************************************************
    class MeasurementDeviceTFPropListener implements  PropertyChangeListener {

      int iiDevice;

      /**
       * Each instance remembers which measurement slot its field belongs to.
       */
      MeasurementDeviceTFPropListener (int iDevice) {iiDevice=iDevice;}

      @Override
      public void propertyChange(PropertyChangeEvent event) {

      String value;

      // A blank entry clears the slot. A name shorter than 4 characters is reported and replaced
      // by the slot's previous name. A longer name is upper-cased with ':' as its second character
      // and kept only if the device database knows it; otherwise the previous name comes back. For
      // example "x_abc" becomes "X:ABC" when that device exists. Unlike the intensity field, a
      // rejected name restores the old one instead of clearing it.
      value=(String)measurementDeviceTF[iiDevice].getValue();
      String newValue=value.trim().toUpperCase();
      if(newValue.length() <= 0) {value=new String("");
        measurementDevice[iiDevice]= new String(value);
      } else if(newValue.length() < 4) {
        messageWindow.severe("Illegal Name", Color.RED);
        value=new String(measurementDevice[iiDevice]);
      } else {
        StringBuffer nameBuffer=new StringBuffer(newValue);
        nameBuffer.setCharAt(1,':');
        value=nameBuffer.toString();
        if(nameToDi(value) == 0) {
          value=new String(measurementDevice[iiDevice]);
        } else {
          measurementDevice[iiDevice]=new String(value);
        }
      }
      if(!newValue.equals(value)) newValue=value;
      // The field shows the accepted or restored name, and the panel is hidden when the slot ends
      // up empty.
      measurementDeviceTF[iiDevice].setValue(newValue);    
      measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice]+": ");
      if(measurementDevice[iiDevice].length() <= 0) {
        measurementScanDataPanel[iiDevice].setVisible(false);
      } else {
        measurementScanDataPanel[iiDevice].setVisible(true);
      }
      // Stops any running scan and rebuilds the event job, which decides from the names which
      // measurement devices are requested and flagged.
      if(doScan != null && doScan.getScanning()) { stopButton.doClick();
      }
      setupDMQJobs.setupEvent();
      }
    }


    // listen for button events
    class ScanButtonListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == startButton) {
                // Equal slit devices abort the start unless oneDeviceScan allows a single-device
                // scan.
                if (slidingSlitDevice.equals(secondSlitDevice)) {
                    if (!oneDeviceScan) {
                        messageWindow.severe("Scan Aborted--The Two Scan Devices are the Same", Color.RED);
                        return;
                    }
                }

                // make sure old scan processed is stopped
                if (doScan != null && doScan.getScanning())
                    doScan.stop(true);

                // The index stays 0 when the second slit name has 3 characters or fewer, which
                // includes the empty choice, and when the name is unknown. The plot choice is then
                // forced to the 1D plot alone.
                int di = 0;
                if (secondSlitDevice.length() > 3) {
                    di = nameToDi(secondSlitDevice);
                }

                if (di == 0) {
                    plot1D = true;
                    plot1DCB.setSelected(plot1D);
                    plotContour = false;
                    plotContourCB.setSelected(plotContour);
                    plotPhaseSpace = false;
                    plotPhaseSpaceCB.setSelected(plotPhaseSpace);
                    plotCombined = false;
                    plotCombinedCB.setSelected(plotCombined);
                }

                // discard the previous plot frames
                scanPlotFrame1D = null;
                scanContourFrame = null;
                scanPhaseSpacePlotFrame = null;
                scanCombinedFrame = null;

                // Snapshot of the plot and signal options; scanDataUpdater and the Stop and Resume
                // branches use these copies, not the live checkboxes.
                plot1DScan = plot1D;
                plotContourScan = plotContour;
                plotCombinedScan = plotCombined;
                negativeIntensitySignalScan = negativeIntensitySignal;
                phaseSpaceScanScan = phaseSpaceScan;
                plotPhaseSpaceScan = plotPhaseSpace;
                // A slit separation of zero or below turns the phase space part of this scan off,
                // even when it was selected.
                if (slitSeparation <= 0) {
                    phaseSpaceScanScan = false;
                }

                intensitySaturationMessage.setVisible(false);

                // DoScan gets every parameter plus the shared tables and communication objects, so
                // it can read live values and hand its data list to scanDataUpdater through
                // dataScanCommunication.
                doScan = new DoScan(slidingSlitDevice, slidingSlitDeviceSet,
                        slidingSlitPositionDevice, slidingSlitCountDownDevice,
                        slidingSlitStart, slidingSlitStop,
                        slidingSlitTolerance, slidingSlitSpeed,
                        twoWayScan,
                        secondSlitDevice, secondSlitDeviceSet,
                        secondSlitPositionDevice, secondSlitCountDownDevice,
                        secondSlitStart, secondSlitStop,
                        secondSlitStepSize, secondSlitTolerance,
                        intensityDevice, intensityMin, intensityMax, intensitySaturation,
                        intensityInitial, negativeIntensitySignalScan,
                        scanDeviceSettingJob, beamOnOff,
                        slitDevicesReadingPDB, slitDevicesSettingPDB,
                        restoreInitialCompletion,
                        guiScanCommunication,
                        dataScanCommunication,
                        dataReadings, dataBasicStatus,
                        monitorDevice, monitorMin, monitorMax, monitorFlag,
                        totalBeamCurrentDevice,
                        measurementDevice, dataDevices, daqClockEvent,
                        phaseSpaceScanScan, slitSeparation,
                        testScan,
                        testScanDataCommunication);

                // If DoScan reports failed initialisation, the start ends here and the buttons
                // stay as they were.
                if (!doScan.getInitializedOK()) {
                    return;
                }

                // number of scan points of the second slit
                int secondSlitPoints = (int) Math.abs(
                        (secondSlitStop - secondSlitStart) / secondSlitStepSize) + 1;

                if (plot1DScan) {
                    scanPlotFrame1D = new ScanPlotFrame1D(slidingSlitDevice,
                            slidingSlitStart, slidingSlitStop,
                            intensityDevice, intensityMin, intensityMax,
                            negativeIntensitySignalScan, 200,
                            showPoints, connectPoints,
                            pointSize, lineWidth, grid,
                            secondSlitPoints, secondSlitDevice,
                            secondSlitStart,
                            doScan);
                } else {
                    scanPlotFrame1D = null;
                }

                if (plotContourScan) {
                    scanContourFrame = new ScanContourPlotFrame(slidingSlitSpeed, slidingSlitAxis,
                            slidingSlitDevice,
                            slidingSlitStart, slidingSlitStop,
                            secondSlitDevice, secondSlitStart, secondSlitStop,
                            secondSlitStepSize,
                            intensityDevice, intensityMin, intensityMax,
                            intensityInitial, negativeIntensitySignalScan,
                            autoColorRange, extendedColorPaletteSelection, doScan);
                } else {
                    scanContourFrame = null;
                }

                // The phase space frame needs both the plot option and a valid phase space scan.
                if (plotPhaseSpaceScan && phaseSpaceScanScan) {
                    scanPhaseSpacePlotFrame = new ScanPhaseSpacePlotFrame(slitSeparation,
                            slidingSlitSpeed,
                            slidingSlitDevice,
                            slidingSlitStart, slidingSlitStop,
                            secondSlitDevice, secondSlitStart, secondSlitStop,
                            secondSlitStepSize,
                            intensityDevice, intensityMin, intensityMax,
                            intensityInitial, negativeIntensitySignalScan,
                            autoColorRange, extendedColorPaletteSelection, doScan);
                } else {
                    scanPhaseSpacePlotFrame = null;
                }

                if (plotCombinedScan) {
                    scanCombinedFrame = new ScanCombinedPlotFrame(phaseSpaceScanScan, slitSeparation,
                            slidingSlitSpeed, slidingSlitAxis,
                            slidingSlitDevice,
                            slidingSlitStart, slidingSlitStop,
                            secondSlitDevice, secondSlitStart, secondSlitStop,
                            secondSlitStepSize,
                            intensityDevice, intensityMin, intensityMax,
                            intensityInitial, negativeIntensitySignalScan,
                            autoColorRange, extendedColorPaletteSelection,
                            200,
                            showPoints, connectPoints,
                            pointSize, lineWidth, grid,
                            secondSlitPoints, secondSlitStart,
                            doScan);
                } else {
                    scanCombinedFrame = null;
                }

                // here we go!
                doScan.start();
                startButton.setEnabled(false);
                resumeButton.setEnabled(false);
                stopButton.setEnabled(true);
            } else if (e.getSource() == stopButton) {
                // Without a scan, Stop only resets the buttons to the idle state.
                if (doScan == null) {
                    startButton.setEnabled(true);
                    resumeButton.setEnabled(false);
                    stopButton.setEnabled(false);
                    return;
                }

                // The argument is true only when a scan is actually running when Stop is pressed.
                if (doScan.getScanning())
                    doScan.stop(true);
                else
                    doScan.stop(false);

                // Each frame of this scan is marked complete, using the option snapshot taken at
                // Start.
                if (plot1DScan) {
                    if (scanPlotFrame1D != null)
                        scanPlotFrame1D.plotComplete();
                }
                if (plotContourScan) {
                    if (scanContourFrame != null)
                        scanContourFrame.plotComplete();
                }
                if (plotPhaseSpaceScan && phaseSpaceScanScan) {
                    if (scanPhaseSpacePlotFrame != null)
                        scanPhaseSpacePlotFrame.plotComplete();
                }
                if (plotCombinedScan) {
                    if (scanCombinedFrame != null)
                        scanCombinedFrame.plotComplete();
                }

                startButton.setEnabled(true);
                // Resume is offered only for a scan that had really started.
                if (doScan.getStarted())
                    resumeButton.setEnabled(true);
                else
                    resumeButton.setEnabled(false);
                stopButton.setEnabled(false);
            } else if (e.getSource() == resumeButton) {
                // no scan has been run yet
                if (doScan == null)
                    return;

                // show plot as incomplete
                if (plot1DScan) {
                    if (scanPlotFrame1D != null)
                        scanPlotFrame1D.plotInComplete();
                }
                if (plotContourScan) {
                    if (scanContourFrame != null)
                        scanContourFrame.plotIncomplete();
                }
                if (plotPhaseSpaceScan && phaseSpaceScanScan) {
                    if (scanPhaseSpacePlotFrame != null)
                        scanPhaseSpacePlotFrame.plotIncomplete();
                }
                if (plotCombinedScan) {
                    if (scanCombinedFrame != null)
                        scanCombinedFrame.plotIncomplete();
                }

                // resume the scan process
                doScan.resume();

                // here we go!
                startButton.setEnabled(false);
                resumeButton.setEnabled(false);
                stopButton.setEnabled(true);
            }
        }
    }






    
	// Refreshes the clock, the latest readings and the basic status labels.
	class DisplayUpdater extends TimerTask {
		/**
		 * Every 200 ms: presses Stop if scanDataUpdater asked for it, updates the clock, and
		 * refreshes each reading and status label from the shared tables. Each lookup holds the
		 * table's lock only for the get. A missing value shows "NA" in orange, a reading with a
		 * nonzero error shows "Error" in red, and a good value is formatted in dark green.
		 */
		public void run() {
			// The stop request is handled here because scanDataUpdater only raises the flag; the
			// flag is cleared after the click so Stop is pressed once.
			if (guiScanCommunication.stopButtonDoClick) {
				stopButton.doClick();
				guiScanCommunication.stopButtonDoClick = false;
			}

			DAQDataPoint rP;
			DAQIntegerDataPoint iRP;
			int i;
			
			timeLabel.setText(simpleDateFormat.format(new Date()));
		
			synchronized (dataReadings) {
				rP = dataReadings.get(slidingSlitDevice);
			}
			if (rP == null) {
				slidingSlitScanDataData.setText("NA");
				slidingSlitScanDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				slidingSlitScanDataData.setText("Error");
				slidingSlitScanDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				// Values of one character get two leading spaces, for example "5" becomes "  5",
				// so short values do not collapse in the fixed-size label.
				if (s.length() <= 1)
					s = "  " + s;
				slidingSlitScanDataData.setText(s);
				slidingSlitScanDataData.setForeground(darkGreen);
			}
			
			synchronized (dataReadings) {
				rP = dataReadings.get(slidingSlitCountDownDevice);
			}
			if (rP == null) {
				slidingSlitCountDownDataData.setText("NA");
				slidingSlitCountDownDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				slidingSlitCountDownDataData.setText("Error");
				slidingSlitCountDownDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)
					s = "  " + s;
				slidingSlitCountDownDataData.setText(s);
				slidingSlitCountDownDataData.setForeground(darkGreen);
			}
			
			
			synchronized (dataReadings) {
				rP = dataReadings.get(secondSlitDevice);
			}
			if (rP == null) {
				secondSlitScanDataData.setText("NA");
				secondSlitScanDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				secondSlitScanDataData.setText("Error");
				secondSlitScanDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)
					s = "  " + s;
				secondSlitScanDataData.setText(s);
				secondSlitScanDataData.setForeground(darkGreen);
			}		
			
			synchronized (dataReadings) {
				rP = dataReadings.get(secondSlitCountDownDevice);
			}
			if (rP == null) {
				secondSlitCountDownDataData.setText("NA");
				secondSlitCountDownDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				secondSlitCountDownDataData.setText("Error");
				secondSlitCountDownDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)
					s = "  " + s;
				secondSlitCountDownDataData.setText(s);
				secondSlitCountDownDataData.setForeground(darkGreen);
			}
			
			synchronized (dataBasicStatus) {
				iRP = dataBasicStatus.get(slidingSlitDevice);
			}			
			if (iRP == null) {
				slidingSlitBasicStatusBit.setText("NA");
				slidingSlitBasicStatusBit.setForeground(Color.orange);
				slidingSlitBasicStatusHex.setText("NA");
				slidingSlitBasicStatusHex.setForeground(Color.orange);
			} else if (iRP.error !=0 ) {
				slidingSlitBasicStatusBit.setText("Error");
				slidingSlitBasicStatusBit.setForeground(Color.red);
				slidingSlitBasicStatusHex.setText("Error");
				slidingSlitBasicStatusHex.setForeground(Color.red);
			} else {
				// Shows the raw status as hex and builds a text from the low four bits: bit 0 adds
				// its label when clear, bits 1 to 3 add theirs when set. For example status 6
				// shows "  6" and "IB LCK PL ".
				String s = Integer.toHexString(iRP.status);
				if (s.length() <= 1)	s = "  " + s;
				slidingSlitBasicStatusHex.setText(s);
				slidingSlitBasicStatusHex.setForeground(darkGreen);
				StringBuffer b = new StringBuffer();
				if ((iRP.status & (1 << 0)) == 0) b.append("IB ");
				if ((iRP.status & (1 << 1)) != 0) b.append("LCK ");
				if ((iRP.status & (1 << 2)) != 0) b.append("PL ");
				if ((iRP.status & (1 << 3)) != 0) b.append("NL ");
				s = b.toString();
				slidingSlitBasicStatusBit.setText(s);
				slidingSlitBasicStatusBit.setForeground(darkGreen);
			}
	
			synchronized (dataBasicStatus) {
				iRP = dataBasicStatus.get(secondSlitDevice);
			}
			if (iRP == null) {
				secondSlitBasicStatusBit.setText("NA");
				secondSlitBasicStatusBit.setForeground(Color.orange);
				secondSlitBasicStatusHex.setText("NA");
				secondSlitBasicStatusHex.setForeground(Color.orange);
			} else if (iRP.error !=0) {
				secondSlitBasicStatusBit.setText("Error");
				secondSlitBasicStatusBit.setForeground(Color.red);
				secondSlitBasicStatusHex.setText("Error");
				secondSlitBasicStatusHex.setForeground(Color.red);
			} else {
				String s = Integer.toHexString(iRP.status);
				if (s.length() <= 1)	s = "  " + s;
				secondSlitBasicStatusHex.setText(s);
				secondSlitBasicStatusHex.setForeground(darkGreen);
				StringBuffer b = new StringBuffer();
				if ((iRP.status & (1 << 0)) == 0) b.append("IB ");
				if ((iRP.status & (1 << 1)) != 0) b.append("LCK ");
				if ((iRP.status & (1 << 2)) != 0) b.append("Pl ");
				if ((iRP.status & (1 << 3)) != 0) b.append("NL ");
				s = b.toString();
				secondSlitBasicStatusBit.setText(s);
				secondSlitBasicStatusBit.setForeground(darkGreen);
			}

			
			// Only slots flagged by setupEvent are refreshed; empty slots keep whatever their
			// hidden label last showed.
			for (i=0; i<maxMeasurementDevices; ++i) 
				if (measurementDeviceFlag[i]) {
					synchronized (dataReadings) {
						rP = dataReadings.get(measurementDevice[i]);
					}
					if (rP == null) {
						measurementScanDataData[i].setText("NA");
						measurementScanDataData[i].setForeground(Color.orange);
					} else if (rP.error != 0) {
						measurementScanDataData[i].setText("Error");
						measurementScanDataData[i].setForeground(Color.red);
					} else {
						String s = nf.format(rP.reading);
						if (s.length() <= 1)	s = "  " + s;
						measurementScanDataData[i].setText(s);
						measurementScanDataData[i].setForeground(darkGreen);
					}
				}
			
			
			synchronized (dataReadings) {
				rP = dataReadings.get(slidingSlitCountDownDevice);
			}
			if (rP == null) {
				slidingSlitCountDownDataData.setText("NA");
				slidingSlitCountDownDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				slidingSlitCountDownDataData.setText("Error");
				slidingSlitCountDownDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)	s = "  " + s;
				slidingSlitCountDownDataData.setText(s);
				slidingSlitCountDownDataData.setForeground(darkGreen);
			}
			
			synchronized (dataReadings) {
				rP = dataReadings.get(secondSlitCountDownDevice);
			}
			if (rP == null) {
				secondSlitCountDownDataData.setText("NA");
				secondSlitCountDownDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				secondSlitCountDownDataData.setText("Error");
				secondSlitCountDownDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)	s = "  " + s;
				secondSlitCountDownDataData.setText(s);
				secondSlitCountDownDataData.setForeground(darkGreen);
			}
			
			synchronized (dataReadings) {
				rP = dataReadings.get(intensityDevice);
			}
			if (rP == null) {
				intensityScanDataData.setText("NA");
				intensityScanDataData.setForeground(Color.orange);
			} else if (rP.error != 0) {
				intensityScanDataData.setText("Error");
				intensityScanDataData.setForeground(Color.red);
			} else {
				String s = nf.format(rP.reading);
				if (s.length() <= 1)	s = "  " + s;
				intensityScanDataData.setText(s);
				Color c = darkGreen;
				// The intensity turns red once it passes the saturation level, upward for a
				// positive signal and downward when the negative signal option is set.
				if (negativeIntensitySignal) {
					if (rP.reading < intensitySaturation) c = Color.red;
				} else
					if (rP.reading > intensitySaturation) c = Color.red;
				intensityScanDataData.setForeground(c);
			}

			if (totalBeamCurrentDeviceFlag) {
				synchronized (dataReadings) {
					rP = dataReadings.get(totalBeamCurrentDevice);
				}
				if (rP == null) {
					totalBeamCurrentScanDataData.setText("NA");
					totalBeamCurrentScanDataData.setForeground(Color.orange);
				} else if (rP.error != 0) {
					totalBeamCurrentScanDataData.setText("Error");
					totalBeamCurrentScanDataData.setForeground(Color.red);
				} else {
					String s = nf.format(rP.reading);
					if (s.length() <= 1)	s = "  " + s;
					totalBeamCurrentScanDataData.setText(s);
					totalBeamCurrentScanDataData.setForeground(darkGreen);
				}
			}
				
			if (monitorFlag) {
				synchronized (dataReadings) {
					rP = dataReadings.get(monitorDevice);
				}
				if (rP == null) {
					monitorScanDataData.setText("NA");
					monitorScanDataData.setForeground(Color.orange);
				} else if (rP.error != 0) {
					monitorScanDataData.setText("Error");
					monitorScanDataData.setForeground(Color.red);
				} else {
					String s = nf.format(rP.reading);
					if (s.length() <= 1)	s = "  " + s;
					monitorScanDataData.setText(s);
					monitorScanDataData.setForeground(darkGreen);
				}
			}
			
			// The beam device is read by the periodic job, whose values are stored under the set
			// form of the name.
			if (beamOnOffDeviceFlag) {
				synchronized (dataReadings) {
					rP = dataReadings.get(beamOnOffDeviceSet);
				}
				if (rP == null) {
					beamOnOffDeviceSetDataData.setText("NA");
					beamOnOffDeviceSetDataData.setForeground(Color.orange);
				} else if (rP.error != 0) {
					beamOnOffDeviceSetDataData.setText("Error");
					beamOnOffDeviceSetDataData.setForeground(Color.red);
				} else {
					String s = nf.format(rP.reading);
					if (s.length() <= 1)	s = "  " + s;
					beamOnOffDeviceSetDataData.setText(s);
					beamOnOffDeviceSetDataData.setForeground(darkGreen);
				}
			}
			

		}
	}





    /**
     * Every 20 ms: checks the monitor during a scan, then drains collectionList. Each snapshot
     * goes into the correlation history and, while the running scan is collecting, into its data
     * list and the plot frames. A return from inside the loop ends this run; snapshots still
     * queued are handled by the next run 20 ms later.
     */
    class scanDataUpdater extends TimerTask {
	public void run() {

	    // Monitor is done even in test scan

	    if (doScan != null && monitorFlag) {
		if (doScan.getScanning()) {
		    DAQDataPoint monitorReading = null;
		    synchronized(dataReadings) {
			monitorReading = dataReadings.get(monitorDevice);
		    }
		    if (monitorReading == null) {
			messageWindow.severe("Scan" + " aborting because of failure to read monitor device", Color.red);
			if (beamOnOff != null) beamOnOff.off();
			guiScanCommunication.stopButtonDoClick = true;
		    } else {
			if (monitorReading.error != 0) {
			    messageWindow.severe("Scan" + " aborting because of failure to read monitor device", Color.red);
			    if (beamOnOff != null) beamOnOff.off();
			    guiScanCommunication.stopButtonDoClick = true;
			} else if (monitorReading.reading < monitorMin ||
				   monitorReading.reading > monitorMax) {
			    messageWindow.severe("Scan" + " aborting because of monitor reading out of bounds",
						 Color.red);
			    if (beamOnOff != null) beamOnOff.off();
			    guiScanCommunication.stopButtonDoClick = true;
			}
		    }
		}
	    }


	    while (true) {
		Hashtable<String, DAQDataPoint> fromList = null;
	    
		// Poll removes the oldest snapshot; an empty queue ends this run.
		synchronized(collectionList) {
		    fromList = collectionList.poll();
		}
		if (fromList == null) {
		    return;
		}
	    
		// update the correlationList with list of DAQDeviceDataPoint's
		synchronized(correlationList) {
		    // With the limit of 40, the 41st snapshot removes the oldest one first, so the history
		    // never holds more than 40.
		    if (correlationList.size() >= maxCorrelationListData) {
			correlationList.remove(0);
		    }
		    correlationList.add(fromList);
		}

		ArrayList<Hashtable<String, DAQDataPoint>> dataList = null;
		String countDownDevice = null;
		boolean observedNonZero = false;         // received data along scan
		boolean observedFinishZero = false;      // after scan deposit zeros, detect and stop
		double secondSlitSet = DataScanCommunication.secondSlitSetBad;

		// Reads the scan's collection state in one lock, so the data list, countdown device and
		// flags belong together.
		synchronized (dataScanCommunication) {
		    dataList = dataScanCommunication.dataList;
		    countDownDevice = dataScanCommunication.countDownDevice;
		    observedNonZero  = dataScanCommunication.observedNonZero;
		    observedFinishZero = dataScanCommunication.observedFinishZero;
		    secondSlitSet = dataScanCommunication.secondSlitSet;
		}


		// When no scan is collecting, snapshots only reach the correlation history, and a scan
		// that has already finished collects nothing more.
		if (dataList == null ||  countDownDevice == null) continue;
		if (observedFinishZero) continue;

		DAQDataPoint countDownReading = null;
		if (testScan) {
		    long tStart;
		    long tStop;
		    double slidingSlitPositionStart;
		    double slidingSlitPositionStop;
		    double secondSlitPosition;
		    double avgSlidingSlitPosition;
		    double sigma2SlidingSlit;
		    double avgSecondSlitPosition;
		    double sigma2SecondSlit;
		    double intensityDistributionOffset;
		    double intensityDistributionMax;
		    int numSteps;

		    // Simulation parameters are copied under their lock; DoScan is their only writer in
		    // the code shown.
		    synchronized (testScanDataCommunication) {
			tStart =  testScanDataCommunication.tStart;
			tStop =  testScanDataCommunication.tStop;
			slidingSlitPositionStart = testScanDataCommunication.slidingSlitPositionStart;
			slidingSlitPositionStop = testScanDataCommunication.slidingSlitPositionStop;
			secondSlitPosition = testScanDataCommunication.secondSlitPosition;
			avgSlidingSlitPosition = testScanDataCommunication.avgSlidingSlitPosition;
			sigma2SlidingSlit = testScanDataCommunication.sigma2SlidingSlit;
			avgSecondSlitPosition = testScanDataCommunication.avgSecondSlitPosition;
			sigma2SecondSlit = testScanDataCommunication.sigma2SecondSlit;
			intensityDistributionOffset = testScanDataCommunication.intensityDistributionOffset;
			intensityDistributionMax = testScanDataCommunication.intensityDistributionMax;
			numSteps = testScanDataCommunication.numSteps;
		    }

		    // The test device's sample timestamp is the simulation clock; the wall clock is used
		    // when that device is missing from the snapshot.
		    long timeStamp = new Date().getTime();
		    DAQDataPoint testScanDataPoint = fromList.get(testScanDevice);
		    if (testScanDataPoint != null) {
			timeStamp = testScanDataPoint.timeStamp;
		    }

		    // wait before the start of the scan
		    if (timeStamp < tStart) continue;

		    // no time stamps after constructed end of scan
		    timeStamp = (timeStamp <= tStop  ? timeStamp : tStop);

		    // constucted the simulated sliding slit position
		    double fractionOfScan = (double) (timeStamp - tStart) / (double) (tStop - tStart);
		    double p1 = slidingSlitPositionStart;
		    double p2 = slidingSlitPositionStop;

		    // simulated position of first slit
		    double simulatedSlidingSlitPosition = p1 + (p2 - p1) * fractionOfScan;

		    // put sliding slit position back into the fake device reading
		    DAQDataPoint daqDataPoint = fromList.get(slidingSlitDevice);
		    // The simulated values overwrite the readings inside this snapshot, so everything
		    // downstream sees them as if they had been measured.
		    if (daqDataPoint == null) return;
		    daqDataPoint.reading = simulatedSlidingSlitPosition;

		    // sliding slit position device
		    if (slidingSlitDevice.equalsIgnoreCase(slidingSlitPositionDevice) == false) {
			daqDataPoint = fromList.get(slidingSlitPositionDevice);
			daqDataPoint.reading = simulatedSlidingSlitPosition;
		    }

		    // second slit position device
		    if (secondSlitDevice.length() > 2) {
			// put in the set position
			daqDataPoint = fromList.get(secondSlitDevice);
			daqDataPoint.reading = secondSlitPosition;

			// second slit position reading
			if (secondSlitDevice.equalsIgnoreCase(secondSlitPositionDevice) == false) {
			    daqDataPoint = fromList.get(secondSlitPositionDevice);
			    daqDataPoint.reading = secondSlitPosition;
			}
		    }


		    // calculate the intensity
		    // two dimensional normal distribution
		    double firstSlitArgument = simulatedSlidingSlitPosition - avgSlidingSlitPosition;
		    firstSlitArgument = (firstSlitArgument * firstSlitArgument) / (-2.0 * sigma2SlidingSlit);

		    double secondSlitArgument = 0.0;
		    if (secondSlitDevice.length() > 2) {
			secondSlitArgument = secondSlitPosition - avgSecondSlitPosition;
			secondSlitArgument = (secondSlitArgument * secondSlitArgument) / (-2.0 * sigma2SecondSlit);
		    }

		    double intensity = intensityDistributionMax * Math.exp(firstSlitArgument + secondSlitArgument) +
			intensityDistributionOffset;

		    // put intensity back into fake device
		    daqDataPoint = fromList.get(intensityDevice);
		    if (daqDataPoint == null) return;
		    daqDataPoint.reading = intensity;


		    // simulate the count down device
		    double countDownReadingToCheck = ((double) numSteps) - fractionOfScan * ((double) numSteps);
		    if (Math.abs(countDownReadingToCheck) < 1.0) {
			countDownReadingToCheck = 0;
		    }
		    // The flags are updated here as well as below, so a simulated end is detected in the
		    // same pass.
		    if (countDownReadingToCheck != 0)  {
			synchronized (dataScanCommunication) {
			    dataScanCommunication.observedNonZero = true;
			    observedNonZero = true;
			}
		    }
		    if (countDownReadingToCheck == 0.0 && observedNonZero) {
			synchronized (dataScanCommunication) {
			    dataScanCommunication.observedFinishZero = true;
			    observedFinishZero = true;
			}
		    }
		    countDownReading = fromList.get(slidingSlitCountDownDevice);
		    if (countDownReading == null) return;
		    countDownReading.reading = countDownReadingToCheck;

		} else {
		    // Outside test mode the countdown is the latest value in the shared table, not the one
		    // in this snapshot.
		    synchronized (dataReadings) {
			countDownReading = dataReadings.get(dataScanCommunication.countDownDevice);
		    }
		}
	    

		// A missing countdown reading counts as 0.
		if (countDownReading == null) {
		    countDownReading = new DAQDataPoint(0, 0.0, 0L, 0L);
		}
		double countDownReadingToCheck = countDownReading.reading;

		// Before the countdown has ever been nonzero, only the most recent snapshot is kept at
		// index 0, so the data holds one pre-motion sample instead of all the waiting time.
		if (countDownReadingToCheck == 0.0 && observedNonZero == false && observedFinishZero == false) {
		    if (dataList.size() > 0) {
			// save just most current reading
			dataList.set(0, fromList);
		    } else {
			dataList.add(fromList);
		    }
		} else {
		    dataList.add(fromList);
		}

		// A nonzero countdown marks the start of motion; a zero after that marks the end, and
		// later snapshots are then ignored by the check at the top of the loop. The final zero
		// sample is still appended and plotted.
		if (countDownReadingToCheck != 0.0)  {
		    synchronized (dataScanCommunication) {
			dataScanCommunication.observedNonZero = true;
			observedNonZero = true;
		    }
		}
		if (countDownReadingToCheck == 0.0 && observedNonZero) {
		    synchronized (dataScanCommunication) {
			dataScanCommunication.observedFinishZero = true;
			observedFinishZero = true;
		    }
		}


		// Nothing is plotted before motion has begun.
		if (observedNonZero == false) continue;


		// get the intensity info, then feed the arrays

		// sliding slit reading
		DAQDataPoint slidingSlitReading = fromList.get(slidingSlitPositionDevice);
		if (slidingSlitReading == null) return;
		if (slidingSlitReading.error != 0) return;
		double slidingSlitReadingToCheck = slidingSlitReading.reading;
	    
		DAQDataPoint intensityReading = fromList.get(intensityDevice);
		if (intensityReading == null) return;
		if (intensityReading.error != 0) return;
		double intensityReadingToCheck = intensityReading.reading;


		// Saturation uses the running scan's own direction and level, not the live form values,
		// and each saturated sample raises the scan's count shown in the red message.
		if (doScan != null) {
		    boolean intensityIsSaturated = false;
		    if (doScan.getNegativeIntensitySignal()) {
			if (intensityReadingToCheck < doScan.getIntensitySaturation()) {
			    intensityIsSaturated = true;
			}
		    } else {
			if (intensityReadingToCheck > doScan.getIntensitySaturation()) {
			    intensityIsSaturated = true;
			}
		    }
		    if (intensityIsSaturated) {
			doScan.incIntensitySaturationCount();
			intensitySaturationMessage.setText("Intensity Saturated " + 
							   doScan.getIntensitySaturationCount() + " Points");
			intensitySaturationMessage.setVisible(true);
		    }
		}


		// feed the 1D plot
		if (plot1DScan && scanPlotFrame1D != null) {
		    scanPlotFrame1D.addDataPoint(slidingSlitReadingToCheck, intensityReadingToCheck, secondSlitSet);
		}


		// feed the contour plots
		if (plotContourScan && scanContourFrame != null) {
		    scanContourFrame.setDataPoint(slidingSlitReadingToCheck, secondSlitSet, intensityReadingToCheck);
		}


		// feed the contour plots for phase space and combined of the contour, 1D plots
		if (plotPhaseSpaceScan && phaseSpaceScanScan && scanPhaseSpacePlotFrame != null) {
		    scanPhaseSpacePlotFrame.setDataPoint(slidingSlitReadingToCheck, secondSlitSet, intensityReadingToCheck);
		}
		if (plotCombinedScan && scanCombinedFrame != null) {
		    scanCombinedFrame.setDataPoint(slidingSlitReadingToCheck, secondSlitSet, intensityReadingToCheck);
		}
	    }		
	}		
    }



    /**
     * Combo of clock events listed as two-digit hex items, optionally followed by event name and
     * description, with an optional Periodic entry after the 256 events. A Hashtable maps each
     * item text back to its index.
     */
    public class ClockEventJComboBox extends JComboBox {

	private static final long serialVersionUID = 1L;

	/**
	 * Index of the Periodic item, right after the 256 event items; it exists only when
	 * displayPeriodic is set.
	 */
	public int PERIODIC_ITEM_NUMBER = 256;

	private Hashtable<String, Integer> items;

	private boolean displayPeriodic;
	private boolean includeEventName;
	private boolean includeEventDescription;

	public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription) {
	    super();

	    this.displayPeriodic = displayPeriodic;
	    this.includeEventName = includeEventName;
	    this.includeEventDescription = includeEventDescription;

	    // 256 items for events 0 to 255, plus one when the Periodic entry is shown.
	    int numberItems = (1 << 8);
	    if (this.displayPeriodic) numberItems++;
	    items = new Hashtable<String, Integer>(numberItems);

	    for (int index = 0; index < numberItems; index++) {

	    	String aString = itemString(index);
	    	addItem(aString);
	    	items.put(aString, new Integer(index));
	    }
	    // Starts on Periodic when it is shown and on event 0 otherwise.
	    if (displayPeriodic) {
		// show the text for periodic
	    	setSelectedIndex(PERIODIC_ITEM_NUMBER);
	    } else {
	    	setSelectedIndex(0);
	    }
	}

	/**
	 * Formats an index as two lowercase hex digits, for example 10 gives "0a" and 200 gives "c8",
	 * adding name and description when enabled. Indexes outside 0 to 255 give "Periodic".
	 */
	public String itemString(int index) {
	    if (index < 0 || index > 0xFF) {
		return(new String("Periodic"));
	    }
	    String theString = Integer.toHexString(index);
	    if (index < 0x10) theString = "0" + theString;

	    if (includeEventName) {
		theString = theString + "   " + ClockEvent.clockEventNumberToName(index);
	    }
	    if (includeEventDescription) {
		theString = theString + "   " + ClockEvent.clockEventNumberToDescription(index);
	    }
	    return theString;
	}

	/**
	 * Looks up the exact item text, including any name and description parts, and returns -1 when
	 * the text is not an item.
	 */
	public int eventFromItem(String item) {
	    Integer intObject = items.get(item);
	    if (intObject == null) return(-1);
	    return( (int) intObject);
	}

	/**
	 * Returns an empty string for unknown items and for Periodic, otherwise the name of the event.
	 */
	public String eventStringFromItem(String item) {
	    int eventIndex = eventFromItem(item);
	    if (eventIndex < 0 || eventIndex > 0xFF) return("");
	    return(ClockEvent.clockEventNumberToName(eventIndex));	    
	}

	/**
	 * Same rules as eventStringFromItem, returning the description instead.
	 */
	public String eventDescriptionFromItem(String item) {
	    int eventIndex = eventFromItem(item);
	    if (eventIndex < 0 || eventIndex > 0xFF) return("");
	    return(ClockEvent.clockEventNumberToDescription(eventIndex));	    
	}

    }

    

    


    /**
     * Sets up the DAQ jobs and callbacks for the devices being used and places them in the dataDevices array.
     */
    class SetupDMQJobs {

            /**
             * Replaces the setting job with one for the sliding slit set name, the second slit set
             * name unless oneDeviceScan is set, and the beam set name when it is valid. BeamOnOff
             * is rebuilt around the new job or set to null. Does nothing while doNotSetupDAQ is
             * raised.
             */
            void setupSetting() {
                if (doNotSetupDAQ) {
                    return;
                }
                if (scanDeviceSettingJob != null) {
                    scanDeviceSettingJob.dispose();
                }
                Set<String> set = new HashSet<>();
                set.add(slidingSlitDeviceSet + ".RAW");
                if (!oneDeviceScan) {
                    set.add(secondSlitDeviceSet + ".RAW");
                }
                if(beamOnOffDeviceFlag)
                    set.add(beamOnOffDeviceSet);
                scanDeviceSettingJob = daqClient.createSettingJob(set);
                if(beamOnOffDeviceFlag)
                    beamOnOff = new BeamOnOff(scanDeviceSettingJob, beamOnOffDevice, beamOnOffDeviceSet);
                else
                    beamOnOff = null;
            }
            
            /**
             * Replaces the periodic job, which requests only the beam device in its set form. With
             * no valid beam device the old job is disposed and none is created. The guard flag
             * makes a nested call return at once.
             */
            void setupPeriodic(){
                if (doNotSetupDAQ) {
                    return;
                }
                if(doNotDoSetupPeriodic){
                    return;
                }
                
                doNotDoSetupPeriodic = true;
                
                if (readingPeriodicReadingJob != null) {
                    readingPeriodicReadingJob.dispose();
                    readingPeriodicReadingJob = null;
                }
                Set<String> set = new HashSet<>();
                // Request suffix for the periodic reading, appended unchanged to the device name.
                String s = "@P,1000,f";
                if(beamOnOffDeviceFlag)
                    set.add(beamOnOffDeviceSet+s);
                
                if(set.size() <= 0){
                    doNotDoSetupPeriodic = false;    
                    return;
                }
                readingPeriodicReadingJob = daqClient.createReadingJob(set);
                readingPeriodicReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);
                
                doNotDoSetupPeriodic = false;
            }
            
            /**
             * Rebuilds the event reading job and the basic status job from the current names. It
             * first disposes both old jobs and clears the device list, its lookup table and the
             * correlation history. Each distinct device gets the event suffix and is added to
             * dataDevices in a fixed order. Once new jobs exist, the reading and status tables are
             * cleared so that values from earlier devices do not linger.
             */
            void setupEvent() {
                if (doNotSetupDAQ) {
                    return;
                }
                if(doNotDoSetupEvent){
                    return;
                }
                
                doNotDoSetupEvent = true;
                
                if (readingReadingJob != null) {
                    readingReadingJob.dispose();
                    readingReadingJob = null;
                }
                if (basicStatusReadingJob != null) {
                    basicStatusReadingJob.dispose();
                    basicStatusReadingJob = null;
                }

                synchronized(dataDevices){
			     dataDevices.clear();
                }
                synchronized (dataDevicesHt) {
                    dataDevicesHt.clear();
                }
                synchronized (correlationList) {
                    correlationList.clear();
                }

                // Event suffix built from the unpadded hex of the clock event, for example event
                // 15 gives "@e,f,H,0".
                String s = "@e," + Integer.toHexString(daqClockEvent) + ",H,0";
                Set<String> set = new HashSet<>();

                if (secondSlitDevice.length() > 0) {
                    set.add(secondSlitDevice + s);
                    String dd = new String(secondSlitDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                // The position device is added only when it differs from the slit name, so a slit
                // without a separate position device is not requested twice.
                if(secondSlitDevice.length() > 0 && !secondSlitDevice.equalsIgnoreCase(secondSlitPositionDevice)){
                    set.add(secondSlitPositionDevice + s);
                    String dd = new String(secondSlitPositionDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                // The second slit countdown is requested but not added to dataDevices, so it is
                // read but does not appear among the scan's data columns.
                if (secondSlitCountDownDevice.length() > 0) {
                    set.add(secondSlitCountDownDevice + s);
                }

                if (slidingSlitCountDownDevice.length() > 0) {
                    set.add(slidingSlitCountDownDevice + s);
                    String dd = new String(slidingSlitCountDownDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if (slidingSlitDevice.length() > 0) {
                    set.add(slidingSlitDevice + s);
                    String dd = new String(slidingSlitDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if(slidingSlitDevice.length() > 0 && !slidingSlitDevice.equalsIgnoreCase(slidingSlitPositionDevice)){
                    set.add(slidingSlitPositionDevice + s);
                    String dd = new String(slidingSlitPositionDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if (intensityDevice.length() > 0) {
                    set.add(intensityDevice + s);
                    String dd = new String(intensityDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if (testScan) {
                    set.add(testScanDevice + s);
                    String dd = new String(testScanDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized(dataDevicesHt){
			    dataDevicesHt.put(dd,dd);
                    }
                }

                // The beam current device is skipped when it equals the intensity device, and the
                // monitor also when it equals the beam current device, so each device appears
                // once; a skipped device still gets its value under the shared name.
                if (totalBeamCurrentDevice.length() > 0 && totalBeamCurrentDeviceFlag && !totalBeamCurrentDevice.equalsIgnoreCase(intensityDevice)) {
                    set.add(totalBeamCurrentDevice + s);
                    String dd = new String(totalBeamCurrentDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                if (monitorDevice.length() > 0 && monitorFlag && !monitorDevice.equalsIgnoreCase(intensityDevice) && !monitorDevice.equalsIgnoreCase(totalBeamCurrentDevice)) {
                    set.add(monitorDevice + s);
                    String dd = new String(monitorDevice);
                    synchronized(dataDevices){
			              dataDevices.add(dd);
                    }
                    synchronized (dataDevicesHt) {
                        dataDevicesHt.put(dd,dd);
                    }
                }

                // Sets every measurement flag from its name and requests only names not already
                // covered by the intensity, beam current or monitor device.
                for(int i=0;i<maxMeasurementDevices;i++){
                    if (measurementDevice[i].length() <= 0){
                        measurementDeviceFlag[i] = false;
                    }
                    else{
                        measurementDeviceFlag[i] = true;
                        if(!measurementDevice[i].equalsIgnoreCase(intensityDevice) &&
                           !measurementDevice[i].equalsIgnoreCase(totalBeamCurrentDevice) &&
                           !measurementDevice[i].equalsIgnoreCase(monitorDevice)){
                            set.add(measurementDevice[i]+s);
                            String dd = new String(measurementDevice[i]);
                            synchronized(dataDevices){
                                dataDevices.add(dd);
                            }
                            synchronized (dataDevicesHt) {
                                dataDevicesHt.put(dd,dd);
                            }
                        }
                    }
                }

                // With no devices no job is created; the tables keep their old contents and the
                // guard is lowered before returning.
                if (set.size() <= 0) {
                    if( messageWindow != null)
                        messageWindow.info("No Devices so No DAQ", Color.RED);
                    doNotDoSetupEvent = false;
                    return;
                }

                readingReadingJob = daqClient.createReadingJob(set);
                readingReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);

                // The status job asks for this property of each selected slit on the same clock
                // event, and its callback fills dataBasicStatus.
                String s1 = ".PRBSTS.RAW";
                Set<String> set1 = new HashSet<>();
                if(slidingSlitDevice.length() > 0){
                    set1.add(slidingSlitDevice+s1+s);
                }
                if(secondSlitDevice.length() > 0){
                    set1.add(secondSlitDevice+s1+s);
                }
                if(set1.size() > 0){
                    basicStatusReadingJob = daqClient.createReadingJob(set1);
                    basicStatusReadingJob.addDataCallback(dmqDeviceBasicStatusCallback);
                }

                synchronized (dataReadings) {
                    dataReadings.clear();
                }
                synchronized (dataBasicStatus) {
                    dataBasicStatus.clear();
                }

                doNotDoSetupEvent = false;
            }
    }


    /**
     * Holds the state shared between a setting request and its callback.
     *
     */
    class SettingCommunication {
        public Thread thread = null;
        public boolean settingComplete = false;
        /**
         * Starts nonzero; a matching callback replaces it with 0 on success or with the code made
         * from the reported error.
         */
        public int error = -763;
        public String dataRequest = null;
        SettingCommunication ( String dataRequest, Thread thread) {
            this.dataRequest = dataRequest;
            this.thread = thread;
        }
    }


    /**
     * Handles setting replies. With no communication object or no request name, it only reports
     * errors. Replies for other names are ignored. A reply for the expected name stores 0 or the
     * combined error code, marks the setting complete, and interrupts the waiting thread.
     */
    class ScanDeviceSettingCallback extends TimedNumberCallback {

            SettingCommunication settingCommunication =null;

            ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
                this.settingCommunication = settingCommunication;
            }

        @Override
        public void dataChanged(String name, TimedNumber timedData) {

            if (name == null) return;
            int error = 0;
            int errorNumber;

            if (settingCommunication == null) {
                if (timedData instanceof TimedError) {
                    TimedError te = (TimedError) timedData;
                    errorNumber = te.getErrorNumber();
                    int facilityCode = te.getFacilityCode();
                    messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                return;
            }
            if (settingCommunication.dataRequest == null) {
                if (timedData instanceof TimedError) {
                    TimedError te = (TimedError) timedData;
                    errorNumber = te.getErrorNumber();
                    int facilityCode = te.getFacilityCode();
                    messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
                    messageWindow.severe("       " + te.getMessage(), Color.red);
                }
                return;
            }
            if (!settingCommunication.dataRequest.equals(name)) {
                return;
            }
            if (timedData instanceof TimedError) {
                TimedError te = (TimedError) timedData;
                errorNumber = te.getErrorNumber();
                int facilityCode = te.getFacilityCode();
                messageWindow.severe("Error on Set" + facilityCode + " " + errorNumber, Color.red);
                messageWindow.severe("       " + te.getMessage(), Color.red);
                // Turns the facility code and error number into a single error code through
                // AcnetError, so the waiting thread sees one value.
                error = AcnetError.facilityErrorToErrorCode(facilityCode, errorNumber);
            }
            synchronized (settingCommunication) {
                settingCommunication.error = error;
                settingCommunication.settingComplete = true;
            }
            // The interrupt wakes the sender, which can then read error and settingComplete.
            if (settingCommunication.thread != null) {
                settingCommunication.thread.interrupt();
            }
        }
    }
}
