/*
 * Stand-in for hep.aida.IFillStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IFillStyle extends IBrushStyle {
	String pattern();

	boolean setPattern(String pattern);
}
