/*
 * Runs a chromaticity scan. A repeating acquisition job reads RF frequency, beam current, tune and
 * width devices every 500 ms, and a tracker job reads element [2] of two devices every 1000 ms.
 * Meanwhile the caller keeps calling keepGoing, which steps a knob along a sine of the configured
 * period and amplitude. Each tune reading is paired with the knob value set nearest in time, after
 * removing a set-to-read delay, and is added to a per-channel map keyed by that value times 1000.
 * A preamble first gathers readings at setting zero; later, linear fits of tune against setting
 * give per-channel tunes and chromaticities. Results can be sent out as settings or written to a
 * tab-separated file. The required call order is: startReadingJob (or a connected status change),
 * then keepGoing or doItStandAlone until it returns false, then stopReadingJob, then the result
 * getters.
 */
package gov.velvetro.controls.applications.tevchromaticity;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;

import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the connection listener so that a connected status starts acquisition; everything
 * else is driven by the caller polling keepGoing and by the two listeners' data callbacks.
 */
public class TevChromJobScan implements DaeConnectionListener {
    
    public final double theRFRampPeriod;
    public final double theRFRampAmplitude;
    /**
     * May be fractional; the total step count is this times the steps per cycle, truncated to an
     * int.
     */
    public final double theNumCycles;
    public final int theNumStepPerCycles;
    /**
     * With 2.5 cycles of 25 steps, (int)(62.5) gives 62; keepGoing returns false once numStepsDone
     * exceeds this.
     */
    private final int numStepTotal;
    /**
     * Angular rate in radians per second, because the period is in seconds: a 180 s period gives
     * about 0.0349.
     */
    private final double omega;
    /**
     * Derived as 1000 times period over steps per cycle: 180 s over 25 steps gives 7200 ms between
     * knob steps.
     */
    private final double deltaTime; // msec time between each readback of the tunes
    /**
     * Converts reported widths into errors: a width of 0.002 becomes an error of 0.0005.
     */
    private static final double WidthToErrRatio = 4.0;  // Ratio between Tune display widget (in Hz) and Tune error 
    
    /**
     * Defaults to true, so bumpTheKnob only counts steps and sendChromValuesToAcnet returns at
     * once until setTesting(false) is called.
     */
    private boolean testing = true;
    
    private final String knobDevName = "T:VFKNOB"; // name of device to activate the knob
    private final String knobDevNameTest = "T:VFKNOB"; // name of device to activate the knob, in test mode
    /**
     * Order matters: MyDataListener's switch gives each position its meaning, with 0 the RF
     * frequency, 1 the beam current, 2 to 5 tune values and 6 to 9 widths.
     */
    private final String[] tunesDevNames = { "T:MCRFRQ", "T:IBEAM", "T:TU2PHT", "T:TU2PHM", "T:TU2PVM", "T:TU2PVT", "T:TU2PHW", "T:TU2PHV", "T:TU2PVV", "T:TU2PVW" };
    /**
     * Requested with "[2]" appended; TansDataListener discards other elements and maps index 0 to
     * channel XX and index 1 to channel YX.
     */
    private final String[] tunesTanDevNames = {"T:TRKHT","T:TRKVT" };  // use [2] to get readback of axial frqncy
    /**
     * Position i matches labelsuv[i] and channel i; element [0] receives the chromaticity and
     * element [1] its error.
     */
    private final String[] chromDevNamesOut = {"T:TUXXCH","T:TUXYCH","T:TUYXCH", "T:TUYYCH"}; // chromaticities names
    private final String[] labelsuv = {"XX", "XY", "YX", "YY"}; // labels of the tune deviations
    private double ibeam = 0.0;
    private double readFreq = 0.0;
    private double setVFKnob = 0.0;
    /**
     * Both listeners check these before overwriting a pending tune value or width.
     */
    private boolean xTuneReadPermit = true;
    private boolean yTuneReadPermit = true;
    /**
     * Lock around the null check and creation of readingJob in startReadingJob.
     */
    private Object synchronizer = new Object();
    private FermiDataListener fdl = new MyDataListener();
    private FermiDataListener fdlTan = new TansDataListener();
    
    private AcceleratorDevicesItem itemForActuator = null;
    
    private DaqJob readingJob = null;
    private DaqJob readingTansJob = null;
    
    private long initStartTime;    
    private long lastTimeUpdate;
    private final long deltaTimeSetRead; // offset between setting the actuator and the average time when the measurement takes place
    
    private boolean takingData = false;  // Flag stays true if we are taking data, via readingJob
    /**
     * True until at least two channels each hold more than 20 readings at setting zero; while
     * true, every reading is stored under RF change 0.
     */
    private boolean inPreamble = true;
    /**
     * Cleared when doItStandAlone is interrupted; keepGoing returns it, and stopReadingJob sets it
     * back to true.
     */
    private boolean feelingOK = true;
    /**
     * Incremented by every bumpTheKnob call, including the one in stopReadingJob, whether or not
     * the setting succeeded.
     */
    private int numStepsDone = 0;
    private Exception theLastException;
    private Logger theLogger = null;
    
    /**
     * Index i is channel labelsuv[i]; each synchronized map is keyed by (int)(RF change*1000) and
     * holds one TeVTuneChromDataAtom that accumulates the readings at that setting.
     */
    private Map allTuneData[]; // the read data for each of the four tunes dUxx, dUxy, dUyx, dUyy .
    /**
     * Null until doTheFit runs for a channel; the getters reuse a non-null fit without refitting.
     */
    private TeVChromLinearFit[] allTuneFits;
    
