/*
 * Batches software state settings, each a device index and a 16-bit setting, into messages sent to
 * the FSMSET task on the node named by fsmsetNode over one shared Acnet connection. Each
 * constructed instance is queued on a class-wide deferred list, and the first queued instance
 * starts a one-second delta timer whose update callback calls sendMessage. sendMessage moves up to
 * 100 requests into the active list, encodes them and keeps at most one send request outstanding.
 * The reply and timeout callbacks clear that outstanding request; a good reply, or giving up after
 * repeated bad replies, empties the active list, and checkQuiet then stops the timer once nothing
 * is queued. The constructor, sendMessage and checkQuiet synchronize on the connection object, and
 * the counters feed reportStatistics and are reset by clearStatistics.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.acquire.EngineStatistics;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Instances are both the queued settings and, for the first queued one, the timer observer. The
 * Acnet reply callbacks act on class-wide state rather than on the instance they are called on.
 */
public class StatesRequest implements AcnetReply, DataEventObserver {
    // Acnet connection for our replies (task FSMRPT)
    private static AcnetConnection announce = null;
    /**
     * Start time set in the static initializer; sendMessage sends nothing during the first 5
     * seconds after it.
     */
    private static long upSince = 0L;

    // Cached Acnet task name
    private static Rad50 rad50Name = null;

    /**
     * When true, the methods print trace lines to standard output.
     */
    private static boolean classBugs = false;

    // Delta timer (nominal 1 second) to process queued requests.  See update()
    private static DataEvent wakeupEvent = null;

    // The wakeup timer requires an event observer
    private static StatesRequest wakeupRequest = null;

    // Requests waiting to be sent
    private static LinkedList<StatesRequest> deferredRequests;

    // Requests in the message currently being sent
    private static LinkedList<StatesRequest> activeRequests;

    // Complaint log, bounded by numComplaints
    private static int numComplaints = 0;
    /**
     * Complaints are appended with a leading CRLF so reportStatistics can print the buffer as it
     * stands.
     */
    private static StringBuffer complaintBuffer = new StringBuffer();

    // Currently active settings request
    private static AcnetConnection.AcnetSendRequest statesRequest = null;

    // Time a settings request was sent
    private static long statesRequestMillis = 0L;

    /**
     * Slowest round trip seen so far, from statesRequestMillis to a reply, and the time it was
     * recorded.
     */
    private static long longestStatesRequestMillis = 0L;
    private static Date longestStatesRequestDate = null;

    // One of these for every StatesRequest instance
    private static int numStatesRequest = 0;
    /**
     * Send attempts; the error fields hold the count and last status from failed transmits.
     */
    private static int numStatesSends = 0;
    private static int numStatesSendsError = 0;
    private static int lastStatesSendsError = 0;
    /**
     * Bad replies, counted from either a non-zero header status or a non-zero two-byte reply body.
     */
    private static int numStatesReplyError = 0;
    private static int lastStatesReplyError = 0;
    private static int numStatesReplyTimeout = 0;
    private static Date lastStatesReplyTimeout = null;

    // How many occurences of writing our states settings message
    // raised an exception
    private static int numException = 0;
    /**
     * Exceptions are counted on every occurrence, but only the first five stack traces are
     * printed.
     */
    private static Date lastExceptionDate = null;

    /**
     * Timeouts each count as a retry, because the active requests stay queued for the next wakeup.
     */
    private static int numStatesReplyRetries = 0;
    private static Date lastStatesReplyRetries = null;
    private static int numStatesBadReplyRetries = 0;
    private static Date lastStatesBadReplyRetries = null;
    /**
     * Bad replies in a row; reset to zero by any reply that is good or that triggers giving up.
     */
    private static int numConsecutiveBadReplies = 0;
    private static int numFailedRequests = 0;
    private static String lastException = null;

    /**
     * Count of sendMessage calls that found Monitor.isEngine() false and cleared the active list.
     */
    private static int numNotEngine = 0;
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = new Date();

    /**
     * The Acnet node name to send our FSMSET messages to. Initially "STATE".
     */
    protected static String fsmsetNode = "STATE";

