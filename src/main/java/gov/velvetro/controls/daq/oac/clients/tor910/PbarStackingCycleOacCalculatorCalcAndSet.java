/*
 * Computes statistics for one antiproton stacking cycle and publishes them to thirteen devices and
 * the "EStats" client logger. It listens for V:APSMOD state changes: state 12 stamps the stop time
 * and starts a one-shot read of A:7TIME, and readingObject parses that string as the start time.
 * It then fetches the logged V:APSMOD modes for the span, splits it into stacking windows and
 * downtime, and sums M:TR105B pulses per window. calcAndSetCycleValues reads A:IBEAM over the
 * whole span and writes the results. A later state 7 writes the current time back to A:7TIME,
 * giving the next cycle its start. The work shares state through controlFlags and accumulator
 * fields that calcAndSetCycleValues clears after each cycle.
 */
package gov.velvetro.controls.daq.oac.clients.tor910;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;

public final class PbarStackingCycleOacCalculatorCalcAndSet implements DataEventObserver, SettingCompleteCallback,
        ReadingObjectCallback, AcnetErrorCallback {
    /**
     * Passed as the user of every DaqJob this class builds: the A:7TIME read, the A:7TIME write
     * and the logger job.
     */
    private DaqUser user = null;
    private OpenAccessClientLog clientLog = null;

    /**
     * Static, so one call to setClassBugs turns the console and update-report tracing on or off
     * for every instance; trouble reports are written either way.
     */
    private static boolean classBugs = true;

    /**
     * Bit indices into controlFlags, numbered 1 through 6; bit 0 is not used.
     */
    public static final int COMING_OUT_OF_OTHERS_MODE = 1;
    public static final int BUSY_CALCULATING = 2;
    public static final int DOWNTIME = 3;
    public static final int SAW_MODE_12 = 4;
    public static final int STACKED_ALREADY_THIS_CYCLE = 5;
    public static final int DOWNTIME_BEFORE__30_MINUTES = 6;

    public static final int SHOT_MODE = 20;

    /**
     * Values compared against logged V:APSMOD states; STACKING_MODE (7) and
     * SHOTS_TO_THE_RECYCLER_MODE (12) are handled on their own paths, and the rest count as
     * downtime.
     */
    public final static int SHUTDOWN_MODE = 1;
    public final static int ACCESS_MODE = 2;
    public final static int FAILURE_MODE = 3;
    public final static int REPAIR_MODE = 4;
    public final static int RECOVERY_MODE = 5;
    public final static int STANDBY_MODE = 6;
    public final static int STACKING_MODE = 7;
    public final static int REVERSE_PROTON_MODE = 8;
    public final static int SHOTS_TO_THE_TEV_MODE = 9;
    public final static int DECELERATION_MODE = 10;
    public final static int STORE_MODE = 11;
    public final static int SHOTS_TO_THE_RECYCLER_MODE = 12;
    public final static int STUDIES_MODE = 13;
    public final static int ANOTHER_STUDIES_MODE = 14;

    public static final int STARTED_IN_STACKING_MODE = 15;
    public static final int QUICK_XFER_STUDY = 16;
    public static final int ONE_SHOT_BLT = 17;
    public static final int ONE_SHOT_TBT = 18;
    public static final int ONE_SHOT_XFER = 19;
    public static final int ONE_SHOT_COMPLETE = 20;

    /**
     * Length of acnetDeviceValues and of both device name arrays; the A_ index constants run from
     * 0 to 12 within it.
     */
    public final int ALL_ACNET_DEVICE_COUNT = 13;

    /**
     * Raw logged V:APSMOD states for the current span, rebuilt on each non-empty fetch in
     * getLoggedApsmodValues.
     */
    private double[] loggerAapsmodSetValues = null;

    private double startStackSize = 0.0;
    private double halfHourStackSize = 0.0;
    private double endStackSize = 0.0;
    private double halfHourAmount = 0.0;
    /**
     * Downtime in hours, summed over the gaps between leaving stacking and returning to it;
     * cleared at the end of each calculation.
     */
    private double downTime = 0.0;
    private double pbarsStacked = 0.0;
    private double pot = 0.0;
    private double sumTr105B = 0.0;
    private double stackingTime = 0.0;

    /**
     * Times in whole seconds since the epoch; the code turns them into Dates by multiplying by
     * 1000.
     */
    private long startStackingModeTime = 0;
    private long endStackingModeTime = 0;
    private long startOtherModeTime = 0;
    private long endOtherModeTime = 0;
    private long startTime = 0;

    private int loggerAIbeamCount = 0;
    private int loggerAapsmodSetCount = 0;
    private int loggerTr105BCount = 0;
    private int lastMode = 0;
    /**
     * A:IBEAM sample index taken as the half-hour point; calcAndSetCycleValues resets it to 1800
     * and may then adjust it.
     */
    private int halfHourIndex = 1800;

    /**
     * Static like classBugs, so all instances read and write the same flag bits.
     */
    private static BitSet controlFlags = null;

    private Date logNow = null;
    private Date stopDate = null;
    private Date startDate = null;
    private Date startStackingModeDate = null;
    private Date endStackingModeDate = null;

    private double[] acnetDeviceValues = new double[ALL_ACNET_DEVICE_COUNT];
    /**
     * Passed unchanged as the final argument of the M:TR105B logger fetch.
     */
    private String tr105BEventString = new String("e,90,e,1000");
    private EventDataItem stateEventItem = null;
    private D44Variable IbeamVar = null;
    private D44Variable tr105BVar = null;

    private double sumIbeam = 0.0;
    private double sumTime = 0.0;
    private int sumPulses = 0;
    private int sumBeamPulses = 0;
    private double fractionPulses = 0.0;
    private double aveRate = 0.0;
    private double corraveRate = 0.0;
    private double aveProduction = 0.0;

    /**
     * Slot indices into acnetDeviceValues; they must match the order of both name arrays and of
     * the device array passed to the constructor.
     */
    private final int A_SC1HH = 0;
    private final int A_SCTIME = 1;
    private final int A_SCRTAV = 2;
    private final int A_SCPULS = 3;
    private final int A_SCBPUL = 4;
    private final int A_SCFRPU = 5;
    private final int A_SCCRTA = 6;
    private final int A_SCCSTI = 7;
    private final int A_SCBOT = 8;
    private final int A_SCPRD = 9;
    private final int A_SCDNTI = 10;
    private final int A_MINSTK = 11;
    private final int A_MAXSTK = 12;

    /**
     * Only the length of this array is used when logging; the values are queued under the colon
     * names in deviceNamesReading.
     */
    private final String[] deviceNamesSetting = { "A_SC1HH", "A_SCTIME", "A_SCRTAV", "A_SCPULS", "A_SCBPUL",
		    "A_SCFRPU", "A_SCCRTA", "A_SCCSTI", "A_SCBOT", "A_SCPRD", "A_SCDNTI", "A_MINSTK", "A_MAXSTK" };
    private final String[] deviceNamesReading = { "A:SC1HH", "A:SCTIME", "A:SCRTAV", "A:SCPULS", "A:SCBPUL",
		    "A:SCFRPU", "A:SCCRTA", "A:SCCSTI", "A:SCBOT", "A:SCPRD", "A:SCDNTI", "A:MINSTK", "A:MAXSTK" };

    /**
     * Devices written in calcAndSetCycleValues by fixed index 0 to 12, so the caller's array needs
     * at least thirteen entries in A_ constant order.
     */
    private OpenAccessClientReadingSettingData[] pbarStackingCycleOacCalculatorDevices = null;

    public PbarStackingCycleOacCalculatorCalcAndSet(
		    OpenAccessClientReadingSettingData[] pbarStackingCycleOacCalculatorDevices,
		    OpenAccessClientLog clientLog, DaqUser user) {
	if (classBugs)
	    System.out.println("PbarStackingCycleOacCalculatorCalcAndSet() method called " + new Date());

	// clientLog must be set before the report below and before initProgram, which reports through
	// it.
	this.clientLog = clientLog;

	clientLog.updateReport("PbarStackingCycleOacCalculatorCalcAndSet() constructor called");

	this.pbarStackingCycleOacCalculatorDevices = pbarStackingCycleOacCalculatorDevices;

	this.user = user;
	// Runs last, so the event observer registers only after clientLog and user are set.
	initProgram();
    }

    /**
     * Resets every control flag and registers the V:APSMOD observer. The EventDataItem started
     * here has no events added, and setupEventObservers replaces it with the one that does.
     */
    public void initProgram() {
	if (classBugs)
	    System.out.println("PbarStackingCycleOacCalculatorCalcAndSet.initProgram() method called " + new Date());
	if (classBugs)
	    clientLog.updateReport("PbarStackingCycleOacCalculatorCalcAndSet.initProgram() method called");

	stateEventItem = new EventDataItem();
	stateEventItem.startObserving(new AcceleratorSource(), 0);

	// Indices 1 through 6 are used, so a size of 7 covers all of them.
	controlFlags = new BitSet(7);

	controlFlags.set(COMING_OUT_OF_OTHERS_MODE, false);
	controlFlags.set(BUSY_CALCULATING, false);
	controlFlags.set(DOWNTIME, false);
	controlFlags.set(SAW_MODE_12, false);
	controlFlags.set(STACKED_ALREADY_THIS_CYCLE, false);
	controlFlags.set(DOWNTIME_BEFORE__30_MINUTES, false);

	setupEventObservers();
    }

    /**
     * Turns the start and stop dates into stacking windows. A first pass decides whether any
     * downtime mode was logged, and a second pass walks the modes in order to close and reopen
     * windows. Each window's M:TR105B pulses are added up, and calcAndSetCycleValues then runs
     * over the whole span.
     */
    private void getLoggedApsmodValues() {
	if (classBugs)
	    System.out.println("getLoggedApsmodValues() method called " + new Date());
	if (classBugs)
	    clientLog.updateReport("getLoggedApsmodValues() method called");

	D44Variable ApsmodSetVar = new D44Variable();

	// The outer try also covers the loops and calcAndSetCycleValues, so a failure anywhere after
	// the fetch is reported here and the calculation for this cycle stops.
	try {
	    try {
		ApsmodSetVar.fetchOnLineData(startDate, stopDate, "V:APSMOD", "State");
	    }

	    catch (Exception e) {
		// A failed fetch does not return; the isEmpty check below decides what happens next.
		e.printStackTrace();
		if (classBugs)
		    System.out
				    .println("ApsmodSetVar.fetchOnLineData( startDate, stopDate,\"V:APSMOD\",\"State\" ) error");
		clientLog.troubleReport("ApsmodSetVar.fetchOnLineData( startDate, stopDate,\"V:APSMOD\",\"State\" ) error");
	    }

	    // With no logged modes, DOWNTIME stays clear, so the else branch further down treats the
	    // whole start-to-stop span as one stacking window.
	    if (ApsmodSetVar.isEmpty()) {
		if (classBugs)
		    System.out.println(" Found no data for " + ApsmodSetVar.getName());
	    } else {
		loggerAapsmodSetCount = ApsmodSetVar.getNumberOfValues();

		loggerAapsmodSetValues = new double[loggerAapsmodSetCount];

		for (int i = 0; i < loggerAapsmodSetCount; i++)
		    loggerAapsmodSetValues[i] = ApsmodSetVar.getOneValue(i);

		// First pass: any listed non-stacking mode sets DOWNTIME. Modes 7, 12 and values not
		// listed leave it unchanged.
		for (int j = 0; j < loggerAapsmodSetCount; j++) {
		    lastMode = (int) loggerAapsmodSetValues[j];

		    switch (lastMode) {
		    case SHUTDOWN_MODE:
		    case ACCESS_MODE:
		    case FAILURE_MODE:
		    case REPAIR_MODE:
		    case RECOVERY_MODE:
		    case STANDBY_MODE:
		    case REVERSE_PROTON_MODE:
		    case SHOTS_TO_THE_TEV_MODE:
		    case DECELERATION_MODE:
		    case STORE_MODE:
		    case STUDIES_MODE:
		    case ANOTHER_STUDIES_MODE:

			controlFlags.set(DOWNTIME, true);
			break;

		    default:
			break;
		    }
		}
	    }

	    // Second pass. Example with start 10:00: mode 7 at 10:00 does nothing, mode 5 at 10:40
	    // closes the 10:00–10:40 window and fetches its pulses, mode 7 at 11:00 adds 1200/3600 ≈
	    // 0.33 h of downtime and opens a new window, and mode 12 closes that window at stopDate.
	    if (controlFlags.get(DOWNTIME)) {
		for (int i = 0; i < loggerAapsmodSetCount; i++) {
		    lastMode = (int) loggerAapsmodSetValues[i];

		    switch (lastMode) {
		    case SHUTDOWN_MODE:
		    case ACCESS_MODE:
		    case FAILURE_MODE:
		    case REPAIR_MODE:
		    case RECOVERY_MODE:
		    case STANDBY_MODE:
		    case REVERSE_PROTON_MODE:
		    case SHOTS_TO_THE_TEV_MODE:
		    case DECELERATION_MODE:
		    case STORE_MODE:
		    case STUDIES_MODE:
		    case ANOTHER_STUDIES_MODE:
			// Only the first of consecutive non-stacking entries starts a downtime gap; later ones
			// are skipped until stacking resumes.
			if (!controlFlags.get(COMING_OUT_OF_OTHERS_MODE)) {

			    // Logger times here are seconds, so they are scaled by 1000 to build the Date.
			    startOtherModeTime = ApsmodSetVar.getTime(i);
			    endStackingModeTime = ApsmodSetVar.getTime(i);
			    endStackingModeDate = new Date(endStackingModeTime * 1000);

			    // The first window of a cycle opens at startDate. Later windows keep the start set
			    // when stacking resumed, because that path also sets STACKED_ALREADY_THIS_CYCLE.
			    if (!controlFlags.get(STACKED_ALREADY_THIS_CYCLE)) {
				startStackingModeDate = startDate;
				startStackingModeTime = startDate.getTime() / 1000;
			    }

			    // 1800 seconds is thirty minutes of stacking before the first interruption.
			    if (endStackingModeTime - startStackingModeTime >= 1800)
				controlFlags.set(STACKED_ALREADY_THIS_CYCLE, true);

			    // Example: start 10:00 with the first downtime at 10:20 gives 1200 s, which is
			    // below 1800, so the flag is set. calcAndSetCycleValues then moves the half-hour
			    // sample later by the downtime.
			    if ((endStackingModeTime - startStackingModeTime < 1800)
					    && (!controlFlags.get(STACKED_ALREADY_THIS_CYCLE)) && (!controlFlags
							    .get(DOWNTIME_BEFORE__30_MINUTES)))
				controlFlags.set(DOWNTIME_BEFORE__30_MINUTES, true);

			    // Pulse counters are not reset between windows, so the sums cover every window of
			    // the cycle.
			    fetchAndCountCycleValues(startStackingModeDate, endStackingModeDate);
			    controlFlags.set(COMING_OUT_OF_OTHERS_MODE, true);
			}

			break;

		    case STACKING_MODE:
			if (controlFlags.get(COMING_OUT_OF_OTHERS_MODE)) {
			    startStackingModeTime = ApsmodSetVar.getTime(i);
			    startStackingModeDate = new Date(startStackingModeTime * 1000);
			    endOtherModeTime = ApsmodSetVar.getTime(i);
			    // The gap in seconds is divided by 3600 to give hours; for example, 1200 s adds
			    // about 0.333.
			    downTime = downTime + (endOtherModeTime - startOtherModeTime) / 3.6e+03;

			    controlFlags.set(COMING_OUT_OF_OTHERS_MODE, false);
			    controlFlags.set(STACKED_ALREADY_THIS_CYCLE, true);
			}

			break;

		    case SHOTS_TO_THE_RECYCLER_MODE:
			// Mode 12 ends the cycle, so the last open window is closed at the stop time taken
			// when state 12 was seen.
			endStackingModeDate = stopDate;
			fetchAndCountCycleValues(startStackingModeDate, endStackingModeDate);
			break;

		    default:
			break;

		    }
		}
	    } else {
		// No downtime was logged, so the whole span is one window.
		startStackingModeDate = startDate;
		endStackingModeDate = stopDate;
		fetchAndCountCycleValues(startStackingModeDate, endStackingModeDate);
	    }
	    // Runs even when no logged modes were found, using whatever pulse totals were gathered.
	    calcAndSetCycleValues();
	} catch (Exception e) {
	    e.printStackTrace();
	    if (classBugs)
		System.out.println("getLoggedApsmodValues() method exception");
	    clientLog.troubleReport("getLoggedApsmodValues() method exception");

	}
    }

    /**
     * Fetches M:TR105B for one window and adds to the running totals. Every sample counts as a
     * pulse, and samples above 2.0 count as beam pulses and add to sumTr105B. Example: values 0.5,
     * 3.0 and 4.0 add 3 pulses, 2 beam pulses and 7.0 to the sum. The parameters hide the fields
     * of the same names.
     */
    private void fetchAndCountCycleValues(Date startStackingModeDate, Date endStackingModeDate) {
	if (classBugs)
	    System.out.println("fetchAndCountCycleValues() method called " + new Date());
	if (classBugs)
	    clientLog.updateReport("fetchAndCountCycleValues() method called");

	// A new variable is created on each call, so tr105BVar only ever holds the most recent window.
	tr105BVar = new D44Variable();

	if (classBugs)
	    System.out.println("Fetching A:IBEAM from " + startStackingModeDate + " to " + endStackingModeDate);
	if (classBugs)
	    clientLog.updateReport("Fetching A:IBEAM from " + startStackingModeDate + " to " + endStackingModeDate);
	if (classBugs)
	    System.out.println("Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
	if (classBugs)
	    clientLog.updateReport("Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);

	try {
	    tr105BVar.fetchOnLineData(startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString);
	} catch (Exception e) {
	    e.printStackTrace();
	    if (classBugs)
		System.out
				.println("tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, \"M:TR105B\", \"E_864\", tr105BEventString ) error");
	    clientLog
			    .troubleReport("tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate,\"M:TR105B\",\"E_864\", tr105BEventString ) error");
	}

	// An empty or failed fetch leaves every counter unchanged.
	if (tr105BVar.isEmpty()) {
	    if (classBugs)
		System.out.println("Found no data for " + tr105BVar.getName());
	} else {
	    loggerTr105BCount = tr105BVar.getNumberOfValues();

	    for (int j = 0; j < loggerTr105BCount; j++) {
		pot = tr105BVar.getOneValue(j);
		sumPulses++;
		if (pot > 2.0) {
		    sumBeamPulses++;
		    sumTr105B = sumTr105B + pot;
		}
	    }

	}
    }

    /**
     * Reads A:IBEAM over the whole start-to-stop span, combines it with the pulse sums and
     * downTime, and writes the thirteen results to the devices and to the logger twice. It then
     * clears the accumulators so the next cycle starts from zero.
     */
    private void calcAndSetCycleValues() {
	if (classBugs)
	    System.out.println("calcAndSetCycleValues() method called " + new Date());
	if (classBugs)
	    clientLog.updateReport("calcAndSetCycleValues() method called");

	IbeamVar = new D44Variable();

	try {
	    IbeamVar.fetchOnLineData(startDate, stopDate, "A:IBEAM", "RunCo");
	}

	catch (Exception e) {
	    // Unlike the other fetches, the stack trace is not printed here; the ACNET error is read
	    // from the variable instead.
	    if (classBugs)
		System.out.println("Error is: " + IbeamVar.getError().getACNetError());
	    if (classBugs)
		System.err.println("Houston, we have an exception!!!");
	    clientLog.troubleReport("IbeamVar.fetchOnLineData( startDate, stopDate,\"A:IBEAM\",\"RunCo\" ) error");
	}

	// With no beam data, every stack-size result is zero and halfHourIndex keeps its previous
	// value.
	if (IbeamVar.isEmpty()) {
	    startStackSize = 0.0;
	    halfHourStackSize = 0.0;
	    halfHourAmount = 0.0;
	    loggerAIbeamCount = 0;
	    endStackSize = 0.0;
	} else {
	    // The first and last samples give the stack size at the start and end of the span.
	    startStackSize = IbeamVar.getOneValue(0);
	    loggerAIbeamCount = IbeamVar.getNumberOfValues();
	    endStackSize = IbeamVar.getOneValue(loggerAIbeamCount - 1);

	    // Examples: 5000 samples gives index 1800; 1200 samples gives 1200, clamped below to 1199.
	    // With early downtime of 0.25 h, 1800 becomes 1800 + 900 = 2700, which is clamped only if
	    // the data is shorter than that.
	    halfHourIndex = 1800;

	    if (loggerAIbeamCount < 1800.0)
		halfHourIndex = loggerAIbeamCount;

	    if (controlFlags.get(DOWNTIME_BEFORE__30_MINUTES))
		halfHourIndex = (int) (halfHourIndex + downTime * 3600);

	    if (halfHourIndex > loggerAIbeamCount - 1)
		halfHourIndex = loggerAIbeamCount - 1;

	    halfHourStackSize = IbeamVar.getOneValue(halfHourIndex);
	    halfHourAmount = halfHourStackSize - startStackSize;

	}

	// Milliseconds divided by 3.6e6 give hours; for example, 9,000,000 ms is 2.5 h.
	sumTime = (stopDate.getTime() - startDate.getTime()) / 3.6e+06;

	pbarsStacked = endStackSize - startStackSize;

	// downTime is in hours
	stackingTime = (stopDate.getTime() - startDate.getTime()) / 3.6e+06 - downTime;

	// With no pulses this is 0.0/0.0, which is NaN. Since NaN > 0.0 is false, corraveRate then
	// keeps its cleared value of zero.
	fractionPulses = (double) sumBeamPulses / (double) sumPulses;

	// Example: 30 stacked over a stackingTime of 2.5 h gives 12 per hour. When nothing was
	// stacked, aveRate stays at the zero left by the last reset.
	if (pbarsStacked > 0.0)
	    aveRate = pbarsStacked / stackingTime;
	// Dividing by the beam-pulse fraction scales the rate up to a rate per beam pulse; for
	// example, 12 / 0.8 = 15.
	if (fractionPulses > 0.0)
	    corraveRate = aveRate / fractionPulses;
	if (fractionPulses > 0.0)
	    corraveRate = aveRate / fractionPulses;
	// Example: 30 stacked with sumTr105B of 6000 gives 1e4 × 30 / 6000 = 50.
	if (sumTr105B > 0.0)
	    aveProduction = (1e+4 * pbarsStacked) / sumTr105B;

	if (classBugs)
	    System.out.println(sumBeamPulses + " " + sumPulses + " " + sumIbeam + " " + sumTr105B);
	if (classBugs)
	    System.out.println("Done calculating " + new Date());
	if (classBugs)
	    System.out.println("For the time period " + startDate + " to " + stopDate);
	if (classBugs)
	    System.out.println("Average stacking rate was: " + aveRate);
	if (classBugs)
	    System.out.println("Corrected average stacking rate was: " + corraveRate);
	if (classBugs)
	    System.out.println("Pbars stacked was: " + pbarsStacked);
	if (classBugs)
	    System.out.println("Time stacking was: " + stackingTime);
	if (classBugs)
	    System.out.println("Number of pulses: " + sumPulses);
	if (classBugs)
	    System.out.println("Number of pulses with beam: " + sumBeamPulses);
	if (classBugs)
	    System.out.println("Fraction of up pulses was: " + fractionPulses);
	if (classBugs)
	    System.out.println("Average BOT : " + sumTr105B / sumBeamPulses);
	if (classBugs)
	    System.out.println("Average production: " + aveProduction);
	if (classBugs)
	    System.out.println("Corrected time stacking was: " + fractionPulses * stackingTime);

	// These reports are written whatever classBugs is set to.
	clientLog.updateReport(sumBeamPulses + " " + sumPulses + " " + sumIbeam + " " + sumTr105B);
	clientLog.updateReport("Done calculating " + new Date());
	clientLog.updateReport("For the time period " + startDate + " to " + stopDate);
	clientLog.updateReport("Average stacking rate was: " + aveRate);
	clientLog.updateReport("Corrected average stacking rate was: " + corraveRate);
	clientLog.updateReport("Pbars stacked was: " + pbarsStacked);
	clientLog.updateReport("Time stacking was: " + stackingTime);
	clientLog.updateReport("Number of pulses: " + sumPulses);
	clientLog.updateReport("Number of pulses with beam: " + sumBeamPulses);
	clientLog.updateReport("Fraction of up pulses was: " + fractionPulses);
	clientLog.updateReport("Average BOT : " + sumTr105B / sumBeamPulses);
	clientLog.updateReport("Average production: " + aveProduction);

	clientLog.updateReport("Corrected time stacking was: " + fractionPulses * stackingTime);

	// Values are stored by A_ index so that the logger names and device slots line up.
	acnetDeviceValues[A_SC1HH] = halfHourAmount;
	acnetDeviceValues[A_SCTIME] = sumTime;
	acnetDeviceValues[A_SCRTAV] = aveRate;
	acnetDeviceValues[A_SCPULS] = sumPulses;
	acnetDeviceValues[A_SCBPUL] = sumBeamPulses;
	// Stored as a percent; for example, a fraction of 0.8 becomes 80.
	acnetDeviceValues[A_SCFRPU] = fractionPulses * 100.0;
	acnetDeviceValues[A_SCCRTA] = corraveRate;
	acnetDeviceValues[A_SCCSTI] = fractionPulses * stackingTime;
	// With zero beam pulses this double-by-int division gives NaN or Infinity rather than
	// throwing.
	acnetDeviceValues[A_SCBOT] = sumTr105B / sumBeamPulses;
	acnetDeviceValues[A_SCPRD] = aveProduction;
	acnetDeviceValues[A_SCDNTI] = downTime;
	acnetDeviceValues[A_MINSTK] = startStackSize;
	acnetDeviceValues[A_MAXSTK] = endStackSize;

	try {
	    // The logger job is issued here and again after the device settings below, with the same
	    // values.
	    setStatsDataLogger(deviceNamesSetting, acnetDeviceValues, "Setting the data logger now.");
	} catch (Exception e) {
	    e.printStackTrace();
	}

	try {
	    // Each device gets its own try block, so one failed setting does not stop the rest from
	    // being written.
	    pbarStackingCycleOacCalculatorDevices[0].putScaled(halfHourAmount);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SC1HH " + ex.toString());
	    clientLog.troubleReport("Could not set A:SC1HH " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[1].putScaled(sumTime);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCTIME " + ex.toString());
	    clientLog.troubleReport("Could not set A:SCTIME " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[2].putScaled(aveRate);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCRTAV " + ex.toString());
	    clientLog.troubleReport("Could not set A_SCRTAV " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[3].putScaled(sumPulses);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCPULS " + ex.toString());
	    clientLog.troubleReport("Could not set A:SCPULS " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[4].putScaled(sumBeamPulses);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCBPUL " + ex.toString());
	    clientLog.troubleReport("Could not set A:SCBPUL " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[5].putScaled(fractionPulses * 100.0);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCFRPU " + ex.toString());
	    clientLog.troubleReport("Could not set A:SCFRPU " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[6].putScaled(corraveRate);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCCRTA " + ex.toString());
	    clientLog.troubleReport("Could not set A_SCCRTA " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[7].putScaled(fractionPulses * stackingTime);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCCSTI " + ex.toString());
	    clientLog.troubleReport("Could not set A:SCCSTI " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[8].putScaled(sumTr105B / sumBeamPulses);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCBOT " + ex.toString());
	    clientLog.troubleReport("Could not set A:SCBOT " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[9].putScaled(aveProduction);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCPRD " + ex.toString());
	    clientLog.troubleReport("Could not set A:SCPRD " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[10].putScaled(downTime);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:SCDNTI " + ex.toString());
	    clientLog.troubleReport("Could not set A:SCDNTI " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[11].putScaled(startStackSize);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:MINSTK " + ex.toString());
	    clientLog.troubleReport("Could not set A:MINSTK " + ex.toString());
	}

	try {
	    pbarStackingCycleOacCalculatorDevices[12].putScaled(endStackSize);
	} catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " Could not set A:MAXSTK " + ex.toString());
	    clientLog.troubleReport("Could not set A:MAXSTK " + ex.toString());
	}

	try {
	    // Only a failure of this second logger call clears BUSY_CALCULATING.
	    setStatsDataLogger(deviceNamesSetting, acnetDeviceValues, "I'm setting the data logger now.");
	}

	catch (Exception ex) {
	    System.err.println("Time: " + Tor910.timeStamper() + " setStatsDataLogger() exception");
	    clientLog.troubleReport("setStatsDataLogger() exception");

	    controlFlags.set(BUSY_CALCULATING, false);
	}

	// startStackSize, endStackSize and halfHourAmount are not cleared here because each call
	// reassigns them from A:IBEAM.
	pbarsStacked = 0.0;
	stackingTime = 0.0;
	sumTime = 0.0;
	aveRate = 0.0;
	sumPulses = 0;
	sumBeamPulses = 0;
	fractionPulses = 0.0;
	corraveRate = 0.0;
	downTime = 0.0;
	sumTr105B = 0.0;
	aveProduction = 0.0;
    }

    /**
     * Replaces stateEventItem with one that sends V:APSMOD state events to update on this object.
     */
    public void setupEventObservers() {
	if (classBugs)
	    System.out.println("setupEventObservers() method called " + new Date());
	if (classBugs)
	    clientLog.updateReport("setupEventObservers() method called");

	stateEventItem = new EventDataItem();

	stateEventItem.add(new StateEvent("V:APSMOD", (byte) 4), this);
	stateEventItem.startObserving(new AcceleratorSource(), 0);

    }

    /**
     * Acts only on StateEvent replies for V:APSMOD. State 12 starts the cycle calculation. State 7
     * writes A:7TIME only after readingObject has finished a calculation and set SAW_MODE_12.
     */
    @Override
    public void update(DataEvent request, DataEvent reply) {
	StateEvent event = null;

	if (reply instanceof StateEvent) {
	    event = ((StateEvent) (reply));

	    if (event.deviceName().compareTo("V:APSMOD") == 0) {
		if (classBugs)
		    System.out.println("Saw event " + event.state() + " " + new Date());
		if (classBugs)
		    clientLog.updateReport("Saw event " + event.state());

		if (event.state() == 12) {
		    // stopDate must be set before the read, because the calculation triggered by its reply
		    // uses it as the end of the span.
		    stopDate = new Date();
		    readMode7Time();
		}

		if (event.state() == 7) {
		    if (controlFlags.get(SAW_MODE_12)) {
			setMode7Time();
			controlFlags.set(SAW_MODE_12, false);
		    }
		}
	    }
	}
    }

    /**
     * Receives the A:7TIME string from the read started by readMode7Time, parses it as the start
     * date and runs the whole calculation within this callback. The cast assumes the reading is a
     * String.
     */
    @Override
    public void readingObject(final WhatDaq device, final int element, final int error, final Date timestamp,
		    final CollectionContext context, final Object reading) {

	if (classBugs)
	    System.out.println("readingObject() method called " + new Date());
	if (classBugs)
	    clientLog.updateReport("readingObject() method called");

	String dateString = (String) reading;

	System.out.println(dateString);

	// Same pattern that setMode7Time uses when writing, so the value it writes parses back here;
	// both use the default locale and time zone.
	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

	startDate = null;

	try {
	    startDate = sdf.parse(dateString);
	} catch (Exception ignore) {
	    System.out.println(ignore.toString());
	    if (classBugs)
		System.out.println("startDate = sdf.parse( dateString ) error");
	    clientLog.troubleReport("startDate = sdf.parse( dateString ) error");
	    // Returning here skips setting SAW_MODE_12, so the next state 7 does not rewrite A:7TIME.
	    return;
	}

	if (classBugs)
	    System.out.println(startDate.toString());

	getLoggedApsmodValues();

	// Set after the calculation so the next state 7 records a fresh start time. The other flags
	// are cleared so the next cycle begins clean.
	controlFlags.set(SAW_MODE_12, true);
	controlFlags.set(COMING_OUT_OF_OTHERS_MODE, false);
	controlFlags.set(BUSY_CALCULATING, false);
	controlFlags.set(DOWNTIME, false);
	controlFlags.set(STACKED_ALREADY_THIS_CYCLE, false);
	controlFlags.set(DOWNTIME_BEFORE__30_MINUTES, false);

    }

    /**
     * Starts a one-shot read of A:7TIME. DelegatingCallbackDisposition(this) sends the reply to
     * readingObject on this object.
     */
    private void readMode7Time() {
	if (classBugs)
	    System.out.println("readMode7Time() method called " + new Date());
	if (classBugs)
	    clientLog.updateReport("readMode7Time() method called");

	AcceleratorDevice ad = new AcceleratorDevice("A:7TIME", 12, 0, 0);
	AcceleratorDevicesItem item = new AcceleratorDevicesItem();
	item.addDevice(ad);

	AcceleratorSource from = new AcceleratorSource();

	DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
	OnceImmediateEvent event = new OnceImmediateEvent();
	DaqJobControl control = new DaqJobControl();

	DaqJob job = new DaqJob(from, to, item, event, user, control);

	try {
	    job.start();
	} catch (Exception ex) {
	    if (classBugs)
		System.out.println("readMode7Time() job.start() error " + new Date());
	    clientLog.troubleReport("readMode7Time() job.start() error");
	}
    }

    /**
     * Writes the current time to A:7TIME as a formatted string. UserSettingSource(this) sends the
     * result to settingComplete.
     */
    private void setMode7Time() {
	if (classBugs)
	    System.out.println("setMode7Time() method called " + new Date());
	if (classBugs)
	    clientLog.updateReport("setMode7Time() method called");

	UserSettingSource source = new UserSettingSource(this);

	AcceleratorDisposition disposition = new AcceleratorDisposition();
	disposition.enableSettings(true);

	final AcceleratorDevicesItem item = new AcceleratorDevicesItem();

	DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

	item.addDevice(new AcceleratorDevice("A:7TIME", 13, 0, 0, new SettingHolder(df.format(new Date()))));

	final OnceImmediateEvent event = new OnceImmediateEvent();
	final DaqJobControl control = new DaqJobControl();

	final DaqJob job = new DaqJob(source, disposition, item, event, user, control);

	try {
	    if (classBugs)
		System.out.println("Starting acnet setting job for A:7TIME");
	    job.start();
	}

	catch (Exception ex) {
	    ex.toString();
	    if (classBugs)
		System.out.println("setMode7Time() job.start() error " + new Date());
	    clientLog.troubleReport("setMode7Time() job.start() error");
	}

    }

    /**
     * Nonzero errors always produce a trouble report; success is reported only when classBugs is
     * on.
     */
    @Override
    public void settingComplete(final WhatDaq device, final int element, final int error, final Date timestamp,
		    final CollectionContext context) {

	if (error != 0) {
	    if (classBugs)
		System.out.println("settingComplete() callback shows an ERROR for ACNET Device: " + device);

	    clientLog.troubleReport("settingComplete() callback shows an ERROR for ACNET Device: " + device);

	}

	if (error == 0) {
	    if (classBugs)
		System.out.println("settingComplete() callback ok for ACNET Device: " + device);

	    if (classBugs)
		clientLog.updateReport("settingComplete() callback ok for ACNET Device: " + device);
	}

    }

    /**
     * Queues each value with a current timestamp under its colon-style name and sends the batch to
     * "EStats" in one immediate job. The loop uses the length of the first argument but indexes
     * deviceNamesReading and deviceValues, so all three need at least as many entries.
     */
    private void setStatsDataLogger(String[] deviceNamesSetting, double[] deviceValues, String jobDescription) {
	if (classBugs)
	    System.out.println("setStatsDataLogger() method called " + new Date());
	if (classBugs)
	    clientLog.updateReport("setStatsDataLogger() method called");

	logNow = new Date();
	logNow.getTime();

	if (classBugs)
	    System.out.println("logNow.getTime()" + logNow.toString());

	DataSource from = new ClientLoggingSource();
	ClientLoggingDisposition to = null;
	ClientLoggingItem item = new ClientLoggingItem(true, this);

	DataEvent event = new OnceImmediateEvent();
	DaqJobControl control = new DaqJobControl();

	DaqJob job = null;

	try {
	    // If this throws, to stays null and the job below is still built with it.
	    to = new ClientLoggingDisposition("EStats");
	} catch (Exception ex) {
	    ex.printStackTrace();
	    if (classBugs)
		System.out.println("new ClientLoggingDisposition( \"EStats\" error " + new Date());
	    clientLog.troubleReport("new ClientLoggingDisposition( \"EStats\" error");
	}

	// Values are queued under deviceNamesReading, not under the names in the parameter.
	for (int i = 0; i < deviceNamesSetting.length; i++)
	    item.queue(deviceNamesReading[i], new Date(), deviceValues[i]);

	try {
	    job = new DaqJob(from, to, item, event, user, control);
	} catch (Exception ex) {
	    System.out.println("job = new DaqJob( from, to, item, event, user, control )");
	    ex.printStackTrace();
	    if (classBugs)
		System.out.println("job = new DaqJob( from, to, item, event, user, control ) error " + new Date());
	    clientLog.troubleReport("job = new DaqJob( from, to, item, event, user, control ) error");
	}

	try {
	    if (classBugs)
		System.out.println("Starting setStatsDataLogger job now " + new Date());
	    if (classBugs)
		clientLog.updateReport("Starting setStatsDataLogger job now");
	    // If DaqJob construction threw above, job is still null here, and the NullPointerException
	    // is handled by the catch below.
	    job.start();

	}

	catch (Exception ex) {
	    ex.printStackTrace();
	    if (classBugs)
		System.out.println("Unable to start setStatsDataLogger job - exception occured " + new Date());
	    clientLog.troubleReport("Unable to start setStatsDataLogger job - exception occured");
	}

    }

    /**
     * Errors with a code of zero are ignored; any other code goes to the trouble report.
     */
    @Override
    public void acnetError(Object localObject, int acnetErrorCode) {
	if (acnetErrorCode != 0) {
	    clientLog.troubleReport("Time: " + Tor910.timeStamper() + " acnetError() callback for Object = "
			    + localObject.toString() + " Acnet error code = " + Integer.toString(acnetErrorCode));
	}
    }

    /**
     * Reads the static tracing flag shared by all instances.
     */
    public static boolean isClassBugs() {
	return classBugs;
    }

    /**
     * Changes tracing for every instance immediately, including work already in progress.
     */
    public static void setClassBugs(boolean onOff) {
	classBugs = onOff;
    }
}
