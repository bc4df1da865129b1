package gov.velvetro.controls.daq.oac.clients.aligns;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

/**
 * ALIGNS client.  Implements required OAC client handlers.
 * 
 *@see gov.velvetro.controls.daq.oac.OpenAccessClientStub
 *
 */

public class Aligns extends OpenAccessClientStub {	

	private static final int PORT = 8230;

	static boolean classBugs = false;
	static int numReportStatistics = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;
	
	/**
	 * Holds the most recently constructed instance; the static dumpPools reads its repository and
	 * skips the entry list while this is null.
	 */
	static Aligns thisClient = null;
	boolean initialized = false;
    
    private AlignsImpl impl = null;

    public Aligns(OpenAccessClient client) {
		super(client);
		// Each construction replaces thisClient and bumps numStub, so numStub counts instances
		// built.
		thisClient = this;
		numStub++;
	}

	/**
	 * Step 1
	 */
	public static Aligns getAligns() {
		// Every call builds a new instance bound to the host's "ALIGNS" client.
		return new Aligns(OpenAccessHost.getClient("ALIGNS"));
	}

	/**
	 * Step 2
     * @return null, no download source
	 */
    @Override
	public DataSource getClientDownloadSource() {
		return null;
	}

	/**
	 * Step 3
     * @param isDatabaseDownload whether the download came from the database
	 */
    @Override
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		numDownloadComplete++;
		// Only the first completion sets initialized; later completions are just counted.
		if (!initialized) {
        initialized = true;
        
		}
	}

	/**
	 * Step 4
	 */
    @Override
	public void clientActivation() {
		numActivation++;
        System.out.println("ALIGNS Activated");
        try {
            // AlignsImpl binds its socket and starts its listener thread inside the constructor;
            // on failure the error is printed, impl is not assigned and activation still returns
            // normally.
            impl = new AlignsImpl(PORT);
        } catch (Exception ex) {
            System.out.println("Can not initiate ALIGNS OAC");
            ex.printStackTrace();
        }
	}

    
	/**
	 * Step 5
	 */
	@Override
	public void clientTermination() {
		numTermination++;
        // The null check covers an activation that failed or never ran; clearing impl makes a
        // repeated termination a no-op.
        if (impl != null) {
            impl.stop();
            impl = null;
        }
	}
	
	/**
	 * Request statistics
     * @return statistics text
	 */
    @Override
	public String clientStatistics() {
		return reportStatistics();
	}
	
	/**
	 * Interactive support
     * @param ping unused
     * @param clock unused
     * @param periodic unused
     * @param empty unused
     * @param entries list repository entries if true
     * @param stats include statistics if true
     * @param troubles unused
     * @param details detailed entry listing if true
     * @return dump text
	 */
	public static String dumpPools(boolean ping, boolean clock, boolean periodic,
			boolean empty, boolean entries, boolean stats,
			boolean troubles, boolean details) {
		StringBuffer returnBuffer = new StringBuffer();

		returnBuffer.append("OpenAccessClient Aligns[entries][details][stats]:");
		if (stats)
			returnBuffer.append("\r\n" + reportStatistics());
		if (entries && thisClient != null)
			returnBuffer.append("\r\n" + 
					thisClient.getClientRepository().listEntries(true, details, details, details));
		returnBuffer.append("\r\n");
		
		return returnBuffer.toString();
	}
	
	public static String reportStatistics() {
		// The count includes this call, so the printed value is at least 1.
		++numReportStatistics;
		StringBuffer returnBuffer = new StringBuffer();

		returnBuffer.append("\r\nOpenAccessClientStub Aligns:");
		// Counters still at zero are left out of the report.
		if (numStub != 0)
			returnBuffer.append("\r\n\tnumStub: " + numStub);
		if (numDownloadComplete != 0)
			returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if (numActivation != 0)
			returnBuffer.append("\r\n\tnumActivation: " + numActivation);
		if (numTermination != 0)
			returnBuffer.append("\r\n\tnumTermination: " + numTermination);
		if (numReportStatistics != 0)
			returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		
		return returnBuffer.toString();
	}

}
