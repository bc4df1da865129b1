/*
 * Combines many per-device read (typecode 3) or setting (typecode 4) requests for one front end
 * into a single ACNET request and reply. run parses the request, builds one WhatDaq per device and
 * queues it on the matching DaqPools. receiveData is then called back once per device and writes
 * each result into a shared reply buffer at a precomputed offset; once every device has reported,
 * it sends one combined reply. Live schedulers sit in a static list guarded by its own monitor,
 * which cancellation, stopConsolidating, the ping check and the reports read through copies.
 * prepareReply resets the per-cycle state and must run after the buffers are allocated and before
 * any data arrives.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.FrontEndServices;
import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as both the scheduler and the ReceiveData target of its own WhatDaqs. All six superclass
 * arguments are null, and run reads every request detail from the stored message.
 */
public class ConsolidationScheduler extends DataScheduler implements ReceiveData {

    private static final long serialVersionUID = 1L;

    /**
     * Gates the debug prints; setClassBugs also sets the inherited bugs flag.
     */
    private static transient boolean classBugs = false; // debug output

    /**
     * Global switch for the timestamp-skew check in receiveData; the per-instance
     * suppressTimeStampComplaint flag can still turn it off for one request.
     */
    private static transient boolean enableTimeStampComplaint = true;

    private static transient Date lastClearedStatistics = null;

    private static transient int numReportStatistics = 0;

    private static transient long longestSendReply = 0L;

    private static transient long longestReceiveData = 0L;

    private static transient int numStopConsolidatingCheck = 0;

    private static transient int numStopConsolidating = 0;

    private static transient int numTimeStampNotEqual = 0;

    private static transient int numSuppressTimeStampComplaint = 0;

    private static transient int numRepeatCompleted = 0;

    private static transient int nextThreadId = 0;

    private static transient String lastStopConsolidatingException = null;

    /**
     * Every scheduler that got past parsing, until it is cancelled, rejected or stopped, or until
     * a non-MULT request has sent its one reply; always lock this list before changing it.
     */
    private static transient LinkedList<ConsolidationScheduler> schedulers = new LinkedList<ConsolidationScheduler>();

    /**
     * Built by the first constructor and shared by all instances.
     */
    private static transient InfrequentReplyPingCheck infrequentReplyPingCheck = null; // ping
                                                                                      // requests
                                                                                      // if
                                                                                      // no
                                                                                      // reply

    private static transient int consolidationProtection = 0;

    private static transient int numNotLocalEngine = 0;

    private static transient int numEventFactoryBug = 0;

    private static transient int numRetdatConsolidation = 0;

    private static transient int numRetdatNotConsolidator = 0;

    private static transient int numRetdatDevices = 0;

    private static transient int numSetdatConsolidation = 0;

    private static transient int numSetdatDevices = 0;

    private static transient int numPoolProcs = 0;

    private static transient int numPoolCancels = 0;

    private static transient int numReceiveData = 0;

    private static transient int numPoolReplies = 0;

    private static transient int numNoFrontEnd = 0;

    private static transient String lastNoFrontEnd = null;

    private static transient int numOutOfSequence = 0;

    private static transient int numnumSendReplyErrorCancel = 0;

    private static transient int numSendReplyError = 0;

    private static transient Date numSendReplyErrorTime = null;

    private static transient int numUnknownTypecode = 0;

    /**
     * Read as unsigned bytes in run, so values 128 to 255 stay positive.
     */
    private int feTrunk;

    private int feNode;

    /**
     * Number of devices in the request; it sizes whatDaqs, completed and replyOffsets, and it is
     * the starting value of numWaiting.
     */
    private int numPackets;

    private DataEvent dataEvent;

    private int priority;

    private LinkedList<DaqPool> daqPools = new LinkedList<DaqPool>();

    /**
     * Reused for every cycle of a MULT request; prepareReply rewinds it instead of allocating
     * again.
     */
    private AcnetMessage reply;

    private AcnetHeader acnetHeader;

    private AcnetMessage msg;

    private byte typecode;

    private WhatDaq[] whatDaqs;

    /**
     * Byte offset of each device's slot in reply, indexed by the id that run gives each WhatDaq
     * and that receiveData gets back.
     */
    private int[] replyOffsets;

    private boolean[] completed;

    /**
     * Devices not yet reported in the current cycle; when it reaches zero the combined reply is
     * sent.
     */
    private int numWaiting;

    private int countPoolReplies = 0;

    /**
     * Timestamp of the first datum in the cycle, used as the baseline for the 100 ms skew test.
     */
    private long firstWaitingMillis = 0L;

