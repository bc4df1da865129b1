/*
 * Part of the stand-in for the AIDA 3 reference implementation (not served by any registry).
 * Makes tuples (kept in the tree) and the evaluators and filters that compute expressions of
 * the columns of a tuple's current row.
 */
package hep.aida.ref;

import hep.aida.IEvaluator;
import hep.aida.IFilter;
import hep.aida.ITuple;
import hep.aida.ITupleFactory;

public class TupleFactory implements ITupleFactory {
	private final Tree tree;

	public TupleFactory(Tree tree) {
		this.tree = tree;
	}

	@Override
	public ITuple create(String path, String title, String[] columnNames, Class<?>[] columnTypes) {
		return tree.add(path, new Tuple(Tree.leaf(path), title, columnNames, columnTypes, null));
	}

	@Override
	public ITuple create(String path, String title, String[] columnNames, Class<?>[] columnTypes, String options) {
		return create(path, title, columnNames, columnTypes);
	}

	@Override
	public ITuple create(String path, String title, String columns) {
		return tree.add(path, Tuple.parse(Tree.leaf(path), title, columns));
	}

	@Override
	public ITuple create(String path, String title, String columns, String options) {
		return create(path, title, columns);
	}

	/** Computes an expression of the current row: column names are its variables. */
	static final class ColumnExpression implements IEvaluator, IFilter {
		private final Expression expression;
		private ITuple tuple;
		private int[] columns;

		ColumnExpression(String text) {
			expression = new Expression(text);
		}

		@Override
		public void initialize(ITuple t) {
			tuple = t;
			columns = new int[expression.names().size()];
			for (int i = 0; i < columns.length; i++)
				columns[i] = t.findColumn(expression.names().get(i));
		}

		@Override
		public double evaluateDouble() {
			return expression.evaluate((n, i) -> tuple.getDouble(columns[expression.names().indexOf(n)]));
		}

		@Override
		public boolean accept() {
			return evaluateDouble() != 0;
		}

		@Override
		public String expression() {
			return expression.text();
		}
	}

	@Override
	public IEvaluator createEvaluator(String expression) {
		return new ColumnExpression(expression);
	}

	@Override
	public IFilter createFilter(String expression) {
		return new ColumnExpression(expression);
	}
}
