/*
 * Runs a one-dimensional device scan on its own thread. The constructor checks the ranges, looks
 * up the scan device through the database and the scaling factory, and builds the plot frame and
 * the per-measurement-device arrays. start or resume then launches run, which ramps the scan
 * device (and an optional associated device) to the start point. At each step run issues a
 * setting, waits for fresh event counts, averages the readings taken from the shared scanReadings
 * table, plots them and records a ScanDataPoint. Setting completion is signalled by
 * ScanDeviceSettingCallback interrupting the waiting thread; a full ten-second sleep with no
 * interrupt counts as a timeout.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.base.util.Property;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.Scalable;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.service.proto.DAQData;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

/**
 * Implements Runnable so that start can hand this object to a new Thread, which then executes run.
 */
class DoScan implements Runnable, DbServer.Constants {

  /**
   * Volatile because stop clears it from another thread while run is working. The scan loop and
   * the event-wait loop test it between steps, and rampDevices tests it during the initial ramp.
   */
  private volatile boolean scanning = false;
  /**
   * Set true on the failure exits of run. stop uses it to print "Scan Aborted" and optionally
   * restore when scanning has already been cleared by such a failure.
   */
  private volatile boolean abort = false;

  /**
   * Set by resume only when a scan was started before. It makes run continue from the present set
   * readings instead of capturing initial values and ramping to scanStart.
   */
  boolean resumeFlag = false;

  /**
   * True from the first start until the scan completes. resume reads it to decide between a fresh
   * start and a continuation.
   */
  volatile boolean started = false;

  /**
   * Handle of the running scan thread. stop may join it, and both stop and run reset it to null.
   */
  Thread scan = null;

  Color darkGreen = PXIECavityPhase.darkGreen;

  String scanDevice;
  String scanDeviceSet;
  double scanStart;
  double scanStop;
  double scanStepSize;
  String scanXDevice;
  boolean scanXDeviceFlag;
  double plotMin;
  double plotMax;
  /**
   * Either +1 or -1, chosen in the constructor from the scan direction. It multiplies both sides
   * of the loop test in run, so one comparison works whether the scan goes up or down.
   */
  double scanSign = 1.0;
  String assocScanDevice;
  String assocScanDeviceSet;
  double assocScanStart;
  double assocScanStepSize;
  boolean assocPhaseDevice;
  boolean assocScanFlag;
  /**
   * Period, in milliseconds, given to the constructor. It is raised to at least 50 there, and only
   * half of it is kept as waitPeriod.
   */
  int readPeriod;
  /**
   * Sleep time, in milliseconds, between polls of the event counts in run. It is half of
   * readPeriod, or half the measurement period when that is larger.
   */
  int waitPeriod;
  SettingJob scanDeviceSettingJob;
  DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
  boolean restoreInitialCompletion;
  boolean restoreInitialStop;
  /**
   * Magnitude of each increment used by rampDevice and rampDevices. The sign is added per device
   * from the direction of the ramp.
   */
  double initialFinalStepSize;
  /**
   * Number of readings averaged per scan point. It also scales the pause between ramp steps, at 50
   * ms per reading.
   */
  int numMeasurementAverage;
  double measurementPhaseMin;
  double measurementPhaseMax;
  boolean avgOverPhaseDiscontinuity;
  String measurementDevice[];
  double measurementMin[];
  double measurementMax[];
  boolean measurementPhaseDevice[];
  boolean measurementDeviceFlag[];
  /**
   * Per-point scratch flag, reset to true before each point. Any failed range or jump test during
   * the average turns it false and excludes the device at that point.
   */
  boolean goodMeasurement[];
  /**
   * Per-point flag used when averaging over the ±180 boundary. It is cleared when the first
   * reading lies within 45 of zero, and it then stops negative readings from being shifted by 360.
   */
  boolean average360Update[];
  /**
   * First phase reading of the current average. Later readings are compared against it when
   * averaging over the boundary is off.
   */
  double avgFirstMeasurement[];
  boolean measurementPeriodic;
  int measurementDelayOrPeriod;
  int maxMeasurementDevices;
  /**
   * Number of new events the wait device must show before each reading after the first point. The
   * first point uses numEventsToWaitInitial instead.
   */
  int numEventsToWait;
  int numEventsToWaitInitial;
  boolean fakeData[];
  String fakeDataEventDevice[];
  boolean showPoints;
  boolean connectPoints;
  int pointSize;
  int lineWidth;
  boolean grid;
  boolean monitorFlag;
  int monitorType;
  String monitorDevice;
  double monitorMin;
  double monitorMax;

  /**
   * Keys into scanReadings whose update count is watched before each reading. For a fake device
   * this is the event device name given for it, otherwise the measurement device itself.
   */
  String waitMeasurementDevice[];
  /**
   * Keys into scanReadings from which measurement values are read: "FAKE" plus the 1-based index
   * for fake devices, otherwise the device name.
   */
  String measurementReadDevice[];

  /**
   * Index of the first enabled measurement device, whose wait key paces the scan. It stays -1 when
   * none is enabled, which makes the constructor fail and run refuse to start.
   */
  int iiWaitDevice = -1;
  int numPts;
  double scanSet;
  double scanRead;
  long scanReadTimeStamp;
  double scanXRead = 0.0;
  long scanXReadTimeStamp = 0;
  double assocScanSet = 0.0;
  double assocScanRead = 0.0;
  long assocScanReadTimeStamp = 0;
  /**
   * Accumulators for one scan point. They are summed over the average, then divided, or replaced
   * by -1E06 when the device is disabled or excluded.
   */
  double[] measurement;
  long[] measurementTimeStamp;
  /**
   * One entry per completed scan point, appended by run. getData returns this same list.
   */
  ArrayList<ScanDataPoint> scanData = new ArrayList<ScanDataPoint>();

  GuiScanCommunication scanCommunication;

  PhasePlotFrame plotFrame;
  /**
   * Latest readings keyed by device or setting name, filled elsewhere. Every access here
   * synchronizes on the table before calling get.
   */
  Hashtable<String,DAQDataPoint> scanReadings;

  ApplicationMessageWindow messageWindow;

  Random random = new Random();

  /**
   * Scan device setting read when a fresh scan starts. Restores use it only if initialDeviceRead
   * is true.
   */
  double initialScanDevice;
  boolean initialDeviceRead = false;
  /**
   * Counterpart of initialScanDevice for the associated device. Its flag is set only when
   * assocScanFlag is on and the initial read succeeds.
   */
  double assocInitialScanDevice = 0.0;
  boolean assocInitialDeviceRead = false;

  /**
   * Coefficients of the fake-data model a + b·cos((set − c)·π/180) + Gaussian noise scaled by
   * fakeSigma. They are evaluated once per averaged reading for each enabled fake device.
   */
  double[] fakeA;
  double[] fakeB;
  double[] fakeC;
  double fakeSigma;

  /**
   * Becomes true only as the last step of the constructor. Every early return leaves it false, and
   * start and resume then just ask the GUI to press stop.
   */
  boolean initializedOK = false;
  /**
   * Set when the scan loop ends normally. After that, start and resume refuse to run this object
   * again.
   */
  boolean completed = false;

  /**
   * When true, no settings are sent. The loop only sleeps, ramps succeed at once, and the scan, X
   * and associated readbacks are replaced by their set values.
   */
  boolean noSets = false;

  /**
   * Thread doing the start-of-scan ramp, or null. rampDevices compares the current thread against
   * it so that only that ramp gives up when scanning is cleared, while restore ramps keep going.
   */
  private volatile Thread startRampThread = null;

