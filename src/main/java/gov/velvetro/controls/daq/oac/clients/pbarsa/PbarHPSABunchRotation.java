/*
 * Watches two state devices and two clock events to decide when to read a swept spectrum analyzer
 * over the network, compute statistics of the measured power spectrum and publish them. The
 * constructor starts a reading job on event 0 for four devices, whose values reach reading() and
 * are stored in the static saveValues, and also starts two client-logging jobs that update()
 * feeds. update() keeps the stacking and BR mode flags in step with V:APSMOD and V:PSA1ST state
 * changes. On event 0x81, with both flags set, it fetches a trace through getScopeData, runs
 * calculateLongitudinalStatistics and writes the results to the client devices and the logger. On
 * event 0 it writes a PNG plot and logs the whole trace. The trace array is the shared state; it
 * is replaced under the object's lock, and the static counters feed reportStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.pbarsa;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Registered as the observer of both clock events and both state events, so every notification
 * enters update(); reading(), settingComplete() and acnetError() are called back by the jobs built
 * here.
 */
public class PbarHPSABunchRotation implements DataEventObserver, ReadingCallback,AcnetErrorCallback,SettingCompleteCallback 
{
	/**
	 * Static debug switch shared by every instance; when true it prints trace lines and stack
	 * traces that are otherwise swallowed.
	 */
	static boolean classBugs = false;
	/**
	 * Each counter is bumped on entry to the method of the same name and is printed by
	 * reportStatistics when nonzero.
	 */
	static int numConstructor = 0;
	static int numUpdate = 0;
	static int numInitializePbarHPSABunchRotationScope = 0;
	static int numSetupTheSwitchTree = 0;
	static int numGetScopeData = 0;
	static int numCalculateLongitudinalStatistics = 0;
	static int numCreateAndWritePlot = 0;
	static int numIsClassBugs= 0;
	static int numSetClassBugs = 0;
	static int numReading = 0;
	static int numSettingComplete = 0;
	static int numTimeStamper = 0;
	static int numReportStatistics = 0;
	static int numScaledWaveformDataPointsNull = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;
	static int numPbarHPSABunchRotationPNGFile = 0;
	
	static double testValue = 1000.0;
	DaqUser user;
	DaqJob testJob;
	/**
	 * The single analyzer connection, used both for the command strings sent during initialization
	 * and for fetching sweeps in getScopeData.
	 */
	HPSAControlIP hpSAControlTest ;
	/**
	 * Rows of {frequency in MHz, level in dBm}, as the plot labels and the dBm-to-linear
	 * conversion use them; null until a fetch succeeds, and null again after a fetch returns
	 * nothing.
	 */
	private double [] [] scaledWaveformDataPoints = (double [] [])null;
	private double centerFrequency;
	private double sigmaFrequency;
	private double frequencyWidth;
	private double fr68;
	private double frm5;
	private double tailPower;
	private double acceptedPower;
	private double totalPower;
	private int harmonicNumber;
	/**
	 * Holds the last harmonic number printed, so the console line appears only when the computed
	 * value changes.
	 */
	private int previousHarmonicNumber = 0;
	private double lowFreq;
	private double highFreq;
	private double skewFrequency;
	private int bin16;
	private int bin84;
	private int bin025;
	private int bin975;
	/**
	 * calculateLongitudinalStatistics declares a local array with this name and fills that local,
	 * so this static array is not touched by that method.
	 */
	static double[] frequency;
	/**
	 * update() writes indices 0 through 8, so the constructor's input array must have at least
	 * nine entries, or the write to index 8 throws.
	 */
	private double [] settingValue;
	
	OpenAccessClientReadingSettingData [] clientData;
	
	//	limb switch control variables
	private double V_APSMOD_CURRENT_VALUE = 0.0;
	private double V_PSA1ST_CURRENT_VALUE = 0.0;
	
	//	synchronization flags and state machine variables
	private boolean inStackingMode = false;
	private boolean inBRMode = false;
	private boolean setupSpectrumAnalyzer = false;
	
	/**
	 * event00 drives the plot and trace logging and also paces the device reading job; event81
	 * drives the fetch and the statistics.
	 */
	ClockEvent event00;
	ClockEvent event81;
	
	DaqUser sUser;
	
	DaqUser cUser;
	DataSource cFrom;
	DataSource qFrom;
	
	ClientLoggingDisposition cTo;
	ClientLoggingDisposition qTo;
	
	ClientLoggingItem cItem;
	ClientLoggingItem qItem;
	
