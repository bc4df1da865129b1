/*
 * Runs a Swing tool that steps one or two setting devices through a grid of values, waits at each
 * point for fresh readings of up to four measurement devices, averages them, and feeds the results
 * to plot frames and CSV files. SetupDMQJobs rebuilds a periodic reading job, an event reading job
 * and a setting job whenever a device or timing field changes. The reading jobs deliver to
 * DMQDeviceReadingCallback, which stores each value in the shared scanReadings table as a
 * DataPoint keyed by device name, with an update count. DoScan runs on its own thread, sends
 * settings and sleeps until ScanDeviceSettingCallback interrupts it, then polls scanReadings
 * counts to tell when new events have arrived. DisplayUpdater refreshes the readouts every 200 ms
 * and clicks Stop when the scan thread sets stopButtonDoClick, while readCsvFile, writeCsvFile and
 * plotData share the array layout that oneDeviceScanData describes.
 */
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
import java.awt.BorderLayout;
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import gov.velvetro.controls.db.CachedResultSet;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Scanner;
import javax.swing.JFileChooser;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.events.ClockEvent;
import java.util.Date;
import java.util.TimerTask;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import java.util.HashSet;
import java.util.Set;

/**
 * JControls application to perform a scan of one or two control devices while recording the setting of
 * those devices and the readbacks of a set of measurement devices.
 */
/**
 * Main Class for The LinacDeviceScan
 */
/**
 * <p>
 * LinacDeviceScan is a scan application for Linac devices.
 * 
 */

/*
 * Device scan application window: the shared frame reference, the DMQ
 * connection, the scan and plot state, the constructor that starts the
 * periodic display timer, and the program entry point.
 */
public class LinacDeviceScan extends JControlsFrame implements DbServer.Constants {
	
    private static final long serialVersionUID = 1L;  
	
	/**
	 * One stored reading: its error code, its value, and a count kept alongside it.
	 * One device reading as stored in the scanReadings hashtable, by device name; count is the
	 * event count that the scan compares to decide whether a fresh reading arrived (how many
	 * updates the key has had).
	 */
	class DataPoint {
		/** Error status of the reading; 0 means a good reading. */
		public int error;
		/** Reading of device. */
		public double reading;
		/** Reading count. */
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
		
    	/**
    	 * Reused padding buffer. It starts empty with capacity size, grows to exactly size
    	 * characters on the first padded setText, and keeps that length afterwards because every
    	 * later call overwrites each position.
    	 */
    	StringBuffer sb;
    	int size;
    	
    	JLabelFixedSize(int size) {
            super();
    		sb = new StringBuffer(size);
        	this.size = size;
    	}
    	
		@Override
		public void setText(String s) {
			if (sb == null) {
				// We get here prior to sb being initialized
				super.setText(s);
				return;
			}
			
			// Text longer than size is shown unpadded, so the label can widen; shorter text is
			// padded, so repeated updates keep the same width.
			if (s.length() > size) {
				super.setText(s);
				return;
			}
			
			// On the empty buffer, replace inserts s; afterwards it overwrites the first
			// s.length() characters. Example with size 8: '12.5' fills positions 0 to 3 and the
			// loop fills 4 to 7 with figure spaces, giving 8 characters whatever the previous text
			// was.
			sb.replace(0,s.length(),s);
			for(int i=s.length(); i<size; i++) {
				// U+2007 is the Unicode figure space, defined to be as wide as a digit, so the
				// padding matches the width of the digits it stands in for.
				sb.replace(i,i+1,"\u2007");  // the \u2007 makes the string unbreakable
			}
			super.setText(sb.toString());
		}
    }

  /**
   * Colour used for success and information messages; failures use red.
   */
    // Required Java Definitions
    public static final Color darkGreen = new Color(0, 100, 0);

	// Reference to the application frame
  /** Parent frame for the file dialogs. */
    public static JFrame jFrame = null;
    // Application Fields
  // Data
	// Window for error and status messages.
	// application message window
	ApplicationMessageWindow messageWindow;
	// Displays the current time.
	JLabel timeLabel;
	
	// Formatter for the Date/Time
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	
	// Parameters editable by the user
    // measurement reading definition
	// Measurement parameters
    int measurementClockEvent;
    String measurementDelayType;
 // "H", "S" or "E"
    int measurementDelayOrPeriod;
 // msec
    // periodic reading definition
  // Parameters
    int readPeriod;
    // "x" scanning device
  /** First Device to be scanned. */
	String xDevice;
    /**
     * Setting-side name of xDevice: the same name with its second character replaced by '_'. It is
     * the name given to the setting job, and the key under which the periodic job stores the
     * setting readback in scanReadings.
     */
    String xDeviceSet;
  /** Minimum value for first scanned device. */
    double xMin;
  /** Maximum value for first scanned device. */
    double xMax;
    /**
     * Entered magnitude; DoScan gives it the sign of xMax - xMin, so a range from 10 down to 0
     * with step 0.25 walks -0.25 per point.
     */
    double xStepSize;
    // "y" scanning device
  /** Second, optional, Device to be scanned. */
    String yDevice;
    /**
     * Setting-side name of yDevice, formed like xDeviceSet; it is empty in a one-device scan.
     */
    String yDeviceSet;
  /** Minimum value for second scanned device. */
    double yMin;
  /** Maximum value for second scanned device. */
    double yMax;
    /**
     * Like xStepSize, DoScan gives it the sign that moves from yMin toward yMax.
     */
    double yStepSize;
    // measurement devices
  /** The number of measurement Devices that LinacDeviceScan can handle. */
    int maxMeasurementDevices;
  /** (Possibly empty) list of Devices whose readbacks are measured in synchronism with the setting of the 
  		scan device(s). */
	/** valid measurement devices */
    String[] measurementDevice;
  /** Minimum value of each of the measurement Devices. */
    double[] measurementMin;
  /** Maximum value of each of the measurement Devices. */
    double[] measurementMax;
  /** Initial value of the measurement array entry in the case of a failed data aquisition. */
    double[] measurementInitial;
 // initial value for plotting
  /** This flag array indicates, for each of the measurement devices, whether the measurements from that
  		device are to be plotted. */
	/** valid only if measurementDevice element is valid string otherwise false */
    boolean[] measurementDeviceFlag;
    /**
     * Number of event waits per point whose readings are summed and then divided by this count;
     * its text field listener keeps it at least 1.
     */
    int numMeasurementsToAverage;
    // monitor device
	/** valid monitor device */
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    /**
     * Index chosen in monitorTypeCB. 0 ('Stop Scan') aborts the scan on one out-of-range monitor
     * reading. 1 ('Bad Point') repeats the event wait until the reading is back in range, and
     * aborts after more than 20 bad readings in one averaging pass.
     */
    int monitorType;
	/** valid only if monitorDevice is valid string otherwise false */
    boolean monitorFlag;
    /**
     * Shared display and input format: '#0.###' keeps at most three decimals, so 3.14159 shows as
     * '3.142' and 5.0 as '5'.
     */
    NumberFormat nf;
    NumberFormat sciFormat;
    /**
     * Increase in the pacing device's update count that DoScan requires before it reads a point
     * within a row; the listener keeps it at least 1.
     */
    int numEventsToWait;
    /**
     * Used instead of numEventsToWait when xindex is 0: at the first point of each row in a
     * two-device scan, and only at the very first point of a one-device scan.
     */
    int numEventsToWaitBetweenRows;
	// Restore the initial values at the end of a scan.
    boolean restoreInitial;
    /**
     * When true, running out of setting retries aborts the scan; when false, the scan records the
     * point anyway.
     */
    boolean timeoutSettingAbort;
    /**
     * Setting attempts allowed before the timeout action; 5 means up to five attempts, each
     * waiting settingTimeoutPeriod.
     */
    int numSettingTimeoutRetries;
    /**
     * Seconds to wait for a setting reply; DoScan converts this to milliseconds, 3.0 giving 3000.
     */
    double settingTimeoutPeriod;
  /** If true, the range of the contour plots is initialized with the range of the measured values 
  		(so that new scans will extend or augment the existing range) */
    boolean autoColorRange;
  /** If true, then the window that allows <code>extendedColorPaletteSelection</code> is displayed */
    boolean extendedColorPaletteSelection; // false by default
  /** If true, the measured values are displayed as points in the 1-axis plots. */
    boolean showPoints;
  /** If true, the measured values are connected by straight line segments in the 1-axis plots. */
    boolean connectPoints;
  /** Line width in the 1-axis plots. */
    int lineWidth;  
  /** Point size in the 1-axis plots. */
    int pointSize;
  /** If true, the plot limits of the measured Y axis are initialized with the min and max of the measured 
  		data (so that the trace is kept on-scale in a typical auto-scale fashion. */
    boolean autoMeasRange;
  /** If true, then the plots include a major-division grid. */
    boolean grid;
  /** If true, the measured data from a given device will overlay that from a previous scan for
  		that device in the same plot frame. */
    boolean plotOverlay;
  /** If true, then the current plot limits (as set by <code>autoColorRange</code> and
  		<code>autoMeasRange</code>) are kept while performing new scans. */
    boolean freezePlotLimits;
  /** If true, then when doing a file-to-tables read one also sets the X and Y minima and maxima
  		from the data read, just as if a scan had been performed. */
    boolean setMinMaxOnRead;
    // simulated (fake) measurement data per measurement device
    boolean[] fakeData;
    /**
     * Devices read on the measurement event in place of FAKE measurement slots. Their update
     * counts pace the fake points, whose values are computed.
     */
    String[] fakeDataEventDevice;

    // Scan data
  /** One dimensional array of X Device readings. */
    double[] xData;
  /** One dimensional array of Y Device readings. */
    double[] yData;
  /** X Device settings array (one element per row in the measurement device arrays. */
    double[] xSetData;
  /** Y Device settings array (one element per column in the measurement device arrays. */
    double[] ySetData;
  /** Two dimensional array of measurements. */
    double[][] measurementData;
    /**
     * Describes the layout of the arrays now held and is set by DoScan's constructor or
     * readCsvFile. It can differ from oneDeviceScan, which follows the current y field, and it
     * decides how plotData and writeCsvFile read the arrays.
     */
    boolean oneDeviceScanData = false;

    // Other parameters
	// When set, the display updater clicks the stop button.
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
	// text field for measurementDelayOrPeriod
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
    /**
     * Fixed-size labels keep the readout panel from resizing as values change length.
     */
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
	// don't change this DAQ client
    final DaqClient daqClient;  
	// handles for Data Requests
	 // only scanPosition device periodic reading -- will call and get devices status
    ReadingJob scanDeviceReadingJob;
	 // only measurement device periodic reading
    ReadingJob measurementReadingJob;
    /**
     * Separate instances for the periodic and event jobs, so each keeps its own 'first' flag for
     * the first error it suppresses.
     */
    DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback();
    /**
     * DoScan also calls this one directly to store computed FAKE readings, so those readings go
     * through the same update counting as real ones.
     */
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback();
	/*******************************************************************************
	 * Set up the jobs, pulse list and state for the DMQ events.
	 ********************************************************************************/
    SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
	 // handle for Setting requests involving scanPosition device
    SettingJob scanDeviceSettingJob; 

	/*******************************************************************************
	 * Stores the last values read from each of the devices.
	 ********************************************************************************/
	 // latest reading of each device, keyed by device name
    Hashtable<String,DataPoint> scanReadings = new Hashtable<String,DataPoint>();
    
    /**
     * Null until the first Start; each Start replaces it, and Resume and Restore Initial Settings
     * act on the current one.
     */
    DoScan doScan = null;
    /**
     * Contour frames for the current two-device data, one slot per measurement device, null where
     * the slot is unused.
     */
    ScanContourPlotFrame[] plot2Device = null;
    /**
     * 1-axis plot frames. They are kept across one-device scans so that Plot Overlay can add
     * traces to the existing frames.
     */
    ScanPlotFrame[] plot1Device = null;

	 // separator used to parse the device name out of a data request
    int nameParseSeparator = 64; // '@' char
    
    /**
     * Directory of the last chosen CSV file; null lets JFileChooser open in the user's default
     * directory.
     */
    File lastDir = null;
    /**
     * Default file name, and afterwards the last one used, offered by the save and open dialogs.
     */
    String fileName = "devicescan.csv";
    
    /**
     * True while the y name is empty, meaning only x is scanned.
     */
// if you change this then you need to modify readings parse at DMQDeviceReadingCallback.dataChanged()
    boolean oneDeviceScan = false;
	 /** if a recursive call to prevent looping */
    boolean doNotDoSetupPeriodic = false;
    /**
     * Reentry guard for setupEvent. That method may set measurementDelayOrPeriodTF, whose listener
     * calls setupEvent again; this flag makes the nested call return.
     */
    boolean doNotDoSetupEvent = false;

	/**
	 * The LinacDeviceScan program
	 */
	public LinacDeviceScan() {
		// Published first, so the file dialogs have this frame as their parent.
		jFrame = this;
		
		// Initialize the DMQ support for the application
		DmqSupport dmqSupport = (DmqSupport) ApplicationManager.getDaeSupport();
		// The shared DMQ client. Every reading and setting job below is created from it, and
		// safeClose disposes it after the jobs.
		daqClient = dmqSupport.getDaqClient();   // final, never to be modified
		
		// Init the DMQ stuff
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
		setupDMQJobs.setupEvent();
		
		// Setup a display update timer
		Timer timer = new Timer();
		// First refresh after one second, then every 200 ms, on the Timer's own background thread
		// rather than the Swing event thread.
		timer.schedule(new DisplayUpdater(), 1000, 200);
		
		// messageWindow is assigned only in jbInit, so it must exist by now or this call throws a
		// NullPointerException.
		messageWindow.info("Program Started", darkGreen);
	}
	
	/*************************** Main method ******************************/
	   
	/**
	  * This is a 'main' method for starting this program as an application
	  *
	  */
	public static void main(String[] args) {		
		// Must come before the frame is built, because the constructor takes its DMQ support from
		// ApplicationManager.
		ApplicationManager.init(args);

		LinacDeviceScan appFrame = new LinacDeviceScan();
		// Window size and position in pixels.
		appFrame.setSize(1200, 875);    // pick a new default location and size
		appFrame.setLocation(100,100);
	}


    /**
     * Copies a committed Measurement Min value into measurementMin for one slot; jbInit creates
     * one instance per measurement slot, each holding its index.
     */
    class MeasurementMinTFPropListener implements PropertyChangeListener
    {
	int iiDevice;

	MeasurementMinTFPropListener(int iiDevice) {this.iiDevice = iiDevice;}

	public void propertyChange(PropertyChangeEvent e) {
	    // The field uses the nf formatter, so its committed value is a Number; doubleValue works
	    // whether it parsed as Long or Double.
	    measurementMin[iiDevice] = ((Number) measurementMinTF[iiDevice].getValue()).doubleValue();
	    // Sets the value the field already holds. JFormattedTextField fires no property change
	    // when the old and new values are equal, so this does not loop; the other numeric
	    // listeners use the same idiom.
	    measurementMinTF[iiDevice].setValue(measurementMinTF[iiDevice].getValue());
	}
    }


