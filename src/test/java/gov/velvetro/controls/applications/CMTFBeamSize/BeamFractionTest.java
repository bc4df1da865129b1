package gov.velvetro.controls.applications.CMTFBeamSize;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BeamFractionTest {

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
}
