/*
 * Stand-in for hep.aida.IPlotterFactory of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IPlotterFactory {
	IPlotter create();

	IPlotter create(String name);

	IPlotterStyle createPlotterStyle();
}
