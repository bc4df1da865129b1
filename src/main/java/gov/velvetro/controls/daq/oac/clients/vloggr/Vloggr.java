package gov.velvetro.controls.daq.oac.clients.vloggr;

import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.MCStateMessage;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.events.StateEventDecoder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Calendar;
import java.util.Date;

/**
 * Stub for the VLOGGR client. It logs every state message, counts them between reset events for
 * G:VLOGGR, and drives the hourly state-transition reports.
 */
public class Vloggr extends OpenAccessClientStub implements DataEventObserver, BeforeReadObserver
{
    private static boolean classBugs = false;
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
    private static int numStub = 0;
    private static int numDownloads = 0;
    private static int numDownloadComplete = 0;
    private static int numBeforeReturningData = 0;
    private static int numActivation = 0;
    private static int numTermination = 0;
    private static int numVloggrUpdate = 0;
    /**
     * Set to the most recently constructed instance. dumpPools reads its repository and skips that
     * part while this is null.
     */
    private static Vloggr thisClient = null;
    /**
     * Average of the accuracy buffer in milliseconds. StateLogging updates it at most once every
     * 30 s.
     */
    private static long lastCheckMillisAverageError = 0;
    /**
     * Starts at 0, so the first average over 1500 ms alerts immediately.
     */
    private static long lastCheckMillisAverageErrorComplaintMillis = 0;

    private ClockEvent ssResetEvent = new ClockEvent(0);
    /**
     * Incremented for each state message by StateLogging. Logged and set back to 0 when
     * ssResetEvent fires.
     */
    private int ssResetCount = 0;
    private OpenAccessClientReadingSettingData ssResetData = null;
    /**
     * Only the first download completion starts logging. Later reloads return early so observers
     * are not registered twice.
     */
    private boolean initialDownload = true;

    private DataLoggerClientLoggingDisposition clientLogger = null;
    private AbsoluteTimeEvent onTheHourEvent = null;
    

    public Vloggr(OpenAccessClient host)
    {
        super(host);
        thisClient = this;
        numStub++;

        // If the logger cannot be found, clientLogger stays null. Log calls are then skipped, but
        // counting and reports still run.
        try
        {
            // set the logger which will start the ball rolling
            setClientLogger("EventV");
            clientLogger = getClientLogger();
        }
        catch(Exception ex)
        {
            System.out.println("Vloggr, cannot locate logger");
        }

        // Next top of the hour: at 14:37:12 this gives 15:00:00.000.
        Calendar now = Calendar.getInstance();
        // get the time for the next hour
        now.add(Calendar.HOUR_OF_DAY, 1);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        // 10 second timing availability
        onTheHourEvent = new AbsoluteTimeEvent(now.getTime(), 10000);
        onTheHourEvent.addObserver(this);
    }

    /**
     * Creates a Vloggr for the VLOGGR client.
     * @return new Vloggr
     */
    static public Vloggr getVloggr()
    {
        OpenAccessClient host = OpenAccessHost.getClient("VLOGGR");
        return(new Vloggr(host));
    }

    @Override
    public DataSource getClientDownloadSource()
    {
        // we report but don't download
        return(null);
    }

    @Override
    public void clientDownloadComplete(boolean reload)
    {
        numDownloadComplete++;

        if (classBugs)
            System.out.println("Vloggr, clientDownloadComplete()");

        if (! initialDownload)
            return;

        initialDownload = false;

        // start logging state transitions
        new StateLogging();

        // add super synch reset event so we can start new count
        ssResetEvent.addObserver(this);

        // client data used to deliver the reset count
        ssResetData = (OpenAccessClientReadingSettingData)
            getClientRepository().getClientData("G:VLOGGR", 12);

        // let us know that we are about to deliver
        ssResetData.addObserver(this);
    }

    @Override
    public void clientActivation() 
    {
        numActivation++;
    }

    @Override
    public void clientTermination() 
    {
        numTermination++;
    }

    @Override
    public String clientStatistics()
    {
        return(Vloggr.reportStatistics());
    }

    @Override
    public int getClientFastTimePlotClassCode(OpenAccessClientData cd)
    {
        return(18);
    }

    @Override
    public int getClientSnapShotPlotClassCode(OpenAccessClientData cd)
    {
        return(15);
    }

    /**
     * Returns null unless stats is set.
     */
    public String clientDumpPool(boolean subscriptions, boolean stats)
     {
         String out = null;
         if(stats)
             out = clientStatistics();
         return(out);
     }

