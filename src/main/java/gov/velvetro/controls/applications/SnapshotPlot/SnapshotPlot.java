/*
 * Starts the application: main initializes ApplicationManager with the command-line arguments and
 * then constructs the frame, whose jbInit sets the title and adds a single label.
 */
package gov.velvetro.controls.applications.SnapshotPlot;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import javax.swing.JLabel;

/**
 * SnapshotPlot
 * This is the main initialization and application class
 *
 */
public class SnapshotPlot extends JControlsFrame {

	public static void main(String[] args) {
		ApplicationManager.init(args);
		new SnapshotPlot();
	}
	
	
	protected void jbInit() throws Exception {
		setTitle("SnapshotPlot");
		getContentPane().add(new JLabel("Controls Framework"));
	}
}
