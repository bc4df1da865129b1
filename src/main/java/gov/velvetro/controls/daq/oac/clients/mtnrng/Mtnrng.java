package gov.velvetro.controls.daq.oac.clients.mtnrng;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
 * Open access client stub that observes settings and passes a trace count on to the range module.
 * All of its state is in static fields, so every instance shares it.
 */
public class Mtnrng extends OpenAccessClientStub 
				implements AfterSetObserver, BeforeReadObserver, TevMtnConstants 
{
	boolean initialized = false;

    public Mtnrng(OpenAccessClient client)
    {
	    super(client);
	    // Keeps the latest instance where the static dumpPools can reach its repository. Each new
	    // instance replaces the previous one.
	    this.thisClient = this;
	    ++Mtnrng.numStub;
    }

	public static Mtnrng getMtnrng() {
		return new Mtnrng(OpenAccessHost.getClient("MTNRNG"));
	}

/* (non-Javadoc)
 * @see gov.velvetro.controls.daq.oac.OpenAccessClientStub#getClientDownloadSource()
 */
@Override
public DataSource getClientDownloadSource()
{
	return null;
}

	/**
	 * The first-download method.  This method gets called after all the alarms and
	 * CentralData items are installed for the device(s) specified in the OAC table.
	 * <br>
	 * From the clientDownloadComplete method you can do any initialization of the client
	 * you wish, such as creating your client object, instantiating stuff, etc.
	 * <br>
	 * @param errorOccurred - A flag indicating if an error occurred during the download or
	 * not.  If the flag is true, an error occurred during the download, and the download
	 * is considered incomplete.
	 */
	@Override
	public void clientDownloadComplete(boolean errorOccurred) 
	{
		++Mtnrng.numDownloadComplete;
		// Download completion can be reported more than once. The flag limits module setup and
		// observer registration to the first call, whether or not errorOccurred is set.
		if (!initialized) {
			initialized = true;
			MtnRangeModule.firstDownload(this);
			// Module index 0 is the one this client drives.
			this.mtnRangeModule = MtnRangeModule.getMtnRangeModule(0);		
			MiMtnScope miMtnScope = null;
			
			// observe settings of device 214936
			tevNumTracesReading = getClientRepository().getClientData(214936, 13);
			tevNumTracesReading.addObserver(this);
		}
	}

	static boolean classBugs = true;
	static int numReportStatistics = 0;
	static int numStub = 0;
	static int numDownloadComplete = 0;
	static int numActivation = 0;
	static int numTermination = 0;
	static Mtnrng thisClient = null;
    static MiMtnScope miMtnScope = null;
    static MiMtnScope miMtnScope2 = null;
    static MtnRangeModule mtnRangeModule = null;	
    static AutoControl autoControl = null;
    static OpenAccessClientData autoStatusClient = null;
    static OpenAccessClientData tevNumTracesReading = null;
    
	@Override
	public int afterSettingData(OpenAccessClientData clientData, WhatDaq deviceRequestor, 
								int actualLength, int status, byte[] data, Date timestamp) 
	{
		String device = deviceRequestor.getDeviceName().trim();
		int index = deviceRequestor.getDeviceIndex();
		
		if (classBugs) {
			System.out.println("In Mtnrng.afterSettingData...");
			System.out.println("device = " + device);
		}
		double scalarValue = 0;
		// This is an identity comparison, so only the exact object held in tevNumTracesReading
		// leads to a send. Every other setting returns 0.
		if (clientData == tevNumTracesReading) {
			try {
				// If the read fails, the exception is printed and nothing is sent.
				scalarValue = ((OpenAccessClientReadingSettingData)clientData).getScaled();
			} catch (AcnetException ace) { ace.printStackTrace(); return 0;}
			if (classBugs) pln("setting # traces on display");
			// Sends one more than the setting. A setting of 4 sends 5 sweeps.
			double scalarValueToSend = scalarValue + 1;
			// The module's return value becomes this callback's status.
			return mtnRangeModule.setSweeps(scalarValueToSend);
		} 
		return 0;
	}

	
	@Override
	public int beforeReturningData(DataEvent event, OpenAccessClientData clientData, WhatDaq deviceRequestor,
								  int status, Date timestamp) 
	{		
		return 0;
	}

	
	public static String dumpPools(
			boolean dumpInputPool,
			boolean dumpDeviceRequestPool,
			boolean dumpGetPool,
			boolean dumpReadPool,
			boolean dumpCacheEntries,
			boolean dumpStatistics,
			boolean reset,
			boolean showPerEntryCount) 
	{
		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClient Cache[entries][details][stats]:");
		if (dumpStatistics)
			sb.append("\r\n" + Mtnrng.reportStatistics());
		if (dumpCacheEntries) {
			// Entries can only be listed once an instance exists. Before that, only the header and
			// the statistics are returned.
			if (Mtnrng.thisClient != null)
				sb.append("\r\n" + Mtnrng.thisClient.getClientRepository().listEntries(true, showPerEntryCount, showPerEntryCount, showPerEntryCount));
		}
		sb.append("\r\n");
		return sb.toString();
	}

	@Override
	public void clientActivation() {
		++Mtnrng.numActivation;
		if (classBugs) pln("OAC activated");
	}

	@Override
	public void clientTermination() {
		++Mtnrng.numTermination;
	}

	@Override
	public String clientStatistics() {
		return reportStatistics();
	}

	
	/**
	 * Return client statistics in a string.
	 * @return the statistics text
	 */
	public static String reportStatistics()
	{
		// The counter is raised before the text is built, so every report shows
		// numReportStatistics of at least 1. Counters still at zero are left out.
		++Mtnrng.numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientStub Cache:");
		if (Mtnrng.numStub != 0) 
			sb.append("\r\n\t" + "numStub: " + Mtnrng.numStub);
		if (Mtnrng.numDownloadComplete != 0)
			sb.append("\r\n\t" + "numDownloadComplete: " + Mtnrng.numDownloadComplete);
		if (Mtnrng.numActivation != 0)
			sb.append("\r\n\t" + "numActivation: " + Mtnrng.numActivation);
		if (Mtnrng.numTermination != 0) 
			sb.append("\r\n\t" + "numTermination: " + Mtnrng.numTermination);
		if (Mtnrng.numReportStatistics != 0) 
			sb.append("\r\n\t" + "numReportStatistics: " + Mtnrng.numReportStatistics);
		
		return sb.toString();
	}

	static void pln(String s) {
		System.out.println(s);
	}

	static TevMtnScope getScope() {
		return null;
	}
	
	/**
	 * @return the mtnRangeModule
	 */
	static MtnRangeModule getMtnRangeModule() {
		return mtnRangeModule;
	}

	public static void setClassBugs(boolean b) {
		Mtnrng.classBugs = b;
	}

	public static boolean isClassBugs() {
		return Mtnrng.classBugs;
	}
	
}
