/*
 * Answers one ACNET query asking which tasks use a given dipi (type 8) or a given node (type 9).
 * run reads the type code and sends the same query by multicast to the "DPM" and "POOLER" services
 * through the inner request classes. It then sleeps two seconds while their replyReceive callbacks
 * parse TaskReply entries into the shared taskReplies list. Next it cancels both requests and
 * writes every collected entry into one reply. The header, message and connection must all be set
 * in the constructor before run; taskReplies is the only state shared between run and the
 * callbacks, and each access locks it.
 */
package gov.velvetro.controls.daq.oac.clients.dpmoac;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;

import java.util.ArrayList;

public class DpmOacAcnet implements Runnable, AcnetErrors {
    /**
     * Static and shared by every instance. When true, run prints the type code and reply size to
     * standard output.
     */
    static boolean classBugs = false;
    final AcnetMessage 		reqMsg;
    final AcnetHeader 		reqHdr;
    final AcnetConnection 	acnet;
    /**
     * Written by the reply callbacks and read by run, always while holding the list's own lock.
     * Capped at MAX_TASK_REPLIES entries across both services.
     */
    final ArrayList<TaskReply> taskReplies = new ArrayList<TaskReply>();

    public DpmOacAcnet(final AcnetHeader hdr, final AcnetMessage msg, final AcnetConnection dpmOacConnection) {
        acnet = dpmOacConnection;
        reqHdr = hdr;
        reqMsg = msg;
    }

    //******************************************************************************
    // REQUEST TYPE CODES
    //******************************************************************************
    static final short DPM_NTC_DIPI=8;
    static final short DPM_NTC_NODE=9;

    // reply buffer size, reply header size and size of one task entry, in bytes
    static final int REPLY_BUFFER_SIZE = 49152;
    static final int REPLY_HEADER_SIZE = 12;
    static final int TASK_REPLY_SIZE = 20;
    /**
     * (49152 - 12) / 20 = 2457 entries. The dipi reply header (status short, type short, dipi int,
     * count int) is exactly 12 bytes, so 12 + 2457 * 20 = 49152 fills the buffer exactly.
     */
    static final int MAX_TASK_REPLIES = (REPLY_BUFFER_SIZE - REPLY_HEADER_SIZE) / TASK_REPLY_SIZE;
    
