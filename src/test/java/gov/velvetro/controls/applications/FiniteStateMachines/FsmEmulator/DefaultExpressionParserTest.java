package gov.velvetro.controls.applications.FiniteStateMachines.FsmEmulator;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DefaultExpressionParserTest {

	/**
	 * Entries are computed element by element on the context's matrices, in order, and a later entry
	 * reads an earlier one by name; "-" and "/" keep their operand order.
	 */
	@Test
	public void computesEntriesInOrder() throws Exception {
		int[] dim = { 2, 2 };
		DefaultMatrixExpressionObject[] values = {
				new DefaultMatrixExpressionObject(dim, new double[] { 1, 2, 3, 4 }),
				new DefaultMatrixExpressionObject(dim, new double[] { 5, 6, 7, 8 }),
				new DefaultMatrixExpressionObject(dim, new double[] { -1, -2, -3, 2 }) };
		DefaultExpressionParser parser = new DefaultExpressionParser(false);
		parser.parse(new DefaultExpressionContext(new String[] { "x", "y", "z" }, values),
				new String[] { "u=(x+y)", "p=(u/z)", "q=(((u/z)+p)-(p/u))" });

		double[] q = ((DefaultMatrixExpressionObject) parser.compute()).compressObject();

		// u = x+y, p = u/z, q = 2p - p/u
		assertArrayEquals(new double[] { -11, -7.5, -6.333333333333333, 11.5 }, q, 1e-9);
	}

	/** A single expression is computed on its own; transposing a 2x3 matrix gives its 3x2 transpose. */
	@Test
	public void computesSingleTranspose() throws Exception {
		DefaultExpressionParser parser = new DefaultExpressionParser(false);
		parser.parse(new DefaultExpressionContext(new String[] { "x" }, new DefaultMatrixExpressionObject[] {
				new DefaultMatrixExpressionObject(new int[] { 2, 3 }, new double[] { 1, 2, 3, 4, 5, 6 }) }), "(^ x)");

		ExpressionObject t = parser.compute();

		assertArrayEquals(new int[] { 3, 2 }, t.getDimension());
		assertArrayEquals(new double[] { 1, 4, 2, 5, 3, 6 }, t.compressObject(), 1e-9);
	}
}
