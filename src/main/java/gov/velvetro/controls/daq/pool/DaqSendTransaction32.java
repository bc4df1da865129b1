/*
 * Builds, sends and answers one ACNET data-acquisition request for a single front end on behalf of
 * a DaqRequestList32. The constructor picks a connection and error reporter by event type and
 * writes the request header. add() appends item entries while it keeps request and reply sizes,
 * and requestTransmit() and update() lead to transmit(), which snapshots the list's items and
 * sends. replyReceive() checks the reply's id, status and length, corrects its cycle, collection
 * and reply timestamps, and splits it into per-item status and data for a retry manager or each
 * item's receiver. replyTimeout() retransmits or fails the items, cancel() tears down this
 * transaction and any chain of superceded ones, and static counters shared by every instance feed
 * reportStatistics().
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.Gets32TimestampContext;
import gov.velvetro.controls.daq.errors.ClientReport;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.MCClockMessage;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Acts both as the ACNET reply handler for its own send request and as a DataEventObserver, so the
 * same object receives transmit triggers and replies; transmit, cancel, replyReceive and the
 * error-return method that takes a retry manager all lock on the instance.
 */
public class DaqSendTransaction32 implements AcnetReply, DataEventObserver {

	private static final Logger logger = Logger
			.getLogger(DaqSendTransaction32.class.getName());

	/**
	 * Caps replySizeWarning() output for the whole process: only the first 20 warnings raised
	 * while a request is active are printed.
	 */
	static int replySizeWarningCount = 0;
	/**
	 * Histograms of how far collection and reply timestamps lag the local clock, fed on each reply
	 * and printed and appended to file by reportStatistics().
	 */
	static TimeDiffLog colTimeDiffLog = new TimeDiffLog("CollectionDelta");
	static TimeDiffLog rpyTimeDiffLog = new TimeDiffLog("ReplyDelta");

	/**
	 * When set, suppresses the null-superceded message, the one-shot timeout banner and the
	 * retransmit warnings in replyTimeout().
	 */
	private boolean quiet = false; // reduce error reporting
	/**
	 * Set at the end of cancel(); replyReceive() then detaches repetitive replies by returning
	 * false.
	 */
	private boolean canceled = false;
	/**
	 * Set at the start of cancel(); while it is set and canceled is not, replyReceive() accepts
	 * replies but discards their data.
	 */
	private boolean canceling = false;

	/**
	 * Class-wide switch for console tracing; setClassBugs() keeps clockBugs in step with it.
	 */
	private static boolean classBugs = false;
	private static boolean verboseCheck = false;
	private static boolean eventTimingBugs = false;
	private static boolean clockBugs = false;
	private static boolean bugsData = false;
	private static boolean bugsMsg = false;

	/**
	 * The counters below are static and shared by all transactions; reportStatistics() prints only
	 * the non-zero ones and clearStatistics() zeroes them.
	 */
	private static int numCancel = 0;
	private static int numCancelAcnet = 0;
	private static int numReplyReceiveCancelAcnet = 0;
	private static int numCancelAcnetRepetitive = 0;

	private static int numCancelSupercededCancel = 0;
	private static int numCancelSupercededRecursive = 0;
	private static int numCancelSupercededTimeout = 0;
	private static int numCancelSupercededReply = 0;

	private static int numCancelSuperceded = 0;
	private static int numCancelSupercededNull = 0;

	private static int numCancelTimeoutRetryManager = 0;
	private static int numCancelTimeoutRetry = 0;
	private static int numCancelTimeoutRetryRepetitive = 0;
	private static int numCancelTimeoutFail = 0;
	private static int numCancelTimeoutFailRepetitive = 0;

	private static int numCancelOutOfData = 0;
	private static int numCancelOutOfDataRepetitive = 0;

	private static int numTransmit = 0;
	private static int numTransmitSetting = 0;
	private static int numNoTransmit = 0;
	private static int numNoTransmitListComplete = 0;
	private static int numTransmitAcnetCancel = 0;
	private static int numTransmitAcnetSendRequest = 0;
	private static int numTransmitAcnetSendRequestRepetitive = 0;
	private static int numTransmitAcnetNotOk = 0;
	private static int numTransmitAcnetNotOkListComplete = 0;

	private static int numReplyTimeout = 0;
	private static int numReplyTimeoutNoRequest = 0;
	private static String lastReplyTimeoutNoRequest = null;
	private static int numReplyTimeoutNull = 0;
	private static int numReplyTimeoutBadId = 0;
	private static int numReplyTimeoutListCompleted = 0;
	private static int numTimeoutIgnored = 0;
	private static int numTimeoutLimit = 0;
	private static int numTimeoutRetry = 0;
	private static int numTimeoutFail = 0;
	private static int numTimeoutFailListComplete = 0;
	private static int numReplyReceive = 0;
	private static int numFirstReplyReceive = 0;
	private static int numClockOnce = 0;
	private static int numClockReset = 0;
	private static int numTimeout = 0;

	private static int numMismatch = 0;
	private static int numMismatchNoMsgId = 0;
	private static int numMismatchCheckMismatch = 0;
	private static int numMismatchCheckOk = 0;
	private static int numMismatchCheckNull = 0;
	private static int numMismatchRace = 0;
	private static int numMismatchStillMismatch = 0;
	private static int numMismatchRaceOk = 0;
	private static int numMismatchRaceStillNull = 0;

	private static int numTimeoutCount = 0;

	private static int numSupercededSet = 0;
	private static int numBadStatus = 0;
	private static int numBadStatusListComplete = 0;
	private static int numItems = 0;
	private static int numItemDevStatus = 0;

	private static int numOutOfData = 0;
	private static int numOutOfDataZeroLengthReply = 0;
	private static int numOutOfDataZeroLengthReplyEndMult = 0;
	private static int numOutOfDataNodeMult = 0;
	private static int numUnexpectedOutOfData = 0;
	/**
	 * Keyed by front-end string plus cycle, collection or reply, so each front end keeps only its
	 * first recorded timestamp complaint of each kind; printed sorted by text.
	 */
	private static HashMap<String, String> simpleWhackMap = new HashMap<String, String>();

	private static int numCycleTSWhack = 0;
	/**
	 * These complaint maps key by front-end string plus the event's terse string and keep the
	 * first complaint text for each pair.
	 */
	private static HashMap<String, String> cycleWhackMap = new HashMap<String, String>();

	private static int numCollectionTSWhack = 0;
	private static HashMap<String, String> collectionWhackMap = new HashMap<String, String>();

	private static int numReplyTSWhack = 0;
	private static HashMap<String, String> replyWhackMap = new HashMap<String, String>();

	private static int numCycleCounterWhack = 0;
	private static String lastCycleCounterWhack = null;
	private static HashMap<String, String> cycleCounterWhackMap = new HashMap<String, String>();

	private static String lastCycleTSWhack = null;
	private static String lastCollectionTSWhack = null;
	private static String lastReplyTSWhack = null;

	/**
	 * Start of the current three-minute out-of-data window, renewed by replyReceive() once it is
	 * older than 180000 ms.
	 */
	private static Date recentOutOfData = null;
	private static String lastOutOfData = null;
	private static int numNotAppendListComplete = 0;
	private static int numOutOfDataAppended = 0;
	private static int numListComplete = 0;
	private static int numPingReply = 0;
	private static int numReqIdZero1 = 0;
	private static int numReqIdZero2 = 0;
	private static int numReqIdZero3 = 0;
	private static int numReqIdZero4 = 0;
	private static int numReqIdZero5 = 0;
	private static int numReqIdZero6 = 0;
	private static int numReqIdZero7 = 0;
	private static int numRequestTransmit = 0;
	private static int numRequestTransmitUpdate = 0;
	private static int numUpdateNoMatch = 0;

	private static int numEngineCycleTSAdjust = 0; // number of times the
													// cycleTS is replaced by
													// the engine's value
	private static int numEngineCycleTSAdjustFail = 0; // number of times the
														// cycleTS is too far
														// off to be replaced
	private static int numEngineCollectionTSAdjust = 0; // number of times the
														// collectionTS is
														// replaced by the
														// engine's value
	private static int numEngineCollectionTSAdjustFail = 0; // number of times
															// the collectionTS
															// is too far off
															// to be replaced

	private static int numCycleContext = 0;
	private static int numCycleDifference = 0;
	private static int numCycleTSFixByNumber = 0;
	private static int numCycleTSFixByCycle = 0;

	/**
	 * Largest rejected cycle and collection timestamp corrections seen so far, each with a
	 * description of the transaction that produced it.
	 */
	private static long largestCalcCycleDeltaMillis = 0L;
	private static long largestCalcCollectionDeltaMillis = 0L;
	private static String largestCalcCycleDeltaString = null;
	private static String largestCalcCollectionDeltaString = null;

	private static int numSkipClkevtTimeout = 0;

	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	/**
	 * Starts as a single space, so reportStatistics() always prints it; replyReceive() appends one
	 * line for each of the first ten id mismatches.
	 */
	private static String lastMismatchString = " ";
	private static String lastMismatchCheckMismatch = null;
	private static String lastMismatchCheckOk = null;
	private static String lastMismatchCheckNull = null;
	private static String lastMismatchStillMismatch = null;
	private static String lastMismatchRaceOk = null;
	private static String lastMismatchRaceStillNull = null;
	private static String lastMessageException = null;

	private static long numTimeoutElapsedMilliSeconds = 0L;

	private static long slowestReplyTime = 0L;
	private static String slowestReplyTimeDescription = null;
	private static long slowestReceiveDataTime = 0L;
	private static String slowestReceiveDataTimeDescription = null;

	/**
	 * Collects the classBugs timeout complaints of transactions whose replySize exceeds 1500
	 * bytes; appended unchanged to the statistics report.
	 */
	private static StringBuffer bigComplaint = new StringBuffer();

	/**
	 * One shared connection per traffic class, opened in the static initializer; the constructor
	 * and setPingMode() copy one of these into acnConnect.
	 */
	private static AcnetConnection acnConnectR;
	private static AcnetConnection acnConnectP;
	private static AcnetConnection acnConnect1;
	private static AcnetConnection acnConnectH;
	private static AcnetConnection acnConnectS;
	private static AcnetConnection acnConnectE;
	private static AcnetConnection acnConnectX;
	/**
	 * The connection this transaction sends on, chosen by event type in the constructor or
	 * switched to the ping connection.
	 */
	private AcnetConnection acnConnect;

	private static ClientReport clientReportR;
	private static ClientReport clientReportP;
	private static ClientReport clientReport1;
	private static ClientReport clientReportH;
	private static ClientReport clientReportS;
	private static ClientReport clientReportE;
	private static ClientReport clientReportX;
	/**
	 * Error reporter paired with acnConnect; item errors and changes of item status go through it.
	 */
	private ClientReport clientReport;

	private static boolean isTestEngine = false;

	/**
	 * Out-of-data counts keyed by the reply header's source trunk-node value, one OutOfDataCounter
	 * per node.
	 */
	private static HashMap<Integer, OutOfDataCounter> outOfDataMap = new HashMap<Integer, OutOfDataCounter>();

	public void quiet(boolean quiet) {
		this.quiet = quiet;
	}

	public static void setDataBugs(boolean bugs) {
		bugsData = bugs;
	}

	public static void setEventTimingBugs(boolean flag) {
		eventTimingBugs = flag;
	}

