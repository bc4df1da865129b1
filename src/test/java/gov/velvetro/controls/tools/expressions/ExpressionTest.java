package gov.velvetro.controls.tools.expressions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExpressionTest {

	/** Operator precedence, parentheses, unary minus and functions of the default context. */
	@Test
	public void computesWithPrecedenceAndFunctions() {
		assertEquals(7.0, new Expression("1+2*3").compute(), 1e-12);
		assertEquals(9.0, new Expression("(1+2)*3").compute(), 1e-12);
		assertEquals(-4.0, new Expression("-(1+3)").compute(), 1e-12);
		assertEquals(3.0, new Expression("sqrt(9)").compute(), 1e-12);
		assertEquals(5.0, new Expression("max(1, 5, 2)").compute(), 1e-12);
	}

	/** Variables are listed in order of first use and read from the context. */
	@Test
	public void variablesComeFromTheContext() {
		Expression e = new Expression("A*B + A");
		assertArrayEquals(new Object[] { "A", "B" }, e.getVars());
		DefaultContext c = new DefaultContext(new String[] { "A", "B" }, new double[] { 2, 10 });
		assertEquals(22.0, e.compute(c), 1e-12);
		c.setValue("B", 1);
		assertEquals(4.0, e.compute(c), 1e-12);
	}

	/** A syntax error is refused. */
	@Test
	public void refusesSyntaxErrors() {
		try {
			new Expression("1+*2");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
