/*
 * Stand-in for hep.aida.IDataPointSetFactory of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IDataPointSetFactory {
	IDataPointSet create(String path, String title, int dimension);
}