  DoScan(
          String scanDeviceName,
          String scanDeviceSetName,
          double scanStart,
          double scanStop,
          double scanStepSize,
          String scanXDeviceName,
          boolean scanXDeviceFlag,
          double plotMin,
          double plotMax,
          String assocScanDeviceName,
          String assocScanDeviceSetName,
          double assocScanStart,
          double assocScanStepSize,
          boolean assocPhaseDevice,
          boolean assocScanFlag,
          int readPeriod,
          SettingJob scanDeviceSettingJob,
          DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent,
          int numMeasurementAverage,
          double measurementPhaseMin,
          double measurementPhaseMax,
          boolean avgOverPhaseDiscontinuity,
          String[] measurementDeviceNames,
          double[] measurementMinValues,
          double[] measurementMaxValues,
          boolean[] measurementPhaseFlags,
          boolean[] measurementDeviceFlags,
          boolean measurementPeriodic,
          int measurementDelayOrPeriod,
          int numEventsToWait,
          int numEventsToWaitInitial,
          boolean[] fakeDataFlags,
          String[] fakeDataEventDeviceNames,
          boolean showPoints,
          boolean connectPoints,
          int pointSize,
          int lineWidth,
          boolean grid,
          boolean restoreInitialCompletion,
          boolean restoreInitialStop,
          double initialFinalStepSize,
          boolean monitorFlag,
          int monitorType,
          String monitorDeviceName,
          double monitorMin,
          double monitorMax,
          GuiScanCommunication scanCommunication,
          Hashtable<String,DAQDataPoint> scanReadings) {

    // Fetched first because each validation failure below is reported through this window before
    // the constructor returns.
    messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();

    this.scanCommunication = scanCommunication;
    this.plotFrame = scanCommunication.plotFrame;
    this.scanReadings = scanReadings;

    scanDevice = new String(scanDeviceName);
    scanDeviceSet = new String(scanDeviceSetName);
    this.scanStart = scanStart;
    this.scanStop = scanStop;
    // Example: scanStart 10 and scanStop 0 give scanSign -1, while equal or ascending limits keep
    // +1.
    if(scanStart > scanStop) scanSign = -1.0;
    this.scanStepSize = scanStepSize;

    scanXDevice = new String(scanXDeviceName);
    this.scanXDeviceFlag = scanXDeviceFlag;
    this.plotMin = plotMin;
    this.plotMax = plotMax;

    // Each check of this kind returns with initializedOK false. The fields assigned so far stay
    // set, but start will refuse to run.
    if(plotMax < plotMin) {
        messageWindow.severe("Maximums must be greater than Minimums", Color.red);
        initializedOK = false;
        return;
    }

    assocScanDevice = new String(assocScanDeviceName);
    assocScanDeviceSet = new String(assocScanDeviceSetName);
    this.assocScanStart = assocScanStart;
    this.assocScanStepSize = assocScanStepSize;
    this.assocPhaseDevice = assocPhaseDevice;

    this.assocScanFlag = assocScanFlag;

    this.scanDeviceSettingJob = scanDeviceSettingJob;

    this.dmqDeviceReadingCallbackEvent = dmqDeviceReadingCallbackEvent;

    this.restoreInitialCompletion = restoreInitialCompletion;
    this.restoreInitialStop = restoreInitialStop;
    this.initialFinalStepSize = initialFinalStepSize;

    initialScanDevice = 0.0;
    initialDeviceRead = false;
    assocInitialScanDevice = 0.0;
    assocInitialDeviceRead = false;

// Get the device di

    int di = nameToDi(scanDevice);
    // nameToDi returns 0 both on a query error and when no row matches, so 0 is treated here as
    // failure.
    if (di == 0) {
        messageWindow.severe("Error getting di for " + scanDevice, Color.red);
        initializedOK = false;
        return;
    }

// Get the setting pdb

        ReadSetScaling readSetScaling = getReadSetScaling(scanDevice, di, Property.Constants.PRSET.asInt());

        if(readSetScaling == null) {
            messageWindow.severe("Error getting setting pdb for " + scanDevice, Color.red);
            initializedOK = false;
            return;
        }

        // Devices whose setting scaling reports motorDevice are rejected before any scan state is
        // built.
        if(readSetScaling.motorDevice()) {
            messageWindow.severe(scanDevice + " is a Motor Control Device which is not supported in this program", Color.red);
            initializedOK = false;
            return;
        }

    // Example: a readPeriod of 30 is raised to 50, which gives a waitPeriod of 25 ms between count
    // polls.
    if(readPeriod < 50) readPeriod = 50;
    this.readPeriod = readPeriod;
    waitPeriod = readPeriod/2;

    this.numMeasurementAverage = numMeasurementAverage;
    this.measurementPhaseMin = measurementPhaseMin;
    this.measurementPhaseMax = measurementPhaseMax;
    this.avgOverPhaseDiscontinuity = avgOverPhaseDiscontinuity;

    // The names array fixes the device count. The min, max, phase, flag, fake-flag and fake-event
    // arrays passed in are indexed up to the same length and must be at least as long.
    maxMeasurementDevices = measurementDeviceNames.length;

    measurementDevice = new String[maxMeasurementDevices];
    measurementMin = new double[maxMeasurementDevices];
    measurementMax = new double[maxMeasurementDevices];
    measurementPhaseDevice = new boolean[maxMeasurementDevices];
    measurementDeviceFlag = new boolean[maxMeasurementDevices];
    goodMeasurement = new boolean[maxMeasurementDevices];
    avgFirstMeasurement = new double[maxMeasurementDevices];
    average360Update = new boolean[maxMeasurementDevices];
    fakeDataEventDevice = new String[maxMeasurementDevices];
    fakeData = new boolean[maxMeasurementDevices];
    for(int i=0; i<maxMeasurementDevices; i++) {
        measurementDevice[i] = new String(measurementDeviceNames[i]);
        measurementMin[i] = measurementMinValues[i];
        measurementMax[i] = measurementMaxValues[i];

       // This check sits inside the copy loop, so a bad pair returns with later entries still
       // unfilled and initializedOK false.
       if(measurementMaxValues[i] < measurementMinValues[i]) {
           messageWindow.severe("Maximums must be greater than Minimums", Color.red);
           initializedOK = false;
           return;
       }

        measurementPhaseDevice[i] = measurementPhaseFlags[i];
        measurementDeviceFlag[i] = measurementDeviceFlags[i];
        fakeDataEventDevice[i] = new String(fakeDataEventDeviceNames[i]);
        fakeData[i] = fakeDataFlags[i];
    }

    this.measurementPeriodic = measurementPeriodic;
    this.measurementDelayOrPeriod = measurementDelayOrPeriod;
    // For periodic measurements the poll interval grows to half the period when that is longer.
    // Example: readPeriod 100 and period 400 give a waitPeriod of max(50, 200) = 200 ms.
    if(measurementPeriodic) {
        if((measurementDelayOrPeriod/2) > waitPeriod) {
            waitPeriod = measurementDelayOrPeriod/2;
        }
    }
    this.numEventsToWait = numEventsToWait;
    this.numEventsToWaitInitial = numEventsToWaitInitial;

    this.showPoints = showPoints;
    this.connectPoints = connectPoints;
    this.pointSize = pointSize;
    this.lineWidth = lineWidth;
    this.grid = grid;

    this.monitorFlag = monitorFlag;
    // Only 0 and 1 are used by run: 0 checks the monitor after each point and may stop the scan, 1
    // rechecks it before each reading. Any other value falls back to 0.
    if(monitorType < 0 || monitorType > 1) monitorType = 0;
    this.monitorType = monitorType;
    monitorDevice = new String(monitorDeviceName);
    this.monitorMin = monitorMin;
    this.monitorMax = monitorMax;
    if(monitorFlag) {
       if(monitorMax < monitorMin) {
           messageWindow.severe("Maximums must be greater than Minimums", Color.red);
           initializedOK = false;
           return;
       }
    }

    measurement = new double[maxMeasurementDevices];
    measurementTimeStamp = new long[maxMeasurementDevices];

    // Number of points for the plot frame, truncated then plus one. Example: start 0, stop 10,
    // step 0.5 give 20 + 1 = 21 points.
    numPts = (int)Math.abs((scanStart-scanStop)/scanStepSize) + 1;

    // The shared plotFrame reference is emptied before the new frame is built and is set to that
    // frame only afterwards.
    plotFrame = null;

    scanCommunication.plotFrame = plotFrame;

    // The x-axis device name is scanXDevice when X readings are plotted, otherwise the scan
    // device. The remaining arguments are the same in both branches.
    if(scanXDeviceFlag) {
        plotFrame = new PhasePlotFrame(scanXDeviceName,
        plotMin, plotMax, measurementDeviceNames, measurementMinValues, measurementMaxValues,
        measurementPhaseFlags, measurementDeviceFlags, numPts,
        showPoints, connectPoints, pointSize, lineWidth, grid);
    } else {
    plotFrame = new PhasePlotFrame(scanDeviceName,
        plotMin, plotMax, measurementDeviceNames, measurementMinValues, measurementMaxValues,
        measurementPhaseFlags, measurementDeviceFlags, numPts,
        showPoints, connectPoints, pointSize, lineWidth, grid);
    }

    scanCommunication.plotFrame = plotFrame;

    // Defaults for every device: a = 30·index, b = 180, c = 20 and sigma 1. The fixed values after
    // this loop then overwrite indices 0 to 3, so at least four measurement devices are needed to
    // avoid an index error.
    fakeA = new double[maxMeasurementDevices];
    fakeB = new double[maxMeasurementDevices];
    fakeC = new double[maxMeasurementDevices];
    fakeSigma = 1.0;
    for(int i=0; i<maxMeasurementDevices; i++) {
        fakeA[i] = (double)(i*30);
        fakeB[i] = 180.0;
        fakeC[i] = 20.0;
    }
    fakeA[0] = 78.9258;
    fakeB[0] = 60.0998;
    fakeC[0] = -25.3936;
    fakeA[1] = -119.9619;
    fakeB[1] = 128.2758;
    fakeC[1] = -24.4038;
    fakeA[2] = 33.1611;
    fakeB[2] = 192.8620;
    fakeC[2] = -23.5759;
    fakeA[3] = -142.5997;
    fakeB[3] = 308.4107;
    fakeC[3] = -23.3976;

    waitMeasurementDevice = new String[maxMeasurementDevices];
    measurementReadDevice = new String[maxMeasurementDevices];
    // Builds the wait and read keys. Example: a fake device at index 0 waits on its fake event
    // device and reads from "FAKE1", while a real device uses its own name for both.
    for(int i=0; i<maxMeasurementDevices; i++) {
        if(fakeDataFlags[i]) {
            waitMeasurementDevice[i] = new String(fakeDataEventDeviceNames[i]);
            measurementReadDevice[i] = new String("FAKE" + (i+1));
        } else {
            waitMeasurementDevice[i] = new String(measurementDeviceNames[i]);
            measurementReadDevice[i] = new String(measurementDeviceNames[i]);
        }
        // Only the first enabled device is recorded. Example: flags {false, true, true} give
        // iiWaitDevice 1.
        if(iiWaitDevice >= 0) continue;
        if(measurementDeviceFlags[i]) iiWaitDevice = i;
    }

    if(iiWaitDevice < 0) {
        messageWindow.severe("No Measurement Devices", Color.red);
        initializedOK = false;
        return;
    }

    initializedOK = true;

  }

