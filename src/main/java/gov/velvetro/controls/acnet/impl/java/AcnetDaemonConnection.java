package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.servers.dae.DAE;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;

/* 
 * This class represents one acnet task connected to the local Acnet daemon.
 * Task names are encoded using the PDP-11 RAD50 based 40 symbol character set:
 * {space}A-Z$.?0-9  (Note: lowercase is converted to uppercase)
 * 
 * A connection may also carry a virtual node name which is sent with every command.
 */
public class AcnetDaemonConnection extends Thread {
	static boolean classBugs = false;
	
	final int KeepAliveTime = 5000; // send a keep alive once every 5 seconds
	
	public static final char[] rad50Char = {
		' ','A','B','C','D','E','F','G',
		'H','I','J','K','L','M','N','O',
		'P','Q','R','S','T','U','V','W',
		'X','Y','Z','$','.','?','0','1',
		'2','3','4','5','6','7','8','9',
		};

	static boolean startedEngineRestart =false;
	static boolean checkedForDaemon=false;
	static boolean daemonIsRunning = false;
	
	/*
	 * Each command sent to the ACNET daemon is structured the same way. The
	 * first 16 bits specify the ACNET command id. The next 32 bits specify the
	 * ACNET task name. The next 32 bits set the virtual node name, which is
	 * zero unless a virtual node was given. Each command acknowledgement
	 * contains a 16 bit ack id and a 16 bit status code.
	 */
	final static int Rad50CharCount = 6;
	
	static InetAddress loopback = null;
    static AcnetBuffer cmdBuf = null;	
    static AcnetBuffer ackBuf = null;	
    static DatagramSocket cmdSock = null;
    static DatagramPacket cmdPkt = null;
    static DatagramPacket ackPkt = null;
    static DatagramSocket dataSock=null;
    
    static long numCommandsSent=0;
    static long numAcksReceived=0;
    static long numBadCommandStatus=0;
    static long numWrongAck = 0;
    static long numOutOfSync = 0;
    static long numBadCommandAckLength =0;
    static long numCommandAckTimeout = 0;
    
	public static String reportStatistics() {
		StringBuffer buf = new StringBuffer("AcnetDaemonConnection: ");
		buf.append(eol);
		buf.append("checkedForDaemon:").append(checkedForDaemon).append(eol);
		buf.append("daemonIsRunning:").append(daemonIsRunning).append(eol);
		buf.append("cmdSockOpen:").append(!cmdSock.isClosed()).append(eol);
		buf.append("dataSockOpen:").append(!dataSock.isClosed()).append(eol);
		buf.append("cmdSockPort:").append(cmdSock.getLocalPort()).append(eol);
		buf.append("dataSockPort:").append(dataSock.getLocalPort()).append(eol);
		buf.append("numCommandsSent:").append(numCommandsSent).append(eol);
		buf.append("numAcksReceived:").append(numAcksReceived).append(eol);
		buf.append("numBadCommandStatus:").append(numBadCommandStatus).append(eol);
		buf.append("numWrongAck:").append(numWrongAck).append(eol);
		buf.append("numOutOfSync:").append(numOutOfSync).append(eol);
		buf.append("numBadCommandAckLength:").append(numBadCommandAckLength).append(eol);
		buf.append("numCommandAckTimeout:").append(numCommandAckTimeout).append(eol);
		buf.append("Connections:").append(eol);
		for (AcnetDaemonConnection c : connections.values()) {
			buf.append("\t").append(decodeRad50(c.taskName)).append("\ttaskid: ").append(c.taskId).append(eol);
		}
		buf.append("Command Stats:").append(eol);
		buf.append(AcnetDaemonConnection.AcnetClientCommand.reportStatistics());
		return buf.toString();
	}
	
    /*
     * This hashmap is indexed by a string containing the task name and is filled
     * in by the connect command
     */
	static HashMap<String,AcnetDaemonConnection> connections = new HashMap<String,AcnetDaemonConnection>();
	static final String eol = System.getProperty("line.separator");
	
