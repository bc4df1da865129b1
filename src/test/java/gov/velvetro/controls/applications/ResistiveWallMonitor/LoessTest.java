package gov.velvetro.controls.applications.ResistiveWallMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoessTest {

	/** A straight line comes back unchanged, at the points and between them. */
	@Test
	public void keepsALine() {
		double[] x = new double[50], y = new double[50];
		for (int i = 0; i < x.length; i++) {
			x[i] = i * 0.5;
			y[i] = 3 * x[i] - 2;
		}
		loess l = new loess(x, y);
		l.setFraction(0.2);
		l.setDelta(0.);
		l.setNSteps(2);
		l.calculate();
		assertEquals(3 * 10 - 2, l.calculateX(10), 1e-9);
		assertEquals(3 * 10.25 - 2, l.calculateX(10.25), 1e-9);
		assertTrue(Double.isNaN(l.calculateX(-1)));
		assertTrue(Double.isNaN(l.calculateX(25)));
	}

	/** Noise around a parabola is smoothed, one outlier is ignored by the robust passes, and unsorted input is taken in x order. */
	@Test
	public void smoothsNoiseAndOutliers() {
		int n = 201;
		double[] x = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			x[n - 1 - i] = i / 100.0;
			y[n - 1 - i] = (i / 100.0) * (i / 100.0) + ((i % 2 == 0) ? 0.01 : -0.01);
		}
		y[100] += 5;
		loess l = new loess(x, y);
		l.setFraction(0.1);
		l.setDelta(0.);
		l.setNSteps(3);
		l.calculate();
		assertEquals(1.0, l.calculateX(1.0), 0.01);
		assertEquals(0.25, l.calculateX(0.5), 0.01);
	}
}
