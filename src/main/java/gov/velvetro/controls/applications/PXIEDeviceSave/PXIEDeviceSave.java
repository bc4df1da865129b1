/*
 * Reads a configured set of control-system devices through a DAQ client, shows their latest values
 * on screen and writes snapshots and setups as CSV files. A DeviceSaveSetup is installed by
 * establishNewSetup; it comes from the built-in default in the constructor or from
 * readDataOrSetupFile. establishNewSetup loads the setup into the labels and DAQ controls, then
 * calls setupDataDisplays and setupDaq. setupDaq creates reading jobs whose callbacks store the
 * newest point per device in shared hashtables, and optional averaging timer tasks turn those
 * points into averaged tables. A display timer task polls the tables every 200 ms, while
 * fillDataUncorrelated followed by writeDataOrSetupFile turns them into files. The hashtables are
 * guarded by synchronizing on them, daqActive gates every producer and consumer, and doNotSetupDaq
 * and doingSetupDaq stop control listeners from restarting acquisition in the middle of a change.
 */
package gov.velvetro.controls.applications.PXIEDeviceSave;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The one application frame, which owns all acquisition state, all widgets and the inner helper
 * classes. The inner classes read and write the frame's fields directly, so what a timer task or
 * callback does depends on the setup that is installed at that moment.
 */
