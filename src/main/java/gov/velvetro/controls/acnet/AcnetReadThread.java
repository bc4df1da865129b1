/*
 * Receives ACNET datagrams on one socket in an endless loop, splits each datagram into the
 * messages it carries, and hands replies and requests to the AcnetConnection they belong to. Each
 * pass of the run loop handles one message. It either reads a new packet or, while the more flag
 * is set, takes the next message packed into the previous datagram from a saved copy, so no new
 * packet is read until the packed ones are used up. Anomalies are counted in static fields and in
 * per-source-node maps, and the static clearStatistics and reportStatistics methods reset and
 * print that shared state. Requests for unknown tasks get a refused reply, and some rejected
 * replies get a cancel, both sent through the header.
 */
package gov.velvetro.controls.acnet;

import gov.velvetro.controls.daq.util.Signaler;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This class reads packets from the DatagramSocket and sorts them by type: request, reply,
 * or other message.
 */
public class AcnetReadThread extends Thread implements Thread.UncaughtExceptionHandler {
    /**
     * Socket passed in by the constructor; run blocks on its receive whenever no packed messages
     * are pending.
     */
    DatagramSocket acnetSocket;
    /**
     * Packet for the current datagram, replaced before each receive. The record helpers and the
     * catch blocks read its address and length, so they describe the datagram being handled, even
     * while later messages packed in it are walked.
     */
    protected DatagramPacket dp;
    /**
     * Reply counts per source node, keyed by (trunk << 8) | node; trunk 0x0a and node 0x21 give
     * key 0x0a21. clearStatistics replaces these static maps with new ones rather than clearing
     * them.
     */
    private static HashMap<Integer, NodeMessageCounter> repliesMap = new HashMap<Integer, NodeMessageCounter>();
    /**
     * Replies whose task id matched no connection, or whose connection refused to queue them,
     * keyed the same way as repliesMap.
     */
    private static HashMap<Integer, NodeMessageCounter> repliesRefusedMap = new HashMap<Integer, NodeMessageCounter>();
    /**
     * Requests per destination task and source node. The key is the task name concatenated with
     * the decimal trunk/node key, so task TASK from key 2593 uses "TASK2593", and different tasks
     * on one node stay separate.
     */
    private static HashMap<String, NodeMessageCounter> requestsMap = new HashMap<String, NodeMessageCounter>();
    /**
     * Requests whose connection declined to queue them, keyed the same way as requestsMap.
     */
    private static HashMap<String, NodeMessageCounter> notQueuedRequestsMap = new HashMap<String, NodeMessageCounter>();
    /**
     * Requests addressed to a null destination task, per source node.
     */
    private static HashMap<Integer, NodeMessageCounter> nullTaskRequestorMap = new HashMap<Integer, NodeMessageCounter>();
    /**
     * Requests naming a task that has no connection here, per source node.
     */
    private static HashMap<Integer, NodeMessageCounter> noTaskRequestorMap = new HashMap<Integer, NodeMessageCounter>();
    /**
     * Zero-length datagrams from senders whose IP name maps to a known ACNET node, keyed by that
     * node's trunk/node.
     */
    private static HashMap<Integer, NodeMessageCounter> emptyMessageMap = new HashMap<Integer, NodeMessageCounter>();

    /**
     * Local debug switch set by setClassBugs. It only gates printPacket and the timeout message;
     * the other debug output is gated by Signaler.isClassBugs instead.
     */
    private static boolean classBugs = false;
    /**
     * Running totals that reportStatistics prints and clearStatistics zeroes. numPacketsRead
     * counts datagrams, including dropped ones. numMessagesRead counts messages that pass the
     * length checks, and can exceed it when datagrams carry several messages.
     */
    private static int numPacketsRead = 0, numMessagesRead = 0, numZeroLenPackets = 0, numBadBufferLength = 0;
    private static String lastBadBufferLength = null;
    /**
     * Datagrams longer than the message length in their first header, which run then splits into
     * several messages.
     */
    private static int numMultipleMessages = 0;
    private static String lastMultipleMessage = null, lastMultipleMessagePart = null;
    private static int numUnknownHeaderMultipleMessage = 0;
    private static String lastUnknownHeaderMultipleMessage = null;
    /**
     * numNotLocalDestination counts messages dropped because they were neither multicast nor
     * addressed to localTrunk/localNode.
     */
    private static int numNotLocalDestination = 0, numMulticastDestination = 0;
    private static String lastNotLocalDestination = null;
    private static int numReadNoHeader = 0, numReadZero = 0;
    /**
     * Time of the last clearStatistics call; it stays null until the first clear, and the report
     * leaves it out while null.
     */
    private static Date lastClearedStatistics;
    /**
     * The last-event texts hold a one-line description of the most recent occurrence of each kind,
     * with sender address and time, and stay null until one happens.
     */
    private static String lastReadNoHeader = null, lastReadZeroLength = null,
            lastInterruptedIOException = null, lastIOException = null;
    private static String lastException = null;
    private static String lastNoTaskHeader = null, lastNullTask = null, lastSpuriousReply = null;
    private static String lastMoreMessage = null;
    private static int numMultipleMessageTruncated = 0;
    private static String lastMultipleMessageTruncated = null;
    private static String lastBadMultipleMessage = null;
    private static String lastTruncatedMessageLength = null;

    private static int numBadMultipleMessage = 0, numTruncatedMessageLength = 0;

    /**
     * Accumulates one entry per non-local message. Once it passes 10000 characters it is mailed
     * and restarted with a cleared stamp.
     */
    private static StringBuffer allNotLocalDestination = new StringBuffer();
    /**
     * Each millis/longest pair keeps the worst elapsed time, in ms since the datagram arrived
     * (tNow), at which that kind of event was recorded, along with its description.
     * clearStatistics leaves these pairs untouched, so worst cases survive a clear.
     */
    private static long numIOExceptionsMillis = 0L;
    private static String longestIOExceptionsMillis = null;
    private static long lastExceptionMillis = 0L;
    private static String longestExceptionMillis = null;
    private static long lastInterruptedIOExceptionMillis = 0L;
    private static String longestInterruptedIOExceptionMillis = null;

    private static long lastMultipleMessagePartMillis = 0L;
    private static String longestMultipleMessagePartMillis = null;
    private static long numBadBufferLengthMillis = 0L;
    private static String longestBadBufferLengthMillis = null;
    private static long numBadMultipleMessageMillis = 0L;
    private static String longestBadMultipleMessageMillis = null;
    private static long numMultipleMessageMillis = 0L;
    private static String longestMultipleMessageMillis = null;
    private static long numMultipleMessageTruncatedMilis = 0L;
    private static String longestMultipleMessageTruncatedMilis = null;
    private static long numReadNoHeaderMillis = 0L;
    private static String longestReadNoHeaderMillis = null;
    private static long numReadZeroMillis = 0L;
    private static String longestReadZeroMillis = null;
    private static long numTruncatedMessageLengthMillis = 0L;
    private static String longestTruncatedMessageLengthMillis = null;
    private static long numNotLocalDestinationMillis = 0L;
    private static String longestNotLocalDestinationMillis = null;
    private static long numPacketsTruncatedMillis = 0L;
    private static String longestPacketsTruncatedMillis = null;
    private static int numPacketsTruncated = 0;
    private static String lastTruncatedHeader;
    private static int numSpuriousReplies = 0;
    private static int numIOExceptions = 0;
    private static int numNoTaskFound = 0, numNullTask = 0;
    /**
     * Worst time from one receive to the start of the next, which spans handling a datagram and
     * every message packed in it. It is only sampled when no packed messages remain.
     */
    private static long longestAcnetReadMillis = 0L;
    private static String longestAcnetRead = null;

