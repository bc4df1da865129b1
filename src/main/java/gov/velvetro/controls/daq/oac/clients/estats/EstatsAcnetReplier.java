/*
 * Handles incoming ACNET requests and unsolicited messages (USMs) on the connection taken from
 * EngineStatistics. For each one it parses the payload into an AcnetMessage, wraps it with the
 * header, that connection and the shared Estats client in an EstatsAcnet, and runs it on the
 * calling thread. A cancel goes to the EstatsAcnet this instance built last. Static counters and
 * last-exception fields record activity and failures across all instances; reportStatistics
 * formats them and clearStatistics resets them. The Estats client is static and starts null, so
 * the one-argument constructor must run before requests arrive, or EstatsAcnet receives null.
 */
package gov.velvetro.controls.daq.oac.clients.estats;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.daq.acquire.EngineStatistics;

import java.util.Date;

public class EstatsAcnetReplier extends AcnetReplier
{
    // Statics
    private static boolean classBugs = false;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
   /**
    * Fetched once when the class loads, then shared by every instance and by every EstatsAcnet
    * built here.
    */
   private static AcnetConnection estats = EngineStatistics.getAcnetConnection();
   /**
    * Static, so each call of the one-argument constructor replaces the client for all instances,
    * including those made by the no-argument constructor.
    */
   private static Estats client;
	private static int numRequestsHandled = 0;
	private static int numEstatsAcnetRequests = 0;
	private static int numEstatsAcnets = 0;
	private static int numLocalRefused = 0;
	private static String lastLocalRefusedDescription = null;
	private static Date lastLocalRefusedTime = null;
	private static int numCancels = 0;
	private static int numCancelNullAcnetService = 0;
	private static int numUSMs = 0;
	private static int numAcnetServiceExceptions = 0;
	/**
	 * Set only by the no-argument constructor, which newAcnetRequest calls on each return, so it
	 * holds the time of the latest newAcnetRequest call.
	 */
	private static Date lastEstatsAcnetReplier = null;
	private static Exception lastAcnetServiceException = null;
	private static int numNewAcnetRequestExceptions = 0;
	private static Exception lastNewAcnetRequestException = null;
	private static int numCancelAcnetRequestExceptions = 0;
	private static Exception lastCancelAcnetRequestException = null;
	private static int numToStringExceptions = 0;
	private static Exception lastToStringException = null;

    // Instance section
    private EstatsAcnet estatsAcnet = null;

    public EstatsAcnetReplier()
    {
        super(estats);
		lastEstatsAcnetReplier = new Date();
    }
     /**
      * Unlike the no-argument form, this leaves lastEstatsAcnetReplier unchanged.
      */
     public EstatsAcnetReplier(Estats estatsClient)
    {
        super(estats);
        client = estatsClient;
    }

    /**
     * Failures are split into two counts. A buffer that cannot be parsed, or an EstatsAcnet that
     * cannot be built, lands in numNewAcnetRequestExceptions. An exception thrown from run lands
     * in numAcnetServiceExceptions. The service built here stays on this instance, while the
     * caller receives a fresh replier whose estatsAcnet is null.
     */
    public AcnetReplier newAcnetRequest(AcnetConnection con, AcnetHeader requestHeader,
            byte[] buffer, int offset, boolean multiple)
    {        
		numEstatsAcnetRequests++;
		try {
            if (classBugs)
                System.out.println("New EstatsAcnet ACNET request ");
            AcnetMessage message = new AcnetMessage(buffer, offset);
            estatsAcnet = new EstatsAcnet(requestHeader, message, estats, client);
            if (classBugs)
                System.out.println("New EstatsAcnet ACNET request " + requestHeader
                                                    + ", ACNET service: " + estatsAcnet);
			numEstatsAcnets++;
			// Reached only once construction succeeds. newAcnetUSM increments it too, so it counts
			// services built from both paths.
			numRequestsHandled++;
            try {
            estatsAcnet.run();
			}catch(Exception e) {
				System.out.println("EstatsAcnet.run() " + e);
				// Only the first run failure since startup or since the last clearStatistics
				// prints a stack trace; later ones print only the one-line message.
				if (numAcnetServiceExceptions == 0)
					e.printStackTrace();
				numAcnetServiceExceptions++;
				lastAcnetServiceException = e;
			}
		}catch(Exception e) {
			numNewAcnetRequestExceptions++;
			lastNewAcnetRequestException = e;
			System.out.println("EstatsAcnetReplier, newAcnetRequestException: " + e);
		}
    	// Returned even when processing threw.
    	return new EstatsAcnetReplier();
    }

    /**
     * Handles a message that needs no reply the same way newAcnetRequest handles a request, but
     * returns nothing and is counted in numUSMs. It shares the exception counters with requests.
     * It also replaces estatsAcnet, so a later cancel on this instance acts on the USM's service.
     */
    public void newAcnetUSM (AcnetConnection con, AcnetHeader header, byte[] buffer, int offset)
    {
    	numUSMs++;
		try {
        	AcnetMessage message = new AcnetMessage(buffer, offset);
        	estatsAcnet = new EstatsAcnet(header, message, estats, client);
        	if (classBugs)
            	System.out.println("New EstatsAcnet ACNET usm " + header + ", ACNET service: " + estatsAcnet);
			numEstatsAcnets++;
			numRequestsHandled++;
           	try {
            	estatsAcnet.run();
			}catch(Exception e) {
				System.out.println("EstatsAcnet.run() usm " + e);
				if (numAcnetServiceExceptions == 0)
					e.printStackTrace();
				numAcnetServiceExceptions++;
				lastAcnetServiceException = e;
			}
		}catch(Exception e) {
    		numNewAcnetRequestExceptions++;
    		lastNewAcnetRequestException = e;
    		System.out.println("EstatsAcnetReplier, newAcnetRequestException; usm: " + e);
    	}
	}

