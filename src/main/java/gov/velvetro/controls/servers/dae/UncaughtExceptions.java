/*
 * Records uncaught exceptions in static state and reports them as text. Each call dumps the memory
 * pools and updates the count and the time. It builds a traceback string that keeps the frames
 * before the program's own code and, after that, only the program's frames. It adds that string to
 * a list capped at ten entries. The first OutOfMemoryError also sends an engine mail alert and
 * starts one restart attempt. reportStatistics prints the counters, dates and stored tracebacks,
 * and clearStatistics resets them.
 */
package gov.velvetro.controls.servers.dae;

import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.util.EngineRestart;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public class UncaughtExceptions {
	
	/**
	 * Holds at most ten traceback strings, oldest first. Both add and read happen inside a lock on
	 * this list.
	 */
	static LinkedList<String> caughtExceptionsList = new LinkedList<String>();
	static Date lastCaughtExceptionDate = null;
	static boolean classBugs = false;
	/**
	 * Counts calls to reportStatistics. clearStatistics sets it back to zero.
	 */
	static int numReportStatistics = 0;
	static int numUncaughtExceptions = 0;
	static Date lastClearedDate = null;
	/**
	 * Never reset in this class, not even by clearStatistics, so a process makes at most one
	 * automatic restart attempt.
	 */
	static boolean haveAttemptedEngineRestart = false;

	/**
	 * Takes the same parameters as Thread.UncaughtExceptionHandler.uncaughtException.
	 */
	public static void uncaughtException(Thread t, Throwable e) {
		JavaMemoryPools.dump();
		
		++numUncaughtExceptions;
		lastCaughtExceptionDate = new Date();

		System.out.println("DAE reporting uncaughtException, thread: " + t);
		e.printStackTrace();

		StringBuffer b = new StringBuffer();

		// The header holds the time, the thread and the exception. Each line ends with a CRLF and
		// a tab, so the frames sit indented under the header.
		b.append(lastCaughtExceptionDate.toString() + ", thread: "
				+ t.toString() + ", " + e.toString() + "\r\n\t");

		StackTraceElement[] caughtTraceback = e.getStackTrace();

		// writeOurStack starts true, so every frame before the first gov.velvetro.controls frame is
		// kept. After that, only those frames are kept. Frames java, gov, java, gov keep the
		// first, second and fourth.
		boolean startedOurStack = false;
		boolean writeOurStack = true;

		// Keep every frame up to the first one of ours, after that only our
		// own frames.

		for (int lineIndex = 0; lineIndex < caughtTraceback.length; ++lineIndex) {
			// Matches the package prefix anywhere in the class name, not only at its start.
			if (caughtTraceback[lineIndex].getClassName().indexOf("gov.velvetro.controls") != -1) {
				startedOurStack = true;
			}

			if (startedOurStack) {
				if (caughtTraceback[lineIndex].getClassName().indexOf("gov.velvetro.controls") != -1) {
					writeOurStack = true;
				} else {
					writeOurStack = false;
				}
			}

			if (writeOurStack) {
				b.append(caughtTraceback[lineIndex].toString() + "\r\n\t");
			}
		}

		synchronized (caughtExceptionsList) {
			// At ten entries, the oldest is removed before the add. For example, the eleventh
			// exception pushes out the first, and the list stays at ten.
			if (caughtExceptionsList.size() >= 10) {
				caughtExceptionsList.remove(0);
			}

			caughtExceptionsList.add(b.toString());
		}

		if (!haveAttemptedEngineRestart) {
			// Checks the exception's toString, which holds both its class name and its message, so
			// a match in either one counts.
			if (e.toString().indexOf("OutOfMemoryError") != -1) {
				Monitor.alertEngineMail("OutOfMemoryError restart", b.toString());

				// The flag is set before the restart starts, so a second OutOfMemoryError during
				// the restart cannot start another one.
				haveAttemptedEngineRestart = true;
				EngineRestart.attemptRestart();
			}
		}
	}

	/**
	 * Swaps in a new, empty list and resets the counters and the last time. The restart flag and
	 * classBugs are left unchanged.
	 */
	public static void clearStatistics() {
		lastClearedDate = new Date();
		caughtExceptionsList = new LinkedList<String>();
		lastCaughtExceptionDate = null;
		numReportStatistics = 0;
		numUncaughtExceptions = 0;
	}

	/**
	 * Leaves out each line whose value is zero or null. For example, right after clearStatistics
	 * only the heading and the cleared date are printed. Tracebacks are listed oldest first.
	 */
	public static String reportStatistics() {
		++numReportStatistics;

		StringBuffer b = new StringBuffer();

		b.append("\r\nUncaughtExceptions:");

		if (numUncaughtExceptions != 0) {
			b.append("\r\n\tnumUncaughtExceptions: " + numUncaughtExceptions);
		}

		if (lastCaughtExceptionDate != null) {
			b.append("\r\n\tlastCaughtExceptionDate: "
					+ lastCaughtExceptionDate);
		}

		if (lastClearedDate != null) {
			b.append("\r\n\tlastClearedDate: " + lastClearedDate);
		}

		synchronized (caughtExceptionsList) {
			if (caughtExceptionsList.size() != 0) {

				b.append("\r\n\tTracebacks:");

				Iterator<String> iter = caughtExceptionsList.iterator();

				while (iter.hasNext()) {
					b.append("\r\n\t" + iter.next());
				}
			}
		}

		return b.toString();
	}

	public static void setClassBugs(boolean classBugs) {
		UncaughtExceptions.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

}
