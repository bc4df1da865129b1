/*
 * Open Access Client stub for the TEVSKY client: it counts lifecycle callbacks in static counters,
 * reports them as text, and builds the supertrigger modules the first time a download completes.
 * The first clientDownloadComplete on an instance calls SuperTriggerModule.firstDownload and then
 * SuperTriggerTwoModule.firstDownload with this stub, and those modules subscribe to client data
 * in its repository. The static thisClient link lets dumpPools list that repository.
 */
package gov.velvetro.controls.daq.oac.clients.tevsky;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.ClientDataObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

/**
 * Tevsky.java
 * Open Access Client for TEVSKY system
 */
public class Tevsky extends OpenAccessClientStub implements ClientDataObserver
{
	static boolean classBugs = false;
	/**
	 * The counters are static, so they total across every Tevsky instance; reportStatistics prints
	 * only the non-zero ones.
	 */
	static int numReportStatistics = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;

	/**
	 * Set by each constructor; dumpPools skips the entry listing while it is still null.
	 */
	static Tevsky thisClient = null;

	/**
	 * Per-instance guard, so repeated download completions build the modules only once for each
	 * stub.
	 */
	boolean initialized = false;

	/**
	 * Constructor
	 */
	public Tevsky(OpenAccessClient openAccessClient)
	{
		super(openAccessClient);
		thisClient = this;
		numStub++;
	}
	public static Tevsky getTevsky()
	{
		// Looks up the host client named TEVSKY and wraps it in a new stub; each call constructs
		// another instance and raises numStub.
		return new Tevsky(OpenAccessHost.getClient("TEVSKY"));
	}

	// ****************instance methods*****************************************************************

	public DataSource getClientDownloadSource()
	{
		return null;
	}
	public void clientDownloadComplete(boolean isDatabaseDownload)
	{
		numDownloadComplete++;
		if (!initialized) {
			initialized = true;
			// Runs on the first completion only; the order puts SuperTriggerModule setup before
			// SuperTriggerTwoModule setup.
			SuperTriggerModule.firstDownload(this);
			SuperTriggerTwoModule.firstDownload(this);
		}
		if (classBugs) pln("My TEVSKY clientDownloadComplete");
	}
	public void clientActivation()
	{
		numActivation++;
	}
	public void clientTermination()
	{
		numTermination++;
	}
	public String clientStatistics()
	{
		return reportStatistics();
	}

	// ******************************DATA CLIENT OBSERVER METHODS**********************************************************

	// Before setting an array or bit data
	public int beforeSettingData(OpenAccessClientData clientData, WhatDaq whatDaq,
			int userStatus, int offset, byte[] data, Date timestamp)
	{
		// Prints whether or not classBugs is set, and always returns 0.
		pln("In beforeSettingData...");
		return 0;
	}

	//****************************PUBLIC METHODS*****************************************************

	public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty,
			boolean entries, boolean stats, boolean troubles, boolean details)
	{
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("OpenAccessClient Tevsky[entries][details][stats]:");
		// Only the stats and entries flags change the output; details is passed as all three
		// detail options of the repository listing.
		if (stats == true) returnBuffer.append("\r\n" + reportStatistics());
		if (entries == true && thisClient != null) returnBuffer.append("\r\n" + 
				thisClient.getClientRepository().listEntries(true,details,details,details));
		
		returnBuffer.append("\r\n");

		return returnBuffer.toString();
	}
	public static String reportStatistics()
	{
		// The count is raised before the report is built, so the first report already shows
		// numReportStatistics as 1.
		numReportStatistics++;

		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nOpenAccessClientStub Tevsky:");
		if (numStub != 0) returnBuffer.append("\r\n\tnumStub: " + numStub);
		if (numDownloadComplete != 0) returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if (numActivation != 0) returnBuffer.append("\r\n\tnumActivation: " + numActivation);
		if (numTermination != 0) returnBuffer.append("\r\n\tnumTermination: " + numTermination);
		if (numReportStatistics != 0) returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		return returnBuffer.toString();
	}
	public static void pln(String text)
	{
		System.out.println(text);
	}
	public static boolean isClassBugs() {
		return classBugs;
	}
	public static void setClassBugs(boolean classBugs) {
		Tevsky.classBugs = classBugs;
	}
}
