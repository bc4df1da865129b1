package gov.velvetro.controls.applications.PXIEDeviceSet;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.helpers.DmqSupport;
import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Loads a device set file, reads its devices periodically and writes either the file's values or
 * the starting values read back to the devices. DAQ callbacks store readings in Hashtables keyed
 * by bare device name, and a timer copies them into the labels.
 */
public class PXIEDeviceSet extends JControlsFrame implements DbServer.Constants {
	private static final long serialVersionUID = 1L;
	//	Color for standard green messages
	public static final Color darkGreen = new Color(0,100,0);

	/**
	 * This is static so inner listeners and dialogs can use the single frame as their parent. It
	 * is assigned in the constructor.
	 */
	public static JFrame jFrame = null;
	ApplicationMessageWindow messageWindow;

	JLabel timeLabel;

	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	SimpleDateFormat timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");

	// DAQ Clients
	final DaqClient daqClient;
	// Client Jobs
	ReadingJob readingJob = null;
	ReadingJob readingRawJob = null;
	ReadingJob monitorReadingJob = null;
	ReadingJob monitorBasicStatusJob = null;
	SettingJob settingJob = null;
	/**
	 * Each setup job is disposed and replaced whenever a new setup is established. A null job
	 * means the set has no devices of that kind.
	 */
	SettingJob settingRawJob = null;
	
    // Reading Job Callbacks
	ReadingJobCallback readingJobCallback = new ReadingJobCallback();
	ReadingRawJobCallback readingRawJobCallback = new ReadingRawJobCallback();
	MonitorReadingJobCallback monitorReadingJobCallback = new MonitorReadingJobCallback();
	//  Basic Status Monitor Job
	Hashtable<String,DAQIntegerDataPoint> hashMonitorBasicStatus = new Hashtable<String,DAQIntegerDataPoint>();
	/**
	 * This callback fills hashMonitorBasicStatus. DisplayUpdater reads that one table for both the
	 * hex row and the on/off row.
	 */
	DMQDeviceBasicStatusCallback monitorBasicStatusJobCallback = new DMQDeviceBasicStatusCallback(hashMonitorBasicStatus);
	
    // Separators ending the device name in a Data Request
	int nameParseSeparator = '@';
	/**
	 * Callbacks cut the request at the first of these characters to get the hash key.
	 * "Z:CACHETEST1@P,1000,f" cut at '@' gives "Z:CACHETEST1", and "Z:CACHETEST1.RAW@P,1000,f" cut
	 * at '.' gives the same key. A name containing '@' or '.' yields a shorter key that the
	 * displays never look up.
	 */
	int nameParseSeparatorRaw = '.';

	NumberFormat nf, sciFormat, intFormat;

	//  Device Set with setup info and starting values
	DeviceSetSetup deviceSetSetup = new DeviceSetSetup();
	//  Hash tables for reading the data when supplied by call back
	Hashtable<String,DAQDataPoint> hashReadings = new Hashtable<String,DAQDataPoint>();
	Hashtable<String,DAQIntegerDataPoint> hashReadingsRaw = new Hashtable<String,DAQIntegerDataPoint>();
	//  DAQ state flags
	boolean daqActive = false;
	/**
	 * doNotSetupDaq makes setupDaq do nothing at all. doingSetupDaq makes a second call return
	 * while one is still in progress. daqActive gates every reading callback and DisplayUpdater.
	 */
	boolean doNotSetupDaq = false;
	boolean doingSetupDaq = false;
	//  Setup displays
	JLabel deviceSetTitleDisplay;
	JLabel deviceSetDescriptionDisplay;
	JLabel deviceSetFileNameDisplay;

	//  Monitor devices/data for top display of monitored devices.
    //			Reading
	String[] monitorReadingDevices;
	Hashtable<String,DAQDataPoint> hashMonitorReadings = new Hashtable<String,DAQDataPoint>();
	int maxMonitorDisplayReading;
	int numMonitorDisplayReadingColumns;
	JPanel monitorDisplayReadingDataPanel[];
	JLabel monitorDisplayReadingDataLabel[];
	JLabelFixedSize monitorDisplayReadingDataData[];
	//      Required number of Reading Monitor Devices
	int numMonitorDisplayReading;

	//           Basic Status In Hex
	String[] monitorBasicStatusDevices;
	//	Basic Status Scaling array to analyze basic status words
	BasicStatusScaling[] monitorBasicStatusScaling;
	int maxMonitorDisplayBasicStatusHex;
	int numMonitorDisplayBasicStatusHexColumns;
	JPanel monitorDisplayBasicStatusHexDataPanel[];
	JLabel monitorDisplayBasicStatusHexDataLabel[];
	JLabelFixedSize monitorDisplayBasicStatusHexDataData[];
	//      Required number of Basic Status Hex Monitor Devices
	int numMonitorDisplayBasicStatusHex;

	//           Basic Status Turned On or Off
	int maxMonitorDisplayBasicStatusOn;
	int numMonitorDisplayBasicStatusOnColumns;
	JPanel monitorDisplayBasicStatusOnDataPanel[];
	JLabel monitorDisplayBasicStatusOnDataLabel[];
	JLabelFixedSize monitorDisplayBasicStatusOnDataData[];
	//      Required number of Basic Status On/Off Monitor Devices
	int numMonitorDisplayBasicStatusOn;

	//  Present Settings Devices/data displays
	//    Regular settings
	int maxDataDisplaySet;
	/**
	 * Present-settings rows show at most this many devices each. Extra devices in a set are still
	 * read and set, just not shown.
	 */
	int maxDataDisplaySetRaw;
	JPanel dataDisplaySetDataPanel[];
	JLabel dataDisplaySetDataLabel[];
	JLabelFixedSize dataDisplaySetDataData[];
	int numDataDisplaySet;
	//    Raw settings
	JPanel dataDisplaySetRawDataPanel[];
	JLabel dataDisplaySetRawDataLabel[];
	JLabelFixedSize dataDisplaySetRawDataData[];
	int numDataDisplaySetRaw;

	//	Last setup directory
	File lastSetupDir = null;
	//	Default setup file name for the File Chooser
	String fileNameSetup = "PIP2ITSetSetup.csv";
	//	Test Read Directory
	String standardCSVDataFilePathStringTest = "\\\\fileserver.example\\controls.bd\\someuser\\PIP2ITSave";
	//	default Read Directory for File Chooser
	String standardCSVDataFilePathStringReal = "\\\\fileserver.example\\srf-proton.bd\\PXIE MEBT\\Shifts\\Save";

	//  Simple date formats to be used
	//	    Standard Save File Date Format
	SimpleDateFormat standardCSVFileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
	//          Directory Format based on Date
	SimpleDateFormat standardCSVFileDirectoryDateFormat = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * The display timer starts before any setup exists. DisplayUpdater only updates the clock
	 * until establishNewSetup sets daqActive. The built-in test set makes Set and Restore usable
	 * before any file is read.
	 */
	public PXIEDeviceSet() {
		daqClient = ((DmqSupport) ApplicationManager.getDaeSupport()).getDaqClient();
		//	Set the jFrame .... For JOptionPanes and JTables
		jFrame = this;
		//	Fill in Displays
		Timer displayTimer = new Timer();
		// The first run is after 1000 ms, then every 500 ms, on the Timer's own thread rather than
		// the Swing event thread.
		displayTimer.schedule(new DisplayUpdater(), 1000, 500);
		//	Connect to monitor devices
		setupMonitorDaq();
		//  Default test setup
		messageWindow.info("Program Started", darkGreen);
		DeviceSetSetup testDeviceSetSetup = new DeviceSetSetup();
		testDeviceSetSetup.setupFileName = "Default Test";
		testDeviceSetSetup.title = "Default Test";
		testDeviceSetSetup.addSetDevice("Z:CACHETEST1", 1., true, "Cache 1");
		testDeviceSetSetup.addSetDevice("Z:CACHETEST2", 2., true, "");
		testDeviceSetSetup.addSetDevice("Z:CACHETEST3", 3., true, "Cache 3");
		testDeviceSetSetup.addSetDevice("Z:CACHETEST4", 4., true, "");
		testDeviceSetSetup.good = true;
		// The good flag is set by hand because establishNewSetup ignores any setup whose good flag
		// is false.
		establishNewSetup(testDeviceSetSetup);
	}

	public static void main(String[] args) {
		ApplicationManager.init(args);
		PXIEDeviceSet frame = new PXIEDeviceSet();
		frame.setSize(1100, 575);
		frame.setLocation(100, 100);
	}

