/*
 * Runs as an open access client that keeps two repeating acquisition jobs over the same device
 * list, one collecting readings every 1000 ms and one collecting analog alarm limits every 60000
 * ms. The reading and analogAlarm callbacks store the latest result per device in two hashtables.
 * A timer task runs every 2000 ms and divides each reading by its alarm limit. It writes each
 * ratio into one client data array, and the largest ratio and its device position into three more
 * entries. clientDownloadComplete must run first, because it fetches those entries, fills the
 * hashtables and starts the jobs and the timer. The timer task stops and rebuilds both jobs when
 * data stops arriving.
 */
package gov.velvetro.controls.daq.oac.clients.boolos;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both callback interfaces so that the DelegatingCallbackDisposition built with this in
 * initRepeatDAQJob routes reading data to reading and alarm data to analogAlarm.
 */
public class Boolos extends OpenAccessClientStub implements ReadingCallback, AnalogAlarmCallback {
    /**
     * When true, pln and the classBugs checks print progress and exception text to standard
     * output.
     */
    static boolean classBugs = false;
    /**
     * Static counters are shared by every instance and are only ever incremented; reportStatistics
     * prints the nonzero ones.
     */
    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    static int numLossDataErrors = 0;
    static int numLossAlarmErrors = 0;
    static int numStartDAQJob= 0;
    static int numStopDAQJob= 0;    
    static int numAcnetExceptions = 0;
    
    /**
     * Set by each constructor call, so it holds the most recently built client; dumpPools reads
     * its repository.
     */
    static Boolos thisClient = null;
    /**
     * Fetched once, on the first clientDownloadComplete call, and written by the Updater on each
     * pass; a call to Updater before that would find them null.
     */
    static OpenAccessClientReadingSettingData maxLossData = null;
    static OpenAccessClientReadingSettingData maxLossDataIndex = null;
    static OpenAccessClientReadingSettingData maxLossDataArray = null;
    static OpenAccessClientReadingSettingData lossDataArray = null;
    
    /**
     * Both tables are keyed by the trimmed device name; readings holds loss values and alarmMax
     * holds alarm limits, each with its status code and timestamp.
     */
    Hashtable<String, DataPoint> readings;
    Hashtable<String, DataPoint> alarmMax;
    DaqJob repeatDAQJob;
    DaqJob repeatDAQJobAlarm;
    /**
     * The callbacks set these flags and the Updater clears them; staleCount and staleCountAlarm
     * count consecutive Updater passes in which no new data arrived.
     */
    boolean newData = false;   
    boolean newDataAlarm = false; 
    int staleCount = 0;
    int staleCountAlarm = 0;
    boolean initialized = false;
    boolean daqJobActive = false;
    /**
     * Reset on every job start; the Updater holds off its per-device age check until 15 minutes
     * after this time.
     */
    Date startJobDate = new Date();
    
    /**
     * A device's position here is the index written into lossDataArray and reported through
     * maxLossDataIndex, so reordering changes what those indices mean.
     */
    static String[] lossDevices = {
        /* new Loss and Alarm devices, in order - do not change */
        "B:BLL010", "B:BLS010",
        "B:BLL020", "B:BLS020", 
        "B:BLL030", "B:BLS030", 
        "B:BLL040", "B:BLS040", 
        "B:BLL050", "B:BLS050", 
        "B:BLL060", "B:BLS060", 
        "B:BLL070", "B:BLS070", 
        "B:BLL080", "B:BLS080", 
        "B:BLL090", "B:BLS090",  
        "B:BLL100", "B:BLS100",
        "B:BLL110", "B:BLS110",
        "B:BLL120", "B:BLS120",
        "B:BLL130", "B:BLS130",
        "B:BLL140", "B:BLS140",
        "B:BLL150", "B:BLS150",
        "B:BLL160", "B:BLS160",
        "B:BLL170", "B:BLS170",
        "B:BLL180", "B:BLS180",
        "B:BLL190", "B:BLS190",
        "B:BLL200", "B:BLS200",
        "B:BLL210", "B:BLS210",
        "B:BLL220", "B:BLS220",
        "B:BLL230", "B:BLS230",
        "B:BLL240", "B:BLS240",  
        /* old Loss Monitors */
        "B:BL0110", "B:BL0210",
        "B:BL0230", "B:BL0240",
        "B:BL0250", "B:BL0260",
        "B:BL1210", "B:BL1220",
        "B:BL1230", "B:BL1240",
        "B:BL1250", "B:BL1260",
        "B:BL0510", "B:BL0520",
        "B:BL0610", "B:BL0620",
        "B:BL0710", "B:BL0720"
    };
    
