package gov.velvetro.controls.daq.oac.clients.rrorbl;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A Collection Tool to capture the RR VDQ data. Input is device name, output is OneModel1Scan.
 */

public class SNAPVDQCollector implements PlotCallback, DataEventObserver {
public SNAPVDQCollector ( DaqUser aUser, String devName ) {
    // An unsupported name only prints a warning, and the collector is still built for it.
    if ( !devName.equalsIgnoreCase("R:VDQ28") && !devName.equalsIgnoreCase("R:VDQDOT") )
    {
        System.out.println(" Supported device are only VDQ28 and VDQdot for now. ");
    }
    theDevice = devName;
    dirName = null;
    vdqSum = new double [maxPts];
    // vdqSum must be allocated before this call, since the reset writes into it.
    resetIntegratedSum();
    evtsToBeTriggered = new byte[3];
    evtsToBeTriggered[0] = (byte)0x29;
    evtsToBeTriggered[1] = (byte) 0x21;
    evtsToBeTriggered[2] = (byte) 0x2b;

    dataBank = new SnapDataForOneDev ( devName);
    latestResult = new resultModel1 ( );
    theUser = aUser;
    // Must follow the event and ramp setup, since initJob reads evtsToBeTriggered and dataRamp to
    // build the request.
    initJob();
    // Built last. Its constructor sleeps 125 s before starting the thread, so this constructor
    // returns only after that wait.
    watchIt = myWatchDog = new watchDog ();
}

public SNAPVDQCollector ( DaqUser aUser, String devName, byte[] evts, boolean withRampData, boolean skipCol )
{
    if ( !devName.equalsIgnoreCase("R:VDQ28") && !devName.equalsIgnoreCase("R:VDQDOT") )
    {
        System.out.println(" Supported device are only VDQ28 and VDQdot for now. ");
    }
    if ( withRampData ) dataRamp = new SnapDataForOneDev ( "I:IB");
    // With skipCol true, plotData drops every good snapshot.
    skipPlot = skipCol;
    theDevice = devName;
    dirName = null;
    vdqSum = new double [maxPts];
    resetIntegratedSum();
    dataBank = new SnapDataForOneDev ( devName );
    latestResult = new resultModel1 ( );
    evtsToBeTriggered = new byte[evts.length];
    // The events are copied, so later changes to the caller's array do not alter the trigger. A
    // null array throws here.
    for ( int k=0; k != evts.length; k++) evtsToBeTriggered[k] = evts[k];
    theUser = aUser;
    initJob();
    watchIt = myWatchDog = new watchDog ();
}

public SNAPVDQCollector ( DaqUser aUser, String devName, byte[] evts, boolean withRampData )
{
    if ( !devName.equalsIgnoreCase("R:VDQ28") && !devName.equalsIgnoreCase("R:VDQDOT") )
    {
        System.out.println(" Supported device are only VDQ28 and VDQdot for now. ");
    }
    theDevice = devName;
    dirName = null;
    vdqSum = new double [maxPts];
    dataBank = new SnapDataForOneDev ( devName );
    if ( withRampData ) dataRamp = new SnapDataForOneDev ( "I:IB");
    resetIntegratedSum();
    latestResult = new resultModel1 ( );
    evtsToBeTriggered = new byte[evts.length];
    for ( int k=0; k != evts.length; k++) evtsToBeTriggered[k] = evts[k];
    theUser = aUser;
    initJob();
    watchIt = myWatchDog = new watchDog ();
}

/**
 * Reads only static fields, which hold whatever the most recently built collector set.
 */
public static String reportStatistics() {
    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append("\r\n SNAPVDQCollector statistics:");
    returnBuffer.append(" first taken " + firstTaken + "\n");
    returnBuffer.append( " last taken " + lastTaken + "\n");
    returnBuffer.append( " Number of trigger " + triggerNum + "\n" );
    returnBuffer.append( " Data Bank "+ dataBank.toString() + "\n");
    returnBuffer.append(" Watch Dog status " + watchIt.toString() );

    return returnBuffer.toString();
}

    /**
     * toString
     * @return      one  string giving all variable of object
     */
public String toString() {
        String s = " SNAPVDQ Collection, the Job: \n ";
        if ( job != null ) s += job.toString();
         s += " \n";
        if ( firstTaken != null) s += " first taken " + firstTaken.toString() + "\n";
                else s += " No data taken yet \n";
        if ( lastTaken != null) s+= " last taken " + lastTaken.toString() + "\n";

        s += " Number of trigger " + triggerNum + "\n" ;
        if ( dataBank != null )
                s += " Data Bank "+ dataBank.toString() + "\n";
        if ( watchIt != null ) s+= " Watch Dog status " + watchIt.toString();
        return s;
}

