/*
 * Keeps named connections to the ACNET layer, each either handled in this JVM or backed by an
 * acnet daemon connection, and keeps static tables that map names, task ids and Rad50 names to
 * them. Outgoing requests take an id from a shared pool of ACNET_MAX_REQUESTS slots; each slot
 * holds a reusable header, the owning connection, the AcnetSendRequest and in-use/active flags,
 * and killAcnetRequest returns the id to the pool. Replies enter through connectionQueueReply and
 * are checked against the slot header. They are queued on a connection's reply list, which
 * AcnetReplyDispatchThread drains into the AcnetReply handler while also running per-request
 * timeouts. Incoming requests enter through connectionQueueRequest into a queue that
 * AcnetRequestDispatchThread hands to the AcnetReplier. Each stays on an active list until
 * sendReply sends its last reply or a cancel arrives. initializeAcnetConnection must run before
 * any request is built, and newReplier must be called before requests are accepted.
 */
package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.util.Signaler;
import gov.velvetro.controls.tools.debug.ThreadDump;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

public class JavaAcnetConnection implements AcnetConnection, DataEventObserver
{
    /**
     * Period in milliseconds of the timeout scan in the reply dispatcher, and the longest time
     * that dispatcher waits for a signal between passes.
     */
    private static final int TIMER_REPLIES = 100;
    /**
     * Size of the task id table; a connection's task id is its index in acnetTaskIdTable, so at
     * most 256 connections can be registered at once.
     */
    private static final int ACNET_MAX_TASKS = 256;
    /**
     * Connection name to connection; the constructor adds the entry and disconnect removes it.
     * Lookups for "ACNET" are redirected to "ACNAUX" by getAcnetConnection.
     */
    private static Hashtable<String,JavaAcnetConnection> acnetConnectionTable
        = new Hashtable<String,JavaAcnetConnection>();
    /**
     * Task id to connection name; a null entry is a free task id. Scans over it give the
     * connection order used by getNextConnection and activeConnections.
     */
    private static String[] acnetTaskIdTable = new String[ACNET_MAX_TASKS];
    /**
     * Rad50 name to connection name, used by getAcnetConnection(Rad50) before the name lookup in
     * acnetConnectionTable.
     */
    private static Hashtable<Rad50,String> acnetRad50Table
        = new Hashtable<Rad50,String>(ACNET_MAX_TASKS);
    /**
     * Stays null until initializeAcnetConnection runs, and that method uses it as its run-once
     * guard; getUptime needs it set.
     */
    private static Date startDate = null;
    /**
     * Moved forward by clearAcnetStatistics; getAllStatTime measures from it.
     */
    private static Date statAllClearDate;
    /**
     * Time of the last complaint dump file; dumps for an exhausted id pool or a double release are
     * written at most once per 600000 ms (ten minutes) measured from this value.
     */
    private static long lastComplaintFile = System.currentTimeMillis();

    //  this is a static
    private static boolean classBugs = false;

    // globals
    private static int numAcnetGarbageCollected = 0;
    /**
     * Text from dumpRequestId for the slot most recently cancelled by the stale-request sweep in
     * getAcnetDump.
     */
    private static String lastAcnetGarbageCollected = null;
    private static int numAcnetGarbageCollectionFailed = 0;
    /**
     * Status returned by the last failed sweep cancel; reportStatistics prints it in hex.
     */
    private static int lastAcnetGarbageCollectionError = 0;
    /**
     * Counts reply threads found dead and restarted by the reply thread's alive check.
     */
    private static int numConnectionReplyThreadDeath = 0;
    private static String lastConnectionReplyThreadDeath = null;
    private static int numBadSendRequestNode = 0;
    private static String lastBadSendRequestNode = null;
    private static int numBadRpyHdr = 0;
    /**
     * Counts replies whose message id fell outside 0..ACNET_MAX_REQUESTS-1 in
     * connectionQueueReply; lastBadMsgId keeps the latest such header.
     */
    private static int numBadMsgId = 0;
    private static String lastBadMsgId = null;
    /**
     * Text that lists every mismatch found for the latest reply discarded by connectionQueueReply.
     */
    private static String lastBadRpyHdr = null;
    private static int numCannotMatchRpy = 0;
    private static int numRepliesQueued = 0;
    private static int numRepliesNotQueued = 0;
    private static int numReqNotConnectedAsReplier = 0;
    private static int numReqWithQueueFull = 0;
    private static int numRequestsQueued = 0;
    private static int numReplyNotActiveReq = 0;
    private static int numReplyToCanReq = 0;
    private static int numKillOne = 0;
    private static int numSendLocReqIdErr = 0;
    private static int numSendReqIdQueueEmpty = 0;
    private static int numSendReqIdZeroDiscard = 0;
    private static int numSendOutOfMemory = 0;
    private static int numFlushReqIdZero = 0;
    private static int numFlushSendReqFailed = 0;
    private static int numFlushNotOwner = 0;
    private static int numFlushReqNotActive = 0;
    private static int numRepliesDiscarded = 0;
    private static int numRepliesCompleted = 0;
    private static int numRepliesEmptyVector = 0;
    private static int numReplyTimeouts = 0;
    private static int numRepliesPurged = 0;
    private static int numNoReplierForRequest = 0;
    private static String lastAcnetReplyRemoveElementProblem = null;
    private static int numAcnetReplyRemoveElementProblems = 0;
    private static int numNextRequestIdAddZero = 0;
    private static int numNextRequestIdAddAlready = 0;
    private static int numIllegalMsgId = 0;
    private static int numKillAcnetRequestNotInUse = 0;
    private static String lastKillAcnetRequestNotInUse = null;
    private static int numKiller = 0;
    private static int numThreadDump = 0;
    /**
     * Package-visible timestamp of the last clear, set at class load and again by
     * clearAcnetStatistics.
     */
    static Date lastClearedStatistics = new Date();
    /**
     * Longest sendReply duration in milliseconds across all connections, with a description of
     * that call in longestSendReplyString.
     */
    private static long longestSendReply = 0;
    private static String longestSendReplyString = null;
    /**
     * Longest transmit duration in milliseconds across all requests, updated by
     * AcnetSendRequest.transmit.
     */
    private static long longestSendRequest = 0;
    private static String longestSendRequestString = null;
    /**
     * Not written by any method in this class; reportStatistics prints it when nonzero and
     * clearAcnetStatistics resets it.
     */
    protected static long longestSendCancel = 0;
    protected static String longestSendCancelString = null;

    /**
     * Counts daemon replies whose daemon message id had no entry in requestsByDaemonId; each one
     * triggers a cancel of that daemon id.
     */
    private static long numUnmappableReplies = 0;

    private static int numRequestFailedInvalidConnection = 0;
    private static int numRequestFailedNoLocalMemory = 0;
    private static int numRequestFailedAcnetSendPacket = 0;
    private static int numRequestFailedBadNode = 0;

    /**
     * Null when no daemon was running at construction; when set, replies are remapped from daemon
     * ids, requests are acknowledged to it and disconnect closes it.
     */
    AcnetDaemonConnection daemonConnection = null;

    /**
     * Replies waiting for this connection's reply dispatcher. Every add, remove and purge
     * synchronizes on the list itself.
     */
    private List<AcnetReplyReceived> acnetReplies = new LinkedList<AcnetReplyReceived>();
    /**
     * Time of the last queued reply, shown in the locked-reply alert.
     */
    private long lastAcnetReplyQueued = 0;
    /**
     * Time the reply dispatcher last took a reply off the queue; zero until the first one. The
     * alive check uses it to detect a reply queue that is not draining.
     */
    private long lastAcnetReplyExamined = 0;
    private long longestReplyExamination = 0;
    /**
     * Periodic event whose update in the reply dispatch thread checks for a stalled, overfull or
     * dead reply thread.
     */
    private DeltaTimeEvent checkAcnetReplyAlive = new DeltaTimeEvent(5002);
    /**
     * Set once the locked-reply alert is sent, so each connection sends it at most once.
     */
    private boolean sentAcnetReplyLocked = false;
    /**
     * Number of consecutive alive checks that found the reply queue stalled; the alert needs more
     * than three in a row.
     */
    private int countAcnetReplyLocked = 0;
    /**
     * Set by the alive check when more than 5000 replies are queued; requestQueueReply then drops
     * new replies while 100 or more are still queued and clears the flag once the queue is
     * shorter.
     */
    private boolean doNotQueueAcnetReplyLocked = false;
    private boolean sentReplyThreadDeath = false;
    /**
     * Keeps the over-5000 alert to one per connection.
     */
    private boolean sentDoNotQueueAcnetReplyLocked = false;

    /**
     * Created by the first AcnetSendRequest built on this connection, and again by the alive check
     * if it has died.
     */
    private AcnetReplyDispatchThread connectionReplyThread = null;

    /**
     * Requests and cancels received for this replier but not yet handed to it; guarded by
     * synchronizing on the list.
     */
    private LinkedList<AcnetRequest> acnetIncomingReplierRequests
        = new LinkedList<AcnetRequest>();
    /**
     * Time the last incoming request was queued, used in the locked-request alert to show how long
     * the queue has waited.
     */
    private long lastAcnetReplierRequestQueued = 0;
    /**
     * Time the request dispatcher last took an entry off the queue; zero until the first one.
     */
    private long lastAcnetReplierRequestExamined = 0;
    /**
     * Longest time in milliseconds spent handling a cancel in the request dispatcher.
     */
    private long longestReplierRequestExamination = 0;
    /**
     * Periodic event whose update on this connection checks for a stalled incoming request queue;
     * registered by the first newReplier call.
     */
    private DeltaTimeEvent checkAcnetReplierRequestAlive = new DeltaTimeEvent(5001);
    /**
     * Set once the locked-request alert is sent, so it goes out at most once per connection.
     */
    private boolean sentAcnetReplierRequestLocked = false;
    /**
     * Consecutive stalled checks for the incoming request queue; reset whenever a check finds no
     * stall.
     */
    private int countAcnetReplierRequestLocked = 0;

    /**
     * Requests already handed to the replier and still awaiting replies. findActiveRequest
     * searches it, and sendReply, cancels and replierStop remove from it, always under the list's
     * own lock.
     */
    private LinkedList<AcnetRequest> acnetActiveReplierRequests
        = new LinkedList<AcnetRequest>();

    /**
     * Started by the first newReplier call; its absence makes connectionQueueRequest refuse
     * requests.
     */
    private AcnetRequestDispatchThread connectionReplierThread = null;

    /**
     * Name used as the key in acnetConnectionTable and acnetTaskIdTable; either the uppercased
     * client name, a generated "%" name or the name the daemon returns.
     */
    private String acnetName = null;
    /**
     * True only after a task id was assigned; when false, getTaskName and getRad50Name return
     * null, getTaskId returns -1 and new requests fail with ACNET_NOT_CONNECTED.
     */
    private boolean isValidConnection = false;
    /**
     * Set by disconnect so that releases of ids not in use during teardown do not print stack
     * traces.
     */
    private boolean isDisconnecting = false;
    private Rad50 acnetRad50Name = null;
    /**
     * Stays -1 if no task id could be assigned, which makes the constructor throw AssertionError.
     */
    private int acnetTaskId = -1;
    /**
     * Replier to receive the next incoming request; the dispatcher replaces it with the value each
     * newAcnetRequest call returns.
     */
    private AcnetReplier nextReplierReceivedRequest; // set in newReplier()
    /**
     * Set with the start of the request dispatcher; checked together with it before any request is
     * queued.
     */
    private boolean isConnectedAsReplier = false;
    /**
     * Per-connection debug printing flag; most diagnostic prints test it together with classBugs.
     */
    private boolean bugs = false;

    // flags turn off quietly
    private boolean replierIsStopping = false;
    /**
     * Set by requestorStop; after that replies are no longer queued or dispatched and
     * killAcnetRequest prints no stack for ids not in use.
     */
    private boolean requestorIsStopping = false;
    /**
     * Ends the request dispatch thread's run loop once set.
     */
    private boolean replierHasStopped = false;
    /**
     * Ends the reply dispatch thread's run loop once set.
     */
    private boolean requestorHasStopped = false;

    // public api but hidden values
    protected int numReceivedRequests;
    /**
     * Replies taken off the queue by the reply dispatcher, including ones it then discards.
     */
    protected int numReceivedReplies;
    /**
     * Peak length of the incoming request queue; clearClientStatistics does not reset it.
     */
    protected int highQueuedRequests;
    protected int highQueuedReplies;
    protected int numReceivedUsms;
    protected int numSentRequests;
    protected int numSentReplies;
    protected int numSentUsms;
    protected int numRequestsCancelled;
    /**
     * Exceptions caught in the reply dispatcher; more than 10 stops the requestor.
     * clearClientStatistics does not reset it.
     */
    protected int numReplyExceptions = 0;

    /**
     * Size of the shared request id pool. Id 0 is never put in the pool and marks "no request", so
     * 2499 ids can be outstanding at once across all connections.
     */
    private static final int ACNET_MAX_REQUESTS = 2500;

    // shared resources
    private static short myNode;
    /**
     * Local trunk, written into every pooled header as the request source.
     */
    private static short myTrunk;
    /**
     * One header per request id, reused for every request that takes that id; the local trunk and
     * node are set once at initialization.
     */
    private static JavaAcnetHeader[] acnetRequestHeaders;
    /**
     * Owner of each request id; the timeout scan and requestorStop only touch slots owned by their
     * own connection.
     */
    private static JavaAcnetConnection[] acnetRequestConnections;
    /**
     * Send request bound to each id, or null when the id is free; the reply paths use it to find
     * the handler for a reply's message id.
     */
    protected static AcnetSendRequest[] acnetRequests;
    /**
     * True from allocation until killAcnetRequest returns the id to the pool.
     */
    private static boolean[] isAcnetRequestInUse;
    /**
     * Cleared before the release in some paths, such as a multiple-reply cancel, so replies
     * arriving meanwhile are discarded rather than delivered.
     */
    private static boolean[] isAcnetRequestStillActive;
    /**
     * Printed by getAcnetDump when priorUse is requested; null entries are skipped.
     */
    private static String[] priorUseRequestId;

    /**
     * Free ids in first-in, first-out order; also the lock for both allocation in the
     * AcnetSendRequest constructor and release in killAcnetRequest.
     */
    private static List<Integer> acnetNextRequestId;

