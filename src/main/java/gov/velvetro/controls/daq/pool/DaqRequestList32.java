/*
 * Gathers data-acquisition requests for one front end and one event into a list that is capped by
 * a request count and a reply size, and passes them to DaqSendTransaction32 objects, which do the
 * transmitting. The constructor chooses the destination trunk and node: the front end itself when
 * the local engine is a consolidator, otherwise the engine pair from feStatus. It also sets up the
 * size counters and the timeout. Callers must call append() before add(). append() creates a new
 * current transaction and copies the held requests into it, add() checks each offer against the
 * limits and forwards it, and send() transmits the current transaction and closes the list to
 * further adds until the next append(). Static counters shared by every instance record how often
 * each operation runs, for reportStatistics() and clearStatistics().
 */
package gov.velvetro.controls.daq.pool;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * <code>DaqRequestList32</code> is a container for WhatDaq requests. It is sized to fit within a single ACNET
 * reply message.
 */

public class DaqRequestList32 {
    // DATA MEMBERS

    // static instrumentation counters
    private static boolean classBugs = false;
    /**
     * Call counters bumped by instance methods; reportStatistics() prints only the nonzero ones
     * and clearStatistics() zeroes them.
     */
    private static int numDaqRequestList32 = 0, numDaqRequestList32OneShot = 0, numDaqRequestList32Repetitive = 0;
    private static int numQuiet = 0, numSetPingMode = 0, numCalculateTimeout = 0;
    private static int numAppend = 0, numRemoveTransaction = 0;
    private static int numGetCurrentTransaction = 0, numGetCurrentTransactionNull = 0;
    private static int numSend = 0, numSendNotModified = 0, numSendTransmit = 0, numSendTransmitOneShot = 0,
            numSendTransmitRepetitive = 0, numSendNoTrans = 0;
    private static int numCancel = 0, numCancelNoTrans = 0;

    /**
     * clearStatistics() does not reset this counter, so it keeps counting reports across clears.
     */
    private static int numReportStatistics = 0;
    /**
     * Null until the first clearStatistics() call, and reportStatistics() omits it until then.
     */
    private static Date lastClearedStatistics = null;

    /**
     * Copied into each transaction when append() creates it, so a later change reaches only
     * transactions created after it.
     */
    private boolean quiet = false;

    /**
     * Margin added per setting request in the size checks, and subtracted from the default maximum
     * message size.
     */
    private final static int MAX_DEVDATA_OVERHEAD = 20;

    /**
     * Request-count cap; add() rejects an offer once count + 2 would exceed it.
     */
    protected final static int MAX_ACNET_REQUESTS = 418;
    // maximum reply size, may be overridden per node by MaxReplySizeOverride
    private final int maxMsgSize;
    private int maxMsgCount = MAX_ACNET_REQUESTS;
    /**
     * isConsolidator selects both the destination and the timeout rule; the other two flags are
     * only reported by dump().
     */
    private boolean isAcnetMsgType = true, isForwardedMsgType = false, isConsolidator;
    /**
     * Fixed byte overheads: requestSize starts at the request header, replySize at the reply
     * header, and each accepted request adds status_overhead to replySize.
     */
    private int request_header_overhead, reply_overhead, status_overhead;

    /**
     * Running totals for the list: count of accepted requests and the bytes the request and reply
     * messages would need.
     */
    private int count = 0, replySize = 0, requestSize = 0, priority = 0;
    /**
     * isFull latches to true inside add() and is never cleared here, so once set every later offer
     * is refused; appendingList is set by append() and cleared by send().
     */
    private boolean isFull = false, appendingList = false;
    /**
     * Set by each accepted add() and cleared by send(); send() does nothing while it is false.
     */
    protected boolean modifiedList = false;
    protected FrontEndStatus feStatus = null;
    /**
     * ftdOffset is only reported by dump().
     */
    private short trunk, node, ftd, ftdOffset = 0;
    private DataEvent event;
    /**
     * A negative value makes calculateTimeout() derive one from the event and FTD.
     */
    private int timeoutSecs;
    private boolean isSetting = false, noReply = false, isOneShot = false, wasSent = false, beingReplaced = false,
            autoSendFull = true, isPingMode = false;
    /**
     * Every accepted request, kept across sends so that each append() can copy the whole list into
     * the new transaction.
     */
    protected Vector<WhatDaq> requests = new Vector<WhatDaq>();
    /**
     * The last element is treated as the current transaction by getCurrentTransaction().
     */
    private Vector<DaqSendTransaction32> transactions = new Vector<DaqSendTransaction32>();
    /**
     * The transaction that was current when append() ran after a send; it is passed to each new
     * transaction.
     */
    private DaqSendTransaction32 appendedTransaction = null;
    /**
     * Stored and returned through setRetryCallback()/getRetryCallback(); this class does not call
     * it itself.
     */
    protected ReceiveData retryManager = null;
    protected Completable listCompletion = null;
    private boolean specialBug = false;

