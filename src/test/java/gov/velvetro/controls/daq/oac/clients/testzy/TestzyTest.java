package gov.velvetro.controls.daq.oac.clients.testzy;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.daq.oac.OpenAccessClient;

import java.util.Date;

import org.junit.Test;

public class TestzyTest {

	/** A trip status that comes back after the device returned to its default is recorded again. */
	@Test(timeout = 10000)
	public void repeatedTripAfterDefaultIsQueued() {
		OpenAccessClient client = new OpenAccessClient(null, "TESTZY", "test client", "controls@localhost", 60, 0, 0,
				(short) 0x0910, (short) 0x0901, (short) 0, (short) -1, 16, (byte) 0, (byte) 0, (byte) 1, true, false) {
		};
		Testzy testzy = new Testzy(client);
		testzy.defaultVMask = new int[24][4];
		for (int k = 0; k < 24; k++)
			for (int i = 0; i < 4; i++)
				testzy.defaultVMask[k][i] = testzy.defaultV[k][i] & testzy.mask[k][i];
		int[] trip = testzy.defaultV[0].clone();
		trip[2] ^= 2; // one masked status bit differs from the default
		testzy.RawDataUpdate(null, 0, 0, 0, bytes(trip), new Date(), null, false);
		testzy.RawDataUpdate(null, 0, 0, 0, bytes(testzy.defaultV[0]), new Date(), null, false);
		testzy.RawDataUpdate(null, 0, 0, 0, bytes(trip), new Date(), null, false);
		assertEquals(2, testzy.dataQueue.size());
	}

	/** The reply bytes that Testzy.getRawInt reads back as these words (byte order 2, 3, 0, 1). */
	private static byte[] bytes(int[] words) {
		byte[] b = new byte[4 * words.length];
		for (int i = 0; i < words.length; i++) {
			b[4 * i] = (byte) (words[i] >>> 16);
			b[4 * i + 1] = (byte) (words[i] >>> 24);
			b[4 * i + 2] = (byte) words[i];
			b[4 * i + 3] = (byte) (words[i] >>> 8);
		}
		return b;
	}
}