    private int countTimeStampNotEqual = 0;

    /**
     * Reset whenever a reply is sent; more than 10 complaints before the next reply turns
     * complaints off for this instance.
     */
    private int countTimeStampNotEqualSinceReply = 0;

    private int countRepeated = 0;

    private String lastTimeStampComplaint = null;

    private boolean suppressTimeStampComplaint = false;

    private boolean multiplePacketSuppressTimeStampComplaint = false;

    /**
     * For reads this is the byte length given in the request; for settings it is the count of
     * settings doubled, at two status bytes each.
     */
    private short replySize;

    private short ftd;

    private long fromTime;

    /**
     * Time of the last reply or rejection this instance sent; stays 0 until the first one, and the
     * ping check reads it.
     */
    private long lastTime = 0L;

    private AcnetConnection pooler;

    private boolean isSetting = false;

    /**
     * Only stores its arguments and stamps the creation time; all parsing happens in run, so run
     * must be called before any other method.
     */
    public ConsolidationScheduler(AcnetHeader acnetHeader, byte typecode, AcnetMessage msg,
            AcnetConnection pooler, DaqWho who) {
        super(null, null, null, null, null, null);
        this.pooler = pooler;
        this.acnetHeader = acnetHeader;
        this.msg = msg;
        this.typecode = typecode;
        this.fromTime = System.currentTimeMillis();

        if (infrequentReplyPingCheck == null) infrequentReplyPingCheck = new InfrequentReplyPingCheck();
    }

