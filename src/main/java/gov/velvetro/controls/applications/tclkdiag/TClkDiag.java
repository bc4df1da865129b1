package gov.velvetro.controls.applications.tclkdiag;

import gov.velvetro.controls.acnet.AcnetError;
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
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.dialogs.FermiJTextField;
import gov.velvetro.controls.tools.dialogs.FermiJustification;
import gov.velvetro.controls.tools.dialogs.WhiteJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * A display for Tev Clock Diagnotics
 */

public class TClkDiag extends JControlsFrame implements ReadingCallback, DaeConnectionListener {

	private static final long serialVersionUID = 1L;
    boolean resetPermision = false;
    boolean stoppedCount = false; // used by safeclose
    boolean startOnTerm = true;   // used by safeClose
    /**
     * readings is keyed by device name. It is written by the DAQ callback and read by the Updater
     * timer thread. Hashtable's synchronized methods let both threads use it.
     */
    Hashtable<String, DataPoint> readings;
    DaqJob repeatDAQJob;
    private static DecimalFormat nf = new DecimalFormat("#0");
    JLabel timeLabel;
    FermiJTextField[][] readingC333Field;
    JLabel[] columnLabel1;
    JLabel[] columnLabel2;
    JLabel[] columnLabel3;
    JLabel[] columnLabel4;
    FermiJTextField[] rowLabelC333;
    JLabel tempJLabel;
    FermiJTextField[] readingSpyField;
    FermiJTextField[] rowLabelSpy;
    JButton startCountButton;
    JButton stopCountButton;
    JButton resetPermisionButton;
    JButton startOnTermButton;
    //*** Experimental
    JButton testFermiJTextFieldButton;
    ApplicationMessageWindow messageWindow;
    
    
    // Tev Clock NAME TABLE
    static String[][] devicesC333 = {
	{"T:CLKD07", "T:CLKD06", "T:CLKD05", "T:CLKD04","T:CLKD03", "T:CLKD02", "T:CLKD01", "T:CLKD00"},
	{"T:CLKD17", "T:CLKD16", "T:CLKD15", "T:CLKD14","T:CLKD13", "T:CLKD12", "T:CLKD11", "T:CLKD10"},
	{"T:CLKD37", "T:CLKD36", "T:CLKD35", "T:CLKD34","T:CLKD33", "T:CLKD32", "T:CLKD31", "T:CLKD30"},
	{"T:CLKD77", "T:CLKD76", "T:CLKD75", "T:CLKD74","T:CLKD73", "T:CLKD72", "T:CLKD71", "T:CLKD70"},
	{"T:CLKD47", "T:CLKD46", "T:CLKD45", "T:CLKD44","T:CLKD43", "T:CLKD42", "T:CLKD41", "T:CLKD40"},
	{"T:CLKD67", "T:CLKD66", "T:CLKD65", "T:CLKD64","T:CLKD63", "T:CLKD62", "T:CLKD61", "T:CLKD60"},
	{"T:CLKD97", "T:CLKD96", "T:CLKD95", "T:CLKD94","T:CLKD93", "T:CLKD92", "T:CLKD91", "T:CLKD90"},
	{"T:CLKDA7", "T:CLKDA6", "T:CLKDA5", "T:CLKDA4","T:CLKDA3", "T:CLKDA2", "T:CLKDA1", "T:CLKDA0"},  
	{"T:CLKDB7", "T:CLKDB6", "T:CLKDB5", "T:CLKDB4","T:CLKDB3", "T:CLKDB2", "T:CLKDB1", "T:CLKDB0"},
	{"T:CLKD87", "T:CLKD86", "T:CLKD85", "T:CLKD84","T:CLKD83", "T:CLKD82", "T:CLKD81", "T:CLKD80"}};
    /**
     * The order must match sRowLabelSpy, because both arrays are indexed together when building
     * and updating the spy rows.
     */
    static String[] devicesSpy =  {  "T:CLKS00",  "T:CLKS10", "T:CLKS20", "T:CLKS30"};
    /**
     * This is the collection period in ms passed to DeltaTimeEvent. 2000 ms gives one reading per
     * device every 2 s.
     */
    static long updateTime  = 2000;  //2 seconds=0.5 Hz
    
    
    //ROW/COLUMN LABELS
	static String[] sColumnLabel1 = { "",     "MISSING",  "",         "DECODED",  "",  "", "", "",         ""};
	static String[] sColumnLabel2 = { "",     "CLOCK",    "PARITY",   "CLOCK",    "EVENT",  "EVENT", "EVENT", "EVENT",""};
	static String[] sColumnLabel3 = { "LOC",  "STREAM",   "ERROR",    "EVENTS",   "$C9", "$C6", "$C5", "$C3 or C9", "BURSTS"};
	static String[] sColumnLabel4 = { "",     "", 	"",              "",         "$49", "$33", "$32", "$31", ""};
	static String[] sRowLabelC333 = { "MCR", "A4", "C4", "D0", "D4", "F4", "LIN", "$93", "$B4", "SSB"};
	/**
	 * A change of type between consecutive rows inserts a blank row and the sColumnLabel4 headers.
	 * With these values this happens once, before "LIN".
	 */
	static int[] rowtypeC333 =     {  1,     1,    1,     1,    1,    1,      2,    2,     2,    2};
	static String[] sRowLabelSpy =  { "MAC", "A1", "B1", "MCR"};
	
