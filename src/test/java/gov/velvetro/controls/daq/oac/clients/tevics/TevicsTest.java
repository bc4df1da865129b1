package gov.velvetro.controls.daq.oac.clients.tevics;

import gov.velvetro.controls.daq.oac.OpenAccessClient;

import org.junit.Test;

public class TevicsTest {

	/** Readings of OFN+1 doubles with an even OFN (64) are paired without running past the arrays. */
	@Test(timeout = 10000)
	public void pairsReadingsOfOddLength() {
		OpenAccessClient client = new OpenAccessClient(null, "TEVICS", "test client", "controls@localhost", 60, 0, 0,
				(short) 0x0910, (short) 0x0901, (short) 0, (short) -1, 16, (byte) 0, (byte) 0, (byte) 1, true, false) {
		};
		new Tevics(client).processFFTValue(new double[65], new double[65]);
	}
}
