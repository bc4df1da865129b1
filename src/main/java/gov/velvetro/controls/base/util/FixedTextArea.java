/*
 * Multi-line text area capped at a fixed length by a MaxLengthDocument, with the cap also kept in
 * a field for getMaxLength.
 */
package gov.velvetro.controls.base.util;

import javax.swing.JTextArea;

public class FixedTextArea extends JTextArea
{
	 static final long serialVersionUID = -8946581697468303185L;
		 
	 private int maxLength = Integer.MAX_VALUE;
     
	public FixedTextArea(int maxLength)
	{
		this(maxLength, null, 0, 0);
		return;
	}

	public FixedTextArea(int maxLength, String str)
	{
		this(maxLength, str, 0, 0);
		return;
	}

	public FixedTextArea(int maxLength, int rows, int cols)
	{
		this(maxLength, null, rows, cols);
		return;
	}

	public FixedTextArea(int maxLength,
			             String str,
			             int rows,
			             int cols)
	{
		super(new MaxLengthDocument(maxLength), str, rows, cols);
		this.maxLength = maxLength;
		// The superclass constructor has already tried to set str, so an overlong string (7
		// characters with maxLength 5) is refused by the document with a beep and then triggers
		// this exception.
		if (str != null)
			if (str.length() > maxLength)
				throw new IllegalArgumentException("Initial string too long");
		return;
	}

	 public int getMaxLength()
     {
         return maxLength;
     }
}
