/*
 * Checks the functor factories of FUtils by evaluating each built functor and comparing its
 * numeric result, including a functor nested as an argument and averaging that skips NaN.
 */
package gov.velvetro.controls.tools.functors;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FUtilsTest {

	/**
	 * Evaluates a functor and reads its result as a double; the cast throws if the result is not a
	 * Number.
	 */
	private static double value(Functor f) {
		return ((Number) f.evaluate()).doubleValue();
	}

	/** Arithmetic functors evaluate their arguments, nested functors included. */
	@Test
	public void arithmetic() {
		assertEquals(6.0, value(FUtils.add(1.0, 2.0, 3.0)), 1e-12);
		assertEquals(-1.0, value(FUtils.sub(2.0, 3.0)), 1e-12);
		assertEquals(24.0, value(FUtils.mult(2.0, 3.0, 4.0)), 1e-12);
		assertEquals(2.5, value(FUtils.div(5.0, 2.0)), 1e-12);
		assertEquals(10.0, value(FUtils.mult(FUtils.add(1.0, 4.0), 2.0)), 1e-12);
		assertEquals(Math.PI, value(FUtils.PI()), 0.0);
	}

	/** The average of the arguments; averageWONaN leaves NaN out. */
	@Test
	public void averages() {
		assertEquals(2.0, value(FUtils.average(1.0, 2.0, 3.0)), 1e-12);
		assertEquals(2.0, value(FUtils.averageWONaN(1.0, Double.NaN, 3.0)), 1e-12);
	}
}
