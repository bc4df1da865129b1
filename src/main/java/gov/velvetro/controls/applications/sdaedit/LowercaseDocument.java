/*
 * Text document that lowercases every string as it is inserted, so text typed, pasted or set on a
 * field using it ends up lowercase.
 */
package gov.velvetro.controls.applications.sdaedit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

class LowercaseDocument extends DefaultStyledDocument {

	private static final long serialVersionUID = 1L;

	@Override
    public void insertString(int offset, String text, AttributeSet attributes) throws
            BadLocationException {
        super.insertString(offset, text.toLowerCase(), attributes);
    }

}
