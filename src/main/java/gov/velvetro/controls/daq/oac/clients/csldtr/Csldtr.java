package gov.velvetro.controls.daq.oac.clients.csldtr;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.oac.FtpCollector;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.SnapCollector;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.pool.DaqPoolObserverInterface;
import gov.velvetro.controls.daq.snap.ClassCode;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Only the most recently constructed instance is kept in thisClient, because dumpPools is static
 * and reaches the client through it.
 */
public class Csldtr extends OpenAccessClientStub implements DaqPoolObserverInterface {
	
	/**
	 * This flag is private and never assigned in this class, so the daqPool, ftp and snap
	 * callbacks below print nothing unless it is changed here.
	 */
	private static boolean classBugs = false;
	private static int numReportStatistics = 0;
	
	private static Date lastClearedStatistics = null;
	
	private static int numDownloadComplete = 0;
	private static int numInitiateDataCollection = 0;
	
	private static Csldtr thisClient = null;
	
	private OpenAccessClientLog clientLog;
	
	private DaqUser user = null;
	private DaqJob job = null;
	
	public Csldtr(OpenAccessClient client) {
		super(client);
		// Every call to getCsldtr builds a new instance and replaces this reference.
		thisClient = this;
		
		this.clientLog= getClientLogFile();
		// Registers this object so that the pool create, initiate and cancel callbacks arrive
		// here.
		setDaqPoolObserver(this);
	}
	public static Csldtr getCsldtr() {
		return new Csldtr(OpenAccessHost.getClient("CSLDTR"));
	}
	
	@Override
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		numDownloadComplete++;
		// Finishing a download only bumps two counters, because initiateDataCollection does
		// nothing else.
		initiateDataCollection();
	}
	
	/**
	 * This method is invoked when a client download to the OAC is complete and the table is established for
	 * client queries.  At this time the client should start collecting data from the device it represents.
	 */
	public void initiateDataCollection() {
		numInitiateDataCollection++;
	}
	
	/**
	 * This method returns a DaqItem used to tell what data should be returned for collector queries.
	 */
	public CompoundDaqItem getDataItem() {
		CompoundDaqItem cdi = new CompoundDaqItem();
		cdi.addCompoundDaqItem(new CompositeByteArrayItem("Z:BLOTMP=M:OUTTMP+M:BLOW",12));
		return cdi;
	}
	@Override
	public void daqPoolCreate(DaqPool pool) {
		if (classBugs) System.out.println("daqPoolCreate: " + pool);
	}
	
	@Override
	public void daqPoolInitiate(DaqPool pool, List<Serializable> items) {
		if (classBugs) System.out.println("daqPoolInitiate: " + pool + ", " + items.size() + " items");
	}
	
	@Override
	public void daqPoolCancel(DaqPool pool) {
		if (classBugs) System.out.println("daqPoolCancel: " + pool);
	}
	
	@Override
	public void ftpInitiate(FtpCollector.FtpPlotCollectionSpecification ftpCollector, OpenAccessClientData data, int offset, ClassCode classCode, int samplePeriod) {
		if (classBugs) System.out.println("ftpInitiate: " + ftpCollector + ", " + data + ", offset: " + offset + ", " + classCode + ", period: " + samplePeriod);
	}
	
	@Override
	public void ftpCancel(FtpCollector.FtpPlotCollectionSpecification ftpCollector) {
		if (classBugs) System.out.println("ftpCancel: " + ftpCollector);

	}
	@Override
	public void snapInitiate(SnapCollector.SnapPlotCollectionSpecification snapCollector, OpenAccessClientData data, int offset, ClassCode classCode) {
		if (classBugs) System.out.println("snapInitiate: " + snapCollector + ", " + data + ", offset: " + offset + ", " + classCode);
	}
	
	@Override
	public void snapCancel(SnapCollector.SnapPlotCollectionSpecification snapCollector) {
		if (classBugs) System.out.println("snapCancel: " + snapCollector);
	}
	
	
	/*
	 * This method causes the client to dump internal repositories.  Set stats true to include the
	 * statistics and entries true to dump the client entries data set.
	 */
	public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats, boolean troubles, boolean details) {
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("OpenAccessClient Csldtr[entries][details][stats]:");
		if (stats) {
			returnBuffer.append("\r\n" + reportStatistics());
		}
		// Entries are skipped when no instance has been constructed yet.
		if (entries && thisClient != null) {
			returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true,details,details,details));		
		}
		returnBuffer.append("\r\n");
		return returnBuffer.toString();	
	}
	
	/**
	 * This method causes the client to output statistics packaged in a string.  Each client should output
	 * their own statistics for collector queries.
	 */
	public static String reportStatistics() {
		// The counter is incremented before the report is built, so the count includes this call
		// and the numReportStatistics line always appears.
		numReportStatistics++;
		StringBuffer returnBuffer = new StringBuffer();
		returnBuffer.append("\r\nOpenAccessClientStub Csldtr:");
		// Counters that are still zero are left out of the report.
		if (numDownloadComplete != 0) returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if (lastClearedStatistics != null) returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0) returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		return returnBuffer.toString();

	}
	
	public static void clearStatistics() {
		// Only the time is recorded here; no counter is reset.
		lastClearedStatistics = new Date();
	}
}
