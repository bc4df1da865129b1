/*
 * Stand-in for hep.aida.IBaseStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IBaseStyle {
	String[] availableParameters();

	String[] availableParameterOptions(String parameter);

	boolean setParameter(String parameter, String value);

	String parameterValue(String parameter);

	boolean isVisible();

	boolean setVisible(boolean visible);

	void reset();
}
