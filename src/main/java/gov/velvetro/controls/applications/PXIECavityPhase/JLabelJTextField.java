/*
 * Bold, borderless, read-only text field used as a value label whose width in columns follows its
 * text.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

import java.awt.Font;

import javax.swing.JTextField;

public class JLabelJTextField extends JTextField {
	
	boolean initialized = false;

	private static final long serialVersionUID = 1L;

	JLabelJTextField( String s ) {
		super( s );
		setEditable( false );
		setBorder( null );
		Font origFont = getFont();
		Font newFont = origFont.deriveFont( Font.BOLD );
		setFont( newFont );
		initialized = true;
	}
	/**
	 * The flag is still false while the JTextField constructor runs, so only later texts resize;
	 * "12.3456" sets 7 columns.
	 */
	public void setText( String s ) {
		if( initialized )
			setColumns( s.length() );
		super.setText( s );
	}
}