    /**
     * callback receiving each snapshot; stores it in the ramp or the VDQ data buffers.
     */
public void plotData(Object request, Date timestamp, CollectionContext context, int error, int numberPoints, long[] microsecs, short[] nanosecs, double[] values)
    {
    int i;
    // Kept for the watchdog, which passes it to job.cancel on a restart. Any nonzero code returns
    // before anything is stored and before the watchdog is refreshed.
    lastError = error;
    if( error != 0 ) {
            String message = "ACNET_ERR0R";
            try {
                message = AcnetError.errorCodeToText(error);
            } catch( Exception e ) {
                    System.out.println("Unable to decode acnet error code " + error );
                    return;
            }
           System.out.println("Error " + error + ": " + message + " on Snap VDQ data From Collector at " +
                           new Date().toString() );
            return;
    }

    // With skipPlot set, every good snapshot is dropped here. Nothing is stored or counted, and
    // the watchdog is not refreshed.
    if ( skipPlot ) return;

    if( request instanceof SnapRequest )
    {
        watchIt.gotUpdated();
        String deviceName = ((SnapRequest) request).getDevice().getNameString();
        // Both requests report to this same callback, so the device name is the only way to tell
        // ramp data from VDQ data.
        if ( deviceName.equalsIgnoreCase("I:IB"))
        {
            // do ramp data storing...
            int idBufIB = dataRamp.getIndexNextAvailable();
            dataRamp.dSc[idBufIB].start = new Date ( microsecs[0]/1000);
            for ( i=0; i != numberPoints; i++ )
            {
                // Times are milliseconds after the first sample, truncated to int. At 720 Hz,
                // consecutive points are about 1389 microseconds apart, which gives 1. start holds
                // the first sample's microseconds divided by 1000, the milliseconds that Date
                // expects.
                dataRamp.dSc[idBufIB].times[i] = (int)((microsecs[i]-microsecs[0])/1000);
                dataRamp.dSc[idBufIB].values[i] = values[i];
            }
            long tLast = dataRamp.dSc[idBufIB].start.getTime() + dataRamp.dSc[idBufIB].times[numberPoints-1];
            dataRamp.dSc[idBufIB].stop = new Date ( tLast);
            dataRamp.dSc[idBufIB].iEndBuff = numberPoints;
        }
        else
        {
            // firstTaken and lastTaken are static, so they are shared by every collector in the
            // process.
            if ( firstTaken == null ) firstTaken = timestamp;
            lastTaken = timestamp;
            gotMyData ++;
            // Each point index is summed across all scans, and printSummary divides by gotMyData
            // to get the average. For example, values 1, 2 and 3 at one index over three scans
            // average to 2.00. Indices past numberPoints get nothing added.
            for ( i=0; i != numberPoints; i++ ) vdqSum[i] += values[i];

            // When all 10 slots are full, the oldest scan is overwritten.
            int idBuf = dataBank.getIndexNextAvailable();

            dataBank.dSc[idBuf].start = new Date ( microsecs[0]/1000);
            // Milliseconds between the first sample and the collection timestamp. The value is
            // only printed.
            int lagTime = (int) (timestamp.getTime() - microsecs[0]/1000);
            if ( debugIsOn && classBugs ) {
                System.out.println ("Snapshot: "+deviceName+", t=0 at "+dTF.format(dataBank.dSc[idBuf].start));
                System.out.println (" Finish Collection at  " + dTF.format(timestamp) + "  with " +
                    numberPoints+ " points"  );
                System.out.println (" Collection time " + lagTime );
            }
            for ( i=0; i != numberPoints; i++ )
            {
                dataBank.dSc[idBuf].times[i] = (int)((microsecs[i]-microsecs[0])/1000);
                dataBank.dSc[idBuf].values[i] = values[i];
            }
            long tLast = dataBank.dSc[idBuf].start.getTime();
            // Guards the empty snapshot, whose stop then equals its start.
            if ( numberPoints > 0 ) tLast += dataBank.dSc[idBuf].times[numberPoints-1];
            dataBank.dSc[idBuf].stop = new Date ( tLast);
            dataBank.dSc[idBuf].iEndBuff = numberPoints;
        }
    }
}

