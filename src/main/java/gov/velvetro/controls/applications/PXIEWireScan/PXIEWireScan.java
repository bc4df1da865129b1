/*
 * A Swing frame that defines and runs a wire scan. It collects the wire device and its start, stop
 * and step, up to four measurement devices, a monitor device, an optional beam on/off device, and
 * timing and plot options. When Start is pressed it hands a snapshot of these settings to DoScan.
 * Each device edit is checked against the device database through nameToDi, stops any running scan
 * and rebuilds the matching acquisition jobs through SetupDMQJobs. Job callbacks fill the shared
 * scanReadings and scanBasicStatus tables, which DisplayUpdater polls on a timer thread and which
 * DoScan also receives. Setups are kept in three database tables through DBSimpleFile: file 1 is
 * written on close and read back at startup, and finished scans can be fitted or written to CSV.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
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
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class PXIEWireScan extends JControlsFrame implements DbServer.Constants{

	private static final long serialVersionUID = 1L;
	/**
	 * Foreground colour for good readings and for informational messages in the message window.
	 */
	public static final Color darkGreen = new Color(0,100,0);
	/**
	 * Set to the single frame in the constructor and used as the parent of the fit dialog and the
	 * CSV file chooser.
	 */
	public static JFrame jFrame = null;
	ApplicationMessageWindow messageWindow;
	JLabel timeLabel;
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");
	/**
	 * Metadata of the setup file last read or written. readDB and writeDB update it, and writeDB
	 * offers setupFileTitle as the default title when it asks for one.
	 */
	Date setupFileDate = new Date();
	String setupFileTitle = "Initial";
	boolean setupFileProtected = false;
	
	/**
	 * A value from 0 to 255 selects a clock event; anything outside that range, such as the
	 * default 0x100, is treated as periodic by setupEvent and readDB.
	 */
	int measurementClockEvent;
	String measurementDelayType;
	/**
	 * With a clock event this is the delay sent with the event request; in periodic mode it is the
	 * period in milliseconds, which setupEvent raises to at least 50.
	 */
	int measurementDelayOrPeriod;
	/**
	 * Derived value, recomputed from measurementClockEvent in setupEvent and readDB; it is true
	 * when the clock event lies outside 0 to 255.
	 */
	boolean measurementPeriodic;
	/**
	 * Period in milliseconds for the wire, step-count-down and beam on/off readings; its listener
	 * keeps it at 50 or more.
	 */
	int readPeriod;
	int numMeasurementAverage;
	double plotMin;
	double plotMax;
	boolean resetPosition;
	String wireDevice;
	double wireStart;
	double wireStop;
	double wireStepSize;
	/**
	 * False after the wire device field is cleared or rejected, true after a name passes nameToDi.
	 */
	boolean wireDeviceGood;
	/**
	 * Names derived from wireDevice. Set is wireDevice with the character at index 1 replaced by
	 * '_'. The other two come from the lookup tables and are null for devices not listed there.
	 */
	String wireDeviceSet;
	String wireDevicePositionReset;
	String wireDeviceStepCountDown;
	int maxMeasurementDevices;
	/**
	 * Parallel per-slot arrays, each sized maxMeasurementDevices. measurementDeviceFlag is set
	 * only by setupEvent: true exactly when the slot has a non-empty name.
	 */
	String[] measurementDevice;
	double[] measurementMin;
	double[] measurementMax;
	boolean[] measurementFitDevice;
	boolean[] measurementNegativeSignal;
	boolean[] measurementDeviceFlag;
	String monitorDevice;
	double monitorMin;
	double monitorMax;
	/**
	 * Selected index of the monitor type box: 0 for "Stop Scan", 1 for "Bad Point".
	 */
	int monitorType;
	boolean monitorFlag;
	NumberFormat nf;
	NumberFormat sciFormat;
	NumberFormat intFormat;
	/**
	 * Event counts passed to DoScan; each field listener keeps them at 1 or more.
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
	 * fakeData[i] is true when slot i holds FAKEn. setupEvent then subscribes
	 * fakeDataEventDevice[i] in place of the slot name.
	 */
	boolean[] fakeData;
	String[] fakeDataEventDevice;
	String DBInfoLabel;
	/**
	 * Table order must match the query string order in writeDB and the result set order in readDB:
	 * header, values, then measurements.
	 */
	String[] DBTables;
	DBSimpleFile dbFile;
	/**
	 * Setup file number. jbInit sets it to 1, and the constructor then restores that file; readDB
	 * replaces it with the number stored in the header row.
	 */
	int setupFile;
	String beamOnOffDevice;
	String beamOnOffDeviceSet;
	/**
	 * True when a beam on/off device passed validation. It adds that device's set name to the
	 * periodic and setting jobs, and makes setupSetting create a BeamOnOff.
	 */
	boolean beamOnOffDeviceFlag;
	boolean autoSaveFile;
	/**
	 * Rebuilt by each setupSetting call and null when no beam on/off device is set. The scan
	 * buttons call on() and off() on it when it is present.
	 */
	BeamOnOff beamOnOff = null;

	
	JButton readSetupB;
	JButton writeSetupB;
	JButton utilitySetupB;
	JPopupMenu utilitySetupPopup;
	JFormattedTextField wireDeviceTF;
	JFormattedTextField wireStartTF;
	JFormattedTextField wireStopTF;
	JFormattedTextField wireStepSizeTF;
	JFormattedTextField numMeasurementAverageTF;
	JFormattedTextField plotMinTF;
	JFormattedTextField plotMaxTF;
	JCheckBox resetPositionCB;
	JFormattedTextField beamOnOffDeviceTF;
	JFormattedTextField[] measurementDeviceTF;
	JFormattedTextField[] measurementMinTF;
	JFormattedTextField[] measurementMaxTF;
	JCheckBox[] measurementFitDeviceCB;
	JCheckBox[] measurementNegativeSignalCB;
	JFormattedTextField monitorDeviceTF;
	JFormattedTextField monitorMinTF;
	JFormattedTextField monitorMaxTF;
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
	JRadioButton fitGaussianRB;
	ButtonGroup fitButtonGroup;	
	JButton beamProfileFitB;
	JButton startButton;
	JButton stopButton;
	JButton resumeButton;
	JCheckBox autoSaveFileCB;
	JLabel wireScanDataLabel;
	JLabelFixedSize wireScanDataData;
	JLabelFixedSize wireScanBasicStatusData;
	JLabelFixedSize wireScanBasicStatusHexData;
	JLabelFixedSize wireScanStepCountDownData;
	JPanel wireScanDataPanel;
	JLabel[] measurementScanDataLabel;
	JLabelFixedSize[] measurementScanDataData;
	JPanel[] measurementScanDataPanel;
	JPanel monitorScanDataPanel;
	JLabel monitorScanDataLabel;
	JLabelFixedSize monitorScanDataData;
	JLabel beamOnOffDeviceSetDataLabel;
	JLabelFixedSize beamOnOffDeviceSetDataData;
	JPanel beamOnOffDeviceSetDataPanel;

	
	/**
	 * Final, so it is assigned once in the constructor. Every reading and setting job is created
	 * from it, and safeClose disposes it.
	 */
	final DaqClient daqClient;
	ReadingJob scanDeviceReadingJob;
	ReadingJob scanDeviceBasicStatusJob;
	ReadingJob measurementReadingJob;
	SettingJob scanDeviceSettingJob;
	/**
	 * The periodic and event reading callbacks both write into scanReadings, so one table holds
	 * the latest value of every subscribed device.
	 */
	DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic;
	DMQDeviceBasicStatusCallback dmqDeviceBasicStatusCallbackPeriodic;
	DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
	SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
	/**
	 * Shared tables from device name to latest data point. Callbacks fill them, DisplayUpdater
	 * reads them inside synchronized blocks on the table itself, and Start passes both to DoScan.
	 */
	Hashtable <String,DAQDataPoint> scanReadings = new Hashtable<String,DAQDataPoint>();
	Hashtable <String,DAQIntegerDataPoint> scanBasicStatus = new Hashtable<String,DAQIntegerDataPoint>();
	/**
	 * Most recent scan, still kept after it stops so that Fit, Write CSV, Restore Initial Settings
	 * and Resume can use its data. Null until the first Start.
	 */
	DoScan doScanActive = null;
	/**
	 * Paired by index with the next array to build resetPositionDeviceHt in the constructor, so
	 * both arrays must stay the same length and in the same order.
	 */
	String[] resetPositionDeviceKey = { "Z:CACHEM", "P:M61WS", "P:Z33WS", "P:Z43WS", "P:Z33SH", "P:Z33SV", "P:Z43SH", "P:Z43SV", "P:MFDC", "L:LBTCOL", "L:LBTCOH" };
	String[] resetPositionDevice = { "Z&CACHEM", "P&M61WSCP", "P&Z33WSCP", "P&Z43WSCP", "P&Z33SHCP", "P&Z33SVCP", "P&Z43SHCP", "P&Z43SVCP", "P&MFDCCP", "L:LBTCOL", "L:LBTCOH" };
	Hashtable <String,String> resetPositionDeviceHt = new Hashtable <String,String>();
	/**
	 * Paired by index with stepCountDownDevice to build stepCountDownDeviceHt. Keys are normalised
	 * wire device names, with ':' at index 1.
	 */
	String[] stepCountDownDeviceKey = { "Z:CACHEM", "P:M61WS", "P:Z33WS", "P:Z43WS", "P:Z33SH", "P:Z33SV", "P:Z43SH", "P:Z43SV", "P:MFDC", "L:LBTCOL", "L:LBTCOH" };
	String[] stepCountDownDevice = { "Z_CACHEM", "P_M61WSCP", "P_Z33WSCP", "P_Z43WSCP", "P_Z33SHCP", "P_Z33SVCP", "P_Z43SHCP", "P_Z43SVCP", "P_MFDCCP", "L:LBTCSC", "L:LBTHSC" };
	Hashtable <String,String> stepCountDownDeviceHt = new Hashtable <String,String>();
	/**
	 * The template list is passed to DoScan. The radio button list index is the fit type number
	 * tested in getBeamProfileFit, where 0 is Gaussian.
	 */
	ArrayList<BeamProfileFit> beamProfileFitsTemplate = new ArrayList<BeamProfileFit>();
	ArrayList<JRadioButton> beamProfileFitRBs = new ArrayList<JRadioButton>();
	DecimalFormat nfFit = new DecimalFormat("#0.####");	
	
	boolean testFit = false;
	/**
	 * Directory and name last accepted in the CSV save dialog, offered again the next time.
	 */
	File lastDir = null;
	String fileName = "wirescan.csv";
	String autoCSVFilePathStringTest = "\\\\fileserver.example\\controls.bd\\scanuser\\PXIEwireScanTest";	
	/**
	 * Root under which automatic CSV files go into one subdirectory per day; see writeCsvFile.
	 */
	String autoCSVFilePathStringReal = "\\\\fileserver.example\\srf-proton.bd\\PXIE Instrumentation\\Wire scanner data";
	/**
	 * The first format builds the minute-stamped CSV file name; the second builds the per-day
	 * directory name.
	 */
	SimpleDateFormat autoCSVFileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
	SimpleDateFormat autoCSVFileDirectoryDateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Passed to each DoScan. DisplayUpdater polls its stopButtonDoClick flag and clicks Stop on
	 * its behalf.
	 */
	GuiScanCommunication scanCommunication = new GuiScanCommunication();
	
	/**
	 * Reentry guards for setupPeriodic and setupEvent. setupEvent can set
	 * measurementDelayOrPeriodTF, whose listener calls setupEvent again; the flag makes that
	 * nested call return at once.
	 */
	boolean doNotDoSetupPeriodic = false;
	boolean doNotDoSetupEvent = false;
	
	/**
	 * Builds the frame, then wires the acquisition callbacks, the device lookup tables and the
	 * initial jobs. It starts the display timer and restores setup file 1. messageWindow and every
	 * widget used here are created in jbInit.
	 */
	public PXIEWireScan() {
		super();
		jFrame = this;

		// The application manager's support object is cast to DmqSupport to obtain the client.
		// Every job created in SetupDMQJobs comes from it.
		daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
		dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(scanReadings);
		dmqDeviceBasicStatusCallbackPeriodic = new DMQDeviceBasicStatusCallback(scanBasicStatus);
		dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(scanReadings);
		
		// Builds each table by index: key i maps to value i. A wire device missing from a table
		// looks up as null.
		for (int i = 0; i < resetPositionDeviceKey.length; i++) {
			resetPositionDeviceHt.put(resetPositionDeviceKey[i], resetPositionDevice[i]);
		}
		for (int i = 0; i < stepCountDownDeviceKey.length; i++) {
			stepCountDownDeviceHt.put(stepCountDownDeviceKey[i], stepCountDownDevice[i]);
		}
		
		
		// Creates the first jobs from the defaults set in jbInit. setupSetting must run so that
		// scanDeviceSettingJob exists for DoScan and beamOnOff is initialised.
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
		setupDMQJobs.setupEvent();
		// DisplayUpdater runs on a java.util.Timer thread, first after 1000 ms and then every 200
		// ms.
		new java.util.Timer().schedule(new DisplayUpdater(), 1000, 200);
		
		// Index 0 of both lists is the Gaussian fit, matching type 0 in getBeamProfileFit.
		beamProfileFitsTemplate.add(new GaussianBeamProfileFit());
		beamProfileFitRBs.add(fitGaussianRB);

		// setupFile is 1 at this point, so this restores the settings that safeClose saved as
		// "Last Exit". readDB pushes each value through its widget, so the field listeners
		// validate names and rebuild jobs as they would for typed input.
		if (setupFile > 0) {
			readDB(setupFile);
		}

		messageWindow.info("Program Started", darkGreen);
	}
	
	public static void main(String[] args) {
		ApplicationManager.init(args);
		PXIEWireScan instance = new PXIEWireScan();
		instance.setSize(1250, 850);
		instance.setLocation(20, 20);
	}
	
	/**
	 * Sets every default value, then builds the frame's widget tree: the header, the scan
	 * definition grid, plot and fit options, scan buttons, live readouts and the message area.
	 * Each field listener copies its value back into the matching field.
	 */
	protected void jbInit() throws Exception {

		UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");

		// 0x100 is outside 0 to 255, so the scan starts in periodic mode; in the clock event box
		// it is the "Periodic" entry.
		measurementClockEvent = 0x100;
		measurementDelayType = "H";
		measurementDelayOrPeriod = 100;
		measurementPeriodic = true;
		readPeriod = 100;
		
		numMeasurementAverage = 1;
		plotMin = 50.0;
		plotMax = 150.0;
		resetPosition = true;
		wireDevice = "Z:CACHEM";
		wireDeviceSet = "Z_CACHEM";
		wireDevicePositionReset = "Z&CACHEM";
		wireDeviceStepCountDown = "Z_CACHEM";

		wireStart = 50.0;
		wireStop = 150.0;
		wireStepSize = 1.0;
		wireDeviceGood = true;

		// Every per-slot array, the widget rows and the display loop are sized from this count.
		// readDB reads exactly this many measurement entries.
		maxMeasurementDevices = 4;
		measurementDevice = new String[maxMeasurementDevices];
		measurementMin = new double[maxMeasurementDevices];
		measurementMax = new double[maxMeasurementDevices];
		measurementDeviceFlag = new boolean[maxMeasurementDevices];
		measurementFitDevice = new boolean[maxMeasurementDevices];
		measurementNegativeSignal = new boolean[maxMeasurementDevices];
		fakeData = new boolean[maxMeasurementDevices];
		fakeDataEventDevice = new String[maxMeasurementDevices];
		for (int i = 0; i < maxMeasurementDevices; i++) {
			measurementDeviceFlag[i] = false;
			if (i == 0) {
				// Slot 0 starts as FAKE. The widget loop below renames it FAKE1, the per-slot form
				// that setupEvent recognises.
				measurementDevice[i] = new String("FAKE");
			}
			else {
				measurementDevice[i] = new String("");
			}
			measurementMin[i] = -10.0;
			measurementMax[i] = 10.0;
			measurementFitDevice[i] = true;

			measurementNegativeSignal[i] = true;
			fakeData[i] = false;
			// Each slot gets a fixed device name ending in its 1-based index. setupEvent
			// subscribes this name when the slot holds FAKEn.
			fakeDataEventDevice[i] = new String("Z:CACHM"+(i+1));
		}
		monitorDevice = new String("");
		monitorMin = 0.0;
		monitorMax = 10.0;
		monitorType = 0;
		monitorFlag = false;

		// nf shows up to three decimals (2.71828 becomes "2.718"), sciFormat uses scientific form,
		// and intFormat shows whole numbers, as used by the millisecond fields.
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

		beamOnOffDevice = "";
		beamOnOffDeviceSet = "";
		beamOnOffDeviceFlag = false;
		autoSaveFile = true;


		getContentPane().setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel(new BorderLayout());
		getContentPane().add(mainPanel);

		//------North-----------------------------------------------

		// --- header ---
		JPanel northPanel = new JPanel(new BorderLayout());
		mainPanel.add(northPanel, "North");

		JPanel headerPanel = new JPanel();
		GridBagLayout headerLayout = new GridBagLayout();
		headerPanel.setLayout(headerLayout);
		GridBagConstraints headerConstraints = new GridBagConstraints();
		northPanel.add(headerPanel, "Center");

		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new BorderLayout());
		JLabel titleLabel = new JLabel("PIP2IT Wire Scan");
		Font font = titleLabel.getFont();
		titleLabel.setFont(font.deriveFont(font.getSize() + 6f));
		titlePanel.add(titleLabel, "Center");

		headerConstraints.gridx = 0;
		headerConstraints.gridy = 0;
		headerConstraints.gridwidth = 1;
		headerConstraints.anchor = GridBagConstraints.CENTER;
		headerConstraints.anchor = GridBagConstraints.CENTER;
		headerLayout.setConstraints(titlePanel, headerConstraints);
		headerPanel.add(titlePanel);

		timeLabel = new JLabel("No Data Yet");
		headerConstraints.gridx = 0;
		headerConstraints.gridy = 1;
		headerConstraints.gridwidth = 1;
		headerConstraints.anchor = GridBagConstraints.CENTER;
		headerLayout.setConstraints(timeLabel, headerConstraints);
		headerPanel.add(timeLabel);

		//------Center-----------------------------------------------

		JPanel centerPanel = new JPanel(new BorderLayout());
		mainPanel.add(centerPanel, "Center");

		// --- scan setup box ---
		JPanel scanDefinitionPanel = new JPanel();
		GridBagLayout scanDefinitionLayout = new GridBagLayout();
		scanDefinitionPanel.setLayout(scanDefinitionLayout);
		GridBagConstraints scanDefinitionConstraints = new GridBagConstraints();
		scanDefinitionPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Scan Definition",
				2, 2));
		centerPanel.add(scanDefinitionPanel, "North");
		
		// Grid row counter for the scan definition panel, incremented after each row so that later
		// rows need not hard-code positions.
		int scanDefinitionRow = 0;
		// --setup buttons --
		JPanel setupButtonsPanel = new JPanel();
		scanDefinitionConstraints.gridx = 1;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 2;
		scanDefinitionConstraints.anchor = GridBagConstraints.CENTER;
		scanDefinitionLayout.setConstraints(setupButtonsPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(setupButtonsPanel);

		readSetupB = new JButton("Read Setup");
		readSetupB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// If no file is chosen and the number returned is 0 or less, readDB returns at
				// once without changing anything.
				int fileNum = selectFile(DBSimpleFile.BY_FILE, false);
				readDB(fileNum);
			}
		});
		setupButtonsPanel.add(readSetupB);

		writeSetupB = new JButton("Write Setup");
		writeSetupB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// A null title makes writeDB ask for one, offering the current setupFileTitle;
				// true lets DBSimpleFile prompt before writing.
				int fileNum = selectFile(DBSimpleFile.BY_FILE, true);
				writeDB(fileNum, null, true);
			}
		});
		setupButtonsPanel.add(writeSetupB);

		utilitySetupB = new JButton("Setup File Utility");
		utilitySetupB.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				utilitySetupPopup.show(utilitySetupB, 0, 0);
			}
		});
		setupButtonsPanel.add(utilitySetupB);

		utilitySetupPopup = new JPopupMenu();
		JMenuItem utilityItem1 = new JMenuItem("Protect File");
		utilityItem1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				int fileNum = selectFile(DBSimpleFile.BY_FILE, false);
				// Ignores a cancelled selection, a file number of 0 or less, before the protection
				// change.
				if (fileNum <= 0) {
					return;
				}
				changeDBProtection(fileNum, true);
			}
		});
		utilitySetupPopup.add(utilityItem1);
		JMenuItem utilityItem2 = new JMenuItem("UnProtect File");
		utilityItem2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				int fileNum = selectFile(DBSimpleFile.BY_FILE, false);
				if (fileNum <= 0) {
					return;
				}
				changeDBProtection(fileNum, false);
			}
		});
		utilitySetupPopup.add(utilityItem2);
		JMenuItem utilityItem4 = new JMenuItem("Delete File");
		utilityItem4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				int fileNum = selectFile(DBSimpleFile.BY_FILE, false);
				if (fileNum <= 0) {
					return;
				}
				// Passing true lets DBSimpleFile ask for confirmation before deleting.
				deleteDB(fileNum, true);
			}
		});
		utilitySetupPopup.add(utilityItem4);
		
		// -- beam on off device --
		JPanel beamOnOffPanel = new JPanel();
		JLabel beamOnOffLabel = new JLabel("Beam On/Off Device:");
		beamOnOffDeviceTF= new JFormattedTextField(new String(beamOnOffDevice));
		beamOnOffDeviceTF.setColumns(14);
		beamOnOffDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		// Validates the beam on/off name, derives its set name, updates its readout and rebuilds
		// the periodic and setting jobs. An empty or rejected name turns the feature off.
		beamOnOffDeviceTF.addPropertyChangeListener("value", new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				String beamOnOffDeviceName = (String) beamOnOffDeviceTF.getValue();
				// Names are compared trimmed and upper-cased, so " x_abcd" is tested as "X_ABCD".
				String testDeviceName = beamOnOffDeviceName.trim().toUpperCase();
				if (testDeviceName.length() == 0) {
					testDeviceName = "";
					beamOnOffDevice = new String(testDeviceName);
				}
				else if (testDeviceName.length() < 4) {
					messageWindow.severe("Illegal Name",Color.RED);
					testDeviceName = "";
					beamOnOffDevice = new String(testDeviceName);
				}
				else {
					StringBuffer sb = new StringBuffer(testDeviceName);
					// Index 1 is forced to ':' before the lookup, so "X_ABCD" is checked as
					// "X:ABCD".
					sb.setCharAt(1,':');
					testDeviceName = sb.toString();
					int di = nameToDi(testDeviceName);
					// nameToDi returns 0 both for an unknown name and for a failed query; either
					// clears the device.
					if (di != 0) {
						beamOnOffDevice = new String(testDeviceName);
					}
					else {
						testDeviceName = "";
						beamOnOffDevice = new String(testDeviceName);
					}
				}
				if ( ! beamOnOffDeviceName.equals(testDeviceName) ) {
					beamOnOffDeviceName = testDeviceName;
				}
				// Writing the normalised name fires this listener once more. The second pass
				// produces the same name, and setting an equal value raises no further event, so
				// the chain stops.
				beamOnOffDeviceTF.setValue(beamOnOffDeviceName);
				if (beamOnOffDeviceName.length() <= 0) {
					beamOnOffDeviceSet = "";
					beamOnOffDeviceFlag = false;
				}
				else {
					// The set name differs from the reading name only at index 1: "X:ABCD" becomes
					// "X_ABCD".
					StringBuffer sb = new StringBuffer(beamOnOffDeviceName);
					sb.setCharAt(1,'_');
					beamOnOffDeviceSet = sb.toString();  // the S device
					beamOnOffDeviceFlag = true;
				}
				beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice+"(S): ");
				beamOnOffDeviceSetDataData.setText("NA");
				beamOnOffDeviceSetDataData.setForeground(Color.orange);
				if (beamOnOffDeviceFlag) {
					beamOnOffDeviceSetDataPanel.setVisible(true);
				}
				else {
					beamOnOffDeviceSetDataPanel.setVisible(false);
				}

				// A running scan is stopped through the Stop button, so its normal stop path runs
				// before the jobs it uses are replaced.
				if (doScanActive != null) {
					if (doScanActive.getScanning()) {
						stopButton.doClick();
					}
				}
				// Only the periodic and setting jobs carry this device, so the event job is not
				// rebuilt.
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		beamOnOffLabel.setLabelFor(beamOnOffDeviceTF);
		beamOnOffPanel.add(beamOnOffLabel);
		beamOnOffPanel.add(beamOnOffDeviceTF);
		
		scanDefinitionConstraints.gridx = 3;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionConstraints.anchor = GridBagConstraints.EAST;
		scanDefinitionLayout.setConstraints(beamOnOffPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(beamOnOffPanel);

		scanDefinitionRow++;
		scanDefinitionConstraints.anchor = GridBagConstraints.EAST;

		// -- wire device --
		scanDefinitionConstraints.gridwidth = 1;
		JPanel wireDevicePanel = new JPanel();
		JLabel wireDeviceLabel = new JLabel("Wire Device:");
		wireDeviceTF = new JFormattedTextField(new String(wireDevice));
		wireDeviceTF.setColumns(14);
		wireDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		// Validates the wire device, derives its set, position reset and step count down names,
		// then rebuilds the periodic and setting jobs. Any running scan is stopped first in every
		// branch.
		wireDeviceTF.addPropertyChangeListener("value", new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				String wireDeviceName = (String) wireDeviceTF.getValue();
				String testDeviceName = wireDeviceName.trim().toUpperCase();
				// Empty entry: the wire device is cleared, the lookup names become null and the
				// readout panel is hidden.
				if (testDeviceName.length() == 0) {
					if (wireDeviceName.length() != 0) {
						wireDeviceName = testDeviceName;
					}
					wireDevice = new String(wireDeviceName);
					wireDeviceSet = new String(wireDeviceName);
					// Null lookup names keep the step count down reading out of setupPeriodic and
					// make DisplayUpdater show "NA".
					wireDevicePositionReset = null;
					wireDeviceStepCountDown = null;
					wireScanDataPanel.setVisible(false);
					wireDeviceTF.setValue(wireDeviceName);
					wireDeviceGood = false;
					if (doScanActive != null) {
						if (doScanActive.getScanning()) {
							stopButton.doClick();
						}
					}
					setupDMQJobs.setupPeriodic();
					setupDMQJobs.setupSetting();
					return;
				}
				// Unlike a rejected measurement device, a rejected wire device is cleared rather
				// than reverted to its last good name.
				int error = 0;
				if (testDeviceName.length() < 4) {
					messageWindow.severe("Illegal Name",Color.RED);
					error = 1;
				}
				else {
					StringBuffer sb = new StringBuffer(testDeviceName);
					sb.setCharAt(1,':');
					testDeviceName = sb.toString();
					int di = nameToDi(testDeviceName);
					if (di == 0) {
						error = 1;
					}
					else {
						wireDevice = new String(testDeviceName);
					}
				}
				if (error != 0) {
					wireDeviceName = new String("");
					wireDevice = new String(wireDeviceName);
					wireDeviceGood = false;
					wireDeviceName = new String("");
					wireScanDataPanel.setVisible(false);
					wireDevice = new String(wireDeviceName);
					wireDeviceSet = new String(wireDeviceName);
					wireDevicePositionReset = null;
					wireDeviceStepCountDown = null;
					wireDeviceTF.setValue(wireDeviceName);
					if (doScanActive != null) {
						if (doScanActive.getScanning()) {
							stopButton.doClick();
						}
					}
					setupDMQJobs.setupPeriodic();
					setupDMQJobs.setupSetting();
					return;
				}
				if ( ! wireDeviceName.equals(testDeviceName) ) {
					wireDeviceName = testDeviceName;
				}
				// The field shows the normalised name. Re-entering this listener with it ends in
				// the success branch again, which rebuilds the same jobs.
				wireDeviceTF.setValue(wireDeviceName);
				wireDeviceGood = true;
				wireScanDataLabel.setText(wireDevice+": ");
				wireScanDataPanel.setVisible(true);
				
				// "X:ABCD" becomes "X_ABCD", the name that setupSetting puts in the setting job.
				StringBuffer sb = new StringBuffer(wireDevice);
				sb.setCharAt(1,'_');
				wireDeviceSet = sb.toString();  // the S device
				// Both tables are keyed by the normalised name. A device not listed gives null,
				// which setupPeriodic and DisplayUpdater treat as "no step count down"; the null
				// position reset name is passed to DoScan.
				wireDevicePositionReset = resetPositionDeviceHt.get(wireDevice);
				wireDeviceStepCountDown = stepCountDownDeviceHt.get(wireDevice);
				if (wireDevicePositionReset == null) {
					System.out.println("Position Reset Device is null");
				}
				else {
					System.out.println("Position Reset Device is "+wireDevicePositionReset);
				}
				if (wireDeviceStepCountDown == null) {
					System.out.println("Step Count Down Device is null");
				}
				else {
					System.out.println("Step Count Down Device is "+wireDeviceStepCountDown);
				}

				if (doScanActive != null) {
					if (doScanActive.getScanning()) {
						stopButton.doClick();
					}
				}
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		wireDeviceLabel.setLabelFor(wireDeviceTF);
		wireDevicePanel.add(wireDeviceLabel);
		wireDevicePanel.add(wireDeviceTF);
		
		scanDefinitionConstraints.gridx = 0;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(wireDevicePanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(wireDevicePanel);

		// -- scan start --
		scanDefinitionConstraints.gridwidth = 1;
		JPanel wireStartPanel = new JPanel();
		JLabel wireStartLabel = new JLabel("Scan Start (mm):");
		wireStartTF = new JFormattedTextField(nf);
		wireStartTF.setColumns(10);
		wireStartTF.setValue(new Double(wireStart));
		wireStartLabel.setLabelFor(wireStartTF);
		// Editing the scan start also moves the plot minimum. Setting plotMinTF fires that field's
		// own listener, which updates plotMin.
		wireStartTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				wireStart = ((Number) wireStartTF.getValue()).doubleValue();
				// Re-setting the committed value makes the formatter redisplay it. Because the
				// value is equal, no further change event fires.
				wireStartTF.setValue(wireStartTF.getValue());
				plotMinTF.setValue(wireStart);
			}
		});
		wireStartTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		wireStartPanel.add(wireStartLabel);
		wireStartPanel.add(wireStartTF);
		
		scanDefinitionConstraints.gridx = 1;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(wireStartPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(wireStartPanel);

		// -- scan stop --
		scanDefinitionConstraints.gridwidth = 1;
		JPanel wireStopPanel = new JPanel();
		JLabel wireStopLabel = new JLabel("Scan Stop (mm):");
		wireStopTF = new JFormattedTextField(nf);
		wireStopTF.setColumns(10);
		wireStopTF.setValue(new Double(wireStop));
		wireStopLabel.setLabelFor(wireStopTF);
		// Editing the scan stop also moves the plot maximum, through plotMaxTF's listener.
		wireStopTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				wireStop = ((Number) wireStopTF.getValue()).doubleValue();
				wireStopTF.setValue(wireStopTF.getValue());
				plotMaxTF.setValue(wireStop);
			}
		});
		wireStopTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		wireStopPanel.add(wireStopLabel);
		wireStopPanel.add(wireStopTF);
		
		scanDefinitionConstraints.gridx = 2;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(wireStopPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(wireStopPanel);

		// -- scan stepSize --
		scanDefinitionConstraints.gridwidth = 1;
		JPanel wireStepSizePanel = new JPanel();
		JLabel wireStepSizeLabel = new JLabel("Scan Stepsize (mm):");
		wireStepSizeTF = new JFormattedTextField(nf);
		wireStepSizeTF.setColumns(10);
		wireStepSizeTF.setValue(new Double(wireStepSize));
		wireStepSizeLabel.setLabelFor(wireStepSizeTF);
		wireStepSizeTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				// Keeps the step at least 0.1 mm in size while keeping its sign: 0.05 becomes 0.1,
				// 0 becomes 0.1, and -0.03 becomes -0.1. Steps of 0.1 or more in size are kept.
				wireStepSize = ((Number) wireStepSizeTF.getValue()).doubleValue();
				double minStepSize = .1;
				if (wireStepSize >= 0.0) {
					if (wireStepSize < minStepSize) {
						wireStepSize = minStepSize;
					}
				}
				else {
					if (wireStepSize > -minStepSize) {
						wireStepSize = -minStepSize;
					}
				}
				wireStepSizeTF.setValue(wireStepSize);
			}
		});
		wireStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		wireStepSizePanel.add(wireStepSizeLabel);
		wireStepSizePanel.add(wireStepSizeTF);
		
		scanDefinitionConstraints.gridx = 3;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(wireStepSizePanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(wireStepSizePanel);

		scanDefinitionRow++;

		// -- num average --
		JPanel numAveragePanel = new JPanel();
		JLabel numAverageLabel = new JLabel("Number to Average:");
		numMeasurementAverageTF = new JFormattedTextField(new Integer(numMeasurementAverage));
		numMeasurementAverageTF.setColumns(4);
		numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
		numAverageLabel.setLabelFor(numMeasurementAverageTF);
		numMeasurementAverageTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				numMeasurementAverage = ((Number) numMeasurementAverageTF.getValue()).intValue();
				// A value of 0 or below becomes 1. Setting the corrected value fires this listener
				// once more, and that pass changes nothing.
				if (numMeasurementAverage <= 0) {
					numMeasurementAverage = 1;
				}
				numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
			}
		});
		numMeasurementAverageTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		numAveragePanel.add(numAverageLabel);
		numAveragePanel.add(numMeasurementAverageTF);
		
		scanDefinitionConstraints.gridx = 0;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(numAveragePanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(numAveragePanel);
		
		// -- plot min --
		JPanel plotMinPanel = new JPanel();
		JLabel plotMinLabel = new JLabel("Plot Min:");
		plotMinTF = new JFormattedTextField(nf);
		plotMinTF.setColumns(10);
		plotMinTF.setValue(new Double(plotMin));
		plotMinLabel.setLabelFor(plotMinTF);
		plotMinTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				plotMin = ((Number) plotMinTF.getValue()).doubleValue();
				plotMinTF.setValue(plotMinTF.getValue());
			}
		});
		plotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		plotMinPanel.add(plotMinLabel);
		plotMinPanel.add(plotMinTF);
		
		scanDefinitionConstraints.gridx = 1;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(plotMinPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(plotMinPanel);

		// -- plot max --
		JPanel plotMaxPanel = new JPanel();
		JLabel plotMaxLabel = new JLabel("Plot Max:");
		plotMaxTF = new JFormattedTextField(nf);
		plotMaxTF.setColumns(10);
		plotMaxTF.setValue(new Double(plotMax));
		plotMaxLabel.setLabelFor(plotMaxTF);
		plotMaxTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				plotMax = ((Number) plotMaxTF.getValue()).doubleValue();
				plotMaxTF.setValue(plotMaxTF.getValue());
			}
		});
		plotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		plotMaxPanel.add(plotMaxLabel);
		plotMaxPanel.add(plotMaxTF);
		
		scanDefinitionConstraints.gridx = 2;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(plotMaxPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(plotMaxPanel);

		// -- reset Position --
		resetPositionCB = new JCheckBox("<html>Reset Position on <br>Start if at Limit");
		// Copied into DoScan at Start; the checkbox only updates the field.
		resetPositionCB.setSelected(resetPosition);
		resetPositionCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetPosition = resetPositionCB.isSelected();
			}
		});
		scanDefinitionConstraints.gridx = 3;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.anchor = GridBagConstraints.CENTER;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(resetPositionCB, scanDefinitionConstraints);
		scanDefinitionPanel.add(resetPositionCB);
		scanDefinitionConstraints.anchor = GridBagConstraints.EAST;

		scanDefinitionRow++;
		
		// -- measurement Device(s) --
		// -- measurementDeviceTF --
		// -- measurementMinTF --
		// -- measurementMaxTF --
		// -- measurementFitDeviceCB --
		measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMinTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMaxTF = new JFormattedTextField[maxMeasurementDevices];
		measurementFitDeviceCB = new JCheckBox[maxMeasurementDevices];
		measurementNegativeSignalCB = new JCheckBox[maxMeasurementDevices];
		for (int i = 0; i < maxMeasurementDevices; i++) {
			// -- device --
			scanDefinitionConstraints.gridwidth = 1;
			JPanel deviceToBeMeasuredPanel = new JPanel();
			JLabel deviceToBeMeasuredLabel = new JLabel("Measurement Device "+(i+1)+":");
			// The field keeps showing "FAKE" while the array entry becomes FAKE1, FAKE2 and so on.
			// setupEvent recognises the array form, and writeDB saves the field text.
			measurementDeviceTF[i] = new JFormattedTextField(new String(measurementDevice[i]));
			if (measurementDevice[i].equals("FAKE")) {
				measurementDevice[i] = new String(measurementDevice[i]+(i+1));
			}
			measurementDeviceTF[i].setColumns(14);
			measurementDeviceTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			
			// Each listener object keeps its slot index, so one class serves every row.
			final int iiDevice = i;
			measurementDeviceTF[i].addPropertyChangeListener("value", new MeasurementDeviceTFPropListener(iiDevice));

			deviceToBeMeasuredLabel.setLabelFor(measurementDeviceTF[i]);
			deviceToBeMeasuredPanel.add(deviceToBeMeasuredLabel);
			deviceToBeMeasuredPanel.add(measurementDeviceTF[i]);

			scanDefinitionConstraints.gridx = 0;
			scanDefinitionConstraints.gridy = scanDefinitionRow;
			scanDefinitionConstraints.gridwidth = 1;
			scanDefinitionLayout.setConstraints(deviceToBeMeasuredPanel,scanDefinitionConstraints);
			scanDefinitionPanel.add(deviceToBeMeasuredPanel);

			// -- measurement min --
			JPanel measurementMinPanel = new JPanel();
			JLabel measurementMinLabel = new JLabel("Measurement Min "+(i+1)+":");
			measurementMinTF[i] = new JFormattedTextField(nf);
			measurementMinTF[i].setColumns(10);
			measurementMinTF[i].setValue(new Double(measurementMin[i]));
			measurementMinLabel.setLabelFor(measurementMinTF[i]);
			measurementMinTF[i].addPropertyChangeListener("value", new MeasurementMinTFPropListener(iiDevice));
			measurementMinTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			measurementMinPanel.add(measurementMinLabel);
			measurementMinPanel.add(measurementMinTF[i]);
			scanDefinitionConstraints.gridx = 1;
			scanDefinitionConstraints.gridy = scanDefinitionRow;
			scanDefinitionConstraints.gridwidth = 1;
			scanDefinitionLayout.setConstraints(measurementMinPanel, scanDefinitionConstraints);
			scanDefinitionPanel.add(measurementMinPanel);

			// -- measurement max --
			JPanel measurementMaxPanel = new JPanel();
			JLabel measurementMaxLabel = new JLabel("Measurement Max "+(i+1)+":");
			measurementMaxTF[i] = new JFormattedTextField(nf);
			measurementMaxTF[i].setColumns(10);
			measurementMaxTF[i].setValue(new Double(measurementMax[i]));
			measurementMaxLabel.setLabelFor(measurementMaxTF[i]);
			measurementMaxTF[i].addPropertyChangeListener("value", new MeasurementMaxTFPropListener(iiDevice));
			measurementMaxTF[i].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			measurementMaxPanel.add(measurementMaxLabel);
			measurementMaxPanel.add(measurementMaxTF[i]);
			scanDefinitionConstraints.gridx = 2;
			scanDefinitionConstraints.gridy = scanDefinitionRow;
			scanDefinitionConstraints.gridwidth = 1;
			scanDefinitionLayout.setConstraints(measurementMaxPanel, scanDefinitionConstraints);
			scanDefinitionPanel.add(measurementMaxPanel);

			// -- measurement fit device --
			measurementFitDeviceCB[i] = new JCheckBox("<html>Fit Device");
			measurementFitDeviceCB[i].setSelected(measurementFitDevice[i]);
			measurementFitDeviceCB[i].addActionListener(
					new measurementFitDeviceCBListener(iiDevice));
			scanDefinitionConstraints.gridx = 3;
			scanDefinitionConstraints.gridy = scanDefinitionRow;
			scanDefinitionConstraints.gridwidth = 1;
			scanDefinitionConstraints.anchor = GridBagConstraints.CENTER;
			scanDefinitionLayout.setConstraints(measurementFitDeviceCB[i], scanDefinitionConstraints);
			scanDefinitionPanel.add(measurementFitDeviceCB[i]);
			scanDefinitionConstraints.anchor = GridBagConstraints.EAST;

			// -- measurement negative signal device --
			measurementNegativeSignalCB[i] = new JCheckBox("<html>Negative Signal");
			measurementNegativeSignalCB[i].setSelected(measurementNegativeSignal[i]);
			measurementNegativeSignalCB[i].addActionListener(
					new measurementNegativeSignalCBListener(iiDevice));
			scanDefinitionConstraints.gridx = 4;
			scanDefinitionConstraints.gridy = scanDefinitionRow;
			scanDefinitionConstraints.gridwidth = 1;
			scanDefinitionConstraints.anchor = GridBagConstraints.CENTER;
			scanDefinitionLayout.setConstraints(measurementNegativeSignalCB[i], scanDefinitionConstraints);
			scanDefinitionPanel.add(measurementNegativeSignalCB[i]);
			scanDefinitionConstraints.anchor = GridBagConstraints.EAST;

			scanDefinitionRow++;
		}

		// -- monitor Device --

		
		JPanel monitorDevicePanel = new JPanel();
		JLabel monitorDeviceLabel = new JLabel("Monitor Device:");
		monitorDeviceTF = new JFormattedTextField(new String(monitorDevice));
		monitorDeviceTF.setColumns(14);
		monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		monitorDeviceTF.addPropertyChangeListener("value", new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				String monitorDeviceName = (String) monitorDeviceTF.getValue();
				String testDeviceName = monitorDeviceName.trim().toUpperCase();
				// Empty entry: monitoring is turned off and its panel hidden. Only the event job
				// is rebuilt, because the monitor is read in the same job as the measurement
				// devices.
				if (testDeviceName.length() == 0) { // an empty string
					if (monitorDeviceName.length() != 0) {
						monitorDeviceName = testDeviceName;
					}
					monitorFlag = false;
					monitorScanDataPanel.setVisible(false);
					monitorDevice = monitorDeviceName;
					monitorDeviceTF.setValue(monitorDeviceName);
					if (doScanActive != null) {
						if (doScanActive.getScanning()) {
							stopButton.doClick();
						}
					}
					setupDMQJobs.setupEvent();
					return;
				}
				int error = 0;
				if (testDeviceName.length() < 4) {
					messageWindow.severe("Illegal Name",Color.RED);
					error = 1;
				}
				else {
					StringBuffer sb = new StringBuffer(testDeviceName);
					sb.setCharAt(1,':');
					testDeviceName = sb.toString();
					int di = nameToDi(testDeviceName);
					if (di == 0) {
						error = 1;
					}
					else {
						monitorDevice = new String(testDeviceName);
					}
				}
				// A rejected monitor name clears the monitor instead of keeping the previous one.
				if (error != 0) {
					monitorDevice = new String("");
					monitorFlag = false;
					monitorDeviceName = new String(monitorDevice);
					monitorScanDataPanel.setVisible(false);
					monitorDeviceTF.setValue(monitorDeviceName);
					if (doScanActive != null) {
						if (doScanActive.getScanning()) {
							stopButton.doClick();
						}
					}
					setupDMQJobs.setupEvent();
					return;
				}
				if ( ! monitorDeviceName.equals(testDeviceName) ) {
					monitorDeviceName = testDeviceName;
				}
				// setupEvent recomputes monitorFlag from monitorDevice, so both must agree before
				// it runs.
				monitorFlag = true;
				monitorDeviceTF.setValue(monitorDeviceName);
				monitorScanDataLabel.setText(monitorDevice+":");
				monitorScanDataPanel.setVisible(true);
				if (doScanActive != null) {
					if (doScanActive.getScanning()) {
						stopButton.doClick();
					}
				}
				setupDMQJobs.setupEvent();
			}
		});
		monitorDeviceLabel.setLabelFor(monitorDeviceTF);
		monitorDevicePanel.add(monitorDeviceLabel);
		monitorDevicePanel.add(monitorDeviceTF);
		
		scanDefinitionConstraints.gridx = 0;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(monitorDevicePanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(monitorDevicePanel);
		
		// -- monitor min --
		JPanel monitorMinPanel = new JPanel();
		JLabel monitorMinLabel = new JLabel("Monitor Min:");
		monitorMinTF = new JFormattedTextField(nf);
		monitorMinTF.setColumns(10);
		monitorMinTF.setValue(new Double(monitorMin));
		monitorMinLabel.setLabelFor(monitorMinTF);
		monitorMinTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				monitorMin = ((Number) monitorMinTF.getValue()).doubleValue();
				monitorMinTF.setValue(monitorMinTF.getValue());
			}
		});
		monitorMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		monitorMinPanel.add(monitorMinLabel);
		monitorMinPanel.add(monitorMinTF);
		
		scanDefinitionConstraints.gridx = 1;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(monitorMinPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(monitorMinPanel);

		// -- monitor max --
		JPanel monitorMaxPanel = new JPanel();
		JLabel monitorMaxLabel = new JLabel("Monitor Max:");
		monitorMaxTF = new JFormattedTextField(nf);
		monitorMaxTF.setColumns(10);
		monitorMaxTF.setValue(new Double(monitorMax));
		monitorMaxLabel.setLabelFor(monitorMaxTF);
		monitorMaxTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				monitorMax = ((Number) monitorMaxTF.getValue()).doubleValue();
				monitorMaxTF.setValue(monitorMaxTF.getValue());
			}
		});
		monitorMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		monitorMaxPanel.add(monitorMaxLabel);
		monitorMaxPanel.add(monitorMaxTF);
		
		scanDefinitionConstraints.gridx = 2;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(monitorMaxPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(monitorMaxPanel);
		
		// -- monitor Type --
		JPanel monitorTypePanel = new JPanel();
		JLabel monitorTypeLabel = new JLabel("Monitor Type:");
		monitorTypeCB = new JComboBox();
		// Item order defines monitorType: index 0 is "Stop Scan" and index 1 is "Bad Point".
		monitorTypeCB.addItem("Stop Scan");
		monitorTypeCB.addItem("Bad Point");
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

		
		scanDefinitionConstraints.gridx = 3;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(monitorTypePanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(monitorTypePanel);

		scanDefinitionRow++;

		// -- restore initial position --
		restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
		restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
		restoreInitialCompletionCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreInitialCompletion = restoreInitialCompletionCB.isSelected();
			}
		});
		scanDefinitionConstraints.gridx = 0;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(restoreInitialCompletionCB, scanDefinitionConstraints);
		scanDefinitionPanel.add(restoreInitialCompletionCB );

		// -- num Events To Wait --
		JPanel waitPanel = new JPanel();
		JLabel waitLabel = new JLabel("Data Wait (Events):");
		numEventsToWaitTF = new JFormattedTextField(new Integer(numEventsToWait));
		numEventsToWaitTF.setColumns(4);
		waitLabel.setLabelFor(numEventsToWaitTF);
		numEventsToWaitTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				// Values below 1 become 1, and the corrected value is written back, which fires
				// this listener one more time with a valid value.
				numEventsToWait = ((Number) numEventsToWaitTF.getValue()).intValue();
				Integer wNum = (Integer) numEventsToWaitTF.getValue();
				if (numEventsToWait < 1) {
					numEventsToWait = 1;
					wNum = new Integer(numEventsToWait);
				}
				numEventsToWaitTF.setValue(wNum);
			}
		});
		numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		waitPanel.add(waitLabel);
		waitPanel.add(numEventsToWaitTF);
		
		scanDefinitionConstraints.gridx = 1;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(waitPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(waitPanel);

		// -- num Events To Wait Initial --
		JPanel initialWaitPanel = new JPanel();
		JLabel initialWaitLabel = new JLabel("Initial Wait (Events):");
		numEventsToWaitInitialTF = new JFormattedTextField(new Integer(numEventsToWaitInitial));
		numEventsToWaitInitialTF.setColumns(4);
		initialWaitLabel.setLabelFor(numEventsToWaitInitialTF);
		numEventsToWaitInitialTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				numEventsToWaitInitial = ((Number) numEventsToWaitInitialTF.getValue()).intValue();
				Integer wNum = (Integer) numEventsToWaitInitialTF.getValue();
				if (numEventsToWaitInitial < 1) {
					numEventsToWaitInitial = 1;
					wNum = new Integer(numEventsToWaitInitial);
				}
				numEventsToWaitInitialTF.setValue(wNum);
			}
		});
		numEventsToWaitInitialTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		initialWaitPanel.add(initialWaitLabel);
		initialWaitPanel.add(numEventsToWaitInitialTF);
		
		scanDefinitionConstraints.gridx = 2;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(initialWaitPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(initialWaitPanel);

		// -- read Period --
		JPanel readPeriodPanel = new JPanel();
		JLabel readPeriodLabel = new JLabel("read Period(mSec):");
		readPeriodTF = new JFormattedTextField(intFormat);
		readPeriodTF.setValue(new Integer(readPeriod));
		readPeriodTF.setColumns(10);
		readPeriodLabel.setLabelFor(readPeriodTF);
		readPeriodTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				// A period under 50 ms is raised to 50, so 20 becomes 50. Every change rebuilds
				// the periodic jobs with the new period.
				readPeriod = ((Number) readPeriodTF.getValue()).intValue();
				Integer rPeriod = new Integer(readPeriod);
				if (readPeriod < 50) {
					readPeriod = 50;
					rPeriod = new Integer(readPeriod);
				}
				readPeriodTF.setValue(rPeriod);
				setupDMQJobs.setupPeriodic();
			}
		});
		readPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		readPeriodPanel.add(readPeriodLabel);
		readPeriodPanel.add(readPeriodTF);
		scanDefinitionConstraints.gridx = 3;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(readPeriodPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(readPeriodPanel);

		scanDefinitionRow++;
		
		// -- restore initial position on a Stop --
		restoreInitialStopCB = new JCheckBox("<html>Restore Initial Settings <br>on a Stop");
		restoreInitialStopCB.setSelected(restoreInitialStop);
		restoreInitialStopCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				restoreInitialStop = restoreInitialStopCB.isSelected();
			}
		});
		scanDefinitionConstraints.gridx = 0;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(restoreInitialStopCB, scanDefinitionConstraints);
		scanDefinitionPanel.add(restoreInitialStopCB );

		// The label and table names go to DBSimpleFile. The tables must exist with the column
		// layouts that readDB and writeDB use.
		DBInfoLabel = new String("Scan Setup Parameters");
		DBTables = new String[3];
		DBTables [0] = new String("appdb.scanner.pxiewirescanparmsheaderv1");
		DBTables [1] = new String("appdb.scanner.pxiewirescanparmsvaluesv1");
		DBTables [2] = new String("appdb.scanner.pxiewirescanparmsmeasurementv1");
		dbFile = new DBSimpleFile(DBInfoLabel, DBTables, this);

		// -- measurement Clock Event --
		int clockEvent = -1;
		// File 1 is the file safeClose writes as "Last Exit". The constructor reads it in full
		// once the widgets exist.
		setupFile = 1;
		if ((setupFile > 0 )) {
			// Only the clock event is read here, because the box built below needs an initial
			// selection. The stored index equals the event number, since the box lists events 0 to
			// 0x100 in order.
			clockEvent = readDBClockeventIndex(setupFile); // does not change *TF Gui stuff
		}
		if (clockEvent >= 0) {
			measurementClockEvent = clockEvent;
		}
		JPanel clockEventPanel = new JPanel();
		JLabel clockEventLabel = new JLabel("Clock Event");
		// With the periodic entry enabled, the box lists items 0 to 0x100, 257 entries, with
		// "Periodic" last.
		measurementClockEventJComboBox = new ClockEventJComboBox(true,false,false);
		String str = measurementClockEventJComboBox.itemString(measurementClockEvent);
		measurementClockEventJComboBox.setSelectedItem(str);
		measurementClockEventJComboBox.setBackground(Color.white);
		measurementClockEventJComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int oldClockEvent = measurementClockEvent;
				String newItem = (String)measurementClockEventJComboBox.getSelectedItem();
				measurementClockEvent = measurementClockEventJComboBox.eventFromItem(newItem);
				// Only a switch from periodic to a real event zeroes the delay. For example, going
				// from Periodic (0x100) to "0f" (15) sets the delay to 0, while going from 0x0f to
				// 0x10 keeps it. Setting the delay field fires its listener, which also calls
				// setupEvent.
				if ((((oldClockEvent >= 0)&&(oldClockEvent <= 255)))||
						((measurementClockEvent < 0) || (measurementClockEvent > 255))) {
					measurementClockEventJComboBox.setSelectedItem(newItem);
				}
				else {
					measurementDelayOrPeriod = 0;
					measurementClockEventJComboBox.setSelectedItem(newItem);
					Integer wDelay = new Integer(measurementDelayOrPeriod);
					measurementDelayOrPeriodTF.setValue(wDelay);
				}
				setupDMQJobs.setupEvent();
			}
		});

		clockEventLabel.setLabelFor(measurementClockEventJComboBox);
		clockEventPanel.add(clockEventLabel);
		clockEventPanel.add(measurementClockEventJComboBox);
		scanDefinitionConstraints.gridx = 1;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(clockEventPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(clockEventPanel);
		
		// -- measurement Delay Type --
		JPanel delayTypePanel = new JPanel();
		JLabel delayTypeLabel = new JLabel("Delay Type");
		measurementDelayTypeCB = new JComboBox();
		// Items are added as H, S, E, so the index is 0, 1 or 2. The checks between the adds
		// select the entry matching measurementDelayType.
		int index = 0;
		measurementDelayTypeCB.addItem("H");
		if (measurementDelayType.equals("S")) {
			index = 1;
		}
		measurementDelayTypeCB.addItem("S");
		if (measurementDelayType.equals("E")) {
			index = 2;
		}
		measurementDelayTypeCB.addItem("E");
		measurementDelayTypeCB.setSelectedIndex(index);
		measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
		measurementDelayTypeCB.setBackground(Color.white);
		measurementDelayTypeCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
				setupDMQJobs.setupEvent();
			}
		});
		delayTypeLabel.setLabelFor(measurementDelayTypeCB);
		delayTypePanel.add(delayTypeLabel);
		delayTypePanel.add(measurementDelayTypeCB);
		scanDefinitionConstraints.gridx = 2;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(delayTypePanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(delayTypePanel);

		// -- measurement delay or period --
		JPanel delayPanel = new JPanel();
		JLabel delayLabel = new JLabel("Delay/Period(mSec):");
		measurementDelayOrPeriodTF = new JFormattedTextField(intFormat);
		measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
		measurementDelayOrPeriodTF.setColumns(10);
		delayLabel.setLabelFor(measurementDelayOrPeriodTF);
		measurementDelayOrPeriodTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				// Negative delays become 0. In periodic mode setupEvent later raises any value
				// below 50 to 50.
				measurementDelayOrPeriod = ((Number) measurementDelayOrPeriodTF.getValue()).intValue();
				Integer delay = new Integer(measurementDelayOrPeriod);
				if (measurementDelayOrPeriod < 0) {
					measurementDelayOrPeriod = 0;
					delay = new Integer(measurementDelayOrPeriod);
				}
				measurementDelayOrPeriodTF.setValue(delay);
				setupDMQJobs.setupEvent();
			}
		});
		measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		delayPanel.add(delayLabel);
		delayPanel.add(measurementDelayOrPeriodTF);
		scanDefinitionConstraints.gridx = 3;
		scanDefinitionConstraints.gridy = scanDefinitionRow;
		scanDefinitionConstraints.gridwidth = 1;
		scanDefinitionLayout.setConstraints(delayPanel, scanDefinitionConstraints);
		scanDefinitionPanel.add(delayPanel);

		// --- plot options ---
		JPanel plotPanel = new JPanel();
		GridBagLayout plotLayout = new GridBagLayout();
		plotPanel.setLayout(plotLayout);
		GridBagConstraints plotConstraints = new GridBagConstraints();
		plotConstraints.insets = new Insets(0, 10, 0, 10);
		centerPanel.add(plotPanel, "Center");

		JPanel plotOptionsPanel = new JPanel();
		GridBagLayout plotOptionsLayout = new GridBagLayout();
		plotOptionsPanel.setLayout(plotOptionsLayout);
		GridBagConstraints plotOptionsConstraints = new GridBagConstraints();
		plotOptionsPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Plot Options", 2, 2));
		plotConstraints.gridx = 0;
		plotConstraints.gridy = 0;
		plotLayout.setConstraints(plotOptionsPanel, plotConstraints);
		plotPanel.add(plotOptionsPanel);

		showPointsCB = new JCheckBox("Show Points");
		showPointsCB.setSelected(showPoints);
		// Keeps at least one of Show Points and Connect Points on: clearing Show Points while
		// Connect Points is off turns Connect Points back on.
		showPointsCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPoints = showPointsCB.isSelected();
				if (showPoints == false) {
					if (connectPoints == false) {
						connectPoints = true;
						connectPointsCB.setSelected(connectPoints);
					}
				}
			}
		});
		plotOptionsConstraints.gridx = 0;
		plotOptionsConstraints.gridy = 0;
		plotOptionsConstraints.anchor = GridBagConstraints.WEST;
		plotOptionsLayout.setConstraints(showPointsCB, plotOptionsConstraints);
		plotOptionsPanel.add(showPointsCB);

		connectPointsCB = new JCheckBox("Connect Points");
		connectPointsCB.setSelected(connectPoints);
		connectPointsCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				connectPoints = connectPointsCB.isSelected();
				// The mirror rule of Show Points: clearing Connect Points while Show Points is off
				// turns Show Points back on.
				if (showPoints == false) {
					if (connectPoints == false) {
						showPoints = true;
						showPointsCB.setSelected(showPoints);
					}
				}
			}
		});
		plotOptionsConstraints.gridx = 0;
		plotOptionsConstraints.gridy = 1;
		plotOptionsConstraints.anchor = GridBagConstraints.WEST;
		plotOptionsLayout.setConstraints(connectPointsCB, plotOptionsConstraints);
		plotOptionsPanel.add(connectPointsCB);

		gridCB = new JCheckBox("Grid");
		gridCB.setSelected(grid);
		gridCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				grid = gridCB.isSelected();
			}
		});
		plotOptionsConstraints.gridx = 1;
		plotOptionsConstraints.gridy = 0;
		plotOptionsConstraints.anchor = GridBagConstraints.WEST;
		plotOptionsLayout.setConstraints(gridCB, plotOptionsConstraints);
		plotOptionsPanel.add(gridCB);

		// -- Line width --
		JPanel lineWidthPanel = new JPanel();
		JLabel lineWidthLabel = new JLabel("Line Width: ");
		// Line width and point size are kept at 1 or more, using the same write-back pattern as
		// the event counts.
		lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
		lineWidthTF.setColumns(4);
		lineWidthLabel.setLabelFor(lineWidthTF);
		lineWidthTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				lineWidth = ((Number)lineWidthTF.getValue()).intValue();
				Integer wNum = (Integer)lineWidthTF.getValue();
				if (lineWidth < 1) {
					lineWidth = 1;
					wNum = new Integer(lineWidth);
				}
				lineWidthTF.setValue(wNum);
			}
		});
		lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		lineWidthPanel.add(lineWidthLabel);
		lineWidthPanel.add(lineWidthTF);
		plotOptionsConstraints.gridx = 2;
		plotOptionsConstraints.gridy = 0;
		plotOptionsConstraints.anchor = GridBagConstraints.EAST;
		plotOptionsLayout.setConstraints(lineWidthPanel, plotOptionsConstraints);
		plotOptionsPanel.add(lineWidthPanel);

		// -- Point Size --
		JPanel pointSizePanel = new JPanel();
		JLabel pointSizeLabel = new JLabel("Point Size: ");
		pointSizeTF = new JFormattedTextField(new Integer(pointSize));
		pointSizeTF.setColumns(4);
		pointSizeLabel.setLabelFor(pointSizeTF);
		pointSizeTF.addPropertyChangeListener("value",new java.beans.PropertyChangeListener() {
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				pointSize = ((Number)pointSizeTF.getValue()).intValue();
				Integer wNum = (Integer)pointSizeTF.getValue();
				if (pointSize < 1) {
					pointSize = 1;
					wNum = new Integer(pointSize);
				}
				pointSizeTF.setValue(wNum);
			}
		});
		pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		pointSizePanel.add(pointSizeLabel);
		pointSizePanel.add(pointSizeTF);
		plotOptionsConstraints.gridx = 2;
		plotOptionsConstraints.gridy = 1;
		plotOptionsConstraints.anchor = GridBagConstraints.EAST;
		plotOptionsLayout.setConstraints(pointSizePanel, plotOptionsConstraints);
		plotOptionsPanel.add(pointSizePanel);
		
		//----beam profile fit------------------------------------------------------------

		JPanel beamFitPanel = new JPanel();
		GridBagLayout beamFitLayout = new GridBagLayout();
		beamFitPanel.setLayout(beamFitLayout);
		GridBagConstraints beamFitConstraints = new GridBagConstraints();
		beamFitConstraints.insets = new Insets(0, 10, 0, 10);
		beamFitPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Beam Profile Fit", 2, 2));
		plotConstraints.gridx = 1;
		plotConstraints.gridy = 0;
		plotLayout.setConstraints(beamFitPanel, plotConstraints);
		plotPanel.add(beamFitPanel);
		
		JPanel fitTypePanel = new JPanel();
		GridBagLayout fitTypeLayout = new GridBagLayout();
		fitTypePanel.setLayout(fitTypeLayout);
		GridBagConstraints fitTypeConstraints = new GridBagConstraints();
		fitTypeConstraints.insets = new Insets(0, 10, 0, 10);
		fitTypePanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Fit Type", 2, 2));
		beamFitConstraints.gridx = 0;
		beamFitConstraints.gridy = 0;
		beamFitConstraints.gridwidth = 1;
		beamFitConstraints.gridheight = 2;
		beamFitLayout.setConstraints(fitTypePanel, beamFitConstraints);
		beamFitPanel.add(fitTypePanel);

		// -----radio buttons ----------------------------------------------------------------
		fitButtonGroup = new ButtonGroup();
		// The only fit type offered. Its empty listener leaves selection handling to the
		// ButtonGroup, and getBeamProfileFit reads the selection.
		fitGaussianRB = new JRadioButton("Gaussian");
		fitButtonGroup.add(fitGaussianRB);
		fitGaussianRB.setSelected(true);
		fitGaussianRB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		fitTypeConstraints.gridx = 0;
		fitTypeConstraints.gridy = 0;
		fitTypeConstraints.anchor = GridBagConstraints.WEST;
		fitTypeLayout.setConstraints(fitGaussianRB, fitTypeConstraints);
		fitTypePanel.add(fitGaussianRB);
		
		// -----fit button ----------------------------------------------------------------
		beamProfileFitB = new JButton("Fit");
		// Fits the last finished scan. Each device that was enabled in that scan and has Fit
		// Device checked gets a fit object. After the parameter dialog, each fit runs on wire
		// position against that device's measurement, and the fits that succeed are drawn on the
		// scan's plot.
		beamProfileFitB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (doScanActive == null) {
					messageWindow.severe("Nothing to Fit",Color.red);
					return;
				}	
				if (doScanActive != null) {
					if (doScanActive.getScanning()) {
						messageWindow.severe("Cannot fit data while doing a Scan",Color.red);
						return;
					}
				}
				
				// Flags and names come from the scan, not the current fields, so the device list
				// matches the stored data points.
				boolean[] measurementDeviceFlags = doScanActive.getMeasurementDeviceFlags();
				String[] measurementDevices = doScanActive.getMeasurementDevices();
				ArrayList<ScanDataPoint> data = doScanActive.getData();
				ArrayList<BeamProfileFit> beamProfileFits = new ArrayList<BeamProfileFit>();

				for (int i = 0; i < measurementDevices.length; i++) {
					if ( measurementDeviceFlags[i] == false) {
						continue;
					}
					if ( measurementFitDevice[i] == false) {
						continue;
					}

					double fitRangeMin = doScanActive.getFitRangeMin(measurementDevices[i]);
					double fitRangeMax = doScanActive.getFitRangeMax(measurementDevices[i]);
					
					BeamProfileFit beamProfileFit = getBeamProfileFit(measurementDevice[i], i, fitRangeMin, fitRangeMax);
					if (beamProfileFit != null) {
						beamProfileFits.add(beamProfileFit);
					}
				}
				// The dialog is modal, so this call returns only after it closes. Parameter edits
				// made there are therefore in the fit objects before fit() runs.
				createFitParamDialog(beamProfileFits);
				ScanPlotFrame scanPlotFrame = doScanActive.getPlotFrame();
				// Old fit curves are cleared first, so the plot shows only the fits from this
				// press.
				scanPlotFrame.removeFits();
				for (int k = 0; k < beamProfileFits.size(); k++) {
					BeamProfileFit beamProfile = beamProfileFits.get(k);
					// This local name hides the measurementDevice field for the rest of the loop.
					String measurementDevice = beamProfile.getMeasurementDevice();
					int measurementDeviceIndex = beamProfile.getMeasurementDeviceIndex();
					// One x,y pair per scan point: x is the wire read-back position and y is this
					// device's measurement at that point.
					double[] wireMoves = new double[data.size()];
					double[] measurements = new double[data.size()];
					for (int ii = 0; ii < data.size(); ii++) {
						ScanDataPoint sdp = data.get(ii);
						wireMoves[ii] = sdp.wireRead; 
						measurements[ii] = sdp.measurement[measurementDeviceIndex];
					}
					// The negative signal flag is read from the current checkbox state. A nonzero
					// result skips drawing that device's fit.
					int error = beamProfile.fit(wireMoves,measurements, measurementNegativeSignal[measurementDeviceIndex]);
					if ( error != 0) {
						continue;
					}
					scanPlotFrame.updateFit(measurementDevice, beamProfile);
				}
				
			}
		});
		beamFitConstraints.gridx = 1;
		beamFitConstraints.gridy = 0;
		beamFitConstraints.gridwidth = 1;
		beamFitLayout.setConstraints(beamProfileFitB, beamFitConstraints);
		beamFitPanel.add(beamProfileFitB);
		

		//------South-----------------------------------------------

		JPanel scanSouthPanel = new JPanel();
		GridBagLayout scanSouthLayout = new GridBagLayout();
		scanSouthPanel.setLayout(scanSouthLayout);
		GridBagConstraints scanSouthConstraints = new GridBagConstraints();
		centerPanel.add(scanSouthPanel, "South");
		
		JPanel scanPanel = new JPanel(new BorderLayout());
		scanPanel.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), "Scan", 2, 2));
		scanSouthConstraints.gridx = 0;
		scanSouthConstraints.gridy = 0;
		scanSouthLayout.setConstraints(scanPanel, scanSouthConstraints);
		scanSouthPanel.add(scanPanel);
		
		JPanel scanButtonsPanel = new JPanel();
		GridBagLayout scanButtonsLayout = new GridBagLayout();
		scanButtonsPanel.setLayout(scanButtonsLayout);
		GridBagConstraints scanButtonsConstraints = new GridBagConstraints();
		scanPanel.add(scanButtonsPanel, "North");
		scanButtonsConstraints.insets = new Insets(0, 10, 0, 10);

		// One listener serves Start, Stop and Resume and tells them apart by event source.
		ScanButtonListener scanButtonListener = new ScanButtonListener();

		startButton = new JButton("Start");
		startButton.addActionListener(scanButtonListener);
		startButton.setEnabled(true);
		scanButtonsConstraints.gridx = 0;
		scanButtonsConstraints.gridy = 0;
		scanButtonsConstraints.gridwidth = 1;
		scanButtonsLayout.setConstraints(startButton, scanButtonsConstraints);
		scanButtonsPanel.add(startButton);

		stopButton = new JButton("Stop");
		stopButton.addActionListener(scanButtonListener);
		// Initial state: only Start is enabled. The scan listener keeps Stop enabled exactly while
		// a scan it started or resumed is running.
		stopButton.setEnabled(false);
		scanButtonsConstraints.gridx = 1;
		scanButtonsConstraints.gridy = 0;
		scanButtonsConstraints.gridwidth = 1;
		scanButtonsLayout.setConstraints(stopButton, scanButtonsConstraints);
		scanButtonsPanel.add(stopButton);

		resumeButton = new JButton("Resume");
		resumeButton.addActionListener(scanButtonListener);
		resumeButton.setEnabled(false);
		scanButtonsConstraints.gridx = 2;
		scanButtonsConstraints.gridy = 0;
		scanButtonsConstraints.gridwidth = 1;
		scanButtonsLayout.setConstraints(resumeButton, scanButtonsConstraints);
		scanButtonsPanel.add(resumeButton);
		
		JPanel scanDataPanelsPanel = new JPanel();
		GridBagLayout scanDataPanelsLayout = new GridBagLayout();
		scanDataPanelsPanel.setLayout(scanDataPanelsLayout);
		GridBagConstraints scanDataPanelsConstraints = new GridBagConstraints();
		scanPanel.add(scanDataPanelsPanel, "Center");
		scanDataPanelsConstraints.insets = new Insets(0, 10, 0, 10);
		scanDataPanelsConstraints.anchor = GridBagConstraints.WEST;

		// .. Wire Data...
		int gridx = 0;
		wireScanDataPanel = new JPanel();
		wireScanDataLabel = new JLabel();
		wireScanDataLabel.setText(wireDevice+"(R): ");
		wireScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		wireScanDataData = new JLabelFixedSize(8);
		wireScanDataData.setText("NA");
		wireScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
		wireScanDataData.setForeground(Color.orange);
		wireScanDataLabel.setLabelFor(wireScanDataData);
		wireScanDataPanel.add(wireScanDataLabel);
		wireScanDataPanel.add(wireScanDataData);
		
		wireScanBasicStatusData = new JLabelFixedSize(12);
		wireScanBasicStatusData.setText("NA");
		wireScanBasicStatusData.setHorizontalAlignment(SwingConstants.LEFT);
		wireScanBasicStatusData.setForeground(Color.orange);
		wireScanDataPanel.add(wireScanBasicStatusData);
		
		wireScanBasicStatusHexData = new JLabelFixedSize(8);
		wireScanBasicStatusHexData.setText("NA");
		wireScanBasicStatusHexData.setHorizontalAlignment(SwingConstants.LEFT);
		wireScanBasicStatusHexData.setForeground(Color.orange);
		wireScanDataPanel.add(wireScanBasicStatusHexData);

		wireScanStepCountDownData = new JLabelFixedSize(12);
		wireScanStepCountDownData.setText("NA");
		wireScanStepCountDownData.setHorizontalAlignment(SwingConstants.LEFT);
		wireScanStepCountDownData.setForeground(Color.orange);
		wireScanDataPanel.add(wireScanStepCountDownData);
		
		scanDataPanelsConstraints.gridx = gridx;
		scanDataPanelsConstraints.gridy = 0;
		scanDataPanelsConstraints.gridwidth = 3;
		scanDataPanelsLayout.setConstraints(wireScanDataPanel, scanDataPanelsConstraints);
		scanDataPanelsPanel.add(wireScanDataPanel);
		wireScanDataPanel.setVisible(true);

		//------// measurement Data...
		//readings from other devices
		gridx++;
		
		// Measurement readouts start in grid row 2 and wrap after maxMeasurementDevices columns,
		// so with 4 slots they fill columns 0 to 3 of row 2.
		int gridy = 2;
		int xMin = 0;
		gridx = xMin;
		measurementScanDataLabel = new JLabel[maxMeasurementDevices];
		measurementScanDataData = new JLabelFixedSize[maxMeasurementDevices];
		measurementScanDataPanel = new JPanel[maxMeasurementDevices];
		for (int i = 0; i < maxMeasurementDevices; i++) {
			measurementScanDataPanel[i] = new JPanel();
			measurementScanDataLabel[i] = new JLabel();
			measurementScanDataLabel[i].setText(measurementDevice[i]+": ");
			measurementScanDataLabel[i].setHorizontalAlignment(SwingConstants.RIGHT);
			measurementScanDataData[i] = new JLabelFixedSize(8);
			measurementScanDataData[i].setText("NA");
			measurementScanDataData[i].setHorizontalAlignment(SwingConstants.LEFT);
			measurementScanDataData[i].setForeground(Color.orange);
			measurementScanDataLabel[i].setLabelFor(measurementScanDataData[i]);
			measurementScanDataPanel[i].add(measurementScanDataLabel[i]);
			measurementScanDataPanel[i].add(measurementScanDataData[i]);
			scanDataPanelsConstraints.gridx = gridx;
			scanDataPanelsConstraints.gridy = gridy;
			scanDataPanelsConstraints.gridwidth = 1;
			scanDataPanelsLayout.setConstraints(measurementScanDataPanel[i], scanDataPanelsConstraints);
			scanDataPanelsPanel.add(measurementScanDataPanel[i]);
			// Slots with no device start hidden; MeasurementDeviceTFPropListener shows or hides
			// them as names change.
			if (measurementDevice[i].length() <= 0 ){
				measurementScanDataPanel[i].setVisible(false);
			}
			gridx++;
			if (gridx >= xMin+maxMeasurementDevices ) {
				gridx = xMin;
				gridy++;
			}
		}
		
		// ..monitor Data...
		monitorScanDataPanel = new JPanel();
		monitorScanDataLabel = new JLabel();
		monitorScanDataLabel.setText(monitorDevice+"(:");
		monitorScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		monitorScanDataData = new JLabelFixedSize(8);
		monitorScanDataData.setText("NA");
		monitorScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
		monitorScanDataData.setForeground(Color.orange);
		monitorScanDataLabel.setLabelFor(monitorScanDataData);
		monitorScanDataPanel.add(monitorScanDataLabel);
		monitorScanDataPanel.add(monitorScanDataData);
		
		// Row 3 holds the monitor readout in column 0 and the beam on/off readout in column 1.
		// Each stays hidden until its device is set.
		gridx = 0;
		gridy = 3;
		scanDataPanelsConstraints.gridx = gridx;
		scanDataPanelsConstraints.gridy = gridy;
		scanDataPanelsConstraints.gridwidth = scanDataPanelsConstraints.gridwidth = 1;
		scanDataPanelsLayout.setConstraints(monitorScanDataPanel, scanDataPanelsConstraints);
		scanDataPanelsPanel.add(monitorScanDataPanel);
		monitorScanDataPanel.setVisible(monitorFlag);
			
		// --  beam On Off device Data...
		beamOnOffDeviceSetDataPanel = new JPanel();
		beamOnOffDeviceSetDataLabel = new JLabel();
		beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice+"(S): ");
		beamOnOffDeviceSetDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		beamOnOffDeviceSetDataData = new JLabelFixedSize(8);
		beamOnOffDeviceSetDataData.setText("NA");
		beamOnOffDeviceSetDataData.setHorizontalAlignment(SwingConstants.LEFT);
		beamOnOffDeviceSetDataData.setForeground(Color.orange);
		beamOnOffDeviceSetDataLabel.setLabelFor(beamOnOffDeviceSetDataData);
		beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataLabel);
		beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataData);
		
		gridx = 1;
		scanDataPanelsConstraints.gridx = gridx;
		scanDataPanelsConstraints.gridy = gridy;
		scanDataPanelsConstraints.gridwidth = 1;
		scanDataPanelsLayout.setConstraints(beamOnOffDeviceSetDataPanel, scanDataPanelsConstraints);
		scanDataPanelsPanel.add(beamOnOffDeviceSetDataPanel);
		beamOnOffDeviceSetDataPanel.setVisible(false);
		
		// csv file buttons
		JPanel csvButtonsPanel = new JPanel();
		GridBagLayout csvButtonsLayout = new GridBagLayout();
		csvButtonsPanel.setLayout(csvButtonsLayout);
		GridBagConstraints csvButtonsConstraints = new GridBagConstraints();
		csvButtonsConstraints.insets = new Insets(0, 10, 0, 10);
		scanPanel.add(csvButtonsPanel, "South");

		JButton writeCsvButton = new JButton("Write CSV File");
		writeCsvButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// The manual write always asks for a file name; the automatic write after Stop
				// does not.
				writeCsvFile(doScanActive, true);
			}
		});
		writeCsvButton.setEnabled(true);
		csvButtonsConstraints.gridx = 1;
		csvButtonsConstraints.gridy = 0;
		csvButtonsConstraints.gridwidth = 1;
		csvButtonsLayout.setConstraints(writeCsvButton, csvButtonsConstraints);
		csvButtonsPanel.add(writeCsvButton);

		JButton restoreInitialPositionButton = new JButton("Restore Initial Settings");
		restoreInitialPositionButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Does nothing before the first scan; otherwise DoScan restores the settings it
				// saved.
				if (doScanActive != null) {
					doScanActive.restoreInitialPosition();
				}
			}
		});
		restoreInitialPositionButton.setEnabled(true);
		csvButtonsConstraints.gridx = 0;
		csvButtonsConstraints.gridy = 0;
		csvButtonsConstraints.gridwidth = 1;
		csvButtonsLayout.setConstraints(restoreInitialPositionButton, csvButtonsConstraints);
		csvButtonsPanel.add(restoreInitialPositionButton);
		
		// -- auto save file --
		autoSaveFileCB = new JCheckBox("Automatically Write CSV File");
		autoSaveFileCB.setSelected(autoSaveFile);
		autoSaveFileCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				autoSaveFile = autoSaveFileCB.isSelected();
			}
		});
		csvButtonsConstraints.gridx = 2;
		csvButtonsConstraints.gridy = 0;
		csvButtonsConstraints.gridwidth = 1;
		csvButtonsLayout.setConstraints(autoSaveFileCB, csvButtonsConstraints);
		csvButtonsPanel.add(autoSaveFileCB);
		
		
		//======================================================
		//---Messages--
		JPanel messagesOuterPanel = new JPanel();
		messagesOuterPanel.setLayout(new BorderLayout());

		JPanel messagesPanel = new JPanel();
		// Created here, after the listeners that reference it, which only run after construction.
		messageWindow = new ApplicationMessageWindow(3, 80);
		messageWindow.setBackground(java.awt.Color.white);
		messagesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Messages", 2, 2));
		
		messagesPanel.setLayout(new BorderLayout());
		messagesPanel.add(messageWindow,"Center");
		messagesOuterPanel.add(messagesPanel, "Center");
		mainPanel.add(messagesOuterPanel, "South");
		
	}


