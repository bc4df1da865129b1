package gov.velvetro.controls.applications.lbqpm;

import gov.velvetro.controls.framework.ApplicationManager;

/**
 * Starts the low beta QPM application. Holds what the windows share: the data store, the main
 * window and the last opened power leads and HFU test windows. Every window opened through here
 * is counted, and each one's dispose gives its count back through decrFC; when the last window
 * is gone the program ends.
 */
public class Qpm {

	/** Latest readings and settings of all circuits, filled by the callbacks of every window. */
	static LBQpmData data = new LBQpmData();

	/** The main window, with the selected house and circuit and the reset commands. */
	static LowbetaQpm lowbetaQpm;

	/** The last power leads window opened. */
	static PowerLeads powerLeads;

	/** The last HFU test window opened. */
	static LBHfuTest hfuTest;

	/** Number of open windows. */
	private static int frameCount = 0;

	private static synchronized void incrFC() {
		frameCount++;
	}

	/**
	 * Called by a window's dispose. When no window is left open the program exits.
	 */
	static synchronized void decrFC() {
		frameCount--;
		if (frameCount <= 0) {
			System.exit(0);
		}
	}

	static PowerLeads newPowerLeads() {
		powerLeads = new PowerLeads();
		incrFC();
		powerLeads.setVisible(true);
		return powerLeads;
	}

	static AutoZero newAutoZero() {
		AutoZero zero = new AutoZero();
		incrFC();
		zero.setVisible(true);
		return zero;
	}

	static CirBuffer newCirBuffer() {
		CirBuffer buffer = new CirBuffer();
		incrFC();
		buffer.setVisible(true);
		return buffer;
	}

	static StatusDisplay newStatusDisplay() {
		StatusDisplay status = new StatusDisplay();
		incrFC();
		status.setVisible(true);
		return status;
	}

	static TestStatusDisplay newTestStatusDisplay() {
		TestStatusDisplay status = new TestStatusDisplay();
		incrFC();
		status.setVisible(true);
		return status;
	}

	static LBHfuTest newHFUTest() {
		hfuTest = new LBHfuTest();
		incrFC();
		hfuTest.setVisible(true);
		return hfuTest;
	}

	public static void main(String[] args) {
		ApplicationManager.init(args);
		lowbetaQpm = new LowbetaQpm();
		incrFC();
		lowbetaQpm.setVisible(true);
	}
}