    // CONSTRUCTORS

    DaqRequestList32(FrontEndStatus feStatus, DataEvent event, boolean isSetting, boolean noReply, int timeoutSecs,
                     int priority) {

        numDaqRequestList32++;
        this.feStatus = feStatus;
        // Looks up a per-node maximum by node name; without an override the limit is 8470 - 20 =
        // 8450 bytes.
        maxMsgSize = MaxReplySizeOverride.get(this.feStatus.getAcnetNodeInfo().getName(), 8470 - MAX_DEVDATA_OVERHEAD);
        isConsolidator = this.feStatus.getDAE().isLocalConsolidator();
        // A local consolidator addresses the front end directly; otherwise requests go to the
        // engine reported by feStatus.
        if (isConsolidator) {

            trunk = (short) feStatus.trunk();
            node = (short) feStatus.node();

        } else {

            short[] engine = this.feStatus.getEngine();
            // Without an engine the constructor logs and stops here, so event, ftd, the overheads,
            // the counters and the timeout keep their default values.
            if (engine == null) {
                System.out.println("DaqRequestList32, cannot find engine for " + this.feStatus);
                return;
            }

            // The engine array supplies the trunk at index 0 and the node at index 1.
            trunk = engine[0];
            node = engine[1];

            if (classBugs) {
                System.out.println("DaqRequestList32, send to consolidator " + " " + this.feStatus.getDAE().name()
                                   + " " + this.feStatus.name() + " for event " + event.toTerseString());
            }
        }

        // The FTD drives the timeout rules in calculateTimeout().
        ftd = event.getFTD();
        this.event = event;
        ftdOffset = 0;
        this.isSetting = isSetting;
        this.priority = priority;
        if (this.isSetting) {
            this.request_header_overhead = 18;
            this.reply_overhead = 34;
            this.status_overhead = 2;
        } else {
            this.request_header_overhead = 18;
            this.reply_overhead = 34;
            this.status_overhead = 2;
        }
        this.noReply = noReply;
        this.timeoutSecs = timeoutSecs;
        // Non-repetitive events give one-shot lists, which do not transmit automatically when an
        // add() finds the list full; repetitive lists do.
        this.isOneShot = !event.isRepetitive();
        if (isOneShot) {
            autoSendFull = false;
            ++numDaqRequestList32OneShot;
        } else {
            autoSendFull = true;
            ++numDaqRequestList32Repetitive;
        }

        if (classBugs) {
            System.out.println("NEW DaqRequestList32: trunk=" + trunk + ", node=" + node + ", isOneShot= " + isOneShot);
        }
        // Totals start at the header overheads, so an empty list has requestSize 18 and replySize
        // 34.
        count = 0;
        requestSize = request_header_overhead;
        replySize = reply_overhead;

        // With false the timeout is derived only when the caller passed a negative value; a zero
        // or positive caller value is kept.
        calculateTimeout(false); // get something reasonable
    }

    public void quiet(boolean quiet) {
        ++numQuiet;
        this.quiet = quiet;
    }

    public void setPingMode(boolean isPingMode) {
        ++numSetPingMode;
        this.isPingMode = isPingMode;
    }

