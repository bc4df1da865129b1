package gov.velvetro.controls.daq.oac.clients.tor910;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * OAC module that reads the Debuncher Injection Kicker (D:IKIK) scope traces,
 * determines the pulse timing and publishes the results to ACNET devices.
 */

public class DebuncherInjectionKickerMonitor implements ReadingCallback,
		DigitalStatusCallback, DataEventObserver {

	private DaqUser user = null;

	private static final long serialVersionUID = 1L;

	/** This data member is used to locate the max value in this scope trace */
	private int traceOneMaxLocation;
	/** This data member is used to locate the max value in this scope trace */
	private int traceTwoMaxLocation;
	/** This data member is used to locate the max value in this scope trace */
	private int traceThreeMaxLocation;

	/** This data member is used to locate the min value in this scope trace */
	private int traceOneMinLocation;
	/** This data member is used to locate the min value in this scope trace */
	private int traceTwoMinLocation;
	/** This data member is used to locate the min value in this scope trace */
	private int traceThreeMinLocation;

	/**
	 * This data member is used to locate the rising edge of the DRF2 gap
	 */
	private int drf2GapRising;

	/**
	 * This data member is used to locate the falling edge of the DRF2 gap
	 */
	private int drf2GapFalling;

	/** This data member is used to turn on/off class println debugging */
	private static boolean classBugs = false;

	/**
	 * DAQ job data member used to read specific devices for the D:IKIK
	 * Debuncher Injection Kicker Monitor
	 */
	private DaqJob acnetReadingDAQjob = null;

	/**
	 * TDS3xxx scope control data member which sets up comms with the D:IKIK
	 * scope and allows us to send it commands and retrieve scope trace data
	 */
	private TDS3xxxScopeControl tds3xxxScopeControl = null;

	/** Exponential formatting object for text output... */
	private static DecimalFormat exp = new DecimalFormat("0.#####E0");

	/** This data member will contain the scaled scope trace data points */
	private double[][] scaledWaveformDataPoints = null;

	/** This data member will contain the raw scope trace data. */
	private static double[][] rawTraceOneData = null;
	/** This data member will contain the raw scope trace data. */
	private static double[][] rawTraceTwoData = null;
	/** This data member will contain the raw scope trace data. */
	private static double[][] rawTraceThreeData = null;
	/** This data member will contain the raw scope trace data */
	private static double[][] rawTraceFourData = null;

	/**
	 * This data member is used to store raw body peak data for smoothing
	 */
	private static double[][] rawTraceOnePeakData = new double[201][4];

	/**
	 * This data member is used to store raw body peak data for smoothing
	 */
	private static double[][] rawTraceTwoPeakData = new double[201][4];

	/**
	 * This data member is used to store raw body peak data for smoothing
	 */
	private static double[][] rawTraceThreePeakData = new double[201][4];

	/**
	 * This data member is used to store smoothed body peak data
	 */
	private static double[][] smoothedTraceOnePeakData = new double[201][4];

	/**
	 * This data member is used to store smoothed body peak data
	 */
	private static double[][] smoothedTraceTwoPeakData = new double[201][4];

	/**
	 * This data member is used to store smoothed body peak data
	 */
	private static double[][] smoothedTraceThreePeakData = new double[201][4];

	/** This data member is used to hold the 'peak envelope time' in seconds */
	private static double traceOnePeakEnvelopeTime = 0.0d;

	/** This data member is used to hold the 'peak envelope time' in seconds */
	private static double traceTwoPeakEnvelopeTime = 0.0d;

	/** This data member is used to hold the 'peak envelope time' in seconds */
	private static double traceThreePeakEnvelopeTime = 0.0d;

	/**
	 * This data member is used to store raw body valley data for analysis
	 */
	private static double[][] rawTraceOneValleyData = new double[201][4];

	/**
	 * This data member is used to store raw body valley data for analysis
	 */
	private static double[][] rawTraceTwoValleyData = new double[201][4];

	/**
	 * This data member is used to store raw body valley data for analysis
	 */
	private static double[][] rawTraceThreeValleyData = new double[201][4];

	/**
	 * This data member is used to store smoothed body valley data for analysis
	 */
	private static double[][] smoothedTraceOneValleyData = new double[201][4];

	/**
	 * This data member is used to store smoothed body valley data for analysis
	 */
	private static double[][] smoothedTraceTwoValleyData = new double[201][4];

	/**
	 * This data member is used to store smoothed body valley data for analysis
	 */
	private static double[][] smoothedTraceThreeValleyData = new double[201][4];

	/** This data member is used to hold the 'valley envelope time' in seconds */
	private static double traceOneValleyEnvelopeTime = 0.0d;

	/** This data member is used to hold the 'valley envelope time' in seconds */
	private static double traceTwoValleyEnvelopeTime = 0.0d;

	/** This data member is used to hold the 'valley envelope time' in seconds */
	private static double traceThreeValleyEnvelopeTime = 0.0d;

	/**
	 * This data member contains the D:IKIK scope IP address
	 */
	private static final String D_IKIK_IP_ADDRESS = new String("203.0.113.10");

	/**
	 * 201 rows: 100 samples on each side of the peak plus the peak itself. This must match the
	 * 201-row array sizes and the ±100 window in getRawTracePeakData.
	 */
	private static final int MAX_PEAK_POINTS = 201;

	/**
	 * 201 rows: 100 samples on each side of the valley plus the valley itself. This must match the
	 * valley array sizes and the ±100 window in getRawTraceValleyData.
	 */
	private static final int MAX_VALLEY_POINTS = 201;

	private Timer checkKickerTimer = null;

	/**
	 * Data member used to read basic status for the D:IKIK Debuncher Injection
	 * Kicker Monitor
	 */
	private final String[] d_ikik = { "D|IKIK" };

	/**
	 * Data member used to read specific devices for the D:IKIK Debuncher
	 * Injection Kicker Monitor
	 */
	private final String[] acnetReadingDevices = { "V:APSMOD", "D:IKIKM1",
			"D:IKIKM2", "D:IKIKM3" };

	/** This data member will contain the D:IKIK BasicStatus object */
	private BasicStatus D_IKIKStatus = null;

	/**
	 * This data member contains the devices for the D:IKIK Debuncher Injection
	 * Kicker Monitor
	 */
	private OpenAccessClientReadingSettingData[] dikikMonitorDevices = null;

	private OpenAccessClientLog clientLog = null;

	/** Last trace 1 peak envelope time in microseconds */
	private double d_ikpos1Value = 0.0d;
	/** Last trace 2 peak envelope time in microseconds */
	private double d_ikpos2Value = 0.0d;
	/** Last trace 3 peak envelope time in microseconds */
	private double d_ikpos3Value = 0.0d;

	/** This data member is used to contain the value held by the D:IKIKM1 device */
	private double d_ikikm1Value = 0.0d;
	/** This data member is used to contain the value held by the D:IKIKM2 device */
	private double d_ikikm2Value = 0.0d;
	/** This data member is used to contain the value held by the D:IKIKM3 device */
	private double d_ikikm3Value = 0.0d;

	/** Timing difference trace 1 - trace 2 in microseconds */
	private double d_ikps12Value = 0.0d;
	/** Timing difference trace 1 - trace 3 in microseconds */
	private double d_ikps13Value = 0.0d;
	/** Timing difference trace 3 - trace 2 in microseconds */
	private double d_ikps32Value = 0.0d;

	/** Timing difference trace 2 - trace 1 in microseconds */
	private double d_ikps21Value = 0.0d;
	/** Timing difference trace 3 - trace 1 in microseconds */
	private double d_ikps31Value = 0.0d;
	/** Timing difference trace 2 - trace 3 in microseconds */
	private double d_ikps23Value = 0.0d;

	// Array indexes into the dikikMonitorDevices object...
	/** Constant representing the peak envelope time for Debuncher Ring Inj. Kicker Trace 1 */
	private final int D_IKPOS1 = 0;
	/** Constant representing the peak envelope time for Debuncher Ring Inj. Kicker Trace 2 */
	private final int D_IKPOS2 = 1;
	/** Constant representing the peak envelope time for Debuncher Ring Inj. Kicker Trace 3 */
	private final int D_IKPOS3 = 2;
	/** Constant representing the valley envelope time for Debuncher Ring Inj. Kicker Trace 1 */
	private final int D_IKREF1 = 3;
	/** Constant representing the valley envelope time for Debuncher Ring Inj. Kicker Trace 2 */
	private final int D_IKREF2 = 4;
	/** Constant representing the valley envelope time for Debuncher Ring Inj. Kicker Trace 3 */
	private final int D_IKREF3 = 5;
	/** Constant representing the rising edge location of the DRF2 gap */
	private final int D_IKGAPR = 6;
	/** Constant representing the falling edge location of the DRF2 gap */
	private final int D_IKGAPF = 7;
	/** Constant representing timing difference trace 1 - trace 2 */
	private final int D_IKPS12 = 8;
	/** Constant representing timing difference trace 1 - trace 3 */
	private final int D_IKPS13 = 9;
	/** Constant representing timing difference trace 3 - trace 2 */
	private final int D_IKPS32 = 10;
	/** Constant representing timing difference trace 2 - trace 1 */
	private final int D_IKPS21 = 11;
	/** Constant representing timing difference trace 3 - trace 1 */
	private final int D_IKPS31 = 12;
	/** Constant representing timing difference trace 2 - trace 3 */
	private final int D_IKPS23 = 13;
	/** Constant representing the DRI kicker tuning flag */
	private final int D_IKTUNE = 14;
	/** Constant representing the DRI kicker auto tuning flag */
	private final int D_IKAUTO = 15;
	/** Constant representing the DRI kicker alarm tolerance */
	private final int D_IKALRM = 16;
	/** Constant representing the DRI kicker M1-C3 time delay */
	private final int D_IKM1C3 = 17;
	/** Constant representing the DRI kicker M1-C2 time delay */
	private final int D_IKM1C2 = 18;
	/** Constant representing the DRI kicker M2-C1 time delay */
	private final int D_IKM2C1 = 19;
	/** Constant representing the DRI kicker M2-C3 time delay */
	private final int D_IKM2C3 = 20;
	/** Constant representing the DRI kicker M3-C1 time delay */
	private final int D_IKM3C1 = 21;
	/** Constant representing the DRI kicker M3-C2 time delay */
	private final int D_IKM3C2 = 22;

	/**
	 * This data member is used to store the peak value of trace one's peak
	 * envelope value.
	 */
	private double traceOnePeakEnvelopeValue;

	/**
	 * This data member is used to store the peak value of trace two's peak
	 * envelope value.
	 */
	private double traceTwoPeakEnvelopeValue;

	/**
	 * This data member is used to store the peak value of trace three's peak
	 * envelope value.
	 */
	private double traceThreePeakEnvelopeValue;

	/**
	 * This data member is used to store the valley value of trace one's valley
	 * envelope value.
	 */
	private double traceOneValleyEnvelopeValue;

	/**
	 * This data member is used to store the valley value of trace two's valley
	 * envelope value.
	 */
	private double traceTwoValleyEnvelopeValue;

	/**
	 * This data member is used to store the valley value of trace three's
	 * valley envelope value.
	 */
	private double traceThreeValleyEnvelopeValue;

	/**
	 * This data member contains the location within the raw scope trace arrays
	 * of the baseline data point used as the reference level when computing
	 * the peak and valley envelope values.
	 */
	private static final int SCOPE_TRACE_BASELINE_LOCATION = 1250;

	private ClockEvent event81 = null;

	/**
	 * Static, so it is shared by every instance. The timer thread sets it and reading() clears it.
	 */
	private static boolean getScopeDataTraces = false;

	/**
	 * DebuncherInjectionKickerMonitor constructor method.
	 * 
	 * @param dikikMonitorDevices
	 *            This parameter contains the devices for the D:IKIK Debuncher
	 *            Injection Kicker Monitor module.
	 * @param clientLog
	 *            Log used for update and trouble reports.
	 * @param user
	 *            User under which the ACNET reading jobs run.
	 */
	public DebuncherInjectionKickerMonitor(
			OpenAccessClientReadingSettingData[] dikikMonitorDevices,
			OpenAccessClientLog clientLog, DaqUser user) {

		System.out.println("DebuncherInjectionKickerMonitor() constructor method called");

		this.clientLog = clientLog;

		clientLog.updateReport("DebuncherInjectionKickerMonitor() constructor method called");

		// Assign the dikikMonitorDevices object reference...
		this.dikikMonitorDevices = dikikMonitorDevices;

		this.user = user;

		// initializeProgram runs inside the constructor, so clientLog and dikikMonitorDevices must
		// already be assigned. This object is registered for DAQ callbacks and clock events before
		// the constructor returns.
		initializeProgram();

	} // End of constructor...

	/**
	 * The initializeProgram method handles setting the devices which require
	 * initialization by this module prior to actually doing any kicker data
	 * sampling.
	 */
	private void initializeProgram() {

		clientLog
				.updateReport("DebuncherInjectionKickerMonitor.initializeProgram() method called");

		// Setup scope communications...
		try {
			this.tds3xxxScopeControl = new TDS3xxxScopeControl(
					D_IKIK_IP_ADDRESS, true, true);
		} catch (Exception e) {
			clientLog.troubleReport("D:IKIK scope connection failed!");
			clientLog
					.troubleReport("OAC process: DebuncherInjectionKickerMonitor failed in: new TDS3xxxScopeControl( D_IKIK_IP_ADDRESS, true, true ) method");
			// Returning here leaves the module idle: no device initialization, no timer and no
			// clock observer.
			return;
		}

		// Initialize the D:IKTUNE device...
		try {
			clientLog
					.updateReport("Setting Debuncher Injection Kicker Monitor device D:IKTUNE to 0.0");
			// Each device is initialized in its own try, so one failed setting does not stop the
			// others.
			dikikMonitorDevices[D_IKTUNE].putScaled(0.0d);
		} catch (Exception ex) {
			clientLog.troubleReport("Error initializing D:IKTUNE to 0.0");
			if (classBugs)
				System.err.println("Error initializing D:IKTUNE to 0.0");
		}

		// Initialize the D:IKAUTO device...
		try {
			clientLog
					.updateReport("Setting Debuncher Injection Kicker Monitor device D:IKAUTO to 0.0");
			dikikMonitorDevices[D_IKAUTO].putScaled(0.0d);
		} catch (Exception ex) {
			clientLog.troubleReport("Error initializing D:IKAUTO to 0.0");
			if (classBugs)
				System.err.println("Error initializing D:IKAUTO to 0.0");
		}

		// Initialize the D:IKALRM device...
		try {
			clientLog
					.updateReport("Setting Debuncher Injection Kicker Monitor device D:IKALRM to 50.0");
			// The alarm tolerance is in nanoseconds; checkForKickerTuneup scales it to
			// microseconds.
			dikikMonitorDevices[D_IKALRM].putScaled(50.0d); // ns value...
		} catch (Exception ex) {
			clientLog.troubleReport("Error initializing D:IKALRM to 50.0");
			if (classBugs)
				System.err.println("Error initializing D:IKALRM to 50.0");
		}

		// Call setUpScope method...
		setUpScope();

		// Setup clock event 81(Hex)/129(Dec)...
		event81 = new ClockEvent(0x81);

		// Read basic status of the D:IKIK device...
		readACNETDevices(d_ikik,
				"Setup basic status reading job for D:IKIK");

		// Do a callback read of ACNET devices V:APSMOD, D:IKIKM1, D:IKIKM2,
		// D:IKIKM3 ...
		readACNETDevices(acnetReadingDevices,
				"Setup reading job for V:APSMOD, D:IKIKM1, D:IKIKM2, D:IKIKM3");

		// Setup the checkKickerTimer...
		checkKickerTimer = new Timer();

		// Start the checkKickerTimer...
		checkKickerTimer.schedule(new checkKickerTimer(), 10000L, 60000L);

		// Add this object to the clock event observable list
		event81.addObserver(this);
		
	} // End of initializeProgram method...

	/**
	 * Timer task: the first run is 10 s after start, then one every 60 s.
	 */
	private class checkKickerTimer extends TimerTask {
		public void run() {

			if (classBugs)
				System.out.println("DebuncherInjectionKickerMonitor.checkKickerTimer.run method called");

			// This only requests a read. The scope is read later, on the next $81 whose V:APSMOD
			// reading passes the checks in reading().
			getScopeDataTraces = true;
			
			if (classBugs)
				System.out.println("checkKickerTimer.run method has set getScopeDataTraces = true");
			
		} // End of run method
	} // End of checkKickerTimer class

    /**
     * This method is called when an observed data event fires. On clock event
     * $81 it starts new reading jobs if a scope read is pending.
     * @param request
     *           The originating request event.
     * @param reply
     *            The event that occurred.
     */
	public void update(DataEvent request, DataEvent reply) {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.update() method called");

		if (reply instanceof ClockEvent) {

			int eventNumber = ((ClockEvent) reply).getClockEventNumber();

			// Other clock events reach this observer too; only $81 triggers anything.
			if (eventNumber == 0x81) {

				if (classBugs)
					System.out.println("Saw clock event $"
							+ Integer.toHexString(eventNumber).toUpperCase());

				// The flag is not cleared here. Every $81 seen while it is set starts another pair
				// of reading jobs, until a reading callback clears it.
				if (getScopeDataTraces) {

					if (classBugs)
						System.out.println("getScopeDataTraces flag = true in update...readACNETDevices( Setup reading job for V:APSMOD, D:IKIK, D:IKIKM1, D:IKIKM2, D:IKIKM3");

					// Read basic status of the D:IKIK device...
					readACNETDevices(d_ikik,
							"Setup basic status reading job for D:IKIK");

					// Do a callback read of ACNET devices V:APSMOD, D:IKIKM1,
					// D:IKIKM2, D:IKIKM3 ...
					readACNETDevices(acnetReadingDevices,
							"Setup reading job for V:APSMOD, D:IKIKM1, D:IKIKM2, D:IKIKM3");

				} // End of if( this.getScopeDataTraces == true )
			} // End of if( eventNumber == 0x81 )

		} // End of if( reply instanceof ClockEvent )

	} // End of update...

	/**
	 * The setUpScope method sends the initial configuration command to the
	 * scope.
	 */
	private void setUpScope() {

		clientLog.updateReport("DebuncherInjectionKickerMonitor.setUpScope() method called");

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.setUpScope() method called");

		// Turn off response headers...
		this.tds3xxxScopeControl.tds3xxxSendScopeCommand("HEADer OFF");

		clientLog.updateReport("D:IKIK scope connection completed sucessfully");

	} // End of setUpScope method

	/**
	 * This class extends the Thread class. It is used to retrieve the D:IKIK
	 * scope data traces.
	 */
	class GetScopeTraceData extends Thread {

		int status;

		/** instance data member used to determine whether or not the data is stale*/
		boolean staleData;
		
		/** instance data member used to determine if all four traces were read successfully*/
		int traceCount = 0;
		
		/**
		 * instance data member used to read the current value of
		 * dikikMonitorDevices[ D_IKAUTO ]
		 */
		double d_ikauto;

		/**
		 * The run() method is the routine that executes for each thread of the
		 * GetScopeTraceData class.
		 */
		public void run() {

			if (classBugs)
				System.out.println("Debuncher Injection Kicker: Retrieving Scope Trace Data");
			
			// Channels are numbered 1 to 4. Channels 1 to 3 feed the peak and valley analysis, and
			// channel 4 feeds findEdgeData.
			for (int ii = 0; ii < 4; ii++) {

				// Each result is assigned by reference to a static trace field. Row [i][0] is the
				// time in seconds and [i][1] the sample value. The analysis indexes up to 9999, so
				// each trace must hold at least 10000 rows.
				scaledWaveformDataPoints = tds3xxxScopeControl.tds3xxxReadChannel(
						(ii + 1), 10000, 1, 10000);
				
				if (scaledWaveformDataPoints != null){
					
					// The analysis below needs all four reads. After a failed read, that channel's
					// static field still holds the previous trace, but nothing is analyzed.
					traceCount++;
					
					if (ii == 0) {
						rawTraceOneData = scaledWaveformDataPoints;
						
						if (classBugs)
							System.out.println("Debuncher Injection Kicker Scope trace 1 read...");
						
					}
					if (ii == 1) {
						rawTraceTwoData = scaledWaveformDataPoints;
						
						if (classBugs)
							System.out.println("Debuncher Injection Kicker Scope trace 2 read...");
						
					}
					if (ii == 2) {
						rawTraceThreeData = scaledWaveformDataPoints;
						
						if (classBugs)
							System.out.println("Debuncher Injection Kicker Scope trace 3 read...");
						
					}
					if (ii == 3) {
						rawTraceFourData = scaledWaveformDataPoints;
						
						if (classBugs)
							System.out.println("Debuncher Injection Kicker Scope trace 4 read...");
						
					}
					
				} else {
					if (classBugs)
						System.out.println("Debuncher Injection Kicker: Error reading scope trace: " + (ii + 1));
					
					clientLog.troubleReport("Debuncher Injection Kicker: Error reading scope trace: " + (ii + 1));
				} // End of else...

			} // End of for loop...
	
			// Test if all traces were read successfully...
			if (traceCount == 4)
			{

				// The order of these steps matters. The raw max and min locations choose the
				// ±100-sample windows. The smoothed searches then overwrite those locations, and
				// the envelope times read the overwritten values. The valley search also needs the
				// gap edges from findEdgeData.
				if (classBugs)
					System.out.println("Debuncher Injection Kicker: All scope traces read successfully");
				
				// Find first raw tracepeaks
				findRawTracePeaks();

				// Find first raw trace valleys
				findRawTraceValleys();

				// Find the edge data
				findEdgeData();

				// Retrieve and save the raw scope trace data around the peaks
				getRawTracePeakData();

				// Smooth the peaks of the sampled data.
				smoothTracePeakData(20);

				// Now recompute the best approximation to each pulse peak
				findSmoothedTracePeaks();

				// Find the pulse "peak envelope time"
				findEnvelopePeakTime();

				// Retrieve & save the raw scope trace data around the valleys
				getRawTraceValleyData();

				// "Smooth" the sampled data.
				smoothTraceValleyData(20);

				// Now recompute the best approximation to each pulse valley
				findSmoothedTraceValleys();

				// Find the pulse "valley envelope time"
				findEnvelopeValleyTime();

				// Check for stale data
				staleData = checkForStaleData();
				
				// Calculate the various D:IKIK pulse timing differences if not staleData
				if (!staleData) {
					// When the data is stale the differences keep their previous values, and
					// setDevices still publishes them along with the new peak and valley times.
					calculateTimingDifferences();
				}

				// Set the D:IKIK pertinent data to the ACC...
				try {
					// A failure here is only logged, and the auto/tune check below still runs.
					// setDevices stops at the first device it cannot set, so the devices after it
					// keep their old settings.
					setDevices();
				} catch (Exception ex) {
					clientLog.troubleReport("DebuncherInjectionKickerScope.setDevices() method error!");
				}

				// Get the value of dikikMonitorDevices[ D_IKAUTO ]...
				try {
					// If D:IKAUTO cannot be read, the run ends and D:IKTUNE is left as it was.
					d_ikauto = dikikMonitorDevices[D_IKAUTO].getScaled();
				} catch (Exception ex) {
					clientLog.troubleReport("dikikMonitorDevices[ D_IKAUTO ].getScaled() method error!");
					return;
				}

				// IF dikikMonitorDevices[ D_IKAUTO ] value is 0 THEN we need to
				// check to see if the D:IKIK delays are within "alarm"
				// tolerance and update D:IKTUNE accordingly...
				if (d_ikauto == 0) {
					checkForKickerTuneup();
				}

				// IF dikikMonitorDevices[ D_IKAUTO ] value is 1 THEN we need to
				// complete the Debuncher Injection Kicker Auto Tuning process
				if (d_ikauto == 1) {
					// Values other than exactly 0 or 1 run neither step.
					doAutoTuning();
				}
			}
			else {
				if (classBugs)
					System.out.println("Debuncher Injection Kicker: Error reading scope trace(s)");

				clientLog.troubleReport("Debuncher Injection Kicker: Error reading scope trace(s)"); 
			}
			
		} // End of run method...

	} // End of GetScopeTraceData class...

	/**
	 * This method is used to set the appropriate D:IKIK devices with their new
	 * ACNET accessible values.
	 * 
	 * @throws Exception
	 *             if setting one of the devices fails
	 */
	private void setDevices() throws Exception {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.setDevices() method called");
		
		// Set dikikMonitorDevices[ D_IKPOS1 ] in microseconds...
		try {
			this.dikikMonitorDevices[D_IKPOS1]
					.putScaled(traceOnePeakEnvelopeTime * 1.0e6d);
			// Stored for the stale-data test and for the M-C delay sums below.
			d_ikpos1Value = traceOnePeakEnvelopeTime * 1.0e6d;
		} catch (Exception ex) {
			System.err.println("Could not set D:IKPOS1 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKPOS1 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKPOS2 ] in microseconds...
		try {
			this.dikikMonitorDevices[D_IKPOS2]
					.putScaled(traceTwoPeakEnvelopeTime * 1.0e6d);
			d_ikpos2Value = traceTwoPeakEnvelopeTime * 1.0e6d;
		} catch (Exception ex) {
			System.err.println("Could not set D:IKPOS2 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKPOS2 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKPOS3 ] in microseconds...
		try {
			this.dikikMonitorDevices[D_IKPOS3]
					.putScaled(traceThreePeakEnvelopeTime * 1.0e6d);
			d_ikpos3Value = traceThreePeakEnvelopeTime * 1.0e6d;
		} catch (Exception ex) {
			System.err.println("Could not set D:IKPOS3 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKPOS3 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKREF1 ] in microseconds...
		try {
			this.dikikMonitorDevices[D_IKREF1]
					.putScaled(traceOneValleyEnvelopeTime * 1.0e6d);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKREF1 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKREF1 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKREF2 ] in microseconds...
		try {
			this.dikikMonitorDevices[D_IKREF2]
					.putScaled(traceTwoValleyEnvelopeTime * 1.0e6d);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKREF2 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKREF2 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKREF3 ] in microseconds...
		try {
			this.dikikMonitorDevices[D_IKREF3]
					.putScaled(traceThreeValleyEnvelopeTime * 1.0e6d);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKREF3 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKREF3 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKGAPR ] in microseconds...
		try {
			// The gap index is turned into a time through channel four's time column. An edge left
			// at 0 publishes the time of the first sample.
			this.dikikMonitorDevices[D_IKGAPR]
					.putScaled(rawTraceFourData[this.drf2GapRising][0] * 1.0e6d);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKGAPR value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKGAPR value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKGAPF ] in microseconds...
		try {
			this.dikikMonitorDevices[D_IKGAPF]
					.putScaled(rawTraceFourData[this.drf2GapFalling][0] * 1.0e6d);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKGAPF value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKGAPF value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKPS12 ]...
		try {
			// Published on every run, even when the stale check skipped the recalculation.
			this.dikikMonitorDevices[D_IKPS12].putScaled(d_ikps12Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKPS12 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKPS12 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKPS13 ]...
		try {
			this.dikikMonitorDevices[D_IKPS13].putScaled(d_ikps13Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKPS13 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKPS13 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKPS32 ]...
		try {
			this.dikikMonitorDevices[D_IKPS32].putScaled(d_ikps32Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKPS32 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKPS32 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKPS21 ]...
		try {
			this.dikikMonitorDevices[D_IKPS21].putScaled(d_ikps21Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKPS21 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKPS21 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKPS31 ]...
		try {
			this.dikikMonitorDevices[D_IKPS31].putScaled(d_ikps31Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKPS31 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKPS31 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKPS23 ]...
		try {
			this.dikikMonitorDevices[D_IKPS23].putScaled(d_ikps23Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKPS23 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKPS23 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKM1C2 ]...
		try {
			// Each M-C delay is the measured delay plus the timing offset between the two traces.
			// D:IKIKM1 = 10.0, pos1 = 5.0 and pos2 = 5.2 give 10.2. The D:IKIKM values are
			// whatever the latest successful reading callback stored, and 0.0 until one arrives.
			this.dikikMonitorDevices[D_IKM1C2]
					.putScaled(d_ikikm1Value + d_ikpos2Value - d_ikpos1Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKM1C2 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKM1C2 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKM1C3 ]...
		try {
			this.dikikMonitorDevices[D_IKM1C3]
					.putScaled(d_ikikm1Value + d_ikpos3Value - d_ikpos1Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKM1C3 value " + ex.toString());
			clientLog.troubleReport("Could not set D:EIKM1C3 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKM2C1 ]...
		try {
			this.dikikMonitorDevices[D_IKM2C1]
					.putScaled(d_ikikm2Value + d_ikpos1Value - d_ikpos2Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKM2C1 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKM2C1 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKM2C3 ]...
		try {
			this.dikikMonitorDevices[D_IKM2C3]
					.putScaled(d_ikikm2Value + d_ikpos3Value - d_ikpos2Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKM2C3 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKM2C3 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKM3C1 ]...
		try {
			this.dikikMonitorDevices[D_IKM3C1]
					.putScaled(d_ikikm3Value + d_ikpos1Value - d_ikpos3Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKM3C1 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKM3C1 value " + ex.toString());
			throw ex;
		}

		// Set dikikMonitorDevices[ D_IKM3C2 ]...
		try {
			this.dikikMonitorDevices[D_IKM3C2]
					.putScaled(d_ikikm3Value + d_ikpos2Value - d_ikpos3Value);
		} catch (Exception ex) {
			System.err.println("Could not set D:IKM3C2 value " + ex.toString());
			clientLog.troubleReport("Could not set D:IKM3C2 value " + ex.toString());
			throw ex;
		}

	} // End of setDevices method

	/**
	 * This method is used to read a series of ACNET devices by creating a
	 * DaqJob whose callbacks are passed to this object. The DaqJob is then
	 * started via the start() method of the DaqJob class.
	 * 
	 * @param deviceNameArray
	 *            - Array of String containing one or more ACNET device name
	 * @param jobDescription
	 *            - Descriptive text associated with the ACNET reading job.
	 */
	private void readACNETDevices(String[] deviceNameArray,
			String jobDescription) {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.readACNETDevices() method called with job description: " + jobDescription);

		// Create a device list object
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		// Populate the device list object with ACNET devices...
		for (int i = 0; i < deviceNameArray.length; i++) {
			item.addDevice(new AcceleratorDevice(deviceNameArray[i]));
		} // End of for i...

		// Create a data source object
		DataSource from = new AcceleratorSource();

		// Create a callback disposition object.
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(
				this);

		// Create DaqJobControl object
		DaqJobControl control = new DaqJobControl();

		// Desired collection request is an "immediate event"...
		OnceImmediateEvent onceImmediateEvent = new OnceImmediateEvent();

		// Now finally construct the ACNETReadingDAQjob.
		this.acnetReadingDAQjob = new DaqJob(from, to, item, onceImmediateEvent,
				this.user, control);

		try {
			if (classBugs)
				System.out.println("Starting acnet reading job for: "
						+ jobDescription + "\n");

			// This is a one-shot collection whose results arrive through reading() and
			// digitalStatus(). A start failure is only logged; the flag stays set, so the next $81
			// tries again.
			this.acnetReadingDAQjob.start();
		} catch (Exception ex) {
			System.err.println("Error starting acnet reading job for: "
					+ jobDescription + " " + ex.toString());

			clientLog.troubleReport("Error starting acnet reading job for: "
					+ jobDescription + " " + ex.toString());

		} // End of catch...

	} // End of readACNETDevices method

	/**
	 * This method is a callback for the readACNETDevice method.
	 * 
	 * @param device
	 *            The device for which the reading has been acquired
	 * @param element
	 *            The element number associated with this reading.
	 * @param error
	 *            Status of the reading; 0 when the reading succeeded.
	 * @param timestamp
	 *            The reading timestamp.
	 * @param context
	 *            The result of the last event handling.
	 * @param reading
	 *            Reading value.
	 */
	public void reading(WhatDaq device, int element, int error,
			Date timestamp, CollectionContext context, double reading) {

		String name = device.getDeviceName();

		if (classBugs)
			System.out.println("Device name: " + name + " value = " + reading);

		if (error == 0) { // Means everything is ok...

			if (name.compareTo("D:IKIKM1") == 0) {
				this.d_ikikm1Value = reading;
			}

			if (name.compareTo("D:IKIKM2") == 0) {
				this.d_ikikm2Value = reading;
			}

			if (name.compareTo("D:IKIKM3") == 0) {
				this.d_ikikm3Value = reading;
			}

			if (name.compareTo("V:APSMOD") == 0) {

				if (classBugs)
					System.out.println("name.compareTo( V:APSMOD ) == 0 in reading callback with no error(s)");

				// The scope is read only when V:APSMOD is not exactly 6.0, the D:IKIK status
				// stored by digitalStatus reports on, and the timer has requested a read. A
				// status object that has not arrived counts as off.
				if (reading != 6.0d && this.D_IKIKStatus != null && this.D_IKIKStatus.isOn()
						&& getScopeDataTraces) {

					if (classBugs)
						System.out.println("DebuncherInjectionKickerMonitor.reading() reading != 6.0 && D_IKIKStatus.isOn() && getScopeDataTraces == true...go get scope data");

					// Spawn GetScopeTraceData thread
					GetScopeTraceData getScopeTraceData = new GetScopeTraceData();

					getScopeTraceData.start();

					// Clearing the flag keeps later $81 events from starting reading jobs until
					// the timer sets it again.
					getScopeDataTraces = false;

					if (classBugs)
						System.out.println("getScopeDataTraces set to false after getScopeTraceData.start() in reading callback");

				} // End of if( reading != 6.0d && this.D_IKIKStatus.isOn() &&
					// this.getScopeDataTraces )
				else {
					// Printed for every V:APSMOD reading that does not start a read, whatever
					// classBugs is. This includes the readings from the jobs started at
					// initialization, while the flag is still false.
					System.out
							.println("DebuncherInjectionKickerMonitor.reading() callback called.  Didn't get scope data because:  D_IKIKStatus.isOn() = "
									+ (this.D_IKIKStatus != null && this.D_IKIKStatus.isOn())
									+ " getScopeDataTraces = "
									+ getScopeDataTraces);

					// Reset the flag so the next scope read waits for the
					// next timer run...
					getScopeDataTraces = false;

				} // End of else...

			} // End of name.compareTo( V:APSMOD ) == 0

		} // End of if( error == 0 )

		if (error != 0) {

			if (classBugs)
				System.out.println(AcnetError.getText(error));

			clientLog.troubleReport("DebuncherInjectionKickerMonitor.reading() callback acnet error encountered! "
					+ AcnetError.getText(error));

			// A failed reading of any device, not only V:APSMOD, cancels the pending scope read
			// until the next timer run.
			getScopeDataTraces = false;

		} // End of if( error != 0 )

	} // End of reading callback method

	/**
	 * This method is a callback for the readACNETDevice method.
	 * 
	 * @param device
	 *            Device for which a digital status is received.
	 * @param element
	 *            Element number of the request.
	 * @param error
	 *            ACNET status of the request.
	 * @param timestamp
	 *            The status timestamp.
	 * @param context
	 *            The result of the last event handling.
	 * @param ds
	 *            Status data.
	 */
	public void digitalStatus(WhatDaq device, int element, int error,
			Date timestamp, CollectionContext context, Object ds) {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.digitalStatus() called");

		if (error == 0) { // Means everything is ok...

			String name = device.getDeviceName();

			// Only a status for the name "D:IKIK" is stored; reading() depends on it.
			if (name.compareTo("D:IKIK") == 0) {

				// The status data is cast to BasicStatus, whose isOn() gates the scope read.
				this.D_IKIKStatus = (BasicStatus) ds;

				if (classBugs)
					System.out.println("D:IKIK digital status object returned.  D_IKIKStatus.isOn() = " + this.D_IKIKStatus.isOn());

			} // End of OK
		} // End of if( error == 0 )

		if (error != 0) {

			if (classBugs)
				System.out.println(AcnetError.getText(error));

			clientLog.troubleReport("DebuncherInjectionKickerMonitor.digitalStatus() callback acnet error encountered! "
					+ AcnetError.getText(error));

		} // End of if( error != 0 )

	} // End of digitalStatus callback method

	/**
	 * The findRawTracePeaks method searches rawTraceOneData, rawTraceTwoData
	 * and rawTraceThreeData for the highest value of the raw pulse body and
	 * sets traceOneMaxLocation, traceTwoMaxLocation and traceThreeMaxLocation
	 * to the index of that highest value.
	 */
	private void findRawTracePeaks() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.findRawTracePeaks() called");

		double traceThreePeak = 0.0d;

		double traceOnePeak = rawTraceOneData[0][1];
		double traceTwoPeak = rawTraceTwoData[0][1];
		traceThreePeak = rawTraceThreeData[0][1];

		// The strict comparison keeps the earliest index when values tie.
		for (int i = 1; i < 10000; i++) {
			if (rawTraceOneData[i][1] > traceOnePeak) {
				traceOnePeak = rawTraceOneData[i][1];
				this.traceOneMaxLocation = i;
			}
			if (rawTraceTwoData[i][1] > traceTwoPeak) {
				traceTwoPeak = rawTraceTwoData[i][1];
				this.traceTwoMaxLocation = i;
			}
			if (rawTraceThreeData[i][1] > traceThreePeak) {
				traceThreePeak = rawTraceThreeData[i][1];
				this.traceThreeMaxLocation = i;
			}
		}

		if (classBugs)
			System.out.println("Unsmoothed D:IKIK traceOneMaxLocation = "
					+ traceOneMaxLocation + " " + this.exp.format(rawTraceOneData[this.traceOneMaxLocation][0])
					+ " Sec");

		if (classBugs)
			System.out.println("Unsmoothed D:IKIK traceTwoMaxLocation = "
					+ traceTwoMaxLocation + " " + this.exp.format(rawTraceTwoData[this.traceTwoMaxLocation][0])
					+ " Sec");

		if (classBugs)
			System.out.println("Unsmoothed D:IKIK traceThreeMaxLocation = "
					+ traceThreeMaxLocation + " "
					+ this.exp.format(rawTraceThreeData[this.traceThreeMaxLocation][0]) + " Sec");

	} // End of findRawTracePeaks method

	/**
	 * The findRawTraceValleys method searches rawTraceOneData, rawTraceTwoData
	 * and rawTraceThreeData for the lowest value of the raw pulse body and sets
	 * traceOneMinLocation, traceTwoMinLocation and traceThreeMinLocation to
	 * the index of that lowest value.
	 */
	private void findRawTraceValleys() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.findRawTraceValleys() called");

		double traceThreeValley = 0.0d;

		double traceOneValley = rawTraceOneData[0][1];
		double traceTwoValley = rawTraceTwoData[0][1];
		traceThreeValley = rawTraceThreeData[0][1];

		for (int i = 1; i < 10000; i++) {
			// The strict comparison keeps the earliest index when values tie.
			if (rawTraceOneData[i][1] < traceOneValley) {
				traceOneValley = rawTraceOneData[i][1];
				this.traceOneMinLocation = i;
			}
			if (rawTraceTwoData[i][1] < traceTwoValley) {
				traceTwoValley = rawTraceTwoData[i][1];
				this.traceTwoMinLocation = i;
			}
			if (rawTraceThreeData[i][1] < traceThreeValley) {
				traceThreeValley = rawTraceThreeData[i][1];
				this.traceThreeMinLocation = i;
			}
		}

		if (classBugs)
			System.out.println("Unsmoothed D:IKIK traceOneMinLocation = "
					+ traceOneMinLocation + " "
					+ this.exp.format(rawTraceOneData[this.traceOneMinLocation][0]) + " Sec");

		if (classBugs)
			System.out.println("Unsmoothed D:IKIK traceTwoMinLocation = "
					+ traceTwoMinLocation + " "
					+ this.exp.format(rawTraceTwoData[this.traceTwoMinLocation][0]) + " Sec");

		if (classBugs)
			System.out.println("Unsmoothed D:IKIK traceThreeMinLocation = "
					+ traceThreeMinLocation + " "
					+ this.exp.format(rawTraceThreeData[this.traceThreeMinLocation][0]) + " Sec");

	} // End of findRawTraceValleys method

	/**
	 * The findEdgeData method searches rawTraceFourData for the rising and
	 * falling edge of the DRF2 gap and sets drf2GapRising and drf2GapFalling
	 * to the respective locations.
	 */
	private void findEdgeData() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.findEdgeData() called");

		// Reset so that a missing edge yields index 0 rather than the previous cycle's edge.
		this.drf2GapFalling = 0;
		this.drf2GapRising = 0;

		// Find the rising edge of the gap...

		for (int i = 5000; i < 10000; i++) {
			// The search starts at index 5000, so edges in the first half of the trace are
			// ignored. The threshold is 0.75 in the trace's scaled units.
			if (rawTraceFourData[i][1] > 0.75d) {
				this.drf2GapRising = i;
				break;
			}
		} // End of for i...

		// Find the falling edge of the gap...

		for (int i = this.drf2GapRising; i < 10000; i++) {
			// The falling search starts at the rising edge; if no rising edge was found it starts
			// at 0.
			if (rawTraceFourData[i][1] < 0.75d) {
				this.drf2GapFalling = i;
				break;
			}
		} // End of for i...

		if (classBugs)
			System.out.println("DRF2 gap rising edge = " + drf2GapRising + " "
					+ this.exp.format(rawTraceFourData[drf2GapRising][0]) + " Sec");

		if (classBugs)
			System.out.println("DRF2 gap falling edge = " + drf2GapFalling
					+ " " + this.exp.format(rawTraceFourData[drf2GapFalling][0])
					+ " Sec");

		return;

	} // End of findEdgeData method

	/**
	 * The findSmoothedTracePeaks method searches the smoothed peak data of
	 * each trace for the highest value and sets traceOneMaxLocation,
	 * traceTwoMaxLocation and traceThreeMaxLocation to the raw trace index
	 * stored with that value.
	 */
	private void findSmoothedTracePeaks() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.findSmoothedTracePeaks() method called");

		double traceThreePeak = 0.0d;

		double traceOnePeak = smoothedTraceOnePeakData[0][3];
		double traceTwoPeak = smoothedTraceTwoPeakData[0][3];
		traceThreePeak = smoothedTraceThreePeakData[0][3];

		// Searches all 201 rows, including the edge rows whose column 3 still holds raw samples.
		for (int i = 1; i < this.MAX_PEAK_POINTS; i++) {

			if (smoothedTraceOnePeakData[i][3] > traceOnePeak) {
				traceOnePeak = smoothedTraceOnePeakData[i][3];
				// Column 1 holds a raw trace index, so the new location points back into
				// rawTraceOneData. It replaces the raw-search result and is what
				// findEnvelopePeakTime reads.
				traceOneMaxLocation = (int) smoothedTraceOnePeakData[i][1];
			}

			if (smoothedTraceTwoPeakData[i][3] > traceTwoPeak) {
				traceTwoPeak = smoothedTraceTwoPeakData[i][3];
				traceTwoMaxLocation = (int) smoothedTraceTwoPeakData[i][1];
			}

			if (smoothedTraceThreePeakData[i][3] > traceThreePeak) {
				traceThreePeak = smoothedTraceThreePeakData[i][3];
				traceThreeMaxLocation = (int) smoothedTraceThreePeakData[i][1];
			}

		} // End of for i...

		if (classBugs)
			System.out.println("Smoothed D:IKIK traceOneMaxLocation = " + traceOneMaxLocation + " " + this.exp.format( rawTraceOneData[ traceOneMaxLocation ][ 0 ] ) + " Sec");

		if (classBugs)
			System.out.println("Smoothed D:IKIK traceTwoMaxLocation = " + traceTwoMaxLocation + " " + this.exp.format( rawTraceTwoData[ traceTwoMaxLocation ][ 0 ] ) + " Sec");

		if (classBugs)
			System.out.println("Smoothed D:IKIK traceThreeMaxLocation = " + traceThreeMaxLocation + " " + this.exp.format( rawTraceThreeData[ traceThreeMaxLocation ][ 0 ] ) + " Sec");

		return;

	} // End of findSmoothedTracePeaks method

	/**
	 * The findSmoothedTraceValleys method searches the smoothed valley data of
	 * each trace for the lowest value and sets traceOneMinLocation,
	 * traceTwoMinLocation and traceThreeMinLocation to the raw trace index
	 * stored with that value.
	 */
	private void findSmoothedTraceValleys() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.findSmoothedTraceValleys() method called");

		double traceThreeValley = 0.0d;

		double traceOneValley = smoothedTraceOneValleyData[0][3];
		double traceTwoValley = smoothedTraceTwoValleyData[0][3];
		traceThreeValley = smoothedTraceThreeValleyData[0][3];

		for (int i = 1; i < this.MAX_VALLEY_POINTS; i++) {

			if (smoothedTraceOneValleyData[i][3] < traceOneValley) {
				traceOneValley = smoothedTraceOneValleyData[i][3];
				// Column 1 holds the raw trace index, which becomes the min location read by
				// findEnvelopeValleyTime.
				traceOneMinLocation = (int) smoothedTraceOneValleyData[i][1];
			}

			if (smoothedTraceTwoValleyData[i][3] < traceTwoValley) {
				traceTwoValley = smoothedTraceTwoValleyData[i][3];
				traceTwoMinLocation = (int) smoothedTraceTwoValleyData[i][1];
			}

			if (smoothedTraceThreeValleyData[i][3] < traceThreeValley) {
				traceThreeValley = smoothedTraceThreeValleyData[i][3];
				traceThreeMinLocation = (int) smoothedTraceThreeValleyData[i][1];
			}

		} // End of for i...

		if (classBugs)
			System.out.println("Smoothed D:IKIK traceOneMinLocation = " + traceOneMinLocation + " " + this.exp.format( rawTraceOneData[ traceOneMinLocation ][ 0 ] ) + " Sec");

		if (classBugs)
			System.out.println("Smoothed D:IKIK traceTwoMinLocation = " + traceTwoMinLocation + " " + this.exp.format( rawTraceTwoData[ traceTwoMinLocation ][ 0 ] ) + " Sec");

		if (classBugs)
			System.out.println("Smoothed D:IKIK traceThreeMinLocation = " + traceThreeMinLocation + " " + this.exp.format( rawTraceThreeData[ traceThreeMinLocation ][0]) + " Sec");

		return;

	} // End of findSmoothedTraceValleys method

	/**
	 * The getRawTracePeakData method acquires raw scope trace data surrounding
	 * the maximum peak of the scope trace. It stores the raw trace data in the
	 * rawTraceOnePeakData, rawTraceTwoPeakData, and rawTraceThreePeakData data
	 * members (and copies it into the smoothed arrays), each row holding the
	 * row number, the raw trace index, the sample time and the sample value.
	 */
	private void getRawTracePeakData() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.getRawTracePeakData() method called");

		// Get raw trace points around the peak for smoothing...

		for (int i = traceOneMaxLocation - 100, j = 0; i <= traceOneMaxLocation + 100; i++, j++) {
			// The chained assignment fills both the raw and the smoothed copy, and smoothing later
			// overwrites only some cells. Row layout is [0] row number, [1] raw index, [2] time,
			// [3] value. The window runs from max-100 to max+100, 201 rows, so the max location
			// must lie between 100 and the trace length minus 101.
			smoothedTraceOnePeakData[j][0] = rawTraceOnePeakData[j][0] = j;
			smoothedTraceOnePeakData[j][1] = rawTraceOnePeakData[j][1] = i;
			smoothedTraceOnePeakData[j][2] = rawTraceOnePeakData[j][2] = rawTraceOneData[i][0]; // X data (time)
			smoothedTraceOnePeakData[j][3] = rawTraceOnePeakData[j][3] = rawTraceOneData[i][1]; // Y data
		} // End of for i...

		for (int i = traceTwoMaxLocation - 100, j = 0; i <= traceTwoMaxLocation + 100; i++, j++) {
			smoothedTraceTwoPeakData[j][0] = rawTraceTwoPeakData[j][0] = j;
			smoothedTraceTwoPeakData[j][1] = rawTraceTwoPeakData[j][1] = i;
			smoothedTraceTwoPeakData[j][2] = rawTraceTwoPeakData[j][2] = rawTraceTwoData[i][0]; // X data (time)
			smoothedTraceTwoPeakData[j][3] = rawTraceTwoPeakData[j][3] = rawTraceTwoData[i][1]; // Y data
		} // End of for i...

		for (int i = traceThreeMaxLocation - 100, j = 0; i <= traceThreeMaxLocation + 100; i++, j++) {
			smoothedTraceThreePeakData[j][0] = rawTraceThreePeakData[j][0] = j;
			smoothedTraceThreePeakData[j][1] = rawTraceThreePeakData[j][1] = i;
			smoothedTraceThreePeakData[j][2] = rawTraceThreePeakData[j][2] = rawTraceThreeData[i][0]; // X data (time)
			smoothedTraceThreePeakData[j][3] = rawTraceThreePeakData[j][3] = rawTraceThreeData[i][1]; // Y data
		} // End of for i...

		return;

	} // End of getRawTracePeakData method

	/**
	 * The getRawTraceValleyData method acquires raw scope trace data
	 * surrounding the minimum valley of the scope trace. It stores the raw
	 * trace data in the rawTraceOneValleyData, rawTraceTwoValleyData, and
	 * rawTraceThreeValleyData data members (and copies it into the smoothed
	 * arrays), each row holding the row number, the raw trace index, the
	 * sample time and the sample value.
	 */
	private void getRawTraceValleyData() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.getRawTraceValleyData() method called");

		// Get raw trace points around the valley for smoothing...

		for (int i = traceOneMinLocation - 100, j = 0; i <= traceOneMinLocation + 100; i++, j++) {
			// Same layout and bounds as the peak window, centred on the min location.
			smoothedTraceOneValleyData[j][0] = rawTraceOneValleyData[j][0] = j;
			smoothedTraceOneValleyData[j][1] = rawTraceOneValleyData[j][1] = i;
			smoothedTraceOneValleyData[j][2] = rawTraceOneValleyData[j][2] = rawTraceOneData[i][0]; // X data (time)
			smoothedTraceOneValleyData[j][3] = rawTraceOneValleyData[j][3] = rawTraceOneData[i][1]; // Y data
		} // End of for i...

		for (int i = traceTwoMinLocation - 100, j = 0; i <= traceTwoMinLocation + 100; i++, j++) {
			smoothedTraceTwoValleyData[j][0] = rawTraceTwoValleyData[j][0] = j;
			smoothedTraceTwoValleyData[j][1] = rawTraceTwoValleyData[j][1] = i;
			smoothedTraceTwoValleyData[j][2] = rawTraceTwoValleyData[j][2] = rawTraceTwoData[i][0]; // X data (time)
			smoothedTraceTwoValleyData[j][3] = rawTraceTwoValleyData[j][3] = rawTraceTwoData[i][1]; // Y data
		} // End of for i...

		for (int i = traceThreeMinLocation - 100, j = 0; i <= traceThreeMinLocation + 100; i++, j++) {
			smoothedTraceThreeValleyData[j][0] = rawTraceThreeValleyData[j][0] = j;
			smoothedTraceThreeValleyData[j][1] = rawTraceThreeValleyData[j][1] = i;
			smoothedTraceThreeValleyData[j][2] = rawTraceThreeValleyData[j][2] = rawTraceThreeData[i][0]; // X data (time)
			smoothedTraceThreeValleyData[j][3] = rawTraceThreeValleyData[j][3] = rawTraceThreeData[i][1]; // Y data
		} // End of for i...

		return;

	} // End of getRawTraceValleyData method

	/**
	 * The smoothTracePeakData method uses the running average technique to
	 * generate a smoothed set of pulse peak data.
	 * 
	 * @param scopeTraceAveragingInterval
	 *            used to compute running average across range of data.
	 */
	private void smoothTracePeakData(int scopeTraceAveragingInterval) {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.smoothTracePeakData() method called");

		// With an interval of 20 this is 41 points, and the main loop covers rows 21 to 180 of the
		// 201-row window.
		int dataPointsToAverageOver = (scopeTraceAveragingInterval * 2) + 1;

		// Recalculate points 0 thru scopeTraceAveragingInterval-1...

		if (scopeTraceAveragingInterval >= 1)
			calculateDataPointPeak(false, scopeTraceAveragingInterval,
					dataPointsToAverageOver, scopeTraceAveragingInterval * 2,
					scopeTraceAveragingInterval);

		double sum3 = 0.0d;
		double sum2 = 0.0d;
		double sum1 = 0.0d;

		// Loop and recalculate data points factoring in averaging interval...
		for (int i = scopeTraceAveragingInterval + 1; i < MAX_PEAK_POINTS
				- scopeTraceAveragingInterval; i++) {

			// Doing actual smoothing over specified averaging interval...
			for (int j = i - scopeTraceAveragingInterval; j <= i
					+ scopeTraceAveragingInterval; j++) {
				// The window is rows i-20 to i+20, 41 rows, for i from 21 to 180. It reads the raw
				// arrays, so each average uses unsmoothed neighbours whatever rows were already
				// written. Column 3 of rows 0 to 20 and 181 to 200 is never averaged and keeps the
				// raw sample copied by getRawTracePeakData.
				sum1 += rawTraceOnePeakData[j][3];
				sum2 += rawTraceTwoPeakData[j][3];
				sum3 += rawTraceThreePeakData[j][3];
			} // End of for j...

			smoothedTraceOnePeakData[i][3] = sum1 / dataPointsToAverageOver;
			smoothedTraceTwoPeakData[i][3] = sum2 / dataPointsToAverageOver;
			smoothedTraceThreePeakData[i][3] = sum3 / dataPointsToAverageOver;

			sum3 = 0.0d;
			sum2 = 0.0d;
			sum1 = 0.0d;

		} // End of for i...

		// Recalculate the last scopeTraceAveragingInterval points...

		if (scopeTraceAveragingInterval >= 1)
			calculateDataPointPeak(true, scopeTraceAveragingInterval - 1,
					(scopeTraceAveragingInterval * 2) + 1,
					MAX_PEAK_POINTS - 1 - (scopeTraceAveragingInterval * 2),
					MAX_PEAK_POINTS - 1 - scopeTraceAveragingInterval);

		return;

	} // End of smoothTracePeakData method

	/**
	 * The calculateDataPointPeak method calculates the first/last
	 * scopeTraceAveragingInterval number of averaged points within the
	 * rawTraceOnePeakData, rawTraceTwoPeakData, and rawTraceThreePeakData data
	 * members. It uses a recursive technique to successively calculate
	 * scopeTraceAveragingInterval of averaged points.
	 * 
	 * @param where
	 *            - true=calculate last data points | false=calculate first data points
	 * @param scopeTraceAveragingInterval
	 *            - interval used to compute running average across range of data.
	 * @param dataPointsToAverageOver
	 *            - formula -> (scopeTraceAveragingInterval * 2) + 1
	 * @param endingArrayIndex
	 *            - marks end of range of data points to do calculations on
	 * @param calculationResultArrayLocation
	 *            - marks the element in the arrays where to put the average calculation result
	 */
	private void calculateDataPointPeak(boolean where,
			int scopeTraceAveragingInterval, int dataPointsToAverageOver,
			int endingArrayIndex, int calculationResultArrayLocation) {

		double sum3 = 0.0d;
		double sum2 = 0.0d;
		double sum1 = 0.0d;

		// Method block that gets first data points to average over...

		// Have to calculate from 0 to endingArrayIndex...

		if (where == false) {

			// Averages column 1, the raw trace index, not column 3, the sample value. Column 1
			// holds consecutive integers, so a centred window gives back the index already there.
			// Rows 0 to 40 hold m-100 to m-60, which sum to 41 times (m-80). Dividing by 41 stores
			// m-80 at row 20, the value it already had.
			for (int i = 0; i <= endingArrayIndex; i++) {
				sum1 += rawTraceOnePeakData[i][1];
				sum2 += rawTraceTwoPeakData[i][1];
				sum3 += rawTraceThreePeakData[i][1];
			} // End of for i...

			smoothedTraceOnePeakData[calculationResultArrayLocation][1] = sum1
					/ dataPointsToAverageOver;
			smoothedTraceTwoPeakData[calculationResultArrayLocation][1] = sum2
					/ dataPointsToAverageOver;
			smoothedTraceThreePeakData[calculationResultArrayLocation][1] = sum3
					/ dataPointsToAverageOver;

		} // End of first data points calculation

		// The recursion walks the front edge one row at a time. Interval 20 writes row 20 from
		// rows 0 to 40, interval 19 writes row 19 from rows 0 to 38, and so on down to interval 1,
		// which writes row 1 from rows 0 to 2. Row 0 is never rewritten.
		if (scopeTraceAveragingInterval > 1 && where == false) {

			// Recursive call to calculate adjacent data point...
			calculateDataPointPeak(false, scopeTraceAveragingInterval - 1,
					((scopeTraceAveragingInterval - 1) * 2) + 1,
					(scopeTraceAveragingInterval - 1) * 2,
					calculationResultArrayLocation - 1);

		} // End of recursion call

		// Method block that gets last data points to average over...

		// Have to calculate from MAX_PEAK_POINTS-1 down to endingArrayIndex...

		if (where == true) {

			for (int i = MAX_PEAK_POINTS - 1; i >= endingArrayIndex; i--) {
				sum1 += rawTraceOnePeakData[i][1];
				sum2 += rawTraceTwoPeakData[i][1];
				sum3 += rawTraceThreePeakData[i][1];
			} // End of for i...

			smoothedTraceOnePeakData[calculationResultArrayLocation][1] = sum1
					/ dataPointsToAverageOver;
			smoothedTraceTwoPeakData[calculationResultArrayLocation][1] = sum2
					/ dataPointsToAverageOver;
			smoothedTraceThreePeakData[calculationResultArrayLocation][1] = sum3
					/ dataPointsToAverageOver;

		} // End of last data points calculations

		// The first back-edge call writes row 180 from rows 160 to 200. Each recursive call builds
		// the next window from its own interval: row 181 from rows 162 to 200, row 182 from rows
		// 164 to 200, and so on up to row 198 from rows 196 to 200. The interval passed in is
		// therefore one less than the window it uses.
		if (scopeTraceAveragingInterval > 1 && where == true) {

			// Recursive call to calculate adjacent data point...
			calculateDataPointPeak(true, scopeTraceAveragingInterval - 1,
					(scopeTraceAveragingInterval * 2) + 1,
					MAX_PEAK_POINTS - 1 - (scopeTraceAveragingInterval * 2),
					MAX_PEAK_POINTS - 1 - scopeTraceAveragingInterval);

		} // End of recursion call

		// Recursion stops at interval 1, so this block fills row 199 from rows 198 to 200 over 3
		// points. Row 200 is never rewritten.
		if (scopeTraceAveragingInterval == 1 && where == true) {

			sum3 = 0.0d;
			sum2 = 0.0d;
			sum1 = 0.0d;

			for (int i = MAX_PEAK_POINTS - 1; i >= MAX_PEAK_POINTS - 3; i--) {
				sum1 += rawTraceOnePeakData[i][1];
				sum2 += rawTraceTwoPeakData[i][1];
				sum3 += rawTraceThreePeakData[i][1];
			} // End of for i...

			smoothedTraceOnePeakData[MAX_PEAK_POINTS - 2][1] = sum1 / 3.0d;
			smoothedTraceTwoPeakData[MAX_PEAK_POINTS - 2][1] = sum2 / 3.0d;
			smoothedTraceThreePeakData[MAX_PEAK_POINTS - 2][1] = sum3 / 3.0d;

		} // End of last data points calculations

		return;

	} // End of calculateDataPointPeak method

	/**
	 * The smoothTraceValleyData method uses the running average technique to
	 * create a smoothed set of pulse valley data.
	 * 
	 * @param scopeTraceAveragingInterval
	 *            used to compute running average across range of data.
	 */
	private void smoothTraceValleyData(int scopeTraceAveragingInterval) {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.smoothTraceValleyData() method called");

		// With an interval of 20 this is 41 points, and the main loop covers rows 21 to 180.
		int dataPointsToAverageOver = (scopeTraceAveragingInterval * 2) + 1;

		// Recalculate points 0 thru scopeTraceAveragingInterval-1...

		if (scopeTraceAveragingInterval >= 1)
			calculateDataPointValley(false, scopeTraceAveragingInterval,
					dataPointsToAverageOver, scopeTraceAveragingInterval * 2,
					scopeTraceAveragingInterval);

		double sum3 = 0.0d;
		double sum2 = 0.0d;
		double sum1 = 0.0d;

		// Loop and recalculate data points factoring in averaging interval...
		for (int i = scopeTraceAveragingInterval + 1; i < MAX_VALLEY_POINTS
				- scopeTraceAveragingInterval; i++) {

			// Doing actual smoothing over specified averaging interval...
			for (int j = i - scopeTraceAveragingInterval; j <= i
					+ scopeTraceAveragingInterval; j++) {
				// Reads the raw valley arrays, so each average uses unsmoothed neighbours. Column
				// 3 of rows 0 to 20 and 181 to 200 keeps the raw sample.
				sum1 += rawTraceOneValleyData[j][3];
				sum2 += rawTraceTwoValleyData[j][3];
				sum3 += rawTraceThreeValleyData[j][3];
			} // End of for j...

			smoothedTraceOneValleyData[i][3] = sum1 / dataPointsToAverageOver;
			smoothedTraceTwoValleyData[i][3] = sum2 / dataPointsToAverageOver;
			smoothedTraceThreeValleyData[i][3] = sum3 / dataPointsToAverageOver;

			sum3 = 0.0d;
			sum2 = 0.0d;
			sum1 = 0.0d;

		} // End of for i...

		// Recalculate the last scopeTraceAveragingInterval points...

		if (scopeTraceAveragingInterval >= 1)
			calculateDataPointValley(true, scopeTraceAveragingInterval - 1,
					(scopeTraceAveragingInterval * 2) + 1,
					MAX_VALLEY_POINTS - 1 - (scopeTraceAveragingInterval * 2),
					MAX_VALLEY_POINTS - 1 - scopeTraceAveragingInterval);

		return;

	} // End of smoothTraceValleyData method

	/**
	 * The calculateDataPointValley method calculates the first/last
	 * scopeTraceAveragingInterval number of averaged points within the
	 * rawTraceOneValleyData, rawTraceTwoValleyData, and rawTraceThreeValleyData
	 * data members. It uses a recursive technique to successively calculate
	 * scopeTraceAveragingInterval of averaged points.
	 * 
	 * @param where
	 *            - true=calculate last data points | false= calculate first data points
	 * @param scopeTraceAveragingInterval
	 *            - interval used to compute running average across range of data.
	 * @param dataPointsToAverageOver
	 *            - formula -> (scopeTraceAveragingInterval * 2) + 1
	 * @param endingArrayIndex
	 *            - marks end of range of data points to do calculations on
	 * @param calculationResultArrayLocation
	 *            - marks the element in the arrays were to put the average calculation result
	 */

	private void calculateDataPointValley(boolean where,
			int scopeTraceAveragingInterval, int dataPointsToAverageOver,
			int endingArrayIndex, int calculationResultArrayLocation) {

		double sum3 = 0.0d;
		double sum2 = 0.0d;
		double sum1 = 0.0d;

		// Method block that gets first data points to average over...

		// Have to calculate from 0 to endingArrayIndex...

		if (where == false) {

			// As in calculateDataPointPeak, this averages column 1. A centred window of
			// consecutive indices returns the index already stored in that row.
			for (int i = 0; i <= endingArrayIndex; i++) {
				sum1 += rawTraceOneValleyData[i][1];
				sum2 += rawTraceTwoValleyData[i][1];
				sum3 += rawTraceThreeValleyData[i][1];
			} // End of for i...

			smoothedTraceOneValleyData[calculationResultArrayLocation][1] = sum1
					/ dataPointsToAverageOver;
			smoothedTraceTwoValleyData[calculationResultArrayLocation][1] = sum2
					/ dataPointsToAverageOver;
			smoothedTraceThreeValleyData[calculationResultArrayLocation][1] = sum3
					/ dataPointsToAverageOver;

		} // End of first data points calculation

		if (scopeTraceAveragingInterval > 1 && where == false) {

			// Recursive call to calculate adjacent data point...
			calculateDataPointValley(false, scopeTraceAveragingInterval - 1,
					((scopeTraceAveragingInterval - 1) * 2) + 1,
					(scopeTraceAveragingInterval - 1) * 2,
					calculationResultArrayLocation - 1);

		} // End of recursion call

		// Method block that gets last data points to average over...

		// Have to calculate from MAX_VALLEY_POINTS-1 down to endingArrayIndex...

		if (where == true) {

			for (int i = MAX_VALLEY_POINTS - 1; i >= endingArrayIndex; i--) {
				sum1 += rawTraceOneValleyData[i][1];
				sum2 += rawTraceTwoValleyData[i][1];
				sum3 += rawTraceThreeValleyData[i][1];
			} // End of for i...

			smoothedTraceOneValleyData[calculationResultArrayLocation][1] = sum1
					/ dataPointsToAverageOver;
			smoothedTraceTwoValleyData[calculationResultArrayLocation][1] = sum2
					/ dataPointsToAverageOver;
			smoothedTraceThreeValleyData[calculationResultArrayLocation][1] = sum3
					/ dataPointsToAverageOver;

		} // End of last data points calculations

		if (scopeTraceAveragingInterval > 1 && where == true) {

			// Recursive call to calculate adjacent data point...
			calculateDataPointValley(true, scopeTraceAveragingInterval - 1,
					(scopeTraceAveragingInterval * 2) + 1,
					MAX_VALLEY_POINTS - 1 - (scopeTraceAveragingInterval * 2),
					MAX_VALLEY_POINTS - 1 - scopeTraceAveragingInterval);

		} // End of recursion call

		if (scopeTraceAveragingInterval == 1 && where == true) {

			sum3 = 0.0d;
			sum2 = 0.0d;
			sum1 = 0.0d;

			for (int i = MAX_VALLEY_POINTS - 1; i >= MAX_VALLEY_POINTS - 3; i--) {
				sum1 += rawTraceOneValleyData[i][1];
				sum2 += rawTraceTwoValleyData[i][1];
				sum3 += rawTraceThreeValleyData[i][1];
			} // End of for i...

			smoothedTraceOneValleyData[MAX_VALLEY_POINTS - 2][1] = sum1 / 3.0d;
			smoothedTraceTwoValleyData[MAX_VALLEY_POINTS - 2][1] = sum2 / 3.0d;
			smoothedTraceThreeValleyData[MAX_VALLEY_POINTS - 2][1] = sum3 / 3.0d;

		} // End of last data points calculations

		return;

	} // End of calculateDataPointValley method

	/**
	 * The findEnvelopePeakTime method sets the "peak envelope time" of each
	 * trace. It calculates half the peak height above the baseline, searches
	 * forward from the baseline location to the max location for the rising
	 * edge crossing that threshold, then searches forward from the max
	 * location for the falling edge crossing it, and takes the time midway
	 * between both edges.
	 */
	private void findEnvelopePeakTime() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.findEnvelopePeakTime() method called");

		int envelopeTimingRisingEdgeTrace1 = 0;
		int envelopeTimingRisingEdgeTrace2 = 0;
		int envelopeTimingRisingEdgeTrace3 = 0;

		int envelopeTimingFallingEdgeTrace1 = 0;
		int envelopeTimingFallingEdgeTrace2 = 0;
		int envelopeTimingFallingEdgeTrace3 = 0;

		// Determine the "peak envelope value" and set it so we can calculate
		// the "peak envelope time"...

		this.traceOnePeakEnvelopeValue = (rawTraceOneData[traceOneMaxLocation][1] + rawTraceOneData[this.SCOPE_TRACE_BASELINE_LOCATION][1]) / 2.0d;
		// As for trace one above, each threshold lies midway between the max and the baseline
		// sample at index 1250, compared against absolute sample values: a max of 4.0 and a
		// baseline of 0.4 give 2.2.
		this.traceTwoPeakEnvelopeValue = (rawTraceTwoData[traceTwoMaxLocation][1] + rawTraceTwoData[this.SCOPE_TRACE_BASELINE_LOCATION][1]) / 2.0d;
		this.traceThreePeakEnvelopeValue = (rawTraceThreeData[traceThreeMaxLocation][1] + rawTraceThreeData[this.SCOPE_TRACE_BASELINE_LOCATION][1]) / 2.0d;

		// Locate the rising edge pulse magnitude crossing...
		for (int i = this.SCOPE_TRACE_BASELINE_LOCATION; i < traceOneMaxLocation; i++) {
			// The rising search runs from the baseline index up to, but not including, the max
			// location. If the max lies at or before 1250, or no sample exceeds the threshold, the
			// edge stays 0.
			if (rawTraceOneData[i][1] > traceOnePeakEnvelopeValue) {
				envelopeTimingRisingEdgeTrace1 = i;
				break;
			}
		}

		for (int i = this.SCOPE_TRACE_BASELINE_LOCATION; i < traceTwoMaxLocation; i++) {
			if (rawTraceTwoData[i][1] > traceTwoPeakEnvelopeValue) {
				envelopeTimingRisingEdgeTrace2 = i;
				break;
			}
		}

		for (int i = this.SCOPE_TRACE_BASELINE_LOCATION; i < traceThreeMaxLocation; i++) {
			if (rawTraceThreeData[i][1] > traceThreePeakEnvelopeValue) {
				envelopeTimingRisingEdgeTrace3 = i;
				break;
			}
		}

		// Locate the falling edge of the pulse magnitude crossing...
		for (int i = traceOneMaxLocation; i < envelopeTimingRisingEdgeTrace1 * 2 + 500; i++) {
			// The falling search starts at the max and stops at twice the rising index plus 500. A
			// rising edge at 3000 bounds it at 6499, and a rising edge left at 0 bounds it at 500.
			// If no crossing is found, the falling edge stays 0.
			if (rawTraceOneData[i][1] < traceOnePeakEnvelopeValue) {
				envelopeTimingFallingEdgeTrace1 = i;
				break;
			}
		}

		for (int i = traceTwoMaxLocation; i < envelopeTimingRisingEdgeTrace2 * 2 + 500; i++) {
			if (rawTraceTwoData[i][1] < traceTwoPeakEnvelopeValue) {
				envelopeTimingFallingEdgeTrace2 = i;
				break;
			}
		}

		for (int i = traceThreeMaxLocation; i < envelopeTimingRisingEdgeTrace3 * 2 + 500; i++) {
			if (rawTraceThreeData[i][1] < traceThreePeakEnvelopeValue) {
				envelopeTimingFallingEdgeTrace3 = i;
				break;
			}
		}

		// The envelope time is the time column at the midpoint index, rounded up: edges at 3000
		// and 3101 give ceil(3050.5) = 3051. A missing edge counts as 0 and pulls the midpoint
		// toward the start of the trace.
		traceOnePeakEnvelopeTime = rawTraceOneData[(int) Math.ceil((envelopeTimingRisingEdgeTrace1 + envelopeTimingFallingEdgeTrace1) / 2.0d)][0];

		traceTwoPeakEnvelopeTime = rawTraceTwoData[(int) Math.ceil((envelopeTimingRisingEdgeTrace2 + envelopeTimingFallingEdgeTrace2) / 2.0d)][0];

		traceThreePeakEnvelopeTime = rawTraceThreeData[(int) Math.ceil((envelopeTimingRisingEdgeTrace3 + envelopeTimingFallingEdgeTrace3) / 2.0d)][0];

		if (classBugs)
			System.out.println("traceOnePeakEnvelopeTime = "
					+ this.exp.format(traceOnePeakEnvelopeTime * 1.0e6d) + " uSecs");

		if (classBugs)
			System.out.println("traceTwoPeakEnvelopeTime = "
					+ this.exp.format(traceTwoPeakEnvelopeTime * 1.0e6d) + " uSecs");

		if (classBugs)
			System.out.println("traceThreePeakEnvelopeTime = "
					+ this.exp.format(traceThreePeakEnvelopeTime * 1.0e6d) + " uSecs");

	} // End of findEnvelopePeakTime method

	/**
	 * The findEnvelopeValleyTime method sets the "valley envelope time" of
	 * each trace. It calculates the level midway between the minimum and the
	 * baseline, searches forward from the DRF2 gap rising edge to the min
	 * location for the falling edge crossing that threshold, then searches
	 * forward from the min location to the DRF2 gap falling edge for the
	 * rising edge crossing it, and takes the time midway between both edges.
	 */
	private void findEnvelopeValleyTime() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.findEnvelopeValleyTime() method called");

		int envelopeTimingRisingEdgeTrace1 = 0;
		int envelopeTimingRisingEdgeTrace2 = 0;
		int envelopeTimingRisingEdgeTrace3 = 0;

		int envelopeTimingFallingEdgeTrace1 = 0;
		int envelopeTimingFallingEdgeTrace2 = 0;
		int envelopeTimingFallingEdgeTrace3 = 0;

		// Determine the "valley envelope value" and set it so we can calculate
		// the "valley envelope time"...

		this.traceOneValleyEnvelopeValue = (rawTraceOneData[this.traceOneMinLocation][1] + rawTraceOneData[this.SCOPE_TRACE_BASELINE_LOCATION][1]) / 2.0d;
		// The valley threshold lies midway between the minimum and the baseline sample: a minimum
		// of -2.0 and a baseline of 0.2 give -0.9.
		this.traceTwoValleyEnvelopeValue = (rawTraceTwoData[this.traceTwoMinLocation][1] + rawTraceTwoData[this.SCOPE_TRACE_BASELINE_LOCATION][1]) / 2.0d;
		this.traceThreeValleyEnvelopeValue = (rawTraceThreeData[this.traceThreeMinLocation][1] + rawTraceThreeData[this.SCOPE_TRACE_BASELINE_LOCATION][1]) / 2.0d;

		// Locate the falling edge pulse magnitude crossing...
		for (int i = this.drf2GapRising; i < traceOneMinLocation; i++) {
			// The falling crossing is searched from the DRF2 gap rising edge up to the min
			// location. A min at or before the gap rising edge leaves this edge at 0.
			if (rawTraceOneData[i][1] < traceOneValleyEnvelopeValue) {
				envelopeTimingFallingEdgeTrace1 = i;
				break;
			}
		}

		for (int i = this.drf2GapRising; i < traceTwoMinLocation; i++) {
			if (rawTraceTwoData[i][1] < traceTwoValleyEnvelopeValue) {
				envelopeTimingFallingEdgeTrace2 = i;
				break;
			}
		}

		for (int i = this.drf2GapRising; i < traceThreeMinLocation; i++) {
			if (rawTraceThreeData[i][1] < traceThreeValleyEnvelopeValue) {
				envelopeTimingFallingEdgeTrace3 = i;
				break;
			}
		}

		// Locate the rising edge of the pulse magnitude crossing...
		for (int i = traceOneMinLocation; i < this.drf2GapFalling; i++) {
			// The rising crossing is searched from the min up to the DRF2 gap falling edge. A gap
			// falling edge at or before the min skips the search and leaves the edge at 0.
			if (rawTraceOneData[i][1] > traceOneValleyEnvelopeValue) {
				envelopeTimingRisingEdgeTrace1 = i;
				break;
			}
		}

		for (int i = traceTwoMinLocation; i < this.drf2GapFalling; i++) {
			if (rawTraceTwoData[i][1] > traceTwoValleyEnvelopeValue) {
				envelopeTimingRisingEdgeTrace2 = i;
				break;
			}
		}

		for (int i = traceThreeMinLocation; i < this.drf2GapFalling; i++) {
			if (rawTraceThreeData[i][1] > traceThreeValleyEnvelopeValue) {
				envelopeTimingRisingEdgeTrace3 = i;
				break;
			}
		}

		// Midpoint of the two crossings, rounded up the same way as the peak envelope time.
		traceOneValleyEnvelopeTime = rawTraceOneData[(int) Math.ceil((envelopeTimingFallingEdgeTrace1 + envelopeTimingRisingEdgeTrace1) / 2.0d)][0];

		traceTwoValleyEnvelopeTime = rawTraceTwoData[(int) Math.ceil((envelopeTimingFallingEdgeTrace2 + envelopeTimingRisingEdgeTrace2) / 2.0d)][0];

		traceThreeValleyEnvelopeTime = rawTraceThreeData[(int) Math.ceil((envelopeTimingFallingEdgeTrace3 + envelopeTimingRisingEdgeTrace3) / 2.0d)][0];

		if (classBugs)
			System.out.println("traceOneValleyEnvelopeTime = "
					+ this.exp.format(traceOneValleyEnvelopeTime * 1.0e6d) + " uSecs");

		if (classBugs)
			System.out.println("traceTwoValleyEnvelopeTime = "
					+ this.exp.format(traceTwoValleyEnvelopeTime * 1.0e6d) + " uSecs");

		if (classBugs)
			System.out.println("traceThreeValleyEnvelopeTime = "
					+ this.exp.format(traceThreeValleyEnvelopeTime * 1.0e6d) + " uSecs");

	} // End of findEnvelopeValleyTime method

	/**
	 * The checkForStaleData method compares the computed pulse timing to the
	 * previous pulse timing to determine if fresh/new data or stale/old data
	 * was used to generate the computed pulse timing.
	 * 
	 * @return true if any peak envelope time in microseconds equals the
	 *         previously stored d_ikpos1Value, d_ikpos2Value or d_ikpos3Value
	 */
	private boolean checkForStaleData() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.checkForStaleData() method called");

		// A cycle counts as fresh only when all three peak times differ from the stored values.
		// One exact match marks the whole cycle stale. setDevices also stores the published times,
		// so the comparison is always against the last values written.
		if (traceOnePeakEnvelopeTime * 1.0e6d != d_ikpos1Value
				&& traceTwoPeakEnvelopeTime * 1.0e6d != d_ikpos2Value
				&& traceThreePeakEnvelopeTime * 1.0e6d != d_ikpos3Value) {

			if (classBugs)
				System.out.println("DebuncherInjectionKickerMonitor.checkForStaleData() method detected no stale data");

			// Update the values of previous pulse timing values...
			d_ikpos1Value = traceOnePeakEnvelopeTime * 1.0e6d;
			d_ikpos2Value = traceTwoPeakEnvelopeTime * 1.0e6d;
			d_ikpos3Value = traceThreePeakEnvelopeTime * 1.0e6d;

			return false;
		}

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.checkForStaleData() method detected stale data");

		return true;

	} // End of checkForStaleData method

	/**
	 * The calculateTimingDifferences method computes the timing differences in
	 * microseconds between the three Debuncher Ring Injection Kicker pulses.
	 */
	private void calculateTimingDifferences() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.calculateTimingDifferences() method called");

		// Peak times are in seconds, and the factor 1.0e6 gives microseconds: 12.5e-6 minus
		// 12.3e-6 gives 0.2.
		d_ikps12Value = ((traceOnePeakEnvelopeTime - traceTwoPeakEnvelopeTime) * 1.0e6d);
		d_ikps13Value = ((traceOnePeakEnvelopeTime - traceThreePeakEnvelopeTime) * 1.0e6d);
		d_ikps32Value = ((traceThreePeakEnvelopeTime - traceTwoPeakEnvelopeTime) * 1.0e6d);

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.calculateTimingDifferences() this.d_ikps12Value = " + d_ikps12Value);

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.calculateTimingDifferences() this.d_ikps13Value = " + d_ikps13Value);

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.calculateTimingDifferences() this.d_ikps32Value = " + d_ikps32Value);

		// The reverse differences are plain negations, so 21 = -12, 31 = -13 and 23 = -32.
		d_ikps21Value = d_ikps12Value * -1.0d;
		d_ikps31Value = d_ikps13Value * -1.0d;
		d_ikps23Value = d_ikps32Value * -1.0d;

		return;

	} // End of calculateTimingDifferences method

	/**
	 * The doAutoTuning method is the hook for the Debuncher Injection Kicker
	 * Auto Tuning process; it currently performs no tuning.
	 */
	private void doAutoTuning() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.doAutoTuning() method called");

		return;

	} // End of doAutoTuning method

	/**
	 * The checkForKickerTuneup method is used to check to see if the D:IKIK
	 * delays are within "alarm" tolerance, and if they aren't then the method
	 * sets dikikMonitorDevices[ D_IKTUNE ] = 1 to initiate a Tuning sequence,
	 * otherwise it sets it to 0.
	 */
	private void checkForKickerTuneup() {

		if (classBugs)
			System.out.println("DebuncherInjectionKickerMonitor.checkForKickerTuneup() method called");

		double d_ikalrm = 0.0d;

		try {
			// D:IKALRM holds nanoseconds while the differences are in microseconds, so the initial
			// 50 ns becomes 0.05.
			d_ikalrm = dikikMonitorDevices[D_IKALRM].getScaled() * 0.001d; // ns
																			// value...
		} catch (Exception ex) {
			clientLog.troubleReport("dikikMonitorDevices[ D_IKALRM ].getScaled() method error!");
			return;
		}

		if (classBugs)
			System.out.println("d_ikalrm = dikikMonitorDevices[ D_IKALRM ].getScaled() * 0.001 = "
					+ d_ikalrm);

		// Only the three forward differences are checked; the reversed ones are their negations
		// and have the same magnitude. Peak times of 12.5 and 12.3 microseconds give 0.2, which is
		// above 0.05, so D:IKTUNE is set to 1.
		if ((Math.abs(d_ikps12Value) > d_ikalrm)
				|| (Math.abs(d_ikps13Value) > d_ikalrm)
				|| (Math.abs(d_ikps32Value) > d_ikalrm)) {

			try {
				if (classBugs)
					System.out.println("DebuncherInjectionKickerMonitor.checkForKickerTuneup() dikikMonitorDevices[ D_IKTUNE ].putScaled( 1.0 )");

				dikikMonitorDevices[D_IKTUNE].putScaled(1.0d);
			} catch (Exception ex) {
				clientLog.troubleReport("dikikMonitorDevices[ D_IKTUNE ].putScaled( 1.0 ) method error!");
				return;
			} // End of catch...

		} // End of if( Math.abs( d_ikps12Value ) > d_ikalrm)
		else {

			try {

				if (classBugs)
					System.out.println("DebuncherInjectionKickerMonitor.checkForKickerTuneup() dikikMonitorDevices[ D_IKTUNE ].putScaled( 0.0 )");

				// When all differences are within tolerance, D:IKTUNE is reset to 0 on every run.
				dikikMonitorDevices[D_IKTUNE].putScaled(0.0d);
			} catch (Exception ex) {
				clientLog.troubleReport("dikikMonitorDevices[ D_IKTUNE ].putScaled( 0.0 ) method error!");
				return;
			} // End of catch...

		} // End of else...

		return;

	} // End of checkForKickerTuneup method

	/**
	 * This method is used to turn on/off println class debugging
	 * 
	 * @param onOff
	 *            true to turn debugging output on
	 */
	public static void setClassBugs(boolean onOff) {
		classBugs = onOff;
	} // End of setClassBugs method

	/**
	 * This method returns the classBugs value to its caller.
	 * 
	 * @return classBugs value
	 */
	public static boolean isClassBugs() {
		return classBugs;
	} // End of isClassBugs method

    @Override
    protected void finalize() {

        if(tds3xxxScopeControl != null) {
            // Closes the scope connection when the object is finalized; nulling the field prevents
            // a second close.
            tds3xxxScopeControl.onClose();
            tds3xxxScopeControl = null;
        }

    }

    @Override
    public String toString() {
        // Same format as Object.toString.
        return getClass().getName() + '@' + Integer.toHexString(hashCode());
    }

} // End of DebuncherInjectionKickerMonitor class...