  /**
   * Refuses when construction failed or the scan already completed, and signals the GUI to press
   * stop instead. A second call while scanning is ignored, and the flags are set before the thread
   * starts so run sees scanning true.
   */
  void start() {
    if (!initializedOK || completed) {
        scanCommunication.stopButtonDoClick = true;
        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
        return;
    }

    if (scanning)  return;

    scanning = true;
    abort = false;
    started = true;

    scan = new Thread(this);

    scan.start();
  }

  /**
   * Marks a continuation only when a scan was started before. Otherwise it behaves like a fresh
   * start, with initial capture and the ramp to scanStart.
   */
  void resume() {
    if (!initializedOK || completed) {
        scanCommunication.stopButtonDoClick = true;
        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
        return;
    }

    if (scanning) {
      return;
    }

    if(started) resumeFlag = true;

    start();

  }

  /**
   * Clears scanning so run and any start ramp wind down. newThread selects whether to wait up to
   * ten seconds for the scan thread to exit before the message is shown and settings are restored.
   */
  void stop(boolean newThread) {
    // The flag is captured before it is cleared, so the message below can tell a stop during an
    // active scan from a call made after run already aborted.
    boolean endingScanning = scanning;

    scanning = false;

    if (endingScanning && scan != null && newThread) {
        try {
            scan.join(10*1000);
        } catch (InterruptedException e) {}
    }

    scan = null;

    // An active scan gives "Scan Stopped". An earlier failure (scanning already false with abort
    // set) gives "Scan Aborted". Either case restores initial settings when restoreInitialStop is
    // on, and otherwise only the plot is marked complete.
    if(endingScanning) {
        messageWindow.info("Scan Stopped", darkGreen);
        if(restoreInitialStop) restoreInitialSettings();
    } else if (abort) {
        messageWindow.info("Scan Aborted", darkGreen);
        if(restoreInitialStop) restoreInitialSettings();
    }

    // Called on every path, including when nothing was running.
    plotFrame.plotComplete();

  }

 boolean getScanning() {
     return scanning;
 }

 boolean getAbort() {
     return abort;
 }

 boolean getStarted() {
     return started;
 }

 boolean getInitializedOK() {
     return initializedOK;
 }

 /**
  * Returns the list that run keeps appending to, not a copy.
  */
 ArrayList<ScanDataPoint> getData() {
     return scanData;
 }

 String getAssocScanDevice() {
     return assocScanDevice;
 }

 boolean getAssocScanFlag() {
     return assocScanFlag;
 }

 String getScanDevice() {
     return scanDevice;
 }

 String getScanXDevice() {
     return scanXDevice;
 }

 boolean getScanXDeviceFlag() {
     return scanXDeviceFlag;
 }

 /**
  * Returns the internal array filled in the constructor.
  */
 String[] getMeasurementDevices() {
     return measurementDevice;
 }

 boolean[] getMeasurementDeviceFlags() {
     return measurementDeviceFlag;
 }

  PhasePlotFrame getPlotFrame() {
     return plotFrame;
  }

  /**
   * Sends each saved initial value in a single setting, with no ramp: first the scan device, then
   * the associated device when assocScanFlag is on. Each send uses the register, set, sleep and
   * check pattern, and a device with no saved initial value is only reported.
   */
  void restoreInitialSettingsNoRamp() {
   if(noSets) return;

   int scanFailed = 0;

   if(initialDeviceRead) {
       DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(initialScanDevice));

       // The current thread is stored so that the callback can interrupt the sleep below as soon
       // as the setting reply arrives.
       SettingCommunication scanDeviceSettingCommunication = new SettingCommunication(scanDeviceSet, Thread.currentThread());
       ScanDeviceSettingCallback scanDeviceSettingCallback = new ScanDeviceSettingCallback(scanDeviceSettingCommunication);

       // The callback is registered before setData so that a reply arriving quickly is not missed.
       scanDeviceSettingJob.addDataCallback(scanDeviceSettingCallback);

       try {
           scanDeviceSettingJob.setData(scanDeviceSet, reply);
       } catch (JobException e) {
           messageWindow.severe(scanDevice + " JobException on restoring scan device " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
           messageWindow.severe("       " + e.toString(), Color.red);
           scanFailed = 1;
       };

       // Sleeping the full ten seconds means no reply interrupted it, which is reported as a
       // timeout. An interrupt means the callback ran, and its error field then decides success.
       boolean waitCompleted = true;
       try {
           Thread.sleep(10*1000);
       } catch (InterruptedException e) {
           waitCompleted = false;
       }

        if (waitCompleted) {
            messageWindow.severe(scanDevice + " Setting Timeout in restoring scan device " + scanDeviceSettingCommunication.error + "  " + scanDeviceSettingCommunication.settingComplete, Color.red);
            scanFailed = 1;
        } else {
            if (scanDeviceSettingCommunication.error != 0) {
                messageWindow.severe(scanDevice + " Setting Error in restoring scan device " + scanDeviceSettingCommunication.error + "  " + scanDeviceSettingCommunication.settingComplete, Color.red);
                scanFailed = 1;
            }
        }

        if(scanFailed == 0 ) messageWindow.info(scanDevice + " restored", darkGreen);

        // Unregistered after the wait so that later settings on the same job are not handled by
        // this communication object.
        scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);

    } else {
      messageWindow.severe(scanDevice + " Scan Device not restored because no inital value was read", Color.red);
    }

