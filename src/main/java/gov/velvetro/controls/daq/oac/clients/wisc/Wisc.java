/*
 * Open access client stub that starts a WiscJob for its device list each time the host reports a
 * finished download. It also keeps static counters and a pointer to the latest instance for
 * diagnostic reports. The constructor records itself as the current client and resolves the
 * destination host once. WiscJob reads that address and the fixed port when it sends packets.
 * dumpPools and reportStatistics build their text from this static state.
 */
package gov.velvetro.controls.daq.oac.clients.wisc;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.net.InetAddress;

public class Wisc extends OpenAccessClientStub {
	/**
	 * Shared with WiscJob, which writes it into every packet it sends and then increments it.
	 */
	static int seqNo = 0;
	static boolean classBugs = false;
	static int numReportStatistics = 0;
	static int numDownloadComplete = 0;
	static final int port = 3352;
	static final String hostName = "remote-node.example";
	static InetAddress hostAddr;
	static Wisc thisClient = null;

	OpenAccessClientLog clientLog;

	static final String[] deviceNames = {
		"Z:T1S1DS{0:431}",
		};
	
	static WiscJob wiscJob = null;

	public Wisc(OpenAccessClient client) {
		super(client);
		thisClient = this;
		clientLog = this.getClientLogFile();
		try {
			hostAddr = InetAddress.getByName(Wisc.hostName);
		} catch (Exception e) {
			hostAddr = null;
			System.out.println("WISC: Unknown host " + Wisc.hostName);
		}
	}

	public static Wisc getWisc() {
		return new Wisc(OpenAccessHost.getClient("WISC"));
	}

	@Override
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		Wisc.numDownloadComplete++;
		try {
			// Each download completion replaces wiscJob with a new job; if the constructor throws,
			// the exception is ignored and wiscJob keeps its previous value.
			wiscJob = new WiscJob(clientDaqUser, deviceNames);
		} catch (Exception e) {
		}
	}

	public static void setClassBugs(boolean onOff) {
		Wisc.classBugs = onOff;
	}

	public static boolean isClassBugs() {
		return Wisc.classBugs;
	}

	public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats, boolean troubles, boolean details) {
		StringBuffer returnBuffer;
		returnBuffer = new StringBuffer();
		returnBuffer.append("OpenAccessClient Wisc[entries][details][stats]:");
		if (stats) {
			returnBuffer.append("\r\n" + Wisc.reportStatistics());
		}
		if (entries && Wisc.thisClient != null) {
			// Entries are listed only once a Wisc has been constructed; details is passed for all
			// three detail flags.
			returnBuffer.append("\r\n" + Wisc.thisClient.getClientRepository().listEntries(true, details, details, details));
		}
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}

	public static String reportStatistics() {
		Wisc.numReportStatistics++;	// Must be early in method
		StringBuffer returnBuffer;
		returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nOpenAccessClientStub Wisc:");
		if (Wisc.numDownloadComplete != 0) {
			returnBuffer.append("\r\n\tnumDownloadComplete: " + Wisc.numDownloadComplete);
		}
		// Because of the increment at the top, the count here includes the current call.
		if (Wisc.numReportStatistics != 0) {
			returnBuffer.append("\r\n\tnumReportStatistics: " + Wisc.numReportStatistics);
		}
		return returnBuffer.toString();
	}
}
