/*
 * Stand-in for hep.aida.IAxisStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface IAxisStyle extends IBaseStyle {
	ILineStyle lineStyle();

	ITextStyle tickLabelStyle();

	ITextStyle labelStyle();

	boolean setLabel(String label);
}
