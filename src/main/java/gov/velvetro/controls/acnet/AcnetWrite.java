package gov.velvetro.controls.acnet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Sends Acnet packets as UDP datagrams on one shared socket, or through the daemon when no socket
 * is set. It keeps per-node message counts and send statistics.
 */
public class AcnetWrite
{
	/**
	 * Max size of ACNET message is 8320 for small messages
	 */
    public static final int ACNET_MAX_MESSAGE_SIZE = 8320;
    
    /**
	 * Max size of ACNET message for big messages
	 */
    public static final int ACNET_BMAX_MESSAGE_SIZE = 65536 - 2;
    
    /**
     * Must match the port AcnetUtility binds.
     */
    private static final int ACNET_PORT = 6801;

    /**
     * One counter map per message type, keyed by trunk << 8 | node. A send is counted in the first
     * type that matches: reply, cancel, request, then USM.
     */
    private static HashMap<Integer, NodeMessageCounter> replyMap = new HashMap<Integer, NodeMessageCounter>();
    private static HashMap<Integer, NodeMessageCounter> usmMap = new HashMap<Integer, NodeMessageCounter>();
    private static HashMap<Integer, NodeMessageCounter> cancelMap = new HashMap<Integer, NodeMessageCounter>();
    private static HashMap<Integer, NodeMessageCounter> multRequestMap = new HashMap<Integer, NodeMessageCounter>();
    private static HashMap<Integer, NodeMessageCounter> singleRequestMap = new HashMap<Integer, NodeMessageCounter>();
    
    /**
     * Set by AcnetUtility and null in daemon mode. A null return from recoverAcnet also leaves it
     * null.
     */
    static DatagramSocket acnetSocket;
    /**
     * One send buffer is shared by every call, which is why acnetSendPacket is synchronized.
     */
    private static byte[] buffer = new byte[65534];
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

    /**
     * Turns debugging for this class on or off.
     * @param onOff true to turn debugging on; false to turn debuggin off
     */
    public static void setClassBugs(boolean onOff) { bugs = onOff; }
    
    /**
     * Returns statue if debugging for this class
     * @return true if debugging
     */
    public static boolean isClassBugs() { return bugs; }
    
    /**
     * Returns total # of packets writen
     * @return total # of packets writen
     */
    public static int getTotalPacketsWritten() { return totalPacketsWritten; }

    /**
     * This method looks up the trunk.node from the node name.
     * 
     * @param name Name of the node
     * 
     * @return trunk and node numbers of the node
     */
    public static short[] getAcnetTrunkNode (String name)
    {
        return AcnetNodeTables.getTrunkNode(name);
    }

    /**
     * Reports the local ACNET node name with its trunk and node numbers.
     * 
     * @return String containing local ACNET node's trunk and node number
     */
    public static String getLocalAcnet()
    {
        short[] tn = AcnetNodeTables.getLocalTrunkNode ();
        return ("Acnet node " + AcnetNodeTables.getLocalAcnetName() + "  " + (tn[0]) + ":" + tn[1]);
    }
    
    /**
     * Sets the socket used to write Acnet packets.
     * 
     * @param s socket to write packets to
     */
    public static void setWriteSocket (DatagramSocket s) { acnetSocket = s; }
    
    /**
     * Sends the header data from an <code>AcnetHeader</code> object to the specified node ID
     * in the header object
     * 
     * @param aHdr Acnet header with all fields set to be delivered to a trunk.node
     * 
     * @return Integer containing the status of the send operation
     */
    protected static int acnetSendPacket (AcnetHeader aHdr)
    {
        // Header only: no data and a user length of 0 - 0, so the message length is 18.
        int sts = acnetSendPacket (aHdr, null, 0, 0);
        return (sts);
    }
    
    /**
     * Sends the header and the packet data from an <code>AcnetHeader</code> object to the specified node ID
     * in the header object.
     * 
     * @param aHdr Acnet header with all fields set to be delivered to a trunk.node
     * @param userData Byte array containing the user portion of the message.
     * @param userLen end of the user data in userData
     * @param userOffset start of the user data in userData
     * 
     * @return Integer containing the status of the send operation
     * 
     * @see AcnetNodeTables#getInetAddress
     */

