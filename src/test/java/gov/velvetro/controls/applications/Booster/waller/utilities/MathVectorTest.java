/*
 * Checks a vertical step down: x values (1, 1) and y values (3, 1) give dy = −2 and dx = 0, so the
 * length is 2 and the angle −π/2.
 */
package gov.velvetro.controls.applications.Booster.waller.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathVectorTest {

	/** From (1,3) straight down to (1,1): length 2, pointing at -pi/2. */
	@Test
	public void verticalStepDownHasPositiveLength() {
		MathVector v = new MathVector(new double[] { 1, 1 }, new double[] { 3, 1 });
		assertEquals(2.0, v.distance, 1e-12);
		assertEquals(-Math.PI / 2, v.angle, 1e-12);
	}
}
