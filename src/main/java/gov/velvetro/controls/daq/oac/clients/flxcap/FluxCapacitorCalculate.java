/*
 * Computes injected beam flux, phase and bunch-train timing from three scope traces, can adjust a
 * phase setting through feedback, and records 69 BPM position and intensity pairs per cycle into
 * four database tables. Construction sets the mux switches, starts reading jobs, prepares the
 * scope and a timer channel, then subscribes to clock and V:APSMOD state events. From then on
 * update(), reading(), setting() and digitalStatus() feed shared fields. V_APSMOD_CURRENT_VALUE
 * gates the work: 7 runs the trace calculation, and 12 collects BPM readings until a 138-bit set
 * fills and writeDataBaseRecord runs. Static flags are shared by every instance, and a separate
 * timer thread rereads the mux switches.
 */
package gov.velvetro.controls.daq.oac.clients.flxcap;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.TimerChannel;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.scopes.TDS3xxxScopeControl;
import java.util.BitSet;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import java.text.DateFormat;

/**
 * Reacts to clock events 0x81, 0x91 and 0x94 and to V:APSMOD state changes. State 7 is Flux
 * Capacitor mode and state 12 is Jello display mode; any other state zeroes the result devices.
 */
public final class FluxCapacitorCalculate implements DataEventObserver,
                                                     SettingCallback,
                                                     ReadingCallback,
                                                     DbServer.Constants,
                                                     DigitalStatusCallback
{
  /**
   * Handed to every reading and setting job this object builds, so all of them run under the
   * DaqUser given to the constructor.
   */
  DaqUser user = null;

  /**
   * Passed to DeltaTimeEvent by readACNETDevices when eventType is 2. It sets the repeat interval
   * of the two repeating reading jobs started at construction, for the rfDeviceName and
   * shotNumberDevice arrays.
   */
  private long deltaTime = 2000L;
  /**
   * Holds only the most recently built reading job. Each readACNETDevices call that builds a job
   * replaces it, so the field refers to the last job created, not to all of them.
   */
  private DaqJob acnetReadingDAQjob = null;
  /**
   * Static flag that switches on debug output to the console and log for all instances; it is
   * false unless set.
   */
  private static boolean classBugs;
  /**
   * Created once in initializeProgram and shared by both scope modes. finalize() closes it and
   * nulls the field.
   */
  private TDS3xxxScopeControl fluxCapacitorScope = null;
  // arrays for trace data obtained from the tds scope
  private double[][] scaledTrace2WaveformDataPoints = null;
  /**
   * Set to null before each read, so a thrown read cannot leave the previous pass's trace here.
   * Trace three supplies the phase sums over the range ending at trailingEdgeLocation.
   */
  private double[][] scaledTrace3WaveformDataPoints = null;
  /**
   * Trace four is used only to find its first sample above D:FLXEDL, which anchors the D:FLXR2T
   * time difference against trace two's leading edge.
   */
  private double[][] scaledTrace4WaveformDataPoints = null;
  
  /**
   * Indexed by slot 0..68 through horizontalIndexes and verticalIndexes. It must be allocated
   * with at least 69 elements before a reading arrives in mode 12.0. Values persist between
   * cycles until overwritten.
   */
  private double[] gev8Positions = null;
  /**
   * A BPM's intensity goes into the same slot as its position.
   */
  private double[] gev8Intensities = null;
  /**
   * 0 marks a slot whose last position reading was good. 1 marks a failed reading whose value
   * was stored as 0.0.
   */
  private int[] gev8PositionValidate = null;
  /**
   * Same 0/1 meaning, for intensity readings.
   */
  private int[] gev8IntensityValidate = null;

  /**
   * Static, so it is shared by all instances.
   */
  private static boolean firstCall = true;

  /**
   * Sum of every trace-two sample above the threshold up to the trailing edge, reset to 0.0 each
   * pass. It goes to index 1 and is the x argument of both atan2 phase conversions.
   */
  private double summedTraceTwoValue = 0.0;
  /**
   * Standard deviation of trace three over the summed range. It is converted to degrees by atan2
   * against the trace-two sum before it is written to index 6.
   */
  private double rmsPhaseValue = 0.0;
  /**
   * Persists across passes. It is seeded from the first injected phase while firstCall is set, and
   * afterwards moves toward each new phase by one N-th of the difference, with N read from index
   * 2.
   */
  private double averagePhaseValue = 0.0;
  /**
   * Sum of the trace-three values below trailingEdgeLocation. Divided by that count it is the mean
   * used in the variance; undivided it is the y argument of the injected-phase atan2.
   */
  private double summedTraceThreeValue = 0.0;
  /**
   * Time column of the first trace-two sample above the threshold, the leading edge of the bunch
   * train. It is reset to 0.0 at the start of each pass.
   */
  private double time0 = 0.0;
  /**
   * Time column of the first sample at or below the threshold after the leading edge. time1 minus
   * time0 is the bunch-train length in seconds.
   */
  private double time1 = 0.0;
  /**
   * Time column of the first sample at or below minus the threshold in the gap search. time2 minus
   * time1 is the gap length in seconds.
   */
  private double time2 = 0.0;
  /**
   * Time column of the first trace-four sample above the threshold, or 0.0 when none of the 500
   * samples crosses it.
   */
  private double flxr2tTime1 = 0.0;
  /**
   * Leading-edge time minus the trace-four crossing, in nanoseconds. Example: 2.5e-6 s minus
   * 2.3e-6 s is 2.0e-7 s, and times 1e9 that gives 200 ns for index 13.
   */
  private double flxr2tTime2 = 0.0;
  /**
   * Holds seconds while the edges are measured and microseconds once it is nonzero and scaled, so
   * its unit depends on how far the current pass has got.
   */
  private double bunchTrainLengthTime = 0.0;
  /**
   * Holds seconds during the search and nanoseconds after scaling, just before it is written to
   * index 10 and divided into buckets for index 12.
   */
  private double gapLengthTime = 0.0;
  // For A:APSHOT and A:SHTNUM values
  private double a_shtnum = 0.0;
  /**
   * Last error-free A:APSHOT value. A failed reading keeps the old value, and it stays 0.0 until
   * the first good one. It has no effect on BPM collection here.
   */
  private double a_apshot = 0.0;
  /**
   * Kept in a field for the life of this object. update() tells the three clock events apart by
   * getClockEventNumber, not by which object delivered them.
   */
  private ClockEvent event81 = null;
  /**
   * Its branch in update() acts only in mode 12, and then only for a shot number of exactly 1 or
   * one greater than 1.
   */
  private ClockEvent event91 = null;
  /**
   * Its branch records the single-shot final time in any mode, and requests the BPM readings only
   * in mode 12.
   */
  private ClockEvent event94 = null;

  /**
   * Built, configured and switched on once, by setUpFluxCapTimer during initializeProgram.
   */
  private TimerChannel D_AP10M3 = null;
  /**
   * Replaced with a new channel through setUpJelloDisplayTimers each time a V:APSMOD state event
   * reports 12.
   */
  private TimerChannel D_MOUNTT = null;
  /**
   * Replaced together with D_MOUNTT on each switch to state 12, and given a single event.
   */
  private TimerChannel D_MOUNTM = null;
  private final double D_MOUNTT_DELAY = 0.001;  //Extraction event delay
  private final double D_MOUNTM_DELAY = 12.57862;  //Extraction event delay (12.57862)
  /**
   * Passed as is to D_MOUNTT.setEvents, so editing this array changes which events that channel
   * follows.
   */
  private final int[] D_MOUNTT_EVENTS = {0x91, 0x0f};
  /**
   * The one-entry event list handed to D_MOUNTM.setEvents; adding entries here makes that channel
   * follow more events.
   */
  private final int[] D_MOUNTM_EVENT = {0x7a};
  
  /**
   * Index of the trailing edge, reset to 0 each pass. The gap search starts here, and the
   * trace-three mean and variance divide by it, but only inside loops that run when it is above
   * zero.
   */
  private int trailingEdgeLocation = 0;
  /**
   * Set by the first trace-two sample above the threshold. Both edge searches test it, so a trace
   * that never crosses leaves both lengths at 0.0 and trailingEdgeLocation at 0.
   */
  private boolean edgeDetected = false;

  private final int MAX_DATA_POINTS = 500;
  
  //Indexes of OAC DAQ devices
  private final int D_INJPHS = 0;
  /**
   * Indexes into fluxCapacitorAcnetDevices, so the array given to the constructor must follow this
   * order and hold at least 16 entries, because A_EXTRTF = 15 is indexed directly.
   */
  private final int D_INJFLX = 1;
  private final int D_FLX29S = 2;
  private final int D_FLXFGN = 3;
  private final int D_FLXFDB = 4;
  private final int D_FLXPSA = 5;
  private final int D_FLXRMS = 6;
  private final int D_FLXEDL = 7;
  private final int D_FLXPTG = 8;
  private final int D_FLXBTL = 9;
  private final int D_FLXGAP = 10;
  private final int D_FLXBBK = 11;
  private final int D_FLXGBK = 12;
  private final int D_FLXR2T = 13;
  /**
   * update() writes the first-shot time here, in seconds since the epoch as Date.getTime() /
   * 1000.0 gives it.
   */
  private final int A_EXTRTI = 14;
  /**
   * Written by the 0x91 branch for every shot after the first and by the 0x94 branch for a
   * one-shot batch, so it ends each batch holding the last recorded shot time.
   */
  private final int A_EXTRTF = 15;

  /**
   * Selects a OnceImmediateEvent in readACNETDevices. It is used for the scope reset device,
   * V:APSMOD, A:APSHOT, the periodic mux check and the BPM names.
   */
  private final int ONE_TIME_ACNET_DEVICE_READ = 1;
  /**
   * Selects a repeating DeltaTimeEvent built from deltaTime. It is used only for the rfDeviceName
   * and shotNumberDevice arrays.
   */
  private final int DELTA_TIME_ACNET_DEVICE_READ = 2;
  private final int JELLO_DISPLAY = 1;
  private final int FLUX_CAPACITOR = 2;
  
  /**
   * gev8BPMDeviceNames holds 69 positions followed by 69 matching intensities, 138 names in all.
   */
  public final int ALL_8GEV_BPM_DETECTORS = 69;   //BPM position/Intensity pairs
  
  /**
   * Last successful setting value reported for D:R1LLPS through setting(), and 0.0 until one
   * arrives. Each feedback pass subtracts its correction from this value.
   */
  private double D_R1LLPS = 0.0;
  /**
   * Last error-free V:APSMOD value, which gates all BPM collection. It starts at 0.0, so nothing
   * is collected until a good V:APSMOD reading of 12.0 arrives. A failed V:APSMOD reading keeps
   * the previous mode.
   */
  private double V_APSMOD_CURRENT_VALUE = 0.0;
  /**
   * Holds the V:APSMOD state subscription made in initializeProgram, keeping that EventDataItem
   * referenced by this object.
   */
  private EventDataItem stateEventItem = null;
  /**
   * Static, so while it is set it blocks the 0x81 calculation in every instance, not just this
   * one.
   */
  private static boolean initializingFluxCapScope = false;

  /**
   * Static. doFluxCapacitorCalculatation sets it on entry and clears it before each of its returns
   * and at its end; initializeJelloDisplayScope waits while it is set.
   */
  private static boolean fluxing = false;
  /**
   * Threshold for every edge search in a pass. The gap search compares against its negative, so
   * with 0.02 a sample must fall to -0.02 or below.
   */
  private double d_flxedl = 0.02;
  
  // arrays for the A:MXADxx devices ****************
  private final String[] deviceNames = {"A:MXAD00", "A:MXAD01", "A:MXAD02",
                                        "A:MXAD03"};
  
  /**
   * The periodic mux check reads this underscore form of the names, while the settings use
   * deviceNames.
   */
  private final String[] deviceNamesSettings = {"A_MXAD00",
                                                "A_MXAD01",
                                                "A_MXAD02",
                                                "A_MXAD03"};
 
  /**
   * Written to deviceNames at startup, matched by position to the four MXAD switches.
   */
  private final double stackingDeviceValues[] = {0x0b, 0x03, 0x04,
                                                 0x06};
  
  /**
   * Written to the same four switches when V:APSMOD enters state 12.
   */
  private final double extractionDeviceValues[] = {0x0d, 0x07, 0x07,
                                                   0x07};
  
  // Phase correction
  private final String[] rfDeviceName = {"D_R1LLPS"};
  /**
   * Read repeatedly from initializeProgram. The a_shtnum field itself changes only in setting(),
   * when a reported device name equals A:SHTNUM.
   */
  private final String[] shotNumberDevice = {"A_SHTNUM"};
  /**
   * Read once at start-up, so reading() can take the mode from an error-free reply as well as from
   * state events.
   */
  private final String[] monitoredAcnetDevices = {"V:APSMOD"};
  /**
   * Read once per batch from the first-shot branch of update(). An error-free reply becomes
   * a_apshot, the first column of every database row.
   */
  private final String[] gev8AcnetMiscDevices = {"A:APSHOT"};
  /**
   * One-shot read whose status arrives in digitalStatus() and is kept there for resetScope().
   */
  private final String[] scopeReset = {"D|SCP10R"};
  /**
   * One-element buffer reused by each feedback pass. setACNETDevices wraps its value in a new
   * Double while building the job, so a later overwrite does not alter a job already built.
   */
  private final double[] rfDeviceSettingValue = new double[1];

  /**
   * The log messages tie these indices to devices: 0 INJPHS, 1 INJFLX, 2 FLX29S, 3 FLXFGN, 4
   * FLXFDB, 5 FLXPSA, 6 FLXRMS, 7 FLXEDL, 8 FLXPTG, 9 FLXBTL, 10 FLXGAP, 11 FLXBBK, 12 FLXGBK,
   * 13 FLXR2T.
   */
  private OpenAccessClientReadingSettingData[] fluxCapacitorAcnetDevices = null;
  /**
   * A java.util.Timer runs all its tasks on one background thread. With the delay and period used,
   * the first mux check comes five minutes after start-up and then every five minutes.
   */
  private Timer muxSwitchCheckTimer = null;
  // log
  private OpenAccessClientLog clientLog = null;
  /**
   * Set on the first shot of a batch in mode 12, when a_shtnum is 1. Its seconds value goes to
   * index 14 and to the extractionTimesDeviceName1 setting.
   */
  private Date timeInitial = null;
  /**
   * Set on each later shot in mode 12, or on 0x94 for a batch of one shot. Its seconds value goes
   * to index 15 and to the extractionTimesDeviceName2 setting.
   */
  private Date timeFinal = null;
  
  /**
   * Paired with a one-element value array, so setACNETDevices builds a single-device setting job
   * for the first-shot time.
   */
  private final String[] extractionTimesDeviceName1 = {"A_EXTRT1"};
  /**
   * Rewritten on every shot after the first, and on 0x94 when a_shtnum is 1.
   */
  private final String[] extractionTimesDeviceName2 = {"A_EXTRT2"};
  /**
   * One bit per expected reading in the current cycle. Bits 0..68 are positions and bits 69..137
   * are intensities, and a BPM's intensity bit is its position bit plus 69. It must hold 138
   * bits once allocated. While it is null, any reading in mode 12.0 throws at the first get.
   */
  private BitSet bpmReadingDataReturned = null;
  
  ///////////////////////////////////////////////////////////
  private BasicStatus D_SCP10RStatus = null;
  /**
   * Counts consecutive failed scope downloads for either mode. It is cleared on a complete
   * download or after five failures.
   */
  private int scopeErrorCount = 0;

  /**
   * Indexes into the first 69 BPM names (positions). Together with verticalIndexes they name each
   * of slots 0 to 68 exactly once: 35 horizontal plus 34 vertical. The intensity for position i is
   * at name i + 69.
   */
  private int[] horizontalIndexes = {1, 3, 5, 7, 9, 11, 12, 14, 15, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40,
                                     42, 44, 46, 48, 50, 52, 54, 55, 57, 59, 61, 63, 64, 67};
  /**
   * Slot of each vertical BPM, in branch order. Index 0 is I:VP701 and I:VI701 (slot 0), and
   * index 33 is D:BPV901 and D:BIV901 (slot 68). The done bits are literal numbers in each
   * branch, not derived from these tables. Reordering either table moves data to other slots but
   * leaves the bits as they are.
   */
  private int[] verticalIndexes = {0, 2, 4, 6, 8, 10, 13, 16, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39, 41, 43,
                                   45, 47, 49, 51, 53, 56, 58, 60, 62, 65, 66, 68};

  //BPM positions first, followed by the matching intensities
  private String[] gev8BPMDeviceNames = {"I:VP701", "I:HP702", "I:VP703", "I:HP704", "I:VP705", "I:HP706", "I:VP707",
    "I:HP708", "I:VP709", "I:HP710", "I:VP711", "I:HP712", "I:HP714", "I:VP714", "I:HP714B", "I:HPF11",
    "I:VPF11", "I:VPF12", "I:HPF13", "I:VPF14", "I:HPF15", "I:VPF16", "I:HPF17", "I:VPF17", "M:BPH100",
    "M:BPV100", "M:BPH101", "M:BPV101", "M:BPH102", "M:BPV102", "M:BPH103", "M:BPV103", "M:BPH104", "M:BPV104",
    "M:BPH105", "M:BPV105", "M:BPH106", "M:BPV106", "D:BPH929", "D:BPV929", "D:BPH928", "D:BPV927", "D:BPH926",
    "D:BPV925", "D:BPH924", "D:BPV923", "D:BPH922", "D:BPV921", "D:BPH920", "D:BPV919", "D:BPH918", "D:BPV917",
    "D:BPH916", "D:BPV915", "D:BPH914", "D:BPH913", "D:BPV912", "D:BPH911", "D:BPV910", "D:BPH909", "D:BPV908",
    "D:BPH907", "D:BPV906", "D:BPH905", "D:BPH904", "D:BPV93B", "D:BPV93A", "D:BPH902", "D:BPV901", "I:VI701",
    "I:HI702", "I:VI703", "I:HI704", "I:VI705", "I:HI706", "I:VI707", "I:HI708", "I:VI709", "I:HI710",
    "I:VI711", "I:HI712", "I:HI714", "I:VI714", "I:HI714B", "I:HIF11", "I:VIF11", "I:VIF12", "I:HIF13",
    "I:VIF14", "I:HIF15", "I:VIF16", "I:HIF17", "I:VIF17", "M:BIH100", "M:BIV100", "M:BIH101", "M:BIV101",
    "M:BIH102", "M:BIV102", "M:BIH103", "M:BIV103", "M:BIH104", "M:BIV104", "M:BIH105", "M:BIV105", "M:BIH106",
    "M:BIV106", "D:BIH929", "D:BIV929", "D:BIH928", "D:BIV927", "D:BIH926", "D:BIV925", "D:BIH924", "D:BIV923",
    "D:BIH922", "D:BIV921", "D:BIH920", "D:BIV919", "D:BIH918", "D:BIV917", "D:BIH916", "D:BIV915", "D:BIH914",
    "D:BIH913", "D:BIV912", "D:BIH911", "D:BIV910", "D:BIH909", "D:BIV908", "D:BIH907", "D:BIV906", "D:BIH905",
    "D:BIH904", "D:BIV93B", "D:BIV93A", "D:BIH902", "D:BIV901"};
  
  /**
   * Each instance runs the full start-up, including jobs, scope setup and subscriptions, while the
   * static flags and firstCall are shared between all instances.
   */
  public FluxCapacitorCalculate(
    OpenAccessClientReadingSettingData[] fluxCapacitorAcnetDevices,
    DaqUser user,
    OpenAccessClientLog clientLog){
    
    // classBugs is static, so setClassBugs must be called before construction for this line to
    // print.
    if(classBugs){
      System.out.println("Time: " + timeStamper() +
                         " FluxCapacitorCalculate() constructor called");
    }
    // All three fields are stored before initializeProgram runs, because that method logs through
    // clientLog at once and builds every job with user.
    this.fluxCapacitorAcnetDevices = fluxCapacitorAcnetDevices;
    this.user = user;
    this.clientLog = clientLog;
    // The event subscriptions are made inside this call, so update() may be called before the
    // constructor returns.
    initializeProgram();
  }
  
  /**
   * Order matters: the mux switches get their stacking values first, then the readings start, then
   * the scope is set up, and only then do clock and state events begin arriving.
   */
  private void initializeProgram(){
    // Logged unconditionally, unlike most messages here, which depend on classBugs.
    clientLog.updateReport("FluxCapacitorCalculate class method initializeProgram() called");
    //First set the MXAD mux switches
    setACNETDevices(deviceNames, stackingDeviceValues,
                    "Setting Flux Capacitor mux switches");
    
    //Set up readings for the various devices needed before the flux calculation
    readACNETDevices(rfDeviceName, "Setup reading job for D:R1LLPS",
      DELTA_TIME_ACNET_DEVICE_READ);
    // One-time read; its status comes back through digitalStatus(), which stores it in
    // D_SCP10RStatus.
    readACNETDevices(scopeReset, "Setup reading job for D:SCP10R",
      ONE_TIME_ACNET_DEVICE_READ);
    // Repeating job for the shot-number device, with the same interval as the job above.
    readACNETDevices(shotNumberDevice, "Setup reading job for A:SHTNUM",
      DELTA_TIME_ACNET_DEVICE_READ);
    // Right after these four calls, acnetReadingDAQjob refers to this V:APSMOD job, since each
    // call replaces the field.
    readACNETDevices(monitoredAcnetDevices, "Setup reading job for V:APSMOD",
      ONE_TIME_ACNET_DEVICE_READ);
    
    // The timer channel is switched on before the scope is touched, so it is active even if the
    // scope download later gives up.
    setUpFluxCapTimer();
    // The scope object takes a fixed network address, a false flag and the shared log for its own
    // messages.
    fluxCapacitorScope = new TDS3xxxScopeControl("203.0.113.10", false, clientLog);

    // Runs before any clock event is observed, so no 0x81 can arrive during this first setup. It
    // takes at least the 5 second recall plus half a second per command.
    initializeFluxCapacitorScope();
    // Each clock event object is created and observed on its own, and update() distinguishes them
    // by number.
    event81 = new ClockEvent(0x81);
    event81.addObserver(this);
    
    event91 = new ClockEvent(0x91);
    event91.addObserver(this);    

    event94 = new ClockEvent(0x94);
    event94.addObserver(this);
    
    stateEventItem = new EventDataItem();
    // This subscription is what keeps V_APSMOD_CURRENT_VALUE current in the StateEvent branch of
    // update().
    stateEventItem.add(new StateEvent("V:APSMOD", (byte)4), this);
    stateEventItem.startObserving(new AcceleratorSource(), 0L);
    
    // new Timer() starts a non-daemon thread, so this timer alone can keep the JVM running while a
    // task is scheduled.
    muxSwitchCheckTimer = new Timer();
    //Check mux switch settings every 5 minutes
    muxSwitchCheckTimer.schedule(new MuxSwitchCheckTimer(), 300000, 300000);

    // One bit per BPM name: 2 × 69 = 138.
    bpmReadingDataReturned = new BitSet(138);
    // New Java arrays are zero-filled, so every slot reads as a good 0.0 with flag 0 until its
    // first reading overwrites it.
    gev8Positions = new double[ALL_8GEV_BPM_DETECTORS];
    gev8Intensities = new double[ALL_8GEV_BPM_DETECTORS];
    gev8PositionValidate = new int[ALL_8GEV_BPM_DETECTORS];
    gev8IntensityValidate = new int[ALL_8GEV_BPM_DETECTORS];
  }
  
  /**
   * Runs on the java.util.Timer thread, not the DAQ callback thread, so this read can overlap
   * update() and the other callbacks.
   */
  class MuxSwitchCheckTimer extends TimerTask{
    /**
     * Each run starts a fresh one-shot reading job from the timer thread, which also replaces
     * acnetReadingDAQjob from that thread.
     */
    public void run(){
      readACNETDevices(deviceNamesSettings, "Reading mux switches positions", ONE_TIME_ACNET_DEVICE_READ);
    }
  }
  
  /**
   * The ClockEvent and StateEvent tests are independent ifs, and each clock number is tested
   * separately, so only the code for the matching event and number runs.
   */
  public void update(DataEvent request, DataEvent reply){
    if(reply instanceof ClockEvent){
      // Example: event 0x91 prints as $91 in the debug line below.
      int eventNumber = ((ClockEvent) reply).getClockEventNumber();
      if(classBugs){
        System.out.println("FluxCapacitorCalculate class saw clock event $" + Integer.toHexString(eventNumber).toUpperCase());
      }
    
      // The two mode tests in this branch are exact opposites, so each 0x81 either attempts the
      // calculation or zeroes the result devices, never both.
      if(eventNumber == 0x81){
        // V_APSMOD_CURRENT_VALUE starts at 0.0, so until the first V:APSMOD state event arrives
        // every 0x81 zeroes the results instead of calculating.
        if(V_APSMOD_CURRENT_VALUE == 7){  //Flux Capacitor
          if(classBugs){
            System.out.println("V_APSMOD_CURRENT_VALUE = " + V_APSMOD_CURRENT_VALUE);
          }
          // Skips the calculation while the scope is being initialized, so no traces are read from
          // a scope that is mid-setup.
          if(!initializingFluxCapScope){
            // Runs on the calling thread, including three scope reads with 200 ms pauses, and can
            // end in a full scope setup if a read fails.
            doFluxCapacitorCalculatation();
          }
        }
        if(V_APSMOD_CURRENT_VALUE != 7){  //Not Flux Capacitor, zero the result devices
          if(classBugs){
            System.out.println("V_APSMOD_CURRENT_VALUE = " + V_APSMOD_CURRENT_VALUE + "\n");
          }
          try{
            // A failure here is only reported when classBugs is set; otherwise it is dropped.
            setDevicesToZero();
          }catch(Exception ex){
            if(classBugs){
              clientLog.troubleReport("Time: " + timeStamper() +
                " Could not set D:INJFLX, D:INJPHS, D:FLXPSA, D:FLXRMS, " +
                "D:FLXBTL, D:FLXGAP, D:FLXBBK, D:FLXGBK " +
                "to 0.0 on null data for trace two ");
            }
          }
        }
      }
      
      // Shot timing is recorded only while the mode is 12, the same mode that lets BPM readings
      // through in reading().
      if(eventNumber == 0x91){
        //Only in mode 12
        if((V_APSMOD_CURRENT_VALUE == 12)){
          // Exact double comparison: shot number 1 marks the first shot of the batch and records
          // the start time.
          if(a_shtnum == 1){
            //Record the real-world time of the first shot
            timeInitial = new Date();
            // This local shadows the time1 field, so the field is not updated. Milliseconds become
            // seconds with a fraction, e.g. 12345 ms gives 12.345.
            double time1 = timeInitial.getTime() / 1000.0;
            // The same value goes to the log and to the console when classBugs is set.
            if(classBugs){
              clientLog.updateReport("A:EXTRTI = " + time1 +
                                     " seconds for A:SHTNUM = " +
                                     a_shtnum);
            }
            if(classBugs){
              System.out.println("A:EXTRTI = " + time1 +
                                 " seconds for A:SHTNUM = " +
                                 a_shtnum);
            }
            // The time is written to the device at index 14 first. A failure here is only printed,
            // and the separate extractionTimesDeviceName1 setting below still runs.
            try{
              fluxCapacitorAcnetDevices[A_EXTRTI].putScaled(time1);
            }catch(Exception ex){
              // Printed to stderr whether or not classBugs is set.
              System.err.println("Time: " + timeStamper() +
                                 " Could not set A:EXTRT value " + ex.toString());
            }
            //Set the extraction times for the set
            double[] initialTime = {time1};
            // A one-shot setting job carries the same seconds value to extractionTimesDeviceName1,
            // independent of the device write above.
            setACNETDevices(extractionTimesDeviceName1, initialTime, "Setting A:EXTRT1 time");
            // A:APSHOT is read once per batch, on the first shot only.
            readACNETDevices(gev8AcnetMiscDevices, "Setup reading job for A:APSHOT", ONE_TIME_ACNET_DEVICE_READ);
          }
          // Every later shot overwrites A:EXTRTF and A:EXTRT2, so after the batch they hold the
          // time of the last shot.
          if(a_shtnum > 1){
            //final real-world time into A:EXTRTF device
            timeFinal = new Date();
            // A fresh Date on each later shot, so every overwrite carries that shot's own time.
            double time2 = timeFinal.getTime() / 1000.0;
            if(classBugs){
              clientLog.updateReport("A:EXTRTF = " + time2 +
                                     " seconds for A:SHTNUM = " +
                                     a_shtnum);
            }
            if(classBugs){
              System.out.println("A:EXTRTF = " + time2 +
                                 " seconds for A:SHTNUM = " +
                                 a_shtnum);
            }
            try{
              // A failure is only printed, and the extractionTimesDeviceName2 setting below still
              // goes out.
              fluxCapacitorAcnetDevices[A_EXTRTF].putScaled(time2);
            }catch(Exception ex){
              System.err.println("Time: " + timeStamper() +
                                 " Could not set A:EXTRF value " + ex.toString());
            }
            //Set the extraction times for the set
            double[] finalTime = {time2};
            // Starts a new setting job on every shot after the first.
            setACNETDevices(extractionTimesDeviceName2, finalTime, "Setting A:EXTRT2 time");
          }
        }
      }
      
      // The two parts of this branch are independent: the final-time write depends only on
      // a_shtnum, and the BPM request only on the mode.
      if(eventNumber == 0x94){
        if(classBugs){
          clientLog.updateReport("Event 0x94 detected");
        }
        // Unlike 0x91, this is not restricted to mode 12. A single-shot batch gets its final time
        // here, because the 0x91 branch only records the final time when a_shtnum > 1.
        if(a_shtnum == 1){
          //final real-world time into A:EXTRTF device for just 1 shot in a batch
          timeFinal = new Date();
          double time2 = timeFinal.getTime() / 1000.0;
          if(classBugs){
            clientLog.updateReport("A:EXTRTF = " + time2 +
                                   " seconds for A:SHTNUM = " +
                                   a_shtnum);
          }
          if(classBugs){
            System.out.println("A:EXTRTF = " + time2 +
                               " seconds for A:SHTNUM = " +
                               a_shtnum);
          }
          try{
            fluxCapacitorAcnetDevices[A_EXTRTF].putScaled(time2);
          }catch(Exception ex){
            System.err.println("Time: " + timeStamper() +
                               " Could not set A:EXTRF value " + ex.toString());
          }
          //Set the extraction times for the set
          double[] finalTime = {time2};
          setACNETDevices(extractionTimesDeviceName2, finalTime, "Setting A:EXTRT2 time");
        }
        // Checked after the single-shot timing, so in mode 12 a one-shot batch gets both its final
        // time and a BPM request on the same event.
        if(V_APSMOD_CURRENT_VALUE == 12){
          if(classBugs){
            clientLog.updateReport("Setup DAQ job to read bpm values");
          }
          // One-time read of all 138 names, positions and intensities, on every 0x94 while in mode
          // 12.
          readACNETDevices(gev8BPMDeviceNames, "Setup reading job for all BPMs",
            ONE_TIME_ACNET_DEVICE_READ);
        }
      }
    }
    // State events for any device other than V:APSMOD fall through with no effect.
    if(reply instanceof StateEvent){
      StateEvent event = (StateEvent)reply;
      // compareTo() == 0 means an exact name match.
      if(event.deviceName().compareTo("V:APSMOD") == 0){
        // state() replaces the mode without any error check, unlike reading(), which takes
        // V:APSMOD only with a zero error. Example: state 7 becomes 7.0, which the == 7 tests
        // below match.
        V_APSMOD_CURRENT_VALUE = event.state();
        if(classBugs){
          clientLog.updateReport("V:APSMOD = " + V_APSMOD_CURRENT_VALUE +
                                 " in StateEvent update() method");
        }
        if(classBugs){
          System.out.println("V_APSMOD_CURRENT_VALUE = " + V_APSMOD_CURRENT_VALUE);
        }
        // Every state event reporting 12 repeats the scope setup, the extraction mux values and
        // the timer setup, not just the first one.
        if(V_APSMOD_CURRENT_VALUE == 12){  //Jello display
          if(classBugs){
            clientLog.updateReport("Switching scope to Jello Display mode" +
                                   " in FluxCapacitorCalculate class update() method");
          }
          // Runs the whole Jello setup on the calling thread, so this handler is held until the
          // download completes, gives up, or finishes its retries.
          initializeJelloDisplayScope();
          // Sent after the scope setup returns, whether that setup completed or gave up.
          setACNETDevices(deviceNames, extractionDeviceValues,
                          "Setting Jello Display mux switches");
          // Builds two new timer channels each time and replaces the fields.
          setUpJelloDisplayTimers();
        }
        
        if(V_APSMOD_CURRENT_VALUE == 7){  //Flux Capacitor
          if(classBugs){
            clientLog.updateReport("Switching scope to Flux Capacitor mode" +
                                   " in FluxCapacitorCalculate class update() method");
          }
          // Only the scope is set up here. initializeFluxCapacitorScope sends the stacking mux
          // values itself, unless it gives up at once.
          initializeFluxCapacitorScope();
        }
        // This also runs for state 12, so the results are zeroed when switching to Jello display.
        if(V_APSMOD_CURRENT_VALUE != 7){  //Not Flux Capacitor, zero the result devices
          try{
            setDevicesToZero();
          }catch(Exception ex){
            if(classBugs){
              clientLog.troubleReport("Time: " + timeStamper() + " Could not set D:INJFLX, D:INJPHS, D:FLXPSA, D:FLXRMS, D:FLXBTL, D:FLXGAP, D:FLXBBK, D:FLXGBK to 0.0 on null data for trace two ");
            }
          }
        }
        if(classBugs){
          System.out.println("Class FluxCapacitorCalculate class saw state event: "
                             + event.state() + " for V:APSMOD\n");
        }
      }
    }
  }
  
  /**
   * Only error-free replies for D:SCP10R are kept; replies with any other name or a nonzero error
   * are ignored. ds is cast to BasicStatus, so a different object type throws here.
   */
  public void digitalStatus(WhatDaq device, int element, int error,
                            Date timestamp, CollectionContext context,
                            Object ds){
    // Only error-free replies reach the name test, so a failed D:SCP10R status leaves the
    // previously stored object in place.
    if(error == 0){
      String name = device.getDeviceName();
      if(name.compareTo("D:SCP10R") == 0){
        if(classBugs){
          System.out.println("Device D:SCP10R digital status object " +
                             "returned in digitalStatus callback() method");
        }
        if(classBugs){
          clientLog.updateReport("Device D:SCP10R digital status object " +
                                 "returned in digitalStatus callback() method");
        }
        // Replaced on each error-free reply. resetScope() calls reset() on the object stored last.
        D_SCP10RStatus = (BasicStatus)ds;
      }
    }
  }

    /**
     * Called once per returned reading. It records the V:APSMOD and A:APSHOT values, then, only in
     * mode 12.0, stores a BPM reading in its slot and marks its done bit. When all 138 bits are
     * set, it clears them and writes the record. A name not listed below changes nothing, but the
     * completion check still runs.
     */
    @Override
    public void reading(WhatDaq whatDaq, int reason, int error, Date time,
            CollectionContext context, double value)
    {
        // A null name would throw at the first compareTo. Every comparison is exact and
        // case-sensitive. The blocks are not chained with else, so each call in mode 12.0 tests
        // every name.
        String name = whatDaq.getDeviceName();
        // Prints every reading in any mode when classBugs is set, before any filtering by name or
        // mode.
        if (classBugs)
        {
            System.out.println("Time: " + timeStamper() +
                    " Device name: " + name + " value = " + value);
        }
        // The mode is read before the gate below, so a reading that switches the mode to 12.0
        // takes effect in this same call. V:APSMOD itself matches no BPM name, so it only reaches
        // the completion check.
        if ((name.compareTo("V:APSMOD") == 0) && (error == 0))
        {
            V_APSMOD_CURRENT_VALUE = value;
        }
        // Taken outside the mode gate, so it is updated in any mode.
        if ((name.compareTo("A:APSHOT") == 0) && (error == 0))
        {
            // a_apshot opens every database row, so a cycle that completes before an error-free
            // A:APSHOT reply arrives is written under the previous value.
            a_apshot = value;
        }
        // Exact double comparison: only a stored mode of exactly 12.0 lets BPM readings through,
        // so 12.0000001 stops collection. Leaving mode 12 does not clear the done bits. A partly
        // collected cycle therefore resumes when the mode returns to 12.0 and can mix readings
        // from both periods.
        if (V_APSMOD_CURRENT_VALUE == 12.0)
        {
            // Slot horizontalIndexes[0] = 1, done bit 1.
            if (name.compareTo("I:HP702") == 0)
            {
                // The first arrival of a device in a cycle wins, whether good or failed. A repeat
                // returns at once, before any store. So a later good reading cannot replace an
                // earlier failed one until the bits are cleared, and the early return also skips
                // the completion check and the trailing trace.
                if (bpmReadingDataReturned.get(1))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[0]] = value;
                    bpmReadingDataReturned.set(1);
                    // Slots keep their flags across cycles, so this reset to 0 is what clears a
                    // BPM marked bad in an earlier cycle once a good reading comes in.
                    gev8PositionValidate[horizontalIndexes[0]] = 0;
                    if (classBugs)
                        System.out.println("I:HP702 value returned");
                }
                else
                {
                    // A failed reading still sets its done bit, so one dead BPM does not hold up
                    // the record. The slot holds 0.0, and flag 1 separates that from a real zero
                    // reading.
                    gev8Positions[horizontalIndexes[0]] = 0.0;
                    bpmReadingDataReturned.set(1);
                    // Example: I:HP702 with error 5 leaves gev8Positions[1] at 0.0 and
                    // gev8PositionValidate[1] at 1, and the row is still written once the other
                    // 137 bits are set.
                    gev8PositionValidate[horizontalIndexes[0]] = 1;
                    if (classBugs)
                        System.out.println("I:HP702 reading error!");
                }
            }
            // Slot horizontalIndexes[1] = 3, done bit 3.
            if (name.compareTo("I:HP704") == 0)
            {
                if (bpmReadingDataReturned.get(3))
                {
                    return;
                }
                else if (error == 0)
                {
                    // Example: I:HP704 at 0.25 with error 0 stores 0.25 in gev8Positions[3] and
                    // sets bit 3 and flag 0, so the set-bit count rises by exactly one.
                    gev8Positions[horizontalIndexes[1]] = value;
                    bpmReadingDataReturned.set(3);
                    gev8PositionValidate[horizontalIndexes[1]] = 0;
                    if (classBugs)
                        System.out.println("I:HP704 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[1]] = 0.0;
                    bpmReadingDataReturned.set(3);
                    gev8PositionValidate[horizontalIndexes[1]] = 1;
                    if (classBugs)
                        System.out.println("I:HP704 reading error!");
                }
            }
            // Slot horizontalIndexes[2] = 5, done bit 5.
            if (name.compareTo("I:HP706") == 0)
            {
                if (bpmReadingDataReturned.get(5))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[2]] = value;
                    bpmReadingDataReturned.set(5);
                    gev8PositionValidate[horizontalIndexes[2]] = 0;
                    if (classBugs)
                        System.out.println("I:HP706 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[2]] = 0.0;
                    bpmReadingDataReturned.set(5);
                    gev8PositionValidate[horizontalIndexes[2]] = 1;
                    if (classBugs)
                        System.out.println("I:HP706 reading error!");
                }
            }

            // Slot horizontalIndexes[3] = 7, done bit 7.
            if (name.compareTo("I:HP708") == 0)
            {
                if (bpmReadingDataReturned.get(7))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[3]] = value;
                    bpmReadingDataReturned.set(7);
                    gev8PositionValidate[horizontalIndexes[3]] = 0;
                    if (classBugs)
                        System.out.println("I:HP708 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[3]] = 0.0;
                    bpmReadingDataReturned.set(7);
                    gev8PositionValidate[horizontalIndexes[3]] = 1;
                    if (classBugs)
                        System.out.println("I:HP708 reading error!");
                }
            }
            // Slot horizontalIndexes[4] = 9, done bit 9.
            if (name.compareTo("I:HP710") == 0)
            {
                if (bpmReadingDataReturned.get(9))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[4]] = value;
                    bpmReadingDataReturned.set(9);
                    gev8PositionValidate[horizontalIndexes[4]] = 0;
                    if (classBugs)
                        System.out.println("I:HP710 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[4]] = 0.0;
                    bpmReadingDataReturned.set(9);
                    gev8PositionValidate[horizontalIndexes[4]] = 1;
                    if (classBugs)
                        System.out.println("I:HP710 reading error!");
                }
            }
            // Slot horizontalIndexes[5] = 11, done bit 11.
            if (name.compareTo("I:HP712") == 0)
            {
                if (bpmReadingDataReturned.get(11))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[5]] = value;
                    bpmReadingDataReturned.set(11);
                    gev8PositionValidate[horizontalIndexes[5]] = 0;
                    if (classBugs)
                        System.out.println("I:HP712 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[5]] = 0.0;
                    bpmReadingDataReturned.set(11);
                    gev8PositionValidate[horizontalIndexes[5]] = 1;
                    if (classBugs)
                        System.out.println("I:HP712 reading error!");
                }
            }

            // Slot horizontalIndexes[6] = 12, but done bit 13. I:VP714 writes slot 13 and sets bit
            // 12, so each bit is still set once per cycle.
            if (name.compareTo("I:HP714") == 0)
            {
                if (bpmReadingDataReturned.get(13))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[6]] = value;
                    bpmReadingDataReturned.set(13);
                    // The flag uses the same horizontalIndexes[6] as the store, so value and flag
                    // both describe slot 12 even though the done bit is 13.
                    gev8PositionValidate[horizontalIndexes[6]] = 0;
                    if (classBugs)
                        System.out.println("I:HP714 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[6]] = 0.0;
                    bpmReadingDataReturned.set(13);
                    gev8PositionValidate[horizontalIndexes[6]] = 1;
                    if (classBugs)
                        System.out.println("I:HP714 reading error!");
                }
            }
            // Slot horizontalIndexes[7] = 14, done bit 14.
            if (name.compareTo("I:HP714B") == 0)
            {
                if (bpmReadingDataReturned.get(14))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[7]] = value;
                    bpmReadingDataReturned.set(14);
                    gev8PositionValidate[horizontalIndexes[7]] = 0;
                    if (classBugs)
                        System.out.println("I:HP714B value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[7]] = 0.0;
                    bpmReadingDataReturned.set(14);
                    gev8PositionValidate[horizontalIndexes[7]] = 1;
                    if (classBugs)
                        System.out.println("I:HP714B reading error!");
                }
            }
            // Slot horizontalIndexes[8] = 15, done bit 15. Slots 16 and 17 belong to vertical
            // BPMs.
            if (name.compareTo("I:HPF11") == 0)
            {
                if (bpmReadingDataReturned.get(15))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[8]] = value;
                    bpmReadingDataReturned.set(15);
                    gev8PositionValidate[horizontalIndexes[8]] = 0;
                    if (classBugs)
                        System.out.println("I:HPF11 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[8]] = 0.0;
                    bpmReadingDataReturned.set(15);
                    gev8PositionValidate[horizontalIndexes[8]] = 1;
                    if (classBugs)
                        System.out.println("I:HPF11 reading error!");
                }
            }

            // Slot horizontalIndexes[9] = 18, done bit 18.
            if (name.compareTo("I:HPF13") == 0)
            {
                if (bpmReadingDataReturned.get(18))
                {
                    return;
                }
                else if (error == 0)
                {
                    // Example: a good I:HPF13 of -1.5 stores -1.5 in gev8Positions[18]. Negative
                    // values are stored as they come; only the error code decides the flag.
                    gev8Positions[horizontalIndexes[9]] = value;
                    bpmReadingDataReturned.set(18);
                    gev8PositionValidate[horizontalIndexes[9]] = 0;
                    if (classBugs)
                        System.out.println("I:HPF13 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[9]] = 0.0;
                    bpmReadingDataReturned.set(18);
                    gev8PositionValidate[horizontalIndexes[9]] = 1;
                    if (classBugs)
                        System.out.println("I:HPF13 reading error!");
                }
            }

            // Slot horizontalIndexes[10] = 20, done bit 20.
            if (name.compareTo("I:HPF15") == 0)
            {
                if (bpmReadingDataReturned.get(20))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[10]] = value;
                    bpmReadingDataReturned.set(20);
                    gev8PositionValidate[horizontalIndexes[10]] = 0;
                    if (classBugs)
                        System.out.println("I:HPF15 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[10]] = 0.0;
                    bpmReadingDataReturned.set(20);
                    gev8PositionValidate[horizontalIndexes[10]] = 1;
                    if (classBugs)
                        System.out.println("I:HPF15 reading error!");
                }
            }

            // Slot horizontalIndexes[11] = 22, done bit 22.
            if (name.compareTo("I:HPF17") == 0)
            {
                if (bpmReadingDataReturned.get(22))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[11]] = value;
                    bpmReadingDataReturned.set(22);
                    gev8PositionValidate[horizontalIndexes[11]] = 0;
                    if (classBugs)
                        System.out.println("I:HPF17 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[11]] = 0.0;
                    bpmReadingDataReturned.set(22);
                    gev8PositionValidate[horizontalIndexes[11]] = 1;
                    if (classBugs)
                        System.out.println("I:HPF17 reading error!");
                }
            }

            // Slot horizontalIndexes[12] = 24, done bit 24.
            if (name.compareTo("M:BPH100") == 0)
            {
                if (bpmReadingDataReturned.get(24))
                {
                    return;
                }
                else if (error == 0)
                {
                    // Example: M:BPH100 at 2.0 with error 0 fills gev8Positions[24], and the
                    // matching M:BIH100 reading fills gev8Intensities[24] through bit 93.
                    gev8Positions[horizontalIndexes[12]] = value;
                    bpmReadingDataReturned.set(24);
                    gev8PositionValidate[horizontalIndexes[12]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH100 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[12]] = 0.0;
                    bpmReadingDataReturned.set(24);
                    gev8PositionValidate[horizontalIndexes[12]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH100 reading error!");
                }
            }

            // Slot horizontalIndexes[13] = 26, done bit 26.
            if (name.compareTo("M:BPH101") == 0)
            {
                if (bpmReadingDataReturned.get(26))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[13]] = value;
                    bpmReadingDataReturned.set(26);
                    gev8PositionValidate[horizontalIndexes[13]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH101 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[13]] = 0.0;
                    bpmReadingDataReturned.set(26);
                    gev8PositionValidate[horizontalIndexes[13]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH101 reading error!");
                }
            }

            // Slot horizontalIndexes[14] = 28, done bit 28.
            if (name.compareTo("M:BPH102") == 0)
            {
                if (bpmReadingDataReturned.get(28))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[14]] = value;
                    bpmReadingDataReturned.set(28);
                    gev8PositionValidate[horizontalIndexes[14]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH102 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[14]] = 0.0;
                    bpmReadingDataReturned.set(28);
                    gev8PositionValidate[horizontalIndexes[14]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH102 reading error!");
                }
            }

            // Slot horizontalIndexes[15] = 30, done bit 30.
            if (name.compareTo("M:BPH103") == 0)
            {
                if (bpmReadingDataReturned.get(30))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[15]] = value;
                    bpmReadingDataReturned.set(30);
                    gev8PositionValidate[horizontalIndexes[15]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH103 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[15]] = 0.0;
                    bpmReadingDataReturned.set(30);
                    gev8PositionValidate[horizontalIndexes[15]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH103 reading error!");
                }
            }

            // Slot horizontalIndexes[16] = 32, done bit 32.
            if (name.compareTo("M:BPH104") == 0)
            {
                if (bpmReadingDataReturned.get(32))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[16]] = value;
                    bpmReadingDataReturned.set(32);
                    gev8PositionValidate[horizontalIndexes[16]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH104 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[16]] = 0.0;
                    bpmReadingDataReturned.set(32);
                    gev8PositionValidate[horizontalIndexes[16]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH104 reading error!");
                }
            }

            // Slot horizontalIndexes[17] = 34, done bit 34.
            if (name.compareTo("M:BPH105") == 0)
            {
                if (bpmReadingDataReturned.get(34))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[17]] = value;
                    bpmReadingDataReturned.set(34);
                    gev8PositionValidate[horizontalIndexes[17]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH105 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[17]] = 0.0;
                    bpmReadingDataReturned.set(34);
                    gev8PositionValidate[horizontalIndexes[17]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH105 reading error!");
                }

            }

            // Slot horizontalIndexes[18] = 36, done bit 36.
            if (name.compareTo("M:BPH106") == 0)
            {
                if (bpmReadingDataReturned.get(36))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[18]] = value;
                    bpmReadingDataReturned.set(36);
                    gev8PositionValidate[horizontalIndexes[18]] = 0;
                    if (classBugs)
                        System.out.println("M:BPH106 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[18]] = 0.0;
                    bpmReadingDataReturned.set(36);
                    gev8PositionValidate[horizontalIndexes[18]] = 1;
                    if (classBugs)
                        System.out.println("M:BPH106 reading error!");
                }

            }

            // Slot horizontalIndexes[19] = 38, done bit 38.
            if (name.compareTo("D:BPH929") == 0)
            {
                if (bpmReadingDataReturned.get(38))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[19]] = value;
                    bpmReadingDataReturned.set(38);
                    gev8PositionValidate[horizontalIndexes[19]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH929 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[19]] = 0.0;
                    bpmReadingDataReturned.set(38);
                    gev8PositionValidate[horizontalIndexes[19]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH929 reading error!");
                }
            }
            // Slot horizontalIndexes[20] = 40, done bit 40.
            if (name.compareTo("D:BPH928") == 0)
            {
                if (bpmReadingDataReturned.get(40))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[20]] = value;
                    bpmReadingDataReturned.set(40);
                    gev8PositionValidate[horizontalIndexes[20]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH928 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[20]] = 0.0;
                    bpmReadingDataReturned.set(40);
                    gev8PositionValidate[horizontalIndexes[20]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH928 reading error!");
                }
            }
            // Slot horizontalIndexes[21] = 42, done bit 42.
            if (name.compareTo("D:BPH926") == 0)
            {
                if (bpmReadingDataReturned.get(42))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[21]] = value;
                    bpmReadingDataReturned.set(42);
                    gev8PositionValidate[horizontalIndexes[21]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH926 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[21]] = 0.0;
                    bpmReadingDataReturned.set(42);
                    gev8PositionValidate[horizontalIndexes[21]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH926 reading error!");
                }
            }
            // Slot horizontalIndexes[22] = 44, done bit 44.
            if (name.compareTo("D:BPH924") == 0)
            {
                if (bpmReadingDataReturned.get(44))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[22]] = value;
                    bpmReadingDataReturned.set(44);
                    gev8PositionValidate[horizontalIndexes[22]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH924 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[22]] = 0.0;
                    bpmReadingDataReturned.set(44);
                    gev8PositionValidate[horizontalIndexes[22]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH924 reading error!");
                }
            }
            // Slot horizontalIndexes[23] = 46, done bit 46.
            if (name.compareTo("D:BPH922") == 0)
            {
                if (bpmReadingDataReturned.get(46))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[23]] = value;
                    bpmReadingDataReturned.set(46);
                    gev8PositionValidate[horizontalIndexes[23]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH922 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[23]] = 0.0;
                    bpmReadingDataReturned.set(46);
                    gev8PositionValidate[horizontalIndexes[23]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH922 reading error!");
                }
            }
            // Slot horizontalIndexes[24] = 48, done bit 48.
            if (name.compareTo("D:BPH920") == 0)
            {
                if (bpmReadingDataReturned.get(48))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[24]] = value;
                    bpmReadingDataReturned.set(48);
                    gev8PositionValidate[horizontalIndexes[24]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH920 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[24]] = 0.0;
                    bpmReadingDataReturned.set(48);
                    gev8PositionValidate[horizontalIndexes[24]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH920 reading error!");
                }
            }
            // Slot horizontalIndexes[25] = 50, done bit 50.
            if (name.compareTo("D:BPH918") == 0)
            {
                if (bpmReadingDataReturned.get(50))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[25]] = value;
                    bpmReadingDataReturned.set(50);
                    gev8PositionValidate[horizontalIndexes[25]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH918 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[25]] = 0.0;
                    bpmReadingDataReturned.set(50);
                    gev8PositionValidate[horizontalIndexes[25]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH918 reading error!");
                }
            }
            // Slot horizontalIndexes[26] = 52, done bit 52.
            if (name.compareTo("D:BPH916") == 0)
            {
                if (bpmReadingDataReturned.get(52))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[26]] = value;
                    bpmReadingDataReturned.set(52);
                    gev8PositionValidate[horizontalIndexes[26]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH916 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[26]] = 0.0;
                    bpmReadingDataReturned.set(52);
                    gev8PositionValidate[horizontalIndexes[26]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH916 reading error!");
                }
            }
            // Slot horizontalIndexes[27] = 54, done bit 54.
            if (name.compareTo("D:BPH914") == 0)
            {
                if (bpmReadingDataReturned.get(54))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[27]] = value;
                    bpmReadingDataReturned.set(54);
                    gev8PositionValidate[horizontalIndexes[27]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH914 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[27]] = 0.0;
                    bpmReadingDataReturned.set(54);
                    gev8PositionValidate[horizontalIndexes[27]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH914 reading error!");
                }
            }
            // Slot horizontalIndexes[28] = 55, done bit 55. The two neighbouring horizontal slots
            // 54 and 55 sit next to each other here.
            if (name.compareTo("D:BPH913") == 0)
            {
                if (bpmReadingDataReturned.get(55))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[28]] = value;
                    bpmReadingDataReturned.set(55);
                    gev8PositionValidate[horizontalIndexes[28]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH913 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[28]] = 0.0;
                    bpmReadingDataReturned.set(55);
                    gev8PositionValidate[horizontalIndexes[28]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH913 reading error!");
                }
            }
            // Slot horizontalIndexes[29] = 57, done bit 57.
            if (name.compareTo("D:BPH911") == 0)
            {
                if (bpmReadingDataReturned.get(57))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[29]] = value;
                    bpmReadingDataReturned.set(57);
                    gev8PositionValidate[horizontalIndexes[29]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH911 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[29]] = 0.0;
                    bpmReadingDataReturned.set(57);
                    gev8PositionValidate[horizontalIndexes[29]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH911 reading error!");
                }
            }
            // Slot horizontalIndexes[30] = 59, done bit 59.
            if (name.compareTo("D:BPH909") == 0)
            {
                if (bpmReadingDataReturned.get(59))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[30]] = value;
                    bpmReadingDataReturned.set(59);
                    gev8PositionValidate[horizontalIndexes[30]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH909 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[30]] = 0.0;
                    bpmReadingDataReturned.set(59);
                    gev8PositionValidate[horizontalIndexes[30]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH909 reading error!");
                }
            }
            // Slot horizontalIndexes[31] = 61, done bit 61.
            if (name.compareTo("D:BPH907") == 0)
            {
                if (bpmReadingDataReturned.get(61))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[31]] = value;
                    bpmReadingDataReturned.set(61);
                    gev8PositionValidate[horizontalIndexes[31]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH907 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[31]] = 0.0;
                    bpmReadingDataReturned.set(61);
                    gev8PositionValidate[horizontalIndexes[31]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH907 reading error!");
                }
            }
            // Slot horizontalIndexes[32] = 63, done bit 63.
            if (name.compareTo("D:BPH905") == 0)
            {
                if (bpmReadingDataReturned.get(63))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[32]] = value;
                    bpmReadingDataReturned.set(63);
                    gev8PositionValidate[horizontalIndexes[32]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH905 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[32]] = 0.0;
                    bpmReadingDataReturned.set(63);
                    gev8PositionValidate[horizontalIndexes[32]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH905 reading error!");
                }
            }
            // Slot horizontalIndexes[33] = 64, done bit 64.
            if (name.compareTo("D:BPH904") == 0)
            {
                if (bpmReadingDataReturned.get(64))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[33]] = value;
                    bpmReadingDataReturned.set(64);
                    gev8PositionValidate[horizontalIndexes[33]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH904 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[33]] = 0.0;
                    bpmReadingDataReturned.set(64);
                    gev8PositionValidate[horizontalIndexes[33]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH904 reading error!");
                }
            }
            // Slot horizontalIndexes[34] = 67, done bit 67. This is the last horizontal position
            // and the highest horizontal slot.
            if (name.compareTo("D:BPH902") == 0)
            {
                if (bpmReadingDataReturned.get(67))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[horizontalIndexes[34]] = value;
                    bpmReadingDataReturned.set(67);
                    gev8PositionValidate[horizontalIndexes[34]] = 0;
                    if (classBugs)
                        System.out.println("D:BPH902 value returned");
                }
                else
                {
                    gev8Positions[horizontalIndexes[34]] = 0.0;
                    bpmReadingDataReturned.set(67);
                    gev8PositionValidate[horizontalIndexes[34]] = 1;
                    if (classBugs)
                        System.out.println("D:BPH902 reading error!");
                }
            }

            // Intensity into slot 1, shared with I:HP702. Done bit 70 = 69 + 1.
            if (name.compareTo("I:HI702") == 0)
            {
                if (bpmReadingDataReturned.get(70))
                {
                    return;
                }
                else if (error == 0)
                {
                    // Position and intensity bits are separate, so I:HI702 is stored and counted
                    // whether or not I:HP702 has arrived yet this cycle.
                    gev8Intensities[horizontalIndexes[0]] = value;
                    bpmReadingDataReturned.set(70);
                    gev8IntensityValidate[horizontalIndexes[0]] = 0;
                    if (classBugs)
                        System.out.println("I:HI702 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[0]] = 0.0;
                    bpmReadingDataReturned.set(70);
                    gev8IntensityValidate[horizontalIndexes[0]] = 1;
                    if (classBugs)
                        System.out.println("I:HI702 reading error!");
                }
            }
            // Slot 3, shared with I:HP704. Done bit 72 = 69 + 3.
            if (name.compareTo("I:HI704") == 0)
            {
                if (bpmReadingDataReturned.get(72))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[1]] = value;
                    bpmReadingDataReturned.set(72);
                    gev8IntensityValidate[horizontalIndexes[1]] = 0;
                    if (classBugs)
                        System.out.println("I:HI704 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[1]] = 0.0;
                    bpmReadingDataReturned.set(72);
                    gev8IntensityValidate[horizontalIndexes[1]] = 1;
                    if (classBugs)
                        System.out.println("I:HI704 reading error!");
                }
            }
            // Slot 5, shared with I:HP706. Done bit 74 = 69 + 5.
            if (name.compareTo("I:HI706") == 0)
            {
                if (bpmReadingDataReturned.get(74))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[2]] = value;
                    bpmReadingDataReturned.set(74);
                    gev8IntensityValidate[horizontalIndexes[2]] = 0;
                    if (classBugs)
                        System.out.println("I:HI706 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[2]] = 0.0;
                    bpmReadingDataReturned.set(74);
                    gev8IntensityValidate[horizontalIndexes[2]] = 1;
                    if (classBugs)
                        System.out.println("I:HI706 reading error!");
                }
            }

            // Slot 7, shared with I:HP708. Done bit 76 = 69 + 7.
            if (name.compareTo("I:HI708") == 0)
            {
                if (bpmReadingDataReturned.get(76))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[3]] = value;
                    bpmReadingDataReturned.set(76);
                    gev8IntensityValidate[horizontalIndexes[3]] = 0;
                    if (classBugs)
                        System.out.println("I:HI708 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[3]] = 0.0;
                    bpmReadingDataReturned.set(76);
                    gev8IntensityValidate[horizontalIndexes[3]] = 1;
                    if (classBugs)
                        System.out.println("I:HI708 reading error!");
                }
            }
            // Slot 9, shared with I:HP710. Done bit 78 = 69 + 9.
            if (name.compareTo("I:HI710") == 0)
            {
                if (bpmReadingDataReturned.get(78))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[4]] = value;
                    bpmReadingDataReturned.set(78);
                    gev8IntensityValidate[horizontalIndexes[4]] = 0;
                    if (classBugs)
                        System.out.println("I:HI710 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[4]] = 0.0;
                    bpmReadingDataReturned.set(78);
                    gev8IntensityValidate[horizontalIndexes[4]] = 1;
                    if (classBugs)
                        System.out.println("I:HI710 reading error!");
                }
            }
            // Slot 11, shared with I:HP712. Done bit 80 = 69 + 11.
            if (name.compareTo("I:HI712") == 0)
            {
                if (bpmReadingDataReturned.get(80))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[5]] = value;
                    bpmReadingDataReturned.set(80);
                    gev8IntensityValidate[horizontalIndexes[5]] = 0;
                    if (classBugs)
                        System.out.println("I:HI712 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[5]] = 0.0;
                    bpmReadingDataReturned.set(80);
                    gev8IntensityValidate[horizontalIndexes[5]] = 1;
                    if (classBugs)
                        System.out.println("I:HI712 reading error!");
                }
            }

            // Slot 12, shared with I:HP714. Done bit 82 = 69 + 13, following I:HP714's bit rather
            // than its slot.
            if (name.compareTo("I:HI714") == 0)
            {
                if (bpmReadingDataReturned.get(82))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[6]] = value;
                    bpmReadingDataReturned.set(82);
                    gev8IntensityValidate[horizontalIndexes[6]] = 0;
                    if (classBugs)
                        System.out.println("I:HI714 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[6]] = 0.0;
                    bpmReadingDataReturned.set(82);
                    gev8IntensityValidate[horizontalIndexes[6]] = 1;
                    if (classBugs)
                        System.out.println("I:HI714 reading error!");
                }
            }
            // Slot 14, shared with I:HP714B. Done bit 83 = 69 + 14.
            if (name.compareTo("I:HI714B") == 0)
            {
                if (bpmReadingDataReturned.get(83))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[7]] = value;
                    bpmReadingDataReturned.set(83);
                    gev8IntensityValidate[horizontalIndexes[7]] = 0;
                    if (classBugs)
                        System.out.println("I:HI714B value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[7]] = 0.0;
                    bpmReadingDataReturned.set(83);
                    gev8IntensityValidate[horizontalIndexes[7]] = 1;
                    if (classBugs)
                        System.out.println("I:HI714B reading error!");
                }
            }
            // Slot 15, shared with I:HPF11. Done bit 84 = 69 + 15.
            if (name.compareTo("I:HIF11") == 0)
            {
                if (bpmReadingDataReturned.get(84))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[8]] = value;
                    bpmReadingDataReturned.set(84);
                    gev8IntensityValidate[horizontalIndexes[8]] = 0;
                    if (classBugs)
                        System.out.println("I:HIF11 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[8]] = 0.0;
                    bpmReadingDataReturned.set(84);
                    gev8IntensityValidate[horizontalIndexes[8]] = 1;
                    if (classBugs)
                        System.out.println("I:HIF11 reading error!");
                }
            }

            // Slot 18, shared with I:HPF13. Done bit 87 = 69 + 18.
            if (name.compareTo("I:HIF13") == 0)
            {
                if (bpmReadingDataReturned.get(87))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[9]] = value;
                    bpmReadingDataReturned.set(87);
                    gev8IntensityValidate[horizontalIndexes[9]] = 0;
                    if (classBugs)
                        System.out.println("I:HIF13 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[9]] = 0.0;
                    bpmReadingDataReturned.set(87);
                    gev8IntensityValidate[horizontalIndexes[9]] = 1;
                    if (classBugs)
                        System.out.println("I:HIF13 reading error!");
                }
            }

            // Slot 20, shared with I:HPF15. Done bit 89 = 69 + 20.
            if (name.compareTo("I:HIF15") == 0)
            {
                if (bpmReadingDataReturned.get(89))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[10]] = value;
                    bpmReadingDataReturned.set(89);
                    gev8IntensityValidate[horizontalIndexes[10]] = 0;
                    if (classBugs)
                        System.out.println("I:HIF15 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[10]] = 0.0;
                    bpmReadingDataReturned.set(89);
                    gev8IntensityValidate[horizontalIndexes[10]] = 1;
                    if (classBugs)
                        System.out.println("I:HIF15 reading error!");
                }
            }

            // Slot 22, shared with I:HPF17. Done bit 91 = 69 + 22.
            if (name.compareTo("I:HIF17") == 0)
            {
                if (bpmReadingDataReturned.get(91))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[11]] = value;
                    bpmReadingDataReturned.set(91);
                    gev8IntensityValidate[horizontalIndexes[11]] = 0;
                    if (classBugs)
                        System.out.println("I:HIF17 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[11]] = 0.0;
                    bpmReadingDataReturned.set(91);
                    gev8IntensityValidate[horizontalIndexes[11]] = 1;
                    if (classBugs)
                        System.out.println("I:HIF17 reading error!");
                }
            }

            // Slot 24, shared with M:BPH100. Done bit 93 = 69 + 24.
            if (name.compareTo("M:BIH100") == 0)
            {
                if (bpmReadingDataReturned.get(93))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[12]] = value;
                    bpmReadingDataReturned.set(93);
                    gev8IntensityValidate[horizontalIndexes[12]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH100 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[12]] = 0.0;
                    bpmReadingDataReturned.set(93);
                    gev8IntensityValidate[horizontalIndexes[12]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH100 reading error!");
                }
            }

            // Slot 26, shared with M:BPH101. Done bit 95 = 69 + 26.
            if (name.compareTo("M:BIH101") == 0)
            {
                if (bpmReadingDataReturned.get(95))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[13]] = value;
                    bpmReadingDataReturned.set(95);
                    gev8IntensityValidate[horizontalIndexes[13]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH101 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[13]] = 0.0;
                    bpmReadingDataReturned.set(95);
                    gev8IntensityValidate[horizontalIndexes[13]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH101 reading error!");
                }
            }

            // Slot 28, shared with M:BPH102. Done bit 97 = 69 + 28.
            if (name.compareTo("M:BIH102") == 0)
            {
                if (bpmReadingDataReturned.get(97))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[14]] = value;
                    bpmReadingDataReturned.set(97);
                    gev8IntensityValidate[horizontalIndexes[14]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH102 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[14]] = 0.0;
                    bpmReadingDataReturned.set(97);
                    gev8IntensityValidate[horizontalIndexes[14]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH102 reading error!");
                }
            }

            // Slot 30, shared with M:BPH103. Done bit 99 = 69 + 30.
            if (name.compareTo("M:BIH103") == 0)
            {
                if (bpmReadingDataReturned.get(99))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[15]] = value;
                    bpmReadingDataReturned.set(99);
                    gev8IntensityValidate[horizontalIndexes[15]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH103 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[15]] = 0.0;
                    bpmReadingDataReturned.set(99);
                    gev8IntensityValidate[horizontalIndexes[15]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH103 reading error!");
                }
            }

            // Slot 32, shared with M:BPH104. Done bit 101 = 69 + 32.
            if (name.compareTo("M:BIH104") == 0)
            {
                if (bpmReadingDataReturned.get(101))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[16]] = value;
                    bpmReadingDataReturned.set(101);
                    gev8IntensityValidate[horizontalIndexes[16]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH104 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[16]] = 0.0;
                    bpmReadingDataReturned.set(101);
                    gev8IntensityValidate[horizontalIndexes[16]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH104 reading error!");
                }
            }

            // Slot 34, shared with M:BPH105. Done bit 103 = 69 + 34.
            if (name.compareTo("M:BIH105") == 0)
            {
                if (bpmReadingDataReturned.get(103))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[17]] = value;
                    bpmReadingDataReturned.set(103);
                    gev8IntensityValidate[horizontalIndexes[17]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH105 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[17]] = 0.0;
                    bpmReadingDataReturned.set(103);
                    gev8IntensityValidate[horizontalIndexes[17]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH105 reading error!");
                }
            }

            // Slot 36, shared with M:BPH106. Done bit 105 = 69 + 36.
            if (name.compareTo("M:BIH106") == 0)
            {
                if (bpmReadingDataReturned.get(105))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[18]] = value;
                    bpmReadingDataReturned.set(105);
                    gev8IntensityValidate[horizontalIndexes[18]] = 0;
                    if (classBugs)
                        System.out.println("M:BIH106 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[18]] = 0.0;
                    bpmReadingDataReturned.set(105);
                    gev8IntensityValidate[horizontalIndexes[18]] = 1;
                    if (classBugs)
                        System.out.println("M:BIH106 reading error!");
                }
            }

            // Slot 38, shared with D:BPH929. Done bit 107 = 69 + 38.
            if (name.compareTo("D:BIH929") == 0)
            {
                // Example: D:BIH929 arriving twice in one cycle, first with an error and then
                // good, keeps 0.0 with flag 1 in slot 38 until a completed cycle clears the bits.
                if (bpmReadingDataReturned.get(107))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[19]] = value;
                    bpmReadingDataReturned.set(107);
                    gev8IntensityValidate[horizontalIndexes[19]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH929 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[19]] = 0.0;
                    bpmReadingDataReturned.set(107);
                    gev8IntensityValidate[horizontalIndexes[19]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH929 reading error!");
                }
            }
            // Slot 40, shared with D:BPH928. Done bit 109 = 69 + 40.
            if (name.compareTo("D:BIH928") == 0)
            {
                if (bpmReadingDataReturned.get(109))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[20]] = value;
                    bpmReadingDataReturned.set(109);
                    gev8IntensityValidate[horizontalIndexes[20]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH928 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[20]] = 0.0;
                    bpmReadingDataReturned.set(109);
                    gev8IntensityValidate[horizontalIndexes[20]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH928 reading error!");
                }
            }
            // Slot 42, shared with D:BPH926. Done bit 111 = 69 + 42.
            if (name.compareTo("D:BIH926") == 0)
            {
                if (bpmReadingDataReturned.get(111))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[21]] = value;
                    bpmReadingDataReturned.set(111);
                    gev8IntensityValidate[horizontalIndexes[21]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH926 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[21]] = 0.0;
                    bpmReadingDataReturned.set(111);
                    gev8IntensityValidate[horizontalIndexes[21]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH926 reading error!");
                }
            }
            // Slot 44, shared with D:BPH924. Done bit 113 = 69 + 44.
            if (name.compareTo("D:BIH924") == 0)
            {
                if (bpmReadingDataReturned.get(113))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[22]] = value;
                    bpmReadingDataReturned.set(113);
                    gev8IntensityValidate[horizontalIndexes[22]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH924 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[22]] = 0.0;
                    bpmReadingDataReturned.set(113);
                    gev8IntensityValidate[horizontalIndexes[22]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH924 reading error!");
                }
            }
            // Slot 46, shared with D:BPH922. Done bit 115 = 69 + 46.
            if (name.compareTo("D:BIH922") == 0)
            {
                if (bpmReadingDataReturned.get(115))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[23]] = value;
                    bpmReadingDataReturned.set(115);
                    gev8IntensityValidate[horizontalIndexes[23]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH922 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[23]] = 0.0;
                    bpmReadingDataReturned.set(115);
                    gev8IntensityValidate[horizontalIndexes[23]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH922 reading error!");
                }
            }
            // Slot 48, shared with D:BPH920. Done bit 117 = 69 + 48.
            if (name.compareTo("D:BIH920") == 0)
            {
                if (bpmReadingDataReturned.get(117))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[24]] = value;
                    bpmReadingDataReturned.set(117);
                    gev8IntensityValidate[horizontalIndexes[24]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH920 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[24]] = 0.0;
                    bpmReadingDataReturned.set(117);
                    gev8IntensityValidate[horizontalIndexes[24]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH920 reading error!");
                }
            }
            // Slot 50, shared with D:BPH918. Done bit 119 = 69 + 50.
            if (name.compareTo("D:BIH918") == 0)
            {
                if (bpmReadingDataReturned.get(119))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[25]] = value;
                    bpmReadingDataReturned.set(119);
                    gev8IntensityValidate[horizontalIndexes[25]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH918 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[25]] = 0.0;
                    bpmReadingDataReturned.set(119);
                    gev8IntensityValidate[horizontalIndexes[25]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH918 reading error!");
                }
            }
            // Slot 52, shared with D:BPH916. Done bit 121 = 69 + 52.
            if (name.compareTo("D:BIH916") == 0)
            {
                if (bpmReadingDataReturned.get(121))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[26]] = value;
                    bpmReadingDataReturned.set(121);
                    gev8IntensityValidate[horizontalIndexes[26]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH916 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[26]] = 0.0;
                    bpmReadingDataReturned.set(121);
                    gev8IntensityValidate[horizontalIndexes[26]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH916 reading error!");
                }
            }
            // Slot 54, shared with D:BPH914. Done bit 123 = 69 + 54.
            if (name.compareTo("D:BIH914") == 0)
            {
                if (bpmReadingDataReturned.get(123))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[27]] = value;
                    bpmReadingDataReturned.set(123);
                    gev8IntensityValidate[horizontalIndexes[27]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH914 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[27]] = 0.0;
                    bpmReadingDataReturned.set(123);
                    gev8IntensityValidate[horizontalIndexes[27]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH914 reading error!");
                }
            }
            // Slot 55, shared with D:BPH913. Done bit 124 = 69 + 55.
            if (name.compareTo("D:BIH913") == 0)
            {
                if (bpmReadingDataReturned.get(124))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[28]] = value;
                    bpmReadingDataReturned.set(124);
                    gev8IntensityValidate[horizontalIndexes[28]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH913 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[28]] = 0.0;
                    bpmReadingDataReturned.set(124);
                    gev8IntensityValidate[horizontalIndexes[28]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH913 reading error!");
                }
            }
            // Slot 57, shared with D:BPH911. Done bit 126 = 69 + 57.
            if (name.compareTo("D:BIH911") == 0)
            {
                if (bpmReadingDataReturned.get(126))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[29]] = value;
                    bpmReadingDataReturned.set(126);
                    gev8IntensityValidate[horizontalIndexes[29]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH911 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[29]] = 0.0;
                    bpmReadingDataReturned.set(126);
                    gev8IntensityValidate[horizontalIndexes[29]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH911 reading error!");
                }
            }
            // Slot 59, shared with D:BPH909. Done bit 128 = 69 + 59.
            if (name.compareTo("D:BIH909") == 0)
            {
                if (bpmReadingDataReturned.get(128))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[30]] = value;
                    bpmReadingDataReturned.set(128);
                    gev8IntensityValidate[horizontalIndexes[30]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH909 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[30]] = 0.0;
                    bpmReadingDataReturned.set(128);
                    gev8IntensityValidate[horizontalIndexes[30]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH909 reading error!");
                }
            }
            // Slot 61, shared with D:BPH907. Done bit 130 = 69 + 61.
            if (name.compareTo("D:BIH907") == 0)
            {
                if (bpmReadingDataReturned.get(130))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[31]] = value;
                    bpmReadingDataReturned.set(130);
                    gev8IntensityValidate[horizontalIndexes[31]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH907 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[31]] = 0.0;
                    bpmReadingDataReturned.set(130);
                    gev8IntensityValidate[horizontalIndexes[31]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH907 reading error!");
                }
            }
            // Slot 63, shared with D:BPH905. Done bit 132 = 69 + 63.
            if (name.compareTo("D:BIH905") == 0)
            {
                if (bpmReadingDataReturned.get(132))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[32]] = value;
                    bpmReadingDataReturned.set(132);
                    gev8IntensityValidate[horizontalIndexes[32]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH905 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[32]] = 0.0;
                    bpmReadingDataReturned.set(132);
                    gev8IntensityValidate[horizontalIndexes[32]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH905 reading error!");
                }
            }
            // Slot 64, shared with D:BPH904. Done bit 133 = 69 + 64.
            if (name.compareTo("D:BIH904") == 0)
            {
                if (bpmReadingDataReturned.get(133))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[33]] = value;
                    bpmReadingDataReturned.set(133);
                    gev8IntensityValidate[horizontalIndexes[33]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH904 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[33]] = 0.0;
                    bpmReadingDataReturned.set(133);
                    gev8IntensityValidate[horizontalIndexes[33]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH904 reading error!");
                }
            }
            // Slot 67, shared with D:BPH902. Done bit 136 = 69 + 67.
            if (name.compareTo("D:BIH902") == 0)
            {
                if (bpmReadingDataReturned.get(136))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[horizontalIndexes[34]] = value;
                    bpmReadingDataReturned.set(136);
                    gev8IntensityValidate[horizontalIndexes[34]] = 0;
                    if (classBugs)
                        System.out.println("D:BIH902 value returned");
                }
                else
                {
                    gev8Intensities[horizontalIndexes[34]] = 0.0;
                    bpmReadingDataReturned.set(136);
                    gev8IntensityValidate[horizontalIndexes[34]] = 1;
                    if (classBugs)
                        System.out.println("D:BIH902 reading error!");
                }
            }

            // end of horizontal bpm intensity readings
            if (name.compareTo("I:VP701") == 0)
            {
                // I:VP701 goes to slot verticalIndexes[0] = 0 with done bit 0. The same
                // first-arrival-wins rule applies as for the horizontal readings.
                if (bpmReadingDataReturned.get(0))
                {
                    return;
                }
                else if (error == 0)
                {
                    // This is the only branch that writes slot 0 of the positions. If I:VP701
                    // never reports, bit 0 stays clear, the count never reaches 138 and no row is
                    // written.
                    gev8Positions[verticalIndexes[0]] = value;
                    bpmReadingDataReturned.set(0);
                    gev8PositionValidate[verticalIndexes[0]] = 0;
                    if (classBugs)
                        System.out.println("I:VP701 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[0]] = 0.0;
                    bpmReadingDataReturned.set(0);
                    gev8PositionValidate[verticalIndexes[0]] = 1;
                    if (classBugs)
                        System.out.println("I:VP701 reading error!");
                }
            }

            // Slot verticalIndexes[1] = 2, done bit 2.
            if (name.compareTo("I:VP703") == 0)
            {
                if (bpmReadingDataReturned.get(2))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[1]] = value;
                    bpmReadingDataReturned.set(2);
                    gev8PositionValidate[verticalIndexes[1]] = 0;
                    if (classBugs)
                        System.out.println("I:VP703 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[1]] = 0.0;
                    bpmReadingDataReturned.set(2);
                    gev8PositionValidate[verticalIndexes[1]] = 1;
                    if (classBugs)
                        System.out.println("I:VP703 reading error!");
                }
            }

            // Slot verticalIndexes[2] = 4, done bit 4.
            if (name.compareTo("I:VP705") == 0)
            {
                if (bpmReadingDataReturned.get(4))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[2]] = value;
                    bpmReadingDataReturned.set(4);
                    gev8PositionValidate[verticalIndexes[2]] = 0;
                    if (classBugs)
                        System.out.println("I:VP705 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[2]] = 0.0;
                    bpmReadingDataReturned.set(4);
                    gev8PositionValidate[verticalIndexes[2]] = 1;
                    if (classBugs)
                        System.out.println("I:VP705 reading error!");
                }
            }

            // Slot verticalIndexes[3] = 6, done bit 6.
            if (name.compareTo("I:VP707") == 0)
            {
                if (bpmReadingDataReturned.get(6))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[3]] = value;
                    bpmReadingDataReturned.set(6);
                    gev8PositionValidate[verticalIndexes[3]] = 0;
                    if (classBugs)
                        System.out.println("I:VP707 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[3]] = 0.0;
                    bpmReadingDataReturned.set(6);
                    gev8PositionValidate[verticalIndexes[3]] = 1;
                    if (classBugs)
                        System.out.println("I:VP707 reading error!");
                }
            }

            // Slot verticalIndexes[4] = 8, done bit 8.
            if (name.compareTo("I:VP709") == 0)
            {
                if (bpmReadingDataReturned.get(8))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[4]] = value;
                    bpmReadingDataReturned.set(8);
                    gev8PositionValidate[verticalIndexes[4]] = 0;
                    if (classBugs)
                        System.out.println("I:VP709 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[4]] = 0.0;
                    bpmReadingDataReturned.set(8);
                    gev8PositionValidate[verticalIndexes[4]] = 1;
                    if (classBugs)
                        System.out.println("I:VP709 reading error!");
                }
            }

            // Slot verticalIndexes[5] = 10, done bit 10.
            if (name.compareTo("I:VP711") == 0)
            {
                if (bpmReadingDataReturned.get(10))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[5]] = value;
                    bpmReadingDataReturned.set(10);
                    gev8PositionValidate[verticalIndexes[5]] = 0;
                    if (classBugs)
                        System.out.println("I:VP711 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[5]] = 0.0;
                    bpmReadingDataReturned.set(10);
                    gev8PositionValidate[verticalIndexes[5]] = 1;
                    if (classBugs)
                        System.out.println("I:VP711 reading error!");
                }
            }

            // Slot verticalIndexes[6] = 13, done bit 12. This pairs with I:HP714, which writes
            // slot 12 and sets bit 13.
            if (name.compareTo("I:VP714") == 0)
            {
                if (bpmReadingDataReturned.get(12))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[6]] = value;
                    bpmReadingDataReturned.set(12);
                    gev8PositionValidate[verticalIndexes[6]] = 0;
                    if (classBugs)
                        System.out.println("I:VP714 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[6]] = 0.0;
                    bpmReadingDataReturned.set(12);
                    gev8PositionValidate[verticalIndexes[6]] = 1;
                    if (classBugs)
                        System.out.println("I:VP714 reading error!");
                }
            }

            // Slot verticalIndexes[7] = 16, done bit 16.
            if (name.compareTo("I:VPF11") == 0)
            {
                if (bpmReadingDataReturned.get(16))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[7]] = value;
                    bpmReadingDataReturned.set(16);
                    gev8PositionValidate[verticalIndexes[7]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF11 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[7]] = 0.0;
                    bpmReadingDataReturned.set(16);
                    gev8PositionValidate[verticalIndexes[7]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF11 reading error!");
                }
            }

            // Slot verticalIndexes[8] = 17, done bit 17.
            if (name.compareTo("I:VPF12") == 0)
            {
                if (bpmReadingDataReturned.get(17))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[8]] = value;
                    bpmReadingDataReturned.set(17);
                    gev8PositionValidate[verticalIndexes[8]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF12 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[8]] = 0.0;
                    bpmReadingDataReturned.set(17);
                    gev8PositionValidate[verticalIndexes[8]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF12 reading error!");
                }
            }

            // Slot verticalIndexes[9] = 19, done bit 19.
            if (name.compareTo("I:VPF14") == 0)
            {
                if (bpmReadingDataReturned.get(19))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[9]] = value;
                    bpmReadingDataReturned.set(19);
                    gev8PositionValidate[verticalIndexes[9]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF14 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[9]] = 0.0;
                    bpmReadingDataReturned.set(19);
                    gev8PositionValidate[verticalIndexes[9]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF14 reading error!");
                }
            }

            // Slot verticalIndexes[10] = 21, done bit 21.
            if (name.compareTo("I:VPF16") == 0)
            {
                if (bpmReadingDataReturned.get(21))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[10]] = value;
                    bpmReadingDataReturned.set(21);
                    gev8PositionValidate[verticalIndexes[10]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF16 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[10]] = 0.0;
                    bpmReadingDataReturned.set(21);
                    gev8PositionValidate[verticalIndexes[10]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF16 reading error!");
                }
            }

            // Slot verticalIndexes[11] = 23, done bit 23.
            if (name.compareTo("I:VPF17") == 0)
            {
                if (bpmReadingDataReturned.get(23))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[11]] = value;
                    bpmReadingDataReturned.set(23);
                    gev8PositionValidate[verticalIndexes[11]] = 0;
                    if (classBugs)
                        System.out.println("I:VPF17 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[11]] = 0.0;
                    bpmReadingDataReturned.set(23);
                    gev8PositionValidate[verticalIndexes[11]] = 1;
                    if (classBugs)
                        System.out.println("I:VPF17 reading error!");
                }
            }

            // Slot verticalIndexes[12] = 25, done bit 25.
            if (name.compareTo("M:BPV100") == 0)
            {
                if (bpmReadingDataReturned.get(25))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[12]] = value;
                    bpmReadingDataReturned.set(25);
                    gev8PositionValidate[verticalIndexes[12]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV100 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[12]] = 0.0;
                    bpmReadingDataReturned.set(25);
                    gev8PositionValidate[verticalIndexes[12]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV100 reading error!");
                }
            }

            // Slot verticalIndexes[13] = 27, done bit 27.
            if (name.compareTo("M:BPV101") == 0)
            {
                if (bpmReadingDataReturned.get(27))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[13]] = value;
                    bpmReadingDataReturned.set(27);
                    gev8PositionValidate[verticalIndexes[13]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV101 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[13]] = 0.0;
                    bpmReadingDataReturned.set(27);
                    gev8PositionValidate[verticalIndexes[13]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV101 reading error!");
                }
            }

            // Slot verticalIndexes[14] = 29, done bit 29.
            if (name.compareTo("M:BPV102") == 0)
            {
                if (bpmReadingDataReturned.get(29))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[14]] = value;
                    bpmReadingDataReturned.set(29);
                    gev8PositionValidate[verticalIndexes[14]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV102 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[14]] = 0.0;
                    bpmReadingDataReturned.set(29);
                    gev8PositionValidate[verticalIndexes[14]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV102 reading error!");
                }
            }

            // Slot verticalIndexes[15] = 31, done bit 31.
            if (name.compareTo("M:BPV103") == 0)
            {
                if (bpmReadingDataReturned.get(31))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[15]] = value;
                    bpmReadingDataReturned.set(31);
                    gev8PositionValidate[verticalIndexes[15]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV103 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[15]] = 0.0;
                    bpmReadingDataReturned.set(31);
                    gev8PositionValidate[verticalIndexes[15]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV103 reading error!");
                }
            }

            // Slot verticalIndexes[16] = 33, done bit 33.
            if (name.compareTo("M:BPV104") == 0)
            {
                if (bpmReadingDataReturned.get(33))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[16]] = value;
                    bpmReadingDataReturned.set(33);
                    gev8PositionValidate[verticalIndexes[16]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV104 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[16]] = 0.0;
                    bpmReadingDataReturned.set(33);
                    gev8PositionValidate[verticalIndexes[16]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV104 reading error!");
                }
            }

            // Slot verticalIndexes[17] = 35, done bit 35.
            if (name.compareTo("M:BPV105") == 0)
            {
                if (bpmReadingDataReturned.get(35))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[17]] = value;
                    bpmReadingDataReturned.set(35);
                    gev8PositionValidate[verticalIndexes[17]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV105 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[17]] = 0.0;
                    bpmReadingDataReturned.set(35);
                    gev8PositionValidate[verticalIndexes[17]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV105 reading error!");
                }
            }

            // Slot verticalIndexes[18] = 37, done bit 37.
            if (name.compareTo("M:BPV106") == 0)
            {
                if (bpmReadingDataReturned.get(37))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[18]] = value;
                    bpmReadingDataReturned.set(37);
                    gev8PositionValidate[verticalIndexes[18]] = 0;
                    if (classBugs)
                        System.out.println("M:BPV106 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[18]] = 0.0;
                    bpmReadingDataReturned.set(37);
                    gev8PositionValidate[verticalIndexes[18]] = 1;
                    if (classBugs)
                        System.out.println("M:BPV106 reading error!");
                }
            }

            // Slot verticalIndexes[19] = 39, done bit 39.
            if (name.compareTo("D:BPV929") == 0)
            {
                if (bpmReadingDataReturned.get(39))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[19]] = value;
                    bpmReadingDataReturned.set(39);
                    gev8PositionValidate[verticalIndexes[19]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV929 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[19]] = 0.0;
                    bpmReadingDataReturned.set(39);
                    gev8PositionValidate[verticalIndexes[19]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV929 reading error!");
                }
            }

            // Slot verticalIndexes[20] = 41, done bit 41.
            if (name.compareTo("D:BPV927") == 0)
            {
                if (bpmReadingDataReturned.get(41))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[20]] = value;
                    bpmReadingDataReturned.set(41);
                    gev8PositionValidate[verticalIndexes[20]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV927 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[20]] = 0.0;
                    bpmReadingDataReturned.set(41);
                    gev8PositionValidate[verticalIndexes[20]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV927 reading error!");
                }
            }

            // Slot verticalIndexes[21] = 43, done bit 43.
            if (name.compareTo("D:BPV925") == 0)
            {
                if (bpmReadingDataReturned.get(43))
                {
                    return;
                }
                else if (error == 0)
                {
                    // Example: with all bits from 0 to 137 set except 43, this D:BPV925 reading
                    // sets bit 43, the count reaches 138 and the record is written in this same
                    // call.
                    gev8Positions[verticalIndexes[21]] = value;
                    bpmReadingDataReturned.set(43);
                    gev8PositionValidate[verticalIndexes[21]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV925 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[21]] = 0.0;
                    bpmReadingDataReturned.set(43);
                    gev8PositionValidate[verticalIndexes[21]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV925 reading error!");
                }
            }

            // Slot verticalIndexes[22] = 45, done bit 45.
            if (name.compareTo("D:BPV923") == 0)
            {
                if (bpmReadingDataReturned.get(45))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[22]] = value;
                    bpmReadingDataReturned.set(45);
                    gev8PositionValidate[verticalIndexes[22]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV923 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[22]] = 0.0;
                    bpmReadingDataReturned.set(45);
                    gev8PositionValidate[verticalIndexes[22]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV923 reading error!");
                }
            }

            // Slot verticalIndexes[23] = 47, done bit 47.
            if (name.compareTo("D:BPV921") == 0)
            {
                if (bpmReadingDataReturned.get(47))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[23]] = value;
                    bpmReadingDataReturned.set(47);
                    gev8PositionValidate[verticalIndexes[23]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV921 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[23]] = 0.0;
                    bpmReadingDataReturned.set(47);
                    gev8PositionValidate[verticalIndexes[23]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV921 reading error!");
                }
            }

            // Slot verticalIndexes[24] = 49, done bit 49.
            if (name.compareTo("D:BPV919") == 0)
            {
                if (bpmReadingDataReturned.get(49))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[24]] = value;
                    bpmReadingDataReturned.set(49);
                    gev8PositionValidate[verticalIndexes[24]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV919 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[24]] = 0.0;
                    bpmReadingDataReturned.set(49);
                    gev8PositionValidate[verticalIndexes[24]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV919 reading error!");
                }
            }

            // Slot verticalIndexes[25] = 51, done bit 51.
            if (name.compareTo("D:BPV917") == 0)
            {
                if (bpmReadingDataReturned.get(51))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[25]] = value;
                    bpmReadingDataReturned.set(51);
                    gev8PositionValidate[verticalIndexes[25]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV917 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[25]] = 0.0;
                    bpmReadingDataReturned.set(51);
                    gev8PositionValidate[verticalIndexes[25]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV917 reading error!");
                }
            }

            // Slot verticalIndexes[26] = 53, done bit 53.
            if (name.compareTo("D:BPV915") == 0)
            {
                if (bpmReadingDataReturned.get(53))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[26]] = value;
                    bpmReadingDataReturned.set(53);
                    gev8PositionValidate[verticalIndexes[26]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV915 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[26]] = 0.0;
                    bpmReadingDataReturned.set(53);
                    gev8PositionValidate[verticalIndexes[26]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV915 reading error!");
                }
            }

            // Slot verticalIndexes[27] = 56, done bit 56.
            if (name.compareTo("D:BPV912") == 0)
            {
                if (bpmReadingDataReturned.get(56))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[27]] = value;
                    bpmReadingDataReturned.set(56);
                    gev8PositionValidate[verticalIndexes[27]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV912 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[27]] = 0.0;
                    bpmReadingDataReturned.set(56);
                    gev8PositionValidate[verticalIndexes[27]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV912 reading error!");
                }
            }

            if (name.compareTo("D:BPV910") == 0)
            {

                // Slot verticalIndexes[28] = 58, done bit 58.
                if (bpmReadingDataReturned.get(58))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[28]] = value;
                    bpmReadingDataReturned.set(58);
                    gev8PositionValidate[verticalIndexes[28]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV910 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[28]] = 0.0;
                    bpmReadingDataReturned.set(58);
                    gev8PositionValidate[verticalIndexes[28]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV910 reading error!");
                }
            }

            // Slot verticalIndexes[29] = 60, done bit 60.
            if (name.compareTo("D:BPV908") == 0)
            {
                if (bpmReadingDataReturned.get(60))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[29]] = value;
                    bpmReadingDataReturned.set(60);
                    gev8PositionValidate[verticalIndexes[29]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV908 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[29]] = 0.0;
                    bpmReadingDataReturned.set(60);
                    gev8PositionValidate[verticalIndexes[29]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV908 reading error!");
                }
            }

            // Slot verticalIndexes[30] = 62, done bit 62.
            if (name.compareTo("D:BPV906") == 0)
            {
                if (bpmReadingDataReturned.get(62))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[30]] = value;
                    bpmReadingDataReturned.set(62);
                    gev8PositionValidate[verticalIndexes[30]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV906 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[30]] = 0.0;
                    bpmReadingDataReturned.set(62);
                    gev8PositionValidate[verticalIndexes[30]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV906 reading error!");
                }
            }

            // Slot verticalIndexes[31] = 65, done bit 65.
            if (name.compareTo("D:BPV93B") == 0)
            {
                if (bpmReadingDataReturned.get(65))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[31]] = value;
                    bpmReadingDataReturned.set(65);
                    gev8PositionValidate[verticalIndexes[31]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV93B value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[31]] = 0.0;
                    bpmReadingDataReturned.set(65);
                    gev8PositionValidate[verticalIndexes[31]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV93B reading error!");
                }
            }

            // Slot verticalIndexes[32] = 66, done bit 66.
            if (name.compareTo("D:BPV93A") == 0)
            {
                if (bpmReadingDataReturned.get(66))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[32]] = value;
                    bpmReadingDataReturned.set(66);
                    gev8PositionValidate[verticalIndexes[32]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV93A value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[32]] = 0.0;
                    bpmReadingDataReturned.set(66);
                    gev8PositionValidate[verticalIndexes[32]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV93A reading error!");
                }
            }

            // Slot verticalIndexes[33] = 68, done bit 68. This is the highest slot, so the arrays
            // need at least 69 elements.
            if (name.compareTo("D:BPV901") == 0)
            {
                if (bpmReadingDataReturned.get(68))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Positions[verticalIndexes[33]] = value;
                    bpmReadingDataReturned.set(68);
                    gev8PositionValidate[verticalIndexes[33]] = 0;
                    if (classBugs)
                        System.out.println("D:BPV901 value returned");
                }
                else
                {
                    gev8Positions[verticalIndexes[33]] = 0.0;
                    bpmReadingDataReturned.set(68);
                    gev8PositionValidate[verticalIndexes[33]] = 1;
                    if (classBugs)
                        System.out.println("D:BPV901 reading error!");
                }
            }
            // end of vertical bpm position readings

            if (name.compareTo("I:VI701") == 0)
            {
                // Intensity into slot 0, shared with I:VP701. Done bit 69 = 69 + 0, the first
                // intensity bit.
                if (bpmReadingDataReturned.get(69))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[0]] = value;
                    bpmReadingDataReturned.set(69);
                    gev8IntensityValidate[verticalIndexes[0]] = 0;
                    if (classBugs)
                        System.out.println("I:VI701 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[0]] = 0.0;
                    bpmReadingDataReturned.set(69);
                    gev8IntensityValidate[verticalIndexes[0]] = 1;
                    if (classBugs)
                        System.out.println("I:VI701 reading error!");
                }
            }

            // Slot 2, shared with I:VP703. Done bit 71 = 69 + 2.
            if (name.compareTo("I:VI703") == 0)
            {
                if (bpmReadingDataReturned.get(71))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[1]] = value;
                    bpmReadingDataReturned.set(71);
                    gev8IntensityValidate[verticalIndexes[1]] = 0;
                    if (classBugs)
                        System.out.println("I:VI703 value returned");
                }
                else
                {
                    // Example: I:VI703 with error 3 writes 0.0 and flag 1 into slot 2 of the
                    // intensity arrays; the position in slot 2, from I:VP703, is untouched.
                    gev8Intensities[verticalIndexes[1]] = 0.0;
                    bpmReadingDataReturned.set(71);
                    gev8IntensityValidate[verticalIndexes[1]] = 1;
                    if (classBugs)
                        System.out.println("I:VI703 reading error!");
                }
            }

            // Slot 4, shared with I:VP705. Done bit 73 = 69 + 4.
            if (name.compareTo("I:VI705") == 0)
            {
                if (bpmReadingDataReturned.get(73))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[2]] = value;
                    bpmReadingDataReturned.set(73);
                    gev8IntensityValidate[verticalIndexes[2]] = 0;
                    if (classBugs)
                        System.out.println("I:VI705 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[2]] = 0.0;
                    bpmReadingDataReturned.set(73);
                    gev8IntensityValidate[verticalIndexes[2]] = 1;
                    if (classBugs)
                        System.out.println("I:VI705 reading error!");
                }
            }

            // Slot 6, shared with I:VP707. Done bit 75 = 69 + 6.
            if (name.compareTo("I:VI707") == 0)
            {
                if (bpmReadingDataReturned.get(75))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[3]] = value;
                    bpmReadingDataReturned.set(75);
                    gev8IntensityValidate[verticalIndexes[3]] = 0;
                    if (classBugs)
                        System.out.println("I:VI707 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[3]] = 0.0;
                    bpmReadingDataReturned.set(75);
                    gev8IntensityValidate[verticalIndexes[3]] = 1;
                    if (classBugs)
                        System.out.println("I:VI707 reading error!");
                }
            }

            // Slot 8, shared with I:VP709. Done bit 77 = 69 + 8.
            if (name.compareTo("I:VI709") == 0)
            {
                if (bpmReadingDataReturned.get(77))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[4]] = value;
                    bpmReadingDataReturned.set(77);
                    gev8IntensityValidate[verticalIndexes[4]] = 0;
                    if (classBugs)
                        System.out.println("I:VI709 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[4]] = 0.0;
                    bpmReadingDataReturned.set(77);
                    gev8IntensityValidate[verticalIndexes[4]] = 1;
                    if (classBugs)
                        System.out.println("I:VI709 reading error!");
                }
            }

            // Slot 10, shared with I:VP711. Done bit 79 = 69 + 10.
            if (name.compareTo("I:VI711") == 0)
            {
                if (bpmReadingDataReturned.get(79))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[5]] = value;
                    bpmReadingDataReturned.set(79);
                    gev8IntensityValidate[verticalIndexes[5]] = 0;
                    if (classBugs)
                        System.out.println("I:VI711 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[5]] = 0.0;
                    bpmReadingDataReturned.set(79);
                    gev8IntensityValidate[verticalIndexes[5]] = 1;
                    if (classBugs)
                        System.out.println("I:VI711 reading error!");
                }
            }

            // Slot 13, shared with I:VP714. Done bit 81 = 69 + 12, following I:VP714's bit.
            if (name.compareTo("I:VI714") == 0)
            {
                if (bpmReadingDataReturned.get(81))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[6]] = value;
                    bpmReadingDataReturned.set(81);
                    gev8IntensityValidate[verticalIndexes[6]] = 0;
                    if (classBugs)
                        System.out.println("I:VI714 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[6]] = 0.0;
                    bpmReadingDataReturned.set(81);
                    gev8IntensityValidate[verticalIndexes[6]] = 1;
                    if (classBugs)
                        System.out.println("I:VI714 reading error!");
                }
            }

            // Slot 16, shared with I:VPF11. Done bit 85 = 69 + 16.
            if (name.compareTo("I:VIF11") == 0)
            {
                if (bpmReadingDataReturned.get(85))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[7]] = value;
                    bpmReadingDataReturned.set(85);
                    gev8IntensityValidate[verticalIndexes[7]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF11 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[7]] = 0.0;
                    bpmReadingDataReturned.set(85);
                    gev8IntensityValidate[verticalIndexes[7]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF11 reading error!");
                }
            }

            // Slot 17, shared with I:VPF12. Done bit 86 = 69 + 17.
            if (name.compareTo("I:VIF12") == 0)
            {
                if (bpmReadingDataReturned.get(86))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[8]] = value;
                    bpmReadingDataReturned.set(86);
                    gev8IntensityValidate[verticalIndexes[8]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF12 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[8]] = 0.0;
                    bpmReadingDataReturned.set(86);
                    gev8IntensityValidate[verticalIndexes[8]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF12 reading error!");
                }
            }

            // Slot 19, shared with I:VPF14. Done bit 88 = 69 + 19.
            if (name.compareTo("I:VIF14") == 0)
            {
                if (bpmReadingDataReturned.get(88))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[9]] = value;
                    bpmReadingDataReturned.set(88);
                    gev8IntensityValidate[verticalIndexes[9]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF14 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[9]] = 0.0;
                    bpmReadingDataReturned.set(88);
                    gev8IntensityValidate[verticalIndexes[9]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF14 reading error!");
                }
            }

            // Slot 21, shared with I:VPF16. Done bit 90 = 69 + 21.
            if (name.compareTo("I:VIF16") == 0)
            {
                if (bpmReadingDataReturned.get(90))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[10]] = value;
                    bpmReadingDataReturned.set(90);
                    gev8IntensityValidate[verticalIndexes[10]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF16 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[10]] = 0.0;
                    bpmReadingDataReturned.set(90);
                    gev8IntensityValidate[verticalIndexes[10]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF16 reading error!");
                }
            }

            // Slot 23, shared with I:VPF17. Done bit 92 = 69 + 23.
            if (name.compareTo("I:VIF17") == 0)
            {
                if (bpmReadingDataReturned.get(92))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[11]] = value;
                    bpmReadingDataReturned.set(92);
                    gev8IntensityValidate[verticalIndexes[11]] = 0;
                    if (classBugs)
                        System.out.println("I:VIF17 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[11]] = 0.0;
                    bpmReadingDataReturned.set(92);
                    gev8IntensityValidate[verticalIndexes[11]] = 1;
                    if (classBugs)
                        System.out.println("I:VIF17 reading error!");
                }
            }

            // Slot 25, shared with M:BPV100. Done bit 94 = 69 + 25.
            if (name.compareTo("M:BIV100") == 0)
            {
                if (bpmReadingDataReturned.get(94))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[12]] = value;
                    bpmReadingDataReturned.set(94);
                    gev8IntensityValidate[verticalIndexes[12]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV100 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[12]] = 0.0;
                    bpmReadingDataReturned.set(94);
                    gev8IntensityValidate[verticalIndexes[12]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV100 reading error!");
                }
            }

            // Slot 27, shared with M:BPV101. Done bit 96 = 69 + 27.
            if (name.compareTo("M:BIV101") == 0)
            {
                if (bpmReadingDataReturned.get(96))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[13]] = value;
                    bpmReadingDataReturned.set(96);
                    gev8IntensityValidate[verticalIndexes[13]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV101 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[13]] = 0.0;
                    bpmReadingDataReturned.set(96);
                    gev8IntensityValidate[verticalIndexes[13]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV101 reading error!");
                }
            }

            // Slot 29, shared with M:BPV102. Done bit 98 = 69 + 29.
            if (name.compareTo("M:BIV102") == 0)
            {
                if (bpmReadingDataReturned.get(98))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[14]] = value;
                    bpmReadingDataReturned.set(98);
                    gev8IntensityValidate[verticalIndexes[14]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV102 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[14]] = 0.0;
                    bpmReadingDataReturned.set(98);
                    gev8IntensityValidate[verticalIndexes[14]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV102 reading error!");
                }
            }

            // Slot 31, shared with M:BPV103. Done bit 100 = 69 + 31.
            if (name.compareTo("M:BIV103") == 0)
            {
                if (bpmReadingDataReturned.get(100))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[15]] = value;
                    bpmReadingDataReturned.set(100);
                    gev8IntensityValidate[verticalIndexes[15]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV103 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[15]] = 0.0;
                    bpmReadingDataReturned.set(100);
                    gev8IntensityValidate[verticalIndexes[15]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV103 reading error!");
                }
            }

            // Slot 33, shared with M:BPV104. Done bit 102 = 69 + 33.
            if (name.compareTo("M:BIV104") == 0)
            {
                if (bpmReadingDataReturned.get(102))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[16]] = value;
                    bpmReadingDataReturned.set(102);
                    gev8IntensityValidate[verticalIndexes[16]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV104 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[16]] = 0.0;
                    bpmReadingDataReturned.set(102);
                    gev8IntensityValidate[verticalIndexes[16]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV104 reading error!");
                }
            }

            // Slot 35, shared with M:BPV105. Done bit 104 = 69 + 35.
            if (name.compareTo("M:BIV105") == 0)
            {
                if (bpmReadingDataReturned.get(104))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[17]] = value;
                    bpmReadingDataReturned.set(104);
                    gev8IntensityValidate[verticalIndexes[17]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV105 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[17]] = 0.0;
                    bpmReadingDataReturned.set(104);
                    gev8IntensityValidate[verticalIndexes[17]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV105 reading error!");
                }
            }

            // Slot 37, shared with M:BPV106. Done bit 106 = 69 + 37.
            if (name.compareTo("M:BIV106") == 0)
            {
                if (bpmReadingDataReturned.get(106))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[18]] = value;
                    bpmReadingDataReturned.set(106);
                    gev8IntensityValidate[verticalIndexes[18]] = 0;
                    if (classBugs)
                        System.out.println("M:BIV106 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[18]] = 0.0;
                    bpmReadingDataReturned.set(106);
                    gev8IntensityValidate[verticalIndexes[18]] = 1;
                    if (classBugs)
                        System.out.println("M:BIV106 reading error!");
                }
            }

            // Slot 39, shared with D:BPV929. Done bit 108 = 69 + 39.
            if (name.compareTo("D:BIV929") == 0)
            {
                if (bpmReadingDataReturned.get(108))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[19]] = value;
                    bpmReadingDataReturned.set(108);
                    gev8IntensityValidate[verticalIndexes[19]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV929 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[19]] = 0.0;
                    bpmReadingDataReturned.set(108);
                    gev8IntensityValidate[verticalIndexes[19]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV929 reading error!");
                }
            }

            // Slot 41, shared with D:BPV927. Done bit 110 = 69 + 41.
            if (name.compareTo("D:BIV927") == 0)
            {
                if (bpmReadingDataReturned.get(110))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[20]] = value;
                    bpmReadingDataReturned.set(110);
                    gev8IntensityValidate[verticalIndexes[20]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV927 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[20]] = 0.0;
                    bpmReadingDataReturned.set(110);
                    gev8IntensityValidate[verticalIndexes[20]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV927 reading error!");
                }
            }

            // Slot 43, shared with D:BPV925. Done bit 112 = 69 + 43.
            if (name.compareTo("D:BIV925") == 0)
            {
                if (bpmReadingDataReturned.get(112))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[21]] = value;
                    bpmReadingDataReturned.set(112);
                    gev8IntensityValidate[verticalIndexes[21]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV925 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[21]] = 0.0;
                    bpmReadingDataReturned.set(112);
                    gev8IntensityValidate[verticalIndexes[21]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV925 reading error!");
                }
            }

            // Slot 45, shared with D:BPV923. Done bit 114 = 69 + 45.
            if (name.compareTo("D:BIV923") == 0)
            {
                if (bpmReadingDataReturned.get(114))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[22]] = value;
                    bpmReadingDataReturned.set(114);
                    gev8IntensityValidate[verticalIndexes[22]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV923 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[22]] = 0.0;
                    bpmReadingDataReturned.set(114);
                    gev8IntensityValidate[verticalIndexes[22]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV923 reading error!");
                }
            }

            // Slot 47, shared with D:BPV921. Done bit 116 = 69 + 47.
            if (name.compareTo("D:BIV921") == 0)
            {
                if (bpmReadingDataReturned.get(116))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[23]] = value;
                    bpmReadingDataReturned.set(116);
                    gev8IntensityValidate[verticalIndexes[23]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV921 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[23]] = 0.0;
                    bpmReadingDataReturned.set(116);
                    gev8IntensityValidate[verticalIndexes[23]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV921 reading error!");
                }
            }

            // Slot 49, shared with D:BPV919. Done bit 118 = 69 + 49.
            if (name.compareTo("D:BIV919") == 0)
            {
                if (bpmReadingDataReturned.get(118))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[24]] = value;
                    bpmReadingDataReturned.set(118);
                    gev8IntensityValidate[verticalIndexes[24]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV919 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[24]] = 0.0;
                    bpmReadingDataReturned.set(118);
                    gev8IntensityValidate[verticalIndexes[24]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV919 reading error!");
                }
            }

            // Slot 51, shared with D:BPV917. Done bit 120 = 69 + 51.
            if (name.compareTo("D:BIV917") == 0)
            {
                if (bpmReadingDataReturned.get(120))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[25]] = value;
                    bpmReadingDataReturned.set(120);
                    gev8IntensityValidate[verticalIndexes[25]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV917 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[25]] = 0.0;
                    bpmReadingDataReturned.set(120);
                    gev8IntensityValidate[verticalIndexes[25]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV917 reading error!");
                }
            }

            // Slot 53, shared with D:BPV915. Done bit 122 = 69 + 53.
            if (name.compareTo("D:BIV915") == 0)
            {
                if (bpmReadingDataReturned.get(122))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[26]] = value;
                    bpmReadingDataReturned.set(122);
                    gev8IntensityValidate[verticalIndexes[26]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV915 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[26]] = 0.0;
                    bpmReadingDataReturned.set(122);
                    gev8IntensityValidate[verticalIndexes[26]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV915 reading error!");
                }
            }

            // Slot 56, shared with D:BPV912. Done bit 125 = 69 + 56.
            if (name.compareTo("D:BIV912") == 0)
            {
                if (bpmReadingDataReturned.get(125))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[27]] = value;
                    bpmReadingDataReturned.set(125);
                    gev8IntensityValidate[verticalIndexes[27]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV912 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[27]] = 0.0;
                    bpmReadingDataReturned.set(125);
                    gev8IntensityValidate[verticalIndexes[27]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV912 reading error!");
                }
            }

            // Slot 58, shared with D:BPV910. Done bit 127 = 69 + 58.
            if (name.compareTo("D:BIV910") == 0)
            {
                if (bpmReadingDataReturned.get(127))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[28]] = value;
                    bpmReadingDataReturned.set(127);
                    gev8IntensityValidate[verticalIndexes[28]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV910 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[28]] = 0.0;
                    bpmReadingDataReturned.set(127);
                    gev8IntensityValidate[verticalIndexes[28]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV910 reading error!");
                }
            }

            // Slot 60, shared with D:BPV908. Done bit 129 = 69 + 60.
            if (name.compareTo("D:BIV908") == 0)
            {
                if (bpmReadingDataReturned.get(129))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[29]] = value;
                    bpmReadingDataReturned.set(129);
                    gev8IntensityValidate[verticalIndexes[29]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV908 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[29]] = 0.0;
                    bpmReadingDataReturned.set(129);
                    gev8IntensityValidate[verticalIndexes[29]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV908 reading error!");
                }
            }

            // Slot 62, shared with D:BPV906. Done bit 131 = 69 + 62.
            if (name.compareTo("D:BIV906") == 0)
            {
                if (bpmReadingDataReturned.get(131))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[30]] = value;
                    bpmReadingDataReturned.set(131);
                    gev8IntensityValidate[verticalIndexes[30]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV906 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[30]] = 0.0;
                    bpmReadingDataReturned.set(131);
                    gev8IntensityValidate[verticalIndexes[30]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV906 reading error!");
                }
            }

            // Slot 65, shared with D:BPV93B. Done bit 134 = 69 + 65.
            if (name.compareTo("D:BIV93B") == 0)
            {
                if (bpmReadingDataReturned.get(134))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[31]] = value;
                    bpmReadingDataReturned.set(134);
                    gev8IntensityValidate[verticalIndexes[31]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV93B value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[31]] = 0.0;
                    bpmReadingDataReturned.set(134);
                    gev8IntensityValidate[verticalIndexes[31]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV93B reading error!");
                }
            }

            // Slot 66, shared with D:BPV93A. Done bit 135 = 69 + 66.
            if (name.compareTo("D:BIV93A") == 0)
            {
                if (bpmReadingDataReturned.get(135))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[32]] = value;
                    bpmReadingDataReturned.set(135);
                    gev8IntensityValidate[verticalIndexes[32]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV93A value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[32]] = 0.0;
                    bpmReadingDataReturned.set(135);
                    gev8IntensityValidate[verticalIndexes[32]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV93A reading error!");
                }
            }

            // Slot 68, shared with D:BPV901. Done bit 137 = 69 + 68, the highest bit, which makes
            // 138 bits in all.
            if (name.compareTo("D:BIV901") == 0)
            {
                if (bpmReadingDataReturned.get(137))
                {
                    return;
                }
                else if (error == 0)
                {
                    gev8Intensities[verticalIndexes[33]] = value;
                    bpmReadingDataReturned.set(137);
                    gev8IntensityValidate[verticalIndexes[33]] = 0;
                    if (classBugs)
                        System.out.println("D:BIV901 value returned");
                }
                else
                {
                    gev8Intensities[verticalIndexes[33]] = 0.0;
                    bpmReadingDataReturned.set(137);
                    gev8IntensityValidate[verticalIndexes[33]] = 1;
                    if (classBugs)
                        System.out.println("D:BIV901 reading error!");
                }
            }
            // end of vertical bpm intensity readings
            // 69 BPMs, each with one position and one intensity reading
            if (bpmReadingDataReturned.cardinality() == 69 * 2)
            {
                if (classBugs)
                {
                    System.out.println(
                            "All " + 8 + " Gev BPM DAQ values returned.  Count = " +
                            69 * 2);
                }
                // Clearing comes before the write. The next cycle therefore starts empty even if
                // writeDataBaseRecord throws, and it again needs all 138 readings before the next
                // write.
                bpmReadingDataReturned.clear();
                // Every done bit is set only together with a store into its slot, so at this point
                // every position and intensity slot has been written during the cycle that just
                // ended. Only bits 0..137 are ever set, so the count reaches 138 exactly when each
                // reading has arrived once.
                writeDataBaseRecord();
            }
        }
        // Runs after every call in mode 12.0 that did not return early. On the call that completes
        // a cycle, it prints 0 because the bits were just cleared.
        if ((V_APSMOD_CURRENT_VALUE == 12.0) && (classBugs))
        {
            System.out.println("bpmReadingDataReturned.cardinality() = " +
                    bpmReadingDataReturned.cardinality());
        }
    }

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

		// Index 1 is where the calculation writes the trace-two sum, so zeroing it first clears
		// the last flux result.
		try {
			// Devices are zeroed in this fixed order and the first failure is rethrown, so every
			// device after it keeps its old value. The array needs at least 13 entries.
			fluxCapacitorAcnetDevices[1].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:INJFLX value to 0.0 " + ex.toString());
			// Callers print only a fixed message, so this stderr line is the only place the
			// exception text appears.
			throw ex;
		}

		try {
			// Index 0 receives the injected phase in degrees during a calculation pass.
			fluxCapacitorAcnetDevices[0].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:INJPHS value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			// Index 5 receives averagePhaseValue, but zeroing the device leaves that field
			// untouched, so the next pass resumes from the stored average.
			fluxCapacitorAcnetDevices[5].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:FLXPSA value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			// Index 6 receives the rms phase in degrees.
			fluxCapacitorAcnetDevices[6].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:FLXRMS value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			// Indexes 9 and 11 are skipped by the calculation when no trailing edge is found, so
			// after this they read 0.0 until a pass finds one.
			fluxCapacitorAcnetDevices[9].putScaled(0.0);
		} catch (final Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:FLXBTL value to 0.0 " + ex.toString());
			throw ex;
		}

		try {
			// Indexes 10 and 12 likewise stay at 0.0 through passes that find no gap.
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
			// Indexes 2, 3, 4, 7, 8 and 13 to 15 are not zeroed, so the event count, gain,
			// feedback flag, threshold, phase target, D:FLXR2T time and shot times keep their
			// values.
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

		// mode feeds only the two log messages. The download choice below tests whichMode
		// directly.
		String mode = null;

		// A mode other than 1 or 2 leaves mode null, logs "null", resets the scope and downloads
		// no setup.
		if (whichMode == 1)
			mode = new String("Jello Display");

		if (whichMode == 2)
			mode = new String("Flux Capacitor");

		// Logged before the reset, regardless of classBugs.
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
		// Logged after the wait, even if the wait ended early on an interrupt.
		this.clientLog
				.updateReport("45 second reset scope waiting period complete.  Calling scope download method for mode: "
						+ mode);

		// download the correct scope mode
		if (whichMode == 1)
			initializeJelloDisplayScope();

		// Mode 2 re-enters initializeFluxCapacitorScope, which checks scopeErrorCount first, so
		// the fifth failure in a row ends the chain there.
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

		// Set before the count check, so when this method gives up after five failures the flag
		// stays set, and every 0x81 skips the calculation until a later setup completes.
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

			// Clearing the count lets the next trigger, such as a state event for mode 7 or a
			// failed trace read, begin a fresh round of five attempts.
			this.scopeErrorCount = 0;

			return;
		}

		// set the APSMOD mux switch board switches for stacking
		this.clientLog.updateReport("Setting Flux Capacitor mux switches");

		// The mux switches are written by a separate one-shot setting job before the scope is
		// touched, and this method does not wait for that job to finish.
		setACNETDevices(this.deviceNames, this.stackingDeviceValues,
				"Setting Flux Capacitor mux switches");

		// Sent in array order after the factory recall, so each entry applies on top of factory
		// defaults; each added entry adds half a second to the setup.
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
			// An interrupt ends this pause early, and the commands then start at once.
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
				// The failing command's text goes to the log regardless of classBugs.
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

		// Logged regardless of classBugs. This path alone also clears the count and the
		// initializing flag.
		this.clientLog
				.updateReport("Finished initializeFluxCapacitorScope() method ");

		// A complete download clears the counter shared with the Jello setup, so a later failure
		// in either mode counts from one.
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

		// Unlike the flux setup, this never touches initializingFluxCapScope or the mux switches;
		// on the update() path the extraction mux values are sent after it returns.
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

		// Configures only channels 1 and 4 beyond the factory defaults, and ends with a horizontal
		// position.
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

		// This log line follows the recall command rather than preceding it.
		if (FluxCapacitorCalculate.classBugs)
			this.clientLog
					.updateReport("Sending scope command: RECALL:SETUP FACTORY");

		// wait for five seconds to let the scope reset
		try {
			// The same five second pause as the flux setup; an interrupt ends it early.
			Thread.sleep(1000 * 5);
		} catch (final Exception ex) {
		}

		// 12 commands at 500 ms each take about 6 seconds after the 5 second recall.
		for (int i = 0; i < scopeSetupCommandList.length; ++i) {
			// As in the flux setup, only the pause and debug output are guarded here, so an
			// exception from the send leaves the method without counting a failure.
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
				// The failing command is logged regardless of classBugs.
				this.clientLog
						.updateReport("initializeJelloDisplayScope() method failed on a command "
								+ "download exception for: "
								+ scopeSetupCommandList[i]);

				++this.scopeErrorCount;

				// Re-enters this method after the 45 second wait, which again waits on fluxing
				// before touching the scope.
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

		// Reached only after every command was sent, and clears the shared counter.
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

		// A one-entry event list, so the channel follows a single event.
		final int[] D_AP10M3Event = { 121 };

		// Each call builds a new TimerChannel and replaces the field; a channel set up earlier is
		// not turned off here.
		this.D_AP10M3 = new TimerChannel("D:AP10M3");

		// Name, events, delay, then timerOn(true): the channel is switched on only after it is
		// fully configured.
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

		// 1 * 1e-3 evaluates to 0.001.
		this.D_MOUNTT.setDelay(1 * 1e-3);

		// Switched on right after its delay is set, before D:MOUNTM is built.
		this.D_MOUNTT.timerOn(true);

		// D_MOUNTM timer setup...
		this.D_MOUNTM = new TimerChannel("D:MOUNTM");

		this.D_MOUNTM.setEvents(this.D_MOUNTM_EVENT);

		// The same order as D:MOUNTT: events, then delay, then switched on.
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
		// Settings are enabled on the disposition before the job is built from it.
		sinkItem.enableSettings(true);

		// create & initialize device strings
		final AcceleratorDevicesItem readingItemList = new AcceleratorDevicesItem();

		// fill in info in the local device array
		for (int i = 0; i < deviceNames.length; ++i) {
			// deviceValues is read at the same index as deviceNames, so it must be at least as
			// long or this throws ArrayIndexOutOfBoundsException.
			final Double deviceValueAsDouble = new Double(deviceValues[i]);
			// Each device gets the fixed arguments 13, 0, 0 and a SettingHolder for its value. An
			// empty name array builds a job with no devices.
			readingItemList
					.addDevice(new AcceleratorDevice(deviceNames[i], 13, 0, 0,
							new SettingHolder(deviceValueAsDouble)));
		}

		// create an event holder...for a one time only setting
		final OnceImmediateEvent readingEventHolder = new OnceImmediateEvent();

		// A new job control per call, so setting jobs share no control object.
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

		// Only the name is given here, unlike the setting path, which adds fixed numbers and a
		// value holder.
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

		// Tested separately from eventType 2, so for the values 1 and 2 exactly one of the two
		// tests builds the job.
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
			
			// Starting here rather than inside each branch means one start call covers both event
			// types.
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
	
	// The name is fetched before the status test, so a null target throws even for a failed
	// setting.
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
	    // check on A:MXAD00
	    if (devName.compareTo("A:MXAD00") == 0) {
		// A wrong value here rewrites all four mux switches, not just this one. With
		// V_APSMOD_CURRENT_VALUE at 7.0 the stacking set {11, 3, 4, 6} is sent, and at 12.0 the
		// extraction set {13, 7, 7, 7}. Any other value makes no correction.
		if ((value != 11.0)
			&& (this.V_APSMOD_CURRENT_VALUE == 7.0)) {
		    if (FluxCapacitorCalculate.classBugs)
			this.clientLog
				.updateReport("Setting Flux Capacitor mux switches for switch A:MXADOO.  Setting incorrect at: "
					+ value);

		    // Each mismatch starts a new setting job for all four switches, so four wrong switches
		    // in one round of replies start four jobs.
		    setACNETDevices(this.deviceNames,
			    this.stackingDeviceValues,
			    "Setting Flux Capacitor mux switches");
		}

		// The mode cannot be 7.0 and 12.0 at once, so at most one of the two corrections runs per
		// reply.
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

	    // check on A:MXAD01
	    if (devName.compareTo("A:MXAD01") == 0) {
		// Example: in mode 7.0 a reported 3.0 passes and 5.0 sends the stacking set; in mode 12.0
		// the expected value is 7.0 instead.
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

	    // check on A:MXAD02
	    if (devName.compareTo("A:MXAD02") == 0) {
		// Stacking expects 4.0 for this switch, the third entry of stackingDeviceValues.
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

	    // check on A:MXAD03
	    if (devName.compareTo("A:MXAD03") == 0) {
		// Stacking expects 6.0, the last entry of stackingDeviceValues, and extraction expects 7.0
		// as for switches 01 and 02.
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
    }

	/**
	 * Writes four rows, keyed by A:APSHOT and A:SHTNUM, to the position, intensity,
	 * position-validate and intensity-validate tables, in that order. Each row holds exactly 69
	 * values, so each array needs at least 69 entries.
	 */
	public void writeDataBaseRecord() {
		if (classBugs)
			clientLog.updateReport("writeDataBaseRecord() called");

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " writeDataBaseRecord()");

		// The debug dump walks each array's full length, while each insert below always takes
		// exactly 69 values.
		if (classBugs) {
			if (classBugs)
				System.out.println("Positions" + "\n");
			for (int i = 0; i < gev8Positions.length; i++) {
				if (classBugs)
					System.out.println("i = " + i + " " + gev8Positions[i]);
			}

			if (classBugs)
				System.out.println("\n\nIntensities" + "\n");

			for (int i = 0; i < gev8Intensities.length; i++) {
				if (classBugs)
					System.out.println("i = " + i + " " + gev8Intensities[i]);
			}

			if (classBugs)
				System.out.println("\n\nPosition Validations" + "\n");
			for (int i = 0; i < gev8PositionValidate.length; i++) {
				if (classBugs)
					System.out.println("i = " + i + " "
							+ gev8PositionValidate[i]);
			}

			if (classBugs)
				System.out.println("\n\nIntensity Validations" + "\n");
			for (int i = 0; i < gev8IntensityValidate.length; i++) {
				if (classBugs)
					System.out.println("i = " + i + " "
							+ gev8IntensityValidate[i]);
			}
		}

		// Each table's statement begins with the same two keys, a_apshot then a_shtnum, both
		// narrowed to float. Example: 1234.0 and 3.0 give values ( 1234.0, 3.0, followed by the
		// slot values.
		StringBuffer command = null;
		// gev8_bpm_positions table insert (69 bpms)
		command = new StringBuffer("insert into appdb.appuser."
				+ "gev8_bpm_positions" + " values ( " + (float) a_apshot
				+ ", " + (float) a_shtnum + ", ");

		if (classBugs)
			System.out.println("Positions" + "\n");

		// Fixed at 69, not the array length, so every row has two keys plus 69 values, 71 in all.
		for (int i = 0; i < 69; i++) {

			if (classBugs)
				System.out.println("i = " + i + " " + gev8Positions[i]);

			// Values are narrowed to float in the text of the statement, and a_apshot and a_shtnum
			// are narrowed the same way.
			command.append((float) gev8Positions[i]);

			// No comma after the 69th value, so the count of values matches the columns.
			if (i < 68)
				command.append(", ");
		}

		// Closes the value list; the statement holds only the numeric text built here.
		command.append(" )");

		if (classBugs)
			System.out.println(command);

		try {
			// Any exception from the update is caught below, so a database failure never reaches
			// reading(), which has already cleared the done bits.
			ADBS.executeUpdate(command.toString());

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ "Database bpm positions table written to sucessfully");

			if (classBugs)
				clientLog
						.updateReport("Database bpm positions table written to sucessfully"
								+ " for A:APSHOT: "
								+ a_apshot
								+ " A:SHTNUM: "
								+ a_shtnum);

		} catch (Exception e) {
			// The stack trace always goes to stderr, while the log line depends on classBugs.
			e.printStackTrace();
			if (classBugs)
				clientLog.updateReport("Error writting database bpm positions");
			// Returning here means the later tables are not written for this shot. Rows already
			// inserted stay in place.
			return;
		}

		// gev8_bpm_intensities table insert
		command = new StringBuffer("insert into appdb.appuser."
				+ "gev8_bpm_intensities" + " values ( " + (float) a_apshot
				+ ", " + (float) a_shtnum + ", ");

		if (classBugs)
			System.out.println("Intensities" + "\n");

		for (int i = 0; i < 69; i++) {

			if (classBugs)
				System.out.println("i = " + i + " " + gev8Intensities[i]);

			// Example: an intensity of 1.23456789012 is written as 1.2345679 after the float
			// narrowing.
			command.append((float) gev8Intensities[i]);

			if (i < 68)
				command.append(", ");

		}

		command.append(" )");

		if (classBugs)
			System.out.println(command);

		try {
			// Runs only after the positions row was inserted.
			ADBS.executeUpdate(command.toString());

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Database bpm intensities table written to sucessfully");

			if (classBugs)
				clientLog
						.updateReport("Database bpm intensities table written to sucessfully"
								+ " for A:APSHOT: "
								+ a_apshot
								+ " A:SHTNUM: "
								+ a_shtnum);

		} catch (Exception e) {
			e.printStackTrace();
			if (classBugs)
				clientLog
						.updateReport("Error writting database bpm intensities");
			return;
		}

		// gev8_bpm_pos_validate_all table insert
		command = new StringBuffer("insert into appdb.appuser."
				+ "gev8_bpm_pos_validate_all" + " values ( "
				+ (float) a_apshot + ", " + (float) a_shtnum + ", ");

		if (classBugs)
			System.out.println("Position validate" + "\n");

		for (int i = 0; i < 69; i++) {

			if (classBugs)
				System.out.println("i = " + i + " " + gev8PositionValidate[i]);

			// Flags are appended as ints, so this row holds the text 0 or 1 rather than float
			// values.
			command.append(gev8PositionValidate[i]);

			if (i < 68)
				command.append(", ");
		}

		command.append(" )");

		if (classBugs)
			System.out.println(command);

		try {
			// Runs only after both value rows were inserted.
			ADBS.executeUpdate(command.toString());

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Database bpm pos validations table written to sucessfully");

			if (classBugs)
				clientLog
						.updateReport("Database bpm pos validations table written to sucessfully"
								+ " for A:APSHOT: "
								+ a_apshot
								+ " A:SHTNUM: "
								+ a_shtnum);

		} catch (Exception e) {
			e.printStackTrace();
			if (classBugs)
				clientLog
						.updateReport("Error writting database bpm pos validations");
			return;
		}

		// gev8_bpm_int_validate_all table insert
		command = new StringBuffer("insert into appdb.appuser."
				+ "gev8_bpm_int_validate_all" + " values ( "
				+ (float) a_apshot + ", " + (float) a_shtnum + ", ");

		if (classBugs)
			System.out.println("Intensity validate" + "\n");

		for (int i = 0; i < 69; i++) {

			if (classBugs)
				System.out
						.println("i = " + i + " " + gev8IntensityValidate[i]);

			command.append(gev8IntensityValidate[i]);

			if (i < 68)
				command.append(", ");

		}

		command.append(" )");

		if (classBugs)
			System.out.println(command);

		try {
			// The last insert; reaching it means the other three rows were written for this shot.
			ADBS.executeUpdate(command.toString());

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Database bpm int validations table written to sucessfully");

			if (classBugs)
				clientLog
						.updateReport("Database bpm int validations table written to sucessfully"
								+ " for A:APSHOT: "
								+ a_apshot
								+ " A:SHTNUM: "
								+ a_shtnum);

		} catch (Exception e) {
			e.printStackTrace();
			if (classBugs)
				clientLog
						.updateReport("Error writting database bpm int validations");
			// This return is at the end of the method and changes nothing beyond ending it as
			// usual.
			return;
		}

	}

	/**
	 * Formats the current time in the default locale on each call.
	 */
	public static String timeStamper() {
		Date date = new Date();
		return (DateFormat.getDateTimeInstance()).format(date);

	}

	/**
	 * Reads scope traces two, three and four, then derives the flux, phase, bunch train and gap
	 * values and writes them to the devices. Any read failure or null trace clears the fluxing
	 * flag, restarts scope setup and ends the pass without computing anything.
	 */
	private void doFluxCapacitorCalculatation() {
		// mark the calculation as in progress
		fluxing = true;

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " doFluxCapacitorCalculatation() method called");

		// first get trace two waveform data (500 points from point 1) - on
		// problems re-initialize the scope
		scaledTrace2WaveformDataPoints = null;

		// Each channel read passes the channel number followed by 500, 1, 500. A thrown exception
		// takes the reinitialize path below.
		try {
			scaledTrace2WaveformDataPoints = fluxCapacitorScope
					.tds3xxxReadChannel(2, 500, 1, 500);
		} catch (Exception e) {
			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Trouble getting scope trace two data.  An exception occured.  Reintializing the scope.");

			clientLog
					.troubleReport(" Trouble getting scope trace two data."
							+ "  An exception occured.  Reintializing the scope.");

			// The flag is set and fluxing is cleared before reinitializing, so that other code
			// sees the scope as being set up and not mid-calculation.
			initializingFluxCapScope = true;
			// Cleared before reinitializing, so a Jello setup waiting on this flag is not held
			// while the flux scope setup runs.
			fluxing = false;
			// Runs the full scope setup on this thread before returning, so the 0x81 handler is
			// held for its length.
			initializeFluxCapacitorScope();
			return;
		}

		// short pause between scope reads
		try {
			// Interruption is only printed, and the next read goes ahead anyway.
			Thread.sleep(200L);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// get trace three waveform data
		scaledTrace3WaveformDataPoints = null;

		try {
			scaledTrace3WaveformDataPoints = fluxCapacitorScope
					.tds3xxxReadChannel(3, 500, 1, 500);
		} catch (Exception e) {
			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Trouble getting scope trace three data.  An exception occured.  Reintializing the scope.");

			clientLog
					.troubleReport(" Trouble getting scope trace three data."
							+ "  An exception occured.  Reintializing the scope.");

			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		// short pause between scope reads
		try {
			Thread.sleep(200L);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// get trace four waveform data
		scaledTrace4WaveformDataPoints = null;

		try {
			scaledTrace4WaveformDataPoints = fluxCapacitorScope
					.tds3xxxReadChannel(4, 500, 1, 500);
		} catch (Exception e) {
			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " Trouble getting scope trace four data.  An exception occured.  Reintializing the scope.");

			clientLog
					.troubleReport(" Trouble getting scope trace four data."
							+ "  An exception occured.  Reintializing the scope.");

			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		// Only a debug message; the null tests that follow decide what happens.
		if ((scaledTrace2WaveformDataPoints != null)
				&& (scaledTrace3WaveformDataPoints != null)
				&& (scaledTrace4WaveformDataPoints != null)) {

			if (classBugs)
				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " Scope traces 2, 3 & 4 have been collected "
							+ "with no errors or exceptions");

		}

		// all data must be good to compute the data else set the devices to 0
		if (scaledTrace2WaveformDataPoints == null) {

			// The null tests come after all three reads, so a null trace still costs the full read
			// sequence with its two 200 ms pauses.
			clientLog
					.troubleReport("this.scaledTrace2WaveformDataPoints = null");

			try {
				// Null data zeroes the result devices, unlike the exception paths above, which
				// reinitialize without zeroing.
				setDevicesToZero();
			} catch (Exception ex) {
				if (classBugs)
					clientLog
							.troubleReport("Time: "
									+ timeStamper()
									+ " Could not set D:INJFLX, D:INJPHS, D:FLXPSA, D:FLXRMS, D:FLXBTL, D:FLXGAP, D:FLXBBK, D:FLXGBK to 0.0 on null data for trace two ");
			}

			// Marked as initializing before the call, as on the exception paths.
			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		if (scaledTrace3WaveformDataPoints == null) {

			clientLog
					.troubleReport("this.scaledTrace3WaveformDataPoints = null");

			try {
				setDevicesToZero();
			} catch (Exception ex) {
				if (classBugs)
					clientLog
							.troubleReport("Time: "
									+ timeStamper()
									+ " Could not set D:INJFLX, D:INJPHS, D:FLXPSA, D:FLXRMS, D:FLXBTL, D:FLXGAP, D:FLXBBK, D:FLXGBK to 0.0 on null data for trace three ");
			}

			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		if (scaledTrace4WaveformDataPoints == null) {

			clientLog
					.troubleReport("this.scaledTrace4WaveformDataPoints = null");

			try {
				setDevicesToZero();
			} catch (Exception ex) {
				if (classBugs)
					clientLog
							.troubleReport("Time: "
									+ timeStamper()
									+ " Unable to determine D:FLXR2T because of no trace four data");
			}

			initializingFluxCapScope = true;
			fluxing = false;
			initializeFluxCapacitorScope();
			return;
		}

		// get D:FLXEDL else keep the current value
		flxr2tTime1 = 0.0;

		try {
			// If the read fails, the previous threshold is kept. It starts at 0.02.
			d_flxedl = fluxCapacitorAcnetDevices[7].getScaled();
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not get D:FLXEDL value " + ex.toString());

		}

		if (classBugs)
			System.out.println("Time: " + timeStamper() + " this.z_flxedl = "
					+ d_flxedl + "\n");

		// find the time of the first trace four point above D:FLXEDL
		for (int i = 0; i < 500; i++) {

			// Column 0 holds the time in seconds and column 1 holds the value. All loops here
			// assume each trace has at least 500 rows.
			if ((scaledTrace4WaveformDataPoints[i][1] > d_flxedl)) {

				flxr2tTime1 = scaledTrace4WaveformDataPoints[i][0];

				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " flxr2tTime1 = " + flxr2tTime1 + "\n");

				// The break keeps the earliest crossing. With no crossing flxr2tTime1 stays 0.0,
				// so D:FLXR2T becomes time0 itself in nanoseconds.
				break;
			}
		}

		// determine the bunch train and gap lengths for BPM data attached to
		// trace two
		trailingEdgeLocation = 0;

		// Every per-pass result is reset before scanning, so nothing from an earlier pass carries
		// into this one.
		summedTraceTwoValue = 0.0;

		edgeDetected = false;

		flxr2tTime2 = 0.0;

		gapLengthTime = 0.0;

		bunchTrainLengthTime = 0.0;

		time2 = 0.0;

		time1 = 0.0;

		time0 = 0.0;

		// only find trace above definition of D:FLXEDL
		for (int i = 0; i < 500; i++) {

			// Because the loop breaks at the trailing edge, the flux sum covers exactly the
			// samples from the leading edge up to, but not including, that edge.
			if ((scaledTrace2WaveformDataPoints[i][1] > d_flxedl)) {

				summedTraceTwoValue = summedTraceTwoValue
						+ scaledTrace2WaveformDataPoints[i][1];

				// Only the first point above the threshold sets time0 and D:FLXR2T. Later points
				// only add to the flux sum.
				if (!edgeDetected) {

					edgeDetected = true;

					time0 = scaledTrace2WaveformDataPoints[i][0];

					flxr2tTime2 = time0 - flxr2tTime1;

					flxr2tTime2 = flxr2tTime2 * 1e9;// nsec

					if (classBugs)
						System.out.println("Time: " + timeStamper()
								+ " D_FLXR2T = " + flxr2tTime2 + "\n");

					// A failed write is only printed, and the scan continues.
					try {
						// D:FLXR2T in nsec
						fluxCapacitorAcnetDevices[13]
								.putScaled(flxr2tTime2);
					} catch (Exception ex) {
						System.err.println("Time: " + timeStamper()
								+ " Could not set D:FLXR2T value "
								+ ex.toString());

					}
				}
			}

			/*
			 * find the first point below D:FLXEDL after edge detection - its
			 * index is the end time for bunch train - theoretically continuous
			 * signal after first edge beginning with the leading edge of the
			 * scope trace
			 */
			if ((edgeDetected)
					&& (scaledTrace2WaveformDataPoints[i][1] <= d_flxedl)) {

				// Saved so the gap search can start from the trailing edge rather than from index
				// 0.
				trailingEdgeLocation = i;
				time1 = scaledTrace2WaveformDataPoints[i][0];

				// seconds
				bunchTrainLengthTime = time1 - time0;

				// The break ends the scan, so no later sample adds to the flux sum.
				break;
			}
		}

		// only find trace below the negative of D:FLXEDL
		for (int i = trailingEdgeLocation; i < 500; i++) {

			// find the first point below negative D:FLXEDL after edge detection
			// - its index is the end time for the gap between bunch trains

			if ((edgeDetected)
					&& (scaledTrace2WaveformDataPoints[i][1] <= d_flxedl * -1.)) {

				// Overwritten with the gap end, so the trace-three sums below run up to the gap
				// end, not the bunch-train end.
				trailingEdgeLocation = i;
				time2 = scaledTrace2WaveformDataPoints[i][0];

				// seconds
				gapLengthTime = time2 - time1;

				break;
			}
		}

		// When no trailing edge was found, the length stays 0.0 and D:FLXBTL and D:FLXBBK are not
		// written, so they keep their last values. The same holds for the gap devices below.
		if (bunchTrainLengthTime != 0.0) {

			// Example: a train from 1.0e-6 s to 6.0e-6 s lasts 5.0e-6 s, which becomes 5.0
			// microseconds.
			bunchTrainLengthTime = bunchTrainLengthTime * 1e6;// microseconds

			try {
				fluxCapacitorAcnetDevices[9]
						.putScaled(bunchTrainLengthTime);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set D:FLXBTL value " + ex.toString());
			}

			// length in buckets of 18.83 nsec
			try {
				// Microseconds times 1000 gives nanoseconds before dividing by 18.83. Example: 5.0
				// microseconds gives 5000 / 18.83, about 265.5 buckets.
				fluxCapacitorAcnetDevices[11]
						.putScaled((bunchTrainLengthTime * 1000.) / 18.83);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set D:FLXBBK value " + ex.toString());
			}

		}

		if (gapLengthTime != 0.0) {

			// Example: a gap of 2.5e-7 s becomes 250 ns here.
			gapLengthTime = gapLengthTime * 1e9;// nanoseconds

			try {
				fluxCapacitorAcnetDevices[10]
						.putScaled(gapLengthTime);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set D:FLXGAP value " + ex.toString());
			}

			try {
				// The gap is already in nanoseconds here. For example, 250 ns / 18.83 ≈ 13.3
				// buckets.
				fluxCapacitorAcnetDevices[12]
						.putScaled(gapLengthTime / 18.83);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set D:FLXGBK value " + ex.toString());
			}
		}

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " bunchTrainLengthTime = " + bunchTrainLengthTime + "\n");

		if (classBugs)
			System.out.println("Time: " + timeStamper() + " gapLengthTime = "
					+ gapLengthTime + "\n");

		if (classBugs)
			System.out
					.println("Time: "
							+ timeStamper()
							+ " Bunch Train Length Buckets = "
							+ ((bunchTrainLengthTime * 1000.) / 18.83) + "\n");

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " Gap Length Buckets = " + (gapLengthTime / 18.83) + "\n");

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " this.summedTraceTwoValue = " + summedTraceTwoValue
					+ "\n");

		// D:INJFLX
		try {
			// Written on every pass that reaches here, even when the sum is 0.0 because no sample
			// crossed the threshold.
			fluxCapacitorAcnetDevices[1]
					.putScaled(summedTraceTwoValue);
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set D:INJFLX value " + ex.toString());

		}

		// compute the injected phase
		rmsPhaseValue = 0.0;

		summedTraceThreeValue = 0.0;

		// sum the phase trace
		if (scaledTrace3WaveformDataPoints != null) {
			// This sums from index 0 up to, but not including, the trailing edge. If no edge was
			// found, the range is empty and the sum stays 0.0.
			for (int i = 0; i < trailingEdgeLocation; i++) {

				summedTraceThreeValue = summedTraceThreeValue
						+ scaledTrace3WaveformDataPoints[i][1];
			}
		}

		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " this.summedTraceThreeValue = " + summedTraceThreeValue
					+ "\n");

		// compute the variance
		for (int i = 0; i < trailingEdgeLocation; i++) {

			// The mean is summedTraceThreeValue / trailingEdgeLocation, recomputed each step.
			// Example: samples 1 and 3 with a count of 2 have mean 2, each adds 1/2, the variance
			// is 1 and the rms is 1.
			rmsPhaseValue = rmsPhaseValue + Math.pow(
					(scaledTrace3WaveformDataPoints[i][1] - summedTraceThreeValue
							/ trailingEdgeLocation), 2.) / trailingEdgeLocation;
		}

		// sqrt of variance is rmsPhaseValue
		rmsPhaseValue = Math.sqrt(rmsPhaseValue);

		// Converted to degrees with the same factor as the injected phase.
		rmsPhaseValue = 57.29577951308232 * Math.atan2(rmsPhaseValue,
				summedTraceTwoValue);

		// Z:FLXRMS
		try {
			// Written even when the range was empty; the rms is then 0, which atan2 turns into 0
			// degrees whenever the flux sum is not negative.
			fluxCapacitorAcnetDevices[6]
					.putScaled(rmsPhaseValue);
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set Z:FLXRMS value " + ex.toString());
		}

		// Z:INJPHS
		double injectedPhase = 57.29577951308232 * Math.atan2(
				summedTraceThreeValue, summedTraceTwoValue);

		// seed the average phase on the first pass
		if (firstCall) {
			// firstCall is static, so only the first pass in the JVM seeds the average; any other
			// instance starts from its own 0.0 average without seeding.
			averagePhaseValue = injectedPhase;

			if (classBugs)
				System.out
						.println("Time: "
								+ timeStamper()
								+ " First time through doFluxCapacitorCalculatation() method.  Setting average phase to injected phase");

			firstCall = false;
		}

		try {
			// Example: equal trace sums give atan2 of 45 degrees, and a negative trace-three sum
			// gives a negative phase.
			fluxCapacitorAcnetDevices[0]
					.putScaled(injectedPhase);
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set Z:INJPHS value " + ex.toString());
		}

		// Z:FLXPSA
		if (classBugs)
			System.out.println("Time: " + timeStamper()
					+ " Calculating average phase = " + summedTraceThreeValue
					+ "\n");

		// A failed read prints a stack trace and leaves the count at 0.0, which skips both the
		// averaging and the reset below.
		double numberOf29Events = 0.;
		try {
			numberOf29Events = fluxCapacitorAcnetDevices[2]
					.getScaled();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (numberOf29Events > 0.) {
			// This is a running mean weighted by 1/N. For example, an average of 10, an injected
			// phase of 14 and N = 4 give (14 - 10) / 4 + 10 = 11. A count of zero, or a failed
			// read, leaves the average unchanged.
			averagePhaseValue = (injectedPhase - averagePhaseValue)
					/ numberOf29Events + averagePhaseValue;
		}

		try {
			// The average is written before the negative-count reset, so on a reset pass the
			// device gets the unchanged average and the reseeded value appears only on the next
			// pass.
			fluxCapacitorAcnetDevices[5]
					.putScaled(averagePhaseValue);
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not set Z:FLXPSA value " + ex.toString());
		}

		// a negative event count resets the average
		if (numberOf29Events < 0.0) {
			// Example: a count of -4 reseeds the average with this pass's phase and writes 4 back
			// to index 2.
			averagePhaseValue = injectedPhase;

			numberOf29Events = Math.abs(numberOf29Events);

			try {
				fluxCapacitorAcnetDevices[2]
						.putScaled(numberOf29Events);
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not set new Z:FLX29S value " + ex.toString());
			}

		}

		/*
		 * Get the value of the D:FLXFDB Feedback Enable Flag - if it's 1.0 do
		 * feedback
		 */
		double doFeedback = 0.0;

		// A failed read leaves 0.0, which skips feedback.
		try {
			doFeedback = fluxCapacitorAcnetDevices[4]
					.getScaled();
		} catch (Exception ex) {
			System.err.println("Time: " + timeStamper()
					+ " Could not get Z:FLXFDB value " + ex.toString());
		}

		// Only an exact 1.0 enables feedback. Any other value, or a failed read, skips it.
		if (doFeedback == 1.0) {

			if (classBugs)
				System.out.println("Time: " + timeStamper() + " doFeedback = "
						+ doFeedback + "\n");

			// Get D:FLXFGN - the filter gain applied to the phase difference

			double filterGain = 0.0;

			try {
				filterGain = fluxCapacitorAcnetDevices[3]
						.getScaled();
			} catch (Exception ex) {
				System.err.println("Time: " + timeStamper()
						+ " Could not get Z:FLXFGN value " + ex.toString());
			}

			// A gain outside (0, 1], including the 0.0 left by a failed read, leaves D:R1LLPS
			// unchanged.
			if ((filterGain > 0.0) && (filterGain <= 1.0)) {

				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " filterGain = " + filterGain + "\n");

				// Get D:FLXPTG - the phase target to compute the difference

				double phaseTarget = 0.0;

				// If the read fails, the target stays 0.0.
				try {
					phaseTarget = fluxCapacitorAcnetDevices[8]
							.getScaled();
				} catch (Exception ex) {
					System.err.println("Time: " + timeStamper()
							+ " Could not get Z:FLXPTG value.  Using 0.0 "
							+ ex.toString());
				}

				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " phaseTarget = " + phaseTarget + "\n");

				// The setting builds on the last D:R1LLPS value read, so each pass moves it by gain
				// times the phase error. For example, 0.0 - 0.5 * (12.0 - 10.0) gives -1.0.
				rfDeviceSettingValue[0] = D_R1LLPS
						- filterGain * (averagePhaseValue - phaseTarget);

				// Set D:R1LLPS
				if (classBugs)
					System.out.println("Time: " + timeStamper()
							+ " Trying to set D:R1LLPS to = "
							+ rfDeviceSettingValue[0] + "\n");

				// The D_R1LLPS field is not changed here; it changes only when setting() reports
				// D:R1LLPS, so passes before that report all start from the same base.
				setACNETDevices(rfDeviceName, rfDeviceSettingValue,
						"Setting D:R1LLPS");
			}
		}

		// flags back to false
		fluxing = false;

	}

	/**
	 * Closes the scope session if one is still open. The field is nulled so a second call does
	 * nothing.
	 */
	@Override
	protected void finalize() {
		// insure scope session gets closed
		if (fluxCapacitorScope != null) {
			fluxCapacitorScope.onClose();
			fluxCapacitorScope = null;
		}
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean onOff) {
		// Static, so one call switches debug output for every instance at once.
		classBugs = onOff;
	}

	/**
	 * Return the string representation of this object, in the standard format
	 * produced by the default implementation of the <tt>Object.toString</tt>
	 * method: the class name, '@' and the hash code in hex.
	 * 
	 * @return a <tt>String</tt> representation of this object
	 */
	@Override
	public String toString() {
		return this.getClass().getName() + "@" + Integer.toHexString(hashCode());
	}
}
