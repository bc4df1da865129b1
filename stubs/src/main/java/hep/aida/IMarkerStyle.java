/*
 * Stand-in for hep.aida.IMarkerStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IMarkerStyle extends IBrushStyle {
	String shape();

	boolean setShape(String shape);

	int size();

	boolean setSize(int size);
}
