/*
 * Builds file paths under the engine files root and opens writers, output streams and readers
 * there, counting every open and every failure in static counters. The purging overloads first
 * delete older files that share a name prefix, then hand the composed name to the plain opening
 * overloads. alertEngineMail mails a recipient list loaded from a startup file, reportStatistics
 * prints the nonzero counters and clearStatistics resets most of them. The constructor runs engine
 * startup, registers for an hourly event and engine shutdown, and launches persistent jobs. All
 * state is static, so the constructor or setConfiguration must run first for the configuration
 * flags to hold anything but false.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.util.EngineShutdown;
import gov.velvetro.controls.daq.util.ShutdownObserver;
import gov.velvetro.controls.tools.email.TextMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

// Monitor is mainly used to centralize the management of file names in the
// engine directories and to provide input / output file objects.

/**
Monitor is a central location of information and has general DAE Engine 
management responsibilities, related to logging information.
<p>
The purge of old file versions is done when a file is opened.
*/

public class Monitor implements DataEventObserver, ShutdownObserver {
	/**
	 * When true, the open and purge methods print trace lines to standard output; set through
	 * setClassBugs.
	 */
	private static boolean classBugs = false;
	/**
	 * Set true by the constructor or setConfiguration and never set back to false in this class.
	 */
	private static boolean isEngine = false;
	private static boolean pingFrontEnds = false;
	/**
	 * The hourly event built by the constructor; update compares by identity against it to ignore
	 * other events.
	 */
	private static DataEvent reportStatusEvent = null;
	// Static statistics stuff next.
	private static boolean consolidated = false;
	/**
	 * Counters below are incremented by the open, purge and mail methods and printed by
	 * reportStatistics when nonzero; the stream counters, the string-buffer counters and
	 * numReportStatistics are not reset by clearStatistics.
	 */
	private static int numBufferedReader = 0;
	private static int numBufferedReaderFail = 0;
	private static int numBufferedWriter = 0;
	private static int numBufferedWriterFail = 0;
	private static int numPurgePrintWriter = 0;
	private static int numPrintWriter = 0;
	private static int numPrintWriterFail = 0;
	private static int numReportWake = 0;
	private static int numReportMake = 0;
	private static int numAlertEngineMail = 0;
	private static int numAlertEngineMailExceptions = 0;
	private static String lastAlertEngineMail = null;
	/**
	 * File timestamp of the recipients file at the last load; it starts at 0, which is also what
	 * File.lastModified returns for a missing file, so a missing file never triggers a load.
	 */
	private static long lastAlertEngineMailRecipientModified = 0;
	private static LinkedList<String> alertEngineMailRecipients = new LinkedList<String>();
	private static int numPurge = 0;
	private static int numFileOutputStream = 0;
	private static int numFileOutputStreamFail = 0;
	private static int numPurgeFileOutputStream = 0;
	private static int numPurgeFail = 0;
	/**
	 * Path of the most recent file whose delete returned false during a purge.
	 */
	private static String lastPurgeFail = null;
	private static int numAlertStringBufferMax = 0;
	private static int numAlertStringBufferMaxMail = 0;
	private static int numAlertStringBufferMaxOut = 0;
	private static Date lastReport = null;
	private static int numReportStatistics = 0;
	/**
	 * Set when the class loads and on every clearStatistics, so it is never null and
	 * reportStatistics always prints it.
	 */
	static private  transient Date lastClearedStatistics = new Date();
	
/**
build a Monitor object to do the DAE engine monitoring, start the engine
and launch the persistent jobs.
@param consolidated true if the engines are consolidated.
@param pingFrontEnds true if this engine should ping all of the front ends.
@param multicastPools boolean, only reported at startup.
*/
public Monitor (boolean consolidated, boolean pingFrontEnds, boolean multicastPools) throws Exception {
	isEngine = true;
	Monitor.consolidated = consolidated;
	Monitor.pingFrontEnds = pingFrontEnds;
	System.out.println("EngineStartup begin, consolidated: " + consolidated + ", ping: " + 
			pingFrontEnds + ", multicastPools: " + 
			multicastPools);
	// EngineStartup receives the same two flags; whether it produced a local engine is checked
	// next.
	new EngineStartup(consolidated, pingFrontEnds);
	// Without a local engine, construction stops here: no hourly report, no shutdown observer and
	// no persistent jobs.
	if (DAEStatus.getLocalEngine() == null) {
		return;
	}
	// 3600000 ms is one hour; registering this object routes each tick to update.
	reportStatusEvent = new DeltaTimeEvent(3600000L);
	reportStatusEvent.addObserver(this);
	// Registration makes engineShutdown run when the engine shuts down.
	EngineShutdown.addObserver(this);
	// A failure to launch the persistent jobs is printed but does not fail the constructor, so the
	// engine keeps running without them.
	try {
		System.out.println("Launching persistent jobs");
		new PersistentJobs(consolidated).start();
	}
	catch (Exception e) {
		System.out.println("PersistentJobs failed");
		e.printStackTrace();
	}
	
}
/**
receives the 1 hour event to wake up and report the status of a consolidating front end.
*/
public void update (DataEvent reportStatusEvent, DataEvent unused) {
	// Identity test against the hourly event, so any other event delivered to this observer is
	// ignored.
	if (reportStatusEvent == Monitor.reportStatusEvent) {
		numReportWake++;
		// numReportWake counts every tick, but only a consolidating front end reports; e.g. after
		// three hours on another node, wake is 3 and make is 0.
		if (DAEStatus.getLocalEngineNodeInfo().isConsolidatingFrontEnd()) {
			numReportMake++;
			DAEStatus.report("fe", "Monitor");
		}
	}
}
public static boolean isEngine () {
	return isEngine;
}
public void engineShutdown (String reason) {
	// Shuts down the consolidation classes in a fixed order, passing the same reason to each.
	System.out.println("Starting monitor shutdown");
	DAEStatus.classShutdown(reason);
	StatesRequest.classShutdown(reason);
	StatsLogging.classShutdown(reason);
	EngineStartup.classShutdown(reason);
	System.out.println("Monitor shutdown completed");
}
public static boolean isTestConfiguration () {
	return false;
}
public static boolean consolidatedEngines () {
	return consolidated;
}
/**
 * Sets the same static flags as the constructor but runs no startup, registers no events and
 * launches no jobs.
 */
public static void setConfiguration (boolean consolidated, boolean pingFrontEnds) {
	isEngine = true;
	Monitor.consolidated = consolidated;
	Monitor.pingFrontEnds = pingFrontEnds;
}
/**
Always false: pools are not broadcast.
*/
static boolean isBroadcastPools () {
	return false;
}
/**
If this returns true, the front ends will be pinged.
*/
static boolean doHeartbeatFrontEnds () {
	return pingFrontEnds;
}
private static String rootDirectory () {  // The components are joined with a '/'
	// "files" is appended with no separator, so the result names a subdirectory only if
	// getEnginesFilesRoot ends in a separator.
	return EngineStartup.getEnginesFilesRoot() + "files";
}
// Not used.
private static void addArchivesToClassPath () {

	String localPathSeparator = System.getProperty("path.separator");
	String fileSeparator = System.getProperty("file.separator");
	String javaClassPath = System.getProperty("java.class.path");
	System.err.println("Original classpath: " + javaClassPath);
	if (javaClassPath != null) {
		StringBuffer sb = new StringBuffer(javaClassPath);
		StringTokenizer st = new StringTokenizer(javaClassPath, localPathSeparator);
		while (st.hasMoreTokens()) {
			String pathDir = st.nextToken();
			System.err.println("pathDir = " + pathDir);
			File f = new File(pathDir);
			String[] archives = f.list();
			System.out.println("archives = " + archives);
			for (int ii = 0; (archives != null) && (ii < archives.length); ii++) {
				if (!archives[ii].endsWith(".jar")) { // skip everything that is not a jar
					continue;
				}
				System.err.println("archive " + ii + " " + archives[ii]);
				String pathDirSlash = null;
				if (pathDir.endsWith(fileSeparator)) {
					pathDirSlash = pathDir;
				}
				else {
					pathDirSlash = pathDir + fileSeparator;
				}
				sb.append(localPathSeparator);
				sb.append(pathDirSlash);
				sb.append(archives[ii]);
			}
		}
		System.setProperty("java.class.path", sb.toString());
	}
	System.err.println("Modified classpath: " + System.getProperty("java.class.path"));
}

/**
 * Returns java.io.tmpdir with one trailing separator removed, e.g. "/tmp/" becomes "/tmp", so
 * callers can append "/" and a name.
 */
public static String scratchDirectory () {
	String fileSeparator = System.getProperty("file.separator");
	String scratchDirectory = System.getProperty("java.io.tmpdir");
	if (scratchDirectory == null) {
		// Fallback used only when the tmpdir property is absent.
		scratchDirectory = "c:/temp";
	}
	else {
		// Strip a trailing file separator.
		if (scratchDirectory.endsWith(fileSeparator)) {
			scratchDirectory =
				scratchDirectory.substring(0, scratchDirectory.length() - fileSeparator.length());
		}
	}
	return scratchDirectory;
}

/**
 * A null topLevel gives the scratch directory, otherwise the root plus "/" plus topLevel, e.g.
 * "logs" gives root + "files/logs".
 */
public static String fileDirectory(String topLevel) {
	String directoryName = rootDirectory();
	if (topLevel == null) {
		directoryName = scratchDirectory();
	}
	if (topLevel != null) {
		directoryName = directoryName + "/" + topLevel;
	}
	return directoryName;
}

/**
 * Each level is appended only if every level above it is non-null, e.g. ("a", null, "c") gives
 * root/a; unlike the one-argument form, a null topLevel gives the root itself, not the scratch
 * directory.
 */
public static String fileDirectory(String topLevel, String subDirectory, String subSubDirectory) {
	String directoryName = rootDirectory();
	if (topLevel != null) {
		directoryName = directoryName + "/" + topLevel;
		if (subDirectory != null) {
			directoryName = directoryName + "/" + subDirectory;
			if (subSubDirectory != null) {
				directoryName = directoryName + "/" + subSubDirectory;
			}
		}
	}
	return directoryName;
}
// Clients should NOT use this method.
private static String fileNameAndSuffix (String fileName) {
	// Colons and spaces become underscores and ".txt" is added only when there is no dot at all,
	// e.g. "run 12:30" becomes "run_12_30.txt" while "plot.png" is unchanged.
	fileName = fileName.replace(':', '_');
	fileName = fileName.replace(' ', '_');
	if (fileName.indexOf(".") == -1) {
		fileName = fileName + ".txt";
	}
	return fileName;
}
// Purges old versions of the file, then creates a new one.
public static PrintWriter daePrintWriter (String fileDir, String floatingFileName,
		                                  String extFileName,
		                                  int numberVersions,
		                                  int days) {
	// Composes the name from floatingFileName and extFileName, deletes matching older files in the
	// directory, then creates the file through the two-argument overload. The purge keeps at most
	// numberVersions - 1 old files so that, with the new one, numberVersions remain; when fewer
	// than numberVersions match, it deletes those older than days instead.
	numPurgePrintWriter++;
	if (classBugs) {
		System.out.println("Monitor.daePrintWrite, sub: " + fileDir + ", purge: " + floatingFileName + ", append: " + extFileName + ", versions: " + numberVersions + ", days: " + days);
	}
	String fileName = null;
	// The name is floating + ext when both are set, otherwise whichever is non-null; e.g. "status"
	// and "_b" give "status_b", which later gains ".txt".
	if (floatingFileName != null) {
		fileName = floatingFileName;
	}
	if (fileName == null) {
		fileName = extFileName;
	}
	else if (extFileName != null) {
		fileName = fileName + extFileName;
	}
	try {
		File rootDirectory = new File(fileDirectory(fileDir));
		// The filter matches on floatingFileName alone; if it is null the filter constructor
		// throws, the catch below prints it, and the file is still opened with extFileName.
		PrintWriterPurgeFilter fileFilter = new PrintWriterPurgeFilter(floatingFileName);
		// listFiles returns null when the directory does not exist, which leaves numberFiles at 0
		// and skips the purge.
		File[] files = rootDirectory.listFiles(fileFilter);
		int numberFiles = 0;
		if (files != null) {
			numberFiles = files.length;
		}
		if (numberFiles > 0) {
			// Sort modification dates with earliest first.
			long sortedDates[] = new long[numberFiles];
			for (int ii = 0; ii < numberFiles; ii++) {
				sortedDates[ii] = files[ii].lastModified();
			}
			// Debug purge.
			if (classBugs) {
				for (int ii = 0; ii < numberFiles; ii++) {
					System.out.println(files[ii] + ", " + new Date(sortedDates[ii]));
				}
			}
			Arrays.sort(sortedDates);
			// The 1000L makes this long arithmetic; in int, 86,400,000 ms per day times 25 days
			// would already exceed Integer.MAX_VALUE.
			long deleteIfOlderThanThisTime =
					new Date().getTime() - (1000L * 60 * 60 * 24 * days);
			if (classBugs) {
				System.out.println("SortedDates, deleteOlderThan: " + new Date(deleteIfOlderThanThisTime));
			}
			if (numberVersions <= 0) {
				// With one version, the threshold becomes the newest timestamp, so every matching
				// file is deleted before the new one is created.
				numberVersions = 1;
			}
			if (classBugs) {
				System.out.println("Monitor, purge check, numberVersions: " + numberVersions + ", days: " + days + ", count: " + numberFiles + ", t: " + deleteIfOlderThanThisTime + ", " + new Date(deleteIfOlderThanThisTime));
			}
			if (numberFiles >= numberVersions) {
				// Overrides the days cutoff whenever enough files exist; e.g. four files
				// t1<t2<t3<t4 with numberVersions 2 give threshold sortedDates[2] = t3, deleting
				// t1, t2 and t3 and keeping t4.
				deleteIfOlderThanThisTime = sortedDates[numberFiles - numberVersions];
			}
			if (classBugs) {
				System.out.println("new deleteOlderThan: " + new Date(deleteIfOlderThanThisTime));
			}
			for (int ii = 0; ii < numberFiles; ii ++) {
				if (sortedDates[ii] <= deleteIfOlderThanThisTime) {
					// Counted before the file is located, so it includes candidates that are not
					// found below.
					numPurge++;
					// Find the file with this modification time.
					int jj = 0;
					// The sort lost the link to the File objects, so the file is found again by
					// timestamp; two files with the same timestamp both map to the first one, and
					// the second delete of it returns false and counts as a failure.
					for ( ; (jj < numberFiles) && (sortedDates[ii] != files[jj].lastModified()); jj++);
					if (jj >= numberFiles) {
						if (classBugs) {
							System.out.println("Monitor daePrintWriter, jj: " + jj + ", count: " + numberFiles + ", ii: " + ii);
						}
					}
					else {
						if (classBugs) {
							System.out.println(sortedDates[ii] + " <= " + deleteIfOlderThanThisTime + ", " + files[jj] + ", " + new Date(sortedDates[ii]));
						}
						boolean ok = files[jj].delete();
						if (!ok) {
							numPurgeFail++;
							lastPurgeFail = files[jj].toString();
						}
						if (classBugs) {
							System.out.println("Monitor, purge ok: " + files[jj] + ", " + ok);
						}
					}
				}
			}
		}
	}
	catch (Exception e) {
		System.out.println("Monitor, file purge " + e);
		e.printStackTrace();
	}
	// The new file is created after the listing, so it is never among the files just deleted.
	return daePrintWriter(fileDir, fileName);
}
// Purges old versions of the file, then opens it, appending if requested.
public static PrintWriter daePrintWriter (String fileDir, String floatingFileName,
		String extFileName, int numberVersions,
		int days, boolean append) {
	// Same name composition and purge as the five-argument overload; only the final open differs,
	// passing append through.
	numPurgePrintWriter++;
	if (classBugs) {
		System.out.println("Monitor.daePrintWrite, sub: " + fileDir + ", purge: " + floatingFileName + ", append: " + extFileName + ", versions: " + numberVersions + ", days: " + days);
	}
	String fileName = null;
	if (floatingFileName != null) {
		fileName = floatingFileName;
	}
	if (fileName == null) {
		fileName = extFileName;
	}
	else if (extFileName != null) {
		fileName = fileName + extFileName;
	}
	try {
		File rootDirectory = new File(fileDirectory(fileDir));
		PrintWriterPurgeFilter fileFilter = new PrintWriterPurgeFilter(floatingFileName);
		File[] files = rootDirectory.listFiles(fileFilter);
		int numberFiles = 0;
		if (files != null) {
			numberFiles = files.length;
		}
		if (numberFiles > 0) {
			// Sort modification dates with earliest first.
			long sortedDates[] = new long[numberFiles];
			for (int ii = 0; ii < numberFiles; ii++) {
				sortedDates[ii] = files[ii].lastModified();
			}
			// Debug purge.
			if (classBugs) {
				for (int ii = 0; ii < numberFiles; ii++) {
					System.out.println(files[ii] + ", " + new Date(sortedDates[ii]));
				}
			}
			Arrays.sort(sortedDates);
			long deleteIfOlderThanThisTime =
					new Date().getTime() - (1000L * 60 * 60 * 24 * days);
			if (classBugs) {
				System.out.println("SortedDates, deleteOlderThan: " + new Date(deleteIfOlderThanThisTime));
			}
			if (numberVersions <= 0) {
				numberVersions = 1;
			}
			if (classBugs) {
				System.out.println("Monitor, purge check, numberVersions: " + numberVersions + ", days: " + days + ", count: " + numberFiles + ", t: " + deleteIfOlderThanThisTime + ", " + new Date(deleteIfOlderThanThisTime));
			}
			if (numberFiles >= numberVersions) {
				deleteIfOlderThanThisTime = sortedDates[numberFiles - numberVersions];
			}
			if (classBugs) {
				System.out.println("new deleteOlderThan: " + new Date(deleteIfOlderThanThisTime));
			}
			for (int ii = 0; ii < numberFiles; ii ++) {
				if (sortedDates[ii] <= deleteIfOlderThanThisTime) {
					numPurge++;
					// Find the file with this modification time.
					int jj = 0;
					for ( ; (jj < numberFiles) && (sortedDates[ii] != files[jj].lastModified()); jj++);
					if (jj >= numberFiles) {
						if (classBugs) {
							System.out.println("Monitor daePrintWriter, jj: " + jj + ", count: " + numberFiles + ", ii: " + ii);
						}
					}
					else {
						if (classBugs) {
							System.out.println(sortedDates[ii] + " <= " + deleteIfOlderThanThisTime + ", " + files[jj] + ", " + new Date(sortedDates[ii]));
						}
						boolean ok = files[jj].delete();
						if (!ok) {
							numPurgeFail++;
							lastPurgeFail = files[jj].toString();
						}
						if (classBugs) {
							System.out.println("Monitor, purge ok: " + files[jj] + ", " + ok);
						}
					}
				}
			}
		}
	}
	catch (Exception e) {
		System.out.println("Monitor, file purge " + e);
		e.printStackTrace();
	}
	// Reaches the three-argument overload, which appends only when the file already exists and
	// append is true.
	return daePrintWriter(fileDir, fileName, append);
}
// Creates a new file without purging old versions.
public static PrintWriter daePrintWriter (String cardinalTopLevel, String fileName) {
	// FileWriter(file) creates the file or truncates an existing one; on any failure, such as a
	// missing directory, this returns null and counts numPrintWriterFail, so callers must check
	// for null.
	numPrintWriter++;
	String fileDirectory = fileDirectory(cardinalTopLevel);
	// Runs outside the try, so a null fileName throws to the caller instead of counting a failure.
	String fileNameAndSuffix = fileNameAndSuffix(fileName);
	PrintWriter printWriter = null;
	try {
		File file = new File(fileDirectory, fileNameAndSuffix);
		FileWriter fileWriter = new FileWriter(file);
		printWriter = new PrintWriter(fileWriter);
	}
	catch (Exception e) {
		numPrintWriterFail++;
		System.out.println("daePrintWriter, cannot create a file " +
			fileDirectory + "," + fileNameAndSuffix + e);
	}
	return printWriter;
}
// Opens the file, appending to it if it exists and append is true.
public static PrintWriter daePrintWriter(String subDirectory, String fileName, boolean append) {
	numPrintWriter++;
	String fileDirectory = Monitor.fileDirectory(subDirectory);
	String fileNameAndSuffix = fileNameAndSuffix(fileName);
	PrintWriter printWriter = null;
	try {
		File file = new File(fileDirectory, fileNameAndSuffix);
		FileWriter fileWriter = null;
		// Appending keeps the existing content and writes at its end; with append false the
		// content is replaced, and a missing file is created either way.
		if (file.exists()) {
			fileWriter = new FileWriter(file, append);
		}
		else {
			fileWriter = new FileWriter(file);
		}
		printWriter = new PrintWriter(fileWriter);
	}
	catch (Exception e) {
		numPrintWriterFail++;
		System.out.println("daePrintWriter, cannot create a file " + fileDirectory + "," +
			fileNameAndSuffix + e);
	}
	return printWriter;
}
// Purges old versions of the file, then creates a new one.
static FileOutputStream daePNGWriter (String fileDir, String floatingFileName,
										String extFileName, int numberVersions,
										int days) {
	// Same purge as the PrintWriter overloads but counted in numPurgeFileOutputStream; the shared
	// filter matches .txt, .html and .png, so this purge can delete text files that share the
	// prefix.
	numPurgeFileOutputStream++;
	if (classBugs) {
		System.out.println("Monitor.daePNGWriter, sub: " + fileDir + ", purge: " + floatingFileName + ", append: " + extFileName + ", versions: " + numberVersions + ", days: " + days);
	}
	String fileName = null;
	if (floatingFileName != null) {
		fileName = floatingFileName;
	}
	if (fileName == null) {
		fileName = extFileName;
	}
	else if (extFileName != null) {
		fileName = fileName + extFileName;
	}
	try {
		File rootDirectory = new File(fileDirectory(fileDir));
		PrintWriterPurgeFilter fileFilter = new PrintWriterPurgeFilter(floatingFileName);
		File[] files = rootDirectory.listFiles(fileFilter);
		int numberFiles = 0;
		if (files != null) {
			numberFiles = files.length;
		}
		if (numberFiles > 0) {
			// Sort modification dates with earliest first.
			long sortedDates[] = new long[numberFiles];
			for (int ii = 0; ii < numberFiles; ii++) {
				sortedDates[ii] = files[ii].lastModified();
			}
			// Debug purge.
			if (classBugs) {
				for (int ii = 0; ii < numberFiles; ii++) {
					System.out.println(files[ii] + ", " + new Date(sortedDates[ii]));
				}
			}
			Arrays.sort(sortedDates);
			long deleteIfOlderThanThisTime =
					new Date().getTime() - (1000L * 60 * 60 * 24 * days);
			if (classBugs) {
				System.out.println("SortedDates, deleteOlderThan: " + new Date(deleteIfOlderThanThisTime));
			}
			if (numberVersions <= 0) {
				numberVersions = 1;
			}
			if (classBugs) {
				System.out.println("Monitor, purge check, numberVersions: " + numberVersions + ", days: " + days + ", count: " + numberFiles + ", t: " + deleteIfOlderThanThisTime + ", " + new Date(deleteIfOlderThanThisTime));
			}
			if (numberFiles >= numberVersions) {
				deleteIfOlderThanThisTime = sortedDates[numberFiles - numberVersions];
			}
			if (classBugs) {
				System.out.println("new deleteOlderThan: " + new Date(deleteIfOlderThanThisTime));
			}
			for (int ii = 0; ii < numberFiles; ii ++) {
				if (sortedDates[ii] <= deleteIfOlderThanThisTime) {
					numPurge++;
					// Find the file with this modification time.
					int jj = 0;
					for ( ; (jj < numberFiles) && (sortedDates[ii] != files[jj].lastModified()); jj++);
					if (jj >= numberFiles) {
						if (classBugs) {
							System.out.println("Monitor daePNGWriter, jj: " + jj + ", count: " + numberFiles + ", ii: " + ii);
						}
					}
					else {
						if (classBugs) {
							System.out.println(sortedDates[ii] + " <= " + deleteIfOlderThanThisTime + ", " + files[jj] + ", " + new Date(sortedDates[ii]));
						}
						boolean ok = files[jj].delete();
						if (!ok) {
							numPurgeFail++;
							lastPurgeFail = files[jj].toString();
						}
						if (classBugs) {
							System.out.println("Monitor, purge ok: " + files[jj] + ", " + ok);
						}
					}
				}
			}
		}
	}
	catch (Exception e) {
		System.out.println("Monitor, file purge " + e);
		e.printStackTrace();
	}
	// Creates the stream through the two-argument overload, which truncates any existing file.
	return daePNGWriter(fileDir, fileName);
}
// Purges old versions of the file, then opens it, appending if requested.
static FileOutputStream daePNGWriter (String fileDir, String floatingFileName,
		String extFileName, int numberVersions,
		int days, boolean append) {
	// Same purge again, then opens the stream with append passed through.
	numPurgeFileOutputStream++;
	if (classBugs) {
		System.out.println("Monitor.daePNGWriter, sub: " + fileDir + ", purge: " + floatingFileName + ", append: " + extFileName + ", versions: " + numberVersions + ", days: " + days);
	}
	String fileName = null;
	if (floatingFileName != null) {
		fileName = floatingFileName;
	}
	if (fileName == null) {
		fileName = extFileName;
	}
	else if (extFileName != null) {
		fileName = fileName + extFileName;
	}
	try {
		File rootDirectory = new File(fileDirectory(fileDir));
		PrintWriterPurgeFilter fileFilter = new PrintWriterPurgeFilter(floatingFileName);
		File[] files = rootDirectory.listFiles(fileFilter);
		int numberFiles = 0;
		if (files != null) {
			numberFiles = files.length;
		}
		if (numberFiles > 0) {
			// Sort modification dates with earliest first.
			long sortedDates[] = new long[numberFiles];
			for (int ii = 0; ii < numberFiles; ii++) {
				sortedDates[ii] = files[ii].lastModified();
			}
			// Debug purge.
			if (classBugs) {
				for (int ii = 0; ii < numberFiles; ii++) {
					System.out.println(files[ii] + ", " + new Date(sortedDates[ii]));
				}
			}
			Arrays.sort(sortedDates);
			long deleteIfOlderThanThisTime =
					new Date().getTime() - (1000L * 60 * 60 * 24 * days);
			if (classBugs) {
				System.out.println("SortedDates, deleteOlderThan: " + new Date(deleteIfOlderThanThisTime));
			}
			if (numberVersions <= 0) {
				numberVersions = 1;
			}
			if (classBugs) {
				System.out.println("Monitor, purge check, numberVersions: " + numberVersions + ", days: " + days + ", count: " + numberFiles + ", t: " + deleteIfOlderThanThisTime + ", " + new Date(deleteIfOlderThanThisTime));
			}
			if (numberFiles >= numberVersions) {
				deleteIfOlderThanThisTime = sortedDates[numberFiles - numberVersions];
			}
			if (classBugs) {
				System.out.println("new deleteOlderThan: " + new Date(deleteIfOlderThanThisTime));
			}
			for (int ii = 0; ii < numberFiles; ii ++) {
				if (sortedDates[ii] <= deleteIfOlderThanThisTime) {
					numPurge++;
					// Find the file with this modification time.
					int jj = 0;
					for ( ; (jj < numberFiles) && (sortedDates[ii] != files[jj].lastModified()); jj++);
					if (jj >= numberFiles) {
						if (classBugs) {
							System.out.println("Monitor daePNGWriter, jj: " + jj + ", count: " + numberFiles + ", ii: " + ii);
						}
					}
					else {
						if (classBugs) {
							System.out.println(sortedDates[ii] + " <= " + deleteIfOlderThanThisTime + ", " + files[jj] + ", " + new Date(sortedDates[ii]));
						}
						boolean ok = files[jj].delete();
						if (!ok) {
							numPurgeFail++;
							lastPurgeFail = files[jj].toString();
						}
						if (classBugs) {
							System.out.println("Monitor, purge ok: " + files[jj] + ", " + ok);
						}
					}
				}
			}
		}
	}
	catch (Exception e) {
		System.out.println("Monitor, file purge " + e);
		e.printStackTrace();
	}
	return daePNGWriter(fileDir, fileName, append);
}
// Very similar to daePrintWriter
static FileOutputStream daePNGWriter (String fileDir, String fileName) {
	// Same open pattern as daePrintWriter with a FileOutputStream; returns null on failure and
	// counts numFileOutputStreamFail.
	numFileOutputStream++;
	String fileDirectory = fileDirectory(fileDir);
	String fileNameAndSuffix = fileNameAndSuffix(fileName);
	FileOutputStream fileOutputStream = null;
	try {
		File file = new File(fileDirectory, fileNameAndSuffix);
		fileOutputStream = new FileOutputStream(file);
	}
	catch (Exception e) {
		numFileOutputStreamFail++;
		System.out.println("daePNGWriter, cannot create a file " +
				fileDirectory + "," + fileNameAndSuffix + e);
	}
	return fileOutputStream;
}
// Very similar to daePrintWriter
static FileOutputStream daePNGWriter (String fileDir, String fileName, boolean append) {
	// Appends only when the file exists and append is true; otherwise the file is created or
	// truncated.
	numFileOutputStream++;
	String fileDirectory = fileDirectory(fileDir);
	String fileNameAndSuffix = fileNameAndSuffix(fileName);
	FileOutputStream fileOutputStream = null;
	try {
		File file = new File(fileDirectory, fileNameAndSuffix);
		if (file.exists()) {
			fileOutputStream = new FileOutputStream(file, append);
		}
		else {
			fileOutputStream = new FileOutputStream(file);
		}
	}
	catch (Exception e) {
		numFileOutputStreamFail++;
		System.out.println("daePNGWriter, cannot create a file " +
				fileDirectory + "," + fileNameAndSuffix + e);
	}
	return fileOutputStream;
}
static BufferedReader daeBufferedReader (String fileDir, String fileName) {
	// The name goes through fileNameAndSuffix, so "config" opens "config.txt"; a missing or
	// unreadable file returns null and counts numBufferedReaderFail.
	numBufferedReader++;
	String fileDirectory = fileDirectory(fileDir);
	String fileNameAndSuffix = fileNameAndSuffix(fileName);
	BufferedReader bufferedReader = null;
	try {
		File file = new File(fileDirectory, fileNameAndSuffix);
		FileReader fileReader = new FileReader(file);
		bufferedReader = new BufferedReader(fileReader);
	}
	catch (Exception e) {
		numBufferedReaderFail++;
		System.out.println("daePrintWriter, cannot read a file " +
				fileDirectory + "," + fileNameAndSuffix + e);
	}
	return bufferedReader;
}
// Very similar to daePrintWriter
static BufferedWriter daeBufferedWriter (String fileDir, String fileName) {
	// Creates or truncates the file; returns null on failure and counts numBufferedWriterFail.
	numBufferedWriter++;
	String fileDirectory = fileDirectory(fileDir);
	String fileNameAndSuffix = fileNameAndSuffix(fileName);
	BufferedWriter bufferedWriter = null;
	try {
		File file = new File(fileDirectory, fileNameAndSuffix);
		FileWriter fileWriter = new FileWriter(file);
		bufferedWriter = new BufferedWriter(fileWriter);
	}
	catch (Exception e) {
		numBufferedWriterFail++;
		System.out.println("daeBufferedWriter, cannot create a file " +
				fileDirectory + "," + fileNameAndSuffix + e);
	}
	return bufferedWriter;
}

/**
Check StringBuffer size and dump its contents if it is too big.
@param maxKB the maximum number of kilobyes (*1024) before the StringBuffer is
sent out.
@param sendMail boolean true to send mail, if false
print the contents to standard output.
@return boolean true if the SB was exceeded and needs to be reset to a new one.
*/
static public boolean alertStringBufferMax (StringBuffer sb, int maxKB, boolean sendMail) {
	// The limit is counted in characters, not bytes: maxKB 64 allows 65536 characters, so a length
	// of 65537 triggers the dump.
	if (sb.length() > (maxKB * 1024)) {
		numAlertStringBufferMax++;
		if (sendMail) {
			numAlertStringBufferMaxMail++;
			// Goes through alertEngineMail, so these dumps count toward its 50-mail limit.
			alertEngineMail("alertStringBufferMax", sb.toString());
		}
		else {
			numAlertStringBufferMaxOut++;
			System.out.println("alertStringBufferMax\r\n" + sb.toString());
		}
		sb = new StringBuffer();
		return true;
	}
	else {
		return false;
	}
}

/**
Send mail to the alertEngineMail recipients, at most 50 times.
*/
public static void alertEngineMail (String subject, String message) {
	// Counted on every call, even past the limit, and only the first 50 calls send;
	// clearStatistics sets the count back to 0, which allows another 50.
	numAlertEngineMail++;
	lastAlertEngineMail = subject + ", " + message;
	System.out.println("Sending alertEngineMail, subj: " + subject + ", msg: " + message);
	if (numAlertEngineMail <= 50) {
		try {
			// One recipient per line, trimmed, in the startup directory under the files root.
			File file = new File(fileDirectory("startup"), "alertEngineMail.txt");
			// Reload the recipients only when the file has changed.
			if (lastAlertEngineMailRecipientModified != file.lastModified()) {
				// The timestamp is stored before reading, so a failed read is not retried until
				// the file changes again.
				lastAlertEngineMailRecipientModified = file.lastModified();
				alertEngineMailRecipients.clear();
				FileReader fileReader = new FileReader(file);
				BufferedReader bufferedReader = new BufferedReader(fileReader);
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					alertEngineMailRecipients.add(line.trim());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// On any read failure a fixed fallback recipient is appended to whatever was already
			// loaded.
			alertEngineMailRecipients.add("alerts@mail.example");
		}
		// The 50th mail, the last one sent, is marked in its subject.
		if (numAlertEngineMail == 50) {
			subject = "Last alertEngineMail, " + subject;
		}
		// The subject was reassigned above, so a final copy is needed for the anonymous thread to
		// capture it.
		final String mailSubject = subject;
		// Mail goes out on its own thread so the caller does not wait; each recipient gets its own
		// TextMessage, and an exception stops the remaining sends and is counted once.
		new Thread () {
			public void run () {
				setName("AlertEngineMail");
				try {
					Iterator<String> recipients = alertEngineMailRecipients.iterator();
					while (recipients.hasNext()) {
						TextMessage textMessage = new TextMessage(recipients.next());
						textMessage.setSubject(mailSubject);
						textMessage.setMessageText(message);
						textMessage.send();
					}
				}
				catch (Exception e) {
					numAlertEngineMailExceptions++;
					e.printStackTrace();
				}
			}
		}.start();
	}

}
public static void setClassBugs (boolean classBugs) {
	Monitor.classBugs = classBugs;
}
public static boolean isClassBugs () {
	return classBugs;
}
public static String reportStatistics () {
	// Incremented first, so its own count is at least 1 and is always printed.
	numReportStatistics++;
	StringBuffer sb = new StringBuffer();
	sb.append("\r\nMonitor statistics:");
	// Each counter appears on its own tab-indented line only when nonzero or non-null, so a quiet
	// engine yields little more than the header.
	if (numBufferedReader != 0) {
		sb.append("\r\n\tnumBufferedReader: " + numBufferedReader);
	}
	if (numBufferedReaderFail != 0) {
		sb.append("\r\n\tnumBufferedReaderFail: " + numBufferedReaderFail);
	}
	if (numBufferedWriter != 0) {
		sb.append("\r\n\tnumBufferedWriter: " + numBufferedWriter);
	}
	if (numBufferedWriterFail != 0) {
		sb.append("\r\n\tnumBufferedWriterFail: " + numBufferedWriterFail);
	}
	if (numPurgePrintWriter != 0) {
		sb.append("\r\n\tnumPurgePrintWriter: " + numPurgePrintWriter);
	}
	if (numPrintWriter != 0) {
		sb.append("\r\n\tnumPrintWriter: " + numPrintWriter);
	}
	if (numPrintWriterFail != 0) {
		sb.append("\r\n\tnumPrintWriterFail: " + numPrintWriterFail);
	}
	if (numReportMake != 0) {
		sb.append("\r\n\tnumReportMake: " + numReportMake);
	}
	if (numReportWake != 0) {
		sb.append("\r\n\tnumReportWake: " + numReportWake);
	}
	if (lastReport != null) {
		sb.append("\r\n\tlastReport: " + lastReport);
	}
	if (numAlertEngineMail != 0) {
		sb.append("\r\n\tnumAlertEngineMail: " + numAlertEngineMail);
	}
	if (numAlertEngineMailExceptions != 0) {
		sb.append("\r\n\tnumAlertEngineMailExceptions: " + numAlertEngineMailExceptions);
	}
	if (lastAlertEngineMail != null) {
		sb.append("\r\n\tlastAlertEngineMail: " + lastAlertEngineMail);
	}
	if (numPurge != 0) {
		sb.append("\r\n\tnumPurge: " + numPurge);
	}
	if (numPurgeFail != 0) {
		sb.append("\r\n\tnumPurgeFail: " + numPurgeFail);
	}
	if (lastPurgeFail != null) {
		sb.append("\r\n\tlastPurgeFail: " + lastPurgeFail);
	}
	if (numAlertStringBufferMax != 0) {
		sb.append("\r\n\tnumAlertStringBufferMax: " + numAlertStringBufferMax);
	}
	if (numAlertStringBufferMaxMail != 0) {
		sb.append("\r\n\tnumAlertStringBufferMaxMail: " + numAlertStringBufferMaxMail);
	}
	if (numAlertStringBufferMaxOut != 0) {
		sb.append("\r\n\tnumAlertStringBufferMaxOut: " + numAlertStringBufferMaxOut);
	}
	if (lastClearedStatistics != null) {
		sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
	}
	if (lastAlertEngineMailRecipientModified != 0) {
		sb.append("\r\n\tlastAlertEngineMailRecipientModified: " + new Date(lastAlertEngineMailRecipientModified));
	}
	if (alertEngineMailRecipients != null) {
		// Lists the cached recipients one per line, as loaded by the last alertEngineMail.
		Iterator<String> iterator = alertEngineMailRecipients.iterator();
		if (iterator != null && iterator.hasNext()) {
			sb.append("\r\n\talertEngineMailRecipients:");
			while (iterator.hasNext()) {
				sb.append("\r\n\t\t" + iterator.next());
			}
		}
	}
	if (numReportStatistics != 0) {
		sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
	}
	sb.append("\r\n");
	return sb.toString();
}
public static void clearStatistics () {
	// Leaves the stream and string-buffer counters, numReportStatistics and the cached recipients
	// untouched.
	lastClearedStatistics = new Date();
	numBufferedReader = 0;
	numBufferedReaderFail = 0;
	numBufferedWriter = 0;
	numBufferedWriterFail = 0;
	numPurgePrintWriter = 0;
	numPrintWriter = 0;
	numPrintWriterFail = 0;
	numReportMake = 0;
	numReportWake = 0;
	lastReport = null;
	numAlertEngineMail = 0;
	numAlertEngineMailExceptions = 0;
	lastAlertEngineMail = null;
	numPurge = 0;
	numPurgeFail = 0;
	lastPurgeFail = null;
}
/**
 * Accepts names that start with the prefix ignoring case and end in .txt, .html or .png; e.g.
 * prefix "status" accepts "Status_3.TXT" and "statusx.png" but rejects "status.log".
 */
private static class PrintWriterPurgeFilter implements FilenameFilter {
	private String prefix;
	public PrintWriterPurgeFilter (String prefix) {
		// A null prefix throws here, which the purging callers catch.
		this.prefix = prefix.toLowerCase();
	}
	public boolean accept (File dir, String name) {
		String lowerName = name.toLowerCase();
		if (lowerName.startsWith(prefix)) {
			int dot = name.lastIndexOf('.');
			// dot > 0 rejects names beginning with a dot, and dot < length - 1 rejects a trailing
			// dot with no suffix.
			if (dot > 0 && dot < name.length() - 1) {
				String suffix = name.substring(dot + 1).toLowerCase();
				if ("txt".equals(suffix)) {
					return true;
				}
				else if ("html".equals(suffix)) {
					return true;
				}
				else if ("png".equals(suffix)) {
					return true;
				}
			}
		}
		return false;
	}
}
}
