/*
 * Runs the data loggers hosted on an engine node. Each instance owns a database connection, a set
 * of per-list tables and circular entry counters, and turns incoming readings into fixed-size
 * buckets that are stored as rows. startLocalLogger picks a variant from the node, loads the index
 * table for the default variant and calls restartLists. restartLists builds the records and starts
 * an acquisition job whose raw data reaches the records through QueuedRawData. Full buckets go
 * onto queuedWrites for a single WriteThread, while logGet flushes pending points and returns a
 * Results object that reads buckets back table by table. Static counters shared by every instance
 * feed reportStatistics, and panicMail reports failures by mail with a rate limit.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.db.DeviceInfoCache;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.DeviceDatabaseListObserver;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.events.FastTimePlotSpecificationEvent;
import gov.velvetro.controls.daq.events.MulticastNews;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.SnapShotSpecificationEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DataLoggerDevice;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.WhatDaqVectorItem;
import gov.velvetro.controls.daq.oac.clients.ljalrm.Ljalrm;
import gov.velvetro.controls.daq.schedulers.DataLoggerTransfer;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.snap.ClassCode;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.ReArm;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.Trigger;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.daq.util.ShutdownObserver;
import gov.velvetro.controls.service.proto.Dbnews;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Inflater;

/**
 * Per-logger state lives in instance fields and engine-wide counters in statics. Every instance
 * field is transient, so serializing an instance carries none of the logger's working state.
 */
public class DataLoggerDisposition extends DataLoggerSource implements Serializable, ShutdownObserver, DataEventObserver, DeviceDatabaseListObserver {
	private static final long serialVersionUID = 1L;

	/**Discards everything written, used when no log file can be opened*/
	class NullOutputStream extends OutputStream {
		public void write(int b) {}
	}
	
	/**
	 * Number of WriteThread instances. logGetPrep and getBigSavClientLoggerRecord flush through
	 * writeThreads[0] only, so raising this count would leave the other threads' queues unflushed
	 * by those calls.
	 */
	public static final int NUM_WRITE_THREADS = 1;
	/**
	 * Number of logger lists and of the per-list tables, named logger_data plus an optional suffix
	 * plus _0 to _17. It sizes every per-list array, statement array and loop in this class.
	 */
	public final static int NUM_LISTS = 18;
	/**
	 * Points per bucket for ordinary loggers. The get query limit is 25000 divided by the bucket
	 * size, so each pass of a read fetches at most 100 rows here, and circular entries are capped
	 * at 16000000.
	 */
	public static final int DEFAULT_BUCKET_SIZE = 250;
	/**
	 * Points per bucket for FTP, snapshot and BIGRAY loggers. It gives a 25-row limit per read
	 * pass, and circular entries for loggers of this size are capped at 500000.
	 */
	public static final int FTP_BUCKET_SIZE = 1000;
	public static final int READ_BUCKETS = 10;
	/**
	 * Results.update runs no further query while the return's fetch already holds more than this
	 * many entries. Results.anotherQueryDatabase itself only schedules the next pass while fewer
	 * than 100000 entries wait.
	 */
	public static final int MAX_RESULTS = 50000;
	//bit flags
	public static final int FLAGS_COMPRESSED = 0x01;
	/**
	 * Put into bucketFlags when doCompressedBlobs is on, and passed with every queued write
	 * bucket. Readers instead test FLAGS_COMPRESSED in the stored row's flags to decide whether to
	 * inflate the blob.
	 */
	public static final int FLAGS_COMPRESS_BEFORE_DATABASE_WRITE = 0x02;
	public static final int FLAGS_SNAP_NANOS = 0x04;
	
	/**
	 * Set once any logger starts an acquisition job in restartLists. The code shown here does not
	 * reset it.
	 */
	public static boolean anyLocalLogging = false;
	/**
	 * Reported by reportStatistics and renewed by clearStatistics, so a report shows when its
	 * counters started counting.
	 */
	private static transient Date lastClearedStatistics = new Date();
	
	/**support routines bug messages*/
	protected static transient boolean classBugs = false;
	/**querying DB bug messages*/
	protected static transient boolean searchBugs = false;
	protected static transient boolean queryBug = false;
	/**number of times statistics are dumped*/
	private static transient int numReportStatistics = 0;
	
	/**Data with single function call when data not found in map*/
	private static transient int numLogClientDataNotFound = 0;
	
	/** Data with single function call*/
	protected static transient int numLogClientReadingSetting = 0;
	
	/** New element for no list assigned*/
	private static transient int numLogClientDataNoList = 0;
	
	/** New client element*/
	private static transient int numLogClientEntries = 0;
	
	/** Data with array function call*/
	private static transient int numLogClientReadingSettingArray = 0;
	
	/** Data with array function call*/
	private static transient int numLogClientReadingSettingArrayElement = 0;

	/**Start/restart data logging lists*/
	protected static transient int numRestartLists = 0;
	
	/** Unsolicited data with single function call receiveData*/
	private static transient int numReceiveData = 0;
	
	/** Unsolicited data with single function call receiveData*/
	private static transient int numReceiveDataSingleton = 0;
	
	/** Unsolicited data with array function call receiveData*/
	private static transient int numReceiveDataArray = 0;
	
	/**No of entries entered into write list*/
	private static transient int numLogIt = 0;
	
	/** Number of attempts to log a bad double into list*/
	protected static transient int numBadDouble = 0;
	protected static transient String lastBadDouble = null;
	
	private static transient int numLogItFlushing = 0;
	
	/**No of log gets*/
	protected static transient int numLogGet = 0;
	private static transient int numLogGetFlush = 0;
	protected static transient int numLogGetException = 0;
	protected static transient String lastLogGetException = null;		
	protected static transient int numLogGetBrokenPipe = 0;
	
	/** Atomic Counter, Number of entries in write buckets queue*/
	protected static transient AtomicInteger numQueuedWriteBucket = new AtomicInteger();
	
	/** Atomic Counter, Number of entries out of write buckets queue*/
	protected static transient AtomicInteger numQueuedWriteBucketWrite = new AtomicInteger();
	
	/** Number of flushes from write thread*/
	private static transient int numQueuedWriteBucketFlush = 0;
	
	/** Flushed during write*/
	private static transient int numQueuedWriteBucketFlushWrite = 0;
	
	/** Number of throttles*/
	private static transient int numThrottle = 0;
	private static transient Date lastThrottleDate = null;
	
	/** Most write buckets queued and when*/
	private static transient int numMostQueued = 0;
	private static transient Date whenMostQueued = null;
	
	/**Returned cleaned name for log*/
	private static transient int numGetLoggedName = 0;

	/**Periodic insert of client into database*/
	private static transient int numClientWriteWakes = 0;
	private static transient int numClientWriteWakesNeed = 0;
	private static transient int numClientWriteWakesTime = 0;
	private static transient String lastClientFindException = null;
	private static transient String lastClientWriteException = null;
	private static transient String lastClientUpdate = null;
	
	/**Panic mail*/
	private static transient int numPanicMail = 0;
	private static transient String lastPanicMail = null;
	private static transient int numPanicMailSkip = 0;
	private static transient String lastPanicMailSkip = null;
	private static transient int numPanicMailBrokenPipe = 0;
	private static transient String lastPanicMailBrokenPipe = null;
	private static transient Date lastPanicMailDate = null;
	
	/** Null name */
	private static transient int numNullLoggedName = 0;
	private static transient String lastNullLoggedName = null;
	/** Null daq name */
	private static transient int numReceiveDataTrouble = 0;
	private static transient String lastReceiveDataTrouble = null;
	/** Write bucket exceptions and connection restores */
	protected static transient String lastQueuedWriteBucketWriteException = null;
	protected static transient int numQueuedWriteBucketWriteException = 0;
	protected static transient int numRestoreConnectionTry = 0;
	protected static transient int numRestoreConnectionSuccess = 0;
	
	/**FTP and snapshot restart list counter*/
	private static transient int numRestartListsOnError = 0;

	/**Client logger records created*/
	protected static transient int numClientLoggerRecords = 0;
	
	/**Flush and purge*/
	private static transient int numFlushPurge = 0;
	private static transient int numFlushPurgeRecords = 0;
	
	/**Times a returnTo.dataEventString matches and does not match bucket rate or other conditions*/
	private static transient int numDataEventStringNull = 0;
	private static transient int numDataEventStringZeroLength = 0;
	private static transient int numDataEventStringNotEqual = 0;
	private static transient int numDataEventStringEquals = 0;
	
	/**Broken connection counts*/
	protected static transient int consecutiveBrokenConnections = 0;
	
	/**Queries abandoned because the return was gone or failed*/
	private static transient int numSlowQueryCancel = 0;
		
	private static transient int numDatabaseTableIdNoQuery = 0;

	/**blob read but was compressed*/
	private static transient int numInflateBlobRead = 0;
	
	/**blob written compressed*/
	protected static transient int numCompressBlobWrite = 0;
	
	protected static transient int numLast100CompressionSeconds = 0;

	/**read buckets have events that are sequentially not equal to observer string request*/
	private static transient int numConsecutiveDataEventStringNotEqual = 0;
	/**ditto, but limit reached*/
	private static transient int numConsecutiveDataEventStringNotEqualQuit = 0;
	
	/**limit of read buckets with events sequentially not equal to observer string request*/
	protected static transient int consecutiveDataEventStringNotEqualLimit = 50000;
	
	protected static transient int numCountCompressions = 0;
	protected static transient int numCompressList = 0;
	protected static transient long uncompressedBytes = 0L;
	protected static transient long compressedBytes = 0L;
	protected static transient int numCompressCatch1 = 0;
	protected static transient int numCompressCatch2 = 0;
	protected static transient int numCompressCatch3 = 0;
	protected static transient String lastCompress = null;
	private static transient int lastCompressBucket = 0;
	
	private static transient int numPrepareDataseLastSums = 0;
	private static transient int numPrepareActiveReturns = 0;
	private static transient int numPrepareQueuedWrites = 0;
	private static transient int numPrepareDatabaseOperations = 0;
	private static transient long lastPrepareDatabaseOperationsMillis = 0L;
	
	private static transient int numIndexStatementResultSetClose = 0;
	private static transient int numIndexStatementResultSetCloseException = 0;
	
	/**
	 * Every started logger. The start and lookup methods synchronize on this list itself.
	 * isLoggerAlreadyStarted checks it to keep one logger per node.
	 */
	private static transient LinkedList<DataLoggerDisposition> localLoggerList = new LinkedList<DataLoggerDisposition>();
	/**
	 * Source read again by restartLists. Its loggerLists are copied element by element into this
	 * instance's own array, so later code sees the fresh list definitions.
	 */
	private transient DataLoggerSource localLoggerSource = null;
	

	/** Active data logger returns*/
	protected transient Map<String, DataLoggerReturn> activeReturns = Collections.synchronizedMap(new HashMap<String, DataLoggerReturn>());

	/**Used to clean up active returns*/
	protected transient DataEvent fetchCleanupEvent = null;

	/**
	 * Database change listening
	 */

	private transient HashMap<Integer, Integer> databaseListenerDeviceIndexMap = null;
	/**
	 * Set by deviceDatabaseListChange and cleared when the delayed restart runs. Until it is
	 * cleared, a firing of the change event triggers restartLists.
	 */
	private transient boolean doRestartListOnDatabaseChanges = false;
	
	/**shutdowns*/
	protected transient boolean loggerShuttingDown = false;

	protected transient StringBuffer startupComplaints = new StringBuffer();
	private transient DaqUser user = null;
	private transient DaqJob localLoggingJob = null;
	
	/** Clients logging*/
	private transient HashMap<String, DataLoggerRecord> clientLoggerRecords = null;
	/**
	 * Device name to assigned client list. Together with clientLoggerDeviceRequests, these
	 * assignments are what the periodic client write stores in the database.
	 */
	private transient HashMap<String, Integer> clientLoggerDeviceRequestListIds = null;
	private transient TreeMap<String, DeviceRequest>[] clientLoggerDeviceRequests = null;
	private transient DataLoggerClientLoggingAssignmentInterface clientLoggingAssignmentInterface = null;
	
	protected transient int bucketSize;
	/**
	 * Acquisition records indexed by receive id, the position of the device in the job's device
	 * vector. FTP and snapshot builders fill it eagerly, and QueuedRawData fills slots on the
	 * first delivery.
	 */
	private transient DataLoggerRecord[] records;
	/**
	 * List number for each receive id, derived in restartLists from the starting id of each list.
	 */
	private transient int[] listIdById = null;
	/**
	 * Running element count per client list. dynamicEntryNextListId uses it to place each new
	 * entry on the least-used list.
	 */
	private transient int[] clientLoggingCountByListId = null;
	private transient int currentRate;
	private transient Date startTime;
	protected transient Date restartTime;
	protected transient volatile Connection connection = null;
	/**
	 * Last entry handed out per list, loaded from the index table at startup. getCircularId
	 * advances it and wraps past maxCircularEntry back to 0.
	 */
	private transient int[] circularEntry = null;
	/**
	 * Entries handed out since start, per list. It is shown by dumpPools only.
	 */
	private transient int[] allocatedCircularEntry = null;
	/**
	 * Largest entry per list: the list's own maximum, capped according to bucket size.
	 */
	private transient int[] maxCircularEntry = null;
	/**
	 * Per-list prepared statements from prepareDatabaseOperations. get reads the buckets of a name
	 * that end after a given time; update replaces one bucket row.
	 */
	private transient PreparedStatement[] get, update;
	private transient PreparedStatement updateIndex = null;
	protected transient boolean initializationComplete = false;
	/**
	 * Write buckets waiting for the write thread. It is created without a capacity, so adding to
	 * it does not block the producer.
	 */
	private transient LinkedBlockingQueue<DataLoggerQueuedWriteBucket> queuedWrites = null;
	
	protected transient WriteThread[] writeThreads = null;
	private transient DataEvent onceEvent = new OnceImmediateEvent();
	private transient DataEvent clientWriteDatabaseEvent = null;
	/**
	 * Demand flag for writing client list assignments. It is set together with
	 * lastNeedClientWriteDatabase whenever a new assignment is made, and the write waits until
	 * that time is 60 s old.
	 */
	private transient boolean needClientWriteDatabase = false;
	private transient Date lastNeedClientWriteDatabase = null;
	
	/**Log file*/
	protected transient PrintWriter rpt;
	private transient StringBuffer clientDatabase = new StringBuffer();
	
	/**
	 * Where the next client statistics page starts in name order. getD43Stats advances it and
	 * wraps it to 0.
	 */
	private transient int nextD43ClientStatisticsSkip = 0;
	/**
	 * When set, the write thread drops polled buckets and getCircularId skips its index table
	 * update.
	 */
	protected transient boolean noMoreWrites = false;
	private transient boolean isFTPLogger = false;
	private transient boolean isSnapShotLogger = false;
	protected transient boolean isArchiveLogger = false;
	protected transient boolean isArchiveBackupLogger = false;
	protected transient boolean isSDALogger = false;
	private transient boolean isBigSavLogger = false;
	private transient boolean isBigRayLogger = false;
	private transient boolean doBigSavLoggerPrepare = false;
	protected transient DataEvent restoreConnectionEvent = null;
	private transient DataEvent restartListsOnErrorEvent = null;
	private transient DataEvent restartListsOnDBChangeEvent = null;
	private transient DataEvent statisticsReportEvent = null;
	private transient DataEvent stateStatisticsReportEvent = null;
	
	//so a disabled logger does not flush client logging records at unwanted times while the first is being added
	private transient boolean suppressForceFirstFlush = false;

	/**
	 * Created only for loggers other than FTP and snapshot. Those give each request its own record
	 * as callback instead.
	 */
	private transient QueuedRawData queuedRawData = null;
	/**
	 * Maintained by CheckDisabledLogger. restartLists builds no records and starts no job while it
	 * is set.
	 */
	private transient boolean loggerIsDisabled = false;
	protected transient boolean doCompressedBlobs = true;
	/**
	 * Flag value copied into every queued write bucket. It is set once at startup from
	 * doCompressedBlobs.
	 */
	private transient short bucketFlags = 0;
	/**
	 * Table-name suffix, "_" plus the logger name, for loggers whose node is not the local engine
	 * node. It is appended before the list number, as in logger_data_Name_3 and logger_index_Name.
	 */
	private transient String additionalLoggerString = null;
	private transient boolean needUpdateIndex = false;
	private transient int countIndexUpdates = 0;
	private transient int countQueuedWriteBucket = 0;
	private transient int countQueuedWriteBucketPrepare = 0;
	
	private transient DataLoggerRecord[] bogus = null;
	
