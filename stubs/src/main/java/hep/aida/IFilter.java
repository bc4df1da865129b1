/*
 * Stand-in for hep.aida.IFilter of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IFilter {
	void initialize(ITuple tuple);

	boolean accept();

	String expression();
}
