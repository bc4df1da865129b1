/*
 * Decodes one BUGS diagnostic request and answers it with a single status reply. The constructor
 * wraps the raw bytes. run checks the length and the multiple-reply flag, reads a typecode and a
 * subtypecode, and dispatches on them, printing diagnostics to standard output and replying
 * through bugsReply. Only typecode 3 is served: its subtypecodes 0 to 12 print a menu, dump engine
 * pools, forward to DataAcquisitionSupport.bugsCheck or simply acknowledge. Per-case counters are
 * static, shared by all schedulers, and read or reset through reportStatistics and
 * clearStatistics.
 */
package gov.velvetro.controls.daq.bugs;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;

import java.util.Date;

public class BugsScheduler implements Runnable {

	/**
	 * Process-wide flag, changed only through setClassBugs and read through isClassBugs.
	 */
	private static boolean classBugs = false;

	private static int numBugsRequestTruncated = 0;
	private static int numBugsTypecodeUnknown = 0;
	private static int numBugsSubtypecodeUnknown = 0;
	private static int numCase0 = 0;
	private static int numCase1 = 0;
	private static int numCase2 = 0;
	private static int numCase3 = 0;
	private static int numCase4 = 0;
	private static int numCase5 = 0;
	private static int numCase6 = 0;
	private static int numCase7 = 0;
	private static int numCase8 = 0;
	private static int numCase9 = 0;
	private static int numCase10 = 0;
	private static int numCase11 = 0;
	private static int numCase12 = 0;

	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	private AcnetHeader acnetHeader;
	private AcnetConnection bugs;
	/**
	 * Wrapped payload; run reads its two shorts in typecode-then-subtypecode order, so the order
	 * of those calls fixes which field is which.
	 */
	private AcnetMessage msg = null;
	private boolean isMult;
	/**
	 * These stay 0 until run reads them, including when run returns early on a short or
	 * multiple-reply request; toString shows them as they stand.
	 */
	private int typecode;
	private int subtypecode;
	/**
	 * Reply body for every successful case; nothing writes to it, so it always goes out as two
	 * zero bytes.
	 */
	private byte[] success = new byte[2];

	public BugsScheduler(AcnetHeader acnetHeader, byte[] msg, int stateFlags,
			boolean multReplyRequested, AcnetConnection bugs) {
		this.msg = new AcnetMessage(msg, stateFlags);
		this.bugs = bugs;
		this.acnetHeader = acnetHeader;
		isMult = multReplyRequested;
	}

	public void run() {
		// Renames whichever thread calls run, which is the replier's own calling thread when
		// BugsReplier invokes it directly; the old name is not restored.
		Thread.currentThread().setName("BugsScheduler");
		// Requests under 8 bytes are refused with -11710 before any field is read, so the two
		// short reads below have enough bytes.
		if (msg.getMessageSize() < 8) {
			numBugsRequestTruncated++;
			System.out.println("Bugs, truncated request");
			bugsReply(acnetHeader, -11710, null, 0, 0, true);
			return;
		}
		// Only single replies are served; a multiple-reply request gets status 513 and nothing
		// more is decoded.
		if (isMult) {
			System.out
					.println("Bugs, multiple reply requests are not supported");
			bugsReply(acnetHeader, 513, null, 0, 0, true);
			return;
		}
		{
			typecode = msg.getNextShort();
			subtypecode = msg.getNextShort();
			switch (typecode) {
			case 3:
				// Fetched once for the whole typecode, though only subtypecodes 2 to 5 use it, and
				// each of them passes its own subtypecode to bugsCheck.
				DataAcquisitionSupport bugsEntry = DataAcquisitionSupport
						.getBugsEntry();
				switch (subtypecode) {
				case 0:
					numCase0++;
					System.out.println("Bugs 0, ping.  Other typecodes:");
					System.out
							.println("Bugs 1, fileDump, noRMI; may time out(1 -49) as this takes about 10 seconds to complete");
					System.out
							.println("Bugs 2, DataAcquistionSupport.bugsCheck variables");
					System.out
							.println("Bugs 3, DataAcquistionSupport.bugsCheck reportStatistics");
					System.out
							.println("Bugs 4, DataAcquistionSupport.bugsCheck classBugs on");
					System.out
							.println("Bugs 5, DataAcquistionSupport.bugsCheck classBugs off");
					System.out
							.println("Bugs 6, Runtime.traceMethodCalls(on)");
					System.out
							.println("Bugs 7, Runtime.traceMethodCalls(off)");
					System.out
							.println("Bugs 8, Runtime.traceInstructions(on)");
					System.out
							.println("Bugs 9, Runtime.traceInstructions(off)");
					System.out.println("Bugs 10, ping");
					System.out.println("Bugs 11, ping");
					System.out.println("Bugs 12, ping");
					// Every success reply uses status 0, the 2-byte array, 2 in the stateFlags
					// slot and nonPending true, so this one reply finishes the request.
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				// The dump runs on this thread, so the reply is sent only after
				// localFileEnginePools returns; the menu text warns this can take about ten
				// seconds.
				case 1:
					numCase1++;
					System.out.println("Bugs 1, fileDump, noRMI");
					System.out
							.println(DataAcquisitionSupport.localFileEnginePools("Bugs"));
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 2:
					numCase2++;
					System.out
							.println("Bugs 2, DataAcquistionSupport.bugsCheck variables");
					System.out.println(bugsEntry.bugsCheck(subtypecode));
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 3:
					numCase3++;
					System.out
							.println("Bugs 3, DataAcquistionSupport.bugsCheck entry point times");
					System.out.println(bugsEntry.bugsCheck(subtypecode));
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 4:
					numCase4++;
					System.out
							.println("Bugs 4, DataAcquistionSupport.bugsCheck classBugs on");
					System.out.println(bugsEntry.bugsCheck(subtypecode));
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 5:
					numCase5++;
					System.out
							.println("Bugs 5, DataAcquistionSupport.bugsCheck classBugs off");
					System.out.println(bugsEntry.bugsCheck(subtypecode));
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 6:
					numCase6++;
					System.out.println("Bugs 6, Runtime.traceMethodCalls(on)");
					// Runtime.traceMethodCalls is gone from the JDK (it never did anything); nothing to switch.
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 7:
					numCase7++;
					System.out.println("Bugs 7, Runtime.traceMethodCalls(off)");
					// Runtime.traceMethodCalls is gone from the JDK (it never did anything); nothing to switch.
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 8:
					numCase8++;
					System.out.println("Bugs 8, Runtime.traceInstructions(on)");
					// Runtime.traceInstructions is gone from the JDK (it never did anything); nothing to switch.
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 9:
					numCase9++;
					System.out
							.println("Bugs 9, Runtime.traceInstructions(off)");
					// Runtime.traceInstructions is gone from the JDK (it never did anything); nothing to switch.
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 10:
					numCase10++;
					System.out.println("Bugs 10, ping");
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 11:
					numCase11++;
					System.out.println("Bugs 11, ping");
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				case 12:
					numCase12++;
					System.out.println("Bugs 12, ping");
					bugsReply(acnetHeader, 0, success, 2, 0, true);
					break;
				// An unknown subtypecode under typecode 3 and an unknown typecode both reply
				// -11966 and log the header, but each bumps its own counter.
				default:
					numBugsSubtypecodeUnknown++;
					System.out.println("numBugsSubtypecodeUnknown, tc: "
							+ typecode + ", stc: " + subtypecode + ", "
							+ acnetHeader);
					bugsReply(acnetHeader, -11966, null, 0, 0,
							true);
				}
				break;
			default:
				numBugsTypecodeUnknown++;
				System.out.println("Bugs, unknown, tc: " + typecode + ", stc: "
						+ subtypecode + ", " + acnetHeader);
				bugsReply(acnetHeader, -11966, null, 0, 0, true);
			}
		}

		return;
	}

