package gov.velvetro.controls.base.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document for typing a Fermi name: segments joined by "." (e.g. "engineering.M.X"). An insert
 * that holds white space or control characters, or that would make the text longer than the
 * maximum length or split it into more than the maximum number of segments, is rejected whole
 * with a beep.
 */
public class FermiNameDocument extends MaxLengthDocument
{
	static final long serialVersionUID = 1L;

	private static final char DELIMITER = '.';

	private final int maxSegments;

	/**
	 * No limit on length or segments.
	 */
	public FermiNameDocument()
	{
		this(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * @param maxSegments the most segments the name may have; 1 allows no delimiter
	 */
	public FermiNameDocument(int maxSegments)
	{
		this(Integer.MAX_VALUE, maxSegments);
	}

	public FermiNameDocument(int maxLength, int maxSegments)
	{
		super(maxLength);
		this.maxSegments = maxSegments;
	}

	public int getMaxSegments()
	{
		return maxSegments;
	}

	public void insertString(int offs, String str, AttributeSet a)
		throws BadLocationException
	{
		if (str == null) return;

		int segments = 1 + count(getText(0, getLength()));
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isWhitespace(c) || Character.isISOControl(c)) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
		if (segments + count(str) > maxSegments) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offs, str, a);
	}

	private static int count(String s)
	{
		int n = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == DELIMITER)
				n++;
		return n;
	}
}
