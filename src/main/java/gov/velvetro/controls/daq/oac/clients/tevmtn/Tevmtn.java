package gov.velvetro.controls.daq.oac.clients.tevmtn;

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
 * The Tevmtn client class.
 */
public class Tevmtn extends OpenAccessClientStub implements AfterSetObserver,
BeforeReadObserver, TevMtnConstants {
    static boolean classBugs = true;

    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    
    /**
     * Holds the most recently constructed instance; dumpPools reads the repository through it.
     */
    static Tevmtn thisClient = null;
    static TevMtnScope tevMtnScope = null; 
    static MiMtnScope miMtnScope = null; 
    static MiMtnScope miMtnScope2 = null; 
    static MtnRangeModule mtnRangeModule = null; 
    static AutoControl autoControl = null; 

    static OpenAccessClientData autoStatusClient = null;
    static OpenAccessClientData tevNumTracesReading = null; 
 
/**
 * Per instance, while the scope and module fields it guards are static and shared.
 */
boolean initialized = false;
/**
 * Standard constructor - passes the supplied client interface
 *	up to OpenAccessClientStub
 */
 	public Tevmtn(OpenAccessClient client) {
 		super(client);
 		thisClient = this;
 		numStub++;
 	}

/**
 * Allow construction of a Tevmtn object from outside this
 *	class.
 * @return Tevmtn object
 */
 	public static Tevmtn getTevmtn() {
 		return new Tevmtn(OpenAccessHost.getClient("TEVMTN"));
 	}

/**
 * Standard method to obtain the class's resource information.
 *	Required for this class as an OpenAccessClientStub
 *	subclass. In this case no download source is used.
 */
	public DataSource getClientDownloadSource() {
		// Returning null means no download source is used for this client.
		return null;
	}

/**
 * On the first download complete, set up the Tevatron and MI scopes
 *	and the range module, then add this object as an observer of
 *	a setting device.
 */
 	public void clientDownloadComplete(boolean initReset) {
 		numDownloadComplete++;
 		// Setup runs only on the first download complete; later calls only bump the counter.
 		if(!initialized) {
 			initialized = true;
 			tevMtnScope = TevMtnScope.firstDownload(TEV_SCOPE_ADDR, this);
 			miMtnScope = MiMtnScope.firstDownload(MI_SCOPE_ADDR, MI_SCOPE_ARM_EVENT_DI, this);
 			miMtnScope2 = MiMtnScope.firstDownload(MI_SCOPE_2_ADDR, MI_SCOPE_2_ARM_EVENT_DI, this);
 			MtnRangeModule.firstDownload(this);
			// Module 2 is looked up only after MtnRangeModule.firstDownload has run.
			mtnRangeModule = MtnRangeModule.getMtnRangeModule(2);

			OpenAccessClientData client = null;

			// Observes property 13 (the setting) of device 214936, so its sets reach
			// afterSettingData.
			client = getClientRepository().getClientData(214936, 13);
			tevNumTracesReading = client;
			client.addObserver(this);
 		}
	}

/**
 * Method for handling OpenAccessClientProxy setting events.
 * From the AfterSetObserver Interface.
 * Process values just set by clients.
 * @param clientData OpenAccessClientData
 * @param whatDaq WhatDaq
 * @param errorNumber int
 * @param serviceTime int
 * @param data byte[]
 * @param serverTime Date
 */
    public int afterSettingData(OpenAccessClientData clientData,
    WhatDaq whatDaq, int errorNumber, int serviceTime, byte[] data,
    Date serverTime) {
        String strDev = whatDaq.getDeviceName().trim();
        whatDaq.getDeviceIndex();
   		if(classBugs) {
   			System.out.println("In Tevmtn.afterSettingData...");
    		System.out.println("device = " + strDev);
    	}

		double setting = 0;

		if(clientData == tevNumTracesReading) {
			try {
				// If getScaled throws, nothing is sent to the scope or the range module.
				setting =  ((OpenAccessClientReadingSettingData)clientData).getScaled();
			} catch (AcnetException e) {
				e.printStackTrace();
				return 0;
			}
			if(classBugs) pln("setting # traces on display");
			tevMtnScope.setSingleNcount(setting);
// sweeps = #traces + 1
			return mtnRangeModule.setSweeps(setting + 1);
		}
		// Sets on any other observed device are accepted with status 0.
		return 0;
	}

/**
 * Process data just before an event goes to a client. From the BeforeReadObserver Interface.
 * @param serviceEvent DataEvent
 * @param clientData OpenAccessClientData
 * @param whatDaq WhatDaq
 * @param errorNumber int
 * @param serverTime Date
 * @return int error or status
 */
	public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData clientData,
	WhatDaq whatDaq, int errorNumber, Date serverTime) {
		// No read-time processing is done here; every read passes with 0.
		return 0;
	}

/**
 * Called on activation of this class. In this case only
 *   update statistics and report it.
 */
    public void clientActivation() {
 		numActivation++;
	if(classBugs) pln("OAC activated");
 		return;
    }

/**
 * For console sessions: show when class has been terminated.
 * In this case take no action except to update statistics.
 */
    public void clientTermination() {
    	numTermination++;
        return;
    }

/**
 * Standard way for a console session to obtain information about
 *	this class's performance.
 * @return String additional info about this class performance
 */
    public String clientStatistics() {
        return reportStatistics();
    }

/**
 * Debugging access.
 */
    public static String dumpPools(boolean showLM, boolean showInfo, boolean showPP,
    boolean showDF, boolean showAllMembers, boolean stats, boolean ignoreDups, boolean errorsToConsole) {
    StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("OpenAccessClient Cache[entries][details][stats]:");
        // Sections are separated by "\r\n".
        if(stats) returnBuffer.append("\r\n" + reportStatistics());
        if(showAllMembers && thisClient != null) returnBuffer.append("\r\n" +
        thisClient.getClientRepository().listEntries(true, errorsToConsole, errorsToConsole, errorsToConsole));

        returnBuffer.append("\r\n");
       return returnBuffer.toString();
    }

/**
 * get general info if requested
 * @return String additional info about this class performance
 */
    public static String reportStatistics() {
        // This call is counted before the report is built, so numReportStatistics is always at
        // least 1 and always listed.
        numReportStatistics++;
        StringBuffer returnBuffer = new StringBuffer();
        returnBuffer.append("\r\nOpenAccessClientStub Cache:");
        // Counters still at zero are left out of the report.
        if(numStub != 0) returnBuffer.append("\r\n\tnumStub: " + numStub);
        if(numDownloadComplete != 0) returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        if(numActivation != 0) returnBuffer.append("\r\n\tnumActivation: " + numActivation);
        if(numTermination != 0) returnBuffer.append("\r\n\tnumTermination: " + numTermination);
        if(numReportStatistics != 0) returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return returnBuffer.toString();
    }

	static void pln(String message) {
		System.out.println(message);
	}

/**
 * Set the general (busy-making) debugging flag for this class.
 * @param bugs boolean
 */
	public static void setClassBugs(boolean bugs) {
		// Affects only this class's static flag; TevMtnScope and ScopeArmEvent keep their own
		// classBugs.
		classBugs = bugs;
	}

	/**
	 * Return a boolean indicating the current status of the
	 *	general (busy-making) debugging flag for this class.
	 * @return boolean
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Give access to the customized scope object
	 */
	static TevMtnScope getScope() {
		return tevMtnScope;
	}
	
	/**
	 * Give access to the customized range module
	 */
	static MtnRangeModule getMtnRangeModule() {
		return mtnRangeModule;
	}
	
}