    /**
     * Sets timeoutSecs from the event type and FTD when useDone is true or the stored timeout is
     * negative, and otherwise leaves it unchanged.
     */
    void calculateTimeout(boolean useDone) {
        ++numCalculateTimeout;
        if (useDone || timeoutSecs < 0) {
            // Consolidator uses a different algorithm
            if (isConsolidator) {
                // Because ftd is a short it is sign-extended, so this mask is nonzero exactly when
                // ftd is negative.
                if (event instanceof StateEvent || (ftd & 0xffff8000) != 0) {
                    // no timeout for state events or FTDs with the high bit set
                    timeoutSecs = 0;
                } else if (ftd == 0) {
                    // FTD of zero: 20 seconds
                    timeoutSecs = 20;
                } else {
                    // default is 3*FTD but no less than 15 seconds
                    timeoutSecs = (3 * ftd) / 60;
                    if (timeoutSecs < 15) timeoutSecs = 15;
                }
            } else {
                if (event instanceof StateEvent || (ftd & 0xffff8000) != 0) {
                    // no timeout for state events or FTDs with the high bit set
                    timeoutSecs = 0;
                } else if (ftd == 0) {
                    // FTD of zero: 60 seconds
                    timeoutSecs = 60;
                } else {
                    // default is 9.0*FTD but no less than 30 seconds
                    timeoutSecs = (9 * ftd) / 60;
                    if (timeoutSecs < 30) timeoutSecs = 30;

                    // but use 1.5*RR if RR exceeds that timeout
                    if (event instanceof DeltaTimeEvent) {
                        DeltaTimeEvent deltaTimeEvent = (DeltaTimeEvent) event;
                        // The repeat rate is divided by 1000 before comparing with seconds; a rate
                        // of 100000 gives 100 > 30, so timeoutSecs becomes 300000 / 2000 = 150.
                        if (deltaTimeEvent.getRepeatRate() / 1000 > timeoutSecs)
                            timeoutSecs = (int) (deltaTimeEvent.getRepeatRate() * 3L) / 2000;
                    }
                }
            }
        }
    }

    /**
     * Opens the list for adds by creating a new current transaction and copying every held request
     * into it.
     */
    void append() {
        ++numAppend;
        // After a send, the transaction that was transmitted is remembered and handed to its
        // replacement.
        if (wasSent && getCurrentTransaction() != null) {
            appendedTransaction = getCurrentTransaction();
        }

        appendingList = true;
        DaqSendTransaction32 asdt = new DaqSendTransaction32(this, isConsolidator, maxMsgCount, maxMsgSize, trunk,
                                                           node, event, timeoutSecs, isSetting, noReply,
                                                           appendedTransaction, priority, feStatus);
        asdt.setSpecialBug(specialBug);
        asdt.quiet(quiet);
        asdt.setPingMode(isPingMode);
        // Appending makes it the current transaction, since getCurrentTransaction() returns the
        // last element.
        transactions.addElement(asdt);

        // carry the existing requests over into the new transaction
        for (int i = 0; i < requests.size(); i++) {
            WhatDaq req = requests.elementAt(i);
            asdt.add(req.getDeviceIndex(), req.getPropertyIndex(), req.getLength(), req.getOffset(), req.getSSDN(),
                     req.getSetting());
        }
        if (classBugs) {
            System.out.println("DaqRequestList32.append(): added previous " + requests.size()
                               + " requests; count=" + count + " replySize="
                               + replySize + " requestSize=" + requestSize);

        }
    }

    /**
     * If the removed transaction was the last one, the previous element becomes current.
     */
    void removeTransaction(DaqSendTransaction32 trans) {
        ++numRemoveTransaction;
        transactions.removeElement(trans);
    }

    /**
     * Returns the most recently appended transaction, or null when none are held.
     */
    private DaqSendTransaction32 getCurrentTransaction() {
        ++numGetCurrentTransaction;
        if (transactions.size() > 0) {
            return transactions.lastElement();
        }

        ++numGetCurrentTransactionNull;
        return null;
    }

    public boolean isFull() {
        return isFull;
    }

    int getCount() {
        return count;
    }

