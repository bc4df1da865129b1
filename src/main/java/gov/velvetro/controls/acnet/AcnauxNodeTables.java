/*
 * Fetches ACNET node address tables from a central node and keeps them in a static array of
 * InetAddress indexed by trunk and node, which other code reads and writes through getEntries and
 * putEntries. Constructing an instance registers it as the static instance, creates a wakeup event
 * and calls refreshTables; events then reach update, which calls fetchAcnetNodeTables. That fetch
 * sends one request per trunk and blocks on a Signaler until the connection calls replyReceive or
 * replyTimeout, which store the outcome in instance fields and signal. Construction, fetching,
 * event handling and refreshTables all return at once while an ACNET daemon is running. Usage
 * counters are static and are printed by reportStatistics.
 */
package gov.velvetro.controls.acnet;

import gov.velvetro.controls.daq.util.Signaler;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;

public class AcnauxNodeTables implements AcnetReply, DataEventObserver { 


/**
 * When true, turns on the diagnostic printouts throughout the class; set through setClassBugs.
 */
private static boolean classBugs = false;

/**
 * Inclusive trunk range. Trunk numbers index byTrunkNode directly, so rows 0 through 8 stay empty,
 * and a request's table index is the trunk minus 9.
 */
public static final int ACNET_IP_TABLE_BEGIN = 9;
public static final int ACNET_IP_TABLE_END = 25;
/**
 * Connection named TABLES, created on the first fetch and reused by later fetches.
 */
private static AcnetConnection tables = null;
/**
 * Most recently constructed instance; refreshTables and the entry dump in dumpPools act only once
 * it is set.
 */
private static AcnauxNodeTables thisAcnauxNodeTables = null;
private static int numAcnauxNodeTables = 0;
private static int numFetchAcnetNodeTables = 0;
private static int numFetchRequests = 0;
private static int numFetchReplies = 0;
private static int numFetchReplyTimeout = 0;
private static int numFetchTransmitErrors = 0;
private static int numFetchNoInfo = 0;
private static int numFetchUpdate = 0;
private static int numFetchException = 0;
private static int numGetEntries = 0;
private static int numGetEntriesInvalid = 0;
private static int numPutEntries = 0;
private static int numPutEntriesInvalid = 0;
private static int numReportStatistics = 0;
private static Date lastClearedStatistics = null;
/**
 * Zero until the first fetch, so the first refreshTables call passes its 60-second test.
 */
private static long lastFetchMillisAttempt = 0;
private static long lastFetchMillisAbort = 0;

/**
 * Indexed [trunk][node]. An entry is null when the reply had a zero first address byte or
 * AcnetNodeInfo knows no such node; fetch writes it while locking the array.
 */
private static InetAddress[][] byTrunkNode = new InetAddress[ACNET_IP_TABLE_END + 1][256];
/**
 * Fetch only replaces addresses for names already in this map and never adds a name.
 */
private static HashMap<String, InetAddress> byName = new HashMap<String, InetAddress>();
private DataEvent wakeupEvent = null;
private static String tablesNode = "CENTRA";

/**
 * isRequestValid accepts only this exact request object.
 */
private AcnetConnection.AcnetSendRequest tableRequest;
/**
 * A new Signaler is made for each request, so a callback wakes the wait that is in progress.
 */
private Signaler sig;
/**
 * Written by the reply callbacks and read by fetch after waitForSignal returns.
 */
private AcnetHeader acnetHeader = null;
private byte[] acnetReply = null;
private int replyLength = 0;
private boolean isReplyTimeout = false;
private boolean doWantTableFetch = false;
private boolean isFetchAborted = false;
private boolean isFetchComplete = false;
/**
 * Starts true, so the first wakeup fetches unless something has already called fetch and cleared
 * it.
 */
private boolean isPendingFetch = true;
	

public AcnauxNodeTables() {

	// Returning here leaves no instance registered, so refreshTables and the entry dump do
	// nothing.
	if(AcnetDaemonConnection.daemonIsRunning()) return;

	numAcnauxNodeTables++;
	thisAcnauxNodeTables = this;
	scheduleWakeup();
	// lastFetchMillisAttempt is still zero on first construction, so this queues an immediate
	// fetch event instead of only marking a fetch as pending.
	refreshTables();
}

public void fetchAcnetNodeTables() {

	if(AcnetDaemonConnection.daemonIsRunning()) return;

	numFetchAcnetNodeTables++;
	lastFetchMillisAttempt = System.currentTimeMillis();
	// Clearing isPendingFetch keeps the next wakeup from starting another fetch. The other flags
	// stay in their failure state if the fetch returns early.
	isPendingFetch = false;
	doWantTableFetch = true;
	isReplyTimeout = false;
	isFetchAborted = false;
	isFetchComplete = false;
	
	if(tables == null) {
		tables = new AcnetConnection("TABLES");
	}
	
    AcnetMessage requestMsg = null;
	int numNodes = 0;
	// One request for each trunk from 9 to 25, sent one at a time, each waiting for its reply.
	for(int ii = ACNET_IP_TABLE_BEGIN;ii <= ACNET_IP_TABLE_END;ii++) {
        requestMsg = new AcnetMessage(2);
        requestMsg.putNextByte((byte)0x11);
        // Second byte is the zero-based table index; for example, trunk 12 sends 3.
        requestMsg.putNextByte((byte)(ii - ACNET_IP_TABLE_BEGIN));
		numFetchRequests++;
		sig = new Signaler();
	    tableRequest = tables.acnetSendRequest(tablesNode, "ACNET", requestMsg.getMessage(), requestMsg.getMessageSize(), 0, false, this, true, false, 10000);
		// On a transmit failure, the trunks already processed keep their new entries.
		if(!tableRequest.transmit()) {
			numFetchTransmitErrors++;
			isFetchAborted = true;
			lastFetchMillisAbort = System.currentTimeMillis();
			System.out.println("AcnauxNodeTables, error sending request: " + tableRequest);
			System.out.println("AcnauxNodeTables, aborting fetch");
			return;
		}
		// Blocks until replyReceive or replyTimeout signals.
		sig.waitForSignal();
		if(isReplyTimeout) {
			numFetchReplyTimeout++;
			isFetchAborted = true;
			lastFetchMillisAbort = System.currentTimeMillis();
			System.out.println("AcnauxNodeTables, aborting fetch on timeout");
			return;
		}
		// 1024 bytes is 256 entries of 4 bytes each. A nonzero status or a shorter reply goes to
		// the else branch.
		if((acnetHeader.getStatus() == 0) && (acnetHeader.getMessageLength() >= 1024)) {
			byte[] ipAddress = new byte[4];
			AcnetMessage msg = new AcnetMessage(acnetReply, replyLength);
			synchronized(byTrunkNode) {
				try {
					for(int jj = 0;jj < 256;jj++) {
						// For example, trunk 10 and node 5 give 0x0A05, the key passed to
						// AcnetNodeInfo.
						int trunkNode = (ii << 8) | jj;
						msg.getNextBytes(ipAddress, 4);
						if(ipAddress[0] == 0) { // missing table entry
							byTrunkNode[ii][jj] = null;
						} else {
                            numNodes++;
                            AcnetNodeInfo info = AcnetNodeInfo.get(trunkNode);
                            if(info == null) {
                                numFetchNoInfo++;
                                byTrunkNode[ii][jj] = null;
                                if(classBugs) System.out.println("AcnauxNodeTables, no info for 0x" + Integer.toHexString(trunkNode & 0xFFFF));
                            } else {
                                // The address is stored only for nodes that AcnetNodeInfo knows.
                                byTrunkNode[ii][jj] = InetAddress.getByAddress(ipAddress);
                                if(byName.containsKey(info.getName())) {
                                    // The name map is written only when the stored address
                                    // differs, and each such change is counted in numFetchUpdate.
                                    if(!byName.get(info.getName()).equals(byTrunkNode[ii][jj])) {
                                        numFetchUpdate++;
                                        if(classBugs) System.out.println("AcnauxNodeTables, updating " + info.getName());
                                        byName.put(info.getName(), byTrunkNode[ii][jj]);
                                    }
                                }
                                if(classBugs) {
                                    StringBuffer sb = new StringBuffer(info + ", " + Integer.toHexString(trunkNode) + ": ");
                                    for(int kk = 0; kk < 3; kk++) {
                                        int nn = ipAddress[kk] & 0xFF;
                                        sb.append(nn + ".");
                                    }
                                    sb.append(ipAddress[3] & 0xFF);
                                    System.out.println(sb.toString());
                                }
                            }
						}
					} // per node
				} catch(Exception e) {
					// Entries already written for this trunk before the exception keep their new
					// values.
					numFetchException++;
					e.printStackTrace();
					isFetchAborted = true;
					lastFetchMillisAbort = System.currentTimeMillis();
					System.out.println("AcnauxNodeTables, aborting fetch");
					return;
				}
			} // synchronized
		} else {
			// Trunks 9 through 14 must all answer correctly. A bad reply from trunk 15 onward ends
			// the loop as a completed fetch; for example, a failure at trunk 17 keeps trunks 9 to
			// 16.
			if(ii < (ACNET_IP_TABLE_BEGIN + 6)) {
				isFetchAborted = true;
				lastFetchMillisAbort = System.currentTimeMillis();
				System.out.println("AcnauxNodeTables, table: " + ii + ", bad status or length: " + acnetHeader);
				System.out.println("AcnauxNodeTables, aborting fetch");
				return;
			} // error on 1st six tables
			if(classBugs) System.out.println("AcnauxNodeTables, ok through table " + (ii - 1) + ", " + acnetHeader);
			break;
		}
	} // tables
	// Success state; update reads these flags and starts no retry while they stay this way.
	doWantTableFetch = false;
	isReplyTimeout = false;
	isFetchAborted = false;
	isFetchComplete = true;
	lastFetchMillisAbort = 0;
	System.out.println("AcnauxNodeTables, fetchAcnetNodeTables complete, " + numNodes + " nodes.");
	if(classBugs) {
        System.out.println(AcnauxNodeTables.dumpPools(false, false, false, false, true, true, false, false));
    }
}
@Override
public String toString() {
	StringBuffer returnBuffer = new StringBuffer();
	returnBuffer.append("AcnauxNodeTables");
	return returnBuffer.toString();
}
/**
 * Creates the wakeup event only once, with this instance as its observer, so repeated calls keep
 * the first event.
 */
private void scheduleWakeup() {
	if(AcnetDaemonConnection.daemonIsRunning()) return;
	if(wakeupEvent == null) {
		wakeupEvent = new DeltaTimeEvent(900000L, false);
		wakeupEvent.addObserver(this);
	}
}
/**
 * Wakeups fetch when a fetch is pending. They also fetch after an incomplete or aborted fetch, but
 * only once more than 600000 ms (ten minutes) have passed since the last attempt. Any other event
 * fetches at once, such as the OnceImmediateEvent queued by refreshTables.
 */
@Override
public void update(DataEvent userEvent, DataEvent currentEvent) {
	if(AcnetDaemonConnection.daemonIsRunning()) return;
	if(userEvent == wakeupEvent) {
		if(isPendingFetch) {
			fetchAcnetNodeTables();
		} else if(doWantTableFetch || isReplyTimeout || isFetchAborted || !isFetchComplete) {
			if((System.currentTimeMillis() - lastFetchMillisAttempt) > 600000L) {
				if(classBugs) System.out.println("AcnauxNodeTables, doWantTableFetch: " + doWantTableFetch + ", isReplyTimeout: " + isReplyTimeout + ", isFetchAborted: " + isFetchAborted + ", isFetchComplete: " + isFetchComplete);
				fetchAcnetNodeTables();
			}
		}
	} else {
		fetchAcnetNodeTables();
	}
}
/**
 * Saves the header and reply for the waiting fetch, then signals it. Exceptions from the signal
 * are ignored, and the method always returns true.
 */
@Override
public boolean replyReceive(AcnetHeader acnetHeader, byte[] acnetReply, int replyLength, long replyTime) {
	numFetchReplies++;
	this.acnetHeader = acnetHeader;
	this.acnetReply = acnetReply;
	this.replyLength = replyLength;
	try {
		sig.signal();
	} catch(Exception e) {
	}
	return true;
}
/**
 * Flags the timeout before signalling, so fetch sees isReplyTimeout once it wakes.
 */
@Override
public boolean replyTimeout(int consecutiveTimeouts, long msTimeout, AcnetConnection.AcnetSendRequest request) {
	if(classBugs) System.out.println("AcnauxNodeTables reply timeout, " + request);
	numFetchReplyTimeout++;
	isReplyTimeout = true;
	try {
		sig.signal();
	} catch(Exception e) {
	}
	return true;
}
/**
 * Compares by identity with the current request, so a callback for an earlier request is not
 * valid.
 */
@Override
public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
	if(tableRequest == request) {
		return true;
	} else {
		return false;
	}
}
@Override
public String requestDescription() {
	return "AcnauxNodeTables request";
}


