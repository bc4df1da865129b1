package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuadraticFitTest {

	/** Points on a known parabola are fitted back to its coefficients with zero rms. */
	@Test
	public void fitsParabola() {
		QuadraticFit model = new QuadraticFit(2.0, -3.0, 0.5);
		double[] x = new double[11], y = new double[11];
		for (int i = 0; i < x.length; i++) {
			x[i] = -5.0 + i;
			y[i] = model.calculate(x[i]);
		}
		QuadraticFit fit = new QuadraticFit(x, y);
		assertTrue(fit.goodFit);
		assertEquals(2.0, fit.a, 1e-9);
		assertEquals(-3.0, fit.b, 1e-9);
		assertEquals(0.5, fit.c, 1e-9);
		assertEquals(0.0, fit.rms, 1e-9);
	}

	/** Fewer than three points, or fewer than three distinct x, give no fit. */
	@Test
	public void rejectsTooFewPoints() {
		assertFalse(new QuadraticFit(new double[] { 1, 2 }, new double[] { 1, 2 }).goodFit);
		assertFalse(new QuadraticFit(new double[] { 1, 1, 1 }, new double[] { 1, 2, 3 }).goodFit);
	}
}