    /**
     * Cancels the EstatsAcnet this instance last built and then drops it. A second cancel
     * therefore takes the null branch and is counted in numCancelNullAcnetService.
     */
    public void cancelAcnetRequest(AcnetConnection con, AcnetHeader header)
    {
    	numCancels++;
		try {
        	if (classBugs)
            	System.out.println("EstatsAcnet ACNET cancel " + header);
        	if (estatsAcnet == null) {
            	System.out.println("estatsAcnet cannot cancel, don't seem to have an ACNET service");
				numCancelNullAcnetService++;
            	return;
        	}
        	estatsAcnet.cancelRequest();
        	estatsAcnet = null;
		}catch(Exception e) {
			numCancelAcnetRequestExceptions++;
			lastCancelAcnetRequestException = e;
			System.out.println("EstatsAcnetReplier, cancelAcnetRequestException: " + e);
		}
    }

    /**
     * Returns null while no service is held, for example before any request or after a cancel. An
     * exception from the service's toString is counted and returned as text instead of being
     * thrown.
     */
    public String toString()
    {
    	try {
        if (estatsAcnet == null)
            return null;
        else
            return estatsAcnet.toString();
		}catch(Exception e) {
			numToStringExceptions++;
			lastToStringException = e;
			return  "EstatsAcnetReplier, toString exception: " + e;
		}
    }

    public static boolean isClassBugs() {
        return classBugs;
    }
    public static void setClassBugs(boolean bugs) {
        classBugs = bugs;
    }

    /**
     * Builds a CRLF-separated report with one tab-indented line for each nonzero counter or
     * non-null field, so zero values are left out. The call counts itself first, so
     * numReportStatistics always appears. For example, after three successful requests and no
     * clear, it lists numRequestsHandled, numEstatsAcnetRequests and numEstatsAcnets at 3, then
     * lastEstatsAcnetReplier and numReportStatistics: 1.
     */
    public static String reportStatistics()
	{
		numReportStatistics++;
		StringBuffer sbuff = new StringBuffer();
		sbuff.append("\r\nEstatsAcnetReplier:");
		if (numRequestsHandled != 0)
			sbuff.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
		if (numEstatsAcnetRequests != 0)
			sbuff.append("\r\n\tnumEstatsAcnetRequests: " + numEstatsAcnetRequests);
		if (numEstatsAcnets != 0)
			sbuff.append("\r\n\tnumEstatsAcnets: " + numEstatsAcnets);
		if (numLocalRefused != 0)
			sbuff.append("\r\n\tnnumLocalRefused: " + numLocalRefused);
		if (lastLocalRefusedTime != null)
			sbuff.append("\r\n\tnlastLocalRefusedTime: " + lastLocalRefusedTime);
		if (lastLocalRefusedDescription != null)
			sbuff.append("\r\n\tnlastLocalRefusedDescription: " + lastLocalRefusedDescription);
		if (numCancels != 0)
			sbuff.append("\r\n\tnumCancels: " + numCancels);
		if (numCancelNullAcnetService != 0)
			sbuff.append("\r\n\tnumCancelNullAcnetService: " + numCancelNullAcnetService);
		if (numUSMs != 0)
			sbuff.append("\r\n\tnumUSMs: " + numUSMs);
		if (numAcnetServiceExceptions != 0)
			sbuff.append("\r\n\tnumAcnetServiceExceptions: " + numAcnetServiceExceptions);
		if (lastAcnetServiceException != null)
			sbuff.append("\r\n\tlastAcnetServiceException: " + lastAcnetServiceException);
		if (numNewAcnetRequestExceptions != 0)
			sbuff.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
		if (lastNewAcnetRequestException != null)
			sbuff.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);
		if (numCancelAcnetRequestExceptions != 0)
			sbuff.append("\r\n\tnumCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions);
		if (lastCancelAcnetRequestException != null)
			sbuff.append("\r\n\tlastCancelAcnetRequestException: " + lastCancelAcnetRequestException);
		if (numToStringExceptions != 0)
			sbuff.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);
		if (lastToStringException != null)
			sbuff.append("\r\n\tlastToStringException: " + lastToStringException);
		if (lastEstatsAcnetReplier != null)
			sbuff.append("\r\n\tlastEstatsAcnetReplier: " + lastEstatsAcnetReplier);
		if (lastClearedStatistics != null)
			sbuff.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sbuff.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sbuff.append("\r\n");
		return sbuff.toString();
	}
	/**
	 * Resets every counter and last-value field except numReportStatistics, and stamps
	 * lastClearedStatistics so the report shows when counting restarted.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new Date();
		numRequestsHandled = 0;
		numEstatsAcnetRequests = 0;
		numEstatsAcnets = 0;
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
		lastEstatsAcnetReplier = null;
	}
}
