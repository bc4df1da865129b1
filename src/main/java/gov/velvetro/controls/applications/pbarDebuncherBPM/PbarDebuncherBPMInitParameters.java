package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JSimpleControlsFrame;

import java.awt.GridLayout;
import java.util.Date;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/**
 * PbarDebuncherBPM Class Parameter Check Code. Checks one of 2 groups of
 * devices, selected by the initialization condition.
 * Group # 1 - State of the Acquisition mode, Channel start and stop settings, BPM MUX readings
 * Group # 2 - Gain on Digitizer Channels, Filter Averaging Points,
 * Conversion Time Settings, Timer Prescale
 * </br>
 * Every device that passes its check increments PbarDebuncherBPM.initializationResults.
 * For group # 2 the settings of each parameter set are also compared for equality.
 * If the results do not add up to the expected count, a frame with the
 * collected results is displayed.
 *
 */
public final class PbarDebuncherBPMInitParameters implements ReadingCallback, DigitalStatusCallback, SettingCallback {
	private DaqJob acquisitionModeJob;			// Job for reading acquisition mode
	private DaqJob channelStartJob;				// Job for reading start acquisition channel TC's
	private DaqJob channelStopJob;				// Job for reading stop acquisition channel TC's
	private DaqJob muxOffJob = null;			// Job for reading MUX TC's

	private String[] acquisitionModeJobDevices;	// String array for job devices passed
	private String[] channelStartJobDevices;	// String array for job devices passed
	private String[] channelStopJobDevices;		// String array for job devices passed
	private String[] muxOffJobDevices;			// String array for job devices passed

	private DaqJob channelGainJob;				// Job for reading ADC channel gains
	private DaqJob filterPointaJob;				// Job for reading ADC filter averaging points
	private DaqJob conversionTimerJob;			// Job for reading TDC coversion timer value
	private DaqJob timerPrescaleJob = null;		// Job for reading TDC prescale value

	private String[] channelGainJobDevices;		// String array for job devices passed
	private String[] filterPointsJobDevices;	// String array for job devices passed
	private String[] conversionTimerJobDevices;	// String array for job devices passed
	private String[] timerPrescaleJobDevices;	// String array for job devices passed

    /**
     * Layout is slots 0-5 D:BPMGA1-6, 6-11 D:BPMFI1-6, 12-17 D:BPMTI1-6, 18-23 D:BPMPS1-6.
     * checkWarningDeviceValues() relies on each group of six being contiguous.
     */
    private double[] warningParameterData;		// Settings read for the warning parameter check


	private int warningCheckResult = 0;	// Result of ADC channel parameter settings check
	private static boolean classBugs = false;		// Flag for debug messages
	private static int initCondition = 0;			// Set based on what initialization check is performed
													// 1= Inhibit parameter check, 2= Warning parameter check
	private JProgressBar testingProgress = null;	// Progress bar used to display test nmber status
	private JSimpleControlsFrame testingProgressFrame = null;
													// Frame holding the progress bar
	public static JSimpleControlsFrame testingResultsFrame = null;
													// Frame to display the check results
	private JTextArea resultsText = new JTextArea();// JTextArea to hold reading test results

/** <p>
 * PbarDebuncherBPMInitParameters Class Constructor.
 * Defines a grouping of devices frpm the General/Accelerator name table
 * for the selected check and creates a DaqJob for each list of devices,
 * with this object as the callback receiver.
 * </p>
 *
 * @param initCondition 1 for the inhibit parameter check, 2 for the warning parameter check.
 */
	public PbarDebuncherBPMInitParameters(int initCondition ) {
    // Status Display 
   	    // Standard Punlish of Message to Status Display and Error Log
	    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " PbarDebuncherBPMInitParameters()");
	    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " PbarDebuncherBPMInitParameters()");
	    if( classBugs )
		    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " PbarDebuncherBPMInitParameters()");

		DaqUser user = (DaqUser) ApplicationManager.getDaqUser();