    /**
     * Daemon message id to send request, used by connectionQueueReply to turn a daemon reply back
     * into a local request id; guarded by synchronizing on itself.
     */
    protected static Hashtable<Integer,AcnetSendRequest> requestsByDaemonId;
    /**
     * Local request id to daemon message id, with 0 meaning no mapping; killAcnetRequest uses it
     * to remove the daemon entry.
     */
    protected static int[] requestsByJavaId;

    /**
     *  Initialize the acnet layer
     */
    protected static void initializeAcnetConnection()
    {
        // Run-once guard: a second call returns at once, leaving the pool and tables untouched.
        if (startDate != null) {
            return;
        }

        startDate = new Date();
        statAllClearDate = new Date();

        //  our trunk/node
        short[] trunkNode = AcnetNodeTables.getLocalTrunkNode();

        // getLocalTrunkNode returns the trunk in element 0 and the node in element 1.
        myTrunk = trunkNode[0];
        myNode  = trunkNode[1];

        // Only reports which mode is in use; the mode chosen for each connection is decided again
        // in its constructor.
        if (AcnetDaemonConnection.daemonIsRunning()) {
            System.out.println("Acnet daemon detected " + startDate);
        }
        else {
            System.out.println("Acnet started " + startDate);
        }

        System.out.println("This is " + AcnetWrite.getLocalAcnet());

        // All the per-id arrays share the same index, the request id, and are sized
        // ACNET_MAX_REQUESTS.
        acnetRequestHeaders =
            new JavaAcnetHeader[ACNET_MAX_REQUESTS];

        acnetRequestConnections =
            new JavaAcnetConnection[ACNET_MAX_REQUESTS];

        acnetRequests = new AcnetSendRequest[ACNET_MAX_REQUESTS];
        isAcnetRequestInUse = new boolean[ACNET_MAX_REQUESTS];
        isAcnetRequestStillActive = new boolean[ACNET_MAX_REQUESTS];
        priorUseRequestId = new String[ACNET_MAX_REQUESTS];

        requestsByDaemonId = new Hashtable<Integer,AcnetSendRequest>();
        requestsByJavaId = new int[ACNET_MAX_REQUESTS];

        // Starts the pool at a point taken from the clock, so successive runs start with different
        // ids. Example: a time ending in 12345 gives 12345 % 2500 = 2345, so the queue holds
        // 2345..2499, then 1..2344.
        int start = (int) ((System.currentTimeMillis())%ACNET_MAX_REQUESTS);
        System.out.println("Starting ACNET request ids at " + start);

        // Capacity is one less than the slot count because id 0 is left out.
        ArrayList<Integer> queue =
            new ArrayList<Integer>(ACNET_MAX_REQUESTS - 1);
        
        for (int n=0; n < ACNET_MAX_REQUESTS; ++n)
        {
            acnetRequestHeaders[n] = new JavaAcnetHeader();
            acnetRequestHeaders[n].setRequestSourceNode(myNode);
            acnetRequestHeaders[n].setRequestSourceTrunk(myTrunk);

            acnetRequestConnections[n] = null;
            isAcnetRequestInUse[n] = false;
            isAcnetRequestStillActive[n] = false;

            // Id 0 is kept out of the pool since a zero message id is how the reply paths
            // recognise a reply that matches nothing.
            if (start != 0) {
                queue.add(new Integer(start));
            }

            // Wraps past the last id back to 0, which the check above then skips.
            if (++start >= ACNET_MAX_REQUESTS) {
                start = 0;
            }

            requestsByJavaId[n] = 0;
        }

        // The pool is a LinkedList, so taking the head with remove(0) and adding freed ids at the
        // tail are cheap.
        acnetNextRequestId = new LinkedList<Integer>(queue);
    }

    /**
     * Returns the daemon connection of the connection that owns the given request id, or null when
     * the id is at or past the table size or the slot has no owner.
     */
    protected static AcnetDaemonConnection getDaemonConnectionFromJavaRequestId(int jreqid)
    {
        if (jreqid < acnetRequestConnections.length) {
            JavaAcnetConnection conn = acnetRequestConnections[jreqid];
            if (conn != null) {
                return conn.daemonConnection;
            }
        }

        return null;
    }

    /**
     * Finds the connection by the header's destination name, with the same "ACNET" to "ACNAUX"
     * redirect as getAcnetConnection(String), and returns its daemon connection or null.
     */
    protected static AcnetDaemonConnection getDaemonConnection(JavaAcnetHeader header)
    {
        JavaAcnetConnection conn = getAcnetConnection(header.getDestinationName());
        return conn != null ? conn.daemonConnection : null;
    }

    /**
     *  Write a dump of the outstanding requests to a file
     */
    protected static void dumpRequests(String dir, String prefix)
    {
        // Writes getAcnetDump(true, false), so writing this file also runs the stale-request
        // sweep; a failure to open or write is only printed.
        try {
            PrintWriter out = Monitor.daePrintWriter(dir,
                                                     prefix + "_" +
                                                     AcnetNodeTables.getLocalAcnetName());
            out.println(getAcnetDump(true, false));
            out.close();
        }
        catch (Exception e) {
            System.out.println("AcnetConnection: dumpRequests, " +
                               "cannot create a file " + e);
        }
    }

    /**
     * Builds a text report of every bound request slot and counts how many are bound. It also
     * cancels stale requests: a slot that is in use and active but whose handler says
     * isRequestValid is false is cancelled once it is older than ten minutes, whatever the details
     * flag says. The details flag only controls how much text is produced; priorUse adds the
     * priorUseRequestId list.
     */
    protected static String getAcnetDump(boolean details, boolean priorUse)
    {
        long ixNow = System.currentTimeMillis();
        int ixGarbage = numAcnetGarbageCollected;
        int potential = 0;
        int inuse = 0;

        StringBuffer sb = new StringBuffer();

        //  collect them ... this should NOT be done here other than being in a protected method
        for (int n=1; n < ACNET_MAX_REQUESTS; ++n)
        {
            if (acnetRequests[n] == null) {
                continue;
            }

            ++inuse;

            try {
                //  allow it some time ...
                if (isAcnetRequestStillActive[n] &&
                    isAcnetRequestInUse[n] &&
                    !acnetRequests[n].acnetReply.get().isRequestValid(acnetRequests[n]))
                {
                    // Counts every slot the handler reports as no longer valid, old enough to
                    // cancel or not.
                    ++potential;

                    //  10 minutes allowed
                    long deltaTime = ixNow - acnetRequests[n].timeOfRequest;

                    // 600 * 1000 = 600000 ms. Example: a request made 700000 ms ago is cancelled
                    // now, while one made 300000 ms ago is only reported as one that would be
                    // cancelled.
                    if (deltaTime > (600 * 1000)) {
                        if (details) {
                            sb.append("\r\nACNET garbage collection cancelling " + n + " " +
                                      acnetRequests[n].acnetReply.get().requestDescription() +
                                      ", reqid: " + acnetRequests[n].requestId +
                                      "\r\n" + "\t" + acnetRequestHeaders[n] +
                                      " " + new Date(acnetRequests[n].timeOfRequest));
                        }

                        //  atomic (skip the queue)
                        JavaAcnetConnection saveConnection = acnetRequestConnections[n];
                        acnetRequestConnections[n] = null;

                        int stat = acnetRequests[n].cancelAcnetRequest();
                        lastAcnetGarbageCollected = dumpRequestId(n);
                        // A nonzero status means the cancel did not release the slot, so the owner
                        // is put back to keep the slot under its connection.
                        if (stat != 0) {
                            ++numAcnetGarbageCollectionFailed;
                            lastAcnetGarbageCollectionError = stat;
                            acnetRequestConnections[n] = saveConnection;
                        }
                        else {
                            ++numAcnetGarbageCollected;
                        }
                    }
                    else if (details) {
                        sb.append("\r\nACNET garbage collection would be cancelling " + n +
                                  " " + acnetRequests[n].acnetReply.get().requestDescription() +
                                  "\r\n" + "\t" + acnetRequestHeaders[n] +
                                  " " + new Date(acnetRequests[n].timeOfRequest));
                    }
                }
                else if (details) {
                    sb.append("\r\n" + n + " " +
                              acnetRequests[n].acnetReply.get().requestDescription() +
                              " " + new Date(acnetRequests[n].timeOfRequest) +
                              ", inuse " + isAcnetRequestInUse[n] +
                              ", active " + isAcnetRequestStillActive[n] +
                              ", tmo: " + acnetRequests[n].isTimeoutEnabled +
                              ", mlttmo: " + acnetRequests[n].isTimeoutMany +
                              ", " + acnetRequests[n].timeoutMillisecs +
                              "\r\n" + "\t" +
                              acnetRequestHeaders[n]);
                }
            }
            catch (Exception e) {
                // Any exception, such as a null handler from acnetReply.get(), is turned into
                // report text so one bad slot does not stop the scan.
                sb.append("\r\n" + n + " caught Exception: " + e);
                sb.append("\r\n" + n + ", active = " + isAcnetRequestStillActive[n] + ", inUse = " + isAcnetRequestInUse[n]);
                if (acnetRequests[n] != null) {
                    sb.append("\r\n" + n + " request = " + acnetRequests[n]);
                    if (acnetRequests[n].acnetReply.get() == null) {
                        sb.append("\r\n" + n + " but reply is null");
                    }
                    sb.append("\r\n" + n + " header = " + acnetRequestHeaders[n]);
                }
            }
        }

        if (priorUse) {
            sb.append("\r\nPriorUse");
            for (int n=1; n < ACNET_MAX_REQUESTS; ++n)
            {
                if (priorUseRequestId[n] == null) continue;
                sb.append("\r\n" + n + " " + priorUseRequestId[n]);
            }
        }

        // Available is the free pool size; bound plus available can differ from 2499 while ids are
        // in transition.
        sb.append("\r\nGarbage count was: " +
                  ixGarbage +
                  ", now is: " +
                  numAcnetGarbageCollected +
                  ", potential: " +
                  potential +
                  ", in use: " +
                  inuse +
                  ", available: " +
                  acnetNextRequestId.size());

        if (details) {
            //  dump each connection and its outstanding replier requests
            JavaAcnetConnection conn = null;
            // Iterates a copy sorted by name rather than the live table during the long report.
            TreeMap<String,JavaAcnetConnection> copy = new TreeMap<String,JavaAcnetConnection>(acnetConnectionTable);
            for (Iterator iter = copy.values().iterator(); iter.hasNext(); )
            {
                conn = (JavaAcnetConnection) iter.next();

                sb.append("\r\n" + conn.toString());
                // Same lock findActiveRequest and sendReply use, so the list is not changed while
                // it is printed.
                synchronized (conn.acnetActiveReplierRequests) {
                    AcnetRequest ar = null;
                    for (Iterator aiter = conn.acnetActiveReplierRequests.iterator(); aiter.hasNext(); )
                    {
                        ar = (AcnetRequest) aiter.next();
                        sb.append("\r\n\t" + ar.toString());
                    }
                }
            }
        }

        // Time the whole dump took, including any cancels made by the sweep.
        sb.append("\r\nElapsedMillis: " + (System.currentTimeMillis() - ixNow));

        return sb.toString();
    }

