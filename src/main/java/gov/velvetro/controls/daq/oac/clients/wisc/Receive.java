/*
 * Receives UDP datagrams on port 11000 in an endless loop and dumps each as hex and ASCII; any
 * exception prints its trace and ends the program.
 */
package gov.velvetro.controls.daq.oac.clients.wisc;

import gov.velvetro.controls.tools.print.HexPrinter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Receive {
	public static void main(String[] args) {
		byte[] buf = new byte[8192];
		DatagramSocket server = null;
		DatagramPacket packet = null;
		try {
			server = new DatagramSocket(11000);
			packet = new DatagramPacket(buf, buf.length);
			while (true) {
				server.receive(packet);
				// getLength limits the dump to this datagram's bytes.
				HexPrinter.printHexAndAscii(packet.getData(), 0, packet.getLength());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