    /**
     * Size of both the receive buffer and the copy used to walk packed messages; a receive fills
     * at most this many bytes.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * Local node address, loaded when run starts and used to drop messages meant for other nodes.
     */
    private static int localTrunk = 0, localNode = 0;

    /**
     * Only stores the socket and names the thread; reading begins when the thread is started and
     * run executes.
     */
    public AcnetReadThread(DatagramSocket socket) {
        acnetSocket = socket;
        setName("AcnetReadThread");
    }

    /**
     * Handles datagrams under 18 bytes, which are too short for a header. An empty datagram is
     * matched to an ACNET node through the sender's host name and counted per node in
     * emptyMessageMap; if the name is unknown, it is only described in lastReadZeroLength. A
     * datagram of 1 to 17 bytes counts as a read with no header. The hdr argument is not read.
     */
    private void recordShortPacket(AcnetHeader hdr, long tNow, DatagramPacket dp) {
        Integer trunkNodeKey = null;
        NodeMessageCounter nmc = null;

        if (dp.getLength() == 0) {
            numReadZero++;
            InetAddress inet = dp.getAddress();
            // getHostName may perform a reverse name lookup and block, and the elapsed time
            // recorded below includes that wait.
            String nodeAddress = inet.getHostName();
            String nodeName = AcnetNodeTables.getAcnetFromIPName(nodeAddress);

            if (nodeName == null) {
                lastReadZeroLength = "addr: " + dp.getAddress() + ", nodeAddress: " + nodeAddress + ", at: " + new Date();
                if ((System.currentTimeMillis() - tNow) > numReadZeroMillis) {
                    numReadZeroMillis = (System.currentTimeMillis() - tNow);
                    longestReadZeroMillis = lastReadZeroLength + ", millis: " + numReadZeroMillis;
                }
                return;
            }

            // Element 0 is used as the trunk and element 1 as the node, giving the same key layout
            // run builds from headers.
            short[] nodeTrunk = AcnetNodeTables.getTrunkNode(nodeName);

            // Trunk 0x0a and node 0x21 give (0x0a << 8) | 0x21 = 0x0a21; masking each byte with
            // 0xff keeps a negative short from spilling into the other byte.
            trunkNodeKey = new Integer(((0xff & nodeTrunk[0]) << 8) | (0xff & nodeTrunk[1]));
            nmc = emptyMessageMap.get(trunkNodeKey);
            if (nmc == null) {
                nmc = new NodeMessageCounter(nodeName, trunkNodeKey);
                emptyMessageMap.put(trunkNodeKey, nmc);
            }
            // Counters are created on first sight of a node and then incremented in place.
            nmc.nodeCount++;
            if ((System.currentTimeMillis() - tNow) > numReadZeroMillis) {
                numReadZeroMillis = (System.currentTimeMillis() - tNow);
                longestReadZeroMillis = lastReadZeroLength + ", millis: " + numReadZeroMillis;
            }
        } else {
            // 1 to 17 bytes is not enough for the 18-byte header, so the datagram is only counted
            // and described.
            numReadNoHeader++;
            lastReadNoHeader = "addr: " + dp.getAddress() + ", len: " + dp.getLength() + ", at: " + new Date();
            if ((System.currentTimeMillis() - tNow) > numReadNoHeaderMillis) {
                numReadNoHeaderMillis = (System.currentTimeMillis() - tNow);
                longestReadNoHeaderMillis = lastReadNoHeader + ", millis: " + numReadNoHeaderMillis;
            }
        }
    }

    /**
     * Debug record for the first split of a multi-message datagram. run calls it only when
     * Signaler.isClassBugs is on. It prints the split point and keeps lastMultipleMessage, which
     * recordBadMultipleMessage later copies into its snapshot.
     */
    private void recordMultipleMessage(AcnetHeader hdr, long tNow, int moreOffset, int lengthRemaining) {
        System.out.println("MULT: numMultipleMessages: " + numMultipleMessages + ", dp.getLength(): " + dp.getLength() + ", nextOffset: " + moreOffset + ", lengthRemaining: " + lengthRemaining + "\r\nFirstMultiple: " + hdr);
        // Uses the dp field, which still holds the datagram being split.
        lastMultipleMessage = "addr: " + dp.getAddress() + ", len: " + dp.getLength() + "\r\n\t" + hdr.toString() + ", at: " + new Date();
        if ((System.currentTimeMillis() - tNow) > numMultipleMessageMillis) {
            numMultipleMessageMillis = (System.currentTimeMillis() - tNow);
            longestMultipleMessageMillis = lastMultipleMessage + ", millis: " + numMultipleMessageMillis;
        }
    }

    /**
     * Records a datagram that is longer than its header's message length and also longer than
     * BUFFER_SIZE; run drops the datagram without delivering any of it.
     */
    private void recordBadLength(AcnetHeader hdr, long tNow) {
        numBadBufferLength++;
        lastBadBufferLength = "addr: " + dp.getAddress() + ", len: " + dp.getLength() + "\r\n\t" + hdr.toString() + ", at: " + new Date();
        if ((System.currentTimeMillis() - tNow) > numBadBufferLengthMillis) {
            numBadBufferLengthMillis = (System.currentTimeMillis() - tNow);
            longestBadBufferLengthMillis = lastBadBufferLength + ", millis: " + numBadBufferLengthMillis;
        }
    }

    /**
     * Records a datagram shorter than the message length its header claims, for example 30 bytes
     * received for a header saying 40. run drops it without delivering anything.
     */
    private void recordTruncatedMessage(AcnetHeader hdr, long tNow) {
        numTruncatedMessageLength++;
        lastTruncatedMessageLength = "addr: " + dp.getAddress() + ", len: " + dp.getLength() + "\r\n\t" + hdr.toString() + ", at: " + new Date();
        if ((System.currentTimeMillis() - tNow) > numTruncatedMessageLengthMillis) {
            numTruncatedMessageLengthMillis = (System.currentTimeMillis() - tNow);
            longestTruncatedMessageLengthMillis = lastTruncatedMessageLength + ", millis: " + numTruncatedMessageLengthMillis;
        }
    }