// 1st group of device reads, Inhibit Setback and BPM MUX parameters
		if( initCondition == 1 )
		{
		    // The parameter shadows the static field, hence the class-qualified name. The field is
		    // static and shared by all instances, so the last constructor run with 1 or 2 decides
		    // which branch startInitCheck() and setting() take for every instance. Any other value
		    // builds no jobs and leaves the field unchanged.
		    PbarDebuncherBPMInitParameters.initCondition = initCondition;								// Copy Init. parameter locally
		    acquisitionModeJobDevices = PbarDebuncherBPMNames.getdebuncherBPMAquisitionStateStatusNames();	// Get acquisition state device name list
		    AcceleratorDevicesItem acquisitionMode = new AcceleratorDevicesItem();
		    for (int i = 0; i < acquisitionModeJobDevices.length; i++) 
				acquisitionMode.addDevice(new AcceleratorDevice(acquisitionModeJobDevices[i]));

			DataSource from1 = new AcceleratorSource();
			DelegatingCallbackDisposition to1 = new DelegatingCallbackDisposition(this);
			DaqJobControl control1 = new DaqJobControl();
			OnceImmediateEvent event1 = new OnceImmediateEvent();
			acquisitionModeJob = new DaqJob(from1, to1, acquisitionMode, event1, user, control1);

		    channelStartJobDevices = PbarDebuncherBPMNames.getdebuncherBPMChannelStartNamesSettings();	// Get enbale  start state device name list
		    AcceleratorDevicesItem channelStart = new AcceleratorDevicesItem();
		    for (int i = 0; i < channelStartJobDevices.length; i++) 
				channelStart.addDevice(new AcceleratorDevice(channelStartJobDevices[i]));

			DataSource from2 = new AcceleratorSource();
			DelegatingCallbackDisposition to2 = new DelegatingCallbackDisposition(this);
			DaqJobControl control2 = new DaqJobControl();
			OnceImmediateEvent event2 = new OnceImmediateEvent();
			channelStartJob = new DaqJob(from2, to2, channelStart, event2, user, control2);

		    channelStopJobDevices = PbarDebuncherBPMNames.getdebuncherBPMChannelStopNamesSettings();	// Get enable stop state device name list
		    AcceleratorDevicesItem channelStop = new AcceleratorDevicesItem();
		    for (int i = 0; i < channelStopJobDevices.length; i++) 
				channelStop.addDevice(new AcceleratorDevice(channelStopJobDevices[i]));

			DataSource from3 = new AcceleratorSource();
			DelegatingCallbackDisposition to3 = new DelegatingCallbackDisposition(this);
			DaqJobControl control3 = new DaqJobControl();
			OnceImmediateEvent event3 = new OnceImmediateEvent();
			channelStopJob = new DaqJob(from3, to3, channelStop, event3, user, control3);

		    muxOffJobDevices = PbarDebuncherBPMNames.getDebuncherTestGeneratorMuxNamesReadings();	// Get test generator MUX device name list
		    AcceleratorDevicesItem muxOff = new AcceleratorDevicesItem();
		    for (int i = 0; i < muxOffJobDevices.length; i++) 
				muxOff.addDevice(new AcceleratorDevice(muxOffJobDevices[i]));

			DataSource from4 = new AcceleratorSource();
			DelegatingCallbackDisposition to4 = new DelegatingCallbackDisposition(this);
			DaqJobControl control4 = new DaqJobControl();
			OnceImmediateEvent event4 = new OnceImmediateEvent();
			muxOffJob = new DaqJob(from4, to4, muxOff, event4, user, control4);
		}
