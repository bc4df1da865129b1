/*
 * Builds a Swing window that lets the user define a quad setting range, a scraper position range,
 * measurement slots and an optional monitor device, then hands them to a DoScanQuad whose results
 * hold a list of scraper-scan points for each quad setting. Every setting lives both as a plain
 * field and as a GUI control whose listener validates the input, writes the field and rebuilds
 * data acquisition jobs through SetupDMQJobs. Those jobs fill the shared scanReadings and
 * scanBasicStatus tables, which DisplayUpdater polls on a timer thread and which each new scan
 * also receives. Beam size is fitted against quad setting with the selected DataFit and
 * EmittanceFit objects. Setups are saved to and loaded from three database tables through
 * DBSimpleFile: set 1 is loaded at startup and rewritten on close. Scan results can be exported in
 * two CSV layouts.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;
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
import java.util.ArrayList;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.WindowConstants;
import java.util.TimerTask;
import gov.velvetro.controls.daq.events.ClockEvent;
import java.util.HashSet;
import java.util.Set;


/**
 * Every scan setting is kept twice. One copy is a plain field that the scan, the display timer and
 * writeDB read. The other is a GUI control whose listener writes that field after clamping or
 * validating the input. Setting a control's value from code, as readDB does, therefore runs the
 * same checks as typing into it.
 */
public class PXIEQuadEmittanceScan extends JControlsFrame implements DbServer.Constants {
	
	private static final long serialVersionUID = 1L;

	public static final Color darkGreen = new Color(0, 100, 0);
	
	/**
	 * Assigned in the constructor and used as the parent window for the fit dialog and both CSV
	 * file choosers.
	 */
	static public JFrame jFrame = null;
	
	ApplicationMessageWindow messageWindow;
	
	JLabel timeLabel;
	/**
	 * Formats the wall clock in the header on each DisplayUpdater tick. The millisecond
	 * timeStampFormat below formats the reading timestamps in both CSV exports.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");

	
	/**
	 * Describe the setup set last read or written. readDB fills them from the header table,
	 * writeDB updates them after a successful write, and setupFileTitle is offered as the
	 * suggested title next time.
	 */
	Date setupFileDate = new Date();
	String setupFileTitle = "Initial";
	boolean setupFileProtected = false;

	
	/**
	 * A clock event number from 0 to 255 selects event-driven measurement reads. Any value outside
	 * that range, such as the default 256, selects periodic reads (see setupEvent).
	 */
	int measurementClockEvent;
	/**
	 * One-letter delay type taken from the combo box (H, S or E) and inserted verbatim into event
	 * read requests.
	 */
	String measurementDelayType;
	/**
	 * Milliseconds used as the event delay. When measurements are periodic it is the read period
	 * instead, and setupEvent raises it to at least 50.
	 */
	int measurementDelayOrPeriod;
	boolean measurementPeriodic;
	/**
	 * Period in milliseconds of the quad, scraper and status read jobs built by setupPeriodic. Its
	 * field listener keeps it at 50 or more.
	 */
	int readPeriod;
	/**
	 * Passed to DoScanQuad. Its field listener forces values of zero or less back to 1.
	 */
	int numMeasurementAverage;
	
	double scraperPlotMin;
	double scraperPlotMax;
	
	/**
	 * Mirrors the checkbox for resetting position on Start and is passed on to DoScanQuad.
	 */
	boolean resetPosition;
	
	/**
	 * Reading name of the quad, with ':' as its second character. quadDeviceSet below is the same
	 * name with '_' in that position and is the name used in the setting job.
	 */
	String quadDevice;
	double quadStart;
	double quadStop;
	double quadStepSize;
	/**
	 * Cleared when the quad name is blank or rejected, and set again when a name passes nameToDi.
	 */
	boolean quadDeviceGood;
	double quadPlotMin;
	double quadPlotMax;
	String quadDeviceSet;
	double beamSizePlotMin;
	double beamSizePlotMax;
	
	String scraperDevice;
	double scraperStart;
	double scraperStop;
	double scraperStepSize;
	boolean scraperDeviceGood;
	String scraperDeviceSet;
	/**
	 * Looked up in resetPositionDeviceHt and stepCountDownDeviceHt using scraperDevice. Null when
	 * the scraper is not listed there or its name was cleared or rejected.
	 */
	String scraperDevicePositionReset;
	String scraperDeviceStepCountDown;
	/**
	 * Holds EmittanceFit.HORIZONTAL or EmittanceFit.VERTICAL. Combo index 0 maps to the former and
	 * index 1 to the latter.
	 */
	int scraperPlane;
	
	
	/**
	 * Length of every per-slot array below and of the matching GUI arrays. jbInit sets it to 1,
	 * while writeDB still writes ten device slots.
	 */
	int maxMeasurementDevices;
	
	String[] measurementDevice;
	double[] measurementMin;
	double[] measurementMax;
	/**
	 * Recomputed by setupEvent: a slot is flagged exactly when it holds a non-empty device name.
	 * DisplayUpdater refreshes readouts only for flagged slots.
	 */
	boolean[] measurementDeviceFlag;
	
	String monitorDevice;
	double monitorMin;
	double monitorMax;
	int monitorType;
	/**
	 * Raised when a monitor name passes validation. setupEvent also recomputes it from whether
	 * monitorDevice is empty.
	 */
	boolean monitorFlag;
	
	NumberFormat nf;
	NumberFormat sciFormat;
	NumberFormat intFormat;
	
	
	
	/**
	 * Event counts passed to DoScanQuad. Both field listeners raise values below 1 to 1.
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
	 * setupEvent sets fakeData for a slot whose name is FAKE followed by its 1-based index. For
	 * such a slot, fakeDataEventDevice names the device actually requested.
	 */
	boolean[] fakeData;
	String[] fakeDataEventDevice;
	
	String DBInfoLabel;
	
	/**
	 * Table names handed to DBSimpleFile. Their order (header, values, measurement devices) is the
	 * order of the result sets readDB unpacks and of the value strings writeDB builds.
	 */
	String[] DBTables;

	DBSimpleFile dbFile;

	/**
	 * Setup set number in use. jbInit sets 1, so startup loads set 1, the set safeClose rewrites
	 * on exit. readDB replaces it with the number stored in the header row.
	 */
	int setupFile;
	
	/**
	 * beamSizeFits feeds the beam-size combo box. dataFits holds fits of the same two kinds in the
	 * same order, followed by the emittance fit, so a combo index also selects the matching
	 * dataFits entry. dataFits is the list whose parameters the dialog edits and the database
	 * stores.
	 */
	ArrayList<DataFit> beamSizeFits;
	ArrayList<DataFit> dataFits;
	
	/**
	 * EmittanceFit.SIGMA2 or EmittanceFit.SIGMA, chosen by combo index 0 or 1.
	 */
	int emittanceFitType;
	
	
	JButton readSetupB;
	JButton writeSetupB;
	JButton utilitySetupB;
	JPopupMenu utilitySetupPopup;
	
	JFormattedTextField quadDeviceTF;
	JFormattedTextField quadStartTF;
	JFormattedTextField quadStopTF;
	JFormattedTextField quadStepSizeTF;
	JFormattedTextField quadPlotMinTF;
	JFormattedTextField quadPlotMaxTF;

	
	JFormattedTextField beamSizePlotMinTF;
	JFormattedTextField beamSizePlotMaxTF;
	
	JFormattedTextField scraperDeviceTF;
	JFormattedTextField scraperStartTF;
	JFormattedTextField scraperStopTF;
	JFormattedTextField scraperStepSizeTF;
	JComboBox scraperPlaneCB;
	JFormattedTextField scraperPlotMinTF;
	JFormattedTextField scraperPlotMaxTF;
	
	JCheckBox resetPositionCB;

	JFormattedTextField[] measurementDeviceTF;
	JFormattedTextField[] measurementMinTF;
	JFormattedTextField[] measurementMaxTF;
	
	JFormattedTextField monitorDeviceTF;
	JFormattedTextField monitorMinTF;
	JFormattedTextField monitorMaxTF;
	
	JFormattedTextField numMeasurementAverageTF;
	JComboBox monitorTypeCB;
	
	JFormattedTextField numEventsToWaitTF;
	JFormattedTextField numEventsToWaitInitialTF;
	JCheckBox restoreInitialCompletionCB;
	JCheckBox restoreInitialStopCB;
	
	JFormattedTextField readPeriodTF;
	JFormattedTextField measurementDelayOrPeriodTF;
	/**
	 * Lists clock events 00 to ff plus a Periodic item, so each item's index equals its event
	 * number.
	 */
	ClockEventJComboBox measurementClockEventJComboBox;
	JComboBox measurementDelayTypeCB;
	
	JCheckBox showPointsCB;
	JCheckBox connectPointsCB;
	JFormattedTextField lineWidthTF;
	JFormattedTextField pointSizeTF;
	JCheckBox gridCB;
	
	JButton beamSizeFitParamB;
	JButton beamSizeFitB;
	/**
	 * The items are the DataFit objects themselves, so the combo's selected index is what gets
	 * saved to and restored from the database.
	 */
	JComboBox<DataFit> beamSizeFitCB;
	
	/**
	 * Template for emittance fits. The Fit and Start buttons work on copy() results configured
	 * with the current plane, fit type and scraper device.
	 */
	DataFit emittanceFit;
	JComboBox<String> emittanceFitTypeCB;
	
	JButton startButton;
	JButton stopButton;
	JButton resumeButton;
	
	JLabel scraperScanDataLabel;
	JLabelFixedSize scraperScanDataData;
	JLabelFixedSize scraperScanBasicStatusData;
	JLabelFixedSize scraperScanBasicStatusHexData;
	JLabelFixedSize scraperScanStepCountDownData;
	JPanel scraperScanDataPanel;
	
	JLabel[] measurementScanDataLabel;
	JLabelFixedSize[] measurementScanDataData;
	JPanel[] measurementScanDataPanel;
	
	JPanel monitorScanDataPanel;
	JLabel monitorScanDataLabel;
	JLabelFixedSize monitorScanDataData;
	
	JPanel quadScanDataReadPanel;
	JLabel quadScanDataReadLabel;
	JLabelFixedSize quadScanDataReadData;

	JPanel quadScanDataSetPanel;
	JLabel quadScanDataSetLabel;
	JLabelFixedSize quadScanDataSetData;

	
	
	
	/**
	 * Label that pads its text with figure spaces (U+2007, as wide as a digit) to a fixed
	 * character count, so changing readings do not shift the controls beside them. Text longer
	 * than the count is shown unpadded.
	 */
	class JLabelFixedSize extends JLabel {
		private static final long serialVersionUID = 1L;
		/**
		 * Reused buffer. After the first padded call its length equals size, and every later call
		 * overwrites it in place.
		 */
		StringBuffer sb;
		int size;
		
		JLabelFixedSize(int size) {
			sb = new StringBuffer(size);
			this.size = size;
		}
		
		// Pads shorter text with figure spaces up to the fixed size
		@Override
		public void setText(String text) {
			// JLabel's own constructor sets the initial text before this subclass assigns sb. That
			// text therefore goes through here unpadded.
			if(sb == null) {
				super.setText(text);
				return;
			}
			
			// Oversized text is shown as given, and the buffer is left unchanged for the next
			// call.
			if(text.length() > size) {
				super.setText(text);
				return;
			}
			
			// On the first call the buffer is empty, so the end index is clamped and the text is
			// simply inserted. Later calls replace the first text.length() characters. Example
			// with size 8: "1.5" fills positions 0 to 2.
			sb.replace(0, text.length(), text);
			
			// Fills every remaining position with a figure space. For "1.5" and size 8, positions
			// 3 to 7 are padded, so the label holds exactly 8 characters.
			for(int i = text.length(); i < size; i++) {
				sb.replace(i, i+1, "\u2007");
			}
			
			super.setText(sb.toString());
		}
	}
	
	
	
	
	/**
	 * Obtained once in the constructor and disposed in safeClose. Every reading and setting job
	 * below is created from it.
	 */
	final DaqClient daqClient;
	/**
	 * Jobs are replaced, not reused: each setup method disposes the previous job before creating a
	 * new one, and safeClose disposes whatever remains.
	 */
	ReadingJob scanDeviceReadingJob;
	ReadingJob scanDeviceBasicStatusJob;
	ReadingJob measurementReadingJob;
	SettingJob scanDeviceSettingJob;
	
	/**
	 * Both reading callbacks write into the same scanReadings table. Periodic quad and scraper
	 * reads and event-driven measurement reads therefore share one lookup keyed by device name.
	 */
	DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic;
	DMQDeviceBasicStatusCallback dmqDeviceBasicStatusCallbackPeriodic;
	DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
	
	SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
	
	// Shared by the periodic and event reading callbacks
	Hashtable<String,DAQDataPoint> scanReadings = new Hashtable<String,DAQDataPoint>();
	/**
	 * Basic status of the scraper, keyed by scraperDevice. DisplayUpdater reads it while holding
	 * the table's lock.
	 */
	Hashtable<String,DAQIntegerDataPoint> scanBasicStatus = new Hashtable<String,DAQIntegerDataPoint>();
	
	/**
	 * Most recent scan. It is kept after it stops so Fit, Resume, Restore and both CSV exports can
	 * still use its data. Null until the first Start.
	 */
	DoScanQuad doScanActive = null;
	

	// device key is read back
	// device value is write
	// for scraper position reset
	String[] resetPositionDeviceKey = new String[] {
			"Z:CACHE",
			"P:M0SB",
			"P:M0SR",
			"P:M0SL",
			"P:M0SU",
			"P:L30Z",
			"P:M0BC",
			"P:M11R",
			"P:M11B",
			"P:M11U",
			"P:M11L",
		};
	
	/**
	 * Parallel to resetPositionDeviceKey: the entry at each index is the reset device for the key
	 * at the same index. Both arrays must keep the same length, because the constructor walks the
	 * key array while indexing this one.
	 */
	String[] resetPositionDevice = new String[] {
		"Z&CACHE",
		"P&M0SBCP",
		"P&M0SRCP",
		"P&M0SLCP",
		"P&M0SUCP",
		"P&L30ZCP",
		"P&M0BCCP",
		"P&M11RCP",
		"P&M11BCP",
		"P&M11UCP",
		"P&M11LCP",
	};
	
	/**
	 * Filled in the constructor. The scraper field listener looks up scraperDevice here after
	 * normalising it to the ':' form.
	 */
	Hashtable<String,String> resetPositionDeviceHt = new Hashtable<String,String>();

	
	
	// for scraper step count down
	String[] stepCountDownDeviceKey = new String[] {
			"Z:CACHE",
			"P:M0SB",
			"P:M0SR",
			"P:M0SL",
			"P:M0SU",
			"P:L30Z",
			"P:M0BC",
			"P:M11R",
			"P:M11B",
			"P:M11U",
			"P:M11L",
		};
	
	/**
	 * Parallel to stepCountDownDeviceKey in the same way. Each entry becomes
	 * scraperDeviceStepCountDown, which setupPeriodic adds to the periodic reads and
	 * DisplayUpdater shows.
	 */
	String[] stepCountDownDevice = new String[] {
		"Z_CACHE",
		"P_M0SBCP",
		"P_M0SRCP",
		"P_M0SLCP",
		"P_M0SUCP",
		"P_L30ZCP",
		"P_M0BCCP",
		"P_M11RCP",
		"P_M11BCP",
		"P_M11UCP",
		"P_M11LCP",
	};
	
	/**
	 * Key-to-name map for step count down, filled in the constructor alongside
	 * resetPositionDeviceHt.
	 */
	Hashtable<String,String> stepCountDownDeviceHt = new Hashtable<String,String>();
	

	DecimalFormat nfFit = new DecimalFormat("#0.####");
	
	boolean testFit = false;

	/**
	 * Starts null, which makes JFileChooser open in the user's default directory. Both CSV writers
	 * update it after a file is accepted, so the next dialog opens where the last file went.
	 */
	File lastDir = null;
	
	/**
	 * Suggested file names. Each writer replaces its own with the last accepted name.
	 */
	String fileName = "quadBeamSizeScan.csv";
	String fileNameScraperScanData = "quadScanScraperScanData.csv";
	
	/**
	 * Shared with every DoScanQuad. DisplayUpdater checks its stopButtonDoClick flag and presses
	 * Stop on the scan's behalf.
	 */
	GuiScanCommunication scanCommunication = new GuiScanCommunication();
	
	/**
	 * Re-entry guards for setupPeriodic and setupEvent. setupEvent can set
	 * measurementDelayOrPeriodTF, whose listener calls setupEvent again; the flag makes that
	 * nested call return at once.
	 */
	boolean doNotDoSetupPeriodic = false;
	boolean doNotDoSetupEvent = false;
	
	

	/**
	 * Relies on the GUI already being built. It uses messageWindow, which only jbInit assigns, and
	 * setupFile, which jbInit sets to 1, without calling jbInit itself.
	 */
	public PXIEQuadEmittanceScan() {

		PXIEQuadEmittanceScan.jFrame = this;
		
		// The cast requires the application's DAE support to be a DmqSupport; any other kind
		// throws ClassCastException here.
		daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
		
		// The periodic and event callbacks are separate objects but share scanReadings, so the
		// display and the scan read both kinds of value from one table.
		dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(scanReadings);
		dmqDeviceBasicStatusCallbackPeriodic = new DMQDeviceBasicStatusCallback(scanBasicStatus);
	
		dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(scanReadings);
		
		// Both maps must be filled before readDB runs below. Loading a scraper name fires the
		// scraper field listener, which looks the name up in them.
		for(int i = 0; i < this.resetPositionDeviceKey.length; i++) {
			resetPositionDeviceHt.put(resetPositionDeviceKey[i], resetPositionDevice[i]);
		}
		
		for(int i = 0; i < this.stepCountDownDeviceKey.length; i++) {
			stepCountDownDeviceHt.put(stepCountDownDeviceKey[i], stepCountDownDevice[i]);
		}
		
		// Builds all three job sets from the current fields. Later field changes rebuild only the
		// affected set, through the same methods.
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
		setupDMQJobs.setupEvent();
		
		// java.util.Timer runs DisplayUpdater on its own thread, first after 1000 ms and then
		// every 200 ms, for the life of the program.
		Timer timer = new Timer();
		timer.schedule(new DisplayUpdater(), 1000, 200);
		
		// setupFile is 1 after jbInit, so this loads set 1, the set safeClose writes as Last Exit.
		// readDB returns false without touching the GUI if the set cannot be read.
		if(setupFile > 0) {
			readDB(setupFile);
		}
		
		messageWindow.info("Program Started", darkGreen);

	}
	
	/**
	 * ApplicationManager.init must run before the frame is built, because the constructor asks
	 * ApplicationManager for the DAE support.
	 */
	public static void main(String[] pArgs) {
		
		ApplicationManager.init(pArgs);
		
		PXIEQuadEmittanceScan quadScan = new PXIEQuadEmittanceScan();
	
		quadScan.setSize(1100, 850);
		quadScan.setLocation(20, 20);
		
	
	}
	

    

    

    

    

    

    

    


    

    


    

    




