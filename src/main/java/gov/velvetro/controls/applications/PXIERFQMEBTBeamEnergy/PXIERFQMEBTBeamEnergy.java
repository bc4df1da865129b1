/*
 * Builds and runs a Swing window for a scan in which one movable device is stepped from a start to
 * a stop position while up to maxMeasurementDevices measurement devices are read, and then lets
 * the user fit, plot and export the last scan's data. Each input field writes a plain field of
 * this class. Changes to device names or timing rebuild the data-acquisition jobs through
 * SetupDMQJobs, whose callbacks fill the shared tables scanReadings and scanBasicStatus. A
 * Timer-driven DisplayUpdater reads those tables every 200 ms to refresh the live readouts. The
 * Start button hands the current settings to a new DoScan held in doScanActive, which Stop,
 * Resume, Fit, Difference Plot and the file buttons then act on. Settings are saved to and loaded
 * from three database tables through DBSimpleFile in a fixed column order that readDB and writeDB
 * must both follow, and setup 1 is written on close and read again at start.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class PXIERFQMEBTBeamEnergy extends JControlsFrame implements DbServer.Constants {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Dark green marks valid live readings and success messages; the display code uses orange for
	 * missing data and red for errors.
	 */
	public static final Color darkGreen = new Color(0,100,0);
	/**
	 * Static handle to the window, assigned in the constructor and used as the parent of the fit
	 * dialogs and file choosers, so they center on this frame and block it.
	 */
	public static JFrame jFrame=null;
	ApplicationMessageWindow messageWindow;
	JLabel timeLabel;
	/**
	 * Format for the clock label that DisplayUpdater refreshes; the next format, which has
	 * milliseconds, stamps each reading in the CSV and raw files.
	 */
	SimpleDateFormat simpleDateFormat=new SimpleDateFormat("EEE d-MMM-yyyy HH:mm:ss");
	SimpleDateFormat timeStampFormat=new SimpleDateFormat("d-MMM-yyyy HH:mm:ss.SSS");

    /**
     * Metadata of the setup last read or written. readDB fills all three from the header table,
     * writeDB changes them only after a successful write, and setupFileTitle is offered as the
     * default title when writing.
     */
    Date setupFileDate=new Date();
    String setupFileTitle="Initial";
    boolean setupFileProtected=false;
    /**
     * Values 0 to 255 select event-triggered measurement on that clock event. Any other value,
     * such as the default 256 that the combo box shows as "Periodic", selects periodic reads.
     */
    int measurementClockEvent;
    /**
     * One of "H", "S" or "E", in the order the delay type combo box lists them, because saved
     * setups store the combo index rather than the letter.
     */
    String measurementDelayType;
    /**
     * Milliseconds: in event mode this is the delay after the clock event, in periodic mode it is
     * the read period, which setupEvent raises to at least 50.
     */
    int measurementDelayOrPeriod;
    /**
     * Derived from measurementClockEvent by setupEvent and readDB (true when the event lies
     * outside 0 to 255) and passed to DoScan at Start.
     */
    boolean measurementPeriodic;
    /**
     * Period in milliseconds for the periodic readings of the moving device and its companion
     * devices; the field listener keeps it at 50 or more and rebuilds the periodic jobs.
     */
    int readPeriod;
    int numMeasurementAverage;
    double plotMin;
    double plotMax;
    boolean resetPosition;
    /**
     * Colon form of the moving device name after validation, or empty when the entry was blank or
     * rejected; bpmMoveDeviceSet holds the same name with an underscore as its second character
     * and is used for settings.
     */
    String bpmMoveDevice;
    double bpmMoveStart;
    double bpmMoveStop;
    double bpmMoveStepSize;
    boolean bpmMoveDeviceGood;
    String bpmMoveDeviceSet;
    /**
     * Companion device names looked up by bpmMoveDevice in the tables at the end of the class.
     * Each is null when the name is not listed there, and the periodic job and the display skip
     * null entries.
     */
    String bpmMoveDevicePositionReset;
    String bpmMoveDeviceStepCountDown;
    String bpmMoveDevicePosition;
    /**
     * Four measurement rows. Every per-device array below and the matching widgets built in jbInit
     * are sized by this count, and writeDB pads the stored rows up to ten.
     */
    int maxMeasurementDevices;
    String[] measurementDevice;
    double[] measurementMin;
    double[] measurementMax;
    /**
     * Set by setupEvent, true for each row with a non-empty device name; DoScan, the display loop,
     * the fit and the file writers use it to skip empty rows.
     */
    boolean[]  measurementDeviceFlag;
    /**
     * The entered on/off device in colon form and in its underscore form. beamOnOffDeviceFlag is
     * true only when a valid name is set; that puts the device into the setting job and causes a
     * BeamOnOff to be created.
     */
    String beamOnOffDevice;
    String beamOnOffDeviceSet;
    boolean beamOnOffDeviceFlag;
    
    NumberFormat nf;
    NumberFormat sciFormat;
    NumberFormat intFormat;
    
    /**
     * Numbers of events that DoScan waits for data between steps and at the start; both field
     * listeners keep them at 1 or more.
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
    boolean plotOverlay;
    
    /**
     * Per-row flags set by setupEvent for rows named "FAKE" plus the row number. Such rows read
     * the matching fakeDataEventDevice entry, whose names are built in jbInit.
     */
    boolean[] fakeData;
    String[] fakeDataEventDevice;

    /**
     * Label and the three table names given to DBSimpleFile: header, scalar values and measurement
     * rows, in the order readDB expects the crsSet entries.
     */
    String DBInfoLabel;
    String[] DBTables;
	DBSimpleFile dbFile;
	/**
	 * setupFileInitial selects the setup read at start and written on close; a value of zero or
	 * less turns off both.
	 */
	int setupFileInitial;
	int setupFile;

	/**
	 * Created by setupSetting only when a beam on/off device is configured; it is switched on at
	 * Start and Resume and off at Stop.
	 */
	BeamOnOff beamOnOff=null;
 
    JButton readSetupB;
    JButton writeSetupB;
    JButton utilitySetupB;
    JPopupMenu utilitySetupPopup;
    
    JFormattedTextField bpmMoveDeviceTF;
    JFormattedTextField bpmMoveStartTF;
    JFormattedTextField bpmMoveStopTF;
    JFormattedTextField bpmMoveStepSizeTF;
    JFormattedTextField numMeasurementAverageTF;
    JFormattedTextField plotMinTF;
    JFormattedTextField plotMaxTF;
    JCheckBox          resetPositionCB;
    JFormattedTextField measurementDeviceTF[];
    JFormattedTextField measurementMinTF[];
    JFormattedTextField measurementMaxTF[];
    JFormattedTextField beamOnOffDeviceTF;
    
    JFormattedTextField numEventsToWaitTF;
    JFormattedTextField numEventsToWaitInitialTF;
    JCheckBox restoreInitialCompletionCB;
    JCheckBox restoreInitialStopCB;
    
    JFormattedTextField readPeriodTF;
    
    JFormattedTextField measurementDelayOrPeriodTF;
    ClockEventJComboBox measurementClockEventJComboBox;
    JComboBox<String> measurementDelayTypeCB;
    
    JCheckBox showPointsCB;
    JCheckBox connectPointsCB;
    JFormattedTextField lineWidthTF;
    JFormattedTextField pointSizeTF;
    JCheckBox gridCB;
    JCheckBox plotOverlayCB;
    
    JCheckBox fitLinearCB;
    JComboBox<String> phaseDirectionCB;
    JButton beamEnergyFitParamB;
    JButton beamEnergyFitB;
    JButton beamEnergyFitDifferenceB;
    JCheckBox fitMultiplePhaseCycleCB;
    
    boolean fitMultiplePhaseCycle;
    JButton startButton;
    JButton stopButton;
    JButton resumeButton;
    
    JLabel bpmMoveScanDataLabel;
    JLabelFixedSize bpmMoveScanDataData;
    JLabelFixedSize bpmMoveScanDataPosition;
    JLabelFixedSize bpmMoveScanBasicStatusData;
    JLabelFixedSize bpmMoveScanBasicStatusHexData;
    JLabelFixedSize bpmMoveScanStepCountDownData;
    JPanel bpmMoveScanDataPanel;
    
    JLabel measurementScanDataLabel[];
    JLabelFixedSize measurementScanDataData[];
    JPanel measurementScanDataPanel[];
    
    JLabel beamOnOffDeviceSetDataLabel;
    JLabelFixedSize beamOnOffDeviceSetDataData;
    JPanel beamOnOffDeviceSetDataPanel;
    
    /**
     * Client obtained from the application's DMQ support; every job is created from it, and
     * safeClose disposes it.
     */
    final DaqClient daqClient;
    /**
     * Jobs that SetupDMQJobs replaces as a whole: the old job is disposed before a new one is
     * created from the current fields.
     */
    ReadingJob scanDeviceReadingJob;
    ReadingJob scanDeviceBasicStatusJob;
    ReadingJob measurementReadingJob;
    SettingJob scanDeviceSettingJob;
    
    /**
     * The periodic and event reading callbacks share scanReadings, so readings of the moving
     * device and of the measurement devices land in one table keyed by device name.
     */
    DMQDeviceReadingCallback dmqDeviceReadingCallbackPeriodic;
    DMQDeviceBasicStatusCallback dmqDeviceBasicStatusCallbackPeriodic;
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
    
    public PXIERFQMEBTBeamEnergy()
	{
		// Set first, so dialogs and file choosers opened later have a parent.
		jFrame=this;
    	// The cast requires that the application was started through ApplicationManager.init with
    	// DMQ support.
    	daqClient =  ((DmqSupport)ApplicationManager.getDaeSupport()).getDaqClient();
        // The callbacks receive the shared tables before any job exists, because the setup calls
        // below attach them at once.
        dmqDeviceReadingCallbackPeriodic=new DMQDeviceReadingCallback(scanReadings);
        dmqDeviceBasicStatusCallbackPeriodic=new DMQDeviceBasicStatusCallback(scanBasicStatus);
        dmqDeviceReadingCallbackEvent=new DMQDeviceReadingCallback(scanReadings);

		// Fills the three name tables from their parallel key and value arrays. Entry i of a key
		// array pairs with entry i of its value array, so each pair must keep the same length and
		// order; for example, key "P:MTOF" maps to "P&MTOFCP" in the reset table.
		int iHashTable;
		for(iHashTable=0; iHashTable<resetPositionDeviceKey.length; iHashTable++){
			resetPositionDeviceHt.put(resetPositionDeviceKey[iHashTable], resetPositionDevice[iHashTable]);
		}
		for(iHashTable=0; iHashTable<stepCountDownDeviceKey.length; iHashTable++){
			stepCountDownDeviceHt.put(stepCountDownDeviceKey[iHashTable], stepCountDownDevice[iHashTable]);
		}
		for(iHashTable=0; iHashTable<positionDeviceKey.length; iHashTable++){
			positionDeviceHt.put(positionDeviceKey[iHashTable], positionDevice[iHashTable]);
		}

        // Builds the three jobs from the defaults set in jbInit; later field edits call the same
        // methods again to rebuild them.
        setupDMQJobs.setupPeriodic(); // This call triggers the callbacks for scanDeviceReading.
        setupDMQJobs.setupSetting();
        setupDMQJobs.setupEvent();
        
        // The updater first runs after 1000 ms and then every 200 ms, on the timer's own thread.
        Timer myTimer=new Timer();
		myTimer.schedule(new DisplayUpdater(),1000,200); // First parameter is initial delay, second is period of display updates.

		// beamEnergyFits and beamEnergyFitCBs are parallel lists, so a fit and its enable checkbox
		// must be added together at the same index; indexLinearFit records where the linear fit
		// sits.
		beamEnergyFits.add(new LinearBeamEnergyFit());
		beamEnergyFitCBs.add(fitLinearCB);
		indexLinearFit=0;

		// The full setup, including device names and fit parameters, is applied only here, after
		// the fit list exists, because readDB reads fit columns for each entry of beamEnergyFits.
		if(setupFileInitial > 0){
			readDB(setupFileInitial);
		}
    	messageWindow.info("Program Started", darkGreen);
	}
	
    public static void main(String[] args)
    {
        // The application manager must be initialized before the constructor runs, because the
        // constructor asks it for the DMQ support.
        ApplicationManager.init(args);
        
        PXIERFQMEBTBeamEnergy myApplication = new PXIERFQMEBTBeamEnergy();
        myApplication.setSize(1200,785);
       myApplication.setLocation(20,20);
    }
	
	@Override
	protected void jbInit() throws Exception{
		UIManager.put("FermiTextAreaUI", "gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI"); 
		// Defaults used when no setup is read; 256 lies outside 0 to 255, so measurements start in
		// periodic mode.
		measurementClockEvent=256;
		measurementDelayType="H";
		measurementDelayOrPeriod=1000;
		measurementPeriodic=true;
		readPeriod=1000;
		numMeasurementAverage=1;
		plotMin=0.0;
		plotMax=10.0;
		resetPosition=true;
	    // Default moving device and its derived names; the device listener recomputes all of them
	    // whenever a new name is entered.
	    bpmMoveDevice="Z:CACHE1";
	    bpmMoveDeviceSet="Z_CACHE1";
	    bpmMoveDevicePositionReset="Z&CACHE1";
	    bpmMoveDeviceStepCountDown="Z_CACHE1";
	    bpmMoveStart= 0.0;
	    bpmMoveStop=10.0;
	    bpmMoveStepSize=0.1;
	    bpmMoveDeviceGood=true;
	    maxMeasurementDevices=4;
	    measurementDevice=new String[maxMeasurementDevices];
	    measurementMin=new double[maxMeasurementDevices];
	    measurementMax=new double[maxMeasurementDevices];
	    measurementDeviceFlag=new boolean[maxMeasurementDevices];
	    fakeData=new boolean[maxMeasurementDevices];
	    fakeDataEventDevice=new String[maxMeasurementDevices];
	    // Row 0 starts as "FAKE", which the widget loop below renames to "FAKE1" so that
	    // setupEvent can match it; the other rows start empty and their readouts stay hidden.
	    for(int ii=0; ii<maxMeasurementDevices; ii++){
			measurementDeviceFlag[ii]=false;
			if(ii==0){
	        measurementDevice[ii]=new String("FAKE");
			} else{
				measurementDevice[ii]=new String("");
			}
	        measurementMin[ii]=0.0;
	        measurementMax[ii]=10.0;
	        fakeData[ii]=false;
	        // Row n gets the name "Z:CACHM" followed by n, which is read in place of a fake
	        // measurement.
	        fakeDataEventDevice[ii]=new String("Z:CACHM"+(ii+1));
	    }
	    beamOnOffDevice="";
	    beamOnOffDeviceSet="";
	    beamOnOffDeviceFlag=false;
	    // nf shows up to three decimals and drives most numeric fields, sciFormat is its
	    // scientific variant, and intFormat accepts whole numbers for the period fields.
	    nf = new DecimalFormat("#0.###");
	    sciFormat =new DecimalFormat("0.###E0");
	    intFormat=new DecimalFormat("#0");
	    numEventsToWait=1;
	    numEventsToWaitInitial=1;
	    restoreInitialCompletion=true;
	    restoreInitialStop=true;
	    showPoints=true;
	    connectPoints=true;
	    lineWidth=1;
	    pointSize=6;
	    grid=true;
	    plotOverlay=false;
	    
    	getContentPane().setLayout(new BorderLayout());;
    	JPanel simple=new JPanel(new BorderLayout());
    	getContentPane().add(simple);
    	
		JPanel headerPhy=new JPanel(new BorderLayout());
	    simple.add (headerPhy,BorderLayout.NORTH);
	    
		JPanel titlePhy=new JPanel();
		GridBagLayout titleLayout=new GridBagLayout();
	   titlePhy.setLayout(titleLayout);
	   GridBagConstraints titleConstraints=new GridBagConstraints();
	   headerPhy.add(titlePhy,BorderLayout.CENTER);
	   
	    JPanel programName = new JPanel();
		programName.setLayout(new BorderLayout());
		JLabel programNameLabel = new JLabel("PIP2IT MEBT Movable BPM Scan 3");
		Font programNameFont = programNameLabel.getFont();
		programNameLabel.setFont(programNameFont.deriveFont(programNameFont.getSize()+6.0f));
		programName.add(programNameLabel,BorderLayout.CENTER);
		titleConstraints.gridx = 0;
		titleConstraints.gridy = 0;
		titleConstraints.gridwidth = 1;
		titleConstraints.anchor = GridBagConstraints.CENTER;
		titleConstraints.anchor = GridBagConstraints.CENTER;
		titleLayout.setConstraints(programName,titleConstraints);
		titlePhy.add(programName);
		
		timeLabel = new JLabel("No Data Yet");
		titleConstraints.gridx = 0;
		titleConstraints.gridy = 1;
		titleConstraints.gridwidth = 1;
		titleConstraints.anchor = GridBagConstraints.CENTER;
		titleLayout.setConstraints(timeLabel,titleConstraints);
		titlePhy.add(timeLabel);
		
		JPanel interiorSimple=new JPanel(new BorderLayout());
	    simple.add(interiorSimple,BorderLayout.CENTER);

	    JPanel inputPanel=new JPanel();
	    GridBagLayout inputLayout=new GridBagLayout();
	    inputPanel.setLayout(inputLayout);
	    GridBagConstraints inputConstraints=new GridBagConstraints();
	    inputPanel.setBorder(BorderFactory.createTitledBorder(
	                BorderFactory.createLineBorder(Color.blue),"Scan Definition",
	                TitledBorder.CENTER,TitledBorder.TOP));
		interiorSimple.add(inputPanel,BorderLayout.NORTH);
		
		
	    // Row counter for the scan definition grid. Each block places its widgets at this row and
	    // then increments it, so moving a block shifts every block after it.
	    int inputDataRow=0;

	    JPanel setupPhy=new JPanel();
	    inputConstraints.gridx=0; inputConstraints.gridy=inputDataRow;
	    inputConstraints.gridwidth=4;
	    inputConstraints.anchor=GridBagConstraints.CENTER;
	    inputLayout.setConstraints(setupPhy,inputConstraints);
	    inputPanel.add(setupPhy);

	    readSetupB=new JButton("Read Setup");
	    // selectFile returns the chosen setup number, and readDB ignores values of zero or less,
	    // which covers a cancelled selection.
	    readSetupB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	int iSetup=selectFile(DBSimpleFile.BY_FILE,false);
	        	readDB(iSetup);
	        }
	    });
	    setupPhy.add(readSetupB);

	    writeSetupB=new JButton("Write Setup");
	    // A null title makes writeDB ask the user, offering the current setup title, and true asks
	    // for confirmation.
	    writeSetupB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	int iSetup=selectFile(DBSimpleFile.BY_FILE,true);
	        	writeDB(iSetup,null,true);
	        }
	    });
	    setupPhy.add(writeSetupB);
	    
	    utilitySetupB=new JButton("Setup File Utility");
	    utilitySetupB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	// The popup menu is created further down; the listener only runs after jbInit has
	        	// finished, so the popup exists by then.
	        	utilitySetupPopup.show(utilitySetupB,0,0);
	        }
	    });
	    setupPhy.add(utilitySetupB);
	    
	    utilitySetupPopup=new JPopupMenu();
	    
	    JMenuItem item1=new JMenuItem("Protect File");
	    // The three menu items share one pattern: choose a setup, return on zero or less, then
	    // hand the number to DBSimpleFile through this class.
	    item1.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
            	int iSetup=selectFile(DBSimpleFile.BY_FILE,false);
            	if(iSetup <= 0){
            		return;
            	}
            	changeDBProtection(iSetup,true);
	        }
	    });
	    utilitySetupPopup.add(item1);

	    item1=new JMenuItem("UnProtect File");
	    item1.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	int iSetup=selectFile(DBSimpleFile.BY_FILE,false);
	        	if(iSetup <= 0){
	        		return;
	        	}
	        	changeDBProtection(iSetup,false);
	        }
	    });
	    utilitySetupPopup.add(item1);
	    
	    item1=new JMenuItem("Delete File");
	    item1.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	int iSetup=selectFile(DBSimpleFile.BY_FILE,false);
	        	if(iSetup <= 0){
	        		return;
	        	}
	        	deleteDB(iSetup,true);
	        }
	    });
	    utilitySetupPopup.add(item1);

	    inputDataRow++;

	    inputConstraints.anchor=GridBagConstraints.EAST;
	    inputConstraints.gridwidth=1;

  		JPanel bpmMoveDevicePanel=new JPanel();
  		JLabel bpmMoveDeviceLabel = new JLabel("Movable BPM Device:");
  		bpmMoveDeviceTF=new JFormattedTextField(new String(bpmMoveDevice));
  		bpmMoveDeviceTF.setColumns(14);
  		bpmMoveDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		// Validates a new moving device name and derives every name that depends on it. When the
  		// name is not usable it hides the readout; in every case it stops a running scan and
  		// rebuilds the periodic and setting jobs for the new device.
  		bpmMoveDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				String device=(String)bpmMoveDeviceTF.getValue();
  				// Trimmed, upper-cased copy, so input such as " p_mtof " becomes "P_MTOF" before
  				// the checks.
  				String deviceGood=device.trim().toUpperCase();
  				// Blank input clears the device. The name fields are set to the empty string
  				// rather than null, while the companion names become null.
  				if(deviceGood.length()==0){
  					if(device.length()!=0){
  						device=deviceGood;
  					}
  					bpmMoveDevice=new String(device);
  					bpmMoveDeviceSet=new String(device);
  					bpmMoveDevicePositionReset=null;
  					bpmMoveDevicePosition=null;
  		  			bpmMoveDeviceStepCountDown=null;
  					bpmMoveScanDataPanel.setVisible(false);
    					bpmMoveDeviceTF.setValue(device);
    					bpmMoveDeviceGood=false;
  					if(doScanActive!=null && doScanActive.getScanning()){
  						stopButton.doClick();
  					}
  		  			setupDMQJobs.setupPeriodic(); // This call triggers the callbacks for scanDeviceReading
  		  			setupDMQJobs.setupSetting();
  					return;
  				}
  				boolean illegal=false;
  				// Names shorter than four characters are rejected before any database lookup.
  				if(deviceGood.length()<4){
  					messageWindow.severe("Illegal Name",Color.RED);
  					illegal=true;
  				} else{
  					// The second character is forced to ':' so either separator may be typed:
  					// "P_MTOF" becomes "P:MTOF". nameToDi returns 0 when the name is not in the
  					// device table.
  					StringBuffer sBuf=new StringBuffer(deviceGood);
  					sBuf.setCharAt(1,':');
  					deviceGood=sBuf.toString();
  					if(nameToDi(deviceGood)!=0){
  						bpmMoveDevice = new String(deviceGood);
  					} else {
  						illegal=true;
  					}
  				}
  				// A rejected name clears the device the same way as blank input, and also resets
  				// the text field so the bad entry is not kept on screen.
  				if(illegal){
  					deviceGood=new String("");
  					bpmMoveDevice=new String(deviceGood);
  					bpmMoveDeviceGood=false;
  					bpmMoveScanDataPanel.setVisible(false);
  					bpmMoveDevice=new String(deviceGood);
  					bpmMoveDeviceSet=new String(deviceGood);
  					bpmMoveDevicePositionReset=null;
  					bpmMoveDevicePosition=null;
  		  			bpmMoveDeviceStepCountDown=null;
  					bpmMoveDeviceTF.setValue(deviceGood);
  					if(doScanActive!=null && doScanActive.getScanning()){
  						stopButton.doClick();
  					}
  		  			setupDMQJobs.setupPeriodic(); // This call triggers the callbacks for scanDeviceReading
  		  			setupDMQJobs.setupSetting();
  					return;
  				}
  				// When the normalized text differs from what was typed, setValue below fires this
  				// listener once more with the normalized name.
  				if(!device.equals(deviceGood)){
  					device=deviceGood;
  				}
  				bpmMoveDeviceTF.setValue(device);
  				bpmMoveDeviceGood=true;
  				bpmMoveScanDataLabel.setText(bpmMoveDevice+": ");
  				bpmMoveScanDataPanel.setVisible(true);
  				// Example: "P:MTOF" gives the setting name "P_MTOF", and the tables give position
  				// reset "P&MTOFCP", step count-down "P_MTOFCP" and position "P:MTOFCP".
  				StringBuffer sBuf=new StringBuffer(bpmMoveDevice);
  				sBuf.setCharAt(1,'_');
  				bpmMoveDeviceSet=sBuf.toString();
					bpmMoveDevicePositionReset=resetPositionDeviceHt.get(bpmMoveDevice);
					bpmMoveDevicePosition=positionDeviceHt.get(bpmMoveDevice);
		  			bpmMoveDeviceStepCountDown=stepCountDownDeviceHt.get(bpmMoveDevice);
					// The lookup results are printed to standard output. A name missing from the
					// tables yields null, and the related readouts show "NA".
					if(bpmMoveDevicePositionReset == null){
						System.out.println("Position Reset Device is null");
					} else{
						System.out.println("Position Reset Device is "+bpmMoveDevicePositionReset);
					}
					if(bpmMoveDeviceStepCountDown == null){
						System.out.println("Step Count Down Device is null");
					} else{
						System.out.println("Step Count Down Device is "+bpmMoveDeviceStepCountDown);
					}
					if(bpmMoveDevicePosition == null){
						System.out.println("Position Device is null");
					} else{
						System.out.println("Position  Device is "+bpmMoveDevicePosition);
					}
  				// A running scan is stopped through the Stop button, so button states and beam off
  				// follow the same path as a manual stop.
  				if(doScanActive!=null && doScanActive.getScanning()){
  					stopButton.doClick();
  				}
  	  			// Rebuilds the periodic reading job and the setting job for the new names; the
  	  			// measurement job is not touched because the measurement devices are unchanged.
  	  			setupDMQJobs.setupPeriodic(); // This call triggers the callbacks for scanDeviceReading
  	  			setupDMQJobs.setupSetting();
  			}
  		});
  		bpmMoveDeviceLabel.setLabelFor(bpmMoveDeviceTF);
  		bpmMoveDevicePanel.add(bpmMoveDeviceLabel);
  		bpmMoveDevicePanel.add(bpmMoveDeviceTF);
	    inputConstraints.gridx=0; inputConstraints.gridy=inputDataRow;
	    inputConstraints.gridwidth=1;
	    inputLayout.setConstraints(bpmMoveDevicePanel,inputConstraints);
	    inputPanel.add(bpmMoveDevicePanel);
  		
  		JPanel bpmMoveStartPanel=new JPanel();
  		JLabel bpmMoveStartLabel = new JLabel("Scan Start (mm):");
  		bpmMoveStartTF=new JFormattedTextField(nf);
  		bpmMoveStartTF.setColumns(10);
  		bpmMoveStartTF.setValue(new Double(bpmMoveStart));
  		bpmMoveStartLabel.setLabelFor(bpmMoveStartTF);
  		bpmMoveStartTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				// The start position also becomes the plot minimum, and the plotMin field's own
  				// listener then updates plotMin.
  				bpmMoveStart = ((Number)bpmMoveStartTF.getValue()).doubleValue();
  				// Setting an equal value does not fire a property change, so this line does not
  				// loop back into the listener.
  				bpmMoveStartTF.setValue(bpmMoveStartTF.getValue());
  				plotMinTF.setValue(bpmMoveStart);
  			}
  		});
  	    bpmMoveStartTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		bpmMoveStartPanel.add(bpmMoveStartLabel);
  		bpmMoveStartPanel.add(bpmMoveStartTF);

	    inputConstraints.gridx=1; inputConstraints.gridy=inputDataRow;
	    inputLayout.setConstraints(bpmMoveStartPanel,inputConstraints);
	    inputPanel.add(bpmMoveStartPanel);

	    JPanel bpmMoveStopPanel=new JPanel();
  		JLabel bpmMoveStopLabel = new JLabel("Scan Stop (mm):");
  		bpmMoveStopTF=new JFormattedTextField(nf);
  		bpmMoveStopTF.setColumns(10);
  		bpmMoveStopTF.setValue(new Double(bpmMoveStop));
  		bpmMoveStopLabel.setLabelFor(bpmMoveStopTF);
  		bpmMoveStopTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				// Mirror of the start listener: the stop position also becomes the plot maximum.
  				bpmMoveStop = ((Number)bpmMoveStopTF.getValue()).doubleValue();
  				bpmMoveStopTF.setValue(bpmMoveStopTF.getValue());
  				plotMaxTF.setValue(bpmMoveStop);
  			}
  		});
  	    bpmMoveStopTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		bpmMoveStopPanel.add(bpmMoveStopLabel);
  		bpmMoveStopPanel.add(bpmMoveStopTF);
  		
 	    inputConstraints.gridx=2; inputConstraints.gridy=inputDataRow;
 	    inputLayout.setConstraints(bpmMoveStopPanel,inputConstraints);
	    inputPanel.add(bpmMoveStopPanel);

	    JPanel bpmMoveStepSizePanel=new JPanel();
  		JLabel bpmMoveStepSizeLabel = new JLabel("Scan Stepsize (mm):");
  		bpmMoveStepSizeTF=new JFormattedTextField(nf);
  		bpmMoveStepSizeTF.setColumns(10);
  		bpmMoveStepSizeTF.setValue(new Double(bpmMoveStepSize));
  		bpmMoveStepSizeLabel.setLabelFor(bpmMoveStepSizeTF);
  		bpmMoveStepSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				// Keeps the step magnitude at 0.1 or more and preserves its sign: 0.05 becomes
  				// 0.1, 0 becomes 0.1 and -0.02 becomes -0.1, while 0.25 and -0.5 pass unchanged.
  				bpmMoveStepSize = ((Number)bpmMoveStepSizeTF.getValue()).doubleValue();
  				if(bpmMoveStepSize >= 0.0){
  					if(bpmMoveStepSize < 0.1){
  						bpmMoveStepSize=0.1;
  					}
  				} else{
  					if(bpmMoveStepSize > -0.1){
  						bpmMoveStepSize=-0.1;
  					}
  				}
  				bpmMoveStepSizeTF.setValue(bpmMoveStepSize);
  			}
  		});
  	    bpmMoveStepSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		bpmMoveStepSizePanel.add(bpmMoveStepSizeLabel);
  		bpmMoveStepSizePanel.add(bpmMoveStepSizeTF);
  		
 	    inputConstraints.gridx=3; inputConstraints.gridy=inputDataRow;
  	    inputLayout.setConstraints(bpmMoveStepSizePanel,inputConstraints);
	    inputPanel.add(bpmMoveStepSizePanel);
	    
	    inputDataRow++;
	    
  		JPanel numMeasurementAveragePanel=new JPanel();
  		JLabel numMeasurementAverageLabel = new JLabel("Number to Average:");
  		numMeasurementAverageTF=new JFormattedTextField(new Integer(numMeasurementAverage));
  		numMeasurementAverageTF.setColumns(4);
  		numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
  		numMeasurementAverageLabel.setLabelFor(numMeasurementAverageTF);
  		numMeasurementAverageTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				// Values of zero or below become 1.
  				numMeasurementAverage = ((Number)numMeasurementAverageTF.getValue()).intValue();
  				if(numMeasurementAverage <= 0){
  					numMeasurementAverage=1;
  				}
  				numMeasurementAverageTF.setValue(new Integer(numMeasurementAverage));
  			}
  		});
  		numMeasurementAverageTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		numMeasurementAveragePanel.add(numMeasurementAverageLabel);
  		numMeasurementAveragePanel.add(numMeasurementAverageTF);
  		
 	    inputConstraints.gridx=0; inputConstraints.gridy=inputDataRow;
  	    inputLayout.setConstraints(numMeasurementAveragePanel,inputConstraints);
	    inputPanel.add(numMeasurementAveragePanel);

	    JPanel plotMinPanel=new JPanel();
  		JLabel plotMinLabel = new JLabel("Plot Min:");
  		plotMinTF=new JFormattedTextField(nf);
  		plotMinTF.setColumns(10);
  		plotMinTF.setValue(new Double(plotMin));
  		plotMinLabel.setLabelFor(plotMinTF);
  		plotMinTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				plotMin = ((Number)plotMinTF.getValue()).doubleValue();
  				plotMinTF.setValue(plotMinTF.getValue());
  			}
  		});
  		plotMinTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		plotMinPanel.add(plotMinLabel);
  		plotMinPanel.add(plotMinTF);
  		
 	    inputConstraints.gridx=1; inputConstraints.gridy=inputDataRow;
  	    inputLayout.setConstraints(plotMinPanel,inputConstraints);
	    inputPanel.add(plotMinPanel);

	    JPanel plotMaxPanel=new JPanel();
  		JLabel plotMaxLabel = new JLabel("Plot Max:");
  		plotMaxTF=new JFormattedTextField(nf);
  		plotMaxTF.setColumns(10);
  		plotMaxTF.setValue(new Double(plotMax));
  		plotMaxLabel.setLabelFor(plotMaxTF);
  		plotMaxTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				plotMax = ((Number)plotMaxTF.getValue()).doubleValue();
  				plotMaxTF.setValue(plotMaxTF.getValue());
  			}
  		});
  		plotMaxTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		plotMaxPanel.add(plotMaxLabel);
  		plotMaxPanel.add(plotMaxTF);
  		
 	    inputConstraints.gridx=2; inputConstraints.gridy=inputDataRow;
  	    inputLayout.setConstraints(plotMaxPanel,inputConstraints);
	    inputPanel.add(plotMaxPanel);

	    // DoScan reads this flag when a scan starts; the listener only mirrors the checkbox state
	    // into the field.
	    resetPositionCB = new JCheckBox("<html>Reset Position on <br>Start if at Limit");
	    resetPositionCB.setSelected(resetPosition);
	    resetPositionCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            resetPosition=resetPositionCB.isSelected();
	        }
	    });
 	    inputConstraints.gridx=3; inputConstraints.gridy=inputDataRow;
 	    inputConstraints.anchor=GridBagConstraints.CENTER;
  	    inputLayout.setConstraints(resetPositionCB,inputConstraints);
	    inputPanel.add(resetPositionCB);
	    inputConstraints.anchor=GridBagConstraints.EAST;
	    
	    inputDataRow++;

	    inputConstraints.anchor=GridBagConstraints.EAST;
	    measurementDeviceTF=new JFormattedTextField[maxMeasurementDevices];
	    measurementMinTF=new JFormattedTextField[maxMeasurementDevices];
	    measurementMaxTF=new JFormattedTextField[maxMeasurementDevices];
	    // Builds one row per measurement device with its name, minimum and maximum. Each listener
	    // is an instance of an indexed class, so it knows which array entry to update.
	    for(int ii=0; ii<maxMeasurementDevices; ii++){

	  		JPanel measurementDevicePanel=new JPanel();
	  		JLabel measurementDeviceLabel = new JLabel("Measurement Device "+(ii+1)+":");
	  		measurementDeviceTF[ii]=new JFormattedTextField(new String(measurementDevice[ii]));
	  		// The field keeps showing "FAKE", while the array holds "FAKE1" for row 0, which is
	  		// the form setupEvent recognizes.
	  		if(measurementDevice[ii].equals("FAKE")){
	  			measurementDevice[ii]=new String(measurementDevice[ii]+(ii+1));
	  		}
	  		measurementDeviceTF[ii].setColumns(14);
	  		measurementDeviceTF[ii].setFocusLostBehavior(JFormattedTextField.COMMIT);
	  		measurementDeviceTF[ii].addPropertyChangeListener("value", new MeasurementDeviceTFPropListener(ii));
	  		measurementDeviceLabel.setLabelFor(measurementDeviceTF[ii]);
	  		measurementDevicePanel.add(measurementDeviceLabel);
	  		measurementDevicePanel.add(measurementDeviceTF[ii]);
		    inputConstraints.gridx=0; inputConstraints.gridy=inputDataRow;
		    inputConstraints.gridwidth=1;
		    inputLayout.setConstraints(measurementDevicePanel,inputConstraints);
		    inputPanel.add(measurementDevicePanel);

	  		JPanel measurementMinPanel=new JPanel();
	  		JLabel measurementMinLabel = new JLabel("Measurement Min "+(ii+1)+":");
	  		measurementMinTF[ii]=new JFormattedTextField(nf);
	  		measurementMinTF[ii].setColumns(10);
	  		measurementMinTF[ii].setValue(new Double(measurementMin[ii]));
	  		measurementMinLabel.setLabelFor(measurementMinTF[ii]);
	  		measurementMinTF[ii].addPropertyChangeListener("value", new MeasurementMinTFPropListener(ii));
	  		measurementMinTF[ii].setFocusLostBehavior(JFormattedTextField.COMMIT);
	  		measurementMinPanel.add(measurementMinLabel);
	  		measurementMinPanel.add(measurementMinTF[ii]);
		    inputConstraints.gridx=1; inputConstraints.gridy=inputDataRow;
		    inputConstraints.gridwidth=1;
		    inputLayout.setConstraints(measurementMinPanel,inputConstraints);
		    inputPanel.add(measurementMinPanel);

	  		JPanel measurementMaxPanel=new JPanel();
	  		JLabel measurementMaxLabel = new JLabel("Measurement Max "+(ii+1)+":");
	  		measurementMaxTF[ii]=new JFormattedTextField(nf);
	  		measurementMaxTF[ii].setColumns(10);
	  		measurementMaxTF[ii].setValue(new Double(measurementMax[ii]));
	  		measurementMaxLabel.setLabelFor(measurementMaxTF[ii]);
	  		measurementMaxTF[ii].addPropertyChangeListener("value", new MeasurementMaxTFPropListener(ii));
	  		measurementMaxTF[ii].setFocusLostBehavior(JFormattedTextField.COMMIT);
	  		measurementMaxPanel.add(measurementMaxLabel);
	  		measurementMaxPanel.add(measurementMaxTF[ii]);
		    inputConstraints.gridx=2; inputConstraints.gridy=inputDataRow;
		    inputConstraints.gridwidth=1;
		    inputLayout.setConstraints(measurementMaxPanel,inputConstraints);
		    inputPanel.add(measurementMaxPanel);
		
		    // The beam on/off field is placed only in the fourth column of the first measurement
		    // row.
		    if(ii==0){
		  		JPanel beamOnOffDevicePanel=new JPanel();
		  		JLabel beamOnOffDeviceLabel = new JLabel("Beam On/Off Device:");
		  		beamOnOffDeviceTF=new JFormattedTextField(new String(beamOnOffDevice));
		  		beamOnOffDeviceTF.setColumns(14);
		  		beamOnOffDeviceTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
		  		// Validates the beam on/off name like the moving device listener does, but a
		  		// rejected name simply clears the device. Only a non-empty result sets the flag
		  		// and the underscore setting name.
		  		beamOnOffDeviceTF.addPropertyChangeListener("value", new PropertyChangeListener() {
		  			@Override
		  			public void propertyChange(PropertyChangeEvent evt) {
		  				String device=(String)beamOnOffDeviceTF.getValue();
		  				String deviceGood=device.trim().toUpperCase();
		  				if(deviceGood.length()==0){
		  					deviceGood="";
		  					beamOnOffDevice=new String(deviceGood);
		  				} else if(deviceGood.length()<4){
		  					messageWindow.severe("Illegal Name",Color.RED);
		  					deviceGood="";
		  					beamOnOffDevice=new String(deviceGood);
		  				} else{
		  					StringBuffer sBuf=new StringBuffer(deviceGood);
		  					sBuf.setCharAt(1,':');
		  					deviceGood=sBuf.toString();
		  					if(nameToDi(deviceGood)!=0){
		  						beamOnOffDevice = new String(deviceGood);
		  					} else {
		  						deviceGood="";
		  						beamOnOffDevice=new String(deviceGood);
		  					}
		  				}
		  				if(!device.equals(deviceGood)){
		  					device=deviceGood;
		  				}
		  				beamOnOffDeviceTF.setValue(device);
		  				// Example: "A:BCDE" gives beamOnOffDeviceSet "A_BCDE" and sets the flag;
		  				// an empty name clears both.
		  				if(device.length()<=0){
		  					beamOnOffDeviceSet="";
		  					beamOnOffDeviceFlag=false;
		  	  				} else{
		  	  					StringBuffer sBuf=new StringBuffer(device);
		  	  					sBuf.setCharAt(1,'_');
		  	  					beamOnOffDeviceSet=sBuf.toString();
		  	  					beamOnOffDeviceFlag=true;
		  				}
		  				// The readout goes back to "NA" until the periodic job delivers a reading
		  				// of the setting name.
		  				beamOnOffDeviceSetDataLabel.setText(beamOnOffDevice+"(S): ");
		  				beamOnOffDeviceSetDataData.setText("NA");
		  				beamOnOffDeviceSetDataData.setForeground(Color.orange);
		  				if(beamOnOffDeviceFlag){
		  	  					beamOnOffDeviceSetDataPanel.setVisible(true);
		  	  				} else{
		  	  					beamOnOffDeviceSetDataPanel.setVisible(false);
		  	  				}
		  				// Rebuilding the setting job also recreates or drops the BeamOnOff object.
		  				if(doScanActive!=null && doScanActive.getScanning()){
		  					stopButton.doClick();
		  				}
		  	  			setupDMQJobs.setupPeriodic(); // This call triggers the callbacks for scanDeviceReading
		  	  			setupDMQJobs.setupSetting();
		  			}
		  		});
		  		beamOnOffDeviceLabel.setLabelFor(beamOnOffDeviceTF);
		  		beamOnOffDevicePanel.add(beamOnOffDeviceLabel);
		  		beamOnOffDevicePanel.add(beamOnOffDeviceTF);
			    inputConstraints.gridx=3; inputConstraints.gridy=inputDataRow;
			    inputConstraints.gridwidth=1;
			    inputLayout.setConstraints(beamOnOffDevicePanel,inputConstraints);
			    inputPanel.add(beamOnOffDevicePanel);
		    }

		    inputDataRow++;

	    }
	    
	    restoreInitialCompletionCB = new JCheckBox("<html>Restore Initial Settings <br>at Completion");
	    restoreInitialCompletionCB.setSelected(restoreInitialCompletion);
	    restoreInitialCompletionCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	restoreInitialCompletion=restoreInitialCompletionCB.isSelected();
	        }
	    });
 	    inputConstraints.gridx=0; inputConstraints.gridy=inputDataRow;
 	    inputConstraints.gridwidth=1;
  	    inputLayout.setConstraints(restoreInitialCompletionCB,inputConstraints);
	    inputPanel.add(restoreInitialCompletionCB);

  		JPanel numEventsToWaitPanel=new JPanel();
  		JLabel numEventsToWaitLabel = new JLabel("Data Wait (Events):");
  		numEventsToWaitTF=new JFormattedTextField(new Integer(numEventsToWait));
  		numEventsToWaitTF.setColumns(4);
  		numEventsToWaitLabel.setLabelFor(numEventsToWaitTF);
  		numEventsToWaitTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				// The value is kept at 1 or more; the initial-wait listener below follows the same
  				// rule.
  				numEventsToWait = ((Number)numEventsToWaitTF.getValue()).intValue();
  				Integer displVal=(Integer)numEventsToWaitTF.getValue();
  				if(numEventsToWait < 1){
  					numEventsToWait=1;
  					displVal=new Integer(numEventsToWait);
  				}
  				numEventsToWaitTF.setValue(displVal);
  			}
  		});
  		numEventsToWaitTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		numEventsToWaitPanel.add(numEventsToWaitLabel);
  		numEventsToWaitPanel.add(numEventsToWaitTF);
 	    inputConstraints.gridx=1; inputConstraints.gridy=inputDataRow;
 	    inputConstraints.gridwidth=1;
	    inputLayout.setConstraints(numEventsToWaitPanel,inputConstraints);
	    inputPanel.add(numEventsToWaitPanel);

  		JPanel numEventsToWaitInitialPanel=new JPanel();
  		JLabel numEventsToWaitInitialLabel = new JLabel("Initial Wait (Events):");
  		numEventsToWaitInitialTF=new JFormattedTextField(new Integer(numEventsToWaitInitial));
  		numEventsToWaitInitialTF.setColumns(4);
  		numEventsToWaitInitialLabel.setLabelFor(numEventsToWaitInitialTF);
  		numEventsToWaitInitialTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				numEventsToWaitInitial = ((Number)numEventsToWaitInitialTF.getValue()).intValue();
  				Integer displVal=(Integer)numEventsToWaitInitialTF.getValue();
  				if(numEventsToWaitInitial < 1){
  					numEventsToWaitInitial=1;
  					displVal=new Integer(numEventsToWaitInitial);
  				}
  				numEventsToWaitInitialTF.setValue(displVal);
  			}
  		});
  		numEventsToWaitInitialTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		numEventsToWaitInitialPanel.add(numEventsToWaitInitialLabel);
  		numEventsToWaitInitialPanel.add(numEventsToWaitInitialTF);
 	    inputConstraints.gridx=2; inputConstraints.gridy=inputDataRow;
 	    inputConstraints.gridwidth=1;
	    inputLayout.setConstraints(numEventsToWaitInitialPanel,inputConstraints);
	    inputPanel.add(numEventsToWaitInitialPanel);

	    JPanel readPeriodPanel=new JPanel();
  		JLabel readPeriodLabel = new JLabel("read Period(mSec):");
  		readPeriodTF=new JFormattedTextField(intFormat);
  		readPeriodTF.setValue(new Integer(readPeriod));
  		readPeriodTF.setColumns(10);
  		readPeriodLabel.setLabelFor(readPeriodTF);
  		readPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				// Example: 20 becomes 50 and 1000 stays as is; the periodic jobs are then rebuilt
  				// with the new period in their request strings.
  				readPeriod = ((Number)readPeriodTF.getValue()).intValue();
  				Integer displVal=new Integer(readPeriod);
  				if(readPeriod < 50){
  					readPeriod=50;
  					displVal=new Integer(readPeriod);
  				}
  				readPeriodTF.setValue(displVal);
 	  			setupDMQJobs.setupPeriodic(); // This call triggers the callbacks for scanDeviceReading.
  			}
  		});
  		readPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		readPeriodPanel.add(readPeriodLabel);
  		readPeriodPanel.add(readPeriodTF);
 	    inputConstraints.gridx=3; inputConstraints.gridy=inputDataRow;
 	    inputConstraints.gridwidth=1;
	    inputLayout.setConstraints(readPeriodPanel,inputConstraints);
	    inputPanel.add(readPeriodPanel);
	    
	    inputDataRow++;

	    restoreInitialStopCB = new JCheckBox("<html>Restore Initial Settings <br>on a Stop");
	    restoreInitialStopCB.setSelected(restoreInitialStop);
	    restoreInitialStopCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	restoreInitialStop=restoreInitialStopCB.isSelected();
	        }
	    });
 	    inputConstraints.gridx=0; inputConstraints.gridy=inputDataRow;
 	    inputConstraints.gridwidth=1;
  	    inputLayout.setConstraints(restoreInitialStopCB,inputConstraints);
	    inputPanel.add(restoreInitialStopCB);
	    
	    // Table names given to DBSimpleFile. readDB and writeDB address the columns by position,
	    // so the table layout and this code must change together.
	    DBInfoLabel="Scan Setup Parameters";
	    DBTables=new String[] {
	    		"appdb.scanowner.pxiemebtbeamenergyscanparmsheaderv3",
	    		"appdb.scanowner.pxiemebtbeamenergyscanparmsvaluesv3",
	    		"appdb.scanowner.pxiemebtbeamenergyscanparmsmeasurementv3"
	};
	    dbFile=new DBSimpleFile(DBInfoLabel,DBTables,null);

		// Setup 1 is read at start and written as "Last Exit" by safeClose.
		setupFileInitial=1;
		setupFile=setupFileInitial;;
		int iDelayEvent=-1;
		// Only the clock event is read here, because the combo box below needs
		// measurementClockEvent before it is built; the constructor later applies the rest of
		// setup 1 through readDB.
		if(setupFileInitial > 0){
			iDelayEvent=readDBClockeventIndex(setupFileInitial);
		}
		if(iDelayEvent >= 0){ // Need to set the measurementClockEvent
			measurementClockEvent=iDelayEvent;
		}

	    JPanel clockEventPanel=new JPanel();
		JLabel clockEventLabel = new JLabel("Clock Event");
		// Shows "Periodic" as an extra last item. Item i is event i for 0 to 255 and "Periodic" is
		// item 256, so stored indexes map straight to events.
		measurementClockEventJComboBox = new ClockEventJComboBox(true, false, false);
		String clockEventString=measurementClockEventJComboBox.itemString(measurementClockEvent);
		measurementClockEventJComboBox.setSelectedItem(clockEventString);
		measurementClockEventJComboBox.setBackground(Color.white);
		measurementClockEventJComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Switching from periodic mode to an event resets the delay to 0, because the
				// value held was a period; every other switch keeps the value.
				int isRead=measurementClockEvent;
				String selectedItem = (String) measurementClockEventJComboBox.getSelectedItem();
				measurementClockEvent = measurementClockEventJComboBox.eventFromItem(selectedItem);
				// Example: previous value 256 (periodic) and new event 0x0a take the else branch
				// and set the delay to 0. Previous 0x0a and new "Periodic" keep the delay, which
				// setupEvent raises to 50 if it is smaller.
				if((isRead >= 0 && isRead <=255) || measurementClockEvent < 0 || measurementClockEvent > 255){
					measurementClockEventJComboBox.setSelectedItem(selectedItem);
				} else{
	    			measurementDelayOrPeriod=0;
					measurementClockEventJComboBox.setSelectedItem(selectedItem);
	    			Integer displVal=new Integer(measurementDelayOrPeriod);
	    			measurementDelayOrPeriodTF.setValue(displVal);
				}
	 	  		// Rebuilds the measurement job so it uses the new trigger.
	 	  		setupDMQJobs.setupEvent(); // This call triggers the callbacks for dmqDeviceReadingCallbackEvent
			}
		});
		clockEventLabel.setLabelFor(measurementClockEventJComboBox);
		clockEventPanel.add(clockEventLabel);
		clockEventPanel.add(measurementClockEventJComboBox);
 	    inputConstraints.gridx=1; inputConstraints.gridy=inputDataRow;
 	    inputConstraints.gridwidth=1;
	    inputLayout.setConstraints(clockEventPanel,inputConstraints);
	    inputPanel.add(clockEventPanel);

	    JPanel measurementDelayTypePanel=new JPanel();
		JLabel measurementDelayTypeLabel = new JLabel("Delay Type");
	    // Items are added in the order H, S, E so their indexes match those stored by writeDB;
	    // selectedIndex picks the entry that matches measurementDelayType.
	    measurementDelayTypeCB = new JComboBox<String>();
	    int selectedIndex=0;
	    measurementDelayTypeCB.addItem("H");
	    measurementDelayTypeCB.addItem("S");
	    if(measurementDelayType.equals("S")){
	    	selectedIndex=1;
	    }
	    measurementDelayTypeCB.addItem("E");
	    if(measurementDelayType.equals("E")){
	    	selectedIndex=2;
	    }
	    measurementDelayTypeCB.setSelectedIndex(selectedIndex);
	    measurementDelayType=(String)measurementDelayTypeCB.getSelectedItem();
	    measurementDelayTypeCB.setBackground(Color.white);
	    measurementDelayTypeCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            measurementDelayType=(String)measurementDelayTypeCB.getSelectedItem();
	 	  		setupDMQJobs.setupEvent(); // This call triggers the callbacks for dmqDeviceReadingCallback
	        }
	    });
		measurementDelayTypeLabel.setLabelFor(measurementDelayTypeCB);
		measurementDelayTypePanel.add(measurementDelayTypeLabel);
		measurementDelayTypePanel.add(measurementDelayTypeCB);
 	    inputConstraints.gridx=2; inputConstraints.gridy=inputDataRow;
 	    inputConstraints.gridwidth=1;
	    inputLayout.setConstraints(measurementDelayTypePanel,inputConstraints);
	    inputPanel.add(measurementDelayTypePanel);

	    JPanel measurementDelayOrPeriodPanel=new JPanel();
  		JLabel measurementDelayOrPeriodLabel = new JLabel("Delay/Period(mSec):");
  		measurementDelayOrPeriodTF=new JFormattedTextField(intFormat);
  		measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
  		measurementDelayOrPeriodTF.setColumns(10);
  		measurementDelayOrPeriodLabel.setLabelFor(measurementDelayOrPeriodTF);
  		measurementDelayOrPeriodTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  					// Negative values become 0; in periodic mode setupEvent later raises any value
  					// below 50.
  					measurementDelayOrPeriod = ((Number)measurementDelayOrPeriodTF.getValue()).intValue();
  					Integer displVal=new Integer(measurementDelayOrPeriod);
  					if(measurementDelayOrPeriod < 0){
  						measurementDelayOrPeriod=0;
  						displVal=new Integer(measurementDelayOrPeriod);
  					}
  					measurementDelayOrPeriodTF.setValue(displVal);
  	 	  			setupDMQJobs.setupEvent(); // This call triggers the callbacks for dmqDeviceReadingCallbackEvent
  			}
  		});
  		measurementDelayOrPeriodTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
 		measurementDelayOrPeriodPanel.add(measurementDelayOrPeriodLabel);
 		measurementDelayOrPeriodPanel.add(measurementDelayOrPeriodTF);
 	    inputConstraints.gridx=3; inputConstraints.gridy=inputDataRow;
 	    inputConstraints.gridwidth=1;
	    inputLayout.setConstraints(measurementDelayOrPeriodPanel,inputConstraints);
	    inputPanel.add(measurementDelayOrPeriodPanel);

	    JPanel optionsPanel=new JPanel();
		GridBagLayout optionsLayout=new GridBagLayout();
	    optionsPanel.setLayout(optionsLayout);
	    GridBagConstraints optionsConstraints=new GridBagConstraints();
	    optionsConstraints.insets=new Insets(0, 10, 0, 10);
		interiorSimple.add(optionsPanel,BorderLayout.CENTER);
		
	    JPanel plotPanel=new JPanel();
	    GridBagLayout plotLayout=new GridBagLayout();
	    plotPanel.setLayout(plotLayout);
	    GridBagConstraints plotConstraints=new GridBagConstraints();
	    plotPanel.setBorder(BorderFactory.createTitledBorder(
	                BorderFactory.createLineBorder(Color.blue),"Plot Options",
	                TitledBorder.CENTER,TitledBorder.TOP));
 	    optionsConstraints.gridx=0; optionsConstraints.gridy=0;
	    optionsLayout.setConstraints(plotPanel,optionsConstraints);
	    optionsPanel.add(plotPanel);

	    // Show Points and Connect Points cannot both be off: clearing one while the other is
	    // already clear turns the other back on.
	    showPointsCB = new JCheckBox("Show Points");
	    showPointsCB.setSelected(showPoints);
	    showPointsCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            showPoints=showPointsCB.isSelected();
	            if(!showPoints && !connectPoints){
	            	connectPoints=true;
	            	connectPointsCB.setSelected(true);
	            }
	        }
	    });
	    plotConstraints.gridx=0; plotConstraints.gridy=0;
	    plotConstraints.anchor=GridBagConstraints.WEST;
	    plotLayout.setConstraints(showPointsCB,plotConstraints);
	    plotPanel.add(showPointsCB);

	    connectPointsCB = new JCheckBox("Connect Points");
	    connectPointsCB.setSelected(connectPoints);
	    connectPointsCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	connectPoints=connectPointsCB.isSelected();
	        	if(!showPoints && !connectPoints){
	        		showPoints=true;
	        		showPointsCB.setSelected(true);
	        	}
	        }
	    });
	    plotConstraints.gridx=0; plotConstraints.gridy=1;
	    plotConstraints.anchor=GridBagConstraints.WEST;
	    plotLayout.setConstraints(connectPointsCB,plotConstraints);
	    plotPanel.add(connectPointsCB);

	    gridCB = new JCheckBox("Grid");
	    gridCB.setSelected(grid);
	    gridCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	grid=gridCB.isSelected();
	        }
	    });
	    plotConstraints.gridx=1; plotConstraints.gridy=0;
	    plotConstraints.anchor=GridBagConstraints.WEST;
	    plotLayout.setConstraints(gridCB,plotConstraints);
	    plotPanel.add(gridCB);

	    plotOverlayCB = new JCheckBox("Plot Overlay");
	    plotOverlayCB.setSelected(plotOverlay);
	    plotOverlayCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	plotOverlay=plotOverlayCB.isSelected();
	        }
	    });
	    plotConstraints.gridx=1; plotConstraints.gridy=1;
	    plotConstraints.anchor=GridBagConstraints.WEST;
	    plotLayout.setConstraints(plotOverlayCB,plotConstraints);
	    plotPanel.add(plotOverlayCB);

	    JPanel lineWidthPanel=new JPanel();
  		JLabel lineWidthLabel = new JLabel("Line Width: ");
  		lineWidthTF=new JFormattedTextField(new Integer(lineWidth));
  		lineWidthTF.setColumns(4);
  		lineWidthLabel.setLabelFor(lineWidthTF);
  		lineWidthTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				lineWidth = ((Number)lineWidthTF.getValue()).intValue();
  				Integer displVal=(Integer)lineWidthTF.getValue();
  				if(lineWidth < 1){
  					lineWidth=1;
  					displVal=new Integer(lineWidth);
  				}
  				lineWidthTF.setValue(displVal);
  			}
  		});
  		lineWidthTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		lineWidthPanel.add(lineWidthLabel);
  		lineWidthPanel.add(lineWidthTF);
  	    plotConstraints.gridx=2; plotConstraints.gridy=0;
  	    plotConstraints.anchor=GridBagConstraints.EAST;
	    plotLayout.setConstraints(lineWidthPanel,plotConstraints);
	    plotPanel.add(lineWidthPanel);

	    JPanel pointSizePanel=new JPanel();
  		JLabel pointSizeLabel = new JLabel("Point Size: ");
  		pointSizeTF=new JFormattedTextField(new Integer(pointSize));
  		pointSizeTF.setColumns(4);
  		pointSizeLabel.setLabelFor(pointSizeTF);
  		pointSizeTF.addPropertyChangeListener("value", new PropertyChangeListener() {
  			@Override
  			public void propertyChange(PropertyChangeEvent evt) {
  				pointSize = ((Number)pointSizeTF.getValue()).intValue();
  				Integer displVal=(Integer)pointSizeTF.getValue();
  				if(pointSize < 1){
  					pointSize=1;
  					displVal=new Integer(pointSize);
  				}
  				pointSizeTF.setValue(displVal);
  			}
  		});
  		pointSizeTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
  		pointSizePanel.add(pointSizeLabel);
  		pointSizePanel.add(pointSizeTF);
  	    plotConstraints.gridx=2; plotConstraints.gridy=1;
  	    plotConstraints.anchor=GridBagConstraints.EAST;
	    plotLayout.setConstraints(pointSizePanel,plotConstraints);
	    plotPanel.add(pointSizePanel);
	    
	    JPanel beamEnergyFitPanel=new JPanel();
	    GridBagLayout beamEnergyFitLayout=new GridBagLayout();
	    beamEnergyFitPanel.setLayout(beamEnergyFitLayout);
	    GridBagConstraints beamEnergyFitConstraints=new GridBagConstraints();
	    beamEnergyFitConstraints.insets=new Insets(0, 10, 0, 10);

	    beamEnergyFitPanel.setBorder(BorderFactory.createTitledBorder(
	                BorderFactory.createLineBorder(Color.blue),"Beam Energy Fit",
	                TitledBorder.CENTER,TitledBorder.TOP));
		
 	    optionsConstraints.gridx=1; optionsConstraints.gridy=0;
	    optionsLayout.setConstraints(beamEnergyFitPanel,optionsConstraints);
	    optionsPanel.add(beamEnergyFitPanel);
	    
	    JPanel beamEnergyFitTypePanel=new JPanel();
	    GridBagLayout beamEnergyFitTypeLayout=new GridBagLayout();
	    beamEnergyFitTypePanel.setLayout(beamEnergyFitTypeLayout);
	    GridBagConstraints beamEnergyFitTypeConstraints=new GridBagConstraints();
	    beamEnergyFitTypeConstraints.insets=new Insets(0, 10, 0, 10);
	    beamEnergyFitTypePanel.setBorder(BorderFactory.createTitledBorder(
	                BorderFactory.createLineBorder(Color.blue),"Fit Type",
	                TitledBorder.CENTER,TitledBorder.TOP));
 	    beamEnergyFitConstraints.gridx=0; beamEnergyFitConstraints.gridy=0;
 	    beamEnergyFitConstraints.gridwidth=1;
 	    beamEnergyFitConstraints.gridheight=1;
 	    beamEnergyFitConstraints.anchor=GridBagConstraints.CENTER;
	    beamEnergyFitLayout.setConstraints(beamEnergyFitTypePanel,beamEnergyFitConstraints);
	    beamEnergyFitPanel.add(beamEnergyFitTypePanel);
	    
	    // The checkbox is only read when fitting, when displaying fit results and when saving; its
	    // listener does nothing.
	    fitLinearCB = new JCheckBox("Linear");
	    fitLinearCB.setSelected(true);
	    fitLinearCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	           // Selection state is read when fitting
	        }
	    });
	    beamEnergyFitTypeConstraints.gridx=0; beamEnergyFitTypeConstraints.gridy=0;
	    beamEnergyFitTypeConstraints.anchor=GridBagConstraints.WEST;
	    beamEnergyFitTypeLayout.setConstraints(fitLinearCB,beamEnergyFitTypeConstraints);
	    beamEnergyFitTypePanel.add(fitLinearCB);
	    
	    beamEnergyFitParamB=new JButton("Parameters");
	    beamEnergyFitParamB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            // Parameters are edited in place, so the dialog is refused while a scan is
	            // running.
	            if(doScanActive!=null && doScanActive.getScanning()){
					messageWindow.severe("Cannot display fit parameters while doing a Scan",Color.red);
					return;
	            }
	        	createFitParamDialog();
	        }
	    });
 	    beamEnergyFitConstraints.gridx=1; beamEnergyFitConstraints.gridy=0;
 	    beamEnergyFitConstraints.gridwidth=1;
 	    beamEnergyFitConstraints.gridheight=1;
 	    beamEnergyFitConstraints.anchor=GridBagConstraints.CENTER;
	    beamEnergyFitLayout.setConstraints(beamEnergyFitParamB,beamEnergyFitConstraints);
	    beamEnergyFitPanel.add(beamEnergyFitParamB);
	    
	    beamEnergyFitB=new JButton("Fit");
	    beamEnergyFitB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            // Works on the data of the last scan; it is refused when no scan exists or one is
	            // still running.
	            if(doScanActive==null){
					messageWindow.severe("Nothing to Fit",Color.red);
					return;
	            }
	            if(doScanActive!=null && doScanActive.getScanning()){
					messageWindow.severe("Cannot fit data while doing a Scan",Color.red);
					return;
	            }
	            boolean[] measurementDeviceFlags=doScanActive.getMeasurementDeviceFlags();
	            ArrayList<ScanDataPoint> scanData=doScanActive.getData();
	            // The fit input is the first row whose flag is set, and that must be row 0; a scan
	            // with an empty row 0 is rejected even if other rows have data.
	            int firstMeasurementDevice=-1;
	            for(int iDevice=0; iDevice<measurementDeviceFlags.length; iDevice++){
	            	if(measurementDeviceFlags[iDevice]){
	            		firstMeasurementDevice=iDevice;
	            		break;
	            	}
	            }
	            if(firstMeasurementDevice<0){
					messageWindow.severe("Cannot find measurement device",Color.red);
					return;
	            }
	            if(firstMeasurementDevice != 0){
					messageWindow.severe("Fit device must be the first measurement device",Color.red);
					return;
	            }
	            // x is the read-back position of the moving device and y is the measurement of row
	            // 0, one pair per scan point.
	            double[] xPlus=new double[scanData.size()];
	            double[] yPlus=new double[scanData.size()];
	            for(int ii=0; ii<scanData.size(); ii++){
	            	ScanDataPoint scanDataPoint=scanData.get(ii);
	            	xPlus[ii]=scanDataPoint.bpmMoveRead;
	            	yPlus[ii]=scanDataPoint.measurement[firstMeasurementDevice];
	            }
	            // Each enabled fit is reset by initialize and then fitted on the same arrays; fits
	            // whose checkbox is clear keep their previous state.
	            for(int iFit=0; iFit<beamEnergyFits.size(); iFit++){
	            	if(beamEnergyFitCBs.get(iFit).isSelected()){  // Only do enabled fits
		            	BeamEnergyFit beamEnergyFit=beamEnergyFits.get(iFit);
		            	beamEnergyFit.initialize();
		            	// With testFit set, y is replaced by values computed from the fit's
		            	// current parameters. This overwrites yPlus for every later fit in the
		            	// loop as well.
		            	if(testFit){ // If just testing the fits, generate data from existing parameters
		            		for(int ii=0; ii<xPlus.length; ii++){
		            			yPlus[ii]=beamEnergyFit.calculateTest(xPlus[ii],0.1);
		            		}
		            	}
		            	// The first failing fit reports the error and ends the action, so neither
		            	// the plot nor the results dialog is updated.
		            	try{
		            		beamEnergyFit.fit(xPlus,yPlus,fitMultiplePhaseCycle);
		            	} catch(Exception ee){
		   					messageWindow.severe(beamEnergyFit.getFitTypeDescription()+" Error in Fitting",Color.red);
		    				messageWindow.severe(ee.toString(),Color.red);
		    				return;
		            	}
	            	}
	            }
	            // The plot receives both lists so it can draw only the enabled fits; the modal
	            // results dialog opens last.
	            doScanActive.getPlotFrame().updateFits(beamEnergyFits, beamEnergyFitCBs);
	            createFitParamDisplay();
	        }
	    });
 	    beamEnergyFitConstraints.gridx=2; beamEnergyFitConstraints.gridy=0;
 	    beamEnergyFitConstraints.gridwidth=1;
 	    beamEnergyFitConstraints.anchor=GridBagConstraints.CENTER;
	    beamEnergyFitLayout.setConstraints(beamEnergyFitB,beamEnergyFitConstraints);
	    beamEnergyFitPanel.add(beamEnergyFitB);
	    
	    beamEnergyFitDifferenceB=new JButton("Difference Plot");
	    beamEnergyFitDifferenceB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            // Uses the same guards and data extraction as Fit, but opens a new
	            // DifferencePlotFrame with the current plot settings instead of fitting.
	            if(doScanActive==null){
					messageWindow.severe("Nothing to Fit",Color.red);
					return;
	            }
	            if(doScanActive!=null && doScanActive.getScanning()){
					messageWindow.severe("Cannot fit data while doing a Scan",Color.red);
					return;
	            }
	            boolean[] measurementDeviceFlags=doScanActive.getMeasurementDeviceFlags();
	            ArrayList<ScanDataPoint> scanData=doScanActive.getData();
	            int firstMeasurementDevice=-1;
	            for(int iDevice=0; iDevice<measurementDeviceFlags.length; iDevice++){
	            	if(measurementDeviceFlags[iDevice]){
	            		firstMeasurementDevice=iDevice;
	            		break;
	            	}
	            }
	            if(firstMeasurementDevice<0){
					messageWindow.severe("Cannot find measurement device",Color.red);
					return;
	            }
	            if(firstMeasurementDevice != 0){
					messageWindow.severe("Fit device must be the first measurement device",Color.red);
					return;
	            }
	            double[] xPlus=new double[scanData.size()];
	            double[] yPlus=new double[scanData.size()];
	            for(int ii=0; ii<scanData.size(); ii++){
	            	ScanDataPoint scanDataPoint=scanData.get(ii);
	            	xPlus[ii]=scanDataPoint.bpmMoveRead;
	            	yPlus[ii]=scanDataPoint.measurement[firstMeasurementDevice];
	            }
	            
		        new DifferencePlotFrame(bpmMoveDevice, plotMin, plotMax, xPlus, yPlus, showPoints, connectPoints,
		        		pointSize, lineWidth, grid, beamEnergyFits, beamEnergyFitCBs);
	        }
	    });
 	    beamEnergyFitConstraints.gridx=3; beamEnergyFitConstraints.gridy=0;
 	    beamEnergyFitConstraints.gridwidth=1;
 	    beamEnergyFitConstraints.anchor=GridBagConstraints.CENTER;
	    beamEnergyFitLayout.setConstraints(beamEnergyFitDifferenceB,beamEnergyFitConstraints);
	    beamEnergyFitPanel.add(beamEnergyFitDifferenceB);
	    
	   // Passed to every fit call; it is off by default and is not stored in setups.
	   fitMultiplePhaseCycle=false;
	    fitMultiplePhaseCycleCB=new JCheckBox("Multiple Phase Cycle");
	    fitMultiplePhaseCycleCB.setSelected(fitMultiplePhaseCycle);
	    fitMultiplePhaseCycleCB.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	fitMultiplePhaseCycle=fitMultiplePhaseCycleCB.isSelected();
	        }
	    });
 	    beamEnergyFitConstraints.gridx=4; beamEnergyFitConstraints.gridy=0;
 	    beamEnergyFitConstraints.gridwidth=1;
 	    beamEnergyFitConstraints.anchor=GridBagConstraints.CENTER;
	    beamEnergyFitLayout.setConstraints(fitMultiplePhaseCycleCB,beamEnergyFitConstraints);
	    beamEnergyFitPanel.add(fitMultiplePhaseCycleCB);

		JPanel scanPanel=new JPanel();
		GridBagLayout scanLayout=new GridBagLayout();
	    scanPanel.setLayout(scanLayout);
	    GridBagConstraints scanConstraints=new GridBagConstraints();
	    interiorSimple.add(scanPanel,BorderLayout.SOUTH);

		JPanel startStopPanel=new JPanel(new BorderLayout());
	    startStopPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Scan",
                TitledBorder.CENTER,TitledBorder.TOP));
 	    scanConstraints.gridx=0; scanConstraints.gridy=0;
	    scanLayout.setConstraints(startStopPanel,scanConstraints);
	    scanPanel.add(startStopPanel);
	    
	    JPanel startStopPanelSub=new JPanel();
		GridBagLayout startStopSubLayout=new GridBagLayout();
		startStopPanelSub.setLayout(startStopSubLayout);
	    GridBagConstraints startStopSubConstraints=new GridBagConstraints();
	    startStopPanel.add(startStopPanelSub,BorderLayout.NORTH);
	    
	    startStopSubConstraints.insets=new Insets(0, 10, 0, 10);
	    
        // One listener serves all three buttons and tells them apart by the event source.
        ScanButtonListener spl=new ScanButtonListener();
        startButton = new JButton("Start");
        startButton.addActionListener(spl);
        startButton.setEnabled(true);
	    startStopSubConstraints.gridx=0; startStopSubConstraints.gridy=0;
	    startStopSubConstraints.gridwidth=1;
	    startStopSubLayout.setConstraints(startButton,startStopSubConstraints);
	    startStopPanelSub.add(startButton);

        stopButton = new JButton("Stop");
        stopButton.addActionListener(spl);
        // Only Start is enabled at first; ScanButtonListener keeps the three buttons in step with
        // the scan state.
        stopButton.setEnabled(false);
	    startStopSubConstraints.gridx=1; startStopSubConstraints.gridy=0;
	    startStopSubConstraints.gridwidth=1;
	    startStopSubLayout.setConstraints(stopButton,startStopSubConstraints);
	    startStopPanelSub.add(stopButton);

        resumeButton = new JButton("Resume");
        resumeButton.addActionListener(spl);
        resumeButton.setEnabled(false);
	    startStopSubConstraints.gridx=2; startStopSubConstraints.gridy=0;
	    startStopSubConstraints.gridwidth=1;
	    startStopSubLayout.setConstraints(resumeButton,startStopSubConstraints);
	    startStopPanelSub.add(resumeButton);

	    JPanel scanBPMPanelSub=new JPanel();
		GridBagLayout scanBPMSubLayout=new GridBagLayout();
		scanBPMPanelSub.setLayout(scanBPMSubLayout);
	    GridBagConstraints scanBPMSubConstraints=new GridBagConstraints();
	    startStopPanel.add(scanBPMPanelSub,BorderLayout.CENTER);
	    
	    scanBPMSubConstraints.insets=new Insets(0, 10, 0, 10);
	    scanBPMSubConstraints.anchor=GridBagConstraints.WEST;
  		
	      int sub=0;
	      
	      // Readout row for the moving device: read-back, position, decoded status, status in hex
	      // and step count-down, all refreshed by DisplayUpdater. The "(R)" label set here is
	      // replaced with the plain name by the device listener.
	      bpmMoveScanDataPanel=new JPanel();
	      bpmMoveScanDataLabel = new JLabel();
	      bpmMoveScanDataLabel.setText(bpmMoveDevice+"(R): ");
	      bpmMoveScanDataLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	      bpmMoveScanDataData = new JLabelFixedSize(8);
	      bpmMoveScanDataData.setText("NA");
	      bpmMoveScanDataData.setHorizontalAlignment(SwingConstants.LEFT);
	      bpmMoveScanDataData.setForeground(Color.orange);
	      bpmMoveScanDataLabel.setLabelFor(bpmMoveScanDataData);
	      bpmMoveScanDataPanel.add(bpmMoveScanDataLabel);
	      bpmMoveScanDataPanel.add(bpmMoveScanDataData);
	      bpmMoveScanDataPosition = new JLabelFixedSize(8);
	      bpmMoveScanDataPosition.setText("NA");
	      bpmMoveScanDataPosition.setHorizontalAlignment(SwingConstants.LEFT);
	      bpmMoveScanDataPosition.setForeground(Color.orange);
	      bpmMoveScanDataPanel.add(bpmMoveScanDataPosition);
	      bpmMoveScanBasicStatusData = new JLabelFixedSize(12);
	      bpmMoveScanBasicStatusData.setText("NA");
	      bpmMoveScanBasicStatusData.setHorizontalAlignment(SwingConstants.LEFT);
	      bpmMoveScanBasicStatusData.setForeground(Color.orange);
	      bpmMoveScanDataPanel.add(bpmMoveScanBasicStatusData);
	      bpmMoveScanBasicStatusHexData = new JLabelFixedSize(8);
	      bpmMoveScanBasicStatusHexData.setText("NA");
	      bpmMoveScanBasicStatusHexData.setHorizontalAlignment(SwingConstants.LEFT);
	      bpmMoveScanBasicStatusHexData.setForeground(Color.orange);
	      bpmMoveScanDataPanel.add(bpmMoveScanBasicStatusHexData);
	      bpmMoveScanStepCountDownData = new JLabelFixedSize(12);
	      bpmMoveScanStepCountDownData.setText("NA");
	      bpmMoveScanStepCountDownData.setHorizontalAlignment(SwingConstants.LEFT);
	      bpmMoveScanStepCountDownData.setForeground(Color.orange);
	      bpmMoveScanDataPanel.add(bpmMoveScanStepCountDownData);
 	      scanBPMSubConstraints.gridx=sub; scanBPMSubConstraints.gridy=0;
 	      scanBPMSubConstraints.gridwidth=4;
	      scanBPMSubLayout.setConstraints(bpmMoveScanDataPanel,scanBPMSubConstraints);
	      scanBPMPanelSub.add(bpmMoveScanDataPanel);
	      bpmMoveScanDataPanel.setVisible(true);
 	       sub++;
	
 	       measurementScanDataLabel= new JLabel[maxMeasurementDevices];
	    measurementScanDataData= new JLabelFixedSize[maxMeasurementDevices];
	    measurementScanDataPanel=new JPanel[maxMeasurementDevices];
	      // Readouts are placed in a grid that starts at row 2. With maxPerRow equal to the device
	      // count, all four fit into row 2, and after the last one xRel wraps to 0 and yRel moves
	      // to 3.
	      int yRel=2;
	      int xStart=0;
	      int xRel=xStart;
	      int maxPerRow=maxMeasurementDevices;
	      for(int ii=0; ii<maxMeasurementDevices; ii++){
	       measurementScanDataPanel[ii]=new JPanel();
	       measurementScanDataLabel[ii] = new JLabel();
	       measurementScanDataLabel[ii].setText(measurementDevice[ii]+": ");
	       measurementScanDataLabel[ii].setHorizontalAlignment(SwingConstants.RIGHT);
	       measurementScanDataData[ii] = new JLabelFixedSize(8);
	       measurementScanDataData[ii].setText("NA");
	       measurementScanDataData[ii].setHorizontalAlignment(SwingConstants.LEFT);
	       measurementScanDataData[ii].setForeground(Color.orange);
	       measurementScanDataLabel[ii].setLabelFor(measurementScanDataData[ii]);
	       measurementScanDataPanel[ii].add(measurementScanDataLabel[ii]);
	       measurementScanDataPanel[ii].add(measurementScanDataData[ii]);
	         scanBPMSubConstraints.gridx=xRel; scanBPMSubConstraints.gridy=yRel;
	         scanBPMSubConstraints.gridwidth=1;
	         scanBPMSubLayout.setConstraints(measurementScanDataPanel[ii],scanBPMSubConstraints);
	         scanBPMPanelSub.add(measurementScanDataPanel[ii]);
	        // Rows without a device name stay hidden until their field is filled.
	        if(measurementDevice[ii].length()<=0){
	         measurementScanDataPanel[ii].setVisible(false);
	        }

	        xRel++;
	        if(xRel>=xStart+maxPerRow){
	         xRel=xStart;
	         yRel++;
	        }
	      }
	
	    // Placed at the cell the loop above leaves free, column 0 of row 3 with four devices, and
	    // hidden until a valid on/off device is entered.
	    beamOnOffDeviceSetDataPanel=new JPanel();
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
	    scanBPMSubConstraints.gridx=xRel; scanBPMSubConstraints.gridy=yRel;
	    scanBPMSubConstraints.gridwidth=1;
	    scanBPMSubLayout.setConstraints(beamOnOffDeviceSetDataPanel,scanBPMSubConstraints);
	    scanBPMPanelSub.add(beamOnOffDeviceSetDataPanel);
	    beamOnOffDeviceSetDataPanel.setVisible(false);

	    JPanel scanSavePanel=new JPanel();
		GridBagLayout scanSaveLayout=new GridBagLayout();
		scanSavePanel.setLayout(scanSaveLayout);
	    GridBagConstraints scanSaveConstraints=new GridBagConstraints();
	    scanSaveConstraints.insets=new Insets(0, 10, 0, 10);
	    startStopPanel.add(scanSavePanel,BorderLayout.SOUTH);
	    
	    JButton scanSaveButton = new JButton("Write CSV File");
	    scanSaveButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	// Both file buttons pass the last scan, which may be null; the writers report that
	        	// case.
	        	writeCsvFile(doScanActive);
	        }
	    });
	    scanSaveButton.setEnabled(true);
	    scanSaveConstraints.gridx=1; scanSaveConstraints.gridy=0;
	    scanSaveConstraints.gridwidth=1;
	    scanSaveLayout.setConstraints(scanSaveButton,scanSaveConstraints);
	    scanSavePanel.add(scanSaveButton);

	    JButton scanSaveRawButton = new JButton("Write Raw Data");
	    scanSaveRawButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	writeRawFile(doScanActive);
	        }
	    });
	    scanSaveRawButton.setEnabled(true);
	    scanSaveConstraints.gridx=2; scanSaveConstraints.gridy=0;
	    scanSaveConstraints.gridwidth=1;
	    scanSaveLayout.setConstraints(scanSaveRawButton,scanSaveConstraints);
	    scanSavePanel.add(scanSaveRawButton);
	    
	    JButton restoreInitialButton = new JButton("Restore Initial Settings");
	    restoreInitialButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	// Delegates to the last scan; nothing happens when no scan has been created.
	        	if(doScanActive!=null){
	        		doScanActive.restoreInitialPosition();
	        	}
	        }
	    });
	    restoreInitialButton.setEnabled(true);
	    scanSaveConstraints.gridx=0; scanSaveConstraints.gridy=0;
	    scanSaveConstraints.gridwidth=1;
	    scanSaveLayout.setConstraints(restoreInitialButton,scanSaveConstraints);
	    scanSavePanel.add(restoreInitialButton);

	       
		JPanel messageHeightSpacerPanel=new JPanel();
		messageHeightSpacerPanel.setLayout(new BorderLayout());
		simple.add(messageHeightSpacerPanel,BorderLayout.SOUTH);
	    JPanel messagePanel=new JPanel();
		// The message window is created near the end of jbInit; the listeners above use it only
		// when they run later.
		messageWindow=new ApplicationMessageWindow(3,80);
		messageWindow.setBackground(Color.white);
		messagePanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Messages",
                TitledBorder.CENTER,TitledBorder.TOP));
		messagePanel.setLayout(new BorderLayout());
		messagePanel.add(messageWindow,BorderLayout.CENTER);
		messageHeightSpacerPanel.add(messagePanel,BorderLayout.CENTER);
		
	}

	@Override
	protected void safeClose(){
		// Each job is disposed only if it was created, followed by the client itself; errors from
		// the client are ignored so that closing continues.
		if(scanDeviceReadingJob!=null){
			scanDeviceReadingJob.dispose();
		}
		if(scanDeviceBasicStatusJob!=null){
			scanDeviceBasicStatusJob.dispose();
		}
		if(scanDeviceSettingJob!=null){
			scanDeviceSettingJob.dispose();
		}
		if(measurementReadingJob!=null){
			measurementReadingJob.dispose();
		}
		try{
			daqClient.dispose();
		} catch(Exception e){
			// Errors while shutting down are ignored
		}
		// Saves the current settings to setup 1 without asking for a title or confirmation, so the
		// next start restores them.
		if(setupFileInitial > 0){
			writeDB(1,"Last Exit",false);
		}
		System.out.println("PXIERFQMEBTBeamEnergy safe close");
		super.safeClose();
	}


	/**
	 * Listener bound to one measurement row. Unlike the moving device listener, a rejected name
	 * keeps the row's previous device instead of clearing it.
	 */
	class MeasurementDeviceTFPropListener implements PropertyChangeListener {
		
		int iiDevice;
		MeasurementDeviceTFPropListener(int iDevice){
			iiDevice=iDevice;
		}
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String device=(String)measurementDeviceTF[iiDevice].getValue();
			// Normalizes like the other device fields: trim, upper case, then ':' as the second
			// character.
			String deviceGood=device.trim().toUpperCase();
			if(deviceGood.length()<=0){
				measurementDevice[iiDevice]=new String("");
			} else if(deviceGood.equals("FAKE")){
				measurementDevice[iiDevice]=new String("FAKE" + (iiDevice+1));
 			} else if(deviceGood.length()<4){
				messageWindow.severe("Illegal Name",Color.RED);
				deviceGood=new String(measurementDevice[iiDevice]);
			} else{
				StringBuffer sBuf=new StringBuffer(deviceGood);
				sBuf.setCharAt(1,':');
				deviceGood=sBuf.toString();
				if(nameToDi(deviceGood)!=0){
					measurementDevice[iiDevice]=new String(deviceGood);	
				} else {
					deviceGood=new String(measurementDevice[iiDevice]);
				}
			}
			if(!device.equals(deviceGood)){
				device=deviceGood;
			}
			// When the field receives a corrected value here, this listener fires once more with
			// the corrected text.
			measurementDeviceTF[iiDevice].setValue(device);
			measurementScanDataLabel[iiDevice].setText(measurementDevice[iiDevice]+": ");
			if(measurementDevice[iiDevice].length()<=0){
			 measurementScanDataPanel[iiDevice].setVisible(false);
			} else{
			 measurementScanDataPanel[iiDevice].setVisible(true);
			}
			// Changing a device during a scan stops the scan, and the measurement job is rebuilt
			// for the new set of rows.
			if(doScanActive!=null && doScanActive.getScanning()){
				stopButton.doClick();
			}
 	  		setupDMQJobs.setupEvent(); // This call triggers the callbacks for dmqDeviceReadingCallback
		}
		
	}
	
	/**
	 * Stores the new minimum for its row; DoScan receives the whole array at Start.
	 */
	class MeasurementMinTFPropListener implements PropertyChangeListener {
		
		int iiDevice;
		MeasurementMinTFPropListener(int iDevice){
			iiDevice=iDevice;
		}
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			measurementMin[iiDevice] = ((Number)measurementMinTF[iiDevice].getValue()).doubleValue();
			measurementMinTF[iiDevice].setValue(measurementMinTF[iiDevice].getValue());
		}
		
	}
	
	class MeasurementMaxTFPropListener implements PropertyChangeListener {
		
		int iiDevice;
		MeasurementMaxTFPropListener(int iDevice){
			iiDevice=iDevice;
		}
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			measurementMax[iiDevice] = ((Number)measurementMaxTF[iiDevice].getValue()).doubleValue();
			measurementMaxTF[iiDevice].setValue(measurementMaxTF[iiDevice].getValue());
		}
		
	}
	
    /**
     * Looks up the device number for a name in accdb.device on the "adbs" server. It returns 0 on
     * an SQL error or when no row matches, and reports either case in the message window, so
     * callers treat 0 as an invalid name.
     */
    public int nameToDi(String inDev) {

        inDev = new String(inDev).trim();
		CachedResultSet fetch_crs = null;
		try{
			fetch_crs = DbServer.getDbServer("adbs").executeQuery(
		    	    "SELECT di FROM accdb.device WHERE name = " + DbServer.PQLQuote(inDev));
		} catch(SQLException e) {
			e.printStackTrace();
			messageWindow.severe("SQL error on name to di conversion ",Color.red);
			String s = "   " + e.getMessage();
			messageWindow.severe(s,Color.red);
			return 0;
		} 
		// A name without a row is reported as bad; otherwise the di of the first row is returned.
		if(fetch_crs.size()<1){
			String s=inDev+" is a Bad device";
			messageWindow.severe(s,Color.red);
			return 0;
		}
	 	fetch_crs.first();
	 	return (fetch_crs.getInt(1));
    }
    
	/**
	 * Parallel lists: the checkbox at index i enables the fit at index i. readDB and writeDB walk
	 * both lists in this order, so the stored column layout depends on the fits and their
	 * parameter counts.
	 */
	ArrayList<BeamEnergyFit> beamEnergyFits=new ArrayList<BeamEnergyFit>();
	ArrayList<JCheckBox> beamEnergyFitCBs=new ArrayList<JCheckBox>();
	int indexLinearFit;
	/**
	 * Fit results use four decimals, and switch to scientific notation below 0.001 in magnitude.
	 */
	DecimalFormat nfFit=new DecimalFormat("#0.####");
	DecimalFormat nsfFit=new DecimalFormat("0.###E0");
	/**
	 * When true, Fit replaces the measured y values with values computed by the fit itself.
	 */
	boolean testFit=false;
	/**
	 * Directory and default file names remembered between saves; both writers share the directory.
	 */
	File lastDir=null;
	String fileName="devicescan.csv";
	String fileNameRaw="deviceScanRaw.csv";
	
	/**
	 * Copies an edited parameter field into the parameter object, then gives the whole list to the
	 * fit so its inputs stay current.
	 */
	class beamEnergyFitParameterValueListener implements PropertyChangeListener {
		
		BeamEnergyFitParameter param;
		ArrayList<BeamEnergyFitParameter> params;
		BeamEnergyFit fit;
		
		beamEnergyFitParameterValueListener(BeamEnergyFitParameter par, ArrayList<BeamEnergyFitParameter> pars, BeamEnergyFit tfit){
			param=par;
			params=pars;
			fit=tfit;
		}
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if(!(evt.getSource() instanceof JFormattedTextField)){
					return;
			}
		    JFormattedTextField source = (JFormattedTextField)evt.getSource();
			param.value = ((Number)(source.getValue())).doubleValue();
			source.setValue(source.getValue());
			fit.setInputParameters(params);
		}
		
	}
	
	/**
	 * Updates a parameter's freeze flag from its checkbox and gives the list to the fit; the
	 * constructor also does this once, when the dialog is built.
	 */
	class beamEnergyFitParameterFreezeListener implements ActionListener {
		
		BeamEnergyFitParameter param;
		ArrayList<BeamEnergyFitParameter> params;
		BeamEnergyFit fit;
		
		beamEnergyFitParameterFreezeListener(BeamEnergyFitParameter par, ArrayList<BeamEnergyFitParameter> pars, BeamEnergyFit tfit){
			param=par;
			params=pars;
			fit=tfit;
			fit.setInputParameters(params);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			if(!(e.getSource() instanceof JCheckBox)){
				return;
			}
			JCheckBox cb=(JCheckBox)e.getSource();
			param.freeze=cb.isSelected();
			fit.setInputParameters(params);
		}
		
	}
	
	/**
	 * Opens a modal dialog listing the input parameters of every fit, enabled or not. Edits take
	 * effect at once through the listeners, and OK only closes the window.
	 */
	void createFitParamDialog(){
    	JDialog dlg=new JDialog(jFrame,"Fit Parameters", true);
    	dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    Dimension size= new Dimension(400,200);
    	dlg.setSize(size);
	    dlg.setBackground(Color.white);
    	dlg.getContentPane().setLayout(new BorderLayout());
    	
		JPanel paramPhy=new JPanel();
	    TitledBorder paramBorder=BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Fit Parameters",
                TitledBorder.CENTER,TitledBorder.TOP);
	    Font paramFont=new Font("Dialog",Font.PLAIN,12);
	    paramBorder.setTitleFont(paramFont.deriveFont(Font.BOLD,(float) (paramFont.getSize()+4.0)));
	    paramPhy.setBorder(paramBorder);
		GridBagLayout paramLayout=new GridBagLayout();
	    paramPhy.setLayout(paramLayout);
	    GridBagConstraints paramConstraints=new GridBagConstraints();
	    paramConstraints.insets=new Insets(0, 10, 0, 10);
	    dlg.getContentPane().add(paramPhy,BorderLayout.CENTER);
	    
		int iParamRow=0;
		for(int ii=0; ii<beamEnergyFits.size(); ii++){
			BeamEnergyFit beamEnergyFit=beamEnergyFits.get(ii);
			ArrayList<BeamEnergyFitParameter> inputParams=beamEnergyFit.getInputParameters();
			
			JPanel paramTypePanel=new JPanel();
			GridBagLayout paramTypeLayout=new GridBagLayout();
			paramTypePanel.setLayout(paramTypeLayout);
		    GridBagConstraints paramTypeConstraints=new GridBagConstraints();
			paramTypeConstraints.insets=new Insets(0, 10, 0, 10);
		    paramTypeConstraints.anchor=GridBagConstraints.EAST;
		    
		    String fitTypeDescription=beamEnergyFit.getFitTypeDescription();
			paramTypePanel.setBorder(BorderFactory.createTitledBorder(
		                BorderFactory.createLineBorder(Color.blue),fitTypeDescription,
		                TitledBorder.CENTER,TitledBorder.TOP));
		    paramConstraints.gridx=0; paramConstraints.gridy=iParamRow;
		    paramConstraints.gridwidth=1;
		    paramLayout.setConstraints(paramTypePanel,paramConstraints);
		    paramPhy.add(paramTypePanel);
		    iParamRow++;
		    
		    int iParamInnerRow=0;
		    for(int jj=0; jj<inputParams.size(); jj++){
		    	BeamEnergyFitParameter param=inputParams.get(jj);
				JPanel paramNamePanel=new JPanel();
				String scanParamString=new String(param.label);
				// Labels take the form "label (unit):", or "label:" when the unit is empty.
				if(param.unit.length() > 0){
					scanParamString=scanParamString+" ("+new String(param.unit)+")";
				}
				scanParamString=scanParamString + ":";
				JLabel paramNameLabel = new JLabel(scanParamString);
				JFormattedTextField paramTF=new JFormattedTextField(nf);
				paramTF.setColumns(6);
				paramTF.setValue(new Double(param.value));
				paramNameLabel.setLabelFor(paramTF);
				paramTF.addPropertyChangeListener("value", new beamEnergyFitParameterValueListener(param,inputParams,beamEnergyFit));
				paramTF.setFocusLostBehavior(JFormattedTextField.COMMIT);
				paramNamePanel.add(paramNameLabel);
				paramNamePanel.add(paramTF);
			    paramTypeConstraints.gridx=0; paramTypeConstraints.gridy=iParamInnerRow;
			    paramTypeConstraints.gridwidth=1;
			    paramTypeLayout.setConstraints(paramNamePanel,paramTypeConstraints);
			    paramTypePanel.add(paramNamePanel);
			    
			    // Only fitable parameters get a Freeze checkbox, which matches readDB and writeDB:
			    // they store a freeze flag only for such parameters.
			    if(param.fitable){
		    		JCheckBox freezeCB = new JCheckBox("Freeze");
		    		freezeCB.setSelected(param.freeze);
		    		freezeCB.addActionListener(new beamEnergyFitParameterFreezeListener(param, inputParams, beamEnergyFit));
		    		paramTypeConstraints.gridx=1; paramTypeConstraints.gridy=iParamInnerRow;
		    		paramTypeConstraints.gridwidth=1;
		    		paramTypeLayout.setConstraints(freezeCB,paramTypeConstraints);
		    		paramTypePanel.add(freezeCB);
			    }
			    iParamInnerRow++;
		    }
		}
		
	    
	    JButton okButton = new JButton("OK");
	    okButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	dlg.setVisible(false);
	            dlg.dispose();
	        }
	    });
	    JPanel paramBottomButtonPanel = new WhiteJPanel();
	    paramBottomButtonPanel.add(okButton);
	    dlg.getContentPane().add(paramBottomButtonPanel,BorderLayout.SOUTH);
 
	    dlg.setLocationRelativeTo(jFrame);
	    dlg.setVisible(true);
	}
	
	/**
	 * Opens a modal dialog showing the output parameters, RMS, energy and energy error of each
	 * enabled fit, as computed by the last Fit.
	 */
	void createFitParamDisplay(){
    	JDialog dlg=new JDialog(jFrame,"Fit Parameters", true);
    	dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	    Dimension size= new Dimension(400,300);
    	dlg.setSize(size);
	    dlg.setBackground(Color.white);
    	dlg.getContentPane().setLayout(new BorderLayout());
    	
		JPanel paramPhy=new JPanel();
	    TitledBorder paramBorder=BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.blue),"Fit Parameters",
                TitledBorder.CENTER,TitledBorder.TOP);
	    Font paramFont=new Font("Dialog",Font.PLAIN,12);
	    paramBorder.setTitleFont(paramFont.deriveFont(Font.BOLD,(float) (paramFont.getSize()+4.0)));
	    paramPhy.setBorder(paramBorder);
		GridBagLayout paramLayout=new GridBagLayout();
	    paramPhy.setLayout(paramLayout);
	    GridBagConstraints paramConstraints=new GridBagConstraints();
	    paramConstraints.insets=new Insets(0, 10, 0, 10);
	    dlg.getContentPane().add(paramPhy,BorderLayout.CENTER);
	    
		int iParamRow=0;
		for(int ii=0; ii<beamEnergyFits.size(); ii++){
			if(!beamEnergyFitCBs.get(ii).isSelected()){
				continue;
			}
			BeamEnergyFit beamEnergyFit=beamEnergyFits.get(ii);
			ArrayList<BeamEnergyFitParameter> outputParams=beamEnergyFit.getOutputParameters();
			
			JPanel paramTypePanel=new JPanel();
			GridBagLayout paramTypeLayout=new GridBagLayout();
			paramTypePanel.setLayout(paramTypeLayout);
		    GridBagConstraints paramTypeConstraints=new GridBagConstraints();
			paramTypeConstraints.insets=new Insets(0, 10, 0, 10);
		    paramTypeConstraints.anchor=GridBagConstraints.EAST;
		    
		    String fitTypeDescription=beamEnergyFit.getFitTypeDescription();
			paramTypePanel.setBorder(BorderFactory.createTitledBorder(
		                BorderFactory.createLineBorder(Color.blue),fitTypeDescription,
		                TitledBorder.CENTER,TitledBorder.TOP));
		    paramConstraints.gridx=0; paramConstraints.gridy=iParamRow;
		    paramConstraints.gridwidth=1;
		    paramLayout.setConstraints(paramTypePanel,paramConstraints);
		    paramPhy.add(paramTypePanel);
		    iParamRow++;
		    
		    int iParamInnerRow=0;
		    for(int jj=0; jj<outputParams.size(); jj++){
		    	BeamEnergyFitParameter param=outputParams.get(jj);
				JPanel paramNamePanel=new JPanel();
				String scanParamString=new String(param.label);
				if(param.unit.length() > 0){
					scanParamString=scanParamString+" ("+new String(param.unit)+")";
				}
				scanParamString=scanParamString + ":";
				JLabel paramNameLabel = new JLabel(scanParamString);
				DecimalFormat useNf=nfFit;
				// Example: 0.0004 uses the scientific format and shows "4E-4", while 0.1234 shows
				// "0.1234".
				if(Math.abs(param.value)<0.001){
					useNf=nsfFit;
				}
				JLabelJTextField paramTF=new JLabelJTextField(useNf.format(param.value));
				paramNamePanel.add(paramNameLabel);
				paramNamePanel.add(paramTF);
			    paramTypeConstraints.gridx=0; paramTypeConstraints.gridy=iParamInnerRow;
			    paramTypeConstraints.gridwidth=1;
			    paramTypeLayout.setConstraints(paramNamePanel,paramTypeConstraints);
			    paramTypePanel.add(paramNamePanel);
			    
			    iParamInnerRow++;
		    }
		    
		    // RMS and energy use the four-decimal format in every case; only the energy error
		    // switches to scientific notation for small values.
		    JPanel rmsPanel=new JPanel();
			String rmsString=new String("RMS");
			if(beamEnergyFit.getRMSUnit().length() > 0){
				rmsString=rmsString+" ("+new String(beamEnergyFit.getRMSUnit())+")";
			}
			rmsString=rmsString + ":";
			JLabel rmsLabel = new JLabel(rmsString);
			JLabelJTextField rmsTF=new JLabelJTextField(nfFit.format(beamEnergyFit.getRMS()));
			rmsPanel.add(rmsLabel);
			rmsPanel.add(rmsTF);
		    paramTypeConstraints.gridx=0; paramTypeConstraints.gridy=iParamInnerRow;
		    paramTypeConstraints.gridwidth=1;
		    paramTypeLayout.setConstraints(rmsPanel,paramTypeConstraints);
		    paramTypePanel.add(rmsPanel);
		    iParamInnerRow++;

		    JPanel beamEnergyPanel=new JPanel();
			String beamEnergyString=new String("Energy");
			if(beamEnergyFit.getBeamEnergyUnit().length() > 0){
				beamEnergyString=beamEnergyString+" ("+new String(beamEnergyFit.getBeamEnergyUnit())+")";
			}
			beamEnergyString=beamEnergyString + ":";
			JLabel beamEnergyLabel = new JLabel(beamEnergyString);
			JLabelJTextField beamEnergyTF=new JLabelJTextField(nfFit.format(beamEnergyFit.getBeamEnergy()));
			beamEnergyPanel.add(beamEnergyLabel);
			beamEnergyPanel.add(beamEnergyTF);
		    paramTypeConstraints.gridx=0; paramTypeConstraints.gridy=iParamInnerRow;
		    paramTypeConstraints.gridwidth=1;
		    paramTypeLayout.setConstraints(beamEnergyPanel,paramTypeConstraints);
		    paramTypePanel.add(beamEnergyPanel);
		    iParamInnerRow++;

		    JPanel beamEnergyErrorPanel=new JPanel();
			String beamEnergyErrorString=new String("Energy Error");
			if(beamEnergyFit.getBeamEnergyUnit().length() > 0){
				beamEnergyErrorString=beamEnergyErrorString+" ("+new String(beamEnergyFit.getBeamEnergyUnit())+")";
			}
			beamEnergyErrorString=beamEnergyErrorString + ":";
			JLabel beamEnergyErrorLabel = new JLabel(beamEnergyErrorString);
			DecimalFormat useNf=nfFit;
			if(Math.abs(beamEnergyFit.getBeamEnergyError())<0.001){
				useNf=nsfFit;
			}
			JLabelJTextField beamEnergyErrorTF=new JLabelJTextField(useNf.format(beamEnergyFit.getBeamEnergyError()));
			beamEnergyErrorPanel.add(beamEnergyErrorLabel);
			beamEnergyErrorPanel.add(beamEnergyErrorTF);
		    paramTypeConstraints.gridx=0; paramTypeConstraints.gridy=iParamInnerRow;
		    paramTypeConstraints.gridwidth=1;
		    paramTypeLayout.setConstraints(beamEnergyErrorPanel,paramTypeConstraints);
		    paramTypePanel.add(beamEnergyErrorPanel);
		    iParamInnerRow++;
		}
		
	    
	    JButton okButton = new JButton("OK");
	    okButton.addActionListener(new ActionListener() {
	        @Override
	        public void actionPerformed(ActionEvent e) {
	        	dlg.setVisible(false);
	            dlg.dispose();
	        }
	    });
	    JPanel paramBottomButtonPanel = new WhiteJPanel();
	    paramBottomButtonPanel.add(okButton);
	    dlg.getContentPane().add(paramBottomButtonPanel,BorderLayout.SOUTH);
 
	    dlg.setLocationRelativeTo(jFrame);
	    dlg.setVisible(true);
	}

	/**
	 * Writes a finished scan as one comma-separated file: a header row, then one row per scan
	 * point, with timestamp and value columns only for rows flagged in the scan.
	 */
	public void writeCsvFile(DoScan scan){
		if(scan==null){
			messageWindow.severe("Nothing to Write",Color.red);
			return;
		}
		// The running check uses doScanActive rather than the argument; the buttons pass
		// doScanActive.
		if(doScanActive!=null && doScanActive.getScanning()){
			messageWindow.severe("Cannot write data while doing a Scan",Color.red);
			return;
		}
		// Opens in the last used directory, or in the chooser's default when lastDir is null, with
		// the remembered name preselected.
		JFileChooser chooser=new JFileChooser(lastDir);
		chooser.setSelectedFile(new File(lastDir,fileName));
		if(chooser.showSaveDialog(jFrame) != JFileChooser.APPROVE_OPTION){
			if(messageWindow != null){
				messageWindow.info("Nothing Saved",darkGreen);
			}
			return;
		}
		File selectedFile=chooser.getSelectedFile();
		if(selectedFile.isDirectory()){
			if(messageWindow != null){
				messageWindow.info("No File Selected",Color.red);
			}
			return;
		}
		// Existing files are never overwritten; the user must choose a new name.
		if(selectedFile.isFile()){
			if(messageWindow != null){
				messageWindow.info("File already exists",Color.red);
			}
			return;
		}
		// The directory and name are remembered before opening, so they persist even if opening
		// fails.
		lastDir=selectedFile.getParentFile();
		fileName=selectedFile.getName();
		FileWriter csvWriter=null;
		try{
			csvWriter=new FileWriter(selectedFile);
		} catch(IOException e){
			String s="File Open error ";
			if(messageWindow != null){
				messageWindow.severe(s,Color.red);
			}
			s="   "+e.getMessage();
			if(messageWindow != null){
				messageWindow.severe(s,Color.red);
			}
			return;
		}
		String scanDevice=scan.getbpmMoveDevice();
		String positionDevice=scan.getbpmMovePositionDevice();
		String[] measurementDevices=scan.getMeasurementDevices();
		boolean[] measurementDeviceFlags=scan.getMeasurementDeviceFlags();
		ArrayList<ScanDataPoint> scanData=scan.getData();
		// Header example with moving device "A:MOVE", position "A:POS" and one flagged row "A:M1":
		// "A:MOVE(S),A:MOVE(R),A:POS(R) Timestamp,A:POS(R),A:M1 Timestamp,A:M1".
		StringBuffer sBuf=new StringBuffer();
		sBuf.append(scanDevice+"(S),");
		sBuf.append(scanDevice+"(R),");
		sBuf.append(positionDevice+"(R) Timestamp,");
		sBuf.append(positionDevice+"(R),");
		for(int iDevice=0; iDevice<measurementDevices.length; iDevice++){
			if(measurementDeviceFlags[iDevice]){
				sBuf.append(measurementDevices[iDevice]+" Timestamp,");
				sBuf.append(measurementDevices[iDevice]+",");
			}
		}
		// Every field ends with a comma, so the last comma is turned into the line break.
		sBuf.setCharAt(sBuf.length()-1,'\n');
		try{
			csvWriter.write(sBuf.toString());
		} catch(IOException e){
			String s="File Write error ";
			if(messageWindow != null){
				messageWindow.severe(s,Color.red);
			}
			s="   "+e.getMessage();
			if(messageWindow != null){
				messageWindow.severe(s,Color.red);
			}
			// Each write failure reports the error, closes the writer and returns, leaving a
			// partly written file behind.
			try{
				csvWriter.close();
			} catch(IOException ee){
			}
			return;
		}
		for(int ii=0; ii<scanData.size(); ii++){
			ScanDataPoint scanDataPoint=scanData.get(ii);
			StringBuffer lineBuf=new StringBuffer();
			lineBuf.append(Double.toString(scanDataPoint.bpmMoveSet)+",");
			lineBuf.append(Double.toString(scanDataPoint.bpmMoveRead)+",");
			// Timestamps are epoch milliseconds, wrapped in a Date for timeStampFormat.
			Date positionDate=new Date(scanDataPoint.bpmMovePositionTimeStamp);
			lineBuf.append(timeStampFormat.format(positionDate)+",");
			lineBuf.append(Double.toString(scanDataPoint.bpmMovePosition)+",");
			for(int iDevice=0; iDevice<measurementDevices.length; iDevice++){
				if(measurementDeviceFlags[iDevice]){
					lineBuf.append(timeStampFormat.format(new Date(scanDataPoint.measurementTimeStamp[iDevice]))+",");
					lineBuf.append(Double.toString(scanDataPoint.measurement[iDevice])+",");
				}
			}
			lineBuf.setCharAt(lineBuf.length()-1,'\n');
			try{
				csvWriter.write(lineBuf.toString());
			} catch(IOException e){
				String s="File Write error ";
				if(messageWindow != null){
					messageWindow.severe(s,Color.red);
				}
				s="   "+e.getMessage();
				if(messageWindow != null){
					messageWindow.severe(s,Color.red);
				}
				try{
					csvWriter.close();
				} catch(IOException ee){
				}
				return;
			}
		}
		// A close failure returns silently, without the success message.
		try{
			csvWriter.close();
		} catch(IOException e){
			return;
		}
		String s=fileName+" successfully written to "+lastDir;
		if(messageWindow != null){
			messageWindow.info(s,darkGreen);
		}
	}

	/**
	 * Writes the raw samples of a finished scan: one block per flagged measurement row, each with
	 * a header and one line per scan point holding all raw samples of that point.
	 */
	public void writeRawFile(DoScan scan){
		if(scan==null){
			messageWindow.severe("Nothing to Write",Color.red);
			return;
		}
		if(doScanActive!=null && doScanActive.getScanning()){
			messageWindow.severe("Cannot write data while doing a Scan",Color.red);
			return;
		}
		ArrayList<ScanDataPoint> scanData=scan.getData();
		// An empty scan is refused here because the header width is taken from the first point.
		if(scanData.size() <= 0){
			messageWindow.severe("Nothing to Write",Color.red);
			return;
		}
		JFileChooser chooser=new JFileChooser(lastDir);
		chooser.setSelectedFile(new File(lastDir,fileNameRaw));
		if(chooser.showSaveDialog(jFrame) != JFileChooser.APPROVE_OPTION){
			if(messageWindow != null){
				messageWindow.info("Nothing Saved",darkGreen);
			}
			return;
		}
		File selectedFile=chooser.getSelectedFile();
		if(selectedFile.isDirectory()){
			if(messageWindow != null){
				messageWindow.info("No File Selected",Color.red);
			}
			return;
		}
		if(selectedFile.isFile()){
			if(messageWindow != null){
				messageWindow.info("File already exists",Color.red);
			}
			return;
		}
		lastDir=selectedFile.getParentFile();
		fileNameRaw=selectedFile.getName();
		FileWriter rawWriter=null;
		try{
			rawWriter=new FileWriter(selectedFile);
		} catch(IOException e){
			String s="File Open error ";
			if(messageWindow != null){
				messageWindow.severe(s,Color.red);
			}
			s="   "+e.getMessage();
			if(messageWindow != null){
				messageWindow.severe(s,Color.red);
			}
			return;
		}
		String scanDevice=scan.getbpmMoveDevice();
		String positionDevice=scan.getbpmMovePositionDevice();
		String[] measurementDevices=scan.getMeasurementDevices();
		boolean[] measurementDeviceFlags=scan.getMeasurementDeviceFlags();
		for(int iDevice=0; iDevice<measurementDevices.length; iDevice++){
			if(!measurementDeviceFlags[iDevice]){
				continue;
			}
			// Blocks for row indexes above 0 are preceded by two empty lines.
			if(iDevice > 0){ // Blank lines between device blocks
				for(int iBlank=0; iBlank<2; iBlank++){
					try{
						rawWriter.write("\n");
					} catch(IOException e){
						String s="File Write error ";
						if(messageWindow != null){
							messageWindow.severe(s,Color.red);
						}
						s="   "+e.getMessage();
						if(messageWindow != null){
							messageWindow.severe(s,Color.red);
						}
						try{
							rawWriter.close();
						} catch(IOException ee){
						}
						return;
					}
				}
			}
			StringBuffer sBuf=new StringBuffer();
			sBuf.append(scanDevice+"(S),");
			sBuf.append(scanDevice+"(R),");
			sBuf.append(positionDevice+"(R) Timestamp,");
			sBuf.append(positionDevice+"(R),");
			// The number of raw columns comes from the first point; for example, 5 samples give
			// five columns, each named after the device.
			ScanDataPoint firstPoint=scanData.get(0);
			for(int jj=0; jj<firstPoint.measurementRaw[iDevice].length; jj++){
				sBuf.append(measurementDevices[iDevice]+",");
			}
			sBuf.setCharAt(sBuf.length()-1,'\n');
			try{
				rawWriter.write(sBuf.toString());
			} catch(IOException e){
				String s="File Write error ";
				if(messageWindow != null){
					messageWindow.severe(s,Color.red);
				}
				s="   "+e.getMessage();
				if(messageWindow != null){
					messageWindow.severe(s,Color.red);
				}
				try{
					rawWriter.close();
				} catch(IOException ee){
				}
				return;
			}
			for(int ii=0; ii<scanData.size(); ii++){
				ScanDataPoint scanDataPoint=scanData.get(ii);
				StringBuffer lineBuf=new StringBuffer();
				lineBuf.append(Double.toString(scanDataPoint.bpmMoveSet)+",");
				lineBuf.append(Double.toString(scanDataPoint.bpmMoveRead)+",");
				Date positionDate=new Date(scanDataPoint.bpmMovePositionTimeStamp);
				lineBuf.append(timeStampFormat.format(positionDate)+",");
				lineBuf.append(Double.toString(scanDataPoint.bpmMovePosition)+",");
				// Each line carries as many samples as that point holds for the device.
				for(int jj=0; jj<scanDataPoint.measurementRaw[iDevice].length; jj++){
					lineBuf.append(Double.toString(scanDataPoint.measurementRaw[iDevice][jj])+",");
				}
				lineBuf.setCharAt(lineBuf.length()-1,'\n');
				try{
					rawWriter.write(lineBuf.toString());
				} catch(IOException e){
					String s="File Write error ";
					if(messageWindow != null){
						messageWindow.severe(s,Color.red);
					}
					s="   "+e.getMessage();
					if(messageWindow != null){
						messageWindow.severe(s,Color.red);
					}
					try{
						rawWriter.close();
					} catch(IOException ee){
					}
					return;
				}
			}
		}
		try{
			rawWriter.close();
		} catch(IOException e){
			return;
		}
		String s=fileNameRaw+" successfully written to "+lastDir;
		if(messageWindow != null){
			messageWindow.info(s,darkGreen);
		}
	}

	/**
	 * Loads a stored setup by setting each widget's value, so the widget listeners validate and
	 * apply it. Returns false for setup numbers of zero or less and when DBSimpleFile returns
	 * nothing.
	 */
	public boolean readDB(int iSetup){
		if(iSetup <= 0){
			return false;
		}
		CachedResultSet[] crsSet=dbFile.readDB(iSetup);
		if(crsSet==null){
			return false;
		}
		// crsSet holds the header, values and measurement results in the order of DBTables.
		CachedResultSet headerCrs=crsSet[0];
		CachedResultSet valuesCrs=crsSet[1];
		CachedResultSet measurementCrs=crsSet[2];
		// Header columns: 1 setup number, 2 date, 3 title, 4 protected flag.
		setupFile=headerCrs.getInt(1);
		setupFileDate=headerCrs.getTimestamp(2);
		setupFileTitle=headerCrs.getString(3);
		setupFileProtected=headerCrs.getInt(4)!=0;
		// Values column 1 holds the setup number, so the settings start at column 2 in the order
		// writeDB appends them; setting the device field runs its validation listener and rebuilds
		// the jobs.
		String scanDevice=valuesCrs.getString(2);
		bpmMoveDeviceTF.setValue(scanDevice);
		double scanStart=valuesCrs.getDouble(3);
		bpmMoveStartTF.setValue(new Double(scanStart));
		double scanStop=valuesCrs.getDouble(4);
		bpmMoveStopTF.setValue(new Double(scanStop));
		double scanStepSize=valuesCrs.getDouble(5);
		bpmMoveStepSizeTF.setValue(new Double(scanStepSize));
		int numAverage=valuesCrs.getInt(6);
		numMeasurementAverageTF.setValue(new Integer(numAverage));
		double minPlot=valuesCrs.getDouble(7);
		plotMinTF.setValue(new Double(minPlot));
		double maxPlot=valuesCrs.getDouble(8);
		plotMaxTF.setValue(new Double(maxPlot));
		int resetPositionFlag=valuesCrs.getInt(9);
		resetPositionCB.setSelected(resetPositionFlag!=0);
		resetPosition=resetPositionFlag!=0;
		// The stored device count is replaced by maxMeasurementDevices, so exactly the first four
		// stored rows are read.
		int numDevices=valuesCrs.getInt(10);
		if(numDevices != maxMeasurementDevices){
			numDevices=maxMeasurementDevices;
		}
		int restoreCompletionFlag=valuesCrs.getInt(11);
		restoreInitialCompletionCB.setSelected(restoreCompletionFlag!=0);
		restoreInitialCompletion=restoreCompletionFlag!=0;
		int restoreStopFlag=valuesCrs.getInt(12);
		restoreInitialStopCB.setSelected(restoreStopFlag!=0);
		restoreInitialStop=restoreStopFlag!=0;
		int eventsToWait=valuesCrs.getInt(13);
		numEventsToWaitTF.setValue(new Integer(eventsToWait));
		int eventsToWaitInitial=valuesCrs.getInt(14);
		numEventsToWaitInitialTF.setValue(new Integer(eventsToWaitInitial));
		int period=valuesCrs.getInt(15);
		readPeriodTF.setValue(new Integer(period));
		// The stored index selects the combo item, and since item i is event i, index 256 gives
		// "Periodic"; the mode is derived from the event before the measurement job is rebuilt.
		int clockEventIndex=valuesCrs.getInt(16);
		String clockEventItem=(String)measurementClockEventJComboBox.getItemAt(clockEventIndex);
		measurementClockEventJComboBox.setSelectedItem(clockEventItem);
		measurementClockEvent=measurementClockEventJComboBox.eventFromItem(clockEventItem);
		measurementPeriodic=measurementClockEvent < 0 || measurementClockEvent > 255;
		setupDMQJobs.setupEvent();
		// The delay type is stored as the combo index: 0 for H, 1 for S, 2 for E.
		int delayTypeIndex=valuesCrs.getInt(17);
		measurementDelayTypeCB.setSelectedIndex(delayTypeIndex);
		measurementDelayType=(String)measurementDelayTypeCB.getSelectedItem();
		int delayOrPeriod=valuesCrs.getInt(18);
		measurementDelayOrPeriodTF.setValue(new Integer(delayOrPeriod));
		// setSelected does not fire action listeners, so each checkbox's field is also assigned
		// here directly.
		int showPointsFlag=valuesCrs.getInt(19);
		showPointsCB.setSelected(showPointsFlag!=0);
		showPoints=showPointsFlag!=0;
		int connectPointsFlag=valuesCrs.getInt(20);
		connectPointsCB.setSelected(connectPointsFlag!=0);
		connectPoints=connectPointsFlag!=0;
		int gridFlag=valuesCrs.getInt(21);
		gridCB.setSelected(gridFlag!=0);
		grid=gridFlag!=0;
		int plotOverlayFlag=valuesCrs.getInt(22);
		plotOverlayCB.setSelected(plotOverlayFlag!=0);
		plotOverlay=plotOverlayFlag!=0;
		int width=valuesCrs.getInt(23);
		lineWidthTF.setValue(new Integer(width));
		int size=valuesCrs.getInt(24);
		pointSizeTF.setValue(new Integer(size));
		String onOffDevice=valuesCrs.getString(25);
		beamOnOffDeviceTF.setValue(onOffDevice);
		// Fit columns start at 26 and run fit by fit: one enable flag, then each input parameter's
		// value, followed by a freeze flag for fitable parameters. Example: a fit with two
		// parameters, the first one fitable, uses columns 26 to 29.
		int iColumn=26;
		for(int iFit=0; iFit<beamEnergyFits.size(); iFit++){
			beamEnergyFitCBs.get(iFit).setSelected(valuesCrs.getInt(iColumn)!=0);
			iColumn++;
			BeamEnergyFit beamEnergyFit=beamEnergyFits.get(iFit);
			ArrayList<BeamEnergyFitParameter> inputParams=beamEnergyFit.getInputParameters();
			for(int jj=0; jj<inputParams.size(); jj++){
				BeamEnergyFitParameter param=inputParams.get(jj);
				double paramValue=valuesCrs.getDouble(iColumn);
				iColumn++;
				param.value=paramValue;
				if(param.fitable){
					int freezeFlag=valuesCrs.getInt(iColumn);
					iColumn++;
					param.freeze=freezeFlag!=0;
				}
			}
			// The fit receives the updated list, so its inputs match the loaded values.
			beamEnergyFit.setInputParameters(inputParams);
		}
		for(int ii=0; ii<numDevices; ii++){
			// Each stored row takes three columns after the setup number in column 1: row 0 uses
			// columns 2 to 4, row 1 uses 5 to 7.
			int iColumnBase=ii*3+1;
			String device=measurementCrs.getString(iColumnBase+1);
			measurementDeviceTF[ii].setValue(device);
			double deviceMin=measurementCrs.getDouble(iColumnBase+2);
			measurementMinTF[ii].setValue(new Double(deviceMin));
			double deviceMax=measurementCrs.getDouble(iColumnBase+3);
			measurementMaxTF[ii].setValue(new Double(deviceMax));
		}
		return true;
	}

	/**
	 * Reads only the clock event index (values column 16) of a setup and returns -1 when the
	 * number is zero or less or nothing was read; jbInit needs it before the combo box exists.
	 */
	public int readDBClockeventIndex(int iSetup){
		if(iSetup <= 0){
			return -1;
		}
		CachedResultSet[] crsSet=dbFile.readDB(iSetup);
		if(crsSet==null){
			return -1;
		}
		return crsSet[1].getInt(16);
	}

	/**
	 * The next four methods pass their arguments straight to DBSimpleFile and return its result.
	 */
	public boolean isDBProtected(int iSetup){
		return dbFile.isDBProtected(iSetup);
	}

	public String getDBTitle(int iSetup){
		return dbFile.getDBTitle(iSetup);
	}

	public boolean deleteDB(int iSetup, boolean confirm){
		return dbFile.deleteDB(iSetup,confirm);
	}

	public boolean changeDBProtection(int iSetup, boolean protect){
		return dbFile.changeDBProtection(iSetup,protect);
	}

	/**
	 * Builds the three row strings for the header, values and measurement tables and hands them to
	 * DBSimpleFile; the setup metadata in memory changes only when that write succeeds.
	 */
	public boolean writeDB(int setupFile, String title, boolean confirm){
		if(setupFile <= 0){
			return false;
		}
		String fileTitle=null;
		// Without a title, the user is asked, with the current title as the default; cancelling
		// returns false and nothing is written.
		if(title==null){
			fileTitle=dbFile.askTitle(setupFileTitle);
			if(fileTitle==null){
				return false;
			}
		}
		if(title!=null){
			fileTitle=title;
		}
		// The measurement table holds ten rows per setup whatever maxMeasurementDevices is; rows
		// past the fourth are written as an empty name with range 0.0 to 10.0.
		int numDBMeasurementDevices=10; // Measurement device entries stored per setup
		StringBuffer headerBuf=new StringBuffer();
		StringBuffer valuesBuf=new StringBuffer();
		StringBuffer measurementBuf=new StringBuffer();
		// Both value strings start with the setup number, which readDB skips as column 1.
		valuesBuf.append(setupFile+" , ");
		measurementBuf.append(setupFile+" , ");
		String separator=" , ";
		valuesBuf.append(DbServer.PQLQuote(bpmMoveDevice));
		valuesBuf.append(separator);
		valuesBuf.append(Double.toString(bpmMoveStart));
		valuesBuf.append(separator);
		valuesBuf.append(Double.toString(bpmMoveStop));
		valuesBuf.append(separator);
		valuesBuf.append(Double.toString(bpmMoveStepSize));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(numMeasurementAverage));
		valuesBuf.append(separator);
		valuesBuf.append(Double.toString(plotMin));
		valuesBuf.append(separator);
		valuesBuf.append(Double.toString(plotMax));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(dbFile.getInteger(resetPosition)));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(maxMeasurementDevices));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(dbFile.getInteger(restoreInitialCompletion)));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(dbFile.getInteger(restoreInitialStop)));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(numEventsToWait));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(numEventsToWaitInitial));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(readPeriod));
		valuesBuf.append(separator);
		// Selection indexes are stored for the clock event and the delay type; readDB maps them
		// back through the same combo boxes.
		valuesBuf.append(Integer.toString(measurementClockEventJComboBox.getSelectedIndex()));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(measurementDelayTypeCB.getSelectedIndex()));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(measurementDelayOrPeriod));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(dbFile.getInteger(showPoints)));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(dbFile.getInteger(connectPoints)));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(dbFile.getInteger(grid)));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(dbFile.getInteger(plotOverlay)));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(lineWidth));
		valuesBuf.append(separator);
		valuesBuf.append(Integer.toString(pointSize));
		valuesBuf.append(separator);
		valuesBuf.append(DbServer.SQLQuote(beamOnOffDevice));
		// Appends the fit columns in the order readDB reads them: the enable flag, then each
		// parameter value and, only for fitable parameters, the freeze flag.
		for(int iFit=0; iFit<beamEnergyFits.size(); iFit++){
			JCheckBox fitCB=beamEnergyFitCBs.get(iFit);
			int fitSelected=0;
			if(fitCB.isSelected()){
				fitSelected=1;
			}
			valuesBuf.append(separator);
			valuesBuf.append(Integer.toString(fitSelected));
			ArrayList<BeamEnergyFitParameter> inputParams=beamEnergyFits.get(iFit).getInputParameters();
			for(int jj=0; jj<inputParams.size(); jj++){
				BeamEnergyFitParameter param=inputParams.get(jj);
				double paramValue=param.value;
				valuesBuf.append(separator);
				valuesBuf.append(Double.toString(paramValue));
				if(param.fitable){
					int freezeFlag=0;
					if(param.freeze){
						freezeFlag=1;
					}
					valuesBuf.append(separator);
					valuesBuf.append(Integer.toString(freezeFlag));
				}
			}
		}
		valuesBuf.append(" ");
		String measurementSeparator=" , ";
		for(int ii=0; ii<numDBMeasurementDevices; ii++){
			if(ii < maxMeasurementDevices){
				// The text field value is stored, so a fake row is saved as "FAKE" and becomes
				// "FAKE" plus its row number again when read back.
				measurementBuf.append(DbServer.PQLQuote((String)measurementDeviceTF[ii].getValue()));
				measurementBuf.append(measurementSeparator);
				measurementBuf.append(Double.toString(measurementMin[ii]));
				measurementBuf.append(measurementSeparator);
				measurementBuf.append(Double.toString(measurementMax[ii]));
			} else{
				measurementBuf.append(DbServer.PQLQuote(""));
				measurementBuf.append(measurementSeparator);
				measurementBuf.append(Double.toString(0.0));
				measurementBuf.append(measurementSeparator);
				measurementBuf.append(Double.toString(10.0));
			}
			// The last entry ends with a space instead of " , ": with ten entries there are nine
			// separators between them and no trailing one.
			if(ii == numDBMeasurementDevices-1){
				measurementSeparator=" ";
			}
			measurementBuf.append(measurementSeparator);
		}
		Date writeDate=new Date();
		// Setups are written unprotected; protection is changed separately through the Setup File
		// Utility menu.
		int protectedFlag=0;
		headerBuf.append(setupFile+" , ");
		headerBuf.append(DbServer.PQLQuote(dbFile.formatDate(writeDate)));
		headerBuf.append(" , ");
		headerBuf.append(DbServer.PQLQuote(fileTitle));
		headerBuf.append(" , ");
		headerBuf.append(Integer.toString(protectedFlag));
		String[] tableValues=new String[DBTables.length];
		tableValues[0]=headerBuf.toString();
		tableValues[1]=valuesBuf.toString();
		tableValues[2]=measurementBuf.toString();
		// On failure, returns false without touching the setup metadata.
		if(!dbFile.writeDB(setupFile,tableValues,confirm)){
			return false;
		}
		setupFileDate=writeDate;
		setupFileProtected=protectedFlag!=0;
		setupFileTitle=fileTitle;
		// The parameter shadows the field, so the field is reached through this.
		this.setupFile=setupFile;
		return true;
	}

    public int selectFile(int selectOption,boolean createNew) {
        return dbFile.selectFile(selectOption,createNew);
    }
	
    /**
     * Reentry guards: while a rebuild is running, a nested call to the same method returns at
     * once.
     */
    boolean doNotDoSetupPeriodic=false;
    boolean doNotDoSetupEvent=false;
	
	/**
	 * Rebuilds the reading and setting jobs from the current fields; each method disposes its
	 * previous job first, so a new job replaces the old one rather than running beside it.
	 */
	class SetupDMQJobs {
		
		/**
		 * Requests the moving device and its companions at readPeriod, then reads the device's
		 * status in a second job; both use the periodic callbacks.
		 */
		void setupPeriodic(){
			if(doNotDoSetupPeriodic){
				return;
			}
			doNotDoSetupPeriodic=true;
		      if(scanDeviceReadingJob!=null){
		    	  scanDeviceReadingJob.dispose();
		      }
		      // Each periodic request is a device name followed by an option string holding
		      // readPeriod; with readPeriod 1000 every entry ends in "@p,1000,f".
		      String optionsString="@p,"+readPeriod+",f";
			Set<String> propertySet=new HashSet<String>();
			// A set collapses identical requests; the position device is added only when it
			// differs from the moving device, which it does not for "Z:CACHE1".
			propertySet.add(bpmMoveDevice+optionsString);
			if(bpmMoveDeviceStepCountDown != null){
			  propertySet.add(bpmMoveDeviceStepCountDown+optionsString);
		  	}
			if(bpmMoveDevicePosition != null && !bpmMoveDevicePosition.equals(bpmMoveDevice)){
			  propertySet.add(bpmMoveDevicePosition+optionsString);
			}
			// The on/off setting name is read back as well, so the display can show its value.
			if(beamOnOffDeviceFlag){
			  propertySet.add(beamOnOffDeviceSet+optionsString);
			}
			scanDeviceReadingJob = daqClient.createReadingJob(propertySet);
			scanDeviceReadingJob.addDataCallback(dmqDeviceReadingCallbackPeriodic);
		      if(scanDeviceBasicStatusJob!=null){
		    	  scanDeviceBasicStatusJob.dispose();
		      }
		      // A separate job reads the status property of the moving device with the same
		      // period; its callback fills scanBasicStatus.
		      String baseString = ".PRBSTS";
		      String secondaryString = "RAW";
		      optionsString="@p,"+readPeriod+",f";
			Set<String> subPropertySet=new HashSet<String>();
			subPropertySet.add(bpmMoveDevice+baseString+"."+secondaryString+optionsString);
			scanDeviceBasicStatusJob = daqClient.createReadingJob(subPropertySet);
			scanDeviceBasicStatusJob.addDataCallback(dmqDeviceBasicStatusCallbackPeriodic);
			doNotDoSetupPeriodic=false;
		}
		
		/**
		 * Rebuilds the setting job and the BeamOnOff bound to it; unlike the other two methods it
		 * has no reentry guard.
		 */
		void setupSetting(){
		      if(scanDeviceSettingJob!=null){
		    	  scanDeviceSettingJob.dispose();
		      }
			Set<String> settingPropertySet=new HashSet<String>();
			// Example: "P:MTOF" gives the setting name "P_MTOF.RAW", while "Z:CACHE1" uses
			// "Z_CACHE1" without the suffix.
			String bpmMoveDeviceRAW=bpmMoveDeviceSet;
			if(!bpmMoveDevice.trim().equals("Z:CACHE1")){
				bpmMoveDeviceRAW+= ".RAW";
			}
			settingPropertySet.add(bpmMoveDeviceRAW);
			if(beamOnOffDeviceFlag){
				settingPropertySet.add(beamOnOffDeviceSet);
			}
			scanDeviceSettingJob = daqClient.createSettingJob(settingPropertySet);
			// A new BeamOnOff is bound to each new job; without an on/off device the reference is
			// cleared so Start and Stop skip it.
			if(beamOnOffDeviceFlag){
				beamOnOff=new BeamOnOff(scanDeviceSettingJob,beamOnOffDevice,beamOnOffDeviceSet);
			} else{
				beamOnOff=null;
			}
		}
		
		/**
		 * Builds the measurement reading job for all non-empty rows and refreshes
		 * measurementDeviceFlag, fakeData and measurementPeriodic on the way, so these are current
		 * only after the latest call.
		 */
		void setupEvent(){
			if(doNotDoSetupEvent){
				return;
			}
			doNotDoSetupEvent=true;
		      if(measurementReadingJob!=null){
		    	  measurementReadingJob.dispose();
		      }
			Set<String> propertySet=new HashSet<String>();
			measurementPeriodic=measurementClockEvent < 0 || measurementClockEvent > 255;
			for(int ii=0; ii<maxMeasurementDevices; ii++){
				if(measurementDevice[ii].length()<=0){
					fakeData[ii]=false;
					measurementDeviceFlag[ii]=false;
					continue; // Skip blank devices
				}
				measurementDeviceFlag[ii]=true;
				if(!measurementDevice[ii].equals("FAKE"+(ii+1))){
					String deviceString=null;
					// Event mode example: clock event 10, type "H" and delay 0 give "@e,a,H,0"
					// appended to the device name.
					if(measurementClockEvent >= 0 && measurementClockEvent <= 255){
						deviceString="@e,"+Integer.toHexString(measurementClockEvent)+","+measurementDelayType+","+measurementDelayOrPeriod;
					} else{
						// Periodic mode keeps the period at 50 ms or more and writes a raised
						// value back to the field.
						if(measurementDelayOrPeriod < 50){ // Never fire faster than every 50 mSec
							measurementDelayOrPeriod=50;
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}
						deviceString="@P,"+measurementDelayOrPeriod+",f";
					}
					propertySet.add(measurementDevice[ii]+deviceString);
					fakeData[ii]=false;
				} else{
					// Fake rows request their placeholder device with the same trigger string, so
					// they are paced like real rows.
					fakeData[ii]=true;
					String deviceString=null;
					if(measurementClockEvent >= 0 && measurementClockEvent <= 255){
						deviceString="@e,"+Integer.toHexString(measurementClockEvent)+","+measurementDelayType+","+measurementDelayOrPeriod;
					} else{
						if(measurementDelayOrPeriod < 50){ // Never fire faster than every 50 mSec
							measurementDelayOrPeriod=50;
							measurementDelayOrPeriodTF.setValue(new Integer(measurementDelayOrPeriod));
						}
						deviceString="@P,"+measurementDelayOrPeriod+",f";
					}
					propertySet.add(fakeDataEventDevice[ii]+deviceString);
				}
			}
			// When every row is empty, no new job is created and the message window reports it;
			// the old job has already been disposed.
			if(propertySet.size() <= 0){
				if(messageWindow != null){
			       	messageWindow.info("No Measurement Devices", Color.RED);
				}
				doNotDoSetupEvent=false;
				return;
			}
			if(propertySet.size() <= 0){
				if(messageWindow != null){
			       	messageWindow.info("No Measurement Devices", Color.RED);
				}
				doNotDoSetupEvent=false;
				return;
			}
			// The event callback writes into the shared scanReadings table.
			measurementReadingJob = daqClient.createReadingJob(propertySet);
			measurementReadingJob.addDataCallback(dmqDeviceReadingCallbackEvent);
			doNotDoSetupEvent=false;
		}
	}

	SetupDMQJobs setupDMQJobs=new SetupDMQJobs();

	/**
	 * Latest reading per device name, written by the callbacks and read by DisplayUpdater under a
	 * lock on the table itself; DoScan receives the same tables.
	 */
	Hashtable<String, DAQDataPoint> scanReadings=new Hashtable<String, DAQDataPoint>();
	Hashtable<String, DAQIntegerDataPoint> scanBasicStatus=new Hashtable<String, DAQIntegerDataPoint>();

	/**
	 * The most recent scan, kept after it ends so fitting, plotting and file writing can use its
	 * data; each Start replaces it.
	 */
	DoScan doScanActive=null;
	
	/**
	 * Shared with every DoScan; its stopButtonDoClick flag lets a scan request a stop, which
	 * DisplayUpdater then performs.
	 */
	GuiScanCommunication scanCommunication=new GuiScanCommunication();
	
	/**
	 * Dispatches the three scan buttons and keeps their states consistent: while a scan runs only
	 * Stop is enabled, and after a stop Start is enabled, with Resume too if the scan had started.
	 */
	class ScanButtonListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getSource()==startButton){
				// A running scan is stopped before it is replaced.
				if(doScanActive!=null && doScanActive.getScanning()){
					doScanActive.stop(true);
				}
				// Example: min 10 and max 2 become min 2 and max 10, both in the fields and in the
				// text fields.
				if(plotMin > plotMax){
					double plotTemp=plotMin;
						plotMin=plotMax;
						plotMax=plotTemp;
						plotMinTF.setValue(plotMin);
						plotMaxTF.setValue(plotMax);
				}
				// Scalar settings are passed by value, so later edits to them do not reach this
				// scan; the shared tables, callbacks and setting job are passed as well.
				doScanActive=new DoScan(numMeasurementAverage, plotMin, plotMax, resetPosition, bpmMoveStepSize, bpmMoveDevice, bpmMoveDeviceSet, bpmMoveDevicePosition, bpmMoveDevicePositionReset, bpmMoveDeviceStepCountDown,
						bpmMoveStart, bpmMoveStop, readPeriod, scanDeviceSettingJob, dmqDeviceReadingCallbackEvent, measurementDevice,
						measurementMin, measurementMax, measurementDeviceFlag, measurementPeriodic, measurementDelayOrPeriod,
						numEventsToWait, numEventsToWaitInitial, fakeData, fakeDataEventDevice,
						showPoints, connectPoints, pointSize, lineWidth, grid, plotOverlay,
						restoreInitialCompletion, restoreInitialStop,
						scanCommunication, scanReadings, scanBasicStatus,
						beamEnergyFits);
				// A scan that failed to initialize leaves the buttons idle and the beam untouched.
				if(!doScanActive.getInitializedOK()){
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}
	            // The beam is turned on before the scan starts.
	            if(beamOnOff!=null){
	            	// Turn on beam
	            	beamOnOff.on();
	            }
				doScanActive.start();
				startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
			} else if(e.getSource()==stopButton){
				if(doScanActive==null){
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}
				if(!doScanActive.getInitializedOK()){
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}
				// stop is called with true when the scan is running and with false otherwise; the
				// beam is turned off afterwards.
				if(doScanActive.getScanning()){
					doScanActive.stop(true);
				} else{
					doScanActive.stop(false);
				}
	            if(beamOnOff!=null){
	            	// Turn off Beam
	            	beamOnOff.off();
	            }
				startButton.setEnabled(true);
				// Resume is offered only for a scan that had started.
				if(doScanActive.getStarted()){
					resumeButton.setEnabled(true);
				} else{
					resumeButton.setEnabled(false);
				}
				stopButton.setEnabled(false);
			} else if(e.getSource()==resumeButton){
				if(doScanActive==null){
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}
				if(!doScanActive.getInitializedOK()){
					startButton.setEnabled(true);
					resumeButton.setEnabled(false);
					stopButton.setEnabled(false);
					return;
				}
	            if(beamOnOff!=null){
	            	// Turn on beam
	            	beamOnOff.on();
	            }
				// Resume continues the same scan object, so its collected data is kept.
				doScanActive.resume();
				startButton.setEnabled(false);
				resumeButton.setEnabled(false);
				stopButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * Label that pads shorter text with figure spaces to a fixed number of characters, so the
	 * panel keeps its width as values change.
	 */
	class JLabelFixedSize extends JLabel {
		private static final long serialVersionUID = 1L;
		StringBuffer sb;
		int size;
		JLabelFixedSize (int length){
			sb=new StringBuffer(length);
			size=length;
		}
		
		@Override
		public void
		setText (String text)
		{
			int ii;
			// The JLabel constructor calls setText before sb is assigned, so that first call goes
			// straight to the superclass.
			if(sb==null){
				super.setText(text);
			} else if(text.length()>size){
				super.setText(text);
			} else{
				// The buffer is reused: the text overwrites its start and the rest is refilled
				// with figure spaces. Example: size 8 and "1.5" give "1.5" followed by five U+2007
				// characters.
				sb.replace(0, text.length(), text);
				for(ii=text.length(); ii<size; ii++){
					sb.replace(ii,ii+1,"\u2007"); // Pad with figure spaces
				}
				super.setText(sb.toString());
			}
		}
		
	}

    /**
     * Runs on the timer thread every 200 ms. It handles stop requests from the scan, updates the
     * clock and refreshes each readout from the latest callback data: "NA" in orange when no
     * reading exists, "Error" in red when the reading carries an error, otherwise the value in
     * dark green.
     */
    class DisplayUpdater extends TimerTask {
    	@Override
		public void
    	run(){
			// The flag is cleared after the click, so one request produces one stop.
			if(scanCommunication.stopButtonDoClick){
				stopButton.doClick();
				scanCommunication.stopButtonDoClick=false;
			}
			timeLabel.setText(simpleDateFormat.format(new Date()));
			DAQDataPoint device;
			DAQIntegerDataPoint basicStatus;
			String s;
			// Each lookup holds the table's lock only for the get itself.
			synchronized(scanReadings){
				device=scanReadings.get(bpmMoveDevice);
			}
			if(device==null){
				bpmMoveScanDataData.setText("NA");
				bpmMoveScanDataData.setForeground(Color.orange);
			} else if(device.error != 0){
				bpmMoveScanDataData.setText("Error");
				bpmMoveScanDataData.setForeground(Color.red);
			} else{
	  			s=nf.format(device.reading);
	  			// A single-character value such as "0" is padded to three characters.
	  			if(s.length()<=1){
	  				s="  "+s;
	  			}
				bpmMoveScanDataData.setText(s);
				bpmMoveScanDataData.setForeground(darkGreen);
			}
			synchronized(scanReadings){
				// A null position name, which devices missing from the tables produce, is treated
				// as no reading.
				device=bpmMoveDevicePosition==null ? null : scanReadings.get(bpmMoveDevicePosition);
			}
			if(device==null){
				bpmMoveScanDataPosition.setText("NA");
				bpmMoveScanDataPosition.setForeground(Color.orange);
			} else if(device.error != 0){
				bpmMoveScanDataPosition.setText("Error");
				bpmMoveScanDataPosition.setForeground(Color.red);
			} else{
				s=nf.format(device.reading);
	  			if(s.length()<=1){
	  				s="  "+s;
	  			}
				bpmMoveScanDataPosition.setText(s);
				bpmMoveScanDataPosition.setForeground(darkGreen);
			}
			if(bpmMoveDeviceStepCountDown != null){
				synchronized(scanReadings){
					device=scanReadings.get(bpmMoveDeviceStepCountDown);
				}
				if(device==null){
					bpmMoveScanStepCountDownData.setText("NA");
					bpmMoveScanStepCountDownData.setForeground(Color.orange);
				} else if(device.error != 0){
					bpmMoveScanStepCountDownData.setText("Error");
					bpmMoveScanStepCountDownData.setForeground(Color.red);
				} else{
		  			s=nf.format(device.reading);
		  			if(s.length()<=1){
		  				s="  "+s;
		  			}
					bpmMoveScanStepCountDownData.setText(s);
					bpmMoveScanStepCountDownData.setForeground(darkGreen);
				}
			} else{
				bpmMoveScanStepCountDownData.setText("NA");
				bpmMoveScanStepCountDownData.setForeground(Color.orange);
			}
			synchronized(scanBasicStatus){
				basicStatus=scanBasicStatus.get(bpmMoveDevice);
			}
			if(basicStatus==null){
				bpmMoveScanBasicStatusHexData.setText("NA");
				bpmMoveScanBasicStatusHexData.setForeground(Color.orange);
				bpmMoveScanBasicStatusData.setText("NA");
				bpmMoveScanBasicStatusData.setForeground(Color.orange);
			} else if(basicStatus.error != 0){
				bpmMoveScanBasicStatusHexData.setText("Error");
				bpmMoveScanBasicStatusHexData.setForeground(Color.red);
				bpmMoveScanBasicStatusData.setText("Error");
				bpmMoveScanBasicStatusData.setForeground(Color.red);
			} else{
		  			// Example: status 6 shows "  6" in hex and "IB LCK PL " decoded, since bit 0
		  			// is clear and bits 1 and 2 are set. "IB" is added when bit 0 is clear; each
		  			// other label is added when its bit is set.
		  			s=Integer.toHexString(basicStatus.status);
		  			if(s.length()<=1){
		  				s="  "+s;
		  			}
		  			bpmMoveScanBasicStatusHexData.setText(s);
		  			bpmMoveScanBasicStatusHexData.setForeground(darkGreen);
					StringBuffer sBuf=new StringBuffer();
					if((basicStatus.status&1)==0){
						sBuf.append("IB ");
					}
					if((basicStatus.status&2)!=0){
						sBuf.append("LCK ");
					}
					if((basicStatus.status&4)!=0){
						sBuf.append("PL ");
					}
					if((basicStatus.status&8)!=0){
						sBuf.append("NL ");
					}
					s=sBuf.toString();

					bpmMoveScanBasicStatusData.setText(s);
					bpmMoveScanBasicStatusData.setForeground(darkGreen);
			}
			// Only flagged rows are refreshed; the device listener hides rows that have been
			// cleared.
			for(int ii=0; ii<maxMeasurementDevices; ii++){
				if(measurementDeviceFlag[ii]){
					synchronized(scanReadings){
						device=scanReadings.get(measurementDevice[ii]);
					}
					if(device==null){
						measurementScanDataData[ii].setText("NA");
						measurementScanDataData[ii].setForeground(Color.orange);
					} else if(device.error != 0){
						measurementScanDataData[ii].setText("Error");
						measurementScanDataData[ii].setForeground(Color.red);
					} else{
			  			s=nf.format(device.reading);
			  			if(s.length()<=1){
			  				s="  "+s;
			  			}
						measurementScanDataData[ii].setText(s);
						measurementScanDataData[ii].setForeground(darkGreen);
					}
				}
			}
			if(beamOnOffDeviceFlag){
				synchronized(scanReadings){
					// The on/off readout is keyed by the underscore setting name, which
					// setupPeriodic also reads.
					device=scanReadings.get(beamOnOffDeviceSet);
				}
				if(device==null){
					beamOnOffDeviceSetDataData.setText("NA");
					beamOnOffDeviceSetDataData.setForeground(Color.orange);
				} else if(device.error != 0){
					beamOnOffDeviceSetDataData.setText("Error");
					beamOnOffDeviceSetDataData.setForeground(Color.red);
				} else{
		  			s=nf.format(device.reading);
		  			if(s.length()<=1){
		  				s="  "+s;
		  			}
					beamOnOffDeviceSetDataData.setText(s);
					beamOnOffDeviceSetDataData.setForeground(darkGreen);
				}
			}
		}
    }

	/**
	 * Combo box that lists the 256 clock events as two-digit hex strings, optionally followed by
	 * name and description, plus a final "Periodic" item; items maps each string back to its
	 * index.
	 */
	public class ClockEventJComboBox extends JComboBox {
		private static final long serialVersionUID = 1L;
		public int PERIODIC_ITEM_NUMBER=256;
		private Hashtable<String, Integer> items;
		private boolean displayPeriodic;
		private boolean includeEventName;
		private boolean includeEventDescription;

		public ClockEventJComboBox(boolean displayPeriodic, boolean includeEventName, boolean includeEventDescription){
			this.displayPeriodic=displayPeriodic;
			this.includeEventName=includeEventName;
			this.includeEventDescription=includeEventDescription;
			// With displayPeriodic, index 256 becomes "Periodic", since itemString returns that
			// for any value outside 0 to 255.
			int numItems=256;
			if(this.displayPeriodic){
				numItems=257; // Extra item for periodic
			}
			items=new Hashtable<String, Integer>(numItems);
			for(int ii=0; ii<numItems; ii++){
				String item=itemString(ii);
				addItem(item);
				items.put(item, new Integer(ii));
			}
			// The initial selection is "Periodic" when it is shown, otherwise event 00.
			if(displayPeriodic){
				setSelectedIndex(256);
			} else{
				setSelectedIndex(0);
			}
		}

		/**
		 * Example: 10 gives "0a" and 255 gives "ff"; the name and description are appended after
		 * three spaces each when enabled.
		 */
		public String itemString(int clockEvent){
			if(clockEvent >= 0 && clockEvent <= 255){
				String item=Integer.toHexString(clockEvent);
				if(clockEvent < 16){
					item="0"+item;
				}
				if(includeEventName){
					item=item+"   "+ClockEvent.clockEventNumberToName(clockEvent);
				}
				if(includeEventDescription){
					item=item+"   "+ClockEvent.clockEventNumberToDescription(clockEvent);
				}
				return item;
			}
			return "Periodic";
		}

		/**
		 * Unknown strings give -1, which callers treat as periodic because it lies outside 0 to
		 * 255.
		 */
		public int eventFromItem(String item){
			Integer clockEvent=items.get(item);
			if(clockEvent==null){
				return -1;
			}
			return clockEvent;
		}

		/**
		 * Name and description lookups return an empty string for the periodic item.
		 */
		public String eventStringFromItem(String item){
			int clockEvent=eventFromItem(item);
			if(clockEvent >= 0 && clockEvent <= 255){
				return ClockEvent.clockEventNumberToName(clockEvent);
			}
			return "";
		}

		public String eventDescriptionFromItem(String item){
			int clockEvent=eventFromItem(item);
			if(clockEvent >= 0 && clockEvent <= 255){
				return ClockEvent.clockEventNumberToDescription(clockEvent);
			}
			return "";
		}
	}

    /**
     * Three pairs of parallel arrays feed hashtables keyed by moving device name; a device needs
     * an entry in each table to get its position reset, step count-down and position companions.
     */
    Hashtable<String, String> resetPositionDeviceHt=new Hashtable<String, String>();
    String[] resetPositionDeviceKey={
    		"Z:CACHE1",
    		"P:MTOF"
    };
    String[] resetPositionDevice={
    		"Z&CACHE1",
    		"P&MTOFCP"
    };

    Hashtable<String, String> stepCountDownDeviceHt=new Hashtable<String, String>();
    String[] stepCountDownDeviceKey={
    		"Z:CACHE1",
    		"P:MTOF"
    };
    String[] stepCountDownDevice={
    		"Z_CACHE1",
    		"P_MTOFCP"
    };

    Hashtable<String, String> positionDeviceHt=new Hashtable<String, String>();
    String[] positionDeviceKey={
    		"Z:CACHE1",
    		"P:MTOF"
    };
    String[] positionDevice={
    		"Z:CACHE1",
    		"P:MTOFCP"
    };

}