    /*
     * JbInit is responsible for configuring the GUI components and displaying them to
     * the screen when the application code is running.
     */
    protected void jbInit() throws Exception {
	Font font;

	UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

	// Default measurement event 10, which appears as 'a' in request text, with delay type H and
	// zero delay.
	measurementClockEvent = 10;
	measurementDelayType = "H";
	measurementDelayOrPeriod = 0;

	// Default period in milliseconds for the scan devices' periodic readings; the field listener
	// enforces at least 50.
	readPeriod = 67;

	// Default x device pair: the reading name, and its setting form with '_' as the second
	// character.
	xDevice = "Z:CACHE1";
	xDeviceSet = "Z_CACHE1";
	xMin = 0.0;
	xMax = 10.0;
	xStepSize = 0.25;

	yDevice = "Z:CACHE2";
	yDeviceSet = "Z_CACHE2";
	yMin = 0.0;
	yMax = 10.0;
	yStepSize = 0.25;

	// Four measurement slots. Every per-slot array here and in the GUI is sized by this, and
	// DoScan takes its slot count from the array length.
	maxMeasurementDevices = 4;
	measurementDevice = new String[maxMeasurementDevices];
	measurementMin = new double[maxMeasurementDevices];
	measurementMax = new double[maxMeasurementDevices];
	measurementInitial = new double[maxMeasurementDevices];
	measurementDeviceFlag = new boolean[maxMeasurementDevices];
	fakeData = new boolean[maxMeasurementDevices];
	fakeDataEventDevice = new String[maxMeasurementDevices];
	for (int i = 0; i < maxMeasurementDevices; i++) {
	    measurementDeviceFlag[i] = false;
	    // Only slot 0 starts as FAKE; the text-field loop below renames it FAKE1, the form that
	    // setupEvent tests for.
	    if (i == 0)
		measurementDevice[i] = new String("FAKE");
	    else
		measurementDevice[i] = new String("");
	    measurementMin[i] = 0.0;
	    measurementMax[i] = 10.0;
	    // (10 - 0) / 2 = 5, half the default span, used as the placeholder value for points not
	    // yet measured.
	    measurementInitial[i] = (measurementMax[i] - measurementMin[i]) / 2.0;
	    fakeData[i] = false;
	    // Z:CACHM1 to Z:CACHM4, one pacing device per slot.
	    fakeDataEventDevice[i] = new String("Z:CACHM" + (i + 1));
	}
	numMeasurementsToAverage = 1;

	monitorDevice = new String("");
	monitorMin = 0.0;
	monitorMax = 10.0;
	monitorType = 0;
	monitorFlag = false;

	nf = new DecimalFormat("#0.###");
	sciFormat = new DecimalFormat("0.###E0");

	numEventsToWait = 1;
	numEventsToWaitBetweenRows = 1;
	restoreInitial = true;
	timeoutSettingAbort = true;
	numSettingTimeoutRetries = 5;
	settingTimeoutPeriod = 3.0;
	autoColorRange = false;
	extendedColorPaletteSelection = true;
	showPoints = true;
	connectPoints = true;
	lineWidth = 1;
	pointSize = 3;
	autoMeasRange = false;
	grid = true;
	plotOverlay = false;
	freezePlotLimits = false;
	setMinMaxOnRead = true;

	/*
	 * Configure the basic layout of the content pane. This application places
	 * the message window across the bottom of the content pane.
	 */

	getContentPane().setLayout(new BorderLayout());

	/* Add a sub panel into the content pane. */
	JPanel framePanel = new JPanel(new BorderLayout());
	getContentPane().add(framePanel);

	/* Add a sub panel to hold the title and time label. */
	JPanel headerPanel = new JPanel(new BorderLayout());
	framePanel.add(headerPanel, BorderLayout.NORTH);

	JPanel centerPanel = new JPanel();
	GridBagLayout centerLayout = new GridBagLayout();
	centerPanel.setLayout(centerLayout);
	GridBagConstraints centerConstraints = new GridBagConstraints();
	headerPanel.add(centerPanel, BorderLayout.CENTER);

	JPanel titlePanel = new JPanel();
	titlePanel.setLayout(new BorderLayout());
	String title = "Device Scan";
	JLabel titleLabel = new JLabel(title);
	font = titleLabel.getFont();
	titleLabel.setFont(font.deriveFont(font.getSize() + 6.0f));
	titlePanel.add(titleLabel, BorderLayout.CENTER);
	centerConstraints.gridx = 0;
	centerConstraints.gridy = 0;
	centerConstraints.gridwidth = 1;
	centerConstraints.anchor = GridBagConstraints.CENTER;
	centerConstraints.anchor = GridBagConstraints.CENTER;
	centerLayout.setConstraints(titlePanel, centerConstraints);
	centerPanel.add(titlePanel);

	timeLabel = new JLabel("No Data Yet");
	centerConstraints.gridx = 0;
	centerConstraints.gridy = 1;
	centerConstraints.gridwidth = 1;
	centerConstraints.anchor = GridBagConstraints.CENTER;
	centerLayout.setConstraints(timeLabel, centerConstraints);
	centerPanel.add(timeLabel);

	JPanel westPanel = new JPanel(new BorderLayout());
	// westPanel holds definePanel (north), the plot options (centre) and the scan panel (south),
	// and sits in the centre of framePanel.
	framePanel.add(westPanel, BorderLayout.CENTER);

	JPanel definePanel = new JPanel();
	GridBagLayout defineLayout = new GridBagLayout();
	definePanel.setLayout(defineLayout);
	GridBagConstraints defineConstraints = new GridBagConstraints();
	definePanel.setBorder(BorderFactory.createTitledBorder(
		BorderFactory.createLineBorder(Color.blue), "Scan Definition", TitledBorder.CENTER,
		TitledBorder.TOP));
	westPanel.add(definePanel, BorderLayout.NORTH);

	defineConstraints.anchor = GridBagConstraints.EAST;

	JPanel xScanDevicePanel = new JPanel();
	JLabel xScanDeviceLabel = new JLabel("Scan x Device:");
	// Created with a String value, so the field commits text as a String and the listener can cast
	// getValue to String.
	xDeviceTF = new JFormattedTextField(new String(xDevice));
	xDeviceTF.setColumns(14);
	// COMMIT_OR_REVERT commits valid text when focus leaves and reverts otherwise; a commit is
	// what triggers the value listener.
	xDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	xDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		String xDeviceTemp;
		String s;
		String xDeviceOrig;
		int xStatus;

		xDeviceOrig = (String) xDeviceTF.getValue();
		// Names are normalised: trimmed, upper-cased and, when at least 4 characters long, given
		// ':' as the second character. Example: ' z_cache1 ' becomes 'Z:CACHE1'.
		s = xDeviceOrig.trim().toUpperCase();
		if (s.length() < 4) {
		    messageWindow.severe("Illegal Name", Color.RED);
		    xDeviceTemp = new String(xDevice);
		} else {
		    StringBuffer xDeviceBuffer = new StringBuffer(s);
		    xDeviceBuffer.setCharAt(1, ':');
		    xDeviceTemp = xDeviceBuffer.toString();

		    // nameToDi returns 0 for an unknown name or a database error. Only a nonzero result
		    // replaces xDevice; otherwise the previous name stays in use.
		    xStatus = nameToDi(xDeviceTemp);
		    if (xStatus != 0) {
			xDevice = new String(xDeviceTemp);
		    } else
			xDeviceTemp = new String(xDevice);
		}

		// Writing back a different text fires this listener a second time. That pass finds the
		// name already normalised and sets an equal value, so no further event follows.
		if (!xDeviceOrig.equals(xDeviceTemp))
		    xDeviceOrig = xDeviceTemp;
		xDeviceTF.setValue(xDeviceOrig);

		xScanDataLabel.setText(xDevice + "(R): ");
		xSettingScanDataLabel.setText(xDevice + "(S): ");
		// Derives the setting name, e.g. 'Z:CACHE1' becomes 'Z_CACHE1'.
		StringBuffer xDeviceSetBuffer = new StringBuffer(xDevice);
		xDeviceSetBuffer.setCharAt(1, '_');
		xDeviceSet = xDeviceSetBuffer.toString();

		// A running scan is stopped before the jobs it uses are disposed and rebuilt for the new
		// name.
		if (doScan != null) {
		    if (doScan.getScanning())
			stopButton.doClick();
		}
		// Rebuilds the periodic reading job and the setting job so they cover the new x names.
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
	    }
	});
	xScanDeviceLabel.setLabelFor(xDeviceTF);
	xScanDevicePanel.add(xScanDeviceLabel);
	xScanDevicePanel.add(xDeviceTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = 0;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(xScanDevicePanel, defineConstraints);
	definePanel.add(xScanDevicePanel);

	JPanel xMinPanel = new JPanel();
	JLabel xMinLabel = new JLabel("x Min:");
	xMinTF = new JFormattedTextField(nf);
	xMinTF.setColumns(10);
	xMinTF.setValue(new Double(xMin));
	xMinLabel.setLabelFor(xMinTF);
	xMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		xMin = ((Number) xMinTF.getValue()).doubleValue();
		xMinTF.setValue(xMinTF.getValue());
	    }
	});
	xMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	xMinPanel.add(xMinLabel);
	xMinPanel.add(xMinTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = 0;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(xMinPanel, defineConstraints);
	definePanel.add(xMinPanel);

	JPanel xMaxPanel = new JPanel();
	JLabel xMaxLabel = new JLabel("x Max:");
	xMaxTF = new JFormattedTextField(nf);
	xMaxTF.setColumns(10);
	xMaxTF.setValue(new Double(xMax));
	xMaxLabel.setLabelFor(xMaxTF);
	xMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		xMax = ((Number) xMaxTF.getValue()).doubleValue();
		xMaxTF.setValue(xMaxTF.getValue());
	    }
	});
	xMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	xMaxPanel.add(xMaxLabel);
	xMaxPanel.add(xMaxTF);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = 0;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(xMaxPanel, defineConstraints);
	definePanel.add(xMaxPanel);

	JPanel xStepSizePanel = new JPanel();
	JLabel xStepSizeLabel = new JLabel("x StepSize:");
	xStepSizeTF = new JFormattedTextField(nf);
	xStepSizeTF.setColumns(10);
	xStepSizeTF.setValue(new Double(xStepSize));
	xStepSizeLabel.setLabelFor(xStepSizeTF);
	xStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		xStepSize = ((Number) xStepSizeTF.getValue()).doubleValue();
		xStepSizeTF.setValue(xStepSizeTF.getValue());
	    }
	});
	xStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	xStepSizePanel.add(xStepSizeLabel);
	xStepSizePanel.add(xStepSizeTF);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = 0;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(xStepSizePanel, defineConstraints);
	definePanel.add(xStepSizePanel);

	JPanel yScanDevicePanel = new JPanel();
	JLabel yScanDeviceLabel = new JLabel("Scan y Device:");
	yDeviceTF = new JFormattedTextField(new String(yDevice));
	yDeviceTF.setColumns(14);
	yDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	yDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		String yDeviceTemp;
		String s;
		String yDeviceOrig;
		boolean xStatus = true;

		yDeviceOrig = (String) yDeviceTF.getValue();
		s = yDeviceOrig.trim().toUpperCase();
		// A blank y name selects a one-device scan: the y readouts are hidden, both y names become
		// empty, and the jobs are rebuilt without y.
		if (s.length() == 0) {
		    // Text of only spaces is replaced by '', so the field shows empty.
		    if (yDeviceOrig.length() != 0)
			yDeviceOrig = s;
		    oneDeviceScan = true;
		    yScanDataPanel.setVisible(false);
		    ySettingScanDataPanel.setVisible(false);
		    yDeviceSet = yDeviceOrig;
		    yDevice = yDeviceOrig;
		    yDeviceTF.setValue(yDeviceOrig);
		    if (doScan != null) {
			if (doScan.getScanning())
			    stopButton.doClick();
		    }
		    setupDMQJobs.setupPeriodic();
		    setupDMQJobs.setupSetting();
		    return;
		}

		if (s.length() < 4) {
		    messageWindow.severe("Illegal Name", Color.RED);
		    xStatus = false;
		} else {
		    StringBuffer yDeviceBuffer = new StringBuffer(s);
		    yDeviceBuffer.setCharAt(1, ':');
		    s = yDeviceBuffer.toString();

		    int xStatusInt = nameToDi(s);
		    if (xStatusInt != 0)
			yDevice = new String(s);
		    else
			xStatus = false;
		}

		// An invalid y name falls back to Z:CACHE2, or to Z:CACHE1 if x already uses Z:CACHE2, so
		// the two scan devices differ.
		if (!xStatus) {
		    yDevice = "Z:CACHE2";
		    if (xDevice.equals(yDevice))
			yDevice = "Z:CACHE1";
		    yDeviceTemp = new String(yDevice);
		} else
		    yDeviceTemp = s;

		if (!yDeviceOrig.equals(yDeviceTemp))
		    yDeviceOrig = yDeviceTemp;

		// Any accepted or fallback name switches two-device mode back on.
		oneDeviceScan = false;
		yDeviceTF.setValue(yDeviceOrig);

		yScanDataLabel.setText(yDevice + "(R): ");
		ySettingScanDataLabel.setText(yDevice + "(S): ");
		yScanDataPanel.setVisible(true);
		ySettingScanDataPanel.setVisible(true);
		StringBuffer yDeviceSetBuffer = new StringBuffer(yDevice);
		yDeviceSetBuffer.setCharAt(1, '_');
		yDeviceSet = yDeviceSetBuffer.toString();

		if (doScan != null) {
		    if (doScan.getScanning())
			stopButton.doClick();
		}
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
	    }
	});
	yScanDeviceLabel.setLabelFor(yDeviceTF);
	yScanDevicePanel.add(yScanDeviceLabel);
	yScanDevicePanel.add(yDeviceTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = 1;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(yScanDevicePanel, defineConstraints);
	definePanel.add(yScanDevicePanel);

	JPanel yMinPanel = new JPanel();
	JLabel yMinLabel = new JLabel("y Min:");
	yMinTF = new JFormattedTextField(nf);
	yMinTF.setColumns(10);
	yMinTF.setValue(new Double(yMin));
	yMinLabel.setLabelFor(yMinTF);
	yMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		yMin = ((Number) yMinTF.getValue()).doubleValue();
		yMinTF.setValue(yMinTF.getValue());
	    }
	});
	yMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	yMinPanel.add(yMinLabel);
	yMinPanel.add(yMinTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = 1;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(yMinPanel, defineConstraints);
	definePanel.add(yMinPanel);

	JPanel yMaxPanel = new JPanel();
	JLabel yMaxLabel = new JLabel("y Max:");
	yMaxTF = new JFormattedTextField(nf);
	yMaxTF.setColumns(10);
	yMaxTF.setValue(new Double(yMax));
	yMaxLabel.setLabelFor(yMaxTF);
	yMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		yMax = ((Number) yMaxTF.getValue()).doubleValue();
		yMaxTF.setValue(yMaxTF.getValue());
	    }
	});
	yMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	yMaxPanel.add(yMaxLabel);
	yMaxPanel.add(yMaxTF);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = 1;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(yMaxPanel, defineConstraints);
	definePanel.add(yMaxPanel);

	JPanel yStepSizePanel = new JPanel();
	JLabel yStepSizeLabel = new JLabel("y StepSize:");
	yStepSizeTF = new JFormattedTextField(nf);
	yStepSizeTF.setColumns(10);
	yStepSizeTF.setValue(new Double(yStepSize));
	yStepSizeLabel.setLabelFor(yStepSizeTF);
	yStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		yStepSize = ((Number) yStepSizeTF.getValue()).doubleValue();
		yStepSizeTF.setValue(yStepSizeTF.getValue());
	    }
	});
	yStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	yStepSizePanel.add(yStepSizeLabel);
	yStepSizePanel.add(yStepSizeTF);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = 1;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(yStepSizePanel, defineConstraints);
	definePanel.add(yStepSizePanel);

	// add measurement devices

	measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
	measurementMinTF = new JFormattedTextField[maxMeasurementDevices];
	measurementMaxTF = new JFormattedTextField[maxMeasurementDevices];
	measurementInitialTF = new JFormattedTextField[maxMeasurementDevices];
	int iline = 2;
	for (int i = 0; i < maxMeasurementDevices; i++) {
	    JPanel measurementDevicePanel = new JPanel();
	    JLabel measurementDeviceLabel = new JLabel("Measurement Device " + (i + 1) + ":");
	    measurementDeviceTF[i] = new JFormattedTextField(new String(measurementDevice[i]));
	    if (measurementDevice[i].equals("FAKE"))
		measurementDevice[i] = new String(measurementDevice[i] + (i + 1));
	    measurementDeviceTF[i].setColumns(14);
	    measurementDeviceTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	    measurementDeviceTF[i].addPropertyChangeListener("value", new MeasurementDeviceTFPropListener(i));
	    measurementDeviceLabel.setLabelFor(measurementDeviceTF[i]);
	    measurementDevicePanel.add(measurementDeviceLabel);
	    measurementDevicePanel.add(measurementDeviceTF[i]);
	    defineConstraints.gridx = 0;
	    defineConstraints.gridy = iline;
	    defineConstraints.gridwidth = 1;
	    defineLayout.setConstraints(measurementDevicePanel, defineConstraints);
	    definePanel.add(measurementDevicePanel);

	    JPanel measurementMinPanel = new JPanel();
	    JLabel measurementMinLabel = new JLabel("Measurement Min " + (i + 1) + ":");
	    measurementMinTF[i] = new JFormattedTextField(nf);
	    measurementMinTF[i].setColumns(10);
	    measurementMinTF[i].setValue(new Double(measurementMin[i]));
	    measurementMinLabel.setLabelFor(measurementMinTF[i]);
	    measurementMinTF[i].addPropertyChangeListener("value", new MeasurementMinTFPropListener(i));
	    measurementMinTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	    measurementMinPanel.add(measurementMinLabel);
	    measurementMinPanel.add(measurementMinTF[i]);
	    defineConstraints.gridx = 1;
	    defineConstraints.gridy = iline;
	    defineConstraints.gridwidth = 1;
	    defineLayout.setConstraints(measurementMinPanel, defineConstraints);
	    definePanel.add(measurementMinPanel);

	    JPanel measurementMaxPanel = new JPanel();
	    JLabel measurementMaxLabel = new JLabel("Measurement Max " + (i + 1) + ":");
	    measurementMaxTF[i] = new JFormattedTextField(nf);
	    measurementMaxTF[i].setColumns(10);
	    measurementMaxTF[i].setValue(new Double(measurementMax[i]));
	    measurementMaxLabel.setLabelFor(measurementMaxTF[i]);
	    measurementMaxTF[i].addPropertyChangeListener("value", new MeasurementMaxTFPropListener(i));
	    measurementMaxTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	    measurementMaxPanel.add(measurementMaxLabel);
	    measurementMaxPanel.add(measurementMaxTF[i]);
	    defineConstraints.gridx = 2;
	    defineConstraints.gridy = iline;
	    defineConstraints.gridwidth = 1;
	    defineLayout.setConstraints(measurementMaxPanel, defineConstraints);
	    definePanel.add(measurementMaxPanel);

	    JPanel measurementInitialPanel = new JPanel();
	    JLabel measurementInitialLabel = new JLabel("Measurement Plot Initial " + (i + 1)
		    + ":");
	    measurementInitialTF[i] = new JFormattedTextField(nf);
	    measurementInitialTF[i].setColumns(10);
	    measurementInitialTF[i].setValue(new Double(measurementInitial[i]));
	    measurementInitialLabel.setLabelFor(measurementInitialTF[i]);
	    measurementInitialTF[i].addPropertyChangeListener("value",
		    new MeasurementInitialTFPropListener(i));
	    measurementInitialTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	    measurementInitialPanel.add(measurementInitialLabel);
	    measurementInitialPanel.add(measurementInitialTF[i]);
	    defineConstraints.gridx = 3;
	    defineConstraints.gridy = iline;
	    defineConstraints.gridwidth = 1;
	    defineLayout.setConstraints(measurementInitialPanel, defineConstraints);
	    definePanel.add(measurementInitialPanel);

	    iline++;
	}

	JPanel monitorDevicePanel = new JPanel();
	JLabel monitorDeviceLabel = new JLabel("Monitor Device:");
	monitorDeviceTF = new JFormattedTextField(new String(monitorDevice));
	monitorDeviceTF.setColumns(14);
	monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	monitorDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		String monitorDeviceTemp;
		String s;
		String monitorDeviceOrig;
		boolean xStatus = true;

		monitorDeviceOrig = (String) monitorDeviceTF.getValue();
		s = monitorDeviceOrig.trim().toUpperCase();
		// A blank monitor name turns the monitor off and hides its readout.
		if (s.length() == 0) {
		    if (monitorDeviceOrig.length() != 0)
			monitorDeviceOrig = s;
		    monitorFlag = false;
		    monitorScanDataPanel.setVisible(false);
		    monitorDevice = monitorDeviceOrig;
		    monitorDeviceTF.setValue(monitorDeviceOrig);
		    if (doScan != null) {
			if (doScan.getScanning())
			    stopButton.doClick();
		    }
		    setupDMQJobs.setupEvent();
		    return;
		}

		if (s.length() < 4) {
		    messageWindow.severe("Illegal Name", Color.RED);
		    xStatus = false;
		} else {
		    StringBuffer monitorDeviceBuffer = new StringBuffer(s);
		    monitorDeviceBuffer.setCharAt(1, ':');
		    s = monitorDeviceBuffer.toString();

		    int xStatusInt = nameToDi(s);
		    if (xStatusInt != 0)
			monitorDevice = new String(s);
		    else
			xStatus = false;
		}

		// An invalid name clears the monitor rather than keeping the previous one, unlike the scan
		// device fields.
		if (!xStatus) {
		    monitorDevice = new String("");
		    monitorFlag = false;
		    monitorDeviceTemp = new String(monitorDevice);
		    monitorScanDataPanel.setVisible(false);
		    monitorDeviceTF.setValue(monitorDeviceTemp);
		} else {
		    if (!monitorDeviceOrig.equals(s))
			monitorDeviceOrig = s;
		    // setupEvent later recomputes monitorFlag from whether monitorDevice is empty.
		    monitorFlag = true;
		    monitorDeviceTF.setValue(monitorDeviceOrig);

		    monitorScanDataLabel.setText(monitorDevice + ":");
		    monitorScanDataPanel.setVisible(true);
		}

		if (doScan != null) {
		    if (doScan.getScanning())
			stopButton.doClick();
		}
		// The monitor is read on the event job, so only that job needs rebuilding.
		setupDMQJobs.setupEvent();
	    }
	});
	monitorDeviceLabel.setLabelFor(monitorDeviceTF);
	monitorDevicePanel.add(monitorDeviceLabel);
	monitorDevicePanel.add(monitorDeviceTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(monitorDevicePanel, defineConstraints);
	definePanel.add(monitorDevicePanel);

	JPanel monitorMinPanel = new JPanel();
	JLabel monitorMinLabel = new JLabel("Monitor Min:");
	monitorMinTF = new JFormattedTextField(nf);
	monitorMinTF.setColumns(10);
	monitorMinTF.setValue(new Double(monitorMin));
	monitorMinLabel.setLabelFor(monitorMinTF);
	monitorMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		monitorMin = ((Number) monitorMinTF.getValue()).doubleValue();
		monitorMinTF.setValue(monitorMinTF.getValue());
	    }
	});
	monitorMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	monitorMinPanel.add(monitorMinLabel);
	monitorMinPanel.add(monitorMinTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(monitorMinPanel, defineConstraints);
	definePanel.add(monitorMinPanel);

	JPanel monitorMaxPanel = new JPanel();
	JLabel monitorMaxLabel = new JLabel("Monitor Max:");
	monitorMaxTF = new JFormattedTextField(nf);
	monitorMaxTF.setColumns(10);
	monitorMaxTF.setValue(new Double(monitorMax));
	monitorMaxLabel.setLabelFor(monitorMaxTF);
	monitorMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		monitorMax = ((Number) monitorMaxTF.getValue()).doubleValue();
		monitorMaxTF.setValue(monitorMaxTF.getValue());
	    }
	});
	monitorMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	monitorMaxPanel.add(monitorMaxLabel);
	monitorMaxPanel.add(monitorMaxTF);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(monitorMaxPanel, defineConstraints);
	definePanel.add(monitorMaxPanel);

	JPanel monitorTypePanel = new JPanel();
	JLabel monitorTypeLabel = new JLabel("Monitor Type:");
	monitorTypeCB = new JComboBox();
	monitorTypeCB.addItem("Stop Scan");
	monitorTypeCB.addItem("Bad Point");
	// Item order matters: index 0 is 'Stop Scan' and 1 is 'Bad Point', the two monitorType values
	// DoScan acts on.
	monitorTypeCB.setSelectedIndex(monitorType);
	monitorTypeCB.setBackground(Color.white);
	monitorTypeCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		monitorType = monitorTypeCB.getSelectedIndex();
	    }
	});
	monitorTypeLabel.setLabelFor(monitorTypeCB);
	monitorTypePanel.add(monitorTypeLabel);
	monitorTypePanel.add(monitorTypeCB);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(monitorTypePanel, defineConstraints);
	definePanel.add(monitorTypePanel);

	iline++;

	JPanel numEventsToWaitPanel = new JPanel();
	JLabel numEventsToWaitLabel = new JLabel("Data Wait (Events):");
	// Created with an Integer, so the field commits Integer values and the cast in the listener
	// holds.
	numEventsToWaitTF = new JFormattedTextField(new Integer(numEventsToWait));
	numEventsToWaitTF.setColumns(4);
	numEventsToWaitLabel.setLabelFor(numEventsToWaitTF);
	numEventsToWaitTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		numEventsToWait = ((Number) numEventsToWaitTF.getValue()).intValue();
		Integer numEventsToWaitInteger = (Integer) numEventsToWaitTF.getValue();

		// A count below 1 would end the wait at once, since a count difference of 0 is not less
		// than 0; entering 0 therefore becomes 1.
		if (numEventsToWait <  1)
		{
		    numEventsToWait = 1;
		    numEventsToWaitInteger = new Integer(numEventsToWait);
		}
		numEventsToWaitTF.setValue(numEventsToWaitInteger);
	    }
	});
	numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	numEventsToWaitPanel.add(numEventsToWaitLabel);
	numEventsToWaitPanel.add(numEventsToWaitTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(numEventsToWaitPanel, defineConstraints);
	definePanel.add(numEventsToWaitPanel);

	JPanel numEventsToWaitBetweenRowsPanel = new JPanel();
	JLabel numEventsToWaitBetweenRowsLabel = new JLabel("Row Wait (Events):");
	numEventsToWaitBetweenRowsTF = new JFormattedTextField(new Integer(
		numEventsToWaitBetweenRows));
	numEventsToWaitBetweenRowsTF.setColumns(4);
	numEventsToWaitBetweenRowsLabel.setLabelFor(numEventsToWaitBetweenRowsTF);
	numEventsToWaitBetweenRowsTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		numEventsToWaitBetweenRows = ((Number) numEventsToWaitBetweenRowsTF.getValue())
			.intValue();
		Integer numEventsToWaitBetweenRowsInteger = (Integer) numEventsToWaitBetweenRowsTF
			.getValue();

		if (numEventsToWaitBetweenRows < 1)
		{
		    numEventsToWaitBetweenRows = 1;
		    numEventsToWaitBetweenRowsInteger = new Integer(numEventsToWaitBetweenRows);
		}
		numEventsToWaitBetweenRowsTF.setValue(numEventsToWaitBetweenRowsInteger);
	    }
	});
	numEventsToWaitBetweenRowsTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	numEventsToWaitBetweenRowsPanel.add(numEventsToWaitBetweenRowsLabel);
	numEventsToWaitBetweenRowsPanel.add(numEventsToWaitBetweenRowsTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(numEventsToWaitBetweenRowsPanel, defineConstraints);
	definePanel.add(numEventsToWaitBetweenRowsPanel);

	// DoScan copies this when it is built and checks it when the scan completes.
	restoreInitialCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
	restoreInitialCB.setSelected(restoreInitial);
	restoreInitialCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		restoreInitial = restoreInitialCB.isSelected();
	    }
	});
	defineConstraints.gridx = 2;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(restoreInitialCB, defineConstraints);
	definePanel.add(restoreInitialCB);

	JPanel readPeriodPanel = new JPanel();
	JLabel readPeriodLabel = new JLabel("read Period(mSec):");
	readPeriodTF = new JFormattedTextField(new Integer(readPeriod));
	readPeriodTF.setColumns(10);
	readPeriodLabel.setLabelFor(readPeriodTF);
	readPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		readPeriod = ((Number) readPeriodTF.getValue()).intValue();
		Integer readPeriodInteger = (Integer) readPeriodTF.getValue();

		// Periodic requests shorter than 50 ms are not built: entering 20 stores and shows 50.
		if (readPeriod < 50)
		{
		    readPeriod = 50;
		    readPeriodInteger = new Integer(readPeriod);
		}
		readPeriodTF.setValue(readPeriodInteger);

		// Rebuilds the scan-device reading job with the new '@p,<period>,f' suffix.
		setupDMQJobs.setupPeriodic();
	    }
	});
	readPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	readPeriodPanel.add(readPeriodLabel);
	readPeriodPanel.add(readPeriodTF);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(readPeriodPanel, defineConstraints);
	definePanel.add(readPeriodPanel);

	iline++;

	JPanel numMeasurementsPanel = new JPanel();
	JLabel numMeasurementsLabel = new JLabel("Measurments to Average:");
	numMeasurementsToAverageTF = new JFormattedTextField(new Integer(numMeasurementsToAverage));
	numMeasurementsToAverageTF.setColumns(4);
	numMeasurementsLabel.setLabelFor(numMeasurementsToAverageTF);
	numMeasurementsToAverageTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		numMeasurementsToAverage = ((Number) numMeasurementsToAverageTF.getValue())
			.intValue();
		Integer numMeasurementsToAverageInteger = (Integer) numMeasurementsToAverageTF
			.getValue();

		// Kept at least 1 because DoScan divides the summed readings by it.
		if (numMeasurementsToAverage < 1)
		{
		    numMeasurementsToAverage = 1;
		    numMeasurementsToAverageInteger = new Integer(numMeasurementsToAverage);
		}
		numMeasurementsToAverageTF.setValue(numMeasurementsToAverageInteger);
	    }
	});
	numMeasurementsToAverageTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	numMeasurementsPanel.add(numMeasurementsLabel);
	numMeasurementsPanel.add(numMeasurementsToAverageTF);
	defineConstraints.gridx = 0;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(numMeasurementsPanel, defineConstraints);
	definePanel.add(numMeasurementsPanel);

	// measurement DMQ stuff

	JPanel measurementEventPanel = new JPanel();
	JLabel measurementClockEventLabel = new JLabel("Clock Event");
	// Arguments: include the Periodic item, omit event names, include event descriptions.
	measurementClockEventJComboBox = new ClockEventJComboBox(true, false, true);
	// For event 10, itemString yields '0a' followed by the description; that string must equal an
	// item for the selection to take.
	String measurementClockEventString = measurementClockEventJComboBox
		.itemString(measurementClockEvent);
	measurementClockEventJComboBox.setSelectedItem(measurementClockEventString);
	measurementClockEventJComboBox.setBackground(Color.white);
	measurementClockEventJComboBox.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		int measurementClockEventPrevious = measurementClockEvent;
		String measurementClockEventString = (String) measurementClockEventJComboBox
			.getSelectedItem();
		measurementClockEvent = measurementClockEventJComboBox
			.eventFromItem(measurementClockEventString);
		// Only a switch from the Periodic item to a real event (previous outside 0 to 255, new
		// inside) resets the delay to 0, so a period left from periodic mode is not carried over
		// as an event delay; every other change keeps the delay.
		if ((measurementClockEventPrevious >= 0 && measurementClockEventPrevious <= 255)
			|| (measurementClockEvent < 0 || measurementClockEvent > 255)) {
		    measurementClockEventJComboBox.setSelectedItem(measurementClockEventString);
		} else {
		    measurementDelayOrPeriod = 0;
		    measurementClockEventJComboBox.setSelectedItem(measurementClockEventString);
		    Integer measurementDelayOrPeriodInteger = new Integer(measurementDelayOrPeriod);
		    // This setValue fires the delay field's listener, which also rebuilds the event job
		    // before the call below does it again.
		    measurementDelayOrPeriodTF.setValue(measurementDelayOrPeriodInteger);
		}
		setupDMQJobs.setupEvent();
	    }
	});
	measurementClockEventLabel.setLabelFor(measurementClockEventJComboBox);
	measurementEventPanel.add(measurementClockEventLabel);
	measurementEventPanel.add(measurementClockEventJComboBox);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(measurementEventPanel, defineConstraints);
	definePanel.add(measurementEventPanel);

	JPanel measurementDelayTypePanel = new JPanel();
	JLabel measurementDelayTypeLabel = new JLabel("Delay Type");
	measurementDelayTypeCB = new JComboBox();
	int delayTypeIndex = 0;
	measurementDelayTypeCB.addItem("H");
	measurementDelayTypeCB.addItem("S");
	// Picks the index that matches the current delay type: H is 0, S is 1, E is 2.
	if (measurementDelayType.equals("S"))
	    delayTypeIndex = 1;
	measurementDelayTypeCB.addItem("E");
	if (measurementDelayType.equals("E"))
	    delayTypeIndex = 2;
	measurementDelayTypeCB.setSelectedIndex(delayTypeIndex);
	measurementDelayType = (String) measurementDelayTypeCB.getSelectedItem();
	measurementDelayTypeCB.setBackground(Color.white);
	measurementDelayTypeCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		measurementDelayType = (String) measurementDelayTypeCB.getSelectedItem();
		setupDMQJobs.setupEvent();
	    }
	});
	measurementDelayTypeLabel.setLabelFor(measurementDelayTypeCB);
	measurementDelayTypePanel.add(measurementDelayTypeLabel);
	measurementDelayTypePanel.add(measurementDelayTypeCB);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(measurementDelayTypePanel, defineConstraints);
	definePanel.add(measurementDelayTypePanel);

	JPanel measurementDelayOrPeriodPanel = new JPanel();
	JLabel measurementDelayOrPeriodLabel = new JLabel("Delay/Period(mSec):");
	measurementDelayOrPeriodTF = new JFormattedTextField(new Integer(measurementDelayOrPeriod));
	measurementDelayOrPeriodTF.setColumns(10);
	measurementDelayOrPeriodLabel.setLabelFor(measurementDelayOrPeriodTF);
	measurementDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		measurementDelayOrPeriod = ((Number) measurementDelayOrPeriodTF.getValue())
			.intValue();
		Integer measurementDelayOrPeriodInteger = (Integer) measurementDelayOrPeriodTF
			.getValue();

		// Negative delays become 0; in periodic mode setupEvent later raises values below 50.
		if (measurementDelayOrPeriod < 0)
		{
		    measurementDelayOrPeriod = 0;
		    measurementDelayOrPeriodInteger = new Integer(measurementDelayOrPeriod);
		}
		measurementDelayOrPeriodTF.setValue(measurementDelayOrPeriodInteger);
		setupDMQJobs.setupEvent();
	    }
	});
	measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	measurementDelayOrPeriodPanel.add(measurementDelayOrPeriodLabel);
	measurementDelayOrPeriodPanel.add(measurementDelayOrPeriodTF);
	defineConstraints.gridx = 3;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(measurementDelayOrPeriodPanel, defineConstraints);
	definePanel.add(measurementDelayOrPeriodPanel);

	iline++;

	timeoutSettingAbortCB = new JCheckBox("<html>Abort Scan on Setting Timeout");
	timeoutSettingAbortCB.setSelected(timeoutSettingAbort);
	timeoutSettingAbortCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		timeoutSettingAbort = timeoutSettingAbortCB.isSelected();
	    }
	});
	defineConstraints.gridx = 0;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(timeoutSettingAbortCB, defineConstraints);
	definePanel.add(timeoutSettingAbortCB);

	JPanel numSettingTimeoutRetriesPanel = new JPanel();
	JLabel numSettingTimeoutRetriesLabel = new JLabel("Setting Timeout Retries:");
	numSettingTimeoutRetriesTF = new JFormattedTextField(new Integer(numSettingTimeoutRetries));
	numSettingTimeoutRetriesTF.setColumns(3);
	numSettingTimeoutRetriesLabel.setLabelFor(numSettingTimeoutRetriesTF);
	numSettingTimeoutRetriesTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		numSettingTimeoutRetries = ((Number) numSettingTimeoutRetriesTF.getValue()).intValue();
		Integer numSettingTimeoutRetriesInteger = (Integer) numSettingTimeoutRetriesTF
			.getValue();

		// 0 retries behaves like 1: after the first timeout the retry count is 1, which is not
		// below 0 or 1, so the timeout action follows at once.
		if (numSettingTimeoutRetries < 0)
		{
		    numSettingTimeoutRetries = 0;
		    numSettingTimeoutRetriesInteger = new Integer(numSettingTimeoutRetries);
		}
		numSettingTimeoutRetriesTF.setValue(numSettingTimeoutRetriesInteger);
	    }
	});
	numSettingTimeoutRetriesTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	numSettingTimeoutRetriesPanel.add(numSettingTimeoutRetriesLabel);
	numSettingTimeoutRetriesPanel.add(numSettingTimeoutRetriesTF);
	defineConstraints.gridx = 1;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(numSettingTimeoutRetriesPanel, defineConstraints);
	definePanel.add(numSettingTimeoutRetriesPanel);

	JPanel settingTimeoutPeriodPanel = new JPanel();
	JLabel settingTimeoutPeriodLabel = new JLabel("Setting Timeout (Sec):");
	settingTimeoutPeriodTF = new JFormattedTextField(nf);
	settingTimeoutPeriodTF.setColumns(4);
	settingTimeoutPeriodTF.setValue(new Double(settingTimeoutPeriod));
	settingTimeoutPeriodLabel.setLabelFor(settingTimeoutPeriodTF);
	settingTimeoutPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		// No lower bound is enforced here; DoScan truncates the seconds times 1000 to whole
		// milliseconds.
		settingTimeoutPeriod = ((Number) settingTimeoutPeriodTF.getValue()).doubleValue();
		settingTimeoutPeriodTF.setValue(settingTimeoutPeriodTF.getValue());
	    }
	});
	settingTimeoutPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	settingTimeoutPeriodPanel.add(settingTimeoutPeriodLabel);
	settingTimeoutPeriodPanel.add(settingTimeoutPeriodTF);
	defineConstraints.gridx = 2;
	defineConstraints.gridy = iline;
	defineConstraints.gridwidth = 1;
	defineLayout.setConstraints(settingTimeoutPeriodPanel, defineConstraints);
	definePanel.add(settingTimeoutPeriodPanel);

	JPanel plotOptionsPanel = new JPanel();
	GridBagLayout plotOptionsLayout = new GridBagLayout();
	plotOptionsPanel.setLayout(plotOptionsLayout);
	GridBagConstraints plotOptionsConstraints = new GridBagConstraints();
	plotOptionsConstraints.insets = new Insets(0, 10, 0, 10);
	westPanel.add(plotOptionsPanel, BorderLayout.CENTER);

	JPanel twoDeviceOptionsPanel = new JPanel();
	GridBagLayout twoDeviceOptionsLayout = new GridBagLayout();
	twoDeviceOptionsPanel.setLayout(twoDeviceOptionsLayout);
	GridBagConstraints twoDeviceOptionsConstraints = new GridBagConstraints();
	twoDeviceOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
		.createLineBorder(Color.blue), "Two Device Scan Plot Options", TitledBorder.CENTER,
		TitledBorder.TOP));
	plotOptionsConstraints.gridx = 0;
	plotOptionsConstraints.gridy = 0;
	plotOptionsLayout.setConstraints(twoDeviceOptionsPanel, plotOptionsConstraints);
	plotOptionsPanel.add(twoDeviceOptionsPanel);

	autoColorRangeCB = new JCheckBox("Plot Auto Color Range");
	autoColorRangeCB.setSelected(autoColorRange);
	autoColorRangeCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		autoColorRange = autoColorRangeCB.isSelected();
	    }
	});
	twoDeviceOptionsConstraints.gridx = 0;
	twoDeviceOptionsConstraints.gridy = 0;
	twoDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	twoDeviceOptionsLayout.setConstraints(autoColorRangeCB, twoDeviceOptionsConstraints);
	twoDeviceOptionsPanel.add(autoColorRangeCB);

	extendedColorPaletteSelectionCB = new JCheckBox("Extended Color Palette Selection");
	extendedColorPaletteSelectionCB.setSelected(extendedColorPaletteSelection);
	extendedColorPaletteSelectionCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		extendedColorPaletteSelection = extendedColorPaletteSelectionCB.isSelected();
	    }
	});
	twoDeviceOptionsConstraints.gridx = 0;
	twoDeviceOptionsConstraints.gridy = 1;
	twoDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	twoDeviceOptionsLayout.setConstraints(extendedColorPaletteSelectionCB,
		twoDeviceOptionsConstraints);
	twoDeviceOptionsPanel.add(extendedColorPaletteSelectionCB);

	JPanel oneDeviceOptionsPanel = new JPanel();
	GridBagLayout oneDeviceOptionsLayout = new GridBagLayout();
	oneDeviceOptionsPanel.setLayout(oneDeviceOptionsLayout);
	GridBagConstraints oneDeviceOptionsConstraints = new GridBagConstraints();
	oneDeviceOptionsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
		.createLineBorder(Color.blue), "One Device Scan Plot Options", TitledBorder.CENTER,
		TitledBorder.TOP));
	plotOptionsConstraints.gridx = 1;
	plotOptionsConstraints.gridy = 0;
	plotOptionsLayout.setConstraints(oneDeviceOptionsPanel, plotOptionsConstraints);
	plotOptionsPanel.add(oneDeviceOptionsPanel);

	showPointsCB = new JCheckBox("Show Points");
	showPointsCB.setSelected(showPoints);
	showPointsCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		showPoints = showPointsCB.isSelected();
		// Keeps at least one of points and lines on: clearing Show Points while Connect Points is
		// off turns Connect Points back on.
		if (!showPoints && !connectPoints) {
		    connectPoints = true;
		    connectPointsCB.setSelected(connectPoints);
		}
	    }
	});
	oneDeviceOptionsConstraints.gridx = 0;
	oneDeviceOptionsConstraints.gridy = 0;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(showPointsCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(showPointsCB);

	connectPointsCB = new JCheckBox("Connect Points");
	connectPointsCB.setSelected(connectPoints);
	connectPointsCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		connectPoints = connectPointsCB.isSelected();
		// Same rule in reverse: clearing Connect Points while points are hidden turns Show Points
		// back on.
		if (!showPoints && !connectPoints) {
		    showPoints = true;
		    showPointsCB.setSelected(showPoints);
		}
	    }
	});
	oneDeviceOptionsConstraints.gridx = 0;
	oneDeviceOptionsConstraints.gridy = 1;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(connectPointsCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(connectPointsCB);

	autoMeasRangeCB = new JCheckBox("Auto Measurement Range");
	autoMeasRangeCB.setSelected(autoMeasRange);
	autoMeasRangeCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		autoMeasRange = autoMeasRangeCB.isSelected();
	    }
	});
	oneDeviceOptionsConstraints.gridx = 0;
	oneDeviceOptionsConstraints.gridy = 2;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(autoMeasRangeCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(autoMeasRangeCB);

	gridCB = new JCheckBox("Grid");
	gridCB.setSelected(grid);
	gridCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		grid = gridCB.isSelected();
	    }
	});
	oneDeviceOptionsConstraints.gridx = 1;
	oneDeviceOptionsConstraints.gridy = 2;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(gridCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(gridCB);

	plotOverlayCB = new JCheckBox("Plot Overlay");
	plotOverlayCB.setSelected(plotOverlay);
	plotOverlayCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		plotOverlay = plotOverlayCB.isSelected();
	    }
	});
	oneDeviceOptionsConstraints.gridx = 0;
	oneDeviceOptionsConstraints.gridy = 3;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(plotOverlayCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(plotOverlayCB);

	freezePlotLimitsCB = new JCheckBox("Freeze Plot Limits");
	freezePlotLimitsCB.setSelected(freezePlotLimits);
	freezePlotLimitsCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		freezePlotLimits = freezePlotLimitsCB.isSelected();
	    }
	});
	oneDeviceOptionsConstraints.gridx = 1;
	oneDeviceOptionsConstraints.gridy = 3;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.WEST;
	oneDeviceOptionsLayout.setConstraints(freezePlotLimitsCB, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(freezePlotLimitsCB);

	JPanel lineWidthPanel = new JPanel();
	JLabel lineWidthLabel = new JLabel("Line Width: ");
	lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
	lineWidthTF.setColumns(4);
	lineWidthLabel.setLabelFor(lineWidthTF);
	lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		lineWidth = ((Number) lineWidthTF.getValue()).intValue();
		Integer lineWidthInteger = (Integer) lineWidthTF.getValue();

		if (lineWidth < 1)
		{
		    lineWidth = 1;
		    lineWidthInteger = new Integer(lineWidth);
		}
		lineWidthTF.setValue(lineWidthInteger);
	    }
	});
	lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	lineWidthPanel.add(lineWidthLabel);
	lineWidthPanel.add(lineWidthTF);
	oneDeviceOptionsConstraints.gridx = 1;
	oneDeviceOptionsConstraints.gridy = 0;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.EAST;
	oneDeviceOptionsLayout.setConstraints(lineWidthPanel, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(lineWidthPanel);

	JPanel pointSizePanel = new JPanel();
	JLabel pointSizeLabel = new JLabel("Point Size: ");
	pointSizeTF = new JFormattedTextField(new Integer(pointSize));
	pointSizeTF.setColumns(4);
	pointSizeLabel.setLabelFor(pointSizeTF);
	pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent e) {
		pointSize = ((Number) pointSizeTF.getValue()).intValue();
		Integer pointSizeInteger = (Integer) pointSizeTF.getValue();

		if (pointSize < 1)
		{
		    pointSize = 1;
		    pointSizeInteger = new Integer(pointSize);
		}
		pointSizeTF.setValue(pointSizeInteger);
	    }
	});
	pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	pointSizePanel.add(pointSizeLabel);
	pointSizePanel.add(pointSizeTF);
	oneDeviceOptionsConstraints.gridx = 1;
	oneDeviceOptionsConstraints.gridy = 1;
	oneDeviceOptionsConstraints.anchor = GridBagConstraints.EAST;
	oneDeviceOptionsLayout.setConstraints(pointSizePanel, oneDeviceOptionsConstraints);
	oneDeviceOptionsPanel.add(pointSizePanel);

	JPanel readPlotPanel = new JPanel();
	readPlotPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
		.createLineBorder(Color.blue), "File Read and Plot", TitledBorder.CENTER,
		TitledBorder.TOP));
	GridBagLayout readPlotLayout = new GridBagLayout();
	readPlotPanel.setLayout(readPlotLayout);
	GridBagConstraints readPlotConstraints = new GridBagConstraints();
	readPlotConstraints.insets = new Insets(0, 10, 0, 10);
	plotOptionsConstraints.gridx = 2;
	plotOptionsConstraints.gridy = 0;
	plotOptionsLayout.setConstraints(readPlotPanel, plotOptionsConstraints);
	plotOptionsPanel.add(readPlotPanel);

	setMinMaxOnReadCB = new JCheckBox("<html>Set Scan/Plot <br>Min,Max on Read");
	setMinMaxOnReadCB.setSelected(setMinMaxOnRead);
	setMinMaxOnReadCB.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setMinMaxOnRead = setMinMaxOnReadCB.isSelected();
	    }
	});
	readPlotConstraints.gridx = 0;
	readPlotConstraints.gridy = 0;
	readPlotConstraints.gridwidth = 1;
	defineLayout.setConstraints(setMinMaxOnReadCB, readPlotConstraints);
	readPlotPanel.add(setMinMaxOnReadCB);

	JButton readCsvButton = new JButton("Read CSV File");
	readCsvButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		readCsvFile();
	    }
	});
	readCsvButton.setEnabled(true);
	readPlotConstraints.gridx = 1;
	readPlotConstraints.gridy = 0;
	readPlotConstraints.gridwidth = 1;
	readPlotLayout.setConstraints(readCsvButton, readPlotConstraints);
	readPlotPanel.add(readCsvButton);

	JButton plotButton = new JButton("Plot");
	plotButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		plotData();
	    }
	});
	plotButton.setEnabled(true);
	readPlotConstraints.gridx = 2;
	readPlotConstraints.gridy = 0;
	readPlotConstraints.gridwidth = 1;
	readPlotLayout.setConstraints(plotButton, readPlotConstraints);
	readPlotPanel.add(plotButton);

	JPanel scanPanel = new JPanel();
	GridBagLayout scanLayout = new GridBagLayout();
	scanPanel.setLayout(scanLayout);
	GridBagConstraints scanConstraints = new GridBagConstraints();
	westPanel.add(scanPanel, BorderLayout.SOUTH);

	JPanel session1Panel = new JPanel(new BorderLayout());
	session1Panel.setBorder(BorderFactory.createTitledBorder(BorderFactory
		.createLineBorder(Color.blue), "Scan", TitledBorder.CENTER, TitledBorder.TOP));
	scanConstraints.gridx = 0;
	scanConstraints.gridy = 0;
	scanLayout.setConstraints(session1Panel, scanConstraints);
	scanPanel.add(session1Panel);

	// add buttons for control
	JPanel startStopPanel = new JPanel();
	GridBagLayout startStopLayout = new GridBagLayout();
	startStopPanel.setLayout(startStopLayout);
	GridBagConstraints ssc = new GridBagConstraints();
	session1Panel.add(startStopPanel, BorderLayout.NORTH);

	ssc.insets = new Insets(0, 10, 0, 10);

	// One listener serves Start, Stop and Resume and tells them apart by the event source.
	ScanButtonListener buttonListener = new ScanButtonListener();

	startButton = new JButton("Start");
	startButton.addActionListener(buttonListener);
	startButton.setEnabled(true);
	ssc.gridx = 0;
	ssc.gridy = 0;
	ssc.gridwidth = 1;
	startStopLayout.setConstraints(startButton, ssc);
	startStopPanel.add(startButton);

	stopButton = new JButton("Stop");
	stopButton.addActionListener(buttonListener);
	// Stop and Resume start disabled; ScanButtonListener switches all three buttons as a scan
	// starts, stops or resumes.
	stopButton.setEnabled(false);
	ssc.gridx = 1;
	ssc.gridy = 0;
	ssc.gridwidth = 1;
	startStopLayout.setConstraints(stopButton, ssc);
	startStopPanel.add(stopButton);

	resumeButton = new JButton("Resume");
	resumeButton.addActionListener(buttonListener);
	resumeButton.setEnabled(false);
	ssc.gridx = 2;
	ssc.gridy = 0;
	ssc.gridwidth = 1;
	startStopLayout.setConstraints(resumeButton, ssc);
	startStopPanel.add(resumeButton);

	JPanel session1DataPanel = new JPanel();
	GridBagLayout session1DataLayout = new GridBagLayout();
	session1DataPanel.setLayout(session1DataLayout);
	GridBagConstraints session1DataConstraints = new GridBagConstraints();
	session1Panel.add(session1DataPanel, BorderLayout.CENTER);

	// Width in characters of every fixed-size readout label.
	int nmax = 8;

	session1DataConstraints.insets = new Insets(0, 10, 0, 10);
	session1DataConstraints.anchor = GridBagConstraints.WEST;

	JPanel xScanPanel = new JPanel();
	xScanDataLabel = new JLabel();
	xScanDataLabel.setText(xDevice + "(R): ");
	xScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	xScanDataData = new JLabelFixedSize(nmax);
	xScanDataData.setText("NA");
	xScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	xScanDataData.setForeground(Color.orange);
	xScanDataLabel.setLabelFor(xScanDataData);
	xScanPanel.add(xScanDataLabel);
	xScanPanel.add(xScanDataData);
	session1DataConstraints.gridx = 0;
	session1DataConstraints.gridy = 0;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(xScanPanel, session1DataConstraints);
	session1DataPanel.add(xScanPanel);

	yScanDataPanel = new JPanel();
	yScanDataLabel = new JLabel();
	yScanDataLabel.setText(yDevice + "(R): ");
	yScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	yScanDataData = new JLabelFixedSize(nmax);
	yScanDataData.setText("NA");
	yScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	yScanDataData.setForeground(Color.orange);
	yScanDataLabel.setLabelFor(yScanDataData);
	yScanDataPanel.add(yScanDataLabel);
	yScanDataPanel.add(yScanDataData);
	session1DataConstraints.gridx = 1;
	session1DataConstraints.gridy = 0;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(yScanDataPanel, session1DataConstraints);
	session1DataPanel.add(yScanDataPanel);

	measurementScanDataLabel = new JLabel[maxMeasurementDevices];
	measurementScanDataData = new JLabelFixedSize[maxMeasurementDevices];
	measurementScanDataPanel = new JPanel[maxMeasurementDevices];
	iline = 0;
	// Measurement readouts go in grid columns 2 and 3, two per row: slots 0 and 1 on row 0, slots
	// 2 and 3 on row 1.
	int iPanelX = 2;
	int ipXmax = 2;
	int ipX = iPanelX;
	for (int i = 0; i < maxMeasurementDevices; i++) {
	    measurementScanDataPanel[i] = new JPanel();
	    measurementScanDataLabel[i] = new JLabel();
	    measurementScanDataLabel[i].setText(measurementDevice[i] + ": ");
	    measurementScanDataLabel[i].setHorizontalAlignment(SwingConstants.RIGHT);
	    measurementScanDataData[i] = new JLabelFixedSize(nmax);
	    measurementScanDataData[i].setText("NA");
	    measurementScanDataData[i].setHorizontalAlignment(SwingConstants.LEFT);
	    measurementScanDataData[i].setForeground(Color.orange);
	    measurementScanDataLabel[i].setLabelFor(measurementScanDataData[i]);
	    measurementScanDataPanel[i].add(measurementScanDataLabel[i]);
	    measurementScanDataPanel[i].add(measurementScanDataData[i]);
	    session1DataConstraints.gridx = ipX;
	    session1DataConstraints.gridy = iline;
	    session1DataConstraints.gridwidth = 1;
	    session1DataLayout.setConstraints(measurementScanDataPanel[i], session1DataConstraints);
	    session1DataPanel.add(measurementScanDataPanel[i]);
	    // Slots with no device name stay hidden until the measurement listener sets a name.
	    if (measurementDevice[i].length() <= 0)
		measurementScanDataPanel[i].setVisible(false);
	    ipX++;
	    if (ipX >= iPanelX + ipXmax) {
		ipX = iPanelX;
		iline++;
	    }
	}

	JPanel xSettingPanel = new JPanel();
	xSettingScanDataLabel = new JLabel();
	xSettingScanDataLabel.setText(xDevice + "(S): ");
	xSettingScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	xSettingScanDataData = new JLabelFixedSize(nmax);
	xSettingScanDataData.setText("NA");
	xSettingScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	xSettingScanDataData.setForeground(Color.orange);
	xSettingScanDataLabel.setLabelFor(xSettingScanDataData);
	xSettingPanel.add(xSettingScanDataLabel);
	xSettingPanel.add(xSettingScanDataData);
	session1DataConstraints.gridx = 0;
	session1DataConstraints.gridy = 1;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(xSettingPanel, session1DataConstraints);
	session1DataPanel.add(xSettingPanel);

	ySettingScanDataPanel = new JPanel();
	ySettingScanDataLabel = new JLabel();
	ySettingScanDataLabel.setText(yDevice + "(S): ");
	ySettingScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	ySettingScanDataData = new JLabelFixedSize(nmax);
	ySettingScanDataData.setText("NA");
	ySettingScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	ySettingScanDataData.setForeground(Color.orange);
	ySettingScanDataLabel.setLabelFor(ySettingScanDataData);
	ySettingScanDataPanel.add(ySettingScanDataLabel);
	ySettingScanDataPanel.add(ySettingScanDataData);
	session1DataConstraints.gridx = 1;
	session1DataConstraints.gridy = 1;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(ySettingScanDataPanel, session1DataConstraints);
	session1DataPanel.add(ySettingScanDataPanel);

	monitorScanDataPanel = new JPanel();
	monitorScanDataLabel = new JLabel();
	monitorScanDataLabel.setText(monitorDevice + "(:");
	monitorScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
	monitorScanDataData = new JLabelFixedSize(nmax);
	monitorScanDataData.setText("NA");
	monitorScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	monitorScanDataData.setForeground(Color.orange);
	monitorScanDataLabel.setLabelFor(monitorScanDataData);
	monitorScanDataPanel.add(monitorScanDataLabel);
	monitorScanDataPanel.add(monitorScanDataData);
	session1DataConstraints.gridx = 0;
	session1DataConstraints.gridy = 2;
	session1DataConstraints.gridwidth = 1;
	session1DataLayout.setConstraints(monitorScanDataPanel, session1DataConstraints);
	session1DataPanel.add(monitorScanDataPanel);
	// Hidden unless a monitor device is set.
	monitorScanDataPanel.setVisible(monitorFlag);

	JPanel fileWritePanel = new JPanel();
	GridBagLayout fileWriteLayout = new GridBagLayout();
	fileWritePanel.setLayout(fileWriteLayout);
	GridBagConstraints fileWriteConstraints = new GridBagConstraints();
	fileWriteConstraints.insets = new Insets(0, 10, 0, 10);
	session1Panel.add(fileWritePanel, BorderLayout.SOUTH);

	JButton writeCsvButton = new JButton("Write CSV File");
	writeCsvButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		writeCsvFile();
	    }
	});
	writeCsvButton.setEnabled(true);
	fileWriteConstraints.gridx = 1;
	fileWriteConstraints.gridy = 0;
	fileWriteConstraints.gridwidth = 1;
	fileWriteLayout.setConstraints(writeCsvButton, fileWriteConstraints);
	fileWritePanel.add(writeCsvButton);

	JButton restoreButton = new JButton("Restore Initial Settings");
	restoreButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Works only after a Start has created doScan, and restores only once that scan has read
		// the initial settings. It runs on the thread that delivers the click, which then waits up
		// to 10 s per device for each setting reply.
		if (doScan != null)
		    doScan.restoreInitialSettings();
	    }
	});
	restoreButton.setEnabled(true);
	fileWriteConstraints.gridx = 0;
	fileWriteConstraints.gridy = 0;
	fileWriteConstraints.gridwidth = 1;
	fileWriteLayout.setConstraints(restoreButton, fileWriteConstraints);
	fileWritePanel.add(restoreButton);

	// Add a message window at the bottom of the content pane.

	JPanel msgC = new JPanel();
	msgC.setLayout(new BorderLayout());

	JPanel msg = new JPanel();
	messageWindow = new ApplicationMessageWindow(3, 80);
	messageWindow.setBackground(Color.white);
	msg.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
		"Messages", TitledBorder.CENTER, TitledBorder.TOP));
	msg.setLayout(new BorderLayout());
	msg.add(messageWindow, BorderLayout.CENTER);
	msgC.add(msg, BorderLayout.CENTER);

	// Messages sit below everything else in framePanel.
	framePanel.add(msgC, BorderLayout.SOUTH);
    }

  
  
  /**
   * Converts a device name to its device index by querying accdb.device through the 'adbs'
   * database server. After posting a message it returns 0 on an SQL error or when no row matches,
   * so every caller treats 0 as an invalid name.
   */
  public int nameToDi(String name) {
    
    name = new String(name).trim();
    
    CachedResultSet rs;

    try {
	    // PQLQuote quotes the name as a literal in the query text.
	    rs = DbServer.getDbServer("adbs").executeQuery("SELECT di FROM accdb.device WHERE name = " +
	    		DbServer.PQLQuote(name));
		} catch (SQLException e) {
			e.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ", Color.red);
			String s = "   " + e.getMessage();
			messageWindow.severe(s, Color.red);
			return(0);
		}
    
    if(rs.size() < 1) {
    	String s = name + " is a Bad device";
    	messageWindow.severe(s, Color.red);
    	return(0);
    }
        
    // When several rows match, the first one's index is returned.
    rs.first();
    
    return(rs.getInt(1));
    
  }





