package gov.velvetro.controls.applications.LinacDeviceScan;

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
import java.util.Hashtable;
import java.util.Timer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Device scan application window: the shared frame reference, the DMQ
 * connection, the scan and plot state, the constructor that starts the
 * periodic display timer, and the program entry point.
 */
public class LinacDeviceScan extends JControlsFrame implements DbServer.Constants {
	
    private static final long serialVersionUID = 1L;  
	
	/**
	 * One stored reading: its error code, its value, and a count kept alongside it.
	 */
	class DataPoint {
		public int error;
		public double reading;
		public long count;
		
		DataPoint(int error, double reading, long count) {
			this.error = error;
			this.reading = reading;
			this.count = count;
		}
	}
	
	/** 
     * This subclass implement's JLabel's setText method such that all texts set
     * on an instance of this class are padded to a fixed size, so the label
     * keeps its width as its text changes. All font sizes must be of a fixed width,
     * i.e. all letters, digits, and special characters have the same number of pixels
     * of width.
     */
    class JLabelFixedSize extends JLabel {
		
		private static final long serialVersionUID = 1L;  
		
    	StringBuffer sb;
    	int size;
    	
    	JLabelFixedSize(int size) {
            super();
    		sb = new StringBuffer(size);
        	this.size = size;
    	}
    	
		@Override
		public void setText(String s) {
			// JLabel's own constructor calls setText before this subclass's field initializers and
			// constructor body run, so sb is still null on that first call.
			if (sb == null) {
				// We get here prior to sb being initialized
				super.setText(s);
				return;
			}
			
			// Text longer than size is shown as is, unpadded, and sb keeps its previous contents.
			// Once sb exists, s must not be null.
			if (s.length() > size) {
				super.setText(s);
				return;
			}
			
			// sb starts empty, so on the first padded call this appends s. Later calls overwrite
			// the first s.length() characters of a buffer already size long.
			sb.replace(0,s.length(),s);
			for(int i=s.length(); i<size; i++) {
				sb.replace(i,i+1,"\u2007");  // the \u2007 makes the string unbreakable
			}
			super.setText(sb.toString());
		}
    }

    public static final Color darkGreen = new Color(0, 100, 0);

	// Reference to the application frame
    public static JFrame jFrame = null;
	ApplicationMessageWindow messageWindow;
	JLabel timeLabel;
	
	// Formatter for the Date/Time
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	
	// Parameters editable by the user
    int measurementClockEvent;
    String measurementDelayType;
    int measurementDelayOrPeriod;
    int readPeriod;
	String xDevice;
    String xDeviceSet;
    double xMin;
    double xMax;
    double xStepSize;
    String yDevice;
    String yDeviceSet;
    double yMin;
    double yMax;
    double yStepSize;
    int maxMeasurementDevices;
    String[] measurementDevice;
    double[] measurementMin;
    double[] measurementMax;
    double[] measurementInitial;
    boolean[] measurementDeviceFlag;
    int numMeasurementsToAverage;
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    int monitorType;
    boolean monitorFlag;
    NumberFormat nf;
    NumberFormat sciFormat;
    int numEventsToWait;
    int numEventsToWaitBetweenRows;
    boolean restoreInitial;
    boolean timeoutSettingAbort;
    int numSettingTimeoutRetries;
    double settingTimeoutPeriod;
    boolean autoColorRange;
    boolean extendedColorPaletteSelection; // false by default
    boolean showPoints;
    boolean connectPoints;
    int lineWidth;  
    int pointSize;
    boolean autoMeasRange;
    boolean grid;
    boolean plotOverlay;
    boolean freezePlotLimits;
    boolean setMinMaxOnRead;
    boolean[] fakeData;
    String[] fakeDataEventDevice;

    // Scan data
    double[] xData;
    double[] yData;
    double[] xSetData;
    double[] ySetData;
    double[][] measurementData;
    boolean oneDeviceScanData = false;

    // Other parameters
    boolean stopButtonDoClick = false;
    
