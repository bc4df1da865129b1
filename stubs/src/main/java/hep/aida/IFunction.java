/*
 * Stand-in for hep.aida.IFunction of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IFunction {
	String title();

	void setTitle(String title) throws IllegalArgumentException;

	double value(double[] x);

	int dimension();

	boolean isEqual(IFunction function);

	double[] gradient(double[] x);

	boolean providesGradient();

	String variableName(int index);

	String[] variableNames();

	void setParameters(double[] values) throws IllegalArgumentException;

	double[] parameters();

	int numberOfParameters();

	String[] parameterNames();

	void setParameter(String name, double value) throws IllegalArgumentException;

	double parameter(String name);

	int indexOfParameter(String name);

	IAnnotation annotation();

	String codeletString();

	String normalizationParameter();
}
