/*
 * Runs TCPProxy's main in a background thread and checks, against a small local server, that bytes
 * pass both ways unchanged and that a server close reaches the client as end of stream. Both tests
 * use connectThroughProxy, which picks a port, starts the proxy and retries connecting until it
 * listens.
 */
package gov.velvetro.controls.tools.proxy;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TCPProxyTest {

	/** A client's bytes reach the server through the proxy, and the server's answer comes back, unchanged. */
	@Test(timeout = 20000)
	public void forwardsBothWays() throws Exception {
		ServerSocket echo = new ServerSocket(0);
		Thread server = new Thread(() -> {
			try (Socket s = echo.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				byte[] buf = new byte[256];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
			} catch (Exception e) {
			}
		});
		// Daemon, so a thread still blocked in accept or read does not keep the JVM alive.
		server.setDaemon(true);
		server.start();

		// The final 0xFF char checks a byte above 127; ISO-8859-1 maps each char to one byte.
		byte[] sent = "GET / HTTP/1.0\r\n\r\nbody\u00ff".getBytes(StandardCharsets.ISO_8859_1);
		try (Socket c = connectThroughProxy(echo.getLocalPort())) {
			c.getOutputStream().write(sent);
			byte[] got = new byte[sent.length];
			new DataInputStream(c.getInputStream()).readFully(got);
			assertEquals(new String(sent, StandardCharsets.ISO_8859_1), new String(got, StandardCharsets.ISO_8859_1));
		}
	}

	/** When the server closes its end, the client gets the server's last bytes and then the end of the stream. */
	@Test(timeout = 20000)
	public void serverCloseEndsClient() throws Exception {
		ServerSocket bye = new ServerSocket(0);
		Thread server = new Thread(() -> {
			try (Socket s = bye.accept()) {
				s.getOutputStream().write("bye".getBytes(StandardCharsets.ISO_8859_1));
			} catch (Exception e) {
			}
		});
		server.setDaemon(true);
		server.start();

		try (Socket c = connectThroughProxy(bye.getLocalPort())) {
			c.setSoTimeout(5000);
			byte[] got = new byte[3];
			new DataInputStream(c.getInputStream()).readFully(got);
			assertEquals("bye", new String(got, StandardCharsets.ISO_8859_1));
			// read gives -1 only after the proxy closes its end; the 5 s timeout turns a hang into
			// an exception.
			assertEquals(-1, c.getInputStream().read());
		}
	}

	private static Socket connectThroughProxy(int serverPort) throws Exception {
		int proxyPort;
		// Opening and closing a socket on port 0 finds a free port for the proxy to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			proxyPort = free.getLocalPort();
		}
		Thread proxy = new Thread(() -> TCPProxy.main(new String[] {
				String.valueOf(proxyPort), "127.0.0.1", String.valueOf(serverPort) }));
		proxy.setDaemon(true);
		proxy.start();

		// Up to 102 attempts 50 ms apart while the proxy starts listening; then the
		// ConnectException is rethrown.
		for (int tries = 0; true; tries++) {
			try {
				return new Socket("127.0.0.1", proxyPort);
			} catch (java.net.ConnectException e) {
				if (tries > 100)
					throw e;
				Thread.sleep(50);
			}
		}
	}
}