/**
 * Disposes every acquisition job and the client, saves the current setup as file 1 with the title
 * "Last Exit" and no prompt, then continues the framework close. The next start reads that file
 * back.
 */
protected void safeClose() {
	if (scanDeviceReadingJob != null) {
		scanDeviceReadingJob.dispose();
	}
	if (scanDeviceBasicStatusJob != null) {
		scanDeviceBasicStatusJob.dispose();
	}
	if (scanDeviceSettingJob != null) {
		scanDeviceSettingJob.dispose();
	}
	if (measurementReadingJob != null) {
		measurementReadingJob.dispose();
	}
	// A failure while disposing the client is ignored, so the setup is still saved and the
	// superclass close still runs.
	try {
		daqClient.dispose();
	}
	catch (Exception ignore) {
	}
	writeDB(1,"Last Exit",false);
	System.out.println("PXIEWireScan safe close");
	super.safeClose();
}



/**
 * Returns the device index for a device name, or 0 when the query fails or finds no row. Callers
 * treat 0 as rejection; the name is trimmed and quoted with PQLQuote before it goes into the
 * query.
 */
public int nameToDi(String name) {
	String testDeviceName = new String(name).trim();
	CachedResultSet crs;
	try{
		DbServer db = DbServer.getDbServer("adbs");
		crs = db.executeQuery("SELECT di FROM accdb.device WHERE name = "+DbServer.PQLQuote(testDeviceName));
	} catch (SQLException ex) {
		ex.printStackTrace();
		messageWindow.severe("SQL error on name to di conversion ",Color.red);
		String err =  "   "+ex.getMessage();
		messageWindow.severe(err,Color.red);
		return 0;
	}
	// An empty result means the name is not a known device. The message names it, and 0 is
	// returned.
	if (crs.size() < 1) {
		String err =  testDeviceName+" is a Bad device";
		messageWindow.severe(err,Color.red);
		return 0;
	}
	// Only the first row and its first column, di, are used.
	crs.first();
	return crs.getInt(1);
}
	
