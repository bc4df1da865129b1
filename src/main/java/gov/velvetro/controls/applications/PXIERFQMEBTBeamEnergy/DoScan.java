/*
 * Runs one motor-driven scan on its own thread. The constructor copies and checks the settings,
 * looks up the motor's device index and scalings, and prepares the plot frame and the fake-data
 * generators. start() or resume() launches run(), which moves the motor to the start position and
 * then steps it with movebpmMove. At each point run() waits for fresh measurement events, averages
 * each flagged device, plots the averages and appends a ScanDataPoint. All readings come from the
 * scanReadings and scanBasicStatus tables given to the constructor, each access locked on its
 * table; stop() clears the volatile scanning flag that run() polls.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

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
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedDouble;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;
import gov.velvetro.controls.tools.timed.TimedNumberFactory;
import gov.velvetro.controls.tools.timed.TimedShort;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;

/**
 * responsible for scanning one bpm device
 */

class DoScan implements Runnable, DbServer.Constants {

    /**
     * Set true by start() and cleared by stop(), run()'s abort paths or completion. It is volatile
     * because stop() runs on another thread and run() polls it inside the averaging wait and after
     * each point.
     */
    private volatile boolean scanning = false;
    /**
     * Set by resume() when an earlier run has already started. It makes run() skip the position
     * reset, the initial read and the move to start, and keep bpmMoveSet where the stopped run
     * left it.
     */
    boolean resumeFlag = false;//scan resumed flag
    /**
     * True from the first start() until run() finishes the last point normally; resume() uses it
     * to choose between a fresh scan and a continuation.
     */
    volatile boolean started = false;//has the scan started
    /**
     * Thread running run(); stop() joins it before restoring the position, and it is cleared when
     * the scan ends.
     */
    Thread scan = null;

    Color darkGreen = PXIERFQMEBTBeamEnergy.darkGreen;

    /**
     * Shared by all instances and incremented by every constructor call, even one that fails
     * validation; its parity picks which fixed fake line device 0 gets.
     */
    static int nObjects = 0;

    /**
     * The position-reset and step-countdown device names stay null when none is given; movebpmMove
     * and run() then skip the steps that use them.
     */
    String bpmMoveDevice, bpmMovePositionDevice, bpmMoveDeviceSet, bpmMovePositionResetDevice = null, bpmMoveDeviceStepCountDown = null;
    double bpmMoveStart, bpmMoveStop, bpmMoveStepSize;
    int numMeasurementAverage;
    double plotMin, plotMax;
    boolean resetPosition;
    /**
     * readPeriod is clamped to at least 50 ms; waitPeriod is the polling sleep used by every wait
     * loop, normally readPeriod / numWaitPeriod.
     */
    int readPeriod, waitPeriod;
    SettingJob scanDeviceSettingJob;
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
    //beam reset parameters
    boolean restoreInitialCompletion, restoreInitialStop;

    //measurement device parameters
    String[] measurementDevice;
    double[] measurementMin, measurementMax;
    boolean[] measurementDeviceFlag;
    boolean measurementPeriodic;
    /**
     * numEventsToWaitInitial is the event count awaited for the first point of a run,
     * numEventsToWait the count for every later point.
     */
    int measurementDelayOrPeriod, maxMeasurementDevices, numEventsToWait, numEventsToWaitInitial;
    boolean fakeData[];
    String fakeDataEventDevice[];

    //plot parameters
    boolean showPoints, connectPoints;
    int pointSize, lineWidth;
    boolean grid, plotOverlay;

    //devices to wait on
    String[] waitMeasurementDevice, measurementReadDevice;
    /**
     * Index of the first flagged measurement device; the event count of its wait device paces the
     * averaging, and a value below zero means no device is flagged.
     */
    int iiWaitDevice = -1;

    //data for entire scan
    int numPts;
    double bpmMoveRead, bpmMoveSet, bpmMovePosition;
    long bpmMovePositionTimeStamp;
    int bpmMoveStatus;
    /**
     * Per point, measurement holds running sums during averaging and the averages afterwards;
     * measurementRaw keeps every individual reading as [device][average index].
     */
    double[] measurement;
    long[] measurementTimeStamp;
    double[][] measurementRaw;
    //data arrays
    ArrayList<ScanDataPoint> scanData = new ArrayList<ScanDataPoint>(); //cumulative data for a scan
    /**
     * Data-set index in the plot frame for each device, or -1 for an unflagged device.
     */
    int plotDataSetIndex[] = null;

    GuiScanCommunication scanCommunication;
    ScanPlotFrame plotFrame;
    /**
     * Latest readings keyed by device name, shared with other threads; every read here is done
     * inside a block synchronized on the table.
     */
    Hashtable<String, DAQDataPoint> scanReadings;
    Hashtable<String, DAQIntegerDataPoint> scanBasicStatus;

    ApplicationMessageWindow messageWindow;

    int di;
    ReadSetScaling readScaling, setScaling;

    /**
     * Measurement devices whose names match an entry here, ignoring case, are treated as phase
     * readings in degrees.
     */
    String[] phaseDevices = {"P:MX2B1Q"};
    /**
     * phaseDevice marks readings averaged with wrap handling. average360Update decides, per point,
     * whether negative readings of that device are shifted up by 360 before summing.
     */
    boolean[] phaseDevice, average360Update;
    /**
     * Position read before the first move; restoreInitialPosition moves back to it, and only after
     * initialDeviceRead has been set.
     */
    double initialbpmMovePosition;
    boolean initialDeviceRead = false;

    //fake setup
    double fakeSlope[], fakeIntercept[], fakeScatterSigma[];

    /**
     * Becomes true only when every constructor check passes; start() and resume() refuse to run
     * otherwise.
     */
    boolean initializedOK = false;
    int primaryDeviceIndex = -1;
    boolean completed = false;
    boolean testDevice = false;
    Random random = new Random();

    /**
     * When true, device 0's fake readings come from fakeBeamEnergyFit instead of the fixed line.
     */
    boolean usefakeBeamEnergyFit = false;
    BeamEnergyFit fakeBeamEnergyFit;

    /**
     * Divides readPeriod into the polling interval; with readPeriod 100 ms, waitPeriod is 50 ms.
     */
    int numWaitPeriod = 2;

    /**
     * When true, no setting is sent: moves return at once, and the set position stands in for the
     * position and motor readbacks.
     */
    boolean noSets = false;

