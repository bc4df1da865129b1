package gov.velvetro.controls.applications.DFG_plot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MultiplotTest {

	/** DFG deviations convert to current at 393.95 A per mRad scaled by the energy in TeV, and back. */
	@Test
	public void convertsMradAndAmpsAtEnergy() {
		assertEquals(386.071, Multiplot.convertmRadtoAmps(1.0, 980), 1e-9);
		assertEquals(59.0925, Multiplot.convertmRadtoAmps(1.0, 150), 1e-9);
		assertEquals(-0.5, Multiplot.convertAmpstomRad(Multiplot.convertmRadtoAmps(-0.5, 400), 400), 1e-12);
	}
}