public static void setClassBugs(boolean onOff) {
	classBugs = onOff;
}
public static boolean isClassBugs() {
	return classBugs;
}

/**
 * Entries are listed only when an instance exists. Each line shows the hex trunk-node key, its
 * AcnetNodeInfo and its address.
 */
public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats, boolean troubles, boolean details) {
	StringBuffer returnBuffer = new StringBuffer();
	returnBuffer.append("AcnauxNodeTables[entries][stats]:");
	if(entries && (thisAcnauxNodeTables != null)) {
		for(int ii = ACNET_IP_TABLE_BEGIN;ii <= ACNET_IP_TABLE_END;ii++) {
			for(int kk = 0;kk < 256;kk++) {
				if(byTrunkNode[ii][kk] != null) {
					AcnetNodeInfo info = AcnetNodeInfo.get((ii << 8) | kk);
					returnBuffer.append("\r\n\t" + "0x" + Integer.toHexString(((ii << 8) | kk) & 0xFFFF) + ", " + info + ", " + byTrunkNode[ii][kk]);
				}
			}
		}
	}
	if(stats) {
		returnBuffer.append(AcnauxNodeTables.reportStatistics());
	} 
	returnBuffer.append("\r\n");
	return returnBuffer.toString();
}
/**
 * Counts itself before building the text, so numReportStatistics always appears. Other counters
 * appear only when nonzero, and the fetch times only when set.
 */
