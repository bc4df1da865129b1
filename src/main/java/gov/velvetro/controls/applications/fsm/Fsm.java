/*
 * Entry point that parses the command line and opens the viewer window, opens the builder window,
 * or prints usage. The constructor switches Swing to the cross-platform look and feel before any
 * window exists. processArguments accepts at most one leading dash option and one plain argument,
 * then picks the window from the option. Each open method builds its window, centres it and shows
 * it, and logs a failure instead of throwing it.
 */
package gov.velvetro.controls.applications.fsm;

import gov.velvetro.controls.applications.fsm.builder.Builder;
import gov.velvetro.controls.applications.fsm.client.Viewer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class Fsm 
{
	private static final Logger log = Logger.getLogger( Fsm.class.getName() );

	/**
	 * The look and feel is set here, before any frame is built, so both windows pick it up; if it
	 * fails, a warning is logged and the default stays.
	 */
	public Fsm()
	{
		try { UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); }
		catch ( Exception e ) { log.log( Level.WARNING, "Cannot switch look and feel", e ); }
	}

	public void openViewer() 
	{
		// Any failure while building the window is logged at SEVERE, so main still returns
		// normally.
		try
		{
			Viewer viewer = new Viewer();
			viewer.setupFrame();
			viewer.getFrame().setLocationRelativeTo( null ); // center on main screen
			viewer.getFrame().setVisible( true );
		}
		catch ( Exception e ) { log.log( Level.SEVERE, "Cannot open Viewer", e ); }
	}

	public void openBuilder()
	{
		try
		{
			Builder builder = new Builder();
			builder.setupFrame();
			builder.getFrame().setLocationRelativeTo( null ); // center on main screen
			builder.getFrame().setVisible( true );
		}
		catch ( Exception e ) { log.log( Level.SEVERE, "Cannot open Builder", e ); }
	}

	public void showHelp()
	{
		System.out.println( "\nFINITE STATE MACHINE -- www.fsm-project.example/Fsm\n" +
				"\n" +
				"2001-2011 (c) Example Laboratory\n" +
				"\n" +
				"Authors: Alex Sample <alex.sample@mail.example>,\n" +
				"\n" +
				"Usage:\n" +
				"    Fsm [<mode>] [<file-uri>]\n" +
				"\n" +
				"Modes:\n" +
				"    -v or --viewer       Open display viewer (default)\n" +
				"    -b or --builder      Open display builder\n" +
				"    -h or --help         Show this message\n" +
				"\n" +
				"The second argument may specify a Fsm to display. The URI starts\n" +
				"with either 'file:/' or 'repo:/' to distinguish between a local\n" +
				"file system and the central repository.\n" );
		// Exits the JVM after printing, so asking for help never leaves a window open.
		System.exit(0);
	}

	/**
	 * Null entries are skipped. A dash argument after a mode or a file, or a second plain
	 * argument, forces "-h" and stops the scan. Examples: "-b pump.fsm" gives mode -b and opens
	 * the builder; "pump.fsm -b" gives -h and prints help.
	 */
	protected void processArguments( String[] args )
	{
		String mode = null;
		String file = null;
		for ( String arg : args )
		{
			if ( arg == null ) { continue; }
			else if ( arg.startsWith("-") ) { if ( mode != null || file != null ) { mode = "-h"; break; } else { mode = arg; } }
			else if ( file != null ) { mode = "-h"; break; }
			else { file = arg; }
		}
		// No option defaults to the viewer, and any unrecognised option such as "-x" falls through
		// to help.
		if ( mode == null || "-v".equals(mode) || "--viewer".equals(mode) ) { openViewer(); }
		else if ( "-b".equals(mode) || "--builder".equals(mode) ) { openBuilder(); }
		else { showHelp(); }
	}

	public static void main( String[] args )
	{
		new Fsm().processArguments(args);
	}
}
