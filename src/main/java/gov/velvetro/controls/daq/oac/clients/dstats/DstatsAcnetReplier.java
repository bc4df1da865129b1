/*
 * Receives ACNET requests and unsolicited messages on a connection taken from EngineStatistics
 * when the class loads, wraps each one in a DstatsAcnet and runs it synchronously on the calling
 * thread. An instance remembers the DstatsAcnet it last built so a later cancel on that same
 * instance can reach it, and newAcnetRequest hands back a fresh replier every time. Every counter
 * and last-exception field is static, so the figures are shared across all instances and formatted
 * by reportStatistics. Exceptions thrown by run are caught apart from those thrown while building
 * the message, and neither escapes to the caller.
 */
package gov.velvetro.controls.daq.oac.clients.dstats;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.daq.acquire.EngineStatistics;

import java.util.Date;

/**
 * Provide DstatsAcnetReplier interface to ACNET requests.
 */
public class DstatsAcnetReplier extends AcnetReplier {

	/**
	 * When true, the request, USM and cancel paths print trace lines to standard output.
	 */
	private static boolean classBugs = false;
	
	/** 
	 * ACNET connection used for requests and replies.
	 */
	private static AcnetConnection dstats;
	static {
		// The static initializer runs before any constructor, so both constructors pass an already
		// fetched connection to the superclass, and every DstatsAcnet replies on this same
		// connection.
		dstats = EngineStatistics.getAcnetConnection();
	}
	/**
	 * Static and set only by the one-argument constructor, so repliers made later with the
	 * no-argument constructor still pass the same client on to each DstatsAcnet, whose constructor
	 * does not keep it.
	 */
	private static Dstats client;	
	/**
	 * numDstatsAcnetRequests counts every newAcnetRequest call, while numDstatsAcnets and
	 * numRequestsHandled rise only after a DstatsAcnet has been built, on both the request and USM
	 * paths.
	 */
	private static int numRequestsHandled = 0, numDstatsAcnetRequests = 0, numDstatsAcnets = 0, numLocalRefused = 0, numUSMs = 0;
        
	private static String lastLocalRefusedDescription = null;
	private static Date lastLocalRefusedTime = null;
	/**
	 * numCancelNullAcnetService counts cancels that arrive on an instance holding no DstatsAcnet.
	 */
	private static int numCancels = 0, numCancelNullAcnetService = 0;        
	/**
	 * One counter per catch site; each pairs with a last-exception field that keeps only the most
	 * recent failure.
	 */
	private static int numAcnetServiceExceptions = 0, numNewAcnetRequestExceptions = 0, numCancelAcnetRequestExceptions = 0, numToStringExceptions = 0;
	/** 
	 * numReportStatistics is incremented in DstatsAcnetReplier.reportStatistics() which returns a string with numReportStatistics as one of the items.
	 */
	private static int numReportStatistics = 0;
	/**
	 * Set only by the no-argument constructor, so it records when the most recent follow-on
	 * replier was created.
	 */
	private static Date lastDstatsAcnetReplier = null;
	
	/*
	 * Save the last exceptions that are caught for viewing at convenience.
	 */
	private static Date lastClearedStatistics = null;
	/**
	 * Only the newest exception of each kind is kept, and reports show it through its toString.
	 */
	private static Exception lastAcnetServiceException = null, lastNewAcnetRequestException = null, lastCancelAcnetRequestException = null, lastToStringException = null;
	
	/**
	 * The DstatsAcnet handling the most recent request seen by this replier.
	 */
	private DstatsAcnet dstatsAcnet = null;
	
	/**
	 * Used for the replier returned from each request; it records its creation time.
	 */
	public DstatsAcnetReplier() {
		super(dstats);
		lastDstatsAcnetReplier = new Date();
	}
	
	/**
	 * Stores the owning client for every later replier, since the field is static.
	 */
	public DstatsAcnetReplier(Dstats clientStub) {
		super(dstats);
		client = clientStub;
	}