	/**
	 * taskName holds the RAD50 encoding and virtualNodeName is 0 when no virtual node was given.
	 */
	int taskName,virtualNodeName,taskId;
	
	boolean connected=false;
	
	/**
	 * Index into rad50Char. Lowercase maps like uppercase, digits map to 30..39, and any other
	 * character becomes space (0), so distinct names can encode to the same value.
	 */
	private static int charToIndex(char c) {
		if ((c >= 'A') && (c <= 'Z')) return c - 'A' + 1;
		else if ((c >= 'a') && (c <= 'z')) return c - 'a' + 1;
		else if ((c >= '0') && (c <= '9')) return c - '0' + 30;
		else if (c == '$') return 27;
		else if (c == '.') return 28;
		else if (c == '?') return 29 ;
		else return 0; // default to space char
	}
	
	/**
	 * Packs the first six characters into two base-40 halves, padding with spaces and ignoring the
	 * rest. "JAVA2": J,A,V = 10,1,22 gives (10*40+1)*40+22 = 16062 in the low 16 bits; A,2,space =
	 * 1,32,0 gives 2880 in the high 16 bits. Each half is at most 39*1600+39*40+39 = 63999, so it
	 * fits 16 bits.
	 */
	public static int encodeRad50(String str) {
		int name1=0,name2=0;
		int len = str.length();
		char c;
		for (int i=0;i<Rad50CharCount;i++ ) {
			if (i < len) c = str.charAt(i);
			else c =' ';
			if (i < 3) name1 = name1*40 + charToIndex(c);
			else name2 = name2*40 + charToIndex(c);
		}
		return (name2 << 16)|name1;
	}
	
	/**
	 * Inverse of encodeRad50. The result is always six characters, trailing spaces included, and
	 * connections is keyed by this padded form. The mask after the shift drops sign bits when the
	 * high half is 0x8000 or more.
	 */
	public static String decodeRad50(int name) {
		char str[] = new char[Rad50CharCount];
		int value1 = name & 0xffff;
		int value2 = (name >> 16) & 0xffff;
		for (int i=0;i<3;i++) {
			str[3-i-1] = rad50Char[value1%40]; value1 = value1/40;
			str[6-i-1] = rad50Char[value2%40]; value2 = value2/40;
		}
		return new String(str);
	}
	
	/* Base class for the daemon commands. Each command knows its command number,
	 * the expected ack id and ack payload size, writes its arguments and reads
	 * the result from the acknowledgment packet. Success and failure counts are
	 * kept per command class.
	 */
	static class AcnetClientCommand {
		
		static Date timeFirstFailed=null;
		static final int AckHeaderSize = 4; // 16-bit ack id plus 16-bit ack status
		static HashMap<Class,long[]> stats = new HashMap<Class,long[]>();
		
		/**
		 * ackNo is the expected ack id, and ackSize is the payload byte count after the 4-byte ack
		 * header.
		 */
		int cmdNo, ackNo, ackSize;
		int status = -1;
		
		public AcnetClientCommand(int cmdNo, int ackNo, int ackSize) {
			this.cmdNo = cmdNo;
			this.ackNo = ackNo;
			this.ackSize = ackSize;
		}
		
		void write(AcnetBuffer cmdBuf) {}
		void read(AcnetBuffer ackBuf) {}
		
		/**
		 * Counters are per concrete command class: index 0 counts successes, index 1 counts
		 * failures.
		 */
		private synchronized void incStat(int pos) {
			long[] stat = stats.get(getClass());
			if (stat != null) stat[pos]++;
			else {
				stat = new long[2];
				stat[pos]++;
				stats.put(getClass(), stat);
			}
		}
		
		synchronized void succeeded() {
			incStat(0);
		}
		
		synchronized void failed() {
			incStat(1);
			// Only the earliest failure time is kept.
			if (timeFirstFailed == null) timeFirstFailed = new Date();
		}
		