    /**
     * Records leftover bytes after a packed message that are too few for another 18-byte header.
     * For example, a 100-byte datagram whose first message is 90 bytes leaves 10. The snapshot
     * includes the last split debug records, so the preceding messages can be seen.
     */
    private void recordBadMultipleMessage(AcnetHeader hdr, long tNow, DatagramPacket dp, int dplen, int moreOffset, int lengthRemaining) {
        numBadMultipleMessage++;

        lastBadMultipleMessage = "addr: " + dp.getAddress() + ", dplen: " + dplen
                + ", offset: " + moreOffset
                + ", lengthRemaining: " + lengthRemaining
                + ", len: " + dp.getLength()
                + "\r\n\t\thdr:" + hdr
                + " at: " + new Date()
                + "\r\n\t\tlastMultipleMessage: " + lastMultipleMessage
                + "\r\n\t\tlastMultipleMessagePart: " + lastMultipleMessagePart
                + "\r\n\t\t";
        if ((System.currentTimeMillis() - tNow) > numBadMultipleMessageMillis) {
            numBadMultipleMessageMillis = (System.currentTimeMillis() - tNow);
            longestBadMultipleMessageMillis = lastBadMultipleMessage + ", millis: " + numBadMultipleMessageMillis;
        }
        // Console output is printed only with the global Signaler debug flag; the counters and
        // snapshot are always updated.
        if (Signaler.isClassBugs()) {
            System.out.println("MULT: numBadMultipleMessage: " + numBadMultipleMessage
                    + ", lengthRemaining: " + lengthRemaining
                    + "\r\nhdr: " + hdr);
        }

    }

    /**
     * Debug print of a datagram's addresses and header. The trunk/node values are masked with
     * 0xffff so a negative value prints as at most four hex digits rather than eight.
     */
    private void printPacket(AcnetHeader hdr, DatagramPacket dp) {
        System.out.println("Datagram read, addr: " + dp.getAddress()
                + ", len: " + dp.getLength()
                + ", sourceTrunkNode: " + Integer.toHexString(0xffff & hdr.getSourceTrunkNode())
                + ", destinationTrunkNode: " + Integer.toHexString(0xffff & hdr.getDestinationTrunkNode())
                + ", isMDst: " + hdr.isMulticastDestination()
                + "\r\n\t" + hdr.toString());
    }

    /**
     * Records a packed message whose header claims more bytes than remain, for example a header
     * length of 80 with 60 bytes left; run then stops walking the datagram.
     */
    private void recordMultipleMessageTruncated(AcnetHeader hdr, long tNow, int dplen, int moreOffset, int lengthRemaining) {
        numMultipleMessageTruncated++;

        lastMultipleMessageTruncated = "addr: " + dp.getAddress() + ", dplen: " + dplen
                + ", offset: " + moreOffset
                + ", lengthRemaining: " + lengthRemaining
                + ", len: " + dp.getLength()
                + "\r\n\t\thdr: " + hdr
                + ", at: " + new Date();
        if ((System.currentTimeMillis() - tNow) > numMultipleMessageTruncatedMilis) {
            numMultipleMessageTruncatedMilis = (System.currentTimeMillis() - tNow);
            longestMultipleMessageTruncatedMilis = lastMultipleMessageTruncated + ", millis: " + numMultipleMessageTruncatedMilis;
        }

        // Unlike the other record helpers, this one prints every time, whatever the debug flags.
        System.out.println("MULT: numMultipleMessageTruncated: " + numMultipleMessageTruncated
                + ", lengthRemaining: " + lengthRemaining
                + "\r\nhdr: " + hdr);
    }

