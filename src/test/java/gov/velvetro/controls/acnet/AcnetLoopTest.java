package gov.velvetro.controls.acnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AcnetLoopTest {

	/**
	 * A request sent on one connection reaches the replier of another on this node, through the
	 * transport AcnetInterface picks, and the reply comes back to the requester's handler.
	 */
	@Test
	public void requestReachesReplierAndReplyComesBack() throws Exception {
		File table = File.createTempFile("nodes", ".txt");
		table.deleteOnExit();
		FileWriter w = new FileWriter(table);
		w.write("# name trunk node ipname\nLOOPND 9 1 localhost\n");
		w.close();
		System.setProperty("acnet.nodetable", table.getPath());
		System.setProperty("acnet.node", "LOOPND");
		AcnetNodeTables.updateAcnetNodeTables();
		assertEquals(0x0901, (AcnetNodeTables.getLocalTrunk() << 8) | AcnetNodeTables.getLocalNode());

		final BlockingQueue<String> atReplier = new ArrayBlockingQueue<String>(4);
		final BlockingQueue<String> atRequester = new ArrayBlockingQueue<String>(4);

		AcnetConnection replier = AcnetInterface.connect("LOOPRP");
		assertNotNull(replier);
		replier.newReplier(new AcnetReplier() {
			public AcnetReplier newAcnetRequest(AcnetConnection c, AcnetHeader h, byte[] request, int length, boolean mult) {
				String got = new String(request, 0, length);
				atReplier.add(got + (h.isRequest() ? " request" : " ?"));
				byte[] r = ("re:" + got + "!").getBytes();
				c.sendReply(h, 0, r, r.length, 0, true);
				return this;
			}

			public void newAcnetUSM(AcnetConnection c, AcnetHeader h, byte[] message, int length) {
			}

			public void cancelAcnetRequest(AcnetConnection c, AcnetHeader h) {
			}
		});

		AcnetConnection requester = AcnetInterface.connect("LOOPRQ");
		byte[] q = "ping".getBytes();
		AcnetConnection.AcnetSendRequest sent = requester.acnetSendRequest("LOOPND", "LOOPRP", q, q.length, 0, false,
				new AcnetReply() {
					public boolean replyReceive(AcnetHeader h, byte[] reply, int length, long time) {
						atRequester.add(new String(reply, 0, length) + " status " + h.getStatus() + (h.isReply() ? " reply" : " ?"));
						return true;
					}

					public boolean replyTimeout(int n, long ms, AcnetConnection.AcnetSendRequest r) {
						atRequester.add("timeout");
						return true;
					}

					public boolean isRequestValid(AcnetConnection.AcnetSendRequest r) {
						return true;
					}

					public String requestDescription() {
						return "loop test";
					}
				}, true, false, 5000);
		assertTrue(sent.transmit());

		assertEquals("ping request", atReplier.poll(10, TimeUnit.SECONDS));
		assertEquals("re:ping! status 0 reply", atRequester.poll(10, TimeUnit.SECONDS));
		replier.disconnect();
		requester.disconnect();
	}
}