	DataEvent cEvent;
	DataEvent qEvent;
	
	DaqJobControl cControl;
	DaqJobControl qControl;
	
	DaqJob cJob;
	DaqJob qJob;
	
	/**
	 * Order matters: saveValues uses the same indices, and update() tests index 0, the D:SMDROT
	 * value.
	 */
	static final String [] saveDevices = {"D:SMDROT", "M:TOR109","D:SMDFRV","D:SMDHRM" };
	/**
	 * Static, so a second constructor call reallocates it and resets every saved value to zero for
	 * all instances.
	 */
	static double [] saveValues;
	//	Stacking mode level values
	static double StackingMode = 7.0;
	
	//	Decimal format
	static DecimalFormat df2 = new DecimalFormat("####.00;-####.00");

	
	/**
	 * Builds every job and observer and starts the three long-running jobs before returning; event
	 * callbacks can reach update() as soon as observers are added.
	 */
	public PbarHPSABunchRotation(OpenAccessClientReadingSettingData [] inputClient)
	{
		++numConstructor;
		// Copies the element references, not the objects, so callers still share each client data
		// object.
		clientData = new OpenAccessClientReadingSettingData[inputClient.length];
		settingValue = new double[inputClient.length];
		for ( int i = 0; i < inputClient.length; ++i)
			clientData[i] = inputClient[i];

		user = new DaqUser("HPSABunchRotation");

		sUser = new DaqUser("Setting State Device V:PSA1ST");

		// Only creates the analyzer control object, on port 5025; commands are first sent from
		// initializePbarHPSABunchRotationScope.
		hpSAControlTest = new HPSAControlIP( "203.0.113.5",5025);
		event00 = new ClockEvent(0);
		event00.addObserver(this);
		event81 = new ClockEvent(0x81);
		event81.addObserver(this);
		//		notify for changes in the state devices

		EventDataItem stateEventItem = new EventDataItem();
		stateEventItem.add( new StateEvent("V:APSMOD", (byte)4), this);
		stateEventItem.add( new StateEvent("V:PSA1ST", (byte)4), this);
		// Once observation starts, each state change of either device comes back to update() as a
		// StateEvent.
		stateEventItem.startObserving( new AcceleratorSource(), 0L);
		// reading request 
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		int i;
		int nDevices = saveDevices.length;
		for (i = 0; i < nDevices; ++i)
			item.addDevice(new AcceleratorDevice(saveDevices[i]));
		DataSource from = new AcceleratorSource();
		DaqJobControl control = new DaqJobControl();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

		// Readings of the four saveDevices are collected on event 0 and delivered to reading()
		// through the delegating disposition.
		testJob = new DaqJob(from, to, item, event00, user, control);

		//	Client logging stuff
		cUser = new DaqUser("BunchRotationClient");
		cFrom = new ClientLoggingSource();
		qFrom = new ClientLoggingSource();

		// If either disposition constructor throws, the failure is silent unless classBugs is set,
		// and the matching field stays null when the logging job is built below.
		try {
			cTo = new ClientLoggingDisposition("EStats");
			qTo = new ClientLoggingDisposition("QRay1");
		}
		catch (Exception e) {			
			if (classBugs)
				e.printStackTrace();	
		}
		cItem = new ClientLoggingItem(true,this);
		qItem = new ClientLoggingItem(false,this);
		cEvent = new DefaultDataEvent();
		qEvent = new DefaultDataEvent();
		cControl = new DaqJobControl();
		qControl = new DaqJobControl();
		cJob = new DaqJob(cFrom,cTo,cItem,cEvent,cUser,cControl);
		// Both logging jobs run under the same DaqUser but with separate controls, so they start
		// and stop independently.
		qJob = new DaqJob(qFrom,qTo,qItem,qEvent,cUser,qControl);

		// Start order is reading job, then cJob, then qJob; an exception in any step skips the
		// steps after it, and the constructor still returns.
		try {
			testJob.start();
			testJob.waitForSetup();
			cJob.start();
			cJob.waitForSetup();
			qJob.start();
			qJob.waitForSetup();
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Unable to get testJob going");
		}
		
		saveValues = new double[nDevices];

		for (i = 0; i < nDevices; ++i) {
			saveValues[i] = 0.0;
		}
	}
	
