/*
 * Runs a two-level emittance scan on its own thread: for each quad setpoint from quadStart to
 * quadStop it sets the quad, moves the scraper from scraperStart to scraperStop in fixed steps,
 * averages the measurement devices at each scraper position, fits a beam size to that profile and
 * plots it against the quad setpoint. The constructor validates and copies every parameter and
 * sets initializedOK, and start and resume launch run only when that flag is true and the scan has
 * not completed. Readings come from the shared tables scanReadings and scanBasicStatus, keyed by
 * device name and locked while read. Settings go out through the shared scanDeviceSettingJob, and
 * ScanDeviceSettingCallback reports each reply by interrupting the thread that is waiting in a 10
 * s sleep. An abort on error clears scanning and asks the GUI, through scanCommunication, to press
 * its stop button; completion or stop can write back the initial quad setpoint and scraper
 * position.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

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
import java.util.Random;

/**
 * Holds one scan's configuration, its working state and the data it collects. An instance runs to
 * completion at most once, because once completed is set, start and resume refuse to launch it
 * again.
 */
class DoScanQuad implements Runnable, DbServer.Constants{

    /**
     * Set by start and cleared by stop or by any abort. The scan thread is never interrupted for a
     * stop; it reads this flag in the event wait and after each point and each quad step, so
     * clearing it ends the scan at the next check.
     */
    private volatile boolean scanning = false;
    
    /**
     * Set by resume when the scan was started before, so run skips the position reset and the
     * capture of initial values and continues at the current quadSetLoop; run clears it once the
     * scan is under way.
     */
    boolean resumeFlag = false;
    /**
     * True from the first start until the scan completes; resume uses it to tell a stopped scan
     * from one that never ran.
     */
    volatile boolean started = false;
    Thread scan = null;
    
    Color darkGreen = PXIEQuadEmittanceScan.darkGreen;
    
    /**
     * Divisor that turns readPeriod into the poll interval waitPeriod; sleeping waitPeriod *
     * numWaitPeriod therefore gives back about one read period.
     */
    int numWaitPeriod = 2;
    
    String quadDevice;
    double quadStart;
    double quadStop;
    double quadStepSize;
    double quadPlotMin;
    double quadPlotMax;
    String quadDeviceSet;
    
    double beamSizePlotMin;
    double beamSizePlotMax;
    
    int scraperPlane;
    String scraperDevice;
    String scraperDeviceSet;
    /**
     * Optional device names; null skips the position reset at the start of run, and a null
     * count-down device makes moveScraper rely on position and status alone.
     */
    String scraperDevicePositionReset = null;
    String scraperDeviceStepCountDown = null;
    double scraperStart;
    double scraperStop;
    double scraperStepSize;
    int numMeasurementAverage;
    double scraperPlotMin;
    double scraperPlotMax;
    boolean resetPosition;
    
    int readPeriod;
    int waitPeriod;

    /**
     * Shared setting job for both quad and scraper; each setting registers its own
     * ScanDeviceSettingCallback on it and removes it again on every exit path, so stale callbacks
     * do not react to later replies.
     */
    SettingJob scanDeviceSettingJob;
    /**
     * Reading callback that run calls directly to inject fake readings under the FAKEn names, so
     * they reach scanReadings like real data.
     */
    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent;
    
    /**
     * Whether restoreInitialValues runs after the scan completes and after stop ends a running
     * scan.
     */
    boolean restoreInitialCompletion;
    boolean restoreInitialStop;
    
    String  [] measurementDevice;
    double  [] measurementMin;
    double  [] measurementMax;
    /**
     * Enable flag per measurement device; disabled devices are not read and are stored as 0 with
     * time stamp 0.
     */
    boolean [] measurementDeviceFlag;
    /**
     * Used only in the constructor, to lengthen waitPeriod for periodic measurements.
     */
    boolean    measurementPeriodic;
    int        measurementDelayOrPeriod;
    int        maxMeasurementDevices;
    
    /**
     * New wait-device events needed before each reading: numEventsToWaitInitial for the first
     * scraper point of each quad step, numEventsToWait for every later point.
     */
    int numEventsToWait;
    int numEventsToWaitInitial;
    
    boolean  []  fakeData;
    String   []  fakeDataEventDevice;
    
    boolean showPoints;
    boolean connectPoints;
    int pointSize;
    int lineWidth;
    boolean grid;
    
    /**
     * Optional gate on a monitor device: when monitorFlag is set, each reading is checked against
     * monitorMin and monitorMax according to monitorType.
     */
    boolean monitorFlag;
    int monitorType;
    String monitorDevice;
    double monitorMin;
    double monitorMax;
    
    /**
     * Per-device names: waitMeasurementDevice supplies the event count that paces readings,
     * measurementReadDevice the value that is averaged; they differ only for fake devices.
     */
    String  []waitMeasurementDevice;
    String  []measurementReadDevice;
    /**
     * Index of the first enabled measurement device; its wait device's event count paces every
     * reading. Stays -1 when no device is enabled, which makes the constructor fail.
     */
    int iiWaitDevice = -1;

    /**
     * Point counts derived in the constructor from start, stop and step; they size the plot
     * frames.
     */
    int scraperScanNumpts;
    int quadScanNumpts;

    /**
     * Working values of the point being measured; run overwrites them at each scraper position and
     * passes them into a new ScraperScanDataPoint.
     */
    double quadRead;
    double quadSet;
    long quadReadTimeStamp;
    double scraperRead;
    double scraperSet;
    long scraperReadTimeStamp;
    /**
     * Last basic status word seen by moveScraper's polling loop; run tests its limit bits after
     * each point to decide whether the sweep ends early.
     */
    int scraperStatus;
    /**
     * Per-device sums while averaging, then averages; the same two arrays are reused for every
     * point.
     */
    double []measurement;
    long   []measurementTimeStamp;
    /**
     * Points of the scraper sweep in progress; a new list is made at the start of each quad step
     * and added to quadScanScraperScanData when the sweep ends.
     */
    ArrayList < ScraperScanDataPoint > scraperScanData = new ArrayList < ScraperScanDataPoint >();
    ArrayList < ArrayList < ScraperScanDataPoint > > quadScanScraperScanData 
            = new ArrayList < ArrayList < ScraperScanDataPoint > >();
    
    /**
     * One entry per finished quad step, holding the quad setpoint and reading and the fitted beam
     * size.
     */
    ArrayList < QuadScanDataPoint > quadScanData = new  ArrayList < QuadScanDataPoint > ();
    GuiScanCommunication scanCommunication;
    ScraperScanPlotFrame scraperScanPlotFrame;
    QuadScanPlotFrame quadScanPlotFrame;
    
    /**
     * Latest reading and latest basic status per device name; every access in the scan locks the
     * table before get.
     */
    Hashtable < String , DAQDataPoint >          scanReadings;
    Hashtable < String , DAQIntegerDataPoint >   scanBasicStatus;
    
    ApplicationMessageWindow messageWindow;

    /**
     * Database index of the scraper device from nameToDi; 0 means the lookup failed.
     */
    int di;
    /**
     * Reading and setting scalings of the scraper, used by getNumSteps to turn a move into a raw
     * step count.
     */
    ReadSetScaling readScaling;
    ReadSetScaling setScaling;
    
    /**
     * Source of the noise added to the fake beam size.
     */
    Random random = new Random();
    
    /**
     * Captured at a fresh start; restoreInitialValues writes back only the values whose flag is
     * true.
     */
    double initialScraperPosition;
    boolean initialScraperReadFlag = false;
    double initialQuadSet; 
    boolean initialQuadSetFlag = false;
        
    /**
     * Quad setpoint of the current quad step; it survives stop and resume, so a resumed scan
     * repeats the interrupted quad step from the scraper start position.
     */
    double quadSetLoop; 
    
    /**
     * Per-device Gaussian parameters for fake measurement data, built in the constructor from the
     * scraper plot range and the measurement limits.
     */
    double []fakeXAvg;
    double []fakeXSig;
    double []fakeMax;
    double []fakeMin;
    double []xFakeExpFactor;
    
    /**
     * True only if the constructor ran to its end; each validation failure returns early and
     * leaves it false.
     */
    boolean initializedOK = false;
    int primaryDeviceIndex = -1;
    
    /**
     * Set when the quad loop ends; from then on start and resume only ask the GUI to press stop.
     */
    boolean completed = false;

    /**
     * True when the scraper device is Z:CACHE; the scraper is then set directly with the target
     * position instead of a raw step count, and only status bit 0x4 ends a move or a sweep.
     */
    boolean scraperTestDevice = false;
        
    BeamSizeFit beamSizeFit;
    DataFit emittanceFit;

    
    /**
     * When true and device 0 is faked, its fake reading comes from fakeBeamSizeFit instead of the
     * Gaussian model.
     */
    boolean useFakeBeamSizeFit = true;
    /**
     * Model for fake device-0 readings; run evaluates calculateTest at the scraper target.
     */
    DataFit fakeBeamSizeFit;
    
    /**
     * When true and device 0 is faked, the fitted beam size is replaced by a value from
     * fakeQuadraticFit at the quad setpoint.
     */
    boolean useQuadraticFitBeamSize = true;
    QuadraticFit fakeQuadraticFit;
    