    boolean testFermiJTextField = false;
    
    /**
     * Runs the application
     **/
    public static void main( String[] args )
    {

    	// These UI class names must be registered before any FermiJTextField or FermiJTextArea is
    	// created, so this must come before the frame is constructed.
    	UIManager.put("FermiTextFieldUI",
		"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextFieldUI");
		UIManager.put("FermiTextAreaUI",
		"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");
      
		ApplicationManager.init( args );

		// Create an instance of the application
		new TClkDiag(updateTime);

						
    }


    private Logger logger = Logger.getLogger("gov.velvetro.controls.applications.tclkdiag");

    

    /**
     * Creates the application
     */

    public TClkDiag(long updateTime) {
    	super();
    	
		// messageWindow is only assigned in jbInit. It must already exist by this point, or these
		// calls fail.
		messageWindow.setLogger(logger);
		
		
		
		Color[] ca = new Color[3];  // test messages
		ca[0]=Color.red;
		ca[1]=Color.green;
		ca[2]=Color.blue;
	
    	
    	
    	// Create a java.util.Timer and a timer task that will update the display periodically
    	readings = new Hashtable<String, DataPoint>();

    	Timer displayTimer = new Timer();
    	// The display refresh starts after 3 s and repeats every 2 s on its own thread. It only
    	// copies cached readings, so it runs whether or not a DAQ job exists.
    	displayTimer.schedule(new Updater(), 3 * 1000, 2 * 1000);
	
		// create a DAQ job either now or upon DAE connection
		// If a job is created, the status is continuously updated
		messageWindow.info("Program Started", Color.green);
		// The job is created here if already connected. Otherwise daeStatusChange creates it when
		// the connection reaches status DAE_CONNECTED.
		initRepeatDAQJob(devicesC333, devicesSpy, updateTime);
		if (repeatDAQJob != null) {
			startRepeatDAQJob();
		}
		// adding test messages
		for (int i=0; i<20; i++) {
			// The test messages cycle through red, green and blue using i % 3.
			messageWindow.info("Test "+ i, ca[i%3]);
		}
		ApplicationMessageWindow mw = ApplicationMessageWindow.getApplicationMessageWindow();
		mw.append("ApplicationMessageWindow uses ", Color.green);
		mw.appendln("FermiJTextArea which allows different colors", Color.red);
	
		
    }

    /**
     * Builds the user interface
     */