	/**
	 * Handles both kinds of notification in one pass: state events update the mode flags, and
	 * clock events 0 and 0x81 publish or compute data; other clock numbers fall through to default
	 * and do nothing.
	 */
	public void update(DataEvent request, DataEvent reply) 
	{
		++numUpdate;
		if (reply instanceof StateEvent) {
			StateEvent event = (StateEvent)reply;
			if(event.deviceName().compareTo("V:APSMOD") == 0 )
			{
				V_APSMOD_CURRENT_VALUE = event.state();
				//	limb switch is not stacking mode
				if(V_APSMOD_CURRENT_VALUE != 7.0)
				{
					inStackingMode = false;
				}
				else
				{
					inStackingMode = true;
					setupSpectrumAnalyzer = false;
				}
			}	//	end of setting V_APSMOD
			if(event.deviceName().compareTo("V:PSA1ST") == 0 )
			{
				V_PSA1ST_CURRENT_VALUE = event.state();
				//	test if limb switch is in BR mode
				if(V_PSA1ST_CURRENT_VALUE == 1.0)
				{	//	Limb switch has turned ON: set the state device to 2 and enter BR mode
					// Runs a one-shot setting job that writes 2.0 back to V:PSA1ST and blocks this
					// callback until the job completes, so no other update work runs on this
					// thread meanwhile.
					AcceleratorDevicesItem stateItem = new AcceleratorDevicesItem();
					stateItem.addDevice(
							new DelegatingAcceleratorDevice( "V:PSA1ST",
									13, 0, 0,
									new SettingHolder(new Double(2.0)), this ));


					DataSource sfrom = new UserSettingSource();
					DaqJobControl scontrol = new DaqJobControl();
					OnceImmediateEvent sevent = new OnceImmediateEvent();
					AcceleratorDisposition sto = new AcceleratorDisposition();
					sto.enableSettings(true);

					DaqJob stateJob = new DaqJob(sfrom, sto, stateItem, sevent, sUser, scontrol);

					try {
						if ( classBugs == true)
							System.out.println("Starting setting job on state Device");
						stateJob.start();
						if ( classBugs == true)
							System.out.println("Waiting for setting job setup");
						stateJob.waitForSetup();
						stateJob.waitForCompletion();
						stateJob.stop();
					}
					catch (Exception exc) {
						System.out.println("Exception performing setting job" + exc.getMessage());
					}
					
					// BR mode is entered even when the setting job threw, since the catch only
					// prints the message.
					inBRMode = true;
					setupSpectrumAnalyzer = false;
				} //	end of V_PSA1ST == 1.0
				else if (V_PSA1ST_CURRENT_VALUE == 2.0)
				{
					inBRMode = true;
				}
				else
				{
					inBRMode = false;
					setupSpectrumAnalyzer = false;
				}
			} // end of setting V_PSA1ST
		}	// end of state event if statement
		// A StateEvent is not a ClockEvent, so only one of the two branches runs for a given
		// reply.
		if(reply instanceof ClockEvent)
		{
			//	Get current time
			Date now = new Date();
			int eventNumber = ((ClockEvent)reply).getClockEventNumber();
			if(classBugs)
				System.out.println("OAC Pbarsa Bunch Rotation Saw clock event $"+Integer.toHexString(eventNumber).toUpperCase()+" "+ eventNumber);
			switch(eventNumber)
			{
			case 0:
				if(classBugs)
					System.out.println("OAC Pbarsa Bunch Rotation saw clock event $"+Integer.toHexString(eventNumber).toUpperCase());
				if(classBugs)
					System.out.println("OAC Pbarsa Pushing Bunch Rotation SA data at " + now);
				//	Test if BR is disabled
				if(saveValues[0] == 1.0)
				{
					inBRMode = false;
					setupSpectrumAnalyzer = false;
				}
				else
					inBRMode = true;
				//	Make the plots
				try{
					// Plots whatever trace the last 0x81 fetch left, which may be null;
					// createAndWritePlot then returns early.
					createAndWritePlot();
				}catch(Exception   e){
					if(classBugs)
						e.printStackTrace();
				}
				//	Also client log the spectrum array
				//	First write the number of points in the array
				try {
					if ( classBugs == true)
						System.out.println("filling brdisp device in logger");
					//	Prevent proceeding with an empty array
					if(scaledWaveformDataPoints == null)
					{
						// Returning here ends update(); nothing follows the switch for event 0, so
						// only the logging is skipped.
						++numScaledWaveformDataPointsNull;
						return;
					}
					// Log layout: element 0 is the point count, [1] and [2] the first and last
					// frequencies, then the levels from [3]; with 1001 points the levels fill
					// D:BRDISP[3] through D:BRDISP[1003], while qItem gets every value under the
					// bare name in the same order.
					cItem.queue("D:BRDISP", now, scaledWaveformDataPoints.length);
					qItem.queue("D:BRDISP", now, scaledWaveformDataPoints.length);
					//		Then the array points
					cItem.queue("D:BRDISP[1]" , now, scaledWaveformDataPoints[0][0]);
					qItem.queue("D:BRDISP" , now, scaledWaveformDataPoints[0][0]);
					cItem.queue("D:BRDISP[2]" , now, scaledWaveformDataPoints[scaledWaveformDataPoints.length-1][0]);
					qItem.queue("D:BRDISP" , now, scaledWaveformDataPoints[scaledWaveformDataPoints.length-1][0]);
					// The null test is repeated under the lock that getScopeData holds while
					// replacing the array, so the loop reads one array from start to end.
					synchronized (this){
					//	Prevent proceeding with an empty array
					if(scaledWaveformDataPoints == null)
					{
						++numScaledWaveformDataPointsNull;
						return;
					}

					String device;
					for(int i = 0; i < scaledWaveformDataPoints.length; ++i)
					{
						device = "D:BRDISP[" + (i+3) + "]";
						cItem.queue(device , now, scaledWaveformDataPoints[i][1]);
						qItem.queue("D:BRDISP" , now, scaledWaveformDataPoints[i][1]);
					}
					}	// end synchronized
					//	Flush queued values 
					cItem.flush();
					qItem.flush();
				}	//	end of try to client log the spectrum
				catch(Exception ex){
					ex.printStackTrace();
					System.out.println("PbarHPSABunchRotation, catch, Time: " + timeStamper() + " Failure in client logging job"
							+ ", array: " + scaledWaveformDataPoints);
				} //  end of trap if client logging failure
				break;
			case 0x81:
				// Nothing is fetched or published unless both modes are on, so a trace from an
				// earlier BR period remains for event 0 to plot and log.
				if(inStackingMode && inBRMode)
				{
					//	Reset the spectrum analyzer parameters if this is the first in BR
					if(setupSpectrumAnalyzer)
					{	//	Initialize the spectrum analyzer
						// Initialization runs only when setupSpectrumAnalyzer is true, and
						// clearing the flag afterwards keeps it to once per request.
						initializePbarHPSABunchRotationScope();
						setupSpectrumAnalyzer = false;
					}
					//	Get the data from the _SA front panel
					getScopeData();
					//	No statistics without analyzer data
					if(scaledWaveformDataPoints == null)
					{
						// getScopeData leaves the field null when the analyzer returned no trace,
						// and the statistics would then fail on the array length.
						++numScaledWaveformDataPointsNull;
						break;
					}
					//	Compute some statistics from the data
					calculateLongitudinalStatistics();
					// getScopeData has already computed these from the same array; this second run
					// gives the same values unless another fetch replaced the array in between.
					settingValue[0] = centerFrequency;
					settingValue[1] = sigmaFrequency;
					settingValue[2] = frequencyWidth;
					settingValue[3] = fr68;
					settingValue[4] = frm5;
					settingValue[5] = tailPower;
					settingValue[6] = skewFrequency;
					settingValue[7] = acceptedPower;
					settingValue[8] = totalPower;
					try {
						// Entries 0 to 7 go both to the matching client device through putScaled
						// and to the logger under that device's name; an exception at any entry
						// skips the remaining entries and the flush.
						for( int i =0; i < 8; ++i){
							clientData[i].putScaled(settingValue[i]);
							cItem.queue(clientData[i].getDevice().getDeviceName(), now, settingValue[i]);
						}
						//	Flush queued values
						cItem.flush();
					}
					catch (Exception  e){
						if(classBugs)
							e.printStackTrace();
					}	//	end of try putting computed parameters
				}
				break;
			default:
				break;
			} // end of switch
		} //	end of ClockEvent if statement
	}	//	end of update
	//	initialize the _SA
	private int initializePbarHPSABunchRotationScope()
	{
		++numInitializePbarHPSABunchRotationScope;
		/*******************************************************************
		 * 		 Define MESSAGE-based commands
		 *******************************************************************/
		String setCommand;

		//first reset unit to factory defaults
		setCommand="SYST:PRES ";
		// The preset must come first, because a reset after the other commands would undo them.
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		setCommand="DISP:WIND:TRAC:Y:RLEV -70 dBm";
		hpSAControlTest.hpSASendScopeCommand(setCommand);
		setCommand="SENS:POW:RF:ATT 0";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		double cfreq = 4.275860446;
		// String concatenation of the double gives "FREQ:CENT 4.275860446 GHZ".
		setCommand="FREQ:CENT "+cfreq + " GHZ";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		setCommand="FREQ:SPAN 700 KHZ";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		setCommand="BAND:VID 1 KHZ";
		hpSAControlTest.hpSASendScopeCommand(setCommand);
		setCommand="DISP:WIND:TRAC:Y:PDIV 5 DB";
		hpSAControlTest.hpSASendScopeCommand(setCommand);
		setCommand="SENS:AVER:COUNT 7";
		hpSAControlTest.hpSASendScopeCommand(setCommand);
		setCommand="SENS:AVER ON";
		hpSAControlTest.hpSASendScopeCommand(setCommand);
		setCommand="TRIG:SOUR EXT2";
		hpSAControlTest.hpSASendScopeCommand(setCommand);

		return setupTheSwitchTree();
	} //	end of initializePbarHPSABunchRotationScope
	//	Put the switch tree into BR at RF tuning station
	private int setupTheSwitchTree()
	{
		// Writes three devices in one blocking setting job, with each device's completion reported
		// to settingComplete() through the delegating device.
		++numSetupTheSwitchTree;
		
		DataEvent event = new OnceImmediateEvent(); // used to trigger 
		AcceleratorDevicesItem ritem = new AcceleratorDevicesItem();
		
		ritem.addDevice(
				new DelegatingAcceleratorDevice( "A:S41SB3",
						13, 0, 0,
						new SettingHolder(new Double(2.0)), this ));
		ritem.addDevice(
				new DelegatingAcceleratorDevice( "D:S6D117",
						13, 0, 0,
						new SettingHolder(new Double(1.0)), this ));
		ritem.addDevice(
				new DelegatingAcceleratorDevice( "A:S8A115",
						13, 0, 0,
						new SettingHolder(new Double(3.0)), this ));

		DataSource rfrom = new UserSettingSource();
		DaqJobControl rcontrol = new DaqJobControl();
		DataSource rto = new AcceleratorDisposition();
		((AcceleratorDisposition)rto).enableSettings(true);

		// Runs under the same DaqUser as the reading job built in the constructor.
		DaqJob settingJob = new DaqJob(rfrom, rto, ritem, event, user, rcontrol);

		try {
			if ( classBugs == true)
				System.out.println("Starting setting job");
			settingJob.start();
			if ( classBugs == true)
				System.out.println("Wait for setup");
			settingJob.waitForSetup();
			if ( classBugs == true)
				System.out.println("Wait for completion");
			settingJob.waitForCompletion();
			if ( classBugs == true)
				System.out.println("Stopping setting job");
			settingJob.stop();
			// Success requires start, setup, completion and stop to finish without an exception;
			// any exception yields -1, and the message is printed only in debug mode.
			return 0;
		}
		catch (Exception ex) {
			if ( classBugs == true)
				System.out.println("Time: " + timeStamper() + " Failure in starting switch tree settings job ");
			return -1;
		}
	} //	end of setupTheSwitchTree