    /**
     * observer callback; records the clock event seen by the job.
     */
public void update(DataEvent dataEvent, DataEvent reply )
{
    try
    {
        if ( reply instanceof  ClockEvent )
        {
            // Example: clock event 43 gives "Evt_2B".
            triggerNum = ((ClockEvent)reply).getClockEventNumber();
            triggerString = "Evt_" + Integer.toHexString( triggerNum).toUpperCase();
            if ( debugIsOn && classBugs ) System.out.println("SnapShot update, saw clock event $" + triggerString);
        }
    }
    catch ( Exception exp )
    {
        exp.printStackTrace();
    }
}

    /**
     * set up job to continuously acquire SNAPVDQ data from device.
     * should not be called from outside class, called by ctor
     * @param  none
     * @return      no returned value, build a job on Daq internal
     */
private void initJob()
{
    if (theUser == null)
    {
        theUser = new DaqUser("CollectSnapVDQ", "daqnode.example");
    }
    DataSource from = new AcceleratorSource();
    GenericPlotDisposition to = new GenericPlotDisposition();
    to.establishCallback(this);

    // The ramp request reuses the same trigger, scope and disposition. Both snapshots therefore
    // fire on the same events with the same rate and clipped length, and both reach plotData.
    ClockTrigger ct = new ClockTrigger(evtsToBeTriggered, 0);
    SnapScope ss = new SnapScope ( freqVDQ );
    // 2048 points at 720 Hz cover about 2.84 s.
    ss.clipNumberPoints( maxPts);
    SnapRequest item1 = new SnapRequest(theDevice, null, ct, ss, to, new ReArm(true));

    CompoundSnapItem items = null;
    if ( dataRamp != null )
    {
        items = new CompoundSnapItem();
        items.addCompoundSnapItem( item1);
        items.addCompoundSnapItem( new SnapRequest("I:IB", null, ct, ss, to, new ReArm(true)));
    }

    // Registering this object as observer is what makes update() receive the ClockEvent replies.
    DataEvent event = new OnceImmediateEvent();
    event.addObserver(this);
    DaqJobControl control = new DaqJobControl();

    // Depends on dataRamp having been set before initJob runs. The watchdog also calls initJob
    // again to rebuild the job after a stall.
    if ( dataRamp == null ) job = new DaqJob(from, to, item1, event, theUser, control);
    else job = new DaqJob ( from, to, items, event, theUser, control );
}

/**
 * start Collection Job
 * @param none
 */
public void startJob()
{
    // Cleared so that the "From" time in printSummary starts at this run. Start failures are only
    // printed, and the caller gets no sign that the job did not start.
    firstTaken = null;
    try {
        job.start();
        job.waitForSetup();
        if ( debugIsOn && classBugs ) System.out.println (" Job started O.K.");
    } catch (Exception e) {
        System.out.println("whoops, job.start caught: " + e.getMessage());
    }
}

    /**
     * have we collected the specified amount of Collection ?
     * @param nMax  desired upper limit of Collection value to be collected.
     * @return      boolean decide on status
     */
public boolean gotData( int nMax)
{
    // Counts only VDQ snapshots. I:IB ramp snapshots are not included.
    if ( gotMyData >= nMax) return true;
	else                    return false;
}

public void printSummary() {
    String fileOutName = "";

    // Returning here also keeps the average below from dividing by zero.
    if ( gotMyData == 0 )
    {
        System.out.println(" No data for dev " + theDevice);
        return;
    }
    // print out the average of the VD signals

    if ( theDevice.endsWith("28") ) fileOutName = "vdq28Sum_29v2_s200.txt";
    else fileOutName = "vdqdotSum_291.txt";

    File ftmp = new File ( dirName, fileOutName);
    if ( ftmp.exists() ) ftmp.delete();

    DecimalFormat nf3 = new DecimalFormat("#0.000");


    // open the print stream
    FileWriter fOut;
    try
    {
        fOut = new FileWriter(dirName+fileOutName);
    }
    catch ( Exception exc )
    {
        System.out.println ( " Could not open output  File, check directory path name " + dirName );
        return;
    }

    // do writes now
    try {
        if ( triggerString != null )
                fOut.write ( "Trigger" + triggerString + " \n");
        else
                fOut.write ( "No Trigger information \n");
    fOut.write(" From  " + firstTaken +  " to " + lastTaken + " \n");
        double tt=0.;
        // One row per stored index, 1/720 s apart, so row 720 is at 1.000 s. All maxPts rows are
        // written, whatever the snapshot lengths were.
        double dt = 1./(double)freqVDQ;
    for ( int i=0; i< vdqSum.length; i++) {
            fOut.write ( " " + nf3.format(tt) + " "+
            nf.format(vdqSum[i]/(double)gotMyData) + "\n");
        tt += dt;
    }
        fOut.close();

    } catch ( Exception ee ) {
        System.out.println(" Write error on file " + fileOutName);
    }

}