public  class PXIEDeviceSave extends JControlsFrame implements
		DbServer.Constants {

	private static final long serialVersionUID = 1L;

	// Colors
	public static final Color darkGreen = new Color(0, 100, 0);

	// Frame to associate file choosers with
	public static JFrame jFrame = null;

	// Application Message Window
	ApplicationMessageWindow messageWindow;

	// GUI components
	JLabel timeLabel;

	// Time and date formats
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"EEE d-MMM-yyyy HH:mm:ss");
	SimpleDateFormat timeStampFormat = new SimpleDateFormat(
			"d-MMM-yyyy HH:mm:ss.SSS");

	// DAQ stuff
	final DaqClient daqClient;
	/**
	 * Job for the scaled readings and the underscore-named setting readings. setupDaq disposes it
	 * and builds a new one on each run, and it stays null when the setup names no such device.
	 */
	ReadingJob readingJob = null;
	/**
	 * Job for the ".RAW" requests of raw read and raw set devices; it is rebuilt and left null
	 * under the same rules as readingJob.
	 */
	ReadingJob readingJobRaw = null;
	/**
	 * setupDaq makes a fresh callback for each job it creates, so the first-error flag inside a
	 * callback starts over with every new job.
	 */
	DMQDeviceReadingCallback dmqDeviceReadingCallback = new DMQDeviceReadingCallback();
	DMQDeviceReadingRawCallback dmqDeviceReadingRawCallback = new DMQDeviceReadingRawCallback();
	/**
	 * Characters at which the callbacks cut a request string to get the table key. For example,
	 * "Z:CACHETEST1@P,100,f" becomes "Z:CACHETEST1", and "P:RIG1E.RAW@P,100,f" is cut at the first
	 * '.' to give "P:RIG1E". They are held as int because String.indexOf takes an int.
	 */
	int nameParseSeparator = '@';
	int nameParseSeparatorRaw = '.';
	/**
	 * Timers that run the averaging tasks. They exist only while more than one sample is averaged
	 * and the matching device list is not empty. setupDaq cancels them and sets them to null
	 * before it starts new ones, so an old task stops adding samples from the previous setup.
	 */
	Timer avgReadingTimer = null;
	Timer avgPhaseReadingTimer = null;

	// Working Storage

	// Current DAQ Setup Values
	int daqClockEvent;
	/**
	 * One of "H", "S" or "E". It is copied unchanged into the event form of the DAQ request
	 * string.
	 */
	String daqEventType;
	/**
	 * Delay after the clock event, or the period when acquisition is periodic, in milliseconds.
	 * Negative entries in the field become 0, and setupDaq raises a periodic value below 50 to 50.
	 */
	int daqDelayOrPeriod;
	/**
	 * "#0.###" keeps at most three decimals, so 12.34567 shows as "12.346". sciFormat turns 123456
	 * into "1.235E5". intFormat parses and shows whole numbers for the delay field.
	 */
	NumberFormat nf;
	NumberFormat sciFormat;
	NumberFormat intFormat;
	/**
	 * Number of samples per average. Values of 2 or more make setupDaq start the averaging tasks,
	 * and the field listener turns zero or negative entries into 1.
	 */
	int numMeasurementAverage;

	// Setup
	DeviceSaveSetup deviceSaveSetup = new DeviceSaveSetup();

	// DAQ Data Storage
	Hashtable<String, DAQDataPoint> hashReadings = new Hashtable<String, DAQDataPoint>();
	/**
	 * Latest finished average per read device, keyed by the colon name and written only by
	 * AvgReadingUpdater. DisplayUpdater counts the entries here to decide whether the save buttons
	 * turn green.
	 */
	Hashtable<String, DAQAvgDataPoint> hashAvgReadings = new Hashtable<String, DAQAvgDataPoint>();
	/**
	 * Same as hashAvgReadings, for the phase devices, written by AvgPhaseReadingUpdater.
	 */
	Hashtable<String, DAQAvgDataPoint> hashAvgPhaseReadings = new Hashtable<String, DAQAvgDataPoint>();
	/**
	 * Latest raw integer point per raw device, keyed by the name before ".RAW". Raw set devices
	 * are stored under their underscore form.
	 */
	Hashtable<String, DAQIntegerDataPoint> hashReadingsRaw = new Hashtable<String, DAQIntegerDataPoint>();
	/**
	 * Cleared while a setup is being replaced or read. The callbacks, the averaging tasks and most
	 * of DisplayUpdater return at once while it is false, and establishNewSetup sets it again at
	 * its end.
	 */
	boolean daqActive = false;
	/**
	 * Set while code changes the DAQ controls itself. The controls' listeners still copy their
	 * values into the fields, but their setupDaq call returns at once. The single setupDaq that
	 * runs afterwards then sees every new value.
	 */
	boolean doNotSetupDaq = false;
	/**
	 * Stops setupDaq from re-entering itself. setupDaq can call daqDelayOrPeriodTF.setValue, and
	 * that field's value listener calls setupDaq again.
	 */
	boolean doingSetupDaq = false;

	// Setup Values
	JLabel deviceSaveTitleDisplay;
	JLabel deviceSaveDescriptionDisplay;
	JLabel deviceSaveFileNameDisplay;
	JLabel deviceSaveSetupFileNameDisplay;
	JFormattedTextField daqDelayOrPeriodTF;
	/**
	 * Items are two-digit hex event numbers at indices 0 to 255, plus "Periodic" at index 256. An
	 * item's index therefore equals the event value this frame stores for it.
	 */
	ClockEventJComboBox daqClockEventJComboBox;
	JComboBox daqEventTypeCB;
	JFormattedTextField numMeasurementAverageTF;

	// Data Display Devices
	int maxDataDisplayDevices;
	/**
	 * Four groups of parallel slot arrays, each of maxDataDisplayDevices entries. A slot is a
	 * panel holding a name label and a fixed-width value label.
	 */
	JPanel dataDisplayReadDataPanel[];
	JLabel dataDisplayReadDataLabel[];
	JLabelFixedSize dataDisplayReadDataData[];
	/**
	 * Number of leading slots shown for read devices, capped at maxDataDisplayDevices. Devices
	 * past the cap are still acquired and saved, but they are not shown.
	 */
	int numDataDisplayRead;
	JPanel dataDisplaySetDataPanel[];
	JLabel dataDisplaySetDataLabel[];
	JLabelFixedSize dataDisplaySetDataData[];
	int numDataDisplaySet;
	JPanel dataDisplayReadDataRawPanel[];
	JLabel dataDisplayReadDataRawLabel[];
	JLabelFixedSize dataDisplayReadDataRawData[];
	int numDataDisplayReadRaw;
	JPanel dataDisplaySetDataRawPanel[];
	JLabel dataDisplaySetDataRawLabel[];
	JLabelFixedSize dataDisplaySetDataRawData[];
	int numDataDisplaySetRaw;

	// Needed Buttons
	JButton resetDAQButton;
	JButton standardSaveButton;
	JButton specialSaveButton;

	// Other working storage
	File lastDir = null;
	/**
	 * Directory of the last setup file chosen; the first setup chooser sets it to the real setup
	 * directory. lastDir starts null, so the first data chooser opens in JFileChooser's default
	 * directory.
	 */
	File lastSetupDir = null;
	/**
	 * Default names offered by the choosers. Data saves use the setup's saveFileName instead when
	 * it is not empty.
	 */
	String fileNameData = "PIP2ITSaveData.csv";
	String fileNameSetup = "PIP2ITSaveSetup.csv";
	String standardCSVDataFilePathStringTest = "\\\\fileserver.example\\controls.bd\\userdir\\PIP2ITSave";
	/**
	 * Root for standard saves. Each standard save goes into a subdirectory named by the day format
	 * below.
	 */
	String standardCSVDataFilePathStringReal = "\\\\fileserver.example\\srf-proton.bd\\PXIE MEBT\\Shifts\\Save";
	/**
	 * Year, month, day, underscore, hour and minute, appended to standard save file names. Two
	 * saves in the same minute therefore get the same name.
	 */
	SimpleDateFormat standardCSVFileDateFormat = new SimpleDateFormat(
			"yyyyMMdd_HHmm");
	SimpleDateFormat standardCSVFileDirectoryDateFormat = new SimpleDateFormat(
			"yyyyMMdd");

	String standardCSVSetupFilePathStringTest = "\\\\fileserver.example\\controls.bd\\userdir\\PIP2ITSave\\Setup";
	/**
	 * Start directory for setup choosers until lastSetupDir has been set from a chosen file.
	 */
	String standardCSVSetupFilePathStringReal = "\\\\fileserver.example\\srf-proton.bd\\PXIE MEBT\\Shifts\\Save\\Setup";

	// Class constructor
	public PXIEDeviceSave() {
		// The DAQ client is taken from the application manager's DAE support object, cast to
		// DmqSupport. This is why main must call ApplicationManager.init before it constructs the
		// frame.
		daqClient = ((DmqSupport) ApplicationManager.getDaeSupport())
				.getDaqClient();

		jFrame = this;

		// Display refresh on the timer's own thread: the first run comes after one second and
		// later runs every 200 ms. Until a setup sets daqActive, only the clock label changes.
		Timer timer = new Timer();
		timer.schedule(new DisplayUpdater(), 1000, 200);

		// Select item "52" and a zero delay while the listeners cannot start acquisition. The
		// combo box and the field are built in jbInit, which must already have run for these calls
		// to work.
		doNotSetupDaq = true;
		String gotoString = "52";
		daqClockEventJComboBox.setSelectedItem(gotoString);
		daqClockEvent = daqClockEventJComboBox.eventFromItem(gotoString);
		daqDelayOrPeriodTF.setValue(new Integer(0));

		doNotSetupDaq = false;

		// messageWindow is also built in jbInit, so it is ready by this point.
		messageWindow.info("Program Started", darkGreen);

		// Built-in default setup with test devices. Its values are periodic, 100 ms and no
		// averaging, and establishNewSetup applies them in place of the event just selected above.
		DeviceSaveSetup devicesSaveSetup = new DeviceSaveSetup();
		devicesSaveSetup.setupFileName = "Test";
		devicesSaveSetup.title = "Test";
		// 256 is the index of the "Periodic" item in the combo box, which the code treats as
		// periodic acquisition.
		devicesSaveSetup.daqClockEventSetup = 256;
		devicesSaveSetup.daqEventTypeSetup = "H";
		devicesSaveSetup.daqDelayOrPeriodSetup = 100;
		devicesSaveSetup.numMeasurementAverageSetup = 1;
		devicesSaveSetup.addReadDevice("Z:CACHETEST1", "Read 1");
		devicesSaveSetup.addReadDevice("Z:CACHETEST2", "Read 2");
		devicesSaveSetup.addReadDevice("Z:CACHETEST3", "Read 3");
		devicesSaveSetup.addReadDevice("Z:CACHETEST4", "Read 4");
		// addSetDevice also records "Z_CACHETEST1" in setDAQDevices, and setupDaq requests that
		// underscore name.
		devicesSaveSetup.addSetDevice("Z:CACHETEST1", "Set 1");
		devicesSaveSetup.addSetDevice("Z:CACHETEST2", "Set 2");
		devicesSaveSetup.addSetDevice("Z:CACHETEST3", "Set 3");
		devicesSaveSetup.addSetDevice("Z:CACHETEST4", "Set 4");
		// The same raw device is added as a raw read and as a raw set device. Reading requests
		// "P:RIG1E.RAW..." and setting requests "P_RIG1E.RAW...", so both values are acquired.
		devicesSaveSetup.addReadDeviceRaw("P:RIG1E", "Raw 1 Read");
		devicesSaveSetup.addSetDeviceRaw("P:RIG1E", "Raw 1 Set");
		devicesSaveSetup.addReadDeviceRaw("P:RIG2E", "Raw 2 Read");
		devicesSaveSetup.addSetDeviceRaw("P:RIG2E", "Raw 2 Set");
		// establishNewSetup ignores any setup whose good flag is false.
		devicesSaveSetup.good = true;
		establishNewSetup(devicesSaveSetup);
	}

	public static void main(String[] args) {
		// The application manager must be initialized before construction, because the constructor
		// takes its DAQ client from it.
		ApplicationManager.init(args);
		PXIEDeviceSave deviceSaveInstance = new PXIEDeviceSave();
		deviceSaveInstance.setSize(1100, 800);
		deviceSaveInstance.setLocation(100, 100);
	}

	/*
	 * Component initialization.
	 */
	protected void jbInit() throws Exception {
		
		// Registers the text area UI delegate class name under this UIManager key for the controls
		// framework's text areas.
		UIManager.put("FermiTextAreaUI",
				"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

		this.setTitle("PIP2IT Device Save");

		// Set Initial values

		daqClockEvent = 0x100;
		// Starting acquisition values: periodic (0x100, the combo's periodic index), type "H" and
		// 100 ms. They are set before any control is built, because the combo box, the type box
		// and the delay field all read them.
		daqEventType = "H";
		daqDelayOrPeriod = 100;
		// Format objects are built here because the delay field below is created with intFormat.
		nf = new DecimalFormat("#0.###");
		sciFormat = new DecimalFormat("0.###E0");
		intFormat = new DecimalFormat("#0");
		;
		// 1 means no averaging, so no averaging timer starts until this value is raised.
		numMeasurementAverage = 1;

		java.awt.Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		JPanel windowContentsPanel = new JPanel(new BorderLayout());
		contentPane.add(windowContentsPanel);
		JPanel northPanel = new JPanel(new BorderLayout());
		windowContentsPanel.add(northPanel, BorderLayout.NORTH);
		JPanel titlePanel = new JPanel();
		GridBagLayout titlePanelGridBag = new GridBagLayout();
		titlePanel.setLayout(titlePanelGridBag);
		GridBagConstraints titlePanelConstraint = new GridBagConstraints();
		northPanel.add(titlePanel, BorderLayout.CENTER);

		// Row counter for the grid; each panel below resets it and steps it once per row.
		int y = 0; // Grid pane main window y pointer

		// Row 1 Device Save Title
		JPanel topTitlePanel = new JPanel();
		topTitlePanel.setLayout(new BorderLayout());
		JLabel title = new JLabel("PIP2IT Device Save");
		Font titleFont = title.getFont();
		// Title label uses the default label font enlarged by 6 points.
		title.setFont(titleFont.deriveFont(titleFont.getSize() + 6f));
		topTitlePanel.add(title, BorderLayout.CENTER);
		titlePanelConstraint.gridx = 0;
		titlePanelConstraint.gridy = y;
		titlePanelConstraint.gridwidth = 1;
		titlePanelConstraint.anchor = GridBagConstraints.CENTER;
		titlePanelGridBag.setConstraints(topTitlePanel, titlePanelConstraint);
		titlePanel.add(topTitlePanel);
		y++;

		// Row 2
		timeLabel = new JLabel("No Data Yet");
		titlePanelConstraint.gridx = 0;
		titlePanelConstraint.gridy = y;
		titlePanelConstraint.gridwidth = 1;
		titlePanelConstraint.anchor = GridBagConstraints.CENTER;
		titlePanelGridBag.setConstraints(timeLabel, titlePanelConstraint);
		titlePanel.add(timeLabel);
		y++;

		JPanel firstHalfWindow = new JPanel(new BorderLayout());
		windowContentsPanel.add(firstHalfWindow, BorderLayout.CENTER);
		firstHalfWindow.setLayout(new BorderLayout());

		// Setup topPanel of the first half
		JPanel topWindowPanel = new JPanel();
		GridBagLayout topWindowGridBag = new GridBagLayout();
		topWindowPanel.setLayout(topWindowGridBag);
		GridBagConstraints topWindowConstraint = new GridBagConstraints();
		topWindowPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Setup",
				TitledBorder.CENTER, TitledBorder.TOP));
		firstHalfWindow.add(topWindowPanel, BorderLayout.NORTH);
		// Rows of the setup panel start again from 0; the first four rows span 4 columns.
		y = 0; // Grid pane for setup panel window

		// Row 1 Device Save Title
		topWindowConstraint.gridx = 0;
		topWindowConstraint.gridy = 0;
		topWindowConstraint.gridwidth = 4;
		topWindowConstraint.anchor = GridBagConstraints.CENTER;
		JPanel topSetupTitlePanel = new JPanel();
		JLabel topSetupTitleLabel = new JLabel("Device Save Title:");
		deviceSaveTitleDisplay = new JLabel("");
		deviceSaveTitleDisplay.setForeground(darkGreen);
		topSetupTitlePanel.add(topSetupTitleLabel);
		topSetupTitlePanel.add(deviceSaveTitleDisplay);
		topWindowConstraint.gridx = 0;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 4;
		topWindowConstraint.anchor = GridBagConstraints.WEST;
		topWindowGridBag.setConstraints(topSetupTitlePanel,
				topWindowConstraint);
		topWindowPanel.add(topSetupTitlePanel);
		y++;

		// Row 2 Device Save Description
		int descriptionColumn = 0; // Overlay of grid pane
		JPanel topSetupDescriptionPanel = new JPanel();
		JLabel topSetupDescriptionLabel = new JLabel(
				"Device Save Description:");
		deviceSaveDescriptionDisplay = new JLabel("");
		deviceSaveDescriptionDisplay.setForeground(darkGreen);
		topSetupDescriptionPanel.add(topSetupDescriptionLabel);
		topSetupDescriptionPanel.add(deviceSaveDescriptionDisplay);
		topWindowConstraint.gridx = descriptionColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 4;
		topWindowConstraint.anchor = GridBagConstraints.WEST;
		topWindowGridBag.setConstraints(topSetupDescriptionPanel,
				topWindowConstraint);
		topWindowPanel.add(topSetupDescriptionPanel);
		y++;

		// Row 3 Device Save File Name
		int deviceSaveFileNameColumn = 0; // Overlay of grid pane
		JPanel topSetupDeviceSaveFileNamePanel = new JPanel();
		JLabel topSetupDeviceSaveFileNameLabel = new JLabel(
				"Device Save File Name: ");
		deviceSaveFileNameDisplay = new JLabel("");
		deviceSaveFileNameDisplay.setForeground(darkGreen);
		topSetupDeviceSaveFileNamePanel.add(topSetupDeviceSaveFileNameLabel);
		topSetupDeviceSaveFileNamePanel.add(deviceSaveFileNameDisplay);
		topWindowConstraint.gridx = deviceSaveFileNameColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 4;
		topWindowConstraint.anchor = GridBagConstraints.WEST;
		topWindowGridBag.setConstraints(topSetupDeviceSaveFileNamePanel,
				topWindowConstraint);
		topWindowPanel.add(topSetupDeviceSaveFileNamePanel);
		y++;

		// Row 4 Setup File

		// Setup File Name
		int deviceSaveSetupFileColumn = 0; // Overlay of grid pane
		JPanel topSetupDeviceSaveSetupFilePanel = new JPanel();
		JLabel topSetupDeviceSaveSetupFileLabel = new JLabel(
				"Device Save Setup File Name: ");
		deviceSaveSetupFileNameDisplay = new JLabel("");
		deviceSaveSetupFileNameDisplay.setForeground(darkGreen);
		topSetupDeviceSaveSetupFilePanel.add(topSetupDeviceSaveSetupFileLabel);
		topSetupDeviceSaveSetupFilePanel
				.add(deviceSaveSetupFileNameDisplay);
		topWindowConstraint.gridx = deviceSaveSetupFileColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 4;
		topWindowConstraint.anchor = GridBagConstraints.WEST;
		topWindowGridBag.setConstraints(topSetupDeviceSaveSetupFilePanel,
				topWindowConstraint);
		topWindowPanel.add(topSetupDeviceSaveSetupFilePanel);

		// After the full-width rows, the button and parameter rows use one column per component.
		topWindowConstraint.anchor = GridBagConstraints.CENTER;
		topWindowConstraint.gridwidth = 1;
		y++;

		// File Read Button
		int fileReadButtonColumn = 0; // Overlay of grid pane

		// Setup File Read Button
		int readSetupButtonColumn = fileReadButtonColumn + 1;
		// The setup buttons sit in columns 1 to 3, so column 0 of this row stays empty.
		JButton readSetupFileButton = new JButton("Read Setup File");
		readSetupFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {

				// Acquisition stops counting as active, and the save buttons turn red, before the
				// open dialog appears. Both the success path and the fallback go through
				// establishNewSetup, which restarts acquisition and sets daqActive again.
				daqActive = false;
				standardSaveButton.setBackground(Color.red);
				specialSaveButton.setBackground(Color.red);

				// The field still refers to the setup that is running, and it is kept as the
				// fallback. The local variable below holds whatever readDataOrSetupFile returns,
				// whose good flag is false after a cancel or any parse failure.
				DeviceSaveSetup deviceSaveSetupBackup = deviceSaveSetup;
				DeviceSaveSetup deviceSaveSetup = readDataOrSetupFile(1);
				if (!deviceSaveSetup.good) {
					establishNewSetup(deviceSaveSetupBackup);
					return;
				}
				establishNewSetup(deviceSaveSetup);
			}
		});
		topWindowConstraint.gridx = readSetupButtonColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 1;
		topWindowGridBag.setConstraints(readSetupFileButton,
				topWindowConstraint);
		topWindowPanel.add(readSetupFileButton);

		// Setup File Write Button
		int writeSetupButtonColumn = readSetupButtonColumn + 1;
		JButton writeSetupFileButton = new JButton("Write Setup File");
		writeSetupFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Writing a setup needs an installed setup marked good; the built-in default is
				// one.
				if (!deviceSaveSetup.good) {
					return;
				}
				// Flag 1 picks the setup file name and directory and leaves out the data sections.
				writeDataOrSetupFile(1);
			}
		});
		topWindowConstraint.gridx = writeSetupButtonColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 1;
		topWindowGridBag.setConstraints(writeSetupFileButton,
				topWindowConstraint);
		topWindowPanel.add(writeSetupFileButton);

		// Setup File Help Button
		int setupHelpButtonColumn = writeSetupButtonColumn + 1;
		JButton helpSetupFileButton = new JButton("Setup File Help");
		helpSetupFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {


				// help.xml is looked up next to this class through getResourceAsStream and decoded
				// as US-ASCII. If it is missing, a message is shown and no window opens.
				Charset charset = Charset.forName("US-ASCII");
				InputStream is = PXIEDeviceSave.class
						.getResourceAsStream("help.xml");
				if (is == null) {
					messageWindow.severe("File not located", Color.red);
					return;
				}
				System.out.println("inputStream class is "
						+ is.getClass().getName());

				InputStreamReader isr = new InputStreamReader(is, charset);
				BufferedReader reader = new BufferedReader(isr);

				// The frame reads the whole reader, closes it and shows itself from its own
				// constructor, so nothing more is needed here.
				DisplayXMLFileFrame displayXMLFileFrame = new DisplayXMLFileFrame(
						reader, true, "help.xml");

				return;
			}
		});
		topWindowConstraint.gridx = setupHelpButtonColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 1;
		topWindowGridBag.setConstraints(helpSetupFileButton,
				topWindowConstraint);
		topWindowPanel.add(helpSetupFileButton);

		y++;

		// DAQ parameters
		int daqParametersColumn = 0; // Overlay of grid pane
		JPanel topSetupDaqParametersPanel = new JPanel();
		JLabel topSetupDaqParametersLabel = new JLabel("DAQ Parameters:");
		topSetupDaqParametersPanel.add(topSetupDaqParametersLabel);
		topWindowConstraint.gridx = 0;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 1;
		topWindowConstraint.anchor = GridBagConstraints.WEST;
		topWindowGridBag.setConstraints(topSetupDaqParametersPanel,
				topWindowConstraint);
		topWindowPanel.add(topSetupDaqParametersPanel);

		// Clock Event
		int clockEventColumn = daqParametersColumn + 1;
		JPanel topSetupClockEventPanel = new JPanel();
		JLabel topSetupClockEventLabel = new JLabel("Clock Event");
		// Combo box with the periodic entry and no event names or descriptions, so each item text
		// is just the hex number or "Periodic".
		daqClockEventJComboBox = new ClockEventJComboBox(true, false, false);
		// Preselect the item for the current event; at start-up this is "Periodic", because
		// daqClockEvent is 0x100.
		String itemName = daqClockEventJComboBox
				.itemString(daqClockEvent);
		daqClockEventJComboBox.setSelectedItem(itemName);
		daqClockEventJComboBox.setBackground(Color.white);
		daqClockEventJComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The delay is reset only when the old value was outside 0 to 0xFF and the new one
				// is inside that range. For example, going from Periodic with 100 ms to item "0f":
				// old 256 fails the first test, new 15 is in range, so the delay becomes 0 and the
				// field shows 0. Event-to-event and event-to-periodic changes keep the delay.
				int daqClockEventTemp = daqClockEvent;
				String item = (String) daqClockEventJComboBox
						.getSelectedItem();
				// eventFromItem returns -1 for text that is not an item, and -1 falls outside 0 to
				// 0xFF, so it is handled like periodic here and in setupDaq.
				daqClockEvent = daqClockEventJComboBox.eventFromItem(item);
				// Switching from periodic to a clock event resets the delay
				if (((daqClockEventTemp >= 0x00) && (daqClockEventTemp <= 0xFF))
						|| (daqClockEvent < 0x00) || (daqClockEvent > 0xFF)) {
					daqClockEventJComboBox.setSelectedItem(item);
				} else {
					daqDelayOrPeriod = 0;
					daqClockEventJComboBox.setSelectedItem(item);
					Integer daqDelayOrPeriodTFTemp = new Integer(
							daqDelayOrPeriod);
					// Setting the field may fire its own value listener, which also calls
					// setupDaq; the call below runs in either case.
					daqDelayOrPeriodTF.setValue(daqDelayOrPeriodTFTemp);
				}
				setupDaq();
			}
		});

		topSetupClockEventLabel.setLabelFor(daqClockEventJComboBox);
		topSetupClockEventPanel.add(topSetupClockEventLabel);
		topSetupClockEventPanel.add(daqClockEventJComboBox);
		topWindowConstraint.gridx = clockEventColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 1;
		topWindowConstraint.anchor = GridBagConstraints.WEST;
		topWindowGridBag.setConstraints(topSetupClockEventPanel,
				topWindowConstraint);
		topWindowPanel.add(topSetupClockEventPanel);

		// Type
		int eventTypeColumn = clockEventColumn + 1;
		JPanel topSetupEventTypePanel = new JPanel();
		JLabel topSetupEventTypeLabel = new JLabel("Event Type");
		daqEventTypeCB = new JComboBox();
		// "H" maps to index 0, "S" to 1 and "E" to 2. Any other starting value falls back to index
		// 0.
		int eventIndex = 0;
		daqEventTypeCB.addItem("H");
		daqEventTypeCB.addItem("S");
		if (daqEventType.equals("S")) {
			eventIndex = 1;
		}
		daqEventTypeCB.addItem("E");
		if (daqEventType.equals("E")) {
			eventIndex = 2;
		}
		daqEventTypeCB.setSelectedIndex(eventIndex);
		String selectedItem = (String) daqEventTypeCB.getSelectedItem();
		// The field is reread from the combo box, so an unknown starting type becomes "H".
		daqEventType = selectedItem;
		daqEventTypeCB.setBackground(Color.white);
		daqEventTypeCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String selectedItem = (String) daqEventTypeCB
						.getSelectedItem();
				daqEventType = selectedItem;
				setupDaq();
			}
		});
		topSetupEventTypeLabel.setLabelFor(daqEventTypeCB);
		topSetupEventTypePanel.add(topSetupEventTypeLabel);
		topSetupEventTypePanel.add(daqEventTypeCB);
		topWindowConstraint.gridx = eventTypeColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 1;
		topWindowConstraint.anchor = GridBagConstraints.WEST;
		topWindowGridBag.setConstraints(topSetupEventTypePanel,
				topWindowConstraint);
		topWindowPanel.add(topSetupEventTypePanel);

		// Delay or Period
		int delayOrPeriodColumn = eventTypeColumn + 1;
		JPanel topSetupDelayOrPeriodPanel = new JPanel();
		JLabel topSetupDelayOrPeriodLabel = new JLabel(
				"Delay/Period(mSec):");
		// Text typed here is parsed with intFormat. COMMIT_OR_REVERT, set below, restores the last
		// valid value when the field loses focus with text it cannot parse.
		daqDelayOrPeriodTF = new JFormattedTextField(intFormat);
		daqDelayOrPeriodTF.setValue(new Integer(daqDelayOrPeriod));
		daqDelayOrPeriodTF.setColumns(10);
		topSetupDelayOrPeriodLabel.setLabelFor(daqDelayOrPeriodTF);
		daqDelayOrPeriodTF.addPropertyChangeListener("value",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						// A negative entry is replaced by 0 and written back to the field as an
						// Integer. setupDaq then rebuilds acquisition with the new value, unless a
						// programmatic change is under way.
						daqDelayOrPeriod = ((Number) daqDelayOrPeriodTF
								.getValue()).intValue();
						Integer daqDelayOrPeriodTFTemp = new Integer(
								daqDelayOrPeriod);
						if (daqDelayOrPeriod < 0) {
							daqDelayOrPeriod = 0;
							daqDelayOrPeriodTFTemp = new Integer(
									daqDelayOrPeriod);
						}
						daqDelayOrPeriodTF.setValue(daqDelayOrPeriodTFTemp);
						setupDaq();
					}
				});
		daqDelayOrPeriodTF
				.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		topSetupDelayOrPeriodPanel.add(topSetupDelayOrPeriodLabel);
		topSetupDelayOrPeriodPanel.add(daqDelayOrPeriodTF);
		topWindowConstraint.gridx = delayOrPeriodColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 1;
		topWindowConstraint.anchor = GridBagConstraints.WEST;
		topWindowGridBag.setConstraints(topSetupDelayOrPeriodPanel,
				topWindowConstraint);
		topWindowPanel.add(topSetupDelayOrPeriodPanel);

		y++;

		// Number to average
		int numMeasurementAverageColumn = 0; // Overlay
		JPanel topSetupNumMeasurementAveragePanel = new JPanel();
		JLabel topSetupNumMeasurementAverageLabel = new JLabel(
				"Number to Average:");
		// Created with an Integer value, so the field gets a numeric formatter and getValue
		// returns a Number.
		numMeasurementAverageTF = new JFormattedTextField(new Integer(
				numMeasurementAverage));
		numMeasurementAverageTF.setColumns(4);
		numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
		topSetupNumMeasurementAverageLabel
				.setLabelFor(numMeasurementAverageTF);
		numMeasurementAverageTF.addPropertyChangeListener("value",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						// Any entry of 0 or less, such as -3, becomes 1, which turns averaging off
						// at the next setupDaq.
						numMeasurementAverage = ((Number) numMeasurementAverageTF
								.getValue()).intValue();
						if (numMeasurementAverage <= 0) {
							numMeasurementAverage = 1;
						}
						Integer numMeasurementAverageTemp = new Integer(
								numMeasurementAverage);
						numMeasurementAverageTF
								.setValue(numMeasurementAverageTemp);
						setupDaq();
					}
				});
		numMeasurementAverageTF
				.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		topSetupNumMeasurementAveragePanel
				.add(topSetupNumMeasurementAverageLabel);
		topSetupNumMeasurementAveragePanel.add(numMeasurementAverageTF);
		topWindowConstraint.gridx = numMeasurementAverageColumn;
		topWindowConstraint.gridy = y;
		topWindowConstraint.gridwidth = 1;
		topWindowConstraint.anchor = GridBagConstraints.WEST;
		topWindowGridBag.setConstraints(
				topSetupNumMeasurementAveragePanel, topWindowConstraint);
		topWindowPanel.add(topSetupNumMeasurementAveragePanel);
		int spareColumn1 = numMeasurementAverageColumn + 1;

		// Center window of the first half window

		// Save Panel
		JPanel savePanel = new JPanel(new BorderLayout());
		firstHalfWindow.add(savePanel, BorderLayout.CENTER);

		// Button border around save stuff
		JPanel saveButtonBorderPanel = new JPanel(new BorderLayout());
		saveButtonBorderPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Save",
				TitledBorder.CENTER, TitledBorder.TOP));
		savePanel.add(saveButtonBorderPanel, BorderLayout.CENTER);

		// Save Buttons
		JPanel saveButtonsPanel = new JPanel();
		GridBagLayout saveButtonsPanelGridBag = new GridBagLayout();
		saveButtonsPanel.setLayout(saveButtonsPanelGridBag);
		GridBagConstraints saveButtonsPanelConstraint = new GridBagConstraints();
		saveButtonBorderPanel.add(saveButtonsPanel, BorderLayout.NORTH);
		// 10 pixels of space to the left and right of each save-row button.
		saveButtonsPanelConstraint.insets = new Insets(0, 10, 0, 10);

		// Reset DAQ Button
		int resetDAQButtonColumn = 0;
		resetDAQButton = new JButton("Reset DAQ");
		// Restarting acquisition clears every latest and averaged table. The buttons stay red
		// until DisplayUpdater decides enough data has come in again.
		resetDAQButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				standardSaveButton.setBackground(Color.red);
				specialSaveButton.setBackground(Color.red);
				setupDaq();
			}
		});
		resetDAQButton.setEnabled(true);
		saveButtonsPanelConstraint.gridx = resetDAQButtonColumn;
		saveButtonsPanelConstraint.gridy = 0;
		saveButtonsPanelConstraint.gridwidth = 1;
		saveButtonsPanelGridBag.setConstraints(resetDAQButton,
				saveButtonsPanelConstraint);
		saveButtonsPanel.add(resetDAQButton);

		// Standard Save Button
		int standardSaveBottonColumn = resetDAQButtonColumn + 1;
		standardSaveButton = new JButton("Standard Save");
		// Copies the current table values into the setup first, then writes them to a dated
		// directory without asking for a location.
		standardSaveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				fillDataUncorrelated();
				writeDataOrSetupFile(2);
			}
		});
		standardSaveButton.setEnabled(true);
		standardSaveButton.setBackground(Color.red);
		saveButtonsPanelConstraint.gridx = standardSaveBottonColumn;
		saveButtonsPanelConstraint.gridy = 0;
		saveButtonsPanelConstraint.gridwidth = 1;
		saveButtonsPanelGridBag.setConstraints(standardSaveButton,
				saveButtonsPanelConstraint);
		saveButtonsPanel.add(standardSaveButton);

		// Special Save Button
		int specialSaveBottonColumn = standardSaveBottonColumn + 1;
		specialSaveButton = new JButton("Special Save");
		// Same snapshot as the standard save, but the location and name are chosen in a save
		// dialog that refuses existing files.
		specialSaveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				fillDataUncorrelated();
				writeDataOrSetupFile(3);
			}
		});

		specialSaveButton.setEnabled(true);
		specialSaveButton.setBackground(Color.red);
		saveButtonsPanelConstraint.gridx = specialSaveBottonColumn;
		saveButtonsPanelConstraint.gridy = 0;
		saveButtonsPanelConstraint.gridwidth = 1;
		saveButtonsPanelGridBag.setConstraints(specialSaveButton,
				saveButtonsPanelConstraint);
		saveButtonsPanel.add(specialSaveButton);
		// Data Display Panel Devices

		// Data Display Devices Panel
		JPanel dataDisplayDevicesPanel = new JPanel();
		GridBagLayout dataDisplayDevicesPanelGridBag = new GridBagLayout();
		dataDisplayDevicesPanel.setLayout(dataDisplayDevicesPanelGridBag);
		GridBagConstraints dataDisplayDevicesPanelConstraint = new GridBagConstraints();
		saveButtonBorderPanel.add(dataDisplayDevicesPanel, BorderLayout.CENTER);
		dataDisplayDevicesPanelConstraint.insets = new Insets(0, 10, 0, 10);
		// Build objects and layout buttons
		dataDisplayDevicesPanelConstraint.anchor = GridBagConstraints.WEST;
		dataDisplayDevicesPanelConstraint.gridx = 0;
		dataDisplayDevicesPanelConstraint.gridy = 0;
		dataDisplayDevicesPanelConstraint.gridwidth = 1;

		y = 0;
		int readDataColumn = 0;
		// Slots per row of the display grid; setupDataDisplays and DisplayUpdater both stop at
		// this many devices per category.
		maxDataDisplayDevices = 4;
		numDataDisplayRead = 0;
		numDataDisplaySet = 0;
		numDataDisplayReadRaw = 0;
		numDataDisplaySetRaw = 0;

		// Read devices
		dataDisplayReadDataPanel = new JPanel[maxDataDisplayDevices];
		dataDisplayReadDataLabel = new JLabel[maxDataDisplayDevices];
		dataDisplayReadDataData = new JLabelFixedSize[maxDataDisplayDevices];

		// Builds one hidden slot per column in row 0. setupDataDisplays later labels and shows the
		// first ones the setup needs.
		for (int i = 0; i < maxDataDisplayDevices; i++) {

			dataDisplayReadDataPanel[i] = new JPanel();

			dataDisplayReadDataLabel[i] = new JLabel();
			dataDisplayReadDataLabel[i].setText("");
			dataDisplayReadDataLabel[i].setHorizontalAlignment(JLabel.RIGHT);

			// Value labels hold 8 characters, so short values keep a constant width and the grid
			// does not move as numbers change.
			dataDisplayReadDataData[i] = new JLabelFixedSize(8);
			dataDisplayReadDataData[i].setText("NA");
			dataDisplayReadDataData[i].setHorizontalAlignment(JLabel.LEFT);
			dataDisplayReadDataData[i].setForeground(Color.orange);

			dataDisplayReadDataPanel[i].add(dataDisplayReadDataLabel[i]);
			dataDisplayReadDataPanel[i].add(dataDisplayReadDataData[i]);

			dataDisplayDevicesPanelConstraint.gridx = readDataColumn;
			dataDisplayDevicesPanelConstraint.gridy = y;
			dataDisplayDevicesPanelConstraint.gridwidth = 1;
			dataDisplayDevicesPanelGridBag.setConstraints(
					dataDisplayReadDataPanel[i],
					dataDisplayDevicesPanelConstraint);
			dataDisplayDevicesPanel.add(dataDisplayReadDataPanel[i]);
			dataDisplayReadDataPanel[i].setVisible(false);
			readDataColumn++;

		}
		y++;

		// Set devices
		int setDataColumn = 0;

		dataDisplaySetDataPanel = new JPanel[maxDataDisplayDevices];
		dataDisplaySetDataLabel = new JLabel[maxDataDisplayDevices];
		dataDisplaySetDataData = new JLabelFixedSize[maxDataDisplayDevices];

		for (int i = 0; i < maxDataDisplayDevices; i++) {

			dataDisplaySetDataPanel[i] = new JPanel();
			dataDisplaySetDataLabel[i] = new JLabel();
			dataDisplaySetDataLabel[i].setText("");
			dataDisplaySetDataLabel[i].setHorizontalAlignment(JLabel.RIGHT);

			dataDisplaySetDataData[i] = new JLabelFixedSize(8);
			dataDisplaySetDataData[i].setText("NA");
			dataDisplaySetDataData[i].setHorizontalAlignment(JLabel.LEFT);
			dataDisplaySetDataData[i].setForeground(Color.orange);

			dataDisplaySetDataPanel[i].add(dataDisplaySetDataLabel[i]);
			dataDisplaySetDataPanel[i].add(dataDisplaySetDataData[i]);

			dataDisplayDevicesPanelConstraint.gridx = setDataColumn;
			dataDisplayDevicesPanelConstraint.gridy = y;
			dataDisplayDevicesPanelConstraint.gridwidth = 1;
			dataDisplayDevicesPanelGridBag.setConstraints(
					dataDisplaySetDataPanel[i],
					dataDisplayDevicesPanelConstraint);
			dataDisplayDevicesPanel.add(dataDisplaySetDataPanel[i]);
			dataDisplaySetDataPanel[i].setVisible(false);
			setDataColumn++;

		}
		y++;

		// Read raw devices
		int readDataRawColumn = 0;

		dataDisplayReadDataRawPanel = new JPanel[maxDataDisplayDevices];
		dataDisplayReadDataRawLabel = new JLabel[maxDataDisplayDevices];
		dataDisplayReadDataRawData = new JLabelFixedSize[maxDataDisplayDevices];

		for (int i = 0; i < maxDataDisplayDevices; i++) {

			dataDisplayReadDataRawPanel[i] = new JPanel();
			dataDisplayReadDataRawLabel[i] = new JLabel();
			dataDisplayReadDataRawLabel[i].setText("");
			dataDisplayReadDataRawLabel[i]
					.setHorizontalAlignment(JLabel.RIGHT);

			dataDisplayReadDataRawData[i] = new JLabelFixedSize(8);
			dataDisplayReadDataRawData[i].setText("NA");
			dataDisplayReadDataRawData[i].setHorizontalAlignment(JLabel.LEFT);
			dataDisplayReadDataRawData[i].setForeground(Color.orange);

			dataDisplayReadDataRawPanel[i].add(dataDisplayReadDataRawLabel[i]);
			dataDisplayReadDataRawPanel[i].add(dataDisplayReadDataRawData[i]);

			dataDisplayDevicesPanelConstraint.gridx = readDataRawColumn;
			dataDisplayDevicesPanelConstraint.gridy = y;
			dataDisplayDevicesPanelConstraint.gridwidth = 1;
			dataDisplayDevicesPanelGridBag.setConstraints(
					dataDisplayReadDataRawPanel[i],
					dataDisplayDevicesPanelConstraint);
			dataDisplayDevicesPanel.add(dataDisplayReadDataRawPanel[i]);
			dataDisplayReadDataRawPanel[i].setVisible(false);
			readDataRawColumn++;
		}
		y++;

		int setDataRawColumn = 0;
		// Set raw devices Devices
		dataDisplaySetDataRawPanel = new JPanel[maxDataDisplayDevices];
		dataDisplaySetDataRawLabel = new JLabel[maxDataDisplayDevices];
		dataDisplaySetDataRawData = new JLabelFixedSize[maxDataDisplayDevices];

		for (int i = 0; i < maxDataDisplayDevices; i++) {

			dataDisplaySetDataRawPanel[i] = new JPanel();
			dataDisplaySetDataRawLabel[i] = new JLabel();
			dataDisplaySetDataRawLabel[i].setText("");
			dataDisplaySetDataRawLabel[i].setHorizontalAlignment(JLabel.RIGHT);

			dataDisplaySetDataRawData[i] = new JLabelFixedSize(8);
			dataDisplaySetDataRawData[i].setText("NA");
			dataDisplaySetDataRawData[i].setHorizontalAlignment(JLabel.LEFT);
			dataDisplaySetDataRawData[i].setForeground(Color.orange);

			dataDisplaySetDataRawPanel[i].add(dataDisplaySetDataRawLabel[i]);
			dataDisplaySetDataRawPanel[i].add(dataDisplaySetDataRawData[i]);

			dataDisplayDevicesPanelConstraint.gridx = setDataRawColumn;
			dataDisplayDevicesPanelConstraint.gridy = y;
			dataDisplayDevicesPanelConstraint.gridwidth = 1;
			dataDisplayDevicesPanelGridBag.setConstraints(
					dataDisplaySetDataRawPanel[i],
					dataDisplayDevicesPanelConstraint);
			dataDisplayDevicesPanel.add(dataDisplaySetDataRawPanel[i]);

			dataDisplaySetDataRawPanel[i].setVisible(false);
			setDataRawColumn++;
		}
		y++;

		// /// Final value of Y
		int centerWindowY = y;
		int spare2 = 0;
		// South of window
		JPanel southWindowPanel = new JPanel();
		southWindowPanel.setLayout(new BorderLayout());
		JPanel messageWindowPanel = new JPanel();
		messageWindow = new ApplicationMessageWindow(3, 80);
		messageWindow.setBackground(Color.white);

		messageWindowPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Messages",
				TitledBorder.CENTER, TitledBorder.TOP));
		messageWindowPanel.setLayout(new BorderLayout());
		messageWindowPanel.add(messageWindow, BorderLayout.CENTER);
		southWindowPanel.add(messageWindowPanel, BorderLayout.CENTER);
		windowContentsPanel.add(southWindowPanel, BorderLayout.SOUTH);

	} // End of initialization

	// Routine executed when the window is closing
	protected void safeClose() {

		// Each job is disposed only if it exists, because it is null when its device set was
		// empty. Exceptions from disposing the client are swallowed, so the superclass close still
		// runs.
		if (readingJob != null) {
			readingJob.dispose();
		}

		if (readingJobRaw != null) {
			readingJobRaw.dispose();
		}

		try {
			daqClient.dispose();
		} catch (Exception e) {
		}
		System.out.println("PIP2IT Device Save safe close");
		super.safeClose();
	}

	void establishNewSetup(DeviceSaveSetup deviceSaveSetup) {

		// An unusable setup leaves the current one, its controls and its acquisition untouched.
		if (!deviceSaveSetup.good) {
			return;
		}
		// Producers and the display pause until the new setup is fully loaded.
		daqActive = false;

		this.deviceSaveSetup = deviceSaveSetup;

		deviceSaveTitleDisplay.setText(this.deviceSaveSetup.title);

		deviceSaveDescriptionDisplay
				.setText(this.deviceSaveSetup.description);
		deviceSaveFileNameDisplay.setText(this.deviceSaveSetup.saveFileName);

		String setupString = "";
		// Label text is directory, backslash, file name when the setup came from a file. The
		// built-in setup has an empty directory, so only "Test" is shown.
		if (this.deviceSaveSetup.setupFileDirectory.length() > 0) {
			setupString = this.deviceSaveSetup.setupFileDirectory
					+ "\\"
					+ this.deviceSaveSetup.setupFileName;
		} else {
			setupString = this.deviceSaveSetup.setupFileName;
		}
		deviceSaveSetupFileNameDisplay.setText(setupString);

		// From here to the reset below, listener-triggered setupDaq calls return early, while the
		// listeners still copy values into daqDelayOrPeriod and numMeasurementAverage.
		doNotSetupDaq = true;

		// Combo box indices equal event values, with periodic at 256, so the stored number can be
		// used directly as the index.
		daqClockEventJComboBox
				.setSelectedIndex(this.deviceSaveSetup.daqClockEventSetup);
		daqClockEvent = this.deviceSaveSetup.daqClockEventSetup;

		// Same H/S/E to index mapping as in jbInit; unknown types end up as "H".
		daqEventType = new String(this.deviceSaveSetup.daqEventTypeSetup);
		int index = 0;
		if (daqEventType.equals("S")) {
			index = 1;
		}
		if (daqEventType.equals("E")) {
			index = 2;
		}
		daqEventTypeCB.setSelectedIndex(index);
		String selectedItem = (String) daqEventTypeCB.getSelectedItem();
		daqEventType = selectedItem;

		// Field listeners clamp these values and copy them into the frame fields. A value equal to
		// the current one fires no change, and in that case the field already holds it.
		daqDelayOrPeriodTF.setValue(new Integer(
				this.deviceSaveSetup.daqDelayOrPeriodSetup));
		numMeasurementAverageTF.setValue(new Integer(
				this.deviceSaveSetup.numMeasurementAverageSetup));

		// The flag is cleared before setupDaq so that this call really rebuilds acquisition. The
		// displays are labelled first so that slot indices match the device lists that
		// DisplayUpdater reads.
		doNotSetupDaq = false;
		setupDataDisplays();
		setupDaq();
		daqActive = true;
		
	}

	/**
	 * Disposes the old jobs, builds request strings from the current fields, starts new reading
	 * jobs, empties the data tables and restarts the averaging tasks. It is reached from the
	 * control listeners, the Reset DAQ button and establishNewSetup.
	 */
	void setupDaq() {

		// Set by establishNewSetup and the constructor while they change several controls at once.
		if (doNotSetupDaq) {
			return;
		}

		// Re-entry through the delay field's listener, triggered by the setValue further down,
		// ends here.
		if (doingSetupDaq) {
			return;
		}
		doingSetupDaq = true;

		// Old jobs are disposed before the new ones are created, so two jobs do not feed the same
		// tables.
		if (readingJob != null) {
			readingJob.dispose();
		}

		if (readingJobRaw != null) {
			readingJobRaw.dispose();
		}

		// Copies the frame's current event, type, delay and average count into the setup, so that
		// saved files record what is actually being acquired.
		deviceSaveSetup.setCurrentParams();

		// DAQ Stuff Begin
		String daqParams = "";

		// Event form, with hex lacking a leading zero: event 0x0f, type "H" and delay 5 give
		// "@e,f,H,5". Otherwise the request is periodic: a period of 20 ms is raised to 50, and
		// the string becomes "@P,50,f".
		if ((daqClockEvent >= 0x00) && (daqClockEvent <= 0xFF)) {
			daqParams = "@e,"
					+ Integer.toHexString(daqClockEvent)
					+ ","
					+ daqEventType
					+ ","
					+ daqDelayOrPeriod;

		} else {
			if (daqDelayOrPeriod < 50) {
				daqDelayOrPeriod = 50;
				daqDelayOrPeriodTF.setValue(new Integer(daqDelayOrPeriod));
			}
			daqParams = "@P," + daqDelayOrPeriod + ",f";
		}

		// A device listed as both read and phase is requested once, because the hashtable
		// remembers names already added. The set then removes any remaining duplicates, including
		// setting names.
		Hashtable<String, String> hashReadingDevicesTemp = new Hashtable<String, String>();
		Set<String> readingNameSet = new HashSet<String>();
		for (int i = 0; i < deviceSaveSetup.readDevices.size(); i++) {
			String deviceNameTemp = deviceSaveSetup.readDevices.get(i);
			if (hashReadingDevicesTemp.get(deviceNameTemp) == null) {
				hashReadingDevicesTemp.put(deviceNameTemp, deviceNameTemp);
				readingNameSet.add(deviceNameTemp + daqParams);
			}
		}
		for (int i = 0; i < deviceSaveSetup.readPhaseDevices.size(); i++) {
			String deviceNameTemp = deviceSaveSetup.readPhaseDevices.get(i);
			if (hashReadingDevicesTemp.get(deviceNameTemp) == null) {
				hashReadingDevicesTemp.put(deviceNameTemp, deviceNameTemp);
				readingNameSet.add(deviceNameTemp + daqParams);
			}
		}
		for (int i = 0; i < deviceSaveSetup.setDAQDevices.size(); i++) {
			String deviceNameTemp = deviceSaveSetup.setDAQDevices.get(i);
			// Settings are requested under underscore names, such as "Z_CACHETEST1@P,100,f". Their
			// points are therefore stored under "Z_CACHETEST1", the key used by the display and by
			// fillDataUncorrelated.
			readingNameSet.add(deviceNameTemp + daqParams);
		}
		// An empty request set leaves the job null, so no callback writes to hashReadings.
		if (readingNameSet.size() <= 0) {
			readingJob = null;
		} else {
			readingJob = daqClient.createReadingJob(readingNameSet);
			dmqDeviceReadingCallback = new DMQDeviceReadingCallback();
			readingJob.addDataCallback(dmqDeviceReadingCallback);
		}
		// Old points are dropped, so values from the previous setup or request string are not
		// shown or saved.
		synchronized (hashReadings) {
			hashReadings.clear();
		}
		// Raw stuff
		Set<String> readingRawNameSet = new HashSet<String>();
		for (int i = 0; i < deviceSaveSetup.readDevicesRaw.size(); i++) {
			String deviceNameTemp = deviceSaveSetup.readDevicesRaw.get(i);
			// Raw requests add ".RAW" between the name and the parameters, which is why the raw
			// callback cuts its key at the first '.'.
			readingRawNameSet.add(deviceNameTemp + ".RAW" + daqParams);
		}
		for (int i = 0; i < deviceSaveSetup.setDAQDevicesRaw.size(); i++) {
			String deviceNameTemp = deviceSaveSetup.setDAQDevicesRaw.get(i);
			readingRawNameSet.add(deviceNameTemp + ".RAW" + daqParams);
		}
		if (readingRawNameSet.size() <= 0) {
			readingJobRaw = null;
		} else {
			readingJobRaw = daqClient.createReadingJob(readingRawNameSet);
			dmqDeviceReadingRawCallback = new DMQDeviceReadingRawCallback();
			readingJobRaw.addDataCallback(dmqDeviceReadingRawCallback);
		}
		synchronized (hashReadings) {
			hashReadingsRaw.clear();
		}

		// Averaging
		if (avgReadingTimer != null) {
			avgReadingTimer.cancel();
			avgReadingTimer = null;
		}
		if (avgPhaseReadingTimer != null) {
			avgPhaseReadingTimer.cancel();
			avgPhaseReadingTimer = null;
		}
		synchronized (hashAvgReadings) {
			hashAvgReadings.clear();
		}
		synchronized (hashAvgPhaseReadings) {
			hashAvgPhaseReadings.clear();
		}
		if (numMeasurementAverage > 1) {

			if (deviceSaveSetup.readDevices.size() > 0) {
				avgReadingTimer = new Timer();
				avgReadingTimer.schedule(new AvgReadingUpdater(
						numMeasurementAverage, deviceSaveSetup.readDevices),
						500, 20);
			}

			if (deviceSaveSetup.readPhaseDevices.size() > 0) {
				avgPhaseReadingTimer = new Timer();
				avgPhaseReadingTimer.schedule(new AvgPhaseReadingUpdater(
						numMeasurementAverage,
						deviceSaveSetup.readPhaseDevices), 500, 20);
			}
		}

		// Buttons stay red until the next DisplayUpdater run checks daqActive and the averaged
		// tables.
		standardSaveButton.setBackground(Color.red);
		specialSaveButton.setBackground(Color.red);

		doingSetupDaq = false;

	}

	/**
	 * Looks the trimmed name up in accdb.device through the "adbs" server, quoting it with
	 * Util.pQLQuote, and returns the di column of the first row. A SQL error or a name with no row
	 * logs a message and returns 0, which callers treat as an invalid device.
	 */
	public int nameToDi(String nameTest) {
		String name = new String(nameTest);
		name = name.trim();
		CachedResultSet crs = null;
		try {
			crs = DbServer.getDbServer("adbs").executeQuery(
					"SELECT di FROM accdb.device WHERE name = "
							+ Util.pQLQuote(name));

		} catch (SQLException e) {
			e.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ",
					Color.red);
			String s = "   " + e.getMessage();
			messageWindow.severe(s, Color.red);
			return 0;
		}
		if (crs.size() < 1) {
			String errorString = name + " is a Bad device";
			messageWindow.severe(errorString, Color.red);
			return 0;
		}
		crs.first();
		return (crs.getInt(1));
	}

	/**
	 * For trimmed names of 4 or more characters, the result is upper-cased with ':' as the second
	 * character, so " z_dev " becomes "Z:DEV". Shorter input is returned exactly as passed,
	 * untrimmed.
	 */
	String readingName(String nameTest) {
		String name = new String(nameTest);
		name = name.trim();
		if (name.length() < 4)
			return nameTest;
		name = name.toUpperCase();
		StringBuffer sb = new StringBuffer(name);
		sb.setCharAt(1, ':');
		return sb.toString();
	}

	/**
	 * Same as readingName, except the second character becomes '_', so "z:dev" becomes "Z_DEV".
	 */
	String settingName(String nameTest) {
		String name = new String(nameTest);
		name = name.trim();
		if (name.length() < 4)
			return nameTest;
		name = name.toUpperCase();
		StringBuffer sb = new StringBuffer(name);
		sb.setCharAt(1, '_');
		return sb.toString();
	}

	/**
	 * A device counts as valid when its reading-form name has a nonzero di.
	 */
	boolean validAcnetDevice(String nameTest) {
		String name = new String(nameTest);
		name = readingName(name);
		int di = nameToDi(name);
		if (di == 0)
			return false;
		return true;
	}

	// Data Display Setup
	void setupDataDisplays() {

		// First Read
		numDataDisplayRead = 0;
		// Every slot is cleared and hidden first, so slots left over from a larger earlier setup
		// disappear. Each category then shows at most maxDataDisplayDevices devices; for example,
		// 6 read devices show 4 slots.
		for (int i = 0; i < maxDataDisplayDevices; i++) {
			dataDisplayReadDataLabel[i].setText("");
			dataDisplayReadDataData[i].setText("NA");
			dataDisplayReadDataData[i].setForeground(Color.orange);
			dataDisplayReadDataPanel[i].setVisible(false);
		}

		numDataDisplaySet = 0;
		for (int i = 0; i < maxDataDisplayDevices; i++) {
			dataDisplaySetDataLabel[i].setText("");
			dataDisplaySetDataData[i].setText("NA");
			dataDisplaySetDataData[i].setForeground(Color.orange);
			dataDisplaySetDataPanel[i].setVisible(false);
		}

		numDataDisplayReadRaw = 0;
		for (int i = 0; i < maxDataDisplayDevices; i++) {
			dataDisplayReadDataRawLabel[i].setText("");
			dataDisplayReadDataRawData[i].setText("NA");
			dataDisplayReadDataRawData[i].setForeground(Color.orange);
			dataDisplayReadDataRawPanel[i].setVisible(false);
		}

		numDataDisplaySetRaw = 0;
		for (int i = 0; i < maxDataDisplayDevices; i++) {
			dataDisplaySetDataRawLabel[i].setText("");
			dataDisplaySetDataRawData[i].setText("NA");
			dataDisplaySetDataRawData[i].setForeground(Color.orange);
			dataDisplaySetDataRawPanel[i].setVisible(false);
		}

		if (deviceSaveSetup.readDevices.size() > 0) {
			numDataDisplayRead = deviceSaveSetup.readDevices.size();
			if (numDataDisplayRead > maxDataDisplayDevices) {
				numDataDisplayRead = maxDataDisplayDevices;
			}
			for (int i = 0; i < numDataDisplayRead; i++) {
				dataDisplayReadDataLabel[i]
						.setText(deviceSaveSetup.readDevices.get(i) + "(R):");
				dataDisplayReadDataPanel[i].setVisible(true);

			}
		}

		if (deviceSaveSetup.setDevices.size() > 0) {
			numDataDisplaySet = deviceSaveSetup.setDevices.size();
			if (numDataDisplaySet > maxDataDisplayDevices) {
				numDataDisplaySet = maxDataDisplayDevices;
			}
			for (int i = 0; i < numDataDisplaySet; i++) {
				dataDisplaySetDataLabel[i]
						.setText(deviceSaveSetup.setDevices.get(i) + "(S):");
				dataDisplaySetDataPanel[i].setVisible(true);
			}
		}

		if (deviceSaveSetup.readDevicesRaw.size() > 0) {
			numDataDisplayReadRaw = deviceSaveSetup.readDevicesRaw.size();
			if (numDataDisplayReadRaw > maxDataDisplayDevices) {
				numDataDisplayReadRaw = maxDataDisplayDevices;
			}
			for (int i = 0; i < numDataDisplayReadRaw; i++) {
				dataDisplayReadDataRawLabel[i]
						.setText(deviceSaveSetup.readDevicesRaw.get(i)
								+ "(Raw R):");
				dataDisplayReadDataRawPanel[i].setVisible(true);
			}
		}

		if (deviceSaveSetup.setDevicesRaw.size() > 0) {
			numDataDisplaySetRaw = deviceSaveSetup.setDevicesRaw.size();
			if (numDataDisplaySetRaw > maxDataDisplayDevices) {
				numDataDisplaySetRaw = maxDataDisplayDevices;
			}
			for (int i = 0; i < numDataDisplaySetRaw; i++) {
				dataDisplaySetDataRawLabel[i]
						.setText(deviceSaveSetup.setDevicesRaw.get(i)
								+ "(Raw S):");
				dataDisplaySetDataRawPanel[i].setVisible(true);
			}
		}
	}

	// Uncorrelated data fill
	void fillDataUncorrelated() {

		// Copies whatever point each table holds at this moment into the setup's snapshot tables.
		// Each lookup takes its lock separately, so values in one save can come from different
		// acquisition cycles. A missing point is replaced by a placeholder with error -1, value 0,
		// time 0 and count 0.
		if (!deviceSaveSetup.good) {
			return;
		}

		// Old snapshot entries are removed first, so a device without a current point does not
		// keep a stale value.
		deviceSaveSetup.clearData();

		// Readings
		for (int i = 0; i < deviceSaveSetup.readDevices.size(); i++) {
			String deviceName = deviceSaveSetup.readDevices.get(i);
			DAQDataPoint readingPoint = null;
			synchronized (hashReadings) {
				readingPoint = hashReadings.get(deviceName);
			}
			if (readingPoint == null) {
				readingPoint = new DAQDataPoint(-1, 0., 0L, 0L);
			}
			deviceSaveSetup.addReadData(deviceName, readingPoint);
		}

		// Phase Readings
		for (int i = 0; i < deviceSaveSetup.readPhaseDevices.size(); i++) {
			String deviceName = deviceSaveSetup.readPhaseDevices.get(i);
			DAQDataPoint readingPoint = null;
			synchronized (hashReadings) {
				readingPoint = hashReadings.get(deviceName);
			}
			if (readingPoint == null) {
				readingPoint = new DAQDataPoint(-1, 0., 0L, 0L);
			}
			deviceSaveSetup.addReadPhaseData(deviceName, readingPoint);
		}

		// Raw Readings
		for (int i = 0; i < deviceSaveSetup.readDevicesRaw.size(); i++) {
			String deviceName = deviceSaveSetup.readDevicesRaw.get(i);
			DAQIntegerDataPoint readingRawPoint = null;
			synchronized (hashReadingsRaw) {
				readingRawPoint = hashReadingsRaw.get(deviceName);
			}
			if (readingRawPoint == null) {
				readingRawPoint = new DAQIntegerDataPoint(-1, 0, 0L, 0L);
			}
			deviceSaveSetup.addReadDataRaw(deviceName, readingRawPoint);
		}

		// Averaged Readings
		if (deviceSaveSetup.numMeasurementAverageSetup > 1) {

			// Averaged snapshots are taken only when the setup averages more than one sample. A
			// missing average becomes a placeholder with error -1 and sigma -1.
			for (int i = 0; i < deviceSaveSetup.readDevices.size(); i++) {
				String deviceName = deviceSaveSetup.readDevices.get(i);
				DAQAvgDataPoint readingAvgPoint = null;
				synchronized (hashAvgReadings) {
					readingAvgPoint = hashAvgReadings.get(deviceName);
				}
				if (readingAvgPoint == null) {
					readingAvgPoint = new DAQAvgDataPoint(-1, 0., -1.0, 0L,
							0L, 0., 0.);
				}
				deviceSaveSetup.addReadAvgData(deviceName, readingAvgPoint);
			}

			for (int i = 0; i < deviceSaveSetup.readPhaseDevices.size(); i++) {
				String deviceName = deviceSaveSetup.readPhaseDevices.get(i);
				DAQAvgDataPoint readingAvgPoint = null;
				synchronized (hashAvgPhaseReadings) {
					readingAvgPoint = hashAvgPhaseReadings.get(deviceName);
				}
				if (readingAvgPoint == null) {
					readingAvgPoint = new DAQAvgDataPoint(-1, 0., -1.0, 0L,
							0L, 0., 0.);
				}
				deviceSaveSetup.addReadAvgPhaseData(deviceName, readingAvgPoint);
			}
		}

		// Settings
		for (int i = 0; i < deviceSaveSetup.setDevices.size(); i++) {
			String deviceName = deviceSaveSetup.setDevices.get(i);
			// setDevices and setDAQDevices are filled together by addSetDevice, so index i names
			// the same device in both. The value is looked up under the underscore name and saved
			// under the colon name.
			String deviceNameDAQ = deviceSaveSetup.setDAQDevices.get(i);
			DAQDataPoint settingPoint = null;
			synchronized (hashReadings) {
				settingPoint = hashReadings.get(deviceNameDAQ);
			}
			if (settingPoint == null) {
				settingPoint = new DAQDataPoint(-1, 0., 0L, 0L);
			}
			deviceSaveSetup.addSetData(deviceName, settingPoint);
		}

		// Settings Raw
		for (int i = 0; i < deviceSaveSetup.setDevicesRaw.size(); i++) {
			String deviceName = deviceSaveSetup.setDevicesRaw.get(i);
			String deviceNameDAQ = deviceSaveSetup.setDAQDevicesRaw.get(i);
			DAQIntegerDataPoint settingPointRaw = null;
			synchronized (hashReadingsRaw) {
				settingPointRaw = hashReadingsRaw.get(deviceNameDAQ);
			}
			if (settingPointRaw == null) {
				settingPointRaw = new DAQIntegerDataPoint(-1, 0, 0L, 0L);
			}
			deviceSaveSetup.addSetDataRaw(deviceName, settingPointRaw);
		}

	}

	/**
	 * Writes, in order: a signature line, a comment line, the data sections (for data saves only,
	 * each with a label row and an End row), then a blank line and a Setup or Documentation block.
	 * The block's device lines use the keywords readDataOrSetupFile accepts, so a data file can
	 * also be read back as a setup. A write error reports the problem, closes the writer and
	 * returns, leaving the lines already written.
	 */
	public void writeDataOrSetupFile(int saveFlag) {

		File saveFile;
		File saveDir;
		String saveName;
		String header = "";

		// saveFlag: = 1 - Setup save, 2 - standard data save, 3 - special
		// data save

		String typeString = "Data";
		if (saveFlag == 1) {
			typeString = "Setup";
		}

		String saveFileName = fileNameData;
		if (saveFlag == 1) {
			saveFileName = fileNameSetup;
		}

		// Data saves take the setup's save name when it is set, otherwise the default data name.
		if ((saveFlag == 2) || (saveFlag == 3)) {
			if ((deviceSaveSetup.saveFileName != null)
					&& (deviceSaveSetup.saveFileName.length() > 0)) {
				saveFileName = new String(deviceSaveSetup.saveFileName);
			}
		}

		// Check if this is a standard save
		if (saveFlag == 2) {
			// The path is the real root, then a subdirectory named for the day, then the save
			// name, an underscore, the minute stamp and ".csv". Files.createDirectory creates only
			// that last level, so the root must already exist.
			Date nowDate = new Date();
			String saveDataString = new String(
					standardCSVDataFilePathStringReal);
			String saveDirectoryDirectoryString = saveDataString
					+ "\\"
					+ standardCSVFileDirectoryDateFormat.format(nowDate);
			Path saveFilePath = Paths.get(saveDirectoryDirectoryString);
			if (!Files.exists(saveFilePath)) {
				try {
					Files.createDirectory(saveFilePath);
				} catch (Exception ex) {
					if (messageWindow != null) {
						messageWindow.severe(
								"Cannot create Directory---setup or file not wrriten",
								Color.red);
					}
					if (messageWindow != null) {
						messageWindow.severe("---" + ex.getMessage(),
								Color.red);
					}
					return;
				}
			}

			String saveFileNameString = saveDirectoryDirectoryString + "\\"
					+ saveFileName + "_"
					+ standardCSVFileDateFormat.format(new Date()) + ".csv";
			saveFile = new File(saveFileNameString);
			saveDir = saveFile.getParentFile();
			saveName = saveFile.getName();
		} else {

			File startDir;
			// ".csv" is added when missing, so "Save" is offered as "Save.csv".
			if (saveFileName.endsWith(".csv") == false) {
				saveFileName = saveFileName + ".csv";
			}
			// Setup choosers open in the last setup directory, or in the real setup directory the
			// first time. Data choosers open in lastDir.
			if (saveFlag == 1) {
				if (lastSetupDir == null) {
					lastSetupDir = new File(
							new String(standardCSVSetupFilePathStringReal));
				}
				startDir = lastSetupDir;
			} else {
				startDir = lastDir;
			}
			// The csv filter is added as a choosable filter, and the default name is preselected
			// in the start directory.
			JFileChooser fc = new JFileChooser(startDir);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("csv file", "csv");
			fc.addChoosableFileFilter(filter);
			File selectedFile = new File(startDir, saveFileName);
			fc.setSelectedFile(selectedFile);

			int returnVal = fc.showSaveDialog(PXIEDeviceSave.jFrame);
			// Any result other than approve, including cancel, writes nothing.
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				if (messageWindow != null) {
					messageWindow.info("Nothing Saved", darkGreen);
				}
				return;
			}
			File file = fc.getSelectedFile();
			if (file.isDirectory()) {
				if (messageWindow != null) {
					messageWindow.info("No File Selected", Color.red);
				}
				return;
			}
			// An existing file is refused rather than overwritten, so the chosen name must be new.
			if (file.isFile()) {
				if (messageWindow != null) {
					messageWindow.info("File already exists", Color.red);
				}
				return;
			}
			// The chosen directory is remembered separately for setups and for data.
			if (saveFlag == 1) {
				lastSetupDir = file.getParentFile();
				saveDir = lastSetupDir;
			} else {
				lastDir = file.getParentFile();
				saveDir = lastDir;
			}

			saveFile = file;
			saveName = file.getName();
		}

		FileWriter fw = null;
		try {
			// FileWriter creates the file at this point, before the comment prompt.
			fw = new FileWriter(saveFile);
		} catch (IOException e) {
			String s = "File Open error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			return;
		}

		// Get the comment
		JFrame frame = PXIEDeviceSave.jFrame;

		String comment = JOptionPane.showInputDialog(frame, "Enter Comment:");

		try {
			// The signature is the fixed name, the type, the word Version and 1.
			// readDataOrSetupFile requires at least four columns, matches the first and third and
			// parses the fourth; it does not check the type column.
			fw.write("PIP2IT Device Save," + typeString + ",Version,1" + "\n");
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;
		}

		StringBuffer sb = new StringBuffer();
		// readFileLine skips lines whose first column is Comment, so this line is ignored when the
		// file is read back, even if the comment contains commas.
		sb.append("Comment," + comment);
		sb.append("\n");
		try {
			fw.write(sb.toString());
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;

		}

		// Data sections are written only for data saves; a setup file goes straight to the trailer
		// block.
		if (saveFlag != 1) {

			try {
				fw.write("\n");
			} catch (IOException e) {

				String s = "File Write error ";
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				s = "   " + e.getMessage();
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				try {
					fw.close();
				} catch (IOException ex) {
				}
				return;

			}

			try {
				fw.write("Data" + "\n");
			} catch (IOException e) {

				String s = "File Write error ";
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				s = "   " + e.getMessage();
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				try {
					fw.close();
				} catch (IOException ex) {
				}
				return;

			}

			// Readings
			if (deviceSaveSetup.readDevices.size() > 0) {
				// Delta Time is each point's time stamp minus the first device's time stamp. For
				// example, stamps 1000 and 1040 give 0 and 40.
				long firstTimeStamp = 0L;
				long timeStamp = 0L;
				try {
					fw.write("Reading Data Label,Device,Description,Value,Error,Delta Time"
							+ "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}

				for (int i = 0; i < deviceSaveSetup.readDevices.size(); i++) {
					String deviceName = deviceSaveSetup.readDevices.get(i);
					// Descriptions are looked up by colon name, and a missing one becomes an empty
					// column.
					String description = deviceSaveSetup.readDeviceDescriptions
							.get(deviceName);
					if (description == null) {
						description = "";
					}
					DAQDataPoint readingPoint = deviceSaveSetup.readData
							.get(deviceName);
					if (readingPoint == null) {
						readingPoint = new DAQDataPoint(-1, 0., 0L, 0L);
					}
					if (i == 0) {
						firstTimeStamp = readingPoint.timeStamp;
					}
					timeStamp = readingPoint.timeStamp - firstTimeStamp;
					StringBuffer sbTemp = new StringBuffer();
					sbTemp.append("Reading Data" + "," + deviceName + ","
							+ description + "," + readingPoint.reading + ","
							+ readingPoint.error + "," + timeStamp + "\n");

					try {
						fw.write(sbTemp.toString());
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}

				}
				try {
					fw.write("End Reading Data" + "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}
			}

			// Phase Readings
			if (deviceSaveSetup.readPhaseDevices.size() > 0) {
				long firstTimeStamp = 0L;
				long timeStamp = 0L;
				try {
					fw.write("Reading Phase Data Label,Device,Description,Value,Error,Delta Time"
							+ "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}

				for (int i = 0; i < deviceSaveSetup.readPhaseDevices.size(); i++) {
					String deviceName = deviceSaveSetup.readPhaseDevices.get(i);
					String description = deviceSaveSetup.readPhaseDeviceDescriptions
							.get(deviceName);
					if (description == null) {
						description = "";
					}
					DAQDataPoint readingPoint = deviceSaveSetup.readPhaseData
							.get(deviceName);
					if (readingPoint == null) {
						readingPoint = new DAQDataPoint(-1, 0., 0L, 0L);
					}
					if (i == 0) {
						firstTimeStamp = readingPoint.timeStamp;
					}
					timeStamp = readingPoint.timeStamp - firstTimeStamp;
					StringBuffer sbTemp = new StringBuffer();
					sbTemp.append("Reading Phase Data" + "," + deviceName + ","
							+ description + "," + readingPoint.reading + ","
							+ readingPoint.error + "," + timeStamp + "\n");
					try {
						fw.write(sbTemp.toString());
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}

				}
				try {
					fw.write("End Reading Phase Data" + "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}

			}
			// Read Raw Data
			if (deviceSaveSetup.readDevicesRaw.size() > 0) {
				try {
					fw.write("Reading Raw Data Label,Device,Description,Value,Error"
							+ "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}

				for (int i = 0; i < deviceSaveSetup.readDevicesRaw.size(); i++) {
					String deviceName = deviceSaveSetup.readDevicesRaw.get(i);
					String description = deviceSaveSetup.readDeviceRawDescriptions
							.get(deviceName);
					if (description == null) {
						description = "";
					}
					DAQIntegerDataPoint readingPoint = deviceSaveSetup.readDataRaw
							.get(deviceName);
					if (readingPoint == null) {
						readingPoint = new DAQIntegerDataPoint(-1, 0, 0L, 0L);
					}
					StringBuffer sbTemp = new StringBuffer();
					// Raw values are written as lowercase hex, padded to at least two digits, so 5
					// gives "05" and 0x1a2 gives "1a2"; a negative int gives eight hex digits.
					String readNewStringRaw = Integer
							.toHexString(readingPoint.reading);
					if (readNewStringRaw.length() <= 1) {
						readNewStringRaw = "0" + readNewStringRaw;
					}
					sbTemp.append("Reading Raw Data" + "," + deviceName + ","
							+ description + "," + readNewStringRaw + ","
							+ readingPoint.error + "\n");
					try {
						fw.write(sbTemp.toString());
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}

				}
				try {
					fw.write("End Reading Raw Data" + "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}
			}

			// Avaraged Readings
			if (deviceSaveSetup.numMeasurementAverageSetup > 1) {
				// Each averaged section follows a blank line and is written only when its device
				// list is not empty.
				if (deviceSaveSetup.readDevices.size() > 0) {
					try {
						fw.write("\n");
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}
					try {
						fw.write("Reading Avg Label,Device,Description,Value,Sigma,Error"
								+ "\n");
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}

					for (int i = 0; i < deviceSaveSetup.readDevices.size(); i++) {
						String deviceName = deviceSaveSetup.readDevices.get(i);
						String description = deviceSaveSetup.readDeviceDescriptions
								.get(deviceName);
						if (description == null) {
							description = "";
						}
						DAQAvgDataPoint readingPoint = deviceSaveSetup.readAvgData
								.get(deviceName);
						if (readingPoint == null) {
							readingPoint = new DAQAvgDataPoint(-1, 0., -1.0,
									0L, 0L, 0., 0.);
						}
						StringBuffer sbTemp = new StringBuffer();
						// Columns are the average, the standard deviation (-1 when it could not be
						// computed), and the error of the last sample that went into the average.
						sbTemp.append("Reading Avg Data" + "," + deviceName
								+ "," + description + "," + readingPoint.reading
								+ "," + readingPoint.sigma + ","
								+ readingPoint.error + "\n");
						try {
							fw.write(sbTemp.toString());
						} catch (IOException e) {

							String s = "File Write error ";
							if (messageWindow != null) {
								messageWindow.severe(s, Color.red);
							}
							s = "   " + e.getMessage();
							if (messageWindow != null) {
								messageWindow.severe(s, Color.red);
							}
							try {
								fw.close();
							} catch (IOException ex) {
							}
							return;

						}

					}
					try {
						fw.write("End Reading Avg" + "\n");
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}
				}

				if (deviceSaveSetup.readPhaseDevices.size() > 0) {
					try {
						fw.write("\n");
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;
					}
					try {
						fw.write("Reading Phase Avg Label,Device,Description,Value,Sigma,Error"
								+ "\n");
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}

					for (int i = 0; i < deviceSaveSetup.readPhaseDevices.size(); i++) {
						String deviceName = deviceSaveSetup.readPhaseDevices
								.get(i);
						String description = deviceSaveSetup.readPhaseDeviceDescriptions
								.get(deviceName);
						if (description == null) {
							description = "";
						}
						DAQAvgDataPoint readingPoint = deviceSaveSetup.readAvgPhaseData
								.get(deviceName);
						if (readingPoint == null) {
							readingPoint = new DAQAvgDataPoint(-1, 0., -1.0,
									0L, 0L, 0., 0.);
						}
						StringBuffer sbTemp = new StringBuffer();
						sbTemp.append("Reading Phase Avg Data" + ","
								+ deviceName + "," + description + ","
								+ readingPoint.reading + ","
								+ readingPoint.sigma + ","
								+ readingPoint.error + "\n");
						try {
							fw.write(sbTemp.toString());
						} catch (IOException e) {

							String s = "File Write error ";
							if (messageWindow != null) {
								messageWindow.severe(s, Color.red);
							}
							s = "   " + e.getMessage();
							if (messageWindow != null) {
								messageWindow.severe(s, Color.red);
							}
							try {
								fw.close();
							} catch (IOException ex) {
							}
							return;

						}

					}
					try {
						fw.write("End Reading Phase Avg" + "\n");
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}
				}

			}

			// Settings come from the snapshot taken under underscore names but are listed under
			// colon names and descriptions.
			if (deviceSaveSetup.setDevices.size() > 0) {
				try {
					fw.write("\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}

				try {
					fw.write("Setting Data Label,Device,Description,Value,Error"
							+ "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}

				for (int i = 0; i < deviceSaveSetup.setDevices.size(); i++) {
					String deviceName = deviceSaveSetup.setDevices.get(i);
					String description = deviceSaveSetup.setDeviceDescriptions
							.get(deviceName);
					if (description == null) {
						description = "";
					}
					DAQDataPoint settingPoint = deviceSaveSetup.setData
							.get(deviceName);
					if (settingPoint == null) {
						settingPoint = new DAQDataPoint(-1, 0., 0L, 0L);
					}
					StringBuffer sbTemp = new StringBuffer();
					sbTemp.append("Setting Data" + "," + deviceName + ","
							+ description + "," + settingPoint.reading + ","
							+ settingPoint.error + "\n");
					try {
						fw.write(sbTemp.toString());
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}

				}
				try {
					fw.write("End Setting Data" + "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}
			}

			// Settings Raw
			if (deviceSaveSetup.setDevicesRaw.size() > 0) {
				try {
					fw.write("\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}

				try {
					fw.write("Setting Raw Data Label,Device,Description,Value,Error"
							+ "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}

				for (int i = 0; i < deviceSaveSetup.setDevicesRaw.size(); i++) {
					String deviceName = deviceSaveSetup.setDevicesRaw.get(i);
					String description = deviceSaveSetup.setDeviceRawDescriptions
							.get(deviceName);
					if (description == null) {
						description = "";
					}
					DAQIntegerDataPoint settingPointRaw = deviceSaveSetup.setDataRaw
							.get(deviceName);
					if (settingPointRaw == null) {
						settingPointRaw = new DAQIntegerDataPoint(-1, 0, 0L, 0L);
					}
					// Same hex rule as raw readings, so 0 is written as "00".
					String outRawString = Integer
							.toHexString(settingPointRaw.reading);
					if (outRawString.length() <= 1) {
						outRawString = "0" + outRawString;
					}
					StringBuffer sbTemp = new StringBuffer();
					sbTemp.append("Setting Raw Data" + "," + deviceName + ","
							+ description + "," + outRawString + ","
							+ settingPointRaw.error + "\n");
					try {
						fw.write(sbTemp.toString());
					} catch (IOException e) {

						String s = "File Write error ";
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						s = "   " + e.getMessage();
						if (messageWindow != null) {
							messageWindow.severe(s, Color.red);
						}
						try {
							fw.close();
						} catch (IOException ex) {
						}
						return;

					}

				}
				try {
					fw.write("End Setting Raw Data" + "\n");
				} catch (IOException e) {

					String s = "File Write error ";
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					s = "   " + e.getMessage();
					if (messageWindow != null) {
						messageWindow.severe(s, Color.red);
					}
					try {
						fw.close();
					} catch (IOException ex) {
					}
					return;

				}

			}

		}

		// File name and comment
		try {
			// A blank line separates the data from the trailer block that readDataOrSetupFile
			// parses.
			fw.write("\n");
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;

		}

		// The reader skips both header words, so setup and data files can both be read back.
		if (saveFlag == 1) {
			header = "Setup" + "\n";
		} else {
			header = "Documentation" + "\n";
		}

		try {
			fw.write(header);
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;

		}

		// File name
		StringBuffer sbx = new StringBuffer();
		sbx.append("File Name," + saveName);
		sbx.append("\n");
		try {
			fw.write(sbx.toString());
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;

		}

		// File direcotry
		StringBuffer sbx1 = new StringBuffer();
		// For a standard save this is the dated subdirectory; for a chooser save it is the chosen
		// file's parent.
		sbx1.append("File Directory," + saveDir.getPath());
		sbx1.append("\n");
		try {
			fw.write(sbx1.toString());
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;

		}

		// Date
		StringBuffer sbDate = new StringBuffer();
		Date date = new Date();
		// Date and time of writing in simpleDateFormat form, with day name, day, month, year and
		// seconds.
		sbDate.append("Date," + simpleDateFormat.format(date));
		sbDate.append("\n");
		try {
			fw.write(sbDate.toString());
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				try {
					fw.close();
				} catch (IOException ex) {
				}
			}
			return;

		}

		// Write Title
		StringBuffer sbTitle = new StringBuffer();
		sbTitle.append("Title," + deviceSaveSetup.title);
		sbTitle.append("\n");
		try {
			fw.write(sbTitle.toString());
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;

		}

		// Write description
		StringBuffer sbDescription = new StringBuffer();
		sbDescription.append("Description," + deviceSaveSetup.description);
		sbDescription.append("\n");
		try {
			fw.write(sbDescription.toString());
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;

		}

		// Save File Name
		StringBuffer sbSaveName = new StringBuffer();
		// Read back by the "save file name" keyword, which sets the name that later data saves
		// use.
		sbSaveName.append("Save File Name," + deviceSaveSetup.saveFileName);
		sbSaveName.append("\n");
		try {
			fw.write(sbSaveName.toString());
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;

		}

		// Number to Average
		StringBuffer sbnumMeassurementAverage = new StringBuffer();
		// Read back by the "average" keyword; values of 2 or more enable the averaged sections.
		sbnumMeassurementAverage.append("Average,"
				+ deviceSaveSetup.numMeasurementAverageSetup);
		sbnumMeassurementAverage.append("\n");
		try {
			fw.write(sbnumMeassurementAverage.toString());
		} catch (IOException e) {

			String s = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			s = "   " + e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(s, Color.red);
			}
			try {
				fw.close();
			} catch (IOException ex) {
			}
			return;

		}

		// DAQ Parameters
		if (deviceSaveSetup.daqClockEventSetup == 0x100) {
			// Periodic setups give "DAQ,Periodic,100". Events give, for example,
			// "DAQ,Event,f,Delay,5,Type,S", which the reader parses as hex event 15, then the
			// value after "Delay" and the value after "Type".
			StringBuffer sbDaqEvent = new StringBuffer();
			sbDaqEvent
					.append("DAQ,Periodic," + deviceSaveSetup.daqDelayOrPeriodSetup);
			sbDaqEvent.append("\n");
			try {
				fw.write(sbDaqEvent.toString());
			} catch (IOException e) {

				String s = "File Write error ";
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				s = "   " + e.getMessage();
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				try {
					fw.close();
				} catch (IOException ex) {
				}
				return;

			}
		} else {
			StringBuffer sbDaqEvent = new StringBuffer();
			sbDaqEvent.append("DAQ" + ",Event,"
					+ Integer.toHexString(deviceSaveSetup.daqClockEventSetup)
					+ ",Delay," + deviceSaveSetup.daqDelayOrPeriodSetup + ","
					+ "Type," + deviceSaveSetup.daqEventTypeSetup);
			sbDaqEvent.append("\n");

			try {
				fw.write(sbDaqEvent.toString());
			} catch (IOException e) {

				String s = "File Write error ";
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				s = "   " + e.getMessage();
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				try {
					fw.close();
				} catch (IOException ex) {
				}
				return;

			}
		}

		// Type, device, description
		
		for(int i = 0; i < deviceSaveSetup.readDevices.size(); i++){
			// One line per device in the form "Reading,Z:DEV,description", with the other lists
			// using "Reading Phase", "Reading Raw", "Setting" and "Setting Raw". The reader
			// rebuilds underscore setting names through addSetDevice.
			StringBuffer sbDeviceOut = new StringBuffer();
			sbDeviceOut.append("Reading");
			String deviceName = deviceSaveSetup.readDevices.get(i);
			sbDeviceOut.append("," + deviceName);
			String description = deviceSaveSetup.readDeviceDescriptions.get(deviceName);
			if (description == null) {
				description = "";
			}
			sbDeviceOut.append("," + description);
			sbDeviceOut.append("\n");
			try {
				fw.write(sbDeviceOut.toString());
			} catch (IOException e) {

				String s = "File Write error ";
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				s = "   " + e.getMessage();
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				try {
					fw.close();
				} catch (IOException ex) {
				}
				return;
			}
		}
		
		for(int i = 0; i < deviceSaveSetup.readPhaseDevices.size(); i++){
			StringBuffer sbDeviceOut = new StringBuffer();
			sbDeviceOut.append("Reading Phase");
			String deviceName = deviceSaveSetup.readPhaseDevices.get(i);
			sbDeviceOut.append("," + deviceName);
			String description = deviceSaveSetup.readPhaseDeviceDescriptions.get(deviceName);
			if (description == null) {
				description = "";
			}
			sbDeviceOut.append("," + description);
			sbDeviceOut.append("\n");
			try {
				fw.write(sbDeviceOut.toString());
			} catch (IOException e) {

				String s = "File Write error ";
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				s = "   " + e.getMessage();
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				try {
					fw.close();
				} catch (IOException ex) {
				}
				return;
			}
		}
		
		for(int i = 0; i < deviceSaveSetup.readDevicesRaw.size(); i++){
			StringBuffer sbDeviceOut = new StringBuffer();
			sbDeviceOut.append("Reading Raw");
			String deviceName = deviceSaveSetup.readDevicesRaw.get(i);
			sbDeviceOut.append("," + deviceName);
			String description = deviceSaveSetup.readDeviceRawDescriptions.get(deviceName);
			if (description == null) {
				description = "";
			}
			sbDeviceOut.append("," + description);
			sbDeviceOut.append("\n");
			try {
				fw.write(sbDeviceOut.toString());
			} catch (IOException e) {

				String s = "File Write error ";
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				s = "   " + e.getMessage();
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				try {
					fw.close();
				} catch (IOException ex) {
				}
				return;
			}
		}
		
		for(int i = 0; i < deviceSaveSetup.setDevices.size(); i++){
			StringBuffer sbDeviceOut = new StringBuffer();
			sbDeviceOut.append("Setting");
			String deviceName = deviceSaveSetup.setDevices.get(i);
			sbDeviceOut.append("," + deviceName);
			String description = deviceSaveSetup.setDeviceDescriptions.get(deviceName);
			if (description == null) {
				description = "";
			}
			sbDeviceOut.append("," + description);
			sbDeviceOut.append("\n");
			try {
				fw.write(sbDeviceOut.toString());
			} catch (IOException e) {

				String s = "File Write error ";
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				s = "   " + e.getMessage();
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				try {
					fw.close();
				} catch (IOException ex) {
				}
				return;
			}
		}
		
		for(int i = 0; i < deviceSaveSetup.setDevicesRaw.size(); i++){
			StringBuffer sbDeviceOut = new StringBuffer();
			sbDeviceOut.append("Setting Raw");
			String deviceName = deviceSaveSetup.setDevicesRaw.get(i);
			sbDeviceOut.append("," + deviceName);
			String description = deviceSaveSetup.setDeviceRawDescriptions.get(deviceName);
			if (description == null) {
				description = "";
			}
			sbDeviceOut.append("," + description);
			sbDeviceOut.append("\n");
			try {
				fw.write(sbDeviceOut.toString());
			} catch (IOException e) {

				String s = "File Write error ";
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				s = "   " + e.getMessage();
				if (messageWindow != null) {
					messageWindow.severe(s, Color.red);
				}
				try {
					fw.close();
				} catch (IOException ex) {
				}
				return;
			}
		}
		

		// The success message is shown only after close succeeds; a failure on close returns
		// without any message.
		try {
			fw.close();
		} catch (IOException e) {
			return;
		}
		String s = saveName + " successfully written to " + saveDir;
		if (messageWindow != null) {
			messageWindow.info(s, darkGreen);
		}
	}

	// String to return for a boolean
	public String booleanString(boolean inBoolean) {

		if (inBoolean == true) {
			return "true";
		} else {
			return "false";
		}
	}

	/**
	 * Counts columns after dropping empty trailing entries. String.split already drops trailing
	 * empty strings, but an empty line still splits into one empty entry, which this turns into 0,
	 * so such a line counts as blank.
	 */
	public int excelCSVColLength(String[] split) {

		if (split == null)
			return 0;
		int len = split.length;
		if (len <= 0)
			return len;
		for (int i = split.length - 1; i >= 0; i--) {
			if (split[i].length() > 0)
				return len;
			len--;
		}
		return len;

	}

	/**
	 * returnCode 1 means a read error, after which the reader has already been closed. 0 with a
	 * line is data, and 0 with a null line is the end of the file.
	 */
	class ReadFileLineReturnData {
		public String line = null;
		public int returnCode = 1;
	}

	/**
	 * Returns the next line that has at least one column and whose first trimmed column is not
	 * "Comment". Blank and comment lines are skipped inside the loop.
	 */
	public ReadFileLineReturnData readFileLine(BufferedReader reader) {

		ReadFileLineReturnData rfld = new ReadFileLineReturnData();

		while (true) {
			rfld.returnCode = 1;
			rfld.line = null;
			String line = null;
			try {
				line = reader.readLine();
			} catch (IOException e) {
				String s = "PIP2IT Save File Read Error " + e.getMessage();
				messageWindow.severe(s, Color.red);
				try {
					reader.close();
				} catch (IOException ex) {
				}
				return rfld;
			}
			// End of file: success with no line
			if (line == null) {
				rfld.returnCode = 0;
				break;
			}
			rfld.returnCode = 0;
			rfld.line = line;
			String[] split = line.split(",");
			if (split == null)
				continue;
			// A line of only commas or an empty line counts as zero columns and is skipped.
			if (excelCSVColLength(split) < 1)
				continue;
			String firstColumnString = split[0].trim();
			// The match ignores case, so "comment" and "COMMENT" lines are skipped too.
			if (firstColumnString.equalsIgnoreCase("Comment"))
				continue;
			break;
		}
		return rfld;
	}

	// ////////////
	// Read a setup file
	public DeviceSaveSetup readDataOrSetupFile(int fileType) {

		// Shows an open dialog, then parses the chosen CSV into a new setup. The result is marked
		// good only when the signature is valid and the whole file has been read. On cancel, a
		// directory, a bad signature or a read error, the setup is returned with good still false,
		// and callers fall back to their current setup.
		DeviceSaveSetup savedDeviceSetup = new DeviceSaveSetup();

		Charset charset = Charset.forName("US-ASCII");
		BufferedReader reader = null;

		String goodLine = null;
		// The new setup starts from the frame's current DAQ values, so a file without DAQ or
		// Average lines keeps the current acquisition settings.
		savedDeviceSetup.setCurrentParams();

		// Any type other than 2 is treated as a setup read.
		if (fileType != 2) {
			fileType = 1;
		} else {
			fileType = 2;
		}

		String typeString = "Data";
		if (fileType == 1) {
			typeString = "Setup";
		}

		String saveFileName = fileNameData;
		if (fileType == 1) {
			saveFileName = fileNameSetup;
		}

		File startDir;
		if (fileType == 1) {
			if (lastSetupDir == null) {
				lastSetupDir = new File(
						new String(standardCSVSetupFilePathStringReal));
			}
			startDir = lastSetupDir;
		} else {
			startDir = lastDir;
		}
		JFileChooser chooser = new JFileChooser(startDir);
		File selectedFile = new File(startDir, saveFileName);
		chooser.setSelectedFile(selectedFile);
		int returnVal = chooser.showOpenDialog(PXIEDeviceSave.jFrame);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return savedDeviceSetup;
		}
		File file = chooser.getSelectedFile();
		if (file.isDirectory()) {
			if (messageWindow != null) {
				messageWindow.info("No File Selected", Color.red);
			}
			return savedDeviceSetup;
		}
		if (fileType == 1) {
			lastSetupDir = file.getParentFile();
		} else {
			lastDir = file.getParentFile();
		}
		String fileName = file.getName();
		// The file name and its directory are stored so establishNewSetup can show where the setup
		// came from.
		savedDeviceSetup.setupFileName = new String(fileName);

		// Open the file
		savedDeviceSetup.setupFileDirectory = file.getParentFile().getPath();

		try {
			// Files.newBufferedReader decodes strictly, so a non-ASCII byte makes readLine throw,
			// and readFileLine reports that as a read error.
			reader = Files.newBufferedReader(file.toPath(), charset);
		} catch (IOException e) {
			String s = "Read Error " + e.getMessage();
			messageWindow.severe(s, Color.red);
			return savedDeviceSetup;
		}

		// Read and get first line
		ReadFileLineReturnData rfld = readFileLine(reader);

		// The reader is already closed after a read error, so this path just returns.
		if (rfld.returnCode == 1) {
			return savedDeviceSetup;
		}

		String line = rfld.line;
		// Reaching the end with no usable line means the file held only blank or comment lines.
		if (line == null) {
			messageWindow.severe("Empty File ", Color.red);
			try {
				reader.close();
			} catch (IOException ex) {
			}
			return savedDeviceSetup;
		}

		// Check for File signature
		String[] split = line.split(",");
		int colCount = excelCSVColLength(split);
		if ((colCount) < 4) {
			messageWindow.severe("Not a Valid PIP2IT Save File", Color.red);
			try {
				reader.close();
			} catch (IOException ex) {
			}
			return savedDeviceSetup;
		}

		int version = 0;
		String pvt = new String("PIP2IT Device Save");
		// The first and third columns are compared ignoring case; the second column, Data or
		// Setup, is not checked.
		if ((split[0].equalsIgnoreCase(pvt) == false)
				|| (split[2].equalsIgnoreCase("Version") == false)) {
			messageWindow.severe("Not a Valid PIP2ITDeviceSave File",
					Color.red);
			try {
				reader.close();
			} catch (IOException ex) {
			}
			return savedDeviceSetup;
		}

		// Pull out version
		try {
			// The version is parsed from the fourth column and stored in the setup.
			version = Integer.parseInt(split[3]);
		} catch (NumberFormatException e) {
			messageWindow.severe("Illegal Version", Color.red);
			messageWindow.severe(line, Color.red);
			try {
				reader.close();
			} catch (IOException ex) {
			}
			return savedDeviceSetup;
		}
		savedDeviceSetup.version = version;

		// Read rest of file
		while (true) {

			// Lines are read until the end of the file. A read error returns the setup with good
			// still false, which drops everything parsed so far.
			rfld = readFileLine(reader);
			if (rfld.returnCode == 1) {
				return savedDeviceSetup;
			}

			line = rfld.line;
			if (line == null)
				break;

			split = line.split(",");
			colCount = excelCSVColLength(split);
			if ((colCount) < 1)
				continue;

			// The first column picks the handler, ignoring case. Lines such as "File Name",
			// "Date", "Data" and the data rows match no keyword and are skipped.
			String lineBegin = split[0].trim();

			// Number to Average
			if (lineBegin.equalsIgnoreCase("average")) {
				if (colCount < 2)
					continue;
				int num = 1;
				try {
					// No range check here; a value of 0 or less is turned into 1 by the average
					// field listener when the setup is installed.
					num = Integer.parseInt(split[1]);
				} catch (NumberFormatException e) {
					messageWindow
							.severe("Illegal number to average", Color.red);
					messageWindow.severe(line, Color.red);
					continue;
				}
				savedDeviceSetup.numMeasurementAverageSetup = num;

				// Save file name
			} else if (lineBegin.equalsIgnoreCase("save file name")) {
				if (colCount < 2)
					continue;
				String saveFileNameLoad = new String(split[1]);
				savedDeviceSetup.saveFileName = saveFileNameLoad;

				// title
			} else if (lineBegin.equalsIgnoreCase("title")) {
				if (colCount < 2)
					continue;
				String titleLoad = new String(split[1]);
				savedDeviceSetup.title = titleLoad;

				// Description
			} else if (lineBegin.equalsIgnoreCase("description")) {
				if (colCount < 2)
					continue;
				String descriptionLoad = new String(split[1]);
				savedDeviceSetup.description = descriptionLoad;

				// DAQ
			} else if (lineBegin.equalsIgnoreCase("daq")) {
				if (colCount < 2)
					continue;
				// "DAQ,Periodic" with no period gives periodic at 1000 ms. A period that does not
				// parse is reported and leaves those defaults.
				if (split[1].equalsIgnoreCase("periodic")) {
					savedDeviceSetup.daqClockEventSetup = 0x100;
					savedDeviceSetup.daqDelayOrPeriodSetup = 1000;
					if (colCount < 3)
						continue;
					int period = 1000;
					try {
						period = Integer.parseInt(split[2]);
					} catch (NumberFormatException e) {
						messageWindow.severe("Illegal period", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					savedDeviceSetup.daqDelayOrPeriodSetup = period;
					continue;
				}
				if (split[1].equalsIgnoreCase("event")) {
					// The setup stays periodic at 1000 ms until a hex event in 0 to 0xFF parses.
					// For example, "DAQ,Event,f,Delay,5,Type,s" gives event 15, delay 5 and type
					// "S", while "DAQ,Event,1ff" stays periodic.
					savedDeviceSetup.daqClockEventSetup = 0x100;
					savedDeviceSetup.daqDelayOrPeriodSetup = 1000;
					if (colCount < 3)
						continue;
					int event = 0x100;
					try {
						event = Integer.parseInt(split[2], 16);
					} catch (NumberFormatException e) {
						messageWindow.severe("Illegal event", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					if ((event > 0xFF) || (event < 0x00)) {
						messageWindow.severe("Illegal event", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					savedDeviceSetup.daqClockEventSetup = event;
					savedDeviceSetup.daqDelayOrPeriodSetup = 0;
					savedDeviceSetup.daqEventTypeSetup = "H";
					// With fewer than five columns, or no "delay" label in column four, the event
					// keeps delay 0 and type "H".
					if (colCount < 5)
						continue;
					if (!split[3].equalsIgnoreCase("delay"))
						continue;
					int delay = 0;
					try {
						delay = Integer.parseInt(split[4]);
					} catch (NumberFormatException e) {
						messageWindow.severe("Illegal delay", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					savedDeviceSetup.daqDelayOrPeriodSetup = delay;
					if (colCount < 7)
						continue;
					if (!split[5].equalsIgnoreCase("type"))
						continue;
					// Only H, S or E are accepted, in either case, and are stored upper-cased.
					if ((!split[6].equalsIgnoreCase("H"))
							&& (!split[6].equalsIgnoreCase("S"))
							&& (!split[6].equalsIgnoreCase("E"))) {
						messageWindow.severe("Illegal event type", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					String clockEventTypeString = split[6].toUpperCase();
					savedDeviceSetup.daqEventTypeSetup = clockEventTypeString;
					continue;
				}

				// Regular reading
			} else if (lineBegin.equalsIgnoreCase("reading")) {
				if (colCount < 2)
					continue;
				// The name is upper-cased and trimmed, with ':' forced as its second character, so
				// "z_dev" becomes "Z:DEV". It is then checked against the database, and an unknown
				// device is reported and left out.
				char[] chars = split[1].toUpperCase().trim().toCharArray();
				;
				chars[1] = ':';
				String deviceNameTemp = new String(chars);
				if (nameToDi(deviceNameTemp) == 0) {
					messageWindow.severe("Illegal device " + split[1],
							Color.red);
					messageWindow.severe(line, Color.red);
					continue;
				}
				String descriptionTemp = "";
				// The description column is optional, and it is trimmed before being stored.
				if (colCount > 2) {
					descriptionTemp = new String(split[2]);
				}
				savedDeviceSetup.addReadDevice(deviceNameTemp,
						descriptionTemp.trim());

				// Phase reading
			} else if (lineBegin.equalsIgnoreCase("reading phase")) {
				if (colCount < 2)
					continue;
				char[] chars = split[1].toUpperCase().trim().toCharArray();
				;
				chars[1] = ':';
				String deviceNameTemp = new String(chars);
				if (nameToDi(deviceNameTemp) == 0) {
					messageWindow.severe("Illegal device " + split[1],
							Color.red);
					messageWindow.severe(line, Color.red);
					continue;
				}
				String descriptionTemp = "";
				if (colCount > 2) {
					descriptionTemp = new String(split[2]);
				}
				savedDeviceSetup.addReadPhaseDevice(deviceNameTemp,
						descriptionTemp.trim());

			} else if (lineBegin.equalsIgnoreCase("reading raw")) {
				if (colCount < 2)
					continue;
				char[] chars = split[1].toUpperCase().trim().toCharArray();
				;
				chars[1] = ':';
				String deviceNameTemp = new String(chars);
				if (nameToDi(deviceNameTemp) == 0) {
					messageWindow.severe("Illegal device " + split[1],
							Color.red);
					messageWindow.severe(line, Color.red);
					continue;
				}
				String descriptionTemp = "";
				if (colCount > 2) {
					descriptionTemp = new String(split[2]);
				}
				savedDeviceSetup.addReadDeviceRaw(deviceNameTemp,
						descriptionTemp.trim());

				// setting
			} else if (lineBegin.equalsIgnoreCase("setting")) {
				if (colCount < 2)
					continue;
				char[] chars = split[1].toUpperCase().trim().toCharArray();
				;
				chars[1] = ':';
				String deviceNameTemp = new String(chars);
				if (nameToDi(deviceNameTemp) == 0) {
					messageWindow.severe("Illegal device " + split[1],
							Color.red);
					messageWindow.severe(line, Color.red);
					continue;
				}
				String descriptionTemp = "";
				if (colCount > 2) {
					descriptionTemp = new String(split[2]);
				}
				savedDeviceSetup.addSetDevice(deviceNameTemp,
						descriptionTemp.trim());

			} else if (lineBegin.equalsIgnoreCase("setting raw")) {
				if (colCount < 2)
					continue;
				char[] chars = split[1].toUpperCase().trim().toCharArray();
				;
				chars[1] = ':';
				String deviceNameTemp = new String(chars);
				if (nameToDi(deviceNameTemp) == 0) {
					messageWindow.severe("Illegal device " + split[1],
							Color.red);
					messageWindow.severe(line, Color.red);
					continue;
				}
				String descriptionTemp = "";
				if (colCount > 2) {
					descriptionTemp = new String(split[2]);
				}
				savedDeviceSetup.addSetDeviceRaw(deviceNameTemp,
						descriptionTemp.trim());
			}

		}

		// The setup is marked good only after the loop has reached the end of the file.
		savedDeviceSetup.good = true;

		String sFile = fileName;
		String messageWindowString = sFile + " Successfully Read";
		messageWindow.info(messageWindowString, darkGreen);
		return savedDeviceSetup;
	}

	/**
	 * One setup: the device lists, descriptions keyed by colon name, the DAQ parameters, and
	 * snapshot tables filled by fillDataUncorrelated just before a data save. As an inner class it
	 * reads the frame's current DAQ fields in setCurrentParams.
	 */
	public class DeviceSaveSetup {

		public ArrayList<String> readDevices = new ArrayList<String>();
		public ArrayList<String> readPhaseDevices = new ArrayList<String>();
		public ArrayList<String> setDevices = new ArrayList<String>();
		/**
		 * Underscore names for acquisition, kept index-aligned with setDevices; the raw lists
		 * further down follow the same rule.
		 */
		public ArrayList<String> setDAQDevices = new ArrayList<String>();
		
		public ArrayList<String> readDevicesRaw = new ArrayList<String>();
		public ArrayList<String> setDevicesRaw = new ArrayList<String>();
		public ArrayList<String> setDAQDevicesRaw = new ArrayList<String>();

		public Hashtable<String, String> readDeviceDescriptions = new Hashtable<String, String>();
		public Hashtable<String, String> readPhaseDeviceDescriptions = new Hashtable<String, String>();
		public Hashtable<String, String> setDeviceDescriptions = new Hashtable<String, String>();
		
		public Hashtable<String, String> readDeviceRawDescriptions = new Hashtable<String, String>();
		public Hashtable<String, String> setDeviceRawDescriptions = new Hashtable<String, String>();
		
		
		/**
		 * Snapshot of the latest points, keyed by colon name. clearData empties these tables, and
		 * only these, before each fill.
		 */
		public Hashtable<String, DAQDataPoint> readData = new Hashtable<String, DAQDataPoint>();
		public Hashtable<String, DAQAvgDataPoint> readAvgData = new Hashtable<String, DAQAvgDataPoint>();
		public Hashtable<String, DAQDataPoint> readPhaseData = new Hashtable<String, DAQDataPoint>();
		public Hashtable<String, DAQAvgDataPoint> readAvgPhaseData = new Hashtable<String, DAQAvgDataPoint>();
		public Hashtable<String, DAQDataPoint> setData = new Hashtable<String, DAQDataPoint>();
		
		public Hashtable<String, DAQIntegerDataPoint> readDataRaw = new Hashtable<String, DAQIntegerDataPoint>();
		public Hashtable<String, DAQIntegerDataPoint> setDataRaw = new Hashtable<String, DAQIntegerDataPoint>();

		public String setupFileName = "";
		public String setupFileDirectory = "";
		public String saveFileName = "Save";
		public String description = "";
		public String title = "";

		/**
		 * These defaults are replaced at once by the constructor's setCurrentParams, and later by
		 * a file's DAQ and Average lines.
		 */
		public int daqClockEventSetup = 0x100;
		public String daqEventTypeSetup = "H";
		public int daqDelayOrPeriodSetup = 100;
		public int numMeasurementAverageSetup = 1;
		
		/**
		 * Only a good setup is installed by establishNewSetup, saved by the Write Setup button, or
		 * filled by fillDataUncorrelated.
		 */
		public boolean good = false;
		/**
		 * Stays -1 unless readDataOrSetupFile parses a version.
		 */
		int version = -1;

		public DeviceSaveSetup() {
			setCurrentParams();
		}

		/**
		 * Names that are null or shorter than 3 characters are ignored. The second character is
		 * forced to ':', so "Z_X" becomes "Z:X". A repeated name is added to the list again, while
		 * the description map keeps the latest text.
		 */
		public void addReadDevice(String deviceNameTest, String descrption) {

			if (deviceNameTest == null)
				return;
			if (deviceNameTest.length() < 3)
				return;
			char[] chars = deviceNameTest.toCharArray();
			chars[1] = ':';
			deviceNameTest = new String(chars);
			readDevices.add(deviceNameTest);
			String descrptionNew = "";
			if (descrption != null) {
				descrptionNew = new String(descrption);
			}
			readDeviceDescriptions.put(deviceNameTest, descrptionNew);
			return;
		}
		
		/**
		 * Same name rules as addReadDevice, for the phase list and its descriptions.
		 */
		public void addReadPhaseDevice(String deviceNameTest, String descrption) {

			if (deviceNameTest == null)
				return;
			if (deviceNameTest.length() < 3)
				return;
			char[] chars = deviceNameTest.toCharArray();
			chars[1] = ':';
			deviceNameTest = new String(chars);
			readPhaseDevices.add(deviceNameTest);
			String descrptionNew = "";
			if (descrption != null) {
				descrptionNew = new String(descrption);
			}
			readPhaseDeviceDescriptions.put(deviceNameTest, descrptionNew);
			return;
		}
		
		/**
		 * Same name rules as addReadDevice, for the raw read list.
		 */
		public void addReadDeviceRaw(String deviceNameTest, String descrption) {

			if (deviceNameTest == null)
				return;
			if (deviceNameTest.length() < 3)
				return;
			char[] chars = deviceNameTest.toCharArray();
			chars[1] = ':';
			deviceNameTest = new String(chars);
			readDevicesRaw.add(deviceNameTest);
			String descrptionNew = "";
			if (descrption != null) {
				descrptionNew = new String(descrption);
			}
			readDeviceRawDescriptions.put(deviceNameTest, descrptionNew);
			return;
		}
		

		/**
		 * Stores the colon form for display and saving, and the underscore form for acquisition.
		 * For example, "Z:CACHETEST1" adds "Z:CACHETEST1" and "Z_CACHETEST1" at the same index of
		 * the two lists.
		 */
		public void addSetDevice(String deviceNameTest, String descrption) {

			if (deviceNameTest == null)
				return;
			if (deviceNameTest.length() < 3)
				return;
			char[] chars = deviceNameTest.toCharArray();
			chars[1] = ':';
			deviceNameTest = new String(chars);
			setDevices.add(deviceNameTest);
			String descrptionNew = "";
			if (descrption != null) {
				descrptionNew = new String(descrption);
			}
			setDeviceDescriptions.put(deviceNameTest, descrptionNew);
			chars[1] = '_';
			deviceNameTest = new String(chars);
			setDAQDevices.add(deviceNameTest);
			return;
		}
		
		/**
		 * Raw counterpart of addSetDevice, which keeps setDevicesRaw and setDAQDevicesRaw
		 * index-aligned.
		 */
		public void addSetDeviceRaw(String deviceNameTest, String descrption) {

			if (deviceNameTest == null)
				return;
			if (deviceNameTest.length() < 3)
				return;
			char[] chars = deviceNameTest.toCharArray();
			chars[1] = ':';
			deviceNameTest = new String(chars);
			setDevicesRaw.add(deviceNameTest);
			String descrptionNew = "";
			if (descrption != null) {
				descrptionNew = new String(descrption);
			}
			setDeviceRawDescriptions.put(deviceNameTest, descrptionNew);
			chars[1] = '_';
			deviceNameTest = new String(chars);
			setDAQDevicesRaw.add(deviceNameTest);
			return;
		}
		

		/**
		 * Copies the frame's current acquisition fields, so a setup records whatever the controls
		 * hold at the time of the call.
		 */
		public void setCurrentParams() {
			daqClockEventSetup = daqClockEvent;
			daqEventTypeSetup = daqEventType;
			daqDelayOrPeriodSetup = daqDelayOrPeriod;
			numMeasurementAverageSetup = numMeasurementAverage;
			return;
		}

		public void addReadData(String name, DAQDataPoint readingPoint) {	
			readData.put(name, readingPoint);
			return;
		}
		
		public void addReadPhaseData(String name, DAQDataPoint readingPoint) {	
			readPhaseData.put(name, readingPoint);
			return;
		}

		public void addReadDataRaw(String name, DAQIntegerDataPoint readingPoint) {	
			readDataRaw.put(name, readingPoint);
			return;
		}

		public void addReadAvgData(String name, DAQAvgDataPoint readingAvgPoint) {	
			readAvgData.put(name, readingAvgPoint);
			return;
		}
		
		public void addReadAvgPhaseData(String name, DAQAvgDataPoint readingAvgPoint) {	
			readAvgPhaseData.put(name, readingAvgPoint);
			return;
		}

		public void addSetData(String name, DAQDataPoint settingPoint) {	
			setData.put(name, settingPoint);
			return;
		}
		
		public void addSetDataRaw(String name, DAQIntegerDataPoint settingPointRaw) {	
			setDataRaw.put(name, settingPointRaw);
			return;
		}

		/**
		 * Only the snapshot tables are cleared; the device lists and descriptions stay.
		 */
		public void clearData() {
			readData.clear();
			readAvgData.clear();
			readPhaseData.clear();
			readAvgPhaseData.clear();
			setData.clear();
			readDataRaw.clear();
			setDataRaw.clear();
		}
	}

	// //////////////////////
	// Data actively updated on the screen
	class DisplayUpdater extends TimerTask {
		/**
		 * Runs on the timer thread every 200 ms. The clock label is updated on every run; the save
		 * button colours and values are updated only while acquisition is active.
		 */
		public void run() {

			timeLabel.setText(simpleDateFormat.format(new Date()));

			if (daqActive == false)
				return;

			// Green unless averaging is on and too few averages exist. The allowed shortfall is 0
			// for fewer than 5 devices, 1 for 5 to 9 and 2 for 10 or more. For example, 7 read
			// devices need at least 6 averaged entries, and an empty list needs none.
			Color backgroundColor = Color.green;
			if (deviceSaveSetup.numMeasurementAverageSetup > 1) {

				int tolaranceTemp = 2;
				if (deviceSaveSetup.readDevices.size() < 10) {
					tolaranceTemp = 1;
				}
				if (deviceSaveSetup.readDevices.size() < 5) {
					tolaranceTemp = 0;
				}

				int hashAvgReadingsSize = 0;
				synchronized (hashAvgReadings) {
					hashAvgReadingsSize = hashAvgReadings.size();
				}
				if (hashAvgReadingsSize < (deviceSaveSetup.readDevices.size() - tolaranceTemp)) {
					backgroundColor = Color.red;
				}

				tolaranceTemp = 2;
				if (deviceSaveSetup.readPhaseDevices.size() < 10) {
					tolaranceTemp = 1;
				}
				if (deviceSaveSetup.readPhaseDevices.size() < 5) {
					tolaranceTemp = 0;
				}

				int hashAvgPhaseReadingsSize = 0;
				synchronized (hashAvgPhaseReadings) {
					hashAvgPhaseReadingsSize = hashAvgPhaseReadings.size();
				}
				if (hashAvgPhaseReadingsSize < (deviceSaveSetup.readPhaseDevices.size() - tolaranceTemp)) {
					backgroundColor = Color.red;
				}

			}
			standardSaveButton.setBackground(backgroundColor);
			specialSaveButton.setBackground(backgroundColor);

			// Only the displayed slots are refreshed, each reading the device at the same index in
			// the setup list.
			for (int i = 0; i < numDataDisplayRead; i++) {
				DAQDataPoint currentReading = null;
				synchronized (hashReadings) {
					currentReading = hashReadings.get(deviceSaveSetup.readDevices
							.get(i));
				}
				if (currentReading == null) {
					dataDisplayReadDataData[i].setText("NA");
					dataDisplayReadDataData[i].setForeground(Color.orange);
				} else if (currentReading.error != 0) {
					dataDisplayReadDataData[i].setText("Error");
					dataDisplayReadDataData[i].setForeground(Color.red);
				} else {
					String newStringTemp = "";
					// Plain format when 0.0001 < |x| < 10000 or x is exactly 0, otherwise
					// scientific. For example, 0.5 shows "0.5" and 25000 shows "2.5E4".
					if (Math.abs(currentReading.reading) < 10000.
							&& Math.abs(currentReading.reading) > .0001
							|| currentReading.reading == 0.) {
						newStringTemp = nf.format(currentReading.reading);
					} else {
						newStringTemp = sciFormat
								.format(currentReading.reading);
					}
					// One-character values get two leading spaces, so "5" becomes "  5".
					if (newStringTemp.length() <= 1) {
						newStringTemp = "  " + newStringTemp;
					}
					dataDisplayReadDataData[i].setText(newStringTemp);
					dataDisplayReadDataData[i].setForeground(darkGreen);
				}
			}

			// Settings are looked up by underscore name and always use the plain format.
			for (int i = 0; i < numDataDisplaySet; i++) {
				DAQDataPoint currentReading = null;
				synchronized (hashReadings) {
					currentReading = hashReadings
							.get(deviceSaveSetup.setDAQDevices.get(i));
				}
				if (currentReading == null) {
					dataDisplaySetDataData[i].setText("NA");
					dataDisplaySetDataData[i].setForeground(Color.orange);
				} else if (currentReading.error != 0) {
					dataDisplaySetDataData[i].setText("Error");
					dataDisplaySetDataData[i].setForeground(Color.red);
				} else {
					String newStringTemp = nf.format(currentReading.reading);
					if (newStringTemp.length() <= 1) {
						newStringTemp = "  " + newStringTemp;
					}
					dataDisplaySetDataData[i].setText(newStringTemp);
					dataDisplaySetDataData[i].setForeground(darkGreen);
				}
			}

			// Read Raw devices
			for (int i = 0; i < numDataDisplayReadRaw; i++) {
				DAQIntegerDataPoint currentReading = null;
				synchronized (hashReadingsRaw) {
					currentReading = hashReadingsRaw
							.get(deviceSaveSetup.readDevicesRaw.get(i));
				}
				if (currentReading == null) {
					dataDisplayReadDataRawData[i].setText("NA");
					dataDisplayReadDataRawData[i].setForeground(Color.orange);
				} else if (currentReading.error != 0) {
					dataDisplayReadDataRawData[i].setText("Error");
					dataDisplayReadDataRawData[i].setForeground(Color.red);
				} else {
					// Raw values show as lowercase hex with at least two digits, as in the saved
					// file.
					String newStringTemp = Integer
							.toHexString(currentReading.reading);
					if (newStringTemp.length() <= 1) {
						newStringTemp = "0" + newStringTemp;
					}
					dataDisplayReadDataRawData[i].setText(newStringTemp);
					dataDisplayReadDataRawData[i].setForeground(darkGreen);
				}
			}

			for (int i = 0; i < numDataDisplaySetRaw; i++) {
				DAQIntegerDataPoint currentReading = null;
				synchronized (hashReadingsRaw) {
					currentReading = hashReadingsRaw
							.get(deviceSaveSetup.setDAQDevicesRaw.get(i));
				}
				if (currentReading == null) {
					dataDisplaySetDataRawData[i].setText("NA");
					dataDisplaySetDataRawData[i].setForeground(Color.orange);
				} else if (currentReading.error != 0) {
					dataDisplaySetDataRawData[i].setText("Error");
					dataDisplaySetDataRawData[i].setForeground(Color.red);
				} else {
					String newStringTemp = Integer
							.toHexString(currentReading.reading);
					if (newStringTemp.length() <= 1) {
						newStringTemp = "0" + newStringTemp;
					}
					dataDisplaySetDataRawData[i].setText(newStringTemp);
					dataDisplaySetDataRawData[i].setForeground(darkGreen);
				}
			}

		}
	}

	// Callback function to update device readings
	class DMQDeviceReadingCallback extends TimedNumberCallback {

		/**
		 * Cleared by the first error this callback receives, so only that first error can be kept
		 * out of the message window.
		 */
		boolean first = true;

		/**
		 * Called by the reading job for each new value or error. The key is the request text
		 * before '@', trimmed, and each call replaces that key's point, adding one to its count.
		 */
		public void dataChanged(String daqRequest, TimedNumber number) {
			if (daqRequest == null)
				return;
			// Values that arrive while a setup is being installed are dropped, because the tables
			// are about to be cleared.
			if (daqActive == false)
				return;
			if (daqRequest.equalsIgnoreCase("null")) {
				messageWindow.severe("null datarequest string detected",
						Color.red);
				return;
			}
			int temp = 0;
			double readingDouble = 0.;
			long now = new Date().getTime();

			int parseIndex = daqRequest.indexOf(nameParseSeparator);
			if (parseIndex < 0) {
				messageWindow.severe("Bad Data Request", Color.red);
				messageWindow.severe("    " + daqRequest, Color.red);
				return;
			}
			String rawName = daqRequest.substring(0, parseIndex);
			String name = rawName.trim();
			int errorCode = 0;
			int facilityCode = 0;
			// An error is stored as a point with the combined error code and value 0, so the
			// display shows "Error" and averaging skips it.
			if (number instanceof TimedError) {
				TimedError timedError = (TimedError) number;
				int errorNumber = timedError.getErrorNumber();
				facilityCode = timedError.getFacilityCode();
				// Only the first error of this callback is kept silent, and only when its facility
				// code is 0x48 and its error number is 1. Every other error is written to the
				// message window.
				if ((first == false) || (facilityCode != 0x48)
						|| (errorNumber != 1)) {
					String s = "Error on Reading " + rawName + "  "
							+ facilityCode + " " + errorNumber;
					messageWindow.severe(s, Color.red);
					s = "       " + timedError.getMessage();
					messageWindow.severe(s, Color.red);
				}
				first = false;
				// AcnetError.facilityErrorToErrorCode combines facility and error number into the
				// single code stored in the point.
				errorCode = AcnetError.facilityErrorToErrorCode(facilityCode,
						errorNumber);
				readingDouble = 0.;
				long timeStamp = number.getTime();
				synchronized (hashReadings) {
					DAQDataPoint currentReading = hashReadings.get(name);
					// The count goes up by one per update and restarts from 1 after reaching
					// Long.MAX_VALUE. The averaging tasks compare it with the last count they
					// used, to tell whether a sample is new.
					long count = 0;
					if (currentReading != null) {
						count = currentReading.count;
						if (count == Long.MAX_VALUE)
							count = 0;
					}
					count++;
					// Each update stores a new point object instead of changing the old one, so a
					// reader keeps a consistent point after releasing the lock.
					hashReadings.remove(name);
					hashReadings.put(name, new DAQDataPoint(errorCode,
							readingDouble, timeStamp, count));
				}

			} else {
				if (number == null) {
					messageWindow.severe("bad data returned for device " + name,
							Color.red);
					System.out.println("bad data for request " + daqRequest);
					return;
				}
				// Successful values are stored as doubles with the value's own time stamp.
				readingDouble = number.doubleValue();
				long timeStamp = number.getTime();
				synchronized (hashReadings) {
					DAQDataPoint currentReading = hashReadings.get(name);
					long count = 0;
					if (currentReading != null) {
						count = currentReading.count;
						if (count == Long.MAX_VALUE)
							count = 0;
					}
					count++;
					hashReadings.remove(name);
					hashReadings.put(
							name,
							new DAQDataPoint(errorCode, readingDouble,
									timeStamp, count));
				}

			}

		}
	}

	/**
	 * Raw counterpart of DMQDeviceReadingCallback: it cuts the key at the first '.', stores
	 * integer values and writes to hashReadingsRaw.
	 */
	class DMQDeviceReadingRawCallback extends TimedNumberCallback {

		boolean first = true;

		public void dataChanged(String daqRequest, TimedNumber number) {
			if (daqRequest == null)
				return;
			if (daqActive == false)
				return;
			if (daqRequest.equalsIgnoreCase("null")) {
				messageWindow.severe("null datarequest string detected",
						Color.red);
				return;
			}
			int temp = 0;
			int readingInteger = 0;
			long now = new Date().getTime();

			int parseIndex = daqRequest.indexOf(nameParseSeparatorRaw);
			if (parseIndex < 0) {
				messageWindow.severe("Bad Data Request", Color.red);
				messageWindow.severe("    " + daqRequest, Color.red);
				return;
			}
			String rawName = daqRequest.substring(0, parseIndex);
			String name = rawName.trim();
			int errorCode = 0;
			int facilityCode = 0;
			if (number instanceof TimedError) {
				TimedError timedError = (TimedError) number;
				int errorNumber = timedError.getErrorNumber();
				facilityCode = timedError.getFacilityCode();
				if ((first == false) || (facilityCode != 0x48)
						|| (errorNumber != 1)) {
					String s = "Error on Reading " + rawName + "  "
							+ facilityCode + " " + errorNumber;
					messageWindow.severe(s, Color.red);
					s = "       " + timedError.getMessage();
					messageWindow.severe(s, Color.red);
				}
				first = false;
				errorCode = AcnetError.facilityErrorToErrorCode(facilityCode,
						errorNumber);
				readingInteger = 0;
				long timeStamp = number.getTime();
				synchronized (hashReadingsRaw) {
					DAQIntegerDataPoint currentReading = hashReadingsRaw
							.get(name);
					long count = 0;
					if (currentReading != null) {
						count = currentReading.count;
						if (count == Long.MAX_VALUE)
							count = 0;
					}
					count++;
					hashReadingsRaw.remove(name);
					hashReadingsRaw.put(name, new DAQIntegerDataPoint(
							errorCode, readingInteger, timeStamp, count));
				}

			} else {
				if (number == null) {
					messageWindow.severe("bad data returned for device " + name,
							Color.red);
					System.out.println("bad data for request " + daqRequest);
					return;
				}
				// The raw value is kept as an int, which is printed as hex on screen and in files.
				readingInteger = number.intValue();
				long timeStamp = number.getTime();
				synchronized (hashReadingsRaw) {
					DAQIntegerDataPoint currentReading = hashReadingsRaw
							.get(name);
					long count = 0;
					if (currentReading != null) {
						count = currentReading.count;
						if (count == Long.MAX_VALUE)
							count = 0;
					}
					count++;
					hashReadingsRaw.remove(name);
					hashReadingsRaw
							.put(name, new DAQIntegerDataPoint(errorCode,
									readingInteger, timeStamp, count));
				}

			}

		}
	}

	// Fixed sized Jlabel
	class JLabelFixedSize extends JLabel {

		private static final long serialVersionUID = 1L;
		/**
		 * Buffer reused across calls; after the first short value it holds exactly size
		 * characters.
		 */
		StringBuffer sb;
		int size;

		JLabelFixedSize(int size) {
			sb = new StringBuffer(size);
			this.size = size;
		}

		/**
		 * Text longer than size is shown as it is. Shorter text is padded to size characters, so a
		 * value of "12.5" is followed by 4 padding characters. sb is null while JLabel's own
		 * constructor calls setText, before this class's constructor has run.
		 */
		public void setText(String xt) {

			if (sb == null) {
				super.setText(xt);
				return;
			}
			if (xt.length() > size) {
				super.setText(xt);
				return;
			}
			sb.replace(0, xt.length(), xt);
			// Pad with figure spaces
			for (int i = xt.length(); i < size; i++) {
				sb.replace(i, i + 1, "\u2007");
			}
			String newString = sb.toString();
			super.setText(newString);
			return;

		}

	}

	/**
	 * Combo box of the 256 clock event numbers, with an optional "Periodic" entry, plus a map from
	 * item text back to the value.
	 */
	public class ClockEventJComboBox extends JComboBox {

		private static final long serialVersionUID = 1L;
		/**
		 * Value that the periodic item maps to; the frame compares the same 0x100 when it checks
		 * for periodic acquisition.
		 */
		public int PERIODIC_ITEM_NUMBER = 0x100;
		private Hashtable<String, Integer> items;
		private boolean displayPeriodic;
		private boolean includeEventName;
		private boolean includeEventDescription;

		/**
		 * Items are added in value order, so the index equals the value, and "Periodic" ends up at
		 * index 256. It starts on Periodic when that item exists, otherwise on event 00.
		 */
		public ClockEventJComboBox(boolean displayPeriodic,
				boolean includeEventName, boolean includeEventDescription) {

			int numOfItems = 256;

			this.displayPeriodic = displayPeriodic;
			this.includeEventName = includeEventName;
			this.includeEventDescription = includeEventDescription;
			if (this.displayPeriodic) {
				numOfItems += 1;
			}
			items = new Hashtable<String, Integer>(numOfItems);
			for (int i = 0; i < numOfItems; i++) {
				String item = itemString(i);
				addItem(item);
				items.put(item, new Integer(i));
			}
			if (displayPeriodic) {
				setSelectedIndex(256);
			} else {
				setSelectedIndex(0);
			}
			return;
		}

		/**
		 * Values from 0 to 255 become two-digit lowercase hex, so 10 gives "0a" and 200 gives
		 * "c8". Any other value gives "Periodic". An event name and a description can be appended,
		 * each after three spaces.
		 */
		public String itemString(int i) {

			if ((i < 0) || (i > 255)) {
				return "Periodic";
			}
			String iHexStringTemp = Integer.toHexString(i);
			if (i < 16)
				iHexStringTemp = "0" + iHexStringTemp;

			if (includeEventName) {
				iHexStringTemp += "   " + ClockEvent.clockEventNumberToName(i);
			}
			if (includeEventDescription) {
				iHexStringTemp += "   "
						+ ClockEvent.clockEventNumberToDescription(i);
			}
			return iHexStringTemp;
		}

		/**
		 * Returns -1 when the text is not an item, for example null or typed text.
		 */
		public int eventFromItem(String n) {
			Integer e = items.get(n);
			if (e == null)
				return -1;
			return (e.intValue());
		}

		/**
		 * Empty for periodic or unknown items, otherwise the name from ClockEvent.
		 */
		public String eventStringFromItem(String n) {
			int e = eventFromItem(n);
			if ((e < 0) || (e > 255)) {
				return "";
			}
			return ClockEvent.clockEventNumberToName(e);
		}

		public String eventDescriptionFromItem(String n) {
			int e = eventFromItem(n);
			if ((e < 0) || (e > 255)) {
				return "";
			}
			return ClockEvent.clockEventNumberToDescription(e);
		}

	}

	// Auto update of reading averages

	class AvgReadingUpdater extends TimerTask {

		/**
		 * Per-device running sums for the batch in progress, with the index following daqDevices.
		 */
		ArrayList<String> daqDevices;
		int numAvg;
		int numDevices;
		double[] sum;
		double[] sum2;
		int[] avgCount;
		long[] daqCount;

		/**
		 * A count of 0 or less becomes 1. With no devices the arrays are not created, and run then
		 * loops over nothing.
		 */
		AvgReadingUpdater(int numAvg, ArrayList<String> daqDevices) {

			if (numAvg <= 0)
				numAvg = 1;
			this.numAvg = numAvg;
			if (daqDevices == null) {
				daqDevices = new ArrayList<String>();
			}
			this.daqDevices = daqDevices;
			numDevices = this.daqDevices.size();

			if (numDevices <= 0) {
				return;
			}
 
			sum = new double[numDevices];
			sum2 = new double[numDevices];
			avgCount = new int[numDevices];
			daqCount = new long[numDevices];
			for (int i = 0; i < numDevices; i++) {
				sum[i] = 0.;
				sum2[i] = 0.;
				avgCount[i] = 0;
				daqCount[i] = 0;
			}

			return;
		}

		/**
		 * Called every 20 ms. A sample is used only when its point has no error and a count above
		 * the last one used, so each acquired value is counted at most once.
		 */
		public void run() {

			if (daqActive == false)
				return;

			for (int i = 0; i < numDevices; i++) {

				String name = daqDevices.get(i);
				DAQDataPoint currentReading = null;

				synchronized (hashReadings) {
					currentReading = hashReadings.get(name);
				}

				if (currentReading == null)
					continue;
				if (currentReading.error != 0)
					continue;
				if (currentReading.count <= daqCount[i])
					continue;

				sum[i] += currentReading.reading;
				sum2[i] += currentReading.reading * currentReading.reading;
				avgCount[i]++;
				daqCount[i] = currentReading.count;

				// Mean and population standard deviation: sigma = sqrt(sum2/n - mean^2). For
				// example, samples 1, 2 and 3 give sum 6 and sum2 14, so mean 2 and sigma =
				// sqrt(14/3 - 4), about 0.816. A negative variance from rounding is stored as
				// sigma -1.
				if (avgCount[i] >= numAvg) {

					double avgTemp = sum[i] / (double) numAvg;
					double sigmaTemp = sum2[i] / (double) numAvg - avgTemp
							* avgTemp;
					if (sigmaTemp >= 0.) {
						sigmaTemp = Math.sqrt(sigmaTemp);
					} else {
						sigmaTemp = -1.;
					}

					// Each average of a device gets its own count, which restarts the same way as
					// the reading counts.
					long avgCountTemp = 0L;
					synchronized (hashAvgReadings) {
						DAQAvgDataPoint currentAvgReading = hashAvgReadings
								.get(name);
						if (currentAvgReading != null) {
							avgCountTemp = currentAvgReading.count;
							if (avgCountTemp == Long.MAX_VALUE)
								avgCountTemp = 0L;
						}
						avgCountTemp += 1L;
						hashAvgReadings.remove(name);
						// Stores the error and time stamp of the last sample in the batch, the
						// average, sigma, the average count and the batch sums; the sums are reset
						// just below.
						hashAvgReadings.put(name, new DAQAvgDataPoint(
								currentReading.error, avgTemp, sigmaTemp,
								currentReading.timeStamp, avgCountTemp,
								sum[i], sum2[i]));
					}
					avgCount[i] = 0;
					sum[i] = 0.;
					sum2[i] = 0.;

				}
			}
		}
	}

	// Auto update of phase reading averages

	class AvgPhaseReadingUpdater extends TimerTask {

		ArrayList<String> daqDevices;
		int numAvg;
		int numDevices;
		double[] sum;
		double[] sum2;
		int[] avgCount;
		long[] daqCount;
		/**
		 * Whether the current batch moves negative phases up by 360 degrees; the first sample of
		 * each batch decides it.
		 */
		boolean[] average360Update;

		/**
		 * Same setup as AvgReadingUpdater, plus the wrap flags, which start true.
		 */
		AvgPhaseReadingUpdater(int numAvg, ArrayList<String> daqDevices) {

			if (numAvg <= 0)
				numAvg = 1;
			this.numAvg = numAvg;
			if (daqDevices == null) {
				daqDevices = new ArrayList<String>();
			}
			this.daqDevices = daqDevices;
			numDevices = this.daqDevices.size();
			if (numDevices <= 0) {
				return;
			}
			sum = new double[numDevices];
			sum2 = new double[numDevices];
			avgCount = new int[numDevices];
			daqCount = new long[numDevices];
			average360Update = new boolean[numDevices];
			for (int i = 0; i < numDevices; i++) {
				sum[i] = 0.;
				sum2[i] = 0.;
				avgCount[i] = 0;
				daqCount[i] = 0;
				average360Update[i] = true;
			}

			return;
		}

		public void run() {

			if (daqActive == false)
				return;

			for (int i = 0; i < numDevices; i++) {

				String name = daqDevices.get(i);
				DAQDataPoint currentReading = null;

				synchronized (hashReadings) {
					currentReading = hashReadings.get(name);
				}

				if (currentReading == null)
					continue;
				if (currentReading.error != 0)
					continue;
				if (currentReading.count <= daqCount[i])
					continue;

				// If the first sample of a batch has |phase| < 45, the batch is averaged as it is.
				// Otherwise negative phases get +360 and an average above 180 gets -360. For
				// example, 175 and -165 become 175 and 195, averaging 185, which is stored as
				// -175.
				double phaseTemp = currentReading.reading;
				if (avgCount[i] == 0) {
					if ((Math.abs(phaseTemp)) < 45.) {
						average360Update[i] = false;
					} else {
						average360Update[i] = true;
					}
				}
				if (average360Update[i]) {
					if (phaseTemp < 0.) {
						phaseTemp += 360.;
					}
				}

				sum[i] += phaseTemp;
				sum2[i] += phaseTemp * phaseTemp;
				avgCount[i]++;
				daqCount[i] = currentReading.count;

				if (avgCount[i] >= numAvg) {

					double avgTemp = sum[i] / (double) numAvg;
					double sigmaTemp = sum2[i] / (double) numAvg - avgTemp
							* avgTemp;
					if (sigmaTemp >= 0.) {
						sigmaTemp = Math.sqrt(sigmaTemp);
					} else {
						sigmaTemp = -1.;
					}

					if (average360Update[i]) {
						if (avgTemp > 180.) {
							avgTemp = avgTemp - 360.;
						}
					}

					long avgCountTemp = 0L;
					synchronized (hashAvgPhaseReadings) {
						DAQAvgDataPoint currentAvgReading = hashAvgPhaseReadings
								.get(name);
						if (currentAvgReading != null) {
							avgCountTemp = currentAvgReading.count;
							if (avgCountTemp == Long.MAX_VALUE)
								avgCountTemp = 0L;
						}
						avgCountTemp += 1L;
						hashAvgPhaseReadings.remove(name);
						hashAvgPhaseReadings.put(name, new DAQAvgDataPoint(
								currentReading.error, avgTemp, sigmaTemp,
								currentReading.timeStamp, avgCountTemp,
								sum[i], sum2[i]));
					}
					avgCount[i] = 0;
					sum[i] = 0.;
					sum2[i] = 0.;
					// Reset for the next batch, whose first sample decides the flag again.
					average360Update[i] = true;

				}
			}
		}
	}

	/**
	 * Window that shows text from a reader. The constructor reads all of it, then packs the
	 * window, shows it and closes itself on close.
	 */
	public class DisplayXMLFileFrame extends JFrame {

		JTextArea textArea;
		BufferedReader reader;
		JScrollPane scrollPane;

		DisplayXMLFileFrame(BufferedReader readerInput, boolean monoSpaced,
				String title) {
			reader = readerInput;

			this.setPreferredSize(new Dimension(1200, 700));
			textArea = new JTextArea(30, 100);
			scrollPane = new JScrollPane(textArea);
			textArea.setEditable(false);
			if (monoSpaced) {
				Font f1 = new Font("Monospaced", Font.PLAIN, 12);
				textArea.setFont(f1);
			}
			this.getContentPane().add(scrollPane);

			fillArea();

			setTitle(title);
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			pack();
			setVisible(true);
			// Moves the selection back to the start of the text once all lines have been appended.
			textArea.select(0, 0);
			return;
		}

		/**
		 * Appends each line with a newline until the end of the reader or a read error. The reader
		 * is closed in both cases, and an error is reported in the frame's message window.
		 */
		void fillArea() {

			String inputLine = null;

			while (true) {
				try {
					inputLine = reader.readLine();
				} catch (IOException e) {
					String s = "Read Error " + e.getMessage();
					messageWindow.severe(s, Color.red);
					try {
						reader.close();
					} catch (IOException ex) {
					}
					return;
				}
				if (inputLine == null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
					return;
				}
				textArea.append(inputLine);
				textArea.append("\n");
			}
		}
	}

}