    /**
     * Constructor
     */
    DoScan(int numMeasurementAverage, double plotMin, double plotMax, boolean resetPosition, double bpmMoveStepSize, String bpmMoveDeviceName, String bpmMoveDeviceSetName, String bpmMovePositionDeviceName, String bpmMovePositionResetDeviceName, String bpmMoveDeviceStepCountDownName, double bpmMoveStart, double bpmMoveStop,
           int readPeriod, SettingJob scanDeviceSettingJob, DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent, String measurementDevice[], double measurementMin[], double measurementMax[], boolean measurementDeviceFlag[], boolean measurementPeriodic, int measurementDelayOrPeriod, int numEventsToWait, int numEventsToWaitInitial, boolean fakeData[], String fakeDataEventDevice[],
           boolean showPoints, boolean connectPoints, int pointSize, int lineWidth, boolean grid, boolean plotOverlay, boolean restoreInitialCompletion, boolean restoreInitialStop, GuiScanCommunication scanCommunication, Hashtable<String, DAQDataPoint> scanReadings, Hashtable<String, DAQIntegerDataPoint> scanBasicStatus, ArrayList<BeamEnergyFit> al)
    {
    // The window is fetched first, so that every validation failure below can report itself before
    // returning.
    messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();

    // Counted before any validation, so parity later depends on every object constructed, not only
    // on valid ones.
    nObjects++;

    this.scanCommunication = scanCommunication;
    this.plotFrame = scanCommunication.plotFrame;

    this.scanReadings = scanReadings;
    this.scanBasicStatus = scanBasicStatus;

    // At least one reading per point, so the division when averaging never divides by zero.
    if(numMeasurementAverage <= 0) numMeasurementAverage = 1;
    this.numMeasurementAverage = numMeasurementAverage;

    this.plotMin = plotMin;
    this.plotMax = plotMax;

    // Each failed check returns at once with initializedOK false and the remaining fields unset;
    // start() then only asks the GUI to press its stop button.
    if(plotMax < plotMin) {
        messageWindow.severe("Maximums must be greater than Minimums", Color.red);
        initializedOK = false;
        return;
    }

    this.resetPosition = resetPosition;
    this.bpmMoveStepSize = bpmMoveStepSize;
    this.scanDeviceSettingJob = scanDeviceSettingJob;
    this.dmqDeviceReadingCallbackEvent = dmqDeviceReadingCallbackEvent;
    //beam reset parameters
    this.restoreInitialCompletion = restoreInitialCompletion;
    this.restoreInitialStop = restoreInitialStop;

    this.bpmMoveDevice = new String(bpmMoveDeviceName);

    // The named test device switches movebpmMove to absolute engineering-unit settings and changes
    // the reset and limit logic in run().
    if(bpmMoveDeviceName.trim().equals("Z:CACHE1")) {
        testDevice = true;
        System.out.println("testDevice is true");
    }

    this.bpmMoveDeviceSet = new String(bpmMoveDeviceSetName);
    this.bpmMovePositionDevice = new String(bpmMovePositionDeviceName);

    // Both optional names stay null when not supplied, which later code uses to skip the reset and
    // the step-countdown wait.
    if(bpmMovePositionResetDeviceName != null) this.bpmMovePositionResetDevice = new String(bpmMovePositionResetDeviceName);
    if(bpmMoveDeviceStepCountDownName != null) this.bpmMoveDeviceStepCountDown = new String(bpmMoveDeviceStepCountDownName);

    this.bpmMoveStart = bpmMoveStart;
    this.bpmMoveStop = bpmMoveStop;

    // Example: a readPeriod of 30 becomes 50, giving a waitPeriod of 25 ms.
    if(readPeriod < 50) readPeriod = 50;
    this.readPeriod = readPeriod;
    waitPeriod = readPeriod / numWaitPeriod;

    // The device count is taken from measurementDevice, so every other per-device array passed in
    // must be at least this long.
    maxMeasurementDevices = measurementDevice.length;
    this.measurementDevice = new String[maxMeasurementDevices];
    this.measurementMin = new double[maxMeasurementDevices];
    this.measurementMax = new double[maxMeasurementDevices];
    this.measurementDeviceFlag = new boolean[maxMeasurementDevices];
    this.fakeDataEventDevice = new String[maxMeasurementDevices];
    this.fakeData = new boolean[maxMeasurementDevices];

    for(int i = 0; i < maxMeasurementDevices; i++) {
        this.measurementDevice[i] = new String(measurementDevice[i]);
        this.measurementMin[i] = measurementMin[i];
        this.measurementMax[i] = measurementMax[i];

        // Copying stops at the first device with max below min; arrays filled so far stay partly
        // set and the object is unusable.
        if(measurementMax[i] < measurementMin[i]) {
            messageWindow.severe("Maximums must be greater than Minimums", Color.red);
            initializedOK = false;
            return;
        }

        this.measurementDeviceFlag[i] = measurementDeviceFlag[i];
        // Each fakeDataEventDevice entry is copied even when fake data is off, so no entry may be
        // null.
        this.fakeDataEventDevice[i] = new String(fakeDataEventDevice[i]);
        this.fakeData[i] = fakeData[i];
    }

    this.measurementPeriodic = measurementPeriodic;
    this.measurementDelayOrPeriod = measurementDelayOrPeriod;

    // A periodic measurement slower than the read period stretches the polling interval. Example:
    // readPeriod 100 gives waitPeriod 50; a period of 300 exceeds 100, so waitPeriod becomes 150.
    if(measurementPeriodic && (measurementDelayOrPeriod > (waitPeriod * numWaitPeriod))) waitPeriod = measurementDelayOrPeriod / numWaitPeriod;

    this.numEventsToWait = numEventsToWait;
    this.numEventsToWaitInitial = numEventsToWaitInitial;

    this.showPoints = showPoints;
    this.connectPoints = connectPoints;
    this.pointSize = pointSize;
    this.lineWidth = lineWidth;
    this.grid = grid;
    this.plotOverlay = plotOverlay;

    this.phaseDevice = new boolean[maxMeasurementDevices];
    this.average360Update = new boolean[maxMeasurementDevices];

    // Phase handling applies only to flagged devices, either by name match or because the device
    // sits at index 0.
    for(int i = 0; i < maxMeasurementDevices; i++) {
        phaseDevice[i] = false;
        average360Update[i] = true;
        if(measurementDeviceFlag[i]) {
            for(int j = 0; j < phaseDevices.length; j++) {
                if(measurementDevice[i].equalsIgnoreCase(phaseDevices[j])) {
                    phaseDevice[i] = true;
                    break;
                }
            }
            //take the first measurement ad hoc as phase
            if(i == 0) phaseDevice[i] = true;
        }
    }

    //choose first fit
    fakeBeamEnergyFit = al.get(0);

    //data arrays
    measurement = new double[maxMeasurementDevices];
    measurementTimeStamp = new long[maxMeasurementDevices];
    plotDataSetIndex = new int[maxMeasurementDevices];

    // One row per device and one column per average; rows are zeroed so unflagged devices keep
    // zeros in every ScanDataPoint.
    measurementRaw = new double[maxMeasurementDevices][numMeasurementAverage];
    for(int i = 0;  i < maxMeasurementDevices; i++) Arrays.fill(measurementRaw[i], 0.0);

    // Example: start 0, stop 10, step 2.5 gives |10 / 2.5| + 1 = 5 points, which sizes a new plot
    // frame.
    numPts = (int) Math.abs((bpmMoveStop - bpmMoveStart) / bpmMoveStepSize) + 1;

    // An existing frame is reused in overlay mode, with one overlay data set per flagged device.
    // When start equals stop the frame is left alone and the indices stay at their default 0.
    if((plotFrame != null && plotOverlay) || bpmMoveStart == bpmMoveStop) {
        if(plotFrame != null && bpmMoveStart != bpmMoveStop) { //overlay mode
            for(int i = 0; i < maxMeasurementDevices; i++) {
                if(measurementDeviceFlag[i]) plotDataSetIndex[i] = plotFrame.addMeasurementDeviceOverlayDataSet(measurementDevice[i]);
                else plotDataSetIndex[i] = -1;
            }
        }
    }
    else {
        // Any other case drops the old frame, clears the shared reference, and builds a fresh
        // window for this scan.
        plotFrame = null;

        scanCommunication.plotFrame = plotFrame;

        //new window
        for(int i = 0; i < maxMeasurementDevices; i++) {
            // The first flagged device creates the window and takes data set 0; later flagged
            // devices are added to that window.
            if(measurementDeviceFlag[i]) {
                if(plotFrame == null) {
                    plotDataSetIndex[i] = 0;
                    plotFrame = new ScanPlotFrame(bpmMovePositionDeviceName, plotMin, plotMax, measurementDevice[i], measurementMin[i], measurementMax[i], numPts, showPoints, connectPoints, pointSize, lineWidth, grid, al);
                    scanCommunication.plotFrame = plotFrame;
                }
                else plotDataSetIndex[i] = plotFrame.addMeasurementDeviceDataSet(measurementDevice[i], measurementMin[i], measurementMax[i], al);
            }
            else plotDataSetIndex[i] = -1;
        }
    }

    //fake setup
    fakeSlope = new double[maxMeasurementDevices];
    fakeIntercept = new double[maxMeasurementDevices];
    fakeScatterSigma = new double[maxMeasurementDevices];
    // Example: min 0, max 100, start 0, stop 10 at i = 1 gives slope 100 / (10 * 2) = 5, intercept
    // 100 / 20 + 0 - 5 * 0 = 5, and sigma 2.5.
    for(int i = 0; i < maxMeasurementDevices; i++) {
        double a = (measurementMax[i] - measurementMin[i]);
        double b = (bpmMoveStop - bpmMoveStart);
        fakeSlope[i] = a / (b * (i+1));
        fakeIntercept[i] = a / (10.0 * (i+1)) + measurementMin[i];
        fakeIntercept[i] -= fakeSlope[i] * bpmMoveStart;
        fakeScatterSigma[i] = a / 40.0;
    }

	// fixed fake slope and intercept for the first device, alternating between scan objects

	int deltaIndex = nObjects % 2;

    // For the first object built, nObjects is 1, so deltaIndex is 1 and the second pair is used; a
    // second object gets the first pair.
    if(deltaIndex == 0) {
    fakeSlope[0] = 1.42882;
    fakeIntercept[0] = 124.316;
    }
	else {
	fakeSlope[0] = 1.852646;
    fakeIntercept[0] = -144.358;
	}

    // Device 0's scatter is fixed rather than derived from its plot range.
    fakeScatterSigma[0] = 3.0;

    //devices to wait on
    waitMeasurementDevice = new String[maxMeasurementDevices];
    measurementReadDevice = new String[maxMeasurementDevices];
    for(int i = 0; i < maxMeasurementDevices; i++) {
        // A fake device waits on the events of its named event device and reads the generated
        // values stored under FAKE1, FAKE2 and so on, matching the 1-based position.
        if(fakeData[i]) {
            this.waitMeasurementDevice[i] = new String(fakeDataEventDevice[i]);
            this.measurementReadDevice[i] = new String("FAKE" + (i + 1));
        }
        else {
            this.waitMeasurementDevice[i] = new String(measurementDevice[i]);
            this.measurementReadDevice[i] = new String(measurementDevice[i]);
        }

        // Only the first flagged device is chosen, so its events alone pace the averaging of every
        // device.
        if(iiWaitDevice < 0 && measurementDeviceFlag[i]) iiWaitDevice = i;
    }
    if(iiWaitDevice < 0) {
        messageWindow.severe("No Measurement Devices", Color.red);
        initializedOK = false;
        return;
    }
    //bpmMove start and step sign matter......start < stop and stepuSize > 0 or start > stop and step < 0
    if(bpmMoveStart > bpmMoveStop && bpmMoveStepSize > 0.0) {
        messageWindow.severe("Illegal start,stop,stepsize combination", Color.red);
        initializedOK = false;
        return;
    }
    if(bpmMoveStart < bpmMoveStop && bpmMoveStepSize < 0.0) {
        messageWindow.severe("Illegal start,stop,stepsize combination", Color.red);
        initializedOK = false;
        return;
    }
    if(bpmMoveStepSize == 0.0) {
        messageWindow.severe("Illegal stepsize", Color.red);
        initializedOK = false;
        return;
    }

    // A device index of 0 is what nameToDi returns on any lookup failure.
    di = nameToDi(this.bpmMoveDevice);
    if(di == 0) {
        messageWindow.severe("Error getting di for " + bpmMoveDeviceName, Color.red);
        initializedOK = false;
        return;
    }

    // Both scalings are needed: reading scaling converts positions, and setting scaling converts
    // the difference to raw steps in getNumSteps.
    readScaling = getReadSetScaling(this.bpmMoveDevice, di, Property.Constants.PRREAD.asInt());
    if(readScaling == null) {
        messageWindow.severe("Error getting reading pdb for " + bpmMoveDeviceName, Color.red);
        initializedOK = false;
        return;
    }
    setScaling = getReadSetScaling(this.bpmMoveDevice, di, Property.Constants.PRSET.asInt());
    if(setScaling == null) {
        messageWindow.severe("Error getting setting pdb for " + bpmMoveDeviceName, Color.red);
        initializedOK = false;
        return;
    }

    initializedOK = true;

    }//end of constructor