    /**
     * updateTime is the Updater period in ms; ftdData and ftdAlarm are the DeltaTimeEvent periods
     * of the reading and alarm jobs.
     */
    static long updateTime = 2000;
    static long ftdData = 1000;
    static long ftdAlarm = 60000;
    
    /**
     * Counted in Updater passes, so at 2000 ms per pass a restart follows about 10 minutes without
     * readings (more than 300 passes) or about 30 minutes without alarm data (more than 900
     * passes).
     */
    static int restartCount = 300;
    static int restartCountAlarm = 900;
    
    
    /**
     * Records the new instance in the static thisClient and counts it in numStub.
     */
    public Boolos(OpenAccessClient c) {
  	super(c);
  	thisClient = this;
        this.numStub++;
    }
    
    /**
     * Binds a new client to the host client registered under the name BOOLOS.
     */
    public static Boolos getBoolos() {
        return new Boolos( OpenAccessHost.getClient("BOOLOS") );
    }
    
    public DataSource getClientDownloadSource() {
        return null;
    }
    
    public void clientDownloadComplete(boolean validRepository) {
        numDownloadComplete++;
        if( classBugs ) pln("OAC BOOLOS downloadComplete");
        
        /* If this is the first time the client is instantiated, perform some extra setup 
         *   - like find the client data and write it once */
        boolean firstPass = initialized;
        if( initialized == false ) {
            initialized = true;
            
            maxLossData =
            (OpenAccessClientReadingSettingData) getClientRepository().getClientData("B:LOSSMX", 12);
            
            maxLossDataIndex =
            (OpenAccessClientReadingSettingData) getClientRepository().getClientData("B:LOSSMI", 12);    
            
            maxLossDataArray =
            (OpenAccessClientReadingSettingData) getClientRepository().getClientData("B:LOSSMA", 12);
            lossDataArray =
            (OpenAccessClientReadingSettingData) getClientRepository().getClientData("B:LOSSNA", 12); 
            
            // Seeds a zero maximum and an index of -1 for no device, and zeroes the per-device
            // slots. An AcnetException anywhere skips the rest of the seeding.
            try{
                maxLossData.putScaled(0.0); 
            	maxLossDataIndex.putScaled(-1.0); 
            	maxLossDataArray.putScaled(0, 0.0);
            	maxLossDataArray.putScaled(1, -1.0);
            	for ( int m=0; m<lossDevices.length; m++ ) {
            		lossDataArray.putScaled(m, 0.0);
            	}
            } catch( AcnetException e ) {
                numAcnetExceptions++;
        	if( classBugs ) pln("OAC BOOLOS AcnetException in download" + e.toString());
            }
            
            /* Put in some empty data points just so we don't get null pointer exceptions
             * on first couple of updates
             */
            Date now = new Date(); 
            // Every device gets a placeholder with error -1, so the Updater skips it until real
            // data arrives. reading and analogAlarm also rely on an existing entry when they copy
            // the last date on error.
            readings = new Hashtable<String, DataPoint>();
            alarmMax = new Hashtable<String, DataPoint>();
            
            for(int m=0; m<lossDevices.length; m++) {
                readings.put(lossDevices[m], new DataPoint(-1, 0.0, now));
                alarmMax.put(lossDevices[m], new DataPoint(-1, 0.0, now));
            }
        }
        
        /* If a daq job is active, halt it */
        if( daqJobActive ) {
            // Stops the old jobs before initRepeatDAQJob replaces the fields, because afterwards
            // the old job objects can no longer be reached to stop them.
            stopRepeatDAQJob();
        }
        
        /* Each time the client is downloaded, restart the repeat daq jobs 
         *   - this creates new daq job objects, but allows old readings
         *   and alarm readings to continue being updated... this is cleaner than creating new hashtables
         */
        initRepeatDAQJob();
        if( repeatDAQJob != null  && repeatDAQJobAlarm != null ) {
            startRepeatDAQJob();
        }
        
        // The first Updater pass runs 4000 ms after the first download, then every updateTime ms;
        // later downloads only restart the jobs.
        if( firstPass == false ) {
            /* Start the timer that periodically updates the loss devices */
            new Timer().schedule( new Updater(), 4000, updateTime );
        }

        if( classBugs ) pln("\nBOOLOS has started!\n");
    }
    
    public void clientActivation() {
        numActivation++;
  	if( classBugs ) pln("OAC BOOLOS activated");
    }
    
    public void clientTermination() {
        numTermination++;
  	if( classBugs ) pln("OAC BOOLOS terminated");
    }
    
    /**
     * Returns the same text as the static reportStatistics.
     */
    public String clientStatistics() {
	return reportStatistics();
    }
    
