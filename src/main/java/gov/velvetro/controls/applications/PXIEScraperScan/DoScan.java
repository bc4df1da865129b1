/*
 * Runs one stepper-motor scraper scan on its own thread. The constructor checks the range and
 * device settings, looks up the scraper's device index and read/set scalings, and prepares the
 * plot. start or resume then launches run, which moves the scraper point by point, waits for fresh
 * measurement events, averages the readings, plots them and stores them in scanData. Position,
 * status and measurement values are read from the shared scanReadings and scanBasicStatus tables
 * under their own locks. moveScraper blocks until ScanDeviceSettingCallback interrupts it, and
 * stop clears the volatile scanning flag that the loop polls.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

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
import java.util.Hashtable;

/**
 * Implements Runnable so this object is the scan thread's body. start creates a new Thread each
 * time, so a resumed run continues with the fields left by the earlier pass, such as scraperSet
 * and scanData.
 */
class DoScan implements Runnable,DbServer.Constants {

    /**
     * Written by stop on the caller's thread and polled by run on the scan thread, hence volatile.
     * Once it is false, the event wait and the end of each step make run return, while a move
     * already in progress finishes first.
     */
    private volatile boolean scanning = false;
    /**
     * Set by resume only when a scan had already started. It makes run skip the position reset and
     * the move to the start and continue from the saved scraperSet; run clears it just before the
     * step loop.
     */
    boolean resumeFlag = false;
    /**
     * True from start until run completes its loop. stop and the abort paths leave it set, which
     * is what lets resume continue instead of starting over.
     */
    volatile boolean started = false;
    //-------------------------------------------
    // constructor arguments
    //-------------------------------------------
    Thread scan = null;
    Color darkGreen = PXIEScraperScan.darkGreen;
    /**
     * Divisor linking readPeriod to the polling sleep. waitPeriod is readPeriod/numWaitPeriod, and
     * the settle sleep after each move is waitPeriod*numWaitPeriod, which gives back roughly one
     * read period.
     */
    int numWaitPeriod = 2;
    String scraperDevice;
    String scraperDeviceSet;
    String scraperDevicePositionReset = null;
    /**
     * When non-null, moveScraper first waits for this readback's count to change and then ends the
     * move once its reading is below 1 in magnitude.
     */
    String scraperDeviceStepCountDown = null;
    double scraperStart;
    double scraperStop;
    double scraperStepSize;
    int numMeasurementAverage;
    double plotMin;
    double plotMax;
    boolean resetPosition;
    int readPeriod;
    int waitPeriod;
    /**
     * Carries each setting to the scraper. moveScraper adds a ScanDeviceSettingCallback to it for
     * every move and removes it again on every exit path after the add.
     */
    SettingJob scanDeviceSettingJob;
    /**
     * Receives the generated values for fake measurement slots under the FAKEn names, which run
     * then looks up in scanReadings.
     */
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
    boolean restoreInitialCompletion;
    boolean restoreInitialStop;
    String[] measurementDevice;
    double[] measurementMin;
    double[] measurementMax;
    /**
     * Enabled flag per measurement slot. A disabled slot gets plot index -1, is never read and is
     * stored as 0 with time stamp 0.
     */
    boolean[] measurementDeviceFlag;
    boolean measurementPeriodic;
    /**
     * Only matters when measurementPeriodic is set: if it exceeds waitPeriod*numWaitPeriod, the
     * constructor raises waitPeriod to half of it.
     */
    int measurementDelayOrPeriod;
    int maxMeasurementDevices;
    /**
     * The first point after run enters the step loop waits for numEventsToWaitInitial new events
     * per sample. From the second point on, run's local copy is replaced by numEventsToWait.
     */
    int numEventsToWait;
    int numEventsToWaitInitial;
    /**
     * Per slot, whether run generates the value instead of reading a real device. Such slots wait
     * on fakeDataEventDevice and read FAKEn.
     */
    boolean[] fakeData;
    String[] fakeDataEventDevice;
    boolean showPoints;
    boolean connectPoints;
    int pointSize;
    int lineWidth;
    boolean grid;
    boolean plotOverlay;
    boolean monitorFlag;
    /**
     * Clamped to 0 or 1 by the constructor. Type 0 checks the monitor once per averaged sample and
     * stops the scan when it is out of range; type 1 repeats the sample while it is out of range,
     * giving up after more than 20 in a row.
     */
    int monitorType;
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    
    /**
     * Index of the first enabled measurement slot; its waitMeasurementDevice count paces every
     * sample. Staying -1 means no slot is enabled, which makes construction fail.
     */
    int iiWaitDevice = -1;
    //-------------------------------------------
    // computed from constructor arguments
    //-------------------------------------------
    String[] waitMeasurementDevice;
    /**
     * Key for each slot's value in scanReadings. Fake slots use FAKE followed by the slot number
     * counted from 1, so slot 0 reads FAKE1.
     */
    String[] measurementReadDevice;
    //----------------------------- 
    // local class communication objects
    //-----------------------------
    int numPts;
    /**
     * Scraper readback taken with the measurements of each point; it becomes the base of the next
     * target.
     */
    double scraperRead;
    /**
     * Target position of the current point. It is the readback after the move to the start, then
     * the previous readback plus scraperStepSize.
     */
    double scraperSet;
    long scraperReadTimeStamp;
    /**
     * Last basic-status word from moveScraper's final poll; run tests its limit bits after storing
     * each point.
     */
    int scraperStatus;
    /**
     * Sums of the readings over numMeasurementAverage samples, divided in place before storing.
     * The same array reference is passed to every ScanDataPoint.
     */
    double []measurement;
    long []measurementTimeStamp;
    /**
     * Grows by one ScanDataPoint per completed point. getData hands out this same list while the
     * scan thread may still add to it.
     */
    ArrayList<ScanDataPoint> scanData = new ArrayList<ScanDataPoint>();
    /**
     * Plot data set per slot: -1 for disabled slots, 0 for the slot that created a new frame,
     * otherwise the index returned by the plot frame.
     */
    int[] plotDataSetIndex=null;
    GuiScanCommunication scanCommunication;
    //-----------------------------
    // local variables for this class
    //-----------------------------
    ScanPlotFrame plotFrame;
    /**
     * Latest reading per device name, read under the table's own lock. Every position, count-down,
     * monitor and measurement value here comes from this table, along with the count field used to
     * detect new events.
     */
    Hashtable<String,DAQDataPoint> scanReadings;
    /**
     * Latest basic-status word per device name; the limit bits of the scraper's entry decide when
     * moves and scans stop.
     */
    Hashtable<String,DAQIntegerDataPoint> scanBasicStatus;

    ApplicationMessageWindow messageWindow;
    //---------------------------
    // Scaling and conversion stuff
    //---------------------------
    int di;
    /**
     * Reading and setting scalings of the scraper, fetched once in the constructor; getNumSteps
     * uses both to turn a position change into a signed step count.
     */
    ReadSetScaling readScaling;
    ReadSetScaling setScaling;
    /**
     * Scraper readback taken just before the move to the start. restoreInitialPosition moves back
     * to it, but only once initialDeviceRead shows it was actually read.
     */
    double initialScraperPosition;
    boolean initialDeviceRead=false;
    /**
     * Per-slot Gaussian parameters for fake data: centre, width, peak height above baseline,
     * baseline and the exponent factor 1/(2*width*width). All are derived from the plot and
     * measurement ranges.
     */
    double[] fakeXAvg;
    double[] fakeXSig;
    double[] fakeMax;
    double[] fakeMin;
    double[] xFakeExpFactor;
    //-------------------------------
    // Returned flags to main
    //-------------------------------
    boolean initializedOK=false;
    int primaryDeviceIndex = -1;
    /**
     * Set when run leaves the step loop, including after an early break on a limit or a bad
     * monitor. start and resume then refuse to run this object again.
     */
    boolean completed=false;
    /**
     * True when the trimmed scraper name equals Z:CACHEM. moveScraper then sends an absolute
     * position instead of steps, and run and moveScraper treat only bit 4 of the status as a
     * limit.
     */
    boolean testDevice=false;

    //-------------------------------
    // Fake Data gausian
    //-------------------------------
    boolean useFakeBeamSizeFit=true;
    /**
     * First element of beamSizeFits. run uses it for fake slot 0 while useFakeBeamSizeFit is true;
     * other fake slots use the Gaussian arrays.
     */
    BeamSizeFit fakeBeamSizeFit;