    @Override
	public void run(){
    	short typeCode;
    	int dipi;
    	short node;
//
//      Read the type code of the request
//
    	AcnetMessage reqMsg = this.reqMsg;
    	// The read position advances, so the getNext calls below read the body that follows the
    	// type code.
    	typeCode = reqMsg.getNextShort();
    	if ( classBugs ) System.out.println ( "DpmOacAcnet, typecode: " + typeCode + ", msgSize: " + reqMsg.getMessageSize() );

    	switch(typeCode){
    	case DPM_NTC_DIPI:
    		// A dipi request body is one 4-byte int after the type code.
    		dipi = reqMsg.getNextInt();
    		ArrayList<DeviceUsageMcast> deviceUsageMcasts = new ArrayList<DeviceUsageMcast>();
    		deviceUsageMcasts.add(new DeviceUsageMcast(dipi, "DPM"));
    		deviceUsageMcasts.add(new DeviceUsageMcast(dipi, "POOLER"));
    		// Both requests were transmitted in their constructors. This sleep is the whole window
    		// for replies, and an interruption is ignored so a reply is still sent.
    		try {
            Thread.sleep(2000);
    		} catch(Exception e) {}
    		// Cancelling after the wait stops further collection. The list is still read under its
    		// lock in case a callback is mid-update.
    		for (DeviceUsageMcast deviceUsageMcast : deviceUsageMcasts)
            deviceUsageMcast.cancel();
    		
    		AcnetMessage replyMsg = new AcnetMessage(REPLY_BUFFER_SIZE);
    		// Reply layout: zero status short, echoed type code, echoed dipi, entry count, then 20
    		// bytes per entry.
    		replyMsg.putNextShort((short) 0);
    		replyMsg.putNextShort(typeCode);
    		replyMsg.putNextInt(dipi);
    		synchronized (taskReplies) {
    			replyMsg.putNextInt(taskReplies.size());
    			for (TaskReply taskReply : taskReplies)
    				taskReply.put(replyMsg);
    		}
    		// Only getPutIndex bytes are sent, not the whole 49152-byte buffer.
    		acnet.sendReply(reqHdr, 0, replyMsg.getMessage(), replyMsg.getPutIndex(), 0, true);
    		if ( classBugs ) System.out.println ( "DpmOacAcnet replySize: " + replyMsg.getPutIndex() );
    		return;

    	case DPM_NTC_NODE:
    		// A node request body is one short. Its reply header is 2 bytes shorter than the dipi
    		// one, because the node is written as a short rather than an int.
    		node = reqMsg.getNextShort();
    		ArrayList<NodeUsageMcast> nodeUsageMcasts = new ArrayList<NodeUsageMcast>();
    		nodeUsageMcasts.add(new NodeUsageMcast(node, "DPM"));
    		nodeUsageMcasts.add(new NodeUsageMcast(node, "POOLER"));
    		try {
            Thread.sleep(2000);
    		} catch(Exception e) {}
    		for (NodeUsageMcast nodeUsageMcast : nodeUsageMcasts)
            	nodeUsageMcast.cancel();
    		
    		replyMsg = new AcnetMessage(REPLY_BUFFER_SIZE);
    		replyMsg.putNextShort((short) 0);
    		replyMsg.putNextShort(typeCode);
    		replyMsg.putNextShort(node);
    		synchronized (taskReplies) {
    			replyMsg.putNextInt(taskReplies.size());
    			for (TaskReply taskReply : taskReplies)
    				taskReply.put(replyMsg);
    		}
    		acnet.sendReply(reqHdr, 0, replyMsg.getMessage(), replyMsg.getPutIndex(), 0, true);
    		if ( classBugs ) System.out.println ( "DpmOacAcnet replySize: " + replyMsg.getPutIndex() );
    		return;

    	default:
    	}
    	// error status for an unhandled type code
    	acnet.sendReply(reqHdr, -8703, null, 0, 0, true);
    }
    
    
    public void cancelRequest () {
    }

    @Override
        public String toString () {
        return "DpmOacAcnet " + reqHdr;
    }


    /**
     * @param classBugs The classBugs to set.
     */
    public static void setClassBugs(boolean classBugs) {
        DpmOacAcnet.classBugs = classBugs;
    }
    /**
     * @return Returns the classBugs.
     */
    public static boolean isClassBugs() {
        return classBugs;
    }
        
