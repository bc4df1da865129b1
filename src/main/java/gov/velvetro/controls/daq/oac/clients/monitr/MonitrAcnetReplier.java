/*
 * Serves the MONITR ACNET connection, which the static initializer opens once. Each incoming
 * request or USM is wrapped in an AcnetMessage and given to a new MonitrAcnet, run on the calling
 * thread. Exceptions are caught at two levels: from MonitrAcnet.run, and from building the
 * handler. Each level keeps a count and the last exception. All counters are static and shared
 * across instances, shown by reportStatistics and reset by clearStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.monitr;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class MonitrAcnetReplier extends AcnetReplier
{
    private static boolean classBugs = false;

    // Class bugs
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
    private static AcnetConnection monitrConnection;
    /**
     * Static, so the client given to the one-argument constructor is also passed on by instances
     * made with the no-argument constructor.
     */
    private static Monitr client;
    
    // Modules bugs
    private static int numRequestsHandled = 0;
    private static int numMonitrAcnetRequests = 0;
    private static int numMonitrAcnets = 0;
    private static int numUSMs = 0;
    private static int numCancels = 0;    
    private static int numAcnetServiceExceptions = 0;
    private static Date lastMonitrAcnetReplier = null;
    private static Exception lastAcnetServiceException = null;
    
    private static int numNewAcnetRequestExceptions = 0; // bug counter
    private static Exception lastNewAcnetRequestException = null;
    private static int numCancelAcnetRequestExceptions = 0;
    private static Exception lastCancelAcnetRequestException = null;
    private static int numToStringExceptions = 0;
    private static Exception lastToStringException = null;
    
    /**
     * The handler most recently built by this instance; toString reports through it.
     */
    private MonitrAcnet monitrAcnet = null;

    static
    {
        // Runs once on class load, before any constructor, so both constructors hand an opened
        // connection to the superclass.
        monitrConnection = AcnetInterface.connect("MONITR");
    }

    public MonitrAcnetReplier()
    {
        super(monitrConnection);
        // Only this constructor records the time. Each request therefore refreshes it through the
        // replier that newAcnetRequest returns.
        lastMonitrAcnetReplier = new Date();
    }
    public MonitrAcnetReplier(Monitr client)
    {
        super(monitrConnection);
        // Assigns the static field, so it changes the client for every instance.
        this.client = client;
    }
    /*
     * Create a MonitrAcnet instance to handle the ACNET request 
     */
    public AcnetReplier newAcnetRequest(AcnetConnection monitrConnection, AcnetHeader acnetHeader,
          byte[] data, int numberBytes, boolean ref)
    {
    	// Counted on entry, so setup failures still count here but not in numMonitrAcnets or
    	// numRequestsHandled.
    	numMonitrAcnetRequests++;
        try
        {
            //////////////////////////
            // ACNET request
            //////////////////////////
            if (classBugs)
            {
                System.out.println("New MonitrAcnetReplier ACNET request ");
            }
            AcnetMessage acnetMessage = new AcnetMessage(data, numberBytes);
			// Uses the class's static connection rather than the parameter of the same name.
			monitrAcnet = new MonitrAcnet(acnetHeader, acnetMessage, MonitrAcnetReplier.monitrConnection, client);
            if (classBugs)
            {
                System.out.println("MonitrAcnetReplier ACNET request "+acnetHeader+", ACNET service: "+monitrAcnet);
            }
            // Reached only if the message and handler were built without an exception.
            numMonitrAcnets++;
            numRequestsHandled++;
            //////////////////////////////////////////
            // !!! All exceptions are caught !!!
            //////////////////////////////////////////
            try
            {
                // Runs synchronously, so the caller waits until any reply is sent. MonitrAcnet.run
                // also renames the current thread.
                monitrAcnet.run();
            }
            catch (Exception e)
            {
                System.out.println("MonitrAcnet.run() "+e);
                // The stack trace is printed only for the first service exception since the last
                // clear; later ones print only their message.
                if (numAcnetServiceExceptions == 0)
                {
                    e.printStackTrace();
                }
                numAcnetServiceExceptions++;
                lastAcnetServiceException = e;
            }
        }
        catch (Exception e)
        {
            numNewAcnetRequestExceptions++;
            lastNewAcnetRequestException = e;
            System.out.println("MonitrAcnetReplier, newAcnetRequestException: "+e);
        }
        // A fresh replier is returned even when handling failed. Its monitrAcnet is null, so its
        // toString gives null.
        return new MonitrAcnetReplier();
    }
    /*
     * ONLY SINGLE SHOT USM EXPECTED
     */
    public void newAcnetUSM(AcnetConnection monitrConnection, AcnetHeader acnetHeader, byte[] data,
            int numberBytes)
    {
        // Counted on entry, before anything can fail.
        numUSMs++;
        try
        {
            //////////////////////////
            // ACNET USM
            //////////////////////////
            if (classBugs)
            {
                System.out.println("New MonitrAcnetReplier ACNET usm ");
            }
            AcnetMessage acnetMessage = new AcnetMessage(data, numberBytes);
			// Same path as a request; MonitrAcnet sees the USM flag in the header and sends no
			// reply.
			monitrAcnet = new MonitrAcnet(acnetHeader, acnetMessage, MonitrAcnetReplier.monitrConnection, client);
            if (classBugs)
            {
                System.out.println("MonitrAcnetReplier ACNET usm "+acnetHeader+", ACNET service: "+monitrAcnet);
            }
            numMonitrAcnets++;
            numRequestsHandled++;
            //////////////////////////////////////////
            // !!! All exceptions are caught !!!
            //////////////////////////////////////////
            try
            {
                // USM failures share the service exception counter and last-exception field with
                // requests.
                monitrAcnet.run();
            }
            catch (Exception e)
            {
                System.out.println("MonitrAcnet.run() usm "+e);
                if (numAcnetServiceExceptions == 0)
                {
                    e.printStackTrace();
                }
                numAcnetServiceExceptions++;
                lastAcnetServiceException = e;
            }
        }
        catch (Exception e)
        {
            // Setup failures for a USM are counted with request setup failures.
            numNewAcnetRequestExceptions++;
            lastNewAcnetRequestException = e;
            System.out.println("MonitrAcnetReplier, newAcnetUSMException: "+e);
        }
    }
    /*
     * Cancels are not expected; count and log them
     */
    public void cancelAcnetRequest(AcnetConnection monitrConnection, AcnetHeader acnetHeader)
    {
        // Only counts and logs the header; the current handler is not told of the cancel.
        numCancels++;
        System.out.println("MonitrAcnetReplier, Unexpected cancelAcnetRequest\r\n"+
          acnetHeader);
    }
    /**
    * @return String
    */
    public String toString()
    {
        try
        {
            // Null until this instance has handled a request or USM.
            if (monitrAcnet == null) return null;
            return monitrAcnet.toString();
        }
        catch (Exception e)
        {
            // A failure in the handler's toString is counted and returned as text instead of
            // thrown.
            numToStringExceptions++;
            lastToStringException = e;
            return "MonitrAcnetReplier, toString exception: "+e;
        }
    }
    //////////////////////
    // Debugging controls
    //////////////////////
    /**
     * @return ClassBugs - The debugging state of ClassBugs.
     */
    public static boolean isClassBugs()
    {
        return classBugs;
    }
    /**
     * Sets the state of the ClassBugs debugging flag.
     */
    public static void setClassBugs(boolean bug)
    {
        classBugs = bug;
    }
    
    /**
     * Dump class status string
     * @return String
     */
    public static String reportStatistics()
    {
        // Counted before the report is built, so the count includes this call.
        numReportStatistics++;
        StringBuffer report=new StringBuffer();
        report.append("\r\nMonitrAcnetReplier:");
        // Each entry appears only when it is nonzero or set, so cleared statistics show just the
        // heading, the clear time and the report count.
        if (numRequestsHandled != 0)
        {
            report.append("\r\n\tnumRequestsHandled: "+numRequestsHandled);
        }   
        if (numMonitrAcnetRequests != 0)
        {
            report.append("\r\n\tnumMonitrAcnetRequests: "+numMonitrAcnetRequests);
        }   
        if (numMonitrAcnets != 0)
        {
            report.append("\r\n\tnumMonitrAcnets: "+numMonitrAcnets);
        }   
        if (numCancels != 0)
        {
            report.append("\r\n\tnumCancels: "+numCancels);
        }   
        if (numUSMs != 0)
        {
            report.append("\r\n\tnumUSMs: "+numUSMs);
        }   
        if (numAcnetServiceExceptions != 0)
        {
            report.append("\r\n\tnumAcnetServiceExceptions: "+numAcnetServiceExceptions);
        }   
        if (lastAcnetServiceException != null)
        {
            report.append("\r\n\tlastAcnetServiceException: "+lastAcnetServiceException);
        }   
        if (numNewAcnetRequestExceptions != 0)
        {
            report.append("\r\n\tnumNewAcnetRequestExceptions: "+numNewAcnetRequestExceptions);
        }   
        if (lastNewAcnetRequestException != null)
        {
            report.append("\r\n\tlastNewAcnetRequestException: "+lastNewAcnetRequestException);
        }   
        if (numCancelAcnetRequestExceptions != 0)
        {
            report.append("\r\n\tnumCancelAcnetRequestExceptions: "+
              numCancelAcnetRequestExceptions);
        }   
        if (lastCancelAcnetRequestException != null)
        {
            report.append("\r\n\tlastCancelAcnetRequestException: "+
              lastCancelAcnetRequestException);
        }   
        if (numToStringExceptions != 0)
        {
            report.append("\r\n\tnumToStringExceptions: "+numToStringExceptions);
        }   
        if (lastToStringException != null)
        {
            report.append("\r\n\tlastToStringException: "+lastToStringException);
        }   
        if (lastMonitrAcnetReplier != null)
        {
            report.append("\r\n\tlastMonitrAcnetReplier: "+lastMonitrAcnetReplier);
        }   
        if (lastClearedStatistics != null)
        {
            report.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
        }   
        if (numReportStatistics != 0)
        {
            report.append("\r\n\tnumReportStatistics: "+numReportStatistics);
        }   
        report.append("\r\n");
        return report.toString();
    }
    /**
     * Clear the counters 
     */
    public static void clearStatistics()
    {
        // numReportStatistics is kept across clears, while lastMonitrAcnetReplier is reset to
        // null.
        lastClearedStatistics = new Date();
        numRequestsHandled = 0;
        numMonitrAcnetRequests = 0;
        numMonitrAcnets = 0;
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
        lastMonitrAcnetReplier = null;
    }
}
