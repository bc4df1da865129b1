package gov.velvetro.controls.daq.oac.clients.miswic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A profile with no beam on the wires has no peak to fit: the fit reports failure instead of
 * throwing out of the calculation thread.
 */
public class SwicEmittanceTest {

	@Test
	public void profileWithoutBeamFailsTheFit() {
		double[] result = new SwicEmittance().calculateSigma(new short[96], true);

		assertEquals(-1.0, result[0], 0.0);
	}
}