    // The last values received
    private double tuneXXVal = Double.NaN;
    /**
     * A channel's reading is stored only once both its value and its error are non-NaN; storing
     * resets both to NaN.
     */
    private double tuneXXErr = Double.NaN;
    private double tuneXYVal = Double.NaN;
    private double tuneXYErr = Double.NaN;
    private double tuneYXVal = Double.NaN;
    private double tuneYXErr = Double.NaN;
    private double tuneYYVal = Double.NaN;
    private double tuneYYErr = Double.NaN;
    
    /**
     * Parallel to setTimeRofValues: entry k is when value k was set, in ms after initStartTime.
     */
    private Vector<Long> setTimeRofTimes; // times since beginning of job when RF ramped, msec
    private Vector<Double> setTimeRofValues; // values of RF voltage
     
    /**
     * While this is true, the tracker job supplies the XX and YX tune values, and MyDataListener
     * ignores the TU2PHT and TU2PVM readings.
     */
    private final static boolean supportTansTracker=true; // the tunes are read from two sets of devices
    
    /**
     * Only derives the scan constants and allocates storage; no acquisition starts until
     * startReadingJob is called.
     */
    public TevChromJobScan(double rfRampPeriod, double rfRampAmplitude, double numCycles, int numSteps, Logger aLogger, long deltaRead) {
        theRFRampPeriod = rfRampPeriod;
        theRFRampAmplitude = rfRampAmplitude;
        theNumCycles = numCycles;
        theNumStepPerCycles = numSteps;
        omega = Math.PI*2.0/theRFRampPeriod;
        deltaTimeSetRead = deltaRead; 
        numStepTotal = (int)(theNumCycles*theNumStepPerCycles);
        deltaTime = 1000.0*(theRFRampPeriod/(double)theNumStepPerCycles); // in msec
        allTuneData = new Map[4];
        allTuneFits = new TeVChromLinearFit[4];
        for(int i=0; i<4 ; i++) allTuneFits[i] = null;
        theLogger = aLogger;
        setTimeRofTimes = new Vector(numStepTotal);
        setTimeRofValues = new Vector(numStepTotal);
    } 
    
    public void setTesting(boolean test) {
        testing = test;
    }
    /**
	 * Steps the knob and waits for things to finish before coming back.
	 */
    public boolean doItStandAlone() {
        // Polls keepGoing every 200 ms on the calling thread, so every knob step and fit runs
        // here; an interrupt clears feelingOK and returns false.
        while(feelingOK && keepGoing()) {
            try{ Thread.sleep(200); } catch(InterruptedException ex) { feelingOK=false; return false; }
        }
        return true;
    }
    
    /**
     * Clears the accumulated data, fits and step count and re-enters the preamble on every call,
     * but builds the acquisition jobs only while readingJob is null; returns false if building or
     * starting a job throws.
     */
    public boolean startReadingJob() {
        // New maps replace the old ones here, so all earlier readings are discarded and the
        // listeners store into the new maps from now on.
        for(int i=0; i<4 ; i++) { allTuneData[i] = Collections.synchronizedMap(new HashMap(numStepTotal)); }
        for(int i=0; i<4 ; i++) { allTuneFits[i] = null; }
        numStepsDone = 0;
        inPreamble = true;
        synchronized (synchronizer){
	        if (readingJob==null) {
	            try {
                    FermiDataDisposition fermiDisp = new FermiDataDisposition(true);
                    fermiDisp.addFermiDataListener(fdl);
                    AcceleratorDevicesItem item = new AcceleratorDevicesItem();
                    for (int i=0; i<tunesDevNames.length; i++) { item.addDevice(new AcceleratorDevice(tunesDevNames[i])); }
                    DataEvent event = new DeltaTimeEvent(500); // get a new set every 500 msec
                    readingJob = new DaqJob(new AcceleratorSource(), fermiDisp, item, event, (DaqUser)ApplicationManager.getDaqUser(), null);
	                readingJob.start();
                    Date dNow = new Date();
                    // This start time is the reference both for knob timing in keepGoing and for
                    // pairing readings with settings.
                    initStartTime = lastTimeUpdate = dNow.getTime(); 
                    if (theLogger != null) theLogger.log(Level.INFO, " Tune Reading job started at " + dNow.toString());    
                
                    if(supportTansTracker) {
                        FermiDataDisposition fermiDispTan = new FermiDataDisposition(true);
                        fermiDispTan.addFermiDataListener(fdlTan);
                        AcceleratorDevicesItem itemsTan = new AcceleratorDevicesItem();
                        for (int i=0; i<tunesTanDevNames.length; i++) {
                            itemsTan.addDevice(new AcceleratorDevice(tunesTanDevNames[i] + "[2]")); // axial frequency index [2]
                        }
                        DataEvent eventTan = new DeltaTimeEvent(1000);
                        readingTansJob = new DaqJob(new AcceleratorSource(), fermiDispTan, itemsTan, eventTan, 
                                (DaqUser)ApplicationManager.getDaqUser(), null);
                        readingTansJob.start();
                        dNow = new Date();
                        // Set again once the tracker job has started, so the reference becomes the
                        // later job's start.
                        initStartTime = lastTimeUpdate = dNow.getTime();
                    }
                
	            } catch(Exception ex) {
	                theLastException = ex;
                    if (theLogger != null) theLogger.log(Level.SEVERE, "Error starting job",ex);
	                return false; 
	            }
	        }      	        
	    } 
        // The set-time history is cleared after the jobs start; keepGoing adds the preamble's zero
        // entry later.
        takingData = true;
        setTimeRofTimes.clear();
        setTimeRofValues.clear();
	    return true;
    }
    
