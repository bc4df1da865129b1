package gov.velvetro.controls.applications.notify.tools;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes only the digits of a whole number; other typed or pasted characters are
 * dropped.
 */
public class WholeNumberField extends JTextField {

	public WholeNumberField(int value, int columns) {
		super(columns);
		setValue(value);
	}

	/**
	 * The number shown, or 0 while the field is empty.
	 */
	public int getValue() {
		String text = getText();
		if (text.length() == 0)
			return 0;
		return Integer.parseInt(text);
	}

	public void setValue(int value) {
		setText(String.valueOf(value));
	}

	protected Document createDefaultModel() {
		return new WholeNumberDocument();
	}

	static class WholeNumberDocument extends PlainDocument {

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null)
				return;
			StringBuilder digits = new StringBuilder(str.length());
			for (int i = 0; i < str.length(); i++) {
				if (Character.isDigit(str.charAt(i)))
					digits.append(str.charAt(i));
			}
			super.insertString(offs, digits.toString(), a);
		}
	}
}
