/*
 * Connects the heartbeat server to ACNET and sends incoming traffic to the heartbeat handlers. A
 * static initializer connects under the "HEARTB" handle once, when the class is first loaded, and
 * every replier is built on that connection. Requests arrive at newAcnetRequest, which wraps the
 * bytes, runs an HbAcnet on the calling thread and returns a fresh replier. Unsolicited messages
 * arrive at newAcnetUSM, which decodes heartbeat pulses and passes them to HbClient without
 * replying. Static counters and the last exception of each kind feed reportStatistics and the
 * STATS reply in HbAcnet.
 */
package gov.velvetro.controls.daq.oac.clients.heartb;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReplier;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.util.Date;

/**
 * This class is used to launch Acnet request jobs.
 * An Acnet request is very similar to an RPC.
 *
 */
public class HbAcnetReplier extends AcnetReplier {
	static transient boolean classBugs = false;
	static int numReportStatistics = 0;
	
	static {
		// Runs when the class is initialized, before any constructor, so super(hbConnection)
		// receives the connected instance; the field declared below has no initializer, so this
		// assignment stands.
		hbConnection = AcnetInterface.connect("HEARTB");
	}		

	
	public static AcnetConnection hbConnection;
	static Heartb client;
	static int numRequestsHandled = 0;
	static int numHbAcnetRequests = 0;
	static int numHbAcnets = 0;
	static int numUSMPulsesReceived = 0;
	static int numNoOps = 0;
	static int numUSMInvalidTypecode = 0;
	static int numCancels = 0;
	static int numAcnetServiceExceptions = 0;
	static Date lastHbAcnetReplier = null;
	static Exception lastAcnetServiceException = null;
	static int numNewAcnetRequestExceptions = 0;
	static Exception lastNewAcnetRequestException = null;
	static int numCancelAcnetRequestExceptions = 0;
	static Exception lastCancelAcnetRequestException = null;
	static int numToStringExceptions = 0;
	static Exception lastToStringException = null;
	HbAcnet hbAcnet = null;
	
	/**
	 * Create a HbAcnetReplier to handle ACNET requests.
	 */
	public HbAcnetReplier() {
		super(hbConnection);
		
		// Records when the most recent replier was created; newAcnetRequest creates one for every
		// request it handles.
		lastHbAcnetReplier = new Date();
	}
	
	/**
	 * Allows us to call newAcnetRequest().
	 * @param client
	 */
	public HbAcnetReplier(Heartb client) {
		super(hbConnection);	
		
		// Stored in a static field, so every later HbAcnet receives the client most recently
		// passed here.
		HbAcnetReplier.client = client;
	}

	/**
	 * Called to process an ACNET request.
	 * Create a server to handle ACNET request and launch it.
	 * 
	 * @param conn
	 * @param acnetHeader
	 * @param msg
	 * @param msgLen
	 * @param isMulti
	 * @return AcnetReplier
	 */
	public AcnetReplier newAcnetRequest(AcnetConnection conn, AcnetHeader acnetHeader, byte[] msg, int msgLen, boolean isMulti) {
		// Counted before any parsing; this count is part of the request total in the STATS reply.
		numHbAcnetRequests += 1;

		try {
			if(classBugs) {
				System.out.println("New HbAcnetReplier ACNET request ");
			}
		
			// wrap the request data
			AcnetMessage m = new AcnetMessage(msg, msgLen);

			// create an HbAcnet which will receive an ACNET request
			hbAcnet = new HbAcnet(acnetHeader, m, hbConnection, client);
			
			if(classBugs) {
				System.out.println("HbAcnetReplier ACNET request " + acnetHeader + ", ACNET service: " + hbAcnet);
			}
			
			++numHbAcnets;

			numRequestsHandled += 1;
			
			// launch the ACNET service 
			try {
				// run() executes on the calling thread, so the reply is sent before this method
				// returns. Exceptions are counted and the last one kept, and a stack trace is
				// printed only for the first.
				hbAcnet.run();
			}
			catch(Exception e) {
				System.out.println("HbAcnet.run() " + e);

				if(numAcnetServiceExceptions == 0) {
					e.printStackTrace();
				}
				++numAcnetServiceExceptions;
				lastAcnetServiceException = e;
			}
		}
		catch(Exception e) {
			++numNewAcnetRequestExceptions;
			lastNewAcnetRequestException = e;
			
			System.out.println("HbAcnetReplier, newAcnetRequestException: " + e);
		}
		
		// A new replier is returned for every request, even when handling threw.
		return new HbAcnetReplier();
	}

	
	/**
	 * Counts every unsolicited message as a pulse received, before its typecode is checked, and
	 * sends no reply.
	 */
	public void newAcnetUSM(AcnetConnection conn, AcnetHeader acnetHeader, byte[] msg, int msgLen) {
		numUSMPulsesReceived += 1;
		
		AcnetMessage m = new AcnetMessage(msg, msgLen);
		
		short msgType = m.getNextShort();
		
		switch(msgType) {
		case 1:		// ABEAT
		case 11:	// forwarded ABEAT
			// Masking makes node and trunk unsigned, so byte 0x80 reads as 128, not -128; trunk 8
			// is then mapped to 9 before the client lookup.
			int node = 0xFF & (int) m.getNextByte();
			int trunk = 0xFF & (int)  m.getNextByte();
			if(trunk == 8) {
				trunk = 9;
			}
			byte[] r50Byte = OpenAccessClientData.getRawBytes(m.getNextInt(), 4);
			Rad50 r50Name = new Rad50(r50Byte[0], r50Byte[1], r50Byte[2], r50Byte[3]);
			boolean isRemote = false;
			
			// Typecode 11 marks a forwarded beat, passed to pulseUSM as isRemote.
			if(msgType == 11) {
				isRemote = true;
			}
			
			if(classBugs) {
				System.out.println("HbAcnetReplier, ABEAT " + acnetHeader + ", node: " + node + ", trunk: " + trunk + ", r50: " + r50Name + ", isForwarded: " + isRemote);
			}

			HbClient.pulseUSM(r50Name, trunk, node, isRemote);
		
			break;
		case 8:		// NOOP
			++numNoOps;
			if(classBugs) {
				System.out.println("HbAcnetReplier, NOOP");
			}
			break;
		default:
			// Unknown typecodes are only counted; the count is part of the invalid-typecode total
			// in the STATS reply.
			++numUSMInvalidTypecode;
			if(classBugs) {
				System.out.println("HbAcnetReplier, invalid typecode: " + msgType);
			}
			
			break;
		}
	}

	
	/**
	 * Called when an Acnet request must be canceled.
	 * @param conn
	 * @param acnetHeader
	 */
	public void cancelAcnetRequest(AcnetConnection conn, AcnetHeader acnetHeader) {
		// Only counts and logs the cancel; requests are handled to completion inside
		// newAcnetRequest.
		++numCancels;
		
		System.out.println("HbAcnetReplier, Unexpected cancelAcnetRequest\r\n" + acnetHeader);
	}
	