    /**
     * Only outputStatistics, showEntries and trimNames change the text; the entry listing appears
     * only after some instance has been constructed.
     */
    public static String dumpPools(boolean showRepositories, 
				    boolean showDetail, 
				    boolean showReferences, 
				    boolean showEntries, 
				    boolean outputStatistics, 
				    boolean outputToSDT, 
				    boolean outputToStdout, 
				    boolean trimNames ) {
	StringBuffer output = new StringBuffer();
	output.append("OpenAccessClient Boolos[entries][details][stats]:");
        
	if(outputStatistics)
	    output.append("\r\n" + reportStatistics());
	
	if(showEntries && (thisClient != null))
	    output.append("\r\n" + thisClient.getClientRepository().listEntries(true, trimNames, trimNames, trimNames));
	    
	output.append("\r\n");
	return output.toString();
    } 
    
    /**
     * numReportStatistics is incremented before the report is built, so its own line always
     * appears.
     */
    public static String reportStatistics(){
	numReportStatistics++;
	StringBuffer output = new StringBuffer(); 
        
	output.append("\r\nOpenAccessClientStub Boolos:");
	if(numStub != 0) output.append("\r\n\tnumStub: " + numStub);
	if(numDownloadComplete != 0) output.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
	if(numActivation != 0) output.append("\r\n\tnumActivation: " + numActivation);
	if(numTermination != 0) output.append("\r\n\tnumTermination: " + numTermination);
	if(numReportStatistics != 0) output.append("\r\n\tnumReportStatistics: " + numReportStatistics);
	
        if(numLossDataErrors != 0) output.append("\r\n\tnumLossDataErrors: " + numLossDataErrors);
	if(numLossAlarmErrors != 0) output.append("\r\n\tnumLossAlarmErrors: " + numLossAlarmErrors);
	if(numStartDAQJob != 0) output.append("\r\n\tnumStartDAQJob: " + numStartDAQJob);
	if(numStopDAQJob != 0) output.append("\r\n\tnumStopDAQJob: " + numStopDAQJob);
        if(numAcnetExceptions != 0) output.append("\r\n\tnumAcnetExceptions: " + numAcnetExceptions);    
	
	return output.toString(); 
    }
    
    static void pln(String s) {
  	System.out.println(s);
    }
    
    public static void setClassBugs(boolean b) {
  	classBugs = b;
    }
    
    
    /**
     * Builds two new DaqJob objects over the same device list but does not start them. The reading
     * job uses device arguments 12, 0, 0 and period ftdData. The alarm job uses arguments 1, 20, 0
     * and period ftdAlarm.
     */
    public void initRepeatDAQJob() {
        //* Repeat DAQ Job *//////////////////////////////////            
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        int m;
        for(m=0; m<lossDevices.length; m++) {
            item.addDevice(new AcceleratorDevice(lossDevices[m], 
                12, 0, 0));
        }
        
        AcceleratorSource src = new AcceleratorSource();
        DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent ftd = new DeltaTimeEvent(ftdData);      
        DaqJobControl control = new DaqJobControl();
        DaqUser user = DaqUser.get();
        repeatDAQJob = new DaqJob(src, disposition, item, ftd, user, control);
        repeatDAQJob.setLocalJob();
        
        //* Repeat Alarm DAQ Job *//////////////////////////////////
        
        AcceleratorDevicesItem item2 = new AcceleratorDevicesItem();
        for(m=0; m<lossDevices.length; m++) {
            item2.addDevice(new AcceleratorDevice(lossDevices[m], 
                1, 20, 0));
        }
        
        AcceleratorSource src2 = new AcceleratorSource();
        DelegatingCallbackDisposition disposition2 = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent ftd2 = new DeltaTimeEvent(ftdAlarm);
        DaqJobControl control2 = new DaqJobControl();
        DaqUser user2 = DaqUser.get();
        repeatDAQJobAlarm = new DaqJob(src2, disposition2, item2, ftd2, user2, control2);
        repeatDAQJobAlarm.setLocalJob();
  
    }
    
    
    /**
     * Starts each job and waits for its setup, reading job first. An exception is printed and not
     * rethrown, and the second job is still tried. daqJobActive and startJobDate are set even if a
     * start failed.
     */
    private void startRepeatDAQJob() {
        numStartDAQJob++;
        // Clears the flags so that only data delivered by the newly started jobs counts as fresh.
        newData = false;
        newDataAlarm = false;
        
        /* Start data daq job */
        try {
            repeatDAQJob.start();
            repeatDAQJob.waitForSetup();
            if(Boolos.classBugs) System.out.println("Boolos Repeat DAQ Job setup completed");
        } catch (Exception ex) {
            System.out.println("Exception starting Boolos Repeat DaqJob: " + ex.getMessage());
        }
        
        /* Start alarm daq job */
        try {
            repeatDAQJobAlarm.start();
            repeatDAQJobAlarm.waitForSetup();
            if(Boolos.classBugs) System.out.println("Boolos Repeat Alarm  DAQ Job setup completed");
        } catch (Exception ex) {
            System.out.println("Exception starting Boolos Repeat Alarm DaqJob: " + ex.getMessage());
        }
        startJobDate = new Date();
        daqJobActive = true;
        
        if( classBugs ) pln("\nBOOLOS daq jobs started\n");
    }
    