    /**
     * One 20-byte entry: node (2), count (2), slot (4), task bytes (6), padding (2), id (4). The
     * constructor reads the fields in this order from the message's current position, and put
     * writes them back in the same order with the padding as zeros.
     */
    class TaskReply {
    	final short node;
    	final short count;
    	final int   slot;
    	final byte[] task = new byte[6];
    	final int   id;
    	TaskReply(AcnetMessage msg) {
    		node  = msg.getNextShort();
    		count = msg.getNextShort();
    		slot  = msg.getNextInt();
    		msg.getNextBytes(task, task.length);
    		msg.getNextByte();
    		msg.getNextByte();
    		id    = msg.getNextInt();
    	}
    	public void put(AcnetMessage msg) {
    		msg.putNextShort(node);
    		msg.putNextShort(count);
    		msg.putNextInt(slot);
    		msg.putNextBytes(task, task.length);
    		msg.putNextByte((byte) 0);
    		msg.putNextByte((byte) 0);
    		msg.putNextInt(id);
    	}
    }
        
        
    /**
     * Constructing one sends a 6-byte query (type 8 short plus dipi int) through MCAST to the
     * named service. This object is the reply handler, so replies land in the enclosing instance's
     * taskReplies.
     */
    class DeviceUsageMcast implements AcnetReply {
    	final int dipi;
    	final AcnetConnection.AcnetSendRequest request;
    	DeviceUsageMcast(int dipi, String service) {
    		this.dipi = dipi;
    		AcnetMessage msg = new AcnetMessage(6);
    		msg.putNextShort(DPM_NTC_DIPI);
    		msg.putNextInt(dipi);
    		request = acnet.acnetSendRequest("MCAST", service, msg.getMessage(), msg.getMessageSize(), 0, true, this, true, false, 1500);
    		request.transmit();
    	}
		@Override
		public boolean replyReceive(AcnetHeader hdr, byte[] replyData, int replyOffset, long timeStamp) {
			// The && chain reads status, type and dipi in order and stops at the first mismatch. A
			// zero ACNET status and a zero leading short are both required. Exceptions, such as
			// running past the data, are swallowed, and any entries added before the error are
			// kept.
			AcnetMessage msg = new AcnetMessage(replyData, replyOffset);
			try {
	    		if (hdr.getStatus() == 0 && msg.getNextShort() == 0 && 
	    			msg.getNextShort() == DPM_NTC_DIPI && msg.getNextInt() == dipi) {
	    			int n = msg.getNextInt();
	    			synchronized (taskReplies) {
	    				// Adds up to n entries but stops once the combined list reaches 2457. For
	    				// example, if DPM filled 2400, at most 57 from POOLER are kept.
	    				for (int i=0; i<n && taskReplies.size() < MAX_TASK_REPLIES; i++)
	    					taskReplies.add(new TaskReply(msg));
	    			}
				}
			} catch (Exception e) { }
			return true;
		}
		public void  cancel() {
			request.cancelAcnetRequest();
		}
		@Override
		public boolean replyTimeout(int retries, long timeStamp, AcnetConnection.AcnetSendRequest ars) {
			return true;
		}
		@Override
		public boolean isRequestValid(AcnetConnection.AcnetSendRequest given) {
            return true;
		}
		public String requestDescription() {
			return "DeviceUsageMcast: " + request;
		}
    }

    /**
     * Same flow as DeviceUsageMcast, but the 4-byte query is the type 9 short plus the node short,
     * and replies must echo that node.
     */
    class NodeUsageMcast implements AcnetReply {
    	final short node;
    	final AcnetConnection.AcnetSendRequest request;
    	NodeUsageMcast(short node, String service) {
    		this.node = node;
    		AcnetMessage msg = new AcnetMessage(4);
    		msg.putNextShort(DPM_NTC_NODE);
    		msg.putNextShort(node);
    		request = acnet.acnetSendRequest("MCAST", service, msg.getMessage(), msg.getMessageSize(), 0, true, this, true, false, 1500);
    		request.transmit();
    	}
		@Override
		public boolean replyReceive(AcnetHeader hdr, byte[] replyData, int replyOffset, long timeStamp) {
			AcnetMessage msg = new AcnetMessage(replyData, replyOffset);
			try {
	    		if (hdr.getStatus() == 0 && msg.getNextShort() == 0 && 
		    		msg.getNextShort() == DPM_NTC_NODE && msg.getNextShort() == node) {
	    			int n = msg.getNextInt();
	    			synchronized (taskReplies) {
	    				for (int i=0; i<n && taskReplies.size() < MAX_TASK_REPLIES; i++)
	    					taskReplies.add(new TaskReply(msg));
	    			}
				}
			} catch (Exception e) { }
			return true;
		}
		public void  cancel() {
			request.cancelAcnetRequest();
		}
		@Override
		public boolean replyTimeout(int retries, long timeStamp, AcnetConnection.AcnetSendRequest ars) {
			return true;
		}
		@Override
		public boolean isRequestValid(AcnetConnection.AcnetSendRequest given) {
            return true;
		}
		public String requestDescription() {
			return "NodeUsageMcast: " + request;
		}
    }
}
