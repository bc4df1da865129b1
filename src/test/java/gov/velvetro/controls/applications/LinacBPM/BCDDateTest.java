package gov.velvetro.controls.applications.LinacBPM;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import gov.velvetro.controls.applications.LinacBPM.expert.RegisterDecimal;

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

	/** A range that is a whole number of fractional widths, 0 to 0.3 by 0.1, gets all three bins. */
	@Test
	public void histogramKeepsLastFractionalBin() {
		assertEquals(3, new Histogram(0.0, 0.3, 0.1).getBins().length);
	}

	/** Enter on the decimal field as it shows a raw 3 at 0.1 per count ("0.3") keeps the value 3. */
	@Test
	public void registerDecimalEnterKeepsShownValue() {
		RegisterDecimal register = new RegisterDecimal(null, 3, .1, 0.0, "", null);
		register.actionPerformed(null);
		assertEquals(3, register.getValue());
	}
}
