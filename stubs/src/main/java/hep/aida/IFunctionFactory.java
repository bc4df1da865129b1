/*
 * Stand-in for hep.aida.IFunctionFactory of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IFunctionFactory {
	IFunction createFunctionByName(String path, String model);

	IFunction createFunctionFromScript(String path, int dimension, String valueExpression, String parameterNames,
			String description);

	IFunction createFunctionFromScript(String path, int dimension, String valueExpression, String parameterNames,
			String description, String gradientExpression);

	IFunctionCatalog catalog();
}
