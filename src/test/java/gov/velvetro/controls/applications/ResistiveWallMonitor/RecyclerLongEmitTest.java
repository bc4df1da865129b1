package gov.velvetro.controls.applications.ResistiveWallMonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecyclerLongEmitTest {

	/** The 68, 90 and 95% emittances of a Gaussian bunch (sigma in time units) in a parabolic well, with optional hash on the profile. */
	private static double[] emittances(double sigma, double hash) {
		return emittances(sigma, hash, false);
	}

	/** As above; with refresh the object is made empty and then given its data by refreshData. */
	private static double[] emittances(double sigma, double hash, boolean refresh) {
		int n = 400;
		double[] t = new double[n], rf = new double[n], bunch = new double[n], well = new double[n];
		for (int i = 0; i < n; i++) {
			t[i] = i * 0.01;
			double x = t[i] - 2.0;
			well[i] = Math.abs(x) < 1.5 ? -1e-5 * (1 - x * x / 2.25) : 0;
			bunch[i] = Math.exp(-x * x / (2 * sigma * sigma)) + hash * Math.sin(i * 2.5);
		}
		RecyclerLongEmit e;
		if (refresh) {
			e = new RecyclerLongEmit();
			e.refreshData(t, rf, bunch, well);
		} else
			e = new RecyclerLongEmit(t, rf, bunch, well);
		return new double[] { e.evs68, e.evs90, e.evs95 };
	}

	/**
	 * The profile is smoothed (loess) before the emittance is taken: hash on it changes nothing; the
	 * emittances grow with the fraction of beam, and a longer bunch has larger ones.
	 */
	@Test
	public void emittancesOfABunchInTheWell() {
		double[] clean = emittances(0.3, 0), hashed = emittances(0.3, 0.05), longer = emittances(0.5, 0);
		assertArrayEquals(clean, hashed, 1e-9);
		assertTrue(0 < clean[0] && clean[0] < clean[1] && clean[1] < clean[2]);
		for (int i = 0; i < 3; i++)
			assertTrue(longer[i] > 1.5 * clean[i]);
	}

	/** An emitter made empty and then given the bunch by refreshData computes what the full constructor does. */
	@Test
	public void refreshDataAfterTheEmptyConstructor() {
		assertArrayEquals(emittances(0.3, 0), emittances(0.3, 0, true), 1e-9);
	}
}