	/**
	 * Only returns after an IOException arrives while AcnetUtility.acnetUp() is false. Each pass
	 * yields at most one message, taken either from a freshly received datagram or from the saved
	 * copy when more is set. A message that passes the length and destination checks is routed:
	 * replies by task id, requests by destination name. Exceptions thrown while handling one
	 * message are caught and recorded, and the loop goes on.
	 */
	@Override
	public void run() {
		// Points at the receive buffer, since dp.getData returns the array the packet was built
		// on. Each packed message is later copied to offset 0 of this same array before parsing,
		// so the received bytes get overwritten while a split datagram is walked.
		byte[] acnetBuffer = null;
		// Holds a full copy of a multi-message datagram, so its later messages survive while
		// acnetBuffer is overwritten.
		byte[] acnetMultipleBuffer = new byte[BUFFER_SIZE];
		AcnetHeader acnetHeader = null;
		// dplen is the length of the message now being handled; lengthRemaining is the byte count
		// left after it in a split datagram.
		int dplen = 0, lengthRemaining = 0;
		AcnetConnection acn = null;
		byte[] buffer = new byte[BUFFER_SIZE];

		// more stays set while packed messages remain in acnetMultipleBuffer, and is cleared
		// whenever the next pass should read a new datagram; moreOffset is where the next packed
		// message starts.
		boolean more = false, dumpNext = false;
		int moreOffset = 0;
		// Copied into static ints once per run, so later changes to the node tables are not seen
		// by this thread.
		localTrunk = AcnetNodeTables.getLocalTrunk();
		localNode = AcnetNodeTables.getLocalNode();
		NodeMessageCounter nmc = null;
		Integer trunkNodeKey = null;

		// tNow marks when the current datagram arrived; every elapsed-time statistic is measured
		// from it.
		long tNow = System.currentTimeMillis();
		while (true) {
			try {
				if (more == false) {
					// Sampled only before a new receive, so the measured time covers every message
					// of the previous datagram.
					if ((System.currentTimeMillis() - tNow) > longestAcnetReadMillis) {
						longestAcnetReadMillis = System.currentTimeMillis() - tNow;
						longestAcnetRead = "longestAcnetReadMillis: " + longestAcnetReadMillis
								+ ", at: " + new Date(tNow)
								+ ", lastHdr: " + acnetHeader
								+ ", lastACN: " + acn;
					}
					// A new packet over the same buffer restores the full usable length, which the
					// previous receive had shrunk to that datagram's size.
					dp = new DatagramPacket(buffer, buffer.length);
					acnetSocket.receive(dp);
					tNow = System.currentTimeMillis();

					// While the daemon connection runs, each pair of bytes in the first 18 is
					// exchanged in place, reversing the byte order of the nine 16-bit header words
					// before parsing. Shorter datagrams are left as they are.
					if (AcnetDaemonConnection.daemonIsRunning()) {
						byte[] inBuf = dp.getData();
						if (dp.getLength() >= 18) {
							// swap bytes in the 18-byte network header
							for (int ii = 0; ii < 18; ii += 2) {
								byte tmp = inBuf[ii];
								inBuf[ii] = inBuf[ii + 1];
								inBuf[ii + 1] = tmp;
							}
						}
					}

					// Counted before any length check, so rejected datagrams are included.
					numPacketsRead++;

					// Resets split state for the newly read datagram.
					moreOffset = 0;
					lengthRemaining = 0;
					dplen = dp.getLength();
					// Under 18 bytes cannot hold a header; acnetHeader still refers to the
					// previous message at this point.
					if (dplen < 18) {
						recordShortPacket(acnetHeader, tNow, dp);
						continue;
					}
					acnetBuffer = dp.getData();
					acnetHeader = new AcnetHeader(acnetBuffer);

                    if (classBugs && !acnetHeader.isMulticastDestination()) {
                        printPacket(acnetHeader, dp);
                    }
                    // The source key is computed only when a new datagram is read, so messages
                    // packed after the first are counted under this same key.
                    trunkNodeKey = new Integer(((0xff & acnetHeader.getSourceTrunk()) << 8) | (0xff & acnetHeader.getSourceNode()));
                    // The datagram and header lengths disagree: a shorter datagram is a truncated
                    // message, and a longer one carries more messages after the first.
                    if (dplen != acnetHeader.getMessageLength()) {
                        if (dplen <= acnetHeader.getMessageLength()) {
                            recordTruncatedMessage(acnetHeader, tNow);
                            continue;
                        }
                        // Guards the whole-datagram copy into acnetMultipleBuffer, which holds
                        // BUFFER_SIZE bytes.
                        if (dplen > BUFFER_SIZE) {
                            recordBadLength(acnetHeader, tNow);
                            continue;
                        }
                        // Starts a split: the whole datagram is copied aside and the first message
                        // becomes current. A 100-byte datagram whose header says 40 gives dplen
                        // 40, moreOffset 40 and lengthRemaining 60, and the 40-byte message is
                        // handled on this same pass.
                        more = true;
                        System.arraycopy(acnetBuffer, 0, acnetMultipleBuffer, 0, dp.getLength());
                        lengthRemaining = dplen;
                        dplen = acnetHeader.getMessageLength();
                        moreOffset = dplen;
                        lengthRemaining -= dplen;
                        numMultipleMessages++;
                        // The split is counted either way; only the debug record depends on the
                        // flag.
                        if (Signaler.isClassBugs()) {
                            recordMultipleMessage(acnetHeader, tNow, moreOffset, lengthRemaining);
                        }

                    }
				} else {
					// Walking a split datagram: fewer than 18 bytes left cannot be a header, so
					// the rest is discarded and the next pass reads a new datagram.
					if (lengthRemaining < 18) {
						recordBadMultipleMessage(acnetHeader, tNow, dp, dplen, moreOffset, lengthRemaining);
						more = false;
						continue;
					}

					// Copies everything left, from moreOffset on, to the start of acnetBuffer so
					// the next message parses as if it had arrived alone. With 60 bytes left at
					// offset 40, bytes 40..99 move to 0..59.
					System.arraycopy(acnetMultipleBuffer, moreOffset, acnetBuffer, 0, lengthRemaining);
					acnetHeader = new AcnetHeader(acnetBuffer);
					if (Signaler.isClassBugs()) {
						System.out.println("MULT next: " + acnetHeader);
					}
					// From here on dplen is the packed message's own length, not the datagram's.
					dplen = acnetHeader.getMessageLength();

					// The next header claims more than remains, for example 80 with 60 left; the
					// rest of the datagram is abandoned.
					if (lengthRemaining < acnetHeader.getMessageLength()) {
						recordMultipleMessageTruncated(acnetHeader, tNow, dplen, moreOffset, lengthRemaining);
						more = false;
						continue;
					}

					// Part-by-part debug snapshot, also copied into lastBadMultipleMessage if the
					// split later fails.
					if (Signaler.isClassBugs()) {
						lastMultipleMessagePart = "addr: " + dp.getAddress() + ", dplen: " + dplen
								+ ", more: " + more
								+ ", offset: " + moreOffset
								+ ", lengthRemaining: " + lengthRemaining
								+ ", len: " + dp.getLength()
								+ "\r\n\t\thdr: " + acnetHeader
								+ ", at: " + new Date();
						if ((System.currentTimeMillis() - tNow) > lastMultipleMessagePartMillis) {
							lastMultipleMessagePartMillis = (System.currentTimeMillis() - tNow);
							longestMultipleMessagePartMillis = lastMultipleMessagePart + ", millis: " + lastMultipleMessagePartMillis;
						}

                    }
                    // Advances past this message. A 30-byte message moves offset 40 to 70 and cuts
                    // 60 remaining to 30. A final 30-byte message then brings remaining to 0 and
                    // clears more, so the next pass reads a new datagram.
                    moreOffset += dplen;
                    lengthRemaining -= dplen;
                    if (lengthRemaining <= 0) {
                        more = false;
                    }
                }

                dumpNext = false;
                int acnetLength;

                // A header whose message length is under 18 cannot even hold itself, and a length
                // of 0 is only counted. A 40-byte datagram whose header says 0 reaches here
                // through the split path with dplen 0. Either way, more is cleared so the rest of
                // the datagram is dropped.
                if (dplen < 18) {
                    if (dplen == 0) {
                        numZeroLenPackets++;
                    } else {
                        numPacketsTruncated++;
                        lastTruncatedHeader = "addr: " + dp.getAddress() + ", dplen: " + dplen
                                + ", more: " + more
                                + ", nextOffset: " + moreOffset
                                + ", lengthRemaining: " + lengthRemaining
                                + ", len: " + dp.getLength()
                                + "\r\n\thdr: " + acnetHeader
                                + ", at: " + new Date()
                                + "\r\n\t\t" + dumpMessage(dp.getData(), dp.getLength(), moreOffset, acnetMultipleBuffer);
                        if ((System.currentTimeMillis() - tNow) > numPacketsTruncatedMillis) {
                            numPacketsTruncatedMillis = (System.currentTimeMillis() - tNow);
                            longestPacketsTruncatedMillis = lastTruncatedHeader + ", millis: " + numPacketsTruncatedMillis;
                        }
                        if (more && Signaler.isClassBugs()) {
                            System.out.println("MULT: numPacketsTruncated: " + numPacketsTruncated + ", dplen: " + dplen
                                    + "\r\nhdr: " + acnetHeader);
                        }
                    }
                    more = false;
                    continue;
                }
                // A message shorter than its header's length is recorded with a hex dump, and the
                // rest of its datagram is dropped.
                if (dplen < (acnetLength = acnetHeader.getMessageLength())) {
                    numPacketsTruncated++;
                    lastTruncatedHeader = "addr: " + dp.getAddress() + ", dplen: " + dplen
                            + ", more: " + more
                            + ", nextOffset: " + moreOffset
                            + ", lengthRemaining: " + lengthRemaining
                            + ", len: " + dp.getLength()
                            + "\r\n\thdr: " + acnetHeader
                            + ", at: " + new Date()
                            + "\r\n\t\t" + dumpMessage(dp.getData(), dp.getLength(), moreOffset, acnetMultipleBuffer);
                    if ((System.currentTimeMillis() - tNow) > numPacketsTruncatedMillis) {
                        numPacketsTruncatedMillis = (System.currentTimeMillis() - tNow);
                        longestPacketsTruncatedMillis = lastTruncatedHeader + ", millis: " + numPacketsTruncatedMillis;
                    }
                    if (more && Signaler.isClassBugs()) {
                        System.out.println("MULT: numPacketsTruncated: " + numPacketsTruncated + ", dplen: " + dplen
                                + "\r\nhdr: " + acnetHeader);
                    }
                    more = false;
                    continue;
                }
                // Counted before the destination check, so non-local messages are included.
                numMessagesRead++;
                // Strips the 18-byte header: connections receive the payload length, so a 40-byte
                // message passes 22.
                acnetLength -= 18;

				// Messages neither multicast nor addressed to this node are logged, and the rest
				// of their datagram is skipped.
				if (acnetHeader.isMulticastDestination() == false
						&& acnetHeader.isLocalDestination(localTrunk, localNode) == false) {
					numNotLocalDestination++;
					if (more && Signaler.isClassBugs()) {
						System.out.println("MULT: numNotLocalDestination: " + numNotLocalDestination
								+ "\r\nhdr: " + acnetHeader);
					}
					lastNotLocalDestination = "addr: " + dp.getAddress() + ", dplen: " + dplen
							+ ", more: " + more
							+ ", nextOffset: " + moreOffset
							+ ", lengthRemaining: " + lengthRemaining
							+ ", len: " + dp.getLength()
							+ "\r\n\thdr: " + acnetHeader.toString()
							+ " at: " + new Date();
					if ((System.currentTimeMillis() - tNow) > numNotLocalDestinationMillis) {
						numNotLocalDestinationMillis = (System.currentTimeMillis() - tNow);
						longestNotLocalDestinationMillis = lastNotLocalDestination
								+ ", millis: " + numNotLocalDestinationMillis;
					}
					allNotLocalDestination.append("\r\n\t\t" + lastNotLocalDestination);
					if (allNotLocalDestination.length() > 10000) {
						// Mailing and restarting once the log passes 10000 characters keeps it
						// bounded.
						Monitor.alertEngineMail("AcnetReadThread", allNotLocalDestination.toString());
						allNotLocalDestination = new StringBuffer();
						allNotLocalDestination.append("cleared: " + new Date());
					}
					// The hex dump is added only to the single last record, after that record was
					// appended to the accumulated log.
					lastNotLocalDestination += "\r\n\t\t" + dumpMessage(dp.getData(), dp.getLength(), moreOffset, acnetMultipleBuffer);
					more = false;
					continue;
				}
				// Replies are counted per source node first, then routed to the connection
				// registered under the header's task id.
				if (acnetHeader.isReply()) {
					nmc = repliesMap.get(trunkNodeKey);
					if (nmc == null) {
						nmc = new NodeMessageCounter(acnetHeader);
						repliesMap.put(trunkNodeKey, nmc);
					}
					nmc.nodeCount++;

					acn = AcnetConnection.getAcnetConnection(acnetHeader.getTaskId());

					// With no connection, or a connection that refuses the reply, the reply is
					// counted as spurious and tallied per node in repliesRefusedMap.
					if (acn == null || !acn.connectionQueueReply(acnetHeader, acnetBuffer, acnetLength)) {
						numSpuriousReplies++;
						lastSpuriousReply = acnetHeader.toString() + ", at: " + new Date();

						nmc = repliesRefusedMap.get(trunkNodeKey);
						if (nmc == null) {
							nmc = new NodeMessageCounter(acnetHeader);
							repliesRefusedMap.put(trunkNodeKey, nmc);
						}
						nmc.nodeCount++;
						if (acnetHeader.isMult()) {
							// A cancel is sent back through the header only when its isMult flag
							// is set; other spurious replies get no answer.
							acnetHeader.sendCancel((byte) 0);
						}
					}
				} else {
					// Requests are routed by the destination task name in the header.
					acn = AcnetConnection.getAcnetConnection(acnetHeader.getDestinationName());
					if (acn == null) {
						// A null destination and an unknown task name are tallied separately; only
						// the unknown-name case keeps a last-event text.
						if (acnetHeader.isDestinationNull()) {
							numNullTask++;
							nmc = nullTaskRequestorMap.get(trunkNodeKey);
							if (nmc == null) {
								nmc = new NodeMessageCounter(acnetHeader);
								nullTaskRequestorMap.put(trunkNodeKey, nmc);
							}
							nmc.nodeCount++;
						} else {
							numNoTaskFound++;

							lastNoTaskHeader = acnetHeader.toString() + ", at: " + new Date() + " for: " + acnetHeader.getDestinationName();
							nmc = noTaskRequestorMap.get(trunkNodeKey);
							if (nmc == null) {
								nmc = new NodeMessageCounter(acnetHeader);
								noTaskRequestorMap.put(trunkNodeKey, nmc);
							}
							nmc.nodeCount++;
						}

						// Both unmatched cases answer the requester with
						// sendRefusedReplyStatus(-8447).
						acnetHeader.sendRefusedReplyStatus(-8447);
					} else {
						// The key is the task name plus the decimal node key. A new counter's
						// display name becomes task:node, such as TASK:0xa21 when the node has no
						// name.
						nmc = requestsMap.get(acn.getTaskName() + trunkNodeKey);
						if (nmc == null) {
							nmc = new NodeMessageCounter(acnetHeader);
							nmc.nodeName = acn.getTaskName() + ":" + nmc.nodeName;
							requestsMap.put(acn.getTaskName() + trunkNodeKey, nmc);
						}
						nmc.nodeCount++;

						// A request the connection declines to queue is counted again in
						// notQueuedRequestsMap; no refusal is sent from here.
						if (!acn.connectionQueueRequest(acnetHeader, acnetBuffer, acnetLength)) {
							nmc = notQueuedRequestsMap.get(acn.getTaskName() + trunkNodeKey);
							if (nmc == null) {
								nmc = new NodeMessageCounter(acnetHeader);
								nmc.nodeName = acn.getTaskName() + ":" + nmc.nodeName;
								notQueuedRequestsMap.put(acn.getTaskName() + trunkNodeKey, nmc);
							}
							nmc.nodeCount++;
						}
					}
				}
			} catch (InterruptedIOException e) {
				// Receive timeouts arrive here, since SocketTimeoutException is an
				// InterruptedIOException; this catch must precede the IOException one. The state
				// is recorded and the loop continues with more unchanged.
				lastInterruptedIOException = e.toString() + ", at: " + new Date()
						+ "\r\n\taddr: " + dp.getAddress() + ", dplen: " + dplen
						+ ", more: " + more
						+ ", moreOffset: " + moreOffset
						+ ", lengthRemaining: " + lengthRemaining
						+ ", len: " + dp.getLength();
				System.out.println("InterruptedIOException " + e);
				if ((System.currentTimeMillis() - tNow) > lastInterruptedIOExceptionMillis) {
					lastInterruptedIOExceptionMillis = (System.currentTimeMillis() - tNow);
					longestInterruptedIOExceptionMillis = lastInterruptedIOException
							+ ", millis: " + lastInterruptedIOExceptionMillis;
				}
				// The timeout notice prints only with the local debug switch.
				if (classBugs) {
					System.out.println("AcnetRead: let's check for timeouts");
				}
			} catch (IOException e) {
				// Other I/O failures are counted and described, and the thread keeps receiving
				// unless ACNET is reported down.
				numIOExceptions++;
				lastIOException = e.toString() + ", at: " + new Date()
						+ "\r\n\taddr: " + dp.getAddress() + ", dplen: " + dplen
						+ ", more: " + more
						+ ", moreOffset: " + moreOffset
						+ ", lengthRemaining: " + lengthRemaining
						+ ", len: " + dp.getLength();

				if ((System.currentTimeMillis() - tNow) > numIOExceptionsMillis) {
					numIOExceptionsMillis = (System.currentTimeMillis() - tNow);
					longestIOExceptionsMillis = lastIOException + ", millis: " + numIOExceptionsMillis;
				}
				// This is the loop's only exit: with ACNET down, the thread ends instead of
				// spinning on a dead socket.
				if (!AcnetUtility.acnetUp()) {
					System.out.println("AcnetReadThread stopping");
					return;
				}
			} catch (Exception e) {
				// Any other exception is recorded with the split state, and its stack trace is
				// printed; the loop then continues.
				lastException = e.toString() + ", at: " + new Date()
						+ "\r\n\taddr: " + dp.getAddress() + ", dplen: " + dplen
						+ ", more: " + more
						+ ", moreOffset: " + moreOffset
						+ ", lengthRemaining: " + lengthRemaining
						+ ", len: " + dp.getLength();

				if ((System.currentTimeMillis() - tNow) > lastExceptionMillis) {
					lastExceptionMillis = (System.currentTimeMillis() - tNow);
					longestExceptionMillis = lastException + ", millis: " + lastExceptionMillis;
				}
				e.printStackTrace();
				System.out.println("Exception " + e);
			}
		}
	}

