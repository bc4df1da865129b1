package gov.velvetro.controls.applications.autotune.edit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document filter of the ACNET device fields: typed text is upper-cased, ';' becomes ':' and
 * blanks are dropped, and the whole request ("M:NAME[0:3]") may not pass MAX_LENGTH characters.
 */
public class AcnetDeviceDocumentFilter extends MaxLengthDocumentFilter {
	public static final int MAX_LENGTH = 32;

	public AcnetDeviceDocumentFilter() {
		super(MAX_LENGTH);
	}

	private static String clean(String str) {
		return str == null ? null : str.replaceAll("\\s", "").toUpperCase().replace(';', ':');
	}

	@Override
	public void insertString(FilterBypass fb, int offset, String str, AttributeSet a)
			throws BadLocationException {
		super.insertString(fb, offset, clean(str), a);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet a)
			throws BadLocationException {
		super.replace(fb, offset, length, clean(str), a);
	}
}