    /**
     * Device index written as a 4-byte int in the message.
     */
    private int stateDevice;
    /**
     * Setting written as a 2-byte short right after stateDevice.
     */
    private short stateSetting;

    static {
        // The lists are created before the connection so they exist when the first constructor
        // locks on announce.
        deferredRequests = new LinkedList<StatesRequest>();
        activeRequests = new LinkedList<StatesRequest>();

        // Need to get a connection to allow the use of its task name
        announce = AcnetInterface.connect("FSMRPT");

        // The task name is converted once and reused as the 4-byte sender field in every message
        // header.
        rad50Name = new Rad50(announce.getTaskName());

        // Marks the start of the 5-second quiet window checked in sendMessage.
        upSince = System.currentTimeMillis();
    }

    public StatesRequest(int di, byte setting0, byte setting1) {
        // setting1 is the high byte and setting0 the low byte, for example 0x12 and 0x34 give
        // 0x1234; masking setting0 stops a negative byte such as 0x80 from sign-extending over the
        // high byte.
        this(di, (short) ((setting1 << 8) | (setting0 & 0xFF)));
    }

    public StatesRequest(int di, short setting) {
        // Queues the setting without trying to send, so it goes out on the next timer wakeup.
        this(di, setting, false);
    }

    public StatesRequest(int stateDevice, short stateSetting, boolean sendNow) {
        this.stateDevice = stateDevice;
        this.stateSetting = stateSetting;

        // Another request (StatesRequest instance)
        numStatesRequest++;

        if (classBugs)
            System.out.println("StatesRequest, di " + stateDevice + ", setting " + Integer.toHexString(stateSetting) + ", sendNow: " + sendNow);

        // Put ourselves on the queue of ones to send; several settings
        // go out in one message.
        synchronized (announce) {
            // Queued before scheduling, so the timer and any immediate send see this request.
            deferredRequests.add(this);

            // Must run before sendMessage, which returns at once while wakeupEvent is null.
            scheduleWakeup();

            if (sendNow) {
                // Even with sendNow the send can still be put off: sendMessage returns early if a
                // request is outstanding or the process started less than 5 seconds ago.
                sendMessage();
            }
        }
    }

    /**
     * Used by the shutdown and statistics output to show the queued setting in hex.
     */
    public String toString() {
        return "StatesRequest: di " + stateDevice + ", setting 0x" + Integer.toHexString(stateSetting);
    }

    // Preconditioned on synchronization of class statics
    private void scheduleWakeup() {
        // See if 1st request queued
        if (wakeupEvent == null) {
            // Only the first instance queued after a quiet period becomes the observer; later
            // instances rely on this same timer.
            wakeupRequest = this;
            // One timer serves all queued requests until checkQuiet or classShutdown removes it.
            wakeupEvent = new DeltaTimeEvent(1000, false);
            wakeupEvent.addObserver(wakeupRequest);

            if (classBugs)
                System.out.println("StatesRequest, scheduleWakeup");
        }
    }

    /**
     * Ignores any event other than the current timer, so a late tick from a timer already dropped
     * by checkQuiet sends nothing.
     */
    public void update(DataEvent dataEvent_, DataEvent parm2) {
        if (dataEvent_ == wakeupEvent) {
            if (classBugs)
                System.out.println("StatesRequest, update, sendMessage");

            // Each tick retries whatever is queued; sendMessage itself refuses while a request is
            // outstanding.
            sendMessage();
        }
    }

    /**
     * Called only after a reply has been handled, so the timer keeps running through timeouts and
     * bad-reply retries.
     */
    private void checkQuiet() {
        synchronized (announce) {
            // See if no outstanding requests
            if (    statesRequest == null &&
                    activeRequests.size() == 0 &&
                    deferredRequests.size() == 0 &&
                    wakeupEvent != null ) {

                if (classBugs)
                    System.out.println("StatesRequest, checkQuiet");

                // Stop our wakeup timer and forget about it
                wakeupEvent.deleteObserver(wakeupRequest);
                // Clearing both fields lets the next constructor start a fresh timer through
                // scheduleWakeup.
                wakeupEvent = null;
                wakeupRequest = null;
            }
        }
    }

