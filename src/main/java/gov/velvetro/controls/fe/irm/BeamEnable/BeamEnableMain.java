/*
 * Entry point: initializes the framework with the arguments, then builds, initializes and starts
 * the frame.
 */
package gov.velvetro.controls.fe.irm.BeamEnable;

public class BeamEnableMain {

	public static void main(String [] args){

		gov.velvetro.controls.framework.ApplicationManager.init( args);
		
        BeamEnableFrame frame = new BeamEnableFrame(args);
		frame.init();
        frame.startJob();

	}
}