    /**
     * Will the request being offered fit in the current DRL, or does it have to wait for the next (replacement) one?
     *
     * @return boolean
     */
    public boolean isFull(Object request) {

        // A non-WhatDaq argument throws ClassCastException, while null is allowed and tests only
        // the fixed overheads.
        WhatDaq req = (WhatDaq) request;
        if (isFull) {
            return isFull; // stop ALL requests
        }
        // For example replySize 34, status overhead 2 and a 100-byte request need 136 bytes.
        int neededReplyBufSize = replySize + status_overhead;
        if (req != null) {
            neededReplyBufSize += req.getLength();
        }
        // The count test uses count + 2, so with the 418 cap an offer is refused once count
        // reaches 417.
        if (count + 2 > maxMsgCount || neededReplyBufSize > maxMsgSize) {
            return true;
        }
        if (isSetting) {
            // Setting offers must also leave room for the 20-byte per-request margin.
            if (req != null && (replySize + req.getLength() + MAX_DEVDATA_OVERHEAD) > maxMsgSize) {
                return true;
            }
        }
        if (classBugs) {
            System.out.println("DaqRequestList32, count+2: " + (count + 2) + ", maxMsgCount: " + maxMsgCount
                               + ", replySize+status_overhead: " + (replySize + status_overhead)
                               + ", maxMsgSize: " + maxMsgSize);
        }
        return false;
    }

    /**
     * Returns true only when the request is counted, stored and forwarded to the current
     * transaction; any refusal returns false without changing the totals.
     */
    boolean add(Object request) {

        WhatDaq req = (WhatDaq) request;

        // Refusals are checked in order: no open append, a request larger than a whole message,
        // then a get/set mismatch with the list.
        if (!appendingList) {
            System.out.println("ERROR, DaqRequestList32.add(): invoked without append().");
            return false;
        } else if ((req.getLength() + 2) > maxMsgSize) {
            System.out
                              .println("ERROR, DaqRequestList32.add(): request length greater than maximum buffer size!");
            System.out.println("\treq.name = " + req.getDeviceName() + ", req.length = " + req.getLength());
            return false;
        } else if (isSetting != req.isSetting()) {
            System.out
                              .println("ERROR, DaqRequestList32.add(): request type (GETS32/SETS32) and list type do not match!");
            System.out.println("\treq.name = " + req.getDeviceName() + ", req.length = " + req.getLength()
                               + ", isSetting: " + req.isSetting() + ", drl.isSetting: " + isSetting);
            return false;
        }

        else {

            // Gets are limited by reply bytes, while settings are also limited by request bytes
            // including the per-request margin.
            if ((count + 2) > maxMsgCount || ((replySize + req.getLength() + 2)) > (maxMsgSize)
                || ((isSetting) && ((requestSize + req.getLength() + MAX_DEVDATA_OVERHEAD) > maxMsgSize))) {
                // The list is latched full only for tiny requests under 4 bytes or when the count
                // limit is reached; a large request that does not fit leaves the list open for
                // smaller ones.
                if (req.getLength() < 4 || (count + 2) > maxMsgCount) {
                    isFull = true;
                }
                if (classBugs) {
                    System.out.println("DaqRequestList32, LIST FULL: cur count=" + count + " >= max count="
                                       + maxMsgCount + " OR replySize=" + replySize + " >= max size="
                                       + (maxMsgSize - req.getLength() + 2) + " isFull: " + isFull
                                       + " autoSendFull: " + autoSendFull + " maxMsgSize: " + maxMsgSize
                                       + " req.getLength(): " + req.getLength());
                }

                // Repetitive lists transmit what they hold before refusing; the refused request is
                // not added, and the list is closed until the next append().
                if (autoSendFull) send();

                return false;
            } else {
                ++count;
                // Odd lengths get one padding byte, so a 5-byte get adds 1 + 5 + 2 = 8 bytes to
                // replySize.
                if (req.getLength() % 2 != 0) {
                    if (isSetting) {
                        ++requestSize;
                    } else {
                        ++replySize;
                    }
                }
                // A setting carries its data in the request, so the reply grows only by the status
                // word.
                if (isSetting) {
                    requestSize += req.getLength() + MAX_DEVDATA_OVERHEAD;
                    replySize += this.status_overhead;
                } else {
                    replySize += req.getLength() + status_overhead;
                }
                requests.addElement(req);
                if (!modifiedList) modifiedList = true;

                // Forwards the request to the transaction created by the latest append().
                getCurrentTransaction().add(req.getDeviceIndex(), req.getPropertyIndex(), req.getLength(),
                                            req.getOffset(), req.getSSDN(), req.getSetting());

                return true;
            }
        }
    } // add()