		public synchronized static String reportStatistics() {
			StringBuffer buf = new StringBuffer();
			if (timeFirstFailed != null) buf.append("First Failed: ").
				append(timeFirstFailed);
			for (Class c : stats.keySet()) {
				long[] stat = stats.get(c);
				buf.append(c.getName()).append("\tsucceeded: ").append(stat[0]).
				append("\tfailed: ").append(stat[1]).append(eol);
			}
			return buf.toString();
		}
		
		public String toString() {
			return getClass().getName()+" - cmdNo:"+cmdNo+" status:"+status;
		}
	}
	
	static class KeepAliveCommand extends AcnetClientCommand {
		public KeepAliveCommand() {super(0,0,0);}
	}
	
	static class ConnectCommand extends AcnetClientCommand {
		int taskId=-1;
		int taskName;
		/**
		 * Ack payload is 5 bytes: a one byte task id followed by the four byte task name.
		 */
		public ConnectCommand() {super(1,1,5);}
		void write(AcnetBuffer cmdBuf) {
			int pid=0;
			try {
				// The runtime name usually has the form "pid@host". Any parse failure leaves pid
				// 0.
				pid = Integer.valueOf(ManagementFactory.getRuntimeMXBean().getName().split("@")[0]);
			} catch (Exception e) {}
			cmdBuf.writeUint32_t(pid);
			cmdBuf.writeUint16_t(dataSock.getLocalPort());
		}
		void read(AcnetBuffer ackBuf) {
			taskId = ackBuf.readUint8_t();
			taskName = (int)ackBuf.readUint32_t();
		}
		public String toString() {
			return super.toString()+" taskId:"+taskId;
		}
	}
	
	static class DisconnectCommand extends AcnetClientCommand {
		public DisconnectCommand() {super(17,0,0);}
	}
	
	static class ReceiveRequestCommand extends AcnetClientCommand {
		public ReceiveRequestCommand() {super(6,0,0);}
	}
	
	static class SendUSMCommand extends AcnetClientCommand {
		long taskName;
		int node,msgLen,msgOff;
		byte[] msg;
		public SendUSMCommand(int node, long taskName,byte[] msg,int msgLen, int msgOff) {
			super(4, 0, 0);
			this.taskName = taskName;
			this.node = node;
			this.msg = msg;
			this.msgLen = msgLen;
			this.msgOff = msgOff;
		}
		void write(AcnetBuffer cmdBuf) {
			cmdBuf.writeUint32_t(taskName);
			cmdBuf.writeUint16_t(node);
			cmdBuf.writeBytes(msg, msgLen, msgOff);
		}
	}
	
	static class SendRequestCommand extends AcnetClientCommand {
		long taskName;
		int node,msgLen,msgOff,flags;
		byte[] msg;
		int reqId;
		public SendRequestCommand(int node,long taskName,
				int flags, byte[] msg, int msgLen, int msgOff) {
			super(5, 2, 2);
			this.taskName = taskName;
			this.node = node;
			this.flags = flags;
			this.msg = msg;
			this.msgLen = msgLen;
			this.msgOff = msgOff;
		}
		void write(AcnetBuffer cmdBuf) {
			cmdBuf.writeUint32_t(taskName);
			cmdBuf.writeUint16_t(node);
			cmdBuf.writeUint16_t(flags);
			cmdBuf.writeBytes(msg, msgLen, msgOff);
		}
		void read(AcnetBuffer ackBuf) {
			reqId =ackBuf.readUint16_t();
		}
	}
	