/**
 * Disposes the three DMQ jobs before the client that created them; a failure disposing the client
 * is ignored, so the parent's close still runs.
 */
@Override
protected void safeClose() 
{
	if(scanDeviceReadingJob != null) {
		scanDeviceReadingJob.dispose();
	}
	
	if(scanDeviceSettingJob != null) {
		scanDeviceSettingJob.dispose();
	}
	
	if(measurementReadingJob != null) {
		measurementReadingJob.dispose();
	}
	
	try {
		daqClient.dispose();
	}
	catch(Exception e) {
		// Failures while disposing the client are ignored.
	}
	
	System.out.println("LinacDeviceScan safe close");
	
	super.safeClose();
	
}

  // safeClose

  
/**
 * Writes a CSV file containing the scan results; a pre-existing file is not overwritten.
 */
public void writeCsvFile() { 	
	
	// Data must exist in the layout oneDeviceScanData describes, and doScan must be non-null, so
	// arrays loaded by readCsvFile before any Start report 'Nothing to save'.
	if(xData == null || xSetData == null || measurementData == null || doScan == null ||
			(!oneDeviceScanData && (yData == null || ySetData == null))) {
    if(messageWindow != null) {
    	messageWindow.info("Nothing to save", Color.red);
    }
    return;
	}
  
  // Opens in the last used directory, with the last file name proposed.
  JFileChooser fc = new JFileChooser(lastDir);
  fc.setSelectedFile(new File(lastDir, fileName));
  
  int retVal = fc.showSaveDialog(jFrame);
  if(retVal != JFileChooser.APPROVE_OPTION) {
    if(messageWindow != null) {
    	messageWindow.info("Nothing Saved", darkGreen);
    }
    return;
  }
  
  File file = fc.getSelectedFile();
  
  // A chosen directory or an existing file is refused; only a new file is written.
  if(file.isDirectory()) {
    if(messageWindow != null) {
    	messageWindow.info("No File Selected", Color.red);
    }
    return;
  }
  
  else if(file.isFile()) {
    if(messageWindow != null) {
    	messageWindow.info("File already exists", Color.red);
    }
    return;
  }
  
  else {
    // Remembered for the next save or open dialog.
    lastDir = file.getParentFile();
    fileName = file.getName();
  }
  
  // A new file, it would seem.
    
  FileWriter fileWriter = null;
  
  try {
    // FileWriter uses the platform's default character encoding.
    fileWriter = new FileWriter(file);
  }
  catch(IOException e) {
    String s = "File Open error ";
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    s = "   " + e.getMessage();
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    return;
  }
   
  StringBuffer sb = new StringBuffer();
  
  // Header row, e.g. 'xSet,Z:CACHE1(R),FAKE1' for one device or
  // 'xSet,ySet,Z:CACHE1(R),Z:CACHE2(R),FAKE1' for two. readCsvFile relies on the xSet and ySet
  // names and on the '(R)' suffix.
  if(oneDeviceScanData) {
  	sb.append("xSet," + xDevice + "(R)");
  }
  else {
  	sb.append("xSet,ySet," + xDevice + "(R)," + yDevice + "(R)");
  }
  
  // Only slots whose measurementDeviceFlag is set get a column, in slot order.
  for(int i = 0 ; i < maxMeasurementDevices ; i++) {
    if(measurementDeviceFlag[i]) {
      sb.append("," + measurementDevice[i]);
    }
  }
  
  sb.append("\n");
  
  try {
    fileWriter.write(sb.toString());
  }
  catch(IOException e) {
    String s = "File Write error ";
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    s = "   " + e.getMessage();
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    
    try {
      fileWriter.close();
    }
    catch(IOException ee) {
    }
    
    return;
  }

  // ix_i walks the x settings and wraps every mi_i rows, which advances ix_j to the next y
  // setting; this matches DoScan's order of x inside y. Example: 3 x values and 2 y values give
  // rows (x0,y0), (x1,y0), (x2,y0), (x0,y1) and so on.
  int ix_i = 0;
  int ix_j = 0;
  int mi_i = xSetData.length;
  
  // All measurement arrays have the same length, numPts, so slot 0 gives the row count.
  int mi = measurementData[0].length;
  
  for(int i = 0 ; i < mi ; i++) {
    
    sb = new StringBuffer();
    
    sb.append(Double.toString(xSetData[ix_i]));
    sb.append(",");
    
    if(!oneDeviceScanData) {
    	sb.append(Double.toString(ySetData[ix_j]));
    	sb.append(",");
    }
    
    // Readback columns. After a stopped scan, rows not yet reached hold the planned set values as
    // x and y readbacks and measurementInitial as measurements.
    sb.append(Double.toString(xData[i]));
    
    if(!oneDeviceScanData) {
    	sb.append(",");
      sb.append(Double.toString(yData[i]));
    }
    
    for(int j = 0 ; j < maxMeasurementDevices ; j++) {
      if(measurementDeviceFlag[j]) {
        // Double.toString writes full precision, unlike the three-decimal display format.
        sb.append("," + Double.toString(measurementData[j][i]));
      }
    }
    
    sb.append("\n");
    
    try {
      fileWriter.write(sb.toString());
    }
    catch(IOException e) {
      String s = "File Write error ";
      if(messageWindow != null) {
      	messageWindow.severe(s, Color.red);
      }
      s = "   " + e.getMessage();
      if(messageWindow != null) {
      	messageWindow.severe(s, Color.red);
      }
      
      try {
        fileWriter.close();
      }
      catch(IOException ee) {
      }
      
      return;
    }
    
    ix_i++;
    if(ix_i >= mi_i) {
      ix_i = 0;
      ix_j++;
    }
    
  }
  
  // If closing fails, the method returns without the success message.
  try {
    fileWriter.close();
  }
  catch(IOException e) {
    return;
  }

  String s = fileName + " successfully written to " + lastDir;
  if(messageWindow != null) {
  	messageWindow.info(s, darkGreen);
  }
  
  return;
    
}

  // writeCsvFile()