	/********************************************************************************************************************************
	 * Constructor
	 *@throws AcnetException */
	public DataLoggerDisposition(String name) throws AcnetException {
		super(name);
		if(classBugs) {
			System.out.println("DataLoggerDispostion, constructor: "+name);
			Thread.dumpStack();
		}
		// Opens the per-logger log file. When Monitor returns null, reports go to a stream that
		// discards them, so later rpt calls need no null check.
		rpt = Monitor.daePrintWriter("logger", name, "_"+new Date(), 3, 60); 
		if(rpt == null)rpt = new PrintWriter(new NullOutputStream());
		rpt.println(name+" log file opened: "+new Date());
		rpt.flush();
		// The name prefix, trimmed and upper-cased, picks the bucket size. FTP and SNAP use 1000
		// points, BIGSAV 62, and BIGRAY 1000 with both BigSav flags set. Every other name gets
		// 250.
		if(name.trim().toUpperCase().startsWith("FTP")) {
		    isFTPLogger = true;
		    bucketSize = FTP_BUCKET_SIZE;
		} else if(name.trim().toUpperCase().startsWith("SNAP")) {
            isSnapShotLogger = true;
            bucketSize = FTP_BUCKET_SIZE;
        } else if(name.trim().toUpperCase().startsWith("BIGSAV")) {
            isBigSavLogger = true;
            bucketSize = 62;
        } else if(name.trim().toUpperCase().startsWith("BIGRAY")) {
            isBigSavLogger = true;
            isBigRayLogger = true;
            bucketSize = FTP_BUCKET_SIZE;
        } else bucketSize = DEFAULT_BUCKET_SIZE;
		
		currentRate = 1;
		startTime = restartTime = new Date();
		initializationComplete = false;
		// The queue exists from construction, so buckets can be queued before createWriteThreads
		// starts the consumer. They wait until then.
		queuedWrites = new LinkedBlockingQueue<DataLoggerQueuedWriteBucket>();
		clientLoggerRecords = new HashMap<String, DataLoggerRecord>();
		clientLoggerDeviceRequestListIds = new HashMap<String, Integer>();
		clientLoggerDeviceRequests = new TreeMap[NUM_LISTS];
		for(int ii=0; ii<NUM_LISTS; ++ii) {
		    clientLoggerDeviceRequests[ii] = new TreeMap<String,DeviceRequest>();
		}
		clientDatabase.append("\r\nEntries forcing database client list updates:");
		// Created before any query can run, so update can route its firings to
		// DataLoggerReturn.fetchCleanup. Results also uses it as a lock object.
		fetchCleanupEvent = new DeltaTimeEvent(30000L, false);
		fetchCleanupEvent.addObserver(this);
		databaseListenerDeviceIndexMap = new HashMap<Integer, Integer>();
		// Registers for device database edits, which arrive in deviceDatabaseListChange.
		MulticastNews.addDatabaseEditObserver(this);
		// Reads this logger's enable device once and waits for the answer, then watches its state.
		// The object registers itself as an observer, so no reference to it is kept here.
		new CheckDisabledLogger();
	}
	/**
	 * Called last in startLocalLogger, after the lists are restarted and the connection is open,
	 * so each WriteThread can create its statement from that connection. A thread that fails to
	 * start is mailed and leaves a null slot.
	 */
	private void createWriteThreads() {
	    writeThreads = new WriteThread[NUM_WRITE_THREADS];
	    for(int ii=0; ii<NUM_WRITE_THREADS; ++ii) {
            try {
                writeThreads[ii] = new WriteThread(this, ii);
                writeThreads[ii].start();
            } catch (Exception e) {
                panicMail(this, "writeThreads startup "+e, true, true, false);
            }
        }
    }
	
	/** Logging interval*/
	public int getCurrentRate() {
		return currentRate;
	}
	
	/** Bucket size*/
	public int getBucketSize() {
		return bucketSize;
	}
	
	/**
	 * Same value as getBucketSize here. Results records it as maxBucketSize for its report.
	 */
	public int getMaxBucketSize() {
		return bucketSize;
	}
	
	/** For informational reasons */
	public int numQueuedWrites() {
		return queuedWrites.size();
	}
	public Date getStartTime() {
		return startTime;
	}
	public Date getRestartTime() {
		return restartTime;
	}
	public String toString() {
		return "DataLoggerDisposition: " + loggerName;
	}
	/********************************************************************************************************************************
	 * 
	 */
	public static synchronized boolean startLocalLoggers(AcnetNodeInfo info) {
		synchronized(localLoggerList) {

			//start the sharedIPNode loggers
			boolean anyStarted = false;
	        for( AcnetNodeInfo shared : info.getSharedIPNodes() ) { // local loggers
	            if (!shared.isOutOfService() && !shared.isObsolete()) {
	            	boolean thisOne = startLocalLogger(shared);
	            	if(thisOne) anyStarted = true;
	            }
	        }
	        
	        return anyStarted;
		}
	}
	/**
	 * Compares nodes with equals and stops at the first match. It holds the list lock, which the
	 * caller may already hold.
	 */
	private static boolean isLoggerAlreadyStarted(AcnetNodeInfo info) {
	    synchronized(localLoggerList) {

	        Iterator<DataLoggerDisposition> it = localLoggerList.iterator();
	        DataLoggerDisposition next = null;
	        while(it.hasNext()) {
	            next = it.next();
	            if(next.getNode().equals(info)) {
	                System.out.println("isLoggerAlreadyStarted, returning true, next: "+next);
	                return true;
	            }
	        }
	        return false;

	    }
	}
	/**
	 * Creates, connects and starts one logger for a node. It returns false when the node already
	 * has a logger, the node is not a logger node, no JDBC driver loads, or startup fails.
	 */
	private static synchronized boolean startLocalLogger(AcnetNodeInfo info) {
	    if(isLoggerAlreadyStarted(info)) {
	        System.out.println("DataLoggerDisposition, logger already started: "+info);
	        return false;
	    }
        if(classBugs) System.out.println("Trying to start a local logger for "+info);
		DataLoggerDisposition server = null;
		DataLoggerSource instance = null;
		try {
			// DataLoggerSource throws for nodes that are not data logger nodes. That case returns
			// false silently, while any other failure is mailed.
			instance = new DataLoggerSource(info);
		} catch (Exception e) {
			if(e.toString().indexOf("not a valid datalogger node") != -1) return false;
			panicMail(null, "startLocalLogger: "+info+", "+e, true, true, false);					
			return false;
		}
		System.out.println("Hosting local data logger: "+ instance.getName());
		boolean startupOk = true;
		// Loads the MariaDB JDBC driver and falls back to the older MySQL driver class. If neither
		// loads, no logger starts.
		try {
		    Class.forName("org.mariadb.jdbc.Driver").newInstance();
		} catch (Exception onEx) {
		    System.out.println("cannot load driver: " + onEx);
		    try {
		        Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		    } catch (Exception offEx) {
		        panicMail(null, "cannot load driver: " + offEx, true, true, false);
		        return false;
		    }
		}
		try {
			// The node's name picks the variant. One name gives the archive logger; several names
			// or a node named Backup give the archive backup logger; three give the SDA archive
			// logger. All others get the default logger set up in the last branch.
			String typeName = info.toString().trim().toUpperCase();
			if("DCE25".equals(typeName)) {
				System.out.println("DataLoggerDisposition, treating DCE25 as an archive logger");
				server = new DataLoggerArchiveDisposition(instance.getName());
				server.circularEntry = new int[NUM_LISTS];
				server.doCompressedBlobs = true;
				DataLoggerArchiveDisposition archive = (DataLoggerArchiveDisposition)server;
				archive.startArchiveLogger();
			} else if("DPE09".equals(typeName) || "DCE08".equals(typeName) || "DPE14".equals(typeName) || "DCE52".equals(typeName) || instance.getName().equalsIgnoreCase("Backup")) {
				System.out.println("DataLoggerDisposition, treating "+typeName+" as an archive backup logger");
				server = new DataLoggerArchiveBackupDisposition(instance.getName());
				server.circularEntry = new int[NUM_LISTS];
				server.doCompressedBlobs = true;
				DataLoggerArchiveBackupDisposition archive = (DataLoggerArchiveBackupDisposition)server;
				archive.startArchiveLogger();
			} else if("DUE25".equals(typeName) || "DUE26".equals(typeName) || "DCE48".equals(typeName)) {
				System.out.println("DataLoggerDisposition, treating SDA as an archive logger");
				server = new DataLoggerArchiveDispositionSDA(instance.getName());
				server.circularEntry = new int[NUM_LISTS];
				server.doCompressedBlobs = true;
				DataLoggerArchiveDispositionSDA archive = (DataLoggerArchiveDispositionSDA)server;
				archive.startArchiveLogger();
			} else {
				server = new DataLoggerDisposition(instance.getName());
				// Without a working connection the default logger is abandoned before any list or
				// index is read.
				if(!server.restoreConnection()) return false;
				boolean isDefaultLogger = true;
				// The node is compared by reference with the local engine node. Any other node
				// gets the suffixed tables.
				if(instance.getNode() != DAEStatus.getLocalEngineNodeInfo()) isDefaultLogger = false;
				if(!isDefaultLogger) {
					server.additionalLoggerString = "_"+instance.getName();
				}
				// BigSav buckets are stored uncompressed. getBigSavClientLoggerRecord reads the
				// newest one back and discards the points of any row flagged as compressed.
				if(server.isBigSavLogger) {
					server.doCompressedBlobs = false;
				} else server.doCompressedBlobs = true;
				server.circularEntry = new int[NUM_LISTS];
				server.allocatedCircularEntry = new int[NUM_LISTS];
				ResultSet rs = null;
				int jj = 0;
				// Statements, including the index update, are prepared before the index table is
				// read. Both steps run under the connection's monitor.
				synchronized (server.connection){
					server.prepareDatabaseOperations(true);
					try {
						if(!isDefaultLogger) {
							rs = server.connection.createStatement().executeQuery("select listId,nextEntry from logger_index"+server.additionalLoggerString); //non-default
						} else {
							rs = server.connection.createStatement().executeQuery("select listId,nextEntry from logger_index "); //default
						}
						// Each index row sets circularEntry for its list id, and a list without a
						// row keeps entry 0. The per-list lines go to the log only when exactly 18
						// rows were found.
						if(rs != null) {
							while(rs.next()) {
								++jj;
								server.circularEntry[rs.getInt(1)] = rs.getInt(2);
							}
						}
						if(rs != null) rs.close();
						
						if (jj == NUM_LISTS) {
							for(int kk=0; kk<NUM_LISTS; ++kk) {
								if(classBugs) System.out.print(server.circularEntry[kk] + ", ");
								server.rpt.println("list "+kk+", next circular index: "+server.circularEntry[kk]);
							}
							server.rpt.flush();
						}
					} catch (Exception e) {
						panicMail(server, "initial indices "+e, true, true, false);
						e.printStackTrace();
					}
				}
				//potentially change max index for disposition
				server.maxCircularEntry = new int[NUM_LISTS];
				for (int ii=0; ii<NUM_LISTS; ++ii) {
					server.maxCircularEntry[ii] = server.loggerLists[ii].getMaxEntry();
					server.allocatedCircularEntry[ii] = 0;
					// The caps bound the circular range. With 1000-point buckets the largest entry
					// is 500000; with 250-point buckets it is 16000000. A list asking for 20000000
					// on a 250-point logger is clipped to 16000000, and BigSav's 62-point buckets
					// are not capped.
					if(server.bucketSize == FTP_BUCKET_SIZE && server.maxCircularEntry[ii] > (500 * 1000)) {
						server.rpt.println("DataLoggerDisposition, clipping FTP maxCircularEntry for list "+ii+" to 500000 from "+server.maxCircularEntry[ii]);
						server.maxCircularEntry[ii] = 500 * 1000;
					} else if(server.bucketSize == DEFAULT_BUCKET_SIZE && server.maxCircularEntry[ii] > (16 * 1000 * 1000)) {
						server.rpt.println("DataLoggerDisposition, clipping maxCircularEntry for list "+ii+" to 16000000 from "+server.maxCircularEntry[ii]);
						server.maxCircularEntry[ii] = 16 * 1000 * 1000;
					}

					server.rpt.println("list "+ii+", max circular index: "+server.maxCircularEntry[ii]);
				} 
				server.rpt.flush();
			} //default
			// Every variant reaches this step, and the flag handed to each queued bucket follows
			// doCompressedBlobs.
			if(server.doCompressedBlobs) {
				server.bucketFlags = FLAGS_COMPRESS_BEFORE_DATABASE_WRITE;
			} else {
				server.bucketFlags = 0;
			}
			// Periodic work is event driven: a connection check with a 600000 ms delta, a
			// statistics dump with a 3600000 ms delta, and state changes of V:LOGGER. All three
			// are handled in update.
			server.restoreConnectionEvent = new DeltaTimeEvent(600000L, false); // 10 minute
			server.statisticsReportEvent = new DeltaTimeEvent(3600000L, false); // 60 minutes
			server.stateStatisticsReportEvent = new StateEvent("V:LOGGER", (byte) 4);
			server.restoreConnectionEvent.addObserver(server);
			server.statisticsReportEvent.addObserver(server);
			server.stateStatisticsReportEvent.addObserver(server);
			// The lists are restarted and initialization is marked complete before the logger is
			// registered for shutdown, given a replier, added to localLoggerList and given its
			// write thread. Buckets made in between wait in the queue.
			startupOk = server.restartLists();
			server.initializationComplete = true;
			EngineShutdown.addObserver(server);
			new DataLoggerReplier(server);
			localLoggerList.add(server);
            server.createWriteThreads();
		} catch (Exception e) {
			panicMail(server, "startLocalLogger "+e, true, true, false);
			e.printStackTrace();
			startupOk = false;
			// A failure after the logger exists still falls through, prints its complaints and
			// returns false. Only a failure before construction returns at once.
			if(server == null) return false;
		}
		
		if(server.startupComplaints == null) server.startupComplaints = new StringBuffer();
		if(startupOk) {
			server.startupComplaints.append("\r\nDataLoggerDisposition started at "+new Date());
		}
		System.out.println("\r\nDataLoggerDisposition " + server.startupComplaints);
		
		return startupOk;
	}
	
