/*
 * Gathers statistics on data-logger fetch requests. Each decoded request is classified as
 * suppressed or not and folded into two tallies keyed by "account, node": one kept for the day and
 * one cleared every hour. A background write thread drains a shared queue and stores each
 * typecode-12 record in a MySQL table, at a slot from a circular index that is persisted in
 * fetchIndex. onTheHour writes terse and verbose reports from both tallies, and on the daily call
 * it starts updateSinceTimes, which reconciles per-device last-fetch times for every logger.
 * initializeLoggerFetchStatistics must run first because it creates the queue, the complaint
 * buffer, the connection and the statements that everything else uses.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.items.DataLoggerDevice;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * LoggerFetchStatistics saves initial startup information in startupComplaints StringBuffer
 * and panicMail(), once five panics have occurred, only mails again when an hour has passed
 * since the last mail.  There is a background thread to archive fetch records.
 * Needs the MySQL driver in your class path.
 */
public class LoggerFetchStatistics implements DbServer.Constants {
	/**
	 * Slots run from 1 to 499999. When the index reaches 499999, the next advance gives 500000,
	 * which hits this limit and wraps to 1.
	 */
	public static final int MAX_LOGGER_FETCH_RECORDS = 500000; // Circular index wrapping limit for table-fetches.
	/**
	 * Debug switch. It enables extra console output and, in updateSinceTimes, the extra delete on
	 * the remote stats server.
	 */
	private static boolean classBugs = false;
	/**
	 * Created by initializeLoggerFetchStatistics. panicMail appends to it and mails its whole
	 * contents, so it must exist before the first panicMail call.
	 */
	private static StringBuffer startupComplaints = null;
	/**
	 * Shared by the write thread, dumpPools and updateSinceTimes. It is replaced only by
	 * restoreConnection.
	 */
	private static Connection connection = null;
	private static OpenAccessClientLog clientLog = null;
	private static DataLoggerClientLoggingDisposition clientLogger = null;
	/**
	 * Last slot handed out. It is read from fetchIndex at startup and written back after every
	 * advance, so numbering resumes across restarts.
	 */
	private static int nextCircularEntryIndex = 0;
	/**
	 * Daily tally. It is cleared only by onTheHour(0), after updateSinceTimes has taken its
	 * snapshot.
	 */
	private static HashMap<String, LoggerFetchKey> loggerFetchKeysToday = new HashMap<String, LoggerFetchKey>();
	/**
	 * Hourly tally. It is cleared at the end of every onTheHour call.
	 */
	private static HashMap<String, LoggerFetchKey> loggerFetchKeys = new HashMap<String, LoggerFetchKey>();
	/**
	 * Only onTheHour assigns this, always to true before each sort, so after the first report the
	 * comparator always sorts by count.
	 */
	private static boolean sortByCount = false;  // When false, sort by account name, then by machine name
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numQueueRemove = 0;
	private static int numSkipQueueArchive = 0;
	private static int numSkipQueueBackup = 0;
	private static int numSkipQueueCountZero = 0;
	private static int numDatabaseWriteException = 0;
	/**
	 * Counts every panicMail call, including the ones that are skipped. From the fifth call on, it
	 * turns on the one-hour rate limit.
	 */
	private static int numPanicMail = 0;
	private static String lastPanicMail = null;
	private static int numPanicMailSkip = 0;
	private static String lastPanicMailSkip = null;
	private static int numPanicMailBrokenPipe = 0;
	private static String lastPanicMailBrokenPipe = null;
	/**
	 * Time of the last mail actually sent. The rate limit measures from this value.
	 */
	private static Date lastPanicMailDate = null;
	private static String lastDatabaseWriteException = null;
	private static int countLastMinute = 0;
	/**
	 * Guarded by its own monitor. The write thread waits on it, so any code that adds records must
	 * do so inside synchronized(queue) and call notify, or the thread keeps sleeping.
	 */
	protected static LinkedList<LoggerFetchStatistics> queuedLoggerFetchStatistics = null;
	/**
	 * Prepared once in initializeLoggerFetchStatistics. PreparedStatement objects hold parameter
	 * state, so these should be used from one thread at a time.
	 */
	protected static PreparedStatement updateCircularEntryIndex = null;
	protected static PreparedStatement updateLoggerFetch = null;
	protected static PreparedStatement fetchLoggerFetch = null;
	protected static PreparedStatement fetchSince = null;
	protected static PreparedStatement updateFetchSince = null;
	/**
	 * Only records with typecode 12 are written by the write thread. Rows rebuilt from the
	 * database get 0.
	 */
	private int typecode;
	private int version;
	private boolean isNewProtocol;
	private boolean isFromJava;
	private int count;
	private String nodeName;
	private String accountName;
	private String deviceName;
	private String loggerName;
	private String eventString;
	/**
	 * Slot in the fetches table. The write thread assigns it just before the row is written.
	 */
	private int circularEntry = 0;
	/**
	 * Milliseconds since the epoch at the moment the message was decoded, not a time carried in
	 * the message.
	 */
	private long fetchTime = 0;
	private boolean doSuppressBackupCollection = false;
	private boolean doSuppressCountZero = false;

