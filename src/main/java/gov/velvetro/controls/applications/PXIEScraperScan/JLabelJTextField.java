/*
 * A read-only, borderless, bold text field used as a label; its column count follows each new text
 * once construction has finished.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

import java.awt.Font;

import javax.swing.JTextField;

public class JLabelJTextField extends JTextField {
	
	/**
	 * False while JTextField's constructor calls setText, so setColumns is skipped during super().
	 */
	boolean initialized = false;
	private static final long serialVersionUID = 1L;

	JLabelJTextField(String label){
		super(label);
		this.setEditable(false);
		this.setBorder(null);
		this.setFont(getFont().deriveFont(Font.BOLD));
	    initialized = true;
	}
	
	public void setText(String label){
		if(initialized){
			this.setColumns(label.length());
		}
		super.setText(label);
	}
}
