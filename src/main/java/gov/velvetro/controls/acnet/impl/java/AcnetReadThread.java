/*
 * Receives UDP datagrams on one socket in an endless loop, splits each one into messages framed by
 * an 18-byte header, and hands each message addressed to this node or to a multicast group to a
 * JavaAcnetConnection: replies by task id, requests by destination task name. A datagram longer
 * than its first header's length is treated as several messages packed back to back; it is copied
 * aside and walked across loop iterations using the more, nextOffset and lengthRemaining locals.
 * Anomalies update static counters, "last" snapshot strings and, for most kinds, the longest time
 * after the receive before the event was seen. reportStatistics formats all of this plus per-node
 * tables, and clearStatistics resets most of it; the state is static, so all instances share it.
 */
package gov.velvetro.controls.acnet.impl.java;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Reads datagrams from ACNET and routes them to the appropriate connection for the
 * task at the destination name.
 */

public class AcnetReadThread extends Thread implements
		Thread.UncaughtExceptionHandler {
	/**
	 * Socket the loop blocks on; set once by the constructor and not replaced in this class.
	 */
	DatagramSocket acnetSocket;

	/**
	 * The packet most recently received; run replaces it before each receive, and the record
	 * helpers and catch blocks read its address and length, so they describe the datagram being
	 * handled when they run.
	 */
	protected DatagramPacket dp;

	/**
	 * Per-node counts of replies, keyed by the source trunk in the high byte and the source node
	 * in the low byte (trunk 0x09, node 0x2A gives 0x092A). clearStatistics replaces it with an
	 * empty map.
	 */
	private static HashMap<Integer, NodeMessageCounter> repliesMap = new HashMap<Integer, NodeMessageCounter>();

	/**
	 * Same key as repliesMap, but only for replies that no connection accepted.
	 */
	private static HashMap<Integer, NodeMessageCounter> repliesRefusedMap = new HashMap<Integer, NodeMessageCounter>();

	/**
	 * Requests handed to a local task, keyed by task name followed by the decimal trunk/node key,
	 * so one node talking to two tasks yields two entries.
	 */
	private static HashMap<String, NodeMessageCounter> requestsMap = new HashMap<String, NodeMessageCounter>();

	/**
	 * Same key as requestsMap, counting requests the connection declined to queue.
	 */
	private static HashMap<String, NodeMessageCounter> notQueuedRequestsMap = new HashMap<String, NodeMessageCounter>();

	/**
	 * Requesters whose destination name tested as null, keyed by trunk/node.
	 */
	private static HashMap<Integer, NodeMessageCounter> nullTaskRequestorMap = new HashMap<Integer, NodeMessageCounter>();

	/**
	 * Requesters that named a task with no open connection, keyed by trunk/node.
	 */
	private static HashMap<Integer, NodeMessageCounter> noTaskRequestorMap = new HashMap<Integer, NodeMessageCounter>();

	/**
	 * Senders of zero-length datagrams whose host name resolved to a node, keyed by the trunk/node
	 * pair taken from the node tables.
	 */
	private static HashMap<Integer, NodeMessageCounter> emptyMessageMap = new HashMap<Integer, NodeMessageCounter>();

	/**
	 * Debug switch read on every packet; when true, non-multicast headers and packed-message
	 * details are printed to standard output.
	 */
	private static boolean classBugs = false;

	// statistics
	private static int numPacketsRead = 0;

	/**
	 * Counts messages that pass the length checks; with packed datagrams it can exceed
	 * numPacketsRead.
	 */
	private static int numMessagesRead = 0;

	private static int numZeroLenPackets = 0;

	private static int numBadBufferLength = 0;

	private static String lastBadBufferLength = null;

	private static int numMultipleMessages = 0;

	private static String lastMultipleMessage = null;

	private static String lastMultipleMessagePart = null;

	private static int numUnknownHeaderMultipleMessage = 0;

	private static String lastUnknownHeaderMultipleMessage = null;

	private static int numNotLocalDestination = 0;

	private static int numMulticastDestination = 0;

	private static String lastNotLocalDestination = null;

	private static int numReadNoHeader = 0;

	private static int numReadZero = 0;

	/**
	 * Time of the last clearStatistics call; stays null until the first reset, and
	 * reportStatistics omits it then.
	 */
	private static Date lastClearedStatistics;

	private static String lastReadNoHeader = null;

	private static String lastReadZeroLength = null;

	private static String lastInterruptedIOException = null;

	private static String lastIOException = null;

	private static String lastException = null;

	private static String lastNoTaskHeader = null;

	private static String lastNullTask = null;

	private static String lastSpuriousReply = null;

	private static String lastMoreMessage = null;

	private static int numMultipleMessageTruncated = 0;

	private static String lastMultipleMessageTruncated = null;

	private static String lastBadMultipleMessage = null;

	private static String lastTruncatedMessageLength = null;

	private static int numBadMultipleMessage = 0;

	private static int numTruncatedMessageLength = 0;

	/**
	 * Running log of non-local destinations; run mails and restarts it once it passes 10000
	 * characters, which keeps it bounded.
	 */
	private static StringBuffer allNotLocalDestination = new StringBuffer();

	// report only the single longest for the various exceptions and problems
	private static long numIOExceptionsMillis = 0;

	/**
	 * Each long/String pair here keeps the greatest milliseconds between a receive returning and
	 * the event, plus the snapshot taken when that maximum was set; clearStatistics leaves these
	 * pairs alone, so they span resets.
	 */
	private static String longestIOExceptionsMillis = null;

	private static long lastExceptionMillis = 0;

	private static String longestExceptionMillis = null;

	private static long lastInterruptedIOExceptionMillis = 0;

	private static String longestInterruptedIOExceptionMillis = null;

	private static long lastMultipleMessagePartMillis = 0;

	private static String longestMultipleMessagePartMillis = null;

	private static long numBadBufferLengthMillis = 0;

	private static String longestBadBufferLengthMillis = null;

	private static long numBadMultipleMessageMillis = 0;

	private static String longestBadMultipleMessageMillis = null;

	private static long numMultipleMessageMillis = 0;

	private static String longestMultipleMessageMillis = null;

	private static long numMultipleMessageTruncatedMilis = 0;

	private static String longestMultipleMessageTruncatedMilis = null;

	private static long numReadNoHeaderMillis = 0;

	private static String longestReadNoHeaderMillis = null;

	private static long numReadZeroMillis = 0;

	private static String longestReadZeroMillis = null;

	private static long numTruncatedMessageLengthMillis = 0;

	private static String longestTruncatedMessageLengthMillis = null;

	private static long numNotLocalDestinationMillis = 0;

	private static String longestNotLocalDestinationMillis = null;

	private static long numPacketsTruncatedMillis = 0;

	private static String longestPacketsTruncatedMillis = null;

	private static int numPacketsTruncated = 0;

	private static String lastTruncatedHeader;

	private static int numSpuriousReplies = 0;

	private static int numIOExceptions = 0;

	private static int numNoTaskFound = 0;

	private static int numNullTask = 0;

	/**
	 * Largest gap, measured at the top of the loop, between one receive returning and the next
	 * receive starting, which is the time spent routing one whole datagram with all its packed
	 * messages.
	 */
	private static long longestAcnetReadMillis = 0;

	private static String longestAcnetRead = null;

	/**
	 * Size of both receive buffers; 65536 bytes holds any UDP payload, since the UDP length field
	 * is 16 bits.
	 */
	private static final int BUFFER_SIZE = 65536;

	/**
	 * Local trunk and node, loaded from AcnetNodeTables when run starts and passed to
	 * isLocalDestination for every message.
	 */
	private static int localTrunk = 0;

	private static int localNode = 0;

	// creates a new AcnetReadThread object
	public AcnetReadThread(DatagramSocket newAcnetSocket) {
		acnetSocket = newAcnetSocket;
		// The name identifies this thread in thread dumps and in the uncaughtException printout.
		setName("AcnetReadThread");
	}

	/**
	 * Records a datagram shorter than the 18-byte header. A zero-length one is attributed to a
	 * node by mapping the sender's host name through AcnetNodeTables; an unknown sender only
	 * updates the zero-length snapshot, while a known one is counted in emptyMessageMap. Lengths 1
	 * to 17 are counted as reads without a header.
	 */
	private void recordShortPacket(JavaAcnetHeader ah, long start,
			DatagramPacket dp) {
		if (dp.getLength() == 0) {
			numReadZero++;
			// an empty packet
			String ipaddr = dp.getAddress().getHostName();
			// The host name from getHostName, which may need a reverse lookup that holds up this
			// loop, is mapped to a node name.
			String name = AcnetNodeTables.getAcnetFromIPName(ipaddr);
			// No node matched, so there is no trunk/node key to count under and no map entry is
			// made.
			if (name == null) {
				lastReadZeroLength = "addr: " + dp.getAddress()
						+ ", nodeAddress: " + ipaddr + ", at: " + new Date();
				if ((System.currentTimeMillis() - start) > numReadZeroMillis) {
					numReadZeroMillis = System.currentTimeMillis() - start;
					longestReadZeroMillis = lastReadZeroLength + ", millis: "
							+ numReadZeroMillis;
				}

				return;
			}

			short[] tn = AcnetNodeTables.getTrunkNode(name);
			// Trunk tn[0] goes in the high byte and node tn[1] in the low byte, the layout run
			// uses, so one node has one key across the maps.
			Integer key = new Integer(((tn[0] & 0xff) << 8) | (tn[1] & 0xff));

			NodeMessageCounter nmc = emptyMessageMap
					.get(key);

			if (nmc == null) {
				nmc = new NodeMessageCounter(name, key);
				emptyMessageMap.put(key, nmc);
			}

			nmc.nodeCount++;
			if ((System.currentTimeMillis() - start) > numReadZeroMillis) {
				numReadZeroMillis = System.currentTimeMillis() - start;
				longestReadZeroMillis = lastReadZeroLength + ", millis: "
						+ numReadZeroMillis;
			}

		} else {
			// One to 17 bytes arrived: a sender address is known but no full header can be parsed.
			numReadNoHeader++;
			lastReadNoHeader = "addr: " + dp.getAddress() + ", len: "
					+ dp.getLength() + ", at: " + new Date();
			if ((System.currentTimeMillis() - start) > numReadNoHeaderMillis) {
				numReadNoHeaderMillis = System.currentTimeMillis() - start;
				longestReadNoHeaderMillis = lastReadNoHeader + ", millis: "
						+ numReadNoHeaderMillis;
			}

		}
	}

	/**
	 * Prints and snapshots the first header of a packed datagram; run calls it only in debug mode
	 * and increments numMultipleMessages itself. moreOffset is where the next header starts and
	 * lengthRemaining the bytes after the first message.
	 */
	private void recordMultipleMessage(JavaAcnetHeader ah, long start,
			int moreOffset, int lengthRemaining) {
		System.out.println("MULT: numMultipleMessages: "
				+ numMultipleMessages + ", dp.getLength(): " + dp.getLength()
				+ ", nextOffset: " + moreOffset + ", lengthRemaining: "
				+ lengthRemaining + "\r\nFirstMultiple: " + ah);

		lastMultipleMessage = "addr: " + dp.getAddress() + ", len: "
				+ dp.getLength() + "\r\n\t" + ah.toString() + ", at: "
				+ new Date();
		if ((System.currentTimeMillis() - start) > numMultipleMessageMillis) {
			numMultipleMessageMillis = System.currentTimeMillis() - start;
			longestMultipleMessageMillis = lastMultipleMessage + ", millis: "
					+ numMultipleMessageMillis;
		}
	}

	/**
	 * Records a datagram longer than BUFFER_SIZE; the caller then drops the whole datagram.
	 */
	private void recordBadLength(JavaAcnetHeader ah, long start) {
		numBadBufferLength++;
		lastBadBufferLength = "addr: " + dp.getAddress() + ", len: "
				+ dp.getLength() + "\r\n\t" + ah.toString() + ", at: "
				+ new Date();
		if ((System.currentTimeMillis() - start) > numBadBufferLengthMillis) {
			numBadBufferLengthMillis = System.currentTimeMillis() - start;
			longestBadBufferLengthMillis = lastBadBufferLength + ", millis: "
					+ numBadBufferLengthMillis;
		}
	}

	/**
	 * Records a datagram shorter than the length in its own header; the caller drops it.
	 */
	private void recordTruncatedMessage(JavaAcnetHeader ah, long start) {
		numTruncatedMessageLength++;
		lastTruncatedMessageLength = "addr: " + dp.getAddress() + ", len: "
				+ dp.getLength() + "\r\n\t" + ah.toString() + ", at: "
				+ new Date();
		if ((System.currentTimeMillis() - start) > numTruncatedMessageLengthMillis) {
			numTruncatedMessageLengthMillis = System.currentTimeMillis()
					- start;
			longestTruncatedMessageLengthMillis = lastTruncatedMessageLength
					+ ", millis: " + numTruncatedMessageLengthMillis;
		}
	}

	/**
	 * Records a packed datagram whose leftover bytes are too few for another 18-byte header, such
	 * as 10 bytes left after the last full message; the snapshot embeds the earlier multi-message
	 * snapshots for context.
	 */
	private void recordBadMultipleMessage(JavaAcnetHeader ah, long start,
			DatagramPacket dp, int dplen, int offset, int lengthRemaining) {
		numBadMultipleMessage++;
		// too few bytes remain for another header; save the last multiple
		// message for reference
		lastBadMultipleMessage = "addr: " + dp.getAddress() + ", dplen: "
				+ dplen + ", offset: " + offset + ", lengthRemaining: "
				+ lengthRemaining + ", len: " + dp.getLength() + "\r\n\t\thdr:"
				+ ah + " at: " + new Date() + "\r\n\t\tlastMultipleMessage: "
				+ lastMultipleMessage + "\r\n\t\tlastMultipleMessagePart: "
				+ lastMultipleMessagePart + "\r\n\t\t";

		if ((System.currentTimeMillis() - start) > numBadMultipleMessageMillis) {
			numBadMultipleMessageMillis = System.currentTimeMillis() - start;
			longestBadMultipleMessageMillis = lastBadMultipleMessage
					+ ", millis: " + numBadMultipleMessageMillis;
		}

		if (isClassBugs())
			System.out.println("MULT: numBadMultipleMessage: "
					+ numBadMultipleMessage + ", lengthRemaining: "
					+ lengthRemaining + "\r\nhdr: " + ah);
	}

	/**
	 * Prints the datagram's source and destination trunk/node in hex plus the full header; run
	 * calls it only in debug mode and only for non-multicast packets.
	 */
	private void printPacket(JavaAcnetHeader ah, DatagramPacket dp) {
		// for bug-debugging or just setting up an new environment
		System.out.println("Datagram read, addr: " + dp.getAddress()
				+ ", len: " + dp.getLength() + ", sourceTrunkNode: "
				+ Integer.toHexString(ah.getSourceTrunkNode() & 0xffff)
				+ ", destinationTrunkNode: "
				+ Integer.toHexString(ah.getDestinationTrunkNode() & 0xffff)
				+ ", isMDst: " + ah.isMulticastDestination() + "\r\n\t"
				+ ah.toString());
	}

	/**
	 * Records a packed message whose header claims more bytes than remain, such as 30 left but a
	 * length of 40; the caller stops walking that datagram.
	 */
	private void recordMultipleMessageTruncated(JavaAcnetHeader ah, long start,
			int dplen, int offset, int lengthRemaining) {
		numMultipleMessageTruncated++;
		lastMultipleMessageTruncated = "addr: " + dp.getAddress()
				+ ", dplen: " + dplen + ", offset: " + offset
				+ ", lengthRemaining: " + lengthRemaining + ", len: "
				+ dp.getLength() + "\r\n\t\thdr: " + ah + ", at: "
				+ new Date();
		if ((System.currentTimeMillis() - start) > numMultipleMessageTruncatedMilis) {
			numMultipleMessageTruncatedMilis = System.currentTimeMillis()
					- start;
			longestMultipleMessageTruncatedMilis = lastMultipleMessageTruncated
					+ ", millis: " + numMultipleMessageTruncatedMilis;
		}

		System.out.println("MULT: numMultipleMessageTruncated: "
				+ numMultipleMessageTruncated + ", lengthRemaining: "
				+ lengthRemaining + "\r\nhdr: " + ah);
	}

	/**
	 * Read the ACNET DatagramSocket, and process the messages placing them on
	 * each client connection
	 */
	public void run() {
		// The bytes the current header was built from: the receive buffer for the first message,
		// and later the same array with the next packed message copied to its start.
		byte[] buffer = null;

		// Holds a full copy of a packed datagram, because each later message is copied down into
		// the start of buffer and would otherwise overwrite bytes still to be read.
		byte[] multipleBuffer = new byte[BUFFER_SIZE];

		JavaAcnetHeader ah = null;

		// Raw datagram length right after receive, then the length of the message currently being
		// routed.
		int dplen = 0;

		// Bytes of a packed datagram not yet handed out, counted from nextOffset.
		int lengthRemaining = 0;

		JavaAcnetConnection c = null;

		byte[] rxBuffer = new byte[BUFFER_SIZE];

		// True while a packed datagram still has messages to route; while set, the loop skips the
		// receive and takes the next message from multipleBuffer.
		boolean more = false;

		// Offset in multipleBuffer of the next packed message's header.
		int nextOffset = 0;

		// Time the last receive returned; every elapsed-time snapshot is measured from it.
		long start = 0;

		// Read once when the thread starts.
		localTrunk = AcnetNodeTables.getLocalTrunk();

		localNode = AcnetNodeTables.getLocalNode();

		Integer key = null;

		NodeMessageCounter nmc = null;

		start = System.currentTimeMillis();

		// The loop ends normally only through the break taken on an IOException while
		// AcnetUtility.acnetUp() reports false; each continue moves to the next packed message or
		// to the next receive, depending on more.
		loop: for (;;) {
			try {
				if (!more) {
					// Measured just before the next receive, this gap covers routing the previous
					// datagram and all its packed messages.
					if ((System.currentTimeMillis() - start) > longestAcnetReadMillis) {
						longestAcnetReadMillis = System.currentTimeMillis()
								- start;
						// The snapshot names the last header and connection handled, the ones in
						// the slow pass.
						longestAcnetRead = "longestAcnetReadMillis: "
								+ longestAcnetReadMillis + ", at: "
								+ new Date(start) + ", lastHdr: " + ah
								+ ", lastACN: " + c;
					}
					// A fresh packet each time restores the full buffer length; a reused
					// DatagramPacket keeps the previous datagram's length as the limit for the
					// next receive.
					dp = new DatagramPacket(rxBuffer, rxBuffer.length);
					acnetSocket.receive(dp);
					// Taken after the blocking receive, so idle waiting for traffic never counts
					// in any millis figure.
					start = System.currentTimeMillis();

					// when running with the daemon, the bytes of the 18-byte
					// header arrive swapped and are swapped back here
					if (AcnetDaemonConnection.daemonIsRunning()) {
						byte[] dpbuf = dp.getData();

						// Only the nine 16-bit words of the header are swapped, such as bytes 0x12
						// 0x34 becoming 0x34 0x12; shorter datagrams are left for the short-packet
						// check below.
						if (dp.getLength() >= 18) {
							for (int i = 0; i < 18; i += 2) {
								byte tmp;
								tmp = dpbuf[i];
								dpbuf[i] = dpbuf[i + 1];
								dpbuf[i + 1] = tmp;
							}
						}
					}
					numPacketsRead++;
					// Reset the packed-message state so nothing from the previous datagram carries
					// over.
					more = false;
					dplen = 0;
					lengthRemaining = 0;
					nextOffset = 0;
					dplen = dp.getLength();
					// Too short for a header, so none is parsed and ah still refers to the
					// previous message.
					if (dplen < 18) {
						recordShortPacket(ah, start, dp);
						continue loop;
					}
					// JavaAcnetHeader reads its fields from the start of buffer.
					buffer = dp.getData();
					ah = new JavaAcnetHeader(buffer);
					if (classBugs && !ah.isMulticastDestination()) {
						printPacket(ah, dp);
					}
					// key by source trunk and node
					key = new Integer((ah.getSourceTrunk() & 0xff) << 8
							| (ah.getSourceNode() & 0xff));
					// A datagram longer than the first header's length is taken as several packed
					// messages; a shorter one is truncated and dropped.
					if (dplen != ah.getMessageLength()) {
						if (dplen > ah.getMessageLength()) {
							if (dplen > BUFFER_SIZE) {
								recordBadLength(ah, start);
								continue loop;
							}
							// setup initial to processing multiple messages
							more = true;
							// Copy the whole datagram aside; the first message is routed from
							// buffer in place, and the next iteration copies later messages over
							// buffer's start.
							System.arraycopy(buffer, 0, multipleBuffer, 0,
									dp.getLength());
							// Example: a 100-byte datagram whose first header says 40 gives dplen
							// 40, nextOffset 40 and lengthRemaining 60.
							lengthRemaining = dplen;
							dplen = ah.getMessageLength();
							nextOffset = dplen;
							lengthRemaining = lengthRemaining - dplen;
							numMultipleMessages++;
							if (isClassBugs()) {
								recordMultipleMessage(ah, start, nextOffset,
										lengthRemaining);
							}
						} else {
							// a truncated message, record it
							recordTruncatedMessage(ah, start);
							continue loop;
						}
					}
				} else {
					// processing the next message of a multiple message packet
					if (lengthRemaining < 18) {
						// Fewer than 18 bytes cannot hold a header, such as a 50-byte datagram
						// whose first message is 40 leaving 10; the leftover bytes are discarded.
						recordBadMultipleMessage(ah, start, dp, dplen,
								nextOffset, lengthRemaining);
						more = false;
						continue loop;
					}
					// create the next header
					System.arraycopy(multipleBuffer, nextOffset, buffer, 0,
							lengthRemaining);
					// Moving the message to offset 0 lets JavaAcnetHeader and the queue methods
					// read it exactly as they read a first message.
					ah = new JavaAcnetHeader(buffer);
					if (isClassBugs())
						System.out.println("MULT next: " + ah);

					// From here dplen is this message's length, which both the common checks below
					// and the nextOffset advance rely on.
					dplen = ah.getMessageLength();
					// The header promises more bytes than the datagram still holds, so this
					// message and any after it are dropped.
					if (lengthRemaining < ah.getMessageLength()) {
						recordMultipleMessageTruncated(ah, start, dplen,
								nextOffset, lengthRemaining);
						more = false;
						continue loop;
					} else {
						if (isClassBugs()) {
							lastMultipleMessagePart = "addr: "
									+ dp.getAddress() + ", dplen: " + dplen
									+ ", more: " + more + ", offset: "
									+ nextOffset + ", lengthRemaining: "
									+ lengthRemaining + ", len: "
									+ dp.getLength() + "\r\n\t\thdr: " + ah
									+ ", at: " + new Date();
							if ((System.currentTimeMillis() - start) > lastMultipleMessagePartMillis) {
								lastMultipleMessagePartMillis = System
										.currentTimeMillis() - start;
								longestMultipleMessagePartMillis = lastMultipleMessagePart
										+ ", millis: "
										+ lastMultipleMessagePartMillis;
							}
						}
					}
					// Continuing the example: a 30-byte second message moves nextOffset to 70 and
					// lengthRemaining to 30, and a 30-byte third reaches 0, which clears more so
					// the next iteration receives again.
					nextOffset += dplen;
					lengthRemaining = lengthRemaining - dplen;
					if (lengthRemaining <= 0) {
						more = false;
					}
				}
				// Because of the short-circuit ||, messageSize is assigned only when dplen is at
				// least 18. Each path reaching here has dplen equal to the header's length, so
				// this test catches headers claiming fewer than 18 bytes, such as 0.
				int messageSize = 0;
				if (dplen < 18
						|| dplen < (messageSize = ah.getMessageLength())) {
					// A length of 0 is counted on its own; any other short length is treated as
					// truncated, and the datagram is dumped in hex.
					if (dplen == 0) {
						numZeroLenPackets++;
					} else {
						// packet read was truncated
						numPacketsTruncated++;
						lastTruncatedHeader = "addr: " + dp.getAddress()
								+ ", dplen: " + dplen + ", more: " + more
								+ ", nextOffset: " + nextOffset
								+ ", lengthRemaining: " + lengthRemaining
								+ ", len: " + dp.getLength() + "\r\n\thdr: "
								+ ah + ", at: " + new Date()
								+ "\r\n\t\t"
								+ dumpMessage(dp.getData(), dp.getLength(),
										nextOffset, multipleBuffer);
						if ((System.currentTimeMillis() - start) > numPacketsTruncatedMillis) {
							numPacketsTruncatedMillis = System
									.currentTimeMillis()
									- start;
							longestPacketsTruncatedMillis = lastTruncatedHeader
									+ ", millis: " + numPacketsTruncatedMillis;
						}

						if (more && isClassBugs())
							System.out.println("MULT: numPacketsTruncated: "
									+ numPacketsTruncated + ", dplen: " + dplen
									+ "\r\nhdr: " + ah);

					}
					// Either case abandons the rest of a packed datagram.
					more = false;
					continue loop;
				}

				// Strip the 18-byte header to get the payload size passed to the queues, such as
				// 40 becoming 22.
				messageSize = messageSize - 18;

				// Counted only after the length checks, so dropped and truncated messages are
				// excluded.
				numMessagesRead++;
				// Multicast traffic and traffic addressed to localTrunk/localNode is routed;
				// anything else is only logged.
				if (ah.isMulticastDestination()
						|| ah.isLocalDestination(localTrunk, localNode)) {
					// Replies go to the connection owning the task id in the header, and are
					// tallied per source node before delivery is tried.
					if (ah.isReply()) {
						nmc = repliesMap.get(key);
						if (nmc == null) {
							nmc = new NodeMessageCounter(ah);
							repliesMap.put(key, nmc);
						}
						nmc.nodeCount++;
						c = JavaAcnetConnection.getAcnetConnection(ah
								.getTaskId());
						// A missing connection and a refused queue both count as spurious replies,
						// and the reply is also tallied per node in repliesRefusedMap.
						if (c == null
								|| !c.connectionQueueReply(ah, buffer,
										messageSize)) {
							// couldn't queue the reply to the connection
							// (probably a spurious, duplicate reply, or
							// our task just went away)
							numSpuriousReplies++;
							lastSpuriousReply = ah.toString() + ", at: "
									+ new Date();
							nmc = repliesRefusedMap
									.get(key);
							if (nmc == null) {
								nmc = new NodeMessageCounter(ah);
								repliesRefusedMap.put(key, nmc);
							}
							nmc.nodeCount++;
							if (ah.isMult()) {
								// client didn't wait for multiple reply
								// responses
								ah.sendCancel();
							}
						}
					} else {
						// it's a request
						c = JavaAcnetConnection.getAcnetConnection(ah
								.getDestinationName());
						// Requests go to the connection registered under the destination task
						// name.
						if (c == null) { // no such task, could be empty, or
							// something else put in the name
							if (ah.isDestinationNull()) {
								numNullTask++;
								nmc = nullTaskRequestorMap.get(key);
								if (nmc == null) {
									nmc = new NodeMessageCounter(ah);
									nullTaskRequestorMap.put(key, nmc);
								}
								nmc.nodeCount++;
							} else {
								numNoTaskFound++;
								lastNoTaskHeader = ah.toString() + ", at: "
										+ new Date() + " for: "
										+ ah.getDestinationName();
								nmc = noTaskRequestorMap.get(key);
								if (nmc == null) {
									nmc = new NodeMessageCounter(ah);
									noTaskRequestorMap.put(key, nmc);
								}
								nmc.nodeCount++;
							}
							// Null-name and unknown-name requests are tallied in separate maps,
							// but both get a refused reply with ACNET_NO_TASK.
							ah.sendRefusedReplyStatus(AcnetErrors.ACNET_NO_TASK);
							// continue leaves more unchanged, so the remaining packed messages of
							// the datagram are still routed.
							continue loop;
						}
						// it's for the right connection, queue it to its input
						// list
						nmc = requestsMap.get(c
								.getTaskName()
								+ key);
						// The map key is task name plus the decimal trunk/node key, such as "TASK"
						// and 2346 giving "TASK2346", while the display name becomes the task
						// name, a colon and the node name.
						if (nmc == null) {
							nmc = new NodeMessageCounter(ah);
							nmc.nodeName = c.getTaskName() + ":" + nmc.nodeName;
							requestsMap.put(c.getTaskName() + key, nmc);
						}
						nmc.nodeCount++;
						// The connection decides whether to accept; a false return is only counted
						// here, and nothing is sent back to the requester.
						if (!c.connectionQueueRequest(ah, buffer, messageSize)) {
							nmc = notQueuedRequestsMap
									.get(c.getTaskName() + key);
							if (nmc == null) {
								nmc = new NodeMessageCounter(ah);
								nmc.nodeName = c.getTaskName() + ":"
										+ nmc.nodeName;
								notQueuedRequestsMap.put(c.getTaskName() + key,
										nmc);
							}
							nmc.nodeCount++;
						}
					}
				} else {
					// more is cleared at the end of this branch, so packed messages after a
					// non-local one are dropped.
					numNotLocalDestination++;
					if (more && isClassBugs())
						System.out.println("MULT: numNotLocalDestination: "
								+ numNotLocalDestination + "\r\nhdr: " + ah);
					lastNotLocalDestination = "addr: " + dp.getAddress()
							+ ", dplen: " + dplen + ", more: " + more
							+ ", nextOffset: " + nextOffset
							+ ", lengthRemaining: " + lengthRemaining
							+ ", len: " + dp.getLength() + "\r\n\thdr: "
							+ ah.toString() + " at: " + new Date();
					if ((System.currentTimeMillis() - start) > numNotLocalDestinationMillis) {
						numNotLocalDestinationMillis = System
								.currentTimeMillis()
								- start;
						longestNotLocalDestinationMillis = lastNotLocalDestination
								+ ", millis: " + numNotLocalDestinationMillis;
					}

					// Appended before the hex dump is added below, so each entry in the mailed log
					// stays short.
					allNotLocalDestination.append("\r\n\t\t"
							+ lastNotLocalDestination);
					// Past 10000 characters the log is mailed through Monitor.alertEngineMail and
					// restarted with a "cleared:" timestamp line.
					if (allNotLocalDestination.length() > 10000) {
						Monitor.alertEngineMail("AcnetReadThread",
								allNotLocalDestination.toString());
						allNotLocalDestination = new StringBuffer();
						allNotLocalDestination.append("cleared: " + new Date());
					}

					// Only the latest snapshot carries a hex dump of the datagram.
					lastNotLocalDestination = lastNotLocalDestination
							+ "\r\n\t\t"
							+ dumpMessage(dp.getData(), dp.getLength(),
									nextOffset, multipleBuffer);

					more = false;
				}
			} catch (InterruptedIOException e) {
				// receive was interrupted
				lastInterruptedIOException = e.toString() + ", at: "
						+ new Date() + "\r\n\taddr: " + dp.getAddress()
						+ ", dplen: " + dplen + ", more: " + more
						+ ", moreOffset: " + nextOffset + ", lengthRemaining: "
						+ lengthRemaining + ", len: " + dp.getLength();
				// Socket read timeouts arrive here as InterruptedIOException subclasses; the loop
				// carries on and simply receives again.
				System.out.println("InterruptedIOException " + e);

				if ((System.currentTimeMillis() - start) > lastInterruptedIOExceptionMillis) {
					lastInterruptedIOExceptionMillis = System
							.currentTimeMillis()
							- start;
					longestInterruptedIOExceptionMillis = lastInterruptedIOException
							+ ", millis: " + lastInterruptedIOExceptionMillis;
				}

				if (classBugs)
					System.out
							.println("AcnetRead: let's check for timeouts");
			} catch (IOException e) {
				// this happens when ACNET socket has disappeared
				numIOExceptions++;
				// Recorded for every IOException, whether or not the thread goes on.
				lastIOException = e.toString() + ", at: " + new Date()
						+ "\r\n\taddr: " + dp.getAddress() + ", dplen: "
						+ dplen + ", more: " + more + ", moreOffset: "
						+ nextOffset + ", lengthRemaining: "
						+ lengthRemaining + ", len: " + dp.getLength();

				if ((System.currentTimeMillis() - start) > numIOExceptionsMillis) {
					numIOExceptionsMillis = System.currentTimeMillis() - start;
					longestIOExceptionsMillis = lastIOException + ", millis: "
							+ numIOExceptionsMillis;
				}

				// The thread stops only when AcnetUtility.acnetUp() reports false; otherwise the
				// error is recorded and the next receive is tried.
				if (!AcnetUtility.acnetUp()) {
					System.out.println("AcnetReadThread stopping");
					break loop;
				}
			} catch (Exception e) { // something else unusual
				// Anything else is recorded and printed, then the loop goes on; more and
				// nextOffset were already advanced before routing, so a failure on one packed
				// message does not stop the rest.
				lastException = e.toString() + ", at: " + new Date()
						+ "\r\n\taddr: " + dp.getAddress() + ", dplen: "
						+ dplen + ", more: " + more + ", moreOffset: "
						+ nextOffset + ", lengthRemaining: "
						+ lengthRemaining + ", len: " + dp.getLength();
				if ((System.currentTimeMillis() - start) > lastExceptionMillis) {
					lastExceptionMillis = System.currentTimeMillis() - start;
					longestExceptionMillis = lastException + ", millis: "
							+ lastExceptionMillis;
				}
				e.printStackTrace();
				System.out.println("Exception " + e);
			}
		}
	}

	/**
	 * Prints the failing thread, the throwable and heap figures, then calls
	 * AcnetUtility.shutDownAcnet; when AcnetUtility.acnetUp() is already false it prints nothing
	 * and does not shut down.
	 */
	public void uncaughtException(Thread arg0, Throwable arg1) {
		if (!AcnetUtility.acnetUp())
			return;
		System.out
				.println("*************** AcnetReadThread.uncaughtException, will shutdown ACNET *************");
		System.out.println("Thread: " + arg0 + ", throwable: " + arg1);
		System.out.println("Free Memory: " + Runtime.getRuntime().freeMemory());
		System.out.println("Total Memory: "
				+ Runtime.getRuntime().totalMemory());
		System.out.println("Max Memory: " + Runtime.getRuntime().maxMemory());
		AcnetUtility.shutDownAcnet();
	}

	/**
	 * Hex dump of the first msgSize bytes, cut after the last non-zero byte. offset only chooses
	 * the source array, zero meaning buffer and anything else multipleBuffer, and the dump always
	 * starts at index 0 of that array.
	 */
	public String dumpMessage(byte[] buffer, int msgSize, int offset,
			byte[] multipleBuffer) {
		StringBuffer output = new StringBuffer();
		output.append("msgSize: " + msgSize);
		int lastNonZero = 0;
		byte[] bp = buffer;

		if (offset != 0) {
			bp = multipleBuffer;
		}
		// If every byte is zero, lastNonZero stays 0 and only byte 0 is printed.
		for (int i = 0; i < msgSize; i++) {
			if (bp[i] != 0) {
				lastNonZero = i;
			}
		}
		for (int j = 0; j <= lastNonZero; j++) {
			// Rows of 32 bytes, each labelled with its starting index: a dump ending at index 35
			// prints a "0: " row of 32 bytes and a "32: " row of 4.
			if ((j % 32) == 0) {
				output.append("\r\n\t" + j + ": ");
			}
			// Bytes print without zero padding, so 0x0a appears as "a" and 0x00 as "0".
			output.append(Integer.toHexString(bp[j] & 0xff) + " ");
		}

		return output.toString();
	}

	/**
	 * Sets the debug switch; run reads it for each packet, so the change applies from the next
	 * datagram, and the notice prints whichever value is set.
	 */
	public static void setClassBugs(boolean classBugs) {
		System.out
				.println("AcnetReadThread, toggle AcnetIPHeader for multicast messages");
		AcnetReadThread.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Count since the last clearStatistics, or since the class was loaded.
	 */
	public static int getTotalPacketsRead() {
		return numPacketsRead;
	}

	public static int getTotalNoTaskFound() {
		return numNoTaskFound;
	}

	/**
	 * Zeroes the counters and "last" snapshots and replaces every per-node map with an empty one;
	 * the longest-duration pairs, longestAcnetRead and numMulticastDestination are not touched, so
	 * they survive a reset.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numPacketsRead = 0;

		numMessagesRead = 0;

		numZeroLenPackets = 0;

		numMultipleMessages = 0;

		numReadNoHeader = 0;

		numReadZero = 0;

		numIOExceptions = 0;

		numPacketsTruncated = 0;

		numSpuriousReplies = 0;

		numBadBufferLength = 0;

		lastBadBufferLength = null;

		numBadMultipleMessage = 0;

		numNoTaskFound = 0;

		numNullTask = 0;

		numNotLocalDestination = 0;

		numTruncatedMessageLength = 0;

		lastSpuriousReply = null;

		lastNullTask = null;

		lastNoTaskHeader = null;

		lastReadNoHeader = null;

		lastReadZeroLength = null;

		lastTruncatedHeader = null;

		lastMultipleMessage = null;

		lastMultipleMessagePart = null;

		lastMoreMessage = null;

		numUnknownHeaderMultipleMessage = 0;

		lastUnknownHeaderMultipleMessage = null;

		lastBadMultipleMessage = null;

		numMultipleMessageTruncated = 0;

		lastMultipleMessageTruncated = null;

		lastTruncatedMessageLength = null;

		lastNotLocalDestination = null;

		allNotLocalDestination = new StringBuffer();

		lastException = null;

		lastIOException = null;

		lastInterruptedIOException = null;

		repliesMap = new HashMap<Integer, NodeMessageCounter>();

		repliesRefusedMap = new HashMap<Integer, NodeMessageCounter>();

		requestsMap = new HashMap<String, NodeMessageCounter>();

		notQueuedRequestsMap = new HashMap<String, NodeMessageCounter>();

		nullTaskRequestorMap = new HashMap<Integer, NodeMessageCounter>();

		noTaskRequestorMap = new HashMap<Integer, NodeMessageCounter>();

		emptyMessageMap = new HashMap<Integer, NodeMessageCounter>();
	}

	/**
	 * Builds a report with CRLF-separated lines: scalar counters appear only when non-zero and
	 * snapshots only when non-null, then each per-node map is listed sorted by display name. Node
	 * tables print even when empty, as a bare heading, except NotQueuedRequests, which is omitted
	 * when empty.
	 */
	public static String reportStatistics() {
		StringBuffer rpt = new StringBuffer();

		rpt.append("\r\nAcnetReadThread statistics:");

		if (lastClearedStatistics != null) {
			rpt.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}

		if (numPacketsRead != 0) {
			rpt.append("\r\n\tnumPacketsRead: " + numPacketsRead);
		}

		if (numMessagesRead != 0) {
			rpt.append("\r\n\tnumMessagesRead: " + numMessagesRead);
		}

		if (numZeroLenPackets != 0) {
			rpt.append("\r\n\tnumZeroLenPackets: " + numZeroLenPackets);
		}

		if (numMultipleMessages != 0) {
			rpt.append("\r\n\tnumMultipleMessages: " + numMultipleMessages);
		}

		if (numReadNoHeader != 0) {
			rpt.append("\r\n\tnumReadNoHeader: " + numReadNoHeader);
		}

		if (numReadZero != 0) {
			rpt.append("\r\n\tnumReadZero: " + numReadZero);
		}

		if (numIOExceptions != 0) {
			rpt.append("\r\n\tnumIOExceptions: " + numIOExceptions);
		}

		if (numPacketsTruncated != 0) {
			rpt.append("\r\n\tnumPacketsTruncated: " + numPacketsTruncated);
		}

		if (numSpuriousReplies != 0) {
			rpt.append("\r\n\tnumSpuriousReplies: " + numSpuriousReplies);
		}

		if (numBadBufferLength != 0) {
			rpt.append("\r\n\tnumBadBufferLength: " + numBadBufferLength);
		}

		if (lastBadBufferLength != null) {
			rpt.append("\r\n\tlastBadBufferLength: " + lastBadBufferLength);
		}

		if (numBadMultipleMessage != 0) {
			rpt
					.append("\r\n\tnumBadMultipleMessage: "
							+ numBadMultipleMessage);
		}

		if (numNoTaskFound != 0) {
			rpt.append("\r\n\tnumNoTaskFound: " + numNoTaskFound);
		}

		if (numNullTask != 0) {
			rpt.append("\r\n\tnumNullTask: " + numNullTask);
		}

		if (numNotLocalDestination != 0) {
			rpt
					.append("\r\n\tnumNotLocalDestination: "
							+ numNotLocalDestination);
		}

		if (numTruncatedMessageLength != 0) {
			rpt.append("\r\n\tnumTruncatedMessageLength: "
					+ numTruncatedMessageLength);
		}

		if (lastSpuriousReply != null) {
			rpt.append("\r\n\tlastSpuriousReply: " + lastSpuriousReply);
		}

		if (lastNullTask != null) {
			rpt.append("\r\n\tlastNullTask: " + lastNullTask);
		}

		if (lastNoTaskHeader != null) {
			rpt.append("\r\n\tlastNoTaskHeader: " + lastNoTaskHeader);
		}

		if (lastReadNoHeader != null) {
			rpt.append("\r\n\tlastReadNoHeader: " + lastReadNoHeader);
		}

		if (lastReadZeroLength != null) {
			rpt.append("\r\n\tlastReadZeroLength: " + lastReadZeroLength);
		}

		if (lastTruncatedHeader != null) {
			rpt.append("\r\n\tlastTruncatedHeader: " + lastTruncatedHeader);
		}

		if (lastMultipleMessage != null) {
			rpt.append("\r\n\tlastMultipleMessage: " + lastMultipleMessage);
		}

		if (lastMultipleMessagePart != null) {
			rpt.append("\r\n\tlastMultipleMessagePart: "
					+ lastMultipleMessagePart);
		}

		if (lastMoreMessage != null) {
			rpt.append("\r\n\tlastMoreMessage: " + lastMoreMessage);
		}

		if (numUnknownHeaderMultipleMessage != 0) {
			rpt.append("\r\n\tnumUnknownHeaderMultipleMessage: "
					+ numUnknownHeaderMultipleMessage);
		}

		if (lastUnknownHeaderMultipleMessage != null) {
			rpt.append("\r\n\tlastUnknownHeaderMultipleMessage: "
					+ lastUnknownHeaderMultipleMessage);
		}

		if (lastBadMultipleMessage != null) {
			rpt.append("\r\n\tlastBadMultipleMessage: "
					+ lastBadMultipleMessage);
		}

		if (numMultipleMessageTruncated != 0) {
			rpt.append("\r\n\tnumMultipleMessageTruncated: "
					+ numMultipleMessageTruncated);
		}

		if (lastMultipleMessageTruncated != null) {
			rpt.append("\r\n\tlastMultipleMessageTruncated: "
					+ lastMultipleMessageTruncated);
		}

		if (lastTruncatedMessageLength != null) {
			rpt.append("\r\n\tlastTruncatedMessageLength: "
					+ lastTruncatedMessageLength);
		}

		if (lastNotLocalDestination != null) {
			rpt.append("\r\n\tlastNotLocalDestination: "
					+ lastNotLocalDestination);
		}

		if (allNotLocalDestination.length() != 0) {
			rpt.append("\r\n\tallNotLocalDestination: "
					+ allNotLocalDestination.toString());
		}

		if (numMulticastDestination != 0) {
			rpt.append("\r\n\tnumMulticastDestination: "
					+ numMulticastDestination);
		}

		if (lastException != null) {
			rpt.append("\r\n\tlastException: " + lastException);
		}

		if (lastIOException != null) {
			rpt.append("\r\n\tlastIOException: " + lastIOException);
		}

		if (lastInterruptedIOException != null) {
			rpt.append("\r\n\tlastInterruptedIOException: "
					+ lastInterruptedIOException);
		}

		if (longestAcnetRead != null) {
			rpt.append("\r\n\tlongestAcnetRead: " + longestAcnetRead);
		}

		if (longestIOExceptionsMillis != null) {
			rpt.append("\r\n\tlongestIOExceptionsMillis: "
					+ longestIOExceptionsMillis);
		}

		if (longestExceptionMillis != null) {
			rpt.append("\r\n\tlongestExceptionMillis: "
					+ longestExceptionMillis);
		}

		if (longestInterruptedIOExceptionMillis != null) {
			rpt.append("\r\n\tlongestInterruptedIOExceptionMillis: "
					+ longestInterruptedIOExceptionMillis);
		}

		if (longestMultipleMessagePartMillis != null) {
			rpt.append("\r\n\tlongestMultipleMessagePartMillis: "
					+ longestMultipleMessagePartMillis);
		}

		if (longestBadBufferLengthMillis != null) {
			rpt.append("\r\n\tlongestBadBufferLengthMillis: "
					+ longestBadBufferLengthMillis);
		}

		if (longestBadMultipleMessageMillis != null) {
			rpt.append("\r\n\tlongestBadMultipleMessageMillis: "
					+ longestBadMultipleMessageMillis);
		}

		if (longestIOExceptionsMillis != null) {
			rpt.append("\r\n\tlongestIOExceptionsMillis: "
					+ longestIOExceptionsMillis);
		}

		if (longestMultipleMessageMillis != null) {
			rpt.append("\r\n\tlongestMultipleMessageMillis: "
					+ longestMultipleMessageMillis);
		}

		if (longestMultipleMessageTruncatedMilis != null) {
			rpt.append("\r\n\tlongestMultipleMessageTruncatedMilis: "
					+ longestMultipleMessageTruncatedMilis);
		}

		if (longestReadNoHeaderMillis != null) {
			rpt.append("\r\n\tlongestReadNoHeaderMillis: "
					+ longestReadNoHeaderMillis);
		}

		if (longestReadZeroMillis != null) {
			rpt.append("\r\n\tlongestReadZeroMillis: " + longestReadZeroMillis);
		}

		if (longestTruncatedMessageLengthMillis != null) {
			rpt.append("\r\n\tlongestTruncatedMessageLengthMillis: "
					+ longestTruncatedMessageLengthMillis);
		}

		if (longestNotLocalDestinationMillis != null) {
			rpt.append("\r\n\tlongestNotLocalDestinationMillis: "
					+ longestNotLocalDestinationMillis);
		}

		if (longestPacketsTruncatedMillis != null) {
			rpt.append("\r\n\tlongestPacketsTruncatedMillis: "
					+ longestPacketsTruncatedMillis);
		}

		// report on requestors to nonexistent tasks
		TreeMap<String, NodeMessageCounter> nmc = null;

		NodeMessageCounter c = null;

		Iterator<NodeMessageCounter> iter = null;

		int i = 0;

		Formatter fmt = null;

		StringBuilder sb = null;

		// header for task requesters
		nmc = getNodeTreeMap(nullTaskRequestorMap);
		// Entries come out in display-name order because getNodeTreeMap re-keys by name.
		iter = nmc.values().iterator();
		i = 0;
		sb = new StringBuilder("\r\nNullTaskRequestors:");
		fmt = new Formatter(sb);
		c = null;
		while (iter.hasNext()) {
			// i counts entries, so a new tab-indented row starts before entries 0, 4, 8 and so on.
			if ((i++ % 4) == 0)
				fmt.format("\r\n\t");
			c = iter.next();
			// Name left-aligned in 6 columns and count right-aligned in 9, tab-separated; longer
			// names push the following columns along.
			fmt.format("%-6s\t%9d\t", c.nodeName, c.nodeCount);
		}
		rpt.append(sb.toString());

		// report all the "no suchs"
		// header for no such task requesters
		nmc = getNodeTreeMap(noTaskRequestorMap);
		iter = nmc.values().iterator();
		i = 0;
		sb = new StringBuilder("\r\nNoSuchTaskRequestors:");
		fmt = new Formatter(sb);
		c = null;
		while (iter.hasNext()) {
			if ((i++ % 4) == 0)
				fmt.format("\r\n\t");
			c = iter.next();
			fmt.format("%-6s\t%9d\t", c.nodeName, c.nodeCount);
		}
		rpt.append(sb.toString());

		// report all empty message sources
		// header for zero length message requestors
		nmc = getNodeTreeMap(emptyMessageMap);
		iter = nmc.values().iterator();
		i = 0;
		sb = new StringBuilder("\r\nZeroLengthMessage:");
		fmt = new Formatter(sb);
		c = null;
		while (iter.hasNext()) {
			if ((i++ % 4) == 0)
				fmt.format("\r\n\t");
			c = iter.next();
			fmt.format("%-6s\t%9d\t", c.nodeName, c.nodeCount);
		}
		rpt.append(sb.toString());

		// report on requests and replies
		// header for request requests
		nmc = getNodeTreeMapString(requestsMap);
		iter = nmc.values().iterator();
		i = 0;
		sb = new StringBuilder("\r\nRequests:");
		fmt = new Formatter(sb);
		c = null;
		while (iter.hasNext()) {
			// Three per row here, since request names carry a task-name prefix.
			if ((i++ % 3) == 0)
				fmt.format("\r\n\t");
			c = iter.next();
			// The wider 15-column name field fits the task-name prefix.
			fmt.format("%-15s\t%9d\t", c.nodeName, c.nodeCount);
		}
		rpt.append(sb.toString());
		// Unlike the other tables, this one is only printed when it has entries.
		if (!notQueuedRequestsMap.isEmpty()) {
			nmc = getNodeTreeMapString(notQueuedRequestsMap);
			iter = nmc.values().iterator();
			i = 0;
			sb = new StringBuilder("\r\nNotQueuedRequests:");
			fmt = new Formatter(sb);
			c = null;
			while (iter.hasNext()) {
				if ((i++ % 3) == 0)
					fmt.format("\r\n\t");
				c = iter.next();
				fmt.format("%-6s\t%9d\t", c.nodeName, c.nodeCount);
			}
			rpt.append(sb.toString());
		}

		// header for reply requests
		nmc = getNodeTreeMap(repliesMap);
		iter = nmc.values().iterator();
		i = 0;
		sb = new StringBuilder("\r\nReplies:");
		fmt = new Formatter(sb);
		c = null;
		while (iter.hasNext()) {
			if ((i++ % 4) == 0)
				fmt.format("\r\n\t");
			c = iter.next();
			fmt.format("%-6s\t%9d\t", c.nodeName, c.nodeCount);
		}
		rpt.append(sb.toString());

		// header for replies refused requests
		nmc = getNodeTreeMap(repliesRefusedMap);
		iter = nmc.values().iterator();
		i = 0;
		sb = new StringBuilder("\r\nRepliesRefused:");
		fmt = new Formatter(sb);
		c = null;
		while (iter.hasNext()) {
			if ((i++ % 4) == 0)
				fmt.format("\r\n\t");
			c = iter.next();
			fmt.format("%-6s\t%9d\t", c.nodeName, c.nodeCount);
		}
		rpt.append(sb.toString());

		return rpt.toString();
	}

	/**
	 * Re-keys a trunk/node map by display name so the TreeMap yields alphabetical order; counters
	 * sharing a name collapse to whichever the HashMap iterates last.
	 */
	public static TreeMap<String, NodeMessageCounter> getNodeTreeMap(
			HashMap<Integer, NodeMessageCounter> nmc) {
		TreeMap<String, NodeMessageCounter> tm = new TreeMap<String, NodeMessageCounter>();
		NodeMessageCounter c = null;
		Iterator<NodeMessageCounter> iter = nmc.values().iterator();
		while (iter.hasNext()) {
			c = iter.next();
			tm.put(c.nodeName, c);
		}

		return tm;
	}

	/**
	 * String-keyed variant used for requestsMap and notQueuedRequestsMap, with the same
	 * name-collision rule.
	 */
	public static TreeMap<String, NodeMessageCounter> getNodeTreeMapString(
			HashMap<String, NodeMessageCounter> nmc) {
		TreeMap<String, NodeMessageCounter> tm = new TreeMap<String, NodeMessageCounter>();
		NodeMessageCounter c = null;
		Iterator<NodeMessageCounter> iter = nmc.values().iterator();
		while (iter.hasNext()) {
			c = iter.next();
			tm.put(c.nodeName, c);
		}

		return tm;
	}

	/**
	 * Per-source counter stored in the maps above; run and recordShortPacket increment nodeCount
	 * directly, and reportStatistics reads nodeName and nodeCount. It is a non-static inner class,
	 * so it is created only inside instance methods, as it is here.
	 */
	public class NodeMessageCounter {
		String nodeName;

		int nodeCount = 0;

		int trunkNode = 0;

		/**
		 * Takes the display name from AcnetNodeInfo for the header's source trunk and node; when
		 * that gives null, the name falls back to the hex key, such as trunk 0x09 and node 0x2A
		 * giving "0x92a".
		 */
		NodeMessageCounter(JavaAcnetHeader ah) {
			nodeName = AcnetNodeInfo.nodeName(ah.getSourceTrunk(), ah
					.getSourceNode());
			trunkNode = ((ah.getSourceTrunk() & 0xff) << 8)
					| (ah.getSourceNode() & 0xff);
			if (nodeName == null)
				nodeName = "0x" + Integer.toHexString(trunkNode & 0xffff);
		}

		/**
		 * Used for zero-length datagrams, where the name comes from the host-name lookup and key
		 * is the already packed trunk/node value.
		 */
		NodeMessageCounter(String name, int key) {
			nodeName = name;
			trunkNode = key;
		}
	}
}
