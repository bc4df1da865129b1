package gov.velvetro.controls.daq.oac.clients.macset;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class MacsetAcnetTest {

	/**
	 * An ask-permissions request from the GUI (UDP) for 130 devices is answered with a mask for
	 * each of them.
	 */
	@Test
	public void askPermissionsForMoreThan127Devices() throws Exception {
		System.setProperty("PostgreSQLServer.host.adbs", "127.0.0.1");
		System.setProperty("PostgreSQLServer.database.adbs", "adbs");
		int n = 130;
		// type code 3, sequence number, 80-byte owner, 4 version bytes, 35 filler bytes, count, 8-byte names
		byte[] request = new byte[122 + 8 * n];
		request[0] = 3;
		request[1] = 7;
		System.arraycopy("TEST".getBytes(), 0, request, 2, 4);
		request[121] = (byte) n;
		for (int i = 0; i < n; i++)
			System.arraycopy("Z:OACT01".getBytes(), 0, request, 122 + 8 * i, 8);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (DatagramSocket engine = new DatagramSocket(0, loopback); DatagramSocket gui = new DatagramSocket(0, loopback)) {
			gui.setSoTimeout(10000);
			new MacsetAcnet(engine, new DatagramPacket(request, request.length, loopback, gui.getLocalPort()), null, null, null, false).run();
			DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
			gui.receive(reply);
			assertEquals(44 + n, reply.getLength());
			assertEquals(n, reply.getData()[43] & 0xff);
		}
	}
}
