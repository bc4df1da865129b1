package gov.velvetro.controls.tools.FsmEmulator;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DefaultExpressionContextTest {

	/** wide puts the columns of its operands side by side: a 2x2 and a 2x1 give a 2x3. */
	@Test
	public void wideStacksColumns() throws Exception {
		DefaultExpressionParser parser = new DefaultExpressionParser();
		parser.parse(new DefaultExpressionContext(new String[] { "x", "z" }, new ExpressionObject[] {
				new DefaultMatrixExpressionObject(new int[] { 2, 2 }, new double[] { 1, 2, 3, 4 }),
				new DefaultMatrixExpressionObject(new int[] { 2, 1 }, new double[] { 5, 6 }) }, null), "(wide x z)");

		ExpressionObject y = parser.compute();

		assertArrayEquals(new int[] { 2, 3 }, y.getDimension());
		assertArrayEquals(new double[] { 1, 2, 5, 3, 4, 6 }, y.compressObject(), 0.0);
	}
}
