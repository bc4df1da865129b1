package gov.velvetro.controls.acnet;

import gov.velvetro.controls.servers.dae.DAE;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The AcnetDaemonConnection class allows a java program to communicate with an Acnet daemon process using
 * the Acnet commands.
 *
 */

public class AcnetDaemonConnection extends Thread {

	/**
	 * Enables printing of keep-alive failures.
	 */
	static boolean classBugs = false;
	
	/**
	 * Interval between keep-alives in milliseconds.
	 */
	final int KeepAliveTime = 5 * 1000;
		
	// The 40 characters used by the Rad50 encoding; index 0 is the space
	// character used for padding
	public final static char[] rad50Char = { ' ', 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '$', '.', '?', '0', '1', '2',
			'3', '4', '5', '6', '7', '8', '9' };

	static boolean startedEngineRestart = false;

	int taskName; // the notification name for this connection
	int virtualNodeName; // the notification node for this connection
	int taskId; // the task Id for this connection
	boolean connected = false;
	
	static boolean checkedForDaemon = false;
	static boolean daemonIsRunning = false;

	final static int Rad50CharCount = 6; // the number of characters encoded in
											// Rad50

	// Command specific information

	static InetAddress loopback = null;

	static AcnetBuffer cmdBuf = null;
	static AcnetBuffer ackBuf = null;

	static DatagramSocket cmdSock = null;
	static DatagramPacket cmdPkt = null;
	static DatagramPacket ackPkt = null;

	static DatagramSocket dataSock = null;

	static long numCommandsSent = 0;
	static long numAcksReceived = 0;
	static long numBadCommandStatus = 0;
	static long numWrongAck = 0;
	static long numOutOfSync = 0;
	static long numBadCommandAckLength = 0;
	static long numCommandAckTimeout = 0;

	static HashMap<String, AcnetDaemonConnection> connections = new HashMap<String, AcnetDaemonConnection>();
	
	static final String eol = System.getProperty("line.separator");
	