    void setRetryCallback(ReceiveData retryManager) {
        this.retryManager = retryManager;
    }

    ReceiveData getRetryCallback() {
        return retryManager;
    }

    void setCompletable(Completable listCompletion) {
        this.listCompletion = listCompletion;
    }

    void setModified(boolean modified) {
        this.modifiedList = modified;
    }

    /**
     * Lets the caller force or suppress transmission by overriding the modified flag before
     * sending.
     */
    void send(boolean modified) {
        this.modifiedList = modified;
        send();
    }

    void send() {

        ++numSend;
        // An unchanged list is not sent again, and only the counter records the call.
        if (!modifiedList) {
            ++numSendNotModified;
            return;
        }

        if (getCurrentTransaction() != null) {

            ++numSendTransmit;

            if (isOneShot) ++numSendTransmitOneShot;
            else ++numSendTransmitRepetitive;

            // Only the current transaction is transmitted; requests stay held, and further add()
            // calls need a new append().
            getCurrentTransaction().requestTransmit();
            appendingList = false;
            modifiedList = false;
            wasSent = true;
        } else {
            // With no transaction the flags stay as they were, so the list remains modified and
            // open.
            ++numSendNoTrans;
        }

    }

    void cancel() {

        ++numCancel;
        // Cancels only the current transaction, and only after a send has happened.
        if (wasSent && getCurrentTransaction() != null) {
            getCurrentTransaction().cancel();
        } else {
            ++numCancelNoTrans;
            if (classBugs) {
                System.out.println("DaqRequestList32, no cancel; wasSent: " + wasSent + ", trans: "
                                   + getCurrentTransaction());
            }
        }
    }

