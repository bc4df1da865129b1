/*
 * Receives ACNET requests on the connection opened under the name "LJOAC" and hands each one to a
 * new LjAcnet, which parses it and sends the reply, while keeping static counters of requests,
 * unexpected USMs and cancels, and caught exceptions. The connection and the Ljoac client are
 * static, so every replier instance shares them. For each request, newAcnetRequest wraps the raw
 * bytes, builds the LjAcnet, runs it on the calling thread and then returns a fresh replier.
 * reportStatistics and clearStatistics expose and reset the counters as text.
 */
package gov.velvetro.controls.daq.oac.clients.ljoac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

/**
 * This class creates a LjAcnet for each LJ service requested. The
 * LjAcnetReplier class is the LJ ACNET interface to the OAC.
 */
public class LjAcnetReplier extends AcnetReplier {

	private static boolean classBugs = false;

	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	private static AcnetConnection ljConnection;
	private static Ljoac client;

	private static int numRequestsHandled = 0;
	private static int numLjAcnetRequests = 0;
	private static int numLjAcnets = 0;
	private static int numUSMs = 0;
	private static int numCancels = 0;
	private static int numAcnetServiceExceptions = 0;
	private static Date lastLjAcnetReplier = null;
	private static Exception lastAcnetServiceException = null;
	private static int numNewAcnetRequestExceptions = 0;
	private static Exception lastNewAcnetRequestException = null;
	private static int numCancelAcnetRequestExceptions = 0;
	private static Exception lastCancelAcnetRequestException = null;
	private static int numToStringExceptions = 0;
	private static Exception lastToStringException = null;

	private LjAcnet ljAcnet = null;

	static
	{
		// Runs once when the class loads, before any constructor, so both constructors can pass
		// this shared connection to the superclass.
		ljConnection = AcnetInterface.connect("LJOAC");
	}

	public LjAcnetReplier() {
		super(ljConnection);
		// Only the no-argument constructor records this time, so the value changes each time
		// newAcnetRequest returns a new replier.
		lastLjAcnetReplier = new Date();
	}

	/**
	 * Create an LjAcnetReplier.
	 * 
	 * @param client
	 *            The Ljoac instance passed on to each LjAcnet.
	 */
	public LjAcnetReplier(Ljoac client) {
		super(ljConnection);
		// The client is static, so setting it here also applies to the repliers that
		// newAcnetRequest creates with the no-argument constructor; requests handled before this
		// runs give LjAcnet whatever client was set before.
		LjAcnetReplier.client = client;
	}

	/**
	 * Handle a received request with a new LjAcnet.
	 */
	@Override
	public AcnetReplier newAcnetRequest(AcnetConnection requestConnection,
		AcnetHeader acnetHeader, byte[] message,
		int sizeOfMessage, boolean more) {
		// Counted before the try, so this count exceeds numLjAcnets by the number of requests
		// whose wrapping or construction threw.
		numLjAcnetRequests++;
		try {
			if (classBugs)
				System.out.println("New LjAcnetReplier ACNET request ");
			AcnetMessage msg = new AcnetMessage(message, sizeOfMessage);

			// The handler gets the static connection, not requestConnection, so replies always go
			// out on the LJOAC connection.
			ljAcnet = new LjAcnet(acnetHeader, msg, ljConnection, client);
			if (classBugs)
				System.out.println("LjAcnetReplier ACNET request " + acnetHeader
						+ ", ACNET service: " + ljAcnet);
			numLjAcnets++;
			numRequestsHandled++;
			try {
				// run() is called directly rather than on a new thread, so the reply is sent
				// before this method returns.
				ljAcnet.run();
			} catch (Exception e) {
				System.out.println("LjAcnet.run() " + e);
				// Prints the stack trace only for the first failure since statistics were last
				// cleared; later failures print one line each, and only the latest is kept.
				if (numAcnetServiceExceptions == 0)
					e.printStackTrace();
				numAcnetServiceExceptions++;
				lastAcnetServiceException = e;
			}
		} catch (Exception e) {
			numNewAcnetRequestExceptions++;
			lastNewAcnetRequestException = e;
			System.out.println("LjAcnetReplier, newAcnetRequestException: " + e);
		}
		// Returned on every path, including after an exception; the new instance's ljAcnet is null
		// until it handles a request itself.
		return new LjAcnetReplier();
	}

	/**
	 * A USM was recieved. We do not know what to do with it. Print it out for
	 * information.
	 */
	@Override
	public void newAcnetUSM(AcnetConnection to, AcnetHeader acnetHeader,
			byte[] message, int sizeOfMessage) {
		numUSMs++;
		System.out.println("LjAcnetReplier, Unexpected USM\r\n" + acnetHeader);
	}

