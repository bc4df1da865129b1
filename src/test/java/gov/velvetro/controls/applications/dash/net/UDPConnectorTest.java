package gov.velvetro.controls.applications.dash.net;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

public class UDPConnectorTest {

	/**
	 * A reader error while connect waits for the open acknowledgement ends connect with an
	 * exception once the attempts run out, instead of deadlocking both threads.
	 */
	@Test(timeout = 20000)
	public void readerErrorDuringConnect() throws Exception {
		final DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		Thread answer = new Thread() {
			public void run() {
				try {
					// The open request gets a data record instead of an acknowledgement.
					DatagramPacket p = new DatagramPacket(new byte[64], 64);
					server.receive(p);
					byte[] r = { 5, 0, 1, 'x' };
					server.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
				} catch (IOException ignore) {
					// the test fails on its own
				}
			}
		};
		answer.start();
		UDPConnector connector = new UDPConnector("127.0.0.1:" + server.getLocalPort());
		connector.setDataReceiver(new DataListener() {
			public void receiveData(byte type, ByteBuffer data) {
				throw new IllegalStateException("listener failed");
			}
			public void statusChanged(boolean connected, String reason) {}
		});
		boolean failed = false;
		try {
			connector.connect();
		} catch (IOException expected) {
			failed = true;
		} finally {
			server.close();
		}
		assertTrue(failed);
	}
}
