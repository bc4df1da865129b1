package gov.velvetro.controls.daq.oac.clients.acldev;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AclServerTest {

	/** Once the log is full, each new start still enters it and the oldest one leaves. */
	@Test
	public void startsPastTheLogLimitAreLogged() {
		AclServer server = new AclServer();
		int last = AclServer.LOG_MAX_ENTRIES + 10;
		for (int i = 1; i <= last; i++)
			server.logRequest(AclServer.LOG_START_REQUEST, "1:" + (i % AclServer.MAX_SLOTS + 1), "ACL01",
			                  "" + i, "-1", "-1", "request " + i);
		String log = server.getLog();
		assertTrue(log.startsWith("ACL01\t" + last + "\t"));
		assertTrue(log.endsWith("\trequest 13\t\n"));
	}
}
