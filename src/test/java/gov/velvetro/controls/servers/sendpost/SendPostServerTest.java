package gov.velvetro.controls.servers.sendpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.tools.sendpost.SendPostUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class SendPostServerTest {

	static SendPostServer server;

	/**
	 * A connection whose lines are given and whose answer is kept, from the client address given.
	 */
	static class LineSocket extends Socket {
		final InetAddress from;
		final InputStream in;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		LineSocket(String from, String lines) throws Exception {
			this.from = InetAddress.getByName(from);
			this.in = new ByteArrayInputStream(lines.getBytes("UTF-8"));
		}

		@Override
		public InetAddress getInetAddress() { return from; }

		@Override
		public InputStream getInputStream() { return in; }

		@Override
		public OutputStream getOutputStream() { return out; }

		@Override
		public synchronized void close() { }
	}

	@BeforeClass
	public static void startServer() {
		// the log list comes from the database; without it the list is empty
		server = new SendPostServer(false, 0);
	}

	static String post(String from, String lines) throws Exception {
		LineSocket s = new LineSocket(from, lines);
		ServerPostThread t = new ServerPostThread(s, server);
		t.run();
		return s.out.toString("UTF-8");
	}

	/**
	 * "statLog=KEY" from a lab address: an unknown log is answered with status 404 under the
	 * protocol version line; a log of the list with status 200, free and with no post waiting.
	 */
	@Test(timeout = 20000)
	public void answersStatLog() throws Exception {
		String unknown = post("203.0.113.10", "statLog=nolog === none\n");
		assertEquals("MTTP=2.0\nstatus=404\nUnknown log 'nolog === none'", unknown.trim());

		SendPostUtil.notebookList.put("ECL === Test Log", "entry");
		String known = post("203.0.113.10", "statLog=ECL === Test Log\n");
		assertTrue(known, known.startsWith("MTTP=2.0\nstatus=200\nlog=ECL === Test Log\nbusy=false\nlastAccess=never"));
		assertTrue(known, known.trim().endsWith("waiting=0"));
	}

	/**
	 * "releaseLog=KEY" frees a log a failed post left busy.
	 */
	@Test(timeout = 20000)
	public void releasesLog() throws Exception {
		SendPostServer.currentAccess.put("ECL === Busy Log", Boolean.TRUE);
		post("203.0.113.10", "releaseLog=ECL === Busy Log\n");
		assertEquals(Boolean.FALSE, SendPostServer.currentAccess.get("ECL === Busy Log"));
	}

	/**
	 * A client outside the lab gets no answer.
	 */
	@Test(timeout = 20000)
	public void refusesOutsideLab() throws Exception {
		assertEquals("", post("127.0.0.1", "statLog=nolog === none\n"));
	}
}