// 2nd group of device reads, Gain, filter coversion and time read parameters
		if( initCondition == 2 )
		{
		    PbarDebuncherBPMInitParameters.initCondition = initCondition;								// Copy Init. parameter locally
		    channelGainJobDevices = PbarDebuncherBPMNames.getdebuncherBPMChannelGainNamesSettings();	// Get channel Gain device name list
		    AcceleratorDevicesItem channelGain = new AcceleratorDevicesItem();
		    for (int i = 0; i < channelGainJobDevices.length; i++) 
				channelGain.addDevice(new AcceleratorDevice(channelGainJobDevices[i]));

			DataSource from1 = new AcceleratorSource();
			DelegatingCallbackDisposition to1 = new DelegatingCallbackDisposition(this);
			DaqJobControl control1 = new DaqJobControl();
			OnceImmediateEvent event1 = new OnceImmediateEvent();
			channelGainJob = new DaqJob(from1, to1, channelGain, event1, user, control1);

		    filterPointsJobDevices = PbarDebuncherBPMNames.getdebuncherBPMFilterPointsNamesSettingss();	// Get channel filter averaging points device name list
		    AcceleratorDevicesItem filterPoints = new AcceleratorDevicesItem();
		    for (int i = 0; i < filterPointsJobDevices.length; i++) 
				filterPoints.addDevice(new AcceleratorDevice(filterPointsJobDevices[i]));

			DataSource from2 = new AcceleratorSource();
			DelegatingCallbackDisposition to2 = new DelegatingCallbackDisposition(this);
			DaqJobControl control2 = new DaqJobControl();
			OnceImmediateEvent event2 = new OnceImmediateEvent();
			filterPointaJob = new DaqJob(from2, to2, filterPoints, event2, user, control2);

		    conversionTimerJobDevices = PbarDebuncherBPMNames.getdebuncherBPMConversionTimerNamesSettings();	// Get channel coversion timers device name list
		    AcceleratorDevicesItem conversionTime = new AcceleratorDevicesItem();
		    for (int i = 0; i < conversionTimerJobDevices.length; i++) 
				conversionTime.addDevice(new AcceleratorDevice(conversionTimerJobDevices[i]));

			DataSource from3 = new AcceleratorSource();
			DelegatingCallbackDisposition to3 = new DelegatingCallbackDisposition(this);
			DaqJobControl control3 = new DaqJobControl();
			OnceImmediateEvent event3 = new OnceImmediateEvent();
			conversionTimerJob = new DaqJob(from3, to3, conversionTime, event3, user, control3);

		    timerPrescaleJobDevices = PbarDebuncherBPMNames.getdebuncherBPMTimerPrescaleNamesSettings();	// Get channel timer prescale device name list
		    AcceleratorDevicesItem timerPrescale = new AcceleratorDevicesItem();
		    for (int i = 0; i < timerPrescaleJobDevices.length; i++) 
				timerPrescale.addDevice(new AcceleratorDevice(timerPrescaleJobDevices[i]));

			DataSource from4 = new AcceleratorSource();
			DelegatingCallbackDisposition to4 = new DelegatingCallbackDisposition(this);
			DaqJobControl control4 = new DaqJobControl();
			OnceImmediateEvent event4 = new OnceImmediateEvent();
			timerPrescaleJob = new DaqJob(from4, to4, timerPrescale, event4, user, control4);
		}

		// The text area is read-only. It collects one line per error-free callback and is shown
		// only when the check fails.
		resultsText.setEditable(false);
		resultsText.setText(" Program Initialization Parameters Check Results \n\n");
	}

