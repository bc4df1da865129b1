/*
 * Swing window that sets up a networked vector signal analyzer and plots the sweep traces it
 * returns. At start-up it reads six accelerator devices through a DAQ job, writes three setting
 * devices, arms a timer channel, builds six rows of controls and starts a background timer that
 * checks a request flag every two seconds. The reading callback stores each value and marks one
 * bit per device. The Initialize VSA button runs the instrument's setup command sequence only when
 * all six bits are set, and it derives the frequencies, sweep delays and display scaling from
 * those readings. Start Measurement picks a save folder and a channel and raises the flag, so the
 * next timer tick fetches a waveform into a new chart frame; Save Measurement writes the last
 * plotted points to a file.
 */
package gov.velvetro.controls.applications.pbarvsadisplay;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.data.DefaultDataSource;
import cern.jdve.interactor.DataPickerInteractor;
import cern.jdve.interactor.ZoomInteractor;
import cern.jdve.renderer.PolylineChartRenderer;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.TimerChannel;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JSimpleControlsFrame;
import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One instance serves as the listener for every button, text field and the point spinner, and
 * receives the DAQ setting and reading callbacks. The handler methods tell sources apart by
 * comparing object identity with the component fields.
 */
public final class PbarVSADisplay extends JControlsFrame implements
		ActionListener, ChangeListener, SettingCompleteCallback, ReadingCallback {

	private static final long serialVersionUID = 1L;

	// Define class boolean for bugs
	private static boolean classBugs = true;

	// Define status bar for program
	private static ControlsWidget statusbar;

	// Pointer to final instance of this class object
	public static PbarVSADisplay pbarVSADisplay = null;

	// Progress bar stuff
	private JProgressBar progress = null;
	/**
	 * A new frame is built by createProgressBar for each fetch and disposed both by getVSAData and
	 * by the timer task's finally block, so this field always refers to the most recent progress
	 * window.
	 */
	private JSimpleControlsFrame progressFrame = null;

	//Vsa data sources, data sets, and jDataViewer objects
	private DefaultDataSource vsaData = null;
	/**
	 * Holds the single data set that createPlotDataSource puts at index 0 of vsaData; both objects
	 * are replaced on every successful fetch.
	 */
	private DefaultDataSet vsaDataSet = null;
	/**
	 * Created in createChart and given its data source in createPlotDataSource, so createChart
	 * must run before createPlotDataSource; getVSAData calls them in that order.
	 */
	private PolylineChartRenderer polylineChartRenderer = null;
	/**
	 * Each fetch builds a new chart for its own frame; this field refers only to the latest one,
	 * and earlier frames keep their own charts.
	 */
	private Chart plot = null;

	// Timer to control getting the vsa data.
	private Timer retrieveLoggedDataTimer = null;
	/**
	 * Set to true on the Swing event thread by Start Measurement, and read and cleared by
	 * GetVSADataTimer on the java.util.Timer thread. One button press therefore causes at most one
	 * fetch, on the next tick, which comes up to about two seconds later.
	 */
	private boolean getVSAData = false;

	// PbarVSAControl object for use with this display
	private static PbarVSAControl pbarVSAControl;

	//Two dimensional array to hold returned x,y scaled vertical axis type plot point data values.
	private double[][] scaledWaveformDataPoints = new double[2][1600];

	// Panel for buttons used in this program
	private JPanel measurementButtonPanel = null;

	// Panel for scaling things
	private JPanel scalingPanel = null;

	// Panel for bandwidth stuff
	private JPanel bandwidthPanel = null;

	// Panel for points, buffer, and traces
	private JPanel pointsAndTracesPanel = null;

	// Panel for trigger stuff
	private JPanel triggerPanel = null;

	// Panel for miscellaneous stuff
	private JPanel miscPanel = null;

	// Panels for each scaling field
	private JPanel centerFrequencyPanel = null;
	private JPanel frequencySpanPanel = null;
	private JPanel yScalingPanel = null;

	private JPanel videoBWPanel = null;
	private JPanel referenceLevelPanel = null;
	private JPanel resolutionBandwidthPanel = null;

	private JPanel numberOfPointsPanel = null;
	private JPanel bufferPanel = null;
	private JPanel numberOfTracesPanel = null;

	private JPanel triggerEventPanel = null;
	private JPanel triggerDelayPanel = null;

	private JPanel everyNTracesPanel = null;
	private JPanel buildCommandPanel = null;

	// Text fields for each scaling field
	public JTextField centerFrequencyTextField = null;
	public JTextField frequencySpanTextField = null;
	public JTextField yScalingTextField = null;

	public JTextField resolutionBandwidthTextField = null;
	public JTextField referenceLevelTextField = null;
	public JTextField videoBWTextField = null;

	public JTextField bufferTextField = null;
	public JTextField numberOfTracesTextField = null;

	public JTextField triggerEventTextField = null;
	public JTextField triggerDelayTextField = null;

	public JTextField verticalSigmaTextFieldOld = null;
	public JTextField verticalMeanTextField = null;
	public JTextField dataDelayTextField = null;

	public JTextField everyNTracesTextField = null;
	public JTextField buildCommandTextField = null;

	// Labels for each scaling field.
	private JLabel centerFrequencyLabel = null;
	private JLabel frequencySpanLabel = null;
	private JLabel yScalingLabel = null;

	private JLabel resolutionBandwidthLabel = null;
	private JLabel referenceLevelLabel = null;
	private JLabel videoBWTextLabel = null;

	private JLabel numberOfPointsLabel = null;
	private JLabel bufferLabel = null;
	private JLabel numberOfTracesLabel = null;

	private JLabel triggerEventLabel = null;
	private JLabel triggerDelayLabel = null;

	private JLabel everyNTracesLabel = null;
	private JLabel buildCommandLabel = null;

	// Measurement buttons
	private JButton initVSA = null;
	private JButton startMeasurement = null;
	private JButton saveMeasurement = null;

	private JSpinner selectPoints = null;

	/**
	 * Stays 0 until initVSA sets it to 801 or a spinner command succeeds. It sets the length of
	 * the plot arrays in createPlotDataSource, so at 0 the chart receives an empty data set.
	 */
	private int numberOfDataPoints = 0;
	/**
	 * Together with xPlotValues, holds the last plotted trace; writeDataToFile reads both arrays.
	 * While they are null, only the file header is written.
	 */
	private double[] yPlotValues = null;
	private double[] xPlotValues = null;
	/**
	 * Starts at 1 because index 0 of the data source is taken by the set that createPlotDataSource
	 * adds.
	 */
	private int nextValues = 1;
	
	/**
	 * The last value parsed from the trigger event field as hexadecimal; for example, entering
	 * "90" gives 144, which is 0x90.
	 */
	private int triggerEventNumber = 0;

	// For printing as floating point or scientific notation
	private static DecimalFormat exp = new DecimalFormat("0.##E0");

	// Names and corresponding values for the acnet setting values for
	// initializing VSA. Arrays have to have the same lengths of course.
	private final String[] settingDeviceNames = {
			"A:MXAD08", // VSA experiment, set to 10
			"A:MXAD09", // VSA rev length, set to 2
			"A:MXAD0A" }; // VSA total length, set to 2

	// Acnet setting devices to just be read for the vsa settings.
	private final String[] readingDeviceNames = {
			"A:VSAOSC", // local oscillator frequency in MHz
			"A:R1TSTR", // rev 1 target start time in seconds
			"A:R1TTOT",	// rev 1 target duration in seconds
			"A:STMAVG", // averages count
			"A:STMRFL", // vertical reference level
			"A:STMSCL"}; // vertical division scale in dB	
	
	/**
	 * Paired by index with settingDeviceNames: A:MXAD08 gets 10, A:MXAD09 gets 2 and A:MXAD0A gets
	 * 2. setACNETDevices loops over the length of the names array, so this array must be at least
	 * as long.
	 */
	private final double[] settingDeviceValues = { 
    		10., // vsa experiment device value
    		 2., // rev 1 length
    		 2.  // total length
	};	
	
	// Value for the center frequency
	private double centerFrequency = 0.;

	// Value for the frequency span, in Hz
	private double frequencySpan = 200.;
	
	// A rough value for the revolution frequency, in Hz
	private double revolutionFrequency = 628820.;	
	
	// Values to be obtained from reading of acnet devices
	// for settings needed for the vsa.
	private double a_vsaosc = 0.;
	/**
	 * Each of these a_ fields holds the last error-free reading of one device and stays 0 until
	 * its callback arrives. initVSA turns them into frequency, sweep delay, averaging and display
	 * settings.
	 */
	private double a_r1tstr = 0.;
	private double a_r1ttot = 0.;
	private double a_stmavg = 0.;
	private double a_stmrfl = 0.;
	private double a_stmscl = 0.;
	 
	// Decide when all reading return data to initialize the vsa
	private BitSet readingDataReturned = null;
	/**
	 * Bit indices used in readingDataReturned. reading() chooses the bit by matching the device
	 * name, not by position in readingDeviceNames. The six indices are distinct, 0 to 5, so a
	 * cardinality of 6 means each device has returned at least one error-free value.
	 */
	private static final int A_VSAOSC = 0;
	private static final int A_R1TSTR = 1;
	private static final int A_R1TTOT = 2;
	private static final int A_STMAVG = 3;
	private static final int A_STMRFL = 4;
	private static final int A_STMSCL = 5;	
	
	// vsa timer stuff
	private TimerChannel vsaTimerChannel = null;
	/**
	 * The initial delay given to the timer channel. Entering a value in the trigger delay field
	 * replaces it and resends it to the channel.
	 */
	private double vsaTimerDelay = 0.;
	/**
	 * A one-element event list, 0x90 at start. The trigger event field overwrites element 0 and
	 * passes the whole array to setEvents again.
	 */
	private int[] vsaTimerEvents = { 0x90 };
	
	// File saving stuff
	private File fileDirectory = null;
	/**
	 * Becomes true once a location is chosen, either through the dialog in selectFileWritingArea
	 * or through a menu action. While it is false, Start Measurement asks for a location first;
	 * cancelling that dialog leaves it false.
	 */
	private boolean fileWritePathSelected = false;
	
	// Pulldown menu
	private JMenuBar menuBar = null;
	
	// VSA channel number
	private int channelNumber = -1;

	/**
	 * All setup happens in initProgram, so the constructor returns only after the window is
	 * visible and the polling timer is scheduled. The static pbarVSADisplay is still null during
	 * this call, because main assigns it afterwards.
	 */
	public PbarVSADisplay() {

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " PbarVSADisplay() constructor method called" );
		
		initProgram();						
	}
	
	//===============================================================================
	//
	//  PbarVSADisplay.testInitProgram()
	//
	//===============================================================================	
	private void testInitProgram() {
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.testInitProgram() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.testInitProgram() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.testInitProgram() method called" );
		
		// Get the status bar widget
		statusbar = getWidget("Status");
		
		// Set up the pull down menu stuff
		menuBar = getJMenuBar();
		
		setupMenuActions();
		
		// File writing stuff
		fileDirectory = new File("\\\\fileserver.example\\console_temp\\pbar\\Studies");
		
		if (!fileWritePathSelected)
			selectFileWritingArea();
	}
	
	//===============================================================================
	//
	//  PbarVSADisplay.initProgram()
	//
	//===============================================================================
	private void initProgram() {

		// Get the status bar widget
		statusbar = getWidget("Status");

		// statusbar is fetched on the line above this one; displaySomeStatus dereferences it, so
		// the status calls must stay after that fetch.
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.initProgram() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.initProgram() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.initProgram() method called" );
		
		// File writing stuff
		fileDirectory = new File("\\\\fileserver.example\\console_temp\\pbar\\Studies");
		
		// Created before the reading job starts, because reading() may set bits as soon as that
		// job delivers values. It is sized for the six reading devices.
		readingDataReturned = new BitSet(6);
		
		//=======================================================================
		//
		// Set up the pull down menu stuff
		//
		//=======================================================================
		menuBar = getJMenuBar();
		
		// After the menu actions are registered, the reading job starts before the setting job, as
		// the comment below requires. Both jobs are started without waiting for their results,
		// which arrive later through reading() and settingComplete().
		setupMenuActions();

		// Things in this method must be done first
		initOnceImmmediateReadingDAQJob();

		// Next set the acnet devices
		setACNETDevices(settingDeviceNames, settingDeviceValues);
		
		//========================================================================
		//
		// vsa timer stuff
		//
		//========================================================================
		vsaTimerChannel = new TimerChannel("D:VSATRG");
		// The timer channel receives its event list and delay before it is turned on. Later edits
		// in the trigger fields call setEvents and setDelay on this same object, so the field must
		// keep this instance.
		vsaTimerChannel.setEvents(vsaTimerEvents);
		vsaTimerChannel.setDelay(vsaTimerDelay);
		vsaTimerChannel.timerOn(true);
		
		// Debug output only: it lists each armed event and the delay.
		if (classBugs) {
			for (int i = 0; i < vsaTimerEvents.length; i++) {
				System.out.println("Time: " + timeStamper()
					+ " vsaTimerEvents[ " + i + " ] = " + vsaTimerEvents[i]);
			}
		}
		
		if (classBugs) {
			System.out.println("Time: " + timeStamper()
				+ " vsaTimerChannel.getDelay() = " + vsaTimerDelay);
		}
		//========================================================================		
		//
		//  Set up the display stuff.
		//
		//=======================================================================
		getContentPane().setLayout(new GridLayout(6, 1));

		// Measurement Button Panel =========================================
		
		measurementButtonPanel = new JPanel();
		// The content pane uses a six-row grid, so each add below fills the next row in this
		// order: buttons, scaling, bandwidth, points and traces, trigger, miscellaneous.
		measurementButtonPanel.setLayout(new GridLayout(1, 3));

		initVSA = new JButton("Initialize VSA");
		// Each button registers this window as its listener; actionPerformed compares
		// e.getSource() with the button fields to choose the action.
		initVSA.addActionListener(this);
		initVSA.setBorder(BorderFactory.createBevelBorder(0));
		initVSA.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 15));
		
		startMeasurement = new JButton("Start Measurement");
		startMeasurement.addActionListener(this);
		startMeasurement.setBorder(BorderFactory.createBevelBorder(0));
		startMeasurement.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 15));

		saveMeasurement = new JButton("Save Measurement");
		saveMeasurement.addActionListener(this);
		saveMeasurement.setBorder(BorderFactory.createBevelBorder(0));
		saveMeasurement.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 15));
				
		//
		// On the measurement panel
		//
		measurementButtonPanel.add(initVSA);
		measurementButtonPanel.add(startMeasurement);
		measurementButtonPanel.add(saveMeasurement);
		
		//
		// On the main panel
		//
		getContentPane().add(measurementButtonPanel);
		
		// Scaling Panel =======================================================
		scalingPanel = new JPanel();
		scalingPanel.setLayout(new GridLayout(1, 3));

		centerFrequencyPanel = new JPanel();
		centerFrequencyPanel.setLayout(new GridLayout(1, 2));

		centerFrequencyLabel = new JLabel("        Center Frequency Hz");
		centerFrequencyTextField = new JTextField();
		// Pressing Enter in a JTextField fires an ActionEvent, so each field's handler in
		// actionPerformed runs on Enter and not on every keystroke.
		centerFrequencyTextField.addActionListener(this);

		centerFrequencyPanel.add(centerFrequencyLabel);
		centerFrequencyPanel.add(centerFrequencyTextField);
		
		frequencySpanPanel = new JPanel();
		frequencySpanPanel.setLayout(new GridLayout(1, 2));

		frequencySpanLabel = new JLabel("        Frequency Span Hz");
		frequencySpanTextField = new JTextField();
		frequencySpanTextField.addActionListener(this);
		
		frequencySpanPanel.add(frequencySpanLabel);
		frequencySpanPanel.add(frequencySpanTextField);
		
		yScalingPanel = new JPanel();
		yScalingPanel.setLayout(new GridLayout(1, 2));

		yScalingLabel = new JLabel("              Vertical Scale dB");
		yScalingTextField = new JTextField(10);
		yScalingTextField.addActionListener(this);
		
		yScalingPanel.add(yScalingLabel);
		yScalingPanel.add(yScalingTextField);

		// Now set up the scaling panel display
		
		scalingPanel.add(centerFrequencyPanel);
		scalingPanel.add(frequencySpanPanel);
		scalingPanel.add(yScalingPanel);

		getContentPane().add(scalingPanel);

		// Bandwidth Panel =====================================================
		bandwidthPanel = new JPanel();
		bandwidthPanel.setLayout(new GridLayout(1, 3));

		resolutionBandwidthPanel = new JPanel();
		resolutionBandwidthPanel.setLayout(new GridLayout(1, 2));

		resolutionBandwidthLabel = new JLabel(" Resolution Bandwidth kHz");
		resolutionBandwidthTextField = new JTextField(10);
		resolutionBandwidthTextField.addActionListener(this);
		
		resolutionBandwidthPanel.add(resolutionBandwidthLabel);
		resolutionBandwidthPanel.add(resolutionBandwidthTextField);
		
		referenceLevelPanel = new JPanel();
		referenceLevelPanel.setLayout(new GridLayout(1, 2));

		referenceLevelLabel = new JLabel("         Reference Level dB");
		referenceLevelTextField = new JTextField(10);
		referenceLevelTextField.addActionListener(this);
		
		referenceLevelPanel.add(referenceLevelLabel);
		referenceLevelPanel.add(referenceLevelTextField);
		
		videoBWPanel = new JPanel();
		videoBWPanel.setLayout(new GridLayout(1, 2));

		videoBWTextLabel = new JLabel("       Video Bandwidth kHz");
		videoBWTextField = new JTextField(10);
		videoBWTextField.addActionListener(this);
		
		videoBWPanel.add(videoBWTextLabel);
		videoBWPanel.add(videoBWTextField);
		
		// Now to display all the bandwidth stuff
		
		bandwidthPanel.add(resolutionBandwidthPanel);
		bandwidthPanel.add(referenceLevelPanel);
		bandwidthPanel.add(videoBWPanel);
		
		getContentPane().add(bandwidthPanel);

		// Points And Traces Panel
		pointsAndTracesPanel = new JPanel();
		pointsAndTracesPanel.setLayout(new GridLayout(1, 3));

		// Number Of Points Panel
		numberOfPointsPanel = new JPanel();

		numberOfPointsLabel = new JLabel("Number of Points");
		// The leading space in each choice matters: stateChanged appends the value directly to
		// "SWE:POIN", so " 801" yields the command "SWE:POIN 801".
		String[] points = { " 51", " 101", " 201", " 401", " 801", " 1601" };
		SpinnerListModel sweepPoints = new SpinnerListModel(points);
		selectPoints = new JSpinner(sweepPoints);
		// The initial choice " 801" matches the point count that initVSA sends. The value is set
		// before the listener is attached, so no change event fires at start-up.
		selectPoints.setValue(" 801");
		selectPoints.addChangeListener(this);

		numberOfPointsPanel.add(numberOfPointsLabel);
		numberOfPointsPanel.add(selectPoints);
		
		bufferPanel = new JPanel();
		bufferPanel.setLayout(new GridLayout(1, 2));

		bufferLabel = new JLabel("                    Traces Buffer");
		// The buffer, traces and every-n fields only log their text when Enter is pressed; their
		// values are not sent anywhere.
		bufferTextField = new JTextField("1");
		bufferTextField.addActionListener(this);
		
		bufferPanel.add(bufferLabel);
		bufferPanel.add(bufferTextField);
		
		numberOfTracesPanel = new JPanel();
		numberOfTracesPanel.setLayout(new GridLayout(1, 2));

		numberOfTracesLabel = new JLabel("            Number Of Traces");
		numberOfTracesTextField = new JTextField("1");
		numberOfTracesTextField.addActionListener(this);
		
		numberOfTracesPanel.add(numberOfTracesLabel);
		numberOfTracesPanel.add(numberOfTracesTextField);
		
		// Now to display all the points and traces stuff

		pointsAndTracesPanel.add(numberOfPointsPanel);
		pointsAndTracesPanel.add(bufferPanel);
		pointsAndTracesPanel.add(numberOfTracesPanel);
		
		getContentPane().add(pointsAndTracesPanel);

		// Trigger Panel
		triggerPanel = new JPanel();
		triggerPanel.setLayout(new GridLayout(1, 2));

		// Trigger Event Panel
		triggerEventPanel = new JPanel();
		triggerEventPanel.setLayout(new GridLayout(1, 2));

		triggerEventLabel = new JLabel(
				"                    Trigger Event Number ( Hex )");
		// The default "90" is read as hexadecimal and so matches the 0x90 that the timer channel
		// is armed with.
		triggerEventTextField = new JTextField("90");
		triggerEventTextField.addActionListener(this);
		
		triggerEventPanel.add(triggerEventLabel);
		triggerEventPanel.add(triggerEventTextField);
		
		triggerDelayPanel = new JPanel();
		triggerDelayPanel.setLayout(new GridLayout(1, 2));

		triggerDelayLabel = new JLabel(
				"                                  Trigger Delay mSec");
		// Entering a value here sends it to the timer channel as is; "0" becomes 0.0.
		triggerDelayTextField = new JTextField("0");
		triggerDelayTextField.addActionListener(this);
		
		triggerDelayPanel.add(triggerDelayLabel);
		triggerDelayPanel.add(triggerDelayTextField);
		
		// Now to display all the trigger stuff
		triggerPanel.add(triggerEventPanel);
		triggerPanel.add(triggerDelayPanel);
		
		getContentPane().add(triggerPanel);

		// Miscellaneous Panel
		miscPanel = new JPanel();
		miscPanel.setLayout(new GridLayout(1, 2));

		// Every (n) traces panel
		everyNTracesPanel = new JPanel();
		everyNTracesPanel.setLayout(new GridLayout(1, 2));

		everyNTracesLabel = new JLabel(
				"                                         Every (n) Traces");
		everyNTracesTextField = new JTextField("1");
		everyNTracesTextField.addActionListener(this);
		
		everyNTracesPanel.add(everyNTracesLabel);
		everyNTracesPanel.add(everyNTracesTextField);
		
		buildCommandPanel = new JPanel();
		buildCommandPanel.setLayout(new GridLayout(1, 2));

		buildCommandLabel = new JLabel(
				"                                      Build a Command");
		buildCommandTextField = new JTextField("XXX");
		buildCommandTextField.addActionListener(this);
		
		buildCommandPanel.add(buildCommandLabel);
		buildCommandPanel.add(buildCommandTextField);
		
		// Now to display all the miscellaneous stuff
		miscPanel.add(everyNTracesPanel);
		miscPanel.add(buildCommandPanel);
		
		getContentPane().add(miscPanel);

		// pack() lays the components out; the fixed 920 by 320 size set next replaces the packed
		// size, and resizing is then turned off.
		pack();

		setSize(new Dimension(920, 320));
		setResizable(false);
		setVisible(true);

		// Timer to occasionally get and retrieve data.
		retrieveLoggedDataTimer = new Timer();
		// new Timer() starts a non-daemon background thread, which keeps running after this method
		// returns. The task first runs after 1000 ms and then every 2000 ms, and it only acts when
		// the getVSAData flag is set.
		retrieveLoggedDataTimer.schedule(new GetVSADataTimer(), 1000, 2000);
	}

	//===============================================================================
	//
	//  PbarVSADisplay.initVSA()
	//
	//===============================================================================
	private void initVSA() {
	
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.initVSA() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.initVSA() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.initVSA() method called" );
		
		// Create a PbarVSAControl object with a fixed address
		//
		pbarVSAControl = new PbarVSAControl("203.0.113.10", 5025);

		// Test getting the vsa name for a string
		//
		System.out.println("Time: " + timeStamper() + " "
				+ pbarVSAControl.hpVSAGetInstrumentID());
	
		// Restore the instrument to its preset state
		//
		String vsaCommand = new String("SYST:PRES");
		
		// hpVSASendCommand returning true is treated as failure. Every step below follows the same
		// pattern: post an error and return, which leaves the later commands unsent, the
		// Initialize button enabled and the point counts unchanged. Pressing the button again
		// creates a new control object and restarts from the preset command.
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}

		// Disable auto calibration
		vsaCommand = new String("CAL:AUTO OFF");
		
		// Each command waits for the result of the one before it, so the order of the sequence is
		// the order in which the instrument receives the settings.
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Disable zero auto calibration
		vsaCommand = new String("CAL:ZERO:AUTO OFF");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}

		// Set instrument to vector signal analyzer measurement
		vsaCommand = new String("INST VECT");
		
		// The instrument mode is selected before the receiver, format and frequency commands that
		// follow.
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}

		// Set the receiver to intermediate frequency mode
		
		vsaCommand = new String("ROUT:REC IF");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set the data format to 64 bit reals
		
		vsaCommand = new String("FORM:DATA REAL, 64");
		
		// The data format is set here, before any waveform is requested through
		// hpVSAGetSweepWaveform.
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set the center frequency from the 126th revolution harmonic less the
		// local oscillator frequency (MHz)
		
		centerFrequency = 126. * revolutionFrequency - a_vsaosc * 1.0e6;
				
		// Worked example: 126 × 628820 = 79,231,320 Hz; with a_vsaosc = 79 (MHz), 79,231,320 −
		// 79,000,000 gives a center frequency of 231,320 Hz, sent as "FREQ:CENT 231320.0 HZ".
		vsaCommand = new String("FREQ:CENT " + centerFrequency + " HZ");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
				
		// Display it...
		Double centerFrequencyDouble = new Double(centerFrequency);
		// The field shows the value from Double.toString, for example "231320.0"; pressing Enter
		// in it later sends that text back as the center frequency.
		centerFrequencyTextField.setText(centerFrequencyDouble.toString());
		
		// Set the frequency span, scaled to the 126th harmonic
		
		double freqSpan = 126. * frequencySpan;
		
		// With the default frequencySpan of 200 Hz, 126 × 200 gives 25200.0, so the command reads
		// "FREQ:SPAN 25200.0 HZ".
		vsaCommand = new String("FREQ:SPAN " + freqSpan + " HZ");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}		
		
		// Display it...
		Double freqSpanDouble = new Double(freqSpan);
		frequencySpanTextField.setText(freqSpanDouble.toString());		
		
		// Set both input impedances to 1 MOhm
		vsaCommand = new String("INP1:IMP 1000000 OHM");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		vsaCommand = new String("INP2:IMP 1000000 OHM");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}		
				
		// Set both input ranges to -10 dBm
		vsaCommand = new String("VOLT1:RANG -10.0 DBM");
		
		// Both input ranges are set to the same −10 dBm level; INP1/INP2 and VOLT1/VOLT2 refer to
		// the analyzer's two inputs.
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
				
		vsaCommand = new String("VOLT2:RANG -10.0 DBM");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}

		// Set the triggering to be external
		vsaCommand = new String("TRIG:SOUR EXT");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}		
		
		// Set the triggering level to 1 V
		vsaCommand = new String("TRIG:LEV 1 V");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set the Sweep 1 time delay. a_r1tstr is the target start time
		// of revolution frequency one and here I am setting the delay to subtract
		// 50 ms from this. For example if the a_r1tstr is 0.95 sec then
		// sweep1TimeDelay would be 0.90 sec
		
		double sweep1TimeDelay = a_r1tstr - .05;
		// The delay is sent in seconds, as the double's decimal text, straight from the A:R1TSTR
		// reading.
		vsaCommand = new String("SWE1:TIME:DEL " + sweep1TimeDelay + " S");
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set the Sweep 2 time delay to the end of revolution one
		// (start time plus duration)
		
		double sweep2TimeDelay = a_r1tstr + a_r1ttot;
		// Worked example: a start of 0.95 s plus a duration of 0.5 s gives 1.45 s, so the second
		// sweep starts as revolution one ends.
		vsaCommand = new String("SWE2:TIME:DEL " + sweep2TimeDelay + " S");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		vsaCommand = new String("SBAND:MODE:ARB ON");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set the trace source information for trace one and two
		
		vsaCommand = new String("CALC1:FEED 'XFR:POW 1'");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		vsaCommand = new String("CALC2:FEED 'XFR:POW 2'");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// An equation is needed in the processed Trace 3 to view the ratio of
		// sweep 2 to sweep 1 as a trace.
		
		vsaCommand = new String("CALC:MATH:EXPR2 (SPEC2/SPEC1)");
		
		// Trace 3 shows the ratio of spectrum 2 to spectrum 1; this sets the expression, and the
		// CALC3 command below selects it for trace 3.
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Select that measurement for trace 3
		vsaCommand = new String("CALC3:MATH:SEL F2");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Turn on trace displays for trace one, two, and three
		
		vsaCommand = new String("DISP:WIND1:TRAC ON");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		vsaCommand = new String("DISP:WIND2:TRAC ON");		
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}	
		
		vsaCommand = new String("DISP:WIND3:TRAC ON");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
				
		// Turn on averaging of the measurements
		
		vsaCommand = new String("AVER ON");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set the averages count to a_stmavg
		
		vsaCommand = new String("AVER:COUN " + a_stmavg + " ");
		
		// a_stmavg is a double, so the count is sent in decimal form with a trailing space, for
		// example "AVER:COUN 16.0 ".
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set trace 3 to decibels
		
		vsaCommand = new String("CALC3:UNIT:POW DB");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set the trace 1 and 2 reference levels to a_stmrfl and the scales to a_stmscl			
		
		vsaCommand = new String("DISP:WIND1:TRAC:Y:RLEV " + a_stmrfl + " DBM");
		
		// Windows 1 and 2 take their reference level and dB per division from the A:STMRFL and
		// A:STMSCL readings; window 3 uses the fixed values set below.
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}

		vsaCommand = new String("DISP:WIND1:TRAC:Y:PDIV " + a_stmscl + " DB");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}		
		
		vsaCommand = new String("DISP:WIND2:TRAC:Y:RLEV " + a_stmrfl + " DBM");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		vsaCommand = new String("DISP:WIND2:TRAC:Y:PDIV " + a_stmscl + " DB");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}		

		// Fixed reference level 25 and scale 5 for window 3
		
		vsaCommand = new String("DISP:WIND3:TRAC:Y:RLEV 25.0 DB");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}		
		
		vsaCommand = new String("DISP:WIND3:TRAC:Y:PDIV 5.0 DB");

		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set the color scheme back to default

		vsaCommand = new String("DISP:CMAP:DEF");
		
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set 801 sweep points
		
		vsaCommand = new String("SWE:POIN 801");
		
		// The point count is always reset to 801 here, whatever the spinner shows; at start-up the
		// spinner also shows " 801".
		if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
			postErrorMessage("Error with VSA command: "
					+ vsaCommand + " initialization failed!" );
			return;
		}
		
		// Set this into the number of data points global variable.
		PbarVSAControl.numberOfPoints = 801L;
		// The static count in PbarVSAControl and this window's count are always assigned together,
		// so the fetch and the plot loop agree on the number of points.
		numberOfDataPoints = 801;
		
		//
		// Now since it is initialized, don't allow another one.
		//
		initVSA.setEnabled(false);
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.initVSA() method completed okay");
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.initVSA() method completed okay");
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.initVSA() completed okay");
	}

	//===============================================================================	
	//
	// PbarVSADisplay.main()
	//
	//===============================================================================
	public static void main(String[] args) {

		// ApplicationManager.init runs before the window is built, because the constructor's setup
		// calls ApplicationManager.getDaqUser. The static reference is assigned only after the
		// constructor returns.
		System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.main() method called" );

		// Set up the JControls environment
		ApplicationManager.init(args);

		// Create an instance of this class to run
		pbarVSADisplay = new PbarVSADisplay();
	}

	//===============================================================================
	//
	// PbarVSADisplay.initOnceImmmediateReadingDAQJob()
	//
	//===============================================================================
	private void initOnceImmmediateReadingDAQJob() {

		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.initOnceImmmediateReadingDAQJob() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.initOnceImmmediateReadingDAQJob() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.initOnceImmmediateReadingDAQJob() method called" );

		// Get the DAQ user
		DaqUser user = (DaqUser) ApplicationManager.getDaqUser();

		// Create a JControls Data Acquisition Object for the acnet devices for the read back
		AcceleratorDevicesItem onceImmediateReadingItem = new AcceleratorDevicesItem();

		// Next add the acnet reading devices
		for (int i = 0; i < readingDeviceNames.length; i++) {
			// One AcceleratorDevice per reading name. The values come back through reading(),
			// which matches them by device name.
			onceImmediateReadingItem.addDevice(new AcceleratorDevice(readingDeviceNames[i]));
		}

		// JControls method for setting the disposition
		DataSource from = new AcceleratorSource();
		// This disposition passes this window as the callback, which is how each value reaches
		// reading().
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		DaqJobControl control = new DaqJobControl();
		OnceImmediateEvent onceImmediateEvent = new OnceImmediateEvent();

		// The acquisition object to do it all
		DaqJob onceImmediateReadingJob = new DaqJob(from, to,
				onceImmediateReadingItem, onceImmediateEvent, user, control);

		// If start fails, an error dialog is shown and no bits are ever set, so the Initialize VSA
		// button keeps refusing with its "not all returned" message.
		try {
			// Go for it...
			onceImmediateReadingJob.start();
		} catch (Exception e1) {
			if (classBugs) System.out.println(e1.getMessage());
			postErrorMessage("Error starting DAQ job for vsa devices to init the vsa!");
			e1.printStackTrace();
		}		
	}

	//===============================================================================
	//
	//  PbarVSADisplay.reading()
	//
	//===============================================================================	
	@Override
	public void reading(WhatDaq device, int cycle, int errorStatus,	Date timestamp, CollectionContext context, double value) {

		// Used both to choose which field to store and in the error messages below.
		String device_name = device.getDeviceName();

		if (classBugs)
			System.out.println("Time: " + timeStamper() + " Device name: "
				+ device_name + " value = " + value);

		//
		// Gather up and store the values read back
		//
		if (errorStatus == 0) {
		
			// compareTo returning 0 means the names match exactly. A name outside the six is
			// ignored. A repeated reading overwrites the stored value, and its bit is already set,
			// so the cardinality is not counted twice.
			if (device_name.compareTo("A:VSAOSC") == 0) {
				a_vsaosc = value;
				readingDataReturned.set(PbarVSADisplay.A_VSAOSC);
			}
			
			if (device_name.compareTo("A:R1TSTR") == 0) {
				a_r1tstr = value;
				readingDataReturned.set(PbarVSADisplay.A_R1TSTR);
			}
			
			if (device_name.compareTo("A:R1TTOT") == 0) {
				a_r1ttot = value;
				readingDataReturned.set(PbarVSADisplay.A_R1TTOT);
			}
			
			if (device_name.compareTo("A:STMAVG") == 0) {			
				a_stmavg = value;
				readingDataReturned.set(PbarVSADisplay.A_STMAVG);
			}
			
			if (device_name.compareTo("A:STMRFL") == 0) {
				a_stmrfl = value;
				readingDataReturned.set(PbarVSADisplay.A_STMRFL);
			}
			
			if (device_name.compareTo("A:STMSCL") == 0) {
				a_stmscl = value;
				readingDataReturned.set(PbarVSADisplay.A_STMSCL);
			}
			
		}
		
		// A failed reading is only reported: the bit stays clear and any earlier value of that
		// device is kept.
		if (errorStatus != 0) {
			displaySomeStatus("Time: " + timeStamper()
					+ " ERROR reading acnet device: " + device_name
					+ " with reading property!" );		
			
			publishMessage("Time: " + timeStamper()
					+ " ERROR reading acnet device: " + device_name
					+ " with reading property!" );	
			
			if (classBugs)
				System.out.println( "Time: " + timeStamper()
					+ " ERROR reading acnet device: " + device_name
					+ " with reading property!" );
		}	
	}

	//===============================================================================
	//
	//  PbarVSADisplay.setACNETDevices()
	//
	//===============================================================================
	private void setACNETDevices(String[] deviceNamesArray, double[] deviceValues) {
			
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.setACNETDevices() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.setACNETDevices() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.setACNETDevices() method called" );

		// Get the DAQ user
		DaqUser user = (DaqUser) ApplicationManager.getDaqUser();

		// JControls method for setting the disposition
		UserSettingSource from = new UserSettingSource(this);
		AcceleratorDisposition to = new AcceleratorDisposition();
		// Settings are enabled on the disposition so that this job writes the devices rather than
		// only reading them.
		to.enableSettings(true);

		// Create a JControls Data Acquisition Object
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		
		// Next add the acnet setting devices with their values
		for (int i = 0; i < deviceNamesArray.length; i++) {
			// Index i pairs each name with its value, so a values array shorter than the names
			// array raises ArrayIndexOutOfBoundsException here.
			Double deviceValueAsDouble = new Double(deviceValues[i]);
			// Each device carries its value in a SettingHolder; the results come back through
			// settingComplete, because the UserSettingSource was built with this window.
			item.addDevice(new AcceleratorDevice(deviceNamesArray[i], 13, 0, 0,
					new SettingHolder(deviceValueAsDouble)));		
		}

		OnceImmediateEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();

		// The actual acquisition object to do it all
		DaqJob job = new DaqJob(from, to, item, event, user, control);
		
		// An exception from start is shown in a dialog, and then the "completed" messages below
		// are still posted, because they come after the try block.
		try {
			if (classBugs)
				System.out.println("Time: " + timeStamper() + "Starting acnet setting job");	

			job.start();
			
		} catch (Exception ex) {
			postErrorMessage(ex.toString());
		}			
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.setACNETDevices() method completed" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.setACNETDevices() method completed" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.setACNETDevices() method completed" );			
		
	}

	// ===============================================================================
	// settingComplete()
	// ===============================================================================
	// Report the result of each acnet device setting.
	// ===============================================================================
	@Override
	public void settingComplete(WhatDaq device, int cycle, int errorStatus,
			Date timestamp, CollectionContext context) {
		
		// Reports each device's result only; no state changes and nothing is retried. The device
		// is shown through its own string form.
		if (errorStatus != 0) {
			displaySomeStatus("Time: " + timeStamper()
					+ " Setting ERROR for ACNET Device: " + device );
			
			publishMessage("Time: " + timeStamper()
					+ " Setting ERROR for ACNET Device: " + device );
			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Setting ERROR for ACNET Device: " + device);
		}
		
		if (errorStatus == 0) {
			displaySomeStatus("Time: " + timeStamper()
					+ " settingComplete() callback for ACNET Device: " + device);
			
			publishMessage("Time: " + timeStamper()
					+ " settingComplete() callback for ACNET Device: " + device);
			
			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " settingComplete() callback for ACNET Device: " + device);		
		}
		
	}

	//===============================================================================
	//
	// getVSAData()
	//
	//===============================================================================
	// Retrieve the sweep waveform of the selected channel from the vsa and plot it
	// in a new frame.
	// ===============================================================================
	private void getVSAData() {
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.getVSAData() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.getVSAData() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.getVSAData() method called" );

		// The progress frame is indeterminate and appears before the fetch, which may block this
		// thread while it talks to the instrument.
		createProgressBar(0, 100, "Retrieving VSA Data Trace...", true);

		// If initVSA has never run, pbarVSAControl is still null and the call throws, which takes
		// the error path below. channelNumber is passed as selectChannel returned it, including 0
		// when the dialog was cancelled.
		try {
			// If this throws, an error is shown and no new frame is made. A null result shows the
			// new frame with an empty chart.
			scaledWaveformDataPoints = pbarVSAControl.hpVSAGetSweepWaveform(channelNumber);

		} catch (Exception e1) {
			e1.printStackTrace();
			progressFrame.dispose();
			postErrorMessage("Error retrieving VSA data trace!");
			return;
		}

		// Disposed here on success; the catch above disposes it before returning on failure.
		progressFrame.dispose();

		// Create a ControlsFrame to display stuff in.
	
		JSimpleControlsFrame theFrame = new JSimpleControlsFrame();

		// Add the jDataViewer to the ControlsFrame
		theFrame.add(createChart());
		
		// Get time stamp for the title
		Date now = new Date();
		// The title carries the fetch time in Date.toString form, so frames from successive
		// fetches can be told apart.
		theFrame.setTitle("Pbar VSA Data  " + now);

		// Create the plot data source stuff
		if (scaledWaveformDataPoints != null)
			createPlotDataSource();

		// A null waveform result still opens the frame, with an empty chart from createChart.
		theFrame.setVisible(true);
		theFrame.pack();
		// DISPOSE_ON_CLOSE closes only this data frame and leaves the main window and the other
		// frames open.
		theFrame.setDefaultCloseOperation(JSimpleControlsFrame.DISPOSE_ON_CLOSE);
	}

	//===============================================================================
	//  createChart()
	//===============================================================================
	private Chart createChart() {
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.createChart() method called" );
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.createChart() method called" );
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.createChart() method called" );
		
		// Create a plot to use in visualizing any data stuff
		plot = new Chart();
		// A new renderer is created with each chart and stored in the field, so
		// createPlotDataSource attaches the data to the chart that was just built.
		polylineChartRenderer = new PolylineChartRenderer();
		plot.addRenderer(0, polylineChartRenderer);
		
		plot.getYScale(0).setTitle("Value dB");
		plot.setXScaleTitle("Frequency MHz");
		plot.setHeaderText("Pbar VSA Data");
		plot.setAntiAliasingText(true);
		plot.setLegendVisible(true);
		plot.setLegendTitle("Data");
		plot.setAntiAliasing(true);
		
        // Point picking and zooming are added to each chart.
        plot.addInteractor(new DataPickerInteractor());
        plot.addInteractor(new ZoomInteractor());
        
		// Only a preferred size is set; theFrame.pack() in getVSAData sizes the frame from it.
		plot.setPreferredSize(new Dimension(500, 270));

		return plot;
	}

	//===============================================================================
	//  createPlotDataSource()
	//===============================================================================
	private void createPlotDataSource() {
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.createPlotDataSource() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.createPlotDataSource() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.createPlotDataSource() method called" );

		// Create the default data source
		vsaData = new DefaultDataSource();
		
		// Create a default data set from that
		String dataSetName = new String("Values");
		// A new source and set on every call, so each frame plots only its own fetch.
		vsaDataSet = new DefaultDataSet(dataSetName);

		// Initialize the plotting y- and x-axis values arrays
		yPlotValues = new double[numberOfDataPoints];
		// The arrays are sized by numberOfDataPoints; for example, 801 points give two arrays of
		// 801 values each.
		xPlotValues = new double[numberOfDataPoints];
		
		// Scaled Points stuff from the waveform values	for vsa data
		
		for (int i = 0; i < this.numberOfDataPoints; i++) {
		
			// Row i of the waveform is one point, with column 0 as x and column 1 as y. The result
			// must have at least numberOfDataPoints rows of two values, or the exception
			// propagates out of getVSAData to the timer task's catch.
			xPlotValues[i] = scaledWaveformDataPoints[i][0];
			yPlotValues[i] = scaledWaveformDataPoints[i][1];
			// Printed for every point, whatever classBugs is set to, using the exp format; for
			// example, 79231320 prints as 7.92E7.
			System.out.println("xPlotValues[ " + i + " ] = " 
					+ exp.format(xPlotValues[i]) + "\t" 
					+ "yPlotValues[ " + i + " ] = "
					+ exp.format(yPlotValues[i]));
		}

		// Then set a data set with those arrays
		vsaDataSet.set(xPlotValues, yPlotValues);
		
		// Add the first one to the data source
		vsaData.addDataSet(0, vsaDataSet);

		// Set up the actual plotting of this information with a renderer
		polylineChartRenderer.setDataSource(vsaData);
	}
	
	// ===============================================================================
	// setNewPlotDataSource()
	// ===============================================================================
	// Add another data set with the current waveform data to the plot data source.
	// ===============================================================================	
	private void setNewPlotDataSource() {
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.setNewPlotDataSource() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.setNewPlotDataSource() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.setNewPlotDataSource() method called" ); 
		
		// Create a default data set to start with
		String dataSetName = new String("Values");
		DefaultDataSet newDefaultDataSet = new DefaultDataSet(dataSetName + nextValues);

		// Create a new x-axis and y-axis array of plot values
		yPlotValues = new double[numberOfDataPoints];
		xPlotValues = new double[numberOfDataPoints];
		
		for (int i = 0; i < this.numberOfDataPoints; i++) {
		
			xPlotValues[i] = scaledWaveformDataPoints[i][0];
			yPlotValues[i] = scaledWaveformDataPoints[i][1];
			System.out.println("xPlotValues[ " + i + " ] = " 
					+ exp.format(xPlotValues[i]) + "\t" 
					+ "yPlotValues[ " + i + " ] = "
					+ exp.format(yPlotValues[i]));
		}

		// Then set a data set with those arrays
		newDefaultDataSet.set(xPlotValues, yPlotValues);

		// Add it to the data source and increment nextValues
		vsaData.addDataSet(nextValues++, newDefaultDataSet);
	}	
	
	//===============================================================================
	//
	// GetVSADataTimer class
	//
	//===============================================================================	
	class GetVSADataTimer extends TimerTask {
		/**
		 * Runs on the java.util.Timer thread every two seconds; most ticks find the flag false and
		 * do nothing.
		 */
		@Override
		public void run() {
			if (getVSAData) {
				try {	
				    
					// Exceptions that escape getVSAData, such as index errors while plotting, end
					// here and are shown as an error dialog.
					getVSAData();
				} 
				
				catch (Exception ex) {
					postErrorMessage("Error retriving data!");
					ex.printStackTrace();
				} 
				finally {
					// Cleared in finally, so a failed fetch is not retried on the next tick; the
					// user must press Start Measurement again.
					getVSAData = false;

					// Closes the progress window even when an exception was thrown after it
					// appeared and before getVSAData could dispose it.
					progressFrame.dispose();
				}
			}
		}
	}
	
	//===============================================================================
	//
	// PbarVSADisplay.selectChannel()
	//
	//===============================================================================	
	private int selectChannel() {		
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.selectChannel() method called" );
	
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.selectChannel() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.selectChannel() method called" );

		// Ask the user for the vsa channel
		int value = -1;
		
		// The dialog offers four choices as strings; "1" is preselected.
		Object[] channels = { "1", "2", "3", "4" };
		Object selectedValue = JOptionPane.showInputDialog(null,
				"Channel?", "VSA Channel Select",
				JOptionPane.INFORMATION_MESSAGE, null, channels, channels[0]);

		// Cancelling returns 0, not the −1 initial value, and callers store it in channelNumber
		// unchanged.
		if (selectedValue == null) {
			return 0;
		}
		
		// Each choice string is mapped to the matching integer, for example "3" to 3.
		if (selectedValue.toString().compareTo("1") == 0) {
			value = 1;
		}
		
		if (selectedValue.toString().compareTo("2") == 0) {
			value = 2;
		}
		
		if (selectedValue.toString().compareTo("3") == 0) {
			value = 3;
		}	
		
		if (selectedValue.toString().compareTo("4") == 0) {
			value = 4;
		}	
		return value;
	}
	
	//===============================================================================
	//
	//  PbarVSADisplay.selectFileWritingArea()
	//
	//===============================================================================
	private void selectFileWritingArea() {
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.selectFileWritingArea() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.selectFileWritingArea() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.selectFileWritingArea() method called" );		
		
		// Each choice maps to one network folder, which becomes the starting directory of the save
		// dialog.
		Object[] locations = { "MCR or AP10 Control Room", "From office" };
		Object selectedValue = JOptionPane.showInputDialog(null,
				"Where are you running the program from?",
				"File writing path is needed to proceed",
				JOptionPane.INFORMATION_MESSAGE, null, locations, locations[0]);
		
		// On cancel, fileWritePathSelected stays false, so the next Start Measurement asks again.
		if (selectedValue == null) {
			return;
		}
		
		if (selectedValue.toString().compareTo("MCR or AP10 Control Room") == 0) {
			displaySomeStatus("Time: " + timeStamper()
					+ " \\\\fileserver.example\\console_temp\\pbar\\Studies selected" );
			
			publishMessage("Time: " + timeStamper()
					+ " \\\\fileserver.example\\console_temp\\pbar\\Studies selected" );
			
			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " \\\\fileserver.example\\console_temp\\pbar\\Studies selected" );
			
			fileDirectory = new File("\\\\fileserver.example\\console_temp\\pbar\\Studies");
			
			fileWritePathSelected = true;
			
			// The menu bar must have at least five menus, and the fifth must have JMenuItems at
			// positions 0 and 1; the first is marked selected and the second cleared to show the
			// choice.
			menuBar = getJMenuBar();
			JMenu menu = menuBar.getMenu(4);
			JMenuItem b = (JMenuItem) menu.getMenuComponent(0);
			b.setSelected(true);
			b = (JMenuItem) menu.getMenuComponent(1);
			b.setSelected(false);
		}
		
		else if (selectedValue.toString().compareTo("From office") == 0) {
			displaySomeStatus("Time: " + timeStamper()
					+ " \\\\office-share.example\\engines\\files\\studies\\pbar selected" );
			
			publishMessage("Time: " + timeStamper()
					+ " \\\\office-share.example\\engines\\files\\studies\\pbar selected" );
			
			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " \\\\office-share.example\\engines\\files\\studies\\pbar selected" );
			
			fileDirectory = new File("\\\\office-share.example\\engines\\files\\studies\\pbar");
			
			fileWritePathSelected = true;
			
			// Uses the menuBar already fetched in initProgram; the selection marks are set the
			// opposite way to the control-room branch.
			JMenu menu = menuBar.getMenu(4);
			JMenuItem b = (JMenuItem) menu.getMenuComponent(1);
			b.setSelected(true);
			b = (JMenuItem) menu.getMenuComponent(0);
			b.setSelected(false);
		}
		
	}
	
	//===============================================================================
	//
	//  PbarVSADisplay.actionPerformed()
	//
	//===============================================================================
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == initVSA) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Initialize VSA button selected");
			
			// Initialization waits until all six device bits are set, because initVSA computes its
			// commands from those readings.
			if (readingDataReturned.cardinality() == 6) {
				if (classBugs) System.out.println("Time: " + timeStamper() + " readingDataReturned.cardinality() == 6");			
				this.initVSA();				
			} else {
				postErrorMessage("Acnet reading job device data not all returned yet!");
			}
		}
		
		if (e.getSource() == startMeasurement) {

			if (classBugs)
				System.out.println("Time: " + timeStamper() + " Start measurement button selected");
			
			// A save location is settled before the channel prompt, so a later save starts in the
			// chosen folder.
			if (!fileWritePathSelected)
				selectFileWritingArea();
			
			channelNumber = selectChannel();
			
			if (classBugs) 
				System.out.println("Time: " + timeStamper() + " Channel selected = " + channelNumber );
			
			// Only raises the flag; the fetch runs on the next timer tick, away from the Swing
			// event thread.
			getVSAData = true;	

		}

		if (e.getSource() == saveMeasurement) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Save measurement button selected");
			
			writeDataToFile();
		}
		
		if (e.getSource() == centerFrequencyTextField) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Center frequency text field");			
			
			// The field text goes into the command unchanged, so the instrument, not this code,
			// judges whether it is a valid number.
			String vsaCommand = centerFrequencyTextField.getText();
			System.out.println("Time: " + timeStamper()
					+ " Center frequency text field: " + vsaCommand);
			
			// Before initialization the control object is null and the entry is only logged.
			if (pbarVSAControl != null) {
				if (pbarVSAControl.hpVSASendCommand("FREQ:CENT " + vsaCommand + " HZ")) {
					postErrorMessage("Error with VSA command: FREQ:CENT "
							+ vsaCommand + " HZ"  + " !");
					return;
				}
				System.out.println("VSA command: FREQ:CENT " + vsaCommand + " HZ"  + " Okay" );
			}
		}
		
		if (e.getSource() == frequencySpanTextField) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Frequency span text field");
			
			String vsaCommand = frequencySpanTextField.getText();
			System.out.println("Time: " + timeStamper()
					+ " Frequency span text field: " + vsaCommand);
			
			if (pbarVSAControl != null) {
				if (pbarVSAControl.hpVSASendCommand("FREQ:SPAN "
						+ vsaCommand + "HZ")) {
					postErrorMessage("Error with VSA command: FREQ:SPAN "
							+ vsaCommand + " HZ" + " !");
					return;
				}
				System.out.println("VSA command: FREQ:SPAN " + vsaCommand + " HZ"  + " Okay");	
			}
		}
		
		if (e.getSource() == yScalingTextField) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Amplitude (y) scaling text field");				
			
			String value = yScalingTextField.getText();
			System.out.println("Time: " + timeStamper()
					+ " Amplitude (y) scaling text field: " + value);
			
			// These scaling and bandwidth fields only log their text and then ask for a channel;
			// nothing is sent to the instrument.
			channelNumber = selectChannel();
			
			if (classBugs) 
				System.out.println("Time: " + timeStamper() + " Channel selected = " + channelNumber );			
		}
		
		if (e.getSource() == resolutionBandwidthTextField) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Resolution bandwidth text field");				
			
			String value = resolutionBandwidthTextField.getText();
			System.out.println("Time: " + timeStamper()
					+ " Resolution bandwidth text field: " + value);
			
			channelNumber = selectChannel();
			
			if (classBugs) 
				System.out.println("Time: " + timeStamper() + " Channel selected = " + channelNumber );				
		}			
		
		if (e.getSource() == referenceLevelTextField) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Reference level text field");				
			
			String value = referenceLevelTextField.getText();
			System.out.println("Time: " + timeStamper()
					+ " Reference level text field: " + value);
			
			channelNumber = selectChannel();			
			
			if (classBugs) 
				System.out.println("Time: " + timeStamper() + " Channel selected = " + channelNumber );			
		}			
		
		if (e.getSource() == videoBWTextField) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Video bandwidth text field");				
			
			String value = videoBWTextField.getText();
			System.out.println("Time: " + timeStamper()
					+ " Video bandwidth text field: " + value);
			
			channelNumber = selectChannel();			
			
			if (classBugs) 
				System.out.println("Time: " + timeStamper() + " Channel selected = " + channelNumber );			
		}			
		
		if (e.getSource() == bufferTextField) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Buffer text field");				
			
			String value = bufferTextField.getText();
			System.out.println("Time: " + timeStamper()
					+ " Buffer text field: " + value);			
		}		
		
		if (e.getSource() == numberOfTracesTextField) {

			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Number of traces text field");				
			
			String value = numberOfTracesTextField.getText();
			System.out.println("Time: " + timeStamper()
					+ " Number of traces text field: " + value);			
		}		
		
		if (e.getSource() == triggerEventTextField) {
			System.out.println("Time: " + timeStamper()
				+ " Trigger event text field");

			String value = triggerEventTextField.getText();
			displaySomeStatus("Time: " + timeStamper()
					+ " Trigger event text field: " + value);
			
			publishMessage("Time: " + timeStamper()
					+ " Trigger event text field: " + value);	
			
			if (classBugs)		
			System.out.println("Time: " + timeStamper()
					+ " Trigger event text field: " + value);
			
			// The event number is entered in hex
			triggerEventNumber = Integer.parseInt(value, 16);
			
			// The one-element event list is updated in place and then sent to the channel in full.
			vsaTimerEvents[0] = triggerEventNumber;
			
			vsaTimerChannel.setEvents(vsaTimerEvents);
			
			displaySomeStatus("Time: " + timeStamper()
					+ " New trigger event value is: "
					+ Integer.toHexString(triggerEventNumber));
			
			publishMessage("Time: " + timeStamper()
					+ " New trigger event value is: "
					+ Integer.toHexString(triggerEventNumber));			
			
			if (classBugs) 
				System.out.println("Time: " + timeStamper()
					+ " New trigger event value is: "
					+ Integer.toHexString(triggerEventNumber));			
		}

		if (e.getSource() == triggerDelayTextField) {
			System.out.println("Time: " + timeStamper()
				+ " Trigger delay text field");

			String stringValue = triggerDelayTextField.getText();

			displaySomeStatus("Time: " + timeStamper()
					+ " Trigger delay text field: " + stringValue);
			
			publishMessage("Time: " + timeStamper()
					+ " Trigger delay text field: " + stringValue);	
			
			if (classBugs)		
			System.out.println("Time: " + timeStamper()
					+ " Trigger delay text field: " + stringValue);			
			
			// Parsed as a decimal double. Invalid text throws NumberFormatException before
			// vsaTimerDelay or the channel is changed.
			Double doubleValue = new Double(stringValue);
			vsaTimerDelay = doubleValue.doubleValue();
		
			// The value goes to the channel as entered, with no unit conversion, even though the
			// label says mSec.
			vsaTimerChannel.setDelay(vsaTimerDelay);
						
			displaySomeStatus("Time: " + timeStamper()
					+ " Trigger delay set to: " + vsaTimerDelay);
			
			publishMessage("Time: " + timeStamper()
					+ " Trigger delay set to: " + vsaTimerDelay);	
			
			if (classBugs)		
			System.out.println("Time: " + timeStamper()
					+ " Trigger delay set to: " + vsaTimerDelay);
			
		}
		
		if (e.getSource() == everyNTracesTextField) {	
			System.out.println("Time: " + timeStamper()
				+ " Every (n) traces text field");			
			
			String value = everyNTracesTextField.getText();
			System.out.println("Time: " + timeStamper()
					+ " Every (n) traces text field: " + value);				
		}
		
		if (e.getSource() == buildCommandTextField) {	
			System.out.println("Time: " + timeStamper()
				+ " Build a commmand text field");			
			
			String vsaCommand = buildCommandTextField.getText();
			
			// Point-count commands are refused here so that the point counts in this window and in
			// PbarVSAControl, which the spinner keeps updated, stay in step with the instrument.
			if (vsaCommand.contains("SWE:POIN") || vsaCommand.contains("swe:poin")) {
				postErrorMessage("Build a Command error.  Please use the \"Number of Points\" selector instead!");			
				return;
			}			
			
			System.out.println("Time: " + timeStamper()
					+ " Build a commmand text field");			
			
			// Any other text goes to the instrument as typed, but only after initialization has
			// created the control object.
			if (pbarVSAControl != null) {
					if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
						postErrorMessage("Error with VSA command: "
								+ vsaCommand + " !");
						return;
					} 
					System.out.println("VSA command: "
							+ vsaCommand + " Okay");
			}
		}
	}
		
	//===============================================================================
	//
	//  PbarVSADisplay.stateChanged()
	//
	//===============================================================================
	@Override
	public void stateChanged(ChangeEvent e) {
		
		if (e.getSource() == selectPoints) {
			
			if (classBugs)
				System.out.println("Time: " + timeStamper()
					+ " Spinner selected with: "
					+ selectPoints.getValue() + " points");
			
			// The spinner value already begins with a space, so the result is, for example,
			// "SWE:POIN 401".
			String vsaCommand = new String("SWE:POIN" + selectPoints.getValue());
			
			// Before initialization nothing is sent and the counts stay unchanged, so the spinner
			// can show a value the instrument has not received.
			if (pbarVSAControl != null) {
				if (pbarVSAControl.hpVSASendCommand(vsaCommand)) {
					postErrorMessage("Error with VSA command: "
							+ vsaCommand + " initialization failed!");
					return;
					} 
					// Double parsing skips the leading space, so " 401" gives 401, and both counts
					// are set only after the command succeeds.
					Double numberOfPoints = new Double(
							(String) selectPoints.getValue());
					PbarVSAControl.numberOfPoints = numberOfPoints.longValue();
					// Written through the static pbarVSADisplay, which is the same object as this
					// window once main has assigned it.
					pbarVSADisplay.numberOfDataPoints = numberOfPoints.intValue();
					System.out.println("VSA command: "
							+ vsaCommand + " Okay");
			}
		}
	}
	
	//===============================================================================
	//
	//  PbarVSADisplay.createProgressBar()
	//
	//===============================================================================
	private void createProgressBar(int start, int end, String title, boolean state) {
		// Create the progress bar. 
		progress = new JProgressBar(start, end);
		// state true gives an animated bar with no fixed progress; the percentage text below is
		// painted only when state is false.
		progress.setIndeterminate(state);
		progress.setEnabled(true);
		progress.setVisible(true);
		
		if (!state) progress.setStringPainted(true);

		// Create a singular control frame for the progress bar
		progressFrame = new JSimpleControlsFrame();
		progressFrame.getContentPane().setLayout(new GridLayout(1,1));
		progressFrame.getContentPane().add(progress);
		progressFrame.setTitle(title);
		progressFrame.setResizable(false);
		progressFrame.setEnabled(true);
		progressFrame.setVisible(true);
		// The size is set after the frame is made visible, so the window may show briefly at its
		// default size.
		progressFrame.setSize(400,75);
	}

	// ===============================================================================
	//
	// writeDataToFile()
	//
	// ===============================================================================
	/*
	 * Write the plotted frequency and amplitude values to a selected file.
	 */
	// ===============================================================================
	private void writeDataToFile() {

		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.writeDataToFile()" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.writeDataToFile()" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.writeDataToFile()" );

		// Define a StringBuffer to use to write to a file
		StringBuffer textFile = new StringBuffer();
		
		// Define a FileName buffer
		StringBuffer fileName = new StringBuffer();

		// Allow the user to select a name and path for a data file to be written to
		JFileChooser chooser = new JFileChooser();
		// Starts in the folder chosen by the location dialog or menu; before any choice, this is
		// the path set in initProgram.
		chooser.setCurrentDirectory(fileDirectory);

		// Append the selected file name (and path)
		int returnVal = chooser.showSaveDialog(null);
		
		// Check if they selected "OK"
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Only an approved choice supplies a file name.
			fileName.append(chooser.getSelectedFile());
		}
		// Check if they selected "Cancel" so don't do anything
		if (returnVal == JFileChooser.CANCEL_OPTION) {
			// A cancelled dialog writes nothing; any other non-approve result leaves the name
			// empty and reaches the try block below.
			return;
		}

		// Write the stuff into that file if okay
		try {
			File outputFile = new File(fileName.toString());

			FileWriter output = new FileWriter(outputFile);

			// The file starts with a timestamp and column headers, followed by one tab-separated x
			// and y pair per line.
			textFile.append("Time: " + timeStamper()
					+ "\n\n" 
					+ "Frequency mHz" + "\t\t" 
					+ "Amplitude dBm" + "\n\n");

			// Write the x and y plot values to the buffer
			for (int i = 0; xPlotValues != null && i < xPlotValues.length; i++) {
				// These are the arrays from the last plotted trace. Before any plot, only the
				// header is written.
				textFile.append(Double.toString(xPlotValues[i]));
				textFile.append("\t");
				textFile.append(Double.toString(yPlotValues[i]));
				textFile.append("\n");
			}	
			// Write the whole buffer array then
			output.write(textFile.toString());
			// Close the data file up
			output.close();	
			
			} catch (Exception ex) {
				// Any failure, such as an unopenable path, is only printed to the console; no
				// dialog tells the user.
				ex.printStackTrace();
			}
	}



	// ===============================================================================
	// setupMenuActions()
	// ===============================================================================
	// Set up the actions for the file writing location menu items and put them
	// into the action map.
	// ===============================================================================
	private void setupMenuActions() {
		
		displaySomeStatus("Time: " + timeStamper()
				+ " PbarVSADisplay.setupMenuActions() method called" );
		
		publishMessage("Time: " + timeStamper()
				+ " PbarVSADisplay.setupMenuActions() method called" );
		
		if (classBugs)
			System.out.println("Time: " + timeStamper()
				+ " PbarVSADisplay.setupMenuActions() method called" );

		// Sets the same folder as the control-room dialog choice and marks the location chosen,
		// but does not change the menu items' selection marks.
		AbstractAction MCRAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				
				displaySomeStatus("Time: " + timeStamper()
						+ " MCR/AP10 file writing selected" );
				
				publishMessage("Time: " + timeStamper()
						+ " MCR/AP10 file writing selected" );
				
				if (classBugs)
					System.out.println("Time: " + timeStamper()
						+ " MCR/AP10 file writing selected" );
				
				if (classBugs) System.out.println("Time: " + timeStamper()
						+ " \\\\fileserver.example\\console_temp\\pbar\\Studies selected");
				
				// Goes through the static pbarVSADisplay, so this action works only after main has
				// assigned it; menu use comes after the window is shown.
				pbarVSADisplay.fileDirectory = new File("\\\\fileserver.example\\console_temp\\pbar\\Studies");
				
				pbarVSADisplay.fileWritePathSelected = true;
			}
		};
		
		// The office counterpart of MCRAction, with the same effects on fileDirectory and the
		// selection flag.
		AbstractAction OfficeAction = new AbstractAction() {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				
				displaySomeStatus("Time: " + timeStamper()
						+ " Office file writing selected" );
				
				publishMessage("Time: " + timeStamper()
						+ " Office file writing selected" );
				
				if (classBugs)
					System.out.println("Time: " + timeStamper()
						+ " Office file writing selected" );
				
				if (classBugs) System.out.println("Time: " + timeStamper()
						 + " \\\\office-share.example\\engines\\files\\studies\\pbar selected");
				
				pbarVSADisplay.fileDirectory = new File("\\\\office-share.example\\engines\\files\\studies\\pbar");
				
				pbarVSADisplay.fileWritePathSelected = true;
			}
		};
		
		// Put then into the action map
		
		ActionMap am = getActionMap();
		// Registered under the keys "MCRAction" and "OfficeAction"; the menu items or key bindings
		// that fire them must look them up by these names.
		am.put("MCRAction", MCRAction);
		am.put("OfficeAction", OfficeAction);		
		
	}	

	// Methods to display/publish status and message updates or to post error
	// messages.
	public static void displaySomeStatus(String message) {
		// Requires statusbar to have been fetched in initProgram; before that, it is null and this
		// throws NullPointerException.
		statusbar.setText(message);
	}

	public static void publishMessage(String message) {
		// Sends the message to the framework's message viewer, so it is kept as well as shown on
		// the status bar.
		MessageViewer.publish(message);
	}

	public static void postErrorMessage(String message) {
		// The dialog is modal with no parent window, so the calling thread waits until it is
		// dismissed; on the timer thread this holds up further ticks.
		JOptionPane.showMessageDialog(null, message, " ERROR! ",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Same form as postErrorMessage, with an information icon and title.
	 */
	public static void postInformationMessage(String message) {
		JOptionPane.showMessageDialog(null, message, " MESSAGE! ",
				JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Same form as postErrorMessage, with a warning icon and title.
	 */
	public static void postWarningMessage(String message) {
		JOptionPane.showMessageDialog(null, message, " WARNING! ",
				JOptionPane.WARNING_MESSAGE);
	}

	//
	// Return a date and time stamp in the default locale format
	//
	public static String timeStamper() {
		Date date = new Date();
		// Uses the default locale's date-time format, so the text of every log and status line
		// depends on the machine's locale.
		return DateFormat.getDateTimeInstance().format(date);
	}

	//
	// Set the class boolean. Only for BugDebugging
	//
	public static void setClassBugs(boolean onOff) {
		// Switches the classBugs-gated console output on or off for every instance, since the flag
		// is static.
		classBugs = onOff;
	}

	//
	// Return ID for the class
	//
	@Override
	public String toString() {
		// Builds the same form as Object.toString: the class name, "@", and the hash code in hex.
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}

}