    /**
     * stop collection job and clean up internal structures.
     * @param none
     * @return      no value returned, internal job list is cleaned up
     */
public void stop()
{
    myWatchDog.stopRunning();
    try {
    job.stop();
    } catch ( Exception ee ) {
        System.out.println(" Unable to stop this job, "+ ee.toString());
    }
}

    /**
     * set the output directory name where you want to store data.
     * @param dn    directory or path name where you store this
     */
public void setDirectoryName(String dn)
{
    dirName = dn;
}

    /**
     * decide if we store individual Collection files or not
     * @param goSave    boolean saying if you want the Collections to be stored on file
     * @return no returned value
     */
public void setFileSavingOn(boolean goSave)
{
    printIndivFiles = goSave;
}

    /**
     * decide if we print debug info on screen or not
     * @param debug    boolean saying if you want the debug info printed
     * @return no returned value
     */
public void setDebugOn(boolean debug)
{
    debugIsOn = debug;
}

    /**
     * reset internal variable storing quantity summed over many acquisition
     */
public void resetIntegratedSum()
{
    for ( int i=0; i != maxPts; i++ ) vdqSum[i] = 0.;
}

    /**
     * get array of predefined trigger possible for this collector
     * @return      array of byte trigger
     */
public byte[] getPreSetTrigger()
{
    return evtsToBeTriggered;
}

    /**
     * set up the object for resolving the scan with a polynomial
     * same object is passed down for each scan to be resolved.
     * if null is specified at input the default onePolynonmeFit is used, = fit.toString to print out.
     * @param   aFit  initial set up of polynomial fit
     * @return  no returned value, internal set up variable is modified
     */
public void setupTheFitter( onePolynomeFit aFit)
{
    if ( aFit == null ) myFitter = new onePolynomeFit();
    myFitter = aFit;
}

