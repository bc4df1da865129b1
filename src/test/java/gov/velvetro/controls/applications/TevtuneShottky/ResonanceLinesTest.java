package gov.velvetro.controls.applications.TevtuneShottky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResonanceLinesTest {

	/**
	 * Tune plane 0.55..0.7 up to third order: the diagonal and the four sum resonances through
	 * (2/3, 2/3) with l + m = 3 (horizontal, slopes -1/2 and -2, vertical). The difference
	 * resonances (l + m = 1) cross the diagonal at integers, outside the plot.
	 */
	@Test
	public void thirdOrderLinesInTheTunePlane() {
		ResonanceLines r = new ResonanceLines(3, 0.55, 0.7);
		assertEquals(5, r.getNumLines());
		// the diagonal spans the plot
		assertEquals(0.55, r.getXCoordLow(0), 1e-12);
		assertEquals(0.7, r.getYCoordHigh(0), 1e-12);
		// horizontal third-order line at 2/3
		assertEquals(0.0, r.getSlopeLine(1), 0);
		assertEquals(2.0 / 3, r.getYCoordLow(1), 1e-12);
		assertEquals(-0.5, r.getSlopeLine(2), 1e-12);
		assertEquals(-2.0, r.getSlopeLine(3), 1e-12);
		assertTrue(Double.isNaN(r.getSlopeLine(4)));
		assertEquals(2.0 / 3, r.getXCoordLow(4), 1e-12);
	}
}