	public String toString() {
		try {
			// Repliers returned by newAcnetRequest never run a request themselves, so for those
			// this returns null.
			if(hbAcnet == null) {
				return null;
			}
			
			return hbAcnet.toString();
		}
		catch(Exception e) {
			++numToStringExceptions;
			lastToStringException = e;
			
			return "HbAcnetReplier, toString exception: " + e;
		}
	}

	static public boolean isClassBugs() {
		return classBugs;
	}

	static public void setClassBugs(boolean classBugs) {
		HbAcnetReplier.classBugs = classBugs;
	}

	/**
	 * Builds a CRLF-separated report with only nonzero counters and any recorded exceptions; its
	 * own call count is incremented first, so that count always appears.
	 */
	static public String reportStatistics() {
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nHbAcnetReplier:");
		if(numRequestsHandled != 0) {
			sb.append("\r\n\tnumRequestsHandled: " + numRequestsHandled);
		}
		if(numHbAcnetRequests != 0) {
			sb.append("\r\n\tnumHbAcnetRequests: " + numHbAcnetRequests);
		}
		if(numHbAcnets != 0) {
			sb.append("\r\n\tnumHbAcnets: " + numHbAcnets);
		}
		if(numCancels != 0) {
			sb.append("\r\n\tnumCancels: " + numCancels);
		}
		if(numUSMPulsesReceived != 0) {
			sb.append("\r\n\tnumUSMs: " + numUSMPulsesReceived);
		}
		if(numAcnetServiceExceptions != 0) {
			sb.append("\r\n\tnumAcnetServiceExceptions: " + numAcnetServiceExceptions);
		}
		if(lastAcnetServiceException != null) {
			sb.append("\r\n\tlastAcnetServiceException: " + lastAcnetServiceException);
		}
		if(numNewAcnetRequestExceptions != 0) {
			sb.append("\r\n\tnumNewAcnetRequestExceptions: " + numNewAcnetRequestExceptions);
		}
		if(lastNewAcnetRequestException != null) {
			sb.append("\r\n\tlastNewAcnetRequestException: " + lastNewAcnetRequestException);
		}
		if(numCancelAcnetRequestExceptions != 0) {
			sb.append("\r\n\tnumCancelAcnetRequestExceptions: " + numCancelAcnetRequestExceptions);
		}
		if(lastCancelAcnetRequestException != null) {
			sb.append("\r\n\tlastCancelAcnetRequestException: " + lastCancelAcnetRequestException);
		}
		if(numToStringExceptions != 0) {
			sb.append("\r\n\tnumToStringExceptions: " + numToStringExceptions);
		}
		if(lastToStringException != null) {
			sb.append("\r\n\tlastToStringException: " + lastToStringException);
		}
		if(lastHbAcnetReplier != null) {
			sb.append("\r\n\tlastHbAcnetReplier: " + lastHbAcnetReplier);
		}
		if(numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		sb.append("\r\n");

		return sb.toString();		
	}
	
}