	static class SendReplyCommand extends AcnetClientCommand {
		int replyId,flags,status,msgLen,msgOff;
		byte[] msg;
		public SendReplyCommand(int replyId, int flags, int status,
				byte[]msg, int msgLen, int msgOff) {
			super(7, 3, 2);
			this.replyId = replyId;
			this.flags = flags;
			this.status = status;
			this.msg = msg;
			this.msgLen = msgLen;
			this.msgOff = msgOff;
		}
		void write(AcnetBuffer cmdBuf) {
			cmdBuf.writeUint16_t(replyId);
			cmdBuf.writeUint16_t(flags);
			cmdBuf.writeUint16_t(status);
			cmdBuf.writeBytes(msg, msgLen, msgOff);
		}
	}
	
	static class AckRequestCommand extends AcnetClientCommand {
		int replyId;
		public AckRequestCommand(int replyId) {
			super(9, 0, 0);
			this.replyId = replyId;
		}
		void write(AcnetBuffer cmdBuf) {
			cmdBuf.writeUint16_t(replyId);
		}
	}
	static class CancelCommand extends AcnetClientCommand {
		int requestId;
		public CancelCommand(int requestId) {
			super(8, 0, 0);
			this.requestId = requestId;
		}
		void write(AcnetBuffer cmdBuf) {
			cmdBuf.writeUint16_t(requestId);
		}
	}
	
	static class NameLookupCommand extends AcnetClientCommand {
		String nodeName;
		int node;
		public NameLookupCommand(String nodeName) {
			super(11, 4, 2);
			this.nodeName = nodeName;
		}
		void write(AcnetBuffer cmdBuf) {
			cmdBuf.writeUint32_t(encodeRad50(nodeName));
		}
		void read(AcnetBuffer ackBuf) {
			node = ackBuf.readUint16_t();
		}
	}
	
	static class LocalNodeCommand extends AcnetClientCommand {
		int node=-1;
		public LocalNodeCommand() {super(13,4,2);}
		void read(AcnetBuffer ackBuf) {
			node = ackBuf.readUint16_t();
		}
		public String toString() {
			return super.toString()+" node:"+node;
		}
	}
	
	/*
	 * Opens the command and data sockets on the loopback address, unless they
	 * are already set up. The command socket is connected to the daemon's
	 * command port. On failure the setup is retried on the next call.
	 */
	static void setupSockets() {
		// loopback doubles as the "already set up" flag. It is cleared on failure so the next call
		// tries again.
		if (loopback == null) {
	   	 
		    try {
		    	loopback = InetAddress.getByAddress(new byte[]{127,0,0,1});
				cmdSock = new DatagramSocket(0,loopback);
				cmdSock.connect(loopback,6802); 
				cmdSock.setSoTimeout(10000); // 10 second timeout
			    cmdBuf = new AcnetBuffer();
			    ackBuf = new AcnetBuffer();
			    cmdPkt = new DatagramPacket(cmdBuf.data(),0);
			    // 65534 bytes is the largest ack that can be received; anything longer is
			    // truncated by the socket.
			    ackPkt = new DatagramPacket(ackBuf.data(),65534);
			    dataSock = new DatagramSocket(0,loopback);
			    // The data socket only receives. Its port is passed to the daemon in the connect
			    // command.
			    dataSock.setReceiveBufferSize(2*1024*1024);
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	loopback = null;
		    }
		}
	}
	
	static void closeSockets() {
		if (loopback != null) {
			cmdSock.close();
			dataSock.close();
			loopback = null;
		}
	}
	
	/*
	 * Returns true if daemon is detected. The check is only made once;
	 * if the daemon is not found the sockets are closed.
	 */
	static public boolean daemonIsRunning() {
		// The first result is kept even if the daemon starts later; waitForDaemon is the call that
		// updates it.
		if (! checkedForDaemon) {
			checkedForDaemon=true;
			try	{
				getLocalNode();
				daemonIsRunning=true;
			} catch (Exception e) {
				System.out.println("Acnet daemon not found");
				closeSockets();
			}
		}
		return daemonIsRunning;
	}
	
