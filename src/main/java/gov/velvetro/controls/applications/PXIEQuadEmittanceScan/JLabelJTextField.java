/*
 * A read-only, borderless, bold text field used as a label that widens its column count to fit
 * each new text.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

import java.awt.Font;

import javax.swing.JTextField;

public class JLabelJTextField extends JTextField {
	boolean initialized = false;  // set to true after initialized here
	private static final long serialVersionUID = 1L;
	JLabelJTextField(String init) {
		super(init);
		setEditable(false);
		setBorder(null);
		Font font = getFont();
		font = font.deriveFont(Font.BOLD);
		setFont(font);
		initialized = true;
	}
	
	public void setText(String input) {
		// The flag skips setColumns while the superclass constructor calls setText, before this
		// class has finished setting up.
		if(initialized) {
			setColumns(input.length());
		}
		super.setText(input);
	}

}
