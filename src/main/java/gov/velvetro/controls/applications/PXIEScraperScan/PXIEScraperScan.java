/*
 * Builds and runs a Swing tool that steps a scraper device from a start to a stop position while
 * reading up to four measurement devices, then fits, plots and saves the scan. Each input widget's
 * listener checks and normalises its value into a package field, and changes that touch devices or
 * timing call SetupDMQJobs, which disposes and recreates the periodic readback, setting and event
 * reading jobs. The jobs' callbacks fill the shared scanReadings and scanBasicStatus tables, which
 * DisplayUpdater reads under their locks on each Swing timer tick. The Start button copies the
 * current settings into a new DoScan, Stop and Resume drive that same object, and the scan asks
 * for a stop through a flag the timer polls. readDB pushes a stored setup record back through the
 * widgets so the same listeners run, writeDB stores the values in the matching column order, and
 * record 1 is written on close and read back at start.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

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
import java.util.TimerTask;

import javax.swing.BorderFactory;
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
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * The frame holds every scan setting as a package field, so the widget listeners, SetupDMQJobs,
 * the Start button, readDB and writeDB all read and write one shared set of values rather than
 * passing them around.
 */
public class PXIEScraperScan extends JControlsFrame implements DbServer.Constants{
	private static final long serialVersionUID = 1L;

	/**
	 * Colour for good readings and for informational messages; orange marks values not yet
	 * received and red marks errors.
	 */
	public final static Color darkGreen = new Color(0,100,0);
	/**
	 * Set by the constructor to this frame and used as the parent of the fit dialogs and the CSV
	 * file chooser, which centre on it.
	 */
	public static JFrame				jFrame = null;
	
	ApplicationMessageWindow messageWindow;
	JLabel						timeLabel;
	
	/**
	 * Formats the wall-clock label that DisplayUpdater refreshes on each timer tick.
	 */
	SimpleDateFormat								simpleDateFormat = new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	/**
	 * Formats the epoch-millisecond timestamps of each CSV row, keeping the milliseconds so
	 * readings taken close together stay distinguishable.
	 */
	SimpleDateFormat								timeStampFormat = new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");
	
    /*
     *  The set up files
     */
	Date											setupFileDate = new Date();
	/**
	 * Title offered as the default when writeDB asks for one; readDB and a successful writeDB
	 * replace it.
	 */
	String											setupFileTitle = "Initial";
	/**
	 * Mirrors the protection flag of the record last read or written; writeDB resets it to false
	 * because it always stores protection 0.
	 */
	boolean											setupFileProtected = false;

	/*
	 *  The definition of the scan
	 */
	int												measurementClockEvent;
	/**
	 * One of the delay-type combo items "H", "S" or "E"; it is placed verbatim in the event
	 * request string built by setupEvent.
	 */
	String											measurementDelayType;
	/**
	 * Delay in milliseconds after the clock event, or the period when the clock event is Periodic;
	 * the listener keeps it at 0 or above, and setupEvent raises it to at least 50 in the periodic
	 * case.
	 */
	int												measurementDelayOrPeriod;
	/**
	 * True when the clock event lies outside 0..255, which is the Periodic entry 256; recomputed
	 * by setupEvent and readDB and passed to DoScan.
	 */
	boolean											measurementPeriodic;
	/**
	 * Period in milliseconds of the scraper readback and status jobs; its listener keeps it at 50
	 * or more.
	 */
	int												readPeriod;
	/**
	 * Number of readings averaged per scan point, kept at 1 or more by its listener.
	 */
	int												numMeasurementAverage;  
	double											plotMin;
	double											plotMax;
	/**
	 * Passed to DoScan together with scraperDevicePositionReset; the checkbox label describes it
	 * as resetting the position on start when at a limit.
	 */
	boolean											resetPosition;
	
	/**
	 * Reading name with ':' as its second character; blank when the last entry was rejected.
	 */
	String											scraperDevice;
	double											scraperStart;
	double											scraperStop;
	double											scraperStepSize;
	/**
	 * False after a blank or rejected scraper name, in which case the reading panel is hidden.
	 */
	boolean 										scraperDeviceGood;
	/**
	 * Name with '_' as its second character, used by setupSetting to build the setting job; e.g.
	 * "Z:CACHEM" gives "Z_CACHEM".
	 */
	String											scraperDeviceSet;
	/**
	 * Looked up in resetPositionDeviceHt from scraperDevice; null when the device is not listed
	 * there.
	 */
	String 											scraperDevicePositionReset;
	/**
	 * Looked up in stepCountDownDeviceHt; when non-null it is added to the periodic job and shown
	 * on the scan panel, otherwise the panel shows "NA".
	 */
	String 											scraperDeviceStepCountDown;
	
	/**
	 * Sizes every per-device array, input row and display panel; set to 4 in jbInit, while the
	 * measurement table of a setup record holds room for 10.
	 */
	int												maxMeasurementDevices;
	/**
	 * Blank for an unused slot; a slot entered as "FAKE" is stored as "FAKE" plus its 1-based
	 * index, e.g. "FAKE1" for slot 0.
	 */
	String[]										measurementDevice;
	double[]										measurementMin;
	double[]										measurementMax;
	/**
	 * Recomputed by setupEvent: true exactly when the slot's name is non-blank. The display,
	 * DoScan, CSV columns and fitting use it to pick the active slots.
	 */
	boolean[]										measurementDeviceFlag;
	
	String											monitorDevice;
	double											monitorMin;
	double											monitorMax;
	int												monitorType;		//0-stop scan, 1-bad point
	/**
	 * True when a monitor name passed the name check; setupEvent recomputes it from whether
	 * monitorDevice is blank.
	 */
	boolean											monitorFlag;
	
	
	/**
	 * Formats displayed readings and backs the numeric text fields, so values appear with at most
	 * three decimals.
	 */
	NumberFormat				 					nf; // Format for 3 digits after decimal place
	NumberFormat				 					sciFormat; // Format for scientific notation
	NumberFormat					 				intFormat; // Format for integers

	/**
	 * Event counts passed to DoScan, both kept at 1 or more by their listeners.
	 */
	int												numEventsToWait;
	int												numEventsToWaitInitial;
	/**
	 * Passed to DoScan; the checkbox labels say they restore the initial settings on completion
	 * and on Stop.
	 */
	boolean											restoreInitialCompletion;
	boolean											restoreInitialStop;
	/**
	 * Plot style settings handed to DoScan and to the derivative and difference plot frames; the
	 * two checkbox listeners keep at least one of showPoints and connectPoints on.
	 */
	boolean											showPoints;
	boolean											connectPoints;
	int												lineWidth;
	int												pointSize;
	boolean											grid;
	boolean											plotOverlay;
	/**
	 * When true, every Stop click writes a CSV file into the automatic directory without asking.
	 */
	boolean											autoSaveFile;
	
	/**
	 * fakeData[i] is true when slot i is named "FAKE" plus its index; setupEvent then subscribes
	 * fakeDataEventDevice[i] in its place, so a simulated slot still follows the chosen clock
	 * event or period.
	 */
	boolean[]										fakeData;
	String[]										fakeDataEventDevice;
	
	/**
	 * Three tables in the order header, values, measurement; DBSimpleFile takes them together, and
	 * readDB and writeDB index its result sets and value strings in that same order.
	 */
	String											DBInfoLabel;
	String[]										DBTables;		// the table names, one per table
	DBSimpleFile 									dbFile;
	/**
	 * Setup record number; jbInit points it at record 1, the same record written with the title
	 * "Last Exit" when the program closes.
	 */
	int												setupFile;
	
	/**
	 * Reading name of the optional beam on/off device; beamOnOffDeviceSet is the same name with
	 * '_' as its second character, and the flag is true only when a name passed the check.
	 */
	String 											beamOnOffDevice;
	String 											beamOnOffDeviceSet;
	boolean											beamOnOffDeviceFlag; // true if not ""
	/**
	 * Rebuilt by setupSetting around the current setting job whenever the flag is true, and
	 * switched on before Start and Resume and off after Stop.
	 */
	BeamOnOff 										beamOnOff = null;
	
	/**
	 * Wires the DAQ client, callbacks, device tables, initial jobs, display timer and fit list,
	 * then loads setup record 1. messageWindow is used here, so the widgets from jbInit must
	 * already exist.
	 */
	public PXIEScraperScan(){
		super();
		
		jFrame = this;  // static copy of jframe pointer for other programs
		
		// The framework's support object is cast to DmqSupport to reach the shared DAQ client used
		// for every reading and setting job.
		daqClient = ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
		// The periodic and event reading callbacks both write into scanReadings, so DisplayUpdater
		// and DoScan see scraper, measurement, monitor and beam values in one table; status words
		// go to scanBasicStatus.
		dmqDeviceReadingCallbackPeriodic = new DMQDeviceReadingCallback(scanReadings);
		dmqDeviceBasicStatusCallbackPeriodic = new DMQDeviceBasicStatusCallback(scanBasicStatus);
		dmqDeviceReadingCallbackEvent = new DMQDeviceReadingCallback(scanReadings);
		
		//get the Ht for the reset position devices and step count Down devices
		for(int i = 0; i < resetPositionDeviceKey.length; i++){
			// Key and value arrays are paired by index, so both arrays must keep the same length
			// and order; a key that appears twice leaves the later value in the table.
			resetPositionDeviceHt.put(resetPositionDeviceKey[i], resetPositionDevice[i]);
		}
		for(int i = 0; i < stepCountDownDeviceKey.length; i++){
			stepCountDownDeviceHt.put(stepCountDownDeviceKey[i], stepCountDownDevice[i]);
		}
		
		// Creates the first periodic, setting and event jobs from the defaults; the periodic job
		// needs stepCountDownDeviceHt only through scraperDeviceStepCountDown, which stays at its
		// default here.
		setupDMQJobs.setupPeriodic();
		setupDMQJobs.setupSetting();
		setupDMQJobs.setupEvent();
		
		//the timer task that updates the displays, run by a Swing timer so that its label updates
		//and the Stop click it makes for the scan are on the Swing thread
		final DisplayUpdater displayUpdater = new DisplayUpdater();
		// Fires every 200 ms; the listener calls run directly, so DisplayUpdater never runs on a
		// separate timer thread.
		Timer displayTimer = new Timer(200, new ActionListener(){
			public void actionPerformed(ActionEvent e){ displayUpdater.run(); }
		});
		// The first refresh waits one second so the jobs created above have a chance to deliver
		// data before labels change from "NA".
		displayTimer.setInitialDelay(1000);
		displayTimer.start();
		
		// Create the possible fits and their selection boxes
		// The index selects them in the array list
		beamSizeFits.add(new EdgeGaussianBeamSizeFit());
		// beamSizeFits and beamSizeFitCBs are parallel lists: fit i pairs with checkbox i. The Fit
		// button, both dialogs, readDB and writeDB walk them in this order, so the stored fit
		// columns follow this registration order.
		beamSizeFitCBs.add(fitEdgeGaussianCB);
		indexEdgeGaussianFit = 0;  // this is the index in the arraylist
		
		beamSizeFits.add(new EdgeUniformBeamSizeFit());
		beamSizeFitCBs.add(fitEdgeUniformCB);
		indexEdgeUniformFit = 1;  // this is the index in the arraylist
		
		beamSizeFits.add(new HoleGaussianBeamSizeFit());
		beamSizeFitCBs.add(fitHoleGaussianCB);
		indexHoleGaussianFit = 2;  // this is the index in the arraylist

		// With setupFile at 1 this restores the settings stored at the last close, going through
		// the widgets so each listener rechecks them.
		if(setupFile > 0)readDB(setupFile);
		messageWindow.info("Program Started", darkGreen);
	}
	
	
	/**
	 * ApplicationManager.init must run before the frame is built, because the constructor takes
	 * the DAQ client from ApplicationManager.
	 */
	public static void main(String[] args){
		ApplicationManager.init(args);
		PXIEScraperScan app = new PXIEScraperScan();
		app.setSize(1200, 850);
		app.setLocation(20,20);
	}
	