	/**
	 * Reads, in this fixed order, two booleans, an int count and five strings via
	 * getNextIntString. It then classifies the node and updates the tallies. If any read throws,
	 * or the node name is null, the error is printed, later fields keep their defaults and the
	 * tallies are not touched.
	 */
	public LoggerFetchStatistics(int typecode, int version, AcnetMessage message) {
		this.typecode = typecode;
		this.version = version;
		this.count = 0;
		this.nodeName = null;
		this.accountName = null;
		this.deviceName = null;
		this.loggerName = null;
		this.eventString = null;
		this.circularEntry = 0;
		this.doSuppressBackupCollection = false;
		this.doSuppressCountZero = false;
		++countLastMinute;
		try {
			this.isNewProtocol = message.getNextBoolean();
			this.isFromJava = message.getNextBoolean();
			this.count = message.getNextInt();
			this.nodeName = message.getNextIntString();
			this.accountName = message.getNextIntString();
			this.deviceName = message.getNextIntString();
			this.loggerName = message.getNextIntString();
			this.eventString = message.getNextIntString();
			this.fetchTime = System.currentTimeMillis();
			// Trimming and lowercasing make the node comparisons case-insensitive. For example, "
			// DCE25X" becomes "dce25x" and matches the prefix test.
			String nn = this.nodeName.trim().toLowerCase();
			if (nn.startsWith("dce25")) {
				++numSkipQueueArchive;
				doSuppressBackupCollection = true;
			}
			else {
			// The else chain means each message bumps at most one skip counter. A backup node with
			// count 0 counts as a backup skip, not a count-zero skip.
			if (nn.equals("dce08") || nn.equals("venus") || nn.equals("saturn")) {
				++numSkipQueueBackup;
				doSuppressBackupCollection = true;
			}
			else {
			if (this.count == 0) {
				++numSkipQueueCountZero;
				doSuppressCountZero = true;
			}
			}
			}
			// Suppressed fetches are still tallied. LoggerFetchKey counts them but leaves them out
			// of the per-device lists.
			trackFrequentFetches();
		}
		catch (Exception ex) {
			System.out.println("Bad LoggerFetchStatistics from: " + nodeName + ", " + accountName);
		}
	}

	/**
	 * Must run once before any other static method. If the driver fails to load, it mails, prints
	 * and returns without preparing statements or starting the write thread. Any failure while
	 * preparing statements or reading the index is printed, and the thread is still started.
	 */
	public static void initializeLoggerFetchStatistics(Estats estats) {
		if (estats != null) {
			clientLogger = estats.getClientLogger();
			clientLog = estats.getClientLogFile();
		}
		// Created before anything can fail, so that panicMail and the write thread find them.
		queuedLoggerFetchStatistics = new LinkedList<LoggerFetchStatistics>();
		startupComplaints = new StringBuffer();
		try {
			// Loading the driver class registers it with DriverManager, which getConnection in
			// restoreConnection needs.
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		}
		catch (Exception ex) {
			LoggerFetchStatistics.panicMail("LoggerFetchStatistics cannot load driver: " + ex, true, true, false);
			System.out.println("LoggerFetchStatistics, cannot load database driver");
			return;
		}
		LoggerFetchStatistics.restoreConnection();
		int i = 0;
		try {
			updateCircularEntryIndex = connection.prepareStatement("update fetchIndex set circularEntry=?");
			// REPLACE removes any row that clashes on a unique key before inserting. Where
			// circularEntry is keyed, a slot reused after wrapping overwrites the old row instead
			// of failing.
			updateLoggerFetch = connection.prepareStatement("replace into fetches(isNewProtocol, isFromJava, count, nodeName, accountName, deviceName, loggerName, eventString, circularEntry, fetchTime) values (?,?,?,?,?,?,?,?,?,?) ");
			// Both bounds are inclusive. dumpPools binds them to the window it wants to show.
			fetchLoggerFetch = connection.prepareStatement("select isNewProtocol, isFromJava, count, nodeName, accountName, deviceName, loggerName, eventString, circularEntry, fetchTime from fetches where circularEntry >= ? and circularEntry <= ?");
			updateFetchSince = connection.prepareStatement("replace into since(deviceName, loggerName, sinceTime, fetchTime) values (?,?,?,?)");
			boolean isNewIndex = true;
			// fetchIndex is expected to hold one row, and its first row's value is resumed. On an
			// empty table a row of 0 is inserted, because updateCircularEntryIndex has no where
			// clause and needs a row to change.
			ResultSet fetchIndexResultSet = connection.createStatement().executeQuery("select circularEntry from fetchIndex");
			if (fetchIndexResultSet != null) {
				if (fetchIndexResultSet.next()) {
					nextCircularEntryIndex = fetchIndexResultSet.getInt(1);
					isNewIndex = false;
				}
				fetchIndexResultSet.close();
			}
			if (isNewIndex) {
				i = connection.createStatement().executeUpdate("insert into fetchIndex (circularEntry) values (0)");
				if (i != 1)
					System.out.println("LoggerFetchStatistics, failed to insert circularEntry into fetchIndex");
			}
		}
		catch (Exception x3) {
			System.out.println("LoggerFetchStatistics, find initial indices " + x3);
			x3.printStackTrace();
		}
		System.out.println("LoggerFetchStatistics, initial nextCircularEntryIndex: " + nextCircularEntryIndex);
		// Started last, so the prepared statements it uses already exist.
		startLoggerFetchStatisticsWriteThread();
	}

