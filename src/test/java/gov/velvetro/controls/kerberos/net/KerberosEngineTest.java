package gov.velvetro.controls.kerberos.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.Principal;

import javax.net.ssl.SSLEngineResult;

import org.junit.Test;

import gov.velvetro.controls.kerberos.login.UserLog;
import gov.velvetro.controls.kerberos.login.UserLookup;

/** A client and a server engine joined without a network; the client has no ticket and sends a fake one. */
public class KerberosEngineTest {

	/** A message too large for the destination is left whole in the source, and reads once there is room. */
	@Test
	public void unwrapIntoSmallBufferOverflows() throws Exception {
		KerberosSessionContext serverContext = new KerberosSessionContext(new UserLookup() {
			@Override public Principal lookup(InetAddress addr) { return lookup("anonymous"); }
		}, new UserLog());
		KerberosEngine client = new KerberosEngine("127.0.0.1", 0, "test/server@TEST.REALM");
		KerberosEngine server = new KerberosEngine("127.0.0.1", 0, "test/server@TEST.REALM", serverContext);
		server.setUseClientMode(false);
		ByteBuffer net = ByteBuffer.allocate(client.getSession().getPacketBufferSize());
		ByteBuffer none = ByteBuffer.allocate(0);
		client.wrap(none, net); net.flip(); server.unwrap(net, none); net.clear(); // AP-REQ
		server.wrap(none, net); net.flip(); client.unwrap(net, none); net.clear(); // AP-REP

		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		server.wrap(ByteBuffer.wrap(data), net);
		net.flip();
		SSLEngineResult r = client.unwrap(net, ByteBuffer.allocate(10));
		assertEquals(SSLEngineResult.Status.BUFFER_OVERFLOW, r.getStatus());
		assertEquals(0, r.bytesConsumed());
		assertEquals(0, net.position());

		ByteBuffer dst = ByteBuffer.allocate(data.length);
		r = client.unwrap(net, dst);
		assertEquals(SSLEngineResult.Status.OK, r.getStatus());
		assertArrayEquals(data, dst.array());
	}
}
