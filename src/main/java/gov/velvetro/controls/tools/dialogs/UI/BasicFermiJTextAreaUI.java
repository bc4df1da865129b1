package gov.velvetro.controls.tools.dialogs.UI;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * UI delegate of FermiJTextArea (registered under FermiJTextArea.UI_CLASS_ID): the text area's
 * views draw each run of text in its own colour.
 */
public class BasicFermiJTextAreaUI extends BasicTextAreaUI
{
	public static ComponentUI createUI( JComponent c )
	{
		return new BasicFermiJTextAreaUI();
	}

	/**
	 * A wrapping area gets FermiWrappedPlainView, any other FermiPlainView.
	 */
	public View create( Element elem )
	{
		JTextComponent c = getComponent();
		if ( ( c instanceof JTextArea ) && ( (JTextArea)c ).getLineWrap() ) {
			return new FermiWrappedPlainView( elem, ( (JTextArea)c ).getWrapStyleWord() );
		}
		return new FermiPlainView( elem );
	}
}