    /**
     * Returns true if the job is still going. After a while it stops. Assumes amplitude starts at zero, goes to max,
     * and then comes back to zero, so there is one less data point at the end. 
     */
    public boolean keepGoing() {
        if(!feelingOK) return false;
        // The step that makes numStepsDone equal numStepTotal+1 also triggers the final fits, so
        // the call after it returns false.
        if(numStepsDone > numStepTotal) return false;
        if(inPreamble) {
            // if there are a lot of data then end
            Integer i0 = new Integer(0);
            int numOK=0;
            // Only the zero-setting bucket (key 0) counts here: channels XX and YY with 21
            // readings each end the preamble, but one channel alone does not.
            for(int i=0; i<4; i++) {
                TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[i].get(i0);
                if((dd != null) && (dd.getNumMeasurements() > 20)) {
                    numOK++;
                    theLogger.log(Level.FINE, " Preamble End, Channel number "+i+ " has "+ dd.getNumMeasurements()+" valid measurements");
                }
            }
            if(numOK > 1) {
                inPreamble=false;
                Date dNow = new Date();
                // Unlike the entries bumpTheKnob records, this time already has deltaTimeSetRead
                // subtracted.
                long dTSet = (dNow.getTime() - initStartTime - deltaTimeSetRead );
                setTimeRofValues.add(new Double(0.0));
                setTimeRofTimes.add(new Long(dTSet));
            }
            // Leaving the preamble does not step the knob in this call; lastTimeUpdate still holds
            // the start time, so the next call steps at once if the preamble lasted longer than
            // deltaTime.
            return feelingOK;
        }
        if(inPreamble) return feelingOK; // should not happen, the preamble is handled above

        Date dNow = new Date();
        long lNow = dNow.getTime();
        long dtSinceKnobbing = lNow -lastTimeUpdate;
        // Calls that come sooner than deltaTime after the previous step return without doing
        // anything.
        if(dtSinceKnobbing < deltaTime ) {
            return feelingOK; // waiting for time to elapse before changing knob again
        }
        // Seconds since initStartTime, preamble included, so the sine's phase starts with
        // acquisition: a 30 s preamble gives sin(0.0349*30) = 0.866, and with amplitude 40 the
        // first step sets about 34.6.
        double dt = (double)(lNow - initStartTime)/1000.0;
        // Intermediate fits run only on even step counts and only once omega*dt exceeds 1 radian,
        // which is about 28.6 s into a 180 s period.
        if(omega*dt > 1.0 && numStepsDone%2 == 0) {
            for (int i=0; i< 4; i ++) doTheFit(labelsuv[i]);
        }
        // set a new amplitude of the knob 
        setVFKnob = theRFRampAmplitude * Math.sin(omega*dt);
        bumpTheKnob(); // this will increase numStepsDone
        lastTimeUpdate = (new Date()).getTime();
        
        // After the increment, equality with numStepTotal+1 marks the last step, so all four
        // channels are fitted once more on the complete data.
        if((numStepsDone - numStepTotal) == 1) {
            for (int i=0; i< 4; i ++) doTheFit(labelsuv[i]);
        }        
        
        return feelingOK;            
    }
    
    /** stops the reading job **/
    public void stopReadingJob() {
        // Returns the knob to zero through the normal stepping path, which also adds one to
        // numStepsDone and, outside test mode, records a zero setting.
        setVFKnob = 0.0;
        bumpTheKnob();
        takingData = false;
        // Restored so that an interrupt in an earlier run does not block a later scan.
        feelingOK = true;
        try {
            theLogger.log(Level.FINE,  " Stopping the reading job ");
            // The job references stay set after stopping, and startReadingJob builds new jobs only
            // when readingJob is null.
            readingJob.stop();
            if(readingTansJob != null) readingTansJob.stop();
        } catch(Exception e) {
            theLogger.log(Level.SEVERE, " Trouble stopping the reading job.. Exception is  " + e);
            StackTraceElement[] elemSt = e.getStackTrace();
            for(int k=0; k< elemSt.length; k++) theLogger.info(elemSt[k].toString());
        }
    }
    