    /**
     * Sets every default first, then builds the whole window and wires each control's listener.
     * The defaults are what the controls show initially. Several listeners use setupDMQJobs,
     * panels or messageWindow, all created later in this method, so those listeners work only once
     * it has finished.
     */
    @Override
    protected void jbInit() throws Exception {

        /* Set the FermiTextAreaUI */
        javax.swing.UIManager.put("FermiTextAreaUI",
                "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

        /* Initialize the parameters */
        measurementClockEvent = 16 * 16;
        // The clock event 16*16 = 256 set just above lies outside 0 to 255, so measurements start
        // periodic with a 1000 ms period.
        measurementDelayType = "H";
        measurementDelayOrPeriod = 1000;
        measurementPeriodic = true;

        readPeriod = 1000;

        numMeasurementAverage = 1;

        scraperPlotMin = 60;
        scraperPlotMax = 90;

        resetPosition = true;

        // Default scraper names in reading (':'), setting ('_'), reset ('&') and step count down
        // ('_') form. They equal what the scraper listener would derive for Z:CACHE from the
        // lookup tables.
        scraperDevice = "Z:CACHE";
        scraperDeviceSet = "Z_CACHE";
        scraperDevicePositionReset = "Z&CACHE";
        scraperDeviceStepCountDown = "Z_CACHE";

        scraperStart = 60;
        scraperStop = 90;
        scraperStepSize = 2;

        scraperDeviceGood = true;

        scraperPlane = EmittanceFit.HORIZONTAL;

        // Default quad names. The set name differs from the read name only in the second
        // character.
        quadDevice = "Z:CACHE2";
        quadDeviceSet = "Z_CACHE2";
        quadStart = 0;
        quadStop = 10;
        quadStepSize = 1;
        quadDeviceGood = true;

        quadPlotMin = 0;
        quadPlotMax = 10;

        beamSizePlotMin = 0;
        beamSizePlotMax = 10;

        // Only one measurement slot is built. All per-slot arrays and GUI rows below are sized
        // from this value.
        maxMeasurementDevices = 1;

        measurementDevice=new String[maxMeasurementDevices];
        measurementMin=new double[maxMeasurementDevices];
        measurementMax=new double[maxMeasurementDevices];
        measurementDeviceFlag=new boolean[maxMeasurementDevices];

        fakeData=new boolean[maxMeasurementDevices];
        fakeDataEventDevice=new String[maxMeasurementDevices];
        
        for (int ii=0; ii<maxMeasurementDevices; ii++) {
            measurementDeviceFlag[ii]=false;
            
            // Slot 0 starts as FAKE. The GUI loop later stores it as FAKE1, which makes setupEvent
            // request fakeDataEventDevice[0] for it.
            if (ii==0) measurementDevice[ii]=new String("FAKE");
            else measurementDevice[ii]=new String("");
            measurementMin[ii]=-20;
            measurementMax[ii]=10;

            fakeData[ii]=false;
            // Slot i requests Z:CACHM followed by i+1 when its name is FAKE plus i+1; slot 0 uses
            // Z:CACHM1.
            fakeDataEventDevice[ii]="Z:CACHM"+(ii+1);
        }


        monitorDevice="";
        monitorMin=0;
        monitorMax=10;
        monitorType=0;
        monitorFlag=false;

        /* Initialize the formatters */
        nf = new DecimalFormat("#0.###");
        // nf formats readings and plot fields with up to three decimals. intFormat backs the read
        // period and delay fields, whose listeners take intValue() of the committed number.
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
        
        // The fits are created in a fixed order. beamSizeFits and the first two dataFits entries
        // use the same classes in the same order, so beamSizeFitCB indices 0 and 1 select dataFits
        // entries 0 and 1 at Start. The emittance fit is appended last, at index 2.
        emittanceFitType = EmittanceFit.SIGMA2;
        beamSizeFits = new ArrayList<DataFit>();
        beamSizeFits.add(new EdgeGaussianBeamSizeFit());
        beamSizeFits.add(new EdgeUniformBeamSizeFit());
        dataFits = new ArrayList<DataFit>();
        dataFits.add(new EdgeGaussianBeamSizeFit());
        dataFits.add(new EdgeUniformBeamSizeFit());
        // Built for the horizontal plane and the default scraper. Fit and Start override plane,
        // fit type and scraper on a copy.
        emittanceFit=new EmittanceFit(EmittanceFit.HORIZONTAL,emittanceFitType,scraperDevice);
        dataFits.add(emittanceFit);
        /* Setup the layout */
        getContentPane().setLayout(new BorderLayout());
        JPanel mainJPanel = new JPanel(new BorderLayout());
        getContentPane().add(mainJPanel);

        JPanel headerJPanel = new JPanel(new BorderLayout());
        mainJPanel.add(headerJPanel, BorderLayout.NORTH);

        JPanel headerLabelsJPanel = new JPanel();
        GridBagLayout headerGbl = new GridBagLayout();
        headerLabelsJPanel.setLayout(headerGbl);
        GridBagConstraints headerGbc = new GridBagConstraints();
        headerJPanel.add(headerLabelsJPanel, BorderLayout.CENTER);

        JPanel titleLabelJPanel = new JPanel();
        titleLabelJPanel.setLayout(new BorderLayout());

        JLabel titleLabel = new JLabel("PIP2IT Quad Emittance Scan");
        Font titleFont = titleLabel.getFont();
        titleLabel.setFont(titleFont.deriveFont(titleFont.getSize() + 6.0F));

        titleLabelJPanel.add(titleLabel, BorderLayout.CENTER);
        headerGbc.gridx = 0;
        headerGbc.gridy = 0;
        headerGbc.gridwidth = 1;
        headerGbc.anchor = GridBagConstraints.CENTER;
        headerGbc.anchor = GridBagConstraints.CENTER;
        headerGbl.setConstraints(titleLabelJPanel, headerGbc);
        headerLabelsJPanel.add(titleLabelJPanel);

        // DisplayUpdater replaces this text with the current date and time on every tick.
        timeLabel = new JLabel("No Data Yet");
        headerGbc.gridx = 0;
        headerGbc.gridy = 1;
        headerGbc.gridwidth = 1;
        headerGbc.anchor = GridBagConstraints.CENTER;
        headerGbl.setConstraints(timeLabel, headerGbc);
        headerLabelsJPanel.add(timeLabel);

        JPanel centerJPanel = new JPanel(new BorderLayout());
        mainJPanel.add(centerJPanel, BorderLayout.CENTER);

        /******************************************************
         * Scan Definition Panel
         ******************************************************/
        JPanel scanDeviceJPanel = new JPanel();
        GridBagLayout scanDeviceGbl = new GridBagLayout();
        scanDeviceJPanel.setLayout(scanDeviceGbl);
        GridBagConstraints scanDeviceGbc = new GridBagConstraints();
        scanDeviceJPanel
                .setBorder(BorderFactory.createTitledBorder(BorderFactory
                        .createLineBorder(Color.blue), "Scan Definition",
                        TitledBorder.CENTER, TitledBorder.TOP));
        centerJPanel.add(scanDeviceJPanel, BorderLayout.NORTH);

        // Grid row counter for the scan definition panel. It advances after each row of controls,
        // and each measurement slot adds one row.
        int row = 0;

        JPanel setupFileJPanel = new JPanel();
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 4;
        scanDeviceGbc.anchor = GridBagConstraints.CENTER;
        scanDeviceGbl.setConstraints(setupFileJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(setupFileJPanel);
        
        readSetupB=new JButton("Read Setup");
        readSetupB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // selectFile opens the database set chooser. readDB ignores set numbers of zero or
                // less, the value the other menu actions also treat as no selection.
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                readDB(setupFile);
            }
        });
        setupFileJPanel.add(readSetupB);
        writeSetupB=new JButton("Write Setup");
        writeSetupB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A null description makes writeDB ask for a title first. Nothing is written if
                // the prompt returns null or the chosen number is not positive.
                int setupFile = selectFile(DBSimpleFile.BY_FILE, true);
                writeDB(setupFile, null, true);
            }
        });
        setupFileJPanel.add(writeSetupB);

        utilitySetupB=new JButton("Setup File Utility");
        utilitySetupB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                utilitySetupPopup.show(utilitySetupB, 0, 0);
            }
        });
        setupFileJPanel.add(utilitySetupB);

        // Each popup utility picks a set first and skips its action when the choice is zero or
        // less.
        utilitySetupPopup=new JPopupMenu();
        JMenuItem protectJMI=new JMenuItem("Protect File");
        protectJMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                if (setupFile <= 0)
                    return;
                changeDBProtection(setupFile, true);
            }
        });
        utilitySetupPopup.add(protectJMI);
        JMenuItem unprotectJMI=new JMenuItem("UnProtect File");
        unprotectJMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                if (setupFile <= 0)
                    return;
                changeDBProtection(setupFile, false);
            }
        });
        utilitySetupPopup.add(unprotectJMI);
        JMenuItem deleteFileJMI=new JMenuItem("Delete File");
        deleteFileJMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int setupFile = selectFile(DBSimpleFile.BY_FILE, false);
                if (setupFile <= 0)
                    return;
                deleteDB(setupFile, true);
            }
        });
        utilitySetupPopup.add(deleteFileJMI);
        
        row++;

        scanDeviceGbc.anchor = GridBagConstraints.EAST;
        scanDeviceGbc.gridwidth = 1;

        JPanel quadJPanel = new JPanel();
        JLabel quadLabel = new JLabel("Quad Device:");

        // The value is a String, so the default String formatter applies and commits plain text.
        quadDeviceTF = new JFormattedTextField(
	                                               new String(quadDevice));
        quadDeviceTF.setColumns(14);
        quadDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        // Normalises a typed quad name: trim, upper-case, force ':' as the second character, and
        // accept it only if nameToDi finds it. Example: " z_cache2 " becomes Z:CACHE2 for reading
        // and Z_CACHE2 for setting. Every outcome stops a running scan and rebuilds the periodic
        // and setting jobs.
        quadDeviceTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        String temp = (String) quadDeviceTF.getValue();
                        String temp2 = temp.trim().toUpperCase();
                        // Blank input clears both name forms and hides the quad readouts. The
                        // field is set to the trimmed empty string so stray spaces do not remain.
                        if (temp2.length() == 0) {
                            if (temp.length() != 0)
                                temp = temp2;
                            quadDevice = new String(temp);
                            quadDeviceSet = new String(temp);

                            quadScanDataReadPanel.setVisible(false);
                            quadScanDataSetPanel.setVisible(false);

                            quadDeviceTF.setValue(temp);
                            quadDeviceGood = false;

                            // A running scan is stopped through the Stop button, so button states
                            // and stop handling follow the normal path before the jobs are
                            // rebuilt.
                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupPeriodic();
                            setupDMQJobs.setupSetting();
                            return;
                        }
                        int errorFlag = 0;
                        // Names shorter than four characters are rejected before the character at
                        // index 1 is replaced, which also keeps setCharAt(1) in range.
                        if (temp2.length() < 4) {
                            messageWindow.severe("Illegal Name", Color.RED);
                            errorFlag = 1;
                        } else {
                            StringBuffer quadD = new StringBuffer(temp2);
                            quadD.setCharAt(1, ':');
                            temp2 = quadD.toString();

                            // nameToDi returns 0 both for unknown names and for a database error,
                            // and either case rejects the name.
                            int val = nameToDi(temp2);
                            if (val != 0) {
                                quadDevice = new String(temp2);
                            } else {
                                errorFlag = 1;
                            }
                        }
                        // A rejected name empties the field and both name forms; the previous name
                        // is not kept. Jobs are then rebuilt without a quad name.
                        if (errorFlag != 0) {
                            temp = new String("");
                            quadDevice = new String(temp);
                            quadDeviceGood = false;

                            quadScanDataReadPanel.setVisible(false);
                            quadScanDataSetPanel.setVisible(false);

                            quadDevice = new String(temp);
                            quadDeviceSet = new String(temp);
                            quadDeviceTF.setValue(temp);

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupPeriodic();
                            setupDMQJobs.setupSetting();
                            return;
                        }

                        // Writing the normalised name back fires this listener once more. The
                        // nested pass sees the already-normalised name and ends by setting an
                        // equal value, so the chain stops there.
                        if (!temp.equals(temp2))
                            temp = temp2;
                        quadDeviceTF.setValue(temp);
                        quadDeviceGood = true;

                        quadScanDataReadLabel.setText(quadDevice + "(R): ");
                        quadScanDataReadPanel.setVisible(true);
                        quadScanDataSetLabel.setText(quadDevice + "(S): ");
                        quadScanDataSetPanel.setVisible(true);
                        // The setting name is the read name with '_' as its second character:
                        // Z:CACHE2 gives Z_CACHE2.
                        StringBuffer quadSetBuffer = new StringBuffer(
                                quadDevice);
                        quadSetBuffer.setCharAt(1, '_');
                        quadDeviceSet = quadSetBuffer.toString();

                        if (doScanActive != null && doScanActive.getScanning())
                            stopButton.doClick();
                        setupDMQJobs.setupPeriodic();
                        setupDMQJobs.setupSetting();
                    }
                });

        quadLabel.setLabelFor(quadDeviceTF);
        quadJPanel.add(quadLabel);
        quadJPanel.add(quadDeviceTF);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadJPanel);

        // Quad Start
        JPanel quadStartJPanel = new JPanel();
        JLabel quadStartLabel = new JLabel("Quad Start (A):");
        quadStartTF = new JFormattedTextField(nf);
        quadStartTF.setColumns(10);
        quadStartTF.setValue(new Double(quadStart));
        quadStartLabel.setLabelFor(quadStartTF);
        quadStartTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        // Re-setting the committed value lets the formatter redisplay it in nf's
                        // form. Because the value object is unchanged, no second event fires. The
                        // plot minimum then follows the new start.
                        quadStart = ((Number) quadStartTF.getValue())
                                .doubleValue();
                        quadStartTF.setValue(quadStartTF.getValue());
                        quadPlotMinTF.setValue(quadStart);
                    }
                });
        quadStartTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadStartJPanel.add(quadStartLabel);
        quadStartJPanel.add(quadStartTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadStartJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadStartJPanel);

        // Quad Stop
        JPanel quadStopJPanel = new JPanel();
        JLabel quadStopLabel = new JLabel("Quad Stop (A):");
        quadStopTF = new JFormattedTextField(nf);
        quadStopTF.setColumns(10);
        quadStopTF.setValue(new Double(quadStop));
        quadStopLabel.setLabelFor(quadStopTF);
        quadStopTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        quadStop = ((Number) quadStopTF.getValue())
                                .doubleValue();
                        quadStopTF.setValue(quadStopTF.getValue());
                        // A new stop value also becomes the plot maximum, through that field's own
                        // listener.
                        quadPlotMaxTF.setValue(quadStop);
                    }
                });
        quadStopTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadStopJPanel.add(quadStopLabel);
        quadStopJPanel.add(quadStopTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadStopJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadStopJPanel);

        // Quad Step Size
        JPanel quadStepSizeJPanel = new JPanel();
        JLabel quadStepSizeLabel = new JLabel("Quad Stepsize (A):");
        quadStepSizeTF = new JFormattedTextField(nf);
        quadStepSizeTF.setColumns(10);
        quadStepSizeTF.setValue(new Double(quadStepSize));
        quadStepSizeLabel.setLabelFor(quadStepSizeTF);
        quadStepSizeTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        quadStepSize = ((Number) quadStepSizeTF.getValue())
                                .doubleValue();
                        // The step's magnitude is kept at 0.1 or more and its sign is kept: 0.05
                        // becomes 0.1, -0.02 becomes -0.1, and 0 becomes 0.1.
                        if (quadStepSize >= 0) {
                            if (quadStepSize < .1)
                                quadStepSize = .1;
                        } else {
                            if (quadStepSize > -.1)
                                quadStepSize = -.1;
                        }
                        quadStepSizeTF.setValue(quadStepSize);
                    }
                });
        quadStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadStepSizeJPanel.add(quadStepSizeLabel);
        quadStepSizeJPanel.add(quadStepSizeTF);
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadStepSizeJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadStepSizeJPanel);

        row++;

        // Quad Plot Min
        JPanel quadPlotMinJPanel = new JPanel();
        JLabel quadPlotMinLabel = new JLabel("Quad Plot Min:");
        quadPlotMinTF = new JFormattedTextField(nf);
        quadPlotMinTF.setColumns(10);
        quadPlotMinTF.setValue(new Double(quadPlotMin));
        quadPlotMinLabel.setLabelFor(quadPlotMinTF);
        quadPlotMinTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        quadPlotMin = ((Number) quadPlotMinTF.getValue())
                                .doubleValue();
                        quadPlotMinTF.setValue(quadPlotMinTF.getValue());
                    }
                });
        quadPlotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadPlotMinJPanel.add(quadPlotMinLabel);
        quadPlotMinJPanel.add(quadPlotMinTF);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadPlotMinJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadPlotMinJPanel);

        // Quad Plot Max
        JPanel quadPlotMaxJPanel = new JPanel();
        JLabel quadPlotMaxLabel = new JLabel("Quad Plot Max:");
        quadPlotMaxTF = new JFormattedTextField(nf);
        quadPlotMaxTF.setColumns(10);
        quadPlotMaxTF.setValue(new Double(quadPlotMax));
        quadPlotMaxLabel.setLabelFor(quadPlotMaxTF);
        quadPlotMaxTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        quadPlotMax = ((Number) quadPlotMaxTF.getValue())
                                .doubleValue();
                        quadPlotMaxTF.setValue(quadPlotMaxTF.getValue());
                    }
                });
        quadPlotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        quadPlotMaxJPanel.add(quadPlotMaxLabel);
        quadPlotMaxJPanel.add(quadPlotMaxTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(quadPlotMaxJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(quadPlotMaxJPanel);

        // BeamSize Plot Min
        JPanel beamSizePlotMinJPanel = new JPanel();
        JLabel beamSizePlotMinLabel = new JLabel("Beam Size Plot Min:");
        beamSizePlotMinTF = new JFormattedTextField(nf);
        beamSizePlotMinTF.setColumns(10);
        beamSizePlotMinTF.setValue(new Double(beamSizePlotMin));
        beamSizePlotMinLabel.setLabelFor(beamSizePlotMinTF);
        beamSizePlotMinTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        beamSizePlotMin = ((Number) beamSizePlotMinTF.getValue())
                                .doubleValue();
                        beamSizePlotMinTF.setValue(beamSizePlotMinTF
                                .getValue());
                    }
                });
        beamSizePlotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        beamSizePlotMinJPanel.add(beamSizePlotMinLabel);
        beamSizePlotMinJPanel.add(beamSizePlotMinTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(beamSizePlotMinJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(beamSizePlotMinJPanel);

        // BeamSize Plot Max
        JPanel beamSizePlotMaxJPanel = new JPanel();
        JLabel beamSizePlotMaxLabel = new JLabel("Beam Size Plot Max:");
        beamSizePlotMaxTF = new JFormattedTextField(nf);
        beamSizePlotMaxTF.setColumns(10);
        beamSizePlotMaxTF.setValue(new Double(beamSizePlotMax));
        beamSizePlotMaxLabel.setLabelFor(beamSizePlotMaxTF);
        beamSizePlotMaxTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        beamSizePlotMax = ((Number) beamSizePlotMaxTF.getValue())
                                .doubleValue();
                        beamSizePlotMaxTF.setValue(beamSizePlotMaxTF
                                .getValue());
                    }
                });
        beamSizePlotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        beamSizePlotMaxJPanel.add(beamSizePlotMaxLabel);
        beamSizePlotMaxJPanel.add(beamSizePlotMaxTF);
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(beamSizePlotMaxJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(beamSizePlotMaxJPanel);

        row++;
        scanDeviceGbc.anchor = GridBagConstraints.EAST;

        JPanel sCADeviceJPanel = new JPanel();
        JLabel sCADeviceLabel = new JLabel("Scraper Device:");
        // Same normalisation as the quad field, plus lookup of the reset and step count down
        // names. The setting job is rebuilt too, because its scraper entry depends on the name.
        scraperDeviceTF = new JFormattedTextField(
	                                                  new String(scraperDevice));
        scraperDeviceTF.setColumns(14);
        scraperDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        scraperDeviceTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        String temp = (String) scraperDeviceTF.getValue();
                        String temp2 = temp.trim().toUpperCase();

                        if (temp2.length() == 0) {
                            if (temp.length() != 0)
                                temp = temp2;
                            scraperDevice = new String(temp);
                            scraperDeviceSet = new String(temp);
                            // A cleared scraper has no reset or step count down device.
                            // setupPeriodic then leaves that read out, and DisplayUpdater shows NA
                            // for it.
                            scraperDevicePositionReset = null;
                            scraperDeviceStepCountDown = null;

                            scraperScanDataPanel.setVisible(false);

                            scraperDeviceTF.setValue(temp);
                            scraperDeviceGood = false;

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupPeriodic();
                            setupDMQJobs.setupSetting();
                            return;
                        }

                        int errorFlag = 0;
                        if (temp2.length() < 4) {
                            messageWindow.severe("Illegal Name", Color.RED);
                            errorFlag = 1;
                        } else {
                            StringBuffer scraperD = new StringBuffer(temp2);
                            scraperD.setCharAt(1, ':');
                            temp2 = scraperD.toString();

                            int val = nameToDi(temp2);
                            if (val != 0) {
                                scraperDevice = new String(temp2);
                            } else {
                                errorFlag = 1;
                            }
                        }

                        if (errorFlag != 0) {
                            temp = new String("");
                            scraperDevice = new String(temp);
                            scraperDeviceGood = false;

                            scraperScanDataPanel.setVisible(false);

                            scraperDevice = new String(temp);
                            scraperDeviceSet = new String(temp);
                            scraperDevicePositionReset = null;
                            scraperDeviceStepCountDown = null;

                            scraperDeviceTF.setValue(temp);

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupPeriodic();
                            setupDMQJobs.setupSetting();
                            return;
                        }

                        if (!temp.equals(temp2))
                            temp = temp2;
                        scraperDeviceTF.setValue(temp);

                        scraperDeviceGood = true;

                        scraperScanDataLabel.setText(scraperDevice + ": ");
                        scraperScanDataPanel.setVisible(true);

                        StringBuffer scraperSetBuffer = new StringBuffer(
                                scraperDevice);
                        scraperSetBuffer.setCharAt(1, '_');
                        scraperDeviceSet = scraperSetBuffer.toString();

                        // Both lookups use the ':' form as the key. Names not in the tables give
                        // null, and DoScanQuad receives those nulls as they are.
                        scraperDevicePositionReset = resetPositionDeviceHt.get(scraperDevice);
                        scraperDeviceStepCountDown = stepCountDownDeviceHt.get(scraperDevice);

                        // Reports the derived reset and step count down names on standard output.
                        if (scraperDevicePositionReset == null)
                            System.out.println("Position Reset Device is null");
                        else
                            System.out.println("Position Reset Device is "+scraperDevicePositionReset);

                        if (scraperDeviceStepCountDown == null)
                            System.out.println("Step Count Down Device is null");
                        else
                            System.out.println("Step Count Down Device is "+scraperDeviceStepCountDown);

                        if (doScanActive != null && doScanActive.getScanning())
                            stopButton.doClick();
                        setupDMQJobs.setupPeriodic();
                        setupDMQJobs.setupSetting();
                    }
                });

        sCADeviceLabel.setLabelFor(scraperDeviceTF);
        sCADeviceJPanel.add(sCADeviceLabel);
        sCADeviceJPanel.add(scraperDeviceTF);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(sCADeviceJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(sCADeviceJPanel);

        // Scraper Start
        JPanel scraperStartJPanel = new JPanel();
        JLabel scraperStartLabel = new JLabel("Scraper Start (mm):");
        scraperStartTF = new JFormattedTextField(nf);
        scraperStartTF.setColumns(10);
        scraperStartTF.setValue(new Double(scraperStart));
        scraperStartLabel.setLabelFor(scraperStartTF);
        scraperStartTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperStart = ((Number) scraperStartTF.getValue())
                                .doubleValue();
                        scraperStartTF.setValue(scraperStartTF.getValue());
                        scraperPlotMinTF.setValue(scraperStart);
                    }
                });
        scraperStartTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperStartJPanel.add(scraperStartLabel);
        scraperStartJPanel.add(scraperStartTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperStartJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperStartJPanel);

        // Scraper Stop
        JPanel scraperStopJPanel = new JPanel();
        JLabel scraperStopLabel = new JLabel("Scraper Stop (mm):");
        scraperStopTF = new JFormattedTextField(nf);
        scraperStopTF.setColumns(10);
        scraperStopTF.setValue(new Double(scraperStop));
        scraperStopLabel.setLabelFor(scraperStopTF);
        scraperStopTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperStop = ((Number) scraperStopTF.getValue())
                                .doubleValue();
                        scraperStopTF.setValue(scraperStopTF.getValue());
                        scraperPlotMaxTF.setValue(scraperStop);
                    }
                });
        scraperStopTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperStopJPanel.add(scraperStopLabel);
        scraperStopJPanel.add(scraperStopTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperStopJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperStopJPanel);

        // Scraper Step Size
        JPanel scraperStepSizeJPanel = new JPanel();
        JLabel scraperStepSizeLabel = new JLabel("Scraper Stepsize (mm):");
        scraperStepSizeTF = new JFormattedTextField(nf);
        scraperStepSizeTF.setColumns(10);
        scraperStepSizeTF.setValue(new Double(scraperStepSize));
        scraperStepSizeLabel.setLabelFor(scraperStepSizeTF);
        scraperStepSizeTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperStepSize = ((Number) scraperStepSizeTF.getValue())
                                .doubleValue();

                        // Same clamp as the quad step: magnitude at least 0.1, sign preserved.
                        if (scraperStepSize >= 0) {
                            if (scraperStepSize < .1)
                                scraperStepSize = .1;
                        } else {
                            if (scraperStepSize > -.1)
                                scraperStepSize = -.1;
                        }
                        scraperStepSizeTF.setValue(scraperStepSize);
                    }
                });
        scraperStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperStepSizeJPanel.add(scraperStepSizeLabel);
        scraperStepSizeJPanel.add(scraperStepSizeTF);
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperStepSizeJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperStepSizeJPanel);

        row++;

        // Scraper Plane
        JPanel scraperPlaneJPanel = new JPanel();
        JLabel scraperPlaneLabel = new JLabel("Scraper Plane");

        // Plain combo of label strings. Index 0 stands for horizontal and 1 for vertical, the same
        // mapping readDB applies when restoring scraperPlane.
        scraperPlaneCB = new JComboBox();
        scraperPlaneCB.addItem("Horizontal");
        scraperPlaneCB.addItem("Vertical");
        int temp = 0;
        if (scraperPlane == EmittanceFit.VERTICAL)
            temp = 1;
        scraperPlaneCB.setSelectedIndex(temp);
        scraperPlaneCB.setBackground(Color.white);
        scraperPlaneCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                String str = (String) scraperPlaneCB.getSelectedItem();
                // Defaults to horizontal, so any label other than the two listed still leaves a
                // valid plane.
                scraperPlane = EmittanceFit.HORIZONTAL;
                if (str.equals("Horizontal"))
                    scraperPlane = EmittanceFit.HORIZONTAL;

                if (str.equals("Vertical"))
                    scraperPlane = EmittanceFit.VERTICAL;

            }
        });

        scraperPlaneLabel.setLabelFor(scraperPlaneCB);
        scraperPlaneJPanel.add(scraperPlaneLabel);
        scraperPlaneJPanel.add(scraperPlaneCB);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperPlaneJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperPlaneJPanel);

        // Scraper Plot Min
        JPanel scraperPlotMinJPanel = new JPanel();
        JLabel scraperPlotMinLabel = new JLabel("Scraper Plot Min:");
        scraperPlotMinTF = new JFormattedTextField(nf);
        scraperPlotMinTF.setColumns(10);
        scraperPlotMinTF.setValue(new Double(scraperPlotMin));
        scraperPlotMinLabel.setLabelFor(scraperPlotMinTF);
        scraperPlotMinTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperPlotMin = ((Number) scraperPlotMinTF.getValue())
                                .doubleValue();
                        scraperPlotMinTF.setValue(scraperPlotMinTF.getValue());
                    }
                });
        scraperPlotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperPlotMinJPanel.add(scraperPlotMinLabel);
        scraperPlotMinJPanel.add(scraperPlotMinTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperPlotMinJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperPlotMinJPanel);

        // Scraper Plot Max
        JPanel scraperPlotMaxJPanel = new JPanel();
        JLabel scraperPlotMaxLabel = new JLabel("Scraper Plot Max:");
        scraperPlotMaxTF = new JFormattedTextField(nf);
        scraperPlotMaxTF.setColumns(10);
        scraperPlotMaxTF.setValue(new Double(scraperPlotMax));
        scraperPlotMaxLabel.setLabelFor(scraperPlotMaxTF);
        scraperPlotMaxTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        scraperPlotMax = ((Number) scraperPlotMaxTF.getValue())
                                .doubleValue();
                        scraperPlotMaxTF.setValue(scraperPlotMaxTF.getValue());
                    }
                });
        scraperPlotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        scraperPlotMaxJPanel.add(scraperPlotMaxLabel);
        scraperPlotMaxJPanel.add(scraperPlotMaxTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(scraperPlotMaxJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(scraperPlotMaxJPanel);

        // The HTML label lets the checkbox text break over two lines.
        resetPositionCB = new JCheckBox("<html>Reset Position on <br>Start if at Limit");
        resetPositionCB.setSelected(resetPosition);
        resetPositionCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                resetPosition = resetPositionCB.isSelected();
            }
        });
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.anchor = GridBagConstraints.CENTER;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(resetPositionCB, scanDeviceGbc);
        scanDeviceJPanel.add(resetPositionCB);
        scanDeviceGbc.anchor = GridBagConstraints.EAST;

        row++;
        // One device field, one minimum field and one maximum field per slot, indexed like
        // measurementDevice.
        measurementDeviceTF=new JFormattedTextField[maxMeasurementDevices];
        measurementMinTF=new JFormattedTextField[maxMeasurementDevices];
        measurementMaxTF=new JFormattedTextField[maxMeasurementDevices];
        for (int ii=0; ii<maxMeasurementDevices; ii++) {

            // Measurement device
            JPanel measurementDeviceJPanel = new JPanel();
            JLabel measurementDeviceLabel = new JLabel("Measurement Device "+(ii+1)+":");
            measurementDeviceTF[ii] = new JFormattedTextField(
	                                                                  new String(measurementDevice[ii]));
            // The field keeps showing FAKE, while the stored name becomes FAKE plus the 1-based
            // slot number, e.g. FAKE1, which setupEvent recognises as a fake slot.
            if (measurementDevice[ii].equals("FAKE")) measurementDevice[ii]=new String(measurementDevice[ii]+(ii+1));
            measurementDeviceTF[ii].setColumns(14);
            measurementDeviceTF[ii].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
            // Per-slot listener objects carry the slot index, so each listener knows which slot
            // fired.
            measurementDeviceTF[ii].addPropertyChangeListener("value",
                    new MeasurementDeviceTFPropListener(ii));

            measurementDeviceLabel.setLabelFor(measurementDeviceTF[ii]);
            measurementDeviceJPanel.add(measurementDeviceLabel);
            measurementDeviceJPanel.add(measurementDeviceTF[ii]);
            scanDeviceGbc.gridx = 0;
            scanDeviceGbc.gridy = row;
            scanDeviceGbc.gridwidth = 1;
            scanDeviceGbl.setConstraints(measurementDeviceJPanel, scanDeviceGbc);
            scanDeviceJPanel.add(measurementDeviceJPanel);

            // Measurement Min
            JPanel measurementMinJPanel = new JPanel();
            JLabel measurementMinLabel = new JLabel("Measurement Min "+(ii+1)+":");
            measurementMinTF[ii] = new JFormattedTextField(nf);
            measurementMinTF[ii].setColumns(10);
            measurementMinTF[ii].setValue(new Double(measurementMin[ii]));
            measurementMinLabel.setLabelFor(measurementMinTF[ii]);
            measurementMinTF[ii].addPropertyChangeListener("value",
                    new MeasurementMinTFPropListener(ii));
            measurementMinTF[ii].setFocusLostBehavior(
                    JFormattedTextField.COMMIT_OR_REVERT);

            measurementMinJPanel.add(measurementMinLabel);
            measurementMinJPanel.add(measurementMinTF[ii]);
            scanDeviceGbc.gridx = 1;
            scanDeviceGbc.gridy = row;
            scanDeviceGbc.gridwidth = 1;
            scanDeviceGbl.setConstraints(measurementMinJPanel, scanDeviceGbc);
            scanDeviceJPanel.add(measurementMinJPanel);

            // Measurement Max
            JPanel measurementMaxJPanel = new JPanel();
            JLabel measurementMaxLabel = new JLabel("Measurement Max "+(ii+1)+":");
            measurementMaxTF[ii] = new JFormattedTextField(nf);
            measurementMaxTF[ii].setColumns(10);
            measurementMaxTF[ii].setValue(new Double(measurementMax[ii]));
            measurementMaxLabel.setLabelFor(measurementMaxTF[ii]);
            measurementMaxTF[ii].addPropertyChangeListener("value",
                    new MeasurementMaxTFPropListener(ii));
            measurementMaxTF[ii].setFocusLostBehavior(
                    JFormattedTextField.COMMIT_OR_REVERT);

            measurementMaxJPanel.add(measurementMaxLabel);
            measurementMaxJPanel.add(measurementMaxTF[ii]);
            scanDeviceGbc.gridx = 2;
            scanDeviceGbc.gridy = row;
            scanDeviceGbc.gridwidth = 1;
            scanDeviceGbl.setConstraints(measurementMaxJPanel, scanDeviceGbc);
            scanDeviceJPanel.add(measurementMaxJPanel);

            // The averaging count is a single setting, so it is placed only on the first slot's
            // row.
            if (ii==0) {
                JPanel numMeasurementAverageJPanel = new JPanel();
                JLabel numMeasurementAverageLabel = new JLabel("Number to Average:");
                numMeasurementAverageTF = new JFormattedTextField(new
                        Integer(numMeasurementAverage));
                numMeasurementAverageTF.setColumns(4);
                numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
                numMeasurementAverageLabel.setLabelFor(numMeasurementAverageTF);
                numMeasurementAverageTF.addPropertyChangeListener("value",
                        new PropertyChangeListener() {

                            public void propertyChange(PropertyChangeEvent e) {
                                // Zero or negative counts become 1.
                                numMeasurementAverage = ((Number) numMeasurementAverageTF.getValue())
                                        .intValue();
                                if (numMeasurementAverage <= 0)
                                    numMeasurementAverage = 1;
                                numMeasurementAverageTF
                                        .setValue(new Integer(numMeasurementAverage));
                            }
                        });
                numMeasurementAverageTF
                .setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);


                numMeasurementAverageJPanel.add(numMeasurementAverageLabel);
                numMeasurementAverageJPanel.add(numMeasurementAverageTF);
                scanDeviceGbc.anchor = GridBagConstraints.WEST;
                scanDeviceGbc.gridx = 3;
                scanDeviceGbc.gridy = row;
                scanDeviceGbc.gridwidth = 1;
                scanDeviceGbl
                .setConstraints(numMeasurementAverageJPanel, scanDeviceGbc);
                scanDeviceJPanel.add(numMeasurementAverageJPanel);
                scanDeviceGbc.anchor = GridBagConstraints.EAST;
            }

            row++;

        }

        // Monitor device
        JPanel monitorDeviceJPanel = new JPanel();
        JLabel monitorDeviceLabel = new JLabel("Monitor Device:");
        monitorDeviceTF = new JFormattedTextField(
	                                                  new String(monitorDevice));
        monitorDeviceTF.setColumns(14);
        monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        monitorDeviceTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        String temp = (String) monitorDeviceTF.getValue();
                        String temp2 = temp.trim().toUpperCase();
                        // A blank monitor name turns monitoring off and hides the readout. Only
                        // the event job is rebuilt, because the monitor is read together with the
                        // measurements.
                        if (temp2.length() == 0) {
                            if (temp.length() != 0)
                                temp = temp2;
                            monitorFlag=false;
                            monitorScanDataPanel.setVisible(false);

                            monitorDevice=temp;
                            monitorDeviceTF.setValue(temp);

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupEvent();

                            return;
                        }
                        int errorFlag = 0;
                        if (temp2.length() < 4) {
                            messageWindow.severe("Illegal Name", Color.RED);
                            errorFlag = 1;
                        } else {
                            StringBuffer monitorD = new StringBuffer(temp2);
                            monitorD.setCharAt(1, ':');
                            temp2 = monitorD.toString();

                            int val = nameToDi(temp2);

                            if (val != 0) {
                                monitorDevice=temp2;
                            } else {
                                errorFlag = 1;
                            }
                        }
                        // A rejected monitor name clears monitoring instead of keeping the old
                        // name.
                        if (errorFlag != 0) {
                            monitorDevice = new String("");
                            monitorFlag=false;
                        	temp=new String(monitorDevice);

                            monitorScanDataPanel.setVisible(false);

                            monitorDeviceTF.setValue(temp);

                            if (doScanActive != null
                                    && doScanActive.getScanning())
                                stopButton.doClick();
                            setupDMQJobs.setupEvent();
                            return;
                        }
                        if (!temp.equals(temp2))
                            temp = temp2;	
                        
                        // monitorFlag is raised before the event job is rebuilt, so DisplayUpdater
                        // starts showing the monitor. setupEvent sets the flag again from the
                        // name.
                        monitorFlag=true;
                        monitorDeviceTF.setValue(temp);

                        monitorScanDataLabel.setText(monitorDevice + ":");
                        monitorScanDataPanel.setVisible(true);

                        if (doScanActive != null && doScanActive.getScanning())
                            stopButton.doClick();
                        setupDMQJobs.setupEvent();
                    }
                });
        monitorDeviceLabel.setLabelFor(monitorDeviceTF);
        monitorDeviceJPanel.add(monitorDeviceLabel);
        monitorDeviceJPanel.add(monitorDeviceTF);
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(monitorDeviceJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(monitorDeviceJPanel);

        // Monitor Min
        JPanel monitorMinJPanel = new JPanel();
        JLabel monitorMinLabel = new JLabel("Monitor Min:");
        monitorMinTF = new JFormattedTextField(nf);
        monitorMinTF.setColumns(10);
        monitorMinTF.setValue(new Double(monitorMin));
        monitorMinLabel.setLabelFor(monitorMinTF);
        monitorMinTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        monitorMin = ((Number) monitorMinTF.getValue())
                                .doubleValue();
                        monitorMinTF.setValue(monitorMinTF.getValue());
                    }
                });
        monitorMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        monitorMinJPanel.add(monitorMinLabel);
        monitorMinJPanel.add(monitorMinTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(monitorMinJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(monitorMinJPanel);

        // Monitor Max
        JPanel monitorMaxJPanel = new JPanel();
        JLabel monitorMaxLabel = new JLabel("Monitor Max:");
        monitorMaxTF = new JFormattedTextField(nf);
        monitorMaxTF.setColumns(10);
        monitorMaxTF.setValue(new Double(monitorMax));
        monitorMaxLabel.setLabelFor(monitorMaxTF);
        monitorMaxTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        monitorMax = ((Number) monitorMaxTF.getValue())
                                .doubleValue();
                        monitorMaxTF.setValue(monitorMaxTF.getValue());
                    }
                });
        monitorMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        monitorMaxJPanel.add(monitorMaxLabel);
        monitorMaxJPanel.add(monitorMaxTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(monitorMaxJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(monitorMaxJPanel);

        // Monitor Type
        JPanel monitorTypeJPanel = new JPanel();
        JLabel monitorTypeLabel = new JLabel("Monitor Type:");

        monitorTypeCB = new JComboBox();
        monitorTypeCB.addItem("Stop Scan");
        monitorTypeCB.addItem("Bad Point");
        // monitorType holds the combo index, 0 for Stop Scan and 1 for Bad Point. DoScanQuad
        // receives the index.
        monitorTypeCB.setSelectedIndex(monitorType);
        monitorTypeCB.setBackground(Color.white);
        monitorTypeCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                monitorType = monitorTypeCB.getSelectedIndex();
            }
        });

        monitorTypeLabel.setLabelFor(monitorTypeCB);
        monitorTypeJPanel.add(monitorTypeLabel);
        monitorTypeJPanel.add(monitorTypeCB);
        scanDeviceGbc.anchor = GridBagConstraints.WEST;
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(monitorTypeJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(monitorTypeJPanel);
        scanDeviceGbc.anchor = GridBagConstraints.EAST;

        row++;
        restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
        restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
        restoreInitialCompletionCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                restoreInitialCompletion = restoreInitialCompletionCB.isSelected();
            }
        });
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(restoreInitialCompletionCB, scanDeviceGbc);
        scanDeviceJPanel.add(restoreInitialCompletionCB);

        // Controls
        JPanel controlsJPanel = new JPanel();
        JLabel controlsLabel = new JLabel("Data Wait (Events):");
        // The value is an Integer, so the default integer formatter parses this field.
        numEventsToWaitTF = new JFormattedTextField(new Integer(
                numEventsToWait));
        numEventsToWaitTF.setColumns(4);
        controlsLabel.setLabelFor(numEventsToWaitTF);
        numEventsToWaitTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        numEventsToWait = ((Number) numEventsToWaitTF.getValue()).intValue();
                        Integer waitValue = (Integer) numEventsToWaitTF.getValue();
                        // Counts below 1 become 1; otherwise the committed Integer is written back
                        // unchanged.
                        if (numEventsToWait < 1) {
                            numEventsToWait = 1;
                            waitValue = new Integer(numEventsToWait);
                        }

                        numEventsToWaitTF.setValue(waitValue);
                    }
                });
        numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        controlsJPanel.add(controlsLabel);
        controlsJPanel.add(numEventsToWaitTF);
        scanDeviceGbc.gridx = 1;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(controlsJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(controlsJPanel);

        // Controls
        JPanel controls2JPanel = new JPanel();
        JLabel controls2Label = new JLabel("Initial Wait (Events):");
        numEventsToWaitInitialTF = new JFormattedTextField(new Integer(
                numEventsToWaitInitial));
        numEventsToWaitInitialTF.setColumns(4);
        controls2Label.setLabelFor(numEventsToWaitInitialTF);
        numEventsToWaitInitialTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        numEventsToWaitInitial = ((Number) numEventsToWaitInitialTF.getValue()).intValue();
                        Integer waitValue = (Integer) numEventsToWaitInitialTF.getValue();
                        if (numEventsToWaitInitial < 1) {
                            numEventsToWaitInitial = 1;
                            waitValue = new Integer(numEventsToWaitInitial);
                        }

                        numEventsToWaitInitialTF.setValue(waitValue);
                    }
                });
        numEventsToWaitInitialTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        controls2JPanel.add(controls2Label);
        controls2JPanel.add(numEventsToWaitInitialTF);
        scanDeviceGbc.gridx = 2;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(controls2JPanel, scanDeviceGbc);
        scanDeviceJPanel.add(controls2JPanel);

        // Period
        JPanel readPeriodJPanel = new JPanel();
        // Period for the quad, scraper and scraper status reads.
        JLabel readPeriodLabel = new JLabel("read Period(mSec):");
        readPeriodTF = new JFormattedTextField(
                intFormat);
        readPeriodTF.setValue(new Integer(readPeriod));
        readPeriodTF.setColumns(10);

        readPeriodLabel.setLabelFor(readPeriodTF);
        readPeriodTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent evt) {
                        readPeriod = ((Number) readPeriodTF.getValue()).intValue();
                        Integer temp = new Integer(readPeriod);
                        // Periods under 50 ms are raised to 50; e.g. 20 becomes 50.
                        if (readPeriod < 50) {
                            readPeriod = 50;
                            temp = new Integer(readPeriod);
                        }

                        readPeriodTF.setValue(temp);
                        // Rebuilds the periodic jobs so the new period goes into their request
                        // strings.
                        setupDMQJobs.setupPeriodic();
                    }
                });
        readPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        readPeriodJPanel.add(readPeriodLabel);
        readPeriodJPanel.add(readPeriodTF);
        scanDeviceGbc.gridx = 3;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(readPeriodJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(readPeriodJPanel);

        row++;
        restoreInitialStopCB = new JCheckBox("<html>Restore Initial Settings <br>on a Stop");
        restoreInitialStopCB.setSelected(restoreInitialStop);
        restoreInitialStopCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                restoreInitialStop = restoreInitialStopCB.isSelected();
            }
        });
        scanDeviceGbc.gridx = 0;
        scanDeviceGbc.gridy = row;
        scanDeviceGbc.gridwidth = 1;
        scanDeviceGbl.setConstraints(restoreInitialStopCB, scanDeviceGbc);
        scanDeviceJPanel.add(restoreInitialStopCB);

        DBInfoLabel="Scan Setup Parameters";
        String[] DBTableNames=new String[] {	
                "appdb.jdoe.pxiequademittancescanparmsheaderv1",
                "appdb.jdoe.pxiequademittancescanparmsvaluesv1",
                "appdb.jdoe.pxiequademittancescanparmsmeasurementv1",
        };


        // Tables used for setups, passed to DBSimpleFile in header, values, devices order.
        DBTables=new String[] {
                "jdoew.pxiequademittancescanparmsheaderv1",
                "jdoew.pxiequademittancescanparmsvaluesv1",
                "jdoew.pxiequademittancescanparmsmeasurementv1",
        };
        dbFile=new DBSimpleFile(DBInfoLabel,DBTables,this);
        // Set 1 is the startup set. Its clock event is read just below, before the combo box is
        // built, and the constructor loads the rest.
        setupFile=1;

        // The event must be known before the combo below selects an item. -1 means set 1 could not
        // be read, and the default event stays.
        int clockEventTemp=-1;
        if (setupFile>0)
            clockEventTemp=readDBClockeventIndex(setupFile);

        if (clockEventTemp>=0) measurementClockEvent=clockEventTemp;

        JPanel measurementClockEventJPanel=new JPanel();
        JLabel measurementClockEventLabel=new JLabel("Clock Event");
        // Built with the Periodic item and without event names or descriptions, so labels are bare
        // hex.
        measurementClockEventJComboBox=new ClockEventJComboBox(true, false, false);
        // itemString turns the event number into the combo's label, e.g. 256 into Periodic and 10
        // into 0a.
        String s1=measurementClockEventJComboBox.itemString(measurementClockEvent);
        measurementClockEventJComboBox.setSelectedItem(s1);
        measurementClockEventJComboBox.setBackground(java.awt.Color.white);
        measurementClockEventJComboBox.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                // Switching from periodic (an event outside 0 to 255) to an event inside that
                // range resets the delay field to 0, whose listener rebuilds the event job. Any
                // other change keeps the delay. In both cases the event job is rebuilt again at
                // the end.
                int tempMeasurementClockEvent=measurementClockEvent;
                String str=(String)measurementClockEventJComboBox.getSelectedItem();
                measurementClockEvent=measurementClockEventJComboBox.eventFromItem(str);
                if (!(tempMeasurementClockEvent>=0 && tempMeasurementClockEvent<=255)
                        && (measurementClockEvent>=0 && measurementClockEvent<=255)) {
                    measurementDelayOrPeriod=0;
                    measurementClockEventJComboBox.setSelectedItem(str);
                    Integer waitValue=new Integer(measurementDelayOrPeriod);
                    measurementDelayOrPeriodTF.setValue(waitValue);
                } else measurementClockEventJComboBox.setSelectedItem(str);

                setupDMQJobs.setupEvent();
            }

        });
        measurementClockEventLabel.setLabelFor(measurementClockEventJComboBox);
        measurementClockEventJPanel.add(measurementClockEventLabel);
        measurementClockEventJPanel.add(measurementClockEventJComboBox);
        scanDeviceGbc.gridx=1;
        scanDeviceGbc.gridy=row;
        scanDeviceGbc.gridwidth=1;
        scanDeviceGbl.setConstraints(measurementClockEventJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(measurementClockEventJPanel);

        JPanel delayTypeJPanel=new JPanel();
        JLabel delayTypeLabel=new JLabel("Delay Type");
        measurementDelayTypeCB=new JComboBox();
        // type becomes the index of the current letter: H 0, S 1, E 2, with anything else falling
        // back to H. The field is then read back from the combo so both agree.
        int type=0;
        measurementDelayTypeCB.addItem("H");
        measurementDelayTypeCB.addItem("S");
        if (measurementDelayType.equals("S")) type=1;
        measurementDelayTypeCB.addItem("E");
        if (measurementDelayType.equals("E")) type=2;
        measurementDelayTypeCB.setSelectedIndex(type);
        measurementDelayType=(String)measurementDelayTypeCB.getSelectedItem();
        measurementDelayTypeCB.setBackground(java.awt.Color.white);
        measurementDelayTypeCB.addActionListener(new java.awt.event.ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e){
                measurementDelayType=(String)measurementDelayTypeCB.getSelectedItem();

                setupDMQJobs.setupEvent();
            }
        });
        delayTypeLabel.setLabelFor(measurementDelayTypeCB);
        delayTypeJPanel.add(delayTypeLabel);
        delayTypeJPanel.add(measurementDelayTypeCB);
        scanDeviceGbc.gridx=2;
        scanDeviceGbc.gridy=row;
        scanDeviceGbc.gridwidth=1;
        scanDeviceGbl.setConstraints(delayTypeJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(delayTypeJPanel);


        JPanel delayOrPeriodJPanel=new JPanel();
        JLabel delayOrPeriodLabel=new JLabel("Delay/Period(mSec):");
        measurementDelayOrPeriodTF=new JFormattedTextField(
                intFormat);
        measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
        measurementDelayOrPeriodTF.setColumns(10);

        delayOrPeriodLabel.setLabelFor(measurementDelayOrPeriodTF);
        measurementDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener(){

            public void propertyChange(PropertyChangeEvent evt){
                measurementDelayOrPeriod=((Number)measurementDelayOrPeriodTF.getValue()).intValue();
                Integer temp = new Integer(measurementDelayOrPeriod);
                // Negative delays become 0, and the event job is rebuilt with the new value.
                if (measurementDelayOrPeriod<0 ) {
                    measurementDelayOrPeriod=0;
                    temp=new Integer(measurementDelayOrPeriod);
                }

                measurementDelayOrPeriodTF.setValue(temp);
                setupDMQJobs.setupEvent();
            }
        });
        measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        delayOrPeriodJPanel.add(delayOrPeriodLabel);
        delayOrPeriodJPanel.add(measurementDelayOrPeriodTF);
        scanDeviceGbc.gridx=3;
        scanDeviceGbc.gridy=row;
        scanDeviceGbc.gridwidth=1;
        scanDeviceGbl.setConstraints(delayOrPeriodJPanel, scanDeviceGbc);
        scanDeviceJPanel.add(delayOrPeriodJPanel);


        /*****************************************************
         * Terminals panel
         *****************************************************/
        JPanel terminalJPanel = new JPanel();
        GridBagLayout terminalGbl = new GridBagLayout();
        terminalJPanel.setLayout(terminalGbl);
        GridBagConstraints terminalGbc = new GridBagConstraints();
        terminalGbc.insets = new java.awt.Insets(0,10,0,10);
        centerJPanel.add(terminalJPanel, BorderLayout.CENTER);


        /*****************************************************
         * Plot Options
         *****************************************************/

        JPanel plotOptionsJPanel = new JPanel();
        GridBagLayout plotOptionsGbl = new GridBagLayout();
        plotOptionsJPanel.setLayout(plotOptionsGbl);
        GridBagConstraints plotOptionsGbc = new GridBagConstraints();
        plotOptionsJPanel
                .setBorder(BorderFactory.createTitledBorder(BorderFactory
                        .createLineBorder(Color.blue), "Plot Options",
                        TitledBorder.CENTER, TitledBorder.TOP));
        terminalGbc.gridx = 0;
        terminalGbc.gridy = 0;
        terminalGbl.setConstraints(plotOptionsJPanel, terminalGbc);
        terminalJPanel.add(plotOptionsJPanel);

        showPointsCB = new JCheckBox("Show Points");
        showPointsCB.setSelected(showPoints);
        showPointsCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showPoints = showPointsCB.isSelected();

                // At least one of points and connecting lines stays on: unchecking the last one
                // re-checks the other.
                if (!showPoints && !connectPoints) {
                    connectPoints = true;
                    connectPointsCB.setSelected(connectPoints);
                }
            }
        });
        plotOptionsGbc.gridx = 0;
        plotOptionsGbc.gridy = 0;
        plotOptionsGbc.anchor = GridBagConstraints.WEST;
        plotOptionsGbl.setConstraints(showPointsCB, plotOptionsGbc);
        plotOptionsJPanel.add(showPointsCB);

        connectPointsCB = new JCheckBox("Connect Points");
        connectPointsCB.setSelected(connectPoints);
        connectPointsCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                connectPoints = connectPointsCB.isSelected();

                if (!showPoints && !connectPoints) {
                    showPoints = true;
                    showPointsCB.setSelected(showPoints);
                }
            }
        });
        plotOptionsGbc.gridx = 0;
        plotOptionsGbc.gridy = 1;
        plotOptionsGbc.anchor = GridBagConstraints.WEST;
        plotOptionsGbl.setConstraints(connectPointsCB, plotOptionsGbc);
        plotOptionsJPanel.add(connectPointsCB);

        gridCB = new JCheckBox("Grid");
        gridCB.setSelected(grid);
        gridCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                grid = gridCB.isSelected();
            }
        });
        plotOptionsGbc.gridx = 1;
        plotOptionsGbc.gridy = 0;
        plotOptionsGbc.anchor = GridBagConstraints.WEST;
        plotOptionsGbl.setConstraints(gridCB, plotOptionsGbc);
        plotOptionsJPanel.add(gridCB);

        JPanel lineWidthJPanel = new JPanel();
        JLabel lineWidthLabel = new JLabel("Line Width: ");
        lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
        lineWidthTF.setColumns(4);
        lineWidthLabel.setLabelFor(lineWidthTF);
        lineWidthTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        lineWidth = ((Number) lineWidthTF.getValue()).intValue();
                        Integer lw = (Integer) lineWidthTF.getValue();
                        // Widths and point sizes below 1 are raised to 1.
                        if (lineWidth < 1) {
                            lineWidth = 1;
                            lw = new Integer(lineWidth);
                        }

                        lineWidthTF.setValue(lw);
                    }
                });
        lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        lineWidthJPanel.add(lineWidthLabel);
        lineWidthJPanel.add(lineWidthTF);
        plotOptionsGbc.gridx = 1;
        plotOptionsGbc.gridy = 0;
        plotOptionsGbc.anchor = GridBagConstraints.EAST;
        plotOptionsGbl.setConstraints(lineWidthJPanel, plotOptionsGbc);
        plotOptionsJPanel.add(lineWidthJPanel);

        JPanel pointSizeJPanel = new JPanel();
        JLabel pointSizeLabel = new JLabel("Point Size: ");
        pointSizeTF = new JFormattedTextField(new Integer(pointSize));
        pointSizeTF.setColumns(4);
        pointSizeLabel.setLabelFor(pointSizeTF);
        pointSizeTF.addPropertyChangeListener("value",
                new PropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent e) {
                        pointSize = ((Number) pointSizeTF.getValue()).intValue();
                        Integer ps = (Integer) pointSizeTF.getValue();
                        if (pointSize < 1) {
                            pointSize = 1;
                            ps = new Integer(pointSize);
                        }

                        pointSizeTF.setValue(ps);
                    }
                });
        pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

        pointSizeJPanel.add(pointSizeLabel);
        pointSizeJPanel.add(pointSizeTF);
        plotOptionsGbc.gridx = 2;
        plotOptionsGbc.gridy = 1;
        plotOptionsGbc.anchor = GridBagConstraints.EAST;
        plotOptionsGbl.setConstraints(pointSizeJPanel, plotOptionsGbc);
        plotOptionsJPanel.add(pointSizeJPanel);

        /*****************************************************
         * Fit panel
         *****************************************************/
        JPanel fitJPanel = new JPanel();
        GridBagLayout fitGbl = new GridBagLayout();
        fitJPanel.setLayout(fitGbl);
        GridBagConstraints fitGbc = new GridBagConstraints();
        fitGbc.insets = new java.awt.Insets(0,10,0,10);
        fitJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(Color.blue), "Fit",
                TitledBorder.CENTER, TitledBorder.TOP));
        terminalGbc.gridx=1;
        terminalGbc.gridy=0;
        terminalGbl.setConstraints(fitJPanel, terminalGbc);
        terminalJPanel.add(fitJPanel);
        
        JPanel beamSizeFitCBJPanel=new JPanel();
        beamSizeFitCBJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Beam Size Fit Type",TitledBorder.CENTER, TitledBorder.TOP));
        fitGbc.gridx=0;
        fitGbc.gridy=0;
        fitGbc.gridwidth=1;
        fitGbc.gridheight=1;
        fitGbl.setConstraints(beamSizeFitCBJPanel, fitGbc);
        fitJPanel.add(beamSizeFitCBJPanel);
        
        // The fit objects themselves are added, so the combo shows their toString text.
        beamSizeFitCB=new JComboBox();
        for (int jj=0; jj<beamSizeFits.size(); jj++) beamSizeFitCB.addItem(beamSizeFits.get(jj));
        beamSizeFitCB.setSelectedItem(0);
        beamSizeFitCBJPanel.add(beamSizeFitCB);

        
        JPanel emittanceFitTypeJPanel=new JPanel();
        emittanceFitTypeJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Emittance Fit Type",TitledBorder.CENTER, TitledBorder.TOP));
        fitGbc.gridx=1;
        fitGbc.gridy=0;
        fitGbc.gridwidth=1;
        fitGbc.gridheight=1;
        fitGbl.setConstraints(emittanceFitTypeJPanel, fitGbc);
        fitJPanel.add(emittanceFitTypeJPanel);
        
        emittanceFitTypeCB=new JComboBox();
        
        int selectedIndex=0;
        // The labels show the two fit forms. Index 1 maps to EmittanceFit.SIGMA and anything else
        // to SIGMA2.
        emittanceFitTypeCB.addItem("\u03c3\u00b2 = a + bI + cI\u00b2");
        emittanceFitTypeCB.addItem("\u03c3 = sqrt(a + bI + cI\u00b2)");
        if (emittanceFitType==EmittanceFit.SIGMA) selectedIndex=1;
        emittanceFitTypeCB.setSelectedIndex(selectedIndex);
        emittanceFitTypeCB.setBackground(Color.white);
        emittanceFitTypeCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                if (emittanceFitTypeCB.getSelectedIndex()==1) emittanceFitType = EmittanceFit.SIGMA;
                else emittanceFitType = EmittanceFit.SIGMA2;
            }
        });
        emittanceFitTypeJPanel.add(emittanceFitTypeCB);

        
        
        beamSizeFitParamB=new JButton("Parameters");
        beamSizeFitParamB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Refused while a scan runs. The dialog edits the parameter objects held in
                // dataFits.
                if (doScanActive != null && doScanActive.getScanning()) 
                    messageWindow.severe("Cannot display fit parameters while doing a Scan",Color.red);
                else
                    createFitParamDialog();
            }
        });
        fitGbc.gridx=2;
        fitGbc.gridy=0;
        fitGbc.gridwidth=1;
        fitGbc.gridheight=1;
        fitGbl.setConstraints(beamSizeFitParamB, fitGbc);
        fitJPanel.add(beamSizeFitParamB);
        
        beamSizeFitB=new JButton("Fit");
        beamSizeFitB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Fitting needs a stopped or finished scan: null means there has been no scan yet,
                // and a running scan is refused.
                if (doScanActive==null) {
                    messageWindow.severe("Nothing to Fit",Color.red);
                }
                else if (doScanActive != null && doScanActive.getScanning()) {
                    messageWindow.severe("Cannot fit data while doing a Scan",Color.red);
                }
                else {
                    ArrayList<QuadScanDataPoint> data=doScanActive.getQuadScanData();

                    // Parallel arrays: x is each point's quad setting and y its beam size, in scan
                    // order.
                    double[] set=new double[data.size()];
                    double[] dataArray=new double[data.size()];
                    for (int ii=0; ii<data.size(); ii++) {
                        QuadScanDataPoint point=data.get(ii);
                        set[ii]=point.quadSet;
                        dataArray[ii]=point.beamSize;
                    }
                    // Fits a copy() of the template instead of configuring the template itself.
                    // Plane and fit type come from the current controls, but the scraper comes
                    // from the scan.
                    EmittanceFit fit=(EmittanceFit) emittanceFit.copy();
                    fit.setPlane(scraperPlane);
                    fit.setEmittanceFitType(emittanceFitType);
                    fit.setScraperDevice(doScanActive.getScraperDevice());

                    // A return code of 0 counts as success and sends the fit to the scan's plot
                    // window. Any other code is reported as Bad Fit.
                    int rc= fit.fit(set,dataArray);
                    if (rc==0) {
                        doScanActive.getQuadScanPlotFrame().updateFit(fit);                        
                    }
                    else {
                        messageWindow.severe("Bad Fit",Color.red);
                    }
                }
            }
        });
        fitGbc.gridx=3;
        fitGbc.gridy=0;
        fitGbc.gridwidth=1;
        fitGbl.setConstraints(beamSizeFitB, fitGbc);
        fitJPanel.add(beamSizeFitB);
        
        
        /*****************************************************
         * Bottom panel
         *****************************************************/
        JPanel bottomJPanel = new JPanel();
        GridBagLayout bottomGbl = new GridBagLayout();
        bottomJPanel.setLayout(bottomGbl);
        GridBagConstraints bottomGbc = new GridBagConstraints();
        centerJPanel.add(bottomJPanel, BorderLayout.SOUTH);

        /*****************************************************
         * Scan data panel
         *****************************************************/
        JPanel scanDataJPanel = new JPanel(new BorderLayout());
        scanDataJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(Color.blue), "Scan", TitledBorder.CENTER,
                TitledBorder.TOP));
        bottomGbc.gridx = 0;
        bottomGbc.gridy = 0;
        bottomGbl.setConstraints(scanDataJPanel, bottomGbc);
        bottomJPanel.add(scanDataJPanel);

        JPanel panel1 = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        panel1.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        scanDataJPanel.add(panel1, BorderLayout.NORTH);
        gbc.insets = new java.awt.Insets(0, 10, 0, 10);

        // One listener serves Start, Stop and Resume and tells them apart by event source.
        ScanButtonListener sbl=new ScanButtonListener();
        startButton = new JButton("Start");
        startButton.addActionListener(sbl);
        startButton.setEnabled(true);
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(startButton, gbc);
        panel1.add(startButton);

        stopButton = new JButton("Stop");
        stopButton.addActionListener(sbl);
        // Only Start is enabled until a scan exists.
        stopButton.setEnabled(false);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(stopButton, gbc);
        panel1.add(stopButton);

        resumeButton = new JButton("Resume");
        resumeButton.addActionListener(sbl);
        resumeButton.setEnabled(false);
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbl.setConstraints(resumeButton, gbc);
        panel1.add(resumeButton);

        JPanel panel2 = new JPanel();
        GridBagLayout gbl2 = new GridBagLayout();
        panel2.setLayout(gbl2);
        GridBagConstraints gbc2 = new GridBagConstraints();
        scanDataJPanel.add(panel2, BorderLayout.CENTER);
        gbc2.insets = new java.awt.Insets(0, 10, 0, 10);
        gbc2.anchor = GridBagConstraints.WEST;


        int column = 0;
        row = 0;
        quadScanDataSetPanel = new JPanel();
        quadScanDataSetLabel = new JLabel();
        String tempName=quadDevice;
        quadScanDataSetLabel.setText(tempName + "(S):");
        quadScanDataSetLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // A fixed width of eight characters keeps the readout column steady as values change.
        quadScanDataSetData = new JLabelFixedSize(8);
        quadScanDataSetData.setText("NA");
        quadScanDataSetData.setHorizontalAlignment(SwingConstants.LEFT);
        quadScanDataSetData.setForeground(java.awt.Color.orange);
        quadScanDataSetLabel.setLabelFor(quadScanDataSetData);
        quadScanDataSetPanel.add(quadScanDataSetLabel);
        quadScanDataSetPanel.add(quadScanDataSetData);
        gbc2.gridx = column;
        gbc2.gridy = row;
        gbc2.gridwidth = 1;
        gbl2.setConstraints(quadScanDataSetPanel, gbc2);
        panel2.add(quadScanDataSetPanel);
        quadScanDataSetPanel.setVisible(true);

        quadScanDataReadPanel = new JPanel();
        quadScanDataReadLabel = new JLabel();
        tempName=quadDevice;
        quadScanDataReadLabel.setText(tempName + "(R):");
        quadScanDataReadLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        quadScanDataReadData = new JLabelFixedSize(8);
        quadScanDataReadData.setText("NA");
        quadScanDataReadData.setHorizontalAlignment(SwingConstants.LEFT);
        quadScanDataReadData.setForeground(java.awt.Color.orange);
        quadScanDataReadLabel.setLabelFor(quadScanDataReadData);
        quadScanDataReadPanel.add(quadScanDataReadLabel);
        quadScanDataReadPanel.add(quadScanDataReadData);
        gbc2.gridx = column+1;
        gbc2.gridy = row;
        gbc2.gridwidth = 1;
        gbl2.setConstraints(quadScanDataReadPanel, gbc2);
        panel2.add(quadScanDataReadPanel);
        quadScanDataReadPanel.setVisible(true);

        row++;
        
        scraperScanDataPanel = new JPanel();
        scraperScanDataLabel = new JLabel();
        scraperScanDataLabel.setText(scraperDevice + "(R): ");
        scraperScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        
        scraperScanDataData = new JLabelFixedSize(8);
        scraperScanDataData.setText("NA");
        scraperScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
        scraperScanDataData.setForeground(java.awt.Color.orange);
        scraperScanDataLabel.setLabelFor(scraperScanDataData);
        scraperScanDataPanel.add(scraperScanDataLabel);
        scraperScanDataPanel.add(scraperScanDataData);
         
        // The status text and the step count down get 12 characters; the raw status hex gets 8.
        scraperScanBasicStatusData = new JLabelFixedSize(12);
        scraperScanBasicStatusData.setText("NA");
        scraperScanBasicStatusData.setHorizontalAlignment(SwingConstants.LEFT);
        scraperScanBasicStatusData.setForeground(java.awt.Color.orange);
        scraperScanDataPanel.add(scraperScanBasicStatusData);

        scraperScanBasicStatusHexData = new JLabelFixedSize(8);
        scraperScanBasicStatusHexData.setText("NA");
        scraperScanBasicStatusHexData.setHorizontalAlignment(SwingConstants.LEFT);
        scraperScanBasicStatusHexData.setForeground(java.awt.Color.orange);
        scraperScanDataPanel.add(scraperScanBasicStatusHexData);

        scraperScanStepCountDownData = new JLabelFixedSize(12);
        scraperScanStepCountDownData.setText("NA");
        scraperScanStepCountDownData.setHorizontalAlignment(SwingConstants.LEFT);
        scraperScanStepCountDownData.setForeground(java.awt.Color.orange);
        scraperScanDataPanel.add(scraperScanStepCountDownData);
        
        gbc2.gridx = column;
        gbc2.gridy = row;
        gbc2.gridwidth = 3;
        gbl2.setConstraints(scraperScanDataPanel, gbc2);
        panel2.add(scraperScanDataPanel);
        scraperScanDataPanel.setVisible(true);
        	
        row++;
            
        measurementScanDataLabel=new JLabel[maxMeasurementDevices];
        measurementScanDataData=new JLabelFixedSize[maxMeasurementDevices];
        measurementScanDataPanel=new JPanel[maxMeasurementDevices];
        
        // Places measurement readouts xSize per row. With xSize equal to maxMeasurementDevices
        // they all share one row, and the row counter advances once it is full.
        int xStart=0;
        int xTemp=xStart;
        int xSize=maxMeasurementDevices;
        for (int ii=0; ii<maxMeasurementDevices; ii++){
            measurementScanDataPanel[ii] = new JPanel();
            measurementScanDataLabel[ii] = new JLabel();
            measurementScanDataLabel[ii].setText(measurementDevice[ii] + ": ");
            measurementScanDataLabel[ii].setHorizontalAlignment(SwingConstants.RIGHT);
    
            measurementScanDataData[ii] = new JLabelFixedSize(8);
            measurementScanDataData[ii].setText("NA");
            measurementScanDataData[ii].setHorizontalAlignment(SwingConstants.LEFT);
            measurementScanDataData[ii].setForeground(java.awt.Color.orange);
            measurementScanDataLabel[ii].setLabelFor(measurementScanDataData[ii]);
            measurementScanDataPanel[ii].add(measurementScanDataLabel[ii]);
            measurementScanDataPanel[ii].add(measurementScanDataData[ii]);
            
            gbc2.gridx = xTemp;
            gbc2.gridy = row;
            gbc2.gridwidth = 1;
            gbl2.setConstraints(measurementScanDataPanel[ii], gbc2);
            panel2.add(measurementScanDataPanel[ii]);
            // Empty slots start hidden; the slot's device listener shows or hides them later.
            if (measurementDevice[ii].length()<=0)
                measurementScanDataPanel[ii].setVisible(false);
            xTemp++;
            if (xTemp>=(xStart+xSize)) {
                xTemp=xStart;
                row++;
            }
        }
        row++;
        
        monitorScanDataPanel = new JPanel();
        monitorScanDataLabel = new JLabel();
        monitorScanDataLabel.setText(monitorDevice + "(:");
        monitorScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        monitorScanDataData = new JLabelFixedSize(8);
        monitorScanDataData.setText("NA");
        monitorScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
        monitorScanDataData.setForeground(java.awt.Color.orange);
        monitorScanDataLabel.setLabelFor(monitorScanDataData);
        monitorScanDataPanel.add(monitorScanDataLabel);
        monitorScanDataPanel.add(monitorScanDataData);
        gbc2.gridx = 0;
        gbc2.gridy = row;
        gbc2.gridwidth = 1;
        gbl2.setConstraints(monitorScanDataPanel, gbc2);
        panel2.add(monitorScanDataPanel);
        // Hidden until a monitor name is accepted.
        monitorScanDataPanel.setVisible(monitorFlag);
        
        JPanel panel3 = new JPanel();
        GridBagLayout gbl3 = new GridBagLayout();
        panel3.setLayout(gbl3);
        GridBagConstraints gbc3 = new GridBagConstraints();
        gbc3.insets = new java.awt.Insets(0, 10, 0, 10);
        scanDataJPanel.add(panel3, BorderLayout.SOUTH);

        JButton writeCsvJButton = new JButton("Write CSV File");
        writeCsvJButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Exports the current scan, or reports Nothing to Write when there is none.
                writeCsvFile(doScanActive);
            }            
        });
        writeCsvJButton.setEnabled(true);
        gbc3.gridx = 1;
        gbc3.gridy = 0;
        gbc3.gridwidth = 1;
        gbl3.setConstraints(writeCsvJButton, gbc3);
        panel3.add(writeCsvJButton);

        JButton writeScraperJButton=new JButton("Write Scraper Scan File");
        writeScraperJButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                writeScraperScanData(doScanActive);
            }
        });        
        writeScraperJButton.setEnabled(true);
        gbc3.gridx = 2;
        gbc3.gridy = 0;
        gbc3.gridwidth = 1;
        gbl3.setConstraints(writeScraperJButton, gbc3);
        panel3.add(writeScraperJButton);


        JButton restoreJButton = new JButton("Restore Initial Settings");
        restoreJButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Asks the current scan to restore its initial values. Does nothing before the
                // first Start.
                if (doScanActive!=null) doScanActive.restoreInitialValues();
            }
        });        
        restoreJButton.setEnabled(true);
        gbc3.gridx = 0;
        gbc3.gridy = 0;
        gbc3.gridwidth = 1;
        gbl3.setConstraints(restoreJButton, gbc3);
        panel3.add(restoreJButton);

        /*****************************************************
         * Messages panel
         *****************************************************/
        JPanel statusMessageJPanel = new JPanel();
        statusMessageJPanel.setLayout(new BorderLayout());

        JPanel statusJPanel = new JPanel();
        // messageWindow is created only here, so it is null while the earlier parts of jbInit run.
        // setupEvent and the CSV writers test it for null before use.
        messageWindow = new ApplicationMessageWindow(3, 80);
        messageWindow.setBackground(Color.white);
        statusJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
                .createLineBorder(Color.blue), "Messages", TitledBorder.CENTER,
                TitledBorder.TOP));
        statusJPanel.setLayout(new BorderLayout());
        statusJPanel.add(messageWindow, BorderLayout.CENTER);
        statusMessageJPanel.add(statusJPanel, BorderLayout.CENTER);
        mainJPanel.add(statusMessageJPanel, BorderLayout.SOUTH);

    }


    

    /* Scan Definition Panel Focus */
    


    

    
    

    

    

    


    


    


	// This class updates the fit parameter vector when the user enters a new value
	class BeamSizeFitParameterValueListener implements PropertyChangeListener
	{
		/**
		 * Holds one parameter, its whole list and the owning fit. The listener edits the parameter
		 * in place and hands the whole list back to the fit.
		 */
		FitParameter param;
		ArrayList<FitParameter> params;
		DataFit fit;
		
		BeamSizeFitParameterValueListener(
				FitParameter param,
				ArrayList<FitParameter> params,
				DataFit fit)
		{
			this.param = param;
			this.params = params;
			this.fit = fit;
		}

		/**
		 * Ignores events that do not come from a formatted field. Otherwise it stores the new
		 * number in the parameter, redisplays it through the formatter and pushes the list to the
		 * fit.
		 */
		public void propertyChange(PropertyChangeEvent e)
		{
			if (!( e.getSource() instanceof JFormattedTextField))
				return;

			JFormattedTextField source = (JFormattedTextField)e.getSource();
			param.value = ((Number)(source.getValue())).doubleValue();
			
			// Re-set the committed value in the field
			source.setValue(source.getValue());
			
			fit.setInputParameters(params);
		}
	}


	// This class updates the fit parameter vector freeze state
	class BeamSizeFitParameterFreezeListener implements ActionListener
	{
		FitParameter param;
		ArrayList<FitParameter> params;
		DataFit fit;
		
		BeamSizeFitParameterFreezeListener(
				FitParameter param,
				ArrayList<FitParameter> params,
				DataFit fit)
		{
			this.param = param;
			this.params = params;
			this.fit = fit;
			
			// Pushes the parameter list to the fit once when the checkbox is built, as well as
			// each time it is toggled.
			fit.setInputParameters(params);
		}
	
		public void actionPerformed(ActionEvent e)
		{
			if (!(e.getSource() instanceof JCheckBox))
				return;
			
			JCheckBox source = (JCheckBox)(e.getSource());
			param.freeze = source.isSelected();
			
			fit.setInputParameters(params);
		}
	}


	/**
	 * Disposes each job that exists, then the DAQ client; errors from the client are ignored so
	 * shutdown continues. It then saves the current setup as set 1 and closes through the
	 * superclass.
	 */
	protected void safeClose()
	{
		if (scanDeviceReadingJob != null)
		{
			scanDeviceReadingJob.dispose();
		}
		
		if (scanDeviceBasicStatusJob != null)
		{
			scanDeviceBasicStatusJob.dispose();
		}
		
		if (scanDeviceSettingJob != null)
		{
			scanDeviceSettingJob.dispose();
		}
		
		if (measurementReadingJob != null)
		{
			measurementReadingJob.dispose();	
		}

		try
		{
			daqClient.dispose();
		} catch (Exception e) {}

		// Passing a title skips the title prompt. Set 1 is what the next start loads.
		writeDB(1, "Last Exit", false);
		
		System.out.println("PIP2IT Quad Emittance Scan safe close");
		
		super.safeClose();
	}

 
	/**
	 * Returns the database di for a device name, or 0 when the lookup fails. 0 is the value every
	 * caller here tests for a bad name.
	 */
	public int nameToDi(String name)
    {
		String trimmedName      = new String(name).trim();
		CachedResultSet queryRS = null;
        try
        {
			// Looks the trimmed name up in the device table through the adbs server, quoting it
			// with PQLQuote.
			queryRS = DbServer.getDbServer	 ("adbs").
								executeQuery("SELECT di FROM accdb.device WHERE name = "+
											  DbServer.PQLQuote(trimmedName));
		}catch( SQLException sqle )
        {
            sqle.printStackTrace();
			String message = "SQL error on name to di conversion ";
			messageWindow.severe(message,Color.red);
			message = "   " + sqle.getMessage();
			messageWindow.severe(message,Color.red);
			return 0;	// always error
        }
		// An empty result means an unknown device; it is reported and returns the same 0 as an
		// error.
		if (queryRS.size() < 1)
		{
			String message = trimmedName +" is a Bad device";
			messageWindow.severe(message,Color.red);
			return 0;	// always error
		}
		// Returns the first column of the first row.
		queryRS.first();
		return (queryRS.getInt(1));				
    }


	// Create the fit parameter dialog box
	// This handles any number of fit classes
	void createFitParamDialog()
	{
		// Modal dialog: setVisible(true) at the end blocks until OK or closing disposes it. Edits
		// take effect at once through the field listeners, not on OK.
		JDialog fitParamDialog = new JDialog(jFrame,"Fit Parameters",true);
		fitParamDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		fitParamDialog.setSize(new Dimension(400,650));
		fitParamDialog.setBackground(Color.white);
		fitParamDialog.getContentPane().setLayout(new BorderLayout());

		JPanel mainFitPanel = new JPanel();
		TitledBorder border = javax.swing.BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Fit Parameters",
				TitledBorder.CENTER, TitledBorder.TOP);
		java.awt.Font font = new java.awt.Font("Dialog", Font.PLAIN,12);
		border.setTitleFont(font.deriveFont(Font.BOLD,
				(float) ((float)font.getSize() + 4.0)));
		mainFitPanel.setBorder(border);  
	    GridBagLayout mainGridBagLayout = new GridBagLayout();
	    mainFitPanel.setLayout(mainGridBagLayout);
	    GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.insets = new Insets(0,10,0,10);
      
	   	fitParamDialog.getContentPane().add(mainFitPanel,BorderLayout.CENTER);
	   	
		// Track item Y position for fit type panels
		int fitTypePanelY = 0;
		
		// One titled panel per DataFit, stacked vertically, with one row per input parameter
		// inside it.
		for (int dataFitI = 0; dataFitI < dataFits.size(); dataFitI++)
		{
		    DataFit dataFit = dataFits.get(dataFitI);
		    ArrayList<FitParameter>  inputParams = dataFit.getInputParameters();

		    // Create a Subpanel for each fit type
		    JPanel typeFitPanel = new JPanel();

		    // Use the Grid Bag Layout Manager
		    GridBagLayout typeFitGridBagLayout = new GridBagLayout();
		    typeFitPanel.setLayout(typeFitGridBagLayout);
		    GridBagConstraints typeFitGridBagConstraints = new GridBagConstraints();
		    typeFitGridBagConstraints.insets = new Insets(0,10,0,10);
		    // All fit pameters are created with the same anchor value
		    typeFitGridBagConstraints.anchor = GridBagConstraints.EAST;
		    
		    // SetTitle of Fit Type Panel
		    String labelText = dataFit.getFitTypeDescription();
		    typeFitPanel.setBorder
		    (BorderFactory.createTitledBorder
		   	 (BorderFactory.createLineBorder(Color.blue),labelText,
		   	 TitledBorder.CENTER, TitledBorder.TOP));
		    
		    // Add Fit Type Panel to the main fit panel
		    gridBagConstraints.gridx = 0;
		    gridBagConstraints.gridy = fitTypePanelY;
		    gridBagConstraints.gridwidth = 1;
		    mainGridBagLayout.setConstraints(typeFitPanel, gridBagConstraints);
		    mainFitPanel.add(typeFitPanel);
		    
		    // Next Fit Type Panel Y
		    fitTypePanelY++;
		    
		    // Create a Subpanel for each fit Parameter
			for (int fitParamI = 0; fitParamI < inputParams.size(); fitParamI++)
			{
			    FitParameter fitParam = (inputParams.get(fitParamI));
			
				JPanel fitParamPanel = new JPanel();
				
				labelText = new String(fitParam.label);
				// The label reads "label (unit):", or "label:" when the unit is empty.
				if (fitParam.unit.length() > 0) labelText = labelText+" ("+ new String(fitParam.unit)+")";
				labelText = labelText+":";
				JLabel label = new JLabel(labelText);
				JFormattedTextField valueField = new JFormattedTextField(nf);
				valueField.setColumns(6);
				valueField.setValue(new Double(fitParam.value));
				label.setLabelFor(valueField);
				valueField.addPropertyChangeListener("value",
			    		new BeamSizeFitParameterValueListener(fitParam,inputParams,dataFit));
				valueField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
				fitParamPanel.add(label);
				fitParamPanel.add(valueField);
				
			    // Add Fit Param Panel to the Fit Type Panel
				typeFitGridBagConstraints.gridx = 0;
				typeFitGridBagConstraints.gridy = fitParamI;
				typeFitGridBagConstraints.gridwidth = 1;
				typeFitGridBagLayout.setConstraints(fitParamPanel, typeFitGridBagConstraints);
				typeFitPanel.add(fitParamPanel);
				
				// Only parameters that are both fitable and freezeable get a Freeze checkbox,
				// placed in the second column of the same row.
				if (fitParam.fitable && fitParam.freezeable)
				{
					// Now add the "Freeze checkbox" to each fitable and freezeable parameter
					JCheckBox freezeCheckBox = new JCheckBox("Freeze");
					freezeCheckBox.setSelected(fitParam.freeze);
					freezeCheckBox.addActionListener
						(new BeamSizeFitParameterFreezeListener(fitParam,inputParams,dataFit));
					typeFitGridBagConstraints.gridx = 1;
					typeFitGridBagConstraints.gridy = fitParamI;
					typeFitGridBagConstraints.gridwidth = 1;
					typeFitGridBagLayout.setConstraints(freezeCheckBox, typeFitGridBagConstraints);
					typeFitPanel.add(freezeCheckBox);
				}
			}// end for fitParam
		} // end for dataFits 
	    
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{	public void actionPerformed(ActionEvent e)
			{
				fitParamDialog.setVisible(false);			
				fitParamDialog.dispose();
			}
		});
		WhiteJPanel okPanel = new WhiteJPanel();
		okPanel.add(okButton);
		fitParamDialog.getContentPane().add(okPanel,BorderLayout.SOUTH);
	    fitParamDialog.setLocationRelativeTo(jFrame);
		fitParamDialog.setVisible(true);
	}

