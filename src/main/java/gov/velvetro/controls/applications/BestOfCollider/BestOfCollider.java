/*
 * Starts the application framework with the command-line arguments, then creates a JControlsFrame
 * whose jbInit sets the window title and adds a single label to the content pane.
 */
package gov.velvetro.controls.applications.BestOfCollider;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import javax.swing.JLabel;

public class BestOfCollider extends JControlsFrame {
	public static void main(String[] args) {
		ApplicationManager.init(args);

		BestOfCollider bestOfCollider = new BestOfCollider();
	}

	protected void jbInit() throws Exception {
		setTitle("BestOfCollider");

		// Example usage of a Controls Framework component...
		JLabel label = new JLabel("Controls Framework");
		getContentPane().add(label);
	}
}