	// ask for the local node every 2 seconds until the daemon answers
	static public synchronized void waitForDaemon() {
		long cnt=0;
		long st = System.currentTimeMillis();
		while (true) try {
			getLocalNode();
			checkedForDaemon=true;
			daemonIsRunning=true;
			if (cnt > 0) System.out.println("Acnet daemon detected: "+new Date()+" after waiting "+(System.currentTimeMillis()-st)/1000+" secs");
			return;
		} catch (Exception e) {
			// Prints on the first failure and every 30th after, about once a minute at the 2
			// second retry. Never returns until the daemon answers.
			if ((cnt++ % 30) == 0) System.out.println("Waiting for acnet daemon: "+new Date());
			try {Thread.sleep(2000);} catch (Exception ex) {}
		}
	};

	public AcnetDaemonConnection(String name) {
		this.taskName = encodeRad50(name);
		virtualNodeName = 0;
	}
	
	public AcnetDaemonConnection(String name, String vNode) {
		this(name);
		virtualNodeName= encodeRad50(vNode);
	}
	
	/*
	 * Generate a UDP command message and expect an acknowledgment in response.
	 * The command message format below is used by all commands between tasks and
	 * the ACNET daemon.
	 * 
	 *  16 bits  - acnet command id
	 *  32 bits  - task name ( 3 rad50 chars in LSB, 3 chars in MSB)
	 *  32 bits	 - virtual node name ( zero unless in virtual mode)
	 * variable length message
	 * 
	 * The acknowledgment packet for each command contains
	 * 16 bits - ack id
	 * 16 bits - acnet status code
	 * variable length message
	 * 
	 */
    public static synchronized void sendCommand(AcnetClientCommand cmd,int taskName,int virtualNodeName)
    throws IOException, AcnetStatusException {
    	// Static and synchronized because every command shares one socket, buffer pair and packet
    	// pair. A second caller must wait until the first ack is read.
    	setupSockets();
    	cmdBuf.setPos(0); 
		cmdBuf.writeUint16_t(cmd.cmdNo);
		cmdBuf.writeUint32_t(taskName);
		cmdBuf.writeUint32_t(virtualNodeName);
		cmd.write(cmdBuf);
		// Only the bytes written for this command are sent from the shared buffer: 10 header bytes
		// plus the command's arguments.
		cmdPkt.setLength(cmdBuf.size());
    	cmdSock.send(cmdPkt);
    	numCommandsSent++;
    	try {
    		while (true) {
    			cmdSock.receive(ackPkt);
		    	// Ack length selects the format. A command with ackSize 0 always takes this branch
		    	// for a 4-byte ack. The branch below is reached only for commands that expect
		    	// payload.
		    	if (ackPkt.getLength() == cmd.ackSize + AcnetClientCommand.AckHeaderSize) {
		    		// process command acknowledgment
		    		ackBuf.setPos(0);
		    		int ackId = ackBuf.readUint16_t();
		    		if (cmd.ackNo != ackId) { // acknowledgments out of sync!
		    			numWrongAck++;
		    			cmd.failed();
		    			throw new IOException("wrong ack received for command "+cmd);
		    		}
		    		numAcksReceived++;
			    	cmd.status = ackBuf.readUint16_t();
			    	// Counts any well-formed ack as success, even when its status is non-zero.
			    	cmd.succeeded();
			    	if (cmd.status == 0) {
				    	cmd.read(ackBuf);
				    	return;
			    	} else {
			    		numBadCommandStatus++;
			    		throw new AcnetStatusException(cmd.status);
			    	}
			    	
		    	} else if (ackPkt.getLength() == AcnetClientCommand.AckHeaderSize) {
		    		// process command status acknowledgment
		    		ackBuf.setPos(0);
		    		int ackId = ackBuf.readUint16_t();
		    		if (0 != ackId) {
		    			numWrongAck++;
		    			cmd.failed();
		    			throw new IOException("wrong ack received for command "+cmd);
		    		}
		    		numAcksReceived++;
		    		cmd.status = ackBuf.readUint16_t();
			    	cmd.succeeded();
			    	// A status-only ack with status 0 returns nothing. The loop receives again
			    	// until the full ack, a mismatch or the 10 second timeout.
			    	if (cmd.status != 0) {
			    		numBadCommandStatus++;
			    		throw new AcnetStatusException(cmd.status);
			    	}
		    	} else {
		    		numBadCommandAckLength++;
		    		cmd.failed();
		    		throw new IOException("bad ack size for command "+cmd);
		    	}
    		}
	    } catch (SocketTimeoutException e) { 
	    	numCommandAckTimeout++;
	    	cmd.failed();
	    	throw new IOException("timeout waiting for command ack for commmand "+cmd);
	    }
    }
    