    /**
     * Per-move hand-off between moveScraper and the setting callback. dataRequest names the device
     * whose reply counts, thread is the waiter to interrupt, and error starts nonzero so it only
     * reads 0 after the callback stores a success.
     */
    class SettingCommunication {
        public Thread thread = null;
        public boolean settingComplete = false;
        public int error = -763;
        public String dataRequest = null;
        SettingCommunication(String d,Thread t) {
            dataRequest=d;
            thread=t;
        }
    }
    /**
     * Listener attached to the setting job for one move. It reports error replies and wakes the
     * thread blocked in moveScraper once the reply for its own device arrives.
     */
    class ScanDeviceSettingCallback extends TimedNumberCallback {
        SettingCommunication settingCommunication=null;
        ApplicationMessageWindow messageWindow;

        ScanDeviceSettingCallback(SettingCommunication settingCommunication) {
            this.settingCommunication=settingCommunication;
            messageWindow=ApplicationMessageWindow.getApplicationMessageWindow();
        }
        
        /**
         * A null device is dropped at once. With no communication object or no request name it
         * only logs error replies; otherwise replies for other device names are ignored, and the
         * matching reply sets error and settingComplete and interrupts the waiting thread.
         */
        public void dataChanged(String device,TimedNumber reply) {
            int errorCode;
            if (device==null) return;
            if (settingCommunication==null) {
                if (reply instanceof TimedError) {
                TimedError r = (TimedError)reply;
                int errorNumber  = r.getErrorNumber();
                int facilityCode = r.getFacilityCode();
                messageWindow.severe  ("Error on Set" + facilityCode + " " + errorNumber,Color.red);
                messageWindow.severe  ("       "  + r.getMessage(),Color.red);
                }
                return;
            }
            if (settingCommunication.dataRequest==null) {
                if (reply instanceof TimedError) {
                    TimedError r = (TimedError)reply;
                    int errorNumber  = r.getErrorNumber();
                    int facilityCode = r.getFacilityCode();
                    messageWindow.severe  ("Error on Set" + facilityCode + " " + errorNumber,Color.red);
                    messageWindow.severe  ("       "  + r.getMessage(),Color.red);
                }
                return;    
            }
            // Only the exact request string completes this move, including the .RAW suffix that
            // moveScraper adds for real devices.
            if (!settingCommunication.dataRequest.equals(device)) return;
            errorCode = 0;
            if (reply instanceof TimedError) {
                TimedError r = (TimedError)reply;
                int errorNumber  = r.getErrorNumber();
                int facilityCode = r.getFacilityCode();
                messageWindow.severe  ("Error on Set" + facilityCode + " " + errorNumber,Color.red);
                messageWindow.severe  ("       "  + r.getMessage(),Color.red);
                // Non-error replies leave errorCode at 0, which moveScraper reads as success.
                // Error replies are turned into one combined code from the facility and error
                // numbers.
                errorCode=AcnetError.facilityErrorToErrorCode(facilityCode,errorNumber);
            }
            // The result is written before the interrupt below, so when the sleeping moveScraper
            // wakes the error field already holds the outcome.
            synchronized (settingCommunication) {
                settingCommunication.error=errorCode;
                settingCommunication.settingComplete=true;
            }
            if (settingCommunication.thread!=null) {
                settingCommunication.thread.interrupt();
            }
        }
    }

    
    /**
     * Copies and checks all scan settings. Any failed check prints a red message and returns at
     * once with initializedOK false, leaving the later fields unset. The parallel arrays must be
     * at least as long as measurementDeviceNames, and beamSizeFits must hold at least one element
     * or get(0) throws. Plot setup runs before the step-direction checks and the database lookups.
     */
    DoScan(  int          numMeasurementAverage,
             double       plotMin,
             double       plotMax,
             boolean      resetPosition,
             double       scraperStepSize,
             String       scraperDeviceName,
             String       scraperDeviceSetName,
             String       scraperDevicePositionResetName,
             String       scraperDeviceStepCountDownName,
             double       scraperStart,
             double       scraperStop,
             int          readPeriod,
             SettingJob   scanDeviceSettingJob,
             DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent,

             String[] measurementDeviceNames,
             double[] measurementMinValues,
             double[] measurementMaxValues,
             boolean[] measurementDeviceFlags,
             boolean  measurementPeriodic,
             int          measurementDelayOrPeriod,
             int          numEventsToWait,
             int          numEventsToWaitInitial,
             boolean[]       fakeDataFlags,
             String[]       fakeDataEventDeviceNames,
             boolean      showPoints,
             boolean      connectPoints,
             int          pointSize,
             int          lineWidth,
             boolean      grid,
             boolean      plotOverlay,
             boolean      restoreInitialCompletion,
             boolean      restoreInitialStop,
             GuiScanCommunication scanCommunication,
             Hashtable<String,DAQDataPoint> scanReadings,
             Hashtable<String,DAQIntegerDataPoint> scanBasicStatus,
             ArrayList<BeamSizeFit> beamSizeFits,
             boolean      monitorFlag,
             int          monitorType,
             String       monitorDeviceName,
             double       monitorMin,
             double       monitorMax
        ) {
        int i;

        messageWindow=ApplicationMessageWindow.getApplicationMessageWindow();
        
        //-------------------
        // save input info--
        //-------------------
        this.scanCommunication = scanCommunication;
        // The frame is shared through scanCommunication, so the frame of an earlier scan can be
        // reused for overlay below.
        plotFrame = scanCommunication.plotFrame;
        this.scanReadings = scanReadings;
        this.scanBasicStatus = scanBasicStatus;

        
        // Forces at least one sample per point, so the averaging division in run never divides by
        // zero.
        if (numMeasurementAverage<=0) numMeasurementAverage=1;
        this.numMeasurementAverage = numMeasurementAverage;

        this.plotMin = plotMin;
        this.plotMax = plotMax;
        // Equal limits pass; only a maximum below the minimum is rejected, for example plotMin 5
        // with plotMax 3.
        if (plotMax<plotMin) {
            messageWindow.severe("Maximums must be greater than Minimums",Color.red);
            initializedOK=false;
            return;
        }
        
        this.resetPosition = resetPosition;
        this.scraperStepSize = scraperStepSize;
        this.scanDeviceSettingJob = scanDeviceSettingJob;
        this.dmqDeviceReadingCallbackEvent = dmqDeviceReadingCallbackEvent;
        this.restoreInitialCompletion = restoreInitialCompletion;
        this.restoreInitialStop = restoreInitialStop;
        
        scraperDevice = new String(scraperDeviceName);
        // Only the trimmed name is compared, so the name with trailing spaces also selects test
        // mode, while scraperDevice keeps the untrimmed name.
        if (scraperDeviceName.trim().equals("Z:CACHEM")) {
            this.testDevice=true;
            System.out.println("testDevice is true");
        }
        else {
            this.testDevice=false;
        }
        

        scraperDeviceSet = new String(scraperDeviceSetName);
        if (scraperDevicePositionResetName!=null) scraperDevicePositionReset=new String(scraperDevicePositionResetName);
        if (scraperDeviceStepCountDownName!=null) scraperDeviceStepCountDown=new String(scraperDeviceStepCountDownName);

        this.scraperStart = scraperStart; 
        this.scraperStop  = scraperStop; 

        // Example: readPeriod 30 is raised to 50, giving waitPeriod 25 ms. Polling then happens
        // twice per read period, and the settle sleep after each move is 50 ms.
        if (readPeriod<50) readPeriod=50;
        this.readPeriod = readPeriod;
        waitPeriod = readPeriod/numWaitPeriod;

        
        maxMeasurementDevices=measurementDeviceNames.length;
        measurementDevice     = new String[maxMeasurementDevices];
        measurementMin      = new double[maxMeasurementDevices];
        measurementMax      = new double[maxMeasurementDevices];
        measurementDeviceFlag = new boolean[maxMeasurementDevices];

        fakeDataEventDevice = new String[maxMeasurementDevices];
        fakeData = new boolean[maxMeasurementDevices];

        // Slots are validated in order; a slot whose maximum is below its minimum stops the
        // constructor with the earlier slots already copied.
        for (i=0;i<maxMeasurementDevices;i++) {
            measurementDevice[i] = new String(measurementDeviceNames[i]);
            measurementMin[i] = measurementMinValues[i];
            measurementMax[i] = measurementMaxValues[i];
            if (measurementMaxValues[i]<measurementMinValues[i]) {
                messageWindow.severe("Maximums must be greater than Minimums",Color.red);
                initializedOK=false;
                return;
            }
            measurementDeviceFlag[i] = measurementDeviceFlags[i];

            fakeDataEventDevice[i] = new String(fakeDataEventDeviceNames[i]);
            fakeData[i] = fakeDataFlags[i];
        }

        this.measurementPeriodic=measurementPeriodic;
        this.measurementDelayOrPeriod=measurementDelayOrPeriod;
        // Example: waitPeriod 25 and a periodic measurement of 300 ms (300 > 50) raise waitPeriod
        // to 150, so polls follow the slower measurement rate.
        if (measurementPeriodic && measurementDelayOrPeriod>waitPeriod*numWaitPeriod) {
            waitPeriod=measurementDelayOrPeriod/numWaitPeriod;
        }
        
        this.numEventsToWait = numEventsToWait;
        this.numEventsToWaitInitial = numEventsToWaitInitial;


        this.showPoints = showPoints;
        this.connectPoints = connectPoints;
        this.pointSize = pointSize;
        this.lineWidth = lineWidth;
        this.grid = grid;
        this.plotOverlay = plotOverlay;


        this.monitorFlag=monitorFlag;
        // Any type outside 0..1 falls back to 0, the once-per-sample check.
        if (monitorType<0||monitorType>1) {
            monitorType=0;
        }
        this.monitorType=monitorType;
        monitorDevice = new String(monitorDeviceName);
        this.monitorMin=monitorMin;
        this.monitorMax=monitorMax;
        // The monitor range is checked only when monitoring is on, so a disabled monitor may carry
        // any minimum and maximum.
        if (monitorFlag&&monitorMax<monitorMin) {
            messageWindow.severe("Maximums must be greater than Minimums",Color.red);
            initializedOK=false;
            return;
        }
        fakeBeamSizeFit=beamSizeFits.get(0);
        //-----------------------------------
        // create and initialize arrays
        //-----------------------------------

        measurement      = new double[maxMeasurementDevices];
        measurementTimeStamp = new long[maxMeasurementDevices];
        plotDataSetIndex = new int[maxMeasurementDevices];

        // Example: start 0, stop 10, step 3 gives |10/3| = 3.33, truncated to 3, plus 1, so 4
        // points. Start equal to stop with a nonzero step gives 1.
        numPts = (int) Math.abs((this.scraperStop - this.scraperStart)/this.scraperStepSize)+1;
        
        //---------------------------------------------
        // initialize the plotframe when necessary
        //---------------------------------------------

        //----------------------------------
        // if (plotframe exists and
        //      plotting on
        //      old type) or
        //     present data set is a constant
        // then use the existing plotframe
        //----------------------------------
        if ((plotFrame!=null&&plotOverlay)||scraperStart==scraperStop) {
            //-----------------------------
            //
            // reset  data for all plots
            //-----------------------------
            if (plotFrame!=null&&scraperStart!=scraperStop) {
 
                // This branch covers an existing frame with overlay on, or start equal to stop.
                // Overlay data sets are added only when a frame exists and start differs from
                // stop; otherwise no frame is touched and every index keeps its default 0.
                for (i=0;i<maxMeasurementDevices;i++) {
                    if (!measurementDeviceFlags[i])
                        plotDataSetIndex[i] = -1;
                    else
                        plotDataSetIndex[i] = plotFrame.addMeasurementDeviceOverlayDataSet(measurementDeviceNames[i]);
                }
            }
        }
        //--------------------------------
        // else allocate a new plot frame
        //--------------------------------
        else {
            // The old frame is dropped from scanCommunication. The first enabled slot creates a
            // new frame and takes index 0, and each later enabled slot gets the index returned
            // when its data set is added.
            plotFrame=null;
            scanCommunication.plotFrame=plotFrame;
            //--------------------------------
            // add the measurement data sets
            //--------------------------------
            for (i=0;i<maxMeasurementDevices;i++) {
                if (!measurementDeviceFlags[i])
                    plotDataSetIndex[i] = -1;
                else if (plotFrame==null) {
                    plotDataSetIndex[i] = 0;
                    plotFrame = new ScanPlotFrame(scraperDeviceName,plotMin,plotMax,
                                                measurementDeviceNames[i],
                                                measurementMinValues[i],
                                                measurementMaxValues[i],
                                                numPts,
                                                showPoints,
                                                connectPoints,
                                                pointSize,
                                                lineWidth,
                                                grid,
                                                beamSizeFits);
                    scanCommunication.plotFrame=plotFrame;
                }
                else
                    plotDataSetIndex[i] = plotFrame.addMeasurementDeviceDataSet(measurementDeviceNames[i],
                                                measurementMinValues[i],measurementMaxValues[i],beamSizeFits);
            }
        }

        fakeXAvg=new double[maxMeasurementDevices];
        fakeXSig=new double[maxMeasurementDevices];
        fakeMax=new double[maxMeasurementDevices];
        fakeMin=new double[maxMeasurementDevices];
        xFakeExpFactor=new double[maxMeasurementDevices];
        // Example: plotMin 0, plotMax 20 and measurement range 1..5 give centre 10, height 4 and
        // baseline 1. The width is 2 for slot 0 and 3 for slot 1, and slot 0's factor is 1/8. The
        // curve peaks at 5 when the scraper is at 10.
        for (i=0;i<maxMeasurementDevices;i++) {
            fakeMax[i]=measurementMaxValues[i]-measurementMinValues[i];
            fakeMin[i]=measurementMinValues[i];
            fakeXAvg[i] = (plotMax+plotMin)/2.;
            fakeXSig[i]=Math.abs((plotMax-plotMin)/10.)*(((double)(i+2))/2.);
            xFakeExpFactor[i]=1./(fakeXSig[i]*fakeXSig[i]*2.);
        }

        //-------------------------------------------------------
        // - Minimum and Maximum have been verified
        //-   Independent fake DAQ devices are assigned.
        //-------------------------------------------------------

        waitMeasurementDevice= new String[maxMeasurementDevices];
        measurementReadDevice= new String[maxMeasurementDevices];

        // Real slots wait on and read the same device; fake slots wait on their event device and
        // read FAKEn. The loop also records the first enabled slot as iiWaitDevice.
        for (i=0;i<maxMeasurementDevices;i++) {
            if (fakeDataFlags[i]) {
                waitMeasurementDevice[i] = new String(fakeDataEventDeviceNames[i]);
                measurementReadDevice[i] = new String("FAKE"+(i+1));
            }
            else {
                waitMeasurementDevice[i] = new String(measurementDeviceNames[i]);
                measurementReadDevice[i] = new String(measurementDeviceNames[i]);
            }
            if (iiWaitDevice<0&&measurementDeviceFlags[i]) {
                iiWaitDevice = i;
            }
          }
        if (iiWaitDevice<0) {
            messageWindow.severe("No Measurement Devices",Color.red);
             initializedOK = false;
            return;
        }    
        // The step must point from start towards stop. Start 10, stop 0 needs a negative step and
        // start 0, stop 10 a positive one; with start equal to stop either sign passes.
        if (scraperStart>scraperStop&&scraperStepSize>0.) {
            messageWindow.severe("Illegal start,stop,stepsize combination",Color.red);
             initializedOK = false;
            return;
        }    
        if (scraperStart<scraperStop&&scraperStepSize<0.) {
            messageWindow.severe("Illegal start,stop,stepsize combination",Color.red);
             initializedOK = false;
            return;
        }    
        // A zero step would never advance scraperSet in run's loop.
        if (scraperStepSize==0.) {
            messageWindow.severe("Illegal stepsize",Color.red);
             initializedOK = false;
            return;
        }    
            //-------------------
            //  Get DI & PDBs
            //-------------------
            di = nameToDi(scraperDeviceName);
            // nameToDi returns 0 on a database error or an unknown name, so 0 marks failure.
            if (di==0) {
             messageWindow.severe("Error getting di for "+scraperDeviceName,Color.red);
             initializedOK = false;
             return;
             }
                                                                                        //------------------------------------------------------------------
                                                                                        // What Scaling datablock is used by the DAQ??
                                                                                        // Does the control system process this as a pdb or twp???
                                                                                        // It had better be consistent or the user will get the wrong errors
                                                                                        // in the physical units that s/he actually sees ...not cool..
                                                                                        //------------------------------------------------------------------
            readScaling=getReadSetScaling(scraperDeviceName,di,Property.Constants.PRREAD.asInt());
            // Both scalings must exist and be ReadSetScaling instances; getReadSetScaling returns
            // null otherwise and has already printed why.
            if (readScaling==null) {
                messageWindow.severe("Error getting reading "+"pdb"+" for "+scraperDeviceName,Color.red);
                initializedOK = false;
                return;
            }
            setScaling =getReadSetScaling(scraperDeviceName,di,Property.Constants.PRSET.asInt());
             if (setScaling==null) {
                messageWindow.severe("Error getting setting "+"pdb"+" for "+scraperDeviceName,Color.red);
                initializedOK = false;
                return;
            }
        // Reached only after every check above. start and resume can therefore rely on di, both
        // scalings, iiWaitDevice and a valid step direction.
        initializedOK = true;
    }
    //-----------------------------------
    // Do scan main control functions
    //-----------------------------------
    void start ()  {
        // A scan that failed construction or already completed is not rerun. Instead the GUI is
        // asked, through scanCommunication, to act as if stop had been pressed. Otherwise a new
        // thread runs run unless a scan is already going.
        if (!initializedOK||this.completed) {
            scanCommunication.stopButtonDoClick=true;
            scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
            return;
        }
        
        // scanning is set before the thread starts, so run's first check of it passes and a second
        // start while running does nothing.
        if (!scanning) {
            scanning=true;
            started=true;
            scan = new Thread(this);
            scan.start();
        }
    }
    /**
     * Same refusal as start. When the scan had been started earlier, resumeFlag makes run skip the
     * reset and the move to the start and continue from the last scraperSet.
     */
    void resume ()  {
        if (!initializedOK||this.completed) {
            scanCommunication.stopButtonDoClick=true;
            scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
            return;
        }
        
        if (!scanning) {
            if (started) resumeFlag = true;
            start();
        }
    }
    /**
     * Clears scanning and optionally waits up to 10 s for the scan thread. If a scan was running,
     * it reports the stop and, when restoreInitialStop is set, moves the scraper back. The frame
     * is marked complete in every case.
     */
    void stop(boolean waitAbit)  {
          boolean wasRunning;
          // The thread is kept in a local because scan is set to null below and by run itself, but
          // the later join still needs it.
          Thread scanThread=scan;

          wasRunning=scanning;
          scanning = false;
          // The loop sees scanning only at its checks, so this bounded join gives it time to leave
          // before scan is cleared. An interruption just ends the wait.
          if (wasRunning&&scan!=null&&waitAbit) {
                try {
                        scan.join(10000);
                        }
                      catch (InterruptedException e) {   }
          }
          scan=null;
          if (wasRunning) { 
              messageWindow.info("Scan Stopped",darkGreen);
              // Restoring runs moveScraper on the calling thread, which blocks for the whole move. It
              // waits for the scan thread to finish its own move first.
              if (restoreInitialStop) {
                  try {
                      if (scanThread!=null) scanThread.join();
                      restoreInitialPosition();
                  }
                  catch (InterruptedException e) {   }
              }
          }
          if (plotFrame!=null) plotFrame.plotComplete();
      }
    boolean getScanning()   {
        return scanning;
    }
    boolean getStarted()   {
        return started;
    }

