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
 * Monitors the three extraction kicker traces on the D:EKIK scope. A one-minute timer arms a read,
 * clock event 0x81 triggers fresh ACNET readings, and the V:APSMOD reply decides whether a
 * GetScopeTraceData thread reads and analyses all four channels.
 */
public class DebuncherExtractionKickerMonitor implements ReadingCallback,
		DigitalStatusCallback, DataEventObserver {

	// DaqUser object..
	private DaqUser user = null;

	private static final long serialVersionUID = 1L;

	private int traceOneMaxLocation;
	private int traceTwoMaxLocation;
	private int traceThreeMaxLocation;

	private int traceOneMinLocation;
	private int traceTwoMinLocation;
	private int traceThreeMinLocation;

	private int drf2GapRising;
	private int drf2GapFalling;

	/**
	 * Static, so setClassBugs switches debug output for every instance at once.
	 */
	private static boolean classBugs = false;

	private DaqJob acnetReadingDAQjob = null;

	private TDS3xxxScopeControl tds3xxxScopeControl = null;

	/**
	 * Debug number format; 3.2e-6 seconds prints as "3.2E-6".
	 */
	private static DecimalFormat exp = new DecimalFormat("0.#####E0");

	// Scope trace data points array...
	private double scaledWaveformDataPoints[][] = (double[][]) null;

	// Raw trace data points arrays...
	private static double rawTraceOneData[][] = (double[][]) null;
	/**
	 * These trace arrays are static, shared by all instances, and replaced as a whole on each
	 * successful channel read. Each row is [time in seconds, amplitude], and the analysis indexes
	 * up to row 9999.
	 */
	private static double rawTraceTwoData[][] = (double[][]) null;
	private static double rawTraceThreeData[][] = (double[][]) null;
	private static double rawTraceFourData[][] = (double[][]) null;

	// Peaks and time arrays...
	private static double rawTraceOnePeakData[][] = new double[201][4];
	/**
	 * Windows of 201 rows around each peak. Column 0 is the row number, 1 the sample index, 2 the
	 * time, and 3 the amplitude. The smoothed copies start equal to the raw ones and are then
	 * partly overwritten. The size must stay equal to MAX_PEAK_POINTS, because the smoothing code
	 * also hard-codes 200 and 201.
	 */
	private static double rawTraceTwoPeakData[][] = new double[201][4];
	private static double rawTraceThreePeakData[][] = new double[201][4];
	private static double smoothedTraceOnePeakData[][] = new double[201][4];
	private static double smoothedTraceTwoPeakData[][] = new double[201][4];
	private static double smoothedTraceThreePeakData[][] = new double[201][4];
	/**
	 * Peak envelope times in seconds; the D:EKPOS devices receive them multiplied by 1e6.
	 */
	private static double traceOnePeakEnvelopeTime = 0.0;
	private static double traceTwoPeakEnvelopeTime = 0.0;
	private static double traceThreePeakEnvelopeTime = 0.0;

	// Valleys and time arrays...
	private static double rawTraceOneValleyData[][] = new double[201][4];
	private static double rawTraceTwoValleyData[][] = new double[201][4];
	private static double rawTraceThreeValleyData[][] = new double[201][4];
	private static double smoothedTraceOneValleyData[][] = new double[201][4];
	private static double smoothedTraceTwoValleyData[][] = new double[201][4];
	private static double smoothedTraceThreeValleyData[][] = new double[201][4];
	/**
	 * Valley envelope times in seconds; D:EKREF1..3 receive them multiplied by 1e6.
	 */
	private static double traceOneValleyEnvelopeTime = 0.0;
	private static double traceTwoValleyEnvelopeTime = 0.0;
	private static double traceThreeValleyEnvelopeTime = 0.0;

	private static final String D_EKIK_IP_ADDRESS = new String(
			"203.0.113.159");

	/**
	 * 100 samples on each side of the extreme plus the extreme itself, since 201 / 2 = 100 in
	 * integer division.
	 */
	private static final int MAX_PEAK_POINTS = 201;
	private static final int MAX_VALLEY_POINTS = 201;

	private Timer checkKickerTimer = null;

	/**
	 * Read by its own job; digitalStatus() keeps the reply whose device name is D:EKIK.
	 */
	private final String d_ekik[] = { "D|EKIK" };
	/**
	 * All four are read by one job, and only the V:APSMOD reply can start a scope read.
	 */
	private final String acnetReadingDevices[] = { "V:APSMOD", "D:EKIKM1",
			"D:EKIKM2", "D:EKIKM3" };

	/**
	 * The last D:EKIK status reply. It stays null until the first error-free reply, and no scope
	 * read starts while it is null.
	 */
	private BasicStatus D_EKIKStatus = null;

	/**
	 * Indexed by the D_EK* constants below, so the caller's array must hold at least 23 entries in
	 * exactly that order.
	 */
	private OpenAccessClientReadingSettingData dekikMonitorDevices[] = null;

	// Client log
	private OpenAccessClientLog clientLog = null;

	/**
	 * Previous envelope times in microseconds. checkForStaleData compares new times against them,
	 * and setDevices refreshes them.
	 */
	private double d_ekpos1Value = 0.0;
	private double d_ekpos2Value = 0.0;
	private double d_ekpos3Value = 0.0;
	/**
	 * Latest error-free D:EKIKM1..3 readings; a failed reading keeps the previous value.
	 */
	private double d_ekikm1Value = 0.0;
	private double d_ekikm2Value = 0.0;
	private double d_ekikm3Value = 0.0;
	/**
	 * Kicker time differences in microseconds. They change only when calculateTimingDifferences
	 * runs on fresh data.
	 */
	private double d_ekps12Value = 0.0;
	private double d_ekps13Value = 0.0;
	private double d_ekps32Value = 0.0;
	private double d_ekps21Value = 0.0;
	private double d_ekps31Value = 0.0;
	private double d_ekps23Value = 0.0;

	/**
	 * Positions in dekikMonitorDevices; changing one means reordering the array the caller passes
	 * in.
	 */
	private final int D_EKPOS1 = 0;
	private final int D_EKPOS2 = 1;
	private final int D_EKPOS3 = 2;
	private final int D_EKREF1 = 3;
	private final int D_EKREF2 = 4;
	private final int D_EKREF3 = 5;
	private final int D_EKGAPR = 6;
	private final int D_EKGAPF = 7;
	private final int D_EKPS12 = 8;
	private final int D_EKPS13 = 9;
	private final int D_EKPS32 = 10;
	private final int D_EKPS21 = 11;
	private final int D_EKPS31 = 12;
	private final int D_EKPS23 = 13;
	private final int D_EKTUNE = 14;
	private final int D_EKAUTO = 15;
	private final int D_EKALRM = 16;
	private final int D_EKM1C2 = 17;
	private final int D_EKM1C3 = 18;
	private final int D_EKM2C1 = 19;
	private final int D_EKM2C3 = 20;
	private final int D_EKM3C1 = 21;
	private final int D_EKM3C2 = 22;

	private double traceOnePeakEnvelopeValue;
	private double traceTwoPeakEnvelopeValue;
	private double traceThreePeakEnvelopeValue;

	private double traceOneValleyEnvelopeValue;
	private double traceTwoValleyEnvelopeValue;
	private double traceThreeValleyEnvelopeValue;

	/**
	 * Sample index whose amplitude is the baseline for both the peak and the valley thresholds.
	 */
	private static final int SCOPE_TRACE_BASELINE_LOCATION = 1250;

	private ClockEvent event81 = null;

	/**
	 * Set by the timer and cleared by the V:APSMOD reply or any reading error. It is static, so
	 * all instances share one pending-read flag.
	 */
	private static boolean getScopeDataTraces = false;

	/**
	 * DebuncherExtractionKickerMonitor constructor
	 */
	public DebuncherExtractionKickerMonitor(
			OpenAccessClientReadingSettingData dekikMonitorDevices[],
			OpenAccessClientLog clientLog, DaqUser user) {
		System.out
				.println("DebuncherExtractionKickerMonitor() constructor method called");

		// Set the clientLog object
		this.clientLog = clientLog;

		// Report info
		clientLog
				.updateReport("DebuncherExtractionKickerMonitor() constructor method called");

		// Set the gov.velvetro.controls.daq.oac.clients.tor910
		// DebuncherExtractionKickerMonitor OpenAccessClientReadingSettingData
		// devices array...
		this.dekikMonitorDevices = dekikMonitorDevices;

		// Set the user object
		this.user = user;

		// Initialize program here...
		initializeProgram();
	}

	/**
	 * This method initializes the gov.velvetro.controls.daq.oac.clients.tor910
	 * DebuncherExtractionKickerMonitor
	 */
	private void initializeProgram() {
		// Report info
		clientLog
				.updateReport("DebuncherExtractionKickerMonitor.initializeProgram() method called");

		// Try to connect to the scope...
		try {
			// If the scope cannot be reached, initialization stops here. No device is preset, and
			// no reading job, timer or clock-event observer is set up, so the monitor stays idle.
			tds3xxxScopeControl = new TDS3xxxScopeControl(
					D_EKIK_IP_ADDRESS, true, true);
		}
		// Scope wasn't found, report error and exit...
		catch (Exception e) {
			clientLog.troubleReport("D:EKIK scope connection failed!");
			clientLog
					.troubleReport("OAC process: DebuncherExtractionKickerMonitor failed in: new TDS3xxxScopeControl( D_EKIK_IP_ADDRESS, true, true ) method");
			return;
		} // end catch

		// Try to initialize the D:EKTUNE device...
		try {
			// Report info
			clientLog
					.updateReport("Setting Debuncher Extraction Kicker Monitor device D:EKTUNE to 0.0");
			// Presets run one by one. A failed write is only reported, and the remaining presets
			// still run.
			dekikMonitorDevices[D_EKTUNE].putScaled(0.0);
		}
		// Error initializing D:EKTUNE to 0.0, report error...
		catch (Exception ex) {
			// Report error
			clientLog.troubleReport("Error initializing D:EKTUNE to 0.0");

			// System error
			if (classBugs) {
				System.err.println("Error initializing D:EKTUNE to 0.0");
			}
		} // end catch

		// Try to initialize the D:EKAUTO device...
		try {
			// Report info
			clientLog
					.updateReport("Setting Debuncher Extraction Kicker Monitor device D:EKAUTO to 0.0");
			dekikMonitorDevices[D_EKAUTO].putScaled(0.0);
		}
		// Error initializing D:EKAUTO to 0.0, report error...
		catch (Exception ex) {
			// Report error
			clientLog.troubleReport("Error initializing D:EKAUTO to 0.0");

			// System error
			if (classBugs) {
				System.err.println("Error initializing D:EKAUTO to 0.0");
			}
		} // end catch

		// Try to initialize the D:EKALRM device...
		try {
			// Report info
			clientLog
					.updateReport("Setting Debuncher Extraction Kicker Monitor device D:EKALRM to 50.0");
			// D:EKALRM starts at 50.0. checkForKickerTuneup scales it by 0.001, giving a 0.05
			// limit on the microsecond differences.
			dekikMonitorDevices[D_EKALRM].putScaled(50.0);
		}
		// Error initializing D:EKALRM to 50.0, report error...
		catch (Exception ex) {
			// Report error
			clientLog.troubleReport("Error initializing D:EKALRM to 50.0");

			// System error
			if (classBugs) {
				System.err.println("Error initializing D:EKALRM to 50.0");
			}
		} // end catch

		// Setup the D:EKIK scope...
		setUpScope();

		// Create a clock event object for clock event 0x81
		event81 = new ClockEvent(0x81);

		// Set up basic status reading job for D:EKIK
		readACNETDevices(d_ekik, "Setup basic status reading job for D:EKIK");

		// Set up reading job for V:APSMOD, D:EKIKM1, D:EKIKM2, D:EKIKM3
		readACNETDevices(acnetReadingDevices,
				"Setup reading job for V:APSMOD, D:EKIKM1, D:EKIKM2, D:EKIKM3");

		// Request new scope data every minute, starting after 10 seconds
		checkKickerTimer = new Timer();
		// The timer only arms getScopeDataTraces: first after 10 s, then every 60 s. The read
		// itself waits for the next 0x81 event. The two jobs started just above prime D_EKIKStatus
		// and the D:EKIKM values. The flag is normally still false then, so their V:APSMOD reply
		// starts no scope read.
		checkKickerTimer.schedule(new checkKickerTimer(), 10000, 60000);

		// Register for clock event 0x81
		event81.addObserver(this);

	} // end initializeProgram()

	/**
	 * Class checkKickerTimer
	 */
	private class checkKickerTimer extends TimerTask {
		/**
		 * This is the method that this DebuncherExtractionKickerMonitor timer
		 * executes
		 */
		public void run() {
			// Debug msg
			if (classBugs)
				System
						.out
						.println("DebuncherExtractionKickerMonitor.checkKickerTimer.run method called");

			// Set the getScopeDataTraces flag
			getScopeDataTraces = true;

			// Debug msg
			if (classBugs)
				System
						.out
						.println("DebuncherExtractionKickerMonitor.checkKickerTimer.run method has set getScopeDataTraces = true");
		} // end run()
	} // end checkKickerTimer

	/**
	 * This method is called when an observable object (the clock event) sees an
	 * event.
	 */
	public void update(DataEvent request, DataEvent reply) {
		// Debug msg
		if (classBugs) {
			// Called for every observed event. Only clock event 0x81 with a read pending starts
			// jobs, and each 0x81 seen while the flag stays set starts another pair. The flag is
			// cleared only by a V:APSMOD reply or a reading error.
			System.out
					.println("DebuncherExtractionKickerMonitor.update() method called");
		}

		// Did we see a clock event 0x81 ??
		if (reply instanceof ClockEvent) {
			// It's a clock event object, get the
			// clock event number...
			int eventNumber = ((ClockEvent) reply).getClockEventNumber();

			// We're looking for event 81...
			if (eventNumber == 0x81) {
				// Debug msg
				if (classBugs) {
					System.out.println("Saw clock event $"
							+ Integer.toHexString(eventNumber).toUpperCase());
				} // end if

				// Is a scope data read pending?...
				if (getScopeDataTraces) {
					// Debug msg
					if (classBugs) {
						System
								.out
								.println("getScopeDataTraces flag = true in update...readACNETDevices( Setup reading job for V:APSMOD, D:EKIK, D:EKIKM1, D:EKIKM2, D:EKIKM3");
					} // end if

					// Kicker status...
					readACNETDevices(d_ekik,
							"Setup basic status reading job for D:EKIK");

					// Set up reading job for V:APSMOD, D:EKIKM1,
					// D:EKIKM2, D:EKIKM3
					readACNETDevices(
							acnetReadingDevices,
							"Setup reading job for V:APSMOD, D:EKIKM1, D:EKIKM2, D:EKIKM3");
				} // end if
			} // end if
		} // end if
	} // end update()

	/**
	 * This method sets the internal ethernet connected
	 * gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl for the D:EKIK scope.
	 */
	private void setUpScope() {
		// Report msg
		clientLog
				.updateReport("DebuncherExtractionKickerMonitor.setUpScope() method called");

		// Debug msg
		if (classBugs) {
			// HEADer OFF makes the scope answer queries with bare values, without the command
			// header in front.
			System.out
					.println("DebuncherExtractionKickerMonitor.setUpScope() method called");
		} // end if

		// Don't send scope headers...
		tds3xxxScopeControl.tds3xxxSendScopeCommand("HEADer OFF");

		// Report msg
		clientLog
				.updateReport("D:EKIK scope connection completed sucessfully");
	} // end setUpScope()

	/**
	 * This internal class method retrieves the DebuncherExtractionKickerMonitor
	 * scope trace data points.
	 */
	class GetScopeTraceData extends Thread {
		/**
		 * GetScopeTraceData constructor
		 */
		public GetScopeTraceData() {
			super();
		} // end GetScopeTraceData()

		/** The status of the scope trace returning operation */
		int status;

		/** Flag/indicator to show we have stale scope data */
		boolean staleData;

		/** Number of scope traces read successfully */
		int traceCount = 0;

		/** This D:EKIK auto/manual status */
		double d_ekauto;

		/**
		 * This is the method that this
		 * DebuncherExtractionKickerMonitor.GetScopeTraceData thread executes
		 */
		public void run() {
			// Debug msg
			if (classBugs) {
				System.out
						.println("Debuncher Extraction Kicker: Retrieving Scope Trace Data");
			}

			// Channels 1 to 4 are read in order into rawTraceOneData through rawTraceFourData. A
			// failed channel is reported and skipped, and its static array keeps the data from the
			// previous read.
			for (int traceIndex = 0; traceIndex < 4; traceIndex++) {
				// Go get the trace data...
				scaledWaveformDataPoints = tds3xxxScopeControl
						.tds3xxxReadChannel((traceIndex + 1), 10000, 1, 10000);
				// Yahoo! We've got data!...
				if (scaledWaveformDataPoints != null) {
					// traceCount belongs to this thread object, and each read uses a new thread,
					// so the count starts at 0 every time.
					traceCount++;
					// We have the first scope trace data
					if (traceIndex == 0) {
						rawTraceOneData = scaledWaveformDataPoints;
						// Debug msg
						if (classBugs) {
							System
									.out
									.println("Debuncher Extraction Kicker Scope trace 1 read...");
						}
					} // end if

					// We have the second scope trace data
					if (traceIndex == 1) {
						rawTraceTwoData = scaledWaveformDataPoints;
						// Debug msg
						if (classBugs) {
							System
									.out
									.println("Debuncher Extraction Kicker Scope trace 2 read...");
						}
					} // end if

					// We have the third scope trace data
					if (traceIndex == 2) {
						rawTraceThreeData = scaledWaveformDataPoints;
						// Debug msg
						if (classBugs) {
							System
									.out
									.println("Debuncher Extraction Kicker Scope trace 3 read...");
						}
					} // end if

					// We have the fourth scope trace data
					if (traceIndex == 3) {
						rawTraceFourData = scaledWaveformDataPoints;
						// Debug msg
						if (classBugs) {
							System
									.out
									.println("Debuncher Extraction Kicker Scope trace 4 read...");
						}
					} // end if
				} // end if
				else {
					if (classBugs) {
						System.out
								.println("Debuncher Extraction Kicker Scope: Error reading scope trace: "
										+ (traceIndex + 1));
					} // end if
					clientLog
							.troubleReport("Debuncher Extraction Kicker Scope: Error reading scope trace: "
									+ (traceIndex + 1));
				} // end else
			} // end for

			// All four traces OK?
			if (traceCount == 4) {
				// Debug msg
				if (classBugs) {
					// Order matters here. The raw peak and valley passes set the sample indices
					// the windows are cut around. findEdgeData must come before
					// findEnvelopeValleyTime, which searches between the DRF2 gap edges.
					// findSmoothedTracePeaks replaces the max indices before findEnvelopePeakTime
					// uses them. The valley windows are cut before findSmoothedTraceValleys
					// replaces the min indices. An index out of range ends this thread with an
					// exception before setDevices, so nothing is written.
					System
							.out
							.println("Debuncher Extraction Kicker Scope: All scope traces read successfully");
				}

				// Find the peaks...
				findRawTracePeaks();

				// Find the valleys...
				findRawTraceValleys();

				// Find edge timing...
				findEdgeData();

				// Get the raw trace peak data points...
				getRawTracePeakData();

				// Smooth the trace peak data...
				smoothTracePeakData(20);

				// Find the smoothed trace peaks...
				findSmoothedTracePeaks();

				// Find the envelope peak timing...
				findEnvelopePeakTime();

				// Get the raw trace valley data pionts...
				getRawTraceValleyData();

				// Smooth the trace valley data points...
				smoothTraceValleyData(20);

				// Find the smoothed trace valleys...
				findSmoothedTraceValleys();

				// Find the envelope valley timing...
				findEnvelopeValleyTime();

				// Check whether the peak times are unchanged from the last
				// read - that means our data is stale
				staleData = checkForStaleData();

				// Data good...
				if (!staleData) {
					// Calculate the timing differences...
					calculateTimingDifferences();
				}

				// Set the D:EKIKxxxx devices for Debuncher Extraction Kicker
				// Monitor...
				try {
					// setDevices runs even on stale data. Positions and references get the current
					// times, while the differences keep their previous values. It stops at the
					// first failed write, so later devices keep their old settings.
					setDevices();
				} // end try
				catch (Exception ex) {
					clientLog
							.troubleReport("DebuncherExtractionKickerScope.setDevices() method error!");
				} // end catch

				// Try to get the scaled value of the D_EKAUTO device...
				try {
					// Only exactly 0.0 (tuneup check) or 1.0 (auto) acts; any other value skips
					// both. A read failure also skips both.
					d_ekauto = dekikMonitorDevices[D_EKAUTO].getScaled();
				} // end try
				catch (Exception ex) {
					clientLog
							.troubleReport("dekikMonitorDevices[ D_EKAUTO ].getScaled() method error!");
					return;
				} // end catch

				// D:EKAUTO == 0, we're in Tuneup mode...
				if (d_ekauto == 0.0) {
					// Do Tuneup stuff...
					checkForKickerTuneup();
				} // end auto tuneup check

				// D:EKAUTO == 1, we're in Auto mode...
				if (d_ekauto == 1.0) {
					// Do Auto tuning stuff...
					doAutoTuning();
				} // end
			} // end if

			// Assume scope read error...
			else {
				// Debug msg
				if (classBugs) {
					System
							.out
							.println("Debuncher Extraction Kicker Scope: Error reading scope trace(s)");
				} // end if
				clientLog
						.troubleReport("Debuncher Extraction Kicker Scope: Error reading scope trace(s)");
			} // end else

		} // end run()
	} // end GetScopeTraceData

	/**
	 * This method sets the gov.velvetro.controls.daq.oac.clients.tor910
	 * DebuncherExtractionKickerMonitor DaqDevices...
	 */
	private void setDevices() throws Exception {
		// Debug msg
		if (classBugs) {
			System.out
					.println("DebuncherExtractionKickerMonitor.setDevices() method called");
		}

		// Set D:EKPOS1...
		try {
			// Multiplying by 1e6 turns seconds into microseconds, so 3.2e-6 s becomes 3.2. Keeping
			// the value here also updates the stale-data reference.
			dekikMonitorDevices[D_EKPOS1]
					.putScaled(traceOnePeakEnvelopeTime * 1000000.0);
			// Save it locally for even faster access...
			d_ekpos1Value = traceOnePeakEnvelopeTime * 1000000.0;
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKPOS1 value " + ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKPOS1 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKPOS2...
		try {
			dekikMonitorDevices[D_EKPOS2]
					.putScaled(traceTwoPeakEnvelopeTime * 1000000.0);
			// Save it locally for even faster access...
			d_ekpos2Value = traceTwoPeakEnvelopeTime * 1000000.0;
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKPOS2 value " + ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKPOS2 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKPOS3...
		try {
			dekikMonitorDevices[D_EKPOS3]
					.putScaled(traceThreePeakEnvelopeTime * 1000000.0);
			// Save it locally for even faster access...
			d_ekpos3Value = traceThreePeakEnvelopeTime * 1000000.0;
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKPOS3 value " + ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKPOS3 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKREF1
		try {
			dekikMonitorDevices[D_EKREF1]
					.putScaled(traceOneValleyEnvelopeTime * 1000000.0);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKREF1 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKREF1 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKREF2
		try {
			dekikMonitorDevices[D_EKREF2]
					.putScaled(traceTwoValleyEnvelopeTime * 1000000.0);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKREF2 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKREF2 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKREF3...
		try {
			dekikMonitorDevices[D_EKREF3]
					.putScaled(traceThreeValleyEnvelopeTime * 1000000.0);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKREF3 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKREF3 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKGAPR
		try {
			// Gap edge times come straight from the channel-four sample at each edge index. An
			// edge that was not found leaves index 0, so sample 0's time is written.
			dekikMonitorDevices[D_EKGAPR]
					.putScaled(rawTraceFourData[drf2GapRising][0] * 1000000.0);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKGAPR value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKGAPR value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKGAPF
		try {
			dekikMonitorDevices[D_EKGAPF]
					.putScaled(rawTraceFourData[drf2GapFalling][0] * 1000000.0);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKGAPF value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKGAPF value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKPS12
		try {
			// These are the differences from the last fresh cycle.
			dekikMonitorDevices[D_EKPS12].putScaled(d_ekps12Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKPS12 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKPS12 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKPS13
		try {
			dekikMonitorDevices[D_EKPS13].putScaled(d_ekps13Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKPS13 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKPS13 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKPS32
		try {
			dekikMonitorDevices[D_EKPS32].putScaled(d_ekps32Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKPS32 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKPS32 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKPS21
		try {
			dekikMonitorDevices[D_EKPS21].putScaled(d_ekps21Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKPS21 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKPS21 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKPS31
		try {
			dekikMonitorDevices[D_EKPS31].putScaled(d_ekps31Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKPS31 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKPS31 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKPS23
		try {
			dekikMonitorDevices[D_EKPS23].putScaled(d_ekps23Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKPS23 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKPS23 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKM1C2
		try {
			// Each cross value is a kicker reading plus a position difference. For example,
			// D:EKIKM1 10.0, D:EKPOS2 3.2 and D:EKPOS1 3.0 give 10.2. These use the d_ekpos values
			// set above, so these writes must stay after the D:EKPOS block.
			dekikMonitorDevices[D_EKM1C2]
					.putScaled(d_ekikm1Value + d_ekpos2Value - d_ekpos1Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKM1C2 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKM1C2 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKM1C3
		try {
			dekikMonitorDevices[D_EKM1C3]
					.putScaled(d_ekikm1Value + d_ekpos3Value - d_ekpos1Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKM1C3 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKM1C3 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKM2C1
		try {
			dekikMonitorDevices[D_EKM2C1]
					.putScaled(d_ekikm2Value + d_ekpos1Value - d_ekpos2Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKM2C1 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKM2C1 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKM2C3
		try {
			dekikMonitorDevices[D_EKM2C3]
					.putScaled(d_ekikm2Value + d_ekpos3Value - d_ekpos2Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKM2C3 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKM2C3 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKM3C1
		try {
			dekikMonitorDevices[D_EKM3C1]
					.putScaled(d_ekikm3Value + d_ekpos1Value - d_ekpos3Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKM3C1 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKM3C1 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

		// Set D:EKM3C2
		try {
			dekikMonitorDevices[D_EKM3C2]
					.putScaled(d_ekikm3Value + d_ekpos2Value - d_ekpos3Value);
		} // end try
		catch (Exception ex) {
			// Generate system msg
			System.err.println("Could not set D:EKM3C2 value "
					+ ex.toString());

			// Report msg
			clientLog.troubleReport("Could not set D:EKM3C2 value "
					+ ex.toString());

			// Throw exception
			throw ex;

		} // end catch

	} // end setDevices()

	/**
	 * This method is used to read all of the ACNET type devices listed in the
	 * given device name array...
	 */
	private void readACNETDevices(String deviceNameArray[],
			String jobDescription) {

		// Debug msg
		if (classBugs) {
			// Builds a one-shot job (OnceImmediateEvent) for the given names, with replies routed
			// back to reading() or digitalStatus(). acnetReadingDAQjob keeps only the latest job.
			// A failed start is only reported, and the flag stays set, so the next 0x81 event
			// tries again.
			System.out
					.println("DebuncherExtractionKickerMonitor.readACNETDevices() method called with job description: "
							+ jobDescription);
		}

		// create DevicesItem object...
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		// Add the deviceNames from the device name String array...
		for (int i = 0; i < deviceNameArray.length; i++) {
			item.addDevice(new AcceleratorDevice(deviceNameArray[i]));
		} // end for

		// Create the DataSource object
		DataSource from = new AcceleratorSource();

		// Create a disposition
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(
				this);

		// Create Job Control object
		DaqJobControl control = new DaqJobControl();

		// create Once Immediate clock event
		OnceImmediateEvent onceImmediateEvent = new OnceImmediateEvent();

		// Create the acnetReadingDAQjob DaqJob
		acnetReadingDAQjob = new DaqJob(from, to, item, onceImmediateEvent,
				user, control);

		// Try to open the acnetReadingDAQjob
		try {
			// Start the job...
			if (classBugs) {
				System.out.println("Starting acnet reading job for: "
						+ jobDescription + "\n");
			}

			// Start the acnet DAQ reading job...
			acnetReadingDAQjob.start();
		} // end try
		catch (Exception ex) {
			// System error msg
			System.err.println("Error starting acnet reading job for: "
					+ jobDescription + " " + ex.toString());

			// Report msg
			clientLog.troubleReport("Error starting acnet reading job for: "
					+ jobDescription + " " + ex.toString());

		} // end catch

	} // end readACNETDevices()

	/**
	 * Reading callback for V:APSMOD, D:EKIKM1, D:EKIKM2 and D:EKIKM3.
	 * 
	 * @param device the device read
	 * @param element the element index
	 * @param error the acnet return code
	 * @param time the acnet collection time
	 * @param ctx the collection context
	 * @param reading the scaled reading
	 */
	public void reading(WhatDaq device, int element, int error, Date time,
			CollectionContext ctx, double reading) {

		// Names are compared exactly, and readings for names not tested below change nothing.
		String name = device.getDeviceName();

		// Debug msg
		if (classBugs) {
			System.out.println("Device name: " + name + " value = " + reading);
		}

		// No acnet error...
		if (error == 0) {
			// D:EKIKM1 data...
			if (name.compareTo("D:EKIKM1") == 0) {
				d_ekikm1Value = reading;
			} // end if

			// D:EKIKM2 data...
			if (name.compareTo("D:EKIKM2") == 0) {
				d_ekikm2Value = reading;
			} // end if

			// D:EKIKM3 data...
			if (name.compareTo("D:EKIKM3") == 0) {
				d_ekikm3Value = reading;
			} // end if

			// V:APSMOD data is here and...
			if (name.compareTo("V:APSMOD") == 0) {
				// Debug msg
				if (classBugs) {
					// A scope read starts only when V:APSMOD is not exactly 6.0, the last D:EKIK
					// status is on, and a read is pending. The flag is cleared either way, so a
					// skipped read waits for the next timer arm, up to 60 s later.
					System
							.out
							.println("name.compareTo( V:APSMOD ) == 0 in reading callback with no error(s)");
				} // end if

				// ...the value is not 6.0, D:EKIK is on and scope data is
				// wanted...
				if ((reading != 6.0) && (D_EKIKStatus != null)
						&& (D_EKIKStatus.isOn()) && (getScopeDataTraces)) {
					// Debug msg
					if (classBugs) {
						System
								.out
								.println("DebuncherExtractionKickerMonitor.reading() reading != 6.0 && D_EKIKStatus.isOn() && getScopeDataTraces == true...go get scope data");
					} // end if

					// ...then we should do the data collection and smoothing,
					// etc.
					GetScopeTraceData getScopeTraceData = new GetScopeTraceData();
					// The read and analysis run on their own thread so this callback returns at
					// once. The flag is cleared right after, so later V:APSMOD replies do not
					// start a second thread for the same arm.
					getScopeTraceData.start();

					// Reset the getScopeDataTraces flag
					getScopeDataTraces = false;

					// Debug msg
					if (classBugs) {
						System
								.out
								.println("getScopeDataTraces set to false after getScopeTraceData.start() in reading callback");
					} // end if
				} // end if

				// ...otherwise, we should skip this scope read
				else {
					// Debug msg
					System
							.out
							.println("DebuncherExtractionKickerMonitor.reading() callback called.  "
									+ "Didn't get scope data because:  D_EKIKStatus.isOn() = "
									+ (D_EKIKStatus != null && D_EKIKStatus.isOn())
									+ " getScopeDataTraces = "
									+ getScopeDataTraces);

					// ...and reset getScopeDataTraces flag
					getScopeDataTraces = false;
				} // end else
			} // end if
		} // end if

		// Acnet error...
		if (error != 0) {
			// error debug msg
			if (classBugs) {
				// A reading error on any of the four devices cancels the pending scope read.
				System.out
						.println(gov.velvetro.controls.acnet.AcnetError
								.getText(error));
			} // end if

			// Report msg
			clientLog
					.troubleReport("DebuncherExtractionKickerMonitor.reading() callback acnet error encountered! "
							+ AcnetError.getText(error));

			// Reset the getScopeDataTraces flag
			getScopeDataTraces = false;
		} // end if

	} // end reading()

	/**
	 * Digital status callback for D:EKIK.
	 */
	public void digitalStatus(WhatDaq device, int element, int error, Date time,
			CollectionContext ctx, Object ds) {
		// Debug msg
		if (classBugs) {
			System
					.out
					.println("DebuncherExtractionKickerMonitor.digitalStatus() called");
		}

		// No acnet error...
		if (error == 0) {
			// d:ekik data...
			String name = device.getDeviceName();
			if (name.compareTo("D:EKIK") == 0) {
				// Only error-free D:EKIK replies replace the stored status; an error keeps the
				// previous one. A status object that is not a BasicStatus throws
				// ClassCastException here.
				D_EKIKStatus = (BasicStatus) ds;

				// debug msg
				if (classBugs) {
					System.out
							.println("D:EKIK digital status object returned.  D_EKIKStatus.isOn() = "
									+ D_EKIKStatus.isOn());
				} // end if

			} // end if
		} // end if

		// Acnet error...
		if (error != 0) {
			// A status error does not touch the pending-read flag.
			if (classBugs) {
				System.out
						.println(gov.velvetro.controls.acnet.AcnetError
								.getText(error));
			} // end if

			// Report msg
			clientLog
					.troubleReport("DebuncherExtractionKickerMonitor.digitalStatus() callback acnet error encountered! "
							+ AcnetError.getText(error));

		} // end if

	} // end digitalStatus()

	/**
	 * This method finds the three trace data peaks
	 */
	private void findRawTracePeaks() {
		// Debug msg
		if (classBugs) {
			// Scans samples 0..9999 of channels one to three for the largest amplitude. On ties
			// the first index is kept.
			System
					.out
					.println("DebuncherExtractionKickerMonitor.findRawTracePeaks() called");
		}

		// Local vars...
		double traceThreePeak = 0.0;
		double traceOnePeak = rawTraceOneData[0][1];
		double traceTwoPeak = rawTraceTwoData[0][1];
		traceThreePeak = rawTraceThreeData[0][1];

		// Find the trace peaks
		for (int i = 1; i < 10000; i++) {
			// Trace One...
			if (rawTraceOneData[i][1] > traceOnePeak) {
				traceOnePeak = rawTraceOneData[i][1];
				traceOneMaxLocation = i;
			} // end if

			// Trace Two...
			if (rawTraceTwoData[i][1] > traceTwoPeak) {
				traceTwoPeak = rawTraceTwoData[i][1];
				traceTwoMaxLocation = i;
			} // end if

			// Trace Three...
			if (rawTraceThreeData[i][1] > traceThreePeak) {
				traceThreePeak = rawTraceThreeData[i][1];
				traceThreeMaxLocation = i;
			} // end if

		} // end for

		// Debug msg
		if (classBugs) {
			System.out.println("Unsmoothed D:EKIK traceOneMaxLocation = "
					+ traceOneMaxLocation + " "
					+ exp.format(rawTraceOneData[traceOneMaxLocation][0])
					+ " Sec");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("Unsmoothed D:EKIK traceTwoMaxLocation = "
					+ traceTwoMaxLocation + " "
					+ exp.format(rawTraceTwoData[traceTwoMaxLocation][0])
					+ " Sec");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("Unsmoothed D:EKIK traceThreeMaxLocation = "
					+ traceThreeMaxLocation + " "
					+ exp.format(rawTraceThreeData[traceThreeMaxLocation][0])
					+ " Sec");
		} // end if

	} // end findRawTracePeaks()

	/**
	 * This method finds the three trace data valleys
	 */
	private void findRawTraceValleys() {
		// Debug msg
		if (classBugs) {
			// Scans samples 0..9999 of channels one to three for the smallest amplitude. On ties
			// the first index is kept.
			System
					.out
					.println("DebuncherExtractionKickerMonitor.findRawTraceValleys() called");
		}

		// Local vars...
		double traceThreeValley = 0.0;
		double traceOneValley = rawTraceOneData[0][1];
		double traceTwoValley = rawTraceTwoData[0][1];
		traceThreeValley = rawTraceThreeData[0][1];

		// Find the trace valleys
		for (int i = 1; i < 10000; i++) {
			// Trace one...
			if (rawTraceOneData[i][1] < traceOneValley) {
				traceOneValley = rawTraceOneData[i][1];
				traceOneMinLocation = i;
			} // end if

			// Trace two...
			if (rawTraceTwoData[i][1] < traceTwoValley) {
				traceTwoValley = rawTraceTwoData[i][1];
				traceTwoMinLocation = i;
			} // end if

			// Trace three...
			if (rawTraceThreeData[i][1] < traceThreeValley) {
				traceThreeValley = rawTraceThreeData[i][1];
				traceThreeMinLocation = i;
			} // end if

		} // end for

		// Debug msg
		if (classBugs) {
			System.out.println("Unsmoothed D:EKIK traceOneMinLocation = "
					+ traceOneMinLocation + " "
					+ exp.format(rawTraceOneData[traceOneMinLocation][0])
					+ " Sec");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("Unsmoothed D:EKIK traceTwoMinLocation = "
					+ traceTwoMinLocation + " "
					+ exp.format(rawTraceTwoData[traceTwoMinLocation][0])
					+ " Sec");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("Unsmoothed D:EKIK traceThreeMinLocation = "
					+ traceThreeMinLocation + " "
					+ exp.format(rawTraceThreeData[traceThreeMinLocation][0])
					+ " Sec");
		} // end if

	} // end findRawTraceValleys()

	/**
	 * This method finds the start and end of the DRF2 gap
	 */
	private void findEdgeData() {

		// Debug msg
		if (classBugs) {
			// Channel four is read as a gate. The rising edge is the first sample above 0.75 from
			// sample 5000 on, and the falling edge is the next sample below 0.75 after it. Either
			// edge stays 0 when not found, and with no rising edge the falling search starts at
			// sample 0.
			System.out
					.println("DebuncherExtractionKickerMonitor.findEdgeData() called");
		}

		// Init the start and end locations for DRF2 gap...
		drf2GapFalling = 0;
		drf2GapRising = 0;

		// Find the rising edge of the DRF2 gap...
		for (int i = 5000; i < 10000; i++) {
			if (rawTraceFourData[i][1] > 0.75) {
				drf2GapRising = i;
				break;
			} // end if
		} // end for

		// Find the falling edge of the DRF2 gap...
		for (int i = (drf2GapRising); i < 10000; i++) {
			if (rawTraceFourData[i][1] < 0.75) {
				drf2GapFalling = i;
				break;
			} // end if
		} // end for

		// Debug msg
		if (classBugs) {
			System.out
					.println("DRF2 gap rising edge = "
							+ drf2GapRising
							+ " "
							+ exp
									.format(rawTraceFourData[drf2GapRising][0])
							+ " Sec");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out
					.println("DRF2 gap falling edge = "
							+ drf2GapFalling
							+ " "
							+ exp
									.format(rawTraceFourData[drf2GapFalling][0])
							+ " Sec");
		} // end if

	} // end findEdgeData()

	/**
	 * This method finds the three smoothed trace data peaks
	 */
	private void findSmoothedTracePeaks() {
		// Debug msg
		if (classBugs) {
			// Picks the window row with the largest smoothed amplitude (column 3) and takes its
			// column 1 as the new max sample index, replacing the raw one. Row 0 only seeds the
			// comparison; if it wins, the raw index from this cycle stays.
			System.out
					.println("findSmoothedTracePeaks() method called");
		}

		// Local vars...
		double traceThreePeak = 0.0;
		double traceOnePeak = smoothedTraceOnePeakData[0][3];
		double traceTwoPeak = smoothedTraceTwoPeakData[0][3];
		traceThreePeak = smoothedTraceThreePeakData[0][3];

		// Find the trace peaks
		for (int i = 1; i < (MAX_PEAK_POINTS); i++) {
			// Trace One...
			if (smoothedTraceOnePeakData[i][3] > traceOnePeak) {
				traceOnePeak = smoothedTraceOnePeakData[i][3];
				traceOneMaxLocation = (int) smoothedTraceOnePeakData[i][1];
			} // end if

			// Trace Two...
			if (smoothedTraceTwoPeakData[i][3] > traceTwoPeak) {
				traceTwoPeak = smoothedTraceTwoPeakData[i][3];
				traceTwoMaxLocation = (int) smoothedTraceTwoPeakData[i][1];
			} // end if

			// Trace Three...
			if (smoothedTraceThreePeakData[i][3] > traceThreePeak) {
				traceThreePeak = smoothedTraceThreePeakData[i][3];
				traceThreeMaxLocation = (int) smoothedTraceThreePeakData[i][1];
			} // end if

		} // end for

		// Debug msg
		if (classBugs) {
			System.out.println("Smoothed D:EKIK traceOneMaxLocation = "
					+ traceOneMaxLocation + " "
					+ exp.format(rawTraceOneData[traceOneMaxLocation][0])
					+ " Sec");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("Smoothed D:EKIK traceTwoMaxLocation = "
					+ traceTwoMaxLocation + " "
					+ exp.format(rawTraceTwoData[traceTwoMaxLocation][0])
					+ " Sec");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("Smoothed D:EKIK traceThreeMaxLocation = "
					+ traceThreeMaxLocation + " "
					+ exp.format(rawTraceThreeData[traceThreeMaxLocation][0])
					+ " Sec");
		} // end if

	} // end findSmoothedTracePeaks()

	/**
	 * This method finds the three smoothed trace data valleys
	 */
	private void findSmoothedTraceValleys() {
		// Debug msg
		if (classBugs) {
			// Same as findSmoothedTracePeaks, but picks the smallest smoothed amplitude and
			// replaces the min sample indices.
			System.out
					.println("DebuncherExtractionKickerMonitor.findSmoothedTraceValleys() method called");
		}

		// Local vars...
		double traceThreeValley = 0.0;
		double traceOneValley = smoothedTraceOneValleyData[0][3];
		double traceTwoValley = smoothedTraceTwoValleyData[0][3];
		traceThreeValley = smoothedTraceThreeValleyData[0][3];

		// Find the trace valleys
		for (int i = 1; i < (MAX_VALLEY_POINTS); i++) {
			// Trace One...
			if (smoothedTraceOneValleyData[i][3] < traceOneValley) {
				traceOneValley = smoothedTraceOneValleyData[i][3];
				traceOneMinLocation = (int) smoothedTraceOneValleyData[i][1];
			} // end if

			// Trace Two...
			if (smoothedTraceTwoValleyData[i][3] < traceTwoValley) {
				traceTwoValley = smoothedTraceTwoValleyData[i][3];
				traceTwoMinLocation = (int) smoothedTraceTwoValleyData[i][1];
			} // end if

			// Trace Three...
			if (smoothedTraceThreeValleyData[i][3] < traceThreeValley) {
				traceThreeValley = smoothedTraceThreeValleyData[i][3];
				traceThreeMinLocation = (int) smoothedTraceThreeValleyData[i][1];
			} // end if

		} // end for

		// Debug msg
		if (classBugs) {
			System.out.println("Smoothed D:EKIK traceOneMinLocation = "
					+ traceOneMinLocation + " "
					+ exp.format(rawTraceOneData[traceOneMinLocation][0])
					+ " Sec");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("Smoothed D:EKIK traceTwoMinLocation = "
					+ traceTwoMinLocation + " "
					+ exp.format(rawTraceTwoData[traceTwoMinLocation][0])
					+ " Sec");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("Smoothed D:EKIK traceThreeMinLocation = "
					+ traceThreeMinLocation + " "
					+ exp.format(rawTraceThreeData[traceThreeMinLocation][0])
					+ " Sec");
		} // end if

	} // end findSmoothedTraceValleys()

	/**
	 * This method gets trace data points around the three trace data peaks
	 */
	private void getRawTracePeakData() {
		// Debug msg
		if (classBugs) {
			// Copies the 201 samples from max-100 to max+100 into both the raw and the smoothed
			// window. For example, max index 4000 covers samples 3900..4100 in rows 0..200. A
			// maximum closer than 100 samples to either end of the trace throws
			// ArrayIndexOutOfBoundsException.
			System
					.out
					.println("DebuncherExtractionKickerMonitor.getRawTracePeakData() method called");
		}

		// Local vars
		int traceOneTemp = traceOneMaxLocation - (MAX_PEAK_POINTS / 2);
		int index = 0;

		// the three peak data arrays with 100 data points on each side of the
		// maximum trace point
		while (traceOneTemp <= (traceOneMaxLocation + (MAX_PEAK_POINTS / 2))) {
			// Set the index values, trace location values, trace sec values,
			// and trace values for all of the traces...
			smoothedTraceOnePeakData[index][0] = rawTraceOnePeakData[index][0] = index;
			smoothedTraceOnePeakData[index][1] = rawTraceOnePeakData[index][1] = traceOneTemp;
			smoothedTraceOnePeakData[index][2] = rawTraceOnePeakData[index][2] = rawTraceOneData[traceOneTemp][0];
			smoothedTraceOnePeakData[index][3] = rawTraceOnePeakData[index][3] = rawTraceOneData[traceOneTemp][1];

			index++;
			traceOneTemp++;
		} // end while

		int traceTwoTemp = (traceTwoMaxLocation - (MAX_PEAK_POINTS / 2));
		index = 0;

		while (traceTwoTemp <= (traceTwoMaxLocation + (MAX_PEAK_POINTS / 2))) {
			smoothedTraceTwoPeakData[index][0] = rawTraceTwoPeakData[index][0] = index;
			smoothedTraceTwoPeakData[index][1] = rawTraceTwoPeakData[index][1] = traceTwoTemp;
			smoothedTraceTwoPeakData[index][2] = rawTraceTwoPeakData[index][2] = rawTraceTwoData[traceTwoTemp][0];
			smoothedTraceTwoPeakData[index][3] = rawTraceTwoPeakData[index][3] = rawTraceTwoData[traceTwoTemp][1];

			index++;
			traceTwoTemp++;
		} // end while

		int traceThreeTemp = (traceThreeMaxLocation - (MAX_PEAK_POINTS / 2));
		index = 0;

		while (traceThreeTemp <= (traceThreeMaxLocation + (MAX_PEAK_POINTS / 2))) {
			smoothedTraceThreePeakData[index][0] = rawTraceThreePeakData[index][0] = index;
			smoothedTraceThreePeakData[index][1] = rawTraceThreePeakData[index][1] = traceThreeTemp;
			smoothedTraceThreePeakData[index][2] = rawTraceThreePeakData[index][2] = rawTraceThreeData[traceThreeTemp][0];
			smoothedTraceThreePeakData[index][3] = rawTraceThreePeakData[index][3] = rawTraceThreeData[traceThreeTemp][1];

			index++;
			traceThreeTemp++;
		} // end while

	} // end getRawTracePeakData()

	/**
	 * This method gets trace data points around the three trace data valleys
	 */
	private void getRawTraceValleyData() {
		// Debug msg
		if (classBugs) {
			// Same as getRawTracePeakData, cut around each minimum. A minimum within 100 samples
			// of either end of the trace throws ArrayIndexOutOfBoundsException.
			System
					.out
					.println("DebuncherExtractionKickerMonitor.getRawTraceValleyData() method called");
		}

		// Local vars
		int traceOneTemp = (traceOneMinLocation - (MAX_VALLEY_POINTS / 2));
		int index = 0;

		// the three valleyData arrays with 100 data points on each side of the
		// minimum trace point
		while (traceOneTemp <= (traceOneMinLocation + (MAX_VALLEY_POINTS / 2))) {
			smoothedTraceOneValleyData[index][0] = rawTraceOneValleyData[index][0] = index;
			smoothedTraceOneValleyData[index][1] = rawTraceOneValleyData[index][1] = traceOneTemp;
			smoothedTraceOneValleyData[index][2] = rawTraceOneValleyData[index][2] = rawTraceOneData[traceOneTemp][0];
			smoothedTraceOneValleyData[index][3] = rawTraceOneValleyData[index][3] = rawTraceOneData[traceOneTemp][1];

			index++;
			traceOneTemp++;
		} // end while

		int traceTwoTemp = (traceTwoMinLocation - (MAX_VALLEY_POINTS / 2));
		index = 0;

		while (traceTwoTemp <= (traceTwoMinLocation + (MAX_VALLEY_POINTS / 2))) {
			smoothedTraceTwoValleyData[index][0] = rawTraceTwoValleyData[index][0] = index;
			smoothedTraceTwoValleyData[index][1] = rawTraceTwoValleyData[index][1] = traceTwoTemp;
			smoothedTraceTwoValleyData[index][2] = rawTraceTwoValleyData[index][2] = rawTraceTwoData[traceTwoTemp][0];
			smoothedTraceTwoValleyData[index][3] = rawTraceTwoValleyData[index][3] = rawTraceTwoData[traceTwoTemp][1];

			index++;
			traceTwoTemp++;
		} // end while

		int traceThreeTemp = (traceThreeMinLocation - (MAX_VALLEY_POINTS / 2));
		index = 0;

		while (traceThreeTemp <= (traceThreeMinLocation + (MAX_VALLEY_POINTS / 2))) {
			smoothedTraceThreeValleyData[index][0] = rawTraceThreeValleyData[index][0] = index;
			smoothedTraceThreeValleyData[index][1] = rawTraceThreeValleyData[index][1] = traceThreeTemp;
			smoothedTraceThreeValleyData[index][2] = rawTraceThreeValleyData[index][2] = rawTraceThreeData[traceThreeTemp][0];
			smoothedTraceThreeValleyData[index][3] = rawTraceThreeValleyData[index][3] = rawTraceThreeData[traceThreeTemp][1];

			index++;
			traceThreeTemp++;
		} // end while

	} // end getRawTraceValleyData()

	/**
	 * This method smooths the three trace peak data arrays
	 */
	private void smoothTracePeakData(int scopeTraceAveragingInterval) {
		// Debug msg
		if (classBugs) {
			// Moving average over 2n+1 rows, so n = 20 gives 41. Rows 21..180 get the full centred
			// average of amplitude column 3. The front recursion fills rows 20 down to 1 and the
			// back recursion rows 180 to 199, each averaging from that row out to the array end.
			// Rows 0 and 200 stay as copied, and an interval below 1 skips both recursions.
			System
					.out
					.println("DebuncherExtractionKickerMonitor.smoothTracePeakData() method called");
		}

		// How many data points to average over...
		int dataPointsToAverageOver = (scopeTraceAveragingInterval * 2) + 1;

		// Do some sanity checks
		if (scopeTraceAveragingInterval >= 1) {
			// This recursive method sets all of the data arrays indices up the
			// the averaging interval to the smoothed values
			calculateDataPointPeak(false, scopeTraceAveragingInterval,
					dataPointsToAverageOver, (scopeTraceAveragingInterval * 2),
					scopeTraceAveragingInterval);
		} // end sanity checks

		// sum1, sum2, and sum3 hold the local sums of the peak amplitude data
		// values for the three peaks for the individual sums
		// next to be averaged
		double sum3 = 0.0;
		double sum2 = 0.0;
		double sum1 = 0.0;

		// Now cycle thru the body of the arrays and smooth (smooth hmm )out the
		// data.
		for (int i = (scopeTraceAveragingInterval + 1); i < (201 - scopeTraceAveragingInterval); i++) {
			// The window is rows i-n..i+n. With n = 20 and i = 180 that is rows 160..200, the last
			// valid row.
			for (int j = i - scopeTraceAveragingInterval; j <= scopeTraceAveragingInterval
					+ i; j++) {
				// Add up the values...
				sum1 += rawTraceOnePeakData[j][3];
				sum2 += rawTraceTwoPeakData[j][3];
				sum3 += rawTraceThreePeakData[j][3];
			} // end for

			// Find the average values of the peak amplitude data
			smoothedTraceOnePeakData[i][3] = sum1 / dataPointsToAverageOver;
			smoothedTraceTwoPeakData[i][3] = sum2 / dataPointsToAverageOver;
			smoothedTraceThreePeakData[i][3] = sum3 / dataPointsToAverageOver;

			// Reset the sum1, sum2, and sum3 local variables...
			sum3 = 0.0;
			sum2 = 0.0;
			sum1 = 0.0;
		} // end for

		// Statments below here finds out if peak data arrays need to be back
		// filled to completely smooth the data
		if (scopeTraceAveragingInterval >= 1) {
			// This recursive method sets all of the data array indices up the
			// the averaging interval to the smoothed values
			calculateDataPointPeak(true, scopeTraceAveragingInterval - 1,
					scopeTraceAveragingInterval * 2 + 1,
					200 - (scopeTraceAveragingInterval * 2),
					200 - scopeTraceAveragingInterval);
		} // end sanity checks

	} // end smoothTracePeakData()

	/**
	 * This method calculates a data point from the three peak data arrays
	 */
	private void calculateDataPointPeak(boolean where,
			int scopeTraceAveragingInterval, int dataPointsToAverageOver,
			int endingArrayIndex, int calculationResultArrayLocation) {
		// Declare and init some local vars
		double sum3 = 0.0;
		double sum2 = 0.0;
		double sum1 = 0.0;

		// Fill in the front of the array with the smooted mean values...
		if (!where) {
			// Make the calcs...
			for (int i = 0; i <= endingArrayIndex; i++) {
				// Front edge: averages rows 0..endingArrayIndex into
				// calculationResultArrayLocation. With n = 20 this is rows 0..40 over 41 into row
				// 20, then rows 0..38 over 39 into row 19, down to rows 0..2 over 3 into row 1.
				// Recursion stops once the interval reaches 1.
				sum1 += rawTraceOnePeakData[i][1];
				sum2 += rawTraceTwoPeakData[i][1];
				sum3 += rawTraceThreePeakData[i][1];
			} // end for

			// Calc the mean values
			smoothedTraceOnePeakData[calculationResultArrayLocation][1] = sum1
					/ dataPointsToAverageOver;
			smoothedTraceTwoPeakData[calculationResultArrayLocation][1] = sum2
					/ dataPointsToAverageOver;
			smoothedTraceThreePeakData[calculationResultArrayLocation][1] = sum3
					/ dataPointsToAverageOver;
		} // end if

		// METHOD ENDS HERE if averaging interval <= 1 and "where" == false...
		if (scopeTraceAveragingInterval > 1) {
			// A call only recurses on the side its "where" flag selects, so front and back fills
			// never mix.
			if (!where) {
				// Recurse...
				calculateDataPointPeak(false, scopeTraceAveragingInterval - 1,
						(scopeTraceAveragingInterval - 1) * 2 + 1,
						(scopeTraceAveragingInterval - 1) * 2,
						calculationResultArrayLocation - 1);
			} // end if where == false
		} // end > 1 if

		// back end of array...
		if (where) {
			// Make the local calcs...
			for (int i = 200; i >= endingArrayIndex; i--) {
				// Back edge: sums rows 200 down to endingArrayIndex. From smoothTracePeakData
				// (interval 19 passed) this is rows 160..200 over 41 into row 180, then 162..200
				// over 39 into row 181, and so on to rows 196..200 over 5 into row 198.
				sum1 += rawTraceOnePeakData[i][1];
				sum2 += rawTraceTwoPeakData[i][1];
				sum3 += rawTraceThreePeakData[i][1];
			} // end for

			// Calc the mean values...
			smoothedTraceOnePeakData[calculationResultArrayLocation][1] = (sum1 / dataPointsToAverageOver);
			smoothedTraceTwoPeakData[calculationResultArrayLocation][1] = (sum2 / dataPointsToAverageOver);
			smoothedTraceThreePeakData[calculationResultArrayLocation][1] = (sum3 / dataPointsToAverageOver);
		} // end if

		// METHOD ENDS HERE if averaging interval <= 1 and "where" == true...
		if (scopeTraceAveragingInterval > 1) {
			if (where) {
				// Recurse...
				calculateDataPointPeak(true, scopeTraceAveragingInterval - 1,
						scopeTraceAveragingInterval * 2 + 1,
						200 - (scopeTraceAveragingInterval * 2),
						200 - scopeTraceAveragingInterval);
			} // end if where == true
		} // end > 1 if

		// Do the last point
		if (scopeTraceAveragingInterval == 1 && where) {
			// Reset sums..
			sum1 = sum2 = sum3 = 0.0;

			// Make the local calcs...
			for (int i = 200; i >= 198; i--) {
				// Row 199 is done here as the mean of rows 198..200, because the last recursive
				// step only reaches row 198.
				sum1 += rawTraceOnePeakData[i][1];
				sum2 += rawTraceTwoPeakData[i][1];
				sum3 += rawTraceThreePeakData[i][1];
			} // end for

			// Calc the mean values...
			smoothedTraceOnePeakData[199][1] = (sum1 / 3.0);
			smoothedTraceTwoPeakData[199][1] = (sum2 / 3.0);
			smoothedTraceThreePeakData[199][1] = (sum3 / 3.0);
		} // end if

	} // end calculateDataPointPeak()

	/**
	 * This method smooths the three trace valley data arrays
	 */
	private void smoothTraceValleyData(int scopeTraceAveragingInterval) {
		// Debug msg
		if (classBugs) {
			// Same smoothing and row coverage as smoothTracePeakData, applied to the valley
			// windows.
			System.out
					.println("DebuncherExtractionKickerMonitor.smoothTraceValleyData() method called");
		}

		// How many data points to average over...
		int dataPointsToAverageOver = (scopeTraceAveragingInterval * 2) + 1;

		// Do some sanity checks
		if (scopeTraceAveragingInterval >= 1) {
			// This recursive method sets all of the data arrays indices up the
			// the averaging interval to the smoothed values
			calculateDataPointValley(false, scopeTraceAveragingInterval,
					dataPointsToAverageOver, (scopeTraceAveragingInterval * 2),
					scopeTraceAveragingInterval);
		} // end sanity checks

		// sum1, sum2, and sum3 hold the local sums of the valley amplitude data
		// values for the three valleys for the individual sums
		// next to be averaged
		double sum3 = 0.0;
		double sum2 = 0.0;
		double sum1 = 0.0;

		// Now cycle thru the body of the arrays and smooth (smooth hmm )out the
		// data.
		for (int i = (scopeTraceAveragingInterval + 1); i < (201 - scopeTraceAveragingInterval); i++) {
			for (int j = i - scopeTraceAveragingInterval; j <= scopeTraceAveragingInterval
					+ i; j++) {
				// Add up the values...
				sum1 += rawTraceOneValleyData[j][3];
				sum2 += rawTraceTwoValleyData[j][3];
				sum3 += rawTraceThreeValleyData[j][3];
			} // end for

			// Find the average values of the valley amplitude data
			smoothedTraceOneValleyData[i][3] = sum1 / dataPointsToAverageOver;
			smoothedTraceTwoValleyData[i][3] = sum2 / dataPointsToAverageOver;
			smoothedTraceThreeValleyData[i][3] = sum3 / dataPointsToAverageOver;

			// Reset the sum1, sum2, and sum3 local variables...
			sum3 = 0.0;
			sum2 = 0.0;
			sum1 = 0.0;
		} // end for

		// Statments below here finds out if valley data arrays need to be back
		// filled to completely smooth the data
		if (scopeTraceAveragingInterval >= 1) {
			// This recursive method sets all of the data array indices up the
			// the averaging interval to the smoothed values
			calculateDataPointValley(true, scopeTraceAveragingInterval - 1,
					scopeTraceAveragingInterval * 2 + 1,
					200 - (scopeTraceAveragingInterval * 2),
					200 - scopeTraceAveragingInterval);
		} // end sanity checks

	} // end smoothTraceValleyData()

	/**
	 * This method calculates a data point from the three valley data arrays
	 */
	private void calculateDataPointValley(boolean where,
			int scopeTraceAveragingInterval, int dataPointsToAverageOver,
			int endingArrayIndex, int calculationResultArrayLocation) {
		// Declare and init some local vars
		double sum3 = 0.0;
		double sum2 = 0.0;
		double sum1 = 0.0;

		// Fill in the front of the array with the smooted mean values...
		if (!where) {
			// Make the calcs...
			for (int i = 0; i <= endingArrayIndex; i++) {
				// Same front-edge row coverage as calculateDataPointPeak, on the valley windows.
				sum1 += rawTraceOneValleyData[i][1];
				sum2 += rawTraceTwoValleyData[i][1];
				sum3 += rawTraceThreeValleyData[i][1];
			} // end for

			// Calc the mean values
			smoothedTraceOneValleyData[calculationResultArrayLocation][1] = sum1
					/ dataPointsToAverageOver;
			smoothedTraceTwoValleyData[calculationResultArrayLocation][1] = sum2
					/ dataPointsToAverageOver;
			smoothedTraceThreeValleyData[calculationResultArrayLocation][1] = sum3
					/ dataPointsToAverageOver;
		} // end if

		// METHOD ENDS HERE if averaging interval <= 1 and "where" == false...
		if (scopeTraceAveragingInterval > 1) {
			if (!where) {
				// Recurse...
				calculateDataPointValley(false,
						scopeTraceAveragingInterval - 1,
						(scopeTraceAveragingInterval - 1) * 2 + 1,
						(scopeTraceAveragingInterval - 1) * 2,
						calculationResultArrayLocation - 1);
			} // end if where == false
		} // end > 1 if

		// back end of array...
		if (where) {
			// Make the local calcs...
			for (int i = 200; i >= endingArrayIndex; i--) {
				// Same back-edge row coverage as calculateDataPointPeak, on the valley windows.
				sum1 += rawTraceOneValleyData[i][1];
				sum2 += rawTraceTwoValleyData[i][1];
				sum3 += rawTraceThreeValleyData[i][1];
			} // end for

			// Calc the mean values...
			smoothedTraceOneValleyData[calculationResultArrayLocation][1] = (sum1 / dataPointsToAverageOver);
			smoothedTraceTwoValleyData[calculationResultArrayLocation][1] = (sum2 / dataPointsToAverageOver);
			smoothedTraceThreeValleyData[calculationResultArrayLocation][1] = (sum3 / dataPointsToAverageOver);
		} // end if

		// METHOD ENDS HERE if averaging interval <= 1 and "where" == true...
		if (scopeTraceAveragingInterval > 1) {
			if (where) {
				// Recurse...
				calculateDataPointValley(true,
						scopeTraceAveragingInterval - 1,
						scopeTraceAveragingInterval * 2 + 1,
						200 - (scopeTraceAveragingInterval * 2),
						200 - scopeTraceAveragingInterval);
			} // end if where == true
		} // end > 1 if

		// Do the last point
		if (scopeTraceAveragingInterval == 1 && where) {
			// Reset sums..
			sum1 = sum2 = sum3 = 0.0;

			// Make the local calcs...
			for (int i = 200; i >= 198; i--) {
				// Row 199 again gets the mean of rows 198..200.
				sum1 += rawTraceOneValleyData[i][1];
				sum2 += rawTraceTwoValleyData[i][1];
				sum3 += rawTraceThreeValleyData[i][1];
			} // end for

			// Calc the mean values...
			smoothedTraceOneValleyData[199][1] = (sum1 / 3.0);
			smoothedTraceTwoValleyData[199][1] = (sum2 / 3.0);
			smoothedTraceThreeValleyData[199][1] = (sum3 / 3.0);
		} // end if

	} // end calculateDataPointValley()

	/**
	 * This method finds the time loactions of the three envelope peaks based on
	 * peak amplitude
	 */
	private void findEnvelopePeakTime() {
		// Debug msg
		if (classBugs) {
			System
					.out
					.println("DebuncherExtractionKickerMonitor.findEnvelopePeakTime() method called");
		}

		// Local vars
		int envelopeTimingRisingEdgeTrace1 = 0;
		int envelopeTimingRisingEdgeTrace2 = 0;
		int envelopeTimingRisingEdgeTrace3 = 0;
		int envelopeTimingFallingEdgeTrace1 = 0;
		int envelopeTimingFallingEdgeTrace2 = 0;
		int envelopeTimingFallingEdgeTrace3 = 0;

		// Set the peak values here
		// trace peaks
		traceOnePeakEnvelopeValue = (rawTraceOneData[traceOneMaxLocation][1] + rawTraceOneData[SCOPE_TRACE_BASELINE_LOCATION][1]) / 2;
		// Each threshold is the midpoint between the peak and the baseline sample, compared against
		// the raw amplitude. For example, peak 2.0 with baseline 0.2 gives 1.1.
		traceTwoPeakEnvelopeValue = (rawTraceTwoData[traceTwoMaxLocation][1] + rawTraceTwoData[SCOPE_TRACE_BASELINE_LOCATION][1]) / 2;
		traceThreePeakEnvelopeValue = (rawTraceThreeData[traceThreeMaxLocation][1] + rawTraceThreeData[SCOPE_TRACE_BASELINE_LOCATION][1]) / 2;

		// Find the data points for timing
		// Starts from the baseline up to the front side of the peak...
		// Trace one
		for (int i = SCOPE_TRACE_BASELINE_LOCATION; i < traceOneMaxLocation; i++) {
			// The rising crossing is searched from the baseline sample up to the peak. If none is
			// found, or the peak lies before sample 1250, the index stays 0.
			if (rawTraceOneData[i][1] > traceOnePeakEnvelopeValue) {
				envelopeTimingRisingEdgeTrace1 = i;
				break;
			} // end if
		} // end for

		// Trace two
		for (int i = SCOPE_TRACE_BASELINE_LOCATION; i < traceTwoMaxLocation; i++) {
			if (rawTraceTwoData[i][1] > traceTwoPeakEnvelopeValue) {
				envelopeTimingRisingEdgeTrace2 = i;
				break;
			} // end if
		} // end for

		// Trace three
		for (int i = SCOPE_TRACE_BASELINE_LOCATION; i < traceThreeMaxLocation; i++) {
			if (rawTraceThreeData[i][1] > traceThreePeakEnvelopeValue) {
				envelopeTimingRisingEdgeTrace3 = i;
				break;
			} // end if
		} // end for

		// Starts from the peak go to the back side of the peak...
		// Trace one
		for (int i = traceOneMaxLocation; i < ((envelopeTimingRisingEdgeTrace1 * 2) + 500); i++) {
			// The falling crossing is searched from the peak up to twice the rising index plus
			// 500. A rising crossing at 3000 allows samples up to 6499. If none is found the index
			// stays 0.
			if (rawTraceOneData[i][1] < traceOnePeakEnvelopeValue) {
				envelopeTimingFallingEdgeTrace1 = i;
				break;
			} // end if
		} // end for

		// Trace two
		for (int i = traceTwoMaxLocation; i < ((envelopeTimingRisingEdgeTrace2 * 2) + 500); i++) {
			if (rawTraceTwoData[i][1] < traceTwoPeakEnvelopeValue) {
				envelopeTimingFallingEdgeTrace2 = i;
				break;
			} // end if
		} // end for

		// Trace three
		for (int i = traceThreeMaxLocation; i < ((envelopeTimingRisingEdgeTrace3 * 2) + 500); i++) {
			if (rawTraceThreeData[i][1] < traceThreePeakEnvelopeValue) {
				envelopeTimingFallingEdgeTrace3 = i;
				break;
			} // end if
		} // end for

		// Calculate the time delay of the envelope front edge peak
		traceOnePeakEnvelopeTime = rawTraceOneData[(int) Math
				.ceil((envelopeTimingRisingEdgeTrace1 + envelopeTimingFallingEdgeTrace1) / 2.0)][0];
		// The time is taken at the rounded-up midpoint sample: crossings at 3000 and 3401 use
		// sample ceil(3200.5) = 3201. If one crossing is 0, the midpoint is half the other index.
		traceTwoPeakEnvelopeTime = rawTraceTwoData[(int) Math
				.ceil((envelopeTimingRisingEdgeTrace2 + envelopeTimingFallingEdgeTrace2) / 2.0)][0];
		traceThreePeakEnvelopeTime = rawTraceThreeData[(int) Math
				.ceil((envelopeTimingRisingEdgeTrace3 + envelopeTimingFallingEdgeTrace3) / 2.0)][0];

		// Debug msg
		if (classBugs) {
			System.out.println("traceOnePeakEnvelopeTime = "
					+ exp.format(traceOnePeakEnvelopeTime * 1000000.0)
					+ " uSecs");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("traceTwoPeakEnvelopeTime = "
					+ exp.format(traceTwoPeakEnvelopeTime * 1000000.0)
					+ " uSecs");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("traceThreePeakEnvelopeTime = "
					+ exp.format(traceThreePeakEnvelopeTime * 1000000.0)
					+ " uSecs");
		} // end if

	} // end findEnvelopePeakTime()

	/**
	 * This method finds the time loactions of the three envelope valleys based
	 * on peak amplitude
	 */
	private void findEnvelopeValleyTime() {
		// Debug msg
		if (classBugs) {
			System
					.out
					.println("DebuncherExtractionKickerMonitor.findEnvelopeValleyTime() method called");
		}

		// Local vars...
		int envelopeTimingRisingEdgeTrace1 = 0;
		int envelopeTimingRisingEdgeTrace2 = 0;
		int envelopeTimingRisingEdgeTrace3 = 0;
		int envelopeTimingFallingEdgeTrace1 = 0;
		int envelopeTimingFallingEdgeTrace2 = 0;
		int envelopeTimingFallingEdgeTrace3 = 0;

		// Set the peak values here
		// trace valleys
		traceOneValleyEnvelopeValue = (rawTraceOneData[traceOneMinLocation][1] + rawTraceOneData[SCOPE_TRACE_BASELINE_LOCATION][1]) / 2;
		// Each threshold is the midpoint between the valley and the baseline sample. For example,
		// valley -1.0 with baseline 0.2 gives -0.4.
		traceTwoValleyEnvelopeValue = (rawTraceTwoData[traceTwoMinLocation][1] + rawTraceTwoData[SCOPE_TRACE_BASELINE_LOCATION][1]) / 2;
		traceThreeValleyEnvelopeValue = (rawTraceThreeData[traceThreeMinLocation][1] + rawTraceThreeData[SCOPE_TRACE_BASELINE_LOCATION][1]) / 2;

		// Find the data points for timing
		// Starts from the DRF2 gap up to the front side of the valley...
		// Trace one
		for (int i = drf2GapRising; i < traceOneMinLocation; i++) {
			// The falling crossing is searched from the DRF2 gap rising edge up to the valley. The
			// rising crossing is searched from the valley up to the gap falling edge. Either one
			// stays 0 when not found.
			if (rawTraceOneData[i][1] < traceOneValleyEnvelopeValue) {
				envelopeTimingFallingEdgeTrace1 = i;
				break;
			} // end if
		} // end for

		// Trace two
		for (int i = drf2GapRising; i < traceTwoMinLocation; i++) {
			if (rawTraceTwoData[i][1] < traceTwoValleyEnvelopeValue) {
				envelopeTimingFallingEdgeTrace2 = i;
				break;
			} // end if
		} // end for

		// Trace three
		for (int i = drf2GapRising; i < traceThreeMinLocation; i++) {
			if (rawTraceThreeData[i][1] < traceThreeValleyEnvelopeValue) {
				envelopeTimingFallingEdgeTrace3 = i;
				break;
			} // end if
		} // end for

		// Starts from the valley but go to the DRF2 gap...
		// Trace one
		for (int i = traceOneMinLocation; i < drf2GapFalling; i++) {
			if (rawTraceOneData[i][1] > traceOneValleyEnvelopeValue) {
				envelopeTimingRisingEdgeTrace1 = i;
				break;
			} // end if
		} // end for

		// Trace two
		for (int i = traceTwoMinLocation; i < drf2GapFalling; i++) {
			if (rawTraceTwoData[i][1] > traceTwoValleyEnvelopeValue) {
				envelopeTimingRisingEdgeTrace2 = i;
				break;
			} // end if
		} // end for

		// Trace three
		for (int i = traceThreeMinLocation; i < drf2GapFalling; i++) {
			if (rawTraceThreeData[i][1] > traceThreeValleyEnvelopeValue) {
				envelopeTimingRisingEdgeTrace3 = i;
				break;
			} // end if
		} // end for

		// Calculate the time delay of the envelope valley center
		traceOneValleyEnvelopeTime = rawTraceOneData[(int) Math
				.ceil((envelopeTimingFallingEdgeTrace1 + envelopeTimingRisingEdgeTrace1) / 2.0)][0];
		// Same rounded-up midpoint rule as the peak envelope time.
		traceTwoValleyEnvelopeTime = rawTraceTwoData[(int) Math
				.ceil((envelopeTimingFallingEdgeTrace2 + envelopeTimingRisingEdgeTrace2) / 2.0)][0];
		traceThreeValleyEnvelopeTime = rawTraceThreeData[(int) Math
				.ceil((envelopeTimingFallingEdgeTrace3 + envelopeTimingRisingEdgeTrace3) / 2.0)][0];

		// Debug msg
		if (classBugs) {
			System.out.println("traceOneValleyEnvelopeTime = "
					+ exp.format(traceOneValleyEnvelopeTime * 1000000.0)
					+ " uSecs");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("traceTwoValleyEnvelopeTime = "
					+ exp.format(traceTwoValleyEnvelopeTime * 1000000.0)
					+ " uSecs");
		} // end if

		// Debug msg
		if (classBugs) {
			System.out.println("traceThreeValleyEnvelopeTime = "
					+ exp.format(traceThreeValleyEnvelopeTime * 1000000.0)
					+ " uSecs");
		} // end if

	} // end findEnvelopeValleyTime()

	/**
	 * This method checks whether any of the peak time values equal the old
	 * peak time values stored in the class variables; if so the data is
	 * considered stale. Otherwise the stored values are updated.
	 */
	private boolean checkForStaleData() {
		// Debug msg
		if (classBugs) {
			// Data counts as fresh only if all three times differ from the stored ones, so one
			// unchanged trace marks the whole read stale. The comparison is exact floating-point
			// equality.
			System
					.out
					.println("DebuncherExtractionKickerMonitor.checkForStaleData() method called");
		} // end if

		// All three peak times changed...
		if ((traceOnePeakEnvelopeTime * 1000000.000) != d_ekpos1Value
				&& (traceTwoPeakEnvelopeTime * 1000000.000) != d_ekpos2Value
				&& (traceThreePeakEnvelopeTime * 1000000.000) != d_ekpos3Value) {
			// Debug msg
			if (classBugs) {
				System
						.out
						.println("DebuncherExtractionKickerMonitor.checkForStaleData() method detected no stale data");
			} // end if

			// We have real data...
			d_ekpos1Value = traceOnePeakEnvelopeTime * 1000000.000;
			// Stored only on fresh data; setDevices writes the same values again right after.
			d_ekpos2Value = traceTwoPeakEnvelopeTime * 1000000.000;
			d_ekpos3Value = traceThreePeakEnvelopeTime * 1000000.000;
			return false;
		} // end if

		// Debug msg
		if (classBugs) {
			System
					.out
					.println("DebuncherExtractionKickerMonitor.checkForStaleData() method detected stale data");
		} // end if

		return true;
	} // end checkForStaleData()

	/**
	 * This method calculates and sets the time differences between the three
	 * Debuncher Extraction kickers
	 */
	private void calculateTimingDifferences() {
		// Debug msg
		if (classBugs) {
			// Differences are in microseconds. Trace one at 3.2e-6 s and trace two at 3.0e-6 s
			// give D:EKPS12 0.2. The reversed pairs are the negatives, so D:EKPS21 is -0.2.
			System
					.out
					.println("DebuncherExtractionKickerMonitor.calculateTimingDifferences() method called");
		}

		// Calcuate the delta times for the Debuncher Extraction kickers...
		// D:EKPS12
		d_ekps12Value = (traceOnePeakEnvelopeTime - traceTwoPeakEnvelopeTime) * 1000000.0;

		// D:EKPS13
		d_ekps13Value = (traceOnePeakEnvelopeTime - traceThreePeakEnvelopeTime) * 1000000.0;

		// D:EKPS32
		d_ekps32Value = (traceThreePeakEnvelopeTime - traceTwoPeakEnvelopeTime) * 1000000.0;

		// Debug msg
		if (classBugs) {
			System
					.out
					.println("DebuncherExtractionKickerMonitor.calculateTimingDifferences() this.d_ekps12Value = "
							+ d_ekps12Value);
		} // end if

		// Debug msg
		if (classBugs) {
			System
					.out
					.println("DebuncherExtractionKickerMonitor.calculateTimingDifferences() this.d_ekps13Value = "
							+ d_ekps13Value);
		} // end if

		// Debug msg
		if (classBugs) {
			System
					.out
					.println("DebuncherExtractionKickerMonitor.calculateTimingDifferences() this.d_ekps32Value = "
							+ d_ekps32Value);
		} // end if

		// Set the appropriate D:EKPSxx devices here
		d_ekps21Value = d_ekps12Value * -1.0;
		d_ekps31Value = d_ekps13Value * -1.0;
		d_ekps23Value = d_ekps32Value * -1.0;
	} // end calculateTimingDifferences()

	/**
	 * This method is called in auto mode (D:EKAUTO == 1); auto tuning is not
	 * implemented.
	 */
	private void doAutoTuning() {
		// Debug msg
		if (classBugs) {
			System
					.out
					.println("DebuncherExtractionKickerMonitor.doAutoTuning() method called");
		} // end if

	} // end doAutoTuning()

	/**
	 * This method sets D:EKTUNE depending on whether any kicker time
	 * difference exceeds the D:EKALRM limit
	 */
	private void checkForKickerTuneup() {
		// Debug msg
		if (classBugs) {
			// This judges the differences from the last fresh cycle, so a stale read is checked
			// against the previous values.
			System
					.out
					.println("DebuncherExtractionKickerMonitor.checkForKickerTuneup() method called");
		} // end if

		// By design we should hit in here only if the D:EKAUTO == 0.0

		// Local vars
		// D:EKALRM check against D:EKPS12, D:EKPS13, and D:EKPS32
		double d_ekalrm = 0.0;

		// Try to get the scaled value of D:EKALRM
		try {
			// D:EKALRM is scaled by 0.001 before it is compared with the microsecond differences;
			// the initial 50.0 becomes 0.05.
			d_ekalrm = dekikMonitorDevices[D_EKALRM].getScaled() * .001;
		} // end try
		catch (Exception ex) {
			clientLog
					.troubleReport("dekikMonitorDevices[ D_EKALRM ].getScaled() method error!");
			return;
		} // end catch

		if (classBugs) {
			System.out
					.println("d_ekalrm = dekikMonitorDevices[ D_EKALRM ].getScaled() * 0.001 = "
							+ d_ekalrm);
		} // end if

		// Let's check the time differences between the three (unique)
		// Debuncher Extraction kickers...
		if ((Math.abs(d_ekps12Value) > d_ekalrm)
				|| (Math.abs(d_ekps13Value) > d_ekalrm)
				|| (Math.abs(d_ekps32Value) > d_ekalrm)) {
			// Any one difference beyond the limit sets D:EKTUNE to 1, e.g. D:EKPS12 0.2 against
			// 0.05. Only D:EKPS12, 13 and 32 are checked, since the reversed ones have the same
			// magnitude.
			try {
				// Enable the Extraction kicker timing device by writing a 1
				// to the D:EKTUNE
				if (classBugs) {
					System
							.out
							.println("DebuncherExtractionKickerMonitor.checkForKickerTuneup() dekikMonitorDevices[ D_EKTUNE ].putScaled( 1.0 )");
				} // end if

				dekikMonitorDevices[D_EKTUNE].putScaled(1.0);
			} // end try
			catch (Exception ex) {
				clientLog
						.troubleReport("dekikMonitorDevices[ D_EKTUNE ].putScaled( 1.0 ) method error!");
				return;
			} // end catch
		} // end time difference check outer if

		// All of the Debuncher Extraction kicker differences are within
		// tolerance spec - disable the kicker timing device...
		else {
			// When every difference is within the limit (equal counts as within), D:EKTUNE is
			// written 0 on each tuneup cycle.
			try {
				// Disable the Extraction kicker timing device by writing a 0 to
				// the D:EKTUNE
				if (classBugs) {
					System
							.out
							.println("DebuncherExtractionKickerMonitor.checkForKickerTuneup() dekikMonitorDevices[ D_EKTUNE ].putScaled( 0.0 )");
				} // end if

				dekikMonitorDevices[D_EKTUNE].putScaled(0.0);
			} // end try
			catch (Exception ex) {
				clientLog
						.troubleReport("dekikMonitorDevices[ D_EKTUNE ].putScaled( 0.0 ) method error!");
				return;
			} // end catch
		} // end time difference check else

	} // end checkForKickerTuneup()

	/**
	 * This static method is used to turn debugging on or off
	 * 
	 * @param onOff
	 */
	public static void setClassBugs(boolean onOff) {
		// Takes effect for all instances at once, including GetScopeTraceData threads already
		// running.
		classBugs = onOff;
	} // end setClassBugs()

	/**
	 * Returns the debugging status for this class
	 * 
	 * @return The class bugs status
	 */
	public static boolean isClassBugs() {
		return classBugs;
	} // end isClassBugs

	/**
	 * Standard method finalize cleans up objects that this object references
	 */
	protected void finalize() {

		// Close the D:EKIK scope...
		if (tds3xxxScopeControl != null) {
			// The scope connection is released only if the garbage collector finalizes this
			// object.
			tds3xxxScopeControl.onClose();
			tds3xxxScopeControl = null;
		}

	} // end finalize

	/**
	 * Returns the class name and hash code of this object.
	 */
	public String toString() {

		// Instantiate returnString
		String returnString = this.getClass().getName();

		// Add @address
		returnString += '@' + Integer.toHexString(hashCode());

		// Same format as Object.toString: class name, '@', then the hash code in hex.
		return returnString;
	} // end toString()
} // end class DebuncherExtractionKickerMonitor
