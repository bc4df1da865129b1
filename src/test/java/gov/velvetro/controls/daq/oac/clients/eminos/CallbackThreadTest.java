package gov.velvetro.controls.daq.oac.clients.eminos;

import static org.junit.Assert.assertFalse;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The callback server thread of the eminos client on a local port.
 */
public class CallbackThreadTest {

	@Test
	public void portIsFreeAgainWhenThePeerHasClosed() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		CallbackThread thread = new CallbackThread(port, null);
		thread.start();
		Socket peer = null;
		for (int i = 0; peer == null && i < 50; i++) {
			try {
				peer = new Socket("127.0.0.1", port);
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
		OutputStream out = peer.getOutputStream();
		out.write("connect!test\n".getBytes(StandardCharsets.US_ASCII));
		out.flush();
		peer.close();
		thread.join(5000);
		assertFalse(thread.isAlive());
		// the thread has ended: its port can be listened on again
		new ServerSocket(port).close();
	}
}
