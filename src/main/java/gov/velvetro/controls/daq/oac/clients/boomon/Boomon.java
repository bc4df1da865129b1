package gov.velvetro.controls.daq.oac.clients.boomon;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

/**
 * Boomon is an open access client stub which counts the notifications it
 * receives and reports them as statistics.
 * */
public class Boomon extends OpenAccessClientStub implements DataEventObserver, AfterUserSettingObserver {

	/** debugging flags for development */
	private static boolean classBugs = false;
	/**
	 * Counters are static, so every Boomon instance adds to the same totals and one report covers
	 * all of them.
	 */
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numStub = 0;
	private static int numDownloadComplete = 0;
	private static int numActivation = 0;
	private static int numTermination = 0;

	// Specific to the client
	private static Boomon thisClient = null;
	private OpenAccessClientLog clientLog = null;

	/**
	 * Creates an instance of the Boomon client
	 * 
	 * @param client
	 *            the client type
	 */
	public Boomon(OpenAccessClient client) {
		super(client);
		// The static handle follows the most recently constructed client, and dumpPools lists only
		// that client's repository.
		thisClient = this;
		++numStub;
		clientLog = getClientLogFile();
		clientLog.setTerminalEcho(false);
	}

	/**
	 * Creates a new Boomon client for the BOOMON client type
	 * 
	 * @return the new client
	 */
	public static Boomon getBoomon() {
		return new Boomon(OpenAccessHost.getClient("BOOMON"));
	}

	/**
	 * Provide the download source for this client.
	 * 
	 * @return null (don't change the downloader)
	 */
	public DataSource getClientDownloadSource() {
		// Returning null keeps the host's existing downloader.
		return null;
	}

	/**
	 * Receives notification that a client download has completed.
	 * 
	 * 
	 * @param firstDownload
	 *            <br>
	 *            true: download is occurring on the first pass<br>
	 *            false: download is occurring in an update procedure
	 */
	public void clientDownloadComplete(boolean firstDownload) {
		++numDownloadComplete;
	}

	/**
	 * Data change notifications are ignored by this client.
	 * 
	 * @param daqEvent
	 *            the Daq event
	 * @param dataEvent
	 *            the new data
	 */
	public void update(DataEvent daqEvent, DataEvent dataEvent) {

	}

	/**
	 * Counts notifications that a new pool has been activated for this client.
	 */
	public void clientActivation() {
		++numActivation;
	}

	/**
	 * Counts notifications that a pool has been terminated for this client.
	 */
	public void clientTermination() {
		++numTermination;
	}

	/**
	 * Provide client statistics
	 * 
	 * @return client statistics
	 */
	public String clientStatistics() {
		return reportStatistics();
	}

	/**
	 * Dump Boomon statistics and the entries of the client repository.
	 */
	static public String dumpPools(boolean summary, boolean pools,
			boolean sources, boolean pointers, boolean connections, boolean statistics, boolean dataSummary, boolean debug) {
		// The debug flag alone sets how detailed the repository listing is.
		boolean details = debug;
		
		StringBuffer sb = new StringBuffer();

		sb.append("OpenAccessClient Boomon[entries][details][stats][ping][clock][periodic][empty]:");

		if (statistics) {
			sb.append("\r\n" + Boomon.reportStatistics());
		}

		if (connections) {
			// Before any Boomon exists, the connections section is left out without notice.
			if (thisClient != null) {
				sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
			}
		}

		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * Reports Boomon statistics
	 */
	static public String reportStatistics() {
		// This call counts itself, so the first report already shows numReportStatistics: 1.
		++numReportStatistics;

		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientStub Boomon:");

		// Zero counters and an unset clear date are omitted, so only counters that have moved
		// appear.
		if (numStub != 0) {
			sb.append("\r\n\tnumStub: " + numStub);
		}
		if (numDownloadComplete != 0) {
			sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		}
		if (numActivation != 0) {
			sb.append("\r\n\tnumActivation: " + numActivation);
		}
		if (numTermination != 0) {
			sb.append("\r\n\tnumTermination: " + numTermination);
		}
		if (lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		return sb.toString();
	}

	/**
	 * Clear Boomon statistics.
	 */
	static public void clearStatistics() {
		// numStub and numReportStatistics are not reset, so they keep counting across clears.
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
	}

	public int afterUserSettingData(OpenAccessClientData oac,
			WhatDaq whatDaq, int returnCode, int dataset, byte[] buf,
			Date timestamp) {
		if (classBugs)
			System.out.println("Boomon after user setting: " + oac);
		return 0;
	}

	public void shutdown() {
		clientLog.finalReport("Boomon shutting down");
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		Boomon.classBugs = classBugs;
	}

}