    @SuppressWarnings("static-access")
	protected static synchronized int acnetSendPacket (AcnetHeader aHdr, byte[] userData, int userLen, int userOffset)
    {
        // All sends are serialized, because the buffer, socket field, counter maps and statistics
        // are shared.
        long t0 = System.currentTimeMillis();
        long t3 = 0;
        long t4 = 0;
        long t5 = 0;
        InetAddress ia = null;
        
        int port = ACNET_PORT;   // port for all acnet subnets

        NodeMessageCounter nmc = null;
        // userLen is the end index, not a count. For example, userLen 50 and userOffset 10 give 40
        // user bytes and a message length of 58.
        int userLength = userLen - userOffset;
        // An oversize message is rejected before anything is counted.
        if (userLength > ACNET_BMAX_MESSAGE_SIZE) return (-5887);    // error
        int length = 18 + userLength;
        // The length goes into the header before toByte() is taken below.
        aHdr.setMessageLength(length);
        
        short trunk = aHdr.getDestinationTrunk();
        short node = aHdr.getDestinationNode();
        // Trunk goes in the high byte and node in the low byte. For example, trunk 9 and node 0x21
        // give key 0x0921.
        Integer trunkNodeKey = new Integer (trunk << 8 | node);
        //Set up hash map to count messages initiated by or sent to each node
        if (aHdr.isReply()) 
        {
        	nmc = (NodeMessageCounter)replyMap.get(trunkNodeKey);
        	if (nmc == null) 
        	{
        		nmc = new NodeMessageCounter(aHdr);
        		replyMap.put (trunkNodeKey, nmc);
        	}
        	nmc.nodeCount++;
        }
        else if (aHdr.isCancel()) 
        {
        	nmc = (NodeMessageCounter)cancelMap.get(trunkNodeKey);
        	if (nmc == null) 
        	{
        		nmc = new NodeMessageCounter(aHdr);
        		cancelMap.put (trunkNodeKey, nmc);
        	}
        	nmc.nodeCount++;
        }
        else if (aHdr.isRequest()) 
        {
        	if (aHdr.isMult()) 
        	{
        		nmc = (NodeMessageCounter)multRequestMap.get(trunkNodeKey);
            	if (nmc == null) 
            	{
            		nmc = new NodeMessageCounter(aHdr);
            		multRequestMap.put (trunkNodeKey, nmc);
            	}
            	nmc.nodeCount++;
        	}
        	else 
        	{
        		nmc = (NodeMessageCounter)singleRequestMap.get(trunkNodeKey);
            	if (nmc == null) 
            	{
            		nmc = new NodeMessageCounter(aHdr);
            		singleRequestMap.put (trunkNodeKey, nmc);
            	}
            	nmc.nodeCount++;        		
        	}
        }
        else if (aHdr.isUsm()) 
        {
        	nmc = (NodeMessageCounter)usmMap.get(trunkNodeKey);
        	if (nmc == null) 
        	{
        		nmc = new NodeMessageCounter(aHdr);
        		usmMap.put (trunkNodeKey, nmc);
        	}
        	nmc.nodeCount++;        	
        }
        
        long t1 = System.currentTimeMillis();
        
        //return an error if a > 8k message is to be sent to a node that doesn't do big messages
        if (userLength > ACNET_MAX_MESSAGE_SIZE && !AcnetNodeTables.doesBigMes(trunk, node)) return (-5887);    // error
        
        //dig up the socket address of the node for this trunk
        ia = AcnetNodeTables.getInetAddress(trunk,node);
        long t2 = System.currentTimeMillis();
        // An unknown trunk.node is counted in totalBadNodes, and nothing is sent.
        if (ia == null) 
		{
			lastBadNode= "no such trunk.node: " + trunk + "." + node;
			if (bugs) System.out.println (lastBadNode);
			totalBadNodes++;
            return (-7679);    // no such node - error
		}
        
		if (bugs)
		{
			System.out.println("acnetSendPacket, sending: " + aHdr);
			// The dump is limited to 30 bytes. A header-only send has userLength 0, so userData is
			// never read.
			int dumpLen = userLength;
			if (dumpLen > 30) dumpLen = 30;
			System.out.print("\t");
			for (int ii = 0; ii < dumpLen; ii++) System.out.print(Integer.toHexString(userData[userOffset + ii] & 0xff) + ",");
			System.out.print("\r\n");
		}
		
		//do the send, or pass it over to the daemon
        int sts = 0;
        // UDP is used when a socket is set, then the daemon if it is running; otherwise -5375.
        if (acnetSocket != null)	//send the packet using UDP
        {
            // The 18 header bytes go at 0..17, and user data starts at offset 18.
            System.arraycopy (aHdr.toByte(), 0, buffer, 0, 18);
            if (userData != null) AcnetHeader.copyAcnetUserMessage (userData, userOffset, buffer, 18, userLength);
            t3 = System.currentTimeMillis();
            try
            {
            	// A length at or below zero means userLen was at least 18 below userOffset. For
            	// example, userLen 0 and offset 20 give -2. This is only logged, and the packet
            	// constructor below then throws into the catch.
            	if (length <= 0) 
            	{
            		totalZeroLengthMessages++;
            		System.out.println("AcnetWrite, length: " + length);
            		Thread.dumpStack();
            	}
                DatagramPacket acnetPacket = new DatagramPacket (buffer, length, ia, port);
                t4 = System.currentTimeMillis();
                acnetSocket.send(acnetPacket);
                t5 = System.currentTimeMillis();
                totalPacketsWritten++;
            }
            catch (Exception e)
            {
	            lastSendError = aHdr.toString() + ", " + new Date().toString() + ", " + e;
            	System.err.println ("acnetSendPacket, send error: " + lastSendError);
                e.printStackTrace();
                if (e.toString().indexOf("Host is down") != -1) e.printStackTrace();
                totalSendErrors++;
                // Any UDP send exception returns -10495 and counts in totalSendErrors. Daemon-path
                // errors are not counted there.
                sts = -10495;
                // Only this error reopens the socket. The result may be null, which sends later
                // calls to the daemon branch or to -5375.
                if (e.toString().indexOf("Network is unreachable") != -1)
                {
                    acnetSocket = AcnetUtility.recoverAcnet();
                }
            }
        }
        
        //send the message using the daemon API switch
        else if (AcnetDaemonConnection.daemonIsRunning())
        {
            sts = 0;
            try
            {
                // A cancel passes the daemon request id stored for this Java message id.
                if (aHdr.isCancel())
                {
                    int msgId = aHdr.getMessageId();
                    AcnetDaemonConnection adc = AcnetConnection.getDaemonConnectionFromJavaRequestId(msgId);
                    if (adc != null)
                    {
                        adc.cancel (AcnetConnection.requestsByJavaId[msgId]);
                        totalPacketsWritten++;
                    }
                    else sts = -5375;
                }
                else if (aHdr.isReply())
                {
                    if (bugs) System.out.println ("Sending REPLY with replyId: " + aHdr.replyId + " length: " + userLen + " offset: " + userOffset);
                    AcnetConnection ac = AcnetConnection.getAcnetConnection(aHdr.getDestinationName());
                    if (ac != null && ac.daemonConnection != null)
                    {
                        // Daemon calls take userLen and userOffset as they are, not the computed
                        // userLength.
                        ac.daemonConnection.sendReply (aHdr.replyId, aHdr.endMult, aHdr.getStatus(), userData, userLen, userOffset);
                        totalPacketsWritten++;
                    }
                    else 
                    {
                    	sts = -5375;
                    }
                }
                else if (aHdr.isRequest())
                {
                    int msgId = aHdr.getMessageId();
                    AcnetDaemonConnection adc = AcnetConnection.getDaemonConnectionFromJavaRequestId(msgId);
                    if (adc != null)
                    {
                    	// sendRequest and both id mappings happen under one lock on
                    	// requestsByDaemonId. Other code holding that lock sees both mappings or
                    	// neither.
                    	synchronized(AcnetConnection.requestsByDaemonId)
                    	{
	                        int reqid = adc.sendRequest (aHdr.getDestinationTrunk(), aHdr.getDestinationNode(), aHdr.getDestinationName(), aHdr.isMult(), userData, userLen, userOffset);
	                        AcnetConnection.requestsByDaemonId.put (reqid, AcnetConnection.acnetRequests[msgId]);
	                        AcnetConnection.requestsByJavaId[msgId] = reqid;
                    	}
                        totalPacketsWritten++;
                    }
                    else sts = -5375;
                }
                else if (aHdr.isUsm())
                {
                    // USM connections are found by task id, while replies are found by destination
                    // name.
                    AcnetConnection ac = AcnetConnection.getAcnetConnection(aHdr.getTaskId());
                    if (ac != null && ac.daemonConnection != null)
                    {
                        ac.daemonConnection.sendUSM (aHdr.getDestinationTrunk(), aHdr.getDestinationNode(), aHdr.getDestinationName(), userData, userLen, userOffset);
                        totalPacketsWritten++;
                    }
                    else sts = -5375;
                }
                else
                {
                    System.out.println ("acnetSendPacket: unknown acnet header type: " + aHdr);
                    sts = -5375;
                }
            }
            catch (AcnetStatusException e)
            {
                // Daemon status errors pass through unchanged, while I/O errors become -5375.
                sts = e.getAcnetError();
                lastSendError = aHdr.toString() + ", " + new Date().toString() + ", " + e;
            }
            catch (IOException e)
            {
                sts = -5375;
                lastSendError = aHdr.toString() + ", " + new Date().toString() + ", " + e;
            }
        }
        else sts = -5375;
        
        // Only the slowest send so far is kept. Each tN value is the time elapsed since that
        // checkpoint. A checkpoint left at 0 on the path taken prints milliseconds since the
        // epoch.
        if (System.currentTimeMillis() - t0 > longestAcnetSendPacket)
        {
        	longestAcnetSendPacket = System.currentTimeMillis() - t0;
     		longestAcnetSendPacketString = ", t0: " + longestAcnetSendPacket 
     		+ ", t1: "  + (System.currentTimeMillis() - t1) 
     		+ ", t2: " + (System.currentTimeMillis() - t2) 
     		+ ", t3: " + (System.currentTimeMillis() - t3)
     		+ ", t4: " + (System.currentTimeMillis() - t4)
     		+ ", t5: " + (System.currentTimeMillis() - t5)
     		+ ", aHdr: " + aHdr
     		+ ", len: " + userLen
     		+ ", at: " + (new Date(t0));
        }
        
        return (sts);
    }
    

