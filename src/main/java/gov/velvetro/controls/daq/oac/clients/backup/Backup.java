package gov.velvetro.controls.daq.oac.clients.backup;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataLoggerArchiveBackupDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerFetchJob;
import gov.velvetro.controls.daq.datasource.DataLoggerFetchTroubleCallback;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.PlotDisposition;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataLoggerDevice;
import gov.velvetro.controls.daq.items.DataLoggerListItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.ljalrm.Ljalrm;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.util.Signaler;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

/**
 * The constructor stores every new instance in the static thisClient, which dumpPools reads, so
 * creating another Backup (getBackup does so on each call) makes those reports describe the newest
 * instance.
 */
public class Backup extends OpenAccessClientStub implements DataEventObserver, AfterUserSettingObserver {
    /**
     * When true, progress lines, per-job begin and end lines, failure lists and the first
     * fixMySQLLimit replayed rows also go to standard output; setClassBugs changes it while
     * running.
     */
    private static boolean classBugs = true;
    private static int numReportStatistics = 0;

    /**
     * Stays null until clearStatistics first runs; reportStatistics leaves its line out while it
     * is null.
     */
    private static Date lastClearedStatistics = null;

    /**
     * These counters are static and shared by all instances; reportStatistics prints only the
     * nonzero ones and clearStatistics zeroes them.
     */
    private static int numDownloadComplete = 0;
    private static int numRetryFetchCount = 0;
    private static int numRetryFetchJobCount = 0;
    private static int numCallbacks = 0;
    private static int numPingFailed = 0;
    private static int numSleepActiveJobSource = 0;
    /**
     * Set by the constructor and read by the static dumpPools; while it is null dumpPools prints
     * no instance details.
     */
    private static Backup thisClient = null;
    /**
     * Makes the setup in clientDownloadComplete run once; it is cleared before the setup work, so
     * a setup that throws is not attempted again.
     */
    private static boolean firstInitialization = true;
    /**
     * Read from the client at setup; when true the completed-day setting comes from G:BACKUZ
     * instead of G:BACKUP, and lastLogIt prints a trace for each job.
     */
    private static boolean clientUnderTest = false;
    /**
     * When true, plotData and lastLogIt skip logger.logIt, so jobs still run, count devices and
     * points, and report, but write nothing to the local logger.
     */
    private static boolean suppressWrites = false;
    /**
     * When true each job retrieves with a DeltaTimeEvent spanning the day window; otherwise it
     * uses a LoggerRetrievalEvent that carries the group's event string.
     */
    private static boolean pullAll = false;
    /**
     * When true the fetch window ends at 00:59:59.999 instead of 23:59:59.999, so only the first
     * hour of the day is fetched.
     */
    private static boolean justOneHour = false;
    private static boolean includeLTest = false;
    /**
     * Most job threads prepareLoggerSummary lets run at once; it compares runningJobs against this
     * before starting each job.
     */
    private static int limitConcurrentJobs = 5;
    /**
     * When true at setup, the PINGL connection is opened and each job pings its source first;
     * FixMySQLTable also sends its messages through pingLoggerConnection.
     */
    private static boolean pingLoggerSource = true;
    private static AcnetConnection pingLoggerConnection = null;
    private static int bucketSize = 25000;		// most points written to the logger in one row

    /**
     * Keyed by the collection event's terse string followed by the logged name; a device listed on
     * several sources under the same event becomes one SortEntry whose others hold the extra
     * sources.
     */
    private TreeMap<String, SortEntry> duplicateEventMap = null;
    /**
     * Keyed by logged name only, so every periodic listing of a device, whatever its source or
     * rate, joins one SortEntry; fastest later picks one of them.
     */
    private HashMap<String, SortEntry> duplicateTimeMap = null;
    private HashMap<String, LinkedList<SortEntry>> listByTimeSource = null;
    /**
     * Names of sources that have a job running, used as a set (key and value are the same name);
     * guarded by fetchLock so each source runs at most one job at a time.
     */
    private HashMap<String, String> activeJobSources = null;
    /**
     * Source name, then collection event string, then the periodic entries that become one job;
     * the per-source maps are created only for enabled, non-excluded sources.
     */
    private TreeMap<String, TreeMap<String, LinkedList<SortEntry>>> mapByTimeSource = null;
    /**
     * Source name to its client logging entries, which skip de-duplication and become one job per
     * source.
     */
    private TreeMap<String, LinkedList<SortEntry>> listByClientSource = null;
    private TreeMap<String, TreeMap<String, LinkedList<SortEntry>>> mapByEventSource = null;
    /**
     * Source name to the number of fetch timeouts reported by dataLoggerFetchTrouble during the
     * current run.
     */
    private TreeMap<String, CountTimeout> timeoutMap = null;
    /**
     * Built in list order, then replaced by the host-interleaved list; the fetch loop removes each
     * job as it starts.
     */
    private LinkedList<DailyFetchJob> jobList = null;
    /**
     * Filled by dailyFetchJob under fetchLock when a job delivers a different number of devices
     * than expected; retryFailedJobs moves its contents to retryFailedJobList.
     */
    private LinkedList<DailyFetchJob> failedJobList = null;
    private LinkedList<DailyFetchJob> retryFailedJobList = null;
    /**
     * Keyed by whole minutes and by points per second; as TreeMaps they report in ascending order,
     * and a job with the same key as an earlier one replaces its line.
     */
    private TreeMap<Integer, String> elapsedTimeMap = null;
    private TreeMap<Integer, String> performanceMap = null;

    /**
     * Millisecond bounds of the day being fetched, set at the start of each prepareLoggerSummary.
     */
    private long dailyMorning = 0;
    private long dailyMidnight = 0;
    private PrintWriter dailyFetchFile = null;
    private PrintWriter dailyFetchRetryFile = null;
    /**
     * Incremented as jobs start and finish, both under fetchLock; their difference is the running
     * job count returned by runningJobs.
     */
    private int dailyFetchBeginCount = 0;
    private int dailyFetchFinishCount = 0;
    /**
     * Guards activeJobSources, the begin and finish counts, the daily totals, failedJobList and
     * the two report maps, which the job threads all update.
     */
    private final Object fetchLock = new Object();
    private long dailyTotalPoints = 0;
    private int dailyTotalDevices = 0;
    /**
     * The local logger named Backup; it takes the logIt writes, reports queued writes used for
     * back-pressure, and supplies the copy-backup queries that FixMySQLTable reads.
     */
    private DataLoggerArchiveBackupDisposition logger = null;
    /**
     * Setting whose scaled value is the day of year that the next fetch covers;
     * prepareLoggerSummary stores the following day after a fetch finishes.
     */
    private OpenAccessClientReadingSettingData lastCompletedDaySetting = null;
    private int lastDayFetchJob = 0;
    private Calendar lastDayFetchCalendar = null;

    /**
     * Replaced each time it fires, so there is always one pending ten-past-midnight event once
     * setup has finished.
     */
    private DataEvent tommorrowEvent = null;
    private DataEvent retryFailedJobsEvent = null;
    private DataEvent fetchWarningEvent = null;

    /**
     * Set only while the fetch branch of prepareLoggerSummary runs; it blocks a second fetch and
     * any retry, and the midnight handler reports instead of fetching while it is set.
     */
    private boolean fetchJobsInProgress = false;
    private boolean retryJobsInProgress = false;
    /**
     * Recreated at the start of each prepareLoggerSummary; dataLoggerFetchTrouble appends to it
     * and the DailyFetch report prints it.
     */
    private StringBuffer troubleComplaints = null;

    /**
     * Default day range, map index and print limit for FixMySQLTable; setup and each FixMySQLTable
     * constructor overwrite them from the G:BF settings.
     */
    private int lastFixMySQLBeginYear = 2003;
    private int lastFixMySQLStopYear = 2010; 
    private int lastFixMySQLBeginCardinalDay = 98;
    private int lastFixMySQLStopCardinalDay = 365;
    private int lastFixMySQLMapIndex = 0;
    private int fixMySQLLimit = 10; 

    private OpenAccessClientReadingSettingData lastFixMySQLBeginYearData = null;
    private OpenAccessClientReadingSettingData lastFixMySQLStopYearData = null;
    private OpenAccessClientReadingSettingData lastFixMySQLBeginCardinalDayData = null;
    private OpenAccessClientReadingSettingData lastFixMySQLStopCardinalDayData = null;
    private OpenAccessClientReadingSettingData lastFixMySQLMapIndexData = null;
    private OpenAccessClientReadingSettingData fixMySQLLimitData = null;

    private String lastFixMySQLBeginYearDevice = "G:BFYEAR";
    private String lastFixMySQLStopYearDevice = "G:BFYSTP";
    private String lastFixMySQLBeginCardinalDayDevice = "G:BFDAY";
    private String lastFixMySQLStopCardinalDayDevice = "G:BFDSTP";
    private String lastFixMySQLMapIndexDevice = "G:BFINDX";
    private String fixMySQLLimitDevice = "G:BFLIMT";

    /**
     * Properties 4 and 3 of G:BFKNOB; only the property 3 object is observed, so settings to it
     * reach afterUserSettingData.
     */
    private OpenAccessClientData lastFixMySQLStatus = null;
    private OpenAccessClientData lastFixMySQLControl = null;

    /**
     * The table thread started most recently; fixMySQLRunLock makes a new one wait until the
     * previous run has returned, and abortFixMySQLTable is the static stop flag run checks.
     */
    private FixMySQLTable fixMySQLTable = null;
    private final Object fixMySQLRunLock = new Object();
    private static boolean abortFixMySQLTable = false;


    /**
     * All maps and lists start empty; prepareLoggerSummary clears and fills them on each run.
     */
    public Backup(OpenAccessClient client) {
        super(client);
        thisClient = this;
        duplicateEventMap = new TreeMap<String, SortEntry>();
        duplicateTimeMap = new HashMap<String, SortEntry>();
        timeoutMap = new TreeMap<String, CountTimeout>();
        listByTimeSource = new HashMap<String, LinkedList<SortEntry>>();
        activeJobSources = new HashMap<String, String>();
        mapByTimeSource = new TreeMap<String, TreeMap<String, LinkedList<SortEntry>>>();
        listByClientSource = new TreeMap<String, LinkedList<SortEntry>>();
        mapByEventSource = new TreeMap<String, TreeMap<String, LinkedList<SortEntry>>>();
        jobList = new LinkedList<DailyFetchJob>();
        failedJobList = new LinkedList<DailyFetchJob>();
        retryFailedJobList = new LinkedList<DailyFetchJob>();
        elapsedTimeMap = new TreeMap<Integer, String>();
        performanceMap = new TreeMap<Integer, String>();
    }

    /**
     * Looks up the open access client named BACKUP and wraps it in a new instance, which also
     * becomes thisClient.
     */
    public static Backup getBackup() {
        return new Backup(OpenAccessHost.getClient("BACKUP"));
    }

