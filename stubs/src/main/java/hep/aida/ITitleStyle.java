/*
 * Stand-in for hep.aida.ITitleStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface ITitleStyle extends IBaseStyle {
	ITextStyle textStyle();
}