    public static void setClassBugs(boolean b)
    {
        Vloggr.classBugs = b;
    }

    public static boolean isClassBugs()
    {
        return Vloggr.classBugs;
    }

    public static String dumpPools(
        boolean msgs, boolean subscriptions, boolean sums, boolean connections,
        boolean entries, boolean stats, boolean mcsTree, boolean verbose)
    {
            StringBuffer    sb = (new StringBuffer());
            sb.append("OpenAccessClient Vloggr[entries][details][stats]:");

            if(stats)
                    sb.append("\r\n" + Vloggr.reportStatistics());

            if(entries && thisClient != null)
            {
                    sb.append("\r\nRemember, most of the data repository updated only on a read");
                    sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, verbose, verbose, verbose));
            }

        sb.append("\r\n");

        return(sb.toString());
    }       // end of dumpPools()

    /**
     * Produce a string of values that contains all of the static data about this client.
     * @return static data
     */
    public static String reportStatistics()
    {
        numReportStatistics++;

        StringBuffer    sb = (new StringBuffer());
        sb.append("\r\nOpenAccessClientStub Vloggr:");

        if(numStub != 0)
            sb.append("\r\n\t" + "numStub: " + numStub);

        if(numDownloads != 0)
            sb.append("\r\n\t" + "numDownloads: " + numDownloads);

        if(numDownloadComplete != 0)
            sb.append("\r\n\t" + "numDownloadComplete: " + numDownloadComplete);

        if(numActivation != 0)
            sb.append("\r\n\t" + "numActivation: " + numActivation);

        if(numTermination != 0)
            sb.append("\r\n\t" + "numTermination: " + numTermination);

        if(numBeforeReturningData != 0)
            sb.append("\r\n\t" + "numBeforeReturningData: " + numBeforeReturningData);

        if(numVloggrUpdate != 0)
            sb.append("\r\n\t" + "numVloggrUpdate: " + numVloggrUpdate);

        if(lastCheckMillisAverageError != 0)
            sb.append("\r\n\t" + "lastCheckMillisAverageError: " + lastCheckMillisAverageError);

        if(lastClearedStatistics != null)
            sb.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics);

        if(numReportStatistics != 0)
            sb.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);

        return(sb.toString());
    }

    /**
     * numStub and numReportStatistics are not reset here.
     */
    public static void clearStatistics()
    {
        lastClearedStatistics = new Date();
        numDownloads = 0;
        numDownloadComplete = 0;
        numActivation = 0;
        numTermination = 0;
        numBeforeReturningData = 0;
        numVloggrUpdate = 0;
        lastCheckMillisAverageError = 0;
    }

    /**
     * Handles both the reset clock event and the hourly event. For the reset event, d supplies the
     * timestamp logged with the count.
     */
    public synchronized void update(DataEvent de, DataEvent d)
    {
        // time to log and reset ssResetCount
        if (de == ssResetEvent)
        {
            if (clientLogger != null)
                clientLogger.logClientReadingSettingData("G:VLOGGR", 0, d.getDate(), ssResetCount);

            // reset counter
            ssResetCount = 0;
        }
        // not exactly on the hour, set up for 10 seconds after
        else if (de == onTheHourEvent)
        {
            // HOUR_OF_DAY is read when the event fires. For example, firing at 00:00:05 gives 0,
            // so onTheHour writes the Yesterday reports and clears the map.
            Calendar now = Calendar.getInstance();
            // get the last hour today 
            int lastHour = now.get(Calendar.HOUR_OF_DAY);
            now.add(Calendar.HOUR_OF_DAY, 1);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            now.set(Calendar.MILLISECOND, 0);

            // reset the update event for the next hour
            onTheHourEvent = new AbsoluteTimeEvent(now.getTime(), 10000);
            // The next hour is scheduled before the reports run, so an exception in onTheHour does
            // not stop later hourly events.
            onTheHourEvent.addObserver(this);

            // reset the numbers periodically, clear out last hour , form daily
            StateTransitionStatistics.onTheHour(lastHour);
        }
    }

    // during a reading, deliver ssResetCount
    // this will be called only when someone actually wants to see the data 
    public int beforeReturningData(DataEvent de, OpenAccessClientData cd, WhatDaq r, int readBits, Date timestamp)
    {
        // Only the G:VLOGGR reading receives the current count. Other data passes through, and the
        // method always returns 0.
        if (cd == ssResetData)
        {
            try
            {
                // A failure is printed and the reading still returns 0.
                ssResetData.putScaled(ssResetCount);
            }
            catch (Exception ex)
            {
                System.out.println(ex);
                ex.printStackTrace();
            }
        }
        return(0);
    }

    // logs every state transition and tracks state message timestamp accuracy
    public class StateLogging implements DataEventObserver
    {
        // total number of items we'll average the timestamp difference for 
        final int numCheck = 60;
        // about 1/2 a minute
        final long numCheckMinimumMillis = 30000;
        // buffer for millisAccuracyCheck
        long[] millisAccuracyCheck = new long[numCheck];
        // last calculation
        long lastCheckMillis = 0;
        /**
         * Next slot to overwrite. It wraps to 0 after 59, so the oldest sample is always the one
         * replaced.
         */
        int lastCheckIndex = 0;

        // registers as a promiscuous observer to receive all state messages
        public StateLogging()
        {
            for(int i = 0; i < numCheck; i++) 
                millisAccuracyCheck[i] = 0;

            lastCheckMillis = System.currentTimeMillis();
            StateEvent stateEvent = new StateEvent("V:PING", 9999, 0, (byte) 1);
            // add this client as the observer
            stateEvent.addObserver(this);

            // we want to log every state message that arrives
                StateEventDecoder.addPromiscuousObserver(this);
            // Only the promiscuous registration remains. The V:PING observer is removed right
            // after it is added.
            stateEvent.deleteObserver(this);
        }

        public synchronized void update(DataEvent dataEvent, DataEvent stateEventData)
        {
            numVloggrUpdate++;
            ssResetCount++;

            StateEvent stateEvent = (StateEvent) stateEventData;

            // numCheckMinimumMillis
            if (System.currentTimeMillis() - lastCheckMillis > numCheckMinimumMillis)
            {
                // Samples at most once per 30 s. With 60 slots, the average covers roughly the
                // last 30 minutes.
                lastCheckMillis = System.currentTimeMillis();

                // quality checking
                // here we grab the value and set it as the last recorded delta
                millisAccuracyCheck[lastCheckIndex] = MCStateMessage.getLastMessageDeltaMillis();

                long sumCheck = 0;
                // sum what we have, which has avg in the initial zeros
                for (int i = 0; i < numCheck; i++)
                {
                    sumCheck += millisAccuracyCheck[i];
                }
                // average is what we want
                lastCheckMillisAverageError = (sumCheck / numCheck);

                if (classBugs)
                    System.out.println("VloggR, sum: " + sumCheck + ", lastCheckMillisAverageError: " + lastCheckMillisAverageError +
                        ", stateEventTS: " + stateEvent.getDate().getTime() + ", now: "  + lastCheckMillis + ", nanos: " + stateEvent.nanos() + ", last: " + millisAccuracyCheck[lastCheckIndex]);

                lastCheckIndex++;
                // wrap around at the buffer end
                if(lastCheckIndex >= numCheck)
                    lastCheckIndex = 0;

                // is the average error greater than 1.5 seconds? complain at most every 6 hours
                if (lastCheckMillisAverageError > 1500 && (System.currentTimeMillis() - lastCheckMillisAverageErrorComplaintMillis) > 1000 * 3600 * 6)
                {
                    // 1000 * 3600 * 6 = 21,600,000 ms, six hours, which fits in an int.
                    lastCheckMillisAverageErrorComplaintMillis = System.currentTimeMillis();
                    System.out.println("VlogV, state event decoder, bad timestamps, avg error: " + lastCheckMillisAverageError + " ms");
                    Monitor.alertEngineMail("VlogV StateEventDecoder timestamps", "averageMillisError: " + lastCheckMillisAverageError);
                }
            }

            // skip during start or lost logger
            if (clientLogger != null)
                clientLogger.logClientReadingSettingData(stateEvent.deviceName(), 0, stateEventData.getDate(), stateEvent.state());

            // accumulate the info for reporting
            StateTransitionStatistics.anotherStateTransition(stateEvent.deviceName());
        }

        // see ssResetCount in main Vloggr
        public void supercycleReset()
        {
            // Resets the enclosing Vloggr's count, the same one logged on ssResetEvent.
            ssResetCount = 0;
        }

        public String toString()
        {
            StringBuffer    sb = (new StringBuffer());
            sb.append("Vloggr oac, StateLogging, total: " + numVloggrUpdate);

            return(sb.toString());
        }
    }
}