	/**
	 * AcnetReplier implementation.
	 * 
	 * Wraps the request in a DstatsAcnet and runs it in the calling thread, then returns a fresh replier.
	 */
	@Override
	public AcnetReplier newAcnetRequest(AcnetConnection acnetConnection, AcnetHeader acnetHeader, byte[] requestBuffer, int requestLength, boolean mult) {
		// Counted before the try block, so failed requests are counted too.
		numDstatsAcnetRequests++;
                try {
                    if (DstatsAcnetReplier.classBugs) {
                        System.out.println("New DstatsAcnet ACNET request ");
                    }
                    AcnetMessage msg = new AcnetMessage(requestBuffer, requestLength);
                    dstatsAcnet = new DstatsAcnet(acnetHeader, msg, dstats, client);
                    if (DstatsAcnetReplier.classBugs) {
                        System.out.println("New DstatsAcnet ACNET request " + acnetHeader + ", ACNET service: " + dstatsAcnet );
                    }
                    numDstatsAcnets++;
                    numRequestsHandled++;
                    // Exceptions are not handled by callers.
                    try {
                        // Runs on the caller's thread, so the ACNET callback returns only after
                        // the request has been handled.
                        dstatsAcnet.run();
                    } catch (Exception e) {
                        System.out.println("DstatsAcnet.run() " + e);
                        // Only the first service exception ever prints a stack trace; the third
                        // failure, for example, prints just the one-line message.
                        if (numAcnetServiceExceptions == 0) {
                            e.printStackTrace();
                        }
                        numAcnetServiceExceptions++;
                        lastAcnetServiceException = e;
                    }
		} catch (Exception e) {
                    // Reached when building the message or the DstatsAcnet throws; in that case
                    // the handled counters are not raised.
                    numNewAcnetRequestExceptions++;
                    lastNewAcnetRequestException = e;
                    System.out.println("DstatsAcnetReplier, newAcnetRequestException: " + e);
		}
		// A new replier is returned even after a failure, and the DstatsAcnet just run stays in
		// this instance's field, not in the returned replier.
		return new DstatsAcnetReplier();
	}

	/**
	 * AcnetReplier implementation.
	 * Wraps the unsolicited message in a DstatsAcnet and runs it in the calling thread.
	 */
	@Override
	public void newAcnetUSM(AcnetConnection acnetConnection, AcnetHeader acnetHeader, byte[] requestBuffer, int requestLength) {
            // USMs take the same build-and-run path as requests but return nothing, and they also
            // overwrite this instance's current DstatsAcnet.
            numUSMs++;
            try {
                AcnetMessage msg = new AcnetMessage(requestBuffer, requestLength);
                dstatsAcnet = new DstatsAcnet(acnetHeader, msg, dstats, client);
                if (DstatsAcnetReplier.classBugs) {
                    System.out.println("New DstatsAcnet ACNET usm " + acnetHeader + ", ACNET service: " + dstatsAcnet );
                }
                numDstatsAcnets++;
                numRequestsHandled++;
                // Exceptions are not handled by callers.
                try {
                    dstatsAcnet.run();
                } catch (Exception e) {
                    System.out.println("DstatsAcnet.run() usm " + e);
                    if (numAcnetServiceExceptions == 0) {
                        e.printStackTrace();
                    }
                    numAcnetServiceExceptions++;
                    lastAcnetServiceException = e;
                }
            } catch (Exception e) {
		numNewAcnetRequestExceptions++;
                lastNewAcnetRequestException = e;
		System.out.println("DstatsAcnetReplier, newAcnetRequestException; usm: " + e);
            }
	}
	
	/**
	 * AcnetReplier implementation.
	 * Cancels the current DstatsAcnet, if there is one, and forgets it.
	 */
	@Override
	public void cancelAcnetRequest(AcnetConnection acnetConnection,  AcnetHeader acnetHeader) {
            // Counted before the null check, so numCancels includes cancels that found nothing to
            // cancel.
            numCancels++;
            try {
                if (DstatsAcnetReplier.classBugs) {
                    System.out.println("DstatsAcnet ACNET cancel " + acnetHeader);
                }
                // A second cancel on the same instance takes this branch, because a successful
                // cancel clears the field.
                if (dstatsAcnet == null) {
                    System.out.println("dstatsAcnet cannot cancel, don't seem to have an ACNET service");
                    numCancelNullAcnetService++;
                    return;
                }
                dstatsAcnet.cancelRequest();
                // Dropping the reference means later cancels and toString on this instance treat
                // it as having no service.
                dstatsAcnet = null;
            } catch (Exception e) {
                numCancelAcnetRequestExceptions++;
                lastCancelAcnetRequestException = e;
                System.out.println("DstatsAcnetReplier, cancelAcnetRequestException: " + e);
            }
        }