	/**
	 * Rebuilds a record from one row of fetchLoggerFetch, reading columns in that select's order.
	 * Any nonzero byte becomes true. On error the remaining fields keep their defaults.
	 */
	public LoggerFetchStatistics(ResultSet frs) {
		this.typecode = 0;
		this.version = 0;
		try {
			this.isNewProtocol = (frs.getByte(1) == 0) ? false : true;
			this.isFromJava = (frs.getByte(2) == 0) ? false : true;
			this.count = frs.getInt(3);
			this.nodeName = frs.getString(4);
			this.accountName = frs.getString(5);
			this.deviceName = frs.getString(6);
			this.loggerName = frs.getString(7);
			this.eventString = frs.getString(8);
			this.circularEntry = frs.getInt(9);
			this.fetchTime = frs.getLong(10);
		}
		catch (Exception ex) {
			System.out.println("LoggerFetchStatistics " + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * True when either suppression flag was set during decoding.
	 */
	protected boolean skipQueue() {
		if (doSuppressBackupCollection || doSuppressCountZero)
			return true;
		return false;
	}

	/**
	 * Keeps the existing connection only when it is open and a "show status" probe succeeds.
	 * Otherwise it opens a new one. It returns true in both cases, and returns false after mailing
	 * when connecting throws. Synchronized on the class so that two callers cannot both open
	 * connections.
	 */
	private static synchronized boolean restoreConnection() {
		String url = "jdbc:mysql://localhost/LoggerFetchStats";
		try {
			boolean doNewConnection = false;
			int count = 0;
			if (connection == null)
				doNewConnection = true;
			else {
				try {
					if (connection.isClosed())
						doNewConnection = true;
					else {
						Statement nse = connection.createStatement();
						nse.executeQuery("show status");
						doNewConnection = false;
						nse.close();
					}
				}
				catch (Exception fxg) {
					doNewConnection = true;
				}
			}
			if (doNewConnection) {
				System.out.println("LoggerFetchStatistics, connect to " + url);
				Properties firstProperties = new Properties();
				firstProperties.put("user", "LoggerFetchStats");
				firstProperties.put("password", "<DB_PASSWORD>");
				firstProperties.put("autoReconnect", "true");
				// With truncation checks off, the driver cuts over-long values instead of raising
				// an error on the write.
				firstProperties.put("jdbcCompliantTruncation", "false");
				connection = DriverManager.getConnection(url, firstProperties);
			}
			return true;
		}
		catch (Exception x1) {
			LoggerFetchStatistics.panicMail("LoggerFetchStatistics, cannot get connection for " + url + ", " + x1, true, true, false);
			x1.printStackTrace();
			return false;
		}
	}

	/**
	 * Daemon-style consumer that runs until shutdown. It takes one record at a time under the
	 * queue lock, then releases the lock before writing, so producers are not blocked during the
	 * database round trip.
	 */
	private static void startLoggerFetchStatisticsWriteThread() {
		try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					Thread.currentThread().setName("LoggerFetchStatisticsWriteThread");
					while (true) {
						LoggerFetchStatistics transferRec = null;
						synchronized (queuedLoggerFetchStatistics) {
							// Interrupts are swallowed and the loop checks again. Setting
							// Estats.shutdownInProgress only stops the thread once something
							// notifies the queue.
							while (queuedLoggerFetchStatistics.isEmpty() && !Estats.shutdownInProgress)
								try {
									queuedLoggerFetchStatistics.wait();
								}
								catch (InterruptedException t1) {
								}
							// The wait loop only exits on a non-empty queue or shutdown, so this
							// break happens only at shutdown. Records still queued at that point
							// are not written.
							if (Estats.shutdownInProgress || queuedLoggerFetchStatistics.isEmpty())
								break;
							transferRec = queuedLoggerFetchStatistics.removeFirst();
							if (classBugs)
								System.out.println("LoggerFetchStatistics, remove: " + transferRec);
							++numQueueRemove;
						}
						try {
							// Records of other typecodes are removed and counted in
							// numQueueRemove, but never stored.
							if (transferRec.typecode == 12) {
								// The slot is advanced and persisted before the row write, so a
								// failed write still uses up a slot.
								transferRec.circularEntry = LoggerFetchStatistics.nextCircularEntryIndex();
								try {
									updateLoggerFetch.setByte(1, (byte)(transferRec.isNewProtocol ? 1 : 0));
									updateLoggerFetch.setByte(2, (byte)(transferRec.isFromJava ? 1 : 0));
									updateLoggerFetch.setInt(3, transferRec.count);
									updateLoggerFetch.setString(4, transferRec.nodeName);
									updateLoggerFetch.setString(5, transferRec.accountName);
									updateLoggerFetch.setString(6, transferRec.deviceName);
									updateLoggerFetch.setString(7, transferRec.loggerName);
									updateLoggerFetch.setString(8, transferRec.eventString);
									updateLoggerFetch.setInt(9, transferRec.circularEntry);
									updateLoggerFetch.setLong(10, transferRec.fetchTime);
									updateLoggerFetch.executeUpdate();
								}
								catch (Exception derr) {
									++numDatabaseWriteException;
									lastDatabaseWriteException = transferRec.toString() + ", " + derr + "\r\n" + panicStackTrace(derr);
									LoggerFetchStatistics.panicMail(lastDatabaseWriteException, true, true, false);
								}
							}
						}
						catch (Exception dsrs) {
							++numDatabaseWriteException;
							lastDatabaseWriteException = transferRec.toString() + ", " + dsrs + "\r\n" + panicStackTrace(dsrs);
							LoggerFetchStatistics.panicMail(lastDatabaseWriteException, true, true, false);
						}
					}
					// Reached only after shutdown breaks the loop.
					if (clientLog != null)
						clientLog.updateReport("LoggerFetchStatistics write thread exiting, shutdown: " + Estats.shutdownInProgress);
				}
			});
			thread.start();
		}
		catch (Exception ex) {
			System.out.println("ConnectionLost processing " + ex);
		}
	}

	/**
	 * Sends an error mail with rate limiting. The first four calls always mail. From the fifth on,
	 * a call within an hour of lastPanicMailDate is only counted and remembered. The mail body is
	 * the message followed by all startupComplaints, so a message appended just before sending
	 * appears twice.
	 */
	public static void panicMail(String errorMessage, boolean doSystemOut, boolean displayInClientLogger, boolean isSevereError) {
		++numPanicMail;
		if (doSystemOut)
			System.out.println("Estats, " + errorMessage);
		Date now = new Date();
		// Broken-pipe errors are tallied separately, whether or not the mail is later skipped.
		if (errorMessage.indexOf("Broken pipe") != -1) {
			++numPanicMailBrokenPipe;
			lastPanicMailBrokenPipe = errorMessage + " at " + now;
		}
		if (numPanicMail >= 5) {
			// Example: the last mail went out at 10:00. A sixth call at 10:30 is 1800000 ms later,
			// so it is skipped. A call at 11:01 exceeds the limit, so it is sent and resets the
			// clock.
			if (now.getTime() - lastPanicMailDate.getTime() <= 3600000L) { // one hour
				++numPanicMailSkip;
				lastPanicMailSkip = errorMessage + ", " + now;
				return;
			}
		}
		if (displayInClientLogger)
			startupComplaints.append("\r\n" + errorMessage + " at " + now);
		lastPanicMail = errorMessage;
		lastPanicMailDate = now;
		// For severe errors, the current stack is also printed to standard error.
		if (isSevereError)
			Thread.dumpStack();
		TextMessage tm = new TextMessage("estats-admin@mail.example");
		tm.setSubject("MyLoggerFetch estats");
		tm.setMessageText(errorMessage + "\r\n" + startupComplaints.toString());
		tm.send();
	}

	/**
	 * Turns printStackTrace output into a string for logs and mail bodies. The bytes are decoded
	 * with the platform default charset.
	 */
	public static String panicStackTrace(Throwable eu) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ws = new PrintStream(baos, true);
		eu.printStackTrace(ws);
		return baos.toString();
	}

	/**
	 * Pre-increments, so a fresh index of 0 gives 1 first and slot 0 is never used. A failed
	 * persist is mailed, but the new in-memory value is still returned. It is not synchronized,
	 * and in this file its only caller is the write thread.
	 */
	public static int nextCircularEntryIndex() {
		if (++nextCircularEntryIndex >= MAX_LOGGER_FETCH_RECORDS)
			nextCircularEntryIndex = 1;
		try {
			updateCircularEntryIndex.setInt(1, nextCircularEntryIndex);
			int ret = updateCircularEntryIndex.executeUpdate();
			if (ret <= 0)
				System.out.println("Estats, failed to update CircularEntry index to " + nextCircularEntryIndex + ", count: " + ret);
		}
		catch (Exception es) {
			LoggerFetchStatistics.panicMail("failed to update CircularEntry index: " + nextCircularEntryIndex + ", " + es, true, true, false);
		}
		return nextCircularEntryIndex;
	}

	/**
	 * Counts this fetch under "account, node" in both the hourly and daily maps. A new key starts
	 * at one fetch. An existing key is incremented outside the map lock, and only the put of a new
	 * key is synchronized.
	 */
	public void trackFrequentFetches() {
		String accountStation = accountName + ", " + nodeName;
		LoggerFetchKey lfk = loggerFetchKeys.get(accountStation);
		if (lfk == null) {
			LoggerFetchKey nlfk = new LoggerFetchKey(accountName, nodeName, deviceName, loggerName, count, doSuppressBackupCollection, doSuppressCountZero);
			synchronized (loggerFetchKeys) {
				loggerFetchKeys.put(accountStation, nlfk);
			}
		}
		else
			lfk.increment(deviceName, loggerName, count, doSuppressBackupCollection, doSuppressCountZero);
		LoggerFetchKey tlfk = loggerFetchKeysToday.get(accountStation);
		if (tlfk == null) {
			LoggerFetchKey tnlfk = new LoggerFetchKey(accountName, nodeName, deviceName, loggerName, count, doSuppressBackupCollection, doSuppressCountZero);
			synchronized (loggerFetchKeysToday) {
				loggerFetchKeysToday.put(accountStation, tnlfk);
			}
		}
		else
			tlfk.increment(deviceName, loggerName, count, doSuppressBackupCollection, doSuppressCountZero);
	}

	public String toString() {
		return "LoggerFetchStatistics, newP: " + isNewProtocol + ", isJava: " + isFromJava + ", " + loggerName + ", " + deviceName + ", " + eventString + ", " + nodeName + ", " + accountName + ", count: " + count;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		LoggerFetchStatistics.classBugs = classBugs;
	}

	/**
	 * Only nonzero counters and non-null texts are listed. numReportStatistics is bumped first, so
	 * its line always appears.
	 */
	public static String reportStatistics() {
		++numReportStatistics;
		StringBuffer buf = new StringBuffer();
		buf.append("\r\nLoggerFetchStatistics:");
		if (numDatabaseWriteException != 0)
			buf.append("\r\n\tnumDatabaseWriteException: " + numDatabaseWriteException);
		if (lastDatabaseWriteException != null)
			buf.append("\r\n\tlastDatabaseWriteException: " + lastDatabaseWriteException);
		if (numPanicMail != 0)
			buf.append("\r\n\tnumPanicMail: " + numPanicMail);
		if (lastPanicMail != null)
			buf.append("\r\n\tlastPanicMail: " + lastPanicMail);
		if (numPanicMailBrokenPipe != 0)
			buf.append("\r\n\tnumPanicMailBrokenPipe: " + numPanicMailBrokenPipe);
		if (lastPanicMailBrokenPipe != null)
			buf.append("\r\n\tlastPanicMailBrokenPipe: " + lastPanicMailBrokenPipe);
		if (numPanicMailSkip != 0)
			buf.append("\r\n\tnumPanicMailSkip: " + numPanicMailSkip);
		if (lastPanicMailSkip != null)
			buf.append("\r\n\tlastPanicMailSkip: " + lastPanicMailSkip);
		if (lastPanicMailDate != null)
			buf.append("\r\n\tlastPanicMailDate: " + lastPanicMailDate);
		if (numQueueRemove != 0)
			buf.append("\r\n\tnumQueueRemove: " + numQueueRemove);
		if (numSkipQueueArchive != 0)
			buf.append("\r\n\tnumSkipQueueArchive: " + numSkipQueueArchive);
		if (numSkipQueueBackup != 0)
			buf.append("\r\n\tnumSkipQueueBackup: " + numSkipQueueBackup);
		if (numSkipQueueCountZero != 0)
			buf.append("\r\n\tnumSkipQueueCountZero: " + numSkipQueueCountZero);
		if (lastClearedStatistics != null)
			buf.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			buf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		return buf.toString();
	}

	/**
	 * Resets the error and skip counters, but not numReportStatistics or either tally. Clearing
	 * numPanicMail and lastPanicMailDate gives panicMail four unthrottled mails again.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numDatabaseWriteException = 0;
		lastDatabaseWriteException = null;
		numPanicMail = 0;
		lastPanicMail = null;
		numPanicMailBrokenPipe = 0;
		lastPanicMailBrokenPipe = null;
		numPanicMailSkip = 0;
		lastPanicMailSkip = null;
		lastPanicMailDate = null;
		numQueueRemove = 0;
		numSkipQueueArchive = 0;
		numSkipQueueBackup = 0;
		numSkipQueueCountZero = 0;
	}

	/**
	 * When boo is true, it starts updateSinceTimes and returns at once. Otherwise it can add
	 * reportStatistics, and when details or silly is set and initialization has run, it adds
	 * recent table rows and both tallies. The row window size is 1000 for dnt, 500 for periodic,
	 * 250 for clock and 25 by default.
	 */
	public static String dumpPools(boolean boo, boolean clock, boolean periodic, boolean dnt, boolean details, boolean stats, boolean consistent, boolean silly) {
		if (boo) {
			updateSinceTimes();
			return "updateSinceTimes";
		}
		StringBuffer buf = new StringBuffer();
		buf.append("LoggerFetchStatistics[entries][details][stats][ping][clock][periodic][empty]:");
		buf.append("\r\n\tdatabaseEntries, default: 25, ping: 100, clock: 250, periodic: 500, empty: 1000");
		if (stats)
			buf.append("\r\n" + reportStatistics());
		if ((details || silly) && queuedLoggerFetchStatistics != null) {
			int count = 25; // default 25
			if (dnt)
				count = 1000;
			else if (periodic)
				count = 500;
			else if (clock)
				count = 250;
			else if (boo)
				count = 100;
			try {
				// Example: with next index 40 and count 25, it reads slots 15 to 40. With next
				// index 10, the start clamps to 1 and it reads 1 to 10. Rows from before a wrap
				// are not reached.
				int currentIndex = nextCircularEntryIndex - count;
				if (currentIndex < 1)
					currentIndex = 1;
				buf.append("\r\nFetches, entries: " + currentIndex + " to: " + nextCircularEntryIndex + "\r\n");
				fetchLoggerFetch.setLong(1, currentIndex);
				fetchLoggerFetch.setLong(2, nextCircularEntryIndex);
				ResultSet rs = fetchLoggerFetch.executeQuery();
				while (rs.next()) {
					LoggerFetchStatistics ls = new LoggerFetchStatistics(rs);
					buf.append("\r\n" + ls.toString());
				}
			}
			catch (Exception es) {
				buf.append(es.toString() + "\r\n" + panicStackTrace(es));
			}
			// silly switches each key from its one-line summary to the verbose per-device list.
			synchronized (loggerFetchKeysToday) {
				buf.append("\r\nToday's frequent keys: ");
				Iterator<LoggerFetchKey> ikey = loggerFetchKeysToday.values().iterator();
				if (!silly)
					while (ikey.hasNext())
						buf.append("\r\n" + ikey.next());
				else {
					LoggerFetchKey lfk = null;
					while (ikey.hasNext()) {
						lfk = ikey.next();
						buf.append("\r\n" + lfk.verboseString() + "\r\n");
					}
				}
			}
			synchronized (loggerFetchKeys) {
				buf.append("\r\nWithin the last hour, frequent keys: ");
				Iterator<LoggerFetchKey> ikey = loggerFetchKeys.values().iterator();
				if (!silly)
					while (ikey.hasNext())
						buf.append("\r\n" + ikey.next());
				else {
					LoggerFetchKey lfk = null;
					while (ikey.hasNext()) {
						lfk = ikey.next();
						buf.append("\r\n" + lfk.verboseString() + "\r\n");
					}
				}
			}
		}
		buf.append("\r\n");
		return buf.toString();
	}

	/**
	 * Count of fetches for one logged name on one logger within a key. fetchTime is set when the
	 * pair is first seen and later increments leave it alone, so updateSinceTimes compares that
	 * first time.
	 */
	private class LoggerFetchLoggedNameLoggerCount {
		private String loggedNameNode;
		private String loggedName;
		private String loggerName;
		private int fetchCount;
		private long fetchTime;

		public LoggerFetchLoggedNameLoggerCount(String nn, String ln) {
			this.loggedName = nn;
			this.loggerName = ln;
			this.fetchCount = 1;
			this.fetchTime = System.currentTimeMillis();
		}
		public String toString() {
			return loggedName + " " + loggerName + ":" + fetchCount;
		}
	}

	/**
	 * Tally for one "account, node" key. fetchCount and pointCount include suppressed fetches,
	 * while the per-device map holds only fetches that were not suppressed. The key is built from
	 * the raw names before trimming and case folding.
	 */
	private class LoggerFetchKey {
		private boolean isAclOrWeb = false;
		private boolean isBackup = false;
		private String accountNode;
		private int fetchCount;	// Number of fetches.
		private long pointCount; // Sum of points in all those fetches.
		private HashMap<String, LoggerFetchLoggedNameLoggerCount> fetchedLoggedNamesLoggers;

		public LoggerFetchKey(String account, String node, String ln, String lg, int pc, boolean doSuppressBackupCollection, boolean doSuppressCountZero) {
			accountNode = account + ", " + node;
			node = node.toUpperCase().trim();
			account = account.toUpperCase().trim();
			// Exact match only, unlike the prefix test in the message constructor. Node "dce25" is
			// backup here, while "dce25a" is suppressed there but not marked backup.
			if (node.equals("DCE08") || node.equals("DCE25"))
				isBackup = true;
			else
			if (node.indexOf("FNAL.GOV") != -1)
				isAclOrWeb = true;
			else
			if (account.equals("NOBODY"))
				isAclOrWeb = true;
			else
			if (account.startsWith("ACL"))
				isAclOrWeb = true;
			fetchCount = 1;
			pointCount = pc;
			fetchedLoggedNamesLoggers = new HashMap<String, LoggerFetchLoggedNameLoggerCount>();
			if (doSuppressBackupCollection || doSuppressCountZero)
				return;
			synchronized (fetchedLoggedNamesLoggers) {
				fetchedLoggedNamesLoggers.put(ln + " " + lg, new LoggerFetchLoggedNameLoggerCount(ln, lg));
			}
		}

		public void increment(String ln, String lg, int pc, boolean doSuppressBackupCollection, boolean doSuppressCountZero) {
			++fetchCount;
			fetchTime = System.currentTimeMillis(); // LoggerFetchStatistics, last fetchTime.
			pointCount += pc;
			if (doSuppressBackupCollection || doSuppressCountZero)
				return;
			// The map key is the logged name and logger name joined by a space. The lookup is not
			// locked, and only a new put is.
			LoggerFetchLoggedNameLoggerCount lflnlc = fetchedLoggedNamesLoggers.get(ln + " " + lg);
			if (lflnlc == null)
				synchronized (fetchedLoggedNamesLoggers) {
					fetchedLoggedNamesLoggers.put(ln + " " + lg, new LoggerFetchLoggedNameLoggerCount(ln, lg));
				}
			else
				++lflnlc.fetchCount;
		}

		public String toString() {
			return "Fetches: " + Integer.toString(fetchCount) + ", " + accountNode + ", pointCount: " + pointCount;
		}

		/**
		 * Prints the summary line, then the per-device entries. A line break follows when ++lc % 7
		 * reaches 6, then lc resets to 0. That gives six entries per line: lc runs 1 to 6 and
		 * breaks on the sixth.
		 */
		public String verboseString() {
			final int columns = 7;
			StringBuffer buf = new StringBuffer();
			buf.append("Fetches: " + Integer.toString(fetchCount) + ", " + accountNode + ", pointCount: " + pointCount + "\r\n");
			int lc = 0;
			synchronized (fetchedLoggedNamesLoggers) {
				for (Object o : fetchedLoggedNamesLoggers.values()) {
					buf.append(o);
					if (++lc % columns == columns - 1) {
						buf.append("\r\n");
						lc = 0;
					}
					else
						buf.append(", ");
				}
			}
			return buf.toString();
		}
	}

	/**
	 * Reads the static sortByCount. When true it sorts by fetchCount in descending order.
	 * Otherwise it sorts by account and node, ignoring case.
	 */
	static class LoggerFetchKeyComparator implements Comparator<LoggerFetchKey> {
		public int compare(LoggerFetchKey a, LoggerFetchKey b) {
			if (sortByCount)
				return b.fetchCount - a.fetchCount;
			return a.accountNode.compareToIgnoreCase(b.accountNode);
		}
	}

	/**
	 * Writes terse and verbose reports from the daily map and then from the hourly map, holding
	 * each map's lock while it does. it == 0 labels the daily reports "Yesterday", starts
	 * updateSinceTimes and clears the daily map. Any other value labels them "Daily" and keeps the
	 * data. The hourly map is always cleared.
	 */
	public static void onTheHour(int it) {
		long backup = 0;
		long aclweb = 0;
		long others = 0;
		long bPoints = 0;
		long aPoints = 0;
		long oPoints = 0;
		String statsDay = "Daily";
		if (it == 0)
			statsDay = "Yesterday";
		synchronized (loggerFetchKeysToday) {
			// Each key lands in exactly one bucket, and backup takes precedence over ACL/web.
			for (LoggerFetchKey lfk : loggerFetchKeysToday.values()) {
				if (lfk.isBackup) {
					backup += lfk.fetchCount;
					bPoints += lfk.pointCount;
				}
				else {
				if (lfk.isAclOrWeb) {
					aclweb += lfk.fetchCount;
					aPoints += lfk.pointCount;
				}
				else {
					others += lfk.fetchCount;
					oPoints += lfk.pointCount;
				}
				}
			}
			// Each report goes to its own writer from Monitor, which is flushed and closed right
			// after writing.
			PrintWriter bufLoggerFetchStatsTerse = Monitor.daePrintWriter("periodicReports", "LoggerFetch_" + statsDay + "_Count_Terse_Statistics", "_Report", 1, 60);
			bufLoggerFetchStatsTerse.println("Report begin: " + new Date());
			bufLoggerFetchStatsTerse.println(" Backup fetches: " + backup + ", points: " + bPoints);
			bufLoggerFetchStatsTerse.println("Acl/Web fetches: " + aclweb + ", points: " + aPoints);
			bufLoggerFetchStatsTerse.println(" Others fetches: " + others + ", points: " + oPoints);
			long allFetch = backup + aclweb + others;
			long allPoint = bPoints + aPoints + oPoints;
			// Percentages use integer division and truncate. For example, backup 30, ACL/web 10
			// and others 20 give 50, 16 and 33, which sum to 99. A zero total prints "0".
			bufLoggerFetchStatsTerse.println("Fetch percent, backup: " + (allFetch == 0 ? "0" : (backup * 100 / allFetch)) + ", Acl/Web: " + (allFetch == 0 ? "0" : (aclweb * 100 / allFetch)) + ", Others: " + (allFetch == 0 ? "0" : (others * 100 / allFetch)));
			bufLoggerFetchStatsTerse.println("Points percent, backup: " + (allPoint == 0 ? "0" : (bPoints * 100 / allPoint)) + ", Acl/Web: " + (allPoint == 0 ? "0" : (aPoints * 100 / allPoint)) + ", Others: " + (allPoint == 0 ? "0" : (oPoints * 100 / allPoint)));
			bufLoggerFetchStatsTerse.println("Frequent fetches sorted by fetchCount: ");
			sortByCount = true;
			List<LoggerFetchKey> lfkList = new LinkedList<LoggerFetchKey>(loggerFetchKeysToday.values());
			Collections.sort(lfkList, new LoggerFetchKeyComparator());
			for (Iterator<LoggerFetchKey> iter = lfkList.iterator(); iter.hasNext(); )
				bufLoggerFetchStatsTerse.println(iter.next());
			bufLoggerFetchStatsTerse.println("\r\n");
			bufLoggerFetchStatsTerse.flush();
			bufLoggerFetchStatsTerse.close();

			PrintWriter bufLoggerFetchStatsVerbose = Monitor.daePrintWriter("periodicReports", "LoggerFetch_" + statsDay + "_Count_Verbose_Statistics", "_Report", 1, 60);
			bufLoggerFetchStatsVerbose.println("Report begin: " + new Date());
			bufLoggerFetchStatsVerbose.println("Frequent fetches sorted by fetchCount: ");
			sortByCount = true;
			lfkList = new LinkedList<LoggerFetchKey>(loggerFetchKeysToday.values());
			Collections.sort(lfkList, new LoggerFetchKeyComparator());
			for (Iterator<LoggerFetchKey> iter = lfkList.iterator(); iter.hasNext(); )
				bufLoggerFetchStatsVerbose.println(iter.next().verboseString() + "\r\n");
			bufLoggerFetchStatsVerbose.flush();
			bufLoggerFetchStatsVerbose.close();

			if (it == 0) {
				// updateSinceTimes copies the map before it returns, so clearing the map next does
				// not empty the snapshot. The LoggerFetchKey objects themselves remain shared with
				// it.
				updateSinceTimes();
				loggerFetchKeysToday.clear();
			}
		}
		synchronized (loggerFetchKeys) {
			// Reset so the hourly totals do not include the daily sums.
			others = aclweb = backup = bPoints = aPoints = oPoints = 0;
			for (LoggerFetchKey lfk : loggerFetchKeys.values()) {
				if (lfk.isBackup) {
					backup += lfk.fetchCount;
					bPoints += lfk.pointCount;
				}
				else {
				if (lfk.isAclOrWeb) {
					aclweb += lfk.fetchCount;
					aPoints += lfk.pointCount;
				}
				else {
					others += lfk.fetchCount;
					oPoints += lfk.pointCount;
				}
				}
			}
			PrintWriter bufLoggerFetchHourlyTerse = Monitor.daePrintWriter("periodicReports", "LoggerFetch_LastHour_Count_Terse_Statistics", "_Report", 1, 60);
			bufLoggerFetchHourlyTerse.println("Report begin: " + new Date());
			bufLoggerFetchHourlyTerse.println(" Backup fetches: " + backup + ", points: " + bPoints);
			bufLoggerFetchHourlyTerse.println("Acl/Web fetches: " + aclweb + ", points: " + aPoints);
			bufLoggerFetchHourlyTerse.println(" Others fetches: " + others + ", points: " + oPoints);
			long allFetch = backup + aclweb + others;
			long allPoint = bPoints + aPoints + oPoints;
			bufLoggerFetchHourlyTerse.println("Fetch percent, backup: " + (allFetch == 0 ? "0" : (backup * 100 / allFetch)) + ", Acl/Web: " + (allFetch == 0 ? "0" : (aclweb * 100 / allFetch)) + ", Others: " + (allFetch == 0 ? "0" : (others * 100 / allFetch)));
			bufLoggerFetchHourlyTerse.println("Points percent, backup: " + (allPoint == 0 ? "0" : (bPoints * 100 / allPoint)) + ", Acl/Web: " + (allPoint == 0 ? "0" : (aPoints * 100 / allPoint)) + ", Others: " + (allPoint == 0 ? "0" : (oPoints * 100 / allPoint)));
			bufLoggerFetchHourlyTerse.println("Last hour's(cleared on the hour) one-line frequent fetches: ");
			sortByCount = true;
			List<LoggerFetchKey> lfkList = new LinkedList<LoggerFetchKey>(loggerFetchKeys.values());
			Collections.sort(lfkList, new LoggerFetchKeyComparator());
			for (Iterator<LoggerFetchKey> iter = lfkList.iterator(); iter.hasNext(); )
				bufLoggerFetchHourlyTerse.println(iter.next());
			bufLoggerFetchHourlyTerse.println("\r\n");
			bufLoggerFetchHourlyTerse.flush();
			bufLoggerFetchHourlyTerse.close();

			PrintWriter bufLoggerFetchHourlyVerbose = Monitor.daePrintWriter("periodicReports", "LoggerFetch_LastHour_Count_Verbose_Statistics", "_Report", 1, 60);
			bufLoggerFetchHourlyVerbose.println("Report begin: " + new Date());
			bufLoggerFetchHourlyVerbose.println("Last hour's(cleared on the hour) one-line frequent fetches: ");
			sortByCount = true;
			lfkList = new LinkedList<LoggerFetchKey>(loggerFetchKeys.values());
			Collections.sort(lfkList, new LoggerFetchKeyComparator());
			for (Iterator<LoggerFetchKey> iter = lfkList.iterator(); iter.hasNext(); )
				bufLoggerFetchHourlyVerbose.println(iter.next().verboseString() + "\r\n");
			bufLoggerFetchHourlyVerbose.flush();
			bufLoggerFetchHourlyVerbose.close();

			loggerFetchKeys.clear();
		}
	}

	/**
	 * Snapshots the daily map, then works in a new thread that first sleeps two minutes. For each
	 * logger source except four named ones, it loads that logger's since rows and adds devices
	 * that are logged and on. It raises fetch times using the snapshot, writes the changed rows
	 * locally and to the adbs server, then deletes rows still marked deleteThis.
	 */
	public static void updateSinceTimes() {
		final HashMap<String, LoggerFetchKey> loggerFetchKeysTodayCopy = new HashMap<String, LoggerFetchKey>(loggerFetchKeysToday);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.currentThread().sleep(120000);
				}
				catch (Exception ghp) { ghp.printStackTrace(); }
				Thread.currentThread().setName("UpdatSinceTimes");
				try {
					System.out.println("LoggerFetchStatistics, updateSinceTimes() begin at " + new Date());
					DataLoggerSource dls = null;
					DataLoggerDevice ldev = null;
					SinceTime since = null;
					String ln = null;
					for (Iterator<DataLoggerSource> ids = DataLoggerSource.loggerNodesByName(); ids.hasNext(); ) {
						dls = ids.next();
						ln = dls.getName();
						if (ln.equals("ArkIv") || ln.equals("Backup") || ln.equals("dpe07") || ln.equals("Sets"))
							continue;
						HashMap<String, SinceTime> sinceMap = new HashMap<String, SinceTime>();
						try {
							// A statement is prepared for each logger. With LIKE, any % or _ in
							// the logger name acts as a wildcard.
							PreparedStatement selectSince = connection.prepareStatement("select deviceName, loggerName, sinceTime, fetchTime from LoggerFetchStats.since where loggerName like ?");
							selectSince.setString(1, ln);
							ResultSet rsSince = selectSince.executeQuery();
							while (rsSince.next())
								sinceMap.put(rsSince.getString(1), new SinceTime(rsSince.getString(1), rsSince.getLong(3), rsSince.getLong(4)));
						}
						catch (Exception dfgx) {
							dfgx.printStackTrace();
						}
						// Each source exposes 18 lists, and only devices that are on take part.
						for (int i = 0; i < 18; ++i)
							for (Iterator ihgf = dls.getList(i).getLoggedNames(); ihgf.hasNext(); ) {
								ldev = (DataLoggerDevice)ihgf.next();
								if (!ldev.isOn())
									continue;
								String loggedName = ldev.getLoggedName();
								// Any bracketed suffix is dropped, so "ABC[2]" and "ABC" share one
								// since entry.
								if (loggedName.indexOf("[") != -1)
									loggedName = loggedName.substring(0, loggedName.indexOf("["));
								since = sinceMap.get(loggedName);
								if (since == null)
									sinceMap.put(loggedName, new SinceTime(loggedName));
								else
									since.deleteThis = false;
							}
						// Only pairs fetched from this logger count. The name is stripped the same
						// way so that it matches the since keys.
						for (Iterator<LoggerFetchKey> itt = loggerFetchKeysTodayCopy.values().iterator(); itt.hasNext(); ) {
							LoggerFetchKey ch = itt.next();
							for (Iterator<LoggerFetchLoggedNameLoggerCount> ihgg = ch.fetchedLoggedNamesLoggers.values().iterator(); ihgg.hasNext(); ) {
								LoggerFetchLoggedNameLoggerCount hgg = ihgg.next();
								if (!hgg.loggerName.equals(ln))
									continue;
								String logname = hgg.loggedName;
								if (hgg.loggedName.indexOf("[") != -1)
									logname = logname.substring(0, logname.indexOf("["));
								since = sinceMap.get(logname);
								if (since != null)
									if (hgg.fetchTime > since.fetchTime) {
										since.fetchTime = hgg.fetchTime;
										since.updateThis = true;
									}
							}
						}
						int modifyCount = 0;
						for (Iterator<SinceTime> it = sinceMap.values().iterator(); it.hasNext(); ) {
							since = it.next();
							if (since.updateThis)
								try {
									// Loggers whose names start with a lowercase letter, and
									// Backup and ArkIv, are never updated.
									if (Character.isLowerCase(ln.charAt(0)) || ln.equals("Backup") || ln.equals("ArkIv"))
										continue;
									++modifyCount;
									updateFetchSince.setString(1, since.terseLoggedName);
									updateFetchSince.setString(2, ln);
									updateFetchSince.setLong(3, since.sinceTime);
									updateFetchSince.setLong(4, since.fetchTime);
									updateFetchSince.executeUpdate();
									String query = null;
									SimpleDateFormat sinceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									SimpleDateFormat fetchFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									try {
										if (Character.isLowerCase(ln.charAt(0)) || ln.equals("Backup") || ln.equals("ArkIv") || since.terseLoggedName == null)
											continue;
										// Each argument is quoted with PQLQuote. Times are
										// formatted in the local time zone.
										String sql = "SELECT * from statsowner.update_lj_fetch_stats ( " + DbServer.PQLQuote(since.terseLoggedName) + "," + DbServer.PQLQuote(ln) + "," + DbServer.PQLQuote(sinceFormat.format(new Date(since.sinceTime))) + "," + DbServer.PQLQuote(fetchFormat.format(new Date(since.fetchTime))) + " ) ";
										DbServer.getDbServer("adbs").executeQuery(sql);
										query = sql;
										// The half-second pause after each remote update means 200
										// updates take at least 100 seconds.
										Thread.sleep(500);
										if (classBugs && modifyCount % 100 == 1)
											System.out.println("LoggerFetchStatistics, modifyCount: " + modifyCount + ", " + query);
									}
									catch (Exception adbsError) {
										System.out.println(query);
										adbsError.printStackTrace();
										// One remote failure ends the whole thread, so loggers
										// later in the name order are left unprocessed until the
										// next run.
										return;
									}
								}
								catch (Exception hgf) { hgf.printStackTrace(); }
						}
						if (modifyCount != 0)
							System.out.println("LoggerFetchStatistics, modifyCount: " + modifyCount + ", loggerSource: " + dls + ", at: " + new Date());
						int deleteCount = 0;
						for (Iterator<SinceTime> it = sinceMap.values().iterator(); it.hasNext(); ) {
							since = it.next();
							if (since.deleteThis)
								try {
									++deleteCount;
									PreparedStatement deleteSince = connection.prepareStatement("delete from LoggerFetchStats.since where deviceName like ? and loggerName like ?");
									deleteSince.setString(1, since.terseLoggedName);
									deleteSince.setString(2, ln);
									deleteSince.executeUpdate();
									// The remote stats row is removed only while classBugs is on.
									// Otherwise only the local since row is deleted.
									if (classBugs)
										DbServer.getDbServer("adbs").executeUpdate("delete from statsowner.lj_fetch_stats where device_name similar to " + DbServer.PQLQuote(since.terseLoggedName) + " and logger_name similar to " + DbServer.PQLQuote(ln));
									Thread.sleep(500);
								}
								catch (Exception hgf) { hgf.printStackTrace(); }
						}
						if (deleteCount != 0)
							System.out.println("LoggerFetchStatistics, deleteCount: " + deleteCount + ", loggerSource: " + dls + ", at: " + new Date());
					}
					System.out.println("LoggerFetchStatistics, updateSinceTimes() end at " + new Date());
				}
				catch (Exception qew) { System.out.println("LoggerFetchStatistics updateSinceTimes " + qew); }
			}
		});
		thread.start();
	}
}
