/*
 * Drives a test generator through DAQ setting and reading jobs to check Debuncher beam position
 * detectors, and shows each result in a frame of its own. A menu action sets one of three mode
 * flags, then either starts the all-houses alive run at once or shows a house or detector list,
 * where a double click starts a worker thread. That thread points a multiplexer at a detector,
 * sets the two digital switches of its house, sleeps, reads a 20-element array and then compares
 * values with fixed limits or fits a straight line to them. The threads share instance fields with
 * the DAQ callbacks: the device names the next read job uses, the latest reply array and a
 * completion flag that they poll. The static status field carries the outcome of the modal
 * parameter dialogs back to the thread that opened them, and a test that runs to its end switches
 * the multiplexers off and calls setMenusForTesting(2).
 */
package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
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
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * Runs test generator checks on the Debuncher Beam Position Monitoring
 * system: Alive, Intensity and Position tests for a single detector, a single
 * BPM house, or ( Alive test only ) all detectors.  The digital switches set
 * the attenuation levels and the multiplexers select one of the 20 detectors
 * of a house, whose values the DAQ returns as an array of 20.
 * 
 * For the Intensity Test the default settings are a minimum attenuation of
 * 1400 bits, a maximum attenuation of 2000 bits and a step size of 200 bits.
 * 
 * For the Position Test the default settings are a step size of 10 bits, a
 * start value of 1700 bits and a range of 200 bits.  The user has the option
 * of setting the testing parameters of both tests.
 */
