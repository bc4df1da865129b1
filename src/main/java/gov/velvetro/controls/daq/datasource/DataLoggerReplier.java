/*
 * Answers incoming ACNET requests for data loggers over one shared connection that is opened when
 * the class loads. Each logger registers by constructing a replier with it, which files the logger
 * in a static map under its node's trunk-node number. newAcnetRequest then picks the logger by the
 * request header's destination trunk node, wraps the request in a DataLoggerAcnet and runs it at
 * once on the calling thread. A cancel goes to the service held by the replier that took the
 * request. All counters and last-error fields are static and shared by every instance;
 * reportStatistics reads them and clearStatistics resets them.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;
import java.util.HashMap;

public class DataLoggerReplier extends AcnetReplier {
    private static boolean classBugs = false;

    //  Counters.
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
    /**
     * One connection serves the whole class: every replier passes it to its superclass, and it is
     * also handed to DataLoggerReturn and to each DataLoggerAcnet.
     */
    private static AcnetConnection lmbrjk = AcnetInterface.connect("LMBRJK");
    /**
     * Maps a trunk-node number to its logger. A second logger with the same trunk node replaces
     * the first, because HashMap.put overwrites the entry.
     */
    protected static HashMap<Integer, DataLoggerDisposition> loggersMap = null;
    private static int numRequestsHandled = 0;
    //  Counted on each new request.
    private static int numDataLoggerRequests = 0;
    private static int numDataLoggerAcnets = 0;
    private static int numLocalRefused = 0;
    private static String lastLocalRefusedDescription = null;
    private static Date lastLocalRefusedTime = null;
    private static int numCancels = 0;
    private static int numCancelNullAcnetService = 0;
    private static int numUSMs = 0;
    private static int numAcnetServiceExceptions = 0;
    private static Date lastDataLoggerReplier = null;
    private static Exception lastAcnetServiceException = null;
    private static int numNewAcnetRequestExceptions = 0;
    private static Exception lastNewAcnetRequestException = null;
    private static int numCancelAcnetRequestExceptions = 0;
    private static Exception lastCancelAcnetRequestException = null;
    private static int numToStringExceptions = 0;
    private static Exception lastToStringException = null;

    static {
        loggersMap = new HashMap<Integer, DataLoggerDisposition>();
    }
    /**
     * Holds the service built for the request this instance handled; cancelAcnetRequest acts on it
     * and toString reports it. It is null until a matched request arrives, and again after a
     * successful cancel.
     */
    private DataLoggerAcnet dataLoggerAcnet = null;

    /**
     * Returned when no logger matches the request.
     */
    public DataLoggerReplier() {
        super(lmbrjk);
        // newAcnetRequest creates one of these on every call, so this holds the time of the latest
        // request seen.
        lastDataLoggerReplier = new java.util.Date();
    }

    public DataLoggerReplier(DataLoggerDisposition logger) {
        super(lmbrjk);
        // The logger's trunk node becomes the key that getLogger later matches against a header's
        // destination trunk node.
        loggersMap.put(logger.getNode().getTrunkNode(), logger);
        DataLoggerReturn.setDataLoggerReturn(lmbrjk);
    }

    public AcnetReplier newAcnetRequest(AcnetConnection connection,
                                        AcnetHeader header, byte[] request, int reqSize,
                                        boolean local) {
        // Counted before parsing and lookup, so it includes requests that match no logger or that
        // fail. numDataLoggerAcnets and numRequestsHandled count only the requests given to a
        // service.
        ++numDataLoggerRequests;
        try {
            if (classBugs)
                System.out.println("New DataLogger ACNET request " );

            AcnetMessage message = new AcnetMessage(request, reqSize);
            DataLoggerDisposition logger = getLogger(header);
            if (classBugs)
                System.out.println("DataLoggerReplier, " +
                                   "aHdr: " + header +
                                   ", t/n: " + header.getDestinationTrunkNode() +
                                   ", logger: " + logger);
            // No logger is registered for this destination trunk node, so the request is dropped
            // and a fresh replier without a service is returned.
            if (logger == null) {
                return new DataLoggerReplier();
            }
            // Stored on this instance, where cancelAcnetRequest and toString look for it.
            dataLoggerAcnet = new DataLoggerAcnet(header, message, lmbrjk, logger);
            if (classBugs)
                System.out.println("New DataLogger ACNET request " + header +
                                   ", ACNET service: " + dataLoggerAcnet);
            ++numDataLoggerAcnets;
            ++numRequestsHandled;
            // run executes synchronously here. Its failures are counted apart from the parse and
            // lookup failures caught by the outer handler, and they do not stop the method from
            // returning a replier.
            try {
                dataLoggerAcnet.run();
            }
            catch (Exception e) {
                System.out.println("DataLoggerAcnet.run() " + e);
                e.printStackTrace();
                ++numAcnetServiceExceptions;
                lastAcnetServiceException = e;
            }
        }
        catch (Exception e) {
            ++numNewAcnetRequestExceptions;
            lastNewAcnetRequestException = e;
            System.out.println("DataLoggerReplier, newAcnetRequestException: " + e);
            e.printStackTrace();
        }
        // Reached after a handled request or a caught exception; the replier returned here never
        // carries a service.
        return new DataLoggerReplier();
    }

    /**
     * Returns null when no logger is registered for the header's destination trunk node.
     */
    protected DataLoggerDisposition getLogger(AcnetHeader header) {
        return loggersMap.get(header.getDestinationTrunkNode());
    }

    /**
     * Unsolicited messages are only counted and printed; nothing is routed to a logger.
     */
    public void newAcnetUSM(AcnetConnection connection, AcnetHeader header,
                            byte[] request, int reqSize) {
        ++numUSMs;
        System.out.println("Unexpected DataLogger Acnet USM");
        return;
    }

    public void cancelAcnetRequest(AcnetConnection connection, AcnetHeader header) {
        ++numCancels;
        try {
            if (classBugs)
                System.out.println("DataLogger ACNET cancel " + header);
            // Covers a cancel that arrives before any matched request, and a repeated cancel after
            // the field has been cleared.
            if (dataLoggerAcnet == null) {
                if (classBugs)
                    System.out.println("dataLoggerAcnet cannot cancel, " +
                                       "don't seem to have an ACNET service");
                ++numCancelNullAcnetService;
                return;
            }
            dataLoggerAcnet.cancelRequest();
            // Cleared only after cancelRequest returns, so if it throws, the service stays
            // attached and the exception is counted below.
            dataLoggerAcnet = null;
        }
        catch (Exception e) {
            ++numCancelAcnetRequestExceptions;
            lastCancelAcnetRequestException = e;
            System.out.println("DataLoggerReplier, cancelAcnetRequestException: " + e);
            return;
        }
    }
    public String toString() {
        try {
            // Returns null, not a string, while no service is attached.
            if (dataLoggerAcnet == null)
                return null;
            return dataLoggerAcnet.toString();
        }
        catch (Exception e) {
            ++numToStringExceptions;
            lastToStringException = e;
            return "DataLoggerReplier, toString exception: " + e;
        }
    }

    public static boolean isClassBugs() {
        return classBugs;
    }
    public static void setClassBugs(boolean arg) {
        classBugs = arg;
    }

    public static String reportStatistics() {
        // Incremented first, so the report always counts itself at least once.
        ++numReportStatistics;
        StringBuffer aSB = new StringBuffer();
        aSB.append("\r\nDataLoggerReplier:");
        // Each line is added only when its counter is nonzero or its field is non-null. After
        // clearStatistics, the report therefore shows mainly the clear time and the report count.
        if (numRequestsHandled != 0)
            aSB.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
        if (numDataLoggerRequests != 0)
            aSB.append("\r\n\tnumDataLoggerRequests: " + numDataLoggerRequests);
        if (numDataLoggerAcnets != 0)
            aSB.append("\r\n\tnumDataLoggerAcnets: " + numDataLoggerAcnets);
        if (numLocalRefused != 0)
            aSB.append("\r\n\tnnumLocalRefused: " + numLocalRefused);
        if (lastLocalRefusedTime != null)
            aSB.append("\r\n\tnlastLocalRefusedTime: " + lastLocalRefusedTime);
        if (lastLocalRefusedDescription != null)
            aSB.append("\r\n\tnlastLocalRefusedDescription: " + lastLocalRefusedDescription);
        if (numCancels != 0)
            aSB.append("\r\n\tnumCancels: " + numCancels);
        if (numCancelNullAcnetService != 0)
            aSB.append("\r\n\tnumCancelNullAcnetService: " + numCancelNullAcnetService);
        if (numUSMs != 0)
            aSB.append("\r\n\tnumUSMs: " + numUSMs);
        if (numAcnetServiceExceptions != 0)
            aSB.append("\r\n\tnumAcnetServiceExceptions: " + numAcnetServiceExceptions);
        if (lastAcnetServiceException != null)
            aSB.append("\r\n\tlastAcnetServiceException: " + lastAcnetServiceException);
        if (numNewAcnetRequestExceptions != 0)
            aSB.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
        if (lastNewAcnetRequestException != null)
            aSB.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);
        if (numCancelAcnetRequestExceptions != 0)
            aSB.append("\r\n\tnumCancelAcnetRequestExceptions: " +
                       numCancelAcnetRequestExceptions);
        if (lastCancelAcnetRequestException != null)
            aSB.append("\r\n\tlastCancelAcnetRequestException: " +
                       lastCancelAcnetRequestException);
        if (numToStringExceptions != 0)
            aSB.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);
        if (lastToStringException != null)
            aSB.append("\r\n\tlastToStringException: " + lastToStringException);
        if (lastDataLoggerReplier != null)
            aSB.append("\r\n\tlastDataLoggerReplier: " + lastDataLoggerReplier);
        if (lastClearedStatistics != null)
            aSB.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (numReportStatistics != 0)
            aSB.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        aSB.append("\r\n");
        return aSB.toString();
    }

    public static void clearStatistics() {
        // Resets every counter and last value except numReportStatistics, which keeps counting
        // across clears, and records the time of the clear for the report.
        lastClearedStatistics = new java.util.Date();
        numRequestsHandled = 0;
        numDataLoggerRequests = 0;
        numDataLoggerAcnets = 0;
        numLocalRefused = 0;
        lastLocalRefusedTime = null;
        lastLocalRefusedDescription = null;
        numCancels = 0;
        numCancelNullAcnetService = 0;
        numUSMs = 0;
        numAcnetServiceExceptions = 0;
        lastAcnetServiceException = null;
        numNewAcnetRequestExceptions = 0;
        lastNewAcnetRequestException = null;
        numCancelAcnetRequestExceptions = 0;
        lastCancelAcnetRequestException = null;
        numToStringExceptions = 0;
        lastToStringException = null;
        lastDataLoggerReplier = null;
    }
}
