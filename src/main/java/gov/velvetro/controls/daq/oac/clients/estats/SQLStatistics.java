/*
 * Collects statistics about SQL queries that arrive in network messages, stores each report in a
 * fixed-size circular MySQL table and produces text reports from it. The message constructor
 * decodes one report, updates the shared static counters, the longest and slowest query records
 * and two per-trace frequency maps, and logs node, size and elapsed time through the client
 * logger. initializeSQLStatistics must run first: it opens the connection, prepares the
 * statements, reloads the saved circular index and starts a background thread that drains queued
 * reports and writes those with typecode 11. minuteWake, onTheHour, reportStatistics,
 * clearStatistics and dumpPools read or reset the shared static state for rate logging, hourly and
 * daily report files and on-demand dumps.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class SQLStatistics {

	/**
	 * When true, the message constructor prints each decoded report, then switches this off by
	 * itself after 51 prints.
	 */
	private static boolean classBugs = false;
	private static int classBugsPrintCountLimit = 0;

	/**
	 * Bounds the circular index: nextCircularEntryIndex cycles through 1 to MAX_SQL_RECORDS - 1,
	 * that is 1 to 99999.
	 */
	public static final int MAX_SQL_RECORDS = 100000;

	/**
	 * FIFO of reports waiting for the write thread and also the monitor that thread waits on, so
	 * whatever adds to it must notify on it.
	 */
	protected static LinkedList<SQLStatistics> queuedSQLStatistics = null;
	/**
	 * Holds every stashed panic message; panicMail appends all of it to each mail body.
	 * initializeSQLStatistics creates it before any panicMail call can run.
	 */
	private static StringBuffer startupComplaints = null;

	private static Connection connection = null;
	protected static PreparedStatement updateCircularEntryIndex = null;
	protected static PreparedStatement updateSQL = null;
	protected static PreparedStatement fetchSQL = null;

	private static OpenAccessClientReadingSettingData sqlNodeData = null;
	private static OpenAccessClientReadingSettingData sqlSizeData = null;
	private static OpenAccessClientReadingSettingData sqlMillisData = null;
	private static OpenAccessClientReadingSettingData sqlRateData = null;

	private static OpenAccessClientLog clientLog = null;
	private static DataLoggerClientLoggingDisposition clientLogger = null;

	/**
	 * Last slot written in the queries table; each advance is saved to SQLIndex so a restart
	 * resumes after it.
	 */
	private static int nextCircularEntryIndex = 0;

	/**
	 * Per-trace-key counters kept until the hour-0 call of onTheHour; its own monitor guards puts
	 * and reporting.
	 */
	private static HashMap<String,SQLKey> SQLKeysToday = new HashMap<String,SQLKey>();
	/**
	 * Per-trace-key counters, emptied at the end of every onTheHour call.
	 */
	private static HashMap<String,SQLKey> SQLKeys = new HashMap<String,SQLKey>();
	/**
	 * Selects the SQLKeyComparator order; because it is static it is set immediately before each
	 * sort.
	 */
	private static boolean sortByCount = false;

	private static int numSQLOperation1 = 0;
	private static int numSQLOperation2 = 0;
	private static int numSQLOperation3 = 0;
	private static int numSQLOperationUnknown = 0;

	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	private static int numQueueRemove = 0;
	private static int numDatabaseWriteException = 0;
	private static int numPanicMail = 0;
	private static String lastDatabaseWriteException = null;
	private static int numPanicMailSkip = 0;
	private static String lastPanicMail = null;
	private static int numPanicMailBrokenPipe = 0;
	private static String lastPanicMailBrokenPipe = null;
	private static String lastPanicMailSkip = null;
	private static Date lastPanicMailDate = null;
	private static int lengthLongestSQLString = 0;
	private static String longestSQLString = null;
	private static int slowestSQLTime = 0;
	private static String slowestSQLString = null;

	/**
	 * Reports seen since the last minuteWake that had a client logger to publish to.
	 */
	private static int countLastMinute = 0;
	private static int numSetsvrSuppressed = 0;

	private int typecode = 0;
	private int version = 0;

	private String ipName = null;
	private String loginName = null;
	private String serviceName = null;
	private String daqUserName = null;
	private String engine = null;
	private String sqlString = null;
	private String stackTrace = null;

	/**
	 * Slot in the queries table; the write thread assigns it, or the row constructor reads it back
	 * from the database.
	 */
	private int circularEntry = 0;
	private int elapsedMillis = 0;
	private int sqlQueryCount = 0;
	private long queryTime = 0;
	private int operationType = 0;
	private int originalLength = 0;

	/**
	 * Statistics and Debugging control
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * @param debugs new detailed class logging state; enabling restarts the print count.
	 */
	public static void setClassBugs(boolean debugs) {
		classBugs = debugs;
		// Resetting the counter allows another 51 printed reports before the constructor disables
		// printing again.
		if(classBugs) classBugsPrintCountLimit = 0;
	}

  /**
   * Reads the fields in the fixed order the message carries them: query count, user, IP, login,
   * service and engine strings, elapsed ms, query time as a long, operation type, original length,
   * SQL text and stack trace. A decode failure is printed with the message, and the fields not yet
   * read keep their defaults.
   */
  public SQLStatistics(int typecode, int version, AcnetMessage message) {
    this.typecode = typecode;
    this.version = version;
    // Counted before decoding, so malformed messages also raise the per-minute rate.
    countLastMinute++;

    try {

      sqlQueryCount = message.getNextInt();
      daqUserName = message.getNextIntString();
      ipName = message.getNextIntString();
      loginName = message.getNextIntString();
      serviceName = message.getNextIntString();
      engine = message.getNextIntString();
      elapsedMillis = message.getNextInt();
      queryTime = message.getNextLong();
      operationType = message.getNextInt();
			// Types 1, 2 and 3 each have their own counter; any other value is counted as unknown.
			if (operationType == 1) numSQLOperation1++;
			else if (operationType == 2) numSQLOperation2++;
			else if (operationType == 3) numSQLOperation3++;
			else numSQLOperationUnknown++;

      originalLength = message.getNextInt();
      sqlString = message.getNextIntString();
      stackTrace = message.getNextIntString();

			// Runs before the suppression test, so suppressed traces still appear in the hourly
			// and daily frequency maps.
			trackFrequentTraces();

			// This return leaves the whole constructor, so a suppressed report skips the longest
			// and slowest tracking, the logging and the debug print below.
			if (isSuppressed(sqlString, stackTrace)) {
				return;
			}

			// The strict greater-than keeps the first query seen among equally long or equally
			// slow ones.
			if (sqlString.length() > lengthLongestSQLString) {
				lengthLongestSQLString = sqlString.length();
				longestSQLString = sqlString;
			}
			if (elapsedMillis > slowestSQLTime) {
				slowestSQLTime = elapsedMillis;
				slowestSQLString = sqlString;
			}

		// The inner try keeps a logging failure from reaching the outer handler, which would also
		// print the whole message.
		try {
			AcnetNodeInfo nodeInfo = AcnetNodeInfo.get(engine);
			// An engine without node info is only printed, and none of the three readings is
			// logged.
			if(nodeInfo == null) {
				System.out.println("Estats, no AcnetNodeInfo for "+engine);
			} else if (clientLogger != null) {
				// All three readings are stamped with the query's own time rather than its arrival
				// time.
				sqlNodeData.setDataAndLog (clientLogger,false,0,0,nodeInfo.getTrunkNode(),new Date(queryTime),false);
				sqlSizeData.setDataAndLog (clientLogger,false,0,0,originalLength,new Date(queryTime),false);
				sqlMillisData.setDataAndLog(clientLogger,false,0,0,elapsedMillis,new Date(queryTime),false);
			}
		} catch(Exception e) {
			System.out.println("Estats, "+e);
			e.printStackTrace();
		}

    } catch (Exception e) {
      System.out.println("SQLStatistics " + e + "\r\n" + message);
      e.printStackTrace();
    }

    if(classBugs) System.out.println(this.toString());
    // Prints happen while the counter is 0 to 50 on entry, so exactly 51 reports print before
    // classBugs is cleared.
    if(classBugs && ++classBugsPrintCountLimit > 50) classBugs = false;
  }


	/**
	 * Sets up everything the other methods share, in a required order: the logger and readings
	 * first, then the queue and complaint buffer so panicMail can stash, then the driver,
	 * connection and statements, and the write thread last. If the driver fails to load it returns
	 * early, with no connection, statements or write thread. With a null app the logger stays
	 * null, and the constructor and minuteWake skip logging.
	 */
	public static void initializeSQLStatistics(Estats app) {
		if(app != null) {
			clientLogger = app.getClientLogger();

			// Four readings looked up by name; the constructor writes node, size and time, and
			// minuteWake writes the rate.
			sqlNodeData = (OpenAccessClientReadingSettingData)app.getClientRepository().getClientData("G:SQL",12);
			sqlSizeData = (OpenAccessClientReadingSettingData)app.getClientRepository().getClientData("G:SQLSIZ",12);
			sqlMillisData = (OpenAccessClientReadingSettingData)app.getClientRepository().getClientData("G:SQLTIM",12);
			sqlRateData = (OpenAccessClientReadingSettingData)app.getClientRepository().getClientData("G:SQLRAT",12);
			clientLog = app.getClientLogFile();
		}

		queuedSQLStatistics = new LinkedList<SQLStatistics>();
		startupComplaints = new StringBuffer();

		try {
			Class.forName("org.gjt.mm.mysql.Driver").newInstance();
		} catch(Exception e) {
			panicMail("SQLStatistics cannot load driver: " + e,true,true,false);
			System.out.println("SQLStatistics, cannot load database driver");
			return;
		}

		// The result is ignored; if no connection exists, the prepareStatement below throws and
		// the catch prints it.
		restoreConnection();

		/**
		 * Get the current circularEntry index, or create with 0
		 */
		try {
			updateCircularEntryIndex = connection.prepareStatement("update SQLIndex set circularEntry=?");

			updateSQL = connection.prepareStatement("replace into queries(ipName, loginName, serviceName, "
			 	+ "daqUserName, engine, circularEntry, sqlQueryCount, elapsedMillis, queryTime, "
			 	+ "operationType, originalLength, sqlString, stackTrace) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			fetchSQL = connection.prepareStatement("select ipName, loginName, serviceName, "
			 	+ "daqUserName, engine, circularEntry, sqlQueryCount, elapsedMillis, queryTime, "
			 	+ "operationType, originalLength, sqlString, stackTrace from queries "
				+ "where circularEntry >= ? and circularEntry <= ?");

			// SQLIndex holds one row. If it exists, its value resumes the index; otherwise a 0 row
			// is inserted, so the first write goes to slot 1.
			ResultSet rs = null;
			boolean insertIndex = true;
			rs = connection.createStatement().executeQuery("select circularEntry from SQLIndex");
			if(rs != null && rs.next()) {
				nextCircularEntryIndex = rs.getInt(1);
				insertIndex = false;
			}
			if(insertIndex) {
				int count = connection.createStatement()
					.executeUpdate("insert into SQLIndex (circularEntry) values (0)");
				if(count != 1) System.out.println("SQLStatistics, "
					+ "failed to insert circularEntry into SQLIndex");
			}

		} catch(Exception e) {
			System.out.println("SQLStatistics, find initial indices " + e);
			e.printStackTrace();
		}

		System.out.println("SQLStatistics, initial nextCircularEntryIndex: " + nextCircularEntryIndex);

		startSQLStatisticsWriteThread();
	}


	/**
	 * Publishes the count of reports seen in the past minute and restarts it. Without a logger the
	 * count is never reset and keeps growing.
	 */
	public static void minuteWake() {
		try {
			if (clientLogger != null) {
				sqlRateData.setDataAndLog(clientLogger,false,0,0,countLastMinute,new Date(),false);
				countLastMinute = 0;
			}
		} catch(Exception e) {
			System.out.println("Estats, "+e);
			e.printStackTrace();
		}
	}


  /**
   * Rebuilds a report from a fetchSQL row; the column numbers follow that select list. typecode
   * stays 0, so such an object would not be stored by the write thread.
   */
  public SQLStatistics(ResultSet rs) {
    this.typecode = 0;
    this.version = 0;
    try {

			ipName = rs.getString(1);
			loginName = rs.getString(2);
			serviceName = rs.getString(3);
			daqUserName = rs.getString(4);
			engine = rs.getString(5);
			circularEntry = rs.getInt(6);
			sqlQueryCount = rs.getInt(7);
			elapsedMillis = rs.getInt(8);
			queryTime = rs.getLong(9);
			operationType = rs.getInt(10);
			originalLength = rs.getInt(11);
			sqlString = rs.getString(12);
			stackTrace = rs.getString(13);

		} catch(Exception e) {
			System.out.println("SQLStatistics " + e);
			e.printStackTrace();
		}
	}


	/**
	 * Returns true when the current connection answers or a new one opens, and false after mailing
	 * a panic. It is synchronized on the class, so concurrent callers cannot open two connections.
	 */
	private synchronized static boolean restoreConnection() {

		String jdbcConnection = "jdbc:mysql://localhost/SQLStats";
		try {
			boolean getConnection = false;
			int count = 0;

			// Reuse the existing connection if it still answers
			if (connection == null) {
				getConnection = true;
			} else {
				try {
					if(connection.isClosed()) {
						getConnection = true;
					} else {
						// "show status" serves as a liveness probe; any exception while checking
						// marks the connection for replacement.
						Statement ping = connection.createStatement();
						ResultSet rs = ping.executeQuery("show status");
						rs = null;
						ping.close();
						ping = null;
					}
				} catch(Exception e) {
					getConnection = true;
				}
			}

			if(getConnection) {
				System.out.println("SQLStatistics, connect to " + jdbcConnection);

				Properties userName = new Properties();
				userName.put("user","SQLStats");
				userName.put("password","<password>");
				// autoReconnect lets the driver reopen a dropped link itself, and disabling
				// jdbcCompliantTruncation keeps over-long values from raising a truncation error.
				userName.put("autoReconnect", "true");
				userName.put("jdbcCompliantTruncation","false");
				connection = DriverManager.getConnection(jdbcConnection,userName);
			}

			return true;
		} catch(Exception e) {
			panicMail("SQLStatistics, cannot get connection for "
				+ jdbcConnection
				+ ", " + e,true,true,false);
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Starts the single consumer of queuedSQLStatistics; a failure to start is only printed.
	 */
	private static void startSQLStatisticsWriteThread() {
		try {

			new Thread(new Runnable() {
				public void run() {

					Thread.currentThread().setName("SQLStatisticsWriteThread");

					while (true) {
						SQLStatistics sqlStatistics = null;
						// The lock covers only the dequeue. The database write runs outside it, so
						// producers are not held up by a slow insert.
						synchronized (queuedSQLStatistics) {

							// Block until either shutdown or data to store
							while (queuedSQLStatistics.isEmpty()
									&& !Estats.shutdownInProgress) {
								try {
									queuedSQLStatistics.wait();
								} catch (InterruptedException e) {
								}
							}

							// Stop on shutdown or when nothing is queued
							if (Estats.shutdownInProgress)
								break;
							if (queuedSQLStatistics.isEmpty())
								break;

							// Process the oldest queue packet
							sqlStatistics = queuedSQLStatistics.removeFirst();
							++numQueueRemove;
						}

						try {

							// Only typecode 11 reports are stored; any other typecode is dequeued
							// and dropped.
							if(sqlStatistics.typecode == 11) {

								// The index advances and is saved before the insert, so a failed
								// insert still uses up the slot.
								sqlStatistics.circularEntry = nextCircularEntryIndex();

								try {

									// Parameter positions follow the column list of updateSQL;
									// REPLACE lets a reused slot's row be rewritten where the
									// table keys on that column.
									updateSQL.setString(1, sqlStatistics.ipName);
									updateSQL.setString(2, sqlStatistics.loginName);
									updateSQL.setString(3, sqlStatistics.serviceName);
									updateSQL.setString(4, sqlStatistics.daqUserName);
									updateSQL.setString(5, sqlStatistics.engine);
									updateSQL.setInt(6, sqlStatistics.circularEntry);
									updateSQL.setInt(7, sqlStatistics.sqlQueryCount);
									updateSQL.setInt(8, sqlStatistics.elapsedMillis);
									updateSQL.setLong(9, sqlStatistics.queryTime);
									updateSQL.setInt(10, sqlStatistics.operationType);
									updateSQL.setInt(11, sqlStatistics.originalLength);
									updateSQL.setString(12, sqlStatistics.sqlString);
									updateSQL.setString(13, sqlStatistics.stackTrace);

									updateSQL.executeUpdate();

								} catch (Exception e) {
									// Each failed write is counted, kept for reportStatistics and
									// mailed, subject to panicMail's throttle.
									++numDatabaseWriteException;
									lastDatabaseWriteException = sqlStatistics.toString()
										+ ", " + e + "\r\n" + panicStackTrace(e);
									panicMail(lastDatabaseWriteException,true,true,false);
								}
							}

						} catch (Exception e) {
							++numDatabaseWriteException;
							lastDatabaseWriteException = sqlStatistics.toString()
								+ ", " + e + "\r\n"
								+ panicStackTrace(e);
							panicMail(lastDatabaseWriteException,true,true,false);
						}
					}

					// Reached only after the loop breaks on shutdown.
					if (clientLog != null)
						clientLog.updateReport("SQLStatistics write thread exiting, shutdown: "
							+ Estats.shutdownInProgress);
				}
			}).start();
		} catch (Exception e) {
			System.out.println("ConnectionLost processing " + e);
		}
	}


	/**
	 * Counts every call, prints it when echo is set, and records broken-pipe messages separately.
	 * From the fifth call on, a message arriving within an hour of the last one sent is only
	 * counted as skipped; it is neither stashed nor mailed. A sent message is stashed if asked,
	 * and the mail body is the message followed by all stashed text.
	 */
	public static void panicMail(String rep, boolean echo, boolean stash, boolean stack) {
		++numPanicMail;

		if(echo) System.out.println("Estats, " + rep);

		Date now  = new Date();
		if(rep.indexOf("Broken pipe") != -1) {
			++numPanicMailBrokenPipe;
			lastPanicMailBrokenPipe = rep + " at " + now;
		}

		// Don't skip the first 5 packets, otherwise only 1 per hour
		if(numPanicMail >= 5 && (now.getTime()-lastPanicMailDate.getTime()) <= 60*60*1000) {
			++numPanicMailSkip;
			lastPanicMailSkip = rep + ", " + now;
			return;
		}
		if(stash) startupComplaints.append("\r\n" + rep + " at " + now);

		lastPanicMail = rep;
		lastPanicMailDate = now;

		if(stack) Thread.dumpStack();

		TextMessage emailMessage = new TextMessage("estats-alerts@mail.example");
		emailMessage.setSubject("MySql estats");
		emailMessage.setMessageText(rep + "\r\n" + startupComplaints.toString());
		emailMessage.send();
	}


  /**
   * Renders the throwable's stack trace into a String for mails and dumps, decoded with the
   * platform default charset.
   */
  public static String panicStackTrace(final Throwable throwable) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos, true);
    throwable.printStackTrace(ps);
    return baos.toString();
  }


	/**
	 * Moves to the next slot and wraps to 1: 0 becomes 1, and 99999 becomes 100000, which resets
	 * to 1. The new value is written to SQLIndex; a failed update is only printed or mailed, and
	 * the new value is returned anyway.
	 */
	public static int nextCircularEntryIndex() {
		if(++nextCircularEntryIndex >= MAX_SQL_RECORDS) nextCircularEntryIndex = 1;
		try {
			updateCircularEntryIndex.setInt(1,nextCircularEntryIndex);
			int count = updateCircularEntryIndex.executeUpdate();
			if(count <= 0) System.out.println("Estats, failed to update CircularEntry index to "
				+ nextCircularEntryIndex + ", count: " + count);
		} catch(Exception e) {
			panicMail("failed to update CircularEntry index: "
				+ nextCircularEntryIndex + ", " + e,true,true,false);
		}
		return nextCircularEntryIndex;
	}

	/**
	 * A null trace is never suppressed. A trace that contains either marker text is counted and
	 * suppressed, whatever the query.
	 */
	public boolean isSuppressed(String query, String trace) {
		if(trace == null) return false;
		if(trace.indexOf("Setsvr") != -1 || trace.indexOf("PrivilegeFactory") != -1) {
			++numSetsvrSuppressed;
			return true;
		}
		return false;
	}


  /**
   * Multi-line description used by debug printing, panic mails and dumpPools; queryTime is shown
   * as a Date.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("SQLStatistics, login: " + loginName + ", ip:"
			+ ipName + ", service: " + serviceName + ", daqUser: " + daqUserName
			+ ", " + new Date(queryTime)
			+ "\r\n\tengine: " + engine + ", tc: " + typecode + ", vr: "
			+ version + ", queryCount: " + sqlQueryCount
			+ ", elapsedMillis: " + elapsedMillis
			+ ", entry: " + circularEntry
			+ ", operationType: " + operationType
			+ ", origLength: " + originalLength
			+ "\r\n\tquery: " + sqlString
			+ "\r\n\tstackTrace:\r\n\t" + stackTrace
			);
    return sb.toString();
  }

	/**
	 * Lists only non-zero or non-null items, so after a clear it prints little beyond the heading
	 * and numReportStatistics. That count includes the current call; for example, the first call
	 * prints numReportStatistics: 1.
	 */
	public static String reportStatistics () {
		++numReportStatistics;
		StringBuffer stats = new StringBuffer();
		stats.append("\r\nSQLStatistics:");

		if (numDatabaseWriteException != 0) stats.append("\r\n\tnumDatabaseWriteException: "
			+ numDatabaseWriteException);
		if (lastDatabaseWriteException != null) stats.append("\r\n\tlastDatabaseWriteException: "
			+ lastDatabaseWriteException);
		if (numPanicMail != 0) stats.append("\r\n\tnumPanicMail: " + numPanicMail);
		if (lastPanicMail != null) stats.append("\r\n\tlastPanicMail: " + lastPanicMail);
		if (numPanicMailBrokenPipe != 0) stats.append("\r\n\tnumPanicMailBrokenPipe: " + numPanicMailBrokenPipe);
		if (lastPanicMailBrokenPipe != null) stats.append("\r\n\tlastPanicMailBrokenPipe: " + lastPanicMailBrokenPipe);
		if (numPanicMailSkip != 0) stats.append("\r\n\tnumPanicMailSkip: " + numPanicMailSkip);
		if (lastPanicMailSkip != null) stats.append("\r\n\tlastPanicMailSkip: " + lastPanicMailSkip);
		if (lastPanicMailDate != null) stats.append("\r\n\tlastPanicMailDate: " + lastPanicMailDate);
		if (numQueueRemove != 0) stats.append("\r\n\tnumQueueRemove: " + numQueueRemove);
		if (lengthLongestSQLString != 0) stats.append("\r\n\tlengthLongestSQLString: " + lengthLongestSQLString);
		if (longestSQLString != null) stats.append("\r\n\tlongestSQLString: " + longestSQLString);
		if (slowestSQLTime != 0) stats.append("\r\n\tslowestSQLTime: " + slowestSQLTime);
		if (slowestSQLString != null) stats.append("\r\n\tslowestSQLString: " + slowestSQLString);

		if (numSetsvrSuppressed != 0) stats.append("\r\n\tnumSetsvrSuppressed: " + numSetsvrSuppressed);

		if(numSQLOperation1 != 0) stats.append("\r\n\tnumSQLOperation1: " + numSQLOperation1);
		if(numSQLOperation2 != 0) stats.append("\r\n\tnumSQLOperation2: " + numSQLOperation2);
		if(numSQLOperation3 != 0) stats.append("\r\n\tnumSQLOperation3: " + numSQLOperation3);
		if(numSQLOperationUnknown != 0) stats.append("\r\n\tnumSQLOperationUnknown: " + numSQLOperationUnknown);

		if(lastClearedStatistics != null) stats.append("\r\n\tlastClearedStatistics: "
			+ lastClearedStatistics);
		if(numReportStatistics != 0) stats.append("\r\n\tnumReportStatistics: " + numReportStatistics);

		return stats.toString();
	}

	/**
	 * Leaves numReportStatistics, countLastMinute and the frequency maps untouched. Zeroing
	 * numPanicMail and lastPanicMailDate together means the next four panic mails go out
	 * unthrottled.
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
		lengthLongestSQLString = 0;
		longestSQLString = null;
		slowestSQLTime = 0;
		slowestSQLString = null;
		numSetsvrSuppressed = 0;
		numSQLOperation1 = 0;
		numSQLOperation2 = 0;
		numSQLOperation3 = 0;
		numSQLOperationUnknown = 0;
	}

	/**
	 * Always appends the header and the window sizes, and adds reportStatistics when stats is set.
	 * Fetched rows and key maps are included only when details or reserve1 is set and
	 * initialization has created the queue; reserve1 also switches the key lists to the per-engine
	 * verbose form.
	 */
	public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty,
		boolean details, boolean stats, boolean reserve0, boolean reserve1) {
		StringBuffer sb = new StringBuffer();
		sb.append("SQLStatistics[entries][details][stats][ping][clock][periodic][empty]:");

		int databaseEntries;
		sb.append("\r\n\tdatabaseEntries, default: " + (databaseEntries = 25)
			+ ", ping: 100, clock: 250, periodic: 500, empty: 1000");
		if(stats) sb.append("\r\n" + reportStatistics());
		if((details || reserve1) && queuedSQLStatistics != null) {

			// The largest requested window wins: empty 1000, then periodic 500, clock 250, ping
			// 100, otherwise 25.
			if(empty) databaseEntries = 1000;
			else if (periodic) databaseEntries = 500;
			else if (clock) databaseEntries = 250;
			else if (ping) databaseEntries = 100;

			try {
				// The window ends at the current slot and is clamped at 1. For example, with next
				// index 30 and the default 25, slots 5 to 30 are shown; with next index 10, slots
				// 1 to 10.
				int sqlFirstIndex = nextCircularEntryIndex - databaseEntries;
				if(sqlFirstIndex < 1) sqlFirstIndex = 1;
				sb.append("\r\nQueries, entries: " + sqlFirstIndex
					+ " to: " + nextCircularEntryIndex + "\r\n");
				fetchSQL.setLong(1, sqlFirstIndex);
				fetchSQL.setLong(2, nextCircularEntryIndex);
				ResultSet rs = fetchSQL.executeQuery();
				while(rs.next()) {
					sb.append("\r\n" + new SQLStatistics(rs).toString());
				}
			} catch(Exception e) {
				// Fetch errors become part of the dump text instead of propagating.
				sb.append(e.toString() + "\r\n" + panicStackTrace(e));
			}

			synchronized (SQLKeysToday) {
				sb.append("\r\nToday's frequent keys: ");
				Iterator<SQLKey> it = SQLKeysToday.values().iterator();
				if(!reserve1) {
					while(it.hasNext()) sb.append("\r\n" + it.next().toString());
				} else {
					SQLKey k = null;
					while(it.hasNext()) {
						k = it.next();
						sb.append("\r\n" + k.verboseString() + "\r\n");
					}
				}
			}

			synchronized (SQLKeys) {
				sb.append("\r\nWithin the last hour, frequent keys: ");
				Iterator<SQLKey> it = SQLKeys.values().iterator();
				if(!reserve1) {
					while(it.hasNext()) sb.append("\r\n" + it.next().toString());
				} else {
					SQLKey k = null;
					while(it.hasNext()) {
						k = it.next();
						sb.append("\r\n" + k.verboseString() + "\r\n");
					}
				}
			}
		}

		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Keys a report by a prefix of its stack trace that ends before the first carriage return. If
	 * that prefix is shorter than two characters, the whole trace is used instead. The report is
	 * then counted in both the hourly and the daily map, per engine. A null stackTrace throws
	 * here, and the constructor's catch handles it.
	 */
	public void trackFrequentTraces() {
		String key = stackTrace;
		if(stackTrace.indexOf("\r") != -1)
			key = stackTrace.substring(0,stackTrace.indexOf("\r")-1);
		if(key.length() < 2) key = stackTrace;

		// Count per first trace line, hourly and daily
		SQLKey k = SQLKeys.get(key);
		if(k == null) {
			k = new SQLKey(key, engine);
			synchronized(SQLKeys) {
				SQLKeys.put(key,k);
			}
		} else {
			k.increment(engine);
		}

		k = SQLKeysToday.get(key);
		if(k == null) {
			k = new SQLKey(key, engine);
			synchronized(SQLKeysToday) {
				SQLKeysToday.put(key,k);
			}
		} else {
			k.increment(engine);
		}
	}

	/**
	 * One engine's tally for a key; construction already counts the first use, so count starts at
	 * 1.
	 */
	private class SQLKeyNodeCount {

		private String engine = null;
		private int count = 0;

		public SQLKeyNodeCount(String e) {
			engine = e;
			count++;
		}

		public String toString() {
			return engine + ":" + count;
		}
	}

	/**
	 * One trace key's total use count plus a per-engine breakdown; the first use is counted at
	 * construction.
	 */
	private class SQLKey {

		private String key = null;
		private int count = 0;
		private HashMap<String, SQLKeyNodeCount> keyUsers = null;

		public SQLKey(String key, String engine) {
			this.key = key;
			this.count = 1;
			keyUsers = new HashMap<String, SQLKeyNodeCount>();
			synchronized(keyUsers) {
				keyUsers.put(engine,new SQLKeyNodeCount(engine));
			}
		}

		public void increment(String engine) {
			count++;

			SQLKeyNodeCount snc = keyUsers.get(engine);
			if(snc == null) {
				synchronized(keyUsers) {
					keyUsers.put(engine,new SQLKeyNodeCount(engine));
				}
			} else {
				// An existing engine entry is bumped directly; a new engine gets a fresh tally
				// that starts at 1.
				snc.count++;
			}
		}

		public String toString() {
			return Integer.toString(count) + ", " + key;
		}

		public String verboseString() {
			StringBuffer sb = new StringBuffer();
			sb.append(Integer.toString(count) + ", " + key + "\r\n");
			synchronized(keyUsers) {
				Iterator<SQLKeyNodeCount> it = keyUsers.values().iterator();
				while(it.hasNext()) sb.append(it.next() + ", ");
			}
			return sb.toString();
		}
	}

	/**
	 * With sortByCount the order is descending by count; otherwise it is ascending by key,
	 * ignoring case. Counts are non-negative, so the subtraction cannot overflow.
	 */
	static class SQLKeyComparator implements Comparator<SQLKey> {
		public int compare (SQLKey sk1, SQLKey sk2) {
			if(sortByCount) return sk2.count - sk1.count;
			return sk1.key.compareToIgnoreCase(sk2.key);
		}
	}


	// User reports for today and last hour
	public static void onTheHour(int hour) {

		// Hour 0 labels the daily reports "Yesterday" and empties the daily map after writing
		// them; every other hour labels them "Daily" and keeps counting.
		String hr = "Daily";
		if(hour == 0) hr = "Yesterday";

		synchronized (SQLKeysToday) {
			PrintWriter wrt = null;

			wrt = Monitor.daePrintWriter("periodicReports",
				"SQL_" + hr + "_Count_Terse_Statistics",
			 	"_Report",1,60);
			wrt.println("Report begin: " + new Date());
			wrt.println("One-line frequent queries sorted by count: ");
			// The comparator reads the static flag, so it must be set before each sort. This is
			// also why every sort happens under the map's lock.
			sortByCount = true;
			List<SQLKey>  sqkList = new LinkedList<SQLKey>(SQLKeysToday.values());
			Collections.sort(sqkList,new SQLKeyComparator());
			Iterator<SQLKey> it = sqkList.iterator();
			while(it.hasNext()) wrt.println(it.next());
			wrt.println("\r\n");
			wrt.flush();
			wrt.close();

			wrt = Monitor.daePrintWriter("periodicReports",
				"SQL_" + hr + "_Path_Terse_Statistics",
			 	"_Report",1,60);
			wrt.println("Report begin: " + new Date());
			wrt.println("One-line frequent queries sorted by path: ");
			sortByCount = false;
			sqkList = new LinkedList<SQLKey>(SQLKeysToday.values());
			Collections.sort(sqkList,new SQLKeyComparator());
			it = sqkList.iterator();
			while(it.hasNext()) wrt.println(it.next());
			wrt.println("\r\n");
			wrt.flush();
			wrt.close();

			wrt = Monitor.daePrintWriter("periodicReports",
				"SQL_" + hr + "_Count_Verbose_Statistics",
			 	"_Report",1,60);
			wrt.println("Report begin: " + new Date());
			wrt.println("Users of frequent queries sorted by count: ");
			sortByCount = true;
			sqkList = new LinkedList<SQLKey>(SQLKeysToday.values());
			Collections.sort(sqkList,new SQLKeyComparator());
			it = sqkList.iterator();
			SQLKey k = null;
			while(it.hasNext()) {
				k = it.next();
				wrt.println(k.verboseString() + "\r\n");
			}
			wrt.flush();
			wrt.close();

			wrt = Monitor.daePrintWriter("periodicReports",
				"SQL_" + hr + "_Path_Verbose_Statistics",
				"_Report",1,60);
			wrt.println("Report begin: " + new Date());
			wrt.println("Users of frequent queries sorted by path: ");
			sortByCount = false;
			sqkList = new LinkedList<SQLKey>(SQLKeysToday.values());
			Collections.sort(sqkList,new SQLKeyComparator());
			it = sqkList.iterator();
			k = null;
			while(it.hasNext()) {
				k = it.next();
				wrt.println(k.verboseString() + "\r\n");
			}
			wrt.flush();
			wrt.close();

			// The daily map is cleared only at hour 0, and only after all four daily reports are
			// written.
			if(hour==0) SQLKeysToday.clear();
		}

		synchronized (SQLKeys) {
		// Re-entering the same monitor is allowed in Java and has no further effect.
		synchronized (SQLKeys) {
			PrintWriter wrt = null;

			wrt = Monitor.daePrintWriter("periodicReports",
				"SQL_LastHour_Count_Terse_Statistics",
			 	"_Report",1,60);
			wrt.println("Report begin: " + new Date());
			wrt.println("Last hour's(cleared on the hour) one-line frequent queries: ");
			sortByCount = true;
			List<SQLKey>  sqkList = new LinkedList<SQLKey>(SQLKeys.values());
			Collections.sort(sqkList,new SQLKeyComparator());
			Iterator<SQLKey> it = sqkList.iterator();
			while(it.hasNext()) wrt.println(it.next());
			wrt.println("\r\n");
			wrt.flush();
			wrt.close();

			wrt = Monitor.daePrintWriter("periodicReports",
				"SQL_LastHour_Path_Terse_Statistics",
			 	"_Report",1,60);
			wrt.println("Report begin: " + new Date());
			wrt.println("One-line frequent queries sorted by path: ");
			sortByCount = false;
			sqkList = new LinkedList<SQLKey>(SQLKeys.values());
			Collections.sort(sqkList,new SQLKeyComparator());
			it = sqkList.iterator();
			while(it.hasNext()) wrt.println(it.next());
			wrt.println("\r\n");
			wrt.flush();
			wrt.close();

			wrt = Monitor.daePrintWriter("periodicReports",
				"SQL_LastHour_Count_Verbose_Statistics",
			 	"_Report",1,60);
			wrt.println("Report begin: " + new Date());
			wrt.println("Users of frequent queries sorted by count: ");
			sortByCount = true;
			sqkList = new LinkedList<SQLKey>(SQLKeys.values());
			Collections.sort(sqkList,new SQLKeyComparator());
			it = sqkList.iterator();
			SQLKey k = null;
			while(it.hasNext()) {
				k = it.next();
				wrt.println(k.verboseString() + "\r\n");
			}
			wrt.flush();
			wrt.close();

			wrt = Monitor.daePrintWriter("periodicReports",
				"SQL_LastHour_Path_Verbose_Statistics",
				"_Report",1,60);
			wrt.println("Report begin: " + new Date());
			wrt.println("Users of frequent queries sorted by path: ");
			sortByCount = false;
			sqkList = new LinkedList<SQLKey>(SQLKeys.values());
			Collections.sort(sqkList,new SQLKeyComparator());
			it = sqkList.iterator();
			k = null;
			while(it.hasNext()) {
				k = it.next();
				wrt.println(k.verboseString() + "\r\n");
			}
			wrt.flush();
			wrt.close();

			// The hourly map is cleared on every call, so each hourly report covers only the time
			// since the previous call.
			SQLKeys.clear();
		}
		}
	}
}
