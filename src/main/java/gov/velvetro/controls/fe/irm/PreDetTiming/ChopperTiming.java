/*
 * Initialises the framework, which ChopperFrame needs for its DaqUser, then opens the frame.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import gov.velvetro.controls.framework.ApplicationManager;

public class ChopperTiming {
	public static void main(String[] args) {
		ApplicationManager.init(args);
		new ChopperFrame();
    }
}