    @Override
    protected void jbInit() throws Exception {
 		// These flags are set here as well as at their declarations so that the button labels
 		// built below always start from these values.
 		resetPermision = false;
 		stoppedCount = false;
 		startOnTerm = true;
 		testFermiJTextField = false;
 		
 		FermiJustification spyJustify = new FermiJustification(1, 3, 0); 
 		
 		//** TOP PANEL Contains time stamp*********************************************************************
 		getContentPane().setLayout(new BorderLayout());
		WhiteJPanel timePanel = new WhiteJPanel();
		timePanel.setLayout(new BorderLayout());
		timeLabel = new JLabel("No Data Yet");
		timePanel.add(timeLabel, BorderLayout.CENTER);
		// add an experimental button to see if FermiJTextField coped well with setText calls
		// while focused
		testFermiJTextFieldButton = new JButton();
		if(testFermiJTextField) {
			testFermiJTextFieldButton.setText("FermiJTextField Test ON");
			testFermiJTextFieldButton.setForeground(Color.red);
		}else {
			testFermiJTextFieldButton.setText("FermiJTextField Test OFF");
			testFermiJTextFieldButton.setForeground(Color.green);
		}
		
		
		
		ActionListener ftfal = new ActionTestFermiJTextFieldButton();
		testFermiJTextFieldButton.addActionListener(ftfal);
		timePanel.add(testFermiJTextFieldButton, BorderLayout.EAST);
		getContentPane().add(timePanel, BorderLayout.NORTH);
		// END TIME STAMP PANEL**************************************************************************************************
		
		
		
		// READING PANNEL**********************************************************************************************
		// Create a gridbaglayout
		WhiteJPanel readingPanel = new WhiteJPanel();	
		GridBagLayout gbl = new GridBagLayout();
		readingPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		// Set the default weight for all constraints to be 0.5 - i.e. equal to all other components
		// by the grid bag tray
		double defaultweightx = 0.5;
		double defaultweighty = 0.5;
		gbc.weightx = defaultweightx;
		gbc.weighty = defaultweighty; 

		
		// label
		int row = 0;
        int col = 0;
        int ncol = 9;
        tempJLabel = new JLabel("TEV CLOCK DIAGNOSTICS");
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = ncol;
		gbl.setConstraints(tempJLabel, gbc);
		readingPanel.add(tempJLabel);

		// C333 label
		row++;
		tempJLabel = new JLabel("C333");
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = ncol;
		gbl.setConstraints(tempJLabel, gbc);
		readingPanel.add(tempJLabel);
		
		
		// Add Top rows and columns labels
		row++;
		gbc.gridwidth = 1; // one column width
		gbc.gridy = row;
		// The three header rows get a smaller vertical weight so they sit closer together. The
		// weight is restored after the third.
		gbc.weighty = 0.2;//make this row closer together
		columnLabel1 = new JLabel[ncol];
		for(int i=0; i<ncol; i++) {
			columnLabel1[i] = new JLabel(sColumnLabel1[i]);
			gbc.gridx = i;
			gbl.setConstraints(columnLabel1[i], gbc);
			readingPanel.add(columnLabel1[i]);
		}
		row++;
		gbc.gridy = row;
		columnLabel2 = new JLabel[ncol];
		for(int i=0; i<ncol; i++) {
			columnLabel2[i] = new JLabel(sColumnLabel2[i]);
			gbc.gridx = i;
			gbl.setConstraints(columnLabel2[i], gbc);
			readingPanel.add(columnLabel2[i]);
		}
		row++;
		gbc.gridy = row;
		columnLabel3 = new JLabel[ncol];
		for(int i=0; i<ncol; i++) {
			columnLabel3[i] = new JLabel(sColumnLabel3[i]);
			gbc.gridx = i;
			gbl.setConstraints(columnLabel3[i], gbc);
			readingPanel.add(columnLabel3[i]);
		}
		gbc.weighty = defaultweighty; //reset weigthy
		//C333 label
		readingC333Field = new FermiJTextField[devicesC333.length][];
		rowLabelC333 = new FermiJTextField[devicesC333.length];

		
		// color for the data fields
		Color fg = Color.red;
		
		// variable to decide if a space line will be added
		int rowtypeC333last = 1;


		// Set up the Action Listener to be used by the TextField's
		ActionListener ftfl = new FermiJTextFieldListener();
		
		for (int i = 0; i < devicesC333.length; i++) {
			row++;
			col = 0;
			// check for need of spacing row
			if(rowtypeC333[i] != rowtypeC333last) {
				rowtypeC333last = rowtypeC333[i];
				// make an empty row
				tempJLabel = new JLabel("");
				gbc.gridx = col;
				gbc.gridy = row;
				gbc.gridwidth = ncol;
				gbl.setConstraints(tempJLabel, gbc);
				readingPanel.add(tempJLabel);
				row++;
				// put in another set of column headers
				gbc.gridy = row;
				// The spacer row spanned every column, so the width must return to 1 before the
				// headers and the data cells below.
				gbc.gridwidth = 1; // one column width
				columnLabel4 = new JLabel[ncol];
				for(int j=0; j<ncol; j++) {
					columnLabel4[j] = new JLabel(sColumnLabel4[j]);
					gbc.gridx = j;
					gbl.setConstraints(columnLabel4[j], gbc);
					readingPanel.add(columnLabel4[j]);
			}
				row++;
			}
			
			
			rowLabelC333[i] = new FermiJTextField(sRowLabelC333[i]);
		    rowLabelC333[i].addActionListener(ftfl);
			col = 0;
			gbc.gridx = col;
			gbc.gridy = row;
			gbl.setConstraints(rowLabelC333[i],gbc);
			readingPanel.add(rowLabelC333[i]);
			readingC333Field[i] = new FermiJTextField[devicesC333[i].length];
			for (int j = 0; j < devicesC333[i].length; j++) {
				readingC333Field[i][j] = new FermiJTextField("NO DATA YET");
				gbc.gridx = j+1;
				readingC333Field[i][j].setForeground(fg);
				gbl.setConstraints(readingC333Field[i][j],gbc);
				readingC333Field[i][j].addActionListener(ftfl);
				readingPanel.add(readingC333Field[i][j]);
			}
		}
		// Add space for the TclkSpy  rows and columns labels
		// add an empty row
		row++;
		col = 0;
		tempJLabel = new JLabel("");
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = ncol;
		gbl.setConstraints(tempJLabel, gbc);
		readingPanel.add(tempJLabel);
		// TCLK Spy MODULES label
		row++;
		tempJLabel = new JLabel("TCLK SPY MODULES");
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = ncol;
		gbl.setConstraints(tempJLabel, gbc);
		readingPanel.add(tempJLabel);
		

		row++;
		gbc.gridwidth = 1; // one column width
		readingSpyField = new FermiJTextField[devicesSpy.length];
		// The spy label and reading arrays are indexed like devicesSpy, with one grid row per
		// module.
		rowLabelSpy = new FermiJTextField[devicesSpy.length];
		for(int j=0; j<devicesSpy.length; j++) {
			rowLabelSpy[j] = new FermiJTextField(sRowLabelSpy[j]);
			gbc.gridy = row;
			gbc.gridx=0;
			gbl.setConstraints(rowLabelSpy[j],gbc);
			readingPanel.add(rowLabelSpy[j]);
			readingSpyField[j] = new FermiJTextField("NO DATA YET");
			readingSpyField[j].setJustification(spyJustify);
			gbc.gridx=1;
			readingSpyField[j].setForeground(fg);
			gbl.setConstraints(readingSpyField[j],gbc);
			readingSpyField[j].addActionListener(ftfl);
			rowLabelSpy[j].addActionListener(ftfl);
			readingPanel.add(readingSpyField[j]);
			row++;
		}
		
		getContentPane().add(readingPanel, BorderLayout.CENTER);

		// END READING PANEL**************************************************************************************************
		
		// BUTTON PANELS************************************************************************************************
		
		
		
		WhiteJPanel actionPanel = new WhiteJPanel();
		actionPanel.setLayout(new BorderLayout());
		WhiteJPanel commandPanel = new WhiteJPanel();
		// Create a gridbaglayout
		GridBagLayout gblcommand = new GridBagLayout();
		commandPanel.setLayout(gblcommand);
		GridBagConstraints gbccommand = new GridBagConstraints();
		// Set the default weight for all constraints to be 0.5 - i.e. equal to all other components
		// by the grid bag tray
		defaultweightx = 0.5;
		defaultweighty = 0.5;
		gbccommand.weightx = defaultweightx;
		gbccommand.weighty = defaultweighty; 
		// command label
		row = 0;
        col = 0;
        ncol = 2;
        tempJLabel = new JLabel("COMMANDS");
		gbccommand.gridx = col;
		gbccommand.gridy = row;
		gbccommand.gridwidth = ncol;
		gblcommand.setConstraints(tempJLabel, gbccommand);
		commandPanel.add(tempJLabel);
		// Start Count button
		row++;
		startCountButton = new JButton("Start Count (Event $BB)");
		gbccommand.gridx = 0;
		gbccommand.gridy = row;
		gbccommand.gridwidth = 1;
		gblcommand.setConstraints(startCountButton, gbccommand);
		ActionListener startctal = new ActionStartCountButton();
		startCountButton.addActionListener(startctal);
		commandPanel.add(startCountButton);
		// Stop Count button
		stopCountButton = new JButton("Stop Count (Event $BC)");
		gbccommand.gridx = 1;
		gbccommand.gridy = row;
		gbccommand.gridwidth = 1;
		gblcommand.setConstraints(stopCountButton, gbccommand);
		ActionListener stopctal = new ActionStopCountButton();
		stopCountButton.addActionListener(stopctal);
		commandPanel.add(stopCountButton);
		// Reset Permision Cutton
		row++;
		resetPermisionButton = new JButton();
		if(resetPermision) {
			resetPermisionButton.setText("Reset ON");
			resetPermisionButton.setForeground(Color.green);
		}else {
			resetPermisionButton.setText("Reset OFF");
			resetPermisionButton.setForeground(Color.red);
		}
		resetPermisionButton.setToolTipText("On means interupt in loc column clears entire card"
				+ " or interupt in channel column clears that channel only");
		gbccommand.gridx = 0;
		gbccommand.gridy = row;
		gbccommand.gridwidth = 1;
		gblcommand.setConstraints(resetPermisionButton, gbccommand);
		ActionListener rpal = new ActionResetPermisionButton();
		resetPermisionButton.addActionListener(rpal);
		commandPanel.add(resetPermisionButton);
		// Start Count on Term Button
		startOnTermButton = new JButton();
		if(startOnTerm) {
			startOnTermButton.setText("Start Count on Term ON");
			startOnTermButton.setForeground(Color.green);
		}else {
			startOnTermButton.setText("Start Count on Term OFF");
			startOnTermButton.setForeground(Color.red);
		}
		startOnTermButton.setToolTipText("On means a start count (Tclk event $BB) will be done on program termination"
				+ " if a stop has been issued");
		gbccommand.gridx = 1;
		gbccommand.gridy = row;
		gbccommand.gridwidth = 1;
		gblcommand.setConstraints(startOnTermButton, gbccommand);
		ActionListener stal = new ActionStartOnTermButton();
		startOnTermButton.addActionListener(stal);
		commandPanel.add(startOnTermButton);
		
		actionPanel.add(commandPanel, BorderLayout.NORTH);
		

		WhiteJPanel messagePanel = new WhiteJPanel();
		// Create a gridbaglayout
		GridBagLayout gblmessage = new GridBagLayout();
		messagePanel.setLayout(gblmessage);
		GridBagConstraints gbcmessage = new GridBagConstraints();
		// Set the default weight for all constraints to be 0.5 - i.e. equal to all other components
		// by the grid bag tray
		defaultweightx = 0.5;
		defaultweighty = 0.5;
		gbcmessage.weightx = defaultweightx;
		gbcmessage.weighty = defaultweighty; 
		// message label
		row = 0;
        col = 0;
        ncol = 1;
        tempJLabel = new JLabel("Messages");
		gbcmessage.gridx = col;
		gbcmessage.gridy = row;
		gbcmessage.gridwidth = ncol;
		gblmessage.setConstraints(tempJLabel, gbcmessage);
		messagePanel.add(tempJLabel);
		// use an application message window
		row++;
		// This creates the field used by the constructor, reading() and the listeners. It must be
		// created before any of those run.
		messageWindow = new ApplicationMessageWindow(6,80);
		gbcmessage.gridx = col;
		gbcmessage.gridy = row;
		gbcmessage.gridwidth = ncol;
		gblmessage.setConstraints(messageWindow, gbcmessage);
		messagePanel.add(messageWindow);
		
		row++;
		actionPanel.add(messagePanel, BorderLayout.SOUTH);
		
		
		getContentPane().add(actionPanel, BorderLayout.SOUTH);
		

		
		// END BUTTON PANELS************************************************************************************************
	
	
		
        // Setup for Dae Not Locked/Unlocked Change Notification     
	    ApplicationManager.getDaeSupport().addDaeConnectionListener(this);

    }

