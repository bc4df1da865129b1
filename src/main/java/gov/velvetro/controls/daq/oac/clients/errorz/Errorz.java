/*
 * Runs a stub client whose only real work happens once, on the first completed download. At that
 * point it copies the host client's under-test flag into ErrorEntry and creates an ErrorsReplier.
 * It offers no download source. Static counters record constructions, downloads, activations,
 * terminations and report calls. reportStatistics prints each counter that is not zero. dumpPools
 * adds that report and, when asked, the repository entries of the latest instance.
 */
package gov.velvetro.controls.daq.oac.clients.errorz;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.errors.ErrorEntry;
import gov.velvetro.controls.daq.errors.ErrorsReplier;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

public class Errorz extends OpenAccessClientStub {
	static boolean classBugs=false;
	static int numReportStatistics=0;
	static int numStub=0;
	static int numDownloadComplete=0;
	static int numActivation=0;
	static int numTermination=0;
	/**
	 * Holds the most recently built instance; reset on every construction and read by
	 * clientDownloadComplete and dumpPools.
	 */
	static Errorz thisClient=null;
	/**
	 * A per-instance guard: each new instance repeats the one-time setup on its own first
	 * download.
	 */
	boolean initialized=false;
	ErrorsReplier errorsReplier=null;
	public Errorz (OpenAccessClient client) {
		super(client);
		thisClient=this;
		numStub++;
	}
	public static Errorz getErrorz (){return new Errorz(OpenAccessHost.getClient("ERRORZ"));}
	public DataSource getClientDownloadSource(){return null;} 
	/**
	 * On the first completed download, sets the test mode of the error entries
	 * and creates the errors replier.
	 */
	public void clientDownloadComplete(boolean noData){
		// Counted on every call, including calls after setup, whether or not noData is set.
		numDownloadComplete++;
		if(!initialized){
			initialized=true; 
			// The test flag is read through the static thisClient, not this, so it comes from
			// whichever instance was built last.
			ErrorEntry.setUnderTest(thisClient.getClient().isUnderTest());
			errorsReplier= new ErrorsReplier();
		}
	};
	public void clientActivation() {numActivation++;};
	
	/**
	 * Counts the terminations of this client.
	 */
	public void clientTermination(){numTermination++;} ;
	/**
	 *
	 * Returns statistics information associated with this client.  
	 * @return a string containing the client statistics information.
	 */
	public String clientStatistics(){return reportStatistics();}
	public static String dumpPools (boolean postMortemDebugs, boolean includeLibraries,
            boolean libraryDumpDetails,
            boolean details, 
            boolean dumpEntries,
            boolean dumpStatistics,
            boolean dumpVars,
            boolean verbose) {
StringBuffer stats = new StringBuffer();
stats.append("OpenAccessClient "+ "Errorz[entries][details][stats]:");
if (dumpStatistics)
stats.append("\r\n"+reportStatistics());
// Entries are listed only when an instance exists; verbose fills all three detail arguments of
// listEntries.
if ( dumpEntries && thisClient!=null)
stats.append("\r\n"+thisClient.getClientRepository().listEntries(true, verbose, verbose, verbose));	
stats.append("\r\n");
return stats.toString();
}
public static String reportStatistics() {
// The counter is raised before the report is built, so every report shows numReportStatistics of
// at least 1.
numReportStatistics++;
StringBuffer buffer = new StringBuffer();

buffer.append("\r\n"+"OpenAccessClientStub Errorz:");
// For example, after one construction and one download the report shows numStub: 1,
// numDownloadComplete: 1 and numReportStatistics: 1, and omits the activation and termination
// lines.
if (numStub!=0)
	buffer.append("\r\n\t"+ "numStub: "+numStub);
if (numDownloadComplete!=0)
	buffer.append("\r\n\t"+ "numDownloadComplete: "+numDownloadComplete);
if (numActivation!=0)
	buffer.append("\r\n\t"+ "numActivation: "+numActivation);
if (numTermination != 0)
	buffer.append("\r\n\t"+ "numTermination: "+numTermination);
if (numReportStatistics != 0)
	buffer.append("\r\n\t"+ "numReportStatistics: "+numReportStatistics);
return buffer.toString();
}
}