	/**
	 * For debugging, return a little bit about this AcnetService. Make sure don't get an exception.
	 */
	@Override
	public String toString() {
            try {
                if (dstatsAcnet == null) {
                    // Returns null rather than text when no DstatsAcnet is held.
                    return null;
                } else {
                    return dstatsAcnet.toString();
                }
            } catch (Exception e) {
                // A failure while describing the service is recorded and reported in the returned
                // text instead of being thrown.
                numToStringExceptions++;
                lastToStringException = e;
                return "DstatsAcnetReplier, toString exception: " + e;
            }
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean onOff) {
		classBugs = onOff;
	}

	/**
	 * numReportStatistics is incremented in reportStatistics() which returns a string with numReportStatistics as one of the items.
	 * A bit perverse, but works.
	 */
	public static String reportStatistics() {
		// Incremented before formatting, so the first call reports numReportStatistics: 1.
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		// add label
		returnBuffer.append("\r\nDstatsAcnetReplier:");
		// Each figure appears only when it is non-zero or non-null, so a replier that has seen no
		// traffic reports only its creation time and the report count.
		if (numRequestsHandled != 0) {
                    returnBuffer.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
		}
		if (numDstatsAcnetRequests != 0) {
                    returnBuffer.append("\r\n\tnumDstatsAcnetRequests: " + numDstatsAcnetRequests);
		}
		if (numDstatsAcnets != 0) {
                    returnBuffer.append("\r\n\tnumDstatsAcnets: " + numDstatsAcnets);
		}
		if (numLocalRefused != 0) {
                    returnBuffer.append("\r\n\tnnumLocalRefused: " + numLocalRefused);
		}
		if (lastLocalRefusedTime != null) {
                    returnBuffer.append("\r\n\tnlastLocalRefusedTime: " + lastLocalRefusedTime);
		}
		if (lastLocalRefusedDescription != null) {
                    returnBuffer.append("\r\n\tnlastLocalRefusedDescription: " + lastLocalRefusedDescription);
		}
		if (numCancels != 0) {
                    returnBuffer.append("\r\n\tnumCancels: " + numCancels);
		}
		if (numCancelNullAcnetService != 0) {
                    returnBuffer.append("\r\n\tnumCancelNullAcnetService: " + numCancelNullAcnetService);
		}
		if (numUSMs!= 0) {
                    returnBuffer.append("\r\n\tnumUSMs: " + numUSMs);
		}
		if (numAcnetServiceExceptions != 0) {
                    returnBuffer.append("\r\n\tnumAcnetServiceExceptions: " + numAcnetServiceExceptions);
		}
		if (lastAcnetServiceException != null) {
                    returnBuffer.append("\r\n\tlastAcnetServiceException: " + lastAcnetServiceException);
		}
		if (numNewAcnetRequestExceptions != 0) {
                    returnBuffer.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
		}
		if (lastNewAcnetRequestException != null) {
                    returnBuffer.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);
		}
		if (numCancelAcnetRequestExceptions != 0) {
                    returnBuffer.append("\r\n\tnumCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions);
		}
		if (lastCancelAcnetRequestException != null) {
                    returnBuffer.append("\r\n\tlastCancelAcnetRequestException: " + lastCancelAcnetRequestException);
		}
		if (numToStringExceptions != 0) {
                    returnBuffer.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);
		}
		if (lastToStringException != null) {
                    returnBuffer.append("\r\n\tlastToStringException: " + lastToStringException);
		}
		if (lastDstatsAcnetReplier != null) {
                    returnBuffer.append("\r\n\tlastDstatsAcnetReplier: " + lastDstatsAcnetReplier);
		}
		if (lastClearedStatistics != null) {
                    returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
                    returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		// Ends with CRLF so the next report appended after it starts on a fresh line.
		returnBuffer.append("\r\n");
		return returnBuffer.toString();		
	}	

}