/** <p>
 * Starts the check for proper initialization of Program. Shows a
 * progress frame while the jobs run and a results frame if the
 * check does not pass.
 * </p>
 */
	public void startInitCheck() {
    // Status Display 
   	    // Standard Punlish of Message to Status Display and Error Log
	    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " PbarDebuncherBPMInitParametersClass.startInitCheck()");
	    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " PbarDebuncherBPMInitParametersClass.startInitCheck()");
	    if( classBugs )
		    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " PbarDebuncherBPMInitParametersClass.startInitCheck()");

		if( initCondition == 1 )
		{
// Create the progress bar, set title to current test being executed
			createProgressBar(0, 100, "Checking BPM measurememt INHIBIT parameters...", true);

			// Each job sits in its own try so an exception in one still lets the following jobs
			// run. The jobs run one at a time in this order. Devices of a failed job add nothing
			// to the count, which makes the check fail below.
			try{
				acquisitionModeJob.start();	// Start job and wait for completion
				acquisitionModeJob.waitForSetup();
// Status display
   		    // Standard Punlish of Message to Status Display and Error Log
			    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - acquisitionModeJob()");
			    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - acquisitionModeJob()");
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - acquisitionModeJob()");

				acquisitionModeJob.waitForCompletion();
			} catch (Exception e) {
// Status display
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + "Exception starting acquisitionModeJob DaqJob:" +  e.getMessage());
				PbarDebuncherBPM.postErrorMessage(e.toString());
			}

			try{
				channelStartJob.start();	// Start job and wait for completion
				channelStartJob.waitForSetup();
// Status display
   		    // Standard Punlish of Message to Status Display and Error Log
			    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - channelStartJob()");
			    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - channelStartJob()");
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - channelStartJob()");

				channelStartJob.waitForCompletion();
			} catch (Exception e) {
// Status display
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + "Exception starting channelStartJob DaqJob:" +  e.getMessage());
				PbarDebuncherBPM.postErrorMessage(e.toString());
			}

			try{
				channelStopJob.start();	// Start job and wait for completion
				channelStopJob.waitForSetup();
// Status display
   		    // Standard Punlish of Message to Status Display and Error Log
			    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - channelStopJob()");
			    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - channelStopJob()");
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - channelStopJob()");

				channelStopJob.waitForCompletion();
			} catch (Exception e) {
// Status display
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + "Exception starting channelStopJob DaqJob:" +  e.getMessage());
				PbarDebuncherBPM.postErrorMessage(e.toString());
			}

			try{
				muxOffJob.start();	// Start job and wait for completion
				muxOffJob.waitForSetup();
// Status display
   		    // Standard Punlish of Message to Status Display and Error Log
			    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - muxOffJob()");
			    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - muxOffJob()");
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - muxOffJob()");

				muxOffJob.waitForCompletion();
			} catch (Exception e) {
// Status display
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + "Exception starting muxOffJob DaqJob:" +  e.getMessage());
				PbarDebuncherBPM.postErrorMessage(e.toString());
			}

			// The progress frame is closed once all four jobs have returned, whether they
			// completed or threw.
			testingProgressFrame.dispose();

			// The expected 24 is six devices in each of four jobs: D:BPMTC1-6 on, D:BPMCS1-6 at 0,
			// D:BPMCE1-6 at 19 and D:BPMUX1-6 above 255. This class never resets the total, so it
			// reaches exactly 24 only if it was 0 when the check started.
			if( PbarDebuncherBPM.initializationResults != 24 )
			{
				// A new frame is created on each failing run and stored in the shared static
				// field, replacing any earlier reference.
				testingResultsFrame = new JSimpleControlsFrame();
				testingResultsFrame.setSize(600, 500);
				testingResultsFrame.getContentPane().setLayout(new GridLayout(1, 1));
				testingResultsFrame.getContentPane().add(resultsText);
				testingResultsFrame.setTitle("Program Initilaization Inhibit Parameters Check Results");
				testingResultsFrame.setEnabled(true);
				testingResultsFrame.setVisible(true);
				testingResultsFrame.setLocationRelativeTo(null);
			}
		}

		if( initCondition == 2 )
		{
// Create the progress bar, set title to current test being executed
			createProgressBar(0, 100, "Checking BPM measurememt WARNING parameters...", true);
// Array of data to check
			warningParameterData = new double[24];

			try{
				channelGainJob.start();	// Start job and wait for completion
				channelGainJob.waitForSetup();
// Status display
   		    // Standard Punlish of Message to Status Display and Error Log
			    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - channelGainJob()");
			    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - channelGainJob()");
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - channelGainJob()");

				channelGainJob.waitForCompletion();
			} catch (Exception e) {
// Status display
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + "Exception starting channelGainJob DaqJob:" +  e.getMessage());
				PbarDebuncherBPM.postErrorMessage(e.toString());
			}

			try{
				filterPointaJob.start();	// Start job and wait for completion
				filterPointaJob.waitForSetup();
// Status display
   		    // Standard Punlish of Message to Status Display and Error Log
			    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - filterPointaJob()");
			    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - filterPointaJob()");
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - filterPointaJob()");

				filterPointaJob.waitForCompletion();
			} catch (Exception e) {
// Status display
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + "Exception starting filterPointaJob DaqJob:" +  e.getMessage());
				PbarDebuncherBPM.postErrorMessage(e.toString());
			}

			try{
				conversionTimerJob.start();	// Start job and wait for completion
				conversionTimerJob.waitForSetup();
// Status display
   		    // Standard Punlish of Message to Status Display and Error Log
			    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - conversionTimerJob()");
			    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - conversionTimerJob()");
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - conversionTimerJob()");

				conversionTimerJob.waitForCompletion();
			} catch (Exception e) {
// Status display
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + "Exception starting conversionTimerJob DaqJob:" +  e.getMessage());
				PbarDebuncherBPM.postErrorMessage(e.toString());
			}

			try{
				timerPrescaleJob.start();	// Start job and wait for completion
				timerPrescaleJob.waitForSetup();
// Status display
   		    // Standard Punlish of Message to Status Display and Error Log
			    PbarDebuncherBPM.displaySomeStatus("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - timerPrescaleJob()");
			    PbarDebuncherBPM.publishMessage("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - timerPrescaleJob()");
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Trying job - timerPrescaleJob()");

				timerPrescaleJob.waitForCompletion();
			} catch (Exception e) {
// Status display
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + "Exception starting timerPrescaleJob DaqJob:" +  e.getMessage());
				PbarDebuncherBPM.postErrorMessage(e.toString());
			}

			// The comparison runs only when all 24 settings arrived. A missing setting would leave
			// its slot at 0.0 and be compared as if it had been read.
			if( PbarDebuncherBPM.initializationResults == 24 )		// All reads performed, check equality of result
			{
				warningCheckResult = checkWarningDeviceValues();	// Method for doing equals comparisons etc.
				// A failed equality check turns the total from 24 into 25 (24 is binary 11000, OR
				// 1 gives 11001), so the test below opens the results frame. A passing check ORs
				// in 0 and leaves 24.
				PbarDebuncherBPM.initializationResults |= warningCheckResult;
			}

			testingProgressFrame.dispose();

			// For the warning check the 24 is one count per setting of D:BPMGA, D:BPMFI, D:BPMTI
			// and D:BPMPS 1-6, with the equality bit ORed in above.
			if( PbarDebuncherBPM.initializationResults != 24 )
			{
				testingResultsFrame = new JSimpleControlsFrame();
				testingResultsFrame.setSize(600, 500);
				testingResultsFrame.getContentPane().setLayout(new GridLayout(1, 1));
				testingResultsFrame.getContentPane().add(resultsText);
				testingResultsFrame.setTitle("Program Initilaization Warning Parameters Check Results");
				testingResultsFrame.setEnabled(true);
				testingResultsFrame.setVisible(true);
				testingResultsFrame.setLocationRelativeTo(null);
			}
		}
	}

