package gov.velvetro.controls.applications.valishev_store_analysis;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MachineParametersTest {

	/**
	 * The derived Tevatron parameters the store model starts from: 980 GeV protons (gamma 1045.5),
	 * revolution frequency 47.7 kHz, RF harmonic 1113 at 53.1 MHz, and the slip factor below the
	 * momentum compaction by (1 - alpha) / gamma^2.
	 */
	@Test
	public void derivesTheMachineParameters() {
		MachineParameters p = new MachineParameters();
		assertEquals(1045.5, p.gamma, 0.05);
		assertEquals(47.71e3, p.f0, 10);
		assertEquals(53.1e6, p.f0 * p.q, 0.1e6);
		assertEquals(MachineParameters.C_SGS / p.lambdaRF, p.f0 * p.q, 1e3);
		assertEquals(p.alpha - (1 - p.alpha) / (p.gamma * p.gamma), p.etaS, 1e-9);
	}
}
