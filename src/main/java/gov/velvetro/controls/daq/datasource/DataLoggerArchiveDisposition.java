/*
 * Archives data-logger history into one database table per calendar month and serves archive reads
 * back from those tables. startArchiveLogger connects, maps months to tables and replace
 * statements, and loads a per-logger schedule from archive_schedule. It then runs either one
 * initial-population job or a daily cycle that starts one DaqJob per logger to copy yesterday's
 * points. The job calls back through transferDeviceBegin, transferPlotData, transferDeviceComplete
 * and transferEventComplete, which buffer points, cut them into day or month buckets, deflate each
 * bucket into a blob and queue it with that month's statement. Completion advances the logger's
 * schedule, and nextDailyCollection then picks the next logger. Reads go through logGet and
 * anotherQueryDatabase month by month, while timers delivered to update drive midnight rollover,
 * job expiry, reconnection and schedule saving.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerAllRequest;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.daq.util.ShutdownObserver;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.Deflater;

//--------------------------------------------------------------------------------------
public class DataLoggerArchiveDisposition extends DataLoggerDisposition implements Serializable, ShutdownObserver, DataEventObserver, PlotCallback
//--------------------------------------------------------------------------------------
{
    private static final long serialVersionUID = 1;
    /**
     * Daily-mode bucket capacity in points: a day holds 24 * 60 / 5 = 288 five-minute slots, which
     * matches the 300-second minimum spacing set outside initial population, so one screened day
     * of a device fits in one bucket.
     */
    public static final int ARCHIVE_BUCKET_SIZE = 288;
    /**
     * This is used only while initialPopulation is set, when a bucket spans a whole calendar month
     * instead of one day. getMaxBucketSize returns this constant.
     */
    public static final int MAX_BUCKET_SIZE = 2000;
    transient String[] compressDataGet = null;          // archive flag=0 records
    /**
     * Per-month select text, index-aligned with monthMappingStrings; anotherQueryDatabase prepares
     * a fresh statement from it for each month it reads, binding the logged name and a lower bound
     * on t2.
     */
    transient String[] preparedDataGet = null;
    /**
     * Per-month replace text, kept so prepareStatementsAgain can recompile dataUpdate on a new
     * connection.
     */
    transient private String[] preparedDataUpdate = null;
    /**
     * Compiled replace statements, one per mapped month; a bucket is written through the entry
     * whose index getMonthMappingIndex returns for the bucket's first time.
     */
    transient protected PreparedStatement[] dataUpdate = null;
    transient private PreparedStatement[] compressGet = null;
    
    /**
     * Replace statement for archive_schedule keyed by loggerName, so each save overwrites that
     * logger's single row.
     */
    transient private PreparedStatement schedulerUpdate = null;
    /**
     * Debug switch set through setClassBugs; when true many paths print progress to standard
     * output.
     */
    private static transient boolean classBugs = false;
    /**
     * These counters are static, so every instance adds to the same totals; reportStatistics
     * prints the nonzero ones and clearStatistics resets them.
     */
    private static transient int numUpdateSchedulerDatabase = 0;
    private static transient int numTransferInit = 0;
    private static transient int numTransferEventBegin = 0;
    private static transient int numTransferEventComplete = 0;
    private static transient int numTransferEventError = 0;
    private static transient int numTransferError = 0;
    private static transient int numTransferDeviceBegin = 0;
    private static transient int numTransferPlotData = 0;
    private static transient int numTransferBucketEnd = 0;
    private static transient int numTransferWriteBucket = 0;
    private static transient int numTransferDeviceComplete = 0;
    private static transient int numTransferDeviceCompleteDeferred = 0;
    protected static transient int numRestoreConnectionEvent = 0;
    private static transient int numInitialPopulationEvent = 0;
    private static transient int numJobExpirationEvent = 0;
    private static transient int numUpdateTransferSchedulerEvent = 0;
    private static transient int numTommorrowEvent = 0;
    private static transient int numDailyCollectionEvent = 0;
    private static transient int numBadBucketTime = 0;
    /**
     * Time text of the latest bucket whose first point fell outside the mapped months and was
     * dropped instead of written.
     */
    private static transient String lastBadBucketTime = null;
    private static transient int numAnotherQueryDatabaseException = 0;
    private static transient int numAnotherQueryDatabaseResultSetClosed = 0;
    private static transient int numInitialPopulationException = 0;
    private static transient int numJobExpirationException = 0;
    private static transient int numLogItBlobException = 0;
    private static transient int numLogItException = 0;
    private static transient int numTransferDeviceBeginException = 0;
    private static transient int numTransferJobStartException = 0;
    private static transient int numTransferJobStopException = 0;
    private static transient int numReportStatistics = 0;
    /**
     * Set by clearStatistics and shown in the report, so the counters read as totals since that
     * moment.
     */
    private static Date lastClearedStatistics = null;
    private static transient int numAlreadyArchived = 0;
    private static transient String lastAlreadyArchived = null;
    private static transient int numTimeAdjustmentComplaint = 0;
    private static transient String lastTimeAdjustmentComplaint = null;
    private transient boolean oneTimeAdjustmentMail = false;
    private static transient int numExceptionComplaint = 0;
    private static transient String lastExceptionComplaint = null;
    /**
     * Limits the transferPlotData exception mail to the first failure of this instance; later
     * failures only replace lastExceptionComplaint.
     */
    private transient boolean oneTimeExceptionMail = false;
    private static transient int numDailyCountsDaysCreate = 0;
    private static transient int numDailyCountsDaysDelete = 0;
    private static transient int numLogBlob = 0;
    private static transient int numTransferProceed = 0;
    private static transient int numTransferProceedNoMap = 0;
    private static transient int numTransferProceedSkip = 0;
    
    /**
     * Set when the archive logger starts; dumpPools reads its transferScheduler to show which
     * logger is being transferred.
     */
    protected static transient DataLoggerArchiveDisposition localArchiveLogger = null;
    // End statics
    
    protected transient int numMonthsMapped = 0;
    /**
     * Table names made of the month's three-letter name, an underscore and the year, one per
     * mapped month; monthMappingValues holds each month's first millisecond at the same index, and
     * monthMappingReady records whether that table already existed.
     */
    private transient String[] monthMappingStrings = null;
    protected transient long[] monthMappingValues = null;
    private transient boolean[] monthMappingReady = null;
    /**
     * Start of the last mapped month; getMonthMappingIndex rejects any time at or after it, so
     * writes never choose the last mapped table.
     */
    private transient long lastMonthMappedValue = 0;
    
    /**
     * Static map from logger name to its schedule, shared by every instance and rebuilt by
     * buildArchiveSchedulerMap; TreeMap keeps it sorted by name.
     */
    protected static transient TreeMap<String,DataLoggerArchiveScheduler> schedulerMap = null;
    /**
     * Job now transferring one logger; while it is non-null nextDailyCollection starts nothing
     * else, and transferEventComplete or a stop clears it.
     */
    private transient DaqJob transferJob = null;
    private transient DaqUser transferUser = null;
    private transient String transferDeviceName = " "; // Don't ever use null
    /**
     * Number of buffered points in transferMillis and transferValues, which is also the next slot
     * to fill; transferWriteBucket sets it back to zero.
     */
    private transient int transferNextPoint = 0;
    /**
     * Wall-clock time of the last transferInit, used only to report elapsed seconds when a device
     * completes.
     */
    private transient long transferT1=0;
    private transient int transferCount = 0;
    /**
     * Last nonzero error code for the current device; any nonzero value makes the next
     * transferDeviceBegin stop the job, and transferEventComplete then defers the logger instead
     * of advancing it.
     */
    private transient int transferError = 0;
    /**
     * Number of calls in a row that repeated the same error code; more than 10 defers the logger.
     */
    private transient int transferErrorConsecutive = 0;
    private transient int transferEventError = 0;
    /**
     * Buffers of bucketSize entries holding the millisecond times and values of the bucket being
     * built.
     */
    private transient long[] transferMillis = null;
    private transient double[] transferValues = null;
    private transient Calendar transferCalendarBucketBegin = null;
    /**
     * Bounds of the current bucket in milliseconds, both inclusive: a day from 00:00:00.000 to
     * 23:59:59.999, or during initial population a month up to one millisecond before the next
     * month starts.
     */
    private transient long transferMillisBucketBegin = 0;
    private transient long transferMillisBucketEnd = 0;
    /**
     * Only its terse string is used, as the loggedEvent of every transferred bucket.
     */
    private transient DeltaTimeEvent transferPeriod = null;
    /**
     * Schedule of the logger being transferred; the transfer callbacks read and update it, so a
     * transfer must set it before they run.
     */
    private transient DataLoggerArchiveScheduler transferScheduler = null;
    /**
     * Mode switch: true runs one long job that buckets by month into large buckets;
     * transferEventComplete clears it and switches to daily collection.
     */
    private transient boolean initialPopulation = true; 
    /**
     * When false, initial population resumes from the scheduler's stored device name instead of
     * starting from the first device.
     */
    private transient boolean forceInitialAllDevices = false;
    private transient boolean createSchedulerTable = false;
    private transient boolean clockArchive = false;
    /**
     * SDA mode routes logIt through the month-splitting blob path and makes restartLists only log.
     */
    protected transient boolean sdaArchive = false;
    /**
     * Daily mode builds schedules and timers at start; without it only the month tables and
     * statements are prepared.
     */
    private transient boolean dailyArchive = false;
    /**
     * First day of the archive: prepareMonthMapping maps months from the first of this month, and
     * initial population starts on archiveInitialDay; the month is zero-based as in Calendar.
     */
    private transient int archiveInitialYear = 1996;
    private transient int archiveInitialMonth = 0; // January
    private transient int archiveInitialDay = 1;
    /**
     * Minimum spacing between archived points in seconds; with zero, the screening in
     * transferPlotData only catches points that go backwards, and nextDailyCollection uses a plain
     * DeltaTimeEvent period.
     */
    private transient int archiveMinimumDeltaSeconds = 0;
    /**
     * Fires once after startup to launch the initial population job; update detaches this observer
     * before starting it.
     */
    private transient DeltaTimeEvent initialPopulationEvent = new DeltaTimeEvent(5 * 1000,false); // 5 seconds
    /**
     * Periodic nudge: each firing calls nextDailyCollection, which starts the next pending logger
     * only if no job is running.
     */
    private transient DeltaTimeEvent dailyCollectionEvent = new DeltaTimeEvent(10 * 60 * 1000,false); // 10 minutes
    /**
     * Attached during initial population; each firing saves the current scheduler, so a restart
     * can resume at the last device begun.
     */
    private transient DeltaTimeEvent updateTransferSchedulerEvent = new DeltaTimeEvent(10 * 60 * 1000,false); // 10 minutes
    /**
     * Watchdog attached when a daily job starts and detached when it completes; if it fires first,
     * update stops the job and the logger is deferred.
     */
    private transient DeltaTimeEvent jobExpirationEvent = new DeltaTimeEvent((10 * 60 * 1000) * 4,false); // 40 minutes
    /**
     * Bucket start for which dailyCounts was last fetched, so the map lookup happens only when the
     * bucket's day changes.
     */
    private transient long transferMillisBucketBeginDailyCounts = 0;
    /**
     * Daily point counts: the first millisecond of a day mapped to device names and the points
     * last written for each; transferWriteBucket fills it and transferProceed consults it.
     */
    private transient Map<Long,Map<String,Integer>> dailyCountsDays = null;
    private transient Map<String,Integer> dailyCounts = null;
    /**
     * Fires at the first millisecond after dailyMidnight, the next local midnight, and is replaced
     * by a new timer each time it fires.
     */
    private transient AbsoluteTimeEvent tommorrowEvent = null;
    /**
     * Today's bounds set by setDailyMorningMidnight; logMorning and logMidnight hold the same kind
     * of bounds for the day of a given point.
     */
    private transient long dailyMorning = 0;
    private transient long dailyMidnight = 0;
    private transient long logMorning = 0;
    private long logMidnight = 0;
    /**
     * True from beginDailyCollection until nextDailyCollection finds no logger left; it gates the
     * daily counts and every job start.
     */
    private transient boolean inDailyCollection = false;
    
    /**
     * Set by the constructor; dumpPools and reportStatistics read instance state through it, so
     * the last constructed instance is the one reported.
     */
    protected static transient DataLoggerArchiveDisposition localArchiveDisposition = null;
    

    //--------------------------------------------------------------------------------------
    public DataLoggerArchiveDisposition(String nodeName) throws AcnetException
    //--------------------------------------------------------------------------------------
    {
        // The base constructor runs first; the flags set next mark this instance as an archive
        // logger that writes compressed blobs.
        super(nodeName);
        isArchiveLogger = true;

        doCompressedBlobs = true;
        DataLoggerArchiveDisposition.localArchiveDisposition = this; // Set at instantiation of this-type object
    }

    
    //--------------------------------------------------------------------------------------
    public void startArchiveLogger()
    //--------------------------------------------------------------------------------------
    {
        DataLoggerArchiveDisposition.localArchiveLogger = this; // Set at object startup for dump info
        rpt.println("this is the data logger archive ");

        DataLoggerFetchJob.declareArchiveFetch();
        // startup switches, configuration
        //-------------------------------------------------------------------------------
        if (this.getNodeName().toString().trim().toUpperCase().equals("DCE25"))
        {
            this.initialPopulation = false;
            // initialPopulation was just cleared, so the minimum spacing becomes 60 * 5 = 300
            // seconds; with it set, the spacing would be zero.
            if (this.initialPopulation){
                this.archiveMinimumDeltaSeconds = 00 * 1;
            }else{
                this.archiveMinimumDeltaSeconds = 60 * 5;
            }
            this.forceInitialAllDevices = false;
            this.createSchedulerTable = false;
            this.clockArchive = false;
            this.dailyArchive = true;
            this.archiveInitialYear = 1996;
            this.archiveInitialMonth = 0; // This calendar month is zero-based  0 = January
            this.archiveInitialDay = 1;
            this.clockArchive = false;
        }
        
        //-------------------------------------------------------------------------------

        String tempString = null;
        // Configuration summary printed to standard output and the report writer, so the active
        // mode is on record at startup.
        tempString = this.getNodeName().toString().trim().toUpperCase() + "\r\n";
        tempString += "initialPopulation: " + this.initialPopulation + ", ";
        tempString += "forceInitialAllDevices: " + this.forceInitialAllDevices + ", ";
        tempString += "createSchedulerTable: " + this.createSchedulerTable + ", ";
        tempString += "clockArchive: " + this.clockArchive + ", ";
        tempString += "dailyArchive: " + this.dailyArchive + "\r\n";
        tempString += "archiveInitialYear: " + this.archiveInitialYear + ", ";
        tempString += "archiveInitialMonth: " + this.archiveInitialMonth;

        System.out.println(tempString);
        rpt.println(tempString);
        rpt.flush();

        // Connect first, because prepareMonthMapping uses the connection to prepare statements and
        // create tables; dataUpdate is still null here, so the reconnect skips re-preparing.
        restoreConnection();
        // While false, logGet answers every request with error -8894 instead of querying.
        this.initializationComplete = false; // Show as busy
        // Must be set before prepareMonthMapping, which sizes the transfer buffers from it: 2000
        // points for month buckets during initial population, 288 for day buckets otherwise.
        this.bucketSize = (this.initialPopulation ? MAX_BUCKET_SIZE : ARCHIVE_BUCKET_SIZE);
        // Without daily mode only today's bounds and the month tables and statements are prepared;
        // no schedule, timer or job is set up.
        if (!dailyArchive)
        {
            this.setDailyMorningMidnight();
            prepareMonthMapping(); // Make sure to do this to initialize ...
            this.initializationComplete = true;
        }
        else
        {
            prepareMonthMapping(); // Do before prepareSchedules, but after restoreConnection
            prepareSchedules();
            
            this.initializationComplete = true; // thru prepare schedules
            // Exactly one mode starts: initial population waits for its five-second timer, while
            // daily mode attaches the ten-minute timer and starts collecting at once.
            if (this.initialPopulation)
            {
                this.initialPopulationEvent.addObserver(this);
            }
            else
            {
                this.dailyCollectionEvent.addObserver(this);
                beginDailyCollection();
            }
        }
    }

    
    //--------------------------------------------------------------------------------------
    protected void prepareMonthMapping()
    //--------------------------------------------------------------------------------------
    {
        // Daily counts are discarded whenever the months are remapped, so the already-archived
        // checks start empty.
        this.dailyCountsDays = Collections.synchronizedMap(new HashMap());
        // Calendar moved to local midnight on the first of the initial month; the day is forced to
        // 1 whatever archiveInitialDay holds.
        Calendar cal = Calendar.getInstance();
        long nowMillis = System.currentTimeMillis();
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        cal.set(Calendar.YEAR,this.archiveInitialYear);
        cal.set(Calendar.MONTH,this.archiveInitialMonth); // 0 = January
        cal.set(Calendar.DAY_OF_MONTH,1);
        
        // Old statements are closed while numMonthsMapped still matches the old arrays, which are
        // replaced just below.
        this.closePreparedStatements();
        
        // Count the months from the initial archive month up to now
        this.numMonthsMapped = 0;
        // Counts month starts before now. Example: starting at the first of a month with now in
        // the middle of the third month, three month starts qualify, giving 3, and the six extra
        // months make 9.
        while(cal.getTime().getTime() < nowMillis) // calendar.getTime() returns java.util.Date
        {
            this.numMonthsMapped++;
            cal.add(Calendar.MONTH,1);
        }
        // Insurance
        this.numMonthsMapped += 6;
        
        // The counting loop advanced the calendar, so it is reset to the initial month before
        // names and start times are built.
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        cal.set(Calendar.YEAR,this.archiveInitialYear);
        cal.set(Calendar.MONTH,this.archiveInitialMonth); // 0 = January
        cal.set(Calendar.DAY_OF_MONTH,1);
        this.monthMappingStrings = new String[this.numMonthsMapped];
        this.monthMappingValues = new long[this.numMonthsMapped];
        this.monthMappingReady = new boolean[this.numMonthsMapped];
        this.preparedDataGet = new String[this.numMonthsMapped];
        this.compressDataGet = new String[this.numMonthsMapped];
        this.preparedDataUpdate = new String[this.numMonthsMapped];
        
        // Calendar.MONTH is zero-based; slot 12 covers Calendar.UNDECIMBER, which a Gregorian
        // calendar never returns.
        String[] monthToString = new String[13]; // use index zero-based to 12
        monthToString[0] = "jan";
        monthToString[1] = "feb";
        monthToString[2] = "mar";
        monthToString[3] = "apr";
        monthToString[4] = "may";
        monthToString[5] = "jun";
        monthToString[6] = "jul";
        monthToString[7] = "aug";
        monthToString[8] = "sep";
        monthToString[9] = "oct";
        monthToString[10] = "nov";
        monthToString[11] = "dec";
        monthToString[12] = "bad";
        
        String tempString = null;
        // Index i always holds the i-th month after the initial one: its table name, first
        // millisecond and the three query texts.
        for (int i=0;i<this.numMonthsMapped;i++)
        {
            tempString = monthToString[cal.get(Calendar.MONTH)];
            tempString += "_";
            tempString += cal.get(Calendar.YEAR);
            this.monthMappingStrings[i] = tempString;
            this.monthMappingValues[i] = cal.getTime().getTime();
            this.monthMappingReady[i] = false;
            cal.add(Calendar.MONTH,1); // next month, one table per month
            
            // Reads one device's rows from this month whose end time is after the bound, so a
            // resumed fetch skips buckets already returned.
            this.preparedDataGet[i] = "select rate, points, flags, t1, t2, v1, v2, datam, name from " + monthMappingStrings[i] + " where name = ? and t2>?";
            
            this.compressDataGet[i] = "select rate, points, flags, t1, t2, v1, v2, datam, name, entry from " + monthMappingStrings[i];
            this.compressDataGet[i] += " where flags = 0 limit 5000";
            
            // Both modes use the same replace text; replace overwrites any existing row with the
            // same (name, t2) key.
            if (this.initialPopulation){
                this.preparedDataUpdate[i] = "replace into " + monthMappingStrings[i] + " (name, rate, points, flags, t1, t2, v1, v2, entry, datam) values (?,?,?,?,?,?,?,?,?,?) ";
            }else{
                this.preparedDataUpdate[i] = "replace into " + monthMappingStrings[i] + " (name, rate, points, flags, t1, t2, v1, v2, entry, datam) values (?,?,?,?,?,?,?,?,?,?) ";
            }
        }
        // Start of the last mapped month, the exclusive upper limit for writes.
        this.lastMonthMappedValue = this.monthMappingValues[this.numMonthsMapped - 1];
        if (classBugs)
        {
            for (int i=0;i<this.numMonthsMapped;i++)
            {
                System.out.println(monthMappingStrings[i] + ", " + (new Date(monthMappingValues[i])));
            }
        }
        
        try
        {
            // Prepared on the current connection; prepareStatementsAgain repeats this after a
            // reconnect.
            this.schedulerUpdate = connection.prepareStatement("replace into archive_schedule (loggerName, skipThisLogger, lastStopTime, nextStartTime, deferredUntilTime, nextLoggedDeviceName) values (?,?,?,?,?,?) ");
            this.dataUpdate =new PreparedStatement[this.numMonthsMapped];
            for (int i=0;i<this.numMonthsMapped;i++)
            {
                this.dataUpdate[i] = connection.prepareStatement(this.preparedDataUpdate[i]);
            }
        }
        catch(Exception sqe)
        {
            panicMail(this,"making preparedStatements " + sqe,true,true,true);
        }

        // Transfer buffers sized from bucketSize, which the caller must have set already.
        this.transferMillis = new long[this.bucketSize];
        this.transferValues = new double[this.bucketSize];
        this.transferPeriod = new DeltaTimeEvent(15 * 1000); // Fake it: 1 sample per 15 seconds ... not meaningful
        
        try
        {
            Statement stmt = connection.createStatement();
            // Marks which month tables exist by matching each table name exactly against the
            // mapped names.
            ResultSet rs = stmt.executeQuery("show tables");
            String aTable = null;
            while (rs.next())
            {
                aTable = rs.getString(1);
                for (int i=0;i<this.numMonthsMapped;i++)
                {
                    if (this.monthMappingStrings[i].equals(aTable)){
                        this.monthMappingReady[i] = true;
                        break;
                    }
                }
            }
            rs.close();
            
            int updateResult=0;
            for (int i=0;i<this.numMonthsMapped;i++)
            {
                // Each missing month table is created; existing tables are left untouched.
                if (!this.monthMappingReady[i])
                {   // create
                    // Key (name, t2): a second bucket for the same device and end time replaces
                    // the first; points holds the largest 2000-point bucket.
                    updateResult = stmt.executeUpdate("create table " + monthMappingStrings[i] + "(name CHAR(30) not null, rate CHAR(80) not null, points SMALLINT, flags SMALLINT, t1 BIGINT not null, t2 BIGINT not null, v1 DOUBLE, v2 DOUBLE, entry int not null, datam BLOB not null, PRIMARY KEY (name, t2))"); // SMALLINT can take values up to 32767 i.e. 2^15
                    if (classBugs)
                    {
                        System.out.println("DataLoggerArchiveDisposition update returned " + updateResult + " for month " + monthMappingStrings[i]);
                    }
                }
            }
            stmt.close();
        }
        catch (Exception e)
        {
            // A failure while listing or creating tables is mailed and the method returns
            // normally.
            panicMail(this,"show/create tables failed " + e,true,true,true);
        }
        
    } // end prepareMonthMapping()
    
    
    //--------------------------------------------------------------------------------------
    private void prepareSchedules()
    //--------------------------------------------------------------------------------------
    {
        
        // Optional explicit creation; if it fails, neither the midnight timer nor the scheduler
        // map is set up.
        if (createSchedulerTable)
        {
            System.out.println("Trying to create scheduler table ");
            try
            {
                connection.createStatement().executeUpdate("create table archive_schedule( loggerName CHAR(6) not null, skipThisLogger INT, lastStopTime BIGINT not null, nextStartTime BIGINT not null, deferredUntilTime BIGINT not null, nextLoggedDeviceName CHAR(30) not null, PRIMARY KEY (loggerName))");
            }
            catch(Exception sqe)
            {
                panicMail(this,"Cannot create archive_schedule " + sqe,true,true,true);
                return;
            }
        }
        // Today's bounds arm the first midnight timer: dailyMidnight + 1 is the next day's first
        // millisecond.
        this.setDailyMorningMidnight();
        this.tommorrowEvent = new AbsoluteTimeEvent(new Date(this.dailyMidnight + 1));
        this.tommorrowEvent.addObserver(this);
        
        buildArchiveSchedulerMap();
        
    }

    
    //--------------------------------------------------------------------------------------
    protected int getMonthMappingIndex(long timeMillis)
    //--------------------------------------------------------------------------------------
    {
        // Times before the first mapped month, or at or after the start of the last one, give -1;
        // callers must check before indexing dataUpdate.
        if (timeMillis < this.monthMappingValues[0] || timeMillis >= lastMonthMappedValue)
        {
            return -1;
        }

        // Linear scan for the month whose start is at or before the time and whose successor
        // starts after it; the range check above ensures a match before i + 1 passes the array
        // end. Example: with three month starts, a time in the first month returns 0.
        for (int i=0;i<this.numMonthsMapped;i++)
        {
            if(timeMillis >= this.monthMappingValues[i] && timeMillis < this.monthMappingValues[i+1])
            {
                return i;
            }
        }
        
        return -1;
    }
    // end getMonthMappingIndex()
    
    
    //--------------------------------------------------------------------------------------
    private void buildArchiveSchedulerMap()
    //--------------------------------------------------------------------------------------
    {
        // The map is static, so rebuilding it replaces the schedules that every instance sees.
        if (this.schedulerMap == null)
        {
            this.schedulerMap = new TreeMap<String,DataLoggerArchiveScheduler>();
        }
        else
        {
            this.schedulerMap.clear();
        }
        
        this.readSpecsTable(true);

        Iterator iterator = null;
        DataLoggerArchiveScheduler loggerArchiveScheduler = null;
        DataLoggerSource dls = null;
        // Loading and filling happen under the map's lock, so code synchronizing on it sees a
        // complete map.
        synchronized(schedulerMap)
        {
            try
            {
                Statement tryStatement = connection.createStatement();
                ResultSet tryResult = null;
                try{
                    // Each stored row becomes a scheduler; a missing table is created in the
                    // handler below.
                    tryResult = tryStatement.executeQuery("select loggerName, skipThisLogger, lastStopTime, nextStartTime, deferredUntilTime, nextLoggedDeviceName from archive_schedule");
                }
                catch(Exception sqe)
                {
                    System.out.println("Cannot read scheduler table " + sqe.getMessage());
                    if (sqe.getMessage().indexOf("doesn't exist") != -1){
                        System.out.println("Trying to create scheduler table " + sqe.getMessage());
                        try{
                            tryStatement.executeUpdate("create table archive_schedule( loggerName CHAR(6) not null, skipThisLogger INT, lastStopTime BIGINT not null, nextStartTime BIGINT not null, deferredUntilTime BIGINT not null, nextLoggedDeviceName CHAR(30) not null, PRIMARY KEY (loggerName))");
                        }catch(Exception e){
                            panicMail(this,"Cannot create archive_schedule 2 " + e,true,true,true);
                            return;
                        }
                    }
                }
                while (tryResult.next())
                {
                    // Columns map in order: skipThisLogger is true only for the stored value 1,
                    // and the three times are stored as epoch milliseconds.
                    loggerArchiveScheduler = new DataLoggerArchiveScheduler(tryResult.getString(1), (tryResult.getInt(2) == 1), new Date(tryResult.getLong(3)), new Date(tryResult.getLong(4)), new Date(tryResult.getLong(5)), tryResult.getString(6));
                    this.schedulerMap.put(loggerArchiveScheduler.loggerName,loggerArchiveScheduler);
                    if (classBugs)
                    {
                        System.out.println("DataLoggerArchiveDisposition, found: " + loggerArchiveScheduler);
                    }
                }
                tryResult.close();
                tryStatement.close();
            }
            catch(Exception sqe)
            {
                panicMail(this,"buildArchiveSchedulerMap " + sqe,true,true,true);
            }
            
            // Make sure every engine logger has a scheduler entry
            iterator = this.loggerNodesByName();
            loggerArchiveScheduler = null;
            while(iterator.hasNext())
            {
                dls = (DataLoggerSource)iterator.next();
                loggerArchiveScheduler = getArchiveScheduler(dls.getName());
                // A logger without a stored row gets a new scheduler that is written to the table
                // at once.
                if (loggerArchiveScheduler == null){
                    loggerArchiveScheduler = new DataLoggerArchiveScheduler(dls.getName());
                    this.schedulerMap.put(loggerArchiveScheduler.loggerName,loggerArchiveScheduler);
                    if (classBugs)
                    {
                        System.out.println("DataLoggerArchiveDisposition, adding: " + loggerArchiveScheduler);
                    }
                    this.updateSchedulerDatabase(loggerArchiveScheduler);
                }
                // Every logger the engine currently knows is marked active, whether its schedule
                // came from the table or was just created.
                loggerArchiveScheduler.isActiveLogger = true;
            }
        } // end synchronized(schedulerMap)
        if (classBugs)
        {
            System.out.println(DataLoggerArchiveScheduler.dumpPools(true,true,true,true,true,true,true,true));
        }
    }


    //--------------------------------------------------------------------------------------
    private static DataLoggerArchiveScheduler getArchiveScheduler(String loggerName)
    //--------------------------------------------------------------------------------------
    {
        // A null name or an unbuilt map gives null instead of an exception.
        DataLoggerArchiveScheduler result = null;
        if (loggerName != null && schedulerMap != null)
        {            
            result = schedulerMap.get(loggerName);
        }
        return result;
    }

    
    //--------------------------------------------------------------------------------------
    private void updateSchedulerDatabase(DataLoggerArchiveScheduler transferScheduler)
    //--------------------------------------------------------------------------------------
    {
        numUpdateSchedulerDatabase++;
        // Shares the fetchCleanupEvent lock with the read path in anotherQueryDatabase, so
        // schedule saves and archive queries do not run statements on the shared connection at the
        // same moment.
        synchronized (this.fetchCleanupEvent)
        {
            try
            {
                // Binds the six columns in the order of the replace text; the row keyed by
                // loggerName is overwritten, keeping one row per logger.
                schedulerUpdate.setString(1,transferScheduler.loggerName);
                schedulerUpdate.setInt(2,transferScheduler.skipThisLogger ? 1 : 0);
                schedulerUpdate.setLong(3,transferScheduler.lastStopTime.getTime());
                schedulerUpdate.setLong(4,transferScheduler.nextStartTime.getTime());
                schedulerUpdate.setLong(5,transferScheduler.deferredUntilTime.getTime());
                schedulerUpdate.setString(6,transferScheduler.nextLoggedDeviceName);
                int updateResult = schedulerUpdate.executeUpdate();
                if (classBugs)
                {
                    System.out.println("DataLoggerArchiveDisposition, scheduler update returned " + updateResult + " for " + transferScheduler);
                }
            }
            catch(Exception e)
            {
                // Failures are mailed and not rethrown, so the in-memory schedule can be ahead of
                // the table.
                panicMail(this,"failed to update scheduler: " + this + ", " + e,true,true,true);
            }
        }
    }

    
    //--------------------------------------------------------------------------------------
    @Override
    public boolean isJobAttached()
    //--------------------------------------------------------------------------------------
    {
        // Always false for this archive logger.
        return false;
    }

    //--------------------------------------------------------------------------------------
    @Override
    public synchronized boolean restartLists()
    //--------------------------------------------------------------------------------------
    {
        // Archive modes only count and log the restart and report success; other modes use the
        // base behavior.
        if (this.sdaArchive || this.dailyArchive)
        {
            numRestartLists++;
            this.restartTime = new Date();
            if (classBugs)
            {
                System.out.println("DataLoggerArchiveDisposition, restartLists " + this.restartTime);
            }
            rpt.println("DataLoggerArchiveDisposition, restartLists " + this.restartTime);
            rpt.flush();
            return true;
        }
        else
        {
            return super.restartLists();
        }
    }

    
    //--------------------------------------------------------------------------------------
    protected void setDailyMorningMidnight()
    //--------------------------------------------------------------------------------------
    {
        // Passing null makes setLogMorningMidnight write today's bounds into dailyMorning and
        // dailyMidnight.
        this.setLogMorningMidnight(null);
    }
    
    
    //--------------------------------------------------------------------------------------
    private void setLogMorningMidnight(java.util.Date dateToSet)
    //--------------------------------------------------------------------------------------
    {
        // null sets the daily bounds for today, otherwise the log bounds for the given day
        Calendar cal = Calendar.getInstance();

        // Without a date the calendar keeps the current time, so the bounds come out as today's.
        if (dateToSet != null)
        {
            cal.setTime(dateToSet);
        }
        // Local midnight at the start of the day. Example: a point at 14:30 gives 00:00:00.000 of
        // that day here and 23:59:59.999 below.
        cal.set(Calendar.HOUR_OF_DAY,0);
        cal.set(Calendar.MINUTE,0);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);
        
        if (dateToSet == null)
        {
            dailyMorning = cal.getTime().getTime();
        }
        else
        {
            logMorning = cal.getTime().getTime();
        }
        
        // Last millisecond of the same day, so both bounds are inclusive.
        cal.set(Calendar.HOUR_OF_DAY,23);
        cal.set(Calendar.MINUTE,59);
        cal.set(Calendar.SECOND,59);
        cal.set(Calendar.MILLISECOND,999);

        if (dateToSet == null)
        {
            dailyMidnight = cal.getTime().getTime();
        }
        else
        {
            logMidnight = cal.getTime().getTime();
        }
    }

    
    //--------------------------------------------------------------------------------------
    private void transferInit()
    //--------------------------------------------------------------------------------------
    {
        numTransferInit++;
        this.transferNextPoint = 0;
        this.transferCount = 0;
        // Start time for the elapsed seconds reported when the device completes.
        this.transferT1 = System.currentTimeMillis();
        this.transferError = 0;
        // Both bounds at zero put the next point at or past the bucket end, so transferPlotData
        // computes fresh bounds before buffering it.
        this.transferMillisBucketBegin = 0;
        this.transferMillisBucketEnd = 0; // Force new bucket
    }

    
    //--------------------------------------------------------------------------------------
    public void transferEventBegin(DeltaTimeEvent changing)
    //--------------------------------------------------------------------------------------
    {
        // Only counted; nothing else changes when a transfer event begins.
        numTransferEventBegin++;
    }

    
    //--------------------------------------------------------------------------------------
    public void transferEventComplete(DeltaTimeEvent changing)
    //--------------------------------------------------------------------------------------
    {
        numTransferEventComplete++;
        // Reads transferScheduler, so a transfer must have set it before completion is reported.
        this.transferScheduler.lastCollectFinishTime = new Date();
        if (classBugs)
        {
            System.out.println("DataLoggerArchiveDisposition, transferEventComplete entry, event: " + changing + ", scheduler: " + this.transferScheduler + ", err: " + Integer.toHexString(this.transferError & 0xffff));
        }
        // Schedule changes run under this instance's lock, the same lock used by transferPlotData,
        // nextDailyCollection and beginDailyCollection.
        synchronized (this)
        {
            // End of initial population: every scheduler, not only the transferring one, is marked
            // finished at the job's stop time, then the instance switches to daily collection.
            if (this.initialPopulation)
            {
                this.updateTransferSchedulerEvent.deleteObserver(this);

                // The chained assignment stores one Date object in all three fields;
                // nextDailyCollection treats identical start and stop objects as nothing to
                // collect.
                this.transferScheduler.deferredUntilTime = this.transferScheduler.nextStartTime = this.transferScheduler.lastStopTime = changing.getStopTime();
                this.transferScheduler.nextLoggedDeviceName = " ";
                this.updateSchedulerDatabase(this.transferScheduler);

                DataLoggerArchiveScheduler loggerArchiveScheduler = null;

                Iterator iterator = schedulerMap.values().iterator();
                while(iterator.hasNext())
                {
                    loggerArchiveScheduler = (DataLoggerArchiveScheduler)iterator.next();
                    loggerArchiveScheduler.lastCollectFinishTime = new Date();
                    loggerArchiveScheduler.deferredUntilTime =loggerArchiveScheduler.nextStartTime = loggerArchiveScheduler.lastStopTime = changing.getStopTime();
                    loggerArchiveScheduler.nextLoggedDeviceName = " ";
                    this.updateSchedulerDatabase(loggerArchiveScheduler);
                }
                
                rpt.println("transferEventComplete(), initialPopulation for " + this.transferScheduler.toString() + " at " + new Date());
                
                this.transferJob = null;
                this.initialPopulation = false;
                this.dailyCollectionEvent.addObserver(this);
                beginDailyCollection();
                return;
            }
            
            // Clearing the job lets nextDailyCollection start the next logger.
            this.transferJob = null;
            
            // The expiry watchdog belongs to the finished job and is detached.
            this.jobExpirationEvent.deleteObserver(this);
            
            // Success advances the logger past the job's stop time and clears the resume device;
            // any recorded error instead defers it and keeps the old start for a retry.
            if (this.transferError == 0)
            {
                // Same single-object assignment as above, so this logger is skipped until
                // beginDailyCollection gives it new times.
                this.transferScheduler.deferredUntilTime = this.transferScheduler.nextStartTime = this.transferScheduler.lastStopTime = changing.getStopTime();
                this.transferScheduler.nextLoggedDeviceName = " "; // lastly
                rpt.println("transferEventComplete(), for " + this.transferScheduler.toString() + " at " + new Date());
                this.updateSchedulerDatabase(this.transferScheduler);
            }
            else
            {
                // The error text keeps the low 16 bits in hex; the -1 set by transferDeviceBegin
                // shows as 0xffff.
                this.transferScheduler.lastError = "0x" + Integer.toHexString(this.transferError & 0xffff) + " at " + new Date();
                this.transferScheduler.deferCollection();
                rpt.println("transferEventComplete(), defer " + this.transferScheduler.toString() + " at " + new Date());
            }

            rpt.flush();
        }
        
        if (classBugs)
        {
            System.out.println("DataLoggerArchiveDisposition, transferEventComplete exit, event: " + changing + ", scheduler: " + this.transferScheduler + ", err: " + Integer.toHexString(this.transferError & 0xffff));
        }
        // Outside the lock, the next pending logger, if any, is started.
        this.nextDailyCollection();
    }

    
    //--------------------------------------------------------------------------------------
    public void transferEventError(DeltaTimeEvent changing, int error)
    //--------------------------------------------------------------------------------------
    {
        numTransferEventError++;
        // Only recorded and counted; deferral decisions read transferError, not this field.
        this.transferEventError = error;
        if (classBugs)
        {
            System.out.println("DataLoggerArchiveDisposition, transferEventError " + changing + ", " + this.transferScheduler + ", err: " + Integer.toHexString(this.transferError & 0xffff));
        }
    }

    
    //--------------------------------------------------------------------------------------
    public void transferDeviceBegin(DeltaTimeEvent changing, String deviceName)
    //--------------------------------------------------------------------------------------
    {
        numTransferDeviceBegin++;
        // An error left by the previous device stops the whole job: transferError becomes -1 and
        // transferEventComplete is called with null; outside initial population the nonzero error
        // keeps it on the defer path, which never reads the event.
        if (transferError != 0)
        {
            if (transferJob != null)
            {
                System.out.println("DataLoggerArchiveDisposition, stopping transfer job on error: " + Integer.toHexString(this.transferError & 0xffff));
                try
                {
                    this.transferError = -1;
                    this.transferScheduler.lastError = "0x" + Integer.toHexString(this.transferError & 0xffff) + " at " + new Date();
                    this.transferScheduler.lastCollectFinishTime = new Date();
                    transferJob.stop();
                    this.transferEventComplete(null); // the error path defers collection
                    // Reset so the next job's first device starts clean.
                    this.transferError = 0; 
                }
                catch(Exception e)
                {
                    numTransferDeviceBeginException++;
                    System.out.println("DataLoggerArchiveDisposition, stopping transfer job exception: " + e);
                }
            }
            // With an error pending, this device is not prepared, whether or not a job was
            // running.
            return;
        }
        
        // A new device starts with an empty buffer and bucket bounds that force recomputation.
        this.transferInit();
        transferDeviceName = deviceName;
        // Saving the device name lets a later job resume here through DataLoggerAllRequest if this
        // one is cut off.
        this.transferScheduler.nextLoggedDeviceName = deviceName;
        this.updateSchedulerDatabase(this.transferScheduler);
    }

    
    //--------------------------------------------------------------------------------------
    public synchronized void transferPlotData(Object source, Date startTime, CollectionContext context, int error, int numberPoints, long[] microSecs, short[] status, double[] values)
    //--------------------------------------------------------------------------------------
    {
        numTransferPlotData++;

        // bookkeeping here then screen
        transferCount += numberPoints;
        // A repeated code counts up and a new code restarts the count. Example: the first call
        // with code E sets transferError to E with a count of 0; the 12th consecutive call with E
        // brings the count to 11, which is over 10, defers the logger and drops that call's
        // points.
        if (error != 0)
        {
            this.transferScheduler.errorCount++;
            this.transferScheduler.lastError  = "0x" + Integer.toHexString(error & 0xffff) + " at " + startTime;
            if ((error & 0xff00) == 0x10)
            {
                this.transferError = 0;
                error = 0; // reset error but keep this bucket
            }
            else if (error == this.transferError)
            {
                transferErrorConsecutive++;
            }
            else
            {
                this.transferErrorConsecutive = 0;
                this.transferError = error;
            }
            if (this.transferErrorConsecutive > 10)
            {
                System.out.println("DataLoggerArchiveDisposition, deferring on consecutive error " + Integer.toHexString(error & 0xffff) + " " + this.transferScheduler);
                this.transferScheduler.deferCollection();
                // Returning here drops this batch; the error left in transferError still stops the
                // job at the next device.
                return;
            }
        }
        else
        {
            // A successful batch adds to the logger's point and ok counts and ends any error
            // streak.
            this.transferScheduler.pointCount += numberPoints;
            this.transferScheduler.okCount++;
            this.transferErrorConsecutive = 0;
        }

        long millis = 0;
        try 
        {
            // Initial population skips screening and buffers every point.
            if (!this.initialPopulation)
            {
                // Screen the points against the scheduled window and the minimum spacing
                boolean aProblem = false;
                // Window and spacing in microseconds to match the incoming times. Example: 300
                // seconds gives 300 * 1000 * 1000 = 300,000,000 microseconds, which still fits in
                // an int.
                long startAcceptableMicros = this.transferScheduler.nextStartTime.getTime() * 1000;
                long stopAcceptableMicros = this.transferScheduler.lastStopTime.getTime() * 1000;
                long minimumDeltaMicros = this.archiveMinimumDeltaSeconds * 1000 * 1000;
                String log = null;
                // Stops at the first point outside the window or closer than the spacing to its
                // predecessor; only then is the batch rebuilt.
                for (int ii=0;ii<numberPoints;ii++)
                {
                    if (microSecs[ii] < startAcceptableMicros || microSecs[ii] > stopAcceptableMicros)
                    {
                        aProblem = true;
                        log = "point number[" + ii + "], value " + microSecs[ii] + " is not between start and stop times " + startAcceptableMicros + ", " + stopAcceptableMicros + "\r\n";
                        log +=  "ii: " + new Date(microSecs[ii]/1000) + "\r\n";
                        log +=  "min: " + new Date(startAcceptableMicros/1000) + "\r\n";
                        log +=  "max: " + new Date(stopAcceptableMicros/1000);
                        break;
                    }
                    else if (ii > 0 && microSecs[ii] - microSecs[ii-1] < minimumDeltaMicros)
                    {
                        aProblem = true;
                        log = "point number[" + ii + "] less than " + minimumDeltaMicros + " min micros\r\n";
                        log += "ii: " + new Date(microSecs[ii]/1000) + "\r\n";
                        log += "prev: " + new Date(microSecs[ii-1]/1000);
                        break;
                    }
                }
                // Rebuild: times are sorted and kept only if inside the window and more than the
                // spacing after the last kept time, with the first one measured against zero.
                if (aProblem)
                {
                    numTimeAdjustmentComplaint++;
                    StringBuffer sb = new StringBuffer();
                    sb.append("DataLoggerArchiveDisposition, unexpected transfer overflow, " + source);
                    sb.append("\r\n" + log);
                    sb.append("\r\n\ttransferMillis.length: " + this.transferMillis.length + ", transferNextPoint: " + transferNextPoint);
                    sb.append("\r\n\tmicroSecs.length: " + microSecs.length + ", numberPoints: " + numberPoints);
                    sb.append("\r\n\tbucketSize: " + this.bucketSize + ", initialPopulation: " + this.initialPopulation + ", inDailyCollection: " + this.inDailyCollection);
                    sb.append("\r\n\ttransferJob: " + this.transferJob);
                    for (int jj=0;jj<numberPoints;jj++)
                    {
                        sb.append("\r\n\t" + jj + ": " + new Date(microSecs[jj]/1000) + ", " + values[jj]);
                    }
                    // Sorting a copy leaves the original times intact for the value lookup below.
                    long[] copyOfm = new long[numberPoints];
                    for (int jj=0;jj<numberPoints;jj++)
                    {
                        copyOfm[jj] = microSecs[jj];
                    }
                    Arrays.sort(copyOfm);
                    long lastOne = 0;
                    List list = new LinkedList();
                    for (int jj=0;jj<numberPoints;jj++)
                    {
                        if (copyOfm[jj] >= startAcceptableMicros
                          && copyOfm[jj] <= stopAcceptableMicros
                          && copyOfm[jj] - lastOne > minimumDeltaMicros)
                        {
                            list.add(new Long(copyOfm[jj]));
                            lastOne = copyOfm[jj];
                        }
                    }

                    long[] newMicros = new long[list.size()];
                    double[] newValues = new double[list.size()];
                    Iterator iterator = list.iterator();
                    int ii = 0;
                    long lv = 0;
                    sb.append("\r\nSorting and checking");
                    while(iterator.hasNext())
                    {
                        lv = (Long) iterator.next();
                        newMicros[ii] = lv;
                        // Each kept time takes its value from the first original point with
                        // exactly that time.
                        for (int jj=0; jj<numberPoints; jj++)
                        {
                            if (lv == microSecs[jj])
                            {
                                newValues[ii] = values[jj];
                                sb.append("\r\n\t\t" + jj + ": " + new Date(lv/1000) + ", " + values[jj]);
                                ii++;
                                break;
                            }
                        }
                    }
                    // The screened arrays replace the parameters for the bucketing loop, and the
                    // details stay in lastTimeAdjustmentComplaint.
                    numberPoints = ii;
                    microSecs = newMicros;
                    values = newValues;                    
                    sb.append("\r\nSending on " + numberPoints + " points");
                    this.lastTimeAdjustmentComplaint = sb.toString();
                }
            }
            
            // Process
            for (int ii=0;ii<numberPoints;ii++)
            {
                millis = microSecs[ii] / 1000;
                // A new bucket starts when the buffer is full, a point goes back before the bucket
                // start, or a point reaches the bucket end; the filled bucket is written first.
                if (this.transferNextPoint >= this.bucketSize // overflow
                    || millis < transferMillisBucketBegin // jumped backwards
                    || millis >= transferMillisBucketEnd) // time to write out bucket
                {                    
                    numTransferBucketEnd++;
                    if(this.transferNextPoint != 0)
                    {
                        this.transferWriteBucket();
                    }
                    // Month bucket from the first of the point's month up to one millisecond
                    // before the next month.
                    if (this.initialPopulation)
                    {
                        // snap to the month
                        this.transferCalendarBucketBegin = Calendar.getInstance();
                        this.transferCalendarBucketBegin.setTime(new Date(millis));
                        this.transferCalendarBucketBegin.set(Calendar.DAY_OF_MONTH,1);
                        this.transferCalendarBucketBegin.set(Calendar.HOUR_OF_DAY,0);
                        this.transferCalendarBucketBegin.set(Calendar.MINUTE,0);
                        this.transferCalendarBucketBegin.set(Calendar.SECOND,0);
                        this.transferCalendarBucketBegin.set(Calendar.MILLISECOND,0);
                        this.transferMillisBucketBegin = this.transferCalendarBucketBegin.getTime().getTime();
                        this.transferCalendarBucketBegin.add(Calendar.MONTH,1);
                        this.transferMillisBucketEnd = this.transferCalendarBucketBegin.getTime().getTime() - 1;
                    }
                    else
                    {
                        // snap to the day
                        this.setLogMorningMidnight(new Date(millis));
                        // Day bounds from setLogMorningMidnight, inclusive at both ends.
                        this.transferMillisBucketBegin = this.logMorning;
                        this.transferMillisBucketEnd = this.logMidnight;
                    }
                }
                // The point is stored after any bucket change, so it always opens or extends the
                // current bucket.
                this.transferMillis[this.transferNextPoint] = millis;
                this.transferValues[this.transferNextPoint++] = values[ii];
                
            } // end for loop
        }
        catch(Exception e)
        {
            // Any failure in screening or bucketing is reported with the incoming and queued
            // times; this call's points are not retried, and only the first failure is mailed.
            numExceptionComplaint++;
            StringBuffer sb = new StringBuffer();
            sb.append("\r\nDataLoggerArchiveDisposition, transferPlotData exception, " + source + ", " + e);
            sb.append("\r\n\ttransferMillis.length: " + this.transferMillis.length + ", transferNextPoint: " + transferNextPoint);
            sb.append("\r\n\tmicroSecs.length: " + microSecs.length + ", numberPoints: " + numberPoints);
            sb.append("\r\n\tbucketSize: " + this.bucketSize + ", initialPopulation: " + this.initialPopulation + ", inDailyCollection: " + this.inDailyCollection);
            sb.append("\r\n\ttransferJob: " + this.transferJob);
            sb.append("\r\n\ttransferMillisBucketBegin: " + this.transferMillisBucketBegin + ", " + new Date(this.transferMillisBucketBegin));
            sb.append("\r\n\ttransferMillisBucketBegin: " + this.transferMillisBucketEnd + ", " + new Date(this.transferMillisBucketEnd));
            sb.append("\r\n\tincoming:");
            for (int ii=0;ii<numberPoints;ii++)
            {
                sb.append("\r\n\t\t" + new Date(microSecs[ii]/1000) + ", " + microSecs[ii]);
            }
            sb.append("\r\n\tqueued:");
            for (int ii=0;ii<transferNextPoint;ii++)
            {
                sb.append("\r\n\t\t" + new Date(this.transferMillis[ii]) + ", " + this.transferMillis[ii]);
            }
            this.lastExceptionComplaint = sb.toString();
            e.printStackTrace();
            if (!this.oneTimeExceptionMail)
            {
                this.oneTimeExceptionMail = true;
                Monitor.alertEngineMail("DataLoggerArchiveDisposition",this.lastExceptionComplaint);
            }
        }
    }

    
    //--------------------------------------------------------------------------------------
    @Override
    public void logIt(int loggedPoints, Date[] times, double[] values, DataLoggerRecord dataLoggerRecord)
    //--------------------------------------------------------------------------------------
    {
        // Only SDA mode uses the path below; every other mode goes to the base logger.
        if (!sdaArchive)
        {
            super.logIt(loggedPoints,times,values,dataLoggerRecord);
            return;
        }
        // Zero points writes nothing, which also ends the recursion below.
        if (loggedPoints == 0)
        {
            return;
        }
        numLogBlob++;
        int numPoints = loggedPoints;
        // Determine month index
        int index = getMonthMappingIndex(times[0].getTime());
        try
        {
            if (times[numPoints - 1].getTime() > this.monthMappingValues[index + 1]) // > means contains an end point on next month
            {
                // Split at the month boundary and log each part recursively
                int logIndex = 0;
                // Counts points up to and including the next month's first millisecond. Example:
                // ten points whose first six are at or before the boundary become a call with 6
                // points and then one with 4.
                for (int ii = 0;ii<loggedPoints;ii++)
                {
                    if (times[ii].getTime() <= this.monthMappingValues[index + 1])
                    {
                        logIndex++;
                    }
                    else
                    {
                        break;
                    }
                }
                this.logIt(logIndex,times,values,dataLoggerRecord);
                // reset times and values here
                int remaining = loggedPoints - logIndex;
                // The remainder is moved to the front of the caller's arrays, overwriting them, so
                // the second call starts at index 0.
                for (int ii=0;ii<remaining;ii++)
                {
                    times[ii] = times[logIndex+ii];
                    values[ii] = values[logIndex+ii];
                }
                this.logIt(remaining,times,values,dataLoggerRecord);
                return;
            }
        }
        catch(Exception e)
        {
            // A failure while splitting prints diagnostics and drops the whole call.
            numLogItException++;
            System.out.println("DataLoggerArchiveDisposition, " + e);
            System.out.println("loggedPoints: " + loggedPoints + (values == null ? ", values null" : (", values: " + Integer.toString(values.length))) + (times == null ? ", times null" : (", times: " + Integer.toString(times.length))) + "\r\n\trecord: " + dataLoggerRecord + (this.monthMappingValues == null ? ", monthMappingValues null" : (", monthMappingValues: " + this.monthMappingValues.length)) + ", monthMappingIndex: " + index);
            e.printStackTrace();
            return;
        }

        // One bucket covers the points from the first to the last time, named by the record's
        // logName.
        DataLoggerQueuedWriteBucket bucket = new DataLoggerQueuedWriteBucket();
        bucket.points = numPoints;
        bucket.t1 = times[0].getTime();
        bucket.t2 = times[numPoints - 1].getTime();
        double v1 = Double.MAX_VALUE;
        double v2 = -Double.MAX_VALUE;
        // Sixteen bytes per point, a long time then the value's double bits. Example: 288 points
        // need 4608 bytes before compression.
        AcnetMessage msg = new AcnetMessage(numPoints << 4);
        bucket.loggedName = dataLoggerRecord.logName;
        bucket.loggedEvent = "i";
        bucket.circularKey = 0;

        for (int ii = 0;ii<numPoints;ii++)
        {
            try
            {
                msg.putNextLong(times[ii].getTime());
                msg.putNextLong(Double.doubleToLongBits(values[ii]));
                // Only values above -Double.MAX_VALUE can become v1. v2 starts at -Double.MAX_VALUE
                // and keeps that value when no sample is larger.
                if (values[ii] < v1 && values[ii] > -Double.MAX_VALUE)
                {
                    v1 = values[ii];
                }
                if (values[ii] > v2 && values[ii] < Double.MAX_VALUE)
                {
                    v2 = values[ii];
                }
            }
            catch(Exception e)
            {
                numLogItBlobException++;
                System.out.println("DataLoggerArchiveDisposition blob copy, numPoints: " + numPoints + ", ii: " + ii + (values == null ? ", values null" : (", values: " + Integer.toString(values.length))) + (times == null ? ", times null" : (", times: " + Integer.toString(times.length))) + (msg == null ? ", blob is null" : msg.toString()) );  
                e.printStackTrace();
                return;
            }
        }
        byte[] msgBytes = msg.getMessage();
        numCompressBlobWrite++;
        // The deflate output is gathered in steps of a buffer the size of the uncompressed blob;
        // compressedSize is the number of bytes actually produced and is copied into an exact-size
        // array below.
        byte[] moreBytes = new byte[msg.getMessageSize()];
        Deflater compresser = new Deflater();
        compresser.setInput(msgBytes);
        compresser.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(moreBytes.length);
        while (!compresser.finished())
            out.write(moreBytes, 0, compresser.deflate(moreBytes));
        int compressedSize = out.size();
        compresser.end();
        uncompressedBytes += msg.getMessageSize();
        compressedBytes += compressedSize;
        byte[] compressedBytes = new byte[compressedSize];
        System.arraycopy(out.toByteArray(),0,compressedBytes,0,compressedSize);
        AcnetMessage msgx = new AcnetMessage(compressedBytes,compressedSize);
        // Every deflated blob written here gets flags 1, so these rows differ from the flags = 0
        // rows the compression query selects.
        bucket.flags = 1;
        bucket.blob = msgx;
        bucket.v1 = v1;
        bucket.v2 = v2;

        // A bucket outside the mapped months is counted and dropped instead of written.
        if (index >= 0)
        {
            // Same month index as computed above, since t1 is the first point's time.
            bucket.updateStatement = this.dataUpdate[this.getMonthMappingIndex(bucket.t1)];
            // Hands the bucket, with its month's replace statement, to the single-bucket logIt.
            this.logIt(bucket);
        }
        else
        {
            numBadBucketTime++;
            this.lastBadBucketTime = new Date(bucket.t1).toString();
        }
        this.transferNextPoint = 0;
    } // end logIt() primary for SDA archive
    

    //--------------------------------------------------------------------------------------
    @Override
    public PreparedStatement getUpdateStatement(long t1, int numPoints)
    //--------------------------------------------------------------------------------------
    {
        // Returns the statement for t1's month only; t1 outside the mapped months gives index -1
        // and an ArrayIndexOutOfBoundsException. numPoints is not read.
        return this.dataUpdate[this.getMonthMappingIndex(t1)];
    }
    
    
    //--------------------------------------------------------------------------------------
    public boolean transferProceed(DeltaTimeEvent changing, String deviceName)
    //--------------------------------------------------------------------------------------
    {
        // Skip devices that already have enough archived points for the day being collected
        Long getKey = new Long(changing.getStartTime().getTime() + 1);
        
        // The lookup key is the event's start time plus one millisecond. With no counts for that
        // key every device proceeds; otherwise a device whose last written count is 250 or more is
        // skipped.
        if (!this.dailyCountsDays.containsKey(getKey))
        {
            numTransferProceedNoMap++;
            return true; // nothing there so go for it
        }
        this.dailyCounts = this.dailyCountsDays.get(getKey);
        Integer ip = this.dailyCounts.get(deviceName);
        if (ip != null && ip.intValue() >= 250){
            numTransferProceedSkip++;
            return false; // has enough stored records
        }
        numTransferProceed++;
        return true;
    }
    //--------------------------------------------------------------------------------------
    private void transferWriteBucket()
    //--------------------------------------------------------------------------------------
    {
        numTransferWriteBucket++;
        DataLoggerQueuedWriteBucket bucket = new DataLoggerQueuedWriteBucket();
        numQueuedWriteBucket.incrementAndGet();
        int numPoints = this.transferNextPoint;
        bucket.points = numPoints;

        // do count for this bucket
        if (this.inDailyCollection)
        {
            // The count map for the bucket's day is fetched, or created empty, only when the
            // bucket start differs from the one last used.
            if (this.transferMillisBucketBeginDailyCounts != this.transferMillisBucketBegin)
            {
                this.transferMillisBucketBeginDailyCounts = this.transferMillisBucketBegin;
                Long getKey = new Long(this.transferMillisBucketBegin);
                if (!this.dailyCountsDays.containsKey(getKey))
                {
                    numDailyCountsDaysCreate++;
                    this.dailyCountsDays.put(getKey, new HashMap());
                }
                this.dailyCounts = this.dailyCountsDays.get(getKey);
            }
            Integer ip = this.dailyCounts.get(this.transferDeviceName);
            // Skips a bucket no larger than what is already recorded for this device and day.
            // Example: with 288 recorded, a 200-point bucket is dropped and the buffer emptied; a
            // 290-point bucket is written and 290 recorded.
            if (ip != null && ip.intValue() >= numPoints){
                numAlreadyArchived++;
                this.lastAlreadyArchived = this.transferDeviceName + ", " + ip.intValue() + " >= " + numPoints;
                if (classBugs)
                {
                    System.out.println(this.lastAlreadyArchived + (new Date(this.transferMillisBucketBegin)));
                }
                this.transferNextPoint = 0;
                return;
            }
            this.dailyCounts.put(this.transferDeviceName, new Integer(numPoints));
        }

        // bucket
        if (this.initialPopulation)
        {
            // Month buckets span their actual first and last points; day buckets span the whole
            // day, so with the (name, t2) key each device keeps one row per day.
            bucket.t1 = this.transferMillis[0];
            bucket.t2 = this.transferMillis[numPoints - 1];
        }
        else
        {
            bucket.t1 = this.transferMillisBucketBegin;
            bucket.t2 = this.transferMillisBucketEnd;
        }
        double v1 = Double.MAX_VALUE;
        double v2 = -Double.MAX_VALUE;
        AcnetMessage msg = new AcnetMessage(numPoints << 4);
        bucket.loggedName = this.transferDeviceName;
        bucket.loggedEvent = this.transferPeriod.toTerseString();
        bucket.circularKey = 0;

        for (int ii=0;ii<numPoints;ii++)
        {
            msg.putNextLong(this.transferMillis[ii]);
            msg.putNextLong(Double.doubleToLongBits(this.transferValues[ii]));
            // Same v1/v2 rule as in logIt: v1 only takes values above -Double.MAX_VALUE, and v2
            // only takes values below Double.MAX_VALUE.
            if (this.transferValues[ii] < v1 && this.transferValues[ii] > -Double.MAX_VALUE)
            {
                v1 = this.transferValues[ii];
            }
            if (this.transferValues[ii] > v2 && this.transferValues[ii] < Double.MAX_VALUE)
            {
                v2 = this.transferValues[ii];
            }
        }
        // compress
        numCompressBlobWrite++;
        byte[] uncompressed = msg.getMessage();
        byte[] moreBytes = new byte[msg.getMessageSize()];
        Deflater compresser = new Deflater();
        compresser.setInput(uncompressed);
        compresser.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(moreBytes.length);
        while (!compresser.finished())
            out.write(moreBytes, 0, compresser.deflate(moreBytes));
        int compressedSize = out.size();
        compresser.end();
        
        uncompressedBytes += msg.getMessageSize();
        compressedBytes += compressedSize;
        
        byte[] compressedBytes = new byte[compressedSize];
        System.arraycopy(out.toByteArray(),0,compressedBytes,0,compressedSize);
        AcnetMessage msgx = new AcnetMessage(compressedBytes,compressedSize);
        bucket.flags = 1;
        bucket.blob = msgx;
        bucket.v1 = v1;
        bucket.v2 = v2;
        
        // The table comes from the first buffered point; for a day bucket this is the same month
        // as the bucket bounds.
        int index = getMonthMappingIndex(this.transferMillis[0]);
        if (index >= 0)
        {
            
            bucket.updateStatement = this.dataUpdate[this.getMonthMappingIndex(this.transferMillis[0])];
            this.logIt(bucket);
        }
        else
        {
            numBadBucketTime++;
            this.lastBadBucketTime = new Date(this.transferMillis[0]).toString();
        }
        
        // The buffer is emptied whether the bucket was queued or dropped.
        this.transferNextPoint = 0;
    }
    
    //--------------------------------------------------------------------------------------
    public boolean transferDeviceComplete(DeltaTimeEvent changing, String deviceName)
    //--------------------------------------------------------------------------------------
    {
        numTransferDeviceComplete++;
        // Writes out whatever is still buffered for the device.
        if(this.transferNextPoint > 0)
        {
            this.transferWriteBucket();
            if (classBugs)
            {
                System.out.println("DataLoggerArchiveDisposition, complete: " + deviceName + ", " + this.transferDeviceName + ", count: " + this.transferCount + ", err: " + Integer.toHexString(this.transferError) + ", numErr: " + this.numTransferError + ", numEventErr: " + this.numTransferEventError + "\r\ntotalBuckets: " + this.numTransferWriteBucket + ", in: " + ((System.currentTimeMillis() - this.transferT1) / 1000) + " secs");
            }
        }
        // False while the logger is deferred past now, as after an error streak in
        // transferPlotData; true otherwise.
        if (this.transferScheduler.deferredUntilTime.getTime() > System.currentTimeMillis())
        {
            numTransferDeviceCompleteDeferred++;
            return false;
        }
        return true;
    }
    
    //--------------------------------------------------------------------------------------
    @Override
    public int getMaxBucketSize()
    //--------------------------------------------------------------------------------------
    {
        return MAX_BUCKET_SIZE;
    }

    
    //--------------------------------------------------------------------------------------
    @Override
    public boolean restoreConnection()
    //--------------------------------------------------------------------------------------
    {
        // Always the local datalogger database through the MySQL JDBC driver.
        String connectString = "jdbc:mysql://localhost/datalogger";
        try
        {
            boolean makeAConnect = false;
            // Reconnects when there is no connection, it reports closed, or a trivial query on it
            // fails.
            if (connection == null)
            {
                makeAConnect = true;
            }
            else
            {
                try
                {
                    if (connection.isClosed())
                    {
                        makeAConnect = true;
                    }
                    else
                    {
                        Statement stmt = connection.createStatement();
                        stmt.executeQuery("show status"); // check that the connection still works
                        makeAConnect = false;
                        stmt.close();
                    }
                }
                catch(Exception sqe)
                {
                    makeAConnect = true;
                }
            }
            
            if (makeAConnect)
            {
                numRestoreConnectionTry++;
                System.out.println("DataLoggerArchiveDisposition, connect to " + connectString);

                String user = "datalogger";
                String password = "<db-password>";
                // Driver options: automatic reconnection, and jdbcCompliantTruncation off so
                // values too long for a column do not raise errors.
                String autoReconnect = "true";
                String jdbcCompliantTruncation = "false";
                
                
                Properties connectProperties = new Properties();
                connectProperties.put("user",user);
                connectProperties.put("password",password);
                connectProperties.put("autoReconnect",autoReconnect);
                connectProperties.put("jdbcCompliantTruncation",jdbcCompliantTruncation);
                
                // The new connection replaces the shared field, and the month and scheduler
                // statements are recompiled for it.
                connection = DriverManager.getConnection(connectString,connectProperties);
                this.prepareStatementsAgain();
                
                numRestoreConnectionSuccess++;
            }
            
            // True means a working connection, whether reused or new.
            return true;
        }
        catch (Exception sqe)
        {
            // Failure is mailed and reported as false; anotherQueryDatabase then ends its fetch.
            panicMail(this,"DataLoggerArchiveDisposition, cannot get connection for " + connectString + ", " + sqe,true,true,true);
            return false;
        }
    }
    
    //--------------------------------------------------------------------------------------
    private void prepareStatementsAgain() throws SQLException
    //--------------------------------------------------------------------------------------
    {
        // Statements belong to the connection they were prepared on, so a new connection needs
        // new ones. Before prepareMonthMapping has run there is nothing to prepare.
        if (this.dataUpdate == null || this.preparedDataGet == null || this.preparedDataUpdate == null)
        {
            return;
        }
        // Only the scheduler and per-month replace statements are recreated; reads prepare their
        // own statement per query.
        this.schedulerUpdate = connection.prepareStatement("replace into archive_schedule (loggerName, skipThisLogger, lastStopTime, nextStartTime, deferredUntilTime, nextLoggedDeviceName) values (?,?,?,?,?,?) ");
        for (int i=0;i<this.numMonthsMapped;i++)
        {
            this.dataUpdate[i] = connection.prepareStatement(this.preparedDataUpdate[i]);
        }
    }

    //--------------------------------------------------------------------------------------
    @Override
    public void update(DataEvent changing, DataEvent whatEvent)
    //--------------------------------------------------------------------------------------
    {
        // Dispatch by the identity of the firing event; only the first matching branch runs.
        if (changing == this.restoreConnectionEvent)
        {
            numRestoreConnectionEvent++;
            this.restoreConnection();
        }

        else if (changing == this.fetchCleanupEvent)
        {
            DataLoggerReturn.fetchCleanup(this);
        }

        else if (changing == this.updateTransferSchedulerEvent)
        {
            numUpdateTransferSchedulerEvent++;
            // Saves the current transfer's scheduler so its last begun device survives a restart.
            this.updateSchedulerDatabase(this.transferScheduler);
        }
        
        else if (changing == this.tommorrowEvent)
        {
            numTommorrowEvent++;
            // Midnight: today's bounds are recomputed and a timer is armed for the following
            // midnight before the day's collection begins.
            this.setDailyMorningMidnight();
            this.tommorrowEvent = new AbsoluteTimeEvent(new Date(this.dailyMidnight + 1));
            this.tommorrowEvent.addObserver(this);
            
            rpt.println("delay daily collection while EStats finishes logger fetch reports");
            try
            {
                // Blocks the thread delivering this event for 300,000 ms; an interrupt just ends
                // the wait early.
                Thread.sleep(300000); // 5 minutes
            }
            catch (InterruptedException e){}

            this.beginDailyCollection();
        }
        else if (changing == this.dailyCollectionEvent)
        {
            numDailyCollectionEvent++;
            this.nextDailyCollection();
        }
        
        else if (changing == this.jobExpirationEvent)
        {
            numJobExpirationEvent++;
            System.out.println("DataLoggerArchiveDisposition, jobExpirationEvent");
            if (transferJob == null)
            {
                System.out.println("\tno transferJob to stop");
            }
            else
            {
                System.out.println("DataLoggerArchiveDisposition, stopping transfer job on job expiration event " + this.jobExpirationEvent.getDate());
                try
                {
                    // -2 marks expiry and shows as 0xfffe in lastError; the nonzero value makes
                    // transferEventComplete defer the logger, then it is reset.
                    this.transferError = -2;
                    this.transferScheduler.lastError = "0x" + Integer.toHexString(this.transferError & 0xffff) + " at " + new Date();
                    this.transferScheduler.lastCollectFinishTime = new Date();
                    transferJob.stop();
                    this.transferEventComplete(null); // the error path defers collection
                    this.transferError = 0;
                }
                catch(Exception e)
                {
                    numJobExpirationException++;
                    System.out.println("DataLoggerArchiveDisposition, jobExpirationEvent: " + e);
                }
            }
        }

        else if (changing == this.initialPopulationEvent)
        {
            numInitialPopulationEvent++;
            // One-shot: detached before the job starts, and the schedule-saving timer is attached
            // for the job's duration.
            this.initialPopulationEvent.deleteObserver(this);
            this.updateTransferSchedulerEvent.addObserver(this);

            try
            {
                if (this.transferUser == null)
                {
                    this.transferUser = DaqWho.getEngineDaqUser("ArchiveInitialPopulation");
                }

                // Initial population always transfers this one logger name.
                String loggerName = "ArkIv"; 
                
                DataLoggerSource dls = DataLoggerSource.get(loggerName);
                this.transferScheduler = getArchiveScheduler(loggerName);
                DataLoggerArchiveDisposition dld = this;

                Calendar endCal;
                Calendar startCal;
                DeltaTimeEvent period = null;
                DaqJobControl jobControl = null;
                DataLoggerAllRequest jobRequest = null;
                
                System.out.println("DataLoggerArchiveDisposition, beginning with archive initial start time");
                endCal = Calendar.getInstance();
                // Fixed end of the initial period; the start is the configured initial year, month
                // and day at midnight.
                endCal.set(2003,Calendar.JANUARY,5,23,59,59);
                startCal = Calendar.getInstance();
                startCal.set(this.archiveInitialYear,this.archiveInitialMonth,1,0,0,0);
                startCal.set(Calendar.DATE,this.archiveInitialDay);
                period = new DeltaTimeEvent(startCal.getTime(),endCal.getTime());

                // Continue where the previous run left off
                jobRequest = new DataLoggerAllRequest(null,null);
                this.transferScheduler.lastCollectStartTime = new Date();
                if (!this.forceInitialAllDevices)
                {
                    System.out.println("DataLoggerArchiveDisposition, beginning where last left off");
                    // Resumes from the stored device unless start and stop are the same Date
                    // object, the marker transferEventComplete leaves after finishing.
                    if (transferScheduler.lastStopTime != transferScheduler.nextStartTime)
                    {
                        String justDeviceName = transferScheduler.nextLoggedDeviceName;
                        System.out.println("DataLoggerArchiveDisposition, continuing with device " + justDeviceName + " from " + transferScheduler.nextStartTime);
                        jobRequest = new DataLoggerAllRequest(null,justDeviceName);
                    }
                }
                
                System.out.println(dls.toString());
                System.out.println(dld.toString());
                System.out.println(jobRequest.toString());
                System.out.println(period.toString());
                System.out.println("DataLoggerTransfer main() period: " + period);

                jobControl = new DaqJobControl(null,null,null,true);
                System.out.println(jobControl.toString());
                transferJob = new DaqJob(dls,dld,jobRequest, period, this.transferUser, jobControl);
                System.out.println(transferJob.toString());
                transferJob.setLocalJob();
                this.transferEventError = 0;
                // Exceptions while building or starting the job are only counted and printed.
                transferJob.start();
                
            }
            catch(Exception e)
            {
                numInitialPopulationException++;
                System.out.println("DataLoggerArchiveDisposition initial population " + e);
                e.printStackTrace();
            }
        }
    } // end update()

    
    //--------------------------------------------------------------------------------------
    @Override
    public synchronized DataLoggerAnotherQuery logGet(String name, long t1,long t2, DataLoggerReturn returnTo, String loggedEvent, int flags)
    //--------------------------------------------------------------------------------------
    {
        numLogGet++;
        // Names are matched in upper case without surrounding spaces.
        name=name.toUpperCase().trim();
        logGetPrep(name);
        
        if (classBugs)
        {
            System.out.println("DataLoggerArchiveDisposition, logGet " + name + ", t1: " + new Date(t1) + ", t2: " + new Date(t2));
        }
        // Before startup finishes the fetch gets error -8894 and no query object.
        if (!this.initializationComplete)
        {
            returnTo.fetchError(-8894);
            return null;
        }

        int aBegin = 0;
        int aEnd = 0;
        // Finds the last month starting at or before t1 and at or before t2. Example: with three
        // month starts, t1 in the first month and t2 in the third give aBegin 0 and aEnd 2; a time
        // before every month leaves index 0.
        for (int ii=0;ii<this.numMonthsMapped;ii++)
        {
            if (t1 >= this.monthMappingValues[ii])
            {
                aBegin = ii;
            }
            if (t2 >= this.monthMappingValues[ii])
            {
                aEnd = ii;
            }
        }
        if (classBugs)
        {
            System.out.println("DataLoggerArchiveDisposition, aBegin: " + aBegin + ", aEnd: + " + aEnd);
        }
        // Returns the query state that anotherQueryDatabase advances month by month over that
        // index range.
        return new Results(name,t1,t2,returnTo,0,aBegin,aEnd,this,null,-1);
    }
    
    
    //--------------------------------------------------------------------------------------
    public void anotherQueryDatabase(Results results)
    //--------------------------------------------------------------------------------------
    {
        // Queries month tables in turn, returning buckets until the fetch is full or the range is done
        if (!results.isComplete && !results.queryInProgress)
        {
            if (classBugs)
            {
                System.out.println("DataLoggerArchiveDisposition, anotherQueryDatabase entry");
            }
            PreparedStatement statement = null;
            ResultSet rs = null;
            // The outer loop exists for the exception handler; a normal pass always leaves by
            // break or return.
            while (true)
            {
                try
                {
                    while (!results.isComplete)
                    {
                        boolean anyResults = false;
                        // The progress flags also block re-entry through the guard at the top.
                        results.countQueries++;
                        results.queryInProgress = true;
                        results.queryExecuting = true;
                        results.queryEmptying = false;
                        
                        // Each query prepares its own statement for the month table, so concurrent
                        // fetches cannot close each other's results.
                        statement = connection.prepareStatement(this.preparedDataGet[results.archiveIndex]);
                        {
                            // Execution is serialized with schedule saves on the shared
                            // connection; rows are read outside the lock.
                            synchronized(this.fetchCleanupEvent)
                            {
                                if (classBugs)
                                {
                                    System.out.println("DataLoggerArchiveDisposition, anotherQuery name: " + results.loggedName + ", bt2: " + new Date(results.bt2) + ", points: " + results.totalPoints);
                                }
                                statement.setString(1,results.loggedName);
                                // bt2 is the resume bound, so only rows ending after what was
                                // already returned come back.
                                statement.setLong(2,results.bt2);
                                rs = statement.executeQuery();
                                results.queryExecuting = false;
                                results.queryEmptying = true; }
                        }
                        
                        boolean hasData = true;
                        if (classBugs)
                        {
                            System.out.println("DataLoggerArchiveDisposition, start loop getting results");
                        }
                        while (hasData && !results.isComplete)
                        {
                            if (classBugs)
                            {
                                System.out.println("DataLoggerArchiveDisposition, try rs.next() on index " + results.archiveIndex);
                            }
                            try
                            {
                                hasData = rs.next();
                            }
                            catch(Exception rsex)
                            {
                                // A closed result set ends this month's rows; any other error goes
                                // to the outer handler.
                                if (rsex.toString().indexOf("ResultSet closed") != -1)
                                {
                                    numAnotherQueryDatabaseResultSetClosed++;
                                    hasData = false;
                                    if (classBugs)
                                    {
                                        System.out.println("DataLoggerArchiveDisposition, caught ResultSet closed on index " + results.archiveIndex);
                                    }
                                    Thread.dumpStack();
                                }
                                else
                                {
                                    numAnotherQueryDatabaseException++;
                                    throw rsex;
                                }
                            }
                            if (hasData)
                            {
                                results.countBuckets++;
                                // fill takes one bucket row; a true result stops reading this
                                // month.
                                boolean processNow = results.fill(rs, results.bt2, results.t2);
                                // anyResults records that at least one row was taken without fill
                                // asking to stop.
                                if (!anyResults && !processNow)
                                {
                                    anyResults = true;
                                }
                                hasData = !processNow;
                                results.returnTo.returnIfAvailable();
                            }
                        }
                        try
                        {
                            // Closed even when rows remain unread; close errors are ignored.
                            rs.close();
                            statement.close();
                        }
                        catch(Exception eee)
                        {
                        }
                        if (classBugs)
                        {
                            System.out.println("DataLoggerArchiveDisposition, completed index: " + results.archiveIndex + ", points: " + results.totalPoints + ", countQueries: " + results.countQueries);
                        }
                        // Moves to the next month whether or not this one was read to the end;
                        // passing the last index completes the fetch.
                        results.archiveIndex++;
                        if (results.archiveIndex > results.archiveEndingIndex)
                        {
                            if (classBugs)
                            {
                                System.out.println("results.archiveIndex, " + results.archiveIndex + " > results.archiveEndingIndex, " + results.archiveEndingIndex);
                            }
                            results.isComplete = true;
                            break;
                        }
                        consecutiveBrokenConnections=0;
                        results.returnTo.returnIfAvailable();

                        // Continues with the next month when nothing was taken or availableCount
                        // is at most 100000; otherwise it pauses, clearing the flags so a later
                        // call can continue.
                        if (!anyResults || results != null && results.returnTo != null && results.returnTo.fetch != null && results.returnTo.fetch.availableCount() <= 100000)
                        {
                            continue;
                        }
                        if (results != null)
                        {
                            if (classBugs)
                            {
                                System.out.println("DataLoggerArchiveDisposition, break out and returning on anyResults: " + anyResults + ", count: " + results.returnTo.fetch.availableCount() + ", index: " + results.archiveIndex);
                            }
                            results.queryInProgress = false;
                            results.queryExecuting = false;
                            results.queryEmptying = false;
                        }
                        
                        return;
                    } // end while outer loop
                    break;
                } 
                catch(Exception e)
                {
                    // The statement is closed and the flags cleared so the guard allows a later
                    // call.
                    try { if (statement != null) statement.close(); } catch(Exception ce) {}
                    numLogGetException++;
                    lastLogGetException = " get " + results + ", " + e + ", at: " + (new Date()) + "\r\n" + this.panicStackTrace(e);
                    if (classBugs)
                    {
                        System.out.println("DataLoggerArchiveDisposition, processing exception: " + lastLogGetException);
                    }
                    results.queryInProgress = false;
                    results.queryExecuting = false;
                    results.queryEmptying = false;
                    // On connection-level failures the connection is restored and the whole query
                    // is retried from the current month. If restoring fails, the fetch ends.
                    if (lastLogGetException.indexOf("Socket closed") != -1
                      || lastLogGetException.indexOf("Broken pipe") != -1
                      || lastLogGetException.indexOf("Communication link failure") != -1
                            )
                    {
                        // Counts the broken connection before trying to restore it.
                        numLogGetBrokenPipe++;
                        consecutiveBrokenConnections++;
                        // init connection, retry
                        if (this.restoreConnection())
                        {
                            System.out.println(lastLogGetException);
                            this.anotherQueryDatabase(results);
                            return;
                        }
                        results.isComplete = true;
                        // Ends the fetch with a last fetchedBucket call of zero points flagged
                        // true.
                        results.returnTo.fetchedBucket(0, results.bt, results.bv, true, results);
                        return;
                    }
                    // Closed result sets are not mailed; every other failure is.
                    if (lastLogGetException.indexOf("ResultSet closed") == -1)
                    {
                        panicMail(this,lastLogGetException,true,true,true);
                    }
                    if (classBugs)
                    {
                        System.out.println("Setting results.isComplete on exception:\r\n" + lastLogGetException);
                    }
                    results.isComplete = true;
                    results.returnTo.fetchedBucket(0, results.bt, results.bv, true, results);
                    return;
                }
            }
            // A finished range sends the closing fetchedBucket call.
            if (results.isComplete)
            {
                results.returnTo.fetchedBucket(0, results.bt, results.bv, true, results);
                if (classBugs)
                {
                    System.out.println("DataLoggerArchiveDisposition, Results complete: " + this + "\r\n" + results);
                }
            }
            else if (results.returnTo.fetch.availableCount() < 100000)
            {
                results.anotherQuery();
            }
        }
    } // end anotherQueryDatabase()

    
    //--------------------------------------------------------------------------------------
    public void anotherQueryDatabase()
    //--------------------------------------------------------------------------------------
    {
        // The no-argument form runs no query; it prints a message and a stack trace.
        System.out.println("DataLoggerArchiveDisposition, unexpected call to anotherQueryDatabase()");
        Thread.dumpStack();
    }
    
    
    //--------------------------------------------------------------------------------------
    private void beginDailyCollection()
    //--------------------------------------------------------------------------------------
    {
        // A fresh count map is made even when daily collection does not start.
        this.dailyCounts = Collections.synchronizedMap(new HashMap());
        if (this.initialPopulation)
        {
            this.inDailyCollection = false;
            System.out.println("No daily collection during initial population");
            return;
        }
        rpt.println("beginDailyCollection() at " + new Date());
        synchronized (this)
        {
            // A transfer still running from the previous day is stopped and its logger deferred
            // before the new day is scheduled.
            if (this.transferJob != null)
            {
                System.out.println("DataLoggerArchiveDisposition, stopping transfer job on beginDailyCollection " + this.transferJob);
                try
                {
                    this.transferScheduler.lastCollectFinishTime = new Date();
                    this.jobExpirationEvent.deleteObserver(this);
                    transferJob.stop();
                    transferJob = null;
                    this.transferScheduler.deferCollection();
                }
                catch(Exception e)
                {
                    numTransferJobStopException++;
                    System.out.println("DataLoggerArchiveDisposition, beginDailyCollection, stopping transfer job exception: " + e);
                }
            }
            setDailyMorningMidnight();

            // One day is 86,400,000 ms; previousMorning and previousMidNight bound yesterday
            // inclusively and are today's target range for every logger.
            long dayMillis = 1000 * 60 * 60 * 24;
            long todayMorning = dailyMorning;
            long previousMorning = todayMorning - dayMillis;
            long previousMidNight = dailyMidnight - dayMillis;

            Date nowDate = new Date();
            DataLoggerSource.readSpecsTable(true);
            Iterator iterator = this.loggerNodesByName();
            
            StringBuffer sb = new StringBuffer();
            
            // Loggers that are never archived
            String[] targetLoggers = {"ArkIv", "Backup", "BackT1", "BClk", "BigSav", "BigRay", "Change", "Clcck", "Clock", "BLM",
                    "clx40", "DCE38", "EventC", "EventH", "EventN", "EventV", "FTP1", "LTest", "Sets", "Snap1", "State",
                    "CBSDA", "PBSDA", "RRSDA", "QRay1", "QRayH", "QRayN", "QRayN2", "venus", "venus2", "QRayT"};
            String targetLogger = null;
            DataLoggerArchiveScheduler archiveSchedule;
            
            // Each listed logger is parked: all three times set to yesterday's last millisecond
            // and skipThisLogger set, so nextDailyCollection passes over it.
            for (int ii=0;ii<targetLoggers.length;ii++)
            {
                targetLogger = targetLoggers[ii];
                archiveSchedule = getArchiveScheduler(targetLogger);
                if (archiveSchedule == null)
                {
                    sb.append("\r\nNo archive logger, cannot find " + targetLogger);
                }
                else
                {
                    archiveSchedule.deferredUntilTime = archiveSchedule.nextStartTime = archiveSchedule.lastStopTime = new Date(previousMidNight);
                    archiveSchedule.skipThisLogger = true;
                }
            }
            if (sb.length() > 0)
            {
                System.out.println("Archive ignore:\r\n" + sb.toString());
            }
                    
            
            iterator = this.loggerNodesByName();
            sb = new StringBuffer();
            DataLoggerSource dls = null;
            
            while(iterator.hasNext())
            {
                dls = (DataLoggerSource)iterator.next();
                archiveSchedule = getArchiveScheduler(dls.getName());
                // A logger new to the engine gets a schedule row at once.
                if (archiveSchedule == null){
                    archiveSchedule = new DataLoggerArchiveScheduler(dls.getName());
                    this.schedulerMap.put(archiveSchedule.loggerName,archiveSchedule);
                    this.updateSchedulerDatabase(archiveSchedule);
                    sb.append("\r\nAdded new logger " + archiveSchedule);
                }
                // Names starting with a lowercase z are parked the same way as the fixed list.
                if (dls.loggerName.startsWith("z")){
                    archiveSchedule.deferredUntilTime = archiveSchedule.nextStartTime = archiveSchedule.lastStopTime = new Date(previousMidNight);
                    archiveSchedule.skipThisLogger = true;
                    continue;
                }
                // Deferrals from earlier days are cleared so every logger may start today.
                archiveSchedule.deferredUntilTime = nowDate;
                
                // Start times later than just after today's midnight are pulled back to
                // yesterday's morning, and stop times after today's end to one millisecond before
                // yesterday.
                if (archiveSchedule.nextStartTime.getTime() > todayMorning + 1)
                {
                    System.out.println("DataLoggerArchiveDisposition, resetting start time for " + archiveSchedule);
                    archiveSchedule.nextStartTime = new Date(previousMorning);
                }
                if (archiveSchedule.lastStopTime.getTime() > dailyMidnight + 1)
                {
                    System.out.println("DataLoggerArchiveDisposition, resetting stop time for " + archiveSchedule);
                    archiveSchedule.lastStopTime = new Date(previousMorning - 1);
                }
                
                // A start past yesterday's morning means this logger has nothing older to collect.
                if (archiveSchedule.nextStartTime.getTime() > previousMorning)
                {
                    continue;
                }
                if (archiveSchedule.skipThisLogger)
                {
                    continue;
                }
                // Reset start times to rerun yesterday's
                if (previousMorning - archiveSchedule.nextStartTime.getTime() > 1)
                {
                    // A start more than 1 ms before yesterday's morning means older days are
                    // missing; it is reported and left. Example: a logger that finished at the day
                    // before's 23:59:59.999 sits exactly 1 ms earlier, so its start moves to
                    // yesterday's morning.
                    sb.append("\r\nnot caught up: " + archiveSchedule);
                }
                else
                {
                    archiveSchedule.nextStartTime = new Date(previousMorning); // reset it to yesterday usually
                }
                // Every eligible logger now ends at yesterday's last millisecond, in a Date object
                // distinct from its start.
                archiveSchedule.lastStopTime = new Date(previousMidNight);
                
            }
            if (sb.length() > 0)
            {
                Monitor.alertEngineMail("Archive not ready",sb.toString());
            }
            
            rpt.println(sb.toString());
            
            // Daily collection becomes active only after all schedules are set, then the first job
            // starts.
            this.inDailyCollection = true;
            nextDailyCollection();
        }
    }

    //--------------------------------------------------------------------------------------
    private void nextDailyCollection()
    //--------------------------------------------------------------------------------------
    {
        // Nothing happens outside daily collection or while a job runs, so only one logger is
        // transferred at a time.
        if (!this.inDailyCollection)
        {
            return;
        }
        synchronized (this)
        {
            if (this.transferJob != null)
            {
                return;
            }
            setDailyMorningMidnight();
            long dayMillis = 1000 * 60 * 60 * 24;
            long todayMorning = dailyMorning;
            long previousMorning = todayMorning - dayMillis;
            long nowMillis = System.currentTimeMillis();
            
            boolean foundIt = false;            
            Iterator iterator = this.loggerNodesByName();
            DataLoggerSource dls = null;
            DataLoggerArchiveScheduler archiveSchedule;
            while(iterator.hasNext())
            {
                dls = (DataLoggerSource)iterator.next();
                archiveSchedule = getArchiveScheduler(dls.getName());

                if (archiveSchedule == null)
                {
                    System.out.println("DataLoggerArchiveDisposition, nextDailyCollection, no scheduler for " + dls);
                    continue;
                }
                if (archiveSchedule.skipThisLogger)
                {
                    continue;
                }
                
                // Caught up: the start is past yesterday's morning.
                if (archiveSchedule.nextStartTime.getTime() > previousMorning)
                {
                    if (classBugs)
                    {
                        System.out.println("DataLoggerArchiveDisposition, nextDailyCollection, caught up: " + dls);
                    }
                    continue;
                }
                // The same Date object in both fields is the finished marker left by
                // transferEventComplete.
                if (archiveSchedule.nextStartTime == archiveSchedule.lastStopTime)
                {
                    continue;
                }
                // Counted as pending even if deferred below, so a deferred logger keeps the day's
                // report from being written.
                foundIt = true;
                if (archiveSchedule.deferredUntilTime.getTime() > nowMillis)
                {
                    System.out.println("DataLoggerArchiveDisposition, nextDailyCollection, deferring: " + dls + ", until: " + archiveSchedule.deferredUntilTime);
                    continue;
                }
                
                //Instantiate job
                numInitialPopulationEvent++;
                // Detaches the initial-population timer so it cannot start a second job.
                this.initialPopulationEvent.deleteObserver(this);
                try
                {
                    this.transferScheduler = archiveSchedule;
                    if (this.transferUser == null)
                    {
                        this.transferUser = DaqWho.getEngineDaqUser("ArchiveDaily");
                    }
                    this.transferScheduler.lastCollectStartTime = new Date();
                    DataLoggerArchiveDisposition dld = this;
                    DaqJobControl jobControl = null;
                    // Starts at the saved device name, so a cut-off job resumes where it stopped.
                    DataLoggerAllRequest jobRequest = new DataLoggerAllRequest(null,this.transferScheduler.nextLoggedDeviceName);
                    
                    DeltaTimeEvent period = null;
                    Date nextStartDate = this.transferScheduler.nextStartTime;
                    // A start more than ten days before yesterday's morning is replaced by the
                    // morning of the day before yesterday, previousMorning minus 86,400,000 ms.
                    if ((previousMorning - nextStartDate.getTime()) > (dayMillis * 10))
                    {
                        System.out.println("DailyCollection changing start time from " + this.transferScheduler.nextStartTime + " to " + new Date(previousMorning));
                        nextStartDate = new Date(previousMorning - dayMillis);
                    }
                    // With a minimum spacing the period is a LoggerRetrievalEvent carrying that
                    // spacing; otherwise a plain range from start to stop.
                    if (this.archiveMinimumDeltaSeconds != 0)
                    {
                        period = new LoggerRetrievalEvent(nextStartDate,this.transferScheduler.lastStopTime,false,this.archiveMinimumDeltaSeconds,0);
                    }
                    else
                    {
                        period = new DeltaTimeEvent(nextStartDate, this.transferScheduler.lastStopTime);
                    }
                    jobControl = new DaqJobControl(null,null,null,true);
                    transferJob = new DaqJob(dls,dld,jobRequest,period,transferUser,jobControl);
                    transferJob.setLocalJob();
                    this.transferEventError = 0;
                    rpt.println("nextDailyCollection() starting " + this.transferScheduler.toString());
                    rpt.flush();
                    System.out.println("NextDailyCollection: " + "\r\n\t" + transferJob + "\r\n");
                    // Watchdog: if the job has not completed within 40 minutes, update stops it
                    // and defers the logger.
                    this.jobExpirationEvent.addObserver(this);
                    transferJob.start();
                }
                catch(Exception e)
                {
                    // A failed start defers this logger and the loop tries the next one.
                    numTransferJobStartException++;
                    System.out.println("DataLoggerArchiveDisposition dailyJob " + e);
                    e.printStackTrace();
                    archiveSchedule.deferredUntilTime = new Date(nowMillis + 108000000L); // 30 hours in the future
                    continue;
                }
                // Only one job is started per call.
                break;
            }
            
            // No pending logger: the day's report is written, fetch statistics are cleared and
            // daily collection ends.
            if (!foundIt)
            {
                PrintWriter pw = Monitor.daePrintWriter("logger","DailyArchiveReport" + DAEStatus.getLocalEngine().name(),"_" + (new Date()),7,60);
                pw.println(DataLoggerArchiveDisposition.dumpPools(false, false, false, false, true, false, false, false));
                pw.println("\r\n" + DataLoggerFetchJob.reportStatistics());
                pw.println("\r\n" + DataLoggerArchiveDisposition.reportStatistics());
                pw.close();
                DataLoggerFetchJob.clearComplaintStatistics();
                DataLoggerFetchJob.clearStatistics();
                this.inDailyCollection = false;
                // An engine restart is requested only if a device transfer began since this
                // class's counters were last cleared.
                if (DataLoggerArchiveDisposition.numTransferInit != 0)
                {
                    EngineRestart.attemptRestart();
                }
            }
        }
    }

    
    //--------------------------------------------------------------------------------------
    @Override
    public String getD43Stats(int sortKey, int rowType)
    //--------------------------------------------------------------------------------------
    {
        // Returns only the fixed column header, whatever sortKey and rowType are.
        StringBuffer headerBuffer = new StringBuffer();
        headerBuffer.append(" Name         Reading Success Stale  Errs ++Bad Facil-Error Time ");
        if (classBugs){System.out.println("DataLoggerArchiveDisposition, header length: " + headerBuffer.length());}
        if (headerBuffer.length() == 0)
        {
            return "emptyList";
        }
        else
        {
            return headerBuffer.toString();
        }
    }
    
    
    //--------------------------------------------------------------------------------------
    @Override
    public void clearD43Stats(int targeted)
    //--------------------------------------------------------------------------------------
    {
    }


    //--------------------------------------------------------------------------------------
    public static String dumpPools(boolean printEntries, boolean printDetails, boolean printQueues, boolean printSchedulers, boolean printSchedulerPools, boolean printStats, boolean printLogs, boolean printRecords)
    //--------------------------------------------------------------------------------------
    {
        // Builds diagnostic text from the static instance references; any exception is appended
        // instead of thrown.
        StringBuffer sb =  new StringBuffer();

        try
        {
            sb.append("DataLoggerArchiveDisposition[entries][details][stats]:");
            if (DataLoggerArchiveDisposition.localArchiveDisposition != null)
            {
                if (DataLoggerArchiveDisposition.localArchiveDisposition.startupComplaints != null)
                {
                    sb.append(DataLoggerArchiveDisposition.localArchiveDisposition.startupComplaints);
                }               
                sb.append("\r\nlocalLoggingJob: " + DataLoggerArchiveDisposition.localArchiveDisposition);
                if (DataLoggerArchiveDisposition.localArchiveDisposition.rpt != null)
                {
                    // Flushes the report writer as a side effect, so its file is current.
                    DataLoggerArchiveDisposition.localArchiveDisposition.rpt.flush();
                }
            }
            if (DataLoggerArchiveDisposition.localArchiveLogger != null)
            {
                if (DataLoggerArchiveDisposition.localArchiveLogger.transferScheduler != null)
                {
                    sb.append("\r\nworking on: " + DataLoggerArchiveDisposition.localArchiveLogger.transferScheduler + "\r\n");
                }
            }
            if (printSchedulerPools)
            {
                sb.append(DataLoggerArchiveScheduler.dumpPools(true,true,true,printSchedulers,true,true,true,true) );
            }
            if (printRecords)
            {
                if (DataLoggerArchiveDisposition.localArchiveDisposition != null)
                {
                    if (DataLoggerArchiveDisposition.localArchiveDisposition.loggerLists != null)
                    {
                        for (int z=0;z<DataLoggerArchiveDisposition.localArchiveDisposition.loggerLists.length;z++)
                        {
                            sb.append("\r\n" + DataLoggerArchiveDisposition.localArchiveDisposition.loggerLists[z]);
                        }
                    }
                }
                sb.append(DataLoggerRecord.dumpSummary(printRecords) );
            }
            if (printStats)
            {
                sb.append(reportStatistics());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            sb.append("\r\n" + e.toString());
        }
        return sb.toString();
    }
    
    
    //--------------------------------------------------------------------------------------
    public static void setClassBugs(boolean flagVal)
    //--------------------------------------------------------------------------------------
    {
        DataLoggerArchiveDisposition.classBugs = flagVal;
    }
    
    //--------------------------------------------------------------------------------------
    @Override
    public void engineShutdown(String why)
    //--------------------------------------------------------------------------------------
    {
        try
        {
            // Statistics are written only after initialization; prepared statements are closed
            // before the base shutdown runs.
            if (rpt != null){
                rpt.println("DataLoggerArchiveEngineShutdown begin: " + new Date() );
                if (this.initializationComplete)
                {
                    rpt.println(reportStatistics());
                }
                rpt.flush();
            }
            
            closePreparedStatements();
            
            super.engineShutdown(why);
        }
        catch(Exception e)
        {
            rpt.println("Shutdown exception " + e);
        }
    }

    
    //--------------------------------------------------------------------------------------
    synchronized public void closePreparedStatements()
    //--------------------------------------------------------------------------------------
    {
        try{
            // Closes each month's statements, logging a failure and moving on; the references are
            // kept, so statements must be prepared again before use.
            for (int i=0;i<this.numMonthsMapped;i++)
            {
                try
                {
                    if (this.dataUpdate != null)
                    {
                        if (this.dataUpdate[i] != null)
                        {
                            this.dataUpdate[i].close();
                        }
                    }
                    if (this.compressGet != null)
                    {
                        if (this.compressGet[i] != null)
                        {
                            this.compressGet[i].close();
                        }
                    }
                }
                catch(Exception e)
                {
                    System.out.println("closePreparedStatements ii: " + i + ", ee: " + e);
                    e.printStackTrace();
                }
            }
            try
            {
                if (this.schedulerUpdate != null)
                {
                    this.schedulerUpdate.close();                           
                }
            }
            catch(Exception e)
            {
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    //--------------------------------------------------------------------------------------
    public static boolean isClassBugs() {
        return DataLoggerArchiveDisposition.classBugs;
    }
    //--------------------------------------------------------------------------------------
    
    //--------------------------------------------------------------------------------------
    public static String reportStatistics()
    //--------------------------------------------------------------------------------------
    {
        // Lists only nonzero counters and set texts; the call itself is counted.
        numReportStatistics++;
        
        StringBuffer sb = new StringBuffer();
        sb.append( "\r\nDataLoggerArchiveDisposition statistics:");
        
        if (numLogBlob != 0){ sb.append("\r\n\tnumLogBlob: " + numLogBlob); }
        if (numUpdateSchedulerDatabase != 0){ sb.append("\r\n\tnumUpdateSchedulerDatabase: " + numUpdateSchedulerDatabase); }
        if (numTransferInit != 0){ sb.append("\r\n\tnumTransferInit: " + numTransferInit); }
        if (numTransferEventBegin != 0){ sb.append( "\r\n\tnumTransferEventBegin: " + numTransferEventBegin); }
        if (numTransferEventComplete != 0){ sb.append( "\r\n\tnumTransferEventComplete: " + numTransferEventComplete); }
        if (numTransferEventError != 0){ sb.append( "\r\n\tnumTransferEventError: " + numTransferEventError); }
        if (numTransferError != 0){ sb.append( "\r\n\tnumTransferError: " + numTransferError); }
        if (numTransferDeviceBegin != 0){ sb.append( "\r\n\tnumTransferDeviceBegin: " + numTransferDeviceBegin); }
        if (numTransferPlotData != 0){ sb.append( "\r\n\tnumTransferPlotData: " + numTransferPlotData); }
        if (numTransferWriteBucket != 0){ sb.append( "\r\n\tnumTransferWriteBucket: " + numTransferWriteBucket); }
        if (numTransferDeviceComplete != 0){ sb.append( "\r\n\tnumTransferDeviceComplete: " + numTransferDeviceComplete); }
        if (numTransferDeviceCompleteDeferred != 0){ sb.append( "\r\n\tnumTransferDeviceCompleteDeferred: " + numTransferDeviceCompleteDeferred); }
        if (numRestoreConnectionEvent != 0){ sb.append( "\r\n\tnumRestoreConnectionEvent: " + numRestoreConnectionEvent); }
        if (numInitialPopulationEvent != 0){ sb.append( "\r\n\tnumInitialPopulationEvent: " + numInitialPopulationEvent); }
        if (numJobExpirationEvent != 0){ sb.append( "\r\n\tnumJobExpirationEvent: " + numJobExpirationEvent); }
        if (numUpdateTransferSchedulerEvent != 0){ sb.append( "\r\n\tnumUpdateTransferSchedulerEvent: " + numUpdateTransferSchedulerEvent); }
        if (numTommorrowEvent != 0){ sb.append( "\r\n\tnumTommorrowEvent: " + numTommorrowEvent); }
        if (numBadBucketTime != 0){ sb.append( "\r\n\tnumBadBucketTime: " + numBadBucketTime); }
        if (lastBadBucketTime != null){ sb.append( "\r\n\tlastBadBucketTime: " + lastBadBucketTime); }
        if (numDailyCountsDaysCreate != 0){ sb.append( "\r\n\tnumDailyCountsDaysCreate: " + numDailyCountsDaysCreate); }
        if (numDailyCountsDaysDelete != 0){ sb.append( "\r\n\tnumDailyCountsDaysDelete: " + numDailyCountsDaysDelete); }
        if (numAlreadyArchived != 0){ sb.append( "\r\n\tnumAlreadyArchived: " + numAlreadyArchived); }
        if (lastAlreadyArchived != null){ sb.append( "\r\n\tlastAlreadyArchived: " + lastAlreadyArchived); }
        if (numTimeAdjustmentComplaint != 0){ sb.append( "\r\n\tnumTimeAdjustmentComplaint: " + numTimeAdjustmentComplaint); }
        if (numExceptionComplaint != 0){ sb.append( "\r\n\tnumExceptionComplaint: " + numExceptionComplaint); }
        if (lastExceptionComplaint != null){ sb.append( "\r\n\tlastExceptionComplaint: " + lastExceptionComplaint); }
        if (numTransferProceed != 0){ sb.append( "\r\n\tnumTransferProceed: " + numTransferProceed); }
        if (numTransferProceedNoMap != 0){ sb.append( "\r\n\tnumTransferProceedNoMap: " + numTransferProceedNoMap); }
        if (numTransferProceedSkip != 0){ sb.append( "\r\n\tnumTransferProceedSkip: " + numTransferProceedSkip); }
        
        // Transfer state is added only for a non-SDA instance that is not a
        // DataLoggerArchiveBackupDisposition.
        if (DataLoggerArchiveDisposition.localArchiveDisposition != null
                && !DataLoggerArchiveDisposition.localArchiveDisposition.sdaArchive
                && !(DataLoggerArchiveDisposition.localArchiveDisposition instanceof DataLoggerArchiveBackupDisposition)
                && DataLoggerArchiveDisposition.localArchiveDisposition instanceof DataLoggerArchiveDisposition
                ){
            DataLoggerArchiveDisposition dl = DataLoggerArchiveDisposition.localArchiveDisposition;
            sb.append( "\r\n\t" + dl.transferJob);
            sb.append( "\r\n\ttransferDeviceName: " + dl.transferDeviceName);
            sb.append( "\r\n\ttransferNextPoint: " + dl.transferNextPoint);
            sb.append( "\r\n\ttransferT1: " + dl.transferT1 + ", " + new Date(dl.transferT1));
            sb.append( "\r\n\ttransferCount: " + dl.transferCount + ", transferError: " + dl.transferError + ", eventError: " + dl.transferEventError);
            sb.append( "\r\n\ttransferCalendarBucketBegin: " + dl.transferCalendarBucketBegin);
            sb.append( "\r\n\ttransferMillisBucketBegin: " + dl.transferMillisBucketBegin + ", " + new Date(dl.transferMillisBucketBegin));
            sb.append( "\r\n\ttransferMillisBucketEnd: " + dl.transferMillisBucketEnd + ", " + new Date(dl.transferMillisBucketEnd));
            sb.append( "\r\n\ttransferPeriod: " + dl.transferPeriod);
            sb.append( "\r\n\tinitialPopulation: " + dl.initialPopulation);
            sb.append( "\r\n\ttommorrowEvent: " + dl.tommorrowEvent);
            sb.append( "\r\n\tdailyMorning: " + dl.dailyMorning + ", " + new Date(dl.dailyMorning));
            sb.append( "\r\n\tdailyMidnight: " + dl.dailyMidnight + ", " + new Date(dl.dailyMidnight));
            sb.append( "\r\n\tlogMorning: " + dl.logMorning + ", " + new Date(dl.logMorning));
            sb.append( "\r\n\tlogMidnight: " + dl.logMidnight + ", " + new Date(dl.logMidnight));
            sb.append( "\r\n\tinDailyCollection: " + dl.inDailyCollection);
        }
        
        if (numAnotherQueryDatabaseException != 0){ sb.append( "\r\n\tnumAnotherQueryDatabaseException: " + numAnotherQueryDatabaseException); }
        if (numAnotherQueryDatabaseResultSetClosed != 0){ sb.append( "\r\n\tnumAnotherQueryDatabaseResultSetClosed: " + numAnotherQueryDatabaseResultSetClosed); }
        if (numInitialPopulationException != 0){ sb.append( "\r\n\tnumInitialPopulationException: " + numInitialPopulationException); }
        if (numJobExpirationException != 0){ sb.append( "\r\n\tnumJobExpirationException: " + numJobExpirationException); }
        if (numLogItBlobException != 0){ sb.append( "\r\n\tnumLogItBlobException: " + numLogItBlobException); }
        if (numLogItException != 0){ sb.append( "\r\n\tnumLogItException: " + numLogItException); }
        if (numTransferDeviceBeginException != 0){ sb.append( "\r\n\tnumTransferDeviceBeginException: " + numTransferDeviceBeginException); }
        if (numTransferJobStartException != 0){ sb.append( "\r\n\tnumTransferJobStartException: " + numTransferJobStartException); }
        if (numTransferJobStopException != 0){ sb.append( "\r\n\tnumTransferJobStopException: " + numTransferJobStopException); }
        
        if (lastClearedStatistics != null){ sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics); }
        if (numReportStatistics != 0){ sb.append("\r\n\tnumReportStatistics: " + numReportStatistics); }
        if (lastTimeAdjustmentComplaint != null){ sb.append("\r\n\tlastTimeAdjustmentComplaint: " + lastTimeAdjustmentComplaint); }
        
        sb.append("\r\n");

        return sb.toString();
    } // end reportStatistics()
    
    
    //--------------------------------------------------------------------------------------
    public static void clearStatistics()
    //--------------------------------------------------------------------------------------
    {
        // Resets this class's counters and last texts; numReportStatistics and
        // numDailyCollectionEvent keep counting.
        DataLoggerArchiveDisposition.lastClearedStatistics = new Date();
        
        DataLoggerArchiveDisposition.numLogBlob = 0;
        DataLoggerArchiveDisposition.numUpdateSchedulerDatabase = 0;
        DataLoggerArchiveDisposition.numTransferInit = 0;
        DataLoggerArchiveDisposition.numTransferEventBegin = 0;
        DataLoggerArchiveDisposition.numTransferEventComplete = 0;
        DataLoggerArchiveDisposition.numTransferEventError = 0;
        DataLoggerArchiveDisposition.numTransferError = 0;
        DataLoggerArchiveDisposition.numTransferDeviceBegin = 0;
        DataLoggerArchiveDisposition.numTransferPlotData = 0;
        DataLoggerArchiveDisposition.numTransferWriteBucket = 0;
        DataLoggerArchiveDisposition.numTransferDeviceComplete = 0;
        DataLoggerArchiveDisposition.numTransferDeviceCompleteDeferred = 0;
        DataLoggerArchiveDisposition.numRestoreConnectionEvent = 0;
        DataLoggerArchiveDisposition.numInitialPopulationEvent = 0;
        DataLoggerArchiveDisposition.numJobExpirationEvent = 0;
        DataLoggerArchiveDisposition.numUpdateTransferSchedulerEvent = 0;
        DataLoggerArchiveDisposition.numTommorrowEvent = 0;
        DataLoggerArchiveDisposition.numBadBucketTime = 0;
        DataLoggerArchiveDisposition.lastBadBucketTime = null;
        DataLoggerArchiveDisposition.numDailyCountsDaysCreate = 0;
        DataLoggerArchiveDisposition.numDailyCountsDaysDelete = 0;
        DataLoggerArchiveDisposition.numAlreadyArchived = 0;
        DataLoggerArchiveDisposition.lastAlreadyArchived = null;
        DataLoggerArchiveDisposition.numTimeAdjustmentComplaint = 0;
        DataLoggerArchiveDisposition.numExceptionComplaint = 0;
        DataLoggerArchiveDisposition.lastExceptionComplaint = null;
        DataLoggerArchiveDisposition.numTransferProceed = 0;
        DataLoggerArchiveDisposition.numTransferProceedNoMap = 0;
        DataLoggerArchiveDisposition.numTransferProceedSkip = 0;
        DataLoggerArchiveDisposition.numAnotherQueryDatabaseException = 0;
        DataLoggerArchiveDisposition.numAnotherQueryDatabaseResultSetClosed = 0;
        DataLoggerArchiveDisposition.numInitialPopulationException = 0;
        DataLoggerArchiveDisposition.numJobExpirationException = 0;
        DataLoggerArchiveDisposition.numLogItBlobException = 0;
        DataLoggerArchiveDisposition.numLogItException = 0;
        DataLoggerArchiveDisposition.numTransferDeviceBeginException = 0;
        DataLoggerArchiveDisposition.numTransferJobStartException = 0;
        DataLoggerArchiveDisposition.numTransferJobStopException = 0;
        DataLoggerArchiveDisposition.lastTimeAdjustmentComplaint = null;
    }
    
    /**
     * Plot data passed here is discarded; the body is empty.
     */
    @Override
    public void plotData(Object plotSource, Date start, CollectionContext context, int error, int numberPoints, long[] timestamps, short[] status, double[] values) {
    }


    /**
     * Only prints that it was ignored; no records are compressed.
     */
    protected void compressOldRecords()
    {
        System.out.println("DataLoggerArchiveDispositon, compressOldRecords ignored");
    }


}
