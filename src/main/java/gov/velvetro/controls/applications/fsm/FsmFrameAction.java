package gov.velvetro.controls.applications.fsm;

import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Menu and tool bar action of the FSM frames: a name, a mnemonic, an optional icon (a resource
 * path beside this class; null or "" for none) and an accelerator key with its modifiers.
 */
@SuppressWarnings("serial")
public abstract class FsmFrameAction extends AbstractAction
{
	public FsmFrameAction( final String name, final char mnemonic, final String icon, final int key, final int modifiers )
	{
		super( name ) ;
		putValue( Action.SHORT_DESCRIPTION, name ) ;
		putValue( Action.MNEMONIC_KEY, Integer.valueOf( Character.toUpperCase( mnemonic ) ) ) ;
		putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke( key, modifiers ) ) ;
		if ( icon != null && icon.length() > 0 )
		{
			// A missing icon file leaves the action with its name only.
			final URL url = FsmFrameAction.class.getResource( icon ) ;
			if ( url != null ) { putValue( Action.SMALL_ICON, new ImageIcon( url ) ) ; }
		}
	}
}
