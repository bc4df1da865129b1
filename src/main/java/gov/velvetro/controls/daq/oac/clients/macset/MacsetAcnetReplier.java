/*
 * Receives ACNET requests and unsolicited messages on one shared "MACSET" connection and handles
 * each one synchronously by building a MacsetAcnet and calling its run method. All counters, the
 * last exceptions and the Macset client are static, so every instance updates and reads the same
 * values. A replier is usually constructed with a Macset first so that client is set. Later
 * requests then pass that client along. reportStatistics and clearStatistics read and reset the
 * shared counters.
 */
package gov.velvetro.controls.daq.oac.clients.macset;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;

import java.util.Date;

public class MacsetAcnetReplier extends AcnetReplier {

	/**
	 * Turns on the println tracing in both message handlers; it starts true and is changed through
	 * setClassBugs.
	 */
	private static boolean classBugs = true;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	// ====== Statistics shared by all instances of the class
	protected static AcnetConnection macsetConnection = AcnetInterface.connect("MACSET");
	/**
	 * Static, so the last one-argument constructor call decides which client every later
	 * MacsetAcnet receives; it stays null until that constructor runs.
	 */
	private static Macset client = null;
	private static int numRequestsHandled = 0;
	private static int numMacsetAcnetRequests = 0;
	private static int numMacsetAcnets = 0;
	private static int numUSMs = 0;
	private static int numCancels = 0;
	private static int numAcnetServiceExceptions = 0;
	private static Date lastMacsetAcnetReplier = null;
	private static Exception lastAcnetServiceException = null;
	private static int numNewAcnetRequestExceptions = 0;
	private static Exception lastNewAcnetRequestException = null;
	private static int numCancelAcnetRequestExceptions = 0;
	private static Exception lastCancelAcnetRequestException = null;
	private static int numToStringExceptions = 0;
	private static Exception lastToStringException = null;

	/**
	 * Holds the most recent MacsetAcnet built by this instance; only toString reads it.
	 */
	private MacsetAcnet macsetAcnet = null;  // for reporting/debugging only...

	/**
	 * Used by newAcnetRequest for the replier it returns; it stamps lastMacsetAcnetReplier with
	 * the creation time.
	 */
	public MacsetAcnetReplier() {
		super(macsetConnection);
		lastMacsetAcnetReplier = new Date();
	}
	
	/**
	 * Leaves lastMacsetAcnetReplier unchanged and replaces the shared client for all instances.
	 */
	public MacsetAcnetReplier(Macset clientIn) {
		super(macsetConnection);
		client = clientIn;
	}
	
	/**
	 * Parses the message from msg starting at offset, builds a MacsetAcnet with false as its last
	 * argument, and runs it on the caller's thread before returning. numMacsetAcnetRequests counts
	 * every call. numMacsetAcnets and numRequestsHandled count only calls that get past
	 * construction.
	 */
	public AcnetReplier newAcnetRequest(AcnetConnection connection, AcnetHeader hdr, byte[] msg, int offset, boolean dispatch) {
		numMacsetAcnetRequests++;
		try {
			if(classBugs) System.out.println("New MacsetAcnetReplier ACNET request ");
			AcnetMessage message = new AcnetMessage(msg,offset);
			macsetAcnet = new MacsetAcnet(null,null,hdr,message,client,false);
			if(classBugs) System.out.println("MacsetAcnetReplier ACNET request "+hdr+
					                         ", ACNET service: "+macsetAcnet); 
			numMacsetAcnets++;
			numRequestsHandled++;
			try {
				macsetAcnet.run(); // handled synchronously on the calling thread
			} catch (Exception e) {
				System.out.println("MacsetAcnet.run() "+e);
				// The stack trace is printed only while the counter is zero, that is, for the
				// first failure since class load or the last clearStatistics.
				if(numAcnetServiceExceptions == 0) e.printStackTrace();
				numAcnetServiceExceptions++;
				lastAcnetServiceException = e;
			}		
		} catch (Exception e) {
			numNewAcnetRequestExceptions++;
			lastNewAcnetRequestException = e;
			System.out.println("MacsetAcnetReplier, newAcnetRequestException: "+e);
		}
		// The returned replier is new and has no macsetAcnet, so its toString returns null.
		return new MacsetAcnetReplier();
	}

