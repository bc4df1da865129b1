/*
 * Starts the interlock display by initializing the application framework with the command-line
 * arguments, then opening NTFIntFrame.
 */
package gov.velvetro.controls.fe.irm.NTFInterLocks;

import gov.velvetro.controls.framework.ApplicationManager;

public class NTFInterLocks {

	public static void main(String[] args) {

		ApplicationManager.init(args);

		new NTFIntFrame();
	}

}
