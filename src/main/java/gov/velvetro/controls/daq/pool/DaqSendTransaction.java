/*
 * Builds one ACNET reading or setting request for a DaqRequestList, sends it to a front end, and
 * turns its replies and timeouts into callbacks for each device. The constructor picks a shared
 * connection and client report from the event kind and writes the message header; add() then
 * appends one item per device, and requestTransmit() leads through update() to transmit(), which
 * takes a snapshot of the list into replyRequests and sends. The ACNET layer calls back
 * replyReceive, which walks the reply as a status short plus data per item, and replyTimeout,
 * which retries or fails the whole list. A chain of superseded transactions is cancelled once this
 * one gets a reply, times out or is cancelled. Static counters shared by all instances feed
 * reportStatistics and are zeroed by clearStatistics.
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetConnection.AcnetSendRequest;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.errors.ClientReport;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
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
 * Acts both as the reply handler passed to acnetSendRequest in transmit and as an observer of
 * transmitEvent, whose notification reaches update() and then transmit(). cancel, transmit,
 * replyReceive and both returnRequestError methods are synchronized on the instance; replyTimeout
 * and msgId are not, and both read the volatile acnSendReq.
 */
public class DaqSendTransaction implements AcnetReply, DataEventObserver {

    private static final Logger logger = Logger
            .getLogger(DaqSendTransaction.class.getName());

    /**
     * Static trace switches shared by every transaction. classBugs prints construction, message
     * building, transmit and reply details. clockBugs prints a hex dump of the request for
     * transactions that have a clkevtTimeout. bugsData adds reply tracing in replyReceive.
     */
    private static boolean classBugs = false;
    private static boolean clockBugs = false;
    private static boolean bugsData = false;
    private static boolean bugsMsg = false;

    /**
     * Diagnostic counters shared by all instances, each raised at one named point in cancel,
     * transmit, replyTimeout or replyReceive; reportStatistics prints only the nonzero ones and
     * clearStatistics sets them back to zero.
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
     * Time of the latest first-in-a-row short reply, replaced only when it is null or more than
     * 180000 ms old; clearStatistics leaves it as it is.
     */
    private static Date recentOutOfData = null;
    private static String lastOutOfData = null;
    private static int numNotAppendListComplete = 0;
    private static int numOutOfDataAppended = 0;
    private static int numListComplete = 0;
    private static int numPingReply = 0;
    private static int numRequestInvalid = 0;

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

    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;

    /**
     * Text of the latest hit on each mismatch path in replyReceive. lastMismatchString instead
     * grows by one line per mismatch while numMismatch is below 10, so it holds at most the first
     * ten since the last clear.
     */
    private static String lastMismatchString = null;
    private static String lastMismatchCheckMismatch = null;
    private static String lastMismatchCheckOk = null;
    private static String lastMismatchCheckNull = null;
    private static String lastMismatchStillMismatch = null;
    private static String lastMismatchRaceOk = null;
    private static String lastMismatchRaceStillNull = null;
    private static String lastMessageException = null;
    /**
     * Sum, over counted timeouts, of the milliseconds from the request's last reply time to the
     * moment the timeout was handled.
     */
    private static long numTimeoutElapsedMilliSeconds = 0;

    /**
     * Largest whole-reply and per-item handling times in milliseconds seen by any transaction,
     * each with a description built when it was set.
     */
    private static long slowestReplyTime = 0L;
    private static String slowestReplyTimeDescription = null;
    private static long slowestReceiveDataTime = 0L;
    private static String slowestReceiveDataTimeDescription = null;
    /**
     * Collects timeout messages, only while classBugs is on and only for transactions expecting
     * more than 1500 reply bytes; reportStatistics appends it as it stands.
     */
    private static StringBuffer bigComplaint = new StringBuffer();

    private static int totalTimeouts = 0; // not reset

    /**
     * Target task names chosen in createMessage: SETDAT for settings, RETDAT for readings, and
     * POOLER in place of either when the request does not go to a consolidator.
     */
    private static final String retdatTaskName = "RETDAT";
    private static final String setdatTaskName = "SETDAT";
    private static final String poolerTaskName = "POOLER";
    /**
     * Added to msgOffset when transmit moves the put index back to the size and count shorts; at 0
     * the shorts are rewritten exactly where createMessage wrote them.
     */
    private static final int UPDATE_MSG_OFFSET = 0;

    /**
     * Connection used by this instance, picked from the static ones below by the constructor or by
     * setPingMode. The static connections are opened once when the class loads, one per handle: E
     * serves state and soft clock events, H hard clock events, S settings, 1 one-shot readings, R
     * repetitive DeltaTimeEvent readings and X other repetitive readings; P is used only in ping
     * mode.
     */
    private AcnetConnection acnConnect;
    private static AcnetConnection acnConnectR = AcnetInterface
            .connect("POOLR");
    private static AcnetConnection acnConnectP = AcnetInterface
            .connect("POOLP");
    private static AcnetConnection acnConnect1 = AcnetInterface
            .connect("POOL1");
    private static AcnetConnection acnConnectH = AcnetInterface
            .connect("POOLH");
    private static AcnetConnection acnConnectS = AcnetInterface
            .connect("POOLS");
    private static AcnetConnection acnConnectE = AcnetInterface
            .connect("POOLE");
    private static AcnetConnection acnConnectX = AcnetInterface
            .connect("POOLX");

    /**
     * Chosen in the same branches as acnConnect from the seven static reports named after the same
     * handles; every device error status is passed to it through reportError.
     */
    private ClientReport clientReport;
    private static ClientReport clientReportR = new ClientReport("POOLR");
    private static ClientReport clientReportP = new ClientReport("POOLP");
    private static ClientReport clientReport1 = new ClientReport("POOL1");
    private static ClientReport clientReportH = new ClientReport("POOLH");
    private static ClientReport clientReportS = new ClientReport("POOLS");
    private static ClientReport clientReportE = new ClientReport("POOLE");
    private static ClientReport clientReportX = new ClientReport("POOLX");

    /**
     * Count of short replies per source, keyed by the trunk-and-node integer from the reply
     * header; an entry is created on the first short reply from a node and the map is replaced by
     * clearStatistics.
     */
    private static HashMap<Integer, OutOfDataCounter> outOfDataMap = new HashMap<Integer, OutOfDataCounter>();

    /**
     * Size bookkeeping. requestSize starts at request_overhead plus request_header_overhead, 6 + 8
     * = 14 for readings and 4 + 8 = 12 for settings. Each add() puts device_overhead (16) on
     * requestSize and status_overhead (2) on replySize. fixed_request_header_overhead plus the
     * event string length gives msgOffset in createMessage.
     */
    private int request_header_overhead = 8;
    private int status_overhead = 2;
    private int fixed_request_header_overhead = 8;
    private int device_overhead = 16;

    private int request_overhead = 6;
    /**
     * When true, suppresses the retransmit warnings and several console messages.
     */
    private boolean quiet = false;
    /**
     * canceling is raised at the start of cancel() and canceled at its end; neither is ever
     * cleared, so a cancelled transaction stays cancelled.
     */
    private boolean canceled = false;
    private boolean canceling = false;
    /**
     * The event this object watches to learn when to send: requestTransmit registers this object
     * on it, and update() calls transmit only when the notifying source is this same object,
     * counting any other source in numUpdateNoMatch.
     */
    private DataEvent transmitEvent = new OnceImmediateEvent();
    /**
     * The outstanding ACNET send request. transmit sets it; cancel, the failure paths of transmit
     * and replyTimeout, and each retry set it back to null. Its request id is what replies and
     * timeouts must match.
     */
    private volatile AcnetSendRequest acnSendReq;

    /**
     * Front-end address; transmit sends only the low byte of each, and toString shows the name
     * AcnetNodeInfo gives for the pair.
     */
    private short trunk;
    private short node;
    private String frontEndString = null;
    /**
     * ftd as written into a reading header: taken from the event, then zeroed by the constructor
     * for single-reply requests that are not clock events.
     */
    private short ftd;
    private DataEvent event;

    /**
     * Set only for clock events that are not soft; such requests use the H connection, and on a
     * consolidator outside ping mode transmit refuses them when the front end lacks clock support.
     */
    private boolean isHardClockEvent = false;
    /**
     * replyTimeout ignores a timeout only while timeoutCount is below this value, and timeoutCount
     * is raised before the test. With 1, the first timeout makes timeoutCount 1, 1 < 1 is false,
     * and the retry logic runs at once; with 2, the first timeout would only be counted.
     */
    private int resendOnTimeout = 1; // resend on first timeout
    /**
     * Seconds until the ACNET layer reports a reply timeout; at 0 transmit turns that report off,
     * and the constructor forces 0 for clock and state events.
     */
    private int timeoutSecs;
    private boolean isSetting = false;
    private boolean isPingMode = false;
    private boolean noReply = false;
    private int priority = 0;
    private int timeoutCount = 0;
    /**
     * Retransmits allowed per run of timeouts before replyTimeout fails the list; set to 0 for
     * one-shot hard clock requests.
     */
    private int maxRetries = 3; // number of retries if no data
    private int retryCount = 0; // current retry count
    /**
     * The request message, built once by createMessage and add(), with its size and count shorts
     * rewritten by transmit before each send; replyFrame is replaced by each reply in
     * replyReceive.
     */
    private AcnetMessage requestFrame;
    private AcnetMessage replyFrame; // not used for datagram requests

    /**
     * requestCount and replySize are grown by add(). replySize is the expected reply length that
     * replyReceive compares with each reply, and requestSize is the byte count handed to
     * acnetSendRequest. msgOffset is where the size and count shorts start, just past the event
     * string, and packetOffset is the offset passed along with the message.
     */
    private int requestSize = 0;
    private int replySize = 0;
    private int requestCount = 0;
    private int msgOffset = 0;
    private int packetOffset = 0;
    private boolean isConsolidator = true; // true if requests go to a
                                           // consolidator rather than POOLER
    private boolean isMult = false; // request is multiple mode
    private String targetTask; // task name being used by ACNET or POOLER
    private int transmitCount = 0;

    /**
     * Owner of the devices (requests), their front-end status (feStatus), the optional
     * retryManager that takes all deliveries when set, and the optional listCompletion that is
     * told the status of each finished round.
     */
    private DaqRequestList requestList;
    /**
     * The transaction this one replaces, or null; cancelSupercededTrans ends the chain.
     */
    private DaqSendTransaction supercededTrans;
    private boolean wasAppended = false; // true once a newer transaction
                                         // supersedes this one
    private boolean everReturned = false;
    private Date firstTimeStamp = null;
    /**
     * Deadline watcher for clock and state events, created by the constructor only on a
     * consolidator; null for every other request.
     */
    private DaqEventTimeout clkevtTimeout = null;

    /**
     * returnCount counts accepted replies over the life of the transaction,
     * consecutiveOutOfDataCount counts short replies in a row, and truncatedResend counts
     * short-reply resend attempts so they can be capped.
     */
    private int returnCount = 0;
    private int repetitiveReturnCount = 0;
    private int consecutiveOutOfDataCount = 0;
    private int truncatedResend = 0;
    /**
     * This transaction's longest whole-reply and single-delivery handling times in milliseconds;
     * only a new maximum here is compared against the class-wide slowest values.
     */
    private long slowReplyTime = 0;
    private long slowReceiveDataTime = 0;
    private Date sendTime = null;
    private ArrayList<ReplyInfo> replyRequests = null; // becomes new copy of
                                                       // DaqRequestList on each
                                                       // transmit
    private boolean specialBug = false;