    boolean getInitializedOK()   {
        return initializedOK;
    }
    
    /**
     * Returns the live list, not a copy, so callers see points the scan thread is still adding.
     */
    ArrayList<ScanDataPoint> getData() {
        return scanData;
    }

    
    String getScraperDevice() {
        return scraperDevice;
    }

    String[] getMeasurementDevices() {
        return measurementDevice;
    }
    boolean[] getMeasurementDeviceFlags() {
        return measurementDeviceFlag;
    }

    ScanPlotFrame getPlotFrame()   {
        return plotFrame;
    }
     //------------------------
    // move scraper function
    //------------------------
    boolean moveScraper(String scraperDevice,
                        String scraperDeviceSet,
                        ReadSetScaling readScaling,
                        ReadSetScaling setScaling,
                        String scraperDeviceStepCountDown,
                        double deltaPosition,
                        double presentPosition,
                        String type)   {
        // Moves the scraper by deltaPosition from presentPosition and blocks until the move ends.
        // The setting is sent through the job, then the thread sleeps up to 10 s for
        // ScanDeviceSettingCallback to interrupt it. After that it polls scanReadings every
        // waitPeriod until the count-down, the position or a limit bit shows the move is done. It
        // returns false on any failure or timeout; type only labels messages.
        DAQDataPoint pdaqpt=null;
        DAQData.Reply reply;
        short deltaSteps=0;
        TimedNumber settingTimedNumber;
        SettingCommunication settingCommunication;
        // Base number of polls for each waiting loop. Real moves add two per step, so a 40-step
        // move allows 150+80 = 230 polls of waitPeriod each.
        int maxPollCount=150;
        double newPosition=presentPosition+deltaPosition;
         
        // An exact zero move sends nothing and counts as success.
        if (deltaPosition==0.) {
            System.out.println("deltaPosition == 0 move");
            return true;
        }
        // Test mode sends the set device name unchanged with the absolute target
        // presentPosition+deltaPosition. Other devices get the .RAW property and a relative step
        // count.
        String deviceRequest = new String(scraperDeviceSet)+".RAW";
        if (this.testDevice) {
            deviceRequest = new String(scraperDeviceSet);
        }
        
        if (this.testDevice)  {
            settingTimedNumber = new TimedDouble(presentPosition+deltaPosition);
        } 
        else {
            // presentRead is passed as 0, so getNumSteps converts deltaPosition alone. null means
            // the conversion or the range check failed.
            Short shortSteps = getNumSteps(scraperDevice,readScaling,setScaling,deltaPosition,0.);
            if (shortSteps==null) {
                messageWindow.severe("Illegal conversion to steps "+deltaPosition ,Color.red);
                return false;
            }
            deltaSteps=shortSteps.shortValue();

            maxPollCount=maxPollCount+Math.abs(deltaSteps*2);
            
            if (Math.abs(deltaSteps)==0) {
                System.out.println("Zero step move");
                return true;
            }
   
            settingTimedNumber = new TimedShort(deltaSteps);
        }
        
        reply = TimedNumberFactory.toProto(settingTimedNumber);
        // The waiter is the calling thread, which may be the scan thread or the thread that called
        // stop. The callback is registered before setData so that an early reply still reaches it.
        settingCommunication = new SettingCommunication(deviceRequest,Thread.currentThread());
        ScanDeviceSettingCallback  scanDeviceSettingCallback = new ScanDeviceSettingCallback(settingCommunication);

        scanDeviceSettingJob.addDataCallback(scanDeviceSettingCallback);

        try {
            // A refused setting removes the callback and fails the move at once, reporting the
            // facility and error numbers.
            scanDeviceSettingJob.setData(deviceRequest,reply);
        }
        catch (JobException ex2) {
            messageWindow.severe(scraperDevice+" "+type+" "+ex2.getFacilityCode()+" "+ex2.getErrorNumber(),Color.red);
            messageWindow.severe("       "+ex2.toString(),Color.red);
            
            scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
            return false;
         }
        // interruptFlag stays true only if the full 10 s sleep runs out. An interrupt, normally
        // from the callback, means a reply arrived; catching it clears the thread's interrupted
        // state, so the later sleeps are not cut short by it.
        boolean interruptFlag=true;
        try {
            Thread.sleep(10000);
        }
        catch(  InterruptedException e) {
            interruptFlag=false;
        }
         if (interruptFlag) {
            messageWindow.severe("Setting Communication Timeout for "+
                                  scraperDevice+" "+ type+" "+
                                  settingCommunication.error+"  "+
                                  settingCommunication.settingComplete,Color.red);
            scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
            return false;
         }
         // The callback stores 0 for a good reply. Any other value, including the starting value
         // when the interrupt came from elsewhere, fails the move.
         if (settingCommunication.error!=0)  {
            messageWindow.severe("Setting Communication Error for "+
                                  scraperDevice+" "+ type+" "+
                                  settingCommunication.error+"  "+
                                  settingCommunication.settingComplete,Color.red);
            scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
            return false;
         }
        //------------------------------------------------
        // If present, wait for scraperDeviceStepCountDown
        // to change.
        //------------------------------------------------
        int waiting=1;
        int waitTries=0;
        long firstCount;
        
        // This first phase runs only with a count-down device. It waits until that reading's count
        // changes, meaning at least one new reading arrived after the setting, so the later value
        // check is not made on an older reading.
        if (scraperDeviceStepCountDown!=null) {
        synchronized(scanReadings) {
        pdaqpt=scanReadings.get(scraperDeviceStepCountDown);
        }
        if (pdaqpt==null) {
            scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
            messageWindow.severe("Error in Reading back scraper step count down",Color.red);
            return false;
        }
        if (pdaqpt.error!=0) {
            scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
            messageWindow.severe("Error in Reading back scraper step count down",Color.red);
            return false;
        }
        // count is the reading's event counter; the loop tests it for any change, not for an
        // increase.
        firstCount=pdaqpt.count;
        waiting=1;
        waitTries=0;
        while (waiting!=0)  {
            try {
                    Thread.sleep(waitPeriod);
            }
            catch (InterruptedException e) {
			}
            synchronized(scanReadings) {
                pdaqpt=scanReadings.get(scraperDeviceStepCountDown);
            }
            if (pdaqpt==null) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                messageWindow.severe("Error in Reading back scraper step count down",Color.red);
                return false;
            }
            if (pdaqpt.error!=0) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                messageWindow.severe("Error in Reading back scraper step count down",Color.red);
                return false;
            }
            if (pdaqpt.count!=firstCount) waiting=0;

            // waitTries only grows while still waiting. Exceeding maxPollCount polls, for example
            // 230 polls of 25 ms, about 5.75 s, ends the move with a timeout.
            if (waiting!=0&&++waitTries>maxPollCount)  {
                scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                messageWindow.severe("Move Scraper Timeout",Color.red);
                return false;
            }
        }
       }    
        //----------------------------------------------
        // Wait for the scraperDevice position to update
        //---------------------------------------------
        waiting=1;
        waitTries=0;
        // In this second phase, every poll needs valid position, count-down and basic-status
        // entries; a missing or failed one aborts the move.
        while (waiting!=0)  {
            try {
                Thread.sleep(waitPeriod);
                }
                catch (InterruptedException e) {
            }

            DAQDataPoint positionPt=null;
            synchronized(scanReadings) {
               positionPt=scanReadings.get(scraperDevice);
            }
            if (positionPt==null) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                messageWindow.severe("Error in Reading back scraper position",Color.red);
                return false;
            }
            if (positionPt.error!=0) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                messageWindow.severe("Error in Reading back scraper position",Color.red);
                return false;
            }
            
            if (scraperDeviceStepCountDown!=null) {
                synchronized(scanReadings) {
                    pdaqpt=scanReadings.get(scraperDeviceStepCountDown);
                }
                if (pdaqpt==null) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                    messageWindow.severe("Error in Reading back scraper step count down",Color.red);
                    return false;
                }
                if (pdaqpt.error!=0) {
                    scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                    messageWindow.severe("Error in Reading back scraper step count down",Color.red);
                    return false;
                }
            }
            
            DAQIntegerDataPoint pdaqpti=null;
            synchronized(scanBasicStatus) {
               pdaqpti=scanBasicStatus.get(scraperDevice);
            }
            if (pdaqpti==null) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                messageWindow.severe("Error in Reading back scraper basic status",Color.red);
                return false;
            }
            if (pdaqpti.error!=0) {
                scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                messageWindow.severe("Error in Reading back scraper basic status",Color.red);
                return false;
            }
            // The status is kept in the field so run can test its limit bits for the point that
            // follows the move.
            scraperStatus=pdaqpti.status;
            
            // The move ends on any of three conditions. With a count-down device, its reading
            // falls below 1 in magnitude. The position comes within 0.01 of the target, for
            // example a reading of 4.995 for a target of 5.00. Or the limit bit in the direction
            // of travel is set: bit 4 for positive and bit 8 for negative, or bit 4 alone in test
            // mode.
            if (scraperDeviceStepCountDown!=null) {                
               if (Math.abs(pdaqpt.reading)<1.) waiting=0;
            }
            else {
               if (Math.abs(positionPt.reading-newPosition)<.01) waiting=0;
            }
            if (Math.abs(positionPt.reading-newPosition)<.01) waiting=0;

            // status bits: 4 = plus limit, 8 = minus limit
            if (this.testDevice) {
                if ((pdaqpti.status&4)!=0) waiting=0;
            }
            else {
                if (deltaPosition>0) {
                    if ((pdaqpti.status&4)!=0) waiting=0;
                }
                else if (deltaPosition<0) {
                    if ((pdaqpti.status&8)!=0) waiting=0;
                }
                else {
                    if ((pdaqpti.status&0xc)!=0) waiting=0;
                }
            }

            if (waiting!=0)  {
               if (++waitTries>maxPollCount) {
                  scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
                  messageWindow.severe("Move Scraper Timeout",Color.red);
                  return false;
               }
            }
          }
        // On success the callback is removed, so later replies on the shared job do not interrupt
        // this thread.
        scanDeviceSettingJob.removeDataCallback(scanDeviceSettingCallback);
        return true;
    }
    /**
     * Moves the scraper back to initialScraperPosition, taking the current readback as the
     * starting point. It only reports and returns when the initial position was never read or the
     * current readback is missing or in error. It runs on whichever thread calls it and blocks for
     * the whole move.
     */
    void restoreInitialPosition() {
        if (!initialDeviceRead) {
            messageWindow.severe(scraperDevice+" not restored because it was not successfully read initially",Color.red);
            return;
        }
        DAQDataPoint pdaqpt=null;
        synchronized(scanReadings) {
            pdaqpt=scanReadings.get(scraperDevice);
        }
        if (pdaqpt==null) {
            messageWindow.severe(scraperDevice+" not restored because no prensent position exists",Color.red);
            return;
        }
        if (pdaqpt.error!=0) {
            messageWindow.severe(scraperDevice+" not restored because of error reading presnt position",Color.red);
            return;
        }
        double present = pdaqpt.reading;
        // Example: started at 12.0 and now at 18.5 gives a delta of -6.5, a negative move. A
        // failed move only prints moveScraper's own messages.
        double delta = initialScraperPosition-present;
        if (moveScraper(scraperDevice,
                        scraperDeviceSet,
                        readScaling,
                        setScaling,
                        scraperDeviceStepCountDown,
                        delta,
                        present,
                        "restoring position")) {
            messageWindow.info(scraperDevice+" position restored",darkGreen);
        }
    }
    //------------------------
    // scan loop thread
    //------------------------
    public void run() {

        // Body of the scan thread. On a fresh start it optionally resets the position device,
        // waits for a new position reading, records the initial position and moves to
        // scraperStart. It then steps until scraperSet passes scraperStop, waiting for events,
        // averaging and storing each point. Every failure prints a message, clears scanning and
        // asks the GUI to press stop; a normal end sets completed and may restore the initial
        // position.
        int i;
        long count,firstCount;
        DAQDataPoint pdaqpt=null;
        int movedToStart=0;

        // No enabled slot, or a stop before the thread got going, ends the thread with the GUI
        // told to stop.
        if (iiWaitDevice<0) {
            scanning=false;
            messageWindow.info("Scan Stopped--no measurement devices",darkGreen);
            scanCommunication.stopButtonDoClick=true;
            scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
            scan=null;
            return;
        }

        if (!scanning) {
            scanning=false;
            messageWindow.info("Scan Stopped",darkGreen);
            scanCommunication.stopButtonDoClick=true;
            scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
            scan=null;
            return;
        }    

        if (!resumeFlag) {                                 //first time only calls and initializations
            
            // In test mode the reset device is set whenever one is named, to 1 or 2 depending on
            // resetPosition. For real devices it is set to 0 only when a reset is requested and
            // the status shows bit 4 or bit 8.
            if (this.testDevice&&scraperDevicePositionReset!=null) {
                TimedError m;
                if (resetPosition) {  m=DIODMQ.setDevice(scraperDevicePositionReset,1.); }
                else               {  m=DIODMQ.setDevice(scraperDevicePositionReset,2.); }
                
                // A nonzero error number or facility code is reported but does not stop the scan.
                int n  = m.getErrorNumber();
                int facilityCode = m.getFacilityCode();
                if (n!=0||facilityCode!=0) {
                    messageWindow.severe("Error on Reseting Position"+scraperDevicePositionReset+" "+facilityCode+" "+n,Color.red);
                    messageWindow.severe("       "+m.getMessage(),Color.red);
                }
            }
            else if (resetPosition&&scraperDevicePositionReset!=null) {
                boolean OK=true;
                DAQIntegerDataPoint pdaqpti=scanBasicStatus.get(scraperDevice);
                if (pdaqpti==null) {
                    messageWindow.severe("Position reset not done because of limit status read error)",Color.red);
                    OK=false;
                }
                else if (pdaqpti.error!=0) {
                    messageWindow.severe("Position reset not done because of limit status read error)",Color.red);
                    OK=false;
                }
                if (OK) {
                    // reset only when at either limit
                    if ((pdaqpti.status&0xc)!=0) {
                        TimedError m=DIODMQ.setDevice( scraperDevicePositionReset,0.);

                        int n=m.getErrorNumber();
                        int facilityCode=m.getFacilityCode();
                        if (n!=0||facilityCode!=0) {
                            messageWindow.severe("Error on Reseting Position"+scraperDevicePositionReset+" "+facilityCode+" "+n,Color.red);
                            messageWindow.severe("       "+m.getMessage(),Color.red);
                        }
                        else {
                            messageWindow.info("Position Device "+scraperDevicePositionReset+" has been reset",darkGreen);
                        }
                    }
                    else {
                        messageWindow.info("Not at a limit so Position Device has not been reset",Color.yellow);
                    }
               }
            }
           
            //-----------------------------
            // get the present and initial  stepper position
            // from the most current readback
            ///-----------------------------
            pdaqpt=null;
            // The initial position must come from a new reading. The event count is noted and
            // polled every waitPeriod, and the scan gives up after more than 10 polls without a
            // new reading, about 275 ms at waitPeriod 25.
            boolean waiting=true;
            int waitTries=0;
            synchronized(scanReadings) {
                pdaqpt=scanReadings.get(scraperDevice);
            }
            if (pdaqpt==null) {
                messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            if (pdaqpt.error!=0) {
                messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            firstCount=pdaqpt.count;
            while (waiting)                      //---------------- Werden Events empfangen?
                {
                try {
                    Thread.sleep(waitPeriod);
                    }
                   catch (InterruptedException e) {
                }
                synchronized(scanReadings) {
                   pdaqpt=scanReadings.get(scraperDevice);
                }
                if (firstCount!=pdaqpt.count) waiting=false;
                if (waiting) {
                    if (++waitTries>10) {
                        messageWindow.severe("Scan aborting due to timeout waiting for new scraper position",Color.red);
                        scanning=false;
                        scanCommunication.stopButtonDoClick=true;
                        scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                }
            }
            synchronized(scanReadings) {
               pdaqpt=scanReadings.get(scraperDevice);
            }
            if (pdaqpt==null) {
                messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            if (pdaqpt.error!=0) {
                messageWindow.severe("Scan aborting because of DAQ error--No Initial Position Data",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            // Recorded before the move so restoreInitialPosition can return here even if the move
            // to the start fails; initialDeviceRead enables that.
            initialScraperPosition=pdaqpt.reading;
            initialDeviceRead=true;
            // Example: an initial position of 3.2 and a start of 0 give a move of -3.2 from 3.2.
            double delta = scraperStart-initialScraperPosition;
            
            if (!moveScraper(scraperDevice,
                        scraperDeviceSet,
                        readScaling,
                        setScaling,
                        scraperDeviceStepCountDown,
                        delta,
                        initialScraperPosition,
                        "moving to start position")) {
                messageWindow.severe("Scan aborting because of error moving to start position",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            // A constant scan, start equal to stop, only moves to the position and ends as
            // completed without taking a point. Returning here also means plotIncomplete is never
            // called in this case, where the constructor may have left plotFrame null.
            if (scraperStart==scraperStop) {
                messageWindow.info("Scan completed scraperStop == scraperStart",darkGreen);
                completed=true;
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            // Marks the first point, so a zero move at a limit right after reaching the start does
            // not end the scan.
            movedToStart=1;
        }
        // Fresh and resumed runs both need a valid current readback before stepping.
        pdaqpt=null;
        synchronized(scanReadings) {
            pdaqpt=scanReadings.get(scraperDevice);
        }
        if (pdaqpt==null) {
            messageWindow.severe("Scan aborting because of DAQ error--No Present Position Data",Color.red);
            scanning=false;
            scanCommunication.stopButtonDoClick=true;
            scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
            return;
        }
        if (pdaqpt.error!=0) {
            messageWindow.severe("Scan aborting because of DAQ error--No Present Position Data",Color.red);
            scanning=false;
            scanCommunication.stopButtonDoClick=true;
            scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
            return;
        }

        if (resumeFlag) {

            messageWindow.info("Scan Resumed",darkGreen);

        }
        else {
            // The first target is the reading after the move to the start, not scraperStart
            // itself, so the scan begins where the scraper actually stopped. On resume, scraperSet
            // keeps the target saved by the earlier pass.
            scraperSet = pdaqpt.reading;            
            messageWindow.info("Scan Started",darkGreen);

        }
        // Marks the plot as being filled; stop later marks it complete.
        plotFrame.plotIncomplete();
        resumeFlag = false;
        scanCommunication.stopButtonDoClick=false;
        boolean goodScan=true;
        // Local copy, so only the first point of this run, resumed runs included, waits
        // numEventsToWaitInitial events; the end of each step switches it to numEventsToWait.
        int numEventsToWaitInitial=this.numEventsToWaitInitial;
        // Continues while scraperSet has not gone past scraperStop in the step's direction. For
        // step 2 from 0 to 10, targets 0, 2, ... 10 pass and 12 stops; a negative step flips the
        // test, and equality continues in both directions.
        while (scraperStepSize<0.?!(scraperSet<scraperStop):!(scraperSet>scraperStop)) {
            double present;
            //-----------------------------
            // get the present read position
            //-----------------------------
            pdaqpt=null;
            synchronized(scanReadings) {
                pdaqpt=scanReadings.get(scraperDevice);
            }

            if (pdaqpt==null) {
                messageWindow.severe("Scan aborting because of DAQ error--No present position Data",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            if (pdaqpt.error!=0) {
                messageWindow.severe("Scan aborting because of DAQ error--present position Data",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            present = pdaqpt.reading;            
            // The move is relative to the current readback, so errors in earlier moves do not add
            // up in the target. This delta is also what the limit test at the end of the step
            // looks at.
            double delta = scraperSet-present;
            
            if (!moveScraper(scraperDevice,
                        scraperDeviceSet,
                        readScaling,
                        setScaling,
                        scraperDeviceStepCountDown,
                        delta,
                        present,
                        "moving to next position")) {
                messageWindow.severe("Scan aborting because of error moving to next position",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            //-----------------------------
            // get the initial event count
            // for measurement event counts
            //-----------------------------
            pdaqpt=null;
            // Event counts are taken before the settle sleep, so events arriving during it already
            // count toward the wait.
            synchronized(scanReadings) {
                pdaqpt=scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
            }
            if (pdaqpt==null) {
                messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            if (pdaqpt.error!=0) {
                messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            
            firstCount=pdaqpt.count;
            pdaqpt=null;
            synchronized(scanReadings) {
               pdaqpt=scanReadings.get(scraperDevice);
            }
            if (pdaqpt==null) {
                messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            if (pdaqpt.error != 0) {
                messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                scanning=false;
                scanCommunication.stopButtonDoClick=true;
                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                return;
            }
            // The scraper's reading count at the same moment; each point also needs one newer
            // scraper reading.
            long firstCount2=pdaqpt.count;
            
            //-------------------------------------- 
            // wait until scraper has moved
            //-------------------------------------- 
            try {
                // Settles for one read period, for example 50 ms with waitPeriod 25.
                Thread.sleep(waitPeriod*numWaitPeriod);
                }
                catch (InterruptedException e) {
            }
            //---------------------------------------------------
            // average measurement numMeasurementAverage times
            //---------------------------------------------------
            for (i=0;i<this.maxMeasurementDevices;i++) measurement[i]=0.;
            // the scraper readback only has to update once per position
            boolean scraperWaiting=true;
            // Each pass takes one sample of every enabled slot and adds it to measurement. The
            // event wait restarts each pass from the last count seen, so every sample needs fresh
            // events: 3 samples of 2 events need 6 events.
            for (int avg=0;avg<numMeasurementAverage;avg++)  {
                int retryCount=0;
                boolean retry=false;
                // Only the per-pulse monitor mode makes the do-while below repeat a sample;
                // otherwise it runs once.
                if (monitorFlag&&this.monitorType==1) retry=true;
                do  {
                    //---------------------------------------------------
                    // wait until all measurement entries have been stamped
                    //---------------------------------------------------
                    boolean waiting=true;
                    int waitTries=0;
                    boolean eventEntryDone=true;
                //------------------------------
                    // generate fake data if requested-- //
                    // this is a gaussian on top of a baseline
                    //------------------------------
                    for (i=0;i<this.maxMeasurementDevices;i++) {
                        // Fake values are computed from the target scraperSet, not the readback,
                        // and pushed through the reading callback under the FAKEn name before the
                        // wait for events.
                        if (!measurementDeviceFlag[i]) continue;
                        if (fakeData[i]) {
                        if (i==0&&this.useFakeBeamSizeFit) {
                            double fakeVal= fakeBeamSizeFit.calculateTest(scraperSet,0.02);
                            present = fakeVal; 
                            TimedDouble fakeTD = new TimedDouble(present);
                            dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[i],fakeTD);
                        }
                        else {
                            // Example with the ranges traced above: slot 1 has centre 10, width 3
                            // and factor 1/18. At scraperSet 13, deltaXt is 3 and the value is
                            // 4*e^(-0.5)+1, about 3.43.
                            double deltaXt=(scraperSet-fakeXAvg[i]);
                            double x=fakeMax[i]*Math.exp(-(deltaXt*deltaXt*xFakeExpFactor[i]))+fakeMin[i];
                            present = x;
                            TimedDouble fakeTD = new TimedDouble(present);
                            dmqDeviceReadingCallbackEvent.dataChanged(measurementReadDevice[i],fakeTD);
                        }
                        }
                    }
                    
                    //---------------------------
                    // wait for measurement events
                    //---------------------------
                    while (eventEntryDone==true) {
                        // stop cleared scanning; the thread returns here without touching
                        // scanCommunication or the plot and leaves those steps to stop.
                        if (!scanning) {
                            scanning=false;
                            goodScan=false;
                            return;
                        }
                        if (waiting)  {
                            pdaqpt=null;
                            synchronized(scanReadings) {
                                pdaqpt=scanReadings.get(waitMeasurementDevice[iiWaitDevice]);
                            }
                            if (pdaqpt==null) {
                                messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                                scanning=false;
                                scanCommunication.stopButtonDoClick=true;
                                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                                return;
                            }
                            if (pdaqpt.error!=0) {
                                messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                                scanning=false;
                                scanCommunication.stopButtonDoClick=true;
                                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                                return;
                            }
                            // If the count dropped below the start, as when the source restarts
                            // counting, the start moves down so the difference never goes
                            // negative.
                            if ((count=pdaqpt.count)<firstCount) firstCount=count;
                            
                            // Example: with firstCount 100 and numEventsToWaitInitial 2, counts
                            // 100 and 101 keep waiting, 102 ends the wait, and 102 becomes the
                            // start for the next sample.
                            if (count-firstCount>=numEventsToWaitInitial) waiting=false;
                            if (!waiting) firstCount=count;
                        }
                        // scraperWaiting is set once per point, outside the average loop, so only
                        // the first sample waits for a new scraper reading.
                        if (scraperWaiting)  {
                        	DAQDataPoint scraperPt;
                            scraperPt=null;
                            synchronized(scanReadings) {
                                scraperPt=scanReadings.get(scraperDevice);
                            }
                            if (scraperPt==null) {
                                messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                                scanning=false;
                                scanCommunication.stopButtonDoClick=true;
                                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                                return;
                            }
                            if (scraperPt.error!=0) {
                                messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                                scanning=false;
                                scanCommunication.stopButtonDoClick=true;
                                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                                return;
                            }
                            if ((count=scraperPt.count)<firstCount2) firstCount2=count;
                            if (count-firstCount2>=1) scraperWaiting=false;
                            if (!scraperWaiting) firstCount2=count;
                        }

                        eventEntryDone=true;
                        // Polling goes on until both the event wait and the scraper wait are
                        // satisfied.
                        if (scraperWaiting==false&&waiting==false) eventEntryDone=false;

                        if (eventEntryDone==true)  {
                            try {
                                Thread.sleep(waitPeriod);
                            }
                            catch(InterruptedException e) {
                            }
                            // Gives up after 1800 polls, for example 1800 x 25 ms = 45 s without
                            // enough events.
                            if (++waitTries>1800) {
                                messageWindow.severe("Scan aborting because of no events",Color.red);
                                scanning=false;
                                scanCommunication.stopButtonDoClick=true;
                                scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                                return;
                            }
                        }
                    }
                    
                    //--------------------------------
                    // if monitoring per pulse, retry until the monitor reading is in range
                    //---------------------------------
                    if (retry) {
                        pdaqpt=null;
                        synchronized(scanReadings) {
                            pdaqpt=scanReadings.get(monitorDevice);
                        }
                        if (pdaqpt==null) {
                            messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                            scanning=false;
                            scanCommunication.stopButtonDoClick=true;
                            scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                            return;
                        }
                        if (pdaqpt.error!=0) {
                            messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                            scanning=false;
                            scanCommunication.stopButtonDoClick=true;
                            scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                            return;
                        }

                        // An out-of-range pulse repeats the whole sample. continue jumps to the
                        // while(retry) test, still true, so the events are awaited again; more
                        // than 20 in a row sets goodScan false and leaves the loop.
                        if (pdaqpt.reading<monitorMin||pdaqpt.reading>monitorMax) {
                            retryCount=retryCount+1;
                            if (retryCount>20) {
                                messageWindow.severe("Scan aborting because of more than 20 bad pulses in a row",Color.red);
                                goodScan=false;                                
                                break;
                            }
                            continue;
                        }
                        else retry=false;
                    }
                }
                while (retry);
                // Ends the averaging loop; the step loop then breaks too, so the partial point is
                // not stored and run goes on to the normal completion steps.
                if (!goodScan)break;
                
                //---------------------------
                // verify monitor if requested
                //---------------------------
                if (monitorFlag&&this.monitorType==0)  {
                    pdaqpt=null;
                    synchronized(scanReadings) {
                        pdaqpt=scanReadings.get(monitorDevice);
                    }
                    if (pdaqpt==null) {
                        messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                        scanning=false;
                        scanCommunication.stopButtonDoClick=true;
                        scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                    if (pdaqpt.error!=0) {
                        messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                        scanning=false;
                        scanCommunication.stopButtonDoClick=true;
                        scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                        return;
                    }

                    // Mode 0 checks the monitor once after the sample's events. An out-of-range
                    // value ends the scan the same way, without a retry.
                    if (pdaqpt.reading<monitorMin||pdaqpt.reading>monitorMax) {
                        messageWindow.severe("Scan stopping because monitor reading is out of range: "+pdaqpt.reading,Color.red);
                        goodScan=false;
                        break;
                    }

                }
                               
                //--------------------------
                // get the present reading
                //--------------------------
		    	DAQDataPoint scraperPt;
                // The scraper readback is taken again for every sample, so the stored scraperRead
                // and its time stamp are those of the last sample.
                scraperPt=null;
                synchronized(scanReadings) {
                    scraperPt=scanReadings.get(scraperDevice);
                }
                if (scraperPt==null) {
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                    scanning=false;
                    scanCommunication.stopButtonDoClick=true;
                    scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                    return;
                }
                if (scraperPt.error!=0) {
                    messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                    scanning=false;
                    scanCommunication.stopButtonDoClick=true;
                    scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                    return;
                }
                scraperRead = scraperPt.reading;
                scraperReadTimeStamp = scraperPt.timeStamp;
 
                // Basic status is only validated here; scraperStatus keeps the value from
                // moveScraper's last poll.
                DAQIntegerDataPoint pdaqpti=null;
                synchronized(scanBasicStatus) {
                    pdaqpti=scanBasicStatus.get(scraperDevice);
                }
                if (pdaqpti==null) {
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                    scanning=false;
                    scanCommunication.stopButtonDoClick=true;
                    scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                    return;
                }
                if (pdaqpti.error != 0) {
                    messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                    scanning=false;
                    scanCommunication.stopButtonDoClick=true;
                    scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                    return;
                }
                
                //-----------------------------
                // get the measurement readings
                //-----------------------------
                for (i=0;i<this.maxMeasurementDevices;i++) {
                    if (!this.measurementDeviceFlag[i])  {
                        measurement[i] = 0.;
                        measurementTimeStamp[i] = 0;
                        continue;
                    }
                	DAQDataPoint pdaqpt2;
                    pdaqpt2=null;

                    synchronized(scanReadings) {
                        pdaqpt2=scanReadings.get(this.measurementReadDevice[i]);
                    }
                    if (pdaqpt2==null) {
                        messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)",Color.red);
                        scanning=false;
                        scanCommunication.stopButtonDoClick=true;
                        scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                    if (pdaqpt2.error != 0) {
                        messageWindow.severe("Scan aborting because of DAQ error",Color.red);
                        scanning=false;
                        scanCommunication.stopButtonDoClick=true;
                        scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                    present=pdaqpt2.reading;
                    // Values are summed across samples while the time stamp is overwritten, so the
                    // last sample's stamp is the one stored.
                    measurement[i] = measurement[i] + present;
                    measurementTimeStamp[i] = pdaqpt2.timeStamp;
                }

            }
 
            if (!goodScan) break;
 
             //----------------------------------------------
            // average and plot and store the measurement data
            //----------------------------------------------
            for (i=0;i<this.maxMeasurementDevices;i++) {
                if (!this.measurementDeviceFlag[i])  {
                    measurement[i] = 0.;
                    measurementTimeStamp[i] = 0;
                }
                else {
                    // Example: samples 2.0, 2.4 and 2.2 with numMeasurementAverage 3 sum to 6.6
                    // and average 2.2. The point is plotted against scraperRead, not the target.
                    measurement[i] = measurement[i]/numMeasurementAverage;
                    if (plotFrame!=null)
                        plotFrame.addDataPoint(plotDataSetIndex[i],scraperRead,measurement[i]);
                }
            }

            scanData.add (new ScanDataPoint(
                scraperSet,
                scraperRead,
                scraperReadTimeStamp,
                measurement,
                measurementTimeStamp));

            //---------------------------------------------------------------
            // Stop scan if scraper is at the limit in the direction of motion,
            // or at either limit when deltaPosition is zero (unless it has
            // just moved to the start position)
            //---------------------------------------------------------------
            if (this.testDevice) {
                if ((scraperStatus&4)!=0)  {
                    messageWindow.info("Test Device (Z:CACHEM) Positive polarity--scan ending",darkGreen);
                    break;
                }
            }
            else {
                // delta is the move made for this point, and a limit in its direction ends the
                // scan after the point is stored. With a zero move the scraper was already in
                // place, so either limit ends it unless this is the first point after the move to
                // the start.
                if (delta>0) {
                    if ((scraperStatus&4)!=0)  {
                        messageWindow.info("Scan Reached Positive limit",darkGreen);
                        break;
                    }
                }
                else if (delta<0) {
                    if ((scraperStatus&8)!=0) {
                        messageWindow.info("Scan Reached Negative limit limit",darkGreen);
                        break;
                    }
                }
                else {
                    if ((scraperStatus&0xc)!=0&&movedToStart==0) {
                        messageWindow.info("Scan is at a limit and deltaPosition is zero",darkGreen);
                        break;
                    }
                }
            }
            movedToStart=0;
            // The next target is built from the readback: a scraper landing at 1.98 for a target
            // of 2.0 with step 2 is next sent to 3.98.
            scraperSet = scraperRead;
            scraperSet = scraperSet+scraperStepSize;
            // A stop during the step ends the thread here, without the completion steps.
            if (!scanning) {
                return;
            }
            numEventsToWaitInitial=numEventsToWait;
        }
        
        // Reached when scraperSet passes scraperStop, a limit is hit or goodScan became false; all
        // three mark the scan completed.
        messageWindow.info("Scan Completed",darkGreen);
        completed=true;

        // The move back runs on the scan thread before the flags below are cleared, so scanning is
        // still true during it.
        if (restoreInitialCompletion) {
            restoreInitialPosition();
        }
 
        // started is cleared but completed stays true, so start and resume now refuse this object.
        scan=null;
        started = false;
        scanning = false;
        scanCommunication.stopButtonDoClick=true;
        scanCommunication.stopButtonDoClickScanType=GuiScanCommunication.scanSectionScanType;
    }

    /**
     * Looks up the device index for the trimmed name in accdb.device through the adbs database
     * server, quoting the name with PQLQuote. After printing a message it returns 0 on an SQL
     * error or when no row matches; otherwise it returns the first column of the first row.
     */
    public int nameToDi(String deviceName) {
  String deviceNameNoSpaces;
  deviceNameNoSpaces=new String(deviceName);
  deviceNameNoSpaces=deviceNameNoSpaces.trim();
  CachedResultSet rs;
  try {

        DbServer dbServer = DbServer.getDbServer("adbs");
        String query = "SELECT di FROM accdb.device WHERE " + "name" + " = " + DbServer.PQLQuote(deviceNameNoSpaces);

        rs = dbServer.executeQuery(query);
      }catch (SQLException e) {
                                e.printStackTrace();
                       messageWindow.severe("SQL error on name to di conversion ",Color.red);
                       messageWindow.severe("   "+e.getMessage(),Color.red);
                       return 0;
      }

  if (rs.size()<1)
    {
      messageWindow.severe(deviceNameNoSpaces+" is a Bad device",Color.red);
      return 0;
    }
  rs.first();
  return(rs.getInt(1));
    }
/**
 * Fetches the device's scaling for the given property, reading or setting, and accepts it only as
 * a ReadSetScaling. An exception, a null result or another scaling type prints a message and
 * returns null.
 */
public ReadSetScaling getReadSetScaling(String deviceName,int di,int property) {
        Scalable scaling;
        try {
            scaling=ScalingFactory.getScaling(di,property);
            }
        catch (AcnetException e) {
            messageWindow.severe("Error getting device Scaling "+deviceName,Color.red);
            messageWindow.severe(e.toString(),Color.red);
            return null;
        }
        if (scaling==null) {
            messageWindow.severe("Bad Motor Control Device "+deviceName,Color.red);
            return null;
        }
        if (!(scaling instanceof ReadSetScaling)) {
            messageWindow.severe("Bad Motor Control Device "+deviceName,Color.red);
            return null;
        }
        return (ReadSetScaling) scaling;
    }
    /**
     * Converts a position change into a signed step count. deltaRead and presentRead each go
     * through readScaling.pdcupu, and their difference goes through setScaling.pdpucu. The result
     * is rounded half away from zero to a short. It returns null after a message when any scaling
     * throws or the count does not fit.
     */
    Short getNumSteps(String deviceName,
                      ReadSetScaling readScaling,
                      ReadSetScaling setScaling,
                      double deltaRead,
                      double presentRead) {
        short sshortPDPUCU=0;
            double stepsd=0,nuRead,present,deltaCU=0;
        try {
            nuRead=readScaling.pdcupu(deltaRead);
            }
         catch (AcnetException ex2) {
            messageWindow.severe("Error Scaling new Position "+deviceName,Color.red);
            messageWindow.severe(ex2.toString(),Color.red);
            return null;
            }
        try {
            present=readScaling.pdcupu(presentRead);
        }
        catch (AcnetException ex2) {
            messageWindow.severe("Error Scaling present Positon "+deviceName,Color.red);
            messageWindow.severe(ex2.toString(),Color.red);
            return null;
        }
        deltaCU=nuRead-present;
           try {
                stepsd=setScaling.pdpucu(deltaCU);
                }
                catch (AcnetException ex2) {
            messageWindow.severe("Error Scaling to Steps "+deviceName,Color.red);
                    messageWindow.severe(ex2.toString(),Color.red);
                    return null;
               }
           // This only prints a message. An exact 0 continues, takes the negative branch below and
           // ends as -1.
           if (stepsd==0) {
            messageWindow.severe("Number of steps is 0",Color.red);
	    }

        boolean mag=true;
        // Adding or subtracting 0.5 before the truncating cast rounds to the nearest whole step:
        // 2.4 becomes 2.9 and then 2, -2.6 becomes -3.1 and then -3, and 0.3 becomes 0.8 and then
        // 0.
        if ( stepsd>0) { stepsd+=.5; mag=true;} else { stepsd = stepsd-.5; mag=false; }
        // After the rounding offset, values at or beyond 32768 or -32769 would not fit a short and
        // are rejected, for example 40000 steps.
        if (stepsd>=Short.MAX_VALUE+1.0||stepsd<=Short.MIN_VALUE-1.0) {
            messageWindow.severe("Number of steps out of range "+deviceName,Color.red);
            return null;
        }
        sshortPDPUCU=(short)stepsd;
        // A nonzero request that rounds to 0, such as 0.3 steps, becomes one step in its
        // direction, so a small move still moves.
        if (sshortPDPUCU==0)  {
            if (mag) sshortPDPUCU=1; else sshortPDPUCU=-1;
            messageWindow.severe("Calculated number of steps is 0---set to "+sshortPDPUCU,Color.red);
        }
        return new Short(sshortPDPUCU);
    }
    /**
     * Converts a step count back to a reading-side value. The steps go through setScaling.pdcupu,
     * readScaling.pdcupu(0) is added as an offset, and the sum goes through readScaling.pdpucu. It
     * returns null after a message if any conversion throws.
     */
    Double getDeltammFromSteps(int steps,
                      String deviceName,
                      ReadSetScaling readScaling,
                      ReadSetScaling setScaling) {
        double stepsd,now1=0.,now2=0.;
        stepsd=(double)steps;
           try {
            now1=setScaling.pdcupu(stepsd);
            }
            catch (AcnetException ex2) {
        messageWindow.severe("Error Scaling to Steps "+deviceName,Color.red);
                messageWindow.severe(ex2.toString(),Color.red);
                return null;
           }
             try {
            now2=readScaling.pdcupu(0.);
            }
            catch (AcnetException ex2) {
        messageWindow.severe("Error Scaling to Steps "+deviceName,Color.red);
                messageWindow.severe(ex2.toString(),Color.red);
                return null;
           }
           try {
            stepsd=readScaling.pdpucu(now1+now2);
            }
            catch (AcnetException ex2) {
        messageWindow.severe("Error Scaling to Steps "+deviceName,Color.red);
                messageWindow.severe(ex2.toString(),Color.red);
                return null;
           }
        return new Double(stepsd);
    }
}