    @Override
    public void run() {

        // The number comes from a shared static counter, so names are unique only as far as that
        // increment is.
        Thread.currentThread().setName("ConsolidationScheduler_" + (++nextThreadId));

        // Fixed header: version, trunk, node, flag byte and priority, then a length-prefixed event
        // string that is read straight from the backing array.
        byte version = msg.getNextByte();
        feTrunk = msg.getNextByte() & 0xff;
        feNode = msg.getNextByte() & 0xff;
        byte cFlag = msg.getNextByte();
        priority = msg.getNextByte();
        short eventLength = msg.getNextShort();
        int offset = msg.getIndex();
        // Checks the length before building the String. Nothing is registered yet, so
        // rejectRequest only sends status -3262.
        if (eventLength < 0 || eventLength > msg.getMessage().length - offset) {
            numEventFactoryBug++;
            rejectRequest(-3262);
            return;
        }
        // Decodes with the platform default charset and trims padding.
        String terseString = new String(msg.getMessage(), offset, eventLength).trim();

        if (classBugs) System.out.println("ConsolidationScheduler, DataEvent terseString: " + terseString + ", priority: "
                + priority + ", version: " + version + ", tc: " + typecode + ", cFlag: " + cFlag);
        try {
            dataEvent = DataEventFactory.stringToEvent(terseString);
            // A request without the MULT flag gets a one-shot event, so it is answered once.
            if (!acnetHeader.isMult()) dataEvent.setNotRepetitive();
        } catch (Exception eventException) {
            System.out.println("ConsolidationScheduler DataEventFactory, " + terseString + " " + eventException);
            numEventFactoryBug++;
            lastTime = System.currentTimeMillis();
            // Replies directly instead of calling rejectRequest, because this instance is not yet
            // in schedulers and holds no pools.
            pooler.sendReply(acnetHeader, -3262, null, 0, 0, true);
            return;
        }
        // Complaints are off for one-shot events and for delta-time events repeating every 60000
        // ms or slower. Rates of 5 or below, or of an hour or more, are only logged.
        if (!dataEvent.isRepetitive()) suppressTimeStampComplaint = true;
        if (dataEvent instanceof DeltaTimeEvent) {
            DeltaTimeEvent dte = (DeltaTimeEvent) dataEvent;
            if (dte.getRepeatRate() >= (long) (60 * 1000)) suppressTimeStampComplaint = true;
            if (dte.getRepeatRate() <= 5 || dte.getRepeatRate() >= 60 * 60 * 1000)
                System.out.println("ConsolidationScheduler, check repeat rate: " + dataEvent
                        + ", from: " + acnetHeader + ", tc: " + typecode);
        }

        // An unknown trunk and node gets the final status -7679 and is counted.
        FrontEndStatus status = FrontEndStatus.get(feTrunk, feNode, 0);

        if (status == null) {
            System.out.println("ConsolidationScheduler, no such trunk " + feTrunk + ", node "
                    + feNode + ", requestedBy: " + acnetHeader);
            numNoFrontEnd++;
            lastNoFrontEnd = "trunk: " + feTrunk + ", node: " + feNode;
            lastTime = System.currentTimeMillis();
            pooler.sendReply(acnetHeader, -7679, null, 0, 0, true);
            return;
        }

        // A front end owned by another engine is counted and dropped without sending any reply.
        if (status.getDAE() != DAEStatus.getLocalEngine()) {
            numRetdatNotConsolidator++;
            return;
        }

        // The event string was read from the raw array, so the read index is moved past it by hand
        // before the per-request fields.
        msg.setGetIndex(offset + eventLength);

        if (classBugs) System.out.println("Creating new ConsolidationScheduler for typecode " + typecode
                + " from " + acnetHeader);

        DaqPool daqPool = null;

        // Reading layout: total reply length, device count and an ftd value shared by every
        // device, then one fixed entry per device.
        if (typecode == 3) {
            numRetdatConsolidation++;
            replySize = msg.getNextShort();
            numPackets = msg.getNextShort();
            ftd = msg.getNextShort();
            if (numPackets < 0 || replySize < 0) {
                rejectRequest(-3774);
                return;
            }

            reply = new AcnetMessage(replySize);
            whatDaqs = new WhatDaq[numPackets];
            completed = new boolean[numPackets];
            replyOffsets = new int[numPackets];

            int replyIndex = 0;
            byte[] setting = new byte[8];
            // Once a pool reports no service support, lookups stop, and every later device is
            // queued on that same pool.
            int getService = 1;

            // Sets numWaiting and clears completed before any WhatDaq can call back.
            prepareReply(); // init from scratch

            // Registers before queuing, so stopConsolidating and the ping check can see the
            // request and rejectRequest can remove it.
            synchronized (schedulers) {
                schedulers.add(this);
            }

            if (classBugs) System.out.println("consolidating, number requests: " + numPackets);

            for (int i = 0; i < numPackets; i++) {
                numRetdatDevices++;
                int deviceIndex;
                int propertyIndex;
                // Low 24 bits are the device index and the top 8 bits are the property, with a
                // signed shift; for example, 0x0C000123 gives device 291 and property 12.
                int dip = msg.getNextInt();
                deviceIndex = dip & 0x00ffffff;
                propertyIndex = dip >> 24;
                msg.getNextBytes(setting, 8);
                int size = msg.getNextShort();
                short rate = msg.getNextShort();
                // Each slot needs 2 status bytes plus the data. With replyIndex 10, size 6 and
                // replySize 16, 10 + 2 + 6 = 18 is over 16, so the request is rejected.
                if (size < 0 || replyIndex + 2 + size > replySize) {
                    rejectRequest(-3774);
                    return;
                }

                // The loop index i becomes the id that receiveData uses to find completed[i] and
                // replyOffsets[i].
                whatDaqs[i] = new WhatDaq(deviceIndex, propertyIndex, "CNSLDATR", feTrunk, feNode, 0, size,
                        rate, 0, 1, consolidationProtection, setting, ftd, 0, i, this, this, null);

                if (classBugs) System.out.println("consolidating " + whatDaqs[i]);

                if (getService != 0) {
                    // Looks up a reading pool (last argument false) for this device's service on
                    // the front end.
                    daqPool = DaqPool.getPool(feTrunk, feNode, FrontEndServices.serviceId(whatDaqs[i]),
                            dataEvent, false);
                    if (daqPool == null) {
                        System.out.println("ConsolidationScheduler checkService, no pool, trunk "
                                + feTrunk + ", node " + feNode + ", di: " + deviceIndex + ", pi: "
                                + propertyIndex + ", from: " + acnetHeader);
                        rejectRequest(-3518);
                        return;
                    }
                    if (!daqPool.supportsServices()) getService = 0;
                    // Each distinct pool is kept once, so the processing, cancel and report loops
                    // visit it one time.
                    if (!daqPools.contains(daqPool)) daqPools.add(daqPool);
                }
                replyOffsets[i] = replyIndex;
                // Odd sizes are padded, so size 3 takes 2 + 4 = 6 bytes and the next slot starts 6
                // bytes later.
                if ((size & 0x01) != 0) size++; // pad replyByte
                replyIndex += size + 2;
                // daqPool is the pool just found, or the reused one once lookups have stopped.
                daqPool.insertUserRequest(whatDaqs[i], priority);

            }
        } else if (typecode == 4) {
            numSetdatConsolidation++;
            isSetting = true;

            // Setting layout: a flags word, the setting count, then per setting an 8-byte block,
            // size, rate and the data bytes.
            short flags = msg.getNextShort();
            numPackets = replySize = msg.getNextShort();
            // Capping at Short.MAX_VALUE / 2 = 16383 keeps the doubled length (at most 32766)
            // within a short.
            if (numPackets < 0 || numPackets > Short.MAX_VALUE / 2) {
                rejectRequest(-3774);
                return;
            }
            // Five settings give a 10-byte reply, one status short each.
            replySize <<= 1; // replySize was number of settings

            reply = new AcnetMessage(replySize);
            whatDaqs = new WhatDaq[numPackets];
            completed = new boolean[numPackets];
            replyOffsets = new int[numPackets];

            int replyIndex = 0;
            byte[] setting = new byte[8];
            int putService = 1;

            // Registered before prepareReply here, the reverse of the reading branch; either way
            // both come before the first pool insert.
            synchronized (schedulers) {
                schedulers.add(this);
            }
            prepareReply(); // init from scratch

            if (classBugs) System.out.println("consolidating " + daqPool + ", number requests "
                    + numPackets + ", flags: " + flags);

            for (int i = 0; i < numPackets; i++) {
                numSetdatDevices++;
                int deviceIndex;
                int propertyIndex;
                int dip = msg.getNextInt();
                deviceIndex = dip & 0x00ffffff;
                propertyIndex = dip >> 24;
                msg.getNextBytes(setting, 8);
                short size = msg.getNextShort();
                short rate = msg.getNextShort();
                // The data must fit in what remains of the message, or the whole request is
                // rejected with -3774.
                if (size < 0 || size > msg.getMessage().length - msg.getIndex()) {
                    rejectRequest(-3774);
                    return;
                }
                byte[] data = new byte[size];
                msg.getNextBytes(data, size);
                // Skipping the pad byte keeps the next entry aligned; a 3-byte setting uses 4
                // message bytes.
                if (size % 2 != 0) msg.getNextByte(); // skip pad byte

                whatDaqs[i] = new WhatDaq(deviceIndex, propertyIndex, "CNSLDATR", feTrunk, feNode, 0, size,
                        rate, 0, 1, consolidationProtection, setting, ftd, 0, i,
                        this, this, null);
                whatDaqs[i].setIsSetting(true);

                try {
                    whatDaqs[i].settingData(data);
                } catch (AcnetException dae) {
                }

                if (putService != 0) {
                    // Same lookup as for reads, but the final true asks for a setting pool.
                    daqPool = DaqPool.getPool(feTrunk, feNode,
                            FrontEndServices.serviceId(whatDaqs[i]), dataEvent, true);
                    if (daqPool == null) {
                        System.out.println("ConsolidationScheduler checkService, no setting pool, trunk "
                                + feTrunk + ", node " + feNode + ", di: " + deviceIndex + ", pi: "
                                + propertyIndex + ", from: " + acnetHeader);
                        rejectRequest(-3518);
                        return;
                    }
                    if (!daqPool.supportsServices()) putService = 0;
                    if (!daqPools.contains(daqPool)) daqPools.add(daqPool);
                }

                if (classBugs) System.out.println("consolidating " + whatDaqs[i]);

                // Setting slots hold only a status short, so device i starts at byte 2 * i.
                replyOffsets[i] = replyIndex;
                replyIndex += 2;
                daqPool.insertUserRequest(whatDaqs[i], priority);
            }

        } else {
            numUnknownTypecode++;
            if (classBugs) System.out.println(this + " unknown typecode");
            lastTime = System.currentTimeMillis();
            // An unknown typecode is answered directly; no buffers, pools or registration exist
            // yet.
            pooler.sendReply(acnetHeader, -3774, null, 0, 0, true);
            return;
        }

        if (classBugs) System.out.println(this + " process new requests");

        // Each pool processes its queued requests once, after all devices are inserted. A pool
        // that splits its data into several packets under a delta-time event turns complaints off
        // for this request and is flagged in the report.
        for (DaqPool pool : daqPools) {
            pool.processUserRequests(false);
            if (pool.isMultiplePackets() && dataEvent instanceof DeltaTimeEvent) {
                multiplePacketSuppressTimeStampComplaint = true;
                suppressTimeStampComplaint = true;
            }
        }

        numPoolProcs++;

    }