    /**
     * find the oldest scan in the data buffer structure and resolve it into measurement according to
     * the polynomial fit instructions previously set into internal variables.
     *  Note: If oldest scan is without trigger associated yet, simply return.
     * @param   trigObs  TriggerObserver to check if it has trigger recorder for this scan
     * @return  true if actual scan existed and was resolved,
     *              false otherwise (no scan etc).
     */
public boolean analyzeOldestScan ( TriggerObserver trigObs )
{
    // A true return leaves the scan in the bank. The caller has to call scrapOldestScan
    // afterwards, or the next call analyzes the same scan again.
    int iScan = dataBank.getIndexOldest();
    if ( iScan == -1 ) return false;
    if ( debugIsOn && classBugs ) System.out.println (" analyzeOldScan at " + new Date().toString() +
    " iScan = "+ iScan);

    int trigNum = 0;
    // times[0] is 0 for every scan stored by plotData, so this is the start time in milliseconds.
    long timeTriggered = dataBank.dSc[iScan].start.getTime();
    timeTriggered += dataBank.dSc[iScan].times[0];
    long tNow = new Date().getTime();
    // Scans whose first sample is under 10 s (10000 ms) old stay in the bank and false is
    // returned, so the same scan comes back on a later call. Callers must not scrap it on a false
    // return.
    if ( tNow - timeTriggered  < (long)10000 )
    {
        if ( debugIsOn && classBugs ) System.out.println (" Trigger too early, skip... ");
        return false;
    }
    if ( dataBank.dSc[iScan].start != null )
        trigNum = trigObs.getTrigger( timeTriggered);
    dataBank.dSc[iScan].setTrigger( (short)trigNum);
    if ( debugIsOn && classBugs ) System.out.println (" .. set trig num " + Integer.toHexString ( trigNum).toUpperCase() +
            " for time " + dataBank.dSc[iScan].start );

    latestResult.triggerNum = trigNum;

    nAnalyzed ++;
    latestResult.tagNumber = nAnalyzed;

    // Files are written for every scan when printIndivFiles is on, and always for trigger number
    // 0x21, but only when a directory has been set.
    if ( (printIndivFiles || trigNum == 0x21) && dirName != null )
    {

        // Drops the first two characters. For example, "R:VDQ28" gives "VDQ28" and a file name
        // like "VDQ28_21_7.txt".
        String dDevShort = theDevice.substring(2,theDevice.length());
        // Overwrites the "Evt_" form set by update, so a later printSummary shows the bare hex
        // number.
        triggerString = Integer.toHexString ( trigNum).toUpperCase();
        String fileOutName = dDevShort + "_" + triggerString + "_"+nAnalyzed+ ".txt";
        dataBank.dSc[iScan].writeToFile(dirName, fileOutName);

        if ( dataRamp != null )
        {
            // The ramp scan paired with this one is simply the oldest ramp slot. It is scrapped
            // only on this file-writing path.
            int iScanIB = dataRamp.getIndexOldest();
            dataRamp.dSc[iScanIB].setTrigger( (short)trigNum);
            String fileOutNameIB = "IB_" + triggerString + "_"+nAnalyzed+ ".txt";
            dataRamp.dSc[iScanIB].writeToFile(dirName, fileOutNameIB);
            dataRamp.scrapOldest();
        }
    }


    latestResult.timeTaken = null;
    if ( myFitter == null ) myFitter = new onePolynomeFit();
    // The default quarter period is set before every first fit, since the refit below changes it
    // on this reused slot.
    dataBank.dSc[iScan].setQuarterPeriod(defaultQuarterPeriod );
        dataBank.dSc[iScan].doFits( myFitter);

    // have to copy the result to my model for better data transmission to main program
    latestResult.timeTaken = dataBank.dSc[iScan].start;
    if ( debugIsOn && classBugs ) System.out.println (" did fits...  valid ? " + dataBank.dSc[iScan].high.isValid);
    double qLow = 0.;
    double qHigh = 0.;

    // latestResult is one object reused for every scan. A failed fit only clears its valid flag
    // and leaves the previous numbers in place, so read the phase fields only when the matching
    // flag is true.
    if ( dataBank.dSc[iScan].high.isValid )
        {
            latestResult.highFitValid = true;
            latestResult.highPhase = dataBank.dSc[iScan].high.vExtr;
            latestResult.timeAtHighPhase = dataBank.dSc[iScan].high.tExtr;
            latestResult.quadCoefHighPhase = dataBank.dSc[iScan].high.quadCoef;
            qHigh = latestResult.quadCoefHighPhase;
        }
        else
        {
            latestResult.highFitValid = false;
        }
    if ( dataBank.dSc[iScan].low.isValid ) {
        latestResult.lowFitValid = true;
        latestResult.lowPhase = dataBank.dSc[iScan].low.vExtr;
        latestResult.timeAtLowPhase = dataBank.dSc[iScan].low.tExtr;
        latestResult.quadCoefLowPhase = dataBank.dSc[iScan].low.quadCoef;
        qLow = latestResult.quadCoefLowPhase;

        }
        else
        {
            latestResult.lowFitValid = false;
        }

    // go for new fit strategy if both fits are valid,
    // look at quad coef to see if that is reliable.
    if ( dataBank.dSc[iScan].low.isValid && dataBank.dSc[iScan].high.isValid)
    {
        // The refit runs only when the low extremum curves up by more than cutValidQ and the high
        // extremum curves down by more than cutValidQ. Otherwise the results of the first fits
        // stand.
        if ( (dataBank.dSc[iScan].low.quadCoef > cutValidQ) &&
             (dataBank.dSc[iScan].high.quadCoef < -cutValidQ) )
        {
            // freq = pi/2 * sqrt ( 2* (qLow - qHigh)/(phLow - phHigh));
            double deltaPhase = Math.abs(dataBank.dSc[iScan].high.vExtr - dataBank.dSc[iScan].low.vExtr);
            // Worked example: with qLow = 1, qHigh = -1 and a phase gap of 4, the root is
            // sqrt(4/4) = 1, so fittedFreq is pi/2, about 1.571. The new quarter period below is
            // then 0.200/1.571, about 0.127. The cuts above make qLow - qHigh exceed 1, so the
            // root argument is positive. A zero phase gap gives an infinite frequency and a new
            // quarter period of 0.
            double fittedFreq = Math.PI/2.*Math.sqrt( (2.*(qLow-qHigh))/deltaPhase);
            double newQP = improvedQuarterPeriod / fittedFreq;
            if ( debugIsOn && classBugs ) System.out.println(" Attempting to refit with new 1/4 period = "+
                newQP + " at time "+ dataBank.dSc[iScan].low.tExtr + "and "+ dataBank.dSc[iScan].high.tExtr);
            dataBank.dSc[iScan].setQuarterPeriod( newQP );
            dataBank.dSc[iScan].doImprovedFits(myFitter, dataBank.dSc[iScan].low.tExtr, dataBank.dSc[iScan].high.tExtr);
            if ( dataBank.dSc[iScan].high.isValid )
            {
                latestResult.highFitValid = true;
                latestResult.highPhase = dataBank.dSc[iScan].high.vExtr;
                latestResult.timeAtHighPhase = dataBank.dSc[iScan].high.tExtr;
                latestResult.quadCoefHighPhase = dataBank.dSc[iScan].high.quadCoef;

            }

            if ( dataBank.dSc[iScan].low.isValid )
            {
                latestResult.lowFitValid = true;
                latestResult.lowPhase = dataBank.dSc[iScan].low.vExtr;
                latestResult.timeAtLowPhase = dataBank.dSc[iScan].low.tExtr;
                latestResult.quadCoefLowPhase = dataBank.dSc[iScan].low.quadCoef;
                }
            if ( debugIsOn && classBugs )
            {
                if ( dataBank.dSc[iScan].high.isValid && dataBank.dSc[iScan].low.isValid )
                {

                    double deltaPhaseI = Math.abs(dataBank.dSc[iScan].high.vExtr - dataBank.dSc[iScan].low.vExtr);

                    System.out.println ( " fit improved.. new delta phase " + deltaPhaseI);

                }
            }

        }
    }
    return true;
}

