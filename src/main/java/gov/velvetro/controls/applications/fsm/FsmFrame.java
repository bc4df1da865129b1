package gov.velvetro.controls.applications.fsm;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * Base window of the FSM builder and viewer, with the menu, menu bar, tool bar and help/about
 * pieces they build their menus from.
 */
@SuppressWarnings("serial")
public class FsmFrame extends JFrame
{
	/** Modifier of the menu accelerators. */
	protected static final int CTRL_MASK = InputEvent.CTRL_DOWN_MASK ;

	public FsmFrame()
	{
		super() ;
	}

	/**
	 * Returns the size cut down to the usable screen area, so a frame never opens larger than the
	 * screen.
	 */
	public Dimension validateSize( final Dimension size )
	{
		final Dimension result = new Dimension( size ) ;
		if ( GraphicsEnvironment.isHeadless() ) { return result ; }
		final Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds() ;
		if ( result.width > screen.width ) { result.width = screen.width ; }
		if ( result.height > screen.height ) { result.height = screen.height ; }
		return result ;
	}

	public static class FrameMenuBar extends JMenuBar
	{
		public FrameMenuBar()
		{
			super() ;
		}
	}

	public static class FrameToolBar extends JToolBar
	{
		public FrameToolBar()
		{
			super() ;
			setFloatable( false ) ;
			setRollover( true ) ;
		}
	}

	public static class FrameMenu extends JMenu
	{
		public FrameMenu( final String name, final char mnemonic )
		{
			super( name ) ;
			setMnemonic( Character.toUpperCase( mnemonic ) ) ;
		}
	}

	protected class HelpAction extends FsmFrameAction
	{
		public HelpAction()
		{
			super( "Help", 'h', null, KeyEvent.VK_F1, 0 ) ;
		}

		public void actionPerformed( final ActionEvent ev )
		{
			JOptionPane.showMessageDialog( FsmFrame.this,
					"Open a machine from a file or the repository, then Start runs it and Stop ends it.",
					getTitle() + " Help", JOptionPane.INFORMATION_MESSAGE ) ;
		}
	}

	protected class AboutAction extends FsmFrameAction
	{
		public AboutAction()
		{
			super( "About", 'a', null, KeyEvent.VK_A, CTRL_MASK ) ;
		}

		public void actionPerformed( final ActionEvent ev )
		{
			JOptionPane.showMessageDialog( FsmFrame.this, getTitle() + "\nFinite State Machines", "About",
					JOptionPane.INFORMATION_MESSAGE ) ;
		}
	}
}