    /**
     * Maps are replaced rather than emptied. Counters are dropped and created again on the next
     * send.
     */
    public static void clearStatistics()
    {
		lastClearedStatistics = new Date();
		totalPacketsWritten = 0;
		totalSendErrors = 0;
		totalZeroLengthMessages = 0;
		lastSendError = null;
		totalBadNodes = 0;
		lastBadNode = null;
		longestAcnetSendPacket = 0;
		longestAcnetSendPacketString = null;
		replyMap = new HashMap<Integer, NodeMessageCounter>();
		multRequestMap = new HashMap<Integer, NodeMessageCounter>();
		singleRequestMap = new HashMap<Integer, NodeMessageCounter>();
		cancelMap = new HashMap<Integer, NodeMessageCounter>();
		usmMap = new HashMap<Integer, NodeMessageCounter>();
    }

    /**
     * Per-type counts are listed in node-name order, four nodes per line.
     */
    public static String reportStatistics()
    {
    	StringBuffer returnBuffer = new StringBuffer();   	
    	returnBuffer.append("\r\nAcnetWrite statistics:");
    	if (totalPacketsWritten != 0) returnBuffer.append("\r\n\ttotalPacketsWritten: " + totalPacketsWritten);
    	if (totalSendErrors != 0) returnBuffer.append("\r\n\ttotalSendErrors: " + totalSendErrors);
    	if (totalZeroLengthMessages != 0) returnBuffer.append("\r\n\ttotalZeroLengthMessages: " + totalZeroLengthMessages);
    	if (lastSendError != null) returnBuffer.append("\r\n\tlastSendError: " + lastSendError);
    	if (totalBadNodes != 0) returnBuffer.append("\r\n\ttotalBadNodes: " + totalBadNodes);
    	if (lastBadNode != null) returnBuffer.append("\r\n\tlastBadNode: " + lastBadNode);
    	if (longestAcnetSendPacket != 0) returnBuffer.append("\r\n\tlongestAcnetSendPacket: " + longestAcnetSendPacket);
    	if (longestAcnetSendPacketString != null) returnBuffer.append("\r\n\tlongestAcnetSendPacketString: " + longestAcnetSendPacketString);
    	if (lastClearedStatistics != null) returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    	
    	// report message counts per node for each message type
        TreeMap<String,NodeMessageCounter> returnTree = getNodeTreeMap(replyMap);
    	Iterator<NodeMessageCounter> nodes = returnTree.values().iterator();
    	int numberPerLine = 4;
    	int ii = 0;
    	StringBuilder sb = new StringBuilder("\r\nReply:");
    	Formatter fmt = new Formatter( sb );
    	NodeMessageCounter next = null;
    	while( nodes.hasNext() ) {
    		// Start a new tabbed line before each group of four entries.
    		if ((ii++) % numberPerLine == 0) fmt.format("\r\n\t");
    		next = nodes.next();
    		// The name is left-aligned in 6 characters and the count right-aligned in 9.
    		fmt.format("%-6s\t%9d\t", next.nodeName, next.nodeCount);
    	}
    	returnBuffer.append( sb.toString() );
        
        returnTree = getNodeTreeMap(multRequestMap);
    	nodes = returnTree.values().iterator();
    	ii = 0;
    	sb = new StringBuilder("\r\nMultipleReplyRequest:");
    	fmt = new Formatter( sb );
    	next = null;
    	while( nodes.hasNext() ) {
    		if ((ii++) % numberPerLine == 0) fmt.format("\r\n\t");
    		next = nodes.next();
    		fmt.format("%-6s\t%9d\t", next.nodeName, next.nodeCount);
    	}
    	returnBuffer.append( sb.toString() );

    	returnTree = getNodeTreeMap(singleRequestMap);
    	nodes = returnTree.values().iterator();
    	ii = 0;
    	sb = new StringBuilder("\r\nSingleReplyRequest:");
    	fmt = new Formatter( sb );
    	next = null;
    	while( nodes.hasNext() ) {
    		if ((ii++) % numberPerLine == 0) fmt.format("\r\n\t");
    		next = nodes.next();
    		fmt.format("%-6s\t%9d\t", next.nodeName, next.nodeCount);
    	}
    	returnBuffer.append( sb.toString() );
    	
    	returnTree = getNodeTreeMap(cancelMap);
    	nodes = returnTree.values().iterator();
    	ii = 0;
    	sb = new StringBuilder("\r\nCancel:");
    	fmt = new Formatter( sb );
    	next = null;
    	while( nodes.hasNext() ) {
    		if ((ii++) % numberPerLine == 0) fmt.format("\r\n\t");
    		next = nodes.next();
    		fmt.format("%-6s\t%9d\t", next.nodeName, next.nodeCount);
    	}
    	returnBuffer.append( sb.toString() );
    	
    	returnTree = getNodeTreeMap(usmMap);
    	nodes = returnTree.values().iterator();
    	ii = 0;
    	sb = new StringBuilder("\r\nUSM:");
    	fmt = new Formatter( sb );
    	next = null;
    	while( nodes.hasNext() ) {
    		if ((ii++) % numberPerLine == 0) fmt.format("\r\n\t");
    		next = nodes.next();
    		fmt.format("%-6s\t%9d\t", next.nodeName, next.nodeCount);
    	}
    	returnBuffer.append( sb.toString() );
    	
    	returnBuffer.append( AcnetNodeTables.getNoBigMessageReport() );
     	
    	
    	returnBuffer.append("\r\n");
    	return returnBuffer.toString();
    }
    
    /**
     * Counters sharing a node name collapse into one entry, and the last one iterated wins.
     */
    public static TreeMap<String,NodeMessageCounter> getNodeTreeMap( HashMap<Integer,NodeMessageCounter> map ) {
    	
    	//Convert the trunkNodeKey in the map to a nodeName key in a 
    	//new TreeMap to order the returned values by nodeName and avoid 
    	//a sort
    	TreeMap<String,NodeMessageCounter> returnTree = new TreeMap<String,NodeMessageCounter>();
    	Iterator<NodeMessageCounter> nodes = map.values().iterator();
     	NodeMessageCounter next = null;
     	while( nodes.hasNext() ) {
     		next = nodes.next();
     		returnTree.put( next.nodeName, next );
     	}
     	
     	return returnTree;
    }
}
