/*
 * Plays the tracker in a thread on the loopback command port. It answers two requests by echoing
 * each request with little-endian floats put at offsets 12 and 36. Both reads must return 0, and
 * the magnitude must stay 100 after the second reply.
 */
package gov.velvetro.controls.daq.oac.clients.tevttt;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/**
 * A tracker on the loopback address that echoes the 32 request bytes and adds the magnitude at
 * offset 36; its second reply echoes another request (phase DC offset 5.0).
 */
public class ChromTrackTest {

	@Test
	public void aReplyThatDoesNotEchoTheRequestIsNotDecoded() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		final DatagramSocket tracker = new DatagramSocket(ChromTrack.COMMAND_PORT, loopback);
		tracker.setSoTimeout(5000);
		Thread tracking = new Thread() {
			public void run() {
				try {
					// The first answer gives magnitude 100 and leaves 0 at offset 12. The second
					// puts 5.0 at offset 12, so its reply no longer echoes the request, and its 7
					// must not be taken.
					float[][] answers = { { 0.0F, 100.0F }, { 5.0F, 7.0F } };
					for (float[] r : answers) {
						DatagramPacket request = new DatagramPacket(new byte[100], 100);
						tracker.receive(request);
						ByteBuffer reply = ByteBuffer.wrap(request.getData().clone()).order(ByteOrder.LITTLE_ENDIAN);
						reply.putFloat(12, r[0]);
						reply.putFloat(36, r[1]);
						tracker.send(new DatagramPacket(reply.array(), 100, request.getSocketAddress()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		tracking.start();
		try {
			ChromTrack ct = new ChromTrack(loopback);

			assertEquals(0, ct.readData());
			assertEquals(100.0F, ct.getMagnitude(), 0.0F);
			assertEquals(0, ct.readData());
			assertEquals(100.0F, ct.getMagnitude(), 0.0F);
		} finally {
			tracking.join(5000);
			tracker.close();
		}
	}
}