    /**
     * Setup runs only on the first call; later calls just count. Because the setup sleeps and then
     * fetches, the first call can block its caller for the whole fetch.
     */
    @Override
    public void clientDownloadComplete(boolean normal) {
      	numDownloadComplete++;
	    Calendar instance;
	    String deviceToUse;

	    if (firstInitialization) {
            try {
    	        // Cleared before any setup work, so an exception below does not make a later call
    	        // repeat the setup.
    	        firstInitialization = false;
		        deviceToUse = "G:BACKUP";		// completed fetch setting

    		    clientUnderTest = getClient().isUnderTest();

		        if (pingLoggerSource) {
        		    // The connection opened here serves every ping and every FixMySQLTable
        		    // message; it exists only when pingLoggerSource was true at this point.
        		    pingLoggerConnection = AcnetInterface.connect("PINGL"); 
		        }

	            if (clientUnderTest) {
		            deviceToUse = "G:BACKUZ"; // testing 
	            }
	            
	            // Each setting is read through property index 13 and cast to reading-setting data;
	            // the scaled values are truncated to int below.
	            lastCompletedDaySetting = (OpenAccessClientReadingSettingData) 
        	        getClientRepository().getClientData(deviceToUse, 13);
	            lastFixMySQLBeginYearData = (OpenAccessClientReadingSettingData) 
        	        getClientRepository().getClientData(lastFixMySQLBeginYearDevice, 13);
	            lastFixMySQLStopYearData = (OpenAccessClientReadingSettingData) 
        	        getClientRepository().getClientData(lastFixMySQLStopYearDevice, 13);
	            lastFixMySQLBeginCardinalDayData = (OpenAccessClientReadingSettingData) 
        	        getClientRepository().getClientData(lastFixMySQLBeginCardinalDayDevice, 13);
	            lastFixMySQLStopCardinalDayData = (OpenAccessClientReadingSettingData) 
        	        getClientRepository().getClientData(lastFixMySQLStopCardinalDayDevice, 13);
	            lastFixMySQLMapIndexData = (OpenAccessClientReadingSettingData) 
        	        getClientRepository().getClientData(lastFixMySQLMapIndexDevice, 13);
	            fixMySQLLimitData = (OpenAccessClientReadingSettingData) 
        	        getClientRepository().getClientData(fixMySQLLimitDevice, 13);

	            lastFixMySQLBeginYear = (int)lastFixMySQLBeginYearData.getScaled();
	            lastFixMySQLStopYear = (int)lastFixMySQLStopYearData.getScaled();
	            lastFixMySQLBeginCardinalDay = (int)lastFixMySQLBeginCardinalDayData.getScaled();
	            lastFixMySQLStopCardinalDay = (int)lastFixMySQLStopCardinalDayData.getScaled();
	            lastFixMySQLMapIndex = (int)lastFixMySQLMapIndexData.getScaled();
	            fixMySQLLimit = (int)fixMySQLLimitData.getScaled();

	            // Registering as observer on the control data routes settings of G:BFKNOB to
	            // afterUserSettingData, which starts or stops FixMySQLTable.
	            lastFixMySQLStatus = getClientRepository().getClientData("G:BFKNOB", 4);
	            lastFixMySQLControl = getClientRepository().getClientData("G:BFKNOB", 3);
	            lastFixMySQLControl.addObserver(this);

		        // This is the day of year that the next fetch covers.
		        // lastDayFetchCalendar is that day in the current year.
		        lastDayFetchJob = (int)lastCompletedDaySetting.getScaled();
		        lastDayFetchCalendar = Calendar.getInstance();
    	        lastDayFetchCalendar.set(Calendar.DAY_OF_YEAR, lastDayFetchJob);
    		    // The cast requires the local logger named Backup to be a
    		    // DataLoggerArchiveBackupDisposition; otherwise the exception ends setup.
    		    logger = (DataLoggerArchiveBackupDisposition)DataLoggerDisposition.getLocalLogger("Backup");
	            boolean beginFetch = false;
	            // A value outside 0 through 365 is only reported: beginFetch stays false, but
	            // lastDayFetchCalendar has already been set from it and the summary below still
	            // uses it.
	            if ((lastDayFetchJob < 0) || (lastDayFetchJob > 365)) {
	                System.out.println("Backup, invalid lastDayFetchJob: " + lastDayFetchJob);
	            } 
	            else {
	                // A fetch starts at startup only when the stored day differs from today; when
	                // it is today, yesterday has been fetched and only the summary is rebuilt.
	                if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != lastDayFetchJob) {
			            beginFetch = true;
	                }
	            }
	            System.out.println("Backup, lastDayFetchJob: " + lastDayFetchJob + ", beginFetch: " +
	                beginFetch + ", today: " + Calendar.getInstance().get(Calendar.DAY_OF_YEAR) +
	                ", prepareMapping in two minutes");
	            // The setup thread waits two minutes before preparing the mapping; nothing else in
	            // this method runs during that time.
	            Thread.sleep(120000);   // two minutes
	            logger.prepareMapping(beginFetch);

                // Runs on this thread; with beginFetch true it returns only after every job has
                // finished, and only then is the midnight event scheduled.
                prepareLoggerSummary(beginFetch);	
		        // Example: if the summary returns at 14:30 on day 5, the event is set for 00:10 on
		        // day 6; the same calculation is repeated in update.
		        instance = Calendar.getInstance();
		        instance.set(Calendar.HOUR_OF_DAY, 0);
		        instance.set(Calendar.MINUTE, 10);		// ten past midnight tomorrow
		        instance.set(Calendar.SECOND, 0);
		        instance.set(Calendar.MILLISECOND, 0);
		        instance.add(Calendar.DATE, 1);
		        tommorrowEvent = new AbsoluteTimeEvent(instance.getTime(), 10000);
		        tommorrowEvent.addObserver(this);
	        } catch (Exception e) {
		        System.out.println("Backup " + e);
		        e.printStackTrace();
	        }
	    }
    }

    @Override
    public void update(DataEvent event, DataEvent object) {
	    Calendar instance;

	    if (event == tommorrowEvent) {
	        // The next midnight event is created before the work below, which keeps the daily
	        // chain going even though a fetch can block this thread for hours.
	        instance = Calendar.getInstance();
	        instance.set(Calendar.HOUR_OF_DAY, 0);
	        instance.set(Calendar.MINUTE, 10);		// ten past midnight tomorrow
	        instance.set(Calendar.SECOND, 0);
	        instance.set(Calendar.MILLISECOND, 0);
	        instance.add(Calendar.DATE, 1);
	        tommorrowEvent = new AbsoluteTimeEvent(instance.getTime(), 10000);
		    tommorrowEvent.addObserver(this);

	        // prepareMapping and prepareLoggerSummary run on the thread that delivered the event;
	        // if the previous fetch is still running, state is dumped to stdout and a file and
	        // mail is sent instead.
	        if (!fetchJobsInProgress) {
		        logger.prepareMapping(true);
		        prepareLoggerSummary(true);
	        } 
	        else {
	            System.out.println(dumpPools(true, true, true, true, true, true, true, true));
	            Monitor.alertEngineMail("Backup, fetchJobsInProgress", "made a dump file");
	            try {
		            DataAcquisitionSupport.localFileEnginePools("BackupFetch");
	            } catch (Exception e) {
		            System.out.println("Backup " + e);
		            e.printStackTrace();
	            }
	        }
	    } 
	    else if (event == retryFailedJobsEvent) {
	        // retryFailedJobs removes its own observer and adds it again only if failures remain.
	        retryFailedJobs();
	    } 
	    else if (event == fetchWarningEvent) {
	        // The warning fires once per fetch: the observer is removed after the first delivery,
	        // whether or not the fetch is still running.
	        if (fetchJobsInProgress) {
		        Monitor.alertEngineMail("Backup, fetchWarningEvent", "why is it not done?");
	        }
	        fetchWarningEvent.deleteObserver(this);
	    }
    }

    public static void setClassBugs(boolean classBugss) {
     	classBugs = classBugss;
    }

    public static boolean isClassBugs() {
    	return classBugs;
    }

    /**
     * Builds a text report; instance fields appear only when thisClient is set, showNodes adds
     * reportStatistics, and showChecksums lists repository entries with showAll passed as the
     * detail flags.
     */
    public static String dumpPools(boolean showNames, boolean showThingies, 
	    boolean showTimeouts, boolean showOpenClients, boolean showChecksums, 
	    boolean showNodes, boolean format, boolean showAll) {
    	StringBuffer out;

	    out = new StringBuffer();
        out.append("OpenAccessClient Backup[entries][details][stats]:");
	    if (thisClient != null) {
	        out.append("\r\n\tclientUnderTest: " + clientUnderTest + 
		        ", suppressWrites: " + suppressWrites);
	        out.append("\r\n\tpullAll: " + pullAll + ", justOneHour: " + justOneHour);
	        out.append("\r\n\tincludeLTest: " + includeLTest + ", limitConcurrentJobs: "
                + limitConcurrentJobs);
	        out.append("\r\n\tpingLoggerSource: " + pingLoggerSource);
	        out.append("\r\n\tdailyMorning: " + new Date(thisClient.dailyMorning) + 
		        ", dailyMidnight: " + new Date(thisClient.dailyMidnight));
	        out.append("\r\n\tdailyFetchBeginCount: " + thisClient.dailyFetchBeginCount + 
		        ", dailyFetchFinishCount: " + thisClient.dailyFetchFinishCount);
	        out.append("\r\n\tdailyTotalPoints: " + thisClient.dailyTotalPoints + 
		        ", dailyTotalDevices: " + thisClient.dailyTotalDevices);
	        out.append("\r\n\tlastCompletedDaySetting: " + thisClient.lastCompletedDaySetting);
	        out.append("\r\n\tlastDayFetchCalendar: " + thisClient.lastDayFetchCalendar);
	        out.append("\r\n\ttommorrowEvent: " + thisClient.tommorrowEvent);
	        out.append("\r\n\tretryFailedJobsEvent: " + thisClient.retryFailedJobsEvent);
	        out.append("\r\n\tfetchJobsInProgress: " + thisClient.fetchJobsInProgress +
		        ", retryJobsInProgress: " + thisClient.retryJobsInProgress);
	        out.append("\r\n\ttroubleComplaints: " + thisClient.troubleComplaints);
	        if (thisClient.failedJobList != null) {
		        out.append("\r\n\tfailedJobList.size: " + thisClient.failedJobList.size()); 
	        }
	        if (thisClient.retryFailedJobList != null) {
		        out.append("\r\n\tretryFailedJobList.size: " + thisClient.retryFailedJobList.size()); 
	        }
	    }

	    if (showNodes) {
	        out.append("\r\n" + reportStatistics()); }

	    if (showChecksums && (thisClient != null)) {
	        out.append("\r\n" + thisClient.getClientRepository().listEntries(true, 
		        showAll, showAll, showAll)); }
	    out.append("\r\n");
	    return(out.toString());
    }

    /**
     * numReportStatistics is incremented before the report is built, so it always appears with at
     * least 1; every other line appears only when its value is nonzero or set.
     */
    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer out;

    	out = new StringBuffer();
        out.append("\r\nOpenAccessClientStub Backup:");
        if (numDownloadComplete != 0) {
	        out.append("\r\n\tnumDownloadComplete: " + numDownloadComplete); }
        if (numRetryFetchCount != 0) {
            out.append("\r\n\tnumRetryFetchCount: " + numRetryFetchCount);  }
        if (numRetryFetchJobCount != 0) {
            out.append("\r\n\tnumRetryFetchJobCount: " + numRetryFetchJobCount); }
        if (numCallbacks != 0) {
	        out.append("\r\n\tnumCallbacks: " + numCallbacks);}
        if (numPingFailed != 0) {
	        out.append("\r\n\tnumPingFailed: " + numPingFailed);}
        if (numSleepActiveJobSource != 0) {
	        out.append("\r\n\tnumSleepActiveJobSource: " + numSleepActiveJobSource);}
        if (lastClearedStatistics != null) {
	        out.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);}
        if (numReportStatistics != 0) {
	        out.append("\r\n\tnumReportStatistics: " + numReportStatistics);}
        return(out.toString());
    }

    /**
     * numReportStatistics is left counting; the report then shows when the other counters were
     * last cleared.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numDownloadComplete = 0;
        numRetryFetchCount = 0;
        numRetryFetchJobCount = 0;
        numCallbacks = 0;
        numPingFailed = 0;
        numSleepActiveJobSource = 0;
    }


    /**
     * Builds one fetch job per source and collection event for periodic and event logging, and one
     * job per source for client logging. It writes the DailyFetchSummary and DailyFetchDuplicates
     * files. When beginFetch is true it also runs all jobs, blocks until every one finishes,
     * writes the DailyFetch report and stores the day after the fetched day as the next day to fetch.
     */
    public void prepareLoggerSummary (boolean beginFetch)	{

    	Iterator<DataLoggerSource> itSource;
        DataLoggerSource loggerSource;
        DataLoggerListItem listItem;
        Iterator<DataLoggerDevice> itEach;
        DataLoggerDevice loggerDevice;
        DailyFetchDisposition disposition = null;
        DataLoggerRetrievalItem retrievalItem = null;
        DataEvent arkEvent = null;

        // A new buffer each run means the DailyFetch report lists only troubles from this run's
        // jobs.
        troubleComplaints = new StringBuffer();
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.DAY_OF_YEAR, lastDayFetchJob);

        // Takes the stored day's date from lastDayFetchCalendar and zeroes the time of day to get
        // the window start.
        instance.setTime(lastDayFetchCalendar.getTime());
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        // Example: for stored day 4 the window runs from 00:00:00.000 to 23:59:59.999 on day 4;
        // with justOneHour it ends at 00:59:59.999.
        dailyMorning = instance.getTime().getTime();
 
        // justOneHour fetches only the first hour of the day
        if (justOneHour) {
	        instance.set(Calendar.HOUR_OF_DAY, 0); 	// first hour
        } 
        else {
	        instance.set(Calendar.HOUR_OF_DAY, 23); }
        instance.set(Calendar.MINUTE, 59);
        instance.set(Calendar.SECOND, 59);
        instance.set(Calendar.MILLISECOND, 999);
        dailyMidnight = instance.getTime().getTime();
   
        if (beginFetch) {
            System.out.println("Backup, starting fetch day: " +  lastDayFetchJob + 
                ", from: " + new Date(dailyMorning) + ", to: " + new Date(dailyMidnight));
        }
	
        if (classBugs) 
	        System.out.println("Backup, prepareLoggerSource, start read at " + new Date());
	
        // The logger specification table is read again on every run, so each day's jobs reflect
        // the lists as they stand at that moment.
        DataLoggerSource.readSpecsTable(true);

        if (classBugs) 
	        System.out.println("Backup, prepareLoggerSource, iterate at " + new Date());

        // Every per-run structure is cleared so that nothing from the previous day's grouping,
        // jobs, failures or report maps survives into this run.
        duplicateEventMap.clear();
        duplicateTimeMap.clear();
        timeoutMap.clear();
        listByTimeSource.clear();
        mapByTimeSource.clear();
        listByClientSource.clear();
        mapByEventSource.clear();
        jobList.clear();
        failedJobList.clear();
        elapsedTimeMap.clear();
        performanceMap.clear();

        // A pending retry from the previous fetch is cancelled; together with the cleared
        // failedJobList, jobs that were still failing are not retried after this point.
        if (retryFailedJobsEvent != null) {
	        retryFailedJobsEvent.deleteObserver(this);
	        retryFailedJobsEvent = null;
	        if (retryFailedJobList != null) {
	            retryFailedJobList = null; }
	    }
	
        // Totals and job counts start from zero, so runningJobs is zero until the first job of
        // this run starts.
        dailyTotalDevices = 0;
        dailyTotalPoints = 0;
        dailyFetchFinishCount = 0;
        dailyFetchBeginCount = 0;

        itSource = DataLoggerSource.loggerNodesByName();
        SortEntry entry;
        // Both files are named with the local engine name; they are closed before any job starts,
        // so they are complete even while a long fetch runs.
        PrintWriter summary = Monitor.daePrintWriter("logger", "DailyFetchSummary" + 
	        DAEStatus.getLocalEngine().name());
        PrintWriter duplicatesWriter = Monitor.daePrintWriter("logger", "DailyFetchDuplicates" + 
	        DAEStatus.getLocalEngine().name());
	
        // First pass: only enabled, non-excluded sources get containers and contribute entries,
        // which the grouping below relies on when it looks up a source's map.
        while (itSource.hasNext()) {
            loggerSource = itSource.next();
            // CheckEnabled runs a synchronous reading job for each source, so this loop waits for
            // one reading per source.
            CheckEnabled check = new CheckEnabled(loggerSource.getName());
            if (check.isDisabled) {
	            summary.println(loggerSource.getName() + " is disabled"); 
	            continue;
	        }	
            if (isExcludedLogger(loggerSource.getName())) {
                continue; }
            listByTimeSource.put (loggerSource.getName(), new LinkedList<SortEntry>());
            listByClientSource.put (loggerSource.getName(), new LinkedList<SortEntry>());
            mapByEventSource.put (loggerSource.getName(), new TreeMap<String, LinkedList<SortEntry>>());
            mapByTimeSource.put (loggerSource.getName(), new TreeMap<String, LinkedList<SortEntry>>());

            // Each source is scanned through list indices 0 through 17; devices that are not on
            // are skipped.
            for (int i = 0; i < 18; i++) {
	            listItem = loggerSource.getList(i);
	            itEach = listItem.getLoggedNames();
                while (itEach.hasNext()) {
	                loggerDevice = itEach.next();
	                if (!loggerDevice.isOn()) {
		                continue;
                    }
                    // Client logging devices are not de-duplicated; they go straight to their own
                    // source's client list.
                    if (listItem.isClientLoggingList()) {
		                entry = new SortEntry(loggerDevice, loggerSource);
		                listByClientSource.get(loggerSource.getName()).add(entry);
                        continue;
	                }
	                // Collection event 1 decides the grouping. Example: device D listed on sources
	                // A and B under the same non-periodic event E yields one entry in
	                // duplicateEventMap under E's text plus D, with B in its others.
	                if (loggerDevice.getCollectionEvent(1) instanceof DeltaTimeEvent) {
		                entry = duplicateTimeMap.get(loggerDevice.getLoggedName());
		                if (entry == null) {
		                    entry = new SortEntry(loggerDevice, loggerSource);
		                    duplicateTimeMap.put (loggerDevice.getLoggedName(), entry);
                        } else {
                        	entry.add (loggerDevice, loggerSource);
                        }
                    } else {
		                entry = duplicateEventMap.get(loggerDevice.getCollectionEvent(1).toTerseString() +
				            loggerDevice.getLoggedName());
		                if (entry == null) {
		                    entry = new SortEntry(loggerDevice, loggerSource);
	                	    duplicateEventMap.put (loggerDevice.getCollectionEvent(1).toTerseString() +
	                                                loggerDevice.getLoggedName(), entry);
	                    } else {
	                	    entry.add (loggerDevice, loggerSource);
	                    }
                    }
	            }
            }
        }	
	// Check for duplicates in any logger source  

        itSource = DataLoggerSource.loggerNodesByName();
        duplicatesWriter.println("Checking for duplicates");
        while (itSource.hasNext()) {
            loggerSource = itSource.next();
            CheckEnabled disabled = new CheckEnabled(loggerSource.getName());
            if (disabled.isDisabled) {
                continue; }
            if (isExcludedLogger(loggerSource.getName())) {
                continue; }
            LinkedList<SortEntry> list = null;
		    Iterator<SortEntry> itEntries = null;
            SortEntry sortEntry = null;
            int dumped = 0;
            String dumpString = null;
            Iterator<SortEntry> itDuplicates = duplicateTimeMap.values().iterator();
            while (itDuplicates.hasNext()) {
	            sortEntry = itDuplicates.next();
	            // Returns this source's entries for the key only when there are at least two; keys
	            // with a single entry for this source return null and are skipped.
	            list = sortEntry.duplicatesBySource(loggerSource);
	            if (list == null) {
	                continue; }
                 itEntries = list.iterator();
                 dumpString = null;
                 dumped = 0;
		         // At most one line per key: the first entry's text is written once a later entry
		         // of the same source matches it exactly. Periodic entries of one device at
		         // different rates differ in event text, so they write nothing.
		         while (itEntries.hasNext() && dumped == 0) {
		             sortEntry = itEntries.next();
		             if (dumpString == null) { 
		                 dumpString = loggerSource.getName() + ", " +
			            sortEntry.loggerDevice.getLoggedName() + ", " +
			            sortEntry.loggerDevice.getCollectionEvent(1).toTerseString();
                     } 
                     else {
		                 if (dumpString.equals(loggerSource.getName() + ", " +
			            sortEntry.loggerDevice.getLoggedName() + ", " +
			            sortEntry.loggerDevice.getCollectionEvent(1).toTerseString())) {
		                if (dumped == 0) {
			                dumped = 1;
			                duplicatesWriter.println(dumpString);
		                    }
		                }
		             }
                 }
		    }
            // Keys here include the event text, so any two entries of the same source under one
            // key match and produce one line.
            itDuplicates = duplicateEventMap.values().iterator();
            dumpString = null;
            while (itDuplicates.hasNext()) {
	            sortEntry = itDuplicates.next();
	            list = sortEntry.duplicatesBySource(loggerSource);
	            if (list == null) {
		            continue; }
		        itEntries = list.iterator();
		        dumpString = null;
		        dumped = 0;
		        while (itEntries.hasNext() && dumped == 0) {
		            sortEntry = itEntries.next();
		            if (dumpString == null) { 
		                dumpString = loggerSource.getName() + ", " +
			            sortEntry.loggerDevice.getLoggedName() + ", " +
			            sortEntry.loggerDevice.getCollectionEvent(1).toTerseString();
                    } else {
		                if (dumpString.equals(loggerSource.getName() + ", " +
			            sortEntry.loggerDevice.getLoggedName() + ", " +
			            sortEntry.loggerDevice.getCollectionEvent(1).toTerseString())) {
		                if (dumped == 0) {
			                dumped = 1;
			                duplicatesWriter.println(dumpString);
		                    }
		                }
	                }
		      } 
            }
        }
	
        loggerSource = null;
        Iterator<SortEntry> it;
        TreeMap<String, LinkedList<SortEntry>> map = null;
        LinkedList<SortEntry> items = null;	
	
        summary.println("\r\nPeriodic Logging");
        // group the fastest periodic entry of each device by source and event
	    it = duplicateTimeMap.values().iterator();
	    while(it.hasNext()) {
	        entry = it.next(); 
	        // One entry per device is kept, the fastest acceptable rate, and the device is fetched
	        // only from that entry's source.
	        entry = entry.fastest(); 	
	        map = mapByTimeSource.get(entry.loggerSource.getName());
	        // Entries are grouped by the event's terse string, so each distinct rate on a source
	        // becomes one job.
	        items = map.get(entry.loggerDevice.getCollectionEvent(1).toTerseString());	
	        if (items == null) {
	            items = new LinkedList<SortEntry>();
	            map.put(entry.loggerDevice.getCollectionEvent(1).toTerseString(), items);
	        }
	        items.add(entry);
	    }	

        Iterator<TreeMap<String, LinkedList<SortEntry>>> itItems = mapByTimeSource.values().iterator();
        Iterator <LinkedList<SortEntry>> it0 = null;
        LinkedList <SortEntry> entries = null;
	
        while (itItems.hasNext()) {
            map = itItems.next();
            if (map.size() == 0) {
	            continue; }
            it0 = map.values().iterator();
            while (it0.hasNext()) {	
	            entries = it0.next();
                Iterator<SortEntry> itEntry = entries.iterator();
                SortEntry sortEntry;
	            int column = 0;
                boolean bFirst = true;
	            while (itEntry.hasNext()) {
		            sortEntry = itEntry.next(); 
		            // The first entry of a group creates the disposition, the retrieval item and
		            // the retrieval event; every entry then adds one plot request to that item.
		            if (bFirst) {		    
	                    summary.println("\r\n" + sortEntry.loggerSource.getName() + ": " +
	        		        sortEntry.loggerDevice.getCollectionEvent(1).toTerseString());		
                        bFirst = false;

			            loggerSource = sortEntry.loggerSource;			
			
	                    disposition = new DailyFetchDisposition(
		                    sortEntry.loggerDevice.getCollectionEvent(1).toTerseString(), 
		                    sortEntry.loggerSource.getName());
	                    retrievalItem = new DataLoggerRetrievalItem();

	                    if (pullAll) {
		                arkEvent = new DeltaTimeEvent (new Date(dailyMorning), 
			                new Date(dailyMidnight));
	                    } else {  
		                arkEvent = new LoggerRetrievalEvent(new Date(dailyMorning), 
			                new Date(dailyMidnight), false, 
			                0, 0, 0, -1, sortEntry.loggerDevice.getCollectionEvent(1).toTerseString()); 
	                    }

                        }
		            // Names are printed ten to a line in the summary, each line starting with a
		            // tab.
		            if (column == 0) {
		                summary.print("\t" + sortEntry.loggerDevice.getLoggedName()); }
		            else {
		                summary.print(", " + sortEntry.loggerDevice.getLoggedName()); }
		            if (++column >= 10) {
		                column = 0;
		                summary.print("\r\n"); }
		            retrievalItem.add(new DataLoggerPlotRequest(sortEntry.loggerDevice.getLoggedName(),
			            null));
		    }
                // The group size is the device count the job must deliver; dailyFetchJob compares
                // it with the disposition's deviceCount to decide failure.
                disposition.expectedDeviceCount = entries.size();
                if (!bFirst) {
                    jobList.add(new DailyFetchJob(loggerSource, disposition, retrievalItem, arkEvent));
                }
            }
        }

        summary.println("\r\nEvent Logging");
        
        it = duplicateEventMap.values().iterator();
        while (it.hasNext()) {
            entry = it.next(); 
	        // When a device is listed on several sources under the same event, the entry on a Java
	        // node is kept if there is one; otherwise the first listing is kept.
	        entry = entry.bestOnEvent();	
	        map = mapByEventSource.get(entry.loggerSource.getName());
    	    items = map.get(entry.loggerDevice.getCollectionEvent(1).toTerseString());	
	        if (items == null) {
	            items = new LinkedList<SortEntry>();
                map.put(entry.loggerDevice.getCollectionEvent(1).toTerseString(), items);
            }
	        items.add(entry);
        }	
        itItems = mapByEventSource.values().iterator();

        while (itItems.hasNext()) {
            map = itItems.next();
            if (map.size() == 0) {
	            continue; }
            it0 = map.values().iterator();
            while (it0.hasNext()) {	
	            entries = it0.next();
                Iterator<SortEntry> itEntry = entries.iterator();
                SortEntry sortEntry;
	            int column = 0;
                boolean bFirst = true;
	            while (itEntry.hasNext()) {
		            sortEntry = itEntry.next(); 
		            if (bFirst) {		    
	                    summary.println("\r\n" + sortEntry.loggerSource.getName() + ": " +
	        		        sortEntry.loggerDevice.getCollectionEvent(1).toTerseString());		
                        bFirst = false;
			            loggerSource = sortEntry.loggerSource;			
	                    disposition = new DailyFetchDisposition(
		                    sortEntry.loggerDevice.getCollectionEvent(1).toTerseString(), 
		                    sortEntry.loggerSource.getName());
	                    retrievalItem = new DataLoggerRetrievalItem();

                        if (pullAll) {
		            arkEvent = new DeltaTimeEvent (new Date(dailyMorning), 
			            new Date(dailyMidnight));
	            } else {  
		            arkEvent = new LoggerRetrievalEvent(new Date(dailyMorning), 
			            new Date(dailyMidnight), false, 
			            0, 0, 0, -1, sortEntry.loggerDevice.getCollectionEvent(1).toTerseString()); 
			            }

                        }
		            if (column == 0) {
		                summary.print("\t" + sortEntry.loggerDevice.getLoggedName()); }
		            else {
		                summary.print(", " + sortEntry.loggerDevice.getLoggedName()); }
		            if (++column >= 10) {
		                column = 0;
		                summary.print("\r\n"); }
		            retrievalItem.add(new DataLoggerPlotRequest(sortEntry.loggerDevice.getLoggedName(), 
			            null));
		    }
                disposition.expectedDeviceCount = entries.size();
                if (!bFirst) {
                    jobList.add(new DailyFetchJob(loggerSource, disposition, retrievalItem, arkEvent));
                }
            }
        }

        // Client jobs use the event string client_ plus the source name, which the disposition
        // lowercases, and a LoggerRetrievalEvent with a null event string.
        summary.println("\r\nClient Logging");
        Iterator<LinkedList<SortEntry>> itList = listByClientSource.values().iterator();
        while (itList.hasNext()) {
            entries = itList.next();
            if (entries.isEmpty()) {
	            continue; }
            Iterator<SortEntry> itEntry = entries.iterator();
            SortEntry sortEntry;
	        int column = 0;
            boolean bFirst = true;
	        while (itEntry.hasNext()) {
		        sortEntry = itEntry.next(); 
		        if (bFirst) {		    
	                summary.println("\r\n" + sortEntry.loggerSource.getName() + " client");		
                    bFirst = false;	
			        loggerSource = sortEntry.loggerSource;			
			
	                disposition = new DailyFetchDisposition(
		                "client_" + sortEntry.loggerSource.getName(), 
		                    sortEntry.loggerSource.getName());
	                retrievalItem = new DataLoggerRetrievalItem();

                    if (pullAll) {
		        arkEvent = new DeltaTimeEvent (new Date(dailyMorning), 
			        new Date(dailyMidnight));
	            } else {  
		        arkEvent = new LoggerRetrievalEvent(new Date(dailyMorning), 
			        new Date(dailyMidnight), false, 
			        0, 0, 0, -1, null);
			        }

                }

            if (column == 0) {
		        summary.print("\t" + sortEntry.loggerDevice.getLoggedName()); }
		        else {
		            summary.print(", " + sortEntry.loggerDevice.getLoggedName()); }
		        if (++column >= 10) {
		            column = 0;
		            summary.print("\r\n"); }
		        retrievalItem.add(new DataLoggerPlotRequest(sortEntry.loggerDevice.getLoggedName(), 
			        null));
		    }
                disposition.expectedDeviceCount = entries.size();
                if (!bFirst) {
                    jobList.add(new DailyFetchJob(loggerSource, disposition, retrievalItem, arkEvent));
                }
	    }	

        summary.println("\r\nJobs");
        Iterator<DailyFetchJob> itJobList = jobList.iterator();
        while (itJobList.hasNext()) {
    	    summary.println("\t" + itJobList.next().toString());
        }
        LinkedList <DailyFetchJob> tempList = null;
        String ipName = null;
        // Interleaves jobs by host. Example: jobs A1, A2 and B1, on hosts A, A and B, give A1 and
        // B1 in the first pass and A2 in the second, so the order is A1, B1, A2.
        LinkedList <DailyFetchJob> scrambleList = new LinkedList <DailyFetchJob> ();
        boolean alreadyFetching = false;
        tempList = new LinkedList <DailyFetchJob> (jobList);

        // reorder the jobs so that consecutive jobs go to different hosts
        while ((!tempList.isEmpty()) && (!tempList.isEmpty())) {
            Iterator<DailyFetchJob> temp = tempList.iterator();
            DailyFetchJob job;

            while (temp.hasNext()) {
                job = temp.next();

                // Within a pass a job is skipped when its host is the same as that of the job just
                // taken; skipped jobs stay in tempList for the next pass.
                if (alreadyFetching) {
                    if (job.source.getIpName() == ipName) {
		                continue; }  
                }
                scrambleList.add(job);
                temp.remove();
                ipName = job.source.getIpName(); 
                alreadyFetching = true;
        	}	

            // Reset so each pass takes its first remaining job regardless of host, which
            // guarantees at least one job per pass and ends the loop.
            alreadyFetching = false;
        }

        jobList = scrambleList;
        summary.println("\r\nScrambled Jobs");
        itJobList = jobList.iterator();
        while (itJobList.hasNext()) {
	        summary.println("\t" + itJobList.next().toString());
        }	
	
        summary.println("Backup summary prepared " + jobList.size() + " jobs at " + new Date());
        if (classBugs) 
	        System.out.println("Backup, summary end at " + new Date());
        summary.close();
        duplicatesWriter.close();

        if (beginFetch) {
            // With a fetch already running, this call returns after rewriting the summary files,
            // without starting jobs.
            if (fetchJobsInProgress) {
                System.out.println("Backup, fetchJobs already in progress");
                return;
            }
            // A new nine-hour warning is created per fetch; update mails an alert if the fetch is
            // still running when it fires.
            fetchWarningEvent = new DeltaTimeEvent(32400000L);		// nine hours
            fetchWarningEvent.addObserver(this);
            fetchJobsInProgress = true;
            // The retry file stays open after this fetch for retryFailedJobs, which closes it once
            // no failures remain.
            dailyFetchFile = Monitor.daePrintWriter("logger", "DailyFetch" + 
                DAEStatus.getLocalEngine().name());
            dailyFetchRetryFile = Monitor.daePrintWriter("logger", "DailyFetchRetry" + 
                DAEStatus.getLocalEngine().name());

            // Passes repeat until every job has started; a job whose source is busy stays in
            // jobList and is tried on a later pass.
            while (jobList.size() != 0) {
                Iterator<DailyFetchJob> itJobs = jobList.iterator();
                while (itJobs.hasNext()) {
                    // limit the number of jobs running at once
                    while (runningJobs() >= limitConcurrentJobs) {
                        try {
                            Thread.sleep(10000);
                        } catch (Exception e) {}
                    }
                    // let the logger work off its queued writes
                    while (logger.numQueuedWrites() > 500) {
                        try {
                            System.out.println("QueuedWrites: " + logger.numQueuedWrites());
                            Thread.sleep(10000);
                        } catch (Exception e) {}
                    }
                    final DailyFetchJob fetchJob = itJobs.next();
                    // only one job at a time per logger source
                    boolean sourceBusy;
                    // The check is under fetchLock because job threads remove their source from
                    // activeJobSources when they end.
                    synchronized (fetchLock) {
                        sourceBusy = activeJobSources.containsKey(fetchJob.source.getName());
                    }
                    // A busy source costs a ten-second sleep and is counted in
                    // numSleepActiveJobSource; the job keeps its place in jobList.
                    if (sourceBusy) {
                        try {
                            Thread.sleep(10000);
                        } catch (Exception e) {}
                        numSleepActiveJobSource++;
                        continue;
                    }
                    itJobs.remove();
                    // The source is marked and the begin count raised before the thread starts, so
                    // runningJobs counts the job at once and its finish cannot be counted first.
                    synchronized (fetchLock) {
                        activeJobSources.put(fetchJob.source.getName(), fetchJob.source.getName());
                        dailyFetchBeginCount++;
                    }
                    // The thread name carries source and event string so thread dumps show which
                    // job is running; all jobs write to the shared DailyFetch file.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Thread.currentThread().setName("DailyFetch_" + fetchJob.source.getName() + 
                                "_" + fetchJob.disposition.eventString);
                            dailyFetchJob(fetchJob, dailyFetchFile);
                        }
                    }).start();
                }
            }

            // Polls once a minute until the finish count catches up with the begin count.
            while (runningJobs() != 0) {
                try {
                    Thread.sleep(60000);
                } catch (Exception e) {}
            }

            // Each failed job is listed with expected and received device counts and the low 16
            // bits of its error in hex; a retry is then scheduled thirty minutes later.
            if (failedJobList.size() != 0) {
                String failedTitle = "\r\nFailed Jobs: ";
                dailyFetchFile.println(failedTitle);
                if (classBugs) 
                    System.out.println(failedTitle);
                for (DailyFetchJob failedJob : failedJobList) {
                    String failedString = "\texpected: " + failedJob.disposition.expectedDeviceCount + 
                        ", got: " + failedJob.disposition.deviceCount + ", error: " + 
                        Integer.toHexString(failedJob.disposition.errorCode & 0xFFFF) + "\r\n\t" + failedJob;
                    dailyFetchFile.println(failedString);
                    if (classBugs) 
                        System.out.println(failedString);
                }
                retryFailedJobsEvent = new DeltaTimeEvent(1800000L, false);	// thirty minutes
                retryFailedJobsEvent.addObserver(this);
            }

            // Timeout counts are printed five to a line, one entry per source that timed out.
            if (timeoutMap.size() != 0) {
                StringBuffer timeouts = new StringBuffer();
                timeouts.append("\r\nTimeouts: ");
                int count = 0;
                for (CountTimeout countTimeout : timeoutMap.values()) {
                    timeouts.append("\t" + countTimeout.loggerName + ": " + countTimeout.timeoutCount);
                    count++;
                    if ((count % 5) == 0) {
                        timeouts.append("\r\n"); }
                }
                dailyFetchFile.println(timeouts.toString());
                if (classBugs) 
                    System.out.println(timeouts.toString());
            }

            dailyFetchFile.println("Elapsed times: ");
            Iterator<String> itElapsed = elapsedTimeMap.values().iterator();
            while (itElapsed.hasNext()) {
                dailyFetchFile.println("\r\n\t" + itElapsed.next());
            }
            dailyFetchFile.println("Performance: ");
            Iterator<String> itPerformance = performanceMap.values().iterator();
            while (itPerformance.hasNext()) {
                dailyFetchFile.println("\r\n\t" + itPerformance.next());
            }
            dailyFetchFile.println("troubles: \r\n" + troubleComplaints.toString());
            dailyFetchFile.println("\r\n" + DataLoggerFetchJob.reportStatistics());
            String totals = "\r\nBackup, totalDevices: " + dailyTotalDevices + ", totalPoints: " + 
                dailyTotalPoints;
            dailyFetchFile.println(totals);
            if (classBugs) 
                System.out.println(totals);
            if (classBugs) 
                System.out.println("Backup, prepareLoggerSource, finish at " + new Date());
            dailyFetchFile.close();
            if (classBugs) 
                System.out.println("Backup, dailyFetch, finish at " + new Date());
            // The fetch job statistics were just written to the report and are cleared so the next
            // report covers only the next run.
            DataLoggerFetchJob.clearStatistics();
            try {
                // Stores the day after the day fetched, which the next run fetches. Example: the
                // run at 00:10 on day 5 fetches day 4 and stores 5; the next midnight run then
                // fetches day 5, even when this run finishes after midnight.
                Calendar nextDay = (Calendar) lastDayFetchCalendar.clone();
                // Calendar.add rolls over the year, so finishing day 365 of a non-leap year stores
                // 1.
                nextDay.add(Calendar.DAY_OF_YEAR, 1);
                lastCompletedDaySetting.putScaled(nextDay.get(Calendar.DAY_OF_YEAR));
                lastDayFetchCalendar = nextDay;
                lastDayFetchJob = lastDayFetchCalendar.get(Calendar.DAY_OF_YEAR);
                lastCompletedDaySetting.setData(true, 0, 0, lastCompletedDaySetting.getData(), 
                    new Date(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if storing the day fails, so later midnight runs and retries are not
            // blocked.
            fetchJobsInProgress = false;
        }
    }

    /**
     * Read under fetchLock because job threads raise the finish count concurrently.
     */
    private int runningJobs() {
        synchronized (fetchLock) {
            return(dailyFetchBeginCount - dailyFetchFinishCount);
        }
    }

    /**
     * Runs one fetch job synchronously on the calling thread. It pings the source first, a second
     * time if the first ping failed, and fetches regardless of the result. When fewer devices
     * arrive than expected, the job is added to failedJobList; retryFailedJobs rebuilds it for the rerun.
     */
    public void dailyFetchJob(DailyFetchJob fetchJob, PrintWriter writer) {
        String failed = null;
        String startString = null;
        String endString = null;
        PingLoggerSource ping;
        int minutes = 0;
        int pointsPerSecond = 0;
        long t0;

        try {
            // The write queue size at start is logged beside the one at end, showing how much this
            // job added to the logger's backlog.
            startString = "Backup, begin " + fetchJob.source.getName() + ", " + 
            fetchJob.disposition.eventString + " at " + new Date() + 
            ", writeQ: " + logger.numQueuedWrites();
            writer.println(startString);
            if (classBugs) 
	            System.out.println(startString);
	        t0 = System.currentTimeMillis();
	        // The fetch starts whatever the ping result; the second ping only adds a logged line
	        // when the first one failed.
	        if (pingLoggerSource) {
	            ping = new PingLoggerSource(fetchJob.source); 
		        if (classBugs) 
		            System.out.println(ping.toString());
		        if (ping.failed) {
		            ping = new PingLoggerSource(fetchJob.source);
		            failed = "PingRetry " + ping.toString();	
		            writer.println(failed);
		            System.out.println(failed);
		        }
	        }
	        // waitForCompletion blocks this thread while plotData callbacks arrive on the
	        // disposition; lastLogIt then writes the final device, which plotData holds until
	        // another device starts.
	        fetchJob.job.start();
	        fetchJob.job.waitForCompletion();
	        fetchJob.disposition.lastLogIt();
        
            // deviceCount rises on each change of request in plotData, so a device that sent no
            // callbacks leaves it short. Example: expected 40, got 38 adds the job to
            // failedJobList.
            if (fetchJob.disposition.expectedDeviceCount != fetchJob.disposition.deviceCount) {
                failed = "Backup, missing devices; expected: " + fetchJob.disposition.expectedDeviceCount +
    	            ", got: " + fetchJob.disposition.deviceCount + ", source: " + fetchJob.source.getName() +
                    ", event: " + fetchJob.disposition.eventString;	
                    writer.println(failed);
                if (classBugs) 
	                System.out.println(failed);
	            synchronized (fetchLock) {
	                failedJobList.add(fetchJob);
	            }
            }
            // Totals include the partial results of failed jobs, and a retried job adds its
            // results again.
            synchronized (fetchLock) {
                dailyTotalDevices = dailyTotalDevices + fetchJob.disposition.deviceCount;
                dailyTotalPoints = dailyTotalPoints + fetchJob.disposition.countPoints;
            }

            pointsPerSecond = 0;
            // Example: 1,200,000 points in 600 seconds gives 10 minutes and 2000 points per
            // second. Under one second the divisor is zero, the exception is caught, and the rate
            // stays 0.
            minutes = (int) (System.currentTimeMillis() - t0) / 60000;
            try {
                pointsPerSecond = fetchJob.disposition.countPoints / 
                    (int)((System.currentTimeMillis() - t0)/ 1000);	
            } catch (Exception e) {}
	        endString = "Backup, end " + fetchJob.source.getNode().getName() + ":" +
                    fetchJob.source.getName() + ", " + fetchJob.disposition.eventString + 
                    ", rate: " + pointsPerSecond + " pts/sec" + ", pts: " + fetchJob.disposition.countPoints + 
                    ", devices: " + fetchJob.disposition.deviceCount + ", err: " + 
                    Integer.toHexString(fetchJob.disposition.errorCode)  + ", end at " +
                    new Date() + " in " + minutes + " minutes" +
                    ", writeQ: " + logger.numQueuedWrites();
            writer.println(endString);

	        synchronized (fetchLock) {
	            // A job with the same whole-minute count or the same rate as an earlier one
	            // replaces its line in that map.
	            elapsedTimeMap.put(new Integer(minutes), endString);
	            performanceMap.put(new Integer(pointsPerSecond), endString);
	        }

            if (classBugs) 
	            System.out.println(endString);
        } catch (Exception e) {
            System.out.println("DailyFetch " + e);
            e.printStackTrace();
        }
        // Always reached unless an Error escapes, which keeps runningJobs and activeJobSources
        // consistent for the fetch loop.
        synchronized (fetchLock) {
            activeJobSources.remove(fetchJob.source.getName());
            dailyFetchFinishCount++;
        }
    }
  
    /**
     * Names are matched exactly, except QRay, venus2 and z, which exclude any name with that
     * prefix; LTest is excluded unless includeLTest is set.
     */
    public boolean isExcludedLogger(String name) {
        if ((name.equals("ArkIv")) || 
	        (name.equals("Backup")) ||
	        (name.equals("CBSDA")) ||
	        (name.equals("PBSDA")) ||
	        (name.equals("RRSDA")) ||
	        (name.equals("BigSav")) ||
	        (name.equals("BigRay")) ||
	        (name.equals("Change")) ||
	        (name.equals("FTP1")) ||
	        (name.equals("Snap1")) ||
	        (name.equals("clx40")) ||
	        (name.equals("dpe07")) ||
	        (name.equals("clx73")) ||
	        (name.equals("BackT1")) ||
	        (name.equals("Sets")) ||
	        (name.startsWith("QRay")) ||
	        (name.equals("venus")) ||
	        (name.startsWith("venus2")) ||
	        (name.equals("DCE38")) ||
	        (name.startsWith("z"))) {
	        return(true); }
	    if (name.equals("LTest")) {
    	    if (!includeLTest) {
	        return(true); }
	    }
	    return(false);
    }

    public void retryFailedJobs() {
        String sinceMessage = null;
        // The observer is removed first; it is added back only when failures remain, so while a
        // fetch or retry is running this call returns and no further retry follows from this
        // event.
        retryFailedJobsEvent.deleteObserver(this);
        if ((fetchJobsInProgress) || (retryJobsInProgress)) {
            System.out.println("Backup, retryFailedJobs, fetchJobs: " + fetchJobsInProgress + 
                ", retryJobs: " + retryJobsInProgress + " already in progress");
            return;
        }
        if (failedJobList.size() == 0) {
	        return;
        }
        numRetryFetchCount++;
        System.out.println("Backup, retryFailedJobs at " + new Date());
        dailyFetchRetryFile.println("Backup, retryFailedJobs at " + new Date());
        // Failures are copied and the list cleared, so dailyFetchJob records only the failures of
        // this retry pass in failedJobList.
        retryFailedJobList = new LinkedList<DailyFetchJob>(failedJobList);
        failedJobList.clear();
        retryJobsInProgress = true;
        DailyFetchJob retryJob;
        Iterator<DailyFetchJob> itRetry = retryFailedJobList.iterator();
        // Retries run one after another on the thread that delivered the event, with no host
        // interleaving or concurrency limit.
        while (itRetry.hasNext()) {
            numRetryFetchJobCount++;
            retryJob = itRetry.next();
            sinceMessage = "Backup, retryFailedJobs " + retryJob + " at " + new Date();
            System.out.println(sinceMessage);
            retryJob.prepareRetryJob();
            // The begin count is raised here because dailyFetchJob raises the finish count,
            // leaving runningJobs unchanged after each retry.
            dailyFetchBeginCount++;
            dailyFetchJob(retryJob, dailyFetchRetryFile); 
        }
        retryJobsInProgress = false;
        dailyFetchRetryFile.flush();
        // While failures remain, the same thirty-minute event stays in use for another pass; once
        // none remain, the retry file is closed.
        if (failedJobList.size() != 0) {
            System.out.println("Backup, retryFailedJobs, remaining: " + failedJobList.size());
	        retryFailedJobsEvent.addObserver(this);
        } else {  
	        dailyFetchRetryFile.close();
	    }
    }

    @Override
    public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq daq, 
	    int subDevice, int context, byte[] data, Date date) {
        int status = 0;

        if (classBugs) {
            System.out.println("Backup after user setting: " + clientData);
        }

        // Only settings to the G:BFKNOB control property act; any other setting is just logged
        // when classBugs is set.
        if (clientData == lastFixMySQLControl) {
            try {
                // The raw integer from the setting bytes is classified by the device's control
                // scaling into the on, off and reset flags that fixMySQL takes.
                int value = OpenAccessClientData.getRawInt(data);
                BasicControlScaling controlScaling = (BasicControlScaling)daq.getScaling();
                fixMySQL(controlScaling.isOn(value), controlScaling.isOff(value),
                	controlScaling.isReset(value));
            } catch (Exception e) {
            System.out.println("Backup, afterUserSettingData, " + e);
            }
        } 
        return(status);
    }

    /**
     * Reports the outer begin year, begin day and map index, which the FixMySQLTable constructor
     * refreshes from the settings.
     */
    private String fixMySQLStatus() {
        return("fixMySQLStatus year: " + lastFixMySQLBeginYear + ", day: " + lastFixMySQLBeginCardinalDay + 
           ", index: " + lastFixMySQLMapIndex);
    }

    /**
     * off or reset raises the abort flag for about 100 ms and stops the running table; run() reads
     * both before each name. reset then starts a new FixMySQLTable, which rereads the G:BF settings
     * and begins once the previous one has ended.
     */
    private void fixMySQL(boolean on, boolean off, boolean reset) {
        System.out.println("fixMySQL entry:\r\n\t" + fixMySQLStatus());
        System.out.println("Backup, fixMySQL on: " + on + ", off: " + off + ", reset:" + reset);
        // Nothing is stopped when no table has been started; the first reset only creates one.
        if (((off) || (reset)) && (fixMySQLTable != null)) {
            abortFixMySQLTable = true;
            fixMySQLTable.stopped = true;
            try {
    	        Thread.sleep(100);
	        } catch (Exception e) {}
            // The static flag is lowered again so that the next table is not aborted; the old
            // table still sees its own stopped flag.
            abortFixMySQLTable = false;
        }
    
        if (reset) {
            try { 
    	        abortFixMySQLTable = false;
                // The constructor rereads the settings on this thread; the new thread then waits
                // in run on fixMySQLRunLock until the old one has returned.
                fixMySQLTable = new FixMySQLTable();
		        abortFixMySQLTable = false;
		        new Thread(fixMySQLTable).start();
   	        }
	        catch (Exception e) {
    	        e.printStackTrace();
	        }
	    }
    }

    /**
     * Bundles a source, its disposition, retrieval item and event with the DaqJob built from them
     * under the Daily_Fetch engine user.
     */
    private class DailyFetchJob {
        private DataLoggerSource source;
        private DailyFetchDisposition disposition;
        private DataLoggerRetrievalItem item;
        private DataEvent event;
        private DaqJob job;
    
        DailyFetchJob (DataLoggerSource source, DailyFetchDisposition disposition,
	        DataLoggerRetrievalItem item, DataEvent event) {
	        this.source = source;
	        this.disposition = disposition;
	        this.item = item;
	        this.event = event;
	        job = new DaqJob (source, disposition, item, event, DaqWho.getEngineDaqUser("Daily_Fetch"), 
		        new DaqJobControl(null, null, null, true));
            job.setLocalJob();
	        // The expected count is the number of plot requests in the item, one per device in the
	        // group.
	        disposition.expectedDeviceCount = item.getPlotRequests().size(); 
        } 

        @Override
        public String toString() {
    	    return(job.toString());
        }

        /**
         * Builds a fresh DaqJob from the same parts and zeroes the disposition's per-run counts
         * and buffers, so the rerun's device and point counts start from zero.
         */
        public void prepareRetryJob() {
            job = new DaqJob (source, disposition, item, event, DaqWho.getEngineDaqUser("Daily_Fetch"), 
		        new DaqJobControl(null, null, null, true));
            job.setLocalJob();
	    disposition.dataLoggerPlotRequest = null;
	    disposition.deviceCount = 0;
	    disposition.errorCode = 0;
	    disposition.devicePoints = 0;
    	    disposition.microSecsArrays.clear();
	    disposition.valuesArrays.clear();
	    disposition.countPoints = 0;
	    disposition.expectedDeviceCount = item.getPlotRequests().size();
        }
    }

    /**
     * Receives the plot data for one job and buffers the current device's arrays, handing them to
     * the logger in buckets of at most bucketSize points.
     */
    private class DailyFetchDisposition extends PlotDisposition implements PlotCallback,
										   DataLoggerFetchTroubleCallback {
        private static final long serialVersionUID = 1L;
        private String eventString;
        private String loggerString;
        private String loggedName;
        private int devicePoints = 0;
        private int errorCode = 0;
        private long t1;
        /**
         * The identity of the request currently being buffered; a different request object in
         * plotData means a new device has started.
         */
        private transient Object dataLoggerPlotRequest = null;
        private transient LinkedList<long[]> microSecsArrays = new LinkedList<long[]>();
        private transient LinkedList<double[]> valuesArrays = new LinkedList<double[]>();
        private int deviceCount = 0;
        private int expectedDeviceCount = 0;
        private int countPoints = 0;
        private int countCallbacks = 0;
	    private int mapIndex = 0;

        /**
         * The event string is trimmed and lowercased before it is used for mapping and logging; t1
         * is the creation time shown in trouble reports.
         */
        DailyFetchDisposition (String event, String name) {	
            eventString = event.trim().toLowerCase();
            loggerString = name;    
            t1 = System.currentTimeMillis();
        }

        @Override
        public void plotData(Object request, Date date, CollectionContext collContext,
			 int fetchError, int numberPoints, long[] micros, 
			 short[] scaledArray, double[] values) {

	        numCallbacks++; 
            countCallbacks++;
            countPoints += numberPoints;
            if (request != dataLoggerPlotRequest) {
                // The previous device is written only if it had points; a device whose callbacks
                // carried no points writes nothing.
                if ((dataLoggerPlotRequest != null) && (devicePoints != 0)) {
		            if (!suppressWrites) {
		                logger.logIt(mapIndex, devicePoints, eventString, loggedName, 
	        	        microSecsArrays, valuesArrays);
		            }
                }

                deviceCount++;
                devicePoints = numberPoints;
                dataLoggerPlotRequest = request;
                loggedName = ((DataLoggerPlotRequest)dataLoggerPlotRequest).getLoggedName();
                // The mapping index is looked up once per device from the event string and logged
                // name, and every bucket of that device uses it.
                mapIndex = DataLoggerArchiveBackupDisposition.getMappingIndex(eventString, loggedName, false); 
                microSecsArrays.clear();
                valuesArrays.clear();
                microSecsArrays.add(micros);
                valuesArrays.add(values); 
                errorCode = 0;
                if (fetchError != 0) {
		            errorCode = fetchError;
                }
            } else {
                /*
                 * Write out what has been collected for the current device before it
                 * would grow beyond bucketSize points, then start a new bucket.
                 */
                if ((devicePoints + numberPoints) > bucketSize) {
                    if (!suppressWrites) {
		                 logger.logIt(mapIndex, devicePoints, eventString, loggedName, 
	        	        microSecsArrays, valuesArrays);
		            }
        	        devicePoints = 0;
                    microSecsArrays.clear();
                    valuesArrays.clear();
                    errorCode = 0;
                }
                				
                devicePoints = devicePoints + numberPoints;
                microSecsArrays.add(micros);
                valuesArrays.add(values); 
                        
                if (fetchError != 0) {
                errorCode = fetchError;
                }
                // These checks only print mismatches between the point count and the array
                // lengths; the arrays are still buffered.
                if (numberPoints != 0) {
                if (micros == null)
                    System.out.println("Backup numberPoints: " + numberPoints + ", no micros, error: " +
                        Integer.toHexString(fetchError & 0xFFFF));
                else if (values == null)
                    System.out.println("Backup numberPoints: " + numberPoints + ", no values, error: " +
                        Integer.toHexString(fetchError & 0xFFFF));
                else if ((numberPoints != micros.length) || ((numberPoints != values.length)))
                    System.out.println("Backup, numberPoints: " + numberPoints + ", micros: " + micros.length +
                        ", values: " + values.length + ", error: " + Integer.toHexString(fetchError & 0xFFFF)); 
                }
            }
            // When more than 1500 writes are queued, each callback sleeps one second, slowing the
            // job until the logger catches up.
            if (logger.numQueuedWrites() > 1500) {
	            try {
		            System.out.println("PlotData, QueuedWrites: " + logger.numQueuedWrites());
		            Thread.sleep(1000);
        	    } catch (Exception e) {}
            }
        } 
  
        @Override
        public void dataLoggerFetchTrouble(Object request, int error) {
            StringBuffer troubleMessage;
            CountTimeout countTimeout;
    
            troubleMessage = new StringBuffer();
    
            // The first timeout for a source creates its count at 1; later ones increment it.
            if (error == -12543) {		// fetch timeout
	            countTimeout = timeoutMap.get(loggerString);
		            if (countTimeout == null) {
		                countTimeout = new CountTimeout(loggerString);
		                timeoutMap.put (loggerString, countTimeout);
		            } else {
		                countTimeout.timeoutCount++;
	                }
	        }
            troubleMessage.append("Backup, " + loggerString + ", fetchTrouble: " + 
                Integer.toHexString(error & 0xFFFF) + ", " + this); 
            troubleMessage.append("\r\n\tcallbacks: " + numCallbacks + ":" + countCallbacks + 
	        ", devicePoints: " + devicePoints + ", errorCode: " + 
		Integer.toHexString(errorCode & 0xFFFF));
    	    troubleMessage.append("\r\n\tt1: " + new Date(t1) + ", now: " + new Date());
    	    System.out.println(troubleMessage.toString());
    	    // Kept for the troubles section of the DailyFetch report as well as printed.
    	    troubleComplaints.append("\r\n" + troubleMessage.toString()); 
        }

        /**
         * Writes the buffered arrays of the last device, which no later request would ever flush.
         */
        public void lastLogIt() {
	        if ((clientUnderTest) && (dataLoggerPlotRequest != null)) {
    	        System.out.println("Backup, lastLogIt points: " + devicePoints + ", event: " +
	        	eventString + ", last: " + dataLoggerPlotRequest); }
	        if (dataLoggerPlotRequest != null) {
	            if ((devicePoints != 0) && (!suppressWrites)) {
		            logger.logIt(mapIndex, devicePoints, eventString, 
		            loggedName, microSecsArrays, valuesArrays);
		        }
	        }
        }

        @Override
        public String toString() {
            return("Backup, pts: " + countPoints + ", " + deviceCount + " of " +
                    expectedDeviceCount + ", event: " + eventString + ", last: " + 
                        dataLoggerPlotRequest);
        }
    }

    /**
     * One device listing on one source; other listings of the same key are kept in others, so only
     * the head entry of each map key has a list.
     */
    private class SortEntry {
        private DataLoggerDevice loggerDevice;
        private DataLoggerSource loggerSource;
        private LinkedList<SortEntry> others = null;
        private boolean exclude = false;
    
        public SortEntry (DataLoggerDevice device, DataLoggerSource source) {
            loggerDevice = device;
            loggerSource = source;
        }

        void add (DataLoggerDevice device, DataLoggerSource source) {
            if (others == null) {
	            others = new LinkedList<SortEntry>();
            }
            others.add(new SortEntry (device, source));
        }

        void setExclude () {
            exclude = true;
        }


        /**
         * Example: head entry on A with others on A and B gives two entries for A and null for B,
         * since B has only one; null is also returned when there are no others.
         */
        LinkedList<SortEntry> duplicatesBySource (DataLoggerSource source) {
            if (others == null) {
                return(null);
            }

            LinkedList<SortEntry> list = new LinkedList<SortEntry>();
    
            if (loggerSource == source) {
	        list.add(this);
    	    }
	    Iterator<SortEntry> it = others.iterator();
	    SortEntry entry;

            while (it.hasNext()) {
	        entry = it.next();
	        if (entry.loggerSource == source) {
	            list.add(entry); }
        	}
   	    if (list.size() == 1) {
	        return(null);	
	    }
	    return(list);
        }

    	/**
    	 * Keeps this entry when there are no others or it is on a Java node; otherwise takes the
    	 * last other entry on a Java node, or stays with this one if none is.
    	 */
    	public SortEntry bestOnEvent() {
	        SortEntry entry = this;
	        if ((others == null) ||
	            (loggerSource.getNode().isJava())) {
	            return(entry);
	    }
	        Iterator<SortEntry> it = others.iterator();
	        SortEntry inner;

	        while (it.hasNext()) {
		        inner = it.next();
		        if (inner.loggerSource.getNode().isJava()) {
		            entry = inner;		
		    }
	        }
	    return(entry);
        }

        /**
         * Example: head rate 500 counts as 1,000,000, so an other entry at 60,000 is chosen;
         * others below 1000 are excluded, and the head entry is returned when no other beats it.
         */
        public SortEntry fastest() {
	        SortEntry entry = this;
	        if (others == null) {
	            return(entry);
 	    }
    	    Iterator<SortEntry> it =  others.iterator();
            SortEntry inner;

    	    long lowest = ((DeltaTimeEvent)entry.loggerDevice.
		            getCollectionEvent(1)).getRepeatRate();	
	        if (lowest < 1000) {
		        lowest = 1000000;  
	    }
	    long seconds;

	    while (it.hasNext()) {
	        inner = it.next();
	        seconds = ((DeltaTimeEvent)inner.loggerDevice.getCollectionEvent(1)).getRepeatRate();
		    if (seconds < 1000) {
		        inner.setExclude(); }
		    if (inner.exclude) {
		        continue; }
	        if (seconds < lowest) {
		        entry = inner;
		        lowest = seconds;
		    }
	    }
    	    return(entry);
        }

        @Override
        public String toString() {
            return(loggerDevice.getLoggedName() + "," + loggerSource.getName() + "," + 
              loggerDevice.getCollectionEvent(1).toTerseString());
        }
    }

    /**
     * Pings a source's node and blocks the constructing thread until replyReceive or replyTimeout
     * signals; failed and the elapsed time are read afterward.
     */
    private class PingLoggerSource implements AcnetReply {
        private DataLoggerSource source;
        private long t0;
        private long t1;
        private boolean failed = false;
        private Signaler sig;

        PingLoggerSource (DataLoggerSource source) {
            this.source = source;
            sig = new Signaler();
            t0 = t1 = System.currentTimeMillis();
            // A two-byte message holding one zero short is sent to the ACNAUX task on the source's
            // node through the shared PINGL connection.
            AcnetMessage message = new AcnetMessage(2);
            message.putNextShort((short)0);
            AcnetConnection.AcnetSendRequest req = pingLoggerConnection.acnetSendRequest(source.getNode().getName(),
                "ACNAUX", message.getMessage(), message.getMessageSize(), (short) 0, false, this, true, false, 10000);
            if (!req.transmit()) {
    	        System.out.println("Backup, error sending request: " + toString()); }
    	    sig.waitForSignal();
        }

        @Override
        public String toString() {
            return("PingLoggerSource: " + source.getName() + " in " + 
            (t1 - t0) + ", failed: " + failed);
        }
    
        @Override
        public boolean replyReceive(AcnetHeader ackHeader, byte[] replyBuffer, int len, long pend) {
	        // The elapsed time reported by toString is pend minus the construction time.
	        t1 = pend;
	        if (ackHeader.getStatus() != 0) {
	            failed = true;
	            System.out.println("Backup ping: " + ackHeader + ", " + this);
	        }
	        try {
	            sig.signal();
	        } catch (Exception e) {}	
	        return true;
        }

        @Override
        public boolean replyTimeout(int wait, long pend, AcnetConnection.AcnetSendRequest req) { 
    	    // Only timeouts raise numPingFailed; a reply with nonzero status sets failed without
    	    // counting.
    	    numPingFailed++;
            t1 = System.currentTimeMillis();
            failed = true;
            System.out.println("Backup ping timeout , " + this);  	
	        try {
                sig.signal();
            } catch (Exception e) {}
            return true;
        }

        @Override
        public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) { 
    	    return true; 
        }

        @Override
   	    public String requestDescription() { 
       	    return toString(); 
        }
    }

    /**
     * Reads V: followed by the source name with underscores removed, synchronously in the
     * constructor; a reading of zero marks the source disabled.
     */
    private class CheckEnabled implements ReadingCallback {
        private boolean isDisabled = false;

        public CheckEnabled(String loggedName0) {
	    String staticName = "V:" + Ljalrm.noUnderScore(loggedName0);
            AcceleratorDevicesItem accelerator;
	        try {
		        accelerator = new AcceleratorDevicesItem();
		        accelerator.addDevice(new AcceleratorDevice(staticName));
    	        DaqJob job = new DaqJob(new AcceleratorSource(),
	        	        new DelegatingCallbackDisposition(this), 
		        			accelerator, 
		        			new OnceImmediateEvent(),
		        			DaqWho.getEngineDaqUser("Daily_Fetch"),
		        			new DaqJobControl(null, null, null, true));
    	        job.setLocalJob();
	    	    job.start();
		        job.waitForCompletion();

    	    }
	        catch (Exception e) {
	    	    System.out.println("CheckEnabled job.start failed " + e);
	    	    e.printStackTrace();
	    	    Monitor.alertEngineMail("Backup, CheckEnabled", "job failed");
	        }
        }

        @Override
        public void reading(WhatDaq daq, int context, int errorCode,
			Date date, CollectionContext collContext, double value) {
            // A reading error mails an alert and leaves the source enabled.
            if (errorCode != 0) {
		      Monitor.alertEngineMail("Backup, CheckEnabled", "reading error: " +
                Integer.toHexString(errorCode & 0xFFFF) +
	    	    daq.toString());
	          return;
	    }

            if ((int)value == 0) {
                isDisabled = true; 
            } 
        }
    }

    /**
     * Created at the first timeout with a count of 1; dataLoggerFetchTrouble increments it
     * afterward.
     */
    private class CountTimeout {
        private int timeoutCount;
        private String loggerName;
    
        public CountTimeout(String loggerName1) {
	    loggerName = loggerName1;
            timeoutCount = 1;
        }
    }

    
    /**
     * Replays rows from the logger's copy-backup tables, one message per row plus continuation
     * messages for long blobs, waiting for each reply before sending the next.
     */
    private class FixMySQLTable implements Runnable, AcnetReply {
        private boolean failed = false;
        private Signaler sig;
        private AcnetConnection.AcnetSendRequest request = null;
        private volatile boolean stopped = false;

        /**
         * The settings are copied into the outer fields, so fixMySQLStatus and run use the values
         * current when the table was created.
         */
        FixMySQLTable() {
            sig = new Signaler();
            try {
	            lastFixMySQLBeginYear = (int)lastFixMySQLBeginYearData.getScaled();
	            lastFixMySQLStopYear = (int)lastFixMySQLStopYearData.getScaled();
	            lastFixMySQLBeginCardinalDay = (int)lastFixMySQLBeginCardinalDayData.getScaled();
	            lastFixMySQLStopCardinalDay = (int)lastFixMySQLStopCardinalDayData.getScaled();
	            lastFixMySQLMapIndex = (int)lastFixMySQLMapIndexData.getScaled();
	            fixMySQLLimit = (int)fixMySQLLimitData.getScaled();
	        } catch (Exception e) {
                e.printStackTrace();
	        }
	    }

        @Override
        public String toString() {
            return("FixMySQLTable: , failed: " + failed + ", request: " + request);
	    }
    
        @Override
        public boolean replyReceive(AcnetHeader ackHeader, byte[] replyBuffer, int len, long pend) {
	        if (ackHeader.getStatus() != 0) {
	            failed = true;
	            System.out.println("FixMySQLTable: " + ackHeader + ", " + this);
	        }
	        try {
		        sig.signal();
	        } catch (Exception e) {}	
            return true;
        }

        @Override
        public boolean replyTimeout(int wait, long pend, AcnetConnection.AcnetSendRequest request) { 
            failed = true;
            System.out.println("FixMySQLTable timeout , " + this);  	
	        try {
                sig.signal();
            } catch (Exception e) {}
            return true;
        }

	@Override
	public boolean isRequestValid(AcnetConnection.AcnetSendRequest req) {
	    // Only the request currently outstanding is accepted; replies to an earlier request are
	    // rejected.
	    if (req == request) {
		return true;
	    }
	    return false;
	}

	@Override
   	public String requestDescription() {
	    return toString();
	}
    
    @Override
    public void run() {
        
        // The whole run holds fixMySQLRunLock, so a table started by reset waits until the
        // previous run returns.
        synchronized (fixMySQLRunLock) {
        String name, name2 = null, rate = null;
        long bt1 = 0L, bt2 = 0L; 
        boolean running;
        int dayIndex, points = 0, entry = 0;	 
	    int totalRows = 0;
 	    int countNames = 0, countTimes;
        Iterator<String> itNames;
        short flags = 0;
	
        byte[] blob = null;
	    // 0x2102 is 8450, the same value as msgLen below; one message object is reused for every
	    // message by resetting its put index.
	    AcnetMessage message = new AcnetMessage(0x2102);
        long t0;

        Connection connection = logger.getCopyBackupConnection(); 
    	String subset = null; 

	    running = true;
   
        // Both day indices come from the logger for a year and day of year; days are replayed in
        // order up to and including stopIndex.
        dayIndex = logger.getCopyBackupDayIndex(lastFixMySQLBeginYear, lastFixMySQLBeginCardinalDay);

	    int stopIndex = logger.getCopyBackupDayIndex(lastFixMySQLStopYear, lastFixMySQLStopCardinalDay);

        loop: while ((running) && (!stopped) && (dayIndex <= stopIndex)) {
            t0 = System.currentTimeMillis();
    	    // The mapping string names the table queried for this day and map index; when there is
    	    // none the run ends.
    	    subset = logger.getCopyBackupQueryMappingString(dayIndex, lastFixMySQLMapIndex);
            if (subset == null) {
	            System.out.println("FixMySQL quit" 
    	            + ", dayIndex: "  + dayIndex + ", no mapping string");
                break loop;
	        }

            itNames = logger.getCopyBackupNames(subset).iterator();
	    
	        System.out.println("FixMySQLTable, names from " + subset + 
                    " in " + (System.currentTimeMillis() - t0)); 
      
            // The abort flag and stopped are checked before each name, so a stop takes effect
            // after the current name's rows are sent.
            while ((!abortFixMySQLTable) && (!stopped) && itNames.hasNext()) {
                name = (String)itNames.next();
		        countNames++;

        	    try {
                    String query = "select rate, points, flags, t1, t2, v1, v2, datam, name, entry from " + 
                        subset + " where name = ?";
	                PreparedStatement statement2 = connection.prepareStatement(query);
                    statement2.setString(1, name);
                    countTimes = 0; 
			        ResultSet resultSet2 = statement2.executeQuery();
		            while (resultSet2.next()) {
			            totalRows++;
			            countTimes++;

			            rate = resultSet2.getString(1);
			            points = resultSet2.getInt(2);
			            // One progress line is printed for the first row of every 300th name.
			            if ((countTimes == 1) && ((countNames % 300) == 0)) {
				            System.out.println(name + ", rate: " + rate + ", points: " + points);
			            }
			            flags = resultSet2.getShort(3);
			            bt1 = resultSet2.getLong(4);
			            bt2 = resultSet2.getLong(5);
                        double value0 = resultSet2.getDouble(6);
                        double value1 = resultSet2.getDouble(7);
                        blob = resultSet2.getBytes(8);
			            name2 = resultSet2.getString(9);
			            entry = resultSet2.getInt(10);
			            int msgLen = 8450;
			            int indexOne = 4;
			            int stuff = 0;
			            int onePlus = 1;
			            int msgType = 20;
			            int theData = 0;
			
			            // Each row message is type 20 with name, rate, points, entry, day index,
			            // map index, flags, both times and both values as long bits, then the
			            // blob's total length and how much remains.
			            message.putNextShort((short)msgType);
			            message.putNextIntString(name2);
			            message.putNextIntString(rate);
			            message.putNextInt(points);
			            message.putNextInt(entry);
			            message.putNextInt(dayIndex);
			            message.putNextInt(lastFixMySQLMapIndex);
                        message.putNextShort(flags);
                        message.putNextLong(bt1);
                        message.putNextLong(bt2);
                        message.putNextLong(Double.doubleToLongBits(value0));
                        message.putNextLong(Double.doubleToLongBits(value1));
			
			            stuff = blob.length;
			            message.putNextInt(stuff);
			            // part of the blob that does not fit into this message
			            stuff = (blob.length - (msgLen - (message.getPutIndex() + onePlus + indexOne)));
			            if (stuff < 0) {
				            stuff = 0; 
                        }
			            message.putNextInt(stuff);

			            int xferAmount = blob.length - stuff;
			            int ptr = xferAmount;
			            theData = message.getPutIndex();
			            message.putNextBytes(blob, xferAmount);
			            // A pad byte keeps every message an even number of bytes long.
			            if ((message.getPutIndex() % 2) != 0) {
    			            message.putNextByte((byte)0); }
			            if ((totalRows <= fixMySQLLimit) && (classBugs)) {	
			                System.out.println("name: " + name2 + ", points: " + points + ", len: " + 
				                blob.length + ", xfer: " + xferAmount + ", remain: " + stuff +  
                                ", msgSize: " + message.getPutIndex() + ", theData: " + theData + 
                                "\r\n\tt1: " + new Date(bt1) + ", bv1: " + value0 + ", bv2: " + value1);
			
                        }
                
                        // Messages go to the LMBRJK task on DCE52; sig.waitForSignal waits for the
                        // reply or timeout before anything else is sent.
                        request = pingLoggerConnection.acnetSendRequest("DCE52", "LMBRJK", message.getMessage(),
                            message.getPutIndex(), (short) 0, false, this, true, false, 10000);

                        if (!request.transmit()) {
			                System.out.println("FixMySQL quit" 
    	                    + ", , transmit: " + request.toString());
                            // Returning ends the run and releases fixMySQLRunLock; rows left for
                            // this name and later days are not sent.
                            return;
			            }

    	                sig.waitForSignal();

			            if (failed) {
			                System.out.println("FixMySQL quit" 
    	                    + ", , failed");
			                return;
		                }

			            // Continuation messages are type 21 with their length and the remainder.
			            // Example: 11,655 remaining and 8450 - 11 = 8439 bytes of room send 8439
			            // then 3216.
			            while (stuff > 0) {
			                // send the rest of the blob in continuation messages
			                message.setPutIndex(0);
			                msgType = 21; 
			                message.putNextShort((short)msgType);
			                int moreData = msgLen - (message.getPutIndex() + onePlus + (indexOne + indexOne));
			                if (stuff > moreData) {
				                moreData = msgLen - (message.getPutIndex() + onePlus + (indexOne + indexOne)); 
                            } 
                            else {
				                moreData = stuff; 
                            }
			                stuff = (stuff - moreData);
			                message.putNextInt(moreData);
			                message.putNextInt(stuff);
			                message.putNextBytes(blob, ptr, moreData);
			                ptr = ptr + moreData;
  
			                if ((message.getPutIndex() % 2) != 0) {
    	                        message.putNextByte((byte)0); }
			                if ((totalRows <= fixMySQLLimit) && (classBugs)) {	
			                    System.out.println("\txfer: " + moreData + 
				                    ", remain: " + stuff +  ", msgSize: " + message.getPutIndex());
		                    }
                            if ((totalRows <= fixMySQLLimit) && (classBugs)) {
		                        System.out.println("+msg" + message.toString());
		                    }      
 
                            request = pingLoggerConnection.acnetSendRequest("DCE52", "LMBRJK", 
                                message.getMessage(), message.getPutIndex(), (short) 0, false, this, 
                                true, false, 10000);
                            if (!request.transmit()) {
                            System.out.println("FixMySQL quit" 
    	                	    + ", , transmit: " + request.toString());
                                return;
                    		}
                    	    sig.waitForSignal();
			                if (failed) {
			                    System.out.println("FixMySQL quit" 
    	        	            + ", , failed");
			                    return;
			                }
                        }
			            // Reset so the next row's message starts empty.
			            message.setPutIndex(0);
    	        } 
		
    	        resultSet2.close();  
	            statement2.close(); 
	        } catch (Exception e) {
    	            System.out.println("FixMySQL quit" + ", points: " + 
        	            points + ", entry: " + entry + ", flags: " + flags + ", rate: " + rate + 
            	        ", name: " + name2 + ", bt1: " + new Date(bt1) + 
                        ", bt2: " + new Date(bt2) + ", blob.len: " + (blob == null ? 0 : blob.length));
	
    	        e.printStackTrace();
		        running = false;
                break loop;
	        }
	    }
	    // The day advances after all names of the day are sent, or after an abort, which then ends
	    // the loop through its stopped check or the day limit.
	    dayIndex++;
        System.out.println("FixMySQLTable, dayIndex: " + dayIndex +
                ", stopDayIndex: " + stopIndex);
    }
        }
    }
    }
}
