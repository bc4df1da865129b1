/*
 * Gives code in other packages copies of the cases arrays held by snap and FTP requests. Callers
 * can change the returned arrays without touching the requests.
 */
package gov.velvetro.controls.daq.items;

/**
 * Helper class to bridge between this package and others.
 */
public class SDAItemsHelper {
	
	private SDAItemsHelper() { }
	
	public static boolean[] getCasesUsage(SDASnapRequest request) {
		// request.cases must be non-null; the copy has the same length as the source.
		boolean[] usage = new boolean[request.cases.length];
		System.arraycopy(request.cases, 0, usage, 0, usage.length);
		
		return usage;
	}
	
	public static boolean[] getCasesUsage(SDAFtpRequest request) {
		boolean[] usage = new boolean[request.cases.length];
		System.arraycopy(request.cases, 0, usage, 0, usage.length);
		
		return usage;
		
	}
}
