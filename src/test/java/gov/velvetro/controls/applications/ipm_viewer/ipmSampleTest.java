package gov.velvetro.controls.applications.ipm_viewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ipmSampleTest {

	/**
	 * Gaussian strip profiles (X centred on strip 25.5, sigma 3 strips; Y on strip 20, sigma 2) fitted
	 * by the simplex give the beam position from the middle strip and the sigma in mm (pitch 1.5).
	 */
	@Test
	public void fitsStripProfiles() {
		ipmSample sample = new ipmSample();
		double[] x = new double[48], y = new double[48];
		for (int i = 0; i < 48; i++) {
			x[i] = 0.5 + 5.0 * Math.exp(-0.5 * (i - 25.5) * (i - 25.5) / 9.0);
			y[i] = 0.2 + 8.0 * Math.exp(-0.5 * (i - 20.0) * (i - 20.0) / 4.0);
		}
		sample.setProfiles(x, y);

		sample.fitSample();

		assertEquals(3.0, sample.meansX, 0.01);
		assertEquals(4.5, sample.sigsX, 0.01);
		assertEquals(-5.25, sample.meansY, 0.01);
		assertEquals(3.0, sample.sigsY, 0.01);
		assertEquals(6 * 4.5 * 4.5 / ipmSample.betaX, sample.emitsX, 0.01);
	}
}
