package gov.velvetro.controls.daq.oac.clients.iiop;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

/**
 * This is the IIOP open access client. It creates the EngineOrb once the
 * client download is complete.
 */

public class Iiop extends OpenAccessClientStub {

	/**
	 * When true, construction prints a trace line.
	 */
	private static boolean classBugs = false;

	// statistics
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	private static int numStub = 0;
	private static int numDownloadComplete = 0;
	private static int numActivation = 0;
	private static int numTermination = 0;

	// Hack to access the clientRepository
	private static Iiop thisClient = null; 

	/**
	 * The instance of the orb
	 */
	private EngineOrb orb = null;

	private boolean initialized = false;

	/**
	 * Instantiate the client.
	 * @param client The OpenAcessClient associated with this IIOP client instance.
	 */

	public Iiop(OpenAccessClient client) {
		super(client);
		// The latest instance is kept in a static so that static dumpPools can reach its
		// repository. Each construction replaces it.
		thisClient=this;
		numStub++;
		if (classBugs)
			System.out.println("Instantiated IIOP");
	}

	/**
	 * Create a new IIOP client for the "IIOP" open access client
	 */

	public static Iiop getIiop() {
		// Each call creates a new instance, and that instance becomes the one dumpPools reports
		// on.
		return new Iiop(OpenAccessHost.getClient("IIOP"));
	}

	/**
	 * No initial database is provided
	 */

	public DataSource getClientDownloadSource() {
		return null;
	}

	/**
	 * Complete the client download
	 */

	public void clientDownloadComplete(boolean isDatabaseDownload) {
		numDownloadComplete++;
		// The orb is created at most once per instance. initialized is set first, so a failed
		// creation is not retried.
		if (!initialized) {
			initialized = true;
			try {
                                orb=new EngineOrb(this);
			}
		
			catch (Exception e) {
				System.out.println(this + " cannot create orb " + e);
				 
			}
		}
	}

	/**
	 * Complete the client activation
	 */

	public void clientActivation() {
		numActivation++;
	}

	/**
	 * Terminate the client
	 */

	public void clientTermination() {
		numTermination++;
	}

	/**
	 * Provide statistics
	 */

	public String clientStatistics() {
		return reportStatistics();
	}

        /**
         * Only stats, entries and details affect the output. details drives all three detail
         * options of listEntries.
         */
        public static  String dumpPools(
	boolean ping,
	boolean clock,
	boolean periodic,
	boolean empty,
	boolean entries,
	boolean stats,
	boolean troubles,
	boolean details){
		StringBuffer returnBuffer=new StringBuffer();
		returnBuffer.append("OpenAccessClient Iiop[entries][details][stats]:");
                if(stats)returnBuffer.append("\r\n"+reportStatistics());
                // Entries are skipped until some Iiop has been constructed.
                if(entries&&thisClient!=null)returnBuffer.append("\r\n"+thisClient.getClientRepository().
                   listEntries(true,details,details,details));
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
 	}


	/**
	 * Report statistics.
	 * 
	 * @return the statistics
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nOpenAccessClientStub Iiop:");
		if (numStub != 0)
			returnBuffer.append("\r\n\tnumStub: " + numStub);
		if (numDownloadComplete != 0)
			returnBuffer.append("\r\n\tnumDownloadComplete: "
					+ numDownloadComplete);
		if (numActivation != 0)
			returnBuffer.append("\r\n\tnumActivation: " + numActivation);
		if (numTermination != 0)
			returnBuffer.append("\r\n\tnumTermination: " + numTermination);
		if (lastClearedStatistics != null)
			returnBuffer.append("\r\n\tlastClearedStatistics: "
					+ lastClearedStatistics);
		if (numReportStatistics != 0)
			returnBuffer.append("\r\n\tnumReportStatistics: "
					+ numReportStatistics);

		return returnBuffer.toString();
	}

	/**
	 * Clear statistics.
	 */
	public static void clearStatistics() {
		// numStub and numReportStatistics survive a clear.
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;

	}

}
