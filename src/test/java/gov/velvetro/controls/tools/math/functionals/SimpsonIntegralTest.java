package gov.velvetro.controls.tools.math.functionals;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SimpsonIntegralTest {

	/** The running integral of x^2 from 0 is x^3/3 at each point from x = 2 on. */
	@Test
	public void runningIntegralOfAParabola() {
		double[][] res = new SimpsonIntegral().transform(new double[] { 0, 1, 2, 3, 4 }, new double[] { 0, 1, 4, 9, 16 });
		assertArrayEquals(new double[] { 2, 3, 4 }, res[0], 0.0);
		assertArrayEquals(new double[] { 8 / 3., 9, 64 / 3. }, res[1], 1e-12);
	}
}
