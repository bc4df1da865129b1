package gov.velvetro.controls.applications.tel2bpm.graphs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.applications.tel2bpm.manipulations.MyMath;

import org.junit.Test;

public class AxesTest {

	/** Data 0..37 gives axes 0..40 (step 5); pixel positions and values convert back and forth. */
	@Test
	public void roundsLimitsAndConverts() {
		Axes a = new Axes();
		assertTrue(a.setXlimits(0, 37));
		assertEquals(0.0, a.getMinXaxes(), 1e-12);
		assertEquals(40.0, a.getMaxXaxes(), 1e-12);
		// the default drawing area is 100 wide
		assertEquals(50.0, a.getXpos(20.0), 1e-9);
		assertEquals(20.0, a.getXval(a.getXpos(20.0)), 1e-9);
	}

	/** Equal limits are widened, a lone zero becomes -0.5..0.5, reversed limits are refused. */
	@Test
	public void specialLimits() {
		Axes a = new Axes();
		assertTrue(a.setYlimits(0, 0));
		assertEquals(-0.5, a.getMinYaxes(), 1e-12);
		assertEquals(0.5, a.getMaxYaxes(), 1e-12);
		assertTrue(a.setXlimits(5, 5));
		assertTrue(a.getMinXaxes() <= 4.5 && a.getMaxXaxes() >= 5.5);
		assertFalse(a.setXlimits(2, 1));
	}

	/** On a log axis whole decades are used: 2..300 gives 1..1000, and 10 sits a third of the way. */
	@Test
	public void logScale() {
		Axes a = new Axes();
		a.setLogX(true);
		assertTrue(a.setXlimits(2, 300));
		assertEquals(1.0, a.getMinXaxes(), 1e-12);
		assertEquals(1000.0, a.getMaxXaxes(), 1e-9);
		assertEquals(100.0 / 3, a.getXpos(10.0), 1e-9);
		assertEquals(10.0, a.getXval(100.0 / 3), 1e-9);
	}

	/** Axis labels and positions are written by MyMath: 0.29 keeps its last digit. */
	@Test
	public void numberToStringKeepsLastDigit() {
		assertEquals("0.29", MyMath.numberToString(0.29, 2));
		assertEquals("0.57", MyMath.numberToString(0.57, 4));
	}
}
