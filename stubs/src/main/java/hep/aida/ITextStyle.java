/*
 * Stand-in for hep.aida.ITextStyle of the AIDA 3 analysis interfaces (not served by any registry).
 */
package hep.aida;

public interface ITextStyle extends IBrushStyle {
	String font();

	boolean setFont(String font);

	double fontSize();

	boolean setFontSize(double size);

	boolean isBold();

	boolean setBold(boolean bold);

	boolean isItalic();

	boolean setItalic(boolean italic);
}
