/*
 * Polls a BeamPanel every 200 ms and repaints it when its qPointer and nextQ differ or its
 * beamType is not -1; the loop never ends. main starts the application by initializing
 * ApplicationManager and then building a BCCDisplay.
 */
package gov.velvetro.controls.fe.irm.BCCDisplay;

import gov.velvetro.controls.framework.ApplicationManager;

public class UpdateThread extends Thread {
	BeamPanel panel;

	public UpdateThread(BeamPanel panel) {
		this.panel = panel;
	}

	public void run() {
		while (true) {
			try {
				sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (panel.qPointer != panel.nextQ) {
				panel.repaint();
			} else if (panel.beamType != -1) {
				panel.repaint();
			}
		}

	}

	public static void main(String args[]) {
		ApplicationManager.init(args);
		new BCCDisplay();
	}
}