	/**
	 * For a USM header nothing is sent and 0 is returned; otherwise the connection's sendReply
	 * result is returned, which run ignores.
	 */
	public int bugsReply(AcnetHeader acnetHeader, int errorStatus, byte[] msg,
			int stateFlags, int dataType, boolean nonPending) {

		if (acnetHeader.isUsm())
			return 0;

		return bugs.sendReply(acnetHeader, errorStatus, msg, stateFlags,
				dataType, nonPending);
	}

	/**
	 * Ignores both arguments and returns true without touching any state; BugsReplier counts the
	 * call either way.
	 */
	public boolean cancelBugsRequest(boolean lockTakeable, int driverID) {
		return true;
	}

	/**
	 * Includes the header so that output from BugsReplier.toString identifies the request.
	 */
	public String toString() {
		return "BugsScheduler, typecode: " + typecode + ", subtypecode: "
				+ subtypecode + ", " + acnetHeader;
	}

	public static void setClassBugs(boolean classBugs) {
		BugsScheduler.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Same layout as BugsReplier.reportStatistics: a heading, then only nonzero counters and the
	 * clear time if one is set, each on a CRLF line with a leading tab. Its own
	 * numReportStatistics is incremented first, so it always appears. For example, after three
	 * menu requests (subtypecode 0) the body lists numCase0: 3, then numReportStatistics: 1.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nBugsScheduler:");
		if (numCase0 != 0)
			sb.append("\r\n\tnumCase0: " + numCase0);
		if (numCase1 != 0)
			sb.append("\r\n\tnumCase1: " + numCase1);
		if (numCase2 != 0)
			sb.append("\r\n\tnumCase2: " + numCase2);
		if (numCase3 != 0)
			sb.append("\r\n\tnumCase3: " + numCase3);
		if (numCase4 != 0)
			sb.append("\r\n\tnumCase4: " + numCase4);
		if (numCase5 != 0)
			sb.append("\r\n\tnumCase5: " + numCase5);
		if (numCase6 != 0)
			sb.append("\r\n\tnumCase6: " + numCase6);
		if (numCase7 != 0)
			sb.append("\r\n\tnumCase7: " + numCase7);
		if (numCase8 != 0)
			sb.append("\r\n\tnumCase8: " + numCase8);
		if (numCase9 != 0)
			sb.append("\r\n\tnumCase9: " + numCase9);
		if (numCase10 != 0)
			sb.append("\r\n\tnumCase10: " + numCase10);
		if (numCase11 != 0)
			sb.append("\r\n\tnumCase11: " + numCase11);
		if (numCase12 != 0)
			sb.append("\r\n\tnumCase12: " + numCase12);
		if (numBugsTypecodeUnknown != 0)
			sb.append("\r\n\tnumBugsTypecodeUnknown: "
					+ numBugsTypecodeUnknown);
		if (numBugsSubtypecodeUnknown != 0)
			sb.append("\r\n\tnumBugsSubtypecodeUnknown: "
					+ numBugsSubtypecodeUnknown);
		if (lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: "
					+ lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Records when the clearing happened and zeroes the case and unknown-code counters;
	 * numReportStatistics keeps running.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numCase0 = 0;
		numCase1 = 0;
		numCase2 = 0;
		numCase3 = 0;
		numCase4 = 0;
		numCase5 = 0;
		numCase6 = 0;
		numCase7 = 0;
		numCase8 = 0;
		numCase9 = 0;
		numCase10 = 0;
		numCase11 = 0;
		numCase12 = 0;
		numBugsTypecodeUnknown = 0;
		numBugsSubtypecodeUnknown = 0;
	}
}