   // The associated device is restored only when assocScanFlag is set, using the same sequence
   // with its own communication object.
   if(assocScanFlag) {
    int assocScanFailed = 0;
    if (assocInitialDeviceRead) {
           DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(assocInitialScanDevice));

           SettingCommunication assocScanDeviceSettingCommunication = new SettingCommunication(assocScanDeviceSet, Thread.currentThread());
           ScanDeviceSettingCallback assocScanDeviceSettingCallback = new ScanDeviceSettingCallback(assocScanDeviceSettingCommunication);

           scanDeviceSettingJob.addDataCallback(assocScanDeviceSettingCallback);

           try {
               scanDeviceSettingJob.setData(assocScanDeviceSet, reply);
           } catch (JobException e) {
               messageWindow.severe(assocScanDevice + " JobException on restoring associated scan device " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
               messageWindow.severe("       " + e.toString(), Color.red);
               assocScanFailed = 1;
           };

           boolean assocWaitCompleted = true;
           try {
               Thread.sleep(10*1000);
           } catch (InterruptedException e) {
               assocWaitCompleted = false;
           }

            if (assocWaitCompleted) {
                messageWindow.severe(assocScanDevice + " Setting Timeout in restoring associated scan device " + assocScanDeviceSettingCommunication.error + "  " + assocScanDeviceSettingCommunication.settingComplete, Color.red);
                assocScanFailed = 1;
            } else {
                if (assocScanDeviceSettingCommunication.error != 0) {
                    messageWindow.severe(assocScanDevice + " Setting Error in restoring associated scan device " + assocScanDeviceSettingCommunication.error + "  " + assocScanDeviceSettingCommunication.settingComplete, Color.red);
                    assocScanFailed = 1;
                }
           }

            if(assocScanFailed == 0 ) messageWindow.info(assocScanDevice + " restored", darkGreen);

            scanDeviceSettingJob.removeDataCallback(assocScanDeviceSettingCallback);

    } else {
      messageWindow.severe(assocScanDevice + " Scan Device not restored because no inital value was read", Color.red);
    }

   }

  }

  /**
   * Gathers the targets and ramps back to the saved initial values through rampDevices. A device
   * without a saved value keeps an empty set name, and rampDevices skips any name of two
   * characters or fewer, so only read devices move.
   */
  void restoreInitialSettings() {

      String restoreSet = "";
      String restoreName = "";
      double restoreVal = 0.0;
      String assocRestoreSet = "";
      String assocRestoreName = "";
      double assocRestoreVal = 0.0;
      String restoredDevices = "";

      if(noSets) return;

      if(initialDeviceRead) {
          restoreSet = scanDeviceSet;
          restoreName = scanDevice;
          restoreVal = initialScanDevice;
          restoredDevices += restoreName + " ";
          messageWindow.info("Restore Scan " + scanDeviceSet + " to " + initialScanDevice, darkGreen);
      } else {
          messageWindow.severe(scanDevice + " Scan Device not restored because no inital value was read", Color.red);
      }

      if(assocScanFlag) {
          if (assocInitialDeviceRead) {
              assocRestoreSet = assocScanDeviceSet;
              assocRestoreName = assocScanDevice;
              assocRestoreVal = assocInitialScanDevice;
              // The joiner is added only when a scan device name is already present. Example:
              // "SCANDEV " becomes "SCANDEV and ASSOCDEV ".
              if(restoredDevices.length() > 1) restoredDevices += "and ";
              restoredDevices += assocRestoreName + " ";
              messageWindow.info("Restore Assoc " + assocScanDeviceSet + " to " + assocInitialScanDevice, darkGreen);
          } else {
              // The length test mirrors the rule in rampDevices, so the error is not shown when no
              // real associated device name was given.
              if (assocScanDevice.length() > 2) messageWindow.severe(assocScanDevice + " Scan Device not restored because no inital value was read", Color.red);
          }
      }

      // One lockstep ramp moves both devices. Its failure flag chooses between the error line and
      // the "restored" line for the whole list.
      boolean fail = rampDevices(restoreName, restoreSet, restoreVal, assocRestoreName, assocRestoreSet, assocRestoreVal);

      if(fail) {
         messageWindow.severe(restoredDevices + "Not Restored Because of Error", Color.RED);
      } else {
         messageWindow.info(restoredDevices + " restored", darkGreen);
      }


  }

/**
 * Ramps one device from its current set reading in scanReadings (keyed by the set name) to
 * targetSetValue, in steps of initialFinalStepSize. It returns true on missing data, a DAQ error
 * or a failed rampSet, and false when the target is reached or already equal.
 */
public boolean rampDevice(String scanDeviceName, String scanDeviceSetName,
                                   double targetSetValue) {
     DAQDataPoint dataPoint = null;
     synchronized (scanReadings) {
         dataPoint = scanReadings.get(scanDeviceSetName);
     }


    if(dataPoint == null) {
        messageWindow.severe(scanDeviceName + " ramp aborted because of no initial data", Color.red);
        return true;
    }

    if(dataPoint.error != 0) {
        messageWindow.severe(scanDeviceName + " ramp aborted because of DAQ error", Color.red);
        return true;
    }

    // This local sign shadows the scan direction field and describes only this ramp.
    double scanSign = 1.0;
    double initialReading = dataPoint.reading;
    if(targetSetValue < initialReading) {
        scanSign = -1.0;
    } else {
        // An exact match returns at once without sending anything, unlike rampDevices, which still
        // sends one setting.
        if(initialReading == targetSetValue) return false;
        scanSign = 1.0;
    }

    double scanStepSize = scanSign*initialFinalStepSize;

    boolean rampingOn = true;
    double scanSet = initialReading;
    while(rampingOn) {
        // Example: reading 10, target 12, step 0.75 gives sets 10, 10.75, 11.5, then 12.25 fails
        // the test and is replaced by 12, which is sent as the last step.
        if(rampingOn) {
            if((targetSetValue - scanSet)*scanSign <= 0.0) {
                rampingOn = false;
                scanSet = targetSetValue;
            }
            boolean fail = rampSet(scanDeviceName, scanDeviceSetName, scanSet);
            if(fail) {
                return true;
            }
            scanSet = scanSet + scanStepSize;
        }

        try {
           // Pauses between steps on top of rampSet's own wait. Example: an average of 4 gives 200
           // ms.
           Thread.sleep(50*numMeasurementAverage);
        } catch (InterruptedException ee) {}
    }

    return false;
}

/**
 * Ramps the scan and associated devices in lockstep, each from its own reading in scanReadings
 * toward its target. A set name of two characters or fewer skips that device. A missing or
 * erroneous reading for a used device fails the whole ramp before anything is sent, and the return
 * value is true on any failure.
 */
public boolean rampDevices(String scanDeviceName, String scanDeviceSetName,
                                   double targetSetValue, String assocDeviceName,
                                   String assocDeviceSetName,
                                   double assocTargetSetValue) {

    boolean hasScanDevice = false;
    double scanSign = 0.0;
    double scanStepSize = 0.0;
    double initialReading = 0.0;
    double scanSet = 0.0;
    boolean rampingOn = false;
    boolean hasAssocDevice = false;
    double assocScanSign= 0.0;
    double assocScanStepSize = 0.0;
    double assocInitialReading = 0.0;
    double assocScanSet = 0.0;
    boolean assocRampingOn = false;
     DAQDataPoint dataPoint = null;

    // The length test is how callers mark a device as absent: restoreInitialSettings passes empty
    // names for devices without a saved value.
    if(scanDeviceSetName.length() > 2) hasScanDevice = true;
    if(assocDeviceSetName.length() > 2) hasAssocDevice = true;

if(hasScanDevice) 
{
      synchronized (scanReadings) {
            dataPoint = scanReadings.get(scanDeviceSetName);
        }


       if(dataPoint == null) {
           messageWindow.severe(scanDeviceName + " ramp aborted because of no initial data", Color.red);
           return true;
       }

       if(dataPoint.error != 0) {
           messageWindow.severe(scanDeviceName + " ramp aborted because of DAQ error", Color.red);
           return true;
       }

       initialReading = dataPoint.reading;
       // Equal reading and target take the +1 branch. The loop then sends the target once and
       // stops, since the difference times the sign is 0.
       if(targetSetValue < initialReading) {
           scanSign = -1.0;
       } else {
           scanSign = 1.0;
       }

       scanStepSize = scanSign*initialFinalStepSize;
}

if(hasAssocDevice) 
{
      synchronized (scanReadings) {
            dataPoint = scanReadings.get(assocDeviceSetName);
        }

       if(dataPoint == null) {
           messageWindow.severe(assocDeviceName + " ramp aborted because of no initial data", Color.red);
           return true;
       }

       if(dataPoint.error != 0) {
           messageWindow.severe(assocDeviceName + " ramp aborted because of DAQ error", Color.red);
           return true;
       }

       assocInitialReading = dataPoint.reading;
       if(assocTargetSetValue < assocInitialReading) {
           assocScanSign = -1.0;
       } else {
           assocScanSign = 1.0;
       }

       assocScanStepSize = assocScanSign*initialFinalStepSize;
}

 if(hasScanDevice) {
     rampingOn = true;
     scanSet = initialReading;
 }

 if(hasAssocDevice) {
     assocRampingOn = true;
     assocScanSet = assocInitialReading;
 }

 // Each pass sends one setting for each device still ramping, so the device that finishes first
 // simply stops receiving settings. Example: scan 0→2 and associated 0→1, step 1, give scan sets
 // 0,1,2 and associated sets 0,1 over three passes.
 while(rampingOn  ||  assocRampingOn) {
     // Only the start ramp gives up when stop clears scanning. It reports failure, but run checks
     // scanning first and returns quietly.
     if(!scanning && Thread.currentThread() == startRampThread) return true;
     if(rampingOn) {
        if((targetSetValue - scanSet)*scanSign <= 0.0) {
           rampingOn = false;
           scanSet = targetSetValue;
        }
        boolean fail = rampSet(scanDeviceName, scanDeviceSetName, scanSet);
        if(fail) {
             return true;
        }
        scanSet = scanSet + scanStepSize;
     }

     if(assocRampingOn) {
        if((assocTargetSetValue - assocScanSet)*assocScanSign <= 0.0) {
           assocRampingOn = false;
           assocScanSet = assocTargetSetValue;
        }
        boolean fail = rampSet(assocDeviceName, assocDeviceSetName, assocScanSet);
        if(fail) {
             return true;
        }
        assocScanSet = assocScanSet + assocScanStepSize;
     }

     // The pause grows with the averaging count, 50 ms per reading.
     try {
        Thread.sleep(50*numMeasurementAverage);
     } catch (InterruptedException ee) {}
 }

return false;
}

