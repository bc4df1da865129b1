package gov.velvetro.controls.applications.sdaedit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text field that takes only the characters of a decimal number (digits, '.', '-', 'e' and 'E');
 * other typed or pasted characters are dropped.
 */
public class DoubleNumberField extends JTextField {

	private static final long serialVersionUID = 1L;

	public DoubleNumberField(double value, int columns) {
		super(columns);
		setValue(value);
	}

	/**
	 * The number shown, or 0 while the field is empty or holds no valid number.
	 */
	public double getValue() {
		try {
			return Double.parseDouble(getText().trim());
		} catch (NumberFormatException e) {
			return 0.0;
		}
	}

	public void setValue(double value) {
		setText(String.valueOf(value));
	}

	protected Document createDefaultModel() {
		return new DoubleNumberDocument();
	}

	static class DoubleNumberDocument extends PlainDocument {

		private static final long serialVersionUID = 1L;

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null)
				return;
			StringBuilder chars = new StringBuilder(str.length());
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (Character.isDigit(c) || c == '.' || c == '-' || c == 'e' || c == 'E')
					chars.append(c);
			}
			super.insertString(offs, chars.toString(), a);
		}
	}
}
