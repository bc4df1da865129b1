/*
 * Accepts requests, unsolicited messages (USMs) and cancels on the ACNET connection opened as
 * "BUGS", and hands each request or USM to a new BugsScheduler. The scheduler runs to completion
 * on the calling thread. Counters and the last exceptions sit in static fields shared by every
 * instance, so reportStatistics and clearStatistics cover all traffic through the class. Each
 * instance keeps only the scheduler it built most recently, and cancelAcnetRequest and toString
 * act on that one.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;

import java.util.Date;

public class BugsReplier extends AcnetReplier {

	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	/**
	 * Opened once when the class initializes. It is passed to the superclass constructor and to
	 * every scheduler, which sends its replies through it.
	 */
	private static AcnetConnection bugs = AcnetInterface.connect("BUGS");
	private static int numRequestsHandled = 0;
	private static int numBugsRequests = 0;
	private static int numBugsSchedulers = 0;
	private static int numCancels = 0;
	private static int numCanceledSchedulers = 0;
	private static int numUSMs = 0;

	private static Exception lastCancelException = null;
	private static int numCancelExceptions = 0;
	private static Exception lastSchedulerException = null;
	private static int numSchedulerExceptions = 0;

	private BugsScheduler bugsScheduler = null;
	private static DaqUser bugsUser = null;

	{
		// The static user is looked up only while it is still null, so only the first construction
		// calls DaqWho.
		if (bugsUser == null)
			bugsUser = DaqWho.getEngineDaqUser("BugsScheduler");
	}

	public BugsReplier() {
		super(bugs);
	}

	/**
	 * Builds a scheduler and runs it here before returning. Any exception from run is counted and
	 * stored rather than rethrown. numRequestsHandled is bumped after the try, so failed runs
	 * count too. The returned replier starts with no scheduler, while the one just built stays on
	 * this instance.
	 */
	public AcnetReplier newAcnetRequest(AcnetConnection parent,
			AcnetHeader acnetHeader, byte[] msg, int stateFlags,
			boolean multReplyRequested) {
		numBugsRequests++;
		bugsScheduler = new BugsScheduler(acnetHeader, msg, stateFlags,
				multReplyRequested, bugs);
		numBugsSchedulers++;
		try {
			bugsScheduler.run();
		} catch (Exception e) {
			numSchedulerExceptions++;
			lastSchedulerException = e;
		}
		numRequestsHandled++;
		return new BugsReplier();
	}

	/**
	 * Works like a request, but multiple replies are never requested and numRequestsHandled is
	 * left alone; the scheduler's bugsReply sends nothing for a USM header.
	 */
	public void newAcnetUSM(AcnetConnection parent, AcnetHeader acnetHeader,
			byte[] msg, int stateFlags) {
		numUSMs++;
		bugsScheduler = new BugsScheduler(acnetHeader, msg, stateFlags, false,
				bugs);
		numBugsSchedulers++;
		try {
			bugsScheduler.run();
		} catch (Exception e) {
			numSchedulerExceptions++;
			lastSchedulerException = e;
		}
	}

	public void cancelAcnetRequest(AcnetConnection parent,
			AcnetHeader acnetHeader) {
		numCancels++;
		if (bugsScheduler == null)
			System.out
					.println("BugsScheduler cannot cancel, don't seem to have a scheduler");
		try {
			// Counted before the call, so a cancel whose call throws adds to this counter and to
			// numCancelExceptions.
			numCanceledSchedulers++;
			bugsScheduler.cancelBugsRequest(false, 0);
		} catch (Exception e) {
			lastCancelException = e;
			numCancelExceptions++;
		}
	}

	public String toString() {
		if (bugsScheduler == null)
			return null;
		return bugsScheduler.toString();
	}

	/**
	 * Lists only nonzero counters and the exceptions that are set, each on a CRLF line with a tab.
	 * numReportStatistics is bumped first, so it always appears. For example, after two clean
	 * requests the report lists numRequestsHandled 2, numBugsRequests 2, numBugsSchedulers 2 and
	 * numReportStatistics 1.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nBugsReplier:");
		if (numRequestsHandled != 0)
			sb.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
		if (numBugsRequests != 0)
			sb.append("\r\n\tnumBugsRequests: " + numBugsRequests);
		if (numBugsSchedulers != 0)
			sb.append("\r\n\tnumBugsSchedulers: " + numBugsSchedulers);
		if (numCancels != 0)
			sb.append("\r\n\tnumCancels: " + numCancels);
		if (numCanceledSchedulers != 0)
			sb.append("\r\n\tnumCanceledSchedulers: " + numCanceledSchedulers);
		if (numUSMs != 0)
			sb.append("\r\n\tnumUSMs: " + numUSMs);
		if (lastCancelException != null)
			sb.append("\r\n\tlastCancelException: " + lastCancelException);
		if (numCancelExceptions != 0)
			sb.append("\r\n\tnumCancelExceptions: " + numCancelExceptions);
		if (lastSchedulerException != null)
			sb.append("\r\n\tlastSchedulerException: " + lastSchedulerException);
		if (numSchedulerExceptions != 0)
			sb.append("\r\n\tnumSchedulerExceptions: " + numSchedulerExceptions);
		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * numReportStatistics is not reset, so it keeps counting across clears.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numRequestsHandled = 0;
		numBugsRequests = 0;
		numBugsSchedulers = 0;
		numCancels = 0;
		numCanceledSchedulers = 0;
		numUSMs = 0;
		lastCancelException = null;
		numCancelExceptions = 0;
		lastSchedulerException = null;
		numSchedulerExceptions = 0;
	}
}