/**
 * Reads a file and fills the settings and acquisition fields accordingly.
 */
public void readCsvFile() { 	  
  
  // Opens in the last used directory, with the last file name proposed.
  JFileChooser fc = new JFileChooser(lastDir);
  fc.setSelectedFile(new File(lastDir, fileName));
  
  int retVal = fc.showOpenDialog(jFrame);
  if(retVal != JFileChooser.APPROVE_OPTION) {
    if(messageWindow != null) {
    	messageWindow.info("No File Selected", darkGreen);
    }
    return;
  }
  
  File file = fc.getSelectedFile();
  
  // A directory, or a path that is not an existing regular file, is refused.
  if(file.isDirectory()) {
    if(messageWindow != null) {
    	messageWindow.info("No File Selected", Color.red);
    }
    return;
  }
  
  else if(!file.isFile()) {
    if(messageWindow != null) {
    	messageWindow.info("No File Specified", Color.red);
    }
    return;
  }
  
  else {
    lastDir = file.getParentFile();
    fileName = file.getName();
    // Only names ending in lower-case '.csv' are accepted.
    if(!fileName.endsWith(".csv")) {
      if(messageWindow != null) {
      	messageWindow.info("File not an csv file", Color.red);
      }
      return;
    }
  }
  
  String s;
    
  StringBuffer sb = new StringBuffer();
  BufferedReader br = null;
  String line;
  
  int lineCount = 0;
  
  try {
    br = new BufferedReader(new FileReader(file));
  }
  catch(IOException e) {
    s = "File Open error ";		
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    s = "   " + e.getMessage();
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    return;
  }
  
  try {
    // Each line is appended with a trailing comma, turning the file into one comma-separated token
    // stream: 'a,b' and '1,2' become 'a,b,1,2,'. Line boundaries are lost, so the parser relies on
    // the header's column count.
    while((line = br.readLine()) != null) {
      sb.append(line);
      sb.append(",");
      lineCount++;
    }
  }
  catch(IOException e) {
    s = "File Read error ";      
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    s = "   " + e.getMessage();
    if(messageWindow != null) {
    	messageWindow.severe(s, Color.red);
    }
    
    try {
      br.close();
    }
    catch(IOException ee) {
    }
    
    return;
  }
  
  try {
    br.close();
  }
  catch(IOException ff) {
  }

	// lineCount included the header, so a header plus 6 data rows gives 6.
	lineCount = lineCount - 1;  // Subtract title line.
	if(sb.length() <= 0 || lineCount <= 0) {
		if(messageWindow != null) {
			messageWindow.info("No Data in File", Color.red);
		}
		return;
	}
	
	int colCount = 0;
	Scanner scan = new Scanner(sb.toString());
	// Tokens are split only on commas; spaces inside a token stay part of it.
	scan.useDelimiter(",");
	String ss;
	
	// Parse the first line, which should be a set of device names.
	
	boolean valuePresent;
	// The loop body runs at most once and acts as a breakable block. A first token other than
	// 'xSet' breaks out to the 'Not a Device Scan csv file' message after the loop, while the
	// success path returns from inside.
	while(true) {
		ss = scan.next();
		colCount++;
		if(ss == null) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file", Color.red);
			}
			scan.close();
			return;
		}
		if(!ss.equals("xSet")) break;  // First column name should be "xSet".
		
		// The second token decides the layout. 'ySet' marks two-device data; anything else is
		// already the x readback header of a one-device file, so only two-device files need one
		// more token before the x name.
		ss = scan.next();
		colCount++;
		if(ss == null) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file", Color.red);
			}
			scan.close();
			return;
		}
		
		/* If the next string is not "ySet" the file is treated as a one-Device (plot) scan file. */
		
		oneDeviceScanData = !ss.equals("ySet");
		if(oneDeviceScanData) {
			// Blanking the y field fires its listener, which switches the frame to one-device
			// mode, stops any scan and rebuilds the jobs.
			yDeviceTF.setValue("");
		}
		
		if(!oneDeviceScanData) {
			ss = scan.next();
			colCount++;
			if(ss == null) {
				if(messageWindow != null) {
					messageWindow.info("Not a Device Scan csv file", Color.red);
				}
				scan.close();
				return;
			}
		}
		
		int k = ss.indexOf("(R)");
		if(k < 0) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file", Color.red);
			}
			scan.close();
			return;
		}
		// Strips the suffix: 'Z:CACHE1(R)' gives 'Z:CACHE1'. Setting the field runs the x
		// listener, which checks the name against the database and may keep the old one.
		ss = ss.substring(0, k);
		xDeviceTF.setValue(ss);
		
		if(!oneDeviceScanData) {
			ss = scan.next();
			colCount++;
			if(ss == null) {
				if(messageWindow != null) {
					messageWindow.info("Not a Device Scan csv file", Color.red);
				}
				scan.close();
				return;
			}
			
			k = ss.indexOf("(R)");
			if(k < 0) {
				if(messageWindow != null) {
					messageWindow.info("Not a Device Scan csv file", Color.red);
				}
				scan.close();
				return;
			}
			ss = ss.substring(0, k);
			yDeviceTF.setValue(ss);
		}
		
		int devCount = 0;
		for(int k1 = 0 ; k1 < maxMeasurementDevices ; k1++) {
			// For each of the four slots, a numeric next token means the header has ended and the
			// slot is blanked; otherwise the token is the slot's device name. Example:
			// 'xSet,Z:CACHE1(R),FAKE1,0,...' gives colCount 3 and devCount 1, and blanks slots 1
			// to 3.
			valuePresent = scan.hasNextDouble();
			if(valuePresent) {
				measurementDeviceTF[k1].setValue(new String(""));
			}
			else {
				ss = scan.next();
				colCount++;
				devCount++;
				if(ss == null) {
					if(messageWindow != null) {
						messageWindow.info("Not a Device Scan csv file", Color.red);
					}
					scan.close();
					return;
				}
				// 'FAKE1' to 'FAKE4' become 'FAKE'; the measurement listener then renames it to
				// FAKE plus the slot number, so a fake column keeps its slot.
				if(ss.startsWith("FAKE")) {
					ss = new String("FAKE");
				}
				measurementDeviceTF[k1].setValue(ss);
			}
		}
		
		boolean dataPresent = scan.hasNextDouble();
		if(!dataPresent) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file--no data", Color.red);
			}
			scan.close();
			return;
		}
		
		if(devCount <= 0) {
			if(messageWindow != null) {
				messageWindow.info("Not a Device Scan csv file--no measurements", Color.red);
			}
			scan.close();
			return;
		}
			
		// temp is indexed by column, then row; each column holds lineCount values.
		double[][] temp = new double[colCount][];
		for(int k1 = 0 ; k1 < colCount ; k1++) {
			temp[k1] = new double[lineCount];
		}
		
		// Values are consumed row by row in header order, so a row with a different number of
		// values shifts every later value into another column.
		for(int k1 = 0 ; k1 < lineCount ; k1++) {
			for(int k2 = 0 ; k2 < colCount ; k2++) {
				dataPresent = scan.hasNextDouble();
				if(!dataPresent) {
					if(messageWindow != null) {
						messageWindow.info("Not a Device Scan csv file--short of data", Color.red);
					}
					scan.close();
					return;
				}
				temp[k2][k1] = scan.nextDouble();
			}
		}
		scan.close();
		
		// If we got this far, all looks okay.

	  measurementData = new double[maxMeasurementDevices][];
	  double[] minMeas = new double[maxMeasurementDevices];
	  double[] maxMeas = new double[maxMeasurementDevices];
	  
	  // Arrays are rebuilt only after the whole file has parsed; slots beyond devCount keep
	  // measurementInitial.
	  for(int i = 0 ; i < maxMeasurementDevices ; i++) {
	    measurementData[i] = new double[lineCount];
	    minMeas[i] = Double.MAX_VALUE;
	    maxMeas[i] = (-Double.MAX_VALUE);
	    for(int j = 0 ; j < lineCount ; j++) {  // Preset with the initial measurement value
	      measurementData[i][j] = measurementInitial[i];
	    }
	  }
	  
	  double x;
	  
	  if(oneDeviceScanData) {
	  	
	  	xData = new double[lineCount];
	  	yData = null;
	  	
	  	xSetData = new double[lineCount];
	  	ySetData = null;
	  	
	  	// These locals shadow the fields; the fields change only through xMinTF and xMaxTF, and
	  	// only when setMinMaxOnRead is set.
	  	double xMin = Double.MAX_VALUE;
	  	double xMax = (-Double.MAX_VALUE);
	  	
	  	// One-device column order: 0 is the x setting, 1 the x readback, and 2 onward the
	  	// measurement slots.
	  	for(int i = 0 ; i < lineCount ; i++) {
	  		x = temp[0][i];
	  		xSetData[i] = x;
	  		if(x > xMax) xMax = x;
	  		if(x < xMin) xMin = x;
	  		
	  		xData[i] = temp[1][i];
	  		for(int j = 0 ; j < devCount ; j++) {
	  			double measValue = temp[j + 2][i];
	  			measurementData[j][i] = measValue;
	  			if(measValue > maxMeas[j]) maxMeas[j] = measValue;
	  			if(measValue < minMeas[j]) minMeas[j] = measValue;
	  		}
	  	}
	  	
	  	s = "xMin = " + xMin + "    xMax = " + xMax;
	  	if(messageWindow != null) {
	  		messageWindow.info(s, darkGreen);
	  	}
	  	
	  	for(int i = 0 ; i < devCount ; i++) {
	  		s = measurementDevice[i] + ":  Min = " + minMeas[i] + "    Max = " + maxMeas[i];
	  		if(messageWindow != null) {
	  			messageWindow.info(s, darkGreen);
	  		}
	  	}
	  	
	  	// Setting these fields runs their listeners, which copy the values into the range fields
	  	// used by plotData and by the next scan.
	  	if(setMinMaxOnRead) {
	  		xMinTF.setValue(new Double(xMin));
	  		xMaxTF.setValue(new Double(xMax));
	  		for(int i = 0 ; i < devCount ; i++) {
	  			measurementMinTF[i].setValue(new Double(minMeas[i]));
	  			measurementMaxTF[i].setValue(new Double(maxMeas[i]));
	  		}
	  	}
	  }
	  else {  // Two-device (i.e., contour) scan data
	  	
	  	// Counts the leading rows that share the first ySet value; in x-inside-y order this is the
	  	// number of x settings per row. Example: a ySet column of 0,0,0,1,1,1 gives xCount 3.
	  	int xCount = 0;
	  	x = temp[1][0];
	  	for(int i = 0 ; i < lineCount ; i++) {
	  		if(temp[1][i] != x) break;
	  		xCount++;
	  	}

	  	// With 7 data rows and xCount 3, yCount is 2 and 3*2 differs from 7, so the file is
	  	// rejected as an incomplete grid; by then the device fields have already been changed.
	  	int yCount = lineCount / xCount;
	  	if(xCount * yCount != lineCount) {
	  		if(messageWindow != null) {
	  			messageWindow.info("Not a full scan", Color.red);
	  		}
	  		return;
	  	}
	  	
	  	xData = new double[lineCount];
	  	yData = new double[lineCount];
	  	
	  	xSetData = new double[xCount];
	  	ySetData = new double[yCount];
	  	
	  	double xMin = Double.MAX_VALUE;
	  	double yMin = Double.MAX_VALUE;
	  	double xMax = (-Double.MAX_VALUE);
	  	double yMax = (-Double.MAX_VALUE);
	  	
	  	// The first xCount rows carry the x settings.
	  	for(int i = 0 ; i < xCount ; i++) {
	  		x = temp[0][i];
	  		xSetData[i] = x;
	  		if(x > xMax) xMax = x;
	  		if(x < xMin) xMin = x;
	  	}

	  	// Every xCount-th row starts a new y row and gives its y setting: rows 0, 3, 6 and so on
	  	// for xCount 3.
	  	for(int i = 0 ; i < yCount ; i++) {
	  		x = temp[1][i * xCount];
	  		ySetData[i] = x;
	  		if(x > yMax) yMax = x;
	  		if(x < yMin) yMin = x;
	  	}

	  	// Two-device column order: 0 xSet, 1 ySet, 2 and 3 the readbacks, 4 onward the measurement
	  	// slots.
	  	for(int i = 0 ; i < lineCount ; i++) {
	  		xData[i] = temp[2][i];
	  		yData[i] = temp[3][i];
	  		for(int j = 0 ; j < devCount ; j++) {
	  			double measValue = temp[j + 4][i];
	  			measurementData[j][i] = measValue;
	  			if(measValue > maxMeas[j]) maxMeas[j] = measValue;
	  			if(measValue < minMeas[j]) minMeas[j] = measValue;
	  		}
	  	}
	  	
	  	s = "xMin = " + xMin + "    xMax = " + xMax;
	  	if(messageWindow != null) {
	  		messageWindow.info(s, darkGreen);
	  	}
	  	
	  	s = "yMin = " + yMin + "    yMax = " + yMax;
	  	if(messageWindow != null) {
	  		messageWindow.info(s, darkGreen);
	  	}
	  	
	  	for(int i = 0 ; i < devCount ; i++) {
	  		s = measurementDevice[i] + ":  Min = " + minMeas[i] + "    Max = " + maxMeas[i];
	  		if(messageWindow != null) {
	  			messageWindow.info(s, darkGreen);
	  		}
	  	}
	  	
	  	if(setMinMaxOnRead) {
	  		xMinTF.setValue(new Double(xMin));
	  		xMaxTF.setValue(new Double(xMax));
	  		yMinTF.setValue(new Double(yMin));
	  		yMaxTF.setValue(new Double(yMax));
	  		for(int i = 0 ; i < devCount ; i++) {
	  			measurementMinTF[i].setValue(new Double(minMeas[i]));
	  			measurementMaxTF[i].setValue(new Double(maxMeas[i]));
	  		}
	  	}
	  }
	  
	  // All went just dandy!
	  
	  if(messageWindow != null) {
	  	messageWindow.info("File Read Successfully", darkGreen);
	  }
	  return;
		
	} // while(true) to parse the first line, which should be a set of device names.
	
	if(messageWindow != null) {
		messageWindow.info("Not a Device Scan csv file", Color.red);
	}
	scan.close();
	return;
    
}

 // readCsvFile()




