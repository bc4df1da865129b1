package gov.velvetro.controls.applications.PXIEScraperScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class EdgeGaussianBeamSizeFitTest {

	/** A scraper scan made from the default beam (Ib -2 mA, sigma 1 mm, center 10 mm) is fitted
	 *  back from other starting values. */
	@Test
	public void fitsScraperScan() {
		EdgeGaussianBeamSizeFit model = new EdgeGaussianBeamSizeFit();
		int n = 201;
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = 0.1 * i;
			y[i] = model.calculate(x[i]);
		}
		EdgeGaussianBeamSizeFit fit = new EdgeGaussianBeamSizeFit();
		ArrayList<BeamSizeFitParameter> in = fit.getInputParameters();
		in.get(2).value = -1.5;
		in.get(3).value = 1.5;
		in.get(4).value = 9.0;
		fit.setInputParameters(in);
		assertEquals(0, fit.fit(x, y));
		ArrayList<BeamSizeFitParameter> out = fit.getOutputParameters();
		assertEquals(-2.0, out.get(2).value, 0.01);
		assertEquals(1.0, out.get(3).value, 0.01);
		assertEquals(10.0, out.get(4).value, 0.01);
		assertTrue(fit.getRMS() < 1e-3);
	}
}
