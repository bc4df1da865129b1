package gov.velvetro.controls.daq.oac.clients.flxcap;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.TimerChannel;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;
import java.util.Date;

/**
 * Receives its own reading results, because readACNETDevices hands this object to
 * DelegatingCallbackDisposition.
 */
public final class FluxCapacitorCalculate implements DataEventObserver,
		SettingCallback, ReadingCallback, DbServer.Constants,
		DigitalStatusCallback {

	DaqUser user = null;

	private long deltaTime = 2000;

	private DaqJob acnetReadingDAQjob = null;

	/**
	 * Debug switch shared by all instances. When true, progress is printed to stdout and written
	 * to the client log.
	 */
	private static boolean classBugs = false;

	private TDS3xxxScopeControl fluxCapacitorScope = null;

	private double a_shtnum = 0.0;
	private TimerChannel D_AP10M3 = null;
	private TimerChannel D_MOUNTT = null;
	private TimerChannel D_MOUNTM = null;
	private final int[] D_MOUNTT_EVENTS = { 145, 15 };
	private final int[] D_MOUNTM_EVENT = { 122 };

	private double D_R1LLPS = 0.0;
	/**
	 * The mux checks in setting() compare this against 7.0, where stacking values are expected,
	 * and 12.0, where extraction values are expected.
	 */
	private double V_APSMOD_CURRENT_VALUE = 0.0;

	/**
	 * Both flags are static and shared by every instance. fluxing holds off the Jello Display
	 * download, and initializingFluxCapScope is set while a Flux Capacitor download runs.
	 */
	private static boolean initializingFluxCapScope = false;
	private static boolean fluxing = false;

	// arrays for the A:MXADxx devices ****************
	private final String[] deviceNames = { "A:MXAD00", "A:MXAD01", "A:MXAD02",
			"A:MXAD03" };
	/**
	 * Parallel to deviceNames: entry i is the value written to deviceNames[i]. The stacking values
	 * go with the Flux Capacitor mode and the extraction values with the Jello Display mode.
	 */
	private final double[] stackingDeviceValues = { 11.0, 3.0, 4.0, 6.0 };
	private final double[] extractionDeviceValues = { 13.0, 7.0, 7.0, 7.0 };

	private OpenAccessClientReadingSettingData fluxCapacitorAcnetDevices[] = null;
	private OpenAccessClientLog clientLog = null;
	///////////////////////////////////////////////////////////

	private BasicStatus D_SCP10RStatus = null;
	/**
	 * Counts consecutive failed scope downloads for either mode. It is cleared on a complete
	 * download or after five failures.
	 */
	private int scopeErrorCount = 0;

	// *******************************************************************************************************************
	/**
	 * <p>
	 * This method sets the flux capacitor devices D:INJFLX, D:INJPHS,
	 * D:FLXPSA, D:FLXRMS, D:FLXBTL, D:FLXGAP, D:FLXBBK and D:FLXGBK to zero.
	 * </p>
	 * 
	 */
	// ********************************************************************************************************************
	private void setDevicesToZero() throws Exception {

		try {
			// Devices are zeroed in this fixed order and the first failure is rethrown, so every
			// device after it keeps its old value. The array needs at least 13 entries.
			fluxCapacitorAcnetDevices[1].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:INJFLX value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			fluxCapacitorAcnetDevices[0].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:INJPHS value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			fluxCapacitorAcnetDevices[5].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:FLXPSA value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			fluxCapacitorAcnetDevices[6].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:FLXRMS value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			fluxCapacitorAcnetDevices[9].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:FLXBTL value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			fluxCapacitorAcnetDevices[10].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:FLXGAP value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			fluxCapacitorAcnetDevices[11].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:FLXBBK value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			fluxCapacitorAcnetDevices[12].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:FLXGBK value to 0.0 " + ex.toString());
			throw ex;
		}

	} // end setDevicesToZero

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <p>
	 * This method resets the scope, waits 45 seconds and then downloads the
	 * scope setup for the given mode (1 = Jello Display, 2 = Flux Capacitor).
	 * </p>
	 * 
	 */
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	private void resetScope(final int whichMode) {

		String mode = null;

		// A mode other than 1 or 2 leaves mode null, logs "null", resets the scope and downloads
		// no setup.
		if (whichMode == 1)
			mode = new String("Jello Display");

		if (whichMode == 2)
			mode = new String("Flux Capacitor");

		this.clientLog
				.updateReport("resetScope() method called with mode: "
						+ mode
						+ "...reseting the scope.");

		// reset the scope
		this.D_SCP10RStatus.reset();
		try {
			// Blocks the calling thread for 45 seconds; an interrupt ends the wait early and is
			// swallowed.
			Thread.sleep(45 * 1000);
		} catch (final Exception ex) {
		}
		this.clientLog
				.updateReport("45 second reset scope waiting period complete.  Calling scope download method for mode: "
						+ mode);

		// download the correct scope mode
		if (whichMode == 1)
			initializeJelloDisplayScope();

		if (whichMode == 2)
			initializeFluxCapacitorScope();

	} // end resetScope

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <p>
	 * This method initializes the scope for the flux capacitor measurements.
	 * </p>
	 * 
	 */
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	private void initializeFluxCapacitorScope() {

		initializingFluxCapScope = true;

		if (FluxCapacitorCalculate.classBugs)
			System.out.println("Time: " + timeStamper()
					+ " initializeFluxCapacitorScope() method called");

		if (FluxCapacitorCalculate.classBugs)
			this.clientLog
					.updateReport("initializeFluxCapacitorScope() method called");

		// give up after five failed download attempts
		if (this.scopeErrorCount == 5) {
			this.clientLog
					.updateReport("The scope has failed to accept the Flux Capacitor download commands in five attempts.  Check for scope problems.");

			this.scopeErrorCount = 0;

			return;
		}

		// set the APSMOD mux switch board switches for stacking
		this.clientLog.updateReport("Setting Flux Capacitor mux switches");

		// The mux switches are written by a separate one-shot setting job before the scope is
		// touched, and this method does not wait for that job to finish.
		setACNETDevices(this.deviceNames, this.stackingDeviceValues,
				"Setting Flux Capacitor mux switches");

		final String[] scopeSetupCommandList = {
				"HEADER OFF",

				// set the input impedance at fifty ohms for all four channels
				"CH1:IMPEDANCE FIFTY", "CH2:IMPEDANCE FIFTY",
				"CH3:IMPEDANCE FIFTY", "CH4:IMPEDANCE FIFTY",

				// set the vertical scale of the channels
				"CH1:SCALE 500E-03", "CH2:SCALE 20E-03", "CH3:SCALE 20E-03",
				"CH4:SCALE 50E-03",

				// put the plots in the ideal position
				"CH1:POS -2.00E+00", "CH2:POS -2.18E+00", "CH3:POS -1.92E+00",
				"CH4:POS 2.32E+00",

				// set the trigger source to Chan 1
				"TRIGGER:MAIN:EDGE:SOURCE CH1",

				// set the trigger level
				"TRIGGER:MAIN:LEVEL 500E-03",

				"TRIGGER:MAIN:MODE NORMAL",

				"HOR:SCALE 200E-09",

				// turn off channel 1 and turn on channels 2,3,4
				"SEL:CH1 OFF", "SEL:CH2 ON", "SEL:CH3 ON", "SEL:CH4 ON",

				"HOR:RECORDLENGTH 500",

				"DISP:INTENSITY:WAVEFORM 100",

				"CLEARMENU",

				"DIS:PERS 50E-03" };

		// reset the scope...use factory settings
		this.fluxCapacitorScope
				.tds3xxxSendScopeCommand("RECALL:SETUP FACTORY");

		// wait for five seconds to let the scope reset
		try {
			Thread.sleep(1000 * 5);
		} catch (final Exception ex) {
		}

		// 25 commands with a 500 ms pause after each take about 12.5 seconds, on top of the 5
		// second factory recall.
		for (int i = 0; i < scopeSetupCommandList.length; ++i) {
			this.fluxCapacitorScope
					.tds3xxxSendScopeCommand(scopeSetupCommandList[i]);
			// Only the debug output and the pause sit inside this try, so a caught exception (an
			// interrupted pause, for example) is what counts as a failed download. An exception
			// thrown by the send call above is not caught and leaves the method.
			try {
				if (FluxCapacitorCalculate.classBugs)
					System.out.println("Sending scope command: "
							+ scopeSetupCommandList[i]);

				if (FluxCapacitorCalculate.classBugs)
					this.clientLog.updateReport("Sending scope command: "
							+ scopeSetupCommandList[i]);

				Thread.sleep(500);
			} catch (final Exception ex) {
				this.clientLog
						.updateReport("initializeFluxCapacitorScope() method failed on a command "
								+ "download exception for: "
								+ scopeSetupCommandList[i]);

				// Each failed attempt is counted before resetScope(2) calls back into this method,
				// so retries nest inside each other. After five failures the count check at the
				// top gives up, after up to five resets of about 45 seconds each.
				++this.scopeErrorCount;

				resetScope(2);

				return;
			}
		}

		// set up the waveform data range
		this.fluxCapacitorScope.tds3xxxSetupData(1, 500);

		if (FluxCapacitorCalculate.classBugs)
			System.out.println("Time: " + timeStamper()
					+ " Finished initializeFluxCapacitorScope() method ");

		this.clientLog
				.updateReport("Finished initializeFluxCapacitorScope() method ");

		this.scopeErrorCount = 0;

		// Cleared only after a complete download; the give-up and failure returns above do not
		// touch it.
		initializingFluxCapScope = false;

	} // end initializeFluxCapacitorScope

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * <p>
	 * This method initializes the scope for the Jello Display.
	 * </p>
	 * 
	 */
	// ///////////////////////////////////////////////////////////////////////////////////////////////
	private void initializeJelloDisplayScope() {

		if (FluxCapacitorCalculate.classBugs)
			System.out.println("Time: " + timeStamper()
					+ " initializeJelloDisplayScope() method called");

		if (FluxCapacitorCalculate.classBugs)
			this.clientLog
					.updateReport("initializeJelloDisplayScope() method entered");

		// give up after five failed download attempts
		if (this.scopeErrorCount == 5) {
			this.clientLog
					.updateReport("The scope has failed to accept the Jello Display download commands in five attempts.  Check for scope problems.");

			// Same five-attempt limit as the Flux Capacitor download, and the same counter, so
			// failures in either mode add to one count.
			this.scopeErrorCount = 0;

			return;
		}

		final String[] scopeSetupCommandList = {
				"HEADER OFF",

				// set the vertical scale of Channel 1
				"CH1:SCALE 200E-03",
				
				// set the input impedance at fifty ohms for Chan1
				"CH1:IMPEDANCE FIFTY",

				// set the vertical scale of Channel 4
				"CH4:SCALE 100E-03",

				// set the input impedance at fifty ohms for Chan4
				"CH4:IMPEDANCE FIFTY",

				// turn on Channel 4
				"SEL:CH4 ON",

				// set the trigger source to Chan 1
				"TRIGGER:MAIN:EDGE:SOURCE CH1",

				// set the trigger level
				"TRIGGER:MAIN:LEVEL 50E-03",

				"TRIGGER:MAIN:MODE NORMAL",

				"HOR:MAIN:SCALE 250E-09",
				"SEL:CH1 OFF",

				"HOR:POS 25" };

		// wait for the Flux Capacitor calculation to finish...then send the
		// downloads
		if (FluxCapacitorCalculate.fluxing) {
			if (FluxCapacitorCalculate.classBugs)
				this.clientLog
						.updateReport("this.fluxing = true.  Waiting for doFluxCapacitorCalculatation() method to complete");

			do {
				// Polls once a second with no timeout, so if fluxing is never cleared this thread
				// waits forever. The flag is static, so a calculation in any instance holds off
				// this download.
				try {
					Thread.sleep(1000);
				} catch (final Exception ex) {
				}
			} while (FluxCapacitorCalculate.fluxing);
		} // end if

		// reset the scope...use factory settings
		this.fluxCapacitorScope
				.tds3xxxSendScopeCommand("RECALL:SETUP FACTORY");

		if (FluxCapacitorCalculate.classBugs)
			this.clientLog
					.updateReport("Sending scope command: RECALL:SETUP FACTORY");

		// wait for five seconds to let the scope reset
		try {
			Thread.sleep(1000 * 5);
		} catch (final Exception ex) {
		}

		// 12 commands at 500 ms each take about 6 seconds after the 5 second recall.
		for (int i = 0; i < scopeSetupCommandList.length; ++i) {
			this.fluxCapacitorScope
					.tds3xxxSendScopeCommand(scopeSetupCommandList[i]);
			try {
				if (FluxCapacitorCalculate.classBugs)
					System.out.println("Sending scope command: "
							+ scopeSetupCommandList[i]);

				if (FluxCapacitorCalculate.classBugs)
					this.clientLog.updateReport("Sending scope command: "
							+ scopeSetupCommandList[i]);

				Thread.sleep(500);
			} catch (final Exception ex) {
				this.clientLog
						.updateReport("initializeJelloDisplayScope() method failed on a command "
								+ "download exception for: "
								+ scopeSetupCommandList[i]);

				++this.scopeErrorCount;

				resetScope(1);

				return;
			}
		}

		if (FluxCapacitorCalculate.classBugs)
			System.out.println("Time: " + timeStamper()
					+ " Finished initializeJelloDisplayScope() method ");

		if (FluxCapacitorCalculate.classBugs)
			this.clientLog
					.updateReport("Finished initializeJelloDisplayScope() method ");

		this.scopeErrorCount = 0;

	} // end initializeJelloDisplayScope

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * <p>
	 * Method to set up the Flux Capacitor timer D:AP10M3.
	 * </p>
	 * 
	 */
	// //////////////////////////////////////////////////////////////////////////
	private void setUpFluxCapTimer() {

		if (FluxCapacitorCalculate.classBugs)
			System.out.println("Time: " + timeStamper()
					+ " setUpFluxCapTimer() method called");

		// fixed D:AP10M3 delay
		final double delay = 14.21384;

		final int[] D_AP10M3Event = { 121 };

		// Each call builds a new TimerChannel and replaces the field; a channel set up earlier is
		// not turned off here.
		this.D_AP10M3 = new TimerChannel("D:AP10M3");

		this.D_AP10M3.setEvents(D_AP10M3Event);

		this.D_AP10M3.setDelay(delay);

		this.D_AP10M3.timerOn(true);

	} // end setUpFluxCapTimer

	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * <p>
	 * Method to set up the Jello Display timers.
	 * </p>
	 * 
	 */
	// ///////////////////////////////////////////////////////////////////////////
	private void setUpJelloDisplayTimers() {

		if (FluxCapacitorCalculate.classBugs)
			System.out.println("Time: " + timeStamper()
					+ " setUpJelloDisplayTimers() method called");

		// D_MOUNTT timer setup...
		this.D_MOUNTT = new TimerChannel("D:MOUNTT");

		// D:MOUNTT triggers on both events in D_MOUNTT_EVENTS, 145 and 15, while D:MOUNTM below
		// triggers only on 122.
		this.D_MOUNTT.setEvents(this.D_MOUNTT_EVENTS);

		this.D_MOUNTT.setDelay(1 * 1e-3);

		this.D_MOUNTT.timerOn(true);

		// D_MOUNTM timer setup...
		this.D_MOUNTM = new TimerChannel("D:MOUNTM");

		this.D_MOUNTM.setEvents(this.D_MOUNTM_EVENT);

		this.D_MOUNTM.setDelay(12.57862);

		this.D_MOUNTM.timerOn(true);

	} // end setUpJelloDisplayTimers

	// ////////////////////////////////////////////////////////////////////////////////
	/**
	 * <p>
	 * This method sets the values of the ACNET devices provided in the local
	 * String[] array.
	 * </p>
	 * 
	 */
	// ///////////////////////////////////////////////////////////////////////////////
	private void setACNETDevices(final String[] deviceNames,
			final double[] deviceValues, final String jobDescription) {

		if (FluxCapacitorCalculate.classBugs)
			System.out
					.println("Time: "
							+ timeStamper()
							+ " setACNETDevices() method called with job description: "
							+ jobDescription);

		// create the new setting job

		// A DataSource for the setting
		final UserSettingSource settingItemList = new UserSettingSource();

		// A Callback to specify the resulting data destination
		final AcceleratorDisposition sinkItem = new AcceleratorDisposition();
		sinkItem.enableSettings(true);

		// create & initialize device strings
		final AcceleratorDevicesItem readingItemList = new AcceleratorDevicesItem();

		// fill in info in the local device array
		for (int i = 0; i < deviceNames.length; ++i) {
			// deviceValues is read at the same index as deviceNames, so it must be at least as
			// long or this throws ArrayIndexOutOfBoundsException.
			final Double deviceValueAsDouble = new Double(deviceValues[i]);
			readingItemList
					.addDevice(new AcceleratorDevice(deviceNames[i], 13, 0, 0,
							new SettingHolder(deviceValueAsDouble)));
		}

		// create an event holder...for a one time only setting
		final OnceImmediateEvent readingEventHolder = new OnceImmediateEvent();

		final DaqJobControl settingJobControl = new DaqJobControl();

		// create & start the DAQ client job for this setting lot
		final DaqJob acnetSettingDAQjob = new DaqJob(settingItemList, // source
				sinkItem, // sink
				readingItemList, // itemList
				readingEventHolder, // event
				this.user, settingJobControl);

		try
		{
			if (FluxCapacitorCalculate.classBugs)
			{
				System.out.println("Time: " + timeStamper()
					+ " Starting acnet setting job for: " + jobDescription);
			}
			
			// The job is neither kept nor awaited; a failure to start is only printed to stderr
			// and never reaches the caller.
			acnetSettingDAQjob.start();
			
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Error starting acnet setting job for: "
					+ jobDescription + " " + ex.toString());
		}

	} // end setACNETDevices

	// ////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////
	/**
	 * <p>
	 * This method sets up and starts an ACNET reading job for the devices held
	 * in the String array <code>deviceNameArray[]</code>. The readings are
	 * delivered to this object's callbacks.
	 * </p>
	 * 
	 * @param deviceNameArray
	 *            <code>String[]</code>
	 * @param jobDescription
	 *            <code>String</code>
	 * @param eventType
	 *            <code>int</code> 1 for a one time reading, 2 for a reading
	 *            repeated every <code>deltaTime</code>
	 */
	// ////////////////////////////////////////////////////////////////////////////
	private void readACNETDevices(final String[] deviceNameArray,
			final String jobDescription, final int eventType)

	{

		if (FluxCapacitorCalculate.classBugs)
			System.out
					.println("Time: "
							+ timeStamper()
							+ " readACNETDevices() method called with job description: "
							+ jobDescription);

		// create & initialize device strings
		final AcceleratorDevicesItem readingItemList = new AcceleratorDevicesItem();

		for (int i = 0; i < deviceNameArray.length; ++i)
			readingItemList.addDevice(new AcceleratorDevice(deviceNameArray[i]));

		// a DataSource for the reading
		final DataSource readingItem = new AcceleratorSource();

		// a Callback to specify the resulting reading destination
		final DelegatingCallbackDisposition sinkItem = new DelegatingCallbackDisposition(
				this);

		// job control
		final DaqJobControl readingJobControl = new DaqJobControl();

		// An eventType other than 1 or 2 builds no job, and start() is then called on whatever the
		// field already held. If that is null, the NullPointerException is caught and printed
		// below.
		if (eventType == 2) {
			// repeat the reading every deltaTime
			final DeltaTimeEvent readingEventHolder = new DeltaTimeEvent(
					this.deltaTime);

			// create the new reading job
			this.acnetReadingDAQjob = new DaqJob(readingItem, sinkItem,
					readingItemList, readingEventHolder, this.user,
					readingJobControl);
		}

		if (eventType == 1) {
			// read only once
			final OnceImmediateEvent readingEventHolder = new OnceImmediateEvent();

			// create the new reading job
			this.acnetReadingDAQjob = new DaqJob(readingItem, sinkItem,
					readingItemList, readingEventHolder, this.user,
					readingJobControl);
		}

		try
		{
			if (FluxCapacitorCalculate.classBugs)
			{
				System.out.println("Time: " + timeStamper()
					+ " Starting acnet reading job for: " + jobDescription
					+ "\n");
			}
			
			this.acnetReadingDAQjob.start();
			
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Error starting acnet reading job for: "
					+ jobDescription + " " + ex.toString());
		}

	} // end readACNETDevices


	// /////////////////////////////////////////////////////////////////////
    /**
     * Callback method for device settings.
     * @param target <code>WhatDaq</code> the device
     * @param facility <code>int</code>
     * @param status <code>int</code> DAQ status code, 0 on success
     * @param timestamp <code>Date</code>
     * @param context <code>CollectionContext</code> info
     * @param value <code>double</code> the setting value
     */
    /////////////////////////////////////////////////////////////////////////
    
    @Override
    public void setting( WhatDaq target, int facility, int status,
                         Date timestamp, CollectionContext context,
                         double value ) {
	
	final String devName = target.getDeviceName();

	// Settings with a nonzero status are dropped without any log, so the recorded values and the
	// mux checks only see successful settings.
	if(status == 0) {
	    if (FluxCapacitorCalculate.classBugs)
		System.out.println("setting() callback method called device: "
			+ devName + " value = " + value);

	    // record the D:R1LLPS or A:SHTNUM setting
	    if (devName.compareTo("D:R1LLPS") == 0)
		this.D_R1LLPS = value;

	    // compareTo(...) == 0 is an exact, case-sensitive match on the device name.
	    if (devName.compareTo("A:SHTNUM") == 0)
		this.a_shtnum = value;

	    // ////////////////////////////////////////////////////////////////////////////////////////////////

	    // CHECKING ON THE APSMOD MUX BOARD SETTINGS
	    // check on A:MXADOO
	    if (devName.compareTo("A:MXADOO") == 0) {
		// A wrong value here rewrites all four mux switches, not just this one. With
		// V_APSMOD_CURRENT_VALUE at 7.0 the stacking set {11, 3, 4, 6} is sent, and at 12.0 the
		// extraction set {13, 7, 7, 7}. Any other value makes no correction.
		if ((value != 11.0)
			&& (this.V_APSMOD_CURRENT_VALUE == 7.0)) {
		    if (FluxCapacitorCalculate.classBugs)
			this.clientLog
				.updateReport("Setting Flux Capacitor mux switches for switch A:MXADOO.  Setting incorrect at: "
					+ value);

		    setACNETDevices(this.deviceNames,
			    this.stackingDeviceValues,
			    "Setting Flux Capacitor mux switches");
		}

		if ((value != 13.0)
			&& (this.V_APSMOD_CURRENT_VALUE == 12.0)) {
		    if (FluxCapacitorCalculate.classBugs)
			this.clientLog
				.updateReport("Setting Jello Display mux switches for switch A:MXADOO.  Setting incorrect at: "
					+ value);

		    setACNETDevices(this.deviceNames,
			    this.extractionDeviceValues,
			    "Setting Jello Display mux switches");
		} // end if
	    } // end if

	    // check on A:MXADO1
	    if (devName.compareTo("A:MXADO1") == 0) {
		if ((value != 3.0)
			&& (this.V_APSMOD_CURRENT_VALUE == 7.0)) {
		    if (FluxCapacitorCalculate.classBugs)
			this.clientLog
				.updateReport("Setting Flux Capacitor mux switches for switch A:MXADO1.  Setting incorrect at: "
					+ value);

		    setACNETDevices(this.deviceNames,
			    this.stackingDeviceValues,
			    "Setting Flux Capacitor mux switches");
		}

		if ((value != 7.0)
			&& (this.V_APSMOD_CURRENT_VALUE == 12.0)) {
		    if (FluxCapacitorCalculate.classBugs)
			this.clientLog
				.updateReport("Setting Jello Display mux switches for switch A:MXADO1.  Setting incorrect at: "
					+ value);

		    setACNETDevices(this.deviceNames,
			    this.extractionDeviceValues,
			    "Setting Jello Display mux switches");
		}
	    } // end if

	    // check on A:MXADO2
	    if (devName.compareTo("A:MXADO2") == 0) {
		if ((value != 4.0)
			&& (this.V_APSMOD_CURRENT_VALUE == 7.0)) {
		    if (FluxCapacitorCalculate.classBugs)
			this.clientLog
				.updateReport("Setting Flux Capacitor mux switches for switch A:MXADO2.  Setting incorrect at: "
					+ value);

		    setACNETDevices(this.deviceNames,
			    this.stackingDeviceValues,
			    "Setting Flux Capacitor mux switches");
		}

		if ((value != 7.0)
			&& (this.V_APSMOD_CURRENT_VALUE == 12.0)) {
		    if (FluxCapacitorCalculate.classBugs)
			this.clientLog
				.updateReport("Setting Jello Display mux switches for switch A:MXADO2.  Setting incorrect at: "
					+ value);

		    setACNETDevices(this.deviceNames,
			    this.extractionDeviceValues,
			    "Setting Jello Display mux switches");
		}
	    } // end if

	    // check on A:MXADO3
	    if (devName.compareTo("A:MXADO3") == 0) {
		if ((value != 6.0)
			&& (this.V_APSMOD_CURRENT_VALUE == 7.0)) {
		    if (FluxCapacitorCalculate.classBugs)
			this.clientLog
				.updateReport("Setting Flux Capacitor mux switches for switch A:MXADO3.  Setting incorrect at: "
					+ value);

		    setACNETDevices(this.deviceNames,
			    this.stackingDeviceValues,
			    "Setting Flux Capacitor mux switches");
		}

		if ((value != 7.0)
			&& (this.V_APSMOD_CURRENT_VALUE == 12.0)) {
		    if (FluxCapacitorCalculate.classBugs)
			this.clientLog
				.updateReport("Setting Jello Display mux switches for switch A:MXADO3.  Setting incorrect at: "
					+ value);

		    setACNETDevices(this.deviceNames,
			    this.extractionDeviceValues,
			    "Setting Jello Display mux switches");
		}
	    } // end if

	} // end if
    } // end setting
    
        
}