// end createFitParamDialog()
	
	public void writeCsvFile(DoScanQuad doScanQuad)
	{
		// Writes the quad scan as CSV: a header line, then one line per point with set value, read
		// timestamp, read value and beam size.
		if (doScanQuad == null)
		{
			messageWindow.severe("Nothing to Write",Color.red);
			return;
		}
		
		// Test for a quad Scan being done
		if (doScanActive != null)
		{
			// Only doScanActive is checked for running; every caller here passes doScanActive
			// itself.
			if (doScanActive.getScanning())
			{
				messageWindow.severe("Cannot write data while doing a Scan",Color.red);
				return;	
			}
		}	
			
		// Opens in lastDir with the last used file name suggested.
		JFileChooser saveFileChooser = new JFileChooser(lastDir);
		
		saveFileChooser.setSelectedFile(new File(lastDir,fileName));
								
		int returnVal = saveFileChooser.showSaveDialog(jFrame);
		if (returnVal != JFileChooser.APPROVE_OPTION)	
		{
			if (messageWindow != null) messageWindow.info("Nothing Saved",darkGreen);
			return;
		}
		// open the .csv File for writing
		File saveFile = saveFileChooser.getSelectedFile();
		
		// Directories and existing files are refused, so an existing file is never overwritten.
		if (saveFile.isDirectory())
		{
			if (messageWindow != null) messageWindow.info("No File Selected",Color.red);
			return;
		}

		if (saveFile.isFile())
		{
			if (messageWindow != null) messageWindow.info("File already exists",Color.red);
			return;
		}
		
		// The chosen location is remembered only after these checks pass.
		lastDir = saveFile.getParentFile();
		fileName = saveFile.getName();
		
		FileWriter outFile = null;
		String outBuffer = null; 
		
		try
		{
			outFile = new FileWriter(saveFile);
		} catch (IOException ioe ) // whoops, file has a problem
		{
			outBuffer = "File Open error ";
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			outBuffer = "   "+ioe.getMessage();
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			return;
		}
		
		ArrayList<QuadScanDataPoint> quadScanData = doScanQuad.getQuadScanData();
		// Column names use the scan's own quad device, which differs from the field if the name
		// was changed after the scan.
		String quadDevice = doScanQuad.getQuadDevice();
		
		// Write the header line
		StringBuffer outLine = new StringBuffer();
		
		outLine.append(quadDevice+"(S),");
		outLine.append(quadDevice+"(R) Timestamp,");
		outLine.append(quadDevice+"(R),");
		outLine.append("Beam Size,");
		// Each line is built with a trailing comma, which is then overwritten with the newline:
		// "...,Beam Size," ends as "...,Beam Size\n".
		outLine.setCharAt((outLine.length()-1),'\n'); 

		try
		{
			outFile.write(outLine.toString());
		} catch (IOException ioe ) // whoops, file has a problem
		{
			outBuffer = "File Write error ";
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			outBuffer = "   "+ioe.getMessage();
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			try
			{
				outFile.close();
			} catch (IOException ioe2) {}
			return;
		} // catch
		
		// write all data points
		for (int i = 0; i < quadScanData.size(); i++)
		{
			// For a point with quadSet 2.0, quadRead 1.998 and beamSize 3.41 the row is
			// "2.0,<timestamp>,1.998,3.41". Double.toString gives full precision.
			QuadScanDataPoint dataPoint = quadScanData.get(i);
			outLine = new StringBuffer();
			
			// Quad Set Point
			outLine.append(Double.toString(dataPoint.quadSet)+",");
						
			// Quad Read Point
			// Read Time Stamp
			Date readDate = new Date(dataPoint.quadReadTimeStamp); 
			// Timestamps are epoch milliseconds formatted as d-MMM-yyyy HH:mm:ss.SSS in the
			// default time zone.
			outLine.append(timeStampFormat.format(readDate)+",");
            // Read
			outLine.append(Double.toString(dataPoint.quadRead)+",");
			
			// Beam Size
			outLine.append(Double.toString(dataPoint.beamSize)+",");

			outLine.setCharAt((outLine.length()-1),'\n'); 

			try
			{
				outFile.write(outLine.toString());
			} catch (IOException ioe ) // whoops, file has a problem
			{
				outBuffer = "File Write error ";
				if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
				outBuffer = "   "+ioe.getMessage();
				if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
				try
				{
					outFile.close();
				} catch (IOException ioe2) {}
				return;
			} // catch

		} // loop over data points
	// A close failure returns without the success message.
	try
	{
		outFile.close();
	} catch (IOException ioe ) // whoops, file has a problem
	{
		return;
	}
	outBuffer = fileName + " successfully written to "
							+ lastDir;
	if (messageWindow != null) messageWindow.info(outBuffer,darkGreen);
	return;
	}