    /**
     * Validates and copies the parameters; on the first problem it shows a severe message and
     * returns with initializedOK false, leaving the later fields unset. Arrays are copied element
     * by element, so measurementMin, measurementMax, measurementDeviceFlag, fakeDataFlag and
     * fakeDataEventDevice must be at least as long as measurementDevice.
     */
    DoScanQuad(String quadDevice, String quadDeviceSet,  double quadStart,
                    double quadStop, double quadStepSize,
                    double quadPlotMin, double quadPlotMax, 
                    double beamSizePlotMin, double beamSizePlotMax, 
                    int numMeasurementAverage,
                    double scraperPlotMin, double scraperPlotMax, 
                    boolean resetPosition, double scraperStepSize,
                    int scraperPlane,
                    String scraperDevice, String scraperDeviceSet,
                    String scraperDevicePositionReset, 
                    String scraperDeviceStepCountDown,
                    double scraperStart, double scraperStop,                    
                    int readPeriod,
                    SettingJob scanDeviceSettingJob,
                    DMQDeviceReadingCallback dmqDeviceReadingCallbackEvent,
                    String  [] measurementDevice, 
                    double  [] measurementMin, double  [] measurementMax,
                    boolean [] measurementDeviceFlag,
                    boolean    measurementPeriodic,
                    int        measurementDelayOrPeriod,
                    int        numEventsToWait,
                    int        numEventsToWaitInitial,
                    boolean  []  fakeDataFlag,
                    String   []  fakeDataEventDevice,
                    boolean showPoints, boolean connectPoints, int pointSize, int lineWidth,
                    boolean grid, boolean restoreInitialCompletion, boolean restoreInitialStop,
                    GuiScanCommunication scanCommunication,
                    Hashtable < String , DAQDataPoint>         scanReadings,
                    Hashtable < String , DAQIntegerDataPoint>  scanBasicStatus,
                    DataFit beamSizeFitTemplate,
                    EmittanceFit emittanceFitTemplate,
                    boolean monitorFlag, int monitorType,
                    String monitorDevice, double monitorMin, double monitorMax){
                                                                
        messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();

        this.scanCommunication = scanCommunication;       
        
        this.scanReadings = scanReadings;
        this.scanBasicStatus = scanBasicStatus;
        
        this.quadDevice = new String(quadDevice);
        this.quadDeviceSet = new String(quadDeviceSet);
        this.quadStart = quadStart;
        this.quadStop = quadStop;
        this.quadStepSize = quadStepSize;
        this.quadPlotMin = quadPlotMin;
        this.quadPlotMax = quadPlotMax;
        
        this.beamSizePlotMin = beamSizePlotMin;
        this.beamSizePlotMax = beamSizePlotMax; 
        
        // Reversed plot ranges and zero step sizes are rejected here; with a zero step the point
        // counts below would be meaningless and the scan loops would never advance.
        if(quadPlotMax < quadPlotMin) {
            messageWindow.severe("Quad Plot maximum must be greater than minimum", Color.red);
            this.initializedOK = false;
            return;
        }
        
        if(quadStepSize == 0.0){
            messageWindow.severe("Quad step size must be nonzero", Color.red);
            this.initializedOK = false;
            return;
        }
        
        // A non-positive average count becomes 1, so each scraper point takes at least one reading
        // and the later division by numMeasurementAverage never divides by zero.
        if(numMeasurementAverage <= 0) numMeasurementAverage = 1;
        this.numMeasurementAverage = numMeasurementAverage;
        
        this.scraperPlotMin =  scraperPlotMin;
        this.scraperPlotMax =  scraperPlotMax; 
        
        if(scraperPlotMax < scraperPlotMin) {
            messageWindow.severe("Scraper plot maximum must be greater than minimum", Color.red);
            this.initializedOK = false;
            return;
        }
        
        this.resetPosition = resetPosition;
        
        this.scraperStepSize = scraperStepSize;
        if(scraperStepSize == 0.0){
            messageWindow.severe("Scraper step size must be nonzero", Color.red);
            this.initializedOK = false;
            return;
        }

        this.scanDeviceSettingJob = scanDeviceSettingJob;  
        this.dmqDeviceReadingCallbackEvent = dmqDeviceReadingCallbackEvent;
        
        this.restoreInitialCompletion = restoreInitialCompletion;
        this.restoreInitialStop = restoreInitialStop;
                
        this.scraperPlane = scraperPlane;
        this.scraperDevice = new String(scraperDevice);
        
        // The device name is compared after trimming, so surrounding blanks still select the
        // test-device behaviour.
        if(this.scraperDevice.trim().equals("Z:CACHE")) {
            scraperTestDevice = true;
            System.out.println("scraperTestDevice is true");
        }
        
        this.scraperDeviceSet = new String(scraperDeviceSet);
        if(scraperDevicePositionReset != null) {
            this.scraperDevicePositionReset = new String(scraperDevicePositionReset);
        }
        if(scraperDeviceStepCountDown != null) {
            this.scraperDeviceStepCountDown = new String(scraperDeviceStepCountDown);
        }
        
        this.scraperStart = scraperStart;
        this.scraperStop = scraperStop;
        
        // readPeriod below 50 ms is raised to 50, so waitPeriod is at least 25 ms; for example
        // readPeriod 200 gives waitPeriod 100.
        if(readPeriod < 50) readPeriod = 50;
        
        this.readPeriod = readPeriod;
        waitPeriod = readPeriod/numWaitPeriod;
          
        maxMeasurementDevices = measurementDevice.length;
        this.measurementDevice = new String [maxMeasurementDevices];
        this.measurementMin = new double [maxMeasurementDevices];
        this.measurementMax = new double [maxMeasurementDevices];
        this.measurementDeviceFlag = new boolean [maxMeasurementDevices];
        this.fakeDataEventDevice = new String [maxMeasurementDevices];
        this.fakeData = new boolean [maxMeasurementDevices];
        
        for(int i = 0; i < maxMeasurementDevices; i ++){
            this.measurementDevice[i] = new String(measurementDevice[i]);
            this.measurementMin[i] = measurementMin[i];
            this.measurementMax[i] = measurementMax[i];
            if(measurementMax[i] < measurementMin[i]){
                messageWindow.severe("Measurement maximum must be greater than minimum", Color.red);
                this.initializedOK = false;
                return;
            }
            
           
            this.measurementDeviceFlag[i] = measurementDeviceFlag[i];
            
            this.fakeDataEventDevice[i] = new String (fakeDataEventDevice[i]);
            this.fakeData[i] = fakeDataFlag[i];
        }
                        
        this.measurementPeriodic = measurementPeriodic;       
        this.measurementDelayOrPeriod = measurementDelayOrPeriod;
        
        // For periodic measurements the poll interval is stretched so two polls cover at least one
        // period: readPeriod 200 with period 500 gives waitPeriod 250 instead of 100.
        if(measurementPeriodic && measurementDelayOrPeriod > waitPeriod * numWaitPeriod){
              waitPeriod = measurementDelayOrPeriod/numWaitPeriod;
        }
        
        this.numEventsToWait = numEventsToWait;
        this.numEventsToWaitInitial = numEventsToWaitInitial;
        
        this.showPoints = showPoints;
        this.connectPoints = connectPoints;
        this.pointSize = pointSize;
        this.lineWidth = lineWidth;
        this.grid = grid;
        
        this.monitorFlag = monitorFlag;
        // run knows only two types: 0 checks the monitor once after each reading and stops the
        // scan when it is out of range, and 1 repeats the reading until the monitor is in range.
        // Any other value becomes 0.
        if(monitorType < 0 || monitorType > 1) monitorType = 0;
        this.monitorType = monitorType;
        
        this.monitorDevice = new String(monitorDevice);
        this.monitorMin = monitorMin;
        this.monitorMax = monitorMax;
               
        if(monitorFlag && monitorMax < monitorMin){
            messageWindow.severe("Monitor maximum must be greater than Monitor minimum", Color.red);
            this.initializedOK = false;
            return;
        }
                
        // The beam-size template must be a BeamSizeFit, because run calls getBeamSize on its
        // copies; separate copies go to the scan, to the fake-data model and to the plot frame.
        if(!(beamSizeFitTemplate instanceof BeamSizeFit)){
            messageWindow.severe("Illegal Beam Size Fit", Color.red);
            this.initializedOK = false;
            return;
        }
        
        beamSizeFit = (BeamSizeFit)beamSizeFitTemplate.copy();
        emittanceFit = emittanceFitTemplate.copy();
        
        fakeBeamSizeFit = beamSizeFitTemplate.copy();
        
        measurement = new double[this.maxMeasurementDevices];
        measurementTimeStamp = new long[this.maxMeasurementDevices];
        
        // Point count is the step count truncated toward zero plus one: start 0, stop 10, step 0.5
        // gives 21. A step pointing away from stop, such as start 0, stop 10, step -1, gives -9
        // and is rejected.
        scraperScanNumpts = (int)((this.scraperStop - this.scraperStart)/this.scraperStepSize) + 1;
        if(scraperScanNumpts <= 0){
            messageWindow.severe("Scraper Start,Stop,Step Size mismatch", Color.red);
            this.initializedOK = false;
            return;
        }
        
        quadScanNumpts = (int)((this.quadStop - this.quadStart)/this.quadStepSize) + 1;
        if(quadScanNumpts <= 0){
            messageWindow.severe("Quad Start,Stop,Step Size mismatch", Color.red);
            this.initializedOK = false;
            return;
        }
        
        // The quad device's current entry is read here and its reading handed to the scraper plot
        // frame; an entry for quadDevice must already be present in scanReadings, since its
        // reading is used directly.
        DAQDataPoint scraperDataPoint;
        
        synchronized(scanReadings){
            scraperDataPoint = scanReadings.get(quadDevice); 
        }
        
        quadScanPlotFrame = new QuadScanPlotFrame(
                quadDevice, this.quadPlotMin, this.quadPlotMax,
                "Beam Size", this.beamSizePlotMin, this.beamSizePlotMax,
                quadScanNumpts, showPoints, connectPoints, pointSize, lineWidth, grid,
                emittanceFitTemplate.copy());
        

        // The scraper plot shows measurement device 0 against scraper position, scaled with device
        // 0's limits.
        scraperScanPlotFrame 
            = new ScraperScanPlotFrame(scraperDevice, this.scraperPlotMin, this.scraperPlotMax,
                measurementDevice[0], this.measurementMin[0], this.measurementMax[0],
                scraperScanNumpts, showPoints, connectPoints, pointSize, lineWidth, grid,
                beamSizeFitTemplate.copy(), quadDevice, scraperDataPoint.reading);
            
        
        fakeXAvg = new double[this.maxMeasurementDevices];
        fakeXSig = new double[this.maxMeasurementDevices];
        fakeMax = new double[this.maxMeasurementDevices];
        fakeMin = new double[this.maxMeasurementDevices];
        xFakeExpFactor = new double[this.maxMeasurementDevices];
        
        // Fake model per device: a Gaussian centred on the middle of the scraper plot range,
        // peaking at measurementMax and falling toward measurementMin. With plot range 0 to 20,
        // device 0 gets centre 10 and width (20/10)*(2/2) = 2, so xFakeExpFactor is 1/(2*2*2) =
        // 0.125; device 1 gets width 3.
        for (int imeas =  0; imeas < this.maxMeasurementDevices; imeas++){
            fakeMax[imeas] = this.measurementMax[imeas] - this.measurementMin[imeas];
            fakeMin[imeas] = this.measurementMin[imeas];
            fakeXAvg[imeas] = (this.scraperPlotMax + this.scraperPlotMin)/2.0 ;
            fakeXSig[imeas] = Math.abs((this.scraperPlotMax - this.scraperPlotMin)/10.0)*((imeas + 2)/2.0);
            xFakeExpFactor[imeas] = 1.0/(fakeXSig[imeas]*fakeXSig[imeas]*2.0);
        }
        
        waitMeasurementDevice = new String[this.maxMeasurementDevices];
        measurementReadDevice = new String[this.maxMeasurementDevices];
        
        // Fake devices are paced by their event device and read back under FAKE1, FAKE2 and so on;
        // real devices are paced and read under their own name. The first enabled device becomes
        // the wait device for the whole scan.
        for(int i = 0; i < this.maxMeasurementDevices; i++){
            if(fakeDataFlag[i]){
                waitMeasurementDevice[i] = new String(fakeDataEventDevice[i]);
                measurementReadDevice[i] = new String("FAKE" + (i + 1));
            } else {
                waitMeasurementDevice[i] = new String(measurementDevice[i]);
                measurementReadDevice[i] = new String(measurementDevice[i]);
            }
            if( this.iiWaitDevice < 0 && measurementDeviceFlag[i]){
                this.iiWaitDevice = i;
            }
        }            
        
        if(iiWaitDevice < 0){
            messageWindow.severe("No Measurement Devices", Color.red);
            this.initializedOK = false; 
            return;
        }
        
        // Both scalings are required, and both must be ReadSetScaling, because getNumSteps
        // converts positions with them; any failure here stops the scan from being started.
        di = nameToDi(scraperDevice);
        if(di == 0){
            messageWindow.severe("Error getting di for " + scraperDevice, Color.red);
            this.initializedOK = false;
            return;
        }
        
        readScaling = getReadSetScaling(scraperDevice,di,  Property.Constants.PRREAD.asInt());
        if(readScaling == null) { 
            messageWindow.severe("Error getting reading pdb for "+ scraperDevice, Color.red); 
            this.initializedOK = false; 
            return;
        }
        
        setScaling = getReadSetScaling(scraperDevice,di,  Property.Constants.PRSET.asInt());
        if(setScaling == null) { 
            messageWindow.severe("Error getting setting pdb for "+ scraperDevice, Color.red); 
            this.initializedOK = false; 
            return;
        }
        
        // Coefficients for the fake beam-size curve used when device 0 is faked; a plane that is
        // neither HORIZONTAL nor VERTICAL gets the HORIZONTAL set.
        if(scraperPlane == EmittanceFit.HORIZONTAL){  //Hardcode coefficients
            fakeQuadraticFit = new QuadraticFit(91.33321, -36.317219, 3.659003);
        } else if (scraperPlane == EmittanceFit.VERTICAL){
            fakeQuadraticFit = new QuadraticFit(62.344019, -28.383602, 3.320086);
        } else {
            fakeQuadraticFit = new QuadraticFit(91.33321, -36.317219, 3.659003);    
        }
        
        this.initializedOK = true;          
    }
    
