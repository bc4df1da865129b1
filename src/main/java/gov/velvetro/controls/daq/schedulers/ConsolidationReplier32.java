/*
 * Serves requests that arrive on the ACNET connection named "POOL32", in the same way as
 * ConsolidationReplier but with fewer typecodes. Typecode 1 builds and runs a
 * ConsolidationScheduler32, typecode 2 is a heartbeat, and any other typecode is logged and
 * answered with the code -3774. The scheduler for a request stays on the instance that received
 * it, where cancelAcnetRequest and toString find it, while newAcnetRequest returns a new instance
 * each time. Counters are static and shared by every instance; reportStatistics lists the nonzero
 * ones and clearStatistics zeroes them.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.util.Date;

public class ConsolidationReplier32 extends AcnetReplier {
    /**
     * Debug switch shared by all instances; when true, each consolidating request is echoed to
     * standard output. clearStatistics leaves it as it is.
     */
    private static boolean classBugs = false;
    /**
     * Not reset by clearStatistics, so it counts every report since the class was loaded.
     */
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;


    /**
     * Opened once during class initialisation and shared by every instance and every
     * ConsolidationScheduler32.
     */
    private static AcnetConnection pool32 = AcnetInterface.connect("POOL32");


    public static AcnetConnection getAcnetConnection() {
        return pool32;
    }


    /**
     * Static counters updated by every instance. reportStatistics prints each one only while it is
     * nonzero, or non-null for the last-exception fields, and clearStatistics resets them all.
     */
    private static int numRequests = 0;
    private static int numRequestsHandled = 0;
    private static int numConsolidatingRequests = 0;
    private static int numConsolidatingSchedulers = 0;
    private static int numLocalRefused = 0;
    private static int numHeartbeatRequests = 0;
    private static int numHeartbeatReplies = 0;
    private static int numUnrecognizedTypecodes = 0;
    private static int numCancels = 0;
    private static int numCanceledSchedulers = 0;
    private static int numCanceledNullSchedulers = 0;
    private static int numUSMs = 0;
    private static int numSchedulerExceptions = 0;
    private static Exception lastSchedulerException = null;
    private static int numNewAcnetRequestExceptions = 0;
    private static Exception lastNewAcnetRequestException = null;
    private static int numCancelAcnetRequestExceptions = 0;
    private static Exception lastCancelAcnetRequestException = null;
    private static int numToStringExceptions = 0;
    private static Exception lastToStringException = null;


    /**
     * Handed to each ConsolidationScheduler32; this class never assigns it after the initial null.
     */
    private static DaqWho who = null;


    /**
     * Per instance: set by newAcnetRequest on this instance and read by cancelAcnetRequest and
     * toString. The replier returned from newAcnetRequest starts with it null.
     */
    ConsolidationScheduler32 consolidationScheduler32 = null;


    public ConsolidationReplier32() {
        super(pool32);
    }


    /**
     * Returns a fresh ConsolidationReplier32 every time, even after an exception; this instance
     * keeps the scheduler it built.
     */
    public AcnetReplier newAcnetRequest(
            AcnetConnection connection,
            AcnetHeader header,
            byte[] data,
            int offset,
            boolean unused)
    // returns a new Replier
    {
        // Counted before parsing, so numRequests minus numRequestsHandled is the number of
        // requests that threw into the outer catch.
        ++numRequests;
        try {
            AcnetMessage contents = new AcnetMessage(data, offset);
            // The first payload byte is the typecode; the rest stays in contents for the scheduler
            // to read.
            byte typecode = contents.getNextByte();
            // typecode 1 is a consolidating one-time request
            if (typecode == 1
                    || typecode == 1)
            {
                ++numConsolidatingRequests;

                // Stored before run, so a cancel or toString on this instance can reach it even if
                // run throws.
                consolidationScheduler32 = new ConsolidationScheduler32(
                        header,
                        typecode,
                        contents,
                        pool32,
                        who);
                // Runs on the calling thread; exceptions are caught so the request still counts as
                // handled.
                try {
                    consolidationScheduler32.run();
                } catch (Exception e) {
                    System.out.println("ConsolidationScheduler32.run() " + e);
                    e.printStackTrace();
                    ++numSchedulerExceptions;
                    lastSchedulerException = e;
                }
                if (classBugs)
                    System.out.println("New consolidating acnet request "
                            + header
                            + ", scheduler: " + consolidationScheduler32);


                // Incremented even when run threw, so it counts schedulers built, not successful
                // runs.
                ++numConsolidatingSchedulers;
            } else if (typecode == 2) {
                // heartbeat
                ++numHeartbeatRequests;
                // A heartbeat is answered only while Monitor.consolidatedEngines() is true;
                // otherwise nothing is sent.
                if (Monitor.consolidatedEngines()) {
                    pool32.sendReply(header, 0, null, 0, 0, true);
                    ++numHeartbeatReplies;
                }
            } else {
                ++numUnrecognizedTypecodes;
                // Logs the typecode together with the whole message.
                System.out.println("Pets32, unrecognized typecode = " + typecode + ", msg: "
                        + contents);
                // Unlike the heartbeat reply, which passes 0 in this position, this one passes
                // -3774.
                pool32.sendReply(header, -3774, null, 0, 0, true);

            }
            // Reached only when no exception escaped the branch that was taken.
            ++numRequestsHandled;

        } catch (Exception e) {
            // Failures outside the inner catch end here; nothing more is sent, and a new replier
            // is still returned.
            ++numNewAcnetRequestExceptions;
            lastNewAcnetRequestException = e;
            System.out.println("ConsolidationReplier32, newAcnetRequestException: " + e);
        }
        return new ConsolidationReplier32();
    }


    /**
     * Only logs and counts; the status bytes are never examined.
     */
    public void newAcnetUSM(
            AcnetConnection connection,
            AcnetHeader header,
            byte[] status,
            int offset) {
        // this should not occur
        ++numUSMs;
        System.out.println("Unexpected Consolidator Acnet usm");
    }


    public void cancelAcnetRequest(
            AcnetConnection connection,
            AcnetHeader cancelHdr) {
        ++numCancels;
        try {
            // No scheduler was built on this instance, so there is nothing to stop and only
            // numCanceledNullSchedulers moves.
            if (consolidationScheduler32 == null) {
                System.out.println("ConsolidationScheduler32 cannot cancel, don't seem to have a scheduler");
                ++numCanceledNullSchedulers;
            } else {
                consolidationScheduler32.cancelDataCollection(false, 0);
            }
        } catch (Exception e) {
            // Exceptions from the scheduler's cancel are counted and printed, not rethrown.
            ++numCancelAcnetRequestExceptions;
            lastCancelAcnetRequestException = e;
            System.out.println("ConsolidationReplier32, cancelAcnetRequestException: " + e);
        }
    }


    /**
     * Returns null when this instance holds no scheduler; a report failure is counted and turned
     * into a message string.
     */
    public String toString() {
        try {
            if (consolidationScheduler32 == null)
                return null;
            else
                return consolidationScheduler32.consolidationScheduler32Report(true, true);
        } catch (Exception e) {
            ++numToStringExceptions;
            lastToStringException = e;
            return "ConsolidationReplier32, toString exception: " + e;
        }
    }


    public static void setClassBugs(boolean newValue) {
        classBugs = newValue;
    }


    public static boolean isClassBugs() {
        return classBugs;
    }


    /**
     * Same layout as the ConsolidationReplier report, without the who-query counters. The count is
     * raised first, so this call is included.
     */
    public static String reportStatistics() {
        ++numReportStatistics;
        StringBuffer report = new StringBuffer();
        report.append("\r\nConsolidationReplier32:");
        if (numRequests != 0)
            report.append("\r\n\tnumRequests: " + numRequests);
        if (numRequestsHandled != 0)
            report.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
        if (numConsolidatingRequests != 0)
            report.append("\r\n\tnumConsolidatingRequests: " + numConsolidatingRequests);
        if (numConsolidatingSchedulers != 0)
            report.append("\r\n\tnumConsolidatingSchedulers: " + numConsolidatingSchedulers);
        if (numLocalRefused != 0)
            report.append("\r\n\tnnumLocalRefused: " + numLocalRefused);
        if (numHeartbeatRequests != 0)
            report.append("\r\n\tnumHeartbeatRequests: " + numHeartbeatRequests);
        if (numHeartbeatReplies != 0)
            report.append("\r\n\tnumHeartbeatReplies: " + numHeartbeatReplies);
        if (numUnrecognizedTypecodes != 0)
            report.append("\r\n\tnumUnrecognizedTypecodes: " + numUnrecognizedTypecodes);
        if (numCancels != 0)
            report.append("\r\n\tnumCancels: " + numCancels);
        if (numCanceledSchedulers != 0)
            report.append("\r\n\tnumCanceledSchedulers: " + numCanceledSchedulers);
        if (numCanceledNullSchedulers != 0)
            report.append("\r\n\tnumCanceledNullSchedulers: " + numCanceledNullSchedulers);
        if (numUSMs != 0)
            report.append("\r\n\tnumUSMs: " + numUSMs);
        if (numSchedulerExceptions != 0)
            report.append("\r\n\tnumSchedulerExceptions: " + numSchedulerExceptions);
        if (lastSchedulerException != null)
            report.append("\r\n\tlastSchedulerException: " + lastSchedulerException);
        if (numNewAcnetRequestExceptions != 0)
            report.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
        if (lastNewAcnetRequestException != null)
            report.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);
        if (numCancelAcnetRequestExceptions != 0)
            report.append("\r\n\tnumCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions);
        if (lastCancelAcnetRequestException != null)
            report.append("\r\n\tlastCancelAcnetRequestException: " + lastCancelAcnetRequestException);
        if (numToStringExceptions != 0)
            report.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);
        if (lastToStringException != null)
            report.append("\r\n\tlastToStringException: " + lastToStringException);
        if (lastClearedStatistics != null)
            report.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)
            report.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        report.append("\r\n");
        return report.toString();
    }


    /**
     * The timestamp is taken before the reset; numReportStatistics and classBugs are not reset.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numRequests = 0;
        numRequestsHandled = 0;
        numConsolidatingRequests = 0;
        numConsolidatingSchedulers = 0;
        numLocalRefused = 0;
        numHeartbeatRequests = 0;
        numHeartbeatReplies = 0;
        numUnrecognizedTypecodes = 0;
        numCancels = 0;
        numCanceledSchedulers = 0;
        numCanceledNullSchedulers = 0;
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
