package gov.velvetro.controls.servers.TCPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.servers.dae.DAEClientsTest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLDecoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The TCPort server on a data acquisition engine of its own (started as DAEClientsTest starts it).
 */
public class TCPortServerTest {

	@BeforeClass
	public static void startDae() throws Exception {
		DAEClientsTest.startDae();
	}

	@AfterClass
	public static void stopDae() throws Exception {
		DAEClientsTest.stopDae();
	}

	/**
	 * A client's "cnctn,time" request gets the server's time with its own sequence number; a
	 * setting of Z:OACT01 comes back done; a request line that fills no message class comes back
	 * with status 0x0001; a list of Z:OACT01 and of a device the engine does not know gets the set
	 * value and the unknown device's error status each second until "close" ends the connection.
	 */
	@Test(timeout = 60000)
	public void answersRequestLines() throws Exception {
		TCPortServer.PortNum = 43520;
		Thread server = new Thread(() -> {
			try {
				TCPortServer.main(new String[] { "DAE01" });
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
			assertEquals("cnctn,time,7,0x0000", String.join(",", time[0], time[1], time[2], time[3]));
			assertTrue(Long.parseLong(time[5]) >= before);

			out.println("do,set,8,Z:OACT01,1,0,11");
			assertEquals("do,set,8,0x0000", URLDecoder.decode(in.readLine(), "UTF-8"));

			out.println("list,create,9,M:OUTTMP");
			assertEquals("list,create,9,0x0001", URLDecoder.decode(in.readLine(), "UTF-8"));

			out.println("list,create,10,0x3C,2,Z:OACT01,prread,0,1,Z:NOSUCH,prread,0,1");
			String reply = URLDecoder.decode(in.readLine(), "UTF-8");
			assertTrue(reply, reply.matches("list,reply,10,0x0000,\\d+,0x0000,11.0,0xF310,"));

			out.println("close");
			String rest;
			while ((rest = in.readLine()) != null)
				assertTrue(rest, rest.startsWith("list%2Creply%2C10"));
		}
	}
}
