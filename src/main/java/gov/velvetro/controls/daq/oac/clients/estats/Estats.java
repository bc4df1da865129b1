/*
 * Records client connections and data-acquisition jobs in a MySQL database whose connection and
 * job rows use wrapping circular indices, and keeps static counters about that work for reports.
 * Only the first constructed instance initializes: it connects, prepares statements, reads the
 * stored indices, starts a single write thread and schedules its timers. The write thread drains
 * JobStatistics records from queuedJobStatistics and, by typecode, inserts or closes connection
 * and job rows, keeping key-to-index maps so later end messages find their rows. Timer events
 * drive update, which re-checks the database connection, publishes the per-minute job count and
 * forwards each new hour to the statistics helpers. Failures are counted and mailed through
 * panicMail, and clientTermination wakes the writer threads and closes the statements and
 * connection.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

public class Estats extends OpenAccessClientStub implements DataEventObserver, AfterUserSettingObserver {

	/**
	 * When true, the write path and setting callbacks print a trace line for each step;
	 * isClassBugs and setClassBugs read and change it.
	 */
	private static boolean							classBugs = false;
	/**
	 * The static counters below are shared by every instance, are printed by reportStatistics only
	 * when nonzero or non-null, and are reset by clearStatistics, except numStub and
	 * numReportStatistics.
	 */
	private static int								numReportStatistics = 0;
	private static Date								lastClearedStatistics = null;
	private static int								numStub = 0;
	private static int								numDownloadComplete = 0;
	private static int								numActivation = 0;
	private static int								numTermination = 0;
	private static int								numPanicMail = 0;
	private static String							lastPanicMail = null;
	private static int								numPanicMailSkip = 0;
	private static String							lastPanicMailSkip = null;
	private static int								numPanicMailBrokenPipe = 0;
	private static String							lastPanicMailBrokenPipe = null;
	private static Date								lastPanicMailDate = null;
	private static String							lastDatabaseWriteException = null;
	private static int								numDatabaseWriteException = 0;
	private static int								numRestoreConnectionTry = 0;
	private static int								numRestoreConnectionSuccess = 0;
	private static int								numDisconnectNoEntry = 0;
	private static int								numConnectionContinuation = 0;
	private static int								numJobEndNoConnectionKey = 0;
	private static int								numJobEndNoJobKey = 0;
	private static int								numNewConnectionEntry = 0;
	private static int								numCloseConnectionEntry = 0;
	private static int								numNewJobEntry = 0;
	private static int								numCloseJobEntry = 0;
	private static int								numQueueRemove = 0;
	private static int								numCloseConnectionNoConnectionIdMapEntry = 0;
	private static int								numCloseConnectionNoIdConnectionMapEntry = 0;
	private static int								numCloseJobEntryNoJobIdMapEntry = 0;
	private static int								numCloseJobEntryNoIdJobMapEntry = 0;
	private static int								numAcnetClientEntry = 0;
	private static int								numDuplicateJobKeyString = 0;
	private static String							lastDuplicateJobKeyString = null;
	/**
	 * Connection indices wrap within 1 to 49999 and job indices within 1 to 999999; see
	 * nextConnectionIndex and nextJobIndex.
	 */
	private static final int MAX_CONNECTION_RECORDS		=	50000;
	private static final int MAX_JOB_DESCRIPTION_RECORDS	=	1000000;
	/**
	 * Accumulates the texts of panic mails sent with saveStartup true; each mail body repeats all
	 * of them after its own text.
	 */
	private static StringBuffer					startupComplaints = null; 
	/**
	 * The first instance constructed, which is the one that initializes; static methods such as
	 * dumpPools read its maps and statements.
	 */
	private static Estats							thisClient = null;
	private static EstatsAcnetReplier				acnetReplier = null;
	/**
	 * Count of job-start records (typecode 3) handled since the last minuteWake that published it.
	 */
	private static int								countLastMinute = 0;
	/**
	 * Set only by clientTermination; the job write thread and the helper threads waiting on their
	 * queues check it to stop.
	 */
	protected static boolean							shutdownInProgress = false;
	/**
	 * Producers append records here and the write thread removes them; the list is also the
	 * monitor both sides wait and notify on, and a non-null value marks that initialization has
	 * already begun.
	 */
	protected static LinkedList<JobStatistics>		queuedJobStatistics = null;

	private OpenAccessClientLog						clientLog = null;
	private DataEvent								restoreConnectionEvent = null;
	private DataEvent								minuteWakeEvent = null;
	private AbsoluteTimeEvent						onTheHourEvent = null;

	/**
	 * One connection shared by this class's statements and by the helper classes' statements that
	 * clientTermination closes; restoreConnection replaces it when it fails its check.
	 */
	private Connection								connection = null;
	/**
	 * In-memory copies of the stored circularEntry values; each nextConnectionIndex or
	 * nextJobIndex call advances one and writes it back.
	 */
	private int										nextConnectionIndex = 0;
	private int										nextJobIndex = 0;
	/**
	 * Prepared by prepareStatements on the current connection and prepared again by
	 * restoreConnection after a reconnect.
	 */
	private PreparedStatement						updateConnectionIndex = null;
	private PreparedStatement						updateJobIndex = null;
	private PreparedStatement						updateConnections = null;
	private PreparedStatement						updateJobDescriptions = null;
	private PreparedStatement						closeConnection = null;
	private PreparedStatement						closeJob = null;
	private PreparedStatement						fetchConnections = null;
	private PreparedStatement						fetchJobs = null;

	// connection key to connectionIndex
	private HashMap<String, Integer>				connectionIdMap = new HashMap<String, Integer>();
	// connectionIndex to connection key
	private HashMap<Integer, String>				idConnectionMap = new HashMap<Integer, String>();
	// job key to jobIndex
	private HashMap<String, Integer>				jobIdMap = new HashMap<String, Integer>();
	// jobIndex to job key
	private HashMap<Integer, String>				idJobMap = new HashMap<Integer, String>();

	/**
	 * Logger and data entries set by setClientLogger and clientDownloadComplete; until they are
	 * set, the logging steps in newJobEntry, acnetClientEntry and minuteWake are skipped or
	 * caught.
	 */
	private DataLoggerClientLoggingDisposition		clientLogger = null;
	private OpenAccessClientReadingSettingData		jobData = null;
	private OpenAccessClientReadingSettingData		jobRateData = null; // number of jobs started in last minute
	private OpenAccessClientReadingSettingData		acnetClientData = null;

	/**
	 * Builds the client; only the first construction connects and starts the write thread, and any
	 * later one counts itself in numStub and returns at once.
	 */
	public Estats(OpenAccessClient client) {
		super(client);

		// thisClient is set only by the first construction, the one that initializes below.
		// Static callers such as dumpPools therefore see the initialized instance.
		if (thisClient == null)
			thisClient = this;
		// Counted before the early return, so numStub reports every construction, including each
		// one getEstats makes.
		numStub++;

		// A second construction finds the queue already created and stops here, dumping the stack
		// on the second and tenth attempts to show who constructs it again.
		if (queuedJobStatistics != null) {
			System.out.println("Estats, already initializing");
			if (numStub == 2 || numStub == 10)
				Thread.dumpStack();
			return;
		}
		queuedJobStatistics = new LinkedList<JobStatistics>();

		// Terminal echo is turned off so the client log is written only to its file.
		clientLog = getClientLogFile();
		clientLog.setTerminalEcho(false);

		try {
			// A missing logger leaves clientLogger null, which later disables the logging steps in
			// newJobEntry, acnetClientEntry and minuteWake without stopping database writes.
			setClientLogger("EStats");
			clientLogger = getClientLogger();
		} catch (Exception e) {
			System.out.println("Events, cannot locate logger");
		}

		startupComplaints = new StringBuffer();

		// The connection check runs at ten times the minute wake's period; both events call update
		// on this object.
		restoreConnectionEvent = new DeltaTimeEvent(600000);
		restoreConnectionEvent.addObserver(this);
		minuteWakeEvent = new DeltaTimeEvent(60000, false);
		minuteWakeEvent.addObserver(this);

		// If the driver cannot be loaded the constructor returns before connecting, so no write
		// thread or hourly event is started and queued records are not written.
		try {
			Class.forName ("org.gjt.mm.mysql.Driver").newInstance();
		} catch (Exception e) {
			panicMail("Estats cannot load driver: " + e, true, true, false);
			System.out.println("Estats, cannot load database driver");
			return;
		}
		// The first connection is made with updateConnectionIndex still null, so restoreConnection
		// does not prepare statements; they are prepared on the next line instead.
		restoreConnection();

		try {
			prepareStatements();

			// Each index table holds a single circularEntry row; when it is missing a row with 0
			// is inserted, so the first nextConnectionIndex or nextJobIndex call returns 1.
			boolean needInsert = true;
			ResultSet result = connection.createStatement().executeQuery("select circularEntry from connectionIndex");
			if (result != null) {
				if (result.next()) {
					nextConnectionIndex = result.getInt(1);
					needInsert = false;
				}
				result.close();
			}
			if (needInsert == true) {
				if (connection.createStatement().executeUpdate("insert into connectionIndex (circularEntry) values (0)") != 1)
					System.out.println("Estats, failed to insert circularEntry into collectionIndex");
			}
	
			needInsert = true;
			result = connection.createStatement().executeQuery("select circularEntry from jobIndex");
			if (result != null) {
				if (result.next()) {
					nextJobIndex = result.getInt(1);
					needInsert = false;
				}
				result.close();
			}
			if (needInsert == true) {
				if (connection.createStatement().executeUpdate("insert into jobIndex (circularEntry) values (0)") != 1)
					System.out.println("Estats, failed to insert circularEntry into jobIndex");
			}
		} catch (Exception e) {
			System.out.println("Estats, find initial indices " + e);
			e.printStackTrace();
		}
		System.out.println("Estats, initial connectionIndex: " + nextConnectionIndex + ", initial jobIndex: " + nextJobIndex);
	
		startJobStatisticsWriteThread();

		// The next top of the hour: at 14:37:12.345, adding an hour and zeroing minute, second and
		// millisecond gives 15:00:00.000.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR_OF_DAY,  1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		onTheHourEvent = new AbsoluteTimeEvent(calendar.getTime(), 10000);
		onTheHourEvent.addObserver(this);
	}

    /**
     * Each call constructs a new Estats, but only the first construction in the process
     * initializes; later ones are stubs.
     */
    public static Estats getEstats() {
    	 return new Estats(OpenAccessHost.getClient("ESTATS"));
    }  

    /**
     * No download source is offered for this client.
     */
    public DataSource getClientDownloadSource() {
        return null;
    }
    
    /**
     * Each call refreshes the three data entries; the helper classes and the replier are set up
     * only on the first call, while acnetReplier is still null.
     */
    public void clientDownloadComplete(boolean stub) {
    	numDownloadComplete++;
        jobData = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:JOB", 12);
        jobRateData = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:JOBRAT", 12);
        acnetClientData = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("G:CLIENT", 12);

        if (acnetReplier == null) {
    		Osinfo.initializeOsinfo(this);
    		SQLStatistics.initializeSQLStatistics(this);
    		MCClockTroubles.initializeMCClockStatistics(this);
    		LoggerFetchStatistics.initializeLoggerFetchStatistics(this);
        	acnetReplier = new EstatsAcnetReplier(this);
        }
    }

	/**
	 * Dispatches by identity on which of this object's events fired; events not created here are
	 * ignored.
	 */
	public void update(DataEvent event, DataEvent change) {
		if (event == restoreConnectionEvent)
			restoreConnection();
		else if (event == onTheHourEvent) {
			Calendar calendar = Calendar.getInstance();
			// The hour is read before the calendar is moved, so an event firing at 15:00:05 passes
			// 15 to the helpers and schedules 16:00:00.
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			calendar.add(Calendar.HOUR_OF_DAY,  1);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			onTheHourEvent = new AbsoluteTimeEvent(calendar.getTime(), 10000);
			onTheHourEvent.addObserver(this);
			
			JobStatistics.onTheHour(hour);
			SQLStatistics.onTheHour(hour);
			LoggerFetchStatistics.onTheHour(hour);
			Osinfo.onTheHour(hour);
			StatesTroubles.onTheHour(hour);
		} else if (event == minuteWakeEvent) {
			minuteWake();
			SQLStatistics.minuteWake();
			StatesTroubles.minuteWake();
		}
	}

	/**
	 * Only counted; activation does nothing else here.
	 */
	public void clientActivation() {
		numActivation++;
	}
	
	/**
	 * Sets the shutdown flag before notifying each queue's monitor, so a writer waiting on an
	 * empty queue wakes, sees the flag and exits.
	 */
	public void clientTermination() {
		numTermination++;
		shutdownInProgress = true;
		synchronized (queuedJobStatistics) {
			queuedJobStatistics.notify();
		}
		synchronized (SQLStatistics.queuedSQLStatistics) {
			SQLStatistics.queuedSQLStatistics.notify();
		}
		synchronized (LoggerFetchStatistics.queuedLoggerFetchStatistics) {
			LoggerFetchStatistics.queuedLoggerFetchStatistics.notify();
		}
		// All statement closes share one try, so the first failure skips the closes after it; the
		// connection is still closed below.
		try {
			if (updateConnectionIndex != null)
				updateConnectionIndex.close();
			if (updateJobIndex != null)
				updateJobIndex.close();
			if (updateConnections != null)
				updateConnections.close();
			if (updateJobDescriptions != null)		
				updateJobDescriptions.close();
			if (closeConnection != null)
				closeConnection.close();
			if (closeJob != null)
				closeJob.close();
			if (fetchConnections != null)
				fetchConnections.close();
			if (fetchJobs != null)
				fetchJobs.close();
			if (SQLStatistics.updateCircularEntryIndex != null)
				SQLStatistics.updateCircularEntryIndex.close();
			if (SQLStatistics.updateSQL != null)
				SQLStatistics.updateSQL.close();
			if (SQLStatistics.fetchSQL != null)
				SQLStatistics.fetchSQL.close();
			if (LoggerFetchStatistics.updateCircularEntryIndex != null)
				LoggerFetchStatistics.updateCircularEntryIndex.close();
			if (LoggerFetchStatistics.updateLoggerFetch != null)
				LoggerFetchStatistics.updateLoggerFetch.close();
			if (LoggerFetchStatistics.fetchLoggerFetch != null)
				LoggerFetchStatistics.fetchLoggerFetch.close();
		} catch (Exception e) {
			System.out.println("statement close " + e);
		}
		try {
			// Also caught here when the connection was never made and is still null.
			connection.close();
		} catch (Exception e) {
			System.out.println("connection close " + e);
		}
	}

    /**
     * Returns the same text as reportStatistics.
     */
    public String clientStatistics() {
		return reportStatistics();
	}

    /**
     * Builds a text report of map sizes, counters, repository entries and recent database rows,
     * picking sections by the flags; the map and row sections appear only when an instance exists.
     */
    public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats, boolean spare, boolean details) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("OpenAccessClient Estats[entries][details][stats][ping][clock][periodic][empty]:");
		buffer.append("\r\n\tdatabaseEntries, default: 25, ping: 100, clock: 250, periodic: 500, empty: 1000");
		if (thisClient != null) {
			buffer.append("\r\n\tconnectionIdMap entries: " + thisClient.connectionIdMap.size());
			buffer.append("\r\n\tidConnectionMap entries: " + thisClient.idConnectionMap.size());
			buffer.append("\r\n\tjobIdMap entries: " + thisClient.jobIdMap.size());
			buffer.append("\r\n\tidJobMap entries: " + thisClient.idJobMap.size());
		}
		if (stats) {
			buffer.append("\r\n" + reportStatistics());
		}
		if (entries && thisClient != null)
           buffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));

		if (details && thisClient != null) {
			buffer.append("\r\nConnectionKeys:");
			// The connectionIdMap monitor guards all four maps, so these lists are read while the
			// write thread cannot change them.
			synchronized (thisClient.connectionIdMap) {
				Iterator<String> iterator = thisClient.idConnectionMap.values().iterator();
				while (iterator.hasNext())
					buffer.append("\r\n\t" + iterator.next());
				
				buffer.append("\r\nJobKeys:");
				iterator = thisClient.idJobMap.values().iterator();
				while (iterator.hasNext())
					buffer.append("\r\n\t" + iterator.next());
			}

			// The row window size takes the first true flag in the order empty, periodic, clock,
			// ping, falling back to 25.
			int databaseEntries = 25;
			if (empty)
				databaseEntries = 1000;
			else if (periodic)
				databaseEntries = 500;
			else if (clock)
				databaseEntries = 250;
			else if (ping)
				databaseEntries = 100;
			try {
				// Rows from the current index back by the window size are fetched, clamped to 1:
				// with index 40 and 25 entries the range is 15 to 40, and with index 10 it becomes
				// 1 to 10.
				int startIndex = thisClient.nextConnectionIndex - databaseEntries;
				if (startIndex < 1)
					startIndex = 1;
				buffer.append("\r\nConnections, entries " + startIndex + " to " + thisClient.nextConnectionIndex);
				thisClient.fetchConnections.setLong(1, startIndex);
				thisClient.fetchConnections.setLong(2, thisClient.nextConnectionIndex);
				ResultSet resultSet = thisClient.fetchConnections.executeQuery();
				while (resultSet.next())
					buffer.append("\r\n\t" + resultSet.getString(1) + ", " + resultSet.getString(2) + ", " + resultSet.getString(3) + ", " + resultSet.getString(4) + ", " + resultSet.getString(5) + ", isContinuation: " + resultSet.getInt(6) + ", key: " + resultSet.getInt(7) + ", " + new Date(resultSet.getLong(8)) + ", " + new Date(resultSet.getLong(9)));
				resultSet.close();

				startIndex = thisClient.nextJobIndex - databaseEntries;
				if (startIndex < 1)
					startIndex = 1;
				buffer.append("\r\nJobs, entries " + startIndex + " to " + thisClient.nextJobIndex);
				thisClient.fetchJobs.setLong(1, startIndex);
				thisClient.fetchJobs.setLong(2, thisClient.nextJobIndex);
				resultSet = thisClient.fetchJobs.executeQuery();
				// Columns 1 to 12 go to the JobStatistics constructor; columns 13 to 16 are the
				// start, end, connection index and job index appended after it.
				while (resultSet.next()) {
					buffer.append("\r\n\t" + new JobStatistics(resultSet));
					buffer.append("\r\n\tstart: " + new Date(resultSet.getLong(13)) + ", stop: " + new Date(resultSet.getLong(14)) + ", connectionId: " + resultSet.getInt(15) + ", circularEntry: " + resultSet.getInt(16) + "\r\n");
				}
				resultSet.close();
			} catch (Exception e) {
				buffer.append(e.toString() + "\r\n" + panicStackTrace(e));
			}
		}
		if (thisClient != null) {
			
		}
		buffer.append("\r\n");
           return buffer.toString();
    }

    public static String reportStatistics() {
    	// Counted before the report is built, so numReportStatistics always shows at least 1.
    	numReportStatistics++;
        StringBuffer buffer = new StringBuffer();

        buffer.append("\r\nOpenAccessClientStub Estats:");
        if (numStub != 0)
        	buffer.append("\r\n\tnumStub: " + numStub);
        if (numDownloadComplete != 0)
        	buffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        if (numActivation != 0)
        	buffer.append("\r\n\tnumActivation: " + numActivation);
        if (numTermination != 0)
        	buffer.append("\r\n\tnumTermination: " + numTermination);

        if (numDatabaseWriteException != 0)
           	buffer.append("\r\n\tnumDatabaseWriteException: " + numDatabaseWriteException);
        if (lastDatabaseWriteException != null)
           	buffer.append("\r\n\tlastDatabaseWriteException: " + lastDatabaseWriteException);

        if (numPanicMail != 0)
        	buffer.append("\r\n\tnumPanicMail: " + numPanicMail);
        if (lastPanicMail != null)
        	buffer.append("\r\n\tlastPanicMail: " + lastPanicMail);

        if (numPanicMailBrokenPipe != 0)
        	buffer.append("\r\n\tnumPanicMailBrokenPipe: " + numPanicMailBrokenPipe);
        if (lastPanicMailBrokenPipe != null)
        	buffer.append("\r\n\tlastPanicMailBrokenPipe: " + lastPanicMailBrokenPipe);

        if (numPanicMailSkip != 0)
        	buffer.append("\r\n\tnumPanicMailSkip: " + numPanicMailSkip);
        if (lastPanicMailSkip != null)
        	buffer.append("\r\n\tlastPanicMailSkip: " + lastPanicMailSkip);
        if (lastPanicMailDate != null)
        	buffer.append("\r\n\tlastPanicMailDate: " + lastPanicMailDate);


        if (numRestoreConnectionTry != 0)
        	buffer.append("\r\n\tnumRestoreConnectionTry: " + numRestoreConnectionTry);
        if (numRestoreConnectionSuccess != 0)
        	buffer.append("\r\n\tnumRestoreConnectionSuccess: " + numRestoreConnectionSuccess);
        if (numDisconnectNoEntry != 0)
        	buffer.append("\r\n\tnumDisconnectNoEntry: " + numDisconnectNoEntry);
        if (numConnectionContinuation != 0)
        	buffer.append("\r\n\tnumConnectionContinuation: " + numConnectionContinuation);
        if (numJobEndNoConnectionKey != 0)
        	buffer.append("\r\n\tnumJobEndNoConnectionKey: " + numJobEndNoConnectionKey);
        if (numJobEndNoJobKey != 0)
        	buffer.append("\r\n\tnumJobEndNoJobKey: " + numJobEndNoJobKey);

        if (numNewConnectionEntry != 0)
        	buffer.append("\r\n\tnumNewConnectionEntry: " + numNewConnectionEntry);
        if (numCloseConnectionEntry != 0)
        	buffer.append("\r\n\tnumCloseConnectionEntry: " + numCloseConnectionEntry);
        if (numNewJobEntry != 0)
        	buffer.append("\r\n\tnumNewJobEntry: " + numNewJobEntry);
        if (numCloseJobEntry != 0)
        	buffer.append("\r\n\tnumCloseJobEntry: " + numCloseJobEntry);
        if (numQueueRemove != 0)
        	buffer.append("\r\n\tnumQueueRemove: " + numQueueRemove);

        if (numCloseConnectionNoConnectionIdMapEntry != 0)
        	buffer.append("\r\n\tnumCloseConnectionNoConnectionIdMapEntry: " + numCloseConnectionNoConnectionIdMapEntry);
        if (numCloseConnectionNoIdConnectionMapEntry != 0)
        	buffer.append("\r\n\tnumCloseConnectionNoIdConnectionMapEntry: " + numCloseConnectionNoIdConnectionMapEntry);
        if (numCloseJobEntryNoJobIdMapEntry != 0)
        	buffer.append("\r\n\tnumCloseJobEntryNoJobIdMapEntry: " + numCloseJobEntryNoJobIdMapEntry);
        if (numCloseJobEntryNoIdJobMapEntry != 0)
        	buffer.append("\r\n\tnumCloseJobEntryNoIdJobMapEntry: " + numCloseJobEntryNoIdJobMapEntry);
        if (numAcnetClientEntry != 0)
        	buffer.append("\r\n\tnumAcnetClientEntry: " + numAcnetClientEntry);
        if (numDuplicateJobKeyString != 0)
        	buffer.append("\r\n\tnumDuplicateJobKeyString: " + numDuplicateJobKeyString);
        if (lastDuplicateJobKeyString != null)
        	buffer.append("\r\n\tlastDuplicateJobKeyString: " + lastDuplicateJobKeyString);

        if (lastClearedStatistics != null)
        	buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)
        	buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return buffer.toString();
    }

    /**
     * Clears the failure and activity counters and stamps the clear time; numStub and
     * numReportStatistics keep their values.
     */
    public static void clearStatistics() {
		lastClearedStatistics = new Date();
    	numDownloadComplete = 0;
    	numActivation = 0;
    	numTermination = 0;
        numDatabaseWriteException = 0;
        lastDatabaseWriteException = null;
    	numPanicMail = 0;
    	lastPanicMail = null;
    	numPanicMailBrokenPipe = 0;
    	lastPanicMailBrokenPipe = null;
    	numPanicMailSkip = 0;
    	lastPanicMailSkip = null;
    	lastPanicMailDate = null;
	    numRestoreConnectionTry = 0;
	    numRestoreConnectionSuccess = 0;
	    numDisconnectNoEntry = 0;
        numConnectionContinuation = 0;
        numJobEndNoConnectionKey = 0;
        numJobEndNoJobKey = 0;
        numNewConnectionEntry = 0;
        numCloseConnectionEntry = 0;
        numNewJobEntry = 0;
        numCloseJobEntry = 0;
        numQueueRemove = 0;
        numCloseConnectionNoConnectionIdMapEntry = 0;
        numCloseConnectionNoIdConnectionMapEntry = 0;
        numCloseJobEntryNoJobIdMapEntry = 0;
        numCloseJobEntryNoIdJobMapEntry = 0;
        numAcnetClientEntry = 0;
        numDuplicateJobKeyString = 0;
        lastDuplicateJobKeyString = null;
    }
    
    /**
     * Ignores the setting apart from an optional trace line and always returns 0.
     */
    public int afterUserSettingData(OpenAccessClientData data, WhatDaq whatDaq, int index, int arrayIndex, byte[] userData, Date stamp) {
    		if (classBugs)
    			System.out.println("Estats after user setting: " + data);
    		return 0;
    }

    /**
     * Writes a final entry to the client log.
     */
    public void shutdown() {
    	clientLog.finalReport("Estats shutting down");
    }

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean bugs) {
		classBugs = bugs;
	}

	/**
	 * Checks that the connection is usable and reconnects if not, returning false only when
	 * reconnecting fails; synchronized because both the constructor and the timer call it.
	 */
	public synchronized boolean restoreConnection() {

		String uri = "jdbc:mysql://localhost/enginestats";

		try {
			boolean needReconnect = false;
			if (connection == null)
				needReconnect = true;
			else {
				// A live connection must also answer a simple status query; any failure there is
				// treated the same as a closed connection.
				try {
					if (connection.isClosed())
						needReconnect = true;
					else {
						Statement statement = connection.createStatement();
						statement.executeQuery("show status");
						statement.close();
					}
				} catch (Exception e) {
					needReconnect = true;
				}
			}
			if (needReconnect == true) {
				numRestoreConnectionTry++;
				System.out.println("Estats, connect to " + uri);
				Properties properties = new Properties();
				properties.put("user", "enginestats");
				properties.put("password", "<DB_PASSWORD>");
				properties.put("autoReconnect", "true");
				// With the MySQL driver's truncation checking turned off, values too long for a
				// column are stored cut short instead of raising an error.
				properties.put("jdbcCompliantTruncation", "false");
				connection = DriverManager.getConnection(uri, properties);
				// Statements prepared earlier are bound to the previous connection; prepare them again.
				if (updateConnectionIndex != null) {
					prepareStatements();
				}
			}
		} catch (Exception e) {
			panicMail("Estats, cannot get connection for " + uri + ", " + e, true, true, false);
			e.printStackTrace();
			return false;
		}
		// Counted on every successful return, including checks that found the connection healthy,
		// while numRestoreConnectionTry counts only reconnect attempts.
		numRestoreConnectionSuccess++;
		return true;
	}

	/**
	 * Prepares every statement on the current connection; a null connection throws
	 * NullPointerException.
	 */
	private void prepareStatements() throws SQLException {
		// The replace statements write rows by circularEntry, so once an index wraps its new row
		// takes the place of the old one when that column is a unique key.
		updateConnectionIndex = connection.prepareStatement("update connectionIndex set circularEntry=?");
		updateJobIndex = connection.prepareStatement("update jobIndex set circularEntry=?");
		updateConnections = connection.prepareStatement("replace into connections(engine, loginName, ipName, serviceName, name, isContinuation, circularEntry, connectTime, disconnectTime) values (?,?,?,?,?,?,?,?,?) ");
		updateJobDescriptions = connection.prepareStatement("replace into jobDescriptions(scheduler, source, disposition, item, event, startTime, endTime, connectionId, circularEntry, jobsStarted, jobsEnded, engine) values (?,?,?,?,?,?,?,?,?,?,?,?) ");
		// A row's disconnectTime or endTime is written as 0 when it is opened and set to the
		// current time by these updates.
		closeConnection = connection.prepareStatement("update connections set disconnectTime=? where circularEntry=?");
		closeJob = connection.prepareStatement("update jobDescriptions set endTime=? where circularEntry=?");
		fetchConnections = connection.prepareStatement("select engine, loginName, ipName, serviceName, name, isContinuation, circularEntry, connectTime, disconnectTime from connections where circularEntry >= ? and circularEntry <= ?");
		fetchJobs = connection.prepareStatement("select c.engine, c.loginName, c.ipName, c.serviceName, c.name, j.scheduler, j.source, j.disposition, j.item, j.event, j.jobsStarted, j.jobsEnded, j.startTime, j.endTime, j.connectionId, j.circularEntry from connections c, jobDescriptions j where c.circularEntry = j.connectionId and j.circularEntry >= ? and j.circularEntry <= ?");
	}

	/**
	 * Counts the message, optionally prints it, and mails it along with all saved startup
	 * complaints, unless mail is being throttled.
	 */
	static public void panicMail(String text, boolean log, boolean saveStartup, boolean stackTrace) {
		numPanicMail++;
		if (log)
			System.out.println("Estats, " + text);
		Date now = new Date();
		// Broken-pipe messages are tallied separately, before the throttle, so skipped ones are
		// still counted.
		if (text.indexOf("Broken pipe") != -1) {
			numPanicMailBrokenPipe++;
			lastPanicMailBrokenPipe = text + " at " + now;
		}
		// From the fifth call on, a message within an hour of the last mail sent is skipped: if
		// mail four went out at 10:00, a fifth call at 10:20 is skipped and one at 11:05 is sent.
		if (numPanicMail >= 5 && now.getTime() - lastPanicMailDate.getTime() <= 3600000L) {
			numPanicMailSkip++;
			lastPanicMailSkip = text + ", " + now;
			return;
		}
		if (saveStartup)
			startupComplaints.append("\r\n" + text + " at " + now);
		lastPanicMail = text;
		// Only sent mail moves this time forward, so a steady stream of skipped messages cannot
		// delay the next mail by more than an hour.
		lastPanicMailDate = now;
		if (stackTrace)
			Thread.dumpStack();
		TextMessage message = new TextMessage("estats-alerts@mail.example");
		message.setSubject("MySql estats");
		message.setMessageText(text + "\r\n" + startupComplaints.toString());
		message.send();
	}

    /**
     * Returns the throwable's printed stack trace as a string, for logs and mail bodies.
     */
    static public String panicStackTrace(Throwable throwable) {
    	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    	throwable.printStackTrace(new PrintStream(outputStream, true));
    	return outputStream.toString();
	}

	/**
	 * Advances the connection index and stores it in the database before returning it; a failed
	 * store is reported but the new index is still returned.
	 */
	public int nextConnectionIndex() {
		nextConnectionIndex++;
		// The index wraps to 1 instead of reaching the limit: 49999 advances to 50000, which
		// becomes 1, so 0 is never returned.
		if (nextConnectionIndex >= MAX_CONNECTION_RECORDS)
			nextConnectionIndex = 1;
		try {
			updateConnectionIndex.setInt(1, nextConnectionIndex);
			int count = updateConnectionIndex.executeUpdate();
			if (count <= 0)
				System.out.println("Estats, failed to update connection index to " + nextConnectionIndex + ", count: " + count);
			if (classBugs)
				System.out.println("Estats, update connection index to " + nextConnectionIndex);
		} catch (Exception e) {
			panicMail("failed to update connection index: " + nextConnectionIndex + ", " + e, true, true, false);
		}
		return nextConnectionIndex;
	}

	/**
	 * Same scheme as nextConnectionIndex for job rows: 999999 advances to 1000000, which becomes
	 * 1.
	 */
	public int nextJobIndex() {
		nextJobIndex++;
		if (nextJobIndex >= MAX_JOB_DESCRIPTION_RECORDS)
			nextJobIndex = 1;
		try {
			updateJobIndex.setInt(1, nextJobIndex);
			int count = updateJobIndex.executeUpdate();
			if (count <= 0)
				System.out.println("Estats, failed to update job index to " + nextJobIndex + ", count: " + count);
			if (classBugs)
				System.out.println("Estats, update job index to " + nextJobIndex);
		} catch (Exception e) {
			panicMail("failed to update job index: " + nextJobIndex + ", " + e, true, true, false);
		}
		return nextJobIndex;
	}

	/**
	 * Starts the one thread that performs the database work for queued records, keeping it off the
	 * producers' threads.
	 */
	private void startJobStatisticsWriteThread() {
		try {
			Thread packetWriteThread = new Thread(new Runnable() {
				public void run() {

					JobStatistics jobStatistics;
					Thread.currentThread().setName("EstatsJobStatisticsWriteThread");

					// A record is taken while holding the queue monitor but written after
					// releasing it, so producers are not held up by database calls.
					while (!shutdownInProgress) {
						synchronized (queuedJobStatistics) {
							while (queuedJobStatistics.isEmpty() && shutdownInProgress != true) {
								try {
									queuedJobStatistics.wait();
								} catch (InterruptedException e) {
								}
							}
							// Shutdown ends the loop even when records are still queued; those
							// records are not written.
							if (shutdownInProgress)
								break;
							if (queuedJobStatistics.isEmpty())
								continue;
							jobStatistics = queuedJobStatistics.removeFirst();
							if (classBugs)
								System.out.println("Estats packet remove queue " + jobStatistics);
							numQueueRemove++;
						}
						try {
							// Typecode 1 opens a connection row, 2 closes one, 3 opens a job row,
							// 4 closes a job row and 5 records a client entry as a job row.
							if (jobStatistics.typecode == 1)
								newConnectionEntry(false, jobStatistics);
							else if (jobStatistics.typecode == 2) {
								String connectionKeyString = jobStatistics.getConnectionKeyString();
								Integer boxedConnectionIndex = connectionIdMap.get(connectionKeyString);
								if (boxedConnectionIndex == null)
									numDisconnectNoEntry++;
								else
									closeConnectionEntry(boxedConnectionIndex.intValue(), connectionKeyString);
							} else if (jobStatistics.typecode == 3) {
								int connectionIndex;
								countLastMinute++;
								Integer boxedConnectionIndex = connectionIdMap.get(jobStatistics.getConnectionKeyString());
								// A job for an unknown connection key gets a new connection row
								// marked as a continuation, so every job row refers to some
								// connection index.
								if (boxedConnectionIndex == null) {
									numConnectionContinuation++;
									connectionIndex = newConnectionEntry(true, jobStatistics); // create connection continuation
								} else
									connectionIndex = boxedConnectionIndex.intValue();
								newJobEntry(connectionIndex, jobStatistics);
							} else if (jobStatistics.typecode == 4) {
								String jobKeyString = jobStatistics.getJobKeyString();
								Integer boxedJobIndex = jobIdMap.get(jobKeyString);
								// An unknown job key still goes to closeJobEntry with index -1,
								// which counts the missing map entry and skips the database
								// update.
								if (boxedJobIndex == null) {
									numJobEndNoJobKey++;
									System.out.println("Estats job end, cannot locate in jobIdMap: " + jobKeyString);
									closeJobEntry(-1, jobKeyString);
								} else
									closeJobEntry(boxedJobIndex.intValue(), jobKeyString);
							} else if (jobStatistics.typecode == 5) {
								int connectionIndex;
								Integer boxedConnectionIndex = connectionIdMap.get(jobStatistics.getConnectionKeyString());
								if (boxedConnectionIndex == null) {
									numConnectionContinuation++;
									connectionIndex = newConnectionEntry(true, jobStatistics); // create connection continuation
								} else
									connectionIndex = boxedConnectionIndex.intValue();
								acnetClientEntry(connectionIndex, jobStatistics);
							}
						} catch (Exception e) {
							numDatabaseWriteException++;
							lastDatabaseWriteException = jobStatistics.toString() + ", " + e + "\r\n" + panicStackTrace(e);
							panicMail(lastDatabaseWriteException, true, true, false);
						}
					}
					clientLog.updateReport("job statistics write thread exiting, shutdown: " + shutdownInProgress);
				}
			});
			packetWriteThread.start();
		} catch (Exception e) {
			System.out.println("ConnectionLost processing " + e);
		}
	}

	/**
	 * Takes the next connection index, maps the key both ways, then writes the row with
	 * connectTime now and disconnectTime 0; the index is returned even if the write fails.
	 */
	private int newConnectionEntry(boolean continuation, JobStatistics jobStatistics) {
		numNewConnectionEntry++;
		int isContinuation = 0;
		if (continuation)
			isContinuation = 1;
		int connectionIndex = nextConnectionIndex();
		String connectionKeyString = jobStatistics.getConnectionKeyString();
		// Map entries are made before the insert, so a later disconnect or job for this key finds
		// the index even when the row write failed.
		synchronized (connectionIdMap) {
			connectionIdMap.put(connectionKeyString, new Integer(connectionIndex));
			idConnectionMap.put(new Integer(connectionIndex), connectionKeyString);
		}
		try {
			updateConnections.setString(1, jobStatistics.engine);
			updateConnections.setString(2, jobStatistics.loginName);
			updateConnections.setString(3, jobStatistics.ipName);
			updateConnections.setString(4, jobStatistics.serviceName);
			updateConnections.setString(5, jobStatistics.name);
			updateConnections.setInt(6, isContinuation);
			updateConnections.setInt(7, connectionIndex);
			updateConnections.setLong(8, System.currentTimeMillis());
			updateConnections.setLong(9, 0);
			int count = updateConnections.executeUpdate();
			if (classBugs)
				System.out.println("Estats successful connections update/insert " + jobStatistics + ", count: " + count + ", key: " + connectionIndex);
		} catch (Exception e) {
			numDatabaseWriteException++;
			lastDatabaseWriteException = jobStatistics.toString() + ", " + e + "\r\n" + panicStackTrace(e);
			panicMail(lastDatabaseWriteException, true, true, false);
		}
		return connectionIndex;
	}

	/**
	 * Removes both map entries and stamps the row's disconnect time; any job entries made for this
	 * connection stay in the job maps.
	 */
	private void closeConnectionEntry(int connectionIndex, String connectionKeyString) {
		numCloseConnectionEntry++;
		synchronized (connectionIdMap) {
			if (connectionIdMap.remove(connectionKeyString) == null) {
				numCloseConnectionNoConnectionIdMapEntry++;
				System.out.println("Estats, cannot remove from connectionIdMap: " + connectionKeyString);
			}
			if (idConnectionMap.remove(new Integer(connectionIndex)) == null) {
				numCloseConnectionNoIdConnectionMapEntry++;
				System.out.println("Estats, cannot remove from idConnectionMap: " + connectionIndex);
			}
		}
		try {
			closeConnection.setLong(1, System.currentTimeMillis());
			closeConnection.setInt(2, connectionIndex);
			int count = closeConnection.executeUpdate();
			if (classBugs)
				System.out.println("Estats successful closeConnection update " + connectionKeyString + ", count: " + count + ", key: " + connectionIndex);
		} catch (Exception e) {
			numDatabaseWriteException++;
			lastDatabaseWriteException = connectionKeyString + ", " + e + "\r\n" + panicStackTrace(e);
			panicMail(lastDatabaseWriteException, true, true, false);
		}
	}

	/**
	 * Takes the next job index, closes any earlier open job with the same key, maps the new one
	 * and writes the row with endTime 0, then logs the engine's trunk node through jobData.
	 */
	private int newJobEntry(int connectionIndex, JobStatistics jobStatistics) {
		numNewJobEntry++;
		int jobIndex = nextJobIndex();
		String jobKeyString = jobStatistics.getJobKeyString();
		String jobKey = jobKeyString;
		Integer duplicateIndex = jobIdMap.get(jobKeyString);
		// Only one open job per key is tracked, so a second start with the same key closes the
		// first job's row before the key is pointed at the new index.
		if (duplicateIndex != null) {
			numDuplicateJobKeyString++;
			lastDuplicateJobKeyString = jobKey;
			closeJobEntry(duplicateIndex.intValue(), jobKey);
			System.out.println("Estats, deleting duplicate: " + lastDuplicateJobKeyString + "\r\n" + "check for same job, same second");
		}
		// Job maps are guarded by the connectionIdMap monitor like the connection maps, matching
		// dumpPools.
		synchronized (connectionIdMap) {
			if (classBugs)
				System.out.println("jobIdMap.put: " + jobKeyString);
			jobIdMap.put(jobKeyString, new Integer(jobIndex));
			idJobMap.put(new Integer(jobIndex), jobKeyString);
		}
		try {
			updateJobDescriptions.setString(1, jobStatistics.scheduler);
			updateJobDescriptions.setString(2, jobStatistics.source);
			updateJobDescriptions.setString(3, jobStatistics.disposition);
			updateJobDescriptions.setString(4, jobStatistics.item);
			updateJobDescriptions.setString(5, jobStatistics.event);
			updateJobDescriptions.setLong(6, jobStatistics.jobStartTime.getTime());
			updateJobDescriptions.setLong(7, 0);
			updateJobDescriptions.setInt(8, connectionIndex);
			updateJobDescriptions.setInt(9, jobIndex);
			updateJobDescriptions.setInt(10, jobStatistics.jobsStarted);
			updateJobDescriptions.setInt(11, jobStatistics.jobsEnded);
			updateJobDescriptions.setString(12, jobStatistics.engine);
			int count = updateJobDescriptions.executeUpdate();
			if (classBugs)
				System.out.println("Estats successful jobs update/insert " + jobStatistics + ", count: " + count + ", key: " + jobIndex + ", cKey: " + connectionIndex);
			// The logging step runs only after a successful insert; its own failures are printed
			// and do not count as database write exceptions.
			if (clientLogger != null && jobData != null) {
				try {
					AcnetNodeInfo nodeInfo = AcnetNodeInfo.get(jobStatistics.engine);
					if (nodeInfo == null)
						System.out.println("Estats, no AcnetNodeInfo for " + jobStatistics.engine);
					else {
						jobData.setDataAndLog(clientLogger, false, 0, 0, nodeInfo.getTrunkNode(), jobStatistics.jobStartTime, false);
					}
				} catch (Exception e) {
					System.out.println("Estats, " + e);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			numDatabaseWriteException++;
			lastDatabaseWriteException = jobStatistics.toString() + ", " + e + "\r\n" + panicStackTrace(e);
			panicMail(lastDatabaseWriteException, true, true, false);
		}
		return jobIndex;
	}

	/**
	 * Removes the job from both maps and stamps its end time; a negative index skips the reverse
	 * map and the database update, so only the key removal is attempted.
	 */
	private void closeJobEntry(int jobIndex, String jobKey) {
		numCloseJobEntry++;
		synchronized (connectionIdMap) {
			if (jobIdMap.remove(jobKey) == null) {
				numCloseJobEntryNoJobIdMapEntry++;
				System.out.println("Estats, cannot remove from jobIdMap: " + jobKey);
			}
			if (jobIndex >= 0 && idJobMap.remove(new Integer(jobIndex)) == null) {
				numCloseJobEntryNoIdJobMapEntry++;
				System.out.println("Estats, cannot remove from idJobMap: " + jobIndex);
			}
		}
		if (jobIndex >= 0) {
			try {
				closeJob.setLong(1, System.currentTimeMillis());
				closeJob.setInt(2, jobIndex);
				int count = closeJob.executeUpdate();
				if (classBugs)
					System.out.println("Estats successful closeJob update " + jobKey + ", count: " + count + ", key: " + jobIndex);
			} catch (Exception e) {
				numDatabaseWriteException++;
				lastDatabaseWriteException = jobKey + ", " + e + "\r\n" + panicStackTrace(e);
				panicMail(lastDatabaseWriteException, true, true, false);
			}
		}
	}

	/**
	 * Writes a job row for a client entry with endTime 0 but adds no job map entry, so a later
	 * job-end message does not close it.
	 */
	private void acnetClientEntry(int connectionIndex, JobStatistics jobStatistics) {
		numAcnetClientEntry++;
		int jobIndex = nextJobIndex();
		try {
			updateJobDescriptions.setString(1, jobStatistics.scheduler);
			updateJobDescriptions.setString(2, jobStatistics.source);
			updateJobDescriptions.setString(3, jobStatistics.disposition);
			updateJobDescriptions.setString(4, jobStatistics.item);
			updateJobDescriptions.setString(5, jobStatistics.event);
			updateJobDescriptions.setLong(6, jobStatistics.jobStartTime.getTime());
			updateJobDescriptions.setLong(7, 0);
			updateJobDescriptions.setInt(8, connectionIndex);
			updateJobDescriptions.setInt(9, jobIndex);
			updateJobDescriptions.setInt(10, jobStatistics.jobsStarted);
			updateJobDescriptions.setInt(11, jobStatistics.jobsEnded);
			updateJobDescriptions.setString(12, jobStatistics.engine);
			int count = updateJobDescriptions.executeUpdate();
			if (classBugs)
				System.out.println("Estats successful jobs update/insert " + jobStatistics + ", count: " + count + ", key: " + jobIndex + ", cKey: " + connectionIndex);
			if (clientLogger != null && jobData != null) {
				try {
					AcnetNodeInfo nodeInfo = AcnetNodeInfo.get(jobStatistics.engine);
					if (nodeInfo == null)
						System.out.println("Estats, no AcnetNodeInfo for " + jobStatistics.engine);
					else {
						acnetClientData.setDataAndLog(clientLogger, false, 0, 0, nodeInfo.getTrunkNode(), jobStatistics.jobStartTime, false);
					}
				} catch (Exception e) {
					System.out.println("Estats, " + e);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			numDatabaseWriteException++;
			lastDatabaseWriteException = jobStatistics.toString() + ", " + e + "\r\n" + panicStackTrace(e);
			panicMail(lastDatabaseWriteException, true, true, false);
		}
	}

	/**
	 * Publishes the number of job starts counted since the last call and resets it only after
	 * logging succeeds; without a logger, or on failure, the count carries on into the next
	 * minute.
	 */
	public void minuteWake() {
		try {
			if (clientLogger != null) {
				jobRateData.setDataAndLog(clientLogger, false, 0, 0, countLastMinute, new Date(), false);
				countLastMinute = 0;
			}
		} catch (Exception e) {
			System.out.println("Estats, jobRateData: " + jobRateData + ", " + e);
			e.printStackTrace();
		}
   }
}