    /**
     * Holds the announce lock for the whole build and send, so new constructors wait instead of
     * changing the lists mid-encoding.
     */
    private void sendMessage() {
        synchronized (announce) {
            // A request is already outstanding
            if (statesRequest != null)
                return;

            // If wakeupEvent==null, we went quiet. Don't emit any messages
            // that will keep the timer alive.
            if (wakeupEvent == null)
                return;

            // Too soon after startup
            if (System.currentTimeMillis() - upSince < 5 * 1000)
                return;

            // Not the engine: drop the active requests
            if (!Monitor.isEngine()) {
                // The deferred requests are still moved and sent below.
                activeRequests.clear();
                numNotEngine++;
            }

            // Trace is printed only after all the early-return checks have passed.
            if (classBugs)
                System.out.println("StatesRequest, sendMessage");

            // The message format is
            // header -
            //      INT16_T     10
            //      INT16_T     NB of setting commands we're sending
            //      RAD50_WORD  Acnet task of the sender
            //      two bytes   local trunk/node of the sender
            //
            // For each command in the list -
            //      INT_T       DI
            //      INT16_T     software state setting

            int numSettings;
            // Active requests left from a failed or timed-out send are counted first, so they are
            // resent ahead of newer ones.
            int totalSettings = deferredRequests.size() + activeRequests.size();

            // 0x64 is 100, the most settings per message.
            if (totalSettings <= 0x64) {
                // All pending requests fit in one message
                activeRequests.addAll(deferredRequests);
                deferredRequests.clear();
                // For example 2 active and 5 deferred give 7 settings, all now in activeRequests.
                numSettings = totalSettings;
            } else {
                // Move deferred requests until 100 are active; the rest
                // wait for a later message.
                numSettings = activeRequests.size();
                // For example 30 active and 120 deferred: 70 deferred requests are moved in order
                // and 50 stay queued for a later wakeup.
                Iterator iterator = deferredRequests.iterator();
                StatesRequest request = null;
                while (iterator.hasNext() && numSettings < 100) {
                    request = (StatesRequest) iterator.next();

                    iterator.remove();
                    activeRequests.add(request);
                    numSettings++;
                } // while
            }

            // Nothing queued: no send request is created and statesRequest stays null.
            if (numSettings == 0)
                return;

            try {
                // The header is 2+2+4+2 = 10 bytes and each setting is a 4-byte int plus a 2-byte
                // short; for 3 settings the length is 10 + 18 = 28.
                int messageLen = 10 + (numSettings * 6);
                AcnetMessage acnetMessage = new AcnetMessage(messageLen);

                // Header
                acnetMessage.putNextShort((short) 10);
                acnetMessage.putNextShort((short) numSettings);
                // Exactly 4 bytes of the cached RAD50 task name fill the sender task field.
                acnetMessage.putNextBytes(rad50Name.toByteArray(), 4);
                // The two node bytes are written in reverse array order, element 1 first, to match
                // the two-byte field in the format above.
                short[] node = AcnetNodeTables.getLocalTrunkNode();
                acnetMessage.putNextByte((byte) node[1]);
                acnetMessage.putNextByte((byte) node[0]);

                // Commands
                StatesRequest request;
                // Every active request is written, including any that were carried over from an
                // earlier unanswered message.
                Iterator iterator = activeRequests.iterator();
                while (iterator.hasNext()) {
                    request = (StatesRequest) iterator.next();
                    acnetMessage.putNextInt(request.stateDevice);
                    acnetMessage.putNextShort(request.stateSetting);
                } // while

                // Counted before the transmit, so numStatesSends includes sends that then fail.
                numStatesSends++;
                // The reply comes back through replyReceive or replyTimeout on this instance, with
                // a 5-second timeout argument.
                statesRequest = announce.acnetSendRequest(
                        fsmsetNode, "FSMSET", acnetMessage.getMessage(), messageLen,
                        0,
                        false,
                        this,
                        true,
                        false,
                        5 * 1000);

                // On a failed transmit statesRequest is reset and the active list kept, so the
                // next timer tick builds and sends the same settings again.
                if (!statesRequest.transmit()) {
                    // Record the send failure
                    numStatesSendsError++;
                    int errorCode = statesRequest.getSendRequestStatus();
                    lastStatesSendsError = errorCode;
                    // Send errors are logged while the count is still under 250, a higher limit
                    // than the reply-error entries use.
                    if (++numComplaints < 250)
                        complaintBuffer.append("\r\nSend request err: " + Integer.toHexString(errorCode & 0xFFFF) + " at " + new Date());
                    statesRequest = null;
                }
                // Set even after a failed transmit; replyReceive uses it to measure the longest
                // round trip.
                statesRequestMillis = System.currentTimeMillis();
            } catch (Exception e) {
                // An exception leaves statesRequest as it was and the active list intact.
                if (numException < 5)
                    e.printStackTrace();

                numException++;
                lastExceptionDate = new Date();
                lastException = e.toString();
            } // try-catch
        } // synchronized
    } // private void sendMessage()