    /**
     * Find the oldest scan in the data bank structure used in this collector and discard it.
     * @param
     * @return      no returned value, bank cleaned up
     */
public void scrapOldestScan()
{
    dataBank.scrapOldest();
}

//+++++++++++++++++ Inner Class ++++++++++
    /**
    * Reference class to store more than one scan in an easy accessible buffer.
    */

public class SnapDataForOneDev
{
    public SnapDataForOneDev ( String dev )
    {
        device = dev;
        // Ten fixed slots. A slot counts as free while its start is null.
        dSc = new oneModel1Scan[numScans];
        for (int i=0; i != numScans; i++ )
        {
            dSc[i] = new oneModel1Scan ( bufSize, freqVDQ, false);
            dSc[i].scrapIt();
        }
        // Milliseconds per point: 1000/720, about 1.389.
        dTUnits = 1000./(double)freqVDQ;
    }
    public String toString() {
        String s = " Dump of SnapDataForOneDev for device " + device + " num Scans " + numScans + " Scans \n ";
        for ( int i=0; i != numScans; i++ )
        {
            s+=" Scan index number " + i + "\n";
            s+= dSc[i].toString();
            s+= " \n";
        }
        return s;
    }
    public void scrapOldest()
    {
        int oldest = getIndexOldest();
        if ( oldest == -1 ) return;
                dSc[oldest].scrapIt();
        // The freed slot is the one getIndexNextAvailable hands out when the bank is full.
        nextAvail = oldest;
    }

    public int getIndexOldest()
    {
        int oldest = -1;
        // Starting from the current time means only scans that started before now are considered.
        // A return of -1 means there are none.
        long tOldest = new Date().getTime();
        for ( int i=0; i != numScans; i++ )
        {
            if ( dSc[i].start != null )
            {
                long tCur = dSc[i].start.getTime();
                if ( tCur < tOldest )
                {
                    tOldest = tCur;
                    oldest = i;
                }
            }
        }
        return oldest;
    }
    public int getIndexNextAvailable()
    {
        // Returns the first free slot in index order, not the slot after the last one used.
        for ( int i=0; i != numScans; i++ )
        {
            if ( dSc[i].start == null )
            {
                return i;
            }
        }
        // all buffer are taken. Find and destroy the oldest one.
        scrapOldest();
        // redo the quick search
        return nextAvail;
    }
    public oneModel1Scan[] dSc;
    public static final int numScans = 10;
    public int bufSize = maxPts;
    public String device;
    public double dTUnits;
    public int nextAvail = -1;
} // end of SnapDataForOneDev

/**
 * Result holder filled by analyzeOldestScan with the phases, times and quadratic coefficients of
 * the last analyzed scan.
 */
public class resultModel1
    {
        public double lowPhase;
        public double timeAtLowPhase;
        public double quadCoefLowPhase;
        public double highPhase;
        public double timeAtHighPhase;
        public double quadCoefHighPhase;
        /**
         * These two flags have package access, unlike the other fields.
         */
        boolean lowFitValid;
        boolean highFitValid;
		public Date timeTaken = null;
		public int triggerNum = 0;
		public int tagNumber;

    } // end of model class


// ++++++Watch Dog thread class,
public class watchDog extends Thread
{

