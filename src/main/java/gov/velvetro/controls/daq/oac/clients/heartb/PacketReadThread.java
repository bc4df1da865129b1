/*
 * Listens forever on UDP port 4356 for heartbeat pulses. It decodes each datagram into a reply
 * count, an interval in seconds and a Rad50 client name, and passes them to HbClient.pulseUDP.
 * Short datagrams, wrong type codes and exceptions are counted and logged, and then the loop waits
 * for the next packet; the static counters feed reportStatistics.
 */
package gov.velvetro.controls.daq.oac.clients.heartb;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.Rad50;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class PacketReadThread extends Thread {
	/**
	 * On by default, so the sender's host name is looked up and printed for every packet.
	 */
	static boolean classBugs = true;
	/**
	 * Bound during construction, because field initialisers run in the constructor; a port that is
	 * already taken surfaces as the declared SocketException.
	 */
	DatagramSocket ds = new DatagramSocket(HeartbeatPort);
	DatagramPacket dp;
	byte[] inbuf;
	final static int HeartbeatPort = 4356, PACKET_SIZE = 2048;
	static int numUDPPulsesReceived = 0;
	static int numInvalidTypecode = 0;
	static int numTruncatedRequests = 0;
	static int numExceptions = 0;
	static int numReportStatistics = 0;

	public PacketReadThread() throws SocketException {
		super();
	}

	public void run() {
		AcnetMessage hrequest;
		Thread.currentThread().setName("PacketReadThread");

		while (true) {
			try {
				// A fresh 2048-byte buffer for each packet; receive cuts a longer datagram down to
				// the buffer length.
				inbuf = new byte[PACKET_SIZE];
				dp = new DatagramPacket(inbuf, inbuf.length);
				// Incremented before receive, so the count also includes attempts that then throw.
				numUDPPulsesReceived++;
				ds.receive(dp);
				if (classBugs)
					System.out.println("PacketReadThread, addr: "
							+ dp.getAddress().getHostName());
				hrequest = new AcnetMessage(dp.getData(), dp.getLength());
				// 8 bytes is exactly one 2-byte type code, two 1-byte counts and a 4-byte name.
				if (hrequest.getMessageSize() >= 8) {
					short typecode = hrequest.getNextShort();
					if (typecode != 1) {
						numInvalidTypecode++;
						System.out.println("PacketReadThread, "
								+ "invalide typecode: " + typecode
								+ ", from: " + dp.getAddress().getHostName());
						continue;
					} else {
						// Masking with 0xFF reads the bytes as unsigned, so 0xFF gives 255, not
						// -1.
						int replyCount = hrequest.getNextByte() & 0xFF;
						int intervalSec = hrequest.getNextByte() & 0xFF;
						byte[] r50Name = OpenAccessClientData
								.getRawBytes(hrequest.getNextInt(), 4);
						Rad50 clientName = new Rad50(r50Name[0], r50Name[1],
								r50Name[2], r50Name[3]);
						HbClient.pulseUDP(clientName, intervalSec, replyCount);
					}
				} else {
					numTruncatedRequests++;
					System.out.println("PacketReadThread, truncated request"
							+ ", length: " + hrequest.getMessageSize());
					continue;
				}
			} catch (Exception ex) {
				numExceptions++;
				ex.printStackTrace();
			}
		}
	}

	public static void setClassBugs(boolean newValue) {
		classBugs = newValue;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer result = new StringBuffer();
		result.append("\r\nPacketReadThread:");
		if (numUDPPulsesReceived != 0)
			result.append("\r\n\tnumPacketsIn: " + numUDPPulsesReceived);
		if (numInvalidTypecode != 0)
			result.append("\r\n\tnumInvalidTypecode: " + numInvalidTypecode);
		if (numTruncatedRequests != 0)
			result.append("\r\n\tnumTruncatedRequests: "
					+ numTruncatedRequests);
		if (numExceptions != 0)
			result.append("\r\n\tnumExceptions: " + numExceptions);
		if (numReportStatistics != 0)
			result.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		return result.toString();
	}
}
