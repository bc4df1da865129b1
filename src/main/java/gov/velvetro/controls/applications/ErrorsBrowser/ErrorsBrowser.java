/*
 * Launches a Swing frame after ApplicationManager.init has received the command-line arguments;
 * its jbInit override sets the window title and adds one fixed text label as the only content.
 */
package gov.velvetro.controls.applications.ErrorsBrowser;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import javax.swing.JLabel;

public class ErrorsBrowser extends JControlsFrame {
	
	public static void main ( String[] args ) {
		
		// Initialize
		ApplicationManager.init( args );
		
		// Launch the new instance of ErrorsBrowser Application
		new ErrorsBrowser();
		
	}

	

	@Override
	protected void jbInit () throws Exception {
		
		// Set Window Title
		this.setTitle("ErrorsBrowser");
		
		this.getContentPane().add( new JLabel("Controls Framework") );
		
	}
	
}
