/*
 * Wraps an open-access client to run the snapshot service. Each constructor stores itself in a
 * static field, so the static dump reports on the most recently built instance. getSnap builds an
 * instance around the host's client registered as "SNAP". When the client download completes, the
 * first call on an instance starts SnapManager with that instance and creates a SnapTransition.
 * Later calls only count completions. The static reports show download and report counts, and can
 * also list the client repository's entries.
 */
package gov.velvetro.controls.daq.oac.clients.snap;

/**
 *
 * Snap class extends class OpenAccessClientStub.
 */
public class Snap extends gov.velvetro.controls.daq.oac.OpenAccessClientStub {
	private static boolean classBugs = false;
	
	private static int numReportStatistics = 0;
	private static int numDownloadComplete = 0;
	
	private static Snap thisClient = null;
	
	private boolean managerInitialized = false;
	
	public Snap(final gov.velvetro.controls.daq.oac.OpenAccessClient oac) {
		super(oac);
		
		thisClient = this;
	}
	
	public static Snap getSnap() {
		return new Snap(gov.velvetro.controls.daq.oac.OpenAccessHost.getClient("SNAP"));
	}
	
	public void clientDownloadComplete(boolean downloadOk) {
		numDownloadComplete++;
		
		// Guards startup per instance, so repeated download completions do not restart the
		// manager.
		if(managerInitialized == false) {
			managerInitialized = true;
			
			SnapManager.startSnapManager(this);
			
			new SnapTransition();
		}
	}
	
	public static void setClassBugs(boolean newState) {
		classBugs = newState;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	public static String dumpPools(final boolean showStuff, final boolean clientPool, final boolean hostPoolClients, final boolean hostPoolConnections, final boolean hostPoolEntries, final boolean showStatistics, final boolean showOldClients, final boolean showOldConnections) {
		StringBuffer result = new StringBuffer();
		
		result.append("OpenAccessClient Snap[entries][details][stats]:");
		
		if(showStatistics) result.append("\r\n" + reportStatistics());
		
		// Entries are listed only when requested and once an instance has been constructed.
		if(hostPoolEntries == true) if(thisClient != null) result.append("\r\n" + thisClient.getClientRepository().listEntries(true, showOldConnections, showOldConnections, showOldConnections));
		
		result.append("\r\n");
		
		return result.toString();
	}
	
	/**
	 * Nonzero counters only; the report count is incremented first, so it always appears.
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		
		StringBuffer out = new StringBuffer();
		
		out.append("\r\nOpenAccessClientStub Snap:");
		
		if(numDownloadComplete != 0) out.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);

		if(numReportStatistics != 0) out.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		
		return out.toString();
	}
}