/**
 * Shows a modal dialog with one titled box per fit. Each box has a field for every settable input
 * parameter, and each edit goes straight into the fit object through
 * BeamProfileFitParameterValueListener. It returns only after OK or close.
 */
void createFitParamDialog(ArrayList<BeamProfileFit> beamProfileFits) {
	JDialog beamProfileFitParamDialog = new JDialog(jFrame,"Fit Input Parameters",true);
	beamProfileFitParamDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	beamProfileFitParamDialog.setSize(new Dimension(400,650));
	beamProfileFitParamDialog.setBackground(Color.white);
	Container di = beamProfileFitParamDialog.getContentPane();
	di.setLayout(new BorderLayout());

	JPanel beamProfileFitParamPanel = new JPanel();
	TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Fit Input Parameters", 2, 2);
	Font f = new Font("Dialog", Font.PLAIN, 12);
	titledBorder.setTitleFont(f.deriveFont(Font.BOLD, f.getSize() + 4f));
	beamProfileFitParamPanel.setBorder(titledBorder);
	GridBagLayout beamProfileFitParamLayout = new GridBagLayout();
	beamProfileFitParamPanel.setLayout(beamProfileFitParamLayout);
	GridBagConstraints beamProfileFitParamCnst = new GridBagConstraints();
	beamProfileFitParamCnst.insets = new Insets(0, 10, 0, 10);
	di.add(beamProfileFitParamPanel, "Center");

	int beamProfileFitParamRow = 0;
	for (int i = 0; i < beamProfileFits.size(); i++) {
		BeamProfileFit bpf = beamProfileFits.get(i);
		ArrayList<BeamProfileFitParameter> params = bpf.getInputParameters();
	
		JPanel beamProfileFitParamPnl = new JPanel();
		GridBagLayout beamProfileFitParamPnlLayout = new GridBagLayout();
		beamProfileFitParamPnl.setLayout(beamProfileFitParamPnlLayout);
		GridBagConstraints beamProfileFitParamPnlCnst = new GridBagConstraints();
		beamProfileFitParamPnlCnst.insets = new Insets(0, 10, 0, 10);
		beamProfileFitParamPnlCnst.anchor = GridBagConstraints.EAST;

		String s = bpf.getFitTypeDescription() + " "+bpf.getMeasurementDevice();
		beamProfileFitParamPnl.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.blue), s, 2, 2));
		beamProfileFitParamCnst.gridx = 0;
		beamProfileFitParamCnst.gridy = beamProfileFitParamRow;
		beamProfileFitParamCnst.gridwidth = 1;
		beamProfileFitParamLayout.setConstraints(beamProfileFitParamPnl, beamProfileFitParamCnst);
		beamProfileFitParamPanel.add(beamProfileFitParamPnl);
		beamProfileFitParamRow++;
		
		int paramRowNumber = 0;
		for (int j = 0; j < params.size(); j++) {
			BeamProfileFitParameter bpfp = params.get(j);
			// Parameters that are not settable get no field and keep their values.
			if (! bpfp.settable) {
				continue;
			}
			JPanel panel = new JPanel();
			String paramString = new String(bpfp.label);
			// The label reads "label (unit):", or "label:" when the unit is empty.
			if (bpfp.unit.length() > 0) {
				paramString = paramString + " ("+new String(bpfp.unit)+")";
			}
			paramString = paramString + ":";
			JLabel paramLabel = new JLabel(paramString);
			JFormattedTextField paramTF = new JFormattedTextField(nf);
			paramTF.setColumns(6);
			paramTF.setValue(new Double(bpfp.value));
			paramLabel.setLabelFor(paramTF);
			paramTF.addPropertyChangeListener("value",new BeamProfileFitParameterValueListener(bpfp,params,bpf));
			paramTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			panel.add(paramLabel);
			panel.add(paramTF);
			beamProfileFitParamPnlCnst.gridx = 0;
			beamProfileFitParamPnlCnst.gridy = paramRowNumber;
			beamProfileFitParamPnlCnst.gridwidth = 1;
			beamProfileFitParamPnlLayout.setConstraints(panel, beamProfileFitParamPnlCnst);
			beamProfileFitParamPnl.add(panel);

			paramRowNumber++;
		}
	}

	JButton okButton = new JButton("OK");
	okButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			beamProfileFitParamDialog.setVisible(false);
			beamProfileFitParamDialog.dispose();
		}
	});
	WhiteJPanel buttonPanel = new WhiteJPanel();
	buttonPanel.add(okButton);
	di.add(buttonPanel, "South");

	beamProfileFitParamDialog.setLocationRelativeTo(jFrame);
	beamProfileFitParamDialog.setVisible(true);
}

