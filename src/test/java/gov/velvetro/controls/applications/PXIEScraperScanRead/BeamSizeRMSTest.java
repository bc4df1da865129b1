package gov.velvetro.controls.applications.PXIEScraperScanRead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.math3.special.Erf;
import org.junit.Test;

public class BeamSizeRMSTest {

	/**
	 * A scraper edge of a Gaussian beam (center 10 mm, sigma 1 mm, 2 mA on a 0.2 mA baseline), as
	 * read back from a saved scan, gives the beam position, rms size, current and offset.
	 */
	@Test
	public void momentsOfScraperEdge() {
		int n = 201;
		double[] x = new double[n], current = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = 0.1 * i;
			current[i] = 0.2 + 2.0 * 0.5 * (1.0 + Erf.erf((x[i] - 10.0) / Math.sqrt(2.0)));
		}
		BeamSizeRMS rms = new BeamSizeRMS("L:SCRAP", x, current);
		assertTrue(rms.getCalculatedOk());
		assertEquals(10.0, rms.getBeamPosition(), 0.01);
		assertEquals(1.0, rms.getRMSBeamSize(), 0.01);
		assertEquals(2.0, rms.getBeamCurrent(), 1e-6);
		assertEquals(0.2, rms.getOffsetCurrent(), 1e-6);
	}

	/** A flat scan has no edge, and too short a scan is not looked at: nothing is calculated. */
	@Test
	public void noEdgeNoResult() {
		double[] x = new double[20], flat = new double[20];
		for (int i = 0; i < x.length; i++) { x[i] = i; flat[i] = 1.0 + 0.01 * (i % 2); }
		BeamSizeRMS rms = new BeamSizeRMS("L:SCRAP", x, flat);
		assertFalse(rms.getCalculatedOk());
		assertEquals(0.0, rms.getRMSBeamSize(), 0.0);
		assertFalse(new BeamSizeRMS("L:SCRAP", new double[5], new double[5]).getCalculatedOk());
	}
}
