package gov.velvetro.controls.applications.HeliumLossControl.Thinlet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HeliumLibTest {

	/**
	 * Helium density from pressure (Pa) and temperature (K), as the trailer report takes it: gas at
	 * 1 atm and 300 K, compressed gas at 10 MPa (about 4.5 % below the ideal gas), liquid at 4.2 K.
	 */
	@Test
	public void densityFromPressureAndTemperature() {
		HeliumLib he = new HeliumLib();
		assertEquals(0.1625, he.DfPT(0, 0, 0, 101325, 300)[1], 1e-3);
		assertEquals(15.34, he.DfPT(0, 0, 0, 1.0e7, 300)[1], 0.02);
		assertEquals(125.5, he.DfPT(0, 0, 0, 101325, 4.2)[1], 0.5);
	}

	/** The same gas density through HeCalc (property D from inputs P and T, SI units). */
	@Test
	public void densityThroughHeCalc() {
		assertEquals(0.1625, (Double) new HeliumLib().HeCalc(3, 0, 1, 101325, 2, 300, 1), 1e-3);
	}
}