// end writeCsvFile(DoScanQuad doScanQuad)
	
	public void writeScraperScanData(DoScanQuad doScanQuad)
	{
		// Writes one block per quad setting. Each block has its own header and one line per
		// scraper point, and blocks are separated by two blank lines.
		if (doScanQuad == null)
		{
			messageWindow.severe("Nothing to Write",Color.red);
			return;
		}
		
		// Test for a quad Scan being done
		if (doScanActive != null)
		{
			if (doScanActive.getScanning())
			{
				messageWindow.severe("Cannot write data while doing a Scan",Color.red);
				return;	
			}
		}	
			
		JFileChooser saveFileChooser = new JFileChooser(lastDir);
		
		saveFileChooser.setSelectedFile(new File(lastDir,fileNameScraperScanData));
								
		int returnVal = saveFileChooser.showSaveDialog(jFrame);
		if (returnVal != JFileChooser.APPROVE_OPTION)	
		{
			if (messageWindow != null) messageWindow.info("Nothing Saved",darkGreen);
			return;
		}
		// open the .csv File for writing
		File saveFile = saveFileChooser.getSelectedFile();
		
		if (saveFile.isDirectory())
		{
			if (messageWindow != null) messageWindow.info("No File Selected",Color.red);
			return;
		}

		if (saveFile.isFile())
		{
			if (messageWindow != null) messageWindow.info("File already exists",Color.red);
			return;
		}
		
		lastDir = saveFile.getParentFile();
		fileNameScraperScanData = saveFile.getName();
		
		FileWriter outFile = null;
		String outBuffer = null; 
		
		try
		{
			outFile = new FileWriter(saveFile);
		} catch (IOException ioe ) // whoops, file has a problem
		{
			outBuffer = "File Open error ";
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			outBuffer = "   "+ioe.getMessage();
			if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
			return;
		}
		
		// Names and device flags come from the scan, not from the current fields, so the columns
		// refer to what that scan used.
		String scraperDevice = doScanQuad.getScraperDevice();
		String quadDevice = doScanQuad.getQuadDevice();
		
		String[] measurementDevices = doScanQuad.getMeasurementDevices();
		boolean[] measurementDeviceFlags = doScanQuad.getMeasurementDeviceFlags();

		// Write data for each measurement device at each quad setting
		
		
		ArrayList <ArrayList <ScraperScanDataPoint>> quadScanScraperScanData = 
				doScanQuad.getQuadScanScraperScanData();
		
		for (int i = 0; i < quadScanScraperScanData.size(); i++)
		{
			// Two blank lines precede every block after the first.
			if (i != 0)
			{
				// add two empty lines prior to all but the first scraper Scan
				for (int k = 0; k < 2; k++)
				{	
					try
					{
						outFile.write("\n");
					} catch (IOException ioe ) // whoops, file has a problem
					{
						outBuffer = "File Write error ";
						if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
						outBuffer = "   "+ioe.getMessage();
						if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
						try
						{
							outFile.close();
						} catch (IOException ioe2) {}
						return;
					} // catch
				} // loop over 2 empty lines
			}// if not first element of scraper Scan
				
			// Write the header line for each scraper Scans
			StringBuffer outLine = new StringBuffer();
        	
			outLine.append(quadDevice+"(S),");
			outLine.append(quadDevice+"(R) Timestamp,");
			outLine.append(quadDevice+"(R),");
			outLine.append(scraperDevice+"(S),");
			outLine.append(scraperDevice+"(R) Timestamp,");
			outLine.append(scraperDevice+"(R),"); 

        	// The header lists the scan's flagged measurement devices in slot order.
        	for (int k = 0; k < measurementDevices.length; k++)
        	{
        		if (measurementDeviceFlags[k])
        		{
        			outLine.append(measurementDevices[k]+",");
        		}
        			
        	}
			
        	outLine.setCharAt((outLine.length()-1),'\n'); 
        	try
			{
				outFile.write(outLine.toString());
			} catch (IOException ioe ) // whoops, file has a problem
			{
				outBuffer = "File Write error ";
				if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
				outBuffer = "   "+ioe.getMessage();
				if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
				try
				{
					outFile.close();
				} catch (IOException ioe2) {}
				return;
			} // catch
			
			// Write all Data Points for this Quad Setting
			ArrayList <ScraperScanDataPoint> scraperScanDataPoints = 
							quadScanScraperScanData.get(i);
			
			for (int k = 0; k < scraperScanDataPoints.size(); k++)
			{
					ScraperScanDataPoint dataPoint = scraperScanDataPoints.get(k);
					outLine = new StringBuffer();
					
					// Quad Set Point
					outLine.append(Double.toString(dataPoint.quadSet)+",");
								
					// Quad Read Point
					// Read Time Stamp
					Date readDate = new Date(dataPoint.quadReadTimeStamp); 
					outLine.append(timeStampFormat.format(readDate)+",");
	                // Read
					outLine.append(Double.toString(dataPoint.quadRead)+",");
					
					// Scraper Position Set Point
					outLine.append(Double.toString(dataPoint.scraperSet)+",");
					
					// Scraper Position Read Point
					// Read Time Stamp
					Date readDate2 = new Date(dataPoint.scraperReadTimeStamp); 
					outLine.append(timeStampFormat.format(readDate2)+",");
	                // Read
					outLine.append(Double.toString(dataPoint.scraperRead)+",");
					
					// write measurement data for each checked measurement device
		           	for (int j = 0; j < measurementDevices.length; j++)
		        	{
		           		// For each flagged device the row gets that device's timestamp and value,
		           		// taken from the per-slot arrays at the same index.
		           		if (measurementDeviceFlags[j])
		           		{
			        		Date measurementDate = new Date(dataPoint.measurementTimeStamp[j]); 
			        		outLine.append(timeStampFormat.format(measurementDate)+",");
							outLine.append(Double.toString(dataPoint.measurement[j])+",");	
		           		}
		        	}
					
					outLine.setCharAt((outLine.length()-1),'\n'); 
					// write the line
					try
					{
						outFile.write(outLine.toString());
					} catch (IOException ioe ) // whoops, file has a problem
					{
						outBuffer = "File Write error ";
						if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
						outBuffer = "   "+ioe.getMessage();
						if (messageWindow != null) messageWindow.severe(outBuffer,Color.red);
						try
						{
							outFile.close();
						} catch (IOException ioe2) {}
						return;
					} // catch
			} // loop over scraper Scan data points at this quad Setting

		} // loop over the scraper Scans at different quad settings

		try
		{
			outFile.close();
		} catch (IOException ioe ) // whoops, file has a problem
		{
			return;
		}
		outBuffer = fileNameScraperScanData + " successfully written to "
								+ lastDir;
		if (messageWindow != null) messageWindow.info(outBuffer,darkGreen);
		return;
	}

        

        


	// Returns true if the setup could be read from the DB
    public boolean readDB(int setNum) {
	// Loads set setNum by setting each control's value, so every listener runs its usual
	// validation and job rebuild. Returns false without changes when the number is not positive or
	// the set cannot be read.
	if (setNum <= 0) return false;

	CachedResultSet[] rss = dbFile.readDB(setNum);
	if (rss == null) return false;

	int jj = 0;
	// Result sets arrive in DBTables order: header, values, measurement devices.
	CachedResultSet tablerssAct1 = rss[jj++];
	CachedResultSet tablerssAct2 = rss[jj++];
	CachedResultSet tablerssAct3 = rss[jj++];
	int temp;
	String stemp;
	double dtemp;

	// Read the header (table 1)
	setupFile = tablerssAct1.getInt(1);
	// Header columns 1 to 4 hold the set number, date, title and protection flag (nonzero means
	// protected).
	setupFileDate = tablerssAct1.getTimestamp(2);
	setupFileTitle = tablerssAct1.getString(3);
	setupFileProtected = tablerssAct1.getInt(4) != 0;

	// Read the setup (table2)
	jj = 2;
	String tempStr;
	// Values-table column 1 holds the set number, so the settings start at column 2. They must be
	// read in exactly the order writeDB appends them.
	tempStr = tablerssAct2.getString(jj++);
	// Setting the field runs the quad listener, which validates the stored name. An equal value
	// fires nothing.
	quadDeviceTF.setValue(tempStr);

	dtemp = tablerssAct2.getDouble(jj++);
	quadStartTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	quadStopTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	quadStepSizeTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	quadPlotMinTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	quadPlotMaxTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	beamSizePlotMinTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	beamSizePlotMaxTF.setValue(new Double(dtemp));

	tempStr = tablerssAct2.getString(jj++);
	scraperDeviceTF.setValue(tempStr);

	dtemp = tablerssAct2.getDouble(jj++); // start
	scraperStartTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	scraperStopTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	scraperStepSizeTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	scraperPlotMinTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	scraperPlotMaxTF.setValue(new Double(dtemp));

	tempStr = tablerssAct2.getString(jj++);
	monitorDeviceTF.setValue(tempStr);

	dtemp = tablerssAct2.getDouble(jj++);
	monitorMinTF.setValue(new Double(dtemp));

	dtemp = tablerssAct2.getDouble(jj++);
	monitorMaxTF.setValue(new Double(dtemp));

	// Setting the combo index also fires its action listener, which sets monitorType from the same
	// index.
	temp = tablerssAct2.getInt(jj++);
	monitorTypeCB.setSelectedIndex(temp);
	monitorType = temp;

	temp = tablerssAct2.getInt(jj++); // resetPosition
	resetPositionCB.setSelected(temp != 0);
	resetPosition = temp != 0;

	// This is column 21, read so that the later columns keep their positions.
	int numDevices = tablerssAct2.getInt(jj++); // maxMeasurementDevices (current value always wins)
	if (numDevices != maxMeasurementDevices) numDevices = maxMeasurementDevices;

	temp = tablerssAct2.getInt(jj++);
	restoreInitialCompletionCB.setSelected(temp != 0);
	restoreInitialCompletion = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	restoreInitialStopCB.setSelected(temp != 0);
	restoreInitialStop = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	numEventsToWaitTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	numEventsToWaitInitialTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	readPeriodTF.setValue(new Integer(temp));

	// Column 27 holds the clock event combo index. It equals the event number because the items
	// were added in order 0 to 256.
	int indx = tablerssAct2.getInt(jj++);
	stemp = (String)measurementClockEventJComboBox.getItemAt(indx);
	measurementClockEventJComboBox.setSelectedItem(stemp);
	measurementClockEvent = measurementClockEventJComboBox.eventFromItem(stemp);
	// measurementPeriodic is set here and again inside setupEvent, which is called so the loaded
	// event takes effect.
	measurementPeriodic = measurementClockEvent < 0 || measurementClockEvent > 255;
	setupDMQJobs.setupEvent();

	// The delay type is stored as its combo index: 0 for H, 1 for S, 2 for E.
	measurementDelayTypeCB.setSelectedIndex(tablerssAct2.getInt(jj++));
	measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();

	temp = tablerssAct2.getInt(jj++);
	measurementDelayOrPeriodTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	showPointsCB.setSelected(temp != 0);
	showPoints = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	connectPointsCB.setSelected(temp != 0);
	connectPoints = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	gridCB.setSelected(temp != 0);
	grid = temp != 0;

	temp = tablerssAct2.getInt(jj++);
	lineWidthTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	pointSizeTF.setValue(new Integer(temp));

	temp = tablerssAct2.getInt(jj++);
	numMeasurementAverageTF.setValue(new Integer(temp));

	// Column 36 holds the plane constant itself; only its index form goes to the combo.
	temp = tablerssAct2.getInt(jj++);
	scraperPlane = temp;
	if (temp == EmittanceFit.VERTICAL) temp = 1;
	else temp = 0;
	scraperPlaneCB.setSelectedIndex(temp);

	temp = tablerssAct2.getInt(jj++);
	emittanceFitType = temp;
	if (temp == EmittanceFit.SIGMA) temp = 1;
	else temp = 0;
	emittanceFitTypeCB.setSelectedIndex(temp);

	// Column 38 is the last fixed column, so the fit parameters start at column 39.
	temp = tablerssAct2.getInt(jj++);// beam size Fit type (fit combo box index)
	beamSizeFitCB.setSelectedIndex(temp);

	//Fill all possible inputs
	int debugi = 39; //progress loop start
	// Walks fits and parameters in the same order as writeDB. Each parameter takes one value
	// column, and a fitable one takes one more integer freeze column, applied only if it is also
	// freezeable. Example: a fit with one fitable and one plain parameter uses three columns.
	for (int fitLoop = 0; fitLoop < dataFits.size(); fitLoop++) {
	    DataFit dataFit = dataFits.get(fitLoop);
	    ArrayList<FitParameter> inputParamsActual = dataFit.getInputParameters(); //default inputs
	    for (int ii = 0; ii < inputParamsActual.size(); ii++) {
		FitParameter fp = inputParamsActual.get(ii);
		dtemp = tablerssAct2.getDouble(debugi++);
		fp.value = dtemp;
		if (fp.fitable) {
		    temp = tablerssAct2.getInt(debugi++);
		    if (fp.freezeable) {
			fp.freeze = temp != 0;
		    }
		}
	    }
	    // Hands the updated list back so the fit uses the loaded values.
	    dataFit.setInputParameters(inputParamsActual);
	}

	// Read the setup (table3)

	int jj3 = 1;
	// Table 3 column 1 is the set number, and each slot uses three columns after it. Slot 0 reads
	// columns 2, 3 and 4; slot 1 would read 5, 6 and 7.
	for (int devLoop = 0; devLoop < numDevices; devLoop++) {
	    int devLoop0 = jj3 + (devLoop * 3);  // actual column
	    tempStr = tablerssAct3.getString(devLoop0 + 1);
	    measurementDeviceTF[devLoop].setValue(tempStr);

	    dtemp = tablerssAct3.getDouble(devLoop0 + 2);
	    measurementMinTF[devLoop].setValue(new Double(dtemp));

	    dtemp = tablerssAct3.getDouble(devLoop0 + 3);
	    measurementMaxTF[devLoop].setValue(new Double(dtemp));
	}
	return true;
    }


    /**
     * Reads only the clock event combo index (values column 27) of a set. Returns -1 when the
     * number is not positive or the set cannot be read. jbInit needs this value before the combo
     * exists, while readDB needs the combo.
     */
    public int readDBClockeventIndex(int setNum) {
	if (setNum <= 0) return -1;

	CachedResultSet[] rss = dbFile.readDB(setNum);
	if (rss == null) return -1;

	int jj = 1;
	CachedResultSet tablerssAct2 = rss[jj++];
	// rss[1] is the values table; the index runs 1 to 2 here only to pick it.
	return (tablerssAct2.getInt(27));
    }


    /**
     * Passes straight through to DBSimpleFile, like the next three methods.
     */
    public boolean isDBProtected(int setNum) {
	return dbFile.isDBProtected(setNum);
    }


    public String getDBTitle(int setNum) {
	return dbFile.getDBTitle(setNum);
    }


    public boolean deleteDB(int setNum, boolean action) {
	return dbFile.deleteDB(setNum, action);
    }


    public boolean changeDBProtection(int setNum, boolean action) {
	return dbFile.changeDBProtection(setNum, action);
    }


    // Write entire database
    public boolean writeDB(int setNum, String sDescription, boolean newTitle) {
	// Builds one value string per table and writes them as set setNum. With a null description the
	// user is asked for a title, and a null answer cancels. The date is the current time, and the
	// entry is always written unprotected.
	if (setNum <= 0) return false;

	String title = null;
	if (sDescription == null) { // no title yet
	    title = dbFile.askTitle(setupFileTitle); // ask user for DB title
	    if (title == null) return false;
	}
        if (sDescription != null) {
	    title = sDescription;
	}

	// Table 3 always gets ten slots: the real slots first, then empty names with a 0.0 to 10.0
	// range. This keeps the column count fixed whatever maxMeasurementDevices is.
	int saveNumMeasurementDevices = 10;

	StringBuffer sbTable1 = new StringBuffer();
	StringBuffer sbTable2 = new StringBuffer();
	StringBuffer sbTable3 = new StringBuffer();
	// Tables 2 and 3 start with the set number, the column 1 that readDB skips.
	sbTable2.append(setNum + " , ");
	sbTable3.append(setNum + " , ");

	String[] vs = new String[DBTables.length]; // tables
	String sComma = " , ";

	// Appended in the order readDB reads them, starting at column 2. Inserting or reordering a
	// value here needs the same change in readDB, and in the fixed column 27 of
	// readDBClockeventIndex if it shifts.
	sbTable2.append(DbServer.PQLQuote(quadDevice)); // table2 "quadDevice"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadStart));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadStop));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadStepSize));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadPlotMin)); // table2 "quadPlotMin"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(quadPlotMax)); // table2 "quadPlotMax"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(beamSizePlotMin)); // table2 "beamSizePlotMin"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(beamSizePlotMax)); // table2 "beamSizePlotMax"
	sbTable2.append(sComma);

	sbTable2.append(DbServer.PQLQuote(scraperDevice)); // table2 "scraperDevice"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperStart));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperStop));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperStepSize));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperPlotMin)); // table2 "scraperPlotMin"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(scraperPlotMax)); // table2 "scraperPlotMax"
	sbTable2.append(sComma);

	sbTable2.append(DbServer.PQLQuote(monitorDevice)); // table2 "monitorDevice"
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(monitorMin));
	sbTable2.append(sComma);
	sbTable2.append(Double.toString(monitorMax));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(monitorType));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(resetPosition)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(maxMeasurementDevices));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(restoreInitialCompletion)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(restoreInitialStop)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(numEventsToWait));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(numEventsToWaitInitial));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(readPeriod));
	sbTable2.append(sComma);
	// Saved as the combo index, which equals the event number.
	sbTable2.append(Integer.toString(measurementClockEventJComboBox.getSelectedIndex()));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(measurementDelayTypeCB.getSelectedIndex()));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(measurementDelayOrPeriod));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(showPoints)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(connectPoints)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(dbFile.getInteger(grid)));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(lineWidth));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(pointSize));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(numMeasurementAverage));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(scraperPlane));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(emittanceFitType));
	sbTable2.append(sComma);
	sbTable2.append(Integer.toString(beamSizeFitCB.getSelectedIndex()));

	// Each fit parameter adds its value and, when fitable, a 0 or 1 freeze flag, in dataFits
	// order.
	for (int ii = 0; ii < dataFits.size(); ii++) {
	    DataFit dataFit = dataFits.get(ii);
	    ArrayList<FitParameter> inputParamsActual = dataFit.getInputParameters(); //default inputs
	    for (int jj = 0; jj < inputParamsActual.size(); jj++) {
		FitParameter fp = inputParamsActual.get(jj);
		double value = fp.value;
		sbTable2.append(sComma);
		sbTable2.append(Double.toString(value));
		if (fp.fitable) {
		    int temp = 0;
		    if (fp.freeze) temp = 1;
		    sbTable2.append(sComma);
		    sbTable2.append(Integer.toString(temp));
		}
	    }
	}

	sbTable2.append(" ");
	int ii = 0;
	sComma = " , ";
	// The separator after each slot is " , ", except after the last slot, which gets a single
	// space.
	for (ii = 0; ii < saveNumMeasurementDevices; ii++) {
	    if (ii < maxMeasurementDevices) {
		// Names come from the field text, not from measurementDevice, so a FAKE slot is saved as
		// FAKE rather than FAKE1.
		sbTable3.append(DbServer.PQLQuote((String)measurementDeviceTF[ii].getValue()));
		sbTable3.append(sComma);
		sbTable3.append(Double.toString(measurementMin[ii]));
		sbTable3.append(sComma);
		sbTable3.append(Double.toString(measurementMax[ii]));
	    } else {
		sbTable3.append(DbServer.PQLQuote(""));
		sbTable3.append(sComma);
		sbTable3.append(Double.toString(0.0));
		sbTable3.append(sComma);
		sbTable3.append(Double.toString(10.0));
	    }
	    if (ii == (saveNumMeasurementDevices - 1)) sComma = " ";
	    sbTable3.append(sComma);
	}

	Date date = new Date();

	// entries are always saved unprotected
	int protectibility = 0; // Protected flag bit for this database file entry
	// Header row: set number, quoted formatted date, quoted title and protection flag 0.
	sbTable1.append(setNum + " , ");
	sbTable1.append(DbServer.PQLQuote(dbFile.formatDate(date)));
	sbTable1.append(" , ");
	sbTable1.append(DbServer.PQLQuote(title));
	sbTable1.append(" , ");
	sbTable1.append(Integer.toString(protectibility));

	vs[0] = sbTable1.toString(); // table1 values
	vs[1] = sbTable2.toString(); // table2 values
	vs[2] = sbTable3.toString(); // table3 values

	// The local records change only after DBSimpleFile reports a successful write.
	if (!dbFile.writeDB(setNum, vs, newTitle)) return false;

	// update local records of setup and protection flag
	setupFileDate = date;
	// Always false here, because protectibility is 0.
	setupFileProtected = protectibility != 0;
	setupFileTitle = title; // save title for next time
	return true;
    }


    /**
     * Callers treat a result of zero or less as no selection.
     */
    public int selectFile(int setNum, boolean allowDelete) {
	return dbFile.selectFile(setNum, allowDelete);
    }


    /**
     * Validates one slot's name like the quad field, with two differences. FAKE is accepted as it
     * is and stored as FAKE plus the slot number. A rejected name falls back to the slot's
     * previous stored name instead of clearing it.
     */
    class MeasurementDeviceTFPropListener implements PropertyChangeListener {
      int iiDevice;

      MeasurementDeviceTFPropListener(int iiDevice) {
            this.iiDevice = iiDevice;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
	  String nameLabel, nameTF;
	  nameTF = (String)measurementDeviceTF[iiDevice].getValue();
	  nameLabel =nameTF.trim().toUpperCase();
	  int len = nameLabel.length();
	  // Blank input clears the slot, so setupEvent drops it and its readout is hidden.
	  if (len <= 0) {
		measurementDevice[iiDevice] = new String("");
	  }
	  else if (nameLabel.equals("FAKE")) {
	      measurementDevice[iiDevice] = new String("FAKE" + (iiDevice + 1));
	  }
	  else if (len < 4) {
		// Too short: reported, and the field reverts to the stored name.
		messageWindow.severe("Illegal Name", Color.RED);
		nameLabel = new String(measurementDevice[iiDevice]);
	  } else {  //length >= 4
		StringBuffer sbName = new StringBuffer(nameLabel);
		sbName.setCharAt(1, ':');
		nameLabel = sbName.toString();
		int dev = nameToDi(nameLabel);
		// An unknown name reverts to the previous stored name.
		if (dev == 0) {
			nameLabel = new String(measurementDevice[iiDevice]);
		} else {
			measurementDevice[iiDevice] = new String(nameLabel);
		}
	  }
	  // Writes the normalised or reverted text back, which can fire this listener once more with
	  // the new text.
	  if (!nameTF.equals(nameLabel)) nameTF = nameLabel;
	  measurementDeviceTF[iiDevice].setValue(nameTF);

	  // The readout label and its visibility follow the stored name, not the field text.
	  measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice] + ": ");
	  len = measurementDevice[iiDevice].length();
	  if (len  <= 0) {
		measurementScanDataPanel[iiDevice].setVisible(false);
	  } else {
		measurementScanDataPanel[iiDevice].setVisible(true);
	  }

	  // A running scan is stopped before the event job is rebuilt.
	  if (doScanActive != null && doScanActive.getScanning()) stopButton.doClick();

	  setupDMQJobs.setupEvent();  //setup clock event for measurement devices
        }
    }


    /**
     * Copies the committed minimum into measurementMin for its slot and redisplays it. The value
     * is not compared with the maximum.
     */
    class MeasurementMinTFPropListener implements PropertyChangeListener {
      int iiDevice;

      MeasurementMinTFPropListener(int iiDevice) {
            this.iiDevice = iiDevice;
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
	  measurementMin[iiDevice] = ((Number)measurementMinTF[iiDevice].getValue()).doubleValue();
	  measurementMinTF[iiDevice].setValue(measurementMinTF[iiDevice].getValue());
        }
    }


    /**
     * Same as the minimum listener, for measurementMax.
     */
    class MeasurementMaxTFPropListener implements PropertyChangeListener {
      int iiDevice;

      MeasurementMaxTFPropListener(int iiDevice) {
            this.iiDevice = iiDevice;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
	  measurementMax[iiDevice] = ((Number)measurementMaxTF[iiDevice].getValue()).doubleValue();
	  measurementMaxTF[iiDevice].setValue(measurementMaxTF[iiDevice].getValue());
        }
    }


	
	
	/**
	 * Update the GUI to match the device reading and measurement data. This
	 * method is called from a timer.
	 */
	class DisplayUpdater extends TimerTask {

		/**
		 * Runs on the timer thread every 200 ms. It forwards a stop request from the scan to the
		 * Stop button and updates the clock. Each readout then shows NA when there is no entry
		 * yet, Error when the entry's error is nonzero, or the reading in nf form.
		 */
		public void run() {

			// The flag is cleared only after the click, and the click runs the normal Stop
			// handling.
			if (scanCommunication.stopButtonDoClick) {
				stopButton.doClick();
				scanCommunication.stopButtonDoClick = false;
			}

			timeLabel.setText(simpleDateFormat.format(new Date()));

			DAQDataPoint dataPoint;

			// quad value is the read value

			synchronized (scanReadings) {
				// The table lock is held only for the get; labels are updated after it is
				// released.
				dataPoint = scanReadings.get(quadDevice);
			}

			if (dataPoint == null) {
				quadScanDataReadData.setText("NA");
				quadScanDataReadData.setForeground(Color.orange);
			} else if (dataPoint.error != 0) {
				quadScanDataReadData.setText("Error");
				quadScanDataReadData.setForeground(Color.red);
			} else {
				String s = nf.format(dataPoint.reading);
				// Single-character results get two leading spaces, so 0 shows as "  0".
				if (s.length() <= 1)
					s = "  " + s;
				quadScanDataReadData.setText(s);
				quadScanDataReadData.setForeground(darkGreen);
			}

			// quad value is the set value

			synchronized (scanReadings) {
				// The set value is read back under the '_' name, which setupPeriodic also requests
				// periodically.
				dataPoint = scanReadings.get(quadDeviceSet);
			}

			if (dataPoint == null) {
				quadScanDataSetData.setText("NA");
				quadScanDataSetData.setForeground(Color.orange);
			} else if (dataPoint.error != 0) {
				quadScanDataSetData.setText("Error");
				quadScanDataSetData.setForeground(Color.red);
			} else {
				String s = nf.format(dataPoint.reading);
				if (s.length() <= 1)
					s = "  " + s;
				quadScanDataSetData.setText(s);
				quadScanDataSetData.setForeground(darkGreen);
			}

			// scraper data value

			synchronized (scanReadings) {
				dataPoint = scanReadings.get(scraperDevice);
			}

			if (dataPoint == null) {
				scraperScanDataData.setText("NA");
				scraperScanDataData.setForeground(Color.orange);
			} else if (dataPoint.error != 0) {
				scraperScanDataData.setText("Error");
				scraperScanDataData.setForeground(Color.red);
			} else {
				String s = nf.format(dataPoint.reading);
				if (s.length() <= 1)
					s = "  " + s;
				scraperScanDataData.setText(s);
				scraperScanDataData.setForeground(darkGreen);
			}

			// scraper step count down data value

			if (scraperDeviceStepCountDown != null) {

				// The step count down readout exists only when the scraper has a mapped device;
				// otherwise it shows NA.
				synchronized (scanReadings) {
					dataPoint = scanReadings
							.get(scraperDeviceStepCountDown);
				}

				if (dataPoint == null) {
					scraperScanStepCountDownData.setText("NA");
					scraperScanStepCountDownData.setForeground(Color.orange);
				} else if (dataPoint.error != 0) {
					scraperScanStepCountDownData.setText("Error");
					scraperScanStepCountDownData.setForeground(Color.red);
				} else {
					String s = nf.format(dataPoint.reading);
					if (s.length() <= 1)
						s = "  " + s;
					scraperScanStepCountDownData.setText(s);
					scraperScanStepCountDownData.setForeground(darkGreen);
				}

			} else {
				scraperScanStepCountDownData.setText("NA");
				scraperScanStepCountDownData.setForeground(Color.orange);
			}

			// scraper basic status

			DAQIntegerDataPoint idataPoint;

			synchronized (scanBasicStatus) {
				idataPoint = scanBasicStatus
						.get(scraperDevice);
			}

			if (idataPoint == null) {
				scraperScanBasicStatusHexData.setText("NA");
				scraperScanBasicStatusHexData.setForeground(Color.orange);
				scraperScanBasicStatusData.setText("NA");
				scraperScanBasicStatusData.setForeground(Color.orange);
			} else if (idataPoint.error != 0) {
				scraperScanBasicStatusHexData.setText("Error");
				scraperScanBasicStatusHexData.setForeground(Color.red);
				scraperScanBasicStatusData.setText("Error");
				scraperScanBasicStatusData.setForeground(Color.red);
			} else {
				// Raw status in hex; 6 shows as "  6" after the two-space pad.
				String s = Integer.toHexString(idataPoint.status);

				if (s.length() <= 1)
					s = "  " + s;
				scraperScanBasicStatusHexData.setText(s);
				scraperScanBasicStatusHexData.setForeground(darkGreen);

				StringBuffer sb = new StringBuffer();
				// Builds the status text from the low four bits. The first tag appears when bit 0
				// is clear, the others when their bit is set. Example: status 6 gives "IB LCK Pl
				// ".
				if ((idataPoint.status & 1) == 0)
					sb.append("IB ");
				if ((idataPoint.status & 2) != 0)
					sb.append("LCK ");
				if ((idataPoint.status & 4) != 0)
					sb.append("Pl ");
				if ((idataPoint.status & 8) != 0)
					sb.append("NL ");

				String statusBasicString = sb.toString();

				scraperScanBasicStatusData.setText(statusBasicString);
				scraperScanBasicStatusData.setForeground(darkGreen);
			}

			// data value from measurement devices

			for (int iii = 0; iii < maxMeasurementDevices; iii++) {

				// Only slots flagged by setupEvent are refreshed; unflagged slots keep their last
				// text.
				if (measurementDeviceFlag[iii]) {

					synchronized (scanReadings) {
						dataPoint = scanReadings
								.get(measurementDevice[iii]);
					}

					if (dataPoint == null) {
						measurementScanDataData[iii].setText("NA");
						measurementScanDataData[iii].setForeground(Color.orange);
					} else if (dataPoint.error != 0) {
						measurementScanDataData[iii].setText("Error");
						measurementScanDataData[iii].setForeground(Color.red);
					} else {
						String s = nf.format(dataPoint.reading);
						if (s.length() <= 1)
							s = "  " + s;
						measurementScanDataData[iii].setText(s);
						measurementScanDataData[iii].setForeground(darkGreen);
					}
				}
			}
			
			// data value from monitor device

			if (monitorFlag) {

				// The monitor readout is refreshed only while monitorFlag is set.
				synchronized (scanReadings) {
					dataPoint = scanReadings
							.get(monitorDevice);
				}

				if (dataPoint == null) {
					monitorScanDataData.setText("NA");
					monitorScanDataData.setForeground(Color.orange);
				} else if (dataPoint.error != 0) {
					monitorScanDataData.setText("Error");
					monitorScanDataData.setForeground(Color.red);
				} else {
					String s = nf.format(dataPoint.reading);
					if (s.length() <= 1)
						s = "  " + s;
					monitorScanDataData.setText(s);
					monitorScanDataData.setForeground(darkGreen);
				}
			}

		}
	}


	/**
	 * An object of this class is used to control the DoScanQuad object. There
	 * are start, resume, and stop buttons on the GUI.
	 * 
	 */
	class ScanButtonListener implements ActionListener {

		/**
		 * Drives DoScanQuad from the three buttons and sets which buttons are enabled afterwards.
		 * A scan that is missing or did not initialise leaves only Start enabled.
		 */
		public void actionPerformed(ActionEvent ae) {

			if (ae.getSource() == startButton) {
				
				// stop current scan
				
				if (doScanActive != null && doScanActive.getScanning()) {
					// Any running scan is stopped with stop(true) before the new scan replaces it.
					doScanActive.stop(true);
				}
		
				// Reversed scraper plot limits are swapped, e.g. 90 and 60 become 60 and 90, and
				// shown in the fields.
				if (scraperPlotMin > scraperPlotMax) {
					double minV = scraperPlotMin;
					scraperPlotMin = scraperPlotMax;
					scraperPlotMax = minV;
					scraperPlotMinTF.setValue(scraperPlotMin);
					scraperPlotMaxTF.setValue(scraperPlotMax);
				}

				// Indexes dataFits with the beam-size combo index, which depends on the first
				// dataFits entries following beamSizeFits order.
				DataFit beamSizeFit = dataFits.get(beamSizeFitCB.getSelectedIndex());

				// The copy gets the current plane, scraper and fit type. Both fits reach the scan
				// as copy() results, not the shared instances.
				EmittanceFit emittanceFitCopy = (EmittanceFit) emittanceFit
						.copy();

				emittanceFitCopy.setPlane(scraperPlane);
				emittanceFitCopy.setScraperDevice(scraperDevice);
				emittanceFitCopy.setEmittanceFitType(emittanceFitType);

				// create new scan

				doScanActive = new DoScanQuad(quadDevice, quadDeviceSet,
						quadStart, quadStop, quadStepSize, quadPlotMin, quadPlotMax, 
						beamSizePlotMin, beamSizePlotMax, numMeasurementAverage,
						scraperPlotMin, scraperPlotMax, resetPosition,
						scraperStepSize, scraperPlane,
						scraperDevice, scraperDeviceSet,
						scraperDevicePositionReset,
						scraperDeviceStepCountDown, scraperStart, scraperStop,
						readPeriod, scanDeviceSettingJob, dmqDeviceReadingCallbackEvent,
						measurementDevice, measurementMin, measurementMax,
						measurementDeviceFlag, measurementPeriodic, measurementDelayOrPeriod,
						numEventsToWait, numEventsToWaitInitial, fakeData, fakeDataEventDevice,
						showPoints, connectPoints, pointSize, lineWidth, grid,
						restoreInitialCompletion, restoreInitialStop, scanCommunication,
						scanReadings, scanBasicStatus,
						beamSizeFit.copy(),
						emittanceFitCopy,
						monitorFlag, monitorType, monitorDevice, monitorMin, monitorMax);

				// The scan is started only if it reports that it initialised.
				if (doScanActive.getInitializedOK()) {
					doScanActive.start();
					startButton.setEnabled(false);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(true);
				} else {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				}

			} else if (ae.getSource() == stopButton) {

				// ask scan to stop

				if (doScanActive == null) {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				}

				else if (doScanActive.getInitializedOK()) {
					
					// stop gets true for a running scan and false otherwise. Resume is offered
					// only if the scan had been started.
					if (doScanActive.getScanning()) {
						doScanActive.stop(true);
					} else {
						doScanActive.stop(false);
					}
					
					startButton.setEnabled(true);
					if (doScanActive.getStarted()) {
						resumeButton.setEnabled(true);
					} else {
						resumeButton.setEnabled(false);
					} 
					stopButton.setEnabled(false);
				} else {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				} 

			} else if (ae.getSource() == resumeButton) {

				// resume current scan

				if (doScanActive == null) {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				}

				else if (doScanActive.getInitializedOK()) {
					
					// Resume continues the existing scan object, so only Stop stays enabled.
					doScanActive.resume();

					startButton.setEnabled(false);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(true);
					
				} else {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
				} 

			}
		}

	}

	
	/**
	 * Rebuilds the DAQ job sets from the current fields: periodic reads of quad and scraper, a
	 * setting job for both, and event or periodic reads of the measurement and monitor devices.
	 * Each method disposes the job it replaces before creating the new one.
	 */
	class SetupDMQJobs {
		
		void setupPeriodic() {
			// Nested calls return at once until this call has finished.
			if(doNotDoSetupPeriodic) return;
			doNotDoSetupPeriodic = true;
			
			if(scanDeviceReadingJob != null) {
				scanDeviceReadingJob.dispose();
			}
			// Suffix for a periodic read: "@p," plus the period and ",f", e.g. "@p,1000,f".
			String devNameAttr = "@p," + readPeriod + ",f";
            // A HashSet, so identical names, such as a quad and scraper given the same device, are
            // requested once.
            Set<String> periodicDN = new HashSet<String>();
            periodicDN.add(quadDevice + devNameAttr);
            periodicDN.add(quadDeviceSet + devNameAttr);
            periodicDN.add(scraperDevice + devNameAttr);
            // The step count down is requested only when the scraper has a mapped device.
            if(scraperDeviceStepCountDown != null) {
            	periodicDN.add(scraperDeviceStepCountDown + devNameAttr);
            }
		    scanDeviceReadingJob = daqClient.createReadingJob(periodicDN);
			scanDeviceReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);
			
			if(scanDeviceBasicStatusJob != null) {
				scanDeviceBasicStatusJob.dispose();
			}
			// Basic status is requested as the scraper name plus ".PRBSTS.RAW" with the same
			// periodic suffix, e.g. "Z:CACHE.PRBSTS.RAW@p,1000,f". It feeds the status callback.
			String basicStatusDeviceName = ".PRBSTS.RAW";
			String basicStatusDeviceNameAttr = "@p," + readPeriod + ",f";
			Set<String> basicStatusDN = new HashSet<String>();
			basicStatusDN.add(scraperDevice + basicStatusDeviceName + basicStatusDeviceNameAttr);
			scanDeviceBasicStatusJob = daqClient.createReadingJob(basicStatusDN);
            scanDeviceBasicStatusJob.addDataCallback(dmqDeviceBasicStatusCallbackPeriodic);

 			doNotDoSetupPeriodic = false;
		}
		
		void setupSetting() {
			// The setting job has no re-entry guard and is rebuilt on every call.
			if(scanDeviceSettingJob != null) {
				scanDeviceSettingJob.dispose();
			}
			Set<String> settingDeviceName = new HashSet<String>();
			// The default Z:CACHE scraper is set by its plain setting name; any other scraper gets
			// ".RAW" appended.
			if(scraperDevice.trim().equals("Z:CACHE")) {
				settingDeviceName.add(new String(scraperDeviceSet));
			} else {
				settingDeviceName.add(new String(scraperDeviceSet + ".RAW"));
			}
			settingDeviceName.add(new String(quadDeviceSet));
		    scanDeviceSettingJob = daqClient.createSettingJob(settingDeviceName);
		}
		
		void setupEvent() {
			if(doNotDoSetupEvent) return;
			doNotDoSetupEvent = true;

			boolean monitorIncludedInMeasurement = false;
			
			if(measurementReadingJob != null) {
				measurementReadingJob.dispose();
			}
            Set<String> eventDeviceName = new HashSet<String>();

            // Event numbers 0 to 255 mean event reads and anything else periodic reads; the
            // default 256 is periodic.
            measurementPeriodic = measurementClockEvent < 0 || measurementClockEvent > 255;
			
			for(int i = 0; i < maxMeasurementDevices; i++) {
				// Empty slots are neither flagged nor fake and add no request.
				if(measurementDevice[i].length() <= 0) {
					fakeData[i] = false;
                	measurementDeviceFlag[i] = false;
					continue;
				}
				measurementDeviceFlag[i] = true;
				// A real device is requested by its own name. For FAKE plus the slot number, the
				// slot is marked fake and the request goes to fakeDataEventDevice instead.
				if(!measurementDevice[i].equals("FAKE" + (i + 1))) {
					String devNameAttr;
					// Event suffix: "@e," plus the event in lowercase hex, the delay type and the
					// delay; event 15 with H and 0 gives "@e,f,H,0". The periodic suffix uses
					// "@P," with the delay or period, which is raised to 50 first.
					if(measurementClockEvent >= 0 && measurementClockEvent <= 255) {
						devNameAttr = "@e," + Integer.toHexString(measurementClockEvent) + "," +
							measurementDelayType + "," + measurementDelayOrPeriod;
					} else {
						// Raising the period updates the field as well. The listener's call to
						// setupEvent returns at once because of the guard.
						if(measurementDelayOrPeriod < 50) {
							measurementDelayOrPeriod = 50;
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}
						devNameAttr = "@P," + measurementDelayOrPeriod + ",f";
					}
					eventDeviceName.add(measurementDevice[i] + devNameAttr);
					fakeData[i] = false;
					if(monitorFlag) {
					    if(measurementDevice[i].equals(monitorDevice)) {
						    monitorIncludedInMeasurement = true;
					    }
					}
				} else {
					fakeData[i] = true;
					String devNameAttr;
					if(measurementClockEvent >= 0 && measurementClockEvent <= 255) {
						devNameAttr = "@e," + Integer.toHexString(measurementClockEvent) + "," +
							measurementDelayType + "," + measurementDelayOrPeriod;
					} else {
						if(measurementDelayOrPeriod < 50) {
							measurementDelayOrPeriod = 50;
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}
						devNameAttr = "@P," + measurementDelayOrPeriod + ",f";
					}
					eventDeviceName.add(fakeDataEventDevice[i] + devNameAttr);
				}
			}
			
			// With no requests, the old job stays disposed and no new job is created.
			if(eventDeviceName.size() <= 0) {
                if(messageWindow != null) {
                    messageWindow.info("No Measurement Devices", Color.RED);
                }
				doNotDoSetupEvent = false;
				return;
			}
			
			// monitorFlag is recomputed from the name. The monitor is added as a separate request
			// only when it is not already one of the measurement devices.
			if(monitorDevice.length() <= 0) {
				monitorFlag = false;
			} else {
				monitorFlag = true;
				if(!monitorIncludedInMeasurement) {
					String devNameAttr;
					if(measurementClockEvent >= 0 && measurementClockEvent <= 255) {
						devNameAttr = "@e," + Integer.toHexString(measurementClockEvent) + "," +
							measurementDelayType + "," + measurementDelayOrPeriod;
					} else {
						if(measurementDelayOrPeriod < 50) {
							measurementDelayOrPeriod = 50;
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}
						devNameAttr = "@P," + measurementDelayOrPeriod + ",f";
					}
					eventDeviceName.add(monitorDevice + devNameAttr);
				}
			}

			if(eventDeviceName.size() <= 0) {
                if(messageWindow != null) {
                    messageWindow.info("No Measurement Devices", Color.RED);
                }
				doNotDoSetupEvent = false;
				return;
			}
			
			// All measurement and monitor reads share one job and the event callback that writes
			// scanReadings.
			measurementReadingJob = daqClient.createReadingJob(eventDeviceName);
			measurementReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);
			doNotDoSetupEvent = false;
		}
		
	}

	
	/**
	 * Combo of clock events 00 to ff, with an extra Periodic item at index 256 when
	 * displayPeriodic is set. Items are added in numeric order, so each index equals its event
	 * number, and a label table maps each label back to its number.
	 */
	public class ClockEventJComboBox extends JComboBox	{

		private static final long	serialVersionUID	= 1L;
		
		/**
		 * Index of the Periodic item, one past event ff. It is selected by default when
		 * displayPeriodic is set.
		 */
		public int PERIODIC_ITEM_NUMBER = 0x100;
		private Hashtable<String, Integer> items;
		
		private boolean displayPeriodic = false;
		private boolean includeEventName = false;
		private boolean includeEventDescription = false;
		
		public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription)	{
			this.displayPeriodic = displayPeriodic;
			this.includeEventName = includeEventName;
			this.includeEventDescription = includeEventDescription;
			// 256 items, or 257 with the Periodic item.
			int maxItems = 0x100;
			if(displayPeriodic) {
				maxItems = 0x100 + 1;
			}
		    items = new Hashtable<String, Integer>(maxItems);
		    String itemValue;
			// Each label is added and recorded with its number; itemString(256) is "Periodic",
			// which gives the extra item.
			for(int i = 0; i < maxItems; i++) {
				itemValue = itemString(i);
				addItem(itemValue);
				items.put(itemValue, new Integer(i));
			}
			if(displayPeriodic) {
				setSelectedIndex(PERIODIC_ITEM_NUMBER);
			} else {
				setSelectedIndex(0);
			}
		}
		
		/**
		 * Label for an event number: two-digit lowercase hex for 0 to 255, optionally followed by
		 * the event's name and description from ClockEvent, and "Periodic" for anything else.
		 * Example: 10 gives "0a" and 200 gives "c8".
		 */
		public String itemString(int evn) {
			String s;
			if(evn < 0 || evn > 255) {
				s = "Periodic";
			} else {
				s = Integer.toHexString(evn);
				if(evn < 16) {
					s = "0" + s;
				}
				if(includeEventName) {
					s = s + "   " + ClockEvent.clockEventNumberToName(evn);
				}
				if(includeEventDescription) {
					s = s + "   " + ClockEvent.clockEventNumberToDescription(evn);
				}
			}
            return s;
		}
		
		/**
		 * Reverse lookup from label to event number. An unknown label gives -1, which lies outside
		 * 0 to 255 and so counts as periodic in setupEvent.
		 */
		public int eventFromItem(String s) {
			Integer in = items.get(s);
			if(in == null) {
				return -1;
			} else {
			    return in.intValue();
			}
		}

		/**
		 * Name of the event behind a label, or an empty string for Periodic or an unknown label.
		 */
		public String eventStringFromItem(String s) {
			int n = eventFromItem(s);
			if(n >= 0 && n <= 255) {
			    return ClockEvent.clockEventNumberToName(n);
			} else {
				return "";
			}
		}

		/**
		 * Description of the event behind a label, with the same empty-string cases as the name
		 * lookup.
		 */
		public String eventDescriptionFromItem(String s) {
			int n = eventFromItem(s);
			if(n >= 0 && n <= 255) {
			    return ClockEvent.clockEventNumberToDescription(n);
			} else {
				return "";
			}
		}
	}
}
