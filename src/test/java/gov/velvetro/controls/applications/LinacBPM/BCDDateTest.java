package gov.velvetro.controls.applications.LinacBPM;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BCDDateTest {

	/**
	 * A BPM time stamp read as four registers (as Registers does) unpacks into its BCD fields, packs back
	 * into one word, and adding seconds carries into the minutes.
	 */
	@Test
	public void unpacksPacksAndCarries() {
		BCDDate date = new BCDDate(0x2407, 0x1509, 0x3045, 0x0700);
		assertEquals("24071509 30450700", date.toString());
		assertEquals(0x2407150930450700L, date.toHex());
		assertEquals(0x3045, date.getMinSec());

		date.add(20);
		assertEquals("24071509 31050700", date.toString());
	}
}