    /**
     * Unregisters first, then removes this scheduler's requests from every pool and makes each
     * pool process its queue again; it returns true in every case.
     */
    public boolean cancelDataCollection(boolean unsolicitedRemovalNotice, int requestId) {

        numPoolCancels++;
        synchronized (schedulers) {
            schedulers.remove(this);
        }

        for (DaqPool pool : daqPools) {
            if (classBugs) System.out.println(" canceling " + this + " ,pool: " + pool);
            pool.cancelUserRequest(this, unsolicitedRemovalNotice, requestId);
            pool.processUserRequests(false);
        }

        return true;
    }

    public void dispositionComplete() {

    }

    public void dispositionRepetitiveComplete() {

    }

    /**
     * Synchronized on the instance, so callbacks from different pools update the slots and
     * counters one at a time. It fills slot id and counts it once per cycle, and the last device
     * to report triggers the send.
     */
    public synchronized void receiveData(WhatDaq whatDaq, int id, int status, int offset,
            byte[] data, Date timeStamp, CollectionContext context, boolean success) {
        numReceiveData++;
        // numWaiting == numPackets means this is the first datum of the cycle, so its time becomes
        // the baseline.
        if (numWaiting == numPackets) {
            firstWaitingMillis = timeStamp.getTime();
        } else if (enableTimeStampComplaint
                && !suppressTimeStampComplaint
                && timeStamp.getTime() != firstWaitingMillis
                && Math.abs(timeStamp.getTime() - firstWaitingMillis) > 100L) // 100ms
                                                                             // time
                                                                             // skew
        {
            // With a baseline of 1000 ms, a datum at 1150 ms (150 > 100) counts as a complaint,
            // while one at 1080 ms does not.
            countTimeStampNotEqual++;
            countTimeStampNotEqualSinceReply++;
            numTimeStampNotEqual++;
            lastTimeStampComplaint = "ConsolidationScheduler_" + nextThreadId + ", TSNotEqual, numWaiting: "
                    + numWaiting + ", numPackets: " + numPackets + ", id: " + id + ", count: "
                    + countTimeStampNotEqual + ", sinceReply: " + countTimeStampNotEqualSinceReply
                    + ", replies: " + countPoolReplies + ", ts: " + firstWaitingMillis + ", ts: "
                    + timeStamp.getTime() + ", at: " + timeStamp;
            // More than 10 complaints since the last reply turns complaints off for good and sends
            // an alert. Otherwise the partial cycle is discarded and restarted, with this datum as
            // its new first entry.
            if (countTimeStampNotEqualSinceReply > 10) {
                numSuppressTimeStampComplaint++;
                suppressTimeStampComplaint = true;
                System.out.println("ConsolidationScheduler, suppress timestamp complaint\r\n"
                        + lastTimeStampComplaint + "\n\r\t" + this);
                Monitor.alertEngineMail("Suppressing timestamp complaints", lastTimeStampComplaint
                        + "\n\r\t" + this);
            } else {
                System.out.println("new prepareReply, " + lastTimeStampComplaint + "\n\r\t" + this);
                prepareReply(); // init from scratch
                firstWaitingMillis = timeStamp.getTime();
                if (classBugs) System.out.println(lastTimeStampComplaint);
            }
        }

        // Moves to this device's slot, so arrival order does not matter.
        reply.setPutIndex(replyOffsets[id]);

        // With no data, a non-negative collector status is written as -12734, so the slot still
        // carries an error; a negative status is written as it is.
        if (data == null) {
            // status is collector computed status
            if (status >= 0) {
                reply.putNextShort((short) -12734);
            } else reply.putNextShort((short) status); // negative values are error statuses
        } else {
            reply.putNextShort((short) status);
            // Setting replies carry only the status; reads copy whatDaq.getLength() bytes from
            // data starting at offset.
            if (!isSetting) reply.putNextBytes(data, offset, whatDaq.getLength());
        }

        // A second report for the same device in one cycle overwrites its slot but does not count
        // toward completion; it is tallied as a repeat.
        if (!completed[id]) {
            completed[id] = true;
            numWaiting--;
            if (numWaiting == 0) {
                numPoolReplies++;
                countPoolReplies++;
                countTimeStampNotEqualSinceReply = 0;
                lastTime = System.currentTimeMillis();
                // Sends all replySize bytes as a non-final reply, whatever order the slots were
                // filled in.
                int sendReplyError = pooler.sendReply(acnetHeader, 0, reply.getMessage(),
                        replySize, 0, false);
                // Records the longest time a sendReply has taken.
                if ((System.currentTimeMillis() - lastTime) > longestSendReply) longestSendReply = (System
                        .currentTimeMillis() - lastTime);
                // A send error is only recorded, and the request stays active.
                if (sendReplyError != 0) {
                    if (classBugs) System.out.println("pooler.sendReply error: "
                            + Integer.toHexString(sendReplyError & 0xffff));
                    numnumSendReplyErrorCancel++;
                    numSendReplyError = sendReplyError;
                    numSendReplyErrorTime = new Date();
                }
                // A one-shot request is finished and leaves the list; a MULT request resets for
                // the next cycle.
                if (!acnetHeader.isMult()) {
                    synchronized (schedulers) {
                        schedulers.remove(this);
                    }
                } else {
                    prepareReply();
                }
            }
        } else {
            numRepeatCompleted++;
            countRepeated++;
        }
        // Tracks the longest delay from the data timestamp to its handling here.
        if ((System.currentTimeMillis() - timeStamp.getTime()) > longestReceiveData) longestReceiveData = (System
                .currentTimeMillis() - timeStamp.getTime());
    }

