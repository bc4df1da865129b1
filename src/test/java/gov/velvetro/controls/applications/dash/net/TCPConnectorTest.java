/*
 * Runs TCPConnector against a loopback server and sends one frame in two writes with a pause
 * between them. The frame is begin tag 2, type 7, then 0 and 5 to match the five payload bytes,
 * then "hello" and end tag 3. The listener must get the type and the payload joined, exactly once.
 */
package gov.velvetro.controls.applications.dash.net;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TCPConnectorTest {

	/** A frame whose first read ends three bytes after its begin tag is still delivered whole. */
	@Test(timeout = 10000)
	public void frameSplitAfterBeginTag() throws Exception {
		final BlockingQueue<String> got = new ArrayBlockingQueue<String>(4);
		// Port 0 lets the system pick a free port, and the socket is bound to loopback only.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			TCPConnector connector = new TCPConnector("127.0.0.1:" + server.getLocalPort());
			connector.setDataReceiver(new DataListener() {
				public void receiveData(byte type, ByteBuffer data) {
					byte[] b = new byte[data.remaining()];
					data.get(b);
					got.add(type + " " + new String(b));
				}
				public void statusChanged(boolean connected, String reason) {}
			});
			connector.connect();
			try (Socket s = server.accept()) {
				OutputStream out = s.getOutputStream();
				out.write(new byte[] { 2, 7, 0, 5 });
				out.flush();
				// The pause makes it likely that the first four bytes arrive as a read of their
				// own.
				Thread.sleep(300);
				out.write(new byte[] { 'h', 'e', 'l', 'l', 'o', 3 });
				out.flush();
				// poll returns null after 5 s, so a lost frame fails the assertion instead of
				// hanging.
				assertEquals("7 hello", got.poll(5, TimeUnit.SECONDS));
			} finally {
				connector.disconnect();
			}
		}
	}
}
