package gov.velvetro.controls.fe.irm.BeamOrbits;

import gov.velvetro.controls.framework.ApplicationManager;

/**
 * This class is the main point of entry of the BeamOrbits application.
 */

public class BeamOrbits {

    public BeamOrbits() {
    }

    /**
     * Initializes the application manager and opens the main frame.
     *
     * @param args[] String array containing command line arguments.
     */
    public static void main( String args[] ) {
	
	// The manager is initialized with the command line before the frame is built.
	ApplicationManager.init( args );
	new BeamOrbitsFrame();

    }
}