public static String reportStatistics() {
	numReportStatistics++;
	StringBuffer returnBuffer = new StringBuffer();
	returnBuffer.append("\r\nAcnauxNodeTables requests:");
	if(numAcnauxNodeTables != 0) returnBuffer.append("\r\n\t" + "numAcnauxNodeTables: " + numAcnauxNodeTables);
	if(numFetchAcnetNodeTables != 0) returnBuffer.append("\r\n\t" + "numFetchAcnetNodeTables: " + numFetchAcnetNodeTables);
	if(numFetchRequests != 0) returnBuffer.append("\r\n\t" + "numFetchRequests: " + numFetchRequests);
	if(numFetchReplies != 0) returnBuffer.append("\r\n\t" + "numFetchReplies: " + numFetchReplies);
	if(numFetchReplyTimeout != 0) returnBuffer.append("\r\n\t" + "numFetchReplyTimeout: " + numFetchReplyTimeout);
	if(numFetchTransmitErrors != 0) returnBuffer.append("\r\n\t" + "numFetchTransmitErrors: " + numFetchTransmitErrors);
	if(numFetchNoInfo != 0) returnBuffer.append("\r\n\t" + "numFetchNoInfo: " + numFetchNoInfo);
	if(numFetchUpdate != 0) returnBuffer.append("\r\n\t" + "numFetchUpdate: " + numFetchUpdate);
	if(numFetchException != 0) returnBuffer.append("\r\n\t" + "numFetchException: " + numFetchException);
	if(lastFetchMillisAttempt != 0) returnBuffer.append("\r\n\t" + "lastFetchMillisAttempt: " + new Date(lastFetchMillisAttempt));
	if(lastFetchMillisAbort != 0) returnBuffer.append("\r\n\t" + "lastFetchMillisAbort: " + new Date(lastFetchMillisAbort));
	if(numGetEntries != 0) returnBuffer.append("\r\n\t" + "numGetEntries: " + numGetEntries);
	if(numGetEntriesInvalid != 0) returnBuffer.append("\r\n\t" + "numGetEntriesInvalid: " + numGetEntriesInvalid);
	if(numPutEntries != 0) returnBuffer.append("\r\n\t" + "numPutEntries: " + numPutEntries);
	if(numPutEntriesInvalid != 0) returnBuffer.append("\r\n\t" + "numPutEntriesInvalid: " + numPutEntriesInvalid);
	if(lastClearedStatistics != null) returnBuffer.append("\r\n\t" + "lastClearedStatistics: " + lastClearedStatistics);
	if(numReportStatistics != 0) returnBuffer.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);
	returnBuffer.append("\r\n\t" + "tablesNode: " + tablesNode);
	returnBuffer.append("\r\n");
	return returnBuffer.toString();
}
/**
 * Leaves numReportStatistics and both fetch timestamps unchanged.
 */
