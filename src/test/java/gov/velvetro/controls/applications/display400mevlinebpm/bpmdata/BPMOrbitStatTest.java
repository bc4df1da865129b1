package gov.velvetro.controls.applications.display400mevlinebpm.bpmdata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArrays;

public class BPMOrbitStatTest {

	/**
	 * Mean and sample sigma per BPM over the accepted orbits; after ten orbits one with a reading beyond
	 * five sigma is left out of the sums.
	 */
	@Test
	public void meanSigmaAndOutlierRejection() {
		BPMOrbitStat stat = new BPMOrbitStat(LineElementArrays.horzBPMArray);
		for (int k = 0; k < 12; k++) {
			BPMOrbit orbit = new BPMOrbit(LineElementArrays.horzBPMArray);
			orbit.setPosition(0, k % 2 == 0 ? 1f : 3f);
			stat.update(orbit);
		}
		assertEquals(12, stat.numOrbits());
		assertEquals(2.0, stat.mean(0), 1e-9);
		assertEquals(Math.sqrt(12.0 / 11.0), stat.sigma(0), 1e-9);

		BPMOrbit outlier = new BPMOrbit(LineElementArrays.horzBPMArray);
		outlier.setPosition(0, 100f);
		stat.update(outlier);
		assertEquals(12, stat.numOrbits());
		assertEquals(2.0, stat.mean(0), 1e-9);
	}
}
