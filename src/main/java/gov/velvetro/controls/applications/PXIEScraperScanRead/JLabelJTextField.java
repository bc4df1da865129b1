/*
 * Bold, borderless, non-editable text field used as a label whose width follows its text.
 */
package gov.velvetro.controls.applications.PXIEScraperScanRead;

import java.awt.Font;

import javax.swing.JTextField;

public class JLabelJTextField extends JTextField{

	boolean initialized = false;

	private static final long serialVersionUID = 1L;
	 
	JLabelJTextField(String val){
		super(val);
		setEditable(false);
		setBorder(null);		
		setFont( getFont().deriveFont(Font.BOLD) );
		initialized = true;
	}
		
	public void setText(String value){
		// initialized is false until the constructor body runs, so a setText during superclass
		// construction leaves the columns alone.
		if(initialized)setColumns( value.length() );
		super.setText(value);
	}

}
