package gov.velvetro.controls.applications.CMTFBeamSize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BeamSizeFitTest {

	/** The fraction of a narrow beam centred in the hole is 1, and of a beam far outside it 0. */
	@Test
	public void beamFractionLimits() {
		BeamFraction bf = new BeamFraction(9.0);
		assertEquals(1.0, bf.compute(0.0, 1.0, 0.5, 0.0), 1e-6);
		assertEquals(0.0, bf.compute(30.0, 1.0, 0.5, 0.0), 1e-6);
		// At the hole's edge about half of the beam passes.
		assertEquals(0.5, bf.compute(9.0, 1.0, 0.5, 0.0), 0.03);
		// The position is scaled by the calibration before the center is subtracted.
		assertEquals(bf.compute(4.0, 1.0, 1.0, 2.0), bf.compute(3.0, 2.0, 1.0, 4.0), 1e-12);
	}

	/** Data made from known parameters are fitted back to them, with a frozen calibration. */
	@Test
	public void fitsSyntheticScan() {
		double rh = 9.0, offset = 0.1, ib = -2.0, sigma = 1.5, kc = 1.0, xc = 3.0;
		BeamFraction bf = new BeamFraction(rh);
		int n = 61;
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = -12.0 + i * 0.5;
			y[i] = ib * bf.compute(x[i], kc, sigma, xc) + offset;
		}
		BeamSizeFit fit = new BeamSizeFit(rh, offset, -1.5, 1.0, kc, 2.0, false, false, true, false);
		assertEquals(-1.0, fit.getRms(), 0.0);
		fit.fit(x, y);
		assertEquals(ib, fit.getIb(), 0.02);
		assertEquals(sigma, fit.getSigmab(), 0.05);
		assertEquals(xc, fit.getXc(), 0.02);
		assertEquals(kc, fit.getKc(), 0.0);
		assertTrue(fit.getRms() < 0.01);
	}
}