	public watchDog ()
	{
		super();
		lastUpdate = (new Date()).getTime();
		numUpdates = 0;
		System.out.println ( " WatchDog got created at  " +  (new Date()).toString() );
		// wait 2 more minutes for DA to get underway, then keep going...
        try {
            // Runs on the thread building the collector, so that constructor blocks for this wait.
            Thread.sleep((int)(125000.) );
			}
		catch ( Exception ee )
		{
			;
		}
		keepRunning  = true;
		start();
	}
	public String toString()
	{
		String s = " From the WatchDog of SNAPVDQCollector, numUpdates " + numUpdates + "\n";
		s += " .... numRestart " + numRestarts + "  numFailures " + numFailures + "\n";
		return s;
	}

    public void gotUpdated()
    {
        Date tdNow = new Date();
        lastUpdate = tdNow.getTime();
        // Logs every update for the first 100, then only on multiples of 50 (150, 200, and so on).
        if ( ( numUpdates<100 ) || (numUpdates%50 == 0) )
                System.out.println ( " WatchDog got update at  " +  tdNow.toString() );
        numUpdates ++;
    }

    public void stopRunning()
    {
        System.out.println ( " Stop Watch dog at  " +  (new Date()).toString());
        keepRunning = false;

    }

    public void run()
    {
        while ( keepRunning )
        {
            try {
                // Checks every 125 s. A restart happens when no snapshot has arrived for 250 s, so
                // a stall is acted on between 250 and 375 s after the last update.
                Thread.sleep((int)(125000.) );
                }
            catch ( Exception ee )
            {
                ;
            }

            long tNow = (new Date()).getTime();
            if ( !keepRunning || tNow - lastUpdate < (long)250000. ) continue;

            // oops, no recent update. something must be wrong.
            numFailures ++;
            // destroy the Job
            System.out.println ( " No response detected from SnapRequest, at " + (new Date()).toString() );
            System.out.println ( "  .....Last update was at "+ new Date(lastUpdate).toString());
            // Up to five restarts are made. After that the loop keeps running and only logs each
            // stall.
            if ( numRestarts > 4 )
            {
                System.out.println ( "  .....Too many restart! Give up!... " );
                continue;
            }
            try {
                job.cancel( lastError);
                System.out.println ( "  .....Job canceled  " + new Date(lastUpdate).toString());
                }
            catch ( Exception ee )
            {
                System.out.println ( " Could not cancel the SnapRequest, job error  " + ee.toString());
            }
            // lastUpdate is not reset here, so another restart follows if no snapshot arrives
            // before the next check.
            initJob();
                System.out.println ( "  .....Job re-initiated  " + new Date(lastUpdate).toString());

            startJob();

            numRestarts ++;
        }
    }

    long lastUpdate;
    int numUpdates = 0;
    int numRestarts = 0;
    int numFailures = 0;
    volatile boolean keepRunning;
}

private DaqUser theUser;

private static int freqVDQ = 720;            // snap aquisition freq for VDQ28 and VDQdot
private static int maxPts = 2048;             // maximum number of points stored.
private boolean printIndivFiles = false;     // flag say if we must keep all snap shots
private static DecimalFormat nf = new DecimalFormat ("#0.00");
private static final DateFormat dTF  = new SimpleDateFormat ( "yyyy.MM.dd.HH.mm.ss.SS");
private String theDevice;
private String triggerString;
private static Date firstTaken = null;
private static Date lastTaken = null;
private static int triggerNum;
private byte[] evtsToBeTriggered;
int gotMyData = 0;
int numTaken = 0;
double [] vdqSum;

/**
 * Static: each constructor replaces it, so all collectors and reportStatistics see the one built
 * last.
 */
static SnapDataForOneDev dataBank;
SnapDataForOneDev dataRamp = null;
String dirName;
private DaqJob job;
private boolean debugIsOn = false;
onePolynomeFit myFitter;
public int nAnalyzed = 0;
public resultModel1 latestResult;
private static watchDog watchIt;
private watchDog myWatchDog;
private int lastError = 0;

