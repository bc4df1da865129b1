/*
 * Mirror is a client stub that clears its client data repository in two ways: when the Z:MIRROR
 * setting (index 3) is written, or when an ACNET request arrives through the MirrorAcnetReplier
 * that its constructor creates. Each download completion moves the observer registration to the
 * current Z:MIRROR data object. afterUserSettingData matches only that object, so no clear can
 * happen from a setting until a download has completed. Static counters are shared by every
 * instance and are read by reportStatistics and dumpPools.
 */
package gov.velvetro.controls.daq.oac.clients.mirror;

import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

/**
 * This client can toggle a control (z:mirror) in a user job, to cause the
 * repository to be flushed.
 * 
 */
public class Mirror extends OpenAccessClientStub implements
		AfterUserSettingObserver {

	/**
	 * When true, each Z:MIRROR toggle prints a trace line before the repository is cleared.
	 */
	private static boolean classBugs = false;

	/**
	 * These counters are static, so all Mirror instances add to the same totals.
	 */
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numStub = 0;
	private static int numDownloadComplete = 0;
	private static int numActivation = 0;
	private static int numTermination = 0;

	/**
	 * Holds the most recently constructed Mirror and stays null until the first construction;
	 * dumpPools reads it to list entries.
	 */
	private static Mirror thisClient = null;

	/**
	 * Create a new Mirror client for the given OpenAccessClient.
	 */
	public Mirror(OpenAccessClient oac) {
		super(oac);
		// Every construction overwrites the static reference and hands itself to a new replier,
		// which also overwrites the replier's static client.
		thisClient = this;
		numStub++;

		new MirrorAcnetReplier(this);
	}

	public static Mirror getMirror() {
		// Each call builds and registers a fresh client rather than returning an existing one.
		Mirror mirror = new Mirror(OpenAccessHost.getClient("MIRROR"));
		return mirror;
	}

	/**
	 * Describe the DataSource.
	 */
	public DataSource getClientDownloadSource() {
		return new AcceleratorSource();
	}

	/**
	 * Stays null until the first download completes; afterUserSettingData compares incoming data
	 * against it by identity.
	 */
	private OpenAccessClientData resetData = null;

	/**
	 * Callback after the download. Re-registers this client as observer of
	 * the Z:MIRROR client data.
	 * 
	 * @param succeeded
	 *            true if the download succeeded
	 */
	public void clientDownloadComplete(boolean succeeded) {
		numDownloadComplete++;
		if (resetData != null) {
			// Detaching from the previous data object first means a repeated download leaves no
			// second registration that could clear the repository.
			resetData.removeObserver(this);
		}
		resetData = getClientRepository().getClientData("Z:MIRROR", 3);
		// If the lookup returns null, no observer is registered and settings cannot trigger a
		// clear until a later download finds the data.
		if (resetData != null) {
			resetData.addObserver(this);
		}
	}

	public int afterUserSettingData(OpenAccessClientData data, WhatDaq whatDaq,
			int status, int dataCount, byte[] bytes, Date timestamp) {

		int offset = 0;
		// This is a reference comparison, so only the object found at the last download triggers
		// the clear; any other data returns 0 with no action.
		if (data == resetData) {

			if (classBugs) {
				System.out
						.println("Mirror, clearing repository on z:mirror toggle ");
			}

			getClientRepository().clearClientDataRepository();

		}

		return offset;
	}

	/**
	 * Count client activation.
	 */
	public void clientActivation() {
		numActivation++;
	}

	/**
	 * Count client termination.
	 */
	public void clientTermination() {
		numTermination++;
	}

	public String clientStatistics() {
		return reportStatistics();
	}

	public static String dumpPools(boolean shorter, boolean headers,
			boolean members, boolean longer, boolean entries, boolean stats,
			boolean shortest, boolean details) {

		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClient Mirror[entries][details][stats]:");

		if (stats) {
			sb.append("\r\n" + reportStatistics());
		}

		// Entries are listed only after a client exists, and the single details flag is passed for
		// all three detail arguments.
		if (entries && thisClient != null) {
			sb.append("\r\n"
					+ thisClient.getClientRepository().listEntries(true,
							details, details, details));
		}

		sb.append("\r\n");

		return sb.toString();
	}

	public static String reportStatistics() {
		// The count is incremented before the text is built, so the first report already shows
		// numReportStatistics: 1.
		numReportStatistics++;

		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientStub Mirror:");
		// Counters that are zero are left out of the report.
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
			sb.append("\r\n\tlastClearedStatistics: "
					+ lastClearedStatistics);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}

		return sb.toString();
	}

	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		// numStub and numReportStatistics are not reset here, so they keep counting across clears.
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
	}
}
