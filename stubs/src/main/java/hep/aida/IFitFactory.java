/*
 * Stand-in for hep.aida.IFitFactory of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IFitFactory {
	IFitData createFitData();

	IFitter createFitter();

	IFitter createFitter(String fitMethod);

	IFitter createFitter(String fitMethod, String engine);

	IFitter createFitter(String fitMethod, String engine, String options);
}