    public void sendCommand(AcnetClientCommand cmd) 
    throws IOException, AcnetStatusException {
    	sendCommand(cmd,taskName,virtualNodeName);
    }
    
    /*
     * Keep alive thread: sends a keep alive command every KeepAliveTime ms
     * while connected. After more than 3 failures in a row the engine is restarted.
     */
    public void run() {
    	KeepAliveCommand cmd = new KeepAliveCommand();
    	long lastTime=System.currentTimeMillis(),diff;
    	int errCount = 0;
  	  // Stops once disconnect clears connected or any connection starts an engine restart, since
  	  // the flag is static.
  	  while(! startedEngineRestart && connected) {
  		  try {Thread.sleep(KeepAliveTime);} catch (Exception e) {}
			diff = System.currentTimeMillis()-lastTime;
			// Warns when more than 6000 ms passed since the previous send, meaning the sleep or
			// the last send ran long.
			if (diff > KeepAliveTime+1000) System.out.println("AcnetDaemonConnect: tardy keep alive: "+diff+" - "+new Date());
    		try {
    			lastTime = System.currentTimeMillis();
    		  sendCommand(cmd);
    		  errCount=0;
    		} catch (Exception e) {
    			if (classBugs) System.out.println("AcnetDaemonConnection: keepAlive failed: "+e);
    			errCount++;
    			// Restarts only after four failures in a row; any success resets the count.
    			if (errCount > 3) restartEngine();
    		}
  	  }
    }
    
    private synchronized void restartEngine() {
		// The static flag makes the restart happen once per process, however many connections
		// fail.
		if (! startedEngineRestart) {
			startedEngineRestart = true;
	   		DAE.killEngineAndRestart();
		}
    }
	
  /*
   * this attaches a daemon task to the local daemon.  Once it is attached
   * we start a keep alive thread to keep the connection from timing out
   */
    void connect() throws IOException, AcnetStatusException {
    	ConnectCommand cmd = new ConnectCommand();
    	try {
    		sendCommand(cmd);
    	} catch (AcnetStatusException e) {
    		// On this status the engine is restarted after one keep alive interval. The method
    		// returns normally without marking the connection connected, so no keep alive thread
    		// starts.
    		if (e.getAcnetError()==-6911) {
    			System.out.println("AcnetDaemonConnection: "+e+" Restarting engine in "+KeepAliveTime+"ms");
    			try {Thread.sleep(KeepAliveTime);} catch (Exception er) {}
    			System.out.println("Restarting...");
    			restartEngine();
    		} else
    		    throw e;
    		return;
    	}
    	// The task name the daemon returns replaces the requested one. It becomes the map key and
    	// is sent with every later command.
    	taskName= cmd.taskName;
    	taskId  = cmd.taskId;
    	synchronized(connections) {
    		connections.put(decodeRad50(taskName),this);
    	}
    	connected=true;
    	start(); // start keep alive thread
    }
    
    void disconnect() throws IOException, AcnetStatusException {
    	DisconnectCommand cmd = new DisconnectCommand();
    	sendCommand(cmd);
    	connected=false;
    }
    
    void setReceiveRequest() throws IOException, AcnetStatusException {
    	ReceiveRequestCommand cmd = new ReceiveRequestCommand();
    	sendCommand(cmd);
    }
    