    /**
     * Returns true on every path; a bad reply either keeps the active requests for a retry or,
     * after enough in a row, drops them.
     */
    public boolean replyReceive(AcnetHeader acnetHeader, byte[] acnetData, int acnetLen, long timeIn) {
        boolean badReply = false;

        if (classBugs)
            System.out.println("StatesRequest, replyReceive");

        // A non-zero header status marks the reply bad, whatever the data holds.
        if (acnetHeader.getStatus() != 0) {
            numStatesReplyError++;
            lastStatesReplyError = acnetHeader.getStatus();

            System.out.println("FSMSET states setting reply acnetHeader error: " + acnetHeader);

            badReply = true;
        }

        // A two-byte reply from FSMSET carries its status
        if (acnetLen == 2 && (acnetData[0] != 0 || acnetData[1] != 0)) {
            numStatesReplyError++;
            // The first data byte is the high byte, so bytes 0x01 and 0x02 give 0x0102.
            lastStatesReplyError = (acnetData[0] << 8) | (acnetData[1] & 0xFF);

            System.out.println("FSMSET states setting reply error: " + acnetData[0] + ", " + acnetData[1] + " " + acnetHeader + ", request " + statesRequest);

            badReply = true;
        }

        if (badReply) {
            // The pre-increment means bad replies 1 to 9 retry and the 10th in a row gives up.
            if (++numConsecutiveBadReplies < 10) {
                // Retry: keep the active requests and let the next wakeup resend them
                numStatesBadReplyRetries++;
                lastStatesBadReplyRetries = new Date();
                // The false flag reports a retry; the true flag below reports that the settings
                // were dropped.
                EngineStatistics.sendStatesRequestTroubleReport(lastStatesReplyError, false);

                if (++numComplaints < 50)
                    complaintBuffer.append("\r\nRetrying on reply err: " + Integer.toHexString(lastStatesReplyError & 0xFFFF) + " at " + new Date());

                // Returns before the active list is cleared, so the same settings are resent on
                // the next wakeup.
                statesRequest = null;
                return true;
            } else {
                // Giving up falls through to the success path below, which clears the counter and
                // discards the active requests.
                numFailedRequests++;
                EngineStatistics.sendStatesRequestTroubleReport(lastStatesReplyError, true);

                if (++numComplaints < 50)
                    complaintBuffer.append("\r\nGiving up on reply err: " + Integer.toHexString(lastStatesReplyError & 0xFFFF) + " at " + new Date());
            }
        }

        // Only bad replies in an unbroken run count toward the limit of 10.
        numConsecutiveBadReplies = 0;

        // Consider all active settings to be sent
        activeRequests.clear();

        // Elapsed time since the send; only a new maximum is stored.
        if (System.currentTimeMillis() - statesRequestMillis > longestStatesRequestMillis) {
            longestStatesRequestMillis = System.currentTimeMillis() - statesRequestMillis;
            longestStatesRequestDate = new Date();
        }

        // Cleared before checkQuiet, which stops the timer only when no request is outstanding.
        statesRequest = null;
        // Stops the timer only if the deferred list is also empty.
        checkQuiet();

        return true;
    } // public boolean replyReceive

