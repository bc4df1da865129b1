/*
 * Filters text inserted into a Swing text field. Characters must be digits in the configured
 * radix, '.' or '-', and they are upper-cased. A radix of 0 turns off the character check and a
 * length of 0 turns off the length limit.
 */
package gov.velvetro.controls.applications.D80;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class DigitalPlainDocument extends PlainDocument{
  private static final long serialVersionUID = 1L;

  public DigitalPlainDocument(int radix) {
    this.radix = radix;
  }

  public DigitalPlainDocument(int radix, int inputLength) {
    this.radix = radix;
    this.restrictLength = inputLength;
  }

  public void setDigitalRadix(int radix) {
    this.radix = radix;
  }

  public void setInputLength(int iLength) {
    this.restrictLength = iLength;
  }

  
    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        char[] source = str.toCharArray();
        boolean isValid = true;
        boolean isOlengthValid= true;
        
        for(int i = 0; i < source.length; i++) {
        	// With radix 16, "1g" fails at 'g' and the whole insertion is dropped, not just the
        	// bad character.
        	if(Character.digit(source[i], radix) == -1 && radix != 0 && source[i] != '.' && source[i] != '-') {
        		isValid = false;
        		break;
        	}
        }

        if(restrictLength != 0) {
        	// With a limit of 8 and 6 characters present, inserting "ABC" gives 9 > 8 and takes
        	// the overwrite path.
        	if ((source.length+getLength()) > restrictLength){
        		isOlengthValid= false;
        	} else {
        			isOlengthValid= true;
        		}
        }

        if(isOlengthValid && isValid) {
        	super.insertString(offset, str.toUpperCase(), attr);
        	
        } else {
        	if(!isValid){
        		return;
        	} else if(!isOlengthValid) {
        		// over the length limit: overwrite the excess characters at the insert position
        		super.remove(offset, source.length + getLength() - restrictLength);	
        		// For example, with a limit of 8 and 8 characters present, inserting "A" at offset
        		// 2 first removes one character at offset 2, so the length stays 8. If fewer
        		// characters follow the offset than must be removed, remove throws
        		// BadLocationException.
        		super.insertString(offset, str.toUpperCase(), attr);
        		
        	}
        }
     
    }

  private int restrictLength = 0;
  private int radix = 0;

}