/**
 * Creates a fit for one device using the first selected radio button as the fit type. It returns
 * null when no button is selected, and type 0 is the Gaussian fit. The fit range comes from the
 * scan.
 */
BeamProfileFit getBeamProfileFit(String measurementDevice, int measurementDeviceIndex, double fitRangeMin, double fitRangeMax) {
	int type = -1;
	for (int i = 0; i < beamProfileFitRBs.size(); i++) {
		if (beamProfileFitRBs.get(i).isSelected()) {
			type = i;
			break;
		}
	}
	if (type < 0 ) {
		return null;
	}
	GaussianBeamProfileFit bpf = null;
	if (type == 0) {
		bpf = new GaussianBeamProfileFit(measurementDevice,measurementDeviceIndex,fitRangeMin, fitRangeMax);
	}
	return bpf;
}

/**
 * Writes a scan as CSV, either to a file the user picks or to an automatic dated path. It writes
 * one header line, then one line per data point with the wire set, read timestamp and reading, and
 * a timestamp and value for each measurement device enabled in that scan. Every failure is
 * reported and ends the write.
 */
public void writeCsvFile(DoScan doScanActive, boolean promptForFile) {
	if (doScanActive == null) {
		messageWindow.severe("Nothing to Write",Color.red);
		return;
	}	
	// The scanning check uses the frame's current scan, not the argument, so writing is blocked
	// whenever the current scan is running.
	if (this.doScanActive != null) {
		if (this.doScanActive.getScanning()) {
			messageWindow.severe("Cannot write data while doing a Scan",Color.red);
			return;
		}
	}
	
	File f = null;
	if (promptForFile) {
		JFileChooser fileChooser = new JFileChooser(lastDir);
		fileChooser.setSelectedFile(new File(lastDir, fileName));
		int r = fileChooser.showSaveDialog(jFrame);
		if (r != JFileChooser.APPROVE_OPTION) {
			if (messageWindow != null) {
				messageWindow.info("Nothing Saved", darkGreen);
			}
			return;
		}
		f = fileChooser.getSelectedFile();
		
		// A chosen directory or an existing file ends the write, so a manual save never overwrites
		// a file.
		if (f.isDirectory() ) {
			if (messageWindow != null) {
				messageWindow.info("No File Selected", Color.red);
			}
			return;
		}
		if (f.isFile() ) {
			if (messageWindow != null) {
				messageWindow.info("File already exists", Color.red);
			}
			return;
		}
		// Remembered so the next dialog opens in the same place with the same name.
		lastDir = f.getParentFile();
		fileName = f.getName();
	}
	else {
		Date dateNow = new Date();
		// Automatic files go into a subdirectory named by the yyyyMMdd pattern under the root
		// path.
		String dirCSV = new String(autoCSVFilePathStringReal); 
		dirCSV += "\\"+autoCSVFileDirectoryDateFormat.format(dateNow);
		Path pCSV = Paths.get(dirCSV);
		// Files.createDirectory makes only the last path level. If it fails for any reason, the
		// scan file is not written.
		if ( ! Files.exists(pCSV)) {  // doesn't exist  - so we must create it
			try {
				Files.createDirectory(pCSV);
			}
			catch (Exception ex) {
				if (messageWindow != null) {
					messageWindow.severe("Cannot create Directory---scan file not wrriten", Color.red);
				}
				if (messageWindow != null) {
					messageWindow.severe("---"+ex.getMessage(), Color.red);
				}
				return;
			}
		}
		// The name is copied with index 1 set to '_', so "X:ABCD" gives "WireScan_X_ABCD_"
		// followed by the yyyyMMdd_HHmm stamp and ".csv".
		char wireDeviceTemp[] = doScanActive.getWireDevice().toCharArray();
		if (wireDeviceTemp.length > 1) {
			wireDeviceTemp[1] = '_';
		}
		String filename = dirCSV+"\\WireScan_"+new String(wireDeviceTemp)+"_"+autoCSVFileDateFormat.format(new Date())+".csv";
		f = new File(filename);
	}
	File dir = f.getParentFile();
	String fn = f.getName();

	FileWriter outFileWriter = null;
	try {
		outFileWriter = new FileWriter(f);
	} catch (IOException e) {
		String err = "File Open error ";
		if (messageWindow != null) {
			messageWindow.severe(err, Color.red);
		}
		err =  "   "+e.getMessage();
		if (messageWindow != null) {
			messageWindow.severe(err, Color.red);
		}		
		return;
	}
	
	String wireDevice = doScanActive.getWireDevice();
	String[] measurementDevices = doScanActive.getMeasurementDevices();
	boolean[] measurementDeviceFlags = doScanActive.getMeasurementDeviceFlags();
	ArrayList<ScanDataPoint> data = doScanActive.getData();

	StringBuffer sb = new StringBuffer();
	
	// Header columns: the wire set value, its read timestamp and read value, then a timestamp and
	// value column for each enabled measurement device.
	sb.append(wireDevice+"(S),");
	sb.append(wireDevice+"(R) Timestamp,");
	sb.append(wireDevice+"(R),");
	for (int i = 0; i < measurementDevices.length; i++ ) {
		if (measurementDeviceFlags[i] == false ) {
			continue;
		}
		sb.append(measurementDevices[i]+" Timestamp,");
		sb.append(measurementDevices[i]+",");
	}
	// The trailing comma becomes the newline. With one enabled device M and wire W this gives
	// "W(S),W(R) Timestamp,W(R),M Timestamp,M" and a line break.
	sb.setCharAt(sb.length()-1,'\n');
	//header line
	try {
		outFileWriter.write(sb.toString());
	} catch (IOException e) {
		String err = "File Write error ";
		if (messageWindow != null) {
			messageWindow.severe(err, Color.red);
		}
		err =  "   "+e.getMessage();
		if (messageWindow != null) {
			messageWindow.severe(err, Color.red);
		}
		try {
			outFileWriter.close();
		} catch (IOException e1) {
		}
		return;
	}
	//points
	for (int i = 0; i < data.size(); i++ ) {
		ScanDataPoint sdp = data.get(i);
		sb = new StringBuffer();
		// Numbers are written with Double.toString, and timestamps are epoch milliseconds
		// formatted with timeStampFormat, such as "d-MMM-yyyy HH:mm:ss.SSS".
		sb.append(Double.toString(sdp.wireSet)+",");
		Date readDate = new Date(sdp.wireReadTimeStamp);
		sb.append(timeStampFormat.format(readDate)+",");
		sb.append(Double.toString(sdp.wireRead)+",");
		for (int k = 0; k < measurementDevices.length; k++ ) {
			if (measurementDeviceFlags[k] == false ) {
				continue;
			}
			// Timestamp and measurement arrays are indexed by slot, so disabled slots are skipped
			// here exactly as they are in the header.
			readDate = new Date(sdp.measurementTimeStamp[k]);
			sb.append(timeStampFormat.format(readDate)+",");
			sb.append(Double.toString(sdp.measurement[k])+",");
		}
		sb.setCharAt(sb.length()-1,'\n');
		try {
			outFileWriter.write(sb.toString());
		} catch (IOException e) {
			String err = "File Write error ";
			if (messageWindow != null) {
				messageWindow.severe(err, Color.red);
			}
			err =  "   "+e.getMessage();
			if (messageWindow != null) {
				messageWindow.severe(err, Color.red);
			}
			try {
				outFileWriter.close();
			} catch (IOException e1) {
			}
			return;
		}
	}
		
	// If the close fails, the method returns without the success message.
	try {
		outFileWriter.close();
	} catch (IOException e) {
		return;
	}
	
	String info = fn+" successfully written to "+dir;
	if (messageWindow != null) {
		messageWindow.info(info, darkGreen);
	}
}

