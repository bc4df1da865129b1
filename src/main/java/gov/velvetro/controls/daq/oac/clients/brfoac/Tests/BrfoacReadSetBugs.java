/*
 * Holds one static on/off flag that the read and set test logging checks, shared process-wide.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.Tests;

public class BrfoacReadSetBugs {
	
	private static boolean classBugs = false;
	
	public static void setClassBugs(boolean classBugs)	{
		BrfoacReadSetBugs.classBugs = classBugs;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}
}