    /** 
     * Close but if the user want the program to send out Clock event $BB, it will
     * on termination.
     */
    @Override
    protected void safeClose() {
    	System.out.println("TClk Diag close");

    	
   	   // $BB is sent on close only if the user left this option on and the last confirmed $BC
   	   // succeeded. Checking the lock here first keeps ResetDevice from popping a lock warning
   	   // dialog while the frame is closing.
   	   if (startOnTerm && stoppedCount && ApplicationManager.getDaeSupport().isUnlocked()) {
    	    ResetDevice resetDevice = new ResetDevice("T:EVTBB ");
			if (resetDevice.getStatus()) 
				System.out.println("Sent out event $BB");
		}
	  
    	super.safeClose();
    }

    
    /**
     * Size the application
     * needs to be big enough to see the messages in the message box
     */
    @Override
    public Dimension getDefaultSize() {
    	// The window must be this large for the message box to be visible.
    	return new Dimension(900, 700);
    }

   
    @Override
    public void settingsLockChange(boolean newVal) {
    }


    @Override
    public void daeException(Exception exception) {
    }
    
    /*
     * Starts the repeating DAQ job on connection and stops it otherwise
     */
    @Override
    public void daeStatusChange(short oldStatus, short newStatus) {
   	
    	// status DAE_CONNECTED means connected to DAE
    	if (newStatus == AbstractDaeSupport.DAE_CONNECTED) {
    		initRepeatDAQJob(devicesC333, devicesSpy, updateTime);
    		if (repeatDAQJob != null) {
    			startRepeatDAQJob();   			
    		}

    	}

    	// turn off the status update if disconnected
    	else if (newStatus != AbstractDaeSupport.DAE_CONNECTED) { 
    		// Any other status stops the job. Errors from stop are ignored, and the reference is
    		// always cleared so a reconnect builds a new job.
    		if (repeatDAQJob != null) {
    			try {
    				repeatDAQJob.stop();
    			}
    			catch(Exception e) {
    			}
    			repeatDAQJob = null;
    		}
    	}
    }


    
    /**
     * Creates the repeating DAQ job for the C333 and spy devices
     */

