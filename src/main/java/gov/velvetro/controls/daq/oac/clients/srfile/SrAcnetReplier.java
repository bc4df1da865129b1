/*
 * Opens the SRFILE ACNET connection once when the class loads, and serves each request that
 * arrives on it. newAcnetRequest wraps the raw bytes in an AcnetMessage, hands them to a new
 * SrAcnet, and runs that handler on the calling thread, so the reply goes out before the method
 * returns. It then gives back a fresh replier for the next request. All counters, the connection
 * and the Srfile client are static, so every replier instance updates and reports the same
 * statistics.
 */
package gov.velvetro.controls.daq.oac.clients.srfile;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

/**
 * acnet request handler
 * <PRE>
 * This replier handles requests on the SRFILE connection
 * and passes each one to an SrAcnet.
 * 
 * </PRE>
 */

public class SrAcnetReplier extends AcnetReplier {
    /**
     * When true, the handlers also print per-request trace lines on top of the error messages that
     * always print.
     */
    private static boolean classBugs = false;

    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;

    /**
     * Opened by the static initializer before any constructor runs, so each super(srConnection)
     * call receives the already-connected object.
     */
    private static AcnetConnection srConnection;
    /**
     * Set only by the one-argument constructor and passed to every SrAcnet, so that constructor
     * should be called before requests arrive; otherwise null is handed on.
     */
    private static Srfile client;

    /**
     * numRequestsHandled and numSrAcnets are only incremented together after a handler is built.
     * numSrAcnetRequests also counts requests whose message or handler construction threw, so it
     * can exceed the other two.
     */
    private static int numRequestsHandled = 0;
    private static int numSrAcnetRequests = 0;
    private static int numSrAcnets = 0;

    private static int numUSMs = 0;
    private static int numCancels = 0;
    private static int numAcnetServiceExceptions = 0;
    /**
     * Time the most recent no-argument replier was made. Since one is made after every request,
     * this tracks the last request served.
     */
    private static Date lastSrAcnetReplier = null;
    private static Exception lastAcnetServiceException = null;

    private static int numNewAcnetRequestExceptions = 0;
    private static Exception lastNewAcnetRequestException = null;
    private static Exception lastCancelAcnetRequestException = null;

    private static int numToStringExceptions = 0;
    private static Exception lastToStringException = null;

    static {
        // The static initializer runs once per class load, so all repliers share this single
        // SRFILE connection.
        srConnection = AcnetInterface.connect("SRFILE");
    }

    // srAcnet is initialized to null so that
    // toString() can be called when no
    // active srAcnet exists

    SrAcnet srAcnet = null;


    /**
     * default constructor, used to create a new replier after each request
     */
    public SrAcnetReplier() {
        super(srConnection);
        // Only this constructor stamps the time; the Srfile constructor leaves lastSrAcnetReplier
        // untouched.
        lastSrAcnetReplier = new Date();
    }


    /**
     * constructor that stores the Srfile client; all repliers share the
     * same connection
     * 
     * @param srFile
     *            Srfile for interface
     */
    public SrAcnetReplier(Srfile srFile) {
        super(srConnection);
        // Static assignment, so a later call with another Srfile replaces the client for every
        // replier.
        client = srFile;
    }


    /**
     * newAcnetRequest handler method; builds ACNET message and
     * runs SrAcnet to do the work
     * 
     * @param acnetConnection
     *            AcnetConnection
     * @param acnetHeader
     *            AcnetHeader
     * @param acnetBufer
     *            byte[]
     * @param acnetBufferLength
     *            int
     * @param onQueue
     *            boolean
     * @return AcnetReplier
     */
    @Override
    public AcnetReplier newAcnetRequest(AcnetConnection acnetConnection,
                                        AcnetHeader acnetHeader,
                                        byte[] acnetBufer,
                                        int acnetBufferLength,
                                        boolean onQueue) {
        // Counted before the try so that requests which fail while their message is being built
        // are still recorded.
        numSrAcnetRequests++;

        try {
            if (classBugs) {
                System.out.println("New SrAcnetReplier ACNET request ");
            }
            // Only the first acnetBufferLength bytes are taken as the request. SrAcnet rejects
            // anything under 2 bytes as truncated and sends no reply.
            AcnetMessage acnetMessage = new AcnetMessage(acnetBufer,
                    acnetBufferLength);
            // Replies use the static srConnection rather than the acnetConnection argument, though
            // both come from the same connect call when this replier is registered.
            srAcnet = new SrAcnet(acnetHeader, acnetMessage, srConnection,
                                  client);

            if (classBugs) {
                System.out.println("SrAcnetReplier ACNET request "
                                   + acnetHeader + ", ACNET service: "
                                   + srAcnet);
            }

            numSrAcnets++;
            numRequestsHandled++;

            try {
                // Runs synchronously. For typecode 1 with a 6-byte message it stores the file
                // number and answers 0; every other case answers SAV_RST_ITYC.
                srAcnet.run();
            } catch (Exception e) {
                System.out.println("SrAcnet.run() " + e);

                // Tested before the increment, so only the first handler exception since load or
                // the last clearStatistics prints a stack trace; later ones print a single line.
                if (numAcnetServiceExceptions == 0) e.printStackTrace();
                numAcnetServiceExceptions++;
                lastAcnetServiceException = e;
            }

        } catch (Exception e) {
            // Reached when building the message or the handler throws, or when debug printing
            // throws, so no SrAcnet ran and no reply was sent.
            numNewAcnetRequestExceptions++;
            lastNewAcnetRequestException = e;
            System.out.println("SrAcnetReplier, newAcnetRequestException: "
                               + e);
        }

        // Returned even after a failure, so the framework always has a replier for the next
        // request. The new one has srAcnet null.
        return new SrAcnetReplier();

    }    // newAcnetRequest


