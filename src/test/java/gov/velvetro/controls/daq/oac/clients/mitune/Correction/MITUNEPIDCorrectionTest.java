package gov.velvetro.controls.daq.oac.clients.mitune.Correction;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MITUNEPIDCorrectionTest {

	/** Each error is multiplied by its own gain. */
	@Test
	public void appliedErrorsUseEachGain() {
		assertArrayEquals(new double[] {1.0, 12.0},
				MITUNEPIDCorrection.calculateAppliedErrors(new double[] {2.0, 3.0}, new double[] {0.5, 4.0}), 1e-12);
	}
}