	/**
	 * Handler for a Throwable escaping a thread it is registered on. It does nothing once ACNET is
	 * down; otherwise it prints the thread, the throwable and the JVM memory figures, then shuts
	 * ACNET down.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		if (!AcnetUtility.acnetUp()) {
			return;
		}
		System.out.println("*************** AcnetReadThread.uncaughtException, will shutdown ACNET *************");
		System.out.println("Thread: " + thread + ", throwable: " + throwable);
		System.out.println("Free Memory: " + Runtime.getRuntime().freeMemory());
		System.out.println("Total Memory: " + Runtime.getRuntime().totalMemory());
		System.out.println("Max Memory: " + Runtime.getRuntime().maxMemory());
		AcnetUtility.shutDownAcnet();
	}

	/**
	 * Builds a hex dump for diagnostics, cut off after the last nonzero byte among the first
	 * maxlen. Rows hold 32 bytes and begin with their offset, so a last nonzero byte at 35 gives
	 * rows 0: and 32:. An all-zero buffer still prints byte 0.
	 */
	public String dumpMessage(byte[] msg, int maxlen, int moreOffset, byte[] acnetMultipleBuffer) {
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("msgSize: " + maxlen);

		int lastNonZero = 0;

		byte[] dumpMsg = msg;
		// A nonzero moreOffset means a split is under way, so the saved whole-datagram copy is
		// dumped, since msg then holds moved bytes.
		if (moreOffset != 0) {
			dumpMsg = acnetMultipleBuffer;
		}
		// Scans forward over all maxlen bytes, so lastNonZero ends as the highest nonzero index.
		for (int ii = 0; ii < maxlen; ii++) {
			if (dumpMsg[ii] != 0) {
				lastNonZero = ii;
			}
		}
		// The bound is inclusive, so the last nonzero byte itself is printed.
		for (int ii = 0; ii <= lastNonZero; ii++) {
			if (ii % 32 == 0) {
				returnBuffer.append("\r\n\t" + ii + ": ");
			}
			// create an integer out of the unsigned byte value so we get
			// the full 8 bits and not just sign-extended bits, which make
			// negative numbers for values 127 < x < 256.
			returnBuffer.append(Integer.toHexString(0x000000FF & dumpMsg[ii]) + " ");
		}
		return returnBuffer.toString();
	}

