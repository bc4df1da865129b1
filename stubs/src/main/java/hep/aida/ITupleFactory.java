/*
 * Stand-in for hep.aida.ITupleFactory of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface ITupleFactory {
	ITuple create(String path, String title, String[] columnNames, Class<?>[] columnTypes);

	ITuple create(String path, String title, String[] columnNames, Class<?>[] columnTypes, String options);

	ITuple create(String path, String title, String columns);

	ITuple create(String path, String title, String columns, String options);

	IEvaluator createEvaluator(String expression);

	IFilter createFilter(String expression);
}
