/*
 * Checks that the server answers an HTTP request whose query has no group parameter by reading the
 * first line of its reply while the test's socket is still open; the socket and server are closed
 * whatever the outcome.
 */
package gov.velvetro.controls.daq.oac.clients.aligns;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class AlignsImplTest {

	/** A request line without "?group=" is answered once its headers end, with the peer still open. */
	@Test(timeout = 20000)
	public void requestWithOtherQueryIsAnswered() throws Exception {
		int port;
		// Binding port 0 and closing the socket gives a free port number for the server to bind.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		AlignsImpl server = new AlignsImpl(port);
		Socket socket = new Socket("127.0.0.1", port);
		try {
			// A missing reply makes readLine fail after five seconds instead of blocking.
			socket.setSoTimeout(5000);
			OutputStream out = socket.getOutputStream();
			out.write("GET /aligns?name=x HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes("US-ASCII"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
			assertEquals("<html><head>", in.readLine());
		} finally {
			socket.close();
			server.stop();
		}
	}
}
