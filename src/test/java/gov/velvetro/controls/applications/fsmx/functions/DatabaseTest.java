package gov.velvetro.controls.applications.fsmx.functions;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class DatabaseTest {

	/**
	 * MPS trip buffer: channel 5 has its tin bit clear and its word bit agrees with the latched bit from
	 * tick 130 to 135, which reads as a trip 2 ticks after the trigger (tick 128) lasting 5 ticks.
	 */
	@Test
	public void findsFirstTripAndDuration() {
		double[] bit = new double[120];
		for (int i : new int[] { 86, 87, 94, 95, 110, 111 })
			bit[i] = 0xFFFF;
		bit[86] = 0xFFEF;
		double[] tinBits = new double[8 * 140];
		Arrays.fill(tinBits, 0xFFFF);
		for (int j = 130; j <= 135; j++)
			tinBits[8 * j] = 0xFFEF;

		Database db = new Database();
		assertEquals("Channel 5 Tripped @ 2 Tick : Duration 5", db.tripStatus(tinBits, bit));
		Arrays.fill(tinBits, 0xFFFF);
		assertEquals("No TRIP Detected", db.tripStatus(tinBits, bit));
	}

	/** PXIE trip words: every clear bit is a tripped chopper (words 112, 114, 118) or source channel. */
	@Test
	public void listsPxieTrips() {
		double[] bit = new double[120];
		for (int i : new int[] { 112, 113, 114, 115, 118, 119 })
			bit[i] = 0xFFFF;
		bit[114] = 0xFFFB;
		bit[113] = 0x7FFF;
		assertEquals("Chopper : Channel 19 Tripped AND Source : Channel 16 Tripped", new Database().pxieTripStatus(bit));
	}
}
