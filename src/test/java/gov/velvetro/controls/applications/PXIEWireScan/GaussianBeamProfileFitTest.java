package gov.velvetro.controls.applications.PXIEWireScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

public class GaussianBeamProfileFitTest {

	@BeforeClass
	public static void messageWindow() {
		new ApplicationMessageWindow(3, 80); // the program builds its message window first
	}

	/**
	 * A wire scan with a negative signal (a dip) is fitted inside the fit range only, as the
	 * program does for a measurement device flagged negative; points outside the range are ignored.
	 */
	@Test
	public void fitsDipInsideRange() {
		GaussianBeamProfileFit model = new GaussianBeamProfileFit(-8.0, 102.0, 5.0, 0.5);
		double[] x = new double[201], y = new double[201];
		for (int i = 0; i < x.length; i++) {
			x[i] = i;
			y[i] = (x[i] < 50 || x[i] > 150) ? 1000.0 : model.calculate(x[i]);
		}
		GaussianBeamProfileFit fit = new GaussianBeamProfileFit("L:WIRE", 0, 50.0, 150.0);
		assertEquals(0, fit.fit(x, y, true));
		ArrayList<BeamProfileFitParameter> out = fit.getOutputParameters();
		assertEquals(-8.0, out.get(2).value, 1e-4);
		assertEquals(102.0, out.get(3).value, 1e-4);
		assertEquals(5.0, Math.abs(out.get(4).value), 1e-4);
		assertEquals(0.5, out.get(5).value, 1e-4);
		assertTrue(fit.getGoodFit());
		assertTrue(fit.getRMS() < 1e-4);
	}

	/** Fewer than five points inside the range: no fit (2); arrays of different lengths: 1. */
	@Test
	public void refusesTooFewPointsOrBadData() {
		GaussianBeamProfileFit fit = new GaussianBeamProfileFit("L:WIRE", 0, 50.0, 150.0);
		assertEquals(2, fit.fit(new double[] { 10, 60, 70, 80, 90, 200 }, new double[6], false));
		assertEquals(1, fit.fit(new double[] { 60, 70 }, new double[3], false));
	}
}
