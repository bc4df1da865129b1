package gov.velvetro.controls.applications.sdaedit;

/**
 * this holds the info about snapshot devices that need to 
 * be displayed.
 */
class SnapshotInfo {
	int dur = 0;
	int rate = 0;
	String s_event = null;
	
	/**
	 * d is in seconds and is stored as whole milliseconds, so 1.5 gives 1500.
	 */
	SnapshotInfo(double d, int r, String e) {
		dur = (int)(d * 1000);
		rate = r;
		s_event = e;
	}
}