/**
 * Sends one setting and waits for its reply. It returns true on JobException, on a ten-second
 * timeout or on a nonzero error from the callback, and false on success or when noSets is on. The
 * callback is unregistered on every path that sends a setting.
 */
public boolean rampSet(String scanDeviceName, String scanDeviceSetName,
                                   double scanSet) {

  if(noSets) return false;

  DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(scanSet));

  SettingCommunication scanDeviceSettingCommunication = new SettingCommunication(scanDeviceSetName, Thread.currentThread());
  ScanDeviceSettingCallback scanDeviceSettingCallback = new ScanDeviceSettingCallback(scanDeviceSettingCommunication);

  scanDeviceSettingJob.addDataCallback(scanDeviceSettingCallback);

  boolean waitCompleted = true;
  try {
      scanDeviceSettingJob.setData(scanDeviceSetName, reply);
  } catch (JobException e) {
      messageWindow.severe(scanDeviceSetName + " JobException on ramping " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
      messageWindow.severe("       " + e.toString(), Color.red);
      scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
      return true;
  };

  try {
      // This sleep is the wait itself: the callback's interrupt ends it early on a reply, and
      // running to the end means no reply came.
      Thread.sleep(10 * 1000);
  } catch (InterruptedException e) {
      waitCompleted = false;
  }

  if (waitCompleted) {
      messageWindow.severe(scanDeviceName + " Setting Timeout while ramping " + scanDeviceSettingCommunication.error + "  " + scanDeviceSettingCommunication.settingComplete, Color.red);
      scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
      return true;
  } else {
      if (scanDeviceSettingCommunication.error != 0) {
          messageWindow.severe(scanDeviceName + " Setting Error while ramping " + scanDeviceSettingCommunication.error + "  " + scanDeviceSettingCommunication.settingComplete, Color.red);
          scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
          return true;
        }
   }

  scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);

  return false;

}

/**
 * Mailbox between the thread waiting on a setting and the callback handling its reply. error
 * starts nonzero so that only a reply without error makes it 0. The waiting thread reads the
 * fields after its sleep ends, and timeout messages print them unchanged.
 */
class SettingCommunication {

    public Thread thread = null;
    public boolean settingComplete = false;
    public int error = -763;
    public String dataRequest = null;

    SettingCommunication(String request, Thread thread) {
        this.dataRequest = request;
        this.thread = thread;
    }

    /**
     * Puts the error and completion fields back to their starting values, keeping the request name
     * and thread.
     */
    void reset() {
        error = -763;
        settingComplete = false;
    }

}

/**
 * Setting-reply listener registered on scanDeviceSettingJob for a single setting. It ignores
 * replies for other names, records the outcome in its SettingCommunication and wakes the waiting
 * thread.
 */
class ScanDeviceSettingCallback extends TimedNumberCallback {

    SettingCommunication settingCommunication = null;

    ApplicationMessageWindow messageWindow;

    ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
        this.settingCommunication = settingCommunication;
        messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
    }

    void setSettingCommunication(SettingCommunication settingCommunication) {
        this.settingCommunication = settingCommunication;
    }

    @Override
    public void dataChanged(String dataName, TimedNumber timedNumber) {
        // A reply without a name cannot be matched to a request and is dropped silently.
        if(dataName == null) return;

        // With no communication object, or no request name, an error reply is only shown and
        // nothing is recorded or woken.
        if (settingCommunication == null) {
            int error;
            int facility;
            if (timedNumber instanceof TimedError) {
                error = ((TimedError)timedNumber).getErrorNumber();
                facility = ((TimedError)timedNumber).getFacilityCode();
                messageWindow.severe("Error on Set" + facility + " " + error, Color.red);
                messageWindow.severe("       " + ((TimedError)timedNumber).getMessage(), Color.red);
            }
            return;
        }

        if (settingCommunication.dataRequest == null) {
            int error;
            int facility;
            if (timedNumber instanceof TimedError) {
                error = ((TimedError)timedNumber).getErrorNumber();
                facility = ((TimedError)timedNumber).getFacilityCode();
                messageWindow.severe("Error on Set" + facility + " " + error, Color.red);
                messageWindow.severe("       " + ((TimedError)timedNumber).getMessage(), Color.red);
            }
            return;
        }

        // Replies for other settings are skipped, because the same job serves the scan device and
        // the associated device.
        if (!settingCommunication.dataRequest.equals(dataName)) return;

        int errorCode = 0;
        int error;
        int facility;
        // An error reply is shown and converted to a single code from its facility and error
        // number. A normal reply leaves errorCode at 0, which the waiting side reads as success.
        if (timedNumber instanceof TimedError) {
            error = ((TimedError)timedNumber).getErrorNumber();
            facility = ((TimedError)timedNumber).getFacilityCode();
            messageWindow.severe("Error on Set" + facility + " " + error, Color.red);
            messageWindow.severe("       " + ((TimedError)timedNumber).getMessage(), Color.red);
            errorCode = AcnetError.facilityErrorToErrorCode(facility, error);
        }

        // Both fields are written under the object's lock before the interrupt, so the woken
        // thread finds the outcome already stored.
        synchronized (settingCommunication) {
            settingCommunication.error = errorCode;
            settingCommunication.settingComplete = true;
        }

        // Interrupting ends the waiting thread's ten-second sleep early, and its catch block then
        // marks the wait as answered.
        Thread thread = settingCommunication.thread;
        if (thread != null) {
            thread.interrupt();
        }
    }

}

/**
 * Scan body on its own thread. It either captures initial readings and ramps to the start, or, on
 * resume, takes the present set readings. It then loops over points: set, wait for events, average
 * readings, plot, record and advance. Failures set abort, clear scanning and tell the GUI to press
 * stop, while a cleared scanning flag leads to a quiet return.
 */
