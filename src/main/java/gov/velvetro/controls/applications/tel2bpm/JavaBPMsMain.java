/*
 * Starts the application by initializing the application manager with the arguments, setting the
 * operator property and connecting to data acquisition. It then builds the main window, but only
 * after a bundled native library loads. The library is first copied from the class path to a
 * temporary file, because System.load needs a file path. Closing the window shuts down acquisition
 * support and exits.
 */
package gov.velvetro.controls.applications.tel2bpm;

import gov.velvetro.controls.applications.tel2bpm.ui.MainFrame;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.ControlsException;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class JavaBPMsMain {

	private static final String LIBRARY_NAME = "JGPIBNIWIN32.lib";

	private static final Logger log = Logger.getLogger( JavaBPMsMain.class.getName() );

	public static void main( final String[] args ) {
		ApplicationManager.init( args );

		try {
			ApplicationManager.getProperties().setProperty( "operator", "user01" );
			ApplicationManager.getDaeSupport().connect();
		}
		catch( final ControlsException e ) {
			// A connection failure is logged but does not stop startup; the window is still built.
			log.log( Level.SEVERE, "Cannot start application", e );
		}

		new JavaBPMsMain();
	}

	public JavaBPMsMain() {
		try {
			loadLibrary();
		}
		catch( Throwable ex ) {
			JOptionPane.showMessageDialog( null, "Cannot load native library:\n" + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
			return;
		}

		final MainFrame mainFrame = new MainFrame();
		mainFrame.addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent winEvt ) {
				// Acquisition support is shut down before System.exit ends the process.
				ApplicationManager.getDaeSupport().shutdown();
				System.exit(0);
			}
		} );

		mainFrame.setSize( new Dimension( 700, 600 ) );
		mainFrame.setVisible( true );
	}

	private void loadLibrary()
			throws Exception {
		final String osName = System.getProperty( "os.name" ).toLowerCase();
		// Refuses to run unless the os.name property starts with "win", ignoring case.
		if ( !osName.startsWith( "win" ) )
			throw new Exception( "This application can work only on Windows" );

		// Looked up relative to this class's package; a missing resource aborts with
		// FileNotFoundException.
		final URL url = getClass().getResource( LIBRARY_NAME );
		if ( url == null )
			throw new FileNotFoundException( "Native library not found" );

		// copy the bundled library to a temporary file so it can be loaded
		final File tmpLib = File.createTempFile( "tel2bpm", ".dll" );
		// Removing the copy at normal JVM exit keeps temporary files from piling up across runs.
		tmpLib.deleteOnExit();

		final InputStream inp = url.openStream();
		try {
			final OutputStream out = new FileOutputStream( tmpLib );
			try {
				final byte[] buf = new byte[ 1024 ];
				// Copies in 1024-byte chunks until read returns -1; the nested finally blocks
				// close both streams even when a write fails.
				for ( int n; (n = inp.read( buf )) != -1; ) {
					out.write( buf, 0, n );
				}
			}
			finally {
				out.close();
			}
		}
		finally {
			inp.close();
		}

		final String tmpLibName = tmpLib.getAbsolutePath();
		System.load( tmpLibName );
		log.info( "Using native library " + tmpLibName );
	}
}
