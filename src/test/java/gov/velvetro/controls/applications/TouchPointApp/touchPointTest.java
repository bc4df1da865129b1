package gov.velvetro.controls.applications.TouchPointApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class touchPointTest {

	/**
	 * Losses flat until the scraper touches the beam at 5 mm, rising after it: the break found
	 * within the limits (given in either order) lies between the last flat and the first rising
	 * reading; points outside the limits (a spike at 12 mm) take no part.
	 */
	@Test
	public void findsTheBreakBetweenTheLimits() {
		double[] pos = new double[26];
		double[] loss = new double[26];
		for (int i = 0; i < pos.length; i++) {
			pos[i] = i * 0.5;
			loss[i] = pos[i] < 5 ? 1.0 : 1.0 + 2.0 * (pos[i] - 5);
		}
		loss[24] = 500;
		touchPoint tp = new touchPoint();
		tp.setLimits(11, 0);
		tp.setData(pos, loss);
		tp.Run();
		assertTrue(tp.MTP > 4.5 && tp.MTP <= 5.0);
	}

	/** Fewer than four points inside the limits: no search, MTP stays at the lower limit. */
	@Test
	public void needsFourPointsInsideTheLimits() {
		touchPoint tp = new touchPoint();
		tp.setLimits(1, 2);
		tp.setData(new double[] {0, 1, 1.5, 2, 3}, new double[] {1, 1, 2, 3, 4});
		try {
			tp.Run();
			fail("three points");
		}
		catch (IllegalStateException e) {
			assertEquals(1.0, tp.MTP, 0);
		}
	}
}