/**
 * Plots the scan data.
 */
public void plotData() {   

  // Plots whatever arrays are loaded, whether from the last scan or the last file read.
  if(xData == null || xSetData == null || measurementData == null ||
  		(!oneDeviceScanData && (yData == null || ySetData == null))) {
    if(messageWindow != null) {
    	messageWindow.info("Nothing to plot", Color.red);
    }
    return;
  }
  
  // Refused during a scan, since the scan thread is still writing the arrays and feeding its own
  // plot frames.
  if(doScan != null && doScan.getScanning()) {
  	if(messageWindow != null) {
  		messageWindow.info("Cannot Plot while scanning", Color.red);
  	}
  	return;
  }

  // Okay to go ahead and plot.
  
  if(oneDeviceScanData) {
    plot2Device = null;
    // The frame array is kept between calls so Plot Overlay can add to frames from an earlier
    // plot.
    if(plot1Device == null) plot1Device = new ScanPlotFrame[maxMeasurementDevices];

    int npts;
    
    for(int i = 0 ; i < maxMeasurementDevices  ; i++) {
    	npts = measurementData[i].length;
    	if(!measurementDeviceFlag[i]) {
    		plot1Device[i] = null;
    	}
    	else {
    		// Uses the current x and measurement ranges from the fields, which readCsvFile updates
    		// only when setMinMaxOnRead is set.
    		if(plotOverlay && plot1Device[i] != null) {
    			plot1Device[i].addOverlayPlot(xDevice, xMin, xMax, measurementDevice[i], measurementMin[i], 
    					measurementMax[i], npts, showPoints, connectPoints, pointSize,
    					lineWidth, autoMeasRange, grid, freezePlotLimits);
    		}
    		else {
    			plot1Device[i] = new ScanPlotFrame(xDevice, xMin, xMax, 
    					measurementDevice[i], measurementMin[i], measurementMax[i], 
    					npts, showPoints, connectPoints, pointSize,
    					lineWidth, autoMeasRange, grid, 
    					freezePlotLimits, i);
    		}
    		// Adds every point, including those a stopped scan never reached.
    		for(int j = 0 ; j < npts ; j++) {
    			plot1Device[i].addDataPoint(xData[j], measurementData[i][j]);
    		}
    		plot1Device[i].plotComplete();
    	}
    }
  }
  else {  // Contour plot
    plot1Device = null;
	  // Contour plots always get new frames; overlay applies only to 1-axis plots.
	  plot2Device = new ScanContourPlotFrame[maxMeasurementDevices];
	  for(int i = 0 ; i < maxMeasurementDevices; i++) {
	  	if(!measurementDeviceFlag[i]) {
	  		plot2Device[i] = null;
	  	}
	  	else {
	  		plot2Device[i] = new ScanContourPlotFrame(xDevice, xMin, xMax, yDevice, yMin, yMax,
		       measurementDevice[i], measurementMin[i], measurementMax[i], xSetData, ySetData,
		       measurementData[i], autoColorRange, extendedColorPaletteSelection, i);
		  	plot2Device[i].plotComplete();
		  }
	  } // for(int i = 0
  }   
  
  return;
  
}

    
    
    
    
    /**
     * Runs one scan on its own thread. Its fields copy the frame's settings when it is built, so
     * later edits in the frame do not affect a scan already set up. The constructor still writes
     * the frame's own xData, yData, xSetData, ySetData, measurementData, oneDeviceScanData,
     * plot1Device and plot2Device, because DoScan declares none of those.
     * The position is held in dataPtr, xindex and yindex, so run can be called again to resume.
     */
    class DoScan implements Runnable
    {
        /**
         * stop clears this from another thread. The run loop checks it while waiting for events
         * and after each point, and returns when it is false.
         */
        private volatile boolean scanning = false;
        /**
         * Set by resume when a stopped scan can continue. start then keeps dataPtr, xindex and
         * yindex, and run skips reading the initial settings.
         */
        boolean resumeFlag = false;
        /**
         * True from start until a scan completes; stop leaves it set, so Resume stays available.
         */
        volatile boolean started = false;
        
        Thread scan = null;
        
        String xDevice;
        String xDeviceSet;
        double xMin;
        double xMax;
        double xStepSize;
        int readPeriod;
        String yDevice;
        String yDeviceSet;
        double yMin;
        double yMax;
        double yStepSize;
        String[] measurementDevice;
        double[] measurementMin;
        double[] measurementMax;
        double[] measurementInitial;
        boolean[] measurementDeviceFlag;
        double[] measurementAverage;
        int numMeasurementsToAverage;
        int maxMeasurementDevices;
        int numEventsToWait;
        int numEventsToWaitBetweenRows;
        boolean[] fakeData;
        String[] fakeDataEventDevice;
        boolean autoColorRange;
        boolean extendedColorPaletteSelection;
        boolean oneDeviceScan;
        boolean showPoints;
        boolean connectPoints;
        int pointSize;
        int lineWidth;
        boolean autoMeasRange;
        boolean grid;
        boolean plotOverlay;
        boolean freezePlotLimits;
        boolean restoreInitial;
        boolean timeoutSettingAbort;
        int numSettingTimeoutRetries;
        double settingTimeoutPeriod;
        /**
         * Timeout in whole milliseconds for Thread.sleep, e.g. 3.0 s gives 3000.
         */
        long settingTimeoutPeriodms;
        
        boolean monitorFlag;
        int monitorType;
        String monitorDevice;
        double monitorMin;
        double monitorMax;

        /**
         * Per slot, the scanReadings key whose update count paces the waits: the measurement
         * device itself, or its event device for fake data.
         */
        String[] waitMeasurementDevice;
        /**
         * Per slot, the scanReadings key the value is read from: the device, or 'FAKE' plus the
         * slot number for fake data.
         */
        String[] measurementReadDevice;
        /**
         * First slot with its flag set; only that slot's count is watched. With no flagged slot it
         * stays -1, and run stops at once.
         */
        int iiWaitDevice = -1;
        
        /**
         * numRow is the number of x settings, numCol the number of y settings (0 for one device),
         * and numPts the total number of points, taken in x-inside-y order.
         */
        int numPts;
        int numRow;
        int numCol;
        double[] xSet;
        double[] ySet;
        
        /**
         * Scan position kept between runs: dataPtr is the point index, xindex and yindex the
         * setting indices, so Resume continues where Stop left off.
         */
        int dataPtr=0;
        int xindex=0;
        int yindex=0;
        
        /**
         * Setting readbacks taken before the first point and used by restoreInitialSettings;
         * initialDeviceRead tells whether they were taken.
         */
        double initialX;
        double initialY;
        boolean initialDeviceRead = false;
        
        
        /**
         * Parameters of the Gaussian test surface computed for FAKE measurement slots.
         */
        double[] fakeXAvg;
        double[] fakeXSig;
        double[] fakeYAvg;
        double[] fakeYSig;
        double[] fakeMax;
        double[] fakeMin;
        double[] xFakeExpFactor;
        double[] yFakeExpFactor;

         
        /**
         * Copies every scan setting into this object, so later edits in the frame do not alter
         * this scan. It also computes the point grid and replaces the frame's data arrays and plot
         * frames for this scan.
         */
        DoScan(String xDeviceName, String xDeviceSetName, double xMin, double xMax, double xStepSize, int readPeriod,
               String yDeviceName, String yDeviceSetName, double yMin, double yMax, double yStepSize,
               
               String[] measurementDeviceNames, double[] measurementMinValues, double[] measurementMaxValues, 
               double[] measurementInitialValues, boolean[] measurementFlags, 
               int numMeasurementsToAverage, int numEventsToWait, int numEventsToWaitBetweenRows,  
               boolean[] fakeDataFlags, String[] fakeDataEventDeviceNames,               
               boolean autoColorRange, boolean extendedColorPaletteSelection, boolean oneDeviceScan, boolean showPoints, boolean connectPoints, 
               int pointSize, int lineWidth, boolean autoMeasRange, boolean grid, boolean plotOverlay, boolean freezePlotLimits,
               boolean restoreInitial, 
               boolean monitorFlag, int monitorType, String monitorDeviceName, double monitorMin, double monitorMax,
               boolean timeoutSettingAbort, int numSettingTimeoutRetries, double settingTimeoutPeriod)                
                {
            
            this.xDevice = new String(xDeviceName);
            this.xDeviceSet = new String(xDeviceSetName);
            this.xMin = xMin;
            this.xMax = xMax;
            // The parameter is re-signed before the field is set: step 0.25 with xMin 10 and xMax
            // 0 becomes -0.25.
            xStepSize = Math.copySign(xStepSize, xMax - xMin);
            this.xStepSize = xStepSize;
            this.readPeriod = readPeriod;

            this.yDevice = new String(yDeviceName);
            this.yDeviceSet = new String(yDeviceSetName);
            this.yMin = yMin;
            this.yMax = yMax;
            yStepSize = Math.copySign(yStepSize, yMax - yMin);
            this.yStepSize = yStepSize;

            // Slot count taken from the passed array, 4 with the frame's defaults.
            this.maxMeasurementDevices = measurementDeviceNames.length;
            this.measurementDevice = new String[maxMeasurementDevices];
            this.measurementMin = new double[maxMeasurementDevices];
            this.measurementMax = new double[maxMeasurementDevices];
            this.measurementInitial = new double[maxMeasurementDevices];
            this.measurementDeviceFlag = new boolean[maxMeasurementDevices];
            this.fakeDataEventDevice = new String[maxMeasurementDevices];
            this.fakeData  = new boolean[maxMeasurementDevices];
            this.measurementAverage = new double[maxMeasurementDevices];
            
            for (int i=0; i < maxMeasurementDevices; i++) {
                measurementDevice[i] = new String(measurementDeviceNames[i]);
                measurementMin[i] = measurementMinValues[i];
                measurementMax[i] = measurementMaxValues[i];
                measurementInitial[i] = measurementInitialValues[i];
                measurementDeviceFlag[i] = measurementFlags[i];
                fakeDataEventDevice[i] = new String(fakeDataEventDeviceNames[i]);
                fakeData[i]  = fakeDataFlags[i];
                measurementAverage[i] = 0.0;
            }
            
            this.numMeasurementsToAverage = numMeasurementsToAverage;
            this.numEventsToWait = numEventsToWait;
            this.numEventsToWaitBetweenRows = numEventsToWaitBetweenRows;
                       
            this.autoColorRange = autoColorRange;
            this.extendedColorPaletteSelection = extendedColorPaletteSelection;
            this.oneDeviceScan = oneDeviceScan;
  
            this.showPoints = showPoints;
            this.connectPoints = connectPoints;
            this.pointSize = pointSize;
            this.lineWidth = lineWidth;
            this.autoMeasRange = autoMeasRange;
  
            this.grid = grid;
            this.plotOverlay = plotOverlay;
            this.freezePlotLimits = freezePlotLimits;
            
            this.restoreInitial = restoreInitial;
    
            this.timeoutSettingAbort = timeoutSettingAbort;
            this.numSettingTimeoutRetries = numSettingTimeoutRetries;
            this.settingTimeoutPeriod = settingTimeoutPeriod;
            this.settingTimeoutPeriodms = (long)(settingTimeoutPeriod*1000.0);
            
            this.monitorFlag = monitorFlag;
            // Unknown monitor types fall back to 0, the abort-on-out-of-range behaviour.
            if (monitorType < 0 || monitorType > 1) {
                monitorType = 0;
            }
            this.monitorType = monitorType;
            this.monitorDevice = new String(monitorDeviceName);
            this.monitorMin = monitorMin;
            this.monitorMax = monitorMax;
            
            //
            // Setup up Contour or 1D plots, as required
            //
            
            if(oneDeviceScan) {
                // Count of set points, both ends included. Example: xMin 0, xMax 10, step 2.5
                // gives 4+1 = 5. The cast truncates, so step 3 gives 4 points (0, 3, 6, 9) and
                // never reaches xMax. A zero step with xMin != xMax gives an infinite quotient;
                // its cast plus one overflows to a negative array size, which throws. The count
                // uses abs, and the step's sign was set above so values walk from xMin toward xMax.
                this.numRow = (int) Math.abs((xMin-xMax)/xStepSize)+1;
                this.numCol = 0;
                this.numPts = (int) Math.abs((xMin-xMax)/xStepSize)+1;
                
                // Replaces the frame's arrays, so data from an earlier scan or file read is
                // dropped as soon as a new scan is built.
                xData = new double[numPts];
                yData = null;
                measurementData = new double[maxMeasurementDevices][];
                for (int i=0; i < maxMeasurementDevices; i++) {
                    measurementData[i] = new double[numPts];
                    for (int k = 0; k < numPts ; k++) {
                        // Every point starts at the slot's initial value, which is what remains
                        // for points the scan does not reach.
                        measurementData[i][k] = measurementInitialValues[i];
                    }
                }
                xSetData = new double[numRow];
                ySetData = null;
                xSet = new double[numRow];
                ySet = null;
            
                double xDataValue = xMin;
                // xData starts as the planned set values; run overwrites each entry with the x
                // readback when its point is taken.
                for (int i=0; i < numPts; i++) {
                    xData[i] = xDataValue;
                    xDataValue += xStepSize;
                }
                
                double xSetValue = xMin;
                for (int i=0; i < numRow; i++) {
                    xSetData[i] = xSetValue;
                    xSet[i] = xSetValue;
                    xSetValue += xStepSize;
                }
                
                // Marks the frame's arrays as one-device data for plotData and writeCsvFile.
                oneDeviceScanData = true;
            
                //
                // Set up 1D Plot windows
                //
            
                plot2Device = null;
                if(plot1Device == null) plot1Device = new ScanPlotFrame[maxMeasurementDevices];
                for (int i = 0; i < maxMeasurementDevices; i++) {
                
                    //
                    // Set up plot window for OneDeviceScan
                    //
                    if(!measurementFlags[i]) {
                        plot1Device[i] = null;
                    } else {
                        // With Plot Overlay the new trace is added to the slot's existing frame;
                        // otherwise a new frame replaces it.
                        if(plotOverlay && plot1Device[i] != null) {
                            plot1Device[i].addOverlayPlot(xDeviceName, xMin, xMax, measurementDeviceNames[i], measurementMinValues[i], measurementMaxValues[i],
                                                      numPts, showPoints, connectPoints, pointSize, lineWidth, autoMeasRange, grid, freezePlotLimits);
                       
                        } else {
                            plot1Device[i] = new ScanPlotFrame(xDeviceName, xMin, xMax,
                                                               measurementDeviceNames[i], measurementMinValues[i], measurementMaxValues[i],
                                                               numPts, showPoints, connectPoints, pointSize, lineWidth, autoMeasRange, grid, freezePlotLimits, i);                        
                        }
                    }
                
                }

            
                this.fakeXAvg = new double[maxMeasurementDevices];
                this.fakeXSig = new double[maxMeasurementDevices];
                this.fakeYAvg = new double[maxMeasurementDevices];
                this.fakeYSig = new double[maxMeasurementDevices];
                this.fakeMax = new double[maxMeasurementDevices];
            
                this.fakeMin = new double[maxMeasurementDevices];
            
                this.xFakeExpFactor = new double[maxMeasurementDevices];
                this.yFakeExpFactor = new double[maxMeasurementDevices];
                for (int i=0; i < maxMeasurementDevices; i++) {
                    // Peak height is the slot's span and the floor is its minimum, so the fake
                    // value ranges from Min far from the peak to Max at the peak.
                    fakeMax[i] = measurementMaxValues[i] - measurementMinValues[i];
                    fakeMin[i] = measurementMinValues[i];
                
                    // Peak at the x centre with a width of one tenth of the range. Example: x from
                    // 0 to 10 gives centre 5, sigma 1 and factor 1/(2*1*1) = 0.5, so x = 7 yields
                    // Min plus span times e to the -2 (1.35 for a range of 0 to 10).
                    fakeXAvg[i]=(xMax + xMin)/2.0;
                    fakeXSig[i]=Math.abs((xMax - xMin)/10.0);
                    // y parameters are not used in a one-device scan; they get neutral values.
                    fakeYAvg[i]=0.0;
                    fakeYSig[i]=1.0;
                
                    xFakeExpFactor[i] = 1.0/(2.0 * fakeXSig[i]*fakeXSig[i]);
                    yFakeExpFactor[i] = 1.0;
                }

            
            } else {
                // Example: x and y each from 0 to 10 in steps of 0.25 give 41 settings each, and
                // 41*41 = 1681 points.
                this.numRow = (int) Math.abs((xMin-xMax)/xStepSize)+1;
                this.numCol = (int) Math.abs((yMin-yMax)/yStepSize)+1;
                this.numPts = (((int) Math.abs((xMin-xMax)/xStepSize)+1)
                               * ((int) Math.abs((yMin-yMax)/yStepSize)+1));
                xData = new double[numPts];
                yData = new double[numPts];
                measurementData = new double[maxMeasurementDevices][];
                for (int i=0; i < maxMeasurementDevices; i++) {
                    measurementData[i] = new double[numPts];
                    for (int k = 0; k < numPts ; k++) {
                        measurementData[i][k] = measurementInitialValues[i];
                    }
                }
                
                xSetData = new double[numRow];
                ySetData = new double[numCol];
                xSet = new double[numRow];
                ySet = new double[numCol];
            
                double xDataValue = xMin;
                double yDataValue = yMin;
                // Placeholder readback grid in scan order: x advances at each point and wraps to
                // xMin once it passes xMax, and then y steps. Example with x from 0 to 1 in steps
                // of 0.5: x runs 0, 0.5, 1, and the next value, 1.5, wraps back to 0 with y
                // advanced.
                for (int i=0; i < numPts; i++) {
                    xData[i] = xDataValue;
                    yData[i] = yDataValue;
                    xDataValue += xStepSize;
                    if(xDataValue > xMax) {
                        xDataValue = xMin;
                        yDataValue += yStepSize;
                    }
                }
            
                double xSetValue = xMin;
                for (int i=0; i < numRow; i++) {
                    xSetData[i] = xSetValue;
                    xSet[i] = xSetValue;
                    xSetValue += xStepSize;
                }
                double ySetValue = yMin;
                for (int i=0; i < numCol; i++) {
                    ySetData[i] = ySetValue;
                    ySet[i] = ySetValue;
                    ySetValue += yStepSize;
                }

                // Marks the frame's arrays as two-device data.
                oneDeviceScanData = false;            
            

                //
                // Set up Contour Plot windows
                //
            
                plot1Device = null;
                // Contour frames are created anew for each two-device scan.
                plot2Device = new ScanContourPlotFrame[maxMeasurementDevices];
          
                for (int i = 0; i < maxMeasurementDevices; i++) {
                
                    // 
                    // Set up plot window for device
                    //
                
                    if(!measurementFlags[i]) {
                        plot2Device[i] = null;
                    
                    } else {
                        plot2Device[i] = new ScanContourPlotFrame(xDeviceName, xMin, xMax, yDeviceName, yMin, yMax, 
                                                              measurementDeviceNames[i], measurementMinValues[i], measurementMaxValues[i],
                                                              xSetData, ySetData, measurementData[i],
                                                              autoColorRange, extendedColorPaletteSelection,i);
                    
                    }
                }
            
                this.fakeXAvg = new double[maxMeasurementDevices];
                this.fakeXSig = new double[maxMeasurementDevices];
                this.fakeYAvg = new double[maxMeasurementDevices];
                this.fakeYSig = new double[maxMeasurementDevices];
                this.fakeMax = new double[maxMeasurementDevices];
            
                this.fakeMin = new double[maxMeasurementDevices];
            
                this.xFakeExpFactor = new double[maxMeasurementDevices];
                this.yFakeExpFactor = new double[maxMeasurementDevices];
                for (int i=0; i < maxMeasurementDevices; i++) {
                    fakeMax[i] = measurementMaxValues[i] - measurementMinValues[i];
                    fakeMin[i] = measurementMinValues[i];
                
                    fakeXAvg[i]=(xMax + xMin)/2.0;
                    fakeXSig[i]=Math.abs((xMax - xMin)/10.0);
                    fakeYAvg[i]=(yMax + yMin)/2.0;
                    fakeYSig[i]=Math.abs(yMax - yMin)/10.0;
                
                    xFakeExpFactor[i] = 1.0/(2.0 * fakeXSig[i]*fakeXSig[i]);
                    yFakeExpFactor[i] = 1.0/(2.0 * fakeYSig[i]*fakeYSig[i]);
                }
            }
            
           
            
            waitMeasurementDevice = new String[maxMeasurementDevices];
            measurementReadDevice = new String[maxMeasurementDevices];
            for (int i = 0; i < maxMeasurementDevices; i++) {
                if(fakeDataFlags[i]) {
                    waitMeasurementDevice[i] = new String(fakeDataEventDeviceNames[i]);
                    measurementReadDevice[i] = new String("FAKE" + (i+1));
                } else {
                    waitMeasurementDevice[i] = new String(measurementDeviceNames[i]);
                    measurementReadDevice[i] = new String(measurementDeviceNames[i]);
                }
                // The first flagged slot becomes the pacing slot.
                if(iiWaitDevice < 0 && measurementFlags[i]) {
                    iiWaitDevice = i;
                }
            }
            
        }

        
        /**
         * Starts a new scan thread unless one is running; without resumeFlag, the position resets
         * to the first point.
         */
        void start() {
            if (!scanning) {
                if(!resumeFlag) {
                    xindex=0;
                    yindex=0;
                    dataPtr=0;
                }
                scanning = true;
                started = true;
                // A new Thread each time, since a Java thread cannot be restarted; run returns
                // when the scan stops or ends.
                scan = new Thread(this);
                scan.start();
            }
        }
        
        /**
         * Continues from the saved position if this scan had started and not completed; otherwise
         * it behaves like a fresh start.
         */
        void resume() {
            if (!scanning) {
                if(started) resumeFlag = true;
                start();
            }
        }
        
        /**
         * Asks the run loop to exit by clearing scanning. When andWait is set it waits up to 10 s
         * for the thread, then marks the plots complete.
         */
        void stop(boolean andWait) {
            boolean hadBeenScanning = scanning;
            scanning = false;
            if (hadBeenScanning && (scan != null) &&  andWait) {
                try {
                    // The thread notices the flag only in its event waits and after each point,
                    // not during setting waits, so it may still be running when the 10 s limit
                    // expires.
                    scan.join(10000);
                } catch (InterruptedException ie) {
                }
            }
            scan = null;
            
            if(hadBeenScanning)
                messageWindow.info("Scan Stopped", darkGreen);

            //
            // Notify the plot windows that the scan is complete
            //
            
            for (int ii = 0; ii < maxMeasurementDevices; ii++)
            {
                // Only flagged slots have frames; this scan's mode decides which frame array is
                // used.
                if(!measurementDeviceFlag[ii]) continue;
                if(oneDeviceScan) {
                    if(plot1Device[ii] != null) plot1Device[ii].plotComplete();
                } else {
                    if(plot2Device[ii] != null) plot2Device[ii].plotComplete();
                }
                
            }
        }
        
        
        boolean getScanning() {
            return scanning;
        }
        
        boolean getStarted() {
            return started;
        }
        
        /**
         * Sets the x setting device, and for two-device scans the y device, back to the readbacks
         * taken at scan start. Each setting uses the same handshake: register a callback, send the
         * value, then sleep; the callback's interrupt of the waiting thread means a reply arrived.
         */
        void restoreInitialSettings() {
            if(! initialDeviceRead) return;
            
            DAQData.Reply writeReply;
            boolean wait;
            
            //
            // Restore Initial x Setting
            //
            
            writeReply = TimedNumberFactory.toProto (new TimedDouble (initialX));
            
            // The callback completes this wait only for a reply whose name equals xDeviceSet, and
            // it interrupts the calling thread, whichever thread that is.
            SettingCommunication xRestore = new SettingCommunication(xDeviceSet, Thread.currentThread());
            ScanDeviceSettingCallback xRestoreCallback = new ScanDeviceSettingCallback(xRestore);
            
            scanDeviceSettingJob.addDataCallback(xRestoreCallback);
            
            try {
                scanDeviceSettingJob.setData (xDeviceSet, writeReply);
                wait = true;
            } catch (JobException e) {
                messageWindow.severe (xDevice + " JobException on restoring x device " +
                                      e.getFacilityCode () + " " + e.getErrorNumber (),  Color.red);
                messageWindow.severe ("       " + e.toString (), Color.red);
                
                scanDeviceSettingJob.removeDataCallback (xRestoreCallback);
                return;
            }
            
            if (wait) {
                // This fixed 10 s local shadows the scan's configured timeout.
                long settingTimeoutPeriod = 10000L; // MS, just waiting for SettingComplete
                try {
                    // Sleeping the full 10 s without an interrupt means no reply came.
                    Thread.sleep (settingTimeoutPeriod);
                } catch (InterruptedException ex) {
                    wait = false;
                }
            }
            
            // Not interrupted by the setting callback: treat as a timeout
            
            if(wait) {
                messageWindow.severe (xDevice + " Setting Timeout in restoring x device " + 
                                      xRestore.error + "  " + xRestore.settingComplete,  Color.red);
                
                
                scanDeviceSettingJob.removeDataCallback(xRestoreCallback);
                return;
            }
            
            // The callback stored a nonzero code because the reply was an error.
            if(xRestore.error != 0) {
                messageWindow.severe (xDevice + " Setting Error in restoring x device " +
                                      xRestore.error + "  " + xRestore.settingComplete, Color.red);
  
                
                scanDeviceSettingJob.removeDataCallback (xRestoreCallback);
                return;
            }

            // The callback is removed on every path, so it cannot interrupt this thread later.
            scanDeviceSettingJob.removeDataCallback (xRestoreCallback);            

            //
            // Restore Initial y Setting - Only If Two Device Scan - NOT if ONE Device Scan
            //
            
            if(! oneDeviceScan) {
                // y is restored only after x has succeeded, and only in two-device scans.
                writeReply = TimedNumberFactory.toProto (new TimedDouble (initialY));
            
                SettingCommunication yRestore = new SettingCommunication(yDeviceSet, Thread.currentThread());
                ScanDeviceSettingCallback yRestoreCallback = new ScanDeviceSettingCallback(yRestore);
            
                scanDeviceSettingJob.addDataCallback(yRestoreCallback);
            
                try {
                    scanDeviceSettingJob.setData (yDeviceSet, writeReply);
                    wait = true;
                } catch (JobException e) {
                    messageWindow.severe (yDevice + " JobException on restoring y device " +
                                          e.getFacilityCode () + " " + e.getErrorNumber (),  Color.red);
                    messageWindow.severe ("       " + e.toString (), Color.red);
                
                    scanDeviceSettingJob.removeDataCallback (yRestoreCallback);
                    return;
                }
            
                if (wait) {
                    long settingTimeoutPeriod = 10000L; // MS, just waiting for SettingComplete
                    try {
                        Thread.sleep (settingTimeoutPeriod);
                    } catch (InterruptedException ex) {
                        wait = false;
                    }
                }
            
                // Not interrupted by the setting callback: treat as a timeout
            
                if(wait) {
                    messageWindow.severe (yDevice + " Setting Timeout on restoring y device " +
                                          yRestore.error + "  " + yRestore.settingComplete, Color.red);
                    scanDeviceSettingJob.removeDataCallback (yRestoreCallback);
                    return;
                }
            
                if(yRestore.error != 0) {
                    messageWindow.severe (yDevice + " Setting Error on restoring ydevice " +
                                          yRestore.error + "  " + yRestore.settingComplete,  Color.red);
                    scanDeviceSettingJob.removeDataCallback(yRestoreCallback);
                    return;
                }

                scanDeviceSettingJob.removeDataCallback (yRestoreCallback);
            }

            messageWindow.info ("Devices Restored to inital values", darkGreen);
            
        }
        
    


  
    /**
     * For each point from dataPtr on, the scan loop sets x (and y), waits for fresh events,
     * averages the measurement readings, records readbacks and measurements, and updates the
     * plots. Every abort path clears scanning and sets stopButtonDoClick, so the timer resets the
     * buttons.
     */
    @Override
    public void run() {
      
      // With no flagged measurement slot there is nothing to pace the waits, so the scan ends
      // before any setting is sent.
      if (iiWaitDevice < 0 ) { 
        scanning = false;
        messageWindow.info("Scan Stopped--no measurement devices",darkGreen);
        stopButtonDoClick = true;
        scan = null;
        return;
      }
      
      // Position 0 means a fresh start; any other position means a resume.
      if (xindex == 0 && yindex == 0 && dataPtr == 0) messageWindow.info("Scan Started",darkGreen);
      else messageWindow.info("Scan Resumed",darkGreen);
        
      // Plots are marked in progress while points are being added.
      for (int ii=0; ii<maxMeasurementDevices; ii++) {
        if (measurementDeviceFlag[ii]) {
          if (oneDeviceScan) {
            if (plot1Device[ii] != null) plot1Device[ii].plotIncomplete();
          }
          else {
            if (plot2Device[ii] != null) plot2Device[ii].plotIncomplete();
          }
        }
      }
  
      // Runs only while scanning and while points remain; otherwise it reports the scan as
      // stopped.
      if (scanning && dataPtr < numPts) {
        // A fresh start captures the setting readbacks from the periodic job as initial values; it
        // aborts if none have arrived yet or if they carry an error.
        if (!resumeFlag) {
          DataPoint xInitalPoint = null;
          DataPoint yInitalPoint = null;
          
          synchronized(scanReadings) {
            xInitalPoint = scanReadings.get(xDeviceSet);
          }
          if (xInitalPoint == null) {
            messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data",Color.red);
            scanning = false;
            stopButtonDoClick = true;
            return;
          }
          else {
            if (xInitalPoint.error != 0) {
              messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data",Color.red);
              scanning = false;
              stopButtonDoClick = true;
              return;
            }
            if (!oneDeviceScan) {
              synchronized(scanReadings) {
                yInitalPoint = scanReadings.get(yDeviceSet);
              }
              if (yInitalPoint == null) {
                messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data",Color.red);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
              else {
                if (yInitalPoint.error != 0) {
                  messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
              }
            }
            // From here on, restoreInitialSettings can run, both at completion and from the
            // Restore button.
            initialX = xInitalPoint.reading;
            if (!oneDeviceScan) initialY = yInitalPoint.reading;
            initialDeviceRead = true;
          }
        }
        resumeFlag = false;
        
        stopButtonDoClick = false;
    
        // Starts at dataPtr, so a resumed scan repeats no finished point.
        for (int ii=dataPtr; ii<numPts; ii++) {
          dataPtr = ii;
          int currentNumEvents;
          // A row start gets the row wait. In two-device scans xindex returns to 0 at each row; in
          // one-device scans it is 0 only for the first point.
          if (xindex == 0) {
            currentNumEvents = numEventsToWaitBetweenRows;
          }
          else {
            currentNumEvents = numEventsToWait;
          }
          DataPoint dataPoint = null;
          ScanDeviceSettingCallback scanDeviceCallback = null;
          
          boolean loopFlag = true;
          int numRetries = 0;
          
          // Each attempt registers a fresh callback with its own SettingCommunication. The
          // previous attempt's callback is removed first, so a late reply to it cannot interrupt
          // this wait.
          while (loopFlag) {
            if (scanDeviceCallback != null)
              scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
            
            DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(xSet[xindex]));
            SettingCommunication settingCommand = new SettingCommunication(xDeviceSet, Thread.currentThread());
            scanDeviceCallback = new ScanDeviceSettingCallback(settingCommand);
            scanDeviceSettingJob.addDataCallback(scanDeviceCallback);

            try {
              scanDeviceSettingJob.setData(xDeviceSet, reply);
            }
            catch (JobException e) {
              messageWindow.severe(xDevice+" JobException on set---Scan Aborted "+
                                   e.getFacilityCode()+" "+e.getErrorNumber(),Color.red);
              messageWindow.severe("       "+e.toString(),Color.red);
              scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
              scanning = false;
              stopButtonDoClick = true;
              return;
            }
            
            try {
              // The sleep is the timeout: returning normally means no reply arrived, while a reply
              // makes the callback interrupt this thread and lands in the catch below. With 3000
              // ms and 5 retries, x gets five attempts, up to about 15 s, before the timeout
              // action.
              Thread.sleep(settingTimeoutPeriodms);
              // No setting reply arrived within the timeout period
              
              numRetries++;
              try {
                // A short pause after a timeout; an interrupt from a reply that arrives now is
                // caught here and ignored.
                Thread.sleep(10);
              } catch (InterruptedException ee) {
              }
              
              if (numRetries < numSettingTimeoutRetries) {
                messageWindow.severe(xDevice + " Setting Timeout--Retrying " +numRetries,Color.red);
              }
              else {
                if (timeoutSettingAbort) {
                  messageWindow.severe(xDevice + " Setting Timeout--Scan Aborted",Color.red);
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                else {
                  // With abort off, the scan proceeds after the last timeout whether or not the
                  // device reached the value.
                  loopFlag = false;
                  messageWindow.severe(xDevice + " Setting Timeout--Scan Will Continue",Color.red);
                }
              }
            } catch (InterruptedException e) { // Success completion of thread
              loopFlag = false;
              
              // A reply carrying an error aborts the scan.
              if (settingCommand.error!=0) {
                messageWindow.severe(xDevice+" Setting Error---Scan Aborted "+
                              AcnetError.getFacilityCode(settingCommand.error)+" "+
                              AcnetError.getErrorNumber(settingCommand.error) + "  " +
                              settingCommand.settingComplete,Color.red);
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
            }
          }
          scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
     
          // In two-device scans, y is set at every point with the same retry handling, even when
          // yindex has not changed.
          if (!oneDeviceScan) {
            
            // restart the setting loop for the y device
            scanDeviceCallback = null;
            loopFlag = true;
            numRetries = 0 ;
            while (loopFlag) {
              if (scanDeviceCallback != null)
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
              
              DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(ySet[yindex]));
              
              SettingCommunication settingCommand = new SettingCommunication(yDeviceSet,
                                                              Thread.currentThread());
  
              scanDeviceCallback = new ScanDeviceSettingCallback(settingCommand);
              scanDeviceSettingJob.addDataCallback(scanDeviceCallback);
        
              try {
                scanDeviceSettingJob.setData(yDeviceSet, reply);
              }
              catch (JobException e) {
                messageWindow.severe(yDevice+" JobException on set---Scan Aborted "+
                                     e.getFacilityCode()+" "+e.getErrorNumber(),Color.red);
                messageWindow.severe("       "+e.toString(),Color.red);
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
              
              try {
                Thread.sleep(settingTimeoutPeriodms);
                // No setting reply arrived within the timeout period
                
                numRetries++;
                try {
                  Thread.sleep(10);
                } catch (InterruptedException ee) {
                }
                
                if (numRetries < numSettingTimeoutRetries) {
                  messageWindow.severe(yDevice + " Setting Timeout--Retrying " +numRetries,Color.red);
                }
                else {
                  if (timeoutSettingAbort) {
                    messageWindow.severe(yDevice + " Setting Timeout---Scan Aborted ",Color.red);
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                  else {
                    loopFlag = false;
                    messageWindow.severe(yDevice + " Setting Timeout---Scan will Continue ",Color.red);
                  }
                }
              } catch (InterruptedException e) { // Success completion of thread
                if (settingCommand.error!=0) {
                  messageWindow.severe(yDevice+" Setting Error---Scan Aborted "+
                                 AcnetError.getFacilityCode(settingCommand.error)+" "+
                                 AcnetError.getErrorNumber(settingCommand.error) + "  " +
                                 settingCommand.settingComplete,Color.red);
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                loopFlag = false;
              }
           }
           scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
         }  
       
         // Sums start at 0 for each point.
         for (int jj=0; jj<maxMeasurementDevices; jj++) measurementAverage[jj] = 0.0;
         
         // Each averaging pass injects fake readings, waits for fresh events, checks the monitor,
         // and then adds one reading per slot.
         for (int kk=0; kk<numMeasurementsToAverage; kk++) {
          
          for (int jj=0; jj<maxMeasurementDevices; jj++) {
            // Fake slots get a Gaussian of the current settings, stored through the event callback
            // under 'FAKE' plus the slot number, with error 0 and an increased count.
            if (measurementDeviceFlag[jj] && fakeData[jj]) {
              double gauss;
              TimedDouble testReading;
              if (oneDeviceScan) {
                gauss = xSet[xindex] - fakeXAvg[jj];
                gauss = gauss*gauss;
                gauss = fakeMax[jj]*Math.exp(-gauss*xFakeExpFactor[jj]) + fakeMin[jj];
                testReading = new TimedDouble(gauss);
                dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[jj], testReading);
              }
              else {
                // Two-device form: the exponent is the sum of the x and y terms, each scaled by
                // its own factor.
                gauss = xSet[xindex] - fakeXAvg[jj];
                gauss = gauss*gauss;
                double gauss1 = ySet[yindex] - fakeYAvg[jj];
                gauss = gauss*xFakeExpFactor[jj] + gauss1*gauss1*yFakeExpFactor[jj];
                gauss = fakeMax[jj]*Math.exp(-gauss) + fakeMin[jj];
                testReading = new TimedDouble(gauss);
                dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[jj], testReading);
              }
            }
          }
                 
          boolean waitEvents;
          
          // monitor type 1: wait until the monitor reading is in range
          boolean waitTriggerType = (monitorFlag && monitorType == 1);
          // Counts out-of-range monitor readings within this averaging pass; the 21st aborts the
          // scan.
          int badPulseCount = 0;
          
          // Runs once per averaging pass, because the inner wait loop exits only with waitEvents
          // false.
          do {
          
            do {
              
              try {
                // Pauses for one read period before sampling the pacing count.
                Thread.sleep(readPeriod);
              } catch (InterruptedException e) {}
              
              waitEvents = true;
              // endCount is the baseline count taken at the first poll. The wait ends once the
              // pacing device's count has grown by currentNumEvents; example: a baseline of 120
              // with 2 events ends the wait at count 122.
              long endCount = -1;
              int badWaitReadCount = 0;
              while (waitEvents) {
                // Stop requests are honoured here, without an abort message.
                if (!scanning) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  scanning = false;
                  return;
                }
                synchronized(scanReadings) {
                  dataPoint = scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
                }
                if (dataPoint == null) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                else {
                  if (dataPoint.error != 0) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                }
                
                long valueCount = dataPoint.count;
                
                if (endCount < 0) endCount = valueCount;
                // A count below the baseline, such as after the callback wraps it at
                // Long.MAX_VALUE, resets the baseline instead of waiting forever.
                if (valueCount < endCount) endCount = valueCount;
                
                if ((valueCount-endCount) < currentNumEvents) {
                  try {
                    Thread.sleep(readPeriod);
                  } catch (InterruptedException e) {}
                  
                  badWaitReadCount++;
                  // More than 1800 polls without enough events aborts the scan. At the default 67
                  // ms period that is 1800 * 67 = 120600 ms, about two minutes, plus processing
                  // time.
                  if (badWaitReadCount > 1800) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of no events",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                  
                }
                else waitEvents = false;
              }
              
              if (waitTriggerType) {
                synchronized(scanReadings) {
                  dataPoint = scanReadings.get(monitorDevice);
                }
                if (dataPoint == null) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                else {
                  if (dataPoint.error != 0) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                }
                
                if (dataPoint.reading < monitorMin || dataPoint.reading > monitorMax) {
                  badPulseCount++;
                  
                  if (badPulseCount > 20) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of more than 20 bad pulses in a row",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                  else {
                    waitTriggerType = true;
                  }
                }
                else waitTriggerType = false;
              }
            } while (waitTriggerType);
            
            // monitor type 0: abort when the monitor reading is out of range
            if (monitorFlag && monitorType == 0) {
              synchronized(scanReadings) {
                dataPoint = scanReadings.get(monitorDevice);
              }
              if (dataPoint == null) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
              else {
                if (dataPoint.error != 0) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
              }
              
              if (dataPoint.reading < monitorMin || dataPoint.reading > monitorMax) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                messageWindow.severe("Scan aborting because monitor reading is out of range: "+
                dataPoint.reading,Color.red);
                scanning = false;
                stopButtonDoClick = true;
                return;
              }
            
            }
      
            // Adds the latest stored reading of each flagged slot to its sum; only the pacing
            // slot's count was checked.
            for (int jj=0; jj<maxMeasurementDevices; jj++) {
              if (measurementDeviceFlag[jj]) {
                synchronized(scanReadings) {
                  dataPoint = scanReadings.get(measurementReadDevice[jj]);
                }
                if (dataPoint == null) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                  messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                  scanning = false;
                  stopButtonDoClick = true;
                  return;
                }
                else {
                  if (dataPoint.error != 0) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
                    messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                    scanning = false;
                    stopButtonDoClick = true;
                    return;
                  }
                }
                
                double newReading = dataPoint.reading;
        
                measurementAverage[jj] += newReading;
              }              
            }
      
          } while (waitEvents);
           
        }
          
        // The x readback is read once per point, after averaging, and is not averaged.
        synchronized(scanReadings) {
          dataPoint = scanReadings.get(xDevice);
        }
        if (dataPoint == null) {
          scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
          messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
          scanning = false;
          stopButtonDoClick = true;
          return;
        }
        else {
          if (dataPoint.error != 0) {
            scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
            messageWindow.severe("Scan aborting because of DAQ error",Color.red);
            scanning = false;
            stopButtonDoClick = true;
            return;
          }
        }
        
        double newReading = dataPoint.reading;
        // Replaces the planned set value with the measured readback.
        xData[dataPtr] = newReading;
              
        if (!oneDeviceScan) {
          synchronized(scanReadings) {
            dataPoint = scanReadings.get(yDevice);
          }
          if (dataPoint == null) {
            scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
            messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
            scanning = false;
            stopButtonDoClick = true;
            return;
          }
          else {
            if (dataPoint.error != 0) {
              scanDeviceSettingJob.removeDataCallback(scanDeviceCallback);
              messageWindow.severe("Scan aborting because of DAQ error",Color.red);
              scanning = false;
              stopButtonDoClick = true;
              return;
            }
          }
                
          newReading = dataPoint.reading;
          yData[dataPtr] = newReading;
        }
                
        for (int jj=0; jj<maxMeasurementDevices; jj++) {
          if (measurementDeviceFlag[jj]) {
            // Mean over the passes: readings of 1.0, 1.2 and 1.4 over three passes store 1.2.
            double measurementValue = measurementAverage[jj]/numMeasurementsToAverage;
            measurementData[jj][dataPtr] = measurementValue;
            // 1-axis plots get the x readback as the abscissa; contour plots get the grid indices
            // and the set values.
            if (oneDeviceScan) {
              if (plot1Device[jj] != null)
                plot1Device[jj].addDataPoint(xData[dataPtr],measurementValue);
            }
            else {
              if (plot2Device[jj] != null)
                plot2Device[jj].setDataPoint(xindex,yindex,xSet[xindex],ySet[yindex],measurementValue);
            }
          }
        }
                
        // x advances at every point; in two-device scans it wraps to 0 after numRow points and
        // yindex advances. Example with numRow 3: (0,0), (1,0), (2,0), (0,1).
        xindex++;
        if (xindex >= numRow && !oneDeviceScan) {
          xindex = 0;
          yindex++;
        }
        
        dataPtr++;
        
        // A stop during this point returns with the position already advanced, so Resume continues
        // with the next point.
        if (!scanning && dataPtr < numPts) return;
      }
      
      // On completion the optional restore runs on this thread, and started is cleared so Resume
      // cannot continue a finished scan.
      messageWindow.info("Scan Completed",darkGreen);
      if (restoreInitial) restoreInitialSettings();
      scan = null;
      started = false;
      scanning = false;
      stopButtonDoClick = true;
      }
      else {
        // Reached when the scan was stopped before the loop or when no points remain.
        scanning = false;
        messageWindow.info("Scan Stopped",darkGreen);
        stopButtonDoClick = true;
        scan = null;
      }
    }
}

    
    
    /**
     * Shared between a thread waiting for a setting and its callback. error starts nonzero, so a
     * reply that never sets it still counts as a failure at the error check.
     * Perform part of work of DMQ in a synchronous fashion: an interrupt of thread during the
     * timeout sleep is taken as the reply, and error and settingComplete are read afterwards.
     */
    class SettingCommunication {
        /**
         * Thread to interrupt when the reply arrives; run and restoreInitialSettings pass the
         * current thread.
         */
        public Thread  thread    = null;
        /**
         * Set by the callback together with error, just before the interrupt.
         */
        public boolean settingComplete = false;
        public int     error = -763;
        /**
         * Setting name that a reply must match before the callback completes the wait.
         */
        public String  dataRequest = null;
        
        SettingCommunication(String dataRequest, Thread thread) {
            this.dataRequest = dataRequest;
            this.thread = thread;
        }
        
    }












	/**
	 * Validates a measurement slot's device name and updates its readout label and visibility. It
	 * then stops any running scan and rebuilds the event job, which re-derives
	 * measurementDeviceFlag and fakeData.
	 */
	class MeasurementDeviceTFPropListener implements
			PropertyChangeListener
	{
		int iiDevice;

		MeasurementDeviceTFPropListener(int ii)
		{
			iiDevice = ii;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			String value = (String) measurementDeviceTF[iiDevice].getValue(), s;

			s = value.trim().toUpperCase();

			if (s.length() <= 0)
			{
				// Blank out the device name.
				measurementDevice[iiDevice] = new String("");
			}
			else
			{
				// 'FAKE' becomes FAKE plus the slot number, e.g. 'FAKE3' for slot 2, the exact
				// form setupEvent tests to mark the slot as fake.
				if (s.equals("FAKE"))
				{
					measurementDevice[iiDevice] = new String("FAKE"
							+ (iiDevice + 1));
				}
				else
				{
					// Invalid names keep the slot's previous device, and the field shows the
					// previous name.
					if (s.length() < 4)
					{
						messageWindow.severe("Illegal Name", Color.RED);
						s = new String(measurementDevice[iiDevice]);
					}
					else
					{
						// Make the 2nd character a colon.
						StringBuffer newS = new StringBuffer(s);
						newS.setCharAt(1, ':');
						s = newS.toString();

						if (nameToDi(s) != 0)
						{
							// A good name.
							measurementDevice[iiDevice] = new String(s);
						}
						else
						{
							s = new String(measurementDevice[iiDevice]);
						}
					} // name not FAKE.
				} // name not blank line
			} // name nor blank.
			// The field shows s: the normalised name, the previous name, or just 'FAKE' while
			// measurementDevice holds the numbered form.
			if (!value.equals(s))
			{
				value = s;
			}
			measurementDeviceTF[iiDevice].setValue(value);

			measurementScanDataLabel[iiDevice]
					.setText(measurementDevice[iiDevice] + ": ");

			if (measurementDevice[iiDevice].length() <= 0)
			{
				measurementScanDataPanel[iiDevice].setVisible(false);
			}
			else
			{
				measurementScanDataPanel[iiDevice].setVisible(true);
			}

			// If the scan is in progrss--StopScan
			if (doScan != null && doScan.getScanning())
			{
				stopButton.doClick();
			}
			// Set up the DMQ event jobs again.
			setupDMQJobs.setupEvent();
		} // propertyChange()
	}


	/**
	 * Keeps measurementMax for one slot in step with its field; the next scan uses it for plot
	 * ranges and fake peak height.
	 */
	class MeasurementMaxTFPropListener implements PropertyChangeListener
	{
		int iiDevice;

		MeasurementMaxTFPropListener(int ii)
		{
			iiDevice = ii;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			measurementMax[iiDevice] = ((Number) measurementMaxTF[iiDevice]
					.getValue()).doubleValue();

			measurementMaxTF[iiDevice].setValue(measurementMaxTF[iiDevice]
					.getValue());
		}
	}


	/**
	 * Keeps measurementInitial for one slot; it becomes the placeholder value of unmeasured points
	 * at the next scan or file read.
	 */
	class MeasurementInitialTFPropListener implements
			PropertyChangeListener
	{
		int iiDevice;

		MeasurementInitialTFPropListener(int ii)
		{
			iiDevice = ii;
		}

		public void propertyChange(PropertyChangeEvent e)
		{
			measurementInitial[iiDevice] = ((Number) measurementInitialTF[iiDevice]
					.getValue()).doubleValue();

			measurementInitialTF[iiDevice]
					.setValue(measurementInitialTF[iiDevice].getValue());
		}
	}


	/**
	 * Handles Start, Stop and Resume, and sets the enabled state of the three buttons after each.
	 */
	class ScanButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			// Start refuses equal x and y devices in two-device mode, stops any running scan
			// waiting up to 10 s, then builds a new DoScan from a snapshot of the current
			// settings.
			if (ae.getSource() == startButton)
			{
				// If the 2 devices are the same, don't run.
				if (xDevice.equals(yDevice) && !oneDeviceScan)
				{
					messageWindow
							.severe(
									"Scan Aborted--The Two Scan Devices are the Same",
									Color.RED);
					return;
				}

				if (doScan != null && doScan.getScanning())
				{
					doScan.stop(true);
				}

				// The constructor copies the arrays and names, so edits after this point affect
				// only the next Start.
				doScan = new DoScan(xDevice, xDeviceSet, xMin, xMax, xStepSize,
						readPeriod,

						yDevice, yDeviceSet, yMin, yMax, yStepSize,

						measurementDevice, measurementMin, measurementMax,
						measurementInitial, measurementDeviceFlag,

						numMeasurementsToAverage, numEventsToWait,
						numEventsToWaitBetweenRows,

						fakeData, fakeDataEventDevice, autoColorRange,
						extendedColorPaletteSelection,

						oneDeviceScan, showPoints, connectPoints, pointSize,
						lineWidth, autoMeasRange, grid, plotOverlay,
						freezePlotLimits, restoreInitial,

						monitorFlag, monitorType,
						monitorDevice, monitorMin, monitorMax,
						timeoutSettingAbort,
						numSettingTimeoutRetries,
						settingTimeoutPeriod);

				doScan.start();

				startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
			}
			else if (ae.getSource() == stopButton)
			{
				if (doScan == null)
				{
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}

				// Waits for the thread only if it is running; otherwise stop just marks the plots
				// complete.
				if (doScan.getScanning())
				{
					doScan.stop(true);
				}
				else
				{
					doScan.stop(false);
				}

				startButton.setEnabled(true);

				// Resume is offered only for a scan that started and has not completed; run clears
				// started at completion.
				if (doScan.getStarted())
				{
					resumeButton.setEnabled(true);
				}
				else
				{
					resumeButton.setEnabled(false);
				}
				stopButton.setEnabled(false);
			}
			else if (ae.getSource() == resumeButton)
			{
				if (doScan == null)
				{
					return;
				}

				// Continues from the saved point, or starts afresh if the scan had completed.
				doScan.resume();

				startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
			}
		}
	}


	/**
	 * Timer task run every 200 ms. It performs a Stop click the scan thread asked for, shows the
	 * time, and refreshes each readout from scanReadings: 'NA' in orange when no reading exists,
	 * 'Error' in red for an error code, otherwise the formatted value in dark green.
	 */
	class DisplayUpdater extends TimerTask
	{
		public void run()
		{
			String valueStr;

			if (stopButtonDoClick)
			{
				// Clicks before clearing the flag; the Stop handler resets the buttons for a scan
				// that ended on its own.
				stopButton.doClick();
				stopButtonDoClick = false;
			}

			// Update the time.
			timeLabel.setText(simpleDateFormat.format(new Date()));

			// Update the x device.
			DataPoint dp;
			synchronized (scanReadings)
			{
				// Reading names are keys filled by the periodic job; the setting readbacks below
				// use the '_' names.
				dp = scanReadings.get(xDevice);
			}
			if (dp == null)
			{
				xScanDataData.setText("NA");
				xScanDataData.setForeground(Color.orange);
			}
			else
			{
				if (dp.error != 0)
				{
					xScanDataData.setText("Error");
					xScanDataData.setForeground(Color.red);
				}
				else
				{
					valueStr = nf.format(dp.reading);
					// Single-character values get two leading spaces: 5.0 formats as '5' and shows
					// as '  5'.
					if (valueStr.length() <= 1)
					{
						valueStr = "  " + valueStr;
					}
					xScanDataData.setText(valueStr);
					xScanDataData.setForeground(darkGreen);
				}
			}

			// Update the y device.
			synchronized (scanReadings)
			{
				dp = scanReadings.get(yDevice);
			}
			if (dp == null)
			{
				yScanDataData.setText("NA");
				yScanDataData.setForeground(Color.orange);
			}
			else
			{
				if (dp.error != 0)
				{
					yScanDataData.setText("Error");
					yScanDataData.setForeground(Color.red);
				}
				else
				{
					valueStr = nf.format(dp.reading);
					if (valueStr.length() <= 1)
					{
						valueStr = "  " + valueStr;
					}
					yScanDataData.setText(valueStr);
					yScanDataData.setForeground(darkGreen);
				}
			}

			// Update the measurement devices.
			for (int i = 0; i < maxMeasurementDevices; i++)
			{
				// Only flagged slots are refreshed. Fake slots read the 'FAKE' plus number key
				// that DoScan fills, so they show 'NA' until a scan has computed a value.
				if (measurementDeviceFlag[i])
				{
					synchronized (scanReadings)
					{
						dp = scanReadings.get(measurementDevice[i]);
					}
					if (dp == null)
					{
						measurementScanDataData[i].setText("NA");
						measurementScanDataData[i].setForeground(Color.orange);
					}
					else
					{
						if (dp.error != 0)
						{
							measurementScanDataData[i].setText("Error");
							measurementScanDataData[i].setForeground(Color.red);
						}
						else
						{
							valueStr = nf.format(dp.reading);
							if (valueStr.length() <= 1)
							{
								valueStr = "  " + valueStr;
							}
							measurementScanDataData[i].setText(valueStr);
							measurementScanDataData[i]
									.setForeground(darkGreen);
						}
					}
				}
			}

			// Update the x setting device.
			synchronized (scanReadings)
			{
				dp = scanReadings.get(xDeviceSet);
			}
			if (dp == null)
			{
				xSettingScanDataData.setText("NA");
				xSettingScanDataData.setForeground(Color.orange);
			}
			else
			{
				if (dp.error != 0)
				{
					xSettingScanDataData.setText("Error");
					xSettingScanDataData.setForeground(Color.red);
				}
				else
				{
					valueStr = nf.format(dp.reading);
					if (valueStr.length() <= 1)
					{
						valueStr = "  " + valueStr;
					}
					xSettingScanDataData.setText(valueStr);
					xSettingScanDataData.setForeground(darkGreen);
				}
			}

			// Update the y setting device.
			synchronized (scanReadings)
			{
				dp = scanReadings.get(yDeviceSet);
			}
			if (dp == null)
			{
				ySettingScanDataData.setText("NA");
				ySettingScanDataData.setForeground(Color.orange);
			}
			else
			{
				if (dp.error != 0)
				{
					ySettingScanDataData.setText("Error");
					ySettingScanDataData.setForeground(Color.red);
				}
				else
				{
					valueStr = nf.format(dp.reading);
					if (valueStr.length() <= 1)
					{
						valueStr = "  " + valueStr;
					}
					ySettingScanDataData.setText(valueStr);
					ySettingScanDataData.setForeground(darkGreen);
				}
			}

			// Update the monitor device.
			if (monitorFlag)
			{
				synchronized (scanReadings)
				{
					dp = scanReadings.get(monitorDevice);
				}
				if (dp == null)
				{
					monitorScanDataData.setText("NA");
					monitorScanDataData.setForeground(Color.orange);
				}
				else
				{
					if (dp.error != 0)
					{
						monitorScanDataData.setText("Error");
						monitorScanDataData.setForeground(Color.red);
					}
					else
					{
						valueStr = nf.format(dp.reading);
						if (valueStr.length() <= 1)
						{
							valueStr = "  " + valueStr;
						}
						monitorScanDataData.setText(valueStr);
						monitorScanDataData.setForeground(darkGreen);
					}
				}
			}
		}
	}


	/*******************************************************************************
	 * Clock event combo box listing the 256 clock events and, optionally, a
	 * periodic item.
	 ********************************************************************************/
	public class ClockEventJComboBox extends JComboBox
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Index and key of the Periodic item, placed after events 0 to 255; the frame treats any
		 * event number outside 0 to 255 as periodic.
		 */
		public int PERIODIC_ITEM_NUMBER = 256;

		/**
		 * Maps each displayed item string back to its number, 0 to 256.
		 */
		private Hashtable<String, Integer> items;
		private boolean displayPeriodic, includeEventName,
				includeEventDescription;

		/**************************************************************************
		 * Constructor
		 **************************************************************************/
		public ClockEventJComboBox(boolean displayPeriodic,
				boolean includeEventName, boolean includeEventDescription)
		{
			this.displayPeriodic = displayPeriodic;
			this.includeEventName = includeEventName;
			this.includeEventDescription = includeEventDescription;

			// 256 event items, plus one for Periodic when requested, 257 in total.
			int numOfItems = PERIODIC_ITEM_NUMBER;
			if (this.displayPeriodic)
			{
				numOfItems++;
			}

			items = new Hashtable<String, Integer>(numOfItems);

			String item;
			for (int i = 0; i < numOfItems; i++)
			{
				item = itemString(i);
				addItem(item);

				items.put(item, new Integer(i));
			}
			if (displayPeriodic)
			{
				// Periodic is the initial selection when it is shown; jbInit then selects event
				// 10.
				setSelectedIndex(PERIODIC_ITEM_NUMBER);
			}
			else
			{
				setSelectedIndex(0);
			}

		} // ClockEventsJComboBox()

		/**************************************************************************
		 * Return the full item string to display.
		 **************************************************************************/
		public String itemString(int key)
		{
			String itemStr;

			// Keys outside 0 to 255, including 256, display as 'Periodic'.
			if (key < 0 || key > 255)
			{
				return ("Periodic");
			}

			// Two-digit lower-case hex: 10 gives '0a' and 200 gives 'c8'.
			itemStr = Integer.toHexString(key);
			if (key < 16)
			{
				itemStr = "0" + itemStr;
			}

			if (includeEventName)
			{
				itemStr += "   " + ClockEvent.clockEventNumberToName(key);
			}

			if (includeEventDescription)
			{
				itemStr += "   "
						+ ClockEvent.clockEventNumberToDescription(key);
			}

			return (itemStr);
		}

		/**************************************************************************
		 * Return the clock event from the selected item.
		 **************************************************************************/
		public int eventFromItem(String item)
		{
			// -1 means the string is not one of the items.
			Integer i = items.get(item);

			if (i != null)
			{
				return (i.intValue());
			}
			return (-1);
		}

		/**************************************************************************
		 * Return the clock event string from the selected item.
		 **************************************************************************/
		public String eventStringFromItem(String item)
		{
			int eventNumber = eventFromItem(item);

			// Periodic and unknown items have no name or description.
			if (eventNumber < 0 || eventNumber > 255)
			{
				return ("");
			}
			return (ClockEvent.clockEventNumberToName(eventNumber));
		}

		/**************************************************************************
		 * Return the clock event description from the selected item.
		 **************************************************************************/
		public String eventDescriptionFromItem(String item)
		{
			int eventNumber = eventFromItem(item);

			if (eventNumber < 0 || eventNumber > 255)
			{
				return ("");
			}
			return (ClockEvent.clockEventNumberToDescription(eventNumber));
		}

	}

	

	/**
	 * Callback for device readings
	 *
	 */
	class DMQDeviceReadingCallback extends TimedNumberCallback
	{
		/**
		 * Suppresses reporting of one specific first error; cleared after the first error of any
		 * kind.
		 */
		boolean first = true;
	    	/**
	    	 * store the reading or error of a device 
	    	 */
	    	public 
	    	void dataChanged(final String deviceRequest, final TimedNumber data)
	    	{
	    	    	if(deviceRequest == null)
	    	    	    return;
	    	    	
	    	    	// update current reading for device
	    	    	double val = 0.0;
	    	    	int error = 0;
	    	    	int index;
	    	    	
	    	    	// DoScan sends fake readings with a bare 'FAKE<n>' name and no '@' suffix, so
	    	    	// they are stored under the trimmed name with error 0.
	    	    	if(deviceRequest.trim().startsWith("FAKE"))
	    	    	{
	    	    	    // Fake reads will have no error 
	    	    	    final String key = deviceRequest.trim();
	    	    	    final double r = data.doubleValue();
	    	    	    // Fake data is not an error or with error code
	    	    	    final int e = 0;
	    	    	    long c;

	    	    	    synchronized(scanReadings)
	    	    	    {
	    	    		DataPoint dp = scanReadings.get(key);
	    	    		if(dp == null)
	    	    		    c = 0;
	    	    		else
	    	    		{
		    	    	    c = dp.count;
	    	    		    // Wraps to 0 before the increment, so after Long.MAX_VALUE the next
	    	    		    // count is 1; DoScan resets its baseline when it sees the drop.
	    	    		    if(c == Long.MAX_VALUE)
	    	    			c = 0;
	    	    		}
	    	    	    c++;

	    	    	    // Each reading is stored as a new DataPoint rather than updating the old
	    	    	    // one, so a DataPoint another thread has already fetched never changes
	    	    	    // under it. The lock makes read, count and store a single step.
	    	    	    scanReadings.remove(key);
        	    	    scanReadings.put(key, new DataPoint(e, r, c));

	    	    	}

	    	    	    
	    	    	    return;
	    	    	}
	    	    	
	    	    	// not for multiple measurement devices for a scan device
	    	    	index = deviceRequest.indexOf(nameParseSeparator);


	    	    	// Job names carry a suffix starting at '@', e.g. 'Z:CACHE1@p,67,f' gives the
	    	    	// key 'Z:CACHE1'; a name without it is reported and dropped.
	    	    	if(index < 0)
	    	    	{
	    	    	    // bad read
	    	    	    messageWindow.severe("Bad Data Request on position callback", Color.red);
	    	    	    messageWindow.severe("    " + deviceRequest, Color.red);

	    	    	    return;
	    	    	}
	    	    	
	    	    	String readingDevice = deviceRequest.substring(0, index);
	    	    	final String key = readingDevice.trim();
	    	    	
	    	    	long c;

	    	    	// Error replies are stored with value 0 and the combined error code, and they
	    	    	// still raise the count, so the scan's waits see them and abort on the error
	    	    	// code.
	    	    	if(data instanceof TimedError)
	    	    	{
	    	    	    TimedError te = (TimedError)data;
	    	    	    final int errNo = te.getErrorNumber();
	    	    	    final int facility = te.getFacilityCode();

	    			// the first facility 72 error 1 is not reported
	    	    	    if(!(first && facility == 72 && errNo == 1))
	    	    	    {
		    	    	    messageWindow.severe("Error on Reading " + readingDevice + "  " + facility +" " + errNo, Color.red);
		    	    	    messageWindow.severe("       " + te.getMessage(), Color.red);
	    	    	    }

	    	    	    first = false;
	    	    	    
	    	    	    // Combines facility and error number into the single code kept in
	    	    	    // DataPoint.error.
	    	    	    error = AcnetError.facilityErrorToErrorCode(facility, errNo);
	    	    	    
	    	    	    synchronized(scanReadings)
	    	    	    {
	    	    		DataPoint dp = scanReadings.get(key);
	    	    		if(dp == null)
	    	    		{
	    	    		    c = 0;
	    	    		}
	    	    		else
	    	    		{
		    	    	    c = dp.count;
	    	    		    if(c == Long.MAX_VALUE)
	    	    			c = 0;
	    	    		}
	    	    		
	    	    	    c++;

	    	    		// store a new object so existing DataPoints are not modified
	    	    		
	    	    	    scanReadings.remove(key);
        	    	    scanReadings.put(key, new DataPoint(error, val, c));
	    	    	    }
	    	    	    return;
	    	    	}
	    	    	
	    	    	// Good readings are stored with error 0.
	    	    	val = data.doubleValue();
	    	    	error = 0;
	    	    	
	    	    	synchronized(scanReadings)
	    	    	{
	    	    		DataPoint dp = scanReadings.get(key);
	    	    		if(dp == null)
	    	    		    c = 0;
	    	    		else
	    	    		{
		    	    	    c = dp.count;
	    	    		    if(c == Long.MAX_VALUE)
	    	    			c = 0;
	    	    		}

	    	    	    c++;
	    	    	    
	    	    	    scanReadings.remove(key);
        	    	    scanReadings.put(key, new DataPoint(error, val, c));
	    	    		
	    	    	}

	    	    	return;
	    	    	
	    	}
	}


	/**
	 * Set up the Device Message Queue jobs for the periodic readings,
	 * the settings and the event readings.
	 *
	 */
	class SetupDMQJobs
	{
		/**
		 * Rebuilds the periodic reading job for the scan devices: the reading and setting names of
		 * x, plus those of y in two-device scans.
		 */
		void setupPeriodic()
		{
			// this handles a recursive call the prevent looping
			if(doNotDoSetupPeriodic)
				return;
			
			doNotDoSetupPeriodic = true;
			
			// The previous job is disposed before a new one is created from the current names.
			if(scanDeviceReadingJob != null)
			{
				scanDeviceReadingJob.dispose();
			}
				// setup device reading table with scaning devicer
				String change = "@p," + readPeriod + ",f";
				Set<String> devices = new HashSet<String>();
				// With the default 67 ms the suffix is '@p,67,f', so the x requests read
				// 'Z:CACHE1@p,67,f' and 'Z_CACHE1@p,67,f'; the set drops any duplicate.
				devices.add(xDevice + change);
				devices.add(xDeviceSet + change);

				if(!oneDeviceScan)
				{
					devices.add(yDevice + change);
					devices.add(yDeviceSet + change);
				}

				scanDeviceReadingJob = daqClient.createReadingJob(devices);
			// Readings arrive in the periodic callback, which stores them by the name before '@'.
			scanDeviceReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);
			
			doNotDoSetupPeriodic = false;
		}
		
		/**
		 * Rebuilds the setting job over the setting names only; ScanDeviceSettingCallback compares
		 * reply names against these same names.
		 */
		void setupSetting()
		{
			if(scanDeviceSettingJob != null)
				scanDeviceSettingJob.dispose();
	
			// setup setting jobs for the scan position devices
			Set<String> scanDevices = new HashSet<String>();
			
			scanDevices.add(xDeviceSet);
			if(!oneDeviceScan)
			{
				scanDevices.add(yDeviceSet);
			}

			scanDeviceSettingJob = daqClient.createSettingJob(scanDevices);
		}

		//////////////////////////////////////////////////////////////////
		// Event devices
		void setupEvent()
		{
			// this handles a recursive call the prevent looping
			if(doNotDoSetupEvent)
				return;
			
			// Rebuilds the event reading job for the measurement devices and the monitor. Along
			// the way it sets measurementDeviceFlag and fakeData for each slot, and monitorFlag.
			doNotDoSetupEvent = true;
			
			boolean monitorFound = false;
			
			if(measurementReadingJob != null)
			{
				measurementReadingJob.dispose();
			}
			
			Set<String> readingDevices = new HashSet<String>();
			for(int i=0; i < maxMeasurementDevices; i++)
			{
				// A blank slot is switched off entirely.
				if(measurementDevice[i].length() <= 0)
				{
					fakeData[i] = false;
					measurementDeviceFlag[i] = false;
					continue;
				}
				
				measurementDeviceFlag[i] = true;

				// A real device is requested on the clock event, or periodically when the Periodic
				// item is selected.
				if(!measurementDevice[i].equals("FAKE" + (i+1)))
				{
					String change;

					// Event 10, type H and delay 0 give '@e,a,H,0'.
					if((measurementClockEvent >= 0) && (measurementClockEvent <= 255))
						change = "@e," + Integer.toHexString(measurementClockEvent) 
						 	      + ","   + measurementDelayType 
							      + ","   + measurementDelayOrPeriod;
					else
					{
						// Periodic requests use at least 50 ms, so a delay of 0 becomes '@P,50,f'.
						// Updating the field fires its listener, whose call back into setupEvent
						// returns at once through the guard.
						if(measurementDelayOrPeriod < 50)
						{
							measurementDelayOrPeriod = 50;
					
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}	

						change = "@P," + measurementDelayOrPeriod + ",f";
					}
					
					readingDevices.add(measurementDevice[i] + change);

					fakeData[i] = false;
		
					// A monitor that is also a measurement device is already requested, so it is
					// not added twice.
					if(monitorFlag && (measurementDevice[i].equals(monitorDevice)))
					{
						monitorFound = true;
					}
				}
				else
				{
					// Fake slot: no real device is read. Its event device is requested with the
					// same suffix, so that device's count paces the fake points.
					fakeData[i] = true;
					String change;

					if((measurementClockEvent >= 0) && (measurementClockEvent <= 255))
						change = "@e," + Integer.toHexString(measurementClockEvent) 
						 	      + ","   + measurementDelayType 
							      + ","   + measurementDelayOrPeriod;
					else
					{
						if(measurementDelayOrPeriod < 50)
						{
							measurementDelayOrPeriod = 50;
					
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}	

						change = "@P," + measurementDelayOrPeriod + ",f";
					}

					readingDevices.add(fakeDataEventDevice[i] + change);
				}
			}
			
			// With nothing to read, no new job is created until a device is set.
			if(readingDevices.size() <= 0)
			{
			    if(messageWindow != null)
				messageWindow.info("No Measurement Devices", Color.RED);
			    doNotDoSetupEvent = false;
			    return;
			}
			
			// monitorFlag follows the name: it is set for any non-empty monitorDevice.
			if(monitorDevice.length() <= 0)
			{
				monitorFlag = false;
				
			}
			else
			{
				monitorFlag = true;
				if(!monitorFound)
				{
					String change;

					if((measurementClockEvent >= 0) && (measurementClockEvent <= 255))
						change = "@e," + Integer.toHexString(measurementClockEvent) 
							 				      	+ "," + measurementDelayType 
							 				      	+ "," + measurementDelayOrPeriod;
					else
					{
						if(measurementDelayOrPeriod < 50)
						{
							measurementDelayOrPeriod = 50;
					
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}


						change = "@P," + measurementDelayOrPeriod + ",f";
					}


					readingDevices.add(monitorDevice + change);
				}
			}

			if(readingDevices.size() <= 0)
			{
			    if(messageWindow != null)
				messageWindow.info("No Measurement or MonitorDevices", Color.RED);
			    doNotDoSetupEvent = false;
			    return;
			}


			// Event readings arrive in the event callback, the same one DoScan feeds fake values
			// into.
			measurementReadingJob = daqClient.createReadingJob(readingDevices);
			measurementReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);
			
			doNotDoSetupEvent = false;
		}
	}

			
	/**
	 * Callback for scan device settings
	 *
	 */
	class ScanDeviceSettingCallback extends TimedNumberCallback
	{
		/**
		 * Wait record of the thread this callback signals. When it is null, or its name is null,
		 * the callback only reports errors.
		 */
		SettingCommunication settingCommunication = null;
		
		ScanDeviceSettingCallback(SettingCommunication settingCommunication)
		{
			this.settingCommunication = settingCommunication;
		}
	    	/**
	    	 * report setting errors and signal completion of the setting 
	    	 */
	    	public 
	    	void dataChanged(final String sDeviceName, final TimedNumber data)
	    	{
	    	    	if(sDeviceName == null)
	    	    	    return;
	    	    	
	    	    	if(settingCommunication == null)
	    	    	{
	    	    	    if(data instanceof TimedError)
	        	    	{
		    	    	    TimedError te = (TimedError)data;
		    	    	    final int errNo = te.getErrorNumber();
		    	    	    final int facility = te.getFacilityCode();
		    	    
		    	    	    messageWindow.severe("Error on Set" + facility +" " + errNo, Color.red);
		    	    	    messageWindow.severe("       " + te.getMessage(), Color.red);
		    	    	} 	    	    	    
	    	    	    return;
	    	    	}
	    
	    	    	if(settingCommunication.dataRequest == null)
	    	    	{
	    	    	    if(data instanceof TimedError)
	        	    	{
		    	    	    TimedError te = (TimedError)data;
		    	    	    final int errNo = te.getErrorNumber();
		    	    	    final int facility = te.getFacilityCode();
		    	    
		    	    	    messageWindow.severe("Error on Set" + facility +" " + errNo, Color.red);
		    	    	    messageWindow.severe("       " + te.getMessage(), Color.red);
		    	    	} 	    	    	    
	    	    	    return;
	    	    	}
	    	    	    
	    	    	// The job reports for all its devices; only a reply for the awaited setting
	    	    	// name completes the wait.
	    	    	if(!settingCommunication.dataRequest.equals(sDeviceName))
	    	    	{
	    	    	    // not the request being waited for
	    	    	    return;
	    	    	}
	    	    	
	    	    	int error = 0;
	       	    	
	    	    	if(data instanceof TimedError)
	    	    	{
		    	    TimedError te = (TimedError)data;
		    	    final int errNo = te.getErrorNumber();
		    	    final int facility = te.getFacilityCode();
		    
		    	    messageWindow.severe("Error on Set" + facility +" " + errNo, Color.red);
		    	    messageWindow.severe("       " + te.getMessage(), Color.red);
		    	    // The combined code is nonzero, which makes the waiting thread abort or
		    	    // report.
		    	    error = AcnetError.facilityErrorToErrorCode(facility, errNo);
	    	    	}	    	    	    
	    	    	
	    	    	// The result fields are set before the interrupt, and the woken thread reads
	    	    	// them in its catch block.
	    	    	synchronized(settingCommunication)
	    	    	{
	    	    	    settingCommunication.error = error;
	    	    	    settingCommunication.settingComplete = true;
	    	    	}
	    	    	
	    	    	// The interrupt ends the waiting thread's timeout sleep; that is the
	    	    	// completion signal.
	    	    	if(settingCommunication.thread != null)
	    	    	    settingCommunication.thread.interrupt();
	    	    	
	    	}
	}
}