    /**
     * Launches run on a new thread unless initialization failed or the scan already completed; in
     * those cases it only asks the GUI to press its stop button. A call while already scanning
     * does nothing.
     */
    void start(){
        if(!initializedOK || completed) {
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return; 
        }
        
        if(!scanning){
             scanning = true;
             started = true;
             scan = new Thread(this);
             scan.start();
        }
    }
    
    /**
     * Like start, but if the scan was started before it first sets resumeFlag, so run skips the
     * reset and the initial-value capture and continues at the current quadSetLoop.
     */
    void resume(){
        if(!initializedOK || completed) {
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return; 
        }
        
        if(!scanning){
             if(started) resumeFlag = true;
             start();
        }
    }
    
    /**
     * Clears scanning and, with joinflag, waits up to 10 s for the scan thread to notice. Only
     * when a scan was actually running does it report the stop and, if restoreInitialStop is set,
     * call restoreInitialValues on the caller's thread, which then waits up to 10 s per setting
     * reply.
     */
    void stop(boolean joinflag){
        // Snapshot taken before clearing, so the message and the restore happen only when this
        // call stopped a running scan, not on a repeated stop.
        boolean scanningLocal = scanning;
        this.scanning = false;
        
        if(scanningLocal && scan != null && joinflag) {
            try{
                scan.join(10000);
            }catch (InterruptedException e){           
            }
        }
        scan = null;
        
        if(scanningLocal){
            messageWindow.info("Scan Stopped", darkGreen);
            if(this.restoreInitialStop) restoreInitialValues();
        }
    }
    
    
    boolean getScanning(){
        return this.scanning;
    }
    
    boolean getStarted(){
        return this.started;
    }
    
    boolean getInitializedOK(){
        return this.initializedOK;
    }
    
    /**
     * Returns the live list that the scan thread appends to, not a copy.
     */
    ArrayList < QuadScanDataPoint > getQuadScanData(){
        return this.quadScanData;
    }
    
    ArrayList < ArrayList < ScraperScanDataPoint > > getQuadScanScraperScanData(){
        return this.quadScanScraperScanData;
    }
     
    String getQuadDevice(){
        return this.quadDevice;
    }
    
    String getScraperDevice(){
        return this.scraperDevice;
    }
    
    String[] getMeasurementDevices(){
        return this.measurementDevice;
    }
    
    boolean[] getMeasurementDeviceFlags(){
        return this.measurementDeviceFlag;
    }
    
    QuadScanPlotFrame getQuadScanPlotFrame(){
        return this.quadScanPlotFrame;
    }
    