    /**
     * Does nothing if a scan thread is already running. An uninitialized or completed scan instead
     * asks the GUI, through scanCommunication, to click its stop button.
     */
    void start() {
        if(initializedOK && !completed) {
	    // scanning is set before the thread starts, so run()'s first check sees it true unless
	    // stop() intervenes.
	    if(!scanning) {
                scanning = true;
                started = true;
                scan = new Thread(this);
		scan.start();
	    }
        }
        else {
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
        }
    }

    /**
     * If a run had started, resumeFlag makes run() continue from the last set position instead of
     * restarting at start.
     */
    void resume() {
        if(initializedOK && !completed) {
	    if(!scanning) {
                if(started) resumeFlag = true;
                start();
            }
        }
        else {
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
        }
    }

    /**
     * The flag and thread are captured before scanning is cleared, so the restore below runs only
     * when a scan was actually active.
     */
    void stop(boolean wait) {
        boolean stopping = scanning;
        Thread scanThread = scan;
        scanning = false;
        // When asked to wait, it allows run() up to 10 seconds to notice the cleared flag.
        if(stopping && scan != null && wait){
            try {
                scan.join(10000);
            }
            catch(InterruptedException exc) {}
        }
	scan = null;
        if(stopping) {
            messageWindow.info("Scan Stopped", darkGreen);
            // The restore runs only if a scan was actually running, and only after its thread has
            // finished moving.
            if(restoreInitialStop) {
                try {
                    // The unbounded join ensures restoreInitialPosition never overlaps a move
                    // still in progress on the scan thread.
                    if(scanThread != null) scanThread.join();
                    restoreInitialPosition();
                }
                catch(InterruptedException exc) {}
            }
        }
	// Marks the plot complete whether or not a scan was running.
	if(plotFrame != null) plotFrame.plotComplete();
    }

    boolean getScanning() {return scanning;}

    boolean getStarted() {return started;}

    boolean getInitializedOK() {return initializedOK;}

