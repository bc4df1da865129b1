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

public class PXIEQuadEmittanceScan extends JControlsFrame implements DbServer.Constants {
	
	private static final long serialVersionUID = 1L;

	public static final Color darkGreen = new Color(0, 100, 0);
	
	static public JFrame jFrame = null;
	
	ApplicationMessageWindow messageWindow;
	
	JLabel timeLabel;
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");

	
	Date setupFileDate = new Date();
	String setupFileTitle = "Initial";
	boolean setupFileProtected = false;

	
	int measurementClockEvent;
	String measurementDelayType;
	int measurementDelayOrPeriod;
	boolean measurementPeriodic;
	int readPeriod;
	int numMeasurementAverage;
	
	double scraperPlotMin;
	double scraperPlotMax;
	
	boolean resetPosition;
	
	String quadDevice;
	double quadStart;
	double quadStop;
	double quadStepSize;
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
	String scraperDevicePositionReset;
	String scraperDeviceStepCountDown;
	int scraperPlane;
	
	
	int maxMeasurementDevices;
	
	String[] measurementDevice;
	double[] measurementMin;
	double[] measurementMax;
	boolean[] measurementDeviceFlag;
	
	String monitorDevice;
	double monitorMin;
	double monitorMax;
	int monitorType;
	boolean monitorFlag;
	
	NumberFormat nf;
	NumberFormat sciFormat;
	NumberFormat intFormat;
	
	
	
	int numEventsToWait;
	int numEventsToWaitInitial;
	boolean restoreInitialCompletion;
	boolean restoreInitialStop;
	
	boolean showPoints;
	boolean connectPoints;
	int lineWidth;
	int pointSize;
	boolean grid;


	boolean[] fakeData;
	String[] fakeDataEventDevice;
	
	String DBInfoLabel;
	
	String[] DBTables;

	DBSimpleFile dbFile;

	int setupFile;
	
	ArrayList<DataFit> beamSizeFits;
	ArrayList<DataFit> dataFits;
	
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
	ClockEventJComboBox measurementClockEventJComboBox;
	JComboBox measurementDelayTypeCB;
	
	JCheckBox showPointsCB;
	JCheckBox connectPointsCB;
	JFormattedTextField lineWidthTF;
	JFormattedTextField pointSizeTF;
	JCheckBox gridCB;
	
	JButton beamSizeFitParamB;
	JButton beamSizeFitB;
	JComboBox<DataFit> beamSizeFitCB;
	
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
	 * Label whose text is padded to a fixed number of characters. For example, with size 8, the
	 * text "1.5" is shown as "1.5" followed by five figure spaces, so a changing reading keeps the
	 * label at a steady width.
	 */
	class JLabelFixedSize extends JLabel {
		private static final long serialVersionUID = 1L;
		StringBuffer sb;
		int size;
		
		JLabelFixedSize(int size) {
			sb = new StringBuffer(size);
			this.size = size;
		}
		
		// Pads shorter text with figure spaces up to the fixed size
		@Override
		public void setText(String text) {
			// The superclass constructor runs before sb is assigned, and JLabel calls setText
			// while it is being built. This override therefore sees sb as null once, and must fall
			// back to plain JLabel behaviour.
			if(sb == null) {
				super.setText(text);
				return;
			}
			
			// Text longer than size is shown as it is, and the buffer is left unchanged.
			if(text.length() > size) {
				super.setText(text);
				return;
			}
			
			// Overwrites the start of the buffer. The buffer may still hold characters from an
			// earlier, longer text; those are overwritten by the loop below.
			sb.replace(0, text.length(), text);
			
			// Pads every position from the end of the text up to size with a figure space
			// (U+2007). When i is at the current end of the buffer, replace appends, so after the
			// first call the buffer always holds exactly size characters.
			for(int i = text.length(); i < size; i++) {
				sb.replace(i, i+1, "\u2007");
			}
			
			super.setText(sb.toString());
		}
	}
	
	
	
	
	final DaqClient daqClient;
	ReadingJob scanDeviceReadingJob;
	ReadingJob scanDeviceBasicStatusJob;
	ReadingJob measurementReadingJob;
	SettingJob scanDeviceSettingJob;
	
	DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic;
	DMQDeviceBasicStatusCallback dmqDeviceBasicStatusCallbackPeriodic;
	DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
	
	SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
	
	// Shared by the periodic and event reading callbacks
	Hashtable<String,DAQDataPoint> scanReadings = new Hashtable<String,DAQDataPoint>();
	Hashtable<String,DAQIntegerDataPoint> scanBasicStatus = new Hashtable<String,DAQIntegerDataPoint>();
	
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
	
	Hashtable<String,String> stepCountDownDeviceHt = new Hashtable<String,String>();
	

	DecimalFormat nfFit = new DecimalFormat("#0.####");
	
	boolean testFit = false;

	File lastDir = null;
	
	String fileName = "quadBeamSizeScan.csv";
	String fileNameScraperScanData = "quadScanScraperScanData.csv";
	
	GuiScanCommunication scanCommunication = new GuiScanCommunication();
	
	boolean doNotDoSetupPeriodic = false;
	boolean doNotDoSetupEvent = false;
	
	

	/**
	 * The reading and status callbacks, the device name tables and the DMQ jobs are all created
	 * here, before the display timer starts.
	 */
	public PXIEQuadEmittanceScan() {

		PXIEQuadEmittanceScan.jFrame = this;
		
		daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
		
		// The periodic and event reading callbacks both write into the same scanReadings table.
		dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(scanReadings);
		dmqDeviceBasicStatusCallbackPeriodic = new DMQDeviceBasicStatusCallback(scanBasicStatus);
	
		dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(scanReadings);
		
		// Each read-back key is paired by index with the device at the same index in
		// resetPositionDevice. The two arrays must stay the same length and order. A repeated key
		// keeps only its last pairing.
		for(int i = 0; i < this.resetPositionDeviceKey.length; i++) {
			resetPositionDeviceHt.put(resetPositionDeviceKey[i], resetPositionDevice[i]);
		}
		
		// Same index pairing as above, between stepCountDownDeviceKey and stepCountDownDevice.
		for(int i = 0; i < this.stepCountDownDeviceKey.length; i++) {
			stepCountDownDeviceHt.put(stepCountDownDeviceKey[i], stepCountDownDevice[i]);
		}
		
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
		setupDMQJobs.setupEvent();
		
		// java.util.Timer runs its tasks on its own thread, not the Swing event thread. The timer
		// made by new Timer() is not a daemon thread, so it keeps the JVM running.
		Timer timer = new Timer();
		// The first display update runs after 1000 ms, then one runs every 200 ms.
		timer.schedule(new DisplayUpdater(), 1000, 200);
		
		// Only a positive setup file number is read from the database.
		if(setupFile > 0) {
			readDB(setupFile);
		}
		
		messageWindow.info("Program Started", darkGreen);

	}
	
	public static void main(String[] pArgs) {
		
		ApplicationManager.init(pArgs);
		
		PXIEQuadEmittanceScan quadScan = new PXIEQuadEmittanceScan();
	
		quadScan.setSize(1100, 850);
		quadScan.setLocation(20, 20);
		
	
	}
	


}