	/**
	 * Turning classBugs on forces clockBugs on; turning it off clears clockBugs only if classBugs
	 * was already off, so the calls true then false leave clockBugs on and a second false clears
	 * it.
	 */
	public static void setClassBugs(boolean flag) {
		if (flag == false && classBugs == false)
			clockBugs = false;
		if (flag == true)
			clockBugs = true;
		classBugs = flag;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Returns the active ACNET request id, or -1 when there is no request or its id is 0, so
	 * replyReceive() and replyTimeout() never match a reply against an unassigned id.
	 */
	private int msgId() {
		AcnetConnection.AcnetSendRequest request = acnSendReq;
		if (request == null) {
			return -1;
		}
		int id = request.getRequestId();
		if (id == 0) {
			id = -1;
		}
		return id;
	}

	/**
	 * In ping mode transmit() skips the front-end alive and clock-support checks, and
	 * replyTimeout() passes the reply count to feStatus.retransmitNotify() before retrying a
	 * non-clock event.
	 */
	void setPingMode(boolean flag) {
		isPingMode = flag;
		// Only switching ping mode on changes this transaction's connection and reporter; switching
		// it off leaves them as they are.
		if (isPingMode == true) {
			acnConnect = acnConnectP;
			clientReport = clientReportP;
		}
	}

	public void setSpecialBug(boolean flag) {
		specialBug = flag;
	}

	/**
	 * Converts a classic FTD to a data event: zero, or any of the top two bits set, gives a
	 * one-shot immediate event; otherwise the value is scaled by 1000/60, so an FTD of 15 gives a
	 * DeltaTimeEvent of 250.
	 */
	static DataEvent FtdToEvent(short ftd) {
		if (ftd == 0 || (ftd & 0xc000) != 0)
			return new OnceImmediateEvent();
		if ((ftd & ~0x7fff) != 0)
			return new ClockEvent(ftd & 0xff);
		return new DeltaTimeEvent(((int) ftd) * 1000 / 60);
	}

	/**
	 * Translates the FTD with FtdToEvent() and delegates to the event-based constructor.
	 */
	DaqSendTransaction32(DaqRequestList32 requestList, boolean isConsolidator,
			int messageCount, int replySize, short trunk, short node,
			short ftd, short periodFtd, int timeoutSecs, boolean isSetting,
			boolean noReply, DaqSendTransaction32 supercededTrans,
			int priority, FrontEndStatus feStatus) {
		this(requestList, isConsolidator, messageCount, replySize, trunk, node,
				FtdToEvent(ftd), timeoutSecs, isSetting, noReply,
				supercededTrans, priority, feStatus);
	}

	/**
	 * Fixes the front end, event, connection, size overheads and supersession link, then builds
	 * the request header through createMessage(); clock and state events trade the ACNET reply
	 * timeout for a DaqEventTimeout.
	 */
	DaqSendTransaction32(DaqRequestList32 requestList, boolean isConsolidator,
			int messageCount, int replySize, short trunk, short node,
			DataEvent event, int timeoutSecs, boolean isSetting,
			boolean noReply, DaqSendTransaction32 supercededTrans,
			int priority, FrontEndStatus feStatus) {
		this.requestList = requestList;
		this.isConsolidator = isConsolidator;
		this.trunk = trunk;
		this.node = node;
		this.feStatus = feStatus;
		// Both the description and the cycle-counter flag come from AcnetNodeInfo for this trunk
		// and node; doesCycleCounter, true for front ends whose description starts with IRM,
		// enables the cycle-number check in replyReceive().
		this.frontEndString = AcnetNodeInfo.get(this.trunk, this.node)
				.toString();
		this.doesCycleCounter = AcnetNodeInfo.get(this.trunk, this.node)
				.feString().startsWith("IRM");
		this.event = event;
		this.priority = priority;
		eventAdjustTimestampContext = null;

		// pick the connection and error reporter by event type
		if (this.event instanceof StateEvent) {
			acnConnect = acnConnectE;
			clientReport = clientReportE;
		} else if (this.event instanceof ClockEvent) {
			// Hard clock events are routed by delay and event number; soft clock events share the
			// settings connection.
			if (((ClockEvent) this.event).isSoftClockEvent() == false) {
				// clock event
				isHardClockEvent = true;

				// Any nonzero delay sends on the same connection as state events; without a delay,
				// event numbers up to 17 use the X connection and 18 and above the H connection.
				if (((ClockEvent) this.event).getDelay() != 0) {
					acnConnect = acnConnectE;
					clientReport = clientReportE;
				} else {
					if (((ClockEvent) this.event).getClockEventNumber() <= 17) {
						acnConnect = acnConnectX;
						clientReport = clientReportX;
					} else {
						acnConnect = acnConnectH;
						clientReport = clientReportH;
					}
				}
				// With maxRetries at 0, the first timeout that reaches the retry check in
				// replyTimeout() fails the items instead of retransmitting.
				if (this.event.isRepetitive() == false) {
					maxRetries = 0; // don't retry OneShots for clock Events
				}
			} else {
				// soft clock event
				acnConnect = acnConnectS;
				clientReport = clientReportS;
			}
		} else if (isSetting == true) {
			// Settings that are not clock or state events use the S connection, checked before the
			// repetitive tests below.
			acnConnect = acnConnectS;
			clientReport = clientReportS;
		} else if (this.event.isRepetitive() == false) {
			// Remaining one-shot readings use the 1 connection, repetitive delta-time readings the
			// R connection, and any other repetitive reading the X connection.
			acnConnect = acnConnect1;
			clientReport = clientReport1;
		} else if (this.event instanceof DeltaTimeEvent) {
			acnConnect = acnConnectR;
			clientReport = clientReportR;
		} else {
			acnConnect = acnConnectX;
			clientReport = clientReportX;
		}

		// Caches the classic FTD from the event; it is zeroed below for one-shot non-clock events
		// and shown by toString() and the clock trace.
		this.ftd = event.getFTD();
		this.ftdOffset = 0;
		this.timeoutSecs = timeoutSecs;
		this.isSetting = isSetting;

		// Both branches set the same sizes: 18 header bytes, 2 status bytes per reply entry and 20
		// bytes per request entry.
		if (isSetting) {
			request_header_overhead = 18;
			status_overhead = 2;
			device_overhead = 20;
		} else {
			request_header_overhead = 18;
			status_overhead = 2; // status from fe
			device_overhead = 20;
		}
		this.noReply = noReply;
		// numSupercededSet counts every transaction built to replace an older one.
		if (supercededTrans != null)
			numSupercededSet++;
		this.supercededTrans = supercededTrans;

		// requestSize starts at the fixed 18-byte header; createMessage() adds the event string,
		// add() adds each entry, and transmit() passes the total to the send request.
		requestSize = request_header_overhead;
		if (supercededTrans != null) {
			// Marking the replaced transaction appended makes its replyReceive() keep status 0 on
			// a short reply instead of forcing an error status and a resend.
			supercededTrans.wasAppended = true;
		}

		// Repetitive events ask for multiple replies; createMessage() later forces isMult off for
		// settings.
		if (event.isRepetitive() == true) {
			isMult = true;
		} else {
			// presently non repetitive gets are returned non-mult.
			isMult = false;

			// only clock events keep their FTD
			if (!(event instanceof ClockEvent)) {
				this.ftd = 0;
			}
		}

		if (classBugs)
			System.out
					.println("NEW DaqSendTransaction32: ACNET message count="
							+ messageCount + ", reply size=" + replySize
							+ ", isMult: " + isMult + ", sendEvent: "
							+ event.toTerseString()
							+ ", isRepetitive: " + event.isRepetitive());

		// Must run after the overheads, isSetting, noReply and requestSize are set, since
		// createMessage() sizes the frame from device_overhead and adds the event string length to
		// requestSize.
		createMessage(messageCount, replySize);

		// Clock and state events get no ACNET reply timeout; for clock events only a consolidator
		// on the engine gets a 20000 ms DaqEventTimeout, while state events get one on any
		// consolidator.
		if (this.event instanceof ClockEvent) {
			this.timeoutSecs = 0;
			if (this.isConsolidator && Monitor.isEngine()) {
				clkevtTimeout = new DaqEventTimeout((ClockEvent) this.event,
						20000L, this, true);
			}
		} else if (this.event instanceof StateEvent) {
			this.timeoutSecs = 0;
			if (this.isConsolidator) {
				clkevtTimeout = new DaqEventTimeout((StateEvent) this.event,
						20000L, this, true);
			}
		}

		if (classBugs && clkevtTimeout != null) {
			System.out
					.println("DaqSendTransaction32, msgId: " + msgId()
							+ "  new DaqEventTimeout, id: "
							+ clkevtTimeout.timeoutId + " for " + this);
		}
	}

	/**
	 * getCount(), getReplySize() and getRequestSize() report the totals accumulated by add().
	 */
	int getCount() {
		return requestCount;
	}

	int getReplySize() {
		return replySize;
	}

	int getRequestSize() {
		return requestSize;
	}

	/**
	 * Rebuilds both frames for the current entry count and reply size; the new request frame holds
	 * only the header.
	 */
	void createMessage() {
		createMessage(requestCount, replySize);
	}

	/**
	 * Allocates the request frame with 72 bytes plus device_overhead per entry, writes a 14-byte
	 * fixed header, then the 2-byte FTD and a 2-byte length before the event string, 18 bytes in
	 * all before the string, matching request_header_overhead; entries follow through add().
	 */
	void createMessage(int count, int replySize) {
		// Example: with count 10 and device_overhead 20 the frame holds 72 + 200 = 272 bytes.
		this.requestFrame = new AcnetMessage(72 + count * device_overhead);
		if (!noReply) {
			// Allocate space for reply packet
			this.replyFrame = new AcnetMessage(replySize);
		}

		// Both branches write the same leading byte.
		if (this.isSetting == true) {
			requestFrame.putNextByte((byte) 1);
		} else {
			requestFrame.putNextByte((byte) 1);
		}
		requestFrame.putNextByte((byte) 1);
		requestFrame.putNextByte((byte) 0);

		// Put in the front end trunk and node, then the setting flag.
		short[] frontEnd = requestList.feStatus.getFrontEnd();
		// Trunk and node written here come from the list's feStatus, not from the trunk and node
		// fields that address the send.
		requestFrame.putNextByte((byte) frontEnd[0]);
		requestFrame.putNextByte((byte) frontEnd[1]);
		if (this.isSetting == true) {
			requestFrame.putNextByte((byte) 1);
		} else {
			requestFrame.putNextByte((byte) 0);
		}

		// Put in the priority.
		requestFrame.putNextByte((byte) priority);

		// Put in OOB
		if ((this.event != null) && (this.isSetting == false)
				&& (this.event.isRepetitive()))
			requestFrame.putNextByte((byte) 1); // out of band if repetitive and
												// not setting
		else
			requestFrame.putNextByte((byte) 0); // inBand for settings and
												// one-shots
		// Placeholder for the replySize, filled in by transmit().
		this.replySizeOffset = requestFrame.getPutIndex();
		// transmit() seeks back to replySizeOffset and overwrites this int and the count short
		// after it, since both are final only once every entry has been added.
		requestFrame.putNextInt(0);

		// Put in the count of request items header
		requestFrame.putNextShort((short) count);

		// Add the extension block.
		if (this.event != null) {

			// Put in the classic FTD
			try {
				// A failing getFTD() writes -1 so the extension block keeps its layout.
				requestFrame.putNextShort(this.event.getFTD());
			} catch (java.lang.Exception except) {
				requestFrame.putNextShort((short) -1);
			}

			// Put in the event string, padded to an even length
			try {
				String terseString = this.event.toTerseString();
				if (this.event instanceof StateEvent)
					terseString = ((StateEvent) this.event).toTerseDiString();
				// Padding keeps the string, and the entries after it, on an even offset: a
				// 7-character string is sent as 8 bytes with a trailing space.
				if (terseString.length() % 2 == 1)
					terseString += " ";
				byte[] termBytes = terseString.getBytes("ASCII");
				int thlen = termBytes.length;
				requestFrame.putNextShort((short) thlen);
				requestFrame.putNextBytes(termBytes, thlen);
				// The padded string length is the only variable part of the header counted into
				// requestSize.
				requestSize += thlen;
			} catch (UnsupportedEncodingException ieu) {
				// On an encoding failure only a zero length is written and requestSize is left
				// unchanged.
				System.out
						.println("DaqSendTransaction32.createMessage: " + ieu);
				requestFrame.putNextShort((short) 0);
			}
		} else {
			// Without an event the FTD is written as -1 and the string length as 0.
			requestFrame.putNextShort((short) -1);
			requestFrame.putNextShort((short) 0);
		}

		// Settings go to the sets task and never use multiple replies; readings go to the gets
		// task.
		if (this.isSetting) {
			targetTask = sets32TaskName;
			this.isMult = false;
			if (classBugs)
				System.out
						.println("DaqSendTransaction32.createMessage(): building a setting");
		} else {
			targetTask = gets32TaskName;
			if (classBugs)
				System.out
						.println("DaqSendTransaction32.createMessage(): building a reading for trunk.node "
								+ this.trunk
								+ "."
								+ this.node
								+ " ftd "
								+ this.ftd);
		}

		// non-consolidating requests go directly to the pool task
		if (isConsolidator == false) {
			// Overrides the choice above, so a non-consolidator setting also goes to the pool
			// task.
			targetTask = poolerTaskName;
		}

		int messageEnd = replySize + requestFrame.getPutIndex();
		this.packetOffset = 0;

		if (classBugs) {
			System.out.println("DaqSendTransaction32, eventString: "
					+ this.event.toTerseString());
			System.out.println("DaqSendTransaction32, " + frontEndString
					+ ", prio: " + priority + ", rpy: " + this.replySize
					+ ", count: " + count + ", classicFTD: " + event.getFTD());
		}
	}

	/**
	 * Tears down in order: the chain of replaced transactions first, then the event timeout, then
	 * the ACNET request, and finally removes this from its list; a request with id 0 is only
	 * counted, not cancelled.
	 */
	synchronized void cancel() {
		int sts = 0;
		numCancel++;
		canceling = true;

		if (supercededTrans != null) {
			numCancelSupercededCancel++;
			supercededTrans.cancelSupercededTrans();
		}

		if (classBugs)
			System.out.println("DaqSendTransaction32, msgId: " + msgId()
					+ "  Cancelling data acquisition for message " + msgId()
					+ ", transaction = " + this + " "
					+ requestList.acnetDumpString());

		if (clkevtTimeout != null) {
			clkevtTimeout.cancel();
		}
		// if request has been sent, cancel it.
		if (acnSendReq != null) {

			try {
				// An id of 0 is only counted; acnSendReq is cleared in both cases unless the
				// cancel throws.
				if (acnSendReq.getRequestId() == 0) {
					numReqIdZero1++;
				} else {
					sts = acnSendReq.cancelAcnetRequest();
					numCancelAcnet++;
					if (event.isRepetitive()) {
						numCancelAcnetRepetitive++;
					}
				}
				acnSendReq = null;
			} catch (java.lang.Exception x) {
				if (acnSendReq != null) {
					x.printStackTrace();
					System.out.println(
							"DaqSendTransaction32, cancel fail, acnSendReq: "
									+ acnSendReq + ", event: " + event
									+ ", sts: " + Integer.toHexString(sts
									& 0xffff));
				}
			}
		}
		// canceled is set even when the ACNET cancel threw, so later repetitive replies still tied
		// to a request are detached by replyReceive().
		canceled = true;
		requestList.removeTransaction(this);
	}

	/**
	 * Cancels the whole chain below this transaction, oldest first: for A replacing B replacing C,
	 * C is cancelled inside B's call and B's link cleared, then B is cancelled without cascading
	 * again and A's link is cleared.
	 */
	private void cancelSupercededTrans() {
		numCancelSuperceded++;
		if (supercededTrans == null) {
			if (!quiet) {
				System.out
						.println("DaqSendTransaction32.cancelSupercededTrans(): Attempt to cancel NULL superceded transaction.");
			}
			numCancelSupercededNull++;
			return;
		}
		if (classBugs)
			System.out.println("DaqSendTransaction32, msgId: " + msgId()
					+ "  Cancelling superceded transaction");
		if (supercededTrans.supercededTrans != null) {
			numCancelSupercededRecursive++;
			supercededTrans.cancelSupercededTrans();
		}
		if (classBugs)
			System.out.println("DaqSendTransaction32, msgId: " + msgId()
					+ "  superceded cancel " + this);
		supercededTrans.cancel();
		supercededTrans = null;
	}

	/**
	 * method called by observable to issue a request
	 */
	@Override
	public void update(DataEvent ev, DataEvent previous) {
		// Only a notification from the current transmitEvent, compared by identity, sends the
		// request; any other event is only counted.
		if (ev == transmitEvent) {
			numRequestTransmitUpdate++;
			transmit();
		} else {
			numUpdateNoMatch++;
		}
	}

	/**
	 * Schedules a send through transmitEvent rather than calling transmit() directly;
	 * replyTimeout() and the out-of-data path of replyReceive() use it to retransmit.
	 */
	void requestTransmit() {
		numRequestTransmit++;
		// The standing immediate trigger is reused by attaching this observer to it again.
		if (transmitEvent instanceof OnceImmediateEvent) {
			transmitEvent.addObserver(this);
		} else {
			((DeltaTimeEvent) transmitEvent).deleteObserver(this);

			// retransmit through a delayed one-shot delta time event
			transmitEvent = new DeltaTimeEvent(100L, false);
			transmitEvent.setNotRepetitive();
			((DeltaTimeEvent) transmitEvent).addObserver(this);
		}
	}

	/**
	 * Replaces any outstanding ACNET request with a fresh one: cancels the old request, snapshots
	 * the list's items, patches the header, and for consolidators fails the items locally instead
	 * of sending to a dead front end or for a hard clock event it cannot serve.
	 */
	synchronized void transmit() {
		numTransmit++;
		// specialBug tracing prints the previous snapshot size and the list size before this send.
		if (this.specialBug) {
			StringBuffer tmpBugBuff = new StringBuffer();
			tmpBugBuff.append("transmit() begin " + new Date() + "\r\n" + this);
			tmpBugBuff.append("\r\nreplyRequests was ");
			if (replyRequests != null) {
				tmpBugBuff.append(Integer.toString(replyRequests.size()));
			}
			tmpBugBuff.append("\r\nrequestList is "
					+ Integer.toString(requestList.requests.size()));
			System.out.println(tmpBugBuff.toString());
		}

		// Once the previous request is dropped, its late replies no longer match msgId() and
		// replyReceive() refuses them.
		if (acnSendReq != null) {

			// A request whose id is still 0 is not cancelled, only dropped from acnSendReq.
			if (acnSendReq.getRequestId() == 0) {
				numReqIdZero2++;
			} else {
				try {
					acnSendReq.cancelAcnetRequest();
					if (this.specialBug) {
						System.out.println("cancel ");
					}
					numTransmitAcnetCancel++;
					if (event.isRepetitive()) {
						numCancelAcnetRepetitive++;
					}
				} catch (Exception x) {
				}
			}
			acnSendReq = null;
		}

		// snapshot the current request list for matching the replies
		replyRequests = new ArrayList<ReplyInfo>(requestList.requests.size());
		for (WhatDaq windt : requestList.requests) {
			ReplyInfo ri = new ReplyInfo(windt);
			replyRequests.add(ri);
		}

		// Put the reply size and request count into the message frame.
		if (isSetting) {
			numTransmitSetting++;
			requestFrame.setPutIndex(replySizeOffset);
			requestFrame.putNextInt(this.replySize);
			requestFrame.putNextShort((short) this.requestCount);
		} else {
			requestFrame.setPutIndex(replySizeOffset);
			requestFrame.putNextInt(this.replySize);
			requestFrame.putNextShort((short) this.requestCount);
		}

		if (classBugs) {

			System.out
					.println("DaqSendTransaction32.transmit(): "
							+ frontEndString + ", requestSize="
							+ (this.requestSize - this.packetOffset)
							+ ", requestCount=" + requestCount
							+ ", replySizeOffset=" + this.packetOffset
							+ ", transaction=" + this);
		}

		// Ping-mode and non-consolidator sends skip the front-end checks.
		if (isConsolidator && isPingMode == false) {
			int lclStatus = 0;

			if (requestList.feStatus.isAlive() == false) {
				// node down
				lclStatus = -10751;
			} else if (isHardClockEvent == true
					&& requestList.feStatus.supportsTevatronClock() == false) {
				// event not supported
				lclStatus = -5871;
			}
			// A local failure delivers the status to every snapshot item, completes the list with
			// it and returns without creating a send request.
			if (lclStatus != 0) {
				numNoTransmit++;
				if (requestList.retryManager != null) {
					returnRequestError(lclStatus, new Date(),
							requestList.retryManager);
				} else {
					returnRequestError(lclStatus, new Date());
				}
				if (requestList.listCompletion != null) {
					numNoTransmitListComplete++;
					requestList.listCompletion.completed(lclStatus);
				}
				if (classBugs)
					System.out
							.println("DaqSendTransaction32.transmit(): ignoring request due to dead FE or lack of TEV clock support; feStatus = "
									+ requestList.feStatus);
				return;
			}
		}

		// transmitCount counts real sends only; locally refused sends return before it.
		transmitCount++;

		numTransmitAcnetSendRequest++;
		if (event.isRepetitive()) {
			numTransmitAcnetSendRequestRepetitive++;
		}
		// repetitiveReturnCount restarts at each send, so replyTimeout() logs only replies
		// received since the latest send.
		repetitiveReturnCount = 0;
		sendTime = new Date();
		// Trunk and node are masked to their low byte; a positive timeoutSecs enables both timeout
		// flags with timeoutSecs*1000 ms, so 5 gives 5000, while clock and state events, which
		// have timeoutSecs 0, rely on clkevtTimeout.
		acnSendReq = acnConnect.acnetSendRequest((short) (trunk & 0xff),
				(short) (node & 0xff), targetTask, requestFrame.getMessage(),
				requestSize, this.packetOffset, isMult, this,
				(timeoutSecs > 0),
				(timeoutSecs > 0),
				(timeoutSecs * 1000));

		// The clock trace dumps the first entry's 20 bytes only when requestSize reaches past
		// packetOffset far enough to hold one.
		if (clockBugs && clkevtTimeout != null) {
			StringBuffer mbug = new StringBuffer();
			mbug.append(frontEndString
					+ ", clock, ftd: "
					+ Integer.toHexString(((int) ftd) & 0xffff)
					+ ", size: "
					+ requestSize
					+ ", offset: "
					+ this.packetOffset
					+ ", isMult: " + isMult);
			mbug.append("\r\n\t");
			requestFrame.setGetIndex(this.packetOffset);
			if (requestSize >= this.packetOffset + device_overhead) {
				// only dump in first clock entry, if it exists
				for (int i = 0; i < device_overhead; i++) {
					mbug.append(Integer.toHexString(requestFrame.getNextByte()
							& 0xff) + ",");
				}
			}
			System.out.println(mbug.toString());
		}

		// Send the request. If error, handle it right away.
		try {
			// A refused send is cancelled through cancel(), which also removes this transaction
			// from the list, before the items receive the send status as an error.
			if (acnSendReq.transmit() == false) {
				numTransmitAcnetNotOk++;
				int sts = 0;
				try {
					// The status is read before cancel() clears acnSendReq.
					sts = acnSendReq.getSendRequestStatus();
					this.cancel();
				} catch (java.lang.Exception x) {
					if (acnSendReq == null) {
						return;
					}
					System.out.println("DaqSendTransaction32, acnSendReq: "
							+ acnSendReq + ", " + this);
					x.printStackTrace();
				}
				acnSendReq = null;
				if (requestList.retryManager != null) {
					returnRequestError(sts, new Date(), requestList.retryManager);
				} else {
					returnRequestError(sts, new Date());
				}
				if (classBugs && clkevtTimeout != null) {
					System.out
							.println("DaqSendTransaction32, msgId: "
									+ msgId()
									+ "  completed sendRequestError DaqEventTimeout, id: "
									+ clkevtTimeout.timeoutId);
				}
				if (requestList.listCompletion != null) {
					numTransmitAcnetNotOkListComplete++;
					requestList.listCompletion.completed(sts);
				}
			} else {
				// The event timeout starts only after a successful send and is bound to this
				// specific request.
				if (clkevtTimeout != null) {
					clkevtTimeout.enable(acnSendReq);
				}
				if (classBugs)
					System.out.println(
							"DaqSendTransaction32.transmit():  Message ID = "
									+ msgId());
			}

		} catch (java.lang.Exception xx) {
			// An exception during the send is only logged; acnSendReq stays set.
			if (acnSendReq != null) {
				xx.printStackTrace();
				System.out
						.println("DaqSendTransaction32, transmit fail, check stack trace"
								+ acnSendReq + ", event: " + event);
			}
		}
		if (this.specialBug) {
			System.out.println("sendRequest");
		}
	}

	/**
	 * Warns with a stack trace when an entry is added while a request id is active, since the
	 * reply size it changes was already sent; at most 20 warnings are printed process-wide.
	 */
	void replySizeWarning() {
		if (replySizeWarningCount < 20) {
			if (msgId() != -1) {
				replySizeWarningCount++;
				System.out
						.println("DaqSendTransaction32: CHANGING replySize DURING ACTIVE REQUEST");
				Thread.dumpStack();
			}
		}
	}

	/*
	 * Each request entry adds device_overhead bytes to the request and
	 * status_overhead bytes to the reply. The data length goes to the request
	 * for settings and to the reply for readings, padded to an even size.
	 */
	void add(WhatDaq what) {
		// Each entry adds 20 request bytes and 2 reply status bytes; a reading of length 5 moves
		// replySize from 34 to 36, then 41, padded to 42. The entry bytes come from what.put() and
		// must follow the header in requestFrame.
		replySizeWarning(); // check for duplicate reply size
		requestCount++;
		requestSize += device_overhead + 0;
		replySize += status_overhead;

		if (isSetting) {
			requestSize += what.getLength();
			if ((requestSize % 2) != 0) {
				requestSize++;
			}
		} else {
			replySize += what.getLength();
			if ((replySize % 2) != 0)
				replySize++;
		}

		what.put(requestFrame);
	}

	/**
	 * Same size bookkeeping as add(WhatDaq), but copies a prebuilt entry from the request array.
	 */
	void add(int length, byte request[]) {
		replySizeWarning(); // check for duplicate packet end
		requestCount++;
		requestSize += device_overhead + 0;
		replySize += status_overhead;

		if (isSetting) {
			requestSize += length;
			if ((requestSize % 2) != 0) {
				requestSize++;
			}
		} else {
			replySize += length;
			if ((replySize % 2) != 0)
				replySize++;
		}

		// Copies the first 16 bytes of request into the frame.
		requestFrame.putNextBytes(request, 16);
	}

	/**
	 * Builds an entry field by field: a 4-byte packed id, 8 dpi bytes, a 4-byte length and a
	 * 4-byte offset, 20 bytes matching device_overhead, followed for settings by the setting data.
	 */
	void add(int di, int pi, int replyLength, int offset, byte dpi[],
			byte setting[]) {
		replySizeWarning(); // check for duplicate packet end
		requestCount++;
		requestSize += device_overhead + 0;
		replySize += status_overhead;

		if (isSetting) {
			requestSize += replyLength;
			if ((requestSize % 2) != 0) {
				requestSize++;
			}
		} else {
			replySize += replyLength;
			if ((replySize % 2) != 0)
				replySize++;
		}

		if (classBugs) {
			System.out.println("DaqSendTransaction32.add(): count="
					+ requestCount + ", requestSize=" + requestSize
					+ ", replySize = " + replySize + ", di: " + di + ", pi: "
					+ pi + ", len: " + replyLength + ", off: " + offset);
		}

		// Packs pi into the top byte and the low 20 bits of di below it: di 0x12345 with pi 12
		// gives 0x0C012345.
		requestFrame.putNextInt((pi << 24) | (di & 0xfffff));
		requestFrame.putNextBytes(dpi, 8);

		// place reply range into request message
		requestFrame.putNextInt(replyLength);
		// For a setting, replyLength is also the number of setting bytes that follow; for a
		// reading it is the data length added to replySize.
		requestFrame.putNextInt(offset);

		// if this is a setting then add the setting.
		if (isSetting) {
			addSetting(replyLength, setting);
		}
	}

	/**
	 * Appends setLength bytes of setting and a zero pad byte when the length is odd, matching the
	 * even rounding add() applies to requestSize.
	 */
	public void addSetting(int setLength, byte setting[]) {

		requestFrame.putNextBytes(setting, setLength);
		if ((setLength % 2) != 0)
			requestFrame.putNextByte((byte) 0);
	}

	/**
	 * Handles an ACNET reply timeout by deferring for young state-event requests, dropping a stale
	 * request, failing the items through the retry manager, ignoring, retransmitting up to
	 * maxRetries times, or failing the items. With an event timeout the ACNET request is cancelled
	 * here and false returned; otherwise the result is true, except on the ignore and deferral
	 * paths.
	 */
	@Override
	public boolean replyTimeout(int sts, long sinceReplyMillis,
			AcnetConnection.AcnetSendRequest request) {
		boolean hasClkevtTimeout = (clkevtTimeout != null);

		// state events get more time before the timeout is handled
		if (hasClkevtTimeout && event instanceof StateEvent
				&& sinceReplyMillis < 22000L) {
			// State events with an event timeout get 22000 ms without a reply, 2 s more than their
			// 20000 ms DaqEventTimeout, before a timeout is acted on.
			numSkipClkevtTimeout++;
			if (classBugs)
				System.out.println("DaqSendTransaction32, SkipClkevtTimeout: "
						+ this);
			return (false);
		}

		try {
			// No current request means this transaction already dropped or replaced it; the stale
			// request is cancelled here only when there is an event timeout to stop.
			if (acnSendReq == null) {
				numReplyTimeoutNoRequest++;
				if (hasClkevtTimeout) {
					try {
						clkevtTimeout.cancel();
						// An id of 0 is not passed to cancelAcnetRequest().
						if (request.getRequestId() == 0) {
							numReqIdZero3++;
							System.out.println(
									"DaqSendTransaction32 replyTimeout request id is zero "
											+ this);
							return (false);
						}
						int cancelSts = request.cancelAcnetRequest();
						if (cancelSts != 0) {
							System.out.println(
									"DaqSendTransaction32, lastReplyTimeoutNoRequest cancel fail, sts: "
											+ Integer.toHexString(cancelSts & 0xffff));
						}
						return (false);
					} catch (Exception x) {
						x.printStackTrace();
						return (false);
					}
				}
				return (true);
			}
			numReplyTimeout++;
			// Adds the time since the request's last reply to a process-wide total.
			numTimeoutElapsedMilliSeconds += new Date().getTime()
					- request.getTimeLastReply();
			if (request == null) {
				System.out.println("DaqSendTransaction32, msgId: " + msgId()
						+ "  request is null " + this);
				numReplyTimeoutNull++;
				return (true);
			}
			int requestId = request.getRequestId();
			// timeoutCount resets only when replyReceive() accepts a reply; totalTimeouts never
			// resets.
			timeoutCount++;
			totalTimeouts++;
			if (classBugs) {
				String complaint = "TIMEOUT " + timeoutCount + " FROM "
						+ targetTask + " AT " + new Date() + " for " + this;
				System.out.println(complaint);
				// Only complaints for reply sizes over 1500 bytes are kept for the statistics
				// report.
				if (replySize > 1500) {
					bigComplaint.append("\r\n" + complaint);
				}
				if (clkevtTimeout != null) {
					System.out.println("tmo DaqEventTimeout, id: "
							+ clkevtTimeout.timeoutId);
				}
				System.out.println("DaqSendTransaction32.replyTimeout(): "
						+ requestList);
			}
			// A timeout for a request other than the current one is ignored apart from cancelling
			// that request when an event timeout exists.
			if (requestId != msgId()) {
				numReplyTimeoutBadId++;
				System.out.println("DaqSendTransaction32, msgId: " + msgId()
						+ "  IGNORING MESSAGE - message ID " + requestId
						+ " is invalid. Was expecting ID " + msgId());
				if (hasClkevtTimeout) {
					clkevtTimeout.cancel();
					try {
						if (request.getRequestId() == 0) {
							numReqIdZero4++;
							System.out.println(
									"DaqSendTransaction replyTimeout2 request id is zero "
											+ this);
							return (false);
						}
						int cancelSts = request.cancelAcnetRequest();
						if (cancelSts != 0) {
							System.out.println(
									"DaqSendTransaction32, mismatched request cancel fail, sts: "
											+ Integer.toHexString(cancelSts & 0xffff));
						}
						return (false);
					} catch (Exception x) {
						x.printStackTrace();
						return (false);
					}
				}
				return (true);
			}
			// A timeout also ends any older transaction this one replaced.
			if (supercededTrans != null) {
				numCancelSupercededTimeout++;
				cancelSupercededTrans();
			}
			Date now = new Date();
			// With a retry manager nothing is retransmitted here: every item gets status -12543
			// through the manager, the list completes and the request is released.
			if (requestList.retryManager != null) {
				returnRequestError(-12543, now, requestList.retryManager);
				if (classBugs && clkevtTimeout != null) {
					System.out.println("DaqSendTransaction32, msgId: "
							+ msgId()
							+ "  completed ACNET_UTIME DaqEventTimeout, id: "
							+ clkevtTimeout.timeoutId);
				}
				if (requestList.listCompletion != null) {
					numReplyTimeoutListCompleted++;
					requestList.listCompletion.completed(-12543);
				}
				numCancelTimeoutRetryManager++;
				if (hasClkevtTimeout) {
					clkevtTimeout.cancel();
					try {
						if (request.getRequestId() == 0) {
							numReqIdZero5++;
							System.out.println(
									"DaqSendTransaction3 replyTimeout request id is zero "
											+ this);
						} else {
							int cancelSts = request.cancelAcnetRequest();
							if (cancelSts != 0) {
								System.out.println(
										"DaqSendTransaction32, UTIME delivered, sts: "
												+ Integer.toHexString(cancelSts & 0xffff));
							}
						}
					} catch (Exception x) {
						x.printStackTrace();
					}
					acnSendReq = null;
					return (false);
				}
				acnSendReq = null;
				return (true);
			}
			// With resendOnTimeout at 1 and timeoutCount already incremented, the first timeout
			// reaches the retry check, because a count of 1 is not below 1.
			if (timeoutCount < resendOnTimeout) {
				numTimeoutIgnored++;
				return (false);
			}
			numTimeoutLimit++;
			// Example with maxRetries 3: timeouts with no reply in between retransmit with
			// retryCount 1, 2 and 3, and the fourth fails the items; any accepted reply resets
			// both counters.
			if (retryCount < maxRetries) {
				if (acnSendReq == null) {
					return (true);
				}
				numTimeoutRetry++;
				retryCount++;
				// Both ages are measured from now against the request's send time and its last
				// reply time, for the warning log only.
				int sinceRequest = (int) (now.getTime() - acnSendReq
						.getTimeOfRequest());
				int sinceReply = (int) (now.getTime() - acnSendReq
						.getTimeLastReply());
				// Equal ages are logged as 0 for the time since the last reply.
				if (sinceReply == sinceRequest) {
					sinceReply = 0;
				}
				if (isPingMode && !isHardClockEvent) {
					requestList.feStatus
							.retransmitNotify(this.repetitiveReturnCount);
				}
				int repetitiveCount = this.repetitiveReturnCount;
				numCancelTimeoutRetry++;
				if (event.isRepetitive()) {
					numCancelTimeoutRetryRepetitive++;
				}
				if (hasClkevtTimeout) {
					// The event timeout is only disabled here, not cancelled as on the failure
					// paths; transmit() enables it again after the resend succeeds.
					clkevtTimeout.disable();
					try {
						if (request.getRequestId() == 0) {
							numReqIdZero6++;
							System.out.println(
									"DaqSendTransaction4 replyTimeout request id is zero "
											+ this);
						} else {
							int cancelSts = request.cancelAcnetRequest();
							if (cancelSts != 0) {
								System.out.println(
										"DaqSendTransaction32, retry cancel, sts: "
												+ Integer.toHexString(cancelSts & 0xffff));
							}
						}
					} catch (Exception x) {
						x.printStackTrace();
					}
				}
				// acnSendReq is cleared before requestTransmit(), so the resend finds no old
				// request to cancel.
				acnSendReq = null;
				requestTransmit();
				// only report retransmissions for nodes in service
				boolean reportable = true;
				// Retransmission warnings are logged only for front ends that are alive, in
				// service and not obsolete.
				if (!requestList.feStatus.isAlive()
						|| requestList.feStatus.getAcnetNodeInfo().isOutOfService()
						|| requestList.feStatus.getAcnetNodeInfo().isObsolete()) {
					reportable = false;
				}
				if (!quiet && reportable) {
					logger.warning(requestList.acnetDumpString()
							+ ", retransmitting msg " + requestId + ", tries="
							+ retryCount + ", msec since reply="
							+ sinceReplyMillis);
					logger.warning("        " + now + ", returnCount: "
							+ returnCount + ", repetitive: " + repetitiveCount
							+ ", sinceRequest:" + sinceRequest
							+ ", sinceReply: " + sinceReply);
				}
				return (!hasClkevtTimeout);
			}
			// Retries are used up: every item gets status -12543 and the list completes with it.
			numTimeoutFail++;
			int failStatus = -12543;
			if (requestList.retryManager != null) {
				returnRequestError(failStatus, new Date(),
						requestList.retryManager);
			} else {
				returnRequestError(failStatus, new Date());
			}
			if (clkevtTimeout != null) {
				clkevtTimeout.cancel();
			}
			if (classBugs && clkevtTimeout != null) {
				System.out.println("DaqSendTransaction32, msgId: " + msgId()
						+ "  completed tmo DaqEventTimeout, id: "
						+ clkevtTimeout.timeoutId);
			}
			numCancelTimeoutFail++;
			if (event.isRepetitive()) {
				numCancelTimeoutFailRepetitive++;
			}
			if (hasClkevtTimeout) {
				clkevtTimeout.cancel();
				try {
					if (request.getRequestId() == 0) {
						numReqIdZero7++;
						System.out.println(
								"DaqSendTransaction replyTimeout5 request id is zero "
										+ this);
					} else {
						int cancelSts = request.cancelAcnetRequest();
						if (cancelSts != 0) {
							System.out.println(
									"DaqSendTransaction32, tmo fail delivered, sts: "
											+ Integer.toHexString(cancelSts & 0xffff));
						}
					}
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
			acnSendReq = null;
			if (requestList.listCompletion != null) {
				numTimeoutFailListComplete++;
				requestList.listCompletion.completed(failStatus);
			}
			return (!hasClkevtTimeout);
		} catch (Exception e) {
			// Any unexpected exception is logged and answered with true.
			System.out.println("DaqSendTransaction32, replyTimeout " + e);
			e.printStackTrace();
			return (true);
		}
	}

	/**
	 * request and reply message frames and their sizes
	 */
	AcnetMessage requestFrame;
	/**
	 * Built by createMessage() when replies are expected, then replaced in replyReceive() by a
	 * frame wrapping each received message.
	 */
	AcnetMessage replyFrame;
	/**
	 * Bytes sent: the 18-byte header, the padded event string and 20 bytes per entry, plus padded
	 * setting data for settings.
	 */
	private int requestSize = 0;
	private int replySize = 34; /* 34 includes 32 and 2 for status */
	/**
	 * Entries added so far; transmit() writes it into the header.
	 */
	private int requestCount = 0;
	/**
	 * Offset in requestFrame of the reply-size int, which is followed by the entry count short.
	 */
	private int replySizeOffset = 0;
	/**
	 * Start offset passed to the send; createMessage() sets it to 0.
	 */
	private int packetOffset = 0;

	/** current timeout value */
	private int timeoutSecs;

	/** current priority value. */
	private int priority = 0;

	/** the current acnet send request */
	private volatile AcnetConnection.AcnetSendRequest acnSendReq;

	/** current timeout number */
	private int timeoutCount = 0;

	/** the max number of times we should retry a read upon timeout */
	private int maxRetries = 3;
	/**
	 * Retransmissions since the last accepted reply, bounded by maxRetries.
	 */
	private int retryCount = 0;

	/** if false the request goes directly to the pool task */
	private boolean isConsolidator = true;

	/** the classic FTD for the request */
	short ftd;

	/** the FTD offset for the request */
	short ftdOffset;

	/** the trunk for the backend node where to send the request */
	private short trunk;

	/** the node for the backend where to send the request */
	private short node;
	private String frontEndString = null;
	private FrontEndStatus feStatus = null;

	/** front end reports a cycle counter (IRM nodes) **/
	private boolean doesCycleCounter = false;

	/**
	 * Pairs an item from the snapshot taken at transmit time with the last status its replies
	 * carried.
	 */
	class ReplyInfo {
		final WhatDaq whatDaq;

		/**
		 * Lets replyReceive() report an item's nonzero status only when it changes, so an error
		 * repeated by a repetitive reply is reported once.
		 */
		int lastStatus;

		ReplyInfo(WhatDaq w) {
			this.whatDaq = w;
			this.lastStatus = 0;
		}
	}

	/** the acnet task we are sending the message to */
	String targetTask;

	/** number of times that this has transmitted the request out onto the net */
	private int transmitCount = 0;

	/** request header size */
	private int request_header_overhead;

	/** per device reply overhead */
	private int status_overhead;

	/** per device request overhead */
	private int device_overhead;

	/**
	 * Settings send their data in the request and get back only a status word per entry; readings
	 * get data back.
	 */
	boolean isSetting = false;
	/**
	 * When true, createMessage() allocates no reply frame.
	 */
	boolean noReply = false;
	/**
	 * Passed to the send request to ask for multiple replies; also gates out-of-data resends.
	 */
	boolean isMult = false;
	private DaqRequestList32 requestList;

	/**
	 * The transaction this one replaced; kept until this one gets a reply, times out or is
	 * cancelled, then cancelled along with its own chain.
	 */
	DaqSendTransaction32 supercededTrans;
	boolean wasAppended = false; // true once a superceding transaction
									// replaced this one
	boolean everReturned = false; // true once any reply has arrived
	/**
	 * Time of the first accepted reply, set once together with everReturned.
	 */
	Date firstTimeStamp = null;

	/**
	 * Trigger whose notification makes update() call transmit().
	 */
	private DataEvent transmitEvent = new OnceImmediateEvent(); // (trigger just
																// once, and
																// occur now)
	DataEvent event; // (the data trigger)
	/**
	 * Watchdog for clock and state events created by the constructor; enabled on each successful
	 * send, reset by each multiple reply and cancelled by a single reply.
	 */
	private DaqEventTimeout clkevtTimeout = null;
	/**
	 * True for clock events that are not soft; transmit() refuses them for front ends without
	 * clock support, and replyReceive() skips the timestamp replacement rules for them.
	 */
	boolean isHardClockEvent = false;
	/**
	 * Number of timeouts tolerated without action; see replyTimeout().
	 */
	private int resendOnTimeout = 1;
	/**
	 * Replies accepted over the transaction's life; repetitiveReturnCount counts only those since
	 * the latest send.
	 */
	int returnCount = 0;
	int repetitiveReturnCount = 0;
	/**
	 * Consecutive good-status replies of the wrong length; only the first of a run can trigger a
	 * resend.
	 */
	int consecutiveOutOfDataCount = 0;
	/**
	 * Out-of-data resends so far; replyReceive() resends only while the pre-incremented count
	 * stays below 10, so at most 9 happen.
	 */
	int truncatedResend = 0;
	/**
	 * Per-transaction worst reply handling time in ms; slowReceiveDataTime is the worst
	 * single-item delivery.
	 */
	long slowReplyTime = 0L;
	long slowReceiveDataTime = 0L;
	Date sendTime = null;

	/**
	 * Null until the first transmit(); returnRequestError() and replyReceive() iterate it.
	 */
	private ArrayList<ReplyInfo> replyRequests = null;
	boolean specialBug = false;
	boolean isPingMode = false;

	/**
	 * determine whether the collection timestamp is adjusted to the
	 * triggering clock event
	 */
	private boolean doAdjustEventTimestampContext = false;

	/** the triggering clock event for which this reading obtains the timing */
	private ClockEvent eventAdjustTimestampContext = null;

	/**
	 * Per-transaction counts of timestamps replaced by local time; their sum appears in
	 * toString().
	 */
	private int countCycleTSWhack = 0; // per request
	private int countCollectionTSWhack = 0; // per request
	private int countReplyTSWhack = 0; // per request

	// variables printed out on debug dump
	private long lastReceiptDiff = 0L;
	/**
	 * A timestamp more than this many ms from the receive time is replaced by the local time.
	 */
	private long whackDiff = 200L;
	private long lastCycleDiff = 0L;
	private long lastCollectionDiff = 0L;
	private long lastReplyDiff = 0L;

	/**
	 * Times of the last logged complaint of each kind; complaints are logged at most every
	 * 30*20000 = 600000 ms.
	 */
	private long lastCycleComplaintMillis = 0L;
	private long lastCollectionComplaintMillis = 0L;
	private long lastReplyComplaintMillis = 0L;
	private long lastCycleCounterComplaintMillis = 0L;

	/**
	 * Per-transaction counts of engine timestamp corrections accepted and rejected, shown by
	 * toString().
	 */
	private int countCycleTSAdjust = 0; // per request
	private int countCycleTSAdjustFail = 0; // per request
	private int countCollectionTSAdjust = 0; // per request
	private int countCollectionTSAdjustFail = 0; // per request

	private int countCycleFixByNumber = 0; // per request
	private int countCycleCounterWhack = 0; // per request
	private int countCycleFixByCycle = 0; // per request

	/**
	 * Never reset, not even by clearStatistics().
	 */
	private static int totalTimeouts = 0;

	static {
		// Connections and reporters are created once per class load, one pair per handle name;
		// every instance chooses among them.
		acnConnectR = AcnetInterface.connect("GETSR");
		acnConnectP = AcnetInterface.connect("GETSP");
		acnConnect1 = AcnetInterface.connect("GETS1");
		acnConnectH = AcnetInterface.connect("GETSH");
		acnConnectS = AcnetInterface.connect("GETSS");
		acnConnectE = AcnetInterface.connect("GETSE");
		acnConnectX = AcnetInterface.connect("GETSX");

		clientReportR = new ClientReport("GETSR");
		clientReportP = new ClientReport("GETSP");
		clientReport1 = new ClientReport("GETS1");
		clientReportH = new ClientReport("GETSH");
		clientReportS = new ClientReport("GETSS");
		clientReportE = new ClientReport("GETSE");
		clientReportX = new ClientReport("GETSX");

		// In a test configuration replyReceive() prints collection timestamp errors that feStatus
		// chooses to log.
		isTestEngine = Monitor.isTestConfiguration();
	}

	/**
	 * Settings go to SETS32, readings to GETS32, and non-consolidator requests to POOL32.
	 */
	private static final String gets32TaskName;
	static {
		gets32TaskName = "GETS32";
	};

	private static final String sets32TaskName;
	static {
		sets32TaskName = "SETS32";
	};

	private static final String poolerTaskName;
	static {
		poolerTaskName = "POOL32";
	};

	/**
	 * determine whether the request needs multiple packets
	 * 
	 * @param requestSize
	 * @param replySize
	 * @return boolean, true if multiple packets are required
	 */
	public static boolean isMultiplePackets(int requestSize, int replySize) {

		// Requests over 418 bytes need multiple packets whatever the reply size.
		if (requestSize > 418) {
			return (true);
		}

		// the request size is weighted by 3 against the reply size
		if (((requestSize) * 3 + replySize) > 8450) {
			// Example: requestSize 400 with replySize 7300 gives 1200 + 7300 = 8500, over 8450.
			return (true);
		}

		return (false); // single packet
	}

	/**
	 * method to indicate whether an ACNet request is still active - if this
	 * method returns false then the reply issued by an ACNet Request should be
	 * ignored
	 *
	 * @return true if the ACNet request sendRequest is valid
	 */
	@Override
	public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
		// Only the exact send request object held in acnSendReq is valid; replaced or cleared
		// requests are logged and rejected.
		if (acnSendReq == request)
			return (true);

		System.out.println(
				"isRequestValid, DaqSendTransaction32 invalid: " + request
						+ ", currentRequest: " + requestDescription()
						+ ", acnSendReq: " + acnSendReq);
		return (false);
	}

	/**
	 * method questioned by ACNet in connection diagnostics
	 *
	 * @return a String describing the request
	 */
	@Override
	public String requestDescription() {
		return ("Pool " + requestList.acnetDumpString());
	}

	/**
	 * delivers an error status to every request of this transaction
	 *
	 * @param errorCode
	 * @param date
	 * @param retryManager
	 */
	synchronized void returnRequestError(int errorCode, Date date,
			ReceiveData retryManager) {
		// Each snapshot item gets the error through the retry manager with no data and no
		// timestamp context, and each is also reported, so a list of n items yields n reports.
		for (ReplyInfo ri : this.replyRequests) {
			WhatDaq wKey = ri.whatDaq;
			retryManager.receiveData(wKey, wKey.getReceiveDataId(), errorCode,
					0, (byte[]) null, date, null, true);
			clientReport.reportError(wKey.getDiPi(), errorCode, isSetting);
		}
	}

	/**
	 * Same delivery as above, but items without a receiver are only reported to clientReport.
	 */
	void returnRequestError(int errorCode, Date date) {
		for (ReplyInfo ri : this.replyRequests) {
			WhatDaq wKey = ri.whatDaq;
			if (wKey.getReceiveData() != null) {
				wKey.getReceiveData().receiveData(wKey, wKey.getReceiveDataId(),
						errorCode, 0, (byte[]) null, date, null, true);
			}
			clientReport.reportError(wKey.getDiPi(), errorCode, isSetting);
		}
	}

	@Override
	public String toString() {
		// Includes the current msgId(), which is -1 when no request is active.
		return "DaqSendTransaction32: " + this.frontEndString + ", ftd=0x"
				+ Integer.toHexString(this.ftd) + ", count=" + this.requestCount
				+ "\r\n" + "\treplySize=" + this.replySize + ", requestSize="
				+ this.requestSize + ", timeout=" + this.timeoutSecs
				+ ", priority=" + this.priority + ", msgId=" + msgId()
				+ "\r\n" + "\ttimeoutCount=" + this.timeoutCount
				+ ", maxRetries=" + this.maxRetries + ", retryCount="
				+ this.retryCount +
				", timestampWhack = "
				+ (countCycleTSWhack + countCollectionTSWhack + countReplyTSWhack)
				+ ", diffs: " + lastCycleDiff + ", " + lastCollectionDiff
				+ ", " + lastReplyDiff + ", " + lastReceiptDiff + "\r\n"
				+ "\tclkevtTimeout: " + clkevtTimeout + ", cycleTSAdjust: "
				+ countCycleTSAdjust + ", cycleTSAdjustFail: "
				+ countCycleTSAdjustFail + ", collectTSAdjust: "
				+ countCollectionTSAdjust + ", collectTSAdjustFail: "
				+ countCollectionTSAdjustFail + ", countCycleFixByNumber: "
				+ countCycleFixByNumber + ", countCycleFixByCycle: "
				+ countCycleFixByCycle;
	}

	/**
	 * Adds flags, counters and sizes to toString(); details adds the raw frames and the send
	 * request.
	 */
	public String dump(boolean entries, boolean stats, boolean details) {
		StringBuffer dumpStringBuff = new StringBuffer();
		dumpStringBuff
				.append("DaqRequestList32[entries][stats][details]:\r\n"
						+ this.toString());
		dumpStringBuff.append("\r\n\thardClock: " + this.isHardClockEvent
				+ ", resendTMO: " + this.resendOnTimeout + ", tmoCount: "
				+ this.timeoutCount);
		dumpStringBuff.append("\r\n\tmaxRetry: " + this.maxRetries
				+ ", retryCount: " + this.retryCount);
		if (details) {
			dumpStringBuff.append("\r\n\trequest: " + this.requestFrame);
		}
		if (details) {
			dumpStringBuff.append("\r\n\treply: " + this.replyFrame);
		}
		dumpStringBuff.append("\r\n\trequestSize: " + this.requestSize
				+ ", replySize: " + this.replySize + ", requestCount: "
				+ this.requestCount);
		dumpStringBuff.append("\r\n\tmsgOff: " + this.replySizeOffset
				+ ", packetOff: " + this.packetOffset + ", isConsolid: "
				+ this.isConsolidator + ", isMult: " + this.isMult);
		dumpStringBuff.append("\r\n\ttransmitCount: " + this.transmitCount
				+ ", msgId: " + msgId() + ", wasAppend: " + this.wasAppended
				+ ", everReturned: " + this.everReturned);
		dumpStringBuff.append("\r\n\treturnCount: " + this.returnCount
				+ ", repReturnCount: " + this.repetitiveReturnCount
				+ ", firstTS: " + this.firstTimeStamp);
		if (details) {
			dumpStringBuff.append("\r\n\tacnSendReq: " + this.acnSendReq);
		}
		dumpStringBuff.append("\r\n");
		return dumpStringBuff.toString();
	}

	/**
	 * Builds a report of each non-zero counter and non-null note, then the per-node out-of-data
	 * counts and complaint maps sorted by text, and finally the two time-difference logs, which
	 * are also printed and appended to their files.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer tmpBuff = new StringBuffer();
		tmpBuff.append("\r\nDaqSendTransaction32 statistics:");
		if (numCancel != 0) {
			tmpBuff.append("\r\n\tnumCancel: " + numCancel);
		}
		if (numCancelAcnet != 0) {
			tmpBuff.append("\r\n\tnumCancelAcnet: " + numCancelAcnet);
		}
		if (numReplyReceiveCancelAcnet != 0) {
			tmpBuff.append("\r\n\tnumReplyReceiveCancelAcnet: "
					+ numReplyReceiveCancelAcnet);
		}
		if (numCancelAcnetRepetitive != 0) {
			tmpBuff.append("\r\n\tnumCancelAcnetRepetitive: "
					+ numCancelAcnetRepetitive);
		}

		if (numSupercededSet != 0) {
			tmpBuff.append("\r\n\tnumSupercededSet: " + numSupercededSet);
		}

		if (numCancelSuperceded != 0) {
			tmpBuff.append("\r\n\tnumCancelSuperceded: " + numCancelSuperceded);
		}
		if (numCancelSupercededCancel != 0) {
			tmpBuff.append("\r\n\tnumCancelSupercededCancel: "
					+ numCancelSupercededCancel);
		}
		if (numCancelSupercededRecursive != 0) {
			tmpBuff.append("\r\n\tnumCancelSupercededRecursive: "
					+ numCancelSupercededRecursive);
		}
		if (numCancelSupercededTimeout != 0) {
			tmpBuff.append("\r\n\tnumCancelSupercededTimeout: "
					+ numCancelSupercededTimeout);
		}
		if (numCancelSupercededReply != 0) {
			tmpBuff.append("\r\n\tnumCancelSupercededReply: "
					+ numCancelSupercededReply);
		}
		if (numCancelSupercededNull != 0) {
			tmpBuff.append("\r\n\tnumCancelSupercededNull: "
					+ numCancelSupercededNull);
		}

		if (numCancelTimeoutRetryManager != 0) {
			tmpBuff.append("\r\n\tnumCancelTimeoutRetryManager: "
					+ numCancelTimeoutRetryManager);
		}
		if (numCancelTimeoutRetry != 0) {
			tmpBuff.append("\r\n\tnumCancelTimeoutRetry: "
					+ numCancelTimeoutRetry);
		}
		if (numCancelTimeoutRetryRepetitive != 0) {
			tmpBuff.append("\r\n\tnumCancelTimeoutRetryRepetitive: "
					+ numCancelTimeoutRetryRepetitive);
		}
		if (numCancelTimeoutFail != 0) {
			tmpBuff.append("\r\n\tnumCancelTimeoutFail: "
					+ numCancelTimeoutFail);
		}
		if (numCancelTimeoutFailRepetitive != 0) {
			tmpBuff.append("\r\n\tnumCancelTimeoutFailRepetitive: "
					+ numCancelTimeoutFailRepetitive);
		}

		if (numCancelOutOfData != 0) {
			tmpBuff.append("\r\n\tnumCancelOutOfData: " + numCancelOutOfData);
		}
		if (numCancelOutOfDataRepetitive != 0) {
			tmpBuff.append("\r\n\tnumCancelOutOfDataRepetitive: "
					+ numCancelOutOfDataRepetitive);
		}

		if (numTransmit != 0) {
			tmpBuff.append("\r\n\tnumTransmit: " + numTransmit);
		}
		if (numTransmitSetting != 0) {
			tmpBuff.append("\r\n\tnumTransmitSetting: " + numTransmitSetting);
		}
		if (numNoTransmit != 0) {
			tmpBuff.append("\r\n\tnumNoTransmit: " + numNoTransmit);
		}
		if (numNoTransmitListComplete != 0) {
			tmpBuff.append("\r\n\tnumNoTransmitListComplete: "
					+ numNoTransmitListComplete);
		}
		if (numTransmitAcnetCancel != 0) {
			tmpBuff.append("\r\n\tnumTransmitAcnetCancel: "
					+ numTransmitAcnetCancel);
		}
		if (numTransmitAcnetSendRequest != 0) {
			tmpBuff.append("\r\n\tnumTransmitAcnetSendRequest: "
					+ numTransmitAcnetSendRequest);
		}
		if (numTransmitAcnetSendRequestRepetitive != 0) {
			tmpBuff.append("\r\n\tnumTransmitAcnetSendRequestRepetitive: "
					+ numTransmitAcnetSendRequestRepetitive);
		}
		if (numTransmitAcnetNotOk != 0) {
			tmpBuff.append("\r\n\tnumTransmitAcnetNotOk: "
					+ numTransmitAcnetNotOk);
		}
		if (numTransmitAcnetNotOkListComplete != 0) {
			tmpBuff.append("\r\n\tnumTransmitAcnetNotOkListComplete: "
					+ numTransmitAcnetNotOkListComplete);
		}

		if (numReplyTimeout != 0) {
			tmpBuff.append("\r\n\tnumReplyTimeout: " + numReplyTimeout);
		}
		if (numReplyTimeoutNoRequest != 0) {
			tmpBuff.append(
					"\r\n\tnumReplyTimeoutNoRequest: " + numReplyTimeoutNoRequest);
		}
		if (lastReplyTimeoutNoRequest != null) {
			tmpBuff.append("\r\n\tlastReplyTimeoutNoRequest: "
					+ lastReplyTimeoutNoRequest);
		}
		if (numReplyTimeoutNull != 0) {
			tmpBuff.append("\r\n\tnumReplyTimeoutNull: " + numReplyTimeoutNull);
		}
		if (numReplyTimeoutBadId != 0) {
			tmpBuff.append("\r\n\tnumReplyTimeoutBadId: "
					+ numReplyTimeoutBadId);
		}
		if (numReplyTimeoutListCompleted != 0) {
			tmpBuff.append("\r\n\tnumReplyTimeoutListCompleted: "
					+ numReplyTimeoutListCompleted);
		}
		if (numTimeoutIgnored != 0) {
			tmpBuff.append("\r\n\tnumTimeoutIgnored: " + numTimeoutIgnored);
		}
		if (numSkipClkevtTimeout != 0) {
			tmpBuff.append(
					"\r\n\tnumSkipClkevtTimeout: " + numSkipClkevtTimeout);
		}
		if (numTimeoutLimit != 0) {
			tmpBuff.append("\r\n\tnumTimeoutLimit: " + numTimeoutLimit);
		}
		if (numTimeoutRetry != 0) {
			tmpBuff.append("\r\n\tnumTimeoutRetry: " + numTimeoutRetry);
		}
		if (numTimeoutFail != 0) {
			tmpBuff.append("\r\n\tnumTimeoutFail: " + numTimeoutFail);
		}
		if (numTimeoutFailListComplete != 0) {
			tmpBuff.append("\r\n\tnumTimeoutFailListComplete: "
					+ numTimeoutFailListComplete);
		}
		if (numReplyReceive != 0) {
			tmpBuff.append("\r\n\tnumReplyReceive: " + numReplyReceive);
		}
		if (numFirstReplyReceive != 0) {
			tmpBuff.append(
					"\r\n\tnumFirstReplyReceive: " + numFirstReplyReceive);
		}
		if (numClockOnce != 0) {
			tmpBuff.append("\r\n\tnumClockOnce: " + numClockOnce);
		}
		if (numClockReset != 0) {
			tmpBuff.append("\r\n\tnumClockReset: " + numClockReset);
		}
		if (numTimeout != 0) {
			tmpBuff.append("\r\n\tnumTimeout: " + numTimeout);
		}

		if (numMismatch != 0) {
			tmpBuff.append("\r\n\tnumMismatch: " + numMismatch);
		}
		if (numMismatchNoMsgId != 0) {
			tmpBuff.append("\r\n\tnumMismatchNoMsgId: " + numMismatchNoMsgId);
		}
		if (numMismatchCheckMismatch != 0) {
			tmpBuff.append("\r\n\tnumMismatchCheckMismatch: "
					+ numMismatchCheckMismatch);
		}
		if (numMismatchCheckOk != 0) {
			tmpBuff.append("\r\n\tnumMismatchCheckOk: " + numMismatchCheckOk);
		}
		if (numMismatchCheckNull != 0) {
			tmpBuff.append(
					"\r\n\tnumMismatchCheckNull: " + numMismatchCheckNull);
		}
		if (numMismatchRace != 0) {
			tmpBuff.append("\r\n\tnumMismatchRace: " + numMismatchRace);
		}
		if (numMismatchStillMismatch != 0) {
			tmpBuff.append("\r\n\tnumMismatchStillMismatch: "
					+ numMismatchStillMismatch);
		}
		if (numMismatchRaceOk != 0) {
			tmpBuff.append("\r\n\tnumMismatchRaceOk: " + numMismatchRaceOk);
		}
		if (numMismatchRaceStillNull != 0) {
			tmpBuff.append("\r\n\tnumMismatchRaceStillNull: "
					+ numMismatchRaceStillNull);
		}
		if (numTimeoutCount != 0) {
			tmpBuff.append("\r\n\tnumTimeoutCount: " + numTimeoutCount);
		}

		if (numBadStatus != 0) {
			tmpBuff.append("\r\n\tnumBadStatus: " + numBadStatus);
		}
		if (numBadStatusListComplete != 0) {
			tmpBuff.append(
					"\r\n\tnumBadStatusListComplete: " + numBadStatusListComplete);
		}
		if (numItems != 0) {
			tmpBuff.append("\r\n\tnumItems: " + numItems);
		}
		if (numItemDevStatus != 0) {
			tmpBuff.append("\r\n\tnumItemDevStatus: " + numItemDevStatus);
		}
		if (numOutOfData != 0) {
			tmpBuff.append("\r\n\tnumOutOfData: " + numOutOfData);
		}
		if (numOutOfDataZeroLengthReply != 0) {
			tmpBuff.append("\r\n\tnumOutOfDataZeroLengthReply: "
					+ numOutOfDataZeroLengthReply);
		}
		if (numOutOfDataZeroLengthReplyEndMult != 0) {
			tmpBuff.append("\r\n\tnumOutOfDataZeroLengthReplyEndMult: "
					+ numOutOfDataZeroLengthReplyEndMult);
		}
		if (numOutOfDataNodeMult != 0) {
			tmpBuff.append(
					"\r\n\tnumOutOfDataNodeMult: " + numOutOfDataNodeMult);
		}
		if (numUnexpectedOutOfData != 0) {
			tmpBuff.append("\r\n\tnumUnexpectedOutOfData: "
					+ numUnexpectedOutOfData);
		}
		if (numNotAppendListComplete != 0) {
			tmpBuff.append("\r\n\tnumNotAppendListComplete: "
					+ numNotAppendListComplete);
		}
		if (numOutOfDataAppended != 0) {
			tmpBuff.append(
					"\r\n\tnumOutOfDataAppended: " + numOutOfDataAppended);
		}

		if (lastOutOfData != null) {
			tmpBuff.append("\r\n\tlastOutOfData: " + lastOutOfData);
		}

		if (numListComplete != 0) {
			tmpBuff.append("\r\n\tnumListComplete: " + numListComplete);
		}

		if (numTimeoutElapsedMilliSeconds != 0L) {
			tmpBuff.append("\r\n\tnumTimeoutElapsedMilliSeconds: "
					+ numTimeoutElapsedMilliSeconds);
		}
		if (lastMismatchString != null) {
			tmpBuff.append("\r\n\tlastMismatch: " + lastMismatchString);
		}
		if (lastMismatchCheckMismatch != null) {
			tmpBuff.append("\r\n\tlastMismatchCheckMismatch: "
					+ lastMismatchCheckMismatch);
		}
		if (lastMismatchCheckOk != null) {
			tmpBuff.append("\r\n\tlastMismatchCheckOk: " + lastMismatchCheckOk);
		}
		if (lastMismatchCheckNull != null) {
			tmpBuff.append("\r\n\tlastMismatchCheckNull: "
					+ lastMismatchCheckNull);
		}
		if (lastMismatchStillMismatch != null) {
			tmpBuff.append("\r\n\tlastMismatchStillMismatch: "
					+ lastMismatchStillMismatch);
		}
		if (lastMismatchRaceOk != null) {
			tmpBuff.append("\r\n\tlastMismatchRaceOk: " + lastMismatchRaceOk);
		}
		if (lastMismatchRaceStillNull != null) {
			tmpBuff.append("\r\n\tlastMismatchRaceStillNull: "
					+ lastMismatchRaceStillNull);
		}

		if (lastMessageException != null) {
			tmpBuff.append(
					"\r\n\tlastMessageException: " + lastMessageException);
		}

		if (slowestReplyTime != 0L) {
			tmpBuff.append("\r\n\tslowestReplyTime: " + slowestReplyTime);
		}
		if (slowestReplyTimeDescription != null) {
			tmpBuff.append("\r\n\tslowestReplyTimeDescription: "
					+ slowestReplyTimeDescription);
		}
		if (slowestReceiveDataTime != 0L) {
			tmpBuff.append(
					"\r\n\tslowestReceiveDataTime: " + slowestReceiveDataTime);
		}
		if (slowestReceiveDataTimeDescription != null) {
			tmpBuff.append("\r\n\tslowestReceiveDataTimeDescription: "
					+ slowestReceiveDataTimeDescription);
		}

		if (numPingReply != 0) {
			tmpBuff.append("\r\n\tnumPingReply: " + numPingReply);
		}

		if (numReqIdZero1 != 0) {
			tmpBuff.append("\r\n\tnumReqIdZero1: " + numReqIdZero1);
		}
		if (numReqIdZero2 != 0) {
			tmpBuff.append("\r\n\tnumReqIdZero2: " + numReqIdZero2);
		}
		if (numReqIdZero3 != 0) {
			tmpBuff.append("\r\n\tnumReqIdZero3: " + numReqIdZero3);
		}
		if (numReqIdZero4 != 0) {
			tmpBuff.append("\r\n\tnumReqIdZero4: " + numReqIdZero4);
		}
		if (numReqIdZero5 != 0) {
			tmpBuff.append("\r\n\tnumReqIdZero5: " + numReqIdZero5);
		}
		if (numReqIdZero6 != 0) {
			tmpBuff.append("\r\n\tnumReqIdZero6: " + numReqIdZero6);
		}
		if (numReqIdZero7 != 0) {
			tmpBuff.append("\r\n\tnumReqIdZero7: " + numReqIdZero7);
		}

		if (numRequestTransmit != 0) {
			tmpBuff.append("\r\n\tnumRequestTransmit: " + numRequestTransmit);
		}
		if (numRequestTransmitUpdate != 0) {
			tmpBuff.append("\r\n\tnumRequestTransmitUpdate: "
					+ numRequestTransmitUpdate);
		}
		if (numUpdateNoMatch != 0) {
			tmpBuff.append("\r\n\tnumUpdateNoMatch: " + numUpdateNoMatch);
		}

		// globals
		if (numCycleTSWhack != 0) {
			tmpBuff.append("\r\n\tnumCycleTSWhack: " + numCycleTSWhack);
		}
		if (lastCycleTSWhack != null) {
			tmpBuff.append("\r\n\tlastCycleTSWhack: " + lastCycleTSWhack);
		}
		if (numCollectionTSWhack != 0) {
			tmpBuff.append("\r\n\tnumCollectionTSWhack: " + numCollectionTSWhack);
		}
		if (lastCollectionTSWhack != null) {
			tmpBuff.append(
					"\r\n\tlastCollectionTSWhack: " + lastCollectionTSWhack);
		}
		if (numReplyTSWhack != 0) {
			tmpBuff.append("\r\n\tnumReplyTSWhack: " + numReplyTSWhack);
		}
		if (lastReplyTSWhack != null) {
			tmpBuff.append("\r\n\tlastReplyTSWhack: " + lastReplyTSWhack);
		}

		if (numCycleCounterWhack != 0) {
			tmpBuff.append(
					"\r\n\tnumCycleCounterWhack: " + numCycleCounterWhack);
		}
		if (lastCycleCounterWhack != null) {
			tmpBuff.append(
					"\r\n\tlastCycleCounterWhack: " + lastCycleCounterWhack);
		}

		if (numEngineCycleTSAdjust != 0) {
			tmpBuff.append(
					"\r\n\tnumEngineCycleTSAdjust: " + numEngineCycleTSAdjust);
		}
		if (numEngineCycleTSAdjustFail != 0) {
			tmpBuff.append("\r\n\tnumEngineCycleTSAdjustFail: "
					+ numEngineCycleTSAdjustFail);
		}
		if (numEngineCollectionTSAdjust != 0) {
			tmpBuff.append("\r\n\tnumEngineCollectionTSAdjust: "
					+ numEngineCollectionTSAdjust);
		}
		if (numEngineCollectionTSAdjustFail != 0) {
			tmpBuff.append("\r\n\tnumEngineCollectionTSAdjustFail: "
					+ numEngineCollectionTSAdjustFail);
		}
		if (numCycleContext != 0) {
			tmpBuff.append("\r\n\tnumCycleContext: " + numCycleContext);
		}
		if (numCycleDifference != 0) {
			tmpBuff.append("\r\n\tnumCycleDifference: " + numCycleDifference);
		}
		if (numCycleTSFixByNumber != 0) {
			tmpBuff.append(
					"\r\n\tnumCycleTSFixByNumber: " + numCycleTSFixByNumber);
		}
		if (numCycleTSFixByCycle != 0) {
			tmpBuff.append(
					"\r\n\tnumCycleTSFixByCycle: " + numCycleTSFixByCycle);
		}
		if (largestCalcCycleDeltaMillis != 0L) {
			tmpBuff.append("\r\n\tlargestCalcCycleDeltaMillis: "
					+ largestCalcCycleDeltaMillis);
		}
		if (largestCalcCycleDeltaString != null) {
			tmpBuff.append("\r\n\tlargestCalcCycleDeltaString: "
					+ largestCalcCycleDeltaString);
		}
		if (largestCalcCollectionDeltaMillis != 0L) {
			tmpBuff.append("\r\n\tlargestCalcCollectionDeltaMillis: "
					+ largestCalcCollectionDeltaMillis);
		}
		if (largestCalcCollectionDeltaString != null) {
			tmpBuff.append("\r\n\tlargestCalcCollectionDeltaString: "
					+ largestCalcCollectionDeltaString);
		}

		// outOfData counters
		if (outOfDataMap.size() != 0) {
			// tree map to sort by string
			TreeMap<String, OutOfDataCounter> treeData = new TreeMap<String, OutOfDataCounter>();

			// Keys are each counter's "name: count" text, so nodes come out ordered by that text.
			for (OutOfDataCounter c : outOfDataMap.values()) {
				treeData.put(c.toString(), c);
			}
			tmpBuff.append("\r\n\r\n\tOutOfData:");
			for (Iterator<OutOfDataCounter> i = treeData.values()
					.iterator(); i.hasNext();) {
				tmpBuff.append("\r\n\t\t" + i.next());
			}
		}

		// The values serve as their own keys so entries print in text order.
		if (simpleWhackMap.size() != 0) {
			tmpBuff.append("\r\n\r\n\tSimpleWhack");
			Iterator<String> iter = simpleWhackMap.values().iterator();
			TreeMap<String, String> tmpMap = new TreeMap<String, String>();
			while (iter.hasNext()) {
				String thisWhack = iter.next();
				tmpMap.put(thisWhack, thisWhack);
			}

			iter = tmpMap.values().iterator();
			while (iter.hasNext()) {
				tmpBuff.append("\r\n\t\t" + iter.next());
			}
		}
		if (cycleWhackMap.size() != 0) {
			tmpBuff.append("\r\n\r\n\tCycleWhack");
			Iterator<String> iter = new TreeMap<String, String>(cycleWhackMap).values().iterator();
			while (iter.hasNext()) {
				tmpBuff.append("\r\n\t\t" + iter.next());
			}
		}
		if (collectionWhackMap.size() != 0) {
			tmpBuff.append("\r\n\r\n\tCollectionWhack");
			Iterator<String> iter = new TreeMap<String, String>(collectionWhackMap).values().iterator();
			while (iter.hasNext()) {
				tmpBuff.append("\r\n\t\t" + iter.next());
			}
		}
		if (replyWhackMap.size() != 0) {
			tmpBuff.append("\r\n\r\n\tReplyWhack");
			Iterator<String> iter = new TreeMap<String, String>(replyWhackMap).values().iterator();
			while (iter.hasNext()) {
				tmpBuff.append("\r\n\t\t" + iter.next());
			}
		}

		if (cycleCounterWhackMap.size() != 0) {
			tmpBuff.append("\r\n\r\n\tCycleCounterWhack");
			Iterator<String> iter = new TreeMap<String, String>(cycleCounterWhackMap).values().iterator();
			while (iter.hasNext()) {
				tmpBuff.append("\r\n\t\t" + iter.next());
			}
		}

		// bigComplaint is appended unchanged, already split into lines.
		if (bigComplaint.length() != 0) {
			tmpBuff.append(bigComplaint.toString());
		}

		if (numReportStatistics != 0) {
			tmpBuff.append(
					"\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		if (lastClearedStatistics != null) {
			tmpBuff.append(
					"\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}

		tmpBuff.append("\r\n");

		String colDiff = colTimeDiffLog.toString();
		System.out.print(colDiff);
		tmpBuff.append(colDiff);
		colTimeDiffLog.appendToFile();

		String rpyDiff = rpyTimeDiffLog.toString();
		System.out.print(rpyDiff);
		tmpBuff.append(rpyDiff);
		rpyTimeDiffLog.appendToFile();

		return tmpBuff.toString();
	}

	/**
	 * Zeroes the counters and notes and replaces the complaint maps with new ones; the
	 * time-difference logs are cleared too, and the clear time is kept for the report.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numCancel = 0;
		numCancelAcnet = 0;
		numReplyReceiveCancelAcnet = 0;
		numCancelAcnetRepetitive = 0;
		numCancelSupercededCancel = 0;
		numCancelSupercededRecursive = 0;
		numCancelSupercededTimeout = 0;
		numCancelSupercededReply = 0;
		numCancelSuperceded = 0;
		numCancelSupercededNull = 0;
		numCancelTimeoutRetryManager = 0;
		numCancelTimeoutRetry = 0;
		numCancelTimeoutRetryRepetitive = 0;
		numCancelTimeoutFail = 0;
		numCancelTimeoutFailRepetitive = 0;
		numCancelOutOfData = 0;
		numCancelOutOfDataRepetitive = 0;
		numTransmit = 0;
		numTransmitSetting = 0;
		numNoTransmit = 0;
		numNoTransmitListComplete = 0;
		numTransmitAcnetCancel = 0;
		numTransmitAcnetSendRequest = 0;
		numTransmitAcnetSendRequestRepetitive = 0;
		numTransmitAcnetNotOk = 0;
		numTransmitAcnetNotOkListComplete = 0;
		numReplyTimeout = 0;
		numReplyTimeoutNoRequest = 0;
		lastReplyTimeoutNoRequest = null;
		numReplyTimeoutNull = 0;
		numReplyTimeoutBadId = 0;
		numReplyTimeoutListCompleted = 0;
		numTimeoutIgnored = 0;
		numTimeoutLimit = 0;
		numTimeoutRetry = 0;
		numTimeoutFail = 0;
		numTimeoutFailListComplete = 0;
		numReplyReceive = 0;
		numFirstReplyReceive = 0;
		numClockOnce = 0;
		numClockReset = 0;
		numTimeout = 0;
		numMismatch = 0;
		numMismatchNoMsgId = 0;
		numMismatchCheckMismatch = 0;
		numMismatchCheckOk = 0;
		numMismatchCheckNull = 0;
		numMismatchRace = 0;
		numMismatchStillMismatch = 0;
		numMismatchRaceOk = 0;
		numMismatchRaceStillNull = 0;
		numTimeoutCount = 0;
		numSupercededSet = 0;
		numBadStatus = 0;
		numBadStatusListComplete = 0;
		numItems = 0;
		numItemDevStatus = 0;
		numOutOfData = 0;
		numOutOfDataZeroLengthReply = 0;
		numOutOfDataZeroLengthReplyEndMult = 0;
		numOutOfDataNodeMult = 0;
		numUnexpectedOutOfData = 0;

		simpleWhackMap = new HashMap<String, String>();
		numCycleTSWhack = 0;
		cycleWhackMap = new HashMap<String, String>();
		numCollectionTSWhack = 0;
		collectionWhackMap = new HashMap<String, String>();
		numReplyTSWhack = 0;
		replyWhackMap = new HashMap<String, String>();

		cycleCounterWhackMap = new HashMap<String, String>();
		numCycleCounterWhack = 0;
		lastCycleCounterWhack = null;

		lastCycleTSWhack = null;
		lastCollectionTSWhack = null;
		lastReplyTSWhack = null;

		recentOutOfData = null;
		lastOutOfData = null;
		numNotAppendListComplete = 0;
		numOutOfDataAppended = 0;
		numListComplete = 0;
		numPingReply = 0;
		numReqIdZero1 = 0;
		numReqIdZero2 = 0;
		numReqIdZero3 = 0;
		numReqIdZero4 = 0;
		numReqIdZero5 = 0;
		numReqIdZero6 = 0;
		numReqIdZero7 = 0;
		numRequestTransmit = 0;
		numRequestTransmitUpdate = 0;
		numUpdateNoMatch = 0;

		numEngineCycleTSAdjust = 0;
		numEngineCycleTSAdjustFail = 0;
		numEngineCollectionTSAdjust = 0;
		numEngineCollectionTSAdjustFail = 0;
		numCycleContext = 0;
		numCycleDifference = 0;
		numCycleTSFixByNumber = 0;
		numCycleTSFixByCycle = 0;
		largestCalcCycleDeltaMillis = 0L;
		largestCalcCollectionDeltaMillis = 0L;
		largestCalcCycleDeltaString = null;
		largestCalcCollectionDeltaString = null;

		numReportStatistics = 0;

		lastMismatchString = " ";
		lastMismatchCheckMismatch = null;
		lastMismatchCheckOk = null;
		lastMismatchCheckNull = null;
		lastMismatchStillMismatch = null;
		lastMismatchRaceOk = null;
		lastMismatchRaceStillNull = null;
		lastMessageException = null;

		numTimeoutElapsedMilliSeconds = 0L;

		slowestReplyTime = 0L;
		slowestReplyTimeDescription = null;
		slowestReceiveDataTime = 0L;
		slowestReceiveDataTimeDescription = null;
		bigComplaint = new StringBuffer();

		colTimeDiffLog.clear();
		rpyTimeDiffLog.clear();
	}

	/**
	 * Counts out-of-data replies from one source node, named from AcnetNodeInfo when known.
	 */
	class OutOfDataCounter {
		String nodeName;
		int count = 0;

		OutOfDataCounter(AcnetHeader a) {
			this.nodeName = AcnetNodeInfo.nodeName(a.getSourceTrunk(),
					a.getSourceNode());
			// Unknown nodes are named by unpadded hex trunk and node: trunk 9 and node 0x2c give
			// 0x92c.
			if (this.nodeName == null) {
				this.nodeName = "0x" +
						Integer.toHexString(a.getSourceTrunk() & 0xff) +
						Integer.toHexString(a.getSourceNode() & 0xff);
			}
		}

		void increment() {
			count++;
		}

		@Override
		public String toString() {
			return (this.nodeName + ": " + this.count);
		}
	};

	/**
	 * Only when both the reply's source and destination are engines, sends the same 8-byte
	 * unsolicited message to the BUGS task of each and returns true; otherwise it sends nothing
	 * and returns false.
	 */
	boolean enginesPoolDumpsToFile(AcnetHeader ah, AcnetConnection connect) {
		System.out.println(
				"AcnetHeader, enginesPoolDumpsToFile: " + ah.toString()
						+ " for " + connect);
		AcnetNodeInfo pn = AcnetNodeInfo.get(ah.getSourceTrunk(),
				ah.getSourceNode());
		AcnetNodeInfo fn = AcnetNodeInfo.get(ah.getDestinationTrunk(),
				ah.getDestinationNode());

		if (pn.isEngine() && fn.isEngine()) {
			int rSize = 6 + 2;
			AcnetMessage hMsg = new AcnetMessage(rSize);
			hMsg.putNextShort((short) 3);
			hMsg.putNextShort((short) 1);

			AcnetConnection.AcnetSendRequest poolDmp = connect.acnetSendUSM(
					pn.toString(), "BUGS", hMsg.getMessage(), rSize, 0);
			if (poolDmp.transmit() == false) {
				int sts = poolDmp.getSendRequestStatus();
				System.out.println(
						"AcnetHeader, enginesPoolDumpsToFile, source: "
								+ Integer.toHexString(sts));
			}
			AcnetConnection.AcnetSendRequest destDmp = connect.acnetSendUSM(
					fn.toString(), "BUGS", hMsg.getMessage(), rSize, 0);
			if (destDmp.transmit() == false) {
				int sts = destDmp.getSendRequestStatus();
				System.out.println(
						"AcnetHeader, enginesPoolDumpsToFile, destination: "
								+ Integer.toHexString(sts));
			}
			destDmp.transmit();
			return true;
		} else {
			// source and destination are not both engines
			return false;
		}
	}

	/**
	 * Screens cancelled, ping and stale replies, updates timeouts and supersession, turns
	 * wrong-length or bad-status replies into item errors, then reads the 32-byte header, corrects
	 * its timestamps and hands each item its status and data. Returns false for a stale request, a
	 * cancelled repetitive one, an out-of-data or short reply, or a decoding failure.
	 */
	@Override
	public synchronized boolean replyReceive(AcnetHeader ah, byte[] msg,
			int length, long receiveTime) {

		numReplyReceive++;
		// Between the start and end of cancel() replies are accepted but their data is dropped.
		if (canceling && !canceled) {
			return (true); // can continue reading but ignore data
		}
		// After cancel(), a repetitive reply still tied to a request releases it and returns
		// false; non-repetitive replies fall through.
		if (canceled && acnSendReq != null) {
			if (event.isRepetitive()) {
				numReplyReceiveCancelAcnet++;
				this.acnSendReq = null;
				return (false); // remove this sendRequest from future replies.
			}
		}

		// A zero-length reply with status 256 + 1 only completes the list with that status; no
		// item receives anything.
		if ((ah.getStatus() == (256 + 1)) && (length == 0)) {
			numPingReply++;
			if (requestList.listCompletion != null) {
				requestList.listCompletion.completed(ah.getStatus());
			}
			return (true);
		}

		// startTime is used both for slow-reply tracking and as the replacement for timestamps
		// that are too far off.
		long startTime = System.currentTimeMillis();

		int remainingLength = length;

		int statusInt = 0;

		int lpiForReply1 = 0;

		int messageId = ah.getMessageId();
		statusInt = ah.getStatus();

		// A zero status may be a device error, or all is okay.
		// Let's read a status word to find out.
		replyFrame = new AcnetMessage(msg, length);
		// reMsg is the raw buffer passed to each item's receiver together with the index of its
		// data.
		byte[] reMsg = replyFrame.getMessage();
		// The 2 status bytes are consumed here, so the header parse below starts after them and
		// remainingLength excludes them.
		if ((statusInt == 0) && (remainingLength >= 2)) {
			statusInt = replyFrame.getNextShort();
			remainingLength -= 2;
		}
		// Holds the last nonzero item status, passed to the list on completion.
		int overallCompletionStatus = 0;
		// Receive time at first, later replaced by the corrected collection timestamp for
		// delivery.
		Date receiptDate = new Date(receiveTime);
		boolean retVal = true;

		// Replies to an obsolete request are ignored.
		if (messageId != msgId()) {
			// A set msgId() that differs means the reply belongs to a replaced request, which is
			// detached; only the first ten mismatches are recorded in lastMismatchString.
			if (msgId() != -1) {
				if (classBugs)
					System.out.println("DaqSendTransaction32, msgId: "
							+ msgId()
							+ "  IGNORING MESSAGE - message ID is obsolete. Was expecting ID "
							+ msgId());
				if (numMismatch < 10) {
					lastMismatchString = lastMismatchString
							+ "id: " + messageId + ", wanted: " + msgId()
							+ ", numReplyReceive: " + numReplyReceive + ", "
							+ new Date() + "\r\n";
				}
				numMismatch++;
				return (false); // remove request
			}
			// msgId() is -1 here: either the current request still reports id 0 and its real id is
			// compared, or there is no request and the check is repeated after a short sleep.
			numMismatchNoMsgId++;
			if (acnSendReq != null) {
				if (acnSendReq.getRequestId() == messageId) {
					numMismatchCheckOk++;
					lastMismatchCheckOk = this.toString() + ", " + ah + ", "
							+ acnSendReq + ", " + new Date().toString();
					if (classBugs)
						System.out.println("DaqSendTransaction32, msgId: "
								+ msgId() + "  ok on check");
				} else {
					numMismatchCheckMismatch++;
					lastMismatchCheckMismatch = this.toString() + ", " + ah
							+ ", " + acnSendReq + ", " + new Date().toString();
					if (classBugs)
						System.out.println("DaqSendTransaction32, msgId: "
								+ msgId() + "  mismatch on check");
					return (false); // request has been canceled. Request will
									// be removed.
				}
			} else {
				numMismatchCheckNull++;
				lastMismatchCheckNull = this.toString() + ", " + ah + ", "
						+ acnSendReq + ", " + new Date().toString();
				try {
					// After a 10 ms sleep acnSendReq is read once more: still null drops the
					// reply, a matching id accepts it and any other id drops it.
					Thread.sleep(10);
				} catch (Exception xx) {
					System.out.println("DaqSendTransaction32, msgId: "
							+ msgId() + "  sleep " + xx);
				}
				if (acnSendReq == null) {
					numMismatchRaceStillNull++;
					lastMismatchRaceStillNull = this.toString() + ", " + ah
							+ ", " + acnSendReq + ", " + new Date().toString();
					if (classBugs)
						System.out.println("DaqSendTransaction32, msgId: "
								+ msgId() + "  null after check");
					return (false); // request has been canceled. Request will
									// be removed.
				} else {
					numMismatchRace++;
					if (acnSendReq.getRequestId() == messageId) {
						numMismatchRaceOk++;
						lastMismatchRaceOk = this.toString() + ", " + ah + ", "
								+ acnSendReq + ", " + new Date().toString();
						if (classBugs)
							System.out.println("DaqSendTransaction32, msgId: "
									+ msgId() + "  mismatch now okay");
					} else {
						numMismatchStillMismatch++;
						lastMismatchStillMismatch = this.toString() + ", " + ah
								+ ", " + acnSendReq + ", "
								+ new Date().toString();
						if (classBugs)
							System.out.println("DaqSendTransaction32, msgId: "
									+ msgId() + "  mismatch on check");
						return (false); // request has been canceled. Request
										// will be removed.
					}
				}
			}
		}

		// Counted only for replies that pass the id checks.
		returnCount++;
		repetitiveReturnCount++;
		if (everReturned == false) {
			everReturned = true;
			firstTimeStamp = new Date();
			numFirstReplyReceive++;
		}

		if (clkevtTimeout != null) { // time to stop/adjust the clkevtTimeout
			// A single reply ends a clock event's watchdog; a multiple reply restarts its period.
			if (ah.isMult() == false) {
				// clock events which are not multiple are OneShots
				if (classBugs) {
					System.out.println(
							"DaqSendTransaction32, msgId: " + msgId()
									+ "  Cancel clkevtTimeout, id: "
									+ clkevtTimeout.timeoutId);
				}
				clkevtTimeout.cancel();
				numClockOnce++;
			} else {
				clkevtTimeout.reset();
				numClockReset++;
			}
		}

		// A reply status of -12543 only prints a banner and is counted here; it is still delivered
		// as a bad status below.
		if (statusInt == -12543) {
			if (!quiet) {
				System.out.println("***** OneShotDaqPool timeout ****");
			}
			numTimeout++;
		}

		if (classBugs || bugsData || bugsMsg) {
			System.out.println("DaqSendTransaction32, msgId: " + msgId()
					+ "  GOT A " + targetTask + " ACNET MESSAGE AT "
					+ receiptDate + " FOR REQID=" + messageId + ", status="
					+ statusInt + ", reply length=" + length);
			System.out.println("DaqSendTransaction32, msgId: " + msgId()
					+ "  return count=" + returnCount + ", repetitive="
					+ repetitiveReturnCount + ", started at " + firstTimeStamp);
			System.out.println("DaqSendTransaction32, msgId: " + msgId()
					+ "  COUNT = " + requestCount + "(requestCount), requestList.count="
					+ requestList.getCount() + ", replyRequests.size()=" + replyRequests.size());
			System.out.println(
					"DaqSendTransaction32, msgId: " + msgId()
							+ "  transaction = " + this);
		}

		if (bugsData) {
			System.out.println("bugsData on: " + this);
		}

		// reply accepted so ok to reset and readjust timeout parameters
		if (this.timeoutCount != 0) {
			// An accepted reply clears the timeout and retry counts, so each stall gets maxRetries
			// retransmissions afresh.
			this.retryCount = 0;
			this.timeoutCount = 0;
			numTimeoutCount++;
		}

		// The first reply from this transaction retires the one it replaced, and that one's chain.
		if (this.supercededTrans != null) {
			this.cancelSupercededTrans();
			numCancelSupercededReply++;
		}

		// a good status with an unexpected length is an outOfData
		if (statusInt == 0 && length != this.replySize) {
			// Each such reply bumps its source node's counter, which is created on first sight.
			consecutiveOutOfDataCount++;
			Integer outerNodeKey = new Integer(ah.getSourceTrunkNode());
			if (outOfDataMap.containsKey(outerNodeKey) == false) {
				outOfDataMap.put(outerNodeKey, new OutOfDataCounter(ah));
			}
			outOfDataMap.get(outerNodeKey).increment();

			// The method returns false for any wrong-length reply, even when data is still decoded
			// below.
			retVal = false;
			// An appended transaction keeps status 0, so its short reply is still decoded for the
			// items it covers; otherwise the items receive status -8191.
			if (this.wasAppended) {
				numOutOfDataAppended++;
			} else {
				numOutOfData++;
				statusInt = -8191;

				// Replies whose header text contains NODE on a multiple request are only counted;
				// others record details and may trigger a resend.
				if ((ah.toString().indexOf("NODE") != -1) && isMult) {
					numOutOfDataNodeMult++;
				} else {
					lastOutOfData = this.toString() + "\r\n\t" + ah + "\r\n\t"
							+ acnSendReq + "\r\n\t" +
							new Date().toString();
					if (length == 0) {
						numOutOfDataZeroLengthReply++;
						if ((retVal == false) && (isMult) &&
								(ah.isMult() == false)) {
							numOutOfDataZeroLengthReplyEndMult++;
						}
					}
					// limited resend of a truncated repetitive request
					if (consecutiveOutOfDataCount == 1) {
						// recentOutOfData restarts when empty or older than 1000*60*3 = 180000 ms.
						if (recentOutOfData == null) {
							recentOutOfData = new Date();
						} else {
							long recentOutOfDataMilliSeconds = System
									.currentTimeMillis() -
									recentOutOfData.getTime();
							long limitMilliSeconds = 1000 * 60 * 3;
							if (recentOutOfDataMilliSeconds >
									limitMilliSeconds) {
								recentOutOfData = new Date();
							}
						}
						// Only multiple requests resend, and only while the pre-incremented
						// truncatedResend stays below 10: resends happen for counts 1 to 9.
						if ((++truncatedResend < 10) && (isMult)) {
							requestTransmit();
						}
					}
				}
			}
		} else {
			// A correct-length or bad-status reply ends the out-of-data run, so the next short
			// reply may resend again.
			consecutiveOutOfDataCount = 0;
		}

		// possible error from front end
		if (statusInt != 0) {
			// Any nonzero status, from the header, the leading status word or the out-of-data
			// rule, becomes every item's error, completes the list with it and ends processing.
			numBadStatus++;
			if (requestList.retryManager != null) {
				this.returnRequestError(statusInt, receiptDate,
						requestList.retryManager);
			} else {
				this.returnRequestError(statusInt, receiptDate);
			}
			if (classBugs && clkevtTimeout != null) {
				System.out.println("DaqSendTransaction32, msgId: " + msgId()
						+ "  completed bad status DaqEventTimeout, id: "
						+ clkevtTimeout.timeoutId + " "
						+ Integer.toHexString(statusInt));
			}
			if (requestList.listCompletion != null) {
				numBadStatusListComplete++;
				requestList.listCompletion.completed(statusInt);
			}
			return (retVal);
		}

		// the next block of replyFrame.getNextXxx(); is the processing
		// of replyFrame prefix contents
		try {
			// The header is 1+1+1+1+4+8+8+8 = 32 bytes: a type byte, two version bytes, an
			// ordering id, a sequence number, then cycle, collection and reply timestamps as
			// longs.
			byte replyDrfType = replyFrame.getNextByte(); // replyDrfType
			byte replyMajorVersion = replyFrame.getNextByte();
			byte replyMinorVersion = replyFrame.getNextByte();
			byte replyOrderingID = replyFrame.getNextByte();
			int replySequenceNumber = replyFrame.getNextInt();
			long cycleTS = replyFrame.getNextLong();
			long collectionTS = replyFrame.getNextLong();
			long replyTS = replyFrame.getNextLong();

			// collDiff is the collection lag against the transport receive time, used only for the
			// test-configuration log below.
			long collDiff = Math.abs(receiveTime - collectionTS);
			long nowTime = System.currentTimeMillis();

			// These lags use the current time rather than receiveTime, so they include the local
			// delay before processing.
			colTimeDiffLog.log(feStatus, nowTime - collectionTS);
			rpyTimeDiffLog.log(feStatus, nowTime - replyTS);

			if (verboseCheck) {
				System.out.println("Gets32 collectionTS, " + frontEndString +
						", delta: " + (startTime - collectionTS) +
						", " + (receiveTime - collectionTS) +
						", deltaRpy: " + (startTime - replyTS) +
						", " + (receiveTime - replyTS) +
						", deltaCycle: " + (startTime - cycleTS) +
						", " + (receiveTime - cycleTS) +
						", deltaRpyNow: " + (System.currentTimeMillis() - receiveTime) +
						", tc: " + replyDrfType +
						", mjV: " + replyMajorVersion +
						", mnV: " + replyMinorVersion +
						", of: " + replyOrderingID +
						", rsn: " + replySequenceNumber);
			}

			// Hard clock events skip this check; the line prints only within 10 ms of receipt,
			// when feStatus accepts the lag for logging, and in a test configuration.
			if (isHardClockEvent == false) {
				if (((System.currentTimeMillis() - receiveTime) < 10) &&
						feStatus.logGets32CollectionTimestampError(collDiff) == true &&
						isTestEngine == true) {
					System.out.println("Gets32 collectionTS, " + frontEndString +
							", delta: " + (startTime - collectionTS) +
							", " + (receiveTime - collectionTS) +
							", deltaRpy: " + (startTime - replyTS) +
							", " + (receiveTime - replyTS) + ", deltaCycle: " +
							(startTime - cycleTS) + ", " + (receiveTime - cycleTS) +
							", deltaRpyNow: " + (System.currentTimeMillis() - receiveTime) +
							", tc: " + replyDrfType + ", mjV: " + replyMajorVersion +
							", mnV: " + replyMinorVersion + ", of: " + replyOrderingID +
							", rsn: " + replySequenceNumber);
				}
			}

			if (classBugs) {
				System.out.println("Gets32"
						+ ", tc: " + replyDrfType
						+ ", mjV: " + replyMajorVersion
						+ ", mnV: " + replyMinorVersion
						+ ", oF: " + replyOrderingID
						+ ", rsn: " + replySequenceNumber
						+ ", cyTS: " + cycleTS
						+ ", coTS: " + collectionTS
						+ ", rTS: " + replyTS
						+ ", nTS: " + System.currentTimeMillis());
			}

			if (doAdjustEventTimestampContext) {
				// align the collection timestamp with the last occurrence of
				// the triggering clock event plus its delay
				long times[] = new long[2];
				// The computed time is the engine's last occurrence of the event plus its delay.
				times[1] = collectionTS;
				times[1] = ClockEventDecoder.millisLastEvent(
						eventAdjustTimestampContext.getClockEventNumber(),
						times[1], eventAdjustTimestampContext.getDelay(),
						this.trunk, this.node)
						+
						eventAdjustTimestampContext.getDelay();

				if (eventTimingBugs) {
					System.out.println("Gets32 collectionTS: " + collectionTS +
							", replyTS: " + replyTS + ", " + frontEndString +
							", millisMismatch: " + (times[1] - collectionTS));
				}

				if (times[1] != collectionTS) {
					// Corrections under 50 ms replace collectionTS; larger ones leave it and
					// update the largest-correction note.
					if (Math.abs(times[1] - collectionTS) < 50) {
						// small deviation could be millis rounding differences
						// between engine and component
						numEngineCollectionTSAdjust++;
						countCollectionTSAdjust++;
						if (classBugs) {
							System.out.println("collectionAdjustOk, ects: " +
									times[1] + ", cts: " + collectionTS +
									", " + this);
						}
						collectionTS = times[1];
					} else {
						numEngineCollectionTSAdjustFail++;
						countCollectionTSAdjustFail++;
						if (classBugs) {
							System.out.println("collectionAdjustFail, ects: " +
									times[1] + ", cts: " + collectionTS +
									", now: " + System.currentTimeMillis() + ", " + this);
						}
						if (Math.abs(times[1] - collectionTS) >
								largestCalcCollectionDeltaMillis) {
							largestCalcCollectionDeltaMillis = Math.abs(times[1] -
									collectionTS);
							largestCalcCollectionDeltaString =
									"millis: " + (times[1] - collectionTS) +
											", collectionTS: " + new Date(collectionTS) +
											"\r\n\t" + this;
						}
					}
				}
			}

			// Cycle milliseconds MCClockMessage computes for the possibly corrected collection
			// time; cycleTS is checked against it below.
			long cycleMilliSecs = MCClockMessage.getCycleMillis(collectionTS);

			// this block checks the cycle counter reported by the front end
			// against the engine's known value and complains at most every
			// ten minutes
			if ((doesCycleCounter) && (cycleTS < Integer.MAX_VALUE)) {
				// For front ends whose description starts with IRM, a value below
				// Integer.MAX_VALUE is taken as a cycle number, checked against the engine's and
				// turned into milliseconds.
				numCycleContext++;
				long myCycleMilliSecs;
				int myCycle;
				// Cycle number and cycle milliseconds are read together under the clock's lock so
				// they belong to the same cycle.
				synchronized(MCClockMessage.syncForCycle) {
					myCycle = MCClockMessage.getCycleNumber();
					myCycleMilliSecs = MCClockMessage.getCycleMillis();
					// When the collection's cycle milliseconds precede the engine's, the
					// comparison uses those milliseconds and one cycle number less.
					if (cycleMilliSecs < myCycleMilliSecs) {
						myCycleMilliSecs = cycleMilliSecs;
						myCycle = myCycle - 1;
					}
				}
				// Differences up to 15 cycles are counted but kept; larger ones are replaced by
				// the engine's cycle and logged at most every 600000 ms.
				if (cycleTS != myCycle) {
					numCycleDifference++;
					if (classBugs) {
						System.out.println("DaqSendTransaction32, cycle difference: " +
								(myCycle - cycleTS) + ", engine: " + myCycle +
								", cycleTS: " + cycleTS);
					}
					if (Math.abs(cycleTS - myCycle) <= 15) {
						// small differences are tolerated
						numCycleTSFixByNumber++;
						countCycleFixByNumber++;
					} else {
						numCycleCounterWhack++;
						countCycleCounterWhack++;
						if ((startTime - lastCycleCounterComplaintMillis) >
								(30 * 20000)) {
							lastCycleCounterComplaintMillis = startTime;
							lastCycleCounterWhack = "CycleCounterWhack, " + this.toString() +
									"\r\n\tengine: " + myCycle + ", linac: " + cycleTS +
									", numCycleCounterWhack: " + numCycleCounterWhack +
									", countCycleCounterWhack: " + countCycleCounterWhack +
									", numCycleTSFixByNumber: " + numCycleTSFixByNumber +
									", countCycleFixByNumber: " + countCycleFixByNumber +
									"\r\n\tmillis: " + myCycleMilliSecs + ", collection: " +
									collectionTS + ", reply: " + replyTS;
							// Only the first complaint per front end and event is kept, prefixed
							// with the node's maintainer.
							if (cycleCounterWhackMap.containsKey(frontEndString +
									event.toTerseString()) == false) {
								cycleCounterWhackMap.put(
										frontEndString + event.toTerseString(),
										AcnetNodeInfo.get(frontEndString).getMaintainer() +
												", " + frontEndString + ", " +
												event.toTerseString() + ", " +
												lastCycleCounterWhack);
							}
							if (Gets32TimestampContext.isClassBugs()) {
								System.out.println(lastCycleCounterWhack);
							}
						}
						// Snapping to the engine cycle makes the conversion below yield
						// myCycleMilliSecs exactly; otherwise each cycle of difference adds
						// 66.6666 ms, so a counter two behind gives myCycleMilliSecs - 133.
						cycleTS = myCycle;
					}
				}
				// milliseconds of the reported cycle
				cycleTS = myCycleMilliSecs +
						(long) (((double) (cycleTS - myCycle)) * 66.6666);
			}

			// This block checks the calculated cycleMilliSecs
			// against the cycleTimeStamp reported by front end
			if (cycleMilliSecs != cycleTS) {
				// Three bands against cycleMilliSecs: under 50 ms and under 117 ms both replace
				// cycleTS, counted separately, and 117 ms or more keeps it and records the largest
				// gap; a gap of 80 ms falls in the second band.
				if (Math.abs(cycleMilliSecs - cycleTS) < 50) {
					numEngineCycleTSAdjust++;
					countCycleTSAdjust++;
					cycleTS = cycleMilliSecs;
				} else if (Math.abs(cycleMilliSecs - cycleTS) < 117) {
					numCycleTSFixByCycle++;
					countCycleFixByCycle++;
					cycleTS = cycleMilliSecs;
				} else {
					numEngineCycleTSAdjustFail++;
					countCycleTSAdjustFail++;
					if (classBugs) {
						System.out.println("cycleAdjustFail" +
								", ects: " + cycleMilliSecs + ", 0x" +
								Long.toHexString(cycleMilliSecs) +
								", cts: " + cycleTS + ", 0x" +
								Long.toHexString(cycleTS) +
								"\r\n\t" + this);
					}
					if (Math.abs(cycleMilliSecs - cycleTS) >
							largestCalcCycleDeltaMillis) {
						largestCalcCycleDeltaMillis = Math.abs(cycleMilliSecs -
								cycleTS);
						largestCalcCycleDeltaString =
								"millis: " + (cycleMilliSecs - cycleTS) +
										", collectionTS: " + new Date(collectionTS) +
										", cycleTS: " + new Date(cycleTS) +
										"\r\n\t" + this;
					}
				}
			}

			// Time from transport receipt to the start of this method, shown in toString().
			lastReceiptDiff = startTime - receiveTime;

			// timestamps too far from the receive time are replaced by the
			// local time; lags over 2 seconds are reported at most every
			// ten minutes
			lastCycleDiff = Math.abs(receiveTime - cycleTS);
			// For non-hard-clock events a cycle timestamp more than whackDiff from receipt is
			// replaced by startTime: receipt at 1000500 with cycleTS 1000000 differs by 500 ms and
			// is replaced.
			if (isHardClockEvent == false && lastCycleDiff > whackDiff) {
				countCycleTSWhack++;
				numCycleTSWhack++;
				// Only gaps over 2000 ms are described, and at most once every 600000 ms per
				// transaction.
				if (lastCycleDiff > 2000
						&& (startTime - lastCycleComplaintMillis) > (30 * 20000)) {
					lastCycleComplaintMillis = startTime;
					lastCycleTSWhack = "CycleWhack, " +
							this.toString() + "\r\n\t" + "cyTS: " +
							cycleTS + ", coTS: " + collectionTS +
							", rTS: " + replyTS +
							", nTS: " + startTime +
							", " + new Date(cycleTS) +
							", now: " + new Date(startTime);
					// One summary per front end and timestamp kind, keeping the first occurrence.
					if (simpleWhackMap.containsKey(frontEndString +
							"cycle") == false) {
						simpleWhackMap.put(frontEndString + "cycle",
								AcnetNodeInfo.get(
										frontEndString).getMaintainer() +
										", " + frontEndString + ", cycle " +
										event.toTerseString() + ", " +
										new Date(cycleTS) + ", secs: " +
										(lastCycleDiff / 1000));
					}
					if (cycleWhackMap.containsKey(frontEndString +
							event.toTerseString()) == false) {
						cycleWhackMap.put(
								frontEndString + event.toTerseString(),
								lastCycleTSWhack);
					}
					if (Gets32TimestampContext.isClassBugs()) {
						System.out.println(lastCycleTSWhack);
					}
				}
				cycleTS = startTime;
			}

			// Collection and reply timestamps follow the same rule; the cycleTS printed in their
			// notes may already be the replaced value.
			lastCollectionDiff = Math.abs(receiveTime - collectionTS);
			if (isHardClockEvent == false && lastCollectionDiff > whackDiff) {
				countCollectionTSWhack++;
				numCollectionTSWhack++;
				if (lastCollectionDiff > 2000
						&& (startTime - lastCollectionComplaintMillis) > (30 * 20000)) {
					lastCollectionComplaintMillis = startTime;
					lastCollectionTSWhack = "CollectionWhack, " +
							this.toString() + "\r\n\t" +
							"cyTS: " + cycleTS + ", coTS: " +
							collectionTS + ", rTS: " +
							replyTS + ", nTS: " + startTime +
							", " + new Date(collectionTS) +
							", now: " + new Date(startTime);
					if (simpleWhackMap.containsKey(frontEndString +
							"collection") == false) {
						simpleWhackMap.put(frontEndString + "collection",
								AcnetNodeInfo.get(
										frontEndString).getMaintainer() +
										", " + frontEndString + ", collection " +
										event.toTerseString() +
										", " + new Date(collectionTS) +
										", secs: " +
										(lastCollectionDiff / 1000));
					}
					if (collectionWhackMap.containsKey(frontEndString +
							event.toTerseString()) == false) {
						collectionWhackMap.put(
								frontEndString + event.toTerseString(),
								lastCollectionTSWhack);
					}
					if (Gets32TimestampContext.isClassBugs()) {
						System.out.println(lastCollectionTSWhack);
					}
				}
				if (Gets32TimestampContext.isClassBugs()) {
					System.out.println("CollectionWhack: " +
							frontEndString + " ,ev: '" +
							event + "', diff: " + lastCollectionDiff +
							" coTS: " + collectionTS +
							" now: " + startTime + " - " + new Date());
				}
				// collectionTS also becomes the delivered receiptDate below, so this replacement
				// changes each item's timestamp.
				collectionTS = startTime;
			}

			lastReplyDiff = Math.abs(receiveTime - replyTS);
			if (isHardClockEvent == false && lastReplyDiff > whackDiff) {
				countReplyTSWhack++;
				numReplyTSWhack++;
				if (lastReplyDiff > 2000
						&& (startTime - lastReplyComplaintMillis) > (30 * 20000)) {
					lastReplyComplaintMillis = startTime;
					lastReplyTSWhack = "ReplyWhack, " +
							this.toString() + "\r\n\t" +
							"cyTS: " + cycleTS + ", coTS: " + collectionTS +
							", rTS: " + replyTS + ", nTS: " + startTime +
							", " + new Date(replyTS) + ", now: " + new Date(startTime);
					if (simpleWhackMap.containsKey(frontEndString +
							"reply") == false) {
						simpleWhackMap.put(frontEndString + "reply",
								AcnetNodeInfo.get(
										frontEndString).getMaintainer() +
										", " + frontEndString + ", reply " +
										event.toTerseString() + ", " +
										new Date(replyTS) + ", secs: " +
										(lastReplyDiff / 1000));
					}
					if (replyWhackMap.containsKey(frontEndString +
							event.toTerseString()) == false) {
						replyWhackMap.put(
								frontEndString + event.toTerseString(),
								lastReplyTSWhack);
					}
					if (Gets32TimestampContext.isClassBugs()) {
						System.out.println(lastReplyTSWhack);
					}
				}
				replyTS = startTime;
			}

			// timestamp context for the reply data
			receiptDate = new Date(collectionTS);
			// The context carries the corrected cycle, collection and reply timestamps to each
			// item's receiver.
			Gets32TimestampContext tmps = new Gets32TimestampContext(cycleTS, collectionTS);
			tmps.setReplyTimestamp(replyTS);
			if (classBugs) {
				System.out.println(
						"DaqSendTransaction32, tc: " + replyDrfType +
								", majorVersion: " + replyMajorVersion +
								", minorVersion: " + replyMinorVersion +
								", orderFlag: " + replyOrderingID +
								", repySequenceNumber: " + replySequenceNumber +
								", cycleTSNum: " + cycleTS +
								", cycleTS: " + new Date(cycleTS) +
								", collectionTS: " + new Date(collectionTS) +
								", replyTS: " + new Date(replyTS));
			}

			// skip the 32 byte reply header
			if (isSetting) {
				// Both branches drop the same 32 header bytes from the remaining count.
				remainingLength -= (32);
			} else {
				remainingLength -= (32);
			}

			long slowChunkEndMillis = 0L;

			// Items are decoded in snapshot order; each needs 2 status bytes left, plus its data
			// length for readings.
			for (ReplyInfo ri : replyRequests) {
				numItems++;
				long slowChunkBegMillis = System.currentTimeMillis();
				WhatDaq replyKey = ri.whatDaq;
				int replyPropLength = replyKey.getLength();
				// Example: a reading of length 6 needs 8 bytes left; with 7 left the loop stops
				// and the remaining items get nothing from this reply.
				if ((isSetting && remainingLength >= 2) ||
						(remainingLength >= replyPropLength + 2)) {
					int status = replyFrame.getNextShort();
					if (status != 0) {
						// the last bad status is reported on list completion
						overallCompletionStatus = status;
					}

					remainingLength -= (2);

					if (statusInt != 0)
						status = statusInt;
					// The item's data index and the whole buffer go to the retry manager when
					// there is one, else to the item's own receiver if it has one.
					if (requestList.retryManager != null) {
						requestList.retryManager.receiveData(replyKey,
								replyKey.getReceiveDataId(), status,
								replyFrame.getIndex(), reMsg,
								receiptDate, tmps, true);
					} else {
						if (replyKey.getReceiveData() != null) {
							replyKey.getReceiveData().receiveData(replyKey,
									replyKey.getReceiveDataId(), status,
									replyFrame.getIndex(), reMsg, receiptDate,
									tmps, true);
						}
					}

					// readings carry data, padded to an even length
					if (!isSetting) {
						// Skips the item's data rounded up to even, mirroring the padding add()
						// put into replySize: length 5 consumes 6 bytes.
						replyFrame.setGetIndexSkipEven(replyPropLength);
						remainingLength -= (replyPropLength);
						if ((replyPropLength % 2) != 0)
							remainingLength--;
					}

					// Tracks the slowest item delivery per transaction and process-wide.
					long sRMilliSecs = System.currentTimeMillis() -
							slowChunkBegMillis;
					if (sRMilliSecs > slowReceiveDataTime) {
						slowReceiveDataTime = System.currentTimeMillis() -
								slowChunkBegMillis;
						if (slowReceiveDataTime > slowestReceiveDataTime) {
							slowestReceiveDataTime = slowReceiveDataTime;
							slowestReceiveDataTimeDescription =
									replyKey.toString() +
											", retryManager: " + requestList.retryManager +
											", receiveData: " + replyKey.getReceiveData() +
											", at: " + new Date();
						}
					}

					// Example: statuses 0, E, E, 0, E over successive replies report E on the
					// second and fifth only.
					if ((status != 0) &&
							(status != ri.lastStatus)) {
						clientReport.reportError(replyKey.getDiPi(), status,
								isSetting);
					}
					ri.lastStatus = status;
				} else {
					// out of data
					if (wasAppended == false) {
						// A short reply on a transaction that was not appended is counted and
						// makes the method return false; an appended one stops without either.
						numUnexpectedOutOfData++;
						retVal = false;
					}
					break;
				}
			}

			if (bugsData) {
				System.out.println("");
			}

			if (classBugs && clkevtTimeout != null) {
				System.out.println(
						"DaqSendTransaction32, msgId: " + msgId()
								+ "  completed other data DaqEventTimeout, id: "
								+ clkevtTimeout.timeoutId);
			}

			// The list completes with the last nonzero item status, or 0 when every item came back
			// fine.
			if (requestList.listCompletion != null) {
				numListComplete++;
				requestList.listCompletion.completed(overallCompletionStatus);
			}

		} catch (java.lang.Exception e) {
			// A decoding exception records the reply and remaining length and makes the method
			// return false; the list is not completed.
			retVal = false;
			lastMessageException = this.toString() + "\r\nReplyReceive: " + ah +
					"\r\nRequest: " + acnSendReq + ", now: " +
					new Date().toString() + "\r\n\treplyLeft: " + remainingLength +
					", replyFrame: " + this.replyFrame;
			System.out.println("DaqSendTransaction32 exception: " + lastMessageException);
			e.printStackTrace();
		}

		if (classBugs) {
			System.out.println("DaqSendTransaction32, msgId: " + msgId());
		}

		// Per-transaction and process-wide slowest handling times, the latter with a dump of the
		// request list.
		if ((System.currentTimeMillis() - startTime) > slowReplyTime) {
			slowReplyTime = System.currentTimeMillis() - startTime;
			if (slowReplyTime > slowestReplyTime) {
				slowestReplyTime = slowReplyTime;
				StringBuffer tmpBuff = new StringBuffer();
				tmpBuff.append(this.toString());
				tmpBuff.append("\r\n" + requestList.dump(true, true, false));
				slowestReplyTimeDescription = tmpBuff.toString();
			}
		}

		return (retVal);
	}
}
