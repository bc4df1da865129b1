/*
 * Acts as the open-access client registered as "CDFMON": the first completed download starts a
 * TevMon on this client, and the lifecycle hooks count activations and terminations. Static
 * counters tally constructions, downloads, activations, terminations and statistics reports, and
 * reportStatistics and dumpPools format them for a plain-text console. thisClient lets those
 * static methods reach the repository of the most recently constructed instance. update prints
 * each state event and adds a message for the device named by CLDRSTevent. The four setting
 * observers return 0 without looking at their arguments, and acnetError does nothing.
 */
package gov.velvetro.controls.daq.oac.clients.cdfmon;

import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeSetObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

public class Cdfmon extends OpenAccessClientStub implements
		CdfmonConstants, DataEventObserver, AcnetErrorCallback,
		BeforeSetObserver, AfterSetObserver, BeforeUserSettingObserver,
		AfterUserSettingObserver {

	/**
	 * Gates only the lifecycle messages; update and its state-event messages print regardless.
	 */
	static boolean classBugs = false;

	static int numReportStatistics = 0;

	static int numStub = 0;

	static int numDownloadComplete = 0;

	static int numActivation = 0;

	static int numTermination = 0;

	/**
	 * Overwritten by each constructor call, so statistics and dumpPools use the newest instance.
	 */
	static Cdfmon thisClient = null;

	static StateEvent CLDRSTevent;

	/**
	 * Per instance, so each Cdfmon starts at most one TevMon even if several downloads complete.
	 */
	boolean initialized = false;

	/**
	 * Every construction, including each getCdfmon call, increments numStub.
	 */
	public Cdfmon(OpenAccessClient client) {
		super(client);
		thisClient = this; // simple way to allow static methods to report
		// statistics
		numStub++;
	}

	/**
	 * Builds a fresh wrapper around the host's "CDFMON" client on every call rather than reusing
	 * one.
	 */
	public static Cdfmon getCdfmon() {
		return new Cdfmon(OpenAccessHost.getClient("CDFMON"));
	}

	public DataSource getClientDownloadSource() {
		return null;
	}

	/**
	 * Returns 22 for every request, ignoring the data argument; the snapshot code below does the
	 * same.
	 */
	public int getClientFastTimePlotClassCode(OpenAccessClientData data) {
		return 22;
	}
	
	public int getClientSnapShotPlotClassCode(OpenAccessClientData data) {
		return 22;
	}
	
	// when the download is complete, we kick off the monitor.
	// in this case, that means the TevMon gets a chance to look
	// at events.
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		// The first download starts the TevMon; later downloads only bump the counter.
		if (!initialized) {
			initialized = true;
			new TevMon(this);
			if (classBugs)
				pln("\nCDFMON is ready!\n");
		}
		// Counted on every call, so two downloads show numDownloadComplete: 2 with one TevMon.
		numDownloadComplete++;
	}

	public void clientActivation() {
		numActivation++;
		if (classBugs)
			pln("OAC CDFMON activated");
	}

	public void clientTermination() {
		numTermination++;
		if (classBugs)
			pln("OAC CDFMON terminated");
	}

	/**
	 * This and the three observers below return 0 for every setting without inspecting it.
	 */
	public int beforeSettingData(OpenAccessClientData clientData,
			WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp) {
		return 0;
	}

	public int afterSettingData(OpenAccessClientData clientData,
			WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp) {
		return 0;
	}

	public int beforeUserSettingData(OpenAccessClientData clientData,
			WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp) {
		return 0;
	}

	public int afterUserSettingData(OpenAccessClientData clientData,
			WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp) {
		return 0;
	}

	// External Reporting Interface...
	public String clientStatistics() {
		return reportStatistics();
	}

	// String formatting utility. Valid if you will have a plain text console.
	public static String dumpPools(boolean ping, boolean clock,
			boolean periodic, boolean empty, boolean entries, boolean stats,
			boolean troubles, boolean details) {

		StringBuffer returnBuffer = new StringBuffer();

		returnBuffer
				.append("OpenAccessClient Cache[entries][details][stats]:");

		if (stats)
			returnBuffer.append("\r\n" + reportStatistics());

		// Repository entries are listed only when requested and an instance exists; the details
		// flag feeds all three detail arguments.
		if (entries && thisClient != null)
			returnBuffer.append("\r\n"
					+ thisClient.getClientRepository().listEntries(true, details, details, details));

		returnBuffer.append("\r\n");

		return returnBuffer.toString();
	}

	// come here to check the stub statistics
	public static String reportStatistics() {
		// Incremented before formatting, so this counter is always non-zero and always printed.
		numReportStatistics++;

		StringBuffer returnBuffer = new StringBuffer();

		returnBuffer.append("\r\nOpenAccessClientStub Cache:");

		// Zero counters are omitted; for example, after one construction, two downloads and the
		// first report, the lines are numStub: 1, numDownloadComplete: 2 and numReportStatistics:
		// 1.
		if (numStub != 0)
			returnBuffer.append("\r\n\tnumStub: " + numStub);

		if (numDownloadComplete != 0)
			returnBuffer.append("\r\n\tnumDownloadComplete: "
					+ numDownloadComplete);

		if (numActivation != 0)
			returnBuffer.append("\r\n\tnumActivation: " + numActivation);

		if (numTermination != 0)
			returnBuffer.append("\r\n\tnumTermination: " + numTermination);

		if (numReportStatistics != 0)
			returnBuffer.append("\r\n\tnumReportStatistics: "
					+ numReportStatistics);

		return returnBuffer.toString();
	}

	// ============================================================================================
	// Event handlers:

	// To observe environmental events.
	public synchronized void update(DataEvent request, DataEvent reply) {
		// Any exception, including one from reading the event, is printed so the observer keeps
		// receiving later events.
		try {
			if (reply instanceof StateEvent) {
				StateEvent event = (StateEvent) reply;

				int stateNumber = event.state();

				pln("\nCDFMON - saw event\n" + event.deviceName() + "="
						+ event.description().trim() + "\t@ "
						+ new Date(event.timeStamp()).toString() + "\n");

				// Device names are compared ignoring case against the device of CLDRSTevent.
				if (event.deviceName().equalsIgnoreCase(
						CLDRSTevent.deviceName())) {
					// State 14 prints the start-monitoring message; every other state prints the
					// do-nothing message.
					switch (stateNumber) {
					case 14:
						pln("\tCDFMON - HEP...this is where I should start monitoring...\n");
						break;
					default:
						pln("\tCDFMON - Do nothing for this state.\n");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void acnetError(Object obj, int error) {

	}

	// ============================================================================================
	// Utility Methods:

	static void pln(String text) {
		System.out.println(text);
	}

	public static void setClassBugs(boolean state) {
		classBugs = state;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

}
