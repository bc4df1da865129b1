/*
 * Single-line field capped by a MaxLengthDocument. Programmatic setText throws on overlong text,
 * while typing or pasting past the cap is only refused by the document.
 */
package gov.velvetro.controls.base.util;

import javax.swing.JTextField;

public class FixedTextField extends JTextField
{
	 static final long serialVersionUID = -4285011746117310141L;
	 
	public FixedTextField(int maxLength)
	{
		this(maxLength, null, 0);
		return;
	}

	public FixedTextField(int maxLength, String str)
	{
		this(maxLength, str, 0);
		return;
	}

	public FixedTextField(int maxLength, int nChars)
	{
		this(maxLength, null, nChars);
		return;
	}

	public FixedTextField(int maxLength,
			              String str,
			              int nChars)
	{
		super(new MaxLengthDocument(maxLength), str, nChars);
		return;
	}

	public int getMaxLength()
    {
	    // Reads the cap from the document, so the document must still be a MaxLengthDocument.
	    MaxLengthDocument dp = (MaxLengthDocument)getDocument();
        return dp.getMaxLength();
    }

    /**
     * Also runs during construction, so an initial string longer than maxLength throws
     * IllegalArgumentException.
     */
    public void setText(String str)
    {    
	    if (str != null)
            if (str.length() > getMaxLength())
		        throw new IllegalArgumentException("String too long");
	    super.setText(str);
	    return;
    }

}
