package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

/**
 * This class implements an ACNET replier that delivers service bindings for FTP Plot plug ins.
 */
public class FtpmanReplier extends AcnetReplier {

	private static boolean classBugs = false;

	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	/**
	 * Opened once when the class loads and shared by every replier instance; each constructor
	 * passes it to the superclass.
	 */
	private static final AcnetConnection ftpman = AcnetInterface
			.connect("FTPMAN");
	private static int numRequestsHandled = 0;
	private static int numFtpmanRequests = 0;
	private static int numFtpmanSchedulers = 0;
	private static int numLocalRefused = 0;
	private static int numCancels = 0;
	private static int numCancelNullScheduler = 0;
	private static int numUSMs = 0;
	private static int numSchedulerExceptions = 0;
	private static Exception lastSchedulerException = null;
	private static int numNewAcnetRequestExceptions = 0;
	private static Exception lastNewAcnetRequestException = null;
	private static int numCancelAcnetRequestExceptions = 0;
	private static Exception lastCancelAcnetRequestException = null;
	private static int numToStringExceptions = 0;
	private static Exception lastToStringException = null;
	
	// member data
	private FtpmanScheduler ftpmanScheduler = null;

	/**
	 * Each instance serves one conversation; newAcnetRequest returns a fresh instance to take the
	 * next one.
	 */
	public FtpmanReplier() {
		super(ftpman);
	}

	/**
	 * This method gets the Acnet connection on which this replier listens.
	 * @return an AcnetConnection The name that resolves to this pseudo-node.
	 **/
	public static AcnetConnection getAcnetConnection() {
		return ftpman;
	}

	/**
	 * This method is called when a new Acnet request is delivered to the replier.
	 * 
	 * @param conn the connection on which the message was delivered.
	 * @param info AcnetHeader describing the message.
	 * @param msg the message bytes.
	 * @param msgLen the length of the message.
	 * @param local whether the request is local.
	 * @return a new AcnetReplier to manage the conversation.
	 **/
	public AcnetReplier newAcnetRequest(AcnetConnection conn, AcnetHeader info,
			byte[] msg, int msgLen, boolean local) {
		// Counted before anything can throw, so this includes requests whose parsing or scheduling
		// failed.
		numFtpmanRequests++;
		try {
			if (classBugs)
				System.out.println("New FTPMAN ACNET request ");
			AcnetMessage message = new AcnetMessage(msg, msgLen);

			// Kept in a field so that a later cancelAcnetRequest on this same instance can stop
			// the collection the scheduler starts.
			ftpmanScheduler = new FtpmanScheduler(info, message, ftpman);

			if (classBugs)
				System.out.println("New FTPMAN ACNET request " + info
						+ ", scheduler: " + ftpmanScheduler);
			numFtpmanSchedulers++;

			numRequestsHandled++;

			// OK, we have a scheduler, kick 'er off!
			try {
				// Runs on the delivering thread. Failures here are recorded apart from failures
				// while building the message or scheduler.
				ftpmanScheduler.run();
			} catch (Exception e) {
				System.out.println("FtpmanScheduler.run() " + e);
				numSchedulerExceptions++;
				lastSchedulerException = e;
			}

		} catch (Exception e) {
			numNewAcnetRequestExceptions++;
			lastNewAcnetRequestException = e;
			System.out.println("FtpmanReplier, newAcnetRequestException: " + e);
		}

		// A new replier is returned whatever happened above, including a failed parse or run.
		return new FtpmanReplier();
	}

	/**
	 * This method is called when a USM is delivered.
	 * 
	 * @param conn the connection on which the message was delivered.
	 * @param info AcnetHeader describing the message.
	 * @param msg the message bytes.
	 * @param msgLen the length of the message.
	 **/
	public void newAcnetUSM(AcnetConnection conn, AcnetHeader info,
			byte[] msg, int msgLen) {
		// Only counted and logged; no reply is sent.
		numUSMs++;

		// We don't expect USMs here -- just reporting!
		System.out.println("Unexpected FTPMAN Acnet USM");
	}