    /**
     * Sends the current setVFKnob as a one-shot setting and records when and what was set; the
     * step counter advances on success, on failure and in test mode alike.
     */
    private void bumpTheKnob() {
        // sets the frequency. The real read out will come later
        if(testing) {
            // In test mode nothing is set or recorded, so setTimeRofTimes keeps only the
            // preamble's zero entry, and readings within about 2.8 hours of it all pair with
            // setting 0.
            if(theLogger != null) theLogger.log(Level.FINEST, " Pseudo Setting " + setVFKnob + " bypassed, in test mode");
            numStepsDone++;
            return;
        }
        try {
	        itemForActuator = new AcceleratorDevicesItem(); 
            if(testing) {
	            itemForActuator.addDevice(new AcceleratorDevice("T:VFKNOB", 13, 0, 0, 
	                    new SettingHolder(new Double(setVFKnob)))); // test mode
            } else {
	            itemForActuator.addDevice(new AcceleratorDevice("T:VFKNOB", 13, 0, 0, 
	                    new SettingHolder(new Double(setVFKnob))));
            }	        
            // The recorded time is taken right after start() returns, not when the device confirms
            // the value.
            DaqJob settingJob = new DaqJob(new UserSettingSource(), new AcceleratorDisposition(), itemForActuator, 
                    new OnceImmediateEvent(), (DaqUser)ApplicationManager.getDaqUser(), null);
            settingJob.start();
            Date dNow = new Date();
            // Stored in ms since initStartTime with no offset; getRofCorrespondingToReadTime
            // subtracts the set-to-read delay from the read time instead.
            long dTSet = (dNow.getTime() - initStartTime );
            setTimeRofTimes.add(new Long(dTSet));
            setTimeRofValues.add(new Double(setVFKnob));
            if(theLogger != null) theLogger.log(Level.FINEST, " setting actuator at " + setVFKnob);
        }catch(Exception ex) {
	        theLastException = ex;
            if(theLogger != null) {
                if(testing) theLogger.log(Level.SEVERE, "Error setting the device T:VFKNOB",ex);
                else  theLogger.log(Level.SEVERE, "Error setting the device T:VFKNOB",ex);
                StackTraceElement[] elemSt = ex.getStackTrace();
                for(int k=0; k< elemSt.length; k++) theLogger.info(elemSt[k].toString());            
            }
	    }  
        numStepsDone++;
    }
    /** Returns the knob setting closest in time to the given read time, or NaN if none **/    
    private double getRofCorrespondingToReadTime(long readTime) {
        // Shifts the read time back by deltaTimeSetRead and picks the recorded setting nearest in
        // time; for example, settings at 0, 7200 and 14400 ms with a reading 20000 ms after start
        // and a 6000 ms offset give tC = 14000 and distances of 400 and 6800, so the 14400 ms
        // setting wins.
        double answer=0.0; 
        long tC=0; 
        int itSel=-1;
        if(!setTimeRofTimes.isEmpty()) {
            tC =  (readTime - initStartTime - deltaTimeSetRead );
            // Starting distance: a setting more than 9999999 ms from tC is never chosen, which
            // leaves the answer as NaN.
            long bigLong = 9999999L;
            // Scans from the newest entry; only a strictly smaller distance replaces the choice,
            // so on a tie the newer entry is kept.
            for(int it=setTimeRofTimes.size()-1; it != -1; it--) {
                long dt = (setTimeRofTimes.get(it)).longValue();
                long dtAbs = Math.abs(dt - tC);
                if(dtAbs < bigLong) {
                   bigLong = dtAbs;
                   itSel = it;
                }
                // Once an entry is more than 1000000 ms away, and after it has been compared, the
                // scan stops, since older entries lie farther back in time.
                if(dtAbs > 1000000L) break; // stop looping, it was long ago                
            }
        }
        if(itSel == -1) answer = Double.NaN;
        else answer = ((setTimeRofValues.get(itSel)).doubleValue());
        return answer;
    }
    