/**
 * Loads a setup file. It reads the header metadata, then pushes each stored value through its
 * widget, so the field listeners validate names, clamp values and rebuild jobs. It returns false
 * for a number of 0 or less or when DBSimpleFile returns nothing.
 */
public boolean readDB(int fileNumber) {
	if (fileNumber <= 0) {
		return false;
	}
	// The three result sets come back in DBTables order: header, values, measurements.
	CachedResultSet [] crs = dbFile.readDB(fileNumber);
	if (crs == null) {
		return false;
	}
	
	CachedResultSet crsHeader = crs[0];
	CachedResultSet crsValues = crs[1];
	CachedResultSet crsMeasurement = crs[2];
	
	// Header columns 1 to 4: file number, date, title, and a protection flag where 0 means
	// unprotected.
	int col = 1;
	setupFile = crsHeader.getInt(col++);
	setupFileDate = crsHeader.getTimestamp(col++);
	setupFileTitle = crsHeader.getString(col++);
	setupFileProtected = crsHeader.getInt(col++) == 0? false : true;
	
	// column 1 holds the file number
	col = 2;
	String wireDeviceName = crsValues.getString(col++);
	wireDeviceTF.setValue(wireDeviceName);
	double wireStartP = crsValues.getDouble(col++);
	wireStartTF.setValue(new Double(wireStartP));
	double wireStopP = crsValues.getDouble(col++);
	wireStopTF.setValue(new Double(wireStopP));
	double wireStepSizeP = crsValues.getDouble(col++);
	wireStepSizeTF.setValue(new Double(wireStepSizeP));
	double plotMinP = crsValues.getDouble(col++);
	plotMinTF.setValue(new Double(plotMinP));
	double plotMaxP = crsValues.getDouble(col++);
	plotMaxTF.setValue(new Double(plotMaxP));
	int resetPositionI = crsValues.getInt(col++);
	resetPositionCB.setSelected(resetPositionI == 0? false : true);
	resetPosition = resetPositionI == 0? false : true;
	// The stored device count is overridden, so exactly maxMeasurementDevices entries are read
	// even though writeDB stores ten.
	int scanDevices = crsValues.getInt(col++);
	if (scanDevices != maxMeasurementDevices) {
		scanDevices = maxMeasurementDevices;
	}
	int restoreInitialCompletionI = crsValues.getInt(col++);
	restoreInitialCompletionCB.setSelected(restoreInitialCompletionI == 0? false : true);
	restoreInitialCompletion = restoreInitialCompletionI == 0? false : true;
	int restoreInitialStopI = crsValues.getInt(col++);
	restoreInitialStopCB.setSelected(restoreInitialStopI == 0? false : true);
	restoreInitialStop = restoreInitialStopI == 0? false : true;
	int numEventsToWaitP = crsValues.getInt(col++);
	numEventsToWaitTF.setValue(new Integer(numEventsToWaitP));
	int numEventsToWaitInitialP = crsValues.getInt(col++);
	numEventsToWaitInitialTF.setValue(new Integer(numEventsToWaitInitialP));
	int readPeriodP = crsValues.getInt(col++);
	readPeriodTF.setValue(new Integer(readPeriodP));
	// Column 15 holds the clock event box index. Because each box index equals its event number,
	// this restores either the event or Periodic (0x100).
	int clockEventIndex = crsValues.getInt(col++);
	String str = (String)measurementClockEventJComboBox.getItemAt(clockEventIndex);
	measurementClockEventJComboBox.setSelectedItem(str);
	measurementClockEvent = measurementClockEventJComboBox.eventFromItem(str);
	measurementPeriodic = (measurementClockEvent < 0) || (measurementClockEvent > 0xff);
	// The event job is rebuilt at once with the restored clock event, before the delay type and
	// delay that follow are applied.
	setupDMQJobs.setupEvent();
	int measurementDelayTypeIndex = crsValues.getInt(col++);
	measurementDelayTypeCB.setSelectedIndex(measurementDelayTypeIndex);
	measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
	int measurementDelay = crsValues.getInt(col++);
	measurementDelayOrPeriodTF.setValue(new Integer(measurementDelay));
	int showPointsI = crsValues.getInt(col++);
	showPointsCB.setSelected(showPointsI == 0? false : true);
	showPoints = showPointsI == 0? false : true;
	int connectPointsI = crsValues.getInt(col++);
	connectPointsCB.setSelected(connectPointsI == 0? false : true);
	connectPoints = connectPointsI == 0? false : true;
	int gridI = crsValues.getInt(col++);
	gridCB.setSelected(gridI == 0? false : true);
	grid = gridI == 0? false : true;
	int lineWidthP = crsValues.getInt(col++);
	lineWidthTF.setValue(new Integer(lineWidthP));
	int pointSizeP = crsValues.getInt(col++);
	pointSizeTF.setValue(new Integer(pointSizeP));
	String monitorDeviceName = crsValues.getString(col++);
	// Setting the field runs the monitor listener, which validates the stored name and clears it
	// if the lookup fails.
	monitorDeviceTF.setValue(monitorDeviceName);
	double monitorMinP = crsValues.getDouble(col++);
	monitorMinTF.setValue(new Double(monitorMinP));
	double monitorMaxP = crsValues.getDouble(col++);
	monitorMaxTF.setValue(new Double(monitorMaxP));
	int monitorTypeI = crsValues.getInt(col++);
	monitorTypeCB.setSelectedIndex(monitorTypeI);
	monitorType = monitorTypeI;
	int numMeasurementAverageP = crsValues.getInt(col++);
	numMeasurementAverageTF.setValue(new Integer(numMeasurementAverageP));
	int autoSaveFileI = crsValues.getInt(col++);
	autoSaveFileCB.setSelected(autoSaveFileI == 0? false : true);
	autoSaveFile = autoSaveFileI == 0? false : true;
	String beamOnOffDeviceP = crsValues.getString(col++);
	// Setting this field runs the beam on/off listener, which rebuilds the periodic and setting
	// jobs and BeamOnOff.
	beamOnOffDeviceTF.setValue(beamOnOffDeviceP);
	
	for (int i = 0; i < scanDevices; i++) {
		// Each device entry spans five columns after the file number column: slot 0 uses 2 to 6,
		// slot 1 uses 7 to 11, and slot 3 uses 17 to 21.
		col = 5*i+2;
		String measurementName = crsMeasurement.getString(col++);
		measurementDeviceTF[i].setValue(measurementName);
		double measurementMinP = crsMeasurement.getDouble(col++);
		measurementMinTF[i].setValue(new Double(measurementMinP));
		double measurementMaxP = crsMeasurement.getDouble(col++);
		measurementMaxTF[i].setValue(new Double(measurementMaxP));
		int measurementFitTypeI = crsMeasurement.getInt(col++);
		measurementFitDeviceCB[i].setSelected(measurementFitTypeI == 0? false : true);
		measurementFitDevice[i] = measurementFitTypeI == 0? false : true;
		int measurementNegativeSignalI = crsMeasurement.getInt(col++);
		measurementNegativeSignalCB[i].setSelected(measurementNegativeSignalI == 0? false : true);
		measurementNegativeSignal[i] = measurementNegativeSignalI == 0? false : true;
	}

	return true;
}


