package gov.velvetro.controls.daq.items;

/**
 * Debugging of the fast time plot requests shared in an FTP pool: when set, the pool reports each
 * delivery of points to a request.
 */
public class SharedFTPRequest {

	private static boolean classBugs = false;

	private SharedFTPRequest() {
	}

	public static void setClassBugs(boolean classBugs) {
		SharedFTPRequest.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}
}
