/*
 * Stand-in for hep.aida.IFitter of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IFitter {
	IFitResult fit(IDataPointSet data, IFunction function);

	IFitResult fit(IDataPointSet data, String model);

	IFitResult fit(IFitData data, IFunction function);

	IFitResult fit(IFitData data, String model);

	IFitParameterSettings fitParameterSettings(String name);

	String[] listParameterSettings();

	void resetParameterSettings();

	String engineName();

	String fitMethodName();
}
