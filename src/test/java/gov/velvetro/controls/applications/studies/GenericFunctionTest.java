package gov.velvetro.controls.applications.studies;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GenericFunctionTest {

	/**
	 * A study function as the study file gives it (expression, start, end, steps): the step index is
	 * mapped onto the interval, $N takes that value and the precedence of * and / over + and - holds.
	 */
	@Test
	public void evaluatesTheExpressionAtEachStep() throws Exception {
		GenericFunction f = new GenericFunction();
		f.setExpression("2 * $N + sqrt($N) / 2 - 1");
		f.setStart(0);
		f.setEnd(16);
		f.setSteps(4);
		assertEquals(-1.0, f.value(0), 1e-12);
		// step 1 -> $N = 4
		assertEquals(8.0, f.value(1), 1e-12);
		// step 4 -> $N = 16
		assertEquals(33.0, f.value(4), 1e-12);
		assertEquals(33.0, f.getMax(), 1e-12);
		assertEquals(-1.0, f.getMin(), 1e-12);
	}

	/** A subtraction written without spaces subtracts; it is not read as a negative number. */
	@Test
	public void subtractsWithoutSpaces() throws Exception {
		GenericFunction f = new GenericFunction();
		f.setExpression("$N-1");
		assertEquals(1.0, f.value(2.0), 1e-12);
	}
}
