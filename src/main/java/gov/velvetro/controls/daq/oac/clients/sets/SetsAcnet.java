/*
 * Handles one ACNET request addressed to the SETS connection; SetsAcnetReplier builds an instance
 * per request and calls run on its own thread. run rejects payloads shorter than 8 bytes and
 * otherwise reads the type code and its version. simpleReply copies a prepared buffer into a new
 * message and sends it as the reply under the stored header. Statistics are static, so they sum
 * over every request.
 */
package gov.velvetro.controls.daq.oac.clients.sets;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;

import java.util.Date;

public class SetsAcnet implements Runnable {

	private static boolean classBugs = false;

	/**
	 * Values the leading type-code int may hold; the version constants pair with them by name.
	 */
	public static final int SETS_TYPECODE_CONNECT = 1;
	public static final int SETS_TYPECODE_DISCONNECT = 2;
	public static final int SETS_TYPECODE_JOB_BEGIN = 3;
	public static final int SETS_TYPECODE_JOB_END = 4;
	public static final int SETS_TYPECODE_ACNET_CLIENT = 5;

	public static final int SETS_TYPECODE_VERSION_CONNECT = 1;
	public static final int SETS_TYPECODE_VERSION_DISCONNECT = 1;
	public static final int SETS_TYPECODE_VERSION_JOB_BEGIN = 1;
	public static final int SETS_TYPECODE_VERSION_JOB_END = 1;
	public static final int SETS_TYPECODE_VERSION_ACNET_CLIENT = 1;

	/**
	 * Counts requests under 8 bytes, which run drops without replying.
	 */
	private static int numTruncatedRequests = 0;

	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numQueued = 0;
	private static int numQueueFull = 0;
	private static int numSetsRequests = 0;
	private static int numCancels = 0;
	private static int numReplies = 0;
	private static int numNoSupport = 0;

	private AcnetHeader acnetHeader;
	private AcnetMessage msg;
	private AcnetConnection sets;

	/**
	 * Keeps the header and connection so simpleReply can address its reply to this request.
	 */
	public SetsAcnet(AcnetHeader acnetHeader, AcnetMessage request, AcnetConnection sets, Sets client) {
		this.sets = sets;
		this.acnetHeader = acnetHeader;
		this.msg = request;
	}

	public void run() {
		Thread.currentThread().setName("SetsAcnet");
		numSetsRequests++;
		int size = msg.getMessageSize();

		// Eight bytes are the two 4-byte ints read next; anything shorter is counted and dropped.
		if (size < 8) {
			numTruncatedRequests++;
			return;
		}

		// Each read moves the message position forward by one int.
		msg.getNextInt(); // type code
		msg.getNextInt(); // type code version
	}

	public void simpleReply(AcnetMessage buf, int len) {
		numReplies++;
		if (classBugs)
			System.out.println("SetsAcnet, simpleReply, length " + len + ", reply: " + buf);

		// len must not exceed buf's length, or arraycopy throws IndexOutOfBoundsException before
		// anything is sent.
		AcnetMessage response = new AcnetMessage(len);
		System.arraycopy(buf.getMessage(), 0, response.getMessage(), 0, len);

		sets.sendReply(acnetHeader, 0, response.getMessage(), len, 0, true);
	}

	/**
	 * Only counts and traces; no reply is sent here.
	 */
	public void cancelRequest() {
		numCancels++;
		if (classBugs)
			System.out.println("SetsAcnet, cancelDataCollection() ");
	}

	public String toString() {
		return ("SetsAcnet " + acnetHeader);
	}

	public static void setClassBugs(boolean f) {
		classBugs = f;
	}

	public static boolean isClassBugs() {
		return (classBugs);
	}

	/**
	 * Like the other reports, it prints only non-zero counters and non-null fields.
	 */
	public static String reportStatistics() {
		numReportStatistics++;

		StringBuffer str = new StringBuffer();
		str.append("\r\nSetsAcnet:");

		if (numSetsRequests != 0)
			str.append("\r\n\tnumSetsRequests: " + numSetsRequests);

		if (numTruncatedRequests != 0)
			str.append("\r\n\tnumTruncatedRequests: " + numTruncatedRequests);

		if (numCancels != 0)
			str.append("\r\n\tnumCancels: " + numCancels);
		if (numNoSupport != 0)
			str.append("\r\n\tnumNoSupport: " + numNoSupport);
		if (numReplies != 0)
			str.append("\r\n\tnumReplies: " + numReplies);

		if (numQueued != 0)
			str.append("\r\n\tnumQueued: " + numQueued);
		if (numQueueFull != 0)
			str.append("\r\n\tnumQueueFull: " + numQueueFull);

		if (lastClearedStatistics != null)
			str.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			str.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		str.append("\r\n");
		return (str.toString());
	}

	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numSetsRequests = 0;
		numTruncatedRequests = 0;
		numCancels = 0;
		numNoSupport = 0;
		numReplies = 0;
		numQueued = 0;
		numQueueFull = 0;
	}

}