    /**
     * Can run partway through run's loops, so it cancels in only the pools collected so far,
     * unregisters, and sends a final reply with the given status.
     */
    private void rejectRequest(int status) {
        for (DaqPool pool : daqPools)
            pool.cancelUserRequest(this, false, 0);
        synchronized (schedulers) {
            schedulers.remove(this);
        }
        lastTime = System.currentTimeMillis();
        pooler.sendReply(acnetHeader, status, null, 0, 0, true);
    }

    /**
     * Marks every device as outstanding and rewinds the buffer; reading replies first write a zero
     * status short at offset 0.
     */
    private void prepareReply() {
        numWaiting = numPackets;
        for (int i = 0; i < numPackets; i++)
            completed[i] = false;
        reply.setPutIndex(0); // start from scratch
        // reading replies begin with an overall status word
        if (!isSetting) reply.putNextShort((short) 0);
    }

    /**
     * Lists the pools, the creation time, and the last-reply time once one exists.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Consolidation Scheduler,");
        for (DaqPool pool : daqPools)
            sb.append(" " + pool);
        sb.append("\n\r\t\tfrom: " + new Date(fromTime));
        if (lastTime != 0L) sb.append(", lastPacket: " + new Date(lastTime));
        return sb.toString();
    }

    /**
     * Any exception while building the text is caught and shown as a marker, so one bad entry does
     * not break the dumpPools output.
     */
    public String consolidationSchedulerReport(boolean doPackets, boolean doActions) { // doActions
                                                                                       // ignored
                                                                                       // here
        StringBuffer report = new StringBuffer();
        try {

            // Trunk and node are printed in hex without padding, so trunk 0x09 and node 0x0A
            // appear as "9a".
            report.append("\r\n\r\n\tConsolidationScheduler_" + nextThreadId + ", node: "
                    + Integer.toHexString((feTrunk & 0xff)) + Integer.toHexString((feNode & 0xff))
                    + ", event: " + dataEvent.toTerseString() + ", num: " + numPackets
                    + ", priority: " + priority + ", replies: " + countPoolReplies
                    + ", suppressTSComplaint: " + suppressTimeStampComplaint);
            if (multiplePacketSuppressTimeStampComplaint) report.append(", multiplePackets");
            if (countTimeStampNotEqual != 0) report.append(", tsNotQ: " + countTimeStampNotEqual);
            if (lastTimeStampComplaint != null) report.append("\r\n\t" + lastTimeStampComplaint);
            report.append("\r\n\tfor: " + acnetHeader + "\r\n\tpool: " + toString()
                    + ", numWaiting: " + numWaiting);
            if (doPackets) {
                for (int i = 0; i < numPackets; i++) {
                    report.append("\r\n\t" + whatDaqs[i]);
                    // completed is null until run allocates it.
                    if (completed != null) report.append(", completed: " + completed[i]);
                }
            }
        } catch (Exception e) {
            report.append("\r\n\tcaughtException");
        }

        return report.toString();
    }