	/**
	 * Assigns every default before the widget that shows it is created, since each widget is
	 * seeded from its field; then lays out the title, scan definition, plot options, fit, scan
	 * control and message panels.
	 */
	protected void jbInit() throws Exception{
		
		UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
		
        // Default values prior to reading data from setup file
		measurementClockEvent = 256;
		measurementDelayType = "H";
		measurementDelayOrPeriod = 1000;
		measurementPeriodic = true;
		readPeriod = 1000;
		numMeasurementAverage = 1;
		plotMin = 0;
		plotMax = 10;
		resetPosition = true;
		
		// The four default scraper names match the Z:CACHEM entries of the reset and count-down
		// tables, so the default device has all its companion devices without a lookup.
		scraperDevice = "Z:CACHEM";
		scraperDeviceSet ="Z_CACHEM";
		scraperDevicePositionReset = "Z&CACHEM";
		scraperDeviceStepCountDown = "Z_CACHEM";
		scraperStart = 0;
		scraperStop = 10;
		scraperStepSize = .1;
		scraperDeviceGood = true;
		
		maxMeasurementDevices = 4;
		measurementDevice = new String[maxMeasurementDevices];
		measurementMin = new double[maxMeasurementDevices];
		measurementMax = new double[maxMeasurementDevices];
		measurementDeviceFlag = new boolean[maxMeasurementDevices];
		fakeData = new boolean[maxMeasurementDevices];
		fakeDataEventDevice = new String[maxMeasurementDevices];
		for(int i = 0; i < maxMeasurementDevices; i++){
			measurementDeviceFlag[i] = false;
			// Slot 0 starts as a simulated device so a scan can run without real hardware; every
			// other slot starts blank.
			if(i == 0)measurementDevice[i] = new String("FAKE");
			else measurementDevice[i] = new String("");
			measurementMin[i] = 0;
			measurementMax[i] = 10;
			fakeData[i] = false;
			// Built from the slot index, e.g. index 0 gives "Z:CACHM1" and index 3 gives
			// "Z:CACHM4".
			fakeDataEventDevice[i] = new String("Z:CACHM" + (i+1));
		}
		
		monitorDevice = new String("");
		monitorMin = 0;
		monitorMax = 10;
		monitorType = 0;
		monitorFlag = false;
		
		nf = new DecimalFormat("#0.###");  // Format for 3 digits after decimal place
		sciFormat = new DecimalFormat("0.###E0");
		intFormat = new DecimalFormat("#0");  // Integer format

		numEventsToWait = 1;
		numEventsToWaitInitial = 1;
		restoreInitialCompletion = true;
		restoreInitialStop = true;
		showPoints = true;
		connectPoints = true;
		lineWidth = 1;
		pointSize = 6;
		grid = true;
		plotOverlay = false;
		autoSaveFile = true;
		
		beamOnOffDevice = "";
		beamOnOffDeviceSet = "";
		beamOnOffDeviceFlag = false;
		
		// Everything sits in topPanel: title north, middle panels centre, message window south.
		getContentPane().setLayout(new BorderLayout());
		
		//******* the topPanel definition
		JPanel topPanel = new JPanel(new BorderLayout());
		getContentPane().add(topPanel);

		/*
		 * Put the title in the first row
		 */
		JPanel titlePanel = new JPanel(new BorderLayout());
		// The title and the time label stack in a grid bag at rows 0 and 1 of the same column.
		topPanel.add(titlePanel, BorderLayout.NORTH);
		JPanel titlePanelType = new JPanel();
		GridBagLayout gridbag1 = new GridBagLayout();
		titlePanelType.setLayout(gridbag1);
		GridBagConstraints gbc1 = new GridBagConstraints();
		titlePanel.add(titlePanelType,BorderLayout.CENTER);
		
		JPanel titlePanelC = new JPanel();
		titlePanelC.setLayout(new BorderLayout());
		JLabel titleLabel = new JLabel("PIP2IT Scraper Scan");
		Font labelFont = titleLabel.getFont();
		titleLabel.setFont(labelFont.deriveFont(labelFont.getSize() + 6.0f));
		titlePanelC.add(titleLabel, BorderLayout.CENTER);
		gbc1.gridx=0;
		gbc1.gridy=0;
		gbc1.gridwidth=1;
		gbc1.anchor = GridBagConstraints.CENTER;
		gbc1.anchor = GridBagConstraints.CENTER;
		gridbag1.setConstraints(titlePanelC,gbc1);
		titlePanelType.add(titlePanelC);
	
		// Shows "No Data Yet" until the first DisplayUpdater tick writes the current date and
		// time.
		timeLabel = new JLabel("No Data Yet");
		gbc1.gridx=0;
		gbc1.gridy=1;
		gbc1.gridwidth=1;
		gbc1.anchor = GridBagConstraints.CENTER;
		gridbag1.setConstraints(timeLabel,gbc1);
		titlePanelType.add(timeLabel);

		
		/*
		 * *****************Middle Panels
		 */
  		JPanel middlePanels = new JPanel(new BorderLayout());
		topPanel.add(middlePanels, BorderLayout.CENTER);

		//***************  The scan definition panel
		JPanel inputPanelsType = new JPanel();
		// The scan definition is a four-column grid; inputPanelsriw counts rows and inputPanelsic
		// is the first column. Rows run: setup buttons, scraper, averaging and plot limits, beam
		// on/off beside measurement device 1, devices 2 to 4, monitor, waits and read period, then
		// restore on stop beside the clock event controls.
		GridBagLayout gridbagtIP = new GridBagLayout();
		inputPanelsType.setLayout(gridbagtIP);
		GridBagConstraints gbcIP = new GridBagConstraints();
		inputPanelsType.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Scan Definition",
				TitledBorder.CENTER,TitledBorder.TOP));
		middlePanels.add(inputPanelsType,BorderLayout.NORTH);
		int inputPanelsriw = 0;
		int inputPanelsic = 0;

		JPanel inputPanelRW = null;
		
		//********* Row 1, the setup file buttons and selectors
		inputPanelRW = new JPanel();
		gbcIP.gridx=inputPanelsic;
		gbcIP.gridy=inputPanelsriw;
		// The setup-file buttons alone span all four columns of row 0.
		gbcIP.gridwidth=4;
		gbcIP.anchor = GridBagConstraints.CENTER;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		// selectFile lets the user pick a stored record; readDB returns at once for a number of 0
		// or below, so no values change when nothing is picked.
		readSetupB = new JButton("Read Setup");
		readSetupB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int f = selectFile(DBSimpleFile.BY_FILE, false);
				readDB(f);
			}
		});
		inputPanelRW.add(readSetupB);
		
		// A null title makes writeDB ask for one, and true is passed as thisSave to
		// DBSimpleFile.writeDB; record numbers of 0 or below are ignored.
		writeSetupB = new JButton("Write Setup");
		writeSetupB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int f = selectFile(DBSimpleFile.BY_FILE, true);
				writeDB(f,null,true);
			}
		});
		inputPanelRW.add(writeSetupB);

		utilitySetupB = new JButton("Setup File Utility");
		utilitySetupB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The popup opens at the button's top-left corner with the protect, unprotect and
				// delete entries.
				utilitySetupPopup.show(utilitySetupB, 0, 0);	
			}
		});
		inputPanelRW.add(utilitySetupB);
		
		utilitySetupPopup = new JPopupMenu();
		JMenuItem protectingMenuItem = new JMenuItem("Protect File");
		protectingMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Each utility entry asks for a record and stops if the number is 0 or below, so a
				// cancelled choice never reaches the database.
				int selectedFile = selectFile(DBSimpleFile.BY_FILE, false);
				if(selectedFile <= 0)return;
				changeDBProtection(selectedFile,true);
			}
		});
		utilitySetupPopup.add(protectingMenuItem);
		
		JMenuItem unprotectingMenuItem = new JMenuItem("UnProtect File");
		unprotectingMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int selectedFile = selectFile(DBSimpleFile.BY_FILE, false);
				if(selectedFile <= 0)return;
				changeDBProtection(selectedFile,false);
			}
		});
		utilitySetupPopup.add(unprotectingMenuItem);
		
		JMenuItem deleteMenuItem = new JMenuItem("Delete File");
		deleteMenuItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int selectedFile = selectFile(DBSimpleFile.BY_FILE, false);
				if(selectedFile <= 0)return;
				// true makes DBSimpleFile show its own dialog before deleting.
				deleteDB(selectedFile,true);
			}		
		});
		utilitySetupPopup.add(deleteMenuItem);
		
		inputPanelsriw++;
		
		//********* Row 2, the scraper device name and its start, stop and step size
		gbcIP.anchor = GridBagConstraints.EAST;
		// From here single-column cells are right-aligned.
		gbcIP.gridwidth=1;
		
		inputPanelRW = new JPanel();
		JLabel utcxsnLabel =new JLabel("Scraper Device:");
		// Seeded with a String, so getValue returns a String and the listener can cast it
		// directly.
		scraperDeviceTF = new JFormattedTextField(new String(scraperDevice));
		scraperDeviceTF.setColumns(14);
		// COMMIT_OR_REVERT commits a valid edit when focus leaves, which fires the value listener
		// below; an invalid edit is discarded.
		scraperDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		// Normalises the entered scraper name, checks it against the device database, derives the
		// set, reset and count-down names, stops a running scan and rebuilds the periodic and
		// setting jobs; the event job is left alone because it holds no scraper device.
		scraperDeviceTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				// Trimmed and upper-cased so " z:cachem " and "Z:CACHEM" are the same entry.
				String deviceUI = (String)scraperDeviceTF.getValue();	
				deviceUI = deviceUI.trim();
				deviceUI = deviceUI.toUpperCase();
				// A blank entry clears every scraper name, hides the reading panel and rebuilds
				// the jobs around the empty name.
				if(deviceUI.length() == 0){
					String text = deviceUI;
					if(text.length()!=0)deviceUI = text;
					boolean goodName = false;
					scraperDevice = new String(deviceUI);
					scraperDeviceSet = new String(deviceUI);
					scraperDevicePositionReset = null;
					scraperDeviceStepCountDown = null;
					scraperDeviceGood = goodName;
					scraperScanDataPanel.setVisible(false);
					scraperDeviceTF.setValue(deviceUI);
					if(doScanActive != null && doScanActive.getScanning())stopButton.doClick();
					setupDMQJobs.setupPeriodic();
					setupDMQJobs.setupSetting();
					return;
				}
				boolean goodName = true;

				// Fewer than four characters is rejected. Otherwise the second character is forced
				// to ':', e.g. "z_cachem" becomes "Z:CACHEM", and nameToDi must find the name in
				// the device database.
				if(deviceUI.length()<4){
					messageWindow.severe("Illegal Name",Color.RED);
					goodName = false;
				}else{
					StringBuffer newN = new StringBuffer(deviceUI);
					newN.setCharAt(1,':');
					deviceUI = newN.toString();
					if(nameToDi(deviceUI) != 0) 
						scraperDevice = new String(deviceUI);
					else
						goodName = false;
				}
				// A failed check blanks the name rather than keeping the previous one.
				if(goodName == false){
					deviceUI = new String("");
					scraperDevice = new String(deviceUI);
					goodName = false;
				}
				scraperDeviceGood = goodName;
				if(!goodName)scraperScanDataPanel.setVisible(false);
				// A rejected name takes the same path as a blank one, so the scan is stopped and
				// the jobs are rebuilt without a scraper.
				if(!goodName){
					scraperDevice = new String(deviceUI);
					scraperDeviceSet = new String(deviceUI);
					scraperDevicePositionReset = null;
					scraperDeviceStepCountDown = null;
					scraperDeviceTF.setValue(deviceUI);
					if(doScanActive != null && doScanActive.getScanning())stopButton.doClick();
					setupDMQJobs.setupPeriodic();
					setupDMQJobs.setupSetting();
					return;
				}
				
				if(!deviceUI.equals(deviceUI))deviceUI = deviceUI;
				// When normalisation changed the text, this setValue fires the listener once more;
				// that second pass produces the same string, and an equal value raises no further
				// event.
				scraperDeviceTF.setValue(deviceUI);

				scraperDeviceGood = true;
				// Shows the reading panel, relabelled with the checked name.
				scraperScanDataLabel.setText(scraperDevice + ": ");
				scraperScanDataPanel.setVisible(true);			
				
				// Set char at 1 to '_' give prestandard 1 name
				StringBuffer newN = new StringBuffer(scraperDevice);
				// Forcing '_' as the second character gives the set name, e.g. "Z:CACHEM" becomes
				// "Z_CACHEM".
				newN.setCharAt(1,'_');
				scraperDeviceSet = newN.toString();
				
				// Set the position reset device and the step countDown device, if any
				scraperDevicePositionReset = resetPositionDeviceHt.get(scraperDevice);
				// Both lookups return null for devices not in the tables; setupPeriodic then omits
				// the count-down device and DoScan receives a null reset device.
				scraperDeviceStepCountDown = stepCountDownDeviceHt.get(scraperDevice);
				if(scraperDevicePositionReset == null)System.out.println("Position Reset Device is null");
				else System.out.println("Position Reset Device is " + scraperDevicePositionReset);
				if(scraperDeviceStepCountDown == null)System.out.println("Step Count Down Device is null");
				else System.out.println("Step Count Down Device is " + scraperDeviceStepCountDown);

				// A device change mid-scan clicks Stop, which also runs the auto-save and restore
				// options of the Stop path, before the jobs switch to the new device.
				if(doScanActive != null && doScanActive.getScanning())stopButton.doClick();
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		utcxsnLabel.setLabelFor(scraperDeviceTF);
		inputPanelRW.add(utcxsnLabel);
		inputPanelRW.add(scraperDeviceTF);
		
		gbcIP.gridx=inputPanelsic;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);

		inputPanelRW = new JPanel();
		JLabel trigmaxLabel =new JLabel("Scan Start (mm):");
		// The nf formatter shows up to three decimals and hands back a Number, which the listener
		// converts to double.
		scraperStartTF = new JFormattedTextField(nf);
		scraperStartTF.setColumns(10);
		scraperStartTF.setValue(new Double(scraperStart));
		trigmaxLabel.setLabelFor(scraperStartTF);
		// A new start position also becomes the plot minimum through plotMinTF's own listener,
		// e.g. entering 2.5 sets both scraperStart and plotMin to 2.5.
		scraperStartTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e) {
				Number value = (Number)scraperStartTF.getValue();
				scraperStart = value.doubleValue();
				// Setting the value it already holds fires no property change, so this does not
				// re-enter the listener.
				scraperStartTF.setValue(scraperStartTF.getValue());
				plotMinTF.setValue(scraperStart);
			}
		});
		scraperStartTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

		inputPanelRW.add(trigmaxLabel);
		inputPanelRW.add(scraperStartTF);
		
		gbcIP.gridx=inputPanelsic+1;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		inputPanelRW = new JPanel();
		JLabel trignomLabel =new JLabel("Scan Stop (mm):");
		scraperStopTF = new JFormattedTextField(nf);
		scraperStopTF.setColumns(10);
		scraperStopTF.setValue(new Double(scraperStop));
		trignomLabel.setLabelFor(scraperStopTF);
		// A new stop position also becomes the plot maximum through plotMaxTF's listener.
		scraperStopTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)scraperStopTF.getValue();
				scraperStop = value.doubleValue();
				scraperStopTF.setValue(scraperStopTF.getValue());
				plotMaxTF.setValue(scraperStop);
			}
		});
		scraperStopTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(trignomLabel);
		inputPanelRW.add(scraperStopTF);
		
		gbcIP.gridx=inputPanelsic+2;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		inputPanelRW = new JPanel();
		JLabel trigfracLabel =new JLabel("Scan Stepsize (mm):");
		scraperStepSizeTF = new JFormattedTextField(nf);
		scraperStepSizeTF.setColumns(10);
		scraperStepSizeTF.setValue(new Double(scraperStepSize));
		trigfracLabel.setLabelFor(scraperStepSizeTF);
		// Keeps the step magnitude at 0.1 or more while keeping its sign: 0.05 becomes 0.1, 0
		// becomes 0.1, -0.05 becomes -0.1, and 0.25 or -0.3 pass unchanged.
		scraperStepSizeTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)scraperStepSizeTF.getValue();
				scraperStepSize = value.doubleValue();
				if(scraperStepSize >= 0){
					if(scraperStepSize < .1)scraperStepSize = .1;
				}else{
					if(scraperStepSize > -.1)scraperStepSize = -.1;
				}
				// If the value was clamped, this fires the listener once more with the clamped
				// value, which then passes unchanged.
				scraperStepSizeTF.setValue(scraperStepSize);
			}
		});
		scraperStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(trigfracLabel);
		inputPanelRW.add(scraperStepSizeTF);
		
		gbcIP.gridx=inputPanelsic+3;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		
		//********* Row 3, the measurement averaging and the plot limits
		inputPanelsriw++;
		inputPanelRW = new JPanel();
		JLabel avgLabel =new JLabel("Number to Average:");
		// An Integer seed gives the field an integer formatter, so getValue returns a whole
		// number.
		numMeasurementAverageTF = new JFormattedTextField(new Integer(numMeasurementAverage));
		numMeasurementAverageTF.setColumns(4);
		numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
		avgLabel.setLabelFor(numMeasurementAverageTF);
		numMeasurementAverageTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)numMeasurementAverageTF.getValue();
				numMeasurementAverage = value.intValue();
				// Zero or negative entries become 1, so there is always at least one reading per
				// point.
				if(numMeasurementAverage <= 0)numMeasurementAverage = 1;
				numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
			}
		});
		numMeasurementAverageTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(avgLabel);
		inputPanelRW.add(numMeasurementAverageTF);
		
		gbcIP.gridx=inputPanelsic;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		inputPanelRW = new JPanel();
		JLabel plotminLabel =new JLabel("Plot Min:");
		plotMinTF = new JFormattedTextField(nf);
		plotMinTF.setColumns(10);
		plotMinTF.setValue(new Double(plotMin));
		plotminLabel.setLabelFor(plotMinTF);
		plotMinTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				// Plot limits may be entered in either order; the Start button swaps them if the
				// minimum exceeds the maximum.
				Number value = (Number)plotMinTF.getValue();
				plotMin = value.doubleValue();
				plotMinTF.setValue(plotMinTF.getValue());
			}
		});
		plotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(plotminLabel);
		inputPanelRW.add(plotMinTF);
		
		gbcIP.gridx=inputPanelsic+1;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		inputPanelRW = new JPanel();
		JLabel plotmaxLabel =new JLabel("Plot Max:");
		plotMaxTF = new JFormattedTextField(nf);
		plotMaxTF.setColumns(10);
		plotMaxTF.setValue(new Double(plotMax));
		plotmaxLabel.setLabelFor(plotMaxTF);
		plotMaxTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)plotMaxTF.getValue();
				plotMax = value.doubleValue();
				plotMaxTF.setValue(plotMaxTF.getValue());
			}
		});
		plotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(plotmaxLabel);
		inputPanelRW.add(plotMaxTF);
		
		gbcIP.gridx=inputPanelsic+2;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		// HTML in the label splits it over two lines; the listener copies the state into
		// resetPosition.
		resetPositionCB = new JCheckBox("<html>Reset Position on <br>Start if at Limit");
        resetPositionCB.setSelected(resetPosition);
        resetPositionCB.addActionListener(new ActionListener(){
          	public void actionPerformed(ActionEvent e){
           		resetPosition = resetPositionCB.isSelected();
           	}
        });   
        gbcIP.gridx=inputPanelsic+3;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.anchor = GridBagConstraints.CENTER;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(resetPositionCB,gbcIP);
		inputPanelsType.add(resetPositionCB);
		// Later single-column cells go back to right alignment after this centred checkbox.
		gbcIP.anchor = GridBagConstraints.EAST;
		
		//********* Row 4, the beam On/Off device
		inputPanelsriw++;
		inputPanelRW = new JPanel();
		JLabel beamOnOffLabel =new JLabel("Beam On/Off Device:");
		beamOnOffDeviceTF = new JFormattedTextField(new String(beamOnOffDevice));
		beamOnOffDeviceTF.setColumns(14);
		beamOnOffDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		// Same checks as the scraper name, but a rejected or blank entry leaves the beam device
		// unset, hides its panel, stops a running scan and rebuilds the periodic and setting jobs,
		// which both use the set name.
		beamOnOffDeviceTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				String deviceUI = (String)beamOnOffDeviceTF.getValue();	
				deviceUI = deviceUI.trim();
				deviceUI = deviceUI.toUpperCase();
				String deviceName;
				// A blank entry is allowed and simply turns the beam on/off control off.
				if(deviceUI.length() == 0){
					deviceName = "";
					beamOnOffDevice = new String(deviceName);  // done, here name is not valid
				}else{
				
					// Too short to hold the second-character separator, so the entry is rejected
					// and treated as blank.
					if(deviceUI.length()<4){
						messageWindow.severe("Illegal Name",Color.RED);
						deviceName = "";
						beamOnOffDevice = new String(deviceName);  // done, invalid name
					}else{
						// Second character forced to ':', e.g. "p_abc1" becomes "P:ABC1" before
						// the database lookup.
						StringBuffer newN = new StringBuffer(deviceUI);
						newN.setCharAt(1,':');
						deviceName = newN.toString();
						if(nameToDi(deviceName) != 0) 
							beamOnOffDevice = new String(deviceName); // valid
						else{
							deviceName = "";
							beamOnOffDevice = new String(deviceName); //done,invalid name
						}
					}
				}
				    // valid name with possible update, or, no name, or, invalid case
				if(!deviceUI.equals(deviceName))deviceUI = deviceName;
				beamOnOffDeviceTF.setValue(deviceUI);
				
				// The set name, second character '_', is what both the periodic job reads and the
				// setting job writes; the flag is true only when a name passed.
				if(deviceUI.length() <= 0){
					beamOnOffDeviceSet = "";  //done, no valid set device
				    beamOnOffDeviceFlag = false;						
				}else{
					StringBuffer newN = new StringBuffer(deviceUI);
					newN.setCharAt(1,'_');
					beamOnOffDeviceSet = newN.toString();
					beamOnOffDeviceFlag = true;
				}
				// The display resets to "NA" until the next periodic reading for the new name
				// arrives.
				beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice + "(S): ");
				beamOnOffDeviceSetDataData.setText("NA");
				beamOnOffDeviceSetDataData.setForeground(Color.orange);
				if(beamOnOffDeviceFlag){
					beamOnOffDeviceSetDataPanel.setVisible(true);
				}else{
					beamOnOffDeviceSetDataPanel.setVisible(false);
				}
				if(doScanActive != null && doScanActive.getScanning())stopButton.doClick();  // stop the scan
				
				// Both jobs are rebuilt, because setupPeriodic adds the beam set name to the
				// readback and setupSetting adds it to the setting job and rebuilds beamOnOff.
				setupDMQJobs.setupPeriodic();
				setupDMQJobs.setupSetting();
			}
		});
		beamOnOffLabel.setLabelFor(beamOnOffDeviceTF);
		inputPanelRW.add(beamOnOffLabel);
		inputPanelRW.add(beamOnOffDeviceTF);
		
		gbcIP.gridx=inputPanelsic+3;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);


		//********* Rows for the measurement devices, the first one shares the beam On/Off row
		JPanel[] measurementDevicePanel = new JPanel[maxMeasurementDevices];
		// Arrays of fields indexed like measurementDevice, so slot ii's listeners write to
		// measurementDevice[ii], measurementMin[ii] and measurementMax[ii].
		measurementDeviceTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMinTF = new JFormattedTextField[maxMeasurementDevices];
		measurementMaxTF = new JFormattedTextField[maxMeasurementDevices];
		// One grid row per slot; slot 0 shares the beam on/off row because inputPanelsriw is not
		// advanced before the loop.
		for(int ii = 0; ii < maxMeasurementDevices; ii++){
			
			measurementDevicePanel[ii] = new JPanel();
			JLabel utcimeasurementDeviceLabel =new JLabel("Measurement Device " + (ii+1) + ":");
			// The field is created before the rename, so slot 0 shows "FAKE" while
			// measurementDevice[0] becomes "FAKE1"; writeDB stores the field text, and reading it
			// back renumbers it through the listener.
			measurementDeviceTF[ii] = new JFormattedTextField(new String(measurementDevice[ii]));
            if(measurementDevice[ii].equals("FAKE"))measurementDevice[ii] = 
            		new String(measurementDevice[ii] + (ii+1));
			measurementDeviceTF[ii].setColumns(14);
			measurementDeviceTF[ii].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			// Each slot gets its own listener instance carrying its index.
			measurementDeviceTF[ii].addPropertyChangeListener ("value", new MeasurementDeviceTFPropListener(ii));
			utcimeasurementDeviceLabel.setLabelFor(measurementDeviceTF[ii]);
			
			measurementDevicePanel[ii].add(utcimeasurementDeviceLabel);
			measurementDevicePanel[ii].add(measurementDeviceTF[ii]);
			
			gbcIP.gridx=inputPanelsic;
			gbcIP.gridy=inputPanelsriw;
			gbcIP.gridwidth=1;
			gridbagtIP.setConstraints(measurementDevicePanel[ii],gbcIP);
			inputPanelsType.add(measurementDevicePanel[ii]);
			
			JPanel measurementMinPanel = new JPanel();
			JLabel lastTrigStartLabel =new JLabel("Measurement Min " + (ii+1) + ":");
			measurementMinTF[ii] = new JFormattedTextField(nf);
			measurementMinTF[ii].setColumns(10);
			measurementMinTF[ii].setValue(new Double(measurementMin[ii]));
			lastTrigStartLabel.setLabelFor(measurementMinTF[ii]);
			measurementMinTF[ii].addPropertyChangeListener ("value", new MeasurementMinTFPropListener(ii));
			measurementMinTF[ii].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			measurementMinPanel.add(lastTrigStartLabel);
			measurementMinPanel.add(measurementMinTF[ii]);
			
			gbcIP.gridx=inputPanelsic+1;
			gbcIP.gridy=inputPanelsriw;
			gbcIP.gridwidth=1;
			gridbagtIP.setConstraints(measurementMinPanel,gbcIP);
			inputPanelsType.add(measurementMinPanel);
			
			JPanel measurementMaxPanel = new JPanel();
			JLabel lastTrigDelayLabel =new JLabel("Measurement Max " + (ii+1) + ":");
			measurementMaxTF[ii] = new JFormattedTextField(nf);
			measurementMaxTF[ii].setColumns(10);
			measurementMaxTF[ii].setValue(new Double(measurementMax[ii]));
			lastTrigDelayLabel.setLabelFor(measurementMaxTF[ii]);
			measurementMaxTF[ii].addPropertyChangeListener ("value", new MeasurementMaxTFPropListener(ii));
			measurementMaxTF[ii].setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			measurementMaxPanel.add(lastTrigDelayLabel);
			measurementMaxPanel.add(measurementMaxTF[ii]);
			
			gbcIP.gridx=inputPanelsic+2;
			gbcIP.gridy=inputPanelsriw;
			gbcIP.gridwidth=1;
			gridbagtIP.setConstraints(measurementMaxPanel,gbcIP);
			inputPanelsType.add(measurementMaxPanel);
			
			// After the loop the row counter points below the last slot, where the monitor row
			// goes.
			inputPanelsriw++;
		}

		//********* Row for the monitor device and its display parameters
		inputPanelRW = new JPanel();
		JLabel utcmonitorDeviceLabel =new JLabel("Monitor Device:");
		monitorDeviceTF = new JFormattedTextField(new String(monitorDevice));
		monitorDeviceTF.setColumns(14);
		monitorDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		// Checks the monitor name like the other devices; only the event job is rebuilt, because
		// the monitor is read there alongside the measurement devices.
		monitorDeviceTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				String deviceUI = (String)monitorDeviceTF.getValue();	
				deviceUI = deviceUI.trim();
				deviceUI = deviceUI.toUpperCase();
				// A blank monitor turns monitoring off, hides its panel, stops a running scan and
				// drops the monitor from the event job.
				if(deviceUI.length() == 0){
					String text = deviceUI;
					monitorFlag = false;
					monitorScanDataPanel.setVisible(false);
					monitorDevice = text;
					monitorDeviceTF.setValue(text);
					if(doScanActive != null && doScanActive.getScanning())stopButton.doClick();  // stop the scan
					setupDMQJobs.setupEvent();
					return;
				}
				boolean goodName = true;
				// Short names are rejected; longer ones get ':' as the second character and must
				// be found by nameToDi.
				if(deviceUI.length()<4){
					messageWindow.severe("Illegal Name",Color.RED);
					goodName = false;
				}else{					
					StringBuffer newN = new StringBuffer(deviceUI);
					newN.setCharAt(1,':');
					deviceUI = newN.toString();
					if(nameToDi(deviceUI) != 0) 
						monitorDevice = new String(deviceUI);
					else
						goodName = false;  
				}
				// A rejected monitor is cleared rather than kept, so the scan runs without
				// monitoring.
				if(goodName == false){
					monitorDevice = new String("");
					monitorFlag = false;
					deviceUI = new String(monitorDevice);
					monitorScanDataPanel.setVisible(false);
					monitorDeviceTF.setValue(deviceUI);
					if(doScanActive != null && doScanActive.getScanning())stopButton.doClick();  // stop the scan
					setupDMQJobs.setupEvent();
					return;
				}
				if(!deviceUI.equals(deviceUI))deviceUI = deviceUI;
				// Set here, then recomputed by setupEvent from whether monitorDevice is blank.
				monitorFlag = true;
				monitorDeviceTF.setValue(deviceUI);

				monitorScanDataLabel.setText(monitorDevice + ":");
				monitorScanDataPanel.setVisible(true);								
				if(doScanActive != null && doScanActive.getScanning())stopButton.doClick();  // stop the scan
				// setupEvent adds the monitor to the event job unless it is already one of the
				// measurement devices.
				setupDMQJobs.setupEvent();
			}
		});
		utcmonitorDeviceLabel.setLabelFor(monitorDeviceTF);
		inputPanelRW.add(utcmonitorDeviceLabel);
		inputPanelRW.add(monitorDeviceTF);
		
		gbcIP.gridx=inputPanelsic;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);

		inputPanelRW = new JPanel();
		JLabel monitorminLabel =new JLabel("Monitor Min:");
		monitorMinTF = new JFormattedTextField(nf);
		monitorMinTF.setColumns(10);
		monitorMinTF.setValue(new Double(monitorMin));
		monitorminLabel.setLabelFor(monitorMinTF);
		monitorMinTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)monitorMinTF.getValue();
				monitorMin = value.doubleValue();
				monitorMinTF.setValue(monitorMinTF.getValue());
			}
		});
		monitorMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(monitorminLabel);
		inputPanelRW.add(monitorMinTF);
		
		gbcIP.gridx=inputPanelsic+1;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		inputPanelRW = new JPanel();
		JLabel monitormaxLabel =new JLabel("Monitor Max:");
		monitorMaxTF = new JFormattedTextField(nf);
		monitorMaxTF.setColumns(10);
		monitorMaxTF.setValue(new Double(monitorMax));
		monitormaxLabel.setLabelFor(monitorMaxTF);
		monitorMaxTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)monitorMaxTF.getValue();
				monitorMax = value.doubleValue();
				monitorMaxTF.setValue(monitorMaxTF.getValue());
			}
		});
		monitorMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(monitormaxLabel);
		inputPanelRW.add(monitorMaxTF);
		
		gbcIP.gridx=inputPanelsic+2;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		inputPanelRW = new JPanel();
		JLabel monitortypeLabel =new JLabel("Monitor Type:");
		// Item index equals monitorType: 0 stops the scan, 1 marks a bad point.
		monitorTypeCB = new JComboBox();
		monitorTypeCB.addItem("Stop Scan");
		monitorTypeCB.addItem("Bad Point");
		monitorTypeCB.setSelectedIndex(monitorType);
		monitorTypeCB.setBackground(Color.white);
		monitorTypeCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				monitorType = monitorTypeCB.getSelectedIndex();
			}
		});
		monitortypeLabel.setLabelFor(monitorTypeCB);
		inputPanelRW.add(monitortypeLabel);
		inputPanelRW.add(monitorTypeCB);
		
		gbcIP.gridx=inputPanelsic+3;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		//********* Next row, the restore initial position box and event wait fields
		inputPanelsriw++;
		// The listener only copies the state; DoScan receives the value when Start is clicked.
		restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
		restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
        restoreInitialCompletionCB.addActionListener(new ActionListener(){
          	public void actionPerformed(ActionEvent e){
        		restoreInitialCompletion = restoreInitialCompletionCB.isSelected();
           	}
        });
        gbcIP.gridx=inputPanelsic;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(restoreInitialCompletionCB,gbcIP);
		inputPanelsType.add(restoreInitialCompletionCB);
		
		inputPanelRW = new JPanel();
		JLabel waitEventsLabel =new JLabel("Data Wait (Events):");
		// The field's Integer value is replaced only when clamped, so an unchanged valid entry
		// fires no second event.
		numEventsToWaitTF = new JFormattedTextField(new Integer(numEventsToWait));
		numEventsToWaitTF.setColumns(4);
		waitEventsLabel.setLabelFor(numEventsToWaitTF);
		numEventsToWaitTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)numEventsToWaitTF.getValue();
				numEventsToWait = value.intValue();
				Integer value1 = (Integer)numEventsToWaitTF.getValue();
				// Fewer than one event becomes 1, e.g. 0 or -3 becomes 1.
				if(numEventsToWait < 1){
					numEventsToWait = 1;
					value1 = new Integer(numEventsToWait);
				}
				numEventsToWaitTF.setValue(value1);
			}
		});
		numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(waitEventsLabel);
		inputPanelRW.add(numEventsToWaitTF);
		
		gbcIP.gridx=inputPanelsic+1;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		inputPanelRW = new JPanel();
		JLabel waitEventsInitialLabel =new JLabel("Initial Wait (Events):");
		numEventsToWaitInitialTF = new JFormattedTextField(new Integer(numEventsToWaitInitial));
		numEventsToWaitInitialTF.setColumns(4);
		waitEventsInitialLabel.setLabelFor(numEventsToWaitInitialTF);
		numEventsToWaitInitialTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)numEventsToWaitInitialTF.getValue();
				numEventsToWaitInitial = value.intValue();
				Integer value1 = (Integer)numEventsToWaitInitialTF.getValue();
				if(numEventsToWaitInitial < 1){
					numEventsToWaitInitial = 1;
					value1 = new Integer(numEventsToWaitInitial);
				}
				numEventsToWaitInitialTF.setValue(value1);
			}
		});
		numEventsToWaitInitialTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(waitEventsInitialLabel);
		inputPanelRW.add(numEventsToWaitInitialTF);
		
		gbcIP.gridx=inputPanelsic+2;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);
		
		inputPanelRW = new JPanel();
		JLabel readPeriodScraperLabel =new JLabel("read Period(mSec):");
		// intFormat shows whole milliseconds; the parsed value comes back as a Number.
		readPeriodTF = new JFormattedTextField(intFormat);
		readPeriodTF.setValue(new Integer(readPeriod));
		readPeriodTF.setColumns(10);
		readPeriodScraperLabel.setLabelFor(readPeriodTF);
		readPeriodTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)readPeriodTF.getValue();
				readPeriod = value.intValue();
				Integer valueN = new Integer(readPeriod);
				// Periods under 50 ms become 50, e.g. 20 becomes 50, and the periodic jobs are
				// then recreated with the new period.
				if(readPeriod < 50){
					readPeriod = 50;
					valueN = new Integer(readPeriod);
				}
				readPeriodTF.setValue(valueN);
				setupDMQJobs.setupPeriodic();
			}
		});
		readPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		inputPanelRW.add(readPeriodScraperLabel);
		inputPanelRW.add(readPeriodTF);

		gbcIP.gridx=inputPanelsic+3;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(inputPanelRW,gbcIP);
		inputPanelsType.add(inputPanelRW);

		//********* Last row, the restore initial position on stop
		inputPanelsriw++;
		restoreInitialStopCB = new JCheckBox("<html>Restore Initial Settings <br>on a Stop");
		restoreInitialStopCB.setSelected(restoreInitialStop);
        restoreInitialStopCB.addActionListener(new ActionListener(){
          	public void actionPerformed(ActionEvent e){
           		restoreInitialStop = restoreInitialStopCB.isSelected();
           	}
        });
        gbcIP.gridx=inputPanelsic;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(restoreInitialStopCB,gbcIP);
		inputPanelsType.add(restoreInitialStopCB);

		//********* the database info and, in the same row, the clock event info
		DBInfoLabel ="Scan Setup Parameters";
		/*
		 * header, values, measurement
		 */
		String dbtable1[] = new String[] { "appdb.scanowner.pxiescraperscanparmsheaderv7",
				"appdb.scanowner.pxiescraperscanparmsvaluesv7",
				"appdb.scanowner.pxiescraperscanparmsmeasurementv7" };
		// Same order as dbtable1: header, values, measurement; the order must match vals in
		// writeDB and the result sets in readDB.
		DBTables = new String[] { "scanownerw.pxiescraperscanparmsheaderv7",
				"scanownerw.pxiescraperscanparmsvaluesv7",
				"scanownerw.pxiescraperscanparmsmeasurementv7" };
		dbFile = new DBSimpleFile(DBInfoLabel,DBTables,this);
		// Record 1 is both the startup record and the record written on close.
		setupFile = 1;
		int measurementClockEventRead = -1; // this is set in read
		// Only the clock event index is read here, because the combo below is built now and should
		// start on the stored event; the rest of the record is applied by the constructor's
		// readDB.
		if(setupFile > 0)measurementClockEventRead = readDBClockeventIndex(setupFile);
		if(measurementClockEventRead >= 0)measurementClockEvent = measurementClockEventRead;  //set it
		// Display the clockevent
		JPanel avsensedClockEventPanel = new JPanel();
		JLabel avsensedClockEventLabel =new JLabel("Clock Event");
		// Includes the Periodic entry and omits event names and descriptions, so items are bare
		// two-digit hex numbers or "Periodic".
		measurementClockEventJComboBox = new ClockEventJComboBox(true, false, false);
		String item=measurementClockEventJComboBox.itemString(measurementClockEvent);
		measurementClockEventJComboBox.setSelectedItem(item);
		measurementClockEventJComboBox.setBackground(Color.white);
		// Updates measurementClockEvent from the selected item, clears the delay only on a switch
		// from Periodic to a clock event, and rebuilds the event job.
		measurementClockEventJComboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				int oldIndex = measurementClockEvent;
				String selectedItem = (String)measurementClockEventJComboBox.getSelectedItem();
				measurementClockEvent = measurementClockEventJComboBox.eventFromItem(selectedItem);
				// No reset when the previous choice was already an event 0..255 or the new choice
				// is Periodic. From Periodic (256) with 1000 ms to event 0x0f, the delay becomes
				// 0, so an old period is not reused as an event delay.
				if((oldIndex >= 0 && oldIndex <= 255) || 
						measurementClockEvent < 0 || measurementClockEvent > 255){
					measurementClockEventJComboBox.setSelectedItem(selectedItem);
				}else{
					measurementDelayOrPeriod = 0;  //clear the period when going from periodic to an event
					measurementClockEventJComboBox.setSelectedItem(selectedItem);
					Integer value1 = new Integer(measurementDelayOrPeriod);
					// Setting the field fires its listener, which also rebuilds the event job
					// before the call below does it again.
					measurementDelayOrPeriodTF.setValue(value1);		
				}
				setupDMQJobs.setupEvent();			
			}
		});
		avsensedClockEventLabel.setLabelFor(measurementClockEventJComboBox);
		avsensedClockEventPanel.add(avsensedClockEventLabel);
		avsensedClockEventPanel.add(measurementClockEventJComboBox);
		
		gbcIP.gridx=inputPanelsic+1;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(avsensedClockEventPanel,gbcIP);
		inputPanelsType.add(avsensedClockEventPanel);
		
		JPanel delayTypePanel = new JPanel();
		JLabel delayTypeLabel =new JLabel("Delay Type");
		measurementDelayTypeCB = new JComboBox();
		// The index matches the current delay type against the three items, falling back to 0
		// ("H") when none matches.
		int typeIndex = 0;
		String ts = "H";
		measurementDelayTypeCB.addItem(ts);
		if(measurementDelayType.equals(ts))typeIndex = 0;
		ts = "S";
		measurementDelayTypeCB.addItem(ts);
		if(measurementDelayType.equals(ts))typeIndex = 1;
		ts = "E";
		measurementDelayTypeCB.addItem(ts);
		if(measurementDelayType.equals(ts))typeIndex = 2;
		measurementDelayTypeCB.setSelectedIndex(typeIndex);
		// Reading the selection back makes the field equal to a combo item even if it held
		// something else.
		measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
		measurementDelayTypeCB.setBackground(Color.white);
		measurementDelayTypeCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
				// The delay type is part of each event request string, so the event job is
				// rebuilt.
				setupDMQJobs.setupEvent();
			}
		});
		delayTypeLabel.setLabelFor(measurementDelayTypeCB);
		delayTypePanel.add(delayTypeLabel);
		delayTypePanel.add(measurementDelayTypeCB);
		
		gbcIP.gridx=inputPanelsic+2;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(delayTypePanel,gbcIP);
		inputPanelsType.add(delayTypePanel);
		
		JPanel delayPeriodOnTFPanel = new JPanel();
		JLabel readPeriodVACLabel =new JLabel("Delay/Period(mSec):");
		measurementDelayOrPeriodTF = new JFormattedTextField(intFormat);
		measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
		measurementDelayOrPeriodTF.setColumns(10);
		readPeriodVACLabel.setLabelFor(measurementDelayOrPeriodTF);
		measurementDelayOrPeriodTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)measurementDelayOrPeriodTF.getValue();
				// Only negatives are clamped here, to 0; the 50 ms minimum for the periodic case
				// is applied by setupEvent, which also rewrites this field.
				measurementDelayOrPeriod = value.intValue();
				Integer valueN = new Integer(measurementDelayOrPeriod);
				if(measurementDelayOrPeriod < 0){
					measurementDelayOrPeriod = 0;
					valueN = new Integer(measurementDelayOrPeriod);
				}
				measurementDelayOrPeriodTF.setValue(valueN);
				setupDMQJobs.setupEvent();
			}
		});
		measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		delayPeriodOnTFPanel.add(readPeriodVACLabel);
		delayPeriodOnTFPanel.add(measurementDelayOrPeriodTF);

		gbcIP.gridx=inputPanelsic+3;
		gbcIP.gridy=inputPanelsriw;
		gbcIP.gridwidth=1;
		gridbagtIP.setConstraints(delayPeriodOnTFPanel,gbcIP);
		inputPanelsType.add(delayPeriodOnTFPanel);
		
		//******************* Center of the middle panel, the plot options and the beam size fit
		
		JPanel optionsPanelsType = new JPanel();
		GridBagLayout gridbagtOP = new GridBagLayout();
		optionsPanelsType.setLayout(gridbagtOP);
		GridBagConstraints gbcOP = new GridBagConstraints();
		// Plot options and the fit panel sit side by side with 10-pixel gaps left and right.
		gbcOP.insets = new Insets(0,10,0,10);
		middlePanels.add(optionsPanelsType,BorderLayout.CENTER);
		
		JPanel rightinputPanelsType = new JPanel();
		GridBagLayout gridbagtRIP = new GridBagLayout();
		rightinputPanelsType.setLayout(gridbagtRIP);
		GridBagConstraints gbcRIP = new GridBagConstraints();
		rightinputPanelsType.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Plot Options",
				TitledBorder.CENTER,TitledBorder.TOP));
		gbcOP.gridx=0;
		gbcOP.gridy=0;
		gridbagtOP.setConstraints(rightinputPanelsType,gbcOP);
		optionsPanelsType.add(rightinputPanelsType);
		
		//********* Row 1 of the plot options panel
        showPointsCB = new JCheckBox("Show Points");
        showPointsCB.setSelected(showPoints);
        showPointsCB.addActionListener(new ActionListener(){
          	public void actionPerformed(ActionEvent e){
            	showPoints = showPointsCB.isSelected();
            	// Turning off points while lines are also off switches lines back on, so the plot
            	// always draws something.
            	if(!showPoints && !connectPoints){
            		connectPoints = true;
            		connectPointsCB.setSelected(connectPoints);
            	}
           	}
        });
        gbcRIP.gridx=0;
		gbcRIP.gridy=0;
		gbcRIP.anchor = GridBagConstraints.WEST;
		gbcRIP.gridwidth=1;
		gridbagtRIP.setConstraints(showPointsCB,gbcRIP);
		rightinputPanelsType.add(showPointsCB);

        connectPointsCB = new JCheckBox("Connect Points");
        connectPointsCB.setSelected(connectPoints);
        connectPointsCB.addActionListener(new ActionListener(){
          	public void actionPerformed(ActionEvent e){
           		connectPoints = connectPointsCB.isSelected();
           		// The mirror rule: turning off lines while points are off switches points back on.
           		if(!showPoints && !connectPoints){
           			showPoints = true;
           			showPointsCB.setSelected(showPoints);
           		}
           	}
        });
        gbcRIP.gridx=0;
		gbcRIP.gridy=1;
		gbcRIP.anchor = GridBagConstraints.WEST;
		gbcRIP.gridwidth=1;
    	gridbagtRIP.setConstraints(connectPointsCB,gbcRIP);
		rightinputPanelsType.add(connectPointsCB);
		
        gridCB = new JCheckBox("Grid");
        gridCB.setSelected(grid);
        gridCB.addActionListener(new ActionListener(){
          	public void actionPerformed(ActionEvent e){
           		grid = gridCB.isSelected();
           	}
        });
        gbcRIP.gridx=1;
		gbcRIP.gridy=0;
		gbcRIP.anchor = GridBagConstraints.WEST;
		gbcRIP.gridwidth=1;
    	gridbagtRIP.setConstraints(gridCB,gbcRIP);
		rightinputPanelsType.add(gridCB);

		plotOverlayCB = new JCheckBox("Plot Overlay");
		plotOverlayCB.setSelected(plotOverlay);
		plotOverlayCB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				plotOverlay = plotOverlayCB.isSelected();
			}
		});
		gbcRIP.gridx=1;
		gbcRIP.gridy=1;
		gbcRIP.anchor = GridBagConstraints.WEST;
		gbcRIP.gridwidth=1;
		gridbagtRIP.setConstraints(plotOverlayCB,gbcRIP);
		rightinputPanelsType.add(plotOverlayCB);
		
		//********* lineWidth and pointSize
		JPanel lineWidthPanel = new JPanel();
		JLabel lineWidthLabel =new JLabel("Line Width: ");
		lineWidthTF = new JFormattedTextField(new Integer(lineWidth));
		lineWidthTF.setColumns(4);
		lineWidthLabel.setLabelFor(lineWidthTF);
		lineWidthTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)lineWidthTF.getValue();
				lineWidth = value.intValue();
				Integer value1 = (Integer)lineWidthTF.getValue();
				// Widths under 1 become 1; pointSize below follows the same rule.
				if(lineWidth < 1){
					lineWidth = 1;
					value1 = new Integer(lineWidth);
				}
				lineWidthTF.setValue(value1);
			}
		});
		lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		lineWidthPanel.add(lineWidthLabel);
		lineWidthPanel.add(lineWidthTF);
		
		gbcRIP.gridx=2;
		gbcRIP.gridy=0;
		gbcRIP.anchor = GridBagConstraints.EAST;
		gridbagtRIP.setConstraints(lineWidthPanel,gbcRIP);
		rightinputPanelsType.add(lineWidthPanel);
		
		JPanel pointSizePanel = new JPanel();
		JLabel pointSizeLabel =new JLabel("Point Size: ");
		pointSizeTF = new JFormattedTextField(new Integer(pointSize));
		pointSizeTF.setColumns(4);
		pointSizeLabel.setLabelFor(pointSizeTF);
		pointSizeTF.addPropertyChangeListener ("value", new PropertyChangeListener(){
			@Override
			public void propertyChange (PropertyChangeEvent e){
				Number value = (Number)pointSizeTF.getValue();
				pointSize = value.intValue();
				Integer value1 = (Integer)pointSizeTF.getValue();
				if(pointSize < 1){
					pointSize = 1;
					value1 = new Integer(pointSize);
				}
				pointSizeTF.setValue(value1);
			}
		});
		pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		pointSizePanel.add(pointSizeLabel);
		pointSizePanel.add(pointSizeTF);
		
		gbcRIP.gridx=2;
		gbcRIP.gridy=1;
		gbcRIP.anchor = GridBagConstraints.EAST;
		gridbagtRIP.setConstraints(pointSizePanel,gbcRIP);
		rightinputPanelsType.add(pointSizePanel);
		
		/****************** Format of the beam size fits */
		
		JPanel leftinputPanelsType = new JPanel();
		GridBagLayout gridbagtLIP = new GridBagLayout();
		leftinputPanelsType.setLayout(gridbagtLIP);
		GridBagConstraints gbcLIP = new GridBagConstraints();
		gbcLIP.insets = new Insets(0,10,0,10);
		leftinputPanelsType.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Beam Size Fit",
				TitledBorder.CENTER,TitledBorder.TOP));
		gbcOP.gridx=1;
		gbcOP.gridy=0;
		gridbagtOP.setConstraints(leftinputPanelsType,gbcOP);
		optionsPanelsType.add(leftinputPanelsType);
		
		// Create the Fit Type panel
		JPanel fitTypePanel = new JPanel();  // type of fit to do
		GridBagLayout fitTypePanelGridbag = new GridBagLayout();
		fitTypePanel.setLayout(fitTypePanelGridbag);
		GridBagConstraints fitTypePanelGBC = new GridBagConstraints();
		fitTypePanelGBC.insets = new Insets(0,10,0,10);
		fitTypePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Fit Type",
				TitledBorder.CENTER,TitledBorder.TOP));
		gbcLIP.gridx=0;
		gbcLIP.gridy=0;
		gbcLIP.gridwidth=1;
		gbcLIP.gridheight=2;
		gridbagtLIP.setConstraints(fitTypePanel,gbcLIP);
		leftinputPanelsType.add(fitTypePanel);
			
		// Edge Gaussian
		fitEdgeGaussianCB = new JCheckBox("Edge Gaussian");
        // The fit checkboxes are read directly by the Fit button, both fit dialogs and writeDB, so
        // their listeners do nothing; Edge Gaussian and Edge Uniform start selected.
        fitEdgeGaussianCB.setSelected(true);  // start selected
        fitEdgeGaussianCB.addActionListener(new ActionListener(){
          	public void actionPerformed(ActionEvent e){
        // not needed since the check box state is read directly
           	}
        });
        fitTypePanelGBC.gridx=0;
		fitTypePanelGBC.gridy=0;
		fitTypePanelGBC.anchor = GridBagConstraints.WEST;
		fitTypePanelGridbag.setConstraints(fitEdgeGaussianCB,fitTypePanelGBC);
		fitTypePanel.add(fitEdgeGaussianCB);
		
		// Edge Uniform
		fitEdgeUniformCB = new JCheckBox("Edge Uniform");
        fitEdgeUniformCB.setSelected(true);  // start selected
        fitEdgeUniformCB.addActionListener(new ActionListener(){
          	public void actionPerformed(ActionEvent e){
        // not needed since the check box state is read directly
          	}
        });
        fitTypePanelGBC.gridx=0;
		fitTypePanelGBC.gridy=1;
		fitTypePanelGBC.anchor = GridBagConstraints.WEST;
		fitTypePanelGridbag.setConstraints(fitEdgeUniformCB,fitTypePanelGBC);
		fitTypePanel.add(fitEdgeUniformCB);

		// Hole Gaussian
		fitHoleGaussianCB = new JCheckBox("Hole Gaussian");
		// Hole Gaussian starts unselected, so a first fit runs only the two edge fits.
		fitHoleGaussianCB.setSelected(false);  // start not selected
        fitHoleGaussianCB.addActionListener(new ActionListener(){
          	public void actionPerformed(ActionEvent e){
        // not needed since the check box state is read directly
      	}
        });
        fitTypePanelGBC.gridx=1;
		fitTypePanelGBC.gridy=0;
		fitTypePanelGBC.anchor = GridBagConstraints.WEST;
		fitTypePanelGridbag.setConstraints(fitHoleGaussianCB,fitTypePanelGBC);
		fitTypePanel.add(fitHoleGaussianCB);
		
		beamSizeFitParamB = new JButton("Parameters");
		beamSizeFitParamB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Parameter editing is refused during a scan, so input parameters cannot change
				// under a running scan.
				if(doScanActive!= null && doScanActive.getScanning()){
					messageWindow.severe("Cannot display fit parameters while doing a Scan", Color.red);
					return;
				}
				createFitParamDialog();				
			}
		});
		gbcLIP.gridx=1;
		gbcLIP.gridy=0;
		gbcLIP.gridwidth=1;
		gbcLIP.gridheight=1;
		gridbagtLIP.setConstraints(beamSizeFitParamB,gbcLIP);
		leftinputPanelsType.add(beamSizeFitParamB);
		
		beamSizeFitB = new JButton("Fit");
		// Fits the last scan: collects readback positions and readings of measurement slot 0, runs
		// each selected fit, computes the RMS beam size when an edge fit is selected, overlays the
		// fits on the scan's plot frame and shows the results.
		beamSizeFitB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// doScanActive is null until the first Start, so there is nothing to fit before
				// then.
				if(doScanActive == null){
					messageWindow.severe("Nothing to Fit",Color.red);					
					return;
				}
				if(doScanActive!= null && doScanActive.getScanning()){
					messageWindow.severe("Cannot fit data while doing a Scan", Color.red);
					return;
				}
				// The flags come from the scan itself, not the form, so later edits to the form do
				// not change which slot is used.
				boolean[] measurementDeviceFlags = doScanActive.getMeasurementDeviceFlags();
				ArrayList<ScanDataPoint> data = doScanActive.getData();
				int measurementDevice = -1;
				// Find the measurement device to plot
				for(int i = 0; i < measurementDeviceFlags.length; i++){
					if(measurementDeviceFlags[i]){
						measurementDevice = i;
						break;
					}
				}
				// The first flagged slot is taken and must be slot 0; e.g. with only slots 2 and 3
				// flagged the index is 1 and fitting is refused.
				if(measurementDevice < 0){
					messageWindow.severe("Cannot find measurement device", Color.red);					
					return;	
				}
				if(measurementDevice != 0){
					messageWindow.severe("Fit device must be the first measurement device", Color.red);					
					return;					
				}
				// Despite the array name, the x values are the scraper readbacks sdp.scraperRead,
				// one per scan point.
				double[] scraperSet = new double[data.size()];
				double[] measurementRead = new double[data.size()];
				for(int i =0; i < data.size(); i++){
					ScanDataPoint sdp = data.get(i);
					scraperSet[i] = sdp.scraperRead;
					measurementRead[i] = sdp.measurement[measurementDevice];
				}
				String device = doScanActive.getMeasurementDevices()[measurementDevice]; //to calculate beam size
				// Only checked fits run; each starts from initialize and fits the same data.
				for(int i = 0; i < beamSizeFits.size(); i++){
					if(beamSizeFitCBs.get(i).isSelected()){
						BeamSizeFit bsf = beamSizeFits.get(i);	
						bsf.initialize();
						// With testFit set, the measured values are replaced by each fit's
						// calculateTest values at the same positions, which lets a fit be checked
						// against known input.
						if(testFit){
							for(int ii = 0; ii < scraperSet.length; ii++){
								measurementRead[ii] = bsf.calculateTest(scraperSet[ii], .1);
							}							
						}
						try{
							bsf.fit(scraperSet, measurementRead);
						}catch(Exception e1){
							messageWindow.severe(bsf.getFitTypeDescription() +" Error in Fitting", Color.red);					
							messageWindow.severe(e1.toString(), Color.red);					
							return;
						}						
					}					
				}
				BeamSizeRMS bsrms = null;
				// The RMS calculation runs only when an edge fit is selected; with Hole Gaussian
				// alone bsrms stays null and its panel is omitted.
				if(fitEdgeGaussianCB.isSelected() || fitEdgeUniformCB.isSelected()){
					bsrms = new BeamSizeRMS(device, scraperSet, measurementRead);
				}
				
				// Fits, checkboxes and the RMS result go to the scan's own plot frame, then a
				// modal dialog lists the fitted values.
				doScanActive.getPlotFrame().updateFits(beamSizeFits,beamSizeFitCBs,bsrms);
				createFitParamDisplay(bsrms);
			}
		});		
		gbcLIP.gridx=2;
		gbcLIP.gridy=0;
		gbcLIP.gridwidth=1;
		gridbagtLIP.setConstraints(beamSizeFitB,gbcLIP);
		leftinputPanelsType.add(beamSizeFitB);
		
		beamSizeFitDerivativeB = new JButton("Derivative Plot");
		// Same checks and data collection as Fit, but opens a new derivative plot frame instead of
		// fitting.
		beamSizeFitDerivativeB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(doScanActive == null){
					messageWindow.severe("Nothing to Fit",Color.red);					
					return;
				}
				if(doScanActive!= null && doScanActive.getScanning()){
					messageWindow.severe("Cannot fit data while doing a Scan", Color.red);
					return;
				}
				boolean[] measurementDeviceFlags = doScanActive.getMeasurementDeviceFlags();
				ArrayList<ScanDataPoint> data = doScanActive.getData();
				int measurementDevice = -1;
				// Find the measurement device to plot
				for(int i = 0; i < measurementDeviceFlags.length; i++){
					if(measurementDeviceFlags[i]){
						measurementDevice = i;
						break;
					}
				}
				if(measurementDevice < 0){
					messageWindow.severe("Cannot find measurement device", Color.red);					
					return;	
				}
				if(measurementDevice != 0){
					messageWindow.severe("Fit device must be the first measurement device", Color.red);					
					return;					
				}
				double[] scraperSet = new double[data.size()];
				double[] measurementRead = new double[data.size()];
				for(int i =0; i < data.size(); i++){
					ScanDataPoint sdp = data.get(i);
					scraperSet[i] = sdp.scraperRead;
					measurementRead[i] = sdp.measurement[measurementDevice];
				}
				// The frame uses the current form's scraper name, plot limits and style, not those
				// the scan ran with.
				new DerivativePlotFrame(scraperDevice,plotMin,plotMax,
						scraperSet,measurementRead,
						showPoints,connectPoints,pointSize,lineWidth,grid,
						beamSizeFits,beamSizeFitCBs);		
			}
		});				
		gbcLIP.gridx=3;
		gbcLIP.gridy=0;
		gbcLIP.gridwidth=1;
		gridbagtLIP.setConstraints(beamSizeFitDerivativeB,gbcLIP);
		leftinputPanelsType.add(beamSizeFitDerivativeB);
		
		beamSizeFitDifferenceB = new JButton("Difference Plot");
		// Same checks and data as Derivative Plot, opening a difference plot frame with the
		// current fit list.
		beamSizeFitDifferenceB.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				if(doScanActive == null){
					messageWindow.severe("Nothing to Fit",Color.red);					
					return;
				}
				if(doScanActive!= null && doScanActive.getScanning()){
					messageWindow.severe("Cannot fit data while doing a Scan", Color.red);
					return;
				}
				boolean[] measurementDeviceFlags = doScanActive.getMeasurementDeviceFlags();
				ArrayList<ScanDataPoint> data = doScanActive.getData();
				int measurementDevice = -1;
				// Find the measurement device to plot
				for(int i = 0; i < measurementDeviceFlags.length; i++){
					if(measurementDeviceFlags[i]){
						measurementDevice = i;
						break;
					}
				}
				if(measurementDevice < 0){
					messageWindow.severe("Cannot find measurement device", Color.red);					
					return;	
				}
				if(measurementDevice != 0){
					messageWindow.severe("Fit device must be the first measurement device", Color.red);					
					return;					
				}
				double[] scraperSet = new double[data.size()];
				double[] measurementRead = new double[data.size()];
				for(int i =0; i < data.size(); i++){
					ScanDataPoint sdp = data.get(i);
					scraperSet[i] = sdp.scraperRead;
					measurementRead[i] = sdp.measurement[measurementDevice];
				}
				new DifferencePlotFrame(scraperDevice,plotMin,plotMax,
						scraperSet,measurementRead,
						showPoints,connectPoints,pointSize,lineWidth,grid,
						beamSizeFits,beamSizeFitCBs);					
			}
		});				
		gbcLIP.gridx=3;
		gbcLIP.gridy=1;
		gbcLIP.gridwidth=1;
		gridbagtLIP.setConstraints(beamSizeFitDifferenceB,gbcLIP);
		leftinputPanelsType.add(beamSizeFitDifferenceB);
		
		
		/*****************
		 *  bottom Panels
		 */
		JPanel bottomPanels = new JPanel(new GridBagLayout());
		// The bottom area holds the scan controls, live readings and CSV buttons.
		GridBagConstraints bpgridbagc = new GridBagConstraints();
		middlePanels.add(bottomPanels,BorderLayout.SOUTH);
	
		// Scan start, stop, and resume button panels
		JPanel scanStartStopResumePanel = new JPanel(new BorderLayout());
		scanStartStopResumePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Scan",
				TitledBorder.CENTER,TitledBorder.TOP));
		bpgridbagc.gridx=0;
		bpgridbagc.gridy=0;
		bottomPanels.add(scanStartStopResumePanel,bpgridbagc);
		
		JPanel deviceValuesPanelType = new JPanel();   // panel holding the scan buttons
		GridBagLayout deviceValuesGridbagt = new GridBagLayout();
		deviceValuesPanelType.setLayout(deviceValuesGridbagt);
		GridBagConstraints deviceValuesGridbagC = new GridBagConstraints();
		scanStartStopResumePanel.add(deviceValuesPanelType,BorderLayout.NORTH);
		deviceValuesGridbagC.insets = new Insets(0,10,0,10);
		
		// One listener serves Start, Stop and Resume and tells them apart by event source.
		ScanButtonListener bl = new ScanButtonListener();
		startButton = new JButton("Start");
		startButton.addActionListener(bl);
		startButton.setEnabled(true);
		deviceValuesGridbagC.gridx=0;
		deviceValuesGridbagC.gridy=0;
		deviceValuesGridbagC.gridwidth=1;
		deviceValuesGridbagt.setConstraints(startButton,deviceValuesGridbagC);
		deviceValuesPanelType.add(startButton);
		
		stopButton = new JButton("Stop");
		stopButton.addActionListener(bl);
		// Stop and Resume start disabled; ScanButtonListener enables them as the scan state
		// changes.
		stopButton.setEnabled(false);
		deviceValuesGridbagC.gridx=1;
		deviceValuesGridbagC.gridy=0;
		deviceValuesGridbagC.gridwidth=1;
		deviceValuesGridbagt.setConstraints(stopButton,deviceValuesGridbagC);
		deviceValuesPanelType.add(stopButton);
		
		resumeButton = new JButton("Resume");
		resumeButton.addActionListener(bl);
		resumeButton.setEnabled(false);
		deviceValuesGridbagC.gridx=2;
		deviceValuesGridbagC.gridy=0;
		deviceValuesGridbagC.gridwidth=1;
		deviceValuesGridbagt.setConstraints(resumeButton,deviceValuesGridbagC);
		deviceValuesPanelType.add(resumeButton);
		
		
		JPanel deviceValuesPanelSP = new JPanel();   // panel holding measurement values
		GridBagLayout deviceValuesGridbagSP = new GridBagLayout();
		deviceValuesPanelSP.setLayout(deviceValuesGridbagSP);
		GridBagConstraints deviceValuesGridbagCSP = new GridBagConstraints();
		scanStartStopResumePanel.add(deviceValuesPanelSP,BorderLayout.CENTER);
		deviceValuesGridbagCSP.insets = new Insets(0,10,0,10);
		deviceValuesGridbagCSP.anchor = GridBagConstraints.WEST;
		
		int deviceValuesGridbagPCol = 0;
		
		// One panel shows the scraper reading, decoded status, raw status in hex and the step
		// count-down value, all refreshed by DisplayUpdater.
		scraperScanDataPanel = new JPanel();
		scraperScanDataLabel = new JLabel();
		scraperScanDataLabel.setText(scraperDevice + "(R): ");
		scraperScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
		// Fixed-width labels keep the panel from resizing as the text changes length.
		scraperScanDataData = new JLabelFixedSize(8);
		scraperScanDataData.setText("NA");
		scraperScanDataData.setHorizontalAlignment(JLabel.LEFT);
		scraperScanDataData.setForeground(Color.orange);
		scraperScanDataLabel.setLabelFor(scraperScanDataData);
		scraperScanDataPanel.add(scraperScanDataLabel);
		scraperScanDataPanel.add(scraperScanDataData);
		
		scraperScanBasicStatusData = new JLabelFixedSize(12);
		scraperScanBasicStatusData.setText("NA");
		scraperScanBasicStatusData.setHorizontalAlignment(JLabel.LEFT);
		scraperScanBasicStatusData.setForeground(Color.orange);
		scraperScanDataPanel.add(scraperScanBasicStatusData);
		
		scraperScanBasicStatusHexData = new JLabelFixedSize(8);
		scraperScanBasicStatusHexData.setText("NA");
		scraperScanBasicStatusHexData.setHorizontalAlignment(JLabel.LEFT);
		scraperScanBasicStatusHexData.setForeground(Color.orange);
		scraperScanDataPanel.add(scraperScanBasicStatusHexData);
		
		scraperScanStepCountDownData = new JLabelFixedSize(12);
		scraperScanStepCountDownData.setText("NA");
		scraperScanStepCountDownData.setHorizontalAlignment(JLabel.LEFT);
		scraperScanStepCountDownData.setForeground(Color.orange);
		scraperScanDataPanel.add(scraperScanStepCountDownData);
		
		deviceValuesGridbagCSP.gridx=deviceValuesGridbagPCol;
		deviceValuesGridbagCSP.gridy=0;
		deviceValuesGridbagCSP.gridwidth=3;
		deviceValuesGridbagSP.setConstraints(scraperScanDataPanel,deviceValuesGridbagCSP);
		deviceValuesPanelSP.add(scraperScanDataPanel);
		scraperScanDataPanel.setVisible(true);
		
		deviceValuesGridbagPCol++;
		
		measurementScanDataLabel = new JLabel[maxMeasurementDevices];
		measurementScanDataData = new JLabelFixedSize[maxMeasurementDevices];		
		measurementScanDataPanel = new JPanel[maxMeasurementDevices];
		
		// Readings start at grid row 2 and wrap after maxCols columns; with 4 slots all four fill
		// row 2, the counter wraps, and the monitor and beam panels land on row 3 in columns 0 and
		// 1.
		int deviceValuesGridbagPRow = 2;
		int deviceValuesGridbagPCol0 = 0;
		int deviceValuesGridbagPCol1 = deviceValuesGridbagPCol0;
		int maxCols = maxMeasurementDevices;
		
		for(int ii = 0; ii < maxMeasurementDevices; ii++){
			measurementScanDataPanel[ii] = new JPanel();
			measurementScanDataLabel[ii] = new JLabel();
			measurementScanDataLabel[ii].setText(measurementDevice[ii] + ": ");
			measurementScanDataLabel[ii].setHorizontalAlignment(JLabel.RIGHT);
			measurementScanDataData[ii] = new JLabelFixedSize(8);
			measurementScanDataData[ii].setText("NA");
			measurementScanDataData[ii].setHorizontalAlignment(JLabel.LEFT);
			measurementScanDataData[ii].setForeground(Color.orange);
			measurementScanDataLabel[ii].setLabelFor(measurementScanDataData[ii]);
			measurementScanDataPanel[ii].add(measurementScanDataLabel[ii]);
			measurementScanDataPanel[ii].add(measurementScanDataData[ii]);
			
			deviceValuesGridbagCSP.gridx=deviceValuesGridbagPCol1;
			deviceValuesGridbagCSP.gridy=deviceValuesGridbagPRow;
			deviceValuesGridbagCSP.gridwidth=1;
			deviceValuesGridbagSP.setConstraints(measurementScanDataPanel[ii],deviceValuesGridbagCSP);
			deviceValuesPanelSP.add(measurementScanDataPanel[ii]);
			// Blank slots get a hidden panel so the grid positions stay fixed and the panel
			// reappears when a name is entered.
			if(measurementDevice[ii].length() <= 0)measurementScanDataPanel[ii].setVisible(false);
			deviceValuesGridbagPCol1++;
			if(deviceValuesGridbagPCol1 >= (deviceValuesGridbagPCol0+maxCols) ){
				deviceValuesGridbagPCol1 = deviceValuesGridbagPCol0;
				deviceValuesGridbagPRow++;
			}
		}
		
		deviceValuesGridbagPCol0 = 0;
		
		monitorScanDataPanel = new JPanel();
		monitorScanDataLabel = new JLabel();
		monitorScanDataLabel.setText(monitorDevice + "(:");
		monitorScanDataLabel.setHorizontalAlignment(JLabel.RIGHT);
		monitorScanDataData = new JLabelFixedSize(8);
		monitorScanDataData.setText("NA");
		monitorScanDataData.setHorizontalAlignment(JLabel.LEFT);
		monitorScanDataData.setForeground(Color.orange);
		monitorScanDataLabel.setLabelFor(monitorScanDataData);
		monitorScanDataPanel.add(monitorScanDataLabel);
		monitorScanDataPanel.add(monitorScanDataData);
		
		deviceValuesGridbagCSP.gridx=deviceValuesGridbagPCol0;
		deviceValuesGridbagCSP.gridy=deviceValuesGridbagPRow;
		deviceValuesGridbagCSP.gridwidth=1;
		deviceValuesGridbagSP.setConstraints(monitorScanDataPanel,deviceValuesGridbagCSP);
		deviceValuesPanelSP.add(monitorScanDataPanel);
		// Visible only while a monitor is set; the monitor listener toggles it.
		monitorScanDataPanel.setVisible(monitorFlag);
		
		deviceValuesGridbagPCol0++;
		
		beamOnOffDeviceSetDataPanel = new JPanel();
		beamOnOffDeviceSetDataLabel = new JLabel();
		beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice + "(S): ");
		beamOnOffDeviceSetDataLabel.setHorizontalAlignment(JLabel.RIGHT);
		beamOnOffDeviceSetDataData = new JLabelFixedSize(8);
		beamOnOffDeviceSetDataData.setText("NA");
		beamOnOffDeviceSetDataData.setHorizontalAlignment(JLabel.LEFT);
		beamOnOffDeviceSetDataData.setForeground(Color.orange);
		beamOnOffDeviceSetDataLabel.setLabelFor(beamOnOffDeviceSetDataData);
		beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataLabel);
		beamOnOffDeviceSetDataPanel.add(beamOnOffDeviceSetDataData);
		
		deviceValuesGridbagCSP.gridx=deviceValuesGridbagPCol0;
		deviceValuesGridbagCSP.gridy=deviceValuesGridbagPRow;
		deviceValuesGridbagCSP.gridwidth=1;
		deviceValuesGridbagSP.setConstraints(beamOnOffDeviceSetDataPanel,deviceValuesGridbagCSP);
		deviceValuesPanelSP.add(beamOnOffDeviceSetDataPanel);
		// Hidden until a beam on/off name passes the check.
		beamOnOffDeviceSetDataPanel.setVisible(false);
		
		//button file write
		JPanel scanWriteAndPlotPanel = new JPanel();   // panel holding buttons
		GridBagLayout scanWriteAndPlotGridbagt = new GridBagLayout();
		scanWriteAndPlotPanel.setLayout(scanWriteAndPlotGridbagt);
		GridBagConstraints scanWriteAndPlotGridbagC = new GridBagConstraints();
		scanStartStopResumePanel.add(scanWriteAndPlotPanel,BorderLayout.SOUTH);
		scanWriteAndPlotGridbagC.insets = new Insets(0,10,0,10);
				
		JButton writeCSVFile = new JButton("Write CSV File");
		writeCSVFile.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// true makes writeCsvFile ask for the file; the automatic path is used only after
				// Stop.
				writeCsvFile(doScanActive,true);
			}
		});
		writeCSVFile.setEnabled(true);
		scanWriteAndPlotGridbagC.gridx=1;
		scanWriteAndPlotGridbagC.gridy=0;
		scanWriteAndPlotGridbagC.gridwidth=1;
		scanWriteAndPlotGridbagt.setConstraints(writeCSVFile,scanWriteAndPlotGridbagC);
		scanWriteAndPlotPanel.add(writeCSVFile);

		JButton restoreInitialSettings = new JButton("Restore Initial Settings");
		restoreInitialSettings.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Delegates to the last scan, doing nothing before the first Start.
				if(doScanActive != null)doScanActive.restoreInitialPosition();
				return;
			}
		});
		restoreInitialSettings.setEnabled(true);
		scanWriteAndPlotGridbagC.gridx=0;
		scanWriteAndPlotGridbagC.gridy=0;
		scanWriteAndPlotGridbagC.gridwidth=1;
		scanWriteAndPlotGridbagt.setConstraints(restoreInitialSettings,scanWriteAndPlotGridbagC);
		scanWriteAndPlotPanel.add(restoreInitialSettings);

        autoSaveFileCB = new JCheckBox("Automatically Write CSV File");
        autoSaveFileCB.setSelected(autoSaveFile);
        autoSaveFileCB.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e){
        		autoSaveFile = autoSaveFileCB.isSelected();
        	}
        });
        scanWriteAndPlotGridbagC.gridx=2;
		scanWriteAndPlotGridbagC.gridy=0;
		scanWriteAndPlotGridbagC.gridwidth=1;
		scanWriteAndPlotGridbagt.setConstraints(autoSaveFileCB,scanWriteAndPlotGridbagC);
		scanWriteAndPlotPanel.add(autoSaveFileCB);

		JPanel ButtonPanel = new JPanel();
		ButtonPanel.setLayout(new BorderLayout());
		/*
		 * Message Window
		 */
		JPanel MessageWindowPanel = new JPanel();
		// The message window is created here, which is why setupEvent and writeCsvFile check it
		// for null before writing to it.
		messageWindow = new ApplicationMessageWindow(3,80);  // 3 rows, 80 columns
		messageWindow.setBackground(Color.white);
		MessageWindowPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Messages",
		  		TitledBorder.CENTER,TitledBorder.TOP));
		MessageWindowPanel.setLayout(new BorderLayout());
		MessageWindowPanel.add(messageWindow,BorderLayout.CENTER);		
		ButtonPanel.add(MessageWindowPanel,BorderLayout.CENTER);		
		
		topPanel.add(ButtonPanel, BorderLayout.SOUTH);

	}
	
	/**
	 * Disposes the jobs and the DAQ client, then saves the current settings as record 1 titled
	 * "Last Exit" with no dialog, which the next start reads back.
	 */
	protected void safeClose(){
		if(scanDeviceReadingJob != null)scanDeviceReadingJob.dispose();
		if(scanDeviceBasicStatusJob != null)scanDeviceBasicStatusJob.dispose();
		if(scanDeviceSettingJob != null)scanDeviceSettingJob.dispose();
		if(measurementReadingJob != null)measurementReadingJob.dispose();
		// Errors while disposing the client are ignored so the settings are still written on exit.
		try{ daqClient.dispose(); } catch(Exception e){}
		 writeDB(1,"Last Exit",false);
		System.out.println("PXIEScraperScan safe close");
		super.safeClose();
	}

	/**
	 * Returns the device number for a name, or 0 when the query fails or finds no row; every name
	 * check treats 0 as a rejected name.
	 */
	public int nameToDi(String xdeviceName){
        int di = 0;
        String deviceName = new String(xdeviceName).trim();		
		
		CachedResultSet cResultSet;
		try{
			// The name is quoted with PQLQuote before being placed in the query text.
			cResultSet = DbServer.getDbServer("adbs").executeQuery("SELECT di FROM accdb.device WHERE name = "+DbServer.PQLQuote(deviceName));
		}catch(SQLException e){
			e.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ",Color.red);
			String message = "   " + e.getMessage();
			messageWindow.severe(message,Color.red);
			return(0);
		}
		// No matching row means an unknown device, reported in the message window.
		if(cResultSet.size() < 1){
			String message = deviceName + " is a Bad device";
			messageWindow.severe(message,Color.red);
			return(0);
		}
		cResultSet.first();
		di=cResultSet.getInt(1);
		return(di);
    }
	
	/*
	 * The current scan is 'doScanActive'
	 *    started with the start button
	 *    stopped with the stop button
	 *    resumed with the resume button
	 */
	
	/*
	 * measurement device and scraper start, stop, etc.
	 *    and the number to average
	 *    the plot limits
	 */
	                                          
	JButton										readSetupB;     // Record file actions and protection
	JButton										writeSetupB;
	JButton										utilitySetupB; 
	JPopupMenu									utilitySetupPopup;
                                               
	/**
	 * Text fields whose value listeners in jbInit copy into the matching setting fields; readDB
	 * writes through them with setValue so the same checks run on stored values.
	 */
	JFormattedTextField							scraperDeviceTF; 	
	JFormattedTextField							scraperStartTF;
	JFormattedTextField							scraperStopTF;
	JFormattedTextField							scraperStepSizeTF;
	JFormattedTextField							numMeasurementAverageTF;
	JFormattedTextField							plotMinTF;
	JFormattedTextField							plotMaxTF;
	JCheckBox									resetPositionCB;
	JFormattedTextField							beamOnOffDeviceTF;
	
	JFormattedTextField[]						measurementDeviceTF;
	JFormattedTextField[]						measurementMinTF;
	JFormattedTextField[]						measurementMaxTF;
	
	JFormattedTextField							monitorDeviceTF;
	JFormattedTextField							monitorMinTF;
	JFormattedTextField							monitorMaxTF;
	JComboBox									monitorTypeCB;
	
	JFormattedTextField							numEventsToWaitTF;
	JFormattedTextField							numEventsToWaitInitialTF;
	JCheckBox									restoreInitialCompletionCB;
	JCheckBox									restoreInitialStopCB;
	
	JFormattedTextField							readPeriodTF;
	
	JFormattedTextField							measurementDelayOrPeriodTF;
	ClockEventJComboBox							measurementClockEventJComboBox;
	JComboBox									measurementDelayTypeCB;
	
	JCheckBox									showPointsCB;
	JCheckBox									connectPointsCB;
	JFormattedTextField							lineWidthTF;
	JFormattedTextField							pointSizeTF;
	JCheckBox									gridCB;
	JCheckBox 									plotOverlayCB;
	
	JCheckBox									fitEdgeGaussianCB;
	JCheckBox									fitEdgeUniformCB;
	JCheckBox									fitHoleGaussianCB;
	JButton										beamSizeFitParamB;
	JButton										beamSizeFitB;
	JButton										beamSizeFitDerivativeB;
	JButton										beamSizeFitDifferenceB;
	
	JButton				 						startButton;
	JButton				 						stopButton;
	JButton				 						resumeButton;
	
	JCheckBox				                    autoSaveFileCB;
	
	/**
	 * Display widgets written only by DisplayUpdater and the name listeners, which relabel and
	 * show or hide their panels.
	 */
	JLabel										scraperScanDataLabel;
	JLabelFixedSize								scraperScanDataData;
	JLabelFixedSize								scraperScanBasicStatusData;
	JLabelFixedSize								scraperScanBasicStatusHexData;
	JLabelFixedSize								scraperScanStepCountDownData;
	JPanel										scraperScanDataPanel;
	
	JLabel[]									measurementScanDataLabel;
	JLabelFixedSize[]							measurementScanDataData;
	JPanel[]									measurementScanDataPanel;
	
	JPanel										monitorScanDataPanel;
	JLabel										monitorScanDataLabel;
	JLabelFixedSize								monitorScanDataData;
	
	JLabel 										beamOnOffDeviceSetDataLabel;
	JLabelFixedSize 							beamOnOffDeviceSetDataData;
	JPanel 										beamOnOffDeviceSetDataPanel;

	/**
	 * Value listener for measurement slot iiDevice: accepts blank or "FAKE", checks other names
	 * against the database, keeps the previous name on failure, then relabels the display, stops a
	 * running scan and rebuilds the event job.
	 */
	class MeasurementDeviceTFPropListener implements PropertyChangeListener{
		int iiDevice;
		MeasurementDeviceTFPropListener(int i){
			iiDevice = i;
		}
		public void propertyChange (PropertyChangeEvent e){
			String deviceUI = (String)measurementDeviceTF[iiDevice].getValue();  //user entered value
			deviceUI = deviceUI.trim();
			deviceUI = deviceUI.toUpperCase();
			// A blank slot is allowed and simply turns that slot off.
			if(deviceUI.length()<=0){	// a blank name is OK
				measurementDevice[iiDevice] = new String("");	
			}else if(deviceUI.equals("FAKE")){
				measurementDevice[iiDevice] = new String("FAKE" + (iiDevice+1));
			}else{
				// A rejected entry restores the previous slot name to the field instead of
				// clearing it.
				if(deviceUI.length()<4){
					messageWindow.severe("Illegal Name",Color.RED);
					deviceUI = new String(measurementDevice[iiDevice]);
				}else{
					StringBuffer newN = new StringBuffer(deviceUI);
					// Second character forced to ':' before lookup, e.g. "p_abc1" becomes
					// "P:ABC1".
					newN.setCharAt(1,':');
					deviceUI = newN.toString();
					if(nameToDi(deviceUI) != 0){
						measurementDevice[iiDevice] = new String(deviceUI);
					}else{
						deviceUI = new String(measurementDevice[iiDevice]);
					}
				}
			}
			if(!deviceUI.equals(deviceUI))deviceUI = deviceUI;  // reset bad name
			measurementDeviceTF[iiDevice].setValue(deviceUI);
			
			// The label takes the stored name, so a simulated slot shows "FAKE1" while its field
			// shows "FAKE".
			measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice] + ": ");
			if(measurementDevice[iiDevice].length() <= 0){
				measurementScanDataPanel[iiDevice].setVisible(false);				
			}else{
				measurementScanDataPanel[iiDevice].setVisible(true);			}

			// A running scan is stopped before the event job changes its device list.
			if(doScanActive!= null && doScanActive.getScanning())stopButton.doClick();  // stop the scan
			setupDMQJobs.setupEvent();		
		}
	}
	
	/**
	 * Stores slot iiDevice's minimum; setting the value it already holds fires no further event.
	 * The maximum listener below works the same way.
	 */
	class MeasurementMinTFPropListener implements PropertyChangeListener{
		int iiDevice;
		MeasurementMinTFPropListener(int i){
			iiDevice = i;
		}
		public void propertyChange (PropertyChangeEvent e){
			Number value = (Number)measurementMinTF[iiDevice].getValue();
			measurementMin[iiDevice] = value.doubleValue();
			measurementMinTF[iiDevice].setValue(measurementMinTF[iiDevice].getValue());
		}
	}
	
	class MeasurementMaxTFPropListener implements PropertyChangeListener{
		int iiDevice;
		MeasurementMaxTFPropListener(int i){
			iiDevice = i;
		}
		public void propertyChange (PropertyChangeEvent e){
			Number value = (Number)measurementMaxTF[iiDevice].getValue();
			measurementMax[iiDevice] = value.doubleValue();
			measurementMaxTF[iiDevice].setValue(measurementMaxTF[iiDevice].getValue());
		}
	}
	
		
	/**
	 * Combo listing clock events 0..255 by two-digit hex text, optionally followed by a Periodic
	 * entry at index 256, so item index equals event number.
	 */
	public class ClockEventJComboBox extends JComboBox {
		private static final long serialVersionUID = 1L;
		
		public int PERIODIC_ITEM_NUMBER = 256;  // channel number for periodic event
		/**
		 * Maps each item text back to its event number, so lookups do not depend on list position.
		 */
		private Hashtable<String, Integer> items;
		private boolean displayPeriodic;
		private boolean includeEventName;
		private boolean includeEventDescription;
		      
		/**
		 * Fills 256 event items, plus Periodic when displayPeriodic is true, and selects Periodic
		 * or event 0.
		 */
		public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription){
			this.displayPeriodic = displayPeriodic;
			this.includeEventName = includeEventName;
			this.includeEventDescription = includeEventDescription;
			int nitems = 256;
			if(this.displayPeriodic) nitems++;  //include the periodic event
			items = new Hashtable<String, Integer>(nitems);

			// With the Periodic entry, i reaches 256, for which itemString returns "Periodic".
			for(int i = 0; i < nitems; i++){
				String item = itemString(i);
				addItem(item);
				items.put(item, new Integer(i));
			}
			if(displayPeriodic){
				setSelectedIndex(256);
			} else{
				setSelectedIndex(0);
			}
		}
		
		/**
		 * Event 10 gives "0a", 200 gives "c8", and any number outside 0..255 gives "Periodic";
		 * name and description are appended only if the constructor asked for them.
		 */
		public String itemString(int eventNumber){
			if(eventNumber < 0 || eventNumber > 255) return("Periodic");
			String item = Integer.toHexString(eventNumber);
			if(eventNumber < 16) item = "0" + item;
			if(includeEventName) item += "   " + ClockEvent.clockEventNumberToName(eventNumber);
			if(includeEventDescription) item += "   " + ClockEvent.clockEventNumberToDescription(eventNumber);
			return(item);
		}

		/**
		 * Returns -1 for text not in the list and 256 for "Periodic".
		 */
		public int eventFromItem(String item){
			Integer event = items.get(item);
			if(event==null) return -1;
			return event;
		}

		/**
		 * Empty string for Periodic or unknown items, otherwise the ClockEvent name; the
		 * description lookup below follows the same rule.
		 */
		public String eventStringFromItem(String item){
			int eventNum = eventFromItem(item);
			if(eventNum<0 || eventNum>255) return "";
			return ClockEvent.clockEventNumberToName(eventNum);
		}
		
		public String eventDescriptionFromItem(String item){
			int eventNum = eventFromItem(item);
			if(eventNum<0 || eventNum>255) return "";
			return ClockEvent.clockEventNumberToDescription(eventNum);
		}
	}
	
	/**
	 * Attached to one input parameter's field in the parameter dialog; each committed value is
	 * written into the parameter and the whole list is pushed to its fit with setInputParameters.
	 */
	class BeamSizeFitParameterValueListener implements PropertyChangeListener{
		BeamSizeFitParameter param;
		ArrayList<BeamSizeFitParameter> params;
		BeamSizeFit fit;
		BeamSizeFitParameterValueListener(BeamSizeFitParameter param,
				ArrayList<BeamSizeFitParameter> params, 
				BeamSizeFit fit
				){
			this.param = param;
			this.params = params;
			this.fit = fit;
		}
		public void propertyChange (PropertyChangeEvent e){
			// Ignores events from other sources, since it reads the value from the event's source
			// field.
			if(!(e.getSource() instanceof JFormattedTextField))return;
			JFormattedTextField tf = (JFormattedTextField) e.getSource();
			Number value = (Number)tf.getValue();
			param.value = value.doubleValue();
			tf.setValue(tf.getValue());
			fit.setInputParameters(params);
		}
	}
	
	/**
	 * Attached to a fitable parameter's Freeze checkbox; each click sets the parameter's freeze
	 * flag and pushes the whole list to its fit.
	 */
	class BeamSizeFitParameterFreezeListener implements ActionListener{
		BeamSizeFitParameter param;
		ArrayList<BeamSizeFitParameter> params;
		BeamSizeFit fit;
		BeamSizeFitParameterFreezeListener(BeamSizeFitParameter param,
				ArrayList<BeamSizeFitParameter> params,
				BeamSizeFit fit){
			this.param = param;
			this.params = params;
			this.fit = fit;
			// Pushes the list once on construction as well, so the fit holds the dialog's current
			// values before any click.
			fit.setInputParameters(params);
		}
		public void actionPerformed(ActionEvent e){
          	if(!(e.getSource() instanceof JCheckBox))return;
           	JCheckBox cb = (JCheckBox) e.getSource();
           	param.freeze = cb.isSelected();
           	fit.setInputParameters(params);
		}
	}
	
	/*
	 * The scan creation
	 */
	
	final DaqClient								daqClient;
	/**
	 * Current DAQ jobs; SetupDMQJobs disposes and replaces them, and the close handler disposes
	 * whatever is left.
	 */
	ReadingJob 									scanDeviceReadingJob;
	ReadingJob 									scanDeviceBasicStatusJob;
	ReadingJob									measurementReadingJob;
	SettingJob									scanDeviceSettingJob;
	/**
	 * Created once in the constructor and re-attached to each new job, so the tables they fill
	 * survive job rebuilds.
	 */
	DMQDeviceReadingCallback 					dmqDeviceReadingCallbackPeriodic;
	DMQDeviceBasicStatusCallback 				dmqDeviceBasicStatusCallbackPeriodic;
	DMQDeviceReadingCallback	 				dmqDeviceReadingCallbackEvent;
	
    /**
     * Rebuilds DAQ jobs from the current fields. setupPeriodic covers scraper readback,
     * count-down, beam readback and status; setupSetting covers the scraper and beam setting
     * names; setupEvent covers measurement and monitor readings.
     */
    class SetupDMQJobs {
		
		/**
		 * Replaces the periodic readback job and the periodic status job, both using readPeriod.
		 */
		void setupPeriodic(){
			
			// The flag turns a nested call during a rebuild into a no-op, so only the outer call
			// builds the jobs.
			if(doNotDoSetupPeriodic)return;
			doNotDoSetupPeriodic = true;
			// Create the new periodic activation
			if(scanDeviceReadingJob != null)scanDeviceReadingJob.dispose();
			// Each name gets the same request suffix, e.g. readPeriod 1000 gives
			// "Z:CACHEM@p,1000,f".
			String options = "@p,"+readPeriod+",f";
			// A set, so a name listed twice, such as a count-down device equal to the scraper, is
			// requested once.
			Set<String> scanDeviceReadingJobDevices = new HashSet<>();
			scanDeviceReadingJobDevices.add(scraperDevice + options);
			if(scraperDeviceStepCountDown != null)scanDeviceReadingJobDevices.add(scraperDeviceStepCountDown + options);
			if(beamOnOffDeviceFlag)scanDeviceReadingJobDevices.add(beamOnOffDeviceSet + options);
			
			scanDeviceReadingJob = daqClient.createReadingJob(scanDeviceReadingJobDevices);
			scanDeviceReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);
			
			// Create the new periodic basic Status activation
			if(scanDeviceBasicStatusJob != null)scanDeviceBasicStatusJob.dispose();
			// Status is a separate job with its own callback feeding scanBasicStatus, e.g.
			// "Z:CACHEM.PRBSTS.RAW@p,1000,f".
			String statusInfo = ".PRBSTS.RAW";
			String optionsStatus = "@p,"+readPeriod+",f";
			Set<String> statusDevice = new HashSet<>();
			statusDevice.add(scraperDevice + statusInfo+optionsStatus);
			
			scanDeviceBasicStatusJob = daqClient.createReadingJob(statusDevice);
			scanDeviceBasicStatusJob.addDataCallback(dmqDeviceBasicStatusCallbackPeriodic);
			
			doNotDoSetupPeriodic = false;
		}
		
		/**
		 * Replaces the setting job; it has no reentry guard since it changes no widget.
		 */
		void setupSetting(){
			
			// Create the new setting job
			if(scanDeviceSettingJob != null)scanDeviceSettingJob.dispose();
			Set<String> scanDeviceSettingJobDevices = new HashSet<>();
			String pSD = scraperDeviceSet;
			// Every scraper except Z:CACHEM is set through its ".RAW" form, e.g. "P_ABC1" becomes
			// "P_ABC1.RAW".
			if(!scraperDevice.trim().equals("Z:CACHEM"))pSD += ".RAW";
			scanDeviceSettingJobDevices.add(pSD);
			if(beamOnOffDeviceFlag)scanDeviceSettingJobDevices.add(beamOnOffDeviceSet);
			scanDeviceSettingJob = daqClient.createSettingJob(scanDeviceSettingJobDevices);
			
			// BeamOnOff is bound to the job just created, so it is rebuilt each time; otherwise it
			// would keep using a disposed job.
			if(beamOnOffDeviceFlag){
				beamOnOff = new BeamOnOff(scanDeviceSettingJob,beamOnOffDevice,beamOnOffDeviceSet);
			}else{
				beamOnOff = null;
			}
		}
		
		void setupEvent(){
			
			// The guard matters here: setting measurementDelayOrPeriodTF below fires its listener,
			// which calls setupEvent again while this call is still running.
			if(doNotDoSetupEvent)return;
			doNotDoSetupEvent = true;
			
			// Create the new event jobs
			int n = 0;
			if(measurementReadingJob != null)measurementReadingJob.dispose();
			// n counts slots whose name equals the monitor, deciding whether the monitor needs its
			// own request; the comparison uses monitorFlag as it was before this call.
			Set<String> measurementReadingJobDevices = new HashSet<>();
			// Clock events outside 0..255 mean Periodic, e.g. 256.
			measurementPeriodic = measurementClockEvent < 0 || measurementClockEvent > 255;
			
			String options = "";
			for(int i = 0; i < maxMeasurementDevices; i++){
				//null strings are for blank device names
				if(measurementDevice[i].length() <= 0){
					// Blank slots are switched off and not requested.
					fakeData[i] = false;
					measurementDeviceFlag[i] = false;
				}else{
					measurementDeviceFlag[i] = true;
					// Real names are requested directly; names of the form "FAKE" plus index use
					// the slot's fakeDataEventDevice instead.
					if(!measurementDevice[i].equals("FAKE"+(i+1))){
						if(measurementClockEvent >= 0 && measurementClockEvent <= 255){
							// Event suffix: event 15, type "H", delay 0 gives "@e,f,H,0"; the
							// event number is written in hex.
							options = "@e," + Integer.toHexString(measurementClockEvent) + "," + measurementDelayType 
							+ "," + measurementDelayOrPeriod;
						}else{
							// Periods under 50 ms are raised to 50 and written back to the field,
							// e.g. 0 gives "@P,50,f".
							if(measurementDelayOrPeriod < 50){
								measurementDelayOrPeriod = 50;
								measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
							}
							options = "@P," + measurementDelayOrPeriod + ",f";
						}
						measurementReadingJobDevices.add(measurementDevice[i] + options);
						fakeData[i] = false;
						if(monitorFlag && measurementDevice[i].equals(monitorDevice))n++;
					}else{
						fakeData[i] = true;
						if(measurementClockEvent >= 0 && measurementClockEvent <= 255){
							options = "@e," + Integer.toHexString(measurementClockEvent) + "," + measurementDelayType 
							+ "," + measurementDelayOrPeriod;
						}else{
							if(measurementDelayOrPeriod < 50){
								measurementDelayOrPeriod = 50;
								measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
							}
							options = "@P," + measurementDelayOrPeriod + ",f";
						}
						measurementReadingJobDevices.add(fakeDataEventDevice[i] + options);
					}
				}
			}
			// With no slot in use the old job is already disposed and none replaces it, so no
			// measurement readings arrive until a slot is named.
			if(measurementReadingJobDevices.size() <= 0){
				if(messageWindow != null)messageWindow.info("No Measurement Devices",Color.RED);
				doNotDoSetupEvent = false;
				return;
			}
			
			// monitorFlag is recomputed from the name alone, so a blank monitor always ends
			// monitoring.
			if(monitorDevice.length() <= 0){
				monitorFlag = false;
			}else{
				monitorFlag = true;
				// Adds the monitor with the same suffix only when no slot already requests it.
				if(n == 0){  // monitor device is not already one of the measurement devices
					if(measurementClockEvent >= 0 && measurementClockEvent <= 255){
						options = "@e," + Integer.toHexString(measurementClockEvent) + "," + measurementDelayType 
						+ "," + measurementDelayOrPeriod;
					}else{
						if(measurementDelayOrPeriod < 50){
							measurementDelayOrPeriod = 50;
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}
						options = "@P," + measurementDelayOrPeriod + ",f";
					}
					measurementReadingJobDevices.add(monitorDevice + options);
				}
			}
			
			if(measurementReadingJobDevices.size() <= 0){
				if(messageWindow != null)messageWindow.info("No Measurement Devices",Color.RED);
				doNotDoSetupEvent = false;
				return;
			}
			// One job carries all slot and monitor requests, sharing one callback into
			// scanReadings.
			measurementReadingJob = daqClient.createReadingJob(measurementReadingJobDevices);
			measurementReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);
			doNotDoSetupEvent = false;
			
		}
	}
	/**
	 * One instance, used by the constructor, the name and timing listeners and readDB.
	 */
	SetupDMQJobs setupDMQJobs = new SetupDMQJobs();
	
	/**
	 * Reentry guards for setupPeriodic and setupEvent; each is true only while its rebuild runs.
	 */
	boolean doNotDoSetupPeriodic=false;
	boolean doNotDoSetupEvent=false;
	
    /**
     * Filled by the DAQ callbacks and read by DisplayUpdater and DoScan; readers lock the table
     * for each lookup.
     */
    Hashtable<String,DAQDataPoint> scanReadings = new Hashtable<>();  
    Hashtable<String,DAQIntegerDataPoint> scanBasicStatus = new Hashtable<>();  

	
	/**
	 * Carries the stop request from the scan to the frame; DisplayUpdater polls its
	 * stopButtonDoClick flag.
	 */
	GuiScanCommunication						scanCommunication = new GuiScanCommunication();
	/**
	 * The last scan created by Start; it stays after stopping so Fit, the plots, CSV writing,
	 * Restore and Resume can use its data.
	 */
	DoScan										doScanActive = null;
	
	/*
	 * The Data Display
	 */

	class ScanButtonListener implements ActionListener{
		/**
		 * Start replaces the scan, Stop halts it and may auto-save, Resume continues the same
		 * scan; each branch leaves exactly one of the buttons' expected states enabled.
		 */
		public void actionPerformed(ActionEvent e){
			if(e.getSource() == startButton){
				// A scan still running is stopped before a new one replaces it.
				if(doScanActive !=null && doScanActive.getScanning())doScanActive.stop(true);
				// Reversed plot limits are swapped and written back, e.g. min 10 and max 0 become
				// 0 and 10.
				if(plotMin > plotMax){
					double t = plotMin;
					plotMin = plotMax;
					plotMax = t;
					plotMinTF.setValue(plotMin);
					plotMaxTF.setValue(plotMax);
				}
				
                // Hands the current settings, the live setting arrays, the setting job, the event
                // callback, the shared tables and the fit list to a new scan; its data is later
                // read back through doScanActive.
                doScanActive = new DoScan(numMeasurementAverage,
                		plotMin,plotMax,
                    	resetPosition,
                    	scraperStepSize,scraperDevice,scraperDeviceSet, scraperDevicePositionReset,scraperDeviceStepCountDown,scraperStart,scraperStop,readPeriod,
                    	scanDeviceSettingJob,dmqDeviceReadingCallbackEvent,
                    	measurementDevice,measurementMin,measurementMax,measurementDeviceFlag,
                    	measurementPeriodic,measurementDelayOrPeriod,numEventsToWait,numEventsToWaitInitial,
                    	fakeData,fakeDataEventDevice,
                    	showPoints,connectPoints,pointSize,lineWidth,grid,plotOverlay,
                    	restoreInitialCompletion,restoreInitialStop,
                    	scanCommunication,scanReadings,scanBasicStatus,
                    	beamSizeFits,
                    	monitorFlag,monitorType,monitorDevice,monitorMin, monitorMax);
                	// If DoScan reports a failed setup, no scan starts and only Start stays
                	// enabled.
                	if(!doScanActive.getInitializedOK()){
                		startButton.setEnabled(true);
   		            	resumeButton.setEnabled(false);
   		            	stopButton.setEnabled(false);
    		            return;
    				}
                	// The beam is switched on before the scan starts stepping.
                	if(beamOnOff != null)beamOnOff.on();
                	doScanActive.start();  //start the scan activity
                	startButton.setEnabled(false);
                    resumeButton.setEnabled(false);
                    stopButton.setEnabled(true);
                    
            } else if(e.getSource() == stopButton){
            	
            	// Stop before any Start only resets the buttons.
            	if(doScanActive == null){
		            stopButton.setEnabled(false);
		            startButton.setEnabled(true);
		            resumeButton.setEnabled(false);
            		return;
            	}
				if(!doScanActive.getInitializedOK()){
					startButton.setEnabled(true);
		            resumeButton.setEnabled(false);
		            stopButton.setEnabled(false);
		            return;
				}
                // stop receives true when the scan is still running and false otherwise.
                if(doScanActive.getScanning())
                	doScanActive.stop(true);
                else
                	doScanActive.stop(false);
                
                // The beam is switched off after every stop, including stops clicked from name
                // listeners.
                if(beamOnOff != null)beamOnOff.off();

                startButton.setEnabled(true);
                // Resume is offered only if the scan had started.
                if(doScanActive.getStarted())resumeButton.setEnabled(true);
                else resumeButton.setEnabled(false);
                stopButton.setEnabled(false);
            	
                // Auto-save runs on every Stop click, including those made by device name changes
                // and by the scan's stop request.
                if(autoSaveFile){ 
                	writeCsvFile(doScanActive,false);
                }

            } else if(e.getSource() == resumeButton){
              	
            	// Resume needs an existing, successfully set-up scan; otherwise it only resets the
            	// buttons.
            	if(doScanActive == null){
		            stopButton.setEnabled(false);
		            startButton.setEnabled(true);
		            resumeButton.setEnabled(false);
            		return;
            	}
				if(!doScanActive.getInitializedOK()){
					startButton.setEnabled(true);
		            resumeButton.setEnabled(false);
		            stopButton.setEnabled(false);
		            return;
				}
				// As at Start, the beam goes on before the scan continues.
				if(beamOnOff != null)beamOnOff.on();
                doScanActive.resume();  //continue the scan activity
                startButton.setEnabled(false);
                resumeButton.setEnabled(false);
                stopButton.setEnabled(true);            	

            }
		}
	}
	
	/**
	 * Refreshes the clock label and every reading and status label, and turns the scan's stop
	 * request into a Stop click; run only from the Swing timer, so all widget updates happen on
	 * the Swing thread.
	 */
	class DisplayUpdater extends TimerTask{
		DisplayUpdater(){
		}
		public void run(){
			
			// Stop button click from window
			if(scanCommunication.stopButtonDoClick){
				// The scan sets the flag; clicking here runs the Stop path on the Swing thread,
				// and the flag is cleared afterwards.
				stopButton.doClick();
				scanCommunication.stopButtonDoClick = false;
			}

			timeLabel.setText(simpleDateFormat.format(new Date()));
			
			DAQDataPoint dbTmp = null;
			
	        // Each lookup holds the table's lock only for the get, so the callbacks are not
	        // blocked while labels are updated.
	        synchronized (scanReadings) { dbTmp = scanReadings.get(scraperDevice); }
	        
	        // Each label follows one rule: no entry shows orange "NA", a non-zero error shows red
	        // "Error", otherwise the formatted value in dark green.
	        if(dbTmp == null){
                 scraperScanDataData.setText("NA");
                 scraperScanDataData.setForeground(Color.orange);
	        }else{
	        	if(dbTmp.error != 0){
	                scraperScanDataData.setText("Error");
                    scraperScanDataData.setForeground(Color.red);
	        	}else{
					// One-character results are padded with two spaces, e.g. reading 5.0 formats
					// as "5" and shows as "  5"; 2.34567 shows "2.346".
					String ndate = nf.format(dbTmp.reading);
					if(ndate.length()<=1) ndate = "  " + ndate;
                    scraperScanDataData.setText(ndate);
                    scraperScanDataData.setForeground(darkGreen);
	        	}
	        }
	        
			// Without a count-down device the label stays "NA".
			if(scraperDeviceStepCountDown != null){
				dbTmp = null;
				
				synchronized(scanReadings) {dbTmp = scanReadings.get(scraperDeviceStepCountDown);}
				
				if(dbTmp == null){
					scraperScanStepCountDownData.setText("NA");
					scraperScanStepCountDownData.setForeground(Color.orange);
				}else{
					if(dbTmp.error != 0){
						scraperScanStepCountDownData.setText("Error");
						scraperScanStepCountDownData.setForeground(Color.red);
					}else{
						String ndate = nf.format(dbTmp.reading);
						if(ndate.length()<=1) ndate = "  " + ndate;
						scraperScanStepCountDownData.setText(ndate);
						scraperScanStepCountDownData.setForeground(darkGreen);
					}
				}
			}else{
				scraperScanStepCountDownData.setText("NA");
				scraperScanStepCountDownData.setForeground(Color.orange);
			}
			
			DAQIntegerDataPoint idbTmp = null;
			
			// Status words come from the separate status job, keyed by the scraper's reading name.
			synchronized(scanBasicStatus) { idbTmp = scanBasicStatus.get(scraperDevice); }
			
			if(idbTmp == null){
				scraperScanBasicStatusHexData.setText("NA");
				scraperScanBasicStatusHexData.setForeground(Color.orange);
				scraperScanBasicStatusData.setText("NA");
				scraperScanBasicStatusData.setForeground(Color.orange);
			}else{
				if(idbTmp.error != 0){
					scraperScanBasicStatusHexData.setText("Error");
					scraperScanBasicStatusHexData.setForeground(Color.red);
					scraperScanBasicStatusData.setText("Error");
					scraperScanBasicStatusData.setForeground(Color.red);
				}else{
					
					// Raw status in hex, padded like readings, e.g. status 10 shows "  a".
					String status = Integer.toHexString(idbTmp.status);
					if(status.length()<=1) status = "  " + status;
					scraperScanBasicStatusHexData.setText(status);
					scraperScanBasicStatusHexData.setForeground(darkGreen);
					
					// Bit 0 clear and bits 1 to 3 set each add their tag; e.g. status 6, binary
					// 110, gives "IB LCK Pl ", and status 1 gives an empty string.
					StringBuffer sb = new StringBuffer();
					if((idbTmp.status & 1) == 0) sb.append("IB ");
					if((idbTmp.status & 2) != 0) sb.append("LCK ");
					if((idbTmp.status & 4) != 0) sb.append("Pl ");
					if((idbTmp.status & 8) != 0) sb.append("NL ");
					String statusS = sb.toString();
					scraperScanBasicStatusData.setText(statusS);
					scraperScanBasicStatusData.setForeground(darkGreen);
				}
			}
				
			// Only slots flagged by setupEvent are refreshed; unused slots keep their last text
			// behind hidden panels.
			for(int ii = 0; ii < maxMeasurementDevices; ii++){
				if(measurementDeviceFlag[ii]){
					dbTmp = null;
					
					synchronized (scanReadings) { dbTmp = scanReadings.get(measurementDevice[ii]); }

					if(dbTmp == null){
						measurementScanDataData[ii].setText("NA");
						measurementScanDataData[ii].setForeground(Color.orange);
					}else{
						if(dbTmp.error != 0){
							measurementScanDataData[ii].setText("Error");
							measurementScanDataData[ii].setForeground(Color.red);
						}else{
							String ndate = nf.format(dbTmp.reading);
							if(ndate.length()<=1) ndate = "  " + ndate;
							measurementScanDataData[ii].setText(ndate);
							measurementScanDataData[ii].setForeground(darkGreen);
						}
					}
				}
			}
			
			// The monitor and beam labels update only while their flags are set.
			if(monitorFlag){
				dbTmp = null;
				
				synchronized (scanReadings) { dbTmp = scanReadings.get(monitorDevice); }
				
		        if(dbTmp == null){
		             monitorScanDataData.setText("NA");
		             monitorScanDataData.setForeground(Color.orange);
		        }else{
		        	if(dbTmp.error != 0){
		        		monitorScanDataData.setText("Error");
			            monitorScanDataData.setForeground(Color.red);
		        	}else{
						String ndate = nf.format(dbTmp.reading);
						if(ndate.length()<=1) ndate = "  " + ndate;
						monitorScanDataData.setText(ndate);
						monitorScanDataData.setForeground(darkGreen);
		        	}
		        }
			}
			
			if(beamOnOffDeviceFlag){
				dbTmp = null;
				
				// The beam value is looked up under the set name, the form that setupPeriodic
				// subscribes.
				synchronized (scanReadings) { dbTmp = scanReadings.get(beamOnOffDeviceSet); }
				
		        if(dbTmp == null){
		        	beamOnOffDeviceSetDataData.setText("NA");
		        	beamOnOffDeviceSetDataData.setForeground(Color.orange);
		        }else{
		        	if(dbTmp.error != 0){
		        		beamOnOffDeviceSetDataData.setText("Error");
		    	        beamOnOffDeviceSetDataData.setForeground(Color.red);
		        	}else{
						String ndate = nf.format(dbTmp.reading);
						if(ndate.length()<=1) ndate = "  " + ndate;
				        beamOnOffDeviceSetDataData.setText(ndate);
				        beamOnOffDeviceSetDataData.setForeground(darkGreen);
		        	}
		        }
			}
		}
	}// display updater
	
	// A label whose text is padded with figure spaces to a fixed number of characters
	class JLabelFixedSize extends JLabel {
		private static final long serialVersionUID = 1L;
		/**
		 * Reused on every call and always left exactly size characters long once filled.
		 */
		StringBuffer sb;
		int size;
		
		JLabelFixedSize(int size){
			sb = new StringBuffer(size);
			this.size = size;
		}
		
		@Override
		public void setText(String text){
			if(sb == null){  // called from the JLabel constructor before sb exists
				super.setText(text);
				return;
			}
			// Text longer than size is shown as is, without padding.
			if(text.length() > size){
				super.setText(text);
				return;
			}
			// First call on an empty buffer inserts the text; later calls overwrite the leading
			// characters. Size 8 with "12.5" gives "12.5" followed by four figure spaces.
			sb.replace(0, text.length(), text);
			for(int i = text.length(); i < size; i++){
				// Figure spaces are as wide as digits, so the padded label keeps a steady width.
				sb.replace(i, i+1, "\u2007");
			}
			super.setText(sb.toString());
		}
	}

	/**
	 * Built from resetPositionDeviceKey and resetPositionDevice in the constructor; keys are
	 * reading names as produced by the scraper name check.
	 */
	Hashtable<String,String>				resetPositionDeviceHt = new Hashtable<String, String>();
	String[]								resetPositionDeviceKey = {
			"Z:CACHEM",
			"P:M0SB","P:M0SR","P:M0SL","P:M0SU",
			"P:L30Z",
			"P:M0BC",
			"P:M11R","P:M11B","P:M11U","P:M11L",
			"P:M32XL","P:M32XU",
			"P:M71U","P:M61U",
			"P:M61L","P:M71L",
			"P:MFDC",
			"P:M61WS","P:M61R","P:M61B",
			"P:Z33WS","P:Z43WS","P:Z33SH","P:Z33SV","P:Z43SH","P:Z43SV",
			"P:MFDC",
			"L:LBTCOL","L:LBTCOH",
	};
	/**
	 * Must stay aligned with resetPositionDeviceKey, entry for entry.
	 */
	String[]								resetPositionDevice = {
			"Z&CACHEM",
			"P&M0SBCP","P&M0SRCP","P&M0SLCP","P&M0SUCP",
			"P&L30ZCP",
			"P&M0BCCP",
			"P&M11RCP","P&M11BCP","P&M11UCP","P&M11LCP",
			"P&M32XLC","P&M32XUC",
			"P&M71UCP","P&M61UCP",
			"P&M61LCP","P&M71LCP",
			"P&MFDCCP",
			"P&M61WSCP","P&M61RCP","P&M61BCP",
			"P&Z33WSCP","P&Z43WSCP","P&Z33SHCP","P&Z33SVCP","P&Z43SHCP","P&Z43SVCP",
			"P&MFDCCP",
			"L&LBTCOL","L&LBTCOH",
	};
	
	/**
	 * Built from stepCountDownDeviceKey and stepCountDownDevice, paired by index like the reset
	 * table.
	 */
	Hashtable<String,String>				stepCountDownDeviceHt = new Hashtable<String, String>();
	String[]								stepCountDownDeviceKey = {
			"Z:CACHEM",
			"P:M0SB","P:M0SR","P:M0SL","P:M0SU",
			"P:L30Z",
			"P:M0BC",
			"P:M11R","P:M11B","P:M11U","P:M11L",
			"P:M32XL","P:M32XU",
			"P:M71U","P:M61U",
			"P:M61L","P:M71L",
			"P:MFDC",
			"P:M61WS","P:M61R","P:M61B",
			"P:Z33WS","P:Z43WS","P:Z33SH","P:Z33SV","P:Z43SH","P:Z43SV",
			"P:MFDC",
			"L:LBTCOL","L:LBTCOH",
	};
	/**
	 * Must stay aligned with stepCountDownDeviceKey; each value is added to the periodic job when
	 * its key is the scraper device.
	 */
	String[]								stepCountDownDevice = {
			"Z_CACHEM",
			"P_M0SBCP","P_M0SRCP","P_M0SLCP","P_M0SUCP",
			"P_L30ZCP",
			"P_M0BCCP",
			"P_M11RCP","P_M11BCP","P_M11UCP","P_M11LCP",
			"P_M32XLC","P_M32XUC",
			"P_M71UCP","P_M61UCP",
			"P_M61LCP","P_M71LCP",
			"P_MFDCCP",
			"P_M61WSCP","P_M61RCP","P_M61BCP",
			"P_Z33WSCP","P_Z43WSCP","P_Z33SHCP","P_Z33SVCP","P_Z43SHCP","P_Z43SVCP",
			"P_MFDCCP",
			"L:LBTCSC","L:LBTHSC",
	};
	
	/*
	 *  the fits
	 */
	ArrayList<BeamSizeFit> 						beamSizeFits = new ArrayList<>();
	/**
	 * Parallel to beamSizeFits: checkbox i selects fit i.
	 */
	ArrayList<JCheckBox> 						beamSizeFitCBs = new ArrayList<>();
	/**
	 * Positions in beamSizeFits, set in the constructor in registration order 0, 1, 2.
	 */
	int											indexEdgeGaussianFit;
	int											indexEdgeUniformFit;
	int											indexHoleGaussianFit;
	
	/**
	 * Fit results are shown with up to four decimals, one more than the input fields.
	 */
	DecimalFormat 								nfFit  = new DecimalFormat("#0.####");  // Format for 4 digits after decimal place
    
	/**
	 * When true, Fit replaces measured values with each fit's test curve before fitting.
	 */
	boolean 									testFit = false;

	/**
	 * Modal dialog listing the input parameters of every registered fit, selected or not; edits
	 * and Freeze clicks go straight into the fit objects through the listeners.
	 */
	void createFitParamDialog(){
		// Modal, so setVisible below returns only after OK or the close box.
		final JDialog d = new JDialog(jFrame, "Fit Parameters", true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		d.setSize(new Dimension(400, 650));
		d.setBackground(Color.white);
		d.getContentPane().setLayout(new BorderLayout());
		
		JPanel plotParameterInfoPanel = new JPanel();
		TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Fit Parameters",
				TitledBorder.CENTER,
				TitledBorder.TOP);
		Font titleFont = new Font("Dialog", Font.PLAIN, 12);
		tb.setTitleFont(titleFont.deriveFont(Font.BOLD, (float)((float)titleFont.getSize()+4.0)));
		plotParameterInfoPanel.setBorder(tb);
		GridBagLayout plotParameterInfoPanelGridbag = new GridBagLayout();
		plotParameterInfoPanel.setLayout(plotParameterInfoPanelGridbag);
		GridBagConstraints plotParameterInfoPanelGBC = new GridBagConstraints();
		plotParameterInfoPanelGBC.insets = new Insets(0,10,0,10);
		d.getContentPane().add(plotParameterInfoPanel,BorderLayout.CENTER);
		
		int plotParameterInfoPanelRBC = 0;
		for(int i = 0; i < beamSizeFits.size(); i++){

			BeamSizeFit bsf = beamSizeFits.get(i);
			// Parameter objects from getInputParameters are edited in place, and the listeners
			// push the same list back to the fit.
			ArrayList<BeamSizeFitParameter> bsFitParams = bsf.getInputParameters();
			
			JPanel fitParamPanel = new JPanel();
			GridBagLayout fitParamGridbag = new GridBagLayout();
			fitParamPanel.setLayout(fitParamGridbag);
			GridBagConstraints fitParamGBC = new GridBagConstraints();
			fitParamGBC.insets = new Insets(0,10,0,10);
			fitParamGBC.anchor = GridBagConstraints.EAST;
			String fitTitle = bsf.getFitTypeDescription();
			fitParamPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
					fitTitle,
					TitledBorder.CENTER,
					TitledBorder.TOP));
			plotParameterInfoPanelGBC.gridx=0;
			plotParameterInfoPanelGBC.gridy=plotParameterInfoPanelRBC;
			plotParameterInfoPanelGBC.gridwidth=1;
			plotParameterInfoPanelGridbag.setConstraints(fitParamPanel,plotParameterInfoPanelGBC);
			plotParameterInfoPanel.add(fitParamPanel);
			plotParameterInfoPanelRBC++;

			int fitParamRBC = 0;
			for(int ii = 0; ii < bsFitParams.size(); ii++){
				BeamSizeFitParameter bsfParam = bsFitParams.get(ii);
				JPanel fitParamComponentPanel = new JPanel();
			
				String paramLabelS = new String(bsfParam.label);
				// A unit is added in brackets only when non-empty, e.g. label L with unit "mm"
				// gives "L (mm):".
				if(bsfParam.unit.length() > 0)paramLabelS += " (" + new String(bsfParam.unit) + ")";
				paramLabelS += ":";
				JLabel paramLabel =new JLabel(paramLabelS);
				// Input fields use nf, so values show with at most three decimals.
				JFormattedTextField paramTF = new JFormattedTextField(nf);
				paramTF.setColumns(6);
				paramTF.setValue(new Double(bsfParam.value));
				paramLabel.setLabelFor(paramTF);
				paramTF.addPropertyChangeListener("value",
						new BeamSizeFitParameterValueListener(bsfParam,bsFitParams,bsf));
				paramTF.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
				fitParamComponentPanel.add(paramLabel);
				fitParamComponentPanel.add(paramTF);
				
				fitParamGBC.gridx=0;
				fitParamGBC.gridy=fitParamRBC;
				fitParamGBC.gridwidth=1;
				fitParamGridbag.setConstraints(fitParamComponentPanel,fitParamGBC);
				fitParamPanel.add(fitParamComponentPanel);
				
				// Only fitable parameters get a Freeze box; fixed inputs show just their value.
				if(bsfParam.fitable){
	                JCheckBox paramFreezeCB = new JCheckBox("Freeze");
	                paramFreezeCB.setSelected(bsfParam.freeze);
	                paramFreezeCB.addActionListener(new BeamSizeFitParameterFreezeListener(bsfParam,bsFitParams,bsf));
	                fitParamGBC.gridx=1;
					fitParamGBC.gridy=fitParamRBC;
					fitParamGBC.gridwidth=1;
					fitParamGridbag.setConstraints(paramFreezeCB,fitParamGBC);
					fitParamPanel.add(paramFreezeCB);
				}
				fitParamRBC++;
			}
		}

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				d.setVisible(false);
				d.dispose();
			}
		});
		JPanel jpb = new WhiteJPanel();
		jpb.add(ok);
		d.getContentPane().add(jpb, BorderLayout.SOUTH);

		d.setLocationRelativeTo(jFrame);
		d.setVisible(true);
	}
	
	/**
	 * Modal dialog of results: output parameters and RMS of each selected fit, then the RMS beam
	 * size, beam current and beam position when that calculation succeeded.
	 */
	void createFitParamDisplay(BeamSizeRMS beamSizeRMS){
		final JDialog d = new JDialog(jFrame, "Fit Parameters", true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		d.setSize(new Dimension(400, 700));
		d.setBackground(Color.white);
		d.getContentPane().setLayout(new BorderLayout());
		
		JPanel plotParameterInfoPanel = new JPanel();
		TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
				"Fit Parameters",
				TitledBorder.CENTER,
				TitledBorder.TOP);
		Font titleFont = new Font("Dialog", Font.PLAIN, 12);
		tb.setTitleFont(titleFont.deriveFont(Font.BOLD, (float)((float)titleFont.getSize()+4.0)));
		plotParameterInfoPanel.setBorder(tb);
		GridBagLayout plotParameterInfoPanelGridbag = new GridBagLayout();
		plotParameterInfoPanel.setLayout(plotParameterInfoPanelGridbag);
		GridBagConstraints plotParameterInfoPanelGBC = new GridBagConstraints();
		plotParameterInfoPanelGBC.insets = new Insets(0,10,0,10);
		d.getContentPane().add(plotParameterInfoPanel,BorderLayout.CENTER);
		
		int plotParameterInfoPanelRBC = 0;
		for(int i = 0; i < beamSizeFits.size(); i++){

			// Unselected fits are skipped, so the dialog matches what the Fit button ran.
			if(!beamSizeFitCBs.get(i).isSelected())continue;  // only selected fits
			BeamSizeFit bsf = beamSizeFits.get(i);
			ArrayList<BeamSizeFitParameter> bsFitParams = bsf.getOutputParameters();
			
			JPanel fitParamPanel = new JPanel();
			GridBagLayout fitParamGridbag = new GridBagLayout();
			fitParamPanel.setLayout(fitParamGridbag);
			GridBagConstraints fitParamGBC = new GridBagConstraints();
			fitParamGBC.insets = new Insets(0,10,0,10);
			fitParamGBC.anchor = GridBagConstraints.EAST;
			String fitTitle = bsf.getFitTypeDescription();
			fitParamPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
					fitTitle,
					TitledBorder.CENTER,
					TitledBorder.TOP));
			plotParameterInfoPanelGBC.gridx=0;
			plotParameterInfoPanelGBC.gridy=plotParameterInfoPanelRBC;
			plotParameterInfoPanelGBC.gridwidth=1;
			plotParameterInfoPanelGridbag.setConstraints(fitParamPanel,plotParameterInfoPanelGBC);
			plotParameterInfoPanel.add(fitParamPanel);
			plotParameterInfoPanelRBC++;

			int fitParamRBC = 0;
			for(int ii = 0; ii < bsFitParams.size(); ii++){
				BeamSizeFitParameter bsfParam = bsFitParams.get(ii);
				JPanel fitParamComponentPanel = new JPanel();
			
				String paramLabelS = new String(bsfParam.label);
				if(bsfParam.unit.length() > 0)paramLabelS += " (" + new String(bsfParam.unit) + ")";
				paramLabelS += ":";
				JLabel paramLabel =new JLabel(paramLabelS);
				JLabelJTextField paramDF = new JLabelJTextField(nfFit.format(bsfParam.value));
				fitParamComponentPanel.add(paramLabel);
				fitParamComponentPanel.add(paramDF);
				
				fitParamGBC.gridx=0;
				fitParamGBC.gridy=fitParamRBC;
				fitParamGBC.gridwidth=1;
				fitParamGridbag.setConstraints(fitParamComponentPanel,fitParamGBC);
				fitParamPanel.add(fitParamComponentPanel);
				fitParamRBC++;
			}
			// Each fit panel ends with its RMS row, unit added when non-empty.
			JPanel fitParamComponentPanel = new JPanel();
			
			String paramLabelS = new String("RMS");
			if(bsf.getRMSUnit().length() > 0)paramLabelS += " (" + new String(bsf.getRMSUnit()) + ")";
			paramLabelS += ":";
			JLabel paramLabel =new JLabel(paramLabelS);
			JLabelJTextField paramDF = new JLabelJTextField(nfFit.format(bsf.getRMS()));
			fitParamComponentPanel.add(paramLabel);
			fitParamComponentPanel.add(paramDF);
			
			fitParamGBC.gridx=0;
			fitParamGBC.gridy=fitParamRBC;
			fitParamGBC.gridwidth=1;
			fitParamGridbag.setConstraints(fitParamComponentPanel,fitParamGBC);
			fitParamPanel.add(fitParamComponentPanel);
			fitParamRBC++;
		}
		
		// The calculation panel appears only when an edge fit produced a result that reports
		// success.
		if(beamSizeRMS != null && beamSizeRMS.getCalculatedOk()){
			JPanel clsParameterInfoPanel = new JPanel();
			GridBagLayout clsParameterInfoPanelGridbag = new GridBagLayout();
			clsParameterInfoPanel.setLayout(clsParameterInfoPanelGridbag);
			GridBagConstraints clsParameterInfoPanelGBC = new GridBagConstraints();
			clsParameterInfoPanelGBC.insets = new Insets(0,10,0,10);
			clsParameterInfoPanelGBC.anchor = GridBagConstraints.EAST;
			clsParameterInfoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.blue),
					"Beam Size RMS Calculation",
					TitledBorder.CENTER,
					TitledBorder.TOP));
			plotParameterInfoPanelGBC.gridx=0;
			plotParameterInfoPanelGBC.gridy=plotParameterInfoPanelRBC;
			plotParameterInfoPanelGBC.gridwidth=1;
			plotParameterInfoPanelGridbag.setConstraints(clsParameterInfoPanel,plotParameterInfoPanelGBC);
			plotParameterInfoPanel.add(clsParameterInfoPanel);
			plotParameterInfoPanelRBC++;

			int clsRBC = 0;
				
			JPanel rmsPanel = new JPanel();
			String paramLabelS = new String("RMS Beam Size (mm):");
			JLabel paramLabel =new JLabel(paramLabelS);
			JLabelJTextField paramDF = new JLabelJTextField(nfFit.format(beamSizeRMS.getRMSBeamSize()));
			rmsPanel.add(paramLabel);
			rmsPanel.add(paramDF);
				
			clsParameterInfoPanelGBC.gridx=0;
			clsParameterInfoPanelGBC.gridy=clsRBC;
			clsParameterInfoPanelGBC.gridwidth=1;
			clsParameterInfoPanelGridbag.setConstraints(rmsPanel,clsParameterInfoPanelGBC);
			clsParameterInfoPanel.add(rmsPanel);
			clsRBC++;
				
				
			JPanel beamCurrent = new JPanel();
			String paramLabelS2 = new String("Beam Current (mA):");
			JLabel paramLabel2 =new JLabel(paramLabelS2);
			JLabelJTextField paramDF2 = new JLabelJTextField(nfFit.format(beamSizeRMS.getBeamCurrent()));
			beamCurrent.add(paramLabel2);
			beamCurrent.add(paramDF2);
				
			clsParameterInfoPanelGBC.gridx=0;
			clsParameterInfoPanelGBC.gridy=clsRBC;
			clsParameterInfoPanelGBC.gridwidth=1;
			clsParameterInfoPanelGridbag.setConstraints(beamCurrent,clsParameterInfoPanelGBC);
			clsParameterInfoPanel.add(beamCurrent);
			clsRBC++;
							
			JPanel beamPosition = new JPanel();
			String paramLabelS3 = new String("Beam Position (mm):");
			JLabel paramLabel3 =new JLabel(paramLabelS3);
			JLabelJTextField paramDF3 = new JLabelJTextField(nfFit.format(beamSizeRMS.getBeamPosition()));
			beamPosition.add(paramLabel3);
			beamPosition.add(paramDF3);
				
			clsParameterInfoPanelGBC.gridx=0;
			clsParameterInfoPanelGBC.gridy=clsRBC;
			clsParameterInfoPanelGBC.gridwidth=1;
			clsParameterInfoPanelGridbag.setConstraints(beamPosition,clsParameterInfoPanelGBC);
			clsParameterInfoPanel.add(beamPosition);
			clsRBC++;
			
			}
		
		
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				d.setVisible(false);
				d.dispose();
			}
		});
		JPanel jpb = new WhiteJPanel();
		jpb.add(ok);
		d.getContentPane().add(jpb, BorderLayout.SOUTH);
		
		d.setLocationRelativeTo(jFrame);
		d.setVisible(true);
	}
	
	/**
	 * Write a CSV file of the data of a scan
	 * 
	 * The format is a header line and then a line per scan point
	 *    scraper setting
	 *    scraper read time stamp and reading
	 *    measurement devices, time stamp and reading
	 * 
	 * @param doAsActive the scan holding the data
	 * @param doChoose true to choose the file, false to write it automatically into a dated directory
	 */
	SimpleDateFormat								autoCSVFileDateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
	/**
	 * Automatic CSV names use minute resolution, and each day gets its own directory.
	 */
	SimpleDateFormat								autoCSVFileDirectoryDateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Remembered across calls so the chooser reopens in the last directory with the last name.
	 */
	File		lastDir = null;
	String		fileName = "devicescan.csv";
	/**
	 * Base directories for automatic CSV files; the test one is used when the scan's scraper is
	 * Z:CACHEM.
	 */
	String										autoCSVFilePathStringTest = "\\\\fileserver.example\\controls.bd\\scanownerw\\PXIEScraperScanTest";
	String										autoCSVFilePathStringReal = "\\\\fileserver.example\\srf-proton.bd\\PXIE MEBT\\Shifts\\ScraperScans";

	/**
	 * Writes one header line and one line per scan point to a chosen or automatic file, reporting
	 * each failure in the message window and closing the file on write errors.
	 */
	public void writeCsvFile(DoScan doAsActive,boolean doChoose){  
		
		if(doAsActive == null){
			messageWindow.severe("Nothing to Write",Color.red);
			return;
		}
		
		// Writing is refused while the current scan is still running.
		if(doScanActive!= null && doScanActive.getScanning()){
			messageWindow.severe("Cannot write data while doing a Scan",Color.red);
			return;
		}

		FileWriter outfile;
		File file = null;
		
		// Chooser branch: only a new, non-directory file is accepted.
		if(doChoose){
		
			JFileChooser chooser  = new JFileChooser(lastDir);
			chooser.setSelectedFile(new File(lastDir,fileName));
			if(chooser.showSaveDialog(jFrame) != JFileChooser.APPROVE_OPTION){
				if(messageWindow != null)messageWindow.info("Nothing Saved",darkGreen);
				return;
			}
			file = chooser.getSelectedFile();
			if(file.isDirectory()){
				if(messageWindow != null)messageWindow.info("No File Selected",Color.red);
				return;
			}
			// Existing files are refused rather than overwritten.
			if(file.isFile()){
				if(messageWindow != null)messageWindow.info("File already exists",Color.red);
				return;
			}
			
			lastDir = file.getParentFile();
			fileName  =  file.getName();
			
		}else{
			
			Date date = new Date();
			String pathS;
			pathS = new String(autoCSVFilePathStringReal);
			// The base directory depends on the scraper of the scan being written, not on the
			// form.
			if(doAsActive.getScraperDevice().equalsIgnoreCase("Z:CACHEM"))pathS = new String(autoCSVFilePathStringTest);
			// A per-day subdirectory in yyyyMMdd form is appended.
			pathS += "\\" + autoCSVFileDirectoryDateFormat.format(date);
			Path path = Paths.get(pathS);
	        // createDirectory makes only the last level, so the base directory must already exist.
	        if(!Files.exists(path)){
	        	try{
	        		Files.createDirectory(path);
	        	}catch(Exception e2){
					if(messageWindow != null)messageWindow.severe("Cannot create Directory---scan file not wrriten",Color.red);
	    			if(messageWindow != null)messageWindow.severe("---" + e2.getMessage(), Color.red);
	    			return;
	        	}
	        }
	        
	        char[] devName = doAsActive.getScraperDevice().toCharArray();
	        // Second character becomes '_', so "Z:CACHEM" gives
	        // "ScraperScan_Z_CACHEM_<yyyyMMdd_HHmm>.csv".
	        if(devName.length > 1)devName[1] = '_';
	        pathS += "\\ScraperScan_" + new String(devName) + "_" +autoCSVFileDateFormat.format(new Date()) + ".csv";
	        file = new File(pathS);
		}
		
		File parent = file.getParentFile();
		String fileN = file.getName();
		
		outfile = null;
		try{
			outfile = new FileWriter(file);
		}catch (IOException e1){
			String s = "File Open error ";
			if(messageWindow != null)messageWindow.severe(s,Color.red);
			s = "   " + e1.getMessage();
			if(messageWindow != null)messageWindow.severe(s, Color.red);
			return;
		}
			
		// The scan's own device names are used, so the file matches the data even if the form has
		// changed since.
		String scraperDevice = doAsActive.getScraperDevice();
		String[] measurementDevices = doAsActive.getMeasurementDevices();
		boolean[] measurementDeviceFlags = doAsActive.getMeasurementDeviceFlags();
		ArrayList<ScanDataPoint> dataLocal = doAsActive.getData();

		// Header columns: scraper set value, readback timestamp, readback, then a timestamp and
		// value pair for each flagged slot.
		StringBuffer row = new StringBuffer();
		row.append(scraperDevice + "(S),");
		row.append(scraperDevice + "(R) Timestamp,");
		row.append(scraperDevice + "(R),");
		for(int ii = 0; ii < measurementDevices.length; ii++){
			if(measurementDeviceFlags[ii]){
				row.append(measurementDevices[ii] + " Timestamp,");
				row.append(measurementDevices[ii] + ",");
			}
		}
		// The trailing comma becomes the line end; the three scraper columns mean the line is
		// never empty.
		row.setCharAt(row.length()-1,'\n');
		try{
			outfile.write(row.toString());
		}catch (IOException e1){
			String s = "File Write error ";
			if(messageWindow != null)messageWindow.severe(s,Color.red);
			s = "   " + e1.getMessage();
			if(messageWindow != null)messageWindow.severe(s, Color.red);
			try{ outfile.close();
			} catch (IOException e2){}
			return;
		}
			
		// Rows use the same column order as the header and skip unflagged slots in the same way.
		for(int i = 0; i < dataLocal.size(); i++){
			ScanDataPoint sdp = dataLocal.get(i);
			row = new StringBuffer();
			row.append(Double.toString(sdp.scraperSet) + ",");
			// Timestamps are epoch milliseconds.
			Date xx = new Date(sdp.scraperReadTimeStamp);
			row.append(timeStampFormat.format(xx) + ",");
			row.append(Double.toString(sdp.scraperRead) + ",");
			for(int ii = 0; ii < measurementDevices.length; ii++){
				if(measurementDeviceFlags[ii]){
					xx = new Date(sdp.measurementTimeStamp[ii]);
					row.append(timeStampFormat.format(xx) + ",");
					row.append(Double.toString(sdp.measurement[ii]) + ",");
				}
			}
			// Again the last comma becomes the newline.
			row.setCharAt(row.length()-1,'\n');
			try{
			outfile.write(row.toString());
			}catch (IOException e1){
				String s = "File Write error ";
				if(messageWindow != null)messageWindow.severe(s,Color.red);
				s = "   " + e1.getMessage();
				if(messageWindow != null)messageWindow.severe(s, Color.red);
				try{ outfile.close();
				} catch (IOException e2){}
				return;
			}
		}
		// A failed close returns without the success message.
		try {
			outfile.close();
		} catch (IOException e) {
			return;
		}
		
		String s = fileN + " successfully written to " + parent;
		if(messageWindow != null)messageWindow.info(s,darkGreen);
		return;
	}
    
    /**
     * Loads a stored record: header fields first, then the values table by running column, the fit
     * block, the monitor and beam fields from column 51, and the measurement table. Most values go
     * through the widgets so their listeners run.
     */
    public boolean readDB(int f){
		// Record numbers of 0 or below are ignored, and a null read returns false before anything
		// changes.
		if(f<=0)return(false);
		CachedResultSet[] cResultSets = dbFile.readDB(f);
		if(cResultSets == null)return(false);
		CachedResultSet cResultSet = cResultSets[0];
		CachedResultSet cResultSetS = cResultSets[1];
		CachedResultSet cResultSetM = cResultSets[2];
		// Header columns are record number, date, title and protection, matching writeDB's header
		// string.
		setupFile = cResultSet.getInt(1);
		setupFileDate = cResultSet.getTimestamp(2);
		setupFileTitle = cResultSet.getString(3);
		int pro = cResultSet.getInt(4);
		setupFileProtected = pro != 0;
		// Column 1 of the values table is the record number, so the scraper name is at column 2.
		int column = 2;
		String itemS;
		
		// Setting the field runs the scraper listener, which checks the name and rebuilds the
		// jobs.
		itemS=cResultSetS.getString(column);
        scraperDeviceTF.setValue(itemS);
		
		// Start and stop also overwrite the plot limits through their listeners, so the stored
		// plot limits are read after them and win.
		double itemD=cResultSetS.getDouble(++column);
		scraperStartTF.setValue(new Double(itemD));

		itemD=cResultSetS.getDouble(++column);
		scraperStopTF.setValue(new Double(itemD));

		itemD=cResultSetS.getDouble(++column);
		scraperStepSizeTF.setValue(new Double(itemD));
		
		itemD=cResultSetS.getDouble(++column);
		plotMinTF.setValue(new Double(itemD));
		
		itemD=cResultSetS.getDouble(++column);
		plotMaxTF.setValue(new Double(itemD));
		
		// Checkbox setSelected fires no action event, so each boolean field is assigned directly
		// as well.
		int itemI=cResultSetS.getInt(++column);
		resetPositionCB.setSelected(itemI != 0);
		resetPosition = itemI != 0;
		
		// Column 9 holds the stored slot count.
		int actualMaxMeasurementDevices = cResultSetS.getInt(++column);
		if(actualMaxMeasurementDevices != maxMeasurementDevices){  
			// The stored count only advances the column; the measurement loop uses this program's
			// count, e.g. a record storing 3 still fills all 4 slots.
			actualMaxMeasurementDevices = maxMeasurementDevices;  // for not the same
		}
  
        itemI=cResultSetS.getInt(++column);
		restoreInitialCompletionCB.setSelected(itemI != 0);
		restoreInitialCompletion = itemI != 0;
		
		itemI=cResultSetS.getInt(++column);
		restoreInitialStopCB.setSelected(itemI != 0);
		restoreInitialStop = itemI != 0;
		
		itemI=cResultSetS.getInt(++column);
		numEventsToWaitTF.setValue(new Integer(itemI));
		
		itemI=cResultSetS.getInt(++column);
		numEventsToWaitInitialTF.setValue(new Integer(itemI));
		
		itemI=cResultSetS.getInt(++column);
		readPeriodTF.setValue(new Integer(itemI));

		// Column 15 holds the combo index, which equals the event number because items were added
		// 0 to 256 in order.
		itemI=cResultSetS.getInt(++column);
		String item = (String)measurementClockEventJComboBox.getItemAt(itemI);
		measurementClockEventJComboBox.setSelectedItem(item);
		measurementClockEvent = measurementClockEventJComboBox.eventFromItem(item);
		measurementPeriodic = measurementClockEvent < 0 || measurementClockEvent > 255;
		// The combo's own listener may already have run; the event job is rebuilt here, and the
		// stored delay read below then replaces any delay that listener cleared.
		setupDMQJobs.setupEvent();

		itemI=cResultSetS.getInt(++column);
		measurementDelayTypeCB.setSelectedIndex(itemI);
		measurementDelayType = (String)measurementDelayTypeCB.getSelectedItem();
		
		itemI=cResultSetS.getInt(++column);
		measurementDelayOrPeriodTF.setValue(new Integer(itemI));

        itemI=cResultSetS.getInt(++column);
		showPointsCB.setSelected(itemI != 0);
		showPoints = itemI != 0;
        
        itemI=cResultSetS.getInt(++column);
		connectPointsCB.setSelected(itemI != 0);
		connectPoints = itemI != 0;
        
        itemI=cResultSetS.getInt(++column);
		gridCB.setSelected(itemI != 0);
		grid = itemI != 0;
        
        itemI=cResultSetS.getInt(++column);
        plotOverlayCB.setSelected(itemI != 0);
        plotOverlay = itemI != 0;
        
        itemI=cResultSetS.getInt(++column);
		lineWidthTF.setValue(new Integer(itemI));
        
        itemI=cResultSetS.getInt(++column);
		pointSizeTF.setValue(new Integer(itemI));
		
		// Fit block starts at column 24: for each fit, its selected flag, then each input value,
		// followed by a freeze flag for fitable ones, in writeDB's order.
		int fitParmInput = ++column;
		for(int i = 0; i < beamSizeFits.size(); i++){
			JCheckBox uc = beamSizeFitCBs.get(i);

			itemI=cResultSetS.getInt(fitParmInput);
			++fitParmInput;
			uc.setSelected(itemI != 0);
			// Fit Parameters here
			BeamSizeFit bsf = beamSizeFits.get(i);
			ArrayList<BeamSizeFitParameter> bsFitParams = bsf.getInputParameters();
			for(int ii = 0; ii < bsFitParams.size(); ii++){
				BeamSizeFitParameter bsfParam = bsFitParams.get(ii);
				itemD=cResultSetS.getDouble(fitParmInput);
				++fitParmInput;
				bsfParam.value = itemD;
				if(bsfParam.fitable){
					itemI=cResultSetS.getInt(fitParmInput);
					++fitParmInput;
					bsfParam.freeze = itemI != 0;  			
				}
			}
			// Values are written into the parameter objects, then pushed to the fit in one call.
			bsf.setInputParameters(bsFitParams);  //update the local function values
		}
		
		// The next value is read from column 51, so the fit block may use at most columns 24 to
		// 50, 27 columns; fits with more parameters would shift every later value.
		column = 50;  // the fit columns end at column 50
		
		// The monitor name goes through its listener, which checks it and rebuilds the event job.
		itemS=cResultSetS.getString(++column);
        monitorDeviceTF.setValue(itemS);
		
		itemD=cResultSetS.getDouble(++column);
		monitorMinTF.setValue(new Double(itemD));
		
		itemD=cResultSetS.getDouble(++column);
		monitorMaxTF.setValue(new Double(itemD));
		
		itemI=cResultSetS.getInt(++column);
		// monitorType is also assigned directly so it matches the combo regardless of its
		// listener.
		monitorTypeCB.setSelectedIndex(itemI);
		monitorType = itemI;
		
		itemI=cResultSetS.getInt(++column);
		numMeasurementAverageTF.setValue(new Integer(itemI));

        itemI=cResultSetS.getInt(++column);
		autoSaveFileCB.setSelected(itemI != 0);
		autoSaveFile = itemI != 0;
		
		// The beam name runs its listener, which rebuilds the periodic and setting jobs.
		itemS=cResultSetS.getString(++column);
        beamOnOffDeviceTF.setValue(itemS);
		
		for(int ii=0; ii < actualMaxMeasurementDevices; ii++){
			// Three columns per slot after the record number: slot 0 uses 2, 3, 4 and slot 1 uses
			// 5, 6, 7.
			column = ii*3+1;
			
			itemS=cResultSetM.getString(++column);
			measurementDeviceTF[ii].setValue(itemS);
			
			itemD=cResultSetM.getDouble(++column);
			measurementMinTF[ii].setValue(new Double(itemD));
			
			itemD=cResultSetM.getDouble(++column);
			measurementMaxTF[ii].setValue(new Double(itemD));
		}
		
		return(true);
		
    }
    
    /**
     * Reads only the stored clock event index, column 15 of the values table, or returns -1 for a
     * non-positive number or a failed read.
     */
    public int readDBClockeventIndex(int f){
    	if(f<=0)return(-1);
		CachedResultSet[] cResultSets = dbFile.readDB(f);
		if(cResultSets == null)return(-1);
		CachedResultSet cResultSetS = cResultSets[1];
		
		int itemI=cResultSetS.getInt(15);
		return(itemI);
    }
    
    public boolean isDBProtected(int f){
		return(dbFile.isDBProtected(f));
    }
    
    public String getDBTitle(int f){
		return(dbFile.getDBTitle(f));
    }
    
    
    public boolean deleteDB(int f, boolean doDialog){
		return(dbFile.deleteDB(f,doDialog));
    }
    
    public boolean changeDBProtection(int f,boolean np){
		return(dbFile.changeDBProtection(f,np));
    }
    
    /**
     * Returns the chosen record number; every caller treats 0 or below as no choice.
     */
    public int selectFile(int what, boolean doSave){
		return(dbFile.selectFile(what, doSave));
    }

    /**
     * Stores the current settings in record f. A null t asks the user for a title, where
     * cancelling returns false; otherwise t is used. Header, values and measurement strings are
     * built in readDB's column order.
     */
    public boolean writeDB(int f,String t,boolean thisSave){
    	if(f<=0)return(false);
    	String title = null;
    	if(t == null){
    		title = dbFile.askTitle(setupFileTitle);
			if(title == null)return(false);  // cancelled
    	}
    	if(t != null)title = t;
    	
        // The measurement table has room for 10 slots; slots past maxMeasurementDevices are
        // padded.
        int maxColumn = 10;
        
        StringBuffer sbS1 = new StringBuffer();
        StringBuffer sbS2 = new StringBuffer();
        
        StringBuffer sb = null;
    	// Each value string starts with the record number, matching column 1 in readDB.
    	sbS1.append(f + " , ");
    	sbS2.append(f + " , ");
    	String sep = " , ";
    	// Strings are quoted with PQLQuote; numbers and booleans, as integers from getInteger, are
    	// written plain.
    	sbS1.append(DbServer.PQLQuote(scraperDevice));
    	sbS1.append(sep);
    	sbS1.append(Double.toString(scraperStart));
    	sbS1.append(sep);
    	sbS1.append(Double.toString(scraperStop));
    	sbS1.append(sep);
    	sbS1.append(Double.toString(scraperStepSize));
    	sbS1.append(sep);
    	sbS1.append(Double.toString(plotMin));
    	sbS1.append(sep);
    	sbS1.append(Double.toString(plotMax));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(dbFile.getInteger(resetPosition)));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(maxMeasurementDevices));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(dbFile.getInteger(restoreInitialCompletion)));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(dbFile.getInteger(restoreInitialStop)));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(numEventsToWait));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(numEventsToWaitInitial));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(readPeriod));
    	sbS1.append(sep);
    	// The combo index is stored, which readDB turns back into an item with getItemAt.
    	sbS1.append(Integer.toString(measurementClockEventJComboBox.getSelectedIndex()));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(measurementDelayTypeCB.getSelectedIndex()));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(measurementDelayOrPeriod));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(dbFile.getInteger(showPoints)));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(dbFile.getInteger(connectPoints)));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(dbFile.getInteger(grid)));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(dbFile.getInteger(plotOverlay)));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(lineWidth));
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(pointSize));
    	
    	int fitParamCount = 0;
    	
    	// The fit block is written in list order as a selected flag, then each value plus a freeze
    	// flag for fitable ones, the layout readDB expects from column 24.
    	for(int i = 0; i < beamSizeFits.size(); i++){
        	JCheckBox uc = beamSizeFitCBs.get(i);
        	int s = 0;
        	if(uc.isSelected())s = 1;
        	sbS1.append(sep);
    		sbS1.append(Integer.toString(s));	
    		fitParamCount++;
    		
    		BeamSizeFit bsf = beamSizeFits.get(i);
			ArrayList<BeamSizeFitParameter> bsFitParams = bsf.getInputParameters();
			for(int ii = 0; ii < bsFitParams.size(); ii++){
				BeamSizeFitParameter bsfParam = bsFitParams.get(ii);
				double dd = bsfParam.value;
				sbS1.append(sep);
				sbS1.append(Double.toString(dd));
				fitParamCount++;
				if(bsfParam.fitable){
					int dx = 0;
					if(bsfParam.freeze)dx = 1;
		        	sbS1.append(sep);
		    		sbS1.append(Integer.toString(dx));	
		    		fitParamCount++;
				}
			}
		} 
    	
    	// These six values follow the fit block in the same order readDB reads from column 51.
    	sbS1.append(sep);
    	sbS1.append(DbServer.PQLQuote(monitorDevice));  
    	
    	sbS1.append(sep);
    	sbS1.append(Double.toString(monitorMin));
    	
    	sbS1.append(sep);
    	sbS1.append(Double.toString(monitorMax));
    	
    	sbS1.append(sep);
    	sbS1.append(Integer.toString(monitorType));
     
    	sbS1.append(sep);
		sbS1.append(Integer.toString(numMeasurementAverage));
		
		sbS1.append(sep);
		sbS1.append(Integer.toString(dbFile.getInteger(autoSaveFile)));
		
		sbS1.append(sep);
		sbS1.append(DbServer.PQLQuote(beamOnOffDevice));
		// The values string ends with a space instead of a separator.
		sbS1.append(" ");
        
    	String sep1 = " , ";
    	for(int i = 0; i < maxColumn; i++){
    		if(i < maxMeasurementDevices){
    			// The field text is stored, so a simulated slot is saved as "FAKE" and renumbered
    			// when read back.
    			sbS2.append(DbServer.PQLQuote((String)measurementDeviceTF[i].getValue()));
    			sbS2.append(sep1);
    			sbS2.append(Double.toString(measurementMin[i]));
    			sbS2.append(sep1);
    			sbS2.append(Double.toString(measurementMax[i]));
    		}else{
    			// Unused slots are written as an empty name with limits 0 and 10, e.g. with 4
    			// slots, slots 4 to 9.
    			sbS2.append(DbServer.PQLQuote(""));
    			sbS2.append(sep1);
    			sbS2.append(Double.toString(0));
    			sbS2.append(sep1);
    			sbS2.append(Double.toString(10));
    		}
    		// The last triple ends with a space instead of a separator.
    		if(i==maxColumn-1)sep1 = " ";
    		sbS2.append(sep1);
    	}
    	
    	// Create the update lists
    	Date date = new Date();
    	// Every write stores protection 0, so a rewritten record is unprotected.
    	boolean protect = false;
    	sb = new StringBuffer();
    	sb.append(f + " , ");
    	sb.append(DbServer.PQLQuote(dbFile.formatDate(date)));
    	sb.append(" , ");
    	sb.append(DbServer.PQLQuote(title));
    	sb.append(" , ");
    	sb.append(Integer.toString(dbFile.getInteger(protect)));
    	
    	// Indexed like DBTables: header, values, measurement.
    	String[] vals = new String[DBTables.length];
    	vals[0] = sb.toString();
    	vals[1] = sbS1.toString();
    	vals[2] = sbS2.toString();
    	
    	if(!dbFile.writeDB(f, vals, thisSave))return(false);
    	// Local copies of the header fields change only after the database write succeeds.
    	setupFileDate = date;
    	setupFileProtected = protect;
    	setupFileTitle = title;
    	return(true);
    }
   
   

}
