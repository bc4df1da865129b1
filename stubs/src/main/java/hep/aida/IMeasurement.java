/*
 * Stand-in for hep.aida.IMeasurement of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IMeasurement {
	double value();

	double errorPlus();

	double errorMinus();

	void setValue(double value) throws IllegalArgumentException;

	void setErrorPlus(double errorPlus) throws IllegalArgumentException;

	void setErrorMinus(double errorMinus) throws IllegalArgumentException;
}
