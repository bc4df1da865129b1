/*
 * Read-only, borderless bold text field used as a label whose width tracks its text length.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

import java.awt.Font;

import javax.swing.JTextField;

public class JLabelJTextField extends JTextField
{
	/**
	 * The superclass constructor calls setText before this becomes true, which skips setColumns
	 * then.
	 */
	boolean initialized = false;

	private static final long serialVersionUID = 1L;

	JLabelJTextField( String text )
	{
		super( text );
		setEditable( false );
		setBorder( null );
		setFont(getFont().deriveFont(Font.BOLD));
		initialized=true;
	}
	
    public void setText(String value)
    {
    	if ( initialized )
    	{
    		setColumns(value.length());
    	}
    	
    	super.setText(value);
    }
}