/**
 * Reads only the clock event index, without touching any widget, so it can run before the clock
 * event box exists. It returns -1 when the file cannot be read. Column 15 is the fourteenth value
 * after the file number column, matching writeDB's order.
 */
public int readDBClockeventIndex(int fileNumber) {
	if (fileNumber <= 0) {
		return -1;
	}
	CachedResultSet [] crs = dbFile.readDB(fileNumber);
	if (crs == null) {
		return -1;
	}
	
	CachedResultSet crsValues = crs[1];
	
	int col = 15;
	int clockEvent = crsValues.getInt(col);

	return clockEvent;
}

/**
 * The next four methods delegate directly to DBSimpleFile for the same file number.
 */
public boolean isDBProtected(int fileNumber) {
	return dbFile.isDBProtected(fileNumber);
}

public String getDBTitle(int fileNumber) {
	return dbFile.getDBTitle(fileNumber);
}

public boolean deleteDB(int fileNumber, boolean prompt) {
	return dbFile.deleteDB(fileNumber, prompt);
}

public boolean changeDBProtection(int fileNumber, boolean protectedFile) {
	return dbFile.changeDBProtection(fileNumber, protectedFile);
}

/**
 * Writes the current settings to a setup file. It builds one value string per table in the column
 * order readDB expects and hands them to DBSimpleFile. It returns false for a number of 0 or less,
 * a cancelled title prompt or a failed write; on success it updates the remembered file metadata.
 */