    /**
     * Each stop is guarded by a null check and its own try block, so a failure stopping one job
     * still lets the other be stopped; daqJobActive is cleared either way.
     */
    private void stopRepeatDAQJob() {
        numStopDAQJob++;
        
        /* Stop data daq job */
        try {
            if( repeatDAQJob != null ) {
                repeatDAQJob.stop();
            }
        } catch (Exception ex) {
            System.out.println("Exception stopping Repeat DaqJob: " + ex.getMessage());
        }

        /* Stop alarm daq job */
        try {
            if( repeatDAQJobAlarm != null ) {
                repeatDAQJobAlarm.stop();
            }
        } catch (Exception ex) {
            System.out.println("Exception stopping Repeat Alarm DaqJob: " + ex.getMessage());
        }
        
        if( classBugs ) pln("\nBOOLOS daq jobs stopped\n") ;
        daqJobActive = false;
    }

    /**
     * One stored sample: a status code (0 means good, -1 means placeholder), a value, and the time
     * of the last good sample.
     */
    private class DataPoint {
        public int error;
        public double reading;
        public Date date;
        
        DataPoint(int error, double reading, Date date) {
            this.error = error;
            this.reading = reading;
            this.date = date;
        }
    }
    
    /**
     * A good sample replaces the entry and sets newData. On error the entry keeps the previous
     * date but carries the error code and value 0, so the Updater skips the device. The 3-minute
     * age check still measures from the last good sample.
     */
    public void reading(WhatDaq whatDaq, 
                        int index, 
                        int statusCode, 
                        Date timestamp, 
                        CollectionContext cc, 
                        double scaledValue) {
        if( statusCode == 0 ) {
            newData = true;
            String deviceName = whatDaq.getDeviceName().trim();
            readings.remove(deviceName);           
            readings.put(deviceName, new DataPoint(statusCode, scaledValue, timestamp));
        } else {
            numLossDataErrors++;
            /* An error occurred - so we cannot do the control calculation till they are fixed */
            String deviceName = whatDaq.getDeviceName().trim();
            // Relies on clientDownloadComplete having placed an entry for every device in
            // lossDevices.
            DataPoint lastGoodPoint = readings.get(deviceName);
            readings.remove(deviceName);
            readings.put(deviceName, new DataPoint(statusCode, 0, lastGoodPoint.date));
        }
    }
    
   /**
    * Called when we get an analog alarm packet, note that the scaledValue object passed to us
    * is a gov.velvetro.controls.daq.scaling.AnalogAlarmScaling object; its maximum is used
    * as the alarm limit for the device.
    */
    public void analogAlarm(WhatDaq whatDaq, 
                            int index, 
                            int statusCode, 
                            Date timestamp, 
                            CollectionContext cc, 
                            Object scaledValue) {

        if (statusCode == 0) {
            
            newDataAlarm = true;
            String deviceName = whatDaq.getDeviceName().trim();
            
            // The alarm limit stored for the device is the maximum taken from the
            // AnalogAlarmScaling object.
            double alarm = ((AnalogAlarmScaling) scaledValue).getMaximumOrToleranceOrPercentScaled();           
            alarmMax.remove(deviceName);
            alarmMax.put(deviceName, new DataPoint(statusCode, alarm, timestamp));
        } else {
            /* An error occurred - so we cannot do the control calculation till they are fixed */
            numLossAlarmErrors++;
            String deviceName = whatDaq.getDeviceName().trim();
            DataPoint lastGoodPoint = alarmMax.get(deviceName);
            alarmMax.remove(deviceName);
            // The stored value 1 is never used in a ratio, because the Updater requires error 0.
            alarmMax.put(deviceName, new DataPoint(statusCode, 1, lastGoodPoint.date));            
        }
    }

    
    /**
     * Each run clears or advances the staleness counters and restarts the jobs when needed. It
     * then computes per-device ratios and publishes the maximum. Restarts reuse the same
     * hashtables, so the last values survive a restart.
     */
    class Updater extends java.util.TimerTask{
        int indivCheckCount = 0;
        
