/*
 * Initialises the framework, then builds and packs LELinacFrame, the same as LELinacFrame.main.
 */
package gov.velvetro.controls.fe.irm.PreDetTiming;

import gov.velvetro.controls.framework.ApplicationManager;

public class LELinacTiming {
	public static void main(String[] args) {
		ApplicationManager.init(args);
		new LELinacFrame().pack();
    }
}