    /**
     * Unlike a bad reply, a timeout has no retry limit; the active requests are resent on every
     * later wakeup.
     */
    public boolean replyTimeout(int count, long timeIn, AcnetConnection.AcnetSendRequest acnetRequest_) {
        System.out.println("FSMSET States Setting request: Acnet reply timeout, number " + count);

        // Each timeout increments both the timeout and retry counters and stamps both dates.
        numStatesReplyTimeout++;
        lastStatesReplyTimeout = new Date();
        // Reply timeout status
        EngineStatistics.sendStatesRequestTroubleReport(-12543, false);

        numStatesReplyRetries++;
        lastStatesReplyRetries = new Date();

        // The active requests are resent on the next wakeup
        statesRequest = null;

        return true;
    } // public boolean replyTimeout

    /**
     * After a reply or timeout clears statesRequest, a late callback for the old request no longer
     * matches and is reported invalid.
     */
    public boolean isRequestValid(AcnetConnection.AcnetSendRequest acnetRequest_) {
        // Only the current request is valid
        if (statesRequest == acnetRequest_)
            return true;
        else
            return false;
    }

    /**
     * Fixed label naming this kind of request.
     */
    public String requestDescription() {
        return "FSMSET software states setting";
    }

    // Flushes queued requests during shutdown.
    public static void classShutdown(String reason_) {
        System.out.println("Starting StatesRequest shutdown");

        int tryCount = 0;
        // wakeupRequest goes null only when checkQuiet runs after a reply, so the loop waits for
        // replies to drain the queue.
        while (wakeupRequest != null) {
            System.out.println("Flushing StatesRequest queue, 1st entry " + wakeupRequest);

            // Each pass attempts a send; it does nothing while an earlier request is still
            // awaiting its reply.
            wakeupRequest.sendMessage();
            if (wakeupRequest == null)
                break;

            // Bounds the flush at 26 send attempts with 25 half-second sleeps between them, about
            // 12.5 seconds.
            if (++tryCount > 25)
                break;

            System.out.println("Retrying StatesRequest flush, count is " + tryCount);

            try { Thread.sleep(500);
            } catch (Exception e) {}
        }

        // Drops the timer even if requests are still queued, so nothing more is sent after
        // shutdown.
        if (wakeupEvent != null) {
            wakeupEvent.deleteObserver(wakeupRequest);
            wakeupEvent = null;
            wakeupRequest = null;
        }

        System.out.println("StatesRequest shutdown completed");
    } // classShutdown

    /**
     * Turns the trace output in the other methods on or off.
     */
    public static void setClassBugs(boolean classBugs_) {
        classBugs = classBugs_;
    }

