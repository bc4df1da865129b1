package gov.velvetro.controls.applications.linacWireScan;

import static org.junit.Assert.assertEquals;

import org.apache.commons.math.optimization.general.LevenbergMarquardtOptimizer;
import org.junit.Test;

public class Polynomial2GaussianFitterTest {

	/**
	 * A wire scan peak on a quadratic background, negated as LinacWireScan feeds it: the fit gives back
	 * background, height, position and sigma.
	 */
	@Test
	public void fitsPeakOnQuadraticBackground() throws Exception {
		Polynomial2GaussianFunction scan = new Polynomial2GaussianFunction(-1.0, -0.02, 0.001, -10.0, 5.0, 1.5);
		Polynomial2GaussianFitter fitter = new Polynomial2GaussianFitter(new LevenbergMarquardtOptimizer());
		for (double x = -10; x <= 20; x += 0.25)
			fitter.addObservedPoint(x, -scan.value(x));

		Polynomial2GaussianFunction fit = fitter.fit();

		assertEquals(1.0, fit.getA(), 1e-6);
		assertEquals(0.02, fit.getB(), 1e-6);
		assertEquals(-0.001, fit.getC(), 1e-6);
		assertEquals(10.0, fit.getD(), 1e-6);
		assertEquals(5.0, fit.getE(), 1e-6);
		assertEquals(1.5, Math.abs(fit.getF()), 1e-6);
	}
}
