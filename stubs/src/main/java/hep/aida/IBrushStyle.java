/*
 * Stand-in for hep.aida.IBrushStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IBrushStyle extends IBaseStyle {
	String color();

	boolean setColor(String color);

	double opacity();

	boolean setOpacity(double opacity);
}
