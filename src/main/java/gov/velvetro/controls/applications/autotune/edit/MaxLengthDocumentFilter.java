/*
 * Caps the length of a Swing document: any insert or replacement that would push the text past
 * maxLength is dropped with a beep, and every other edit passes through unchanged.
 */
package gov.velvetro.controls.applications.autotune.edit;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class MaxLengthDocumentFilter extends DocumentFilter {
	private final int maxLength;
	
	public MaxLengthDocumentFilter(final int maxLength) {
		this.maxLength = maxLength;
	}
	
	@Override
	public void insertString(FilterBypass fb, int offset, String str, AttributeSet a)
			throws BadLocationException {
		if (str != null && fb.getDocument().getLength() + str.length() > maxLength)
			Toolkit.getDefaultToolkit().beep();
		else 
			super.insertString(fb, offset, str, a);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet a)
			throws BadLocationException {
		// A replacement first removes length characters, so the net growth is str.length() minus
		// length; e.g. with 10 characters and a maximum of 10, replacing 3 characters with 3
		// passes.
		if (str != null && fb.getDocument().getLength() + str.length() - length > maxLength)
			Toolkit.getDefaultToolkit().beep();
		else
			super.replace(fb, offset, length, str, a);
	}
	
	public int getMaxLength() {
		return maxLength;
	}
}
