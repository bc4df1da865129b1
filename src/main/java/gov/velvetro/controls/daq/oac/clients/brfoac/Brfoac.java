package gov.velvetro.controls.daq.oac.clients.brfoac;

import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs.BucketCalcsIRM;
import gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs.BucketCalcsSNAP;

import java.util.Date;

/**
 * <p>
 * The BRFOAC Open Access Client <br>
 * 
 * <p>
 * On the first completed download it starts the bucket calculations
 * (BucketCalcsSNAP or BucketCalcsIRM).
 */
public class Brfoac extends OpenAccessClientStub {

	// Stuff for debugging test
	private static boolean classBugs = false;
	private static boolean terminalEcho = false;
	private static boolean useSNAP = false;
	
	// Stuff we want to know
	private static int numReportStatistics = 0;
	private static int numDownloadComplete = 0;

	// Class & object specific to the client.
	private static Brfoac thisClient = null;
	/**
	 * Static, so the bucket calculations start once per class load, not once per instance.
	 */
	private static boolean firstDownload = true;

	// final reporting behaviors
	private OpenAccessClientLog clientLog;
	private static boolean initialReport = true;
	/**
	 * Creates an instance of the Brfoac client
	 * 
	 * @param client
	 *            the client type
	 */
	public Brfoac(OpenAccessClient client) {
		super(client);
		// Each construction turns tracing on, replacing any value set earlier through
		// setClassBugs.
		Brfoac.setClassBugs(true);
		clientLog = getClientLogFile();
		clientLog.setTerminalEcho(terminalEcho);
		logEntry("============>  BRFOAC Version 3.44" + "  <============", true);
	}
	
	/**
	 * Creates the Brfoac client and remembers it
	 */
	public static Brfoac getBrfoac() {
		// Only this factory records the instance. Constructing Brfoac directly leaves thisClient()
		// and the connections dump unchanged.
		thisClient = new Brfoac(OpenAccessHost.getClient("BRFOAC"));
		return thisClient;
	}

	public static Brfoac thisClient() {
		return thisClient;
	}
	
	public final void logEntry(String report) {
		logEntry(report, false);
	}
	public final void logEntry(String report, boolean andPrint) {
		String blanks = "====>\t";
		
		// initialReport is static, so only the very first entry from any instance opens the log
		// with initialReport. All later entries are appended with updateReport.
		if (initialReport) {
			initialReport = false;
			clientLog.initialReport(blanks + report);
		}
		else {
			clientLog.updateReport(blanks + report);
		}

		// The echo prints the report without the log prefix.
		if (andPrint) {
			System.out.println(report);
		}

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
		
		
		if (isClassBugs()) {
			System.out.println("Brfoac, clientDownloadComplete; firstDownload: " + Brfoac.firstDownload  + ", at " + new Date());
		}
		
		// The static flag decides here, not the parameter. The first completed download of any
		// kind starts the calculations, and later downloads are only counted.
		if (Brfoac.firstDownload) {
			Brfoac.firstDownload = false;
			
			// useSNAP selects BucketCalcsSNAP; when it is false, BucketCalcsIRM runs.
			if (useSNAP) {
				new BucketCalcsSNAP();
				
			} else {
			new BucketCalcsIRM();
			}
		}
	}

	/**
	 * Sets value of the classBugs flag
	 * 
	 * <pre>
	 * 
	 *  
	 * 		Convenient way to set debugging to trace the Brfoac client
	 *  
	 * </pre>
	 * 
	 * @param classBugs
	 *            the debugging flag
	 */
	public static void setClassBugs(boolean classBugs) {
		Brfoac.classBugs = classBugs;
	}

	/**
	 * Gets value of the classBugs flag
	 * 
	 * <pre>
	 * 
	 *  
	 * 		Convenient way to check the value of debugging to trace the Brfoac client
	 *  
	 * </pre>
	 * 
	 * @return the debugging flag
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * ServerClients need to define this get info about their data pools
	 * 
	 */
	static public String dumpPools(boolean summary, boolean pools,
			boolean sources, boolean pointers, boolean connections, boolean statistics, boolean dataSummary, boolean debug) {
		boolean details = debug;

		StringBuilder sb = new StringBuilder();

		sb.append("OpenAccessClient Brfoac[entries][details][stats]:");

		if (statistics) {
			sb.append("\r\n" + Brfoac.reportStatistics());
		}

		if (connections) {
		if (thisClient != null) {
				sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
		}
		}

		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * ServerClients need to define this to get their statistics
	 * 
	 */
	static public String reportStatistics() {
		// This call counts itself, so the first report shows numReportStatistics: 1. Zero counters
		// are omitted.
		++numReportStatistics;

		StringBuilder sb = new StringBuilder();
		sb.append("\r\nOpenAccessClientStub Brfoac:");

		if (numDownloadComplete != 0) {
			sb.append("\r\n\tnumDownloadComplete: ").append(numDownloadComplete);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: ").append(numReportStatistics);
		}
		return sb.toString();
	}
}