    	// the node is looked up by name with a separate daemon command on every call
	    void sendUSM(String virtualNode, String taskName, byte[] msg) 
	    throws IOException, AcnetStatusException {
			SendUSMCommand cmd = new SendUSMCommand(getNode(virtualNode),encodeRad50(taskName),msg,msg.length,0);
			sendCommand(cmd);
	    }
	    /*
	     * The node is given as network and node numbers, so no name lookup is needed
	     */
	    void sendUSM(int netNo, int mvtNo, String taskName, byte[] msg, int msgLen, int moffset) 
	    throws IOException, AcnetStatusException {
	    	// The node number packs the network in the high byte and the node in the low byte,
	    	// e.g. net 9, node 0x21 gives 0x0921. mvtNo must stay below 256 or it overwrites the
	    	// network bits.
	    	SendUSMCommand cmd = new SendUSMCommand((netNo << 8)|mvtNo,encodeRad50(taskName),msg,msgLen,moffset);
	    	sendCommand(cmd);
	    }
	    
	    int sendRequest(String virtualNode,String dataSpace, boolean isCancelling,byte[] msg) 
	    throws IOException, AcnetStatusException {
	    	SendRequestCommand cmd = new 
	    	SendRequestCommand(getNode(virtualNode),encodeRad50(dataSpace),
	    			isCancelling ? 1 : 0,msg,msg.length,0);
	    	sendCommand(cmd);
	    	return cmd.reqId;
	    }
	    int sendRequest(int netNo,int mvtNo,String dataSpace, boolean isCancelling,byte[] msg,int msgLen, int moffset) 
	    throws IOException, AcnetStatusException {
	    	SendRequestCommand cmd = new 
	    	SendRequestCommand((netNo << 8)|mvtNo,encodeRad50(dataSpace),isCancelling ? 1 : 0,msg,msgLen,moffset);
	    	sendCommand(cmd);
	    	return cmd.reqId;
	    }
	    
	    void sendReply(int replyId, boolean isOneReply, int status, 
	    		byte[] msg, int msgLen, int msgOffset) 
	    throws IOException, AcnetStatusException {
	    	SendReplyCommand cmd = new SendReplyCommand(
	    			replyId, isOneReply ? 2 : 0, status, msg, msgLen, msgOffset);
	    	sendCommand(cmd);
	    }
	    
	    void ackRequest(int replyId) throws IOException, AcnetStatusException {
	    	AckRequestCommand cmd = new AckRequestCommand(replyId);
	    	sendCommand(cmd);
	    }
	    
	    void cancel(int requestId) throws IOException, AcnetStatusException {
	    	CancelCommand cmd = new CancelCommand(requestId);
	    	sendCommand(cmd);
	    }
	
	    static int getNode(String nodeName) throws IOException, AcnetStatusException {
	    	NameLookupCommand cmd = new NameLookupCommand(nodeName);
	    	// Name lookup and local node queries are sent with task name and virtual node 0, so
	    	// they need no prior connect.
	    	sendCommand(cmd,0,0);
	    	return cmd.node;
	    }
	    
	    public static int getLocalNode() throws IOException, AcnetStatusException {
	    	LocalNodeCommand cmd = new LocalNodeCommand();
	    	sendCommand(cmd,0,0);
	    	return cmd.node;
	    }
	    
		public static void setClassBugs(boolean classBugs) {
			AcnetDaemonConnection.classBugs = classBugs;
		}

		public static boolean isClassBugs() {
			return classBugs;
		}

		public static void main(String[] args) {
			AcnetDaemonConnection c = new AcnetDaemonConnection("JAVA2","REMOTE");
			try {
				c.connect();
				System.out.println("Connection: "+c);
				c.setReceiveRequest();
				
				byte[] m = {0x11,0x22,0x33,0x44};
				
				try {
					   while (true) {
						   Thread.sleep(5000);
					   }
				   } catch (Exception e){
					   e.printStackTrace();
				   }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
