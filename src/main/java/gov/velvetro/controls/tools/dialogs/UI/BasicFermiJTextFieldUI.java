package gov.velvetro.controls.tools.dialogs.UI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Element;
import javax.swing.text.View;

/**
 * UI delegate of FermiJTextField (registered under FermiJTextField.UI_CLASS_ID): the field's
 * view draws each run of text in its own colour.
 */
public class BasicFermiJTextFieldUI extends BasicTextFieldUI
{
	public static ComponentUI createUI( JComponent c )
	{
		return new BasicFermiJTextFieldUI();
	}

	public View create( Element elem )
	{
		return new FermiFieldView( elem );
	}
}