    ArrayList<ScanDataPoint> getData() {return scanData;}

    String getbpmMoveDevice() {return bpmMoveDevice;}

    String getbpmMovePositionDevice() {return bpmMovePositionDevice;}

    String[] getMeasurementDevices() {return measurementDevice;}

    boolean[] getMeasurementDeviceFlags() {return measurementDeviceFlag;}

    ScanPlotFrame getPlotFrame() {return plotFrame;}

    /**
     * Sends one relative move of deltaPosition and blocks until it finishes. It waits for the
     * setting callback's interrupt, then for a fresh step-countdown reading, then polls readbacks
     * until the motor reaches the request, counts down or hits a limit. It returns false on any
     * failure or timeout, and every return removes the callback it registered.
     */
    boolean movebpmMove(String moveDevice, String moveDeviceSet, String positionDevice, ReadSetScaling readScaling, ReadSetScaling setScaling, String stepCountDownDevice, double deltaPosition, double presentPosition, String description)
    {
        // Target used by the test-device setting and by the position-tolerance completion test.
        double requestPosition = presentPosition + deltaPosition;

        // Polling-iteration budget for each wait loop, widened by two iterations per step below.
        // Example: 40 steps gives 150 + 80 = 230 iterations, about 11.5 s at a 50 ms waitPeriod.
        int maxCount = 150;

        if(noSets) return true;

        // A zero move is reported as success without checking limit switches.
        if(deltaPosition == 0.0){
            System.out.println("deltaPosition == 0 move");
            return true;
        }//if its a zero move don't wory if limit switches are set.

        // Real motors are set in raw step counts through the .RAW form of the setting device; the
        // test device gets the absolute target in engineering units.
        String deviceName = new String(moveDeviceSet) + ".RAW";
        if(testDevice) deviceName = new String(moveDeviceSet); //the test device is not set in raw units
        
         TimedNumber request;
         if(testDevice) {
         request = new TimedDouble(presentPosition + deltaPosition);
         }
         else {
			// Passing 0.0 as the present position makes getNumSteps convert the delta itself into
			// a step count.
			Short stepsShort = getNumSteps(moveDevice, readScaling, setScaling, deltaPosition, 0.0);
			if(stepsShort == null){
				messageWindow.severe("Illegal conversion to steps " + deltaPosition, Color.red);
				return false;
			}
			short steps = stepsShort.shortValue(); 
			maxCount += Math.abs(steps * 2);
			if(Math.abs(steps) == 0) {
			System.out.println("Zero step move");
				return true;
			}
			request = new TimedShort(steps);
		}
		
		DAQData.Reply daqDataReply = TimedNumberFactory.toProto(request);
	//creat setting callback
        SettingCommunication settingCommunication = new SettingCommunication(deviceName, Thread.currentThread());
        ScanDeviceSettingCallback dmqDeviceSettingCallback = new ScanDeviceSettingCallback(settingCommunication);

        // The callback is registered before setData, so a reply arriving immediately is not
        // missed.
        scanDeviceSettingJob.addDataCallback(dmqDeviceSettingCallback);

        //set the device
        try { scanDeviceSettingJob.setData(deviceName, daqDataReply); }
	catch(JobException setExc) {
            messageWindow.severe(moveDevice + " " + description + " " + setExc.getFacilityCode() + " " + setExc.getErrorNumber(), Color.red);
            messageWindow.severe("       " + setExc.toString(), Color.red);
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            return false;
	}

	boolean wait = true;

	//the setting callback interrupts this thread when the setting completes
	try {
            // Being interrupted is the success signal. If the callback's interrupt lands before
            // this sleep starts, the thread's interrupt status makes sleep throw at once, so an
            // early reply is still seen.
            Thread.sleep(10000);
        }
	catch(InterruptedException exc) {
            wait = false;
        }

	// Sleeping the full 10 seconds means no reply arrived.
	if(wait) {
            messageWindow.severe("Setting Communication Timeout for " + moveDevice + " " + description + " " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            return false;
	}

	// error starts nonzero and only the callback sets it, to 0 on success or to the combined error
	// code otherwise.
	if(settingCommunication.error != 0) {
            messageWindow.severe("Setting Communication Error for " + moveDevice + " " + description + " " + settingCommunication.error + "  " + settingCommunication.settingComplete, Color.red);

	    scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            return false;
        }

// wait for a new step count down reading
 	boolean countZeroOK = true;
 	int stepCountTries = 0;
 
	if(stepCountDownDevice != null) {
	long sCount;
	DAQDataPoint dataPoint;
	
	synchronized(scanReadings) {dataPoint = scanReadings.get(stepCountDownDevice);}
	
	if(dataPoint == null) {
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor step count down", Color.red);
            return false;
            }
	if(dataPoint.error != 0) {
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor step count down", Color.red);
            return false;
            }
	sCount = dataPoint.count;

		// Loops every waitPeriod until the count changes; more than maxCount unchanged polls is
		// reported as a move timeout.
		while (countZeroOK) {			
			try {
            Thread.sleep(waitPeriod);
			}
			catch(InterruptedException exc) {}
			
			
			DAQDataPoint stepCountDataPoint;
			
			synchronized(scanReadings) {stepCountDataPoint = scanReadings.get(stepCountDownDevice);}

			if(stepCountDataPoint == null) {
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor step count down", Color.red);
            return false;
            }
    		if(stepCountDataPoint.error != 0) {
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor step count down", Color.red);
            return false;
            }
			if(stepCountDataPoint.count != sCount) {
			countZeroOK = false;
			}
			if(countZeroOK) {
			stepCountTries++;
		
			if(stepCountTries > maxCount) {
				scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
				messageWindow.severe("Move BPM Timeout", Color.red);
				return false;
				}
			}
				
 		}
 	}

	// Completion loop: each pass sleeps waitPeriod, rereads position, countdown and basic status,
	// and tests the finishing conditions.
	boolean notCompleted = true;
 	int counter = 0;
 
 	while (notCompleted) {
        try {
            Thread.sleep(waitPeriod);
	}
	catch(InterruptedException exc) {}

        DAQDataPoint dataPoint, stepCountDataPoint = null;

        synchronized(scanReadings) {
            dataPoint = scanReadings.get(positionDevice);
            if(stepCountDownDevice != null) stepCountDataPoint = scanReadings.get(stepCountDownDevice);
        }
        if(dataPoint == null){
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor position", Color.red);
            return false;
		}
        
        if(dataPoint.error != 0){
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor position", Color.red);
            return false;
        }
// check step count down device

	if(stepCountDownDevice != null) {
	synchronized(scanReadings) {stepCountDataPoint = scanReadings.get(stepCountDownDevice);}

	if(stepCountDataPoint == null) {
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor step count down", Color.red);
            return false;
            }
    	if(stepCountDataPoint.error != 0) {
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor step count down", Color.red);
            return false;
            }
	}
	
 	// The motor's basic status is required on every pass; its status word is kept in bpmMoveStatus
 	// for run()'s limit check after the point.
 	DAQIntegerDataPoint stpassp = null;

 	synchronized(scanBasicStatus) {stpassp = scanBasicStatus.get(moveDevice);}
 
 	if(stpassp == null) {
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor basic status", Color.red);
            return false;
        }
    if(stpassp.error != 0) {
            scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
            messageWindow.severe("Error in Reading back BPM Motor basic status", Color.red);
            return false;
        }
	bpmMoveStatus = stpassp.status;

        // With a countdown device the move is done once the remaining count is below 1 in
        // magnitude; without one, once the position is within 0.01 of the request.
        if(stepCountDownDevice != null) {
        	if(Math.abs(stepCountDataPoint.reading) < 1.0) notCompleted = false;
        }
        else if(Math.abs(dataPoint.reading - requestPosition) < 0.01)  notCompleted = false;
	
	// Reaching the requested position within 0.01 also ends the move when a countdown device is in
	// use.
	if(Math.abs(dataPoint.reading - requestPosition) < 0.01)  notCompleted = false;

	// The test device stops only on the 0x04 bit. Real motors stop on 0x04 for positive moves and
	// on 0x08 for negative ones.
	if(testDevice) {
		if((stpassp.status & 0x04) != 0) {
				notCompleted = false;
			}
		} /* the move ends when a limit is reached in the direction of the move
 			(for the test device the positive limit bit).**/
			else {
        if(deltaPosition > 0) {
			if((stpassp.status & 0x04) != 0) {
				notCompleted = false;
			}
		} /* else negative delta position its at a negative limit */
		else if(deltaPosition < 0) {
			if((stpassp.status & 0x08) != 0) {
				notCompleted = false;
			}
		}
		else if((stpassp.status & 0x0C) != 0) {
			notCompleted = false;
    	}
	}
        // Counts completion polls; more than maxCount without finishing ends the move as a
        // timeout.
        counter++;
        if(notCompleted) {
            if(counter > maxCount){
                scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
                messageWindow.severe("Move BPM Timeout", Color.red);
                return false;
            }
        }
    }
    scanDeviceSettingJob.removeDataCallback(dmqDeviceSettingCallback);
    return true;
    }//movebpmMove() method ending

    /**
     * Moves the motor back to the position read at scan start, using the present position as the
     * base of the relative move. It does nothing if that initial reading never succeeded or the
     * present position is missing or in error.
     */
    void restoreInitialPosition(){
	//restore beam
        if(!initialDeviceRead){
            String message = bpmMoveDevice + " not restored because it was not successfully read initially";
            messageWindow.severe(message, Color.red);
            return;
        }
        double pp = 0.0;
        DAQDataPoint dataPoint = null;
        synchronized(scanReadings) {
            dataPoint = scanReadings.get(bpmMovePositionDevice);
        }
        if(dataPoint == null){
            String message = bpmMoveDevice + " not restored because no prensent position exists";
            messageWindow.severe(message, Color.red);
            return;
        }
        if(dataPoint.error != 0) {
            String message = bpmMoveDevice + " not restored because of error reading presnt position";
            messageWindow.severe(message, Color.red);
            return;
        }
        else pp = dataPoint.reading;

	// Example: initial 12.0 and present 20.5 give a move of -8.5.
	double deltaPos = initialbpmMovePosition - pp;
        if(movebpmMove(bpmMoveDevice, bpmMoveDeviceSet, bpmMovePositionDevice, readScaling, setScaling, bpmMoveDeviceStepCountDown, deltaPos, pp, "restoring position")){
            messageWindow.info(bpmMoveDevice + " position restored", darkGreen);
        }
    }

    /**
     * run() method
     */
    public void run()
    {
	// Set only on a fresh start; it keeps the first point from ending the scan on a zero-delta
	// limit hit.
	boolean movingInitiallyToStart = false;
        // Guards a scan constructed without a flagged measurement device.
        if(iiWaitDevice < 0) {
            scanning = false;
            messageWindow.info("Scan Stopped--no measurement devices", darkGreen);
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            scan = null;
            return;
        }
        // Covers stop() being called between start() and the thread actually running.
        if(!scanning) {
            scanning = false;
            messageWindow.info("Scan Stopped", darkGreen);
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
	    scan = null;
            return;
        }

 	 // if there is a device to reset(Test DEvice) reset the device.
        if((!resumeFlag)) {
 	
 	 // For the test device the reset device is set to 1.0 or 2.0, depending on resetPosition, with
 	 // no limit check; a failed setting is only reported.
 	 if(testDevice && (bpmMovePositionResetDevice != null) && (!noSets)){
         TimedError error;
         if(resetPosition) error = DIODMQ.setDevice(bpmMovePositionResetDevice, 1.0);
         else error = DIODMQ.setDevice(bpmMovePositionResetDevice, 2.0);
 	 	
         int errorCode = error.getErrorNumber();
         int facilityCode = error.getFacilityCode();
     	if(errorCode != 0 || facilityCode != 0) {
            messageWindow.severe("Error on Reseting Position" + bpmMovePositionResetDevice + " " + facilityCode + " " + errorCode, Color.red);
            messageWindow.severe("       " + error.getMessage(), Color.red);
        }
     }
     else if((resetPosition) && (bpmMovePositionResetDevice != null) && (!noSets)) {
        boolean goodreading = true;
        // A real motor's position device is reset only when the basic status shows a limit bit,
        // 0x04 or 0x08 in mask 0x0C.
        DAQIntegerDataPoint dataPoint = scanBasicStatus.get(bpmMoveDevice);

        if(dataPoint == null){
            messageWindow.severe("Position reset not done because of limit status read error)", Color.red);
            goodreading = false;
        }
        else if(dataPoint.error != 0) {
            messageWindow.severe("Position reset not done because of limit status read error)", Color.red);
            goodreading = false;
        }

        if(goodreading) {

         if((dataPoint.status & 0x0C) != 0) {
             TimedError error;
             error = DIODMQ.setDevice(bpmMovePositionResetDevice, 0.0);
             int errorCode = error.getErrorNumber();
             int facilityCode = error.getFacilityCode();
	     if(errorCode != 0 || facilityCode != 0) {
                 messageWindow.severe("Error on Reseting Position" + bpmMovePositionResetDevice + " " + facilityCode + " " + errorCode, Color.red);
                 messageWindow.severe("       " + error.getMessage(), Color.red);
             }
             else messageWindow.info("Position Device " + bpmMovePositionResetDevice + " has been reset", darkGreen);
         }
        else messageWindow.info("Not at a limit so Position Device has not been reset", Color.orange);
	}} // end test for device to reset

        //wait for a new bpmMove reading
        DAQDataPoint dataPoint = null;

        // Takes the motor device's update count so the loop below can wait for a reading newer
        // than the reset.
        synchronized(scanReadings) {
            dataPoint = scanReadings.get(bpmMoveDevice);
        }
        if(dataPoint == null) {
            messageWindow.severe("Scan aborting because of DAQ error", Color.red);
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }
        if(dataPoint.error != 0) {
            messageWindow.severe("Scan aborting because of DAQ error", Color.red);
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }

        long time = dataPoint.count;

        boolean wait = true;
        int counter2 = 0;

        while(wait) {
            try{
                Thread.sleep(waitPeriod);
            }
	    catch(InterruptedException exc) {}

            synchronized(scanReadings) {
		dataPoint = scanReadings.get(bpmMoveDevice);
            }
	    if(time != dataPoint.count) wait = false;
            if(wait) {
                counter2++;
                // More than 10 polls, about 10 waitPeriods, without a new count aborts the scan.
                if(counter2 > 10) {
                    messageWindow.severe("Scan aborting due to timeout waiting for new bpmMove position", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
            }
        } //wait for new bpmMove point

	synchronized(scanReadings) {dataPoint = scanReadings.get(bpmMovePositionDevice);}
         if(dataPoint == null) {
            messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data", Color.red);
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }
        if(dataPoint.error != 0) {
            messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data", Color.red);
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }

        // Recorded before the first move, so restoreInitialPosition can return to it.
        initialbpmMovePosition = dataPoint.reading;
        initialDeviceRead = true;
	// Example: start 5.0 and an initial position of 12.0 give a first move of -7.0.
	double initialDeltaPosition = bpmMoveStart - initialbpmMovePosition;
        if(!movebpmMove(bpmMoveDevice, bpmMoveDeviceSet, bpmMovePositionDevice, readScaling, setScaling, bpmMoveDeviceStepCountDown, initialDeltaPosition, initialbpmMovePosition, "moving to start position")){
            messageWindow.severe("Scan aborting because of error moving to start position", Color.red);
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }
        // A single-position scan ends once the motor reaches start; no measurement is taken.
        if(bpmMoveStart == bpmMoveStop){
            messageWindow.info("Scan completed bpmMoveStop == bpmMoveStart", darkGreen);
            completed = true;
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }
	movingInitiallyToStart = true;
	}// if(!resumeFlag)

        // Position reread after any move to start, or on resume, to seed the first set point.
        DAQDataPoint dataPoint = null;

	synchronized(scanReadings) {dataPoint = scanReadings.get(bpmMovePositionDevice);}
        if(dataPoint == null) {
            messageWindow.severe("Scan aborting because of DAQ error--No Present Position Data", Color.red);
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }
        if(dataPoint.error != 0) {
            messageWindow.severe("Scan aborting because of DAQ error--No Present Position Data", Color.red);
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }
        if(resumeFlag) messageWindow.info("Scan Resumed", darkGreen);
        else{
            // A fresh scan takes its first set point from the measured position, so its first move
            // delta is near zero; with noSets it uses the nominal start.
            bpmMoveSet = dataPoint.reading;
            if(noSets) bpmMoveSet = bpmMoveStart;
            messageWindow.info("Scan Started", darkGreen);
        }
        // plotFrame must exist here; the constructor always sets it except in the single-position
        // case, which returned above.
        plotFrame.plotIncomplete();

        resumeFlag = false;
        scanCommunication.stopButtonDoClick = false;
        // The first point waits numEventsToWaitInitial events; the end of each iteration switches
        // to numEventsToWait.
        int numEventsFirst = numEventsToWaitInitial;

        // Continues while the set point has not passed stop in the step's direction. Example: step
        // 2 and stop 10 run at 10.0; the next set of 12.0 ends the loop.
        while (bpmMoveStepSize < 0 ? !(bpmMoveSet < bpmMoveStop) : !(bpmMoveSet > bpmMoveStop))
        {

            dataPoint = null;

            synchronized(scanReadings) {
                dataPoint = scanReadings.get(bpmMovePositionDevice);
            }

            if(dataPoint == null) {
                messageWindow.severe("Scan aborting because of DAQ error--No present position Data", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }
            if(dataPoint.error != 0) {
                messageWindow.severe("Scan aborting because of DAQ error--present position Data", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }
            double pp = dataPoint.reading;
            // Relative move from the present reading to the set point; its sign also selects which
            // limit bit ends the scan after the point.
            double delta = bpmMoveSet - pp;
          //move bpmMove to set point
            if(!movebpmMove(bpmMoveDevice, bpmMoveDeviceSet, bpmMovePositionDevice, readScaling, setScaling, bpmMoveDeviceStepCountDown, delta, pp, "moving to next position")){
                messageWindow.severe("Scan aborting because of error moving to next position", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }

            dataPoint = null;

            synchronized(scanReadings) {
                dataPoint = scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
            }
            if(dataPoint == null) {
                messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }
            if(dataPoint.error != 0) {
                messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }
            // Baseline event count of the pacing device, taken right after the move.
            long time = dataPoint.count; //begin wait for measurement devices (clocks) from here

            dataPoint = null;

            synchronized(scanReadings) {
                dataPoint = scanReadings.get(bpmMoveDevice);
            }
            if(dataPoint == null) {
                messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }
            if(dataPoint.error != 0) {
                messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }
            // Baseline for the position check below, taken from the motor device's count and
            // compared against the position device's counts.
            long timeRead = dataPoint.count;

            //wait time before initial averaging
	    try {Thread.sleep(readPeriod);}
            catch(InterruptedException exc) {}

	//reset measurement sums
            for(int ii = 0; ii < maxMeasurementDevices; ii++) {
                measurement[ii] = 0.0;
                average360Update[ii] = true;
            }

            // Declared outside the averaging loop, so only the first average waits for a new
            // position update.
            boolean timeForPosition = true;
            for(int ii = 0; ii < numMeasurementAverage; ii++){
                boolean wait2 = true;
                int counter3 = 0;
                boolean waitEvents = true;

                // Fake devices get a value pushed through the reading callback under their FAKE
                // name before each average, so it appears in scanReadings like a real reading.
                for(int i = 0; i < maxMeasurementDevices; i++) {
                    if(measurementDeviceFlag[i] && fakeData[i]) {
                        if(i == 0 && usefakeBeamEnergyFit) {
				double v = fakeBeamEnergyFit.calculateTest(bpmMoveSet, 0.020);
				TimedDouble tdouble = new TimedDouble(v);
			
 				dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[i], tdouble);
                        }
                        else {
                            double v = fakeSlope[i] * bpmMoveSet + fakeIntercept[i] + (random.nextGaussian() * fakeScatterSigma[i]);
							// Device 0's fake value is wrapped into -180..180; for example 250
							// becomes -110.
							if(i == 0) {while(v > 180.0) {v -= 360.0;}
								while(v < -180.0) {v += 360.0;}
										}
						TimedDouble tdouble = new TimedDouble(v);

                        dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[i], tdouble);
                    }
                }
            } //send fake Data for this average

	// Polls until the pacing device has advanced by the required event count and, for the first
	// average, the position device has advanced past its baseline.
	while(wait2) {
		    //check for button change while waiting
                if(!scanning) {
                    scanning = false;
                    return;
                }
                if(waitEvents) {
                    dataPoint = null;
                    synchronized(scanReadings) {
                        dataPoint = scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
                    }
                    if(dataPoint == null) {
                        messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                    if(dataPoint.error != 0) {
                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                    long t = dataPoint.count;
                    // A count below the baseline lowers the baseline. Example: baseline 100 with 3
                    // events needed is satisfied at 103, and 103 becomes the baseline for the next
                    // average.
                    if(t < time) time = t;
                    long numEvents = t - time;
                    if(numEvents >= numEventsFirst) waitEvents = false;
                    if(!waitEvents) time = t;
                }

                if(timeForPosition) {
                    dataPoint = null;

                    synchronized(scanReadings) {
                        dataPoint = scanReadings.get(bpmMovePositionDevice);
                    }
                    if(dataPoint == null) {
                        messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                    if(dataPoint.error != 0) {
                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                    long t = dataPoint.count;
                    if(t < timeRead) timeRead = t;
                    long numEvents = t - timeRead;
                    if(numEvents >= 1 ) timeForPosition = false;
                    if(!timeForPosition) timeRead = t;
                }

                wait2 = timeForPosition || waitEvents;
                if (wait2) {
                    try {
                        Thread.sleep(waitPeriod);
			}
                    catch(InterruptedException exc) {}
                    counter3++;
                    // 1800 polls is 90 s at a 50 ms waitPeriod before aborting.
                    if(counter3 > 1800) {
                        messageWindow.severe("Scan aborting because of no events", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                }
            } // while(wait2)

                dataPoint = null;

                synchronized(scanReadings) {
                    dataPoint = scanReadings.get(bpmMoveDevice);
                }
                if(dataPoint == null) {
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
                if(dataPoint.error != 0) {
                    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
                // Motor reading stored with the point; noSets substitutes the set value.
                bpmMoveRead = dataPoint.reading;
                if(noSets) bpmMoveRead = bpmMoveSet;

                dataPoint = null;

                synchronized(scanReadings) {
                    dataPoint = scanReadings.get(bpmMovePositionDevice);
                }
                if(dataPoint == null) {
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
                if(dataPoint.error != 0) {
                    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
                bpmMovePosition = dataPoint.reading;
                if(noSets) bpmMovePosition = bpmMoveSet;
                bpmMovePositionTimeStamp = dataPoint.timeStamp;

                //add in bpmMove status
                DAQIntegerDataPoint statusDataPoint = null;

                // The status is only checked for presence and error here; the limit test after the
                // point uses bpmMoveStatus from movebpmMove's last poll.
                synchronized(scanBasicStatus) {
                    statusDataPoint = scanBasicStatus.get(bpmMoveDevice);
                }
                if(statusDataPoint == null) {
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
                if(statusDataPoint.error != 0) {
                    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }

                for(int i = 0; i < maxMeasurementDevices; i++) {
                    if(!measurementDeviceFlag[i]) {
                        measurement[i] = 0.0;
                        measurementTimeStamp[i] = 0;
                    }
                    else {
                        dataPoint = null;
                        synchronized(scanReadings) {
			dataPoint = scanReadings.get(measurementReadDevice[i]);
                        }
			if(dataPoint == null) {
                            messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                            scanning = false;
                            scanCommunication.stopButtonDoClick = true;
                            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                            return;
                        }
			if(dataPoint.error != 0) {
                            messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                            scanning = false;
                            scanCommunication.stopButtonDoClick = true;
                            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                            return;
                        }
                        else {
                            double r = dataPoint.reading;
                            measurementTimeStamp[i] = dataPoint.timeStamp;
                            measurementRaw[i][ii] = r;
                            // Phase wrap: if the first average of a point reads within ±45, no
                            // shift is applied for the whole point. Otherwise negatives gain 360,
                            // so 179 and -179 average as 179 and 181.
                            if(phaseDevice[i]) {
                                if(ii == 0) {
                                    if(Math.abs(r) < 45.0) {
                                        average360Update[i] = false;
                                    }
                                }
                                if(r < 0.0 && average360Update[i]) r += 360.0;

                            }
                            measurement[i] = measurement[i] + r;
                        }
                    }
                } //prepare for next averaging

            } //for a cycle of averages

            for(int i = 0; i < maxMeasurementDevices; i++) {
                if(!measurementDeviceFlag[i]) {
                    measurement[i] = 0.0;
                    measurementTimeStamp[i] = 0;
                }
                else {
                    // Example: a shifted average of 190 is brought back to -170, while 180 stays
                    // 180.
                    measurement[i] = measurement[i] / ((double) numMeasurementAverage);
                    if(phaseDevice[i] && average360Update[i]) {
                        if(measurement[i] > 180) measurement[i] = measurement[i] - 360.0;
                    }

                //add points one-by-one to plotFrame
                    if(plotFrame != null) {
                        // Each average is plotted against the measured position, not the set
                        // point.
                        plotFrame.addDataPoint(plotDataSetIndex[i], bpmMovePosition, measurement[i]);
                    }
                }
            }

            //add data point to collection for real-time
            scanData.add(new ScanDataPoint(bpmMoveSet, bpmMoveRead, bpmMovePosition, bpmMovePositionTimeStamp, measurement, measurementTimeStamp, measurementRaw));

            // Ends the scan when the motor shows the limit in the direction of the last move. A
            // zero move counts at either limit, except on the first point after moving to start.
            if(!noSets) {
            if(testDevice) {
		if((bpmMoveStatus & 0x04) != 0) {
			messageWindow.info("Test Device (Z:CACHE1) Positive polarity--scan ending", darkGreen);
			break;
                }}/* if its at a limit and a positive delta position(limit is positive or controlled by test device)
 			or its at a negative limit and a negative delta position quit the scan.**/
		else {
            if(delta > 0) {
                if((bpmMoveStatus & 0x04) != 0) {
                    messageWindow.info("Scan Reached Positive limit", darkGreen);
                    break;
		}} /* else negative delta position its at a negative limit */
		else if(delta < 0) {
			if((bpmMoveStatus & 0x08) != 0) {
				messageWindow.info("Scan Reached Negative limit limit", darkGreen);
				break;
	    }}
            else if((bpmMoveStatus & 0x0C) != 0 && !movingInitiallyToStart) {
				messageWindow.info("Scan is at a limit and deltaPosition is zero", darkGreen);
				break;
		}}
		// Cleared after the first point, so later zero-delta moves at a limit end the scan.
		movingInitiallyToStart = false;
            }

            // The next set point builds on the measured position, so positioning error carries
            // forward into later points.
            bpmMoveSet = bpmMovePosition;
            bpmMoveSet += bpmMoveStepSize;

            // A stop during the point ends the thread without marking completion, so resume() can
            // continue.
            if(!scanning) return;

            numEventsFirst = numEventsToWait;
        }

	// Normal end: completion blocks further start() calls, the optional restore runs, and the GUI
	// is asked to reset its stop button.
	messageWindow.info("Scan Completed", darkGreen);
        completed = true;
	if(restoreInitialCompletion) restoreInitialPosition();

        scan = null;
        started = false;
        scanning = false;
        scanCommunication.stopButtonDoClick = true;
        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
    } //end of run method

    /**
     * Looks up the device index for a name in the adbs database. It returns 0 on an SQL error or
     * when no row matches, and the first column of the first row otherwise.
     */
    public int nameToDi(String name) {

        String query = "SELECT di FROM accdb.device WHERE name = ";
        // Surrounding whitespace is trimmed before quoting, so padded names still match.
        name = new String(name).trim();
        CachedResultSet result = null;

        try {
            DbServer db = DbServer.getDbServer("adbs");
            result = db.executeQuery(query + DbServer.PQLQuote(name));
            }
        catch (SQLException e) {
            e.printStackTrace();
            messageWindow.severe("SQL error on name to di conversion ", Color.red);
            messageWindow.severe("   " + e.getMessage(), Color.red);
            return 0;
        }
        if (result.size() < 1) {
            messageWindow.severe(name + " is a Bad device", Color.red);
            return 0;
        }
        result.first();
        return result.getInt(1);
    }

    /**
     * Find ReadSet Scaling
     */

    public ReadSetScaling getReadSetScaling(String name, int di, int property) {
        Scalable scale;
        try {
            scale = ScalingFactory.getScaling(di, property);
        }
        catch (AcnetException e) {
            messageWindow.severe("Error getting device Scaling " + name, Color.red);
            messageWindow.severe(e.toString(), Color.red);
            return null;
        }
        if (scale == null) {
            messageWindow.severe("Bad Motor Control Device " + name, Color.red);
            return null;
        }
        if (!(scale instanceof ReadSetScaling)) {
            messageWindow.severe("Bad Motor Control Device " + name, Color.red);
            return null;
        }
        return (ReadSetScaling) scale;
    }

    /**
     * Converts newPosition and presentPosition with the read scaling, takes their difference, and
     * converts that with the set scaling into a rounded, nonzero short step count. It returns null
     * on scaling errors or when the count does not fit a short.
     */
    Short getNumSteps(String moveDevice, ReadSetScaling readScaling, ReadSetScaling setScaling, double newPosition, double presentPosition) {
        double pp;
        try {pp = readScaling.pdcupu(newPosition);}
        catch(AcnetException exc) {
            messageWindow.severe("Error Scaling new Position " + moveDevice, Color.red);
            messageWindow.severe(exc.toString(), Color.red);
            return null;
        }
        try {pp = pp - readScaling.pdcupu(presentPosition);}
        catch(AcnetException exc) {
            messageWindow.severe("Error Scaling present Positon " + moveDevice, Color.red);
            messageWindow.severe(exc.toString(), Color.red);
            return null;
        }
        double dd = 0.0;
        try {dd = setScaling.pdpucu(pp);}
        catch(AcnetException exc) {
            messageWindow.severe("Error Scaling to Steps " + moveDevice, Color.red);
            messageWindow.severe(exc.toString(), Color.red);
            return null;
        }
        if(dd == 0) messageWindow.severe("Number of steps is 0", Color.red);

        // Rounds half away from zero: 3.4 gives 3, -3.6 gives -4, and 0.2 gives 0, which is then
        // forced to 1.
        boolean neg = true;

        if(dd > 0) {
            neg = false;
            dd += 0.5;
        }
        else dd = dd - 0.5;

        // Rejects values that would truncate outside -32768..32767.
        if(dd >= Short.MAX_VALUE + 1.0 || dd <= Short.MIN_VALUE - 1.0) {
            messageWindow.severe("Number of steps out of range " + moveDevice, Color.red);
            return null;
        }

        short steps = (new Double(dd)).shortValue();

        // A zero result becomes one step in the requested direction. An exact 0 is treated as
        // negative and becomes -1.
        if(steps == 0){
            if(neg) steps = -1;
            else steps = 1;
            messageWindow.severe("Calculated number of steps is 0---set to " + steps, Color.red);
        }

        return new Short(steps);
    }

    /**
     * Converts a step count back into a position difference. The step value from the set scaling
     * is offset by the read scaling's value for 0.0 before the reverse read conversion; it returns
     * null on any scaling error.
     */
    Double getDeltammFromSteps(int steps, String moveDevice, ReadSetScaling readScaling, ReadSetScaling setScaling){
        double dd, zero = 0.0;
        try{
            dd = setScaling.pdcupu(steps);
            zero = 0.0;
        }
        catch(AcnetException exc) {
            messageWindow.severe("Error Scaling to Steps " + moveDevice, Color.red);
            messageWindow.severe(exc.toString(), Color.red);
            return null;
        }
	try {zero = readScaling.pdcupu(0.0);}
	catch(AcnetException exc){
            messageWindow.severe("Error Scaling to Steps " + moveDevice, Color.red);
            messageWindow.severe(exc.toString(), Color.red);
            return null;
	}
	try{ dd = readScaling.pdpucu(zero + dd);}
	catch(AcnetException exc) {
            messageWindow.severe("Error Scaling to Steps " + moveDevice, Color.red);
            messageWindow.severe(exc.toString(), Color.red);
            return null;
        }
	return new Double(dd);
    }

    /**
     * Hands the setting result from the callback thread to the thread blocked in movebpmMove.
     */
    class SettingCommunication {
        public Thread thread = null;
        public boolean settingComplete = false;
        /**
         * Nonzero until the callback stores the outcome, so a wake-up without a reply still counts
         * as an error.
         */
        public int error = 0XFFFFFD05;
        public String dataRequest = null;

	SettingCommunication(String dataRequest, Thread thread) {
            this.dataRequest = dataRequest;
            this.thread = thread;
        };
    }

    /**
     * responsible for completing the setting job to the device.
     * This class responds to the setting update.
     * It interupts the thread that's waiting for setting completion.
     */
    class ScanDeviceSettingCallback extends TimedNumberCallback {
	/**
	 * Ties this callback to one pending setting; without it, errors are only logged.
	 */
	SettingCommunication settingCommunication = null;
	ApplicationMessageWindow messageWindow;

	ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
            this.settingCommunication = settingCommunication;
            messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
	}

    	/**
    	 * Replies for other devices on the shared setting job are ignored. A matching reply
    	 * records 0 or the combined error code, marks completion, and interrupts the waiting
    	 * thread.
    	 */
    	public void dataChanged(String data, TimedNumber timedNumber) {
            if(data == null) return;
            if(settingCommunication == null) {
                if(timedNumber instanceof TimedError) {
		    TimedError err = (TimedError) timedNumber;
		    int errorCode = err.getErrorNumber();
		    int facilityCode = err.getFacilityCode();
                    messageWindow.severe("Error on Set" + facilityCode + " " + errorCode, Color.red);
		    messageWindow.severe("       " + err.getMessage(), Color.red);
                }
	    }
	    else {
	    if(settingCommunication.dataRequest == null) {
                if(timedNumber instanceof TimedError) {
		    TimedError err = (TimedError) timedNumber;
		    int errorCode = err.getErrorNumber();
		    int facilityCode = err.getFacilityCode();
                    messageWindow.severe("Error on Set" + facilityCode + " " + errorCode, Color.red);
		    messageWindow.severe("       " + err.getMessage(), Color.red);
                }
	    }
	    else {
            if(!settingCommunication.dataRequest.equals(data)) return;
	    int intError = 0;
            if(timedNumber instanceof TimedError) {
		TimedError err = (TimedError) timedNumber;
		int errorCode = err.getErrorNumber();
		int facilityCode = err.getFacilityCode();
                messageWindow.severe("Error on Set" + facilityCode + " " + errorCode, Color.red);
		messageWindow.severe("       " + err.getMessage(), Color.red);
                // Facility and error numbers are combined into one code, so a failed setting
                // always leaves error nonzero.
                intError = AcnetError.facilityErrorToErrorCode(facilityCode, errorCode);
            }
	    // The lock makes error and settingComplete change together, as seen by the waiting thread.
	    synchronized(settingCommunication) {
           	settingCommunication.error = intError;
	 	settingCommunication.settingComplete = true;
	    }
	    // This interrupt ends the 10-second sleep in movebpmMove.
	    if(settingCommunication.thread != null) settingCommunication.thread.interrupt();
            }
	}
        }
    } //end of inner class
}