    /**
     * Changes the class flag and the inherited bugs flag together.
     */
    public static void setClassBugs(boolean enableClassBugs) {
        classBugs = enableClassBugs;
        bugs = enableClassBugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void enableTimeStampComplaint(boolean enableComplaint) {
        enableTimeStampComplaint = enableComplaint;
    }

    /**
     * Copies the list under the lock, then, outside it, stops every scheduler that uses any pool
     * in notReady. Each one is cancelled in all of its pools, sent the final status -3006 and
     * unregistered. Exceptions are logged and kept for the statistics.
     */
    public static void stopConsolidating(List<DaqPool> notReady) {
        numStopConsolidatingCheck++;
        try {
            LinkedList<ConsolidationScheduler> snapshot;
            synchronized (schedulers) {
                snapshot = new LinkedList<ConsolidationScheduler>(schedulers);
            }
            for (Iterator it = snapshot.iterator(); it.hasNext();) {
                ConsolidationScheduler scheduler = (ConsolidationScheduler) it.next();
                boolean found = false;
                for (Object o : scheduler.daqPools)
                    if (notReady.contains(o)) found = true;
                if (found) {
                    numStopConsolidating++;
                    for (DaqPool pool : scheduler.daqPools)
                        pool.cancelUserRequest(scheduler, false, 0);
                    System.out.println("ConsolidationScheduler, stopConsolidating " + scheduler);
                    scheduler.lastTime = System.currentTimeMillis();
                    scheduler.pooler.sendReply(scheduler.acnetHeader, -3006, null, 0, 0, true);
                    synchronized (schedulers) {
                        schedulers.remove(scheduler);
                    }
                }
            }
        } catch (Exception e) {
            lastStopConsolidatingException = "ConsolidationScheduler " + e;
            System.out.println(lastStopConsolidatingException);
            e.printStackTrace();
        }
    }

    /**
     * The two class-bug flags switch timestamp complaints: only the first set turns them on, only
     * the second turns them off, and both set leaves them as they are but prints the value.
     */
    public static String dumpPools(boolean setClassBugsTrue, boolean setClassBugsFalse,
            boolean enableFrontEndClockFilterBugs, // ignored
            boolean enableFrontEndNonPingReplyBugs, // ignored
            boolean printPools,
            boolean printLibraries, // reports statistics
            boolean printMessages, // ignored
            boolean printCrash) { // ignored
        if (setClassBugsTrue && !setClassBugsFalse) enableTimeStampComplaint = true;
        if (setClassBugsFalse && !setClassBugsTrue) enableTimeStampComplaint = false;
        if (setClassBugsTrue || setClassBugsFalse)
            System.out.println("ConsolidationScheduler, enableTimeStampComplaint: "
                    + enableTimeStampComplaint);
        StringBuffer report = new StringBuffer();
        report.append("ConsolidationScheduler[entries][stats][ping:on][clock:off]\r\n");
        // The count is read without the lock, so it can differ from the copied list that follows.
        report.append("\t" + schedulers.size() + " schedulers ");
        if (printPools) {
            LinkedList<ConsolidationScheduler> snapshot;
            synchronized (schedulers) {
                snapshot = new LinkedList<ConsolidationScheduler>(schedulers);
            }
            for (Iterator it = snapshot.iterator(); it.hasNext();)
                report.append(((ConsolidationScheduler) it.next()).consolidationSchedulerReport(true,
                        false));
        }
        if (printLibraries) report.append(reportStatistics());
        report.append("\r\n");
        return report.toString();
    }

    /**
     * Only non-zero counters are listed; its own counter is bumped first, so that line always
     * appears.
     */
    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer statistics = new StringBuffer();
        statistics.append("\r\nConsolidationScheduler:");
        if (numNotLocalEngine != 0) statistics.append("\r\n\tnumNotLocalEngine: " + numNotLocalEngine);
        if (numEventFactoryBug != 0) statistics.append("\r\n\tnumEventFactoryBug: "
                + numEventFactoryBug);
        if (numRetdatConsolidation != 0) statistics.append("\r\n\tnumRetdatConsolidation: "
                + numRetdatConsolidation);
        if (numRetdatNotConsolidator != 0) statistics.append("\r\n\tnumRetdatNotConsolidator: "
                + numRetdatNotConsolidator);
        if (numRetdatDevices != 0) statistics.append("\r\n\tnumRetdatDevices: " + numRetdatDevices);
        if (numSetdatConsolidation != 0) statistics.append("\r\n\tnumSetdatConsolidation: "
                + numSetdatConsolidation);
        if (numSetdatDevices != 0) statistics.append("\r\n\tnumSetdatDevices: " + numSetdatDevices);
        if (numPoolProcs != 0) statistics.append("\r\n\tnumPoolProcs: " + numPoolProcs);
        if (numPoolCancels != 0) statistics.append("\r\n\tnumPoolCancels: " + numPoolCancels);
        if (numReceiveData != 0) statistics.append("\r\n\tnumReceiveData: " + numReceiveData);
        if (numPoolReplies != 0) statistics.append("\r\n\tnumPoolReplies: " + numPoolReplies);
        if (numNoFrontEnd != 0) statistics.append("\r\n\tnumNoFrontEnd: " + numNoFrontEnd);
        if (lastNoFrontEnd != null) statistics.append("\r\n\tlastNoFrontEnd: " + lastNoFrontEnd);
        if (numUnknownTypecode != 0) statistics.append("\r\n\tnumUnknownTypecode: "
                + numUnknownTypecode);
        if (numnumSendReplyErrorCancel != 0) statistics.append("\r\n\tnumnumSendReplyErrorCancel: "
                + numnumSendReplyErrorCancel);
        if (numSendReplyError != 0) statistics.append("\r\n\tnumSendReplyError: "
                + Integer.toHexString((numSendReplyError & 0xffff)));
        if (numSendReplyErrorTime != null) statistics.append("\r\n\tnumSendReplyErrorTime: "
                + numSendReplyErrorTime);
        if (longestSendReply != 0L) statistics.append("\r\n\tlongestSendReply: " + longestSendReply);
        if (longestReceiveData != 0L) statistics.append("\r\n\tlongestReceiveData: "
                + longestReceiveData);
        if (numStopConsolidatingCheck != 0) statistics.append("\r\n\tnumStopConsolidatingCheck: "
                + numStopConsolidatingCheck);
        if (numStopConsolidating != 0) statistics.append("\r\n\tnumStopConsolidating: "
                + numStopConsolidating);
        if (lastStopConsolidatingException != null) statistics.append("\r\n\tlastStopConsolidatingException: "
                + lastStopConsolidatingException);
        if (numOutOfSequence != 0) statistics.append("\r\n\tnumOutOfSequence: " + numOutOfSequence);
        if (numTimeStampNotEqual != 0) statistics.append("\r\n\tnumTimeStampNotEqual: "
                + numTimeStampNotEqual);
        if (numRepeatCompleted != 0) statistics.append("\r\n\tnumRepeatCompleted: " + numRepeatCompleted);
        if (numSuppressTimeStampComplaint != 0) statistics.append("\r\n\tnumSuppressTimeStampComplaint: "
                + numSuppressTimeStampComplaint);
        statistics.append("\r\n\tenableTimeStampComplaint: " + enableTimeStampComplaint);
        if (lastClearedStatistics != null) statistics.append("\r\n\tlastClearedStatistics: "
                + lastClearedStatistics);
        if (numReportStatistics != 0) statistics.append("\r\n\tnumReportStatistics: "
                + numReportStatistics);
        statistics.append("\r\n");
        return statistics.toString();

    }

