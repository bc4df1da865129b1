/*
 * Handles requests on the ACNET connection opened under "Dpmoac" when the class loads.
 * newAcnetRequest wraps the request bytes in a message, builds a DpmOacAcnet and runs it on the
 * calling thread, then returns a fresh replier. Unsolicited messages and cancels are only counted.
 * Static counters and last-exception fields, shared by all instances and updated without locking,
 * feed reportStatistics; clearStatistics resets them.
 */
package gov.velvetro.controls.daq.oac.clients.dpmoac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class DpmOacAcnetReplier extends AcnetReplier {  	

    //******************************************************************************
    // STATIC AND INSTANCE VARIABLES
    //******************************************************************************

    private static boolean classBugs                              = false;

    private static int numReportStatistics                        = 0;
    private static Date lastClearedStatistics                     = null;

    /**
     * Opened once during class initialisation and passed to every replier and every DpmOacAcnet,
     * so replies and multicasts all use this connection.
     */
    private static AcnetConnection dpmOacConnection 	          = AcnetInterface.connect("Dpmoac");
    /**
     * Overwritten by each Dpmoac-taking constructor, so it holds the last client passed in.
     */
    private static Dpmoac		    client			              = null;

    private static int 	numRequestsHandled			              = 0;
    private static int  numDpmOacAcnetRequests		              = 0;
    private static int  numDpmOacAcnets			                  = 0;
    private static int  numUSMs				                      = 0;
    private static int  numCancels				                  = 0;
    private static int  numAcnetServiceExceptions		          = 0;
    /**
     * Set by the no-argument constructor, which newAcnetRequest calls after each request, so it
     * records when the last request finished.
     */
    private static Date lastDpmOacAcnetReplier		              = null;
    private static Exception lastAcnetServiceException       	  = null;
    private static int  numNewAcnetRequestExceptions             = 0;
    private static Exception lastNewAcnetRequestException        = null;
    private static int  numCancelAcnetRequestExceptions          = 0;
    private static Exception lastCancelAcnetRequestException     = null;
    private static int  numToStringExceptions                    = 0;
    private static Exception lastToStringException               = null;
    /**
     * Per instance: the service built by this instance's most recent newAcnetRequest. toString
     * relies on it.
     */
    private DpmOacAcnet dpmOacAcnet                              = null;

    //******************************************************************************
    // CONSTRUCTORS
    //******************************************************************************

    public DpmOacAcnetReplier ( ) {
        super(dpmOacConnection);
        lastDpmOacAcnetReplier = new Date();
    }
    public DpmOacAcnetReplier(Dpmoac client) {
        super(dpmOacConnection);
        DpmOacAcnetReplier.client = client;
    }
    //******************************************************************************
    // AcnetReplier methods
    //******************************************************************************

    @Override
    public AcnetReplier newAcnetRequest(AcnetConnection acnetConnection,
            AcnetHeader requestHeader, byte[] requestData, int requestLength,
            boolean ckDatagram) {
        // Counted before anything can fail. numDpmOacAcnets can therefore lag behind when building
        // the message or service throws.
        numDpmOacAcnetRequests++;
        try {
            if (classBugs) System.out.println("New DpmOacAcnetReplier ACNET request ");
            AcnetMessage pendingRequestMsg = new AcnetMessage (requestData, requestLength);
            dpmOacAcnet = new DpmOacAcnet(requestHeader, pendingRequestMsg, dpmOacConnection);
            if (classBugs) System.out.println("DpmOacAcnetReplier ACNET request " + requestHeader + ", ACNET service: " + dpmOacAcnet);
            numDpmOacAcnets++;
            numRequestsHandled++;
            try {
                // Runs synchronously. For type 8 or 9 this call blocks at least two seconds before
                // the reply is sent and a replier is returned.
                dpmOacAcnet.run();
            } catch(Exception e) {
                System.out.println("DpmOacAcnet.run() " + e);
                // The stack trace is printed only for the first failure since the last clear;
                // later ones just update the count and the last exception.
                if (numAcnetServiceExceptions == 0) e.printStackTrace();
                numAcnetServiceExceptions++;
                lastAcnetServiceException = e;
            }
        } catch (Exception newAcnetRequestException) {
            numNewAcnetRequestExceptions++;
            lastNewAcnetRequestException = newAcnetRequestException;
            System.out.println("DpmOacAcnetReplier, newAcnetRequestException: " + newAcnetRequestException);
        }
        // A new replier is returned even when building or running the service threw.
        return new DpmOacAcnetReplier();
    }

    @Override
    public void newAcnetUSM(AcnetConnection acnetConnection,
            AcnetHeader requestHeader, byte[] requestData, int requestLength)
    {
        numUSMs++;
    }
    @Override
    public void cancelAcnetRequest(AcnetConnection acnetConnection,
            AcnetHeader requestHeader) {
        numCancels++;
        // Cancels are counted and logged but change nothing else. A DpmOacAcnet already running is
        // not stopped.
        System.out.println("DpmOacAcnetReplier, Unexpected cancelAcnetRequest\r\n" + requestHeader);
    }
    @Override
    public String toString () {
        try {
            // Returns null for a replier that has not handled a request, such as each one returned
            // by newAcnetRequest.
            if (dpmOacAcnet == null) return null;
            return dpmOacAcnet.toString();
        } catch (Exception e) {
            numToStringExceptions++;
            lastToStringException = e;
            return "DpmOacAcnetReplier, toString exception: " + e;
        }
    }


    //******************************************************************************
    // STATIC METHODS
    //******************************************************************************
    /**
     * @return Returns the classBugs.
     */
    public static boolean isClassBugs() {
        return classBugs;
    }
    /**
     * @param classBugs The classBugs to set.
     */
    public static void setClassBugs(boolean classBugs) {
        DpmOacAcnetReplier.classBugs = classBugs;
    }

    public static String reportStatistics () {
        // Incremented before the check below, so from the first call the report always shows its
        // own call count.
        numReportStatistics++;
        StringBuffer report = new StringBuffer();

        report.append("\r\nDpmOacAcnetReplier:");

        // Only non-zero counters and non-null fields are listed, so a quiet service yields a short
        // report.
        if ( numRequestsHandled != 0 )
            report.append("\r\n\tnumRequestsHandled: " + numRequestsHandled );

        if ( numDpmOacAcnetRequests != 0 )
            report.append("\r\n\tnumDpmOacAcnetRequests: " + numDpmOacAcnetRequests );

        if ( numDpmOacAcnets != 0 )
            report.append("\r\n\tnumDpmOacAcnets: " + numDpmOacAcnets );

        if ( numCancels != 0 )
            report.append("\r\n\tnumCancels: " + numCancels );

        if ( numUSMs != 0 )
            report.append("\r\n\tnumUSMs: " + numUSMs );

        if ( numAcnetServiceExceptions != 0 )
            report.append("\r\n\tnumAcnetServiceExceptions: " + numAcnetServiceExceptions );

        if ( lastAcnetServiceException != null )
            report.append("\r\n\tlastAcnetServiceException: " + lastAcnetServiceException );

        if ( numNewAcnetRequestExceptions != 0 )
            report.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions );

        if ( lastNewAcnetRequestException != null )
            report.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);

        if ( numCancelAcnetRequestExceptions != 0 )
            report.append("\r\n\tnumCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions );

        if ( lastCancelAcnetRequestException != null )
            report.append("\r\n\tlastCancelAcnetRequestException: " + lastCancelAcnetRequestException );

        if ( numToStringExceptions != 0 )
            report.append("\r\n\tnumToStringExceptions: " + numToStringExceptions );

        if ( lastToStringException != null )
            report.append("\r\n\tlastToStringException: " + lastToStringException );

        if ( lastDpmOacAcnetReplier != null )
            report.append("\r\n\tlastDpmOacAcnetReplier: " + lastDpmOacAcnetReplier );

        if ( lastClearedStatistics != null )
            report.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics );

        if ( numReportStatistics != 0 ) report.append("\r\n\tnumReportStatistics: " + numReportStatistics );

        report.append("\r\n");

        return report.toString();
    }

    public static void clearStatistics () {
        // numReportStatistics is not reset. lastDpmOacAcnetReplier stays null until the next
        // request creates a replier.
        lastClearedStatistics = new Date();
        numRequestsHandled = 0;
        numDpmOacAcnetRequests = 0;
        numDpmOacAcnets = 0;
        numCancels = 0;
        numUSMs = 0;
        numAcnetServiceExceptions = 0;
        lastAcnetServiceException = null;
        numNewAcnetRequestExceptions = 0;
        lastNewAcnetRequestException = null;
        numCancelAcnetRequestExceptions = 0;
        lastCancelAcnetRequestException = null;
        numToStringExceptions = 0;
        lastToStringException = null;
        lastDpmOacAcnetReplier = null;
    }
}