    /**
     * newAcnetUSM
     * 
     * @param acnetConnection
     *            AcnetConnection
     * @param acnetHeader
     *            AcnetHeader
     * @param acnetBufer
     *            byte[]
     * @param acnetBufferLength
     *            int
     */
    @Override
    public void newAcnetUSM(AcnetConnection acnetConnection,
                            AcnetHeader acnetHeader, byte[] acnetBufer,
                            int acnetBufferLength) {
        // Unsolicited messages are only counted and logged; no handler is built and no reply is
        // sent.
        numUSMs++;
        System.out.println("SrAcnetReplier, Unexpected USM\r\n"
                           + acnetHeader);
    }


    /**
     * cancelAcnetRequest
     * 
     * @param acnetConnection
     *            AcnetConnection
     * @param acnetHeader
     *            AcnetHeader
     */
    @Override
    public void cancelAcnetRequest(AcnetConnection acnetConnection,
                                   AcnetHeader acnetHeader) {
        // Cancels are only counted and logged here. SrAcnet.cancelRequest is not called, because
        // the handler has already finished and replied.
        numCancels++;
        System.out.println(
                "SrAcnetReplier, Unexpected cancelAcnetRequest\r\n"
                + acnetHeader);
    }    // cancelAcnetRequest


    /**
     * toString()
     * 
     * @return String
     */
    @Override
    public String toString() {
        try {
            // A fresh replier that has served no request returns null instead of a description.
            if (srAcnet == null) return null;

            return srAcnet.toString();
        } catch (Exception e) {
            numToStringExceptions++;
            lastToStringException = e;
            return "SrAcnetReplier, toString exception: " + e;
        }
    }    // toString


    /**
     * isClassBugs
     * 
     * @return boolean
     */
    public static boolean isClassBugs() {
        return classBugs;
    }    // isClassBugs


    /**
     * setClassBugs
     * 
     * @param debug
     *            boolean
     */
    public static void setClassBugs(boolean debug) {
        SrAcnetReplier.classBugs = debug;
    }    // setClassBugs


    /**
     * Lists only counters that are nonzero and exceptions that are non-null. For example, after
     * one successful request the report shows numRequestsHandled, numSrAcnetRequests and
     * numSrAcnets as 1, then lastSrAcnetReplier and numReportStatistics.
     */
    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nSrAcnetReplier:");
        if (numRequestsHandled != 0)
            sb.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
        if (numSrAcnetRequests != 0)
            sb.append("\r\n\tnumSrAcnetRequests: " + numSrAcnetRequests);
        if (numSrAcnets != 0)
            sb.append("\r\n\tnumSrAcnets: " + numSrAcnets);
        if (numCancels != 0) sb.append("\r\n\tnumCancels: " + numCancels);
        if (numUSMs != 0) sb.append("\r\n\tnumUSMs: " + numUSMs);
        if (numAcnetServiceExceptions != 0)
            sb.append("\r\n\tnumAcnetServiceExceptions: "
                      + numAcnetServiceExceptions);
        if (lastAcnetServiceException != null)
            sb.append("\r\n\tlastAcnetServiceException: "
                      + lastAcnetServiceException);

        if (numNewAcnetRequestExceptions != 0)
            sb.append("\r\n\tnumNewAcnetRequestExceptions: "
                      + numNewAcnetRequestExceptions);
        if (lastNewAcnetRequestException != null)
            sb.append("\r\n\tlastNewAcnetRequestException: "
                      + lastNewAcnetRequestException);
        if (lastCancelAcnetRequestException != null)
            sb.append("\r\n\tlastCancelAcnetRequestException: "
                      + lastCancelAcnetRequestException);
        if (numToStringExceptions != 0)
            sb.append("\r\n\tnumToStringExceptions: "
                      + numToStringExceptions);
        if (lastToStringException != null)
            sb.append("\r\n\tlastToStringException: "
                      + lastToStringException);
        if (lastSrAcnetReplier != null)
            sb.append("\r\n\tlastSrAcnetReplier: " + lastSrAcnetReplier);
        if (lastClearedStatistics != null)
            sb.append("\r\n\tlastClearedStatistics: "
                      + lastClearedStatistics);

        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        sb.append("\r\n");
        return sb.toString();
    }    // reportStatistics


    public static void clearStatistics() {
        // Resets counters and last exceptions but keeps numReportStatistics, lastSrAcnetReplier,
        // the connection and the client. It also leaves SrAcnet's own counters untouched.
        lastClearedStatistics = new Date();
        numRequestsHandled = 0;
        numSrAcnetRequests = 0;
        numSrAcnets = 0;
        numCancels = 0;
        numUSMs = 0;
        numAcnetServiceExceptions = 0;
        lastAcnetServiceException = null;
        numNewAcnetRequestExceptions = 0;
        lastNewAcnetRequestException = null;
        lastCancelAcnetRequestException = null;
        numToStringExceptions = 0;
        lastToStringException = null;
    }  // clearStatistics

}    // SrAcnetReplier
