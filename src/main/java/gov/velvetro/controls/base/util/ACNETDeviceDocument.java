package gov.velvetro.controls.base.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document for typing an ACNET device name (e.g. "M:OUTTMP"): at most 64 characters, no white
 * space; letters are turned to upper case as they are typed. A rejected insert beeps.
 */
public class ACNETDeviceDocument extends MaxLengthDocument
{
	static final long serialVersionUID = 1L;

	public static final int MAX_LENGTH = 64;

	public ACNETDeviceDocument()
	{
		super(MAX_LENGTH);
	}

	public void insertString(int offs, String str, AttributeSet a)
		throws BadLocationException
	{
		if (str == null) return;

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isWhitespace(c) || Character.isISOControl(c)) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
		super.insertString(offs, str.toUpperCase(), a);
	}
}
