/*
 * Shows text as a bold, borderless, read-only field whose column count follows the text length.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

import java.awt.Font;

import javax.swing.JTextField;

public class JLabelJTextField extends JTextField {


private static final long serialVersionUID = 1L;
boolean initialized = false;


JLabelJTextField (String initialLabel) {
super (initialLabel);
setEditable (false);
setBorder (null);
setFont (getFont().deriveFont(Font.BOLD));
initialized = true;
}

public void setText (String s) {
// The JTextField constructor calls setText before this flag is set, so columns are adjusted only
// after construction.
if (initialized) {
  int nchar = s.length();
  setColumns (nchar);
}
super.setText (s);
}
}
