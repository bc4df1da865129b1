/*
 * Launches the tune calculator: after framework setup, it builds a framework frame whose content
 * pane holds one DisplayPanel, where all inputs, calculations and colour-coded results live.
 */
package gov.velvetro.controls.applications.pbarManualTuneCalculator;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.GridLayout;

/**
 *This class constructs the application frame holding
 *the display panel.
 */

public class PbarManualTuneCalculator extends JControlsFrame {
	

	private static final long serialVersionUID = 1L;
	private DisplayPanel displayP = new DisplayPanel();

	public PbarManualTuneCalculator() {
		getContentPane().setLayout(new GridLayout());
		getContentPane().add(displayP);
		validate();
	}
	
	public static void main(String[] args) {		
		// Framework setup from the command-line arguments happens before the frame is built.
		ApplicationManager.init(args);
		new PbarManualTuneCalculator();
	}

}