    /**
     * Moves the scraper by deltaPosition and blocks until the move is confirmed, returning false
     * after a message on any failure. It sends the setting, waits for the callback's interrupt,
     * then, if a count-down device is given, waits for its count to change, and finally polls
     * position, count-down and status until the motor stops or hits a limit. Every return after
     * the callback is added removes it again.
     */
    boolean moveScraper(String deviceName, String deviceSet,
            ReadSetScaling readScaling,
            ReadSetScaling setScaling, 
            String stepCountdown, double deltaPosition, double presentPosition, 
            String message){
        
            // Target used by the position test in the polling loop.
            double newPosition = presentPosition + deltaPosition;
            // Poll budget for both waits: 150 polls plus two per step, so a 100-step move allows
            // 350 polls of waitPeriod, about 35 s at 100 ms.
            int maxCount = 150;
            DAQData.Reply data;
        
            // A zero move sends nothing and counts as success.
            if(deltaPosition == 0) {
                System.out.println("deltaPosition == 0 move");
                return true;              
            }
            
            // A real scraper is set in raw units, so the request name gets the .RAW suffix and the
            // value is a step count; the test device is set with the target position as a double.
            // The callback matches replies against this exact name.
            String requestSetDeviceName = new String(deviceSet) + ".RAW"; 
            
            if(scraperTestDevice) requestSetDeviceName = new String(deviceSet);
            
            Short step;

            TimedNumber settingNumber;
            
            if(scraperTestDevice){
                settingNumber = new TimedDouble(presentPosition + deltaPosition);
            } else { 
                // Passing 0 as the present position makes getNumSteps convert only the size of the
                // move, not an absolute target.
                step = getNumSteps(deviceName, readScaling, setScaling, deltaPosition, 0);
                if(step == null){
                    messageWindow.severe("Illegal conversion to steps "
                                            + deltaPosition,  Color.red);
                    return false;
                } else {
                    short steps = step;
                    // Larger moves get proportionally longer waits before the timeout.
                    maxCount += Math.abs(2*steps);
                
                    if(Math.abs(steps) == 0) {
                    
                        System.out.println("Zero step move");
                        return true;               
                    }
                
                    settingNumber = new TimedShort(steps);
                }
            }
    
            data = TimedNumberFactory.toProto(settingNumber);
            
            // The callback captures this thread and interrupts it when the reply arrives, which
            // ends the 10 s sleep below early; a sleep that runs its full length means no reply
            // came.
            SettingCommunication setComm = new SettingCommunication(requestSetDeviceName, Thread.currentThread());
            ScanDeviceSettingCallback scdsc = new ScanDeviceSettingCallback(setComm);
            
            scanDeviceSettingJob.addDataCallback(scdsc);
            

            try {
                scanDeviceSettingJob.setData(requestSetDeviceName, data);
                
            } catch (JobException e1) {
                messageWindow.severe(deviceName + " " + message
                        + " " + e1.getFacilityCode() + " " + e1.getErrorNumber(), Color.red); 
                messageWindow.severe("       " + e1.toString(), Color.red);
                
                scanDeviceSettingJob.removeDataCallback(scdsc);              
                return false;
            }
            
            boolean toWait = true;
            
            try{
                // The sleep is the wait for the reply: an interrupt sets toWait to false, and a
                // full 10 s sleep is reported as a timeout.
                Thread.sleep(10000);
            }catch (InterruptedException e) {
                toWait = false;
            }
            
            if(toWait){
                messageWindow.severe("Setting Communication Timeout for " + deviceName + " " 
                            + message + " " + setComm.error + "  " + setComm.settingComplete, Color.red);
                scanDeviceSettingJob.removeDataCallback(scdsc);              
                return false;
            }
            // error starts nonzero in SettingCommunication, so an interrupt that did not come from
            // a matching reply is also treated as a failed setting.
            if(setComm.error != 0){
                messageWindow.severe("Setting Communication Error for " + deviceName + " " 
                        + message + " " + setComm.error + "  " + setComm.settingComplete, Color.red);
                scanDeviceSettingJob.removeDataCallback(scdsc);              
                return false;
            } 

            int count = 0;
            
            // With a count-down device, first wait until a reading newer than the one present
            // before the move arrives, so the later test of its value does not act on a reading
            // taken before the motor started.
            if(stepCountdown != null){

                DAQDataPoint stepCountdownPoint; 
                
                synchronized(this.scanReadings){
                    stepCountdownPoint = scanReadings.get(stepCountdown);
                }
                
                if(stepCountdownPoint == null || stepCountdownPoint.error != 0){
                    scanDeviceSettingJob.removeDataCallback(scdsc);              
                    messageWindow.severe("Error in Reading back scraper step count down", Color.red);
                    return false;
                }
                
                long startCount = stepCountdownPoint.count;
                boolean steppingOn = true;
               
                while(steppingOn){
                    
                    try{
                        // Interrupts during these polls are ignored; the poll simply runs again.
                        Thread.sleep(this.waitPeriod);
                    }catch (InterruptedException e) {
                    }
                    
                    synchronized(this.scanReadings){
                        stepCountdownPoint = scanReadings.get(stepCountdown);
                    }
                    
                    if(stepCountdownPoint == null || stepCountdownPoint.error != 0){
                        scanDeviceSettingJob.removeDataCallback(scdsc);              
                        messageWindow.severe("Error in Reading back scraper step count down", Color.red);
                        return false;
                    }
                   
                    if(stepCountdownPoint.count != startCount) steppingOn = false;
                     
                    if(steppingOn){
                        count++;
                        if(count > maxCount) {
                            scanDeviceSettingJob.removeDataCallback(scdsc);              
                            messageWindow.severe("Move Scraper Timeout", Color.red);
                            return false;        
                        }
                    }                
                }
            }           
            
            // Polls until one stop condition holds: count-down reading below 1 in magnitude,
            // position within 0.01 of the target, or the status limit bit for the direction of
            // travel.
            boolean moving = true;
            count = 0;
           
            while(moving){
                
                try{
                    Thread.sleep(this.waitPeriod);
                }catch (InterruptedException e) {
                }
            
                DAQDataPoint stepCountdownPoint = null;
                DAQDataPoint scraperDataPoint;
                DAQIntegerDataPoint scraperBasicStatusPoint;
                
                synchronized(this.scanReadings){
                    scraperDataPoint     = scanReadings.get(deviceName);
                }
                
                if(scraperDataPoint == null || scraperDataPoint.error != 0){
                    scanDeviceSettingJob.removeDataCallback(scdsc);              
                    messageWindow.severe("Error in Reading back scraper position", Color.red);
                    return false;
                }
                
                if(stepCountdown != null){
                    synchronized(this.scanReadings){
                        stepCountdownPoint   = scanReadings.get(stepCountdown);
                    }
                    if(stepCountdownPoint == null || stepCountdownPoint.error != 0){
                        scanDeviceSettingJob.removeDataCallback(scdsc);              
                        messageWindow.severe("Error in Reading back scraper step count down", Color.red);
                        return false;
                    }
                }            
           
                synchronized(this.scanBasicStatus){
                    scraperBasicStatusPoint = scanBasicStatus.get(deviceName);
                }
                
                if(scraperBasicStatusPoint == null || scraperBasicStatusPoint.error != 0){
                    scanDeviceSettingJob.removeDataCallback(scdsc);              
                    messageWindow.severe("Error in Reading back scraper basic status", Color.red);
                    return false;
                }
                
                // Kept for run, which tests the same limit bits after the point is measured.
                this.scraperStatus = scraperBasicStatusPoint.status;
                               
                if(stepCountdown != null){
                    if(Math.abs(stepCountdownPoint.reading) < 1) moving = false;
                } else {
                    if(Math.abs(scraperDataPoint.reading - newPosition) < 0.01) moving = false;
                }
                
                // This position test applies with or without a count-down device, so reaching the
                // target within 0.01 always ends the wait.
                if(Math.abs(scraperDataPoint.reading - newPosition) < 0.01) moving = false;

                // Bit 0x4 ends a positive move and bit 0x8 a negative one; the test device stops
                // on 0x4 whatever the direction.
                if(scraperTestDevice){
                    if((scraperBasicStatusPoint.status & 0x4) !=0) moving = false;
                } else if (deltaPosition > 0){
                    if((scraperBasicStatusPoint.status & 0x4) !=0) moving = false;
                } else if (deltaPosition < 0) {
                    if((scraperBasicStatusPoint.status & 0x8) !=0) moving = false;
                } else {
                    if((scraperBasicStatusPoint.status & 0xc) !=0) moving = false;
                }
                
                // A move that reaches none of the stop conditions within maxCount polls fails the
                // move.
                if(moving){
                    count++;
                    if(count > maxCount) {
                        scanDeviceSettingJob.removeDataCallback(scdsc);              
                        messageWindow.severe("Move Scraper Timeout", Color.red);
                    return false;        
                    }
                }          
            }
            
            scanDeviceSettingJob.removeDataCallback(scdsc);              
            
            return true;   
    }
    
    /**
     * Sets the quad back to the setpoint captured at start and moves the scraper back to its
     * captured position, each only if the value was captured. A failure in the quad block leaves
     * it through break restoreQuad and does not prevent the scraper restore. The calling thread is
     * the one that waits and is interrupted by the callback.
     */
    void restoreInitialValues(){
        
        restoreQuad:{
            if(this.initialQuadSetFlag){
                
                DAQData.Reply data = TimedNumberFactory.toProto(new TimedDouble(initialQuadSet));
                
                SettingCommunication setComm = new SettingCommunication(quadDeviceSet, Thread.currentThread());
                ScanDeviceSettingCallback scdsc = new ScanDeviceSettingCallback(setComm);
                
                scanDeviceSettingJob.addDataCallback(scdsc);
                
                try {
                    scanDeviceSettingJob.setData(quadDeviceSet, data);
                    
                } catch (JobException e1) {
                    messageWindow.severe(quadDevice + " JobException on restore set of quad "
                                + e1.getFacilityCode() + " " + e1.getErrorNumber(), Color.red);
                     messageWindow.severe("       " + e1.toString(), Color.red);
      
                     scanDeviceSettingJob.removeDataCallback(scdsc);
                 
                     break restoreQuad;
                }
                
                
                boolean toWait = true;
                
                try{
                    Thread.sleep(10000);
                }catch (InterruptedException e) {
                    toWait = false;
                }
                
                // A timeout and an error reply are both reported as failures; the callback is
                // removed in both branches.
                if(toWait || setComm.error != 0){
                    messageWindow.severe(quadDevice + (toWait ? " Setting Timeout on restore"
                                                              : " Setting Error on restore " + setComm.error), Color.red);
                     scanDeviceSettingJob.removeDataCallback(scdsc);
                } else {              
                    scanDeviceSettingJob.removeDataCallback(scdsc);
                    messageWindow.info(quadDevice + " restored" , darkGreen); 
                }    
            } else {
                String message = quadDevice
                        + " not restored because it was not successfully read initially";
                messageWindow.severe(message, Color.red);
            }
        }
        
        getInitialValues:{
            if(this.initialScraperReadFlag){
                
                DAQDataPoint scraperPositionPoint; 
                
                double deltaPosition = 0.0;
                
                synchronized(this.scanReadings){
                    scraperPositionPoint = scanReadings.get(scraperDevice);
                }
                
                // Without a valid present reading the relative move cannot be computed, so the
                // scraper restore is skipped with a message.
                if(scraperPositionPoint == null){ 
                    messageWindow.severe(scraperDevice 
                       + " not restored because no prensent position exists" , Color.red);
                    break getInitialValues;
                }
                
                if(scraperPositionPoint.error != 0){ 
                    messageWindow.severe(scraperDevice 
                       + " not restored because of error reading presnt position" , Color.red);
                    break getInitialValues;
                }
                
                double presentPosition = scraperPositionPoint.reading;

                // The move is relative to the present reading: initial position 5.0 and present
                // reading 12.5 give -7.5.
                deltaPosition = initialScraperPosition -  presentPosition;
                               
                if(moveScraper(scraperDevice, scraperDeviceSet,
                                readScaling, setScaling,
                                scraperDeviceStepCountDown,
                                deltaPosition, presentPosition, "restoring position"))
                    messageWindow.info(scraperDevice + " position restored" , darkGreen);
            } else {
                String message = scraperDevice
                        + " not restored because it was not successfully read initially";
                messageWindow.severe(message, Color.red);
            }
        }
    }
    
