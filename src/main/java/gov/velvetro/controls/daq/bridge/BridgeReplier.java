/*
 * Handles requests that arrive on the ACNET name BRIDGE. Each new request gets a BridgeScheduler
 * built from the header and buffer over the shared static connection, which runs to completion on
 * the calling thread, and a new BridgeReplier is returned. A cancel is passed to the scheduler
 * held by the instance that receives it, while unsolicited messages are only counted and logged.
 * All counters and the last exceptions are static, so they add up across every instance;
 * reportStatistics reads them and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.bridge;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class BridgeReplier extends AcnetReplier {

	public static final int BRIDGE_REPLY_HEADER_LENGTH = 52;
	public static final int BRIDGE_REQUEST_HEADER_LENGTH = 40;

	/**
	 * Number of times the statistics have been reported.
	 */
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	/**
	 * Opened when the class loads and shared: the constructor registers with it, and every
	 * scheduler is handed it.
	 */
	private static AcnetConnection bridge = AcnetInterface.connect("BRIDGE");
	private static int numRequestsHandled = 0;
	private static int numBridgingRequests = 0;
	private static int numBridgingSchedulers = 0;
	private static int numCancels = 0;
	private static int numCanceledSchedulers = 0;
	private static int numUSMs = 0;
	private static Exception lastCancelException = null;
	private static int numCancelExceptions = 0;
	private static Exception lastSchedulerException = null;
	private static int numSchedulerExceptions = 0;
	/**
	 * Set only by newAcnetRequest, so it is null on an instance that has not handled a request;
	 * toString and cancelAcnetRequest check for that.
	 */
	private BridgeScheduler bridgeScheduler = null;

	/**
	 * Registers with the ACNET replier under the BRIDGE ACNET name.
	 */

	public BridgeReplier() {

		super(bridge);

	}

	public AcnetReplier newAcnetRequest(AcnetConnection connection,
			AcnetHeader header, byte[] buffer, int length, boolean mult) {

		numBridgingRequests++;

		bridgeScheduler = new BridgeScheduler(header, buffer, length, mult,
				bridge);
		numBridgingSchedulers++;

		try {

			// run() is called directly, so the request is processed before this method returns; an
			// exception is counted and kept instead of reaching the ACNET caller.
			bridgeScheduler.run();
		} catch (Exception e) {
			numSchedulerExceptions++;
			lastSchedulerException = e;
		}

		numRequestsHandled++;
		return new BridgeReplier();
	}

	public void newAcnetUSM(AcnetConnection connection, AcnetHeader header,
			byte[] buffer, int length) {
		numUSMs++;
		System.out.println("Unexpected BRIDGE ACNET usm");
	}

	public void cancelAcnetRequest(AcnetConnection connection,
			AcnetHeader header) {
		numCancels++;
		if (bridgeScheduler == null) {
			System.out
					.println("BridgeScheduler cannot cancel, don't seem to have a scheduler");
		}

		try {
			numCanceledSchedulers++;
			// Any exception from the scheduler is recorded here and not passed on to the caller.
			bridgeScheduler.cancelBridgeRequest(false, 0);
		} catch (Exception e) {
			lastCancelException = e;
			numCancelExceptions++;
		}
	}

	public String toString() {
		if (bridgeScheduler == null) {
			return null;
		} else
			return bridgeScheduler.bridgeSchedulerReport(true, true);
	}

	/**
	 * Builds a CR-LF separated report with one tab-indented line for each counter that is nonzero
	 * or exception that is non-null. For example, after one request handled without errors, the
	 * first call lists numRequestsHandled, numBridgingRequests, numBridgingSchedulers and
	 * numReportStatistics, each as 1.
	 */
	public static String reportStatistics() {

		// Incremented before the checks, so numReportStatistics always appears in the report.
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append((new StringBuilder("\r\n")).append(
				"BridgeReplier:").toString());
		if (numRequestsHandled != 0) {
			returnBuffer.append("\r\n\tnumRequestsHandled: "
					+ numRequestsHandled);
		}

		if (numBridgingRequests != 0) {
			returnBuffer.append("\r\n\tnumBridgingRequests: "
					+ numBridgingRequests);
		}
		if (numBridgingSchedulers != 0) {
			returnBuffer.append("\r\n\tnumBridgingSchedulers: "
					+ numBridgingSchedulers);
		}
		if (numCancels != 0) {
			returnBuffer.append("\r\n\tnumCancels: " + numCancels);
		}
		if (numCanceledSchedulers != 0) {
			returnBuffer.append("\r\n\tnumCanceledSchedulers: "
					+ numCanceledSchedulers);
		}
		if (numUSMs != 0) {
			returnBuffer.append("\r\n\tnumUSMs: " + numUSMs);
		}
		if (lastCancelException != null) {
			returnBuffer.append("\r\n\tlastCancelException: "
					+ lastCancelException);
		}
		if (numCancelExceptions != 0) {
			returnBuffer.append("\r\n\tnumCancelExceptions: "
					+ numCancelExceptions);
		}
		if (lastSchedulerException != null) {
			returnBuffer.append("\r\n\tlastSchedulerException: "
					+ lastSchedulerException);
		}
		if (numSchedulerExceptions != 0) {
			returnBuffer.append("\r\n\tnumSchedulerExceptions: "
					+ numSchedulerExceptions);
		}
		if (lastClearedStatistics != null) {
			returnBuffer.append("\r\n\tlastClearedStatistics: "
					+ lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			returnBuffer.append("\r\n\tnumReportStatistics: "
					+ numReportStatistics);
		}

		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}

	/**
	 * numReportStatistics is left untouched, and the clear time is stamped so later reports show
	 * when counting restarted.
	 */
	public static void clearStatistics() {

		lastClearedStatistics = new Date();
		numRequestsHandled = 0;
		numBridgingRequests = 0;
		numBridgingSchedulers = 0;
		numCancels = 0;
		numCanceledSchedulers = 0;
		numUSMs = 0;
		lastCancelException = null;
		numCancelExceptions = 0;
		lastSchedulerException = null;
		numSchedulerExceptions = 0;

	}
}