	/**
	 * A cancel is not expected. Count it and print it out for information.
	 */
	@Override
	public void cancelAcnetRequest(AcnetConnection requestConnection,
			AcnetHeader acnetHeader) {
		numCancels++;
		System.out.println("LjAcnetReplier, Unexpected cancelAcnetRequest\r\n"
				+ acnetHeader);
	}

	/**
	 * Build a toString data description.
	 */
	@Override
	public String toString() {
		try {
			if (ljAcnet == null)
				return (null);
			// Returns null for a replier that has not handled a request, such as the one
			// newAcnetRequest returns.
			return (ljAcnet.toString());
		} catch (Exception e) {
			numToStringExceptions++;
			lastToStringException = e;
			return ("LjAcnetReplier, toString exception: " + e);
		}
	}

	public static boolean isClassBugs() {
		return (classBugs);
	}

	public static void setClassBugs(boolean classBugs) {
		LjAcnetReplier.classBugs = classBugs;
	}

	/**
	 * Report statistics to a buffer.
	 */
	public static String reportStatistics() {
		// Incremented before the checks, so the numReportStatistics line always appears in the
		// report.
		++numReportStatistics;
		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\nLjAcnetReplier:");
		// Each line is added only when its counter is non-zero or its value is non-null, so after
		// clearStatistics the report shows only the clear time and the report count.
		if (numRequestsHandled != 0)
			buffer.append("\r\n\tnumRequestsHandled: "
					+ numRequestsHandled);
		if (numLjAcnetRequests != 0)
			buffer.append("\r\n\tnumLjAcnetRequests: "
					+ numLjAcnetRequests);
		if (numLjAcnets != 0)
			buffer.append("\r\n\tnumLjAcnets: " + numLjAcnets);
		if (numCancels != 0)
			buffer.append("\r\n\tnumCancels: " + numCancels);
		if (numUSMs != 0)
			buffer.append("\r\n\tnumUSMs: " + numUSMs);
		if (numAcnetServiceExceptions != 0)
			buffer
					.append("\r\n\tnumAcnetServiceExceptions: "
							+ numAcnetServiceExceptions);
		if (lastAcnetServiceException != null)
			buffer.append("\r\n\tlastAcnetServiceException: "
					+ lastAcnetServiceException);
		if (numNewAcnetRequestExceptions != 0)
			buffer
					.append("\r\n\tnumNewAcnetRequestExceptions: "
							+ numNewAcnetRequestExceptions);
		if (lastNewAcnetRequestException != null)
			buffer.append("\r\n\tlastNewAcnetRequestException: "
					+ lastNewAcnetRequestException);
		if (numCancelAcnetRequestExceptions != 0)
			buffer.append("\r\n\tnumCancelAcnetRequestExceptions: "
					+ numCancelAcnetRequestExceptions);
		if (lastCancelAcnetRequestException != null)
			buffer.append("\r\n\tlastCancelAcnetRequestException: "
					+ lastCancelAcnetRequestException);
		if (numToStringExceptions != 0)
			buffer
					.append("\r\n\tnumToStringExceptions: "
							+ numToStringExceptions);
		if (lastToStringException != null)
			buffer.append("\r\n\tlastToStringException: "
					+ lastToStringException);
		if (lastLjAcnetReplier != null)
			buffer.append("\r\n\tlastLjAcnetReplier: "
					+ lastLjAcnetReplier);
		if (lastClearedStatistics != null)
			buffer.append("\r\n\tlastClearedStatistics: "
					+ lastClearedStatistics);
		if (numReportStatistics != 0)
			buffer.append("\r\n\tnumReportStatistics: "
					+ numReportStatistics);
		buffer.append("\r\n");
		return (buffer.toString());
	}

	/**
	 * Clear statistics.
	 */
	public static void clearStatistics() {
		// numReportStatistics is not reset here, so it counts reports across clears.
		lastClearedStatistics = new Date();
		numRequestsHandled = 0;
		numLjAcnetRequests = 0;
		numLjAcnets = 0;
		numCancels = 0;
		numUSMs = 0;
		numAcnetServiceExceptions = 0;
		lastAcnetServiceException = null;
		numNewAcnetRequestExceptions = 0;
		lastNewAcnetRequestException = null;
		numCancelAcnetRequestExceptions = 0;
		lastCancelAcnetRequestException = null;
		numToStringExceptions = 0;
		lastToStringException = null;
		lastLjAcnetReplier = null;
	}
}
