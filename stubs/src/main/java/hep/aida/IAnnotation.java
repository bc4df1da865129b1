/*
 * Stand-in for hep.aida.IAnnotation of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IAnnotation {
	void addItem(String key, String value);

	String value(String key);

	int size();
}
