/*
 * Sends ACNET packets to the network and keeps per-node message counts and send statistics for
 * reports. When a write socket has been set, each message is framed behind an 18-byte header in a
 * shared buffer and sent as one UDP datagram to the node's address. When no socket is set but the
 * daemon is running, each message kind is handed to that kind's daemon connection call. The socket
 * comes from setWriteSocket. After a send fails with "Network is unreachable" it is swapped for
 * whatever AcnetUtility.recoverAcnet returns, which can be null. The send method is static
 * synchronized, so every send holds the class lock while it uses the shared buffer.
 */
package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.acnet.AcnetNodeTables;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class AcnetWrite {
		
	/**
	 * Destination port for every datagram; only the IP address varies by node.
	 */
	private static final int ACNET_PORT = 6801;
	
	/**
	 * Counters by message kind, one NodeMessageCounter per destination keyed by (trunk << 8) |
	 * node. clearStatistics swaps in new maps instead of clearing these.
	 */
	private static HashMap<Integer,NodeMessageCounter> replyMap = new HashMap<Integer,NodeMessageCounter>();
	private static HashMap<Integer,NodeMessageCounter> usmMap = new HashMap<Integer,NodeMessageCounter>();
	private static HashMap<Integer,NodeMessageCounter> cancelMap = new HashMap<Integer,NodeMessageCounter>();
	private static HashMap<Integer,NodeMessageCounter> multRequestMap = new HashMap<Integer,NodeMessageCounter>();
	private static HashMap<Integer,NodeMessageCounter> singleRequestMap = new HashMap<Integer,NodeMessageCounter>();
	
	/**
	 * Null means sends go through the daemon branch when the daemon is running, and fail with
	 * -5375 otherwise.
	 */
	static DatagramSocket acnetSocket;
	/**
	 * Reused for every send: header in bytes 0-17, user message from byte 18 on.
	 */
	private static byte[] buffer = new byte[65534];
	
	/**
	 * When on, send paths print headers, bad nodes and the first 30 data bytes.
	 */
	private static boolean bugs = false;
	
	private static int totalPacketsWritten = 0;
	private static int totalSendErrors = 0;
	private static String lastSendError = null;
	private static int totalZeroLengthMessages = 0;
	
	private static long longestAcnetSendPacket = 0;
	private static String longestAcnetSendPacketString = null;
	
	private static Date lastClearedStatistics = new Date();
	
	private static int totalBadNodes = 0;
	private static String lastBadNode = null;
	
	public static void setClassBugs(boolean on) {
		bugs = on;
	}
	
	public static boolean isClassBugs() {
		return bugs;
	}
	
	public static int getTotalPacketsWritten() {
		return totalPacketsWritten;
	}
	
	public static short[] getAcnetTrunkNode(String node) {
		return AcnetNodeTables.getTrunkNode(node);
	}
	
	public static String getLocalAcnet() {
		// tn[0] is the trunk and tn[1] the node, printed as trunk:node.
		short[] tn = AcnetNodeTables.getLocalTrunkNode();
		return "Acnet node " + AcnetNodeTables.getLocalAcnetName() + "  " + tn[0] + ":" + tn[1];
	}
	
	public static void setWriteSocket(DatagramSocket sock) {
		acnetSocket = sock;
	}
	
	protected static int acnetSendPacket(JavaAcnetHeader ahdr) {
		// Header-only send: no data and zero length, so the datagram is just the 18-byte header.
		return acnetSendPacket(ahdr,null,0,0);
	}
	
	/** Compiles an ACNET packet and sends it to the network
		
		@param ahdr the acnet header pre-filled except for message length
		@param data the entire message
		@param dataLength total length of message
		@param trim trim bytes from start of message, adjusts UDP length accordingly
		@return returns 0 if successful, otherwise an acnet error status
		
	*/
	
	protected static synchronized int acnetSendPacket(JavaAcnetHeader ahdr, byte data[], int dataLength, int trim) {

		// Stays 0 (success) unless a branch below sets an ACNET error status.
		int stat = 0;
		// Stage timestamps t1..t5 feed the longest-send record at the end; stages not reached stay
		// 0.
		long t0 = System.currentTimeMillis();;
		long t1=0, t2=0, t3=0, t4=0, t5=0;
		InetAddress iadr = null;
		int port = ACNET_PORT;
		int acnetLen = 0;
		int bufferLen = 0;
		int i;
		
		// Bytes before trim are skipped. For example, dataLength 100 and trim 10 give acnetLen 90
		// and bufferLen 108.
		acnetLen = dataLength - trim;												// length of ACNET message
		if(acnetLen > 65534) return -5887;
		bufferLen = 18 + acnetLen;		// total length of packet, 18 byte header

		// The header's length field counts the header itself as well as the message.
		ahdr.setMessageLength(bufferLen);

		short destTrunk = ahdr.getDestinationTrunk();
		short destNode = ahdr.getDestinationNode();
		// Example: trunk 9, node 3 gives key (9 << 8) | 3 = 2307.
		Integer nodek = new Integer((destTrunk << 8) | destNode);
		
		// table counting message rates
		
		NodeMessageCounter nc;
		// Only the first matching kind is counted, checked in the order reply, cancel, request,
		// USM. A header matching none is not counted but is still sent.
		if(ahdr.isReply()) {			// 		REPLY packet
			nc = replyMap.get(nodek);
			if(nc == null) {
				nc = new NodeMessageCounter(ahdr);
				replyMap.put(nodek, nc);
			}
			nc.nodeCount++;
		}
		else if(ahdr.isCancel()) {
			nc = cancelMap.get(nodek);
			if(nc == null) {
				nc = new NodeMessageCounter(ahdr);
				cancelMap.put(nodek, nc);
			}
			nc.nodeCount++;
		}
		
		else if(ahdr.isRequest()) {				// 	REQUEST packet
			if(ahdr.isMult()) {
				nc = multRequestMap.get(nodek);
				if(nc == null) {
					nc = new NodeMessageCounter(ahdr);
					multRequestMap.put(nodek, nc);
				}
				nc.nodeCount++;
			}
			else {
				nc = singleRequestMap.get(nodek);
				if(nc == null) {
					nc = new NodeMessageCounter(ahdr);
					singleRequestMap.put(nodek, nc);
				}
				nc.nodeCount++;
			}
		}
		else {																			// NOT REPLY, REQUEST, CANCEL
			if(ahdr.isUsm()) {
				nc = usmMap.get(nodek);
				if(nc == null) {
					nc = new NodeMessageCounter(ahdr);
					usmMap.put(nodek, nc);
				}
				nc.nodeCount++;
			}
		}
		
		t1=System.currentTimeMillis();
		
		// Messages over 8450 bytes go only to nodes the tables allow big messages for, and
		// otherwise get -5887. The node has already been counted by this point.
		if(acnetLen > 8450) {
			if(!AcnetNodeTables.doesBigMes(destTrunk,destNode)) {
				return -5887;						// fail if not supposed to do it
			}
		}
			
		iadr = AcnetNodeTables.getInetAddress(destTrunk,destNode);	// get IP address, int port always 6801
		t2=System.currentTimeMillis();
		
		// A null address means the node tables have no such trunk.node. The send is abandoned with
		// -7679 and skips the longest-send record.
		if(iadr == null) {
			lastBadNode = "no such trunk.node: " + destTrunk + "." + destNode;
			if(bugs) System.out.println(lastBadNode);
			totalBadNodes++;
			return -7679;
		}
		
		if(bugs) {
			System.out.println("acnetSendPacket, sending: " + ahdr);
			i = acnetLen;
			if(i > 30) i = 30;
			System.out.print("\t");
			// Data is read from offset trim, matching what is copied into the buffer.
			for(int j=0; j<i; j++) System.out.print(Integer.toHexString(((int) data[trim + j]) & 0xff) + ",");
			System.out.print("\r\n");
		}
						
		if(acnetSocket != null) {
			
			System.arraycopy(ahdr.toByte(), 0, buffer, 0, 18);
			if(data !=null) JavaAcnetHeader.copyAcnetUserMessage(data,trim,buffer,18,acnetLen);
			
			t3=System.currentTimeMillis();
			
			try {
				// bufferLen drops to zero or below only if trim exceeds dataLength by 18 or more.
				// The case is logged with a stack trace, but the send is still attempted.
				if(bufferLen <= 0) {
					totalZeroLengthMessages++;
					System.out.println("AcnetWrite, length: " + bufferLen);
					Thread.dumpStack();
				}
				
				DatagramPacket dp = new DatagramPacket(buffer,bufferLen,iadr,port);
				t4=System.currentTimeMillis();
				acnetSocket.send(dp);
				t5=System.currentTimeMillis();
				// Counted only once send returns without throwing.
				totalPacketsWritten++;
			}
			catch(Exception e) {
				lastSendError = ahdr.toString() + ", " + new Date().toString() + ", " + e;
				System.err.println("acnetSendPacket, send error: " + lastSendError);
				e.printStackTrace();
				if(e.toString().indexOf("Host is down") != -1) e.printStackTrace();
				totalSendErrors++;	
				// Every send exception returns -10495, but only "Network is unreachable" triggers
				// recovery. recoverAcnet hands back the same socket if its last attempt was under
				// 5 seconds ago, and null once its retries are used up.
				stat = -10495;
				if(e.toString().indexOf("Network is unreachable") != -1) acnetSocket = AcnetUtility.recoverAcnet();	
			}
		}
		else if(AcnetDaemonConnection.daemonIsRunning()) {
			// Daemon path: each kind goes to its own connection call. A missing connection or an
			// unknown kind gives -5375.
			stat = 0;
			try {
				if(ahdr.isCancel()) {								// cancel ?
					
					// For a cancel, the message id is the Java request id. It locates the daemon
					// connection and the daemon id that was stored in requestsByJavaId when the
					// request went out.
					int requestId = ahdr.getMessageId();
					AcnetDaemonConnection conn = JavaAcnetConnection.getDaemonConnectionFromJavaRequestId(requestId);
					if(conn != null) {
						conn.cancel(JavaAcnetConnection.requestsByJavaId[requestId]);
						totalPacketsWritten++;
					}
					else {
						stat = -5375;
					}
					
				}
				else if(ahdr.isReply()) {
					
					if(bugs) System.out.println("Sending REPLY with replyId: " + ahdr.replyId + " length: " + dataLength + " offset: " + trim);
					// Replies find their connection by destination name; USMs below find theirs by
					// task id.
					JavaAcnetConnection jac = JavaAcnetConnection.getAcnetConnection(ahdr.getDestinationName());
					if(jac != null && jac.daemonConnection != null) {
						jac.daemonConnection.sendReply(ahdr.replyId, ahdr.endMult, ahdr.getStatus(), data,dataLength, trim);
						totalPacketsWritten++;
					}
					else {
						stat = -5375;
					}
				}
				else if(ahdr.isRequest()) {
					
					int requestId = ahdr.getMessageId();
					AcnetDaemonConnection conn = JavaAcnetConnection.getDaemonConnectionFromJavaRequestId(requestId);
					if(conn != null) {
						int daemonRequestId;
						// Holding the lock on requestsByDaemonId records both mappings together:
						// daemon id to request object, and Java id to daemon id.
						synchronized(JavaAcnetConnection.requestsByDaemonId) {
							daemonRequestId = conn.sendRequest(ahdr.getDestinationTrunk(),ahdr.getDestinationNode(),ahdr.getDestinationName(),ahdr.isMult(),data,dataLength,trim);
							JavaAcnetConnection.requestsByDaemonId.put(daemonRequestId, JavaAcnetConnection.acnetRequests[requestId]);
							JavaAcnetConnection.requestsByJavaId[requestId] = daemonRequestId;
						}
						totalPacketsWritten++;
					}
					else {
						stat = -5375;
					}
				}
				else if(ahdr.isUsm()) {			// unsolicited message
					
					JavaAcnetConnection jac = JavaAcnetConnection.getAcnetConnection(ahdr.getTaskId());
					if(jac != null && jac.daemonConnection != null) {
						jac.daemonConnection.sendUSM(ahdr.getDestinationTrunk(),ahdr.getDestinationNode(),ahdr.getDestinationName(),data, dataLength, trim);
						totalPacketsWritten++;
					}
					else {
						stat = -5375;
					}	
				}
				else {
					System.out.println("acnetSendPacket: unknown acnet header type: " + ahdr);
					stat = -5375;
				}
			}
			catch(AcnetStatusException ae) {
				// An AcnetStatusException supplies its own ACNET status, unlike the fixed -5375
				// used for an IOException.
				stat = ae.getAcnetError();
				lastSendError = ahdr.toString() + ", " + new Date().toString() + ", " + ae;
			} 
			catch (IOException e) {
				stat = -5375;
				lastSendError = ahdr.toString() + ", " + new Date().toString() + ", " + e;
			}
		}
		else {
			stat = -5375;
		}
		
		// Keeps the slowest completed send. Each t value shows the time elapsed since that stage,
		// and a stage that was never reached shows the full clock value.
		if( (System.currentTimeMillis() - t0) > longestAcnetSendPacket) {
			longestAcnetSendPacket = System.currentTimeMillis() - t0;
			longestAcnetSendPacketString = ", t0: " + longestAcnetSendPacket +
											", t1: " + (System.currentTimeMillis() - t1) +
											", t2: " + (System.currentTimeMillis() - t2) +
											", t3: " + (System.currentTimeMillis() - t3) +
											", t4: " + (System.currentTimeMillis() - t4) +
											", t5: " + (System.currentTimeMillis() - t5) + 
											", aHdr: " + ahdr +
											", len: " + dataLength +											
											", at: " + new Date(t0);	
		}
		
		return stat;
	}
	
	/**
	 * Resets counters and replaces the five per-kind maps. lastClearedStatistics marks when
	 * counting restarted.
	 */
	public static void clearStatistics() {
		
		lastClearedStatistics = new Date();
		
		totalPacketsWritten = 0;
		totalSendErrors = 0;
		totalZeroLengthMessages = 0;
		lastSendError = null;
		
		totalBadNodes = 0;
		lastBadNode = null;
		
		longestAcnetSendPacket = 0;
		longestAcnetSendPacketString = null;
		
		replyMap = new HashMap<Integer,NodeMessageCounter>();
		multRequestMap = new HashMap<Integer,NodeMessageCounter>();
		singleRequestMap = new HashMap<Integer,NodeMessageCounter>();
		cancelMap = new HashMap<Integer,NodeMessageCounter>();
		usmMap = new HashMap<Integer,NodeMessageCounter>();
	}
	
	/**
	 * Scalar values are appended only when nonzero or non-null. Each kind's counters follow,
	 * sorted by node name.
	 */
	public static String reportStatistics() {
		
		StringBuffer s = new StringBuffer();
		s.append("\r\nAcnetWrite statistics:");
		if(totalPacketsWritten != 0) s.append("\r\n\ttotalPacketsWritten: " + totalPacketsWritten);
		if(totalSendErrors != 0) s.append("\r\n\ttotalSendErrors: " + totalSendErrors);
		if(totalZeroLengthMessages != 0) s.append("\r\n\ttotalZeroLengthMessages: " + totalZeroLengthMessages);
		if(lastSendError != null) s.append("\r\n\tlastSendError: " + lastSendError);
		
		if(totalBadNodes != 0) s.append("\r\n\ttotalBadNodes: "+ totalBadNodes);
		if(lastBadNode != null) s.append("\r\n\tlastBadNode: " + lastBadNode);
		
		if(longestAcnetSendPacket != 0) s.append("\r\n\tlongestAcnetSendPacket: " + longestAcnetSendPacket);
		if(longestAcnetSendPacketString != null) s.append("\r\n\tlongestAcnetSendPacketString: " + longestAcnetSendPacketString);
		if(lastClearedStatistics != null) s.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
	    
		Iterator<NodeMessageCounter> iter = getNodeTreeMap(replyMap).values().iterator();
		int ic=0;
		StringBuilder buffer = new StringBuilder("\r\nReply:");
		Formatter formatter = new Formatter(buffer);
		NodeMessageCounter nmc;
		
		while(iter.hasNext()) {
			// ic counts entries so that entries 0, 4, 8 and so on start a new row, giving four
			// node/count pairs per line.
			if(ic++ %4 == 0) formatter.format("\r\n\t");
			nmc = iter.next();
			// Node name left-aligned in 6 columns, count right-aligned in 9.
			formatter.format("%-6s\t%9d\t",nmc.nodeName,nmc.nodeCount);			
		}
		s.append(buffer.toString());

	    iter = getNodeTreeMap(multRequestMap).values().iterator();
		ic=0;
		buffer = new StringBuilder("\r\nMultipleReplyRequest:");
		formatter = new Formatter(buffer);
		while(iter.hasNext()) {
			if(ic++ %4 == 0) formatter.format("\r\n\t");
			nmc = iter.next();
			formatter.format("%-6s\t%9d\t",nmc.nodeName,nmc.nodeCount);			
		}
		s.append(buffer.toString());
		
		iter = getNodeTreeMap(singleRequestMap).values().iterator();
		ic=0;
		buffer = new StringBuilder("\r\nSingleReplyRequest:");
		formatter = new Formatter(buffer);
		while(iter.hasNext()) {
			if(ic++ %4 == 0) formatter.format("\r\n\t");
			nmc = iter.next();
			formatter.format("%-6s\t%9d\t",nmc.nodeName,nmc.nodeCount);			
		}
		s.append(buffer.toString());
		
		iter = getNodeTreeMap(cancelMap).values().iterator();
		ic=0;
		buffer = new StringBuilder("\r\nCancel:");
		formatter = new Formatter(buffer);
		while(iter.hasNext()) {
			if(ic++ %4 == 0) formatter.format("\r\n\t");
			nmc = iter.next();
			formatter.format("%-6s\t%9d\t",nmc.nodeName,nmc.nodeCount);			
		}
		s.append(buffer.toString());
		
		iter = getNodeTreeMap(usmMap).values().iterator();
		ic=0;
		buffer = new StringBuilder("\r\nUSM:");
		formatter = new Formatter(buffer);
		while(iter.hasNext()) {
			if(ic++ %4 == 0) formatter.format("\r\n\t");
			nmc = iter.next();
			formatter.format("%-6s\t%9d\t",nmc.nodeName,nmc.nodeCount);			
		}
		s.append(buffer.toString());
		
		s.append(AcnetNodeTables.getNoBigMessageReport());
		
		s.append("\r\n");
		
		return s.toString();
	}
	
	/**
	 * Re-keys counters by node name so TreeMap iteration is alphabetical. If two counters share a
	 * name, only the last one put is kept, and which one that is depends on HashMap iteration
	 * order.
	 */
	public static TreeMap<String,NodeMessageCounter> getNodeTreeMap(HashMap<Integer,NodeMessageCounter> hm) {
	    
		TreeMap<String,NodeMessageCounter> treeMap = new TreeMap<String,NodeMessageCounter>();

		for(NodeMessageCounter nc : hm.values()) {
			treeMap.put(nc.nodeName, nc);
		}
			
		return treeMap;
	}
	
}
