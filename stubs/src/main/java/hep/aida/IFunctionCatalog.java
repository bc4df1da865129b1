/*
 * Stand-in for hep.aida.IFunctionCatalog of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IFunctionCatalog {
	boolean add(String name, IFunction function);

	boolean add(String name, String codelet);

	String[] list();

	void remove(String name);
}