    public static final double cutValidQ = 0.5;             // min Q value to declare valid fit
    public static final double defaultQuarterPeriod = 375.0;
    public static final double improvedQuarterPeriod = 0.200;
private boolean skipPlot = false;

//+++++++++++++++++++++++++++++++++ MAIN +++++++++++++++++++++++++++
// just for testing, mimic use in collector

public static void main(String[] args)
{
    DaqUser meUser = new DaqUser("CollectSnapVDQ", "daqnode.example");
    SNAPVDQCollector t1;
    byte[] evtsTest = new byte[2];
    evtsTest[0] = (byte) 0x29;
    evtsTest[1] = (byte) 0x21;

    t1 = new SNAPVDQCollector( meUser, "R:VDQ28", evtsTest, true );
    t1.setDebugOn(true);
    t1.setFileSavingOn(true);
    String dirN = "/home/someuser/rrorbl/dataMay02/";
    t1.setDirectoryName ( dirN );
    TriggerObserver trigObs = new TriggerObserver( meUser, t1.getPreSetTrigger() );
    trigObs.setdebugOn(true);

    // wait 2 minutes for DA to get undereway, then keep going...
    try {
        Thread.sleep((int)(125000.) );
        }
    catch ( Exception ee )
    {
        ;
    }

    t1.startJob();
    String fileOutName = "SnapSum1_v1.txt";
     // delete the file if it existed


    File ftmp = new File ( dirN, fileOutName);
    if ( ftmp.exists() ) ftmp.delete();

    FileWriter fOut;
    try
    {
        fOut = new FileWriter(dirN+fileOutName);
    }
    catch ( Exception exc )
    {
        System.out.println ( " Could not open output  File, check directory path name " + dirN );
        return;
    }
    DecimalFormat nf = new DecimalFormat ("#0.000");


    String text = " tigNum \t LowT \t LowP \t LowQ \t highT \t highP \t highQ \n " ;
    try
    {
        fOut.write (text);
    }
    catch ( Exception exc )
        {
            System.out.println ( " Could not write header on File ");
            return;
        }

    // Polls once a second and analyzes at most one scan per pass, until 200 VDQ snapshots have
    // been stored.
    while ( !t1.gotData(200) )
    {
        try {
            Thread.sleep(1000);
            }
        catch ( Exception ee )
        {
            ;
        }
        if ( t1.analyzeOldestScan(trigObs ) )
        {
            int trigNum = t1.latestResult.triggerNum;
            text = " " + trigNum ;
            if ( t1.latestResult.lowFitValid )
            {
                text += " \t " + nf.format(t1.latestResult.timeAtLowPhase );
                text += " \t " + nf.format(t1.latestResult.lowPhase );
                // Quadratic coefficients are scaled by 1e6 for the table.
                text += " \t " + nf.format(1.e6*t1.latestResult.quadCoefLowPhase );
            }
            else text += " \t - \t - \t - ";
                if ( t1.latestResult.highFitValid )
            {
                text += " \t " + nf.format(t1.latestResult.timeAtHighPhase );
                text += " \t " + nf.format(t1.latestResult.highPhase );
                text += " \t " + nf.format(1.e6*t1.latestResult.quadCoefHighPhase );
            }
            else text += " \t - \t - \t - ";
            System.out.println ( " Resline " + text );
            text += " \n";
            try
            {
                fOut.write (text);
            }
            catch ( Exception exc )
            {
               System.out.println ( " Could not write text to fOut.." + exc.toString());
               t1.printSummary();
               System.exit(2);
               return;
            }

            // Reached only after a successful analysis. A false return leaves the scan for the
            // next pass.
            t1.scrapOldestScan();
        }

    }
    try {
        fOut.close ();
    } catch ( Exception exc )
        {
        }

    System.out.println (" Enough for now, printing summary");
    t1.stop();
    trigObs.stop();
    t1.printSummary();
    System.exit(2);
} // end of main

public static boolean isClassBugs () {
    return classBugs;
}

    public static void setClassBugs (boolean isBugs ) {
        classBugs = isBugs;
    }

/**
 * Class-wide debug switch, used together with the per-instance debug flag.
 */
public static boolean classBugs = false;
}// end of class