    /**
     * Pairs a device from the list with the status last reported for it, so clientReport hears
     * about a device only when its status changes between replies to one send.
     */
    class ReplyInfo {
        final WhatDaq whatDaq;
        int lastStatus;

        ReplyInfo(WhatDaq wd) {
            this.whatDaq = wd;
            lastStatus = 0;
        }
    }

    public void quiet(boolean q) {
        quiet = q;
    }

    public static void setDataBugs(boolean bugs) {
        bugsData = bugs;
    }

    /**
     * Turning tracing on also turns on clockBugs. Turning it off clears clockBugs only if
     * classBugs was already off, so one call with false keeps the clock dumps and a second call
     * stops them.
     */
    public static void setClassBugs(boolean bugs) {
        if (!bugs && !classBugs) {
            clockBugs = false;
        }
        if (bugs) {
            clockBugs = true;
        }
        classBugs = bugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Returns the current request id, or -1 when there is no request or its id is 0. acnSendReq is
     * read once into a local so that a concurrent reset to null cannot fall between the null test
     * and the getRequestId call.
     */
    private int msgId() {
        final AcnetSendRequest sndReq = acnSendReq;
        if (sndReq == null) {
            return -1;
        }
        final int msgId = sndReq.getRequestId();
        return msgId == 0 ? -1 : msgId;
    }

    /**
     * Turning ping mode on moves this transaction to the P connection and report; turning it off
     * keeps whatever was chosen last. Ping mode also lets transmit skip its front-end checks and
     * changes how replyTimeout notifies and logs.
     */
    void setPingMode(boolean mode) {
        isPingMode = mode;
        if (isPingMode) {
            acnConnect = acnConnectP;
            clientReport = clientReportP;
        }
    }

    public void setSpecialBug(boolean special) {
        specialBug = special;
    }

    /**
     * Maps a raw ftd to an event. The top bit set gives a clock event. Otherwise zero, or the
     * second bit set, gives a one-shot immediate event.
     */
    static DataEvent FtdToEvent(short ftd) {
        // Only the low byte is kept for a clock event, so ftd 0x8012 gives ClockEvent(0x12); every
        // negative short lands here because its top bit is set.
        if ((ftd & 0x8000) != 0) {
            return new ClockEvent((ftd & 0x00FF));
        }
        // Reached only with bit 15 clear, so the mask in effect tests bit 14; for example 0x4005
        // gives a one-shot event.
        if ((ftd == 0) || ((ftd & 0xC000) != 0)) {
            return new OnceImmediateEvent();
        }
        // Any other ftd is scaled by 1000/60 with integer division: ftd 60 gives 1000, ftd 15
        // gives 250 and ftd 1 gives 16. Bits 14 and 15 are clear here, so ftd is at most 0x3FFF
        // and the product stays well inside int range.
        return new DeltaTimeEvent(ftd * 1000 / 60);
    }

    /**
     * Converts the raw ftd with FtdToEvent and hands over to the main constructor.
     */
    DaqSendTransaction(final DaqRequestList request, boolean bConsolidator,
            int count, int replySize, short trunk, short node, short ftd,
            short event, int timeout, boolean setting, boolean noReply,
            DaqSendTransaction superceded, int priority) {

        this(request, bConsolidator, count, replySize, trunk, node, FtdToEvent(ftd),
                timeout, setting, noReply, superceded, priority);
    }

    /**
     * Create a DaqSendTransaction that transmits a setting or data request to
     * the ACNET pool, and receives data.
     * 
     * @param request
     *            a list of ACNET devices and their return data handlers
     * @param bConsolidator
     *            true if the request is sent to a consolidator, false to use
     *            POOLER
     * @param count
     *            the number of devices in the list
     * @param replySize
     *            the number of bytes in the REPLY data
     * @param trunk
     *            the ACNET address trunk (connectivity)
     * @param node
     *            the ACNET address node
     * @param dataEvent
     *            the event that drives the data acquisition
     * @param timeout
     *            the retransmission timeout in seconds for an ACNET request.
     * @param setting
     *            if true, send a setting, otherwise send a reading request
     * @param noReply
     *            if true, send a datagram with no reply
     * @param superceded
     *            the transaction replaced by this one, or null
     * @param priority
     *            the request priority
     */
    DaqSendTransaction(final DaqRequestList request, boolean bConsolidator,
            int count, int replySize, short trunk, short node,
            DataEvent dataEvent, int timeout, boolean setting, boolean noReply,
            DaqSendTransaction superceded, int priority) {
        int inPriority;

        requestList = request;
        isConsolidator = bConsolidator;

        this.trunk = trunk;
        this.node = node;
        // Computed once here so that toString does not look up the node again.
        frontEndString = AcnetNodeInfo.get(this.trunk, this.node).toString();

        event = dataEvent;

        inPriority = priority;
        this.priority = inPriority;

        // The first matching branch wins, so a setting driven by a clock or state event uses the E
        // or H connection rather than S, and a one-shot clock event still goes to H or E rather
        // than 1.
        if (event instanceof StateEvent) {
            acnConnect = acnConnectE;
            clientReport = clientReportE;
        } else if (event instanceof ClockEvent) {
            if (!((ClockEvent) event).isSoftClockEvent()) {
                isHardClockEvent = true;
                acnConnect = acnConnectH;
                clientReport = clientReportH;
                // A one-shot hard clock request gets no retransmits; its first timeout that gets
                // past the resendOnTimeout test fails the list.
                if (!event.isRepetitive()) {
                    maxRetries = 0;
                }
            } else {
                acnConnect = acnConnectE;
                clientReport = clientReportE;
            }
        } else if (setting) {
            acnConnect = acnConnectS;
            clientReport = clientReportS;
        } else if (!event.isRepetitive()) {
            acnConnect = acnConnect1;
            clientReport = clientReport1;
        } else if (event instanceof DeltaTimeEvent) {
            acnConnect = acnConnectR;
            clientReport = clientReportR;
        } else {
            acnConnect = acnConnectX;
            clientReport = clientReportX;
        }

        // Taken before the isMult decision below, which may zero it again.
        ftd = event.getFTD();

        this.timeoutSecs = timeout;
        this.isSetting = setting;

        // Of these four assignments only request_overhead differs for settings (4 instead of 6);
        // the other three keep the values they already hold.
        if (this.isSetting) {
            request_header_overhead = 8;
            status_overhead = 2;
            fixed_request_header_overhead = 8;
            device_overhead = 16;
            request_overhead = 4;
        }

        this.noReply = noReply;

        // Marking the predecessor wasAppended makes its later short replies count as
        // numOutOfDataAppended instead of being turned into an error status in its replyReceive.
        if (superceded != null) {
            ++numSupercededSet;
        }
        supercededTrans = superceded;
        // Starts at 14 for readings and 12 for settings; createMessage then adds the event string
        // length and add() adds each item.
        requestSize = request_overhead + request_header_overhead;

        if (supercededTrans != null) {
            supercededTrans.wasAppended = true;
        }

        // state events on a consolidator are sent as one-shot requests

        if (event.isRepetitive()
                && !((event instanceof StateEvent) && isConsolidator)) {
            // Repetitive events use multiple-reply mode, except state events sent to a
            // consolidator. In the one-shot case ftd is zeroed unless the event is a clock event,
            // so a repetitive state event on a consolidator goes out with ftd 0.
            isMult = true;
        } else {
            isMult = false;
            if (!(event instanceof ClockEvent)) {
                ftd = 0;
            }
        }

        if (classBugs) {
            System.out.println("NEW DaqSendTransaction: ACNET message count="
                    + count + ", reply size=" + replySize);
        }
        // The header is written with the caller's count and replySize, while the fields
        // requestCount and replySize stay 0 until add() grows them; transmit rewrites both shorts
        // from the fields before sending.
        createMessage(count, replySize);
        // Clock and state events get no ACNET-level timeout, because with timeoutSecs 0 transmit
        // passes false and 0. On a consolidator a DaqEventTimeout with the value 20000 watches
        // them instead, for clock events only when Monitor.isEngine() is true. transmit enables it
        // after each accepted send, and replyReceive cancels or resets it.
        if ((this.event instanceof ClockEvent)) {
            this.timeoutSecs = 0;
            if (this.isConsolidator && Monitor.isEngine()) {
                this.clkevtTimeout = new DaqEventTimeout(
                        (ClockEvent) this.event, 20000, this, true);
            }

        } else if ((this.event instanceof StateEvent)) {
            this.timeoutSecs = 0;
            if (this.isConsolidator) {
                this.clkevtTimeout = new DaqEventTimeout(
                        (StateEvent) this.event, 20000, this, true);
            }
        }
        if (classBugs) {
            if (this.clkevtTimeout != null) {
                System.out.println("DaqSendTransaction, msgId: " + msgId()
                        + "  new DaqEventTimeout, id: "
                        + this.clkevtTimeout.timeoutId + " for " + this);
            }
        }
    }

    int getCount() {
        return requestCount;
    }

    int getReplySize() {
        return replySize;
    }

    int getRequestSize() {
        return requestSize;
    }

    void createMessage() {
        createMessage(requestCount, replySize);
    }

    /**
     * requestCount and replySize here are parameters that hide the fields of the same names, so
     * the fields are not changed by this method; only the field requestSize grows, by the event
     * string length.
     */
    void createMessage(int requestCount, int replySize) {
        byte[] b;
        int bsize = 0;
        String s;
        short[] frontend;

        // Capacity is 62 bytes plus 16 per counted item; each item written by the six-argument
        // add() takes 16 bytes, and setting values are written after it.
        requestFrame = new AcnetMessage(62 + 16 * requestCount);
        if (!noReply) {
            replyFrame = new AcnetMessage(replySize);
        }

        // create reading/setting header
        if (isSetting) {
            // The first byte is the request type, 4 for a setting and 3 for a reading. It is
            // followed by a version byte of 1, the two front-end bytes, a zero status byte and the
            // priority byte, six bytes in all before the event field.
            requestFrame.putNextByte((byte) 4);
        } else {
            requestFrame.putNextByte((byte) 3);
        }

        // create version header
        requestFrame.putNextByte((byte) 1);

        // The front-end bytes come from the list's feStatus, not from trunk and node, and each
        // short is cut to its low byte.
        frontend = requestList.feStatus.getFrontEnd();
        requestFrame.putNextByte((byte) frontend[0]);
        requestFrame.putNextByte((byte) frontend[1]);

        // Leave slot for the status
        requestFrame.putNextByte((byte) 0);

        // create the priority header
        requestFrame.putNextByte((byte) priority);

        // create the fast dataEvent header
        if (event != null) {
            try {
                // The terse event text is written as a length short followed by its ASCII bytes,
                // padded with a space to an even length. For example a 5-character string becomes
                // 6 bytes, adds 6 to requestSize and ends the event field at byte 6 + 2 + 6 = 14.
                s = event.toTerseString();

                // length must be an even number
                if ((s.length() % 2) == 1) {
                    s = s + " ";
                }

                b = s.getBytes("ASCII");
                bsize = b.length;
                requestFrame.putNextShort((short) bsize);
                requestFrame.putNextBytes(b, bsize);
                requestSize += bsize;
            } catch (UnsupportedEncodingException e) {
                System.out.println("DaqSendTransaction.createMessage: " + e); // should
                                                                              // never
                                                                              // happen
                requestFrame.putNextByte((byte) 0);
            }
        } else {
            requestFrame.putNextByte((byte) 0);
        }

        // package up the request and reply headers

        msgOffset = bsize + fixed_request_header_overhead;
        // msgOffset is bsize + 8: the six fixed bytes plus the length short. With the 6-byte
        // string above it is 14, the index of the first short after the event text. The header
        // carries the caller's reply size plus msgOffset.
        replySize = replySize + msgOffset;
        // Settings write a short 1 and then the count, so transmit later rewrites only the count
        // at msgOffset + 2. Readings write reply size, count and ftd, and transmit rewrites the
        // first two at msgOffset.
        if (isSetting) {
            targetTask = setdatTaskName;
            // This overrides the constructor's choice, so a setting is never sent in
            // multiple-reply mode.
            isMult = false; // always turn off mult mode

            // setting packet format with an extra short in the middle
            // indicating setting

            requestFrame.putNextShort((short) 1);
            requestFrame.putNextShort((short) requestCount);
            if (classBugs) {
                System.out
                        .println("DaqSendTransaction.createMessage(): building a setting");
            }
        }
        else {
            targetTask = retdatTaskName;

            // normal DAQ request
            requestFrame.putNextShort((short) replySize);
            requestFrame.putNextShort((short) requestCount);

            // Only readings carry ftd in the header; for settings the items follow the count
            // directly.
            requestFrame.putNextShort(ftd);
            if (classBugs) {
                System.out.println("DaqSendTransaction.createMessage(): "
                        + "building a reading for trunk." + "node " + trunk
                        + "." + node + " ftd " + ftd + ",rpySize: " + replySize
                        + ", count: " + requestCount);
            }
        }

        // if using POOLER, use targetTask of POOLER, not RETDAT

        if (!isConsolidator) {
            // With POOLER the message is passed with offset 0; with a consolidator the offset is
            // msgOffset, the start of the size and count shorts.
            targetTask = poolerTaskName;
            // POOLER uses no packets, only one message.
            packetOffset = 0;
        }
        else {
            // packetOffset equals msgOffset here, so for the 14-byte header above the message is
            // handed over with offset 14.
            packetOffset = msgOffset;
        }

        if (classBugs) {
            System.out.println("DaqSendTransaction.createMessage(): " 
        			+ "isConsolidator: " + isConsolidator 
        			+ " packetOffset: " + packetOffset
        			+ " msgOffset: " + msgOffset);
        }
    }

    /**
     * Stop this transaction.
     */
    public synchronized void cancel() {
        int sts = 0;
        ++numCancel;

        // canceling is raised first and canceled only at the end. replyReceive returns at once
        // while it sees the first without the second, and because both methods lock this object,
        // that can only happen through a call from inside cancel on the same thread.
        canceling = true;

        // Predecessors are cancelled first, oldest first, before this transaction's own request is
        // touched.
        if (supercededTrans != null) {
            ++numCancelSupercededCancel;
            supercededTrans.cancelSupercededTrans();
        }

        if (classBugs) {
            System.out.println("DaqSendTransaction, msgId: " + msgId()
                    + "  Cancelling data acquisition for message " + msgId()
                    + ", transaction = " + this + " "
                    + requestList.acnetDumpString());
        }
        // The clock deadline is stopped before the ACNET request is cancelled.
        if (clkevtTimeout != null) {
            clkevtTimeout.cancel();
        }

        if (acnSendReq != null) {
            try {
                // A request whose id is still 0 is only counted, not cancelled; in both cases
                // acnSendReq is then dropped, so msgId reports -1.
                if (acnSendReq.getRequestId() == 0) {
                    ++numReqIdZero1;
                } else {
                    sts = acnSendReq.cancelAcnetRequest();
                    ++numCancelAcnet;
                    if (event.isRepetitive()) {
                        ++numCancelAcnetRepetitive;
                    }
                }
                acnSendReq = null;
            }

            catch (Exception e) {
                // If the cancel call throws, acnSendReq stays set and the failure is printed;
                // canceled is still set and the transaction still leaves the list.
                if (acnSendReq != null) {
                    e.printStackTrace();
                    System.out
                            .println("DaqSendTransaction, cancel fail, acnSendReq: "
                                    + acnSendReq
                                    + ", event: "
                                    + event
                                    + ", sts: "
                                    + Integer.toHexString(sts & 0xFFFF));
                }
            }
        }
        canceled = true;

        // Leaving requestList is the last step, after the ACNET request has been dropped.
        requestList.removeTransaction(this);
    }

    /**
     * Cancels the predecessor chain from its oldest end. With C superseding B superseding A, C's
     * call recurses into B, which cancels A and clears its own link; B is then cancelled and finds
     * no link left, and finally C's link is cleared. A call with no predecessor only prints
     * (unless quiet) and counts.
     */
    private void cancelSupercededTrans() {

        ++numCancelSuperceded;
        if (supercededTrans == null) {
            if (!quiet) {
                System.out
                        .println("DaqSendTransaction.cancelSupercededTrans(): "
                                + "Attempt to cancel NULL superceded transaction.");
            }
            ++numCancelSupercededNull;
            return;
        } else {
            if (classBugs) {
                System.out
                        .println("DaqSendTransaction, msgId: " + msgId()
                                + "  Cancelling superceded transaction");
            }
            if (supercededTrans.supercededTrans != null) {
                ++numCancelSupercededRecursive;
                supercededTrans.cancelSupercededTrans();
            }
            if (classBugs) {
                System.out.println("DaqSendTransaction, msgId: " + msgId()
                        + "  superceded cancel " + this);
            }
            supercededTrans.cancel();
            supercededTrans = null;
        }
    }

    /**
     * Only transmitEvent triggers a send; notifications from any other event are counted and
     * ignored.
     */
    public void update(DataEvent source, DataEvent obj) {
        if (source == transmitEvent) {
            ++numRequestTransmitUpdate;
            transmit();
        } else {
            ++numUpdateNoMatch;
        }
    }

    /**
     * Request to transmit the request. The observable will be itself or a
     * timer, either of which will result in update() being called.
     */
    public void requestTransmit() {
        // Nothing is sent here: this object is registered on transmitEvent, and transmit runs from
        // update() when that event notifies.
        ++numRequestTransmit;

        if (transmitEvent instanceof OnceImmediateEvent) {
            transmitEvent.addObserver(this);
        } else {
            ((DeltaTimeEvent) transmitEvent).deleteObserver(this);
            transmitEvent = new DeltaTimeEvent(100L, false);
            transmitEvent.setNotRepetitive();
            ((DeltaTimeEvent) transmitEvent).addObserver(this);
        }
    }

    /**
     * Cancels any outstanding ACNET request, rebuilds the device snapshot and patches the header
     * counts, then either refuses to send (front end not alive, or no clock support for a hard
     * clock request) or sends and arms the clock deadline.
     */
    synchronized void transmit() {
        int status;

        ++numTransmit;

        if (specialBug) {
            StringBuffer buf = new StringBuffer();
            buf.append("transmit() begin " + new Date() + "\r\n" + this);
            buf.append("\r\nreplyRequests was ");
            if (replyRequests != null) {
                buf.append(Integer.toString(replyRequests.size()));
            }
            buf.append("\r\nrequestList is "
                    + Integer.toString(requestList.requests.size()));
            System.out.println(buf.toString());
        }
        // A previous request is cancelled before the new one, unless its id is still 0, in which
        // case it is only counted; either way it is dropped.
        if (acnSendReq != null) {
            if (acnSendReq.getRequestId() == 0) {
                ++numReqIdZero2;
            } else {
                status = acnSendReq.cancelAcnetRequest();
                if (specialBug) {
                    System.out.println("cancel, sts: " + status + ", trunk: "
                            + trunk + ", node: " + node);
                }
                ++numTransmitAcnetCancel;
                if (event.isRepetitive()) {
                    ++numCancelAcnetRepetitive;
                }
            }
        }
        acnSendReq = null;

        // allocate a new list to match requests
        replyRequests = new ArrayList<ReplyInfo>(
                requestList.requests.size());
        // replyRequests is rebuilt from requestList.requests on every send, so replies and error
        // deliveries walk the devices in list order as they stood at this send. lastStatus starts
        // at 0 again, so the first nonzero status after a new send is reported.
        for (final WhatDaq ii : requestList.requests) {
            replyRequests.add(new ReplyInfo(ii));
        }

        // before sending the request, reset the put buffer and write the size,
        // otherwise this fails on the second transmission

        if (isSetting) {
            ++numTransmitSetting;
            // Settings skip the fixed short 1 and rewrite only the count at msgOffset + 2;
            // readings rewrite reply size and count at msgOffset. The values now come from the
            // fields that add() has grown, replacing those createMessage wrote from its
            // parameters.
            requestFrame.setPutIndex(msgOffset + UPDATE_MSG_OFFSET + 2);
            requestFrame.putNextShort((short) requestCount);
        } else {
            requestFrame.setPutIndex(msgOffset + UPDATE_MSG_OFFSET);
            requestFrame.putNextShort((short) replySize);
            requestFrame.putNextShort((short) requestCount);
        }

        if (classBugs) {
            System.out.println("DaqSendTransaction.transmit(): "
                    + ", trunk=" + trunk + ", node=" + node + ", requestSize="
                    + (requestSize - packetOffset) + ", requestCount="
                    + requestCount + ", msgOffset=" + packetOffset
                    + ", transaction=" + this);
        }
        // Only consolidator requests outside ping mode are checked. A front end that is not alive
        // gives status -10751, and a hard clock request to one whose
        // feStatus.supportsTevatronClock() is false gives -5871. Either status goes to every
        // device and to listCompletion without sending, and transmitCount is not raised.
        if (isConsolidator && !isPingMode) {
            int obviousError = 0;
            if (!requestList.feStatus.isAlive()) {
                obviousError = -10751;
            } else if (isHardClockEvent
                    && !requestList.feStatus.supportsTevatronClock()) {
                obviousError = -5871;
            }
            if (obviousError != 0) {
                ++numNoTransmit;
                if (requestList.retryManager != null) {
                    returnRequestError(obviousError, new Date(),
                            requestList.retryManager);
                } else {
                    returnRequestError(obviousError, new Date());
                }
                if (requestList.listCompletion != null) {
                    ++numNoTransmitListComplete;
                    requestList.listCompletion.completed(obviousError);
                }
                if (classBugs) {
                    System.out.println("DaqSendTransaction.transmit(): "
                            + "ignoring request due to dead FE or lack of TEV clock support; feStatus = "
                            + requestList.feStatus);
                }
                return;
            }
        }

        // repetitiveReturnCount restarts here, so it counts replies since this send; sendTime
        // marks the send.
        ++transmitCount;
        ++numTransmitAcnetSendRequest;
        if (event.isRepetitive()) {
            ++numTransmitAcnetSendRequestRepetitive;
        }
        repetitiveReturnCount = 0;
        sendTime = new Date();

        // Both timeout flags and the millisecond value come from timeoutSecs: 5 seconds gives
        // true, true, 5000, while clock and state events with timeoutSecs 0 give false, false, 0.
        // This object is passed as the reply handler, so replies and timeouts come back to
        // replyReceive and replyTimeout.
        acnSendReq = acnConnect.acnetSendRequest(
                (short) (trunk & 0xFF), (short) (node & 0xFF),
                targetTask, requestFrame.getMessage(), requestSize,
                packetOffset, isMult, this, (timeoutSecs > 0),
                (timeoutSecs > 0), timeoutSecs * 1000);

        // With clockBugs on, a clock transaction prints its address, ftd, size and the 20 bytes
        // starting at packetOffset, but only when the request holds that many bytes past
        // packetOffset; this moves the frame's get index, not its put index.
        if (clockBugs && clkevtTimeout != null) {
            StringBuffer buf = new StringBuffer();
            buf.append(Integer.toHexString(trunk & 0xFF) + ","
                    + Integer.toHexString(node & 0xFF) + ", clock, ftd: "
                    + Integer.toHexString(ftd & 0xFFFF) + ", size: "
                    + requestSize + ", offset: " + packetOffset + ", isMult: "
                    + isMult + "\r\n\t");
            requestFrame.setGetIndex(packetOffset);
            if (requestSize >= packetOffset + 20) {
                for (int ii = 0; ii < 20; ++ii) {
                    buf.append(Integer.toHexString(requestFrame.getNextByte()
                            & 0xFF)
                            + ",");
                }
            }
            System.out.println(buf.toString());
        }
        try {
            // A false result means the send was refused. Its status is read first, then cancel()
            // runs, which drops acnSendReq and takes this transaction out of requestList, and the
            // status goes to every device and to listCompletion.
            if (acnSendReq.transmit() == false) {
                ++numTransmitAcnetNotOk;
                status = 0;
                try {
                    status = acnSendReq.getSendRequestStatus();

                    cancel();
                } catch (Exception h) {
                    if (acnSendReq == null) {
                        return;
                    } else {
                        System.out.println("DaqSendTransaction, acnSendReq: "
                                + acnSendReq + ", " + this);
                        h.printStackTrace();
                    }
                }
                acnSendReq = null;
                if (requestList.retryManager != null) {
                    returnRequestError(status, new Date(),
                            requestList.retryManager);
                } else {
                    returnRequestError(status, new Date());
                }
                if (classBugs) {
                    if (clkevtTimeout != null) {
                        System.out
                                .println("DaqSendTransaction, msgId: "
                                        + msgId()
                                        + "  completed "
                                        + "sendRequestError DaqEventTimeout, id: "
                                        + clkevtTimeout.timeoutId);
                    }
                }
                if (requestList.listCompletion != null) {
                    ++numTransmitAcnetNotOkListComplete;
                    requestList.listCompletion.completed(status);
                }
            } else {
                // Only an accepted send arms the clock deadline, and it is bound to this
                // particular send request.
                if (clkevtTimeout != null) {
                    clkevtTimeout.enable(acnSendReq);
                }
                if (classBugs) {
                    System.out
                            .println("DaqSendTransaction.transmit():  Message ID = "
                                    + msgId());
                }
            }
            if (specialBug) {
                System.out.println("sendRequest");
            }
        } catch (Exception h) {
            if (acnSendReq == null) {
                System.out.println("DaqSendTransaction, null acnSendReq");
            } else {
                h.printStackTrace();
            }
        }
    }

    /**
     * Add a message to be acquired. All messages in a transaction must be of
     * the same type or mode, i.e., every message in a transaction must use the
     * same type of event, et one shot, immediate, etc.
     * 
     * @param aDaq
     *            the ACNET device to be acquired.
     */
    void add(WhatDaq aDaq) {
        // The padding rounds the running total, not the item. For a reading, replySize 0 plus
        // status 2 plus a 3-byte device gives 5, stored as 6, which matches the even skip
        // replyReceive makes after each item's data.
        ++requestCount;
        requestSize += device_overhead;
        replySize += status_overhead;

        if (isSetting) {
            requestSize += aDaq.getLength();
            if (requestSize % 2 != 0) {
                ++requestSize;
            }
        } else {
            replySize += aDaq.getLength();
            if (replySize % 2 != 0) {
                ++replySize;
            }
        }
        // The device writes its own item into the frame at the current put position; the sizes
        // above account for that same item.
        aDaq.put(requestFrame);
    }

    /**
     * Add a message to be acquired. All messages in a transaction must be of
     * the same type or mode, i.e., every message in a transaction must use the
     * same type of event, et one shot, immediate, etc.
     * 
     * @param size
     *            the ACNET read size in bytes
     * @param b
     *            an 16 byte array formatted per the ACNET specification
     */
    void add(int size, byte[] b) {
        // Same size accounting as add(WhatDaq); the item itself is copied unchanged from the first
        // 16 bytes of b.
        ++requestCount;
        requestSize += device_overhead;
        replySize += status_overhead;

        if (isSetting) {
            requestSize += size;
            if (requestSize % 2 != 0) {
                ++requestSize;
            }
        } else {
            replySize += size;
            if (replySize % 2 != 0) {
                ++replySize;
            }
        }

        requestFrame.putNextBytes(b, 16);
    }

    /**
     * Add a message to be acquired. All messages in a transaction must be of
     * the same type or mode, i.e., every message in a transaction must use the
     * same type of event, et one shot, immediate, etc.
     * 
     * @param i
     *            the index field to identify the message to be read/set
     * @param p
     *            the packet in a multiple packet transaction for this message
     *            (0 for a one packet transaction).
     * @param size
     *            the ACNET read size in bytes
     * @param off
     *            the offset written after the size
     * @param b
     *            the 8 bytes written after the index field
     * @param setting
     *            bytes to be set for this message
     */
    void add(int i, int p, int size, int off, byte[] b, byte[] setting) {
        // Same size accounting as the other add methods; the request frame gets the item below,
        // and for settings the value after it.
        ++requestCount;
        requestSize += device_overhead;
        replySize += status_overhead;

        if (isSetting) {
            requestSize += size;
            if (requestSize % 2 != 0) {
                ++requestSize;
            }
        } else {
            replySize += size;
            if (replySize % 2 != 0) {
                ++replySize;
            }
        }

        if (classBugs) {
            System.out.println("DaqSendTransaction.add(): " + "count="
                    + requestCount + ", requestSize=" + requestSize
                    + ", replySize = " + replySize + ", di: " + i + ", pi: " + p
                    + ", len: " + size + ", off: " + off);
        }

        // write index field as right adjusted 20-bits in a Java integer

        requestFrame.putNextInt(((p << 24) | (i & 0x000fffff)));
        // The index int just written holds p in its top byte and the low 20 bits of i, so i
        // 0x12345 with p 2 gives 0x02012345 and bits 20 to 23 stay clear. The 8 bytes of b follow,
        // then size and off as shorts, 16 bytes per item before any setting value.
        requestFrame.putNextBytes(b, 8);

        // write size and offset as two 16-bit Java integers, stored as shorts

        requestFrame.putNextShort((short) size);
        requestFrame.putNextShort((short) off);

        // For settings the value follows right after the 16-byte item, using the same size that
        // was added to requestSize.
        if (isSetting) {
            addSetting(size, setting);
        }
    }

    /**
     * Writes the first size bytes of bs and one zero pad byte when size is odd, so 3 bytes take 4
     * in the frame. requestSize is even before each add, so the rounding add() applies to the
     * total equals this single pad byte.
     */
    void addSetting(int size, byte[] bs) {
        requestFrame.putNextBytes(bs, size);

        // zero pad to next even boundary

        if ((size % 2) != 0) {
            requestFrame.putNextByte((byte) 0);
        }
    }

    /**
     * Handle a reply timeout on an ACNET request.
     * 
     * @param status
     *            an ACNET status
     * @param elapsedMsec
     *            number of milliseconds that has elapsed since the reply was
     *            received
     * @param request
     *            the ACNET send request
     */
    public boolean replyTimeout(int status, long elapsedMsec,
            AcnetSendRequest request) {
        // Chooses among dropping a stale timeout, handing the failure to the retry manager,
        // ignoring it, retransmitting, or failing every device. Each timeout raises timeoutCount,
        // each retransmit raises retryCount, and an accepted reply in replyReceive zeroes both.
        // The paths with a clkevtTimeout cancel the ACNET request themselves, unless its id is 0.
        final boolean isClkevtTimeout = clkevtTimeout != null;
        try {
            if (acnSendReq == null) { // request already handled or
                                      // being handled

                ++numReplyTimeoutNoRequest;
                // When the request is already gone and a clock deadline exists, the deadline is
                // cancelled, and so is the ACNET request named by the callback unless its id is 0;
                // all of these exits return false. Without a deadline the timeout is only counted
                // and true is returned.
                if (isClkevtTimeout) {
                    try {
                        clkevtTimeout.cancel();
                        if (request.getRequestId() == 0) {
                            ++numReqIdZero3;
                            return false;
                        } else {
                            int sts = request.cancelAcnetRequest();
                            if (sts != 0) {
                                System.out
                                        .println("DaqSendTransaction, lastReplyTimeoutNoRequest cancel fail, sts: "
                                                + Integer
                                                        .toHexString(sts & 0xFFFF));
                            }
                            return false;
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                        return false;
                    }
                }
                return true;
            }
            ++numReplyTimeout;
            numTimeoutElapsedMilliSeconds += new Date().getTime()
                    - request.getTimeLastReply();

            if (request == null) {
                System.out.println("DaqSendTransaction, msgId: " + msgId()
                        + "  request is null " + this);
                ++numReplyTimeoutNull;
                return true;
            }
            final int reqId = request.getRequestId();

            // timeoutCount counts timeouts since the last accepted reply and drives the
            // resendOnTimeout test; totalTimeouts counts them over the life of the process.
            ++timeoutCount;
            ++totalTimeouts;

            if (classBugs) {
                final String msgStr = "TIMEOUT " + timeoutCount + " FROM "
                        + targetTask + " AT " + new Date() + " for " + this;

                if (classBugs) {
                    System.out.println(msgStr);
                }

                // Long replies are singled out so that reportStatistics can show their timeouts
                // together.
                if (replySize > 1500) {
                    bigComplaint.append("\r\n" + msgStr);
                }
                if (clkevtTimeout != null) {
                    System.out.println("tmo DaqEventTimeout, id: "
                            + clkevtTimeout.timeoutId);
                }
                System.out
                        .println("DaqSendTransaction.replyTimeout(): " + requestList);
            }
            // A timeout for a request id other than the current one is logged whether or not
            // tracing is on. With a clock deadline, the deadline and that request are cancelled
            // and false is returned; otherwise true is returned and nothing else changes.
            if (reqId != msgId()) {
                ++numReplyTimeoutBadId;

                System.out.println("DaqSendTransaction, msgId: " + msgId()
                        + "  IGNORING MESSAGE - message ID " + reqId
                        + " is invalid. Was expecting ID " + msgId()
                        + " isClkevtTimeout: " + isClkevtTimeout);

                if (isClkevtTimeout) {
                    clkevtTimeout.cancel();
                    try {
                        if (acnSendReq.getRequestId() == 0) {
                            ++numReqIdZero4;
                            return false;
                        } else {
                            int sts = request.cancelAcnetRequest();
                            if (sts != 0) {
                                System.out
                                        .println("DaqSendTransaction, mismatched request cancel fail, sts: "
                                                + Integer.toHexString(sts
                                                        & 0xFFFF));
                            }
                            return false;
                        }
                    } catch (Exception y) {
                        y.printStackTrace();
                        return false;
                    }
                }
                return true;
            }

            // A timeout on the current request also ends the predecessors, before any retry or
            // failure below.
            if (supercededTrans != null) {
                ++numCancelSupercededTimeout;
                cancelSupercededTrans();
            }
            Date now = new Date();

            // With a retry manager there is no local retransmit: status -12543 goes to every
            // device through the manager, listCompletion hears it, and acnSendReq is cleared so
            // any later timeout for this request takes the no-request path above.
            if (requestList.retryManager != null) {
                int sts = -12543;
                returnRequestError(sts, now, requestList.retryManager);
                if (classBugs) {
                    if (clkevtTimeout != null) {
                        System.out.println("DaqSendTransaction, msgId: "
                                + msgId() + "  completed ACNET_UTIME "
                                + "DaqEventTimeout, id: "
                                + clkevtTimeout.timeoutId);
                    }
                }
                if (requestList.listCompletion != null) {
                    ++numReplyTimeoutListCompleted;
                    requestList.listCompletion.completed(sts);
                }
                ++numCancelTimeoutRetryManager;
                if (isClkevtTimeout) {
                    clkevtTimeout.cancel();
                    try {
                        if (acnSendReq.getRequestId() == 0) {
                            ++numReqIdZero5;
                        } else {
                            int sts1 = request.cancelAcnetRequest();
                            if (sts1 != 0) {
                                System.out
                                        .println("DaqSendTransaction, UTIME delivered, sts: "
                                                + Integer.toHexString(sts1
                                                        & 0xFFFF));
                            }
                        }
                    } catch (Exception y) {
                        y.printStackTrace();
                    }
                    acnSendReq = null;
                    return false;
                } else {
                    acnSendReq = null;
                    return true;
                }
            } else if (timeoutCount < resendOnTimeout) {
                // Timeouts below resendOnTimeout are only counted and the request keeps running.
                ++numTimeoutIgnored;
                return false;
            }
            ++numTimeoutLimit;

            // With maxRetries 3 and no replies, the first three timeouts retransmit (retryCount
            // becomes 1, 2, 3) and the fourth falls through to failure; a one-shot hard clock
            // request has maxRetries 0 and fails on its first.
            if (retryCount < maxRetries) {
                if (acnSendReq == null) {
                    return true;
                }
                ++numTimeoutRetry;
                retryCount++;
                // Both intervals run up to now in milliseconds. When they come out equal, the
                // last-reply time is the request time, and the log shows 0 for sinceReply.
                int sinceRequest = (int) (now.getTime() - acnSendReq
                        .getTimeOfRequest());
                int sinceReply = (int) (now.getTime() - acnSendReq
                        .getTimeLastReply());
                if (sinceReply == sinceRequest) {
                    sinceReply = 0;
                }
                // in ping mode, tell the front-end status about the retransmit
                if (isPingMode && !isHardClockEvent) {
                    // In ping mode, a retransmit that is not for a hard clock event tells feStatus
                    // how many replies came since the last send.
                    requestList.feStatus
                            .retransmitNotify(repetitiveReturnCount);
                }

                int repetitive = repetitiveReturnCount;
                ++numCancelTimeoutRetry;
                if (event.isRepetitive()) {
                    ++numCancelTimeoutRetryRepetitive;
                }
                // Here the clock deadline is only disabled, not cancelled, so the next accepted
                // send can enable it again. The old ACNET request is cancelled before acnSendReq
                // is cleared and a new send is scheduled.
                if (isClkevtTimeout && (acnSendReq != null)) {
                    clkevtTimeout.disable();
                    try {
                        if (acnSendReq.getRequestId() == 0) {
                            ++numReqIdZero6;
                        } else {
                            int sts = request.cancelAcnetRequest();
                            if (sts != 0) {
                                System.out
                                        .println("DaqSendTransaction, retry cancel, sts: "
                                                + Integer.toHexString(sts
                                                        & 0xFFFF));
                            }
                        }
                    } catch (Exception y) {
                        y.printStackTrace();
                    }
                }
                acnSendReq = null;
                requestTransmit();

                boolean report = true;
                // The warning is skipped for a front end that is not alive, out of service or
                // obsolete, and for a ping-mode hard clock request whose clock is not ok; the
                // retransmit is scheduled in every case.
                if (!requestList.feStatus.isAlive()
                        || requestList.feStatus.getAcnetNodeInfo()
                                .isOutOfService()
                        || requestList.feStatus.getAcnetNodeInfo().isObsolete()) {
                    report = false;
                } else if (isPingMode && isHardClockEvent
                        && !requestList.feStatus.isClockOk()) {
                    report = false;
                }
                if (!quiet && report) {
                    logger.warning(requestList.acnetDumpString()
                            + ", retransmitting msg " + reqId + ", tries="
                            + retryCount + ", msec since reply="
                            + elapsedMsec);
                    logger.warning("        " + now + ", returnCount: "
                            + returnCount + ", repetitive: " + repetitive
                            + ", sinceRequest:" + sinceRequest
                            + ", sinceReply: " + sinceReply);
                }
                if (isClkevtTimeout) {
                    return false;
                } else {
                    return true;
                }
            }
            // Retries are used up: -12543 goes to every device, the clock deadline and the ACNET
            // request are cancelled, acnSendReq is cleared, and listCompletion hears the same
            // status.
            ++numTimeoutFail;
            int sts = -12543;
            if (requestList.retryManager != null) {
                returnRequestError(sts, new Date(), requestList.retryManager);
            } else {
                returnRequestError(sts, new Date());
            }
            if (clkevtTimeout != null) {
                clkevtTimeout.cancel();
            }
            if (classBugs) {
                if (clkevtTimeout != null) {
                    System.out
                            .println("DaqSendTransaction, msgId: "
                                    + msgId()
                                    + "  completed tmo DaqEventTimeout, id: "
                                    + clkevtTimeout.timeoutId);
                }
            }

            ++numCancelTimeoutFail;
            if (event.isRepetitive()) {
                ++numCancelTimeoutFailRepetitive;
            }

            if (isClkevtTimeout) {
                clkevtTimeout.cancel();
                try {
                    if (acnSendReq.getRequestId() == 0) {
                        ++numReqIdZero7;
                    } else {
                        int sts1 = request.cancelAcnetRequest();
                        if (sts1 != 0) {
                            System.out
                                    .println("DaqSendTransaction, tmo fail delivered, sts: "
                                            + Integer.toHexString(sts1 & 0xFFFF));
                        }
                    }
                } catch (Exception y) {
                    y.printStackTrace();
                }
            }
            acnSendReq = null;
            if (requestList.listCompletion != null) {
                ++numTimeoutFailListComplete;
                requestList.listCompletion.completed(sts);
            }
            if (isClkevtTimeout) {
                return false;
            } else {
                return true;
            }
        } catch (Exception x) {
            System.out.println("DaqSendTransaction, replyTimeout " + x);
            x.printStackTrace();
            return true; // attempt to continue to clean up
        }
    }

    /**
     * Sends the same 8-byte message, starting with the shorts 3 and 1, to task BUGS on the source
     * node and then on the destination node. It does so only when AcnetNodeInfo marks both ends of
     * the header as engines, and returns true in that case and false otherwise. A refused send
     * only prints its status.
     */
    boolean enginesPoolDumpsToFile(AcnetHeader header, AcnetConnection c) {
        System.out.println("AcnetHeader, enginesPoolDumpsToFile: "
                + header.toString() + " for " + c);
        final AcnetNodeInfo s = AcnetNodeInfo.get(header.getSourceTrunk(),
                header.getSourceNode());
        final AcnetNodeInfo d = AcnetNodeInfo.get(
                header.getDestinationTrunk(), header.getDestinationNode());
        if (s.isEngine() && d.isEngine()) {
            int dataSize = 8;
            int sts;
            AcnetMessage data = new AcnetMessage(dataSize);
            String task = "BUGS";
            data.putNextShort((short) 3);
            data.putNextShort((short) 1);
            AcnetSendRequest send = c.acnetSendUSM(s.toString(), task,
                    data.getMessage(), dataSize, 0);
            if (send.transmit() == false) {
                sts = send.getSendRequestStatus();
                System.out.println("AcnetHeader, enginesPoolDumpsToFile, source: "
                        + Integer.toHexString(sts));
            }
            send = c.acnetSendUSM(d.toString(), task, data.getMessage(),
                    dataSize, 0);
            if (send.transmit() == false) {
                sts = send.getSendRequestStatus();
                System.out.println("AcnetHeader, enginesPoolDumpsToFile, destination: "
                        + Integer.toHexString(sts));
            }
            send.transmit();
            return true;
        }
        return false;
    }

    /**
     * Handle a reply to the ACNET request and deliver the data.
     * 
     * @param header
     *            the ACNET reply header
     * @param rply
     *            the reply data
     * @param replySize
     *            the number of bytes in the reply
     * @param when
     *            the reply time in milliseconds
     * @see AcnetReply#replyReceive
     */
    public synchronized boolean replyReceive(AcnetHeader header, byte[] rply,
            int replySize, long when) {
        // Returns false when the reply is refused, short, runs out before the last device (unless
        // wasAppended) or throws while being delivered, and true otherwise, including for ping
        // replies, error statuses and replies that arrive during cancel.
        boolean ok = true;

        ++numReplyReceive;

        // Replies arriving from inside cancel are accepted and ignored.
        if (canceling && !canceled) {
            return true;
        }

        // After cancel, a reply to a repetitive request whose acnSendReq is still set clears it
        // and is refused.
        if (canceled && (acnSendReq != null) && event.isRepetitive()) {
            // only complain on repetitive requests
            ++numReplyReceiveCancelAcnet;
            acnSendReq = null;
            return false;
        }

        // A status of 0x101 with an empty body is treated as a ping reply: listCompletion gets
        // that status and no device data is touched.
        if ((header.getStatus() == 0x101) && (replySize == 0)) {
            ++numPingReply;
            if (requestList.listCompletion != null) {
                requestList.listCompletion.completed(header.getStatus());
            }
            return true;
        }

        long startMs = System.currentTimeMillis();
        int len = replySize;
        int status = 0;
        int listStatus = 0;
        int reqDataStatus = header.getStatus();
        int id = header.getMessageId();
        Date inNow;
        // The reply is wrapped anew on every call, replacing the frame built by createMessage, and
        // b is the raw array whose index the receivers are given.
        replyFrame = new AcnetMessage(rply, replySize);
        byte[] b = replyFrame.getMessage();

        inNow = new Date(when);

        // Replies are matched by message id; a mismatch is dropped unless the id check below shows
        // that the request simply was not readable yet.
        if (id != msgId()) {

            // if msgId() is -1, the reply may have arrived before the
            // send request was assigned to acnSendReq

            if (msgId() != -1) {
                // A known but different id means the reply belongs to an older send, so it is
                // dropped with ok false.
                if (classBugs) {
                    System.out.println("DaqSendTransaction, msgId: " + msgId()
                            + "  IGNORING MESSAGE - message ID is obsolete. "
                            + "Was expecting ID " + msgId());
                }
                ok = false;
                if (numMismatch < 10) {
                    lastMismatchString = (lastMismatchString == null ? ""
                            : lastMismatchString) + "id: " + id
                            + ", wanted: " + msgId() + ", numReplyReceive: "
                            + numReplyReceive + ", " + new Date() + "\r\n";
                }
                ++numMismatch;
                return ok;

            } else { // messageId was -1, check to see
                // if indeed the message ID
                // didn't get set
                ++numMismatchNoMsgId;
                // msgId() is -1 either because acnSendReq is null or because its id read as 0. If
                // the request is now present its id is compared directly, and a match lets the
                // reply through.
                if (acnSendReq != null) {
                    // we made it, just check to make sure
                    // ids are correct
                    if (acnSendReq.getRequestId() != id) {
                        ++numMismatchCheckMismatch;
                        lastMismatchCheckMismatch = this.toString() + ", "
                                + header + ", " + acnSendReq + ", "
                                + new Date().toString();
                        if (classBugs) {
                            System.out
                                    .println("DaqSendTransaction, msgId: "
                                            + msgId() + "  mismatch on check");
                        }
                        return false;
                    } else {
                        ++numMismatchCheckOk;
                        lastMismatchCheckOk = this.toString() + ", " + header
                                + ", " + acnSendReq + ", "
                                + new Date().toString();
                        if (classBugs) {
                            System.out.println("DaqSendTransaction, msgId: "
                                    + msgId() + "  ok on check");
                        }
                    }
                }
                // if acnSendReq is still null after a very short sleep,
                // then who cares
                else {
                    ++numMismatchCheckNull;
                    lastMismatchCheckNull = this.toString() + ", " + header
                            + ", " + acnSendReq + ", " + new Date().toString();
                    // ... sleep briefly
                    try {
                        // One 10 ms pause and a single recheck follow. A still-null request or a
                        // different id drops the reply, and a matching id lets it through.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        System.out.println("DaqSendTransaction, msgId: "
                                + msgId() + "  sleep " + e);
                    }
                    if (acnSendReq == null) {
                        ++numMismatchRaceStillNull;
                        lastMismatchRaceStillNull = this.toString() + ", "
                                + header + ", " + acnSendReq + ", "
                                + new Date().toString();
                        if (classBugs) {
                            System.out
                                    .println("DaqSendTransaction, msgId: "
                                            + msgId() + "  null after check");
                        }
                        return false;
                    } else {
                        ++numMismatchRace;
                        if (acnSendReq.getRequestId() != id) {
                            ++numMismatchStillMismatch;
                            lastMismatchStillMismatch = this.toString() + ", "
                                    + header + ", " + acnSendReq + ", "
                                    + new Date().toString();
                            if (classBugs) {
                                System.out.println("DaqSendTransaction, msgId: "
                                        + msgId() + "  mismatch on check");
                            }
                            return false;
                        }
                        ++numMismatchRaceOk;
                        lastMismatchRaceOk = this.toString() + ", " + header
                                + ", " + acnSendReq + ", "
                                + new Date().toString();
                        if (classBugs) {
                            System.out.println("DaqSendTransaction, msgId: "
                                    + msgId() + "  mismatch now okay");
                        }
                    }
                }
            }

        }

        // Counting starts only after the id checks, so dropped replies do not raise returnCount,
        // and repetitiveReturnCount counts replies since the latest transmit.
        ++returnCount;
        ++repetitiveReturnCount;
        if (!everReturned) {
            everReturned = true;
            firstTimeStamp = new Date();
            ++numFirstReplyReceive;

        }
        // For a transaction with a clock deadline, a single-mode reply header ends the deadline
        // and a multiple-mode one restarts it.
        if (clkevtTimeout != null) {
            boolean clkOnce = !(header.isMult());
            if (clkOnce) {
                // cancel the "failed to complete before deadline" timeout
                if (classBugs) {
                    System.out.println("DaqSendTransaction, msgId: " + msgId()
                            + "  Cancel clkevtTimeout, id: "
                            + clkevtTimeout.timeoutId);
                }
                clkevtTimeout.cancel();
                ++numClockOnce;
            } else {
                // reset the timer, it has completed before the timeout
                clkevtTimeout.reset();
                ++numClockReset;
            }
        }
        // -12543 is the same status replyTimeout delivers; a reply carrying it is announced here
        // and then handled as a bad status below.
        if (reqDataStatus == -12543) {
            if (!quiet) {
                System.out.println("***** OneShotDaqPool timeout ****");
            }
            ++numTimeout;
        }

        if (classBugs || bugsData || bugsMsg) {
            System.out.println("DaqSendTransaction, msgId: " + msgId()
                    + "  GOT A " + targetTask + " ACNET MESSAGE AT " + inNow
                    + " FOR REQID=" + id + ", status=" + reqDataStatus
                    + ", reply length=" + replySize);
            System.out.println("DaqSendTransaction, msgId: "
                    + msgId()
                    + "  return count="
                    + returnCount
                    + ", repetitive="
                    + repetitiveReturnCount
                    + ", started at "
                    + firstTimeStamp);
            System.out
                    .println("DaqSendTransaction, msgId: "
                            + msgId()
                            + "  COUNT = "
                            + requestCount
                            + "(requestCount), requestList.count="
                            + requestList.getCount()
                            + ", replyRequests.size()="
                            + replyRequests.size());
            System.out.println("DaqSendTransaction, msgId: " + msgId()
                    + "  transaction = " + this);
        }
        if (bugsData) {
            System.out.println("bugsData on: " + this);
        }
        // Any reply that passed the id checks, whatever its status, clears the timeout and retry
        // counts, giving the next stall a fresh set of maxRetries retransmits.
        if (timeoutCount != 0) {
            // reset timeout and retry count on good reply
            retryCount = 0;
            timeoutCount = 0;
            ++numTimeoutCount;
        }
        // A reply proves this transaction is live, so the predecessors are no longer needed.
        if (supercededTrans != null) {
            // a reply arrived, so the superseded transaction can be cancelled
            cancelSupercededTrans();
            ++numCancelSupercededReply;
        }

        // a reply shorter than expected means the front end ran out of data;
        // record it

        Integer trunkNode;

        // Here replySize is the parameter, the length that arrived, and this.replySize the
        // expected one. With 20 bytes expected and 12 received under status 0, the reply is
        // counted against its source node and ok goes false.
        if ((reqDataStatus == 0) && (replySize != this.replySize)) {
            ++consecutiveOutOfDataCount;
            trunkNode = new Integer(header.getSourceTrunkNode());
            if (!outOfDataMap.containsKey(trunkNode)) {
                outOfDataMap.put(trunkNode, new OutOfDataCounter(header));
            }
            outOfDataMap.get(trunkNode).increment();
            ok = false;
            // A superseded transaction only counts the shortfall and goes on into the item loop
            // with status 0. Otherwise the status becomes -8191, which sends every device into the
            // error delivery below instead of the item loop.
            if (wasAppended) {
                ++numOutOfDataAppended;
            } else {
                ++numOutOfData;
                reqDataStatus = -8191;
                // Multiple-mode replies whose header text contains NODE are only counted; the rest
                // record lastOutOfData and may resend.
                if ((header.toString().indexOf("NODE") != -1) && isMult) {
                    ++numOutOfDataNodeMult;
                } else {
                    lastOutOfData = this.toString() + "\r\n\t" + header
                            + "\r\n\t" + acnSendReq + "\r\n\t"
                            + new Date().toString();
                    if (replySize == 0) {
                        ++numOutOfDataZeroLengthReply;

                        if (!ok && isMult && !header.isMult()) {
                            ++numOutOfDataZeroLengthReplyEndMult;
                        }
                    }
                    // if this is the first consecutive failure and
                    // a repetitive request, resend
                    if (consecutiveOutOfDataCount == 1) {
                        // Only the first short reply of a run can resend, only in multiple mode,
                        // and at most nine times per transaction, since truncatedResend is raised
                        // before the test and must stay below 10.
                        if (recentOutOfData == null
                                || ((System.currentTimeMillis() - recentOutOfData
                                        .getTime()) > 180000)) {
                            recentOutOfData = new Date();
                        }
                        if (++truncatedResend < 10) {
                            if (isMult) {
                                requestTransmit();
                            }
                        }
                    }
                }
            }
        } else {
            // A reply of the expected length, or one with a nonzero header status, ends the run of
            // short replies.
            consecutiveOutOfDataCount = 0;
        }

        // Any nonzero status, from the header or set just above, goes to every device in
        // replyRequests with offset 0 and no data, then to listCompletion. ok is returned as it
        // stands, so a header error alone returns true.
        if (reqDataStatus != 0) {
            ++numBadStatus;

            if (requestList.retryManager != null) {
                returnRequestError(reqDataStatus, inNow,
                        requestList.retryManager);
            } else {
                returnRequestError(reqDataStatus, inNow);
            }
            if (classBugs) {
                if (clkevtTimeout != null) {
                    System.out.println("DaqSendTransaction, msgId: " + msgId()
                            + "  completed bad status DaqEventTimeout, id: "
                            + clkevtTimeout.timeoutId + " "
                            + Integer.toHexString(reqDataStatus));
                }
            }
            if (requestList.listCompletion != null) {
                ++numBadStatusListComplete;
                requestList.listCompletion.completed(reqDataStatus);
            }
            return ok;
        }

        WhatDaq daq;
        int daqLength = 0;
        long startDataMs;

        try {
            // Items are read in replyRequests order, each as a status short followed, for readings
            // only, by the device's data; len counts the bytes still unread.
            for (final ReplyInfo reply : replyRequests) {
                ++numItems;
                startDataMs = System.currentTimeMillis();
                daq = reply.whatDaq;
                daqLength = daq.getLength();

                // A reading needs 2 + daqLength bytes left and a setting only 2. When the reply
                // runs out, the remaining devices get nothing from this reply, and ok goes false
                // unless this transaction has been superseded.
                if (!(isSetting && (len >= 2)) && !(len >= (2 + daqLength))) {
                    if (!wasAppended) {
                        ++numUnexpectedOutOfData;
                        ok = false; // count as bad request here, but don't kill
                                    // them
                    }
                    break; // no more data from FE
                }
                status = replyFrame.getNextShort(); // get the status

                // save the latest non-zero item status as the list status

                if (status != 0) {
                    // listStatus ends up as the last nonzero item status in the reply, or 0 when
                    // none is nonzero.
                    listStatus = status;
                }
                len -= 2;
                if (reqDataStatus != 0) {
                    // a non-zero reply status overrides the item status
                    status = reqDataStatus;
                }

                // The receiver gets the raw array b and the current get index, which points at
                // this item's data just past its status. When a retry manager is set it takes
                // every item; otherwise each device's own receiver is used, and devices without
                // one are skipped.
                if (requestList.retryManager != null) {
                    requestList.retryManager.receiveData(daq,
                            daq.getReceiveDataId(), status,
                            replyFrame.getIndex(), b, inNow, null, true);
                } else if (daq.getReceiveData() != null) {
                    daq.getReceiveData().receiveData(daq, daq.getReceiveDataId(),
                            status, replyFrame.getIndex(), b, inNow, null,
                            true);
                }

                // must offset index by size of next expected device
                // but only on readings

                if (!isSetting) {
                    // Readings move past the data rounded up to even, and len drops by the same
                    // amount: daqLength 3 takes 3 and then 1 more, so the next status starts 4
                    // bytes on.
                    replyFrame.setGetIndexSkipEven(daqLength);
                    len = len - daqLength;
                    if ((daqLength % 2) != 0) {
                        len--;
                    }
                }
                // Delivery time for this item; only a new maximum for this transaction is compared
                // with the class-wide slowest.
                startDataMs = System.currentTimeMillis() - startDataMs;

                // check if this is slowest receiveData so far,
                // and for which data selection

                if (startDataMs > slowReceiveDataTime) {
                    slowReceiveDataTime = startDataMs;
                    if (slowReceiveDataTime > slowestReceiveDataTime) {
                        slowestReceiveDataTime = slowReceiveDataTime;
                        slowestReceiveDataTimeDescription = daq.toString()
                                + ", retryManager: " + requestList.retryManager
                                + ", receiveData: " + daq.getReceiveData()
                                + ", at: " + new Date();
                    }
                }
                // report changed status to client, only once
                if ((status != 0) && (status != reply.lastStatus)) {
                    clientReport.reportError(daq.getDiPi(), status, isSetting);
                }
                // lastStatus is updated even to 0, so a device that fails, recovers and fails
                // again with the same status is reported twice, while the same failure repeated
                // without a recovery is reported once.
                reply.lastStatus = status;

            }
            if (bugsData) {
                System.out.println("");
            }
            if (classBugs) {
                if (clkevtTimeout != null) {
                    System.out.println("DaqSendTransaction, msgId: " + msgId()
                            + "  completed other data DaqEventTimeout, id: "
                            + clkevtTimeout.timeoutId);
                }
            }
            // listCompletion hears once per processed reply, after every device that had data in
            // it was delivered.
            if (requestList.listCompletion != null) {
                ++numListComplete;
                requestList.listCompletion.completed(listStatus);
            }
        }

        catch (Exception e) {
            // A failure while delivering stops the loop, so later devices get nothing and
            // listCompletion is not told; the details are kept in lastMessageException.
            ok = false;
            lastMessageException = this.toString() + "\r\nReplyReceive: "
                    + header + "\r\nRequest: " + acnSendReq + ", now: "
                    + new Date().toString() + "\r\n\treplyLeft: " + len
                    + ", replyFrame: " + replyFrame;
            System.out.println("DaqSendTransaction catch: " + lastMessageException);
            e.printStackTrace();
        }

        if (classBugs) {
            System.out.println("DaqSendTransaction, msgId: " + msgId());
        }
        // Whole-reply handling time, measured from after the cancel and ping checks.
        final long elapsed = System.currentTimeMillis() - startMs;
        if (elapsed > slowReplyTime) {
            slowReplyTime = elapsed;
            if (slowReplyTime > slowestReplyTime) {
                slowestReplyTime = slowReplyTime;
                StringBuffer buf = new StringBuffer();
                buf.append(this.toString());
                buf.append("\r\n" + requestList.dump(true, true, false));
                slowestReplyTimeDescription = buf.toString();
            }
        }
        return ok;
    }

    /**
     * True only for the very request object held now. A null acnSendReq gives false without a
     * message, and a different non-null one gives false with a log line and a count.
     */
    public boolean isRequestValid(AcnetSendRequest request) {
        if (acnSendReq == request) {
            return true;
        } else {
            if (acnSendReq != null) { // not yet assigned is okay too, non-null
                                      // but different is problem
                System.out.println("isRequestValid, DaqSendTransaction invalid: "
                        + request + ", currentRequest: "
                        + this.requestDescription() + ", acnSendReq: "
                        + acnSendReq);
                ++numRequestInvalid;
            }
            return false;
        }
    }

    public String requestDescription() {
        return "Pool " + requestList.acnetDumpString();
    }

    /**
     * Delivers status with offset 0 and no data to the given receiver for every device in
     * replyRequests, the snapshot taken by the latest transmit, so it relies on transmit having
     * run at least once. Unlike the item loop in replyReceive, clientReport hears the status for
     * every device on each call, whether or not it changed.
     */
    synchronized void returnRequestError(int status, Date when,
            ReceiveData receiver) {
        for (final ReplyInfo ri : replyRequests) {
            receiver.receiveData(ri.whatDaq, ri.whatDaq.getReceiveDataId(),
                    status, 0, (byte[]) null, when, null, true);
            clientReport.reportError(ri.whatDaq.getDiPi(), status, isSetting);
        }
    }

    /**
     * Same as the other overload, except that devices with no receiveData of their own get no
     * delivery but are still reported to clientReport.
     */
    synchronized void returnRequestError(int status, Date when) {
        for (final ReplyInfo ri : replyRequests) {
            if (ri.whatDaq.getReceiveData() != null) {
                ri.whatDaq.getReceiveData()
                        .receiveData(ri.whatDaq, ri.whatDaq.getReceiveDataId(),
                                status, 0, (byte[]) null, when, null, true);
            }

            clientReport.reportError(ri.whatDaq.getDiPi(), status, isSetting);
        }
    }

    /**
     * msgId shows -1 when no request is outstanding or its id is 0.
     */
    public String toString() {
        return "DaqSendTransaction: " + frontEndString + ", ftd=0x"
                + Integer.toHexString(ftd) + ", count=" + requestCount
                + "\r\n\treplySize=" + replySize + ", requestSize="
                + requestSize + ", timeout=" + timeoutSecs + ", priority="
                + priority + ", msgId=" + msgId() + "\r\n\ttimeoutCount="
                + timeoutCount + ", maxRetries=" + maxRetries + ", retryCount="
                + retryCount + "\r\n\tclkevtTimeout: " + clkevtTimeout
                + ", canceling: " + canceling + ", canceled: " + canceled;
    }

    /**
     * Adds retry, offset, mode and reply counts to toString; allDaq adds the raw request and reply
     * frames and the send request.
     */
    public String dump(boolean allReadings, boolean allRequests,
            boolean allDaq) {

        StringBuffer buf = new StringBuffer();
        buf.append("DaqRequestList[entries][stats][details]:\r\n" + toString());
        buf.append("\r\n\thardClock: " + isHardClockEvent + ", resendTMO: "
                + resendOnTimeout + ", tmoCount: " + timeoutCount);
        buf.append("\r\n\tmaxRetry: " + maxRetries + ", retryCount: "
                + retryCount);
        if (allDaq) {
            buf.append("\r\n\trequest: " + requestFrame);
        }
        if (allDaq) {
            buf.append("\r\n\treply: " + replyFrame);
        }
        buf.append("\r\n\trequestSize: " + requestSize + ", replySize: "
                + replySize + ", requestCount: " + requestCount);
        buf.append("\r\n\tmsgOff: " + msgOffset + ", packetOff: "
                + packetOffset + ", isConsolid: " + isConsolidator
                + ", isMult: " + isMult);
        buf.append("\r\n\ttransmitCount: " + transmitCount + ", msgId: "
                + msgId() + ", wasAppend: " + wasAppended + ", everReturned: "
                + everReturned);
        buf.append("\r\n\treturnCount: " + returnCount + ", repReturnCount: "
                + repetitiveReturnCount + ", firstTS: " + firstTimeStamp);
        if (allDaq) {
            buf.append("\r\n\tacnSendReq: " + acnSendReq);
        }
        buf.append("\r\n");
        return buf.toString();
    }

    /**
     * Lists only nonzero counters and non-null texts. numReportStatistics is raised first, so the
     * printed count includes this call.
     */
    public static String reportStatistics() {
        StringBuffer buf = new StringBuffer();

        ++numReportStatistics;

        buf.append("\r\nDaqSendTransaction statistics:");
        if (numCancel != 0) {
            buf.append("\r\n\tnumCancel: " + numCancel);
        }
        if (numCancelAcnet != 0) {
            buf.append("\r\n\tnumCancelAcnet: " + numCancelAcnet);
        }
        if (numReplyReceiveCancelAcnet != 0) {
            buf.append("\r\n\tnumReplyReceiveCancelAcnet: "
                    + numReplyReceiveCancelAcnet);
        }
        if (numCancelAcnetRepetitive != 0) {
            buf.append("\r\n\tnumCancelAcnetRepetitive: "
                    + numCancelAcnetRepetitive);
        }
        if (numSupercededSet != 0) {
            buf.append("\r\n\tnumSupercededSet: " + numSupercededSet);
        }
        if (numCancelSuperceded != 0) {
            buf.append("\r\n\tnumCancelSuperceded: " + numCancelSuperceded);
        }
        if (numCancelSupercededCancel != 0) {
            buf.append("\r\n\tnumCancelSupercededCancel: "
                    + numCancelSupercededCancel);
        }
        if (numCancelSupercededRecursive != 0) {
            buf.append("\r\n\tnumCancelSupercededRecursive: "
                    + numCancelSupercededRecursive);
        }
        if (numCancelSupercededTimeout != 0) {
            buf.append("\r\n\tnumCancelSupercededTimeout: "
                    + numCancelSupercededTimeout);
        }
        if (numCancelSupercededReply != 0) {
            buf.append("\r\n\tnumCancelSupercededReply: "
                    + numCancelSupercededReply);
        }
        if (numCancelSupercededNull != 0) {
            buf.append("\r\n\tnumCancelSupercededNull: "
                    + numCancelSupercededNull);
        }
        if (numCancelTimeoutRetryManager != 0) {
            buf.append("\r\n\tnumCancelTimeoutRetryManager: "
                    + numCancelTimeoutRetryManager);
        }
        if (numCancelTimeoutRetry != 0) {
            buf.append("\r\n\tnumCancelTimeoutRetry: "
                    + numCancelTimeoutRetry);
        }
        if (numCancelTimeoutRetryRepetitive != 0) {
            buf.append("\r\n\tnumCancelTimeoutRetryRepetitive: "
                    + numCancelTimeoutRetryRepetitive);
        }
        if (numCancelTimeoutFail != 0) {
            buf.append("\r\n\tnumCancelTimeoutFail: "
                    + numCancelTimeoutFail);
        }
        if (numCancelTimeoutFailRepetitive != 0) {
            buf.append("\r\n\tnumCancelTimeoutFailRepetitive: "
                    + numCancelTimeoutFailRepetitive);
        }
        if (numCancelOutOfData != 0) {
            buf.append("\r\n\tnumCancelOutOfData: " + numCancelOutOfData);
        }
        if (numCancelOutOfDataRepetitive != 0) {
            buf.append("\r\n\tnumCancelOutOfDataRepetitive: "
                    + numCancelOutOfDataRepetitive);
        }

        if (numTransmit != 0) {
            buf.append("\r\n\tnumTransmit: " + numTransmit);
        }
        if (numTransmitSetting != 0) {
            buf.append("\r\n\tnumTransmitSetting: " + numTransmitSetting);
        }
        if (numNoTransmit != 0) {
            buf.append("\r\n\tnumNoTransmit: " + numNoTransmit);
        }
        if (numNoTransmitListComplete != 0) {
            buf.append("\r\n\tnumNoTransmitListComplete: "
                    + numNoTransmitListComplete);
        }
        if (numTransmitAcnetCancel != 0) {
            buf.append("\r\n\tnumTransmitAcnetCancel: "
                    + numTransmitAcnetCancel);
        }
        if (numTransmitAcnetSendRequest != 0) {
            buf.append("\r\n\tnumTransmitAcnetSendRequest: "
                    + numTransmitAcnetSendRequest);
        }
        if (numTransmitAcnetSendRequestRepetitive != 0) {
            buf.append("\r\n\tnumTransmitAcnetSendRequestRepetitive: "
                    + numTransmitAcnetSendRequestRepetitive);
        }
        if (numTransmitAcnetNotOk != 0) {
            buf.append("\r\n\tnumTransmitAcnetNotOk: " + numTransmitAcnetNotOk);
        }
        if (numTransmitAcnetNotOkListComplete != 0) {
            buf.append("\r\n\tnumTransmitAcnetNotOkListComplete: "
                    + numTransmitAcnetNotOkListComplete);
        }

        if (numReplyTimeout != 0) {
            buf.append("\r\n\tnumReplyTimeout: " + numReplyTimeout);
        }
        if (numReplyTimeoutNoRequest != 0) {
            buf.append("\r\n\tnumReplyTimeoutNoRequest: "
                    + numReplyTimeoutNoRequest);
        }
        if (lastReplyTimeoutNoRequest != null) {
            buf.append("\r\n\tlastReplyTimeoutNoRequest: "
                    + lastReplyTimeoutNoRequest);
        }

        if (numReplyTimeoutNull != 0) {
            buf.append("\r\n\tnumReplyTimeoutNull: " + numReplyTimeoutNull);
        }
        if (numReplyTimeoutBadId != 0) {
            buf.append("\r\n\tnumReplyTimeoutBadId: " + numReplyTimeoutBadId);
        }
        if (numReplyTimeoutListCompleted != 0) {
            buf.append("\r\n\tnumReplyTimeoutListCompleted: "
                    + numReplyTimeoutListCompleted);
        }
        if (numTimeoutIgnored != 0) {
            buf.append("\r\n\tnumTimeoutIgnored: " + numTimeoutIgnored);
        }
        if (numTimeoutLimit != 0) {
            buf.append("\r\n\tnumTimeoutLimit: " + numTimeoutLimit);
        }
        if (numTimeoutRetry != 0) {
            buf.append("\r\n\tnumTimeoutRetry: " + numTimeoutRetry);
        }
        if (numTimeoutFail != 0) {
            buf.append("\r\n\tnumTimeoutFail: " + numTimeoutFail);
        }
        if (numTimeoutFailListComplete != 0) {
            buf.append("\r\n\tnumTimeoutFailListComplete: "
                    + numTimeoutFailListComplete);
        }

        if (numReplyReceive != 0) {
            buf.append("\r\n\tnumReplyReceive: " + numReplyReceive);
        }
        if (numFirstReplyReceive != 0) {
            buf.append("\r\n\tnumFirstReplyReceive: " + numFirstReplyReceive);
        }
        if (numClockOnce != 0) {
            buf.append("\r\n\tnumClockOnce: " + numClockOnce);
        }
        if (numClockReset != 0) {
            buf.append("\r\n\tnumClockReset: " + numClockReset);
        }
        if (numTimeout != 0) {
            buf.append("\r\n\tnumTimeout: " + numTimeout);
        }
        if (numMismatch != 0) {
            buf.append("\r\n\tnumMismatch: " + numMismatch);
        }
        if (numMismatchNoMsgId != 0) {
            buf.append("\r\n\tnumMismatchNoMsgId: " + numMismatchNoMsgId);
        }
        if (numMismatchCheckMismatch != 0) {
            buf.append("\r\n\tnumMismatchCheckMismatch: "
                    + numMismatchCheckMismatch);
        }
        if (numMismatchCheckOk != 0) {
            buf.append("\r\n\tnumMismatchCheckOk: " + numMismatchCheckOk);
        }
        if (numMismatchCheckNull != 0) {
            buf.append("\r\n\tnumMismatchCheckNull: " + numMismatchCheckNull);
        }
        if (numMismatchRace != 0) {
            buf.append("\r\n\tnumMismatchRace: " + numMismatchRace);
        }
        if (numMismatchStillMismatch != 0) {
            buf.append("\r\n\tnumMismatchStillMismatch: "
                    + numMismatchStillMismatch);
        }
        if (numMismatchRaceOk != 0) {
            buf.append("\r\n\tnumMismatchRaceOk: " + numMismatchRaceOk);
        }
        if (numMismatchRaceStillNull != 0) {
            buf.append("\r\n\tnumMismatchRaceStillNull: "
                    + numMismatchRaceStillNull);
        }
        if (numTimeoutCount != 0) {
            buf.append("\r\n\tnumTimeoutCount: " + numTimeoutCount);
        }
        if (numBadStatus != 0) {
            buf.append("\r\n\tnumBadStatus: " + numBadStatus);
        }
        if (numBadStatusListComplete != 0) {
            buf.append("\r\n\tnumBadStatusListComplete: "
                    + numBadStatusListComplete);
        }
        if (numItems != 0) {
            buf.append("\r\n\tnumItems: " + numItems);
        }
        if (numItemDevStatus != 0) {
            buf.append("\r\n\tnumItemDevStatus: " + numItemDevStatus);
        }
        if (numOutOfData != 0) {
            buf.append("\r\n\tnumOutOfData: " + numOutOfData);
        }
        if (numOutOfDataZeroLengthReply != 0) {
            buf.append("\r\n\tnumOutOfDataZeroLengthReply: "
                    + numOutOfDataZeroLengthReply);
        }
        if (numOutOfDataZeroLengthReplyEndMult != 0) {
            buf.append("\r\n\tnumOutOfDataZeroLengthReplyEndMult: "
                    + numOutOfDataZeroLengthReplyEndMult);
        }
        if (numOutOfDataNodeMult != 0) {
            buf.append("\r\n\tnumOutOfDataNodeMult: " + numOutOfDataNodeMult);
        }
        if (numUnexpectedOutOfData != 0) {
            buf.append("\r\n\tnumUnexpectedOutOfData: "
                    + numUnexpectedOutOfData);
        }
        if (numNotAppendListComplete != 0) {
            buf.append("\r\n\tnumNotAppendListComplete: "
                    + numNotAppendListComplete);
        }
        if (numOutOfDataAppended != 0) {
            buf.append("\r\n\tnumOutOfDataAppended: " + numOutOfDataAppended);
        }

        if (lastOutOfData != null) {
            buf.append("\r\n\tlastOutOfData: " + lastOutOfData);
        }
        if (numListComplete != 0) {
            buf.append("\r\n\tnumListComplete: " + numListComplete);
        }
        if (numTimeoutElapsedMilliSeconds != 0) {
            buf.append("\r\n\tnumTimeoutElapsedMilliSeconds: "
                    + numTimeoutElapsedMilliSeconds);
        }
        if (lastMismatchString != null) {
            buf.append("\r\n\tlastMismatch: " + lastMismatchString);
        }

        if (lastMismatchCheckMismatch != null) {
            buf.append("\r\n\tlastMismatchCheckMismatch: "
                    + lastMismatchCheckMismatch);
        }
        if (lastMismatchCheckOk != null) {
            buf.append("\r\n\tlastMismatchCheckOk: " + lastMismatchCheckOk);
        }
        if (lastMismatchCheckNull != null) {
            buf.append("\r\n\tlastMismatchCheckNull: " + lastMismatchCheckNull);
        }
        if (lastMismatchStillMismatch != null) {
            buf.append("\r\n\tlastMismatchStillMismatch: "
                    + lastMismatchStillMismatch);
        }
        if (lastMismatchRaceOk != null) {
            buf.append("\r\n\tlastMismatchRaceOk: " + lastMismatchRaceOk);
        }
        if (lastMismatchRaceStillNull != null) {
            buf.append("\r\n\tlastMismatchRaceStillNull: "
                    + lastMismatchRaceStillNull);
        }

        if (lastMessageException != null) {
            buf.append("\r\n\tlastMessageException: " + lastMessageException);
        }

        if (slowestReplyTime != 0L) {
            buf.append("\r\n\tslowestReplyTime: " + slowestReplyTime);
        }

        if (slowestReplyTimeDescription != null) {
            buf.append("\r\n\tslowestReplyTimeDescription: "
                    + slowestReplyTimeDescription);
        }

        if (slowestReceiveDataTime != 0L) {
            buf.append("\r\n\tslowestReceiveDataTime: "
                    + slowestReceiveDataTime);
        }

        if (slowestReceiveDataTimeDescription != null) {
            buf.append("\r\n\tslowestReceiveDataTimeDescription: "
                    + slowestReceiveDataTimeDescription);
        }

        if (numPingReply != 0) {
            buf.append("\r\n\tnumPingReply: " + numPingReply);
        }
        if (numRequestInvalid != 0) {
            buf.append("\r\n\tnumRequestInvalid: " + numRequestInvalid);
        }

        if (numReqIdZero1 != 0) {
            buf.append("\r\n\tnumReqIdZero1: " + numReqIdZero1);
        }
        if (numReqIdZero2 != 0) {
            buf.append("\r\n\tnumReqIdZero2: " + numReqIdZero2);
        }
        if (numReqIdZero3 != 0) {
            buf.append("\r\n\tnumReqIdZero3: " + numReqIdZero3);
        }
        if (numReqIdZero4 != 0) {
            buf.append("\r\n\tnumReqIdZero4: " + numReqIdZero4);
        }
        if (numReqIdZero5 != 0) {
            buf.append("\r\n\tnumReqIdZero5: " + numReqIdZero5);
        }
        if (numReqIdZero6 != 0) {
            buf.append("\r\n\tnumReqIdZero6: " + numReqIdZero6);
        }
        if (numReqIdZero7 != 0) {
            buf.append("\r\n\tnumReqIdZero7: " + numReqIdZero7);
        }

        if (numRequestTransmit != 0) {
            buf.append("\r\n\tnumRequestTransmit: " + numRequestTransmit);
        }
        if (numRequestTransmitUpdate != 0) {
            buf.append("\r\n\tnumRequestTransmitUpdate: "
                    + numRequestTransmitUpdate);
        }
        if (numUpdateNoMatch != 0) {
            buf.append("\r\n\tnumUpdateNoMatch: " + numUpdateNoMatch);
        }
        // Counters are sorted by their text, which starts with the node name.
        if (outOfDataMap.size() != 0) {
            TreeMap<String, OutOfDataCounter> sorted = new TreeMap<String, OutOfDataCounter>();
            for (OutOfDataCounter c : outOfDataMap.values()) {
                sorted.put(c.toString(), c);
            }
            buf.append("\r\n\tOutOfData:");
            for (Iterator i = sorted.values().iterator(); i.hasNext();) {
                buf.append("\r\n\t\t" + i.next());
            }
        }
        if (bigComplaint.length() != 0) {
            buf.append(bigComplaint.toString());
        }

        if (lastClearedStatistics != null) {
            buf.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }

        if (numReportStatistics != 0) {
            buf.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        buf.append("\r\n"); // make sure we end with a CRNL
        return buf.toString();
    }

    /**
     * Zeroes the counters and texts and puts a new outOfDataMap and bigComplaint in place of the
     * old ones. numReportStatistics, recentOutOfData and totalTimeouts keep their values, and
     * lastClearedStatistics records when this ran.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();

        numCancel = 0;
        numCancelAcnet = 0;
        numReplyReceiveCancelAcnet = 0;
        numCancelAcnetRepetitive = 0;
        numSupercededSet = 0;
        numCancelSuperceded = 0;
        numCancelSupercededCancel = 0;
        numCancelSupercededRecursive = 0;
        numCancelSupercededTimeout = 0;
        numCancelSupercededReply = 0;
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
        numBadStatus = 0;
        numBadStatusListComplete = 0;
        numItems = 0;
        numItemDevStatus = 0;
        numOutOfData = 0;
        numOutOfDataZeroLengthReply = 0;
        numOutOfDataZeroLengthReplyEndMult = 0;
        numOutOfDataNodeMult = 0;
        numUnexpectedOutOfData = 0;
        numNotAppendListComplete = 0;
        numOutOfDataAppended = 0;
        lastOutOfData = null;
        numListComplete = 0;

        numTimeoutElapsedMilliSeconds = 0L;
        lastMismatchString = null;
        lastMismatchCheckMismatch = null;
        lastMismatchCheckOk = null;
        lastMismatchCheckNull = null;
        lastMismatchStillMismatch = null;
        lastMismatchRaceOk = null;
        lastMismatchRaceStillNull = null;
        lastMessageException = null;
        slowestReplyTime = 0L;
        slowestReplyTimeDescription = null;
        slowestReceiveDataTime = 0L;
        slowestReceiveDataTimeDescription = null;

        numPingReply = 0;
        numRequestInvalid = 0;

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

        outOfDataMap = new HashMap<Integer, OutOfDataCounter>();
        bigComplaint = new StringBuffer();
    }

    /**
     * One per source trunk and node in outOfDataMap, counting the short replies from it.
     */
    class OutOfDataCounter {
        String nodeName;
        int count = 0;

        OutOfDataCounter(AcnetHeader header) {
            nodeName = AcnetNodeInfo.nodeName(header.getSourceTrunk(),
                    header.getSourceNode());
            // Without a known name the label is built from unpadded hex digits, so trunk 9 and
            // node 0x2a give "0x92a".
            if (nodeName == null) {
                nodeName = "0x"
                        + Integer.toHexString(header.getSourceTrunk() & 0xFF)
                        + Integer.toHexString(header.getSourceNode() & 0xFF);
            }
        }

        void increment() {
            ++count;
        }

        public String toString() {
            return nodeName + ": " + count;
        }
    }
}
