/*
 * Runs ComplexExpressionParser two ways: through its main with standard output captured, and
 * through parseExpression on a script that nests a #try block inside a #for loop.
 */
package gov.velvetro.controls.tools.FsmEmulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ComplexExpressionParserTest {

	/** The demo's loop runs aa = aa + 1/aa five times from 1: 2, 2.5, 2.9, 3.2448..., 3.5530... */
	@Test
	public void demoRunsItsLoop() {
		// System.out is kept so the finally block can put it back even when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			ComplexExpressionParser.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim drops the trailing line break; the last step is 3.2448... + 1/3.2448... ≈ 3.55301.
		assertEquals(3.5530103704789475, Double.parseDouble(buf.toString().trim()), 1e-12);
	}

	/** A script may end on the #end that closes an outer block holding a nested block. */
	@Test
	public void scriptEndsOnOuterEnd() throws Exception {
		// The inner #end closes #try/#catch and the outer #end closes the #for loop.
		String[] script = { "aa = 1", "#for ii = 0; ii <= 4; ii = ii + 1;", "#try", "aa = ( aa + ( 1 / aa )  )",
				"#catch", "aa = 3", "#end", "#end" };
		// The three 1x1 values pair by position with the names ii, jj and z.
		DefaultMatrixExpressionObject[] values = {
				new DefaultMatrixExpressionObject(new int[] { 1, 1 }, new double[] { 1 }),
				new DefaultMatrixExpressionObject(new int[] { 1, 1 }, new double[] { 2.3 }),
				new DefaultMatrixExpressionObject(new int[] { 1, 1 }, new double[] { -1 }) };
		assertNotNull(new ComplexExpressionParser().parseExpression(false, script, new String[] { "ii", "jj", "z" }, values, null));
	}
}