public static void clearStatistics() {
	lastClearedStatistics = new Date();
	numAcnauxNodeTables = 0;
	numFetchAcnetNodeTables = 0;
	numFetchRequests = 0;
	numFetchReplies = 0;
	numFetchReplyTimeout = 0;
	numFetchTransmitErrors = 0;
	numFetchNoInfo = 0;
	numFetchUpdate = 0;
	numFetchException = 0;
	numGetEntries = 0;
	numGetEntriesInvalid = 0;
	numPutEntries = 0;
	numPutEntriesInvalid = 0;
}
/**
 * Asks for an immediate fetch if more than 60 seconds have passed since the last attempt.
 * Otherwise it only marks a fetch as pending, to be run by the next wakeup.
 */
public static void refreshTables() {
	if(AcnetDaemonConnection.daemonIsRunning()) return;
	if(thisAcnauxNodeTables != null) {
		if((System.currentTimeMillis() - lastFetchMillisAttempt) > (60 * 1000)) {
			(new OnceImmediateEvent()).addObserver(thisAcnauxNodeTables);
		} else {
			thisAcnauxNodeTables.isPendingFetch = true;
		}
	}
}
/**
 * Writes one int per entry into amsg, with 0 for a null entry. Returns -12799 and writes nothing
 * when the range is invalid.
 */
