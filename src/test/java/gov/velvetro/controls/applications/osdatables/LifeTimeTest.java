package gov.velvetro.controls.applications.osdatables;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LifeTimeTest {

	private static double[] decay(double[] t) {
		double[] v = new double[t.length];
		for (int i = 0; i < t.length; i++) v[i] = 100.0 * Math.exp(-(t[i] - 2.0) / 50.0);
		return v;
	}

	/**
	 * As TevatronLifetimes calls it (check on): an exponential decay gives back its lifetime and
	 * its value at the first time; an outlier is zeroed in the caller's array and the fit repeated.
	 */
	@Test
	public void fitsDecayAndRejectsOutlier() {
		double[] t = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
		double[] v = decay(t);
		v[5] = 50.0;
		LifeTime lt = new LifeTime();
		lt.getLifeTime(v, t, 0.1, true);
		assertEquals(1, lt.getRejectedPoints());
		assertEquals(0.0, v[5], 0.0);
		assertEquals(50.0, lt.getLambda(), 1e-6);
		assertEquals(100.0, lt.getInt0(), 1e-6);
		assertEquals(0.0, lt.getChiSq(), 1e-9);
	}

	/** A rising or too slow decay has no meaningful lifetime: MAX_VALUE. */
	@Test
	public void noLifetimeForRisingOrSlowData() {
		double[] t = { 0, 1, 2, 3, 4 };
		LifeTime lt = new LifeTime();
		lt.getLifeTime(new double[] { 10, 11, 12, 13, 14 }, t, 0.01);
		assertEquals(Double.MAX_VALUE, lt.getLambda(), 0.0);
		double[] slow = new double[t.length];
		for (int i = 0; i < t.length; i++) slow[i] = 10.0 * Math.exp(-t[i] / 5000.0);
		lt.getLifeTime(slow, t, 0.01);
		assertEquals(Double.MAX_VALUE, lt.getLambda(), 0.0);
	}
}