    /**
     * Resets every counter except numReportStatistics, and leaves enableTimeStampComplaint
     * unchanged.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numNotLocalEngine = 0;
        numEventFactoryBug = 0;
        numRetdatConsolidation = 0;
        numRetdatNotConsolidator = 0;
        numRetdatDevices = 0;
        numSetdatConsolidation = 0;
        numSetdatDevices = 0;
        numPoolProcs = 0;
        numPoolCancels = 0;
        numReceiveData = 0;
        numPoolReplies = 0;
        numNoFrontEnd = 0;
        lastNoFrontEnd = null;
        numUnknownTypecode = 0;
        numnumSendReplyErrorCancel = 0;
        numSendReplyError = 0;
        numSendReplyErrorTime = null;
        longestSendReply = 0L;
        longestReceiveData = 0L;
        numStopConsolidatingCheck = 0;
        numStopConsolidating = 0;
        lastStopConsolidatingException = null;
        numOutOfSequence = 0;
        numTimeStampNotEqual = 0;
        numRepeatCompleted = 0;
        numSuppressTimeStampComplaint = 0;
    }

    // every 90 seconds, pings MULT consolidation requests without a reply in 20 seconds
    class InfrequentReplyPingCheck implements DataEventObserver {

        /**
         * Created once with a 90000 ms delta time; this object observes it.
         */
        DeltaTimeEvent pingCheckEvent;