/** <p>
 * DigitalStatusCallback from DaqJob. Records the returned status
 * and counts each acquisition state device that is on
 * in PbarDebuncherBPM.initializationResults.</p>
 *
 */
	public void digitalStatus(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, Object ds) {
		// Callbacks with a nonzero error are dropped entirely: nothing is written to the results
		// text and nothing is counted. Such a device shows up only as a shortfall from 24.
		if (error == 0)
		{
			String name = device.getDeviceName();
		    if( classBugs )
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Device Name: " + name + " Value = " + ((BasicStatus) ds).isOn());

			resultsText.append( " Time: " + PbarDebuncherBPM.timeStamper() + " Device Name: " + name + " Value = " + ((BasicStatus) ds).isOn() + "\n" );
			// compareTo() == 0 is plain string equality. Names not in this list are logged but not
			// counted, and only the on state counts.
			if( name.compareTo("D:BPMTC1") == 0 )
			{
				if( ((BasicStatus) ds).isOn() )			// Test, if returned value == on
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMTC2") == 0 )
			{
				if( ((BasicStatus) ds).isOn() )			// Test, if returned value == on
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMTC3") == 0 )
			{
				if( ((BasicStatus) ds).isOn() )			// Test, if returned value == on
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMTC4") == 0 )
			{
				if( ((BasicStatus) ds).isOn() )			// Test, if returned value == on
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMTC5") == 0 )
			{
				if( ((BasicStatus) ds).isOn() )			// Test, if returned value == on
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMTC6") == 0 )
			{
				if( ((BasicStatus) ds).isOn() )			// Test, if returned value == on
					PbarDebuncherBPM.initializationResults++;
			}
		}
	}

/** <p>
 * SettingCallback from DaqJob. For the inhibit check, counts each
 * channel start/stop setting with its intended value. For the warning
 * check, stores each setting for the later comparison and counts it.</p>
 *
 */
	public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double setting) {
		if (error == 0)
		{
			// The branch is chosen by the static initCondition, not by which job delivered the
			// setting.
			if( initCondition == 1 )
			{
				String name = device.getDeviceName();
				
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Device Name: " + name + " Value = " + setting);

				resultsText.append( " Time: " + PbarDebuncherBPM.timeStamper() + " Device Name: " + name + " Value = " + setting + "\n" );
 				if( name.compareTo("D:BPMCS1") == 0 )
				{
					// This is an exact double comparison; only a setting of exactly 0.0 counts.
					if( setting == 0.0 )			// Test, if returned setting == 0
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCS2") == 0 )
				{
					if( setting == 0.0 )			// Test, if returned setting == 0
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCS3") == 0 )
				{
					if( setting == 0.0 )			// Test, if returned setting == 0
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCS4") == 0 )
				{
					if( setting == 0.0 )			// Test, if returned setting == 0
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCS5") == 0 )
				{
					if( setting == 0.0 )			// Test, if returned setting == 0
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCS6") == 0 )
				{
					if( setting == 0.0 )			// Test, if returned setting == 0
						PbarDebuncherBPM.initializationResults++;
				}
   				if( name.compareTo("D:BPMCE1") == 0 )
				{
					// Only a setting of exactly 19.0 counts; nearby values do not.
					if( setting == 19.0 )			// Test, if returned setting == 19
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCE2") == 0 )
				{
					if( setting == 19.0 )			// Test, if returned setting == 19
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCE3") == 0 )
				{
					if( setting == 19.0 )			// Test, if returned setting == 19
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCE4") == 0 )
				{
					if( setting == 19.0 )			// Test, if returned setting == 19
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCE5") == 0 )
				{
					if( setting == 19.0 )			// Test, if returned setting == 19
						PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMCE6") == 0 )
				{
					if( setting == 19.0 )			// Test, if returned setting == 19
						PbarDebuncherBPM.initializationResults++;
				}
			}
			if( initCondition == 2 )
			{
				String name = device.getDeviceName();
				
			    if( classBugs )
				    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Device Name: " + name + " Value = " + setting + " PbarDebuncherBPM.initializationResults = " + PbarDebuncherBPM.initializationResults );

				resultsText.append( " Time: " + PbarDebuncherBPM.timeStamper() + " Device Name: " + name + " Value = " + setting + "\n" );
 				// Each name maps to a fixed slot of warningParameterData. Every report is counted
 				// whatever its value, and a device reported twice is counted twice and overwrites
 				// its slot.
 				if( name.compareTo("D:BPMGA1") == 0 )
				{
					warningParameterData[0] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMGA2") == 0 )
				{
					warningParameterData[1] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMGA3") == 0 )
				{
					warningParameterData[2] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMGA4") == 0 )
				{
					warningParameterData[3] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMGA5") == 0 )
				{
					warningParameterData[4] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMGA6") == 0 )
				{
					warningParameterData[5] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMFI1") == 0 )
				{
					warningParameterData[6] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMFI2") == 0 )
				{
					warningParameterData[7] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMFI3") == 0 )
				{
					warningParameterData[8] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMFI4") == 0 )
				{
					warningParameterData[9] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMFI5") == 0 )
				{
					warningParameterData[10] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMFI6") == 0 )
				{
					warningParameterData[11] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMTI1") == 0 )
				{
					warningParameterData[12] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMTI2") == 0 )
				{
					warningParameterData[13] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMTI3") == 0 )
				{
					warningParameterData[14] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMTI4") == 0 )
				{
					warningParameterData[15] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMTI5") == 0 )
				{
					warningParameterData[16] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMTI6") == 0 )
				{
					warningParameterData[17] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMPS1") == 0 )
				{
					warningParameterData[18] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMPS2") == 0 )
				{
					warningParameterData[19] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMPS3") == 0 )
				{
					warningParameterData[20] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMPS4") == 0 )
				{
					warningParameterData[21] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMPS5") == 0 )
				{
					warningParameterData[22] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				if( name.compareTo("D:BPMPS6") == 0 )
				{
					warningParameterData[23] = setting;			// Place setting in data array
					PbarDebuncherBPM.initializationResults++;
				}
				
			}
		}
	}

/** <p>
 * ReadingCallback from DaqJob. Records the returned reading and
 * counts each MUX device reading above 255
 * in PbarDebuncherBPM.initializationResults.</p>
 *
 */
	public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
		if (error == 0)
		{
			String name = device.getDeviceName();
			
		    if( classBugs )
			    System.out.println("Time: " + PbarDebuncherBPM.timeStamper() + " Device Name: " + name + " Value = " + reading);

			resultsText.append( " Time: " + PbarDebuncherBPM.timeStamper() + " Device Name: " + name + " Value = " + reading + "\n" );
			if( name.compareTo("D:BPMUX1") == 0 )
			{
				// The test is strictly greater, so a reading of exactly 255 does not count.
				if( reading > 255.0 )			// Test, if returned reading > 255 as intended
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMUX2") == 0 )
			{
				if( reading > 255.0 )			// Test, if returned reading > 255 as intended
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMUX3") == 0 )
			{
				if( reading > 255.0 )			// Test, if returned reading > 255 as intended
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMUX4") == 0 )
			{
				if( reading > 255.0 )			// Test, if returned reading > 255 as intended
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMUX5") == 0 )
			{
				if( reading > 255.0 )			// Test, if returned reading > 255 as intended
					PbarDebuncherBPM.initializationResults++;
			}
			if( name.compareTo("D:BPMUX6") == 0 )
			{
				if( reading > 255.0 )			// Test, if returned reading > 255 as intended
					PbarDebuncherBPM.initializationResults++;
			}
		}
	}

/** <p>
 * Called to create the progress bar and supporting frame
 * definitions setting the start and end points for the bar,
 * as well as a boolean flag to set this to indeterminate.
 * A determinate bar also paints its progress string.
 * </p>
 *
 * @param start, Start point of progress bar.
 * @param end, End point of progress bar.
 * @param title, Title displayed on the progress bar graphics panel.
 * @param state, Boolean flag set to true if progress bar is indeterminate, if false, then it is determinate.
 */
    private void createProgressBar(int start, int end, String title, boolean state)
    {
		testingProgress = new JProgressBar(start, end);
		// With state true the bar is indeterminate, so its start and end range shows no progress.
		// The progress string is painted only for a determinate bar.
		testingProgress.setIndeterminate(state);
		testingProgress.setEnabled(true);
		testingProgress.setVisible(true);
		if( !state)
			testingProgress.setStringPainted( true );
		testingProgressFrame = new JSimpleControlsFrame();
		testingProgressFrame.setSize(400, 75);
		testingProgressFrame.getContentPane().setLayout(new GridLayout(1, 1));
		testingProgressFrame.getContentPane().add(testingProgress);
		testingProgressFrame.setTitle(title);
		testingProgress.setEnabled(true);
		testingProgressFrame.setVisible(true);
		testingProgressFrame.setLocationRelativeTo(null);
    }

/** <p>
 * Checks the warning parameter settings. The 24 stored settings are
 * split into 4 sets of 6 (gain, filter points, conversion timer, prescale)
 * and each set is compared for equality.</p>
 * 
 * @return warningCheckResult, 1 if any set contains differing values, 0 otherwise.
 */
	private int checkWarningDeviceValues()
	{
		// This local shadows the field of the same name. The field is set from this return value
		// in startInitCheck().
		int warningCheckResult = 0;
		int j = 0;

		// One array is reused for all four sets; every slot is overwritten before each comparison.
		double[] equalsCheck = new double[6];		// One set of 6 channel settings
	    int i = 0;

		// The 24 entries are taken as four consecutive runs of six, in the layout given on
		// warningParameterData. A change to the array size or set size must change this bound and
		// the index test below together.
		for( j = 0; j < 24; j++ )
		{
			equalsCheck[i] = warningParameterData[j];
			if( classBugs )
				System.out.println("Assigning equalsCheck: " +  i + " to warningParameterData: " + j);
				// Since i only runs from 0 to 5, this fires only when i is 5, after slots 0 to 5
				// are filled. Setting i to -1 lets the i++ below restart it at 0. With j from 0 to
				// 23 it fires at j = 5, 11, 17 and 23, once per set of six.
				if( (i % 5) == 0 && i != 0 )		// Set is full, compare it and start the next one
				{
					i = -1;
					warningCheckResult |= doComparison( equalsCheck );
				}
			i++;
		}
		return warningCheckResult;
	}

/** <p>
 * Compares every value of a set against all following values. </p>
 * 
 * @param equalsCheck[] containing the settings of one set of devices.
 * @return comparisonCheck, 1 if any two values differ, 0 if all are equal.
 */
	private int doComparison( double[] equalsCheck )
	{
	    int comparisonCheck = 0;
		int i = 0;

	    for( int j = 1; j < 6; j++ )
	    {
			// This is an exact double comparison, so settings that differ by any amount count as
			// unequal. Once set to 1 the result never returns to 0.
			if( equalsCheck[i] != equalsCheck[j] )
				comparisonCheck = 1;

		    if( classBugs )
			    System.out.println("Checking equalsCheck: " +  i + " against equalsCheck: " + j + " comparisonCheck = " + comparisonCheck );
			// When j reaches 5 the base index moves up and j restarts at the new base, so the
			// loop's j++ makes it base + 1. The pairs visited are (0,1..5), (1,2..5), (2,3..5),
			// (3,4..5) and (4,5), 15 comparisons in all. The loop ends when j passes 5 with i at
			// 4.
			if( j == 5 && i < 4 )		// Move to the next base value
			{
				i += 1;
				j = i;
			}
	    }
	    return comparisonCheck;
	}

/**
 * Set/reset class level debug messages. </p>
 *
 * @param Boolean flag to set or reset messages.
 */
    public static void setClassBugs(boolean onOff) { classBugs = onOff; }

/**
 * Check if messages class level active. </p>
 *
 * @return classBugs Boolean flag to true if messages active, false otherwise.
 */
    public static boolean isClassBugs() { return classBugs; }

	public String toString() {
		// This gives the same format as Object.toString(): the class name, '@', then the hash code
		// in hex.
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }
}