    /**
    * Retrieves the fitted chromaticity values and sends them to ACNET
    */    
    public void sendChromValuesToAcnet() {
        if(testing) return; // no need to sennd back values
        // Each channel whose chromaticity is not NaN adds two settings, the value to element [0]
        // and the error to [1] of its output device; getFittedChromValue fits first if no fit is
        // stored, and all settings go out in one immediate job.
        try {
            AcceleratorDevicesItem itemRes = new AcceleratorDevicesItem(); 
            String dName;
            for (int i=0; i< 4; i ++) {
                double chrom = getFittedChromValue(labelsuv[i]);
                if(!Double.isNaN(chrom)) {
	                dName = chromDevNamesOut[i]+"[0]";
	                itemRes.addDevice(new AcceleratorDevice(dName, 13, 0, 0, 
                        new SettingHolder(new Double(chrom))));
	                dName = chromDevNamesOut[i]+"[1]";
	                itemRes.addDevice(new AcceleratorDevice(dName, 13, 0, 0, 
	                        new SettingHolder(new Double(getFittedChromErr(labelsuv[i])))));
	                theLogger.log(Level.FINEST, " For Channel "+labelsuv[i]+" Value = "+chrom+" Error "+ getFittedChromErr(labelsuv[i]));
                }
            }
            DaqJob settingJob = new DaqJob(new UserSettingSource(), new AcceleratorDisposition(), itemRes, 
               new OnceImmediateEvent(), (DaqUser)ApplicationManager.getDaqUser(), null);
            settingJob.start();
        }catch(Exception ex) {
	        theLastException = ex;
            if(theLogger != null) theLogger.log(Level.SEVERE, "Error sending results to ACNET ",ex);
            StackTraceElement[] elemSt = ex.getStackTrace();
            for(int k=0; k< elemSt.length; k++) theLogger.info(elemSt[k].toString());            
            
	    }      
    }    
    /**
    * Listens for the tune, RF frequency and beam current readings.
    * Creates TeVTuneChromDataAtoms and puts them into the Map.
    */
    class MyDataListener implements FermiDataListener {
        /**
         * Each call handles one analog reading: it updates the field its device feeds, then stores
         * each tune channel that now has both a value and an error.
         */
        public synchronized void receiveFermiData(Object obj, FermiData data) { 
            if (data instanceof AnalogData) {
                try {
	                AnalogData adata = (AnalogData)data;
	                String devName = adata.getName();
                    double value = adata.getAnalog();
	                ((AcceleratorDevice)adata.getDataItem()).getArrayElement();
                    int iDev = -1;
                    // Names are matched ignoring case; an unknown name returns before anything is
                    // stored.
                    for(int i=0; i< tunesDevNames.length; i++) {
                        if(devName.compareToIgnoreCase(tunesDevNames[i]) == 0) {
                            iDev = i;
                            break;
                        }
                    }
                    // The device timestamp, not the arrival time, is what gets paired with a knob
                    // setting.
                    long readTimeDev = (adata.getTimeStamp()).getTime(); 

                    switch(iDev) {
                        case -1 :
                            return;
                        case 0 : // MCRF Tune
                            readFreq = value;
                            break;
                        case 1 : // IBEAM
                            ibeam = value;
                            break;
                        case 2 : // TU2PHT
                            if(xTuneReadPermit) {
                                // With the tracker supported, this reading is discarded because
                                // TansDataListener fills tuneXXVal; the TU2PVM case does the same
                                // for tuneYXVal.
                                if(supportTansTracker) ; else tuneXXVal = value;
                            }
                            break;
                        case 3 : // TU2PHM
                            if(yTuneReadPermit) {
                                tuneXYVal = value;
                            }
                            break;
                        case 4 : // TU2PVM
                            if(xTuneReadPermit) {
                                if(supportTansTracker) ; else tuneYXVal = value;
                            }
                            break;
                        case 5 : // TU2PVT
                            if(yTuneReadPermit) {
                                tuneYYVal = value;
                            }
                            break;
                        case 6 : // TU2PHW
                            if(xTuneReadPermit) {
                                // Each width becomes an error by dividing it by WidthToErrRatio.
                                tuneXXErr = value/WidthToErrRatio;
                            }
                            break;
                        case 7 : // TU2PHV
                            if(yTuneReadPermit) {
                                tuneXYErr = value/WidthToErrRatio;
                            }
                            break;
                        case 8 : // TU2PVV
                            if(xTuneReadPermit) {
                                tuneYXErr = value/WidthToErrRatio;
                            }
                            break;
                        case 9 : // TU2PVW
                            if(yTuneReadPermit) {
                                tuneYYErr = value/WidthToErrRatio;
                            }
                            break;
                    }        
                    double rofOK=Double.NaN;
                    if (! (Double.isNaN(tuneXXVal) || Double.isNaN(tuneXXErr))){                  
	                    // In the preamble every reading goes to setting 0; after it, the nearest
	                    // recorded setting is used, and NaN (no setting found) drops the reading.
	                    if(inPreamble) rofOK = 0.0; else rofOK=getRofCorrespondingToReadTime(readTimeDev);               
	                    if(!Double.isNaN(rofOK)) {
	                        // The key is the setting times 1000, truncated toward zero: 34.641
	                        // gives 34641, and -0.0004 gives 0, which shares the zero bucket.
	                        Integer iKey = new Integer((int)(rofOK*1000.0));
	                        if( allTuneData[0].containsKey(iKey) ) {
	                            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[0].get(iKey);
	                            // An existing bucket adds the reading through its check with limit
	                            // 5.0; otherwise a new atom starts with this reading.
	                            dd.setTuneWithCheck(readTimeDev, rofOK, tuneXXVal, tuneXXErr, 5.0);
	                        } else {
 	                            TeVTuneChromDataAtom dd = new TeVTuneChromDataAtom();
	                            dd.setTune(readTimeDev, rofOK, tuneXXVal, tuneXXErr);
	                            allTuneData[0].put(iKey, dd);
	                        }
	                    }
	                    // Clearing both fields means this channel's next stored reading needs a
	                    // fresh value and a fresh error.
	                    tuneXXVal=Double.NaN;
	                    tuneXXErr=Double.NaN;
                        xTuneReadPermit = true;
                    }
                    if (! (Double.isNaN(tuneXYVal) || Double.isNaN(tuneXYErr))) {
	                    if(inPreamble) rofOK = 0.0; else rofOK=getRofCorrespondingToReadTime(readTimeDev);               
	                    if(!Double.isNaN(rofOK)) {
	                        Integer iKey = new Integer((int)(rofOK*1000.0));
	                        if( allTuneData[1].containsKey(iKey) ) {
	                            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[1].get(iKey);
	                            dd.setTuneWithCheck(readTimeDev, rofOK, tuneXYVal, tuneXYErr, 5.0);
	                        } else {
 	                            TeVTuneChromDataAtom dd = new TeVTuneChromDataAtom();
	                            dd.setTune(readTimeDev, rofOK, tuneXYVal, tuneXYErr);
	                            allTuneData[1].put(iKey, dd);
	                        }
	                    }
	                    tuneXYVal=Double.NaN;
	                    tuneXYErr=Double.NaN;
                        xTuneReadPermit = true;
                    }
                    if (! (Double.isNaN(tuneYXVal) || Double.isNaN(tuneYXErr))) {
	                    if(inPreamble) rofOK = 0.0; else rofOK=getRofCorrespondingToReadTime(readTimeDev);               
	                    if(!Double.isNaN(rofOK)) {
	                        Integer iKey = new Integer((int)(rofOK*1000.0));
	                        if( allTuneData[2].containsKey(iKey) ) {
	                            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[2].get(iKey);
	                            dd.setTuneWithCheck(readTimeDev, rofOK, tuneYXVal, tuneYXErr, 5.0);
	                        } else {
 	                            TeVTuneChromDataAtom dd = new TeVTuneChromDataAtom();
	                            dd.setTune(readTimeDev, rofOK, tuneYXVal, tuneYXErr);
	                            allTuneData[2].put(iKey, dd);
	                        }
	                    }
	                    tuneYXVal=Double.NaN;
	                    tuneYXErr=Double.NaN;
                        yTuneReadPermit = true;
                    }
                    if (! (Double.isNaN(tuneYYVal) || Double.isNaN(tuneYYErr))) {
	                    if(inPreamble) rofOK = 0.0; else rofOK=getRofCorrespondingToReadTime(readTimeDev);               
	                    if(!Double.isNaN(rofOK)) {
	                        Integer iKey = new Integer((int)(rofOK*1000.0));
	                        if( allTuneData[3].containsKey(iKey) ) {
	                            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[3].get(iKey);
	                            dd.setTuneWithCheck(readTimeDev, rofOK, tuneYYVal, tuneYYErr, 5.0);
	                        } else {
 	                            TeVTuneChromDataAtom dd = new TeVTuneChromDataAtom();
	                            dd.setTune(readTimeDev, rofOK, tuneYYVal, tuneYYErr);
	                            allTuneData[3].put(iKey, dd);
	                        }
	                    }
	                    tuneYYVal=Double.NaN;
	                    tuneYYErr=Double.NaN;
                        yTuneReadPermit = true;
                    }  
                } catch(Exception e) {
                    if(theLogger != null) theLogger.log(Level.SEVERE, "Error reading some device ",e.getMessage());
                    StackTraceElement[] elemSt = e.getStackTrace();
                    for(int k=0; k< elemSt.length; k++) theLogger.info(elemSt[k].toString());            

                }
			}
        }
    }
    