	/**
	 * Closes any previous statements and prepares a new get and update per list on the current
	 * connection. restoreConnection calls it after reconnecting so the statements follow the new
	 * connection. Failures are mailed, not thrown.
	 */
	private void prepareDatabaseOperations(boolean prepareIndexTable) {
		++numPrepareDatabaseOperations;

		if(get != null) {
			try {
				for(int ii=0; ii<NUM_LISTS; ++ii) {
					if(get[ii] != null) {
						get[ii].close();
						get[ii] = null;
					}
					if(update[ii] != null) {
						update[ii].close();
						update[ii] = null;
					}
					// The index statement is closed only when it will be prepared again in this
					// call.
					if(prepareIndexTable && updateIndex != null) {
						updateIndex.close();
						updateIndex = null;
					}
				}
			} catch (Exception e) {
				System.out.println("DataLoggerDispostion, failed to close out prepared statements");
				Monitor.alertEngineMail("DLD prepared statement close", "check log file");
				e.printStackTrace();
			}
		}
		synchronized(connection) {
			String query = null, stm_get, stm_update;
			try {
				get = new PreparedStatement[NUM_LISTS];
				update = new PreparedStatement[NUM_LISTS];

				for(int ii=0;ii<NUM_LISTS;++ii) {
					query = "select rate, points, flags, t1, t2, v1, v2, datam, name from logger_data";
					if(additionalLoggerString != null) query += additionalLoggerString;
					stm_get = query;
					query = "replace into logger_data";
					if(additionalLoggerString != null) query += additionalLoggerString;
					stm_update = query;

					// For list 3 of a default logger with 250-point buckets this reads: select
					// rate, points, flags, t1, t2, v1, v2, datam, name from logger_data_3 where
					// name = ? and t2>? limit 100. Parameter 1 is the logged name and parameter 2
					// the end time of the last bucket already read.
					stm_get += "_" + ii + " " + "where name = ? and t2>? limit "+(25000/getBucketSize());
					// The parameters bind name, rate, points, flags, both times, both values, the
					// circular entry and the blob, in that order.
					stm_update += "_" + ii + "(name, rate, points, flags, t1, t2, v1, v2, entry, datam) values (?,?,?,?,?,?,?,?,?,?) ";
					get[ii] = connection.prepareStatement(stm_get);
					update[ii] = connection.prepareStatement(stm_update);
				}
				if(prepareIndexTable) {
					if(additionalLoggerString != null) {
						query = "update logger_index"+additionalLoggerString+" set nextEntry=? where listId=?";
						updateIndex = connection.prepareStatement(query);
					} else updateIndex = connection.prepareStatement("update logger_index set nextEntry=? where listId=?");
				}
			} catch (Exception e) {
				System.out.println("DataLoggerDispostion, failed to open prepared statements");
				Monitor.alertEngineMail("DLD prepared statement open", "check log file");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This version ignores the bucket start time and picks the statement by list only. The method
	 * is protected and takes t1, so a subclass can override the choice.
	 */
	protected PreparedStatement getUpdateStatement(long t1, int listId) {
		return update[listId];
	}

	/**
	 * Opens a connection to the local datalogger database with automatic reconnect on and
	 * truncation errors turned off.
	 */
	private Connection getConnection() throws SQLException {
		Properties connectionProperties = new Properties();
		connectionProperties.put("user", "datalogger");
		connectionProperties.put("password", "PASSWORD_PLACEHOLDER");
		connectionProperties.put("autoReconnect", "true");
		connectionProperties.put("jdbcCompliantTruncation", "false");
		
        return DriverManager.getConnection("jdbc:mysql://localhost/datalogger", connectionProperties);
	}

	/**
	 * Probes an open connection with a show status query. A null, closed or failing connection is
	 * replaced, and the statements are prepared again only if they were prepared before. It
	 * returns false only when a new connection cannot be obtained, and counts a success even when
	 * no reconnect was needed.
	 */
	protected synchronized boolean restoreConnection() {
		try {
			int restore = 0;
			if(connection == null) restore = 1;
			else {
				try {
					if(connection.isClosed()) restore = 1;	
					else {
						String sql = "show status";
						Statement stmt = connection.createStatement();
						ResultSet rs = stmt.executeQuery(sql);
						rs.close();
						stmt.close();
					}
				} catch (Exception e) {
					restore = 1;
				}
			}
			if(restore != 0) {
				++numRestoreConnectionTry;
				System.out.println("DataLoggerDisposition, connect to MYSQL");
				connection = getConnection();
				if(get != null) prepareDatabaseOperations(true);
			}
		} catch (Exception e) {
			panicMail(this, "DataLoggerDisposition, cannot get connection to MYSQL, "+e, true, true, false);			
			e.printStackTrace();
			return false;
		}
		++numRestoreConnectionSuccess;
		return true;		
	}

	/** For filling in list existing entries */	
	public synchronized boolean restartLists() {
		// Each restart gets a new error cache, so error statistics start fresh.
		DataLoggerRecord.errorCache = new AcnetError.AcnetErrorCache();
		
		//Start with database change listening HashMap and change listener flag

		databaseListenerDeviceIndexMap = new HashMap<Integer, Integer>();
		// While a transfer awaits, the restart is refused and the current job and records stay as
		// they are. The caller sees false.
		if(DataLoggerTransfer.isTransferAwaiting(this)) {
			System.out.println("DataLoggerDisposition, deferring restartLists() until transfer completes");
			Monitor.alertEngineMail("TransferDataLogger", "Logger not restarting until transfer started and completed");
			return false;
		}
		++numRestartLists;
		restartTime = new Date();
		if(classBugs)  System.out.println("DataLoggerDisposition, restartLists "+restartTime);
		// Partially filled buckets of the old records are queued first, because the records and
		// client maps are replaced below. A record whose flushCount has caught up with next has
		// nothing pending.
		if(records != null) {
			for(int ii=0; ii<records.length; ++ii) {
				if(records[ii] != null && (records[ii].flushCount < records[ii].next)) {
					if(classBugs) rpt.println("DataLoggerDisposition, flush on restart "+records[ii]);
					records[ii].logIt(true);
				}
			}
		}
		synchronized(clientLoggerRecords) {
			Iterator<DataLoggerRecord> values = null;
			DataLoggerRecord element = null;
			values = clientLoggerRecords.values().iterator();
			while(values.hasNext()) {
				element = values.next();
				if(element.flushCount < element.next) {
					if(classBugs) rpt.println("DataLoggerDisposition, client flush on restart "+element);
					element.logIt(true);
				}
			}
		}
		rpt.println("DataLoggerDisposition, restartLists "+restartTime);
		if(startupComplaints == null) startupComplaints = new StringBuffer();
		// The DAQ user is created on the first restart and reused afterwards.
		if(user == null)user = DaqWho.getEngineDaqUser("Logger_" + getName());
		clientLoggingCountByListId = new int[NUM_LISTS];
		try {
		try {
			// The previous job is stopped and the specification table reread before the lists are
			// reread. The lists used below come from the freshly read source for this logger's
			// name.
			if (localLoggingJob != null) {
				localLoggingJob.stop();
				DataLoggerSource.readSpecsTable(true); // local only, clears logger Daq Device HashMap
			}
			System.out.println("Rereading logger lists at "+new Date());
			DataLoggerSource.readListDevices(loggerLists[0], true, true); // one time only for all
			System.out.println("Finished rereading logger lists at "+new Date());
			localLoggerSource = DataLoggerSource.get(getName());
			for(int i = 0; i < NUM_LISTS; i++)loggerLists[i] = localLoggerSource.loggerLists[i];
		}catch(Exception e){
			panicMail(this, "stopLogging "+e, true, true, true);			
			e.printStackTrace();
		}
		
		//potentially change max index for disposition
		for (int ii=0; ii<NUM_LISTS; ++ii) {
			// Same caps as at startup, applied again because the reread lists may carry new
			// maximum entries.
			maxCircularEntry[ii] = loggerLists[ii].getMaxEntry();
			if(bucketSize == FTP_BUCKET_SIZE && maxCircularEntry[ii] > (500 * 1000)) maxCircularEntry[ii] = 500 * 1000;
			else if(bucketSize == DEFAULT_BUCKET_SIZE && maxCircularEntry[ii] > (16 * 1000 * 1000)) maxCircularEntry[ii] = 16 * 1000 * 1000;
		}

		AcceleratorSource referenceSource = new AcceleratorSource();
		DataLoggerDisposition srcReceiver = this;
		
		DataEvent empty = new EmptyDataEvent();
		DaqJobControl jobControl = new DaqJobControl();

		//Determine largest id capacity
		int higherId = 0;
		int[] lowerId = new int[NUM_LISTS];
		DeviceRequest record = null;
		Vector daqs = new Vector();
		Vector events = new Vector();
		DataItem deviceItem = null;
		
		// Client maps start empty again. The client lists' devices are entered below, but their
		// records appear only when clients send their next readings.
		clientLoggerRecords = new HashMap<String, DataLoggerRecord>();
		clientLoggerDeviceRequestListIds = new HashMap<String, Integer>();
		clientLoggerDeviceRequests = new TreeMap[NUM_LISTS];
		for(int ii=0; ii<NUM_LISTS; ++ii) {
		    clientLoggerDeviceRequests[ii] = new TreeMap<String,DeviceRequest>();
		}
		Iterator<DataLoggerDevice> itSorted = null;
		for(int ii=0; ii<NUM_LISTS; ++ii) {
			//set starting id for each list given proceding list counts
			lowerId[ii] = higherId;
			// Client lists get assignment entries and element counts only, with no acquisition.
			// Non-client lists add their devices to the job, so ids are contiguous per list and
			// list ii starts at the total of the non-client lists before it.
			if(loggerLists[ii].isClientLoggingList()) {
				record = null;
				itSorted = (Iterator) loggerLists[ii].getSortedDevices();
				DataLoggerDevice advanced = null;
				while(itSorted.hasNext()) {
					try {
						advanced = itSorted.next();
						record = new DeviceRequest(advanced.getLoggedName());
						synchronized(clientLoggerDeviceRequestListIds) {
							clientLoggerDeviceRequestListIds.put(record.getDeviceName(), new Integer(ii));
							clientLoggerDeviceRequests[ii].put(record.getDeviceName(), record);
						}
						clientLoggingCountByListId[ii] += record.getArraySize();
					} catch (Exception e) {
						System.out.println("DataLoggerDisposition, client logging prep "+e);
						System.out.println("\tdataLoggerDevice: "+advanced+", deviceRequest: "+record);
						e.printStackTrace();
					}
				}
			} else {
			    // Each device index is recorded so database edits to these devices can trigger a
			    // restart.
			    Vector what = loggerLists[ii].whatDaqs(0, null, null);
			    
                Iterator iterator = what.iterator();
                WhatDaq next = null;
                int deviceIndex;
                while(iterator.hasNext()) {
                    next = (WhatDaq)iterator.next();
                    deviceIndex = next.getDeviceIndex();
                    databaseListenerDeviceIndexMap.put(new Integer(deviceIndex), new Integer(deviceIndex));
                }
				if(classBugs && what.size() != 0) System.out.println("list "+ii+" has "+what.size()+" devices");
				higherId += what.size();
				for(Object element: what)daqs.add(element);
				for(Iterator it = what.iterator(); it.hasNext();) {
					if(classBugs) { System.out.println("\tlist: "+ii+", " + it.next()); } else rpt.println("\tlist: "+ii+", " + it.next());
				}
			}
	    }
		

		// No job is started when no non-client list has devices or the logger is disabled. records
		// and listIdById then keep their previous contents, although the old job was already
		// stopped.
		if(higherId > 0 && !loggerIsDisabled) {
            listIdById = new int[higherId];
            records = new DataLoggerRecord[higherId];
		    //reversed
		    for(int ii=0; ii<higherId; ++ii) {
		        // For each id, the last list whose starting id is at or below it wins, which is
		        // the list that holds it; empty lists share a start with the next list and are
		        // overwritten. Example: lists 0 to 2 holding 0, 3 and 2 devices give starts 0, 0,
		        // 3 and 5 onward. Ids 0 to 2 then map to list 1, and ids 3 and 4 to list 2.
		        for(int jj=0; jj<NUM_LISTS; ++jj) {
		            if(lowerId[jj] <= ii) {
		                if(classBugs) System.out.println("lowestId[jj] < ii, jj: "+jj+", ii: "+ii+", lowestId[jj]: "+lowerId[jj]);
		                listIdById[ii] = jj;
		            }
		        }
		    }
		    if(classBugs) {
		        for(int ii=0; ii<NUM_LISTS; ++ii) {
		            System.out.print(ii+":"+lowerId[ii]+", ");
		        }
		        System.out.println("highest id by list number");
		        for(int ii=0; ii<higherId; ++ii) {
		            System.out.print(ii+":"+listIdById[ii]+", ");
		        }
		        System.out.println("listId by id");
		    }
			if(classBugs) System.out.println("DataLoggerDisposition, new job, count: " + higherId);
			startupComplaints.append("\r\nnew job, count: "+higherId);
			
			// FTP and snapshot loggers build compound requests whose records receive data
			// directly. Other loggers send raw data through QueuedRawData, which makes a record on
			// the first delivery for each id.
			if(isFTPLogger) deviceItem = getFastTimePlotRequests(daqs, listIdById);
			else if(isSnapShotLogger) deviceItem = getSnapShotPlotRequests(daqs, listIdById);
			else deviceItem = new WhatDaqVectorItem(daqs);
			if(!isFTPLogger && !isSnapShotLogger) queuedRawData = new QueuedRawData(srcReceiver);
			else empty = new DefaultDataEvent();
			
			//invoke user logging
			if(queuedRawData != null) localLoggingJob = new DaqJob(referenceSource, queuedRawData, deviceItem, empty, user, jobControl);
			else localLoggingJob = new DaqJob(referenceSource, srcReceiver, deviceItem, empty, user, jobControl);
			anyLocalLogging = true;
			localLoggingJob.setLocalJob(); // override
			localLoggingJob.start();
		}
		
		}catch(Exception e){
			panicMail(this, "restartLists "+e+"\r\n"+DataLoggerDisposition.panicStackTrace(e), true, true, true);
			e.printStackTrace();
			return false;
		}
		rpt.flush();
		startupComplaints.append("\r\n"+this+" restarted lists at "+new Date());
		return true;
	}
	/**
	 * An edit counts when its property or edit mask shares a bit with the fixed mask and its
	 * device index belongs to a non-client list. Each qualifying batch creates a fresh 60000 ms
	 * event. update reacts only to the newest one, and the flag is cleared when the restart runs.
	 */
	public void deviceDatabaseListChange(Dbnews.Info[] infos) {
		long mask = 0x801E1DL;
		if(classBugs) System.out.println("DataLoggerDisposition, db change, count: "+infos.length+", "+this);
		for(int ii=0;ii<infos.length; ++ii) {
			if((infos[ii].propmask & mask) != 0 || (infos[ii].editmask & mask) != 0) {
				if(databaseListenerDeviceIndexMap.containsKey(new Integer(infos[ii].di))) {
					doRestartListOnDatabaseChanges = true;
				}
			}
		}
		if(doRestartListOnDatabaseChanges) {
			rpt.println("deviceDatabaseListChange, queue event "+new Date());
			restartListsOnDBChangeEvent = new DeltaTimeEvent(60000L, false);
			restartListsOnDBChangeEvent.addObserver(this);
		}
	}

	
	/**
	 * Builds one FTP request per device, with a record as its callback. Entry jj of daqs is
	 * receive id jj, so the record goes into this.records at the same index. A device whose event
	 * is not an FTP specification keeps null scope, trigger and rearm but is still requested. A
	 * class code error leaves the device out and schedules a restart 600000 ms later.
	 */
	private CompoundFTPItem getFastTimePlotRequests(Vector daqs, int[] ids) {
		startupComplaints.append("\r\nbuilding fast time plot requests");
		boolean restart = false;
		CompoundFTPItem item = new CompoundFTPItem();
		WhatDaq[] what = new WhatDaq[daqs.size()];
		Iterator it = daqs.iterator();
		int i = 0;
		while(it.hasNext()) what[i++] = (WhatDaq) it.next();

		String[] deviceNames = new String[what.length];
		FastTimePlotSpecificationEvent[] events = new FastTimePlotSpecificationEvent[what.length];
		FTPScope[] scopes = new FTPScope[what.length];
		ReArm[] rearms = new ReArm[what.length];
		Trigger[] triggers = new Trigger[what.length];
		ClassCode[] classCodes = new ClassCode[what.length];
		FTPRequest[] requests = new FTPRequest[what.length];
		DataLoggerRecord[] records = new DataLoggerRecord[what.length];
		for (int jj=0; jj<what.length; ++jj) {
			deviceNames[jj] = what[jj].getDeviceName();
			try {
				events[jj] = (FastTimePlotSpecificationEvent)what[jj].getEvent();
				scopes[jj] = events[jj].getFTPScope();
				triggers[jj] = events[jj].getTrigger();
				rearms[jj] = events[jj].getReArm();
			}catch(Exception e) {
				complaints.append("Event specification, listId:"+ids[jj]);
				complaints.append(", name: "+deviceNames[jj]);
				complaints.append(", event: " + events[jj]);
				complaints.append(", " + e.toString());
				scopes[jj] = null;
				triggers[jj] = null;
				rearms[jj] = null;
				System.out.println("DataLoggerDisposition, ftp problems, listId:"+ids[jj]+", name: "+deviceNames[jj]+", event: "+events[jj]+", "+e);
				e.printStackTrace();
			}
		}

		List returnClassCodes = null;
		// Class codes for every name are looked up in one call, and the returned list is indexed
		// like what.
		returnClassCodes = FTPRequest.ftpNameToClassCode(deviceNames);
		Object delta = null;
		for (int jj=0; jj<what.length; ++jj) {
			boolean err = false;
			classCodes[jj] = (ClassCode)returnClassCodes.get(jj);
			if(classCodes[jj].getError() != 0) err = true;
			startupComplaints.append("\r\nworking on "+what[jj]+"\r\nclassCode:  "+classCodes[jj] + ", event: " + events[jj]+ ", scope: "+ scopes[jj]+", err: "+err);
			if(err) {
				startupComplaints.append("\r\n**Error**, classCode: "+classCodes[jj]+", event: "+events[jj]+", delta: "+delta);
				restart = true; 
			} else {
				records[jj] = new DataLoggerRecord(new DeviceRequest(deviceNames[jj]), events[jj], ids[jj], bucketSize, this); // parameters, logList, logEntry
				requests[jj] = new FTPRequest(what[jj], classCodes[jj], triggers[jj], scopes[jj], records[jj], rearms[jj]);
				this.records[jj] = records[jj];
				startupComplaints.append("\r\n"+requests[jj]+", "+records[jj]);
				item.addCompoundFTPItem(requests[jj]);
			}
		}

		if (restart) { // schedule another try
			restartListsOnErrorEvent = new DeltaTimeEvent(600000L, false); // 10 minute interval
			restartListsOnErrorEvent.addObserver(this);
		}
		return item;
	}
	/**
	 * Works like the FTP builder, but devices missing a scope, trigger or rearm, or whose rate is
	 * zero or less, are skipped without scheduling a retry. The record is attached to the request
	 * after construction through setCallback.
	 */
	private CompoundSnapItem getSnapShotPlotRequests(Vector daqs, int[] ids) {
        startupComplaints.append("\r\nbuilding snapshot plot requests");
        boolean restart = false;
        CompoundSnapItem item = new CompoundSnapItem();
        WhatDaq[] what = new WhatDaq[daqs.size()];
        Iterator it = daqs.iterator();
        int i = 0;
        while(it.hasNext()) what[i++] = (WhatDaq) it.next();
        
        String[] deviceNames = new String[what.length];
        SnapScope[] scopes = new SnapScope[what.length];
        ReArm[] rearms = new ReArm[what.length];
        Trigger[] triggers = new Trigger[what.length];
        SnapShotSpecificationEvent[] events = new SnapShotSpecificationEvent[what.length];
        ClassCode[] classCodes = new ClassCode[what.length];
        SnapRequest[] requests = new SnapRequest[what.length];
        DataLoggerRecord[] records = new DataLoggerRecord[what.length];
        for (int jj=0; jj<what.length; ++jj) {
            deviceNames[jj] = what[jj].getDeviceName();
            try {
                events[jj] = (SnapShotSpecificationEvent)what[jj].getEvent();
                scopes[jj] = events[jj].getSnapScope();
                triggers[jj] = events[jj].getTrigger();
                rearms[jj] = events[jj].getReArm();
            }catch(Exception e) {
                complaints.append("Event specification, listId:"+ids[jj]);
                complaints.append(", name: "+deviceNames[jj]);
                complaints.append(", event: " + events[jj]);
                complaints.append(", " + e.toString());
                scopes[jj] = null;
                triggers[jj] = null;
                rearms[jj] = null;
                System.out.println("DataLoggerDisposition, ftp problems, listId:"+ids[jj]+", name: "+deviceNames[jj]+", event: "+events[jj]+", "+e);
                e.printStackTrace();
            }
        }
        
        List returnClassCodes = null;
        returnClassCodes = FTPRequest.ftpNameToClassCode(deviceNames);
        Object delta = null;
        for (int jj=0; jj<what.length; ++jj) {
            if (scopes[jj] != null && triggers[jj] != null && rearms[jj] != null) {
                if (scopes[jj].getRate() <= 0) {
                    startupComplaints.append("\r\n"+deviceNames[jj]+", rate <= 0"+scopes[jj].getReconstructionString());
                    continue;
                } else {
                    boolean err = false;

                    classCodes[jj] = (ClassCode)returnClassCodes.get(jj);
                    // The class code may be replaced by one chosen for the scope's rate. When that
                    // code supports clipping, the point count is limited to duration times rate: a
                    // duration of 2 at rate 500 allows 1000 points.
                    classCodes[jj] = classCodes[jj].sdaSubstituedSnapShotClassCode(scopes[jj].getRate());
                    if (classCodes[jj].supportsClippedPoints()) scopes[jj].clipNumberPoints((int)(scopes[jj].getDuration() * scopes[jj].getRate()));
                    if(classCodes[jj].getError() != 0) err = true;
                    startupComplaints.append("\r\nworking on "+what[jj]+"\r\nclassCode:  "+classCodes[jj] + "\r\nscope: "+ scopes[jj]+"\r\ntrigger: "+triggers[jj]+"\r\nrearm: "+rearms[jj]+", err: "+err);
                    if(err) {
                        startupComplaints.append("\r\n**Error**, classCode: "+classCodes[jj]+", event: "+events[jj]+", delta: "+delta);
                        restart = true;
                    } else {
                        requests[jj] = new SnapRequest(what[jj], classCodes[jj], triggers[jj], scopes[jj], null, rearms[jj]);
                        records[jj] = new DataLoggerRecord(new DeviceRequest(deviceNames[jj]), events[jj], ids[jj], bucketSize, this); // parameters, logList, logEntry
                        this.records[jj] = records[jj];
                        startupComplaints.append("\r\n"+requests[jj]+", "+records[jj]);
                        requests[jj].setCallback(records[jj]);
                        item.addCompoundSnapItem(requests[jj]);
                    }
                }
            }
        }

        if (restart) { // schedule another try
            restartListsOnErrorEvent = new DeltaTimeEvent(600000L, false); // 10 minute interval
            restartListsOnErrorEvent.addObserver(this);
        }
        return item;
    }
	
	
	/** Daq  Scheduler done */  
	public  void completionParameters(DataScheduler scheduler,  final int status,boolean final_try) {	
		// Completion also goes to the raw-data queue when one exists, so both receivers learn that
		// the scheduler finished.
		super.completionParameters(scheduler, status, final_try);
		if(queuedRawData != null) queuedRawData.completionParameters(scheduler, status, final_try);
	}
	public void receiveDataRepetitiveComplete() {}
	public void receiveDataComplete() {}

	/**
	 * Returns true when too many write buckets are queued and the record decides to throttle
	 */
	protected boolean throttle(DataLoggerRecord r, Date d) {
		// Tracks the peak backlog, queued minus written across all loggers, with the time it
		// occurred, for the statistics report.
		if(numQueuedWriteBucket.intValue() - numQueuedWriteBucketWrite.intValue() > numMostQueued) {
			numMostQueued = numQueuedWriteBucket.intValue() - numQueuedWriteBucketWrite.intValue();
			whenMostQueued = new Date(); 
		}
		// There is no throttling at a backlog of 1500 or less, or within 120 s of the last
		// restart. Example: 2000 queued and 300 written is a backlog of 1700, so after the grace
		// period the record is asked to throttle with a value of 1800.
		if(numQueuedWriteBucket.intValue() - numQueuedWriteBucketWrite.intValue() <= 1500) return false;
		if(System.currentTimeMillis() - restartTime.getTime() < 120000L) return false;
		lastThrottleDate = new Date();
		
		if (r.throttle(numQueuedWriteBucket.intValue() - numQueuedWriteBucketWrite.intValue() + 100, d))   return true;
		return false;
	}
	
	/** Setting, singleton data logging.*/
	public int logClientReadingSettingData  (String logName, int error, Date d, double value) {
		String loggerName = logName;
		// A NaN is accepted when the error is nonzero, while infinity is rejected either way. The
		// two rejections return different negative codes.
		if((error == 0 && Double.isNaN(value)) || Double.isInfinite(value)) {
			++numBadDouble;
			lastBadDouble = logName+", isNaN: "+Double.isNaN(value)+", infinite: "+Double.isInfinite(value)+", bits: "+Long.toHexString(Double.doubleToLongBits(value));
			if(classBugs)System.out.println(lastBadDouble);
			if(classBugs) System.out.println("DataLoggerDisposition, bad double "+loggerName+", "+value);

			if(Double.isNaN(value))return -15294;
			else return -15550;
		}
		DataLoggerRecord element = null;
		boolean flushFirstPoint = false;
		element = clientLoggerRecords.get(loggerName);
		if(element == null) {
			element = getClientLoggerRecord(loggerName);
			if(element == null) {
				++numLogClientDataNotFound;
				return -15806;
			}
			// A new record's first point is written at once, with no error, so the value is stored
			// without waiting for the bucket to fill. suppressForceFirstFlush turns that off.
			if(suppressForceFirstFlush) flushFirstPoint = false;
			else flushFirstPoint = true;
		}

		++numLogClientReadingSetting;
		element.reading(null, 0, 0, error, d, null, value, null);
		
		if(flushFirstPoint) {
			if(error == 0) element.logIt(true); // flush to start with
			else if(classBugs) System.out.println("DataLoggerDisposition, logClientReadingSettingData, flushFirstPoint, "+loggerName+", err: "+Integer.toHexString(error & 0xffff)+", reading: "+value);
		}
		return 0;
	}
	
	/**For first read only*/
	public void suppressForceFirstFlush(boolean suppress) {
		suppressForceFirstFlush = suppress;
	}

	/**for client logging, dynamic assignment interface */
	public void setClientLoggerAssignmentInterface(DataLoggerClientLoggingAssignmentInterface iface) {
		clientLoggingAssignmentInterface = iface;
	}
	
	/**Clears the client record and list id mappings*/
	public void clearClientLoggerRecordMapping() {
		// Empties the client records and assignments. The per-list request maps and counts are
		// left as they are.
		if(clientLoggerDeviceRequestListIds != null) clientLoggerDeviceRequestListIds.clear();
		if(clientLoggerRecords != null) clientLoggerRecords.clear();
		if(clientLoggerDeviceRequestListIds != null) clientLoggerDeviceRequestListIds.clear();
	}
	
	/**
	 * Finds the device's list in the assignment map. For a new device the assignment comes from
	 * the dynamic interface when one is set, otherwise from dynamicEntryNextListId, and it is
	 * entered into both client maps. A negative list returns null. Assignments are keyed by device
	 * name and records by full logged name, so all elements of one device share a list.
	 */
	private DataLoggerRecord getClientLoggerRecord(String logName) {
		DataLoggerRecord element = null;
		DeviceRequest allocator = new DeviceRequest(logName);
        int list = -1;
        
        Integer dblist = clientLoggerDeviceRequestListIds.get(allocator.getDeviceName());
        if(dblist != null) list = dblist.intValue();
        else {
            if(clientLoggingAssignmentInterface != null) {
                list = clientLoggingAssignmentInterface.dynamicEntryNextListId(allocator);
                
                // the database write is deferred to the clientWriteDatabaseEvent so the caller is not held up
                if(clientWriteDatabaseEvent == null) {
                    // The interface path arms the same one-minute write event as
                    // dynamicEntryNextListId and raises the demand flag itself.
                    clientWriteDatabaseEvent = new DeltaTimeEvent(60000L, false);
                    clientWriteDatabaseEvent.addObserver(this);
                }
                needClientWriteDatabase = true;
                lastNeedClientWriteDatabase = new Date();
                
                
            } else {
                list = dynamicEntryNextListId(allocator);
            }
            if(list >= 0) synchronized(clientLoggerDeviceRequestListIds) {
                clientLoggerDeviceRequestListIds.put(allocator.getDeviceName(), new Integer(list));
                clientLoggerDeviceRequests[list].put(allocator.getDeviceName(), allocator);
            }
        }
        if(list < 0) {
            ++numLogClientDataNoList;
            return null;
        } else {
            ++ numLogClientEntries;
            try {
                element = new DataLoggerRecord(logName, onceEvent, list, bucketSize, this);
            } catch (Exception e) {
                System.out.println("DataLoggerDisposition, error creating data logger record for "+logName+", "+e);
                e.printStackTrace();
            }
            if(classBugs) System.out.println("DataLoggerDisposition, new client "+logName);
            ++numClientLoggerRecords;
            synchronized(clientLoggerRecords) {
            	clientLoggerRecords.put(logName, element);
            }
        }
        return element;
	}
	/**This is for BigSav clients, continues the latest bucket if it is not full*/
    private DataLoggerRecord getBigSavClientLoggerRecord(String logName, boolean flushFirstPoint) {
        DataLoggerRecord element = null;
        DeviceRequest allocator = new DeviceRequest(logName);
        // hash based on device name
        int id = DeviceNameIndex.deviceNameToIndex(allocator.getDeviceName());
        // The list comes from a hash of the device name: an index of 40 gives 40 % 18 = 4. A
        // negative index yields a negative remainder and falls back to list 0.
        int list = id % NUM_LISTS;
        if(list < 0) {
            System.out.println("DataLoggerDisposition, bad device index for "+logName);
            list = 0;
        }
        ++ numLogClientEntries;
        try {
        	// With a first-point flush pending, the caller first waits for the write queue to
        	// drain, so the newest bucket is in the table before it is read.
        	if(flushFirstPoint) writeThreads[0].flush(logName);
            // => logger_data_9 where name = 'Q7' and t1 = (select MAX(t1) from logger_data_9 where name = 'Q7');
            StringBuffer sb = new StringBuffer();
            sb.append("select points, flags, t1, t2, v1, v2, datam, entry from logger_data");
            if(additionalLoggerString != null) sb.append(additionalLoggerString);
            sb.append("_"+list+" where name = ? and t1 = (select MAX(t1) from logger_data");
            if(additionalLoggerString != null) sb.append(additionalLoggerString);
            sb.append("_"+list+" where name = ?)");
            PreparedStatement stmt = connection.prepareStatement(sb.toString());
            stmt.setString(1, logName);
            stmt.setString(2, logName);
            long start = System.currentTimeMillis();
            ResultSet rs = stmt.executeQuery();
            long took = System.currentTimeMillis() - start;
            System.out.println("DataLoggerDisposition: QUERY["+sb+"] took "+took+"ms");
			if(rs.next()) {
				int points = rs.getInt(1);
				// With 62-point buckets, a row holding 62 points is full and a new bucket starts.
				// Fewer points are reloaded and continued.
				if (points >= bucketSize) {
					element = new DataLoggerRecord(logName, onceEvent, list, bucketSize, this);
					if(!flushFirstPoint) element.promoteGarbageAfterWrite = true;
					if(classBugs) System.out.println("getBigSavClientLoggerRecord, new bucket - listId: "+list+", "+logName);
				} else {
					short flags = rs.getShort(2);
					byte[] datam = rs.getBytes(7);
					int entryIndex = rs.getInt(8);
					Date[] dates = new Date[points];
					double[] values = new double[points];
					AcnetMessage message = new AcnetMessage(datam, datam.length);
					if((flags & FLAGS_COMPRESSED) != 0) {
						System.out.println("Unexpected compressed blob, setting points to zero");
						points = 0;
					}
					// Each point is two longs: the time in milliseconds and the raw bits of the
					// double value, 16 bytes per point.
					for(int ii=0; ii<points; ++ii) {
						dates[ii] = new Date(message.getNextLong());
						values[ii] = Double.longBitsToDouble(message.getNextLong());
					}
					element = new DataLoggerRecord(logName, "i", list, bucketSize, this, entryIndex, points, dates, values);
					if(!flushFirstPoint) element.promoteGarbageAfterWrite = true;
					if(classBugs) System.out.println("getBigSavClientLoggerRecord, points: "+points+", listId: "+list+", "+logName);
				}
			} else {
				if(classBugs) System.out.println(sb.toString());
				element = new DataLoggerRecord(logName, onceEvent, list, bucketSize, this);
				if(!flushFirstPoint) element.promoteGarbageAfterWrite = true;
				if(classBugs) System.out.println("getBigSavClientLoggerRecord, listId: "+list+", "+logName);
			}
			rs.close();
			stmt.close();
		} catch (Exception e) {
			System.out.println("DataLoggerDisposition, error creating BigSav data logger record for "+logName+", "+e);
			e.printStackTrace();
		}
        if(classBugs) System.out.println("DataLoggerDisposition, BigSav new client "+logName);
        ++numClientLoggerRecords;
        return element;
    }
	/**pick list with smallest count, increment list count by arg & return chosen list*/
	public synchronized int dynamicEntryNextListId(DeviceRequest element) {
	    // Every new assignment is noted in the clientDatabase log (except for SDA loggers) and
	    // arms the one-minute write of assignments.
	    if(!isSDALogger) clientDatabase.append("\r\n"+element+", "+new Date());
	    if(clientWriteDatabaseEvent == null) {
            clientWriteDatabaseEvent = new DeltaTimeEvent(60000L, false); // 1 minute 
            clientWriteDatabaseEvent.addObserver(this);
        }
        needClientWriteDatabase = true;
        lastNeedClientWriteDatabase = new Date();
	    
		// Ties go to the lowest list number because only a strictly smaller count replaces the
		// choice. Example: counts 5, 3, 3 on three client lists pick the second, and a request of
		// 4 elements raises it to 7.
		int list = -1, count = Integer.MAX_VALUE;
		for(int ii=0; ii<NUM_LISTS; ++ii) {
			if(loggerLists[ii].isClientLoggingList()) {
				// Before the first restartLists the counts do not exist, and list 0 is returned as
				// soon as a client list is found.
				if(clientLoggingCountByListId == null) return 0;
				if(clientLoggingCountByListId[ii] < count) {
					count = clientLoggingCountByListId[ii];
					list = ii;
				}
			}
		}
		if(classBugs) System.out.println("DataLoggerDisposition, dynamicEntryNextListId, returning "+list);
		if(list < 0) return list;
		clientLoggingCountByListId[list] += element.getArraySize();
		return list;
	}
	
	/**
	 Handles the periodic, state and restart events this logger observes
	 */
	public void update(DataEvent de, DataEvent previous) {
		// Events are told apart by identity, and each branch serves one event this logger created.
		if(de == fetchCleanupEvent) {
			DataLoggerReturn.fetchCleanup(this);
		} else if(de == restoreConnectionEvent) {
			restoreConnection();
		} else if(de == statisticsReportEvent) {
			fileDumpD43Stats();
		} else if(de == stateStatisticsReportEvent) {
			// The state of V:LOGGER selects the action. 1 dumps statistics, 2 clears them for
			// every list, 3 clears the device caches, and 4 restarts the lists.
			StateEvent se = (StateEvent)previous;
			if(se.state() == 1) {
				fileDumpD43Stats();
			} else if(se.state() == 2) {
				for(int ii=0; ii<NUM_LISTS; ++ii) clearD43Stats(ii);
			} else if(se.state() == 3) {
				AcceleratorDevicesItem.clearWhatDaqCache();
				DeviceInfoCache.clear();
			} else if(se.state() == 4) {
				// wait a node dependent delay before restarting
				long delay = 1000L * (0xff & DAEStatus.getLocalEngineNodeInfo().getTrunkNode());
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				rpt.println("restartListsOnStateEvent, restartLists "+new Date());
				restartLists();
			}
		} else if(de == restartListsOnErrorEvent) {
			++numRestartListsOnError;
			// The retry event is single use. This branch counts, restarts the lists, and mails on
			// every sixth occurrence.
			restartListsOnErrorEvent.deleteObserver(this);
			restartListsOnErrorEvent = null;
			restartLists();
			// Mail goes out on every sixth error restart, e.g. the 6th and 12th, with the
			// accumulated startup complaints.
			if(numRestartListsOnError % 6 == 0) {
				Monitor.alertEngineMail("FTP logger", "restarting lists on error, count: "+numRestartListsOnError+"\r\n"+startupComplaints.toString());
			}
		} else if(de == restartListsOnDBChangeEvent &&  doRestartListOnDatabaseChanges){
			rpt.println("deviceDatabaseListChange, restartLists "+new Date());
			doRestartListOnDatabaseChanges = false;
			restartLists();
		} else if(de == clientWriteDatabaseEvent && !isSDALogger && !isBigSavLogger) {
			++numClientWriteWakes;
			if(!needClientWriteDatabase) return;
			++numClientWriteWakesNeed;
			Date now = new Date();
			if(now.getTime() - lastNeedClientWriteDatabase.getTime() < 60000L) return;
			needClientWriteDatabase = false; // wait for new demand
			++numClientWriteWakesTime;

			boolean didIt = false;
			if(clientLoggingAssignmentInterface != null) {
				didIt = clientLoggingAssignmentInterface.clientWriteDatabase();
			}
			if(didIt) return;
			
    		long doubleSeconds = System.currentTimeMillis();				        		
    		int numberLists = 0;
    		int totalDevices = 0;
    		
			// Every client list with assignments is written in full, with flag 1 per device, while
			// holding the assignment map's lock so assignments cannot change midway.
			synchronized(clientLoggerDeviceRequestListIds) { //current assignments
				int length = 0;
		    	for(int listId=0; listId< NUM_LISTS; ++listId) {
		    		if(loggerLists[listId].isClientLoggingList()) {
		    			length = clientLoggerDeviceRequests[listId].size();
			    		if(length > 0) {
			    			++numberLists;
			    			DeviceRequest[] requests = new DeviceRequest[length];
			    			int[] ints = new int[length];
			    			Iterator iterator = clientLoggerDeviceRequests[listId].values().iterator();
			    			for(int ii=0; ii<length; ++ii) {
			    				++totalDevices;
			    				ints[ii] = 1;
			    				requests[ii] = (DeviceRequest)iterator.next();
			    			}
			    			try {
			    				DataLoggerSource.writeListDevices(getNodeNumber(), listId, requests, ints, this);
			    			} catch (Exception e) {
			    				lastClientWriteException = new String(this+" write client devices "+e+"\r\n"+DataLoggerDisposition.panicStackTrace(e));
			    				DataLoggerDisposition.panicMail(this, lastClientWriteException, true, true, false);
			    				e.printStackTrace();
			    			}
			    		}
		    	    }
	    		}
		    }
			lastClientUpdate = new String("DBUpdate, "+numberLists+" lists, "+totalDevices+" entries, in "+(System.currentTimeMillis()-doubleSeconds)+" mSec, at: "+new Date());
			clientDatabase.append("\r\n"+lastClientUpdate);
		}
    }
	/**
	 * Spreads the names over the client lists in list order, perList names each, until all are
	 * placed. Example: 30 names give perList (30 + 11) / 12 = 3, so the first ten client lists
	 * receive three names each.
	 */
	public void writeDatabaseClientLoggingList(List<String> current) {
		int size = current.size();
		if(size == 0) return;
		// spread the entries over the client logging lists, a twelfth per list rounded up
		int divisor = 12;
		int perList = (size + divisor - 1) / divisor;
		int spaced = size, length = 0;
		Iterator<String> itCurrent = current.iterator();
		try {
		    int[] flags = new int[perList];
		    for(int ii=0; ii<perList; ++ii) flags[ii] = 1;
			for(int listNumber=0; listNumber<NUM_LISTS && spaced> 0; ++listNumber) {
				if(loggerLists[listNumber].isClientLoggingList()) {
    				if(spaced>= perList) length = perList;
	    			else length = spaced;
					spaced -= perList;
	    			DeviceRequest[] requests = new DeviceRequest[length];
	    			for(int ii=0; ii<requests.length; ++ii) {
	    				requests[ii] = new DeviceRequest(itCurrent.next());
	    			}
	    			DataLoggerSource.writeListDevices(getNodeNumber(), listNumber, requests, flags, this);
				}
			}
		} catch (Exception e) {
			lastClientWriteException = new String(this+" write client devices "+e+"\r\n"+DataLoggerDisposition.panicStackTrace(e));
			panicMail(this, lastClientWriteException, true, true, false);
			e.printStackTrace();
		}
	}
	
	/** Array data logging.  */ 
	public int logClientReadingSettingArray(String nameAndfirstElement, int error, Date[] millis, double[] values) {
		boolean flushFirstPoint = false;
		DataLoggerRecord element = null;
		element = clientLoggerRecords.get(nameAndfirstElement);
		if(element == null) {
			element = getClientLoggerRecord(nameAndfirstElement);
			if(element == null) {
				++numLogClientDataNotFound;
				return -1;
			} else flushFirstPoint = true;
		}
		++numLogClientReadingSettingArray;
		int points = millis.length;
		numLogClientReadingSettingArrayElement += points;
		for(int jj=0; jj<points; ++jj) element.reading(null, 0, 0, error, millis[jj], null, values[jj], null);
		if(flushFirstPoint) {
			if(error == 0) element.logIt(true); // flush to start with
			else if(classBugs) System.out.println("DataLoggerDisposition, logClientReadingSettingArrayData, flushFirstPoint, "+nameAndfirstElement+", err: "+Integer.toHexString(error & 0xffff));
		}
		return 0;
	}
	/**
	 * Divides up array properties and logs each element as its own record.
	 * 
	 * @param nameAndfirstElement
	 * @param error
	 * @param millis
	 * @param values
	 * @return 0, or -1 when an element record cannot be found or created
	 */
	public int logClientReadingSettingArrayElements(String nameAndfirstElement, int error, Date[] millis, double[] values) {
		// The first array index comes from the request name, and element ii is logged under the
		// name for index first + ii. A request for element 3 with two values logs elements 3 and
		// 4, each under its own record.
		DeviceRequest nameParse = new DeviceRequest(nameAndfirstElement);
		int firstIndex = nameParse.getFirstArrayIndex();
		int totalIndex = values.length;
		int numberFromBeginning;
		for(int ii=0; ii<totalIndex; ++ii) {
			boolean flushFirstPoint = false;
			//divide up the arrays
			numberFromBeginning = ii + firstIndex;
			String expand;
			// When the absolute index is 0, the caller's string is the key unchanged, so it
			// matches a name logged by other paths.
			if(numberFromBeginning == 0) expand = nameAndfirstElement;
			else expand = DeviceRequest.toString(nameParse.getDeviceName(), nameParse.getProperty(), false, false, numberFromBeginning, 1);
			DataLoggerRecord element = null;
			element = clientLoggerRecords.get(expand);
			if(element == null) {
				element = getClientLoggerRecord(expand);
				if(element == null) {
					++numLogClientDataNotFound;
					// A failure on one element returns at once, after the earlier elements have
					// already been logged.
					return -1;
				} else flushFirstPoint = true;
			}
			++numLogClientReadingSettingArrayElement;
			element.reading(null, 0, 0, error, millis[ii], null, values[ii], null);
			if(flushFirstPoint) {
				if(error == 0) element.logIt(true); // flush to start with
				else System.out.println("DataLoggerDisposition, logClientReadingSettingArrayData, flushFirstPoint, "+expand+", err: "+Integer.toHexString(error & 0xffff));
			}
		}
		return 0;
	}
	
	/** Advances the circular entry of a list, wrapping at its maximum, and stores it in the index table*/
	protected synchronized int getCircularId(int listId) {		
		// Archive loggers do not advance circular entries and get 0.
		if(isArchiveLogger) return 0;
		++circularEntry[listId];
		// Entries run from 0 to the maximum inclusive. With a maximum of 500000, the entry after
		// 500000 is 0, and the slot of the oldest bucket is reused.
		if (circularEntry[listId] > maxCircularEntry[listId]) {
			circularEntry[listId] = 0;
		}
		++allocatedCircularEntry[listId];
		// The new position is stored in the index table under fetchCleanupEvent's monitor, the
		// lock also held around get queries on the shared connection. A restart then resumes after
		// the last entry handed out.
		if(!noMoreWrites) {
			try {
				synchronized (fetchCleanupEvent) {
					++countIndexUpdates;
					updateIndex.setInt(1, circularEntry[listId]);
					updateIndex.setInt(2, listId);
					int quick = updateIndex.executeUpdate();
					if(quick <= 0) System.out.println("DataLoggerDisposition, failed to update index "+listId+" to "+circularEntry[listId]+", count: "+quick);
					if(classBugs) System.out.println("DataLoggerDisposition, update index "+listId+" to "+circularEntry[listId]);
				}
			} catch (Exception e) {
				panicMail(this, "failed to update index, updateIndex: "+updateIndex+", circularEnry: "+circularEntry+", "+e, true, true, false);
			}
		}
		return circularEntry[listId];
	}
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	/** Production buckets are queued for the write thread here */	
	protected void logIt(DataLoggerQueuedWriteBucket writeIt)  { 
		// Producers return at once. The single write thread takes buckets off in queue order.
		++numLogIt;
		++countQueuedWriteBucket;
		queuedWrites.add(writeIt);
	}
	public void logIt(int numRealResults, Date[] t_1, double[] v_1, DataLoggerRecord r) {
		// Wraps the points with the list's update statement, chosen from the first point's time,
		// and the logger's bucket flags. t_1 must hold at least one time.
		DataLoggerQueuedWriteBucket writeIt = new DataLoggerQueuedWriteBucket(numRealResults, t_1, v_1, r, getUpdateStatement(t_1[0].getTime(), r.listId), bucketFlags);
		logIt(writeIt);
	}

	/**
	 * Flushes and removes every client record whose logged name starts with baseName. It works in
	 * two passes because removing entries while iterating the values would break the iteration.
	 * Removed records are released through promoteGarbageCollection.
	 */
	protected void flushPurgeClientLoggingRecords(String baseName) {
		++numFlushPurge;
		List removeThese = new LinkedList();
		synchronized(clientLoggerRecords){
		DataLoggerRecord it = null;
		Iterator<DataLoggerRecord> values = clientLoggerRecords.values().iterator();
		while(values.hasNext()) {
			it = values.next();
			if(it.logName.startsWith(baseName)) {
				if(it.flushCount != it.next) { // flush
					++numFlushPurgeRecords;
					if(classBugs||searchBugs) System.out.println("DataLoggerDisposition, flushing and purging"+it+", flushCount: "+it.flushCount+", points: "+it.next);
					it.logIt(true);
				}
				removeThese.add(it);
			}
		}
		Iterator<DataLoggerRecord> backwards = removeThese.iterator();
		synchronized(clientLoggerRecords){
		while(backwards.hasNext()) {
			it = backwards.next();
			clientLoggerRecords.remove(it.logName);
			if(classBugs) System.out.println("DataLoggerDispostion, removing: "+it.logName);
			it.promoteGarbageCollection();
		}
		}
		values = clientLoggerRecords.values().iterator();
		while(values.hasNext()) {
			it = values.next();
			if(classBugs) System.out.println("DataLoggerDispostion, remaining: "+it.logName);
		}
		}
	}
	
	/**
	 * Same selection as the purge, but the records stay in the map and keep collecting.
	 */
	public void flushClientLoggingRecords(String baseName) {
		synchronized(clientLoggerRecords){
			DataLoggerRecord it = null;
			Iterator<DataLoggerRecord> values = clientLoggerRecords.values().iterator();
			while(values.hasNext()) {
				it = values.next();
				if(it.logName.startsWith(baseName)) {
					if(it.flushCount != it.next) { // flush
						it.logIt(true);
					}
				}				
			}
		}
	}
	
	/**
	 * Flushes and removes every client record, whatever its name.
	 */
	public void flushPurgeAllClientLoggingRecords() {
		++numFlushPurge;
		List removeThese = new LinkedList();
		synchronized(clientLoggerRecords){
			DataLoggerRecord it = null;
			Iterator<DataLoggerRecord> values = clientLoggerRecords.values().iterator();
			while(values.hasNext()) {
				it = values.next();
				if(it.flushCount != it.next) { // flush
					++numFlushPurgeRecords;
					if(classBugs||searchBugs) System.out.println("DataLoggerDisposition, flushing and purging"+it+", flushCount: "+it.flushCount+", points: "+it.next);
					it.logIt(true);
				}
				removeThese.add(it);
			}
			Iterator<DataLoggerRecord> backwards = removeThese.iterator();
			synchronized(clientLoggerRecords){
				while(backwards.hasNext()) {
					it = backwards.next();
					clientLoggerRecords.remove(it.logName);
					if(classBugs) System.out.println("DataLoggerDispostion, removing: "+it.logName);
					it.promoteGarbageCollection();
				}
			}

		}
	}
	
	/**
	 * The name is trimmed and upper-cased before use. Pending points are queued and the write
	 * queue drained first. A Results search is returned only after startup completed and when the
	 * request is not cancelled; otherwise the return gets error -8894 or the call returns null.
	 */
	protected synchronized DataLoggerAnotherQuery logGet(String loggerName, long t1, long t2, DataLoggerReturn dataLoggerReturn, String dataEventString, int listId) {
		++numLogGet;
		String index = loggerName.toUpperCase().trim();
		logGetPrep(index);
		if(classBugs || searchBugs) System.out.println("DataLoggerDisposition, logGet "+index+", t1: "+new Date(t1)+", t2: "+new Date(t2));
		Date before = new Date();
		if(!initializationComplete) {
			dataLoggerReturn.fetchError(-8894);
			return null;
		}

		if(classBugs || searchBugs)  System.out.println("DataLoggerDisposition, flush done in "+(new Date().getTime() - before.getTime()));
		if(dataLoggerReturn.isRequestCanceled) return null;
		return new Results(index, t1, t2, dataLoggerReturn, dataEventString, listId);
	}
	
	/**
	 * Writes out partial buckets for the name so a following query sees the newest points. Array
	 * records decide for themselves. A single record flushes when it has unwritten points or logs
	 * only changes, then the client record is checked. Finally the caller waits up to 2 s for the
	 * write queue to drain.
	 */
	protected void logGetPrep(String loggerName) {
	    if(!initializationComplete) return;
	    if(records != null) {
	        for(int kk=0; kk<records.length; ++kk) {
	            try {
	                if((records[kk] != null)) {
	                    if(classBugs) System.out.println("DataLoggerDisposition, logGetPrep: "+loggerName+", checking "+records[kk]);
	                    if(records[kk] instanceof DataLoggerArrayRecord) {
	                        if(((DataLoggerArrayRecord)records[kk]).checkLogIt(loggerName)) {
	                            ++numLogGetFlush;
	                            if(classBugs || searchBugs) System.out.println("DataLoggerDisposition, flushing array "+records[kk]);
	                        }
	                    } else if(records[kk].logName.equals(loggerName) && (records[kk].flushCount != records[kk].next || records[kk].isOnlyLogChanges())) {
	                        ++numLogGetFlush;
	                        if(classBugs || searchBugs) System.out.println("DataLoggerDisposition, flushing "+records[kk]+", flushCount: "+records[kk].flushCount+", points: "+records[kk].next);
	                        records[kk].logIt(true);
	                    }
	                }
	            }catch(Exception e) {
	                System.out.println("LogGetPrep exception, "+this+", ii: "+kk+", records[ii]: "+records[kk]+", records[ii].logName: "+records[kk].logName);
	            }
	        }
	    }
	    DataLoggerRecord it = clientLoggerRecords.get(loggerName);
	    if(it != null) {
	        if(it.flushCount != it.next) { // flush
	            ++numLogGetFlush;
	            if(classBugs || searchBugs) System.out.println("DataLoggerDisposition, flushing "+it+", flushCount: "+it.flushCount+", points: "+it.next);
	            it.logIt(true);
	        }
	    }
	    writeThreads[0].flush(loggerName);		    
	}



	/**
	 * One read of a logged name between t1 and t2. It walks the per-list tables from
	 * nextDatabaseTableId, using bt2, the end time of the last bucket seen, as each query's lower
	 * bound, and passes every bucket's kept points to returnTo. A negative listId searches all 18
	 * tables in turn. When isComplete is set, an empty bucket marked complete is delivered.
	 */
	public class Results implements DataEventObserver, DataLoggerAnotherQuery {
		String loggedName;
		long t1, t2;
		DataLoggerReturn returnTo;
		int totalPoints = 0;
		long g1;
		int countQueries = 0, countBuckets = 0;
		boolean queryInProgress = false, queryExecuting = false, queryEmptying = false;
		long queryTimeMillis = 0L;
		boolean isComplete = false;
		DataLoggerArchiveDisposition archive;
		int archiveBeginningIndex, archiveEndingIndex, archiveIndex, mapIndex;
		boolean allBucketsCompressed = false, bucketIsCompressed = false;
		String dataEventString;
		int listId, nextDatabaseTableId;
		boolean searchAllTables;
		int maxBucketSize;
		short flags = 0;
		/**
		 * bt1 and bt2 are the start and end of the last bucket read. bt2 starts at t1, so the
		 * first query asks for buckets ending after the request start.
		 */
		long bt1 = 0L, bt2 = 0L;
		double bv1, bv2;
		String rate = null;
		/**
		 * Times and raw value bits of the points kept from the last bucket read.
		 */
		long[] bt = null, bv = null;
		int numFills = 0;
		
		public Results(String loggerName, long t1, long t2, DataLoggerReturn dataLoggerReturn, String dataEventString, int listId) {
			this(loggerName, t1, t2, dataLoggerReturn, 0, 0, 0, null, dataEventString, listId);
		}
		
		public Results(String loggerName, long t1, long t2, DataLoggerReturn dataLoggerReturn, int mapIndex, int archiveBeginningIndex, int archiveEndingIndex, DataLoggerArchiveDisposition archive, String dataEventString, int listId) {
			this.returnTo = dataLoggerReturn;
			this.loggedName = loggerName;
			this.t1 = t1;
			this.t2 = t2;
			this.mapIndex = mapIndex;
			this.archiveBeginningIndex = archiveBeginningIndex;
			this.archiveEndingIndex = archiveEndingIndex;
			this.archiveIndex = archiveBeginningIndex;
			this.archive = archive;
			this.dataEventString = dataEventString;
			// Archive backup searches treat every bucket as compressed, whatever its flags say.
			if(archive instanceof DataLoggerArchiveBackupDisposition) allBucketsCompressed = true;
			this.listId = listId;
			if(listId < 0) {
				queryTimeMillis = System.currentTimeMillis();
				nextDatabaseTableId = 0;
				searchAllTables = true;
			} else {
				nextDatabaseTableId = this.listId;
				searchAllTables = false;
			}
			g1 = System.currentTimeMillis();
			bt2 = t1;
			maxBucketSize = getMaxBucketSize();
			// The first query runs during construction, so creating a Results starts the search.
			if(archive == null) anotherQueryDatabase();
			else archive.anotherQueryDatabase(this);
		}
		/** Schedules another query unless one is in progress or the search is complete*/
		public void anotherQuery() {
			if(classBugs) System.out.println("DLD, Results anotherQuery(), queryInProgress: "+queryInProgress+", isComplete: "+isComplete);
			if(queryInProgress || isComplete) return;
			// Each call registers on a new immediate event, so the next pass runs from that
			// event's update, not within this call.
			new OnceImmediateEvent().addObserver(this);
		}
		public void anotherQueryDatabase(Object results) {
		    System.out.println("DataLoggerDisposition, unexpected call to anotherQueryDatabase(Object results)");
		    Thread.dumpStack();
		}
		
		/**
		 * Runs the next query when the return can accept more data
		 */
		public void update(DataEvent anotherQueryEvent, DataEvent previous)  {
			if(classBugs) System.out.println("DLD, Results update(), queryInProgress: "+queryInProgress+", isComplete: "+isComplete);
			
			if(queryInProgress || isComplete) return;
			if(returnTo == null || returnTo.isRequestCanceled) return;
			if(returnTo.fetch == null) return;
			
			try {
			// Back off while more than 50000 entries wait unread in the fetch. Passes resume only
			// when anotherQuery is called again.
			if(returnTo.fetch.availableCount() > MAX_RESULTS) return;
			if(classBugs) System.out.println("DLD, Results update(), calling anotherQueryDatabase");
			if(archive == null) anotherQueryDatabase();
			else archive.anotherQueryDatabase(this);
			} catch (Exception exception) {
				Monitor.alertEngineMail("DLD, update, anotherQueryDatabase", "check engine log");
				System.out.println("DataLoggerDisposition, returnTo: "+returnTo);
				if(returnTo.fetch != null) System.out.println("DataLoggerDisposition, returnTo.fetch: "+returnTo.fetch);
				exception.printStackTrace();
			}
		}
		
		/**For normal simple logger, not used for archives*/
		public void anotherQueryDatabase() {
			if(queryBug) System.out.println("DataLoggerDisposition, anotherQueryDatabase, nextDatabaseTableId; "+nextDatabaseTableId);
			if(archive != null) {
				archive.anotherQueryDatabase(this);
				return;
			}
			if(get == null) {
				System.out.println("DataLoggerDisposition, anotherQueryDatabase, but no get, nextDatabaseTableId; "+nextDatabaseTableId);
				Thread.dumpStack();
				return;
			}
			ResultSet rs = null;
			// set once a bucket inside the query window has been filled
			boolean gotBucket = false;
			// The pass runs under activeReturns' monitor. queryInProgress keeps a second pass from
			// starting while one runs.
			if(!isComplete)synchronized(activeReturns) {				
				if(queryInProgress) {
					if(queryBug) System.out.println("DataLoggerDisposition, Results query already in progress; anotherQueryDatabase, nextDatabaseTableId; "+nextDatabaseTableId);
					return;
				}
				// Past the last table the search ends and the return gets an empty final bucket.
				if(nextDatabaseTableId >= NUM_LISTS) {
					++numDatabaseTableIdNoQuery;
					isComplete = true;
					if(returnTo != null && returnTo.fetch != null && !returnTo.isRequestCanceled) {
						returnTo.fetchedBucket(0, bt, bv, true, this);
					}
					return;
				}
				++countQueries;
				queryInProgress = true;
				queryExecuting = true;
				try {
					if(queryBug) System.out.println("DataLoggerDisposition, executing query; anotherQueryDatabase, nextDatabaseTableId; "+nextDatabaseTableId);
					long ago = System.currentTimeMillis();
					get[nextDatabaseTableId].setString(1, loggedName);
					// The lower bound is the end time of the last bucket read, so each pass
					// continues where the previous one stopped. The row limit prepared for the
					// statement bounds one pass.
					get[nextDatabaseTableId].setLong(2, bt2);
					if(queryBug || searchBugs) System.out.println("DataLoggerDisposition, anotherQueryDatabase() loggedName: "+loggedName+", tableId: "+nextDatabaseTableId+", t1: "+new Date(bt2)+", t2: "+new Date(t2));
					if(queryBug || searchBugs) System.out.println("t1: "+bt2+", t2: "+t2);
					if(queryBug || searchBugs) System.out.println(get[nextDatabaseTableId].toString());
					synchronized(fetchCleanupEvent) {
						rs = get[nextDatabaseTableId].executeQuery();
					}
					queryExecuting = false;
					queryEmptying = true;
					if(queryBug || searchBugs) System.out.println("DataLoggerDisposition, back from query in: "+(System.currentTimeMillis()-ago)+", anotherQueryDatabase(), tableId: "+nextDatabaseTableId+", t1: "+new Date(bt2)+", t2: "+new Date(t2));
				} catch (Exception e) {
					++numLogGetException;
					lastLogGetException = " get "+this+", "+e+", at: "+new Date()+"\r\nnextDatabaseTableId: "+nextDatabaseTableId+"\r\n"+DataLoggerDisposition.panicStackTrace(e);
					if(queryBug) System.out.println("DLD, set queryInProgess false at anotherQueryDatabase exception");
						queryInProgress = false;
						queryExecuting = false;
						queryEmptying = false;
						// Messages that look like a lost connection trigger a reconnect and a
						// fresh pass on the same table. Any other error is mailed and ends the
						// search with an empty final bucket.
						if(lastLogGetException.indexOf("Socket closed") == -1 &&
								lastLogGetException.indexOf("Broken pipe") == -1 &&
								lastLogGetException.indexOf("Communication link failure") == -1) {
							panicMail(returnTo == null ? null : returnTo.loggerDisposition, lastLogGetException, true, true, false);
							isComplete = true;
							returnTo.fetchedBucket(0, bt, bv, true, this);
							return;
						}
						else  {
							++numLogGetBrokenPipe;
							++consecutiveBrokenConnections;
							if(restoreConnection()) {
								System.out.println(lastLogGetException);
								e.printStackTrace();
								if(archive == null) anotherQueryDatabase();
								else archive.anotherQueryDatabase(this);
								return;
							}
						}
				}
				// fill the bucket before notifying update
				boolean next = true;
				boolean t1MoreThenT2 = false;
				try{
					// Rows are filled until one reports that it lies past t2 or that the search
					// should stop. bt2 moves forward with each row read.
					while (next && !isComplete) {
						next = rs.next();
						if(queryBug) System.out.println("DataLoggerDisposition, check results; anotherQueryDatabase, nextDatabaseTableId; "+nextDatabaseTableId);
						if(next) {
							++countBuckets;
							if(queryBug) System.out.println("DataLoggerDisposition, fill() begin; anotherQueryDatabase, nextDatabaseTableId; "+nextDatabaseTableId);
							t1MoreThenT2 = fill(rs, bt2, t2);
							if(queryBug) System.out.println("DataLoggerDisposition, fill() end; anotherQueryDatabase, nextDatabaseTableId; "+nextDatabaseTableId+", t1PastT2: "+t1MoreThenT2);
							
							// A row counts as a usable bucket when fill returns false, including
							// rows skipped for a non-matching or blank rate.
							if(gotBucket == false && t1MoreThenT2 == false) gotBucket = true;
							next = !t1MoreThenT2; 
						}
					}
					try {
						rs.close();
					} catch (Exception e) {
					}
					queryEmptying = false;
				}catch (Exception e) {
					queryEmptying = false;
					System.out.println("DataLoggerDisposition, fill "+e);
					e.printStackTrace();
					isComplete = true;
				}
				
				// With no usable bucket, or once past t2, the table is finished. An all-table
				// search moves to the next table and restarts from t1; a single-table search
				// completes.
				if(!gotBucket || t1MoreThenT2) {
					if(searchAllTables) {
						if(++nextDatabaseTableId < NUM_LISTS) {
							queryTimeMillis = System.currentTimeMillis();
							bt2 = t1;
						} else isComplete = true;
					} else isComplete = true;			
					if(queryBug) System.out.println("DataLoggerDisposition, no results; anotherQueryDatabase, nextDatabaseTableId; "+nextDatabaseTableId+", isComplete: "+isComplete);
				}
				consecutiveBrokenConnections = 0;
				if(queryBug) System.out.println("DLD, set queryInProgess false at anotherQueryDatabase return");
				queryInProgress = false;		
			}
			// Outside the lock, a completed search sends its final bucket. Otherwise another pass
			// is scheduled while fewer than 100000 entries wait in the fetch.
			try {
				if(returnTo != null && returnTo.fetch != null) {
					if(returnTo.isRequestCanceled) {
						if(queryBug) System.out.println("DataLoggerDisposition anotherQueryDatabase return found isRequestCanceled");
					} else if(isComplete) {
						returnTo.fetchedBucket(0, bt, bv, true, this);
					} else if(returnTo.fetch.availableCount() < 100000) anotherQuery(); // next bucket
				} else ++numSlowQueryCancel;
			} catch (Exception e) {
				System.out.println("DataLoggerDisposition anotherQueryDatabase return exception "+e);
				++numSlowQueryCancel;
			}
		}
		
		/** 
		 * returns true if bucket record is newer than query window or the search should stop
		 */
		boolean fill(ResultSet rs, long t1, long t2) throws SQLException, IOException {	
			++numFills;
			// Columns follow the get statement: rate, points, flags, t1, t2, v1, v2, datam and
			// name.
			rate = rs.getString(1);
			int points = rs.getInt(2);
			flags = rs.getShort(3);
			if((flags & FLAGS_COMPRESSED) != 0) bucketIsCompressed = true;
			else if(allBucketsCompressed) bucketIsCompressed = true;
			else bucketIsCompressed = false;
			bt1 = rs.getLong(4);
			bt2 = rs.getLong(5);
			if(classBugs) System.out.println("DLD, fill, bt1: "+new Date(bt1)+", bt2: "+new Date(bt2));
			bv1 = rs.getDouble(6);
			bv2 = rs.getDouble(7);
			// With an event string, the bucket's rate text must be a prefix of it, or be "i", or
			// the logger must be SDA or BigSav. A null or blank rate is counted and skipped. A
			// non-match is skipped while its first character equals the event string's, the return
			// allows skipping, the static run is within the limit and the rate does not start with
			// "p"; otherwise the table is abandoned.
			if(dataEventString != null) {
				if(rate == null) {
					++numDataEventStringNull;
					return false;
				} else if(rate.trim().length() == 0) {
					++numDataEventStringZeroLength;
					return false;
				} else if(!dataEventString.startsWith(rate) && !rate.equals("i") && !isSDALogger && !isBigSavLogger) {
					++numDataEventStringNotEqual;
					if(classBugs) System.out.println("DLD, fill, eventString: "+dataEventString+", rate: "+rate);
					// Archive backup searches rewind bt2 to this call's lower bound on a
					// non-match.
					if(isArchiveBackupLogger) bt2 = t1;
					if(rate.charAt(0) == dataEventString.charAt(0) && !returnTo.doSkipEventNotEqual && numConsecutiveDataEventStringNotEqual <= consecutiveDataEventStringNotEqualLimit && !rate.startsWith("p")) {
						++numConsecutiveDataEventStringNotEqual;
						return false;
					}
					if(numConsecutiveDataEventStringNotEqual > consecutiveDataEventStringNotEqualLimit || classBugs) {
						System.out.println("DataLoggerDisposition, giving up on too many non-matching buckets, eventString: "+dataEventString+", bucketRate: "+rate+", skipNotEqual: "+returnTo.doSkipEventNotEqual+", #: "+numConsecutiveDataEventStringNotEqual+", limit: "+consecutiveDataEventStringNotEqualLimit+", dbTable: "+nextDatabaseTableId+", in "+(System.currentTimeMillis()-queryTimeMillis)+" millis");
						System.out.println("name: "+rs.getString(9)+", loggedName: "+loggedName);
					}
					numConsecutiveDataEventStringNotEqual = 0;
					++numConsecutiveDataEventStringNotEqualQuit;
					return true;
				} else {
					++numDataEventStringEquals;
					numConsecutiveDataEventStringNotEqual = 0;
				}
			}
			// A bucket that starts after t2 holds nothing wanted, and its table is finished.
			if(bt1 > t2) {
				if(queryBug) System.out.println("DataLoggerDisposition, fill bt1: "+new Date(bt1)+" > "+new Date(t2));
				return true;
			}
			byte[] datam = rs.getBytes(8);
			if(bucketIsCompressed) {
				++numInflateBlobRead;
				// Inflates into points times 16 bytes, so 250 points need 4000 bytes. An inflate
				// failure leaves the bucket with no points.
				byte[] datamuncompressed = new byte[points << 4];
				try {
					Inflater decompresser = new Inflater();
					decompresser.setInput(datam, 0, datam.length);
					decompresser.inflate(datamuncompressed);
					decompresser.end();
					datam = datamuncompressed;
				} catch (Exception e) {
					System.out.println("DataLoggerDisposition, decompresser: "+e);
					e.printStackTrace();
					points= 0;
				}
			}
			if(classBugs) System.out.println("DataLoggerDisposition, fill() entry points: " + points+", t1st, t1: "+t1+", " + this.t1+", t2nd, t2: "+t2+", "+this.t2);
			if(classBugs || searchBugs) System.out.println("DataLoggerDisposition, fill() entry points: " + points+", t1st, t1: "+new Date(t1)+", " + this.t1+", t2nd, t2: "+new Date(t2)+", "+new Date(this.t2));
			// A blob shorter than points times 16 bytes is treated as empty, not read past its
			// end.
			if(datam.length < (points << 4)) {
				System.out.println("DataLoggerDisposition, blob fetch problem, length: "+datam.length+", points: "+points+", setting points to 0 , compressed: "+bucketIsCompressed);
				points = 0;
			}
			bt = new long[points];
			bv = new long[points];
			int remaining = 0;
			AcnetMessage message = new AcnetMessage(datam, datam.length);
			// Only points within [t1, t2] are kept. Here t1 is the lower bound passed in, the end
			// of the previous bucket, not the request start.
			for (int jj=0; jj<points; ++jj) {
				long u = message.getNextLong();
				long v = message.getNextLong();
				if(u >= t1 && u <=t2) {
					bt[remaining] = u;
					bv[remaining++] = v;
					if(queryBug) System.out.println("DataLoggerDisposition, keeping "+new Date(u));
				}
			}
			if(queryBug) System.out.println("DataLoggerDispostion, bucketCheck, searched "+points+", kept: "+remaining);
			totalPoints += remaining;
			if(classBugs || searchBugs) {
				if(remaining > 1) System.out.println("DataLoggerDisposition, eventString: "+dataEventString+", fill() exit points: "+remaining+", 1st: "+new Date(bt[0])+", last: "+new Date(bt[remaining - 1]));
				else System.out.println("DataLoggerDisposition, eventString: "+dataEventString+", fill() exit points: "+remaining);
			}
			// Each bucket is handed to the return as soon as it is read, with the current
			// completion flag.
			returnTo.fetchedBucket(remaining, bt, bv, isComplete, this);
			if(classBugs || searchBugs) System.out.println("DataLoggerDisposition, fill() exit , t1st, t1: "+t1+", "+this.t1+", t2nd, t2: "+t2+", "+this.t2);
			return false;
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("DataLoggerDisposition Results "+loggedName+", t1: "+new Date(t1)+", t2: "+new Date(t2));
			sb.append("\r\n\ttotalPoints: "+totalPoints+", countQueries: "+countQueries+", countBuckets: "+countBuckets+", in "+(System.currentTimeMillis() - g1)+" msec");
			sb.append("\r\n\tqInProgress: "+queryInProgress+", executing: "+queryExecuting+", emptying: "+queryEmptying+", isComplete: "+isComplete+", maxBucketSize: "+maxBucketSize);
			sb.append("\r\n\tbt1: "+new Date(bt1)+", bt2: "+new Date(bt2)+", rate: "+rate);
			return sb.toString();
		}
	}
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	public class WriteThread extends Thread {
	    long shutdownTime = 0;
	    boolean shuttingDown = false;
	    boolean shutdownPanic = false;
	    int threadNumber;
	    int writeCount = 0;
	    String indexUpdateString = null;
	    Statement stmtIndexUpdate;
	    DataLoggerDisposition logger;
	    /**
	     * Set by flush and cleared by run once the queue is empty. The clearing notify wakes the
	     * waiting caller.
	     */
	    AtomicBoolean flushing = new AtomicBoolean(false);
	    
	    public WriteThread(DataLoggerDisposition disposition, int threadNumber) {
	        this.logger = disposition;
	        this.threadNumber = threadNumber;
	        setName("LoggerWriteThread_"+this.threadNumber);
	        if(DataLoggerDisposition.this.connection != null) {
	            try{
	                stmtIndexUpdate = DataLoggerDisposition.this.connection.createStatement();
	            } catch (Exception sqlEx) {
                    System.out.println("DLL, sql "+sqlEx);
                }
	        }
	    }
	    public void run() {
	        try {
	            while(true) {
	                // The 2 s poll timeout lets shutdown and panic flags take effect while the
	                // queue is idle.
	                DataLoggerQueuedWriteBucket entry = DataLoggerDisposition.this.queuedWrites.poll(2000, TimeUnit.MILLISECONDS);
	                // A panic exit returns at once and leaves queued buckets unwritten.
	                if(shutdownPanic)return;
	                // With noMoreWrites set, a polled bucket is dropped.
	                if(entry != null && !DataLoggerDisposition.this.noMoreWrites) {
	                    entry.writeBucket();
	                    ++writeCount;
	                }
	                // A normal shutdown ends only after everything queued has been written, then
	                // logs the statistics.
	                if(shuttingDown && DataLoggerDisposition.this.queuedWrites.size() == 0) {
	                    System.out.println("DataLoggerDisposition: shutdown complete in "+(System.currentTimeMillis() - shutdownTime)+"ms");
	                    DataLoggerDisposition.this.rpt.println(DataLoggerDisposition.reportStatistics());
	                    return;
	                }
	                // wake up a waiting flush once the queue is empty
	                if(flushing.get() && DataLoggerDisposition.this.queuedWrites.size() == 0) {
	                    // The notify happens after the last polled bucket was written, so a woken
	                    // flush sees that bucket stored.
	                    synchronized(this) {
	                        flushing.set(false);
	                        this.notifyAll();
	                    }
	                }
	            } //while true
	        } catch (Exception e) {
                System.out.println("LoggerWriteThread "+e);
                e.printStackTrace();
	        } catch (ThreadDeath td) {
	            System.out.println("LoggerWriteThread, thread death");
	            System.out.println(td.toString());
	            td.printStackTrace();
	        }
	    } //run
	    public String toString() {
	        return "DataLoggerDisposition WriteThread, writeCount: "+writeCount;
	    }
	    /**
	     * Only marks the thread. It exits once the queue next becomes empty, and engineShutdown
	     * joins it.
	     */
	    public void shutdown() {
	        shuttingDown = true;
	        shutdownTime = System.currentTimeMillis();
	        DataLoggerDisposition.this.rpt.println("WriteThread id: "+threadNumber+" shutdown @ "+new Date(shutdownTime));
	    }
	    public void flush(String loggerName) {
	        ++numQueuedWriteBucketFlush;
			// Waits up to 2 s for the queue to empty, so a caller may go on with buckets still
			// queued.
			if(queuedWrites.size() > 0) {
			    synchronized(this) {
			        flushing.set(true);
			        try{
			            this.wait(2000);
			        } catch (InterruptedException interruptedException) { }
			    }
			}
			
	    }
	}
	/**
	 * Returns the logged name of a WhatDaq.
     *  
     * @param it
     * @param f
     *  when false and the device has a default length, the array offset and element count are included
     * @return String
	 */
	public static String getLoggedName(WhatDaq it, boolean f) {
		++numGetLoggedName;

		// The element index is the offset divided by the default length: offset 8 with length 4
		// gives element 2. Otherwise the name is for element 0 with one element.
		if(!f && it.getDefaultLength() > 0) {
			return DeviceRequest.toString(it.getDeviceName(), it.getPropertyIndex(), false, false, it.getOffset() / it.getDefaultLength(), it.getNumberElements());
		} else {
			return DeviceRequest.toString(it.getDeviceName(), it.getPropertyIndex(), false, false, 0, 1);
		}
	}
	public static String getLoggedName(String deviceName, int propertyIndex, int offset) {
		++numGetLoggedName;
		// Trims and upper-cases the name, then replaces every colon with a character chosen by
		// property index. 13 gives '_', 4 gives '|', 3 gives '&', and any other index keeps ':'.
		String what = deviceName.toUpperCase().trim();
		if(propertyIndex == 13) {
            what = what.replace(':', '_');
        } else if(propertyIndex == 4) {
            what = what.replace(':', '|');
        } else if(propertyIndex == 3) {
            what = what.replace(':', '&');
        } 
		// A nonzero offset is appended, so "ab:cd" with property 13 and offset 2 becomes
		// "AB_CD[2]".
		if(offset != 0) what += "["+offset+"]";
		return what;
	}

	public static DataLoggerDisposition getLocalLogger(String name) {
		synchronized(localLoggerList) {
			// Starts the engine's own logger when none exists yet, then matches names
			// case-insensitively. An unknown name gets the first logger, with a message.
			if(localLoggerList.isEmpty()) startLocalLogger(DAEStatus.getLocalEngineNodeInfo());
			Iterator<DataLoggerDisposition> it = localLoggerList.iterator();
			DataLoggerDisposition first = null;
			DataLoggerDisposition dl = null;
			String formatted = name.trim().toUpperCase();
			while(it.hasNext()) {
				dl = it.next();
				if(first == null) first = dl;
				if(dl.loggerName.toUpperCase().equals(formatted)) return dl;
			}
			System.out.println("DataLoggerDisposition, getLocalLogger returning firstLogger: "+first.loggerName+", cannot find: "+name);
			return first;
		}
	}

	/** Client lists report at most 60 records per call, continuing where the last call stopped*/
	public String getD43Stats(int listId, int entryLength) {
		StringBuffer display = new StringBuffer();
		display.append(" Name         Reading Success Stale  Errs ++Bad Facil-Error Time ");
		if(classBugs) System.out.println("DataLoggerDisposition, header length: "+display.length());
		try{
			int inRecords = 0;
			int inClient = 0;
			// The client branch pages through all client records in name order, whatever list they
			// were assigned, resuming at nextD43ClientStatisticsSkip. With 150 records, calls
			// return records 0-59, 60-119 and 120-149, and the next call starts again at 0.
			if(loggerLists[listId].isClientLoggingList()) {
				int using = clientLoggerRecords.size();
				if(nextD43ClientStatisticsSkip >= using) nextD43ClientStatisticsSkip = 0;
				TreeMap<String, DataLoggerRecord> treeMap = null;
				DataLoggerRecord collectible = null;
				synchronized(clientLoggerRecords) {
					// The records are copied under the map's lock, so statistics are formatted
					// without holding it.
					treeMap = new TreeMap<String, DataLoggerRecord>(clientLoggerRecords);
				}
				Iterator<DataLoggerRecord> rit = treeMap.values().iterator();
				int counter=0;
				int collected=nextD43ClientStatisticsSkip;
				while(rit.hasNext()) {
					collectible = rit.next();
					if(--collected < 0) {
						++inClient;
						display.append(collectible.getD43Stats(entryLength));
						if(++counter >= 60)break;
					}
				}
				nextD43ClientStatisticsSkip += counter;
			} else if(records != null) {
				for(int ii=0; ii<records.length; ++ii) {
					if(records[ii] != null && records[ii].listId == listId) {
						++inRecords;
						display.append(records[ii].getD43Stats(entryLength));
					}
				}
			}
			if(classBugs) {
				System.out.println("getD43Stats, listId: "+listId+", entryLength: "+entryLength+", inRecords: "+inRecords+", inClient: "+inClient);
				System.out.println("DataLoggerDisposition, getD43Stats(): "+display.toString());
			}
		} catch (Exception e) {
			// Any exception gives "try again" in place of a partial report.
			return "try again";
		}
		if(display.length() == 0) return "emptyList";
		else return display.toString();
	}
	/**
	 * Clears the statistics of every acquisition and client record on the list. Clearing list 0
	 * also starts a new error cache, as the state-2 branch of update clears every list in turn.
	 */
	public void clearD43Stats(int listId) {
		try {
			if(records != null) {
				for(int ii=0; ii<records.length; ++ii) {
					if(records[ii] != null &&  records[ii].listId == listId) {
						records[ii].clearD43Stats();
					}
				}
			}
			if(listId == 0) {
				DataLoggerRecord.errorCache = new AcnetError.AcnetErrorCache();
			}
			DataLoggerRecord record = null;
			synchronized(clientLoggerRecords) {
				Iterator<DataLoggerRecord> rit = clientLoggerRecords.values().iterator();
				while(rit.hasNext()) {
					record = rit.next();
					if(record.listId == listId) {
						record.clearD43Stats();
					}
				}
			}
		} catch (Exception e) {
			System.out.println("clearD43Stats() "+e);
		}
	}
	public void fileDumpD43Stats() {
		// Writes the full dump of all local loggers to a separate statistics report file.
		PrintWriter pw = Monitor.daePrintWriter("logger", getName()+"_Statistics", "_Report",  1, 60);
		pw.println(getName()+" statistics report at "+new Date());
		pw.println(DataLoggerDisposition.dumpPools(true, true, true, true, true, true, true, true));
		pw.flush();
		pw.close();
	}


	/** includes records and lists in printout*/
	public static String dumpPools(boolean includeEntry, boolean includeDetailedInformation, boolean includeExtraInformation, boolean dontFilter, boolean includeEntries, boolean includeListStats, boolean wipeOut, boolean listData) {
		StringBuffer display = new StringBuffer();
		try {
			display.append("DataLoggerDisposition[entries][details][stats]:");
			Iterator<DataLoggerDisposition> it = localLoggerList.iterator();
			DataLoggerDisposition dl = null;
			while(it.hasNext()) {
				dl = it.next();
				if(listData && dl != null) display.append(DataLoggerRecord.dumpSummary(listData));
				if(includeEntries) {
					if(dl != null && dl.records != null) {
						for(int ii=0; ii<dl.records.length; ++ii) {
							if(dl.records[ii] != null) display.append("\r\n"+ dl.records[ii].dumpEntry(listData, listData));
						}
					}
					try {
						synchronized(dl.clientLoggerRecords) {
							Iterator<DataLoggerRecord> values = dl.clientLoggerRecords.values().iterator();
							DataLoggerRecord record = null;
							while(values.hasNext()) {
								record = values.next();
								if(record != null)display.append("\r\n"+ record.dumpEntry(listData, listData));
							}
						}
					} catch (Exception e) {
						display.append("\r\nTry again for client logging records");
					}
				}
				if(dl != null) {
					if(dl.startupComplaints != null)display.append(dl.startupComplaints);
					display.append("\r\nlocalLoggingJob: "+dl);
					display.append(", isFTP: "+dl.isFTPLogger+", isSnap: "+dl.isSnapShotLogger+", isArchive: "+dl.isArchiveLogger+", isSDA: "+dl.isSDALogger+", isBigSave: "+dl.isBigSavLogger+", doCompressedBlobs: "+dl.doCompressedBlobs);
					if(dl.rpt != null) dl.rpt.flush();
					if(!dl.isArchiveLogger) {
						for(int ii=0; ii<NUM_LISTS; ++ii) {
							display.append("\r\nlist "+ii+":, max: "+dl.maxCircularEntry[ii]+", next: "+dl.circularEntry[ii]+", given: "+dl.allocatedCircularEntry[ii]);
						}
					}
				}
				if(listData) {
					if(dl != null && dl.loggerLists != null) {
						for(int ii=0; ii<dl.loggerLists.length; ++ii) display.append("\r\n"+ dl.loggerLists[ii]);
					}
					if(dl != null)display.append(dl.clientDatabase.toString());
					if(dl != null && dl.writeThreads != null){
					    for(int ii=0; ii<NUM_WRITE_THREADS; ++ii) display.append("\r\n" + dl.writeThreads[ii].toString());
					}
				}
			}
			if(includeListStats) display.append(reportStatistics());
		} catch (Exception e) {
			e.printStackTrace();
			display.append("\r\n"+ e.toString());
		}
		return display.toString();
	}
	public static void setClassBugs(boolean what) {
		classBugs = what;
	}
	
	/**
	 * Queues every partial bucket, tells the write threads to finish and joins them so everything
	 * queued is written. Only then does it block further writes and close the statements and the
	 * connection. A logger that never finished starting does nothing.
	 */
	public void engineShutdown(String what) { 
		
		System.out.println("ENGINE SHUTDOWN");
	    if(!initializationComplete) {
	        return;
	    }
	    try {
	        rpt.println("EngineShutdown begin: "+new Date());
	        rpt.flush();
	        int flushed = 0;
	        if(records != null) {
	            for(int ii=0; ii<records.length; ++ii) {
	                if(records[ii] != null &&(records[ii].flushCount < records[ii].next)) {
	                    if(classBugs) rpt.println("DataLoggerDisposition, flush on shutdown "+records[ii]);
	                    ++flushed;
	                    records[ii].logIt(true);
	                }
	            }
	        }
	        synchronized(clientLoggerRecords) {
	            Iterator<DataLoggerRecord> values = clientLoggerRecords.values().iterator();
	            DataLoggerRecord record = null;
	            while(values.hasNext()) {
	                record = values.next();
	                if(record.flushCount < record.next) {
	                    if(classBugs) rpt.println("DataLoggerDisposition, client flush on shutdown "+record);
	                    ++flushed;
	                    record.logIt(true);
	                }
	            }
	        }
	        loggerShuttingDown = true;
	        for(int ii=0; ii<NUM_WRITE_THREADS; ++ii) {
	            writeThreads[ii].shutdown();
	        }
	        for(int ii=0; ii<NUM_WRITE_THREADS; ++ii) {
	            writeThreads[ii].join();
	        }
	        noMoreWrites = true;
	        rpt.println("closing database connection at: "+new Date());
	        try {
            for(int ii=0; ii<NUM_LISTS; ++ii) {
                if(get[ii] != null)get[ii].close();
                if(update[ii] != null)update[ii].close();
            }
            if(updateIndex != null)updateIndex.close();
        } catch (Exception e) {
            rpt.println("statement close "+e);
        }
        try {
            connection.close();
        } catch (Exception e) {
            rpt.println("connection close "+e);
        }

	        rpt.println("DataLoggerDisposition shutdown flushed "+flushed+", complete at "+new Date());
	        rpt.println(reportStatistics());
		} catch (Exception e) {
		    rpt.println("Shutdown exception "+e);
		}
		rpt.close();
	}	
	/**
	 * Prints and mails a failure report with the logger's startup complaints, which bugComplaints
	 * also extends with the message. numPanicMail counts skipped calls too. Once five calls have
	 * happened, a message arriving within an hour of the last one sent is counted and dropped.
	 */
	public static void panicMail(DataLoggerDisposition dlD, String from, boolean bugMeNot, boolean bugComplaints, boolean showStack) {
		++numPanicMail;
		if(bugMeNot) System.out.println("DataLoggerDisposition, "+from);
		Date now = new Date();
		// A message containing "Broken pipe" stops every local logger's write thread at once and
		// closes its connection before startLocalLoggers is called.
		if(from.indexOf("Broken pipe") != -1) {
		    ++numPanicMailBrokenPipe;
			lastPanicMailBrokenPipe = from+" at "+now;
			Iterator<DataLoggerDisposition> it = localLoggerList.iterator();
			while(it.hasNext()) {
				DataLoggerDisposition dl = it.next();
				dl.noMoreWrites = true;
	            for(int ii=0; ii<NUM_WRITE_THREADS; ++ii) {
	                dl.writeThreads[ii].shutdownPanic = true;
	            }
				dl.noMoreWrites = false;
				dl.rpt.println("panicMail closing database connection at: "+new Date());
				try {
					dl.connection.close();
				} catch (Exception e) {
					dl.rpt.println("panicMail connection close "+e);
				}
				dl.rpt.println(reportStatistics());
		        }
			startLocalLoggers(DAEStatus.getLocalEngineNodeInfo());
		}
		if(numPanicMail >= 5 && lastPanicMailDate != null && now.getTime() - lastPanicMailDate.getTime() <= 3600000L) {
		    ++numPanicMailSkip;
		    lastPanicMailSkip = from+", "+now;
		    return;
		}
		System.out.println("DLD, panic message: "+from);
		System.out.println("DLD, panic logger: "+dlD);
		if(dlD != null) System.out.println("DLD, panic logger.startupComplaint: "+dlD.startupComplaints.toString());
		if(bugComplaints && dlD != null && dlD.startupComplaints != null)dlD.startupComplaints.append("\r\n"+from+" at "+now);
		lastPanicMail = from;
		lastPanicMailDate = now;
		if(showStack)Thread.dumpStack();
		TextMessage sendBug = new TextMessage("logger.alerts@mail.example");
		sendBug.setSubject("MySql, "+dlD);
		if(dlD != null) sendBug.setMessageText(from+"\r\n"+dlD.startupComplaints.toString());
		else sendBug.setMessageText(from+"\r\nlogger is null, cannot append startup complaints");
		sendBug.send();
	}
	/**
	 * Captures a stack trace as text for mail and statistics strings.
	 */
	public static String panicStackTrace(Throwable exception) {
		ByteArrayOutputStream bt = new ByteArrayOutputStream();
		exception.printStackTrace(new PrintStream(bt, true));
		return bt.toString();
		}
	/** 
	 * @return whether support routine bug messages are on
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	/**
	 * Lists only the counters that are nonzero and the strings that are set, shared by all
	 * loggers.
	 */
	public static String reportStatistics() {
		++numReportStatistics;
		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\nDataLoggerDisposition statistics:");
		if(numLogClientReadingSetting != 0) buffer.append("\r\n\tnumLogClientReadingSetting: "+numLogClientReadingSetting);
		if(numLogClientEntries != 0) buffer.append("\r\n\tnumLogClientEntries: "+numLogClientEntries);
		if(numLogClientDataNotFound != 0) buffer.append("\r\n\tnumLogClientDataNotFound: "+numLogClientDataNotFound);
		if(numLogClientDataNoList != 0) buffer.append("\r\n\tnumLogClientDataNoList: "+numLogClientDataNoList);
		if(numLogClientReadingSettingArray != 0) buffer.append("\r\n\tnumLogClientReadingSettingArray: "+numLogClientReadingSettingArray);
		if(numLogClientReadingSettingArrayElement != 0) buffer.append("\r\n\tnumLogClientReadingSettingArrayElement: "+numLogClientReadingSettingArrayElement);
		if(numRestartLists != 0) buffer.append("\r\n\tnumRestartLists: "+numRestartLists);
		if(numRestartListsOnError != 0) buffer.append("\r\n\tnumRestartListsOnError: "+numRestartListsOnError);
		if(numReceiveData != 0) buffer.append("\r\n\tnumReceiveData: "+numReceiveData);
		if(numReceiveDataSingleton != 0) buffer.append("\r\n\tnumReceiveDataSingleton: "+numReceiveDataSingleton);
		if(numReceiveDataArray != 0) buffer.append("\r\n\tnumReceiveDataArray: "+numReceiveDataArray);
		if(numLogIt != 0) buffer.append("\r\n\tnumLogIt: "+numLogIt);
		if(numBadDouble != 0) buffer.append("\r\n\tnumBadDouble: "+numBadDouble);
		if(lastBadDouble != null) buffer.append("\r\n\tlastBadDouble: "+lastBadDouble);
		if(numLogItFlushing != 0) buffer.append("\r\n\tnumLogItFlushing: "+numLogItFlushing);
		if(numLogGet != 0) buffer.append("\r\n\tnumLogGet: "+numLogGet);
		if(numLogGetFlush != 0) buffer.append("\r\n\tnumLogGetFlush: "+numLogGetFlush);
		if(numQueuedWriteBucket.intValue() != 0) buffer.append("\r\n\tnumQueuedWriteBucket: "+numQueuedWriteBucket);
		if(numQueuedWriteBucketWrite.intValue() != 0) buffer.append("\r\n\tnumQueuedWriteBucketWrite: "+numQueuedWriteBucketWrite);
		if(numQueuedWriteBucketFlush != 0) buffer.append("\r\n\tnumQueuedWriteBucketFlush: "+numQueuedWriteBucketFlush);
		if(numQueuedWriteBucketFlushWrite != 0) buffer.append("\r\n\tnumQueuedWriteBucketFlushWrite: "+numQueuedWriteBucketFlushWrite);
		if(numQueuedWriteBucketWriteException != 0) buffer.append("\r\n\tnumQueuedWriteBucketWriteException: "+numQueuedWriteBucketWriteException);
		if(lastQueuedWriteBucketWriteException != null) buffer.append("\r\n\tlastQueuedWriteBucketWriteException: "+lastQueuedWriteBucketWriteException);
		if(numThrottle != 0) buffer.append("\r\n\tnumThrottle: "+numThrottle);
		if(lastThrottleDate != null) buffer.append("\r\n\tlastThrottleDate: "+lastThrottleDate);
		if(numMostQueued != 0) buffer.append("\r\n\tnumMostQueued: "+numMostQueued);
		if(whenMostQueued != null) buffer.append("\r\n\twhenMostQueued: "+whenMostQueued);
		if(numGetLoggedName != 0) buffer.append("\r\n\tnumGetLoggedName: "+numGetLoggedName);
		if(numClientWriteWakes != 0) buffer.append("\r\n\tnumClientWriteWakes: "+numClientWriteWakes);
		if(numClientWriteWakesNeed != 0) buffer.append("\r\n\tnumClientWriteWakesNeed: "+numClientWriteWakesNeed);
		if(numClientWriteWakesTime != 0) buffer.append("\r\n\tnumClientWriteWakesTime: "+numClientWriteWakesTime);
		if(lastClientFindException != null) buffer.append("\r\n\tlastClientFindException: "+lastClientFindException);
		if(lastClientWriteException != null) buffer.append("\r\n\tlastClientWriteException: "+lastClientWriteException);
		if(lastClientUpdate != null) buffer.append("\r\n\tlastClientUpdate: "+lastClientUpdate);
		if(numLogGetException != 0) buffer.append("\r\n\tnumLogGetException: "+numLogGetException);
		if(lastLogGetException != null) buffer.append("\r\n\tlastLogGetException: "+lastLogGetException);
		if(numLogGetBrokenPipe != 0) buffer.append("\r\n\tnumLogGetBrokenPipe: "+numLogGetBrokenPipe);
		if(numPanicMail != 0) buffer.append("\r\n\tnumPanicMail: "+numPanicMail);
		if(lastPanicMail != null) buffer.append("\r\n\tlastPanicMail: "+lastPanicMail);
		if(numPanicMailBrokenPipe != 0) buffer.append("\r\n\tnumPanicMailBrokenPipe: "+numPanicMailBrokenPipe);
		if(lastPanicMailBrokenPipe != null) buffer.append("\r\n\tlastPanicMailBrokenPipe: "+lastPanicMailBrokenPipe);
	    if(numPanicMailSkip != 0) buffer.append("\r\n\tnumPanicMailSkip: "+numPanicMailSkip);
	    if(lastPanicMailSkip != null) buffer.append("\r\n\tlastPanicMailSkip: "+lastPanicMailSkip);
		if(lastPanicMailDate != null) buffer.append("\r\n\tlastPanicMailDate: "+lastPanicMailDate);
		if(numNullLoggedName != 0) buffer.append("\r\n\tnumNullLoggedName: "+numNullLoggedName);
		if(lastNullLoggedName != null) buffer.append("\r\n\tlastNullLoggedName: "+lastNullLoggedName);
		if(numReceiveDataTrouble != 0) buffer.append("\r\n\tnumReceiveDataTrouble: "+numReceiveDataTrouble);
		if(lastReceiveDataTrouble != null) buffer.append("\r\n\tlastReceiveDataTrouble: "+lastReceiveDataTrouble);
		if(numRestoreConnectionTry != 0) buffer.append("\r\n\tnumRestoreConnectionTry: "+numRestoreConnectionTry);
		if(numRestoreConnectionSuccess != 0) buffer.append("\r\n\tnumRestoreConnectionSuccess: "+numRestoreConnectionSuccess);
		if(numClientLoggerRecords != 0) buffer.append("\r\n\tnumClientLoggerRecords: "+numClientLoggerRecords);
		if(numFlushPurge != 0) buffer.append("\r\n\tnumFlushPurge: "+numFlushPurge);
		if(numFlushPurgeRecords != 0) buffer.append("\r\n\tnumFlushPurgeRecords: "+numFlushPurgeRecords);
		if(numDataEventStringNull != 0) buffer.append("\r\n\tnumDataEventStringNull: "+numDataEventStringNull);
		if(numDataEventStringZeroLength != 0) buffer.append("\r\n\tnumDataEventStringZeroLength: "+numDataEventStringZeroLength);
		if(numDataEventStringNotEqual != 0) buffer.append("\r\n\tnumDataEventStringNotEqual: "+numDataEventStringNotEqual);
		if(numDataEventStringEquals != 0) buffer.append("\r\n\tnumDataEventStringEquals: "+numDataEventStringEquals);
		if(numSlowQueryCancel != 0) buffer.append("\r\n\tnumSlowQueryCancel: "+numSlowQueryCancel);
		if(numDatabaseTableIdNoQuery != 0) buffer.append("\r\n\tnumDatabaseTableIdNoQuery: "+numDatabaseTableIdNoQuery);
		if(numInflateBlobRead != 0) buffer.append("\r\n\tnumInflateBlobRead: "+numInflateBlobRead);
		if(numCompressBlobWrite != 0) buffer.append("\r\n\tnumCompressBlobWrite: "+numCompressBlobWrite);
		if(numConsecutiveDataEventStringNotEqual != 0) buffer.append("\r\n\tnumConsecutiveDataEventStringNotEqual: "+numConsecutiveDataEventStringNotEqual);
		if(numConsecutiveDataEventStringNotEqualQuit != 0) buffer.append("\r\n\tnumConsecutiveDataEventStringNotEqualQuit: "+numConsecutiveDataEventStringNotEqualQuit);
		if(numPrepareDatabaseOperations != 0) buffer.append("\r\n\tnumPrepareDataseOperations: "+numPrepareDatabaseOperations);
		if(numPrepareDataseLastSums != 0) buffer.append("\r\n\tnumPrepareDataseLastSums: "+numPrepareDataseLastSums);
		if(numPrepareActiveReturns != 0) buffer.append("\r\n\tnumPrepareActiveReturns: "+numPrepareActiveReturns);
		if(numPrepareQueuedWrites != 0) buffer.append("\r\n\tnumPrepareQueuedWrites: "+numPrepareQueuedWrites);
		if(lastPrepareDatabaseOperationsMillis != 0L) buffer.append("\r\n\tlastPrepareDatabaseOperationsMillis: "+new Date(lastPrepareDatabaseOperationsMillis));
		if(numCompressList != 0) buffer.append("\r\n\tnumCompressList: "+numCompressList);
		if(numCountCompressions != 0) buffer.append("\r\n\tnumCountCompressions: "+numCountCompressions);
		if(compressedBytes != 0) buffer.append("\r\n\tcompressedBytes: "+compressedBytes);
		if(uncompressedBytes != 0) buffer.append("\r\n\tuncompressedBytes: "+uncompressedBytes);
		// The compression percentage is the fraction saved: 1000 bytes compressed to 250 gives 75.
		if(uncompressedBytes != 0) buffer.append("\r\n\t%compressed: "+(100L * (uncompressedBytes - compressedBytes) / uncompressedBytes));
		if(lastCompressBucket != 0) buffer.append("\r\n\tlastCompressBucket: "+lastCompressBucket);
		if(lastCompress != null) buffer.append("\r\n\tlastCompress: "+lastCompress);
		if(numCompressCatch1 != 0) buffer.append("\r\n\tnumCompressCatch1: "+numCompressCatch1);
		if(numCompressCatch2 != 0) buffer.append("\r\n\tnumCompressCatch2: "+numCompressCatch2);
		if(numCompressCatch3 != 0) buffer.append("\r\n\tnumCompressCatch3: "+numCompressCatch3);
		if(numLast100CompressionSeconds != 0) buffer.append("\r\n\tnumLast100CompressionSeconds: "+numLast100CompressionSeconds);
		if(numIndexStatementResultSetClose != 0) buffer.append("\r\n\tnumIndexStatementResultSetClose: "+numIndexStatementResultSetClose);
		if(numIndexStatementResultSetCloseException != 0) buffer.append("\r\n\tnumIndexStatementResultSetCloseException: "+numIndexStatementResultSetCloseException);
		if(lastClearedStatistics != null) buffer.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
		if(numReportStatistics != 0) buffer.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		buffer.append("\r\n");
		return buffer.toString();
		}

	/**
	 * Resets most counters. The panic-mail counters and date survive, so the mail rate limit
	 * carries on across a clear, as do the bad-double count and the prepare counters.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numLogClientReadingSetting = 0;
		numLogClientDataNotFound = 0;
		numLogClientDataNoList = 0;
		numLogClientEntries = 0;
		numLogClientReadingSettingArray = 0;
		numLogClientReadingSettingArrayElement = 0;
		numRestartLists = 0;
		numReceiveData = 0;
		numReceiveDataSingleton = 0;
		numReceiveDataArray = 0;
		numLogIt = 0;
		lastBadDouble = null;
		numLogItFlushing = 0;
		numLogGet = 0;
		numLogGetFlush = 0;
		numLogGetException = 0;
		lastLogGetException = null;
		numLogGetBrokenPipe = 0;
		// Both queue counters are zeroed together, so the throttle backlog restarts at 0.
		numQueuedWriteBucket.set(0);
		numQueuedWriteBucketWrite.set(0);
		numQueuedWriteBucketFlush = 0;
		numQueuedWriteBucketFlushWrite = 0;
		numThrottle = 0;
		numMostQueued = 0;
		whenMostQueued = null;
		numGetLoggedName = 0;
		numClientWriteWakes = 0;
		numClientWriteWakesNeed = 0;
		numClientWriteWakesTime = 0;
		lastClientFindException = null;
		lastClientWriteException = null;
		lastClientUpdate = null;
		numNullLoggedName = 0;
		lastNullLoggedName = null;
		numReceiveDataTrouble = 0;
		lastReceiveDataTrouble = null;
		lastQueuedWriteBucketWriteException = null;
		numQueuedWriteBucketWriteException = 0;
		numRestoreConnectionTry = 0;
		numRestoreConnectionSuccess = 0;
		numRestartListsOnError = 0;
		numClientLoggerRecords = 0;
		numFlushPurge = 0;
		numFlushPurgeRecords = 0;
		numDataEventStringNull = 0;
		numDataEventStringZeroLength = 0;
		numDataEventStringNotEqual = 0;
		numDataEventStringEquals = 0;
		consecutiveBrokenConnections = 0;
		numSlowQueryCancel = 0;
		numDatabaseTableIdNoQuery = 0;
		numInflateBlobRead = 0;
		numCompressBlobWrite = 0;
		numLast100CompressionSeconds = 0;
		numConsecutiveDataEventStringNotEqual = 0;
		numConsecutiveDataEventStringNotEqualQuit = 0;
		numCountCompressions = 0;
		numCompressList = 0;
		DataLoggerRecord.numDuplicateTimestamp = 0;
	}
	/**
	 * Receives raw readings from the acquisition job and routes each to the record for its receive
	 * id, creating the record on the first delivery.
	 */
	public class QueuedRawData extends QueuedRawDataEngineDisposition {
	    private static final long serialVersionUID = -2701157780543717775L;
        DataLoggerDisposition thisLogger;
	    public QueuedRawData(DataLoggerDisposition thisLogger) {
	        super(false);
	        this.thisLogger = thisLogger;
	    }
        public void informRawDeliveryFailed(String why, Exception data) {
        }
        public void queuedRawDataDelivery(WhatDaq daq, int err, byte[] data, Date date, CollectionContext context, boolean wasRecollected) {
            DataLoggerRecord record = null;
            ++numReceiveData;
            // The receive id indexes records and listIdById, both sized by restartLists from the
            // job's device list.
            int id = daq.getReceiveDataId();
            
            if(records[id] == null) {
            	if(daq == null || daq.getDeviceName() == null) {
                    ++numReceiveDataTrouble;
                    lastReceiveDataTrouble = "Null or no name: "+daq+", id: "+id+", err: "+Integer.toHexString(err & 0xffff)+", at: "+new Date();
                    System.out.println("DataLoggerDisposition, "+lastReceiveDataTrouble);
                    return;
                }
            	DeviceRequest nextRequest = null;
                // The record's name carries element index and count for devices with a default
                // length, and element 0 with one element otherwise.
                if(daq.getDefaultLength() > 0) {
                    nextRequest = new DeviceRequest(DeviceRequest.toString(daq.getDeviceName(), daq.getPropertyIndex(), false, false, daq.getOffset() / daq.getDefaultLength(), daq.getNumberElements()));
                } else {
                    nextRequest = new DeviceRequest(DeviceRequest.toString(daq.getDeviceName(), daq.getPropertyIndex(), false, false, 0, 1));
                }
                
                if(nextRequest.getDeviceName() == null) {
                    ++numNullLoggedName;
                    lastNullLoggedName = daq.toString();
                    System.out.println("DataLoggerDisposition, receiveData, null loggedName "+daq);
                    return;
                }
                // Array requests get an array record, which logGetPrep later flushes through its
                // own check.
                if(nextRequest.isArrayRequest()) {
                    ++numReceiveDataArray;
                    record = new DataLoggerArrayRecord(nextRequest, daq.getEvent(), listIdById[id], bucketSize, thisLogger);
                } else {
                    ++numReceiveDataSingleton;
                    record = new DataLoggerRecord(nextRequest, daq.getEvent(), listIdById[id], bucketSize, thisLogger);
                }
            	records[id] = record;
            } else record = records[id];
            
           	// A throttled reading is counted and dropped. Otherwise generics decodes the raw bytes
           	// into the record.
           	if(throttle(record, date)) {
           		++numThrottle;
           		return;
            }

	        daq.generics(record, err, 0, data, date, context);
        }
	}
    /**
     * Follows the enable device of this logger, a V: device built from the logger name. A single
     * read during construction sets the initial state; after that, state changes flip
     * loggerIsDisabled and restart the lists.
     */
    public class CheckDisabledLogger extends MonitorChangeDisposition implements DataEventObserver {
        DaqJob job = null;
        private static final long serialVersionUID = -4620848079176776885L;
        String stateEventDeviceName;
        StateEvent stateEvent;
        public CheckDisabledLogger() {
            stateEventDeviceName = "V:"+Ljalrm.noUnderScore(loggerName);
            try {
                AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
                AcceleratorDevice ad = new AcceleratorDevice(stateEventDeviceName);
                adi.addDevice(ad);
                job = new DaqJob(new AcceleratorSource(), this, adi, new OnceImmediateEvent(), DaqWho.getEngineDaqUser("Logger"), new DaqJobControl(null, null, null, true));
                job.setLocalJob();
                job.start();
                // The constructor blocks until the one-time read completes, so the disabled flag
                // is known before the first restartLists.
                job.waitForCompletion();
            } catch (Exception e) {
                System.out.println("CheckDisabledLogger job.start failed "+e);
                e.printStackTrace();
                Monitor.alertEngineMail("CheckDisabledLogger", "job failed");
            }
            stateEvent = new StateEvent(stateEventDeviceName, (byte) 4);
            stateEvent.addObserver(this);
        }
        /**
         * A reading error only sends mail and leaves the flag unchanged.
         */
        public void reading(WhatDaq daq, int numberRemaining, int error, Date modificationTimestamp, CollectionContext context, double value) {
            if(error != 0) {
                Monitor.alertEngineMail("CheckDisabledLogger", "reading error: "+Integer.toHexString(error & 0xffff)+daq.toString());
                return;
            }
            // The value is truncated to int, so 0.5 counts as disabled and 1.7 as enabled.
            if((int)value == 0) {
                System.out.println("DataLoggerDisposition, this logger is disabled");
                loggerIsDisabled = true;
            } else {
                loggerIsDisabled = false;
            }
        }

        /**
         * Only transitions act. State 0 while enabled disables, any other state while disabled
         * re-enables, and each transition restarts the lists, which start no job while disabled.
         */
        public void update(DataEvent event, DataEvent previous) {
            if(event == stateEvent) {
                StateEvent se = (StateEvent)previous;
                if(se.state() == 0 && !loggerIsDisabled) {
                    System.out.println("DataLoggerDisposition, this logger is disabled");
                    loggerIsDisabled = true;
                    restartLists();
                } else if(se.state() != 0 && loggerIsDisabled) {
                    System.out.println("DataLoggerDisposition, this logger is reenabled");
                    loggerIsDisabled = false;
                    restartLists();
                }
            }
        }
        
    }
    
}
