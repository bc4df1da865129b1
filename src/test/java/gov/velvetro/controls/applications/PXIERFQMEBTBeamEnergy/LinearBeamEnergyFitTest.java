package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

import static org.junit.Assert.assertEquals;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import org.junit.Test;

public class LinearBeamEnergyFitTest {

	/**
	 * A phase scan wrapped into +/-180 is unwrapped and fitted back to its slope and offset; the
	 * slope of a beta 0.1 beam gives 939.3 (gamma - 1) MeV.
	 */
	@Test
	public void fitsWrappedPhaseScanToBeamEnergy() {
		new ApplicationMessageWindow(3, 80); // the program builds its message window first
		double slope = 1.0 / (0.1 * 299.79 * 0.0171);
		int n = 21;
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = 10.0 * i;
			double phase = slope * x[i] + 30.0;
			y[i] = phase - 360.0 * Math.floor((phase + 180.0) / 360.0);
		}
		LinearBeamEnergyFit fit = new LinearBeamEnergyFit();
		assertEquals(0, fit.fit(x, y, true));
		assertEquals(slope, fit.getOutputParameters().get(1).value, 1e-9);
		assertEquals(30.0, fit.getOutputParameters().get(0).value, 1e-7);
		assertEquals(939.3 * (1.0 / Math.sqrt(1.0 - 0.01) - 1.0), fit.getBeamEnergy(), 1e-6);
		assertEquals(0.0, fit.getRMS(), 1e-7);
	}
}