public boolean writeDB(int fileNumber, String desiredTitle, boolean prompt) {
	if (fileNumber <= 0) {
		return false;
	}
	String title = null;
	// With no title given, the user is asked, and cancelling ends the write. A given title is used
	// as is, as safeClose does.
	if (desiredTitle == null) {
		title = dbFile.askTitle(setupFileTitle);
		if (title == null) {
			return false;
		}
	}
	if (desiredTitle != null) {
		title = desiredTitle;
	}
	// the measurement table always holds this many device entries
	int measurementEntries = 10;

	StringBuffer headerQueryStringBuffer = new StringBuffer();
	StringBuffer valuesQueryStringBuffer = new StringBuffer();
	StringBuffer measurementQueryStringBuffer = new StringBuffer();

	// Each values string begins with the file number, matching column 1 that readDB skips.
	valuesQueryStringBuffer.append(fileNumber+" , ");
	measurementQueryStringBuffer.append(fileNumber+" , ");

	String comma = " , ";
	valuesQueryStringBuffer.append(DbServer.PQLQuote(wireDevice));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Double.toString(wireStart));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Double.toString(wireStop));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Double.toString(wireStepSize));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Double.toString(plotMin));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Double.toString(plotMax));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(dbFile.getInteger(resetPosition)));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(maxMeasurementDevices));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(dbFile.getInteger(restoreInitialCompletion)));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(dbFile.getInteger(restoreInitialStop)));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(numEventsToWait));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(numEventsToWaitInitial));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(readPeriod));
	valuesQueryStringBuffer.append(comma);
	// The clock event is saved as the box index, which equals the event number; readDB and
	// readDBClockeventIndex rely on this.
	valuesQueryStringBuffer.append(Integer.toString(measurementClockEventJComboBox.getSelectedIndex()));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(measurementDelayTypeCB.getSelectedIndex()));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(measurementDelayOrPeriod));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(dbFile.getInteger(showPoints)));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(dbFile.getInteger(connectPoints)));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(dbFile.getInteger(grid)));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(lineWidth));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(pointSize));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(DbServer.PQLQuote(monitorDevice));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Double.toString(monitorMin));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Double.toString(monitorMax));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(monitorType));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(numMeasurementAverage));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(Integer.toString(dbFile.getInteger(autoSaveFile)));
	valuesQueryStringBuffer.append(comma);
	valuesQueryStringBuffer.append(DbServer.PQLQuote(beamOnOffDevice));
	// The last value is followed by a space instead of a separator.
	comma = " ";
	valuesQueryStringBuffer.append(comma);
	
	comma = " , ";
	// Slots beyond maxMeasurementDevices are padded with an empty name, range 0 to 10, and both
	// flags set, so the row always has ten entries of five values.
	for (int i = 0; i < measurementEntries; i++) {
		if (i < maxMeasurementDevices) {
			// The name is taken from the text field, so a FAKE slot is saved as "FAKE", which its
			// listener turns back into FAKEn when the file is read.
			String measurementDeviceName = (String)measurementDeviceTF[i].getValue();
			measurementQueryStringBuffer.append(DbServer.PQLQuote(measurementDeviceName));
			measurementQueryStringBuffer.append(comma);
			measurementQueryStringBuffer.append(Double.toString(measurementMin[i]));
			measurementQueryStringBuffer.append(comma);
			measurementQueryStringBuffer.append(Double.toString(measurementMax[i]));
			measurementQueryStringBuffer.append(comma);
			measurementQueryStringBuffer.append(Integer.toString(dbFile.getInteger(measurementFitDevice[i])));
			measurementQueryStringBuffer.append(comma);
			measurementQueryStringBuffer.append(Integer.toString(dbFile.getInteger(measurementNegativeSignal[i])));
		}
		else {
			String measurementDeviceName = new String("");
			measurementQueryStringBuffer.append(DbServer.PQLQuote(measurementDeviceName));
			measurementQueryStringBuffer.append(comma);
			measurementQueryStringBuffer.append(Double.toString(0.0));
			measurementQueryStringBuffer.append(comma);
			measurementQueryStringBuffer.append(Double.toString(10.0));
			measurementQueryStringBuffer.append(comma);
			measurementQueryStringBuffer.append(Integer.toString(dbFile.getInteger(true)));
			measurementQueryStringBuffer.append(comma);
			measurementQueryStringBuffer.append(Integer.toString(dbFile.getInteger(true)));
		}
		// The separator after the last entry becomes a space, as in the values string.
		if (i == measurementEntries - 1) {
			comma = " ";
		}
		measurementQueryStringBuffer.append(comma);
	}

	// The header always stores protection 0, so a file written here is unprotected until changed
	// through the utility menu.
	Date fileDate = new java.util.Date();
	int fileProtect = 0;
	headerQueryStringBuffer.append(fileNumber+" , ");
	headerQueryStringBuffer.append(DbServer.PQLQuote(dbFile.formatDate(fileDate)));
	headerQueryStringBuffer.append(" , ");
	headerQueryStringBuffer.append(DbServer.PQLQuote(title));
	headerQueryStringBuffer.append(" , ");
	headerQueryStringBuffer.append(Integer.toString(fileProtect));

	String[] queryStrings = new String[DBTables.length];
	queryStrings[0] = headerQueryStringBuffer.toString();
	queryStrings[1] = valuesQueryStringBuffer.toString();
	queryStrings[2] = measurementQueryStringBuffer.toString();

	boolean good = dbFile.writeDB(fileNumber, queryStrings, prompt);
	if (good == false) {
		return false;
	}
	// Metadata is updated only after a successful write.
	setupFileDate = fileDate;
	setupFileProtected = fileProtect == 0? false : true;
	setupFileTitle = title;
	return true;
}


