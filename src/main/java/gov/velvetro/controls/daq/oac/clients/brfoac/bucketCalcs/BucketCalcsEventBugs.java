/*
 * Holds one static on/off flag, read and written through static accessors and shared process-wide.
 */
package gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs;

public class BucketCalcsEventBugs {
	
	private static boolean classBugs = false;
	
	public static void setClassBugs(boolean classBugs)	{
		BucketCalcsEventBugs.classBugs = classBugs;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}
}