    /**
     * Scan body on the scan thread. A fresh start resets the scraper position device if asked,
     * waits for a new scraper reading and records the initial scraper position and quad setpoint;
     * a resume skips all of that. The outer loop then steps the quad and the inner loop steps the
     * scraper, until the loops finish, scanning is cleared, or an abort clears scanning and asks
     * the GUI to press stop.
     */
    @Override
    public void run(){
        // True only until the first scraper point after a fresh start, where it suppresses the
        // end-at-limit test for a zero move.
        boolean gotInitialValues = false;
        
        // Without an enabled measurement device no event count can pace the readings, so the scan
        // ends at once.
        if(iiWaitDevice < 0){
            scanning = false;
            messageWindow.info("Scan Stopped--no measurement devices", darkGreen);
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            scan = null;
            return;
        }
          
        // Covers stop being called between start and the new thread reaching this point.
        if(!scanning) {
            scanning = false;
            messageWindow.info("Scan Stopped", darkGreen);
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            scan = null;
            return;
        }
        
        TimedError error;
        
        int errorCode;
        int facilityCode;
        
        if(!resumeFlag){
            
            quadSetLoop = quadStart;
            
            // The test device's reset device is always written, with 1.0 when resetPosition is set
            // and 2.0 otherwise. A real scraper's reset device is written with 0.0 only when
            // resetPosition is set and its basic status shows limit bit 0x4 or 0x8.
            if(scraperTestDevice && scraperDevicePositionReset != null){                      
                if(resetPosition){
                    error = DIODMQ.setDevice(scraperDevicePositionReset, 1.0);
                } else {
                    error = DIODMQ.setDevice(scraperDevicePositionReset, 2.0);                  
                }
                errorCode = error.getErrorNumber();
                facilityCode = error.getFacilityCode();
                if(errorCode != 0 || facilityCode != 0){
                    messageWindow.severe("Error on Reseting Position" + scraperDevicePositionReset 
                            + " " + facilityCode + " " + errorCode, Color.red); 
                    messageWindow.severe("       " + error.getMessage(), Color.red);                    
                }
            } else if(resetPosition && scraperDevicePositionReset != null){
                boolean statusOK = true;
                DAQIntegerDataPoint scraperBasicStatusPoint = scanBasicStatus.get(scraperDevice);
                if(scraperBasicStatusPoint == null) { 
                    messageWindow.severe("Position reset not done because of limit status read error)", Color.red); 
                    statusOK = false;
                } else if(scraperBasicStatusPoint.error != 0) { 
                    messageWindow.severe("Position reset not done because of limit status read error)", Color.red); 
                    statusOK = false;
                }
                
                if(statusOK){
                    if((scraperBasicStatusPoint.status & 0xc) != 0){
                        error = DIODMQ.setDevice(scraperDevicePositionReset, 0.0);
                        errorCode = error.getErrorNumber();
                        facilityCode = error.getFacilityCode();
                        if(errorCode != 0 || facilityCode != 0){
                            messageWindow.severe("Error on Reseting Position" + scraperDevicePositionReset 
                                   + " " + facilityCode + " " + errorCode, Color.red); 
                            messageWindow.severe("       " + error.getMessage(), Color.red);                    
                        } else {
                            messageWindow.info("Position Device " + scraperDevicePositionReset 
                                               + " has been reset", darkGreen);
                        }
                    } else {
                        messageWindow.info("Not at a limit so Position Device has not been reset",
                                            Color.yellow);
                    }                              
                }
            }
           
            // Waits for a scraper reading newer than the one held now, so the captured initial
            // position is not stale; after 11 polls without a change the scan aborts, about 1.1 s
            // at waitPeriod 100.
            boolean initialLoop = true;    
            DAQDataPoint initialScraperPoint = null;
            
            int count = 0;
            
            synchronized(this.scanReadings){
                            initialScraperPoint = scanReadings.get(this.scraperDevice); 
            }
 
            if(initialScraperPoint == null) {
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No Initial Position Data", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType; 
                return;                    
            }            
            if(initialScraperPoint.error != 0){
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No Initial Position Data", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType; 
                return;
            }
            
            long startCount = initialScraperPoint.count;
                      
            while(initialLoop){
                try{
                    Thread.sleep(this.waitPeriod);
                }catch (InterruptedException e) {
                }
                
                DAQDataPoint nowPoint;
                
                synchronized(this.scanReadings){
                    nowPoint = scanReadings.get(this.scraperDevice);
                }
                
                if(startCount != nowPoint.count) initialLoop = false;
                
                if(initialLoop){
                    count++;
                    if(count > 10){
                        messageWindow.severe(
                            "Scan aborting due to timeout waiting for new scraper position", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;                      
                        return;
                    } 
                }               
            } 
       
            synchronized(this.scanReadings){
                            initialScraperPoint = scanReadings.get(this.scraperDevice); 
            }
 
            if(initialScraperPoint == null) {
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No Initial Position Data", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType; 
                return;                    
            }
            
            if(initialScraperPoint.error != 0){
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No Initial Position Data", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType; 
                return;
            } 
            
            // These flags tell restoreInitialValues that the values may be written back.
            initialScraperPosition = initialScraperPoint.reading;
            initialScraperReadFlag = true;
            
            DAQDataPoint initialQuadSetPoint; 
            
            synchronized(this.scanReadings){
                initialQuadSetPoint = scanReadings.get(this.quadDeviceSet); 
            }
            
            if(initialQuadSetPoint == null) {
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No Initial Current Data", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType; 
                return;                    
            }
            
            if(initialQuadSetPoint.error != 0){
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No Initial Current Data", Color.red);
                scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType; 
                return;
            } 
            
            // The quad setpoint is read from the entry under quadDeviceSet, the same name that is
            // set during the scan and on restore.
            initialQuadSet = initialQuadSetPoint.reading;
            initialQuadSetFlag = true;
            
            gotInitialValues = true; 
        }
        
        DAQDataPoint presentScraperPoint;  
        
        synchronized(this.scanReadings){
            presentScraperPoint = scanReadings.get(this.scraperDevice);
        }
        
        if(presentScraperPoint == null){ 
            messageWindow.severe("Scan aborting because of DAQ error--No Present Position Data", Color.red);
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }
        
        if(presentScraperPoint.error != 0){
            messageWindow.severe("Scan aborting because of DAQ error--No Present Position Data", Color.red);
            scanning = false;
            scanCommunication.stopButtonDoClick = true;
            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
            return;
        }
                
        if(resumeFlag){
            messageWindow.info("Scan Resumed", darkGreen);
        } else {
            messageWindow.info("Scan Started", darkGreen);
        }
                    
        // Cleared so it only affects this run; resume sets it again when needed.
        resumeFlag = false;
        
        // Cancels any pending stop-button request now that the scan is running.
        scanCommunication.stopButtonDoClick = false;
        
        ScraperScanDataPoint scraperScanDataPoint;

        DAQDataPoint daqDataPoint;
             
        boolean quadScanning = true;
        boolean scraperScanning = true;
        long  count;
        long  count1;
        long  count2;

        // Direction follows the sign of quadStepSize: with a negative step the loop runs while
        // quadSetLoop >= quadStop. When the test fails, continue jumps to the while test, now
        // false, so the loop ends and falls through to the completion code.
        quadScanLoop:
        while(quadScanning){    
            if(quadStepSize < 0){
                quadScanning = quadSetLoop >= quadStop;
            } else {
                quadScanning = quadSetLoop <= quadStop;
            }

            if(!quadScanning) continue;

            double deltaPosition;
           
            // Sets the quad to this step's setpoint with the same reply-by-interrupt handshake as
            // moveScraper; a timeout or error reply aborts the scan.
            DAQData.Reply data = TimedNumberFactory.toProto(new TimedDouble(quadSetLoop));
            
            SettingCommunication setComm = new SettingCommunication(quadDeviceSet, Thread.currentThread());
            ScanDeviceSettingCallback scdsc = new ScanDeviceSettingCallback(setComm);
            scanDeviceSettingJob.addDataCallback(scdsc);

            try {
                scanDeviceSettingJob.setData(quadDeviceSet, data);
            } catch (JobException e1) {
                messageWindow.severe(quadDevice
                                      + " JobException on set---Scan Aborted"
                                      + " " + e1.getFacilityCode() + " "
                                      + e1.getErrorNumber(), Color.red);
                 messageWindow.severe("       " + e1.toString(), Color.red);
                 scanDeviceSettingJob.removeDataCallback(scdsc);

                 scanning = false;
                 scanCommunication.stopButtonDoClick = true;
                 scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                 return;
            }
            
           
            boolean toWait = true;
            
            try{
                Thread.sleep(10000);
            }catch (InterruptedException e) {
                toWait = false;
            }
            
            if(toWait || setComm.error != 0){
                messageWindow.severe(quadDevice
                                      + (toWait ? " Setting Timeout--Scan Aborted"
                                                : " Setting Error " + setComm.error + "--Scan Aborted"),
                                       Color.red);
                 scanDeviceSettingJob.removeDataCallback(scdsc);
 
                 scanning = false;
                 scanCommunication.stopButtonDoClick = true;
                 scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                 return;
            }
            
            scanDeviceSettingJob.removeDataCallback(scdsc);
            
            DAQDataPoint initialScraperPoint;
            
            synchronized(this.scanReadings){
                initialScraperPoint = scanReadings.get(this.scraperDevice);
            }
            
            if(initialScraperPoint == null) {
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No scraper Present Position Data", Color.red);
                this.scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;                    
            }            
            if(initialScraperPoint.error != 0){
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No scraper Present Position Data", Color.red);
                this.scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }
                
            // Each quad step starts the sweep over: the scraper goes back from wherever it is to
            // scraperStart.
            deltaPosition = scraperStart - initialScraperPoint.reading;
            
            if(!moveScraper(this.scraperDevice, this.scraperDeviceSet,
                                readScaling , setScaling,
                                this.scraperDeviceStepCountDown, deltaPosition, 
                                initialScraperPoint.reading, "moving to start position")){
                messageWindow.severe("Scan aborting because of error moving scraper to start position", Color.red);
                this.scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }

            synchronized(this.scanReadings){
                initialScraperPoint = scanReadings.get(this.scraperDevice);
            }
            
            if(initialScraperPoint == null) {
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No scraper Present Position Data", Color.red);
                this.scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;                    
            }            
            if(initialScraperPoint.error != 0){
                messageWindow.severe(
                     "Scan aborting because of DAQ error--No scraper Present Position Data", Color.red);
                this.scanning = false;
                scanCommunication.stopButtonDoClick = true;
                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                return;
            }
            
            // The sweep starts from the scraper's actual reading after the move, not from
            // scraperStart, so later targets are anchored to where the scraper really stopped.
            scraperSet = initialScraperPoint.reading;        

            // The first point of each quad step uses the initial event count; after each point it
            // switches to numEventsToWait.
            int eventsToWait = numEventsToWaitInitial;
            
            // A fresh list per quad step; the previous list stays in quadScanScraperScanData.
            scraperScanData = new ArrayList < ScraperScanDataPoint >();

            scraperScanPlotFrame.resetScanPlot(quadSetLoop);
                       
            scraperScanning = true;
             
            scraperScanLoop:
            while(scraperScanning){  
                // Same direction rule as the quad loop: with a negative step the sweep runs while
                // scraperSet >= scraperStop, and a failed test ends the sweep through continue.
                if(scraperStepSize < 0){
                    scraperScanning = scraperSet >= scraperStop;
                } else {
                    scraperScanning = scraperSet <= scraperStop;
                }            
                

                if(!scraperScanning) continue;
    
                double presentPosition;  

                synchronized(scanReadings){
                    presentScraperPoint = scanReadings.get(scraperDevice);
                }
                
                if(presentScraperPoint == null){ 
                    messageWindow.severe("Scan aborting because of DAQ error--No present position Data", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
                
                if(presentScraperPoint.error != 0){ 
                    messageWindow.severe("Scan aborting because of DAQ error--present position Data", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
                
                presentPosition = presentScraperPoint.reading;
                // The move is relative to the present reading, because moveScraper works in
                // deltas.
                deltaPosition = scraperSet - presentPosition;
                
                if(!moveScraper(this.scraperDevice, this.scraperDeviceSet,
                            readScaling, setScaling,
                            this.scraperDeviceStepCountDown, deltaPosition, 
                            presentPosition, "moving to next position")){
                    messageWindow.severe("Scan aborting because of error moving to next position", Color.red);
                    this.scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
     
                DAQDataPoint scanDeviceDataPoint;
                
                synchronized(this.scanReadings){
                    scanDeviceDataPoint = scanReadings.get(this.waitMeasurementDevice[this.iiWaitDevice]);
                }
                
                if(scanDeviceDataPoint == null){ 
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
    
                    return;
                }
                
                if(scanDeviceDataPoint.error != 0){
                    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
    
                    return;
                }
                
                // Baselines taken after the move: count for the wait device's event count and
                // count1 for the scraper reading count, so the waits below need events that arrive
                // after the scraper stopped.
                count = scanDeviceDataPoint.count;
                
                synchronized(this.scanReadings){
                    scanDeviceDataPoint = scanReadings.get(this.scraperDevice);
                }
                
                if(scanDeviceDataPoint == null){ 
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
            
                if(scanDeviceDataPoint.error != 0){
                    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
    
                    return;
                }
                
                count1 = scanDeviceDataPoint.count;
                
                try{
                    // Settling time of about one read period before any reading is taken.
                    Thread.sleep(waitPeriod * numWaitPeriod);
                }catch (InterruptedException e) {
                }
                
                for(int i = 0; i < this.maxMeasurementDevices; i++){
                    measurement[i] = 0.0;
                }
                
                // Declared outside the averaging loop: one new scraper reading is needed before
                // the first average only, while new clock events are needed before every average.
                boolean scraperWaiting = true;
                
                for(int iav = 0; iav < this.numMeasurementAverage; iav++){
                    boolean monitorLoop;
                    int monitorErrorCount = 0;
                    
                    // With monitor type 1 the wait-and-check cycle below repeats until the monitor
                    // reading is in range.
                    if(this.monitorFlag && this.monitorType == 1){
                       monitorLoop = true;
                    } else {
                       monitorLoop = false;
                    }
                       
                    do{
                        boolean waiting = true;
                        int waitTries = 0;
                        boolean clockWaiting = true;
                        
                        // Fake readings for enabled fake devices are pushed through the reading
                        // callback under their FAKEn names before each wait, so the read that
                        // follows finds a value computed at the current scraperSet.
                        for(int ii = 0; ii < maxMeasurementDevices; ii++){
                            if(measurementDeviceFlag[ii] && fakeData[ii]){
                                if(ii == 0 && useFakeBeamSizeFit) {                                   
                                   double xfitdata = fakeBeamSizeFit.calculateTest(scraperSet, 0.020);
                                    TimedDouble fakeFit = new TimedDouble(xfitdata);
                                    dmqDeviceReadingCallbackEvent.dataChanged(
                                                                         measurementReadDevice[ii], fakeFit);                                
                                } else { 
                                    double dx = scraperSet - fakeXAvg[ii];
                                    double x = fakeMax[ii]*Math.exp(-(dx*dx*xFakeExpFactor[ii]))
                                            + fakeMin[ii] ;
                                    TimedDouble fakeFit = new TimedDouble(x);
                                    dmqDeviceReadingCallbackEvent.dataChanged(
                                                                         measurementReadDevice[ii], fakeFit);
                                }                                        
                            }
                        }
                           
                        while(waiting){
                            
                            // A cleared scanning flag ends the thread here without a message; the
                            // event wait is where a stop most often takes effect.
                            if(!scanning) {scanning = false; return;}
                            
                            if(clockWaiting){                           
                                synchronized(scanReadings){
                                    scanDeviceDataPoint = scanReadings.get(this.waitMeasurementDevice[this.iiWaitDevice]);
                                }
                                
                                if(scanDeviceDataPoint == null){ 
                                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                                    scanning = false;
                                    scanCommunication.stopButtonDoClick = true;
                                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                    return;
                                }
                            
                                if(scanDeviceDataPoint.error != 0){
                                    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                                    scanning = false;
                                    scanCommunication.stopButtonDoClick = true;
                                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                    return;
                                }
                                
                                count2 = scanDeviceDataPoint.count;
                                
                                // A count that went backwards resets the baseline instead of
                                // stalling the wait. With eventsToWait 3 and baseline 500, a count
                                // of 502 keeps waiting, 503 ends the wait and becomes the baseline
                                // for the next average.
                                if(count2 < count) count = count2;
                                if(count2 - count >= eventsToWait) clockWaiting = false;
                                if(!clockWaiting) count = count2;
                            }     
                            
                            if(scraperWaiting){                           
                                synchronized(scanReadings){
                                    scanDeviceDataPoint = scanReadings.get(this.scraperDevice);
                                }
                                
                                if(scanDeviceDataPoint == null){ 
                                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                                    scanning = false;
                                    scanCommunication.stopButtonDoClick = true;
                                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                    return;
                                }
                            
                                if(scanDeviceDataPoint.error != 0){
                                    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                                    scanning = false;
                                    scanCommunication.stopButtonDoClick = true;
                                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                    return;
                                }
                                
                                count2 = scanDeviceDataPoint.count;
                                
                                // Same reset for the scraper count; any one new scraper reading
                                // ends this wait.
                                if(count2 < count1) count1 = count2;
                                if(count2 - count1 >= 1) scraperWaiting = false;
                                if(!scraperWaiting) count1 = count2;
                            }     
                            
                            
                            waiting = scraperWaiting || clockWaiting;
                            
                           if(waiting){
                                
                                try{
                                    Thread.sleep(waitPeriod);
                                }catch (InterruptedException e) {
                                }
                                
                                // 1800 polls bound the wait, 180 s at waitPeriod 100, before the
                                // scan aborts for lack of events.
                                waitTries++;
                                if(waitTries > 1800){
                                    messageWindow.severe("Scan aborting because of no events", Color.red);
                                    scanning = false;
                                    scanCommunication.stopButtonDoClick = true;
                                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                    return;
                                }
                            }                           
                        }
                        // A monitor reading outside monitorMin to monitorMax discards this wait
                        // and waits again for fresh events. More than 20 bad readings in a row
                        // within one average stop the whole scan through break quadScanLoop, which
                        // goes to the completion code rather than returning.
                        if(monitorLoop){
                            synchronized(this.scanReadings){
                                daqDataPoint = this.scanReadings.get(this.monitorDevice);            
                            }
                            
                            if(daqDataPoint == null){
                                messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                                scanning = false;
                                scanCommunication.stopButtonDoClick = true;
                                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                return;
                            }
                            
                            if(daqDataPoint.error != 0){
                                messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                                scanning = false;
                                scanCommunication.stopButtonDoClick = true;
                                scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                                return;
                            }

                            if(daqDataPoint.reading < this.monitorMin || daqDataPoint.reading > this.monitorMax){
                                monitorErrorCount++;
                                if(monitorErrorCount > 20){
                                    messageWindow.severe(
                                          "Scan aborting because of more than 20 bad pulses in a row", Color.red);
                                    break quadScanLoop;
                                }
                            } else {
                                monitorLoop = false;
                            }
                        }
                    }while(monitorLoop);
                                             
                    // Type 0: one check after the wait; an out-of-range monitor stops the whole
                    // scan through the completion code.
                    if(this.monitorFlag && this.monitorType == 0){
                        synchronized(this.scanReadings){
                            daqDataPoint = this.scanReadings.get(this.monitorDevice);            
                        }
                            
                        if(daqDataPoint == null){
                            messageWindow.severe(
                                 "Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                            scanning = false;
                            scanCommunication.stopButtonDoClick = true;
                            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                            return;
                        }
                            
                        if(daqDataPoint.error != 0){
                            
                            messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                            scanning = false;
                            scanCommunication.stopButtonDoClick = true;
                            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                            return;
                        }

                        if(daqDataPoint.reading < this.monitorMin || daqDataPoint.reading > this.monitorMax){
                            messageWindow.severe("Scan stopping because monitor reading is out of range: " + daqDataPoint.reading, Color.red);
                            break quadScanLoop;
                        }
                    }

                    // Scraper reading and time stamp are taken for every average, so the stored
                    // scraperRead is the one from the last average.
                    synchronized(this.scanReadings){
                        daqDataPoint = this.scanReadings.get(this.scraperDevice);            
                    }
                
                    if(daqDataPoint == null){
                        messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                   
                    if(daqDataPoint.error != 0){
                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                
                    scraperRead = daqDataPoint.reading;
                    scraperReadTimeStamp = daqDataPoint.timeStamp;
    
                    DAQIntegerDataPoint scraperStatusPoint;    
                
                    synchronized(this.scanBasicStatus){
                       scraperStatusPoint = this.scanBasicStatus.get(this.scraperDevice);                 
                    }
                 
                    if(scraperStatusPoint == null){
                        messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                   
                    if(scraperStatusPoint.error != 0){
                        messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                        scanning = false;
                        scanCommunication.stopButtonDoClick = true;
                        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                        return;
                    }
                
                    // Adds each enabled device's current reading to its sum; the time stamp kept
                    // is the one from the last average.
                    measurementLoop:
                    for (int idevice = 0; idevice < this.maxMeasurementDevices; idevice++){
                        if(!this.measurementDeviceFlag[idevice]) {
                            measurement[idevice] = 0.0;
                            measurementTimeStamp[idevice] = 0;
                            continue measurementLoop;
                        }
                        synchronized(this.scanReadings){
                            scanDeviceDataPoint = this.scanReadings.get(this.measurementReadDevice[idevice]);            
                        }
                                      
                        if(scanDeviceDataPoint == null){
                            messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                            scanning = false;
                            scanCommunication.stopButtonDoClick = true;
                            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                            return;
                        }
                        
                        if(scanDeviceDataPoint.error != 0){
                            messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                            scanning = false;
                            scanCommunication.stopButtonDoClick = true;
                            scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                            return;
                        }

                        double reading = scanDeviceDataPoint.reading;
                        measurement[idevice] += reading;
                        measurementTimeStamp[idevice] = scanDeviceDataPoint.timeStamp;
                    }
                }
               
                // Quad reading and setpoint are read once per point, after the averaging, from the
                // quadDevice and quadDeviceSet entries.
                synchronized(this.scanReadings){
                            daqDataPoint = this.scanReadings.get(this.quadDevice);
                }
                    
                if(daqDataPoint == null){
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
                    
                if(daqDataPoint.error != 0){
                    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;  
                    return;
                }
   
                quadRead = daqDataPoint.reading;
                quadReadTimeStamp = daqDataPoint.timeStamp;
                
                synchronized(this.scanReadings){
                            daqDataPoint = this.scanReadings.get(this.quadDeviceSet);
                }
                    
                if(daqDataPoint == null){
                    messageWindow.severe("Scan aborting because of DAQ error--No Data(perhaps due to no clock events)", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }
                    
                if(daqDataPoint.error != 0){
                    messageWindow.severe("Scan aborting because of DAQ error", Color.red);
                    scanning = false;
                    scanCommunication.stopButtonDoClick = true;
                    scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType;
                    return;
                }

                quadSet = daqDataPoint.reading;
                
                // Turns sums into averages: with 3 averages and readings 1.0, 1.2 and 1.4, the sum
                // 3.6 becomes 1.2.
                for(int i = 0; i < this.maxMeasurementDevices; i++){
                    if(!this.measurementDeviceFlag[i]) {
                        measurement[i] = 0.0;
                        measurementTimeStamp[i] = 0;
                    } else {
                        measurement[i] = measurement[i]/this.numMeasurementAverage;
                    }
                }
                
                scraperScanDataPoint = new ScraperScanDataPoint(quadSet, quadRead, quadReadTimeStamp,
                                                    scraperSet, scraperRead, scraperReadTimeStamp, 
                                                                measurement, measurementTimeStamp);
                
                scraperScanData.add(scraperScanDataPoint);
                
                // The live plot shows device 0's average against the measured scraper position.
                scraperScanPlotFrame.addDataPoint(scraperRead, measurement[0]);
                
                // The sweep ends early when the status bit for the direction of this point's move
                // is set; the status comes from the last poll in moveScraper.
                if(scraperTestDevice){ 
                    if((this.scraperStatus & 0x4) !=0){
                        messageWindow.info("Test Device (Z:CACHE) Positive polarity--scan ending", darkGreen);
                        break scraperScanLoop;
                    }
                } else if (deltaPosition > 0){
                    if((this.scraperStatus & 0x4) !=0){
                        messageWindow.info("Scan Reached Positive limit", darkGreen);
                        break scraperScanLoop;
                    }
                } else if (deltaPosition < 0){
                    if((this.scraperStatus & 0x8) !=0){
                        messageWindow.info("Scan Reached Negative limit limit", darkGreen);
                        break scraperScanLoop;
                    }
                } else {
                    // a limit with no move ends the scan, except on the first point after reading initial values
                    if((this.scraperStatus & 0xc) !=0 && !gotInitialValues){
                        messageWindow.info("Scan is at a limit and deltaPosition is zero", darkGreen);
                        break scraperScanLoop;
                    }
                }
                
                // Only the very first point after a fresh start is exempt from the zero-move limit
                // test.
                gotInitialValues = false;

                // Next target is the measured position plus one step: a scraper that stopped at
                // 2.03 with step 0.5 is sent to 2.53, and the loop test compares that target with
                // scraperStop.
                scraperSet = scraperRead;
                scraperSet += this.scraperStepSize; 
                
                if(!this.scanning) return;
                
                eventsToWait = numEventsToWait;
            }
           
            // Stores the finished sweep so the per-quad-step raw data remains available after the
            // scan.
            quadScanScraperScanData.add(this.scraperScanData);
            
            // A fresh copy of the template fits this sweep, with the measured scraper positions as
            // x and device 0's averages as values; the fitted copy is kept in the quad data point.
            BeamSizeFit beamSizeFitLocal = (BeamSizeFit)beamSizeFit.copy();
            
            int nfitpts = this.scraperScanData.size();
            
            double[] fitData = new double[nfitpts];
            double[] pos = new double[nfitpts];

            for(int j = 0; j < nfitpts; j++){
                ScraperScanDataPoint sdp = this.scraperScanData.get(j);
                pos[j] = sdp.scraperRead;
                fitData[j] = sdp.measurement[0];
            }
            
            beamSizeFitLocal.fit(pos, fitData);
           
            double beamSize = beamSizeFitLocal.getBeamSize(); 

            scraperScanPlotFrame.updateFitPlot(pos, fitData, this.quadSet, beamSizeFitLocal);
            
            // With device 0 faked, the fitted beam size is replaced by the square root of the fake
            // quadratic at quadSet plus Gaussian noise with standard deviation 0.1.
            if(this.fakeData[0] && useQuadraticFitBeamSize){
                beamSize = Math.sqrt(fakeQuadraticFit.calculate(quadSet)) + 0.1*random.nextGaussian();
            }
            
         
            QuadScanDataPoint  quadScanDataPoint = new QuadScanDataPoint(quadSet, quadRead,
                                                       quadReadTimeStamp,beamSize, beamSizeFitLocal);
            
            quadScanData.add(quadScanDataPoint);
            
            quadScanPlotFrame.addDataPoint(quadSet, beamSize);
           
            // Advances the quad only after the whole sweep is done; a stop before this line leaves
            // quadSetLoop on the step that was in progress.
            quadSetLoop += quadStepSize;
                         
            if(!this.scanning) return;
        }
        
        // Reached when the quad loop runs out or a monitor check breaks out of it; both end as a
        // completed scan that start and resume will not relaunch.
        messageWindow.info("Scan Completed", darkGreen);
        completed = true;
        
        if(restoreInitialCompletion) restoreInitialValues();
        
        // Resets the thread state and asks the GUI to press stop so its controls leave the
        // scanning state.
        scan = null;
        started = false;
        scanning = false;
        scanCommunication.stopButtonDoClick = true;
        scanCommunication.stopButtonDoClickScanType = GuiScanCommunication.scanSectionScanType; 
        return;
    }
        
    /**
     * Looks up the device's database index by name in accdb.device through the adbs server, after
     * trimming the name and quoting it with PQLQuote. Returns 0 after a message on an SQL error or
     * an unknown name, which the constructor treats as failure.
     */
    public int nameToDi (String deviceName) {
        int di;
        CachedResultSet rset;
    
        deviceName = new String(deviceName).trim();
        try {
                rset = DbServer.getDbServer("adbs").executeQuery("SELECT di FROM accdb.device WHERE name = " + DbServer.PQLQuote(deviceName));
        } catch (SQLException e) {
            e.printStackTrace();
            messageWindow.severe("SQL error on name to di conversion ", Color.red);
            messageWindow.severe("   " + e.getMessage(), Color.red);                       
            return 0;
        }
    
        if (rset.size() < 1) {
            messageWindow.severe(deviceName + " is a Bad device", Color.red);
            return 0;
        }
    
        rset.first();
        di = rset.getInt(1);
    
        return di;
    }
    
    /**
     * Fetches the scaling of one property, reading or setting, for the device. Returns null after
     * a message on a scaling error, when no scaling exists, or when it is not a ReadSetScaling,
     * which getNumSteps needs.
     */
    public ReadSetScaling getReadSetScaling (String deviceName, int di, int pp) {
    
        Scalable scaling;
    
        try {
            scaling =  ScalingFactory.getScaling (di, pp);
        } catch (AcnetException e) {
            messageWindow.severe("Error getting device Scaling " + deviceName, Color.red);
            messageWindow.severe(e.toString(), Color.red); 
            return null;
        }  
    
        if (scaling == null) {
            messageWindow.severe("Bad Motor Control Device " + deviceName, Color.red);
            return null;
        }
    
        if (!(scaling instanceof ReadSetScaling)) {
            messageWindow.severe("Bad Motor Control Device " + deviceName, Color.red);
            return null;
        }
    
        return (ReadSetScaling)scaling;
    }

    
    /**
     * Converts a move in engineering units into a signed short step count for the raw setting: the
     * move and the present position pass through the reading scaling's pdcupu, their difference
     * goes through the setting scaling's pdpucu, and the result is rounded half away from zero.
     * Returns null after a message on a scaling error or a count outside the short range.
     */
    Short getNumSteps(String deviceName, ReadSetScaling readScaling, ReadSetScaling setScaling, 
                        double deltamm, double presentPosition) {
        
        double pdcupu1 = 0.0;
        double pdcupu2 = 0.0;
        double delta = 0.0;
        double pdpucu = 0.0;
  
        try {
            pdcupu1 = readScaling.pdcupu(deltamm);
        } catch ( AcnetException e) {
            messageWindow.severe("Error Scaling new Position " + deviceName, Color.red);
            messageWindow.severe(e.toString(), Color.red); 
            return null;
        }
    
        try {
            pdcupu2 = readScaling.pdcupu(presentPosition);
        } catch ( AcnetException e) {
            messageWindow.severe("Error Scaling present Positon " + deviceName, Color.red);
            messageWindow.severe(e.toString(), Color.red); 
            return null;
        }
       
        // Subtracting the converted present position cancels the offset of a linear conversion;
        // moveScraper passes 0, so only the size of the move is converted.
        delta = pdcupu1 - pdcupu2;
        
        try {
            pdpucu = setScaling.pdpucu(delta);
        } catch ( AcnetException e) {
            messageWindow.severe("Error Scaling to Steps " + deviceName, Color.red);
            messageWindow.severe(e.toString(), Color.red); 
            return null;
        }
        
        if(pdpucu == 0.0) messageWindow.severe("Number of steps is 0", Color.red);
       
        boolean plus = true;
        double delta1;
    
        // Rounding half away from zero: 12.4 becomes 12.9 and truncates to 12, -12.6 becomes -13.1
        // and truncates to -13. Exactly 0.0 takes the negative branch.
        if(pdpucu > 0.0) {
            delta1 = pdpucu + 0.5;
        } else {
            plus = false;
            delta1 = pdpucu - 0.5;
        }
       
        // Rejects counts that would not fit in a short after truncation: 32767.9 passes and gives
        // 32767, while 32768.0 is rejected.
        if(delta1 >= Short.MAX_VALUE + 1.0 || delta1 <= Short.MIN_VALUE - 1.0) {
            messageWindow.severe("Number of steps out of range " + deviceName, Color.red);
            return null;
        }
        short delta2 =  (short)delta1;
        
        // A move smaller than half a step is forced to one step in its direction, so a nonzero
        // request always moves the motor; a computed 0.0 becomes -1 because it took the negative
        // branch.
        if(delta2 == 0) {
            if(plus){ 
                delta2 = (short)1;
            }else{ 
                delta2 = (short)-1;
        }
            messageWindow.severe("Calculated number of steps is 0---set to "+ 
                                                    delta2,Color.red);
        }
        
        return new Short(delta2);
        
    }
    
    /**
     * Converts a step count back into engineering units: the setting scaling's pdcupu of the steps
     * plus the reading scaling's pdcupu of 0, passed through the reading scaling's pdpucu. The
     * added pdcupu(0) puts back the offset that getNumSteps subtracts. Returns null after a
     * message on any scaling error.
     */
    Double getDeltammFromSteps(int steps, String deviceName,
                                 ReadSetScaling readScaling, ReadSetScaling setScaling) {
        double newSet = 0.0;
        double delta2 = 0.0;
        double delta;
        
        try {
           delta =  setScaling.pdcupu(steps);
           newSet = 0.0 + delta;
        } catch ( AcnetException e) {
              messageWindow.severe("Error Scaling to Steps " + deviceName, Color.red);
              messageWindow.severe(e.toString(), Color.red); 
              return null;
        }
        
        try {
            delta2  =  readScaling.pdcupu(0.0);
            newSet = newSet + delta2;
        } catch ( AcnetException e) {
              messageWindow.severe("Error Scaling to Steps " + deviceName, Color.red);
              messageWindow.severe(e.toString(), Color.red); 
              return null;
        }
      
        try {
            delta  =  readScaling.pdpucu(newSet);
        } catch ( AcnetException e) {
              messageWindow.severe("Error Scaling to Steps " + deviceName, Color.red);
              messageWindow.severe(e.toString(), Color.red); 
              return null;
        }
            
        return new Double(delta);       
     }
    
    /**
     * Mailbox between one setting request and its callback: the request name to match, the thread
     * to interrupt and the result. error starts nonzero, so a waiter woken by anything other than
     * a matching reply sees a failure.
     */
    class SettingCommunication{
        public Thread thread = null;
        public boolean settingComplete = false;
        public int error = -763;
        public String dataRequest = null;
        
        SettingCommunication(String dataReq, Thread thread){ 
            this.dataRequest  = dataReq;
            this.thread  = thread;
        }
    }
    
    /**
     * Callback registered on the shared setting job for a single request; it turns the reply into
     * an error code and wakes the waiting thread.
     */
    class ScanDeviceSettingCallback extends TimedNumberCallback {
        
        SettingCommunication settingCommunication = null;
        
        ApplicationMessageWindow messageWindow;

        ScanDeviceSettingCallback(SettingCommunication settingCommunication){
            this.settingCommunication = settingCommunication;
            messageWindow = ApplicationMessageWindow.getApplicationMessageWindow();
        }
        
        /**
         * Ignores replies with no device name; without a mailbox or request name it only logs
         * error replies. For a matching reply it stores the error code, 0 for a normal value,
         * marks the setting complete and interrupts the waiting thread.
         */
        @Override
        public void dataChanged(String deviceName, TimedNumber data) {
            if(deviceName == null) return;
            int errorCode = 0;
            int facilityCode = 0;
            
          
            if(settingCommunication == null){
                if (data instanceof TimedError) {
                    TimedError error = (TimedError) data;
                    errorCode    = error.getErrorNumber();
                    facilityCode =error.getFacilityCode();
                    
                    messageWindow.severe("Error on Set" + facilityCode + " " + errorCode, Color.red);
                    messageWindow.severe("       " + error.getMessage(), Color.red);
                }
                return;                
            }
            
            if(settingCommunication.dataRequest == null){
                if (data instanceof TimedError) {
                    TimedError error = (TimedError) data;
                    errorCode    = error.getErrorNumber();
                    facilityCode =error.getFacilityCode();
                    
                    messageWindow.severe("Error on Set" + facilityCode + " " + errorCode, Color.red);
                    messageWindow.severe("       " + error.getMessage(), Color.red);
                }
                
                return;
            }
 
            // The shared job also reports replies for other requests; only the exact request name,
            // including any .RAW suffix, is handled.
            if(!settingCommunication.dataRequest.equals(deviceName)){
                return;
            }
           

            if (data instanceof TimedError) {
                TimedError error = (TimedError) data;
                errorCode    = error.getErrorNumber();
                facilityCode =error.getFacilityCode();
                
                messageWindow.severe("Error on Set" + facilityCode + " " + errorCode, Color.red);
                messageWindow.severe("       " + error.getMessage(), Color.red);
                                
                // Folds facility and error number into the single code the waiting thread tests
                // against 0.
                errorCode = AcnetError.facilityErrorToErrorCode(facilityCode, errorCode);               
            }
            
           // Stored under the mailbox lock before the interrupt, so the woken thread sees the
           // result.
           synchronized(settingCommunication){
               settingCommunication.error = errorCode;
               settingCommunication.settingComplete = true;               
            }
            
            // The interrupt ends the waiting thread's 10 s sleep, which is how the waiter learns
            // the reply arrived.
            if(settingCommunication.thread != null) settingCommunication.thread.interrupt();
        }      
    }    
}
