/*
 * Builds one panel on its own thread, choosing the shutdown, testing or collider operations panel
 * of the shared DDisplay instance from the display mode.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

class CreatePanelThread extends Thread {

	/**
	 * -99 is always replaced by the constructor's mode.
	 */
	int displayMode = -99;

	boolean showmsg = false;

	AcceleratorDevicesItem what = null;

	CreatePanelThread(int mode, AcceleratorDevicesItem w,
			boolean show) {
		displayMode = mode;
		showmsg = show;
		what = w;
	}

	public void run() {
		// Modes 1 and 6 share the shutdown panel and 101 selects testing; a mode such as -99 or 4
		// reaches the last branch.
		if ((displayMode == 1)
				|| (displayMode == 6)) {
			DDisplay.sharedInstance().displayPanelCreateShutdown( what,
					showmsg);
		} else if (displayMode == 101) {
			DDisplay.sharedInstance().displayPanelCreateTesting( what,
					showmsg);
		} else {
			// Any other mode falls back to the collider operations panel
			displayMode = 4;
			DDisplay.sharedInstance().displayPanelCreateColliderOp( what,
					showmsg);
		}
	}
}
