/*
 * Builds and runs a Swing front end for phase scans: a form of scan, measurement, monitor and plot
 * settings, live readouts, and buttons that start, stop and resume a scan, fit its data, save
 * setups and write CSV files. Each form field copies its value into a plain field of the frame.
 * Device-name fields also rebuild the data acquisition jobs through SetupDMQJobs, which owns a
 * periodic reading job, a setting job and an event reading job. Readings land in the shared
 * scanReadings table, which DisplayUpdater polls every 200 ms and the Set Offset buttons consult.
 * Start copies the current fields into a new DoScan, and the Fit buttons fit that scan's data and
 * can step a phase offset device toward the fitted average.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;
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
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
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
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import gov.velvetro.controls.db.CachedResultSet;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import javax.swing.JFileChooser;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import java.awt.Frame;
import java.awt.event.ActionListener;
import javax.swing.JDialog;
import java.util.TimerTask;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.util.HashSet;
import java.util.Set;

/**
 * Main frame. The plain fields below hold the settings that the form edits, and the Swing
 * component fields are only assigned in jbInit, so they are null until it has run.
 */
@SuppressWarnings("serial")

public class PXIECavityPhase extends JControlsFrame 
            implements DbServer.Constants {
    private static final long serialVersionUID = 1L;
    /**
     * Green used for good readings and success messages; orange marks a readout with no data yet
     * and red an error.
     */
    public static final Color darkGreen = new Color(0,100,00);

    /**
     * Set by the constructor to this frame and used as the parent of the file chooser and of the
     * phase offset dialog.
     */
    public static JFrame jFrame = null;

    ApplicationMessageWindow messageWindow;
    JLabel timeLabel;
    /**
     * Format of the wall clock shown in timeLabel by DisplayUpdater.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
    "EEE d-MMM-yyyy HH:mm:ss");
    /**
     * Millisecond timestamps written into each CSV row by writeCsvFile.
     */
    SimpleDateFormat timeStampFormat = new SimpleDateFormat(
    "d-MMM-yyyy HH:mm:ss.SSS");

    /**
     * Date, title and protection of the loaded or last written setup; readDB and writeDB keep them
     * up to date.
     */
    Date setupFileDate = new Date();

    String setupFileTitle;
    boolean setupFileProtected = false;

    DecimalFormat nfFit =
            new DecimalFormat("#0.####");

    /**
     * A value from 0 to 255 is a clock event number; any value outside that range (0x100 by
     * default) means periodic readings, and setupEvent and readDB derive measurementPeriodic from
     * it.
     */
    int measurementClockEvent;
    /**
     * One of "H", "S" or "E", the three items of measurementDelayTypeCB, placed into the event
     * modifier string by setupEvent.
     */
    String measurementDelayType;
    /**
     * Delay after the clock event in event mode, or the reading period in periodic mode;
     * setupEvent raises a periodic value below 50 to 50.
     */
    int measurementDelayOrPeriod;
    boolean measurementPeriodic;

    /**
     * Period in milliseconds of the periodic reading job; its text field never lets it go below
     * 50.
     */
    int scanDeviceDelayOrPeriod;

    /**
     * Passed to DoScan, and used as the step of the Set Offset dialog when the phase offset device
     * is walked toward its new value.
     */
    double initialFinalStepSize;
    /**
     * Reading name of the scanned device, with ':' as its second character; scanDeviceSet is the
     * same name with '_' in that place and is the name used for settings, e.g. Z:CACHE1 and
     * Z_CACHE1.
     */
    String scanDevice;
    String scanDeviceSet;
    double scanStart;
    double scanStop;
    double scanStepSize;

    /**
     * Optional device read on the event job; when its flag is set, the fits use each point's
     * scanXRead instead of its set value as x.
     */
    String scanXDevice;
    boolean scanXDeviceFlag;
    double plotMin;
    double plotMax;

    /**
     * Optional device stepped together with the scan device; the flag is true only while a valid
     * name is entered.
     */
    String assocScanDevice;
    String assocScanDeviceSet;
    double assocScanStart;
    double assocScanStepSize;
    boolean assocPhaseDevice;
    boolean assocScanFlag;

    /**
     * Optional device that the Set Offset dialog writes; the flag is true only while a valid name
     * is entered.
     */
    String phaseOffsetDevice;
    String phaseOffsetDeviceSet;
    boolean phaseOffsetDeviceFlag;

    /**
     * Optional device driven through BeamOnOff when a scan starts, stops or resumes.
     */
    String beamOnOffDevice;
    String beamOnOffDeviceSet;
    boolean beamOnOffDeviceFlag;

    /**
     * Number of readings DoScan averages per point; the field keeps it at 1 or more.
     */
    int numMeasurementAverage;
    double measurementPhaseMin;
    double measurementPhaseMax;
    boolean avgOverPhaseDiscontinuity;

    /**
     * Fixed at 4 by jbInit; every per-measurement-device array is sized by it.
     */
    int maxMeasurementDevices;
    String[] measurementDevice;
    double[] measurementMin;
    double[] measurementMax;
    boolean[] measurementPhaseDevice;
    boolean[] measurementInFitAverage;
    /**
     * Set only by setupEvent: true for each slot whose device name is not empty.
     */
    boolean[] measurementDeviceFlag;

    /**
     * Fit results per measurement slot; an entry stays null when that slot was not fitted.
     */
    CosineFit[] measurementCosineFits;
    DifferenceCosineFit[] differenceCosineFits;
    /**
     * Written by both Fit buttons and handed to the Set Offset dialog as the phase change to
     * apply.
     */
    double fitAverage = 0.0;
    /**
     * State of the Set Offset dialog: the target value, the starting value and the absolute step,
     * read by its apply handler.
     */
    double phaseOffsetSet = 0.0;
    double phaseOffsetSetInitial = 0.0;
    double phaseOffsetSetStepSize = 1.0;

    /**
     * Rebuilt by setupSetting around the current setting job; null while no beam on/off device is
     * set.
     */
    BeamOnOff beamOnOff = null;

    String monitorDevice;
    double monitorMin;
    double monitorMax;
    /**
     * Index into monitorTypeCB, so 0 and 1 follow the order of its two items.
     */
    int monitorType;
    boolean monitorFlag;

    NumberFormat nf;
    NumberFormat sciFormat;
    NumberFormat intFormat;

    /**
     * Both waits are kept at 1 or more by their fields and passed to DoScan.
     */
    int numEventsToWait;
    int numEventsToWaitInitial;
    boolean restoreInitialCompletion;
    boolean restoreInitialStop;

    boolean showPoints;
    boolean connectPoints;
    int lineWidth;
    int pointSize;
    boolean grid;
    /**
     * Filled by setupEvent: a slot named FAKE1 to FAKE4 gets true and is read from the matching
     * fakeDataEventDevice entry instead of its own name.
     */
    boolean[] fakeData;
    String[] fakeDataEventDevice;

    // db info
    String DBInfoLabel;
    /**
     * Table names handed to DBSimpleFile, in the order header, values, measurements that readDB
     * and writeDB use as indexes 0, 1 and 2.
     */
    String[] DBTables;
    DBSimpleFile dbFile;
    /**
     * Key of the loaded setup; 0 or less means none, and readDB and readDBClockeventIndex return
     * early for such keys.
     */
    int setupFile = 0;

    JButton readSetupB;
    JButton writeSetupB;
    JButton utilitySetupB;
    JPopupMenu utilitySetupPopup;
    
    JLabel setupFileTitleLabel;

    JFormattedTextField scanDeviceTF;
    JFormattedTextField scanStartTF;
    JFormattedTextField scanStopTF;
    JFormattedTextField scanStepSizeTF;

    JFormattedTextField scanXDeviceTF;
    JFormattedTextField plotMinTF;
    JFormattedTextField plotMaxTF;

    JFormattedTextField assocScanDeviceTF;
    JFormattedTextField assocScanStartTF;
    JFormattedTextField assocScanStepSizeTF;
    JCheckBox assocPhaseDeviceCB;

    JFormattedTextField phaseOffsetDeviceTF;
    JFormattedTextField phaseOffsetSetTF;

    JFormattedTextField beamOnOffDeviceTF;

    JFormattedTextField numMeasurementAverageTF;
    JFormattedTextField measurementPhaseMinTF;
    JFormattedTextField measurementPhaseMaxTF;
    JCheckBox avgOverPhaseDiscontinuityCB;

    JFormattedTextField[] measurementDeviceTF;
    JFormattedTextField[] measurementMinTF;
    JFormattedTextField[] measurementMaxTF;
    JCheckBox[] measurementPhaseDeviceCB;
    JCheckBox[] measurementInFitAverageCB;

    JFormattedTextField monitorDeviceTF;
    JFormattedTextField monitorMinTF;
    JFormattedTextField monitorMaxTF;
    JComboBox monitorTypeCB;

    JFormattedTextField numEventsToWaitTF;
    JFormattedTextField numEventsToWaitInitialTF;
    JCheckBox restoreInitialCompletionCB;
    JCheckBox restoreInitialStopCB;

    JFormattedTextField scanDeviceDelayOrPeriodTF;

    JFormattedTextField initialFinalStepSizeTF;

    JFormattedTextField measurementDelayOrPeriodTF;
    ClockEventJComboBox measurementClockEventJComboBox;
    JComboBox measurementDelayTypeCB;

    JCheckBox showPointsCB;
    JCheckBox connectPointsCB;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;
    JCheckBox gridCB;

    JButton fitB;
    JPanel fitAvgSetPanel;
    JPanel fitAvgPanel;
    JLabel fitAvgLabel;
    JLabelFixedSize fitAvgData;
    JButton setOffsetButton;

    JButton differenceFitB;
    JPanel differenceFitAvgSetPanel;
    JPanel differenceFitAvgPanel;
    JLabel differenceFitAvgLabel;
    JLabelFixedSize differenceFitAvgData;
    JButton setDifferenceOffsetButton;

    JButton startButton; 
    JButton stopButton;
    JButton resumeButton;

    JLabel scanScanDataLabel;
    JLabelFixedSize scanScanDataData;
    JPanel scanScanDataPanel;
    JLabel scanScanSetDataLabel;
    JLabelFixedSize scanScanSetDataData;
    JPanel scanScanSetDataPanel;

    JLabel scanXScanDataLabel;
    JLabelFixedSize scanXScanDataData;
    JPanel scanXScanDataPanel;

    JLabel assocScanScanDataLabel;
    JLabelFixedSize assocScanScanDataData;
    JPanel assocScanScanDataPanel;
    JLabel assocScanScanSetDataLabel;
    JLabelFixedSize assocScanScanSetDataData;
    JPanel assocScanScanSetDataPanel;

    JLabel phaseOffsetDeviceSetDataLabel;
    JLabelFixedSize phaseOffsetDeviceSetDataData;
    JPanel phaseOffsetDeviceSetDataPanel;

    JLabel beamOnOffDeviceSetDataLabel;
    JLabelFixedSize beamOnOffDeviceSetDataData;
    JPanel beamOnOffDeviceSetDataPanel;

    JLabel[] measurementScanDataLabel;
    JLabelFixedSize[] measurementScanDataData;
    JPanel[] measurementScanDataPanel;

    JPanel monitorScanDataPanel;
    JLabel monitorScanDataLabel;
    JLabelFixedSize monitorScanDataData;

    /**
     * Label that pads short text to a fixed number of characters, so a readout keeps its width as
     * digits come and go.
     */
    class JLabelFixedSize extends JLabel {
        private static final long serialVersionUID = 1L;
        /**
         * Reusable buffer of the padded text; it grows to size characters on the first call and is
         * overwritten on later calls.
         */
        StringBuffer  sb;
        int size;
        JLabelFixedSize(int size) {
            sb = new StringBuffer(size);
            this.size = size;
        }
        @Override
        public void setText(String text) {
            // sb is still null while the JLabel constructor sets its initial text
            if(sb == null) {
                super.setText(text);
                return;
            }
            // Text longer than size is shown unpadded; with size 8, a ten character reading is
            // shown as it is.
            int length = text.length();
            if(length > size) {
                super.setText(text);
                return;
            }
            // On the first call the buffer is empty and replace appends; after that it holds size
            // characters and replace overwrites the leading ones. With size 8 and text "12.5",
            // positions 0 to 3 take "12.5" and positions 4 to 7 become padding.
            sb.replace(0, length, text);
            for(int i = length; i < size; i++) {
                // U+2007 is the figure space, as wide as a digit, so padded numbers line up with
                // full ones.
                sb.replace(i, i+1, "\u2007");
            }
            super.setText(sb.toString());
        }
    }

    /**
     * Client all jobs are created from; safeClose disposes it.
     */
    final DaqClient daqClient;
    ReadingJob scanDeviceReadingJob;
    ReadingJob measurementReadingJob;
    SettingJob scanDeviceSettingJob;
    /**
     * Two separate callbacks fill the same scanReadings table, one for the periodic job and one
     * for the event job; the event one is also handed to each DoScan.
     */
    DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic;
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
    SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
    /**
     * Latest reading per device request name, shared by the callbacks, DisplayUpdater and the Set
     * Offset handlers; every access shown here synchronizes on the table itself.
     */
    Hashtable<String,DAQDataPoint> scanReadings = new Hashtable<String,DAQDataPoint>();

    /**
     * Most recent scan; it is kept after the scan stops so Resume, Fit, Restore and Write CSV can
     * still use it.
     */
    DoScan doScanActive = null;
    /**
     * Folder and name offered by the next CSV save dialog, updated after each accepted choice.
     */
    File lastDir = null;
    String fileName = "devicescan.csv";

    /**
     * Shared with each DoScan; when its stopButtonDoClick flag is set, DisplayUpdater presses Stop
     * and clears it.
     */
    GuiScanCommunication scanCommunication = new GuiScanCommunication();

    /**
     * Guards that make setupPeriodic and setupEvent return at once when they are re-entered while
     * already rebuilding a job.
     */
    boolean doNotDoSetupPeriodic = false;
    boolean doNotDoSetupEvent = false;

    /**
     * Connects the frame to data acquisition. The callbacks are created first because the job
     * setups attach them, and the last line uses messageWindow, which only jbInit assigns.
     */
    public PXIECavityPhase () {
        jFrame = this;
        // The DAQ client comes from the application manager, which main initialises before
        // building the frame.
        daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
        dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(scanReadings);
        dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(scanReadings);
        // The setting job is built before any scan can start, and setupSetting also creates
        // BeamOnOff when a beam device is defined.
        setupDMQJobs.setupPeriodic();
        setupDMQJobs.setupSetting();
        setupDMQJobs.setupEvent();
        // java.util.Timer runs DisplayUpdater on its own background thread, not on the Swing event
        // thread.
        Timer timer = new Timer();
        timer.schedule(new DisplayUpdater(), 1000, 200);  // first update after one second, then every 200 ms
        // Loading a setup sets the form fields, and their listeners copy the values into the
        // fields and rebuild the jobs.
        if(setupFile > 0) {
            readDB(setupFile);
        }
        messageWindow.info("Program Started", darkGreen );
    }
    
    /**
     * Initialises the application manager before the frame is built, since the constructor asks it
     * for the DAQ client.
     */
    public static void main(String[] args) {
        ApplicationManager.init(args);
        PXIECavityPhase pxieCavityPhase = new PXIECavityPhase();
        pxieCavityPhase.setSize(1275, 950);
        pxieCavityPhase.setLocation(20,20);
   
    }

	

	

	

	

	

	





	
	// Fake Data Wiring
	

	

	


	

	

	

	

	


	protected void jbInit() throws Exception
	{
        // Use the Fermi text area UI (component is used by ApplicationMessageWindow)
        UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		// Defaults are assigned before any component exists because each component is seeded from
		// them; readDB can overwrite them later. 0x100 is 256, outside 0..255, so measurements
		// start periodic and the clock combo shows Periodic.
		measurementClockEvent = 0x100;
		measurementDelayType = "H";
		measurementDelayOrPeriod = 100;
		measurementPeriodic = true;
		scanDeviceDelayOrPeriod = 100;
		initialFinalStepSize = 5.;
		// Default scan device pair: reading name with ':' and setting name with '_'.
		scanDevice = "Z:CACHE1";
		scanDeviceSet = "Z_CACHE1";
		// Default sweep from -179 to 179 in steps of 5.
		scanStart = -179.;
		scanStop = 179.;
		scanStepSize = 5.;

		scanXDevice = "";
		scanXDeviceFlag = false;
		plotMin = -180.;
		plotMax = 180.;

		assocScanDevice = "";
		assocScanDeviceSet = "";
		assocScanStart = -179.;
		assocScanStepSize = 5.;
		assocPhaseDevice = true;
		assocScanFlag = false;

		phaseOffsetDevice = "";
		phaseOffsetDeviceSet = "";
		phaseOffsetDeviceFlag = false;

		beamOnOffDevice = "";
		beamOnOffDeviceSet = "";
		beamOnOffDeviceFlag = false;

		numMeasurementAverage = 5;
		measurementPhaseMin = -180.;
		measurementPhaseMax = 180.;
		avgOverPhaseDiscontinuity = false;

		// Four measurement slots; all per-slot arrays below and in the form share this length.
		maxMeasurementDevices = 4;
		measurementDevice = new String [maxMeasurementDevices];
		measurementMin = new double [maxMeasurementDevices];
		measurementMax = new double [maxMeasurementDevices];
		measurementPhaseDevice = new boolean [maxMeasurementDevices];
		measurementInFitAverage = new boolean [maxMeasurementDevices];
		measurementDeviceFlag = new boolean [maxMeasurementDevices];
		measurementCosineFits = new CosineFit [maxMeasurementDevices];
		differenceCosineFits = new DifferenceCosineFit [maxMeasurementDevices];
		fakeData = new boolean [maxMeasurementDevices];
		fakeDataEventDevice = new String [maxMeasurementDevices];
		for (int i=0; i<maxMeasurementDevices; i++)
		{
			measurementDeviceFlag[i] = false;
			// Slot 1 starts as the simulated device; jbInit renames it FAKE1 when its field is
			// built, the name setupEvent looks for.
			if (i == 0) 
				measurementDevice[i] = new String("FAKE");
			else
 				measurementDevice[i] = new String("");
			measurementMin[i] = -180.;
			measurementMax[i] = 180.;
			measurementPhaseDevice[i] = true;
			measurementInFitAverage[i] = true;
			measurementCosineFits[i] = null;
			differenceCosineFits[i] = null;
			fakeData[i] = false;
			// Device read in place of slot i when it is simulated, e.g. Z:CACHM1 for the first
			// slot and Z:CACHM4 for the last.
			fakeDataEventDevice[i] = new String("Z:CACHM"+(i+1));
		}	

		monitorDevice = new String("");
		monitorMin = 0.;
		monitorMax = 10.;
		monitorType = 0;          // 0=stop, 1=bad point
		monitorFlag = false;

		// Up to three decimals, so 12.34567 is shown as 12.346 and 5.0 as 5; the numeric fields
		// and readouts all use it.
		nf = new DecimalFormat("#0.###");
		sciFormat = new DecimalFormat("0.###E0");
		intFormat = new DecimalFormat("#0");

		numEventsToWait = 1;
		numEventsToWaitInitial = 1;

		restoreInitialCompletion = true;
		restoreInitialStop = true;

		showPoints = true;
		connectPoints = true;
		lineWidth = 1;
		pointSize = 6;
		grid = true;

		// Title shown until a setup is read or written.
		setupFileTitle = "Initial";

        getContentPane().setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel(new BorderLayout());
        getContentPane().add(mainPanel);

        JPanel topPanel = new JPanel(new BorderLayout());
        mainPanel.add(topPanel, BorderLayout.NORTH);

        JPanel tpLabelPanel = new JPanel();
        GridBagLayout gbag = new GridBagLayout();
        tpLabelPanel.setLayout( gbag );
        GridBagConstraints gbc = new GridBagConstraints();
        topPanel.add( tpLabelPanel, BorderLayout.CENTER );

        // topPanel Line 1
        JPanel lineP = new JPanel();
        lineP.setLayout(new BorderLayout());
        // Header text enlarged by six points over the default label font.
        JLabel scanLabel = new JLabel( "PIP2IT Cavity Phase Scan" );
        Font font = scanLabel.getFont();
        scanLabel.setFont( font.deriveFont( font.getSize() + 6f ) );

        lineP.add( scanLabel, BorderLayout.CENTER);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        
        gbc.anchor = GridBagConstraints.CENTER;
        gbag.setConstraints( lineP, gbc );
        tpLabelPanel.add( lineP );

        // topPanel Line 2
        timeLabel = new JLabel("No Data Yet");
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        gbag.setConstraints( timeLabel, gbc );
        tpLabelPanel.add( timeLabel );

        // middle panel
        JPanel middlePanel = new JPanel(new BorderLayout());
        mainPanel.add(middlePanel, BorderLayout.CENTER);

        JPanel tp1 = new JPanel();
        GridBagLayout gb1 = new GridBagLayout();
        tp1.setLayout( gb1 );
        GridBagConstraints gbc1 = new GridBagConstraints();
        tp1.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Scan Definition", 2, 2));
        middlePanel.add( tp1, BorderLayout.NORTH );

		int pnlLine = 0;

        // tp1.Line 1
        JPanel line1 = new JPanel();
        gbc1.gridx = 0;
        gbc1.gridy = pnlLine;
        gbc1.gridwidth = 2;
        gbc1.anchor = GridBagConstraints.CENTER;
        gb1.setConstraints( line1, gbc1 );
        tp1.add( line1 );

        // Reads the chosen setup into the form; readDB returns false at once when selectFile gives
        // 0 or less.
        readSetupB = new JButton("Read Setup");
        readSetupB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					int fileID = selectFile(DBSimpleFile.BY_FILE, false);
					readDB(fileID);
                }
            }
        );
        line1.add( readSetupB );

        writeSetupB = new JButton("Write Setup");
        writeSetupB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					// Passing a null title makes writeDB ask for one, starting from the current
					// setup title.
					int fileID = selectFile(DBSimpleFile.BY_FILE, true);
					writeDB(fileID,null,true);
                }
            }
        );
        line1.add( writeSetupB );

        utilitySetupB = new JButton("Setup File Utility");
        utilitySetupB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					// The popup holds the Protect, UnProtect and Delete entries built below.
					utilitySetupPopup.show(utilitySetupB, 0, 0);
                }
            }
        );
        line1.add( utilitySetupB );

        utilitySetupPopup = new javax.swing.JPopupMenu();

		JMenuItem protectFileMI = new javax.swing.JMenuItem();
		protectFileMI.setText("Protect File");
		protectFileMI.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int fileID = selectFile(DBSimpleFile.BY_FILE,false);
					// A key of 0 or less means no file was chosen, so nothing is changed.
					if (fileID <= 0) return;
					changeDBProtection(fileID,true);
                }
            }
        );
        utilitySetupPopup.add(protectFileMI);

		JMenuItem unprotectFileMI = new javax.swing.JMenuItem();
		unprotectFileMI.setText("UnProtect File");
		unprotectFileMI.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int fileID = selectFile(DBSimpleFile.BY_FILE,false);
					if (fileID <= 0) return;
					changeDBProtection(fileID,false);
                }
            }
        );
        utilitySetupPopup.add(unprotectFileMI);

		JMenuItem deleteFileMI = new javax.swing.JMenuItem();
		deleteFileMI.setText("Delete File");
		deleteFileMI.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int fileID = selectFile(DBSimpleFile.BY_FILE,false);
					if (fileID <= 0) return;
					// Deletes the chosen setup, protected ones included.
					deleteDB(fileID,true);
                }
            }
        );
        utilitySetupPopup.add(deleteFileMI);

		// Updated by readDB after a setup is loaded.
		setupFileTitleLabel = new JLabel( "Setup Title:   "+setupFileTitle );
        gbc1.gridx = 2;
        gbc1.gridy = pnlLine;
        gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.CENTER;
        gb1.setConstraints( setupFileTitleLabel, gbc1 );
        tp1.add( setupFileTitleLabel );

		pnlLine++;

        // tp1.Line 2
		gbc1.anchor = GridBagConstraints.EAST;
		gbc1.gridwidth = 1;
 		JPanel line3 = new JPanel();
		JLabel scanDeviceLabel = new JLabel( "Scan Device:" );
		// The field holds a String; with REVERT, text left unconfirmed on focus loss is discarded.
		scanDeviceTF = new JFormattedTextField(new String(scanDevice));
		scanDeviceTF.setColumns(14);
		scanDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		// The scan device is mandatory: a name that is too short or unknown restores the previous
		// device instead of clearing the field.
		scanDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)scanDeviceTF.getValue();
				// Names are trimmed and upper-cased before checking.
				String newValue = value.trim().toUpperCase();
				if (newValue.length() < 4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = new String(scanDevice);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					// The second character is forced to ':', so a typed "z_cache1" becomes
					// Z:CACHE1; a name must have at least four characters to get here.
					nv.setCharAt(1,':');
					newValue = nv.toString();
					// nameToDi gives 0 for an unknown name or a database error, and this rejects
					// the name in both cases.
					int di = nameToDi(newValue);
					if (di != 0)
						scanDevice = new String(newValue);
					else
						newValue = new String(scanDevice);
				}	
				// When normalisation changed the text, setValue fires this listener again with the
				// clean name; that nested pass finds nothing to change, so no third event follows,
				// but the rest of this handler runs once inside it and once here.
				if (value.equals(newValue) == false) value = newValue;
				scanDeviceTF.setValue(value);
				// The setting name is built from the value now shown, with '_' in place of ':'.
				StringBuffer sv = new StringBuffer(value);
				sv.setCharAt(1,'_');
				scanDeviceSet = sv.toString();

				// Readouts show NA in orange until DisplayUpdater finds readings under the new
				// names.
				scanScanDataLabel.setText(scanDevice+"(R): ");
				scanScanDataData.setText("NA");
				scanScanDataData.setForeground(Color.orange);
				scanScanSetDataLabel.setText(scanDevice+"(S): ");
				scanScanSetDataData.setText("NA");
				scanScanSetDataData.setForeground(Color.orange);

				// A running scan is stopped before its jobs are replaced.
				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				// The scan device is read on the periodic job and set on the setting job, so only
				// these two are rebuilt.
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		scanDeviceLabel.setLabelFor(scanDeviceTF);
		line3.add( scanDeviceLabel );
		line3.add( scanDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line3, gbc1 );
	    tp1.add( line3 );

 		JPanel line4 = new JPanel();
		JLabel scanStartLabel = new JLabel( "Scan Start:" );
		// Numeric fields use the shared three-decimal format, so their value is a Number.
		scanStartTF = new JFormattedTextField(nf);
		scanStartTF.setColumns(10);
		scanStartTF.setValue(new Double(scanStart));
		scanStartLabel.setLabelFor(scanStartTF);
		scanStartTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				// Copies the committed number into the field. Setting back the same object fires
				// no further change, since a property event is only sent when old and new values
				// differ, so this does not loop.
				scanStart = ((Number)scanStartTF.getValue()).doubleValue();
				scanStartTF.setValue(scanStartTF.getValue());
			}
		});
		scanStartTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line4.add( scanStartLabel );
		line4.add( scanStartTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line4, gbc1 );
	    tp1.add( line4 );

 		JPanel line5 = new JPanel();
		JLabel scanStopLabel = new JLabel( "Scan Stop:" );
		scanStopTF = new JFormattedTextField(nf);
		scanStopTF.setColumns(10);
		scanStopTF.setValue(new Double(scanStop));
		scanStopLabel.setLabelFor(scanStopTF);
		scanStopTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				// Read by DoScan only when Start is pressed, so edits during a scan apply to the
				// next one.
				scanStop = ((Number)scanStopTF.getValue()).doubleValue();
				scanStopTF.setValue(scanStopTF.getValue());
			}
		});
		scanStopTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line5.add( scanStopLabel );
		line5.add( scanStopTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line5, gbc1 );
	    tp1.add( line5 );

 		JPanel line6 = new JPanel();
		JLabel scanStepSizeLabel = new JLabel( "Scan StepSize:" );
		scanStepSizeTF = new JFormattedTextField(nf);
		scanStepSizeTF.setColumns(10);
		scanStepSizeTF.setValue(new Double(scanStepSize));
		scanStepSizeLabel.setLabelFor(scanStepSizeTF);
		scanStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				// Not checked here; the value is handed as typed to the next DoScan.
				scanStepSize = ((Number)scanStepSizeTF.getValue()).doubleValue();
				scanStepSizeTF.setValue(scanStepSizeTF.getValue());
			}
		});
		scanStepSizeTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line6.add( scanStepSizeLabel );
		line6.add( scanStepSizeTF );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line6, gbc1 );
	    tp1.add( line6 );

		pnlLine++;

 		JPanel line7 = new JPanel();
		JLabel scanXDeviceLabel = new JLabel( "Scan X Device:" );
		scanXDeviceTF = new JFormattedTextField(new String(scanXDevice));
		scanXDeviceTF.setColumns(14);
		scanXDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		// Optional device: an empty, too short or unknown name clears the field and turns the flag
		// off, instead of restoring the old name.
		scanXDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)scanXDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				if (newValue.length() == 0)
				{
					newValue = "";
					scanXDevice = new String(newValue);
				}
				else if (newValue.length()<4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = "";
					scanXDevice = new String(newValue);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					nv.setCharAt(1,':');
					newValue = nv.toString();
					int di = nameToDi(newValue);
					if (di != 0)
						scanXDevice = new String(newValue);
					else
					{
						newValue = "";
						scanXDevice = new String(newValue);
					}
				}	
				if (value.equals(newValue) == false) value = newValue;
				scanXDeviceTF.setValue(value);
				// The flag follows whether a name survived the check, and it controls the readout
				// and the x values of the fits.
				if (value.length() <= 0)
					scanXDeviceFlag = false;
				else
					scanXDeviceFlag = true;

				scanXScanDataLabel.setText(scanXDevice+": ");
				scanXScanDataData.setText("NA");
				scanXScanDataData.setForeground(Color.orange);
				if (scanXDeviceFlag)
					scanXScanDataPanel.setVisible(true);
				else
					scanXScanDataPanel.setVisible(false);

				// The X device is read on the event job, so only that job is rebuilt.
				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				setupDMQJobs.setupEvent();
			}
		});
		scanXDeviceLabel.setLabelFor(scanXDeviceTF);
		line7.add( scanXDeviceLabel );
		line7.add( scanXDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line7, gbc1 );
	    tp1.add( line7 );

 		JPanel line8 = new JPanel();
		JLabel plotMinLabel = new JLabel( "Plot Min:" );
		plotMinTF = new JFormattedTextField(nf);
		plotMinTF.setColumns(10);
		plotMinTF.setValue(new Double(plotMin));
		plotMinLabel.setLabelFor(plotMinTF);
		plotMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				// Plot limits also bound the difference fits made by the Difference Fit button.
				plotMin = ((Number)plotMinTF.getValue()).doubleValue();
				plotMinTF.setValue(plotMinTF.getValue());
			}
		});
		plotMinTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line8.add( plotMinLabel );
		line8.add( plotMinTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line8, gbc1 );
	    tp1.add( line8 );

 		JPanel line9 = new JPanel();
		JLabel plotMaxLabel = new JLabel( "Plot Max:" );
		plotMaxTF = new JFormattedTextField(nf);
		plotMaxTF.setColumns(10);
		plotMaxTF.setValue(new Double(plotMax));
		plotMaxLabel.setLabelFor(plotMaxTF);
		plotMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				plotMax = ((Number)plotMaxTF.getValue()).doubleValue();
				plotMaxTF.setValue(plotMaxTF.getValue());
			}
		});
		plotMaxTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line9.add( plotMaxLabel );
		line9.add( plotMaxTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line9, gbc1 );
	    tp1.add( line9 );

		pnlLine++;

 		JPanel line10 = new JPanel();
		JLabel assocScanDeviceLabel = new JLabel( "Associated Device:" );
		assocScanDeviceTF = new JFormattedTextField(new String(assocScanDevice));
		assocScanDeviceTF.setColumns(14);
		assocScanDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		// Optional device; same checks as the X device, and a valid name also yields a setting
		// name and turns the flag on.
		assocScanDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)assocScanDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				if (newValue.length() == 0)
				{
					newValue = "";
					assocScanDevice = new String(newValue);
				}
				else if (newValue.length()<4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = "";
					assocScanDevice = new String(newValue);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					nv.setCharAt(1,':');
					newValue = nv.toString();
					int di = nameToDi(newValue);
					if (di != 0)
						assocScanDevice = new String(newValue);
					else
					{
						newValue = "";
						assocScanDevice = new String(newValue);
					}
				}	
				if (value.equals(newValue) == false) value = newValue;
				assocScanDeviceTF.setValue(value);
				// An empty name clears the setting name and the flag, so the job setups leave the
				// device out.
				if (value.length() <= 0)
				{
					assocScanDeviceSet = "";
					assocScanFlag = false;
				}
				else
				{
					StringBuffer sv = new StringBuffer(value);
					sv.setCharAt(1,'_');
					assocScanDeviceSet = sv.toString();
					assocScanFlag = true;
				}

				assocScanScanDataLabel.setText(assocScanDevice+"(R): ");
				assocScanScanDataData.setText("NA");
				assocScanScanDataData.setForeground(Color.orange);
				assocScanScanSetDataLabel.setText(assocScanDevice+"(S): ");
				assocScanScanSetDataData.setText("NA");
				assocScanScanSetDataData.setForeground(Color.orange);
				// Both readouts, reading and setting, are shown or hidden together.
				if (assocScanFlag)
				{
					assocScanScanDataPanel.setVisible(true);
					assocScanScanSetDataPanel.setVisible(true);
				}
				else
				{
					assocScanScanDataPanel.setVisible(false);
					assocScanScanSetDataPanel.setVisible(false);
				}

				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				// The associated device is read on the periodic job and set on the setting job.
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		assocScanDeviceLabel.setLabelFor(assocScanDeviceTF);
		line10.add( assocScanDeviceLabel );
		line10.add( assocScanDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line10, gbc1 );
	    tp1.add( line10 );

 		JPanel line11 = new JPanel();
		JLabel assocScanStartLabel = new JLabel( "Associated Device Start:" );
		assocScanStartTF = new JFormattedTextField(nf);
		assocScanStartTF.setColumns(10);
		assocScanStartTF.setValue(new Double(assocScanStart));
		assocScanStartLabel.setLabelFor(assocScanStartTF);
		assocScanStartTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				assocScanStart = ((Number)assocScanStartTF.getValue()).doubleValue();
				assocScanStartTF.setValue(assocScanStartTF.getValue());
			}
		});
		assocScanStartTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line11.add( assocScanStartLabel );
		line11.add( assocScanStartTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line11, gbc1 );
	    tp1.add( line11 );

 		JPanel line12 = new JPanel();
		JLabel assocScanStepSizeLabel = new JLabel( "Associated Device StepSize:" );
		assocScanStepSizeTF = new JFormattedTextField(nf);
		assocScanStepSizeTF.setColumns(10);
		assocScanStepSizeTF.setValue(new Double(assocScanStepSize));
		assocScanStepSizeLabel.setLabelFor(assocScanStepSizeTF);
		assocScanStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				assocScanStepSize = ((Number)assocScanStepSizeTF.getValue()).doubleValue();
				assocScanStepSizeTF.setValue(assocScanStepSizeTF.getValue());
			}
		});
		assocScanStepSizeTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line12.add( assocScanStepSizeLabel );
		line12.add( assocScanStepSizeTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line12, gbc1 );
	    tp1.add( line12 );

		// Passed to the next DoScan.
		assocPhaseDeviceCB = new JCheckBox("<html>Associated Phase Device");
		assocPhaseDeviceCB.setSelected(assocPhaseDevice);
		assocPhaseDeviceCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					assocPhaseDevice = assocPhaseDeviceCB.isSelected();
                }
            }
        );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.CENTER;
        gb1.setConstraints( assocPhaseDeviceCB, gbc1 );
	    tp1.add( assocPhaseDeviceCB );

		pnlLine++;

 		JPanel line13 = new JPanel();
		JLabel numMeasurementAverageLabel = new JLabel( "Number to Average:" );
		// Seeding the field with an Integer makes it parse and hold Integer values.
		numMeasurementAverageTF = new JFormattedTextField(new Integer(numMeasurementAverage));
		numMeasurementAverageTF.setColumns(4);
		numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
		numMeasurementAverageLabel.setLabelFor(numMeasurementAverageTF);
		numMeasurementAverageTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				numMeasurementAverage = ((Number)numMeasurementAverageTF.getValue()).intValue();
				// A count of 0 or less becomes 1; for a typed 0, setValue then fires this listener
				// once more with 1, which it keeps.
				if (numMeasurementAverage <= 0) numMeasurementAverage = 1;
				numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
			}
		});
		numMeasurementAverageTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line13.add( numMeasurementAverageLabel );
		line13.add( numMeasurementAverageTF );
		gbc1.anchor = GridBagConstraints.WEST;
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line13, gbc1 );
	    tp1.add( line13 );
		gbc1.anchor = GridBagConstraints.EAST;

 		JPanel line14 = new JPanel();
		JLabel measurementPhaseMinLabel = new JLabel( "Measurement Phase Min:" );
		measurementPhaseMinTF = new JFormattedTextField(nf);
		measurementPhaseMinTF.setColumns(10);
		measurementPhaseMinTF.setValue(new Double(measurementPhaseMin));
		measurementPhaseMinLabel.setLabelFor(measurementPhaseMinTF);
		// Both phase limits are passed to the next DoScan.
		measurementPhaseMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				measurementPhaseMin = ((Number)measurementPhaseMinTF.getValue()).doubleValue();
				measurementPhaseMinTF.setValue(measurementPhaseMinTF.getValue());
			}
		});
		measurementPhaseMinTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line14.add( measurementPhaseMinLabel );
		line14.add( measurementPhaseMinTF );
		gbc1.anchor = GridBagConstraints.EAST;
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line14, gbc1 );
	    tp1.add( line14 );

 		JPanel line17 = new JPanel();
		JLabel measurementPhaseMaxLabel = new JLabel( "Measurement Phase Max:" );
		measurementPhaseMaxTF = new JFormattedTextField(nf);
		measurementPhaseMaxTF.setColumns(10);
		measurementPhaseMaxTF.setValue(new Double(measurementPhaseMax));
		measurementPhaseMaxLabel.setLabelFor(measurementPhaseMaxTF);
		measurementPhaseMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				measurementPhaseMax = ((Number)measurementPhaseMaxTF.getValue()).doubleValue();
				measurementPhaseMaxTF.setValue(measurementPhaseMaxTF.getValue());
			}
		});
		measurementPhaseMaxTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line17.add( measurementPhaseMaxLabel );
		line17.add( measurementPhaseMaxTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line17, gbc1 );
	    tp1.add( line17 );

		// Passed to the next DoScan.
		avgOverPhaseDiscontinuityCB = new JCheckBox("<html>Average Over Phase<br>-180/180 Discontinuity");
		avgOverPhaseDiscontinuityCB.setSelected(avgOverPhaseDiscontinuity);
		avgOverPhaseDiscontinuityCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					avgOverPhaseDiscontinuity = avgOverPhaseDiscontinuityCB.isSelected();
                }
            }
        );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
        gbc1.anchor = GridBagConstraints.CENTER;
        gb1.setConstraints( avgOverPhaseDiscontinuityCB, gbc1 );
	    tp1.add( avgOverPhaseDiscontinuityCB );
		gbc1.anchor = GridBagConstraints.EAST;

		pnlLine++;

		// One row of components per measurement slot, each indexed like the data arrays.
		measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMinTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMaxTF = new JFormattedTextField[maxMeasurementDevices];
		measurementPhaseDeviceCB = new JCheckBox[maxMeasurementDevices];
		measurementInFitAverageCB = new JCheckBox[maxMeasurementDevices];

		for (int i=0; i<maxMeasurementDevices; i++)
		{
	 		JPanel lineA = new JPanel();
			JLabel nameLabel = new JLabel( "Measurement Device "+(i+1)+":" );
			// The field keeps showing FAKE while the stored name becomes FAKE1, FAKE2 and so on by
			// slot.
			measurementDeviceTF[i] = new JFormattedTextField(new String(measurementDevice[i]));
			if (measurementDevice[i].equals("FAKE")) measurementDevice[i] = new String(measurementDevice[i]+(i+1));
			measurementDeviceTF[i].setColumns(14);
			measurementDeviceTF[i].setFocusLostBehavior(JFormattedTextField.REVERT);
			// Listener classes hold the slot index, since the loop variable cannot be used in an
			// anonymous class.
			measurementDeviceTF[i].addPropertyChangeListener("value", new MeasurementDeviceTFPropListener(i));
			nameLabel.setLabelFor(measurementDeviceTF[i]);
			lineA.add( nameLabel );
			lineA.add( measurementDeviceTF[i] );
		    gbc1.gridx = 0;
		    gbc1.gridy = pnlLine;
		    gbc1.gridwidth = 1;
		    gb1.setConstraints( lineA, gbc1 );
		    tp1.add( lineA );

	 		JPanel lineB = new JPanel();
			JLabel minLabel = new JLabel( "Measurement Min "+(i+1)+":" );
			measurementMinTF[i] = new JFormattedTextField(nf);
			measurementMinTF[i].setColumns(10);
			measurementMinTF[i].setValue(new Double(measurementMin[i]));
			minLabel.setLabelFor(measurementMinTF[i]);
			measurementMinTF[i].addPropertyChangeListener("value", new MeasurementMinTFPropListener(i));
			measurementMinTF[i].setFocusLostBehavior(JFormattedTextField.REVERT);
			lineB.add( minLabel );
			lineB.add( measurementMinTF[i] );
		    gbc1.gridx = 1;
		    gbc1.gridy = pnlLine;
		    gbc1.gridwidth = 1;
		    gb1.setConstraints( lineB, gbc1 );
		    tp1.add( lineB );

	 		JPanel lineC = new JPanel();
			JLabel maxLabel = new JLabel( "Measurement Max "+(i+1)+":" );
			measurementMaxTF[i] = new JFormattedTextField(nf);
			measurementMaxTF[i].setColumns(10);
			measurementMaxTF[i].setValue(new Double(measurementMax[i]));
			maxLabel.setLabelFor(measurementMaxTF[i]);
			measurementMaxTF[i].addPropertyChangeListener("value", new MeasurementMaxTFPropListener(i));
			measurementMaxTF[i].setFocusLostBehavior(JFormattedTextField.REVERT);
			lineC.add( maxLabel );
			lineC.add( measurementMaxTF[i] );
		    gbc1.gridx = 2;
		    gbc1.gridy = pnlLine;
		    gbc1.gridwidth = 1;
		    gb1.setConstraints( lineC, gbc1 );
		    tp1.add( lineC );

			// Only slots marked as phase devices are fitted by the Fit buttons.
			measurementPhaseDeviceCB[i] = new JCheckBox("<html>Phase Device");
			measurementPhaseDeviceCB[i].setSelected(measurementPhaseDevice[i]);
			measurementPhaseDeviceCB[i].addActionListener(new MeasurementPhaseDeviceCBListener(i));

	    	gbc1.gridx = 3;
	    	gbc1.gridy = pnlLine;
	    	gbc1.gridwidth = 1;
        	gbc1.anchor = GridBagConstraints.CENTER;
       		gb1.setConstraints( measurementPhaseDeviceCB[i], gbc1 );
	    	tp1.add( measurementPhaseDeviceCB[i] );
			gbc1.anchor = GridBagConstraints.EAST;

			// Only slots with this set count toward the fit averages.
			measurementInFitAverageCB[i] = new JCheckBox("<html>In Fit Average");
			measurementInFitAverageCB[i].setSelected(measurementInFitAverage[i]);
			measurementInFitAverageCB[i].addActionListener(new measurementInFitAverageCBListener(i));

	    	gbc1.gridx = 4;
	    	gbc1.gridy = pnlLine;
	    	gbc1.gridwidth = 1;
        	gbc1.anchor = GridBagConstraints.CENTER;
       		gb1.setConstraints( measurementInFitAverageCB[i], gbc1 );
	    	tp1.add( measurementInFitAverageCB[i] );
			gbc1.anchor = GridBagConstraints.EAST;

			// Each slot gets its own grid row.
			pnlLine++;
		}

 		JPanel lineE = new JPanel();
		JLabel monitorDeviceLabel = new JLabel( "Monitor Device:" );
		monitorDeviceTF = new JFormattedTextField(new String(monitorDevice));
		monitorDeviceTF.setColumns(14);
		monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		// The monitor has three outcomes: an empty name turns monitoring off, a bad name clears it
		// and turns it off, and a valid name turns it on; every path rebuilds the event job.
		monitorDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)monitorDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				if (newValue.length() == 0)
				{  // no device, clear flag and close data window
					// Leading or trailing blanks alone are reduced to an empty string.
					if (value.length() != 0) value = newValue;
					monitorFlag = false;
					monitorScanDataPanel.setVisible(false);
					monitorDevice = value;
					monitorDeviceTF.setValue(value);
					if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
					// The monitor device is read on the event job, so that job is rebuilt on every
					// path.
					setupDMQJobs.setupEvent();
					return;
				}
				else
				{
					boolean errorFlag = false;
					if (newValue.length()<4)
					{
						messageWindow.severe("Illegal Name", Color.RED);
						errorFlag = true;
					}
					else
					{
						StringBuffer nv = new StringBuffer(newValue);
						nv.setCharAt(1,':');
						newValue = nv.toString();
						int di = nameToDi(newValue);
						if (di != 0)
							monitorDevice = new String(newValue);
						else
							errorFlag = true;
					}	
					// Unlike the scan device, a bad monitor name is cleared rather than restored.
					if (errorFlag)
					{
						monitorDevice = new String("");
						monitorFlag = false;
						value = new String(monitorDevice);
						monitorScanDataPanel.setVisible(false);
						monitorDeviceTF.setValue(value);
						if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
						setupDMQJobs.setupEvent();
						return;
					}
				}	
				// The valid name keeps the ':' form set above.
				if (value.equals(newValue) == false) value = newValue;
				monitorFlag = true;
				monitorDeviceTF.setValue(value);
				monitorScanDataLabel.setText(monitorDevice+":");
				monitorScanDataPanel.setVisible(true);

				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				setupDMQJobs.setupEvent();
			}
		});
		monitorDeviceLabel.setLabelFor(monitorDeviceTF);
		lineE.add( monitorDeviceLabel );
		lineE.add( monitorDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineE, gbc1 );
	    tp1.add( lineE );

 		JPanel lineF = new JPanel();
		JLabel monitorMinLabel = new JLabel( "Monitor Min:" );
		monitorMinTF = new JFormattedTextField(nf);
		monitorMinTF.setColumns(10);
		monitorMinTF.setValue(new Double(monitorMin));
		monitorMinLabel.setLabelFor(monitorMinTF);
		monitorMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				// Monitor limits go to the next DoScan together with the monitor type.
				monitorMin = ((Number)monitorMinTF.getValue()).doubleValue();
				monitorMinTF.setValue(monitorMinTF.getValue());
			}
		});
		monitorMinTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineF.add( monitorMinLabel );
		lineF.add( monitorMinTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineF, gbc1 );
	    tp1.add( lineF );

 		JPanel lineG = new JPanel();
		JLabel monitorMaxLabel = new JLabel( "Monitor Max:" );
		monitorMaxTF = new JFormattedTextField(nf);
		monitorMaxTF.setColumns(10);
		monitorMaxTF.setValue(new Double(monitorMax));
		monitorMaxLabel.setLabelFor(monitorMaxTF);
		monitorMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				monitorMax = ((Number)monitorMaxTF.getValue()).doubleValue();
				monitorMaxTF.setValue(monitorMaxTF.getValue());
			}
		});
		monitorMaxTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineG.add( monitorMaxLabel );
		lineG.add( monitorMaxTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineG, gbc1 );
	    tp1.add( lineG );

 		JPanel lineH = new JPanel();
		JLabel monitorTypeLabel = new JLabel( "Monitor Type:" );
		// Item order fixes the meaning of monitorType: index 0 is Stop Scan and 1 is Bad Point.
		monitorTypeCB = new JComboBox();
		monitorTypeCB.addItem ("Stop Scan");
		monitorTypeCB.addItem ("Bad Point");
		monitorTypeCB.setSelectedIndex(monitorType);
		monitorTypeCB.setBackground(Color.white);
		monitorTypeCB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					monitorType = monitorTypeCB.getSelectedIndex();
                }
            }
        );
		monitorTypeLabel.setLabelFor(monitorTypeCB);
		lineH.add( monitorTypeLabel );
		lineH.add( monitorTypeCB );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineH, gbc1 );
	    tp1.add( lineH );

		pnlLine++;

		// Both restore choices go to the next DoScan.
		restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
		restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
		restoreInitialCompletionCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					restoreInitialCompletion = restoreInitialCompletionCB.isSelected();
                }
            }
        );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( restoreInitialCompletionCB, gbc1 );
	    tp1.add( restoreInitialCompletionCB );

		restoreInitialStopCB = new JCheckBox("<html>Restore Initial Settings <br>on a Stop");
		restoreInitialStopCB.setSelected(restoreInitialStop);
		restoreInitialStopCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					restoreInitialStop = restoreInitialStopCB.isSelected();
                }
            }
        );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( restoreInitialStopCB, gbc1 );
	    tp1.add( restoreInitialStopCB );

 		JPanel lineI = new JPanel();
		JLabel numEventsToWaitLabel = new JLabel( "Data Wait (Events):" );
		// The Integer seed makes the field hold Integer values, which the cast below relies on.
		numEventsToWaitTF = new JFormattedTextField(new Integer(numEventsToWait));
		numEventsToWaitTF.setColumns(4);
		numEventsToWaitLabel.setLabelFor(numEventsToWaitTF);
		numEventsToWaitTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				numEventsToWait = ((Number)numEventsToWaitTF.getValue()).intValue();
				Integer val = (Integer)numEventsToWaitTF.getValue();
				// Fewer than one event becomes 1.
				if (numEventsToWait < 1) { numEventsToWait = 1; val = new Integer(numEventsToWait); }
				numEventsToWaitTF.setValue(val);
			}
		});
		numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineI.add( numEventsToWaitLabel );
		lineI.add( numEventsToWaitTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineI, gbc1 );
	    tp1.add( lineI );

 		JPanel lineJ = new JPanel();
		JLabel numEventsToWaitInitialLabel = new JLabel( "Initial Wait (Events):" );
		numEventsToWaitInitialTF = new JFormattedTextField(new Integer(numEventsToWaitInitial));
		numEventsToWaitInitialTF.setColumns(4);
		numEventsToWaitInitialLabel.setLabelFor(numEventsToWaitInitialTF);
		numEventsToWaitInitialTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				numEventsToWaitInitial = ((Number)numEventsToWaitInitialTF.getValue()).intValue();
				Integer val = (Integer)numEventsToWaitInitialTF.getValue();
				if (numEventsToWaitInitial < 1) { numEventsToWaitInitial = 1; val = new Integer(numEventsToWaitInitial); }
				numEventsToWaitInitialTF.setValue(val);
			}
		});
		numEventsToWaitInitialTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineJ.add( numEventsToWaitInitialLabel );
		lineJ.add( numEventsToWaitInitialTF );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineJ, gbc1 );
	    tp1.add( lineJ );

		pnlLine++;

 		JPanel lineX = new JPanel();
		JLabel phaseOffsetDeviceLabel = new JLabel( "Phase Offset Device:" );
		phaseOffsetDeviceTF = new JFormattedTextField(new String(phaseOffsetDevice));
		phaseOffsetDeviceTF.setColumns(14);
		phaseOffsetDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		// Optional device, checked like the X device; a valid name also yields the setting name
		// the offset dialog writes and reads.
		phaseOffsetDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)phaseOffsetDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				if (newValue.length() == 0)
				{
					newValue = "";
					phaseOffsetDevice = new String(newValue);
				}
				else if (newValue.length()<4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = "";
					phaseOffsetDevice = new String(newValue);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					nv.setCharAt(1,':');
					newValue = nv.toString();
					int di = nameToDi(newValue);
					if (di != 0)
						phaseOffsetDevice = new String(newValue);
					else
					{
						newValue = "";
						phaseOffsetDevice = new String(newValue);
					}
				}	
				if (value.equals(newValue) == false) value = newValue;
				phaseOffsetDeviceTF.setValue(value);
				if (value.length() <= 0)
				{
					phaseOffsetDeviceSet = "";
					phaseOffsetDeviceFlag = false;
				}
				else
				{
					StringBuffer sv = new StringBuffer(value);
					sv.setCharAt(1,'_');
					phaseOffsetDeviceSet = sv.toString();
					phaseOffsetDeviceFlag = true;
				}

				phaseOffsetDeviceSetDataLabel.setText(phaseOffsetDevice+"(S): ");
				phaseOffsetDeviceSetDataData.setText("NA");
				phaseOffsetDeviceSetDataData.setForeground(Color.orange);
				if (phaseOffsetDeviceFlag)
					phaseOffsetDeviceSetDataPanel.setVisible(true);
				else
					phaseOffsetDeviceSetDataPanel.setVisible(false);

				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				// The offset device is read through its setting name on the periodic job and
				// written on the setting job.
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		phaseOffsetDeviceLabel.setLabelFor(phaseOffsetDeviceTF);
		lineX.add( phaseOffsetDeviceLabel );
		lineX.add( phaseOffsetDeviceTF );
	    gbc1.gridx = 0;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineX, gbc1 );
	    tp1.add( lineX );

 		JPanel lineY = new JPanel();
		JLabel beamOnOffDeviceLabel = new JLabel( "Beam On/Off Device:" );
		beamOnOffDeviceTF = new JFormattedTextField(new String(beamOnOffDevice));
		beamOnOffDeviceTF.setColumns(14);
		beamOnOffDeviceTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		// Optional device; changing it rebuilds the setting job, and setupSetting then creates or
		// drops BeamOnOff.
		beamOnOffDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				String value = (String)beamOnOffDeviceTF.getValue();
				String newValue = value.trim().toUpperCase();
				if (newValue.length() == 0)
				{
					newValue = "";
					beamOnOffDevice = new String(newValue);
				}
				else if (newValue.length()<4)
				{
					messageWindow.severe("Illegal Name", Color.RED);
					newValue = "";
					beamOnOffDevice = new String(newValue);
				}
				else
				{
					StringBuffer nv = new StringBuffer(newValue);
					nv.setCharAt(1,':');
					newValue = nv.toString();
					int di = nameToDi(newValue);
					if (di != 0)
						beamOnOffDevice = new String(newValue);
					else
					{
						newValue = "";
						beamOnOffDevice = new String(newValue);
					}
				}	
				if (value.equals(newValue) == false) value = newValue;
				beamOnOffDeviceTF.setValue(value);
				if (value.length() <= 0)
				{
					beamOnOffDeviceSet = "";
					beamOnOffDeviceFlag = false;
				}
				else
				{
					StringBuffer sv = new StringBuffer(value);
					sv.setCharAt(1,'_');
					beamOnOffDeviceSet = sv.toString();
					beamOnOffDeviceFlag = true;
				}

				beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice+"(S): ");
				beamOnOffDeviceSetDataData.setText("NA");
				beamOnOffDeviceSetDataData.setForeground(Color.orange);
				if (beamOnOffDeviceFlag)
					beamOnOffDeviceSetDataPanel.setVisible(true);
				else
					beamOnOffDeviceSetDataPanel.setVisible(false);

				if (doScanActive != null && doScanActive.getScanning() == true) stopButton.doClick();
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		beamOnOffDeviceLabel.setLabelFor(beamOnOffDeviceTF);
		lineY.add( beamOnOffDeviceLabel );
		lineY.add( beamOnOffDeviceTF );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineY, gbc1 );
	    tp1.add( lineY );

 		JPanel lineStep = new JPanel();
		JLabel initialFinalStepSizeLabel = new JLabel( "Initial/Final Step Size:" );
		initialFinalStepSizeTF = new JFormattedTextField(nf);
		initialFinalStepSizeTF.setColumns(10);
		initialFinalStepSizeTF.setValue(new Double(initialFinalStepSize));
		initialFinalStepSizeLabel.setLabelFor(initialFinalStepSizeTF);
		initialFinalStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				// Not range-checked; the offset dialog uses its absolute value as the step.
				initialFinalStepSize = ((Number)initialFinalStepSizeTF.getValue()).doubleValue();
				initialFinalStepSizeTF.setValue(initialFinalStepSizeTF.getValue());
			}
		});
		initialFinalStepSizeTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineStep.add( initialFinalStepSizeLabel );
		lineStep.add( initialFinalStepSizeTF );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineStep, gbc1 );
	    tp1.add( lineStep );

 		JPanel lineK = new JPanel();
		JLabel scanDelayPeriodLabel = new JLabel("read Period(mSec):");
		scanDeviceDelayOrPeriodTF = new JFormattedTextField(intFormat);
		scanDeviceDelayOrPeriodTF.setValue(new Integer(scanDeviceDelayOrPeriod));
		scanDeviceDelayOrPeriodTF.setColumns(10);
		scanDelayPeriodLabel.setLabelFor(scanDeviceDelayOrPeriodTF);
		scanDeviceDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				// A period below 50 becomes 50; for a typed 20, setValue fires this listener again
				// with 50, so the periodic job is rebuilt twice.
				scanDeviceDelayOrPeriod = ((Number)scanDeviceDelayOrPeriodTF.getValue()).intValue();
				Integer val = new Integer(scanDeviceDelayOrPeriod);
				if (scanDeviceDelayOrPeriod < 50) { scanDeviceDelayOrPeriod = 50; val = new Integer(scanDeviceDelayOrPeriod); }
				scanDeviceDelayOrPeriodTF.setValue(val);
				setupDMQJobs.setupPeriodic();
			}
		});
		scanDeviceDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineK.add( scanDelayPeriodLabel );
		lineK.add( scanDeviceDelayOrPeriodTF );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( lineK, gbc1 );
	    tp1.add( lineK );

		pnlLine++;

 		JPanel line19 = new JPanel();
		line19.add( new JLabel("Measurement Device DAQ Parameters:"));
        gbc1.gridx = 0;
        gbc1.gridy = pnlLine;
        gbc1.gridwidth = 1;
        gb1.setConstraints( line19, gbc1 );
        tp1.add( line19 );
		
		// Label handed to DBSimpleFile with the table names.
		DBInfoLabel = "Scan Setup Parameters";
		String dbTables[] = { "appdb.scanowner.pxiecavityphasescanparametersheaderv6",
								"appdb.scanowner.pxiecavityphasescanparametersvaluesv6" ,
								"appdb.scanowner.pxiecavityphasescanparametersmeasurementv6" };

		DBTables = new String[] { "scanownerw.pxiecavityphasescanparametersheaderv6",
								"scanownerw.pxiecavityphasescanparametersvaluesv6",
								"scanownerw.pxiecavityphasescanparametersmeasurementv6" };

 		// DBSimpleFile gets this frame and performs all reading, writing, selection and protection
 		// of setups.
 		dbFile = new DBSimpleFile(DBInfoLabel, DBTables, this);

		// Reads the clock event of setup 1 before the combo is built, so its first selection
		// matches that setup; the stored value is a combo index, equal to the event number because
		// item i of the combo is event i.
		int clockEvent = -1;
		setupFile = 1;
		if (setupFile > 0) clockEvent = readDBClockeventIndex(setupFile);
		if (clockEvent >= 0) measurementClockEvent = clockEvent;

 		JPanel line20 = new JPanel();
		JLabel eventLabel = new JLabel("Clock Event");
		// Items are "00" to "ff" plus "Periodic", without names or descriptions.
		measurementClockEventJComboBox = new ClockEventJComboBox(true,false,false);
		String eventItem = measurementClockEventJComboBox.itemString(measurementClockEvent);
		measurementClockEventJComboBox.setSelectedItem(eventItem);
		measurementClockEventJComboBox.setBackground(Color.white);
		measurementClockEventJComboBox.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					// Changing from periodic (outside 0..255) to a real event, e.g. 256 to 0x0f,
					// resets the delay to 0, because a period of 100 ms makes no sense as a delay;
					// setting the delay field also rebuilds the event job through its own
					// listener.
					int oldEvent = measurementClockEvent;
					String item = (String)measurementClockEventJComboBox.getSelectedItem();
					measurementClockEvent = measurementClockEventJComboBox.eventFromItem(item);
					if ( (oldEvent < 0 || oldEvent > 0xff) &&
								(measurementClockEvent >=0 && measurementClockEvent <= 0xff) )
					{
						measurementDelayOrPeriod = 0;
						measurementClockEventJComboBox.setSelectedItem(item);
						Integer val = new Integer(measurementDelayOrPeriod);
						measurementDelayOrPeriodTF.setValue(val);
					}
					else
						measurementClockEventJComboBox.setSelectedItem(item);
					// The event job depends on the event, so it is rebuilt on every selection.
					setupDMQJobs.setupEvent();
                }
            }
        );
		eventLabel.setLabelFor(measurementClockEventJComboBox);
		line20.add( eventLabel );
		line20.add( measurementClockEventJComboBox );
	    gbc1.gridx = 1;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line20, gbc1 );
	    tp1.add( line20 );

		JPanel line21 = new JPanel();
		JLabel delayTypeLabel = new JLabel("Delay Type");
		measurementDelayTypeCB = new JComboBox();
		// Picks the index of the current delay type, H being 0, S 1 and E 2, while the items are
		// added.
		int typeIndex = 0;
		measurementDelayTypeCB.addItem ("H");
		if (measurementDelayType.equals("S")) typeIndex = 1;
		measurementDelayTypeCB.addItem ("S");
		if (measurementDelayType.equals("E")) typeIndex = 2;
		measurementDelayTypeCB.addItem ("E");
		measurementDelayTypeCB.setSelectedIndex(typeIndex);
		// Keeps the field equal to the item actually selected.
		measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
		measurementDelayTypeCB.setBackground(Color.white);
		measurementDelayTypeCB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent e) {
					measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
					setupDMQJobs.setupEvent();
                }
            }
        );
		delayTypeLabel.setLabelFor(measurementDelayTypeCB);
		line21.add( delayTypeLabel );
		line21.add( measurementDelayTypeCB );
	    gbc1.gridx = 2;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line21, gbc1 );
	    tp1.add( line21 );

		JPanel line22 = new JPanel();
		JLabel delayPeriodLabel = new JLabel("Delay/Period(mSec):");
		measurementDelayOrPeriodTF = new JFormattedTextField(intFormat);
		measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
		measurementDelayOrPeriodTF.setColumns(10);
		delayPeriodLabel.setLabelFor(measurementDelayOrPeriodTF);
		measurementDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				measurementDelayOrPeriod = ((Number)measurementDelayOrPeriodTF.getValue()).intValue();
				Integer val = new Integer(measurementDelayOrPeriod);
				// A negative delay becomes 0; setupEvent later raises a periodic value below 50 to
				// 50.
				if (measurementDelayOrPeriod < 0) { measurementDelayOrPeriod = 0; val = new Integer(measurementDelayOrPeriod); }
				measurementDelayOrPeriodTF.setValue(val);
				setupDMQJobs.setupEvent();
			}
		});
		measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		line22.add( delayPeriodLabel );
		line22.add( measurementDelayOrPeriodTF );
	    gbc1.gridx = 3;
	    gbc1.gridy = pnlLine;
	    gbc1.gridwidth = 1;
	    gb1.setConstraints( line22, gbc1 );
	    tp1.add( line22 );

		pnlLine++;

        // middle panel: plot options and fit
        JPanel tp2 = new JPanel();
        GridBagLayout gb2 = new GridBagLayout();
        tp2.setLayout( gb2 );
        GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.insets = new Insets(0,10,0,10);
        middlePanel.add( tp2, BorderLayout.CENTER );
		
        JPanel tp3 = new JPanel();
        GridBagLayout gb3 = new GridBagLayout();
        tp3.setLayout( gb3 );
        GridBagConstraints gbc3 = new GridBagConstraints();
        tp3.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Plot Options", 2, 2));
        gbc2.gridx = 0;
        gbc2.gridy = 0;
        gb2.setConstraints( tp3, gbc2 );
        tp2.add( tp3 );
		
		// At least one of Show Points and Connect Points stays on: clearing one while the other is
		// off turns the other back on.
		showPointsCB = new JCheckBox("Show Points");
		showPointsCB.setSelected(showPoints);
		showPointsCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					showPoints = showPointsCB.isSelected();
					if (showPoints == false && connectPoints == false) 
					{
						connectPoints = true;
						connectPointsCB.setSelected(connectPoints);
					}
                }
            }
        );
	    gbc3.gridx = 0;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.WEST;
	    gb3.setConstraints( showPointsCB, gbc3 );
	    tp3.add( showPointsCB );

		connectPointsCB = new JCheckBox("Connect Points");
		connectPointsCB.setSelected(connectPoints);
		connectPointsCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					connectPoints = connectPointsCB.isSelected();
					if (showPoints == false && connectPoints == false) 
					{
						showPoints = true;
						showPointsCB.setSelected(showPoints);
					}
                }
            }
        );
	    gbc3.gridx = 1;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.WEST;
	    gb3.setConstraints( connectPointsCB, gbc3 );
	    tp3.add( connectPointsCB );

		gridCB = new JCheckBox("Grid");
		gridCB.setSelected(grid);
		gridCB.addActionListener(
            new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					grid = gridCB.isSelected();
                }
            }
        );
	    gbc3.gridx = 2;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.WEST;
	    gb3.setConstraints( gridCB, gbc3 );
	    tp3.add( gridCB );

 		JPanel lineA1 = new JPanel();
		JLabel lineWidthLabel = new JLabel( "Line Width: " );
		lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
		lineWidthTF.setColumns(4);
		lineWidthLabel.setLabelFor(lineWidthTF);
		lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				lineWidth = ((Number)lineWidthTF.getValue()).intValue();
				Integer val = (Integer)lineWidthTF.getValue();
				// Line width and point size are kept at 1 or more.
				if (lineWidth < 1) { lineWidth = 1; val = new Integer(lineWidth); }
				lineWidthTF.setValue(val);
			}
		});
		lineWidthTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineA1.add( lineWidthLabel );
		lineA1.add( lineWidthTF );
	    gbc3.gridx = 3;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.EAST;
	    gb3.setConstraints( lineA1, gbc3 );
	    tp3.add( lineA1 );

 		JPanel lineA2 = new JPanel();
		JLabel pointSizeLabel = new JLabel( "Point Size: " );
		pointSizeTF = new JFormattedTextField(new Integer(pointSize));
		pointSizeTF.setColumns(4);
		pointSizeLabel.setLabelFor(pointSizeTF);
		pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pe) 
			{
				pointSize = ((Number)pointSizeTF.getValue()).intValue();
				Integer val = (Integer)pointSizeTF.getValue();
				if (pointSize < 1) { pointSize = 1; val = new Integer(pointSize); }
				pointSizeTF.setValue(val);
			}
		});
		pointSizeTF.setFocusLostBehavior(JFormattedTextField.REVERT);
		lineA2.add( pointSizeLabel );
		lineA2.add( pointSizeTF );
	    gbc3.gridx = 4;
	    gbc3.gridy = 0;
		gbc3.anchor = GridBagConstraints.EAST;
	    gb3.setConstraints( lineA2, gbc3 );
	    tp3.add( lineA2 );
			
		JPanel fitPanel = new JPanel();
        GridBagLayout gbf = new GridBagLayout();
        fitPanel.setLayout( gbf );
        GridBagConstraints gbfc = new GridBagConstraints();
		gbfc.insets = new Insets(0,10,0,10);
        fitPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Fit", 2, 2));
        gbc2.gridx = 1;
        gbc2.gridy = 0;
        gb2.setConstraints( fitPanel, gbc2 );
        tp2.add( fitPanel );

		// Fits a cosine to each enabled phase slot of the latest scan, overlays the fits on that
		// scan's plot and shows the mean offset of the slots marked for the average.
		fitB = new JButton("Fit");
		fitB.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int numFit = 0;
					// Old results are hidden first, so a failed or partial run leaves no stale
					// average on screen.
					fitAverage = 0.;
					fitAvgSetPanel.setVisible(false);
					differenceFitAvgSetPanel.setVisible(false);

					if (doScanActive == null)
					{	// no Data to Fit
						messageWindow.info("No Data to Fit", Color.red);
						return;
					}
					// A local copy of the scan, so a Start pressed meanwhile does not change which
					// data are fitted.
					DoScan thread = doScanActive;
					PhasePlotFrame plotFrame = thread.getPlotFrame();
					// With no plot there is nowhere to show the fits, so nothing is fitted.
					if (plotFrame == null) return;

					ArrayList threadData = thread.getData();
					boolean threadXScanFlag = thread.getScanXDeviceFlag();
					for (int i=0; i<maxMeasurementDevices; i++)
					{
						measurementCosineFits[i] = null;
						// Only slots that are in use and marked as phase devices are fitted; the
						// others keep a null fit.
						if (measurementDeviceFlag[i] && measurementPhaseDevice[i])
						{
							double x[] = new double [threadData.size()];
							double y[] = new double [threadData.size()];
							for (int j=0; j<threadData.size(); j++)
							{
								ScanDataPoint dp = (ScanDataPoint)threadData.get(j);
								// X values come from the X device reading when that scan read one,
								// otherwise from the scan set value.
								if (threadXScanFlag) x[j] = dp.scanXRead;
								else x[j] = dp.scanSet;
								y[j] = dp.measurement[i];
							}

							CosineFit fit = new CosineFit(x, y, measurementDevice[i]);
							measurementCosineFits[i] = fit;
							plotFrame.updateFit(measurementDevice[i], fit);
							if (measurementInFitAverage[i])
							{
								// The average uses each fit's c value; e.g. c values of 10 and 14
								// give 12.
								fitAverage += fit.c;
								numFit++;
							}
						}
					}
					// With no slot in the average, it stays 0.
					if (numFit > 0) fitAverage /= numFit;
					plotFrame.setFitVisible(true);
					String fitAvgString = nf.format(fitAverage);
					// A one-character result such as "0" is shown as "  0".
					if (fitAvgString.length() <= 1) fitAvgString = "  "+fitAvgString;
					fitAvgData.setText(fitAvgString);
					fitAvgData.setForeground(darkGreen);
					fitAvgSetPanel.setVisible(true);
				}
			}
		);
		gbfc.gridx = 0;
		gbfc.gridy = 0;
		gbfc.gridwidth = 1;
		gbf.setConstraints( fitB, gbfc );
		fitPanel.add( fitB );

		fitAvgSetPanel = new JPanel();
		gbfc.gridx = 1;
		gbfc.gridy = 0;
		gbfc.gridwidth = 2;
		gbf.setConstraints( fitAvgSetPanel, gbfc );
		fitPanel.add( fitAvgSetPanel );
		
		fitAvgPanel = new JPanel();
		fitAvgLabel = new JLabel();
		fitAvgLabel.setText("Fit Offset Average:");
		fitAvgLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		fitAvgData = new JLabelFixedSize( 8 );
		fitAvgData.setText( "NA" );
		fitAvgData.setHorizontalAlignment( SwingConstants.LEFT );
		fitAvgData.setForeground( Color.orange );
		
		fitAvgPanel.add( fitAvgLabel );
		fitAvgPanel.add( fitAvgData );
		fitAvgSetPanel.add( fitAvgPanel );
		
		// Opens the offset dialog, starting from the offset device's current setting and adding
		// the fit average.
		setOffsetButton = new JButton("Set Offset");
		setOffsetButton.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					if (phaseOffsetDeviceFlag == false)
					{	// no phase offset to set
						messageWindow.severe("No Phase Offset Device Defined", Color.red);
						return;
					}
					
					DAQDataPoint dp;
					// The table is shared with the reading callbacks, so the lookup holds its
					// lock.
					synchronized (scanReadings)
					{
						dp = scanReadings.get(phaseOffsetDeviceSet);
					}
					// A missing or failed reading means there is no current value to start
					// stepping from.
					if (dp == null)
					{
						messageWindow.severe("Error on Reading Phase Offset", Color.red);
						return;
					}
					else if (dp.error != 0)
					{
						messageWindow.severe("Error on Reading Phase Offset", Color.red);
						return;
					}
	
					double currentPhaseOffset = dp.reading;
					createPhaseOffsetSetDialog(jFrame, currentPhaseOffset, fitAverage, initialFinalStepSize);
					
				}
			}
		);
		fitAvgSetPanel.add( setOffsetButton );
		fitAvgSetPanel.setVisible(false);
		
		differenceFitB = new JButton("Difference Fit");
		differenceFitB.addActionListener(
			new java.awt.event.ActionListener() {
				// Fits every enabled phase slot, takes the first good fit in the average as
				// reference, and fits the difference between it and each later good fit; the mean
				// offset of those differences is shown and a separate plot is opened.
				public void actionPerformed(java.awt.event.ActionEvent e) {
					int numFit = 0;
					int numGood = 0;
					int skipIndex = -1;
					fitAverage = 0.;
					fitAvgSetPanel.setVisible(false);
					differenceFitAvgSetPanel.setVisible(false);

					if (doScanActive == null)
					{	// no Data to Fit
						messageWindow.info("No Data to Fit", Color.red);
						return;
					}
					DoScan thread = doScanActive;
					PhasePlotFrame plotFrame = thread.getPlotFrame();
					if (plotFrame == null) return;

					ArrayList threadData = thread.getData();
					
					boolean threadXScanFlag = thread.getScanXDeviceFlag();
					for (int i=0; i<maxMeasurementDevices; i++)
					{
						measurementCosineFits[i] = null;
						differenceCosineFits[i] = null;
						if (measurementDeviceFlag[i] && measurementPhaseDevice[i])
						{
							double x[] = new double [threadData.size()];
							double y[] = new double [threadData.size()];
							for (int j=0; j<threadData.size(); j++)
							{
								ScanDataPoint dp = (ScanDataPoint)threadData.get(j);
								if (threadXScanFlag) x[j] = dp.scanXRead;
								else x[j] = dp.scanSet;
								y[j] = dp.measurement[i];
							}

							CosineFit fit = new CosineFit(x, y, measurementDevice[i]);
							measurementCosineFits[i] = fit;
							plotFrame.updateFit(measurementDevice[i], fit);
							// Only good fits that are in the average count, and the first of them
							// becomes the reference.
							if ( fit.goodFit && measurementInFitAverage[i] )
							{
								numGood++;
								// first good fit is the reference for the differences
								if (skipIndex < 0) skipIndex = i;
							}
						}
					}
					
					plotFrame.setFitVisible(true);
					// A difference needs a reference and at least one other good fit.
					if (numGood < 2)
					{	// not enough devices for difference fit
						messageWindow.severe("Not Enough Devices", Color.red);
						return;
					}
					// Slots before the reference are never compared. With good fits in slots 0, 2
					// and 3, slot 0 is the reference and the average is over the differences for
					// slots 2 and 3.
					for (int i=skipIndex+1; i<maxMeasurementDevices; i++)
					{
						if ( measurementInFitAverage[i] && measurementCosineFits[i] != null && measurementCosineFits[i].goodFit )
						{
							// The plot range is passed in for each difference fit.
							DifferenceCosineFit fit = new DifferenceCosineFit(measurementCosineFits[skipIndex], measurementCosineFits[i], plotMin, plotMax);
							if (fit.goodFit)
							{
								differenceCosineFits[i] = fit;
								fitAverage += fit.c;
								numFit++;
							}
						}
					}
					if (numFit > 0) fitAverage /= numFit;
					
					// A new difference plot window is opened on every press.
					DifferencePhasePlotFrame differencePlotFrame = new DifferencePhasePlotFrame(plotFrame.xDevice, 
								plotMin, plotMax, differenceCosineFits, showPoints, connectPoints, pointSize, lineWidth, grid);

                                differencePlotFrame.setFitVisible(true);
					String fitAvgString = nf.format(fitAverage);
					if (fitAvgString.length() <= 1) fitAvgString = "  "+fitAvgString;
					differenceFitAvgData.setText(fitAvgString);
					differenceFitAvgData.setForeground(darkGreen);
					differenceFitAvgSetPanel.setVisible(true);
				}
			}
		);
		gbfc.gridx = 3;
		gbfc.gridy = 0;
		gbfc.gridwidth = 1;
		gbf.setConstraints( differenceFitB, gbfc );
		fitPanel.add( differenceFitB );
		
		differenceFitAvgSetPanel = new JPanel();
		gbfc.gridx = 4;
		gbfc.gridy = 0;
		gbfc.gridwidth = 2;
		gbf.setConstraints( differenceFitAvgSetPanel, gbfc );
		fitPanel.add( differenceFitAvgSetPanel );
		
		differenceFitAvgPanel = new JPanel();
		differenceFitAvgLabel = new JLabel();
		differenceFitAvgLabel.setText("Difference Fit Offset Average:");
		differenceFitAvgLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		differenceFitAvgData = new JLabelFixedSize( 8 );
		differenceFitAvgData.setText( "NA" );
		differenceFitAvgData.setHorizontalAlignment( SwingConstants.LEFT );
		differenceFitAvgData.setForeground( Color.orange );
		
		differenceFitAvgPanel.add( differenceFitAvgLabel );
		differenceFitAvgPanel.add( differenceFitAvgData );
		differenceFitAvgSetPanel.add( differenceFitAvgPanel );
		
		setDifferenceOffsetButton = new JButton("Set Offset");
		// Works like the first Set Offset button, and uses whichever fit average was computed
		// last.
		setDifferenceOffsetButton.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {

					if (phaseOffsetDeviceFlag == false)
					{	// no phase offset to set
						messageWindow.severe("No Phase Offset Device Defined", Color.red);
						return;
					}
					
					DAQDataPoint dp;
					synchronized (scanReadings)
					{
						dp = scanReadings.get(phaseOffsetDeviceSet);
					}
					if (dp == null)
					{
						messageWindow.severe("Error on Reading Phase Offset", Color.red);
						return;
					}
					else if (dp.error != 0)
					{
						messageWindow.severe("Error on Reading Phase Offset", Color.red);
						return;
					}
	
					double currentPhaseOffset = dp.reading;
					createPhaseOffsetSetDialog(jFrame, currentPhaseOffset, fitAverage, initialFinalStepSize);
					
				}
			}
		);
		differenceFitAvgSetPanel.add( setDifferenceOffsetButton );
		differenceFitAvgSetPanel.setVisible(false);
		
        // bottom panel
        JPanel bottomPanel = new JPanel();
        GridBagLayout gb4 = new GridBagLayout();
        bottomPanel.setLayout( gb4 );
        GridBagConstraints gbc4 = new GridBagConstraints();
        middlePanel.add( bottomPanel, BorderLayout.SOUTH );

		// start, stop..., buttons and status
        JPanel dp = new JPanel(new BorderLayout());
        dp.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Scan", 2, 2));
        gbc4.gridx = 0;
        gbc4.gridy = 0;
        gb4.setConstraints( dp, gbc4 );
        bottomPanel.add( dp );

        JPanel tp5 = new JPanel();
        GridBagLayout gb5 = new GridBagLayout();
        tp5.setLayout( gb5 );
        GridBagConstraints gbc5 = new GridBagConstraints();
        dp.add( tp5, BorderLayout.NORTH );
		gbc5.insets = new Insets(0,10,0,10);

		// One listener serves Start, Stop and Resume and tells them apart by the event source.
		ScanButtonListener scanBL = new ScanButtonListener();
		
		// Start Button
		startButton = new JButton("Start");
		startButton.addActionListener( scanBL );
		startButton.setEnabled(true);
	    gbc5.gridx = 0;
	    gbc5.gridy = 0;
	    gbc5.gridwidth = 1;
	    gb5.setConstraints( startButton, gbc5 );
	    tp5.add( startButton );

		stopButton = new JButton("Stop");
		stopButton.addActionListener( scanBL );
		// Only Start is enabled until a scan exists.
		stopButton.setEnabled(false);
	    gbc5.gridx = 1;
	    gbc5.gridy = 0;
	    gbc5.gridwidth = 1;
	    gb5.setConstraints( stopButton, gbc5 );
	    tp5.add( stopButton );

		resumeButton = new JButton("Resume");
		resumeButton.addActionListener( scanBL );
		resumeButton.setEnabled(false);
	    gbc5.gridx = 2;
	    gbc5.gridy = 0;
	    gbc5.gridwidth = 1;
	    gb5.setConstraints( resumeButton, gbc5 );
	    tp5.add( resumeButton );

		// component values
        JPanel cv = new JPanel();
        GridBagLayout gb6 = new GridBagLayout();
        cv.setLayout( gb6 );
        GridBagConstraints gbc6 = new GridBagConstraints();
        dp.add( cv, BorderLayout.CENTER );
		gbc6.insets = new Insets(0,10,0,10);
		gbc6.anchor = GridBagConstraints.WEST;

		// Readouts start as NA in orange; DisplayUpdater fills them.
		scanScanDataPanel = new JPanel();
		scanScanDataLabel = new JLabel();
		scanScanDataLabel.setText( scanDevice+"(R): " );
		scanScanDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		scanScanDataData = new JLabelFixedSize( 8 );
		scanScanDataData.setText( "NA" );
		scanScanDataData.setHorizontalAlignment( SwingConstants.LEFT );
		scanScanDataData.setForeground( Color.orange );
		scanScanDataLabel.setLabelFor(scanScanDataData );
		scanScanDataPanel.add( scanScanDataLabel );
		scanScanDataPanel.add( scanScanDataData );
		gbc6.gridx = 0;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( scanScanDataPanel, gbc6 );
		cv.add( scanScanDataPanel );
		scanScanDataPanel.setVisible(true);

		scanScanSetDataPanel = new JPanel();
		scanScanSetDataLabel = new JLabel();
		scanScanSetDataLabel.setText( scanDevice+"(S): " );
		scanScanSetDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		scanScanSetDataData = new JLabelFixedSize( 8 );
		scanScanSetDataData.setText( "NA" );
		scanScanSetDataData.setHorizontalAlignment( SwingConstants.LEFT );
		scanScanSetDataData.setForeground( Color.orange );
		scanScanSetDataLabel.setLabelFor( scanScanSetDataData );
		scanScanSetDataPanel.add( scanScanSetDataLabel );
		scanScanSetDataPanel.add( scanScanSetDataData );
		gbc6.gridx = 1;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( scanScanSetDataPanel, gbc6 );
		cv.add( scanScanSetDataPanel );
		scanScanSetDataPanel.setVisible(true);

		scanXScanDataPanel = new JPanel();
		scanXScanDataLabel = new JLabel();
		scanXScanDataLabel.setText( scanXDevice+": " );
		scanXScanDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		scanXScanDataData = new JLabelFixedSize( 8 );
		scanXScanDataData.setText( "NA" );
		scanXScanDataData.setHorizontalAlignment( SwingConstants.LEFT );
		scanXScanDataData.setForeground( Color.orange );
		scanXScanDataLabel.setLabelFor( scanXScanDataData );
		scanXScanDataPanel.add( scanXScanDataLabel );
		scanXScanDataPanel.add( scanXScanDataData );
		gbc6.gridx = 2;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( scanXScanDataPanel, gbc6 );
		cv.add( scanXScanDataPanel );
		// Hidden until a valid X device is entered; the associated, phase offset and beam readouts
		// below start hidden for the same reason.
		scanXScanDataPanel.setVisible(false);

		assocScanScanDataPanel = new JPanel();
		assocScanScanDataLabel = new JLabel();
		assocScanScanDataLabel.setText( assocScanDevice+"(R): " );
		assocScanScanDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		assocScanScanDataData = new JLabelFixedSize( 8 );
		assocScanScanDataData.setText( "NA" );
		assocScanScanDataData.setHorizontalAlignment( SwingConstants.LEFT );
		assocScanScanDataData.setForeground( Color.orange );
		assocScanScanDataLabel.setLabelFor( assocScanScanDataData );
		assocScanScanDataPanel.add( assocScanScanDataLabel );
		assocScanScanDataPanel.add( assocScanScanDataData );
		gbc6.gridx = 3;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( assocScanScanDataPanel, gbc6 );
		cv.add( assocScanScanDataPanel );
		assocScanScanDataPanel.setVisible(false);

		assocScanScanSetDataPanel = new JPanel();
		assocScanScanSetDataLabel = new JLabel();
		assocScanScanSetDataLabel.setText( assocScanDevice+"(S): " );
		assocScanScanSetDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		assocScanScanSetDataData = new JLabelFixedSize( 8 );
		assocScanScanSetDataData.setText( "NA" );
		assocScanScanSetDataData.setHorizontalAlignment( SwingConstants.LEFT );
		assocScanScanSetDataData.setForeground( Color.orange );
		assocScanScanSetDataLabel.setLabelFor( assocScanScanSetDataData );
		assocScanScanSetDataPanel.add( assocScanScanSetDataLabel );
		assocScanScanSetDataPanel.add( assocScanScanSetDataData );
		gbc6.gridx = 4;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( assocScanScanSetDataPanel, gbc6 );
		cv.add( assocScanScanSetDataPanel );
		assocScanScanSetDataPanel.setVisible(false);

		phaseOffsetDeviceSetDataPanel = new JPanel();
		phaseOffsetDeviceSetDataLabel = new JLabel();
		phaseOffsetDeviceSetDataLabel.setText( phaseOffsetDevice+"(S): " );
		phaseOffsetDeviceSetDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		phaseOffsetDeviceSetDataData = new JLabelFixedSize( 8 );
		phaseOffsetDeviceSetDataData.setText( "NA" );
		phaseOffsetDeviceSetDataData.setHorizontalAlignment( SwingConstants.LEFT );
		phaseOffsetDeviceSetDataData.setForeground( Color.orange );
		phaseOffsetDeviceSetDataLabel.setLabelFor( phaseOffsetDeviceSetDataData );
		phaseOffsetDeviceSetDataPanel.add( phaseOffsetDeviceSetDataLabel );
		phaseOffsetDeviceSetDataPanel.add( phaseOffsetDeviceSetDataData );
		gbc6.gridx = 5;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( phaseOffsetDeviceSetDataPanel, gbc6 );
		cv.add( phaseOffsetDeviceSetDataPanel );
		phaseOffsetDeviceSetDataPanel.setVisible(false);

		beamOnOffDeviceSetDataPanel = new JPanel();
		beamOnOffDeviceSetDataLabel = new JLabel();
		beamOnOffDeviceSetDataLabel.setText( beamOnOffDevice+"(S): " );
		beamOnOffDeviceSetDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		beamOnOffDeviceSetDataData = new JLabelFixedSize( 8 );
		beamOnOffDeviceSetDataData.setText( "NA" );
		beamOnOffDeviceSetDataData.setHorizontalAlignment( SwingConstants.LEFT );
		beamOnOffDeviceSetDataData.setForeground( Color.orange );
		beamOnOffDeviceSetDataLabel.setLabelFor( beamOnOffDeviceSetDataData );
		beamOnOffDeviceSetDataPanel.add( beamOnOffDeviceSetDataLabel );
		beamOnOffDeviceSetDataPanel.add( beamOnOffDeviceSetDataData );
		gbc6.gridx = 6;
		gbc6.gridy = 0;
		gbc6.gridwidth = 1;
		gb6.setConstraints( beamOnOffDeviceSetDataPanel, gbc6 );
		cv.add( beamOnOffDeviceSetDataPanel );
		beamOnOffDeviceSetDataPanel.setVisible(false);

		measurementScanDataLabel = new JLabel[maxMeasurementDevices];
		measurementScanDataData = new JLabelFixedSize [maxMeasurementDevices];
		measurementScanDataPanel = new JPanel [maxMeasurementDevices];
		// Measurement readouts fill row 1 four to a row: with four slots, columns 0 to 3; a fifth
		// would wrap to column 0 of row 2.
		int hwp = maxMeasurementDevices;
		int horizLoc = 0;
		int gbcIndexVert = 1;
		int gbcIndexHorizStart = horizLoc;
		int gbcIndexHoriz = horizLoc;
		int gbcIndexHorizLow = gbcIndexHorizStart;
		int gbcIndexHorizHigh = gbcIndexHorizStart + hwp;
		for (int i=0; i<maxMeasurementDevices; i++)
		{
			measurementScanDataPanel[i] = new JPanel();
			measurementScanDataLabel[i] = new JLabel();
			measurementScanDataLabel[i].setText( measurementDevice[i]+": " );
			measurementScanDataLabel[i].setHorizontalAlignment( SwingConstants.RIGHT );
			measurementScanDataData[i] = new JLabelFixedSize( 8 );
			measurementScanDataData[i].setText( "NA" );
			measurementScanDataData[i].setHorizontalAlignment( SwingConstants.LEFT );
			measurementScanDataData[i].setForeground( Color.orange );
			measurementScanDataLabel[i].setLabelFor( measurementScanDataData[i] );
			measurementScanDataPanel[i].add( measurementScanDataLabel[i] );
			measurementScanDataPanel[i].add( measurementScanDataData[i] );
			gbc6.gridx = gbcIndexHoriz;
			gbc6.gridy = gbcIndexVert;
			gbc6.gridwidth = 1;
			gb6.setConstraints( measurementScanDataPanel[i], gbc6 );
			cv.add( measurementScanDataPanel[i] );
			// Slots with no device name get no readout.
			if (measurementDevice[i].length() <= 0)  measurementScanDataPanel[i].setVisible(false);
			gbcIndexHoriz++;
			if (gbcIndexHoriz >= gbcIndexHorizHigh)
			{
				gbcIndexHoriz = gbcIndexHorizLow;
				gbcIndexVert++;
			}
		}

		monitorScanDataPanel = new JPanel();
		monitorScanDataLabel = new JLabel();
		monitorScanDataLabel.setText( monitorDevice+"(:" );
		monitorScanDataLabel.setHorizontalAlignment( SwingConstants.RIGHT );
		monitorScanDataData = new JLabelFixedSize( 8 );
		monitorScanDataData.setText( "NA" );
		monitorScanDataData.setHorizontalAlignment( SwingConstants.LEFT );
		monitorScanDataData.setForeground( Color.orange );
		monitorScanDataLabel.setLabelFor( monitorScanDataData );
		monitorScanDataPanel.add( monitorScanDataLabel );
		monitorScanDataPanel.add( monitorScanDataData );
		gbc6.gridx = 0;
		gbc6.gridy = 3;
		gbc6.gridwidth = 1;
		gb6.setConstraints( monitorScanDataPanel, gbc6 );
		cv.add( monitorScanDataPanel );
		// Shown only while a monitor device is set.
		monitorScanDataPanel.setVisible(monitorFlag);

        // bottom panel button panel
        JPanel bbP = new JPanel();
        GridBagLayout gb7 = new GridBagLayout();
        bbP.setLayout( gb7 );
        GridBagConstraints gbc7 = new GridBagConstraints();
        dp.add( bbP, BorderLayout.SOUTH );
		gbc7.insets = new Insets(0,10,0,10);

        // Saves the latest completed scan as a CSV file.
        JButton writeCsvButton = new JButton("Write CSV File");
        writeCsvButton.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
					writeCsvFile();
                }
            }
        );
        writeCsvButton.setEnabled(true);
	    gbc7.gridx = 1;
	    gbc7.gridy = 0;
	    gbc7.gridwidth = 1;
	    gb7.setConstraints( writeCsvButton, gbc7 );
	    bbP.add( writeCsvButton );

		JButton restoreInitialB = new JButton("Restore Initial Settings");
        restoreInitialB.addActionListener(
            new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
					// Restoring goes through the latest scan, so nothing happens before a scan has
					// been started.
					if (doScanActive != null) doScanActive.restoreInitialSettings();
                }
            }
        );
        restoreInitialB.setEnabled(true);
	    gbc7.gridx = 0;
	    gbc7.gridy = 0;
	    gbc7.gridwidth = 1;
	    gb7.setConstraints( restoreInitialB, gbc7 );
	    bbP.add( restoreInitialB );

		// message window

		JPanel bottom = new JPanel();
		bottom.setLayout(new BorderLayout());

		JPanel messagePanel = new JPanel();
		// Every status and error message of the frame goes to this window.
		messageWindow = new ApplicationMessageWindow(6, 80);
		messageWindow.setBackground(Color.white);
		messagePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                                                    createLineBorder(Color.blue), "Messages", 2, 2));
		messagePanel.setLayout(new BorderLayout());
		messagePanel.add(messageWindow, BorderLayout.CENTER);

		bottom.add(messagePanel, BorderLayout.CENTER);
		mainPanel.add(bottom, BorderLayout.SOUTH);
	}


    @Override
    protected void safeClose() {
        // Releases the three jobs and the client before saving the setup and closing.
        if (scanDeviceReadingJob != null) {
            scanDeviceReadingJob.dispose();
        }
        if (scanDeviceSettingJob != null) {
            scanDeviceSettingJob.dispose();
        }
        if (measurementReadingJob != null) {
            measurementReadingJob.dispose();
        }
        // A failure here is ignored so the setup is still saved.
        try {
            daqClient.dispose();
        } catch (Exception e) {
        }
        // Saves the current form as setup 1, unprotected and titled Last Exit; that is the setup
        // jbInit reads the clock event from on the next start.
        writeDB(1, "Last Exit", false);
        System.out.println("PIP2IT Cavity Phase Scan safe close");
        super.safeClose();
    }


    /**
     * Looks a device name up in the device table and returns its device index, or 0 when the
     * lookup fails or finds no row; callers treat 0 as an invalid name.
     */
    public int nameToDi(String device) {
        device = new String(device).trim();
        CachedResultSet crs;
        try {
            DbServer db = DbServer.getDbServer("adbs");
            // PQLQuote quotes the name before it is placed in the query text.
            crs = db.executeQuery("SELECT di FROM accdb.device WHERE name = " + DbServer.PQLQuote(device));
        }
        catch (SQLException e) {
            e.printStackTrace();
            messageWindow.severe("SQL error on name to di conversion ", Color.red);
            String s = "   " + e.getMessage();
            messageWindow.severe(s, Color.red);
            return 0;
        }
        // No row means the name is unknown; the message shows the trimmed name.
        if (crs.size() < 1) {
            String s = device + " is a Bad device";
            messageWindow.severe(s, Color.red);
            return 0;
        }
        // Only the first row is used.
        crs.first();
        return crs.getInt(1);
    }


    /**
     * Saves the latest scan only once it has completed; the file must be new, and its folder and
     * name are remembered for the next save.
     */
    public void writeCsvFile() {
        if (doScanActive == null) {
            return;
        }
        // A scan that is still running or was stopped early is not written.
        if (!doScanActive.completed) {
            return;
        }
        JFileChooser jfc = new JFileChooser(lastDir);
        jfc.setSelectedFile(new File(lastDir, fileName));
        int action = jfc.showSaveDialog(jFrame);
        if (action != JFileChooser.APPROVE_OPTION) {
            if (messageWindow != null) {
                messageWindow.info("Nothing Saved", darkGreen);
            }
            return;
        }
        File file = jfc.getSelectedFile();
        // A folder or an existing file is refused, so nothing is ever overwritten.
        if (file.isDirectory()) {
            if (messageWindow != null) {
                messageWindow.info("No File Selected", Color.red);
            }
            return;
        }
        if (file.isFile()) {
            if (messageWindow != null) {
                messageWindow.info("File already exists", Color.red);
            }
            return;
        }
        // Remembered even if the write below fails.
        lastDir = file.getParentFile();
        fileName = file.getName();
        String err = null;
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
        } catch (IOException e) {
            err = "File Open error ";
            if (messageWindow != null) {
                messageWindow.severe(err, Color.red);
            }
            err = "   " + e.getMessage();
            if (messageWindow != null) {
                messageWindow.severe(err, Color.red);
            }
            return;
        }
        // Header and rows use the devices and flags stored in the scan, not the current form.
        String scanDevice = doScanActive.getScanDevice();
        String scanXDevice = doScanActive.getScanXDevice();
        boolean scanXDeviceOn = doScanActive.getScanXDeviceFlag();
        String assocScanDevice = doScanActive.getAssocScanDevice();
        boolean assocScanDeviceOn = doScanActive.getAssocScanFlag();
        String[] measurementDevices = doScanActive.getMeasurementDevices();
        boolean[] measurementDevicesOn = doScanActive.getMeasurementDeviceFlags();
        ArrayList data = doScanActive.getData();


        // Header order matches the row order below. With only scan device A and one measurement
        // device M it reads: A(S),A(R) Timestamp,A(R),M Timestamp,M.
        StringBuffer line = new StringBuffer();
        line.append(scanDevice + "(S),");
        line.append(scanDevice + "(R) Timestamp,");
        line.append(scanDevice + "(R),");

        if (scanXDeviceOn) {
            line.append(scanXDevice + "(R)Avg Timestamp,");
            line.append(scanXDevice + "(R)Avg,");
        }
        if (assocScanDeviceOn) {
            line.append(assocScanDevice + "(S),");
            line.append(assocScanDevice + "(R) Timestamp,");
            line.append(assocScanDevice + "(R),");
        }
        for (int i = 0; i < measurementDevices.length; i++) {
            if (measurementDevicesOn[i]) {
                line.append(measurementDevices[i] + " Timestamp,");
                line.append(measurementDevices[i] + ",");
            }
        }
        // Every field is written with a trailing comma, and the last one is replaced by the
        // newline.
        line.setCharAt(line.length() - 1, '\n');
        try {
            fw.write(line.toString());
        } catch (IOException e) {
            err = "File Write error ";
            if (messageWindow != null) {
                messageWindow.severe(err, Color.red);
            }
            err = "   " + e.getMessage();
            if (messageWindow != null) {
                messageWindow.severe(err, Color.red);
            }
            try {
                fw.close();
            } catch (IOException e2) {
            }
            return;
        }
        // One row per scan point, with the same optional column groups as the header.
        for (int i = 0; i < data.size(); i++) {
            ScanDataPoint sdp = (ScanDataPoint) data.get(i);
            line = new StringBuffer();
            line.append(Double.toString(sdp.scanSet) + ",");

            // Timestamps are taken as milliseconds, as Date(long) expects, and written with
            // millisecond precision.
            Date d = new Date(sdp.scanReadTimeStamp);
            line.append(timeStampFormat.format(d) + ",");

            line.append(Double.toString(sdp.scanRead) + ",");

            if (scanXDeviceOn) {
                d = new Date(sdp.scanXReadTimeStamp);
                line.append(timeStampFormat.format(d) + ",");
                line.append(Double.toString(sdp.scanXRead) + ",");
            }
            if (assocScanDeviceOn) {
                line.append(Double.toString(sdp.assocScanSet) + ",");

                d = new Date(sdp.assocScanReadTimeStamp);
                line.append(timeStampFormat.format(d) + ",");
                line.append(Double.toString(sdp.assocScanRead) + ",");
            }
            for (int j = 0; j < measurementDevices.length; j++) {
                if (measurementDevicesOn[j]) {
                    d = new Date(sdp.measurementTimeStamp[j]);
                    line.append(timeStampFormat.format(d) + ",");
                    line.append(Double.toString(sdp.measurement[j]) + ",");
                }
            }
            // The trailing comma is replaced with the newline, as in the header.
            line.setCharAt(line.length() - 1, '\n');
            // A failed write closes the file and stops, leaving the lines written so far.
            try {
                fw.write(line.toString());
            } catch (IOException e) {
                err = "File Write error ";
                if (messageWindow != null) {
                    messageWindow.severe(err, Color.red);
                }
                err = "   " + e.getMessage();
                if (messageWindow != null) {
                    messageWindow.severe(err, Color.red);
                }
                try {
                    fw.close();
                } catch (IOException e2) {
                }
                return;
            }
        }
        try {
            fw.close();
        } catch (IOException e) {
            return;
        }
        err = fileName + " successfully written to " + lastDir;
        if (messageWindow != null) {
            messageWindow.info(err, darkGreen);
        }
    }


    // Loads a stored setup into the form; returns false if it could not be read
    public boolean readDB(int setupFile) {
        // Keys of 0 or less are refused before the database is asked.
        if (setupFile <= 0) {
            return false;
        }
        // dbFile returns three result sets, in the order of DBTables: header, values and
        // measurements.
        CachedResultSet dbSet[] = dbFile.readDB(setupFile);
        if (dbSet == null) {
            return false;
        }
        CachedResultSet crsSetup = dbSet[0];
        CachedResultSet crsDevice = dbSet[1];
        CachedResultSet crsMeasurement = dbSet[2];
        // Header columns: key, date, title and a protected flag stored as an integer.
        this.setupFile = crsSetup.getInt(1);
        setupFileDate = crsSetup.getTimestamp(2);
        setupFileTitle = crsSetup.getString(3);
        setupFileProtected = crsSetup.getInt(4) != 0;

        // The stored count is read but replaced by the current slot count, so exactly four slots
        // are loaded.
        int nm = crsDevice.getInt(2);
        if (nm != maxMeasurementDevices) {
            nm = maxMeasurementDevices;
        }

        // Device names are set through their fields, so each listener checks the name, builds the
        // setting name and rebuilds the jobs as if it were typed.
        String s = crsDevice.getString(3);
        scanDeviceTF.setValue(s);
        double d = crsDevice.getDouble(4);
        scanStartTF.setValue(new Double(d));
        d = crsDevice.getDouble(5);
        scanStopTF.setValue(new Double(d));
        d = crsDevice.getDouble(6);
        scanStepSizeTF.setValue(new Double(d));
        d = crsDevice.getDouble(7);
        plotMinTF.setValue(new Double(d));
        d = crsDevice.getDouble(8);
        plotMaxTF.setValue(new Double(d));
        s = crsDevice.getString(9);
        monitorDeviceTF.setValue(s);
        d = crsDevice.getDouble(10);
        monitorMinTF.setValue(new Double(d));
        d = crsDevice.getDouble(11);
        monitorMaxTF.setValue(new Double(d));
        int i = crsDevice.getInt(12);
        // Combos and check boxes are set together with their fields, so the fields are correct
        // whatever their listeners do.
        monitorTypeCB.setSelectedIndex(i);
        monitorType = i;
        i = crsDevice.getInt(13);
        restoreInitialCompletionCB.setSelected(i != 0);
        restoreInitialCompletion = i != 0;
        i = crsDevice.getInt(14);
        restoreInitialStopCB.setSelected(i != 0);
        restoreInitialStop = i != 0;
        i = crsDevice.getInt(15);
        // Numeric values go only into the fields, and the fields' listeners copy and clamp them.
        numEventsToWaitTF.setValue(new Integer(i));
        i = crsDevice.getInt(16);
        numEventsToWaitInitialTF.setValue(new Integer(i));

        i = crsDevice.getInt(17);
        scanDeviceDelayOrPeriodTF.setValue(new Integer(i));

        // The stored clock value is a combo index; it is turned into the item text and then the
        // event number, which works because item i is event i.
        i = crsDevice.getInt(18);
        measurementClockEventJComboBox.setSelectedItem(s
                = (String) measurementClockEventJComboBox.getItemAt(i));
        measurementClockEvent = measurementClockEventJComboBox.eventFromItem(s);
        measurementPeriodic = (measurementClockEvent < 0 || measurementClockEvent > 255);
        // Rebuilds the event job for the loaded event; later field changes in this method may
        // rebuild it again.
        setupDMQJobs.setupEvent();

        i = crsDevice.getInt(19);
        measurementDelayTypeCB.setSelectedIndex(i);
        measurementDelayType = (String) measurementDelayTypeCB.getSelectedItem();

        i = crsDevice.getInt(20);
        measurementDelayOrPeriodTF.setValue(new Integer(i));

        i = crsDevice.getInt(21);
        showPointsCB.setSelected(i != 0);
        showPoints = i != 0;

        i = crsDevice.getInt(22);
        connectPointsCB.setSelected(i != 0);
        connectPoints = i != 0;

        i = crsDevice.getInt(23);
        gridCB.setSelected(i != 0);
        grid = i != 0;

        i = crsDevice.getInt(24);
        lineWidthTF.setValue(new Integer(i));

        i = crsDevice.getInt(25);
        pointSizeTF.setValue(new Integer(i));

        i = crsDevice.getInt(26);
        numMeasurementAverageTF.setValue(new Integer(i));

        d = crsDevice.getDouble(27);
        measurementPhaseMinTF.setValue(new Double(d));

        d = crsDevice.getDouble(28);
        measurementPhaseMaxTF.setValue(new Double(d));

        s = crsDevice.getString(29);
        assocScanDeviceTF.setValue(s);
        d = crsDevice.getDouble(30);
        assocScanStartTF.setValue(new Double(d));
        d = crsDevice.getDouble(31);
        assocScanStepSizeTF.setValue(new Double(d));
        i = crsDevice.getInt(32);
        assocPhaseDeviceCB.setSelected(i != 0);
        assocPhaseDevice = i != 0;
        s = crsDevice.getString(33);
        scanXDeviceTF.setValue(s);
        d = crsDevice.getDouble(34);
        initialFinalStepSizeTF.setValue(new Double(d));
        s = crsDevice.getString(35);
        phaseOffsetDeviceTF.setValue(s);
        s = crsDevice.getString(36);
        beamOnOffDeviceTF.setValue(s);

        // five columns per measurement device, after the leading column
        int colOffset = 1;
        // Each slot has five columns after the leading one: slot 0 uses columns 2 to 6, slot 1
        // columns 7 to 11, and so on.
        for (int j = 0; j < nm; j++, colOffset += 5) {
            s = crsMeasurement.getString(1 + colOffset);
            // The name goes through the field listener, which turns FAKE into the slot's FAKE name
            // and checks other names.
            measurementDeviceTF[j].setValue(s);

            d = crsMeasurement.getDouble(2 + colOffset);
            measurementMinTF[j].setValue(new Double(d));

            d = crsMeasurement.getDouble(3 + colOffset);
            measurementMaxTF[j].setValue(new Double(d));

            i = crsMeasurement.getInt(4 + colOffset);
            measurementPhaseDeviceCB[j].setSelected(i != 0);
            measurementPhaseDevice[j] = i != 0;

            i = crsMeasurement.getInt(5 + colOffset);
            measurementInFitAverageCB[j].setSelected(i != 0);
            measurementInFitAverage[j] = i != 0;
        }
        setupFileTitleLabel.setText("Setup Title:   " + setupFileTitle);
        return true;
    }


    // Returns the stored clock event combo box index, or -1
    public int readDBClockeventIndex(int setupFile) {
        // Reads the whole setup only to return its stored clock combo index; returns -1 when the
        // key is 0 or less or nothing could be read.
        if (setupFile <= 0) {
            return (-1);
        }
        CachedResultSet dbSet[] = dbFile.readDB(setupFile);
        if (dbSet == null) {
            return (-1);
        }
        CachedResultSet crsDevice = dbSet[1];
        return (crsDevice.getInt(18));
    }


    // Returns true if setupFile is protected
    public boolean isDBProtected(int setupFile) {
        // Each of these four methods passes the call straight to dbFile.
        return dbFile.isDBProtected(setupFile);
    }


    public String getDBTitle(int setupFile) {
        return dbFile.getDBTitle(setupFile);
    }


    public boolean deleteDB(int setupFile, boolean includeProtected) {
        return dbFile.deleteDB(setupFile, includeProtected);
    }


    public boolean changeDBProtection(int setupFile, boolean protect) {
        return dbFile.changeDBProtection(setupFile, protect);
    }


    public boolean writeDB (int key, String title, boolean protect) {
        // Builds the three rows of a setup as comma-separated value lists and hands them to dbFile
        // under the given key; returns false when the key is 0 or less, no title is given or the
        // write fails.
        if (key <= 0) return false;
        // A null title opens a prompt seeded with the current title; cancelling it aborts the
        // write.
        if (title == null) { if ((title = dbFile.askTitle(setupFileTitle)) == null)  return false; }
        // The measurement row always holds ten groups of five values, whatever the slot count.
        final int numColumns = 10;
        StringBuffer header = new StringBuffer();
        StringBuffer table1 = new StringBuffer();
        StringBuffer table2 = new StringBuffer();
        // Both value rows start with the key.
        table1.append(key + " , ");
        table2.append(key + " , ");
        String row2terminator = " , ";
        // Values follow the column order readDB reads back, starting with the slot count in column
        // 2.
        table1.append(Integer.toString(maxMeasurementDevices));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote(    scanDevice              ));
        table1.append(row2terminator);
        table1.append(Double.toString( scanStart                    ));
        table1.append(row2terminator);
        table1.append(Double.toString( scanStop                     ));
        table1.append(row2terminator);
        table1.append(Double.toString( scanStepSize                 ));
        table1.append(row2terminator);
        table1.append(Double.toString( plotMin                      ));
        table1.append(row2terminator);
        table1.append(Double.toString( plotMax                      ));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote(    monitorDevice           ));
        table1.append(row2terminator);
        table1.append(Double.toString( monitorMin                   ));
        table1.append(row2terminator);
        table1.append(Double.toString( monitorMax                   ));
        table1.append(row2terminator);
        table1.append(Integer.toString(monitorType                  ));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(restoreInitialCompletion)));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(restoreInitialStop)));
        table1.append(row2terminator);
        table1.append(Integer.toString(numEventsToWait              ));
        table1.append(row2terminator);
        table1.append(Integer.toString(numEventsToWaitInitial       ));
        table1.append(row2terminator);
        table1.append(Integer.toString(scanDeviceDelayOrPeriod      ));
        table1.append(row2terminator);
        // Stores the combo index, not the event number; readDB and readDBClockeventIndex read it
        // back as an index.
        table1.append(Integer.toString(measurementClockEventJComboBox.getSelectedIndex()));
        table1.append(row2terminator);
        table1.append(Integer.toString(measurementDelayTypeCB.getSelectedIndex()));
        table1.append(row2terminator);
        table1.append(Integer.toString(measurementDelayOrPeriod     ));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(showPoints      )));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(connectPoints   )));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(grid            )));
        table1.append(row2terminator);
        table1.append(Integer.toString(lineWidth                    ));
        table1.append(row2terminator);
        table1.append(Integer.toString(pointSize                    ));
        table1.append(row2terminator);
        table1.append(Integer.toString(numMeasurementAverage        ));
        table1.append(row2terminator);
        table1.append(Double.toString( measurementPhaseMin          ));
        table1.append(row2terminator);
        table1.append(Double.toString( measurementPhaseMax          ));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote(    assocScanDevice         ));
        table1.append(row2terminator);
        table1.append(Double.toString( assocScanStart               ));
        table1.append(row2terminator);
        table1.append(Double.toString( assocScanStepSize            ));
        table1.append(row2terminator);
        table1.append(Integer.toString(dbFile.getInteger(assocPhaseDevice)));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote(    scanXDevice      ));
        table1.append(row2terminator);
        table1.append(Double.toString( initialFinalStepSize         ));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote( phaseOffsetDevice          ));
        table1.append(row2terminator);
        table1.append(DbServer.PQLQuote( beamOnOffDevice            ));
        // The last value ends with a space rather than a separator.
        table1.append(" ");
        String rowTerminator = row2terminator;

        int i;
        for (i=0; i < numColumns; ++i) {
          if (i < maxMeasurementDevices) {
            // The name is taken from the field, so a simulated slot is saved as FAKE, which the
            // field listener renames on reading.
            table2.append(DbServer.PQLQuote(    (String) measurementDeviceTF[i].getValue()));
            table2.append(rowTerminator);
            table2.append(Double.toString( measurementMin[i]    ));
            table2.append(rowTerminator);
            table2.append(Double.toString( measurementMax[i]    ));
            table2.append(rowTerminator);
            table2.append(Integer.toString(dbFile.getInteger(measurementPhaseDevice[i] )));
            table2.append(rowTerminator);
            table2.append(Integer.toString(dbFile.getInteger(measurementInFitAverage[i] )));
          }
          else {
            table2.append(DbServer.PQLQuote(                     ""));
            table2.append(rowTerminator);
            table2.append(Double.toString( 0.             ));
            table2.append(rowTerminator);
            table2.append(Double.toString( 10.            ));
            table2.append(rowTerminator);
            table2.append(Integer.toString(dbFile.getInteger(true)));
            table2.append(rowTerminator);
            table2.append(Integer.toString(dbFile.getInteger(true)));
         }
          if (i == numColumns-1) rowTerminator = " ";      // do not append extra row separator on last row
          table2.append(rowTerminator);
        }
        Date date = new Date();
        // The header always stores 0 in its protected column; the protect argument goes separately
        // to dbFile.writeDB.
        int _protect = 0;
        header.append( key + " , " );
        header.append(DbServer.PQLQuote(dbFile.formatDate(date)));
        header.append( " , " );
        header.append(DbServer.PQLQuote(title));
        header.append( " , " );
        header.append(Integer.toString(_protect));
        // One string per table, three in all.
        String[] tables = new String[DBTables.length];
        tables[0] = header.toString();
        tables[1] = table1.toString();
        tables[2] = table2.toString();
        // The frame's setup date, title and protection change only after a successful write.
        if (!dbFile.writeDB(key, tables, protect)) return false;
        setupFileDate = date;
        setupFileProtected = _protect != 0;
        setupFileTitle = title;
        return true;
    }


    public int selectFile (int defaultKey, boolean protect ) {
        return dbFile.selectFile(defaultKey, protect );    }


    /**
     * Opens a modal dialog that proposes zero plus delta, wrapped into -180..180, as the new phase
     * offset, and on apply walks the offset device there from zero in steps of step.
     */
    public void  createPhaseOffsetSetDialog(Frame parent, double zero, double delta, double step) {
        final JDialog d = new JDialog(parent,"Set Phase Offset", true);
        // The dialog is modal, so the frame waits here until it closes.
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        d.setSize(500,150);              // !!! fix this to properly autosize
        d.setBackground(Color.white);
        d.getContentPane().setLayout(new BorderLayout());

        // wrap the requested phase into [-180, 180]
        phaseOffsetSet = zero + delta;
        // Each wrap is applied once: 170 plus 20 gives 190 and becomes -170, and -170 minus 30
        // gives -200 and becomes 160.
        if (phaseOffsetSet < -180) phaseOffsetSet += 360;
        if (phaseOffsetSet >  180) phaseOffsetSet -= 360;
        // Stepping starts from the current setting, so the device moves from where it is.
        phaseOffsetSetInitial = zero;
        // The sign of the step is chosen later from the direction of travel.
        phaseOffsetSetStepSize = Math.abs(step);

        JPanel p = new JPanel();
        d.getContentPane().add(p, BorderLayout.CENTER);

        JPanel pp = new JPanel();
        // The label shows the sum, e.g. current 10 and fit average 12 give "(10 + 12 = 22):".
        final String label = phaseOffsetDevice + " (" + nf.format(zero) + " + " + nf.format(delta) + " = "
                                               + nf.format(phaseOffsetSet) + "):";
        JLabel jl = new JLabel(label);

        phaseOffsetSetTF = new JFormattedTextField(nf);
        phaseOffsetSetTF.setColumns(10);
        phaseOffsetSetTF.setValue(new Double(phaseOffsetSet));
        phaseOffsetSetTF.addPropertyChangeListener("value",
                                                   new PropertyChangeListener() {
                                                           public void propertyChange(PropertyChangeEvent e) {
                                                             // The user may edit the target; the apply handler
                                                             // uses whatever value is committed.
                                                             phaseOffsetSet = ((Number)phaseOffsetSetTF.getValue()).doubleValue();
                                                             phaseOffsetSetTF.setValue((Number)phaseOffsetSetTF.getValue());
                                                           }});
        // Unlike the form fields, valid text is committed when focus is lost.
        phaseOffsetSetTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        pp.add(jl);
        pp.add(phaseOffsetSetTF);
        p.add(pp);

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(
                new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                          // Closing without applying leaves the device unchanged.
                          d.setVisible(false);
                          d.dispose();
                        }
                    });
        JButton applyButton = new JButton("Set Phase Offset");
        applyButton.addActionListener(
                new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // step from the initial phase toward the requested one, one setting per step
                            double nextPhaseOffsetSet = phaseOffsetSetInitial;
                            double deltaPhaseOffsetSet = phaseOffsetSetStepSize;
                            // Stepping is downward when the target is below the start.
                            if (phaseOffsetSet < phaseOffsetSetInitial) deltaPhaseOffsetSet = -phaseOffsetSetStepSize;
                            boolean moreSteps = true;
                            // A step of 0 would never reach the target, so 1 is used instead.
                            if (deltaPhaseOffsetSet == 0) deltaPhaseOffsetSet = 1;
                            boolean testing = false;     //!!! testing should be false
                            while (moreSteps) {
                                // With start 10, target 22 and step 5 the settings are 15, 20 and
                                // then 22, the last step being clamped to the target.
                                nextPhaseOffsetSet += deltaPhaseOffsetSet;
                                if (deltaPhaseOffsetSet > 0) {
                                  // Reaching or passing the target sets exactly the target and
                                  // ends the loop.
                                  if (nextPhaseOffsetSet >= phaseOffsetSet) { nextPhaseOffsetSet = phaseOffsetSet; moreSteps = false; }
                                }
                                else {
                                  if (nextPhaseOffsetSet <= phaseOffsetSet) { nextPhaseOffsetSet = phaseOffsetSet; moreSteps = false; }
                                }
                                if (testing) {
                                  System.out.println("set Phase Offset " + nextPhaseOffsetSet );
                                }
                                else {
                                  // Each step is sent as a timed number converted to the protocol
                                  // form setData takes.
                                  DAQData.Reply deviceReply = TimedNumberFactory.toProto (new TimedDouble (nextPhaseOffsetSet));
                                  // The current thread is recorded so the callback can interrupt
                                  // it when this setting completes.
                                  SettingCommunication settingCommunication = new SettingCommunication(phaseOffsetDeviceSet, Thread.currentThread());
                                  ScanDeviceSettingCallback scanDeviceSettingCallback = new ScanDeviceSettingCallback(settingCommunication);
                                  // The callback is attached before the setting is sent, so its
                                  // reply cannot be missed.
                                  scanDeviceSettingJob.addDataCallback(scanDeviceSettingCallback);
                                  try                       { scanDeviceSettingJob.setData(phaseOffsetDeviceSet, deviceReply); }
                                  catch (JobException je) {
                                     // A refused setting is reported and the dialog closes; the
                                     // steps sent earlier stay in effect.
                                     messageWindow.severe( phaseOffsetDevice + " JobException on set " + je.getFacilityCode() + " " + je.getErrorNumber(), Color.red);
                                     messageWindow.severe( "       " + je.toString(), Color.red);
                                     scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                                     d.setVisible(false);
                                     d.dispose();
                                     return;
                                  }
                                  // the setting callback interrupts this thread when the setting completes
                                  boolean waiting = true;
                                  // Waits up to ten seconds; being interrupted is the signal that
                                  // the callback has seen this setting complete.
                                  try                       { Thread.sleep(10000);   }
                                  catch (InterruptedException e2) { waiting = false;       }
                                  // A full ten seconds without an interrupt is treated as a
                                  // timeout, and the loop ends.
                                  if (waiting) {
                                          messageWindow.severe(phaseOffsetDevice + " Setting Timeout " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
                                          scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                                          d.setVisible(false);
                                          d.dispose();
                                          return;
                                  }
                                  // The callback stores a nonzero code when the device reported an
                                  // error.
                                  if (settingCommunication.error != 0) {
                                          messageWindow.severe(phaseOffsetDevice + " Setting Error " + settingCommunication.error + "  " + settingCommunication.settingComplete,  Color.red);
                                          scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                                          d.setVisible(false);
                                          d.dispose();
                                          return;
                                  }
                                  // Each step uses a new callback, so the old one is removed
                                  // before the next setting.
                                  scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                                  // Short pause between consecutive settings.
                                  try { Thread.sleep(50);} catch (InterruptedException e3) {}
                                }
                            }
                            // Closes the dialog once the target has been set.
                            d.setVisible(false);
                            d.dispose();
                           }
                    });
        JPanel ppp = new JPanel();
        ppp.add(cancelButton);
        ppp.add(applyButton);
        d.getContentPane().add(ppp,BorderLayout.SOUTH);

        d.setLocationRelativeTo(parent);
        d.setVisible(true);
    }



    ////////////////////////////////////////////////////////////////////////
    // Interface: PropertyChangeListener for JFormattedTextField
    ////////////////////////////////////////////////////////////////////////
    class MeasurementDeviceTFPropListener implements PropertyChangeListener {
      /**
       * Each listener stores its slot index so one class can serve every slot.
       */
      MeasurementDeviceTFPropListener(int ii) {iiDevice = ii;}
      @Override
      public
      void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Measurement names: empty clears the slot, FAKE selects the simulated device, a short or
        // unknown name restores the previous one, and a valid name is stored in the ':' form.
        String origStr = ((String)measurementDeviceTF[iiDevice].getValue());
        String str = origStr.trim().toUpperCase();
        // An empty name frees the slot; setupEvent then clears its flag.
        if (str.length() <= 0) measurementDevice[iiDevice] = new String("");
        else {
          // The stored name gets the slot number, e.g. FAKE3 for the third slot, while the field
          // keeps FAKE.
          if (str.equals("FAKE")) measurementDevice[iiDevice] = new String("FAKE" + (iiDevice + 1));
          else {
            if (str.length() < 4) {
              messageWindow.severe("Illegal Name", Color.RED);
              // Restoring the previous stored name puts it back into the field.
              str = new String(measurementDevice[iiDevice]);
            }
            else {
              StringBuffer strBuf = new StringBuffer(str);
              strBuf.setCharAt(1,':');
              str = strBuf.toString();
              // Only a name with a device index is kept.
              if (nameToDi(str) != 0) {
                measurementDevice[iiDevice] = new String(str);
              }
              else {
                str = new String(measurementDevice[iiDevice]);
              }
            }
          }
        }
        // Writing back the cleaned text fires this listener once more; that nested pass changes
        // nothing further.
        if (!origStr.equals(str)) origStr = str;
        measurementDeviceTF[iiDevice].setValue(origStr);
        measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice] + ": ");
        // The readout is shown only while the slot has a name.
        if (measurementDevice[iiDevice].length() <= 0) measurementScanDataPanel[iiDevice].setVisible(false);
        else                                           measurementScanDataPanel[iiDevice].setVisible(true);
        if (doScanActive != null && doScanActive.getScanning()) {
          stopButton.doClick();
        }
        // Measurement devices are read on the event job, so only that job is rebuilt.
        setupDMQJobs.setupEvent();
      }
      int iiDevice;
    }

    ////////////////////////////////////////////////////////////////////////
    // Interface: PropertyChangeListener for JFormattedTextField
    ////////////////////////////////////////////////////////////////////////
    class MeasurementMinTFPropListener implements PropertyChangeListener {
      MeasurementMinTFPropListener(int ii) {iiDevice = ii;}
      @Override
      public
      void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // The committed bound is copied into the slot, and writing back the same value fires no
        // new event.
        measurementMin[iiDevice] = ((Number)measurementMinTF[iiDevice].getValue()).doubleValue();
        measurementMinTF[iiDevice].setValue((Number)measurementMinTF[iiDevice].getValue());
      }
      int iiDevice;
    }

    ////////////////////////////////////////////////////////////////////////
    // Interface: PropertyChangeListener for JFormattedTextField
    ////////////////////////////////////////////////////////////////////////
    class MeasurementMaxTFPropListener implements PropertyChangeListener {
      MeasurementMaxTFPropListener(int ii) {iiDevice = ii;}
      @Override
      public
      void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        measurementMax[iiDevice] = ((Number)measurementMaxTF[iiDevice].getValue()).doubleValue();
        measurementMaxTF[iiDevice].setValue((Number)measurementMaxTF[iiDevice].getValue());
      }
      int iiDevice;
    }

    ////////////////////////////////////////////////////////////////////////
    // Interface: ActionListener for JCheckBox
    ////////////////////////////////////////////////////////////////////////
    class MeasurementPhaseDeviceCBListener implements ActionListener {
      MeasurementPhaseDeviceCBListener(int ii) { iiDevice = ii; }
      @Override
      public
      void actionPerformed(ActionEvent actionEvent) {
        // Controls whether the Fit buttons fit this slot.
        measurementPhaseDevice[iiDevice] = measurementPhaseDeviceCB[iiDevice].isSelected();
      }
      int iiDevice;
    }

    ////////////////////////////////////////////////////////////////////////
    // Interface: ActionListener for JCheckBox
    ////////////////////////////////////////////////////////////////////////
    class measurementInFitAverageCBListener implements ActionListener {
      measurementInFitAverageCBListener(int ii) { iiDevice = ii; }
      @Override
      public
      void actionPerformed(ActionEvent actionEvent) {
        // Controls whether this slot's fit counts in the averages.
        measurementInFitAverage[iiDevice] = measurementInFitAverageCB[iiDevice].isSelected();
      }
      int iiDevice;
    }


    ////////////////////////////////////////////////////////////////////////
    // Class for the deviceSetting Job
    ////////////////////////////////////////////////////////////////////////
    class SettingCommunication {
      /**
       * Thread that waits for the setting; the callback interrupts it on completion.
       */
      public Thread thread = null;
      public boolean settingComplete = false;
      /**
       * Nonzero until the callback stores the outcome, so a setting that never answers still reads
       * as failed.
       */
      public int error = -763;
      public String dataRequest = null;
      SettingCommunication(String dataRequest, Thread thread) {
        this.dataRequest = dataRequest;
        this.thread      = thread;
      }
      /**
       * Puts the object back in its waiting state.
       */
      void reset() {
        error = -763;
        settingComplete = false;
      }
    }


    // Periodically refreshes the clock and the displayed device readings.
    class DisplayUpdater extends TimerTask {
	/**
	 * Runs every 200 ms on the timer thread: handles a pending Stop request, updates the clock,
	 * then looks up each active device reading and shows NA in orange when none has arrived, Error
	 * in red when it failed, or the value in green.
	 */
	public void run() {
	    // A scan asks for a stop through this flag, and the press happens here.
	    if(scanCommunication.stopButtonDoClick) {
		stopButton.doClick();
		scanCommunication.stopButtonDoClick = false;
	    }
	    timeLabel.setText(simpleDateFormat.format(new Date()));
	    DAQDataPoint child;
	    String readerDMQ1;
	    // Each lookup holds the table lock only for the get, not while the label is updated.
	    synchronized(scanReadings) {
		child = scanReadings.get(scanDevice);
	    }
	    if(child == null) {
		scanScanDataData.setText("NA");
		scanScanDataData.setForeground(Color.orange);
	    }
	    else if(child.error != 0) {
		scanScanDataData.setText("Error");
		scanScanDataData.setForeground(Color.red);
	    }
	    else {
		readerDMQ1 = nf.format(child.reading);
		// A one-character reading such as "5" is shown as "  5".
		if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		scanScanDataData.setText(readerDMQ1);
		scanScanDataData.setForeground(darkGreen);
	    }
	    // The set value of the scan device is stored under its '_' name.
	    synchronized(scanReadings) {
		child = scanReadings.get(scanDeviceSet);
	    }
	    if(child == null) {
		scanScanSetDataData.setText("NA");
		scanScanSetDataData.setForeground(Color.orange);
	    }
	    else if(child.error != 0) {
		scanScanSetDataData.setText("Error");
		scanScanSetDataData.setForeground(Color.red);
	    }
	    else {
		readerDMQ1 = nf.format(child.reading);
		if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		scanScanSetDataData.setText(readerDMQ1);
		scanScanSetDataData.setForeground(darkGreen);
	    }
	    // Optional devices are shown only while their flags are set.
	    if(scanXDeviceFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(scanXDevice);
		}
		if(child == null) {
		    scanXScanDataData.setText("NA");
		    scanXScanDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    scanXScanDataData.setText("Error");
		    scanXScanDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    scanXScanDataData.setText(readerDMQ1);
		    scanXScanDataData.setForeground(darkGreen);
		}
	    }
	    if(assocScanFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(assocScanDevice);
		}
		if(child == null) {
		    assocScanScanDataData.setText("NA");
		    assocScanScanDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    assocScanScanDataData.setText("Error");
		    assocScanScanDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    assocScanScanDataData.setText(readerDMQ1);
		    assocScanScanDataData.setForeground(darkGreen);
		}
		synchronized(scanReadings) {
		    child = scanReadings.get(assocScanDeviceSet);
		}
		if(child == null) {
		    assocScanScanSetDataData.setText("NA");
		    assocScanScanSetDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    assocScanScanSetDataData.setText("Error");
		    assocScanScanSetDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    assocScanScanSetDataData.setText(readerDMQ1);
		    assocScanScanSetDataData.setForeground(darkGreen);
		}
	    }
	    if(phaseOffsetDeviceFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(phaseOffsetDeviceSet);
		}
		if(child == null) {
		    phaseOffsetDeviceSetDataData.setText("NA");
		    phaseOffsetDeviceSetDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    phaseOffsetDeviceSetDataData.setText("Error");
		    phaseOffsetDeviceSetDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    phaseOffsetDeviceSetDataData.setText(readerDMQ1);
		    phaseOffsetDeviceSetDataData.setForeground(darkGreen);
		}
	    }
	    if(beamOnOffDeviceFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(beamOnOffDeviceSet);
		}
		if(child == null) {
		    beamOnOffDeviceSetDataData.setText("NA");
		    beamOnOffDeviceSetDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    beamOnOffDeviceSetDataData.setText("Error");
		    beamOnOffDeviceSetDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    beamOnOffDeviceSetDataData.setText(readerDMQ1);
		    beamOnOffDeviceSetDataData.setForeground(darkGreen);
		}
	    }
	    // Slot flags come from setupEvent, so only slots with a name are shown.
	    for(int i = 0; i < maxMeasurementDevices; i++) {
		if(measurementDeviceFlag[i]) {
		    synchronized(scanReadings) {
			child = scanReadings.get(measurementDevice[i]);
		    }
		    if(child == null) {
			measurementScanDataData[i].setText("NA");
			measurementScanDataData[i].setForeground(Color.orange);
		    }
		    else if(child.error != 0) {
			measurementScanDataData[i].setText("Error");
			measurementScanDataData[i].setForeground(Color.red);
		    }
		    else {
			readerDMQ1 = nf.format(child.reading);
			if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
			measurementScanDataData[i].setText(readerDMQ1);
			measurementScanDataData[i].setForeground(darkGreen);
		    }
		}
	    }
	    if(monitorFlag) {
		synchronized(scanReadings) {
		    child = scanReadings.get(monitorDevice);
		}
		if(child == null) {
		    monitorScanDataData.setText("NA");
		    monitorScanDataData.setForeground(Color.orange);
		}
		else if(child.error != 0) {
		    monitorScanDataData.setText("Error");
		    monitorScanDataData.setForeground(Color.red);
		}
		else {
		    readerDMQ1 = nf.format(child.reading);
		    if (readerDMQ1.length() <= 1) readerDMQ1 = "  " + readerDMQ1;
		    monitorScanDataData.setText(readerDMQ1);
		    monitorScanDataData.setForeground(darkGreen);
		}
	    }
	}
    }


    class ScanButtonListener implements ActionListener {
	/**
	 * Start replaces any scan, Stop halts the current one, Resume continues a stopped one; every
	 * path leaves the three buttons in a consistent state.
	 */
	public void actionPerformed(ActionEvent ae) {
	    if(ae.getSource() == startButton) {
		// A running scan is stopped before a new one replaces it.
		if(doScanActive != null && doScanActive.getScanning()) {
		    doScanActive.stop(true);
		}
		// The new scan gets the current field values and the setting job and event callback in use
		// now; later form edits do not reach it.
		doScanActive = new DoScan(scanDevice, scanDeviceSet, scanStart, scanStop, scanStepSize, scanXDevice, scanXDeviceFlag, plotMin, plotMax, assocScanDevice, assocScanDeviceSet, assocScanStart, assocScanStepSize, assocPhaseDevice, assocScanFlag, scanDeviceDelayOrPeriod, scanDeviceSettingJob, dmqDeviceReadingCallbackEvent, numMeasurementAverage, measurementPhaseMin, measurementPhaseMax, avgOverPhaseDiscontinuity, measurementDevice, measurementMin, measurementMax, measurementPhaseDevice, measurementDeviceFlag, measurementPeriodic, measurementDelayOrPeriod, numEventsToWait, numEventsToWaitInitial, fakeData, fakeDataEventDevice, showPoints, connectPoints, pointSize, lineWidth, grid, restoreInitialCompletion, restoreInitialStop, initialFinalStepSize, monitorFlag, monitorType, monitorDevice, monitorMin, monitorMax, scanCommunication, scanReadings);
		// If the scan could not initialise, it does not start and only Start stays enabled.
		if(!doScanActive.getInitializedOK()) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		// Fits of the previous scan are dropped so they are not mixed with the new data.
		for(int i = 0; i < maxMeasurementDevices; i++) {
		    measurementCosineFits[i] = null;
		    differenceCosineFits[i] = null;
		}
		fitAverage = 0.0;
		fitAvgSetPanel.setVisible(false);
		differenceFitAvgSetPanel.setVisible(false);
		// The beam is turned on through the setting job before the scan starts.
		if(beamOnOff != null) {
		    beamOnOff.on();
		}
		// Only Stop is enabled while the scan runs.
		doScanActive.start();
		startButton.setEnabled(false);
		resumeButton.setEnabled(false);
		stopButton.setEnabled(true);
	    }
	    else if(ae.getSource() == stopButton) {
		// Without a usable scan, Stop just resets the buttons.
		if(doScanActive == null) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		else if(!doScanActive.getInitializedOK()) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		else {
		    // A running scan is stopped with true, an idle one with false.
		    if(doScanActive.getScanning()) {
			doScanActive.stop(true);
		    }
		    else {
			doScanActive.stop(false);
		    }
		}
		// The beam is turned off whenever a scan is stopped.
		if(beamOnOff != null) {
		    beamOnOff.off();
		}
		startButton.setEnabled(true);
		// Resume is offered only for a scan that has been started.
		if(doScanActive.getStarted()) {
		    resumeButton.setEnabled(true);
		}
		else {
		    resumeButton.setEnabled(false);
		}
		stopButton.setEnabled(false);
	    }
	    else if(ae.getSource() == resumeButton) {
		// Resume needs an initialised scan; otherwise only Start stays enabled.
		if(doScanActive == null) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		else if(!doScanActive.getInitializedOK()) {
		    startButton.setEnabled(true);
		    resumeButton.setEnabled(false);
		    stopButton.setEnabled(false);
		    return;
		}
		if(beamOnOff != null) {
		    beamOnOff.on();
		}
		// The beam is turned on again before the scan resumes.
		doScanActive.resume();
		startButton.setEnabled(false);
		resumeButton.setEnabled(false);
		stopButton.setEnabled(true);
	    }
	}
    }


    // This class provides a combo box containing of the possible events.  The numeric
    // and text form of the event can be obtained when it is selected
    public class ClockEventJComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	/**
	 * Index of the Periodic item, which is also its event value: 256 is outside 0..255.
	 */
	public int PERIODIC_ITEM_NUMBER = 256;  // Item number of the periodic item
	private Hashtable<String,Integer> items;  // The list of items wanted
	private boolean displayPeriodic;         // True if the periodic item should be included
	private boolean includeEventName;        // True if the event name is to be included in the item name
	private boolean includeEventDescription; // True if the event description is to be included in the item name
	/**
	 * Items are added in event order, so item i, and index i, is event i; with the periodic item
	 * there are 257 items, 0 to 256, and the last is "Periodic".
	 */
	public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription) {
	    this.displayPeriodic = displayPeriodic;
	    this.includeEventName = includeEventName;
	    this.includeEventDescription = includeEventDescription;
	    int items_size = 256;    // Number of events plus possibility of periodic item
	    if ( this.displayPeriodic ) {
		items_size = 257;
	    }
	    items = new Hashtable<String,Integer>( items_size );
	    // Create a ComboBox and a Hastable which contains the list of items in the ComboBox.
	    // A hash table is used for quick conversion from displayed item name to event number
	    for ( int i = 0; i < items_size; i++ ) {
		String s = itemString( i );
		addItem( s );
		// The table maps each item text back to its index, which is its event value.
		items.put( s, Integer.valueOf( i ) );
	    }
	    if ( displayPeriodic ) {
		// The periodic combo starts on Periodic, the others on event 00.
		setSelectedIndex( PERIODIC_ITEM_NUMBER );
	    } else {
		setSelectedIndex( 0 );
	    }
	}

	// Given an event number, return the item name
	public String itemString( int eventNumber ) {
	    // Any number outside 0..255 gives "Periodic", which is why itemString(256) matches the
	    // last item.
	    if ( ( eventNumber < 0 ) || ( eventNumber > 255 ) ) {
		return "Periodic";
	    }
	    // Two-digit lower-case hex: 10 gives "0a", 255 gives "ff".
	    String s = Integer.toHexString( eventNumber );
	    if ( eventNumber < 16 ) {
		s = "0"+s;   // Pad with leading zero
	    }
	    if ( includeEventName ) {
		s = s + "   " + ClockEvent.clockEventNumberToName( eventNumber );
	    }
	    if ( includeEventDescription ) {
		s = s + "   " + ClockEvent.clockEventNumberToDescription( eventNumber );
	    }
	    return s;
	}

	// Given an item name, return the event number
	public int eventFromItem( String item ) {
	    // Unknown text gives -1; "Periodic" gives 256.
	    Integer event = items.get( item );
	    if ( event == null ) {
		return -1;
	    } else {
		return event.intValue();
	    }
	}

	// Given an item name, return the event name string
	public String eventStringFromItem( String item ) {
	    int eventNumber;
	    eventNumber = eventFromItem( item );
	    // Periodic and unknown items have no event, so an empty string is returned.
	    if ( ( eventNumber < 0 ) || ( eventNumber > 255 ) ) {
		return "";
	    } else {
		return ClockEvent.clockEventNumberToName( eventNumber );
	    }
	}

	// Given an item name, return the event description string
	public String eventDescriptionFromItem( String item ) {
	    int eventNumber;
	    eventNumber = eventFromItem( item );
	    if ( ( eventNumber < 0 ) || ( eventNumber > 255 ) ) {
		return "";
	    } else {
		return ClockEvent.clockEventNumberToDescription( eventNumber );
	    }
	}
    }


    // This class contains member functions to setup for the DMQ jobs.  There should be two jobs.
    // One for getting the periodic data and associated data and being used for both data plotting and for
    // finding the minimum.  The second job should be the job over an event line.  There should be one job
    // for setting the scan and associated devices.  Note for this code, both scanDevice and assocScanDevice
    // refer to the devices being set!  Also note that the scanDevice and associated device will be both
    // read and set.
    class SetupDMQJobs {
	// Setup the periodic acquisition job
	void setupPeriodic() {
	    // Skip if a setup is already in progress
	    if ( doNotDoSetupPeriodic ) {
		return;
	    }
	    // The flag is cleared only at the end, so a nested call meanwhile returns without
	    // rebuilding.
	    doNotDoSetupPeriodic = true;
	    // Dispose of existing job
	    if ( scanDeviceReadingJob != null ) {
		scanDeviceReadingJob.dispose();
	    }
	    // Set the frequency for readings: the read period of the scan device, which its text field
	    // keeps at 50 or more
	    String modifierString = "@P," + scanDeviceDelayOrPeriod + ",f";
	    // Setup the job
	    Set<String> deviceNames = new HashSet<String>();
	    // Each reading name gets the periodic modifier, e.g. Z:CACHE1@P,100,f for a 100 ms period;
	    // the set form is read as well, so its value appears in the readouts.
	    deviceNames.add( scanDevice + modifierString);
	    deviceNames.add( scanDeviceSet + modifierString);
	    if ( assocScanFlag ) {
		deviceNames.add( assocScanDevice + modifierString );
		deviceNames.add( assocScanDeviceSet + modifierString);
	    }
	    if ( phaseOffsetDeviceFlag ) {
		deviceNames.add( phaseOffsetDeviceSet + modifierString);
	    }
	    if ( beamOnOffDeviceFlag ) {
		deviceNames.add( beamOnOffDeviceSet + modifierString);
	    }
	    // Readings from this job go through the periodic callback into scanReadings.
	    scanDeviceReadingJob = daqClient.createReadingJob( deviceNames );
	    scanDeviceReadingJob.addDataCallback( dmqDeviceReadingCallbackPeriodic );
	    doNotDoSetupPeriodic = false;
	}

	/**
	 * Replaces the setting job with one covering the scan device and each enabled optional device,
	 * by their '_' names without modifiers.
	 */
	void setupSetting() {
	    // Dispose of existing job
	    if ( scanDeviceSettingJob != null ) {
		scanDeviceSettingJob.dispose();
	    }
	    // Setup the setting job
	    Set<String> deviceNames = new HashSet<String>();
	    deviceNames.add( scanDeviceSet );
	    if ( assocScanFlag ) {
		deviceNames.add( assocScanDeviceSet );
	    }
	    if ( phaseOffsetDeviceFlag ) {
		deviceNames.add( phaseOffsetDeviceSet );
	    }
	    if ( beamOnOffDeviceFlag ) {
		deviceNames.add( beamOnOffDeviceSet );
	    }
	    scanDeviceSettingJob = daqClient.createSettingJob( deviceNames );
	    if ( beamOnOffDeviceFlag ) {
		// BeamOnOff is rebuilt around the new job each time.
		beamOnOff = new BeamOnOff( scanDeviceSettingJob, beamOnOffDevice, beamOnOffDeviceSet );
	    } else {
		beamOnOff = null;
	    }
	}

	/**
	 * Builds the event reading job from the measurement slots, the monitor and the X device, and
	 * sets measurementDeviceFlag and fakeData for each slot on the way.
	 */
	void setupEvent() {
	    // Skip if a setup is already in progress
	    if ( doNotDoSetupEvent ) {
		return;
	    }
	    // Setting the delay field below calls setupEvent again through its listener; the flag
	    // makes that inner call return.
	    doNotDoSetupEvent = true;
	    int i;
	    boolean measurementAlreadyRequested = false;
	    // Dispose of existing job
	    if ( measurementReadingJob != null ) {
		measurementReadingJob.dispose();
	    }
	    Set<String> deviceNames = new HashSet<String>();
	    // Events outside 0..255 mean periodic readings.
	    measurementPeriodic = ( ( measurementClockEvent < 0 ) || ( measurementClockEvent > 255 ) );
	    // Set the frequency for readings
	    String modifierString = "";
	    // Setup the modifier string
	    if ( measurementPeriodic ) {
		if ( measurementDelayOrPeriod < 50 ) {
		    measurementDelayOrPeriod = 50;
		    // The field is corrected too, so the form shows the raised period.
		    measurementDelayOrPeriodTF.setValue( measurementDelayOrPeriod );
		}
		modifierString = "@P," + measurementDelayOrPeriod + ",f";
	    } else {
		// Event readings use the event in hex, the delay type and the delay, e.g. event 0x0f, type
		// H and delay 0 give @e,f,H,0.
		modifierString = "@e," + Integer.toHexString( measurementClockEvent ) + ","
		    + measurementDelayType + "," + measurementDelayOrPeriod;
	    }
	    // Setup job
	    for ( i = 0; i < maxMeasurementDevices; i++ ) {
		// Only named slots are enabled; the rest get both flags cleared.
		if ( measurementDevice[i].length() > 0 ) {
		    measurementDeviceFlag[i] = true;
		    // Simulated slots read their replacement device under the same modifier.
		    if ( measurementDevice[i].equals( "FAKE"+(i+1) ) ) {
			fakeData[i] = true;
			deviceNames.add( fakeDataEventDevice[i]+modifierString );
		    } else {
			fakeData[i] = false;
			deviceNames.add( measurementDevice[i]+modifierString );
			// A monitor that is also a measurement device is requested only once.
			if ( monitorFlag && measurementDevice[i].equals( monitorDevice ) ) {
			    measurementAlreadyRequested = true;  // No need to request the monitor Data
			}
		    }
		} else {
		    fakeData[i] = false;
		    measurementDeviceFlag[i] = false;
		}
	    }
	    // With no measurement device, no job is built and the monitor and X device are not
	    // requested.
	    if ( deviceNames.size() <= 0 ) {
		if ( messageWindow != null ) {
		    messageWindow.info( "No Measurement Devices", Color.RED );
		}
		doNotDoSetupEvent = false;
 		return;
	    }
	    // The monitor flag is set from whether a monitor name exists.
	    if ( monitorDevice.length() <= 0 ) {
		monitorFlag = false;
	    } else {
		monitorFlag = true;
		if ( ! measurementAlreadyRequested ) {
		    deviceNames.add( monitorDevice+modifierString );
		}
	    }
	    if ( scanXDeviceFlag ) {
		boolean scanXAlreadyRequested = false;
		if ( scanXDevice.equalsIgnoreCase( scanDevice ) ) {
		    scanXAlreadyRequested = true;
		}
		if ( assocScanFlag ) {
		    if ( scanXDevice.equalsIgnoreCase( assocScanDevice ) ) {
			scanXAlreadyRequested = true;
		    }
		}
	    }
	    if ( scanXDeviceFlag ) {
		// The X device is added unless it is the scan device, whose reading comes from the
		// periodic job.
		if ( ! scanXDevice.equalsIgnoreCase( scanDevice ) ) {
		    deviceNames.add( scanXDevice+modifierString );
		}
	    }
	    if ( deviceNames.size() <= 0 ) {
		if ( messageWindow != null ) {
		    messageWindow.info( "No Measurementor MonitorDevices", Color.RED );
		}
		doNotDoSetupEvent = false;
		return;
	    }
	    // Readings from this job go through the event callback into scanReadings.
	    measurementReadingJob = daqClient.createReadingJob( deviceNames );
	    measurementReadingJob.addDataCallback( dmqDeviceReadingCallbackEvent );
	    doNotDoSetupEvent = false;
	}
    }


    /**
     * Receives setting replies; it reports errors and, for the request it was built for, stores
     * the outcome in its SettingCommunication and wakes the waiting thread.
     */
    class ScanDeviceSettingCallback extends TimedNumberCallback {
	SettingCommunication settingCommunication = null;
	ApplicationMessageWindow messageWindow;
	ScanDeviceSettingCallback( SettingCommunication settingCommunication ) {
	    this.settingCommunication = settingCommunication;
	    // Messages go to the application-wide message window.
	    messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}

	// Used when the sending thread does not know all of the drf strings it
	// will be setting until after the object is constructed.  A dataChanged
	// call using the string request will occur only if this variable is not
	// null
	void setSettingCommunication( SettingCommunication settingCommunication ) {
	    this.settingCommunication = settingCommunication;
	}

	@Override
	public void dataChanged( String request, TimedNumber data ) {
	    int errorNumber;
	    int facilityCode;
	    // Replies without a request name are ignored.
	    if ( request == null ) {
		return;
	    }
	    // Without a communication object only errors are reported
	    if ( settingCommunication == null ) {
		// Without a communication object only errors are reported, and no thread is woken.
		if ( data instanceof TimedError ) {
		    TimedError te = (TimedError) data;
		    errorNumber = te.getErrorNumber();
		    facilityCode = te.getFacilityCode();
		    messageWindow.severe( "Error on Set" + facilityCode + " " + errorNumber, Color.red );
		    messageWindow.severe( "       " + te.getMessage(), Color.red );
		}
		return;
	    }
	    if ( settingCommunication.dataRequest == null ) {
		if ( data instanceof TimedError ) {
		    TimedError te = (TimedError) data;
		    errorNumber = te.getErrorNumber();
		    facilityCode = te.getFacilityCode();
		    messageWindow.severe( "Error on Set" + facilityCode + " " + errorNumber, Color.red );
		    messageWindow.severe( "       " + te.getMessage(), Color.red );
		}
		return;
	    }
	    // Check if the data just received is from the request for this object
	    if ( ! settingCommunication.dataRequest.equals( request ) ) {
		return;
	    }
	    errorNumber = 0;
	    if ( data instanceof TimedError ) {
		TimedError te = (TimedError) data;
		errorNumber = te.getErrorNumber();
		facilityCode = te.getFacilityCode();
		messageWindow.severe( "Error on Set" + facilityCode + " " + errorNumber, Color.red );
		messageWindow.severe( "       " + te.getMessage(), Color.red );
		// The facility and error numbers are combined into the single code stored below.
		errorNumber = AcnetError.facilityErrorToErrorCode( facilityCode, errorNumber );
	    }
	    // The outcome is written under the object's lock, before the waiting thread is
	    // interrupted.
	    synchronized( settingCommunication ) {
		settingCommunication.error = errorNumber;
		settingCommunication.settingComplete = true;
	    }
	    // The interrupt ends the waiting thread's sleep, which it takes as completion.
	    if ( settingCommunication.thread != null ) {
		settingCommunication.thread.interrupt();
	    }
	}
    }
}
