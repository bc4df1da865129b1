/*
 * Checks BunchDataGeneral's per-bunch validity rule and its average, which counts valid bunches
 * only.
 */
package gov.velvetro.controls.applications.storephysics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BunchDataGeneralTest {

	/** The bunch average skips NaN entries; a positivity limit drops negative bunches too. */
	@Test
	public void averagesValidBunches() {
		BunchDataGeneral bd = new BunchDataGeneral(new double[] {1, 2, Double.NaN, 5}, 4);
		assertEquals(4, bd.length());
		assertFalse(bd.isValid(2));
		// The valid entries are 1, 2 and 5, so the average is (1 + 2 + 5) / 3 = 8/3.
		assertEquals(8.0 / 3, bd.getAverage(), 1e-12);
		bd.setIndex(3, -5);
		bd.setMustBePositive(true);
		assertFalse(bd.isValid(3));
		// The -5 at index 3 now fails the positivity rule, which leaves (1 + 2) / 2 = 1.5.
		assertEquals(1.5, bd.getAverage(), 1e-12);
		assertTrue(bd.isValid(0));
	}
}