    public void initRepeatDAQJob(String[][] devicesC333, String[] devicesSpy, long updateTime) {

    	// If the DAE is not connected, this only warns and returns. repeatDAQJob is left as it
    	// was, so callers must check it for null before starting.
    	if (!ApplicationManager.getDaeSupport().isConnected()) {
    		String s = "Not Connected to a DAE---Please connect";
    		System.out.println(s);
    		messageWindow.warning(s,Color.RED);
    		return;
    	}
		AcceleratorDevicesItem repeatDAQItem = new AcceleratorDevicesItem();
		
		// Added each C333 device NAME to the AcceleratorDevicesItem
		for (int i = 0; i < devicesC333.length; i++) {
			for (int j = 0; j < devicesC333[i].length; j++) {
				repeatDAQItem.addDevice(new AcceleratorDevice(devicesC333[i][j],12,0,0));
			}
		}
		// Added each Spy device NAME to the AcceleratorDevicesItem
		for (int i = 0; i < devicesSpy.length; i++) {
				repeatDAQItem.addDevice(new AcceleratorDevice(devicesSpy[i],12,0,0));
		}
		DataSource repeatDAQFrom = new AcceleratorSource();
		
		// Delegating Dispositon - send data to "this" class
		DelegatingCallbackDisposition repeatDAQTo = new DelegatingCallbackDisposition(this);
	
		// Create a repeat event for updateTime ms - rate of collection
		DeltaTimeEvent repeatDAQEvent = new DeltaTimeEvent(updateTime);
		
		// Use defaults
		DaqJobControl repeatDAQControl = new DaqJobControl();
		
		
		// Set the user to be the daeSupport daq user
		DaqUser repeatDAQUser = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
		repeatDAQJob = new DaqJob(
				repeatDAQFrom,
				repeatDAQTo,
				repeatDAQItem,
				repeatDAQEvent,
				repeatDAQUser,
				repeatDAQControl);

	}

