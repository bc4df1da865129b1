package gov.velvetro.controls.applications.tevchromaticity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TeVChromLinearFitTest {

	/**
	 * Tunes measured at RF offsets on the line 0.585 + 1.4e-5 * rof give a chromaticity of
	 * 1.4e-5 / -7e-6 = -2 and the tune at zero offset; a far-off point is rejected first.
	 */
	@Test
	public void fitsChromaticityAndRejectsAnOutlier() {
		double[] rof = {-100, -50, 0, 50, 100, 150};
		double[] tune = new double[rof.length];
		double[] err = new double[rof.length];
		for (int i = 0; i < rof.length; i++) {
			tune[i] = 0.585 + 1.4e-5 * rof[i] + ((i % 2 == 0) ? 1e-5 : -1e-5);
			err[i] = 1e-4;
		}
		tune[5] += 0.01; // far off the line
		TeVChromLinearFit fit = new TeVChromLinearFit(rof, tune, err);
		assertEquals(1, fit.getNumBadPts());
		assertEquals(5, fit.getNumGoodPts());
		assertEquals(-2.0, fit.getChrom(), 0.2);
		assertEquals(0.585, fit.getTune(), 1e-4);
		assertTrue(fit.getChromErr() > 0);
	}

	/** Fewer than three points: no fit, NaN results. */
	@Test
	public void needsThreePoints() {
		TeVChromLinearFit fit = new TeVChromLinearFit(new double[] {0, 1}, new double[] {0.58, 0.59}, new double[] {1e-4, 1e-4});
		assertTrue(Double.isNaN(fit.getChrom()));
		assertEquals(0, fit.getNumGoodPts());
	}

	/** Two readings of 0.580 and 0.582, each +- 0.001, average to 0.581 with a combined error of 0.000707. */
	@Test
	public void dataAtomAveragesTuneAndError() {
		TeVTuneChromDataAtom atom = new TeVTuneChromDataAtom();
		atom.setTune(0, 0, 0.580, 0.001);
		atom.setTune(1, 0, 0.582, 0.001);
		assertEquals(0.581, atom.getTheTune(), 1e-9);
		assertEquals(0.001 / Math.sqrt(2), atom.getTheTuneError(), 1e-9);
	}
}