    /**
     *  Dump request id routine
     */
    protected static String dumpRequestId(int n)
    {
        // Returns one slot's description; used for the sweep's lastAcnetGarbageCollected text.
        StringBuffer sb = new StringBuffer();

        try {

            // Only ids below ACNET_MAX_REQUESTS are accepted. Every failure returns a text instead
            // of throwing.
            if (n >= ACNET_MAX_REQUESTS) {
                sb.append("dumpRequestId, id " + n + " is not a valid request id");
                return sb.toString();
            }

            if (acnetRequests[n] == null) {
                sb.append("dumpRequestId, acnetRequests[" + n + "] is null");
                return sb.toString();
            }

            sb.append("\r\n" + n + ", ");

            // A slot can be bound with no handler, since the send request constructor stores
            // whatever reply object it was given.
            if (acnetRequests[n].acnetReply.get() == null) {
                sb.append(" null acnetReply");
            }
            else {
                sb.append(acnetRequests[n].acnetReply.get().requestDescription());
            }

            sb.append(" " + new Date(acnetRequests[n].timeOfRequest) +
                      ", inuse " + isAcnetRequestInUse[n] +
                      ", active " + isAcnetRequestStillActive[n]);

            sb.append(", tmo: " + acnetRequests[n].isTimeoutEnabled +
                      ", mlttmo: " + acnetRequests[n].isTimeoutMany +
                      ", " + acnetRequests[n].timeoutMillisecs +
                      "\r\n\t" + acnetRequestHeaders[n]);
        }
        catch (Exception e) {
            System.out.println("JavaAcnetConnection, dumpRequestId: " + e);
            System.out.println(sb.toString());
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     *  Dump request description
     */
    protected static String getAcnetRequestDescription(int id)
    {
        StringBuffer sb = new StringBuffer();

        // This check runs before the try, so it needs an id within the array.
        if (acnetRequests[id] == null) {
            sb.append("acnetRequests[" + id + "] is null");
            return sb.toString();
        }

        try {
            sb.append("ACNET id: " + id +
                      ", stillActive: " + isAcnetRequestStillActive[id] +
                      ", inUse: " + isAcnetRequestInUse[id] +
                      ", isValid: " + acnetRequests[id].acnetReply.get().isRequestValid(acnetRequests[id]));

            if (isAcnetRequestStillActive[id] && isAcnetRequestInUse[id] &&
                acnetRequests[id].acnetReply.get().isRequestValid(acnetRequests[id]))
            {
                sb.append("\r\n" +
                          acnetRequests[id].acnetReply.get().requestDescription() +
                          " " + new Date(acnetRequests[id].timeOfRequest) + "\r\n" +
                          "\t" + acnetRequestHeaders[id]);
            }
        }
        catch (Exception e) {
            sb.append("\r\ngetAcnetRequestDescription caught Exception: " + e);
        }

        return sb.toString();
    }


    //  public api

    /**
     *  static class bugs flag
     */
    public static void setClassBugs(boolean class_bugs)
    {
        classBugs = class_bugs;
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }

    public void setBugs(boolean set_bugs)
    {
        bugs = set_bugs;
    }

    public boolean isBugs()
    {
        return bugs;
    }

    /**
     * An empty name makes the constructor generate one in local mode, or lets the daemon choose
     * one in daemon mode.
     */
    public JavaAcnetConnection()
    {
        this("");
    }

    /**
     * Registers a connection: in local mode it takes the first free task id and, for an empty
     * name, generates one; in daemon mode it connects and takes the task name and id the daemon
     * returns. It then enters the name in all three static tables. A multicast task name also
     * joins that multicast group.
     */
    public JavaAcnetConnection(String acnetName)
    {
        if (bugs) {
            System.out.println("ACNET Connection: " + acnetName);
        }

        // Names are uppercased, so lookups must use the uppercase form.
        String id = acnetName.toUpperCase();

        // A duplicate name returns early: the object is left not valid and outside the tables, so
        // its requests fail with ACNET_NOT_CONNECTED.
        if (acnetConnectionTable.get(id) != null) {
            System.out.println("acnetConnection: duplicate: " + id);
            return;
        }

        acnetRad50Name = new Rad50(id);

        if (!AcnetDaemonConnection.daemonIsRunning())
        {
            // Takes the lowest free task id and marks the connection valid.
            for (int n=0; n < acnetTaskIdTable.length; ++n)
            {
                if (acnetTaskIdTable[n] == null) {
                    acnetTaskId = n;
                    isValidConnection = true;
                    break;
                }
            }

            // Thrown when all 256 task ids are taken.
            if (acnetTaskId == -1) throw new AssertionError();

            //  get a name
            if (id.length() == 0)
            {
                // Generates "%" plus (milliseconds mod 100000 + n), trying up to 1000 consecutive
                // values until one is not in the table. Example: 4242 ms gives "%4242", or "%4243"
                // if that is taken.
                long ms = System.currentTimeMillis()%100000;

                for (int n=0; n < 1000; ++n)
                {
                    this.acnetName = "%" + (ms+n);

                    if (acnetConnectionTable.containsKey(this.acnetName)) {
                        continue;
                    }

                    acnetRad50Name = new Rad50(this.acnetName);
                    break;
                }

            }
        }
        else {
            // daemon version
            this.daemonConnection = new AcnetDaemonConnection(id);

            // The daemon assigns the task name and id; the name comes back as Rad50 and is decoded
            // and trimmed before use.
            try {
                daemonConnection.connect();

                this.acnetName = AcnetDaemonConnection.decodeRad50(daemonConnection.taskName).trim();
                this.acnetRad50Name = new Rad50(this.acnetName);
                this.acnetTaskId = daemonConnection.taskId;
                this.isValidConnection = true;
            }
            catch (Exception e) {
                // A failed connect only prints the trace; the task id stays -1, so the check below
                // throws.
                e.printStackTrace();
            }

            if (acnetTaskId == -1) throw new AssertionError();
        }

        // use client name if no name
        if (this.acnetName == null) {
            // Local mode with a given name never set acnetName above, so the uppercased client
            // name is used.
            this.acnetName = id;
        }

        // enter in tables
        acnetConnectionTable.put(this.acnetName, this);
        // The three tables are filled together here and emptied together by disconnect, keeping
        // name, task id and Rad50 lookups in step.
        acnetTaskIdTable[this.acnetTaskId] = this.acnetName;
        acnetRad50Table.put(this.acnetRad50Name, this.acnetName);

        clearClientStatistics();

        // Uses getTaskName, which needs isValidConnection already set above.
        if (AcnetNodeTables.isMulticast(getTaskName())) {
            AcnetUtility.joinMulticast(AcnetNodeTables.getIpName(getTaskName()));
        }
    }

    /**
     *  Queue a reply for the sending requestors
     */
    protected boolean connectionQueueReply(
        JavaAcnetHeader ah, byte[] uBa, int uLen)
    {
        //  replace messageId with our real request id (which is how reply is sent)
        if (daemonConnection != null)
        {
            AcnetSendRequest sr;

            // The daemon uses its own message ids; the header's message id is replaced in place by
            // the local request id so the checks below and purgeReplyList see the local id.
            synchronized (requestsByDaemonId)
            {
                if ((sr = requestsByDaemonId.get(ah.getMessageId())) != null) {
                    ah.setMessageId(sr.requestId);
                }
                else {
                    try {
                        //  this starts the poison cancel cycle
                        ++numUnmappableReplies;
                        // The reply belongs to no local request, so its daemon id is cancelled and
                        // true is returned to mark the reply as dealt with.
                        daemonConnection.cancel(ah.getMessageId());
                    }
                    catch (Exception e) {
                        System.out.println("Unable to cancel request id: " + ah.getMessageId() + " " + e);
                    }
                    return true;
                }
            }
        }

        boolean mapped = false;

        //  special case raw replies and replies which
        //  don't map properly -- try to isolate culprit
        int reqId = ah.getMessageId();
        // An out-of-range id is forced to 0, which the check below always discards. Example:
        // message id 3000 is at least 2500, so it becomes 0.
        if (reqId < 0 || reqId >= ACNET_MAX_REQUESTS) {
            ++numBadMsgId;
            lastBadMsgId = "msgId:" + reqId + ", max:" + ACNET_MAX_REQUESTS + " " + ah;

            if (classBugs || bugs) {
                System.out.println("JavaAcnetConnection,lastBadMsgId: " + lastBadMsgId + " " + ah);
                System.out.println("JavaAcnetConnection, connectionQueueReply: forcing msgid to zero. Current msgid = " +
                                   reqId + ", max = " + ACNET_MAX_REQUESTS);
            }
            reqId = 0;
        }

        JavaAcnetHeader sah = acnetRequestHeaders[reqId];
        // Discards when the id is 0, the slot is not active, or the slot's header says this reply
        // does not answer it.
        if (reqId == 0 || !isAcnetRequestStillActive[reqId] || !sah.isValidReplyForRequest(ah))
        {
            ++numBadRpyHdr;

            StringBuffer sb = new StringBuffer();
            sb.append("Throwing reply away " +
                      ah + ", " + new Date ());

            if (reqId == 0) {
                sb.append(", REPLY MESSAGE ID IS ZERO!");
            }

            if (!isAcnetRequestStillActive[reqId]) {
                sb.append(", MESSAGE ID IS NOT ACTIVE!");
            }

            // The following comparisons only build the diagnostic text; the reply is discarded
            // whichever of them differ.
            if (sah.getDestinationNode() != ah.getSourceNode()) {
                sb.append(", REQUEST DESTINATION NODE, " +
                          sah.getDestinationNode() +
                          ", DOES NOT REPLY MATCH SOURCE NODE " +
                          ah.getSourceNode());
            }

            if (sah.getDestinationTrunk() != ah.getSourceTrunk()) {
                sb.append(", REQUEST DESTINATION TRUNK, " +
                          sah.getDestinationTrunk() +
                          ", DOES NOT MATCH REPLY SOURCE TRUNK " +
                          ah.getSourceTrunk());
            }

            if (sah.getTaskId() != ah.getTaskId()) {
                sb.append(", REQUEST TASK ID, " +
                          sah.getTaskId() +
                          ", DOES NOT MATCH REPLY TASK ID " +
                          ah.getTaskId());
            }

            // Compares with reqId, which may already have been forced to 0 above.
            if (sah.getMessageId() != reqId) {
                sb.append(", REQUEST MESSAGE ID, " +
                          sah.getMessageId() +
                          ", DOES NOT MATCH REPLY MESSAGE ID " +
                          ah.getMessageId());
            }

            lastBadRpyHdr = sb.toString();

            if (classBugs) {
                System.out.println("JavaAcnetConnection, lastBadRpyHdr: " + lastBadRpyHdr);
                Thread.dumpStack();
            }
        }
        else {
            // Returns without counting, so replies arriving during requestorStop vanish quietly.
            if (requestorIsStopping) {
                return false;
            }

            //  get the request
            AcnetSendRequest sr = null;

            sr = acnetRequests[reqId];

            // An active slot with no bound send request is counted and the reply dropped.
            if (sr == null)
            {
                //  not an assertion error, could be an ADS block ...
                ++numCannotMatchRpy;

                if (bugs || classBugs) {
                    System.out.println("JavaAcnetConnection, connectionQueueReply: Cannot find " +
                           "request matching id " + reqId + " for object " + this + ", " +
                           "rpyHdr: " + ah);
                }
            }
            else {
                // requestQueueReply adds to the reply list of the connection that built sr, since
                // AcnetSendRequest is an inner class; the signal below wakes this connection's
                // reply thread.
                sr.requestQueueReply(ah, uBa, uLen);

                // notify it's time to see the garbage ...
                connectionReplyThread.putReply();
                ++numRepliesQueued;
                mapped = true; // yup
            }
        }

        return mapped;
    }

    /**
     * Builds a text summary of this connection: identity, counters, stop flags, queue lengths,
     * each queued reply and the reply thread's last progress marker.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("Connection: " +
                  acnetName +
                  " valid: " +
                  isValidConnection +
                  " using daemon: " + (daemonConnection != null) +
                  " r50: " +
                  acnetRad50Name +
                  " tskid: " +
                  acnetTaskId +
                  " sreq: " +
                  numSentRequests +
                  " rrpy: " +
                  numReceivedReplies +
                  " rreq: " +
                  numReceivedRequests +
                  " srpy: " +
                  numSentReplies +
                  " hrreq: " +
                  highQueuedRequests +
                  " hrrpy: " +
                  highQueuedReplies);

        sb.append("\r\n\t\t" +
                  "rusm: " +
                  numReceivedUsms +
                  " susm: " +
                  numSentUsms +
                  " rpyX: " +
                  numReplyExceptions +
                  " rpyIs: " +
                  replierIsStopping +
                  " rpyHas: " +
                  replierHasStopped +
                  " reqIs: " +
                  requestorIsStopping +
                  " reqHas: " + requestorHasStopped);

        sb.append("\r\n\t\t" +
                  "rpyQ: " +
                  acnetReplies.size() +
                  " reqQ: " +
                  acnetIncomingReplierRequests.size() +
                  " actQ: " +
                  acnetActiveReplierRequests.size() +
                  ", slowest: " +
                  longestReplyExamination);

        //  dump the reply queue
        if (acnetReplies.size() != 0)
        {
            // Iterates the reply queue without its lock; any exception just cuts the listing
            // short.
            try {
                sb.append("\r\n\trpyQ entries: ");

                for (Iterator iter = acnetReplies.iterator(); iter.hasNext(); )
                {
                    sb.append("\r\n\t\t" + iter.next());
                }
            }
            catch (Exception e) {
            }
        }

        // The progress marker shows which step the reply dispatcher last reached, which helps
        // locate a stuck pass.
        if (connectionReplyThread != null) {
            sb.append(" rpyBug: " +
                      connectionReplyThread.getBugCheck());
        }

        return sb.toString();
    }

    /**
     *  Queue a request for the replier
     */
    protected boolean connectionQueueRequest(JavaAcnetHeader ah, byte[] uBa, int uLen)
    {
        if (!isConnectedAsReplier || connectionReplierThread == null)
        {
            ++numReqNotConnectedAsReplier;

            String m = "JavaAcnetConnection, Refused request, not connected as replier: " + ah;

            if (classBugs || bugs) {
                System.out.println(m);
            }

            // Refuses with status -7167 before touching the queue.
            ah.sendRefusedReplyStatus(-7167);
            return false;
        }

        // if a cancel of a still queued request, delete it from the list;
        // otherwise the cancel is queued for the dispatcher
        if (ah.isCancel())
        {
            // A cancel whose request is still queued removes that request and is itself consumed,
            // so the replier sees neither of them.
            synchronized (acnetIncomingReplierRequests)
            {
                Iterator iter = acnetIncomingReplierRequests.iterator();
                for (AcnetRequest ar=null; iter.hasNext(); )
                {
                    ar = (AcnetRequest) iter.next();
                    if (ar.aHdr.matchesRequestHeader(ah))
                    {
                        iter.remove();
                        return true;
                    }
                }
            }
        }

        // queue up new requests for replier
        AcnetRequest ar = null;

        // acknowledge to the daemon first
        if (daemonConnection != null) {
            try {
                // The daemon acknowledgement is sent before the queue length check, so requests
                // refused below are also acknowledged.
                daemonConnection.ackRequest(ah.getStatus());
            }
            catch (Exception e) {
            }
        }

        // Read without the lock, so the limit is approximate under concurrent arrivals.
        int size = acnetIncomingReplierRequests.size();

        //  fail requests for local resource exhaustion
        if (size > 750)
        {
            //  write a file to show if problem is replier or incoming
            if (numReqWithQueueFull == 0) {
                try {
                    DataAcquisitionSupport.localFileEnginePools("FullQueue_" + acnetName);
                }
                catch (Exception e) {
                    System.out.println("JavaAcnetConnection: dumpRequests, " +
                                       "cannot create a file " + e);
                }
            }

            ++numReqWithQueueFull;
            // Prints on counts 1, 101, 201 and so on, limiting output during a flood.
            if (numReqWithQueueFull%100 == 1)
            {
                System.out.println("Discard request, queue full: " + ah + ", count: " + numReqWithQueueFull);
            }

            // Refuses with status -1791, then signals the dispatcher so it keeps draining.
            ah.sendRefusedReplyStatus(-1791);
            connectionReplierThread.putRequest();
            return false;
        }
        else
        {
            if ((classBugs || bugs) && (size > 4))
            {
                String msg = "JavaAcnetConnection, " +
                    "Incoming Request queue contains " +
                    size + " messages!";

                System.out.println(msg);
            }

            ar = new AcnetRequest();
            // The header and user data are copied, so the caller may reuse its header and buffer
            // once this returns.
            ar.aHdr = new JavaAcnetHeader(ah);
            ar.buffer = new byte[uLen];
            ar.isRequestCancelling = false;
            ar.timeOfRequest = System.currentTimeMillis();
            if (ah.isMult()) {
                ar.isOneReply = false;
            }
            else {
                ar.isOneReply = true;
            }

            // The user data starts at offset 18 of the incoming packet buffer; a zero length
            // leaves an empty array.
            if (uLen > 0) {
                JavaAcnetHeader.copyAcnetUserMessage(
                                    uBa, 18, ar.buffer, 0, uLen);
            }

            // add to request list
            synchronized (acnetIncomingReplierRequests)
            {
                lastAcnetReplierRequestQueued = System.currentTimeMillis();
                acnetIncomingReplierRequests.add(ar);
            }

            // new high mark
            if (acnetIncomingReplierRequests.size() > highQueuedRequests) {
                highQueuedRequests = acnetIncomingReplierRequests.size();
            }

            // Wakes the dispatcher at once rather than after its 100 ms wait.
            connectionReplierThread.putRequest(); // in dispatcher
            ++numRequestsQueued;

            return true;
        }
    }

    /**
     *  checks dispatch threads
     */
    public void update(DataEvent e, DataEvent o)
    {
        if (e == checkAcnetReplierRequestAlive)
        {
            int size = acnetIncomingReplierRequests.size();

            // none examined for 90 seconds
            if (size != 0 &&
                lastAcnetReplierRequestExamined != 0 &&
                (System.currentTimeMillis()-lastAcnetReplierRequestExamined)>(90*1000) &&
                !sentAcnetReplierRequestLocked)
            {
                //  enough locked times to not be an artfact
                if (++countAcnetReplierRequestLocked > 3)
                {
                    // Once set, later checks go to the else branch and only reset the counter.
                    sentAcnetReplierRequestLocked = true;

                    System.out.println("checkAcnetReplierRequestAlive, " + this);
                    Monitor.alertEngineMail("LockedAcnetRequest, " + acnetName, ", size: " + size +
                                            ", for " +
                                            (System.currentTimeMillis() - lastAcnetReplierRequestQueued) +
                                            " msec, last: " +
                                            new Date(lastAcnetReplierRequestExamined) +
                                            ", now: " + new Date());

                    //  only 5 per dae session
                    if (++numThreadDump <= 5)
                    {
                        ++numThreadDump;
                        (new Thread(new Runnable()
                        {
                            public void run()
                            {
                                Thread.currentThread().setName("DumpThreads");

                                try {
                                    ThreadDump.doIt();

                                    //  write a file to show if problem is replier or incoming
                                    DataAcquisitionSupport.localFileEnginePools("RequestFull_" + acnetName);
                                }
                                catch (Exception e) {
                                    System.out.println("JavaAcnetConnection: requestFull update, " +
                                                       "cannot create a file " + e);
                                }
                            }
                        })).start();
                    }
                }
            }
            else countAcnetReplierRequestLocked = 0;
        }
    }

    /**
     * Returns the first active request whose header matches, leaving it in the list, or null.
     */
    private AcnetRequest findActiveRequest(JavaAcnetHeader ah)
    {
        synchronized (acnetActiveReplierRequests)
        {
            AcnetRequest ar = null;
            for (Iterator iter = acnetActiveReplierRequests.iterator();
                 iter.hasNext(); )
            {
                ar = (AcnetRequest) iter.next();
                if (ar.aHdr.matchesRequestHeader(ah)) {
                    return ar; // need to delete if done
                }
            }
        }

        return null;
    }

    /**
     *  Send a reply to a request
     */
    public synchronized int sendReply(AcnetHeader aH, int sts, byte[] uBa, int uLen,
                                       int uOff, boolean blockFlag)
    {
        JavaAcnetHeader ah = (JavaAcnetHeader) aH;

        long sreTime = System.currentTimeMillis();

        // find request
        AcnetRequest ar = findActiveRequest(ah);
        // No matching active request means nothing is sent and ACNET_NO_SUCH is returned.
        if (ar == null)
        {
            String m = "JavaAcnetConnection, Reply has no active request: " + ah;
            if (classBugs || bugs) {
                System.out.println(m);
            }
            ++numReplyNotActiveReq;
            return AcnetErrors.ACNET_NO_SUCH;
        }

        // A request marked cancelling by a cancel or by killOne gets nothing more; it stays listed
        // until the cancel path or replierStop removes it.
        if (ar.isRequestCancelling)
        {
            String m = "JavaAcnetConnection, Reply's request is marked cancelling: " + ah;

            if (classBugs || bugs) {
                System.out.println(m);
            }

            ++numReplyToCanReq;
            return AcnetErrors.ACNET_CANCELLED;
        }

        // Counted before the send, so failed sends are counted too.
        ++numSentReplies;
        int sendSts = ah.sendReply(sts, uBa, uLen, uOff, blockFlag);

        // blockFlag true marks the final reply. A multiple-reply request leaves the active list
        // only then, while a one-reply request leaves after its single reply. replierStop also
        // removes any entry this path leaves behind.
        if (ar.isOneReply || blockFlag) {
            // remove from list
            synchronized (acnetActiveReplierRequests) {
                acnetActiveReplierRequests.remove(ar);
            }
        }

        // performance stat
        if ((System.currentTimeMillis()-sreTime) > longestSendReply)
        {
            longestSendReply = (System.currentTimeMillis()-sreTime);
            longestSendReplyString = ", ms: " + longestSendReply +
                ", aHdr: " + ah + ", len: " + uLen + ", at: " + new Date(sreTime);
        }

        return sendSts;
    }

    /**
     *  disconnect this connection from client
     */
    public void disconnect()
    {
        // A second call, or a call on a connection that never became valid, does nothing.
        if (!isValidConnection) return;

        // Set first so that releases during teardown do not print stack traces.
        isDisconnecting = true;

        // stop the replier and cancel pending requests
        if (connectionReplierThread != null) {
            // replierStop runs on this caller's thread and sends ACNET_DISCONNECTED to every
            // active incoming request; the signal wakes the dispatcher so its loop sees
            // replierHasStopped and ends.
            connectionReplierThread.replierStop();
            connectionReplierThread.putRequest(); // flush
        }

        // stop the requestor and cancel outstanding requests
        if (connectionReplyThread != null) {
            // requestorStop cancels every request this connection owns; the signal lets the reply
            // thread see requestorHasStopped and end.
            connectionReplyThread.requestorStop();
            connectionReplyThread.putReply(); // flush
        }

        acnetConnectionTable.remove(acnetName);
        acnetTaskIdTable[acnetTaskId] = null;
        acnetRad50Table.remove(acnetRad50Name);

        // From here getTaskName returns null and new requests fail with ACNET_NOT_CONNECTED.
        isValidConnection = false;

        if (daemonConnection != null) {
            try {
                daemonConnection.disconnect();
            }
            catch (Exception e) {
                System.out.println("Error disconnecting from acnet daemon: " + e);
            }
        }
    }

    public boolean isValid()
    {
        return isValidConnection;
    }

    /**
     * Maps the Rad50 name to a connection name, redirecting "ACNET" to "ACNAUX", and returns that
     * connection or null.
     */
    protected static JavaAcnetConnection getAcnetConnection(Rad50 acnetRad50Name)
    {
        String acnetName = acnetRad50Table.get(acnetRad50Name);
        if (acnetName == null) {
            return null;
        }

        if (acnetName.equals("ACNET")) {
            acnetName = "ACNAUX";
        }

        return acnetConnectionTable.get(acnetName);
    }

    /**
     * The task id indexes acnetTaskIdTable directly; a free slot gives null.
     */
    protected static JavaAcnetConnection getAcnetConnection(short acnetTaskId)
    {
        String name = acnetTaskIdTable[acnetTaskId];
        if (name == null) {
            return null;
        }

        return acnetConnectionTable.get(name);
    }

    /**
     * The name must already be uppercase, as the tables hold uppercased names.
     */
    protected static JavaAcnetConnection getAcnetConnection(String name)
    {
        if (name.equals("ACNET")) {
            name = "ACNAUX";
        }

        return acnetConnectionTable.get(name);
    }

    /**
     *  Kill all request from trunk.node from this connection
     */
    protected void killer(short trunk, short node)
    {
        if (!isValidConnection) return;

        //  acnet connection only
        if (!acnetName.equals("ACNAUX")) {
            return;
        }

        //  all multiple requests FROM a node/trunk
        for (int n = 0; n < ACNET_MAX_REQUESTS; ++n)
        {
            if (!isAcnetRequestInUse[n] ||
                !isAcnetRequestStillActive[n]) continue;

            JavaAcnetHeader ah = acnetRequestHeaders[n];

            if (!ah.isMult()) continue;
            if (trunk != ah.getDestinationTrunk()) continue;
            if (node != ah.getDestinationNode()) continue;

            AcnetSendRequest sr = acnetRequests[n];
            if (sr == null) continue;

            ++numKiller;
            // killAcnetRequest frees the id and purges its queued replies; no cancel message is
            // sent from this path.
            sr.killAcnetRequest(ah);
        }

        // kill all pending
        for (int n=0; n < ACNET_MAX_TASKS; ++n)
        {
            String taskName = acnetTaskIdTable[n];
            if (taskName == null) {
                continue;
            }

            JavaAcnetConnection c =
                acnetConnectionTable.get(taskName);

            // Only replier connections have active incoming requests to cancel.
            if (c.isValid() && c.isReplier()) {
                c.killOne(trunk, node);
            }
        }
    }

    /**
     * Marks each matching multiple-reply request from the given trunk and node as cancelling and
     * tells its replier. The entries stay listed, so later sendReply calls on them return
     * ACNET_CANCELLED.
     */
    private void killOne(short trunk, short node)
    {
        synchronized (acnetActiveReplierRequests)
        {
            AcnetRequest ar = null;

            for (Iterator iter = acnetActiveReplierRequests.iterator();
                 iter.hasNext(); )
            {
                ar = (AcnetRequest) iter.next();

                //  is it relavent?
                if (ar.isRequestCancelling) continue;
                if (ar.isOneReply) continue;
                if (trunk != ar.aHdr.getSourceTrunk()) continue;
                if (node != ar.aHdr.getSourceNode()) continue;

                ar.isRequestCancelling = true;
                ++numKillOne;

                AcnetReplier rly = ar.replier;
                if (rly != null) {
                    rly.cancelAcnetRequest(this, ar.aHdr);
                }
            }
        }
    }

    /**
     * Resets the per-connection send and receive counters; peaks and numReplyExceptions are kept.
     */
    private void clearClientStatistics()
    {
        numReceivedRequests = 0;
        numReceivedReplies = 0;
        numSentRequests = 0;
        numSentReplies = 0;
        numRequestsCancelled = 0;
        numReceivedUsms = 0;
        numSentUsms = 0;
    }

    /**
     * Reports only counters that are nonzero and strings that are set, so right after a clear the
     * report is mostly the header lines.
     */
    public static String reportStatistics()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nJavaAcnetConnection statistics:");
        if (AcnetDaemonConnection.daemonIsRunning()) {
            sb.append("\r\n\tUsing acnet daemon");
        }
        sb.append("\r\n\tAcnet started: " + startDate);
        sb.append("\r\n\tAcnet statistics cleared: " + statAllClearDate);
        sb.append("\r\n\tAcnet trunk:node: " + myTrunk + ":" + myNode);
        sb.append("\r\n\tNumber of connections: " + getNumberConnections());

        if (numUnmappableReplies != 0)
            sb.append("\r\n\tnumUnmappableReplies: " + numUnmappableReplies);
        if (numAcnetGarbageCollected !=0)
            sb.append("\r\n\tnumAcnetGarbageCollected: " + numAcnetGarbageCollected);
        if (numAcnetGarbageCollectionFailed !=0)
            sb.append("\r\n\tnumAcnetGarbageCollectionFailed: " + numAcnetGarbageCollectionFailed);
        // Printed in hex because it holds the status of a failed cancel.
        if (lastAcnetGarbageCollectionError !=0)
            sb.append("\r\n\tlastAcnetGarbageCollectionError: " + Integer.toHexString(lastAcnetGarbageCollectionError));
        if (numBadRpyHdr !=0)
            sb.append("\r\n\tnumBadRpyHdr: " + numBadRpyHdr);
        if (lastBadRpyHdr != null)
            sb.append("\r\n\tlastBadRpyHdr: " + lastBadRpyHdr);
        if (numBadMsgId !=0)
            sb.append("\r\n\tnumBadMsgId: " + numBadMsgId);
        if (lastBadMsgId != null)
            sb.append("\r\n\tlastBadMsgId: " + lastBadMsgId);
        if (numCannotMatchRpy !=0)
            sb.append("\r\n\tnumCannotMatchRpy: " + numCannotMatchRpy);
        if (numRepliesQueued !=0)
            sb.append("\r\n\tnumRepliesQueued: " + numRepliesQueued);
        if (numRepliesNotQueued !=0)
            sb.append("\r\n\tnumRepliesNotQueued: " + numRepliesNotQueued);
        if (numRepliesPurged !=0)
            sb.append("\r\n\tnumRepliesPurged: " + numRepliesPurged);
        if (numReqNotConnectedAsReplier !=0)
            sb.append("\r\n\tnumReqNotConnectedAsReplier: " + numReqNotConnectedAsReplier);
        if (numReqWithQueueFull !=0)
            sb.append("\r\n\tnumReqWithQueueFull: " + numReqWithQueueFull);
        if (numRequestsQueued !=0)
            sb.append("\r\n\tnumRequestsQueued: " + numRequestsQueued);
        if (numReplyNotActiveReq !=0)
            sb.append("\r\n\tnumReplyNotActiveReq: " + numReplyNotActiveReq);
        if (numReplyToCanReq !=0)
            sb.append("\r\n\tnumReplyToCanReq: " + numReplyToCanReq);
        if (numKillOne !=0)
            sb.append("\r\n\tnumKillOne: " + numKillOne);
        if (numSendLocReqIdErr !=0)
            sb.append("\r\n\tnumSendLocReqIdErr: " + numSendLocReqIdErr);
        if (numSendReqIdZeroDiscard !=0)
            sb.append("\r\n\tnumSendReqIdZeroDiscard: " + numSendReqIdZeroDiscard);
        if (numSendReqIdQueueEmpty !=0)
            sb.append("\r\n\tnumSendReqIdQueueEmpty: " + numSendReqIdQueueEmpty);
        if (numSendOutOfMemory !=0)
            sb.append("\r\n\tnumSendOutOfMemory: " + numSendOutOfMemory);
        if (numKiller !=0)
            sb.append("\r\n\tnumKiller: " + numKiller);
        if (numKillAcnetRequestNotInUse !=0)
            sb.append("\r\n\tnumKillAcnetRequestNotInUse: " + numKillAcnetRequestNotInUse);
        if (lastKillAcnetRequestNotInUse != null)
            sb.append("\r\n\tlastKillAcnetRequestNotInUse: " + lastKillAcnetRequestNotInUse);
        if (numFlushReqIdZero !=0)
            sb.append("\r\n\tnumFlushReqIdZero: " + numFlushReqIdZero);
        if (numFlushSendReqFailed !=0)
            sb.append("\r\n\tnumFlushSendReqFailed: " + numFlushSendReqFailed);
        if (numFlushNotOwner !=0)
            sb.append("\r\n\tnumFlushNotOwner: " + numFlushNotOwner);
        if (numFlushReqNotActive !=0)
            sb.append("\r\n\tnumFlushReqNotActive: " + numFlushReqNotActive);
        if (numRepliesDiscarded !=0)
            sb.append("\r\n\tnumRepliesDiscarded: " + numRepliesDiscarded);
        if (numRepliesCompleted !=0)
            sb.append("\r\n\tnumRepliesCompleted: " + numRepliesCompleted);
        if (numRepliesEmptyVector !=0)
            sb.append("\r\n\tnumRepliesEmptyVector: " + numRepliesEmptyVector);
        if (numReplyTimeouts !=0)
            sb.append("\r\n\tnumReplyTimeouts: " + numReplyTimeouts);
        if (numNoReplierForRequest !=0)
            sb.append("\r\n\tnumNoReplierForRequest: " + numNoReplierForRequest);
        if (lastAcnetReplyRemoveElementProblem != null)
            sb.append("\r\n\tlastAcnetReplyRemoveElementProblem: " + lastAcnetReplyRemoveElementProblem);
        if (numAcnetReplyRemoveElementProblems !=0)
            sb.append("\r\n\tnumAcnetReplyRemoveElementProblems: " + numAcnetReplyRemoveElementProblems);
        if (numNextRequestIdAddZero !=0)
            sb.append("\r\n\tnumNextRequestIdAddZero: " + numNextRequestIdAddZero);
        if (numNextRequestIdAddAlready !=0)
            sb.append("\r\n\tnumNextRequestIdAddAlready: " + numNextRequestIdAddAlready);
        if (numIllegalMsgId !=0)
            sb.append("\r\n\tnumIllegalMsgId: " + numIllegalMsgId);
        if (lastBadSendRequestNode != null)
            sb.append("\r\n\tlastBadSendRequestNode: " + lastBadSendRequestNode);
        if (numBadSendRequestNode !=0)
            sb.append("\r\n\tnumBadSendRequestNode: " + numBadSendRequestNode);
        if (numConnectionReplyThreadDeath !=0)
            sb.append("\r\n\tnumConnectionReplyThreadDeath: " + numConnectionReplyThreadDeath);
        if (numConnectionReplyThreadDeath !=0)
            sb.append("\r\n\tnumConnectionReplyThreadDeath: " + numConnectionReplyThreadDeath);
        if (numThreadDump !=0)
            sb.append("\r\n\tnumThreadDump: " + numThreadDump);
        if (longestSendReply !=0)
            sb.append("\r\n\tlongestSendReply: " + longestSendReply);
        if (longestSendReplyString != null)
            sb.append("\r\n\tlongestSendReplyString: " + longestSendReplyString);
        if (longestSendRequest !=0)
            sb.append("\r\n\tlongestSendRequest: " + longestSendRequest);
        if (longestSendRequestString != null)
            sb.append("\r\n\tlongestSendRequestString: " + longestSendRequestString);
        if (longestSendCancel !=0)
            sb.append("\r\n\tlongestSendCancel: " + longestSendCancel);
        if (longestSendCancelString != null)
            sb.append("\r\n\tlongestSendCancelString: " + longestSendCancelString);
        if (lastAcnetGarbageCollected != null)
            sb.append("\r\n\tlastAcnetGarbageCollected: " + lastAcnetGarbageCollected);
        if (lastClearedStatistics != null)
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (lastConnectionReplyThreadDeath != null)
            sb.append("\r\n\tlastConnectionReplyThreadDeath: " + lastConnectionReplyThreadDeath);
        if (numRequestFailedInvalidConnection !=0)
            sb.append("\r\n\tnumRequestFailedInvalidConnection: " + numRequestFailedInvalidConnection);
        if (numRequestFailedNoLocalMemory !=0)
            sb.append("\r\n\tnumRequestFailedNoLocalMemory: " + numRequestFailedNoLocalMemory);
        if (numRequestFailedAcnetSendPacket !=0)
            sb.append("\r\n\tnumRequestFailedAcnetSendPacket: " + numRequestFailedAcnetSendPacket);
        if (numRequestFailedBadNode !=0)
            sb.append("\r\n\tnumRequestFailedBadNode: " + numRequestFailedBadNode);

        sb.append("\r\n");
        return sb.toString();
    }

    /**
     *  Once for new replier
     */
    public void newReplier(AcnetReplier acnetReplier)
    {
        this.nextReplierReceivedRequest = acnetReplier;

        if (connectionReplierThread == null) {
            checkAcnetReplierRequestAlive.addObserver((DataEventObserver)this);
            connectionReplierThread = new AcnetRequestDispatchThread(this);
            connectionReplierThread.start();
            isConnectedAsReplier = true;

            if (daemonConnection != null)
            {
                try {
                    daemonConnection.setReceiveRequest();
                }
                catch (Exception e) {
                    System.out.println("Unable to set task " + acnetName + " as replier");
                }
            }
        }
    }

    /**
     *  Send a USM ...
     */
    public AcnetSendRequest acnetSendUSM(String destNode, String destName,
                                          byte[] uBa, int uLen, int uOff)
    {
        return new AcnetSendRequest(
            destNode, destName, uBa, uLen, uOff,
            true, false, null, false, false, 0);
    }

    public AcnetSendRequest acnetSendUSM(short trunk, short node, String destName,
                                          byte[] uBa, int uLen, int uOff)
    {
        return new AcnetSendRequest(
            trunk, node, destName, uBa, uLen, uOff,
            true, false, null, false, false, 0);
    }

    /**
     * Builds a request with a reply handler and optional timeouts; it is not sent until transmit
     * is called. With timeouts enabled, isTimeoutMany keeps timing out after replies have arrived.
     */
    public AcnetSendRequest acnetSendRequest(String destNode, String destName,
                          byte[] uBa, int uLen, int uOff, boolean mult,
                          AcnetReply reply, boolean isTimeoutEnabled,
                          boolean isTimeoutMany, int timeoutMillisecs)
    {
        return new AcnetSendRequest(
            destNode, destName, uBa, uLen, uOff,
            false, mult, reply, isTimeoutEnabled, isTimeoutMany, timeoutMillisecs);
    }

    public AcnetSendRequest acnetSendRequest(short trunk, short node, String destName,
                          byte[] uBa, int uLen, int uOff, boolean mult,
                          AcnetReply reply, boolean isTimeoutEnabled,
                          boolean isTimeoutMany, int timeoutMillisecs)
    {
        return new AcnetSendRequest(
            trunk, node, destName, uBa, uLen, uOff,
            false, mult, reply, isTimeoutEnabled, isTimeoutMany, timeoutMillisecs);
    }

    protected static Date getStartDate()
    {
        return startDate;
    }

    /**
     * Requires initializeAcnetConnection to have run, since startDate is null before that.
     */
    protected static long getUptime()
    {
        return System.currentTimeMillis()-startDate.getTime();
    }

    protected static long getAllStatTime()
    {
        return System.currentTimeMillis()-statAllClearDate.getTime();
    }

    /**
     *  How many valid/invalid connections
     */
    protected static int getNumberConnections()
    {
        int num = 0;

        for (int n=0; n < acnetTaskIdTable.length; ++n)
        {
            String taskName = acnetTaskIdTable[n];
            if (taskName == null) continue;
            ++num;
        }

        return num;
    }

    /**
     *  Next valid connection after the given task id
     */
    protected static JavaAcnetConnection getNextConnection(
        int currentTid)
    {
        if (currentTid < 0) {
            currentTid = 0;
        }
        else {
            ++currentTid;
        }

        for (int n=currentTid; n < acnetTaskIdTable.length; ++n)
        {
            String taskName = acnetTaskIdTable[n];
            if (taskName == null) continue;

            JavaAcnetConnection conn =
                acnetConnectionTable.get(taskName);

            if (conn.isValidConnection) return conn;
        }

        return null;
    }

    /**
     *  All valid connections, optionally only the replier connections
     */
    protected static List<JavaAcnetConnection> activeConnections(boolean onlyReplierConnection)
    {
        JavaAcnetConnection conn = null;
        ArrayList<JavaAcnetConnection> cal =
            new ArrayList<JavaAcnetConnection>(ACNET_MAX_TASKS);

        for (int n=0; n < ACNET_MAX_TASKS; ++n)
        {
            String taskName = acnetTaskIdTable[n];
            if (taskName == null) continue;

            conn = acnetConnectionTable.get(taskName);
            if (!conn.isValidConnection) continue;

            if (onlyReplierConnection && !conn.isReplier()) continue;

            cal.add(conn);
        }

        return cal;
    }

    /**
     *  clear all acnet and client statistics
     */
    public static void clearStatistics()
    {
        clearAcnetStatistics();
    }

    /**
     * Resets the global counters, the slowest-call records and every valid connection's client
     * counters; startDate stays as it was.
     */
    public static void clearAcnetStatistics()
    {
        statAllClearDate = new Date();
        lastClearedStatistics = new Date();

        //  garbage collections
        numUnmappableReplies = 0;
        numAcnetGarbageCollected = 0;
        numAcnetGarbageCollectionFailed = 0;
        lastAcnetGarbageCollectionError = 0;

        //  replies
        numBadRpyHdr = 0;
        numBadMsgId = 0;
        lastBadMsgId = null;
        lastBadRpyHdr = null;
        numCannotMatchRpy = 0;
        numRepliesQueued = 0;
        numRepliesNotQueued = 0;
        numRepliesPurged = 0;

        //  requests
        numReqNotConnectedAsReplier = 0;
        numReqWithQueueFull = 0;
        numRequestsQueued = 0;
        numReplyNotActiveReq = 0;
        numReplyToCanReq = 0;
        numKillOne = 0;
        numSendLocReqIdErr = 0;
        numSendReqIdZeroDiscard = 0;
        numSendReqIdQueueEmpty = 0;
        numSendOutOfMemory = 0;
        numKiller = 0;
        numKillAcnetRequestNotInUse = 0;
        lastKillAcnetRequestNotInUse = null;
        numFlushReqIdZero = 0;
        numFlushSendReqFailed = 0;
        numFlushNotOwner = 0;
        numFlushReqNotActive = 0;

        numRepliesDiscarded = 0;
        numRepliesCompleted = 0;
        numRepliesEmptyVector = 0;
        numReplyTimeouts = 0;
        numNoReplierForRequest = 0;
        lastAcnetReplyRemoveElementProblem = null;
        numAcnetReplyRemoveElementProblems = 0;
        numNextRequestIdAddZero = 0;
        numNextRequestIdAddAlready = 0;
        numIllegalMsgId = 0;

        //  task id stuff
        lastBadSendRequestNode = null;
        numBadSendRequestNode = 0;

        //  thread dies
        lastBadSendRequestNode = null;
        numConnectionReplyThreadDeath = 0;
        lastConnectionReplyThreadDeath = null;

        //  performance data
        longestSendReply = 0;
        longestSendReplyString = null;
        longestSendRequest = 0;
        longestSendRequestString = null;
        longestSendCancel = 0;
        longestSendCancelString = null;

        //  specifics
        lastAcnetGarbageCollected = null;

        // all clients
        JavaAcnetConnection conn = null;
        for (int n=0; n < ACNET_MAX_TASKS; ++n)
        {
            String taskName = acnetTaskIdTable[n];
            if (taskName == null) continue;

            conn = acnetConnectionTable.get(taskName);
            if (conn.isValidConnection) {
                conn.clearClientStatistics();
            }
        }
    }

    // global methods
    protected int getTaskId()
    {
        return !isValidConnection ? -1 : acnetTaskId;
    }

    public String getTaskName()
    {
        return !isValidConnection ? null : acnetName;
    }

    public Rad50 getRad50Name()
    {
        return !isValidConnection ? null : acnetRad50Name;
    }

    protected boolean isReplier()
    {
        return isConnectedAsReplier;
    }


    /**
     *  internal support for remoteAcnetNode cancel all
     */
    protected void acnetNodeCancelAll(short trunk, short node, String dest)
    {
        // A negative trunk or node returns quietly, printing only in debug mode.
        if (node < 0 || trunk < 0) {
            if (classBugs || bugs) {
                System.out.println("JavaAcnetConnection, Request failed on invalid trunk/node");
            }
            return;
        }

        if (!isValidConnection) {
            if (classBugs || bugs) {
                System.out.println("JavaAcnetConnection, Request failed on invalid connection");
            }
            return;
        }

        JavaAcnetHeader ah = new JavaAcnetHeader();
        ah.setRequestSourceNode(myNode);
        ah.setRequestSourceTrunk(myTrunk);
        ah.setRequestUnused();
        // Same type arguments that AcnetSendRequest passes for a USM: isUSM true, mult false.
        ah.setRequestMessageType(true, false);
        ah.setRequestDestinationNode(node);
        ah.setRequestDestinationTrunk(trunk);
        ah.setDestinationName(dest.toUpperCase());
        ah.setTaskId((short) 0);

        System.out.println("acnetNodeCancelAll beginning");
        for (int n=0; n < ACNET_MAX_REQUESTS; ++n)
        {
            ah.setMessageId((short)n);
            ah.sendCancel();
            try {
                Thread.sleep(30);
            }
            catch(Exception e) {
                System.out.println("AcnetNodeCancelAll X: " + e);
            }
        }
        System.out.println("acnetNodeCancelAll ending");
    }

    /**
     *  Thread to receive request to cpu's
     */
    private class AcnetRequestDispatchThread extends Thread
    {
        /**
         * Connection passed to replier callbacks; it is the enclosing instance.
         */
        JavaAcnetConnection acnetConnection;
        /**
         * Wakes the dispatcher loop early; without a signal it waits 100 ms per pass.
         */
        private Signaler sig;

        protected AcnetRequestDispatchThread(JavaAcnetConnection acnetConnection)
        {
            this.acnetConnection = acnetConnection;

            // The thread name carries the connection name, which makes it easy to find in thread
            // dumps.
            setName(acnetName + "_Request");

            sig = new Signaler();
        }

        /**
         * Repeats dispatcher passes until replierHasStopped is set. ThreadDeath stops the replier
         * before being rethrown; other exceptions are handled inside the pass.
         */
        public void run()
        {
            do {
                try {
                    acnetRequestDispatcher();
                }
                catch (ThreadDeath e) {
                    replierStop();
                    throw e;
                }
            }
            while (!replierHasStopped);
        }

        /**
         * Sends ACNET_DISCONNECTED as a final reply to every active incoming request and empties
         * the active list. The first call does the work and later calls return at once.
         */
        private void replierStop()
        {
            if (replierIsStopping) return;
            replierIsStopping = true;

            AcnetRequest ar = null;

            // Reads the size without the lock; each pass removes the head entry, so the loop ends
            // once the list is empty.
            while (acnetActiveReplierRequests.size() != 0)
            {
                ar = acnetActiveReplierRequests.get(0);

                // final reply with the stop status
                sendReply(ar.aHdr, AcnetErrors.ACNET_DISCONNECTED,
                          null, 0, 0, true);

                // a request marked cancelling is refused by sendReply and stays listed
                synchronized (acnetActiveReplierRequests) {
                    acnetActiveReplierRequests.remove(ar);
                }
            }

            // Ends the run loop on its next check.
            replierHasStopped = true;
        }

        protected void putRequest()
        {
            try {
                sig.signal();
            }
            catch (Exception e) {
                System.out.println("putRequest signal error: " + e);
            }
        }

        //  run loop
        protected void acnetRequestDispatcher()
        {
            if (replierIsStopping) {
                Thread.yield();
                return;
            }

            // replier loop, just keep looping
            while (acnetIncomingReplierRequests.size() != 0)
            {
                AcnetReplier replier = nextReplierReceivedRequest;
                // Without a replier, draining stops and the requests stay queued until a later
                // pass has one.
                if (replier == null) {
                    System.out.println("No replier for connection " +
                                       acnetConnection);
                    ++numNoReplierForRequest;
                    break;
                }

                AcnetRequest ar = null;
                synchronized (acnetIncomingReplierRequests)
                {
                    // Checked again under the lock, since another thread may have emptied the
                    // queue after the unlocked size check.
                    if (acnetIncomingReplierRequests.size() == 0) break;
                    ar = acnetIncomingReplierRequests.remove(0);
                    if (ar == null) break;
                }

                // Read by the stall check in update and by the cancel timing below.
                lastAcnetReplierRequestExamined = System.currentTimeMillis();

                try {
                    // must be a request, no timer support
                    if (ar.aHdr.isRequest())
                    {
                        // The request is listed as active before the replier is called, so a reply
                        // sent from inside newAcnetRequest finds it through findActiveRequest.
                        ar.replier = replier;
                        ++numReceivedRequests;
                        ar.isRequestCancelling = false;

                        // update reply acnetActiveReplierRequests until one reply completes
                        if (ar.aHdr.isMult()) {
                            ar.isOneReply = false;
                        }
                        else {
                            ar.isOneReply = true;
                        }

                        // add to active list for find()
                        synchronized (acnetActiveReplierRequests) {
                            acnetActiveReplierRequests.add(ar);
                        }

                        // the replier hands back the replier for the next request
                        nextReplierReceivedRequest =
                            replier.newAcnetRequest(acnetConnection,
                                                    ar.aHdr,
                                                    ar.buffer,
                                                    ar.buffer.length,
                                                    ar.aHdr.isMult());
                    }
                    else if (ar.aHdr.isUsm() && !ar.aHdr.isCancel())
                    {
                        // replier newUSM from replier
                        ar.replier = replier;
                        ++numReceivedUsms;
                        replier.newAcnetUSM(acnetConnection, ar.aHdr, ar.buffer, ar.buffer.length);
                    }

                    // cancel active one reply request
                    if (ar.aHdr.isCancel())
                    {
                        AcnetRequest activeRequest = findActiveRequest(ar.aHdr);

                        //  only do accounting on actives
                        if (activeRequest != null &&
                            !activeRequest.isRequestCancelling)
                        {
                            activeRequest.isRequestCancelling = true;
                            activeRequest.replier.cancelAcnetRequest(acnetConnection, ar.aHdr);
                        }

                        long ixDelt = System.currentTimeMillis()-lastAcnetReplierRequestExamined;
                        if (ixDelt > longestReplierRequestExamination) {
                            longestReplierRequestExamination = ixDelt;
                        }

                        // remove request from active list
                        synchronized (acnetActiveReplierRequests)
                        {
                            acnetActiveReplierRequests.remove(activeRequest);
                        }
                    }
                }
                catch (Exception e) {
                    System.out.println("JavaAcnetConnection, acnetRequestDispatcher " + this + "\r\n" + e);
                    e.printStackTrace();
                }
            }

            //  do not spin
            sig.waitForSignal(100);
        }
    }

    /**
     *  Thread to receive reply to extant requests
     */
    private class AcnetReplyDispatchThread extends Thread
        implements DataEventObserver
    {
        // what we are doing
        int replyBugCheck = 0;

        /**
         * Woken by putReply so that queued replies are handled without waiting the full
         * TIMER_REPLIES.
         */
        private Signaler sig = new Signaler();

        // reply implementation
        private long lastReplyTimeoutCheck;

        /**
         * Each new reply thread, including a restarted one, subscribes to the periodic alive
         * check.
         */
        protected AcnetReplyDispatchThread()
        {
            checkAcnetReplyAlive.addObserver((DataEventObserver)this);

        }

        /**
         * Returns the last progress marker: 1 after a reply is taken, 2 or 3 when it is discarded,
         * 10 to 14 while it is handled, 50 to 54 during timeouts, 100 before the wait and 101
         * after it.
         */
        protected int getBugCheck()
        {
            return replyBugCheck;
        }

        /**
         * Repeats dispatcher passes until requestorHasStopped. ThreadDeath stops the requestor and
         * is rethrown; any other exception that escapes the dispatcher's own handler sends an
         * alert and stops the requestor.
         */
        public void run()
        {
            lastReplyTimeoutCheck = System.currentTimeMillis();

            do {
                try {
                    acnetReplyDispatcher();
                }
                catch (ThreadDeath e) {
                    System.out.println("JavaAcnetConnection, " +
                                       "AcnetReplyDispatchThread, ThreadDeath " + e);
                    e.printStackTrace();

                    requestorStop();
                    throw e;
                }
                catch (Exception e) {
                    Monitor.alertEngineMail("AcnetReplyThreadDeath, " +
                                            acnetName,
                                            toString() + ", " + e);
                    requestorStop();
                }

            }
            while (!requestorHasStopped);
        }

        /**
         *  Make sure reply thread is alive and only run in client context
         */
        public void update(DataEvent d1, DataEvent d2)
        {
            if (d1 == checkAcnetReplyAlive)
            {
                int size = acnetReplies.size();

                // tellme if queued thousands o' of replies
                if (size > 0)
                {
                    // Over 5000 queued replies sets the flag that makes requestQueueReply drop new
                    // replies until the queue falls below 100.
                    if (size > 5000) {
                        // prevent queuing
                        doNotQueueAcnetReplyLocked = true;

                        if (!sentDoNotQueueAcnetReplyLocked) {
                            sentDoNotQueueAcnetReplyLocked = true;

                            System.out.println("FiveKAcnetReply, " + this);
                            Monitor.alertEngineMail("FiveKAcnetReply, " +
                                acnetName, "queued: " + acnetReplies.size());
                        }
                    }

                    // yield and see if it can catch up ...
                    Thread.yield();
                    size = acnetReplies.size();
                }

                // none examined for 90 seconds
                if (size != 0 &&
                    lastAcnetReplyExamined != 0 &&
                    (System.currentTimeMillis()-lastAcnetReplyExamined)>(90*1000) &&
                    !sentAcnetReplyLocked)
                {
                    //  enough locked times to not be an artfact
                    if (++countAcnetReplyLocked > 3)
                    {
                        // Once sent, later checks fall to the else branch and only reset the
                        // counter.
                        sentAcnetReplyLocked = true;


                        System.out.println("checkAcnetRepyAlive, " + this);
                        Monitor.alertEngineMail("LockedAcnetReply, " + acnetName,
                                                "dump the stacks, size: " + acnetReplies.size() +
                                                ", last: " + new Date(lastAcnetReplyExamined) +
                                                ", now: " + new Date() +
                                                ", lastQueued: " + new Date(lastAcnetReplyQueued));

                        //  only 5 per dae session
                        if (++numThreadDump <= 5)
                        {
                            (new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    Thread.currentThread().setName("DumpThreads");

                                    try {
                                        ThreadDump.doIt();

                                        //  write a file to show if problem is replier or incoming
                                        DataAcquisitionSupport.localFileEnginePools("LockedAcnetReply_" + acnetName);
                                    }
                                    catch (Exception e) {
                                        System.out.println("JavaAcnetConnection: replyFull update, " +
                                                           "cannot create a file " + e);
                                    }
                                }
                            })).start();
                        }
                    }
                }
                else countAcnetReplyLocked = 0;

                // Tests the current reply thread held by the connection, which may be a different
                // object from this observer.
                if (connectionReplyThread.isAlive() || requestorIsStopping) {
                    return;
                }

                //  repair this, but tell someone
                ++numConnectionReplyThreadDeath;
                lastConnectionReplyThreadDeath = acnetName + ", " + new Date ();

                // The replacement thread has the same name as the one created by the first
                // request.
                connectionReplyThread = new AcnetReplyDispatchThread();
                connectionReplyThread.setName(acnetName + "_ReplyThread");
                connectionReplyThread.start();

                // first time only flag
                if (!sentReplyThreadDeath)
                {
                    // The death alert and its dump go out only the first time per connection;
                    // later restarts are only counted.
                    sentReplyThreadDeath = true;

                    System.out.println("thread death, " + this);
                    Monitor.alertEngineMail("ReplyThreadDeath " + acnetName, "check dump");

                    //  only 5 per dae session
                    if (++numThreadDump <= 5)
                    {
                        (new Thread(new Runnable()
                        {
                            public void run()
                            {
                                Thread.currentThread().setName("DumpThreads");

                                try {
                                    ThreadDump.doIt();

                                    //  write a file to show if problem is replier or incoming
                                    DataAcquisitionSupport.localFileEnginePools("ReplyThreadDeath_" + acnetName);
                                }
                                catch (Exception e) {
                                    System.out.println("JavaAcnetConnection: replyThreadDeath, update, " +
                                                       "cannot create a file " + e);
                                }
                            }
                        })).start();
                    }
                }
            }
        }

        /**
         * Cancels every request this connection owns and then sets requestorHasStopped so the run
         * loop ends. The first call does the work and later calls return at once.
         */
        public void requestorStop()
        {
            if (requestorIsStopping) return;
            requestorIsStopping = true;

            AcnetSendRequest sr = null;

            for (int n=0; n < ACNET_MAX_REQUESTS; ++n)
            {
                // Slots owned by other connections, or by none, are left alone.
                if (acnetRequestConnections[n] == null ||
                    acnetRequestConnections[n] != JavaAcnetConnection.this)
                    continue;

                sr = acnetRequests[n];
                if (sr == null) continue;

                sr.cancelAcnetRequest();
            }

            requestorHasStopped = true;
        }

        /**
         * Wakes the reply dispatcher early; a failing signal is only printed.
         */
        protected void putReply()
        {
            try {
                sig.signal();
            }
            catch (Exception e) {
                System.out.println("putReply signal error: " + e);
            }
        }

        /**
         *  run loop
         */
        protected void acnetReplyDispatcher()
        {
            JavaAcnetHeader ah = null;

            if (requestorIsStopping) {
                Thread.yield();
                return;
            }

            int index = -1;

            try {
                while (acnetReplies.size() != 0)
                {
                    // client loop, just keep looping
                    AcnetReplyReceived arr = null;

                    synchronized (acnetReplies)
                    {
                        // The continue goes back to the loop test, so an emptied queue ends the
                        // drain.
                        if (acnetReplies.size() == 0) continue;

                        try {
                            arr = acnetReplies.remove(0);

                            if (arr == null) continue;
                        }
                        catch (Exception e) {
                            lastAcnetReplyRemoveElementProblem = e.toString() + ", " + new Date();
                            ++numAcnetReplyRemoveElementProblems;
                            continue;
                        }
                    }

                    lastAcnetReplyExamined = System.currentTimeMillis();

                    // For daemon replies this is already the local id, as connectionQueueReply
                    // rewrote it.
                    index = arr.acnetHeader.getMessageId();

                    //  log it
                    if (index < 0 || index >= ACNET_MAX_REQUESTS) {
                        System.out.println("JavaAcnetConnection, " +
                                           "illegal msgId: " +
                                           index + " from " + arr.acnetHeader);
                        ++numIllegalMsgId;
                        index = 0; // zero it
                    }

                    ah = acnetRequestHeaders[index];

                    ++numReceivedReplies;
                    replyBugCheck = 1;

                    if (index == 0 || !isAcnetRequestStillActive[index] ||
                        !ah.isValidReplyForRequest(arr.acnetHeader)) {
                        if (classBugs || bugs) {
                            System.out.println("JavaAcnetConnection, " +
                                               "Dispatcher: Throwing reply away " + arr.acnetHeader);
                        }

                        // A discarded multiple reply is cancelled so the sender stops streaming
                        // replies to a dead id.
                        if (arr.acnetHeader.isMult()) {
                            arr.acnetHeader.sendCancel();
                        }

                        replyBugCheck = 2;
                        ++numRepliesDiscarded;
                    }
                    else {
                        // queue up for replyer
                        AcnetSendRequest sr = null;

                        sr = acnetRequests[index];

                        // The slot passed the checks but has no bound request, so the reply is
                        // discarded in the same way.
                        if (sr == null) {
                            if (classBugs || bugs) {
                                System.out.println("JavaAcnetConnection, Dispatcher: Throwing reply away " +
                                                   arr.acnetHeader);
                            }

                            if (arr.acnetHeader.isMult()) {
                                arr.acnetHeader.sendCancel();
                            }

                            replyBugCheck = 3;

                            ++numRepliesDiscarded;
                            continue;
                        }

                        // reply receive for known request, do it ...
                        replyBugCheck = 10;

                        // reset timeout after each real replay
                        if (arr.replyLength != 0 ||
                            arr.acnetHeader.getStatus() != AcnetErrors.ACNET_PEND)
                        {
                            // An empty reply with status ACNET_PEND is not counted. timeLastReply,
                            // numberReplies and numberConsecutiveTimeouts stay unchanged, so the
                            // timeout keeps running.
                            sr.timeLastReply = arr.timeReplyReceived;
                            sr.numberReplies++;
                            sr.numberConsecutiveTimeouts = 0;
                        }

                        // if ethernet all replied from node
                        if (ah.isMulticastDestination() &&
                            arr.acnetHeader.getStatus() < 0) {
                            // ignore until addr in hdr ...
                            continue;
                        }

                        // reply receive -- client's
                        replyBugCheck = 11;

                        // The handler's result decides what follows: false cancels a
                        // multiple-reply stream while the local id stays allocated, and true may
                        // release the id.
                        boolean isDone = sr.acnetReply.get().
                            replyReceive(arr.acnetHeader,
                                          arr.replyBuffer, arr.replyLength,
                                          arr.timeReplyReceived);

                        // performance stats
                        long ixDelt = System.currentTimeMillis()-lastAcnetReplyExamined;
                        // Example: a handler call that takes 650 ms after an old peak of 400 ms
                        // sets the new peak, and since 650 is over 500 the header is printed.
                        if (ixDelt > longestReplyExamination)
                        {
                            longestReplyExamination =
                                System.currentTimeMillis()-lastAcnetReplyExamined;

                            //  dump what it takes
                            if (longestReplyExamination > 500) {
                                try {
                                    System.out.println("JavaAcnetConnection, longestReplyExamination: " +
                                                       longestReplyExamination);
                                    System.out.println("JavaAcnetConnection, longestReplyExamination: " +
                                                       arr.acnetHeader.toString());
                                    System.out.println("JavaAcnetConnection, longestReplyExamination: " +
                                                       arr.acnetHeader.toString());
                                }
                                catch (Exception e) {
                                    System.out.println("ACWhoops");
                                }
                            }
                        }

                        replyBugCheck = 12;

                        if (!isDone) {
                            // do not continue on multiple
                            if (arr.acnetHeader.isMult()) {
                                arr.acnetHeader.sendCancel();
                            }
                        }

                        //  active, not too late
                        else if (isAcnetRequestStillActive[index]) {
                            //  cancel the pending timeouts ...
                            if (!ah.isMult() ||
                                !arr.acnetHeader.isMult() ||
                                arr.acnetHeader.getStatus() == AcnetErrors.ACNET_ENDMULT)
                            {
                                // When the handler is done and the id is still active, the local
                                // request is released unless it is a multiple-reply stream that
                                // continues. ACNET_ENDMULT on a multiple reply also releases it.
                                sr.killAcnetRequest(arr.acnetHeader);
                            }
                        }

                        // Counted whether or not the id was released.
                        ++numRepliesCompleted;
                        replyBugCheck = 14;
                        continue;
                    }
                }

                // handle the timeouts ...
                replyBugCheck = 50;

                long timeNow = System.currentTimeMillis();
                // Runs at most once per 100 ms, however often signals wake the loop.
                if ((timeNow-lastReplyTimeoutCheck) >= TIMER_REPLIES)
                {
                    lastReplyTimeoutCheck = timeNow;

                    AcnetSendRequest sr = null;

                    for (int n=0; n < ACNET_MAX_REQUESTS; ++n)
                    {
                        if (acnetRequestConnections[n] != JavaAcnetConnection.this) {
                            continue;
                        }

                        sr = acnetRequests[n];
                        if (sr == null) continue;

                        if (!sr.isTimeoutEnabled) {
                            continue;
                        }

                        //  for one reply, only check before or no reply
                        if (sr.numberReplies > 0 && !sr.isTimeoutMany) {
                            continue;
                        }

                        replyBugCheck = 51;
                        // A timeout needs both a silence of at least timeoutMillisecs since the
                        // last reply and at least that long since the last timeout. Example, 1000
                        // ms: timeouts fire at about 1000 and 2000 ms; a reply at 1500 ms moves
                        // the next one to about 2500 ms and resets the count.
                        if ((timeNow-sr.timeLastReply) >= sr.timeoutMillisecs) {
                            if ((timeNow-sr.timeLastTimeout) >= sr.timeoutMillisecs) {
                                sr.timeLastTimeout = timeNow;
                                sr.numberConsecutiveTimeouts++;
                                ++numReplyTimeouts;

                                replyBugCheck = 52;

                                // The handler gets the count of consecutive timeouts, the
                                // milliseconds since the last reply and the request; true cancels
                                // the request.
                                boolean isTimeoutDone =
                                    sr.acnetReply.get().
                                    replyTimeout(sr.numberConsecutiveTimeouts,
                                                  sr.timeLastTimeout-sr.timeLastReply,
                                                  sr);

                                replyBugCheck = 53;

                                if (isTimeoutDone) {
                                    sr.cancelAcnetRequest();
                                }

                                replyBugCheck = 54;
                            }
                        }
                    }
                }

                replyBugCheck = 100;

                // putReply ends this wait early.
                sig.waitForSignal(TIMER_REPLIES);

                replyBugCheck = 101;
            }
            catch (Exception e) {
                //  always dump this
                Thread.dumpStack();

                e.printStackTrace();

                System.out.println("JavaAcnetConnection, " +
                                   "replyBugCheck is " +
                                   replyBugCheck +
                                   ", numReplyExceptions is " +
                                   numReplyExceptions + ", " + e);
                e.printStackTrace();

                // Each exception writes a separate file named with the engine, connection and
                // time.
                PrintWriter out = Monitor.daePrintWriter("acnet", DAEStatus.getLocalEngine().name() +
                                                         "_AcnetReplyX_" + acnetName + "_" + new Date());

                ++numReplyExceptions;

                out.println("replyBugCheck is " +
                            replyBugCheck +
                            ", numReplyExceptions is " +
                            numReplyExceptions);
                e.printStackTrace(out);
                out.flush();

                out.println("Header: " + ah);
                out.close(); // force it to disk

                //  stop the requestor after too many exceptions
                if (numReplyExceptions > 10) {
                    System.out.println("JavaAcnetConnection, stopping on excessive reply errors: " + this);
                    requestorStop();
                }
                    
            }
        }
    }

    /**
     *  Reply received local capture
     */
    private class AcnetReplyReceived
    {
        /**
         * Copy of the reply's user data, so the network buffer can be reused once the reply is
         * queued.
         */
        private byte[] replyBuffer;
        private int replyLength;
        private JavaAcnetHeader acnetHeader;
        private long timeReplyReceived;

        /**
         * Copies uLen bytes starting at offset 18 of the packet buffer and records the arrival
         * time used later for timeout bookkeeping.
         */
        public AcnetReplyReceived(JavaAcnetHeader acnetHeader, byte[] uBa, int uLen)
        {
            this.acnetHeader = acnetHeader;
            this.replyLength = uLen;

            this.replyBuffer = new byte[replyLength];

            if (replyLength > 0)
            {
                JavaAcnetHeader.copyAcnetUserMessage(
                                    uBa, 18, this.replyBuffer, 0, uLen);
            }

            timeReplyReceived = System.currentTimeMillis();
        }

        public String toString() {
            return "AcnetReplyReceived: len " +
                replyLength + " 1st 4 bytes: " +
                replyBuffer[0] + " " + replyBuffer[1] + " " +
                replyBuffer[2] + " " + replyBuffer[3] +
                "  hdr: " + acnetHeader + " at: " +
                new Date(timeReplyReceived);
        }
    }

    /**
     *  Send request container
     */
    public class AcnetSendRequest implements AcnetConnection.AcnetSendRequest
    {
        /**
         * The pool id bound to this request; 0 means none was allocated or it has been released,
         * since killAcnetRequest sets it back to 0.
         */
        private int requestId;

        /**
         * Atomic so that a handler swapped by setReplyHandler on one thread is seen by the
         * dispatcher thread.
         */
        private AtomicReference<AcnetReply> acnetReply = new AtomicReference<AcnetReply>();

        /**
         * Set by transmit and cleared by requestFailed; flushAcnetRequest only sends a cancel when
         * it is true.
         */
        private boolean isSendRequestOk;
        /**
         * Nonzero after a failure in construction or sending; transmit then returns false without
         * sending.
         */
        private int sendRequestStatus;

        // timers
        private boolean isTimeoutEnabled;
        private boolean isTimeoutMany;

        // these three used to calc last reply and next timeouts
        private long timeOfRequest;
        /**
         * Time transmit began, used for the send-duration statistic.
         */
        private long timeOfRequestTransmit;
        private long timeOfRequestTransmitComplete;

        //timers and counters for timer thread
        private long timeLastReply;
        /**
         * Time of the last timeout; it starts at the request time, so the first timeout is
         * measured from creation.
         */
        private long timeLastTimeout;
        private int timeoutMillisecs;
        private int numberReplies;
        private int numberConsecutiveTimeouts;

        //  the important bits
        private JavaAcnetHeader sendRequestHeader;
        /**
         * The caller's buffer is kept by reference and read at transmit time, so it must not be
         * changed before then.
         */
        private byte[] sendRequestBuffer;
        private int sendRequestLength;
        private int sendRequestOffset;

        /**
         * Destination task name as given by the caller.
         */
        private String taskName;

        /**
         * Resolves the destination node name to a trunk and node, then builds as below.
         */
        public AcnetSendRequest(String destNode, String destName,
                                 byte[] uBa, int uLen, int uOff,
                                 boolean isUSM, boolean mult,
                                 AcnetReply acnetReply,
                                 boolean isTimeoutEnabled, boolean isTimeoutMany, int timeoutMillisecs)
        {
            this(AcnetWrite.getAcnetTrunkNode(destNode),
                 destName,  uBa, uLen, uOff, isUSM, mult, acnetReply,
                 isTimeoutEnabled, isTimeoutMany, timeoutMillisecs);
        }

        /**
         * Element 0 is the trunk, element 1 the node.
         */
        public AcnetSendRequest(short[] trunkNode, String destName,
                                 byte[] uBa, int uLen, int uOff,
                                 boolean isUSM, boolean mult,
                                 AcnetReply acnetReply,
                                 boolean isTimeoutEnabled, boolean isTimeoutMany, int timeoutMillisecs)
        {
            this(trunkNode[0], trunkNode[1], destName,
                 uBa, uLen, uOff, isUSM, mult, acnetReply,
                 isTimeoutEnabled, isTimeoutMany, timeoutMillisecs);
        }

        /**
         * Allocates a pool id, fills that slot's header and binds the slot to this request and
         * connection, creating the reply thread if needed. Failures do not throw: requestFailed
         * records a status, and transmit then returns false.
         */
        public AcnetSendRequest(short trunk, short node, String destName,
                                 byte[] uBa, int uLen, int uOff,
                                 boolean isUSM, boolean mult,
                                 AcnetReply acnetReply,
                                 boolean isTimeoutEnabled, boolean isTimeoutMany, int timeoutMillisecs)
        {
            this.taskName = destName;
            requestId = 0;
            sendRequestStatus = 0;

            // Rejected only when both are negative; requestFailed then runs with id 0, which is
            // counted as a release of an id not in use, with no stack trace.
            if (node < 0 && trunk < 0) {
                lastBadSendRequestNode = "no such trunk.node: " + trunk + "." + node;
                ++numBadSendRequestNode;
                ++numRequestFailedBadNode;
                requestFailed(-7679);
                return;
            }

            this.acnetReply.set(acnetReply);

            this.isTimeoutEnabled = isTimeoutEnabled;
            this.isTimeoutMany = isTimeoutMany;

            // All timers start at one instant, so timeouts count from creation until the first
            // reply.
            timeOfRequest =
                timeOfRequestTransmit =
                timeOfRequestTransmitComplete =
                timeLastReply = timeLastTimeout =
                System.currentTimeMillis();

            this.numberConsecutiveTimeouts = 0;

            this.timeoutMillisecs = timeoutMillisecs;
            this.numberReplies = 0;

            this.sendRequestBuffer = uBa;
            this.sendRequestLength = uLen;
            this.sendRequestOffset = uOff;

            if (!isValidConnection) {
                if (classBugs || bugs) {
                    System.out.println("JavaAcnetConnection, Request failed on invalid connection");
                }
                ++numRequestFailedInvalidConnection;
                requestFailed(AcnetErrors.ACNET_NOT_CONNECTED);
                return;
            }

            // gets a request id not currently in use and binds it
            // in acnetRequests so the reply can be matched

            // LOCK QUEUE OBJ
            synchronized (acnetNextRequestId)
            {
                // An empty pool leaves id 0, which leads to the exhaustion path below.
                if (acnetNextRequestId.size() == 0) {
                    ++numSendReqIdQueueEmpty;
                    System.out.println("JavaAcnetConnection, request queue id empty, " +
                                       "now is: " +
                                       acnetNextRequestId.size());
                    requestId = 0;
                }
                else
                {
                    requestId =
                        acnetNextRequestId.remove(0).intValue();

                    //  reset request id if getting zero
                    if (requestId == 0) {
                        do {
                            ++numSendReqIdZeroDiscard;
                            System.out.println("JavaAcnetConnection, " +
                                               "throwing away acnetNextRequestId of 0");
                            Thread.dumpStack();
                            requestId =
                                acnetNextRequestId.remove(0).
                                intValue();
                        } while (requestId == 0);
                    }

                    //  check
                    if (!isAcnetRequestInUse[requestId])
                    {
                        //  selected, cannot use
                        isAcnetRequestInUse[requestId] = true;

                        isAcnetRequestStillActive[requestId] = true;

                        //  bind it
                        acnetRequestConnections[requestId] =
                            JavaAcnetConnection.this;
                    }
                    else {
                        System.out.println("locating next ACNET request " +
                                           "id error, requestId: " + requestId);
                        System.out.println("\t" +
                                           acnetRequests[requestId].acnetReply.get().
                                           requestDescription() + " " +
                                           new Date(acnetRequests[requestId].timeOfRequest) +
                                           ", inuse " +
                                           isAcnetRequestInUse[requestId] +
                                           ", active " +
                                           isAcnetRequestStillActive[requestId] +
                                           "\r\n\t" +
                                           acnetRequestHeaders[requestId] +
                                           ", valid: " +
                                           acnetRequests[requestId].acnetReply.get().
                                           isRequestValid(acnetRequests[requestId]));

                        //  adjust/on-the-fly
                        ++numSendLocReqIdErr;
                        requestId =
                            acnetNextRequestId.remove(0).
                            intValue();

                        //  retry once with the next id
                        if (requestId == 0) {
                            System.out.println("retrying next ACNET request " +
                                               "id, got: " + requestId);
                        }
                        else if (!isAcnetRequestInUse[requestId]) {
                            isAcnetRequestInUse[requestId] = true;
                            isAcnetRequestStillActive[requestId] = true;
                            acnetRequestConnections[requestId] =
                                JavaAcnetConnection.this;
                        }
                        else {
                            System.out.println("retrying next ACNET request " +
                                               "id, but already in use");
                            System.out.println("\t" +
                                               acnetRequests[requestId].
                                               acnetReply.get().
                                               requestDescription() +
                                               " " +
                                               new Date(acnetRequests[requestId].
                                                        timeOfRequest) +
                                               ", inuse " +
                                               isAcnetRequestInUse[requestId] +
                                               ", active " +
                                               isAcnetRequestStillActive[requestId] +
                                               "\r\n\t" +
                                               acnetRequestHeaders[requestId] +
                                               ", valid: " +
                                               acnetRequests[requestId].acnetReply.get().
                                               isRequestValid(acnetRequests[requestId]));

                            //  failure
                            requestId = 0;
                        }
                    }
                }
            }

            // uh oh?
            if (requestId == 0)
            {
                String m = "JavaAcnetConnection, Request failed on resource exhaustion";
                if (classBugs || bugs) {
                    System.out.println(m);
                }

                System.out.println("ACNET out of memory, acnetNextRequestId " +
                                   "now at " + acnetNextRequestId.size()
                                   );

                // let's have one every 10 minutes if really broke
                if (System.currentTimeMillis()-lastComplaintFile > (600*1000L)) {
                    lastComplaintFile = System.currentTimeMillis();
                    dumpRequests("acnet", "OutOfMemory");
                }

                ++numRequestFailedNoLocalMemory;
                // really an indication of resource exhaustion
                requestFailed(-511);

                ++numSendOutOfMemory;
                return; // exhausted
            }                

            // The slot's pooled header is reused; every field the send needs is set again here.
            sendRequestHeader = acnetRequestHeaders[requestId];
            sendRequestHeader.setRequestUnused();

            // set message type, for possible usm
            sendRequestHeader.setRequestMessageType(isUSM, mult);
            sendRequestHeader.setRequestDestinationNode(node);
            sendRequestHeader.setRequestDestinationTrunk(trunk);
            sendRequestHeader.setDestinationName(destName.toUpperCase());
            // The cast keeps only the low 8 bits with sign: task id 200 becomes byte -56, then
            // short -56.
            sendRequestHeader.setTaskId((short) ((byte) acnetTaskId));

            // this sets the bytes
            sendRequestHeader.setMessageId((short) requestId);

            // bind it to this message
            acnetRequests[requestId] = this;

            // create reply thread?
            if (connectionReplyThread == null)
            {
                // Checked again under the table lock so two concurrent first requests do not start
                // two reply threads.
                synchronized (acnetConnectionTable)
                {
                    if (connectionReplyThread == null)
                    {
                        try {
                            connectionReplyThread =
                                new AcnetReplyDispatchThread();

                            connectionReplyThread.setName(acnetName +
                                                          "_ReplyThread");
                            connectionReplyThread.start();
                        }
                        catch (Exception e) {
                            System.out.println("JavaAcnetConnection, creating " +
                                               "reply thread " + e);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         *  Add/change reply handler listener
         */
        public void setReplyHandler(AcnetReply r)
        {
            acnetReply.set(r);
        }

        /**
         *  transmit done here
         */
        public boolean transmit()
        {
            timeOfRequestTransmit = System.currentTimeMillis();

            if (sendRequestStatus != 0) {
                return false;
            }

            boolean isUSM = sendRequestHeader.isUsm();
            if (isUSM) {
                ++numSentUsms;
            }
            else {
                ++numSentRequests;
            }

            isSendRequestOk = true;

            int sts =
                AcnetWrite.acnetSendPacket(sendRequestHeader,
                                            sendRequestBuffer,
                                            sendRequestLength,
                                            sendRequestOffset);

            if (sts != 0) {
                ++numRequestFailedAcnetSendPacket;

                System.out.println("JavaAcnetConnection, sendPacket error: " +
                                   Integer.toHexString(sts&0xffff));
                requestFailed(sts); // clean up
            }
            else if (isUSM) {
                killAcnetRequest(sendRequestHeader);
            }

            //  stat's stuff
            timeOfRequestTransmitComplete = System.currentTimeMillis();

            if ((timeOfRequestTransmitComplete-timeOfRequestTransmit) > longestSendRequest)
            {
                longestSendRequest =
                    timeOfRequestTransmitComplete-timeOfRequestTransmit;

                longestSendRequestString = ", ms: " + longestSendRequest +
                    ", aHdr: " + sendRequestHeader + ", len: " + sendRequestLength +
                    ", at: " + new Date(timeOfRequestTransmit);
            }

            return isSendRequestOk;
        }

        /**
         *  dump request buffer (don't cling to the ptr)
         */
        public String dumpRequestBuffer()
        {
            StringBuffer sb = new StringBuffer();

            if (sendRequestBuffer == null) {
                return sb.toString();
            }

            for (int n=0; n < sendRequestLength; ++n)
            {
                int ch = (int) sendRequestBuffer[n];
                ch &= 0xff;
                sb.append(n + ": " + Integer.toHexString(ch) + ", ");
                if ((n+1)%10 == 0) {
                    sb.append("\r\n");
                }
            }

            return sb.toString();
        }

        /**
         *  diagnostic
         */
        public String toString()
        {
            String node = null;

            try {
                node = AcnetNodeInfo.
                    nodeName(acnetRequestHeaders[requestId].getDestinationTrunk(),
                             acnetRequestHeaders[requestId].getDestinationNode());
            }
            catch (Exception e) {
            }

            if (isSendRequestOk) {
                return "sendRequestOk: " +
                    node + ", reqid: " + requestId + ", " +
                    new Date(timeOfRequest) +
                    (getDaemonRequestId() > 0 ? ", daemon reqid:" + getDaemonRequestId() : "") +
                    ", sendTime: " +
                    (timeOfRequestTransmit-timeOfRequest) +
                    ", " +
                    (timeOfRequestTransmitComplete-timeOfRequestTransmit);
            }
            else {
                return "sendRequestFail, reqid: " +
                    requestId + ", " + AcnetError.acnetHexStatus(sendRequestStatus) +
                    "destination: " + node;
            }
        }

        public int getRequestId()
        {
            return requestId;
        }

        /**
         *  As known to the acnet daemon
         */
        public int getDaemonRequestId()
        {
            return requestsByJavaId[requestId];
        }

        public long getTimeOfRequest()
        {
            return timeOfRequest;
        }

        public long getTimeLastReply()
        {
            return timeLastReply;
        }

        public boolean isSendRequestOk()
        {
            return isSendRequestOk;
        }

        public int getSendRequestStatus()
        {
            return sendRequestStatus;
        }

        /**
         *  Queue up the reply for the client object dispatcher to
         *  find and later service
         */
        protected void requestQueueReply(JavaAcnetHeader ah, byte[] uBa, int uLen)
        {
            AcnetReplyReceived arr =
                new AcnetReplyReceived(ah, uBa, uLen);

            //  doNotQ sends
            if (doNotQueueAcnetReplyLocked)
            {
                int size = acnetReplies.size();
                if (size >= 100) return;

                //  cancel lock
                System.out.println("RequestQueueReply, " +
                                   "unlocking replies for " + this);
                doNotQueueAcnetReplyLocked = false;
            }

            synchronized (acnetReplies) {
                acnetReplies.add(arr);
            }

            // high mark
            if (acnetReplies.size() > highQueuedReplies) {
                highQueuedReplies = acnetReplies.size();
            }

            // Read by the locked-reply alert.
            lastAcnetReplyQueued = System.currentTimeMillis();
        }

        /**
         *  failed between original accept and now
         */
        private void requestFailed(int sts)
        {
            killAcnetRequest(acnetRequestHeaders[requestId]);

            isSendRequestOk = false;
            sendRequestStatus = sts;
        }

        /**
         *  cancel an active request and done() will follow
         */
        public int cancelAcnetRequest()
        {
            int sts = flushAcnetRequest();

            ++numRequestsCancelled;

            return sts;
        }

        /**
         * Returns 0 on success, ACNET_NOT_CONNECTED for a connection that is not valid,
         * ACNET_NO_SUCH for id 0, a failed send or another owner, or the status of the cancel
         * sent. A failed send whose slot this connection still owns is released and returns 0.
         */
        int flushAcnetRequest()
        {
            int sts = 0;

            if (!isValidConnection) {
                return AcnetErrors.ACNET_NOT_CONNECTED;
            }

            //  check if stuff is valid
            if (requestId == 0 || !isSendRequestOk ||
                (acnetRequestConnections[requestId] != null &&
                 acnetRequestConnections[requestId] != JavaAcnetConnection.this))
            {
                if (requestId == 0) {
                    if (classBugs || bugs) {
                        System.out.println("JavaAcnetConnection, " +
                                           "Flush: requestId: " +
                                           requestId + ", isSendRequestOk: " +
                                           isSendRequestOk +
                                           ", acnetRequestConnections[requestId]: " +
                                           acnetRequestConnections[requestId] +
                                           ", this: " + this);
                    }
                    ++numFlushReqIdZero;
                }
                else if (!isSendRequestOk) {
                    if (classBugs || bugs) {
                        System.out.println("JavaAcnetConnection, " +
                                           "Flush: sendRequest not ok: " + this);
                    }

                    ++numFlushSendReqFailed;

                    // failed but owned, so free
                    if (acnetRequestConnections[requestId] != null &&
                        acnetRequestConnections[requestId] ==
                        JavaAcnetConnection.this) 
                    {
                        if (classBugs || bugs) {
                            System.out.println("JavaAcnetConnection, " +
                                               "Flush: kill sendRequest not ok: " +
                                               this);
                        }

                        killAcnetRequest(acnetRequestHeaders[requestId]);
                        return 0;
                    }
                }
                else {
                    if (classBugs || bugs) {
                        System.out.println("JavaAcnetConnection, " +
                                           "Flush: not owner of request");
                    }
                    ++numFlushNotOwner;
                }

                return AcnetErrors.ACNET_NO_SUCH;
            }
            
            //  ok, really in use and still ok
            if (isAcnetRequestStillActive[requestId])
            {
                if (acnetRequestHeaders[requestId].isMult())
                {
                    //  kill first
                    isAcnetRequestStillActive[requestId] = false;

                    //  cancel it
                    sts = acnetRequestHeaders[requestId].sendCancel();
                }
                else
                {
                    //  cancel only if no reply yet
                    if (numberReplies == 0) {
                        sts = acnetRequestHeaders[requestId].sendCancel();
                    }
                }

                killAcnetRequest(acnetRequestHeaders[requestId]);
            }
            else {
                if (classBugs || bugs) {
                    System.out.println("JavaAcnetConnection, Flush: request no longer active");
                }
            }

            //  let's give up in case of error too
            return sts;
        }

        /**
         *  request is dead, locked for accept and recovery
         */
        void killAcnetRequest(JavaAcnetHeader ah)
        {
            // LOCK QUEUE OBJ
            synchronized (acnetNextRequestId)
            {
                Integer acnetRequestId = new Integer(requestId);
                if (requestId != 0) {
                }

                // not in use
                if (!isAcnetRequestInUse[requestId])
                {
                    ++numKillAcnetRequestNotInUse;
                    lastKillAcnetRequestNotInUse = "aHdr: " + ah;

                    // not marked as zero (no zero allowed)
                    if (requestId != 0 && !isDisconnecting &&
                        !replierIsStopping && !requestorIsStopping)
                    {
                        Thread.dumpStack();
                    }
                }
                else {
                    if (requestId == 0) {
                        ++numNextRequestIdAddZero;
                    }
                    else {
                        //  the id was already released to the queue
                        if (acnetNextRequestId.contains(acnetRequestId)) {
                            ++numNextRequestIdAddAlready;
                            System.out.println("JavaAcnetConnection, " +
                                               "killAcnetRequest already " +
                                               "released id: " + requestId);
                            if (System.currentTimeMillis()-lastComplaintFile >
                                (600*1000L))
                            {
                                lastComplaintFile = System.currentTimeMillis();
                                dumpRequests("acnet",
                                             "AlreadyReleasedId_" + requestId);

                                Monitor.alertEngineMail("JavaAcnetConnection, " +
                                                        acnetName,
                                                        "AlreadyReleased, id: " +
                                                        requestId);
                            }
                            Thread.dumpStack();
                        }
                        else {
                            // adds it back in queue
                            isAcnetRequestInUse[requestId] = false;
                            isAcnetRequestStillActive[requestId] = false;
                            acnetRequests[requestId] = null;
                            acnetRequestConnections[requestId] = null;

                            acnetNextRequestId.add(new Integer(requestId));

                            synchronized (requestsByDaemonId)
                            {
                                // Looks up the daemon id through requestsByJavaId; a 0 there means
                                // there was no mapping.
                                requestsByDaemonId.remove(requestsByJavaId[requestId]);
                                requestsByJavaId[requestId] = 0;
                            }
                        }
                    }
                }
            }

            //  purge the replies which might be here
            if (requestId != 0) {
                // Done after the id lock is released and before requestId is reset, because
                // purgeReplyList matches on it.
                purgeReplyList();
            }

            requestId = 0;
        }

        /**
         * Removes queued replies carrying this request's id, counting each one; daemon replies
         * carry the local id by now, so this works in both modes.
         */
        void purgeReplyList()
        {
            //  purge the replies which might be here
            synchronized (acnetReplies)
            {
                AcnetReplyReceived arr = null;

                for (Iterator iter = acnetReplies.iterator(); iter.hasNext(); )
                {
                    arr = (AcnetReplyReceived) iter.next();

                    //  if it is the same id, purge and tell somebody
                    if (arr.acnetHeader.getMessageId() == requestId) {
                        ++numRepliesPurged;
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     *  Static method to support direct configuration enquiry
     */
    protected static String dumpAcnetPool(
        boolean acnetRequestStats, boolean acnetPriorUseStat,
        boolean acnetEntryStats, boolean acnetStats,
        boolean poolRequestStats,
        boolean poolAcnetStats, boolean poolStats,
        boolean snapStats, boolean pollStats,
        boolean subsStats, boolean amasStats,
        boolean tasks, boolean taskDetails,
        boolean queues, boolean queueDetails,
        boolean ctssQStats,
        boolean listener, boolean misc,
        boolean dribble, boolean daq, boolean acnetDump,
        boolean audit, boolean wrp)
    {
        if (!acnetDump) {
            return null;
        }

        return getAcnetDump(acnetEntryStats, acnetPriorUseStat);
    }

    /**
     *  Static routine to collect pool details
     */
    public static String dumpPools(
        boolean requests, boolean pools, boolean tasks,
        boolean acnetPriorUseStat, boolean acnetEntryStats,
        boolean stats, boolean queues, boolean misc)
    {
        // Uses only acnetEntryStats, acnetPriorUseStat and stats; the acnet dump always runs and
        // so always runs the stale-request sweep.
        String t = null;
        StringBuffer sb = new StringBuffer();

        sb.append("JavaAcnetConnection" +
                  "[entries]" +
                  "[empty]" +
                  "[stats]" +
                  "\r\n");

        //  acnet
        t = getAcnetDump(acnetEntryStats, acnetPriorUseStat);
        sb.append(t);

        if (stats) {
            sb.append(reportStatistics());
        }

        sb.append("\r\n");
        return sb.toString();
    }
}
