/*
 * Open access client that starts observing the repository entry for Z:MJRROR once its download
 * completes. clientDownloadComplete has to run before any setting can trigger a clear, because it
 * looks up and registers on that entry. The other lifecycle callbacks only bump static counters
 * that every instance shares. reportStatistics formats those counters, and clearStatistics resets
 * some of them. The most recently constructed instance is kept statically so dumpPools can list
 * its repository.
 */
package gov.velvetro.controls.daq.oac.clients.mjrror;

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
 * Open access client that clears its data repository whenever Z:MJRROR is set.
 */
public class Mjrror extends OpenAccessClientStub implements AfterUserSettingObserver {
	/**
	 * When true, afterUserSettingData prints a line to standard output before each clear.
	 */
	private static boolean classBugs = false;
	private static int numReportStatistics;
	private static Date lastClearedStatistics;
	private static int numStub;
	private static int numDownloadComplete;
	private static int numActivation;
	private static int numTermination;
	/**
	 * Every constructor call sets this, so it refers to the latest instance. dumpPools reads it
	 * and lists no entries while it is null.
	 */
	private static Mjrror thisClient;
	/**
	 * The repository entry currently observed; null until a download finds Z:MJRROR.
	 */
	private OpenAccessClientData resetData;
	
	static {
		numReportStatistics = 0;
		lastClearedStatistics = null;
		numStub = 0;
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
		thisClient = null;
	}

	public Mjrror(OpenAccessClient clientType) {
		super(clientType);
		resetData = null;
		thisClient = this;
		// numStub counts constructions, and clearStatistics never resets it.
		++numStub;
	}
	
	/**
	 * Builds a new instance on each call, which also replaces thisClient.
	 */
	public static Mjrror getMjrror() {
		return new Mjrror(OpenAccessHost.getClient("MJRROR"));
	}

	@Override
	public DataSource getClientDownloadSource() {
		return new AcceleratorSource();
	}

	@Override
	public void clientDownloadComplete(boolean success) {
		// Counts every completion, whether or not success is true.
		++numDownloadComplete;
		// Detaching from the previous entry first keeps a repeated download from leaving this
		// observer registered on a stale entry.
		if (resetData != null) {
			resetData.removeObserver(this);
		}
		// If the lookup returns null, resetData stays null and no setting will clear the
		// repository.
		resetData = getClientRepository().getClientData("Z:MJRROR", 3);
		if (resetData != null) {
			resetData.addObserver(this);
		}
	}

	@Override
	public void clientActivation() {
		++numActivation;
	}

	@Override
	public void clientTermination() {
		++numTermination;
	}

	@Override
	public String clientStatistics() {
		return reportStatistics();
	}

	@Override
	public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int amendment, int byteCount, byte[] beforeBytes, Date date) {
		// Identity comparison, so only the exact entry registered in clientDownloadComplete
		// triggers a clear. The method always returns 0.
		if (clientData == resetData) {
			if (classBugs) {
				System.out.println("Mjrror, clearing repository");
			}
			getClientRepository().clearClientDataRepository();
		}
		return 0;
	}

	/************************************************************************************************************/
	// [static] methods that affect/overload class behaviour, diagnostics and presentation

	public static void setClassBugs(boolean onOff) {
		classBugs = onOff;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static String dumpPools(boolean status, boolean reference, boolean params, boolean caches, boolean entries, boolean statistics, boolean time, boolean detail) {
		StringBuffer listing = new StringBuffer();
		listing.append("OpenAccessClient Mjrror[entries][details][stats]:");
		if (statistics) listing.append("\r\n" + reportStatistics());
		// The repository listing needs a constructed instance; with none, only the header and the
		// statistics appear.
		if (entries && thisClient != null) listing.append("\r\n" + thisClient.getClientRepository().listEntries(true, detail, detail, detail));
		listing.append("\r\n");
		return listing.toString();
	}

	public static String reportStatistics() {
		// Incremented before the report is built, so the first call already shows
		// numReportStatistics: 1.
		++numReportStatistics;
		StringBuffer listing = new StringBuffer();
		listing.append("\r\nOpenAccessClientStub Mjrror:");
		// Counters at zero and a timestamp that was never set are left out of the report.
		if (numStub != 0) listing.append("\r\n\tnumStub: " + numStub);
		if (numDownloadComplete != 0) listing.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if (numActivation != 0) listing.append("\r\n\tnumActivation: " + numActivation);
		if (numTermination != 0) listing.append("\r\n\tnumTermination: " + numTermination);
		if (lastClearedStatistics != null) listing.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0) listing.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		return listing.toString();
	}

	public static void clearStatistics() {
		// numStub and numReportStatistics are not reset here.
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
	}
}
