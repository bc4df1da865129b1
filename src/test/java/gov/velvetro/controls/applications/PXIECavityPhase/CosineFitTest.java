package gov.velvetro.controls.applications.PXIECavityPhase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CosineFitTest {

	/** A phase scan made from known a, b, c (wrapped into +/-180) is fitted back to them. */
	@Test
	public void fitsWrappedPhaseScan() {
		CosineFit model = new CosineFit(20.0, 150.0, 40.0);
		int n = 37;
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = -180.0 + 10.0 * i;
			y[i] = model.calculate(x[i]);
		}
		CosineFit fit = new CosineFit(x, y, "L:TEST");
		assertTrue(fit.goodFit);
		assertEquals(150.0, fit.b, 1e-3);
		assertEquals(40.0, fit.c, 1e-3);
		assertTrue(fit.rms < 1e-3);
		// The fitted curve gives back the wrapped data.
		assertEquals(y[5], fit.calculate(x[5]), 1e-3);
	}

	/** calculate folds into [-180, 180], calculateAdjusted does not. */
	@Test
	public void foldsIntoPlusMinus180() {
		CosineFit c = new CosineFit(100.0, 100.0, 0.0);
		assertEquals(200.0, c.calculateAdjusted(0.0), 1e-12);
		assertEquals(-160.0, c.calculate(0.0), 1e-12);
	}
}