    /**
     * Returns the current setting of the trace flag.
     */
    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Lists only counters that are non-zero and dates that are set, then the complaint log, the
     * report count and the node name.
     */
    public static String reportStatistics() {
        // Counted before building, so the report always includes itself in numReportStatistics.
        numReportStatistics++;

        StringBuffer reportBuffer = new StringBuffer();
        reportBuffer.append("\r\nFSMSET state transition requests:");
        if (numStatesRequest != 0)
            reportBuffer.append("\r\n\tnumStatesRequest: " + numStatesRequest);
        if (numStatesSends != 0)
            reportBuffer.append("\r\n\tnumStatesSends: " + numStatesSends);
        if (numStatesSendsError != 0)
            reportBuffer.append("\r\n\tnumStatesSendsError: " + numStatesSendsError);
        if (lastStatesSendsError != 0)
            reportBuffer.append("\r\n\tlastStatesSendsError: " + AcnetError.acnetHexStatus(lastStatesSendsError));
        if (numStatesReplyError != 0)
            reportBuffer.append("\r\n\tnumStatesReplyError: " + numStatesReplyError);
        if (lastStatesReplyError != 0)
            reportBuffer.append("\r\n\tlastStatesReplyError: " + AcnetError.acnetHexStatus(lastStatesReplyError));
        if (numStatesReplyTimeout != 0)
            reportBuffer.append("\r\n\tnumStatesReplyTimeout: " + numStatesReplyTimeout);
        if (lastStatesReplyTimeout != null)
            reportBuffer.append("\r\n\tlastStatesReplyTimeout: " + lastStatesReplyTimeout);
        if (numStatesReplyRetries != 0)
            reportBuffer.append("\r\n\tnumStatesReplyRetries: " + numStatesReplyRetries);
        if (lastStatesReplyRetries != null)
            reportBuffer.append("\r\n\tlastStatesReplyRetries: " + lastStatesReplyRetries);

        if (numStatesBadReplyRetries != 0)
            reportBuffer.append("\r\n\tnumStatesBadReplyRetries: " + numStatesBadReplyRetries);
        if (lastStatesBadReplyRetries != null)
            reportBuffer.append("\r\n\tlastStatesBadReplyRetries: " + lastStatesBadReplyRetries);
        if (numConsecutiveBadReplies != 0)
            reportBuffer.append("\r\n\tnumConsecutiveBadReplies: " + numConsecutiveBadReplies);
        if (numFailedRequests != 0)
            reportBuffer.append("\r\n\tnumFailedRequests: " + numFailedRequests);

        // Queue sizes and the outstanding request show the live sending state, not totals.
        if (deferredRequests.size() != 0)
            reportBuffer.append("\r\n\tdeferredRequests: " + deferredRequests.size());
        if (activeRequests.size() != 0)
            reportBuffer.append("\r\n\tactiveRequests: " + activeRequests.size());

        if (wakeupRequest != null)
            reportBuffer.append("\r\n\twakeupRequest: " + wakeupRequest);
        if (wakeupEvent != null)
            reportBuffer.append("\r\n\twakeupEvent: " + wakeupEvent);
        if (statesRequest != null)
            reportBuffer.append("\r\n\tstatesRequest: " + statesRequest);

        if (numComplaints != 0)
            reportBuffer.append("\r\n\tnumComplaints: " + numComplaints);
        if (longestStatesRequestMillis != 0L)
            reportBuffer.append("\r\n\tlongestStatesRequestMillis: " + longestStatesRequestMillis);
        if (longestStatesRequestDate != null)
            reportBuffer.append("\r\n\tlongestStatesRequestDate: " + longestStatesRequestDate);
        if (numException != 0)
            reportBuffer.append("\r\n\tnumException: " + numException);
        if (lastException != null)
            reportBuffer.append("\r\n\tlastException: " + lastException);
        // The complaint entries each begin with CRLF, so they follow the counters as separate
        // lines.
        if (numComplaints != 0)
            reportBuffer.append(complaintBuffer.toString());

        if (numReportStatistics != 0)
            reportBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        if (lastClearedStatistics != null)
            reportBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        // The node is always printed, so it can be checked even on an idle system.
        reportBuffer.append("\r\n\tFSMSET node: " + fsmsetNode);

        reportBuffer.append("\r\n");

        return reportBuffer.toString();
    }

    /**
     * Resets the counters, dates and complaint log only; the queues, the timer and any outstanding
     * request are left as they are.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();

        numStatesRequest = 0;
        numStatesSends = 0;
        numStatesSendsError = 0;
        lastStatesSendsError = 0;
        numStatesReplyError = 0;
        lastStatesReplyError = 0;
        numStatesReplyTimeout = 0;
        lastStatesReplyTimeout = null;
        numStatesReplyRetries = 0;
        lastStatesReplyRetries = null;
        numConsecutiveBadReplies = 0;
        numFailedRequests = 0;
        numComplaints = 0;
        lastException = null;

        numComplaints = 0;
        // A new buffer discards the old complaint text along with the reset count.
        complaintBuffer = new StringBuffer();

        numStatesBadReplyRetries = 0;
        lastStatesBadReplyRetries = null;

        // The next reply after this sets a new longest round trip.
        longestStatesRequestMillis = 0L;
        longestStatesRequestDate = null;

        lastExceptionDate = null;
        numException = 0;
    }
}
