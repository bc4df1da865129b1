/*
 * Plain text document that refuses, with a beep, any insert or replacement that would leave more
 * than maxLength characters.
 */
package gov.velvetro.controls.base.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxLengthDocument extends PlainDocument
{
  static final long serialVersionUID = 8188758230626189245L;

  private final int maxLength;  
	
  public MaxLengthDocument(int maxLength)
  {
	super();
	this.maxLength = maxLength;
	return;
  }

  public void insertString(int offs,
		                   String str,
		                   AttributeSet a)
    throws BadLocationException
  { 
    if (str == null) return;

    // The whole string is rejected rather than truncated. With length 8 and a cap of 10, inserting
    // "abc" would give 11, so nothing is added.
    if ((getLength() + str.length()) > maxLength)
      Toolkit.getDefaultToolkit().beep();
    else
      super.insertString(offs, str, a);
    return;
  }
  
  public void replace(int offset,
                      int length,
                      String text,
                      AttributeSet attrs)
    throws BadLocationException
  {
    // Counts the removed span: with length 10, replacing 3 characters with "xy" gives 9 and is
    // allowed. Null text only removes characters, so it skips the check.
    if (text != null && (getLength() - length + text.length()) > maxLength)
    {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    super.replace(offset, length, text, attrs);
    return;
  }

  public int getMaxLength()
  {
	  return maxLength;
  }
}