@Override
public void run() {

    // Guards against running with no enabled measurement device, because the event wait below
    // depends on that device.
    if(iiWaitDevice < 0) {
       scanning = false;
       messageWindow.info("Scan Stopped--no measurement devices", darkGreen);
       scanCommunication.stopButtonDoClick = true;
       scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
       scan = null;
       return;
    }

    // Covers stop being called before the new thread got here.
    if(!scanning) {
       scanning = false;
       messageWindow.info("Scan Stopped", darkGreen);
       scanCommunication.stopButtonDoClick = true;
       scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
       scan = null;
       return;
    }

    // Fresh start. The present set readings are saved so restores can return to them, and the set
    // devices are then ramped to the start values.
    if(!resumeFlag) {
        DAQDataPoint dataPoint = null;
        synchronized (scanReadings) {
            dataPoint = scanReadings.get(scanDeviceSet);
        }
        if(dataPoint == null) {
           messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data", Color.red);
           scanning = false;
           abort = true;
           scanCommunication.stopButtonDoClick = true;
           scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
           return;
        } else {
          if(dataPoint.error != 0) {
           messageWindow.severe("Scan aborting because of DAQ error--No Initial Set Data", Color.red);
           scanning = false;
           abort = true;
           scanCommunication.stopButtonDoClick = true;
           scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
           return;
          } else {
              initialScanDevice = dataPoint.reading;
              initialDeviceRead = true;
              messageWindow.info("Start Scan " + scanDeviceSet + " Initial " + initialScanDevice + " Start " + scanStart, darkGreen);
              scanSet = scanStart;
              // The associated device must have a usable initial set reading too, otherwise the
              // scan aborts before anything moves.
              if(assocScanFlag) {
                dataPoint = null;
                synchronized (scanReadings) {
                   dataPoint = scanReadings.get(assocScanDeviceSet);
                }
                if(dataPoint == null) {
                   messageWindow.severe("Scan aborting because of DAQ error--No Initial Associated Set Data", Color.red);
                   scanning = false;
                   abort = true;
                   scanCommunication.stopButtonDoClick = true;
                   scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                   return;
                } else {
                   if(dataPoint.error != 0) {
                       messageWindow.severe("Scan aborting because of DAQ error--No Initial Associated Set Data", Color.red);
                       scanning = false;
                       abort = true;
                       scanCommunication.stopButtonDoClick = true;
                       scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                       return;
                   } else {
                       assocInitialScanDevice = dataPoint.reading;
                       assocInitialDeviceRead = true;
                       messageWindow.info("Start Assoc " + assocScanDeviceSet + " Initial " + assocInitialScanDevice + " Start " + assocScanStart, darkGreen);
                       assocScanSet = assocScanStart;
                       // Wraps the associated start into the range -180 to 180 for phase devices.
                       // Example: 370 becomes 10, and -200 becomes 160.
                       if(assocPhaseDevice) {
                           while((assocScanSet > 180.0) || (assocScanSet < -180.0)) {
                              if(assocScanSet > 180.0) assocScanSet = assocScanSet - 360.0;
                              if(assocScanSet < -180.0) assocScanSet = assocScanSet + 360.0;
                           }
                       }
                   }
                }
              }
          }
       }
       // Marks this thread as the start ramp so that rampDevices gives up if stop clears scanning
       // mid-ramp. The mark is removed right after the ramp.
       startRampThread = Thread.currentThread();
       boolean fail = rampDevices(scanDevice, scanDeviceSet, scanSet, assocScanDevice, assocScanDeviceSet, assocScanSet);
       startRampThread = null;
       // A stop during the ramp ends here quietly, because stop prints its own message and does
       // the restoring.
       if(!scanning) return;
       if(fail) {
          messageWindow.severe("Scan aborting because of failure to achieve start position", Color.red);
           scanning = false;
           abort = true;
           scanCommunication.stopButtonDoClick = true;
           scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
           return;
       }

    } else {
        DAQDataPoint dataPoint = null;
        synchronized (scanReadings) {
            dataPoint = scanReadings.get(scanDeviceSet);
        }
        if(dataPoint == null) {
           messageWindow.severe("Scan aborting because of DAQ error--No scan device data", Color.red);
           scanning = false;
           abort = true;
           scanCommunication.stopButtonDoClick = true;
           scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
           return;
        } else {
          if(dataPoint.error != 0) {
           messageWindow.severe("Scan aborting because of DAQ error--No scan device data", Color.red);
           scanning = false;
           abort = true;
           scanCommunication.stopButtonDoClick = true;
           scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
           return;
          } else {
              scanSet = dataPoint.reading;
              if(assocScanFlag) {
                dataPoint = null;
                synchronized (scanReadings) {
                   dataPoint = scanReadings.get(assocScanDeviceSet);
                }
                if(dataPoint == null) {
                   messageWindow.severe("Scan aborting because of DAQ error--No associated scan device data", Color.red);
                   scanning = false;
                   abort = true;
                   scanCommunication.stopButtonDoClick = true;
                   scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                   return;
                } else {
                   if(dataPoint.error != 0) {
                       messageWindow.severe("Scan aborting because of DAQ error--No associated scan device data", Color.red);
                       scanning = false;
                       abort = true;
                       scanCommunication.stopButtonDoClick = true;
                       scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                       return;
                   } else {
                       assocScanSet = dataPoint.reading;
                   }
                }
              }
          }
       }
    }

    if(resumeFlag) {
        messageWindow.info("Scan Resumed", darkGreen);
    } else {
        messageWindow.info("Scan Started", darkGreen);
    }

    plotFrame.plotIncomplete();

    // Cleared so a later start takes the fresh-start path unless resume sets it again.
    resumeFlag = false;

    scanCommunication.stopButtonDoClick = false;

    // Only the first point waits numEventsToWaitInitial events. The value is replaced by
    // numEventsToWait at the end of each pass.
    int numEventsToWaitTemp = numEventsToWaitInitial;

    // Both limits are scaled by scanSign. Example: start 10, stop 0, step -2, sign -1: set 10
    // gives -10 ≥ -10 and -10 ≤ 0, sets 8 to 0 also pass, and -2 gives 2 ≤ 0, which is false, so
    // six points run. A resumed set reading outside the range skips the loop and goes straight to
    // completion.
    while( ((scanSet*scanSign) >= (scanStart*scanSign))  &&  ((scanSet*scanSign) <= (scanStop*scanSign)) ) {

      if(noSets) {

         try {
            Thread.sleep(waitPeriod);
         } catch (InterruptedException ee) {}

      } else {

          // The scan setting uses the same register, set, sleep and check pattern as rampSet.
          // Every failure here aborts the scan instead of returning a flag.
          DAQData.Reply reply = TimedNumberFactory.toProto(new TimedDouble(scanSet));

          SettingCommunication scanDeviceSettingCommunication = new SettingCommunication(scanDeviceSet, Thread.currentThread());
          ScanDeviceSettingCallback scanDeviceSettingCallback = new ScanDeviceSettingCallback(scanDeviceSettingCommunication);

          scanDeviceSettingJob.addDataCallback(scanDeviceSettingCallback);

          boolean waitCompleted = true;
          try {
            scanDeviceSettingJob.setData(scanDeviceSet, reply);
          } catch (JobException e) {
            messageWindow.severe(scanDevice + " JobException on set---Scan Aborted " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
            messageWindow.severe("       " + e.toString(), Color.red);
            scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
            scanning = false;
            abort = true;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
          };

          try {
              Thread.sleep(10 * 1000);
          } catch (InterruptedException e) {
              waitCompleted = false;
          }

          if (waitCompleted) {
              messageWindow.severe(scanDevice + " Setting Timeout---Scan Aborted " + scanDeviceSettingCommunication.error + "  " + scanDeviceSettingCommunication.settingComplete, Color.red);
              scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
              scanning = false;
              abort = true;
              scanCommunication.stopButtonDoClick = true;
              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
              return;
          } else {
              if (scanDeviceSettingCommunication.error != 0) {
                  messageWindow.severe(scanDevice + " Setting Error---Scan Aborted " + scanDeviceSettingCommunication.error + "  " + scanDeviceSettingCommunication.settingComplete, Color.red);
                  scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                  scanning = false;
                  abort = true;
                  scanCommunication.stopButtonDoClick = true;
                  scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                  return;
              }
          }

          scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);

          // The associated device is set after the scan device has confirmed, one at a time.
          if(assocScanFlag) {
              reply = TimedNumberFactory.toProto(new TimedDouble(assocScanSet));

              SettingCommunication assocScanDeviceSettingCommunication = new SettingCommunication(assocScanDeviceSet, Thread.currentThread());
              ScanDeviceSettingCallback assocScanDeviceSettingCallback = new ScanDeviceSettingCallback(assocScanDeviceSettingCommunication);

              scanDeviceSettingJob.addDataCallback(assocScanDeviceSettingCallback);

              boolean assocWaitCompleted = true;
              try {
                  scanDeviceSettingJob.setData(assocScanDeviceSet, reply);
              } catch (JobException e) {
                  messageWindow.severe(assocScanDevice + " JobException on set---Scan Aborted " + e.getFacilityCode() + " " + e.getErrorNumber(), Color.red);
                  messageWindow.severe("       " + e.toString(), Color.red);
                  scanDeviceSettingJob.removeDataCallback(assocScanDeviceSettingCallback);
                  scanning = false;
                  abort = true;
                  scanCommunication.stopButtonDoClick = true;
                  scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                  return;
              };

              try {
                  Thread.sleep(10 * 1000);
              } catch (InterruptedException e) {
                  assocWaitCompleted = false;
              }

              if (assocWaitCompleted) {
                  messageWindow.severe(assocScanDevice + " Setting Timeout---Scan Aborted " + assocScanDeviceSettingCommunication.error + "  " + assocScanDeviceSettingCommunication.settingComplete, Color.red);
                  scanDeviceSettingJob.removeDataCallback(assocScanDeviceSettingCallback);
                  scanning = false;
                  abort = true;
                  scanCommunication.stopButtonDoClick = true;
                  scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                  return;
              } else {
                  if (assocScanDeviceSettingCommunication.error != 0) {
                      messageWindow.severe(assocScanDevice + " Setting Error---Scan Aborted " + assocScanDeviceSettingCommunication.error + "  " + assocScanDeviceSettingCommunication.settingComplete, Color.red);
                      scanDeviceSettingJob.removeDataCallback(assocScanDeviceSettingCallback);
                      scanning = false;
                      abort = true;
                      scanCommunication.stopButtonDoClick = true;
                      scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                      return;
                  }
              }

              scanDeviceSettingJob.removeDataCallback(assocScanDeviceSettingCallback);

          }
      }

      // Per-point state is reset before averaging: the sums, the exclusion flag and the 360-shift
      // flag.
      for(int i=0; i<maxMeasurementDevices; i++) {
        measurement[i] = 0.0;
        goodMeasurement[i] = true;
        average360Update[i] = true;
      }

      // Reset because the X readings are summed over the average and divided after the loop.
      scanXRead = 0.0;

      // Takes numMeasurementAverage readings. Each one waits for new events before it reads the
      // devices.
      for(int i=0; i<numMeasurementAverage; i++) {

            for(int j=0; j<maxMeasurementDevices; j++) {
                if(measurementDeviceFlag[j]) {
                    if(fakeData[j]) {
                        // Example: the defaults at index 4 (a 120, b 180, c 20) with a set of 20
                        // give 120 + 180 = 300 plus noise. The loops below wrap this to -60.
                        double dataTemp = fakeA[j] + fakeB[j]*Math.cos(((scanSet - fakeC[j])*Math.PI)/180.0) + random.nextGaussian()*fakeSigma;
                        while(dataTemp > 180.0) {
                            dataTemp = dataTemp - 360.0;
                        }
                        while(dataTemp < -180.0) {
                            dataTemp = dataTemp + 360.0;
                        }
                        TimedDouble dataTemp1 = new TimedDouble(dataTemp);
                        // Post the newly generated data
                        dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[j], dataTemp1);
                    }
                }

            }

            // Baseline update counts, used to detect fresh data: count for the scan device,
            // countWaitDevice for the pacing device.
            long count = 0;
            long countWaitDevice = 0;

            // Counts out-of-range monitor checks for this one reading. It is reset for each
            // reading of the average.
            int bad = 0;
            boolean monitorWait = false;
            if(monitorFlag) {
                // Monitor type 1 repeats the whole event wait until a monitor reading falls within
                // range.
                if(monitorType == 1) {
                    monitorWait = true;
                }
            }
                do {
                   DAQDataPoint dataPoint = null;
                   synchronized (scanReadings) {
                       // The pacing device's count is taken as the baseline before waiting. A
                       // missing entry usually means no events have arrived yet.
                       dataPoint = scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
                   }
                   if(dataPoint == null) {
                       messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                       scanning = false;
                       abort = true;
                       scanCommunication.stopButtonDoClick = true;
                       scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                       return;
                  } else {
                     if(dataPoint.error != 0) {
                           messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                           scanning = false;
                           abort = true;
                           scanCommunication.stopButtonDoClick = true;
                           scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                           return;
                     } else {
                        countWaitDevice = dataPoint.count;
                     }
                  }

                  dataPoint = null;
                  synchronized (scanReadings) {
                    dataPoint = scanReadings.get(scanDevice);
                  }
                  if(dataPoint == null) {
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    abort = true;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                 } else {
                    if(dataPoint.error != 0) {
                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                        scanning = false;
                        abort = true;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                 } else {
                     count = dataPoint.count;
                 }
               }

               try {
                   // One wait period always passes before the counts are polled.
                   Thread.sleep(waitPeriod);
               } catch (InterruptedException ee) {}

               boolean waitingOnWaitDevice = true;
               boolean waitingOnScanDevice = true;
               int waitCount;
               boolean done = true;
               waitCount = 0;
               // Polls until the pacing device has advanced by numEventsToWaitTemp and the scan
               // device by at least one. Each condition is dropped once met, so only the other one
               // is read afterwards.
               do {
                   // A stop during the wait returns without a message, because stop reports it.
                   if(!scanning) return;

                   if(waitingOnWaitDevice) {
                       dataPoint = null;
                       synchronized (scanReadings) {
                           dataPoint = scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
                       }
                       if(dataPoint == null) {
                           messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                           scanning = false;
                           abort = true;
                           scanCommunication.stopButtonDoClick = true;
                           scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                           return;
                       } else {
                          if(dataPoint.error != 0) {
                               messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                               scanning = false;
                               abort = true;
                               scanCommunication.stopButtonDoClick = true;
                               scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                               return;
                          } else {
                              long countNew = dataPoint.count;
                              // A lower count means the counter restarted, so the baseline follows
                              // it down. Example: baseline 100 and a wait of 3 need 103, while a
                              // new count of 5 resets the baseline to 5 and then needs 8.
                              if(countNew < countWaitDevice) countWaitDevice = countNew;
                              if((countNew - countWaitDevice) >= numEventsToWaitTemp) {
                                  waitingOnWaitDevice = false;
                              }
                         }
                       }
                   }

                   if(waitingOnScanDevice) {
                       dataPoint = null;
                       synchronized (scanReadings) {
                           dataPoint = scanReadings.get(scanDevice);
                       }
                       if(dataPoint == null) {
                           messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                           scanning = false;
                           abort = true;
                           scanCommunication.stopButtonDoClick = true;
                           scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                           return;
                       } else {
                          if(dataPoint.error != 0) {
                               messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                               scanning = false;
                               abort = true;
                               scanCommunication.stopButtonDoClick = true;
                               scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                               return;
                          } else {
                              long countNew = dataPoint.count;
                              if(countNew < count) count = countNew;
                              if((countNew - count) >= 1) {
                                  waitingOnScanDevice = false;
                              }
                         }
                       }
                   }
                   done = !(waitingOnWaitDevice || waitingOnScanDevice);

                   if(!done) {
                    try {Thread.sleep(waitPeriod);} catch (InterruptedException x) {}
                    waitCount++;
                    // Gives up after 1800 extra polls. Example: with a waitPeriod of 50 ms that is
                    // about 90 seconds without enough events.
                    if (waitCount > 1800) {
                      messageWindow.severe("Scan aborting because of no events", Color.red);
                        scanning = false;
                        abort = true;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                      return;
                    }
                  }
               } while (!done);

               if(monitorWait) {
                   dataPoint = null;
                   synchronized (scanReadings) {
                       dataPoint = scanReadings.get(monitorDevice);
                   }
                   if(dataPoint == null) {
                       messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                       scanning = false;
                       abort = true;
                       scanCommunication.stopButtonDoClick = true;
                       scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                       return;
                 } else {
                     if(dataPoint.error != 0) {
                           messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                           scanning = false;
                           abort = true;
                           scanCommunication.stopButtonDoClick = true;
                           scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                           return;
                     } else {
                        // Each out-of-range reading repeats the event wait. The reading is
                        // abandoned as an abort on the 21st such check, and an in-range reading
                        // ends the monitor wait.
                        if(dataPoint.reading < monitorMin || dataPoint.reading > monitorMax) {
                            bad = bad + 1;
                            if(bad > 20) {
                                  messageWindow.severe("Scan aborting because of more than 20 bad pulses in a row", Color.red);
                                  scanning = false;
                                  abort = true;
                                  scanCommunication.stopButtonDoClick = true;
                                  scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                  return;
                            }
                        } else {
                            monitorWait = false;
                        }
                    }
                }
            }

            } while (monitorWait);

           // Scan device readback for the record and the x-axis. Only the last reading of the
           // average is kept, and noSets replaces it with the set value.
           DAQDataPoint dataPoint = null;
           synchronized (scanReadings) {
              dataPoint = scanReadings.get(scanDevice);
           }
           if(dataPoint == null) {
              messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
              scanning = false;
              abort = true;
              scanCommunication.stopButtonDoClick = true;
              scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
              return;
           } else {
                if(dataPoint.error != 0) {
                  messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                  scanning = false;
                  abort = true;
                  scanCommunication.stopButtonDoClick = true;
                  scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                  return;
                } else {
                  scanRead = dataPoint.reading;
                  scanReadTimeStamp = dataPoint.timeStamp;
                  if(noSets) scanRead = scanSet;
                }
            }

            // The X device reading is summed over the average, and the sum is divided after the
            // loop.
            if(scanXDeviceFlag) {
                 dataPoint = null;
                 synchronized (scanReadings) {
                     dataPoint = scanReadings.get(scanXDevice);
                 }
                 if(dataPoint == null) {
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    abort = true;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                 } else {
                    if(dataPoint.error != 0) {
                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                        scanning = false;
                        abort = true;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    } else {
                        if(noSets) {
                            scanXRead = scanXRead + scanSet;
                        } else {
                            scanXRead = scanXRead + dataPoint.reading;
                        }
                        scanXReadTimeStamp = dataPoint.timeStamp;
                    }
                 }

            }

            // The associated readback is not averaged: the last reading wins.
            if(assocScanFlag) {
                 dataPoint = null;

                 synchronized (scanReadings) {
                     dataPoint =
                         scanReadings.get(assocScanDevice);
                 }
                 if(dataPoint == null) {
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    abort = true;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                 } else {
                    if(dataPoint.error != 0) {
                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                        scanning = false;
                        abort = true;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    } else {
                        assocScanRead = dataPoint.reading;
                        assocScanReadTimeStamp = dataPoint.timeStamp;
                        if(noSets) assocScanRead = assocScanSet;
                    }
                 }
            }

              // Disabled devices are zeroed. Enabled ones add this reading to the sum after the
              // phase handling.
              for(int j=0; j<maxMeasurementDevices; j++) {
                  if(!measurementDeviceFlag[j]) {
                      measurement[j] = 0.0;
                      measurementTimeStamp[j] = 0;
                  } else {
                        dataPoint = null;
                        synchronized (scanReadings) {
                            dataPoint =
                                scanReadings.get(measurementReadDevice[j]);
                        }
                        if(dataPoint == null) {
                            messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                            scanning = false;
                            abort = true;
                            scanCommunication.stopButtonDoClick = true;
                            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                            return;
                        } else {
                           if(dataPoint.error != 0) {
                               messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                               scanning = false;
                               abort = true;
                               scanCommunication.stopButtonDoClick = true;
                               scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                               return;
                           } else {
                            double dataTemp = dataPoint.reading;
                            if(measurementPhaseDevice[j]) {
                                // A phase reading outside the configured phase window excludes the
                                // device at this point, but the reading is still summed.
                                if((dataTemp < measurementPhaseMin) || (dataTemp > measurementPhaseMax)) {
                                    goodMeasurement[j] = false;
                                }
                                if(avgOverPhaseDiscontinuity) {
                                    // The first reading of the average decides whether negative phases are shifted by 360
                                    if(i == 0) {
                                        // Example: first readings 175 and then -165 give no shift
                                        // from the first, so -165 becomes 195 and the average is
                                        // 185, which is later folded back to -175. A first reading
                                        // of 30 instead keeps every value unshifted.
                                        if(java.lang.Math.abs(dataTemp) < 45.0) average360Update[j] = false;
                                    }
                                    if(dataTemp < 0.0) {
                                        if(average360Update[j]) dataTemp = dataTemp + 360.0;
                                    }
                                } else {
                                    // Without boundary averaging, any later reading more than 180
                                    // away from the first excludes the device at this point.
                                    if(i == 0) {
                                        avgFirstMeasurement[j] = dataTemp;
                                    } else {
                                        if(java.lang.Math.abs(dataTemp - avgFirstMeasurement[j]) > 180.0) {
                                            goodMeasurement[j] = false;
                                        }
                                    }
                                }
                            }
                            measurement[j] = measurement[j] + dataTemp;
                            measurementTimeStamp[j] = dataPoint.timeStamp;
                        }
                     }
                  }

              }

        }

        // Divides the X sum by the averaging count. Example: three readings summing to 30 give 10.
        if(scanXDeviceFlag) scanXRead = scanXRead/(double)numMeasurementAverage;

        for(int j=0; j<maxMeasurementDevices; j++) {
            if(!measurementDeviceFlag[j]) {
                // -1E06 marks a disabled or excluded device in the recorded point. Only good
                // values are divided and plotted.
                measurement[j] = -1E06;
                measurementTimeStamp[j] = 0;
            } else {
               if(!goodMeasurement[j]) {
                  measurement[j] = -1E06;
                  String message = "Point " + scanDevice + " = " + scanSet +  " For " + measurementDevice[j] + " excluded";
                  messageWindow.info(message, Color.BLACK);
                  message = "Point " + scanDevice + " = " + scanSet +  " For " + measurementDevice[j] + "(" + j + ") excluded";
                  System.out.println(message);
               } else {
                  measurement[j] = measurement[j]/numMeasurementAverage;
                  if(measurementPhaseDevice[j]) {
                      if(avgOverPhaseDiscontinuity) {
                          if(average360Update[j]) {
                              // Folds shifted averages back into range. Example: 185 becomes -175,
                              // while 180 stays as it is.
                              if(measurement[j] > 180.0) measurement[j] = measurement[j] - 360.0;
                          }
                      }
                  }
                  // Points are plotted against the averaged X reading when an X device is used,
                  // otherwise against the scan readback.
                  if(plotFrame != null) {
                      if(scanXDeviceFlag) {
                          plotFrame.addDataPoint(measurementDevice[j], scanXRead, measurement[j]);
                      } else {
                          plotFrame.addDataPoint(measurementDevice[j], scanRead, measurement[j]);
                      }
                  }
               }
             }
        }

        // The record holds the set and read values for both devices, the X average and the
        // per-device results, including -1E06 markers.
        scanData.add(new ScanDataPoint(scanSet, scanRead, scanReadTimeStamp, scanXRead, scanXReadTimeStamp, assocScanSet, assocScanRead, assocScanReadTimeStamp, measurement, measurementTimeStamp));

        // Monitor type 0 checks once after each point. An out-of-range reading breaks out of the
        // loop into the completion path, so "Scan Completed" follows and restoreInitialCompletion
        // still applies.
        if(monitorFlag){
            if(monitorType == 0) {
                DAQDataPoint dataPoint = null;
                synchronized (scanReadings) {
                    dataPoint = scanReadings.get(monitorDevice);
                }
                if(dataPoint == null) {
                   messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                   scanning = false;
                   abort = true;
                   scanCommunication.stopButtonDoClick = true;
                   scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                   return;
                } else {
                    if(dataPoint.error != 0) {
                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                        scanning = false;
                        abort = true;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    } else {
                        if(dataPoint.reading < monitorMin || dataPoint.reading > monitorMax) {
                             messageWindow.severe("Scan stopping because monitor reading is out of range: " + dataPoint.reading, Color.red);
                             break;
                        }
                    }
                }
            }
        }

        // The step must have the same sign as scanStop − scanStart, otherwise the loop test above
        // fails after the first point.
        scanSet = scanSet + scanStepSize;

        if(assocScanFlag) {
            assocScanSet = assocScanSet + assocScanStepSize;
            if(assocPhaseDevice) {
               // A single ±360 correction per step. It keeps the associated phase in range as long
               // as the step is smaller than 360.
               if(assocScanSet > 180.0) assocScanSet = assocScanSet - 360.0;
               if(assocScanSet < -180.0) assocScanSet = assocScanSet + 360.0;
            }

        }


        // Stop requests between points end the thread here, before the counts switch to
        // numEventsToWait.
        if(!scanning) return;

        numEventsToWaitTemp = numEventsToWait;

    }

    messageWindow.info("Scan Completed", darkGreen);
    // Set before restoring, so a later start or resume refuses to rerun this scan.
    completed = true;

    if(restoreInitialCompletion) restoreInitialSettings();

    // Clears the run state and asks the GUI to press stop, which matches the state after a
    // failure.
    scan = null;
    started = false;
    scanning = false;
    scanCommunication.stopButtonDoClick = true;
    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;

    return;

  }


  /**
   * Looks up the device by trimmed name with a quoted query and returns the integer from the first
   * column of the first row. It returns 0 after showing a message on a query error or when no row
   * matches, and the constructor reads 0 as failure.
   */
  public int nameToDi(String deviceName) {

      int di = 0;

      String deviceNameTemp = new String(deviceName);
      deviceNameTemp = deviceNameTemp.trim();

      CachedResultSet crs = null;
      try {
          crs = DbServer.getDbServer("adbs").executeQuery("SELECT di FROM accdb.device WHERE name = " + DbServer.PQLQuote(deviceNameTemp));
           } catch (SQLException ex) {
           ex.printStackTrace();
           messageWindow.severe("SQL error on name to di conversion ", Color.red);
           String message = "   " + ex.getMessage();
           messageWindow.severe(message, Color.red);
           return 0;
       }
       if(crs.size() < 1) {
           String message = deviceNameTemp + " is a Bad device";
           messageWindow.severe(message, Color.red);
           return 0;
       }
       crs.first();

       di = crs.getInt(1);

       return di;

  }

  /**
   * Fetches the scaling for the device and property index. It returns null after showing a message
   * when the factory throws, returns null, or returns a scaling that is not a ReadSetScaling, so
   * callers only need a null check.
   */
  public ReadSetScaling getReadSetScaling(String deviceName, int di, int setSub) {

       Scalable scalable;
       try {
           scalable = ScalingFactory.getScaling(di, setSub);
       } catch (AcnetException ae) {
           messageWindow.severe("Error getting device Scaling " + deviceName, Color.red);
           messageWindow.severe(ae.toString(), Color.red);
           return null;
       }

       if (scalable == null) {
           messageWindow.severe("Bad Motor Control Device " + deviceName, Color.red);
           return null;
       }

       if (!(scalable instanceof ReadSetScaling)) {
           messageWindow.severe("Bad Motor Control Device " + deviceName, Color.red);
           return null;
       }

       return (ReadSetScaling) scalable;

   }


}
