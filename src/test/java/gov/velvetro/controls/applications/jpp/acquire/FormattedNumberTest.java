package gov.velvetro.controls.applications.jpp.acquire;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormattedNumberTest {

	/**
	 * Readings print in a fixed width of 8 (long) or 5 (short) characters, with trailing zeros blanked;
	 * values outside the fixed range, or on request, print with four significant digits and an exponent.
	 */
	@Test
	public void formatsToFixedWidth() {
		FormattedNumber n = new FormattedNumber(123.456);
		assertEquals("123.456 ", n.toString());
		n.setFormat(false, false);
		assertEquals("123.5", n.toString());
		n.setFormat(true, true);
		assertEquals("1.235E+02", n.toString());

		assertEquals("10      ", new FormattedNumber(9.99999999).toString());
		assertEquals("-.5      ", new FormattedNumber(-0.5).toString());
		assertEquals("1.000E+09", new FormattedNumber(1e9).toString());
		n = new FormattedNumber(0.000012345);
		assertEquals(".0000123", n.toString());
		n.setFormat(false, false);
		assertEquals("1.234E-05", n.toString());
	}

	/** Short-format values that round up to 10000 or to 100000. */
	@Test
	public void roundsUpAtTheWidth() {
		assertEquals("10000", FormattedNumber.getFormattedValue(9999.7, 5, false));
		assertEquals("1.000E+05", FormattedNumber.getFormattedValue(99999.7, 5, false));
	}
}