	/**
	 * This method is called when the Task component of an ACNET address
	 * associated with this replier no longer has the address. Normally raised
	 * because the requesting task is no longer around.
	 * 
	 * @param conn the connection on which the cancel was delivered.
	 * @param info AcnetHeader describing the request being cancelled.
	 **/
	public void cancelAcnetRequest(AcnetConnection conn, AcnetHeader info) {
		numCancels++;
		try {
			if (classBugs)
				System.out.println("FTPMAN ACNET cancel " + info);

			// A cancel can reach an instance that never took a request, or one whose scheduler an
			// earlier cancel already cleared. Both cases are only counted.
			if (ftpmanScheduler == null) {
				System.out.println("ftpmanScheduler cannot cancel, don't seem to have a scheduler");
				numCancelNullScheduler++;
				return;
			}

			// Passes false and 0 as the error flag and status, so this is treated as a plain
			// cancel rather than an error.
			ftpmanScheduler.cancelDataCollection(false, 0);
			// OK, now dispose of this scheduler!
			ftpmanScheduler = null;

		} catch (Exception e) {
			numCancelAcnetRequestExceptions++;
			lastCancelAcnetRequestException = e;
			System.out.println("FtpmanReplier, cancelAcnetRequestException: "
					+ e);
		}
	}

	/**
	 * This method computes the string representation of this object.
	 * 
	 * @return String the objects String representation.
	 **/
	public String toString() {
		return "FtpmanReplier";
	}

	/**
	 * We have a class scope boolean variable for debugging messages.
	 ***/

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean v) {
		classBugs = v;
	}

	/**
	 * Builds a CRLF-separated report that lists only nonzero counters and exceptions that are set.
	 * This call is counted first, so numReportStatistics is at least 1 in its own output.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer s = new StringBuffer();

		s.append("\r\nFtpmanReplier:");
		if (numRequestsHandled != 0) {
			s.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
		}
		if (numFtpmanRequests != 0) {
			s.append("\r\n\tnumFtpmanRequests: " + numFtpmanRequests);
		}
		if (numFtpmanSchedulers != 0) {
			s.append("\r\n\tnumFtpmanSchedulers: " + numFtpmanSchedulers);
		}
		if (numLocalRefused != 0) {
			s.append("\r\n\tnnumLocalRefused: " + numLocalRefused);
		}
		if (numCancels != 0) {
			s.append("\r\n\tnumCancels: " + numCancels);
		}
		if (numCancelNullScheduler != 0) {
			s.append("\r\n\tnumCancelNullScheduler: "
					+ numCancelNullScheduler);
		}
		if (numUSMs != 0) {
			s.append("\r\n\tnumUSMs: " + numUSMs);
		}
		if (numSchedulerExceptions != 0) {
			s.append("\r\n\tnumSchedulerExceptions: "
					+ numSchedulerExceptions);
		}
		if (lastSchedulerException != null) {
			s.append("\r\n\tnlastSchedulerException: "
					+ lastSchedulerException);
		}

		if (numNewAcnetRequestExceptions != 0) {
			s.append("\r\n\tnumNewAcnetRequestExceptions: "
					+ numNewAcnetRequestExceptions);
		}
		if (lastNewAcnetRequestException != null) {
			s.append("\r\n\tlastNewAcnetRequestException: "
					+ lastNewAcnetRequestException);
		}

		if (numCancelAcnetRequestExceptions != 0) {
			s.append("\r\n\tnumCancelAcnetRequestExceptions: "
					+ numCancelAcnetRequestExceptions);
		}
		if (lastCancelAcnetRequestException != null) {
			s.append("\r\n\tlastCancelAcnetRequestException: "
					+ lastCancelAcnetRequestException);
		}
		if (numToStringExceptions != 0) {
			s.append("\r\n\tnumToStringExceptions: "
					+ numToStringExceptions);
		}
		if (lastToStringException != null) {
			s.append("\r\n\tlastToStringException: "
					+ lastToStringException);
		}

		if (lastClearedStatistics != null) {
			s
					.append("\r\n\tlastClearedStatistics: "
							+ lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			s.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}

		s.append("\r\n");

		return s.toString();
	}

	/**
	 * Resets every counter and stored exception except numReportStatistics, which keeps counting
	 * across clears.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numRequestsHandled = 0;
		numFtpmanRequests = 0;
		numFtpmanSchedulers = 0;
		numLocalRefused = 0;
		numCancels = 0;
		numCancelNullScheduler = 0;
		numUSMs = 0;
		numSchedulerExceptions = 0;
		lastSchedulerException = null;

		numNewAcnetRequestExceptions = 0;
		lastNewAcnetRequestException = null;

		numCancelAcnetRequestExceptions = 0;
		lastCancelAcnetRequestException = null;

		numToStringExceptions = 0;
		lastToStringException = null;
	}
}
