package gov.velvetro.controls.applications.ControlShottky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResonanceLinesTest {

	/**
	 * Tevatron working diagram 20.55..20.7 up to third order: the diagonal and the four sum
	 * resonances through (62/3, 62/3). The difference resonances (l + m = 1) cross the diagonal at
	 * integers, outside the window.
	 */
	@Test
	public void thirdOrderLinesInTheWindow() {
		ResonanceLines r = new ResonanceLines(3, 20.55, 20.7);
		assertEquals(5, r.getNumLines());
		assertEquals(20.55, r.getXCoordLow(0), 1e-12);
		assertEquals(20.7, r.getYCoordHigh(0), 1e-12);

		double q = 62.0 / 3;
		assertEquals(0.0, r.getSlopeLine(1), 0);
		assertEquals(q, r.getYCoordLow(1), 1e-12);
		assertEquals(62, r.getPNumber(1));
		assertEquals(3, r.getNNumber(1));
		assertEquals(-0.5, r.getSlopeLine(2), 1e-12);
		assertEquals(-2.0, r.getSlopeLine(3), 1e-12);
		assertTrue(Double.isNaN(r.getSlopeLine(4)));
		assertEquals(q, r.getXCoordLow(4), 1e-12);
	}
}