    /**
     * Handles tracker readings: element [2] of TRKHT feeds channel XX and that of TRKVT feeds
     * channel YX, each stored at once with a fixed error.
     */
    class TansDataListener  implements FermiDataListener {
        public synchronized void receiveFermiData(Object obj, FermiData data) { 
            if (data instanceof AnalogData) {
                try {
                    AnalogData adata = (AnalogData)data;
                    String devName = adata.getName();
                    double value = adata.getAnalog();
                    int iElem = ((AcceleratorDevice)adata.getDataItem()).getArrayElement();
                    int iDev = -1;
                    for(int i=0; i< tunesTanDevNames.length; i++) {
                        if(devName.compareToIgnoreCase(tunesTanDevNames[i]) == 0) {
                            iDev = i;
                            break;
                        }
                    }
                    long readTimeDev = (adata.getTimeStamp()).getTime();
                    // Only element 2 is used; any other element returns before anything is stored.
                    if(iElem != 2) return;
                    switch(iDev) {
                        case -1 :
                            return;
                        case 0 : // TRKHT
                            // The pending value is stored below within this same call, so tracker
                            // readings never wait for a width reading.
                            if(xTuneReadPermit && supportTansTracker) tuneXXVal = value;
                            break;
                        case 1 : // TRKVT
                            if(yTuneReadPermit && supportTansTracker) tuneYXVal = value;
                            break;
                        }
                    double rofOK=Double.NaN;
                    if (!Double.isNaN(tuneXXVal)){
                        // This fixed error of 0.0003 replaces any width-derived error pending for
                        // channel XX, and the YX branch does the same.
                        tuneXXErr=0.0003;                      
                        if(inPreamble) rofOK = 0.0; else rofOK=getRofCorrespondingToReadTime(readTimeDev);               
                        if(!Double.isNaN(rofOK)) {
                            Integer iKey = new Integer((int)(rofOK*1000.0));
	                        if( allTuneData[0].containsKey(iKey) ) {
	                            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[0].get(iKey);
	                            dd.setTuneWithCheck(readTimeDev, rofOK, tuneXXVal, tuneXXErr, 5.0);
	                        } else {
 	                            TeVTuneChromDataAtom dd = new TeVTuneChromDataAtom();
	                            dd.setTune(readTimeDev, rofOK, tuneXXVal, tuneXXErr);
	                            allTuneData[0].put(iKey, dd);
	                        }
	                    }
	                    tuneXXVal=Double.NaN;
	                    tuneXXErr=Double.NaN;
                        xTuneReadPermit = true;
                    }
                    if (!Double.isNaN(tuneYXVal)) {
                        tuneYXErr=0.0003;                       
	                    if(inPreamble) rofOK = 0.0; else rofOK=getRofCorrespondingToReadTime(readTimeDev);               
	                    if(!Double.isNaN(rofOK)) {
	                        Integer iKey = new Integer((int)(rofOK*1000.0));
	                        if( allTuneData[2].containsKey(iKey) ) {
	                            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[2].get(iKey);
	                            dd.setTuneWithCheck(readTimeDev, rofOK, tuneYXVal, tuneYXErr, 5.0);
	                        } else {
 	                            TeVTuneChromDataAtom dd = new TeVTuneChromDataAtom();
	                            dd.setTune(readTimeDev, rofOK, tuneYXVal, tuneYXErr);
	                            allTuneData[2].put(iKey, dd);
	                        }
	                    }
	                    tuneYXVal=Double.NaN;
	                    tuneYXErr=Double.NaN;
                        xTuneReadPermit = true;
                    }
                } catch(Exception e) {
                    if(theLogger != null) theLogger.log(Level.SEVERE, "Error reading some device ",e.getMessage());
                    StackTraceElement[] elemSt = e.getStackTrace();
                    for(int k=0; k< elemSt.length; k++) theLogger.info(elemSt[k].toString());            

                }
            }
        }
    } 
    
    
    @Override
    public void settingsLockChange(boolean newVal) {  } 
    
    @Override
    public void daeException(Exception exception) {
        // Only logs; the acquisition state and flags stay unchanged.
        if(theLogger != null) theLogger.log(Level.SEVERE, "Error Reading, Dae Exception ",exception);
        StackTraceElement[] elemSt = exception.getStackTrace();
        for(int k=0; k< elemSt.length; k++) theLogger.info(elemSt[k].toString());            
    }
    
    @Override
    public void daeStatusChange(short oldStatus, short newStatus) {
       // Each switch to connected calls startReadingJob, which resets the data every time even
       // though it builds jobs only while readingJob is null.
       if(newStatus == AbstractDaeSupport.DAE_CONNECTED) { // connected
           startReadingJob();
       }
    }
        
