/*
 * MirrorAcnetReplier answers ACNET requests on the MIRROR connection. It reads a type code from
 * each request and replies with a one-short status. For type code 7 or 8 it then clears the
 * repository of the registered Mirror client. The connection and client are static, so every
 * instance shares them. Each handled request returns a fresh replier built with the no-argument
 * constructor. Static counters record activity and exceptions for reportStatistics, and
 * clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac.clients.mirror;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

/**
 * Answers ACNET requests on the 'MIRROR' connection by clearing the Mirror
 * client's repository.
 * 
 */
public class MirrorAcnetReplier extends AcnetReplier {

	private static boolean classBugs = false;

	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	/**
	 * The connection is opened once when the class initializes, and every instance passes it to
	 * its superclass.
	 */
	private static AcnetConnection mirrorConnection = AcnetInterface
			.connect("MIRROR");

	/**
	 * This is set only by the Mirror-taking constructor, and a later Mirror replaces an earlier
	 * one. If it is still null, the clear call throws inside the try, after the reply has already
	 * gone out.
	 */
	private static Mirror client;

	private static int numRequestsHandled = 0;
	private static int numMirrorAcnetRequests = 0;
	private static int numMirrorAcnets = 0;
	private static int numUSMs = 0;
	private static int numCancels = 0;
	private static int numAcnetServiceExceptions = 0;
	private static Date lastMirrorAcnetReplier = null;
	private static Exception lastAcnetServiceException = null;
	private static int numNewAcnetRequestExceptions = 0;
	private static Exception lastNewAcnetRequestException = null;

	/**
	 * Construct the MirrorAcnetReplier, using connection 'MIRROR'.
	 */
	public MirrorAcnetReplier() {
		super(mirrorConnection);
		// Only the no-argument constructor, which is used for each per-request replier, stamps
		// this time.
		lastMirrorAcnetReplier = new Date();
	}

	/**
	 * Register the Mirror client whose repository is cleared on request.
	 */
	public MirrorAcnetReplier(Mirror client) {
		super(mirrorConnection);
		MirrorAcnetReplier.client = client;
	}

	public AcnetReplier newAcnetRequest(AcnetConnection connection,
			AcnetHeader acnetRequestHeader, byte[] bytes, int length,
			boolean rpy) {

		// This is counted before parsing, so it includes requests that later fail. numMirrorAcnets
		// and numRequestsHandled rise only when the try block completes.
		numMirrorAcnetRequests++;
		try {
			if (classBugs) {
				System.out.println("New MirrorAcnetReplier ACNET request ");
			}

			AcnetMessage amRequest = new AcnetMessage(bytes, length);

			// The first short of the request is the type code; nothing else in the request is
			// read.
			int requestTypeCode = amRequest.getNextShort();
			// The reply is sized for the single short status written below.
			int replyCount = 2;
			AcnetMessage amReply = new AcnetMessage(replyCount);

			// Any other code, for example 5, gets a DAE_BUGS_TC status and leaves the repository
			// untouched.
			if (requestTypeCode != 7 && requestTypeCode != 8) {

				amReply.putNextShort((short) AcnetErrors.DAE_BUGS_TC);

				System.out.println("MirrorAcnetRequest, invalid typecode: "
						+ requestTypeCode + ", from: "
						+ acnetRequestHeader);

				mirrorConnection.sendReply(acnetRequestHeader, 0,
						amReply.getMessage(), replyCount, 0, true);
			} else {
				System.out.println("Mirror, clearing repository for: "
						+ acnetRequestHeader);

				amReply.putNextShort((short) 0);
				// The success reply is sent before the clear, so the requester sees status 0 even
				// if the clear then throws.
				mirrorConnection.sendReply(acnetRequestHeader, 0,
						amReply.getMessage(), replyCount, 0, true);
				client.getClientRepository().clearClientDataRepository();
			}

			numMirrorAcnets++;
			numRequestsHandled++;

		} catch (Exception e) {
			numNewAcnetRequestExceptions++;
			lastNewAcnetRequestException = e;
			System.out.println("MirrorAcnetReplier, newAcnetRequestException: "
					+ e);

		}

		// A new replier is returned whether or not the request succeeded.
		return new MirrorAcnetReplier();
	}

	public void newAcnetUSM(AcnetConnection mirrorConnection,
			AcnetHeader acnetUsmHeader, byte[] bytes, int length) {
		// Unsolicited messages are only counted and logged.
		numUSMs++;
		System.out.println("MirrorAcnetReplier, Unexpected USM\r\n"
				+ acnetUsmHeader);
	}

	public void cancelAcnetRequest(AcnetConnection mirrorConnection,
			AcnetHeader acnetCancelHeader) {
		// Cancels are only counted; no request state is kept to undo.
		numCancels++;
	}

	public String toString() {
		return "MirrorAcnetReplier";
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		MirrorAcnetReplier.classBugs = classBugs;
	}

	public static String reportStatistics() {
		numReportStatistics++;

		StringBuffer sb = new StringBuffer();
		sb.append("\r\nMirrorAcnetReplier:");
		if (numRequestsHandled != 0) {
			sb.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
		}
		if (numMirrorAcnetRequests != 0) {
			sb.append("\r\n\tnumMirrorAcnetRequests: "
					+ numMirrorAcnetRequests);
		}
		if (numMirrorAcnets != 0) {
			sb.append("\r\n\tnumMirrorAcnets: " + numMirrorAcnets);
		}
		if (numCancels != 0) {
			sb.append("\r\n\tnumCancels: " + numCancels);
		}
		if (numUSMs != 0) {
			sb.append("\r\n\tnumUSMs: " + numUSMs);
		}
		if (numAcnetServiceExceptions != 0) {
			sb.append("\r\n\tnumAcnetServiceExceptions: "
					+ numAcnetServiceExceptions);
		}
		if (lastAcnetServiceException != null) {
			sb.append("\r\n\tlastAcnetServiceException: "
					+ lastAcnetServiceException);
		}
		if (numNewAcnetRequestExceptions != 0) {
			sb.append("\r\n\tnumNewAcnetRequestExceptions: "
					+ numNewAcnetRequestExceptions);
		}
		if (lastNewAcnetRequestException != null) {
			sb.append("\r\n\tlastNewAcnetRequestException: "
					+ lastNewAcnetRequestException);
		}
		if (lastMirrorAcnetReplier != null) {
			sb.append("\r\n\tlastMirrorAcnetReplier: "
					+ lastMirrorAcnetReplier);
		}

		if (lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: "
					+ lastClearedStatistics);
		}

		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}

		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * numReportStatistics is not reset, and lastMirrorAcnetReplier is nulled until the next
	 * per-request replier is constructed.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numRequestsHandled = 0;
		numMirrorAcnetRequests = 0;
		numMirrorAcnets = 0;
		numCancels = 0;
		numUSMs = 0;
		numAcnetServiceExceptions = 0;
		lastAcnetServiceException = null;
		numNewAcnetRequestExceptions = 0;
		lastNewAcnetRequestException = null;
		lastMirrorAcnetReplier = null;
	}

}