	/**
	 * Switches the local debug flag; the printed message is fixed and does not show the new value.
	 */
	public static void setClassBugs(boolean onOff) {
		System.out.println("AcnetReadThread, toggle AcnetIPHeader for multicast messages");
		classBugs = onOff;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Datagrams read since the last clear, including those later dropped.
	 */
	public static int getTotalPacketsRead() {
		return numPacketsRead;
	}

	/**
	 * Requests for a task with no connection here since the last clear; null-destination requests
	 * are counted separately.
	 */
	public static int getTotalNoTaskFound() {
		return numNoTaskFound;
	}

	/**
	 * Zeroes the counts, nulls the last-event texts and swaps in new per-node maps. The worst-time
	 * pairs and longestAcnetRead are kept.
	 */
	public static void clearStatistics() {
		// Stamped first so the report shows when the counts restarted.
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
		// A fresh empty buffer, so the report omits the accumulated log until the next non-local
		// message.
		allNotLocalDestination = new StringBuffer();

		lastException = null;
		lastIOException = null;
		lastInterruptedIOException = null;

		// New maps drop every per-node counter; the next message from a node creates a fresh one.
		repliesMap = new HashMap<Integer, NodeMessageCounter>();
		repliesRefusedMap = new HashMap<Integer, NodeMessageCounter>();
		requestsMap = new HashMap<String, NodeMessageCounter>();
		notQueuedRequestsMap = new HashMap<String, NodeMessageCounter>();
		nullTaskRequestorMap = new HashMap<Integer, NodeMessageCounter>();
		noTaskRequestorMap = new HashMap<Integer, NodeMessageCounter>();
		emptyMessageMap = new HashMap<Integer, NodeMessageCounter>();
	}

	/**
	 * Builds a text report in which each scalar appears only when it is nonzero or non-null,
	 * followed by per-node tables sorted by name. Five of the seven tables print four name/count
	 * pairs per row, the two request tables print three, and NotQueuedRequests appears only when
	 * it has entries.
	 */
	public static String reportStatistics() {
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nAcnetReadThread statistics:");
		// The null checks keep never-set values out of the report rather than printing null.
		if (lastClearedStatistics != null) {
			returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numPacketsRead != 0) {
			returnBuffer.append("\r\n\tnumPacketsRead: " + numPacketsRead);
		}
		if (numMessagesRead != 0) {
			returnBuffer.append("\r\n\tnumMessagesRead: " + numMessagesRead);
		}
		if (numZeroLenPackets != 0) {
			returnBuffer.append("\r\n\tnumZeroLenPackets: " + numZeroLenPackets);
		}
		if (numMultipleMessages != 0) {
			returnBuffer.append("\r\n\tnumMultipleMessages: " + numMultipleMessages);
		}
		if (numReadNoHeader != 0) {
			returnBuffer.append("\r\n\tnumReadNoHeader: " + numReadNoHeader);
		}
		if (numReadZero != 0) {
			returnBuffer.append("\r\n\tnumReadZero: " + numReadZero);
		}
		if (numIOExceptions != 0) {
			returnBuffer.append("\r\n\tnumIOExceptions: " + numIOExceptions);
		}
		if (numPacketsTruncated != 0) {
			returnBuffer.append("\r\n\tnumPacketsTruncated: " + numPacketsTruncated);
		}
		if (numSpuriousReplies != 0) {
			returnBuffer.append("\r\n\tnumSpuriousReplies: " + numSpuriousReplies);
		}
		if (numBadBufferLength != 0) {
			returnBuffer.append("\r\n\tnumBadBufferLength: " + numBadBufferLength);
		}
		if (lastBadBufferLength != null) {
			returnBuffer.append("\r\n\tlastBadBufferLength: " + lastBadBufferLength);
		}
		if (numBadMultipleMessage != 0) {
			returnBuffer.append("\r\n\tnumBadMultipleMessage: " + numBadMultipleMessage);
		}
		if (numNoTaskFound != 0) {
			returnBuffer.append("\r\n\tnumNoTaskFound: " + numNoTaskFound);
		}
		if (numNullTask != 0) {
			returnBuffer.append("\r\n\tnumNullTask: " + numNullTask);
		}
		if (numNotLocalDestination != 0) {
			returnBuffer.append("\r\n\tnumNotLocalDestination: " + numNotLocalDestination);
		}
		if (numTruncatedMessageLength != 0) {
			returnBuffer.append("\r\n\tnumTruncatedMessageLength: " + numTruncatedMessageLength);
		}

		if (lastSpuriousReply != null) {
			returnBuffer.append("\r\n\tlastSpuriousReply: " + lastSpuriousReply);
		}
		if (lastNullTask != null) {
			returnBuffer.append("\r\n\tlastNullTask: " + lastNullTask);
		}
		if (lastNoTaskHeader != null) {
			returnBuffer.append("\r\n\tlastNoTaskHeader: " + lastNoTaskHeader);
		}
		if (lastReadNoHeader != null) {
			returnBuffer.append("\r\n\tlastReadNoHeader: " + lastReadNoHeader);
		}
		if (lastReadZeroLength != null) {
			returnBuffer.append("\r\n\tlastReadZeroLength: " + lastReadZeroLength);
		}
		if (lastTruncatedHeader != null) {
			returnBuffer.append("\r\n\tlastTruncatedHeader: " + lastTruncatedHeader);
		}
		if (lastMultipleMessage != null) {
			returnBuffer.append("\r\n\tlastMultipleMessage: " + lastMultipleMessage);
		}
		if (lastMultipleMessagePart != null) {
			returnBuffer.append("\r\n\tlastMultipleMessagePart: " + lastMultipleMessagePart);
		}

		if (lastMoreMessage != null) {
			returnBuffer.append("\r\n\tlastMoreMessage: " + lastMoreMessage);
		}
		if (numUnknownHeaderMultipleMessage != 0) {
			returnBuffer.append("\r\n\tnumUnknownHeaderMultipleMessage: " + numUnknownHeaderMultipleMessage);
		}
		if (lastUnknownHeaderMultipleMessage != null) {
			returnBuffer.append("\r\n\tlastUnknownHeaderMultipleMessage: " + lastUnknownHeaderMultipleMessage);
		}
		if (lastBadMultipleMessage != null) {
			returnBuffer.append("\r\n\tlastBadMultipleMessage: " + lastBadMultipleMessage);
		}
		if (numMultipleMessageTruncated != 0) {
			returnBuffer.append("\r\n\tnumMultipleMessageTruncated: " + numMultipleMessageTruncated);
		}
		if (lastMultipleMessageTruncated != null) {
			returnBuffer.append("\r\n\tlastMultipleMessageTruncated: " + lastMultipleMessageTruncated);
		}
		if (lastTruncatedMessageLength != null) {
			returnBuffer.append("\r\n\tlastTruncatedMessageLength: " + lastTruncatedMessageLength);
		}
		if (lastNotLocalDestination != null) {
			returnBuffer.append("\r\n\tlastNotLocalDestination: " + lastNotLocalDestination);
		}
		if (allNotLocalDestination.length() != 0) {
			returnBuffer.append("\r\n\tallNotLocalDestination: " + allNotLocalDestination.toString());
		}
		if (numMulticastDestination != 0) {
			returnBuffer.append("\r\n\tnumMulticastDestination: " + numMulticastDestination);
		}
		if (lastException != null) {
			returnBuffer.append("\r\n\tlastException: " + lastException);
		}
		if (lastIOException != null) {
			returnBuffer.append("\r\n\tlastIOException: " + lastIOException);
		}
		if (lastInterruptedIOException != null) {
			returnBuffer.append("\r\n\tlastInterruptedIOException: " + lastInterruptedIOException);
		}
		if (longestAcnetRead != null) {
			returnBuffer.append("\r\n\tlongestAcnetRead: " + longestAcnetRead);
		}
		if (longestIOExceptionsMillis != null) {
			returnBuffer.append("\r\n\tlongestIOExceptionsMillis: " + longestIOExceptionsMillis);
		}
		if (longestExceptionMillis != null) {
			returnBuffer.append("\r\n\tlongestExceptionMillis: " + longestExceptionMillis);
		}
		if (longestInterruptedIOExceptionMillis != null) {
			returnBuffer.append("\r\n\tlongestInterruptedIOExceptionMillis: " + longestInterruptedIOExceptionMillis);
		}
		if (longestMultipleMessagePartMillis != null) {
			returnBuffer.append("\r\n\tlongestMultipleMessagePartMillis: " + longestMultipleMessagePartMillis);
		}
		if (longestBadBufferLengthMillis != null) {
			returnBuffer.append("\r\n\tlongestBadBufferLengthMillis: " + longestBadBufferLengthMillis);
		}
		if (longestBadMultipleMessageMillis != null) {
			returnBuffer.append("\r\n\tlongestBadMultipleMessageMillis: " + longestBadMultipleMessageMillis);
		}
		if (longestIOExceptionsMillis != null) {
			returnBuffer.append("\r\n\tlongestIOExceptionsMillis: " + longestIOExceptionsMillis);
		}
		if (longestMultipleMessageMillis != null) {
			returnBuffer.append("\r\n\tlongestMultipleMessageMillis: " + longestMultipleMessageMillis);
		}
		if (longestMultipleMessageTruncatedMilis != null) {
			returnBuffer.append("\r\n\tlongestMultipleMessageTruncatedMilis: " + longestMultipleMessageTruncatedMilis);
		}
		if (longestReadNoHeaderMillis != null) {
			returnBuffer.append("\r\n\tlongestReadNoHeaderMillis: " + longestReadNoHeaderMillis);
		}
		if (longestReadZeroMillis != null) {
			returnBuffer.append("\r\n\tlongestReadZeroMillis: " + longestReadZeroMillis);
		}
		if (longestTruncatedMessageLengthMillis != null) {
			returnBuffer.append("\r\n\tlongestTruncatedMessageLengthMillis: " + longestTruncatedMessageLengthMillis);
		}
		if (longestNotLocalDestinationMillis != null) {
			returnBuffer.append("\r\n\tlongestNotLocalDestinationMillis: " + longestNotLocalDestinationMillis);
		}
		if (longestPacketsTruncatedMillis != null) {
			returnBuffer.append("\r\n\tlongestPacketsTruncatedMillis: " + longestPacketsTruncatedMillis);
		}
		// The table blocks below share these locals and reset them for each table.
		Iterator<NodeMessageCounter> nodes;
		int ii;
		StringBuilder sb;
		Formatter fmt;
		// Re-keyed by node name so rows come out sorted. With 6 entries, ii % 4 starts new rows
		// before entries 0 and 4.
		nodes = getNodeTreeMap(nullTaskRequestorMap).values().iterator();
		ii = 0;
		sb = new StringBuilder("\r\nNullTaskRequestors:");
		fmt = new Formatter(sb);
		NodeMessageCounter next = null;
		while (nodes.hasNext()) {
			if (ii++ % 4 == 0) {
				fmt.format("\r\n\t");
			}
			next = nodes.next();
			// %-6s pads names to six characters and %9d right-aligns counts, so columns line up
			// across rows when names fit.
			fmt.format("%-6s\t%9d\t", next.nodeName, next.nodeCount);
		}
		returnBuffer.append(sb.toString());

		nodes = getNodeTreeMap(noTaskRequestorMap).values().iterator();
		ii = 0;
		sb = new StringBuilder("\r\nNoSuchTaskRequestors:");
		fmt = new Formatter(sb);
		NodeMessageCounter noTaskNext = null;
		while (nodes.hasNext()) {
			if (ii++ % 4 == 0) {
				fmt.format("\r\n\t");
			}
			noTaskNext = nodes.next();
			fmt.format("%-6s\t%9d\t", noTaskNext.nodeName, noTaskNext.nodeCount);
		}
		returnBuffer.append(sb.toString());

		nodes = getNodeTreeMap(emptyMessageMap).values().iterator();
		ii = 0;
		sb = new StringBuilder("\r\nZeroLengthMessage:");
		fmt = new Formatter(sb);
		NodeMessageCounter zeroLengthNext = null;
		while (nodes.hasNext()) {
			if (ii++ % 4 == 0) {
				fmt.format("\r\n\t");
			}
			zeroLengthNext = nodes.next();
			fmt.format("%-6s\t%9d\t", zeroLengthNext.nodeName, zeroLengthNext.nodeCount);
		}
		returnBuffer.append(sb.toString());

		// Request names carry a task prefix, hence the wider 15-character column.
		nodes = getNodeTreeMapString(requestsMap).values().iterator();
		ii = 0;
		sb = new StringBuilder("\r\nRequests:");
		fmt = new Formatter(sb);
		NodeMessageCounter requestNext = null;
		while (nodes.hasNext()) {
			if (ii++ % 3 == 0) {
				fmt.format("\r\n\t");
			}
			requestNext = nodes.next();
			fmt.format("%-15s\t%9d\t", requestNext.nodeName, requestNext.nodeCount);
		}
		returnBuffer.append(sb.toString());

		// Printed only when something was refused, unlike the other tables, which always print
		// their heading.
		if (!notQueuedRequestsMap.isEmpty()) {
			nodes = getNodeTreeMapString(notQueuedRequestsMap).values().iterator();
			ii = 0;
			sb = new StringBuilder("\r\nNotQueuedRequests:");
			fmt = new Formatter(sb);
			NodeMessageCounter notQueuedNext = null;
			while (nodes.hasNext()) {
				if (ii++ % 3 == 0) {
					fmt.format("\r\n\t");
				}
				notQueuedNext = nodes.next();
				fmt.format("%-6s\t%9d\t", notQueuedNext.nodeName, notQueuedNext.nodeCount);
			}
			returnBuffer.append(sb.toString());
		}

		nodes = getNodeTreeMap(repliesMap).values().iterator();
		ii = 0;
		sb = new StringBuilder("\r\nReplies:");
		fmt = new Formatter(sb);
		NodeMessageCounter repliesNext = null;
		while (nodes.hasNext()) {
			if (ii++ % 4 == 0) {
				fmt.format("\r\n\t");
			}
			repliesNext = nodes.next();
			fmt.format("%-6s\t%9d\t", repliesNext.nodeName, repliesNext.nodeCount);
		}
		returnBuffer.append(sb.toString());
		nodes = getNodeTreeMap(repliesRefusedMap).values().iterator();
		ii = 0;
		sb = new StringBuilder("\r\nRepliesRefused:");
		fmt = new Formatter(sb);
		NodeMessageCounter repliesRefusedNext = null;
		while (nodes.hasNext()) {
			if (ii++ % 4 == 0) {
				fmt.format("\r\n\t");
			}
			repliesRefusedNext = nodes.next();
			fmt.format("%-6s\t%9d\t", repliesRefusedNext.nodeName, repliesRefusedNext.nodeCount);
		}
		returnBuffer.append(sb.toString());
		return returnBuffer.toString();
	}

	/**
	 * Copies the counters into a TreeMap keyed by nodeName for sorted output. Counters that share
	 * a name collapse to whichever is put last, so only one of them is shown. The source map is
	 * left unchanged.
	 */
	public static TreeMap<String, NodeMessageCounter> getNodeTreeMap(HashMap<Integer, NodeMessageCounter> map) {
		TreeMap<String, NodeMessageCounter> returnTree = new TreeMap<String, NodeMessageCounter>();
		Iterator<NodeMessageCounter> nodes = map.values().iterator();
		NodeMessageCounter next = null;
		while (nodes.hasNext()) {
			next = nodes.next();
			returnTree.put(next.nodeName, next);
		}
		return returnTree;
	}

	/**
	 * Same re-keying as getNodeTreeMap, for the maps keyed by task name plus node key.
	 */
	public static TreeMap<String, NodeMessageCounter> getNodeTreeMapString(HashMap<String, NodeMessageCounter> map) {
		TreeMap<String, NodeMessageCounter> returnTree = new TreeMap<String, NodeMessageCounter>();
		Iterator<NodeMessageCounter> nodes = map.values().iterator();
		NodeMessageCounter next = null;
		while (nodes.hasNext()) {
			next = nodes.next();
			returnTree.put(next.nodeName, next);
		}
		return returnTree;
	}

	/**
	 * Per-node tally holding a display name, a count that callers increment directly, and the
	 * 16-bit trunk/node key.
	 */
	public class NodeMessageCounter {
		String nodeName;
		int nodeCount = 0;
		int trunkNode = 0;

		/**
		 * Names the source node through AcnetNodeInfo and falls back to the hex key, so trunk 0x0a
		 * and node 0x21 give 0xa21 when no name is known.
		 */
		NodeMessageCounter(AcnetHeader hdr) {
			nodeName = AcnetNodeInfo.nodeName(hdr.getSourceTrunk(), hdr.getSourceNode());
			trunkNode = (((0xff & hdr.getSourceTrunk()) << 8) | (0xff & hdr.getSourceNode()));
			if (nodeName == null) {
				nodeName = "0x" + Integer.toHexString(0xffff & trunkNode);
			}
		}

		/**
		 * Used for zero-length datagrams, where the name and key come from the node tables rather
		 * than a header.
		 */
		private NodeMessageCounter(String name, int key) {
			nodeName = name;
			trunkNode = key;
		}
	}
}
