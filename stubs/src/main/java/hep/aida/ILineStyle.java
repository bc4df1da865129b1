/*
 * Stand-in for hep.aida.ILineStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface ILineStyle extends IBrushStyle {
	String lineType();

	boolean setLineType(String type);

	int thickness();

	boolean setThickness(int thickness);
}
