/*
 * A read-only, borderless, bold text field used as a label, whose column count tracks each later
 * setText's length.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

import java.awt.Font;

import javax.swing.JTextField;

public class JLabelJTextField extends JTextField {
    boolean initialized = false;
    private static final long serialVersionUID = 1L;
    JLabelJTextField(String s) {
        super(s);
        setEditable(false);
        setBorder(null);
        Font f = getFont();
        Font fnew = f.deriveFont(Font.BOLD);
        setFont(fnew);
        initialized = true;
    }
    
    @Override
    public void setText(String text) {
        // Stays false during the super constructor's own setText call, so only later calls resize.
        if (initialized) {
            setColumns(text.length());
        }
        super.setText(text);
    } 
}
