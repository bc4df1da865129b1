package gov.velvetro.controls.servers.TCPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;

import org.junit.Test;

public class TCPortServerTest {

	/**
	 * A client's "cnctn,time" request gets the server's time with its own sequence number and
	 * status 0x0000; a request the server does not serve comes back with status 0x0001; "close"
	 * ends the connection.
	 */
	@Test(timeout = 20000)
	public void answersRequestLines() throws Exception {
		TCPortServer.PortNum = 43520;
		Thread server = new Thread(() -> {
			try {
				TCPortServer.main(new String[0]);
			} catch (Exception e) {
			}
		});
		server.setDaemon(true);
		server.start();

		Socket s = null;
		for (int tries = 0; s == null; tries++) {
			try {
				s = new Socket("127.0.0.1", TCPortServer.PortNum);
			} catch (java.net.ConnectException e) {
				assertTrue(tries < 100);
				Thread.sleep(50);
			}
		}
		try (Socket c = s) {
			PrintWriter out = new PrintWriter(c.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
			long before = System.currentTimeMillis() / 1000;
			out.println("cnctn,time,7");
			String[] time = URLDecoder.decode(in.readLine(), "UTF-8").split(",");
			assertEquals("cnctn", time[0]);
			assertEquals("time", time[1]);
			assertEquals("7", time[2]);
			assertEquals("0x0000", time[3]);
			assertTrue(Long.parseLong(time[5]) >= before);

			out.println("list,create,8,M:OUTTMP");
			String[] other = URLDecoder.decode(in.readLine(), "UTF-8").split(",");
			assertEquals("list", other[0]);
			assertEquals("8", other[2]);
			assertEquals("0x0001", other[3]);

			out.println("close");
			assertNull(in.readLine());
		}
	}
}