	//	Get the data from the _SA screen
	private void getScopeData()
	{
		// Holds the object lock for the whole fetch, statistics and plot, so the logging loop in
		// update() cannot read a half-replaced array.
		++numGetScopeData;
		//	Get the current array of doubles that will be parsed to get statisics
		//	Only use the current data in the statistics computation calculateLongitudinalStatistics
		synchronized(this) {
			// Clearing first means a failed fetch leaves null rather than the previous trace, so
			// stale data never reaches the statistics.
			scaledWaveformDataPoints = (double [] [])null;
			scaledWaveformDataPoints = hpSAControlTest.hpSAGetSweepWaveform(0);
			if(scaledWaveformDataPoints != null)
			{
				if(classBugs)
					System.out.println("OAC Pbarsa got data, doing computations");
				// Runs only on a non-null trace; the statistics and the plot both come from this
				// same array.
				calculateLongitudinalStatistics();
				//	Write the plot
				createAndWritePlot();
			}
			else
			{
				if(classBugs)
					System.out.println("OAC Pbarsa did not get data");
			}
		}
	}	//	end of getScopeData
	/**
	 * Needs at least 501 rows because bin 500 sets the harmonic number and bins 200 to 300 feed
	 * the tail power; results go into instance fields, not a return value.
	 */
	public void calculateLongitudinalStatistics(){
		/*
		 * Statistics of the longitudinal power spectrum (dBm converted to linear power):
		 * the noise per bin comes from the quietest 10-bin window; with the noise removed
		 * and the dc bin skipped, compute center frequency, sigma, skewness, the 95% and
		 * 68% widths, the fraction of power between lowFreq and highFreq, total power
		 * and the tail power in bins 200 to 300.
		 */
		++numCalculateLongitudinalStatistics;
		int i, n;
		double sumPower = 0.0, binPower, sumFreqPower = 0.0, minPower, noisePower;
		double[] sumIntPower;
		double[] frequency;
		double lFreq, hFreq;
		double sumPower2 = 0.0, sumAccPower;
		double sumPower3 = 0.0;

		n = scaledWaveformDataPoints.length;
		// Bin 500's frequency in Hz divided by 590018, rounded by adding 0.5 and truncating: a
		// reading of 4275.860446 MHz gives exactly 7247.0, so harmonicNumber is 7247.
		harmonicNumber = (int) (0.5+(scaledWaveformDataPoints[500][0]*1.0e6)/590018.0);
		// Both bounds scale with the harmonic number, which cancels later when they are divided by
		// it again.
		lowFreq = harmonicNumber*0.5899940965023633;
		highFreq = harmonicNumber*0.5900419034976367;

		if (previousHarmonicNumber != harmonicNumber){
			System.out.println("PbarHPSABunchRotation, harmonicNumber: "+harmonicNumber);
			previousHarmonicNumber = harmonicNumber;
		}

		sumIntPower = new double[n];
		frequency = new double[n];
		sumIntPower[0]=0.0;
		sumFreqPower = 0.0;

		//	Noise estimate: minimum running power over 10 bins
		for(i = 0; i < 10; ++i){
			// Converts dBm to linear power as 10^(dBm/10): -70 dBm becomes 1e-7 mW.
			binPower = Math.pow(10.0, scaledWaveformDataPoints[i][1]/10.0);
			sumPower += binPower;
		}
		minPower = sumPower;

		// Slides a 10-bin window one bin at a time, adding the new bin and dropping the oldest,
		// and keeps the smallest window sum seen.
		for(i = 10; i < n; ++i){
			sumPower += Math.pow(10.0, scaledWaveformDataPoints[i][1]/10.0) - 
					Math.pow(10.0, scaledWaveformDataPoints[i-10][1]/10.0);
			if(sumPower < minPower) minPower = sumPower;
		}

		// Per-bin noise is the quietest window's mean: ten bins at -90 dBm sum to 1e-8, giving
		// 1e-9 per bin.
		noisePower = minPower/10.0;
		sumPower = 0.0;

		//	Scale the bin frequency in MHz to Hz per harmonic
		for (i = 0; i < n; ++i){
			// Converts MHz to Hz and divides by the harmonic number, so every later frequency
			// statistic is per harmonic.
			frequency[i] = (scaledWaveformDataPoints[i][0]*1.0e6/(double)(harmonicNumber));
		}

		//	Compute area of the spectrum trace
		// ignore dc point
		for (i = 1; i < n; ++i){
			// Bin 0 is skipped, so sumIntPower[0] stays 0 and each later entry is the cumulative
			// noise-free power up to that bin.
			binPower = Math.pow(10.0, scaledWaveformDataPoints[i][1]/10.0) - noisePower;
			sumPower += binPower;
			sumFreqPower += frequency[i]*binPower;
			sumIntPower[i] = sumIntPower[i-1] + binPower;
		}
		//	Compute signal center frequency weighted by signal intensity
		centerFrequency = sumFreqPower /sumPower;
		//	Compute sigma of pdf power spectrum
		for (i = 1; i < n; ++i){
			binPower = Math.pow(10.0, scaledWaveformDataPoints[i][1]/10.0) - noisePower;
			sumPower2 += Math.pow((frequency[i]-centerFrequency), 2.0) * binPower;
		}
		// Power-weighted standard deviation around the center frequency.
		sigmaFrequency = Math.sqrt(sumPower2/sumPower);

		//	Compute skewness of pdf power spectrum
		for (i = 1; i < n; ++i){
			binPower = Math.pow(10.0, scaledWaveformDataPoints[i][1]/10.0) - noisePower;
			sumPower3 += Math.pow((frequency[i]-centerFrequency), 3.0) * binPower;
		}
		// Third central moment divided by sigma cubed, since (sumPower2/sumPower)^1.5 equals
		// sigmaFrequency^3.
		skewFrequency = (sumPower3/sumPower)/Math.pow((sumPower2/sumPower), 1.5);

		//	frequencyWidth spans 2.5% to 97.5% of the integrated power, fr68 spans 16% to 84%
		bin025 = 0;
		// Defaults make the widths span the whole trace if no cumulative fraction falls below a
		// threshold.
		bin975 = n - 1;
		bin16 = 0;
		bin84 = n - 1;

		for (i = 0; i < n; ++i) {
			// Each index ends as the last bin whose cumulative fraction is below its threshold:
			// with fractions 0, 0.01, 0.03, bin025 ends at 1.
			if(sumIntPower[i]/sumPower < 0.025)  bin025 = i;
			if(sumIntPower[i]/sumPower < 0.975)  bin975 = i;
			if(sumIntPower[i]/sumPower < 0.16)  bin16 = i;
			if(sumIntPower[i]/sumPower < 0.84)  bin84 = i;
		}	
		frequencyWidth = (frequency[bin975] - frequency[bin025]); 
		fr68 = frequency[bin84] - frequency[bin16]; 

		// calculate power accepted between lowFreq and highFreq
		sumAccPower = 0.0;
		// Because lowFreq and highFreq were built as harmonicNumber times a constant, this gives
		// fixed bounds of 589994.0965 Hz and 590041.9035 Hz whatever the harmonic.
		lFreq = lowFreq*1.0e6/harmonicNumber;
		hFreq = highFreq*1.0e6/harmonicNumber;
		for (i = 0; i < n; ++i){
			if (frequency[i] > lFreq && frequency[i] < hFreq)  {
				// calculate only accept range
				binPower = Math.pow(10.0, scaledWaveformDataPoints[i][1]/10.0) - noisePower;
				// add up power for this bin
				sumAccPower += binPower ;
			} //	end of bins within acceptable frequency range
		}	//	end of calculation of total accepted power   
		//	ratio of accepted power to total power (in linear scale)
		acceptedPower =  sumAccPower/sumPower; 
		// The dBm-derived sum is in mW, so the 1e9 factor expresses it in picowatts.
		totalPower = sumPower * 1.e9;

		//	Compute tail power
		tailPower = 0.0;
		// Bins 200 through 300 inclusive, 101 bins.
		for (i = 200; i < 301; ++i){
			tailPower  +=  Math.pow(10.0, scaledWaveformDataPoints[i][1]/10.0) - noisePower;
		}
		// Dividing by one percent of the total gives a percentage: a tail equal to 5% of sumPower
		// yields 5.0.
		tailPower /= sumPower * 0.01;
	}	//	end of calculateLongitudinalStatistics

