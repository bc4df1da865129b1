package gov.velvetro.controls.daq.oac.clients.mcrvcr;

import static org.junit.Assert.assertNull;

import gov.velvetro.controls.daq.oac.OpenAccessClient;

import org.junit.Test;

public class McrvcrTest {

	/** A read while the recorders are off and the ops node is not connected gives up at once. */
	@Test(timeout = 10000)
	public void readOpsWithoutConnection() {
		OpenAccessClient client = new OpenAccessClient(null, "MCRVCR", "test client", "controls@localhost", 60, 0, 0,
				(short) 0x0910, (short) 0x0901, (short) 0, (short) -1, 16, (byte) 0, (byte) 0, (byte) 1, true, false) {
		};
		assertNull(new Mcrvcr(client).readOps());
	}
}
