/*
 * Acts as the host-side stub for one open-access client. The constructor stores the instance in a
 * static slot and opens its log. The host's download-complete callback then looks up four
 * reading/setting entries in the client repository and, on the first call only, hands them with
 * the log to an M1WallCurrentScope. The activation, termination and download callbacks bump static
 * counters, which reportStatistics and dumpPools turn into CRLF-separated text, so all instances
 * share one set of counts.
 */
package gov.velvetro.controls.daq.oac.clients.muon01;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

public class Muon01
	extends OpenAccessClientStub
{
	static boolean classBugs=false;
    /**
     * The counters are static, so they total calls across every instance, and reportStatistics
     * prints only the non-zero ones.
     */
    static int numReportStatistics=0;
    static int numStub=0;
    static int numDownloadComplete=0;
    static int numActivation=0;
    static int numTermination=0;
	/**
	 * Holds the most recently constructed instance; dumpPools reads its repository, and each
	 * constructor call replaces it.
	 */
	static Muon01 thisClient=null;

	boolean initialized=false;
	OpenAccessClientLog clientLog=null;
	
	M1WallCurrentScope m1WallCurrentScope=null;

	/**
	 * If the log lookup throws, the error is printed and clientLog stays null, and that null is
	 * what clientDownloadComplete later passes to the scope.
	 */
	public Muon01(OpenAccessClient lclient) {
		super(lclient);
		thisClient=this;
		numStub++;
		pln("Muon01 OpenAccessClient client instantiated");
		try {
			clientLog=getClientLogFile();
			clientLog.initialReport("Muon01 OpenAccessClient client instantiated");
		} catch (Exception l) {
			l.printStackTrace();
			System.out.println("clientLog = getClientLogFile() failed");
		}
		user =thisClient.getDaqUser();
	}

	boolean shutdownInProgress=false;

    public DataSource getClientDownloadSource() {
        return null;
    }

	DaqUser user;

    public void acnetError(Object tag, int status) {
	}

	OpenAccessClientReadingSettingData m_wcmint = null;
	OpenAccessClientReadingSettingData m_wcminc = null;
	OpenAccessClientReadingSettingData m_wcmqf = null;
	OpenAccessClientReadingSettingData m_wcmpk = null;
    /**
     * The entries are fetched again on every call, but the scope is built only once, so it keeps
     * the references from the first call even if later calls return different objects.
     */
    public void clientDownloadComplete(boolean ok) {
    	pln("clientDownloadComplete() called");
        numDownloadComplete++;
        m_wcmint=((OpenAccessClientReadingSettingData)getClientRepository().getClientData("M:WCMINT", 12));
        m_wcminc=((OpenAccessClientReadingSettingData)getClientRepository().getClientData("M:WCMINC", 12));
        m_wcmqf=((OpenAccessClientReadingSettingData)getClientRepository().getClientData("M:WCMQF", 12));
        m_wcmpk=((OpenAccessClientReadingSettingData)getClientRepository().getClientData("M:WCMPK", 12));
        if (!initialized) {
        	initialized=true;
        	m1WallCurrentScope=new M1WallCurrentScope(this,m_wcmint,m_wcminc,m_wcmqf,m_wcmpk,clientLog);
        }
    }
    
    public void clientActivation() {
        numActivation++;
    	pln("OAC MUONM01 activated");
    }

    public void clientTermination() {
        numTermination++;
    	pln("OAC MUON01 terminated");
    }

    public String clientStatistics() {
    	return reportStatistics();
    }
    
    /**
     * Only get and all change the output: get adds the statistics block, and all adds the
     * repository listing when an instance exists, with verbose passed through to that listing.
     */
    public static String dumpPools(boolean details,boolean list,boolean stats,boolean removed,boolean all,boolean get,boolean entries,boolean verbose) {
    	StringBuffer s =new StringBuffer();
        s.append(" OpenAccessClient FLXCAP[entries][details][stats][ping][clock][periodic][empty]:");
		if (get) {
			s.append("\r\n"+Muon01.reportStatistics());
		}
		if (all && thisClient!=null) {
			s.append("\r\n"+thisClient.getClientRepository().listEntries(true,verbose,verbose,verbose));
		}
		s.append("\r\n");
		return s.toString();
	}
    
	/**
	 * The counter is bumped before the checks, so the numReportStatistics line always appears; the
	 * first call prints 1.
	 */
	public static String reportStatistics() {
	    numReportStatistics++;
	    StringBuffer s=new StringBuffer();
		s.append("\r\n"+"OpenAccessClientStub FLXCAP:");
		if (numStub!=0) {
		    s.append("\r\n\t"+"numStub: "+numStub);
		}
		if (numDownloadComplete!=0) {
		    s.append("\r\n\t"+"numDownloadComplete: "+numDownloadComplete);
		}
		if (numActivation!=0) {
		    s.append("\r\n\t"+"numActivation: "+numActivation);
		}
		if (numTermination!=0) {
		    s.append("\r\n\t"+"numTermination: "+numTermination);
		}
		if (numReportStatistics!=0) {
		    s.append("\r\n\t"+"numReportStatistics: "+numReportStatistics);
		}
		return s.toString();
	}
	/**
	 * Each call constructs a new client, which also bumps numStub and replaces thisClient.
	 */
	public static Muon01 getMuon01() {
		return new Muon01(OpenAccessHost.getClient("MUON01"));
    }
	public static void setClassBugs(boolean flag) {
		classBugs=flag;
	}
	public static boolean isClassBugs() {
		return classBugs;
	}
	static void pln(String s) {
		System.out.println(s);
	}

}
