package gov.velvetro.controls.applications.osdaphysics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinearFitTest {

	/** Points on a line, with relative errors, give back its slope and intercept and chi-square 0. */
	@Test
	public void fitsLineWithRelativeErrors() {
		double[] x = { 1, 2, 3, 4, 5, 6 };
		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++) y[i] = 10.0 + 2.5 * x[i];
		LinearFit fit = new LinearFit(y, x, 0.05);
		assertEquals(2.5, fit.getSlope(), 1e-9);
		assertEquals(10.0, fit.getInt0(), 1e-9);
		assertEquals(0.0, fit.getChiSq(), 1e-12);
	}

	/** With fewer than three points the fit is skipped and the defaults stay. */
	@Test
	public void skipsTooFewPoints() {
		LinearFit fit = new LinearFit(new double[] { 1, 2 }, new double[] { 1, 2 }, 0.1);
		assertEquals(Double.MAX_VALUE, fit.getSlope(), 0.0);
		assertEquals(0.0, fit.getInt0(), 0.0);
	}
}