public static int getEntries(int trunkOffset, int numEntries, int entryOffset, AcnetMessage amsg) {
	int statusReturn = 0;
	int trunk = trunkOffset + ACNET_IP_TABLE_BEGIN;
	if(classBugs) System.out.println("AcnauxNodeTables, get; trunk: " + trunk + ", numEntries: " + numEntries + ", entry: " + entryOffset);
	numGetEntries++;
	// For example, trunkOffset 1 with entryOffset 250 allows up to 6 entries (nodes 250 to 255 of
	// trunk 10), and asking for 7 is rejected. A negative numEntries passes and writes nothing.
	if((trunk < ACNET_IP_TABLE_BEGIN) || (trunk > ACNET_IP_TABLE_END) ||
		(entryOffset < 0) || (entryOffset >= 256) || (numEntries > (256 - entryOffset)))
	{
		System.out.println("AcnauxNodeTables, invalid get; trunk: " + trunk + ", entry: " + entryOffset + ", numEntries: " + numEntries);
		numGetEntriesInvalid++;
		statusReturn = -12799;
	} else
	for(int ii = 0;ii < numEntries;ii++) {
		if(byTrunkNode[trunk][ii + entryOffset] == null) {
			amsg.putNextInt(0);
		} else {
            amsg.putNextInt(OpenAccessClientData.getRawInt(byTrunkNode[trunk][ii + entryOffset].getAddress()));
		}
	}
	return statusReturn;
}
/**
 * Reads 4 address bytes per entry from amsg into the table, using the same range rules and status
 * as getEntries.
 */
public static int putEntries(int trunkOffset, int numEntries, int entryOffset, AcnetMessage amsg) {
	int statusReturn = 0;
	int trunk = trunkOffset + ACNET_IP_TABLE_BEGIN;
	if(classBugs) System.out.println("AcnauxNodeTables, put; trunk: " + trunk + ", numEntries: " + numEntries + ", entry: " + entryOffset);
	numPutEntries++;
	if((trunk < ACNET_IP_TABLE_BEGIN) || (trunk > ACNET_IP_TABLE_END) ||
		(entryOffset < 0) || (entryOffset >= 256) || (numEntries > (256 - entryOffset)))
	{
		System.out.println("AcnauxNodeTables, invalid put; trunk: " + trunk + ", entry: " + entryOffset + ", numEntries: " + numEntries);
		numPutEntriesInvalid++;
		statusReturn = -12799;
		return statusReturn;
	}
	byte[] addr = new byte[4];
	try {
		for(int ii = 0;ii < numEntries;ii++) {
			amsg.getNextBytes(addr, 4);
			// Any 4 bytes become a non-null address, including a zero first byte. If reading fails
			// partway, entries already written remain and the status is -12799.
			byTrunkNode[trunk][ii + entryOffset] = InetAddress.getByAddress(addr);
		}
	} catch(Exception e) {
		e.printStackTrace();
		statusReturn = -12799;
	}
	return statusReturn;
}
}