	//	Plot the spectrum into a PNG file
	public void createAndWritePlot()
	{
		// Draws the trace as frequency against dBm and overwrites the same PNG on every call, so
		// only the latest plot survives.
		++numCreateAndWritePlot;
		if(scaledWaveformDataPoints == null)
		{
			++numScaledWaveformDataPointsNull;
			return;
		}
		int n = scaledWaveformDataPoints.length;
		String xAxisLabel = new String("Frequency (MHz)");
		String yAxisLabel = new String("dBm");
		XYSeries series1 = new XYSeries("Debuncher Longitudinal Power Spectrum");
		for (int i = 0; i < n; ++i)
			series1.add(scaledWaveformDataPoints[i][0], scaledWaveformDataPoints[i][1]);
		XYSeriesCollection data = new XYSeriesCollection(series1);
		Date now = new Date();
		String title = "Debuncher Power Spectrum @ " + now;
		JFreeChart chart = ChartFactory.createXYLineChart(title, xAxisLabel, yAxisLabel, data,
				PlotOrientation.VERTICAL, true, true, false);
		XYPlot xPlot = (XYPlot)chart.getPlot();
		// The directory comes from Monitor's "plots" entry; the counter below counts write
		// attempts, not successful writes.
		String directory = Monitor.fileDirectory("plots");
		++numPbarHPSABunchRotationPNGFile;
		String fileName = "debuncherBRPowerSpectrum.png";
		File file = new File(directory, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Fixed 680 by 420 pixel image; any write error is printed and the method returns
			// normally.
			ChartUtilities.writeChartAsPNG(fos, chart, 680, 420);
			fos.flush();
			fos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}	//	end of createAndWritePlot

	/**
	 * Static, so the setting applies to every instance at once.
	 */
	public static boolean isClassBugs(){
		++numIsClassBugs;
	return classBugs;
	}
	public static void setClassBugs(boolean onOff)
	{
		++numSetClassBugs;
		classBugs = onOff;
	}


	/**
	 * Stores a reading in saveValues at the index of the matching saveDevices name; a nonzero
	 * error keeps the previous value, and an unknown name changes nothing.
	 */
	public void reading(WhatDaq device, int element, int error, java.util.Date timestamp, CollectionContext context, double reading) 
	{
		++numReading;
		int nDevices = saveDevices.length;
		if( error == 0)
		{
			for (int i = 0; i < nDevices; ++i){
				StringBuffer sBuff = new StringBuffer(saveDevices[i]);
				// contentEquals compares the characters of the device name with the buffer, so
				// matching is by exact text.
				if(device.getDeviceName().contentEquals(sBuff))
				{
					//	Save the value
					saveValues[i] = reading;
					if ( classBugs == true)
						System.out.println(device.getDeviceName() + " = " + reading);
				}
			}
		}
	}
	
	/**
	 * Only reports the outcome; a failed setting does not roll back the mode flags update() has
	 * already set.
	 */
	public void settingComplete(WhatDaq device, int element, int error, java.util.Date timestamp, CollectionContext context) 
	{
		++numSettingComplete;
		if( error != 0)
		{
			System.out.println(new Date() + ": setting failed " + AcnetError.getText(error));
		}	
		else System.out.println("setting worked" + device.getDeviceName());

	}
	
	public void acnetError(Object obj,  int error)
	{
		if(error != 0)
		{
			// Masks to the low 16 bits before printing, so -1 prints as "ffff".
			System.out.println("BunchRotation, acnetError callback " + obj +", "+ Integer.toHexString(error & 0xffff ));
		}
	}
	/**
	 * Returns the current time in Date.toString form for log messages.
	 */
	public static String timeStamper()
	{
		++numTimeStamper;
		Date date = new Date();
		return date.toString();
	}	//	end of timeStamp
	static public String reportStatistics(){
		// This counter is raised before the checks below, so its line is always printed, while
		// every other counter appears only when nonzero.
		++numReportStatistics;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nPbarHPSABunchRotation:");
		if(numConstructor != 0)
			returnBuffer.append("\r\n\tnumConstructor: " + numConstructor);
		if(numUpdate != 0)
			returnBuffer.append("\r\n\tnumUpdate: " + numUpdate);
		if(numInitializePbarHPSABunchRotationScope != 0)
			returnBuffer.append("\r\n\tnumInitializePbarHPSABunchRotationScope: " + numInitializePbarHPSABunchRotationScope);
		if(numSetupTheSwitchTree != 0)
			returnBuffer.append("\r\n\tnumSetupTheSwitchTree: " + numSetupTheSwitchTree);
		if(numGetScopeData != 0)
			returnBuffer.append("\r\n\tnumGetScopeData: " + numGetScopeData);
		if(numCalculateLongitudinalStatistics != 0)
			returnBuffer.append("\r\n\tnumCalculateLongitudinalStatistics: " + numCalculateLongitudinalStatistics);
		if(numCreateAndWritePlot != 0)
			returnBuffer.append("\r\n\tnumCreateAndWritePlot: " + numCreateAndWritePlot);
		if(numIsClassBugs != 0)
			returnBuffer.append("\r\n\tnumIsClassBugs: " + numIsClassBugs);
		if(numSetClassBugs!= 0)
			returnBuffer.append("\r\n\tnumSetClassBugs: " + numSetClassBugs);
		if(numReading != 0)
			returnBuffer.append("\r\n\tnumReading: " + numReading);
		if( numSettingComplete != 0)
			returnBuffer.append("\r\n\tnumSettingComplete: " + numSettingComplete);
		if(numTimeStamper != 0)
			returnBuffer.append("\r\n\tnumTimeStamper: " + numTimeStamper);
		if(numScaledWaveformDataPointsNull != 0)
			returnBuffer.append("\r\n\tnumScaledWaveformDataPointsNull: " + numScaledWaveformDataPointsNull);
		if(numStub != 0)
			returnBuffer.append("\r\n\tnumStub: " + numStub);
		if(numDownloadComplete != 0)
			returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if(numActivation != 0)
			returnBuffer.append("\r\n\tnumActivation: " + numActivation);
		if(numTermination != 0)
			returnBuffer.append("\r\n\tnumTermination: " + numTermination);
		if(numPbarHPSABunchRotationPNGFile != 0)
			returnBuffer.append("\r\n\tnumPbarHPSABunchRotationPNGFile: " + numPbarHPSABunchRotationPNGFile);
		if(numReportStatistics != 0)
			returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}	//	end of reportStatistics
}	//	end of PbarHPSABunchRotation