	/**
	 * Issue a textual statistical report about AcnetDaemonConnection activity
	 * since the class was loaded.<br>
	 * 
	 * @return example: <br>
	 * <pre>
	 * checkedForDaemon:true
	 * daemonIsRunning:true
	 * cmdSockOpen:true
	 * dataSockOpen:true
	 * cmdSockPort:37562
	 * dataSockPort:37562
	 * numCommandsSent:91
	 * numAcksReceived:91
	 * numBadCommandStatus:29
	 * numWrongAck:0
	 * numOutOfSync:0
	 * numBadCommandAckLength:0
	 * numCommandAckTimeout:0
	 * Connections:
	 * 	GPT   	taskid: 252
	 * 	GPLKEY	taskid: 247
	 * </pre>
	 */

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
		buf.append("numBadCommandStatus:").append(numBadCommandStatus).append(
				eol);
		buf.append("numWrongAck:").append(numWrongAck).append(eol);
		buf.append("numOutOfSync:").append(numOutOfSync).append(eol);
		buf.append("numBadCommandAckLength:")
				.append(numBadCommandAckLength).append(eol);
		buf.append("numCommandAckTimeout:").append(numCommandAckTimeout).append(eol);
		buf.append("Connections:").append(eol);
		Iterator<AcnetDaemonConnection> iter = connections.values().iterator();
		while (iter.hasNext()) {
			AcnetDaemonConnection c = iter.next();
			buf.append("\t").append(decodeRad50(c.taskName)).append("\ttaskid: ").append(c.taskId).append(eol);
		}
		buf.append("Command Stats:").append(eol);
		buf.append(AcnetClientCommand.reportStatistics());
		return buf.toString();
	}

	
	public String toString() {
		StringBuffer buf;		
		
		buf = new StringBuffer("AcnetDaemonConnection: ");
		buf.append(decodeRad50(taskName));
		buf.append(" taskid: ").append(taskId);
		
		return buf.toString();
	}
	
	
	private static int charToIndex(char c) {

		if ((c >= 'A') && (c <= 'Z')) {
			return c - 'A' + 1;
		} else if ((c >= 'a') && (c <= 'z')) {
			return c - 'a' + 1;
		} else if ((c >= '0') && (c <= '9')) {
			// Digits start after the 30 letter and symbol slots, so '0' maps to 30 and '9' to 39,
			// matching rad50Char.
			return c - '0' + Rad50CharCount * 5;
		} else if (c == '$') {
			return 27;
		} else if (c == '.') {
			return 28;
		} else if (c == '?') {
			return 29;
		}
		// Any other character, including space, encodes as 0, so it decodes as a space.
		return 0;
	}

	/**
	 * Encode a string using the Rad50 scheme utilized by ACNET. The Rad50
	 * algorithm is specialized to encode strings of six or less characters into
	 * a single integer.<br>
	 * 
	 * The characters usable in the Rad50 encoding:<br>
	 * 
	 * space (padding with it see below) A-Z (also a-z are mapped to the same)<br>
	 * 0-9 $ .?<br>
	 * <br>
	 * Strings with less than six characters are padded at the end with spaces.
	 * Strings with more than six characters are truncated.
	 * 
	 * @param str the string to be encoded
	 * @return the Rad50 encoded integer for the String
	 */
	public static int encodeRad50(String str) {

		int leastSignificantBits = 0;
		int mostSignificantBits = 0;
		int length = str.length();

		// Characters 0 to 2 form the low 16 bits and 3 to 5 the high 16 bits. Each group is base
		// 40 with at most 39*1600+39*40+39 = 63999, which fits in 16 bits. For example "A" gives
		// 1*1600 = 1600 in the low group and 0 in the high group.
		for (int i = 0; i < Rad50CharCount; i++) {
			char c = (i < length) ? str.charAt(i) : ' ';
			if (i < 3) {
				leastSignificantBits *= 40;
				leastSignificantBits += charToIndex(c);
			} else {
				mostSignificantBits *= 40;
				mostSignificantBits += charToIndex(c);
			}
		}
		// A high group of 32768 or more makes the int negative; decodeRad50 masks with 0xffff, so
		// it round-trips.
		return ((mostSignificantBits << 16) | leastSignificantBits);
	}

	/**
	 * Decode a Rad50 encoded integer to a String using ACNET's Rad50 scheme.
	 * 
	 * @param rad50 the Rad50 encoded integer
	 * @return the decoded string
	 */
	public static String decodeRad50(int rad50) {

		char[] chars = new char[6];
		int leastSignificantBits = rad50 & 0xffff;
		int mostSignificantBits = rad50 >> 16 & 0xffff;
		for (int i = 0; i < 3; i++) {
			// Each group is filled from its last character backwards, so 1600 decodes to "A     ".
			chars[3 - i - 1] = rad50Char[leastSignificantBits % 40];
			leastSignificantBits /= 40;
			chars[6 - i - 1] = rad50Char[mostSignificantBits % 40];
			mostSignificantBits /= 40;
		}
		return new String(chars);
	}

	/**
	 * The base class for the specific AcnetClientCommand classes. The only
	 * requirement is to provide a 'write' method to serialize the Request, and
	 * a 'read' method to deserialize the Request
	 * 
	 * 
	 */

	static class AcnetClientCommand {

		static Date timeFirstFailed = null;

		// command no
		int cmdNo;
		// accepted ack no
		int ackNo;
		int ackSize; // in bytes
		static final int AckHeaderSize = 4; // in bytes

		// command status
		int status = -1;

		static HashMap<Class, long[]> stats = new HashMap<Class, long[]>();

		public AcnetClientCommand(int cmdNo, int ackNo, int ackSize) {
			this.cmdNo = cmdNo;
			this.ackNo = ackNo;
			this.ackSize = ackSize;
		}

		void write(AcnetBuffer buf) {
		}

		void read(AcnetBuffer buf) {
		}

		private synchronized void incStat(int which) {
			long[] counts = stats.get(getClass());
			if (counts != null) {
				counts[which]++;
			} else {
				// Index 0 counts successes and index 1 failures, one pair per concrete command
				// class.
				counts = new long[2];
				counts[which]++;
				stats.put(getClass(), counts);
			}
		}

		synchronized void succeeded() {
			incStat(0);
		}

		synchronized void failed() {
			incStat(1);
			// Only the first failure time is kept.
			if (timeFirstFailed == null) {
				timeFirstFailed = new Date();
			}
		}

		public static String reportStatistics() {
			synchronized (AcnetClientCommand.class) {
				StringBuffer buf = new StringBuffer();
				if (timeFirstFailed != null) {
					buf.append("First Failed: ").append(timeFirstFailed);
				}
				Iterator<Class> cmdClasses = stats.keySet().iterator();
				while (cmdClasses.hasNext()) {
					Class c = cmdClasses.next();
					long[] counts = stats.get(c);
					buf.append(c.getName()).append("\tsucceeded: ").append(
							counts[0]).append("\tfailed: ").append(counts[1])
							.append(eol);
				}
				return buf.toString();
			}
		}

		public String toString() {
			return getClass().getName() + " - cmdNo:" + cmdNo + " status:"
					+ status;
		}

	}

	static class KeepAliveCommand extends AcnetClientCommand {

		public KeepAliveCommand() {
			super(0, 0, 0);
		}

	}

	static class ConnectCommand extends AcnetClientCommand {

		int taskId = -1;

		int taskName; // rad50 task name returned by the daemon

		public ConnectCommand() {
			// The ack payload is 5 bytes: a 1-byte task id and a 4-byte task name.
			super(1, 1, 5);
		}

		void write(AcnetBuffer buf) {
			buf.writeUint32_t(0); // ask acnet daemon for an allocated taskname
			// The daemon is told which local port the data socket listens on.
			buf.writeUint16_t(dataSock.getLocalPort());
		}

		void read(AcnetBuffer buf) {
			taskId = buf.readUint8_t(); // read the task id returned by Acnet
			taskName = (int) buf.readUint32_t(); // read the rad50 returned task
												// name
		}

		public String toString() {
			return super.toString() + " taskId:" + taskId;
		}

	}

	static class DisconnectCommand extends AcnetClientCommand {

		public DisconnectCommand() {
			super(17, 0, 0);
		}

	}

	static class ReceiveRequestCommand extends AcnetClientCommand {

		public ReceiveRequestCommand() {
			super(6, 0, 0);
		}

	}

	static class SendUSMCommand extends AcnetClientCommand {

		long taskName;
		int node;
		int msgLen;
		int msgOff;
		byte[] msg;

		public SendUSMCommand(int node, long taskName, byte[] msg, int msgLen,
				int msgOff) {
			super(4, 0, 0);
			this.taskName = taskName;
			this.node = node;
			this.msg = msg;
			this.msgLen = msgLen;
			this.msgOff = msgOff;
		}

		void write(AcnetBuffer buf) {
			buf.writeUint32_t(taskName);
			buf.writeUint16_t(node);
			buf.writeBytes(msg, msgLen, msgOff);
		}

	}

	static class SendRequestCommand extends AcnetClientCommand {

		long taskName;
		int node;
		int msgLen;
		int msgOff;
		int flags;
		byte[] msg;
		int reqId;

		public SendRequestCommand(int node, long taskName, int flags,
				byte[] msg, int msgLen, int msgOff) {
			super(5, 2, 2);
			this.taskName = taskName;
			this.node = node;
			this.flags = flags;
			this.msg = msg;
			this.msgLen = msgLen;
			this.msgOff = msgOff;

		}

		void write(AcnetBuffer buf) {
			buf.writeUint32_t(taskName);
			buf.writeUint16_t(node);
			buf.writeUint16_t(flags);

			buf.writeBytes(msg, msgLen, msgOff);

		}

		void read(AcnetBuffer buf) {
			reqId = buf.readUint16_t();
		}

	}

	static class SendReplyCommand extends AcnetClientCommand {

		int replyId;
		int flags;
		/**
		 * This field hides the inherited status. It keeps the status sent in the reply, while
		 * sendCommand sets the inherited one from the ack.
		 */
		int status;
		int msgLen;
		int msgOff;

		byte[] msg;

		public SendReplyCommand(int replyId, int flags, int status,
				byte[] msg, int msgLen, int msgOff) {
			super(7, 3, 2);
			this.replyId = replyId;
			this.flags = flags;
			this.status = status;
			this.msg = msg;
			this.msgLen = msgLen;
			this.msgOff = msgOff;
		}

		void write(AcnetBuffer buf) {
			buf.writeUint16_t(replyId);
			buf.writeUint16_t(flags);
			buf.writeUint16_t(status);
			buf.writeBytes(msg, msgLen, msgOff);
		}

	}

	static class AckRequestCommand extends AcnetClientCommand {

		int replyId;

		public AckRequestCommand(int replyId) {
			super(9, 0, 0);
			this.replyId = replyId;
		}

		void write(AcnetBuffer buf) {
			buf.writeUint16_t(replyId);
		}

	}

	static class CancelCommand extends AcnetClientCommand {

		int requestId;

		public CancelCommand(int requestId) {
			super(8, 0, 0);
			this.requestId = requestId;
		}

		void write(AcnetBuffer buf) {
			buf.writeUint16_t(requestId);
		}

	}

	static class NameLookupCommand extends AcnetClientCommand {

		String nodeName;

		int node;

		public NameLookupCommand(String nodeName) {
			super(11, 4, 2);
			this.nodeName = nodeName;
		}

		void write(AcnetBuffer buf) {
			buf.writeUint32_t(encodeRad50(nodeName));
		}

		void read(AcnetBuffer buf) {
			node = buf.readUint16_t();
		}

	}

	static class LocalNodeCommand extends AcnetClientCommand {

		int node = -1;

		public LocalNodeCommand() {
			super(13, 4, 2);
		}

		void read(AcnetBuffer buf) {
			node = buf.readUint16_t();
		}

		public String toString() {
			return super.toString() + " node:" + node;
		}

	}

	static void setupSockets() {
		if (loopback == null) {
			try {
				loopback = InetAddress.getByAddress(new byte[]{ 127, 0, 0, 1 });
				cmdSock = new DatagramSocket(0, loopback);
				cmdSock.connect(loopback, 6802);
				cmdSock.setSoTimeout(10000);
				cmdBuf = new AcnetBuffer();
				ackBuf = new AcnetBuffer();
				cmdPkt = new DatagramPacket(cmdBuf.data(), 0);
				ackPkt = new DatagramPacket(ackBuf.data(), 65534);

				dataSock = new DatagramSocket(0, loopback);
				dataSock.setReceiveBufferSize(2048 * 1024);

			} catch (Exception e) {
				e.printStackTrace();
				// Resetting loopback makes the next setupSockets call try all the setup again.
				loopback = null; // will try again later....
			}
		}
	}

	static void closeSockets() {
		if (loopback != null) {
			cmdSock.close();
			dataSock.close();
			loopback = null; // lets setupSockets open them again
		}
	}

	/**
	 * Is the Acnet Daemon running? Cache the result on a class basis.
	 */
	public static boolean daemonIsRunning() {
		// The flag is set before the check, so a failed first check is also cached and never
		// retried here. waitForDaemon retries instead.
		if (!checkedForDaemon) {
			checkedForDaemon = true;
	
			try {
				getLocalNode();
				daemonIsRunning = true;
			} catch (Exception e) {
				System.out.println("Acnet daemon not found");
				closeSockets();
			}
			
		}
		return daemonIsRunning;
	}
	
	

	/**
	 * Wait for the ACNET daemon to start up. Retries every two seconds
	 * 
	 */
    public synchronized static void waitForDaemon() {

    	long waitCount = 0;
    	long waitStartTime = System.currentTimeMillis(); 
    	
		// Loops until the daemon answers a local-node query.
		for ( ; ; ) {
			
			try {
			
				getLocalNode();
				
				checkedForDaemon = true;
				daemonIsRunning = true;
		
				if (waitCount > 0) {
					System.out.println("Acnet daemon detected: "+new Date()+" after waiting "+(System.currentTimeMillis() - waitStartTime)/1000 + " secs");
				}				
				return;
				
			} catch (Exception e) {
				
				// The first failure and every 30th after it are logged, which is at least a minute
				// apart with the 2 s sleep.
				if ((waitCount++ % 30) == 0) {
					System.out.println("Waiting for acnet daemon: "+new Date());
				}
				
				
				try {
					Thread.sleep(2000); // try again in 2 seconds
				} catch (Exception ex) {
				}
			}
			
			
		}
		
		
	}

	
	public AcnetDaemonConnection(String taskName) {
		// Names longer than six characters are truncated by the encoding.
		this.taskName = encodeRad50(taskName);
		// 0 means no virtual node.
		this.virtualNodeName = 0;
	}

	public AcnetDaemonConnection(String taskName, String virtualNodeName) {
		this(taskName);
		this.virtualNodeName = encodeRad50(virtualNodeName);
	}

	/**
	 * Send the given command described by the AcnetClientCommand class to the
	 * Acnet daemon using the taskName and virtualNode for the notification
	 * connection.
	 * 
	 * @param cmd
	 *            the command to send
	 * @param taskName
	 *            the taskName to be part of the command
	 * @param virtualNodeName
	 *            the virtualNode to be part of the command
	 * @throws IOException
	 * @throws AcnetStatusException
	 */
	public static synchronized void sendCommand(AcnetClientCommand cmd,
			int taskName, int virtualNodeName) throws IOException,
			AcnetStatusException {

		// Sockets are created here on first use, so a ConnectCommand can write dataSock's port.
		setupSockets();

		// Command layout: 2-byte command number, 4-byte task name, 4-byte virtual node, then the
		// command's own fields. The buffers and sockets are shared statics, which is why this
		// method is static synchronized.
		cmdBuf.setPos(0);
		cmdBuf.writeUint16_t(cmd.cmdNo);
		cmdBuf.writeUint32_t(taskName);
		cmdBuf.writeUint32_t(virtualNodeName);

		// write the specific pieces of the command
		cmd.write(cmdBuf);

		// make packet
		cmdPkt.setLength(cmdBuf.size());

		// now send it
		cmdSock.send(cmdPkt);

		numCommandsSent++;
		
		// wait for the reception of ack
		try {
			for (;;) {

				cmdSock.receive(ackPkt);

				// A reply of exactly the header plus this command's payload is the real ack. For
				// ackSize 0 (keep-alive, disconnect and others) that is a bare 4-byte header, so
				// only this branch handles it.
				if (ackPkt.getLength() == cmd.ackSize
						+ AcnetClientCommand.AckHeaderSize) {

					// read the ack
					ackBuf.setPos(0);

					int ackNoRead = ackBuf.readUint16_t();

					if (cmd.ackNo != ackNoRead) {
						numWrongAck++;
						cmd.failed();
						throw new IOException("wrong ack received for command " + cmd);
					}

					numAcksReceived++;
					cmd.status = ackBuf.readUint16_t();

					// This counts as a success even when the status below is nonzero, because the
					// command was acknowledged.
					cmd.succeeded();

					if (cmd.status == 0) {
						cmd.read(ackBuf);
						return;
					}

					numBadCommandStatus++;
					throw new AcnetStatusException(cmd.status);
				}

				// Any length other than full-size or header-only ends the wait and is reported as
				// a bad ack size below.
				if (ackPkt.getLength() != AcnetClientCommand.AckHeaderSize) {
					break;
				}

				// short ack carrying only a status; keep waiting if it is good
				ackBuf.setPos(0);
				// A header-only ack before the full one must carry ack number 0. With status 0 the
				// loop keeps waiting; with another status it fails.
				if (0 != ackBuf.readUint16_t()) {
					numWrongAck++;
					cmd.failed();
					throw new IOException("wrong ack received for command "
							+ cmd);
				}

				numAcksReceived++;
				cmd.status = ackBuf.readUint16_t();

				cmd.succeeded();

				if (cmd.status != 0) {
					numBadCommandStatus++;
					throw new AcnetStatusException(cmd.status);
				}

			} // ack wait loop

			numBadCommandAckLength++;
			cmd.failed();
			throw new IOException(
					"bad ack size for command " + cmd);

		} catch (SocketTimeoutException e) {
			numCommandAckTimeout++;
			cmd.failed();
			throw new IOException(
					"timeout waiting for command ack for commmand " + cmd);
		}

	}

	public void sendCommand(AcnetClientCommand cmd) throws IOException,
			AcnetStatusException {
		sendCommand(cmd, taskName, virtualNodeName);
	}

	public void run() {

		KeepAliveCommand keepAlive = new KeepAliveCommand();

		long lastKeepAliveTime = System.currentTimeMillis();
		int continuousFailCount = 0;

		// startedEngineRestart is static, so one restart request stops the keep-alive loop of
		// every connection. disconnect stops only this one.
		while (!startedEngineRestart && connected) {
			
			try {
				Thread.sleep(KeepAliveTime);
			} catch (Exception ex) {
			}
			
			long actualKeepAliveTime = System.currentTimeMillis() - lastKeepAliveTime;
			// A wake-up more than 1 s later than the 5 s interval is logged as tardy.
			if (actualKeepAliveTime > (KeepAliveTime + 1000)) {
				System.out.println("AcnetDaemonConnect: tardy keep alive: "+actualKeepAliveTime+" - "+new java.util.Date());
			}

			try {
				lastKeepAliveTime = System.currentTimeMillis();
				sendCommand(keepAlive);
				continuousFailCount = 0;
				
			} catch (Exception e) {
				if (classBugs)
					System.out.println("AcnetDaemonConnection: keepAlive failed: "+e);
				continuousFailCount++;
				// The engine is restarted only after four keep-alives in a row fail; any success
				// resets the count.
				if (continuousFailCount > 3) {
					restartEngine();
				}
			}

		}

	}

	private synchronized void restartEngine() {
		// This flag ensures DAE.killEngineAndRestart is requested at most once.
		if (!startedEngineRestart) {
			startedEngineRestart = true;
			DAE.killEngineAndRestart();
		}
	}

	void connect() throws IOException, AcnetStatusException {
		ConnectCommand cmd = new ConnectCommand();

		try {
			sendCommand(cmd);
		} catch (AcnetStatusException e) {
			// On this status the method waits 5 s, requests an engine restart and returns without
			// connecting, so connected stays false and no keep-alive thread starts.
			if (e.getAcnetError() == -6911) {
				final int restartInterval = 5 * 1000;
				System.out.println("AcnetDaemonConnection: " + e
						+ " Restarting engine in " + restartInterval + "ms");

				try {
					Thread.sleep(restartInterval);
				} catch (Exception ex) {
				}

				System.out.println("Restarting...");
				restartEngine();
				return;
			} else {
				throw e;
			}
		}

		// This replaces the name given to the constructor with the one the daemon assigned.
		taskName = cmd.taskName;
		taskId = cmd.taskId;

		synchronized (connections) {
			connections.put(decodeRad50(taskName), this);
		}
		
		// connected must be true before start(), or run() would exit at once. A second connect on
		// the same object fails in Thread.start.
		connected = true;
		
		this.start();

	}

	void disconnect() throws IOException, AcnetStatusException {
		DisconnectCommand cmd = new DisconnectCommand();
		sendCommand(cmd);
		
		// run() notices this only after its current 5 s sleep.
		connected = false;
	}

	void setReceiveRequest() throws IOException, AcnetStatusException {
		ReceiveRequestCommand cmd = new ReceiveRequestCommand();
		sendCommand(cmd);
	}

	void sendUSM(String nodeName, String taskName, byte[] msg)
			throws IOException, AcnetStatusException {
		SendUSMCommand cmd = new SendUSMCommand(getNode(nodeName),
				encodeRad50(taskName), msg, msg.length, 0);
		sendCommand(cmd);
	}

	void sendUSM(int trunk, int node, String taskName, byte[] msg, int msgLen,
			int msgOff) throws IOException, AcnetStatusException {
		// The trunk goes in the high byte and the node in the low byte, e.g. trunk 9 and node 0x23
		// give 0x0923. node must be below 256.
		SendUSMCommand cmd = new SendUSMCommand((trunk << 8) | node, encodeRad50(taskName),
				msg, msgLen, msgOff);
		sendCommand(cmd);
	}

	int sendRequest(String nodeName, String taskName, boolean isMult, byte[] msg)
			throws IOException, AcnetStatusException {
		SendRequestCommand cmd = new SendRequestCommand(getNode(nodeName),
				encodeRad50(taskName), (isMult) ? 1 : 0, msg, msg.length, 0);
		sendCommand(cmd);
		return cmd.reqId;
	}

	int sendRequest(int trunk, int node, String taskName, boolean isMult, byte[] msg, int msgLen,
			int msgOff) throws IOException, AcnetStatusException {
		SendRequestCommand cmd = new SendRequestCommand((trunk << 8) | node,
				encodeRad50(taskName), (isMult) ? 1 : 0, msg, msgLen, msgOff);
		sendCommand(cmd);
		return cmd.reqId;
	}

	void sendReply(int replyId, boolean isEndMult, int status, byte[] msg,
			int msgLen, int msgOff) throws IOException, AcnetStatusException {
		SendReplyCommand cmd = new SendReplyCommand(replyId,
				(isEndMult) ? 2 : 0, status, msg, msgLen, msgOff);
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

	static int getNode(String nodeName) throws IOException,
			AcnetStatusException {
		NameLookupCommand cmd = new NameLookupCommand(nodeName);
		// Name lookups need no connection, so task name and virtual node are sent as 0.
		sendCommand(cmd, 0, 0);
		return cmd.node;
	}

	static int getLocalNode() throws IOException, AcnetStatusException {
		LocalNodeCommand cmd = new LocalNodeCommand();
		// This also serves as the daemon-presence probe for daemonIsRunning and waitForDaemon.
		sendCommand(cmd, 0, 0);
		
		return cmd.node;
	}

	public static void setClassBugs(boolean newState) {
		classBugs = newState;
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
			byte[] msg = new byte[] {0x11,0x22,0x33,0x44};
			try {
				// Sleeps forever so the keep-alive thread keeps the connection open.
				for (;;) {
					Thread.sleep(5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
