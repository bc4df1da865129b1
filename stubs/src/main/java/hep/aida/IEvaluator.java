/*
 * Stand-in for hep.aida.IEvaluator of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IEvaluator {
	void initialize(ITuple tuple);

	double evaluateDouble();

	String expression();
}