    /**
     * Start the repeated DAQ job
     */
    private void startRepeatDAQJob() {
     // waitForSetup blocks until the job is set up. A failure is only printed, and the job
     // reference is kept.
     try {
    	 repeatDAQJob.start();
    	 repeatDAQJob.waitForSetup();
    	 System.out.println("Repeat DAQ Job setup completed");
     }
     catch(Exception e) {
    	 System.out.println("Exception starting Repeat DaqJob: " + e.getMessage());
     }
	 
   }

    
    //This class is used to cache the TCLK readings data. 
    private class DataPoint {
		/**
		 * An error of 0 means reading holds a valid value. Any other value is an ACNET error code,
		 * and reading is then 0.
		 */
		public int error;
		public double reading;

		DataPoint(int errorin, double reading) {
			this.error = errorin;
			this.reading = reading;
			}
    }
    
    //* Gets called for each Tclk reading    
    @Override
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
    	// Every reply, good or bad, replaces the cached entry for the device. A failed read stores
    	// the error with a reading of 0, so the display shows "Error" instead of keeping a stale
    	// value.
    	if (error == 0) {
    		// The key is trimmed so it matches the unpadded names in devicesC333 and devicesSpy,
    		// which Updater uses to look entries up.
    		String key = device.getDeviceName().trim();// key should be a string like "T:CLKD07"
    		readings.remove(key);
        	readings.put(key, new DataPoint( error, reading));
    	}
		else {
			String s = new String(device.getDeviceName().trim() + " Error---" + AcnetError.getText(error));
			getWidget("Status").setText(s);
			// 			Add a message to the message window
			messageWindow.warning(s, Color.red);
			String key = device.getDeviceName().trim();// key should be a string like "T:CLKD07"
    		readings.remove(key);
        	readings.put(key, new DataPoint( error, 0));
		}
    }
    
    class Updater extends TimerTask{
    	@Override
    	public void run() {
    		//this gets called every 2000 ms
    		timeLabel.setText(new Date().toString());
    		
    		// update the C333 information
    		for (int i = 0; i < devicesC333.length; i++) {
    			for (int j = 0; j < devicesC333[i].length; j++) {
        			
        			String label;
        			// get the data cached
        			DataPoint data = readings.get(devicesC333[i][j]);
        			// A device with no cached entry yet keeps its previous text, which starts as
        			// "NO DATA YET".
        			if(data != null) {
        				if (data.error == 0) {
        					Color fg = new Color(0, 170, 0);
        					// "#0" shows whole numbers only. For example, a reading of 12.6 is
        					// shown as "13".
        					label = nf.format(data.reading);
        					readingC333Field[i][j].setText(label);
        					readingC333Field[i][j].setForeground(fg);
        				}else {
        					readingC333Field[i][j].setText("Error");
        					readingC333Field[i][j].setForeground(Color.red);
        				}	
        			}
        		}    				
    		}//end of C333 update
    		
    		// update the TCLK SPY module
    		for(int i = 0; i<devicesSpy.length; i++) {
    			DataPoint data = readings.get(devicesSpy[i]);
    			if(data != null && data.error == 0) {
    				Color fg = new Color(0, 170, 0);
					String label = nf.format(data.reading);
					readingSpyField[i].setText(label);
					readingSpyField[i].setForeground(fg);
    			} else if(data != null) {
    				readingSpyField[i].setText("Error");
    				readingSpyField[i].setForeground(Color.red);
    			}
    		}// end of TCLK SPY module update
		}// end of update fro TCLK C333 and Spy modules.
    }//End of updater class
        
    /*
     * This actionlistner sets up a dialog panel to verify the user decision to send out event $BB.
     */
    class ActionStartCountButton implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == startCountButton) {
				Object[] options = {"CONFIRM", "CANCEL"};
    		    int n = JOptionPane.showOptionDialog(startCountButton,
    		                "Confirm sending out event $BB (Start Count)",
    		                "Confirm",
    		                JOptionPane.YES_NO_OPTION,
    		                JOptionPane.WARNING_MESSAGE,
    		                null,
    		                options,
    		                options[1]);
    		    // YES_OPTION is 0, which is the index of "CONFIRM" in options. CANCEL is the
    		    // default button. Closing the dialog returns CLOSED_OPTION, so nothing is sent.
    		    if(n == JOptionPane.YES_OPTION) {
    		    	ResetDevice resetDevice = new ResetDevice("T:EVTBB ");
        			// stoppedCount is cleared only after a successful $BB, so a failed start still
        			// leaves the start-on-close action armed.
        			if (resetDevice.getStatus()) 
        				stoppedCount = false;
        			if (resetDevice.getStatus()) 
        				System.out.println("Sent out event $BB");
    		    }
				
				
			}
		}// end of trigger action  
    } // end of action listener for start count  button
    
    /*
     * This actionlistener sets up a dialog panel to verify the user decision to send out event $BC.
     */
    class ActionStopCountButton implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == stopCountButton) {
				Object[] options = {"CONFIRM", "CANCEL"};
    		    int n = JOptionPane.showOptionDialog(stopCountButton,
    		                "Confirm sending out event $BC (Stop Count)",
    		                "Confirm",
    		                JOptionPane.YES_NO_OPTION,
    		                JOptionPane.WARNING_MESSAGE,
    		                null,
    		                options,
    		                options[1]);
    		    if(n == JOptionPane.YES_OPTION) {
    		    	ResetDevice resetDevice = new ResetDevice("T:EVTBC ");
        			// stoppedCount is raised only after the $BC setting reports success. A failed
        			// stop therefore never causes a $BB to be sent on close.
        			if (resetDevice.getStatus()) 
        				stoppedCount = true;
        			if (resetDevice.getStatus()) 
        				System.out.println("Sent out event $BC");
    		    }
				
				
			}
		}// end of trigger action  		
    } // end of action listener for stop count button
    

    class ActionResetPermisionButton implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			logger.info("test---reset permission change");
			if (evt.getSource() == resetPermisionButton) {
				resetPermision = !resetPermision;
				
				if(resetPermision) {
	        		resetPermisionButton.setText("Reset ON");
	        		resetPermisionButton.setForeground(Color.green);
	        	} else {
	        		resetPermisionButton.setText("Reset OFF");
	        		resetPermisionButton.setForeground(Color.red);
	        	}
			}
		}// end of trigger action  
    } // end of action listener for reset permision button
    
    class ActionStartOnTermButton implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == startOnTermButton) {
				startOnTerm = !startOnTerm;
				
				if(startOnTerm) {
	        		startOnTermButton.setText("Start Count on Term ON");
	        		startOnTermButton.setForeground(Color.green);
	        	} else {
	        		startOnTermButton.setText("Start Count on Term OFF");
	        		startOnTermButton.setForeground(Color.red);
	        	}
			}
		}// end of trigger action  
    } // end of action listener for start count on term button
    
    /**
     * Temporary  test
     *
     */
    class ActionTestFermiJTextFieldButton implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == testFermiJTextFieldButton) {
				// Only the C333 row labels and reading fields are frozen or unfrozen. The spy
				// fields are never affected.
				testFermiJTextField = !testFermiJTextField;
				
				if(testFermiJTextField) {
					testFermiJTextFieldButton.setText("FermiJTextField Test ON");
		        		testFermiJTextFieldButton.setForeground(Color.red);
		        		// Freeze all column and row JTextFields
		        		for (int i = 0; i < devicesC333.length; i++) {
		        			rowLabelC333[i].enableSetTextFreeze();
		        			for (int j = 0; j < devicesC333[i].length; j++) {
		        				readingC333Field[i][j].enableSetTextFreeze();
		        			}
		        		}
		        	} else {
		        		testFermiJTextFieldButton.setText("FermiJTextField Test OFF");
		        		testFermiJTextFieldButton.setForeground(Color.green);
		        		for (int i = 0; i < devicesC333.length; i++) {
		        			rowLabelC333[i].disableSetTextFreeze();
		        			for (int j = 0; j < devicesC333[i].length; j++) {
		        				readingC333Field[i][j].disableSetTextFreeze();
		        			}
		        		}
		        	}
			}
		}// end of action Test   
    
    }

    /*
     * General listener for the text fields.  This allows the card to be reset or a single channel
     *
     */
    class FermiJTextFieldListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent evt) {
			// In test mode, fields only report their current text and nothing is reset. Spy fields
			// produce no output in this mode.
			if(testFermiJTextField) {
    			for (int i = 0; i < devicesC333.length; i++) {
    				if (evt.getSource() == rowLabelC333[i]) {
    					    // The card reset name is the first device of the row cut to seven
    					    // characters plus "A". For example, "T:CLKD07" gives "T:CLKD0A" and
    					    // "T:CLKD37" gives "T:CLKD3A". This relies on every C333 name being
    					    // eight characters long.
    					    String cardResetName = devicesC333[i][0].substring(0,7)+ "A";
    					    String s = cardResetName + " has text "+ rowLabelC333[i].getText();
    					    messageWindow.appendln(s, Color.green);
    					    return;
	    			}
	    			for (int j = 0; j < devicesC333[i].length; j++) {
	    				if (evt.getSource() == readingC333Field[i][j]) {
	    					String s = devicesC333[i][j] + " has text "+ readingC333Field[i][j].getText();
    					    messageWindow.appendln(s, Color.green);
    					    return;
	    				}
	    			}
    			}// end of C333 dashbord
    		} else {// not test state
    			// Outside test mode, clicking a field does nothing unless the Reset button is ON.
    			if(!resetPermision) return;
    			// A row label resets the whole card through its "A" device, and a reading field
    			// resets only that channel. The first match returns, so at most one reset is sent
    			// per action.
    			for (int i = 0; i < devicesC333.length; i++) {
    				if (evt.getSource() == rowLabelC333[i]) {
    					String cardResetName = devicesC333[i][0].substring(0,7)+ "A";
    					// setup and send a reset to that device
    					// Allow resetting of a particular device upon an action onthe 
    					// text field
    					ResetDevice resetDevice = new ResetDevice(cardResetName);
    					resetDevice.getStatus();// return true if  suceeded
    					return;
    				}
    				
    				for (int j = 0; j < devicesC333[i].length; j++) {
    					if (evt.getSource() == readingC333Field[i][j]) {
    						// setup and send a reset to that device
            				ResetDevice resetDevice = new ResetDevice(devicesC333[i][j]);
            				resetDevice.getStatus();// return true if suceeded
            				return;
    					}
    				}
    			}// end of C333 dashbord
    			// For spy modules, both the label and the reading field reset the same device.
    			for (int i = 0; i < devicesSpy.length; i++) {
    				if (evt.getSource() == readingSpyField[i]) {
    					ResetDevice resetDevice = new ResetDevice(devicesSpy[i]);
						resetDevice.getStatus();// return true if suceeded
						return;
    				}
    				if(evt.getSource() == rowLabelSpy[i]) {
    					// setup and send a reset to that device
        				ResetDevice resetDevice = new ResetDevice(devicesSpy[i]);
        				resetDevice.getStatus();// return true if suceeded
						return;
    				}
    			}
    		}
		}// end of trigger action  

    }
    
    class ResetDevice implements SettingCompleteCallback {
    	
    	private boolean resetDeviceStatus = false;
    	
    	/**
    	 * The constructor blocks until the one-shot setting job completes, so callers read
    	 * getStatus right after construction. The status stays false if settings are locked, if
    	 * the job throws, or if settingComplete reports an error.
    	 */
    	ResetDevice(String deviceName) {
    		// This checks before building any job. With settings locked, a warning dialog is shown
    		// and nothing is sent.
    		if (!ApplicationManager.getDaeSupport().isUnlocked()) {
    			JOptionPane.showMessageDialog(null, "Settings are Locked--You must unlocked them to do this operation", "Warning",JOptionPane.WARNING_MESSAGE, null ); 
    			return;
    		}
    		
    		UserSettingSource resetSource = new UserSettingSource(this);

    		DataSource resetDisposition = new AcceleratorDisposition();
    		AcceleratorDevicesItem resetItem = new AcceleratorDevicesItem();
    		
    		// The setting carries BasicControlDefs.reset for the named device. It is sent once,
    		// immediately, through OnceImmediateEvent.
    		resetItem.addDevice( new AcceleratorDevice(deviceName,3,0,0,new SettingHolder(BasicControlDefs.reset)) );
    		OnceImmediateEvent resetEvent = new OnceImmediateEvent();
    		DaqUser resetUser = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();
    		DaqJobControl resetControl = new DaqJobControl();
    		DaqJob resetJob = new DaqJob(resetSource, resetDisposition, resetItem, resetEvent, resetUser, resetControl);
    		try {
    			resetJob.start();
    			resetJob.waitForSetup();
    			resetJob.waitForCompletion();
    		} catch (Exception e) {
    			String s = "Error performing set---" + e.getMessage();
    			getWidget("Status").setText(s);
    			// Add a message to the message window
    			messageWindow.warning(s, Color.red);
    		}
    	}
    	
    	/**
    	 * Gets called on completion of the reset (or the failure
    	 */
    	@Override
    	public void settingComplete(WhatDaq device, int element, int error, Date timestamp, CollectionContext context) {

    		// A nonzero error posts a message and leaves the status false. Only a zero error marks
    		// the reset as successful.
    		if (error != 0) { 
    			String s = device.getDeviceName() + " error---" + AcnetError.getText(error);
    			getWidget("Status").setText(s);
    			// Add a message to the message window
    			messageWindow.appendln(s, Color.red);
    		}
    		else {
    			// flag that the status is good
    			resetDeviceStatus = true;
    		}
    	}
    	
    	boolean getStatus() {
    		return resetDeviceStatus;
    	}
    }

}
