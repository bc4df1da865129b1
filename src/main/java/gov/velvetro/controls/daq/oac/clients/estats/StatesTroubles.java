/*
 * Counts state-error reports from nodes as retries or failures and rolls those counts through
 * recent, hourly, daily, yesterday and all-time totals. Each constructed report only increments a
 * recent counter. minuteWake moves recent into hour and may send an alert mail. onTheHour moves
 * hour into daily and, at hour 0, daily into yesterday and yesterday into the all-time total. All
 * counters are static and shared.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.util.Date;
import java.util.LinkedList;

public class StatesTroubles {
	private static boolean classBugs = false;
	
	protected static LinkedList<StatesTroubles> queuedStatesTroubles = null;

	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	private static int numQueueRemove = 0;
	
	private static int recentErrorRetry = 0;
	private static int recentErrorFailure = 0;
	private static int hourErrorRetry = 0;
	private static int hourErrorFailure = 0;
	private static int dailyErrorRetry = 0;
	private static int dailyErrorFailure = 0;
	private static int yesterdayErrorRetry = 0;
	private static int yesterdayErrorFailure = 0;
	private static int allErrorRetry = 0;
	private static int allErrorFailure = 0;
	
	/**
	 * Time of the last alert mail in milliseconds; starting at 0 lets the first minute with a
	 * failure send mail at once.
	 */
	private static long lastEmailTime = 0;

	/**
	 * Reads an int error code and then a boolean, in that order; true counts as a failure and
	 * false as a retry. The printed time is the local receipt time.
	 */
	public StatesTroubles(int node, int trunk, AcnetNodeInfo aNodeInfo, AcnetMessage aMessage) {
		int error = aMessage.getNextInt();
		boolean givingUp = aMessage.getNextBoolean();
		Date when = new Date();
		// Only the low 16 bits of the error are printed in hex, so an error of -1 shows as ffff.
		System.out.println("StatesTroubles, " + aNodeInfo + ", error: " + Integer.toHexString(error & 0XFFFF) + ", givingUp: " + givingUp + ", at " + when);

		if (givingUp) {
			++recentErrorFailure;
		} else {
			++recentErrorRetry;
		}
	}
	
	public String toString() {
		String answer = "StatesTroubles, ";
		return answer;
	}

	public static void minuteWake() {
		// mail at most once every 15 minutes while failures occur
		if ((recentErrorFailure != 0) && ((System.currentTimeMillis() - lastEmailTime) > (1000 * 60 * 15))) {
			lastEmailTime = System.currentTimeMillis();
			// The report is built before the recent counters are folded in, so the mail still
			// shows the recent failures that triggered it.
			Monitor.alertEngineMail("StatesTroubles", reportStatistics());
		}

		// Recent counts move into the hour totals and are zeroed on every call, so recent covers
		// only reports since the previous call.
		hourErrorRetry += recentErrorRetry;
		hourErrorFailure += recentErrorFailure;

		recentErrorRetry = 0;
		recentErrorFailure = 0;
	}
	
	/**
	 * At hour 0 the last hour is first added into daily and only then does daily become yesterday,
	 * so the closing hour counts toward the day just ended. Example: daily 5, yesterday 2 and all
	 * 10 at hour 0 give all 12, yesterday 5 and daily 0.
	 */
	public static void onTheHour(int hour) {
		dailyErrorRetry += hourErrorRetry;
		dailyErrorFailure += hourErrorFailure;

		hourErrorRetry = 0;
		hourErrorFailure = 0;

		if (hour == 0) {
			allErrorRetry += yesterdayErrorRetry;
			allErrorFailure += yesterdayErrorFailure;

			yesterdayErrorRetry = dailyErrorRetry;
			yesterdayErrorFailure = dailyErrorFailure;

			dailyErrorRetry = 0;
			dailyErrorFailure = 0;
		}
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	public static void setClassBugs(boolean newClassBugs) {
		classBugs = newClassBugs;
	}
	
	/**
	 * Lists only nonzero values under a fixed header; the call count is incremented before it is
	 * printed.
	 */
	public static String reportStatistics() {
		++numReportStatistics;

		StringBuffer answer = new StringBuffer();
		
		answer.append("\r\n" + "StatesTroubles:");

		if (recentErrorRetry != 0) {
			answer.append("\r\n\t" + "recentErrorRetry: " + recentErrorRetry);
		}

		if (recentErrorFailure != 0) {
			answer.append("\r\n\t" + "recentErrorFailure: " + recentErrorFailure);
		}

		if (hourErrorRetry != 0) {
			answer.append("\r\n\t" + "hourErrorRetry: " + hourErrorRetry);
		}

		if (hourErrorFailure != 0) {
			answer.append("\r\n\t" + "hourErrorFailure: " + hourErrorFailure);
		}

		if (dailyErrorRetry != 0) {
			answer.append("\r\n\t" + "dailyErrorRetry: " + dailyErrorRetry);
		}

		if (dailyErrorFailure != 0) {
			answer.append("\r\n\t" + "dailyErrorFailure: " + dailyErrorFailure);
		}

		if (yesterdayErrorRetry != 0) {
			answer.append("\r\n\t" + "yesterdayErrorRetry: " + yesterdayErrorRetry);
		}

		if (yesterdayErrorFailure != 0) {
			answer.append("\r\n\t" + "yesterdayErrorFailure: " + yesterdayErrorFailure);
		}

		if (allErrorRetry != 0) {
			answer.append("\r\n\t" + "allErrorRetry: " + allErrorRetry);
		}

		if (allErrorFailure != 0) {
			answer.append("\r\n\t" + "allErrorFailure: " + allErrorFailure);
		}

		if (numQueueRemove != 0)
		{
			answer.append("\r\n\t" + "numQueueRemove: " + numQueueRemove);
		}
		if (lastClearedStatistics != null) {
			answer.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			answer.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);
		}
		return answer.toString();
	}
	
	/**
	 * The header is fixed; the statistics are appended only when doReportStatistics is true.
	 */
	public static String dumpPools(boolean doQueue, boolean doDetail, boolean doReport, boolean doESP, boolean doInstanceDetailsInReport, boolean doReportStatistics, boolean doAlways, boolean doDescribeStatistics) {
		StringBuffer answer = new StringBuffer();
		answer.append("StatesTroubles[entries][details][stats][ping][clock][periodic][empty]" + ":");
		if (doReportStatistics) {
			answer.append("\r\n" + reportStatistics());
		}
		answer.append("\r\n");
		return answer.toString();
	}

	/**
	 * Also resets lastEmailTime, so the next minute with a failure sends mail immediately;
	 * numReportStatistics is kept.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numQueueRemove = 0;
		
		recentErrorRetry = 0;
		recentErrorFailure = 0;
		hourErrorRetry = 0;
		hourErrorFailure = 0;
		dailyErrorRetry = 0;
		dailyErrorFailure = 0;
		yesterdayErrorRetry = 0;
		yesterdayErrorFailure = 0;
		allErrorRetry = 0;
		allErrorFailure = 0;
		
		lastEmailTime = 0;

	}
	
}