    // GUI elements
    JFormattedTextField xDeviceTF;
    JFormattedTextField xMinTF;
    JFormattedTextField xMaxTF;
    JFormattedTextField xStepSizeTF;
    JFormattedTextField yDeviceTF;
    JFormattedTextField yMinTF;
    JFormattedTextField yMaxTF;
    JFormattedTextField yStepSizeTF;
    JFormattedTextField[] measurementDeviceTF;
    JFormattedTextField[] measurementMinTF;
    JFormattedTextField[] measurementMaxTF;
    JFormattedTextField[] measurementInitialTF;
    JFormattedTextField numMeasurementsToAverageTF;
    JFormattedTextField monitorDeviceTF;
    JFormattedTextField monitorMinTF;
    JFormattedTextField monitorMaxTF;
    JComboBox monitorTypeCB;
    JFormattedTextField numEventsToWaitTF;
    JFormattedTextField numEventsToWaitBetweenRowsTF;
    JCheckBox restoreInitialCB;
    JCheckBox timeoutSettingAbortCB;
    JFormattedTextField numSettingTimeoutRetriesTF;
    JFormattedTextField settingTimeoutPeriodTF;
    JFormattedTextField readPeriodTF;
    JFormattedTextField measurementDelayOrPeriodTF;
    ClockEventJComboBox measurementClockEventJComboBox;
    JComboBox measurementDelayTypeCB;
    JCheckBox autoColorRangeCB;
    JCheckBox extendedColorPaletteSelectionCB;
    JCheckBox showPointsCB;
    JCheckBox connectPointsCB;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;
    JCheckBox autoMeasRangeCB;
    JCheckBox gridCB;
    JCheckBox plotOverlayCB;
    JCheckBox freezePlotLimitsCB;
    JCheckBox setMinMaxOnReadCB;

    JButton startButton;
    JButton stopButton;
    JButton resumeButton;
    	
    JLabel xScanDataLabel;
    JLabelFixedSize xScanDataData;
    JLabel yScanDataLabel;
    JLabelFixedSize yScanDataData;
    JLabel[] measurementScanDataLabel;
    JLabelFixedSize[] measurementScanDataData;
    JPanel[] measurementScanDataPanel;
    JLabel xSettingScanDataLabel;
    JLabelFixedSize xSettingScanDataData;
    JLabel ySettingScanDataLabel;
    JLabelFixedSize ySettingScanDataData;
    JPanel yScanDataPanel;
    JPanel ySettingScanDataPanel;
    JPanel monitorScanDataPanel;
    JLabel monitorScanDataLabel;
    JLabelFixedSize monitorScanDataData;
    
    /********************* DMQ Background Reading Variables *******************/
    
    // DMQ variables
    final DaqClient daqClient;  
    ReadingJob scanDeviceReadingJob;
    ReadingJob measurementReadingJob;
    DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback();
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback();
    SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
    SettingJob scanDeviceSettingJob; 

    /**
     * Hashtable methods are synchronized, and it rejects null keys and null values.
     */
    Hashtable<String,DataPoint> scanReadings = new Hashtable<String,DataPoint>();
    
    DoScan doScan = null;
    ScanContourPlotFrame[] plot2Device = null;
    ScanPlotFrame[] plot1Device = null;

    int nameParseSeparator = 64; // '@' char
    
    File lastDir = null;
    String fileName = "devicescan.csv";
    
    boolean oneDeviceScan = false;
    boolean doNotDoSetupPeriodic = false;
    boolean doNotDoSetupEvent = false;

	/**
	 * The LinacDeviceScan program
	 */
	public LinacDeviceScan() {
		// Set first, so the static frame reference is available from the moment construction
		// starts.
		jFrame = this;
		
		// Initialize the DMQ support for the application
		DmqSupport dmqSupport = (DmqSupport) ApplicationManager.getDaeSupport();
		// The final field must be assigned here, before the setup calls below.
		daqClient = dmqSupport.getDaqClient();   // final, never to be modified
		
		// Init the DMQ stuff
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
		setupDMQJobs.setupEvent();
		
		// Setup a display update timer
		Timer timer = new Timer();
		// java.util.Timer runs DisplayUpdater on its own background thread, not the Swing event
		// thread. The first run comes after 1000 ms, then one every 200 ms (five per second). The
		// timer's thread is not a daemon, so it keeps the JVM running.
		timer.schedule(new DisplayUpdater(), 1000, 200);
		
		messageWindow.info("Program Started", darkGreen);
	}
	
	/*************************** Main method ******************************/
	   
	/**
	  * This is a 'main' method for starting this program as an application
	  *
	  */
	public static void main(String[] args) {		
		// Must run before the frame is built, because the constructor fetches its DMQ support from
		// ApplicationManager.
		ApplicationManager.init(args);

		LinacDeviceScan appFrame = new LinacDeviceScan();
		appFrame.setSize(1200, 875);    // pick a new default location and size
		appFrame.setLocation(100,100);
	}
}