	// Unsolicited message request...
	public void newAcnetUSM(AcnetConnection connection, AcnetHeader header, byte[] msg, int offset) {
		// Follows the same path as newAcnetRequest but passes true to MacsetAcnet and returns
		// nothing. Parse and construction failures are added to the newAcnetRequest exception
		// counters.
		numUSMs++;
		try {
			if(classBugs) System.out.println("New MacsetAcnetReplier ACNET request ");
			AcnetMessage message = new AcnetMessage(msg,offset);
			macsetAcnet = new MacsetAcnet(null,null,header,message,client,true);
			if(classBugs) System.out.println("MacsetAcnetReplier ACNET request "+header+
					                         ", ACNET service: "+macsetAcnet); 
			numMacsetAcnets++;
			numRequestsHandled++;
			try {
				macsetAcnet.run(); // handled synchronously on the calling thread
			} catch (Exception e) {
				System.out.println("MacsetAcnet.run() "+e);
				if(numAcnetServiceExceptions == 0) e.printStackTrace();
				numAcnetServiceExceptions++;
				lastAcnetServiceException = e;
			}		
		} catch (Exception e) {
			numNewAcnetRequestExceptions++;
			lastNewAcnetRequestException = e;
			System.out.println("MacsetAcnetReplier, newAcnetRequestException: "+e);
		}
	}

	// Cancellation of a request (ignored)...
	public void cancelAcnetRequest(AcnetConnection connection, AcnetHeader header) {
		// Cancellation only counts and logs; no running MacsetAcnet is touched.
		numCancels++;
		System.out.println("MacsetAcnetReplier, Unexpected cancelAcnetRequest\r\n"+header);
	}

	public String toString() {
		try {
			// Returns null, not a string, when this instance has handled no message.
			if(macsetAcnet == null) return null;
			return macsetAcnet.toString();
		} catch (Exception e) {
			numToStringExceptions++;
			lastToStringException = e;
			return "MacsetAcnetReplier, toString exception: "+e;
		}
	}

	// ================================= Methods that modify static data ==============================

	// ============ Getters and Setters for static data
	public static boolean isClassBugs() {
		// Shared by all instances, since the flag is static.
		return classBugs;
	}

	public static void setClassBugs(boolean classBugsIn) {
		classBugs = classBugsIn;
	}

	// ================================= Convenience methods ============================

	public static String reportStatistics() {
		// The counter is incremented before the report is built, so the report always shows it.
		// Only nonzero counts and non-null values are appended; for example, after clearStatistics
		// and one successful request, the report shows numRequestsHandled: 1,
		// numMacsetAcnetRequests: 1, numMacsetAcnets: 1, lastClearedStatistics, and
		// numReportStatistics.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nMacsetAcnetReplier:");
		if(numRequestsHandled != 0)  sb.append("\r\n\tnumRequestsHandled: "+numRequestsHandled);
		if(numMacsetAcnetRequests != 0)  sb.append("\r\n\tnumMacsetAcnetRequests: "+numMacsetAcnetRequests);
		if(numMacsetAcnets != 0)  sb.append("\r\n\tnumMacsetAcnets: "+numMacsetAcnets);
		if(numCancels != 0)  sb.append("\r\n\tnumCancels: "+numCancels);
		if(numUSMs != 0)  sb.append("\r\n\tnumUSMs: "+numUSMs);
		if(numAcnetServiceExceptions != 0)  sb.append("\r\n\tnumAcnetServiceExceptions: "+numAcnetServiceExceptions);
		if(lastAcnetServiceException != null)  sb.append("\r\n\tlastAcnetServiceException: "+lastAcnetServiceException);
		if(numNewAcnetRequestExceptions != 0)  sb.append("\r\n\tnumNewAcnetRequestExceptions: "+numNewAcnetRequestExceptions);
		if(lastNewAcnetRequestException != null)  sb.append("\r\n\tlastNewAcnetRequestException: "+lastNewAcnetRequestException);
		if(numCancelAcnetRequestExceptions != 0)  sb.append("\r\n\tnumCancelAcnetRequestExceptions: "+numCancelAcnetRequestExceptions);
		if(lastCancelAcnetRequestException != null)  sb.append("\r\n\tlastCancelAcnetRequestException: "+lastCancelAcnetRequestException);
		if(numToStringExceptions != 0)  sb.append("\r\n\tnumToStringExceptions: "+numToStringExceptions);
		if(lastToStringException != null)  sb.append("\r\n\tlastToStringException: "+lastToStringException);
		if(lastMacsetAcnetReplier != null)  sb.append("\r\n\tlastMacsetAcnetReplier: "+lastMacsetAcnetReplier);
		if(lastClearedStatistics != null)  sb.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);		
		if(numReportStatistics != 0)  sb.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Resets counts and last exceptions, but leaves numReportStatistics, classBugs and the shared
	 * client unchanged.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date ();
		numRequestsHandled = 0;
		numMacsetAcnetRequests = 0;
		numMacsetAcnets = 0;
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
		lastMacsetAcnetReplier = null;
	}

}