        public void run() {           
            /* do our calculations when new data has come out */
            double maximum = -1.0E7;
            double maxpower = 0.0;
            int iMax = -1;  
            
            /* clear data status for this pass */
            if(newData) {
                staleCount = 0;
                newData = false;
            } else {
                staleCount++;
            }
          
            /* do we restart the loss daq job? */
            if(staleCount > restartCount) {
                staleCount = 0;
                staleCountAlarm = 0;
                
                /* stop old daq job(s) */
                stopRepeatDAQJob();

                /* create new daq job objects, so we don't have to clear our data hashtable */
                initRepeatDAQJob();
                
                if( repeatDAQJob != null  && repeatDAQJobAlarm != null ) {
                    startRepeatDAQJob();
                }                
            }
            
            /* clear alarm status for this pass */
            if(newDataAlarm) {
                staleCountAlarm = 0;
                newDataAlarm = false;
            } else {
                staleCountAlarm++;
            }
          
            /* do we restart the alarm daq job? */
            if(staleCountAlarm > restartCountAlarm) {
                staleCount = 0;
                staleCountAlarm = 0;
                
                /* stop old daq job(s) */
                stopRepeatDAQJob();
   
                /* create new daq job objects, so we don't have to clear our data hashtable */
                initRepeatDAQJob();      
                
                if( repeatDAQJob != null  && repeatDAQJobAlarm != null ) {
                    startRepeatDAQJob();
                }
            }
            
            /* Individual loss checks */
            Date nowDate = new Date();
            long now = nowDate.getTime();
            indivCheckCount++;
            // Runs only more than 15 minutes after the last job start and on the pass after the
            // counter exceeds 30, about once every 62 s. While the time condition is false, the
            // counter keeps growing, so the check fires as soon as that condition becomes true.
            if(((now - startJobDate.getTime()) > (15 * 60 * 1000)) && (indivCheckCount > 30)) {
                indivCheckCount = 0;
                int m;
                for(m=0; m<lossDevices.length; m++) {
                    DataPoint loss = readings.get(lossDevices[m]);
                    if(loss != null) {
                        if(loss.date != null) {
                            long lastDate = loss.date.getTime(); 
                            // A single device whose last good sample is older than 3 minutes
                            // restarts both jobs; the break makes one restart per check.
                            if(now - lastDate > (3 * 1000 * 60)) {
                                /* shutdown all jobs */
                                staleCount = 0;
                                staleCountAlarm = 0;
                                
                                stopRepeatDAQJob();
                                initRepeatDAQJob();
                                if( repeatDAQJob != null  && repeatDAQJobAlarm != null ) {
                                    startRepeatDAQJob();
                                }
                                
                                break;
                            }
                        }
                    }
                }               
            }

            /* Now do the calculations on the aggregate data that has come in */
            for(int m=0; m<lossDevices.length; m++) {
                DataPoint loss = readings.get(lossDevices[m]);
                DataPoint alarm = alarmMax.get(lossDevices[m]);
    
                if( loss != null && alarm != null ) {
                    if( loss.error == 0 && alarm.error == 0 && alarm.reading > 0.0 ) {
                        double power;
                        power = loss.reading / alarm.reading;
                        
                        /* Store the last calculated loss for each individual monitor */
                        try {
                            lossDataArray.putScaled(m, power);
                        } catch( AcnetException e ) {
                            numAcnetExceptions++;
                            if( classBugs ) pln("OAC BOOLOS AcnetException on lossDataArray" + e.toString());
                        }
                        
                        /* Look for the monitor with the largest loss */
                        if (power > maximum){
                            maximum = power;
                            iMax = m;
                        }
                    }
                }
            }
            // With no valid device, maximum would remain at -1.0E7; clamping publishes 0 together
            // with index -1, matching the initial seed.
            if(maximum < 0.0) maximum = 0.0;
            
            // Slot 0 of maxLossDataArray mirrors maxLossData and slot 1 mirrors the index. An
            // exception on an earlier write skips the later writes for this pass.
            try{
                double dIMax = iMax;
                maxLossData.putScaled(maximum);
            	maxLossDataIndex.putScaled(dIMax); 
            	maxLossDataArray.putScaled(0, maximum);
            	maxLossDataArray.putScaled(1, dIMax);
            } catch (AcnetException e){
                numAcnetExceptions++;
        	if( classBugs ) pln("OAC BOOLOS AcnetException on one of maxLoss" + e.toString());
            }

        }
    }
}
