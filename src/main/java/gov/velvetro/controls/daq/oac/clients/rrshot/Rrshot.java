/*
 * Builds and owns the recycler transfer shot item for the RRSHOT open access client once the
 * client's first download has finished. The constructor registers for engine restarts and marks a
 * fixed list of front ends as locally consolidated. The first clientDownloadComplete call
 * subscribes this object to monitorSDA. When that event reaches update, it reads the last case and
 * set numbers from the client repository, builds and initializes the item, and logs its pools.
 * Restart checks are answered by the item once it exists, and static counters shared by all
 * instances feed reportStatistics and dumpPools.
 */
package gov.velvetro.controls.daq.oac.clients.rrshot;

import gov.velvetro.controls.daq.consolidate.FrontEndStatus;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.RecyclerShotItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.daq.util.RestartObserver;

import java.util.Date;

/**
 * <code>Rrshot</code> sets up the Recycler transfer shot item
 * for this open access client after the first download.
 *
 */
public class Rrshot extends OpenAccessClientStub implements DataEventObserver, RestartObserver {

	/**
	 * When true, update prints its progress steps and a pool dump to standard output; nothing
	 * shown here sets it to anything but false.
	 */
	static private boolean classBugs = false;
	/**
	 * The counters below are static, so every instance adds to the same totals, and
	 * reportStatistics prints only the nonzero ones.
	 */
	static private int numReportStatistics = 0;
	static private Date lastClearedStatistics = null;
	static private int numStub = 0;
	static private int numDownloadComplete = 0;
	static private int numActivation = 0;
	static private int numTermination = 0;
	/**
	 * Holds the most recently constructed instance; the static dumpPools reads its repository and
	 * skips the entry list while it is null.
	 */
	static private Rrshot thisClient = null;
	
	/**
	 * Stays null until monitorSDA fires, and while it is null isRestartRefused answers false.
	 */
	private RecyclerShotItem recyclerShotItem = null;
	private OnceImmediateEvent monitorSDA = new OnceImmediateEvent();
	/**
	 * This is an instance flag, so only the first download completion of this instance adds the
	 * observer on monitorSDA, even if downloads repeat.
	 */
	private boolean firstDownload = true;
	
	public Rrshot (OpenAccessClient client) {
		super(client);
		EngineRestart.addObserver(this);
		thisClient = this;
		numStub++;
		setLocalConsolidator("MFBI");
		setLocalConsolidator("MIBEAM");
		setLocalConsolidator("RFW");
		setLocalConsolidator("RRLLRF");
		setLocalConsolidator("MI3");
		setLocalConsolidator("SBDMI");
		setLocalConsolidator("TBPM0");
		setLocalConsolidator("MFW");
	}
	
	/**
	 * A front end with no status object is skipped, and any exception is printed and swallowed, so
	 * the constructor still processes the remaining names.
	 */
	private void setLocalConsolidator(String fe) {
		try {
			FrontEndStatus fes = FrontEndStatus.get(fe);
			if (fes != null) {
				fes.setLocalConsolidator();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new instance, which increments numStub and replaces thisClient.
	 */
	static public Rrshot getRrshot() {
		return new Rrshot(OpenAccessHost.getClient("RRSHOT"));
	}
	
	
	public DataSource getClientDownloadSource() {
		return null;
	}
	
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		numDownloadComplete++;
		if (firstDownload) {
			firstDownload = false;
			monitorSDA.addObserver(this);
		}
		System.out.println("Rrshot, download complete " + new Date());
		getClientLogFile().initialReport("Rrshot download complete", new Date());
	}
	
	public void update(DataEvent userEvent, DataEvent currentEvent) {
		if (userEvent == monitorSDA) {
			if (classBugs) System.out.println("Rrshot, monitoring recycler transfer shots");
			// Both values come from index 0 of the raw integer data of the entries looked up with
			// 13, and they seed the new item's case and set.
			int lastCase = getClientRepository().getClientData("R:CASE", 13).getRawInt(0);
			int lastSet = getClientRepository().getClientData("R:SET", 13).getRawInt(0);
			recyclerShotItem = new RecyclerShotItem(getClient().isUnderTest(), false, true, true, true, lastCase, lastSet);
			recyclerShotItem.setOpenAccessClient(this, "R:");
			getClientLogFile().initialReport("Initializing Recycler transfer shot item", new Date());
			if (classBugs) System.out.println("Rrshot, item.initialize()");
			recyclerShotItem.initialize();
			if (classBugs) System.out.println("Rrshot, item.initialize() complete");
			if (classBugs) System.out.println(RecyclerShotItem.dumpPools(true, true, true, true, true, true, true, true));
			getClientLogFile().initialReport("Recycler transfer shot item initialized", new Date());
			// Unlike the console dump above, this pool dump is always written to the client log.
			getClientLogFile().initialReport(RecyclerShotItem.dumpPools(true, true, true, true, true, true, true, true), new Date());
		}
	}
	
	public void clientActivation()   {numActivation++;}
	public void clientTermination()  {numTermination++;}
	public String clientStatistics()   {return reportStatistics();}
	public void sdaClientLog(WhatDaq device, int error, int offset, byte[] data, Date armTime, Date sampleTime) {}
	
	/**
	 * Leaves the restart decision to the recycler shot item, if there is one.
	 *  
	 * @return true when the recycler shot item refuses a restart
	 */
	public boolean isRestartRefused() {
		// Every check is logged, including checks made before the item exists.
		getClientLogFile().updateReport("isRestartRefused check", new Date());
		if (recyclerShotItem != null) {
			return recyclerShotItem.isRestartRefused();
		}
		return false;
	}
	
	
	
	/**
	 * Only the stats, entries and details flags are read. For example, entries=true with
	 * details=false lists entries as listEntries(true, false, false, false).
	 */
	static public String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats, boolean troubles, boolean details) {
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("OpenAccessClient Rrshot[entries][details][stats]:");
		if (stats) returnBuffer.append("\r\n" + reportStatistics());
		if (entries&&(thisClient!=null))  returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
		returnBuffer.append("\r\n");
		return returnBuffer.toString();
	}

	
	static public String reportStatistics() {
		// The count is taken before the text is built, so the first call already reports
		// numReportStatistics: 1.
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nOpenAccessClientStub Rrshot:");
		if (numStub != 0)                      returnBuffer.append("\r\n\tnumStub: "                      +numStub);
		if (numDownloadComplete != 0)          returnBuffer.append("\r\n\tnumDownloadComplete: "          +numDownloadComplete);
		if (numActivation != 0)                returnBuffer.append("\r\n\tnumActivation: "                +numActivation);
		if (numTermination != 0) 			   returnBuffer.append("\r\n\tnumTermination: "                +numTermination);
		if (lastClearedStatistics != null)     returnBuffer.append("\r\n\tlastClearedStatistics: "        +lastClearedStatistics);
		if (numReportStatistics != 0)          returnBuffer.append("\r\n\tnumReportStatistics: "          +numReportStatistics);
		return returnBuffer.toString();
	}

	/**
	 * Only the download, activation and termination counts restart from zero, and the reset time
	 * is reported from then on; numStub and numReportStatistics are left untouched.
	 */
	static public void clearStatistics() {
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;        
	}    


}