        InfrequentReplyPingCheck() {
            pingCheckEvent = new DeltaTimeEvent(90000L, false);
            pingCheckEvent.addObserver(this);
        }

        public String toString() {
            return "ConsolidationScheduler InfrequentReplyPingCheck";
        }

        /**
         * Holds the list lock while sending, and iterates over a copy. Pings do not update
         * lastTime, so a silent MULT request is pinged on every check, and one that has never
         * replied qualifies at the first check.
         */
        public void update(DataEvent event, DataEvent dataEvent) {
            if (event == pingCheckEvent) {
                synchronized (schedulers) {
                    for (Iterator it = new LinkedList<ConsolidationScheduler>(schedulers).iterator(); it
                            .hasNext();) {
                        ConsolidationScheduler scheduler = (ConsolidationScheduler) it.next();
                        // Only MULT requests are pinged; one-shot requests are left alone however
                        // long they wait.
                        if (((System.currentTimeMillis() - scheduler.lastTime) > 20000L) // no
                                                                                         // packet
                                                                                         // in
                                                                                         // 20s
                                && scheduler.acnetHeader.isMult()) {
                            scheduler.pooler.sendReply(scheduler.acnetHeader, 0x0101, null, 0, 0, false);
                        }
                    }
                }
            }
        }
    }

}
