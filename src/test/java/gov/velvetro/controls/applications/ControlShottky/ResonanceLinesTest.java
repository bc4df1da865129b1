package gov.velvetro.controls.applications.ControlShottky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResonanceLinesTest {

	/**
	 * Tevatron working diagram 20.55..20.7 up to third order: the diagonal, the four sum resonances
	 * through (62/3, 62/3), and the difference resonances whose segment stays in the window.
	 */
	@Test
	public void thirdOrderLinesInTheWindow() {
		ResonanceLines r = new ResonanceLines(3, 20.55, 20.7);
		assertEquals(7, r.getNumLines());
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
		// l = -1, m = 2: slope 1/2 across the window
		assertEquals(0.5, r.getSlopeLine(5), 1e-12);
		assertEquals(20.55, r.getXCoordLow(5), 1e-12);
		assertEquals(q + 0.5 * (20.7 - q), r.getYCoordHigh(5), 1e-12);
		// l = 2, m = -1: slope 2 from the bottom to the top edge
		assertEquals(2.0, r.getSlopeLine(6), 1e-12);
		assertEquals(q + (20.55 - q) / 2, r.getXCoordLow(6), 1e-12);
	}
}