    /**
     * Turns console tracing on or off for every instance at once.
     */
    public static void setClassBugs(boolean classBugs) {
        DaqRequestList32.classBugs = classBugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public String toString() {
        return "DaqRequestList32: trunk=" + trunk + ", node=" + node + ", ftd=" + ftd + ", count=" + count
               + ", replySize=" + replySize + ", requestSize=" + requestSize + ", timeout="
               + timeoutSecs + ", priority=" + priority + ", full=" + isFull + ", appending=" + appendingList
               + ", modified=" + modifiedList;
    }

    /**
     * Short one-line summary giving the front end, the event and the reply size.
     */
    public String acnetDumpString() {
        return feStatus.name() + " " + event.toTerseString() + ", rpySize: " + replySize;
    }

    /**
     * dumpSubObjects controls whether requests and transaction details are listed; the other two
     * flags are passed on to each transaction's dump.
     */
    public String dump(boolean dumpRequests, boolean dumpTransactions, boolean dumpSubObjects) {
        StringBuffer buf = new StringBuffer();
        buf.append("DaqRequestList32[entries][stats][details]:\r\n" + toString());
        buf.append("\r\n\tisAcnet: " + isAcnetMsgType + ", isFwd: " + isForwardedMsgType + ", isConsolid: "
                   + isConsolidator + ", ftdOff: " + ftdOffset);
        buf.append("\r\n\tquiet: " + quiet + ", event: " + event.toTerseString());
        buf.append("\r\n\tisSet: " + isSetting + ", noReply: " + noReply + ", isOnce: " + isOneShot
                   + ", wasSent: " + wasSent + ", beingReplaced: " + beingReplaced + "\r\n\tautoSendFull: "
                   + autoSendFull + ", isPing: " + isPingMode);
        if (requests != null) {
            buf.append("\r\nrequests.size() = " + requests.size());
            if (dumpSubObjects) {
                buf.append("\r\n\trequests: " + requests);
            }
        }

        if (transactions != null) {
            buf.append("\r\ntransactions.size() = " + transactions.size());
            if (dumpSubObjects) {
                DaqSendTransaction32 asdt = null;
                for (Iterator iter = transactions.iterator(); iter.hasNext();) {
                    asdt = (DaqSendTransaction32) iter.next();
                    buf.append("\r\n\ttransaction: " + asdt.dump(dumpRequests, dumpTransactions, dumpSubObjects));
                }
            }
        }

        if (appendedTransaction != null) {
            buf.append("\r\nappendedTransaction: " + appendedTransaction);
        }

        buf.append("\r\n");
        return buf.toString();
    }

    /**
     * Lists only the nonzero counters; its own counter is incremented first, so that line is
     * always present.
     */
    public static String reportStatistics() {
        ++numReportStatistics;
        StringBuffer buf = new StringBuffer();
        buf.append("\r\nDaqRequestList32 statistics:");

        if (numDaqRequestList32 != 0) buf.append("\r\n\tnumDaqRequestList32: " + numDaqRequestList32);
        if (numDaqRequestList32OneShot != 0) buf.append("\r\n\tnumDaqRequestList32OneShot: "
                                                        + numDaqRequestList32OneShot);
        if (numDaqRequestList32Repetitive != 0) buf.append("\r\n\tnumDaqRequestList32Repetitive: "
                                                           + numDaqRequestList32Repetitive);
        if (numQuiet != 0) buf.append("\r\n\tnumQuiet: " + numQuiet);
        if (numSetPingMode != 0) buf.append("\r\n\tnumSetPingMode: " + numSetPingMode);
        if (numCalculateTimeout != 0) buf.append("\r\n\tnumCalculateTimeout: " + numCalculateTimeout);
        if (numAppend != 0) buf.append("\r\n\tnumAppend: " + numAppend);
        if (numRemoveTransaction != 0) buf.append("\r\n\tnumRemoveTransaction: " + numRemoveTransaction);
        if (numGetCurrentTransaction != 0) buf.append("\r\n\tnumGetCurrentTransaction: "
                                                      + numGetCurrentTransaction);
        if (numGetCurrentTransactionNull != 0) buf.append("\r\n\tnumGetCurrentTransactionNull: "
                                                          + numGetCurrentTransactionNull);
        if (numSend != 0) buf.append("\r\n\tnumSend: " + numSend);
        if (numSendNotModified != 0) buf.append("\r\n\tnumSendNotModified: " + numSendNotModified);
        if (numSendTransmit != 0) buf.append("\r\n\tnumSendTransmit: " + numSendTransmit);
        if (numSendTransmitOneShot != 0) buf.append("\r\n\tnumSendTransmitOneShot: " + numSendTransmitOneShot);
        if (numSendTransmitRepetitive != 0) buf.append("\r\n\tnumSendTransmitRepetitive: "
                                                       + numSendTransmitRepetitive);
        if (numSendNoTrans != 0) buf.append("\r\n\tnumSendNoTrans: " + numSendNoTrans);
        if (numCancel != 0) buf.append("\r\n\tnumCancel: " + numCancel);
        if (numCancelNoTrans != 0) buf.append("\r\n\tnumCancelNoTrans: " + numCancelNoTrans);

        if (lastClearedStatistics != null) buf.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0) buf.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        buf.append("\r\n");
        return buf.toString();
    }

    /**
     * Records the clear time and zeroes every counter except numReportStatistics.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numDaqRequestList32 = 0;
        numDaqRequestList32OneShot = 0;
        numDaqRequestList32Repetitive = 0;
        numQuiet = 0;
        numSetPingMode = 0;
        numCalculateTimeout = 0;
        numAppend = 0;
        numRemoveTransaction = 0;
        numGetCurrentTransaction = 0;
        numGetCurrentTransactionNull = 0;
        numSend = 0;
        numSendNotModified = 0;
        numSendTransmit = 0;
        numSendTransmitOneShot = 0;
        numSendTransmitRepetitive = 0;
        numSendNoTrans = 0;
        numCancel = 0;
        numCancelNoTrans = 0;
    }

} // class DaqRequestList32
