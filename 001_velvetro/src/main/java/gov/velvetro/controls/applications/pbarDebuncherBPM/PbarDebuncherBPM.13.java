package gov.velvetro.controls.applications.pbarDebuncherBPM;

import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.framework.JControlsFrame;

public final class PbarDebuncherBPM extends JControlsFrame implements ReadingCallback, ReadingArrayCallback, SettingCompleteCallback, SettingCallback {
	/**
	 * Static, so setClassBugs switches it for every frame at once.
	 */
	private static boolean classBugs = false;


	/**
	 * Not final, but no code here changes it.
	 */
	private static double positionScaleFactor = 0.274;

    public static double getPositionScaleFactor() {
	return positionScaleFactor;
    }
	public static void setClassBugs(boolean flag) {
		classBugs = flag;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	@Override
	public String toString() {
		// Same text as Object.toString: class name, '@', hash in hex.
		return getClass().getName() + '@' + Integer.toHexString(hashCode());
	}
}