    /** To perform the linear fit of data for a given channel**/
    public boolean doTheFit(String channel) {
        // Refits the channel from every bucket in its map, each bucket giving one point of RF
        // change, tune and error; returns true only if the fit has at least three good points.
        int iChan = getChannelNumFromString(channel);
        if(iChan < 0) return false;
        // The old fit is dropped first, so a failed precondition below leaves the channel with no
        // fit.
        if(allTuneFits[iChan] != null) { allTuneFits[iChan] = null; }
        if(allTuneData[iChan] == null) return false;
        // At least three distinct settings are needed; the size is checked again inside the lock,
        // where listeners cannot add buckets during the copy.
        if((allTuneData[iChan]).size() < 3) return false;
        // Iterating the key set of a synchronizedMap requires holding the map's lock, which also
        // holds off listener puts until the arrays are filled.
        synchronized (allTuneData[iChan]) {
        Set keys = (allTuneData[iChan]).keySet();
        if(keys == null) return false;
        int nPts = keys.size();
        if(nPts < 3) return false;
        double[] rofs = new double[nPts];
        double[] tu = new double[nPts];
        double[] tue = new double[nPts];
        int ii=0;
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Integer iKey = (Integer)it.next();
            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[iChan].get(iKey);
            rofs[ii] = dd.getTheRFChange();
            tu[ii] = dd.getTheTune();
            tue[ii] = dd.getTheTuneError(); 
            ii++;
        }
        // Stored even when it has fewer than three good points, and getters that find a non-null
        // fit use it without refitting.
        allTuneFits[iChan] = new TeVChromLinearFit(rofs, tu, tue);
        }
        if(allTuneFits[iChan] == null) return false;
        if(allTuneFits[iChan].getNumGoodPts() < 3) return false;
        return true;
    }
    public void plotTheFit(String channel) {
        // Shows the stored fit's chart; does nothing when no fit exists and does not fit on
        // demand.
        int iChan = getChannelNumFromString(channel);
        if(iChan < 0) return;
        if(allTuneFits[iChan] == null) return;
        allTuneFits[iChan].viewChart(channel);
    }
    
    public Exception getLastException() { return theLastException; }
    public double getBeamCurrent() {
        return ibeam;
    }
    public double getRFFrequencyRead() { 
        return readFreq;
    }
    public double getRFFrequencySet() { 
        return setVFKnob;
    }
    public boolean areWeTakingData() { return takingData; }
    public int getNumberStepsDone() { return numStepsDone; }
    public double getOmegaActuator() { return omega; }
    public boolean areWeInPreamble() { return inPreamble; }
    /**
     * Whole seconds from the start to the latest knob step, not to now; the cast applies to the ms
     * difference before the division.
     */
    public int getTimeSinceStart() { return (int)(lastTimeUpdate - initStartTime)/1000; }
    /**
     * In the preamble, returns the zero-setting bucket's tune; afterwards returns the fit's tune,
     * fitting on demand and falling back to the zero bucket when fitting fails.
     */
    public double getFittedTuneValue(String channel) {
        int iChan = getChannelNumFromString(channel);
        if(iChan < 0) return Double.NaN;
        if(inPreamble) { // return the first value
            if(allTuneData[iChan] == null) return Double.NaN;
            if((allTuneData[iChan]).size() < 1) return Double.NaN;
            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[iChan].get(new Integer(0));
            if(dd == null) return Double.NaN;
            return dd.getTheTune();
        }        
        if(allTuneFits[iChan] == null) {
            if( !doTheFit(channel)) {
	            if(allTuneData[iChan] == null) return Double.NaN;
	            if((allTuneData[iChan]).size() < 1) return Double.NaN;
	            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[iChan].get(new Integer(0));
	            if(dd == null) return Double.NaN;
	            return dd.getTheTune();
            } else {
                return allTuneFits[iChan].getTune();
            }
        } 
        return allTuneFits[iChan].getTune();
    }
    /**
     * Like getFittedTuneValue, but it never triggers a fit: with no stored fit it returns the zero
     * bucket's error.
     */
    public double getFittedTuneError(String channel) {
        int iChan = getChannelNumFromString(channel);
        if(iChan < 0) return Double.NaN;
        if(inPreamble) { // return the first value
            if(allTuneData[iChan] == null) return Double.NaN;
            if((allTuneData[iChan]).size() < 1) return Double.NaN;
            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[iChan].get(new Integer(0));
            if(dd == null) return Double.NaN;
            return dd.getTheTuneError();
        }        
        if(allTuneFits[iChan] == null) {
            if(allTuneData[iChan] == null) return Double.NaN;
            if((allTuneData[iChan]).size() < 1) return Double.NaN;
            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[iChan].get(new Integer(0));
            if(dd == null) return Double.NaN;
            return dd.getTheTuneError();
        } 
        return allTuneFits[iChan].getTuneErr();
    }
    
    /**
     * Fits on demand when no fit is stored; returns NaN for an unknown channel or a failed fit.
     */
    public double getFittedChromValue(String channel) {
        int iChan = getChannelNumFromString(channel);
        if(iChan < 0) return Double.NaN;
        if(allTuneFits[iChan] == null) {
            if( !doTheFit(channel))  return Double.NaN;
        } 
        return allTuneFits[iChan].getChrom();
    }    
    
    public double getFittedChromErr(String channel) {
        int iChan = getChannelNumFromString(channel);
        if(iChan < 0) return Double.NaN;
        if(allTuneFits[iChan] == null) {
            if( !doTheFit(channel))  return Double.NaN;
        } 
        return allTuneFits[iChan].getChromErr();
    }
    
    /**
     * Writes contents to a file
     */
    public void saveDataToFile(String dirPath, String fileName) {
        // Builds the whole file text in memory: a header with four columns per channel, then one
        // row per recorded knob setting, in the order set.
        String text = " ";
        for(int i=0; i<4; i++) {
            if(i==0) {
			    text += " VFKnob-"+labelsuv[i];
			} else {
			    text += " \t VFKnob-"+labelsuv[i];
			}
		    text += " \t ReadTime-"+labelsuv[i]+"\t tune-" + labelsuv[i]+" \t Err-" + labelsuv[i];
        }
        text += "\n";

	    // Default-locale number formats, so grouping and decimal separators follow the locale; nf1
	    // keeps one decimal for settings and seconds, nf5 keeps five for tunes and errors.
	    NumberFormat nf1 = NumberFormat.getNumberInstance();
	    nf1.setMaximumFractionDigits(1);
	    NumberFormat nf5 = NumberFormat.getNumberInstance();
	    nf5.setMaximumFractionDigits(5);
    
	    // Find the earliest read time of the first measurements

	    int[] nPts = new int[4];
        // Starting from the current time, the earliest readout time found in any channel's
        // zero-setting bucket becomes time zero for the averaged read times.
        long firstSetTime = (new Date()).getTime();
        for(int i=0; i< 4 ; i++) {
            nPts[i] = (allTuneData[i]).size();
            if(nPts[i] > 0) {    
	            TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[i].get(new Integer(0));
		        if(dd != null) {
		            long[] readTimes = dd.getReadoutTime(); // read times from the first measurement, which is RFChange=0
			        for (int k=0; k< readTimes.length; k++) {
			            if(firstSetTime > readTimes[k] ) firstSetTime = readTimes[k];
			        }
		        }
	        }
        }

        // Rows follow setTimeRofValues, so a setting recorded more than once, such as the
        // preamble's zero and stopReadingJob's zero, prints the same bucket's row again.
        for(int i=0; i< setTimeRofValues.size(); i++) {
	        double rofSet = (setTimeRofValues.get(i)).doubleValue();
            // Same key rule as the listeners: a setting of 40.0 looks up key 40000.
            Integer iKey = new Integer((int)(rofSet*1000.0));
            for(int iChan=0; iChan<4; iChan++) {
                TeVTuneChromDataAtom dd = (TeVTuneChromDataAtom)allTuneData[iChan].get(iKey);
                if(dd != null) {
	                if(iChan==0) {
	                    text += nf1.format(dd.getTheRFChange());
	                } else {
	                    text += " \t " + nf1.format(dd.getTheRFChange());
	                }
	                long[] readTimes = dd.getReadoutTime();
	                double tAvRead=0.0;
	                for (int k=0; k< readTimes.length; k++) {
	        	        tAvRead += (double)(readTimes[k] - firstSetTime);
	                }
	                // Average of each readout time minus the first time, in ms, later printed in
	                // seconds.
	                tAvRead = tAvRead/((double)readTimes.length);
	                text += " \t " + nf1.format(tAvRead/1000.0); // times are in seconds, shown with 0.1 sec accuracy
	                text += " \t " + nf5.format(dd.getTheTune());
	                text += " \t " + nf5.format(dd.getTheTuneError());
                } else {
	                // A missing bucket prints four dashes so the columns stay aligned.
	                if(iChan==0) {
	                    text += " - ";
	                } else {
	                    text += " \t - ";
	                }
	                text += " \t - \t - \t - ";
                }
            }
            text += " \n";
	    }	    
        
        
	    // Open the text file and write out the data....
	    File ftmp = new File(dirPath,fileName);
	    // Any existing file with this name is replaced.
	    if(ftmp.exists()) ftmp.delete();

	    FileWriter fOut;
	    try {
		    // Opening, writing and closing fail separately: the first two log and return, and a
		    // close failure is ignored.
		    fOut = new FileWriter(ftmp);
	    } catch(Exception exc) {
		    theLogger.log(Level.INFO, " Could not open output  File, check directory path name " + dirPath);
		    return;
	    }
	    try {
		    fOut.write(text);
	    } catch(Exception exc) {
		    theLogger.log(Level.INFO, " Could not open write to  File, i/o problem " + fileName);
		    return;
	    }
	    try {
		    fOut.close();
	    } catch (Exception exc) {
		    return;
		}
    }
    
    private int getChannelNumFromString(String chan) {
        // Ignores case, so "xy" and "XY" both give 1; -1 makes each public channel method return
        // NaN, false or nothing.
        if(chan.compareToIgnoreCase("XX")==0) return 0;
        else if(chan.compareToIgnoreCase("XY")==0) return 1;
        else if(chan.compareToIgnoreCase("YX")==0) return 2;
        else if(chan.compareToIgnoreCase("YY")==0) return 3;
        else return -1;
    }
    
    /**
     * Sets up the scan job.
     */    
    public static void main(String[] args) {
        // Builds a scan with a 180 s period, amplitude 40, 2.5 cycles of 25 steps and a 6000 ms
        // set-to-read offset, which means 62 steps no sooner than 7.2 s apart after the preamble.
        Logger aLogger =  Logger.getLogger("gov.velvetro.controls.applications.monitor");
        ApplicationManager.init(args);
        double rfRampPeriod = 180.;     // RF 180 second ramp from 0 up and down to 0
        double rfRampAmplitude = 40.;   // understood that the ramp will start at 0, then go to +amplitude,
                                        //come back to 0, and go to -amplitude, finally to come back to 0.
        double numCycles = 2.5;         // number of ramp cycles
        int numSteps=25;                // number of ramp steps per cycle
        long deltaTimeForSetToRead = 6000; // in millisecond, the avg. time when the measurements take place, minus the time when
        // value is set. Offset between V_FKnob and the reading of tunes.
        
        new TevChromJobScan(rfRampPeriod, rfRampAmplitude, numCycles, numSteps, 
                aLogger, deltaTimeForSetToRead);
    }    
}