	/**
	 * Creates the monitor device lists and every display slot array. setupMonitorDaq and
	 * DisplayUpdater index into these arrays.
	 */
	protected void jbInit() throws Exception {
		UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		this.setTitle("PIP2IT Device Set");

		// Set up number formats
		nf = new DecimalFormat("#0.###");
		sciFormat = new DecimalFormat("0.###E0");
		intFormat = new DecimalFormat("#0");

		// Main Panel
		this.getContentPane().setLayout(new BorderLayout());
		JPanel jPTemp = new JPanel(new BorderLayout());
		this.getContentPane().add(jPTemp);


		// Panel to hold and display program name, Title, time
		JPanel headerPanel = new JPanel(new BorderLayout());
		jPTemp.add(headerPanel, BorderLayout.NORTH);
		//  Program description panel
		JPanel headerGridPanel = new JPanel();
		GridBagLayout gridbag4 = new GridBagLayout();
		headerGridPanel.setLayout(gridbag4);
		GridBagConstraints gc4 = new GridBagConstraints();
		headerPanel.add(headerGridPanel, BorderLayout.CENTER);
		//  Populate Program Description Panel
		JPanel jPPgmDescrip = new JPanel();
		jPPgmDescrip.setLayout(new BorderLayout());
		JLabel jLPgmDesrip = new JLabel("PIP2IT Device Set");
		Font jlfont = jLPgmDesrip.getFont();
		jLPgmDesrip.setFont(jlfont.deriveFont(jlfont.getSize() + 6.0f));
		jPPgmDescrip.add(jLPgmDesrip, BorderLayout.CENTER);
		gc4.gridx = 0; gc4.gridy = 0; gc4.gridwidth = 1;
		gc4.anchor = GridBagConstraints.CENTER;
		gridbag4.setConstraints(jPPgmDescrip, gc4);
		headerGridPanel.add(jPPgmDescrip);
		//  JLabel showing the current time
		timeLabel = new JLabel("No Data Yet");
		gc4.gridx = 0; gc4.gridy = 1; gc4.gridwidth = 1;
		gc4.anchor = GridBagConstraints.CENTER;
		gridbag4.setConstraints(timeLabel, gc4);
		headerGridPanel.add(timeLabel);

		//  Center Panel (Holds Most Displays)
		JPanel jPCenter = new JPanel(new BorderLayout());
		jPTemp.add(jPCenter, BorderLayout.CENTER);
		jPCenter.setLayout(new BorderLayout());

		//  Set Up Panel
		JPanel jPRow4 = new JPanel();
		GridBagLayout gridbag1 = new GridBagLayout();
		jPRow4.setLayout(gridbag1);
		GridBagConstraints gc = new GridBagConstraints();
		jPRow4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Setup", TitledBorder.CENTER, TitledBorder.TOP));
		jPCenter.add(jPRow4, BorderLayout.NORTH);

		//  Row 1, Put Setup Title in setUp Panel
		int gridyRow1 = 0;
		gc.gridx = 0; gc.gridy = gridyRow1; gc.gridwidth = 4;
		gc.anchor = GridBagConstraints.CENTER;
		//     Make a panel for the Title row
		int titlePanelxStart = 0;
		JPanel titlePanel = new JPanel();
		JLabel label1 = new JLabel("Device Set Title:");
		deviceSetTitleDisplay = new JLabel("");
		deviceSetTitleDisplay.setForeground(darkGreen);
		titlePanel.add(label1);
		titlePanel.add(deviceSetTitleDisplay);
		gc.gridx = titlePanelxStart; gc.gridy = gridyRow1; gc.gridwidth = 4;
		gc.anchor = GridBagConstraints.WEST;
		gridbag1.setConstraints(titlePanel, gc);
		jPRow4.add(titlePanel);

		//  Row 2,  Put Program description below Title
		int gridyRow2 = gridyRow1 + 1;
		//     Make a panel for the Description Row
		int descripPanelxStart = 0;
		JPanel descripPanel = new JPanel();
		JLabel label2 = new JLabel("Device Set Description:");
		deviceSetDescriptionDisplay = new JLabel("");
		deviceSetDescriptionDisplay.setForeground(darkGreen);
		descripPanel.add(label2);
		descripPanel.add(deviceSetDescriptionDisplay);
		gc.gridx = descripPanelxStart; 	gc.gridy = gridyRow2; gc.gridwidth = 4;
		gc.anchor = GridBagConstraints.WEST;
		gridbag1.setConstraints(descripPanel, gc);
		jPRow4.add(descripPanel);

		//  Row 3, Program File Name
		int gridyRow3 = gridyRow2+1;
		//     Make a panel for the File Name Row
		int fileNamePanelxStart = 0;
		JPanel fileNamePanel = new JPanel();
		JLabel label3 = new JLabel("Device Set File Name: ");
		deviceSetFileNameDisplay = new JLabel("");
		deviceSetFileNameDisplay.setForeground(darkGreen);
		fileNamePanel.add(label3);
		fileNamePanel.add(deviceSetFileNameDisplay);
		gc.gridx = fileNamePanelxStart; gc.gridy = gridyRow3; gc.gridwidth = 4;
		gc.anchor = GridBagConstraints.WEST;
		gridbag1.setConstraints(fileNamePanel, gc);
		jPRow4.add(fileNamePanel);

		//  Row 4, Read Setup Button
		int gridyRow4 = gridyRow3+1;
		int xStartButtons = 0;
		gc.anchor = GridBagConstraints.CENTER;
		gc.gridwidth = 1;
		gc.insets = new Insets(0, 10, 0, 10);
		JButton readSetupButton = new JButton("Read Set Device File");
		readSetupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//	Read in set file
				DeviceSetSetup rDeviceSetSetup = readSetupFile();
				// readSetupFile returns good == false for a cancelled dialog, a bad header or an
				// I/O error. In those cases the current setup stays in place.
				if(rDeviceSetSetup.good == false) return;
				//  Setup and start
				establishNewSetup(rDeviceSetSetup);
			}
		});
		gc.gridx = xStartButtons; gc.gridy = gridyRow4; gc.gridwidth = 1;
		gridbag1.setConstraints(readSetupButton, gc);
		jPRow4.add(readSetupButton);
		//  Row 4, help Setup Button
		int helpSetupButtonxStart = xStartButtons+1;
		JButton helpSetupButton = new JButton("Setup File Help");
		helpSetupButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Charset charset = Charset.forName("US-ASCII");
				// Loaded from the classpath next to this class. A missing resource gives null
				// here, not an exception.
				InputStream inputStream = PXIEDeviceSet.class.getResourceAsStream("help.xml");
				if(inputStream == null){
					messageWindow.severe("File not located", Color.red);
					return;
				}
				System.out.println("inputStream class is " + inputStream.getClass().getName());
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				// The frame reads the whole stream in its constructor and closes the reader
				// itself.
				DisplayXMLFileFrame displayXMLFileFrame = new DisplayXMLFileFrame(bufferedReader, true, "help.xml");
			}
		});
		gc.gridx = helpSetupButtonxStart; gc.gridy = gridyRow4; gc.gridwidth = 1;
		gridbag1.setConstraints(helpSetupButton, gc);
		jPRow4.add(helpSetupButton);

		//  Row 5, Set panel with Display Data, Set and Restore to Original Buttons
		int gridyRow5 = gridyRow4+1;
		int unSetupButtonxStart = 0;
		JPanel jPRow5 = new JPanel(new BorderLayout());
		jPCenter.add(jPRow5, BorderLayout.CENTER);
		JPanel jPRow5InnerPanel = new JPanel(new BorderLayout());
		jPRow5InnerPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Set", TitledBorder.CENTER, TitledBorder.TOP));
		jPRow5.add(jPRow5InnerPanel, BorderLayout.CENTER);
		JPanel jPRow5InnerPanelRow1 = new JPanel();
		GridBagLayout gridbag2 = new GridBagLayout();
		jPRow5InnerPanelRow1.setLayout(gridbag2);
		GridBagConstraints gc1 = new GridBagConstraints();
		jPRow5InnerPanel.add(jPRow5InnerPanelRow1, BorderLayout.NORTH);
		// Button to display dialog with values
		gc1.insets = new Insets(0, 10, 0, 10);
		JButton displaySetValues = new JButton("Display Data");
		//  Add action listener to display data  window
		displaySetValues.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//  See if there is any data to display
				if((deviceSetSetup.setDAQDevices.size() <= 0) && (deviceSetSetup.setDAQDevicesRaw.size() <= 0)){
					messageWindow.severe("No Data to Display", Color.red);
					return;
				}
				//  Compute number of tables
				int numTables = 0;
				// One table is built per non-empty list, regular first and then raw, so numTables
				// is 1 or 2 at this point.
				if(deviceSetSetup.setDAQDevices.size() > 0) numTables += 1;
				if(deviceSetSetup.setDAQDevicesRaw.size() > 0) numTables += 1;
				//  Fill table array
				JTable[] jTables = new JTable[numTables];
				int index = 0;
				if(deviceSetSetup.setDAQDevices.size() > 0){
					jTables[index] = new DataJTable(deviceSetSetup, hashReadings);
					index += 1;
				}
				if(deviceSetSetup.setDAQDevicesRaw.size() > 0){
					jTables[index] = new RawDataJTable(deviceSetSetup, hashReadingsRaw);
					index += 1;
				}
				//  Do the work
				InputDialogUtility.createMultipleJTableDialogScrollPane(jFrame, jTables, "Data", new Dimension(600, 600));
			}
		});
		displaySetValues.setEnabled(true);
		gc1.gridx = 0; gc1.gridy = 0; gc1.gridwidth = 1;
		gridbag2.setConstraints(displaySetValues, gc1);
		jPRow5InnerPanelRow1.add(displaySetValues);
		//  Set Button
		JButton jBSet = new JButton("Set");
		jBSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//	Check with user
				if(JOptionPane.showConfirmDialog(jFrame, "Confirm Setting to New Values") != 0) return;
				// showConfirmDialog returns 0 only for Yes; No, Cancel and closing the dialog all
				// abort. This writes the values loaded from the setup file. setData blocks this
				// thread for up to 10 s per enabled device.
				if(setData(deviceSetSetup.setDevices, deviceSetSetup.setDAQDevices, deviceSetSetup.setDeviceEnable, deviceSetSetup.setDataHt,
						deviceSetSetup.setDevicesRaw, deviceSetSetup.setDAQDevicesRaw, deviceSetSetup.setDeviceRawEnable, deviceSetSetup.setRawDataHt)){
					messageWindow.info("All Devices Set Successfully", darkGreen);
				}
			}
		});
		jBSet.setEnabled(true);
		gc1.gridx = 1; gc1.gridy = 0; gc1.gridwidth = 1;
		gridbag2.setConstraints(jBSet, gc1);
		jPRow5InnerPanelRow1.add(jBSet);
		//  Restore to Original
		JButton jBResore = new JButton("Restore to Original");
		jBResore.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//	Check with user
				if(JOptionPane.showConfirmDialog(jFrame, "Confirm Restoring to Orginal Values") != 0) return;
				// This writes the starting values captured from readings while the setup's
				// starting data was unfilled, not the file values. It aborts the same way unless
				// the answer is Yes.
				if(setData(deviceSetSetup.setDevices, deviceSetSetup.setDAQDevices, deviceSetSetup.setDeviceEnable, deviceSetSetup.startingSetData,
						deviceSetSetup.setDevicesRaw, deviceSetSetup.setDAQDevicesRaw, deviceSetSetup.setDeviceRawEnable, deviceSetSetup.startingSetRawData)){
					messageWindow.info("All Devices Restored Successfully", darkGreen);
				}
			}
		});
		jBResore.setEnabled(true);
		gc1.gridx = 2; gc1.gridy = 0; gc1.gridwidth = 1;
		gridbag2.setConstraints(jBResore, gc1);
		jPRow5InnerPanelRow1.add(jBResore);

		JPanel jRow5InnerPanelRow2 = new JPanel();
		jRow5InnerPanelRow2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Machine Status", TitledBorder.CENTER, TitledBorder.TOP));
		GridBagLayout gridbag7 = new GridBagLayout();
		jRow5InnerPanelRow2.setLayout(gridbag7);
		GridBagConstraints gc7 = new GridBagConstraints();
		jPRow5InnerPanel.add(jRow5InnerPanelRow2, BorderLayout.CENTER);
		gc7.insets = new Insets(0, 10, 0, 10);
		gc7.anchor = GridBagConstraints.WEST;

		//  row 1 is reading outputs
		int row1ReadOutputsxStart = 0;
		gc7.gridx = row1ReadOutputsxStart; gc7.gridy = 0; gc7.gridwidth = 1;

		//  Fill in array for of monitor devices
		String[] devices = {
				"Z:CACHM1"
		};
		//      Monitor devices
		monitorReadingDevices = new String[devices.length];
		for(int i=0; i<devices.length; ++i){
			monitorReadingDevices[i] = new String(devices[i]);
		}
		//		Display allocations for number and positioning of display devices
		maxMonitorDisplayReading = 4;
		numMonitorDisplayReadingColumns = 4;
		numMonitorDisplayReading = monitorReadingDevices.length;
		// Only the first maxMonitorDisplayReading devices get a display slot. The rest are read
		// but not shown.
		if(numMonitorDisplayReading > maxMonitorDisplayReading) numMonitorDisplayReading = maxMonitorDisplayReading;
		int rowCounter = 0;
		int jPRow5InnerPanelRow2gridx = 0;
		//      Dim, fill and position panels, labels and data variables in expandable Panel
		monitorDisplayReadingDataPanel = new JPanel[numMonitorDisplayReading];
		monitorDisplayReadingDataLabel = new JLabel[numMonitorDisplayReading];
		monitorDisplayReadingDataData = new JLabelFixedSize[numMonitorDisplayReading];
		for(int i=0; i<numMonitorDisplayReading; ++i){
			monitorDisplayReadingDataPanel[i] = new JPanel();
			monitorDisplayReadingDataLabel[i] = new JLabel();
			monitorDisplayReadingDataLabel[i].setText(monitorReadingDevices[i] + "(R):");
			monitorDisplayReadingDataLabel[i].setHorizontalAlignment(JLabel.RIGHT);
			monitorDisplayReadingDataData[i] = new JLabelFixedSize(8);
			monitorDisplayReadingDataData[i].setText("NA");
			monitorDisplayReadingDataData[i].setHorizontalAlignment(JLabel.LEFT);
			monitorDisplayReadingDataData[i].setForeground(Color.orange);
			monitorDisplayReadingDataPanel[i].add(monitorDisplayReadingDataLabel[i]);
			monitorDisplayReadingDataPanel[i].add(monitorDisplayReadingDataData[i]);
			gc7.gridx = jPRow5InnerPanelRow2gridx; gc7.gridy = rowCounter; gc7.gridwidth = 1;
			gridbag7.setConstraints(monitorDisplayReadingDataPanel[i], gc7);
			jRow5InnerPanelRow2.add(monitorDisplayReadingDataPanel[i]);
			monitorDisplayReadingDataPanel[i].setVisible(true);
			++jPRow5InnerPanelRow2gridx;
			// The row wraps only once gridx passes the column count, so a row holds columns + 1
			// cells. With 4 columns, cells 0 to 4 fit before moving down. With the cap of 4
			// devices no wrap ever happens.
			if(jPRow5InnerPanelRow2gridx > numMonitorDisplayReadingColumns){
				++rowCounter;
				jPRow5InnerPanelRow2gridx = 0;
			}	    			
		}
		// The next group starts on a fresh grid row.
		++rowCounter;

		//  row 2 is Basic Status Outputs in Hex
		int row2BasicStatusHexOutputsxStart = 0;
		gc7.gridx = row2BasicStatusHexOutputsxStart; gc7.gridy = rowCounter; gc7.gridwidth = 1;	    		
		//  Fill in array for of monitor devices
		String[] devicesBasicStatus = {
				"Z:CACHM1"
		};
		//      Monitor devices - Just get name in DB format
		monitorBasicStatusDevices = new String[devicesBasicStatus.length];
		for(int i=0; i<devicesBasicStatus.length; ++i){
			monitorBasicStatusDevices[i] = new String(devicesBasicStatus[i]);
		}
		//		Display allocations for number and positioning of display devices
		maxMonitorDisplayBasicStatusHex = 4;
		numMonitorDisplayBasicStatusHexColumns = 4;
		numMonitorDisplayBasicStatusHex = monitorBasicStatusDevices.length;
		if(numMonitorDisplayBasicStatusHex > maxMonitorDisplayBasicStatusHex) numMonitorDisplayBasicStatusHex = maxMonitorDisplayBasicStatusHex;
		jPRow5InnerPanelRow2gridx = 0;
		monitorDisplayBasicStatusHexDataPanel = new JPanel[numMonitorDisplayBasicStatusHex];
		monitorDisplayBasicStatusHexDataLabel = new JLabel[numMonitorDisplayBasicStatusHex];
		monitorDisplayBasicStatusHexDataData = new JLabelFixedSize[numMonitorDisplayBasicStatusHex];
		for(int i=0; i<numMonitorDisplayBasicStatusHex; ++i){
			monitorDisplayBasicStatusHexDataPanel[i] = new JPanel();
			monitorDisplayBasicStatusHexDataLabel[i] = new JLabel();
			monitorDisplayBasicStatusHexDataLabel[i].setText(monitorBasicStatusDevices[i] + "(Status):");
			monitorDisplayBasicStatusHexDataLabel[i].setHorizontalAlignment(JLabel.RIGHT);
			monitorDisplayBasicStatusHexDataData[i] = new JLabelFixedSize(8);
			monitorDisplayBasicStatusHexDataData[i].setText("NA");
			monitorDisplayBasicStatusHexDataData[i].setHorizontalAlignment(JLabel.LEFT);
			monitorDisplayBasicStatusHexDataData[i].setForeground(Color.orange);
			monitorDisplayBasicStatusHexDataPanel[i].add(monitorDisplayBasicStatusHexDataLabel[i]);
			monitorDisplayBasicStatusHexDataPanel[i].add(monitorDisplayBasicStatusHexDataData[i]);
			gc7.gridx = jPRow5InnerPanelRow2gridx; gc7.gridy = rowCounter; gc7.gridwidth = 1;
			gridbag7.setConstraints(monitorDisplayBasicStatusHexDataPanel[i], gc7);
			jRow5InnerPanelRow2.add(monitorDisplayBasicStatusHexDataPanel[i]);
			monitorDisplayBasicStatusHexDataPanel[i].setVisible(true);
			++jPRow5InnerPanelRow2gridx;
			if(jPRow5InnerPanelRow2gridx > numMonitorDisplayBasicStatusHexColumns){
				++rowCounter;
				jPRow5InnerPanelRow2gridx = 0;
			}	    			
		}
		++rowCounter;

		//  row 3 is Basic Status Outputs On or Off
		int row3BasicStatusOnOffOutputsxStart = 0;
		jPRow5InnerPanelRow2gridx = row3BasicStatusOnOffOutputsxStart;
		//		Display allocations for number and positioning of display devices
		maxMonitorDisplayBasicStatusOn = 4;
		numMonitorDisplayBasicStatusOnColumns = 4;
		//      use same devices as for status in Hex
		numMonitorDisplayBasicStatusOn = monitorBasicStatusDevices.length;
		// The on/off row uses the same devices and the same index into monitorBasicStatusScaling
		// as the hex row.
		if(numMonitorDisplayBasicStatusOn > maxMonitorDisplayBasicStatusOn) numMonitorDisplayBasicStatusOn = maxMonitorDisplayBasicStatusOn;
		monitorDisplayBasicStatusOnDataPanel = new JPanel[numMonitorDisplayBasicStatusOn];
		monitorDisplayBasicStatusOnDataLabel = new JLabel[numMonitorDisplayBasicStatusOn];
		monitorDisplayBasicStatusOnDataData = new JLabelFixedSize[numMonitorDisplayBasicStatusOn];
		for(int i=0; i<numMonitorDisplayBasicStatusOn; ++i){
			monitorDisplayBasicStatusOnDataPanel[i] = new JPanel();
			monitorDisplayBasicStatusOnDataLabel[i] = new JLabel();
			monitorDisplayBasicStatusOnDataLabel[i].setText(monitorBasicStatusDevices[i] + "(ON/OFF):");
			monitorDisplayBasicStatusOnDataLabel[i].setHorizontalAlignment(JLabel.RIGHT);
			monitorDisplayBasicStatusOnDataData[i] = new JLabelFixedSize(8);
			monitorDisplayBasicStatusOnDataData[i].setText("NA");
			monitorDisplayBasicStatusOnDataData[i].setHorizontalAlignment(JLabel.LEFT);
			monitorDisplayBasicStatusOnDataData[i].setForeground(Color.orange);
			monitorDisplayBasicStatusOnDataPanel[i].add(monitorDisplayBasicStatusOnDataLabel[i]);
			monitorDisplayBasicStatusOnDataPanel[i].add(monitorDisplayBasicStatusOnDataData[i]);
			gc7.gridx = jPRow5InnerPanelRow2gridx; gc7.gridy = rowCounter; gc7.gridwidth = 1;
			gridbag7.setConstraints(monitorDisplayBasicStatusOnDataPanel[i], gc7);
			jRow5InnerPanelRow2.add(monitorDisplayBasicStatusOnDataPanel[i]);
			monitorDisplayBasicStatusOnDataPanel[i].setVisible(true);
			++jPRow5InnerPanelRow2gridx;
			if(jPRow5InnerPanelRow2gridx > numMonitorDisplayBasicStatusOnColumns){
				++rowCounter;
				jPRow5InnerPanelRow2gridx = 0;
			}	    			
		}

		//  row 4 is Present Settings  
		++rowCounter;
		int row4PresentSettingsxStart = 0;
		JPanel jPRow5InnerPaneljRow4 = new JPanel();
		jPRow5InnerPaneljRow4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Present Settings", TitledBorder.CENTER, TitledBorder.TOP));
		GridBagLayout gridbag8 = new GridBagLayout();
		jPRow5InnerPaneljRow4.setLayout(gridbag8);
		GridBagConstraints gc8 = new GridBagConstraints();
		jPRow5InnerPanel.add(jPRow5InnerPaneljRow4, BorderLayout.SOUTH);
		gc8.insets = new Insets(0, 10, 0, 10);
		gc8.anchor = GridBagConstraints.WEST;
		gc8.gridx = row4PresentSettingsxStart; gc8.gridy = 0; gc8.gridwidth = 1;
		//		Constant setting for  max number in present settings
		maxDataDisplaySet = 4;		    		
		numDataDisplaySet = 0;
		//      Dim, fill and position panels, labels and data variables in expandable Panel
		rowCounter = 0;
		jPRow5InnerPanelRow2gridx = 0;
		dataDisplaySetDataPanel = new JPanel[maxDataDisplaySet];
		dataDisplaySetDataLabel = new JLabel[maxDataDisplaySet];
		dataDisplaySetDataData = new JLabelFixedSize[maxDataDisplaySet];
		for(int i=0; i<maxDataDisplaySet; ++i){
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
			gc8.gridx = jPRow5InnerPanelRow2gridx; gc8.gridy = rowCounter; gc8.gridwidth = 1;
			gridbag8.setConstraints(dataDisplaySetDataPanel[i], gc8);
			jPRow5InnerPaneljRow4.add(dataDisplaySetDataPanel[i]);
			// All slots are built hidden. setupDataDisplays shows only as many slots as the
			// current set has devices.
			dataDisplaySetDataPanel[i].setVisible(false);
			++jPRow5InnerPanelRow2gridx;
		}		    		

		//  Row 5 is Raw Present Settings.  Same style code as row 4
		++rowCounter;
		jPRow5InnerPanelRow2gridx = 0;		    		
		//		Constant setting for  max number in  raw present settings
		maxDataDisplaySetRaw = 4;		    		
		numDataDisplaySetRaw = 0;
		//      Dim, fill and position panels, labels and data variables in expandable Panel
		dataDisplaySetRawDataPanel = new JPanel[maxDataDisplaySetRaw];
		dataDisplaySetRawDataLabel = new JLabel[maxDataDisplaySetRaw];
		dataDisplaySetRawDataData = new JLabelFixedSize[maxDataDisplaySetRaw];
		for(int i=0; i<maxDataDisplaySetRaw; ++i){
			dataDisplaySetRawDataPanel[i] = new JPanel();
			dataDisplaySetRawDataLabel[i] = new JLabel();
			dataDisplaySetRawDataLabel[i].setText("");
			dataDisplaySetRawDataLabel[i].setHorizontalAlignment(JLabel.RIGHT);
			dataDisplaySetRawDataData[i] = new JLabelFixedSize(8);
			dataDisplaySetRawDataData[i].setText("NA");
			dataDisplaySetRawDataData[i].setHorizontalAlignment(JLabel.LEFT);
			dataDisplaySetRawDataData[i].setForeground(Color.orange);
			dataDisplaySetRawDataPanel[i].add(dataDisplaySetRawDataLabel[i]);
			dataDisplaySetRawDataPanel[i].add(dataDisplaySetRawDataData[i]);
			gc8.gridx = jPRow5InnerPanelRow2gridx; gc8.gridy = rowCounter; gc8.gridwidth = 1;
			gridbag8.setConstraints(dataDisplaySetRawDataPanel[i], gc8);
			jPRow5InnerPaneljRow4.add(dataDisplaySetRawDataPanel[i]);
			dataDisplaySetRawDataPanel[i].setVisible(false);
			++jPRow5InnerPanelRow2gridx;
		}		    		

		// ************* Set up Messages Panel 	
		JPanel jPRow7 = new JPanel();
		jPRow7.setLayout(new BorderLayout());
		JPanel jPRow7InnerPanel = new JPanel();
		// messageWindow is created at the end of this method. Code that may run earlier checks it
		// for null, as setupMonitorDaq and readSetupFile do.
		messageWindow = new ApplicationMessageWindow(3, 80);
		messageWindow.setBackground(Color.white);
		jPRow7InnerPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue), "Messages", TitledBorder.CENTER, TitledBorder.TOP));
		jPRow7InnerPanel.setLayout(new BorderLayout());
		jPRow7InnerPanel.add(messageWindow, BorderLayout.CENTER);
		jPRow7.add(jPRow7InnerPanel, BorderLayout.CENTER);
		jPTemp.add(jPRow7,BorderLayout.SOUTH);
	}

	/**
	 * Jobs are disposed before the DAQ client they came from. Failures while disposing the client
	 * are ignored so the frame still closes.
	 */
	protected void safeClose() {
		//	close data acquisitions
		if(readingJob != null) readingJob.dispose();
		if(readingRawJob != null) readingRawJob.dispose();
		if(monitorReadingJob != null) monitorReadingJob.dispose();
		if(monitorBasicStatusJob != null) monitorBasicStatusJob.dispose();
		if(settingJob != null) settingJob.dispose();
		if(settingRawJob != null) settingRawJob.dispose();

		//	close the connection to the DAQ server
		try {
			daqClient.dispose();
		} catch(Exception e){}

		System.out.println("PIP2IT Device set safe close");
		super.safeClose();
	}

	//     Set up devices for DAQ reading after setup device file read
	void establishNewSetup(DeviceSetSetup rDeviceSetSetup){
		// A setup not marked good leaves every display and job unchanged.
		if(rDeviceSetSetup.good == false) return;
		// Callbacks stop storing data while the setup and its jobs are swapped, so readings for
		// the old set do not land in the tables cleared for the new one.
		daqActive = false;
		deviceSetSetup = rDeviceSetSetup;
		//	Fill in the setUp Panel
		deviceSetTitleDisplay.setText(deviceSetSetup.title);
		deviceSetDescriptionDisplay.setText(deviceSetSetup.description);
		String fileName = "";
		// The backslash joins directory and name for display only.
		if(deviceSetSetup.setupFileDirectory.length() > 0) fileName = deviceSetSetup.setupFileDirectory + "\\" + deviceSetSetup.setupFileName;
		else fileName = deviceSetSetup.setupFileName;
		deviceSetFileNameDisplay.setText(fileName);
		//	Set up data displays for setting and reading
		doNotSetupDaq = false;
		setupDataDisplays();
		setupDaq();
		// This is set only after setupDaq. If setupDaq returned early because of a flag, the old
		// jobs remain and daqActive is still turned on.
		daqActive = true;
	}

	//  Set up DAQ data acquisition for setup devices
	void setupDaq(){
		//  Don't even bother to update if update is locked
		if(doNotSetupDaq) return;
		//  Don't even bother if we are already in the middle of a setup
		if(doingSetupDaq) return;

		doingSetupDaq = true;
		String dataRequest;

		//	 Close reading job before creating new one
		if(readingJob != null) readingJob.dispose();
		//  Close setting job before creating new one
		if(settingJob != null) settingJob.dispose();
		//  Close raw reading job before creating new one
		if(readingRawJob != null) readingRawJob.dispose();
		//  Close raw setting job before creating new one
		if(settingRawJob != null) settingRawJob.dispose();

		// These are nulled so an empty list leaves no stale job for setData or safeClose.
		readingJob = null;
		settingJob = null;
		readingRawJob = null;
		settingRawJob = null;

		//	Reading devices
		dataRequest = "@P,1000,f";
		// Each request is the device name plus the '@' suffix, and ReadingJobCallback cuts at '@'
		// so hash keys equal the setDAQDevices entries. The HashSet drops duplicate devices, so
		// each appears once in the job.
		Set<String> daqDevices = new HashSet<String>();
		for(int i=0; i<deviceSetSetup.setDAQDevices.size(); ++i){
			String tString = deviceSetSetup.setDAQDevices.get(i);
			daqDevices.add(tString + dataRequest);
		}
		//	Schedule data display, if there is something to display
		if(daqDevices.size() > 0){
			//	create reading job
			readingJob = daqClient.createReadingJob(daqDevices);
			readingJob.addDataCallback(readingJobCallback);
		} 
		//  Clear hash table for data read
		synchronized (hashReadings) {
			// Clearing after the new job starts loses nothing when called from establishNewSetup,
			// because callbacks drop data while daqActive is false there.
			hashReadings.clear();
		}

		//  Setting Devices
		Set<String> settingDevices = new HashSet<String>();
		// Setting requests carry no event suffix. setData addresses exactly these names, so the
		// two must match.
		for(int i=0; i<deviceSetSetup.setDAQDevices.size(); ++i)settingDevices.add(deviceSetSetup.setDAQDevices.get(i));
		if(settingDevices.size() > 0){
			//	create setting job
			settingJob = daqClient.createSettingJob(settingDevices);
		}

		//	Raw Reading devices
		Set<String> daqDevicesRaw = new HashSet<String>();
		for(int i=0; i<deviceSetSetup.setDAQDevicesRaw.size(); ++i){
			String tString = deviceSetSetup.setDAQDevicesRaw.get(i);
			// ".RAW" goes before the suffix. ReadingRawJobCallback cuts at the first '.', so the
			// key is again the bare device name.
			daqDevicesRaw.add(tString + ".RAW" + dataRequest);
		}
		if(daqDevicesRaw.size() > 0){
			//	create reading job
			readingRawJob = daqClient.createReadingJob(daqDevicesRaw);
			readingRawJob.addDataCallback(readingRawJobCallback);
		}
		//  Clear hash table for data read
		synchronized (hashReadingsRaw) {
			hashReadingsRaw.clear();
		}

		//  Raw Setting Devices
		Set<String> settingDevicesRaw = new HashSet<String>();
		// setData writes to name + ".RAW", the same string added to this job.
		for(int i=0; i<deviceSetSetup.setDAQDevicesRaw.size(); ++i)settingDevicesRaw.add(deviceSetSetup.setDAQDevicesRaw.get(i) + ".RAW");
		if(settingDevicesRaw.size() > 0){
			//	create setting job
			settingRawJob = daqClient.createSettingJob(settingDevicesRaw);
		}

		//  Done
		doingSetupDaq = false;
	}

	//   Set up data acquisition for monitor devices
	void setupMonitorDaq(){
		//	Data Request
		String dataRequest = "@P,1000,f";

		//	Reading Devices
		Set<String> daqDevices = new HashSet<String>();
		// monitorReadingDevices must already be filled; an empty array leaves monitorReadingJob
		// null.
		for(int i=0; i<monitorReadingDevices.length; ++i){
			daqDevices.add(monitorReadingDevices[i] + dataRequest);
		}
		if(daqDevices.size() <= 0){
			if(messageWindow != null) messageWindow.info("No monitor devices to read", Color.RED);
			monitorReadingJob = null;
		} else {
			//	get reading job
			monitorReadingJob = daqClient.createReadingJob(daqDevices);
			//	Hook up callback
			monitorReadingJob.addDataCallback(monitorReadingJobCallback);
		}
		//  Clear hash table for monitor data read
		synchronized (hashMonitorReadings) {
			hashMonitorReadings.clear();
		}


		//  Basic Status Devices
		Set<String> daqDevicesBasicStatus = new HashSet<String>();
		for(int i=0; i<monitorBasicStatusDevices.length; ++i){
			// Basic status is read raw, and both the hex row and the on/off row show this one
			// word.
			daqDevicesBasicStatus.add(monitorBasicStatusDevices[i] + ".PRBSTS.RAW" + dataRequest);
		}
		if(daqDevicesBasicStatus.size() <= 0){
			if(messageWindow != null) messageWindow.info("No monitor basic status devices to read", Color.RED);
			monitorBasicStatusJob = null;
		} else {
			//	get reading job
			monitorBasicStatusJob = daqClient.createReadingJob(daqDevicesBasicStatus);
			//	Hook up callback
			monitorBasicStatusJob.addDataCallback(monitorBasicStatusJobCallback);
		}
		//  Clear hash table for monitor basic status data read
		synchronized (hashMonitorBasicStatus) {
			hashMonitorBasicStatus.clear();
		}

		//  Set up basic status scaling to decode basic status words
		monitorBasicStatusScaling = new BasicStatusScaling[monitorBasicStatusDevices.length];
		// There is one scaling per device, at the same index as in monitorBasicStatusDevices. An
		// entry is null when its lookup failed.
		for(int i=0; i<monitorBasicStatusDevices.length; ++i){
			monitorBasicStatusScaling[i] = getBasicStatusScaling(monitorBasicStatusDevices[i]);
		}
	}


	/**
	 * Get Basic Status Scaling for a device
	 * 
	 * @param deviceName
	 * @return basicStatusScaling, or null on error
	 */
	public BasicStatusScaling getBasicStatusScaling(String deviceName){
		//  Convert name to di, returning when error with messages
		int di = nameToDi(deviceName);
		// nameToDi has already reported the failure; 0 is its error value.
		if(di == 0) return null;
		//  Get scaling element using di
		Scalable scaling;

		try {
			// The property must be PRBSTS so the scaling decodes the same basic status word that
			// the .PRBSTS.RAW reading returns.
			scaling = ScalingFactory.getScaling(di, Property.Constants.PRBSTS.asInt());
		} catch (AcnetException e) {
			messageWindow.severe("Error getting device Scaling " + deviceName, Color.red);
			messageWindow.severe(e.toString(), Color.red);
			return null;
		}
		if(scaling == null){
			messageWindow.severe("Error getting basic status scaling for " + deviceName, Color.red);
			return null;
		}
		//  better be class instance
		if(!(scaling instanceof BasicStatusScaling)){
			messageWindow.severe("Error getting basic status scaling for " + deviceName, Color.red);
			return null;
		}
		//  Scaling is basic status
		return (BasicStatusScaling) scaling; 
	}


	/**
	 * Convert Device Name to device index (DI)
	 * 
	 * @param deviceName
	 * @return DI as int, or 0 on error
	 */
	public int nameToDi(String deviceName){
		//	Trim the device name just in case
		String dName = new String(deviceName).trim();
		//	Get the correct record from the dev database using names
		CachedResultSet deviceData;
		// The trimmed name goes through SQLQuote before it is placed in the query.
		String sql = "SELECT di FROM accdb.dbo.device WHERE name = " + DbServer.SQLQuote(dName);
		try {
			deviceData = ADBS.executeQuery(sql);
		} catch (SQLException e1) {
			e1.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ", Color.red);
			String errString = "   " + e1.getMessage();
			messageWindow.severe(errString, Color.red);
			return 0;
		}
		// No row means the name is unknown. 0 tells callers that the lookup failed.
		if(deviceData.size() < 1) {
			String errStr = dName + " is a Bad device";
			messageWindow.severe(errStr, Color.red);
			return 0;
		}
		//	Get di from record
		deviceData.first();
		// Column 1 is the di selected above.
		return deviceData.getInt(1);
	}

	//  Set up the present settings displays for the current device set
	void setupDataDisplays(){
		// Every slot is reset first, so a smaller set keeps no labels from the previous one.
		numDataDisplaySet = 0;
		//	Clear the present settings displays
		for(int i=0; i<maxDataDisplaySet; ++i){
			dataDisplaySetDataLabel[i].setText("");
			dataDisplaySetDataData[i].setText("NA");
			dataDisplaySetDataData[i].setForeground(Color.orange);
			dataDisplaySetDataPanel[i].setVisible(false);
		}
		//	Fill present settings display if there are setDevices
		if(deviceSetSetup.setDevices.size() > 0){
			numDataDisplaySet = deviceSetSetup.setDevices.size();
			if(numDataDisplaySet > maxDataDisplaySet) numDataDisplaySet = maxDataDisplaySet;
			for(int i=0; i<numDataDisplaySet; ++i){
				// Labels use setDevices, but DisplayUpdater reads hashReadings by setDAQDevices at
				// the same index. The two lists must stay parallel.
				dataDisplaySetDataLabel[i].setText(deviceSetSetup.setDevices.get(i) + "(S):");
				//  Will now get data from regular reading
				dataDisplaySetDataPanel[i].setVisible(true);
			}
		}

		numDataDisplaySetRaw = 0;
		//	Clear the raw present settings displays
		for(int i=0; i<maxDataDisplaySetRaw; ++i){
			dataDisplaySetRawDataLabel[i].setText("");
			dataDisplaySetRawDataData[i].setText("NA");
			dataDisplaySetRawDataData[i].setForeground(Color.orange);
			dataDisplaySetRawDataPanel[i].setVisible(false);
		}
		//	Fill raw present settings display if there are raw setDevices
		if(deviceSetSetup.setDevicesRaw.size() > 0){
			numDataDisplaySetRaw = deviceSetSetup.setDevicesRaw.size();
			if(numDataDisplaySetRaw > maxDataDisplaySetRaw) numDataDisplaySetRaw = maxDataDisplaySetRaw;
			for(int i=0; i<numDataDisplaySetRaw; ++i){
				dataDisplaySetRawDataLabel[i].setText(deviceSetSetup.setDevicesRaw.get(i) + "(S):");
				//   Will now get data from regular reading
				dataDisplaySetRawDataPanel[i].setVisible(true);
			}
		}
	}


	//  Number of columns, ignoring trailing empty ones
	public int excelCSVColLength(String[] colData){
		// Examples: {"a","b","",""} gives 2 and {"","",""} gives 0. An interior empty column still
		// counts, so {"a","","c"} gives 3.
		if(colData == null) return 0;
		int len = colData.length;
		if(len <= 0) return len;
		for(int i=colData.length-1; i>=0; --i){
			if(colData[i].length() > 0) return len;
			--len;
		}
		return len;
	}


	//  return type for reading next line in setup file
	class ReadFileLineReturnData{
		public String line = null;
		public int returnCode = 1;
	}
	/**
	 * returnCode 1 means an I/O error, and the reader is already closed. 0 with a null line means
	 * end of file. 0 with a line means a usable line.
	 */
	public ReadFileLineReturnData readFileLine(BufferedReader reader){

		//	Eliminate blank lines and lines with Comment in first column
		ReadFileLineReturnData readFileLineReturnData = new ReadFileLineReturnData();
		while(true){
			// Reset on each pass so a skipped line never leaks into the result.
			readFileLineReturnData.returnCode = 1;
			readFileLineReturnData.line = null;
			String line = null;

			try {
				line = reader.readLine();
				if(line == null) {
					readFileLineReturnData.returnCode = 0;
					return readFileLineReturnData;
				}
			} catch (IOException e) {
				messageWindow.severe("PIP2IT Set File Read Error " + e.getMessage(), Color.red);
				try {
					reader.close();
				} catch (IOException e1) {}
				return readFileLineReturnData;
			}

			readFileLineReturnData.returnCode = 0;
			readFileLineReturnData.line = line;
			// split drops trailing empty strings, so ",,," gives an empty array and a blank line
			// gives {""}. Both count as 0 columns below and are skipped.
			String[] fields = line.split(",");
			if(fields == null) continue;
			if(excelCSVColLength(fields) < 1) continue;
			// A line whose first field is Comment, in any case, is skipped.
			if(fields[0].equalsIgnoreCase("Comment")) continue;
			//	Good line
			return readFileLineReturnData;
		}
	}

	/**
	 * Returns a setup whose good flag is true only when the header is valid and end of file is
	 * reached. Bad data lines are reported and skipped; they do not fail the file. The first
	 * usable line must be the header.
	 */
	public DeviceSetSetup readSetupFile(){
		DeviceSetSetup rDeviceSetSetup = new DeviceSetSetup();
		Charset charset = Charset.forName("US-ASCII");
		BufferedReader reader = null;
		String line = null;
		//		1 for a set file, 2 for a save file
		int setupFileFormat = -1;

		//	Read in file
		//	Get Filename    Put up dialog first
		//        Set up default last read directory if first time
		if(lastSetupDir == null) lastSetupDir = new File(new String(standardCSVDataFilePathStringReal));
		// The chooser starts in standardCSVDataFilePathStringReal the first time, then in the
		// directory of the last chosen file.
		File sxDir = lastSetupDir;

		//  Set Default filename for chooser
		String fileName = new String(fileNameSetup);

		//  Invoke JFileChooser dialog
		JFileChooser jfc = new JFileChooser(sxDir);
		jfc.setSelectedFile(new File(sxDir, fileName));	
		int answer = jfc.showOpenDialog(jFrame);
		//  Cancelled
		if(answer != JFileChooser.APPROVE_OPTION) return rDeviceSetSetup;
		//  User selected a file.  Get file and parent directory to save default for later
		File xFile = jfc.getSelectedFile();
		//      Must be file (or might be directory)
		if(xFile.isDirectory()){
			if(messageWindow != null) messageWindow.info("No File Selected", Color.red);
			return rDeviceSetSetup;
		}

		//	Save defaults for next time
		File xFileDir = xFile.getParentFile();
		// The directory is remembered even if the file then fails to parse.
		lastSetupDir = xFileDir; 	

		//  Get file name and path
		String fName = xFile.getName();
		//	Save setup file information
		rDeviceSetSetup.setupFileName = new String(fName);
		rDeviceSetSetup.setupFileDirectory = xFile.getParentFile().getPath();
		//  Open Reader
		try {
			// The file is decoded as US-ASCII.
			reader = Files.newBufferedReader(xFile.toPath(), charset);
		} catch (IOException e) {
			messageWindow.severe("Read Error " + e.getMessage(), Color.red);
			return rDeviceSetSetup;
		}

		//	Analyze and Parse the header to determine the data layout.
		boolean firstLine = true;
		while(true) {
			if(firstLine){
				//  Get the first line of the file to analyze
				ReadFileLineReturnData readFileLineReturnData = readFileLine(reader);
				// readFileLine has already closed the reader after an I/O error.
				if(readFileLineReturnData.returnCode == 1) return rDeviceSetSetup;
				line = readFileLineReturnData.line;
				// End of file before any usable line means there is no header.
				if(line == null) {
					messageWindow.severe("Empty File ", Color.red);
					try {
						reader.close();
					} catch (IOException e1) {}
					return rDeviceSetSetup;
				}
			} else {
				ReadFileLineReturnData readFileLineReturnData = readFileLine(reader);
				if(readFileLineReturnData.returnCode == 1) return rDeviceSetSetup;
				//  End of file
				line = readFileLineReturnData.line;
				// End of file after the header is the only path that marks the setup good.
				if(line==null) {
					//	Good return
					rDeviceSetSetup.good = true;
					messageWindow.info(fName + " Successfully Read", darkGreen);
					return rDeviceSetSetup;
				}
			}

			//	Split the line into individual strings at Comma boundaries
			String[] fields = line.split(",");
			//	Check for basic validity
			if(firstLine){
				// The header needs at least 4 columns, for example "PIP2IT Device Set,,Version,1".
				// Field 0 picks the layout and field 2 must be "Version".
				if(excelCSVColLength(fields) < 4) {
					messageWindow.severe("Not a Valid PIP2IT Set/Save File", Color.red);
					try {
						reader.close();
					} catch (IOException e1) {}
					return rDeviceSetSetup;
				}
				//	Junk if the first words are not correct
				if((!fields[0].equalsIgnoreCase("PIP2IT Device Save")) && (!fields[0].equalsIgnoreCase("PIP2IT Device Set"))){
					messageWindow.severe("Not a Valid PIP2IT Set/Save File", Color.red);
					try {
						reader.close();
					} catch (IOException e1) {}
					return rDeviceSetSetup;
				}
				//	Save files have label and error columns
				if(fields[0].equalsIgnoreCase("PIP2IT Device Save")) setupFileFormat = 2;
				else setupFileFormat = 1;

				//	If incorrect Version notify
				if(!fields[2].equalsIgnoreCase("Version")){
					messageWindow.severe("Not a Valid PIP2IT Device Set/Save File", Color.red);
					try {
						reader.close();
					} catch (IOException e1) {}
					return rDeviceSetSetup;
				}
				int version = -1;
				try {
					// The version must parse as an integer; it is stored but not otherwise checked
					// here.
					version = Integer.parseInt(fields[3]);
				} catch (NumberFormatException e2) {
					messageWindow.severe("Illegal Version", Color.red);
					messageWindow.severe(line, Color.red);
					try {
						reader.close();
					} catch (IOException e1) {}
					return rDeviceSetSetup;
				}
				rDeviceSetSetup.version = version;
				firstLine = false;
				continue;
			}

			//	Eliminate blank lines
			int numColumns = excelCSVColLength(fields);
			if(numColumns < 1) continue;
			if(fields[0].equalsIgnoreCase("title")){
				if(numColumns < 2) continue;
				// Only the field after the keyword is used, so a title containing commas is cut at
				// its first comma.
				rDeviceSetSetup.title = new String(fields[1]);
			} else if(fields[0].equalsIgnoreCase("description")){
				if(numColumns < 2) continue;
				rDeviceSetSetup.description = new String(fields[1]);
			} else if(fields[0].equalsIgnoreCase("setting data")){
				// Save-file layout: setting data, name, label, value, read error.
				if(setupFileFormat == 2){

					//	Make sure and add check for correct number of columns before accessing array elements
					if(numColumns < 5) continue;
					//	Convert to upper case for device name in record
					char chars[] = fields[1].toUpperCase().trim().toCharArray();
					//	The colon is not there originally
					chars[1] = ':';
					//	If invalid device name or set value not a double, notify
					String deviceName = new String(chars);
					// The second character of the name is forced to ':', so "z_cachetest1" becomes
					// "Z:CACHETEST1". An unknown name skips the line.
					int di = 0;
					di = nameToDi(deviceName);
					if(di == 0){
						messageWindow.severe("Illegal device " + fields[1], Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					String label = new String(fields[2]).trim();
					double setValue = 0;
					try {
						setValue = Double.parseDouble(fields[3]);
					} catch (NumberFormatException e3) {
						messageWindow.severe("Illegal set Value", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					//	If errors on original setting, do not add with error Notice
					int error = -1;
					// Rows saved with a nonzero read error are skipped, so only values that were
					// read cleanly get restored.
					try {
						error = Integer.parseInt(fields[4]);
					} catch (NumberFormatException e4) {
						messageWindow.severe("Illegal Error", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					if(error != 0){
						messageWindow.severe(deviceName + " had read error " + error, Color.red);
						continue;
					}
					//	add values after all these checks
					rDeviceSetSetup.addSetDevice(deviceName, setValue, true, label);
				} else {
					//	Make sure and add check for correct number of columns before accessing array elements
					if(numColumns < 3) continue;
					//	Convert to upper case for device name in record
					char chars[] = fields[1].toUpperCase().trim().toCharArray();
					//	The colon is not there originally
					chars[1] = ':';
					//	If invalid device name or set value not a double, notify
					String deviceName = new String(chars);
					// Set-file layout: setting data, name, value, optional "disable", optional
					// label. The name is fixed up and checked the same way as above.
					int di = 0;
					di = nameToDi(deviceName);
					if(di == 0){
						messageWindow.severe("Illegal device " + fields[1], Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					double setValue = 0;
					try {
						setValue = Double.parseDouble(fields[2]);
					} catch (NumberFormatException e3) {
						messageWindow.severe("Illegal set Value", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					boolean deviceEnable = true;
					// Any fourth-column text other than "disable" leaves the device enabled.
					if(numColumns > 3){
						if(fields[3].length() > 0){
							//	Disabled
							fields[3] = fields[3].trim();
							if(fields[3].equalsIgnoreCase("disable"))deviceEnable = false;
						}
					}
					String label = "";
					if(numColumns > 4) label = new String(fields[4]).trim();
					//	Save values
					rDeviceSetSetup.addSetDevice(deviceName, setValue, deviceEnable, label);
				}


			} else if(fields[0].equalsIgnoreCase("setting raw data")){
				// Raw rows use the same two layouts, but their values are hexadecimal.
				if(setupFileFormat == 2){

					//	Make sure and add check for correct number of columns before accessing array elements
					if(numColumns < 5) continue;
					//	Convert to upper case for device name in record
					char chars[] = fields[1].toUpperCase().trim().toCharArray();
					//	The colon is not there originally
					chars[1] = ':';
					//	If invalid device name or set value not a hex integer, notify
					String deviceName = new String(chars);
					int di = 0;
					di = nameToDi(deviceName);
					if(di == 0){
						messageWindow.severe("Illegal device " + fields[1], Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					String label = new String(fields[2]).trim();
					int setValue = 0;
					try {
						// Radix 16 with no prefix: "1F" gives 31, while "0x1F" is rejected as an
						// illegal value.
						setValue = Integer.parseInt(fields[3], 16);
					} catch (NumberFormatException e3) {
						messageWindow.severe("Illegal set Value", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					//	If errors on original setting, do not add with error Notice
					int error = -1;
					try {
						error = Integer.parseInt(fields[4]);
					} catch (NumberFormatException e4) {
						messageWindow.severe("Illegal Error", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					//  If error in input put up notice and continue
					if(error != 0){
						messageWindow.severe(deviceName + " had read error " + error, Color.red);
						continue;
					}
					//	add values after all these checks
					rDeviceSetSetup.addSetDeviceRaw(deviceName, setValue, true, label);
				} else {
					//	Make sure and add check for correct number of columns before accessing array elements
					if(numColumns < 3) continue;
					//	Convert to upper case for device name in record
					char chars[] = fields[1].toUpperCase().trim().toCharArray();
					//	The colon is not there originally
					chars[1] = ':';
					//	If invalid device name or set value not a hex integer, notify
					String deviceName = new String(chars);
					int di = 0;
					di = nameToDi(deviceName);
					if(di == 0){
						messageWindow.severe("Illegal device " + fields[1], Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					int setValue = 0;
					try {
						setValue = Integer.parseInt(fields[2], 16);
					} catch (NumberFormatException e3) {
						messageWindow.severe("Illegal set Value", Color.red);
						messageWindow.severe(line, Color.red);
						continue;
					}
					boolean deviceRawEnable = true;
					if(numColumns > 3){
						if(fields[3].length() > 0){
							//	Disabled
							fields[3] = fields[3].trim();
							if(fields[3].equalsIgnoreCase("disable"))deviceRawEnable = false;
						}
					}
					String label = "";
					if(numColumns > 4) label = new String(fields[4]).trim();
					//	Save values
					rDeviceSetSetup.addSetDeviceRaw(deviceName, setValue, deviceRawEnable, label);
				}
			}
		}
	}

	//  Set the enabled devices to the values in the given tables; returns true if all settings succeeded
	public boolean setData(ArrayList<String> setDevices, ArrayList<String> setDAQDevices, ArrayList<Boolean> setDeviceEnable, Hashtable<String,DAQDataPoint> setDataHt, ArrayList<String> setDevicesRaw, ArrayList<String> setDAQDevicesRaw, ArrayList<Boolean> setDeviceRawEnable, Hashtable<String,DAQIntegerDataPoint> setRawDataHt)
	{
		// The lists are parallel by index: setDevices, setDAQDevices and setDeviceEnable, and
		// likewise the raw three. Values are looked up by the setDevices name and written to the
		// setDAQDevices name.
		boolean allSettingsSuccess = true;
		int numberSetDevices = 0;
		int numberSelectedToSet = 0;
		// The enabled count covers both lists and is taken before any write, for the summary
		// message.
		for(int i=0; i<setDAQDevices.size(); ++i){
			if(setDeviceEnable.get(i)) ++numberSelectedToSet;
		}
		for(int i=0; i<setDAQDevicesRaw.size(); ++i){
			if(setDeviceRawEnable.get(i)) ++numberSelectedToSet;
		}

		//	Set the regular devices
		for(int i=0; i<setDAQDevices.size(); ++i){
			//	Setup setting devices for setting if enabled
			if(setDeviceEnable.get(i)){
				String device = new String(setDAQDevices.get(i));
				String selectedDevice = new String(setDevices.get(i));
				// A device with no entry in the value table is reported and skipped, and the
				// remaining devices are still set.
				DAQDataPoint selectedDevicePoint = setDataHt.get(selectedDevice);
				if(selectedDevicePoint == null){
					messageWindow.severe("No Data For Device " + selectedDevice, Color.red);
					allSettingsSuccess = false;
				} else {
					double value = selectedDevicePoint.reading;
					//	Construct proto Double message field
					DAQData.Reply replyData = TimedNumberFactory.toProto(new TimedDouble(value));
					//	Make a synchronize Communication object
					SettingCommunication settingCommunication = new SettingCommunication(device, Thread.currentThread());				
					//	Make a callback to receive replies.
					DeviceSettingCallback deviceSettingCallback = new DeviceSettingCallback(settingCommunication);
					//	Register the callback; it is always removed afterwards
					settingJob.addDataCallback(deviceSettingCallback);
					//	Set the value. On attempt to set, generate JobExceptions
					try {
						// The callback is registered before the write so that an immediate reply
						// is not missed.
						settingJob.setData(device, replyData);
					} catch (JobException e) {
						messageWindow.severe(selectedDevice + " JobException on setting " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
						messageWindow.severe("       " + e.toString(), Color.red);
						//	Remove call back and go to next device
						settingJob.removeDataCallback(deviceSettingCallback);
						allSettingsSuccess = false;
						continue;
					}
					//	Wait for the callback to interrupt this thread, otherwise time out
					boolean timedOut = true;
					try {
						// This blocks the thread for up to 10 s. DeviceSettingCallback ends the
						// wait early by interrupting it. Three enabled devices that never reply
						// take 30 s. An interrupt from any other source also ends the wait, and
						// error then still holds its nonzero start value.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						timedOut = false;	
					}
					// On timeout, error and settingComplete are printed as they stand, normally
					// still their initial values.
					if(timedOut){
						messageWindow.severe(selectedDevice + " Setting Timeout " + " " + settingCommunication.error + " " + " " + settingCommunication.settingComplete, Color.red);
						settingJob.removeDataCallback(deviceSettingCallback);
						allSettingsSuccess = false;
					} else {
						if(settingCommunication.error != 0){
							messageWindow.severe(selectedDevice + " Setting Error " + " " + settingCommunication.error + " " + " " + settingCommunication.settingComplete, Color.red);
							settingJob.removeDataCallback(deviceSettingCallback);
							allSettingsSuccess = false;
						}else {
							settingJob.removeDataCallback(deviceSettingCallback);
							++numberSetDevices;
						}
					}
				}
			}
		}

		//	set the raw devices
		for(int i=0; i<setDAQDevicesRaw.size(); ++i){
			//	Setup setting devices for setting if enabled
			if(setDeviceRawEnable.get(i)){
				String daqDevice = new String(setDAQDevicesRaw.get(i));
				String rawDevice = daqDevice + ".RAW";
				String deviceRaw = new String(setDevicesRaw.get(i));
				DAQIntegerDataPoint daqIntegerDataPoint = setRawDataHt.get(deviceRaw);
				if(daqIntegerDataPoint == null){
					messageWindow.severe("No Data For Device " + deviceRaw, Color.red);
					allSettingsSuccess = false;
				} else {
					// The cast keeps the low 16 bits, so 0xFFFF (65535) is sent as -1, the same
					// bit pattern.
					Short value = (short) daqIntegerDataPoint.dataValue;
					//	Construct proto Short message field
					DAQData.Reply replyData = TimedNumberFactory.toProto(new TimedShort(value));
					//	Make a synchronize Communication object
					SettingCommunication settingCommunication = new SettingCommunication(daqDevice + ".RAW", Thread.currentThread());				
					//	Make a callback to receive replies.
					DeviceSettingCallback deviceSettingCallback = new DeviceSettingCallback(settingCommunication);
					//	Register the callback; it is always removed afterwards
					settingRawJob.addDataCallback(deviceSettingCallback);

					//	Set the value. On attempt to set, generate JobExceptions
					try {
						// Raw writes go to name + ".RAW", matching both the raw setting job and
						// the request the callback compares against.
						settingRawJob.setData(rawDevice, replyData);
					} catch (JobException e) {
						messageWindow.severe(deviceRaw + " JobException on setting " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
						messageWindow.severe("       " + e.toString(), Color.red);
						//	Remove call back and go to next device
						settingRawJob.removeDataCallback(deviceSettingCallback);
						allSettingsSuccess = false;
						continue;
					}
					//	Wait for the callback to interrupt this thread, otherwise time out
					boolean timedOut = true;
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						timedOut = false;	
					}
					if(timedOut){
						messageWindow.severe(deviceRaw + " Setting Timeout " + " " + settingCommunication.error + " " + " " + settingCommunication.settingComplete, Color.red);
						settingRawJob.removeDataCallback(deviceSettingCallback);
						allSettingsSuccess = false;
					} else {
						if(settingCommunication.error != 0){
							messageWindow.severe(deviceRaw + " Setting Error " + " " + settingCommunication.error + " " + " " + settingCommunication.settingComplete, Color.red);
							settingRawJob.removeDataCallback(deviceSettingCallback);
							allSettingsSuccess = false;
						}else {
							settingRawJob.removeDataCallback(deviceSettingCallback);
							++numberSetDevices;
						}
					}
				}
			}
		}
		String nSetStr = numberSetDevices + " devices Set out of " + numberSelectedToSet + " enabled Devices";
		messageWindow.info(nSetStr, darkGreen);
		return allSettingsSuccess;
	}

	//  Periodic update of the time and data displays
	class DisplayUpdater extends TimerTask{
		/**
		 * Runs on the Timer thread every 500 ms. Each table entry is fetched under that table's
		 * own lock, one entry at a time.
		 */
		public void run() {
			//	Show the current time
			timeLabel.setText(simpleDateFormat.format(new Date()));
			
			
			// Until a setup is established, only the clock updates.
			if(daqActive == false) return;

			//	Update monitor device display in fixed locations
			for(int i=0; i<numMonitorDisplayReading; ++i){
				//  Grab data point from hash table
				DAQDataPoint xDataPoint = null;
				synchronized (hashMonitorReadings) {
					xDataPoint = hashMonitorReadings.get(monitorReadingDevices[i]);
				}
				if(xDataPoint == null){
					monitorDisplayReadingDataData[i].setText("NA");
					monitorDisplayReadingDataData[i].setForeground(Color.orange);		                	
				} else {
					if(xDataPoint.error !=0 ){
						monitorDisplayReadingDataData[i].setText("Error");
						monitorDisplayReadingDataData[i].setForeground(Color.red);		                		
					} else {
						String txt = nf.format(xDataPoint.reading);
						// A single-character result gets two leading spaces, so "5" shows as "
						// 5".
						if(txt.length() <= 1) txt = "  " + txt;
						monitorDisplayReadingDataData[i].setText(txt);
						monitorDisplayReadingDataData[i].setForeground(darkGreen);
					}
				}
			}
			//	Update monitor basic status device display in fixed locations
			for(int i=0; i<numMonitorDisplayBasicStatusHex; ++i){
				//  Grab data point from hash table
				DAQIntegerDataPoint xDataPoint = null;
				synchronized (hashMonitorBasicStatus) {
					xDataPoint = hashMonitorBasicStatus.get(monitorBasicStatusDevices[i]);
				}
				if(xDataPoint == null){
					monitorDisplayBasicStatusHexDataData[i].setText("NA");
					monitorDisplayBasicStatusHexDataData[i].setForeground(Color.orange);		                	
				} else {
					if(xDataPoint.error !=0 ){
						monitorDisplayBasicStatusHexDataData[i].setText("Error");
						monitorDisplayBasicStatusHexDataData[i].setForeground(Color.red);		                		
					} else {
						// toHexString treats the value as unsigned, so -1 shows as "ffffffff".
						String txt = Integer.toHexString(xDataPoint.dataValue);
						if(txt.length() <= 1) txt = "  " + txt;
						monitorDisplayBasicStatusHexDataData[i].setText(txt);
						monitorDisplayBasicStatusHexDataData[i].setForeground(darkGreen);
					}
				}
			}
			//	Update monitor basic status On/Off device display in fixed locations
			for(int i=0; i<numMonitorDisplayBasicStatusOn; ++i){
				//  Grab data point from hash table
				DAQIntegerDataPoint daqIntegerDataPoint = null;
				synchronized (hashMonitorBasicStatus) {
					daqIntegerDataPoint = hashMonitorBasicStatus.get(monitorBasicStatusDevices[i]);
				}
				if(daqIntegerDataPoint == null){
					monitorDisplayBasicStatusOnDataData[i].setText("NA");
					monitorDisplayBasicStatusOnDataData[i].setForeground(Color.orange);		                	
				} else {
					if(daqIntegerDataPoint.error !=0 ){
						monitorDisplayBasicStatusOnDataData[i].setText("Error");
						monitorDisplayBasicStatusOnDataData[i].setForeground(Color.red);		                		
					} else {
						String txt = "Off";
						Color color = Color.red;
						// Scaling entry i belongs to monitorBasicStatusDevices[i].
						if(monitorBasicStatusScaling[i] == null){
							txt = "NA";
							color = Color.orange;
						} else if(monitorBasicStatusScaling[i].isOn(daqIntegerDataPoint.dataValue)){
							color = darkGreen;
							txt = "On";
						}
						monitorDisplayBasicStatusOnDataData[i].setText(txt);
						monitorDisplayBasicStatusOnDataData[i].setForeground(color);
					}
				}
			}


			//	Update regular device display
			for(int i=0; i<numDataDisplaySet; ++i){
				//  Grab data point from hash table
				DAQDataPoint daqDataPoint = null;
				synchronized (hashReadings) {
					daqDataPoint = hashReadings.get(deviceSetSetup.setDAQDevices.get(i));
				}
				if(daqDataPoint == null){
					dataDisplaySetDataData[i].setText("NA");
					dataDisplaySetDataData[i].setForeground(Color.orange);		                	
				} else {
					if(daqDataPoint.error !=0 ){
						dataDisplaySetDataData[i].setText("Error");
						dataDisplaySetDataData[i].setForeground(Color.red);		                		
					} else {
						String txt = nf.format(daqDataPoint.reading);
						if(txt.length() <= 1) txt = "  " + txt;
						dataDisplaySetDataData[i].setText(txt);
						dataDisplaySetDataData[i].setForeground(darkGreen);
					}
				}
			}

			//  See if we need to fill in starting Set Regular data
			if(deviceSetSetup.good && deviceSetSetup.startingSetDataFilled == false){                   
				// This repeats on every tick until the setup reports its starting data filled.
				// Only error-free readings are recorded.
				for(int i=0; i<deviceSetSetup.setDAQDevices.size(); ++i){
					//  Grab data point from hash table
					DAQDataPoint daqDataPoint = null;
					synchronized (hashReadings) {
						daqDataPoint = hashReadings.get(deviceSetSetup.setDAQDevices.get(i));
					}
					//  If we got the data and it doesn't have an error, save the data
					if(daqDataPoint != null){
						if(daqDataPoint.error == 0){
							//    Add starting set data
							deviceSetSetup.addStartingSetData(deviceSetSetup.setDAQDevices.get(i), daqDataPoint);
						}
					}
				}
			}            

			//	Update raw device display
			for(int i=0; i<numDataDisplaySetRaw; ++i){
				//  Grab data point from hash table
				DAQIntegerDataPoint daqIntegerDataPoint = null;
				synchronized (hashReadingsRaw) {
					daqIntegerDataPoint = hashReadingsRaw.get(deviceSetSetup.setDAQDevicesRaw.get(i));
				}
				if(daqIntegerDataPoint == null){
					dataDisplaySetRawDataData[i].setText("NA");
					dataDisplaySetRawDataData[i].setForeground(Color.orange);		                	
				} else {
					if(daqIntegerDataPoint.error !=0 ){
						dataDisplaySetRawDataData[i].setText("Error");
						dataDisplaySetRawDataData[i].setForeground(Color.red);		                		
					} else {
						String txt = Integer.toHexString(daqIntegerDataPoint.dataValue);
						// A one-digit hex value gets a leading zero, so 5 shows as "05".
						if(txt.length() <= 1) txt = "0" + txt;
						dataDisplaySetRawDataData[i].setText(txt);
						dataDisplaySetRawDataData[i].setForeground(darkGreen);
					}
				}
			}	

			//  See if we need to fill in starting Set Raw data
			if(deviceSetSetup.good == false) return;
			// Same as the regular set above, for raw readings.
			if(deviceSetSetup.startingSetRawDataFilled == false){                   
				for(int i=0; i<deviceSetSetup.setDAQDevicesRaw.size(); ++i){
					//  Grab data point from hash table
					DAQIntegerDataPoint daqIntegerDataPoint = null;
					synchronized (hashReadingsRaw) {
						daqIntegerDataPoint = hashReadingsRaw.get(deviceSetSetup.setDAQDevicesRaw.get(i));
					}
					//  If we got the data and it doesn't have an error, save the data
					if(daqIntegerDataPoint != null){
						if(daqIntegerDataPoint.error == 0){
							//    Add starting set data
							deviceSetSetup.addStartingSetRawData(deviceSetSetup.setDAQDevicesRaw.get(i), daqIntegerDataPoint);
						}
					}
				}
			}            

		}

	}

	//************************ Callback for dataChanged() reading
	class ReadingJobCallback extends TimedNumberCallback {
		/**
		 * Tracks whether this callback object has seen any error yet.
		 */
		boolean first = true;

		public ReadingJobCallback(){}

		public void dataChanged(String request, TimedNumber data) {
			if(request == null){
				return;
			}
			//      ignore data if not app is being updated from reading
			if(!daqActive) return;
			int error = 0;
			double value = 0.;
			long now = new Date().getTime();

			// Parse request to parse device names
			final int separatorIndex = request.indexOf(nameParseSeparator);
			if (separatorIndex < 0) {
				messageWindow.severe("Bad Data Request on data callback", Color.red);
				messageWindow.severe("    " + request, Color.red);
				//  Done with this callback
				return;
			}
			final String deviceWithSuffix = request.substring(0, separatorIndex);
			final String name = deviceWithSuffix.trim();

			//	Check for error class
			if (data instanceof TimedError) {
				TimedError timedError = (TimedError) data;
				final int ecode = timedError.getErrorNumber();
				// Facility 72, error 1 is silenced only when it is the first error this callback
				// sees. Every later error is reported.
				final int fcode = timedError.getFacilityCode();
				//  Dont report the first no special data error
				if((first == false) || (fcode != 72) || (ecode != 1)){
					//	Notify
					messageWindow.severe("Error on Reading " + deviceWithSuffix + "  " + fcode + " " + ecode, Color.red);
					messageWindow.severe("       " + timedError.getMessage(), Color.red);
				}
				first = false;
				int daqError = AcnetError.facilityErrorToErrorCode(fcode, ecode);

				//	Store in hashtable for update
				value = 0;        //   Value is 0 for an error reading
				// Errors are stored too, with value 0 and the converted code, so the display shows
				// "Error" rather than a stale value.
				long stamp = data.getTime();
				DAQDataPoint daqDataPoint = null;
				long count = 0;
				synchronized(hashReadings){
					daqDataPoint = hashReadings.get(name);
					if(daqDataPoint == null) count = 0;
					else {
						count = daqDataPoint.count;
						// At Long.MAX_VALUE the count restarts, and the increment below makes it
						// 1.
						if(count==Long.MAX_VALUE) count = 0;
					}
					++count;
					// The entry is replaced under the lock, so readers see either the old point or
					// the new one.
					hashReadings.remove(name);
					DAQDataPoint xDataPoint = new DAQDataPoint(daqError, value, stamp, count);
					hashReadings.put(name, xDataPoint);
				}
			} else {

				//	Get value and notify.
				if (data == null) {
					messageWindow.severe("bad data returned for device " + name, Color.red);
					System.out.println("bad data for request " + request);
					//  Done with this callback
					return;
				}
				//	Get value from Timed double
				value = data.doubleValue();
				//	Get the time and store in the hash table
				long stamp = data.getTime();
				DAQDataPoint xDataPoint = null;
				long count = 0;
				synchronized(hashReadings){
					xDataPoint = hashReadings.get(name);
					if(xDataPoint == null) count = 0;
					else {
						count = xDataPoint.count;
						if(count==Long.MAX_VALUE) count = 0;
					}
					++count;
					hashReadings.remove(name);
					hashReadings.put(name, new DAQDataPoint(0, value, stamp, count));
				}

				//  Fill in starting values for devices if not seen already
				if(deviceSetSetup.startingSetDataFilled == false){                        	

					// Starting values are added only from good readings, never from errors.
					deviceSetSetup.addStartingSetData(name, new DAQDataPoint(0, value, stamp, count));
				}

			}
		}          

	}

	//************************ Callback for dataChanged() reading Raw
	class ReadingRawJobCallback extends TimedNumberCallback {
		boolean first = true;

		public ReadingRawJobCallback(){}

		public void dataChanged(String request, TimedNumber data) {
			if(request == null){
				return;
			}
			//      ignore data if not app is being updated from reading
			if(!daqActive) return;
			int error = 0;
			int value = 0;
			long now = new Date().getTime();

			// Parse request to parse device names
			final int separatorIndex = request.indexOf(nameParseSeparatorRaw);
			// Cuts at the first '.', so "Z:CACHETEST1.RAW@P,1000,f" gives "Z:CACHETEST1".
			if (separatorIndex < 0) {
				messageWindow.severe("Bad Data Request on data callback", Color.red);
				messageWindow.severe("    " + request, Color.red);
				//  Done with this callback
				return;
			}
			final String deviceWithSuffix = request.substring(0, separatorIndex);
			final String name = deviceWithSuffix.trim();

			//	Check for error class for raw errors
			if (data instanceof TimedError) {
				TimedError timedError = (TimedError) data;
				final int ecode = timedError.getErrorNumber();
				final int fcode = timedError.getFacilityCode();
				//  Dont report the first no special data error
				if((first == false) || (fcode != 72) || (ecode != 1)){
					//	Notify
					messageWindow.severe("Error on Reading " + deviceWithSuffix + "  " + fcode + " " + ecode, Color.red);
					messageWindow.severe("       " + timedError.getMessage(), Color.red);
				}
				first = false;
				int daqError = AcnetError.facilityErrorToErrorCode(fcode, ecode);

				//	Store in hashtable for update
				value = 0;        //   Value is 0 for an error reading
				long stamp = data.getTime();
				DAQIntegerDataPoint daqIntegerDataPoint = null;
				long count = 0;
				synchronized(hashReadingsRaw){
					daqIntegerDataPoint = hashReadingsRaw.get(name);
					if(daqIntegerDataPoint == null) count = 0;
					else {
						count = daqIntegerDataPoint.count;
						if(count==Long.MAX_VALUE) count = 0;
					}
					++count;
					hashReadingsRaw.remove(name);
					DAQIntegerDataPoint xDataPoint = new DAQIntegerDataPoint(daqError, value, stamp, count);
					hashReadingsRaw.put(name, xDataPoint);
				}
			} else {

				//	Get value for raw and notify.
				if (data == null) {
					messageWindow.severe("bad data returned for device " + name, Color.red);
					System.out.println("bad data for request " + request);
					//  Done with this callback
					return;
				}
				//	Get value from Timed Integer
				value = data.intValue();
				//	Get the time and store in the hash table
				long stamp = data.getTime();
				DAQIntegerDataPoint xDataPoint = null;
				long count = 0;
				synchronized(hashReadingsRaw){
					xDataPoint = hashReadingsRaw.get(name);
					if(xDataPoint == null) count = 0;
					else {
						count = xDataPoint.count;
						if(count==Long.MAX_VALUE) count = 0;
					}
					++count;
					hashReadingsRaw.remove(name);
					hashReadingsRaw.put(name, new DAQIntegerDataPoint(0, value, stamp, count));
				}

				//  Fill in starting values for devices if not seen already
				if(deviceSetSetup.startingSetRawDataFilled == false){                        	

					deviceSetSetup.addStartingSetRawData(name, new DAQIntegerDataPoint(0, value, stamp, count));
				}
			}
		}          
	}

	//************************ Callback for dataChanged() reading Monitor
	class MonitorReadingJobCallback extends TimedNumberCallback {
		/**
		 * Monitor readings share the daqActive gate with the set readings, so they pause too while
		 * a new setup is established.
		 */
		boolean first = true;

		public MonitorReadingJobCallback(){}

		public void dataChanged(String request, TimedNumber data) {
			if(request == null){
				return;
			}
			//      ignore data if not app is being updated from reading
			if(!daqActive) return;
			int error = 0;
			double value = 0.;
			long now = new Date().getTime();

			// Parse request to parse device names
			final int separatorIndex = request.indexOf(nameParseSeparator);
			if (separatorIndex < 0) {
				messageWindow.severe("Bad Data Request on position callback", Color.red);
				messageWindow.severe("    " + request, Color.red);
				//  Done with this callback
				return;
			}
			final String deviceWithSuffix = request.substring(0, separatorIndex);
			final String name = deviceWithSuffix.trim();

			//	Check for error class
			if (data instanceof TimedError) {
				TimedError timedError = (TimedError) data;
				final int ecode = timedError.getErrorNumber();
				final int fcode = timedError.getFacilityCode();
				//  Dont report the first no special data error
				if((first == false) || (fcode != 72) || (ecode != 1)){
					//	Notify
					messageWindow.severe("Error on Reading " + deviceWithSuffix + "  " + fcode + " " + ecode, Color.red);
					messageWindow.severe("       " + timedError.getMessage(), Color.red);
				}
				first = false;
				int daqError = AcnetError.facilityErrorToErrorCode(fcode, ecode);

				//	Store in hashtable for update
				value = 0;        //   Value is 0 for an error reading
				long stamp = data.getTime();
				DAQDataPoint daqDataPoint = null;
				long count = 0;
				synchronized(hashMonitorReadings){
					daqDataPoint = hashMonitorReadings.get(name);
					if(daqDataPoint == null) count = 0;
					else {
						count = daqDataPoint.count;
						if(count==Long.MAX_VALUE) count = 0;
					}
					++count;
					hashMonitorReadings.remove(name);
					DAQDataPoint xDataPoint = new DAQDataPoint(daqError, value, stamp, count);
					hashMonitorReadings.put(name, xDataPoint);
				}
			} else {

				//	Get value and notify.
				if (data == null) {
					messageWindow.severe("bad data returned for device " + name, Color.red);
					System.out.println("bad data for request " + request);
					//  Done with this callback
					return;
				}
				//	Get value from Timed double
				value = data.doubleValue();
				//	Get the time and store in the hash table
				long stamp = data.getTime();
				DAQDataPoint xDataPoint = null;
				long count = 0;
				synchronized(hashMonitorReadings){
					xDataPoint = hashMonitorReadings.get(name);
					if(xDataPoint == null) count = 0;
					else {
						count = xDataPoint.count;
						if(count==Long.MAX_VALUE) count = 0;
					}
					++count;
					hashMonitorReadings.remove(name);
					hashMonitorReadings.put(name, new DAQDataPoint(0, value, stamp, count));
				}
			}	
		}          

	}


	/**
	 * A read-only window that shows a text stream such as help.xml.
	 */
	public class DisplayXMLFileFrame extends JFrame {
		JTextArea textArea;
		BufferedReader reader;
		JScrollPane scrollPane;

		DisplayXMLFileFrame(BufferedReader rdr, boolean monoSpaced, String title){
			reader = rdr;
			setPreferredSize(new Dimension(1200, 700));

			textArea = new JTextArea(30, 100);
			scrollPane = new JScrollPane(textArea);
			textArea.setEditable(false);
			if(monoSpaced) textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
			getContentPane().add(scrollPane);
			// The whole stream is read before the window is shown.
			fillArea();
			setTitle(title);
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			pack();
			setVisible(true);
			// Moves the caret to the start so the view opens at the first line.
			textArea.select(0, 0);
		}

		void fillArea(){
			String line = null;
			while(true){
				try {
					line = reader.readLine();
					if(line == null){
						try {
							reader.close();
						} catch (IOException e1) {}
						return;
					}
					//  Add line including line terminator to text area.
					textArea.append(line);
					textArea.append("\n");
				} catch (IOException e) {
					messageWindow.severe("Read Error " + e.getMessage(), Color.red);
					try {
						reader.close();
					} catch (IOException e1) {}
					return;
				}
			}
		}
	}


	//  Fixed size JLabel for holding data supplied later; short text is padded with figure spaces
	class JLabelFixedSize extends JLabel{
		private static final long serialVersionUID = 1L;
		StringBuffer sb;
		int size;

		JLabelFixedSize(int sizeBasic){
			sb = new StringBuffer(sizeBasic);
			size = sizeBasic;
		}

		public void setText(String text){
			// The JLabel constructor calls setText before sb is assigned, so that first call
			// passes through unpadded.
			if(sb == null){
				super.setText(text);
				return;
			}
			// Longer text is shown whole and the label grows to fit.
			if(text.length() > size){
				super.setText(text);
				return;
			}
			// With size 8, "1.5" becomes "1.5" followed by five U+2007 figure spaces. Figure
			// spaces have digit width, so the column keeps its size.
			sb.replace(0, text.length(), text);
			for(int i=text.length(); i<size; ++i){
				// A replace at the current end appends, so the buffer always ends exactly size
				// characters long.
				sb.replace(i, i + 1, "\u2007");
			}
			super.setText(sb.toString());
		}
	}

	//***************** set objects and  classes
	//  Communication between a setting thread and its callback
	class SettingCommunication {
		/**
		 * The callback thread writes these fields under this object's lock. The setting thread
		 * reads them after it wakes.
		 */
		public boolean settingComplete = false;
		/**
		 * It starts nonzero so that a wake-up without a reply still counts as a failed setting in
		 * setData.
		 */
		public int error = -763;
		public String dataRequest = null;
		public Thread thread = null;

		SettingCommunication(String req, Thread thrd){
			dataRequest = req;
			thread = thrd;
		}
	}      

	/**
	 * One of these is created per write. It is attached to a shared setting job, so it must filter
	 * replies by request.
	 */
	class DeviceSettingCallback extends TimedNumberCallback{
		SettingCommunication settingCommunication = null;

		DeviceSettingCallback(SettingCommunication settermp){
			settingCommunication = settermp;
		}

		public void dataChanged(String request, TimedNumber data) {
			if(request == null){
				return;
			}

			// With no communication object there is no thread to wake, so errors are only
			// reported.
			if(settingCommunication == null) {
				//	If error just notify
				if (data instanceof TimedError) {
					TimedError timedError = (TimedError) data;
					final int ecode = timedError.getErrorNumber();
					final int fcode = timedError.getFacilityCode();
					//	Notify
					messageWindow.severe("Error on Set" + fcode + " " + ecode, Color.red);
					messageWindow.severe("       " + timedError.getMessage(), Color.red);
				}
				//	Done in either case
				return;
			}

			//  Need check for valid dataRequest   Shouldn't be null
			if(settingCommunication.dataRequest == null){
				//	If error just notify
				if (data instanceof TimedError) {
					TimedError timedError = (TimedError) data;
					final int ecode = timedError.getErrorNumber();
					final int fcode = timedError.getFacilityCode();
					//	Notify
					messageWindow.severe("Error on Set" + fcode + " " + ecode, Color.red);
					messageWindow.severe("       " + timedError.getMessage(), Color.red);
				}
				//	Done in either case
				return;
			}

			//	Send data only for right request.
			if(!settingCommunication.dataRequest.equals(request)){
				// Replies for other devices on the same job are ignored.
				return;
			}

			//	If error just notify
			int errorCode = 0;
			if (data instanceof TimedError) {
				TimedError timedError = (TimedError) data;
				final int ecode = timedError.getErrorNumber();
				final int fcode = timedError.getFacilityCode();

				//	Notify
				messageWindow.severe("Error on Set" + fcode + " " + ecode, Color.red);
				messageWindow.severe("       " + timedError.getMessage(), Color.red);
				errorCode = AcnetError.facilityErrorToErrorCode(fcode, ecode);
			}
			// The result is 0 on success, otherwise the converted code. It is stored before the
			// interrupt so the woken thread sees it.
			synchronized(settingCommunication){
				settingCommunication.error = errorCode;
				settingCommunication.settingComplete = true;
			}
			//  Wake the waiting setting thread
			if(settingCommunication.thread != null) settingCommunication.thread.interrupt();
		}
	}
}
