/*
 * Serves requests that arrive on the ACNET connection named "POOLER". newAcnetRequest reads a
 * leading typecode byte and acts on it. Typecodes 3 and 4 build and run a ConsolidationScheduler,
 * 2 is a heartbeat, 0x08, 0x09 and 0x0c are who-queries handed to RepetitiveDaqPool, 0x0b is only
 * logged, and any other typecode gets an empty reply. The scheduler built for a request stays on
 * the replier that received it, where cancelAcnetRequest and toString find it. All counters and
 * last-exception fields are static and shared by every instance; reportStatistics formats them and
 * clearStatistics zeroes them.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.pool.RepetitiveDaqPool;

import java.util.Date;

public class ConsolidationReplier extends AcnetReplier {
    /**
     * Debug switch, static so one setting covers every instance; when true, consolidating and
     * single who-query requests are echoed to standard output. clearStatistics does not touch it.
     */
    private static boolean classBugs = false;
    /**
     * Counts calls to reportStatistics; clearStatistics does not reset it, so it keeps growing
     * across clears.
     */
    private static int numReportStatistics = 0;
    /**
     * Time of the last clearStatistics call; null until the first clear, and reportStatistics
     * leaves it out while null.
     */
    private static Date lastClearedStatistics = null;


    /**
     * Opened once during class initialisation; every instance replies on this one connection and
     * every scheduler is handed it.
     */
    private static AcnetConnection pooler = AcnetInterface.connect("POOLER");


    public static AcnetConnection getAcnetConnection() {
        return pooler;
    }


    /**
     * Plain static ints updated by every instance. reportStatistics prints each one only while it
     * is nonzero, or non-null for the last-exception fields, and clearStatistics resets them.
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
    /**
     * Holds only the most recent exception thrown by ConsolidationScheduler.run; each new one
     * overwrites the last.
     */
    private static Exception lastSchedulerException = null;
    private static int numNewAcnetRequestExceptions = 0;
    private static Exception lastNewAcnetRequestException = null;
    private static int numCancelAcnetRequestExceptions = 0;
    private static int numWhoDiPi = 0;
    private static int numWhoNode = 0;
    private static int numWhoDiPiAll = 0;
    private static int numWhoDiPiOne = 0;
    private static int numReplyWhoException = 0;
    private static Exception lastCancelAcnetRequestException = null;
    private static int numToStringExceptions = 0;
    private static Exception lastToStringException = null;


    /**
     * Handed to every ConsolidationScheduler; nothing in this class assigns it after the initial
     * null.
     */
    private static DaqWho who = null;


    /**
     * Per instance: set only by newAcnetRequest on this instance for typecodes 3 and 4, and read
     * by cancelAcnetRequest and toString. The replier returned from newAcnetRequest starts with it
     * null.
     */
    ConsolidationScheduler consolidationScheduler = null;


    /**
     * Binds the replier to the shared connection; static initialisation of pooler has already run
     * before any constructor.
     */
    public ConsolidationReplier() {
        super(pooler);
    }


    /**
     * Handles one incoming request and returns a fresh ConsolidationReplier every time, even when
     * parsing or a reply throws. The work done for this request, including the scheduler, stays on
     * this instance.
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
        // requests whose handling threw into the outer catch.
        ++numRequests;
        try {
            // The payload starts at offset. The first byte read is the typecode, and the remaining
            // bytes are left in contents for the chosen branch.
            AcnetMessage contents = new AcnetMessage(data, offset);
            byte typecode = contents.getNextByte();
            // typecodes 3 and 4 are consolidating one-time requests
            if (typecode == 3
                    || typecode == 4)
            {
                ++numConsolidatingRequests;

                // The scheduler reads the rest of contents itself. It is stored before run, so a
                // cancel or toString on this instance can reach it even if run throws.
                consolidationScheduler = new ConsolidationScheduler(
                        header,
                        typecode,
                        contents,
                        pooler,
                        who);
                // run executes on the calling thread. Its exceptions are caught here, so the
                // request still counts as handled and the scheduler still counts as created.
                try {
                    consolidationScheduler.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("ConsolidationScheduler.run() " + e);
                    ++numSchedulerExceptions;
                    lastSchedulerException = e;
                }
                if (classBugs)
                    System.out.println("New consolidating acnet request "
                            + header
                            + ", scheduler: " + consolidationScheduler);


                // Incremented even when run threw, so it counts schedulers built, not schedulers
                // that succeeded.
                ++numConsolidatingSchedulers;
            } else if (typecode == 2) {
                // heartbeat
                ++numHeartbeatRequests;
                // A heartbeat is answered only while Monitor.consolidatedEngines() is true.
                // Otherwise nothing is sent and only numHeartbeatRequests moves.
                if (Monitor.consolidatedEngines()) {
                    // Empty reply with a null buffer and zero length; unknown typecodes get this
                    // same call.
                    pooler.sendReply(header, 0, null, 0, 0, true);
                    ++numHeartbeatReplies;
                }
            } else if (typecode == (byte) 0x08)
            {
                // skip the request byte
                contents.getNextByte();

                try {
                    // After the typecode and the skipped byte, contents is passed on positioned at
                    // the query body. A failure is counted in numReplyWhoException and not
                    // rethrown, so numWhoDiPi still increases.
                    RepetitiveDaqPool.replyWhoDiPi(pooler,
                            header,
                            contents);
                } catch (Exception e) {
                    ++numReplyWhoException;
                    e.printStackTrace();
                }
                ++numWhoDiPi;
            } else if (typecode == (byte) 0x09)
            {
                // skip the request byte
                contents.getNextByte();

                try {
                    // Same pattern as the 0x08 branch: failures are printed and counted, and
                    // numWhoNode counts the request either way.
                    RepetitiveDaqPool.replyWhoNode(pooler,
                            header,
                            contents);
                } catch (Exception e) {
                    ++numReplyWhoException;
                    e.printStackTrace();
                }
                ++numWhoNode;
            } else if (typecode == (byte) 0x0b)
            {
                // Nothing is sent for 0x0b; the request is only logged and counted.
                System.out.println("POOLER, all crl request");
                ++numWhoDiPiAll;
            } else if (typecode == (byte) 0x0c)
            {
                // skip the request byte
                contents.getNextByte();
                // low 24 bits hold the device index, the high byte the property index
                int request2 = contents.getNextInt();
                // Example: request2 = 0x0C00002A gives di = 0x2A = 42 and pi = 0x0C = 12.
                int di = request2 & 0x00ffffff;
                // The shift is arithmetic, so a high byte of 0x80 or above gives a negative pi;
                // for example, 0x80000001 gives pi = -128. di and pi appear only in the debug
                // print.
                int pi = (request2 >> 24);
                // The six bytes after the packed int form the task name.
                byte[] b = new byte[6];
                for (int n = 0; n < 6; n++)
                    b[n] = contents.getNextByte();
                // Decoded with the platform default charset; any padding bytes stay in the string.
                String taskName = new String(b);

                if (classBugs)
                    System.out.println("POOLER, one crl request, di: " + di + ", pi: " + pi
                            + ", taskName: " + taskName);
                try {
                    // Passes the packed request2 rather than di and pi, so the callee gets the
                    // word exactly as it arrived.
                    RepetitiveDaqPool.replyWhoDiPiOne(pooler,
                            header,
                            request2,
                            taskName);
                } catch (Exception e) {
                    ++numReplyWhoException;
                    e.printStackTrace();
                }
                ++numWhoDiPiOne;
            } else {
                ++numUnrecognizedTypecodes;
                // Unknown typecodes are logged and still answered, with the same empty reply used
                // for heartbeats.
                System.out.println("POOLER, unrecognized typecode = " + typecode);
                pooler.sendReply(header, 0, null, 0, 0, true);

            }
            // Reached only when no exception escaped the branch that was taken.
            ++numRequestsHandled;

        } catch (Exception e) {
            // Parsing failures, and reply failures outside the inner catches, end here. Nothing
            // more is sent for the request, and a new replier is still returned below.
            ++numNewAcnetRequestExceptions;
            lastNewAcnetRequestException = e;
            System.out.println("ConsolidationReplier, newAcnetRequestException: " + e);
        }
        // A new instance for each request; its consolidationScheduler is null, while this instance
        // keeps the one just built.
        return new ConsolidationReplier();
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
        // Cancel acts on the scheduler stored on this instance. Exceptions from it are counted and
        // printed, not rethrown.
        try {
            // No consolidating request ran on this instance, so there is nothing to stop and only
            // numCanceledNullSchedulers moves.
            if (consolidationScheduler == null) {
                System.out.println("ConsolidationScheduler cannot cancel, don't seem to have a scheduler");
                ++numCanceledNullSchedulers;
            } else {
                consolidationScheduler.cancelDataCollection(false, 0);
            }
        } catch (Exception e) {
            ++numCancelAcnetRequestExceptions;
            lastCancelAcnetRequestException = e;
            System.out.println("ConsolidationReplier, cancelAcnetRequestException: " + e);
        }
    }


    /**
     * Returns null, not a string, when this instance holds no scheduler; otherwise it returns the
     * scheduler's full report. A failure is counted and turned into a message string.
     */
    public String toString() {
        try {
            if (consolidationScheduler == null)
                return null;
            else
                return consolidationScheduler.consolidationSchedulerReport(true, true);
        } catch (Exception e) {
            ++numToStringExceptions;
            lastToStringException = e;
            return "ConsolidationReplier, toString exception: " + e;
        }
    }


    /**
     * Static, so the new value applies to all instances at once.
     */
    public static void setClassBugs(boolean newValue) {
        classBugs = newValue;
    }


    public static boolean isClassBugs() {
        return classBugs;
    }


    /**
     * The counter is raised first, so the report includes this call. Each entry is a CRLF, a tab,
     * then a name and value. Zero counters and null exceptions are left out, so after a clear an
     * idle replier shows only the header, lastClearedStatistics, numReportStatistics and a final
     * CRLF.
     */
    public static String reportStatistics() {
        ++numReportStatistics;
        StringBuffer report = new StringBuffer();
        report.append("\r\nConsolidationReplier:");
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
        if (numWhoNode != 0)
            report.append("\r\n\tnumWhoNode: " + numWhoNode);
        if (numWhoDiPi != 0)
            report.append("\r\n\tnumWhoDiPi: " + numWhoDiPi);
        if (numWhoDiPiAll != 0)
            report.append("\r\n\tnumWhoDiPiAll: " + numWhoDiPiAll);
        if (numWhoDiPiOne != 0)
            report.append("\r\n\tnumWhoDiPiOne: " + numWhoDiPiOne);
        if (numReplyWhoException != 0)
            report.append("\r\n\tnumReplyWhoException: " + numReplyWhoException);
        if (lastClearedStatistics != null)
            report.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)
            report.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        report.append("\r\n");
        return report.toString();
    }


    /**
     * The timestamp is taken before the reset. numReportStatistics and classBugs are left as they
     * are.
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
        numWhoNode = 0;
        numWhoDiPi = 0;
        numWhoDiPiAll = 0;
        numWhoDiPiOne = 0;
        numReplyWhoException = 0;
    }


}
