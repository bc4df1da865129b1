/*
 * Sets up the BLM open-access client. On construction it opens the client logger and marks a fixed
 * list of front-end status names for local consolidation. The first download completion starts an
 * EventCycleLossMonitorDataRepository, and termination calls its shuttingDown. Static counters
 * record constructions and downloads, and reportStatistics formats them as text. dumpPools prints
 * that text together with the repository entries of the most recently built instance, which it
 * reaches through the static thisClient.
 */
package gov.velvetro.controls.daq.oac.clients.blmlog;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

public class Blmlog
	extends OpenAccessClientStub
{ 
    private  static boolean	classBugs	= false;
    /**
     * Process-wide counters read by reportStatistics; any counter still at zero is left out of the
     * report.
     */
    private  static int		numReportStatistics		= 0;
    private  static Date	lastClearedStatistics	= null;
    private  static int		numStub					= 0;
    private  static int		numDownloadComplete		= 0;
    private  static int		numActivation			= 0;
    private  static int		numTermination			= 0;

	/**
	 * Each constructor call overwrites this, and dumpPools reads it to list entries, so the
	 * listing is skipped until one instance exists.
	 */
	private static Blmlog thisClient = null;
	/**
	 * Static, so only the first download completion in the whole process creates collectionJob,
	 * even if a later Blmlog is constructed.
	 */
	private static boolean firstDownload = true;
	private EventCycleLossMonitorDataRepository collectionJob;

	public Blmlog(OpenAccessClient client) {
		super(client);
		thisClient = this;
		numStub++;

		// setClientLogger returns false on failure, and the failure is then written through the
		// client log file with the current time.
		if (!setClientLogger("BLM"))
			getClientLogFile().initialReport("Failed to open client logger", new Date());

		String states[] = {"BLM400", "BLME1", "BLME2", "BLML13", "BLML3", "BLMW1", "BLMW2", "RDLOSS"};

		// Names for which FrontEndStatus.get returns null are skipped, so one unknown name does
		// not stop the others from being marked.
		for (int i = 0; i < states.length; i++) {
			FrontEndStatus state = FrontEndStatus.get(states[i]);
			if (state != null)
				state.setLocalConsolidator();
		}
	}

	public static Blmlog getBlmlog() {
		// Builds a new instance on every call, which also increments numStub and replaces
		// thisClient.
		return new Blmlog(OpenAccessHost.getClient("BLMLOG"));
	}

	public void clientDownloadComplete(boolean rehost) {
		numDownloadComplete++;
		if (firstDownload)
			collectionJob = new EventCycleLossMonitorDataRepository(this);
		firstDownload = false;
	}

	public void clientTermination() {
		// collectionJob stays null until the first download completes, so a termination before
		// then does nothing here.
		if (collectionJob != null)
			collectionJob.shuttingDown();
	}

	public String clientStatistics() {
		return reportStatistics();
	}

public static String dumpPools(boolean force, boolean internal, boolean clients, boolean devices, boolean entries, boolean stats, boolean button, boolean showEntries) 
{
    StringBuffer sb = new StringBuffer();
    
    sb.append("OpenAccessClient Blmlog[entries][details][stats]:");
    if (stats)
        sb.append("\r\n" + reportStatistics());
    if (entries && thisClient != null)
        sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, showEntries, showEntries, showEntries));
    sb.append("\r\n");
    return sb.toString();
}

public static String reportStatistics()
{
    // Counted before formatting, so the report includes the current call; the first call prints
    // numReportStatistics: 1.
    numReportStatistics++;
    StringBuffer sb = new StringBuffer();
    
    sb.append("\r\nOpenAccessClientStub Blmlog:");
    if (numStub != 0)
        sb.append("\r\n\tnumStub: " + numStub);
    if (numDownloadComplete != 0)
        sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
    if (numActivation != 0)
        sb.append("\r\n\tnumActivation: " + numActivation);
    if (numTermination != 0)
        sb.append("\r\n\tnumTermination: " + numTermination);
    if (lastClearedStatistics != null)
        sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    if (numReportStatistics != 0)
        sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);

    return sb.toString();
} 

public static void clearStatistics()
{
    // numStub and numReportStatistics are not reset, so a report right after a clear shows those
    // two plus the clear time.
    lastClearedStatistics = new Date();
    numDownloadComplete = 0;
    numActivation = 0;
    numTermination = 0;
}
}