public int selectFile(int selectionMode, boolean creationFocus) {
	return dbFile.selectFile(selectionMode, creationFocus);
}

	//---------------------------------------------------------------------

	class JLabelFixedSize extends JLabel {
		private static final long serialVersionUID = 1L;
		/**
		 * Reused buffer that pads short texts to size characters, so the label keeps a steady
		 * width as values change.
		 */
		StringBuffer sb;
		int size;
		JLabelFixedSize(int size) {
			sb = new StringBuffer(size);
			this.size = size;
		}
		@Override
		public  void setText(String text) {
			// The buffer is still null if setText runs while the JLabel superclass constructor is
			// executing, so the text is passed through unchanged.
			if (sb == null) {
				super.setText(text);
				return;
			}
			// Texts longer than size are shown as they are, without padding.
			if (text.length() > size) {
				super.setText(text);
				return;
			}
			// The text overwrites the start of the buffer, and the remaining positions up to size
			// become figure spaces (U+2007). With size 8, "12.5" is shown as "12.5" followed by
			// four figure spaces.
			sb.replace(0, text.length(), text);
			for (int i = text.length(); i < size; i++) {
				sb.replace(i, i+1, "\u2007");//fixed width space
			}
			super.setText(sb.toString());
		}
	}
	
	/**
	 * Validates one measurement slot's name and updates its readout label and visibility. It stops
	 * any running scan and rebuilds the event job. Unlike the wire and monitor fields, a rejected
	 * name reverts to the slot's last good name.
	 */
	class MeasurementDeviceTFPropListener implements java.beans.PropertyChangeListener {
		int iiDevice;
		MeasurementDeviceTFPropListener(int iiDevice) {
			this.iiDevice = iiDevice;
		}
		public void propertyChange(java.beans.PropertyChangeEvent e) {
			String deviceName = (String) measurementDeviceTF[iiDevice].getValue();
			String testDeviceName = deviceName.trim().toUpperCase();
			if (testDeviceName.length() <= 0) {
				measurementDevice[iiDevice] = new String("");
			}
			else {
				// "FAKE" is stored with the 1-based slot number, for example "FAKE3" for slot 2,
				// while the field keeps showing "FAKE".
				if (testDeviceName.equals("FAKE")) {
					measurementDevice[iiDevice] = new String("FAKE"+(iiDevice+1));
				}
				else {
					int error = 0;
					if (testDeviceName.length() < 4) {
						messageWindow.severe("Illegal Name",Color.RED);
						error = 1;
					}
					else {
						StringBuffer sb = new StringBuffer(testDeviceName);
						sb.setCharAt(1,':');
						testDeviceName = sb.toString();
						int di = nameToDi(testDeviceName);
						if (di == 0) {
							error = 1;
						}
						else {
							measurementDevice[iiDevice] = new String(testDeviceName);
						}
					}
					// On error, the field gets the slot's previous name back, and the stored entry
					// is left unchanged.
					if (error != 0) {
						testDeviceName = new String(measurementDevice[iiDevice]);
					}
				}
			}
			if ( ! deviceName.equals(testDeviceName) ) {
				deviceName = testDeviceName;
			}
			measurementDeviceTF[iiDevice].setValue(deviceName);
			measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice]+": ");
			if (measurementDevice[iiDevice].length() <= 0) {
				measurementScanDataPanel[iiDevice].setVisible(false);
			}
			else {
				measurementScanDataPanel[iiDevice].setVisible(true);
			}
			// A running scan is stopped before the event job it reads from is replaced.
			if (doScanActive != null) {
				if (doScanActive.getScanning()) {
					stopButton.doClick();
				}
			}
			setupDMQJobs.setupEvent();
		}
	}
	
	class MeasurementMinTFPropListener implements java.beans.PropertyChangeListener {
		int iiDevice;
		MeasurementMinTFPropListener(int iiDevice) {
			this.iiDevice = iiDevice;
		}
		public void propertyChange(java.beans.PropertyChangeEvent e) {
			// Min and max are stored per slot and passed to DoScan at Start. They do not rebuild
			// any job.
			measurementMin[iiDevice] = ((Number) measurementMinTF[iiDevice].getValue()).doubleValue();
			measurementMinTF[iiDevice].setValue(measurementMinTF[iiDevice].getValue());
		}
	}
	
	class MeasurementMaxTFPropListener implements java.beans.PropertyChangeListener {
		int iiDevice;
		MeasurementMaxTFPropListener(int iiDevice) {
			this.iiDevice = iiDevice;
		}
		public void propertyChange(java.beans.PropertyChangeEvent e) {
			measurementMax[iiDevice] = ((Number) measurementMaxTF[iiDevice].getValue()).doubleValue();
			measurementMaxTF[iiDevice].setValue(measurementMaxTF[iiDevice].getValue());
		}
	}

	/**
	 * Per-slot checkbox listeners copy the box state into the matching array. The Fit button and
	 * writeDB read those arrays.
	 */
	class measurementFitDeviceCBListener implements ActionListener {
		int iiDevice;
		measurementFitDeviceCBListener(int iiDevice) {
			this.iiDevice = iiDevice;
		}
		public void actionPerformed(ActionEvent e) {
			measurementFitDevice[iiDevice] = measurementFitDeviceCB[iiDevice].isSelected();
		}
	}
	
	class measurementNegativeSignalCBListener implements ActionListener {
		int iiDevice;
		measurementNegativeSignalCBListener(int iiDevice) {
			this.iiDevice = iiDevice;
		}
		public void actionPerformed(ActionEvent e) {
			measurementNegativeSignal[iiDevice] = measurementNegativeSignalCB[iiDevice].isSelected();
		}
	}
	

	/**
	 * Writes an edited value into one fit parameter, then hands the whole parameter list back to
	 * its fit, so the fit sees the change before it runs.
	 */
	class BeamProfileFitParameterValueListener implements java.beans.PropertyChangeListener {
		BeamProfileFitParameter bpfp;
		ArrayList<BeamProfileFitParameter> bpfps;
		BeamProfileFit bpf;
		BeamProfileFitParameterValueListener(BeamProfileFitParameter bpfp, ArrayList<BeamProfileFitParameter> bpfps, BeamProfileFit bpf) {
			this.bpfp = bpfp;
			this.bpfps = bpfps;
			this.bpf = bpf;
		}
		public void propertyChange(java.beans.PropertyChangeEvent e) {
			Object objIn = e.getSource();
			// Only events from the text field are handled; any other source is ignored.
			if (! (objIn instanceof JFormattedTextField) ) {
				return;
			}
			JFormattedTextField jtext = (JFormattedTextField) objIn;
			bpfp.value = ((Number) jtext.getValue()).doubleValue();
			jtext.setValue(jtext.getValue());
			
			bpf.setInputParameters(bpfps);
		}
	}
	
	/**
	 * Drives the scan lifecycle for Start, Stop and Resume, and keeps the three buttons enabled in
	 * step with it.
	 */
	class ScanButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e){
			if ( e.getSource() == startButton) {
				if (doScanActive != null) {
					if (doScanActive.getScanning()) {
						// Start while a scan is running stops that scan first, using the same
						// stop(true) call as Stop.
						doScanActive.stop(true);
					}
				}				
				// A reversed plot range is swapped. For example, min 150 and max 50 become 50 and
				// 150, and both fields are updated.
				if (plotMin > plotMax) {
					double t = plotMin;
					plotMin = plotMax;
					plotMax = t;
					plotMinTF.setValue(plotMin);
					plotMaxTF.setValue(plotMax);
				}
				// A new DoScan is built from the current settings, shared tables, setting job and
				// event callback. It replaces the previous scan, so earlier data is no longer
				// available to Fit or Write CSV.
				doScanActive = new DoScan(numMeasurementAverage, plotMin, plotMax, resetPosition, wireStepSize,
						wireDevice, wireDeviceSet, wireDevicePositionReset, wireDeviceStepCountDown, wireStart, wireStop, readPeriod,
						scanDeviceSettingJob, dmqDeviceReadingCallbackEvent,
						measurementDevice, measurementMin, measurementMax, measurementDeviceFlag,
						measurementPeriodic, measurementDelayOrPeriod,
						numEventsToWait, numEventsToWaitInitial, fakeData, fakeDataEventDevice, showPoints, connectPoints, pointSize, lineWidth, grid, restoreInitialCompletion, restoreInitialStop, scanCommunication,
						scanReadings, scanBasicStatus, beamProfileFitsTemplate,
						monitorFlag, monitorType, monitorDevice, monitorMin, monitorMax);

				// If initialisation fails, the scan is not started, and the buttons go back to the
				// idle state.
				if (doScanActive.getInitializedOK() == false) {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}
				
				// The beam is switched on before the scan starts, and again on Resume.
				if (beamOnOff != null) {
					beamOnOff.on();
				}
				
				doScanActive.start();
						
				startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
				return;
			}
			// Stop always ends with Start enabled and Stop disabled. Resume is enabled only if the
			// scan had started, and an automatic CSV file is written when enabled.
			if ( e.getSource() == stopButton) {
				if (doScanActive == null) {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;					
				}
				// A scan that failed to initialise has nothing to stop, so only the buttons are
				// reset.
				if (doScanActive.getInitializedOK() == false) {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}
				// The argument is true when the scan is still running and false when it has
				// already ended.
				if (doScanActive.getScanning()) {
					doScanActive.stop(true);
				}
				else {
					doScanActive.stop(false);
				}
				
				if (beamOnOff != null) {
					beamOnOff.off();
				}
				
				startButton.setEnabled(true);
				if (doScanActive.getStarted() == true) {
					resumeButton.setEnabled(true);
				}
				else {
					resumeButton.setEnabled(false);
				}
				stopButton.setEnabled(false);
				// Auto-save calls writeCsvFile without a prompt, giving a dated file under the
				// automatic root.
				if (autoSaveFile) {
					writeCsvFile(doScanActive, false);
				}
				return;
			}
			if ( e.getSource() == resumeButton) {
				if (doScanActive == null) {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;					
				}
				if (doScanActive.getInitializedOK() == false) {
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}
				
				if (beamOnOff != null) {
					beamOnOff.on();
				}
				
				// Resume continues the same DoScan, so its data is kept.
				doScanActive.resume();
						
				startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
				return;
			}
		}
	}
	
	/**
	 * Timer task that refreshes the header clock and every live readout from the shared tables.
	 * Each readout shows "NA" in orange when there is no entry, "Error" in red when the entry has
	 * an error, and the value in dark green otherwise.
	 */
	class DisplayUpdater extends TimerTask {
		DisplayUpdater() {
		}
		public void run() {
			// Performs a Stop requested through scanCommunication, then clears the flag so the
			// click happens once per request.
			if (scanCommunication.stopButtonDoClick == true) {
				stopButton.doClick();
				scanCommunication.stopButtonDoClick = false;
			}
			timeLabel.setText(simpleDateFormat.format(new Date()));
			DAQDataPoint deviceReading;
			// Table reads are synchronized on the table itself; lookups use the bare device name.
			synchronized(scanReadings) {
				deviceReading = scanReadings.get(wireDevice);
			}
			if (deviceReading == null) {
				wireScanDataData.setText("NA");
				wireScanDataData.setForeground(Color.orange);
			}
			else {
				if (deviceReading.error != 0) {
					wireScanDataData.setText("Error");
					wireScanDataData.setForeground(Color.red);
				}
				else {
					String reading = nf.format(deviceReading.reading);
					// Single-character readings such as "5" are padded to "  5" before the
					// fixed-width padding.
					if (reading.length() <= 1) {
						reading = "  "+reading;
					}
					wireScanDataData.setText(reading);
					wireScanDataData.setForeground(darkGreen);
				}
			}
			// When the wire device has no step count down name, that readout stays "NA".
			if (wireDeviceStepCountDown != null) {
				synchronized(scanReadings) {
					deviceReading = scanReadings.get(wireDeviceStepCountDown);
				}
				if (deviceReading == null) {
					wireScanStepCountDownData.setText("NA");
					wireScanStepCountDownData.setForeground(Color.orange);
				}
				else {
					if (deviceReading.error != 0) {
						wireScanStepCountDownData.setText("Error");
						wireScanStepCountDownData.setForeground(Color.red);
					}
					else {
						String reading = nf.format(deviceReading.reading);
						if (reading.length() <= 1) {
							reading = "  "+reading;
						}
						wireScanStepCountDownData.setText(reading);
						wireScanStepCountDownData.setForeground(darkGreen);
					}
				}
			}
			else {
				wireScanStepCountDownData.setText("NA");
				wireScanStepCountDownData.setForeground(Color.orange);
			}
			DAQIntegerDataPoint basicStatusReading;
			synchronized(scanBasicStatus) {
				basicStatusReading = scanBasicStatus.get(wireDevice);
			}
			if (basicStatusReading == null) {
				wireScanBasicStatusHexData.setText("NA");
				wireScanBasicStatusHexData.setForeground(Color.orange);
				wireScanBasicStatusData.setText("NA");
				wireScanBasicStatusData.setForeground(Color.orange);
			}
			else {
				if (basicStatusReading.error != 0) {
					wireScanBasicStatusHexData.setText("Error");
					wireScanBasicStatusHexData.setForeground(Color.red);
					wireScanBasicStatusData.setText("Error");
					wireScanBasicStatusData.setForeground(Color.red);
				}
				else {
					// Shows the status word in hex, padding one digit to three characters, so 10
					// becomes "  a".
					String reading = Integer.toHexString(basicStatusReading.status);
					if (reading.length() <= 1) {
						reading = "  "+reading;
					}
					wireScanBasicStatusHexData.setText(reading);
					wireScanBasicStatusHexData.setForeground(darkGreen);
					
					StringBuffer sb = new StringBuffer();
					// Four status bits each add a tag: bit 0 adds "IB" when it is clear, and bits
					// 1 to 3 add their tags when set. Status 10 (binary 1010) gives "IB LCK NL ".
					if ((basicStatusReading.status & 1) == 0) {
						sb.append("IB ");
					}
					if ((basicStatusReading.status & 2) != 0) {
						sb.append("LCK ");
					}
					if ((basicStatusReading.status & 4) != 0) {
						sb.append("Pl ");
					}
					if ((basicStatusReading.status & 8) != 0) {
						sb.append("NL ");
					}
					String basicStatusString = sb.toString();
					wireScanBasicStatusData.setText(basicStatusString);
					wireScanBasicStatusData.setForeground(darkGreen);
				}
			}
			// Only slots enabled by setupEvent are refreshed; the panels of empty slots are
			// hidden.
			for (int i = 0; i < maxMeasurementDevices; i++) {
				if (measurementDeviceFlag[i] == false ) {
					continue;
				}
				synchronized(scanReadings) {
					deviceReading = scanReadings.get(measurementDevice[i]);
				}
				if (deviceReading == null) {
					measurementScanDataData[i].setText("NA");
					measurementScanDataData[i].setForeground(Color.orange);
				}
				else {
					if (deviceReading.error != 0) {
						measurementScanDataData[i].setText("Error");
						measurementScanDataData[i].setForeground(Color.red);
					}
					else {
						String reading = nf.format(deviceReading.reading);
						if (reading.length() <= 1) {
							reading = "  "+reading;
						}
						measurementScanDataData[i].setText(reading);
						measurementScanDataData[i].setForeground(darkGreen);
					}
				}
			}
			// The monitor readout comes from the event job, where setupEvent subscribes the
			// monitor with the measurement devices.
			if (monitorFlag == true) {
				synchronized(scanReadings) {
					deviceReading = scanReadings.get(monitorDevice);
				}
				if (deviceReading == null) {
					monitorScanDataData.setText("NA");
					monitorScanDataData.setForeground(Color.orange);					
				}
				else {
					if (deviceReading.error != 0) {
						monitorScanDataData.setText("Error");
						monitorScanDataData.setForeground(Color.red);						
					}
					else {
						String reading = nf.format(deviceReading.reading);
						if (reading.length() <= 1) {
							reading = "  "+reading;
						}
						monitorScanDataData.setText(reading);
						monitorScanDataData.setForeground(darkGreen);
					}
				}
			}
			// Shows the beam on/off device's set value, which setupPeriodic subscribes while the
			// device is set.
			if (beamOnOffDeviceFlag) {
				synchronized(scanReadings) {
					deviceReading = scanReadings.get(beamOnOffDeviceSet);
				}
				if (deviceReading == null) {
					beamOnOffDeviceSetDataData.setText("NA");
					beamOnOffDeviceSetDataData.setForeground(Color.orange);					
				}
				else {
					if (deviceReading.error != 0) {
						beamOnOffDeviceSetDataData.setText("Error");
						beamOnOffDeviceSetDataData.setForeground(Color.red);						
					}
					else {
						String reading = nf.format(deviceReading.reading);
						if (reading.length() <= 1) {
							reading = "  "+reading;
						}
						beamOnOffDeviceSetDataData.setText(reading);
						beamOnOffDeviceSetDataData.setForeground(darkGreen);
					}
				}
			}
		}
	}

	/**
	 * Combo box of clock events 0 to 255, shown as two-digit hex with an optional name and
	 * description, plus a last "Periodic" entry at 0x100 when requested. Each item's index equals
	 * its event number, and items maps each label back to that number.
	 */
	public class ClockEventJComboBox extends JComboBox {
		private static final long serialVersionUID = 1L;
		public int PERIODIC_ITEM_NUMBER = 0x100;
		private Hashtable<String,Integer> items;
		private boolean displayPeriodic;
		private boolean includeEventName;
		private boolean includeEventDescription;
		public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription) {
			super();
			this.displayPeriodic = displayPeriodic;
			this.includeEventName = includeEventName;
			this.includeEventDescription = includeEventDescription;
			// 256 event entries, plus one for Periodic, so index 0x100 is the Periodic item.
			int len = 0x100;
			if (this.displayPeriodic == true) {
				len = 0x100+1;
			}
			items = new Hashtable<String,Integer>(len);
			for (int i = 0; i < len; i++) {
				String item = itemString(i);
				addItem(item);
				items.put(item, new Integer(i));
			}
			if (displayPeriodic == true) {
				setSelectedIndex(PERIODIC_ITEM_NUMBER);
			}
			else {
				setSelectedIndex(0);
			}
		}
		/**
		 * Labels are two-digit hex: 5 gives "05" and 0x1a gives "1a". Any number outside 0 to 255
		 * gives "Periodic".
		 */
		public String itemString(int i) {
			String clockEventString;
			if (i >= 0 && i <= 0xff) {
				clockEventString = Integer.toHexString(i);
				if (i < 16) {
					clockEventString = "0"+clockEventString;
				}
				if (includeEventName) {
					clockEventString = clockEventString+"   "+ClockEvent.clockEventNumberToName(i);
				}
				if (includeEventDescription) {
					clockEventString = clockEventString+"   "+ClockEvent.clockEventNumberToDescription(i);
				}
			}
			else {
				clockEventString = "Periodic";
			}
			return clockEventString;
		}
		/**
		 * Returns -1 for a label not in the box; otherwise it returns the event number, or 0x100
		 * for Periodic.
		 */
		public int eventFromItem(String item) {
			Integer ii = items.get(item);
			if (ii == null)
				return -1;
			return ii.intValue();
		}
		/**
		 * Periodic and unknown labels give an empty name; the description method below follows the
		 * same rule.
		 */
		public String eventStringFromItem(String item) {
			int i = eventFromItem(item);
			String eventName = "";
			if ((i >= 0) && (i <= 0xff)) {
				eventName = ClockEvent.clockEventNumberToName(i);
			}
			return eventName;
		}
		public String eventDescriptionFromItem(String item) {
			int i = eventFromItem(item);
			String eventDescription = "";
			if ((i >= 0) && (i <= 0xff)) {
				eventDescription = ClockEvent.clockEventNumberToDescription(i);
			}
			return eventDescription;
		}
	}

	/**
	 * Rebuilds the acquisition jobs from the current fields. Each method disposes its old job
	 * before creating the new one, and every device listener calls the ones its device belongs to.
	 */
	class SetupDMQJobs {
		/**
		 * Builds two reading jobs at readPeriod: one for the wire reading, step count down and
		 * beam on/off set value, and one for the wire device's status property. Both feed the
		 * periodic callbacks.
		 */
		void setupPeriodic() {
			if (doNotDoSetupPeriodic) {
				return;
			}
			doNotDoSetupPeriodic = true;
			if (scanDeviceReadingJob != null) {
				scanDeviceReadingJob.dispose();
			}
			// The request suffix uses the period in milliseconds: with readPeriod 100, the wire
			// device is requested as its name followed by "@p,100,f".
			String peorperiod = "@p,"+readPeriod+",f";
			Set<String>s = new HashSet<String>();
			String newDevice = wireDevice+peorperiod;
			s.add(newDevice);
			// The step count down and beam on/off devices are added only when they are set, so the
			// job can hold one to three requests.
			if (wireDeviceStepCountDown != null) {
				newDevice = wireDeviceStepCountDown+peorperiod;
				s.add(newDevice);
			}
			if (beamOnOffDeviceFlag) {
				newDevice = beamOnOffDeviceSet+peorperiod;
				s.add(newDevice);
			}
			scanDeviceReadingJob = daqClient.createReadingJob(s);
			scanDeviceReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);
							
			if (scanDeviceBasicStatusJob != null) {
				scanDeviceBasicStatusJob.dispose();
			}
			// The status job asks for the ".PRBSTS.RAW" property of the wire device, and the
			// callback stores its result in scanBasicStatus.
			String basicStatSuffix = ".PRBSTS.RAW";
			peorperiod = "@p,"+readPeriod+",f";
			s = new HashSet<String>();
			String newStatusDevice = wireDevice+basicStatSuffix+peorperiod;
			s.add(newStatusDevice);
			scanDeviceBasicStatusJob = daqClient.createReadingJob(s);
			scanDeviceBasicStatusJob.addDataCallback(dmqDeviceBasicStatusCallbackPeriodic);
				
			doNotDoSetupPeriodic = false;
		}
		
		/**
		 * Replaces the setting job with one for the wire set device, plus the beam on/off set
		 * device when there is one. It then rebuilds or clears beamOnOff around that job, so
		 * DoScan and BeamOnOff share it.
		 */
		void setupSetting() {
				if (scanDeviceSettingJob != null) {
					scanDeviceSettingJob.dispose();
				}
				Set<String> s = new HashSet<String>();
				String newDevice = wireDeviceSet;
				// Every wire device except the one named here gets ".RAW" appended to its set
				// name.
				if ( ! wireDevice.trim().equals("Z:CACHEM")) {
					newDevice = newDevice + ".RAW";
				}
				s.add(newDevice);
				if (beamOnOffDeviceFlag) {
					newDevice = beamOnOffDeviceSet;
					s.add(newDevice);
				}
				scanDeviceSettingJob = daqClient.createSettingJob(s);
				// BeamOnOff is recreated from each new setting job, so it never keeps a disposed
				// one.
				if (beamOnOffDeviceFlag) {
					beamOnOff = new BeamOnOff(scanDeviceSettingJob, beamOnOffDevice, beamOnOffDeviceSet );
				}
				else {
					beamOnOff = null;
				}
		}
		
		/**
		 * Builds one reading job for all measurement devices and the monitor, using a clock event
		 * request or a periodic one. It also sets each slot's enabled and FAKE flags and
		 * recomputes monitorFlag. With no device to read, it reports that and creates no job.
		 */
		void setupEvent() {
			
			if (doNotDoSetupEvent) {
				return;
			}
			doNotDoSetupEvent = true;
			int monitorDeviceInList = 0;
			if (measurementReadingJob != null) {
				measurementReadingJob.dispose();
			}
			Set<String> s = new HashSet<String>();
			// Outside 0 to 255 means periodic, matching the clock event box's 0x100 Periodic
			// entry.
			measurementPeriodic = (measurementClockEvent < 0) || (measurementClockEvent > 255);
			String newDevice = null;
			for (int i = 0; i < maxMeasurementDevices; i++) {
				String event;
				// An empty slot is disabled, so DisplayUpdater, the CSV writer and the fit skip
				// it.
				if (measurementDevice[i].length() <= 0) {
					fakeData[i] = false;
					measurementDeviceFlag[i] = false;
				}
				else {
					measurementDeviceFlag[i] = true;
					if ( ! measurementDevice[i].equals("FAKE"+(i+1)) ) {
						// The event form is "@e,<hex event>,<delay type>,<delay>". Event 15 with
						// type H and delay 100 gives "@e,f,H,100".
						if ((measurementClockEvent >= 0)&&(measurementClockEvent <= 255)) {
							event = "@e,"+Integer.toHexString(measurementClockEvent)+","+measurementDelayType+","+measurementDelayOrPeriod;
						}
						else {
							// In periodic mode the period is raised to at least 50 ms. Writing the
							// field fires its listener, whose nested setupEvent call returns at
							// once because of the guard.
							if (measurementDelayOrPeriod < 50) {
								measurementDelayOrPeriod = 50;
								Integer wNum = new Integer(measurementDelayOrPeriod);
								measurementDelayOrPeriodTF.setValue(wNum);
							}
							event = "@P,"+measurementDelayOrPeriod+",f";
						}
						newDevice = measurementDevice[i]+event;
						s.add(newDevice);
						fakeData[i] = false;
						// If the monitor is also a measurement device, it is not added a second
						// time below.
						if (monitorFlag) {
							if (measurementDevice[i].equals(monitorDevice)) {
								monitorDeviceInList = 1;
							}
						}
					}
					else {
						// A FAKEn slot subscribes its fixed event device with the same timing, and
						// fakeData tells DoScan about it.
						fakeData[i] = true;
						if ((measurementClockEvent >= 0)&&(measurementClockEvent <= 255)) {
							event = "@e,"+Integer.toHexString(measurementClockEvent)+","+measurementDelayType+","+measurementDelayOrPeriod;
						}
						else {
							if (measurementDelayOrPeriod < 50) {
								measurementDelayOrPeriod = 50;
								Integer wNum = new Integer(measurementDelayOrPeriod);
								measurementDelayOrPeriodTF.setValue(wNum);
							}
							event = "@P,"+measurementDelayOrPeriod+",f";
						}
						newDevice = fakeDataEventDevice[i]+event;
						s.add(newDevice);
					}
				}
			}

			// Without a measurement device the method stops here, so the monitor alone never gets
			// a job. The guard is cleared before returning.
			if (s.size() <= 0 ) {
				if (messageWindow != null) {
					messageWindow.info("No Measurement Devices",Color.RED);
				}
				doNotDoSetupEvent = false;
				return;
			}
			// monitorFlag is recomputed from the name, so it stays consistent with what was
			// subscribed.
			if (monitorDevice.length() <= 0) {
				monitorFlag = false;
			}
			else {
				monitorFlag = true;
				if (monitorDeviceInList == 0) {
					String event;
					if ((measurementClockEvent >= 0)&&(measurementClockEvent <= 255)) {
						event = "@e,"+Integer.toHexString(measurementClockEvent)+","+measurementDelayType+","+measurementDelayOrPeriod;
					}
					else {
						if (measurementDelayOrPeriod < 50) {
							measurementDelayOrPeriod = 50;
							Integer wNum = new Integer(measurementDelayOrPeriod);
							measurementDelayOrPeriodTF.setValue(wNum);
						}
						event = "@P,"+measurementDelayOrPeriod+",f";
					}
					newDevice = monitorDevice+event;
					s.add(newDevice);
				}
			}
			if (s.size() <= 0 ) {
				if (messageWindow != null) {
					messageWindow.info("No Measurement Devices",Color.RED);
				}
				doNotDoSetupEvent = false;
				return;
			}

			// Both event-driven readings and monitor readings go to dmqDeviceReadingCallbackEvent,
			// which writes into scanReadings.
			measurementReadingJob = daqClient.createReadingJob(s);
			measurementReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);
			doNotDoSetupEvent = false;
		}
	}

}