public final class PbarDebuncherBPMTestGenerator extends JSimpleControlsFrame
	implements ReadingCallback,ReadingArrayCallback,SettingCompleteCallback,SettingArrayCallback,WindowListener
{
	private static final long serialVersionUID = 1L;
    /**
     * Static, so one call to setClassBugs turns the extra console tracing on or off for every
     * instance and every running test thread at once. Several prints in this class do not check it
     * and always write to the console.
     */
    private static boolean classBugs = false;
	
	/**
	 * After any menu action exactly one of these three flags is true, because each action sets its
	 * own flag and clears the other two. The list listeners and SingleDetectorTest branch on them,
	 * so the kind of test is fixed when the menu action fires.
	 */
	private boolean aliveTest = false;			// Alive test mode flag
	private boolean positionTest = false;		// Position test mode flag
	private boolean intensityTest = false;		// Intensity test mode flag
	
	// Testing variables
	private boolean arrayReadingsDAQComplete = false;	// Used to signify when the DAQ call has completed
	/**
	 * Written only by reading(), and only when a single-value reading arrives with status 0;
	 * otherwise it keeps its previous value.
	 */
	private double daqReadingValue;						// Stored when an individual reading call completes
	/**
	 * Starts as 20 elements, but readings() replaces the reference with the array the DAQ
	 * delivers, so its length then follows the device reply. The tests read single elements in
	 * 0–19 from it or copy its first 20 elements.
	 */
	private double[] daqReadingArrayValues = new double[20];	// Used to store the returned DAQ array values
	/**
	 * Holds the most recent read job. initTestGeneratorDAQJob replaces it and
	 * startTestGeneratorJob runs it, so every read must call the two in that order.
	 */
	private DaqJob testGenJob = null;
	/**
	 * Names read by the next job that initTestGeneratorDAQJob builds. Null until a test fills it;
	 * each test puts one array device here before building a job, and setBPMMuxsToOff overwrites
	 * it with the multiplexer names, which is why a test sets it again before its next read.
	 */
	private String[] testGeneratorDAQDevices = null;
	/**
	 * Main application frame, used for the time stamps in every log message and for
	 * setMenusForTesting; assigned in the constructor and read by all the test threads.
	 */
	PbarDebuncherBPM pbarDebuncherBPM = null;
	
	// testing parameters
	JScrollPane scrollPane = new JScrollPane();
	/**
	 * Rebuilt each time a list is shown; the double-click listeners turn the click point into a
	 * row index through them.
	 */
	JList detectorList, houseList;
	/**
	 * Selections from the lists, -1 until the first double click. Detector numbers run 0–119,
	 * twenty per house, and the house code handles houses 0–5. The house test threads copy
	 * houseSelected when they are built; SingleDetectorTest reads detectorSelected when it runs.
	 */
	int detectorSelected = -1, houseSelected = -1;
	/**
	 * Test parameters in generator bits, loaded by setTestDefaultParameters and then overwritten
	 * by the parameter dialogs. The single-detector intensity test advances minimumAttenuation
	 * itself as it steps, while the house intensity test steps a local copy and leaves the field
	 * at its first level.
	 */
	int stepSize = 0, minimumAttenuation = 0, maximumAttenuation = 0, 
		positionStart = 0,positionRange=0;
	/**
	 * Static outcome of the parameter dialogs: each accepted field writes 0, a refused entry or
	 * Cancel writes 1, and a test that aborts on 1 moves it to -1. Being static, a dialog opened
	 * by any instance or thread changes what every waiting test reads.
	 */
	static int status = 0;
	
	// Progress bar
	JProgressBar testingProgress = null;
	/**
	 * Frame that holds testingProgress. createProgressBar replaces both fields, so only the bar of
	 * the latest test can be updated or disposed through them.
	 */
	JSimpleControlsFrame testingProgressFrame = null;
	/**
	 * The modal parameter dialog that is currently open; the Accept and Cancel listeners dispose
	 * it through this field to release the waiting test thread.
	 */
	JDialog setTestParametersDialogFrame = null;
			
	// Table of multiplexer addresses to be sent to DAQ for Single Detector test mode,
	// indexed by detector number
	private static final double[] testGeneratorDetectorAllAddresses = { 
		32.,	// PDB BPM H01 and so on ...               
		48.,
		112., 
		96.,
		20.,
		4.,
		68.,
		84.,
		36.,
		52.,
		116.,
		100.,
		18.,
		2.,
		66.,
		82.,
		34.,
		50.,
		114.,
		98.,// PDB BPM H02			                   
		98.,
		114.,
		50.,
		34.,
		82.,
		66.,
		2.,
		18.,
		100.,
		116.,
		52.,
		36.,
		84.,
		68.,
		4.,
		20.,
		96.,
		112.,
		48.,
		32.,// PDB BPM H03				               
		32.,
		48.,
		112.,
		96.,
		20.,
		4.,
		68.,
		84.,
		36.,
		52.,
		116.,
		100.,
		18.,
		2.,
		66.,
		82.,
		34.,
		50.,
		114.,
		98.,// PDB BPM H04			                   
		98.,
		114.,
		50.,
		34.,
		82.,
		66.,
		2.,
		18.,
		100.,
		116.,
		52.,
		36.,
		84.,
		68.,
		4.,
		20.,
		96.,
		112.,
		48.,
		32.,// PDB BPM H05		
		32.,
		48.,
		112.,
		96.,
		20.,
		4.,
		68.,
		84.,
		36.,
		52.,
		116.,
		100.,
		18.,
		2.,
		66.,
		82.,
		34.,
		50.,
		114.,
		98.,// PDB BPM H06.			                   
		98.,
		114.,
		50.,
		34.,
		82.,
		66.,
		2.,
		18.,
		100.,
		116.,
		52.,
		36.,
		84.,
		68.,
		4.,
		20.,
		96.,
		112.,
		48.,
		32 }; 
	
	// Table of multiplexer addresses to be sent to DAQ for Single House test mode,
	// indexed by multiplexer channel
	private static final double[] testGeneratorDetectorSingleHouseAddresses = { 
		32.,	// PDB BPM H01				               
		48.,
		112., 
		96.,
		20.,
		4.,
		68.,
		84.,
		36.,
		52.,
		116.,
		100.,
		18.,
		2.,
		66.,
		82.,
		34.,
		50.,
		114.,
		98 }; // PDB BPM H02   
	
	// Used to turn the Multiplex devices off in the test generator
	private static final double[] testGeneratorsToOffValues = { 255., 255., 255., 255., 255., 255 };
	
	/**
	 * Default constructor for the Debuncher BPM test generator for
	 * handling test module generation
	 */
	public PbarDebuncherBPMTestGenerator(PbarDebuncherBPM pbarDebuncherBPM)
	{
		// Set up for closing window and for creating menu item
		setSize(500,200);
		// Listening on itself lets windowClosing hand the menus back to the main frame when the
		// user closes this list window without starting a test.
		addWindowListener(this);
		// DISPOSE_ON_CLOSE frees only this frame and leaves the main application running;
		// closeWindow disposes it the same way when a list double click starts a test.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		// Registers the seven menu actions before pbarDebuncherBPM is assigned below; this order
		// works because the actions read that field only when they fire, after the constructor has
		// finished.
		setupMenuActions();
		
		// Pass in the main program frame to allow messaging and disposition
		// of this frame
		this.pbarDebuncherBPM = pbarDebuncherBPM;
		setLocationRelativeTo(null);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
	 */
	public void windowActivated(WindowEvent e){ }

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e){ }
	
	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e)
	{
		// Fires only when the user asks the window to close. The dispose() in closeWindow does not
		// trigger it, so once a test starts the menus are left to that test, which makes this same
		// call when it ends.
		pbarDebuncherBPM.setMenusForTesting(2);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
	 */
	public void windowDeactivated(WindowEvent e){ }

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
	 */
	public void windowDeiconified(WindowEvent e){ }

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
	 */
	public void windowIconified(WindowEvent e){ }

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e){ }

	/**
     * Configure a job to request data for the testGenerator device
     */
    public void initTestGeneratorDAQJob()
    {	
    	// Builds, but does not start, a one-shot read job for every name in
    	// testGeneratorDAQDevices, with this object as the target of the reading callbacks.
    	// Callers must fill that array first; while it is still null the loop below throws before
    	// any job is made.
    	PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" initTestGeneratorDAQJob()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" initTestGeneratorDAQJob()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" initTestGeneratorDAQJob()");
    	
		// Get the DaqUser from the applicationManager.
		DaqUser user = (DaqUser)ApplicationManager.getDaqUser();
		
		// Create a daqitem ( a group of ACNET devices ) 
		// which to retrieve data for.
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			
		// One AcceleratorDevice per name. Each test puts one array device name here, so each job
		// produces one array reply through readings().
		for (int i = 0; i < testGeneratorDAQDevices.length; i++)
			item.addDevice(new AcceleratorDevice(testGeneratorDAQDevices[i]));
			
		// Create the DataSource we'll need for the job.
		DataSource from = new AcceleratorSource();
		
		// Create the CallbackDisposition we'll need for the job.
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		
		// Create a job control to enable Job to be monitored
		DaqJobControl control = new DaqJobControl();
			
		// Create the trigger we'll need for the job.
		OnceImmediateEvent event = new OnceImmediateEvent();
			
		// Construct the job from its keystone components.
		testGenJob = new DaqJob(from, to, item, event, user, control);
    }
	
    /**
     * Starts the DAQ Job for the testGenerator and waits for job setup
     * and job completion
     */
    private void startTestGeneratorJob()
    {
    	// Blocks the calling worker thread until the job has been set up and then completed. The
    	// callers then poll the flag set by readings() to pick up the reply.
    	PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" startTestGeneratorJob()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" startTestGeneratorJob()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" startTestGeneratorJob()");
		// An exception from start or from either wait is printed to the console and not rethrown,
		// so the caller goes on to its polling loop whether or not the job ran.
		try
		{
			testGenJob.start();
			testGenJob.waitForSetup();
			testGenJob.waitForCompletion();
			PbarDebuncherBPM.displaySomeStatus(
	    			"Time: " + pbarDebuncherBPM.timeStamper() + 
	    			" Job setup completed - startBPMJob()");
			PbarDebuncherBPM.publishMessage(
					"Time: "+pbarDebuncherBPM.timeStamper() + 
					" Job setup completed - startBPMJob()");
			if (classBugs)
				System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
						" Job setup completed - startBPMJob()");
		}
		catch(Exception e)
		{	System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
			"Exception starting DaqJob:" + e.getMessage());}
    }
    
    /**
     * Sets the value of a single ACNET device
     * 
     * @param deviceName Name of the device to be set
     * @param deviceValue New value of the device
     * @return - true if error, false for no error
     */
    private boolean setACNETDevice(String deviceName,double deviceValue)
    {
    	// Builds and starts a one-shot setting job for one device and returns without waiting for
    	// it to finish. The result is true only when start throws; whether the device accepted the
    	// value is reported later through settingComplete, so callers pause before they read
    	// anything that depends on this setting.
    	PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() +
    			" setACNETDevice() " +
    			"ACNET device to set: " + deviceName +
    			" , Setting value: " + deviceValue);
    	PbarDebuncherBPM.publishMessage(
    			"Time: " + pbarDebuncherBPM.timeStamper() +
    			" setACNETDevice() " +
    			"ACNET device to set: " + deviceName +
    			" , Setting value: " + deviceValue);
		System.out.println(
				"Time: " + pbarDebuncherBPM.timeStamper() +
    			" setACNETDevice() " +
    			"ACNET device to set: " +
    			"Device name: " + deviceName + 
    			" , Setting value: " + deviceValue); 
		Double deviceValueAsDouble = new Double(deviceValue);
    	
    	UserSettingSource source = new UserSettingSource (this);
		AcceleratorDisposition disposition = new AcceleratorDisposition();
		disposition.enableSettings(true);
		
		// Setting stuff
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// The three numbers after the name are handed to AcceleratorDevice as they stand, together
		// with the holder carrying the value; setACNETArrayDevices uses the constructor that takes
		// only a name and a holder.
		item.addDevice(
				new AcceleratorDevice(
						deviceName, 13, 0, 0,
						new SettingHolder(deviceValueAsDouble)));
		// Create a trigger
		OnceImmediateEvent event = new OnceImmediateEvent();
	
		// get Acceleratoruser and job control
		DaqUser user = (DaqUser)ApplicationManager.getDaqUser();
		DaqJobControl control = new DaqJobControl();
	
		// Preparing DaqJob for setting
		DaqJob job = new DaqJob (source, disposition, item, event, user, control);
	
		// Starting set job
		try 
		{ 
			if (classBugs)
				System.out.println(
						"Time: "+pbarDebuncherBPM.timeStamper() +
						"Starting setting job");
			job.start(); 
		} 
		// Catching any exception
		catch(Exception ex) 
		{ 
			// On a start failure the exception text is shown to the user and true is returned;
			// SingleDetectorTest then skips its routine and adds its own message about enabling
			// settings, and the test routines return early.
			PbarDebuncherBPM.postErrorMessage(ex.toString()); 
			return true;
		}	
		return false;
    }

    /**
     * Sets several ACNET devices in a single setting job
     * 
     * @param devicesToSet device names to set
     * @param deviceValuesToSet setting values
     */
	private void setACNETArrayDevices(String[] devicesToSet, double[] deviceValuesToSet)
	{	
		// Sends every name and value pair in one setting job instead of one job per device. Values
		// are taken at the same index as the names, so deviceValuesToSet must be at least as long
		// as devicesToSet; a device that fails to build is reported and left out while the others
		// are still set. A start failure is only printed when tracing is on, and nothing is
		// returned to the caller.
		PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() +
    			" setACNETArrayDevices()");
    	PbarDebuncherBPM.publishMessage(
    			"Time: " + pbarDebuncherBPM.timeStamper() +
    			" setACNETArrayDevices()");
    	if (classBugs)
    		System.out.println(
					"Time: "+pbarDebuncherBPM.timeStamper() +
					" setACNETArrayDevices()");
		UserSettingSource source = new UserSettingSource (this);
		AcceleratorDisposition disposition = new AcceleratorDisposition();
		disposition.enableSettings(true);
		
		// Setting stuff
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// This code below allows more than one setting at the same time
		for (int ii = 0; ii < devicesToSet.length; ii++)
		{
			try
			{
				Double settingValue = new Double(deviceValuesToSet[ii]);
				item.addDevice(new AcceleratorDevice(devicesToSet[ii],new SettingHolder(settingValue)));
			}
			catch(Exception ex){ PbarDebuncherBPM.postErrorMessage(ex.toString()); }
		}
		// Create a trigger
		OnceImmediateEvent event = new OnceImmediateEvent();
	
		// get Acceleratoruser and job control
		DaqUser user = (DaqUser)ApplicationManager.getDaqUser();
		DaqJobControl control = new DaqJobControl();
	
		// Preparing DaqJob for setting
		DaqJob job = new DaqJob (source, disposition, item, event, user, control);
	
		// Starting set job
		try 
		{ 
			if (classBugs)
				System.out.println(
						"Time: "+pbarDebuncherBPM.timeStamper() +
						"Starting setting job");
			job.start(); 
		} 
		// Catching any exception
		catch(Exception ex) 
		{ 
			if (classBugs)
				System.out.println(
						"Time: "+pbarDebuncherBPM.timeStamper() +
						"Exception performing setting job" + ex.getMessage());
		}			
 	}
	
	/* (non-Javadoc)
     * Callback method to notify when a SettingArray has completed
     * @see gov.velvetro.controls.daq.callback.SettingArrayCallback#settings(gov.velvetro.controls.daq.items.WhatDaq, int, int, java.util.Date, gov.velvetro.controls.daq.context.CollectionContext, double[])
     */
    public void settings( WhatDaq device, int propertyId, int status, Date timestamp, 
            			CollectionContext context, double[] data )
    {
    } 

	/* (non-Javadoc)
	 * Callback method used when a setting is completed either correctly or
	 * incorrectly
	 * 
	 * @see gov.velvetro.controls.daq.callback.SettingCompleteCallback#settingComplete(gov.velvetro.controls.daq.items.WhatDaq, int, int, java.util.Date, gov.velvetro.controls.daq.context.CollectionContext)
	 */
	public void settingComplete( WhatDaq device, int propertyId, int status, Date timestamp, 
								 CollectionContext context )
	{
		// Called per device when a setting job ends; a nonzero status means the device refused or
		// failed the setting. It only logs, so the outcome does not reach the test threads, which
		// go on after setACNETDevice has returned.
		if( status != 0 )
		{
	    	PbarDebuncherBPM.displaySomeStatus(
	    			"Time: " + pbarDebuncherBPM.timeStamper() +
	    			" Setting ERROR for ACNET Device: " + device);
	    	PbarDebuncherBPM.publishMessage(
	    			"Time: " + pbarDebuncherBPM.timeStamper() +
	    			" Setting ERROR for ACNET Device: " + device);
	    	if (classBugs)
	    		System.out.println(
	    				"Time: "+pbarDebuncherBPM.timeStamper() +
	    				" Setting ERROR for ACNET Device: " + device);
		}
		else
		{
			PbarDebuncherBPM.displaySomeStatus(
	    			"Time: " + pbarDebuncherBPM.timeStamper() +
	    			" settingComplete() for ACNET Device: " + device);
	    	PbarDebuncherBPM.publishMessage(
	    			"Time: " + pbarDebuncherBPM.timeStamper() +
	    			" settingComplete() for ACNET Device: " + device);
	    	if (classBugs)
	    		System.out.println(
	    				"Time: "+pbarDebuncherBPM.timeStamper() +
	    				" settingComplete() for ACNET Device: " + device);
		}
	}
	  
	/**
	 * Callback for single-value replies; a reply with a nonzero status is ignored, so
	 * daqReadingValue keeps whatever it held before.
	 */
	public void reading( WhatDaq device, int propertyId, int status, Date timestamp, 
						 CollectionContext context, double reading )
	{
		if( status == 0 )
		{      
		    daqReadingValue = reading;
		    
		    if (classBugs == true) System.out.println(device + " = " + reading);
		}
	}
	
	/*
	 * Used to call the BPM House array in the DAQ system
	 * 
	 * @see gov.velvetro.controls.daq.callback.ReadingArrayCallback#readings(gov.velvetro.controls.daq.items.WhatDaq, int, int, java.util.Date, gov.velvetro.controls.daq.context.CollectionContext, double[])
	 */
	public void readings(WhatDaq device, int propertyId, int status, Date timestamp, 
						CollectionContext context, double[] readings )
	{
		
		// Only a status-0 reply sets the completion flag and swaps in the new array; a failed
		// reply changes neither, so the polling loops in the tests keep waiting until a good reply
		// arrives.
		if( status == 0 )
		{
			arrayReadingsDAQComplete = true;
			// Keeps the passed array itself rather than a copy, so the tests see the DAQ's own
			// element order; for odd houses they reverse that order themselves.
			daqReadingArrayValues = readings;

			if (classBugs)
				System.out.println("Reading ACNET Array Device: "+device );
			
			for (int i = 0; i < 20; i++) {
				if (classBugs) {
					System.out.println("Reading element: " + i + " = " +
							readings[i]);
				}
			}
			
		}
	}
	
	/**
	 * Method used to set up the menu actions to take at test initialization
	 */
    private void setupMenuActions()
	{
    	// Menu items and corresponding actions
	  	// Menu item action used to test if all Detector heads are alive
		AbstractAction AllBPMDetectorsAliveTestAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				PbarDebuncherBPM.displaySomeStatus("Time: " + pbarDebuncherBPM.timeStamper() + " All BPM Detectors Alive Test");
				PbarDebuncherBPM.publishMessage("Time: " + 	pbarDebuncherBPM.timeStamper() + " All BPM Detectors Alive Test");
				if (classBugs)
					System.out.println("Time: " + pbarDebuncherBPM.timeStamper() + " All BPM Detectors Alive Test");
				aliveTest = true;
				positionTest = intensityTest = false;
				// The all-detectors run needs no list choice, so the thread is built, this frame
				// is disposed and the run starts straight away on the new thread.
				DoAllHousesAliveTest doAllHousesAliveTest = new DoAllHousesAliveTest();
				closeWindow();
				doAllHousesAliveTest.start();
			}
		};
		
		// Menu item action used to test if a single Detector is alive
		AbstractAction SingleDetectorAliveTestAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				PbarDebuncherBPM.displaySomeStatus("Time: " + pbarDebuncherBPM.timeStamper() + " Single Detector Alive Test");
				PbarDebuncherBPM.publishMessage("Time: " + 	pbarDebuncherBPM.timeStamper() + " Single Detector Alive Test");
				System.out.println("Time: " + pbarDebuncherBPM.timeStamper() + " Single Detector Alive Test");
				// The mode is set before the list appears because the detector list's listener
				// reads these flags to decide whether to load default parameters, and
				// SingleDetectorTest reads them to pick the routine.
				aliveTest = true;
				positionTest = intensityTest = false;
				displayAllBPMDetectors();
			}
		};
		
		// Menu item action used to test if a single BPM house is alive
		AbstractAction BPMHouseAliveTestAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				PbarDebuncherBPM.displaySomeStatus("Time: " + pbarDebuncherBPM.timeStamper() + " BPM House Alive Test");
				PbarDebuncherBPM.publishMessage("Time: " + 	pbarDebuncherBPM.timeStamper() + " BPM House Alive Test");
				System.out.println("Time: " + pbarDebuncherBPM.timeStamper() + " BPM House Alive Test");
				aliveTest = true;
				positionTest = intensityTest = false;
				// Shows the house list; with aliveTest set its double-click listener starts
				// DoSingleHouseAliveTest for the clicked house, which needs no parameters.
				displayAllBPMHouses();
			}
		};
		
		// Menu item action used to test a single Detector at varying position values
		AbstractAction SingleDetectorPositionTestAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				PbarDebuncherBPM.displaySomeStatus("Time: " + pbarDebuncherBPM.timeStamper() + " Single Detector Position Test");
				PbarDebuncherBPM.publishMessage("Time: " + 	pbarDebuncherBPM.timeStamper() + " Single Detector Position Test");
				System.out.println("Time: " + pbarDebuncherBPM.timeStamper() + " Single Detector Position Test");
				positionTest = true;
				aliveTest = intensityTest = false;
				// With positionTest set, the detector listener loads the position defaults of step
				// 10, start 1700 and range 200 before the thread shows them in its parameter
				// dialog.
				displayAllBPMDetectors();
			}
		};
		
		// Menu item action used to test a single BPM house at varying position values
		AbstractAction BPMHousePositionTestAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				PbarDebuncherBPM.displaySomeStatus("Time: " + pbarDebuncherBPM.timeStamper() + " BPM House Position Test");
				PbarDebuncherBPM.publishMessage("Time: " + 	pbarDebuncherBPM.timeStamper() + " BPM House Position Test");
				System.out.println("Time: " + pbarDebuncherBPM.timeStamper() + " BPM House Position Test");
				positionTest = true;
				aliveTest = intensityTest = false;
				// With positionTest set, the house listener loads the position defaults and then
				// starts DoSingleHousePositionTest for the clicked house.
				displayAllBPMHouses();
			}
		};
		
		// Menu item action used to test a single Detector for intensity
		AbstractAction SingleDetectorIntensityTestAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				PbarDebuncherBPM.displaySomeStatus("Time: " + pbarDebuncherBPM.timeStamper() + " Single Detector Intensity Test");
				PbarDebuncherBPM.publishMessage("Time: " + 	pbarDebuncherBPM.timeStamper() + " Single Detector Intensity Test");
				System.out.println("Time: " + pbarDebuncherBPM.timeStamper() + " Single Detector Intensity Test");
				intensityTest = true;
				aliveTest = positionTest = false;
				// With intensityTest set, the detector listener loads the intensity defaults of
				// step 200, minimum 1400 and maximum 2000 before the thread opens its dialog.
				displayAllBPMDetectors();
			}
		};
		
		// Menu item action used to test a BPM House for intensity
		AbstractAction BPMHouseIntensityTestAction = new AbstractAction()
		{
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e)
			{
				PbarDebuncherBPM.displaySomeStatus("Time: " + pbarDebuncherBPM.timeStamper() + " BPM House Intensity Test");
				PbarDebuncherBPM.publishMessage("Time: " + 	pbarDebuncherBPM.timeStamper() + " BPM House Intensity Test");
				System.out.println("Time: " + pbarDebuncherBPM.timeStamper() + " BPM House Intensity Test");
				intensityTest = true;
				aliveTest = positionTest = false;
				// With intensityTest set, the house listener loads the intensity defaults before
				// building DoSingleHouseIntensityTest, whose field initialiser copies
				// minimumAttenuation.
				displayAllBPMHouses();
			}
		};
		
		// Stores each action under a string key in this frame's ActionMap. The actions exist only
		// as local variables, so these keys are the only way to reach them, and any renamed key
		// must be changed wherever it is looked up.
		ActionMap am = getActionMap();
		am.put("AllBPMDetectorsAliveTestAction",AllBPMDetectorsAliveTestAction);
		am.put("SingleDetectorAliveTestAction",SingleDetectorAliveTestAction);
		am.put("BPMHouseAliveTestAction",BPMHouseAliveTestAction);
		am.put("SingleDetectorPositionTestAction",SingleDetectorPositionTestAction);
		am.put("BPMHousePositionTestAction",BPMHousePositionTestAction);
		am.put("SingleDetectorIntensityTestAction",SingleDetectorIntensityTestAction);
		am.put("BPMHouseIntensityTestAction",BPMHouseIntensityTestAction);	
	}
	
    /**
     * Method to display a list of the BPM houses and their
     * names; a double click starts the selected house test.
     */
    private int displayAllBPMHouses()
    {	
    	// Builds a fresh house list in this frame and shows it; the test itself starts later from
    	// the double-click listener, not from this method.
    	String[] allHouses = PbarDebuncherBPMNames.getAllBPMHouseNames();
		
		// Create a JList with all the BPM House names in the list
		houseList = new JList<>(allHouses);
					   		
		// Create a JScrollPane
		scrollPane = new JScrollPane(houseList);
		
		// Creates and registers the listener for the List                   
		MouseListener mouseListener = new MouseAdapter()
		{	
			public void mouseClicked(MouseEvent e)
			{
		    	// Only a double click starts a test; a single click just moves the selection.
		    	// locationToIndex returns the row nearest the click point, so a click below the
		    	// last row still picks the last house.
		    	if( e.getClickCount() == 2 )
		      	{
		    		houseSelected = houseList.locationToIndex(e.getPoint());
		    		System.out.println("Detector Selected = " + PbarDebuncherBPMNames.getBPMHouseName(houseSelected));
		    		// The list frame is disposed before a test thread is built; that thread's
		    		// field initialisers copy houseSelected, which was set just above.
		    		closeWindow();
		    		
		    		// The three flags are tested one after another rather than with else-if, but
		    		// only one of them can be true, so a single thread is started per double
		    		// click.
		    		if (aliveTest)
		    		{
		    			DoSingleHouseAliveTest doSingleHouseAliveTest;
		    			doSingleHouseAliveTest = new DoSingleHouseAliveTest();
		    			doSingleHouseAliveTest.start();
		    		}
					
		    		if (intensityTest)
		    		{
		    			// Defaults are loaded before the thread is built because
		    			// DoSingleHouseIntensityTest copies minimumAttenuation in its field
		    			// initialiser; the dialog then shows these values for editing.
		    			setTestDefaultParameters(2);
		    			DoSingleHouseIntensityTest doSingleHouseIntensityTest;
		    			doSingleHouseIntensityTest = new DoSingleHouseIntensityTest();
		    			doSingleHouseIntensityTest.start();
		    		}
					
		    		if (positionTest)
		    		{
		    			// Loads the position defaults; DoSingleHousePositionTest shows them in its
		    			// dialog and copies positionRange again once the dialog closes.
		    			setTestDefaultParameters(1);
		    			DoSingleHousePositionTest doSingleHousePositionTest;
		    			doSingleHousePositionTest = new DoSingleHousePositionTest();
		    			doSingleHousePositionTest.start();
		    		}
		        }
		    }
		};
	
		// Set the JList and a JScrollPane in the Content Pane.
		getContentPane().setLayout(new BorderLayout());
		houseList.addMouseListener(mouseListener);
		houseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		StringBuffer message = new StringBuffer("  Debuncher BPM Houses  ");
		JTextArea text = new JTextArea(message.toString());
		text.setEditable(false);
		Font messageFont = new Font("Monospaced",Font.ITALIC,30);
		text.setFont(messageFont);
		text.setBackground(Color.LIGHT_GRAY);
		text.setForeground(Color.BLUE);
		getContentPane().add(text,BorderLayout.NORTH);
		getContentPane().add(scrollPane,BorderLayout.CENTER);  
		setVisible(true);
	
		pack();	
		// Returns houseSelected as it stands when the list is first shown, before any click on it;
		// the house the user picks is written later by the listener on the event thread.
		return houseSelected;
    }
    
    /**
     * Method used to display all the individual Detectors in the Debuncher PBAR 
     * application in a JList
     */
    private void displayAllBPMDetectors()
    {
    	PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" displayAllBPMDetectors()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" displayAllBPMDetectors()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" displayAllBPMDetectors()");
    	
		// Same layout as the house list but over every detector name; the clicked row becomes
		// detectorSelected, which SingleDetectorTest maps to a house in blocks of 20.
		String[] allDetectors = PbarDebuncherBPMNames.getAllBPMDetectors();
	   			
		// Create a JList with all the names in the list
		detectorList = new JList<>(allDetectors);
					    		
		// Create a JScrollPane
		JScrollPane scrollPane = new JScrollPane(detectorList);
		
		// Creates and registers the listener for the List                   
		MouseListener mouseListener = new MouseAdapter()
		{	
			public void mouseClicked(MouseEvent e)
		   	{
				if( e.getClickCount() == 2 )
		      	{
		    		detectorSelected = detectorList.locationToIndex(e.getPoint());
		    		System.out.println("Detector Selected = " + PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected));
		    		closeWindow();
		    		
		    		// Defaults are loaded only for the intensity and position modes; the
		    		// single-detector alive test takes no parameters and uses fixed switch
		    		// settings.
		    		if (!aliveTest && intensityTest)
		    			setTestDefaultParameters(2);
		    		if (!aliveTest && positionTest)
		    			setTestDefaultParameters(1);
		    		
		    		// One thread class serves all three modes; it reads detectorSelected and the
		    		// mode flags when it runs, after this listener has returned.
		    		SingleDetectorTest singleDetectorTest = new SingleDetectorTest();
		    		singleDetectorTest.start();
		      	}
		    }
		};
	
		// Set the JList and a JScrollPane in the Content Pane.
		getContentPane().setLayout(new BorderLayout());
		detectorList.addMouseListener(mouseListener);
		detectorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		StringBuffer message = new StringBuffer("  Debuncher BPM Detectors  ");
		JTextArea text = new JTextArea(message.toString());
		text.setEditable(false);
		Font messageFont = new Font("Monospaced",Font.ITALIC,30);
		text.setFont(messageFont);
		text.setBackground(Color.LIGHT_GRAY);
		text.setForeground(Color.BLUE);
		getContentPane().add(text,BorderLayout.NORTH);
		getContentPane().add(scrollPane,BorderLayout.CENTER);  
		setVisible(true);	
		pack();
    }
    
    /**
     * Called by the Single Detector test to select a specific detector
     * for doing an Alive test
     * 
     * @param detectorSelected Detector selected 
     * @param bpmHouse House the detector is associated with
     */
    private void doSingleDetectorAliveTest( int detectorSelected, int bpmHouse)
    {
    	// Runs on the SingleDetectorTest thread after the multiplexer has been pointed at the
    	// chosen detector. It sets both digital switches of the house to 1000, waits, reads the
    	// house's intensity array and checks the chosen detector's element against the open band
    	// from -48 to -43 dBm, then shows a two-part results frame.
    	PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" doSingleDetectorAliveTest()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" doSingleDetectorAliveTest()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" doSingleDetectorAliveTest()");
    	
		boolean status,  insertResults = true;
		double testValueReturned = 0.0;
		DecimalFormat nf = new DecimalFormat("00.00");
		JTextArea header = new JTextArea();
		JTextArea testResults = new JTextArea();
		
		// Create the progress bar
		createProgressBar(0,100,
				"BPM Detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+
				" Alive Test",true);
		
		status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch0Settings(bpmHouse),1000.0);
		status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch1Settings(bpmHouse),1000.0);
		if (status)
		{
			PbarDebuncherBPM.postErrorMessage("Device Setting Error occured in " +
					"doSingleDetectorAliveTest()");
			return;
		}
		
		// Set up the device name to get returned by the DAQ
		testGeneratorDAQDevices = new String[1];
		// Index bpmHouse+12 picks the array that the alive and intensity checks compare with dBm
		// limits; the plain bpmHouse index picks the position arrays reported in mV.
		testGeneratorDAQDevices[0] = PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName(bpmHouse+12);
		
		// Sleep some before intitiating acquisition
		try{ Thread.sleep(4000); }
		catch(Exception e)
		{
			PbarDebuncherBPM.postErrorMessage("Thread.sleep error in doAliveTest() method." +
					"\nSee message window for more details...");
			PbarDebuncherBPM.publishMessage(e.toString());
		}
		
		// Call the DAQ to get all 20 detectors of the house returned; odd houses
		// return their detectors in reverse order
		initTestGeneratorDAQJob();
		// Blocks until the read job has completed. The 4 s sleep above is the only gap between the
		// switch settings, whose jobs setACNETDevice does not wait for, and this read.
		startTestGeneratorJob();
		
		// Display all the values returned and any errors
		do
		{	
			// Acts only once readings() has set the flag; the flag is cleared again after the
			// value is taken so the next job's reply can be told apart from this one.
			if( arrayReadingsDAQComplete )
		    {	
				header.setEditable(false);
				header.setEditable(false);
				Font headerFont = new Font("Monospaced",Font.BOLD,15);
				header.setFont(headerFont);
				header.setText(" Single Beam Position Detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected) + 
						" Alive Test Results \n\n");
				
				// Even houses keep the DAQ order, so the element is the detector number minus 20
				// per house: detector 45 in house 2 reads element 45 - 40 = 5.
				if( bpmHouse == 0 )
				{
					testResults.setText(
							" "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+
							" = "+nf.format(daqReadingArrayValues[detectorSelected]));
					testValueReturned = daqReadingArrayValues[detectorSelected];
				}
				if( bpmHouse ==  2)
				{
					testResults.setText(
							" "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+
							" = "+nf.format(daqReadingArrayValues[detectorSelected - 40]));
					testValueReturned = daqReadingArrayValues[detectorSelected - 40];
				}
				if( bpmHouse == 4 )
				{
					testResults.setText(
							" "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+
							" = "+nf.format(daqReadingArrayValues[detectorSelected - 80]));
					testValueReturned = daqReadingArrayValues[detectorSelected - 80];
				}
				
				// Reversing first lets odd houses use the same detector-minus-offset index as even
				// ones: detector 25 in house 1 lands at reversed element 5, which is raw element
				// 19 - 5 = 14.
				if( bpmHouse ==  1 || bpmHouse ==  3 || bpmHouse ==  5 )
				{
					double [] bpmDataTempArray1 = new double[20];
					double [] bpmDataTempArray2 = new double[20];
					System.arraycopy(daqReadingArrayValues,0,bpmDataTempArray1,0,20);
					
					// Two counters walk in opposite directions: ll fills the copy from 0 up to 19
					// while mm reads the original from 19 down to 0.
					for( int ll = 0, mm = 19; ll < 20; ++ll )
					{
						if (classBugs)
							System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[mm]);
						bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
						if (classBugs)
							System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ll]);
						mm--;
					}
					
					if( 1 ==  bpmHouse )
					{
						testResults.setText(
								" "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+
								" = "+nf.format(bpmDataTempArray2[detectorSelected - 20]));
						testValueReturned = bpmDataTempArray2[detectorSelected - 20];
					}
					if( 3 ==  bpmHouse )
					{
						testResults.setText(
								" "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+
								" = "+nf.format(bpmDataTempArray2[detectorSelected - 60]));
						testValueReturned = bpmDataTempArray2[detectorSelected - 60];
					}
					if( 5 ==  bpmHouse )
					{
						testResults.setText(
								" "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+
								" = "+nf.format(bpmDataTempArray2[detectorSelected - 100]));
						testValueReturned = bpmDataTempArray2[detectorSelected - 100];
					}
				}
				// Reset the DAQ DAQComplete value so that it can be used again
				arrayReadingsDAQComplete = false;
				insertResults = true;
				testResults.setEditable(false);
				Font resultsFont = new Font("Monospaced",Font.BOLD,15);
				testResults.setFont(resultsFont);
				// Both ends of the band are excluded: -45.00 passes while -48.00 and -43.00 fail.
				// The limits are written into the header only when the detector fails.
				if( testValueReturned > -48.0 && testValueReturned < -43.0 )
				{
					testResults.append(" dBm  BPM Detector Passed test!");
					testResults.setForeground(Color.GREEN);
				}
				else
				{
					header.append(" Test limits upper bound = -43.0 dBm\n");
					header.append(" Test limits lower bound = -48.0 dBm\n");
					testResults.setForeground(Color.RED);
					testResults.append(" dBm  BPM Detector Failed test!\n\n");
				}
		    }
		} while( insertResults == false );
		
		// Turn the multiplexer devices off
		setBPMMuxsToOff();
		// The progress frame closes after the multiplexers have been sent their off values and
		// before the results frame opens.
		testingProgressFrame.dispose();
		
		JSimpleControlsFrame testResultsFrame = new JSimpleControlsFrame();
		// Create a grid layout for the text areas:
		testResultsFrame.getContentPane().setLayout(new GridLayout(2,1));
		testResultsFrame.setSize(525,250);
		testResultsFrame.setTitle("PBAR Debuncher Beam Position Program Single Detector Alive Test");
		testResultsFrame.getContentPane().add(header);
		testResultsFrame.getContentPane().add(testResults);
		testResultsFrame.setVisible(true);
		testResultsFrame.setLocationRelativeTo(null);
		
		pack();
		// Hands the menus back to the main frame once the results are shown; every test that runs
		// to its end makes this same call.
		pbarDebuncherBPM.setMenusForTesting(2);
    }
    
    /**
     * Method used by the Single Detector test to test a single Detector's intensity
     * and position at various attenuation levels
     * 
     * @param detectorSelected Detector selected 
     * @param bpmHouse House the detector is associated with
     */
    private void doSingleDetectorIntensityTest( int detectorSelected,int bpmHouse)
    {	
    	// Steps both digital switches of the house from minimumAttenuation towards
    	// maximumAttenuation by stepSize. At each level it first reads the intensity array and
    	// aborts the whole test if the detector's value lies outside the expected band, then reads
    	// the position array for the same detector. Afterwards it lists each level's intensity in
    	// dBm and position in mV, followed by the mean position in mV and mm.
    	PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" doSingleDetectorIntensityTest()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" doSingleDetectorIntensityTest()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" doSingleDetectorIntensityTest()");
    	
		boolean status = true;
		StringBuffer header = new StringBuffer();
		double testValueReturned = 0.0;
		DecimalFormat intensityFormat = new DecimalFormat("00.00");
		DecimalFormat positionFormat = new DecimalFormat("0.00");
		JTextArea testResults = new JTextArea();
		
		// Opens the modal parameter dialog from this worker thread and returns only when the
		// dialog closes; status then holds the last value the dialog's buttons wrote.
		setIntensityTestParameters();
		
		// If error with test parameter dialog
		if (PbarDebuncherBPMTestGenerator.status == 1)
		{
			// A refused entry or Cancel aborts before any switch is set, but SingleDetectorTest
			// has already set the multiplexer, hence the off call; status then moves from 1 to -1
			// so the abort is not read again.
			PbarDebuncherBPM.postErrorMessage(" Incorrect intensity test value entered...aborting test!");
			setBPMMuxsToOff();
			pbarDebuncherBPM.setMenusForTesting(2);
			PbarDebuncherBPMTestGenerator.status = -1;
			return;
		}
		
		// Varying number of intensity loop counter and number of data points to progress bar
		int loopControlValue = ((int)Math.ceil(
				(((double)maximumAttenuation)-((double)minimumAttenuation)) /
				((double)stepSize)));
		
		// The arrays hold loopControlValue+1 entries because the loop below runs i = 0 to
		// loopControlValue inclusive. The defaults give ceil((2000 - 1400) / 200) = 3, so four
		// levels: 1400, 1600, 1800 and 2000. When the range is not a whole number of steps the
		// last level goes past the maximum: 1400 to 2000 by 250 gives ceil(2.4) = 3 and levels up
		// to 2150.
		double[] returnedPositionValuesArray = new double[loopControlValue+1];
		double[] returnedIntensityValuesArray = new double[loopControlValue+1];
		
		// Indeterminate bar: this test does not advance it, so it only shows that work is under
		// way.
		createProgressBar(0,100,
				"BPM Detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+" Intensity Test",
				true);
		
		for ( int i = 0; i <= loopControlValue; ++i )
		{
			// Both switches get the same level. The level is minimumAttenuation itself, which the
			// bottom of each pass advances by stepSize.
			status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch0Settings(bpmHouse),minimumAttenuation);
			status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch1Settings(bpmHouse),minimumAttenuation);
			if (status)
			{
				PbarDebuncherBPM.postErrorMessage("Device Setting Error occured in " +
						"doSingleDetectorIntensityTest()");
				return;
			}

			// Sleep some before intitiating acquisition
			try{ Thread.sleep(4000); }
			catch(Exception e)
			{
				PbarDebuncherBPM.postErrorMessage("Thread.sleep error in doSingleDetectorIntensityTest() method." +
						"\nSee message window for more details...");
				PbarDebuncherBPM.publishMessage(e.toString());
			}
		
			// Set up the device name to get returned by the DAQ
			testGeneratorDAQDevices = new String[1];
			testGeneratorDAQDevices[0] = PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName(bpmHouse+12);
			initTestGeneratorDAQJob();
			startTestGeneratorJob();
		
			// Display all the values returned and any errors
			do
			{	
				// Polls until readings() reports a status-0 reply; the flag is cleared only after
				// the bounds check, just before the second read of this level.
				if( arrayReadingsDAQComplete )
				{	
					if( bpmHouse == 0 )
						testValueReturned = daqReadingArrayValues[detectorSelected];
					if( bpmHouse ==  2)
						testValueReturned = daqReadingArrayValues[detectorSelected - 40];
					if( bpmHouse == 4 )
						testValueReturned = daqReadingArrayValues[detectorSelected - 80];
					
					if( bpmHouse ==  1 || bpmHouse ==  3 || bpmHouse ==  5 )
					{
						double [] bpmDataTempArray1 = new double[20];
						double [] bpmDataTempArray2 = new double[20];
						System.arraycopy(daqReadingArrayValues,0,bpmDataTempArray1,0,20);
						
						for( int ll = 0, mm = 19; ll < 20; ++ll )
						{
							System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[mm]);
							bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
							System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ll]);
							mm--;
						}
						
						if( 1 ==  bpmHouse )
							testValueReturned = bpmDataTempArray2[detectorSelected - 20];			
					
						if( 3 ==  bpmHouse )
							testValueReturned = bpmDataTempArray2[detectorSelected - 60];

						if( 5 ==  bpmHouse )
							testValueReturned = bpmDataTempArray2[detectorSelected - 100];
					}
				}
			} while( !arrayReadingsDAQComplete ) ;
			
			// The expected intensity is -22.2 - 0.0236 × level dBm with a window of ±1.0: at 1400
			// that is -55.24, so values from -56.24 to -54.24 pass, and at 2000 it is -69.40. A
			// value outside the window at any level ends the whole test without a results frame.
			if( ( testValueReturned > -22.2-(0.0236*minimumAttenuation) + 1.0 ) || 
				( testValueReturned < -22.2-(0.0236*minimumAttenuation) - 1.0 ) )
			{
				PbarDebuncherBPM.postErrorMessage("ERROR...Intensity value returned is out of bounds! "+
						testValueReturned + "\nShould be: "+
						(-22.2-(0.0236*minimumAttenuation)) + " +/- 1.0 dBm");
				setBPMMuxsToOff();
				testingProgressFrame.dispose();
				pbarDebuncherBPM.setMenusForTesting(2);
				return;
			}
			returnedIntensityValuesArray[i] = testValueReturned;
			
			// Reset the DAQ DAQComplete value so that it can be used again
			arrayReadingsDAQComplete = false;
			
			// Set up the device name to get an array returned by the DAQ
			testGeneratorDAQDevices = new String[1];
			// The second read of each level uses the plain house index, the position array, and
			// its element for the same detector becomes that level's position value.
			testGeneratorDAQDevices[0] = PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName(bpmHouse);
			initTestGeneratorDAQJob();
			startTestGeneratorJob();
			// Display all the values returned and any errors
			do
			{	
				if( arrayReadingsDAQComplete )
				{	
					testResults.setEditable(false);
					if( bpmHouse == 0 )
						testValueReturned = daqReadingArrayValues[detectorSelected];
					if( bpmHouse ==  2)
						testValueReturned = daqReadingArrayValues[detectorSelected - 40];
					if( bpmHouse == 4 )
						testValueReturned = daqReadingArrayValues[detectorSelected - 80];
					
					if( bpmHouse ==  1 || bpmHouse ==  3 || bpmHouse ==  5 )
					{
						double [] bpmDataTempArray1 = new double[20];
						double [] bpmDataTempArray2 = new double[20];
						System.arraycopy(daqReadingArrayValues,0,bpmDataTempArray1,0,20);
						
						for( int ll = 0, mm = 19; ll < 20; ++ll )
						{
							System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[mm]);
							bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
							System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ll]);
							mm--;
						}
						
						if( 1 ==  bpmHouse )
							testValueReturned = bpmDataTempArray2[detectorSelected - 20];			
					
						if( 3 ==  bpmHouse )
							testValueReturned = bpmDataTempArray2[detectorSelected - 60];

						if( 5 ==  bpmHouse )
							testValueReturned = bpmDataTempArray2[detectorSelected - 100];
					}
				}
			} while( !arrayReadingsDAQComplete ) ;
			
			// Reset the DAQ DAQComplete value so that it can be used again
			arrayReadingsDAQComplete = false;
			returnedPositionValuesArray[i] = testValueReturned;
			
			// Advances the shared field rather than a copy: with the defaults it ends at 2200
			// after four passes, and the bounds check above always uses the current level.
			// Launching again from the detector list reloads 1400 through
			// setTestDefaultParameters(2).
			minimumAttenuation += stepSize;
		}
		
		setBPMMuxsToOff();
		
		// Calculate the mean of the detector
		testResults.setEditable(false);
		testResults.setText(" Single Beam Position Detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected) + 
				" Intensity Test Results \n\n");
		double positionResultsAverage = 0.0;
		
		// Display and perform statistics on the returned array
		for ( int i = 0; i <= loopControlValue; ++i )
		{
			testResults.append(" Intensity value "+(i+1)+" = "+
					intensityFormat.format(returnedIntensityValuesArray[i])+" dBm");
			// Positions above 8.0 mV in magnitude are marked as errors in the list, but all of
			// them still go into the average computed below.
			if (Math.abs(returnedPositionValuesArray[i]) > 8.0)
			{
				testResults.append(" ERROR...out of bounds position value = "+
						positionFormat.format(returnedPositionValuesArray[i])+" mV\n");
			}
			else if (Math.abs(returnedPositionValuesArray[i]) < 8.0)
			{
				testResults.append("  Position value "+(i+1)+" = "+
						positionFormat.format(returnedPositionValuesArray[i])+" mV\n");
			}
			positionResultsAverage += returnedPositionValuesArray[i];
		}
		
		// Determine the mean bpm detector position value and display the
		// result in mV and mm
		positionResultsAverage /= (double)(loopControlValue+1);
		testResults.append(" \n Average position value in mV = "+
				positionFormat.format(positionResultsAverage)+"\n");
		// Converts the mean in mV to mm by the fixed factor 0.274: a mean of 2.00 mV gives 0.548,
		// shown as 0.55 mm by the 0.00 pattern.
		double positionInMillimeters = positionResultsAverage * 0.274;
		testResults.append(" Average position value in mm = "+
				positionFormat.format(positionInMillimeters)+"\n");
		
		testingProgressFrame.dispose();
		
		JSimpleControlsFrame testResultsFrame = new JSimpleControlsFrame();
		JScrollPane scrollPane = new JScrollPane(testResults);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Create a grid layout for the text areas:
		testResultsFrame.getContentPane().setLayout(new GridLayout(1,1));
		testResultsFrame.setSize(500,300);
		testResultsFrame.setTitle("PBAR Debuncher Beam Position Program Single Detector Intensity Test");
		testResultsFrame.getContentPane().add(testResults);
		testResultsFrame.setVisible(true);
		testResultsFrame.setLocationRelativeTo(null);
		pack();
		pbarDebuncherBPM.setMenusForTesting(2);	
	}
    
    /**
     * Method used by the Single Detector test to test a single
     * detector at different position values
     * 
     * @param detectorSelected Detector selected 
     * @param bpmHouse House the detector is associated with
     */
    private void doSingleDetectorPositionTest( int detectorSelected, int bpmHouse )
    {
    	// Holds digital switch 0 at positionStart and sweeps switch 1 from positionStart +
    	// positionRange downwards by stepSize, reading the detector's position from the house
    	// position array at each step. A least-squares line of position against the offset between
    	// the switches then gives the slope in mV per bit and the intercept in mV, each marked as
    	// an error when its magnitude exceeds 8.
    	PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" doSingleDetectorPositionTest()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" doSingleDetectorPositionTest()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" doSingleDetectorPositionTest()");
    	
		boolean status = true;
		DecimalFormat slopeFormat = new DecimalFormat(".000");
		DecimalFormat interceptFormat = new DecimalFormat("0.00");
		JTextArea testResults = new JTextArea();
		
		setPositionTestParameters();
		
		// If error with test parameter dialog
		if (PbarDebuncherBPMTestGenerator.status == 1)
		{
			PbarDebuncherBPM.postErrorMessage(" Incorrect position test value entered...aborting test!");
			setBPMMuxsToOff();
			pbarDebuncherBPM.setMenusForTesting(2);
			PbarDebuncherBPMTestGenerator.status = -1;
			return;
		}
		
		// Varying number of position loop counter and number of data points to progress bar
		int localPositionRange = positionRange;
		// One point for the start offset plus ceil(2 × range / step) further steps: the defaults
		// give 1 + 40 = 41 points at offsets 200, 190 and so on down to -200. Step 30 over range
		// 200 gives 1 + ceil(13.33) = 15 points, the last at offset -220.
		int loopControlValue = 1+(int)Math.ceil((((double)positionRange)/((double)stepSize))*2.0);
		
		double[] returnedPositionValuesArray = new double[loopControlValue];
		double[] testingValueSum = new double[loopControlValue];
		
		createProgressBar(0,100,
				"BPM Detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+" Position Test",
				true);
		
		// Switch 0 is set once, before the loop, and stays at positionStart for the whole sweep;
		// only switch 1 moves.
		status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch0Settings(bpmHouse),positionStart);
		
		// Set up the device name to get an array returned by the DAQ
		testGeneratorDAQDevices = new String[1];
		// Set once before the loop, because nothing inside the loop calls setBPMMuxsToOff, which
		// is what would overwrite it.
		testGeneratorDAQDevices[0] = PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName(bpmHouse);
		
		// Get Position Values from the DAQ and accumulate the testing
		// values in an array to determine the slope and intercept values
		for ( int i = 0; i < loopControlValue; ++i )
		{
			status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch1Settings(bpmHouse),(positionStart + localPositionRange));
			// The x value is how far switch 1 sits above switch 0, which equals
			// localPositionRange; positionStart cancels, so the fit does not depend on the start
			// value.
			testingValueSum[i] = (positionStart + localPositionRange) - (positionStart);
			if (status)
			{
				PbarDebuncherBPM.postErrorMessage(
						"Device Setting Error occured in doSingleDetectorPositionTest()");
				return;
			}

			// Sleep some before intitiating acquisition
			try{ Thread.sleep(4000); }
			catch(Exception e)
			{
				PbarDebuncherBPM.postErrorMessage(
						"Thread.sleep error in doSingleDetectorPositionTest() method." +
						"\nSee message window for more details...");
				PbarDebuncherBPM.publishMessage(e.toString());
			}
					
			initTestGeneratorDAQJob();
			startTestGeneratorJob();
			// Display all the values returned and any errors
			do
			{	
				if( arrayReadingsDAQComplete )
				{	
					if( bpmHouse == 0 )
						returnedPositionValuesArray[i] = daqReadingArrayValues[detectorSelected];
					if( bpmHouse ==  2)
						returnedPositionValuesArray[i] = daqReadingArrayValues[detectorSelected - 40];
					if( bpmHouse == 4 )
						returnedPositionValuesArray[i] = daqReadingArrayValues[detectorSelected - 80];
					
					if( bpmHouse ==  1 || bpmHouse ==  3 || bpmHouse ==  5 )
					{
						double [] bpmDataTempArray1 = new double[20];
						double [] bpmDataTempArray2 = new double[20];
						System.arraycopy(daqReadingArrayValues,0,bpmDataTempArray1,0,20);
						
						for( int ll = 0, mm = 19; ll < 20; ++ll )
						{
							System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[mm]);
							bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
							System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ll]);
							mm--;
						}
						
						if( 1 ==  bpmHouse )
							returnedPositionValuesArray[i] = bpmDataTempArray2[detectorSelected - 20];			
					
						if( 3 ==  bpmHouse )
							returnedPositionValuesArray[i] = bpmDataTempArray2[detectorSelected - 60];

						if( 5 ==  bpmHouse )
							returnedPositionValuesArray[i] = bpmDataTempArray2[detectorSelected - 100];
					}
				}
			} while( !arrayReadingsDAQComplete ) ;
			
			localPositionRange -= stepSize;

		}
		setBPMMuxsToOff();
		
		// Calculate the slope and intercept of the detector
		double sumX = 0.0;
		double sumY = 0.0;
		for (int i = 0; i < loopControlValue; ++i)
		{
			sumX += testingValueSum[i];
			sumY += returnedPositionValuesArray[i];
		}
		
		// With the default sweep the offsets run symmetrically from 200 to -200, so meanX is 0 and
		// sumX is 0.
		double meanX = sumX / (double)loopControlValue;
		double temp = 0.0;
		double sumOftempSquared = 0.0;
		double slope = 0.0;
		double intercept = 0.0;
		
		// Slope = Σ(x - meanX)·y / Σ(x - meanX)²; the y values need no centring because the x
		// deviations sum to zero. For readings that rise exactly 0.05 mV per bit of offset, the
		// result is 0.050.
		for (int i = 0; i < loopControlValue; ++i)
		{
			temp = testingValueSum[i] - meanX;
			sumOftempSquared += temp * temp;
			slope += temp * returnedPositionValuesArray[i]; 
		}
		slope = slope / sumOftempSquared;
		
		// Rearranged from mean y = intercept + slope × mean x; with symmetric offsets ΣX is 0, so
		// the intercept is simply the mean position over all points.
		intercept = (sumY - (slope * sumX)) / (double)loopControlValue;
		
		// Display the slope and intercept results
		testResults.setEditable(false);
		testResults.setText(" Single Beam Position Detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected) + 
				" Position Test Results \n\n");
		// Values of exactly ±8.0 count as in range; only a magnitude above 8 is reported as an
		// error, and the same rule holds for the intercept below.
		if( ( slope > 8.0 ) || ( slope < -8.0 ) )
		{
			testResults.append(" ERROR - slope out of bounds for detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+" = "+
					 slopeFormat.format(slope) + " mV/Bit ");			
		}
		else
			testResults.append(" Slope for detector " + PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+" = " + slopeFormat.format(slope) + " mV/Bit ");
		
		if( ( intercept > 8.0 ) || ( intercept < -8.0 ) )
		{
			testResults.append(" ERROR - intercept out of bounds for detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+" = "+
					interceptFormat.format(intercept) + " mV\n");			
		}
		else
			testResults.append(" Intercept for detector " + PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+" = "+ interceptFormat.format(intercept) + " mV\n");
		
		JSimpleControlsFrame testResultsFrame = new JSimpleControlsFrame();
		JScrollPane scrollPane = new JScrollPane(testResults);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Create a grid layout for the text areas:
		testResultsFrame.getContentPane().setLayout(new GridLayout(1,1));
		testResultsFrame.setSize(600,200);
		testResultsFrame.setTitle("PBAR Debuncher Beam Position Program Single Detector Position Test");
		testResultsFrame.getContentPane().add(scrollPane);
		testResultsFrame.setVisible(true);
		pack();
		testResultsFrame.setLocationRelativeTo(null);
		// Here the progress frame closes after the results frame is shown, whereas the intensity
		// test closes it before building its results.
		testingProgressFrame.dispose();
		pbarDebuncherBPM.setMenusForTesting(2);
    }
    
    /**
     * Thread class used to handle a test of a single detector
     */
    private class SingleDetectorTest extends Thread
	{		
    	/**
    	 * Runs on its own thread so the settings, the 4 s sleeps and the blocking reads of the
    	 * chosen routine happen off the event thread that ran the list listener.
    	 */
    	public void run()
    	{
    		PbarDebuncherBPM.displaySomeStatus(
	    			"Time: " + pbarDebuncherBPM.timeStamper() + 
	    			" singleDetectorTest()");
			PbarDebuncherBPM.publishMessage(
					"Time: "+pbarDebuncherBPM.timeStamper() + 
					" singleDetectorTest()");
			if (classBugs)
	    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
	    				" singleDetectorTest()");
			if (classBugs)
	    		System.out.println ("Detector Selected = "+PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected));
			
			boolean status = false;
				    	
	    	// Detector numbers map to houses in blocks of 20: 0–19 is house 0, 20–39 house 1, up
	    	// to 100–119 for house 5. Each block points that house's multiplexer at the detector
	    	// using the 120-entry address table, then runs the routine for the current mode only
	    	// if the setting job started.
	    	if( detectorSelected >= 0 && detectorSelected <= 19 )
	    	{
	    		status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(0),testGeneratorDetectorAllAddresses[detectorSelected]);
		    	if( !status )
		    	{
		    		if( aliveTest == true ) 
		    		{
		    			doSingleDetectorAliveTest(detectorSelected,0);
		    		}
		    		if( intensityTest == true ) 
		    		{
		    			doSingleDetectorIntensityTest(detectorSelected,0);
		    		}
		    		if( positionTest == true ) 
		    		{
		    			doSingleDetectorPositionTest(detectorSelected,0);
		    		}
		    	}
		    }
	    	if( detectorSelected >= 20 && detectorSelected <= 39 )
		    {
	    		status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(1),testGeneratorDetectorAllAddresses[detectorSelected]);
		    	if( !status )
		    	{
		    		if( aliveTest == true ) 
		    		{
		    			doSingleDetectorAliveTest(detectorSelected,1);
		    		}
		    		if( intensityTest == true ) 
		    		{
		    			doSingleDetectorIntensityTest(detectorSelected,1);
		    		}
		    		if( positionTest == true ) 
		    		{
		    			doSingleDetectorPositionTest(detectorSelected,1);
		    		}
		    	}
		    }
	    	if( detectorSelected >= 40 && detectorSelected <= 59 )
		    {
	    		status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(2),testGeneratorDetectorAllAddresses[detectorSelected]);
		    	if( !status )
		    	{
		    		if( aliveTest == true ) 
		    		{
		    			doSingleDetectorAliveTest(detectorSelected,2);
		    		}
		    		if( intensityTest == true ) 
		    		{
		    			doSingleDetectorIntensityTest(detectorSelected,2);
		    		}
		    		if( positionTest == true ) 
		    		{
		    			doSingleDetectorPositionTest(detectorSelected,2);
		    		}
		    	}
		    }
	    	if( detectorSelected >= 60 && detectorSelected <= 79 )
		    {
	    		status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(3),testGeneratorDetectorAllAddresses[detectorSelected]);
		    	if( !status )
		    	{
		    		if( aliveTest == true ) 
		    		{
		    			doSingleDetectorAliveTest(detectorSelected,3);
		    		}
		    		if( intensityTest == true ) 
		    		{
		    			doSingleDetectorIntensityTest(detectorSelected,3);
		    		}
		    		if( positionTest == true ) 
		    		{
		    			doSingleDetectorPositionTest(detectorSelected,3);
		    		}
		    	}
		    }
	    	if( detectorSelected >= 80 && detectorSelected <= 99 )
		    {
	    		status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(4),testGeneratorDetectorAllAddresses[detectorSelected]);
		    	if( !status )
		    	{
		    		if( aliveTest == true ) 
		    		{
		    			doSingleDetectorAliveTest(detectorSelected,4);
		    		}
		    		if( intensityTest == true ) 
		    		{
		    			doSingleDetectorIntensityTest(detectorSelected,4);
		    		}
		    		if( positionTest == true ) 
		    		{
		    			doSingleDetectorPositionTest(detectorSelected,4);
		    		}
		    	}
		    }
	    	if( detectorSelected >= 100 && detectorSelected <= 119 )
		    {
	    		status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(5),testGeneratorDetectorAllAddresses[detectorSelected]);
		    	if( !status )
		    	{
		    		if( aliveTest == true ) 
		    		{
		    			doSingleDetectorAliveTest(detectorSelected,5);
		    		}
		    		if( intensityTest == true ) 
		    		{
		    			doSingleDetectorIntensityTest(detectorSelected,5);
		    		}
		    		if( positionTest == true ) 
		    		{
		    			doSingleDetectorPositionTest(detectorSelected,5);
		    		}
		    	}
		    }
	    	
	    	// status holds the result from the one block that ran. A number outside 0–119, such as
	    	// the -1 that locationToIndex gives for an empty list, runs no block and leaves status
	    	// false, so neither a test nor a message follows.
	    	if( status == true )
			{	PbarDebuncherBPM.postErrorMessage("Device Setting Error occured in singleDetectorTest() Detector = " +
														PbarDebuncherBPMNames.getBPMDetectorName(detectorSelected)+" \n" +
														"Did you enable the program Settings? ( DAE Connection in the Tools Menu )");
			}
    	}
    }
    
    /**
     * Sets up the Multiplexer and Digital Switch devices for operation and
     * tests a single BPM house
     */
    private class DoSingleHouseAliveTest extends Thread
    {		
    	boolean status, valueCollected = true;
		double[] testValueReturned = new double[20];
		DecimalFormat nf = new DecimalFormat("00.00");
		JTextArea testResults = new JTextArea();
		/**
		 * Field initialisers run when the list listener builds the thread, so bpmHouse is the
		 * house that was just double-clicked, and later clicks on another list do not change it.
		 */
		int bpmHouse = houseSelected, ll,mm, badDetectors = 0;
		
    	/**
    	 * Sets both switches of the house to 1000, then for each of the 20 channels points the
    	 * multiplexer at it, waits 4 s and reads the house's intensity array, keeping only that
    	 * channel's element. At least 20 × 4 = 80 s pass before the results, which list only
    	 * detectors reading below -48 or above -43 dBm.
    	 */
    	public void run()
    	{
    		PbarDebuncherBPM.displaySomeStatus(
	    			"Time: " + pbarDebuncherBPM.timeStamper() + 
	    			" DoSingleHouseAliveTest class");
			PbarDebuncherBPM.publishMessage(
					"Time: "+pbarDebuncherBPM.timeStamper() + 
					" DoSingleHouseAliveTest class");
			if (classBugs)
	    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
	    				" DoSingleHouseAliveTest class");
			
	    	// The read device is set once for the whole channel loop; setMuxChannel only starts a
	    	// setting job and does not touch testGeneratorDAQDevices.
	    	testGeneratorDAQDevices = new String[1];
			testGeneratorDAQDevices[0] = PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName(bpmHouse+12);
			status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch0Settings(bpmHouse),1000.0);
			status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch1Settings(bpmHouse),1000.0);
			if (status)
			{
				PbarDebuncherBPM.postErrorMessage("Device Setting Error occured in " +
						"DoSingleHouseAliveTest() class");
				return;
			}
			
			createProgressBar(0,100,
					"BPM "+PbarDebuncherBPMNames.getBPMHouseName(bpmHouse)+" Alive Test Progress",false);
	    	// Set up multiplexer and digital switches and detector head for detector testing
			// and value retrieving
	    	for( int muxChannel = 0; muxChannel < 20; ++muxChannel )
			{
	    		setMuxChannel(bpmHouse,muxChannel);
				// Sleep some before intitiating acquisition
				try{ Thread.sleep(4000); }
				catch(Exception e)
				{
					PbarDebuncherBPM.postErrorMessage("Thread.sleep error in doAliveTest() method." +
							"\nSee message window for more details...");
					PbarDebuncherBPM.publishMessage(e.toString());
				}
			
				initTestGeneratorDAQJob();
				startTestGeneratorJob();
				// The bar runs from 0 to 100, so each channel adds 5: channel 0 shows 5 and
				// channel 19 shows 100.
				testingProgress.setValue((muxChannel+1)*5); 
			
				// Display all the values returned and any errors
				do
				{	
					if( arrayReadingsDAQComplete )
				    {	
						// Each job returns all 20 elements, but only the one matching the channel
						// just selected is kept, so each detector's value comes from the read
						// taken while the multiplexer pointed at it.
						testValueReturned[muxChannel] = daqReadingArrayValues[muxChannel];
						// Reset the DAQ DAQComplete value so that it can be used again
						arrayReadingsDAQComplete = false;
						valueCollected = true;
				    }
				} while( !valueCollected );
			}
			// The progress frame closes before the results text is built; the multiplexers are
			// switched off later, just before the results frame appears.
			testingProgressFrame.dispose();			
			testResults.setEditable(false);
			testResults.setEditable(false);
			Font headerFont = new Font("Monospaced",Font.BOLD,15);
			testResults.setFont(headerFont);
			testResults.setText(" Debuncher Beam Position Program "+
					PbarDebuncherBPMNames.getBPMHouseName(houseSelected) + 
					" Alive Test Results \n\n");
			
			// Even houses are reported in DAQ order, with detector number = channel + 20 × house:
			// channel 3 of house 2 is detector 43.
			if( bpmHouse == 0 || bpmHouse == 2 || bpmHouse == 4 )
			{
				for( int muxChannel = 0; muxChannel < 20; ++muxChannel )
				{
					if( testValueReturned[muxChannel] < -48.0 || testValueReturned[muxChannel] > -43.0 )
					{
						if( bpmHouse == 0 )
							testResults.append(" " + PbarDebuncherBPMNames.getBPMDetectorName(muxChannel) + " = " +
								nf.format(testValueReturned[muxChannel]));
						if( bpmHouse == 2) 
							testResults.append(" " + PbarDebuncherBPMNames.getBPMDetectorName(muxChannel+40) + " = " +
								nf.format(testValueReturned[muxChannel]));
						if( bpmHouse == 4 )
							testResults.append(" " + PbarDebuncherBPMNames.getBPMDetectorName(muxChannel+80) + " = " +
								nf.format(testValueReturned[muxChannel]));
						testResults.append(" dBm  BPM Detector Failed test!\n");
						++badDetectors;
					}
				}
			}

			// Odd houses are reversed in place first, so index k then names detector k + 20 ×
			// house: the reading taken on channel 19 of house 1 moves to index 0 and is reported
			// as detector 20.
			if( bpmHouse ==  1 || bpmHouse ==  3 || bpmHouse ==  5 )
			{
				double [] bpmDataTempArray1 = new double[20];
				double [] bpmDataTempArray2 = new double[20];
				System.arraycopy(testValueReturned,0,bpmDataTempArray1,0,20);
						
				for( ll = 0, mm = 19; ll < 20; ++ll )
				{
					if (classBugs)
						System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[mm]);
					bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
					if (classBugs)
						System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ll]);
					--mm;
				}
				System.arraycopy(bpmDataTempArray2,0,testValueReturned,0,20);
	
				for( int muxChannel = 0; muxChannel < 20; ++muxChannel )
				{
					if( testValueReturned[muxChannel] < -48.0 || testValueReturned[muxChannel] > -43.0 )
					{
						if( bpmHouse == 1 )
							testResults.append(" " + PbarDebuncherBPMNames.getBPMDetectorName(muxChannel+20) + " = " +
								nf.format(testValueReturned[muxChannel]));
						if( bpmHouse == 3) 
							testResults.append(" " + PbarDebuncherBPMNames.getBPMDetectorName(muxChannel+60) + " = " +
								nf.format(testValueReturned[muxChannel]));
						if( bpmHouse == 5 )
							testResults.append(" " + PbarDebuncherBPMNames.getBPMDetectorName(muxChannel+100) + " = " +
								nf.format(testValueReturned[muxChannel]));
						testResults.append(" dBm  BPM Detector Failed test!\n");
						++badDetectors;
					}
				}
			}
			if( badDetectors == 0 )
			{
				testResults.append(" All BPM Detectors Passed Alive Test!\n");
			}
			setBPMMuxsToOff();
        
			JSimpleControlsFrame testResultsFrame = new JSimpleControlsFrame();
			
			// Create a grid layout for the the text area:
			testResultsFrame.getContentPane().setLayout(new GridLayout(1,1));
			
			JScrollPane scrollPane = new JScrollPane(testResults);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				
			testResultsFrame.setTitle("PBAR Debuncher Beam Position House Alive Test");
			testResultsFrame.setSize(600,150);
			testResultsFrame.getContentPane().add(scrollPane);
			testResultsFrame.setVisible(true);
			testResultsFrame.setLocationRelativeTo(null);
			pack();
			
			pbarDebuncherBPM.setMenusForTesting(2);
    	}
    }
    
    /**
     * Sets up the Multiplexer and Digital Switch devices for operation and
     * tests a single BPM house with varying Digital Switch attenuation values 
     */
    private class DoSingleHouseIntensityTest extends Thread
    {
		boolean status, valueCollected = true;
		DecimalFormat intensityFormat = new DecimalFormat("00.00");
		DecimalFormat positionFormat = new DecimalFormat("0.00");
		JTextArea testResults = new JTextArea();
		/**
		 * Field initialisers run when the listener builds this thread, so bpmHouse is the house
		 * just double-clicked. minimumAttenuationLocal is copied from minimumAttenuation at that
		 * point, after setTestDefaultParameters(2); run() copies it again after its dialog.
		 */
		int bpmHouse = houseSelected, detectorNameArrayOffset, minimumAttenuationLocal = minimumAttenuation, progress = 0;
		double positionAverage = 0.0;
		    	
    	public void run()
    	{
    		// Asks for the parameters from this worker thread; the modal dialog blocks run() until
    		// it closes, and status then decides whether the test goes ahead.
    		setIntensityTestParameters();
    		// If error with test parameter dialog
    		if (PbarDebuncherBPMTestGenerator.status == 1)
    		{
				PbarDebuncherBPM.postErrorMessage(" Incorrect intensity test value entered...aborting test!");
				setBPMMuxsToOff();
				pbarDebuncherBPM.setMenusForTesting(2);
				PbarDebuncherBPMTestGenerator.status = -1;
				return;
    		}
    		minimumAttenuationLocal = minimumAttenuation;
    		
    		// Varying number of intensity loop counter and number of data points to progress bar
    		int outerLoopControlValue = ((int)Math.ceil((((double)maximumAttenuation)-((double)minimumAttenuation)) / ((double)stepSize)));
    		
    		// One row per attenuation level and one column per channel; with the defaults that is
    		// 4 × 20 readings of each kind.
    		double[][] returnedPositionValuesArray = new double[outerLoopControlValue+1][20];
    		double[][] returnedIntensityValuesArray = new double[outerLoopControlValue+1][20];
    		
    		// The bar counts channel visits, one per pair of reads. Each level costs 4 s plus 20 ×
    		// 4 s, so the defaults take at least 4 × 84 = 336 s.
    		createProgressBar(0,(outerLoopControlValue+1)*20,
    				"BPM House "+PbarDebuncherBPMNames.getBPMHouseName(houseSelected)+" Intensity Test",false);
    		
    		// Start the data collection loop
			for ( int i = 0; i <= outerLoopControlValue; ++i )
			{
				// Both switches are set once per level, before the channel sweep, so all 20
				// detectors of the house are measured at the same attenuation.
				status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch0Settings(bpmHouse),minimumAttenuationLocal);
				status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch1Settings(bpmHouse),minimumAttenuationLocal);
				if (status)
				{
					PbarDebuncherBPM.postErrorMessage("Device Setting Error occured in " +
							"DoSingleHouseIntensityTest class");
					return;
				}
		
				// Sleep some before intitiating acquisition
				try{ Thread.sleep(4000); }
				catch(Exception e)
				{
					PbarDebuncherBPM.postErrorMessage("Thread.sleep error in DoSingleHouseIntensityTest class." +
							"\nSee message window for more details...");
					PbarDebuncherBPM.publishMessage(e.toString());
				}
				
				for( int innerLoop = 0; innerLoop < 20; ++innerLoop )
				{	
					setMuxChannel(bpmHouse,innerLoop);
					// Sleep some before intitiating acquisition
					try{ Thread.sleep(4000); }
					catch(Exception e)
					{
						PbarDebuncherBPM.postErrorMessage("Thread.sleep error in DoSingleHouseIntensityTest class." +
								"\nSee message window for more details...");
						PbarDebuncherBPM.publishMessage(e.toString());
					}
					// Set up the device name to get an array returned by the DAQ for the MUX intensity array
					testGeneratorDAQDevices = new String[1];
					// The device name is reset before each read because the two reads of a channel
					// alternate between the intensity array (bpmHouse+12) and the position array
					// (bpmHouse).
					testGeneratorDAQDevices[0] = PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName(bpmHouse+12);
					initTestGeneratorDAQJob();
					startTestGeneratorJob();

					// Display all the values returned and any errors
					do
					{	
						// Keeps element innerLoop, the channel just selected. The flag is cleared
						// after this loop so the position read that follows waits for its own
						// reply.
						if( arrayReadingsDAQComplete )
						{	
							returnedIntensityValuesArray[i][innerLoop] = daqReadingArrayValues[innerLoop];
						}
					} while( !arrayReadingsDAQComplete) ;
					
					arrayReadingsDAQComplete = false;
					
					// Set up the device name to get an array returned by the DAQ for the MUX paddle array
					testGeneratorDAQDevices = new String[1];
					testGeneratorDAQDevices[0] = PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName(bpmHouse);
					initTestGeneratorDAQJob();
					startTestGeneratorJob();
					// Display all the values returned and any errors
					do
					{	
						if( arrayReadingsDAQComplete )
						{	
							returnedPositionValuesArray[i][innerLoop] = daqReadingArrayValues[innerLoop];
						}
					} while( !arrayReadingsDAQComplete) ;
					
					arrayReadingsDAQComplete = false;
					
					testingProgress.setValue(++progress);
				}
				
				// Only the local copy advances; minimumAttenuation keeps the first level, so the
				// report loops below can restart from it.
				minimumAttenuationLocal += stepSize;
			}
			
			testingProgressFrame.dispose();
    		
    		setBPMMuxsToOff();
		
    		// Rearrange the BPM data into correct order
    		if( bpmHouse ==  1 || bpmHouse ==  3 || bpmHouse ==  5 )
			{
    			// For odd houses every level's intensity row and position row are reversed in one
    			// pass, so column j then belongs to detector offset + j for every house.
    			for( int i = 0; i <= outerLoopControlValue; ++i )
    			{
    				double [] bpmDataTempArray1 = new double[20];
    				double [] bpmDataTempArray2 = new double[20];
    				double [] bpmDataTempArray3 = new double[20];
    				double [] bpmDataTempArray4 = new double[20];
    				System.arraycopy(returnedIntensityValuesArray[i],0,bpmDataTempArray1,0,20);
    				System.arraycopy(returnedPositionValuesArray[i],0,bpmDataTempArray3,0,20);
						
    				for( int ll = 0, mm = 19; ll < 20; ++ll )
    				{
    					bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
    					bpmDataTempArray4[ll] = bpmDataTempArray3[mm];
    					--mm;
    				}
    				System.arraycopy(bpmDataTempArray2,0,returnedIntensityValuesArray[i],0,20);
    				System.arraycopy(bpmDataTempArray4,0,returnedPositionValuesArray[i],0,20);
    			}
			}
    		
    		testResults.setEditable(false);
    		testResults.setText(" Debuncher Beam Position Program "+
    				PbarDebuncherBPMNames.getBPMHouseName(houseSelected) + 
    				" Intensity Test Results \n\n");
  
    		// The offset is 20 × house and turns a column index into a global detector number for
    		// the names; a house outside 0–5 returns here without any results frame.
    		switch( bpmHouse )
			{
				case 0:	// FIRST BPM HOUSE
					detectorNameArrayOffset = 0;
		   			break; 
				case 1:	// SECOND BPM HOUSE
					detectorNameArrayOffset = 20;
					break; 
				case 2:	// THIRD BPM HOUSE
					detectorNameArrayOffset = 40;
					break; 
				case 3:	//FOURTH BPM HOUSE
					detectorNameArrayOffset = 60;
					break; 		
				case 4: //FIFTH BPM HOUSE
					detectorNameArrayOffset = 80;
					break; 		
				case 5:	// Sixth BPM HOUSE
					detectorNameArrayOffset = 100;
					break; 		
				default:
					return;
			}
    		
    		// Check if intensity of detector is out of range and write to the screen
    		minimumAttenuationLocal = minimumAttenuation;
    		for ( int i = 0; i <= outerLoopControlValue; ++i )
			{
    			for ( int j = 0; j < 20; ++j )
    			{
	    			// Same band as the single-detector test, -22.2 - 0.0236 × level ± 1.0 dBm, but
	    			// here a value out of band is listed and the run goes on; values inside the
	    			// band are listed only when tracing is on.
	    			if( ( returnedIntensityValuesArray[i][j] > -22.2-(0.0236*minimumAttenuationLocal) + 1.0 ) || 
							( returnedIntensityValuesArray[i][j] < -22.2-(0.0236*minimumAttenuationLocal) - 1.0 ) )
					{
						testResults.append(" Intensity error for attenuation level: "+
								minimumAttenuationLocal+" at: "+
								PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset+j)+
								" = "+intensityFormat.format(returnedIntensityValuesArray[i][j])+" dBm\n");			
					}
					else
					{
						if (classBugs)
							testResults.append(" Intensity for attenuation level: "+
									minimumAttenuationLocal+" at: "+
									PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset+j)+
									" = "+intensityFormat.format(returnedIntensityValuesArray[i][j])+" dBm\n");
					}
    			}
    			minimumAttenuationLocal += stepSize;
			}
    		
    		// Check if position of detector is out of range and write to the screen
    		minimumAttenuationLocal = minimumAttenuation;
    		for ( int i = 0; i <= outerLoopControlValue; ++i )
			{
    			for ( int j = 0; j < 20; ++j )
    			{
    				// Every position, marked or not, is added to this level's sum; dividing by 20
    				// gives the mean over the house's detectors, and the sum is cleared after the
    				// two average lines.
    				positionAverage += returnedPositionValuesArray[i][j];
    				if (Math.abs(returnedPositionValuesArray[i][j]) > 8.0)
    				{
    					testResults.append(" Position error for attenuation level: "+
    										minimumAttenuationLocal+" at: "+
    										PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset+j)+
    										" = "+positionFormat.format(returnedPositionValuesArray[i][j])+" mV\n");
    				}
    				else 
    				{
    					if (classBugs)
    						testResults.append(" Position for attenuation level: "+
    								minimumAttenuationLocal+" at: "+
    								PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset+j)+
									" = "+positionFormat.format(returnedPositionValuesArray[i][j])+" mV\n");
    				}
    			}
    			minimumAttenuationLocal += stepSize;
    			positionAverage /= 20.0;
    			testResults.append(" Position average for attenuation level: "+ 
    								minimumAttenuationLocal+" = "+
    								positionFormat.format(positionAverage)+" mV\n");
    			// The second line multiplies the same mean by 0.274 for the mm figure: 1.50 mV
    			// gives 0.411, shown as 0.41 mm.
    			testResults.append(" Position average for attenuation level: "+ 
						minimumAttenuationLocal+" = "+
						positionFormat.format(positionAverage*0.274)+" mm\n\n");
    			positionAverage = 0.0;
			}
    						
			JSimpleControlsFrame testResultsFrame = new JSimpleControlsFrame();
    		
    		// Create a grid layout for the the text area:
    		testResultsFrame.getContentPane().setLayout(new GridLayout(1,1));
			
    		JScrollPane scrollPane = new JScrollPane(testResults);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				
    		testResultsFrame.setTitle("PBAR Debuncher Beam Position "+
    				PbarDebuncherBPMNames.getBPMHouseName(bpmHouse)+" Intensity Test");
    		testResultsFrame.setSize(550,300);
    		testResultsFrame.getContentPane().add(scrollPane);
    		testResultsFrame.setVisible(true);
    		testResultsFrame.setLocationRelativeTo(null);
    		pack();
        
    		pbarDebuncherBPM.setMenusForTesting(2);
    	}
	}
   
    /**
     * Sets up the Multiplexer and Digital Switch devices for operation and
     * tests a single BPM house at varying position values, reporting the
     * slope and intercept of each detector
     */
    private class DoSingleHousePositionTest extends Thread
    {		
    	boolean status, valueCollected = true;
		DecimalFormat slopeFormat = new DecimalFormat(".000");
		DecimalFormat interceptFormat = new DecimalFormat("0.00");
		JTextArea testResults = new JTextArea();
		/**
		 * localPositionRange starts from the value present when the thread is built, which is the
		 * default the listener just loaded; run() copies positionRange again after the dialog.
		 */
		int bpmHouse = houseSelected, localPositionRange = positionRange, detectorNameArrayOffset, progress = 0, progressbarRange, evenBPMHouseDetectorOffset = 19;
		double positionAverage = 0.0;
    	
    	public void run()
    	{	
    		// Works like the single-detector sweep, but at each offset it visits all 20 channels
    		// and keeps each detector's position, then fits a separate line for every detector.
    		// All fits share the same x values, so sumX is computed once for the whole house.
    		setPositionTestParameters();
    		//If error with test parameter dialog
    		if (PbarDebuncherBPMTestGenerator.status == 1)
    		{
				PbarDebuncherBPM.postErrorMessage(" Incorrect position test value entered...aborting test!");
				setBPMMuxsToOff();
				pbarDebuncherBPM.setMenusForTesting(2);
				PbarDebuncherBPMTestGenerator.status = -1;
				return;
    		}
    		
    		// Varying number of position loop counter and number of data points to progress bar
    		localPositionRange = positionRange;
    		int outerLoopControlValue = 1+(int)Math.ceil((((double)positionRange)/((double)stepSize))*2.0);
    		
    		double[][] returnedPositionValuesArray = new double[outerLoopControlValue][20];
    		double[] testingValueSum = new double[outerLoopControlValue];
    		
    		// The bar counts one step per channel visit. With the defaults, 41 offsets each cost 4
    		// s plus 20 × 4 s, so at least 41 × 84 = 3444 s.
    		progressbarRange = outerLoopControlValue * 20;
    		createProgressBar(0,progressbarRange,
    				"BPM "+PbarDebuncherBPMNames.getBPMHouseName(houseSelected)+" Position Test",
    				false);
    		
    		// Switch 0 stays at positionStart for the whole run; only switch 1 moves from offset
    		// to offset.
    		status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch0Settings(bpmHouse),positionStart);
    		// Set up the device name to get returned by the DAQ
    		testGeneratorDAQDevices = new String[1];
    		// Only the position array is read in this test, so the name is set once before the
    		// loops; setMuxChannel does not change it.
    		testGeneratorDAQDevices[0] = PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName(bpmHouse);
    		// Start the data collection loop
    		for ( int outerLoop = 0; outerLoop < outerLoopControlValue; ++outerLoop )
    		{
    			status = setACNETDevice(
    					PbarDebuncherBPMNames.getBPMDigSwitch1Settings(bpmHouse),
    					(positionStart + localPositionRange));
    			// x is the offset of switch 1 above switch 0, starting at positionRange and
    			// falling by stepSize on each pass.
    			testingValueSum[outerLoop] = 
    				(positionStart + localPositionRange) - positionStart;
				if (status)
				{
					PbarDebuncherBPM.postErrorMessage(
							"Device Setting Error occured in DoSingleHousePositionTest class");
					return;
				}

				// Sleep some before intitiating acquisition
				try{ Thread.sleep(4000); }
				catch(Exception e)
				{
					PbarDebuncherBPM.postErrorMessage(
							"Thread.sleep error in DoSingleHousePositionTest class." +
							"\nSee message window for more details...");
					PbarDebuncherBPM.publishMessage(e.toString());
				}
					
				for( int innerLoop = 0; innerLoop < 20; ++innerLoop )
				{	
					setMuxChannel(bpmHouse,innerLoop);
					// Sleep some before intitiating acquisition
					try{ Thread.sleep(4000); }
					catch(Exception e)
					{
						PbarDebuncherBPM.postErrorMessage("Thread.sleep error in DoSingleHouseIntensityTest class." +
								"\nSee message window for more details...");
						PbarDebuncherBPM.publishMessage(e.toString());
					}
					initTestGeneratorDAQJob();
					startTestGeneratorJob();
					// Display all the values returned and any errors
					do
					{	
						if( arrayReadingsDAQComplete )
						{	
							// Element innerLoop is the channel just selected. The data stay in DAQ
							// order, and odd houses are handled by the naming below instead of by
							// reversing the rows.
							returnedPositionValuesArray[outerLoop][innerLoop] = daqReadingArrayValues[innerLoop];
						}
					} while( !arrayReadingsDAQComplete) ;

					testingProgress.setValue(++progress);
				}
				localPositionRange -= stepSize;
    		}
    		
    		testingProgressFrame.dispose();
    		
    		setBPMMuxsToOff();
    		
    		testResults.setEditable(false);
    		testResults.setText(" Debuncher Beam Position Program "+
    				PbarDebuncherBPMNames.getBPMHouseName(houseSelected) + 
    				" Position Test Results \n\n");
    		

			// The results frame is built here but filled and shown only after the fits, so a house
			// outside 0–5 returns at the switch without showing it.
			JSimpleControlsFrame testResultsFrame = new JSimpleControlsFrame();
    		
    		// Create a grid layout for the the text area:
    		testResultsFrame.getContentPane().setLayout(new GridLayout(1,1));
			
    		JScrollPane scrollPane = new JScrollPane(testResults);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				
    		testResultsFrame.setTitle("PBAR Debuncher Beam Position "+
    				PbarDebuncherBPMNames.getBPMHouseName(bpmHouse)+" Position Test");
    		testResultsFrame.setSize(600,500);
        
    		// Calculate the slope and intercept of the detector
    		double sumX= 0, sumY, temp, sumOftempSquared, slope, intercept, meanX;
			sumX = 0.0;
			int i, j;
			
			// Odd houses are numbered downwards from the last detector of the house
			switch( bpmHouse )
			{
				// House 1 starts its names at 39, so column 0 is reported as detector 39 and
				// column 19 as detector 20, the same pairing the other tests reach by reversing
				// the array; even houses add the column index to 20 × house.
				case 0:  // FIRST BPM HOUSE
					detectorNameArrayOffset = 0;
		   			break; 
				case 1:  // SECOND BPM HOUSE
					detectorNameArrayOffset = 39;
					break; 
				case 2:  // THIRD BPM HOUSE
					detectorNameArrayOffset = 40;
					break; 
				case 3:  //FOURTH BPM HOUSE
					detectorNameArrayOffset = 79;
					break; 		
				case 4: //FIFTH BPM HOUSE
					detectorNameArrayOffset = 80;
					break; 		
				case 5:  // Sixth BPM HOUSE
					detectorNameArrayOffset = 119;
					break; 		
				default:
					return;
			}
			
			for (i = 0; i < outerLoopControlValue; ++i)
				sumX += testingValueSum[i];    
			
			// Determine the slope and intercept of positions 1 to 20
			for (i = 0; i < 20; ++i)
			{
				sumY = 0.0;
				// sumY is this detector's total over all offsets and feeds its intercept below.
				for (j = 0; j < outerLoopControlValue; ++j)
					sumY += returnedPositionValuesArray[j][i];
				
				// meanX is the same for every detector; it is recomputed on each pass from the
				// shared sumX.
				meanX = sumX / outerLoopControlValue;
				temp = 0.0;
				sumOftempSquared = 0.0;
				slope = 0.0;
				
				for (j = 0; j < outerLoopControlValue; ++j)
				{
					temp = testingValueSum[j] - meanX;
					sumOftempSquared += temp * temp;
					slope += temp * returnedPositionValuesArray[j][i]; 
				}
			
				// Same least-squares slope as the single-detector test, computed column by column,
				// so each detector gets its own line.
				slope = slope / sumOftempSquared;
			
				intercept = 0.0;
				// Intercept = (ΣY - slope × ΣX) / n; with symmetric offsets ΣX is 0 and this is
				// the detector's mean position.
				intercept = (sumY - (sumX * slope)) / outerLoopControlValue;
    		
				if( bpmHouse ==  1 || bpmHouse ==  3 || bpmHouse ==  5 )
				{
					if( ( slope > 8.0 ) || ( slope < -8.0 ) )
					{
						testResults.append(" ERROR - slope out of bounds for detector "+
								PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset)+
								" = "+slopeFormat.format(slope)+" mV/Bit ");			
					}
					else
					{
						testResults.append(" Slope for detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset)+
							" = "+slopeFormat.format(slope) + " mV/Bit ");
					}
				
					if( ( intercept > 8.0 ) || ( intercept < -8.0 ) )
					{
						testResults.append(" ERROR - intercept out of bounds for detector " +
								PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset)+" = "+
								interceptFormat.format(intercept)+" mV\n");			
					}
					else
					{
						testResults.append(" Intercept for detector " + 
								PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset)+" = "+
								interceptFormat.format(intercept) + " mV\n");
					}
					// Moves the odd-house name one detector down for the next column; even houses
					// use offset + i instead, so their offset never changes.
					detectorNameArrayOffset--;
				}
				if( bpmHouse ==  0 || bpmHouse ==  2 || bpmHouse ==  4 )
				{
					
					if( ( slope > 8.0 ) || ( slope < -8.0 ) )
					{
						testResults.append(" ERROR - slope out of bounds for detector "+
								PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset+i)+
								" = "+slopeFormat.format(slope)+" mV/Bit ");			
					}
					else
					{
						testResults.append(" Slope for detector "+PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset+i)+
							" = "+slopeFormat.format(slope) + " mV/Bit ");
					}
				
					if( ( intercept > 8.0 ) || ( intercept < -8.0 ) )
					{
						testResults.append(" ERROR - intercept out of bounds for detector " +
								PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset+i)+" = "+
								interceptFormat.format(intercept)+" mV\n");			
					}
					else
					{
						testResults.append(" Intercept for detector " + 
								PbarDebuncherBPMNames.getBPMDetectorName(detectorNameArrayOffset+i)+" = "+
								interceptFormat.format(intercept) + " mV\n");
					}
				}
			}

			testResultsFrame.getContentPane().add(scrollPane);
    		testResultsFrame.setVisible(true);
    		testResultsFrame.setLocationRelativeTo(null);
    		pack();   
    		pbarDebuncherBPM.setMenusForTesting(2);
    	}
	}
    	    
    /**
     * Sets up the Multiplexer and Digital Switch devices for operation and
     * tests all the BPM houses
     */
    private class DoAllHousesAliveTest extends Thread
    {		
    	boolean status, valueCollected = true;
		double[] testValueReturned = new double[120];
		DecimalFormat nf = new DecimalFormat("00.00");
		JTextArea testResults = new JTextArea();
		int bpmHouse = 0, ll, mm, ii, jj, badDetectors = 0, bpmDetectorCount;
		boolean setUpGenerator = true;
    	
    	public void run()
    	{
    		PbarDebuncherBPM.displaySomeStatus("Time: " + pbarDebuncherBPM.timeStamper() + " DoSingleHouseAliveTest()");
            PbarDebuncherBPM.publishMessage("Time: " + pbarDebuncherBPM.timeStamper() + " DoSingleHouseAliveTest()");
            if (classBugs)
            	System.out.println("Time: " + pbarDebuncherBPM.timeStamper() + " DoSingleHouseAliveTest()");
    		// Runs the house alive sweep for houses 0 to 5 in turn and stores each detector's
    		// reading at a running index 0–119, so one list covers every detector. 120 channel
    		// visits at 4 s each take at least 480 s.
    		bpmDetectorCount = 0;
    		// The bar spans 0–120, one step per detector across all six houses.
    		createProgressBar(0,120,"All BPM Detectors Alive Test Progress",false);
    		
    		for( bpmHouse = 0; bpmHouse < 6; ++bpmHouse )
			{
		    	// Both switches of each house are set to 1000 before its channels are visited; a
		    	// setting job that fails to start ends the whole run with an error and no results.
		    	status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch0Settings(bpmHouse),1000.0);
				status = setACNETDevice(PbarDebuncherBPMNames.getBPMDigSwitch1Settings(bpmHouse),1000.0);
				if (status)
				{
					PbarDebuncherBPM.postErrorMessage(
							"Device Setting Error occured in DoAllHousesAliveTest() class");
					return;
				}
		    	testGeneratorDAQDevices = new String[1];
				// The read device changes with each house: the intensity array at index house +
				// 12.
				testGeneratorDAQDevices[0] = PbarDebuncherBPMNames.getDebuncherBPMAcnetDeviceName(bpmHouse+12);
		    	// Set up multiplexer and digital switches and detector head for detector testing
				// and value retrieving
		    	for( int muxChannel = 0; muxChannel < 20; ++muxChannel )
				{
		    		setMuxChannel(bpmHouse,muxChannel);
					// Sleep some before intitiating acquisition
					try{ Thread.sleep(4000); }
					catch(Exception e)
					{
						PbarDebuncherBPM.postErrorMessage("Thread.sleep error in doAliveTest() method." +
								"\nSee message window for more details...");
						PbarDebuncherBPM.publishMessage(e.toString());
					}
				
					initTestGeneratorDAQJob();
					startTestGeneratorJob();
				
					// Display all the values returned and any errors
					do
					{	
						if( arrayReadingsDAQComplete )
					    {	
							// bpmDetectorCount equals house × 20 + channel, because it grows by
							// one per channel across all houses; channel 4 of house 2 is stored at
							// 44.
							testValueReturned[bpmDetectorCount] = daqReadingArrayValues[muxChannel];
							System.out.println("testValueReturned for bpm "+bpmDetectorCount+
												" = "+testValueReturned[bpmDetectorCount]+
												" daqReadingArrayValues mux chan "+muxChannel+
												" = "+daqReadingArrayValues[muxChannel]);
							// Reset the DAQ DAQComplete value so that it can be used again
							arrayReadingsDAQComplete = false;
							valueCollected = true;
					    }
					} while( !valueCollected );
					testingProgress.setValue(bpmDetectorCount++);
				}
		    }
    	
			setBPMMuxsToOff();
			// The progress frame is closed only after the off values have been sent for the
			// multiplexers.
			testingProgressFrame.dispose();
			
			testResults.setEditable(false);
			testResults.setEditable(false);
			Font headerFont = new Font("Monospaced",Font.BOLD,15);
			testResults.setFont(headerFont);
			testResults.setText(" Debuncher Beam Position Program All Detectors Alive Test Results \n\n");
		
			// Reverse the detector order of the odd houses
			jj = 20;
			
			double [] bpmDataTempArray1 = new double[20];
			double [] bpmDataTempArray2 = new double[20];
			
			// jj takes the values 20, 60 and 100, the first indexes of the blocks for houses 1, 3
			// and 5, so exactly those three blocks are reversed in place; the two scratch arrays
			// are reused for each block.
			for( ii = 0; ii < 3; ++ii )
			{
				System.arraycopy(testValueReturned,jj,bpmDataTempArray1,0,20);
					
				for( ll = 0, mm = 19; ll < 20; ++ll )
				{
					if (classBugs)
						System.out.print("Array1 " + mm + " = " + bpmDataTempArray1[mm]);
					bpmDataTempArray2[ll] = bpmDataTempArray1[mm];
					if (classBugs)
						System.out.println(" Array2 " + ll + " = " + bpmDataTempArray2[ll]);
					--mm;
				}
				System.arraycopy(bpmDataTempArray2,0,testValueReturned,jj,20);
				jj += 40;
			}
				
			// After the reversal index ii is the detector number itself, so names come straight
			// from getBPMDetectorName(ii). A detector fails when it reads below -48 or above -43
			// dBm.
			for( ii = 0; ii < 120; ++ii )
			{
				if( testValueReturned[ii] < -48.0 || testValueReturned[ii] > -43.0 )
				{
					testResults.append(" " + PbarDebuncherBPMNames.getBPMDetectorName(ii) + " = " +
						nf.format(testValueReturned[ii]) + " dBm  BPM Detector Failed test!\n");
					++badDetectors;
				}
			}
			
			if( badDetectors == 0 )
			{
				testResults.append(" All BPM Detectors Passed Alive Test!\n");
			}
				
			JSimpleControlsFrame testResultsFrame = new JSimpleControlsFrame();
				
			// Create a grid layout for the the text area:
			testResultsFrame.getContentPane().setLayout(new GridLayout(1,1));
			
			JScrollPane scrollPane = new JScrollPane(testResults);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				
			testResultsFrame.setTitle("PBAR Debuncher Beam Position House Alive Test");
			testResultsFrame.getContentPane().add(scrollPane);
			testResultsFrame.setVisible(true);
			testResultsFrame.setLocationRelativeTo(null);
			pack();
			
			pbarDebuncherBPM.setMenusForTesting(2);
    	}
    }

    /**
     * Sets up the Multiplexer correctly depending on the BPM Detector and House 
     * being tested
     * 
     * @param bpmHouse
     * @param muxChannel
     */
    private void setMuxChannel(int bpmHouse, int muxChannel)
    {
    	// Points the house's multiplexer at one channel using the 20-entry single-house table, the
    	// same table for every house. The setting job is started but not awaited, which is why
    	// callers sleep afterwards. Each house from 0 to 5 returns straight after its setting; any
    	// other house number sets nothing.
    	PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" setMuxChannel()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" setMuxChannel()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" setMuxChannel()");
    	
    	boolean status = false;
    	
    	if( bpmHouse == 0 )
		{
			status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(0),testGeneratorDetectorSingleHouseAddresses[muxChannel]);
    		return;
		}
    	if( bpmHouse == 1 )
		{
			status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(1),testGeneratorDetectorSingleHouseAddresses[muxChannel]);
    		return;
		}
    	if( bpmHouse == 2 )
		{
			status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(2),testGeneratorDetectorSingleHouseAddresses[muxChannel]);			
    		return;
    	}
	
    	if( bpmHouse == 3 )
		{
			status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(3),testGeneratorDetectorSingleHouseAddresses[muxChannel]);						
    		return;
		}
	
    	if( bpmHouse == 4 )
		{
			status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(4),testGeneratorDetectorSingleHouseAddresses[muxChannel]);			
    		return;
		}
	
    	if( bpmHouse == 5 )
		{
			status = setACNETDevice(PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings(5),testGeneratorDetectorSingleHouseAddresses[muxChannel]);			
    		return;
		}
    	
    	if (status)
			PbarDebuncherBPM.postErrorMessage("Error setting in setMuxChannel()");
    	return;
    }
    
    /**
     * Turns the test generator multiplexers off when tests are either
     * aborted or completed
     */
    private void setBPMMuxsToOff()
    {
    	PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" setBPMMuxsToOff()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" setBPMMuxsToOff()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" setBPMMuxsToOff()");
    	
    	// Replaces the shared read-device names with the multiplexer names, so a test that reads
    	// again must set its own device first. Each multiplexer name is paired with the value at
    	// the same index in the six-entry off table and all are sent in one setting job.
    	testGeneratorDAQDevices = PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesSettings();
    	setACNETArrayDevices(testGeneratorDAQDevices,testGeneratorsToOffValues);
    }
      
    /**
	 * Method used to set the step size and the minimum and maximum
	 * attenuation for the Intensity Test
	 */
	private void setIntensityTestParameters()
	{	
		// Shows a modal dialog seeded with the current stepSize, minimumAttenuation and
		// maximumAttenuation, and returns when the dialog closes. Accept parses and checks the
		// three fields in order and writes each into the shared field as soon as it parses; the
		// first failure sets status to 1, posts a message and leaves the dialog open for another
		// try. Only when every check passes is the dialog disposed.
		PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" setTestParameters()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" setTestParameters()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" setTestParameters()");
		
		// true makes the dialog modal, so setVisible(true) below blocks the test thread that
		// called this method until the dialog is disposed or closed.
		setTestParametersDialogFrame = new JDialog(this,"Debuncher BPM Intensity Test Parameters",true);
				
		// Make the values of the test parameters correct with the defaults and show in dialog box
		Integer step = new Integer(stepSize);
		Integer min = new Integer(minimumAttenuation);
		Integer max = new Integer(maximumAttenuation);
	
		Container container = setTestParametersDialogFrame.getContentPane();
		
		// Five rows of two cells: a spacer and a heading, the three labelled fields, then Accept
		// and Cancel.
		container.setLayout(new GridLayout(5,2));
		
		Font labelFont = new Font("Default",Font.PLAIN,12);
		JLabel dummyLabel = new JLabel("                                ");
		container.add(dummyLabel);
		
		JLabel currentValuesLabel = new JLabel("    Current test parameter values: ");
		container.add(currentValuesLabel);
		currentValuesLabel.setFont(labelFont);
			
		JLabel stepSizeLabel = new JLabel("  Test generator step size value");
		stepSizeLabel.setFont(labelFont);
		container.add(stepSizeLabel);
		final JTextField stepSizeField = new JTextField(step.toString());
		stepSizeField.setSelectedTextColor(Color.red);
		container.add(stepSizeField);
		
		JLabel minTestValueLabel = new JLabel("  Test generator min test value");
		minTestValueLabel.setFont(labelFont);
		container.add(minTestValueLabel);
		final JTextField minTestValueField = new JTextField(min.toString());
		minTestValueField.setSelectedTextColor(Color.red);
		container.add(minTestValueField);
		
		JLabel maxTestValueLabel = new JLabel("  Test generator max test value");
		maxTestValueLabel.setFont(labelFont);
		container.add(maxTestValueLabel);
		final JTextField maxTestValueField = new JTextField(max.toString());
		maxTestValueField.setSelectedTextColor(Color.red);
		container.add(maxTestValueField);		

		JButton acceptValues = new JButton(" Accept Values ");
		container.add(acceptValues);
		
		acceptValues.addActionListener(new ActionListener() 
		{   
			public void actionPerformed(ActionEvent e) 
	   		{
	   			String stepText  = new String(stepSizeField.getText());
	   			try 
		   		{
	   				// Each field that passes writes 0 to status, so within one press only a later
	   				// failure leaves it at 1.
	   				stepSize = Integer.parseInt(stepText);
	   				if (classBugs)
	   					System.out.println("Step size = "+stepSize);
	   				
	   				// The step must be at least 1, because it divides the attenuation range both
	   				// in the whole-step check below and in the tests' level count.
	   				if( stepSize <= 0 )
	   				{
	   					PbarDebuncherBPM.postErrorMessage("ERROR...Step Size value is <= 0.  " +
	   														"Step_Size value enterted = "+stepSize);
	   					status = 1;
	   					return;
	   				}
		   			status = 0;
	    		}
	   			catch(Exception ex) 
	   			{
	   				PbarDebuncherBPM.postErrorMessage("Incorrect step size value entered: "+stepText);
	   				PbarDebuncherBPM.publishMessage("Incorrect step size value entered: "+stepText+" "+
	   						ex.toString());
	   				status = 1;
	   				return;
	   			}
	   			
	   			String minText  = new String(minTestValueField.getText());
	   			try 
	   			{
	   				// Zero is allowed for the minimum; only negative values are refused.
	   				minimumAttenuation = Integer.parseInt(minText);
	   				if (classBugs)
	   					System.out.println("Minimum attenuation = "+minimumAttenuation);
	   				if( minimumAttenuation < 0 )
	   				{
	   					PbarDebuncherBPM.postErrorMessage("ERROR...Minimum attenuation is not > 0!  " +
	   														"Value entered = "+minimumAttenuation);
	   					status = 1;
	   					return;
	   				}
		   			status = 0;
	    		}
	   			catch(Exception ex) 
	   			{
	   				PbarDebuncherBPM.postErrorMessage("Incorrect min size value entered: "+minText);
	   				PbarDebuncherBPM.publishMessage("Incorrect min size value entered: "+minText+" "+ex.toString());
	   				status = 1;
	   				return;
	   			}
	   			
	   			String maxText  = new String(maxTestValueField.getText());
	   			try 
	   			{
	   				maximumAttenuation = Integer.parseInt(maxText);
	   				if (classBugs)
	   					System.out.println("Maximum attenuation = "+maximumAttenuation);
	   				// Together with the next check the maximum must lie in 1–2500.
	   				if( maximumAttenuation > 2500 )
	   				{
	   					PbarDebuncherBPM.postErrorMessage("ERROR...Maximum attenuation is not <= 2500!  " +
	   														"Value entered = "+maximumAttenuation);
	   					status = 1;
	   					return;
	   				}
	   				if( maximumAttenuation <= 0 )
	   				{
	   					PbarDebuncherBPM.postErrorMessage("ERROR...Maximum attenuation is less than 1! " +
	   														"Value entered = "+maximumAttenuation);
	   					status = 1;
	   					return;
	   				}
		   			status = 0;
	    		}
	   			catch(Exception ex) 
	   			{
	   				PbarDebuncherBPM.postErrorMessage("Incorrect max size value entered: "+maxText);
	   				PbarDebuncherBPM.publishMessage("Incorrect max size value entered: "+maxText+" "+ex.toString());
	   				status = 1;
	   				return;
	   			}
	   			
	   			// Together with the equality check below this requires the maximum to be strictly
	   			// above the minimum.
	   			if( maximumAttenuation < minimumAttenuation )
	   			{
   					PbarDebuncherBPM.postErrorMessage("ERROR...Maximum attenuation is less than " +
   														"minimum attenuation!  Maximum Attenuation = " +
   														maximumAttenuation+" Minimum Attenuation = " +
   														minimumAttenuation);
   					status = 1;
   					return;
	   			}
	   			if( maximumAttenuation == minimumAttenuation )
   				{
   					PbarDebuncherBPM.postErrorMessage("ERROR...Maximum attenuation is the same value " +
   														"as minimum attenuation!  Maximum Attenuation = " +
   														maximumAttenuation+" Minimum Attenuation = "+
   														minimumAttenuation);
   						status = 1;
   						return;
	   			}
	   			// Integer division, so the range must hold at least one whole step: 2000 - 1900
	   			// with step 200 gives 100 / 200 = 0 and is refused, while 2000 - 1400 with step
	   			// 200 gives 3 and passes.
	   			if( ( ( ( maximumAttenuation - minimumAttenuation ) / stepSize ) < 1 ) )
	   			{
	   				PbarDebuncherBPM.postErrorMessage("ERROR...( ( Maximum_Attenuation - Minimum_Attenuation " +
	   							") / Step_Size ) is less than zero!  Select another step size value.");
	   				status = 1;
	   				return;
	   			}
	   			// Disposing ends the modal wait, so the test thread resumes with status 0 and the
	   			// newly parsed values.
	   			setTestParametersDialogFrame.dispose();
	   		}
		});
		
		JButton cancel = new JButton(" Cancel Test ");
		container.add(cancel);
				
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel writes 1, which the test reads as an abort once setVisible returns.
				status = 1;
				setTestParametersDialogFrame.dispose();
			}
		});
		
		setTestParametersDialogFrame.setSize(400,150);
		setTestParametersDialogFrame.setResizable(false);
		setTestParametersDialogFrame.setLocationRelativeTo(null);
		// The call blocks here until Accept passes every check, Cancel is pressed or the window is
		// closed; the test thread then reads status.
		setTestParametersDialogFrame.setVisible(true);
		setTestParametersDialogFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
	}
	
	/**
	 * Method used to set testing parameters for the Position Test
	 */
	private void setPositionTestParameters()
	{
		// Same flow as the intensity dialog over stepSize, positionStart and positionRange: checks
		// run in order, each parsed value is written to its shared field at once, a failure sets
		// status to 1 and leaves the dialog open, and the dialog closes only after every check
		// passes.
		PbarDebuncherBPM.displaySomeStatus(
    			"Time: " + pbarDebuncherBPM.timeStamper() + 
    			" setPositionTestParameters()");
		PbarDebuncherBPM.publishMessage(
				"Time: "+pbarDebuncherBPM.timeStamper() + 
				" setPositionTestParameters()");
    	if (classBugs)
    		System.out.println("Time: "+pbarDebuncherBPM.timeStamper() + 
    				" setPositionTestParameters()");
		
		setTestParametersDialogFrame = new JDialog(this,"Debuncher BPM Position Test Parameters",true);
		
		// Make the values of the test parameters correct with the defaults and show in dialog box
		Integer step = new Integer(stepSize);
		Integer start = new Integer(positionStart);
		Integer range = new Integer(positionRange);

		Container container = setTestParametersDialogFrame.getContentPane();
		
		container.setLayout(new GridLayout(5,2));
		
		Font labelFont = new Font("Default",Font.PLAIN,12);
		JLabel dummyLabel = new JLabel("                                ");
		container.add(dummyLabel);
		
		JLabel currentValuesLabel = new JLabel("    Current test parameter values: ");
		container.add(currentValuesLabel);
		currentValuesLabel.setFont(labelFont);
			
		JLabel stepSizeLabel = new JLabel("  Test generator step size value");
		stepSizeLabel.setFont(labelFont);
		container.add(stepSizeLabel);
		final JTextField stepSizeField = new JTextField(step.toString());
		stepSizeField.setSelectedTextColor(Color.red);
		container.add(stepSizeField);
		
		JLabel startTestValueLabel = new JLabel("  Test generator start test value");
		startTestValueLabel.setFont(labelFont);
		container.add(startTestValueLabel);
		final JTextField startTestValueField = new JTextField(start.toString());
		startTestValueField.setSelectedTextColor(Color.red);
		container.add(startTestValueField);
		
		JLabel rangeTestValueLabel = new JLabel("  Test generator range test value");
		rangeTestValueLabel.setFont(labelFont);
		container.add(rangeTestValueLabel);
		final JTextField rangeTestValueField = new JTextField(range.toString());
		rangeTestValueField.setSelectedTextColor(Color.red);
		container.add(rangeTestValueField);		

		JButton acceptValues = new JButton(" Accept Values ");
		container.add(acceptValues);
		
		acceptValues.addActionListener(new ActionListener() 
		{   
			public void actionPerformed(ActionEvent e) 
	   		{
	   			String stepText  = new String(stepSizeField.getText());
	   			try 
		   		{
	   				stepSize = Integer.parseInt(stepText);
	   				if (classBugs)
	   					System.out.println("Step size = "+stepSize);
	   				
	   				if( stepSize <= 0 )
	   				{
	   					PbarDebuncherBPM.postErrorMessage("ERROR...Step Size value is <= 0.  " +
	   														"Step_Size value enterted = "+stepSize);
	   					status = 1;
	   					return;
	   				}
		   			status = 0;
	    		}
	   			catch(Exception ex) 
	   			{
	   				PbarDebuncherBPM.postErrorMessage("Incorrect step size value entered: "+stepText);
	   				PbarDebuncherBPM.publishMessage("Incorrect step size value entered: "+stepText+" "+
	   						ex.toString());
	   				status = 1;
	   				return;
	   			}
	   			
	   			String startText  = new String(startTestValueField.getText());
	   			try 
	   			{
	   				positionStart = Integer.parseInt(startText);
	   				if (classBugs)
	   					System.out.println("Position start" + positionStart);
	   				// The start must lie in 500–2000 bits inclusive.
	   				if( positionStart < 500 )
	   				{
	   					PbarDebuncherBPM.postErrorMessage("ERROR...Position Start value is < 500"+
	   							".  Must be: 500 <= Position Start <= 2000.  Value entered = " +
	   							positionStart);
	   					status = 1;
	   					return;
	   				}
	   				if( positionStart > 2000 )
	   				{
	   					PbarDebuncherBPM.postErrorMessage("ERROR...Position Start value is > 2000. "+
	   							"Must be: 500 <= Position Start <= 2000.  Value entered = " +
	   							positionStart);
	   					status = 1;
	   					return;
	   				}
		   			status = 0;
	    		}
	   			catch(Exception ex) 
	   			{
	   				PbarDebuncherBPM.postErrorMessage("Incorrect start size value entered: "+startText);
	   				PbarDebuncherBPM.publishMessage("Incorrect start size value entered: "+startText+" "+ex.toString());
	   				status = 1;
	   				return;
	   			}
	   			
	   			String rangeText  = new String(rangeTestValueField.getText());
	   			try 
	   			{
	   				positionRange = Integer.parseInt(rangeText);
	   				if (classBugs)
	   					System.out.println("Range size = "+positionRange);
	   				// Together with the next check the range must lie in 1–300.
	   				if( positionRange > 300 )
	   				{
	   					PbarDebuncherBPM.postErrorMessage("ERROR...Position Range value is < 300.  " +
	   														"Value entered = "+positionRange);
	   					status = 1;
	   					return;
	   				}
	   				if( positionRange <= 0 )
	   				{
	   					PbarDebuncherBPM.postErrorMessage("ERROR...Position Range value is <= 0.  " +
	   														"Value entered = "+positionRange);
	   					status = 1;
	   					return;
	   				}
	   				status = 0;
	    		}
	   			catch(Exception ex) 
	   			{
	   				PbarDebuncherBPM.postErrorMessage("Incorrect range size value entered: "+rangeText);
	   				PbarDebuncherBPM.publishMessage("Incorrect range size value entered: "+rangeText+" "+ex.toString());
	   				status = 1;
	   				return;
	   			}
	   			// The step may be at most twice the range. Range 200 allows a step of 400, which
	   			// gives 1 + ceil(200 / 400 × 2) = 2 points, at offsets 200 and -200.
	   			if( stepSize > (positionRange*2) )
	   			{
	   				PbarDebuncherBPM.postErrorMessage("ERROR...Step Size is > ( Position Range * 2 )!  Step Size = " +
	   													stepSize+" Position Range = " +
	   													positionRange);
	   					status = 1;
	   					return;
	   			}
	   			
	   			// Disposing ends the modal wait and lets the position test go on with status 0 and
	   			// the new values.
	   			setTestParametersDialogFrame.dispose();
	   		}
		});
		
		JButton cancel = new JButton(" Cancel Test ");
		container.add(cancel);
				
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				status = 1;
				setTestParametersDialogFrame.dispose();
			}
		});
		
		setTestParametersDialogFrame.setSize(400,150);
		setTestParametersDialogFrame.setResizable(false);
		setTestParametersDialogFrame.setLocationRelativeTo(null);
		setTestParametersDialogFrame.setVisible(true);
		setTestParametersDialogFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
	}
	
	/**
	 * Sets default testing parameter values for either position testing
	 * or intensity testing
	 * 
	 * @param testMode 1 for the Position Test, 2 for the Intensity Test
	 */
	private void setTestDefaultParameters( int testMode )
	{
		// Each mode writes only its own fields, so loading the position defaults leaves the
		// attenuation limits as they were, and the other way round; stepSize belongs to both and
		// is overwritten by either. Any other mode number changes nothing.
		if( 1 == testMode )
		{
			stepSize = 10;
			positionStart = 1700;
			positionRange = 200;

		}
		if( 2 == testMode )
		{
			stepSize = 200;
			minimumAttenuation = 1400;
			maximumAttenuation = 2000;
		}
	}
	
	/**
	 * Method used to close the current window
	 */
	public void closeWindow() 
	{
		// Disposing does not fire windowClosing, so the menus are not handed back here; the test
		// that follows does that when it ends.
		dispose();
	}
	
	/**
	 * Creates the progress bar for each test and determines the
	 * start and end range for the progress bar
	 * 
	 * @param start Start of progress bar
	 * @param end Final progress bar value
	 * @param title Title to put at the top of the frame
	 * @param state if progress bar state is determinate ( false ) or
	 * indeterminate ( true )
	 */
	private void createProgressBar( int start, int end, String title, boolean state )
	{
		// Replaces testingProgress and testingProgressFrame with new ones, so the tests update and
		// dispose only the bar they created most recently.
		testingProgress = new JProgressBar(start,end);
		testingProgress.setIndeterminate(state);
		testingProgress.setEnabled(true);
		testingProgress.setVisible(true);
		// Percentage text is drawn only on determinate bars; an indeterminate bar has no value to
		// show.
		if( !state )
			testingProgress.setStringPainted(true);
		testingProgressFrame = new JSimpleControlsFrame();
		testingProgressFrame.setSize(400,75);
		testingProgressFrame.getContentPane().setLayout(new GridLayout(1,1));
		testingProgressFrame.getContentPane().add(testingProgress);
		testingProgressFrame.setTitle(title);
		testingProgress.setEnabled(true);
		testingProgressFrame.setVisible(true);
		testingProgressFrame.setLocationRelativeTo(null);
		pack();
	}
	
	
    /**
     * Sets diagnostic message trace on or off
     * @param onOff
     */
    public static void setClassBugs(boolean onOff)
    {
    	classBugs = onOff;
    }
    
    /**
     * Reports diagnostic message trace status
     * @return classbugs Debugging message
     */
    public static boolean isClassBugs()
    {
    	return classBugs;
    }
    
	public String toString()
	{
      // Gives the plain identity form, class name plus hexadecimal hash code, instead of the
      // component's own description of its state.
      return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}
}
